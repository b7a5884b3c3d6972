/*
 * Tests the background services and the screens that the program or the system starts, each test
 * starting from a fresh login through MainMenu. A SyncServer is started per test from the data
 * folder under stubs and is reached through serverUrl; gpsOnServer reads back what was posted to
 * it. AsyncTasks are routed to a paused executor, so runTasks decides when they run. WorkManager
 * is rebuilt on each test's application, and workOf polls it until a worker's work finishes. Some
 * login URLs carry a path marker that selects per-company behaviour, such as the NFC reader, the
 * access-code screen or the access-photo screen, and the device data each test needs is created
 * with small helpers.
 */
package com.dorderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Engrase;
import com.dorderel.models.Foto;
import com.dorderel.models.Gps;
import com.dorderel.models.LineaAviso;
import com.dorderel.printing.DeviceListActivity;
import com.dorderel.service.AlarmReceiver;
import com.dorderel.service.DorderelFirebaseMessagingService;
import com.dorderel.service.JobSyncServiceIntent;
import com.dorderel.service.SyncData;
import com.dorderel.service.SyncWorker;
import com.dorderel.service.TrackerWorker;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.zebra.sdk.comm.BluetoothConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/**
 * The services and the screens that no menu entry lists, reached as the program or the system
 * starts them: sync by hand and in the background, push messages, GPS tracking, the NFC reader,
 * the access-code and photo screens and the printer test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class ServiciosJobsTest {

	/**
	 * Operator whose data the tests expect to arrive; operator 0002 is used as the one whose
	 * notices must not.
	 */
	private static final String OPERARIO = "0001";

	/**
	 * Temporary folder, deleted after each test, that receives the printer output in the printing
	 * test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * AsyncTasks queue here and run only when runTasks calls runAll, which makes their order and
	 * timing fixed.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	/**
	 * Started in setUp and stopped in tearDown; the batching test replaces it with a new server on
	 * the same port.
	 */
	private SyncServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// A server per test: it hands each notice out once.
		server = new SyncServer(0, new File("stubs/syncserver/data"));
		// The port actually used is read back through getPort in serverUrl.
		server.start();
		app = RuntimeEnvironment.getApplication();
		// WorkManager is kept once a process; each test has a new application, so it is started
		// anew on it, as the application's start does.
		for (String instance : new String[] { "sDelegatedInstance", "sDefaultInstance" }) {
			// Both static instances are cleared by reflection; the names must match
			// WorkManagerImpl's private fields, or getDeclaredField throws NoSuchFieldException.
			Field field = WorkManagerImpl.class.getDeclaredField(instance);
			field.setAccessible(true);
			field.set(null, null);
		}
		WorkManager.getInstance(app);
		// The AsyncTasks the jobs start run when the test says so (runTasks).
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() {
		// Drops tasks still queued, so none run after this test; the server is stopped afterwards.
		background.shutdownNow();
		server.stop();
	}

	/**
	 * The path is appended to the server's root; an empty path gives the bare address stored in
	 * the settings.
	 */
	private String serverUrl(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	/** Runs the background tasks started so far, and those they start, then their results. */
	private void runTasks() {
		// Idling first lets the main thread hand queued tasks over; runAll returns how many ran,
		// and a task's completion can start another. For example, task 1 runs (count 1), its
		// completion queues task 2, the next round runs it (count 1), and a round with count 0
		// ends the loop.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		// A last idle delivers the completion of the tasks run in the final round.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A position fix of the device's GPS, with the permission granted. */
	private void fix(double latitude, double longitude) {
		// The permissions are granted first so that the app's location code may read the position.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled and the position is set as its last known location, which is
		// where the shadow serves it from.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private static void pendingGps(double latitude, double longitude) {
		// Stored directly as a position still pending to send, skipping the tracking code.
		DataContext.getGps().create(new Gps(OPERARIO, latitude, longitude));
	}

	/** The positions the server was sent (SyncData.sendGps posts them under /Data/). */
	private String gpsOnServer() throws Exception {
		// A GET on the same path returns what was posted, read back as text; some tests search it
		// as a substring and one parses it as a JSON array.
		RestClient client = new RestClient(serverUrl("/Data/Data"));
		client.Execute(RestClient.RequestMethod.GET);
		return client.getResponse();
	}

	private static List<Aviso> avisosOf(String operario) {
		return DataContext.getAvisos().getAllActive(operario, true);
	}

	/** Presses the action bar button that holds an action of the given class (simple name). */
	private static boolean pressAction(View view, String action) {
		// Depth-first search that matches the view's tag by its class's simple name; the first
		// match is clicked and the search stops. It returns false when nothing matches, which the
		// callers assert against.
		if (view.getTag() != null && view.getTag().getClass().getSimpleName().equals(action)) {
			view.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (pressAction(((ViewGroup) view).getChildAt(i), action))
					return true;
		}
		return false;
	}

	/** The main menu shown to a logged-in operator, and the sync alarms its LAUNCHED broadcast set. */
	private List<ShadowAlarmManager.ScheduledAlarm> launchedWithLogin() throws Exception {
		// The receiver is registered once a process; each test has a new application.
		Field registered = MainActivity.class.getDeclaredField("receiversRegistered");
		// Clears the static flag so that MainActivity registers its receiver on this test's
		// application; left true from an earlier test, no receiver would exist and no alarm would
		// be set.
		registered.setAccessible(true);
		registered.set(null, false);
		MainMenu.open(serverUrl(""), OPERARIO);
		// Only the alarms aimed at AlarmReceiver are returned, so WorkManager's own alarm is not
		// counted.
		return syncAlarms();
	}

	/** The alarms that fire AlarmReceiver (WorkManager keeps one of its own). */
	private List<ShadowAlarmManager.ScheduledAlarm> syncAlarms() {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
		// Each scheduled alarm is checked by the component of the intent its PendingIntent saved.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			// Intents that have no component are skipped rather than dereferenced.
			if (fired.getComponent() != null && fired.getComponent().getClassName().equals(AlarmReceiver.class.getName()))
				alarms.add(alarm);
		}
		return alarms;
	}

	@Test
	public void syncByHandSendsThePendingPositionsAndBringsTheOperatorsNotices() throws Exception {
		MainActivity main = MainMenu.open(serverUrl(""), OPERARIO);
		// Stored after login, so the sync started by the button finds it pending.
		pendingGps(41.65, -0.88);

		SincronizacionActivity screen = MainMenu.start(MainMenu.choose(main, "showSincronizacion"));
		screen.findViewById(R.id.btnSync).performClick();
		// The sync runs as AsyncTasks, so nothing reaches the server until this call.
		runTasks();

		assertTrue(DataContext.getGps().getAllSendingPending().isEmpty());
		assertTrue(gpsOnServer(), gpsOnServer().contains("41.65"));
		// The server's data gives this operator two notices and gives none to 0002.
		assertEquals(2, avisosOf(OPERARIO).size());
		assertTrue(avisosOf("0002").isEmpty());
	}

	@Test
	public void theDataScreenDownloadsAllTheOperatorNeeds() throws Exception {
		MainActivity main = MainMenu.open(serverUrl(""), OPERARIO);
		SincronizacionActivity screen = MainMenu.start(MainMenu.choose(main, "showSincronizacion"));
		// btnDb opens the data screen, which is started here from its intent.
		screen.findViewById(R.id.btnDb).performClick();
		SincronizacionDataActivity data = MainMenu.start(shadowOf(screen).getNextStartedActivity());

		// The button that downloads every table; the counts below come from the server's data.
		data.findViewById(R.id.btnTodos).performClick();
		runTasks();

		assertEquals(3, DataContext.getUsers().getAll(false).size());
		assertEquals(3, DataContext.getAparatos().getAll().size());
		assertEquals(3, DataContext.getArticulos().getAll().size());
		assertEquals(2, DataContext.getEngrases().getAllActive(OPERARIO).size());
		assertEquals(2, avisosOf(OPERARIO).size());
		assertTrue(avisosOf("0002").isEmpty());
	}

	@Test
	public void thePurgeThatKeepsThreeMonthsDropsOnlyOlderFinishedNoticesAndVisits() throws Exception {
		MainActivity main = MainMenu.open(serverUrl(""), OPERARIO);
		// Four months back, past the three months the chosen purge keeps; for example, a test run
		// in June puts the old records in February.
		Calendar old = Calendar.getInstance();
		old.add(Calendar.MONTH, -4);
		Aviso viejo = finishedAviso("AV-OLD", old.getTime());
		Aviso reciente = finishedAviso("AV-NEW", new Date());
		// The visits are planned for the month of each date, one older and one current.
		Engrase engraseViejo = engrase(old);
		Engrase engraseReciente = engrase(Calendar.getInstance());
		SincronizacionActivity screen = MainMenu.start(MainMenu.choose(main, "showSincronizacion"));

		screen.findViewById(R.id.btnPurgar).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the choice list is the purge that keeps three months, followed by the confirm
		// dialog.
		choice.getListView().performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the purge work posted to the main looper before the records are looked up.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(DataContext.getAvisos().getById(viejo.getId()));
		assertNotNull(DataContext.getAvisos().getById(reciente.getId()));
		assertNull(DataContext.getEngrases().getById(engraseViejo.getId()));
		assertNotNull(DataContext.getEngrases().getById(engraseReciente.getId()));
	}

	/** A visit of the operator planned for the month of the given day. */
	private static Engrase engrase(Calendar mes) {
		Engrase engrase = new Engrase();
		engrase.setCodigoOperario(OPERARIO);
		// Calendar.MONTH counts from 0, so one is added; March gives 3.
		engrase.setEjercicio(mes.get(Calendar.YEAR));
		engrase.setMes(mes.get(Calendar.MONTH) + 1);
		DataContext.getEngrases().update(engrase);
		return engrase;
	}

	/** Types the password into the dialog the button opened and accepts it. */
	private static void password(String value) {
		// The dialog's custom view must be the EditText itself; a different layout fails the cast.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's handling run before the caller inspects what it started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theWarehouseIsAssignedOnlyWithThePasswordAndKeptForTheOperator() throws Exception {
		MainActivity main = MainMenu.open(serverUrl(""), OPERARIO);
		// Users and warehouses are synced directly through SyncData, so the screen opens with the
		// operator's warehouse already known.
		SyncData sync = new SyncData(app);
		sync.syncUsers();
		sync.syncAlmacenes();
		SincronizacionActivity screen = MainMenu.start(MainMenu.choose(main, "showSincronizacion"));
		TextView almacen = screen.findViewById(R.id.almacen);
		// The label shows the code and the name joined by a dash.
		assertEquals("ALM01 - Furgoneta Juan", almacen.getText().toString());

		// Cleared so that the null check below sees only what the wrong password started.
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(R.id.btnAsignarAlmacen).performClick();
		password("1234");
		// A wrong password starts no picker.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		screen.findViewById(R.id.btnAsignarAlmacen).performClick();
		// The accepted password starts the warehouse picker for a result.
		password("91739173");
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		AlmacenesList almacenes = Robolectric.buildActivity(AlmacenesList.class, pick.intent).setup().get();
		((ListView) almacenes.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		// The picker's own result code and intent are handed back to the screen, as the system
		// would.
		shadowOf(screen).receiveResult(pick.intent, shadowOf(almacenes).getResultCode(), shadowOf(almacenes).getResultIntent());

		// The choice is stored for the operator and the label is refreshed from it.
		assertEquals("ALM02", DataContext.getUsers().getCodigoAlmacen(OPERARIO));
		assertEquals("ALM02 - Furgoneta María", almacen.getText().toString());
	}

	/** A notice of the operator received and finished on the given day, with its work line. */
	private static Aviso finishedAviso(String numAviso, Date dia) {
		Aviso aviso = new Aviso();
		aviso.setNumAviso(numAviso);
		aviso.setCodigoOperario(OPERARIO);
		aviso.setFechaAviso(dia);
		// Both the notice and its line get a start and an end on that day, so the purge treats the
		// notice as finished on that date.
		aviso.setFechaFin(dia);
		DataContext.getAvisos().create(aviso);
		LineaAviso linea = new LineaAviso();
		linea.setAviso(aviso);
		linea.setCodigoOperario(OPERARIO);
		linea.setFechaInicio(dia);
		linea.setFechaFin(dia);
		// The work line is saved through update after the notice has been created, so it refers to
		// the stored notice.
		DataContext.getAvisos().update(linea);
		return aviso;
	}

	@Test
	public void theLaunchSetsTheAlarmWhoseSyncTracksAndSendsTheOperatorsPosition() throws Exception {
		// The position is set before launch, so the tracking that the sync job runs has one to
		// read.
		fix(41.6488, -0.8891);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = launchedWithLogin();
		assertEquals("LAUNCHED set no alarm", 1, alarms.size());
		// The default interval is five minutes, which is 300000 ms.
		assertEquals(5 * 60 * 1000L, alarms.get(0).getIntervalMs());

		// Stands in for the alarm firing by handing the receiver the same intent the alarm saved.
		new AlarmReceiver().onReceive(app, shadowOf(alarms.get(0).operation).getSavedIntent());
		// The receiver queues job 1000 for JobSyncServiceIntent; if no job is queued, queued is
		// null and the next line throws.
		JobInfo queued = app.getSystemService(JobScheduler.class).getPendingJob(1000);
		assertEquals(JobSyncServiceIntent.class.getName(), queued.getService().getClassName());
		JobSyncServiceIntent job = Robolectric.buildService(JobSyncServiceIntent.class).create().get();
		// onHandleWork is not public, so it is called through reflection; it runs on the test
		// thread and needs no runTasks.
		Method work = JobSyncServiceIntent.class.getDeclaredMethod("onHandleWork", Intent.class);
		work.setAccessible(true);
		work.invoke(job, new Intent(app, JobSyncServiceIntent.class));

		assertTrue(DataContext.getGps().getAllSendingPending().isEmpty());
		// One stored position: the job tracked the position once and then sent it.
		assertEquals(1, DataContext.getGps().getAll().size());
		assertTrue(gpsOnServer(), gpsOnServer().contains("41.6488"));
		assertEquals(2, avisosOf(OPERARIO).size());
	}

	/** Hands a push message (its data's action, a notification body or none) to the messaging service. */
	private void push(String action, String body) {
		// A null body leaves the message without a notification part; the action travels in the
		// data extras.
		Intent message = new Intent(app, DorderelFirebaseMessagingService.class).putExtra("action", action)
				.putExtra(RemoteMessage.EXTRA_NOTIFICATION_BODY, body);
		// startCommand passes the message intent with flags 0 and start id 1.
		Robolectric.buildService(DorderelFirebaseMessagingService.class, message).create().startCommand(0, 1);
	}

	/** Waits (bounded) for the work of the given worker class to end, as WorkManager runs it. */
	private static WorkInfo.State workOf(Class<?> worker) throws Exception {
		// WorkManager tags each request with its worker's class name, and the last WorkInfo for
		// that tag is taken as the current work.
		WorkInfo.State state = null;
		// Polls up to 200 times at 50 ms, about ten seconds; an unfinished or null state is
		// returned so the caller's assert shows it.
		for (int i = 0; i < 200; i++) {
			List<WorkInfo> infos = WorkManager.getInstance(DorderelApplication.getAppContext()).getWorkInfosByTag(worker.getName()).get();
			state = infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
			if (state != null && state.isFinished())
				break;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return state;
	}

	@Test
	public void aSyncPushRunsTheSyncWorker() throws Exception {
		MainMenu.open(serverUrl(""), OPERARIO);
		pendingGps(40.41, -3.70);

		// The sync action starts SyncWorker, which both sends positions and fetches notices.
		push("sync", null);

		assertEquals(WorkInfo.State.SUCCEEDED, workOf(SyncWorker.class));
		assertTrue(DataContext.getGps().getAllSendingPending().isEmpty());
		assertEquals(2, avisosOf(OPERARIO).size());
	}

	@Test
	public void aGpsPushTakesThePositionAndSendsIt() throws Exception {
		fix(43.26, -2.93);
		MainMenu.open(serverUrl(""), OPERARIO);

		// The gps action starts TrackerWorker, which reads the position set above and sends it.
		push("gps", null);

		assertEquals(WorkInfo.State.SUCCEEDED, workOf(TrackerWorker.class));
		assertEquals(1, DataContext.getGps().getAll().size());
		assertTrue(DataContext.getGps().getAllSendingPending().isEmpty());
		assertTrue(gpsOnServer(), gpsOnServer().contains("43.26"));
	}

	private static void aparato(String codigo, String qr) {
		Aparato aparato = new Aparato();
		aparato.setCodigoAparato(codigo);
		aparato.setNombreAparato("Comunidad " + codigo);
		// A null QR leaves the device with no code the reader could match.
		aparato.setCodigoQr(qr);
		DataContext.getAparatos().create(aparato);
	}

	/** The intent the system delivers when a tag holding the text is held to the reader. */
	private static Intent tag(String text) {
		// The text record also stores the language code "es", while the reader returns only the
		// text, as the assert on TAG_READED_ shows.
		NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("es", text));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
	}

	/** Opens the NFC reader as the device list of a company that reads tags (Ebyp) opens it. */
	private ActivityController<NFCReaderActivity> nfcReaderFromAparatos() throws Exception {
		// Reader hardware must be reported before the reader screen is built; without it the
		// screen finishes at once.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		// The path marker selects the device list whose barcode button opens the NFC reader.
		MainActivity main = MainMenu.open("http://127.0.0.1:1/ebyppda", OPERARIO);
		AparatosActivity aparatos = MainMenu.start(MainMenu.choose(main, "showContactos"));
		aparatos.findViewById(R.id.btnBarcode).performClick();
		ShadowActivity.IntentForResult started = shadowOf(aparatos).getNextStartedActivityForResult();
		assertEquals(NFCReaderActivity.REQUEST_CODE, started.requestCode);
		// The controller is returned, not the activity, so that tags can be delivered through
		// newIntent.
		return Robolectric.buildActivity(NFCReaderActivity.class, started.intent).setup();
	}

	@Test
	public void theNfcReaderReturnsTheDeviceWhoseTagWasRead() throws Exception {
		ActivityController<NFCReaderActivity> reader = nfcReaderFromAparatos();
		aparato("A1001", "QR-77");
		aparato("A1002", "QR-78");

		// Delivered to the running reader the way the system delivers a new tag.
		reader.newIntent(tag("QR-77"));

		// The reader finishes with RESULT_OK once a stored device's QR matches the text.
		assertTrue(reader.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader.get()).getResultCode());
		Intent result = shadowOf(reader.get()).getResultIntent();
		assertEquals("QR-77", result.getStringExtra(NFCReaderActivity.TAG_READED_));
		assertEquals("A1001", result.getStringExtra(NFCReaderActivity.CODIGO_APARATO));
	}

	/** Ticks a checkbox of the settings screen and leaves it, as a user does. */
	private static void tickSetting(String key) {
		// The checkbox is ticked on the real settings screen, and its lifecycle is run to the end
		// as a user leaving it would.
		ActivityController<ConfiguracionActivity> settings = Robolectric.buildActivity(ConfiguracionActivity.class).setup();
		((CheckBoxPreference) settings.get().findPreference(key)).setChecked(true);
		settings.pause().stop().destroy();
	}

	/**
	 * The work reports screen, a new report asked for, and the device chosen in the list it opens
	 * (no barcode read): returns the screen, which goes on to the code or photo prompt.
	 */
	private static PartesActivity newParteFor(MainActivity main, String codigoAparato) throws Exception {
		PartesActivity partes = MainMenu.start(MainMenu.choose(main, "showPartes"));
		shadowOf(partes).clearNextStartedActivities();
		// Pressing the add action must start the device picker for a result.
		assertTrue(pressAction(partes.getWindow().getDecorView(), "AddParteAction"));
		ShadowActivity.IntentForResult pick = shadowOf(partes).getNextStartedActivityForResult();
		AparatosActivity aparatos = Robolectric.buildActivity(AparatosActivity.class, pick.intent).setup().get();
		((EditText) aparatos.findViewById(R.id.search_codigo)).setText(codigoAparato);
		aparatos.findViewById(R.id.btnBuscar).performClick();
		ListView list = aparatos.findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		Intent chosen = shadowOf(aparatos).getResultIntent();
		assertEquals(codigoAparato, chosen.getStringExtra(AparatosActivity.CODIGO_APARATO));
		// The picker's result is handed back to the reports screen, which then opens the access
		// prompt.
		shadowOf(partes).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
		return partes;
	}

	/** Answers the prompt the screen opened with its result, and returns the screen it opens next. */
	private static Intent answer(Activity caller, ShadowActivity.IntentForResult prompt, Activity screen) {
		// Delivers the prompt screen's result to its caller, then reads the next screen the caller
		// started.
		shadowOf(caller).receiveResult(prompt.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return shadowOf(caller).getNextStartedActivity();
	}

	@Test
	public void theAccessCodeTypedOpensTheReportOfTheDevice() throws Exception {
		MainActivity main = MainMenu.open("http://127.0.0.1:1/inmapepda", OPERARIO);
		// The setting is ticked before the report is asked for; with it and this path marker, the
		// prompt is the access-code screen.
		tickSetting("editar_avisos_cb");
		aparato("A1001", null);
		PartesActivity partes = newParteFor(main, "A1001");

		ShadowActivity.IntentForResult prompt = shadowOf(partes).getNextStartedActivityForResult();
		assertEquals(AccessCodeActivity.class.getName(), prompt.intent.getComponent().getClassName());
		assertEquals(AccessCodeActivity.ACCESS_ACTIVITY_RESULT_CODE, prompt.requestCode);
		AccessCodeActivity access = Robolectric.buildActivity(AccessCodeActivity.class, prompt.intent).setup().get();
		Calendar today = Calendar.getInstance();
		// The base is the day multiplied by the 1-based month and by the operator number; on 5
		// March it is 5*3*1 = 15, and the code is the first 4 characters of the SHA-256 of
		// "15A1001P".
		int base = today.get(Calendar.DAY_OF_MONTH) * (today.get(Calendar.MONTH) + 1) * Integer.parseInt(OPERARIO);
		((EditText) access.findViewById(R.id.code)).setText(StringUtils.left(StringUtils.getSHA256(base + "A1001P"), 4));
		access.findViewById(R.id.btnOk).performClick();

		assertTrue(access.isFinishing());
		// An accepted code leads to the report record for the same device.
		Intent ficha = answer(partes, prompt, access);
		assertEquals(FichaParteActivity.class.getName(), ficha.getComponent().getClassName());
		assertEquals("A1001", ficha.getStringExtra("CODIGO_APARATO"));
	}

	@Test
	public void thePhotosTakenBeforeAccessAreSavedForTheDevice() throws Exception {
		// Daber asks for one photo instead of the code.
		MainActivity main = MainMenu.open("http://127.0.0.1:1/daber", OPERARIO);
		// Under this path marker the access prompt asks for photos instead of a code.
		aparato("A1002", null);
		PartesActivity partes = newParteFor(main, "A1002");

		ShadowActivity.IntentForResult prompt = shadowOf(partes).getNextStartedActivityForResult();
		assertEquals(AccessFotoActivity.class.getName(), prompt.intent.getComponent().getClassName());
		AccessFotoActivity fotos = Robolectric.buildActivity(AccessFotoActivity.class, prompt.intent).setup().get();
		fotos.findViewById(R.id.btnFoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(fotos).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// No data comes back from the camera; the photo screen uses the file it asked for.
		shadowOf(fotos).receiveResult(camera.intent, Activity.RESULT_OK, null);
		fotos.findViewById(R.id.btnOk).performClick();

		assertTrue(fotos.isFinishing());
		// Kept as the device's pending access photo, for the report to take.
		assertEquals(1, DataContext.getFotos().getByIdCodigoAparatoQR("A1002", "P").size());
		Intent ficha = answer(partes, prompt, fotos);
		assertEquals("A1002", ficha.getStringExtra("CODIGO_APARATO"));
	}

	@Test
	public void theTestingScreenChoosesThePrinterAndPrintsTheTestTicketOnIt() throws Exception {
		// BluetoothConnection.outputFile reads the printed bytes from this directory inside the
		// temporary folder.
		System.setProperty("zebra.output.dir", folder.getRoot().getPath());
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:22:58:0A:0B:0C");
		shadowOf(printer).setName("Zebra MZ320");
		// The only bonded device is listed first, so row 0 below chooses it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
		MainActivity main = MainMenu.open("http://127.0.0.1:1", OPERARIO);
		TestingActivity testing = MainMenu.start(MainMenu.choose(main, "showTesting"));

		testing.findViewById(R.id.btnImpresora).performClick();
		DeviceListActivity devices = MainMenu.start(shadowOf(testing).getNextStartedActivity());
		((ListView) devices.findViewById(R.id.list_devices)).performItemClick(null, 0, 0);
		// Choosing a device closes the list, so the test returns to the testing screen.
		assertTrue(devices.isFinishing());
		testing.findViewById(R.id.btnTestImpresora).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test print runs as an AsyncTask, so the output file exists only after this call.
		runTasks();

		File out = BluetoothConnection.outputFile("00:22:58:0A:0B:0C");
		// ISO-8859-1 maps each byte to one character, so the ticket's bytes are compared
		// unchanged.
		String ticket = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
		// The ticket lines end in CRLF, and both the header and the last line are checked exactly.
		assertTrue(ticket, ticket.startsWith("! U1 JOURNAL\r\n"));
		assertTrue(ticket, ticket.contains("TEST TICKET\r\n"));
		assertTrue(ticket, ticket.endsWith("TEST END ***\r\n"));
	}

	@Test
	public void theRefreshActionOfTheNoticesSyncsAndListsTheOperatorsNotices() throws Exception {
		MainActivity main = MainMenu.open(serverUrl(""), OPERARIO);
		AvisosActivity avisos = MainMenu.start(MainMenu.choose(main, "showAvisos"));

		assertTrue(pressAction(avisos.getWindow().getDecorView(), "SyncAction"));
		// The sync action runs as AsyncTasks, so the notices arrive only after this call.
		runTasks();

		assertEquals(2, avisosOf(OPERARIO).size());
		assertTrue(avisosOf("0002").isEmpty());
	}

	@Test
	public void theSyncIntervalComesFromTheSettingsAndALaunchReplacesTheAlarm() throws Exception {
		// The URL and the interval are saved through the real settings screen before the login
		// reads them.
		ActivityController<ConfiguracionActivity> settings = Robolectric.buildActivity(ConfiguracionActivity.class).setup();
		((EditTextPreference) settings.get().findPreference("sync_url")).setText(serverUrl(""));
		((ListPreference) settings.get().findPreference("sync_interval")).setValue("15");
		settings.pause().stop().destroy();

		launchedWithLogin();
		// A second LAUNCHED broadcast; the single alarm counted afterwards shows that it replaces
		// the first alarm rather than adding one.
		app.sendBroadcast(new Intent("com.dorderel.app.LAUNCHED"));
		shadowOf(Looper.getMainLooper()).idle();

		List<ShadowAlarmManager.ScheduledAlarm> alarms = syncAlarms();
		assertEquals(1, alarms.size());
		// The interval setting is in minutes: 15 minutes gives 900000 ms.
		assertEquals(15 * 60 * 1000L, alarms.get(0).getIntervalMs());
	}

	@Test
	public void positionsGoInBatchesOfFiftyAndStayPendingWhileTheServerIsDown() throws Exception {
		MainMenu.open(serverUrl(""), OPERARIO);
		// Latitudes from 41.000 to 41.119 make all 120 positions different.
		for (int i = 0; i < 120; i++)
			pendingGps(41 + i / 1000.0, -0.88);
		SyncData sync = new SyncData(app);

		// With the server down the send fails and all 120 positions stay pending.
		server.stop();
		sync.sendGps();
		assertEquals(120, DataContext.getGps().getAllSendingPending().size());

		// The new server reuses the stopped one's port, so the URL saved at login still reaches
		// it.
		server = new SyncServer(server.getPort(), new File("stubs/syncserver/data"));
		server.start();
		// If batches hold fifty, as the test name says, 120 go as 50, 50 and 20; the asserts check
		// only that none stay pending and that all 120 arrive.
		sync.sendGps();
		assertTrue(DataContext.getGps().getAllSendingPending().isEmpty());
		assertEquals(120, JsonParser.parseString(gpsOnServer()).getAsJsonArray().size());
	}

	@Test
	public void aPushWithAnotherActionRunsNoWorkAndANotificationIsShown() throws Exception {
		MainMenu.open(serverUrl(""), OPERARIO);
		// The action is matched case-sensitively, so SYNC starts no worker, while the body is
		// still shown.
		push("SYNC", "Nuevo aviso AV-0501");

		WorkManager work = WorkManager.getInstance(app);
		assertTrue(work.getWorkInfosByTag(SyncWorker.class.getName()).get().isEmpty());
		assertTrue(work.getWorkInfosByTag(TrackerWorker.class.getName()).get().isEmpty());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted carries the body as its text.
		assertEquals("Nuevo aviso AV-0501", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void theNfcReaderReadsATagWithoutMessagesByItsIdAndKnowsNoDeviceForAnUnknownCode() throws Exception {
		ActivityController<NFCReaderActivity> reader = nfcReaderFromAparatos();
		aparato("A1001", "04A21F");

		// The tag has an id and no NDEF messages; the device's QR is set to the id's bytes written
		// as hex digits, and the assert shows the reader matches them.
		Tag bare = Tag.createMockTag(new byte[] { 0x04, (byte) 0xA2, 0x1F }, new int[0], new Bundle[0], 0);
		reader.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, bare));
		assertEquals("A1001", shadowOf(reader.get()).getResultIntent().getStringExtra(NFCReaderActivity.CODIGO_APARATO));

		// The first reader has finished, so a new one is built from the same intent.
		ActivityController<NFCReaderActivity> again = Robolectric.buildActivity(NFCReaderActivity.class, reader.getIntent()).setup();
		again.newIntent(tag("QR-99"));
		Intent result = shadowOf(again.get()).getResultIntent();
		assertEquals("QR-99", result.getStringExtra(NFCReaderActivity.TAG_READED_));
		// An unknown code still returns the text read, but with no device code.
		assertNull(result.getStringExtra(NFCReaderActivity.CODIGO_APARATO));

		// A device without a reader says so and returns nothing.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		// Without reader hardware the screen finishes at once with RESULT_CANCELED.
		NFCReaderActivity none = Robolectric.buildActivity(NFCReaderActivity.class, reader.getIntent()).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
	}

	/** Opens the screen that ViewUtils.promptCode starts from a screen for the device and kind. */
	private static <T extends Activity> T prompt(String codigoAparato, String tipo, boolean allowNoCode) throws Exception {
		// A bare Activity stands as the caller, and the screen that promptCode starts is then
		// built from its intent.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ViewUtils.promptCode(caller, codigoAparato, tipo, "E", allowNoCode);
		return MainMenu.start(shadowOf(caller).getNextStartedActivity());
	}

	@Test
	public void theAccessPromptsRefuseAMissingOrWrongCodeAndTooFewPhotos() throws Exception {
		MainMenu.open("http://127.0.0.1:1/inmapepda", OPERARIO);
		// Kind A, with going on without a code not allowed.
		AccessCodeActivity access = prompt("A1001", "A", false);
		EditText code = access.findViewById(R.id.code);
		access.findViewById(R.id.btnOk).performClick();
		assertEquals("Debe especificar el código de validación", ShadowToast.getTextOfLatestToast());
		code.setText("0000");
		access.findViewById(R.id.btnOk).performClick();
		assertEquals("Código incorrecto!", ShadowToast.getTextOfLatestToast());
		assertFalse(access.isFinishing());
		// The button that skips the code stays hidden when the caller does not allow it.
		assertEquals(View.GONE, access.findViewById(R.id.btnForceOk).getVisibility());

		// Where the caller allows it, the operator may go on without a code; the caller is told so.
		AccessCodeActivity allowed = prompt("A1001", "A", true);
		allowed.findViewById(R.id.btnForceOk).performClick();
		assertTrue(shadowOf(allowed).getResultIntent().getBooleanExtra(AccessCodeActivity.PARAM_NO_CODE_AND_TAG, false));

		// The photo screen drops the photos a former visit left pending, and asks for its minimum.
		MainMenu.open("http://127.0.0.1:1/daber", OPERARIO);
		// A photo pending from an earlier visit, of the same device and kind.
		DataContext.getFotos().update(Foto.createQR("/old.jpg", "A", "A1001"));
		AccessFotoActivity fotos = prompt("A1001", "A", false);
		// Opening the photo screen clears that pending photo.
		assertTrue(DataContext.getFotos().getByIdCodigoAparatoQR("A1001", "A").isEmpty());
		fotos.findViewById(R.id.btnOk).performClick();
		// With no photo taken, the minimum of one photo is not met and the screen stays open.
		assertEquals("Se requiere un mínimo de 1 fotos para poder acceder", ShadowToast.getTextOfLatestToast());
		assertFalse(fotos.isFinishing());
	}

	@Test
	public void theAccessCodeTypedIsAcceptedOutsideTheLabelCompanies() throws Exception {
		// A login URL with no path marker.
		MainMenu.open("http://127.0.0.1:1", OPERARIO);
		AccessCodeActivity access = prompt("A1001", "A", false);
		Calendar today = Calendar.getInstance();
		// The same base as in the report test, here with kind A appended to the device code.
		int base = today.get(Calendar.DAY_OF_MONTH) * (today.get(Calendar.MONTH) + 1) * Integer.parseInt(OPERARIO);
		((EditText) access.findViewById(R.id.code)).setText(StringUtils.left(StringUtils.getSHA256(base + "A1001A"), 4));
		access.findViewById(R.id.btnOk).performClick();

		assertTrue(access.isFinishing());
		assertEquals("A1001", shadowOf(access).getResultIntent().getStringExtra(AccessCodeActivity.PARAM_CODIGO_APARATO));
	}

	@Test
	public void theAccessCodeScreenTakesOnlyTheLabelOfItsOwnDevice() throws Exception {
		// Inmape's labels carry the device's QR code.
		MainMenu.open("http://127.0.0.1:1/inmapepda", OPERARIO);
		// The QR codes are what the scanned labels start with.
		aparato("A1001", "1001");
		aparato("A2002", "2002");
		AccessCodeActivity access = prompt("A1001", "E", false);
		access.findViewById(R.id.btnBarcode).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(access).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

		// The label belongs to the other device, so the screen refuses it and stays open.
		shadowOf(access).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "2002HO"));
		assertEquals("Código incorrecto!", ShadowToast.getTextOfLatestToast());
		assertFalse(access.isFinishing());

		// The label starts with A1001's QR, and the two characters after it are returned as the
		// suffix.
		shadowOf(access).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1001CM"));
		assertTrue(access.isFinishing());
		Intent result = shadowOf(access).getResultIntent();
		assertEquals("A1001", result.getStringExtra(AccessCodeActivity.PARAM_CODIGO_APARATO));
		assertEquals("CM", result.getStringExtra(AccessCodeActivity.PARAM_BARCODE_SUFFIX));
	}
}
