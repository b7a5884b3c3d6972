/*
 * Shows one operator's entrapment reports (Atrapamiento) as a list whose content depends on
 * listType: active reports for ACTIVE_LIST_TYPE, otherwise the non-active set. Rows open
 * FichaAtrapamientoActivity for editing, and a context menu offers map view, mark-as-read and
 * delete. A barcode scan jumps straight to the active report for the scanned device. The list is
 * reloaded on resume, after any activity result, after each change made here, when a
 * NewItemsReceived broadcast arrives while the screen is in front, and when a forced sync finishes
 * through onFinish.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.LineasAtrapamientosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Atrapamiento;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.SyncTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;
import java.util.List;

/**
 * Atrapamientos list view activity
 */
public class AtrapamientosList extends ListActivity implements OnSyncTaskEvent {

    private static final String TAG = "AtrapamientosList";

    /**
     * Extra and saved-state key for the list type; the hosting tab activity sets it to
     * ACTIVE_LIST_TYPE or ARCHIVED_LIST_TYPE.
     */
    public static final String LIST_TYPE = "LIST_TYPE";
    public static final int NEW_LIST_TYPE = 0;
    public static final int ACTIVE_LIST_TYPE = 1;
    public static final int ARCHIVED_LIST_TYPE = 2;

    private static final int ACTIVITY_EDIT=0;

    // Menu item ids
    private static final int MAP_ID = Menu.FIRST + 1;
    /**
     * The menu ids only need to be distinct within this context menu; display order comes from the
     * order argument in menu.add, not from these offsets.
     */
    private static final int MARK_AS_READED = Menu.FIRST +2;
    private static final int DELETE_ID = Menu.FIRST + 4;


    /**
     * Stays NEW_LIST_TYPE only when neither saved state nor extras supply a value. In fillItems it
     * behaves like the archived type, because only ACTIVE_LIST_TYPE passes true.
     */
    private int listType = NEW_LIST_TYPE; // o archivados

