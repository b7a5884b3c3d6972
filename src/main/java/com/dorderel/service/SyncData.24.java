package com.dorderel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.app.NotificationCompat;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.NotificactionServiceAction;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoFrecuenciasMantenimiento;
import com.dorderel.data.RepoRecordatorios;
import com.dorderel.data.pci.RepoOTPCI;
import com.dorderel.models.Acta;
import com.dorderel.models.Aparato;
import com.dorderel.models.Atrapamiento;
import com.dorderel.models.Aviso;
import com.dorderel.models.Comunicado;
import com.dorderel.models.FrecuenciaMantenimiento;
import com.dorderel.models.Presupuesto;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.pci.OTPCI;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Talks to the sync server for work orders, reminders, budgets and maintenance frequencies, and
 * raises the local notifications that come out of a sync.
 */
public class SyncData {
    private String url = null;
    private final Context context;
    /**
     * Static, so every SyncData instance shares it and only one PCI state resync runs at a time in
     * the process.
     */
    private static final Object lockSyncOTPCI = new Object();

    /**
     * Holds the payload serialized by Gson for AddOperariosToOT. The field names become the JSON
     * keys.
     */
    private class operariosOTAux {
        String numOT;
        int idOT;
        List<String> codigosOperarios;

        public operariosOTAux(String numOT, int idOT, List<String> codigosOperarios) {
            this.numOT = numOT;
            this.idOT = idOT;
            this.codigosOperarios = codigosOperarios;
        }
    }

    private void createNotification(Recordatorio rec){
        try {
            NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String codigoAparato = rec.getCodigoAparato();
            Aparato a = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
            String direccion = "";
            if (a != null) {
                direccion = a.getDomicilioAparato();
                if (Company.isTeams())
                    direccion += " - " + a.getPoblacionAparato();
            }
            // A null device code shows as an empty code, not as "null".
            String codigo = codigoAparato == null ? "" : codigoAparato;
            StringBuilder msg = new StringBuilder().append("Aparato: ").append(codigo)
                    .append(!StringUtils.isEmpty(direccion) ? "\n" + direccion : "")
                    .append("\n").append(rec.getRecordatorio());
            String sMsg = msg.toString();
            // Only Acsa opens a target component, and it carries the reminder id. The other
            // companies get an empty intent.
            Intent intent = Company.isAcsa() ? new Intent(context, NotificactionServiceAction.class) : new Intent();
            Notification notification;
            if (Company.isAcsa()) {
                intent.putExtra("ID_RECORDATORIO", rec.getId());
            }
            // Request code 0 and notification id 10 are fixed, so a new reminder replaces the
            // previous reminder notification instead of stacking.
            PendingIntent launchIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            final String title = "Nuevo recordatorio:";

            NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(context);
            if(Company.isInapelsaApp()){
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.inapelsa)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else if(Company.isEleymanApp()){
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.logo_dorderel)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else if(Company.isRcApp()) {
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.rc)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else if (Company.isAsoApp()) {
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.aso)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else if (Company.isInymanApp()) {
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.inyman)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else if (Company.isAutesaApp()) {
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.autesa)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            } else {
                notification = notifiBuilder
                        .setSmallIcon(R.drawable.icon)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(sMsg))
                        .setContentText(sMsg)
                        .setContentIntent(launchIntent)
                        .build();
            }

