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

import com.dorderel.app.adapters.SesionesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Sesion;
import com.dorderel.utils.SyncAction;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

/**
 * Lists every stored Sesion and lets the user open, create or delete one. The list is rebuilt from
 * DataContext each time the activity resumes.
 */
public class SesionesList extends ListActivity {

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

        // Long press opens the context menu built in onCreateContextMenu, which holds the delete
        // entry.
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
        // The list reloads on every resume, so edits saved in the detail screen show up on return
        // without a result callback.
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
        List<Sesion> instances = DataContext.getSesiones().getAll();

        // A new adapter is built on every refresh instead of updating the old one in place.
        SesionesAdapter mAdapter = new SesionesAdapter(this, R.layout.sesiones_row, instances);

        setListAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void nuevoFichaje() {
        // Only Asmon picks a concept first; other companies open an empty form at once.
        if(!Company.isAsmon())
            editFichaje(-1,null);
        else{
            // seleccionar etiqueta sólo si es asmon
            Intent intent = new Intent(this, ConceptosList.class);
            intent.putExtra(ConceptosList.PARAM_CHECK_ETIQUETA, true);
            // The chosen concept comes back through onActivityResult under request code
            // CONCEPTOS_ACTIVITY.
            startActivityForResult(intent, CONCEPTOS_ACTIVITY);
        }
    }

    private void editFichaje(int id, String codigoEtiqueta) {
        Intent intent = new Intent(this, FichaSesionBatallerActivity.class);
        // An id of zero or less means a new record, so no "ID" extra is sent; -1 is used for new
        // entries.
        if(id>0)
            intent.putExtra("ID", id);
        // Sent even when null, so the detail screen must handle a missing concept code.
        intent.putExtra("PARAM_CODIGO_CONCEPTO", codigoEtiqueta);
        startActivity(intent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long r_id) {
        super.onListItemClick(l, v, position, r_id);

        SesionesAdapter adapter = (SesionesAdapter)l.getAdapter();
        Sesion usuario = adapter.getItem(position);

        editFichaje(usuario.getId(), null);
    }

    private void deleteFichaje(final int position) {

        SesionesAdapter adapter = (SesionesAdapter)getListView().getAdapter();
        final Sesion sesion = adapter.getItem(position);

        // A null item means there is nothing to delete, so the method returns without showing a
        // dialog.
        if(sesion == null)
            return;

        // A session with a transfer date is locked against deletion; only the toast is shown.
        if (sesion.getFechaTraspaso() != null) {
            Toast.makeText(this, "No se puede eliminar un fichaje traspasado!", Toast.LENGTH_LONG).show();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea eliminar el fichaje?")
               .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.yes, (dialog, id) -> {
                       // Runs only after the user confirms. The list is rebuilt afterwards so the
                       // deleted row disappears.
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

        // A cancelled selection, or any other request code, does nothing and no form is opened.
        if (requestCode == CONCEPTOS_ACTIVITY && resultCode == RESULT_OK) {
            // selected
            String codigo_etiqueta = data.getStringExtra(ConceptosList.PARAM_CODIGO);
            // A concept picked in ConceptosList always starts a new session, never an edit.
            editFichaje(-1, codigo_etiqueta);
        }
    }
}
