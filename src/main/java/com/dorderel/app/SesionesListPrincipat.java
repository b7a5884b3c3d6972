package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.SesionesAdapterPrincipat;
import com.dorderel.data.DataContext;
import com.dorderel.models.Sesion;
import com.dorderel.utils.SyncAction;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

/**
 * Same flow as SesionesList, but reads the Principat sessions and opens
 * FichaSesionPrincipatActivity.
 */
public class SesionesListPrincipat extends ListActivity {

    private static final String TAG = "FichajesList";

    private static final int CONCEPTOS_ACTIVITY = 1;

    private static final int MENU_DELETE_ID = Menu.FIRST + 1;

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up to create views, bind data to lists,
     * and so on. This method is passed a Bundle object containing the previous
     * state of the activity, if there was one.
     * <p/>
     * Always followed by onStart().
     *
     * @param savedInstanceState Bundle object containing the activity's previous state, null if
     *                           there was no previous.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fichajes);

        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.sesiones);

        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        actionBar.addAction(new SyncAction(this));
        actionBar.addAction(new AddFichajeAction());

        ListView lv = getListView();
        lv.setDividerHeight(1);

        registerForContextMenu(getListView());
    }

    private class AddFichajeAction extends ActionBar.AbstractAction {

        public AddFichajeAction() {
            super(R.drawable.ic_menu_add);
        }

        @Override
        public void performAction(View view) {
            nuevoFichaje();
        }

    }

    /**
     * Called when the activity will start interacting with the user. At this
     * point your activity is at the top of the activity stack, with user
     * input going to it.
     * <p/>
     * Always followed by onPause().
     */
    @Override
    protected void onResume() {
        // The list reloads on every resume, so changes made in FichaSesionPrincipatActivity appear
        // on return.
        fillItems();
        super.onResume();
    }

    //region MENU

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_DELETE_ID, 0, R.string.menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            case MENU_DELETE_ID:
                deleteFichaje((int) info.id);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    //endregion

    private void fillItems() {
        // Setup our adapter
        List<Sesion> instances = DataContext.getSesiones().getAllPrincipat();

        // Uses the Principat row layout and adapter. onListItemClick and deleteFichaje cast to
        // this adapter type, so both must change together.
        SesionesAdapterPrincipat mAdapter = new SesionesAdapterPrincipat(this, R.layout.sesiones_row_principat, instances);

        setListAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void nuevoFichaje() {
        // Only Asmon picks a concept before the form opens; any other company goes straight to a
        // new, empty session.
        if(!Company.isAsmon())
            editFichaje(-1,null);
        else{
            // seleccionar etiqueta sólo si es asmon
            Intent intent = new Intent(this, ConceptosList.class);
            intent.putExtra(ConceptosList.PARAM_CHECK_ETIQUETA, true);
            // The result arrives in onActivityResult with request code CONCEPTOS_ACTIVITY.
            startActivityForResult(intent, CONCEPTOS_ACTIVITY);
        }
    }

    private void editFichaje(int id, String codigoEtiqueta) {
        Intent intent = new Intent(this, FichaSesionPrincipatActivity.class);
        // A positive id opens an existing session. Zero or less, such as the -1 used for new
        // entries, sends no "ID" extra.
        if(id>0)
            intent.putExtra("ID", id);
        // Always sent, and it may be null when no concept was chosen.
        intent.putExtra("PARAM_CODIGO_CONCEPTO", codigoEtiqueta);
        startActivity(intent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long r_id) {
        super.onListItemClick(l, v, position, r_id);
        SesionesAdapterPrincipat adapter = (SesionesAdapterPrincipat)l.getAdapter();
        Sesion usuario = adapter.getItem(position);

        editFichaje(usuario.getId(), null);
    }

    private void deleteFichaje(final int position) {

        SesionesAdapterPrincipat adapter = (SesionesAdapterPrincipat)getListView().getAdapter();
        final Sesion sesion = adapter.getItem(position);

        // With no item there is nothing to confirm, so the method returns quietly.
        if(sesion == null)
            return;

        // Sessions that have a transfer date cannot be deleted here; the user sees a toast
        // instead.
        if (sesion.getFechaTraspaso() != null) {
            Toast.makeText(this, "No se puede eliminar un fichaje traspasado!", Toast.LENGTH_LONG).show();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea eliminar el fichaje?")
               .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    // The delete happens only on Yes. fillItems then rebuilds the adapter from
                    // storage.
                    DataContext.getSesiones().delete(sesion);
                    fillItems();
              })
               .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancel, leaves the user on the list.
        if (requestCode == CONCEPTOS_ACTIVITY && resultCode == RESULT_OK) {
            // selected
            String codigo_etiqueta = data.getStringExtra(ConceptosList.PARAM_CODIGO);
            // The returned concept code always starts a new session.
            editFichaje(-1, codigo_etiqueta);
        }
    }
}
