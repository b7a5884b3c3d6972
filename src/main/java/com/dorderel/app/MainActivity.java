/*
 * Builds and drives the app's home menu. onCreate picks a layout, then shows or hides each menu
 * frame through a long sequence of company-flag checks, and applies a MenuConfig last. onResume
 * sends a logged-out user to login and may force a session screen or an automatic session. It also
 * applies per-user frame rules and starts a background recount of the pending-item badges. Each
 * menu button goes through a show* handler that passes an OPT_ constant to tryRunActivity, which
 * runs session, clock-in, daily-report, pending-work and GPS checks before runActivity turns the
 * constant into an Intent.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.everest.AgendaEverestList;
import com.dorderel.app.everest.PeticionesEverestList;
import com.dorderel.appExtintores.OTPCIActivity;
import com.dorderel.config.GPSConfig;
import com.dorderel.config.MenuConfig;
import com.dorderel.data.DataContext;
import com.dorderel.data.DatabaseHelper;
import com.dorderel.models.Concepto;
import com.dorderel.models.Fichaje;
import com.dorderel.models.Parte;
import com.dorderel.models.ParteDiario;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.service.SyncStartupReceiver;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.PermissionsChecker;
import com.dorderel.utils.ShowConfiguracionAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnSyncTaskEvent so that each SyncTask started here with this activity as listener,
 * such as the forced sync on logout or exit, calls back onFinish, which reopens the login screen.
 * Almost everything the home screen shows is recomputed from Company flags, DorderelApplication
 * state and DataContext queries; the class keeps little state of its own beyond the fields below.
 */
public class MainActivity extends Activity implements OnSyncTaskEvent {

	/**
	 * Bundle key under which onSaveInstanceState stores the logged-in operator code; onCreate
	 * reads it back, so the code survives the system destroying and recreating the activity. It is
	 * public, so other classes can use the same key.
	 */
	public static final String CODIGO_OPERARIO = "codigoOperario";
	
	/**
	 * Log tag used when the database upgrade in onResume fails and when CallServiceConceptos
	 * finishes, so those messages share the tag of the sync logs.
	 */
	private static final String TAG = "SyncData";
	/**
	 * Menu option ids. Each show* handler passes one to tryRunActivity, runActivity switches on it
	 * to build the Intent, and lastAction keeps the last one launched. The values only need to be
	 * distinct. A new option needs a constant, a handler and a case in runActivity; without the
	 * case, runActivity does nothing for it.
	 */
	private static final int OPT_AVISOS = 0;
	private static final int OPT_ENGRASES = 1;
	private static final int OPT_PARTES = 2;
	private static final int OPT_OTS = 3;
	private static final int OPT_RECORDATORIOS = 4;
	private static final int OPT_FICHAJES = 5;
	private static final int OPT_VEHICULOS = 6;
	private static final int OPT_FIRMAS = 7;
	private static final int OPT_PEDIDOS = 8;
	private static final int OPT_FOTOS = 9;
	private static final int OPT_PARTESMATERIAL = 10;
	private static final int OPT_REPASOS = 11;
	private static final int OPT_INCIDENCIAS = 12;
	private static final int OPT_ONLINE = 13;
	private static final int OPT_MOVIMIENTOSSTOCK = 14;
	private static final int OPT_APARATOS = 15;
	private static final int OPT_TAREAS = 16;
	private static final int OPT_REPASOS2 = 17;
	private static final int OPT_CONTACTOS = 18;
	private static final int OPT_FICHA_VEHICULO = 19;
	private static final int OPT_ACTAS = 20;
	private static final int OPT_MANDOS = 21;
	private static final int OPT_EXTINTORES = 22;
	private static final int OPT_REPASOSFGC = 23;
	private static final int OPT_RECORDATORIOS_DEVUELTOS = 24;
	private static final int OPT_ALBARANES = 25;
	private static final int OPT_STOCK_ONLINE = 26;
	private static final int OPT_MANTENIMIENTO_PLUS = 27;
	private static final int OPT_CONTROL_VEHICULOS = 28;
	private static final int OPT_TEST = 30;
	private static final int OPT_OTS_MON = 31;
	private static final int OPT_MATERIALES_ALMACEN = 32;
	private static final int OPT_ATRAPAMIENTOS = 33;
	private static final int OPT_PARTES_DIARIOS = 34;
	private static final int OPT_SOLICITUDES_PRESUPUESTOS = 35;
	private static final int OPT_GPS_APARATOS_ONLINE = 36;
	private static final int OPT_GASTOS = 37;
	/**
	 * Has no case in runActivity. showSesion and showSesionList store it in lastAction and pass it
	 * to hasPendingClose, and onResume compares lastAction with it to tell that the session screen
	 * was the last one opened.
	 */
	private static final int OPT_SESIONES = 38;
	private static final int OPT_ENGRASES_METRO = 39;
	private static final int OPT_ENGRASES_FGC = 40;
	private static final int OPT_ASIGNAR_MATERIALES_ALMACEN = 41;
	private static final int OPT_TPV = 42;
	private static final int OPT_PARTES_ALTA = 43;
	private static final int OPT_ENGRASES_OTROS = 44;
	private static final int OPT_AGENDA = 45;
	private static final int OPT_SUPERVISION_OTS = 46;
	private static final int OPT_AVISOS_ESPECIALES = 47;
	private static final int OPT_OTS_ZONA = 48;
	private static final int OPT_PLANNING = 49;
	private static final int OPT_ANOMALIAS = 50;
	private static final int OPT_TRABAJOSINTERNOS = 51;
	private static final int OPT_LLAMADAS = 52;
	private static final int OPT_AUDITORIAS = 53;
	private static final int OPT_IIM = 54;
	private static final int OPT_GESTION_DOCUMENTAL = 55;
	private static final int OPT_OT_NEW = 56;
	private static final int OPT_ENTREGA_HERRAMIENTA = 57;
	private static final int OPT_MOVIMIENTO_ARTICULOS = 58;
	private static final int OPT_CALENDARIO_VACACIONES = 59;
	private static final int OPT_CALENDARIO = 60;
	private static final int OPT_INFORMACION = 61;
	private static final int OPT_INVENTARIO = 62;
	private static final int OPT_PARTES_REPARACION = 63;
	private static final int OPT_PRESUPUESTOS = 64;
	
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 * ACTIVITY_SINCRONIZACION and ACTIVITY_SESION have no case there, so results from those
	 * screens get no handling. These codes only have to differ from one another, not from the OPT_
	 * values, which are a separate set.
	 */
	private static final int ACTIVITY_LOGIN = 0;
	private static final int ACTIVITY_SINCRONIZACION = 1;
	private static final int SELECT_APARATO = 2;
	private static final int ACTIVITY_SESION = 3;
	private static final int SELECT_APARATO_PARTE = 6;
	private static final int SELECT_APARATO_GESTION_DOCUMENTAL = 7;
	private static final int ACTIVITY_EDIT = 8;
	private static final int SELECT_APARATO_OT_NEW = 100;

	/**
	 * Process-wide flag, static so it survives recreation of the activity. registerReceivers sets
	 * it after registering SyncStartupReceiver on the application context, and every later call
	 * returns at once, so the receiver is registered once per process.
	 */
	private static volatile boolean receiversRegistered = false;
	/**
	 * Process-wide guard for checkIgnoreBatterySaver: the battery-optimisation prompt is offered
	 * at most once per process, even if the activity is recreated or the user declines it.
	 */
	private static boolean batteryChecked = false;
	
	/**
	 * Whether the operator must have an active session before using most options. It is computed
	 * once in onCreate from company flags and the operator code. onResume reads it to redirect to
	 * a session screen, and tryRunActivity reads it to block options.
	 */
	private boolean requerirSesion;
	/**
	 * When true, onResume opens a session silently through DataContext.getSesiones().login instead
	 * of sending the user to a session screen. It is set only in onCreate, and only when a session
	 * is required and no session types are defined.
	 */
	private boolean autoLoginSesion;
	private ActionBar actionBar;
	/**
	 * Last option launched through runActivity, or OPT_SESIONES after a session screen was opened.
	 * Static, so it outlives this instance. onResume uses it to skip the automatic session right
	 * after the session screen. For one company flag it is reset to 0 when the home screen closes
	 * from there.
	 */
	private static int lastAction = 0;

