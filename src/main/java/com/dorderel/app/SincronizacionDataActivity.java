/*
 * Screen of manual sync actions. onCreate finds its buttons, then shows, hides, relabels or
 * disables them based on company flags and on whether any users are stored locally, and attaches
 * click handlers. Most handlers start a SyncTask with a title and an integer type code, and some
 * first ask for confirmation through doProcess. Other handlers upload the database, run a database
 * upgrade, delete pending engrases, or fetch a new sync URL on a background thread through
 * resyncWithDorderel. Only the users task gets this activity as its OnSyncTaskEvent listener, and
 * onFinish closes the screen when the buttons were disabled because no users existed.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.dorderel.data.DatabaseHelper;
import com.dorderel.models.Config;
import com.dorderel.service.SyncData;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.ShowConfiguracionAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

/**
 * Implements OnSyncTaskEvent so the users SyncTask created in onCreate can call back into
 * onFinish.
 */
public class SincronizacionDataActivity extends Activity implements OnSyncTaskEvent {

    /**
     * Intent extra key that is read only when the Andes or PlenoVivir flag holds; if it is true,
     * an alert tells the user to run the full update.
     */
    public static final String PARAM_SYNC_ALL = "PARAM_SYNC_ALL";
    
	/**
	 * Kept as a field because onFinish reads its enabled state, which onCreate sets to false when
	 * no users are stored.
	 */
	private Button aparatosButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sincronizacion_data);
		
		final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.sincronizacion);		
		ActionBar.Action homeAction = new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home);
        actionBar.setHomeAction(homeAction);
        actionBar.addAction(new ShowConfiguracionAction(this));
        
		final Button usersButton = (Button) findViewById(R.id.btnUsuarios);
		aparatosButton = (Button) findViewById(R.id.btnAparatos);
		final Button datosTecnicosButton = (Button) findViewById(R.id.btnDatosTecnicos);
		final Button articulosButton = (Button) findViewById(R.id.btnArticulos);
		final Button checklistButton = (Button) findViewById(R.id.btnChecklist);
		final Button engrasesButton = (Button) findViewById(R.id.btnEngrases);
		final Button avisosButton = (Button) findViewById(R.id.btnAvisos);
		final Button incidenciasButton = (Button) findViewById(R.id.btnIncidencias);
		final Button otsButton = (Button) findViewById(R.id.btnOTs);
		final Button contactosButton = (Button) findViewById(R.id.btnContactos);
		final Button maestrosButton = (Button) findViewById(R.id.btnMaestros);
		final Button dbButton = (Button) findViewById(R.id.btnDb);
		final Button recordatoriosButton = (Button) findViewById(R.id.btnRecordatorios);
		final Button proveedoresButton = (Button) findViewById(R.id.btnProveedores);
		final Button dbUpdateButton = (Button) findViewById(R.id.btnDbUpdate);
		Button todosButton = (Button) findViewById(R.id.btnTodos);
		final Button materialesTraspasadosButton = (Button) findViewById(R.id.btnMaterialesTraspasados);
		final Button materialesAlmacenButton = (Button) findViewById(R.id.btnMaterialesAlmacen);
		final Button stockButton = (Button) findViewById(R.id.btnStock);
		final Button tareasButton = (Button) findViewById(R.id.btnTareas);
		final Button resyncButton = (Button) findViewById(R.id.btnResync);
		final Button actasButton = (Button) findViewById(R.id.btnActas);
		final Button administradoresButton = (Button) findViewById(R.id.btnAdministradores);
		final Button clientesButton = (Button) findViewById(R.id.btnClientes);
		final Button mandosButton = (Button) findViewById(R.id.btnMandos);
		final Button mtoPlusButton = (Button) findViewById(R.id.btnMtoPlus);
		final Button planningVehiculos = (Button) findViewById(R.id.btnPlanningVehiculos);
		final Button campsButton = (Button) findViewById(R.id.btnCamps);
		final Button borrarEngrasesButton = (Button) findViewById(R.id.btnBorrarEngrases);
		final Button otPCIsButton = (Button) findViewById(R.id.btnOTPCIs);

		// For this flag the variable is pointed at a second button in the layout, so every later
		// visibility, listener and enable change affects that one, and the first button keeps
		// whatever state the layout gives it.
		if (Company.isPlenoVivir()) {
			todosButton = (Button) findViewById(R.id.btnTodosArriba);
		}
		
		// Made visible after the swap, so whichever button was chosen is shown unless a later
		// block hides it.
		todosButton.setVisibility(View.VISIBLE);
		
		if (!Company.hasActas()) {
			actasButton.setVisibility(View.GONE);
		}

		// Label changes to aparatosButton are applied in order and the last one wins: a company
		// matching both the puertas and maquinas flags first gets the puertas text, then the
		// maquinas text from the block further down.
		if (Company.isPuertas()) {
			if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
				aparatosButton.setText(R.string.maquinas);
			} else {
				aparatosButton.setText(R.string.puertas);
			}
		}

		if (Company.isAsmon()) {
			actasButton.setText(R.string.a_industria);
		}
		
		if (Company.isBosa() || Company.isBosaWB() || Company.isAmsa()) {
			incidenciasButton.setVisibility(View.VISIBLE);
		}
		
		if (Company.isInmape() || Company.isSerkiERP() ||
			Company.isNeuliftInmape() || Company.isHerco() || Company.isMaber()) {
			mandosButton.setVisibility(View.VISIBLE);
		}

		if (Company.hasControlVehiculos()) {
			planningVehiculos.setVisibility(View.VISIBLE);
		}

		if (Company.isAsvall())
			materialesAlmacenButton.setText(R.string.materiales_almacen);
		
		if (Company.isAsmon()) {
			campsButton.setVisibility(View.VISIBLE);
		}
				
		// Blocks like this one only hide buttons or change labels. None of the buttons hidden here
		// is set back to VISIBLE later in onCreate, so these GONE settings hold.
		if (Company.isMaquinas()) {
			aparatosButton.setText(R.string.maquinas);
			contactosButton.setVisibility(View.GONE);
			administradoresButton.setVisibility(View.GONE);
		    tareasButton.setVisibility(View.GONE);
		    actasButton.setVisibility(View.GONE);
			materialesTraspasadosButton.setVisibility(View.GONE);
		}
		
		if (Company.isAlapont()) {
			borrarEngrasesButton.setVisibility(View.VISIBLE);
			dbUpdateButton.setVisibility(View.GONE);
		}

		if (Company.isRac()) {
			aparatosButton.setText(R.string.instalaciones);
		}
		
		if (Company.isGyH()) {
			contactosButton.setVisibility(View.GONE);
			recordatoriosButton.setVisibility(View.GONE);
			tareasButton.setVisibility(View.GONE);
			actasButton.setVisibility(View.GONE);
			materialesTraspasadosButton.setVisibility(View.GONE);
		}
		
		// Runs after the earlier label change for materialesAlmacenButton, so without article
		// assignment that button is hidden whatever its text.
		if (!Company.hasAsignacionArticulos()) {
			materialesAlmacenButton.setVisibility(View.GONE);
		}
		
		if (Company.isMecleven()) {
			aparatosButton.setVisibility(View.GONE);
			checklistButton.setVisibility(View.GONE);
			engrasesButton.setVisibility(View.GONE);
			avisosButton.setVisibility(View.GONE);
			otsButton.setVisibility(View.GONE);
			contactosButton.setVisibility(View.GONE);
			recordatoriosButton.setVisibility(View.GONE);
			tareasButton.setVisibility(View.GONE);
			actasButton.setVisibility(View.GONE);
			materialesTraspasadosButton.setVisibility(View.GONE);
			stockButton.setVisibility(View.GONE);
			proveedoresButton.setVisibility(View.GONE);
			administradoresButton.setVisibility(View.GONE);
		}
		
		if (Company.isIberGruas()) {
			avisosButton.setVisibility(View.GONE);
			engrasesButton.setVisibility(View.GONE);
			checklistButton.setVisibility(View.GONE);
			recordatoriosButton.setVisibility(View.GONE);
		}
		
		if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
		    engrasesButton.setVisibility(View.GONE);
		    articulosButton.setVisibility(View.GONE);
		    avisosButton.setVisibility(View.GONE);
		    otsButton.setVisibility(View.GONE);
		    recordatoriosButton.setVisibility(View.GONE);
		    tareasButton.setVisibility(View.GONE);
		    materialesTraspasadosButton.setVisibility(View.GONE);
		    materialesAlmacenButton.setVisibility(View.GONE);			    
		    stockButton.setVisibility(View.GONE);
		    proveedoresButton.setVisibility(View.GONE);
		    administradoresButton.setVisibility(View.GONE);
		    actasButton.setVisibility(View.GONE);
		    maestrosButton.setVisibility(View.GONE);
		    dbButton.setVisibility(View.GONE);
		    dbUpdateButton.setVisibility(View.GONE);
		    resyncButton.setVisibility(View.GONE);
			// Sets the same label through ViewUtils by view id instead of the aparatosButton
			// reference. Being last, it overrides the earlier setText calls.
			ViewUtils.setText(this, R.id.btnAparatos, getText(R.string.instalaciones).toString());
		}
		
		// Excel autonomos
		if (Company.isExcel() && !StringUtils.isEmpty(DorderelApplication.getCodigoOperario())) {
			String codigoOperario = DorderelApplication.getCodigoOperario();
			if (DataContext.getUsers().getByUsername(codigoOperario).isAutonomo()) {
			    aparatosButton.setVisibility(View.GONE);
			    checklistButton.setVisibility(View.GONE);
			    engrasesButton.setVisibility(View.GONE);
			    avisosButton.setVisibility(View.GONE);
			    contactosButton.setVisibility(View.GONE);
			    recordatoriosButton.setVisibility(View.GONE);
			    tareasButton.setVisibility(View.GONE);
			    materialesAlmacenButton.setVisibility(View.GONE);			    
			    materialesTraspasadosButton.setVisibility(View.GONE);
			    stockButton.setVisibility(View.GONE);
			    proveedoresButton.setVisibility(View.GONE);
			    administradoresButton.setVisibility(View.GONE);
			    actasButton.setVisibility(View.GONE);
			    todosButton.setVisibility(View.GONE);
			    dbButton.setVisibility(View.GONE);
			    dbUpdateButton.setVisibility(View.GONE);
			    resyncButton.setVisibility(View.GONE);
			}
		}
		
		if (Company.isAndes() || Company.isPlenoVivir()) {
			avisosButton.setText(R.string.avisos_andes);
		}
		
		// The only task built with this activity as its listener. Its type code is 0, and it must
		// be able to run even when no users exist.
		usersButton.setOnClickListener(v -> { 
			 final SyncTask task = new SyncTask(this, R.string.sync_users, this);
			 task.execute(0);
		   });
		
		// The message and title follow the installation-style flags, while the type code stays 1
		// in every case.
		aparatosButton.setOnClickListener(v -> {		
				String mensaje = getText((Company.isRac() || Company.isEverest() || Company.isUtebo() 
						|| Company.isQualityLimp())
						    ? R.string.descarga_instalaciones
							: R.string.descarga_aparatos).toString();
				int titulo = ((Company.isRac() || Company.isEverest() || Company.isUtebo() 
						|| Company.isQualityLimp()))
						    ? R.string.sync_instalaciones
							: R.string.sync_aparatos;
				int tipoSync = 1;
				
				// The maquinas flag is tested first, so it takes precedence over puertas when both
				// hold; its message is a literal string, not a resource.
				if (Company.isMaquinas()) {
					mensaje = "Se van a descargar las máquinas, ¿Desea continuar?";
					titulo = R.string.sync_maquinas;
				} else if (Company.isPuertas()) {
					mensaje = getText(R.string.descarga_puertas).toString();
					titulo = R.string.sync_puertas;
				}
				
				doProcess(mensaje, titulo, tipoSync);
			});
				
		// Shown only under the flags checked near the end of onCreate. The listener is attached
		// whether or not the button is visible.
		datosTecnicosButton.setOnClickListener(v -> { 
			doProcess(this.getText(R.string.descarga_datos_tecnicos).toString(), R.string.sync_datos_tecnicos, 18);
		});

		articulosButton.setOnClickListener(v -> { 
			doProcess(this.getText(R.string.descarga_articulos).toString(), R.string.sync_articulos, 2);
		});
		
		checklistButton.setOnClickListener(v -> {
				// Unlike the buttons that go through doProcess, this one starts its task right
				// away with no confirmation dialog.
				final SyncTask task = new SyncTask(this, R.string.sync_checklist);
				task.execute(3);
		   });
		   
		engrasesButton.setOnClickListener(v -> {
			doProcess(this.getText(R.string.descarga_mant_prev).toString(), R.string.sync_engrases, 4);
		   }); 
		
		avisosButton.setOnClickListener(v -> { 
			 // The title follows the same two flags that relabel the button earlier, so the dialog
			 // text matches the button text.
			 final SyncTask task = new SyncTask(this, (!Company.isAndes() && !Company.isPlenoVivir()) ? R.string.sync_avisos : R.string.sync_avisos_andes);
			 task.execute(14);
		   });
		
		incidenciasButton.setOnClickListener(v -> { 
			 final SyncTask task = new SyncTask(this, R.string.sync_incidencias);
			 task.execute(16);
		   });
		
		otsButton.setOnClickListener(v -> { 
			 final SyncTask task = new SyncTask(this, R.string.sync_ots);
			 task.execute(10);
		   });
		   
		maestrosButton.setOnClickListener(v -> {
			 final SyncTask task = new SyncTask(this, R.string.sync_maestros);
			 task.execute(7);
		});
		
		contactosButton.setOnClickListener(v -> { 
			 final SyncTask task = new SyncTask(this, R.string.sync_contactos);
			 task.execute(9);
		});
		
		recordatoriosButton.setOnClickListener(v -> { 
			final SyncTask task = new SyncTask(this, R.string.sync_recordatorios);
			task.execute(8);
		});

		proveedoresButton.setOnClickListener(v -> { 
			final SyncTask task = new SyncTask(this, R.string.sync_proveedores);
			task.execute(11);
		});
		
		tareasButton.setOnClickListener(v -> { 
			final SyncTask task = new SyncTask(this, R.string.sync_tareas);
			task.execute(13);
		});
		
		// Both branches use the same title. Only the type code differs: 22 normally, and 34 for
		// the three installation-style flags.
		todosButton.setOnClickListener(v -> { 
			if (!Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp()) {
				final SyncTask task = new SyncTask(this, R.string.sincronizar_todo);
				task.execute(22);
			} else {
				final SyncTask task = new SyncTask(this, R.string.sincronizar_todo);
				task.execute(34);
			}
		});		
		
		stockButton.setOnClickListener(v -> { 
			 final SyncTask task = new SyncTask(this, R.string.actualizar_stock);
			 task.execute(12);
		});		
		
		materialesTraspasadosButton.setOnClickListener(v -> { 
			 final SyncTask task = new SyncTask(this, R.string.actualizar_materiales_traspasados);
			 task.execute(15);
		});
		
		materialesAlmacenButton.setOnClickListener(v -> { 
			 final SyncTask task = new SyncTask(this, R.string.actualizar_materiales_almacen);
			 task.execute(27);
		});
		
		// Assigns the same handler to stockButton again, replacing the previous listener with an
		// identical one.
		stockButton.setOnClickListener(v -> { 
			 final SyncTask task = new SyncTask(this, R.string.actualizar_stock);
			 task.execute(12);
		});
		
		// Passes a literal progress message instead of a resource id. The text follows the same
		// flag that relabels this button.
		actasButton.setOnClickListener(v -> {
 			 String mensaje = (Company.isAsmon()) ? 
							    "Descargando A.Industria..." : "Descargando Actas...";
			 final SyncTask task = new SyncTask(this, mensaje);
			 task.execute(19);
		});
		
		administradoresButton.setOnClickListener(v -> {
			doProcess(this.getText(R.string.descarga_administradores).toString(), R.string.sync_administradores, 20);
		});
		
		// clientesButton gets a listener only under these flags. Otherwise it keeps the layout's
		// visibility and has no click handler, though it is still disabled further down when no
		// users exist.
		if (Company.isVertitec() || Company.isVilber() || Company.isAicon() || 
			Company.isLazaro() || Company.isBaseQualityDoors() || Company.isElevatex() ||
			Company.isZaragoza() || Company.isElectricidadAragon() ||
			Company.isKronolift() || Company.isDepablosERP() || Company.isDurango()) {
			clientesButton.setVisibility(View.VISIBLE);
			clientesButton.setOnClickListener(v -> {
				doProcess(this.getText(R.string.descarga_clientes).toString(), R.string.sync_clientes, 30);
			});			
		}
		
		// The listener is attached for every company, but the button is made visible only under
		// the Alapont flag.
		borrarEngrasesButton.setOnClickListener(v -> { 
			doBorrarEngrases();
		});		
		
		mandosButton.setOnClickListener(v -> {
			 final SyncTask task = new SyncTask(this, R.string.sync_mandos);
			 task.execute(21);
		   });
		
		mtoPlusButton.setOnClickListener(v -> {
			 final SyncTask task = new SyncTask(this, R.string.sync_mto_plus);
			 task.execute(24);
		   });

		planningVehiculos.setOnClickListener(v -> {
			final SyncTask task = new SyncTask(this, R.string.sync_planning_vehiculos);
			task.execute(25);
		   });
		
		campsButton.setOnClickListener(v -> {
				final SyncTask task = new SyncTask(this, R.string.sync_camp);
				task.execute(26);
		});

		// The title resource is reused from the OTs button, with its own type code 32.
		if (Company.hasExtintoresBW()) {
			otPCIsButton.setVisibility(View.VISIBLE);
			otPCIsButton.setOnClickListener(v -> {
				final SyncTask task = new SyncTask(this, R.string.sync_ots);
				task.execute(32);
			});
		}

		dbButton.setOnClickListener(v -> {
			try {
				// Runs on the thread that handles the click. Any exception is shown as a long
				// toast with its toString text rather than crashing the screen.
				new SyncData(this).sendDatabase();
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
		});

		dbUpdateButton.setOnClickListener(v -> {
			try {
				// Takes the helper singleton with the application context, not this activity, and
				// calls upgrade directly on click.
				DatabaseHelper helper = DatabaseHelper.getInstance(DorderelApplication.getAppContext());
				helper.upgrade();
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
		});
		
		// resyncWithDorderel does network and storage work, so it runs in doInBackground. Its
		// returned message, success or failure text, is shown as a toast in onPostExecute on the
		// UI thread.
		resyncButton.setOnClickListener(v -> {
			try {
				((AsyncTask<Void, Void, String>)new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... args) {
						return resyncWithDorderel();
					}
					@Override
					protected void onPostExecute(String result) {
						Toast.makeText(SincronizacionDataActivity.this, result, Toast.LENGTH_LONG).show();
					}
				}).execute();
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
		});		
		
		// This only sets visibility. The click handler was attached earlier regardless of these
		// flags.
		if (Company.isGopla() || Company.isTeams() || Company.verPlantillaDatosTecnicos() || Company.isExtinsa()
			|| Company.isLazaro()) {
			datosTecnicosButton.setVisibility(View.VISIBLE);
		}

		// With no users stored, almost every sync button is disabled and a sync-config message is
		// added. usersButton is not in this list, so downloading users stays possible and is
		// effectively required first.
		if (DataContext.getUsers().getCount() == 0) {
			aparatosButton.setEnabled(false);
			articulosButton.setEnabled(false);
			checklistButton.setEnabled(false);
			engrasesButton.setEnabled(false);
			avisosButton.setEnabled(false);
			dbButton.setEnabled(false);
			maestrosButton.setEnabled(false);
			recordatoriosButton.setEnabled(false);
			contactosButton.setEnabled(false);
			otsButton.setEnabled(false);
			proveedoresButton.setEnabled(false);
			todosButton.setEnabled(false);
			tareasButton.setEnabled(false);
			dbUpdateButton.setEnabled(false);
			stockButton.setEnabled(false);
			materialesTraspasadosButton.setEnabled(false);
			incidenciasButton.setEnabled(false);
			datosTecnicosButton.setEnabled(false);
			administradoresButton.setEnabled(false);
			mandosButton.setEnabled(false);
			actasButton.setEnabled(false);
			mtoPlusButton.setEnabled(false);
			planningVehiculos.setEnabled(false);
			materialesAlmacenButton.setEnabled(false);
			clientesButton.setEnabled(false);
			borrarEngrasesButton.setEnabled(false);

			DataContext.getMessages().addSyncConfigMessage();
		}

		if (Company.isAndes() || Company.isPlenoVivir()) {
			// Guards each level because getExtras returns null when the launching intent carried
			// no extras.
			if (getIntent() != null) {
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					if (bundle.getBoolean(PARAM_SYNC_ALL)) {
						ViewUtils.alert(this, "ATENCIÓN", "Se ha instalado una nueva versión\nDebe ejecutar la opción 'Actualizar Todo' para tener la información actualizada!");
					}
				}
			}
		}
	}
	
	/**
	 * aparatosButton is disabled only by the zero-users branch in onCreate, and nothing in this
	 * class re-enables it. Finishing after the users sync means a new launch of the screen
	 * recomputes button states from the updated user count.
	 */
	@Override
	public void onFinish() {
		if (!aparatosButton.isEnabled()) {
			finish();
		}
	}
	
	/**
	 * Shows a non-cancelable yes/no dialog. Yes dismisses it and starts a SyncTask with the given
	 * title and type code. For example, the articulos button leads to task.execute(2) with
	 * sync_articulos as the title, and No only dismisses.
	 */
	private void doProcess(String mensaje, final int titulo, final int tipoSync) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensaje)
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.si, (dialog, id) -> {
                    dialog.cancel();
                    final SyncTask task = new SyncTask(this, titulo);
                    task.execute(tipoSync);
                })
               .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();		
	}
	
	private String resyncWithDorderel() {
		String syncUrl = new SyncData(this).resyncDorderel();
		if (StringUtils.isEmpty(syncUrl))
			return getText(R.string.imposible_obtener_config).toString();
		
		if (!syncUrl.toLowerCase().startsWith("http://") &&
			!syncUrl.toLowerCase().startsWith("https://"))
			return getText(R.string.imposible_obtener_config).toString();
		
		// Cambio el valor en el repositorio de la app
		SharedPreferences repo = getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = repo.edit();
		// The same key, sync_url, is written both to this named store and to the default
		// preferences below. apply() saves in the background without waiting.
		editor.putString("sync_url", syncUrl);
		editor.apply();
		
		// Cambio el valor en la configuracion
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		editor.putString("sync_url", syncUrl);
		editor.apply();
	
		// Actualizo la configuración guardada
		Config config = DorderelApplication.getConfig();
		config.setSyncUrl(syncUrl);
		// Stored config rows are removed before the in-memory config carrying the new URL is
		// written back through update.
		DataContext.getConfig().deleteAll();
		DataContext.getConfig().update(config);
		
		// Borro la cache
		DorderelApplication.clearCache();
		
		// Reached only after both preference stores, the stored config and the cache have been
		// updated.
		return getText(R.string.config_completa).toString();
	}
	
	private void doBorrarEngrases() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea borrar los engrases pendientes?")
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.si, (dialog, id) -> {
	       				// The count returned by the delete is shown in the toast. For example, 5
	       				// gives "Se han eliminado 5 engrases!". No confirmation beyond this dialog
	       				// is asked.
	       				int borrados = DataContext.getEngrases().deleteAllActiveInAllPeriods();
	                    dialog.cancel();
	            	    Toast.makeText(this, "Se han eliminado " + borrados + " engrases!", Toast.LENGTH_LONG).show();
        		})
               .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();		
	}

}
