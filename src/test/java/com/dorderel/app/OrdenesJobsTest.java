/*
 * Exercises the main menu's work-report, work-order, daily-report, budget, planning,
 * grouped-signature and online entries by reaching them as a user does: choosing the entry,
 * tapping rows and action buttons, answering started screens and confirming the save dialog. A
 * local SyncServer, shared by the whole class and started once, is the server address; several
 * tests open the menu with a different path on that address to reach the variants they exercise.
 * Saves are checked in the database, and for work orders also by a sync followed by a GET that
 * shows what the server kept. The online tests log in first and check both the address loaded and
 * the bearer token sent with it.
 */
package com.dorderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Card;
import com.dorderel.models.Concepto;
import com.dorderel.models.Delegacion;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaParteDiario;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.Negocio;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Parte;
import com.dorderel.models.ParteDiario;
import com.dorderel.models.ParteMaterial;
import com.dorderel.models.Presupuesto;
import com.dorderel.models.Sesion;
import com.dorderel.models.SolicitudPresupuesto;
import com.dorderel.service.SyncData;
import com.dorderel.utils.LoginModel;
import com.google.gson.Gson;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/**
 * The work reports, work orders and online entries of the main menu, reached as a user reaches
 * them, over rows in the database (and the server's address and token for the online pages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class OrdenesJobsTest {

	/**
	 * Operator code the menu opens with, stored on the rows that should show and appearing as
	 * codigoOperario in the online addresses.
	 */
	private static final String OPERARIO = "0001";

	/**
	 * Shared by all tests; only usable between startServer and stopServer.
	 */
	private static SyncServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is asked for and the real port is read back through getPort() when addresses are
		// built; the stub data path is relative to the directory the tests run from.
		server = new SyncServer(0, new File("stubs/syncserver/data"));
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static String url(String path) {
		// Loopback address of the stub server followed by the given path, which may be empty.
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	private static MainActivity menu(String path) throws Exception {
		// The path given is appended to the server address the menu opens with.
		return MainMenu.open(url(path), OPERARIO);
	}

	private static <T extends Activity> T job(MainActivity main, String handler) throws Exception {
		// choose returns the intent of the entry whose handler method is named, and start runs it;
		// the type is inferred from the caller's variable, so a screen of another class fails with
		// a ClassCastException there.
		return MainMenu.start(MainMenu.choose(main, handler));
	}

	/** The intent a tab of the screen starts its list with (Robolectric keeps tabs in the shadow). */
	private static Intent tab(TabActivity activity, String tag) {
		TabHost.TabSpec spec = shadowOf(activity.getTabHost()).getSpecByTag(tag);
		// A tag the screen does not have gives a null intent, which lets tests check that a tab is
		// absent.
		return spec == null ? null : shadowOf(spec).getContentAsIntent();
	}

	private static <T extends Activity> T list(TabActivity activity, String tag) throws Exception {
		// Starts the list activity a tab holds; the tag must exist, or the null intent fails
		// inside start.
		return MainMenu.start(tab(activity, tag));
	}

	private static ListAdapter rows(Activity activity) {
		return ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
	}

	private static Intent tap(Activity activity, int position) {
		// Clicks the row at the position, with that position as id too, and returns the intent it
		// started or null.
		ListView list = activity.findViewById(android.R.id.list);
		list.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Unlike the helper in FirmasJobsTest this does not idle the looper, so what the click posts
	 * runs only when confirm idles after the dialog button.
	 */
	private static void home(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(0).performClick();
	}

	/**
	 * Child 2 of the action bar is the group of action buttons; index 0 is the first of them,
	 * which in these tests asks for a new record.
	 */
	private static void action(Activity activity, int index) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(2)).getChildAt(index).performClick();
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static Parte parte(String operario, String codigoAparato, String tipo) {
		Parte parte = new Parte();
		parte.setCodigoOperario(operario);
		parte.setCodigoAparato(codigoAparato);
		// A null type gives a plain report and "R" the kind the repair entry lists; the start date
		// is now and no end date is set, so the report starts open.
		parte.setTipoParte(tipo);
		parte.setFechaInicio(new Date());
		DataContext.getPartes().create(parte);
		return parte;
	}

	private static OrdenTrabajo ot(String operario, String codigoAparato, String negocio) {
		OrdenTrabajo ot = new OrdenTrabajo();
		ot.setCodigoOperario(operario);
		ot.setCodigoAparato(codigoAparato);
		ot.setNegocio(negocio);
		// The order is dated now and belongs to the given operator, device and business code.
		ot.setFechaOT(new Date());
		DataContext.getOrdenesTrabajo().create(ot);
		return ot;
	}

	/** Goes through every tab, types the resolution and the signer, and signs both pads. */
	private static void sign(Activity activity) {
		androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.pager);
		// Selecting each page creates it, so the resolution, signer and floor fields and the pads
		// can all be found.
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			pager.setCurrentItem(i);
		((EditText) activity.findViewById(R.id.resolucion)).setText("Cambio de pulsador");
		((EditText) activity.findViewById(R.id.firmante)).setText("Ana");
		((EditText) activity.findViewById(R.id.piso_firmante)).setText("3B");
		// Each pad must start SignatureActivity; answering with RESULT_OK and an empty intent is
		// taken by the form as a finished signature.
		for (int pad : new int[] { R.id.sign_customer, R.id.sign_operario1 }) {
			activity.findViewById(pad).performClick();
			Intent firma = shadowOf(activity).getNextStartedActivity();
			assertEquals(SignatureActivity.class.getName(), firma.getComponent().getClassName());
			shadowOf(activity).receiveResult(firma, Activity.RESULT_OK, new Intent());
		}
	}

	@Test
	public void partesListsTheOperatorsReportsAndSavesTheOneOpened() throws Exception {
		MainActivity main = menu("");
		Parte mine = parte(OPERARIO, "A1", null);
		parte("0002", "A2", null);
		// Of the three reports only the first may be listed: the second is another operator's and
		// the third has type R.
		parte(OPERARIO, "A3", "R");

		PartesActivity partes = job(main, "showPartes");
		// The tab tag is the localized "realizados" string, so it is read from resources rather
		// than written out.
		PartesList list = list(partes, main.getString(R.string.realizados));
		assertEquals(1, rows(list).getCount());
		Intent open = tap(list, 0);
		assertEquals(FichaParteActivity.class.getName(), open.getComponent().getClassName());
		// The report is passed to the form by its row id under "ID_PARTE".
		assertEquals(mine.getId(), open.getIntExtra("ID_PARTE", -1));

		FichaParteActivity ficha = MainMenu.start(open);
		((CheckBox) ficha.findViewById(R.id.finalizado)).setChecked(true);
		sign(ficha);
		home(ficha);
		confirm();

		assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		// The form hands back the saved report's id under "RESULT_ID" along with RESULT_OK.
		assertEquals(mine.getId(), shadowOf(ficha).getResultIntent().getIntExtra("RESULT_ID", -1));
		Parte saved = DataContext.getPartes().getById(mine.getId());
		assertEquals("Cambio de pulsador", saved.getResolucion());
		assertEquals("Ana", saved.getFirmante());
		assertTrue(saved.isFinalizado());
		// Closing stamps the end date, and the report is the only one now waiting to be sent.
		assertNotNull(saved.getFechaFin());
		assertEquals(1, DataContext.getPartes().getAllSendingPending().size());
	}

	@Test
	public void anNfcTagReadFromPartesOpensANewReportForItsDevice() throws Exception {
		// This menu path brings the NFC reader button onto the reports list.
		MainActivity main = menu("/ebyppda");
		PartesList list = list(job(main, "showPartes"), main.getString(R.string.realizados));
		list.findViewById(R.id.btnBarcode).performClick();
		Intent nfc = shadowOf(list).getNextStartedActivity();
		assertEquals(NFCReaderActivity.class.getName(), nfc.getComponent().getClassName());
		// The reader is answered with the device code under "Codigo" and the tag under
		// "TagReaded"; the list must then open a report form with them as CODIGO_APARATO and
		// BARCODE.
		shadowOf(list).receiveResult(nfc, Activity.RESULT_OK, new Intent().putExtra("Codigo", "A1").putExtra("TagReaded", "04A1"));

		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(FichaParteActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("A1", open.getStringExtra("CODIGO_APARATO"));
		assertEquals("04A1", open.getStringExtra("BARCODE"));
	}

	@Test
	public void aFinishedReportWithoutResolutionOrSignaturesIsNotSaved() throws Exception {
		menu("");
		Parte parte = parte(OPERARIO, "A1", null);
		// The form is opened directly by report id, without going through the list.
		FichaParteActivity ficha = MainMenu.start(new Intent(DorderelApplication.getAppContext(), FichaParteActivity.class)
				.putExtra("ID_PARTE", parte.getId()));
		((CheckBox) ficha.findViewById(R.id.finalizado)).setChecked(true);
		// Clearing earlier toasts makes the latest one the save's answer.
		ShadowToast.reset();
		home(ficha);
		confirm();

		assertFalse(ficha.isFinishing());
		String errors = ShadowToast.getTextOfLatestToast();
		// Both missing items are reported in one toast, so each message is looked for inside its
		// text.
		assertTrue(errors, errors.contains(ficha.getString(R.string.msg_req_resolucion)));
		assertTrue(errors, errors.contains(ficha.getString(R.string.msg_req_sinfirma_operario)));
		// A refused save leaves the stored report without an end date.
		assertNull(DataContext.getPartes().getById(parte.getId()).getFechaFin());
	}

	@Test
	public void aNewReportIsStartedForTheChosenDeviceAndCancelRemovesIt() throws Exception {
		MainActivity main = menu("");
		// The device is stored first so the chooser's answer can be resolved into a report for A1.
		DataContext.getAparatos().update(new Gson().fromJson("{codigoAparato:'A1', nombreAparato:'Edificio Sol'}", Aparato.class));
		PartesActivity partes = job(main, "showPartes");
		action(partes, 0);
		Intent aparatos = shadowOf(partes).getNextStartedActivity();
		assertEquals(AparatosActivity.class.getName(), aparatos.getComponent().getClassName());
		shadowOf(partes).receiveResult(aparatos, Activity.RESULT_OK, new Intent().putExtra("CodigoAparato", "A1"));

		FichaParteActivity ficha = MainMenu.start(shadowOf(partes).getNextStartedActivity());
		// The new report, the only one in the database, already exists once the form has started,
		// with the chosen device and the operator of the menu.
		Parte nuevo = DataContext.getPartes().getAll().get(0);
		assertEquals("A1", nuevo.getCodigoAparato());
		assertEquals(OPERARIO, nuevo.getCodigoOperario());

		ViewGroup actions = (ViewGroup) ((ViewGroup) ficha.findViewById(R.id.actionbar)).getChildAt(2);
		// The last action button cancels; after the confirmation the form answers RESULT_CANCELED
		// and the new report is gone from the database.
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		confirm();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ficha).getResultCode());
		assertNull(DataContext.getPartes().getById(nuevo.getId()));
	}

	@Test
	public void anNfcTagReadWhenChoosingTheDeviceOfANewReportChoosesItsDevice() throws Exception {
		MainActivity main = menu("/ebyppda");
		PartesActivity partes = job(main, "showPartes");
		action(partes, 0);
		AparatosActivity aparatos = MainMenu.start(shadowOf(partes).getNextStartedActivity());
		aparatos.findViewById(R.id.btnBarcode).performClick();
		Intent nfc = shadowOf(aparatos).getNextStartedActivity();
		assertEquals(NFCReaderActivity.class.getName(), nfc.getComponent().getClassName());
		shadowOf(aparatos).receiveResult(nfc, Activity.RESULT_OK, new Intent().putExtra("Codigo", "A1").putExtra("TagReaded", "04A1"));

		// A tag read on the device chooser ends that screen at once, returning both the device
		// code and the tag.
		assertEquals(Activity.RESULT_OK, shadowOf(aparatos).getResultCode());
		assertEquals("A1", shadowOf(aparatos).getResultIntent().getStringExtra("CodigoAparato"));
		assertEquals("04A1", shadowOf(aparatos).getResultIntent().getStringExtra("BARCODE"));
	}

	@Test
	public void aSentReportCannotBeDeletedButCanBeSentAgain() throws Exception {
		MainActivity main = menu("");
		Parte enviado = parte(OPERARIO, "A1", null);
		enviado.setFechaFin(new Date());
		enviado.setFechaTraspaso(new Date());
		// An end date and a transfer date make the report a finished one that has already been
		// sent.
		DataContext.getPartes().update(enviado);

		PartesList list = list(job(main, "showPartes"), main.getString(R.string.realizados));
		ShadowToast.reset();
		// onContextItemSelected is called directly with a fake item on row 0: Menu.FIRST + 1 asks
		// to delete, and a sent report must instead show the not-deletable toast and stay stored.
		list.onContextItemSelected(rowItem(Menu.FIRST + 1, 0));
		assertEquals(list.getString(R.string.parte_no_eliminable), ShadowToast.getTextOfLatestToast());
		assertNotNull(DataContext.getPartes().getById(enviado.getId()));

		// Menu.FIRST + 3 resends: it clears the transfer date, which puts the report back among
		// those waiting to be sent.
		list.onContextItemSelected(rowItem(Menu.FIRST + 3, 0));
		assertNull(DataContext.getPartes().getById(enviado.getId()).getFechaTraspaso());
		assertEquals(1, DataContext.getPartes().getAllSendingPending().size());
	}

	/** The context menu entry (PartesList's MENU_DELETE_ID, RESEND_ID...) chosen on a row. */
	private static MenuItem rowItem(int id, int position) {
		// A menu item whose info names the row, with no target view and the position used as id
		// too, as a list's long press would give.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void partesReparacionListsOnlyRepairReportsForCume24WithASession() throws Exception {
		// This menu path enables the repair-reports entry.
		MainActivity main = menu("/cume24");
		Parte normal = parte(OPERARIO, "A1", null);
		Parte reparacion = parte(OPERARIO, "A3", "R");
		for (Parte parte : new Parte[] { normal, reparacion }) {
			parte.setFechaFin(new Date());
			DataContext.getPartes().update(parte);
		}

		// Without an open session the entry is refused.
		MainActivity.class.getMethod("showPartesReparacion", View.class).invoke(main, (View) null);
		assertNull(shadowOf(main).getNextStartedActivity());

		Sesion sesion = new Sesion();
		sesion.setCodigoOperario(OPERARIO);
		sesion.setFechaInicio(new Date());
		// An open session for the operator, with a start date and no end, lets the entry open.
		DataContext.getSesiones().create(sesion);
		PartesActivity partes = job(main, "showPartesReparacion");
		// The repair screen has no reminder tab.
		assertNull(tab(partes, main.getString(R.string.recordatorio)));
		PartesList list = list(partes, main.getString(R.string.realizados));
		assertEquals(1, rows(list).getCount());
		// Only the type R report is listed; column 0 holds its id as text.
		assertEquals(String.valueOf(reparacion.getId()), ((String[]) rows(list).getItem(0))[0]);
	}

	@Test
	public void partesDiariosStartsOneOpenDailyReportAtATime() throws Exception {
		MainActivity main = menu("");
		ParteDiario cerrado = new ParteDiario();
		cerrado.setOperarioId(OPERARIO);
		cerrado.setFecha(new Date());
		cerrado.setFechaFin(new Date());
		// The closed daily report must appear on the done tab only.
		DataContext.getPartesDiarios().create(cerrado);

		PartesDiariosActivity partes = job(main, "showPartesDiarios");
		action(partes, 0);
		// The first action starts a new daily report, which then shows as the operator's only
		// pending one beside the closed one on the done tab.
		ParteDiarioActivity nuevo = MainMenu.start(shadowOf(partes).getNextStartedActivity());
		PartesDiariosList pendientes = list(partes, "Pendientes");
		assertEquals(1, rows(pendientes).getCount());
		assertEquals(OPERARIO, ((ParteDiario) rows(pendientes).getItem(0)).getOperarioId());
		assertEquals(1, rows(list(partes, "Realizados")).getCount());

		// While that one is open no other is started.
		action(partes, 0);
		// With that report open, the same action starts nothing.
		assertNull(shadowOf(partes).getNextStartedActivity());
		// Saving asks for a vehicle and concept lines.
		ShadowToast.reset();
		home(nuevo);
		confirm();
		// The first validation message asks for a vehicle, since none was chosen.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Debe especificar un vehículo!"));
	}

	@Test
	public void partesDiariosSavesALineForAnOrderFoundOnlineByItsNumber() throws Exception {
		MainActivity main = menu("");
		DataContext.getDelegaciones().create(new Gson().fromJson("{codigo:'01', descripcion:'Zaragoza'}", Delegacion.class));
		// The delegation and the concept are stored so the spinner and the concept chooser have
		// something to offer.
		DataContext.getConceptos().update(new Gson().fromJson("{codigo:'VIA', descripcion:'Viaje'}", Concepto.class));
		PartesDiariosActivity partes = job(main, "showPartesDiarios");
		action(partes, 0);
		ParteDiarioActivity nuevo = MainMenu.start(shadowOf(partes).getNextStartedActivity());
		nuevo.findViewById(R.id.btnVehiculos).performClick();
		// The vehicle chooser is answered with V1 under VehiculosList.PARAM_CODIGO.
		shadowOf(nuevo).receiveResult(shadowOf(nuevo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(VehiculosList.PARAM_CODIGO, "V1"));
		((Spinner) nuevo.findViewById(R.id.delegacion)).setSelection(1);
		((androidx.viewpager.widget.ViewPager) nuevo.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 holds the lines, and its add button starts the line form.
		nuevo.findViewById(R.id.btn_add_texto).performClick();
		Intent add = shadowOf(nuevo).getNextStartedActivity();
		ParteDiarioLineaActivity linea = MainMenu.start(add);
		for (int hora : new int[] { R.id.hora_inicio, R.id.hora_fin }) {
			linea.findViewById(hora).performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// The first picker is set to 8:00 and the second to 9:00, giving a one-hour line.
			picker.updateTime(hora == R.id.hora_inicio ? 8 : 9, 0);
			picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		linea.findViewById(R.id.btnConceptos).performClick();
		// The concept chooser is answered with code VIA and its description.
		shadowOf(linea).receiveResult(shadowOf(linea).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(ConceptosList.PARAM_CODIGO, "VIA").putExtra(ConceptosList.PARAM_DESCRIPCION, "Viaje"));

		// The work order is searched on the server by its number and picked.
		linea.findViewById(R.id.btnOts).performClick();
		Intent buscar = shadowOf(linea).getNextStartedActivity();
		OtSelectOnlineList ots = MainMenu.start(buscar);
		((EditText) ots.findViewById(R.id.search_box)).setText("OT-9001");
		ots.findViewById(R.id.btnSelectAparato).performClick();
		// The search on the server runs in the background, so the test waits until the list has an
		// adapter before counting its rows.
		MainMenu.waitFor(() -> ots.getListAdapter() != null);
		assertEquals(1, rows(ots).getCount());
		tap(ots, 0);
		// Robolectric does not pass results between activities started separately, so the order
		// list's result code and intent are handed to the line form by hand.
		shadowOf(linea).receiveResult(buscar, shadowOf(ots).getResultCode(), shadowOf(ots).getResultIntent());
		home(linea);
		// Leaving the line through home saves it with RESULT_OK, which is then passed on to the
		// daily report.
		assertEquals(Activity.RESULT_OK, shadowOf(linea).getResultCode());
		shadowOf(nuevo).receiveResult(add, Activity.RESULT_OK, new Intent());

		home(nuevo);
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(nuevo).getResultCode());
		ParteDiario parte = DataContext.getPartesDiarios().getAll().get(0);
		assertEquals("V1", parte.getVehiculoId());
		assertEquals("01", parte.getDelegacionId());
		// The line stored for the report carries the order number found online.
		assertEquals("OT-9001", DataContext.getPartesDiarios().getLineas(parte.getId()).get(0).getNumOT());
	}

	@Test
	public void aCatalanaOrderPickedBeforeTheTypedSearchRunsStartsNoOtherSearch() throws Exception {
		// This menu path gives the order search that runs as the user types.
		menu("/catalanagruppda");
		OtSelectOnlineCatalanaList ots = MainMenu.start(new Intent(DorderelApplication.getAppContext(), OtSelectOnlineCatalanaList.class));
		EditText filtro = ots.findViewById(R.id.search_box);
		filtro.setText("OT-9001");
		// Typing starts a delayed search; advancing the looper one second runs it, and the dialog
		// it shows is kept for comparison.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		MainMenu.waitFor(() -> ots.getListAdapter() != null);
		Dialog busqueda = ShadowDialog.getLatestDialog();
		// The new text schedules another search, but the row is tapped before it runs, which
		// finishes the screen.
		filtro.setText("OT-900");
		tap(ots, 0);
		assertTrue(ots.isFinishing());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After another second the newest dialog is still the first search's, so no other search
		// showed one.
		assertSame(busqueda, ShadowDialog.getLatestDialog());
	}

	@Test
	public void anOpenDailyReportWithStoredLinesSavesWithoutOpeningItsConcepts() throws Exception {
		MainActivity main = menu("");
		DataContext.getDelegaciones().create(new Gson().fromJson("{codigo:'01', descripcion:'Zaragoza'}", Delegacion.class));
		ParteDiario abierto = new ParteDiario();
		abierto.setOperarioId(OPERARIO);
		abierto.setFecha(new Date());
		abierto.setVehiculoId("V1");
		abierto.setDelegacionId("01");
		DataContext.getPartesDiarios().create(abierto);
		LineaParteDiario linea = new LineaParteDiario();
		linea.setParteId(abierto.getId());
		linea.setConceptoId("VIA");
		// The stored line already names a concept, so saving needs no concept chooser to be
		// opened.
		DataContext.getPartesDiarios().update(linea);

		ParteDiarioActivity ficha = MainMenu.start(tap(list(job(main, "showPartesDiarios"), "Pendientes"), 0));
		home(ficha);
		confirm();
		// The latest toast is the assertion message, so a refused save shows its reason.
		assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(ficha).getResultCode());
	}

	@Test
	public void ordenesTrabajoListsThePendingOrdersAndSavesALineThatSyncSends() throws Exception {
		MainActivity main = menu("");
		OrdenTrabajo mine = ot(OPERARIO, "A1", "REP");
		// Another operator's order must be left out of the pending list.
		ot("0002", "A2", "REP");

		OrdenesTrabajoList pendientes = list(job(main, "showOrdenesTrabajo"), "Pendientes");
		assertEquals(1, rows(pendientes).getCount());
		Intent open = tap(pendientes, 0);
		assertEquals(FichaOrdenTrabajoActivity.class.getName(), open.getComponent().getClassName());
		// The order is passed to the form by its row id under "ID_OT".
		assertEquals(mine.getId(), open.getIntExtra("ID_OT", -1));

		FichaOrdenTrabajoActivity ficha = MainMenu.start(open);
		((CheckBox) ficha.findViewById(R.id.finalizadoEnFirma)).setChecked(true);
		sign(ficha);
		home(ficha);
		confirm();

		assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		// Saving stores a line for the order with the resolution and an end date, and that line is
		// what waits to be sent.
		LineaOT linea = DataContext.getOrdenesTrabajo().getAllSendingPending().get(0);
		assertEquals(mine.getId(), linea.getOrdenTrabajo().getId());
		assertEquals("Cambio de pulsador", linea.getResolucion());
		assertNotNull(linea.getFechaFin());

		// sendOTs posts the pending lines; an empty pending list and the resolution in the
		// server's /OT/Get answer show they arrived.
		new SyncData(DorderelApplication.getAppContext()).sendOTs();
		assertTrue(DataContext.getOrdenesTrabajo().getAllSendingPending().isEmpty());
		assertTrue(get("/OT/Get").contains("Cambio de pulsador"));
	}

	/** What the server answers to a get (it keeps what the app posted). */
	private static String get(String path) throws Exception {
		// Reads the whole UTF-8 body of a GET to the stub server; try-with-resources closes the
		// stream even if reading fails.
		try (java.io.InputStream in = new java.net.URL(url(path)).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	@Test
	public void ordenesTrabajoMontajeListsOnlyAssemblyOrdersForBeltran() throws Exception {
		// This menu path adds the assembly orders entry.
		MainActivity main = menu("/beltran");
		ot(OPERARIO, "A1", "REP");
		OrdenTrabajo montaje = ot(OPERARIO, "A2", "MON");

		OrdenesTrabajoActivity ots = job(main, "showOrdenesTrabajoMontaje");
		OrdenesTrabajoList pendientes = list(ots, "Pendientes");
		ListView lv = pendientes.findViewById(android.R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		// Only the MON order is on the assembly list; column 0 holds its id as text.
		assertEquals(String.valueOf(montaje.getId()), ((String[]) lv.getAdapter().getItem(0))[0]);

		// The plain entry shows the other one.
		OrdenesTrabajoList reparaciones = list(job(main, "showOrdenesTrabajo"), "Pendientes");
		ListView rl = reparaciones.findViewById(android.R.id.list);
		assertEquals(1, rl.getAdapter().getCount());
		// The plain entry shows the REP order instead, whose device sits in column 4.
		assertEquals("A1", ((String[]) rl.getAdapter().getItem(0))[4]);
	}

	@Test
	public void aCatalanaOrderOpensFromThePendingList() throws Exception {
		MainActivity main = menu("/catalanagruppda");
		OrdenTrabajo mine = ot(OPERARIO, "A1", "REP");
		// The order gets an idOT of 7 on this path's rows, and the pending list must still open it
		// by its row id.
		mine.setIdOT(7);
		DataContext.getOrdenesTrabajo().update(mine);

		Intent open = tap(list(job(main, "showOrdenesTrabajo"), "Pendientes"), 0);
		assertEquals(FichaOrdenTrabajoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(mine.getId(), open.getIntExtra("ID_OT", -1));
	}

	@Test
	public void inmapeTrabajosOfAnOrderOpenWhenALineHasNoPhaseType() throws Exception {
		MainActivity main = menu("/inmapepda");
		OrdenTrabajo orden = ot(OPERARIO, "A1", "REP");
		int id = 1;
		for (String tipoFase : new String[] { null, "MONTAJE" }) {
			LineaTrabajoOT trabajo = new LineaTrabajoOT();
			// Work lines are given ids 1 and 2 by hand, one without a phase type and one of type
			// MONTAJE.
			trabajo.setId(id++);
			trabajo.setTipoFase(tipoFase);
			trabajo.setOrdenTrabajo(orden);
			DataContext.getOrdenesTrabajo().update(trabajo);
		}

		OrdenesTrabajoList pendientes = list(job(main, "showOrdenesTrabajo"), "Pendientes");
		// The row's "Ver trabajos" entry (OrdenesTrabajoList's VER_TRABAJOS_ID).
		pendientes.onContextItemSelected(rowItem(2, 0));
		VerTrabajosOTList trabajos = MainMenu.start(shadowOf(pendientes).getNextStartedActivity());

		// The line without phase type, then the header of MONTAJE and its line.
		assertEquals(3, rows(trabajos).getCount());
	}

	@Test
	public void ordenesTrabajoListsAnAscentecOrderWhoseDeviceHasAContractType() throws Exception {
		// This menu path lists orders with the device's contract type, which is stored on A1.
		MainActivity main = menu("/ascentecpda");
		DataContext.getAparatos().update(new Gson().fromJson("{codigoAparato:'A1', nombreAparato:'Edificio Sol', tipoContrato:'Completo'}", Aparato.class));
		ot(OPERARIO, "A1", "REP");

		OrdenesTrabajoList pendientes = list(job(main, "showOrdenesTrabajo"), "Pendientes");
		ListView lv = pendientes.findViewById(android.R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		// The row view exists, so building it with a contract type did not fail.
		assertNotNull(lv.getChildAt(0));
	}

	@Test
	public void ordenesTrabajoNewStoresTheOrderForTheDeviceChosenOnIt() throws Exception {
		MainActivity main = menu("");
		// The business and the device are stored so the new order can take the device's name and a
		// business code.
		DataContext.getNegocios().create(new Gson().fromJson("{codigo:'REP', descripcion:'Reparaciones'}", Negocio.class));
		DataContext.getAparatos().update(new Gson().fromJson("{codigoAparato:'A1', nombreAparato:'Edificio Sol'}", Aparato.class));

		NuevaOTActivity nueva = job(main, "showOrdenesTrabajoNew");
		nueva.findViewById(R.id.btnAparatos).performClick();
		Intent aparatos = shadowOf(nueva).getNextStartedActivity();
		assertEquals(AparatosActivity.class.getName(), aparatos.getComponent().getClassName());
		// The device chooser is answered with A1; the form must fill in the device's name from the
		// stored device.
		shadowOf(nueva).receiveResult(aparatos, Activity.RESULT_OK, new Intent().putExtra("CodigoAparato", "A1"));
		((EditText) nueva.findViewById(R.id.descripcion_trabajos)).setText("Cambiar pulsadores");
		home(nueva);
		confirm();

		assertEquals(Activity.RESULT_OK, shadowOf(nueva).getResultCode());
		// A new order waits among those to be sent as new, holding the chosen device, its name and
		// the typed description.
		OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getAllNewSendingPending().get(0);
		assertEquals("A1", ot.getCodigoAparato());
		assertEquals("Edificio Sol", ot.getNombreAparato());
		assertEquals("Cambiar pulsadores", ot.getDescripcionTrabajos());
	}

	@Test
	public void parteMaterialListsTheOperatorsClosedReports() throws Exception {
		MainActivity main = menu("");
		// One closed report for this operator and one for another; only the first may be listed.
		for (String operario : new String[] { OPERARIO, "0002" }) {
			ParteMaterial parte = new ParteMaterial();
			parte.setCodigoOperario(operario);
			parte.setCodigoAparato("A1");
			parte.setFechaParte(new Date());
			parte.setFechaFin(new Date());
			DataContext.getParteMateriales().create(parte);
		}
		ParteMaterial abierto = new ParteMaterial();
		abierto.setCodigoOperario(OPERARIO);
		// A report with no dates is left out as well.
		DataContext.getParteMateriales().create(abierto);

		ParteMaterialesList list = job(main, "showParteMaterial");
		assertEquals(1, rows(list).getCount());
		Intent open = tap(list, 0);
		assertEquals(FichaParteMaterialesActivity.class.getName(), open.getComponent().getClassName());
		// The tapped report is passed to its form by id under "ID_PARTE".
		assertEquals(((ParteMaterial) rows(list).getItem(0)).getId(), open.getIntExtra("ID_PARTE", -1));
	}

	@Test
	public void presupuestosListsTheOperatorsPendingBudgets() throws Exception {
		MainActivity main = menu("");
		// Three budgets of this operator in situations S, N and D and one of another operator; two
		// of the operator's are expected as pending.
		String[][] rows = { { OPERARIO, "S" }, { OPERARIO, "N" }, { OPERARIO, "D" }, { "0002", "S" } };
		for (String[] row : rows) {
			Presupuesto presupuesto = new Presupuesto();
			presupuesto.setCodigoOperario(row[0]);
			presupuesto.setSituacion(row[1]);
			presupuesto.setFecha(new Date());
			DataContext.getPresupuestos().create(presupuesto);
		}

		PresupuestosList list = job(main, "showPresupuestos");
		assertEquals(2, rows(list).getCount());
		Intent open = tap(list, 0);
		assertEquals(FichaPresupuestoActivity.class.getName(), open.getComponent().getClassName());
		// The tapped budget is passed to its form by id under "ID".
		assertEquals(((Presupuesto) rows(list).getItem(0)).getId(), open.getIntExtra("ID", -1));
	}

	@Test
	public void solicitudesListsTheUnsentRequestsAndTheServersDoneOnes() throws Exception {
		MainActivity main = menu("");
		SolicitudPresupuesto pendiente = new SolicitudPresupuesto();
		pendiente.setCodigoOperario(OPERARIO);
		pendiente.setFecha(new Date());
		DataContext.getSolicitudPresupuesto().create(pendiente);
		SolicitudPresupuesto enviada = new SolicitudPresupuesto();
		enviada.setCodigoOperario(OPERARIO);
		enviada.setFecha(new Date());
		// The sent request must be left out of the pending tab.
		enviada.setEnviado(true);
		DataContext.getSolicitudPresupuesto().create(enviada);

		SolicitudesPresupuestoActivity solicitudes = job(main, "showSolicitudes");
		Activity pendientes = list(solicitudes, "Pendientes");
		assertEquals(1, rows(pendientes).getCount());
		assertEquals(pendiente.getId(), ((SolicitudPresupuesto) rows(pendientes).getItem(0)).getId());
		// The done tab is an online page whose address asks the server for the operator's
		// requests.
		assertEquals(url("/Mobile/SolicitudPresupuestos?codigoOperario=0001"),
				tab(solicitudes, "Realizado Pres.").getStringExtra(OnlineActivity.PARAM_URL));
	}

	@Test
	public void planningListsTheOperatorsOpenCardsOfToday() throws Exception {
		MainActivity main = menu("");
		String[][] rows = { { OPERARIO, null }, { "0002", null }, { OPERARIO, "fin" } };
		for (int i = 0; i < rows.length; i++) {
			String[] row = rows[i];
			Card card = new Card();
			// Cards are stored through update, so each gets its id 1 to 3 by hand.
			card.setId(i + 1);
			card.setOperarioId(row[0]);
			card.setFecha(new Date());
			card.setNombre("Revisión");
			if (row[1] != null)
				card.setFechaFin(new Date());
			DataContext.getCards().update(card);
		}

		CardsList list = job(main, "showPlanning");
		// Of the three cards only the operator's open one of today is listed.
		assertEquals(1, rows(list).getCount());
		assertEquals(OPERARIO, ((Card) rows(list).getItem(0)).getOperarioId());
	}

	@Test
	public void firmasGathersThePendingReportsUnderOneSignature() throws Exception {
		MainActivity main = menu("");
		Parte pendiente = parte(OPERARIO, "A1", null);
		// A closed report with signature incidence 3 is what the grouped-signature screen lists.
		pendiente.setIncidenciaFirma(3);
		pendiente.setFechaFin(new Date());
		DataContext.getPartes().update(pendiente);

		FichaFirmaExternaActivity firmas = job(main, "showFirmas");
		ListView lista = firmas.findViewById(R.id.list_firmas);
		assertEquals(1, lista.getAdapter().getCount());
		// Measuring and laying out the list makes it build row views, so getChildAt(0) exists.
		lista.measure(0, 0);
		lista.layout(0, 0, 300, 300);
		((CheckBox) lista.getChildAt(0).findViewById(R.id.selected)).setChecked(true);
		((EditText) firmas.findViewById(R.id.firmante)).setText("Ana");
		home(firmas);
		confirm();

		// Saving with a ticked row and a signer finishes the screen and the stored signature.
		assertTrue(firmas.isFinishing());
		FirmaExterna firma = DataContext.getFirmasExternas().getAll().get(0);
		assertTrue(firma.isFinalizado());
		assertEquals("Ana", firma.getFirmante());
		// The report is now linked to that signature.
		assertEquals(firma.getId(), DataContext.getPartes().getById(pendiente.getId()).getFirmaExterna().getId());
	}

	@Test
	public void firmasWithoutASignerIsNotSaved() throws Exception {
		MainActivity main = menu("");
		FichaFirmaExternaActivity firmas = job(main, "showFirmas");
		ShadowToast.reset();
		home(firmas);
		confirm();

		assertFalse(firmas.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Debe especificar un firmante!"));
		// The screen holds a stored signature even though nothing was ticked, and without a signer
		// it stays unfinished.
		assertFalse(DataContext.getFirmasExternas().getAll().get(0).isFinalizado());
	}

	// ----- online pages: the address asked for, with the operator's token -----

	/** Logs in against the server (as LoginActivity does) and opens the online page of the entry. */
	private static WebView online(String path, String handler) throws Exception {
		// Opens the menu with the given path before logging in, so the login and the page use that
		// address.
		MainActivity main = menu(path);
		LoginModel model = new LoginModel();
		model.setUserName(OPERARIO);
		model.setPassword("1234");
		// The login against the stub server must succeed, so an access token exists for the page
		// to send.
		assertTrue(new SyncData(DorderelApplication.getAppContext()).login(model));
		OnlineActivity page = job(main, handler);
		WebView web = page.findViewById(R.id.webView);
		// The page must load its address with that token as a bearer Authorization header.
		assertEquals("Bearer " + DorderelApplication.getAccessToken(),
				shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
		return web;
	}

	private static String loaded(String path, String handler) throws Exception {
		return shadowOf(online(path, handler)).getLastLoadedUrl();
	}

	@Test
	public void onlineOpensTheServersMobilePageForTheOperator() throws Exception {
		// The page gets the operator code and the language parameter, en under the test locale.
		assertEquals(url("/Mobile?codigoOperario=0001&lenguage=en"), loaded("", "showOnline"));
	}

	@Test
	public void tpvAsksForTheOperatorsPayments() throws Exception {
		assertEquals(url("/TPV/Cobro?codigoOperario=0001&codigoOperario=0001&lenguage=en"), loaded("", "showTPV"));
	}

	@Test
	public void agendaAsksForTheOperatorsAgenda() throws Exception {
		assertEquals(url("/Mobile/App?name=Agenda&codigoOperario=0001&codigoOperario=0001&lenguage=en"), loaded("", "showAgenda"));
	}

	@Test
	public void supervisionOTsAsksForTheSupervisorApp() throws Exception {
		assertEquals(url("/Mobile/App?name=Supervisor&codigoOperario=0001&codigoOperario=0001&lenguage=en"),
				loaded("", "showSupervisionOTs"));
	}

	@Test
	public void otsPorZonaAsksForTheZonesOrders() throws Exception {
		assertEquals(url("/Mobile/App?name=OTZona&codigoOperario=0001&codigoOperario=0001&lenguage=en"), loaded("", "showOTsPorZona"));
	}

	@Test
	public void gpsAparatosAsksForTheDevicesSummary() throws Exception {
		assertEquals(url("/Mobile/Gps?codigoOperario=0001&codigoOperario=0001&lenguage=en"), loaded("", "showGpsAparatos"));
	}

	@Test
	public void albaranOnlineAsksForTheDeliveryNotes() throws Exception {
		assertEquals(url("/Mobile/Albaranes?codigoOperario=0001&lenguage=en"), loaded("", "showAlbaranOnline"));
	}

	@Test
	public void stockOnlineAsksForTheStockApp() throws Exception {
		assertEquals(url("/Mobile/App?name=Stock&codigoOperario=0001&codigoOperario=0001&lenguage=en"), loaded("", "showStockOnline"));
	}

	@Test
	public void infoAsksForTheZonesNoticeInformation() throws Exception {
		assertEquals(url("/Mobile/InforAviso?name=InfoAviso&codigoOperario=0001&codigoOperario=0001&lenguage=en"), loaded("", "showInfo"));
	}

	@Test
	public void partesAltaOpensTheFullAddressAsGiven() throws Exception {
		// The expected address is all lower case.
		assertEquals(url("/mobile/app?name=partesalta&codigooperario=0001"), loaded("", "showPartesAlta"));
	}

	@Test
	public void withoutANetworkTheOnlinePageLoadsNothing() throws Exception {
		MainActivity main = menu("");
		Intent intent = MainMenu.choose(main, "showAgenda");
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the page loads nothing and shows the no-connection toast instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		OnlineActivity page = MainMenu.start(intent);

		assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No hay ninguna conexión a internet activa"));
	}

	@Test
	public void onlineForQuickliftAsksForTheDaysPassword() throws Exception {
		MainActivity main = menu("/binsaluar");
		// On this path the online entry first asks for a password in a dialog.
		MainActivity.class.getMethod("showOnline", View.class).invoke(main, (View) null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText password = findEditText(dialog.getWindow().getDecorView());
		// A wrong password starts no page.
		password.setText("1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(main).getNextStartedActivity());

		MainActivity.class.getMethod("showOnline", View.class).invoke(main, (View) null);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		password = findEditText(dialog.getWindow().getDecorView());
		Date now = new Date();
		// The password is (day of month × 100 + month number) × 2: getDate() 15 and getMonth() 2,
		// which counts from 0, give (1500 + 3) × 2 = 3006.
		password.setText(String.valueOf((now.getDate() * 100 + now.getMonth() + 1) * 2));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(OnlineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Depth-first search for the first EditText below a view, used to reach the dialog's password
	 * field; null if there is none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
