/*
 * Each test starts the local SyncServer over a temporary copy of the seed data, opens the main
 * menu against it through MainMenu, and drives screens by tapping lists, tabs and action-bar
 * buttons through Robolectric shadows. The helpers chain together: job picks a main-menu entry and
 * starts its activity, tab starts the content of a TabActivity tab, and tap clicks a list row and
 * returns the intent it launched. Results are checked in the server's answers, the local database
 * through DataContext, or the list adapters.
 */
package com.dorderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.data.DataContext;
import com.dorderel.models.Aviso;
import com.dorderel.models.Engrase;
import com.dorderel.service.DorderelFirebaseMessagingService;
import com.dorderel.service.SyncData;
import com.dorderel.utils.LoginModel;
import com.dorderel.utils.RestClient;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import syncserver.SyncServer;

/**
 * Jobs of several screens (visits, notices, the push token, calendars), reached as a user reaches them,
 * over the stand-in server; its data is the seed plus a working calendar and holidays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class ArreglosJobsTest {

	/**
	 * Operator code used to open the menu and set on each record the tests create.
	 */
	private static final String OPERARIO = "0001";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SyncServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh copy for each test keeps the server's writes out of the next test and out of the
		// seed folder.
		File data = folder.newFolder("data");
		for (File seed : new File("stubs/syncserver/data").listFiles())
			Files.copy(seed.toPath(), new File(data, seed.getName()).toPath());
		// Two working days and one holiday; the calendar test waits for exactly these counts, 2
		// and 1.
		Files.writeString(new File(data, "calendariolaboral.json").toPath(), "[{\"dia\": 6, \"ejercicio\": 2026}, {\"dia\": 8, \"ejercicio\": 2026}]");
		Files.writeString(new File(data, "calendariovacaciones.json").toPath(), "[{\"dia\": 3, \"ejercicio\": 2026, \"tipo\": \"V\"}]");
		// Port 0 is passed and url asks the server for the port it took, so the tests do not
		// depend on a fixed port.
		server = new SyncServer(0, data);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	private static <T extends Activity> T job(MainActivity main, String handler) throws Exception {
		return MainMenu.start(MainMenu.choose(main, handler));
	}

	/**
	 * Reads the intent behind the tab with the given tag from the TabHost shadow and starts it as
	 * an activity of its own.
	 */
	private static <T extends Activity> T tab(Activity screen, String tag) throws Exception {
		return MainMenu.start(shadowOf(shadowOf(((TabActivity) screen).getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/**
	 * The position also serves as the row id. The result is the next intent the activity started,
	 * or null when the click started none.
	 */
	private static Intent tap(Activity activity, int listId, int position) {
		((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static int count(Activity list) {
		return ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	/** The stand-in action bar holds the home button first, then a row of the action buttons. */
	private static void home(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(0).performClick();
	}

	/**
	 * index counts within the action row, the bar's third child, so 0 is the first action button.
	 */
	private static void action(Activity activity, int index) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(2)).getChildAt(index).performClick();
	}

	/**
	 * Idling the main looper lets the work posted by the positive button run before the test goes
	 * on.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aVisitClosedOnTheScreenReachesTheServerWithTheVisitItCloses() throws Exception {
		MainActivity main = MainMenu.open(url(""), OPERARIO);
		// The server's visit 7001, handed out to the operator for this month.
		Calendar now = Calendar.getInstance();
		// The visit is written straight into the local database for the current year and month, so
		// it appears under Pendientes.
		Engrase engrase = new Engrase();
		engrase.setIdEngrase(7001);
		engrase.setCodigoOperario(OPERARIO);
		engrase.setCodigoAparato("A1001");
		engrase.setEjercicio(now.get(Calendar.YEAR));
		engrase.setMes(now.get(Calendar.MONTH) + 1);
		DataContext.getEngrases().create(engrase);

		// Row 0 of Pendientes opens the visit group, and row 0 of the group opens the visit
		// itself.
		FichaGrupoEngraseActivity grupo = MainMenu.start(tap(tab(job(main, "showEngrases"), "Pendientes"), android.R.id.list, 0));
		FichaEngraseActivity ficha = MainMenu.start(tap(grupo, R.id.list_engrases, 0));
		// Home on the visit raises a confirmation dialog, which confirm accepts.
		home(ficha);
		confirm();
		// The customer is away: the signer, the floor and the operator's signature.
		((ViewPager) grupo.findViewById(R.id.pager)).setCurrentItem(1);
		((EditText) grupo.findViewById(R.id.firmante)).setText("Ana");
		((EditText) grupo.findViewById(R.id.piso_firmante)).setText("3B");
		((Spinner) grupo.findViewById(R.id.incidencia_firma)).setSelection(1);
		grupo.findViewById(R.id.sign_operario1).performClick();
		// The signature screen is not run; its result is fed back as RESULT_OK with an empty
		// intent.
		shadowOf(grupo).receiveResult(shadowOf(grupo).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		home(grupo);
		confirm();
		// The group screen finishing after the second confirmation shows it was closed on the
		// device.
		assertTrue(grupo.isFinishing());

		job(main, "showSincronizacion").findViewById(R.id.btnSync).performClick();
		// The sync runs in the background; waitFor polls until no group is left waiting to be
		// sent.
		MainMenu.waitFor(() -> DataContext.getGrupoEngrases().getAllSendingPending().isEmpty());

		// The line names the visit it closes: the server holds it closed.
		RestClient estado = new RestClient(url("/Engrases/SyncState"));
		estado.AddParam("id", "7001");
		estado.Execute(RestClient.RequestMethod.GET);
		// The response is passed as the failure message, so a mismatch shows what the server
		// answered.
		assertTrue(estado.getResponse(), estado.getResponse().startsWith("1,S"));
	}

	@Test
	public void ebypsNoticeChoicesListAllTheExternalOrTheInternalNotices() throws Exception {
		MainActivity main = MainMenu.open(url("/ebyppda"), OPERARIO);
		// Two external notices and one internal.
		String[] tipos = { "E", "I", "E" };
		for (int i = 0; i < tipos.length; i++) {
			Aviso aviso = new Aviso();
			aviso.setNumAviso("AV-" + i);
			aviso.setCodigoOperario(OPERARIO);
			aviso.setFechaAviso(new Date());
			aviso.setTipoAviso2(tipos[i]);
			aviso.setTipoAvisoList("R");
			DataContext.getAvisos().update(aviso);
		}
		AvisosList pendientes = tab(job(main, "showAvisos"), "Pendientes");
		Spinner choice = pendientes.findViewById(R.id.select_order_avisos);

		int[] listed = new int[3];
		// Choices are set from last to first so each selection differs from the current one; the
		// spinner starts at 0.
		for (int i = 2; i >= 0; i--) {
			choice.setSelection(i);
			ShadowLooper.idleMainLooper();
			listed[i] = count(pendientes);
		}
		// Choice 0 lists all three notices, choice 1 the two external ones and choice 2 the
		// internal one.
		assertEquals("[3, 2, 1]", Arrays.toString(listed));
		ListView list = pendientes.findViewById(android.R.id.list);
		// With choice 0 set last, the first row is an external notice, and list type R is shown as
		// Rescate 24H.
		assertEquals("Externo", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tipo_aviso)).getText().toString());
		assertEquals("Tipo de aviso: Rescate 24H", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tipoAviso)).getText().toString());
	}

	@Test
	public void geXXIsNoticeRowShowsItsOwnNumberAndPriority() throws Exception {
		MainActivity main = MainMenu.open(url("/gexxipda"), OPERARIO);
		Aviso aviso = new Aviso();
		aviso.setNumAviso("AV-1");
		aviso.setId2("G-77");
		aviso.setPrioridad("U");
		aviso.setCodigoOperario(OPERARIO);
		aviso.setFechaAviso(new Date());
		DataContext.getAvisos().update(aviso);
		AvisosList pendientes = tab(job(main, "showAvisos"), "Pendientes");

		ListView list = pendientes.findViewById(android.R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		// For this company the row shows id2 instead of the notice number, and priority U as
		// Urgente.
		assertEquals("G-77", ((TextView) row.findViewById(R.id.num_aviso)).getText().toString());
		assertEquals("Prioridad: Urgente", ((TextView) row.findViewById(R.id.prioridad)).getText().toString());
	}

	@Test
	public void theTokenThePushServiceGetsIsSentAtLogin() throws Exception {
		MainMenu.open(url(""), OPERARIO);
		// The service is built only to receive a new token, which the following login must carry.
		Robolectric.buildService(DorderelFirebaseMessagingService.class).create().get().onNewToken("token-nuevo");

		LoginModel login = new LoginModel();
		login.setUserName(OPERARIO);
		login.setPassword("1234");
		assertTrue(new SyncData(RuntimeEnvironment.getApplication()).login(login));
		// The model is serialized after the call, so the token is found only if login wrote it
		// into the model.
		assertTrue(new Gson().toJson(login).contains("\"deviceToken\":\"token-nuevo\""));
	}

	@Test
	public void theCalendarsRefreshDownloadsTheDaysTheyShow() throws Exception {
		MainActivity main = MainMenu.open(url(""), OPERARIO);
		CalendarioActivity laboral = job(main, "showCalendario");
		// Action 0 is the first action-bar button. The download runs in the background, so the
		// test waits for the list to fill.
		action(laboral, 0);
		MainMenu.waitFor(() -> count(laboral) == 2);
		CalendarioActivity vacaciones = job(main, "showVaciones");
		action(vacaciones, 0);
		MainMenu.waitFor(() -> count(vacaciones) == 1);
	}
}
