package com.dorderel.service;
import android.content.Context;
import android.content.Intent;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoStock;
import com.dorderel.data.RepoUsers;
import com.dorderel.models.Engrase;
import com.dorderel.models.Stock;
import com.dorderel.models.User;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.LoginModel;
import com.dorderel.utils.OnTaskProgressListener;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.TokenResponseModel;
import com.dorderel.utils.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Pushes local changes to the sync service and pulls server data into the local repositories.
 * Which steps run depends on the Company flags. Most steps catch and log their own errors, so one
 * failing step does not stop the rest.
 */
@SuppressWarnings("unchecked")
public class SyncData {

    private static final String TAG = "SyncData";

    private static final String NEWVERSION_CHECK_URL = Company.getNewVersionCheckUrl();

    private static final Object lockSyncCheck = new Object();
    private static final Object lockAvisosCheck = new Object();
    private static final Object lockEngrases = new Object();
    private static final Object losckOTsCheck = new Object();
    private static final Object lockNewOt = new Object();
    private static final Object lockOt = new Object();
    private static final Object lockFichajes = new Object();
    private static final Object lockAuditorias = new Object();
    private static final Object lockPresencias = new Object();
    private static final Object lockFotosAparatos = new Object();
    private static final Object lockFotos = new Object();
    private static final Object losckSesiones = new Object();
    private static final Object lockSyncOTPCI = new Object();

    private static final String TIPOS_PLANNING_URL = "/Data/TiposPlanning";
    private static final String TIPO_APARATO_URL = "/Data/TipoAparato";
    private static final String STOCK_URL = "/Data/Stock";
    private static final String USERS_URL = "/Data/Users";
    private static final String TIPO_AVISOS_URL = "/Data/tipomanualAvisos";
    private static final String TIPO_SESIONES_URL = "/Data/TipoSesiones";
    private static final String STOCK_URL_ELEVA = "/Data/StockElevabalear";
    private static final String SESIONES_SEND_URL = "/Sesiones/Update";
    private static final String SESIONES_CHECK_ACTUAL = "/Sesiones/Actual";
    private static final String SESIONES_CHECK_HORARIO_SOREN = "/Sesiones/CheckHorarioSoren";
    private static final String SESIONES_CHECK_FIN_HORARIO_SOREN = "/Sesiones/CheckFinHorarioSoren";
    private static final String SESIONES_CHECK_24H_ALAPONT = "/Sesiones/Check24hAlapontNew";
    private static final String SESIONES_CHECK_HORAS_ACUMULADAS = "/Sesiones/HorasOperarios2";
    private static final String SUPERVISIONES_UPDATE_URL = "/Supervisiones/Check";
    private static final String TIPO_RECORDATORIOS_URL = "/Data/TipoRecordatorios";
    private static final String VERIFYLISTDEF_URL = "/Data/VerifylistDef";
    private static final String UPDATE_INVENTARIOS = "/Inventarios/Update";
    private static final String SEND_DEVICE_TOKEN_URL = "/Data/registerToken";
    private static final String SEND_PRINTED_TICKET_URL = "/Data/sendTicketPrinted";
    private static final String RESOLUCION_URL = "/Data/Resolucion";
    private static final String VEHICULOS_CHECK_URL = "/Vehiculos/CheckVehMan";
    private static final String VEHICULOS_URL = "/Vehiculos/Get";
    private static final String TEXTOS_URL = "/Presupuestos/GetTextos";
    private static final String SOLICITUDES_SEND_URL = "/SolicitudesPresupuesto/Update";
    private static final String VEHICULOS_CONTROL_URL = "/Vehiculos/GetVehMan";
    private static final String VEHICULOS_CARBURANTE_SEND_URL = "/Vehiculos/Update";
    private static final String TPV_GET_REFERENCIA_URL = "/TPV/GetReferencia";
    private static final String TPV_GET_ESTADO_URL = "/TPV/GetEstado";
    private static final String TAREAS_SEND_URL = "/Tareas/Update";
    private static final String ZONES_URL = "/Data/Zonas";
    private static final String STOCK_URL_SERKI = "/Data/StockSerki";
    private static final String RESYNC_DORDEREL_URL = "https://sync-host.example/PDAActions/resync";
    private static final String STOCK_CUSTOM_EPSILON_URL = "/Data/StockEpsilon";
    private static final String UBICACIONES_ARTICULO_URL = "/Data/UbicacionesArticulo";
    private static final String TIPO_FRECUENCIAS_MANTENIMIENTO_URL = "/Data/TipoFrecuenciasMantenimiento";
    private static final String TAREAS_CHANGE_USER_URL = "/Tareas/ChangeUser";

