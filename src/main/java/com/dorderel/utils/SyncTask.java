/*
 * Runs one chosen data synchronisation step against SyncData on an AsyncTask background thread
 * while a horizontal ProgressDialog shows progress on the thread that built the task. The first
 * execute argument picks the operation, and setTag supplies the object some operations need, so
 * setTag must be called before execute. Progress, text and range updates from SyncData come back
 * through the OnTaskProgressListener callbacks. Those callbacks post Messages to a Handler, which
 * applies them to the dialog. onPostExecute then shows an error alert if the notice sync failed,
 * dismisses the dialog, calls onFinish and restores screen orientation.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.data.DatabaseHelper;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.pci.OTPCI;
import com.dorderel.service.MessagesService;
import com.dorderel.service.SyncData;

/**
 * The Integer parameter is an operation code, and only params[0] is read. Progress is not sent
 * through AsyncTask's own progress channel; it travels through handler, so the ProgressDialog type
 * argument carries no data.
 */
public class SyncTask extends AsyncTask<Integer, ProgressDialog, Void>
		implements OnTaskProgressListener{
	/**
	 * Operation codes for execute(code); each value is a distinct case label in doInBackground's
	 * switch, and a code with no case does nothing.
	 */
	public static final int SYNC_USERS = 0;
	public static final int SYNC_APARATOS = 1;
	public static final int SYNC_ARTICULOS = 2;
	public static final int SYNC_CHECKLIST = 3;
	public static final int SYNC_ENGRASES = 4;
	public static final int SYNC_FORCE = 5;
	public static final int SYNC_CONTACTOS = 6;
	public static final int SYNC_MAESTROS = 7;
	public static final int SYNC_RECORDATORIOS = 8;
	public static final int SYNC_ALL_CONTACTOS = 9;
	public static final int SYNC_OT = 10;
	public static final int SYNC_PROVEEDORES = 11;
	public static final int SYNC_STOCK = 12;
	public static final int SYNC_TAREAS = 13;
	public static final int SYNC_AVISOS = 14;
	public static final int SYNC_MATERIALES_TRASPASADOS = 15;
	public static final int SYNC_INCIDENCIAS = 16;
	public static final int SYNC_CHECKLIST_ENGRASE = 17;
	public static final int SYNC_DATOS_TECNICOS = 18;
	public static final int SYNC_ACTAS = 19;
	public static final int SYNC_ADMINISTRADORES = 20;
	public static final int SYNC_MANDOS = 21;
    public static final int SYNC_ALL = 22;
    public static final int SYNC_CHECKLIST_SEGURIDAD = 23;
	public static final int SYNC_MANTENIMIENTO_PLUS = 24;
	public static final int SYNC_PLANNING_VEHICULOS = 25;
	public static final int SYNC_CAMPAIGNS = 26;
	public static final int SYNC_MATERIALES_ALMACEN = 27;
	public static final int SYNC_FIRMAS_AGRUPADAS = 28;
    public static final int SYNC_RESEND_FIRMAS_AVISOS = 29;
    public static final int SYNC_CLIENTES = 30;
	public static final int SYNC_TRABAJOS_OT = 31;
    public static final int SYNC_OTPCI = 32;
    public static final int SYNC_EQUIPOS = 33;
    public static final int SYNC_ALL_EVEREST = 34;
    public static final int SYNC_MATERIALES_OT = 35;
	public static final int SYNC_CARDS= 36;
	public static final int SYNC_INVENTARIO = 37;
	public static final int SYNC_RESEND_FIRMAS_ENGRASE = 38;
	public static final int SYNC_LLAMADAS = 39;
	public static final int SYNC_GASTOS = 40;
	public static final int SYNC_COTIZACIONES = 41;
	public static final int SYNC_AVISOS_STARTED = 42;
	public static final int SYNC_STOCK_ALL = 43;
	public static final int SYNC_APARATO = 44;
	public static final int SYNC_STOCK_SERKI = 45;
	public static final int SYNC_MOVIMIENTO_STOCK = 46;
	public static final int SYNC_ARTICULOS_STOCK = 47;
	public static final int SYNC_PRESUPUESTOS = 48;

	/**
	 * Log tag, used only when doInBackground catches an exception.
	 */
	private static final String TAG = "SyncTask";
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the SyncTask, normally the UI thread. That lets the listener callbacks,
	 * invoked from doInBackground, update the dialog safely. what codes: 0 sets range (arg1 =
	 * progress, arg2 = max), 1 adds one step, 2 sets the message text from obj.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// dialog stays null if init threw before creating it; every message is then dropped.
			if (dialog == null)
				return;
			if (msg.what == 0) {
				// Max is applied before progress, so the new position is measured against the new
				// range. For example, msg(0, arg1=3, arg2=10) gives 3 of 10 even if the old max
				// was 0.
				dialog.setMax(msg.arg2);
				dialog.setProgress(msg.arg1);
			} else if (msg.what == 1) {
				// Reads the dialog's current value, so increments accumulate from the last range
				// reset. After setRange(0,5), three increments show 3 of 5.
				int actual = dialog.getProgress() + 1;
				dialog.setProgress(actual);
			} else if (msg.what == 2 && msg.obj != null)
				dialog.setMessage(msg.obj.toString());
		}
	};
	
    /**
     * Created in init with the dialog's context and this task as listener; every operation in
     * doInBackground goes through it.
     */
    private SyncData syncService;
	private ProgressDialog dialog;
	private Activity lockActivity;
	/**
	 * Only suppresses dialog.show() in onPreExecute; handler messages still update the hidden
	 * dialog, and onPostExecute still runs its steps.
	 */
	private boolean silent;
	/**
	 * Stays 0 unless SYNC_AVISOS stores checkNewAvisos' result; a negative value makes
	 * onPostExecute show alertDialog.
	 */
	private int syncError=0;
	private OnSyncTaskEvent onSyncTaskEvent;
	private AlertDialog alertDialog;
	private String codigoAparato;
	/**
	 * Operation argument set by setTag. Several cases test its runtime type (Engrase,
	 * LineaEngrase, Aparato, OrdenTrabajo, LineaOT, String), while SYNC_EQUIPOS and
	 * SYNC_PRESUPUESTOS cast it directly.
	 */
	private Object tag;
	/**
	 * Date bounds passed unchanged to checkFirmasExternas by SYNC_FIRMAS_AGRUPADAS; null unless
	 * the five-argument constructor is used.
	 */
	private String desde,hasta;

	/**
	 * Every constructor funnels into init; the messageId variants resolve the text through the
	 * activity's resources first.
	 */
	public SyncTask(Activity activity) {
		init(activity, null, null, null,null,null);
	}

	public SyncTask(Activity activity, int messageId) {
		init(activity, activity.getResources().getText(messageId).toString(), null, null,null,null);
	}

	public SyncTask(Activity activity, String message) {
		init(activity, message, null, null,null,null);
	}

    /**
     * silent is assigned before init, but init does not read it; only onPreExecute does.
     */
    public SyncTask(Activity activity, boolean silent) {
        this.silent = silent;
        init(activity,null, null, null,null,null);
    }

	public SyncTask(Activity activity, int messageId, OnSyncTaskEvent onSyncTaskEvent) {
		init(activity, activity.getResources().getText(messageId).toString(), null, onSyncTaskEvent,null,null);
	}

	public SyncTask(Activity activity, String message, OnSyncTaskEvent onSyncTaskEvent) {
		init(activity, message, null, onSyncTaskEvent,null,null);
	}

	public SyncTask(Activity activity, String message, String codigoAparato, OnSyncTaskEvent onSyncTaskEvent) {
		init(activity, message, codigoAparato, onSyncTaskEvent,null,null);
	}

	/**
	 * The only constructor that sets desde and hasta, which SYNC_FIRMAS_AGRUPADAS needs.
	 */
	public SyncTask(Activity activity, int messageId, OnSyncTaskEvent onSyncTaskEvent,String desde,String hasta) {
		init(activity, activity.getResources().getText(messageId).toString(), null, onSyncTaskEvent,desde,hasta);
	}

	/**
	 * Must run on the thread that will show the dialogs, because the handler and alertDialog are
	 * tied to it. Any exception is swallowed, so fields after the failing statement stay null. For
	 * example, if ProgressDialog creation fails, dialog and syncService both stay null.
	 */
	public void init(Activity activity, String message, String codigoAparato, OnSyncTaskEvent onSyncTaskEvent,String desde,String hasta) {
		try {
			this.dialog = new ProgressDialog(activity);
			this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Not cancelable, so the user cannot dismiss the progress dialog while the background
			// work is still running.
			this.dialog.setCancelable(false);
			this.codigoAparato = codigoAparato;
			this.onSyncTaskEvent = onSyncTaskEvent;
			this.desde = desde;
			this.hasta = hasta;
			if (message != null)
				this.dialog.setMessage(message);
			// Posts range 0/0 through handler; the handler applies it later, once the constructing
			// thread's Looper processes the message.
			onSetRange(0, 0);
			// Uses the dialog's context, so the dialog must exist first; init's statement order
			// matters here.
			syncService = new SyncData(this.dialog.getContext(), this);
			// Built here, on the constructing thread, because the background thread has no Looper.
			getAlertDialog();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns this for chaining, such as new SyncTask(a).lockScreen(a).execute(code).
	 * onPostExecute unlocks the same activity and clears the reference, so the lock lasts for
	 * exactly one run.
	 */
	public SyncTask lockScreen(Activity activity) {
		this.lockActivity = activity;
		ViewUtils.lockScreenOrientation(activity);
		return this;
	}
	
	/**
	 * Runs on the UI thread before doInBackground; the try swallows failures from show, so the
	 * sync still proceeds.
	 */
	@Override
	protected void onPreExecute() {
		try {
			if (dialog != null && !silent)
				dialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Runs after doInBackground returns, including when it caught an exception. The order is
	 * fixed: error alert, then dialog dismissal, then the caller's onFinish, then the orientation
	 * unlock. One exception skips the remaining steps.
	 */
	@Override
	protected void onPostExecute(final Void unused) {
		try {
			// Only SYNC_AVISOS can make syncError negative, and it has already filled in the
			// title, icon, button and, for -1/-2/-3, the message.
			if (syncError<0 && alertDialog != null)
				alertDialog.show();
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// onFinish is called whether or not the sync succeeded; callers learn of failure only
			// through the alert.
			if (onSyncTaskEvent != null)
			    onSyncTaskEvent.onFinish();
			if (lockActivity != null)
			{
				ViewUtils.unlockScreenOrientation(lockActivity);
				lockActivity = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Created in init on the constructing thread, and filled in only when SYNC_AVISOS hits an
	 * error. Creation can fail, which is why onPostExecute also checks alertDialog for null. It
	 * uses the progress dialog's context, so dialog must have been built.
	 */
	protected AlertDialog getAlertDialog(){
	    if (this.alertDialog==null)
	        this.alertDialog = new AlertDialog.Builder(dialog.getContext()).create();
	    return this.alertDialog;
    }

	/**
	 * Selects the operation from params[0]. An empty params array throws, and the outer catch logs
	 * it. Each case runs its SyncData calls in sequence, so an exception in one call skips every
	 * later call of that case.
	 */
	@Override
	protected Void doInBackground(Integer... params) {
		try {
			// Codes with no matching case fall out of the switch and do nothing.
			switch (params[0]) {
				case SYNC_USERS:
					syncService.syncUsers();
					break;
				// Deliberately has no break. SYNC_MANDOS runs its own steps and then every
				// SYNC_FORCE step, so under the same Company flag resyncAllPendingMandos can run
				// twice.
				case SYNC_MANDOS:
					if (Company.isDaber())
						syncService.resyncAllPendingMandos();
					syncService.syncMandos(true);
					// continues with the forced sync
				case SYNC_FORCE:
					// sendAparatos runs before sync(false), so it is sent before the general sync.
					// Afterwards at most one flag-specific extra step runs, the first matching
					// branch of the else-if chain.
					syncService.sendAparatos();
					syncService.sync(false);
					if (Company.isDaber())
						syncService.resyncAllPendingMandos();
					else if (Company.isEpsilon())
						syncService.syncStock(null);
					else if (Company.isAswen())
						syncService.syncUsers();
					else if (Company.isSoren()) {
						syncService.syncTipoSesiones();
						syncService.syncVehiculos(null);
					}
					else if (Company.isExcelsior())
						syncService.syncArticulos(null);
					break;
				case SYNC_APARATOS:
					// The paginated check wins over the next flag check; syncAparatos is the
					// fallback when neither applies.
					if (Company.hasAparatosPaginated()) 
						syncService.syncAparatos2();
					else if (Company.isDomingo()) 
						syncService.syncAparatos3();
					else 
						syncService.syncAparatos();
					break;
                // Full refresh. It starts with config and users, then articles, devices,
                // checklists, engrases, notices, master tables, OTs, providers and stock. After
                // that come Company-flag-specific extras. Each phase calls onSetText with
                // resetRange true, so the bar restarts at 0/0 until SyncData sets a new range. A
                // flag can appear in more than one block; for example, syncAllContacts may run
                // more than once for some flags.
                case SYNC_ALL:
					// A database upgrade is attempted first under one flag; its failure is
					// swallowed so the sync carries on.
					if (Company.isAlapont()) {
						try {
							onSetText("Actualizando B.D....", true);
							DatabaseHelper.getInstance(DorderelApplication.getAppContext()).upgrade();
						} catch (Exception ex) {
						}
					}
                    onSetText("Sincronizando configuración...", true);
					syncService.syncConfig();
					syncService.syncUsers();

					onSetText("Sincronizando artículos...", true);
					syncService.syncArticulos(null);
                    if (Company.isCCMedico()) {
                        onSetText("Sincronizando equipos de medicion...", true);
                        syncService.syncEquipoMedicionTodos();
                        onSetText("Sincronizando emplazamiento...", true);
                        syncService.syncEmplazamientoTodos();
                        onSetText("Sincronizando tipos de equipo..", true);
                        syncService.syncTipoAparato();
                        onSetText("Sincronizando contactos..", true);
                        syncService.syncAllContacts();
                    } else if (Company.isAsvall()) {
						onSetText("Ubicaciones artículos..", true);
						syncService.syncUbicacionesArticulo();
					}

					// Only the dialog label differs between these branches; the device sync below
					// is the same call either way.
					if (Company.isAPM() || Company.isPuertas()) {
						onSetText("Sincronizando puertas...", true);
					} else {
						onSetText("Sincronizando aparatos...", true);
					}

                    if (Company.isEleymanApp()) {
                        syncService.checkNewRepasos();
                        syncService.checkNewIncidencias(false);
                    }
					// Unlike SYNC_APARATOS, there is no syncAparatos3 branch here.
					if (Company.hasAparatosPaginated()) 
						syncService.syncAparatos2();
					else
						syncService.syncAparatos();

					onSetText("Sincronizando checklist...", true);
					syncService.syncChecklist(false, 0, 0, null);
					if (Company.isBeltran())
						syncService.syncVerifylist();
					if (Company.isInyman()) 
						syncService.syncChecklistSeguridad();
					onSetText("Sincronizando engrases...", true);
					syncService.checkEngrases(true);
					syncService.resyncAllPending();

					onSetText("Sincronizando avisos...", true);
					syncService.resyncAllAvisosPending();
					if (Company.isTodosOperarios()) {
					    syncService.checkOldAvisos();
                    }
                    if (Company.isRuiz()) {
					    onSetText("Sincronizando resoluciones aviso...", true);
                        syncService.syncResolucionesAviso();
                    }
					syncService.checkNewAvisos(true);
					syncService.syncContadoresParte();
					syncService.syncParametros();
					if(Company.isRpaAutmatismos()){
						onSetText("Sincronizando calendario...", true);
						syncService.syncCalendarioVacaciones();
						syncService.syncCalendarioLaboral();
					}
					if (!Company.isGyH()) {
						onSetText("Sincronizando tipos de recordatorio...", true);
						syncService.syncTipoRecordatorios();
						onSetText("Sincronizando recordatorios...", true);
						syncService.checkRecordatorios(true, 0);
					}
					
					onSetText("Sincronizando zonas...", true);
					syncService.syncZonas();
					onSetText("Sincronizando tipos de sesiones...", true);
					syncService.syncTipoSesiones();
					onSetText("Sincronizando conceptos...", true);
					syncService.syncConceptos();
					onSetText("Sincronizando vehículos...", true);
					syncService.syncVehiculos(null);
					onSetText("Sincronizando delegaciones...", true);
					syncService.syncDelegaciones();
					onSetText("Sincronizando averías...", true);
					syncService.syncAverias();
					if (Company.isExcel()) {
						onSetText("Sincronizando resolucion...", true);
						syncService.syncResolucion();
					}
                    if (Company.isPrincipat()){
                        onSetText("Sincronizando motivos...", true);
                        syncService.syncMotivos();
                    }
					onSetText("Sincronizando almacenes...", true);
					syncService.syncAlmacenes();
					onSetText("Sincronizando OTs...", true);
					syncService.checkOTs(true);
					syncService.resyncAllPendingOTs(-1);
					onSetText("Sincronizando proveedores...", true);
					syncService.syncProveedores();
					if (!Company.isGyH()) {
                        onSetText("Sincronizando tareas...", true);
                        syncService.syncTareas(-1);
                    }
					onSetText("Sincronizando stock...", true);
					syncService.syncStock(null);
					if (Company.hasActas()){
					    onSetText("Sincronizando actas...", true);
                        syncService.syncPuntosActas();
                        syncService.checkNewActas(null, true);
                    }
					// Contacts are synced in this phase only for the listed flags; several of the
					// same flags pull contacts again further down.
					if (Company.isPolo() || Company.isAPM() || Company.isAlapont() || Company.isOndo() || Company.isValida() || Company.isGyH() ||
                            Company.isFersa() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isAcsa() || Company.isCiasur() || Company.isABA() || Company.isMeleva() || Company.isJaDelCampo()
                            || Company.isReco() || Company.isEnier() || Company.isRpaAutmatismos() || Company.isArtel() || Company.isKronolift() )
					{
                        onSetText("Sincronizando contactos...", true);
						syncService.syncAllContacts();
                    }
                    if (Company.hasEnicres()) {
                        onSetText("Sincronizando enicres...", true);
                        syncService.syncEnicres();
                    }
                    if (Company.hasControlVehiculos()){
						onSetText("Sincronizando Planning Vehiculos......", true);
						syncService.syncControlVehiculos(-1, true);
					}
					if (Company.isAsmon() || Company.isBeltran()) {
                        onSetText("Sincronizando campañas......", true);
                        syncService.syncCampaigns();
                    }
					if (Company.isAPM() || Company.isSorenEnergia() || Company.isAsvall() ) {
						onSetText("Sincronizando administradores......", true);
						syncService.syncAdministradores();
					}
					if( Company.isVertitec() ||  Company.isAicon() || Company.isLazaro() || Company.isIberia()
							|| Company.isPaneBianco() || Company.isOndo() || Company.isSerkiERP() ||Company.isNeuliftInmape() || Company.isOctavio() || Company.isElevatex() || Company.isZaragoza() || Company.isElectricidadAragon() ||
							Company.isKronolift() || Company.isDepablosERP() || Company.isDurango() || Company.isReincar() || Company.isElevan() || Company.isMalift() || Company.isArtel() || Company.isSalou()){
						onSetText("Sincronizando clientes......", true);
						syncService.syncClientes();
						if( Company.isVertitec() || Company.isIberia()){
							onSetText("Sincronizando formas de pago......", true);
							syncService.syncRemesas();
						}
					}
					if (Company.hasExtintoresBW()){
						syncService.syncCargas();
						syncService.syncAgentes();
						onSetText("Sincronizando OT PCIs...", true);
						syncService.checkOTPCIs(true);
					}
					if(Company.isErsce()){
						syncService.sendAnomalias();
						syncService.checkAnomalias(true, 0);
						syncService.resyncAllAnomaliasPending();
					}
					if(Company.isExtinsa()){
						onSetText("Sincronizando Cargas...", true);
						syncService.syncCargas();
						onSetText("Sincronizando Eficacias...", true);
						syncService.syncEficacias();
						onSetText("Sincronizando Agentes...", true);
						syncService.syncAgentes();
						onSetText("Sincronizando Modelos...", true);
						syncService.syncModelos();
						onSetText("Sincronizando Marcas...", true);
						syncService.syncMarcas();
						onSetText("Sincronizando Longitudes...", true);
						syncService.syncLongitudes();
					}
                    if (Company.hasCuestionarios()){
                        onSetText("Sincronizando cuestionarios...", true);
                        syncService.syncCuestionarios();
                    }
                    onSetText("Sincronizando empresas...", true);
                    syncService.syncEmpresas();
                    if(Company.isMalift()){
						onSetText("Sincronizando departamentos...", true);
						syncService.syncDepartamentos();
					}
                    if (Company.hasAltaOT(DorderelApplication.getCodigoOperario())) {
                        onSetText("Sincronizando negocios...", true);
                        syncService.syncNegocios();
                    }
                    if (Company.verPlantillaDatosTecnicos() || Company.hasExtintoresBW() || Company.isExtinsa()) {
                        onSetText(R.string.sync_plantillas_datos_tecnicos, true);
                        syncService.syncPlantillaDatosTecnicos();
                    }
                    if (Company.hasHistoricoParadoAndConflictivo() || Company.isMalift()) {
                        onSetText("Sincronizando motivos parado...", true);
                        syncService.syncMotivoParado();
                        onSetText("Sincronizando motivos conflictivo...", true);
                        syncService.syncMotivoConflictivo();
                    }
                    if (Company.isEnier()) {
                        onSetText("Sincronizando resoluciones aviso...", true);
                        syncService.syncResolucionesAviso();
                        onSetText("Sincronizando causas de Aviso...", true);
                        syncService.syncCausasAviso();
                        onSetText("Sincronizando efectos de Aviso...", true);
                        syncService.syncEfectosAviso();
                    }
					if(Company.isAL2Gruas()){
						onSetText("Sincronizando causas de Aviso...", true);
						syncService.syncCausasAviso();
					}
					if(Company.isRuiz()){
						onSetText("Sincronizando resoluciones aviso...", true);
						syncService.syncResolucionesAviso();
					}
					if(Company.isMaber())
						syncService.syncMandos(true);

                    if (Company.isOndo()){
						syncService.syncAllContacts();
                        syncService.syncTareas(-1);
                    }

					if(Company.isGyH()){
						syncService.syncAllContacts();
					}
					// Exactly one of these runs: syncVerifylist under the flag, otherwise
					// syncCards.
					if(Company.isBeltran()){
						onSetText("Sincronizando tipo de fases...", true);
						syncService.syncVerifylist();
					} else{
						onSetText("Sincronizando cards...", true);
						syncService.syncCards(null);
					}

                    if (Company.isAtp())
                        syncService.resyncAllPendingOTPCI(-1);

					if(Company.isReincar()){
						onSetText("Sincronizando Marcas...", true);
						syncService.syncMarcas();
						onSetText("Sincronizando Modelos...", true);
						syncService.syncModelos();
						onSetText("Sincronizando Tipos...", true);
						syncService.syncTipoAparato();
					}
						
					if(Company.isAsvall()){
						onSetText("Sincronizando inventarios...", true);
						syncService.syncInventario(true);
					}
					if (Company.isLinde()){
						onSetText("Sincronizando textos...", true);
						syncService.syncTextos(null);
					}
					break;

                // Shorter full sync with a fixed order: config, users, devices, checklist,
                // contacts and session types. It has no Company-specific extras apart from the
                // paginated device choice.
                case SYNC_ALL_EVEREST:
                    onSetText("Sincronizando configuración...", true);
                    syncService.syncConfig();
                    syncService.syncUsers();
                    onSetText("Sincronizando instalaciones...", true);
                    if (Company.hasAparatosPaginated())
                        syncService.syncAparatos2();
                    else
                        syncService.syncAparatos();
                    onSetText("Sincronizando checklist...", true);
                    syncService.syncChecklist(false, 0, 0, null);
                    onSetText("Sincronizando contactos...", true);
                    syncService.syncAllContacts();
                    onSetText("Sincronizando tipo sesiones...", true);
                    syncService.syncTipoSesiones();
                    break;

                case SYNC_CARDS:
                    syncService.sync(false);
                    syncService.syncCards(null);
                    break;

				case SYNC_CHECKLIST:
					syncService.syncChecklist(false, 0, 0, null);
                    if (!Company.isAsmon())
					    syncService.syncVerifylist();
                    syncService.syncChecklistSeguridad();
					break;
				// Planning types are always synced first. tag then picks the variant: an Engrase
				// gives a filtered checklist, a LineaEngrase gives a filled checklist, and
				// anything else, including null, gives the unfiltered checklist.
				case SYNC_CHECKLIST_ENGRASE:
					syncService.syncTiposPlanning();
					if (tag != null && tag instanceof Engrase){
						Engrase engrase = (Engrase) tag;
						// Under the flag, the month argument is replaced by tipoVisita parsed as
						// an int. A non-numeric value throws NumberFormatException, which ends the
						// case through the outer catch.
						syncService.syncChecklist(false, engrase.getEjercicio(), ((Company.isPrincipat())? Integer.parseInt(engrase.getTipoVisita()):engrase.getMes()), engrase.getCodigoAparato());
					}else if (tag != null && tag instanceof LineaEngrase){
						syncService.syncFillChecklist((LineaEngrase) tag);
					}
					else
						syncService.syncChecklist(false, 0, 0, null);
					break;

				case SYNC_ENGRASES:
					syncService.checkEngrases(true);
					syncService.resyncAllPending();
					break;
				case SYNC_RECORDATORIOS:
					syncService.checkRecordatorios(true, 0);
					break;
				case SYNC_CONTACTOS:
					// Without an Aparato tag nothing is synced, and no error is raised.
					if (tag != null && tag instanceof Aparato)
						syncService.syncContactos(((Aparato) tag)
								.getCodigoAparato());
					break;
				case SYNC_ALL_CONTACTOS:
					syncService.syncAllContacts();
					break;
				// The master-data refresh runs first; the sync-config message is then queued and
				// processed together with any other pending messages through a new
				// MessagesService.
				case SYNC_MAESTROS:
					actualizarMaestros();
					DataContext.getMessages().addSyncConfigMessage();
					(new MessagesService(syncService.getContext())).processMessages();
					break;
				case SYNC_OT:
					syncService.checkOTs(true);
					syncService.resyncAllPendingOTs(-1);
                    break;
				case SYNC_TRABAJOS_OT:
					if (tag != null && tag instanceof OrdenTrabajo){
						OrdenTrabajo ot = (OrdenTrabajo) tag ;
						syncService.syncTrabajosOt(ot.getIdOT(),ot);
					}
					break;
                case SYNC_MATERIALES_OT:
                    if (tag != null && tag instanceof LineaOT){
                        LineaOT linea = (LineaOT) tag;
                        syncService.syncMaterialesOT(linea.getIdOT(), linea);
                    }
                    break;
                case SYNC_PROVEEDORES:
					syncService.syncProveedores();
					break;
				case SYNC_ARTICULOS:
					syncService.syncArticulos(null);
					if (Company.isRac()) {
						syncService.syncProductos();
					} else if (Company.isAsvall()) {
						syncService.syncUbicacionesArticulo();
					}
					break;
				case SYNC_ARTICULOS_STOCK:
					syncService.syncArticulos(null);
					syncService.syncStock(null);
					if (Company.isAsvall())
						syncService.syncUbicacionesArticulo();
					break;
				case SYNC_STOCK:
					syncService.syncArticulos(null);
					// A String tag limits the stock sync to that value; any other tag, or null,
					// passes null.
					if (tag != null && tag instanceof String)
						syncService.syncStock(tag.toString());
					else
						syncService.syncStock(null);
					if (Company.isAsvall())
						syncService.syncUbicacionesArticulo();
					break;
				case SYNC_STOCK_SERKI:
                    // Runs only when the current operator has a non-null store code. Within that
                    // block, tag must be non-null, because its toString() is passed straight
                    // through.
                    if (DataContext.getUsers().getCodigoAlmacen(DorderelApplication.getCodigoOperario())!=null) {
                        onSetText("Sincronizando Stock ...", true);
                        if (Company.isSerkiERP() || Company.isNeuliftInmape())
						    syncService.syncStockSerki(tag.toString());
                        if (Company.isElevabal())
                            syncService.syncStockEleva(tag.toString());
                    }
                    break;
				case SYNC_TAREAS:
					syncService.syncTareas(-1);
					break;
				case SYNC_AVISOS_STARTED:
					syncService.sendAvisosStarted();
					break;
				// Pending notices are resent before new ones are checked, so a negative result
				// from checkNewAvisos does not undo the resend.
				case SYNC_AVISOS:
					syncService.resyncAllAvisosPending();
                    if (Company.isTodosOperarios()) {
                       syncService.checkOldAvisos();
                    }
					// checkNewAvisos' return value is kept for onPostExecute; negative means
					// failure.
					syncError=syncService.checkNewAvisos(true);
					// The alert is only configured here, off the UI thread; onPostExecute shows
					// it. For example, -2 sets the sin_respuesta text. A negative code other than
					// -1, -2 or -3 still shows the alert, with no message set.
					if (syncError<0){
						dialog.cancel();
						getAlertDialog().setTitle("Error sincronizando Avisos");
	
						getAlertDialog().setIcon(android.R.drawable.ic_dialog_alert);
						getAlertDialog().setButton(AlertDialog.BUTTON_NEUTRAL , "OK", (d, which) -> d.cancel());
						switch (syncError){
							case -1:
								getAlertDialog().setMessage(DorderelApplication.getAppContext().getText(R.string.sin_conexion));
								break;
							case -2:
								getAlertDialog().setMessage(DorderelApplication.getAppContext().getText(R.string.sin_respuesta));
								break;
							case -3:
								getAlertDialog().setMessage(DorderelApplication.getAppContext().getText(R.string.sync_exception));
								break;
							}
						}
					break;
				case SYNC_MATERIALES_TRASPASADOS:
					syncService.checkMaterialesTraspasados(true);
					break;
				case SYNC_MATERIALES_ALMACEN:
				    syncService.checkMaterialesAlmacen(null);
				    break;
				case SYNC_INCIDENCIAS:
					syncService.resyncAllIncidenciasPending();
					syncService.checkNewIncidencias(true);
					break;
				case SYNC_DATOS_TECNICOS:
                    if (Company.verPlantillaDatosTecnicos() || Company.hasExtintoresBW() || Company.isExtinsa())
                        syncService.syncPlantillaDatosTecnicos();
					else
					    syncService.syncDatosTecnicos();
					break;
					
				case SYNC_LLAMADAS:
					syncService.getLlamadas(true, 0);
					break;
				case SYNC_COTIZACIONES:
					syncService.syncCotizaciones();
					break;
				case SYNC_GASTOS:
					syncService.sendGastos();
                    syncService.sendFotos();
					break;
				case SYNC_ACTAS:
					syncService.syncPuntosActas();
					syncService.checkNewActas(null, true);
					break;
				case SYNC_ADMINISTRADORES:
					syncService.syncAdministradores();
					break;
                case SYNC_CHECKLIST_SEGURIDAD:
                    syncService.syncChecklistSeguridad();
                    break;
				case SYNC_MANTENIMIENTO_PLUS:
					syncService.checkNewMantenimientoPlus(null);
					break;
				case SYNC_PLANNING_VEHICULOS:
					syncService.syncControlVehiculos(-1, true);
					break;
				case SYNC_CAMPAIGNS:
					syncService.syncCampaigns();
					break;
                case SYNC_FIRMAS_AGRUPADAS:
                    // desde and hasta are null unless the five-argument constructor supplied them.
                    syncService.checkFirmasExternas(desde, hasta);
                    break;
                case SYNC_RESEND_FIRMAS_AVISOS:
                    syncService.sendFirmasAviso();
                    break;
                case SYNC_RESEND_FIRMAS_ENGRASE:
                    syncService.sendFirmasEngrase();
                    break;
                case SYNC_CLIENTES:
                    syncService.syncClientes();
                    break;
				case SYNC_OTPCI:
					syncService.checkOTPCIs(true);
					if (Company.isAtp())
                        syncService.resyncAllPendingOTPCI(-1);
					break;
                case SYNC_EQUIPOS:
                    // Cast without a type check: a tag that is not an OTPCI throws
                    // ClassCastException, and a null tag throws on getId(); the outer catch logs
                    // either.
                    OTPCI pci = (OTPCI) tag;
                    syncService.checkEquipos(false, pci.getId() , null);
                    break;
				case SYNC_INVENTARIO:
					onSetText("Enviando inventario...", true);
					// The same send as SYNC_MOVIMIENTO_STOCK but with true and no article refresh
					// afterwards.
					syncService.sendMovimientosStock(true);
					break;
				case SYNC_STOCK_ALL:
					syncService.syncArticulosTodos();
					if (tag != null && tag instanceof String)
						syncService.syncStock(tag.toString());
					else
						syncService.syncStock(null);
					break;
				case SYNC_APARATO:
					syncService.syncAparatos();
					break;
				case SYNC_MOVIMIENTO_STOCK:
					syncService.sendMovimientosStock(false);
					syncService.syncArticulos(null);
					break;
				case SYNC_PRESUPUESTOS:
					// A non-String tag throws ClassCastException here. A non-empty code selects
					// the overload that takes the code; otherwise the one-argument overload is
					// used.
					String codigo = (String) tag;
					if (!StringUtils.isEmpty(codigo))
						syncService.checkPresupuestos(true, codigo);
					else
						syncService.checkPresupuestos(true);
					break;
			}
		} catch (Exception ex) {
			// Logs the exception without rethrowing, so the task still completes normally and
			// onPostExecute runs.
			Log.e(TAG, ex);
		}
		// AsyncTask<…, Void> requires a return value; null is the only Void value.
		return null;
	}

    /**
     * Master-data refresh used by SYNC_MAESTROS, overlapping the master-table part of SYNC_ALL.
     * Each labelled step resets the bar through onSetText. Unlike SYNC_ALL, it syncs config late
     * in the sequence, not first.
     */
    private void actualizarMaestros() {
        syncService.syncContadoresParte();
        syncService.syncParametros();
        onSetText("Sincronizando zonas...", true);
        syncService.syncZonas();
        onSetText("Sincronizando conceptos...", true);
        syncService.syncConceptos();
        onSetText("Sincronizando vehículos...", true);
        syncService.syncVehiculos(null);
        onSetText("Sincronizando delegaciones...", true);
        syncService.syncDelegaciones();
        onSetText("Sincronizando averías...", true);
        syncService.syncAverias();
        if (Company.isPrincipat()){
            onSetText("Sincronizando motivos...", true);
            syncService.syncMotivos();
        }
        onSetText("Sincronizando tipos de recordatorio...", true);
        syncService.syncTipoRecordatorios();
        onSetText("Sincronizando tipos de sesiones...", true);
        syncService.syncTipoSesiones();
        onSetText("Sincronizando almacenes...", true);
        syncService.syncAlmacenes();
        if (Company.hasCuestionarios()){
            onSetText("Sincronizando cuestionarios...", true);
            syncService.syncCuestionarios();
        }
        onSetText("Sincronizando configuración...", true);
        syncService.syncConfig();
        if (Company.hasAltaOT(DorderelApplication.getCodigoOperario())) {
            onSetText("Sincronizando negocios...", true);
            syncService.syncNegocios();
        }
        if (Company.isHasFEC()) {
            onSetText("Sincronizando empresas EC...", true);
            syncService.syncEmpresaEC();
        }
        if (Company.hasActas()){
            onSetText("Sincronizando puntos de actas...", true);
            syncService.syncPuntosActas();
        }
        if (Company.hasEnicres()) {
            onSetText("Sincronizando enicres...", true);
            syncService.syncEnicres();
        }
        // syncTiposAviso can run twice when both this flag list and the next one match; the shown
        // flags include one that appears in both lists.
        if (Company.isGeXXI() || Company.isDuplex() || Company.isCamprubi() || Company.isCamprubiDorderelE() || Company.isPlamber() ||
                Company.isBidea() || Company.isMitopu() || Company.isOmegaTarraco() || Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() || Company.isFersa()) {
            onSetText("Sincronizando tipos de Aviso...", true);
            syncService.syncTiposAviso();
        }
        if(Company.isPhilbert() || Company.isFersa()) {
            onSetText("Sincronizando tipos de Asistencia...", true);
            syncService.syncTiposAviso();
        }
        if(Company.isBeltran()){
			onSetText("Sincronizando fases OT......", true);
			syncService.syncCampaigns();
        }
        if (Company.isAlapont()) {
            onSetText("Sincronizando estados recordatorio...", true);
            syncService.syncEstadoRecordatorios();
        }
        onSetText("Sincronizando empresas...", true);
        syncService.syncEmpresas();
        if(Company.isMalift()){
            onSetText("Sincronizando departamentos...", true);
            syncService.syncDepartamentos();
        }
        if( Company.isVertitec() ||  Company.isIberia()){
            onSetText("Sincronizando formas de pago......", true);
            syncService.syncRemesas();
        }
        if (Company.verPlantillaDatosTecnicos() || Company.hasExtintoresBW() || Company.isExtinsa()) {
            onSetText(R.string.sync_plantillas_datos_tecnicos, true);
            syncService.syncPlantillaDatosTecnicos();
        }
        if (Company.hasExtintoresBW()){
            syncService.syncCargas();
            syncService.syncAgentes();
        }
        if(Company.isExtinsa()){
            onSetText("Sincronizando Cargas...", true);
            syncService.syncCargas();
            onSetText("Sincronizando Eficacias...", true);
            syncService.syncEficacias();
            onSetText("Sincronizando Agentes...", true);
            syncService.syncAgentes();
            onSetText("Sincronizando Modelos...", true);
            syncService.syncModelos();
            onSetText("Sincronizando Marcas...", true);
            syncService.syncMarcas();
            onSetText("Sincronizando Longitudes...", true);
            syncService.syncLongitudes();
        }
        if (Company.hasHistoricoParadoAndConflictivo() || Company.isMalift()) {
            onSetText("Sincronizando motivos parado...", true);
            syncService.syncMotivoParado();
            onSetText("Sincronizando motivos conflictivo...", true);
            syncService.syncMotivoConflictivo();
        }
        // An else-if chain: only the first matching flag's step runs, even if later flags also
        // match.
        if (Company.isEnier()) {
            onSetText("Sincronizando resoluciones aviso...", true);
            syncService.syncResolucionesAviso();
            onSetText("Sincronizando causas de Aviso...", true);
            syncService.syncCausasAviso();
            onSetText("Sincronizando efectos de Aviso...", true);
            syncService.syncEfectosAviso();
        } else if(Company.isAL2Gruas()){
            onSetText("Sincronizando causas de Aviso...", true);
            syncService.syncCausasAviso();
        } else if(Company.isAscensoresMarin() || Company.isFramidasa()){
            onSetText("Sincronizando tipos aparato..", true);
            syncService.syncTipoAparato();
        } else if(Company.isRuiz()){
            onSetText("Sincronizando resoluciones aviso...", true);
            syncService.syncResolucionesAviso();
        } else if(Company.isBeltran()) {
			onSetText("Sincronizando tipo de fases...", true);
			syncService.syncVerifylist();
		} else if(Company.isAsvall()){
			onSetText("Sincronizando ubicaciones artículos...", true);
			syncService.syncUbicacionesArticulo();
			onSetText("Sincronizando inventario...", true);
			syncService.syncInventario(true);
		} else if(Company.isJaca()) {
			onSetText("Sincronizando frecuencias de Mantenimiento...", true);
			syncService.syncFrecuenciasMantenimiento();
		} else if(Company.isCiasur()) {
			onSetText("Sincronizando Contactos...", true);
			syncService.syncAllContacts();
		}
        // Independent of the chain above, so it runs whenever its own flag is set.
        if (Company.isBaseRetec()){
			onSetText("Sincronizando cards...", true);
            syncService.syncCards(null);
        }
		if (Company.isLinde()){
			onSetText("Sincronizando textos...", true);
			syncService.syncTextos(null);
		}
    }

	/**
	 * Callable from any thread, because it only posts to handler. The text message is sent before
	 * the range reset, so the handler applies the label first and then sets the bar to 0/0.
	 */
	@Override
	public void onSetText(String text, boolean resetRange) {
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = text;
		handler.sendMessage(msg);
        // With resetRange false, the current progress and max stay as they were.
        if (resetRange)
            onSetRange(0,0);
	}

	/**
	 * Resolves the resource through syncService's context, so it needs init to have created
	 * syncService.
	 */
	public void onSetText(int resId, boolean resetRange) {
        onSetText(syncService.getContext().getString(resId), resetRange);
	}

	/**
	 * Posts what=0 with actual in arg1 and max in arg2; the handler sets max first, then progress.
	 */
	@Override
	public void onSetRange(int actual, int max) {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.arg1 = actual;
		msg.arg2 = max;
		handler.sendMessage(msg);
	}

	/**
	 * Posts what=1; the handler adds one to whatever progress the dialog currently shows.
	 */
	@Override
	public void onIncrement() {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Must be called before execute so that doInBackground sees the value. Each operation reads it
	 * at most once, and the task never clears it.
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}
}
