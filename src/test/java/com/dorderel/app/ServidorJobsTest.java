/*
 * Drives the app's screens under Robolectric against a SyncServer serving the
 * stubs/syncserver/data folder, then checks what the local database and the server hold after each
 * job. Each test opens MainActivity through MainMenu with a server path, reaches screens with
 * MainMenu.choose and MainMenu.start, and acts on views and dialogs. After each action it calls
 * runTasks so that queued AsyncTask work and main-looper messages finish before any assertion.
 * setUp creates and starts the server and routes AsyncTasks to the paused executor, and tearDown
 * undoes both, so no test sees another test's pending tasks.
 */
package com.dorderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorderel.app.everest.AgendaEverestList;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaMantenimientoPlus;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.models.Sesion;
import com.dorderel.service.SyncData;
import com.dorderel.utils.RestClient;

import java.io.File;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import syncserver.SyncServer;

/**
 * Jobs whose work the stand-in server does from what it holds and what is posted: handing a work
 * order to another operator, a device's notes, the agenda query and a maintenance plus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class ServidorJobsTest {

	/**
	 * The operator code every test logs in with; the first test checks that this operator no
	 * longer holds the order it hands over.
	 */
	private static final String OPERARIO = "0001";

	/**
	 * Holds each background job the AsyncTasks submit until runTasks calls runAll, so the tests
	 * decide when work runs.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private SyncServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 is passed, and url() asks getPort() for the port, so no test relies on a fixed
		// number.
		server = new SyncServer(0, new File("stubs/syncserver/data"));
		server.start();
		// The AsyncTasks the jobs start run when the test says so (runTasks).
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() {
		// Discards any job still queued before the server is stopped.
		background.shutdownNow();
		server.stop();
	}

	/**
	 * Loopback address of the running server; an empty path gives the bare root, as the notes test
	 * uses.
	 */
	private String url(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	/** What the server answers to a get. */
	private String get(String path) throws Exception {
		// A plain GET through the app's own RestClient; callers only search the returned body with
		// contains.
		RestClient client = new RestClient(url(path));
		client.Execute(RestClient.RequestMethod.GET);
		return client.getResponse();
	}

	private void runTasks() {
		// Idling the main looper and running the background queue alternate until a pass runs no
		// background job, because a result handled on the main thread can start another task. The
		// final idle delivers what the last jobs posted back.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The sync button of the sync screen. */
	private void sync(MainActivity main) throws Exception {
		// Opens the sync screen from the menu entry showSincronizacion and presses its button;
		// runTasks lets the whole sync finish before the caller asserts.
		SincronizacionActivity screen = MainMenu.start(MainMenu.choose(main, "showSincronizacion"));
		screen.findViewById(R.id.btnSync).performClick();
		runTasks();
	}

	private static <T extends Activity> T tab(TabActivity activity, String tag) throws Exception {
		// Looks up the tab spec by tag in the TabHost and starts the activity its content intent
		// names, so the caller gets that tab's own activity.
		return MainMenu.start(shadowOf(shadowOf(activity.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	private static ListAdapter rows(Activity activity) {
		// Adapter of the standard android.R.id.list ListView; its getCount is the number of rows
		// shown.
		return ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
	}

	/** The context menu entry chosen on a row. */
	private static MenuItem rowItem(int id, int position) {
		// onContextItemSelected reads the row from the item's AdapterContextMenuInfo. Here that
		// info carries the given position as both position and id, with no view.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	private static AlertDialog dialog() {
		// The latest dialog of any kind; the cast fails with ClassCastException if that dialog is
		// not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs only what the click posted to the main thread; background work still needs
		// runTasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Index 2 picks the third child of the action bar, and index then picks a child of that view,
	 * so these clicks depend on the layout's order.
	 */
	private static void action(Activity activity, int index) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(2)).getChildAt(index).performClick();
	}

	@Test
	public void aWorkOrderHandedToAnotherOperatorLeavesTheListAndIsTheirsOnTheServer() throws Exception {
		// Tesla's order list offers the operator change.
		MainActivity main = MainMenu.open(url("/teslapda"), OPERARIO);
		// syncUsers runs before the main sync; the operator dialog later needs an entry whose text
		// contains 0002.
		new SyncData(main).syncUsers();
		sync(main);
		OrdenesTrabajoList pendientes = tab(MainMenu.start(MainMenu.choose(main, "showOrdenesTrabajo")), "Pendientes");
		// Exactly one pending row before the hand-over.
		assertEquals(1, rows(pendientes).getCount());

		// REASIGNAR_OPERARIO_ID, then operator 0002 and the confirmation.
		pendientes.onContextItemSelected(rowItem(5, 0));
		// Matches operators by their text rather than by position, so the order the server lists
		// them in does not matter.
		ListView operarios = dialog().getListView();
		for (int i = 0; i < operarios.getCount(); i++)
			if (String.valueOf(operarios.getItemAtPosition(i)).contains("0002"))
				operarios.performItemClick(null, i, i);
		confirm();
		// confirm only idles the main looper; runTasks runs the hand-over's background job, after
		// which the row is gone.
		runTasks();
		assertEquals(0, rows(pendientes).getCount());

		sync(main);
		// The list is opened anew from the menu, so the count comes from what this sync stored and
		// not from the earlier screen.
		assertEquals(0, rows(tab(MainMenu.start(MainMenu.choose(main, "showOrdenesTrabajo")), "Pendientes")).getCount());
		// Asks the server directly which operator now holds OT-9001.
		assertTrue(get("/OT/Get?codigoOperario=0002&forceAll=true").contains("OT-9001"));
		assertFalse(get("/OT/Get?codigoOperario=0001&forceAll=true").contains("OT-9001"));
	}

	private static BlocDeNotasActivity notas(String codigoAparato) throws Exception {
		// Opens the notes screen for one device in editable mode, using the extras the activity
		// reads.
		return MainMenu.start(new Intent(DorderelApplication.getAppContext(), BlocDeNotasActivity.class)
				.putExtra(BlocDeNotasActivity.PARAM_CODIGO_APARATO, codigoAparato)
				.putExtra(BlocDeNotasActivity.PARAM_IS_EDITABLE, true));
	}

	@Test
	public void deviceNotesSentOnOneSyncAreReadBackOnTheNext() throws Exception {
		MainActivity main = MainMenu.open(url(""), OPERARIO);
		sync(main);
		BlocDeNotasActivity bloc = notas("A1001");
		EditText texto = bloc.findViewById(R.id.edt_bloc_de_notas);
		texto.setText("Llave en portería");
		// Action-bar button 0 followed by confirm stores the text on the local device row, as the
		// next assertion checks.
		action(bloc, 0);
		confirm();
		assertEquals("Llave en portería", DataContext.getAparatos().getByCodigoAparato("A1001").getNotas());

		// The device's observations, changed on its screen (the contacts entry), send it on the next sync.
		AparatosActivity aparatos = MainMenu.start(MainMenu.choose(main, "showContactos"));
		((EditText) aparatos.findViewById(R.id.search_codigo)).setText("A1001");
		// Searches by device code; the first row must be A1001.
		aparatos.findViewById(R.id.btnBuscar).performClick();
		assertEquals("A1001", ((Aparato) rows(aparatos).getItem(0)).getCodigoAparato());
		// MODIFICAR_OBSERVACIONES on the device.
		aparatos.onContextItemSelected(rowItem(3, 0));
		((EditText) shadowOf(dialog()).getView()).setText("Puerta exterior nueva");
		// The observation dialog's view is an EditText; confirming it saves the new text.
		confirm();
		// This sync sends the changed device, together with its notes, to the server.
		sync(main);

		// Typed but not saved: the notes the server holds replace it.
		bloc = notas("A1001");
		texto = bloc.findViewById(R.id.edt_bloc_de_notas);
		texto.setText("borrador");
		// Action 2 reloads the notes and runTasks completes the load. The unsaved draft then shows
		// the text saved earlier, so that text must have reached the server.
		action(bloc, 2);
		runTasks();
		assertEquals("Llave en portería", texto.getText().toString());
	}

	/** Opens the date dialog of the field and sets the day. */
	private void pick(Activity activity, int field, int year, int month, int day) {
		// The field opens a DatePickerDialog; updateDate takes a zero-based month, as DatePicker
		// does.
		activity.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Lets the list reload for the new date before the caller reads it.
		runTasks();
	}

	@Test
	public void agendaListsTheOperatorsRowsOfTheChosenDays() throws Exception {
		MainActivity main = MainMenu.open(url("/everest"), OPERARIO);
		// A session with only the operator and the start time set is stored locally before the
		// agenda opens.
		Sesion sesion = new Sesion();
		sesion.setCodigoOperario(OPERARIO);
		sesion.setFechaInicio(new Date());
		DataContext.getSesiones().create(sesion);

		AgendaEverestList agenda = MainMenu.start(MainMenu.choose(main, "showAgenda"));
		// Lets the agenda's first load finish before the dates change.
		runTasks();
		// The start and end are set to the same day, so the range covers one day and two rows are
		// expected for it.
		pick(agenda, R.id.fecha_inicio, 2026, 11, 10);
		pick(agenda, R.id.fecha_fin, 2026, 11, 10);
		assertEquals(2, rows(agenda).getCount());
	}

	@Test
	public void aSignedMaintenancePlusReachesTheServerOnSync() throws Exception {
		MainActivity main = MainMenu.open(url("/gexxipda"), OPERARIO);
		// The record exists only in the local database; the test expects sync to send it.
		MantenimientoPlus mantenimiento = new MantenimientoPlus();
		mantenimiento.setCodigoOperario(OPERARIO);
		mantenimiento.setNumAviso("MP1");
		mantenimiento.setCodigoAparato("A1001");
		mantenimiento.setFechaAviso(new Date());
		DataContext.getMantenimientosPlus().create(mantenimiento);

		MantenimientosPlusList list = tab(MainMenu.start(MainMenu.choose(main, "showMantenimientosPlus")), "Pendientes");
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// Clicking the first row starts the record screen; its intent is taken from the shadow and
		// started through MainMenu.
		FichaMantenimientoPlus ficha = MainMenu.start(shadowOf(list).getNextStartedActivity());
		((androidx.viewpager.widget.ViewPager) ficha.findViewById(R.id.pager)).setCurrentItem(7);
		((EditText) ficha.findViewById(R.id.resolucion)).setText("Cambio de cable");
		((EditText) ficha.findViewById(R.id.firmante)).setText("Ana");
		((EditText) ficha.findViewById(R.id.piso_firmante)).setText("3B");
		// Each pad click starts an activity; its RESULT_OK answer with an empty intent is fed back
		// to the screen for both the customer pad and the first operator pad.
		for (int pad : new int[] { R.id.sign_customer, R.id.sign_operario1 }) {
			ficha.findViewById(pad).performClick();
			shadowOf(ficha).receiveResult(shadowOf(ficha).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		}
		((ViewGroup) ficha.findViewById(R.id.actionbar)).getChildAt(0).performClick();
		confirm();
		// After the save is confirmed, the screen finishes itself.
		assertTrue(ficha.isFinishing());

		sync(main);
		// Read back by id after sync: the first line must carry a transfer date, the record's
		// number MP1, and a non-null part number.
		LineaMantenimientoPlus linea = DataContext.getMantenimientosPlus().getById(mantenimiento.getId()).getLineas().iterator().next();
		assertNotNull(linea.getFechaTraspaso());
		assertEquals("MP1", linea.getNumAviso());
		assertNotNull(linea.getNumParteDorderel());
		// The server's line list holds the resolution text typed on the record.
		assertTrue(get("/MantenimientoPlus/Lineas").contains("Cambio de cable"));
	}
}
