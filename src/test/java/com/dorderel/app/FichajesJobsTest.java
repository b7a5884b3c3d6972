/*
 * Drives the main-menu jobs of the app end to end under Robolectric: each test opens MainActivity
 * through MainMenu.open or mainWithUser against the local SyncServer, starts a job by its handler
 * name, then taps action-bar buttons, pickers and confirm dialogs as a user would. Results are
 * checked in the DataContext tables and, for sends, by reading back from the server what the app
 * posted to it. The server is started once for the whole class and every URL is built from its
 * port, so each test needs startServer to have run. Sends run in AsyncTasks and are awaited with a
 * bounded polling loop.
 */
package com.dorderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.data.DataContext;
import com.dorderel.data.FreshData;
import com.dorderel.models.Almacen;
import com.dorderel.models.Articulo;
import com.dorderel.models.Calendario;
import com.dorderel.models.Concepto;
import com.dorderel.models.Fichaje;
import com.dorderel.models.FichajeVehiculo;
import com.dorderel.models.Gasto;
import com.dorderel.models.Inventario;
import com.dorderel.models.Material;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.models.MovimientoStock;
import com.dorderel.models.Proveedor;
import com.dorderel.models.Sesion;
import com.dorderel.models.TipoSesion;
import com.dorderel.models.User;
import com.dorderel.models.Vehiculo;
import com.dorderel.models.VehiculoCarburante;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/**
 * The clock-in, vehicle, expense, session, order, photo and stock jobs of the main menu, reached
 * as a user reaches them, over the database and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class FichajesJobsTest {

	/**
	 * Operator code every test logs in as; rows seeded for "0002" stand for another operator whose
	 * entries must not show in this operator's lists.
	 */
	private static final String OPERARIO = "0001";

	private static SyncServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed and url() later asks getPort(), so URLs use whatever port the running
		// server reports rather than a fixed number; the data directory is resolved against the
		// test's working directory.
		server = new SyncServer(0, new File("stubs/syncserver/data"));
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	/**
	 * The path chooses which server route the app is set to; tests pass "" for the default route
	 * and a company path where that company's behaviour is under test.
	 */
	private static MainActivity main(String path) throws Exception {
		return MainMenu.open(url(path), OPERARIO);
	}

	/** As MainMenu.open, with the operator's user row that a login stores (some companies read it at start). */
	private static MainActivity mainWithUser(String path) throws Exception {
		// Resets data and logs out first, so rows and the operator from an earlier test do not
		// carry over into this one.
		FreshData.reset();
		DorderelApplication.logOut();
		StartTest.setServerAddress(url(path));
		// The user row is stored before the operator code is set and the activity is built, so
		// MainActivity can read it at start; its codigoAlmacen ALM01 is what later moves take as
		// their warehouse.
		DataContext.getUsers().update(json("{username:'" + OPERARIO + "', name:'Juan', codigoAlmacen:'ALM01'}", User.class));
		DorderelApplication.setCodigoOperario(OPERARIO);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The screen that the menu entry starts. */
	private static <T extends Activity> T job(MainActivity main, String handler) throws Exception {
		// The type T is decided by the variable the caller assigns to, so a handler that starts a
		// different screen fails with a ClassCastException at that assignment.
		return MainMenu.start(MainMenu.choose(main, handler));
	}

	/** The screen that activity started last. */
	private static <T extends Activity> T next(Activity activity) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
		// the activity started after that one.
		return MainMenu.start(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Child 0 of the action bar is the home button; on these forms it asks to save, which is why
	 * callers follow it with confirm().
	 */
	private static void home(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(0).performClick();
	}

	/**
	 * Child 2 of the action bar holds the action buttons and index picks one; per screen the tests
	 * use index 0 to send and 1 to add on the clock-in lists, 0 to add on expenses and 2 to add on
	 * stock moves.
	 */
	private static void action(Activity activity, int index) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(2)).getChildAt(index).performClick();
	}

	/**
	 * Fails with a NullPointerException when no AlertDialog has been shown, so it must follow a
	 * click that opens one.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the positive button posted to the main thread before the caller
		// asserts on the result.
		ShadowLooper.idleMainLooper();
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(android.R.id.list);
	}

	/** Bounded wait for work that an AsyncTask does off the main thread. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds of 50 ms, about 20 seconds; each round idles the main looper so that
		// work an AsyncTask posts back to the main thread when it finishes gets to run.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// Checked once more after the loop, so a condition still false after the last round fails
		// the test here.
		assertTrue(done.getAsBoolean());
	}

	/** What the server answers to a get of path: what the app posted to the matching update route. */
	private static String served(String path) throws Exception {
		// Reads the whole body and decodes it as UTF-8; try-with-resources closes the stream even
		// when reading throws.
		try (InputStream in = new URL(url(path)).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Stores an open stock move for this operator with the given type, where null gives a plain
	 * move, "H" a tool delivery and "A" an article move, as the list tests below rely on.
	 */
	private static MovimientoStock movimiento(String tipoMovimiento, String observaciones) {
		// The text is spliced into single-quoted JSON, so callers pass observaciones without quote
		// characters.
		MovimientoStock movimiento = json("{codigoOperario:'" + OPERARIO + "', observaciones:'" + observaciones + "'}", MovimientoStock.class);
		movimiento.setTipoMovimiento(tipoMovimiento);
		movimiento.setFechaInicio(new Date());
		DataContext.getMovimientosStock().update(movimiento, false);
		return movimiento;
	}

	/** A new stock move with one article, as the add action of the list opens it; returns the request. */
	private static Intent nuevoMovimiento(MovimientosList list, String observaciones) throws Exception {
		// Storing one article first gives the materials picker a row at position 0 for pick to
		// tap.
		DataContext.getArticulos().update(json("{codigo:'ART1', descripcion:'Pulsador'}", Articulo.class));
		action(list, 2);
		// Kept so the caller can later hand the list its result with receiveResult, as when the
		// form returns.
		Intent request = shadowOf(list).getNextStartedActivity();
		FichaMovimientoStockActivity ficha = MainMenu.start(request);
		type(ficha, R.id.observaciones, observaciones);
		// Page 1 is the materials tab; btnAddMaterial is looked up only after turning to it.
		page(ficha, 1);
		pick(ficha, R.id.btnAddMaterial, 0);
		home(ficha);
		confirm();
		// The form finishes only when saving passes its checks, so this asserts the move with one
		// article was accepted.
		assertTrue(ficha.isFinishing());
		return request;
	}

	/**
	 * Counts the adapter's rows; the list must already have an adapter, which is why the
	 * server-loaded lists wait for one first.
	 */
	private static int count(Activity list) {
		return list(list).getAdapter().getCount();
	}

	private static Object item(Activity list, int position) {
		return list(list).getAdapter().getItem(position);
	}

	/**
	 * Only for adapters whose items are String arrays; any other item type throws
	 * ClassCastException here.
	 */
	private static String[] row(Activity list, int position) {
		return (String[]) item(list, position);
	}

	/**
	 * Gson parses leniently, so the test JSON can use unquoted keys and single-quoted strings; a
	 * new Gson is built on each call.
	 */
	private static <T> T json(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	/** Opens the picker that button starts for a result, taps its row and hands its answer back. */
	private static void pick(Activity caller, int button, int row) throws Exception {
		// The picker is built from the exact request intent and that same intent is handed back,
		// so the caller's onActivityResult matches the request it made.
		caller.findViewById(button).performClick();
		Intent request = shadowOf(caller).getNextStartedActivity();
		Activity picker = MainMenu.start(request);
		// Tapping a row sets the picker's result code and data, which are read back from its
		// shadow and passed to the caller.
		shadowOf(list(picker)).performItemClick(row);
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Answers the scan or camera that button starts. */
	private static void answer(Activity caller, int button, Intent result) {
		// Always answers RESULT_OK; result may be null, as the photo test passes, when the caller
		// needs no data back.
		caller.findViewById(button).performClick();
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	/** The intent a tab of the screen starts its list with (Robolectric keeps tabs in the shadow). */
	private static Intent tab(TabActivity activity, String tag) {
		// Looks the tab up by its tag, so a renamed tag gives no spec and a NullPointerException
		// here.
		return shadowOf(shadowOf(activity.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Turns to a tab of a tabbed form, as a user does. */
	private static void page(Activity activity, int index) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index);
		// Idling lets the pager build the views of the new page before the caller looks up its
		// widgets.
		ShadowLooper.idleMainLooper();
	}

	private static Intent scan(String code) {
		// Carries the code in the SCAN_RESULT extra, the key the screens read a scanned barcode
		// from.
		return new Intent().putExtra("SCAN_RESULT", code);
	}

	/**
	 * Vehicle kms matter: the refuel form only accepts kilometres above the stored value, e.g.
	 * 1250 over 1000 passes and 1000 over 1000 is refused.
	 */
	private static void vehiculo(String codigo, String operario, double kms) {
		Vehiculo vehiculo = json("{codigo:'" + codigo + "', descripcion:'Furgoneta " + codigo + "', codigoOperario:'" + operario + "'}", Vehiculo.class);
		vehiculo.setKms(kms);
		DataContext.getVehiculos().update(vehiculo);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	@Test
	public void fichajesClocksInAndOutAndSendsTheEntry() throws Exception {
		MainActivity main = main("");
		// Type 'F' makes this the row the clock-in concept picker shows at position 0.
		DataContext.getConceptos().update(json("{codigo:'GUA', descripcion:'Guardia', tipo:'F'}", Concepto.class));
		FichajesList list = job(main, "showFichajes");

		// Clocking in stores the open entry at once.
		action(list, 1);
		// Starting the new entry already stores it open, before the form is saved.
		FichajeActivity fichaje = next(list);
		List<Fichaje> abiertos = DataContext.getFichajes().getAllActive("F");
		assertEquals(1, abiertos.size());
		assertEquals(OPERARIO, abiertos.get(0).getCodigoOperario());

		// The concept comes from the list of concepts.
		pick(fichaje, R.id.btnConceptos, 0);

		// Clocking out closes it, ready to send.
		home(fichaje);
		confirm();
		assertTrue(fichaje.isFinishing());
		// Reloaded by id so the check sees what saving wrote, not the stale object from before.
		Fichaje cerrado = DataContext.getFichajes().getById(abiertos.get(0).getId());
		assertEquals("Guardia", cerrado.getDescripcionConcepto());
		assertNotNull(cerrado.getFechaFin());
		// No transfer date means the entry is closed but not yet sent.
		assertNull(cerrado.getFechaTraspaso());

		// Reopened so the list reloads and shows the closed entry ready to send.
		list = job(main, "showFichajes");
		assertEquals(1, count(list));
		action(list, 0);
		// The send sets the transfer date once the server accepts it, so that date is what the
		// wait polls for.
		waitFor(() -> DataContext.getFichajes().getById(cerrado.getId()).getFechaTraspaso() != null);
		// The server answers this get with what the app posted to the matching route, so finding
		// the concept text proves the entry was sent.
		assertTrue(served("/Fichajes/Get").contains("Guardia"));
	}

	@Test
	public void vehiculosClocksTheScannedVehicleAndSendsIt() throws Exception {
		MainActivity main = main("");
		vehiculo("V01", OPERARIO, 0);
		FichajesVehiculoList list = job(main, "showVehiculos");

		action(list, 1);
		FichajeVehiculoActivity fichaje = next(list);
		// The scanned code "V01.VH" is stored as entry code "V01", checked below, so only the part
		// before the suffix names the vehicle.
		answer(fichaje, R.id.btnBarcode1, scan("V01.VH"));
		type(fichaje, R.id.observaciones, "Salida a ruta");
		home(fichaje);
		confirm();

		assertTrue(fichaje.isFinishing());
		FichajeVehiculo stored = DataContext.getFichajesVehiculo().getAll().get(0);
		assertEquals("V01", stored.getCodigoEntrada());
		assertEquals(OPERARIO, stored.getCodigoOperario());
		assertNull(stored.getFechaTraspaso());

		list = job(main, "showVehiculos");
		assertEquals(1, count(list));
		action(list, 0);
		waitFor(() -> DataContext.getFichajesVehiculo().getById(stored.getId()).getFechaTraspaso() != null);
		assertTrue(served("/FichajesVehiculo/Get").contains("Salida a ruta"));
	}

	@Test
	public void fichaVehiculoStoresTheRefuelAndTheVehicleKilometres() throws Exception {
		MainActivity main = main("");
		vehiculo("V01", OPERARIO, 1000);
		// The form opens on the operator's own vehicle, here the only one stored.
		FichaVehiculoActivity ficha = job(main, "showFichaVehiculos");
		assertEquals("V01", text(ficha, R.id.num_matricula));

		// 1250 is above the stored 1000, so the refuel is accepted and the vehicle's kms become
		// 1250.
		type(ficha, R.id.kms, "1250");
		type(ficha, R.id.cantidad, "40");
		type(ficha, R.id.importe, "62.5");
		home(ficha);
		confirm();

		assertTrue(ficha.isFinishing());
		VehiculoCarburante carburante = DataContext.getVehiculos().getAllCarburanteSendingPending().get(0);
		assertEquals("V01", carburante.getCodigoVehiculo());
		assertEquals(62.5, carburante.getImporte(), 0.001);
		assertEquals(1250, DataContext.getVehiculos().getById("V01").getKms(), 0.001);
	}

	@Test
	public void controlVehiculosListsTheOperatorsOpenControlsAndFinishesOne() throws Exception {
		// The company path switches the vehicle form to its control fields, such as kms_polo.
		MainActivity main = mainWithUser("/polopda");
		vehiculo("V01", OPERARIO, 0);
		vehiculo("V02", "0002", 0);
		// One open control for this operator and one for "0002"; the list must show only the
		// first.
		VehiculoCarburante mine = json("{codigoVehiculo:'V01', codigoOperario:'" + OPERARIO + "', ejercicio:2026, mes:3}", VehiculoCarburante.class);
		mine.setFecha(new Date());
		DataContext.getVehiculos().update(mine);
		VehiculoCarburante other = json("{codigoVehiculo:'V02', codigoOperario:'0002', ejercicio:2026, mes:3}", VehiculoCarburante.class);
		other.setFecha(new Date());
		DataContext.getVehiculos().update(other);

		ControlVehiculosActivity controles = job(main, "showControlVehiculos");
		assertEquals(1, count(controles));
		// Column 1 of a control row is the vehicle code.
		assertEquals("V01", row(controles, 0)[1]);

		shadowOf(list(controles)).performItemClick(0);
		FichaVehiculoActivity ficha = next(controles);
		type(ficha, R.id.kms_polo, "1300");
		home(ficha);
		confirm();

		// Saving the form marks the control finished and takes it off the operator's active
		// controls.
		assertTrue(DataContext.getVehiculos().getCarburanteById(mine.getId()).isFinalizado());
		assertTrue(DataContext.getVehiculos().getAllControlVehiculosActive(OPERARIO).isEmpty());
	}

	@Test
	public void controlVehiculosFinishesAControlWhoseVehicleIsNotStored() throws Exception {
		MainActivity main = mainWithUser("/polopda");
		// V09 is never stored as a vehicle, so this checks the control can be finished without its
		// vehicle row.
		VehiculoCarburante mine = json("{codigoVehiculo:'V09', codigoOperario:'" + OPERARIO + "', ejercicio:2026, mes:3}", VehiculoCarburante.class);
		mine.setFecha(new Date());
		DataContext.getVehiculos().update(mine);

		ControlVehiculosActivity controles = job(main, "showControlVehiculos");
		shadowOf(list(controles)).performItemClick(0);
		FichaVehiculoActivity ficha = next(controles);
		type(ficha, R.id.kms_polo, "1300");
		home(ficha);
		confirm();

		assertTrue(DataContext.getVehiculos().getCarburanteById(mine.getId()).isFinalizado());
	}

	@Test
	public void gastosStoresTheExpenseAndSendsIt() throws Exception {
		MainActivity main = main("");
		DataContext.getConceptos().update(json("{codigo:'DIE', descripcion:'Dietas', tipo:'G'}", Concepto.class));
		// An expense of another operator must not show, hence the empty list.
		Gasto ajeno = json("{codigoOperario:'0002', descripcionConcepto:'Parking'}", Gasto.class);
		ajeno.setFecha(new Date());
		DataContext.getGastos().update(ajeno);
		GastosList list = job(main, "showGastos");
		assertEquals(0, count(list));

		action(list, 0);
		Intent request = shadowOf(list).getNextStartedActivity();
		GastosActivity gasto = MainMenu.start(request);
		pick(gasto, R.id.btnConceptos, 0);
		type(gasto, R.id.importe, "12.30");
		home(gasto);
		confirm();
		assertTrue(gasto.isFinishing());

		// Back on the list, the expense shows and its sending starts.
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(1, count(list));
		// Items of this list are the Gasto rows themselves, not string arrays.
		Gasto stored = (Gasto) item(list, 0);
		assertEquals("DIE", stored.getCodigoConcepto());
		assertEquals(12.30, stored.getImporte(), 0.001);
		waitFor(() -> DataContext.getGastos().getById(stored.getId()).getFechaTraspaso() != null);
		assertTrue(served("/Gastos/Get").contains("Dietas"));
	}

	@Test
	public void gastosSavesANewExpenseAfterTheScreenIsRecreated() throws Exception {
		MainActivity main = main("");
		DataContext.getConceptos().update(json("{codigo:'DIE', descripcion:'Dietas', tipo:'G'}", Concepto.class));
		GastosList list = job(main, "showGastos");
		action(list, 0);
		// The form is recreated before anything is entered, so the new expense must survive the
		// screen being rebuilt.
		GastosActivity gasto = Robolectric.buildActivity(GastosActivity.class, shadowOf(list).getNextStartedActivity()).setup().recreate().get();
		pick(gasto, R.id.btnConceptos, 0);
		type(gasto, R.id.importe, "12.30");
		home(gasto);
		confirm();

		assertTrue(gasto.isFinishing());
		assertEquals(12.30, DataContext.getGastos().getAll(OPERARIO).get(0).getImporte(), 0.001);
	}

	@Test
	public void comidasStartsTheLunchBreakOnce() throws Exception {
		MainActivity main = main("");
		// Code COMI is the lunch concept; the entry stored from it has type "C", checked below.
		DataContext.getConceptos().update(json("{codigo:'COMI', descripcion:'Comida', tipo:'F'}", Concepto.class));

		// The view argument is unused by these calls, so null stands in for the tapped button.
		main.showComidas(null);
		confirm();
		List<Fichaje> comidas = DataContext.getFichajes().getAllActive("C");
		assertEquals(1, comidas.size());
		assertEquals(OPERARIO, comidas.get(0).getCodigoOperario());
		assertEquals("Comida", comidas.get(0).getDescripcionConcepto());

		// While it lasts, the entry asks nothing and adds nothing.
		int shown = ShadowDialog.getShownDialogs().size();
		main.showComidas(null);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(1, DataContext.getFichajes().getAll("C").size());
	}

	@Test
	public void cronologiaListsTheOperatorsClosedWorkOfTheDay() throws Exception {
		MainActivity main = main("");
		Date now = new Date();
		// One closed entry per operator for today; the chronology must list only this operator's.
		for (String operario : new String[] { OPERARIO, "0002" }) {
			Fichaje fichaje = json("{codigoOperario:'" + operario + "', tipo:'F', descripcionConcepto:'Guardia " + operario + "'}", Fichaje.class);
			fichaje.setFechaInicio(now);
			fichaje.setFechaFin(now);
			DataContext.getFichajes().update(fichaje);
		}

		CronologiaActivity cronologia = job(main, "showCronologia");

		assertEquals(1, count(cronologia));
		// Column 3 of a chronology row is the concept description.
		assertEquals("Guardia " + OPERARIO, row(cronologia, 0)[3]);
	}

	@Test
	public void calendarioAndVacacionesListTheirOwnDays() throws Exception {
		MainActivity main = main("");
		// Two days of type 'V' and one with no type: vacations list the two, the work calendar the
		// untyped one.
		DataContext.getCalendario().update(json("{dia:1, ejercicio:2026, tipo:'V'}", Calendario.class));
		DataContext.getCalendario().update(json("{dia:2, ejercicio:2026, tipo:'V'}", Calendario.class));
		DataContext.getCalendario().update(json("{dia:6, ejercicio:2026}", Calendario.class));

		CalendarioActivity vacaciones = job(main, "showVaciones");
		assertEquals(2, count(vacaciones));
		CalendarioActivity laboral = job(main, "showCalendario");
		assertEquals(1, count(laboral));
		// Column 0 of a calendar row is the day number.
		assertEquals("6", row(laboral, 0)[0]);
	}

	@Test
	public void sesionStartsAndEndsTheOperatorsSession() throws Exception {
		MainActivity main = main("");
		SesionActivity sesion = job(main, "showSesion");
		// Starting asks for confirmation, and the screen closes once the session is open.
		sesion.findViewById(R.id.btnStart).performClick();
		confirm();
		assertTrue(sesion.isFinishing());
		assertTrue(DataContext.getSesiones().hasSesionActive(OPERARIO, false));

		// Open, the session can only be ended.
		sesion = job(main, "showSesion");
		// With a session open, start is disabled and only end can be used.
		assertFalse(sesion.findViewById(R.id.btnStart).isEnabled());
		sesion.findViewById(R.id.btnEnd).performClick();
		confirm();

		assertTrue(sesion.isFinishing());
		assertFalse(DataContext.getSesiones().hasSesionActive(OPERARIO, false));
		Sesion cerrada = DataContext.getSesiones().getAll().get(0);
		assertEquals(OPERARIO, cerrada.getCodigoOperario());
		assertNotNull(cerrada.getFechaFin());
	}

	@Test
	public void sesionWithSessionTypesRefusesToStartWithoutOne() throws Exception {
		MainActivity main = main("");
		// One stored session type makes choosing a type required.
		DataContext.getTipoSesiones().update(json("{id:'N', descripcion:'Normal'}", TipoSesion.class));
		SesionActivity sesion = job(main, "showSesion");

		sesion.findViewById(R.id.btnStart).performClick();
		confirm();
		assertFalse(sesion.isFinishing());
		// The refusal shows the seleccionar_sesion string and keeps the screen open.
		assertEquals(sesion.getString(R.string.seleccionar_sesion), ShadowToast.getTextOfLatestToast());
		assertFalse(DataContext.getSesiones().hasSesionActive(OPERARIO, false));

		((Spinner) sesion.findViewById(R.id.select_tipoSesion)).setSelection(1);
		sesion.findViewById(R.id.btnStart).performClick();
		confirm();
		assertEquals("N - Normal", DataContext.getSesiones().getCurrent(OPERARIO, false).getTipoSesion());
	}

	@Test
	public void sesionListStoresTheValidatedDayAndSendsIt() throws Exception {
		MainActivity main = main("");
		SesionesList list = job(main, "showSesionList");

		action(list, 1);
		FichaSesionBatallerActivity ficha = next(list);
		type(ficha, R.id.observaciones, "Jornada en obra");
		((CheckBox) ficha.findViewById(R.id.cb_validado)).setChecked(true);
		home(ficha);
		confirm();

		assertTrue(ficha.isFinishing());
		Sesion sesion = DataContext.getSesiones().getAll().get(0);
		assertTrue(sesion.isValidado());
		assertNotNull(sesion.getFechaFin());
		assertNull(sesion.getFechaTraspaso());

		list = job(main, "showSesionList");
		assertEquals(1, count(list));
		action(list, 0);
		waitFor(() -> DataContext.getSesiones().getById(sesion.getId()).getFechaTraspaso() != null);
		assertTrue(served("/Sesiones/Get").contains("Jornada en obra"));
	}

	@Test
	public void sesionListRefusesASecondDayEntryForTheSameDate() throws Exception {
		MainActivity main = main("");
		// A session of this operator already dated today makes the new day entry a duplicate.
		Sesion hoy = json("{codigoOperario:'" + OPERARIO + "'}", Sesion.class);
		hoy.setFechaInicio(new Date());
		DataContext.getSesiones().update(hoy);
		SesionesList list = job(main, "showSesionList");

		action(list, 1);
		FichaSesionBatallerActivity ficha = next(list);
		home(ficha);
		confirm();

		assertFalse(ficha.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Ya tienes un fichaje de esta fecha!"));
	}

	@Test
	public void sesionPrincipatShowsThePickedTimeWithItsMinutes() throws Exception {
		// The company path selects the Principat list and form for sessions.
		MainActivity main = mainWithUser("/ascensorsprincipatpda");
		SesionesListPrincipat list = job(main, "showSesionList");

		action(list, 1);
		FichaSesionPrincipatActivity ficha = next(list);
		ficha.findViewById(R.id.hora_mantenimiento).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 29);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The picked time shows with two-digit hours and minutes, so 8:29 reads "08:29".
		assertEquals("08:29", text(ficha, R.id.hora_mantenimiento));
	}

	@Test
	public void pedidosStoresTheOrderWithItsMaterialAndSendsIt() throws Exception {
		MainActivity main = mainWithUser("");
		DataContext.getProveedores().update(json("{codigo:'PRV1', nombre:'Repuestos Elevación'}", Proveedor.class));
		DataContext.getArticulos().update(json("{codigo:'ART1', descripcion:'Pulsador'}", Articulo.class));
		PedidosList list = job(main, "showPedidos");

		action(list, 1);
		PedidoActivity pedido = next(list);
		// Without material nor the supplier's delivery note the order is refused.
		home(pedido);
		confirm();
		assertFalse(pedido.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Debe especificar algún material!"));

		pick(pedido, R.id.btnProveedores, 0);
		// Page 1 is the materials tab, where the article is added.
		page(pedido, 1);
		pick(pedido, R.id.btnAddMaterial, 0);
		type(pedido, R.id.num_albaran_proveedor, "ALB-77");
		home(pedido);
		confirm();
		assertTrue(pedido.isFinishing());

		list = job(main, "showPedidos");
		assertEquals(1, count(list));
		// Column 2 of an order row is the supplier code and column 0 the order id read below.
		assertEquals("PRV1", row(list, 0)[2]);
		action(list, 0);
		int id = Integer.parseInt(row(list, 0)[0]);
		waitFor(() -> DataContext.getPedidos().getById(id).getFechaTraspaso() != null);
		assertTrue(served("/Pedidos/Get").contains("ALB-77"));
	}

	@Test
	public void fotosStoresThePhotosOfAnUncodedDevice() throws Exception {
		MainActivity main = main("");
		FotosAparatoList list = job(main, "showFotos");

		action(list, 1);
		// Adding first asks a question, and the form opens only after it is confirmed.
		confirm();
		FichaFotoActivity ficha = next(list);
		type(ficha, R.id.nombre_aparato, "Edificio Luna");
		type(ficha, R.id.domicilio_aparato, "Calle Alta 1");
		type(ficha, R.id.poblacion_aparato, "Huesca");
		type(ficha, R.id.observaciones, "Cuadro de maniobra");
		// Without a photo it is refused.
		home(ficha);
		confirm();
		assertFalse(ficha.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Debe realizar alguna foto!"));

		// Page 2 holds the photo button; answering the camera with RESULT_OK and no data counts as
		// one photo taken.
		page(ficha, 2);
		answer(ficha, R.id.btnFoto, null);
		home(ficha);
		confirm();
		assertTrue(ficha.isFinishing());

		list = job(main, "showFotos");
		assertEquals(1, count(list));
		int id = Integer.parseInt(row(list, 0)[0]);
		// The form's id links the photo rows to the device record, so both are found by the id in
		// column 0.
		assertEquals(1, DataContext.getFotos().getByIdFotoAparato(id).size());
		assertEquals("Edificio Luna", DataContext.getFotosAparato().getById(id).getNombreAparato());
	}

	@Test
	public void movimientosStoresTheStockMoveAndSendsIt() throws Exception {
		MainActivity main = mainWithUser("");
		MovimientosList list = job(main, "showMovimientos");

		Intent request = nuevoMovimiento(list, "Salida a obra");
		// The result makes the list reload and start sending the saved move.
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);

		assertEquals(1, count(list));
		MovimientoStock stored = (MovimientoStock) item(list, 0);
		// The move takes the warehouse ALM01 from the user row stored by mainWithUser.
		assertEquals("ALM01", stored.getCodigoAlmacen());
		assertEquals(1, DataContext.getMateriales().getByIdMovimiento(stored.getId()).size());
		waitFor(() -> DataContext.getMovimientosStock().getById(stored.getId()).getFechaTraspaso() != null);
		assertTrue(served("/MovimientoStock/Get").contains("Salida a obra"));
	}

	@Test
	public void movimientosSavesAnOpenMoveWithItsStoredMaterialUnseen() throws Exception {
		MainActivity main = mainWithUser("");
		MovimientoStock abierto = movimiento(null, "Salida a obra");
		abierto.setCodigoAlmacen("ALM01");
		// Saved again after setting the warehouse, so the stored open move carries ALM01.
		DataContext.getMovimientosStock().update(abierto, false);
		Material material = json("{codigoArticulo:'ART1', descripcionArticulo:'Pulsador'}", Material.class);
		material.setMovimiento(abierto);
		// The material is stored straight to the move, so the form has it without the materials
		// tab ever being shown.
		DataContext.getMateriales().create(material);
		MovimientosList list = job(main, "showMovimientos");

		// Saved without turning to the materials tab.
		list(list).performItemClick(null, 0, 0);
		FichaMovimientoStockActivity ficha = next(list);
		home(ficha);
		confirm();

		assertTrue(ficha.isFinishing());
		assertNotNull(DataContext.getMovimientosStock().getById(abierto.getId()).getFechaFin());
	}

	@Test
	public void movimientosTakesTheOriginWarehousePickedWithItsButton() throws Exception {
		// Plain main leaves no user row, so the operator has no preset warehouse and the warehouse
		// button is shown.
		MainActivity main = main("");
		DataContext.getAlmacenes().update(json("{codigo:'ALM02', descripcion:'Central'}", Almacen.class));
		DataContext.getArticulos().update(json("{codigo:'ART1', descripcion:'Pulsador'}", Articulo.class));
		MovimientosList list = job(main, "showMovimientos");
		action(list, 2);
		FichaMovimientoStockActivity ficha = next(list);

		// Without a warehouse preset for the operator, articles are refused until one is picked.
		page(ficha, 1);
		ficha.findViewById(R.id.btnAddMaterial).performClick();
		// Without a warehouse, adding material is refused before any picker opens.
		assertEquals("Debe especificar un almacén!", ShadowToast.getTextOfLatestToast());

		page(ficha, 0);
		assertEquals(View.VISIBLE, ficha.findViewById(R.id.btnAlmacen).getVisibility());
		pick(ficha, R.id.btnAlmacen, 0);
		// The picked warehouse shows as code and description joined by a hyphen.
		assertEquals("ALM02-Central", text(ficha, R.id.descripcion_almacen));
		page(ficha, 1);
		pick(ficha, R.id.btnAddMaterial, 0);
		home(ficha);
		confirm();

		assertTrue(ficha.isFinishing());
		assertEquals("ALM02", DataContext.getMovimientosStock().getAllSendingPending().get(0).getCodigoAlmacen());
	}

	@Test
	public void movimientosRefusesATransferWithoutDestination() throws Exception {
		MainActivity main = mainWithUser("");
		MovimientosList list = job(main, "showMovimientos");
		action(list, 2);
		FichaMovimientoStockActivity ficha = next(list);

		// Traspaso.
		((Spinner) ficha.findViewById(R.id.tipo_operacion)).setSelection(2);
		page(ficha, 1);
		home(ficha);
		confirm();

		assertFalse(ficha.isFinishing());
		// Both failed checks show in one toast, joined by a newline.
		assertEquals("Debe especificar un almacén destino!\nDebe introducir materiales!", ShadowToast.getTextOfLatestToast());
		assertTrue(DataContext.getMovimientosStock().getAllSendingPending().isEmpty());
	}

	@Test
	public void entregaHerramientasKeepsToolDeliveriesApartFromOtherMoves() throws Exception {
		MainActivity main = mainWithUser("");
		// A plain move stored first must not show among tool deliveries.
		movimiento(null, "Salida a obra");
		MovimientosList list = job(main, "showEntregaHerramientas");
		assertEquals(0, count(list));

		// Added from the tool-delivery list, the new move is stored with type "H".
		nuevoMovimiento(list, "Entrega de taladro");
		list = job(main, "showEntregaHerramientas");
		assertEquals(1, count(list));
		MovimientoStock entrega = (MovimientoStock) item(list, 0);
		assertEquals("H", entrega.getTipoMovimiento());
		assertNotNull(entrega.getFechaFin());
		// The plain move lists under movimientos on its own, so the delivery stays apart from it.
		assertEquals(1, count(job(main, "showMovimientos")));
	}

	@Test
	public void movimientoArticulosListsOnlyArticleMoves() throws Exception {
		MainActivity main = mainWithUser("");
		movimiento(null, "Salida a obra");
		movimiento("H", "Entrega de taladro");
		// One move each of plain, "H" and "A" type; only the "A" one should list here.
		movimiento("A", "Cambio de pulsadores");

		MovimientosList list = job(main, "showMovimientoArticulos");

		assertEquals(1, count(list));
		assertEquals("Cambio de pulsadores", ((MovimientoStock) item(list, 0)).getObservaciones());
	}

	@Test
	public void inventarioSplitsPendingFromProcessedInventories() throws Exception {
		MainActivity main = main("");
		// Pending and processed inventories go to separate tabs by their procesado flag.
		DataContext.getInventario().update(json("{codigo:'INV1', descripcion:'Almacén central', procesado:false}", Inventario.class));
		DataContext.getInventario().update(json("{codigo:'INV0', descripcion:'Furgoneta', procesado:true}", Inventario.class));

		InventarioActivity inventario = job(main, "showInventario");
		InventariosList pendientes = MainMenu.start(tab(inventario, "Pendientes"));
		InventariosList realizadas = MainMenu.start(tab(inventario, "Realizadas"));

		assertEquals(1, count(pendientes));
		assertEquals("INV1", ((Inventario) item(pendientes, 0)).getCodigo());
		assertEquals(1, count(realizadas));
		assertEquals("INV0", ((Inventario) item(realizadas, 0)).getCodigo());
	}

	@Test
	public void materialesAlmacenListsTheOperatorsPendingAssignmentsFromTheServer() throws Exception {
		MainActivity main = main("");
		// The assignments come from the server's data, so the list fills asynchronously.
		MaterialesAlmacenActivity materiales = job(main, "showMaterialesAlmacen");

		MaterialesAlmacenList pendientes = MainMenu.start(tab(materiales, "Pendientes"));
		// Waits for the adapter to exist before counting, as it is set only once the server's rows
		// arrive.
		waitFor(() -> list(pendientes).getAdapter() != null && count(pendientes) == 2);
		for (int i = 0; i < 2; i++)
			assertEquals(OPERARIO, ((MaterialAlmacen) item(pendientes, i)).getCodigoOperario());
	}

	@Test
	public void asignarMaterialesListsOnlyAssignmentsWithQuantityToAssign() throws Exception {
		MainActivity main = main("");
		MaterialesAlmacenList asignar = job(main, "showAsignarMateriales");

		// The server data holds one assignment with quantity left to assign, code M100.
		waitFor(() -> list(asignar).getAdapter() != null && count(asignar) == 1);
		assertEquals("M100", ((MaterialAlmacen) item(asignar, 0)).getCodMov());

		// The assignment is saved for sending with its lines.
		shadowOf(list(asignar)).performItemClick(0);
		FichaMaterialAlmacenActivity ficha = next(asignar);
		home(ficha);
		confirm();
		assertTrue(ficha.isFinishing());
		List<MaterialAlmacen> pendientes = DataContext.getMaterialesAlmacen().getAllSendingPending();
		assertEquals(1, pendientes.size());
		assertEquals("M100", pendientes.get(0).getCodMov());
		// Saving stores the assignment as pending to send together with its line under the same
		// code.
		assertEquals(1, DataContext.getMaterialesAlmacen().getLineasByCodMov("M100").size());
	}

	@Test
	public void fichajesRefuseASecondOpenEntryAndAnEntryWithoutConcept() throws Exception {
		MainActivity main = main("");
		FichajesList list = job(main, "showFichajes");
		// Starting an entry stores it open, so the check below can find it unfinished.
		action(list, 1);
		FichajeActivity fichaje = next(list);

		home(fichaje);
		confirm();
		assertFalse(fichaje.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Debe especificar un concepto!"));
		// The refused save leaves the entry open with no end date.
		assertNull(DataContext.getFichajes().getAll("F").get(0).getFechaFin());

		// The open entry blocks a new one.
		action(list, 1);
		// With an entry open, add starts nothing and shows why instead.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("Cierre antes el fichaje en curso!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DataContext.getFichajes().getAll("F").size());
	}

	@Test
	public void vehiculosRefuseAnEntryWithoutScannedVehicleAndCancelRemovesIt() throws Exception {
		MainActivity main = main("");
		FichajesVehiculoList list = job(main, "showVehiculos");
		action(list, 1);
		FichajeVehiculoActivity fichaje = next(list);

		home(fichaje);
		confirm();
		assertFalse(fichaje.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Debe realizar un fichaje de entrada!"));

		// Action 1 on the form cancels, and confirming removes the entry started on open.
		action(fichaje, 1);
		confirm();
		assertTrue(fichaje.isFinishing());
		assertTrue(DataContext.getFichajesVehiculo().getAll().isEmpty());
	}

	@Test
	public void fichaVehiculoRefusesKilometresNotAboveTheVehiclesAndNeedsAVehicle() throws Exception {
		MainActivity main = main("");
		// With no vehicle for the operator the form warns and hides its home button, so it cannot
		// be saved.
		FichaVehiculoActivity sinVehiculo = job(main, "showFichaVehiculos");
		assertEquals("No tiene ningún vehículo asociado!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ((ViewGroup) sinVehiculo.findViewById(R.id.actionbar)).getChildAt(0).getVisibility());

		vehiculo("V01", OPERARIO, 1000);
		FichaVehiculoActivity ficha = job(main, "showFichaVehiculos");
		// Equal to the stored 1000, so the save is refused and no refuel is stored.
		type(ficha, R.id.kms, "1000");
		type(ficha, R.id.cantidad, "40");
		type(ficha, R.id.importe, "62.5");
		home(ficha);
		confirm();

		assertFalse(ficha.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Los kilómetros no pueden ser los mismos o inferiores a los actuales!"));
		assertTrue(DataContext.getVehiculos().getAllCarburanteSendingPending().isEmpty());
	}

	@Test
	public void gastosRefusesAnExpenseWithoutConceptOrAmount() throws Exception {
		MainActivity main = main("");
		GastosList list = job(main, "showGastos");
		action(list, 0);
		GastosActivity gasto = next(list);

		home(gasto);
		confirm();

		assertFalse(gasto.isFinishing());
		// Each failed check adds its message ending in a newline, so the toast ends with one.
		assertEquals("Debe especificar un concepto!\nDebe especificar un importe!\n", ShadowToast.getTextOfLatestToast());
		assertTrue(DataContext.getGastos().getAllSendingPending().isEmpty());
	}

	@Test
	public void movimientosAskTheCompanysPasswordWhereItHasOne() throws Exception {
		// The company path makes stock moves ask for a password before opening.
		MainActivity main = mainWithUser("/ramasega");

		password(main, "1234");
		// A wrong password starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		password(main, "91733719");
		// The password the screen accepts opens the stock-move list.
		assertEquals(MovimientosList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void articulosOpenTheWarehouseListOnlyOnSerkisPassword() throws Exception {
		// The path is passed as written, including its asterisk, to reach this company's articles
		// behaviour.
		MainActivity main = mainWithUser("/serki*");
		DataContext.getAlmacenes().update(json("{codigo:'ALM02', descripcion:'Central'}", Almacen.class));
		PedidosList list = job(main, "showPedidos");
		action(list, 1);
		PedidoActivity pedido = next(list);
		page(pedido, 1);
		// Adding material from the order opens the articles screen, which carries the warehouse
		// button.
		pedido.findViewById(R.id.btnAddMaterial).performClick();
		ArticulosActivity articulos = next(pedido);

		// A wrong password is tried first, then the one the screen accepts; only the second should
		// open anything.
		for (String password : new String[] { "1234", "91739173" }) {
			articulos.findViewById(R.id.btnAlmacen).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) shadowOf(dialog).getView()).setText(password);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		Intent request = shadowOf(articulos).getNextStartedActivity();
		assertEquals(AlmacenesList.class.getName(), request.getComponent().getClassName());
		// Exactly one warehouse list was started, from the accepted password.
		assertNull(shadowOf(articulos).getNextStartedActivity());

		Activity almacenes = MainMenu.start(request);
		shadowOf(list(almacenes)).performItemClick(0);
		shadowOf(articulos).receiveResult(request, shadowOf(almacenes).getResultCode(), shadowOf(almacenes).getResultIntent());
		assertEquals("ALM02-Central", text(articulos, R.id.descripcion_almacen));
		// Picking a warehouse fills its description and keeps the articles screen open.
		assertFalse(articulos.isFinishing());
	}

	/**
	 * The dialog's view is the EditText itself; the click and looper idle let the check run before
	 * the caller asserts.
	 */
	private static void password(MainActivity main, String password) {
		main.showMovimientos(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
