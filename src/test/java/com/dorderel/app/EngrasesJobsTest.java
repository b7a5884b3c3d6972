/*
 * Drives the app's maintenance-job screens under Robolectric as an operator would. Each test opens
 * the main activity through MainMenu with a base URL and operator code, stores records straight
 * into DataContext, then starts the screen a menu handler returns and works it by tapping rows,
 * buttons and dialogs and by feeding back scanner and signature results. The builders (engrase,
 * mantenimientoPlus, repasoRealizado, mando, visitaRealizada) seed the data. The UI helpers (tab,
 * rows, tap, home, confirm, escanear, scan) carry each step. Assertions read the stored records
 * back from DataContext or inspect the intents and toasts the screens produce. Every test opens
 * the menu before seeding any record.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorderel.appExtintores.FichaDetectorActivity;
import com.dorderel.appExtintores.FichaGrupoPresionActivity;
import com.dorderel.appExtintores.FichaOTPCIActivity;
import com.dorderel.appExtintores.OTPCIList;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Card;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaMantenimientoPlus;
import com.dorderel.models.LineaRepaso;
import com.dorderel.models.Mando;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.models.ParteDiario;
import com.dorderel.models.Repaso;
import com.dorderel.models.Sesion;
import com.dorderel.models.User;
import com.dorderel.models.pci.EquipoOTPCIBI;
import com.dorderel.models.pci.EquipoOTPCIGA;
import com.dorderel.models.pci.OTPCI;
import com.dorderel.printing.DeviceListActivity;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zebra.sdk.comm.BluetoothConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The maintenance-visit entries of the main menu, each reached as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class EngrasesJobsTest {

	/**
	 * Operator code the menu is opened with. Records seeded with another code, such as "0002", are
	 * the ones each list is expected to leave out.
	 */
	private static final String OPERARIO = "0001";
	/**
	 * Base URL given to MainMenu.open, a loopback address on port 1. Some tests append a path to
	 * it, and then assert behaviour the plain URL does not show, such as the per-type lists
	 * reached under "/ersce".
	 */
	private static final String NO_SERVER = "http://127.0.0.1:1";

	/**
	 * A fresh directory for each test. The ticket test points zebra.output.dir at it so the
	 * printed bytes land in a file the test can read back.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates and stores a visit for the current year and month, so it appears on the Pendientes
	 * tab unless a test later changes its date. The object passed to create is returned, and tests
	 * change it and store it again with update, and read getId() from it afterwards.
	 */
	private static Engrase engrase(String operario, String codigoAparato) {
		Calendar now = Calendar.getInstance();
		Engrase engrase = new Engrase();
		engrase.setCodigoOperario(operario);
		engrase.setCodigoAparato(codigoAparato);
		engrase.setEjercicio(now.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, hence the +1: in March get returns 2 and mes becomes 3.
		engrase.setMes(now.get(Calendar.MONTH) + 1);
		DataContext.getEngrases().create(engrase);
		return engrase;
	}

	/** The list a tab of the menu's screen shows, started as the tab starts it. */
	private static <T extends Activity> T tab(TabActivity activity, String tag) throws Exception {
		// Takes the intent behind the tab with this tag from Robolectric's shadow of the TabHost
		// and starts it through MainMenu.start. The list then runs as its own activity, and its
		// views are reached directly rather than through the tab host.
		return MainMenu.start(shadowOf(shadowOf(activity.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/**
	 * Adapter of the ListView with this id. Callers read each row as a String[] and pick a column:
	 * [4] holds the device code on the visit and extinguisher lists, [2] the notice or repaso
	 * number on the others.
	 */
	private static ListAdapter rows(Activity activity, int listId) {
		return ((ListView) activity.findViewById(listId)).getAdapter();
	}

	/**
	 * Clicks the row at this position with no view, using the position as the id too. Returns the
	 * next intent the activity started, or null if the click started none.
	 */
	private static Intent tap(Activity activity, int listId, int position) {
		((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Clicks the first child of the action bar layout. On the record screens the tests follow it
	 * with confirm(), which answers the dialog it raises.
	 */
	private static void home(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(0).performClick();
	}

	/**
	 * Presses the positive button of the latest AlertDialog, then runs what was posted to the main
	 * looper, so work queued by the click is done before the caller goes on. It throws a
	 * NullPointerException if no dialog has been shown.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The only pending visit, opened from the menu: it opens in its group, whose list opens the visit itself. */
	private static FichaEngraseActivity abrirVisita(MainActivity main) throws Exception {
		EngrasesList pendientes = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showEngrases")), "Pendientes");
		// Exactly one row, whose column 4 is AP1, so tapping row 0 opens the seeded visit and
		// never another operator's.
		assertEquals(1, rows(pendientes, android.R.id.list).getCount());
		assertEquals("AP1", ((String[]) rows(pendientes, android.R.id.list).getItem(0))[4]);
		// Tapping the visit opens its group screen, not the visit. The group's own list,
		// R.id.list_engrases, then opens the visit at its row 0.
		FichaGrupoEngraseActivity grupo = MainMenu.start(tap(pendientes, android.R.id.list, 0));
		return MainMenu.start(tap(grupo, R.id.list_engrases, 0));
	}

	/**
	 * Opening a visit, typing notes and leaving through home with confirmation must finish the
	 * screen with RESULT_OK. It must also store the notes, the operator and an end date on the
	 * visit's line.
	 */
	@Test
	public void engrasesListsTheOperatorsVisitsAndSavesTheLineOfTheOneOpened() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		Engrase mine = engrase(OPERARIO, "AP1");
		// Another operator's visit for the same month. abrirVisita's single-row check fails if the
		// list shows it.
		engrase("0002", "AP2");

		FichaEngraseActivity ficha = abrirVisita(main);
		((EditText) ficha.findViewById(R.id.observaciones)).setText("Engrase de guias");
		home(ficha);
		confirm();

		assertTrue(ficha.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		// linea reads the visit afresh from the store, so these checks see what the screen saved
		// rather than the seeded object.
		LineaEngrase linea = linea(mine);
		assertEquals("Engrase de guias", linea.getObservaciones());
		assertEquals(OPERARIO, linea.getCodigoOperario());
		assertNotNull(linea.getFechaFin());
	}

	/**
	 * Under this variant path only the visit with idEngrase 501 is pending. A Card dated now, with
	 * entityName Engrase and entityId "501", matches it, while the AP2 visit has no card.
	 */
	@Test
	public void extinsaListsTheVisitsPlannedThisMonth() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER + "/extinsapda", OPERARIO);
		Engrase planificado = engrase(OPERARIO, "AP1");
		// The card refers to idEngrase, given as text in entityId, not to the local id.
		planificado.setIdEngrase(501);
		DataContext.getEngrases().update(planificado);
		engrase(OPERARIO, "AP2");
		Card card = new Card();
		card.setId(1);
		card.setEntityName("Engrase");
		card.setEntityId("501");
		card.setFecha(new Date());
		DataContext.getCards().update(card);

		assertEquals(Arrays.asList("AP1"), pendientes(main, "showEngrases"));
	}

	/**
	 * With finalizado unchecked, leaving asks twice: the first confirm answers the save prompt,
	 * and a second dialog follows. Answering that dialog with negative keeps the screen open with
	 * no end date stored. Answering both positively finishes the screen and stores an end date,
	 * while the line stays not finalised.
	 */
	@Test
	public void aVisitLeftUnfinishedIsSavedOnlyWhenTheOperatorConfirms() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		Engrase engrase = engrase(OPERARIO, "AP1");
		FichaEngraseActivity ficha = abrirVisita(main);
		((CheckBox) ficha.findViewById(R.id.finalizado)).setChecked(false);

		home(ficha);
		confirm();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(ficha.isFinishing());
		assertNull(linea(engrase).getFechaFin());

		home(ficha);
		confirm();
		// The second confirm is the positive answer to the follow-up dialog.
		confirm();
		assertTrue(ficha.isFinishing());
		assertNotNull(linea(engrase).getFechaFin());
		assertFalse(linea(engrase).isFinalizado());
	}

	/**
	 * Fetches the visit again by its id and returns its first line. It throws
	 * ArrayIndexOutOfBoundsException when the visit has no line, and the tests call it only after
	 * opening the visit from its group.
	 */
	private static LineaEngrase linea(Engrase engrase) {
		return DataContext.getEngrases().getById(engrase.getId()).getLineas().toArray(new LineaEngrase[0])[0];
	}

	/** The visits listed on the pending tab of the screen that the menu entry opens. */
	private static List<String> pendientes(MainActivity main, String handler) throws Exception {
		// Collects column 4 of each row on the Pendientes tab that this handler reaches, in list
		// order. Comparing against a one-element list also checks that nothing else is listed.
		EngrasesList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, handler)), "Pendientes");
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < rows(list, android.R.id.list).getCount(); i++)
			codes.add(((String[]) rows(list, android.R.id.list).getItem(i))[4]);
		return codes;
	}

	/** Ersce: one visit for each kind of line (Metro, FGC, others) and one for a plain device. */
	private static MainActivity ersce() throws Exception {
		// Stores four devices whose tipoTelefono is "M", "F", "O" or null, and one current visit
		// for each device.
		MainActivity main = MainMenu.open(NO_SERVER + "/ersce", OPERARIO);
		for (String tipo : new String[] { "M", "F", "O", null }) {
			Aparato aparato = new Aparato();
			// The type is appended to "AP": "M" gives "APM", and null gives plain "AP".
			aparato.setCodigoAparato(tipo == null ? "AP" : "AP" + tipo);
			aparato.setTipoTelefono(tipo);
			DataContext.getAparatos().update(aparato);
			engrase(OPERARIO, aparato.getCodigoAparato());
		}
		return main;
	}

	/**
	 * These four tests share the same data and differ only in the handler. Since each list shows
	 * exactly one distinct device, each of the four visits appears on exactly one of the four
	 * entries.
	 */
	@Test
	public void manMetroListsOnlyTheMetroVisits() throws Exception {
		assertEquals(Arrays.asList("APM"), pendientes(ersce(), "showManMetro"));
	}

	@Test
	public void manFGCListsOnlyTheFGCVisits() throws Exception {
		assertEquals(Arrays.asList("APF"), pendientes(ersce(), "showManFGC"));
	}

	@Test
	public void manOtrosListsOnlyTheOtherVisits() throws Exception {
		assertEquals(Arrays.asList("APO"), pendientes(ersce(), "showManOtros"));
	}

	@Test
	public void ersceEngrasesLeavesTheMetroFGCAndOtherVisitsToTheirEntries() throws Exception {
		assertEquals(Arrays.asList("AP"), pendientes(ersce(), "showEngrases"));
	}

	/**
	 * A visit dated one month back must go to Anteriores and the current one to Pendientes, one
	 * row each.
	 */
	@Test
	public void visitsOfLastMonthGoToAnterioresNotToPendientes() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		engrase(OPERARIO, "AP1");
		Engrase anterior = engrase(OPERARIO, "AP0");
		Calendar last = Calendar.getInstance();
		// Calendar.add also carries into the year: in January this gives December of the previous
		// year, so both ejercicio and mes are taken from it.
		last.add(Calendar.MONTH, -1);
		anterior.setEjercicio(last.get(Calendar.YEAR));
		anterior.setMes(last.get(Calendar.MONTH) + 1);
		DataContext.getEngrases().update(anterior);

		// Both tabs are started from the same EngrasesActivity instance.
		EngrasesActivity engrases = MainMenu.start(MainMenu.choose(main, "showEngrases"));
		EngrasesList pendientes = tab(engrases, "Pendientes");
		EngrasesList anteriores = tab(engrases, "Anteriores");

		assertEquals(1, rows(pendientes, android.R.id.list).getCount());
		assertEquals("AP1", ((String[]) rows(pendientes, android.R.id.list).getItem(0))[4]);
		assertEquals(1, rows(anteriores, android.R.id.list).getCount());
		assertEquals("AP0", ((String[]) rows(anteriores, android.R.id.list).getItem(0))[4]);
	}

	/**
	 * Only the operator's open notices are listed, since MP2 belongs to 0002 and MP3 has an end
	 * date. Tapping the row opens FichaMantenimientoPlus with the local id as ID_AVISO. After page
	 * 7 is filled and both signatures are given, leaving with confirmation must store an end date
	 * and the resolution on the first line.
	 */
	@Test
	public void mantenimientosPlusListsTheOperatorsOpenOnesAndOpensOne() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		MantenimientoPlus mine = mantenimientoPlus(OPERARIO, "MP1");
		mantenimientoPlus("0002", "MP2");
		MantenimientoPlus cerrado = mantenimientoPlus(OPERARIO, "MP3");
		cerrado.setFechaFin(new Date());
		DataContext.getMantenimientosPlus().update(cerrado);

		MantenimientosPlusList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showMantenimientosPlus")), "Pendientes");
		assertEquals(1, rows(list, android.R.id.list).getCount());
		assertEquals("MP1", ((String[]) rows(list, android.R.id.list).getItem(0))[2]);

		Intent intent = tap(list, android.R.id.list, 0);
		assertEquals(FichaMantenimientoPlus.class.getName(), intent.getComponent().getClassName());
		assertEquals(mine.getId(), intent.getIntExtra("ID_AVISO", -1));

		// The signatures page, then the resolution, the signer and both signatures.
		FichaMantenimientoPlus ficha = MainMenu.start(intent);
		((androidx.viewpager.widget.ViewPager) ficha.findViewById(R.id.pager)).setCurrentItem(7);
		((EditText) ficha.findViewById(R.id.resolucion)).setText("Cambio de cable");
		((EditText) ficha.findViewById(R.id.firmante)).setText("Ana");
		((EditText) ficha.findViewById(R.id.piso_firmante)).setText("3B");
		// Each pad starts an activity. Returning RESULT_OK with an empty intent to it is what the
		// test relies on to count a signature as given.
		for (int pad : new int[] { R.id.sign_customer, R.id.sign_operario1 }) {
			ficha.findViewById(pad).performClick();
			shadowOf(ficha).receiveResult(shadowOf(ficha).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		}
		home(ficha);
		confirm();

		assertTrue(ficha.isFinishing());
		// Read back from the store rather than from the object used to seed it.
		MantenimientoPlus stored = DataContext.getMantenimientosPlus().getById(mine.getId());
		assertNotNull(stored.getFechaFin());
		assertEquals("Cambio de cable", stored.getLineas().toArray(new LineaMantenimientoPlus[0])[0].getResolucion());
	}

	/**
	 * The code read is the device code followed by two more characters, as in the other scan tests
	 * (1001HO, 2002HO). Here AP1CB must open the notice of device AP1 and pass the full code as
	 * BARCODE.
	 */
	@Test
	public void barcodeOnMantenimientosPlusOpensTheNoticeOfTheDeviceRead() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		MantenimientoPlus mine = mantenimientoPlus(OPERARIO, "MP1");
		installScanner(main);
		MantenimientosPlusList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showMantenimientosPlus")), "Pendientes");

		list.findViewById(R.id.btnBarcode).performClick();
		// The scan is started for a result. Its request intent is answered with SCAN_RESULT, so
		// the list handles it as if a scanner had replied.
		Intent scan = shadowOf(list).getNextStartedActivityForResult().intent;
		shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AP1CB"));

		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(FichaMantenimientoPlus.class.getName(), intent.getComponent().getClassName());
		assertEquals(mine.getId(), intent.getIntExtra("ID_AVISO", -1));
		assertEquals("AP1CB", intent.getStringExtra("BARCODE"));
	}

	@Test
	public void mantenimientoPlusKeepsTheBarcodeButtonWhenTurned() throws Exception {
		MainMenu.open(NO_SERVER, OPERARIO);
		MantenimientoPlus mine = mantenimientoPlus(OPERARIO, "MP1");
		// Started directly with ID_AVISO rather than from the list. setup() and recreate() drive a
		// full save-and-restore cycle, and the barcode button must be visible on both sides of it.
		ActivityController<FichaMantenimientoPlus> ficha = Robolectric.buildActivity(FichaMantenimientoPlus.class,
				new Intent(DorderelApplication.getAppContext(), FichaMantenimientoPlus.class).putExtra("ID_AVISO", mine.getId())).setup();
		assertEquals(View.VISIBLE, ficha.get().findViewById(R.id.btnCodigoBarras).getVisibility());

		ficha.recreate();

		assertEquals(View.VISIBLE, ficha.get().findViewById(R.id.btnCodigoBarras).getVisibility());
	}

	/**
	 * Stores an open notice for device AP1 dated now. It has no end date, so it counts as pending
	 * until a test sets one.
	 */
	private static MantenimientoPlus mantenimientoPlus(String operario, String numAviso) {
		MantenimientoPlus model = new MantenimientoPlus();
		model.setCodigoOperario(operario);
		model.setNumAviso(numAviso);
		model.setCodigoAparato("AP1");
		model.setFechaAviso(new Date());
		DataContext.getMantenimientosPlus().create(model);
		return model;
	}

	/** A repaso with a line that the operator finished. */
	private static LineaRepaso repasoRealizado(String operario, String numRepaso, String tipoIncidencia) {
		Repaso repaso = new Repaso();
		repaso.setNumRepaso(numRepaso);
		repaso.setCodigoOperario(operario);
		repaso.setCodigoAparato("AP1");
		repaso.setTipoIncidencia(tipoIncidencia);
		// tipoIncidencia may be null. Under the "/ersce" path, the FGC entry lists only lines
		// whose repaso has "F".
		DataContext.getRepasos().create(repaso);
		// The line is created from the repaso, then filled with the same number, the operator and
		// an end date. The Realizados tab lists lines, and it is the line's id that the ficha
		// later receives as ID_LINEA.
		LineaRepaso linea = repaso.createLinea();
		linea.setNumRepaso(numRepaso);
		linea.setCodigoOperario(operario);
		linea.setFechaFin(new Date());
		DataContext.getRepasos().update(linea);
		return linea;
	}

	/**
	 * Lines finished by 0002 are left out. Tapping row 0 must open FichaRepasoActivity with the
	 * line's id, not the repaso's.
	 */
	@Test
	public void repasosListsTheLinesTheOperatorFinishedAndOpensOne() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		LineaRepaso mine = repasoRealizado(OPERARIO, "R1", null);
		repasoRealizado("0002", "R2", null);

		RepasosList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showRepasos")), "Realizados");
		assertEquals(1, rows(list, android.R.id.list).getCount());
		assertEquals("R1", ((String[]) rows(list, android.R.id.list).getItem(0))[2]);

		Intent ficha = tap(list, android.R.id.list, 0);
		assertEquals(FichaRepasoActivity.class.getName(), ficha.getComponent().getClassName());
		assertEquals(mine.getId(), ficha.getIntExtra("ID_LINEA", -1));
	}

	/**
	 * M1 belongs to the same operator and is finished too, so only its incidence type keeps it off
	 * this list.
	 */
	@Test
	public void repasosFGCListsOnlyTheFGCIncidences() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER + "/ersce", OPERARIO);
		repasoRealizado(OPERARIO, "F1", "F");
		repasoRealizado(OPERARIO, "M1", "M");

		RepasosList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showRepasosFGC")), "Realizados");
		assertEquals(1, rows(list, android.R.id.list).getCount());
		assertEquals("F1", ((String[]) rows(list, android.R.id.list).getItem(0))[2]);
	}

	/**
	 * Only this operator's visits with tipoAparato "CT" are listed: 0002's EX2 and the plain AP1
	 * visit must not appear. The review opened from the row must not finish itself on start.
	 */
	@Test
	public void extintoresListsTheOperatorsFireEquipmentVisitsAndOpensOne() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		Engrase extintor = engrase(OPERARIO, "EX1");
		extintor.setTipoAparato("CT");
		DataContext.getEngrases().update(extintor);
		Engrase otro = engrase("0002", "EX2");
		otro.setTipoAparato("CT");
		DataContext.getEngrases().update(otro);
		engrase(OPERARIO, "AP1");

		ExtintoresList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showExtintores")), "Pendientes");
		assertEquals(1, rows(list, android.R.id.list).getCount());
		assertEquals("EX1", ((String[]) rows(list, android.R.id.list).getItem(0))[4]);

		Intent ficha = tap(list, android.R.id.list, 0);
		assertEquals(FichaRevisionExtintorActivity.class.getName(), ficha.getComponent().getClassName());
		// The visit's id travels under EngrasesList.ID_ENGRASE.
		assertEquals(extintor.getId(), ficha.getIntExtra(EngrasesList.ID_ENGRASE, -1));
		assertFalse(MainMenu.start(ficha).isFinishing());
	}

	/**
	 * Leaving a review with no extinguisher added and confirming must keep the screen open, show
	 * the toast and store no end date on the visit.
	 */
	@Test
	public void extintoresRevisionWithoutExtinguishersIsRefused() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		Engrase extintor = engrase(OPERARIO, "EX1");
		extintor.setTipoAparato("CT");
		DataContext.getEngrases().update(extintor);
		ExtintoresList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showExtintores")), "Pendientes");
		FichaRevisionExtintorActivity ficha = MainMenu.start(tap(list, android.R.id.list, 0));

		home(ficha);
		confirm();

		assertFalse(ficha.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Debe especificar algún extintor!"));
		assertNull(DataContext.getEngrases().getById(extintor.getId()).getFechaFin());
	}

	/**
	 * Sets segundo_operario in the shared preferences and stores two users marked pda. On page 12,
	 * position 1 of the second-operator spinner is expected to be 0002, and that choice must end
	 * up on the visit's active group.
	 */
	@Test
	public void extintoresRevisionKeepsTheSecondOperatorChosen() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		main.getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE).edit().putBoolean("segundo_operario", true).commit();
		for (String username : new String[] { OPERARIO, "0002" })
			DataContext.getUsers().create(new Gson().fromJson("{username:'" + username + "', pda:true}", User.class));
		Engrase extintor = engrase(OPERARIO, "EX1");
		extintor.setTipoAparato("CT");
		DataContext.getEngrases().update(extintor);
		ExtintoresList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showExtintores")), "Pendientes");
		ActivityController<FichaRevisionExtintorActivity> ficha = Robolectric.buildActivity(FichaRevisionExtintorActivity.class,
				tap(list, android.R.id.list, 0)).setup();

		// The signatures page, and the second operator on its spinner.
		((androidx.viewpager.widget.ViewPager) ficha.get().findViewById(R.id.pager)).setCurrentItem(12);
		((Spinner) ficha.get().findViewById(R.id.select_operario2)).setSelection(1);
		// No save button is pressed: saving instance state is the step after which the test
		// expects the group to hold the second operator.
		ficha.saveInstanceState(new Bundle());

		assertEquals("0002", DataContext.getGrupoEngrases().getActiveGrupoByIdEngrase(extintor.getId()).getCodigoOperario2());
	}

	/** The operator's fire-equipment order with one pressure group, opened from the menu's list. */
	private static FichaOTPCIActivity abrirOTPCI(MainActivity main) throws Exception {
		// Stores order OT1 for the operator and a pressure group with id 7 and code GA1. The group
		// is tied to the order by PCIId "OT1", the order number, not its id. The order is then
		// opened from the Pendientes tab of showExtintores. Both callers open the menu under
		// "/ntci", where that tab is an OTPCIList.
		OTPCI orden = new OTPCI();
		orden.setId(1);
		orden.setCodigoOperario(OPERARIO);
		orden.setNumOT("OT1");
		orden.setFechaOT(new Date());
		orden.setCodigoAparato("AP1");
		DataContext.getOTPCI().create(orden);
		EquipoOTPCIGA grupo = new EquipoOTPCIGA();
		grupo.setId(7);
		grupo.setPCIId("OT1");
		grupo.setCodigo("GA1");
		DataContext.getOTPCI().update(grupo);
		OTPCIList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showExtintores")), "Pendientes");
		return MainMenu.start(tap(list, android.R.id.list, 0));
	}

	/**
	 * Scanning BI9 on page 3 must open equipment 9. Scanning GA1 on page 5 must open
	 * FichaGrupoPresionActivity with id 7.
	 */
	@Test
	public void barcodesOnTheBiesAndPressureGroupPagesOpenTheEquipmentRead() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER + "/ntci", OPERARIO);
		installScanner(main);
		// Two BIEs are stored, so opening id 9 shows the scan chose by code rather than taking the
		// first one.
		for (int id = 8; id <= 9; id++) {
			EquipoOTPCIBI bie = new EquipoOTPCIBI();
			bie.setId(id);
			bie.setPCIId("OT1");
			bie.setCodigo("BI" + id);
			DataContext.getOTPCI().update(bie);
		}
		FichaOTPCIActivity ficha = abrirOTPCI(main);

		Intent bie = escanear(ficha, 3, R.id.btnBarcodeBies, "BI9");
		assertEquals(9, bie.getIntExtra("ID", -1));

		Intent grupo = escanear(ficha, 5, R.id.btnBarcodeGPresion, "GA1");
		assertNotNull(grupo);
		assertEquals(FichaGrupoPresionActivity.class.getName(), grupo.getComponent().getClassName());
		assertEquals(7, grupo.getIntExtra("ID", -1));
	}

	/**
	 * Moves the pager to the page that holds the button, presses it, and answers the scan request
	 * with a QR_CODE result. The started-activity queue is cleared after the request is taken, so
	 * the intent returned is whatever the result handling started, or null if it started none.
	 */
	private static Intent escanear(FichaOTPCIActivity ficha, int pagina, int boton, String codigo) {
		((androidx.viewpager.widget.ViewPager) ficha.findViewById(R.id.pager)).setCurrentItem(pagina);
		ficha.findViewById(boton).performClick();
		Intent scan = shadowOf(ficha).getNextStartedActivityForResult().intent;
		shadowOf(ficha).clearNextStartedActivities();
		shadowOf(ficha).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		return shadowOf(ficha).getNextStartedActivity();
	}

	/**
	 * Text typed into an extinguisher sheet, opened from page 1 of the review, must survive
	 * recreate().
	 */
	@Test
	public void anExtinguisherKeepsWhatWasTypedWhenRestored() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		Engrase visita = engrase(OPERARIO, "EX1");
		visita.setTipoAparato("CT");
		DataContext.getEngrases().update(visita);
		ExtintoresList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showExtintores")), "Pendientes");
		FichaRevisionExtintorActivity revision = MainMenu.start(tap(list, android.R.id.list, 0));
		((androidx.viewpager.widget.ViewPager) revision.findViewById(R.id.pager)).setCurrentItem(1);
		revision.findViewById(R.id.btnAddExtintor).performClick();
		// The sheet is built from the intent the add button started, so its lifecycle can be
		// driven through the controller.
		ActivityController<FichaExtintorActivity> ficha = Robolectric.buildActivity(FichaExtintorActivity.class,
				shadowOf(revision).getNextStartedActivity()).setup();
		((EditText) ficha.get().findViewById(R.id.ext_l_sit)).setText("Planta baja");

		ficha.recreate();

		assertEquals("Planta baja", ((EditText) ficha.get().findViewById(R.id.ext_l_sit)).getText().toString());
	}

	/**
	 * The same check for a detection system added from page 4 of an order.
	 */
	@Test
	public void aDetectionSystemKeepsWhatWasTypedWhenTurned() throws Exception {
		FichaOTPCIActivity orden = abrirOTPCI(MainMenu.open(NO_SERVER + "/ntci", OPERARIO));
		((androidx.viewpager.widget.ViewPager) orden.findViewById(R.id.pager)).setCurrentItem(4);
		orden.findViewById(R.id.btnAddDetector).performClick();
		ActivityController<FichaDetectorActivity> ficha = Robolectric.buildActivity(FichaDetectorActivity.class,
				shadowOf(orden).getNextStartedActivity()).setup();
		((EditText) ficha.get().findViewById(R.id.equ_Ubicacion)).setText("Planta baja");

		ficha.recreate();

		assertEquals("Planta baja", ((EditText) ficha.get().findViewById(R.id.equ_Ubicacion)).getText().toString());
	}

	/**
	 * Stores control M1 for the operator and device AP1, dated now, with no delivery date, so it
	 * stays active until a delivery is saved.
	 */
	private static Mando mando() {
		Mando mando = new Mando();
		mando.setCodigoOperario(OPERARIO);
		mando.setNumMando("M1");
		mando.setCodigoAparato("AP1");
		mando.setFecha(new Date());
		DataContext.getMandos().create(mando);
		return mando;
	}

	/** Opens the control from the menu's list and marks it as delivered on its last page. */
	private static FichaMandoActivity entregar(MainActivity main) throws Exception {
		// The callers store a single control, so row 0 is always that one.
		ControlMandosActivity list = MainMenu.start(MainMenu.choose(main, "showControlMandos"));
		FichaMandoActivity ficha = MainMenu.start(tap(list, android.R.id.list, 0));
		((androidx.viewpager.widget.ViewPager) ficha.findViewById(R.id.pager)).setCurrentItem(2);
		((EditText) ficha.findViewById(R.id.observaciones_entrega)).setText("Entregado al portero");
		((CheckBox) ficha.findViewById(R.id.entregado)).setChecked(true);
		return ficha;
	}

	/**
	 * With both signatures given, leaving with confirmation must store the delivery date and the
	 * notes, and the operator must have no active control left.
	 */
	@Test
	public void controlMandosSavesTheSignedDelivery() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		Mando mando = mando();
		FichaMandoActivity ficha = entregar(main);
		// Each pad must start SignatureActivity. Its RESULT_OK reply is what the test relies on to
		// count the signature as given.
		for (int pad : new int[] { R.id.sign_customer, R.id.sign_operario1 }) {
			ficha.findViewById(pad).performClick();
			Intent firma = shadowOf(ficha).getNextStartedActivity();
			assertEquals(SignatureActivity.class.getName(), firma.getComponent().getClassName());
			shadowOf(ficha).receiveResult(firma, Activity.RESULT_OK, new Intent());
		}
		home(ficha);
		confirm();

		assertTrue(ficha.isFinishing());
		Mando stored = DataContext.getMandos().getById(mando.getId());
		assertNotNull(stored.getFechaEntrega());
		assertEquals("Entregado al portero", stored.getObservaciones());
		assertTrue(DataContext.getMandos().getActive(OPERARIO).isEmpty());
	}

	/**
	 * Without signatures, the save must be refused with the customer-signature message, and no
	 * delivery date stored.
	 */
	@Test
	public void controlMandosRefusesADeliveryWithoutSignatures() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		Mando mando = mando();
		FichaMandoActivity ficha = entregar(main);
		home(ficha);
		confirm();

		assertFalse(ficha.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(ficha.getString(R.string.msg_req_sinfirma_cliente)));
		assertNull(DataContext.getMandos().getById(mando.getId()).getFechaEntrega());
	}

	/** A visit that the operator finished: its group closed, its line with notes. */
	private static GrupoEngrase visitaRealizada() {
		// The user's name must appear on the ticket right after the operator code.
		User user = new User();
		user.setUsername(OPERARIO);
		user.setName("Juan Perez");
		DataContext.getUsers().create(user);
		Engrase engrase = engrase(OPERARIO, "AP1");
		engrase.setNombreAparato("Edificio Sol");
		engrase.setDomicilioAparato("Calle Mayor 3");
		DataContext.getEngrases().update(engrase);
		// The group gets start, entry and end dates and a signer. The line is created through the
		// visit for this group and is marked finalised with notes, so the visit shows on
		// Realizados.
		GrupoEngrase grupo = new GrupoEngrase();
		grupo.setCodigoOperario(OPERARIO);
		grupo.setFechaInicio(new Date());
		grupo.setFechaEntrada(new Date());
		grupo.setFechaFin(new Date());
		grupo.setFirmante("Ana");
		DataContext.getGrupoEngrases().update(grupo);
		LineaEngrase linea = engrase.createLinea(grupo);
		linea.setCodigoOperario(OPERARIO);
		linea.setFechaInicio(new Date());
		linea.setFechaFin(new Date());
		linea.setFinalizado(true);
		linea.setObservaciones("Engrase de guias");
		DataContext.getEngrases().update(linea);
		return grupo;
	}

	/** Long-presses the first row of the done visits and chooses "Imprimir ticket". */
	private static EngrasesList printFromRealizados(MainActivity main) throws Exception {
		EngrasesList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showEngrases")), "Realizados");
		// Row 0 is the only done visit the callers seed.
		MainMenu.chooseOnFirstRow(list, R.string.imprimir_ticket);
		// The ticket asks before printing.
		confirm();
		return list;
	}

	/**
	 * The printer address is stored in the preferences DeviceListActivity defines. The ticket's
	 * bytes are read from the file that BluetoothConnection.outputFile gives for that address,
	 * under the folder set in zebra.output.dir.
	 */
	@Test
	public void ticketOfADoneVisitIsPrintedOnTheChosenPrinter() throws Exception {
		System.setProperty("zebra.output.dir", folder.getRoot().getPath());
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		visitaRealizada();
		main.getSharedPreferences(DeviceListActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(DeviceListActivity.PREF_PRINTER_ADDRESS, "00:11:22:33:44:55").commit();

		File ticket;
		try {
			printFromRealizados(main);
			// ticket is assigned only once, so the lambda passed to waitFor can read it.
			ticket = BluetoothConnection.outputFile("00:11:22:33:44:55");
			// The ticket is sent in an AsyncTask.
			MainMenu.waitFor(() -> ticket.length() > 0);
		} finally {
			// Cleared in finally, so a failed wait does not leave the property set for later
			// tests.
			System.clearProperty("zebra.output.dir");
		}
		// ISO-8859-1 maps each byte to one char, so the accented text and the CR LF between lines
		// compare as written.
		String text = new String(Files.readAllBytes(ticket.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text, text.contains("Edificio Sol"));
		assertTrue(text, text.contains("Calle Mayor 3"));
		assertTrue(text, text.contains("Operario: 0001 Juan Perez"));
		assertTrue(text, text.contains("Observaciones aparato AP1\r\nEngrase de guias"));
	}

	/**
	 * With no printer saved, confirming the ticket must show this toast. ShadowToast.reset() drops
	 * toasts shown while the menu opened and the data was seeded.
	 */
	@Test
	public void ticketWithoutAChosenPrinterSaysSo() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		visitaRealizada();
		ShadowToast.reset();

		printFromRealizados(main);

		assertEquals("No hay ninguna impresora seleccionada", ShadowToast.getTextOfLatestToast());
	}

	/** Makes a barcode scanner app answer the scan intent. */
	private static void installScanner(MainActivity main) {
		// Registers an activity for the ZXing SCAN action in the shadow package manager, so the
		// app finds a scanner and starts the scan intent for a result.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
	}

	/** Presses the list's barcode button and answers the scanner with the code read. */
	private static EngrasesList scan(MainActivity main, String code) throws Exception {
		installScanner(main);
		EngrasesList list = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showEngrases")), "Pendientes");
		list.findViewById(R.id.btnBarcode).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		// The result is delivered with this request code, so the activity's handling of
		// IntentIntegrator results is the path under test.
		assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
		// Clearing started activities and toasts here means the caller sees only what the scan
		// result caused.
		shadowOf(list).clearNextStartedActivities();
		ShadowToast.reset();
		shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		return list;
	}

	/**
	 * Devices 1002 and 1001 both have pending visits. Reading 1001HO must open the group screen
	 * for 1001's visit, with the full code as BARCODE.
	 */
	@Test
	public void barcodeOfAPendingVisitOpensItWithTheCodeRead() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		engrase(OPERARIO, "1002");
		Engrase leido = engrase(OPERARIO, "1001");

		EngrasesList list = scan(main, "1001HO");

		Intent grupo = shadowOf(list).getNextStartedActivity();
		assertEquals(FichaGrupoEngraseActivity.class.getName(), grupo.getComponent().getClassName());
		assertEquals(leido.getId(), grupo.getIntExtra(EngrasesList.ID_ENGRASE, -1));
		assertEquals("1001HO", grupo.getStringExtra("BARCODE"));
	}

	/**
	 * The device read has no visit, so nothing must start, and the toast must name device 2002.
	 */
	@Test
	public void barcodeOfADeviceWithoutPendingVisitOpensNothing() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER, OPERARIO);
		engrase(OPERARIO, "1001");

		EngrasesList list = scan(main, "2002HO");

		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("El aparato 2002 no tiene mantenimientos pendientes", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aparatosWithoutTheStoppedFilterListsTheDevicesAndOpensTheChosenOne() throws Exception {
		// Moncayo's entry opens the plain device list, not the one of stopped devices.
		MainActivity main = MainMenu.open(NO_SERVER + "/moncayopda", OPERARIO);
		// Only AP2's address contains "Sol", so the search keeps one row.
		String[][] devices = { { "AP1", "Calle Mayor 1" }, { "AP2", "Paseo del Sol 2" } };
		for (String[] device : devices) {
			Aparato aparato = new Aparato();
			aparato.setCodigoAparato(device[0]);
			aparato.setDomicilioAparato(device[1]);
			DataContext.getAparatos().update(aparato);
		}

		Intent intent = MainMenu.choose(main, "showAparatos");
		AparatosActivity aparatos = MainMenu.start(intent);
		((EditText) aparatos.findViewById(R.id.search_domicilio)).setText("Sol");
		aparatos.findViewById(R.id.btnBuscar).performClick();
		assertEquals(1, rows(aparatos, android.R.id.list).getCount());
		((ListView) aparatos.findViewById(android.R.id.list)).performItemClick(null, 0, 0);

		assertTrue(aparatos.isFinishing());
		// The device list was started from main for a result with this intent. Robolectric does
		// not deliver that result, so the test passes the finished list's code and data back
		// itself.
		shadowOf(main).receiveResult(intent, shadowOf(aparatos).getResultCode(), shadowOf(aparatos).getResultIntent());
		Intent ficha = shadowOf(main).getNextStartedActivity();
		assertEquals(FichaAparatoActivity.class.getName(), ficha.getComponent().getClassName());
		assertEquals("AP2", ficha.getStringExtra("CODIGO_APARATO"));
	}

	/**
	 * The client name holds an ampersand. It must come back whole from the nombre parameter of
	 * PARAM_ACTION, so the action has to carry it encoded.
	 */
	@Test
	public void vilberCardPaymentSendsTheClientNameWhole() throws Exception {
		MainActivity main = MainMenu.open(NO_SERVER + "/vilberpda", OPERARIO);
		Aparato aparato = new Aparato();
		aparato.setCodigoAparato("AP1");
		aparato.setNombreCliente("Garcia & Hijos");
		DataContext.getAparatos().update(aparato);
		engrase(OPERARIO, "AP1");
		// Vilber opens its jobs only within a session and a daily report of today.
		Sesion sesion = new Sesion();
		sesion.setCodigoOperario(OPERARIO);
		sesion.setFechaInicio(new Date());
		DataContext.getSesiones().update(sesion);
		ParteDiario parte = new ParteDiario();
		parte.setOperarioId(OPERARIO);
		parte.setFecha(new Date());
		DataContext.getPartesDiarios().create(parte);

		EngrasesList pendientes = tab((TabActivity) MainMenu.start(MainMenu.choose(main, "showEngrases")), "Pendientes");
		FichaGrupoEngraseActivity grupo = MainMenu.start(tap(pendientes, android.R.id.list, 0));
		grupo.findViewById(R.id.btnTPV).performClick();
		// The payment intent is not queued at once by the click, so waitFor polls until one is
		// there.
		MainMenu.waitFor(() -> shadowOf(grupo).peekNextStartedActivity() != null);
		Intent pago = shadowOf(grupo).getNextStartedActivity();

		assertEquals("Garcia & Hijos", Uri.parse("http://host" + pago.getStringExtra("PARAM_ACTION")).getQueryParameter("nombre"));
	}
}
