/*
 * Runs the app's start-up flow under Robolectric against a local SyncServer that serves stub data
 * from stubs/syncserver/data. One server is created with port 0 for the whole class, and URLs are
 * built from the port it reports. Each test clears FreshData and the login, writes a server
 * address through the settings screen, builds MainActivity, follows the login intent it starts,
 * and fills in LoginActivity. Login answers arrive off the main thread, so the helpers pump the
 * main looper until the activity finishes or a toast appears. The address path picks the company,
 * which turns on per-company login rules.
 */
package com.dorderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.EditText;

import com.dorderel.data.FreshData;
import com.dorderel.service.SyncData;
import com.dorderel.utils.LoginModel;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/**
 * The start, as a user goes through it: the server's address in settings, then MainActivity, which
 * opens LoginActivity; a good login shows the main menu (saved as target/main-menu.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private static SyncServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SyncServer(0, new File("stubs/syncserver/data"));
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Robolectric builds a fresh app for each test, but these static stores could still carry
		// data or a logged-in user over from an earlier test.
		FreshData.reset();
		DorderelApplication.logOut();
	}

	private static String serverUrl(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	/** Types the address into the settings screen and leaves it, as a user does. */
	static void setServerAddress(String url) {
		ActivityController<ConfiguracionActivity> settings = Robolectric.buildActivity(ConfiguracionActivity.class).setup();
		((EditTextPreference) settings.get().findPreference("sync_url")).setText(url);
		// Runs the rest of the lifecycle, so anything the screen does when it is left happens
		// before the next activity reads the address.
		settings.pause().stop().destroy();
	}

	/** Starts MainActivity and fills in the login screen that it opens. */
	private static LoginActivity login(ActivityController<MainActivity> main, String user, String password) {
		// Takes the intent that MainActivity started for a result during setup; the assert checks
		// that it opens LoginActivity.
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Clears earlier toasts so that an old one cannot end the wait below at once.
		ShadowToast.reset();
		login.findViewById(R.id.loginButton).performClick();
		// The login runs in an AsyncTask: wait for its answer on the main thread.
		for (int i = 0; i < 200 && !login.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			// The wait ends on finishing (accepted), on a toast (refused), or after 200 rounds of
			// 50 ms, about ten seconds, without failing.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Returned whether or not the wait ended in time; the callers' assertions judge the
		// outcome.
		return login;
	}

	@Test
	public void goodLoginShowsTheMainMenu() throws Exception {
		setServerAddress(serverUrl(""));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = login(main, "1", "1234");

		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// User "1" is expected back as the four-digit code "0001".
		assertEquals("0001", DorderelApplication.getCodigoOperario());

		// LoginActivity was built apart from MainActivity, so its RESULT_OK is handed back by hand
		// before the resume.
		shadowOf(main.get()).receiveResult(new Intent(main.get(), LoginActivity.class), Activity.RESULT_OK, null);
		main.resume();
		assertFalse(main.get().isFinishing());
		// A visible FrameAviso is taken as the sign that the main menu is showing.
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.FrameAviso).getVisibility());

		View screen = main.get().getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the qualifiers fix at 411×891 dp;
		// NATIVE graphics mode makes the drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Creates target first so that opening the output stream does not fail.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void wrongPasswordIsRefused() {
		setServerAddress(serverUrl(""));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = login(main, "1", "9999");

		assertFalse(login.isFinishing());
		assertEquals("Login incorrecto!", ShadowToast.getTextOfLatestToast());
		assertFalse(DorderelApplication.isLogged());
	}

	@Test
	public void aSecondUserIdThatIsNotANumberIsDroppedAtLogin() throws Exception {
		// The second user id field shows for the company whose address holds "bidea".
		setServerAddress(serverUrl("/bidea"));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText("1");
		((EditText) login.findViewById(R.id.password)).setText("1234");
		((EditText) login.findViewById(R.id.userName2)).setText("Ana");
		login.findViewById(R.id.loginButton).performClick();
		// Waits only for finishing, so a refused login uses up the full ten seconds before the
		// asserts fail.
		for (int i = 0; i < 200 && !login.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}

		assertTrue(login.isFinishing());
		assertEquals("0001", DorderelApplication.getCodigoOperario());
		// "Ana" is not a number, so no generic operator code is stored.
		assertNull(DorderelApplication.getCodigoOperarioGenerico());
	}

	@Test
	public void repeatedFailuresLockTheLoginForFiveMinutes() {
		// The lock-out applies to the company whose address holds "apm".
		setServerAddress(serverUrl("/apm"));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		EditText user = login.findViewById(R.id.userName);
		EditText password = login.findViewById(R.id.password);
		user.setText("1");
		// Five wrong attempts, each waiting for its refusal toast before the next click.
		for (int i = 0; i < 5; i++) {
			password.setText("9999");
			ShadowToast.reset();
			login.findViewById(R.id.loginButton).performClick();
			waitForToast();
		}
		// Reads 0 if no lock was ever stored, which fails the check; more than four minutes ahead
		// leaves slack under five.
		long unlock = login.getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE).getLong(LoginActivity.PREFS_TIME_UNLOCK, 0);
		assertTrue(unlock > System.currentTimeMillis() + 4 * 60 * 1000);

		// Even the right password is refused while the lock holds.
		password.setText("1234");
		ShadowToast.reset();
		login.findViewById(R.id.loginButton).performClick();
		waitForToast();
		assertEquals("Login bloqueado. Contacte el administrador", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	private static void waitForToast() {
		// Same polling as in login, but it stops only on a toast.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	@Test
	public void theAddressSetInSettingsIsWhatCompanyAndSyncUse() {
		LoginModel model = new LoginModel();
		model.setUserName("0002");
		model.setPassword("abcd");

		// No server at this address: the first login finds no users to check against.
		setServerAddress("http://127.0.0.1:1/apm");
		assertTrue(Company.isAPM());
		assertFalse(new SyncData(DorderelApplication.getAppContext()).login(model));

		setServerAddress(serverUrl("/inmapepda"));
		assertTrue(Company.isInmape());
		assertFalse(Company.isAPM());
		assertEquals(serverUrl("/inmapepda"), DorderelApplication.getServiceUrl());
		// The same credentials succeed once the address points at the stub server.
		assertTrue(new SyncData(DorderelApplication.getAppContext()).login(model));
	}

	@Test
	public void leavingTheSettingsWithNoAddressClearsTheCompany() {
		setServerAddress(serverUrl("/apm"));
		assertTrue(Company.isAPM());
		// A null text stands for a user who leaves the address empty.
		setServerAddress(null);
		assertFalse(Company.isAPM());
	}
}
