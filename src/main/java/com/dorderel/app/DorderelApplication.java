/*
 * Keeps process-wide state behind static members: the session (operator codes and access token), a
 * lazily cached config and server URL, and typed readers for settings stored in one
 * SharedPreferences file. onCreate stores the instance that every Context-needing helper goes
 * through, sets up ACRA and WorkManager, and initialises Company when a server URL is stored.
 * Session values live only in static fields, so they are lost when the process ends, while
 * settings, the device token and the version pref are persisted.
 */
package com.dorderel.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.dorderel.data.DataContext;
import com.dorderel.models.Config;
import com.dorderel.utils.NetworkUtils;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The Application: holds the logged-in operator and the access token in memory, and reads the
 * settings that ConfiguracionActivity and SyncData.syncConfig copy into "DorderelAppSharedPrefs".
 */
@ReportsCrashes(formKey = "")
public class DorderelApplication extends Application implements Configuration.Provider {

	private static final String PREFS_NAME = "DorderelAppSharedPrefs";

	/**
	 * Set in onCreate; getAppContext and every preference reader dereference it, so calling them
	 * before the Application is created throws NullPointerException.
	 */
	private static DorderelApplication instance;
	private static String codigoOperario;
	private static String codigoOperarioGenerico;
	private static String codigoSugerido;
	private static String accessToken;
	private static Config config;
	private static String serviceUrl;
	private static boolean versionChecked;
	private static boolean disabledPTI;