    private ImageButton barcodeButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the launching Intent, so the tab keeps its type after being
        // recreated. If the extras exist but lack the key, Bundle.getInt returns 0, which is
        // NEW_LIST_TYPE.
        if (savedInstanceState != null && savedInstanceState.containsKey(LIST_TYPE)){
            listType = savedInstanceState.getInt(LIST_TYPE);
        } else if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                listType = bundle.getInt(LIST_TYPE);
            }
        }

        setContentView(R.layout.avisos_pending);
        registerForContextMenu(getListView());

        barcodeButton = (ImageButton)findViewById(R.id.btnBarcode);
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The scan result comes back through onActivityResult under
                // IntentIntegrator.REQUEST_CODE.
                new IntentIntegrator(AtrapamientosList.this).initiateScan();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so the branch at the top of onCreate can restore it.
        outState.putInt(LIST_TYPE, listType);
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorderel.service.NewItemsReceived");
        // Registered here and unregistered in onPause so the two calls stay paired; unregistering
        // a receiver that is not registered throws IllegalArgumentException. Broadcasts sent while
        // paused are not received, but the fillItems call below picks up their data.
        registerReceiver(intentReceiver, filter);

        fillItems();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(intentReceiver);
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(0, MAP_ID, 0, R.string.ver_mapa);
        // Archived reports can only be shown on the map; marking as read and deleting are offered
        // only outside the archived list.
        if (listType != ARCHIVED_LIST_TYPE) {
            menu.add(0, MARK_AS_READED, 1, R.string.menu_marcar_leido);
            menu.add(0, DELETE_ID, 2, R.string.menu_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()) {
            case MAP_ID:
                // The row id is cast to int and used as an adapter position by
                // getAtrapamientoByPosition.
                showInMap((int)info.id);
                return true;
            case MARK_AS_READED:
                markAsReaded((int)info.id);
                return true;
            case DELETE_ID:
                // The record is captured as final so the dialog callback deletes the row chosen
                // when the menu opened.
                final Atrapamiento atrapamiento = getAtrapamientoByPosition((int)info.id);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so the user has to pick yes or no; only yes
                // deletes and reloads.
                alertDialogBuilder
                        .setMessage("\u00bfDesea eliminar el atrapamiento?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.si,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                deleteAviso(atrapamiento);
                            }
                        })
                        .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private void fillItems() {
        String user = DorderelApplication.getCodigoOperario();
        // Without an operator code there is nothing to query, and the current adapter is left as
        // it is.
        if (user == null) {
            return;
        }

        // The flag is true only for ACTIVE_LIST_TYPE. For example, listType 2 (archived) and
        // listType 0 both pass false and get the same rows.
        List<Atrapamiento> partes = DataContext.getAtrapamientos().getAll(user, listType == ACTIVE_LIST_TYPE);
        LineasAtrapamientosAdapter adapter = new LineasAtrapamientosAdapter(this, R.layout.atrapamientos_row, partes, listType == ACTIVE_LIST_TYPE);
        setListAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        LineasAtrapamientosAdapter adapter = (LineasAtrapamientosAdapter) l.getAdapter();
        Atrapamiento aviso = adapter.getItem(position);
        // A plain tap passes no barcode; only the scan path below supplies one.
        editAviso(aviso, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before the switch for every request code and result, including canceled ones, so
        // the list reflects any change the editor saved.
        fillItems();
        switch(requestCode){
            case ACTIVITY_EDIT:
                if (resultCode == RESULT_OK){
                    if (data != null){
                        // Forzar sincronización
                        SyncTask task = new SyncTask(this, "Forzando sincronización...", this);
                        task.execute(5);
                    }
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                // Scans are handled only in the active list; in other tabs the result is ignored,
                // apart from the reload above.
                if (listType == ACTIVE_LIST_TYPE) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
                    if (barcodeInfo.isValid()){
                        // Only a report still active for the scanned device code can be opened
                        // this way; otherwise a toast names the device.
                        Atrapamiento parte = DataContext.getAtrapamientos().getActiveByCodigoAparato(barcodeInfo.getCodigoAparato());
                        if (parte != null){
                            editAviso(parte, barcodeInfo.getBarcode());
                        } else {
                            Toast.makeText(this, "El aparato " + barcodeInfo.getCodigoAparato() + " no está en la lista de atrapamientos pendientes", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.invalid_barcode, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    private void editAviso(Atrapamiento parte, String barcode){
        // checkFichajesAbiertos acts as a switch. When it is false, the open-fichaje query is
        // skipped and the editor always opens; when it is true, any open fichaje blocks editing
        // with a short toast.
        if (DorderelApplication.checkFichajesAbiertos() && DataContext.getFichajes().hasFichajesAbiertos()) {
            Toast.makeText(this, R.string.msg_fichaje_opened, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(AtrapamientosList.this, FichaAtrapamientoActivity.class);
            // PARAM_ID is set only for an existing report; BARCODE is always set, possibly to
            // null.
            if (parte != null){
                intent.putExtra("PARAM_ID", parte.getId());
            }
            intent.putExtra("BARCODE", barcode);
            startActivityForResult(intent, ACTIVITY_EDIT);
        }
    }

    private void deleteAviso(Atrapamiento atrapamiento) {
        DataContext.getAtrapamientos().delete(atrapamiento);
        fillItems();
    }

    private Atrapamiento getAtrapamientoByPosition(int position){
        LineasAtrapamientosAdapter adapter = (LineasAtrapamientosAdapter)getListView().getAdapter();
        return adapter.getItem(position);
    }

    private void showInMap(int position) {
        Atrapamiento atrapamiento = getAtrapamientoByPosition(position);
        String codigoAparato = atrapamiento.getCodigoAparato();
        String address = atrapamiento.getLocationName();
        // The map opens when at least one of device code or address is known; the one that is null
        // is still passed as a null extra.
        if (codigoAparato != null || address != null) {
            Intent intent = new Intent(AtrapamientosList.this, MapViewActivity.class);
            intent.putExtra("view_type", 0);
            intent.putExtra("codigoAparato", codigoAparato);
            intent.putExtra("address", address);
            startActivity(intent);
        }

    }

    private void markAsReaded(int position) {
        Atrapamiento atrapamiento = getAtrapamientoByPosition(position);
        if (atrapamiento != null) {
            // Reading sets the read date to now and clears marcaLecturaTraspasada, then saves; the
            // row is re-read through fillItems.
            atrapamiento.setMarcaLecturaTraspasada(false);
            atrapamiento.setFechaLectura(new Date());

            DataContext.getAtrapamientos().update(atrapamiento);
            fillItems();
        }
    }

    @Override
    public void onFinish() {
        fillItems();
    }

    /**
     * Any broadcast with the NewItemsReceived action reloads the list; the receiver is only
     * registered between onResume and onPause.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fillItems();
        }
    };
}
