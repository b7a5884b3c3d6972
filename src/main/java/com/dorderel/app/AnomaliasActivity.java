/*
 * Lists the current operator's active anomalies and routes to the screens that edit them. Tapping
 * a row opens FichaParteActivity for that anomaly. The add action, or seleccionarAparato from the
 * layout, first starts AparatosActivity for a result, and the device code it returns opens
 * FichaAnomaliaActivity to create a new one. The list is reloaded on each resume, so edits made in
 * those screens show on return.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.adapters.AnomaliasAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Anomalia;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

/**
 * Activity que muestra la lista de anomalías del operario.
 */
public class AnomaliasActivity extends ListActivity {

    /**
     * Request code for the device picker; onActivityResult handles only this code.
     */
    private static final int SELECT_APARATO = 0;

    private AnomaliasAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anomalias_list);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.anomalias);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        actionBar.addAction(new AddAnomaliaAction());


        getListView().setDividerHeight(2);
        registerForContextMenu(getListView());
    }

    @Override
    protected void onResume() {
        fillItems();
        super.onResume();
    }

    private void fillItems(){
        String operario = DorderelApplication.getCodigoOperario();

        // Filtered by the operator code from DorderelApplication; getAllActive decides what counts
        // as active.
        List<Anomalia> anomalias = DataContext.getAnomalias().getAllActive(operario);
        adapter = new AnomaliasAdapter(this, R.layout.anomalia_row, anomalias);
        setListAdapter(adapter);
    }

    /**
     * Listener de selección de una anomalía.
     * Se edita/visualiza la anomalía seleccionada.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AnomaliasAdapter adapter = (AnomaliasAdapter) l.getAdapter();
        Anomalia anomalia = adapter.getItem(position);
        editAnomalias(anomalia, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case SELECT_APARATO:
                if (resultCode == RESULT_OK){
                    // On RESULT_OK the picker has to return an Intent carrying the code under
                    // "CodigoAparato"; a canceled pick does nothing.
                    String codigoAparato = data.getStringExtra("CodigoAparato");
                    editAnomalias(codigoAparato, true);
                }
                break;
        }
    }

    /**
     * Existing anomalies go to FichaParteActivity, while the String overload below sends new ones
     * to FichaAnomaliaActivity. The two targets receive differently named extras.
     */
    private void editAnomalias(Anomalia anomalia, boolean newAnomalia){
        Intent intent = new Intent(AnomaliasActivity.this, FichaParteActivity.class);
        intent.putExtra("PARAM_ID_ANOMALIA", anomalia.getId());
        intent.putExtra("CODIGO_APARATO", anomalia.getCodigoAparato());
        startActivity(intent);
    }

    private void editAnomalias(String codigoAparato, boolean newAnomalia){
        Intent intent = new Intent(AnomaliasActivity.this, FichaAnomaliaActivity.class);
        intent.putExtra("PARAM_CODIGO_APARATO", codigoAparato);
        startActivity(intent);
    }

    /**
     * Selecciona un aparato
     */
    public void seleccionarAparato(View view) {
        // Public with a single View parameter, the form a layout's onClick attribute requires; it
        // runs the same flow as the action bar button.
        nuevaAnomalia();
    }

    private void nuevaAnomalia(){
        Intent intent = new Intent(AnomaliasActivity.this, AparatosActivity.class);
        // CREATE_ONLY is false here, unlike the entrapment flow, which passes true; what the flag
        // changes is decided inside AparatosActivity.
        intent.putExtra("CREATE_ONLY", false);
        startActivityForResult(intent, SELECT_APARATO);
    }

    private class AddAnomaliaAction extends ActionBar.AbstractAction {

        /**
         * Action bar add button; it shares nuevaAnomalia with seleccionarAparato so both entry
         * points behave the same.
         */
        public AddAnomaliaAction() {
            super(R.drawable.ic_menu_add);
        }

        @Override
        public void performAction(View view) {
            nuevaAnomalia();
        }
    }
}
