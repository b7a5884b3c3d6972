package com.dorderel.service;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.NotificactionServiceAction;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Incidencia;
import com.dorderel.models.Mando;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Repaso;
import com.dorderel.models.Tarea;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SyncData {

    private static final String NEWVERSION_CHECK_URL = Company.getNewVersionCheckUrl();

    private final Context context;

    public boolean deleteInventarios(String codInventario, String codArticulo) {
        try {
            // Both codes are required. An empty one returns false without any request. The codes
            // go into the query string without encoding.
            if (StringUtils.isEmpty(codInventario) || StringUtils.isEmpty(codArticulo)) {
                return false;
            }
            final String url = String.format(Locale.getDefault(), "%s%s?codigoInventario=%s&codigoArticulo=%s", getServiceUrl(), "/Inventarios/Delete", codInventario, codArticulo);
            final RestClient client = new RestClient(url);
            client.Execute(RestClient.RequestMethod.GET);
            // Success means the body is exactly "true". Any other body or an exception returns
            // false.
            return StringUtils.isEquals(client.getResponse(), "true");
        } catch (Exception e) {
            Log.e("SyncData", e);
            return false;
        }
    }

    public String getEstadoTPV(String referencia) {
        try {
            final String codOperario = DorderelApplication.getCodigoOperario();
            // Without a logged-in operator no request is made and null is returned, the same
            // result as a failed request.
            if (codOperario == null) {
                return null;
            }
            final String mServer = getServiceUrl();
            final RestClient client = new RestClient(mServer + "/TPV/GetEstado");
            client.AddParam("referencia", referencia);
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception e) {
            Log.w("SyncData", e);
            return null;
        }
    }

    public void sendFile(String path) throws Exception {
        final String serviceUrl = getServiceUrl();
        final RestClient client = new RestClient(serviceUrl + "/Data/uploadFile");
        client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
        client.AddImage("file", path);
        client.Execute(RestClient.RequestMethod.POST);
    }

    public void sendFileGestDoc(String referencia, File file, String nombreIcono, String extensionIcono) throws Exception {

        // Upload errors are only logged, so despite the throws clause callers never see them. The
        // name and extension parameters are not used.
        try {
            final String serviceUrl = getServiceUrl();
            RestClient client;
            client = new RestClient(serviceUrl + "/Data/uploadFile");
            client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
            client.AddFile(file);
            client.Execute(RestClient.RequestMethod.POST);
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    private void checkNewVersion() {
        try {
            final String baseUrl = getServiceUrl();
            final RestClient client = new RestClient(baseUrl + NEWVERSION_CHECK_URL);
            client.Execute(RestClient.RequestMethod.GET);
            final String response = client.getResponse();
            if (response == null) return;
            // 1234,Mejora esto lo otro
            final int idx = response.indexOf(",");
            final String newVersion = response.substring(0, idx);
            final String changesLog = response.substring(idx + 1);

            final int localVersionCode = Storage.getVersionCode(context);
            // A non-numeric version part throws NumberFormatException, which is also only logged.
            // A notification is raised only when the server code is strictly greater than the
            // local one.
            final int newVersionCode = Integer.parseInt(newVersion);
            if (localVersionCode < newVersionCode) {
                createNewVersionNotification(newVersion, changesLog);
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    public String resyncDorderel() {
        try {
            final String codOperario = DorderelApplication.getCodigoOperario();
            final String url = getServiceUrl();
            // Unlike the other calls, this uses a fixed host and passes the service URL as a
            // parameter. The operator code is sent as both the parameter name and its value, and
            // only when it is not empty.
            final RestClient client = new RestClient("https://resync-host.example/PDAActions/resync");
            client.AddParam("url", url);
            if (!StringUtils.isEmpty(codOperario)) client.AddParam(codOperario, codOperario);
            client.Execute(RestClient.RequestMethod.GET);
            return client.getResponse();
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
        return null;
    }

    public void sendDatabase() throws Exception {

        final String mServer = getServiceUrl();
        // The database is first copied and the copy's path is uploaded. The file is sent via
        // AddImage, like sendFile.
        final String dbpath = Storage.copyDb();
        final RestClient client = new RestClient(mServer + "/Data/uploadFile");
        client.AddParam("codigoOperario", DorderelApplication.getCodigoOperario());
        client.AddImage("file", dbpath);
        client.Execute(RestClient.RequestMethod.POST);
    }

    private void sendNewMandos() {

        try {
            // An exception on any item ends the whole loop. Items already updated stay updated,
            // and the rest remain pending.
            final List<Mando> nuevosMandos = DataContext.getMandos().getAllNewSendingPending();
            if (nuevosMandos.isEmpty()) return;

            final Gson gson = GsonHelper.createNetGson();
            final String serviceUrl = getServiceUrl();
            final RestClient client = new RestClient(serviceUrl + "/MandosMaber/AddNew");
            client.AddHeader("Content-type", "application/json");

            for (Mando mando : nuevosMandos) {
                String jsonInString = gson.toJson(mando, Mando.class);
                // The same client is re-initialized with the URL before each POST so that every
                // Mando is sent as its own request. The Content-type header is added only once,
                // before the loop.
                client.Initialize(serviceUrl + "/MandosMaber/AddNew");
                client.SetEntity(jsonInString);
                client.Execute(RestClient.RequestMethod.POST);
                final String response = client.getResponse();
                // Responses starting with "1," and "2," are handled the same way. Everything after
                // the two-character prefix becomes the new number, and the send date is stamped,
                // so the item is no longer pending. Any other response leaves the Mando pending,
                // so it is sent again on a later run.
                if (response != null && response.startsWith("1,")) {
                    final String newnum = response.substring(2);
                    mando.setNumMando(newnum);
                    mando.setFechaTraspaso(new Date());
                    DataContext.getMandos().update(mando);
                } else if (response != null && response.startsWith("2,")) {
                    final String newnum = response.substring(2);
                    mando.setNumMando(newnum);
                    mando.setFechaTraspaso(new Date());
                    DataContext.getMandos().update(mando);
                } else {
                    final String logMsg = response != null ? response : "Error sending new Mando";
                    Log.w("SyncData", logMsg);
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    private <T> Collection<T> getRemoteData(String url, Type type) {
        return getRemoteData(url, type, false, null);
    }

    /**
     * shouldFormatDate chooses the Gson with .NET date handling, and typeName is passed to that
     * factory. Exceptions are logged and never rethrown.
     */
    private <T> Collection<T> getRemoteData(String url, Type type, boolean shouldFormatDate, String typeName) {

        final RestClient client = new RestClient(url);
        try {
            client.Execute(RestClient.RequestMethod.GET);
            final String response = client.getResponse();
            final Gson gson = shouldFormatDate ? GsonHelper.createNetGsonForDates(typeName) : GsonHelper.createNetGson();
            // Returns null both on a failed request and on a null body. Callers must null-check
            // the result.
            return gson.fromJson(response, type);
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return null;
    }

    private JsonArray getAsArray(JsonObject item, String name) {
        // A null item is not checked here (unlike getAsDate), so passing null throws
        // NullPointerException.
        if (name == null || item.isJsonNull()) return null;
        final JsonElement element = item.get(name);
        if (element == null || element.isJsonNull() || !element.isJsonArray()) return null;
        return element.getAsJsonArray();
    }

    private String getAsString(JsonObject item, String name) {
        if (name == null || item.isJsonNull()) return null;
        final JsonElement element = item.get(name);
        if (element == null || element.isJsonNull()) return null;
        return element.getAsString();
    }

    private int getAsInt(JsonObject item, String name) {
        if (name == null || item.isJsonNull()) return 0;
        final JsonElement element = item.get(name);
        if (element == null || element.isJsonNull()) return 0;
        // Missing or JSON-null numbers read as 0, so callers cannot tell absent from zero. A
        // non-numeric value throws.
        return element.getAsInt();
    }

    private double getAsDouble(JsonObject item, String name) {
        if (name == null || item.isJsonNull()) return 0;
        final JsonElement element = item.get(name);
        if (element == null || element.isJsonNull()) return 0;
        return element.getAsDouble();
    }

    private boolean getAsBoolean(JsonObject item, String propname) {
        final String value = getAsString(item, propname);
        // Flags arrive as "S"/"N" or as true/false text. Any other value parses as false.
        if (value == null || StringUtils.isEquals(value, "N")) return false;
        if (StringUtils.isEquals(value, "S")) return true;
        return Boolean.parseBoolean(value);
    }

    private Date getAsDate(JsonObject item, String fechaPropName, String horaPropName) {
        if (fechaPropName == null || item == null || item.isJsonNull()) return null;
        final JsonElement element = item.get(fechaPropName);
        if (element == null || element.isJsonNull()) return null;
        // getAsJsonPrimitive casts the element, so a date sent as an object or array throws
        // ClassCastException here rather than returning null.
        JsonElement obj = item.getAsJsonPrimitive(fechaPropName);
        if (obj == null || obj.isJsonNull()) return null;

        // The date part comes from the .NET-aware Gson as a Calendar. The hour field then
        // overwrites hours, minutes and seconds in turn. Example: "9.30" becomes "9:30", which
        // sets 09:30 and keeps the original seconds.
        final Date date = GsonHelper.createNetGson().fromJson(obj, Calendar.class).getTime();
        final String horaString = getAsString(item, horaPropName);
        if (!StringUtils.isEmpty(horaString)) {
            String hora = horaString;
            if (hora.contains("."))
                hora = hora.replace(".", ":");
            // With no ':' the parts are split on ','. A value such as "9" then gives a single part
            // and sets only the hour. A non-numeric part throws NumberFormatException, which
            // reaches the caller.
            String sep = hora.contains(":") ? ":" : ",";
            final String[] horas = hora.split(sep);
            if (horas.length > 0) date.setHours(Integer.parseInt(horas[0]));
            if (horas.length > 1) date.setMinutes(Integer.parseInt(horas[1]));
            if (horas.length > 2) date.setSeconds(Integer.parseInt(horas[2]));
        }
        return date;
    }

    // Como getAsDate, pero deserializa la fecha con el Gson de fechas .NET
    // y no admite '.' como separador de la hora
    private Date getAsDateFromNet(JsonObject item, String fechaPropName, String horaPropName) {
        if (fechaPropName == null || item == null || item.isJsonNull()) return null;
        final JsonElement element = item.get(fechaPropName);
        if (element == null || element.isJsonNull()) return null;
        JsonElement obj = item.getAsJsonPrimitive(fechaPropName);
        if (obj == null || obj.isJsonNull()) return null;

        final Date date = GsonHelper.createNetGsonForDates(null).fromJson(obj, Date.class);
        final String horaString = getAsString(item, horaPropName);
        if (!StringUtils.isEmpty(horaString)) {
            String sep = horaString.contains(":") ? ":" : ",";
            final String[] horas = horaString.split(sep);
            if (horas.length > 0) date.setHours(Integer.parseInt(horas[0]));
            if (horas.length > 1) date.setMinutes(Integer.parseInt(horas[1]));
            if (horas.length > 2) date.setSeconds(Integer.parseInt(horas[2]));
        }
        return date;
    }

    private <T> Collection<T> getAsTypedList(JsonObject item, String propName, Type type) {
        if (propName == null || item.isJsonNull()) return null;
        final JsonElement element = item.get(propName);
        if (element == null || element.isJsonNull() || !element.isJsonArray()) return null;

        return GsonHelper.getInstance().fromJson(element, type);
    }

    // region Notifications

    private void replyNotificaciones() {
        try {
            final String codOperario = DorderelApplication.getCodigoOperario();
            if (codOperario == null) return;
            final long notifications = DataContext.getAvisos().getAllNotReaded(codOperario);
            if (notifications > 0) {
                final String mensaje = String.format("Existen %d avisos pendientes sin leer", notifications);
                // Arcangel skips the immediate notification and goes through the throttled path
                // below instead.
                if (!Company.isArcangel()) {
                    ViewUtils.notification(context, 6, "Avisos pendientes", mensaje);
                }
                if (Company.isArcangel()) {
                    final SharedPreferences sharedPreferences = context.getSharedPreferences("DorderelAppSharedPrefs", 0);

                    // La notificacion se repite como mucho cada 25 min (1.500.000L)
                    final long miliseconds = Calendar.getInstance().getTimeInMillis();
                    // The next allowed notification time is now plus 1,500,000 ms, which is 25
                    // minutes. It is stored only when a notification is actually shown, so later
                    // calls inside that window stay silent.
                    final Date dateOut = new Date(miliseconds + 1500000L);

                    final Date dateComprobacion = Calendar.getInstance().getTime();
                    // The stored value is a float, so epoch milliseconds lose precision (a float
                    // keeps about 7 significant digits), and the repeat window is only
                    // approximate. A missing key reads as 0, which means the first check always
                    // notifies.
                    final float tmilis = sharedPreferences.getFloat("LAST_NOT", 0);
                    if (tmilis <= dateComprobacion.getTime()) {
                        ViewUtils.notification(context, 6, "Avisos pendientes", mensaje);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat("LAST_NOT", dateOut.getTime());
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    private void replyNotificacionesIncidencias() {
        try {
            final String codOperario = DorderelApplication.getCodigoOperario();
            if (codOperario == null) return;
            final long incidencias = DataContext.getAvisos().getAllNotReadedIncidencias(codOperario);
            if (incidencias > 0) {
                final String mensaje = String.format("Existen %d Trabajos Internos pendientes sin leer", incidencias);
                if (!Company.isArcangel()) {
                    ViewUtils.notification(context, 6, "Trabajos Internos pendientes", mensaje);
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    private void createNotification(Aviso aviso) {

        if (Company.isElcanLasso()) return;
        try {
            String texto;

            String direccion;
            if (aviso.getDomicilioAparato() != null)
                direccion = aviso.getDomicilioAparato();
            else
                direccion = aviso.getNombreAparato();
            if (direccion == null) direccion = "";

            String titulo = "Aviso nº: " + aviso.getNumAviso();

            final boolean isHostelVent = Company.isPhilbert();
            // getProcedencia() is compared as the receiver, so a null procedencia throws. The
            // catch then logs it and no notification is shown.
            if (isHostelVent && aviso.getProcedencia().equals("INC")) {
                titulo = "Trabajo Interno nº: " + aviso.getNumAviso();
                texto = "Trabajo Interno en " + direccion;
            } else if (Company.isPhilbert()) {
                texto = "Aviso en " + direccion;
                texto += "\n" + (aviso.isPrioritario() ? "Es tipo: PRIORITARIO" : "");
            } else {
                texto = aviso.isAtrapamiento() ? "Atrapamiento en " + direccion : "Aviso en " + direccion;
            }

            if (Company.isRamaseGa() && aviso.isConflictivo()) texto += "\nAparato conflictivo";
            texto += "\n" + aviso.getMotivo();

            Intent intent;
            PendingIntent pendingIntent;
            // Only these companies open NotificactionServiceAction with the aviso id. Everyone
            // else gets an empty Intent.
            if (Company.isBosa() || Company.isBosaWB() || Company.isIngesor()) {
                intent = new Intent(context, NotificactionServiceAction.class);
                intent.putExtra("ID_AVISO", aviso.getId());
            } else {
                intent = new Intent();
            }
            // A request code taken from the current time gives each notification its own
            // PendingIntent, so the extra ID_AVISO of an earlier notification is not replaced.
            // Other companies share request code 0.
            if (Company.isBosa() || Company.isBosaWB()) {
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }

            // Notification id 1 is shared by all avisos, so a new aviso replaces the one shown
            // before.
            ViewUtils.notification(context, 1, titulo, texto, pendingIntent);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotificationPhilbert(Aviso aviso, Aparato aparato) {

        if (Company.isElcanLasso()) return;
        try {
            String texto;

            String direccion;
            if (aviso.getDomicilioAparato() != null)
                direccion = aviso.getDomicilioAparato();
            else
                direccion = aviso.getNombreAparato();
            if (direccion == null) direccion = "";

            String titulo = "Aviso nº: " + aviso.getNumAviso();

            final boolean isHostelVent = Company.isPhilbert();
            if (isHostelVent && aviso.getProcedencia().equals("INC")) {
                titulo = "Trabajo Interno nº: " + aviso.getNumAviso();
                texto = "Trabajo Interno en " + direccion;
            } else if (Company.isPhilbert()) {
                texto = "Aviso en " + direccion;
                // Same as createNotification(Aviso), except the priority line depends on
                // aparato.isTecalamin() rather than aviso.isPrioritario(). The aparato must not be
                // null in the Philbert branch.
                texto += "\n" + (aparato.isTecalamin() ? "Es tipo: PRIORITARIO" : "");
            } else {
                texto = aviso.isAtrapamiento() ? "Atrapamiento en " + direccion : "Aviso en " + direccion;
            }

            if (Company.isRamaseGa() && aviso.isConflictivo()) texto += "\nAparato conflictivo";
            texto += "\n" + aviso.getMotivo();

            Intent intent;
            PendingIntent pendingIntent;
            if (Company.isBosa() || Company.isBosaWB() || Company.isIngesor()) {
                intent = new Intent(context, NotificactionServiceAction.class);
                intent.putExtra("ID_AVISO", aviso.getId());
            } else {
                intent = new Intent();
            }
            if (Company.isBosa() || Company.isBosaWB()) {
                pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }

            ViewUtils.notification(context, 1, titulo, texto, pendingIntent);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(MantenimientoPlus mto) {
        try {
            String texto;

            String direccion;
            if (mto.getDomicilioAparato() != null)
                direccion = mto.getDomicilioAparato();
            else
                direccion = mto.getNombreAparato();
            if (direccion == null) direccion = "";

            String titulo = "Mto. Plus nº: " + mto.getNumAviso();
            texto = mto.isAtrapamiento() ? "Atrapamiento en " + direccion : "Mto. Plus en " + direccion;
            texto += "\n" + mto.getMotivo();
            ViewUtils.notification(context, 12, titulo, texto);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Incidencia incidencia) {
        try {
            final String texto;

            String direccion;
            if (incidencia.getDomicilioAparato() != null)
                direccion = incidencia.getDomicilioAparato();
            else
                direccion = incidencia.getNombreAparato();
            if (direccion == null) direccion = "";
            String titulo = "Incidencia nº: " + incidencia.getNumIncidencia();
            texto = "Incidencia en " + direccion;
            final String body = texto + "\n" + incidencia.getMotivo();
            ViewUtils.notification(context, 9, titulo, body);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Integer contratos, boolean engrases) {

        if (Company.isIberia() || Company.isBaseBertako())
            return;

        try {
            // contratos.toString() throws on null, and the catch logs it, so nothing is notified.
            // The body is rebuilt when engrases is false.
            String body = "Se han descargado " + contratos.toString() + " engrases";
            if (!engrases) {
                body = "Se han descargado " + contratos + " control de vehiculos";
            }
            ViewUtils.notification(context, 2, engrases ? "Engrases" : "Control Vehículos", body);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotificationOT(Integer contratos) {

        // No se notifica mientras se esta en la ficha
        if (Company.isYelamos() && DorderelApplication.isInFicha)
            return;
        try {
            String body = "Se han recibido " + contratos.toString() + " OTs";
            ViewUtils.notification(context, 5, "Ordenes de Trabajo", body);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotificationTrabajosOT(OrdenTrabajo contrato) {
        try {
            String body = "Se han recibido nuevos trabajos de la OT: " + contrato.getNumOT();
            ViewUtils.notification(context, 18, "Ordenes de Trabajo", body);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Repaso repaso) {
        try {
            String texto;

            String direccion;
            if (repaso.getDomicilioAparato() != null)
                direccion = repaso.getDomicilioAparato();
            else
                direccion = repaso.getNombreAparato();
            if (direccion == null) direccion = "";

            final boolean until = Company.isErsce();
            // For Ersce a Repaso is labelled as an Incidencia. Atrapamiento wording takes
            // precedence either way.
            String titulo = (until ? "Incidencia nº: " : "Repaso nº: ") + repaso.getNumRepaso();
            texto = (repaso.isAtrapamiento() ? "Atrapamiento en " : (until ? "Incidencia en " : "Repaso en ")) + direccion;
            texto += "\n" + repaso.getMotivo();
            ViewUtils.notification(context, 7, titulo, texto);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(MaterialAlmacen material) {
        try {
            final String titulo = "Nuevo material disponible " + material.getCodMov();
            // Materials and tasks share notification id 8, so the latest one replaces the previous
            // one.
            ViewUtils.notification(context, 8, "Tareas", titulo);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Tarea tarea) {
        try {
            final String titulo = "Nueva Tarea: " + tarea.getTarea();
            ViewUtils.notification(context, 8, "Tareas", titulo);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    // endregion
}