    private static Date lastSyncContactos;
    private static Date lastSyncRecordatorios;

    private String url = null;
    private final Context context;
    private final OnTaskProgressListener onTaskProgressListener;

    public SyncData(Context context) {
        this.context = context;
        this.onTaskProgressListener = null;
    }

    public SyncData(Context context, OnTaskProgressListener onTaskProgressListener) {
        this.context = context;
        this.onTaskProgressListener = onTaskProgressListener;
    }

    /**
     * Synchronized on the instance, so two sync calls on the same SyncData run one after the
     * other. Separate instances are not serialized by this lock. Within a run, the local items are
     * sent before the new items are checked, and the messages, logs and version check run last.
     */
    public synchronized void sync(boolean forcedSync) {
        Log.i(TAG, "Starting sync...");

        // Runs before the connection test because it only reads local reminders and posts
        // notifications. It therefore also fires when offline.
        checkNotificacionLazaro();

        if (!this.hasConnection())
            return;

        if (Company.isSorenEnergia()) {
            this.checkEngrases(false);
            this.checkOTs(false);
        }
        if (Company.isExcel()) {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (!StringUtils.isEmpty(codigoOperario)) {
                User usuario = DataContext.getUsers().getByUsername(codigoOperario);
                // An autonomous operator gets the reduced syncAutonomo run, and the return skips
                // everything below.
                if (usuario != null && usuario.isAutonomo()) {
                    syncAutonomo();
                    return;
                }
            }
        }

        this.syncContadoresParte();
        this.sendRecordatorios();
        this.sendGps();
        this.sendNewAvisos();
        if (Company.isDaber())
            this.sendNewMandos();
        if (Company.hasAltaOT(DorderelApplication.getCodigoOperario()))
            this.sendNewOTs();
        if (!Company.isAso())
            this.sendNewIncidencias();
        if (Company.isErsce())
            this.sendNewAtrapamientos();
        this.sendAvisosReaded();
        if (Company.isBeltran())
            this.sendAvisosJustificados();
        if (Company.isErsce()) {
            this.sendAtrapamientosReaded();
        }
        this.sendIncidenciasReaded();
        if (Company.isAcsa())
            this.sendRecordatoriosReaded();
        if (!Company.isPuertas())
            this.sendContactos();
        this.sendAvisos();
        this.sendEngrases();
        this.sendOTs();
        this.sendPartes();
        if (!Company.isAso()) {
            this.sendIncidencias();
            this.sendActas();
        }
        if (Company.isVilber())
            this.sendPartesDiarios();
        if (Company.isErsce()) {
            this.sendAnomalias();
            this.sendNewRepasos();
            this.sendRepasosReaded();
            this.sendRepasos();
            this.sendAtrapamientos();
            // The broadcast for new atrapamientos is sent here, separately from the combined
            // broadcast further down.
            if (this.checkNewAtrapamientos(false) > 0)
                context.sendBroadcast(new Intent("com.dorderel.service.NewItemsReceived"));
        } else if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco() || Company.isMaber()) {
            this.sendMandos();
        }
        if (Company.hasControlVehiculos())
            syncControlVehiculos(-1, false);
        if (Company.isGeXXI()) {
            this.sendNewMantenimientosPlus();
            this.sendMantenimientosPlus();
        }
        if (Company.isElevabal())
            checkMaterialesAlmacen(null);

        this.sendFirmasExternas();

        if (Company.isLevagalia()) {
            sendNotasEngrase();
        }

        if (Company.verPlantillaDatosTecnicos())
            sendDatosTecnicosPlantilla();

        this.checkSyncPDA();

        if (Company.isOctavio())
            this.checkRecordatorios(false, 0);

        // The flag asks checkNewAvisos for its full mode for Level Murcia and Linde. It is always
        // false for other companies on this path.
        int newAvisos = this.checkNewAvisos(Company.isLevelMurcia() || Company.isLinde());
        if (Company.isTodosOperarios())
            this.checkOldAvisos();
        // The full check happens only when Kronolift and the caller forced the sync.
        int newEngrases = this.checkEngrases(Company.isKronolift() && forcedSync);

        int newIncidencias = 0;
        if (!Company.isAso())
            newIncidencias = this.checkNewIncidencias(false);

