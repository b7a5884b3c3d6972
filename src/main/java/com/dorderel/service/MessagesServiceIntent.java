/*
 * Works through the app's pending messages one at a time on the IntentService worker thread. Each
 * message's numeric type picks an action: report the app version, refresh configuration, run SQL
 * or a query, show a notification, fetch an image, or upload the database or a file. A
 * MessageResult records the outcome, the operator code and the time. The message is then flagged
 * as processed. A configuration refresh fetches a Config through SyncData, writes it into two
 * preference stores, replaces the stored config row and clears the application cache.
 */
package com.dorderel.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoMessages;
import com.dorderel.models.Config;
import com.dorderel.models.Message;
import com.dorderel.models.MessageResult;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.Log;
import com.dorderel.utils.Storage;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class MessagesServiceIntent extends IntentService {

    private static final String TAG = "MessagesServiceIntent";

    public MessagesServiceIntent() {
        super("MessagesServiceIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        processMessages();
    }

    /**
     * An exception while loading the pending list ends the whole batch and is only logged.
     * Failures inside a single message are caught in processMessage, so the messages after it
     * still run.
     */
    private void processMessages() {
        try {
            RepoMessages repo = DataContext.getMessages();
            List<Message> messages = repo.getAllProcessingPending();
            // A null list is treated as having nothing pending.
            if (messages != null) {
                for (Message msg : messages) {
                    processMessage(msg);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    private void processMessage(Message msg) {
        try {
            // The result is built before the action runs, so it carries the operator code and
            // timestamp even when the action fails.
            MessageResult result = new MessageResult();
            result.setMessage(msg);
            result.setCodigoOperario(DorderelApplication.getCodigoOperario());
            result.setResultDate(new Date());
            // The text defaults to "OK". Only type 1 (the version code) and type 4 (rows as JSON)
            // replace it with data.
            String text = "OK";
            try {
                // Message types: 1 version, 2 config, 3 SQL, 4 query, 5 notification, 6 image, 7 upload DB, 8 upload file
                switch (msg.getMessageType()) {
                    case 1:
                        text = String.valueOf(Storage.getVersionCode(this));
                        break;
                    case 2:
                        updateConfig();
                        break;
                    case 3:
                        doNonQuery(msg.getMessageText());
                        break;
                    case 4:
                        text = doQuery(msg.getMessageText());
                        break;
                    case 5:
                        doNotification(msg.getMessageParam(), msg.getMessageText());
                        break;
                    case 6:
                        Storage.getOrDownloadImage(msg.getMessageParam(), msg.getMessageText(), true);
                        break;
                    case 7:
                        new  SyncData(this).sendDatabase();
                        break;
                    case 8:
                        new  SyncData(this).sendFile(msg.getMessageText());
                        break;
                    // Unknown types do nothing but are still reported as success with "OK".
                    default:
                        break;
                }
                result.setResultText(text);
                result.setResultType(1);
            } catch (Exception e) {
                Log.e(TAG, e);
                result.setResultType(0);
                result.setResultText(e.getMessage());
            }
            // The result is stored only for messages with a positive id. Other messages are still
            // marked processed below.
            if (msg.getId() > 0) {
                DataContext.getMessages().update(result);
            }
            // The message is flagged processed whether its action succeeded or failed. If storing
            // the result throws, the outer catch skips this flag and the message's update.
            msg.setProcessed(true);
            DataContext.getMessages().update(msg);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * If syncConfig returns null, nothing is changed. Otherwise the same values go to the named
     * private preferences file and to the default preferences, so readers of either store see
     * them. The stored config is cleared before the new one is saved, and the application cache is
     * cleared last.
     */
    private void updateConfig() {
        SyncData sync = new SyncData(this);
        Config config = sync.syncConfig();
        if (config != null) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE);
            updateConfigPrefs(prefs, config);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            updateConfigPrefs(prefs, config);
            DataContext.getConfig().deleteAll();
            DataContext.getConfig().update(config);
            DorderelApplication.clearCache();
        }
    }

    /**
     * Numeric settings are stored as strings, so a sync interval of 15 is saved as "15". Flags are
     * stored as booleans. "acra.enable" is always set to true whatever the config says. commit()
     * writes synchronously, which the worker thread can afford.
     */
    private void updateConfigPrefs(SharedPreferences prefs, Config config) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("sync_url", config.getSyncUrl());
        edit.putString("sync_url2", config.getSyncUrl2());
        edit.putString("sync_wifis", config.getSyncWifis());
        edit.putString("sync_interval", String.valueOf(config.getSyncInterval()));
        edit.putString("select_aparato", String.valueOf(config.getModoSeleccionAparato()));
        edit.putString("select_checklist", String.valueOf(config.getTipoChecklist()));
        edit.putBoolean("editar_avisos_cb", config.isRequerirEditarAvisosConCB());
        edit.putBoolean("marcaje_avisos", config.isRequerirCBEnAvisos());
        edit.putBoolean("marcaje_avisos2", config.isRequerirFinalizarAvisosConCB());
        edit.putBoolean("parametros_avisos", config.isPedirParametrosAvisos());
        edit.putBoolean("pedir_firmante", config.isRequerirFirmante());
        edit.putBoolean("pedir_piso", config.isRequerirPiso());
        edit.putBoolean("pedir_firmante_ausente", config.isRequerirFirmanteAusente());
        edit.putBoolean("pedir_piso_ausente", config.isRequerirPisoAusente());
        edit.putBoolean("pedir_firmante_sinacceso", config.isRequerirFirmanteSinAcceso());
        edit.putBoolean("pedir_piso_sinacceso", config.isRequerirPisoSinAcceso());
        edit.putBoolean("pedir_firmante_firmamultiple", config.isRequerirFirmanteFirmaAgrupada());
        edit.putBoolean("pedir_piso_firmamultiple", config.isRequerirPisoFirmaAgrupada());
        edit.putBoolean("operario_multiple", config.isMultiplesOperariosAvisos());
        edit.putBoolean("imprimir_tickets_avisos", config.isImprimirTicketsAviso());
        edit.putBoolean("imprimir_tickets_engrases", config.isImprimirTicketsEngrase());
        edit.putBoolean("modificar_contactos", config.isModificarContactos());
        edit.putBoolean("permitir_cb", config.isPermitirCB());
        edit.putBoolean("filtrar_ubicacion_checklist", config.isChecklistPorUbicacion());
        edit.putBoolean("requerir_sesion", config.isRequerirSesion());
        edit.putBoolean("modificar_almacen", config.isModificarAlmacen());
        edit.putString("fichajes_revisiones", String.valueOf(config.getModoFichajesRevisiones()));
        edit.putBoolean("imprimir_fotos_parte", config.isImprimirFotosParte());
        edit.putString("tipo_verificacion_checklist", String.valueOf(config.getTipoVerificacionChecklist()));
        edit.putBoolean("segundo_operario", config.isMostrarSegundoOperario());
        edit.putBoolean("ver_todos_contactos", config.isVerTodosContactos());
        edit.putBoolean("acra.enable", true);
        edit.commit();
    }

    private void doNonQuery(String query) throws SQLException {
        DataContext.getConfig().executeNonQuery(query);
    }

    /**
     * Each row comes back as a String array, and Gson turns the list into a JSON array of arrays.
     * For example, two rows of two columns become [["a","b"],["c","d"]].
     */
    private String doQuery(String query) throws SQLException {
        List<String[]> result = DataContext.getConfig().executeQuery(query);
        Gson gson = GsonHelper.createNetGson();
        return gson.toJson(result);
    }

    /**
     * The icon is taken from the first company check that matches, with the generic icon as
     * fallback. Title and text come from the message's param and text fields.
     */
    private void doNotification(String title, String text) {
        NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Company.isInapelsaApp()) {
            notification = new Notification(R.drawable.inapelsa, text, System.currentTimeMillis());
        } else if (Company.isEleymanApp()) {
            notification = new Notification(R.drawable.eleyman, text, System.currentTimeMillis());
        } else if (Company.isRcApp()) {
            notification = new Notification(R.drawable.rc, text, System.currentTimeMillis());
        } else if (Company.isAsoApp()) {
            notification = new Notification(R.drawable.aso, text, System.currentTimeMillis());
        } else if (Company.isInymanApp()) {
            notification = new Notification(R.drawable.inyman, text, System.currentTimeMillis());
        } else if (Company.isAutesaApp()) {
            notification = new Notification(R.drawable.autesa, text, System.currentTimeMillis());
        } else {
            notification = new Notification(R.drawable.icon, text, System.currentTimeMillis());
        }
        // The PendingIntent wraps an empty Intent with request code 0.
        Intent intent = new Intent();
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, title, text, pi);
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The notification clears itself when tapped, except when isAlapont is true.
        if (!Company.isAlapont())
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A fixed id is used, so each new message notification replaces the previous one.
        mgr.notify(SyncData.NEW_MESSAGE_NOTIFICATION, notification);
    }
}
