/*
 * Shows work reports (partes) as tabs and drives the flow for creating a new one. onCreate reads
 * an optional tipoParte extra, picks the action bar title and builds the tabs from company flags,
 * then cancels notification 10. The add action runs nuevoParte's guards and opens AparatosActivity
 * so the user can pick equipment. onActivityResult sends that pick to a code prompt, a background
 * connection check or straight to editParte, which opens FichaParteActivity. When an edit comes
 * back with a result, the activity may offer a ticket print or an engrase check, then syncs.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Engrase;
import com.dorderel.models.Parte;
import com.dorderel.printing.PrintTicketParte;
import com.dorderel.service.SyncData;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.Calendar;

public class PartesActivity extends TabActivity {
	
	/**
	 * Request code used for both FichaParteActivity and FichaGrupoEngraseActivity, so both results
	 * land in the same ACTIVITY_EDIT branch of onActivityResult.
	 */
	private static final int ACTIVITY_EDIT = 1;
	
	// TAG para pasar información avisos o recordatorios
	public static final String PARAM_TIPO_PARTE = "TIPO_PARTE";
    
    /**
     * Request code for the equipment picker started in nuevoParte.
     */
    private static final int SELECT_APARATO = 0;
    
    /**
     * Stays empty when no extra arrives; only the value "R" changes the title and tabs.
     */
    private String tipoParte = "";
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avisos_list);
        
        // Extras are optional; a missing bundle or key leaves tipoParte as the empty default.
        if (getIntent() != null) {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				if (b.containsKey(PARAM_TIPO_PARTE))
					tipoParte = b.getString(PARAM_TIPO_PARTE, "");
			}
		}
        
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        
        // Two company flags set their own titles; for every other company, the "R" type reuses the
        // second branch's title.
        if (Company.isSoren()) {
        	actionBar.setTitle(getString(R.string.notas));
        } else if (Company.isUp()) {
        	actionBar.setTitle(getString(R.string.main_partes_up));
        } else {
        	if (tipoParte == null || !tipoParte.equals("R"))
                actionBar.setTitle(R.string.main_partes);
        	else
        		actionBar.setTitle(getString(R.string.main_partes_up));
        }
        
        // The home button goes back to MainActivity.
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));

        // Sincronización de ciertos clientes
        if (Company.isRamaseGa() || Company.isAlapont() || Company.isLazaro() || Company.isAsmen()) {
        	// The manual sync button appears only for these company flags.
        	actionBar.addAction(new SyncAction(this));
        }
        
        // Añadir parte
        actionBar.addAction(new AddParteAction());
        
	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Reusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab
	    
	    // Four company flags skip this tab; for all others it is added for any type other than
	    // "R", including the empty default.
	    if (!Company.isBeltran() && !Company.isAlapont() && !Company.isAbelift() && !Company.isLazaro()) {
    		if (tipoParte != null && !tipoParte.equals("R")) {
    			// Recordatorios
    		    intent = new Intent().setClass(this, RecordatoriosParteList.class);
    		    spec = tabHost.newTabSpec(getString(R.string.recordatorio)).setIndicator(getResources().getText(R.string.recordatorios), res.getDrawable(R.drawable.ic_menu_notifications)).setContent(intent);
    		    tabHost.addTab(spec);
    		}
    	}
	    
	    // Under this flag the "R" type gets the same list under a fixed "Pendientes" label; the
	    // block above covers every other type, so exactly one of the two tabs is added.
	    if (Company.isCume24()) {
	    	if (tipoParte != null && tipoParte.equals("R")) {
	    		intent = new Intent().setClass(this, RecordatoriosParteList.class);
		        spec = tabHost.newTabSpec("Pendientes").setIndicator("Pendientes", res.getDrawable(R.drawable.ic_menu_notifications)).setContent(intent);
		        tabHost.addTab(spec);
	    	}
	    }
	    
	    // This flag is excluded above, so it always gets a pending tab, whatever tipoParte is.
	    if (Company.isAbelift()) {
	    	intent = new Intent().setClass(this, RecordatoriosParteList.class);
		    spec = tabHost.newTabSpec("Pendientes").setIndicator("Pendientes", res.getDrawable(R.drawable.ic_menu_notifications)).setContent(intent);
		    tabHost.addTab(spec);
	    }
	    
	    // Realizados
	    intent = new Intent().setClass(this, PartesList.class);
	    // Only this flag passes the "R" type on to the done list.
	    if (Company.isCume24()) {
	    	if (tipoParte != null && tipoParte.equals("R")) {
	    		intent.putExtra(PARAM_TIPO_PARTE, tipoParte);
	    	}
	    }
	    spec = tabHost.newTabSpec(getString(R.string.realizados)).setIndicator(getResources().getText(R.string.realizados), res.getDrawable(R.drawable.ic_menu_archive)).setContent(intent);
	    tabHost.addTab(spec);
	    
	    // Tab 0 is whichever tab was added first: the pending list when one exists, otherwise the
	    // done list.
	    tabHost.setCurrentTab(0);
	    
	    // cancelamos notificacion
        NotificationManager mNotifM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 10 each time this screen is created.
        mNotifM.cancel(10);
    }
	
	/**
	 * Runs three guards in order and returns at the first one that fails. They are unrecovered
	 * reports (enforced only under one flag), open fichajes when that check is on, and GPS when it
	 * is required. The pending count is queried before the flag is tested.
	 */
	private void nuevoParte() {
		// Si tiene partes pendientes de recuperar debe cerrarlos o cancelarlos antes de continuar
		if (DataContext.getPartes().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0
				&& Company.isYelamos()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Tiene partes por recuperar!\nDebe cerrarlos o cancelarlos antes para continuar!")
			       .setCancelable(false)
			       .setIcon(android.R.drawable.ic_dialog_alert)
			       .setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.cancel();
			           }
			       });
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			return;
		}
		
		// Comprobar fichajes
        if (DorderelApplication.checkFichajesAbiertos()) {
			if (DataContext.getFichajes().hasFichajesAbiertos()) {
				Toast.makeText(this, R.string.msg_fichaje_opened, Toast.LENGTH_SHORT).show();
				return;
			}
		}
        
        // GPS Requerido
        if (GPSConfig.isRequerirGpsOnEdit()) {
        	// A false result stops here without opening the picker.
        	if (!ViewUtils.checkGpsEnabled(this)) return;
        }
        
			Intent i = new Intent(this, AparatosActivity.class);
			// The picker is opened for selection, not creation only; some company flags also ask
			// it to show the potential code.
			i.putExtra("CREATE_ONLY", false);
			// Parámetro para que consulte el código potencial
			if(Company.isAicon() || Company.isSoler() || Company.isAscensur() || Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI()
					|| Company.isDelvalERP() || Company.isLevelMurcia() || Company.isLinde() || Company.isPascual() || Company.isDurango() )
			i.putExtra("PARAM_SHOW_POTENCIAL", true);
			// The chosen equipment comes back in the SELECT_APARATO branch below.
			startActivityForResult(i, SELECT_APARATO);
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch (requestCode) {
		case SELECT_APARATO:
			if (resultCode == RESULT_OK) {
				String codigoAparato = intent.getStringExtra("CodigoAparato");
				String barCode = intent.getStringExtra("BARCODE");
				
				// With no scanned barcode and a code required (by setting or one of two flags),
				// the user is prompted for the code. For example, a null barcode under the setting
				// goes to promptCode, while a barcode "123" goes on to editing.
				if (StringUtils.isEmpty(barCode) && (
						DorderelApplication.isRequerirEditarAvisoPorCB() || Company.isDaber() || Company.isRuiz())) {
					ViewUtils.promptCode(this, codigoAparato, "P", "E", Company.noPromptCode());
				} else {
					// Under this flag a connection check runs in the background before editParte
					// is called.
					if (Company.isTsi()) {
						if (GPSConfig.isRequerirGpsOnEdit()) {
				        	if (!ViewUtils.checkGpsEnabled(this)) return;
				        }
						newParteWithNetwork(codigoAparato, barCode);
					} else {
						editParte(codigoAparato, barCode);
					}
				}
			}
			break;
		case ACTIVITY_EDIT:
			// Also reached when the engrase screen opened by realizaEngrase returns, because it
			// shares ACTIVITY_EDIT.
			if (resultCode == RESULT_OK && intent != null) {
				// The id is -1 when the extra is absent, which fails the idLinea > 0 test and
				// skips the print prompt.
				int idLinea = intent.getIntExtra("RESULT_ID", -1);
				if (DorderelApplication.isImprimirTicketAvisos() && idLinea > 0) {
					doPrintTicketByIdLinea(idLinea);
				}
				
                // Under this flag the saved parte is reloaded by id to see whether an engrase is
                // due.
                if (Company.isAsmon()) {
                	Parte parte = DataContext.getPartes().getById(idLinea);
                	if (parte != null) {
                		checkRealizarEngrase(parte);
                	}
                }
				
                // Sincronizamos...
                ViewUtils.syncAll(this);
			}
			break;
		case 2000: {
			if (resultCode == RESULT_OK && intent != null) {
				String codigoAparato = intent.getStringExtra("PARAM_CODIGO_APARATO");
				String barcode = intent.getStringExtra("PARAM_BARCODE");
				editParte(codigoAparato, barcode);
			}
			break;
		}
		}
	}
	
	/**
	 * The GPS check runs again here because several result paths reach this method, and GPS may
	 * have been turned off since nuevoParte checked it.
	 */
	private void editParte(String codigoAparato, String barcode) {
		if (GPSConfig.isRequerirGpsOnEdit()) {
        	if (!ViewUtils.checkGpsEnabled(this)) return;
        }
		Intent i = new Intent(this, FichaParteActivity.class);
		i.putExtra("CODIGO_APARATO", codigoAparato);
		i.putExtra("BARCODE", barcode);
		if (Company.isCume24()) {
		    // tipoParte is forwarded to the edit screen only under this flag.
		    i.putExtra(PARAM_TIPO_PARTE, tipoParte);
		}
		// The saved line's RESULT_ID comes back in the ACTIVITY_EDIT branch.
		startActivityForResult(i, ACTIVITY_EDIT);
	}
	
	/**
	 * The action bar "+" button, which calls nuevoParte.
	 */
	private class AddParteAction extends ActionBar.AbstractAction {
		public AddParteAction() {
			super(R.drawable.ic_menu_add);
		}
		
		@Override
		public void performAction(View view) {
			nuevoParte();
		}
	}
	
	/**
	 * Asks whether to print the ticket for the saved line. "Yes" builds PrintTicketParte and
	 * prints inside the click handler, showing any exception's message as a toast; "cancel" only
	 * closes the dialog.
	 */
	private void doPrintTicketByIdLinea(final int idLinea) {
		// Alert de notificación...
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_imprimir_ticket)
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   	PrintTicketParte pp = null;
						try {
							pp = new PrintTicketParte(PartesActivity.this, idLinea);
							pp.print();
						} catch (Exception ex) {
							Toast.makeText(PartesActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
						}
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}
	
	/**
	 * Counts due engrases for the report's equipment in the current year and month in the
	 * background, then opens one on the UI thread if the count is positive. Calendar.MONTH is
	 * zero-based, so March gives 2 + 1 = "3", with no zero padding.
	 */
	private void checkRealizarEngrase(final Parte parteRealizado) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Calendar c = Calendar.getInstance();
                String year = String.valueOf(c.get(Calendar.YEAR));
                String month = String.valueOf(c.get(Calendar.MONTH) + 1);

                SyncData sync = new SyncData(PartesActivity.this);
                int count = sync.checkEngrases(false, parteRealizado.getCodigoAparato(), year, month);
                return Integer.valueOf(count);
            }

            protected void onPostExecute(Integer count) {
                if (count > 0) {
                    // The local engrase is looked up by equipment code; realizaEngrase ignores a
                    // null result.
                    Engrase engraseByAparato = DataContext.getEngrases().getByCodigoAparato(parteRealizado.getCodigoAparato());
                    realizaEngrase(engraseByAparato, parteRealizado.getId());
                }
            }
        }.execute();
    }
	
	/**
	 * Opens the engrase screen only when it has no end date. The link to the parte is passed as
	 * "P" plus the id, so idLinea 42 gives "P42".
	 */
	private void realizaEngrase(Engrase engrase, int idLinea) {
        if (engrase == null) return;

        if (engrase.getFechaFin() == null) {
            Intent i = new Intent(this, FichaGrupoEngraseActivity.class);
            i.putExtra("ID_ENGRASE", engrase.getId());
            i.putExtra("PARAM_IS_FROM_PARTE", "P" + idLinea);
            startActivityForResult(i, ACTIVITY_EDIT);
        }
    }
	
	// Solo para usuarios de tsi
	private void newParteWithNetwork(final String codigoAparato, final String barcode) {
		// hasConnection runs off the UI thread. If it returns true the flow goes on to editParte;
		// otherwise a toast is shown and nothing opens.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				SyncData sync = new SyncData(PartesActivity.this);
				return sync.hasConnection();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result.booleanValue()) {
					editParte(codigoAparato, barcode);
				} else {
					Toast.makeText(PartesActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
