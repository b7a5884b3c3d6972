/*
 * Hosts two tabs, each an AtrapamientosList, one for pending and one for completed entrapment
 * reports, chosen by the LIST_TYPE extra. The action bar adds home, sync and a create button.
 * Creating first picks a device through AparatosActivity, then opens FichaAtrapamientoActivity as
 * a new report. A successful save that returns data starts a SyncTask. The two request codes keep
 * the picker result apart from the editor result in onActivityResult.
 */
package com.dorderel.app;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.dorderel.utils.SyncAction;
import com.dorderel.utils.SyncTask;
import com.markupartist.android.widget.ActionBar;

public class AtrapamientosActivity
        extends TabActivity {

    /**
     * Must differ from ACTIVITY_EDIT so onActivityResult can tell the two results apart.
     */
    private static final int SELECT_APARATO = 0;
    private static final int ACTIVITY_EDIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avisos_list);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Atrapamientos");
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        actionBar.addAction(new SyncAction(this));
        actionBar.addAction(new AddAvisoAction());

        Resources res = getResources();
        TabHost tabHost = getTabHost();

        // Crear los tabs
        Intent intent = new Intent().setClass(this, AtrapamientosList.class);
        // Each tab runs its own AtrapamientosList instance; only this extra decides whether it
        // shows active or archived items.
        intent.putExtra(AtrapamientosList.LIST_TYPE, AtrapamientosList.ACTIVE_LIST_TYPE);
        tabHost.addTab(tabHost.newTabSpec("Pendientes")
                .setIndicator(getResources().getText(R.string.pendientes), res.getDrawable(R.drawable.ic_menu_notifications))
                .setContent(intent));

        intent = new Intent().setClass(this, AtrapamientosList.class);
        intent.putExtra(AtrapamientosList.LIST_TYPE, AtrapamientosList.ARCHIVED_LIST_TYPE);
        tabHost.addTab(tabHost.newTabSpec("Realizados")
                .setIndicator(getResources().getText(R.string.realizados), res.getDrawable(R.drawable.ic_menu_archive))
                .setContent(intent));

        // Opens on the pending tab.
        tabHost.setCurrentTab(0);

        // Clear the notification
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with id 1; the id must match the one used when it was
        // shown.
        notificationManager.cancel(1);
    }

    private void nuevoAviso(){
        Intent intent = new Intent(AtrapamientosActivity.this, AparatosActivity.class);
        // Create-only mode plus a where-clause fragment narrow what the picker offers.
        intent.putExtra("CREATE_ONLY", true);
        intent.putExtra("PARAM_CUSTOM_WHERE", " tipoTelefono = 'F' ");  // sólo los del tipo F
        startActivityForResult(intent, SELECT_APARATO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case SELECT_APARATO:
                if (resultCode == RESULT_OK){
                    // The picker returns the device code and a scanned barcode, which may be
                    // absent. Both are forwarded to the editor, with ISNEWPARTE marking the report
                    // as new.
                    String codigoAparato = data.getStringExtra("CodigoAparato");
                    String barcode = data.getStringExtra("BARCODE");
                    boolean soloCrear = data.getBooleanExtra("SoloCrear", false);
                    Intent intent = new Intent(AtrapamientosActivity.this, FichaAtrapamientoActivity.class);
                    intent.putExtra("ISNEWPARTE", true);
                    intent.putExtra("CODIGO_APARATO", codigoAparato);
                    intent.putExtra("BARCODE", barcode);
                    startActivityForResult(intent, ACTIVITY_EDIT);
                }
                break;
            case ACTIVITY_EDIT:
                if (resultCode == RESULT_OK){
                    // A sync runs only when the editor returns RESULT_OK together with a non-null
                    // Intent; RESULT_OK without data skips it.
                    if (data != null){
                        // Forzar sincronización
                        SyncTask task = new SyncTask(this, "Forzando sincronización...");
                        task.execute(5);
                    }
                }
                break;
        }
    }

    /**
     * Action nuevo aviso
     */
    private class AddAvisoAction extends ActionBar.AbstractAction {

        public AddAvisoAction(){
            super(R.drawable.ic_menu_add);
        }

        @Override
        public void performAction(View view) {
            // Goes through the same device-picker flow as any other new report.
            nuevoAviso();
        }
    }
}
