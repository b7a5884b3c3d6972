/*
 * Drives the two signed closings, a maintenance visit group and a work order, and the
 * grouped-signature screen through their real activities under Robolectric, starting from the main
 * menu. Each closing test stores a row, reaches its form through the menu's pending list, checks
 * that the absent-customer incidence blocks the customer's pad, signs both pads, saves through the
 * home button and its confirmation dialog, then runs sync. Afterwards it reads back from the local
 * SyncServer what the app posted. The server is shared by every test of the class: it is started
 * once before them and stopped once after them.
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
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.data.DataContext;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Parte;
import com.dorderel.service.SyncData;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/**
 * Closing a maintenance visit and a work order with the customer's and the operator's signatures,
 * chosen on the signature-incidence spinner, and sending them on sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class FirmasJobsTest {

	/**
	 * Operator code that the menu opens with and that is stored on every created row, so the
	 * operator's pending lists show those rows.
	 */
	private static final String OPERARIO = "0001";

	/**
	 * Shared by all tests; it is only usable between startServer and stopServer.
	 */
	private static SyncServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is asked for port 0, and the port in use is read back through getPort()
		// whenever an address is built; the stub data directory is a relative path, so it resolves
		// against the directory the tests run from.
		server = new SyncServer(0, new File("stubs/syncserver/data"));
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		// Runs once after the last test, so a test that fails midway still leaves the server to be
		// stopped here.
		server.stop();
	}

	private static String url(String path) {
		// Every address used by the app and by the helpers points at the loopback server; url("")
		// is the bare base address the menu opens with.
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	private static String get(String path) throws Exception {
		// Reads the whole body of a GET as UTF-8 so a test can look for a posted value in it;
		// try-with-resources closes the stream even if reading fails.
		try (InputStream in = new URL(url(path)).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Clicks row 0 (id 0, no view) of the list with the given id and returns the intent the click
	 * started, or null if it started nothing.
	 */
	private static Intent tap(Activity activity, int listId) {
		((ListView) activity.findViewById(listId)).performItemClick(null, 0, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The list of a tab of the screen that the menu entry opens. */
	private static <T extends Activity> T pendientes(MainActivity main, String handler) throws Exception {
		// choose gives the intent of the menu entry and start runs it as a TabActivity; the
		// "Pendientes" tab's intent is then taken from the shadows, since Robolectric keeps tab
		// contents there, and started in turn.
		TabActivity tabs = MainMenu.start(MainMenu.choose(main, handler));
		return MainMenu.start(shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("Pendientes")).getContentAsIntent());
	}

	private static void home(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(0).performClick();
		// Child 0 of the action bar is the home button; idling the main looper runs what the click
		// posted, so the save dialog exists before confirm looks for it.
		ShadowLooper.idleMainLooper();
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling after the positive click lets the save and any finish() it triggers run before
		// the test asserts.
		ShadowLooper.idleMainLooper();
	}

	/** Chooses an incidence on the spinner as a user does (its listener runs). */
	private static void incidencia(Activity activity, int position) {
		((Spinner) activity.findViewById(R.id.incidencia_firma)).setSelection(position);
		// setSelection only posts the change; idling delivers it to the spinner's listener, as a
		// user's choice would.
		ShadowLooper.idleMainLooper();
	}

	/** With "Cliente ausente" chosen, the customer's pad opens no signature screen. */
	private static void ausenteSinFirma(Activity activity) {
		// Position 1 is taken as the absent-customer incidence; position 0 is restored at the end
		// so the later click on the customer's pad opens the signature screen again.
		incidencia(activity, 1);
		activity.findViewById(R.id.sign_customer).performClick();
		// getNextStartedActivity removes what it returns, so null here shows that the click
		// started no activity at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.msg_no_firma), ShadowToast.getTextOfLatestToast());
		incidencia(activity, 0);
	}

	/** The signer, the floor, and the pads that the signature screen answers. */
	private static void firmar(Activity activity, int... pads) {
		((EditText) activity.findViewById(R.id.firmante)).setText("Ana");
		((EditText) activity.findViewById(R.id.piso_firmante)).setText("3B");
		// Each pad must start SignatureActivity; answering it with RESULT_OK and an empty intent
		// is what the form receives when a signature screen finishes.
		for (int pad : pads) {
			activity.findViewById(pad).performClick();
			Intent firma = shadowOf(activity).getNextStartedActivity();
			assertEquals(SignatureActivity.class.getName(), firma.getComponent().getClassName());
			shadowOf(activity).receiveResult(firma, Activity.RESULT_OK, new Intent());
		}
	}

	@Test
	public void aVisitSignedByCustomerAndOperatorClosesAndSyncSendsIt() throws Exception {
		MainActivity main = MainMenu.open(url(""), OPERARIO);
		Calendar now = Calendar.getInstance();
		Engrase engrase = new Engrase();
		engrase.setCodigoOperario(OPERARIO);
		engrase.setCodigoAparato("AP1");
		engrase.setEjercicio(now.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so adding 1 stores 1 to 12: a value of 2 from the calendar
		// is stored as month 3.
		engrase.setMes(now.get(Calendar.MONTH) + 1);
		DataContext.getEngrases().create(engrase);

		// The first row of the pending visits opens the group form, and that form's first engrase
		// row opens the visit form.
		FichaGrupoEngraseActivity grupo = MainMenu.start(tap(pendientes(main, "showEngrases"), android.R.id.list));
		FichaEngraseActivity visita = MainMenu.start(tap(grupo, R.id.list_engrases));
		// The visit is saved through home and confirm first; the test then works on the group,
		// whose pager page 1 holds the signature views.
		home(visita);
		confirm();
		((ViewPager) grupo.findViewById(R.id.pager)).setCurrentItem(1);

		ausenteSinFirma(grupo);
		firmar(grupo, R.id.sign_customer, R.id.sign_operario1);
		home(grupo);
		confirm();

		// The latest toast is the assertion message, so a refused save reports why the group
		// stayed open.
		assertTrue(ShadowToast.getTextOfLatestToast(), grupo.isFinishing());
		GrupoEngrase cerrado = DataContext.getGrupoEngrases().getAllSendingPending().get(0);
		assertNotNull(cerrado.getFechaFirmaCliente());
		assertNotNull(cerrado.getFechaFin());
		// checkEngrases(true) sends the pending groups; an empty pending list and the signer "Ana"
		// in the server's answer show that the group arrived.
		new SyncData(DorderelApplication.getAppContext()).checkEngrases(true);
		assertTrue(DataContext.getGrupoEngrases().getAllSendingPending().isEmpty());
		assertTrue(get("/Engrases/Partes").contains("Ana"));
	}

	@Test
	public void aWorkOrderSignedByCustomerAndOperatorClosesAndSyncSendsIt() throws Exception {
		MainActivity main = MainMenu.open(url(""), OPERARIO);
		OrdenTrabajo ot = new OrdenTrabajo();
		ot.setCodigoOperario(OPERARIO);
		ot.setCodigoAparato("A1");
		ot.setNegocio("REP");
		ot.setFechaOT(new Date());
		DataContext.getOrdenesTrabajo().create(ot);

		FichaOrdenTrabajoActivity ficha = MainMenu.start(tap(pendientes(main, "showOrdenesTrabajo"), android.R.id.list));
		ViewPager pager = ficha.findViewById(R.id.pager);
		// Selecting each page in turn makes the pager create every page, so the resolution field
		// and the pads exist when findViewById looks for them.
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			pager.setCurrentItem(i);
		((EditText) ficha.findViewById(R.id.resolucion)).setText("Cambio de pulsador");
		((CheckBox) ficha.findViewById(R.id.finalizadoEnFirma)).setChecked(true);

		ausenteSinFirma(ficha);
		firmar(ficha, R.id.sign_customer, R.id.sign_operario1);
		home(ficha);
		confirm();

		// RESULT_OK is set only when the save went through, and the line that follows must now be
		// finished and waiting to be sent.
		assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		assertTrue(DataContext.getOrdenesTrabajo().getAllSendingPending().get(0).isFinalizado());
		new SyncData(DorderelApplication.getAppContext()).sendOTs();
		assertTrue(DataContext.getOrdenesTrabajo().getAllSendingPending().isEmpty());
		assertTrue(get("/OT/Get").contains("Cambio de pulsador"));
	}

	@Test
	public void aGroupedSignatureWithoutTheCustomersSignatureIsNotSaved() throws Exception {
		// The menu opens with a path appended to the server address, which the grouped-signature
		// screen needs for this flow.
		MainActivity main = MainMenu.open(url("/philbert"), OPERARIO);
		Parte parte = new Parte();
		parte.setCodigoOperario(OPERARIO);
		parte.setCodigoAparato("A1");
		parte.setFechaInicio(new Date());
		parte.setFechaFin(new Date());
		// The report is stored with signature incidence 3, the value that puts a report on the
		// grouped-signature list in OrdenesJobsTest's matching test.
		parte.setIncidenciaFirma(3);
		DataContext.getPartes().create(parte);

		FichaFirmaExternaActivity firmas = MainMenu.start(MainMenu.choose(main, "showFirmas"));
		ListView lista = firmas.findViewById(R.id.list_firmas);
		// Robolectric lays nothing out by itself; measuring and laying the list out at 300 by 300
		// makes it build row views, so getChildAt(0) is not null.
		lista.measure(0, 0);
		lista.layout(0, 0, 300, 300);
		((CheckBox) lista.getChildAt(0).findViewById(R.id.selected)).setChecked(true);
		((EditText) firmas.findViewById(R.id.firmante)).setText("Ana");
		home(firmas);
		confirm();

		// A row is ticked and a signer typed but no customer pad is signed, so the screen stays
		// open, shows the missing-signature toast and leaves the stored signature unfinished.
		assertFalse(firmas.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Falta la firma del cliente!"));
		assertFalse(DataContext.getFirmasExternas().getAll().get(0).isFinalizado());
	}
}
