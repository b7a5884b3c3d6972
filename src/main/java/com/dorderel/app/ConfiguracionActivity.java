/*
 * Loads the settings screen from R.xml.settings, which reads and writes the default preferences.
 * On every onPause it mirrors a fixed list of keys, each with its own fallback for when it is
 * unset. It then clears the application cache and re-runs Company.init. Only keys written in
 * onPause reach the shared file, so a new setting must also be added there.
 */
package com.dorderel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen. Edits are kept in the default preferences and copied to "DorderelAppSharedPrefs"
 * when the screen is left.
 */
public class ConfiguracionActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences inflated here are saved to the default SharedPreferences on their own;
        // nothing else in this class saves them.
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onPause() {
        // Copy the edited preferences into the app's shared preferences file
        super.onPause();
        // onPause also fires when another activity covers this one, so the copy and the
        // re-initialisation run then too, not only on back navigation.
        SharedPreferences settingsActivity = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor localEditor = getApplicationContext().getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE).edit();
        // The URL and Wi-Fi keys fall back to null, and Editor.putString with a null value removes
        // the key from the target file instead of storing an empty string.
        localEditor.putString("sync_url", settingsActivity.getString("sync_url", null));
        localEditor.putString("sync_url2", settingsActivity.getString("sync_url2", null));
        localEditor.putString("sync_wifis", settingsActivity.getString("sync_wifis", null));
        // List values are stored as strings, so the fallbacks "5" and "0" are strings too, and
        // readers of the shared file must parse them.
        localEditor.putString("sync_interval", settingsActivity.getString("sync_interval", "5"));
        localEditor.putString("select_aparato", settingsActivity.getString("select_aparato", "0"));
        localEditor.putString("select_checklist", settingsActivity.getString("select_checklist", "0"));
        localEditor.putBoolean("editar_avisos_cb", settingsActivity.getBoolean("editar_avisos_cb", false));
        localEditor.putBoolean("marcaje_avisos", settingsActivity.getBoolean("marcaje_avisos", false));
        localEditor.putBoolean("marcaje_avisos2", settingsActivity.getBoolean("marcaje_avisos2", false));
        localEditor.putBoolean("parametros_avisos", settingsActivity.getBoolean("parametros_avisos", false));
        // The pedir_* flags fall back to true, so each stays on in the shared file until the user
        // turns it off.
        localEditor.putBoolean("pedir_firmante", settingsActivity.getBoolean("pedir_firmante", true));
        localEditor.putBoolean("pedir_piso", settingsActivity.getBoolean("pedir_piso", true));
        localEditor.putBoolean("pedir_firmante_ausente", settingsActivity.getBoolean("pedir_firmante_ausente", true));
        localEditor.putBoolean("pedir_piso_ausente", settingsActivity.getBoolean("pedir_piso_ausente", true));
        localEditor.putBoolean("pedir_firmante_sinacceso", settingsActivity.getBoolean("pedir_firmante_sinacceso", true));
        localEditor.putBoolean("pedir_piso_sinacceso", settingsActivity.getBoolean("pedir_piso_sinacceso", true));
        localEditor.putBoolean("pedir_firmante_firmamultiple", settingsActivity.getBoolean("pedir_firmante_firmamultiple", true));
        localEditor.putBoolean("pedir_piso_firmamultiple", settingsActivity.getBoolean("pedir_piso_firmamultiple", true));
        localEditor.putBoolean("operario_multiple", settingsActivity.getBoolean("operario_multiple", false));

        localEditor.putBoolean("imprimir_tickets_avisos", settingsActivity.getBoolean("imprimir_tickets_avisos", false));
        localEditor.putBoolean("imprimir_tickets_engrases", settingsActivity.getBoolean("imprimir_tickets_engrases", false));
        localEditor.putBoolean("modificar_contactos", settingsActivity.getBoolean("modificar_contactos", true));
        localEditor.putBoolean("permitir_cb", settingsActivity.getBoolean("permitir_cb", true));
        localEditor.putBoolean("filtrar_ubicacion_checklist", settingsActivity.getBoolean("filtrar_ubicacion_checklist", false));
        localEditor.putBoolean("requerir_sesion", settingsActivity.getBoolean("requerir_sesion", false));
        localEditor.putBoolean("modificar_almacen", settingsActivity.getBoolean("modificar_almacen", true));

        localEditor.putBoolean("segundo_operario", settingsActivity.getBoolean("segundo_operario", false));
        localEditor.putBoolean("ver_todos_contactos", settingsActivity.getBoolean("ver_todos_contactos", false));
        localEditor.putBoolean("check_fichajes", settingsActivity.getBoolean("check_fichajes", false));
        localEditor.putBoolean("acra.enable", settingsActivity.getBoolean("acra.enable", true));
        // apply() updates the in-memory copy at once and writes to disk in the background, so
        // later reads of that file in this process already see the new values.
        localEditor.apply();

        // Cached data and the company detection are rebuilt only after the copy, so both read the
        // new sync_url. Company.init receives an empty address when no URL was ever set.
        DorderelApplication.clearCache();
        // The URL is read from the default preferences directly rather than from the copied file,
        // so it does not depend on apply() finishing.
        Company.init(settingsActivity.getString("sync_url", ""));
    }

}
