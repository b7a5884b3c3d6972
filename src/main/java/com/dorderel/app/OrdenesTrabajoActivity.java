/*
 * Hosts the work order screen as two tabs, pending and done, each an embedded list activity
 * started with LIST_TYPE and LIST_MONTAJE extras. onCreate settles the montaje flag, picks the
 * title and extra action-bar actions through Company checks, then builds the tabs. The add action
 * calls nuevaOT(), which may stop on a GPS check, opens AparatosActivity for a result, and
 * onActivityResult hands the chosen device code to nuevaOT(String) to open NuevaOTActivity. For
 * one Company flag, reminders are sent and checked in the background when the screen is created.
 */
package com.dorderel.app;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.dorderel.config.GPSConfig;
import com.dorderel.service.SyncData;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

public class OrdenesTrabajoActivity extends TabActivity {
    /**
     * Request code that ties the AparatosActivity result back to OT creation in onActivityResult.
     */
    private static final int SELECT_APARATO = 0;

    public static final String PARAM_MONTAJE = "MONTAJE";
    /**
     * Selects the montaje variant of titles and is passed to both OrdenesTrabajoList tabs.
     */
    private boolean montaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engrases_list);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.main_ots);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));

        // Acción de sincronizar OTs solo para algunas empresas
        if (Company.isRamaseGa() || Company.isAlapont() || Company.isAscentec() || Company.isIberoascensores()
                || Company.isExtinsa() || Company.isBaseRetec() || Company.isAlapontSL() || Company.isMalift()) {
            // The sync action is added only when one of the Company checks in this condition is
            // true.
            actionBar.addAction(new SyncAction(this));
        }

        // Distinguir entre OTs o montaje
        montaje = false;
        // The saved value is read first, but the intent extras below overwrite it whenever extras
        // exist.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_MONTAJE)) {
            montaje = savedInstanceState.getBoolean(PARAM_MONTAJE);
        }
        // Obtener los datos del intent
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getBoolean returns false for a missing key, so extras without PARAM_MONTAJE
                // reset montaje to false even if the saved state held true.
                montaje = extras.getBoolean(PARAM_MONTAJE);
            }
        }
        // Título según la empresa y el tipo (montaje o no)
        if (montaje) {
            // The title checks run in sequence, so when several flags match the last matching
            // setTitle wins, and the obras title below overrides all of them.
            if (Company.isMaquinas()) {
                actionBar.setTitle(R.string.main_engrases);
            }
            if (Company.isVertitec()) {
                actionBar.setTitle("OTs de Montaje");
            }
            if (Company.isRuiz() && montaje) {
                actionBar.setTitle("OTs de Fabricación");
            }
        } else{
            if (Company.isVertitec()) {
                actionBar.setTitle("OTs de Reparación");
            }
        }
        if (Company.isIsArquitecturaysentido()) {
            actionBar.setTitle("Obras");
        }

        // Alta OTs
        if (Company.hasAltaOT(DorderelApplication.getCodigoOperario()) || Company.isDaber()) {
            actionBar.addAction(new AddOTAction());
        }

        Resources res = getResources(); // Resource object to get Drawables

        TabHost tabHost = getTabHost(); // The activity TabHost

        // Pestañas de OTs pendientes y realizadas
        if (!Company.isExtinsa()) {
            // Default pending tab: OrdenesTrabajoList with LIST_TYPE 1; two company flags switch
            // its indicator to the pendientes2 text.
            Intent oPendientes = new Intent().setClass(this, OrdenesTrabajoList.class);
            oPendientes.putExtra("LIST_TYPE", 1);
            oPendientes.putExtra("LIST_MONTAJE", montaje);
            TabHost.TabSpec tOTsPendientes = tabHost.newTabSpec("Pendientes")
                    .setIndicator(!Company.isScoteclift()&&!Company.isHoistEngineering() ? getResources().getText(R.string.pendientes) : getResources()
                            .getText(R.string.pendientes2), res.getDrawable(R.drawable.ic_menu_notifications))
                    .setContent(oPendientes);
            tabHost.addTab(tOTsPendientes);
        } else {
            // For one company flag the pending tab shows CardsList for entity "OT" instead, under
            // the tag "Planificados".
            Intent oPendientes = new Intent().setClass(this, CardsList.class);
            oPendientes.putExtra("PARAM_ENTITY_NAME", "OT");
            TabHost.TabSpec tOTsPendientes = tabHost.newTabSpec("Planificados")
                    .setIndicator(getResources().getText(R.string.pendientes), res.getDrawable(R.drawable.ic_menu_notifications))
                    .setContent(oPendientes);
            tabHost.addTab(tOTsPendientes);
        }

        Intent oRealizados = new Intent().setClass(this, OrdenesTrabajoList.class);
        // LIST_TYPE 2 selects the done list; this tab is added in every case, always as the second
        // tab.
        oRealizados.putExtra("LIST_TYPE", 2);
        oRealizados.putExtra("LIST_MONTAJE", montaje);
        TabHost.TabSpec tOTsRealizados = tabHost.newTabSpec("Realizados")
                .setIndicator(getResources().getText(R.string.realizados), res.getDrawable(R.drawable.ic_menu_archive))
                .setContent(oRealizados);
        tabHost.addTab(tOTsRealizados);

        // Opens on index 0, which is always the pending tab added first.
        tabHost.setCurrentTab(0);
        // The shared engrases_list layout carries a summary view that this screen hides.
        ViewUtils.setVisibility(this, R.id.resumenEngrases, View.GONE);
        
        if (Company.isUp()) {
            checkRecordatorios();
        }
    }

    private void checkRecordatorios() {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Sends pending reminders first, then a fresh SyncData instance runs the check;
                // the returned Integer is ignored because onPostExecute does nothing.
                SyncData sync = new SyncData(OrdenesTrabajoActivity.this);
                sync.sendRecordatorios();
                sync = new SyncData(OrdenesTrabajoActivity.this);
                return sync.checkRecordatorios(true, 0);
            }
            
            @Override
            protected void onPostExecute(Integer result) {
            }
        };
        task.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only montaje is saved; onCreate reads it back, but intent extras still take precedence.
        outState.putBoolean(PARAM_MONTAJE, montaje);
    }

    private void nuevaOT() {
        // When GPS is required for edits and checkGpsEnabled returns false, the device picker is
        // not opened.
        if (GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this)) {
            return;
        }

        Intent intent = new Intent(this, AparatosActivity.class);
        intent.putExtra("CREATE_ONLY", false);
        startActivityForResult(intent, SELECT_APARATO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result, such as cancel, creates no OT.
        if (requestCode == SELECT_APARATO && resultCode == RESULT_OK) {
            // The device code AparatosActivity returned under the "CodigoAparato" extra.
            String codigoAparato = intent.getStringExtra("CodigoAparato");
            nuevaOT(codigoAparato);
        }
    }

    private void nuevaOT(String codigoAparato) {
        Intent intent = new Intent(this, NuevaOTActivity.class);
        intent.putExtra("CODIGO_APARATO", codigoAparato);
        startActivity(intent);
    }

    /**
     * Action-bar button with the add icon that starts the same flow as nuevaOT().
     */
    private class AddOTAction extends ActionBar.AbstractAction {

        public AddOTAction() {
            super(R.drawable.ic_menu_add);
        }

        @Override
        public void performAction(View view) {
            nuevaOT();
        }

    }

}
