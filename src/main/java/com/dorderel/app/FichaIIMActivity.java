/*
 * Shows one aparato, found by the code passed in the launching intent, together with its
 * LineaRevision list, and lets the user open AddIIMActivity to add entries. onCreate resolves the
 * aparato and wires the action bar; loadModel refills every field and rebuilds the list from
 * DataContext, and it runs on each resume and again when AddIIMActivity returns RESULT_OK. The
 * back key does nothing, so the screen is left through the save action (behind a confirmation
 * dialog) or the cancel action. The aparato is written back through DataContext whenever instance
 * state is saved.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorderel.app.adapters.LineaRevisionAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaRevision;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class FichaIIMActivity extends Activity implements ICodigoAparato {

    /**
     * Request code sent with startActivityForResult and matched in onActivityResult to recognise
     * the AddIIMActivity return.
     */
    private static final int IIM_ACTIVITY = 1;

    /**
     * Intent extra key used both to receive the aparato code here and to forward it to
     * AddIIMActivity.
     */
    public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
    /**
     * Stays null when the launching intent has no extras; getCodigoAparato then returns null.
     */
    private Aparato aparato;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String codigoAparato = bundle.getString(PARAM_CODIGO_APARATO);
            aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
        }

        // The layout must be inflated before the action bar can be found in it.
        setContentView(R.layout.iim_edit);

        ActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setTitle("Aparato");
        // The home slot is used for the save confirmation, not for up navigation.
        actionBar.setHomeAction(new SaveAparatoAction());

        actionBar.addAction(new ShowAvisosPendientesAction(this));
        actionBar.addAction(new CancelAparatoAction());

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Persists the aparato each time the system saves state, regardless of whether the save
        // dialog was confirmed.
        DataContext.getAparatos().update(aparato);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so fields and the list show changes made by other screens while
        // this one was paused.
        loadModel();
    }

    @Override
    public void onBackPressed() {
        // Prevent going back without cancelling
    }

    private void doCancel() {
        finish();
    }

    private void loadModel() {
        ViewUtils.fillString(this, R.id.codigoAparato, aparato.getCodigoAparato());
        ViewUtils.fillString(this, R.id.infoAparato, aparato.getInfo(true, !Company.isGeXXI(), false));
        ViewUtils.fillBoolean(this, R.id.tecalamin, aparato.isTecalamin());
        ViewUtils.fillBoolean(this, R.id.boteGrasa, aparato.isBoteGrasaEnCM());
        ViewUtils.fillString(this, R.id.marca, aparato.getMarca());
        ViewUtils.fillString(this, R.id.modelo, aparato.getModelo());
        ViewUtils.fillString(this, R.id.bastidor, aparato.getBastidor());
        ViewUtils.fillString(this, R.id.departamento, aparato.getUbicacionContrapeso());
        ViewUtils.fillString(this, R.id.referencia, aparato.getReferenciaAparato());
        // The listener is replaced on each loadModel call, so repeated reloads do not stack
        // handlers.
        findViewById(R.id.btnIIM).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FichaIIMActivity.this, AddIIMActivity.class);
                intent.putExtra(PARAM_CODIGO_APARATO, getCodigoAparato());
                startActivityForResult(intent, IIM_ACTIVITY);
            }
        } );

        fillItems();
    }




    /**
     * Builds a new adapter from DataContext each call; if the layout has no list_IIM view, nothing
     * happens.
     */
    private void fillItems() {
        ListView IIMList = findViewById(R.id.list_IIM);
        if (IIMList != null) {
            List<LineaRevision> IIMs = DataContext.getLineaRevision().getByCodigoAparato(getCodigoAparato());
            IIMList.setAdapter(new LineaRevisionAdapter(this, R.layout.linea_revision_row, IIMs));
        }
    }


    /**
     * Only an IIM_ACTIVITY return with RESULT_OK reloads here; onResume also runs after the
     * return, so loadModel executes twice in that case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IIM_ACTIVITY:
                // Code that will be executed after the call (if any)
                if (requestCode == IIM_ACTIVITY && resultCode == RESULT_OK) {
                    loadModel();
                }
                break;
        }
    }

    /**
     * Asks for confirmation; "Sí" saves and finishes with RESULT_OK, "Cancelar" only closes the
     * dialog and keeps the screen open.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea grabar los datos técnicos?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (saveModel()) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        })
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public String getCodigoAparato() {
        return aparato != null ? aparato.getCodigoAparato() : null;
    }

    /**
     * Returns true with no checks, so confirming the dialog always finishes the activity.
     */
    private boolean saveModel() {
        return true;
    }

    /**
     * Action bar home button that opens the save confirmation.
     */
    private class SaveAparatoAction extends ActionBar.AbstractAction {

        public SaveAparatoAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    /**
     * Action bar button that closes the screen with no dialog and no result set.
     */
    private class CancelAparatoAction extends ActionBar.AbstractAction {

        public CancelAparatoAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            doCancel();
        }
    }

}