	public static boolean fechaModificada;
	public static boolean isInFicha;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// utils.Log hands every logged exception to ACRA's error reporter.
		ACRA.init(this);
		// Initialised here, as the services call WorkManager.getInstance() without a context.
		WorkManager.getInstance(this);
		clearCache();
		String url = getServiceUrl();
		if (url != null)
			Company.init(url);
	}

	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}

	public static DorderelApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	private static SharedPreferences getPrefs() {
		return getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static int getIntPref(String key) {
		// These settings are stored as strings and parsed here: a missing key gives "0" and so 0,
		// while a non-numeric value throws NumberFormatException.
		return Integer.parseInt(getPrefs().getString(key, "0"));
	}

	public static String getCodigoOperario() {
		return codigoOperario;
	}

	public static void setCodigoOperario(String codigo) {
		codigoOperario = codigo;
	}

	public static String getCodigoOperarioGenerico() {
		return codigoOperarioGenerico;
	}

	public static void setCodigoOperarioGenerico(String codigo) {
		codigoOperarioGenerico = codigo;
	}

	public static String getCodigoSugerido() {
		return codigoSugerido;
	}

	public static void setCodigoSugerido(String codigo) {
		codigoSugerido = codigo;
	}

	public static String getAccessToken() {
		return accessToken;
	}

	public static void setAccessToken(String token) {
		accessToken = token;
	}

	public static boolean isLogged() {
		// Being logged in means only that an operator code is set; the access token is not
		// checked.
		return codigoOperario != null;
	}

	/**
	 * The generic and suggested operator codes are not cleared here.
	 */
	public static void logOut() {
		codigoOperario = null;
		accessToken = null;
	}

	/**
	 * Drops the cached config and server address, so the next reads see the stored values.
	 */
	public static void clearCache() {
		config = null;
		serviceUrl = null;
	}

	public static Config getConfig() {
		// Loaded on first use and kept until clearCache, so a changed stored config is seen only
		// after clearing.
		if (config == null)
			config = DataContext.getConfig().getOrDefault();
		return config;
	}

	public static String getServiceUrl() {
		// A null stored URL is not cached, so each call reads the preferences again until one is
		// set.
		if (serviceUrl == null)
			serviceUrl = getPrefs().getString("sync_url", null);
		return serviceUrl;
	}

	public static boolean isCompanyLike(String text) {
		String url = getServiceUrl();
		// Only the URL is lowercased, so text must be lowercase to match: "abc" matches a URL
		// containing "ABC", but "ABC" does not. With no stored URL the result is false.
		return url != null && url.toLowerCase().contains(text);
	}

	public static boolean isOnline() {
		return NetworkUtils.isInternetAvailable(getAppContext());
	}

	public static String getIMEI() {
		// Returns the Settings.Secure.ANDROID_ID string rather than a hardware IMEI.
		return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The push service's registration token, kept by onNewToken and sent at login.
	 */
	public static String getDeviceToken() {
		return getPrefs().getString("device_token", null);
	}

	public static void setDeviceToken(String token) {
		getPrefs().edit().putString("device_token", token).apply();
	}

	public static int getBaseColor() {
		return getAppContext().getColor(R.color.actionbar_background_end);
	}

	public static boolean isVersionChecked() {
		return versionChecked;
	}

	public static void setVersionChecked(boolean checked) {
		versionChecked = checked;
	}

	public static int getVersionPref() {
		// Unlike the string-backed settings read by getIntPref, this value is stored as an int and
		// defaults to 0.
		return getPrefs().getInt("version_pref", 0);
	}

	public static void setVersionPref(int version) {
		getPrefs().edit().putInt("version_pref", version).apply();
	}

	public static void setDisabledPTI(boolean disabled) {
		disabledPTI = disabled;
	}

	public static boolean isCodigoBarrasActivo() {
		// Defaults differ: an absent key gives true here and for the firmante, piso,
		// contact-editing and warehouse-editing settings, and false for all the other boolean
		// settings.
		return getPrefs().getBoolean("permitir_cb", true);
	}

	public static boolean isRequerirEditarAvisoPorCB() {
		return getPrefs().getBoolean("editar_avisos_cb", false);
	}

	public static boolean isMarcajeAvisos() {
		return getPrefs().getBoolean("marcaje_avisos", false);
	}

	public static boolean isFinalizarAvisosPorCB() {
		return getPrefs().getBoolean("marcaje_avisos2", false);
	}

	public static boolean isParametrosAvisos() {
		return getPrefs().getBoolean("parametros_avisos", false);
	}

	/**
	 * incidenciaFirma 1 is "cliente ausente" and 2 "sin acceso"; any other value uses the plain
	 * setting.
	 */
	public static boolean isPedirFirmante(int incidenciaFirma) {
		switch (incidenciaFirma) {
			case 1: return getPrefs().getBoolean("pedir_firmante_ausente", true);
			case 2: return getPrefs().getBoolean("pedir_firmante_sinacceso", true);
			default: return getPrefs().getBoolean("pedir_firmante", true);
		}
	}

	public static boolean isPedirPiso(int incidenciaFirma) {
		// Same key scheme as isPedirFirmante: 1 and 2 read their own keys, e.g. 2 reads
		// pedir_piso_sinacceso, and any other value, 0 included, reads pedir_piso.
		switch (incidenciaFirma) {
			case 1: return getPrefs().getBoolean("pedir_piso_ausente", true);
			case 2: return getPrefs().getBoolean("pedir_piso_sinacceso", true);
			default: return getPrefs().getBoolean("pedir_piso", true);
		}
	}

	public static boolean isOperarioMultiple() {
		return getPrefs().getBoolean("operario_multiple", false);
	}

	public static boolean isImprimirTicketAvisos() {
		return getPrefs().getBoolean("imprimir_tickets_avisos", false);
	}

	public static boolean isImprimirTicketEngrases() {
		return getPrefs().getBoolean("imprimir_tickets_engrases", false);
	}

	public static boolean isImprimirFotosParte() {
		return getPrefs().getBoolean("imprimir_fotos_parte", false);
	}

	public static boolean isModificarContactos() {
		return getPrefs().getBoolean("modificar_contactos", true);
	}

	public static boolean isChecklistPorUbicacion() {
		return getPrefs().getBoolean("filtrar_ubicacion_checklist", false);
	}

	public static boolean isRequerirSesion() {
		return getPrefs().getBoolean("requerir_sesion", false);
	}

	public static boolean isModificarAlmacen() {
		return getPrefs().getBoolean("modificar_almacen", true);
	}

	public static boolean isSegundoOperario() {
		return getPrefs().getBoolean("segundo_operario", false);
	}

	public static boolean isVerTodosContactos() {
		return getPrefs().getBoolean("ver_todos_contactos", false);
	}

	public static boolean checkFichajesAbiertos() {
		return getPrefs().getBoolean("check_fichajes", false);
	}

	public static int getModoSeleccionChecklist() {
		// Read through getIntPref, so an unset select_checklist gives 0.
		return getIntPref("select_checklist");
	}

	public static int getModoFichajesRevisiones() {
		return getIntPref("fichajes_revisiones");
	}

	public static int getTipoVerificacionChecklist() {
		return getIntPref("tipo_verificacion_checklist");
	}
}