	/**
	 * Builds the home screen in a fixed order: optional storage wipe, permission check, task-root
	 * check, layout choice, action bar, and session flags. Then comes a long run of visibility
	 * rules where later blocks overwrite earlier ones, then the MenuConfig overrides, and last the
	 * launch broadcast for a logged-in operator. Values read here, such as the operator code, are
	 * those present when the activity is created; onResume handles what can change while the
	 * instance stays alive.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// For these company flags, every creation of this activity deletes several stores before
		// anything else is set up. These are the app cache, WebView data, the code cache, the
		// external cache and the whole files directory. Whatever the app keeps under getFilesDir
		// is removed each time this runs; Storage.createDorderelStorage only runs further down.
		if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isAcsa() || Company.isVertitec() || Company.isArtel()) {
			clearAppCache(this);
			logCacheFiles(this);
			
			clearWebViewData(this);
			
			clearAdditionalCache(this);
			
		 	clearInternalStorage(this);
			
		} 
		
		// Runs before the task-root check, so even an instance that finishes straight away can
		// trigger the permission request; PermissionsChecker skips it once its checked flag is
		// set.
		checkPermissions();

		// When this activity is started on top of an existing task instead of as its root, this
		// instance finishes at once. An example is tapping the launcher icon while the app is
		// already running. Returning here skips receiver registration and all view setup.
		if (!isTaskRoot()) {
			finish();
			return;
		}
		
		// Portrait is requested before the layout is inflated, for companies that configure a
		// fixed orientation.
		if (Company.isBloquearOrientacion())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Layout selection: the first matching flag wins, and the generic main layout is the
		// fallback. Layouts differ in which frames and buttons they contain, so code below that
		// fetches views directly checks them for null.
		if (Company.isBosa() || Company.isBosaWB())
			setContentView(R.layout.main_bosa);
		else if (Company.isInmape() || Company.isHerco() || Company.isSerkiERP() || Company.isNeuliftInmape())
			setContentView(R.layout.main_inmape);
		else if (Company.isGyH())
			setContentView(R.layout.main_gyh);
		else if (Company.isMaquinas())
			setContentView(R.layout.main_maquinas);
		else if (Company.isElevan())
			setContentView(R.layout.main_elaluza);
		else if (Company.isMoncayo())
			setContentView(R.layout.main_moncayo);
		else if(Company.isKeyLift() || Company.isSigmaLift()){
			setContentView(R.layout.main_keylift);
			// Both flags share one layout; the session frame is hidden for one of them and the
			// reminders frame shown for the other.
			if (Company.isKeyLift()) {
				ViewUtils.setVisibility(this, R.id.frameSesion, View.GONE);
			}else if (Company.isSigmaLift()) {
				ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.VISIBLE);
			}
		}else if (Company.isAsvall()){
			setContentView(R.layout.main_asvall);
		}else if (Company.isVilber()) {
			setContentView(R.layout.main_vilber);
		} else if (Company.isSoren()) {
			setContentView(R.layout.main_soren);
		} else if (Company.isMecleven()) {
			setContentView(R.layout.main_mecleven);
		} else if (Company.isAlapont()) {
			setContentView(R.layout.main_alapont);
		} else if (Company.isAcsa()) {
			setContentView(R.layout.main_acsa);
		} else if (Company.isBataller()) {
			setContentView(R.layout.main_bataller);
		} else if (Company.isIsArquitecturaysentido()) {
			setContentView(R.layout.main_arq_y_sent);
		} else 
			setContentView(R.layout.main);

		
		// Every layout chosen above must contain R.id.actionbar; otherwise findViewById returns
		// null and setTitle throws.
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.app_name);
		// The home action reopens this activity through createIntent, whose
		// FLAG_ACTIVITY_CLEAR_TOP removes whatever sits above an existing instance in the task.
		actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.ic_menu_home));
		if (Company.isAlapont()) {
			// For one company flag a sync action is added ahead of the configuration action, which
			// every company gets.
			actionBar.addAction(new SyncAction(this));
		}
		
		actionBar.addAction(new ShowConfiguracionAction(this));
		

		// Restores the operator code saved by onSaveInstanceState. It must happen before
		// requerirSesion is computed below, because that expression reads the code.
		if (savedInstanceState != null && savedInstanceState.containsKey(CODIGO_OPERARIO)) {
			DorderelApplication.setCodigoOperario(savedInstanceState.getString(CODIGO_OPERARIO));
		}

		// Reset on every creation; the session block below sets it to true only under its own
		// conditions.
		this.autoLoginSesion = false;

		// && binds tighter than ||. The left side requires the app setting or one of two company
		// flags, with none of three excluded flags set. The right side is one company flag with an
		// operator code that is present and differs from one fixed code. Example: under that flag,
		// operator "0020" needs a session even if the app setting is off, while a null operator
		// code does not.
		requerirSesion = (DorderelApplication.isRequerirSesion() || Company.isVilber() || Company.isSoren()) && !Company.isUrbil() && !Company.isBataller() && !Company.isPrincipat() ||
				Company.isUrbil() && DorderelApplication.getCodigoOperario() != null && !DorderelApplication.getCodigoOperario().equals("0016");

		// Per-operator exception for one company flag: a user whose tipo is "Sin Fichaje" never
		// needs a session, whatever was decided above. A missing user record leaves the flag
		// unchanged.
		if (Company.isPolo() && DorderelApplication.getCodigoOperario() != null) {
			User user = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
			if (user != null && StringUtils.isEquals(user.getTipo(), "Sin Fichaje"))
				requerirSesion = false;
		}

		// A single fixed operator code is exempt from sessions for this company flag; it is
		// compared with StringUtils.isEquals rather than equals.
		if (Company.isRubori() && StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "0064")) {
			requerirSesion=false;
		}

		// Auto-login applies only when a session is required, the company is not in this exclusion
		// list, and DataContext holds no session types. In every other required case, onResume
		// sends the user to a session screen instead.
		if (requerirSesion && !Company.isBamasa() && !Company.isMecano() && !Company.isDomingo() && !Company.isVilber() && !Company.isSoren() && !Company.isRubori()
				&& !Company.isElco() && !Company.isCSevilla() && !Company.isEnier() && !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar()) {
			autoLoginSesion = !DataContext.getTipoSesiones().hasTipos();
		}

		// Creates the app's storage folders; it runs after the optional wipe of the files
		// directory above.
		Storage.createDorderelStorage();

		// From here on, each block sets frame visibility for some company flags. Blocks are either
		// independent ifs or else-if chains, and inside a chain only the first match applies. A
		// company matching several separate blocks gets every one of them in order, so the last
		// write to a frame decides. When changing a rule, check the later blocks and
		// loadMenuButtons, which can undo it.
		if (Company.isBaseRetec()) {
			// The varargs form of ViewUtils.setVisibility takes the visibility first and then any
			// number of frame ids; an id listed twice only repeats the same write.
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameStock, R.id.frameFichajes, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline, R.id.frameFirmasExternas);
			ViewUtils.setVisibility(this, R.id.framePlanning, View.VISIBLE);
		}

		if (Company.isFramidasa()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameStock, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline);
			ViewUtils.setVisibility(this, R.id.framePlanning, View.VISIBLE);
		}else if (Company.isAlapontSL()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameStock, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline);
		}else if (Company.isAzAutomatismos()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameStock, R.id.frameFichajes, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline, R.id.frameFirmasExternas);
		}

		if (Company.isPac()){
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameStock, R.id.frameFichajes,
					R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion,
					R.id.frameOnline, R.id.frameFirmasExternas);
		}else if (Company.isPulse()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameStock, R.id.frameFichajes,
					R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		}else if (Company.isNube() || Company.isDemoChile() || Company.isCardener() || Company.isAzAutomatismos() || Company.isAplus()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameStock, R.id.frameFichajes, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline);
		}else if (Company.isAutomatismosHuelva()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameStock, R.id.frameFichajes, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		}

		if (Company.isMarenostrum()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameFotos);
		}else if (Company.isRac()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.framePartesPDA, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameStock);
		}else if (Company.isPrim()){
			ViewUtils.setVisibility(this, View.GONE, R.id.frameVehiculos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos);
		}

		// The budget-request frame is hidden for every company except two, whatever the layout
		// declares.
		if (!Company.isTeams() && !Company.isAsvall()) {
			ViewUtils.setVisibility(this, R.id.frameSolPre, View.GONE);
		}

		if (Company.isPhilbert()) {
			ViewUtils.setVisibility(this, R.id.FrameTrabajosInternos, View.VISIBLE);
		}else if (Company.isValida()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameVehiculos,R.id.frameStock);
		}
		
		if (Company.isEbyp()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameVehiculos,R.id.frameRecordatorios,R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline
					, R.id.frameFichajes, R.id.frameFirmasExternas);
		}else if (Company.isIberGruas()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameVehiculos,R.id.frameRecordatorios,R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline
					, R.id.frame_mantenimientos, R.id.FrameAviso, R.id.frameFirmasExternas);
		}else if (Company.isJuber()){
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameFichajes, R.id.frameVehiculos,R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		}

		if (Company.isAmsa()){
			ViewUtils.setVisibility(this, R.id.frameIncidencias2, View.VISIBLE);
		}

		// Orders are hidden unless the company configuration enables them; some later blocks show
		// framePedidos again for specific flags.
		if (!Company.hasPedidos()) {
			ViewUtils.setVisibility(this, R.id.framePedidos, View.GONE);
		}

		// The vehicle record frame stays visible only for four company flags; all others hide it
		// here.
		if (!Company.isAlapont() && !Company.isBosa() && !Company.isBosaWB() && !Company.isAPM()) {
			ViewUtils.setVisibility(this, R.id.frameFichaVehiculos, View.GONE);
		}

		if (Company.isTecvalift()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameRecordatorios, R.id.frameSesion);
		}
		
		if (Company.isDermisa()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameVehiculos);
		}

		if(Company.isVertitec() || Company.isBidea() || Company.isMitopu()) {
			// Within this block, external signatures are hidden for two of the three flags; for
			// the third, the ternary makes the frame visible.
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, Company.isMitopu() ? View.VISIBLE : View.GONE);
			ViewUtils.setVisibility(this, R.id.framePedidos, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameVehiculos, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameTareas, View.GONE);
			if (Company.isVertitec()) {
				ViewUtils.setVisibility(this, R.id.frameOTsMon, View.VISIBLE);
			}
		}else if(Company.isSerki() || Company.isBeltran() || Company.isMoncayo() || Company.isRekalde()) {
			ViewUtils.setVisibility(this, R.id.frameAparatos, View.VISIBLE);
			if (Company.isBeltran()) {
				ViewUtils.setVisibility(this, R.id.frameOTsMon, View.VISIBLE);
				// Relabels the work-order button; updateButtons later writes the same wording,
				// with a count, for this flag.
				ViewUtils.setText(this, R.id.textOTs, "OTs de Reparación");
			}
		}else if (Company.isIntegral()) {
			ViewUtils.setVisibility(this, R.id.frameAparatos, View.VISIBLE);
			ViewUtils.fillString(this, R.id.lblAparatosParados, getString(R.string.aparatos_parados));
		}else if (Company.isEpsilon()) {
			ViewUtils.setVisibility(this, R.id.frameTareas, View.GONE);
		}else if (Company.isSamar()) {
			ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.GONE);
			ViewUtils.fillString(this, R.id.textBtnPartes, getString(R.string.partes_no_avisos));
		}else if (Company.isSoren()) {
			ViewUtils.fillString(this, R.id.textBtnPartes, getString(R.string.notas));
		}else if (Company.isErsce()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.framePedidos, R.id.frameTareas, R.id.frameContactos);
			ViewUtils.fillString(this, R.id.lblVehiculos, "Kilómetros");
		}else if (Company.isMagg()) {
			ViewUtils.setVisibility(this, R.id.frameOnline, View.GONE);
		}else if (Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
			// For these three flags the vehicles frame is hidden, and the stock frame too unless a
			// narrower flag is also set.
			ViewUtils.setVisibility(this, R.id.frameVehiculos, View.GONE);
			if (!Company.isRamaseGa()) {
				ViewUtils.setVisibility(this, R.id.frameStock, View.GONE);
			}
		}else if (Company.isVilber()) {
			ViewUtils.setVisibility(this, R.id.frameOnline, View.GONE);
		}else if(Company.isISL()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.framePedidos, R.id.frameFirmasExternas, R.id.frameVehiculos, R.id.frameOnline, R.id.frameTareas, R.id.frameStock,
					R.id.frameContactos, R.id.frameCronologia, R.id.frameFirmasExternas, R.id.frameFotos, R.id.frameSesion, R.id.FrameAviso, R.id.frame_mantenimientos);
		}else if(Company.isInel()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichajes, R.id.frameFichaVehiculos, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos);
		}else if(Company.isMaber()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameRecordatorios, R.id.frameOnline);
			ViewUtils.setVisibility(this, R.id.frameMandos, View.VISIBLE);
			if (Company.isDaber()){
				ViewUtils.setVisibility(this, R.id.frameStock, View.VISIBLE);
			}

		} else if(Company.isPortisa()) {
			// Pestañas activas: Recordatorios / Sesión / Fichajes
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline);
			// Hides the parts frame as well. The next call then shows the three frames named in
			// the comment above; hiding first and showing second leaves those three visible even
			// though the first call hid two of them.
			ViewUtils.setVisibility(this, R.id.framePartes, View.GONE);
			ViewUtils.setVisibility(this, View.VISIBLE, R.id.frameRecordatorios,R.id.frameSesion,R.id.frameFichajes);
		}else if(Company.isEC()){
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos);
			ViewUtils.setVisibility(this, R.id.frameMatAlm, View.VISIBLE);
		}else if (Company.isAlcala() || Company.isGaru()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameContactos,
					R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameRecordatorios, R.id.frameFichajes, R.id.frameSesion);
		}else if(Company.isExcel()){
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameContactos,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameRecordatorios);
			
			// Per-operator rule, evaluated only at creation: if the logged-in user is
			// self-employed (isAutonomo), most work frames are hidden. After a login,
			// onActivityResult relaunches this activity through createIntent for the same company
			// flag. FLAG_ACTIVITY_CLEAR_TOP then recreates this standard activity, so this check
			// runs again with the new operator code.
			if (!StringUtils.isEmpty(DorderelApplication.getCodigoOperario())) {
				String codigoOperario=DorderelApplication.getCodigoOperario();
				User user = DataContext.getUsers().getByUsername(codigoOperario);
				if (user != null && user.isAutonomo()) {
					ViewUtils.setVisibility(this, View.GONE, R.id.FrameAviso, R.id.frame_mantenimientos, R.id.framePartes, R.id.frameFichajes, R.id.frameStock, R.id.frameFirmasExternas,
							R.id.frameSesion, R.id.frameOnline, R.id.trFichajesVehiculos);
				}
			}
		} else if (Company.isAscensa() || Company.isDelval() || Company.isAitana() || Company.isSesElevacion() || Company.isBadescu()
				|| Company.isElevador() || Company.isTarazona() || Company.isBSE() || Company.isDasan() || Company.isMoovintec() || Company.isHerclem()
				|| Company.isEMSI()  || Company.isArtel() || Company.isAscel() || Company.isAltair() || Company.isSetel()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameContactos,
					R.id.frameStock, R.id.frameCronologia, R.id.frameFotos);
		} else if(Company.isBataller() || Company.isAscentec() || Company.isSorenEnergia()) {
			
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameContactos,
					R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameRecordatorios);
		} else if (Company.isUp()) {
			ViewUtils.fillString(this, R.id.textBtnPartes, getString(R.string.main_partes_up));
		}else if(Company.isCidesur() || Company.isCentral() || Company.isKony()){
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameStock,
								R.id.frameCronologia, R.id.frameFotos, R.id.frameFichajes, R.id.framePedidos, R.id.frameFichaVehiculos, R.id.frameOnline);
		}else if (Company.isOctavio()){
			ViewUtils.setVisibility(this, View.GONE, R.id.FrameAviso,R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia,
					R.id.frameFotos, R.id.frameOnline, R.id.frameSesion);
		}else if(Company.isOnLevel()){
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos,R.id.frameFichajes,R.id.framePedidos,R.id.frameFichaVehiculos);
		} else if ( Company.isEdelPeru() || Company.isGeval()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos,R.id.frameFichajes,R.id.framePedidos,R.id.frameFichaVehiculos, R.id.frameOnline, R.id.frameRecordatorios, R.id.frameContactos, R.id.frameSesion);
		}else if (Company.isABA()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameFichajes,
					R.id.framePedidos, R.id.frameFichaVehiculos, R.id.frameOnline, R.id.frameRecordatorios, R.id.frameContactos, R.id.frameSesion);
		}else if (Company.isAndes() || Company.isPlenoVivir()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos,
					R.id.framePedidos, R.id.frameFichaVehiculos, R.id.frameOnline, R.id.frameRecordatorios, R.id.frameContactos, R.id.frameSesion);
		} else if(Company.isDuplex()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos,R.id.frameFichajes,R.id.framePedidos,R.id.frameFichaVehiculos, R.id.frameOnline);
		} else if(Company.isAsgonza() || Company.isJarama() || Company.isAscensur() || Company.isOmicron() || Company.isRevizo()) {
			// One of these flags keeps the chronology frame while the others also hide it. Two
			// follow-up checks then show session and clock-in frames again for some of these
			// flags, so those two frames end visible for them even though both branches hid the
			// session frame.
			if (Company.isOmicron()) {
				ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameFotos, R.id.frameSesion);
			}else {
				ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion);
			}
			
			if(Company.isAscensur()) {
				ViewUtils.setVisibility(this, R.id.frameSesion, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.frameFichajes, View.VISIBLE);
			}
			if(Company.isOmicron() || Company.isRevizo() || Company.isSerki()) {
				ViewUtils.setVisibility(this, R.id.frameSesion, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.frameFichajes, View.VISIBLE);
			}
		} else if (Company.isGtc()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameVehiculos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos,R.id.frameFichajes, R.id.frameContactos, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion);
		} else if (Company.isCoyma()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos);
		} else if (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameVehiculos, R.id.frameFichaVehiculos,R.id.frameCronologia, R.id.frameFotos,R.id.frameContactos);
		} else if (Company.isAlandalus()){
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameFichajes, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos);
		}	else if (Company.isEnier()){
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		} else if (Company.isRuiz()){
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos);
			ViewUtils.setVisibility(this, R.id.frameOTsMon, View.VISIBLE);
			ViewUtils.setText(this, R.id.textOTsMon, "OTs de Fabricación");
		} else if (Company.isEuromontajes()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameVehiculos, R.id.frameContactos,
					R.id.frameStock, R.id.frameCronologia, R.id.frameFotos);
		} else if (Company.isIntegra()){
			ViewUtils.setVisibility(this, View.GONE,R.id.frameTareas,R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameFotos);
		} else if (Company.isCiasur()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameFichajes, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline);
		}

		// Net effect: photos visible and online services hidden, since the second call overwrites
		// the online frame shown by the first.
		if (Company.isSetel()) {
			ViewUtils.setVisibility(this, View.VISIBLE, R.id.frameFotos, R.id.frameOnline);
			ViewUtils.setVisibility(this, R.id.frameOnline, View.GONE);
		}

		// The expenses frame is shown when the company configuration enables it. Nothing in this
		// method hides it for the others beyond the layout itself and one later flag that shows it
		// too.
		if (Company.hasGastos()) {
			ViewUtils.setVisibility(this, R.id.frameGastos, View.VISIBLE);
		}

		// Within these two flags, four companies keep the clock-in frame, because their branch
		// hides the same list minus frameFichajes. Three of those four also get session and
		// reminders shown again by the next block.
		if (Company.isBaseQualityDoors() || Company.isZuatzu()) {
			if (!Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() && !Company.isManinter()) {
				ViewUtils.setVisibility(this, View.GONE, R.id.FrameAviso, R.id.frameRecordatorios, R.id.frameAnomalias, R.id.frameLlamadas,
						R.id.frameSolPre, R.id.frameActas, R.id.frameTareas, R.id.frameFichajes, R.id.frameVehiculos, R.id.frameContactos,
						R.id.frameStock, R.id.frameCronologia, R.id.frameCronologia, R.id.framePedidos, R.id.frameFichaVehiculos,
						R.id.frameFotos, R.id.frameSesion, R.id.frameOnline);
			} else {
				ViewUtils.setVisibility(this, View.GONE, R.id.FrameAviso, R.id.frameRecordatorios, R.id.frameAnomalias, R.id.frameLlamadas,
						R.id.frameSolPre, R.id.frameActas, R.id.frameTareas, R.id.frameVehiculos, R.id.frameContactos,
						R.id.frameStock, R.id.frameCronologia, R.id.frameCronologia, R.id.framePedidos, R.id.frameFichaVehiculos,
						R.id.frameFotos, R.id.frameSesion, R.id.frameOnline);
			}
		}

		if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
			ViewUtils.setVisibility(this, R.id.frameSesion, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.VISIBLE);
		}

		if (Company.isManinter()) {
			ViewUtils.setText(this, R.id.txtPlanning, "Trabajos");
		}

		if (Company.isBaseQualityDoors()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frame_mantenimientos, R.id.framePartes, R.id.frameOTs, R.id.frameFirmasExternas);
		}

		// For these three flags the menu is cut down to the parts entry and a few others, and the
		// parts label is swapped for the work label. Two of them also get orders relabelled as
		// work requests and shown; runActivity routes those to a dedicated requests list.
		if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.FrameAviso, R.id.frame_mantenimientos, R.id.frameOTs, R.id.frameRecordatorios,
					R.id.frameActas, R.id.frameTareas, R.id.frameFichajes, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFirmasExternas, R.id.frameFichaVehiculos, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline);
			ViewUtils.setVisibility(this, R.id.textBtnPartes, View.GONE);
			ViewUtils.setVisibility(this, R.id.textTrabajos, View.VISIBLE);
			if (Company.isEverest() || Company.isUtebo()) {
				ViewUtils.setText(this, R.id.textPedidos, "Peticiones Laborales");
				ViewUtils.setVisibility(this, R.id.framePedidos, View.VISIBLE);
			}
		}

		if (Company.isPlenoVivir()) {
			ViewUtils.setText(this, R.id.textBtnPartes, "Guias");
		}

		if (Company.hasAsignacionArticulos() || Company.isAPM()) {
			ViewUtils.setVisibility(this, R.id.frameMatAlm, View.VISIBLE);
		}

		if (Company.isAsmon()) {
			ViewUtils.setVisibility(this, R.id.frameAuditorias, View.VISIBLE);
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameFichaVehiculos, R.id.frameContactos, R.id.frameCronologia, R.id.frameFotos);
		}

		if (Company.isAbelift() || Company.isAitana() || Company.isSesElevacion() || Company.isBadescu() || Company.isElevador()
				|| Company.isAltair() || Company.isTarazona() || Company.isBSE() || Company.isDasan() || Company.isMoovintec()
				|| Company.isHerclem() || Company.isEMSI() || Company.isArtel() || Company.isAscel() || Company.isExtinsa()
				|| Company.isLazaro() || Company.isElevamon() || Company.isAti()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia,
					R.id.frameFotos, R.id.frameVehiculos, R.id.frameOnline);
		}

		// The session frame is hidden for two of these three flags; the third keeps it.
		if (Company.isBcn() || Company.isSolver() || Company.isSalou()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameVehiculos, R.id.frameOnline, R.id.frameFichajes);
			if (!Company.isSalou()) {
				ViewUtils.setVisibility(this, View.GONE, R.id.frameSesion);
			}
		} else if (Company.isDelval()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia,
					R.id.frameFotos, R.id.frameVehiculos, R.id.frameOnline);
		} else if (Company.isCartagena()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		} else if (Company.isMalift()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		} else if (Company.isHeras()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameContactos, R.id.frameStock, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline, R.id.frameSesion,
					R.id.frameFichajes);
		} else if (Company.isCotaCero()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		} else if (Company.isCisan()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		} else if (Company.isIncendia()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		} else if (Company.isIbasa()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos);
		}

		if (Company.isExtinsa()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameSesion);
		} else if (Company.isElevamon()) {
			ViewUtils.setVisibility(this, R.id.frameOnline, View.VISIBLE);
		} else if (Company.isAltair()) {
			ViewUtils.setVisibility(this, R.id.frameOnline, View.VISIBLE);
		}

		if (Company.isMoncayo() || Company.isAltair()) {
			ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.VISIBLE);
		}

		if (Company.isNorthrop()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameVehiculos, R.id.frameOnline);
		}

		if (Company.isBamasa() || Company.isEverest() || Company.isUtebo()) {
			ViewUtils.setVisibility(this, R.id.frameAgenda, View.VISIBLE);
		}

		if (Company.isAtor()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		}

		if (Company.isPrisma()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameVehiculos, R.id.frameFichajes, R.id.frameOnline, R.id.frameSesion);
		}

		if (Company.isIsEsfera() || Company.isPlamber() || Company.isGta() || Company.isAlbiol() || Company.isIlles()
				|| Company.isLiftsquality() || Company.isSorenEnergia() || Company.isValverde() || Company.isTeide()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameSesion, R.id.frameCronologia, R.id.frameFotos, R.id.frameVehiculos, R.id.frameOnline, R.id.frameFichajes);
		}

		if (Company.isMalift()) {
			ViewUtils.setVisibility(this, R.id.frame_info, View.VISIBLE);
		}

		if (Company.isMaepa()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameVehiculos, R.id.frameOnline, R.id.frameFichajes);
		} else if (Company.isIberia()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameVehiculos, R.id.frameOnline, R.id.frameFichajes);
			ViewUtils.setVisibility(this, R.id.frameGastos, View.VISIBLE);
		} else if (Company.isSiyr()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameContactos, R.id.frameStock, R.id.frameSesion,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameVehiculos, R.id.frameOnline, R.id.frameFichajes);
		} else if (Company.isHispalis()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameVehiculos, R.id.frameOnline, R.id.frameFichajes);
			ViewUtils.setVisibility(this, R.id.frameOnline, View.VISIBLE);
		} else if (Company.isGta()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.FrameAviso, R.id.frame_mantenimientos, R.id.framePartes);
		} else if (Company.isIasa()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameFichajes, R.id.frameStock, R.id.frameCronologia,
					R.id.frameFotos, R.id.frameSesion, R.id.frameVehiculos, R.id.frameOnline);
		} else if (Company.isCamprubi()) {
			ViewUtils.setVisibility(this, R.id.frameTareas, View.GONE);
		}

		// The actas frame is set both ways here, so for it the company configuration overrides
		// every earlier block; no later code in onCreate touches this frame.
		if (!Company.hasActas()) {
			ViewUtils.setVisibility(this, R.id.frameActas, View.GONE);
		} else {
			ViewUtils.setVisibility(this, R.id.frameActas, View.VISIBLE);
		}

		if (Company.hasExtintoresBW()) {
			ViewUtils.setVisibility(this, R.id.frameExtintores, View.VISIBLE);
		}

		if (Company.isDomingo()) {
			ViewUtils.setVisibility(this, R.id.frameRecordatoriosDevueltos, View.VISIBLE);
		}

		if (Company.hasControlVehiculos()) {
			ViewUtils.setVisibility(this, R.id.frameControlVehiculos, View.VISIBLE);
		}

		if (Company.isCondal()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameFichajes);
		}

		if (Company.isCume24()) {
			ViewUtils.setVisibility(this, R.id.framePartesReparacion, View.VISIBLE);
		}

		// Operator-specific hiding for three flags. onResume calls the same method again for a
		// logged-in operator.
		if (Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
			OcultaPestanasRamase();
		}

		// The counter in the label is computed synchronously on the main thread from the current
		// operator's pending maintenance; onPostExecute in updateButtons rewrites it with the same
		// query.
		if (Company.isAPM()) {
			ViewUtils.fillString(this, R.id.textEngrases, getString(R.string.mantenimientoPre) + " ("
					+ DataContext.getEngrases().getAllPendientes(DorderelApplication.getCodigoOperario()) + ")");
		}

		if (Company.isTecvalift()) {
			ViewUtils.setText(this, R.id.textEngrases, getString(R.string.main_engrases_inapelsa));
		}

		if (Company.isCidesur()) {
			ViewUtils.setVisibility(this, R.id.framePartesAlta, View.VISIBLE);
		}

		if (Company.isDepablos()) {
			ViewUtils.setVisibility(this, R.id.frameVehiculos, View.VISIBLE);
		}

		if (Company.isElevamon()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameFichajes, R.id.frameSesion);
		}

		if (Company.isElcanLasso()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.FrameAviso, R.id.frame_mantenimientos);
		}

		if (Company.isOrban()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameFichajes, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion);
		}

		if (Company.isEleicon()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameVehiculos, R.id.frameContactos,
					R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		}

		if (Company.isAsmen()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameFichajes, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		}

		if (Company.isElevabal()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameFichajes, R.id.frameFichaVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline,
					R.id.frameVehiculos);
		}

		if (Company.isAscensoresMarin()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos);
		}

		if (Company.isServiates()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameTareas, R.id.frameVehiculos, R.id.frameContactos, R.id.frameStock,
					R.id.frameCronologia, R.id.frameFotos, R.id.frameOnline);
		}

		// setBasicMainView hides the standard set of secondary frames. It runs after most
		// per-company blocks, so blocks further down can still show some of them again.
		if (Company.isBasicMainView()) {
			setBasicMainView();
		}

		if (Company.isDomoElevacion()) {
			ViewUtils.setVisibility(this, R.id.frameSesion, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.GONE);
		}

		if (Company.isCoinsa()) {
			ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameOnline, View.VISIBLE);
		}

		if (Company.isSarek() || Company.isIlles()) {
			ViewUtils.setVisibility(this, R.id.frameOnline, View.VISIBLE);
		}

		if (Company.isIlles()) {
			ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.VISIBLE);
		}

		if (Company.isCCMedico()) {
			// For this flag, parts, maintenance and signatures are hidden and clock-ins forced
			// visible. Later blocks and MenuConfig can still change them.
			ViewUtils.setVisibility(this, R.id.framePartes, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_mantenimientos, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.VISIBLE);
		}

		if (Company.isIneon()) {
			ViewUtils.setVisibility(this, R.id.frameSesion, View.VISIBLE);
		} else if (Company.isOmegaTarraco()) {
			ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.VISIBLE);
		}

		if (Company.isAisdel() || Company.isBaseAisdel() || Company.isIntegramatic()) {
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.GONE);
		}

		if (Company.isCCMedico() || Company.isCatalanaGrup()) {
			ViewUtils.setVisibility(this, R.id.FrameAviso, View.GONE);
		} else if (Company.isPortesFernandez() || Company.isRpaAutmatismos()) {
			ViewUtils.setVisibility(this, R.id.FrameAviso, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.GONE);
		}

		if (Company.isQascensores()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameFichajes, R.id.frameVehiculos,
					R.id.frameContactos, R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion);
		} else if (Company.isAsvall()) {
			ViewUtils.setVisibility(this, R.id.frameStock, View.GONE);
		}

		if (Company.isScoteclift() || Company.isHoistEngineering()) {
			ViewUtils.setVisibility(this, R.id.frameSesion, View.VISIBLE);
		}

		if (Company.hasPlanning()) {
			ViewUtils.setVisibility(this, R.id.framePlanning, View.VISIBLE);
		}

		if (Company.isCCMedico() || Company.isDuplex()) {
			ViewUtils.setText(this, R.id.txtPlanning, "Trabajos");
		}

		if (Company.isOmegaTarraco() || Company.isLaplana() || Company.isEC()) {
			ViewUtils.setText(this, R.id.txtPlanning, "Tareas");
		}

		// Anomalies are shown only for a single company flag, and the calls frame is hidden for
		// everyone; any layout that shows them is overruled here.
		if (!Company.isErsce()) {
			ViewUtils.setVisibility(this, R.id.frameAnomalias, View.GONE);
		}

		ViewUtils.setVisibility(this, R.id.frameLlamadas, View.GONE);

		// Registers SyncStartupReceiver once per process. It sits among the visibility blocks but
		// does not depend on them.
		registerReceivers(this);

		if (Company.isDictator()) {
			ViewUtils.setVisibility(this, View.GONE, R.id.frameFichajes, R.id.frameFirmasExternas, R.id.frameSesion);
			ViewUtils.setVisibility(this, View.VISIBLE, R.id.frameContactos, R.id.frameCronologia, R.id.frameOnline, R.id.frameFotos);
		}

		if (Company.isPrincipat()) {
			ViewUtils.setVisibility(this, R.id.frameSesion2, View.VISIBLE);
		}

		if (Company.isNexoted()) {
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.GONE);
		}

		if (Company.isOBL()) {
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.GONE);
		}

		// Shows the version code as "v. " plus the number, for example "v. 42", for three flags.
		if (Company.isAndes() || Company.isPlenoVivir() || Company.isMagar()) {
			ViewUtils.setVisibility(this, R.id.version, View.VISIBLE);
			ViewUtils.fillString(this, R.id.version, "v. " + Storage.getVersionCode(this));
		}

		if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
			ViewUtils.setVisibility(this, R.id.framePlanning, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.VISIBLE);
		}

		if (Company.isRpaAutmatismos()) {
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameSesion, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameCalendarioVaciones, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameCalendario, View.VISIBLE);
		}

		// For these flags planning is hidden and external signatures shown, overriding earlier
		// rules for both frames, including the hasPlanning one.
		if (Company.isPuertasSap() || Company.isAlfonsoCirera() || Company.isPortesPac() || Company.isPuertasJurado()
				|| Company.isSarek() || Company.isMansergas()) {
			ViewUtils.setVisibility(this, R.id.framePlanning, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.VISIBLE);
		}

		if (Company.isGomezHidalgo()) {
			ViewUtils.setVisibility(this, R.id.framePlanning, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.VISIBLE);
		}

		if (Company.isEleymanApp()) {
			ViewUtils.setVisibility(this, R.id.frameIncidencias2, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameParteMaterial, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameBtnRepasos, View.VISIBLE);
		}

		if (Company.isElevador()) {
			ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameSesion, View.GONE);
		}

		if (Company.isMeleva()) {
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.GONE);
		}

		if (Company.isOmegaCanarias()) {
			ViewUtils.setVisibility(this, R.id.frameTareas, View.GONE);
			ViewUtils.setVisibility(this, R.id.framePlanning, View.GONE);
		}

		if (Company.isMagar()) {
			ViewUtils.setText(this, R.id.gesdoc_text, "Inf. Técnico Aparatos");
		}

		// Operator-specific frames: visible only when the logged-in code equals one fixed value.
		// They are hidden otherwise, including when no operator is logged in.
		if (Company.isDurango()) {
			if (DorderelApplication.getCodigoOperario() != null && DorderelApplication.getCodigoOperario().equals("0003")) {
				ViewUtils.setVisibility(this, R.id.frame_operario, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.guardia, View.VISIBLE);
			} else {
				ViewUtils.setVisibility(this, R.id.frame_operario, View.GONE);
				ViewUtils.setVisibility(this, R.id.guardia, View.GONE);
			}

			// Spinner for choosing a generic operator. The adapter is built only when the spinner
			// has none. Its user list gets a placeholder user, named from R.string.ninguno,
			// inserted at index 0, so position 0 stands for no choice.
			Spinner spinner = (Spinner) findViewById(R.id.select_operario2);
			String codigoOperarioGenerico = DorderelApplication.getCodigoOperarioGenerico();
			if (spinner != null) {
				spinner.setVisibility(View.VISIBLE);
				UserSpinAdapter adapter;
				if (spinner.getAdapter() == null) {
					List<User> users = DataContext.getUsers().getAll(true);
					User ninguno = new User();
					ninguno.setName(getString(R.string.ninguno));
					users.add(0, ninguno);
					for (User user : users) {
						user.toString().equals(codigoOperarioGenerico);
					}
					adapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, users);
					spinner.setAdapter(adapter);
				} else {
					adapter = (UserSpinAdapter) spinner.getAdapter();
				}

				final UserSpinAdapter spinAdapter = adapter;
				// Each selection stores the chosen user's username as the generic operator code,
				// or null when the adapter returns no item. Android also calls this for the
				// initial selection, so the call just below is written back through here.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						User item = spinAdapter.getItem(position);
						DorderelApplication.setCodigoOperarioGenerico(item != null ? item.getUsername() : null);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				// Selects the stored generic operator when one exists, otherwise the placeholder
				// at position 0; the lookup passes the code string to UserSpinAdapter.getPosition.
				ViewUtils.setSpinnerItem(this, R.id.select_operario2,
						codigoOperarioGenerico != null ? adapter.getPosition(codigoOperarioGenerico) : 0);
			}
		}

		// Starts a background fetch of conceptos for this flag on every creation; nothing on
		// screen waits for it.
		if (Company.isAlapont()) {
			new CallServiceConceptos(this).execute();
		}

		if (Company.isPlamber() || Company.isAplus() || Company.isBcn()) {
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameSesion, View.VISIBLE);
		}

		// Final per-company adjustments before MenuConfig; only the first matching case in this
		// chain applies.
		if (Company.isCatalanaGrup()) {
			ViewUtils.setVisibility(this, R.id.frameStock, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.GONE);
			ViewUtils.setVisibility(this, R.id.framePartes, View.GONE);
			ViewUtils.setVisibility(this, R.id.framePlanning, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.GONE);
		} else if (Company.isSerkiERP() || Company.isNeuliftInmape()) {
			ViewUtils.setVisibility(this, R.id.frameVehiculos, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameContactos, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameStock, View.GONE);
			ViewUtils.setVisibility(this, R.id.frameCronologia, View.GONE);
			ViewUtils.setVisibility(this, R.id.frmFotos, View.GONE);
		} else if (Company.isAsmon()) {
			ViewUtils.setVisibility(this, R.id.frameComida, View.VISIBLE);
		} else if (Company.isReincar()) {
			ViewUtils.setVisibility(this, R.id.frameOTNews, View.VISIBLE);
		}

		// Company setting that forces the session frame visible; loadMenuButtons can still hide
		// it.
		if (Company.isMostrarSesion()) {
			ViewUtils.setVisibility(this, R.id.frameSesion, View.VISIBLE);
		}

		if (Company.isSerkiERP()) {
			ViewUtils.setVisibility(this, R.id.frmControlmandos, View.GONE);
		}

		// MenuConfig is applied last, after every company rule, so its show and hide flags
		// override them. Inside loadMenuButtons the hide flags run after the show flags, so hide
		// wins when both are set.
		loadMenuButtons(MenuConfig.menuConfig());

		// For an operator already logged in, this announces the launch to SyncStartupReceiver,
		// registered above on the application context. It also offers the battery-optimisation
		// exemption, except for one company flag. After a fresh login the same broadcast is sent
		// from onActivityResult instead.
		if (DorderelApplication.isLogged()) {
			sendBroadcast(new Intent("com.dorderel.app.LAUNCHED"));
			if (!Company.isBeltran()) {
				checkIgnoreBatterySaver();
			}
		}

		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(14);
	}

	/**
	 * Applies MenuConfig in two passes: every show flag makes its frame visible, then every hide
	 * flag makes its frame gone. Because the hide pass runs second, a frame flagged both ways ends
	 * hidden. Frames the config does not mention keep whatever onCreate gave them.
	 */
	private void loadMenuButtons(MenuConfig menuConfig){
		if (menuConfig.showRecordatorios()) {
			ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.VISIBLE);
		}
		if (menuConfig.showGestionDocumental()) {
			ViewUtils.setVisibility(this, R.id.frame_gestion_doc, View.VISIBLE);
		}
		if (menuConfig.showSesiones()) {
			ViewUtils.setVisibility(this, R.id.frameSesion, View.VISIBLE);
		}
		if (menuConfig.showFichajes()) {
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.VISIBLE);
		}
		if (menuConfig.showFichajesVehiculo()) {
			ViewUtils.setVisibility(this, R.id.frameVehiculos, View.VISIBLE);
		}
		if (menuConfig.showPlanning()) {
			ViewUtils.setVisibility(this, R.id.framePlanning, View.VISIBLE);
		}
		if (menuConfig.showServiciosOnline()) {
			ViewUtils.setVisibility(this, R.id.frameOnline, View.VISIBLE);
		}
		if (menuConfig.showStock()) {
			ViewUtils.setVisibility(this, R.id.frameStock, View.VISIBLE);
		}
		if (menuConfig.showContactos()) {
			ViewUtils.setVisibility(this, R.id.frameContactos, View.VISIBLE);
		}
		if (menuConfig.showEntregaHerramientas()) {
			ViewUtils.setVisibility(this, R.id.frame_entrega_herramienta, View.VISIBLE);
		}
		if (menuConfig.showMovientoArticulos()) {
			ViewUtils.setVisibility(this, R.id.frame_movimiento_articulos, View.VISIBLE);
		}
		if (menuConfig.showFirmaExterna()) {
			ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.VISIBLE);
		}
		if (menuConfig.showIncidencia()) {
			ViewUtils.setVisibility(this, R.id.frameIncidencias2, View.VISIBLE);
		}
		if (menuConfig.showPresupuestos()) {
			ViewUtils.setVisibility(this, R.id.frm_presupuestos, View.VISIBLE);
		}
		if (menuConfig.hideAvisos()) {
			ViewUtils.setVisibility(this, R.id.FrameAviso, View.GONE);
		}
		if (menuConfig.hideRecordatorios()) {
			ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.GONE);
		}
		if (menuConfig.hidePartes()) {
			ViewUtils.setVisibility(this, R.id.framePartes, View.GONE);
		}
		if (menuConfig.hideTareas()) {
			ViewUtils.setVisibility(this, R.id.frameTareas, View.GONE);
		}
		if (menuConfig.hideFichajes()) {
			ViewUtils.setVisibility(this, R.id.frameFichajes, View.GONE);
		}
		if (menuConfig.hideFichajesVehiculo()) {
			ViewUtils.setVisibility(this, R.id.frameVehiculos, View.GONE);
		}
		if (menuConfig.hideContactos()) {
			ViewUtils.setVisibility(this, R.id.frameContactos, View.GONE);
		}
		if (menuConfig.hideStock()) {
			ViewUtils.setVisibility(this, R.id.frameStock, View.GONE);
		}
		if (menuConfig.hideCronologia()) {
			ViewUtils.setVisibility(this, R.id.frameCronologia, View.GONE);
		}
		if (menuConfig.hideFotos()) {
			ViewUtils.setVisibility(this, R.id.frameFotos, View.GONE);
		}
		if (menuConfig.hideServiciosOnline()) {
			ViewUtils.setVisibility(this, R.id.frameOnline, View.GONE);
		}
		if (menuConfig.hideSesiones()) {
			ViewUtils.setVisibility(this, R.id.frameSesion, View.GONE);
		}
	}

	/**
	 * Registers SyncStartupReceiver for the boot, quick-boot and app-launch actions. The
	 * application context is used so the registration is not tied to this activity's lifetime, and
	 * nothing here unregisters it. The static flag stops a second registration when the activity
	 * is recreated.
	 */
	private static void registerReceivers(Context context) {
		if (receiversRegistered) {
			return;
		}

		context = context.getApplicationContext();
		SyncStartupReceiver receiver = new SyncStartupReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		filter.addAction("android.intent.action.QUICKBOOT_POWERON");
		filter.addAction("com.dorderel.app.LAUNCHED");
		context.registerReceiver(receiver, filter);

		receiversRegistered = true;
	}

	/**
	 * Saves the operator code under CODIGO_OPERARIO. A null code is stored as a null value, and
	 * since containsKey is then true, onCreate restores null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(CODIGO_OPERARIO, DorderelApplication.getCodigoOperario());
	}

	/**
	 * Runs whenever the home screen comes to the front. It registers the new-items receiver,
	 * refreshes the last-sync time and version text, and upgrades the database. It then either
	 * sends a logged-out user to login, or applies per-user frames, enforces the session rule and
	 * refreshes the badges. Per-user rules sit here because a login finishing in onActivityResult
	 * normally leaves this same instance alive.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Registered on every resume and unregistered in onPause, so the receiver is active only
		// while this screen is in front; each NewItemsReceived broadcast reruns updateButtons.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorderel.service.NewItemsReceived");
		registerReceiver(intentReceiver, filter);

		// Hide ONLINE button when not encargados
		if (Company.isNotEncargadoBosa()) {
			ViewUtils.setVisibility(this, R.id.frameOnline, View.GONE);
		}

		// Clears a global DorderelApplication flag on every return to the home screen for this
		// company.
		if (Company.isYelamos()) {
			DorderelApplication.isInFicha = false;
		}

		// The last notices sync time is shown in red for three company flags, and only when a sync
		// time is known; otherwise the view is hidden. Hours are not padded, minutes are. For
		// example, 9:05 gives "9" and "05", and 14:30 gives "14" and "30", formatted into
		// R.string.ultima_desc_avisos.
		TextView textDate = (TextView) findViewById(R.id.textDate);
		if (textDate != null) {
			textDate.setTextColor(Color.RED);
			if (Company.isMacpuarsa() || Company.isUrbil() || Company.isEnier()) {
				if (Company.getLastAvisosSync() != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(Company.getLastAvisosSync());
					
					String hours = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
					String minutes = calendar.get(Calendar.MINUTE) < 10 ?
											"0" + calendar.get(Calendar.MINUTE)
											: String.valueOf(calendar.get(Calendar.MINUTE));
					
					String message = getResources().getText(R.string.ultima_desc_avisos).toString();
					textDate.setText(String.format(message, hours, minutes));
				} else {
					textDate.setVisibility(View.GONE);
				}
			} else {
				textDate.setVisibility(View.GONE);
			}
		}

		TextView versionText = (TextView) findViewById(R.id.versionText);
		if (versionText != null) {
			// Shows the version code as "v." directly followed by the number, for example "v.42",
			// on layouts that contain this view.
			versionText.setText(String.format("%s%d", "v.", Storage.getVersionCode(this)));
		}

		// A database upgrade is attempted on every resume; a failure is only logged, and the
		// screen carries on.
		try {
			DatabaseHelper.getInstance(DorderelApplication.getAppContext()).upgrade();
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		if (DorderelApplication.isLogged()) {
			String codigoOperario= DorderelApplication.getCodigoOperario();
			// User record for the operator; it can be null. Then the name part of the title is
			// empty, and every user-based rule below is skipped.
			User user = DataContext.getUsers().getByUsername(codigoOperario);
			String nombreOperario = user!=null?user.getName():null;

			if (user != null) {
				if (Company.isErsce()) {
					if (user.isCheckParte()) {
						ViewUtils.setVisibility(this, R.id.frameAtrapamientos, View.VISIBLE);
					}
					ViewUtils.setVisibility(this, R.id.FrameAvisoEspecial, View.VISIBLE);

					if (!StringUtils.isEmpty(user.getAlias())) {
						ViewUtils.setVisibility(this, R.id.frameAtrapamientos, View.VISIBLE);
						if (StringUtils.contains(user.getAlias(), "M") || StringUtils.contains(user.getAlias(), "F")) {
							ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_mto_metro, R.id.frame_mto_fgc, R.id.frame_mto_otros, R.id.frameIncidencias, R.id.frameIncidenciasFGC);
						} else if (StringUtils.contains(user.getAlias(), "I")){
							ViewUtils.setVisibility(this, View.VISIBLE, R.id.frameIncidencias, R.id.frameIncidenciasFGC);
						}
					}

				}
			}

			if (user != null) {
				// For this flag a warehouse user (tipo ALMACEN) gets the material-assignment
				// frame, and any other user loses the stock frame.
				if (Company.isInyman()) {
					if (StringUtils.isEquals(user.getTipo(), "ALMACEN")) {
						ViewUtils.setVisibility(this, R.id.frameMatAlmAsig, View.VISIBLE);
					} else {
						ViewUtils.setVisibility(this, R.id.frameStock, View.GONE);
					}
				}
			}
			if (user != null) {
				// One fixed operator code gets a manufacturing-orders view: the usual work frames
				// are hidden, and the typed-orders frame is shown with its own title.
				if (Company.isRuiz()) {
					if (StringUtils.isEquals(codigoOperario, "0063")) {
						ViewUtils.setVisibility(this, View.GONE,R.id.FrameAviso,R.id.frame_mantenimientos,R.id.framePartes,R.id.frameActas,R.id.frameVehiculos,R.id.frameFirmasExternas, R.id.frameOTs, R.id.frameOnline);
						ViewUtils.setVisibility(this, R.id.frameOTsMon, View.VISIBLE);
						ViewUtils.setText(this, R.id.textOTsMon, "OTs de Fabricación");
					}
				}

			}
			// Shown for every logged-in operator of this flag with a relabelled title; there is no
			// user check.
			if (Company.isElevabal()) {
				ViewUtils.setVisibility(this, R.id.frameMatAlmAsig, View.VISIBLE);
				ViewUtils.setText(this, R.id.textMatAlmAsig, "Rebajar Asignaciones");
			}

			if (user != null) {
				if (Company.isAesur()) {
					if (StringUtils.isEquals(codigoOperario, "000026") ) {
						ViewUtils.setVisibility(this, View.GONE, R.id.frameOTs, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameFichajes, R.id.frameVehiculos,R.id.frameContactos, R.id.frameOTs, R.id.frameStock,
								R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline);
					}
				}
			}
			// The supervision frame appears for supervisor users of two company flags.
			// updateButtons then fetches its counter, because it checks this frame's visibility.
			if(user!=null && user.isSupervisor() && (Company.isSerki() || Company.isBeltran()) )
				ViewUtils.setVisibility(this, R.id.frameSupervisionOTs, View.VISIBLE);

			if (Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
				OcultaPestanasRamase();
			}

			// The title is "code - name", for example "0012 - name"; with no user record it
			// becomes "0012 - ".
			actionBar.setTitle(String.format("%s - %s", codigoOperario, nombreOperario!=null?nombreOperario:""));

			// Comprobar si el usuario ya tiene sesion iniciada de lo contrario
			// lanzar la actividad para que inice sesion.
			if (requerirSesion
					&& !DataContext.getSesiones().hasSesionActive(codigoOperario, Company.checkOlderSessionsToClose())) {
				if (autoLoginSesion) {
					// No crear sesión automática si la última acción fue la pantalla de sesión
					if (lastAction != OPT_SESIONES) {
						// Opens a session with no type; the third argument comes from one company
						// flag.
						DataContext.getSesiones().login(codigoOperario, null, Company.isTeide(), null, 0.0);
					}
				} else {
					if (Company.isSoren() && lastAction == OPT_SESIONES) {
						// Resets lastAction so a new instance does not take this branch again,
						// then closes the home screen.
						lastAction = 0;
						finish();
					} else if (Company.isBataller()) {
							showSesionList(null);
					} else if (Company.isPrincipat()) {
						showSesionList(null);
					} else {
						showSesion(null);
					}
				}
			}

			// Badges refresh on every resume; updateButtons reads the operator code itself and
			// skips the counting task when it is null.
			updateButtons();
			if (Company.isAndes() || Company.isPlenoVivir()) {
				// Version check for two flags; checkVersion itself runs its body at most once per
				// process.
				checkVersion();
			}
		} else {
			// Not logged in: showLogin opens LoginActivity for result, and a cancelled login
			// finishes this activity in onActivityResult.
			showLogin(null);
		}
	}

	@Override
	protected void onPause() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// the try keeps onPause from failing in that case.
		try {
			unregisterReceiver(intentReceiver);
		} catch (Exception e) {
			// ignore
		}

		super.onPause();
	}

	/**
	 * Refreshes the menu badges in two parts. The first AsyncTask counts pending items per
	 * category in doInBackground. Its onPostExecute, on the main thread, turns each count into a
	 * red button tint and a label with the number. The second runs only when the supervision frame
	 * is visible and fetches the supervisor order count. Calls come from onResume, the new-items
	 * receiver and the meal clock-in, so refreshes can overlap; each repaints the whole set.
	 */
	private void updateButtons() {
		String codigoOperario = DorderelApplication.getCodigoOperario();
		if (codigoOperario != null) {
			// The service URL passed to execute arrives as params[0]; it is used only for
			// substring checks.
			new AsyncTask<String, Void, Void>() {
				// Results written in doInBackground and read in onPostExecute; AsyncTask makes the
				// background writes visible to the main thread. Counters stay 0 and flags false
				// for categories the company does not use, which leaves their buttons unmarked.
				long numAvisos = 0;
				long numOTs = 0;
				long numOTsMon = 0;
				long numRecordatorios = 0;
				long numRecordatorioDevueltos = 0;
				long numEngrases = 0;
				boolean isInapelsa = false;
				long numRepasos = 0;
				long numRepasos2 = 0;
				long numRepasos3 = 0;
				long numEngrasesMetro = 0;
				long numEngrasesFGC = 0;
				long numEngrasesOtros = 0;
				long numFirmas = 0;
				long numTareas = 0;
				long numIncidencias = 0;
				long numCards = 0;
				boolean isEpsilon = false;
				boolean isErsce = false;
				long numExtintores = 0;
				long numActas = 0;
				long numManVeh = 0;
				boolean isDomingo;
				long numAvisosEspeciales = 0;
				final long numMtosPlus = 0;
				private long numAnomalias = 0;
				private long numAtrapamientos = 0;
				long numPartesAlta = 0;
				boolean hasKilometros;
				boolean isInmape;
				boolean isHerco;
				boolean hasFichajes = false;
				final boolean hasFichajesIncidencias = false;
				boolean hasFichajes2 = false;
				boolean hasControlVehiculos;
				boolean hasMandos = false;
				boolean sesionIniciada = false;
				long numTrabajos = 0;
				long numMaterialAlmacen = 0;

				// Runs on a worker thread and only queries DataContext and Company; no view is
				// touched here.
				@Override
				protected Void doInBackground(String... params) {
					if (Company.isErsce()) {
						numAnomalias = DataContext.getAnomalias().getAllNew(codigoOperario);
					}

					// Notices count: planned notices for one company flag, new notices otherwise.
					// One company's branch further down overwrites this value with its own query.
					if (Company.isExtinsa()) {
						numAvisos = DataContext.getAvisos().getAllPlanificados(codigoOperario, true);
					} else {
						numAvisos = DataContext.getAvisos().getAllNew(codigoOperario);
					}

					if (Company.isPhilbert()) {
						numTrabajos = DataContext.getAvisos().getAllNewIncidencia(codigoOperario);
					}

					// Work-order count. It covers orders of type OF for one flag and planned
					// orders for another. Otherwise it counts all new orders, except for three
					// flags that count by type. There the ternary picks MON for two of those flags
					// and MAN for the third.
					if (Company.isRuiz()) {
						numOTs = DataContext.getOrdenesTrabajo().getAllNew(codigoOperario, false,"OF");
					}else if (Company.isExtinsa()) {
						numOTs = DataContext.getOrdenesTrabajo().getAllPlanificados(codigoOperario, true);
					} else {
						numOTs = !Company.isBeltran() && !Company.isMaquinas() && !Company.isVertitec()
								? DataContext.getOrdenesTrabajo().getAllNew(codigoOperario)
								: DataContext.getOrdenesTrabajo().getAllNew(codigoOperario, false, !Company.isBeltran() &&
										!Company.isVertitec() ? "MAN" : "MON");
					}
					
	 				// Maintenance count: today's new items for one flag and planned items for
	 				// another. One flag counts maintenance from work orders of type MAN with the
	 				// second argument true; the rest count new maintenance.
	 				if (Company.isEnier()) {
						numEngrases = DataContext.getEngrases().getAllNewToday(codigoOperario);
					} else if (Company.isExtinsa()) {
						numEngrases = DataContext.getEngrases().getAllPlanificados(codigoOperario, true);
					} else {
						numEngrases = Company.isMaquinas()
								? DataContext.getOrdenesTrabajo().getAllNew(codigoOperario, true, "MAN")
								: DataContext.getEngrases().getAllNew(codigoOperario);
					}
					numFirmas = DataContext.getFirmasExternas().getAllNew();
					numTareas = DataContext.getTareas().getAllNew(codigoOperario);
					// Planning cards are counted only when planning is enabled; otherwise 0 leaves
					// the planning button unmarked.
					numCards = Company.hasPlanning()?DataContext.getCards().getActiveToday(codigoOperario):0;
					// Two installations are recognised from a substring of the service URL rather
					// than from Company flags; these booleans switch labels and buttons in
					// onPostExecute.
					isInapelsa = StringUtils.contains(params[0], "inapelsa");
					isEpsilon = StringUtils.contains(params[0], "epsilon");
					isErsce = Company.isErsce();
					isInmape = Company.isInmape();
					isHerco = Company.isHerco();
					isDomingo = Company.isDomingo();
					hasControlVehiculos = Company.hasControlVehiculos();

					// Extra counters for one company flag. They cover three repasos queries that
					// differ in type and boolean filters, trapping reports, and maintenance lines
					// selected by M, F and O. They also cover normal and special notices, which
					// replace the numAvisos value computed above. hasKilometros says whether a
					// vehicle-kilometre record exists for the month.
					if (isErsce) {
						numRepasos = DataContext.getRepasos().getAllNew(codigoOperario, "2004", false, false);
						numRepasos2 = DataContext.getRepasos().getAllNew(codigoOperario, "2004", true, false);
						numRepasos3 = DataContext.getRepasos().getAllNew(codigoOperario, "", false, true);
						numAtrapamientos = DataContext.getAtrapamientos().getAllNew(codigoOperario);
						numEngrasesMetro = DataContext.getEngrases().getAllNewMetro(codigoOperario, "M");
						numEngrasesFGC = DataContext.getEngrases().getAllNewMetro(codigoOperario, "F");
						numEngrasesOtros = DataContext.getEngrases().getAllNewMetro(codigoOperario, "O");
						numAvisos = DataContext.getAvisos().getAllNewErsce(codigoOperario, false);
						numAvisosEspeciales = DataContext.getAvisos().getAllNewErsce(codigoOperario, true);
						hasKilometros = DataContext.getFichajesVehiculo().hasMes();
					} else if (Company.isBosa() || Company.isBosaWB()) {
						numIncidencias = DataContext.getIncidencias().getAllNew(codigoOperario);
					} 

					// Either the remote-control state or the clock-in state and reminder count are
					// computed, never both. For the first group numRecordatorios stays 0 here,
					// though onPostExecute recomputes it for everyone.
					if (isInmape || Company.isSerkiERP() || Company.isNeuliftInmape() ||isHerco || Company.isMaber()) {
						hasMandos = DataContext.getMandos().hasActive(codigoOperario);
					} else {
						hasFichajes = DataContext.getFichajes().hasActive("F");
						numRecordatorios = DataContext.getRecordatorios().getAllNew(codigoOperario,
								Company.noRecordatoriosPrioritarios());
					}

					if(Company.isDepablos()){
						numIncidencias = DataContext.getAvisos().getAllNewInicidencia(codigoOperario);
					}

					if (Company.isAsmon()) {
						hasFichajes2 = DataContext.getFichajes().hasActive("C");
					}

					// If both extinguisher settings are on, the second query overwrites the first
					// count.
					if (Company.hasExtintores()) {
						numExtintores = DataContext.getEngrases().getAllNewTipo(codigoOperario, "CT");
					}

					if(Company.hasExtintoresBW()){
						numExtintores = DataContext.getOTPCI().getAllNew(codigoOperario);
					}

					if (Company.hasActas()){
						numActas = DataContext.getActas().getAllNew(codigoOperario);
					}

					if(hasControlVehiculos){
						numManVeh = DataContext.getVehiculos().getAllNew(codigoOperario);
					}
					
					if (Company.isDomingo()){
						numRecordatorioDevueltos = DataContext.getRecordatorios().getAllNewDevueltos(codigoOperario);
					}

					if (Company.isBeltran() || Company.isVertitec()) {
						numOTsMon = DataContext.getOrdenesTrabajo().getAllNew(codigoOperario, true, "MON");
					}

					if (Company.isRuiz()) {
						numOTsMon = DataContext.getOrdenesTrabajo().getAllNew(codigoOperario, true, "OF");
					}

					if (Company.hasAsignacionArticulos() && !Company.isAsvall()){
						numMaterialAlmacen = DataContext.getMaterialesAlmacen().getAllPending(codigoOperario);

					}

					if (Company.isCidesur()) {
						numPartesAlta = DataContext.getAparatos().getNumPartesAltaByCodOpe(codigoOperario);
					}

					// Session state for the session button, computed only under the same condition
					// as the block in onPostExecute that paints that button.
					if (Company.isAcsa() || Company.isInel() || Company.isAplus() || Company.isMoovintec() || Company.activarBotonSesion()) {
						sesionIniciada = DataContext.getSesiones().hasSesionActive(DorderelApplication.getCodigoOperario(),
								Company.checkOlderSessionsToClose());
					}


					return null;
				}

				// Marks a button as having pending items by tinting its background red with
				// SRC_IN, or clears the tint. Buttons missing from the current layout are ignored,
				// so ids absent from it are harmless.
				private void activateButton(int viewId, boolean activate) {
					ImageButton button = (ImageButton) findViewById(viewId);
					if (button == null)
						return;

					if (activate)
						button.getBackground().setColorFilter(Color.parseColor("red"), PorterDuff.Mode.SRC_IN);
					else
						button.getBackground().setColorFilter(null);

				}

				// Session button colour: green for an active session. Otherwise it turns red when
				// the company setting asks for it, or gets the platform default button drawable
				// back with 30 pixels of left padding set again.
				private void activateButtonSesion(int viewId, boolean activate) {
					ImageButton button = (ImageButton) findViewById(viewId);
					if (button == null)
						return;

					if (activate)
						button.setBackgroundColor(Color.parseColor("green"));
					else{
						if (Company.activarBotonRojoSesionCerrada())
							button.setBackgroundColor(Color.parseColor("red"));
						else{
							button.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.btn_default));
							button.setPadding(30, 0, 0, 0);
						}
					}
				}

				// Runs on the main thread after the counts. Each block fetches its views, which
				// may be missing from the current layout, and paints its buttons and labels.
				@Override
				protected void onPostExecute(Void result) {
					TextView textAvisos = (TextView) findViewById(R.id.textAvisos);
					TextView textEngrases = (TextView) findViewById(R.id.textEngrases);
					TextView textOTs = (TextView) findViewById(R.id.textOTs);
					TextView textRecordatorios = (TextView) findViewById(R.id.textRecordatorios);
					TextView textIncidencias = (TextView) findViewById(R.id.textIncidencias);
					TextView textIncidencias2 = (TextView) findViewById(R.id.text_incidencia_2);
					TextView textRecordatoriosDevueltos = (TextView) findViewById(R.id.textRecordatoriosDevueltos);
					TextView textMantenimientoPlus = (TextView) findViewById(R.id.textMantenimientoPlus);
					TextView textFirmaAgrupada = (TextView) findViewById(R.id.text_firma_agrupada);

					// Recounted here on the main thread with the second argument false, replacing
					// whatever doInBackground stored, so the reminder button and label use this
					// value for every company.
					numRecordatorios = DataContext.getRecordatorios().getAllNew(codigoOperario, false);

					// One flag marks the notices button from unread notices instead of new ones;
					// the same pattern appears below for orders and maintenance.
					if (Company.isDermisa()){
						activateButton(R.id.btnAvisos, DataContext.getAvisos().getAllNewNoLeidos(codigoOperario) > 0);
					}else{
						activateButton(R.id.btnAvisos, numAvisos > 0);
					}

					activateButton(R.id.btnTrabajosInternos, numTrabajos > 0);
					activateButton(R.id.btnFichajes, hasFichajes);

					if (Company.isDermisa()) {
						activateButton(R.id.btnOts, DataContext.getOrdenesTrabajo().getAllNewNoLeidos(codigoOperario) > 0);
					} else {
						activateButton(R.id.btnOTs, numOTs > 0);
					}

					// For this list of flags the reminder count lights the reminders button; the
					// next block can set the same button again.
					if (Company.isCarrillo() || Company.isCoinsa() || Company.isSerki() || Company.isBeltran() || Company.isRamasest()
							|| Company.isAkasha() || Company.isValls() || Company.isZaragoza() || Company.isElectricidadAragon() ||
							Company.isKronolift() || Company.isDepablosERP() || Company.isSetel() || Company.isHispalis() || Company.isHeras() || Company.isTeams()
							|| Company.isSiyr() || Company.isAcsa() ||
							Company.isServiates() || Company.isRubori() || Company.isSerkiERP())
						activateButton(R.id.btnRecordatorios, numRecordatorios > 0);

					if (Company.isBeltran() || Company.isVertitec() || Company.isRuiz())
						activateButton(R.id.btnOTsMon, numOTsMon > 0);

					if (isErsce) {
						activateButton(R.id.btnAnomalias, numAnomalias > 0);
						TextView textAnomalias = (TextView) findViewById(R.id.textAnomalias);
						if(textAnomalias != null) {
							if (numAnomalias > 0) {
								textAnomalias.setText(String.format("Anomalías (%d)",numAnomalias));
							} else {
								textAnomalias.setText("Anomalías");
							}
						}
					}

					// The reminder count lights either the reminders button, for this list of
					// flags, or otherwise the parts button. The flags excluded in the else-if get
					// neither here.
					if( isEpsilon || Company.isMecano() || Company.isLazaro() || Company.isHeras() || Company.isGeXXI() ||
							Company.isOndo() || Company.isSerki() || Company.isEnier() ||  Company.isMoncayo()
							|| Company.isSigma() || Company.isHispalis() || Company.isSiyr() || Company.isServiates() || Company.isSerkiERP() ||
							Company.isJaDelCampo() || Company.isRuiz() || Company.isDepablos() )
						activateButton(R.id.btnRecordatorios, numRecordatorios > 0);
					else if( !Company.isDomingo() && !Company.isAlapont() && !Company.isRamasest() && !Company.isAkasha() && !Company.isValls()
							&& !Company.isPlenoVivir() && !Company.isBosaWB() )
						activateButton(R.id.btnPartes, numRecordatorios > 0);

					// The maintenance button follows numEngrases except for one flag; the next
					// block then overrides it with unread items for another flag.
					if (!Company.isSerki()) {
						activateButton(R.id.btnEngrases, numEngrases > 0);
					}

					if (Company.isDermisa()) {
						activateButton(R.id.btnEngrases, DataContext.getEngrases().getAllNewNoLeidos(codigoOperario) > 0);
					}

					if (isDomingo) {
						activateButton(R.id.btnRecordatoriosDevueltos, numRecordatorioDevueltos > 0);
					}

					if(Company.isGeXXI()) {
						// Always cleared for this flag.
						activateButton(R.id.btnMantenimientosPlus, false);
					}

					if (Company.isCidesur()) {
						activateButton(R.id.btnPartesAlta, numPartesAlta > 0);
					}

					if(Company.isAsmon()) {
						activateButton(R.id.btnComida, hasFichajes2);
					}

					if (Company.isAcsa() || Company.isInel() || Company.isAplus() || Company.isMoovintec() || Company.activarBotonSesion()) {
						activateButtonSesion(R.id.btnSesion,sesionIniciada);
					}

					if (Company.hasPlanning()) {
						activateButton(R.id.btnPlanning, numCards > 0);
					}

					// Calcular firmas pendientes y rellenar texto del botón de firma externa agrupado
					activateButton(R.id.btnFirmasExternas, numFirmas > 0);
					// With pending signatures, the count is formatted into
					// R.string.main_firma_agrupada_pend; with none, the plain label
					// R.string.main_firma_agrupada is shown.
					if (textFirmaAgrupada != null) {
						if (numFirmas > 0) {
							String message = getResources().getText(R.string.main_firma_agrupada_pend).toString();
							textFirmaAgrupada.setText(String.format(message, numFirmas));
						} else {
							textFirmaAgrupada.setText(R.string.main_firma_agrupada);
						}
					}

					// Both incident labels share numIncidencias. Each one's button and text are
					// updated only when that label exists in the layout.
					activateButton(R.id.btnTareas, numTareas > 0);
					if (textIncidencias != null) {
						activateButton(R.id.btnIncidencias, numIncidencias > 0);

						if (numIncidencias > 0) {
							String message = getResources().getText(R.string.main_incidencias_pend).toString();
							textIncidencias.setText(String.format(message, numIncidencias));
						} else {
							textIncidencias.setText(R.string.main_incidencias);
						}
					}

					if (textIncidencias2 != null) {
						activateButton(R.id.btnIncidencias2, numIncidencias > 0);

						if (numIncidencias > 0) {
							String message = getResources().getText(R.string.main_incidencias_pend).toString();
							textIncidencias2.setText(String.format(message, numIncidencias));
						} else {
							textIncidencias2.setText(R.string.main_incidencias);
						}
					}

					// Notices label: two flags use their own pair of strings; a positive count is
					// formatted into the pending string, and zero shows the plain label.
					if (textAvisos != null) {
						if (numAvisos > 0) {
							String message = Company.isAndes() || Company.isPlenoVivir() ?
									getResources().getText(R.string.main_avisos_pend_andes).toString()
									: getResources().getText(R.string.main_avisos_pend).toString();
							textAvisos.setText(String.format(message, numAvisos));
						} else {
							textAvisos.setText(Company.isAndes() || Company.isPlenoVivir() ?
									R.string.main_avisos_andes : R.string.main_avisos);
						}
					}

					// The maintenance label uses an alternative pair of strings for one
					// URL-detected installation and one company flag.
					if (textEngrases != null) {
						if (numEngrases > 0) {
							String message = getResources().getText(
									isInapelsa || Company.isTecvalift() ? R.string.main_engrases_pend_inapelsa : R.string.main_engrases_pend)
									.toString();
							textEngrases.setText(String.format(message, numEngrases));
						} else {
							textEngrases.setText(isInapelsa || Company.isTecvalift() ? R.string.main_engrases_inapelsa : R.string.main_engrases);
						}
					}

					// For this flag the maintenance label is rewritten after the block above, with
					// the pending count in brackets. For example, the R.string.mantenimientoPre
					// text followed by " (4)".
					if (Company.isAPM()) {
						ViewUtils.fillString(MainActivity.this, R.id.textEngrases, getString(R.string.mantenimientoPre) + " ("
								+ DataContext.getEngrases().getAllPendientes(DorderelApplication.getCodigoOperario()) + ")");
					}

					// Orders label. One flag shows works instead of orders, and the default shows
					// the pending-orders string. Two flags show fixed repair and assembly labels
					// with counts in brackets. For example, numOTs 2 and numOTsMon 0 give "OTs de
					// Reparación (2)" and "OTs de Montaje".
					if (textOTs != null) {
						if (Company.isIsArquitecturaysentido()){
							if (numOTs > 0) {
								String message = getResources().getText(R.string.main_obra_pend).toString();
								textOTs.setText(String.format(message, numOTs));
							} else {
								textOTs.setText(R.string.main_obras);
							}
						}else if (!Company.isBeltran() && !Company.isVertitec()) {
							if (numOTs > 0) {
								String message = getResources().getText(R.string.main_ots_pend).toString();
								textOTs.setText(String.format(message, numOTs));
							} else {
								textOTs.setText(R.string.main_ots);
							}
						} else {
							if (numOTs > 0) {
								textOTs.setText(String.format("OTs de Reparación (%d)",numOTs));
							} else {
								textOTs.setText("OTs de Reparación");
							}

							TextView textOTsMon = (TextView) findViewById(R.id.textOTsMon);

							if (numOTsMon > 0) {
								textOTsMon.setText(String.format("OTs de Montaje (%d)",numOTsMon));
							} else {
								textOTsMon.setText("OTs de Montaje");
							}
						}
					}

					TextView textOTsMon = (TextView) findViewById(R.id.textOTsMon);
					// The typed-orders label is used a third way, with the manufacturing title,
					// for one flag; here the view is checked for null.
					if(Company.isRuiz() && textOTsMon != null){
						if (numOTsMon > 0) {
							textOTsMon.setText(String.format("OTs de Fabricación (%d)",numOTsMon));
						} else {
							textOTsMon.setText("OTs de Fabricación");
						}
					}

					if (textRecordatorios != null) {
						if (numRecordatorios > 0) {
							String message = getResources().getText(R.string.main_recordatorios_pend).toString();
							textRecordatorios.setText(String.format(message, numRecordatorios));
						} else {
							textRecordatorios.setText(R.string.main_recordatorios);
						}
					}

					if (textRecordatoriosDevueltos != null) {
						if (numRecordatorioDevueltos > 0) {
							String message = getResources().getText(R.string.main_recordatorios_devueltos_pend).toString();
							textRecordatoriosDevueltos.setText(String.format(message, numRecordatorioDevueltos));
						} else {
							textRecordatoriosDevueltos.setText(getString(R.string.recordatorios_devueltos));
						}
					}

					if (textMantenimientoPlus != null) {
						textMantenimientoPlus.setText(getString(R.string.main_mantenimientos_plus));
					}

					// For one flag, each extra button is lit from its own counter. The vehicles
					// button turns red when no kilometre record exists for the month. These calls
					// come after the generic incidents block, so btnIncidencias and
					// btnIncidencias2 end up driven by repasos counts instead of numIncidencias.
					if (isErsce) {
						activateButton(R.id.btnIncidencias, numRepasos > 0);
						activateButton(R.id.btnIncidencias2, numRepasos2 > 0);
						activateButton(R.id.btnIncidenciasFGC, numRepasos3 > 0);
						activateButton(R.id.btnAtrapamientos, numAtrapamientos > 0);
						activateButton(R.id.btnManMetro, numEngrasesMetro > 0);
						activateButton(R.id.btnManFGC, numEngrasesFGC > 0);
						activateButton(R.id.btnManOtros, numEngrasesOtros > 0);
						activateButton(R.id.btnAvisosEspecial, numAvisosEspeciales > 0);
						activateButton(R.id.btnVehiculos, !hasKilometros);

						TextView textIncidenciaMetro = (TextView) findViewById(R.id.text_incidencia_metro);
						TextView textIncidenciaFgc = (TextView) findViewById(R.id.text_incidencia_fgc);
						TextView textAvisosEspecial = (TextView) findViewById(R.id.textAvisosEspecial);
						TextView textMantOtros = (TextView) findViewById(R.id.tv_mant_otros);

						if (textIncidenciaMetro != null) {
							// The metro label count comes from a list query run here on the main
							// thread, not from a background counter.
							int size = DataContext.getRepasos().getAllActiveQuery(codigoOperario, "M").size();
							if (size > 0) {
								textIncidenciaMetro.setText(String.format(getResources().getText(R.string.incidencias_metro_n).toString(), size));
							} else {
								textIncidenciaMetro.setText(getString(R.string.incidencias_metro));
							}
						}

						if (textIncidenciaFgc != null) {
							if (numRepasos3 > 0) {
								String message = getResources().getText(R.string.incidencias_fgc_n).toString();
								textIncidenciaFgc.setText(String.format(message, numRepasos3));
							} else {
								textIncidenciaFgc.setText(getString(R.string.incidencias_fgc));
							}
						}

						if (textAvisosEspecial != null) {
							if (numAvisosEspeciales > 0) {
								String message = getResources().getText(R.string.main_avisos_especiales_pend).toString();
								textAvisosEspecial.setText(String.format(message, numAvisosEspeciales));
							} else {
								textAvisosEspecial.setText(R.string.main_avisos_especiales);
							}
						}

						if (textMantOtros != null) {
							if (numEngrasesOtros > 0) {
								String message = getResources().getText(R.string.main_mantenimientos_otros_pend).toString();
								textMantOtros.setText(String.format(message, numEngrasesOtros));
							} else {
								textMantOtros.setText(R.string.mantenimiento_otros);
							}
						}

					} else if (isInapelsa) {
						// For the URL-detected installation, the repasos button follows
						// numRepasos, and the incidents button is always cleared.
						activateButton(R.id.btnRepasos, numRepasos > 0);
						activateButton(R.id.btnIncidencias, false);

						TextView textRepasos = (TextView) findViewById(R.id.textRepasos);
						if (textRepasos != null) {
							if (numRepasos > 0) {
								String message = getResources().getText(R.string.main_repasos_pend).toString();
								textRepasos.setText(String.format(message, numRepasos));
							} else {
								textRepasos.setText(R.string.main_repasos);
							}
						}

					} else if (isInmape || Company.isSerkiERP() || isHerco || Company.isMaber()) {
						// The remote-control button is lit while a control is active; that state
						// is computed only for these flags in doInBackground.
						activateButton(R.id.btnMandos, hasMandos);
					}

					// The extinguisher label appends the count in brackets to
					// R.string.contraincendios, for example " (5)", and shows the plain string
					// when there are none.
					if (Company.hasExtintores()||Company.hasExtintoresBW()) {
						activateButton(R.id.btnExtintores, numExtintores > 0);
						TextView textExtintores = (TextView) findViewById(R.id.textExtintores);
						if (textExtintores != null) {
							if (numExtintores > 0) {
								textExtintores.setText(String.format(getString(R.string.contraincendios) + " (%d)", numExtintores));
							} else {
								textExtintores.setText(getString(R.string.contraincendios));
							}
						}
					}

					// The actas label text comes from one of two strings depending on a company
					// flag, then gets the count in brackets the same way.
					if (Company.hasActas()){
						activateButton(R.id.btnActas, numActas > 0);
						TextView textActas = (TextView) findViewById(R.id.textActas);
						String actastext = getString(R.string.actas);
						if (Company.isAsmon()) actastext = getString(R.string.a_industria);

						if (textActas != null) {
							if (numActas > 0) {
								textActas.setText(String.format(actastext+" (%d)", numActas));
							} else {
								textActas.setText(actastext);
							}
						}
					}

					if (Company.hasControlVehiculos()) {
						activateButton(R.id.btnControlVehiculos, numManVeh > 0);
						TextView textControlVehiculos= (TextView) findViewById(R.id.textControlVehiculos);
						if (textControlVehiculos != null){
							if(numManVeh > 0){
								textControlVehiculos.setText(String.format(getString(R.string.cont_vehiculos) + " (%d)",numManVeh));
							}else{
								textControlVehiculos.setText(R.string.main_control_vehiculos);
							}
						}
					}

					// Warehouse-materials badge for companies with article assignment, excluding
					// one flag; this matches the condition of the query in doInBackground.
					if (Company.hasAsignacionArticulos() && !Company.isAsvall()){
						activateButton(R.id.btnMatAlm, numMaterialAlmacen > 0);
						TextView textMatAlm= (TextView) findViewById(R.id.textMatAlm);
						if (textMatAlm != null){
							if(numMaterialAlmacen > 0){
								textMatAlm.setText(String.format("Materiales Almacén (%d)", numMaterialAlmacen));
							}else{
								textMatAlm.setText("Materiales Almacén");
							}
						}

					}
				}
			}.execute(DorderelApplication.getServiceUrl());
		}

		// Visibility is read when updateButtons runs, so the supervisor count is fetched only once
		// onResume has shown the supervision frame. SyncData.getNumOtSupervisor runs on the
		// background thread. The label shows the count in brackets; the button turns red above
		// zero and otherwise gets the default drawable back.
		if(ViewUtils.isVisible(this, R.id.frameSupervisionOTs)) {
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					SyncData syncData = new SyncData(MainActivity.this);
					return syncData.getNumOtSupervisor();
				}

				protected void onPostExecute(Integer count) {

					ViewUtils.fillString(MainActivity.this, R.id.lbl_supOt, "Supervisión OTs (" + count + ")");
					ImageButton btnSup = (ImageButton) findViewById(R.id.btnSupOt);
					if (count > 0)
						btnSup.setBackgroundColor(Color.parseColor("red"));
					else {
						btnSup.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.btn_default));
						btnSup.setPadding(30, 0, 0, 0);
					}
				}
			}.execute();
		}
	}

	/**
	 * Registered in onResume and unregistered in onPause for the NewItemsReceived action; each
	 * broadcast recounts all badges.
	 */
	private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateButtons();
		}
	};

	/**
	 * Handles results from screens opened for result; request codes not listed in the switch get
	 * no handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ACTIVITY_LOGIN:
			// Cancelling login closes the home screen. A successful login announces the launch to
			// SyncStartupReceiver. For one company flag it also relaunches this activity, so
			// onCreate reruns its operator-dependent rules.
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				sendBroadcast(new Intent("com.dorderel.app.LAUNCHED"));
				if (Company.isExcel()) {
					Intent intent = createIntent(this);
					startActivity(intent);
				}
			}
			break;
		case SELECT_APARATO_PARTE:
			if (resultCode == RESULT_OK) {
				// Runs after a device is picked for a parts report. If no barcode came back and
				// the app requires editing by barcode, ViewUtils.promptCode asks for it; otherwise
				// the report form opens. data is read without a null check, so the picker must
				// return an Intent along with RESULT_OK.
				String codigo = data.getStringExtra("CodigoAparato");
				String barcode = data.getStringExtra("BARCODE");
				if (StringUtils.isEmpty(barcode) &&
						DorderelApplication.isRequerirEditarAvisoPorCB()) {
					ViewUtils.promptCode(this, codigo, "P", "E");
				} else {
					editParteEverest(codigo, barcode);
				}
			}
			break;
		case ACTIVITY_EDIT:
			// An edit or online supervision screen that finishes with RESULT_OK triggers a full
			// sync through ViewUtils.syncAll.
			if (resultCode == RESULT_OK)
				ViewUtils.syncAll(this);
			break;
		case SELECT_APARATO_GESTION_DOCUMENTAL:
			if (resultCode == RESULT_OK) {
				String codigo = data.getStringExtra("CodigoAparato");
				Intent intent = new Intent(this, GestionDocumentalActivity.class);
				intent.putExtra("PARAM_CODIGO_APARATO", codigo);
				startActivity(intent);
			}
			break;
		case SELECT_APARATO_OT_NEW:
			if (resultCode == RESULT_OK) {
				String codigo = data.getStringExtra("CodigoAparato");
				Intent intent = new Intent(this, NuevaOTActivity.class);
				intent.putExtra("CODIGO_APARATO", codigo);
				startActivity(intent);
			}
			break;
		case SELECT_APARATO:
			// After a device is picked from the device list: one flag opens an inspection record,
			// and two flags open a technical-data template. Every other company opens the device
			// record. All of them use the returned CodigoAparato.
			if (resultCode == RESULT_OK) {
				String codigo = data.getStringExtra("CodigoAparato");
				if (Company.isAsmon()) {
					Intent intent = new Intent(this, FichaIIMActivity.class);
					intent.putExtra("CODIGO_APARATO", codigo);
					startActivity(intent);
				}else if (Company.isRekalde() || Company.isSerki()){
					ViewUtils.showPlantillaDatosTecnicosActivity(this, codigo);
				} else {
					Intent intent = new Intent(this, FichaAparatoActivity.class);
					intent.putExtra("CODIGO_APARATO", codigo);
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * Runs once per process, guarded by a flag kept in DorderelApplication. If the stored version
	 * is lower than the installed version code, the stored value is updated first and a full sync
	 * screen opens. For example, stored 41 and installed 42 opens one full sync and stores 42; the
	 * next check finds 42 and does nothing.
	 */
	private void checkVersion() {
		if (DorderelApplication.isVersionChecked())
			return;

		DorderelApplication.setVersionChecked(true);

		// Get last app version
		int appVersion = Storage.getVersionCode(this);
		int versionPref = DorderelApplication.getVersionPref();

		if (versionPref < appVersion) {
			DorderelApplication.setVersionPref(appVersion);

			Intent intent = new Intent(this, SincronizacionDataActivity.class);
			intent.putExtra("PARAM_SYNC_ALL", true);
			startActivity(intent);
		}
	}

	/**
	 * Opens the parts report form for a device and barcode, for result with ACTIVITY_EDIT, so a
	 * successful save triggers a sync. When the GPS configuration requires location on edit and
	 * ViewUtils.checkGpsEnabled returns false, nothing opens.
	 */
	private void editParteEverest(String codigoAparato, String barcode) {
		if (GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this))
			return;

		Intent intent = new Intent(this, FichaParteActivity.class);
		intent.putExtra("CODIGO_APARATO", codigoAparato);
		intent.putExtra("BARCODE", barcode);
		startActivityForResult(intent, ACTIVITY_EDIT);
	}

	/**
	 * Bound to the login/logout button and also called from onResume when nobody is logged in. For
	 * one flag with a current session it opens the session screen instead. Otherwise it closes the
	 * operator's session, except for four flags. A logged-in operator then goes through a forced
	 * sync whose onFinish opens login; a logged-out user goes straight to LoginActivity.
	 */
	public void showLogin(View view) {
		if (Company.isSoren() && DataContext.getSesiones()
				.getCurrent(DorderelApplication.getCodigoOperario(), Company.checkOlderSessionsToClose()) != null) {
			Intent intent = new Intent(this, SesionActivity.class);
			startActivity(intent);
			return;
		}

		// Cerrar sesión abierta salvo en las empresas exceptuadas
		if (!Company.isRekalde() && !Company.isSoler() && !Company.isBataller() && !Company.isDurango()) {
			DataContext.getSesiones().logout(DorderelApplication.getCodigoOperario());
		}

		if (DorderelApplication.isLogged()) {
			if (Company.isVilber()) {
				// For one flag, a daily report that exists but is unfinished asks for confirmation
				// through verifyExit first. A finished or missing report goes straight to the
				// forced sync.
				ParteDiario parte = DataContext.getPartesDiarios().getActiveToday(DorderelApplication.getCodigoOperario());
				if (parte != null && !parte.isFinalizado()) {
					verifyExit();
				} else {
					SyncTask syncTask = new SyncTask(this, getString(R.string.forzando_sincronizacion), this);
					syncTask.lockScreen(this).execute(5);
				}
			} else if (Company.isBataller()) {
				// This flag skipped the logout above, so it logs out here only after the user
				// confirms; cancelling keeps the session and does nothing.
				ViewUtils.alert(this, "Aviso", "¿Seguro que desea salir de la sesión? ",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DataContext.getSesiones().logout(DorderelApplication.getCodigoOperario());

								SyncTask syncTask = new SyncTask(MainActivity.this, getString(R.string.forzando_sincronizacion), MainActivity.this);
								syncTask.lockScreen(MainActivity.this).execute(5);

							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
			} else {
				SyncTask syncTask = new SyncTask(this, getString(R.string.forzando_sincronizacion), this);
				syncTask.lockScreen(this).execute(5);
			}
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, ACTIVITY_LOGIN);
		}
	}

	/**
	 * Menu click handlers. Each public method taking a View can be bound from a layout's
	 * android:onClick; most only forward their option to tryRunActivity, so the checks live there.
	 */
	public void showTesting(View view) {
		tryRunActivity(OPT_TEST);
	}

	public void showAvisos(View view) {
		tryRunActivity(OPT_AVISOS);
	}
	public void showVaciones(View view) {
		tryRunActivity(OPT_CALENDARIO_VACACIONES);
	}
	public void showCalendario(View view) {
		tryRunActivity(OPT_CALENDARIO);
	}

	public void showTrabajosInternos(View view) {
		tryRunActivity(OPT_TRABAJOSINTERNOS);
	}

	public void showAvisosEspeciales(View view) {
		tryRunActivity(OPT_AVISOS_ESPECIALES);
	}

	public void showEngrases(View view) {
		tryRunActivity(OPT_ENGRASES);
	}

	public void showManMetro(View view) {
		tryRunActivity(OPT_ENGRASES_METRO);
	}

	public void showManOtros(View view) {
		tryRunActivity(OPT_ENGRASES_OTROS);
	}

	public void showManFGC(View view) {tryRunActivity(OPT_ENGRASES_FGC); }

	public void showPartes(View view) {
		tryRunActivity(OPT_PARTES);
	}

	public void showPartesReparacion(View view) { tryRunActivity(OPT_PARTES_REPARACION); }
	public void showPartesAlta(View view) {
		tryRunActivity(OPT_PARTES_ALTA);
	}
	public void showPartesDiarios(View view) {
		tryRunActivity(OPT_PARTES_DIARIOS);
	}

	public void showExtintores(View view){
		tryRunActivity(OPT_EXTINTORES);
	}

	public void showRepasos(View view) {
		tryRunActivity(OPT_REPASOS);
	}

	public void showRepasos2(View view) {
		tryRunActivity(OPT_REPASOS2);
	}


	public void showRepasosFGC(View view) {
		tryRunActivity(OPT_REPASOSFGC);
	}


	public void showAtrapamientos(View view) {
		tryRunActivity(OPT_ATRAPAMIENTOS);
	}

	public void showOnline(View view) {
		// Online services require the password prompt for one company flag.
		if (Company.isQuicklift()) {
			tryRunActivity(OPT_ONLINE, true);
		} else {
			tryRunActivity(OPT_ONLINE);
		}
	}

	public void showTPV(View view){
		tryRunActivity(OPT_TPV);
	}

	public void showAgenda(View view) { tryRunActivity(OPT_AGENDA); }

	public void showSupervisionOTs(View view) { tryRunActivity(OPT_SUPERVISION_OTS); }

	public void showOTsPorZona(View view) { tryRunActivity(OPT_OTS_ZONA); }

	public void showGpsAparatos(View view) {
		tryRunActivity(OPT_GPS_APARATOS_ONLINE);
	}

	public void showAlbaranOnline(View view) {
		tryRunActivity(OPT_ALBARANES);
	}
	public void showStockOnline(View view) {
		tryRunActivity(OPT_STOCK_ONLINE);
	}

	public void showIncidencias(View view) {
		tryRunActivity(OPT_INCIDENCIAS);
	}

	public void showControlMandos(View view) {
		tryRunActivity(OPT_MANDOS);
	}

	public void showOrdenesTrabajo(View view) {
		tryRunActivity(OPT_OTS);
	}

	public void showOrdenesTrabajoNew(View view) {
		tryRunActivity(OPT_OT_NEW);
	}

	public void showEntregaHerramientas(View view) {
		tryRunActivity(OPT_ENTREGA_HERRAMIENTA);
	}

	public void showMovimientoArticulos(View view) {
		tryRunActivity(OPT_MOVIMIENTO_ARTICULOS);
	}

	public void showMaterialesAlmacen(View view) {
		tryRunActivity(OPT_MATERIALES_ALMACEN);
	}

	public void showAsignarMateriales(View view) {
		tryRunActivity(OPT_ASIGNAR_MATERIALES_ALMACEN);
	}

	public void showOrdenesTrabajoMontaje(View view) {
		tryRunActivity(OPT_OTS_MON);
	}

	public void showRecordatorios(View view) {
		tryRunActivity(OPT_RECORDATORIOS);
	}

	public void showAnomalias(View view) { tryRunActivity(OPT_ANOMALIAS); }

	public void showLlamadas(View view) { tryRunActivity(OPT_LLAMADAS); }

	public void showRecordatoriosDevueltos(View view) {
		tryRunActivity(OPT_RECORDATORIOS_DEVUELTOS);
	}

	public void showMantenimientosPlus(View view) { tryRunActivity(OPT_MANTENIMIENTO_PLUS); }

	public void showActas(View view) {
		tryRunActivity(OPT_ACTAS);
	}

	public void showParteMaterial(View view) {
		tryRunActivity(OPT_PARTESMATERIAL);
	}

	public void showFichajes(View view) {
		tryRunActivity(OPT_FICHAJES);
	}

	public void showAuditorias(View view) {
		tryRunActivity(OPT_AUDITORIAS);
	}

	public void showGestionDocumental(View view) {
		tryRunActivity(OPT_GESTION_DOCUMENTAL);
	}

	public void showInfo(View view) {
		tryRunActivity(OPT_INFORMACION);
	}

	/**
	 * Starts a meal break as a clock-in record of type C, and does nothing if one is already
	 * active today. On accept, the start time is the operator's last recorded action, or now when
	 * none exists. The concept COMI is attached when found; a fixed description is used when it is
	 * not. Saving then reruns updateButtons so the badges reflect the new record.
	 */
	public void showComidas(View view) {
		Fichaje fichaje = DataContext.getFichajes().getLastActiveToday("C");
		if (fichaje != null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea iniciar la comida?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int id) {
						Date fecha = DataContext.getUsers().getFechaUltimaAccion(DorderelApplication.getCodigoOperario(), false);
						if (fecha == null) {
							fecha = new Date();
						}

						Fichaje comida = new Fichaje();
						comida.setCodigoOperario(DorderelApplication.getCodigoOperario());
						comida.setFechaInicio(fecha);
						comida.setFechaDesplazamiento(fecha);
						comida.setTipo("C");

						Concepto concepto = DataContext.getConceptos().getByCodigo("COMI");
						comida.setConcepto(concepto);
						comida.setDescripcionConcepto(concepto != null ?
								concepto.getDescripcion() : "HORA DE LA COMIDA (1H35M)");

						DataContext.getFichajes().update(comida);
						updateButtons();
						dialog.cancel();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showGastos(View view) {
		tryRunActivity(OPT_GASTOS);
	}

	public void showVehiculos(View view) {
		tryRunActivity(OPT_VEHICULOS);
	}

	public void showFichaVehiculos(View view) {
		tryRunActivity(OPT_FICHA_VEHICULO);
	}

	public void showCronologia(View view) {
		Intent intent = new Intent(this, CronologiaActivity.class);
		startActivity(intent);
	}

	public void showFirmas(View view) {
		tryRunActivity(OPT_FIRMAS);
	}

	public void showPedidos(View view) {
		tryRunActivity(OPT_PEDIDOS);
	}

	public void showFotos(View view) {
		tryRunActivity(OPT_FOTOS);
	}

	public void showSolicitudes(View view) {
		tryRunActivity(OPT_SOLICITUDES_PRESUPUESTOS);
	}
	public void showPresupuestos(View view) {
		tryRunActivity(OPT_PRESUPUESTOS);
	}

	/**
	 * Two flags open the online stock page instead of stock movements, and two other flags must
	 * pass the password prompt first.
	 */
	public void showMovimientos(View view) {
		tryRunActivity(!Company.isBeltran() && !Company.isDaber() ? OPT_MOVIMIENTOSSTOCK : OPT_STOCK_ONLINE,
				Company.isSerki() || Company.isRamaseGa());
	}

	/**
	 * Inventory is launched without the password prompt.
	 */
	public void showInventario(View view) {
		tryRunActivity(OPT_INVENTARIO, false);
	}

	public void showAparatos(View view) {
		tryRunActivity(OPT_APARATOS);
	}

	public void showContactos(View view) {
		tryRunActivity(OPT_CONTACTOS);
	}

	public void showTareas(View view) {
		tryRunActivity(OPT_TAREAS);
	}

	public void showPlanning(View view) {
		tryRunActivity(OPT_PLANNING);
	}

	public void showControlVehiculos(View view){
		tryRunActivity(OPT_CONTROL_VEHICULOS);
	}
	/**
	 * Gatekeeper for menu options. The checks run one after another and each can set
	 * cancelRunActivity, so one tap can produce several toasts or dialogs. Only the first block
	 * can return early. The option runs only if no check cancelled it, except in the last company
	 * branch. There the safety question is asked whatever the flag says, and a yes runs the
	 * option.
	 */
	private void tryRunActivity(int typeActivity) {
		boolean cancelRunActivity = false;

		// && binds tighter than ||, so two of these flags are exempt from the session rule only
		// for OPT_PEDIDOS. The other flags in the list need an active session for every option.
		// Those two show a dialog and return, while the rest show a toast.
		if (Company.isMecano() || Company.isElevan() || Company.isCume24() || Company.isPadilla() || (Company.isEverest() && typeActivity != OPT_PEDIDOS || Company.isUtebo() && typeActivity != OPT_PEDIDOS) || Company.isKarbar() || Company.isReincar() || Company.isBataller()) {
			if (!DataContext.getSesiones().hasSesionActive(DorderelApplication.getCodigoOperario(), Company.checkOlderSessionsToClose())) {
				if (Company.isEverest() || Company.isUtebo()){
				    AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.msg_val_require_sesion).setTitle("Aviso")
					.setPositiveButton("OK", null);
					builder.create().show();
					return;
				}else{
					Toast.makeText(DorderelApplication.getAppContext(), R.string.msg_val_require_sesion, Toast.LENGTH_LONG).show();
					cancelRunActivity = true;
				}
			}
		}


		// For these flags a session is needed only for notices, maintenance, parts and orders;
		// other options pass this check.
		if (Company.isCoyma() || Company.isInel() || Company.isServicon() || Company.isSalou() || Company.isPulse() ||
				Company.isAsmen() || Company.isLazaro() || Company.isIberia() || Company.isScoteclift() ||
				Company.isHoistEngineering() || Company.isAutomatismosHuelva() || Company.isCisan() || Company.isPlamber()) {
			if (!DataContext.getSesiones().hasSesionActive(DorderelApplication.getCodigoOperario(), Company.checkOlderSessionsToClose())) {
				if (typeActivity == OPT_AVISOS || typeActivity == OPT_ENGRASES || typeActivity == OPT_PARTES
						|| typeActivity == OPT_OTS) {
					Toast.makeText(DorderelApplication.getAppContext(), R.string.msg_val_require_sesion, Toast.LENGTH_LONG).show();
					cancelRunActivity = true;
				}
			}
		}

		// General session rule computed in onCreate; the second argument here comes from a
		// different company flag than in the other hasSesionActive calls.
		if (requerirSesion && !DataContext.getSesiones().hasSesionActive(DorderelApplication.getCodigoOperario(), Company.isMacpuarsa())) {
			Toast.makeText(DorderelApplication.getAppContext(), R.string.msg_val_require_sesion, Toast.LENGTH_LONG).show();
			cancelRunActivity = true;
		}

		// For one flag, every option except clock-ins needs an open clock-in.
		if (Company.isFramidasa() && typeActivity != OPT_FICHAJES && !DataContext.getFichajes().hasFichajesAbiertos()) {
			Toast.makeText(DorderelApplication.getAppContext(), R.string.msg_error_ningun_fichaje, Toast.LENGTH_LONG).show();
			cancelRunActivity = true;
		}
		
		// For one flag, every option except daily reports needs today's daily report to exist and
		// be unfinished.
		if (Company.isVilber() && typeActivity != OPT_PARTES_DIARIOS) {
			ParteDiario parte = DataContext.getPartesDiarios().getActiveToday(DorderelApplication.getCodigoOperario());
			if (parte == null || parte.isFinalizado()) {
				Toast.makeText(DorderelApplication.getAppContext(), "Debe crear primero un parte diario!", Toast.LENGTH_LONG).show();
				cancelRunActivity = true;
			}
		}

		// hasPendingClose comes last in the condition, so it runs only for companies that check
		// pending items and only for options outside the four exempt ones. It shows its own dialog
		// before returning true.
		if (Company.checkPartesParaRecuperar() && 
				typeActivity != OPT_FIRMAS &&
				typeActivity != OPT_RECORDATORIOS &&
				typeActivity != OPT_TAREAS &&
				typeActivity != OPT_CONTACTOS &&
				hasPendingClose(typeActivity)) {
			cancelRunActivity = true;
		}

		// When GPS is required and off, a dialog offers the location settings and the option is
		// cancelled; the user must tap the option again after enabling GPS.
		if (Company.isServel() || Company.isOctavio() || Company.isAso() || Company.isQualityLimp() || GPSConfig.isRequerirGpsOnStart()) {
			if (!ViewUtils.isGpsEnabled(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.gps_activar).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog, final int id) {
								startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});
				builder.create().show();
				cancelRunActivity = true;
			}
		}

		// For one company flag the option is launched only after a yes to the protective-equipment
		// question; a no shows a second alert telling the user to contact a supervisor.
		if (Company.isServipresion()){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Cuenta con los medios de protección necesarios para hacer el trabajo?")
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int id) {
							runActivity(typeActivity);
						}
					})
					.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
						    ShowAlert();
							dialog.cancel();
						}
					});
			builder.create().show();

		} else if (!cancelRunActivity) {
			runActivity(typeActivity);
		}
	}

	private void ShowAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Contacte con su supervisor e infórmele de que no cuenta con los medios de protección.")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		builder.create().show();

	}

	/**
	 * Looks for unfinished work in a fixed order: notices, maintenance, work orders, parts, then
	 * open clock-ins. Each category also depends on its company setting. The first match shows a
	 * non-cancellable dialog and returns true, and the rest are not checked. The dialog button
	 * opens that list through runActivity directly, skipping tryRunActivity's checks. Open
	 * clock-ins are ignored when clock-ins itself is the requested option, and for one flag.
	 */
	private boolean hasPendingClose(int typeActivity) {

		if (DataContext.getAvisos().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0 && Company.showPendingCloseAviso()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Tiene avisos por recuperar!\nDebe cerrarlos o cancelarlos antes para continuar!")
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int id) {
							runActivity(OPT_AVISOS);
							dialog.cancel();
						}
					});
			builder.create().show();
			return true;
		}

		if (Company.checkPartesParaRecuperar() && DataContext.getEngrases().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0 && Company.showPendingCloseEngrases()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(DorderelApplication.getAppContext().getString(R.string.mants_por_finalizar))
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int id) {
							runActivity(OPT_ENGRASES);
							dialog.cancel();
						}
					});
			builder.create().show();
			return true;
		}

		if (DataContext.getOrdenesTrabajo().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0 && Company.showPendingCloseOts()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Tiene OTs por recuperar!\nDebe cerrarlas o cancelarlas antes para continuar!")
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int id) {
							runActivity(OPT_OTS);
							dialog.cancel();
						}
					});
			builder.create().show();
			return true;
		}
		
		if (DataContext.getPartes().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0 && Company.showPendingClosePartes()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Tiene Partes por recuperar!\nDebe cerrarlos o cancelarlos antes para continuar!")
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int id) {
							runActivity(OPT_PARTES);
							dialog.cancel();
						}
					});
			builder.create().show();
			return true;
		}

		if (typeActivity != OPT_FICHAJES && DataContext.getFichajes().hasFichajesAbiertos() && !Company.isOmegaCanarias()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Tiene fichajes abiertos!\nDebe cerrarlos antes de poder iniciar otra acción!").setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, final int id) {
							runActivity(OPT_FICHAJES);
							dialog.cancel();
						}
					});
			builder.create().show();
			return true;
		}
		return false;
	}

	/**
	 * With requirePassword false, this forwards directly to the one-argument tryRunActivity.
	 * Otherwise it asks for a password in an EditText dialog and forwards only when the input
	 * matches the value expected for the company. A wrong entry closes the dialog with no message.
	 */
	private void tryRunActivity(final int typeActivity, boolean requirePassword) {
		if (!requirePassword) {
			tryRunActivity(typeActivity);
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.atencion);
			alert.setMessage(R.string.password);

			// Set an EditText view to get user input 
			final EditText input = new EditText(this);
			alert.setView(input);

			alert.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Date now = new Date();
					long password;
					if (Company.isRamaseGa()) {
						password = 91733719;
					} else if (Company.isSerki() || Company.isElevabal()) {
						password = 91739173;
					} else {
						password = (now.getDate() * 100 + (now.getMonth() + 1)) * 2;
					}

					if (StringUtils.isEquals(String.valueOf(password), input.getText().toString()))
						tryRunActivity(typeActivity);
				}
			});

			alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			alert.show();
		}
	}

	/**
	 * Forced sync with the screen locked; when it completes, SyncTask calls onFinish, which opens
	 * login.
	 */
	private void syncOnExit() {
		SyncTask syncTask = new SyncTask(this, getString(R.string.forzando_sincronizacion), this);
		syncTask.lockScreen(this).execute(5);
	}

	/**
	 * Warns that the daily report is not finished; accepting still syncs and reaches login through
	 * syncOnExit, while cancelling stays on the home screen.
	 */
	private void verifyExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.missing_parte_diario)).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int id) {
						syncOnExit();
						dialog.cancel();

					}
				}).setNegativeButton(getString(R.string.Cancelar), new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Maps an option to its screen. lastAction is written first, even for options with no case
	 * here, such as OPT_SESIONES. Options started for result come back through onActivityResult.
	 * Device pickers use the SELECT_ codes; edits and online supervision use ACTIVITY_EDIT, whose
	 * OK result triggers a sync.
	 */
	private void runActivity(int typeActivity) {
		MainActivity.lastAction = typeActivity;

		switch (typeActivity) {
			case OPT_AVISOS:
				Intent avisos = new Intent(this, AvisosActivity.class);
				startActivity(avisos);
				break;
			case OPT_ENGRASES:
				Intent engrases;
				boolean isMaquinas = Company.isMaquinas();
				if (isMaquinas) {
					engrases = new Intent(this, EngrasesAparatoActivity.class);
				} else {
					engrases = new Intent(this, EngrasesActivity.class);
				}

				startActivity(engrases);
				break;
			case OPT_PARTES:
			// Repair reports share this case; the typeActivity check sends them to the parts list
			// with TIPO_PARTE R before any company-specific branch.
			case OPT_PARTES_REPARACION:
				if (typeActivity == OPT_PARTES_REPARACION) {
					Intent partesReparacion = new Intent(this, PartesActivity.class);
					partesReparacion.putExtra("TIPO_PARTE","R");
					startActivity(partesReparacion);
				} else if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
					// Three flags work on one active report at a time. An existing active report
					// opens for editing; otherwise a device picker opens, and onActivityResult
					// continues with SELECT_APARATO_PARTE.
					Parte parte = DataContext.getPartes().getActiveByCodigoOperario(DorderelApplication.getCodigoOperario());
					if (parte != null) {
						Intent intent = new Intent(this, FichaParteActivity.class);
						intent.putExtra("ID_PARTE", parte.getId());
						startActivityForResult(intent, ACTIVITY_EDIT);
					} else {
						Intent intent = new Intent(this, AparatosActivity.class);
						intent.putExtra("CREATE_ONLY", false);
						startActivityForResult(intent, SELECT_APARATO_PARTE);
					}
				} else {
					Intent intent = new Intent(this, PartesActivity.class);
					startActivity(intent);
				}
				break;
			case OPT_OTS:
				if (Company.isBeltran()) {
					Intent ots = new Intent(this, OrdenesTrabajoActivity.class);
					ots.putExtra("MONTAJE", false);
					startActivity(ots);
				} else {
					Intent ots = new Intent(this, OrdenesTrabajoActivity.class);
					startActivity(ots);
				}
				break;
			case OPT_RECORDATORIOS:
				if (Company.isBeltran() || Company.isCamprubi() || Company.isJohima() || Company.isDomingo() || Company.isSigma() || Company.isLazaro()) {
					Intent recordatorios = new Intent(this, RecordatoriosListActivity.class);
					startActivity(recordatorios);
				} else {
					// Recordatorios online si la configuración de menú lo indica
					MenuConfig menuConfig = MenuConfig.menuConfig();
					// The online reminders page is used when MenuConfig asks for it; the operator
					// code is sent both as codigoOperario and as operarioOrigen.
					if (menuConfig.showRecordatoriosOnline()) {
						Intent intent = new Intent(this, OnlineActivity.class);
						intent.putExtra("PARAM_HIDE_TITLE", true);
						intent.putExtra("PARAM_ACTION", "/Mobile/RecordatoriosVue?name=recordatoriosVue" + "&codigoOperario=" + DorderelApplication.getCodigoOperario() + "&operarioOrigen=" + DorderelApplication.getCodigoOperario());
						startActivity(intent);
					} else {
						Intent recordatorios = new Intent(this, RecordatoriosActivity.class);
						startActivity(recordatorios);
					}
				}

				break;
			case OPT_FICHAJES:
				Intent fichajes = new Intent(this, FichajesList.class);
				startActivity(fichajes);
				break;
			case OPT_VEHICULOS:
				if (!Company.isErsce()) {
					Intent vehiculos = new Intent(this, FichajesVehiculoList.class);
					startActivity(vehiculos);
				} else {
					Intent vehiculos = new Intent(this, FichajeVehiculoActivity.class);
					startActivity(vehiculos);
				}
				break;
			case OPT_FIRMAS:
				if (Company.isInmape() || Company.isNeuliftInmape() || Company.isSerkiERP() || Company.isHerco()) {
					// Four flags sync first and open the online signatures page from the
					// completion callback, so the page loads only after the sync task has
					// finished. The dc parameter is the current time in milliseconds, so every
					// launch produces a different URL.
					SyncTask syncTask = new SyncTask(this, "Sincronizando", () -> {
						Intent intent = new Intent().setClass(this, OnlineActivity.class);
						intent.putExtra("PARAM_URL",
								DorderelApplication.getServiceUrl() + "/dist/index.html?dc=" + new Date().getTime()
										+ "&operarioId=" + DorderelApplication.getCodigoOperario() +
										"#/firmas/online");
						intent.putExtra("PARAM_HIDE_TITLE", true);
						startActivity(intent);
					});
					syncTask.execute(5);

				} else {
					Intent firmas = new Intent(this, FichaFirmaExternaActivity.class);
					startActivity(firmas);
				}
				break;
			case OPT_PEDIDOS:
				if (Company.isEverest() || Company.isUtebo()){
					Intent nuevoPeticiones = new Intent(this, PeticionesEverestList.class);
					startActivity(nuevoPeticiones);
				} else {
					Intent pedidos = new Intent(this, PedidosList.class);
					startActivity(pedidos);
				}
				break;
			case OPT_FOTOS:
				Intent fotos = new Intent(this, FotosAparatoList.class);
				startActivity(fotos);
				break;
			case OPT_PARTESMATERIAL:
				Intent parteMaterial = new Intent(this, ParteMaterialesList.class);
				startActivity(parteMaterial);
				break;
			case OPT_REPASOS:
				Intent repaso = new Intent(this, RepasosActivity.class);
				if (Company.isErsce()) {
					repaso.putExtra("PARAM_TIPO_INCIDENCIA", "M");
				}
				startActivity(repaso);
				break;
			case OPT_REPASOS2:
				Intent repaso2 = new Intent(this, RepasosActivity.class);
				repaso2.putExtra("PARAM_TIPO_REPASO", "2004");
				startActivity(repaso2);
				break;
			case OPT_INCIDENCIAS:
				if(Company.isDepablos()){
					Intent incidencia= new Intent(this, AvisosActivity.class);
					incidencia.putExtra("PARAM_TIPO", "I");
					startActivity(incidencia);
				}else{
					Intent incidencias = new Intent(this, IncidenciasActivity.class);
					startActivity(incidencias);
				}
				break;
			case OPT_ONLINE:
				Intent online = new Intent(this, OnlineActivity.class);
				startActivity(online);
				break;
			case OPT_MOVIMIENTOSSTOCK:
				Intent movimientosstock = new Intent(this, MovimientosList.class);
				startActivity(movimientosstock);
				break;
			case OPT_APARATOS:
				// Three flags open the plain device list, the rest the stopped-devices list;
				// either way the pick returns through SELECT_APARATO.
				boolean useAparatosParados = !Company.isSerki()
						&& !Company.isMoncayo()
						&& !Company.isRekalde();
				Intent intent = new Intent(this, useAparatosParados ? AparatosParadosActivity.class : AparatosActivity.class);
				intent.putExtra("CREATE_ONLY", false);
				startActivityForResult(intent, SELECT_APARATO);
				break;
			case OPT_TAREAS:
				Intent tareas = new Intent(this, TareasActivity.class);
				startActivity(tareas);
				break;
			case OPT_CONTACTOS:
				Intent contactos = new Intent(this, AparatosActivity.class);
				contactos.putExtra("CREATE_ONLY", false);
				contactos.putExtra("PARAM_SHOW_CONTACTOS", true);
				startActivity(contactos);
				break;
			case OPT_FICHA_VEHICULO:
				Intent fichaVehiculo = new Intent(this, FichaVehiculoActivity.class);
				startActivity(fichaVehiculo);
				break;
			case OPT_ACTAS:
				Intent actas = new Intent(this, ActasActivity.class);
				startActivity(actas);
				break;
			case OPT_MANDOS:
				Intent mandos = new Intent(this, ControlMandosActivity.class);
				startActivity(mandos);
				break;
			case OPT_EXTINTORES:
				if(Company.hasExtintoresBW()){
					Intent otPCI = new Intent(this, OTPCIActivity.class);
					startActivity(otPCI);
				}else{
					Intent extintores = new Intent(this, ExtintoresActivity.class);
					startActivity(extintores);
				}
				break;
			case OPT_REPASOSFGC:
				Intent repasosfgc = new Intent(this, RepasosActivity.class);
				repasosfgc.putExtra("PARAM_TIPO_INCIDENCIA", "F");
				startActivity(repasosfgc);
				break;
			case OPT_RECORDATORIOS_DEVUELTOS:
				Intent recordatoriosDevueltos = new Intent(this, RecordatoriosListActivity.class);
				recordatoriosDevueltos.putExtra("IS_DEVUELTO", true);
				startActivity(recordatoriosDevueltos);
				break;
			case OPT_ALBARANES:
				Intent albaranes = new Intent(this, OnlineActivity.class);
				albaranes.putExtra("PARAM_ACTION", "/Mobile/Albaranes");
				startActivity(albaranes);
				break;
			case OPT_STOCK_ONLINE:
				Intent stockonline = new Intent(this, OnlineActivity.class);
				stockonline.putExtra("PARAM_HIDE_TITLE", true);
				stockonline.putExtra("PARAM_ACTION", "/Mobile/App?name=Stock&codigoOperario=" + DorderelApplication.getCodigoOperario());
				startActivity(stockonline);
				break;
			case OPT_MANTENIMIENTO_PLUS:
				Intent mantplus = new Intent(this, MantenimientosPlusActivity.class);
				startActivity(mantplus);
				break;
			case OPT_AVISOS_ESPECIALES:
				Intent avisos_especiales = new Intent(this, AvisosActivity.class);
				avisos_especiales.putExtra("PARAM_TIPO", "E");
				startActivity(avisos_especiales);
				break;
			case OPT_ENGRASES_METRO:
				Intent mmetro = new Intent(this, EngrasesActivity.class);
				mmetro.putExtra("PARAM_TIPO", "M");
				startActivity(mmetro);
				break;
			case OPT_ENGRASES_OTROS:
				Intent motros = new Intent(this, EngrasesActivity.class);
				motros.putExtra("PARAM_TIPO", "O");
				startActivity(motros);
				break;
			case OPT_ENGRASES_FGC:
				Intent mfgc = new Intent(this, EngrasesActivity.class);
				mfgc.putExtra("PARAM_TIPO", "F");
				startActivity(mfgc);
				break;
			case OPT_TEST:
				Intent testing = new Intent(this, TestingActivity.class);
				startActivity(testing);
				break;
			case OPT_AUDITORIAS:
				Intent auditorias = new Intent(this, AuditoriasList.class);
				startActivity(auditorias);
				break;
			case OPT_PLANNING:
				Intent planning = new Intent(this, CardsList.class);
				startActivity(planning);
				break;
			case OPT_OTS_MON:
				Intent ots_mon = new Intent(this, OrdenesTrabajoActivity.class);
				ots_mon.putExtra("MONTAJE", true);
				startActivity(ots_mon);
				break;
			case OPT_MATERIALES_ALMACEN:
				if (Company.isEC() || Company.isAPM()) {
					Intent materiales = new Intent(this, ArticulosActivity.class);
					materiales.putExtra("PARAM_CONSULTA", "1");
					startActivity(materiales);
				} else {
					Intent materiales = new Intent(this, MaterialesAlmacenActivity.class);
					startActivity(materiales);
				}
				break;
			case OPT_ASIGNAR_MATERIALES_ALMACEN:

				Intent materiales = new Intent(this, MaterialesAlmacenList.class);
				materiales.putExtra("LIST_TYPE", 4);
				startActivity(materiales);

				break;
			case OPT_ATRAPAMIENTOS:
				Intent atrapamientos = new Intent(this, AtrapamientosActivity.class);
				startActivity(atrapamientos);
				break;
			case OPT_PARTES_DIARIOS:
				Intent partesDiarios = new Intent(this, PartesDiariosActivity.class);
				startActivity(partesDiarios);
				break;
			case OPT_SOLICITUDES_PRESUPUESTOS:
				Intent solicitudes = new Intent(this, SolicitudesPresupuestoActivity.class);
				startActivity(solicitudes);
				break;
			case OPT_GPS_APARATOS_ONLINE:
				Intent apgps = new Intent(this, OnlineActivity.class);
				apgps.putExtra("PARAM_TITLE", "Resumen Aparatos");
				apgps.putExtra("PARAM_ACTION", "/Mobile/Gps" + "?codigoOperario=" + DorderelApplication.getCodigoOperario());
				startActivity(apgps);
				break;
			case OPT_GASTOS:
				Intent gasto = new Intent(this, GastosList.class);
				startActivity(gasto);
				break;
			case OPT_ENTREGA_HERRAMIENTA:
				Intent movimiento = new Intent(this, MovimientosList.class);
				movimiento.putExtra("ENTREGA_HERRAMIENTAS", true);
				startActivity(movimiento);
				break;
			case OPT_MOVIMIENTO_ARTICULOS:
				Intent movimientoArticulos = new Intent(this, MovimientosList.class);
				movimientoArticulos.putExtra("MOVIMIENTO_ARTICULOS", true);
				startActivity(movimientoArticulos);
				break;
			case OPT_SUPERVISION_OTS:
				Intent supervisor = new Intent(this, OnlineActivity.class);
				supervisor.putExtra("PARAM_HIDE_TITLE", true);
				if (Company.isSerki()) {
					supervisor.putExtra("PARAM_ACTION", "/Mobile/App?name=OTSupervisor" +
							"&codigoOperario=" + DorderelApplication.getCodigoOperario());
				} else {
					supervisor.putExtra("PARAM_ACTION", "/Mobile/App?name=Supervisor" +
							"&codigoOperario=" + DorderelApplication.getCodigoOperario());
				}
				// Opened for result with ACTIVITY_EDIT, so closing the supervisor page with
				// RESULT_OK triggers a sync; one flag gets a different page name.
				startActivityForResult(supervisor, ACTIVITY_EDIT);
				break;
			case OPT_OTS_ZONA:
				Intent supervisorZona = new Intent(this, OnlineActivity.class);
				supervisorZona.putExtra("PARAM_HIDE_TITLE", true);
				supervisorZona.putExtra("PARAM_ACTION", "/Mobile/App?name=OTZona" +
						"&codigoOperario=" + DorderelApplication.getCodigoOperario());
				startActivityForResult(supervisorZona, ACTIVITY_EDIT);
				break;
			case OPT_IIM:
				// Opened for result with SELECT_APARATO, so the picked device is handled by the
				// same branch in onActivityResult as the device list.
				Intent iimlist = new Intent(this, Company.isAsmon() ?
						AparatosActivity.class : AparatosParadosActivity.class);
				iimlist.putExtra("CREATE_ONLY", false);
				startActivityForResult(iimlist, SELECT_APARATO);
				break;
			case OPT_TPV:
				Intent tpvList = new Intent(this, OnlineActivity.class);
				tpvList.putExtra("PARAM_TITLE", "TPV");
				tpvList.putExtra("PARAM_ACTION", "/TPV/Cobro" + "?codigoOperario=" + DorderelApplication.getCodigoOperario());
				startActivity(tpvList);
				break;
			case OPT_CONTROL_VEHICULOS:
				Intent controlVehiculos = new Intent(this, ControlVehiculosActivity.class);
				startActivity(controlVehiculos);
				break;

			case OPT_PARTES_ALTA:
				// Uses PARAM_URL with the full service URL and lower-case path and parameter
				// names, instead of the relative PARAM_ACTION paths used by the other online
				// options.
				Intent onlineAltas = new Intent().setClass(this, OnlineActivity.class);
				onlineAltas.putExtra("PARAM_TITLE", "Partes de Alta");
				onlineAltas.putExtra("PARAM_URL",
						DorderelApplication.getServiceUrl() + "/mobile/app?name=partesalta"
								+ "&codigooperario=" + DorderelApplication.getCodigoOperario());
				onlineAltas.putExtra("PARAM_HIDE_TITLE", true);
				startActivity(onlineAltas);
				break;
			case OPT_AGENDA:
				Intent agenda;
				if (Company.isEverest() || Company.isUtebo()) {
					agenda = new Intent(this, AgendaEverestList.class);
				} else {
					agenda = new Intent(this, OnlineActivity.class);
					agenda.putExtra("PARAM_HIDE_TITLE", true);
					agenda.putExtra("PARAM_ACTION",
							"/Mobile/App?name=Agenda&codigoOperario=" + DorderelApplication.getCodigoOperario());
				}
				startActivity(agenda);
				break;
			case OPT_PRESUPUESTOS:
				Intent presupuestos = new Intent(this, PresupuestosList.class);
				startActivity(presupuestos);
				break;
			case OPT_ANOMALIAS:
				Intent anomalias = new Intent(this, AnomaliasActivity.class);
				startActivity(anomalias);
				break;
			case OPT_TRABAJOSINTERNOS:
				Intent trabajosInternos = new Intent(this, TrabajosInternosActivity.class);
				startActivity(trabajosInternos);
				break;
			case OPT_LLAMADAS:
				Intent llamadas = new Intent(this, LlamadasList.class);
				startActivity(llamadas);
				break;
			case OPT_GESTION_DOCUMENTAL:
				Intent onlineGestionDoc = new Intent(this, AparatosActivity.class);
				onlineGestionDoc.putExtra("CREATE_ONLY", false);
				startActivityForResult(onlineGestionDoc, SELECT_APARATO_GESTION_DOCUMENTAL);
				break;
			case OPT_OT_NEW:
				startActivity(new Intent(this, NuevaOTActivity.class));
				break;
			case OPT_INVENTARIO:
				Intent intentInventario = new Intent(this, InventarioActivity.class);
				startActivity(intentInventario);
				break;
			// The vacation and general calendars share CalendarioActivity and differ only in
			// IS_VACACIONES.
			case OPT_CALENDARIO_VACACIONES: {
				Intent intentInformacion= new Intent(this, CalendarioActivity.class);
				intentInformacion.putExtra("IS_VACACIONES",true);
				startActivity(intentInformacion);
				break;
			}
			case OPT_INFORMACION: {
				Intent intentInformacion= new Intent(this, OnlineActivity.class);
				intentInformacion.putExtra("PARAM_TITLE", "Informacion Zona");
				intentInformacion.putExtra("PARAM_ACTION", "/Mobile/InforAviso?name=InfoAviso"
						+ "&codigoOperario=" + DorderelApplication.getCodigoOperario());
				startActivity(intentInformacion);
				break;
			}
			case OPT_CALENDARIO: {
				Intent intentCalendario= new Intent(this, CalendarioActivity.class);
				intentCalendario.putExtra("IS_VACACIONES",false);
				startActivity(intentCalendario);
				break;
			}
		}
	}

	/**
	 * Opens the session screen for result. lastAction is set first, so onResume knows the session
	 * screen was just used. When a session is already active, pending work found by
	 * hasPendingClose blocks the screen, and its dialog redirects instead. One company flag skips
	 * that check.
	 */
	public void showSesion(View view) {
		lastAction = OPT_SESIONES;

		if (!Company.isMoncayo()) {
			if (DataContext.getSesiones().hasSesionActive(DorderelApplication.getCodigoOperario(),
					Company.checkOlderSessionsToClose()) && hasPendingClose(OPT_SESIONES)) {
				return;
			}
		}

		Intent sesion = new Intent(this, SesionActivity.class);
		startActivityForResult(sesion, ACTIVITY_SESION);
	}

	/**
	 * Same guard as showSesion, then opens the session list, which is a different list class for
	 * one company flag.
	 */
	public void showSesionList(View view) {
		lastAction = OPT_SESIONES;

		if (!Company.isMoncayo()) {
			if (DataContext.getSesiones().hasSesionActive(DorderelApplication.getCodigoOperario(),
					Company.checkOlderSessionsToClose()) && hasPendingClose(OPT_SESIONES)) {
				return;
			}
		}
		if (Company.isPrincipat()){
			Intent sesion = new Intent(this, SesionesListPrincipat.class);
			startActivityForResult(sesion, ACTIVITY_SESION);
		}else {
			Intent sesion = new Intent(this, SesionesList.class);
			startActivityForResult(sesion, ACTIVITY_SESION);
		}

	}

	public void showSincronizacion(View view) {
		showSincronizacion(false);
	}

	/**
	 * openedit selects between two screens. One is the data sync screen, started for result with a
	 * code onActivityResult does not handle. The other is the plain sync screen. The View handler
	 * always passes false.
	 */
	private void showSincronizacion(boolean openedit) {
		if (openedit) {
			Intent sincronizacion = new Intent(this, SincronizacionDataActivity.class);
			startActivityForResult(sincronizacion, ACTIVITY_SINCRONIZACION);
		} else {
			Intent sincronizacion = new Intent(this, SincronizacionActivity.class);
			startActivity(sincronizacion);
		}
	}

	/**
	 * Intent for returning to this activity; FLAG_ACTIVITY_CLEAR_TOP removes the activities above
	 * an existing instance. Used by the action bar home button and by the relaunch after login.
	 */
	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	/**
	 * SyncTask callback after each forced sync started with this activity as listener, on logout
	 * or exit. The login screen then opens for result, and cancelling it finishes the home screen.
	 */
	@Override
	public void onFinish() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, ACTIVITY_LOGIN);
	}

	// Oculta pestañas según el código de operario
	public void OcultaPestanasRamase() {

		// Two fixed groups of three operator codes each get a different set of frames hidden. With
		// no operator code nothing changes, and a code in neither group keeps all its frames.
		if (DorderelApplication.getCodigoOperario() != null) {


			if (DorderelApplication.getCodigoOperario().equals("0118") ||
					DorderelApplication.getCodigoOperario().equals("0119") || DorderelApplication.getCodigoOperario().equals("0120")) {

				ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameTareas, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameCronologia, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameContactos, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameFotos, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameOnline, View.GONE);
			}

			if (DorderelApplication.getCodigoOperario().equals("0121") || DorderelApplication.getCodigoOperario().equals("0146") ||
					DorderelApplication.getCodigoOperario().equals("0140")) {

				ViewUtils.setVisibility(this, R.id.frame_mantenimientos, View.GONE);
				ViewUtils.setVisibility(this, R.id.FrameAviso, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameRecordatorios, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameTareas, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameCronologia, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameSesion, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameContactos, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameFirmasExternas, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameFotos, View.GONE);
				ViewUtils.setVisibility(this, R.id.frameOnline, View.GONE);
			}
			
			
		}

	}
	
	 /**
	  * PermissionsChecker is a shared instance; once it records a completed check, later creations
	  * of this activity skip the request.
	  */
	 private void checkPermissions() {

		PermissionsChecker checker = PermissionsChecker.getInstance();
		if (checker.isChecked()) {
			return;
		}
		 
		checker.checkPermissions(this);
		 
	}

	/**
	 * Offers the battery-optimisation exemption at most once per process. The flag is set before
	 * the API check, so older devices are marked done too. From API 23 it asks PowerManager and,
	 * if the app is not exempt, opens the system request screen for this package. Any exception,
	 * such as no activity handling the intent, is swallowed.
	 */
	private void checkIgnoreBatterySaver() {
		if (batteryChecked) {
			return;
		}

		batteryChecked = true;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		try {
			String packageName = getPackageName();
			PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (!manager.isIgnoringBatteryOptimizations(packageName)) {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));

				startActivity(intent);
			}
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * Hides the ten secondary frames in one call; used for companies with the basic-view setting.
	 */
	private void setBasicMainView() {

		ViewUtils.setVisibility(this, View.GONE, R.id.frameRecordatorios, R.id.frameTareas, R.id.frameFichajes, R.id.frameVehiculos, R.id.frameContactos,
				R.id.frameStock, R.id.frameCronologia, R.id.frameFotos, R.id.frameSesion, R.id.frameOnline);


	}

	/**
	 * Deletes the cache directory recursively, then clears the WebView cache through a new WebView
	 * instance. Creating it needs the main thread, which is where onCreate calls this. Errors are
	 * logged and do not stop onCreate.
	 */
	public void clearAppCache(Context context) {
		try {
			File cacheDir = context.getCacheDir();
			deleteDir(cacheDir);
			
			File internalCacheDir = context.getCacheDir();
            File externalCacheDir = context.getExternalCacheDir();
            File webViewCacheDir = new File(context.getFilesDir(), "webviewCache");
            
            WebView webView = new WebView(context);
            webView.clearCache(true);
            
		} catch (Exception e) {
			Log.e("Cache MainAcitivity", e);
		}
	}
	
	/**
	 * Prints the cache directory contents to standard output. It is called right after
	 * clearAppCache, so any file listed survived the deletion. The directory path is printed once
	 * per file, or once when the cache is empty.
	 */
	private static void logCacheFiles(Context context) {
        File[] cacheFiles = context.getCacheDir().listFiles();
        if (cacheFiles != null && cacheFiles.length > 0) {
            for (File cacheFile : cacheFiles) {
                System.out.println("Cache File: " + cacheFile.getName());
                System.out.println("Cache Directory: " + context.getCacheDir().getAbsolutePath());
            }
        } else {
            System.out.println("Cache is already empty.");
            System.out.println("Cache Directory: " + context.getCacheDir().getAbsolutePath());
        }
    }
	
	/**
	 * Recursively deletes the app's files directory, including the directory itself; failures only
	 * print a stack trace.
	 */
	private static void clearInternalStorage(Context context) {
        try {
            deleteDir(context.getFilesDir());
            System.out.println("Internal storage cleared.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Clears WebView cache, form data and history through a throwaway WebView. It deletes the
	 * webviewCache folder under the cache dir and, from API 24, the app_webview folder under the
	 * data dir. From API 28 it also clears client certificate preferences and starts Safe Browsing
	 * initialisation, printing the callback results.
	 */
	private static void clearWebViewData(Context context) {
        try {
            WebView webView = new WebView(context);
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();

            File webViewCacheDir = new File(context.getCacheDir(), "webviewCache");
            deleteDir(webViewCacheDir);

            File webViewDataDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    new File(context.getDataDir(), "app_webview") : null;
            deleteDir(webViewDataDir);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.clearClientCertPreferences(() -> System.out.println("Client certs cleared"));
                WebView.startSafeBrowsing(context, success -> 
                        System.out.println("Safe browsing cleared: " + success)
                );
            }

            System.out.println("WebView Data completely cleared.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Deletes the code cache from API 21, the app_webview folder from API 24, and the external
	 * cache when one exists. On older APIs the ternaries pass null, which deleteDir accepts and
	 * reports as false.
	 */
	private static void clearAdditionalCache(Context context) {
        try {
            File codeCacheDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    context.getCodeCacheDir() : null;
            deleteDir(codeCacheDir);

            File webViewDataDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 
                    new File(context.getDataDir(), "app_webview") : null;
            deleteDir(webViewDataDir);

            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                deleteDir(externalCacheDir);
            }

            System.out.println("Additional cache cleared.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Recursive delete: a directory's children are deleted first, and the directory itself only if
	 * all of them succeeded. The first failure stops the walk and returns false, leaving the
	 * remaining entries in place. Files are deleted directly; null or a missing path returns
	 * false. Example: a directory holding two files deletes both, then itself, and returns true.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String child : children) {
				boolean success = deleteDir(new File(dir, child));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}
	
	/**
	 * Background fetch of conceptos through SyncData.syncConceptos, started from onCreate for one
	 * company flag. It is a static nested class, so it holds only the Context it is given. There
	 * is no onPostExecute, so the only lasting effect is whatever SyncData stores.
	 */
	private static class CallServiceConceptos extends AsyncTask<Void, Void, Void> {

		private final Context context;
		private SyncData syncServiceConcepto;

		public CallServiceConceptos(Context ctx) {
			context = ctx;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			syncServiceConcepto = new SyncData(context);
			syncServiceConcepto.syncConceptos();
			Log.d(TAG, "Conceptos Syncronizado");
			return null;
		}
	}

}