            // The default sound and vibration are added after build, directly on the Notification
            // flags.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Alapont keeps the reminder in the tray after it is tapped. Everyone else has it
            // dismissed on tap.
            if (!Company.isAlapont())
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // For these companies the notification built above is not posted. ViewUtils shows its
            // own notification with the same id and text.
            if (Company.isAcsa() || Company.isTeams()) {
                ViewUtils.notification(context,
                        10,
                        "Nuevo recordatorio:",
                        sMsg,
                        launchIntent);
            } else {
                mNotificationManager.notify(10, notification);
            }
        } catch (Exception e){
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Acta acta){
        try {
            ViewUtils.notification(context,
                    11,
                    "Actas",
                    "Existen nuevas actas a realizar!");
        } catch (Exception e){
            Log.e("SyncData", e);
        }
    }

    private void createNotification(Atrapamiento atr)
    {
        try {
            final String title = "Atrapamiento nº: " + atr.getNumAtrapamiento();
            String mensaje = atr.getDomicilioAparato();
            // The address falls back to the device name, then to an empty string, so the text
            // never contains "null".
            if (mensaje == null)
                mensaje = atr.getNombreAparato();
            if (mensaje == null)
                mensaje = "";
            mensaje = "Atrapamiento en " + mensaje;

            ViewUtils.notification(context,
                    15,
                    title,
                    mensaje
            );
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    public void resyncAllPendingOTPCI(int ms)
    {
        try {
            synchronized (lockSyncOTPCI) {
                String codigoOperario = DorderelApplication.getCodigoOperario();
                // Without a logged-in operator there is nothing to resync.
                if (codigoOperario == null)
                    return;
                RepoOTPCI repoOTPCI = DataContext.getOTPCI();
                List<OTPCI> ots = repoOTPCI.getAllActive(codigoOperario);
                int total = ots.size();
                if (total == 0)
                    return;
                // The progress range is set to the number of active OTs before the loop, with one
                // increment per OT.
                setRange(total);
                String url = getServiceUrl();
                RestClient client = new RestClient(url + "/PCI/SyncState");
                for (OTPCI ot : ots) {
                    if (ms > 0) {
                        continue;
                    }
                    client.Initialize(url + "/PCI/SyncState");
                    client.AddParam("id", String.valueOf(ot.getId()));
                    client.AddParam("codigoOperario", codigoOperario);
                    client.Execute(RestClient.RequestMethod.GET);

                    // Se espera un valor como este: 1,3
                    // El primer valor es el exito de la ejecucion. El segundo el estado de la OT
                    String resp = client.getResponse();
                    // A successful reply is "<ok>,<estado>", so "1,3" stores estado "3". Any other
                    // reply, or none, leaves the local state as it was.
                    if (resp != null && resp.startsWith("1,")) {
                        repoOTPCI.updateEstado(ot.getId(), resp.substring(2));
                    } else {
                        Log.w("SyncData", resp == null ? "Error syncronizing state ot": resp);
                    }
                    increment();
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    private void createNotificationLlamada(Aviso aviso, Comunicado comunicado)
    {
        try {
            final String title = "Nueva llamada del aviso: " + aviso.getNumAviso();
            String mensaje = aviso.getDomicilioAparato();
            // The same fallback order as for entrapments: the address, then the name, then empty.
            if (mensaje == null)
                mensaje = aviso.getNombreAparato();
            if (mensaje == null)
                mensaje = "";
            mensaje = "Llamada en " + mensaje + "\n" + comunicado.getMotivo();

            ViewUtils.notification(context,
                    16,
                    title,
                    mensaje
            );
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private void createNewVersionNotification(String newVersion, String url)
    {
        try {
            String mensaje = "Se ha detectado la nueva versión " + newVersion + " de la aplicación.\n" +
                    "Pulse aquí para descargarla";

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Id 3 is used for version notices, so a newer notice replaces an older one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            ViewUtils.notification(context,
                    3,
                    "Nueva versión:",
                    mensaje,
                    pendingIntent
            );
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    private String getServiceUrl() {
        // The URL is cached once it is non-empty. The Wi-Fi check then never runs again for this
        // instance, so moving to another network keeps the first choice.
        if (StringUtils.isEmpty(url)) {
            SharedPreferences prefs = context.getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE);
            url = prefs.getString("sync_url", null);
            try {
                String url2 = prefs.getString("sync_url2", null);
                final String wifis = prefs.getString("sync_wifis", null);
                if (!StringUtils.isEmpty(url2) && !StringUtils.isEmpty(wifis)) {
                    WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    if (wm != null) {
                        WifiInfo info = wm.getConnectionInfo();
                        if (info != null && info.getSSID() != null) {
                            // Android returns the SSID wrapped in double quotes, so they are
                            // stripped. Commas on both sides make it match whole list entries
                            // only. With wifis "Oficina,Taller" and SSID "\"Taller\"", ",taller,"
                            // is found in ",oficina,taller,", but "Tall" would not match.
                            String name = "," + info.getSSID().toLowerCase().trim().replace("\"", "") + ",";
                            // Only the ends are trimmed, so entries must be separated by bare
                            // commas. With "Oficina, Taller", the second entry becomes " taller"
                            // and never matches.
                            String names = "," + wifis.toLowerCase().trim() + ",";
                            if (names.contains(name))
                                url = url2;
                        }
                    }
                }
                // Surrounding spaces from the preference are removed, because every caller appends
                // a path straight onto this value.
                if (url != null)
                    url = url.trim();
            } catch (Exception e) {
                Log.e("SyncData", e);
            }
        }
        return url;
    }

    private String getCodigoOperarioSync(){
        String codigo;
        codigo = DorderelApplication.getCodigoOperarioGenerico();
        // Durango always syncs with the operator's own code, never the generic one.
        if (Company.isDurango())
            codigo = "";
        // An empty or missing generic code falls back to the logged-in operator's code.
        if(StringUtils.isEmpty(codigo)) {
            codigo = DorderelApplication.getCodigoOperario();
        }
        return codigo;
    }

    public boolean isCompanyLike(String term)
    {
        final String url = getServiceUrl();
        // The match is case-insensitive, and it is false when no sync URL is configured.
        return url != null && url.toLowerCase().contains(term.toLowerCase());
    }

    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public boolean changeUser(Recordatorio rec, String codigoOperario) {
        try {
            RepoRecordatorios repo = DataContext.getRecordatorios();
            Recordatorio r = repo.getById(rec.getId());
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/Recordatorios/ChangeUser");
            client.AddParam("numRecor", rec.getNumRec());
            client.AddParam("codigoOperario", codigoOperario);
            client.Execute(RestClient.RequestMethod.POST);
            String resp = client.getResponse();
            // The local reminder is reassigned only after the server answers exactly "1". Any
            // other answer keeps the old operator locally.
            if ("1".equals(resp)) {
                r.setCodigoOperario(codigoOperario);
                repo.update(r);
                return true;
            } else {
                Log.w("SyncData", resp);
                return false;
            }
        } catch (Exception e) {
            Log.e("SyncData", e);
            return false;
        }
    }

    public JsonObject getQuerySingle(final String name, final String id) {
        try {
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/mobile/querysingle");
            client.AddParam("name", name);
            client.AddParam("id", id);
            client.Execute(RestClient.RequestMethod.GET);
            String resp = client.getResponse();
            // A reply that is not a JSON object throws and is caught below, so the caller gets
            // null for both "no reply" and "bad reply".
            return resp == null ? null : JsonParser.parseString(resp).getAsJsonObject();
        } catch (Exception e) {
            Log.e("SyncData", e);
            return null;
        }
    }

    public <T> Collection<T> getQuery(final String name, final String property, final String value, final Class clazz) {
        // Builds a single-condition filter. For example, ("codigo", "A1") gives [{property:
        // "codigo", value: "A1"}]. Quotes inside the values are not escaped.
        return getQuery(name, String.format("[{property: \"%s\", value: \"%s\"}]", property, value), clazz);
    }

    public <T> Collection<T> getQuery(final String name, final String filter, final Class clazz) {
        try {
            final String url = getServiceUrl();
            String fullUrl = url + "/mobile/query?name=" + name;
            if (!StringUtils.isEmpty(filter))
                fullUrl += "&filter=" + filter;
            // A runtime type of ArrayList<clazz> is needed because the generic T is erased.
            final Type collectionType = TypeToken.getParameterized(ArrayList.class, clazz).getType();
            final String timeFormat = "yyyy-MM-dd'T'hh:mm:ss"; // formato del servidor
            return getRemoteData(fullUrl, collectionType, true, timeFormat);
        } catch (Exception e) {
            Log.e("SyncData", e);
            // On failure the caller gets an empty list, not null.
            return new ArrayList<>();
        }
    }

    public boolean checkNuevoAvisoEnier() {
        try {
            String password = DorderelApplication.getCodigoOperario();
            if (password == null)
                return false;
            final String url = getServiceUrl();
            // The endpoint takes no parameters. Only the reply "S" means true.
            RestClient client = new RestClient(url + "/Avisos/NuevoAvisoEnier");
            client.Execute(RestClient.RequestMethod.GET);
            return StringUtils.isEquals(client.getResponse(), "S");
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return false;
    }

    public String addOperariosToOT(List<String> codigosOperariosConSeg, String numOT, int idOT)
    {
        try {
            // With an empty list no request is sent and null is returned.
            if (!codigosOperariosConSeg.isEmpty()) {
                Gson gson = GsonHelper.createNetGson();
                final String url = getServiceUrl();
                RestClient client = new RestClient(url + "/OT/AddOperariosToOT");
                client.AddHeader("Content-type", "application/json");

                // The body is JSON with the fields numOT, idOT and codigosOperarios, taken from
                // the helper type.
                String aux = gson.toJson(new operariosOTAux(numOT, idOT, codigosOperariosConSeg), operariosOTAux.class);

                client.Initialize(url + "/OT/AddOperariosToOT");
                client.AddPart("data", aux);
                client.Execute(RestClient.RequestMethod.POST);
                String resp = client.getResponse();
                // Only the reply "1" counts as success. Anything else gives null.
                if ("1".equals(resp)) {
                    return resp;
                }
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return null;
    }

    public void updateMaterialPedidoRecibido(final String numOT, final int idOT, final String materialPedidoRecibido) {
        try {
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/OT/updateMaterialPedidoRecibido");
            client.AddHeader("Content-type", "application/json");

            client.Initialize(url + "/OT/updateMaterialPedidoRecibido");
            client.AddPart("numOT", numOT);
            client.AddPart("idOT", String.valueOf(idOT));
            client.AddPart("materialPedidoRecibido", materialPedidoRecibido);
            client.Execute(RestClient.RequestMethod.POST);
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    public String actualizaPendienteVerificar(String numOT, int idOT) {
        try {
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/OT/actualizaPendienteVerificar");
            client.AddHeader("Content-type", "application/json");

            client.Initialize(url + "/OT/actualizaPendienteVerificar");
            client.AddPart("numOT", numOT);
            client.AddPart("idOT", String.valueOf(idOT));
            client.Execute(RestClient.RequestMethod.POST);
            return client.getResponse();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }

        return null;
    }

    public int syncFrecuenciasMantenimiento()
    {
        try {
            final String url = getServiceUrl();
            final String frmUrl = url + "/Data/TipoFrecuenciasMantenimiento";
            final Type collectionType = new TypeToken<Collection<FrecuenciaMantenimiento>>(){}.getType();
            Collection<? extends FrecuenciaMantenimiento> data = getRemoteData(frmUrl, collectionType, true, null);
            // A failed download reports 0 items and leaves the local table untouched.
            if (data == null)
                return 0;
            setRange(data.size());
            RepoFrecuenciasMantenimiento repo = DataContext.getFrecuenciaMantenimiento();
            // An empty reply does not wipe the local table. Otherwise all rows are deleted first,
            // so entries the server removed also disappear locally.
            if (!data.isEmpty()) {
                repo.deleteAll();
                for (FrecuenciaMantenimiento frm : data) {
                    repo.update(frm);
                    increment();
                }
            }
            // The return value is the downloaded count, even when that count is 0.
            return data.size();
        } catch (Exception e) {
            Log.w("SyncData", e);
        }

        return 0;
    }

    public Boolean checkNuevoAvisoIsValid(final String codigoAparato) {
        try {
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/Avisos/NuevoAvisoIsValid");
            client.AddParam("codigoAparato", codigoAparato);
            client.Execute(RestClient.RequestMethod.GET);
            // Only the reply "S" means the new notice is valid. Any other reply, or an error,
            // gives false.
            return StringUtils.isEquals(client.getResponse(), "S");
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
        return false;
    }

    public void syncCotizaciones()
    {
        try {
            String password = DorderelApplication.getCodigoOperario();
            if (password == null)
                return;
            final String url = getServiceUrl();
            final String frmUrl = url + "/Presupuestos/GetCotizaciones";
            final Type collectionType = new TypeToken<Collection<Presupuesto>>(){}.getType();
            Collection<Presupuesto> cotizaciones = getRemoteData(frmUrl, collectionType, true, null);
            if (cotizaciones == null || cotizaciones.isEmpty())
                return;
            setRange(cotizaciones.size());
            for (Presupuesto cot : cotizaciones) {
                // A budget is identified by number, year, annex and business together.
                Presupuesto current = DataContext.getPresupuestos().
                        getByNumPresupuestoEjercicioAnexoNegocio(cot.getNumeroPresupuesto(), cot.getEjercicio(), cot.getAnexo(), cot.getNegocio());
                if (current != null) {
                    // Copying the local id makes update overwrite the existing row instead of
                    // adding a duplicate.
                    cot.setId(current.getId());
                    DataContext.getPresupuestos().update(cot);
                } else {
                    DataContext.getPresupuestos().create(cot);
                }
                increment();
            }
        } catch (Exception e) {
            Log.w("SyncData", e);
        }
    }

    public void enviarMailPresupuestos(List<Presupuesto> pending, String email){
        try {
            // Each budget is sent in its own request. A failure inside one request is caught in
            // enviarMailPresupuesto, so the rest still go out.
            pending.forEach((pre) -> {
                enviarMailPresupuesto(pre.getId(), email);
            });
        }catch (Exception e){
            Log.e("SyncData", e);
        }

    }

    public void enviarMailPresupuesto(int preId, String email)
    {
        try {
            String codigoOperario = DorderelApplication.getCodigoOperario();
            // Nothing is sent without a logged-in operator.
            if (StringUtils.isEmpty(codigoOperario))
                return;
            final String url = getServiceUrl();
            RestClient client = new RestClient(url + "/Presupuestos/EnviarMail");
            client.AddParam("id", String.valueOf(preId));
            client.AddParam("codigoOperario", codigoOperario);
            // An empty email is left out, and the server then decides the recipient.
            if(!StringUtils.isEmpty(email)){
                client.AddParam("email", email);
            }
            client.Execute(RestClient.RequestMethod.POST);

            // Refreshes just this budget after sending.
            checkPresupuestos(false, preId);
        } catch (Exception e) {
            Log.e("SyncData", e);
        }
    }

    public void checkPresupuestos(boolean forcce)
    {
        // An id of -1 and a null number mean no single budget is targeted.
        checkPresupuestos(forcce, -1, null);
    }

    public void checkPresupuestos(boolean force, int id)
    {
        checkPresupuestos(force, id, null);
    }

    public void checkPresupuestos(boolean force, String numPresupuesto)
    {
        checkPresupuestos(force, -1, numPresupuesto);
    }
}
