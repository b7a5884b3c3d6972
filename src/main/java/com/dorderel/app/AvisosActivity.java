/*
 * Shows notices in tabs and drives the steps for creating and completing one. onCreate reads the
 * type parameter, builds the action bar and adds a pending tab, an optional incidents tab and a
 * completed tab; each tab is its own list activity, configured only through intent extras. The add
 * action, sometimes after a background check, opens AparatosActivity under SELECT_APARATO.
 * onActivityResult then switches on the request code to open the notice form, offer a ticket
 * print, sync, or start an Engrase follow-up. Background checks run in AsyncTasks, and their
 * onPostExecute carries the flow on from the UI thread.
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
import com.dorderel.models.LineaAviso;
import com.dorderel.models.User;
import com.dorderel.printing.PrintTicketAviso;
import com.dorderel.service.SyncData;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.UIHelper;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.Calendar;

/**
 * Extends TabActivity, so each tab's content is a separate activity started from the Intent given
 * to its TabSpec.
 */
public class AvisosActivity extends TabActivity {
	
	/**
	 * Created in onCreate. The add action uses it to show a loading dialog, and nuevoAvisoEnier's
	 * onPostExecute dismisses that dialog.
	 */
	protected UIHelper helper;

	/**
	 * Used as the incoming intent extra, as the saved-state key and as the extra passed on to each
	 * AvisosList tab.
	 */
	public static final String PARAM_TIPO = "PARAM_TIPO";
	
	/**
	 * Request codes told apart in onActivityResult; the literal codes 2000 and 4000 are handled
	 * there too.
	 */
	private static final int SELECT_APARATO = 0;
	private static final int ACTIVITY_EDIT = 1;
	private static final int ACTIVITY_NEW = 2;
	