        int newActas = 0;
        if (Company.hasActas())
            newActas = this.checkNewActas(null, false);
        if (!Company.isPuertas())
            this.checkRecordatorios(false, 0);

        if (Company.isErsce()) {
            this.sendAnomalias();
            this.checkAnomalias(true, 0);
            this.resyncAllAnomaliasPending();
        }
        if (Company.isMecano()) {
            this.sendMaterialesTraspasados();
            this.checkMaterialesTraspasados(false);
        }
        if (Company.hasAsignacionArticulos())
            this.sendMaterialesAlmacen();

        if (Company.isAsvall() || Company.isTeams())
            sendSolicitudesPresupuesto();

        if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco() || Company.isMaber())
            this.syncMandos(false);
        if (Company.isDaber())
            this.resyncAllPendingMandos();

        int newOTs = this.checkOTs(false);
        if (Company.hasExtintoresBW()) {
            sendOTPCIs();
            newOTs += this.checkOTPCIs(false);
        }

        // One broadcast covers all new item kinds. The literal 0 adds nothing to the sum. Any
        // single positive count is enough to trigger it.
        if (newEngrases + newAvisos + newOTs + 0 + newIncidencias + newActas > 0) {
            Intent i = new Intent("com.dorderel.service.NewItemsReceived");
            context.sendBroadcast(i);
        }

        if (!Company.isPuertas()) {
            this.sendTareas();
            this.sendFichajesVehiculo();
            this.sendFotosAparato();
        }
        if (Company.isAsmon())
            this.sendIIM();

        this.sendFichajes();
        if (Company.isAsmon()) {
            this.sendAuditorias();
            this.sendPresencias();
        }

        if (!Company.isPuertas())
            this.checkContactos(null, false, 0);
        if (!Company.isAso())
            this.sendPedidos();
        this.sendFotosRecuperar();
        this.sendFotos();
        this.sendSesiones();
        this.sendAparatos();
        if (Company.isOctavio() || Company.isRpaAutmatismos())
            this.sendCards();
        if (Company.hasGastos())
            this.sendGastos();
        if (!Company.isAso()) {
            this.sendMovimientosStock(false);
            sendCarburante();
        }

        if (Company.isCentral() || Company.isAlapont())
            this.syncStock("");

        if (Company.isLinde()) {
            sendPresupuestos();
            checkPresupuestos(true);
        }

        if (Company.isAtp())
            this.resyncAllPendingOTPCI(-1);

        if (Company.isGopla() || Company.isTeams() || Company.isAsgonza() || Company.isJarama() || Company.isLazaro())
            this.sendDatosTecnicos();

        // Because && binds tighter than ||, the newAvisos == 0 and not-Extinsa and not-Sigma test
        // only gates the first group. Alapont, Arcangel, Serki, Servicon, Magg and Serviates reply
        // regardless of newAvisos.
        if (newAvisos == 0 && !Company.isExtinsa() && !Company.isSigma() || Company.isAlapont() || Company.isArcangel() || Company.isSerki()
                || Company.isServicon() || Company.isMagg() || Company.isServiates())
            this.replyNotificaciones();

        if (newAvisos == 0 && Company.isPhilbert()) {
            replyNotificacionesIncidencias();
        }

        this.checkMessages();
        this.sendMessages();
        this.sendAppLog();
        this.sendRegistroOperarios();
        this.checkNewVersion();

        Log.i(TAG, "Sync ended");
    }

    /**
     * Between 08:00 and 19:00 today, this posts reminders for today's planned engrases that have a
     * scheduled time and no reading yet. Seconds are zeroed, but milliseconds keep the current
     * value. Both bounds are exclusive because after and before are strict. Any exception,
     * including a malformed time, is only logged.
     */
    public void checkNotificacionLazaro() {
        try {
            Calendar calendar = Calendar.getInstance();
            Date ahora = calendar.getTime();
            calendar.set(Calendar.SECOND, 0);

            // Each of these set calls writes back the field's current value. The date stays today,
            // and only the hour, minute and second change.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)); // year
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)); // month -1
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)); // day
            calendar.set(Calendar.HOUR_OF_DAY, 8); // hour
            calendar.set(Calendar.MINUTE, 0); // minute
            calendar.set(Calendar.SECOND, 0); // second
            Date horaInicio = calendar.getTime();

            // The same calendar is reused. horaInicio was already read as a separate Date, so
            // moving the hour to 19 does not change it.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)); // year
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)); // month -1
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)); // day
            calendar.set(Calendar.HOUR_OF_DAY, 19); // hour
            calendar.set(Calendar.MINUTE, 0); // minute
            calendar.set(Calendar.SECOND, 0); // second
            Date horaFin = calendar.getTime();

            if (Company.isLazaro()) {
                if (ahora.after(horaInicio) && ahora.before(horaFin)) {
                    List<Engrase> lista = DataContext.getEngrases().getAllActivePlanificadoHoy(DorderelApplication.getCodigoOperario());
                    for (Engrase engrase : lista) {
                        if (engrase.getHoraProgramada() != null && engrase.getFechaLectura() == null) {
                            // The scheduled time must be "H:mm" or "HH:mm". A value without ':' or
                            // with non-numeric parts throws here. The outer catch then ends the
                            // loop, so later engrases are not checked in this run.
                            String[] horaProgramada = engrase.getHoraProgramada().split(":");
                            int hora = Integer.parseInt(horaProgramada[0]);
                            int minuto = Integer.parseInt(horaProgramada[1]);
                            // The first reminder opens one hour before the scheduled time. For
                            // example, "10:30" gives hora - 1 = 9, so it fires from 09:30. The
                            // first-notification date is set only once.
                            if (engrase.getFechaNotificacionPlanificado() == null && isTimeHigherThan(new Date(), hora - 1, minuto)) {
                                engrase.setFechaNotificacionPlanificado(new Date());
                                ViewUtils.notification(context, 7, "Atenci\u00f3n", "Mantenimiento programado " + engrase.getHoraProgramada() + " ," + engrase.getDomicilioAparato());

                                Calendar fechaNotificacion = Calendar.getInstance();
                                fechaNotificacion.add(Calendar.MINUTE, 20);
                                engrase.setFechaNotificacionPlanificadoRepetitiva(fechaNotificacion.getTime());
                                // The next repeat is due 20 minutes after this notification.
                                // Saving the change keeps a later run from posting the first
                                // reminder again.
                                DataContext.getEngrases().update(engrase);
                            } else if (engrase.getFechaNotificacionPlanificadoRepetitiva() == null || engrase.getFechaNotificacionPlanificadoRepetitiva().before(new Date()) && !isTimeHigherThan(new Date(), hora, minuto)) {
                                // repeat the reminder every 20 minutes until the scheduled time
                                Calendar fechaNotificacion = Calendar.getInstance();
                                // This branch runs when no repeat date is stored yet. It also runs
                                // when the repeat date has passed and the scheduled time has not
                                // been reached, because && binds tighter than ||.
                                fechaNotificacion.add(Calendar.MINUTE, 20);
                                engrase.setFechaNotificacionPlanificadoRepetitiva(fechaNotificacion.getTime());
                                ViewUtils.notification(context, 7, "Atenci\u00f3n", "Mantenimiento programado " + engrase.getHoraProgramada() + " ," + engrase.getDomicilioAparato());
                                DataContext.getEngrases().update(engrase);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Replaces the whole local stock table with the remote stock for one warehouse and article. It
     * returns the number of rows stored, or 0 when it skips or fails.
     */
    public int syncStockEpsilonArticuloAlmacen(String codigoAlmacen, String codigoArticulo) {
        try {
            if (StringUtils.isEmpty(codigoAlmacen)) {
                String codigoOperario = DorderelApplication.getCodigoOperario();
                if (StringUtils.isEmpty(codigoOperario))
                    return 0;
                // With no warehouse given, the operator's own warehouse is used. With no operator
                // logged in, nothing is synced.
                codigoAlmacen = DataContext.getUsers().getCodigoAlmacen(codigoOperario);
            }

            // Central, OnLevel, Yelamos and Levagalia may query with an empty warehouse. The
            // request then carries an empty codigoAlmacen.
            if (StringUtils.isEmpty(codigoAlmacen) && !(Company.isCentral() || Company.isOnLevel() || Company.isYelamos() || Company.isLevagalia()))
                return 0;
            Type type = new TypeToken<Collection<Stock>>() {
            }.getType();
            String url = getServiceUrl() + STOCK_CUSTOM_EPSILON_URL + "?codigoAlmacen=" + codigoAlmacen + "&codigoAparato=" + codigoArticulo;
            Collection<Stock> stockEpsilon = getRemoteData(url, type);
            // A null result makes size() throw before deleteAll. In that case the existing stock
            // is left as it was, and 0 is returned.
            this.setRange(stockEpsilon.size());
            RepoStock repoArticulos = DataContext.getStock();
            // Every local stock row is removed first. Rows for other warehouses or articles do not
            // survive this call.
            repoArticulos.deleteAll();
            for (Stock stock : stockEpsilon) {
                repoArticulos.update(stock);
                this.increment();
            }
            return stockEpsilon.size();
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
        return 0;
    }

    /**
     * The reduced sync for autonomous operators: counters, GPS, OTs, photos, messages and logs
     * only.
     */
    public void syncAutonomo() {
        this.syncContadoresParte();
        this.sendGps();
        this.sendOTs();
        this.checkSyncPDA();
        if (this.checkOTs(false) > 0) {
            Intent i = new Intent("com.dorderel.service.NewItemsReceived");
            context.sendBroadcast(i);
        }
        this.sendFotos();
        this.checkMessages();
        this.sendMessages();
        this.sendAppLog();
        this.sendRegistroOperarios();
        this.checkNewVersion();

        Log.i(TAG, "Sync ended");
    }

    /**
     * Full resynchronisation of the master data and pending items. It returns false only when
     * there is no connection. The individual steps report no failure through the result.
     */
    public boolean syncAllForce() {
        if (!this.hasConnection())
            return false;

        this.syncArticulos(null);
        this.syncTiposPlanning();

        if (Company.hasAparatosPaginated())
            this.syncAparatos2();
        else if (Company.isDomingo())
            this.syncAparatos3();
        else
            this.syncAparatos();

        this.syncChecklist(false, 0, 0, null);
        this.checkEngrases(true);
        this.resyncAllPending();
        this.syncContadoresParte();
        this.syncParametros();
        this.syncTipoRecordatorios();
        this.checkRecordatorios(true, 0);
        this.syncZonas();
        this.syncTipoSesiones();
        this.syncConceptos();
        this.syncVehiculos(null);
        this.syncDelegaciones();
        this.syncAverias();

        if (Company.isPrincipat())
            this.syncMotivos();

        this.syncAlmacenes();
        this.checkOTs(true);
        this.resyncAllPendingOTs(-1);
        this.syncProveedores();
        this.syncTareas(-1);
        this.syncStock(null);
        if (Company.hasCuestionarios())
            this.syncCuestionarios();
        this.syncEmpresas();

        if (Company.isMalift())
            this.syncDepartamentos();
        if (Company.hasActas()) {
            this.syncPuntosActas();
            this.checkNewActas(null, false);
        }
        this.resyncAllAvisosPending();
        if (Company.isTodosOperarios())
            this.checkOldAvisos();
        this.checkNewAvisos(true);
        if (Company.isErsce()) {
            this.sendAnomalias();
            this.checkAnomalias(true, 0);
            this.resyncAllAnomaliasPending();
        }

        return true;
    }

    /**
     * The progress listener is optional. Without one, setRange and increment do nothing.
     */
    private void setRange(int range) {
        if (this.onTaskProgressListener != null)
            this.onTaskProgressListener.onSetRange(0, range);
    }

    private void increment() {
        if (this.onTaskProgressListener != null)
            this.onTaskProgressListener.onIncrement();
    }

    /**
     * The credentials are validated locally first, so a user unknown to the local table is
     * rejected before any network call. When online, the server token decides the result. Without
     * a connection, or after a 404 or an exception, users are resynced and local validation
     * decides instead.
     */
    public boolean login(LoginModel loginModel) {
        try {
            RepoUsers repoUsers = DataContext.getUsers();

            List<User> users = repoUsers.getAll(true);
            // An empty local user table is filled first, so the first login can validate.
            if (users.isEmpty()) {
                this.syncUsers();
            }

            loginModel.setImei(DorderelApplication.getIMEI());

            loginModel.setDeviceToken(DorderelApplication.getDeviceToken());

            if (!repoUsers.validate(loginModel.getUserName(), loginModel.getPassword(), (Company.validateIMEI() ? loginModel.getImei() : null))) {
                return false;
            }

            if (this.hasConnection()) {
                try {
                    Gson gson = GsonHelper.createNetGson();
                    String urlString = this.getServiceUrl() + "/Account/Token";
                    RestClient restClient = new RestClient(urlString);
                    String model = gson.toJson(loginModel, LoginModel.class);
                    restClient.AddHeader("Content-type", "application/json");
                    restClient.SetEntity(model);
                    restClient.Execute(RestClient.RequestMethod.POST);
                    int code = restClient.getResponseCode();
                    // Only 404 falls through to the local path. Any other code has its body parsed
                    // as a token response.
                    if (code != 404) {
                        String response = restClient.getResponse();

                        TokenResponseModel responseModel = gson.fromJson(response, TokenResponseModel.class);
                        if (responseModel != null) {
                            // A response without a user name is treated as a rejected login. Local
                            // validation is not retried.
                            if (StringUtils.isEmpty(responseModel.getUserName())) {
                                return false;
                            }

                            boolean hasAccessToken = !StringUtils.isEmpty(responseModel.getAccessToken());
                            if (hasAccessToken)
                                DorderelApplication.setAccessToken(responseModel.getAccessToken());

                            // The lookup uses the name returned by the server. After a user
                            // resync, it uses the name that was typed in.
                            User user = repoUsers.getByUsername(responseModel.getUserName());
                            if (user == null && hasAccessToken) {
                                this.syncUsers();
                                user = repoUsers.getByUsername(loginModel.getUserName());
                            }
                            if (user != null) {
                                // The password and access token returned by the server overwrite
                                // the stored ones.
                                user.setPassword(responseModel.getPassword());
                                user.setAccessToken(responseModel.getAccessToken());
                                repoUsers.update(user);
                            }

                            if (DataContext.getConfig().get() == null) {
                                this.syncConfig();
                            }

                            // Succeeds only when the server issued an access token. A response
                            // with a user name but no token returns false.
                            return hasAccessToken;
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex);
                }
            }
            this.syncUsers();
            return repoUsers.validate(loginModel.getUserName(), loginModel.getPassword(), (Company.validateIMEI() ? loginModel.getImei() : null));
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
        return false;
    }

    /**
     * Replaces the local users with the server list and returns how many were stored. It returns 0
     * on a null result or on failure.
     */
    public int syncUsers() {
        try {
            Type type = new TypeToken<Collection<User>>() {
            }.getType();
            String url = this.getServiceUrl() + USERS_URL;
            Collection<User> collection = getRemoteData(url, type);
            if (collection == null)
                return 0;
            this.setRange(collection.size());
            RepoUsers repoUsers = DataContext.getUsers();

            List<User> users = repoUsers.getAll(false);

            // An empty server list leaves the existing users in place instead of clearing the
            // table.
            if (!collection.isEmpty())
                repoUsers.deleteAll();
            // Tokens are copied by user name from the snapshot taken before deleteAll. Without
            // that, the rows rewritten here would lose their stored tokens.
            for (User user : collection) {

                // keep the access token already stored for this user
                for (User item : users) {
                    if (StringUtils.isEquals(item.getUsername(), user.getUsername())) {
                        user.setAccessToken(item.getAccessToken());
                        break;
                    }
                }

                repoUsers.update(user);
                this.increment();
            }
            return collection.size();
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
        return 0;
    }

    /**
     * Asvall only. It pulls the part-number counters for the logged-in operator. It returns 1
     * whenever a response was parsed, even if no counter changed.
     */
    public int syncContadoresParte() {
        try {
            if (!(Company.isAsvall()))
                return 0;
            String codigoOperario = DorderelApplication.getCodigoOperario();
            if (codigoOperario == null)
                return 0;
            RepoUsers repoUsers = DataContext.getUsers();
            User user = repoUsers.getByUsername(codigoOperario);
            if (user == null)
                return 0;

            String url = this.getServiceUrl() + "/Data/Contadores";
            RestClient restClient = new RestClient(url);
            restClient.AddParam("codigoOperario", codigoOperario);
            restClient.Execute(RestClient.RequestMethod.GET);
            String response = restClient.getResponse();
            if (response == null) {
                Log.w(TAG, "null response!");
                return 0;
            }

            // A body that is not a JSON object throws here and is caught below, so 0 is returned.
            JsonObject obj = JsonParser.parseString(response).getAsJsonObject();
            if (obj == null || obj.isJsonNull())
                return 0;

            int count = 0;
            String engrace = getAsString(obj, "numParteAviso");
            String parte = getAsString(obj, "numParteParte");
            // A counter is only ever moved forward. A server value that compares lower or equal
            // keeps the local one.
            if (StringUtils.compare(engrace, user.getNumParteAviso()) > 0) {
                user.setNumParteAviso(engrace);
                count++;
            }
            if (StringUtils.compare(parte, user.getNumParteParte()) > 0) {
                user.setNumParteParte(parte);
                count++;
            }

            // The user is written only when at least one counter advanced.
            if (count > 0)
                repoUsers.update(user);
            return 1;
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
        return 0;
    }

}
