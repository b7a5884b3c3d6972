/*
 * Checks DorderelApplication's static settings against the DorderelAppSharedPrefs file, written
 * directly as the settings screen would, under Robolectric with the real application class. The
 * tests cover how the signer and floor flags map to the argument, that the server address is
 * cached until clearCache, and that logOut clears the login state.
 */
package com.dorderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class DorderelApplicationTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void readsTheSettingsThatConfiguracionWrites() {
		prefs.edit()
				.putBoolean("pedir_firmante", false)
				.putBoolean("pedir_firmante_ausente", true)
				.putBoolean("pedir_firmante_sinacceso", false)
				.putBoolean("pedir_piso_ausente", false)
				.putBoolean("permitir_cb", false)
				.putString("fichajes_revisiones", "2")
				.commit();

		// The argument picks the key: 0 reads pedir_firmante, 1 reads pedir_firmante_ausente and 2
		// reads pedir_firmante_sinacceso.
		assertFalse(DorderelApplication.isPedirFirmante(0));
		assertTrue(DorderelApplication.isPedirFirmante(1));
		assertFalse(DorderelApplication.isPedirFirmante(2));
		assertFalse(DorderelApplication.isPedirPiso(1));
		// isPedirPiso(1) follows pedir_piso_ausente, while 0 comes out true although no key was
		// written for it.
		assertTrue(DorderelApplication.isPedirPiso(0));
		assertFalse(DorderelApplication.isCodigoBarrasActivo());
		// The stored string "2" is read back as the integer 2.
		assertEquals(2, DorderelApplication.getModoFichajesRevisiones());
		// Unset keys take the defaults of the settings screen.
		assertTrue(DorderelApplication.isModificarContactos());
		assertEquals(0, DorderelApplication.getModoSeleccionChecklist());
	}

	@Test
	public void serverAddressIsReadAgainOnlyAfterClearCache() {
		prefs.edit().putString("sync_url", "http://127.0.0.1:1/a").commit();
		// Clearing first drops any address cached by an earlier read in the same run.
		DorderelApplication.clearCache();
		assertEquals("http://127.0.0.1:1/a", DorderelApplication.getServiceUrl());

		prefs.edit().putString("sync_url", "http://127.0.0.1:1/inmapepda").commit();
		// Still the old address: the new value is not read until the cache is cleared.
		assertEquals("http://127.0.0.1:1/a", DorderelApplication.getServiceUrl());
		DorderelApplication.clearCache();
		// After clearing, the company is recognised from the new address, whose path names
		// inmapepda.
		assertTrue(DorderelApplication.isCompanyLike("inmapepda"));
	}

	@Test
	public void logOutForgetsTheOperatorAndToken() {
		DorderelApplication.setCodigoOperario("0001");
		DorderelApplication.setAccessToken("t");
		assertTrue(DorderelApplication.isLogged());

		DorderelApplication.logOut();

		assertFalse(DorderelApplication.isLogged());
		assertNull(DorderelApplication.getCodigoOperario());
		assertNull(DorderelApplication.getAccessToken());
		// The start of the application readies WorkManager for the services.
		WorkManager.getInstance();
	}
}