	/**
	 * Can stay null when neither the saved state nor the intent carries it, so every comparison
	 * below null-checks it first.
	 */
	private String paramTipo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avisos_list);

		// Saved state wins over the launching intent's extras, which are read only when there is
		// no saved bundle.
		if (savedInstanceState != null) {
			paramTipo = savedInstanceState.getString(PARAM_TIPO);
		} else if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				paramTipo = extras.getString(PARAM_TIPO);
			}
		} 
		
		helper = new UIHelper(this);
		final ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		
		// Default title, replaced by a shared alternative under two company flags and possibly
		// again by the type-specific titles further down, since the last setTitle call wins.
		int titleRes = R.string.avisos;
		if (Company.isAndes() || Company.isPlenoVivir()) {
			titleRes = R.string.avisos_andes;
		}
		actionbar.setTitle(titleRes);
		
		actionbar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		actionbar.addAction(new SyncAction(this));

		// Looked up by the current operator code; only the user-type check below reads it.
		User user = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
		
		AddAvisoAction avisoAction = new AddAvisoAction();
		
		// The add button is left out under one company flag, and under another it is shown only to
		// one literal operator code; every other configuration gets it.
		if (!Company.isKeyLift() && (!Company.isAscensa() || DorderelApplication.getCodigoOperario().equals("0042"))) {
			actionbar.addAction(avisoAction);
		}
		
		// Duplex: solo usuarios de tipo 0003 pueden crear avisos
		if (Company.isDuplex() && !StringUtils.isEquals(user.getTipo(), "0003")) {
			// The same AddAvisoAction instance that was added is the one removed, so the user-type
			// rule applies after the company checks above.
			actionbar.removeAction(avisoAction);
		}
		
		// ERSCE: avisos especiales
		if (Company.isErsce()) {
			// This title override runs after the default title is set, so it replaces it only when
			// the type is "E".
			if (paramTipo != null && StringUtils.isEquals("E", paramTipo)) {
				actionbar.setTitle(R.string.main_avisos_especiales);
			}
		}
		
		// Depablos: incidencias
		if (Company.isDepablos()) {
			if (paramTipo != null && StringUtils.isEquals("I", paramTipo)) {
				actionbar.setTitle(R.string.main_incidencias);
			}
		}
		
		Resources res = getResources(); // Estos son Recursos que contienen los textos
		TabHost tabHost = getTabHost(); // Manejador para las tabs
		TabHost.TabSpec spec; // Recurso reutilizable para cada Tab
		Intent intent; // Recurso reutilizable para cada TabSpec

		
	    // Add tab: Pendientes
		if (Company.isDepablos() && paramTipo != null && paramTipo.equals("I")) {
	    	intent = new Intent().setClass(this, AvisosList.class);
	    	intent.putExtra("LIST_TYPE", AvisosList.INCIDENCIAS_LIST_TYPE);
	    	intent.putExtra(PARAM_TIPO, paramTipo);
	    	// Two company flags switch the label to the alternative pending string; otherwise the
	    	// standard one is used.
	    	int pendientesRes = !Company.isScoteclift() && !Company.isHoistEngineering() ? R.string.pendientes : R.string.pendientes2;
	    	spec = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(pendientesRes), res
	    			.getDrawable(R.drawable.ic_menu_notifications)).setContent(intent);
		} else if (!Company.isExtinsa()) {
	    	intent = new Intent().setClass(this, AvisosList.class);
	    	intent.putExtra("LIST_TYPE", AvisosList.ACTIVE_LIST_TYPE);
	    	intent.putExtra(PARAM_TIPO, paramTipo);
	    	int pendientesRes = !Company.isScoteclift() && !Company.isHoistEngineering() ? R.string.pendientes : R.string.pendientes2;
	    	spec = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(pendientesRes), res
	    			.getDrawable(R.drawable.ic_menu_notifications)).setContent(intent);
		} else {
	    	intent = new Intent().setClass(this, CardsList.class);
	    	intent.putExtra("PARAM_ENTITY_NAME", "Aviso");
	    	spec = tabHost.newTabSpec("Planificados").setIndicator(getResources().getText(R.string.pendientes), res
	    			.getDrawable(R.drawable.ic_menu_notifications)).setContent(intent);
		}
		
		// intent still points to the first tab's Intent object, the one given to setContent above,
		// and addTab has not run yet.
		if (Company.isEnier()) {
	    	intent.putExtra("IS_AVISO", true);
		}
		tabHost.addTab(spec);

		// Under this flag an extra incidents tab is inserted between the pending and completed
		// tabs.
		if (Company.isAmsa()) {
	    	intent = new Intent().setClass(this, AvisosList.class);
	    	intent.putExtra("LIST_TYPE", AvisosList.INCIDENCIAS_LIST_TYPE);
	    	intent.putExtra(PARAM_TIPO, paramTipo);
	    	spec = tabHost.newTabSpec("Incidencias").setIndicator("Incidencias", res
	    			.getDrawable(R.drawable.ic_menu_notifications)).setContent(intent);
			tabHost.addTab(spec);
		}
		
	    // Add tab Realizados 
    	intent = new Intent().setClass(this, AvisosList.class);
    	intent.putExtra("LIST_TYPE", AvisosList.ARCHIVED_LIST_TYPE);
    	intent.putExtra(PARAM_TIPO, paramTipo);
    	spec = tabHost.newTabSpec("Realizados").setIndicator(getResources().getText(R.string.realizados), res
    			.getDrawable(R.drawable.ic_menu_archive)).setContent(intent);
		// The completed tab is always added last, whatever branch built the first tab.
		tabHost.addTab(spec);

		// Opens on whichever tab the first branch built: incidents, active or cards.
		tabHost.setCurrentTab(0);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under id 1 whenever this screen is created.
		notificationManager.cancel(1);	
		
		if (Company.isUp()) {
			checkRecordatorios();
		}
	}
	
	/**
	 * On a background thread it sends reminders first, then uses a new SyncData to check them with
	 * arguments true and 0. The order keeps the send ahead of the check.
	 */
	private void checkRecordatorios() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				SyncData sync = new SyncData(AvisosActivity.this);
				
				sync.sendRecordatorios();
				
				sync = new SyncData(AvisosActivity.this);
				return sync.checkRecordatorios(true, 0);
			}

			@Override
			protected void onPostExecute(Integer result) {
			}
		}.execute();
	}
	
    /**
     * Returns early with a toast when that option is on and open Fichajes exist, and returns
     * silently when GPS is required but checkGpsEnabled is false. Otherwise it opens the device
     * picker, whose result comes back under SELECT_APARATO.
     */
    private void nuevoAviso() {
       	if (DorderelApplication.checkFichajesAbiertos()) {
       		if (DataContext.getFichajes().hasFichajesAbiertos()) {
				Toast.makeText(this, R.string.msg_fichaje_opened,
						Toast.LENGTH_SHORT).show();
				return;
       		}       			
       	}

       	if (GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this)) {
       		return;
       	}
       	
		
		Intent intent = new Intent(this, AparatosActivity.class);
			    
		// CREATE_ONLY plus the optional flags below are the only way this screen configures the
		// picker.
		intent.putExtra("CREATE_ONLY", true);
		
		// Asks the picker to show the Atrapamiento option when barcode editing is required, except
		// under one company flag.
		if (DorderelApplication.isRequerirEditarAvisoPorCB() && !Company.isAsmon()) {
			intent.putExtra("PARAM_SHOW_ATRAPAMIENTO", true);
		}
		
		if (Company.isAicon() || Company.isSorecar() || Company.isElcanLasso() || Company.isAscensur() || Company.isDomotech() 
				|| Company.isBaseRetec() || Company.isFramidasa() || Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI()
				|| Company.isDelvalERP() || Company.isLevelMurcia() || Company.isLinde() || Company.isPascual() || Company.isDurango()) {
			intent.putExtra("PARAM_SHOW_POTENCIAL", true);
		}
		
		if (Company.isAndes() || Company.isPlenoVivir()) {
			intent.putExtra("PARAM_EMERGENCIA_ACTIVITY", true);
		}
		
		if (Company.isEnier()) {
			intent.putExtra("IS_AVISO", true);
		}
		
		startActivityForResult(intent, SELECT_APARATO);
    } 

    /**
     * The loading dialog was opened by performAction. It is dismissed before the result is
     * checked, so it closes on both outcomes, and on success the usual nuevoAviso guards still
     * apply.
     */
    private void nuevoAvisoEnier() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				SyncData syncData = new SyncData(AvisosActivity.this);
				return syncData.checkNuevoAvisoEnier();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				helper.dismissLoadingDialog();
				if (result) {
					nuevoAviso();
				} else {
					Toast.makeText(AvisosActivity.this, "No se pueden crear avisos durante la jornada laboral" ,
							Toast.LENGTH_LONG).show();
				} 
			}
		}.execute();
	}    

    /**
     * Dispatches on the request code. The forced sync after the switch runs for every request code
     * and result code, cancelled results included.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);      
        switch (requestCode) {
        case SELECT_APARATO:
        	if (resultCode == RESULT_OK) {
	        	String codigoAparato = data.getStringExtra("CodigoAparato");
	        	String barcode = data.getStringExtra("BARCODE");
	        	boolean soloCrear = data.getBooleanExtra("SoloCrear", false);
	        	boolean atrapamiento = data.getBooleanExtra("ATRAPAMIENTO", false);
	        	boolean servicio24h = data.getBooleanExtra("SERVICIO_24H", false);

	        	// GPS is checked again on return; if it is off now, the selected device is dropped
	        	// without any further step.
	        	if (GPSConfig.isRequerirGpsOnEdit()) {
	        		if (!ViewUtils.checkGpsEnabled(this)) {
	        			return;
	        		}
	        	}
	        	      	
	        	// Under these flags, a selection made without SoloCrear triggers a yes/no dialog.
	        	// Yes calls promptCode with fixed trailing arguments true, 0, 1, false, and no
	        	// calls it with noPromptCode(). The return stops the branches below from also
	        	// opening the notice.
	        	if ((Company.isAsmon() || Company.isDaber()) && !soloCrear) {        		        		
	        		ViewUtils.prompt(AvisosActivity.this, "Atención", "¿Es un aviso de guardia?", 
	        				new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int id) {
	        						ViewUtils.promptCode(AvisosActivity.this, codigoAparato, "A", "E", true, 0, 1, false);
	        					}
	        				}, 
	        				new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int id) {
	        						ViewUtils.promptCode(AvisosActivity.this, codigoAparato, "A", "E", Company.noPromptCode());
	        					}
	        				}
	        		);
	        		return;
	        	} else {
	       			// Because && binds tighter than ||, the last condition holds either when
	       			// barcode editing is required with no barcode and no SoloCrear, or whenever
	       			// the final company flag is set. For example, with that flag and soloCrear
	       			// true, promptCode is still used.
	       			if (Company.isAsmen()) {
	       				nuevoAvisoWithCheck(soloCrear, codigoAparato, barcode, atrapamiento, servicio24h);
	       			} else if (Company.isTsi()) {	     
	       				newAvisoWithNetwork(soloCrear, codigoAparato, barcode, atrapamiento, servicio24h);
	       			} else if (!soloCrear && StringUtils.isEmpty(barcode) && DorderelApplication.isRequerirEditarAvisoPorCB()
	       					|| Company.isRuiz()) {
	        			
	       				// The two booleans become 1 or 0, and the code prompt is skipped if either
	       				// is set or noPromptCode() is true. For example, atrapamiento true and
	       				// servicio24h false gives arguments 1 and 0 with the skip flag true.
	       				ViewUtils.promptCode(AvisosActivity.this, codigoAparato, "A", "E", atrapamiento 
	        					|| servicio24h || Company.noPromptCode(), atrapamiento ? 1 : 0, servicio24h ? 1 : 0, false);
	        		} else {
	        			abrirAviso(soloCrear, codigoAparato, barcode, atrapamiento, servicio24h);	
	        		}
	        	}
        	}
            break;
        case ACTIVITY_EDIT:
			// RESULT_ID defaults to -1, so a missing id offers no ticket. The sync still runs for
			// every successful result.
			if (resultCode == RESULT_OK && data != null) {
				// Parte creado. Imprimir ticket.
				int idLinea = data.getIntExtra("RESULT_ID", -1);
		        
		        if (DorderelApplication.isImprimirTicketAvisos() && idLinea > 0) {
		        	doPrintTicketByIdLinea(idLinea);
		        }
		        
		        ViewUtils.syncAll(this);
		        
				if (Company.isAsmon() || Company.isAcsa()) {
					// The Engrase form is also started under ACTIVITY_EDIT, so its result comes
					// back into this same case.
					LineaAviso linea = DataContext.getAvisos().getLineaById(idLinea);
			        String codigoAparato = data.getStringExtra("CODIGO_APARATO");

					// Comprobar si se puede realizar Engrase para el aparato
					if (!StringUtils.isEmpty(codigoAparato) && linea != null && !linea.isEngraseRealizado()) {
						checkRealizarEngrase(codigoAparato, idLinea);
					}
				}
			}
        	break;
        case ACTIVITY_NEW:
        	// Results from NuevoAvisoActivity only trigger a sync; no ticket or Engrase step
        	// follows.
        	if (resultCode == RESULT_OK && data != null) {
				ViewUtils.syncAll(this);
			}
        	break;
        case 2000:
        	if (resultCode == RESULT_OK && data != null) {
        		boolean atrapamiento = false;
        		// Only the value 1 counts as true; a missing extra defaults to 0, which means
        		// false, and so does any other value.
        		if (data.getIntExtra("PARAM_ID_REL", 0) == 1) {
        			atrapamiento = true;
        	    }
        		boolean servicio24h = false;
        		if (data.getIntExtra("PARAM_ID_REL2", 0) == 1) {
        			servicio24h = true;
        	    } 

        		if (Company.isTsi()) {
        			avisoWithNetwork(data, atrapamiento, servicio24h);	        				
        		} else {
        			// Abrimos el aviso ya con el aparato seleccionado
	            	abrirAviso(false, data.getStringExtra("PARAM_CODIGO_APARATO"), data.getStringExtra("PARAM_BARCODE"), atrapamiento, servicio24h);	        				
        		}
            }
        	break;
        case 4000:
        	if (resultCode == RESULT_OK && data != null) {
        		// Missing ids arrive as -1 and are passed to FichaAvisoActivity unchanged.
        		abrirAvisoDesdeFotoInicial(data.getStringExtra("PARAM_CODIGO_APARATO"), 
        				data.getIntExtra("PARAM_ID", -1), data.getIntExtra("PARAM_ID_LINEA", -1));
			}
        	break;
        }
        
		// Sincronización forzada
		if (Company.isABA() || Company.isBSE()) {
			try {
				SyncTask sync = new SyncTask(AvisosActivity.this, R.string.sincronizacion, 
						new OnSyncTaskEvent() {						
					@Override
					public void onFinish() {
					}
				});
				sync.execute(5);
			} catch (Exception e) {
				Log.e("SesionActivity", e);
			}
		}   
    }
	
	/**
	 * Uses ACTIVITY_EDIT, so the returned line gets the same ticket, sync and Engrase handling as
	 * a normal edit.
	 */
	private void abrirAvisoDesdeFotoInicial(String codigoAparato, int idAviso, int idLinea) {
		Intent i = new Intent(this, FichaAvisoActivity.class);
		i.putExtra("CODIGO_APARATO", codigoAparato);
		i.putExtra("ID_AVISO", idAviso);
		i.putExtra("ID_LINEA", idLinea);
		startActivityForResult(i, ACTIVITY_EDIT);
	}
    
    /**
     * soloCrear picks NuevoAvisoActivity with type "A" under ACTIVITY_NEW, which only syncs on
     * return. Otherwise it picks FichaAvisoActivity under ACTIVITY_EDIT, whose result can lead to
     * a ticket and an Engrase step. The two flags are put only when true, so a false value shows
     * up as a missing extra.
     */
    private void abrirAviso(boolean soloCrear, String codigoAparato, String barcode, boolean atrapamiento, boolean servicio24h) {
    	Intent i;
		if (soloCrear) {
			i = new Intent(this, NuevoAvisoActivity.class);
			i.putExtra("TIPO_NUEVO", "A");
		} else {
			i = new Intent(this, FichaAvisoActivity.class);
		}
		i.putExtra("CODIGO_APARATO", codigoAparato);
		i.putExtra("BARCODE", barcode);
		if (atrapamiento) {
			i.putExtra("PARAM_ATRAPAMIENTO", atrapamiento);			
		}
		if (servicio24h) {
			i.putExtra("PARAM_SERVICIO24H", servicio24h);			
		}
		
		if (soloCrear) {
			startActivityForResult(i, ACTIVITY_NEW);
		} else {
			startActivityForResult(i, ACTIVITY_EDIT);
		}
    }    
    
    /**
     * The dialog cannot be dismissed by tapping outside it. A print failure is shown as a long
     * toast with the exception message and is not thrown further.
     */
    private void doPrintTicketByIdLinea(int id) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.msg_imprimir_ticket)
        	   .setCancelable(false)
        	   .setIcon(android.R.drawable.ic_dialog_alert)
        	   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        	       public void onClick(DialogInterface dialog, int which) {
        	    	   try {
        	    		   PrintTicketAviso ticket = new PrintTicketAviso(AvisosActivity.this, id);
        	    		   ticket.print();
        	    	   } catch (Exception e) {
        	    		   Toast.makeText(AvisosActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                       }
        	       }
        	   }).setNegativeButton(Company.isNorthrop() ? "No Imprimir" : getText(R.string.cancel), new DialogInterface.OnClickListener() {
        	       public void onClick(DialogInterface dialog, int which) {
        	    	    dialog.cancel();        	    		   
        	       }
        	   });
    	AlertDialog alert = builder.create();
    	alert.show();
    }  
    
    /**
     * Calendar.MONTH is zero-based, so one is added, and the values are sent as plain strings with
     * no padding. For example, March gives month 2, sent as "3". A positive count from
     * checkEngrases leads to a local Engrase lookup and one of three follow-ups chosen by company
     * flags.
     */
    private void checkRealizarEngrase(final String codigoAparato, final int idLinea) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Calendar c = Calendar.getInstance();
				String anno = String.valueOf(c.get(Calendar.YEAR));
				String mes = String.valueOf(c.get(Calendar.MONTH) + 1);
				
				SyncData sync = new SyncData(AvisosActivity.this);
				return sync.checkEngrases(false, codigoAparato, anno, mes);
			}

			@Override
			protected void onPostExecute(Integer result) {
        		// result is unboxed here, so this relies on checkEngrases returning a non-null
        		// Integer.
        		if (result > 0) {
        			Engrase engrase = DataContext.getEngrases().getByCodigoAparato(codigoAparato);
        			if (!Company.isAcsa() && !Company.isServiates()) {
	        			if (Company.isAsmon()) {
	        				realizaEngraseASMON(engrase, idLinea);
	           			} else {
	        				realizaEngrase(engrase, idLinea);
	        			}
        			} else {
        				realizaEngraseAcsa(engrase, idLinea);
        			}
        		}
			}
		}.execute();
    }

    /**
     * Acts only when an Engrase exists for the device and its end date is null. The parte
     * reference is "A" followed by the line id; for example, idLinea 57 gives "A57".
     */
    private void realizaEngrase(Engrase engrase, int idLinea) {
    	if (engrase != null && engrase.getFechaFin() == null) {
			Intent i = new Intent(AvisosActivity.this, FichaGrupoEngraseActivity.class);
			i.putExtra("ID_ENGRASE", engrase.getId());
			i.putExtra("PARAM_IS_FROM_PARTE", "A" + idLinea);
			startActivityForResult(i, ACTIVITY_EDIT);
    	}
    }
    
    /**
     * A confirmation in front of realizaEngrase; declining just closes the dialog and nothing is
     * opened.
     */
    private void realizaEngraseAcsa(final Engrase engrase, final int idLinea) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Mantenimiento Preventivo de este mes no está generado. ¿Desea generarlo?")
        	   .setCancelable(false)
        	   .setIcon(android.R.drawable.ic_dialog_alert)
        	   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        	       public void onClick(DialogInterface dialog, int id) {
        	    	   realizaEngrase(engrase, idLinea);
        	       }
        	   }).setNegativeButton(Company.isNorthrop() ? "No Imprimir" : getText(R.string.cancel), new DialogInterface.OnClickListener() {
        	       public void onClick(DialogInterface dialog, int id) {
        	    	    dialog.cancel();        	    		   
        	       }
        	   });
    	AlertDialog alert = builder.create();
    	alert.show();
    }  
    
    /**
     * Has a single accept button and no cancel. Accepting sets the Engrase flag on the LineaAviso
     * returned by getLineaById, without opening the Engrase form.
     */
    private void realizaEngraseASMON(final Engrase engrase, final int idLinea) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Se generará Mto Preventivo")
        	   .setCancelable(false)
        	   .setIcon(android.R.drawable.ic_dialog_alert)
        	   .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
        	       public void onClick(DialogInterface dialog, int id) {
        	    	   LineaAviso linea = DataContext.getAvisos().getLineaById(idLinea);
        	    	   linea.setEngraseRealizado(true);
        	       }
        	   });
    	AlertDialog alert = builder.create();
    	alert.show();
    }    
    
    /**
     * Asks SyncData whether a notice can be created for this device, and opens the notice only
     * when the check returns true; otherwise a long toast is shown.
     */
    private void nuevoAvisoWithCheck(final boolean soloCrear, final String codigoAparato, final String barcode, 
    		final boolean atrapamiento, final boolean servicio24h) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				SyncData syncData = new SyncData(AvisosActivity.this);
				return syncData.checkNuevoAvisoIsValid(codigoAparato);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					abrirAviso(soloCrear, codigoAparato, barcode, atrapamiento, servicio24h);
				} else {
					Toast.makeText(AvisosActivity.this, "El aparato esta parado por la empresa o no tienes conexión a Internet" , Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
    }
    
    /**
     * Opens the notice only if SyncData reports a connection, checked on a background thread.
     */
    private void newAvisoWithNetwork(final boolean soloCrear, final String codigoAparato, final String barcode, 
    		final boolean atrapamiento, final boolean servicio24h) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				SyncData syncData = new SyncData(AvisosActivity.this);
				return syncData.hasConnection();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					abrirAviso(soloCrear, codigoAparato, barcode, atrapamiento, servicio24h);
				} else {
					Toast.makeText(AvisosActivity.this, "No tienes conexión a Internet" , Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
    }   
    
    /**
     * Works like newAvisoWithNetwork, but takes the code and barcode from the 2000 result intent
     * and always opens FichaAvisoActivity.
     */
    private void avisoWithNetwork(final Intent data, final boolean atrapamiento, final boolean servicio24h) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				SyncData syncData = new SyncData(AvisosActivity.this);
				return syncData.hasConnection();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					abrirAviso(false, data.getStringExtra("PARAM_CODIGO_APARATO"), 
							data.getStringExtra("PARAM_BARCODE"), atrapamiento, servicio24h);
				} else {
					Toast.makeText(AvisosActivity.this, "No tienes conexión a Internet" , Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
    }

    /**
     * The action bar's add button. onCreate creates one instance and adds or removes it according
     * to the company and user checks.
     */
    private class AddAvisoAction extends ActionBar.AbstractAction {
    	
    	public AddAvisoAction() {
    		super(R.drawable.ic_menu_add);
    	}
    	
        @Override
        public void performAction(View view) {
        	// Under this flag a loading dialog is shown first, and creation runs only after the
        	// background schedule check in nuevoAvisoEnier.
        	if (Company.isEnier()) {
        		helper.showLoadingDialog("Comprobando Tipo Horario ...");
        		nuevoAvisoEnier();
        	} else {
        		nuevoAviso();
        	}
        }
    }

    /**
     * Because super is not called, the back key never finishes this activity; the home action
     * opens MainActivity instead.
     */
    @Override
   	public void onBackPressed() {
       	// Desactivar boton back
   	}
}
