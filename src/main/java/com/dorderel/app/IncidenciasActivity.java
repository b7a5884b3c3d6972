/*
 * Shows incidents in two tabs, each running IncidenciasList: one with the active list type and one
 * with the archived list type. The action bar's add button starts a two-step creation flow. First
 * AparatosActivity is opened for a result; the device code and barcode it returns then go either
 * to NuevaIncidenciaActivity or, for a result, to FichaIncidenciaActivity. When the latter returns
 * a positive RESULT_ID and ticket printing is enabled, the user is asked whether to print a ticket
 * for that line.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.dorderel.printing.PrintTicketIncidencia;
import com.markupartist.android.widget.ActionBar;

public class IncidenciasActivity extends TabActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avisos_list);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.main_incidencias);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        // The add action is the only caller of nuevaIncidencia, so it is the only way into the
        // creation flow.
        actionBar.addAction(new AddIncidenciaAction());

        Resources res = getResources(); // Resources object to get Drawables
		TabHost tabHost = getTabHost();  // The activity TabHost

		TabHost.TabSpec spec;  // Resusable TabSpec for each tab
		Intent intent;  // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, IncidenciasList.class);
        // IncidenciasList reads LIST_TYPE in onCreate to choose its rows, empty text and barcode
        // button; this tab passes ACTIVE_LIST_TYPE (1).
        intent.putExtra("LIST_TYPE", IncidenciasList.ACTIVE_LIST_TYPE);
		spec = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes),
						res.getDrawable(R.drawable.ic_menu_notifications))
				.setContent(intent);
		tabHost.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent().setClass(this, IncidenciasList.class);
        // A fresh Intent is needed because each tab's extras differ; ARCHIVED_LIST_TYPE (2) makes
        // the child load archived lines and hide its barcode button.
        intent.putExtra("LIST_TYPE", IncidenciasList.ARCHIVED_LIST_TYPE);
		spec = tabHost.newTabSpec("Realizados").setIndicator(getResources().getText(R.string.realizados),
						res.getDrawable(R.drawable.ic_menu_archive))
				.setContent(intent);
		tabHost.addTab(spec);

        // Forzamos entrar en el primer tab 'Pendientes'
        tabHost.setCurrentTab(0);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Each time this screen is created it dismisses any notification posted under id 9; cancel
        // removes only a notification with that id and no tag.
        mNotificationManager.cancel(9);
	}

    private class AddIncidenciaAction extends ActionBar.AbstractAction {
        public AddIncidenciaAction() {
            super(R.drawable.ic_menu_add);
        }

        public void performAction(View view) {
            nuevaIncidencia();
        }
   }

    /**
     * Request codes SELECT_APARATO (0) and ACTIVITY_EDIT (1) must stay distinct, because
     * onActivityResult tells the two results apart by them alone.
     */
    private static final int SELECT_APARATO = 0;
    private void nuevaIncidencia() {
        Intent iAparatos = new Intent(this, AparatosActivity.class);
        // The result comes back to the SELECT_APARATO branch of onActivityResult.
        iAparatos.putExtra("CREATE_ONLY", true);
        startActivityForResult(iAparatos, SELECT_APARATO);
    }

    private static final int ACTIVITY_EDIT = 1;
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_APARATO:
                // Any result other than RESULT_OK, such as a cancelled pick, does nothing. On
                // RESULT_OK, data is read without a null check, so that result must carry an
                // intent.
                if (resultCode == RESULT_OK) {
                    String codigoAparato = data.getStringExtra("CodigoAparato");
                    String barcode = data.getStringExtra("BARCODE");
                    // A missing SoloCrear extra reads as false, which routes the device to
                    // FichaIncidenciaActivity.
                    boolean createOnly = data.getBooleanExtra("SoloCrear", false);
                    Intent iIncidencia;
                    if (createOnly)
                        iIncidencia = new Intent(this, NuevaIncidenciaActivity.class);
                    else
                        iIncidencia = new Intent(this, FichaIncidenciaActivity.class);
                    iIncidencia.putExtra("CODIGO_APARATO", codigoAparato);
                    iIncidencia.putExtra("BARCODE", barcode);
                    // Only the FichaIncidenciaActivity path is started for a result, so only it
                    // can lead to the ticket prompt below.
                    if (createOnly) {
                        startActivity(iIncidencia);
                    } else {
                        startActivityForResult(iIncidencia, ACTIVITY_EDIT);
                    }
                }
                break;

            case ACTIVITY_EDIT:
                if (resultCode == RESULT_OK && data != null) {
                    if (DorderelApplication.isImprimirTicketAvisos()) {
                        int idLinea = data.getIntExtra("RESULT_ID", -1);
                        if (idLinea > 0) doPrintTicketByIdLinea(idLinea);
                    }
                }
                break;
        }
    }


    /**
     * Builds a modal Yes/Cancel dialog that back and outside taps cannot dismiss. Yes creates a
     * PrintTicketIncidencia for idLinea and prints it, and any exception thrown there is shown as
     * a long toast with its message.
     */
    private void doPrintTicketByIdLinea(final int idLinea) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_imprimir_ticket)
                .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    PrintTicketIncidencia task =
                                            new PrintTicketIncidencia(IncidenciasActivity.this, idLinea);
                                    task.print();
                                } catch (Exception e) {
                                    Toast.makeText(IncidenciasActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
