/*
 * Lists stock movements from DataContext in one of three modes chosen by boolean extras: tool
 * deliveries, article movements, or plain movements. The mode sets the title, the empty text,
 * which rows are loaded and which flag the edit screen FichaMovimientoStockActivity receives. The
 * list reloads on every resume, after every edit result and after each delete. SyncTask runs after
 * a successful edit, and at startup in one Company configuration; onFinish reloads the list when a
 * sync started with this activity as listener reports back.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.MovimientosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.MovimientoStock;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.SyncStock;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class MovimientosList extends ListActivity implements OnSyncTaskEvent {
    private static final String TAG = "MovimientosList";

    /**
     * Context menu item id for delete.
     */
    private static final int MENU_DELETE_ID=2;
    private static final int ACTIVITY_EDIT=0;
    public static final String LIST_ENTREGA_HERRAMIENTAS="ENTREGA_HERRAMIENTAS";
    public static final String LIST_MOVIMIENTO_ARTICULOS="MOVIMIENTO_ARTICULOS";

    /**
     * Both flags stay false when extras are absent; if both are true, entregaHerramientas takes
     * precedence in the title, the empty text and editMovimiento.
     */
    private boolean entregaHerramientas;
    private boolean movimientoArticulos;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fichajes);

        if (getIntent()!=null) {
            Bundle extras = getIntent().getExtras();
            if (extras!=null) {
                entregaHerramientas=extras.getBoolean(LIST_ENTREGA_HERRAMIENTAS);
                movimientoArticulos=extras.getBoolean(LIST_MOVIMIENTO_ARTICULOS);
            }
        }

        final ActionBar actionBar=(ActionBar)findViewById(R.id.actionbar);
        // A Company check overrides every mode for the title; otherwise the flags are tried in
        // order, e.g. entregaHerramientas=true gives entrega_herramientas whatever
        // movimientoArticulos holds.
        actionBar.setTitle(
                Company.isMecleven()
                        ? R.string.inventarios
                        : entregaHerramientas
                        ? R.string.entrega_herramientas
                        : movimientoArticulos
                        ?R.string.movimiento_articulos
                        :R.string.movimientos);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        // These two Company checks swap the stock sync action in for the general SyncAction.
        if (Company.isAlapont() || Company.isExcelsior()) {
            actionBar.addAction(new SyncStock(this));
        } else {
            actionBar.addAction(new SyncAction(this));
        }
        actionBar.addAction(new ShowStockAction());
        actionBar.addAction(new AddMovimientoAction());
        if (Company.isIlles()) {
            actionBar.addAction(new ShowMaterialesOnline());
        }

        getListView().setDividerHeight(1);
        // Registration is needed for the long-press delete menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        ViewUtils.fillString(this, android.R.id.empty,
                entregaHerramientas
                        ?"No hay ninguna entrega de herramientas"
                        :movimientoArticulos
                        ?"No hay ningun movimiento de articulos"
                        :"No hay ningún movimiento realizado");

        // Only one Company configuration in tool-delivery mode syncs when the screen opens.
        if (Company.isCatalanaGrup() && entregaHerramientas)
            doSync();
    }

    @Override
    protected void onResume() {
        fillItems();
        super.onResume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_DELETE_ID, 0, R.string.menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info=
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()) {
            case MENU_DELETE_ID:
                // The menu info's row id is narrowed to int and passed to deleteMovimiento, which
                // looks it up with getItem.
                deleteMovimiento((int)info.id);
                return true;
        }

        return super.onContextItemSelected(item);
    }

    private void fillItems() {
        List<MovimientoStock> movimientos=
            DataContext.getMovimientosStock().getAll(entregaHerramientas,movimientoArticulos);
        MovimientosAdapter am=new MovimientosAdapter(this, R.layout.movimiento_row, movimientos);
        setListAdapter(am);
        am.notifyDataSetChanged();
    }

    private void editMovimiento(int id){
        Intent intent=new Intent(this, FichaMovimientoStockActivity.class);
        // An id of 0 or less, such as the -1 sent by the add button, omits ID so the form opens
        // empty.
        if (id>0) intent.putExtra("ID", id);
        // Exactly one mode flag is sent, in the same precedence as the title.
        if (entregaHerramientas) intent.putExtra("ENTREGA_HERRAMIENTAS",true);
        else if (movimientoArticulos) intent.putExtra("MOVIMIENTO_ARTICULOS",true);
        else intent.putExtra("EDIT_MOVIMIENTO_STOCK",true);
        startActivityForResult(intent, ACTIVITY_EDIT);
    }

    private void showStock(){
        Intent intent=new Intent(this, ConsultaStockActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        MovimientosAdapter am=(MovimientosAdapter)l.getAdapter();
        MovimientoStock mov = am.getItem(position);
        editMovimiento(mov.getId());
    }

    private void deleteMovimiento(final int position) {
        MovimientosAdapter am=(MovimientosAdapter)getListView().getAdapter();
        final MovimientoStock m=am.getItem(position);
        if (m==null) return;
        // A movement that has a transfer date cannot be deleted; the user gets only a toast.
        if (m.getFechaTraspaso()!=null) {
            Toast.makeText(this, "No se puede eliminar un movimiento traspasado!", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so only yes or no closes it; yes deletes the movement and reloads
            // the list.
            builder.setMessage("¿Desea eliminar el movimiento?")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        DataContext.getMovimientosStock().delete(m);
                        fillItems();
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The list reloads on any result, cancelled ones included; the forced sync runs only after
        // an edit returns RESULT_OK.
        fillItems();
        if (requestCode==ACTIVITY_EDIT && resultCode==RESULT_OK) {
            // Unlike in doSync, this task is built without this activity as listener.
            SyncTask task=new SyncTask(this, "Forzando sincronización...");
            task.execute(46);
        }
    }

    private void doSync() {
        SyncTask task=new SyncTask(this, "Sincronizando...", this);
        // The integer passed to execute depends on the Company check; fillItems runs straight
        // after execute is called, and onFinish reloads the list again when the task reports back.
        task.execute(Company.isCatalanaGrup()? 47 : 2);
        fillItems();
    }

    /**
     * Add button for the action bar that opens an empty movement form through editMovimiento(-1).
     */
    private class AddMovimientoAction extends ActionBar.AbstractAction {

        public AddMovimientoAction() {
            super(R.drawable.ic_menu_add);
        }

        @Override
        public void performAction(View view) {
            editMovimiento(-1);
        }

    }

    /**
     * Action bar button that opens the stock query screen.
     */
    private class ShowStockAction extends ActionBar.AbstractAction {

        public ShowStockAction() {
            super(R.drawable.ic_menu_info_details);
        }

        @Override
        public void performAction(View view) {
            showStock();
        }

    }

    /**
     * Action bar button, present only in one Company configuration, that opens the online
     * warehouse materials page.
     */
    private class ShowMaterialesOnline extends ActionBar.AbstractAction {

        public ShowMaterialesOnline() {
            super(R.drawable.ic_menu_search);
        }

        @Override
        public void performAction(View view) {
            loadMaterialOnline();
        }

    }

    private void loadMaterialOnline() {
        // The page address combines the service URL with the current operator code as a query
        // parameter.
        String url=DorderelApplication.getServiceUrl()+"/Mobile/MaterialesAlmacen?name=MateriealesAlmacen&codigooperario="+DorderelApplication.getCodigoOperario();
        Intent i=new Intent().setClass(this, OnlineActivity.class);
        i.putExtra("PARAM_TITLE", "ALMACENES");
        i.putExtra("PARAM_URL", url);
        // Asks OnlineActivity to hide its action bar actions while it shows the page.
        i.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
        startActivity(i);
    }

    @Override
    public void onFinish() {
        fillItems();
    }
}
