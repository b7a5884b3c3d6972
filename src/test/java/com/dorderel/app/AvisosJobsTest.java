/*
 * Runs the main-menu jobs end to end under Robolectric. Each test opens the menu first, seeds
 * DataContext with rows for operator "0001" and often for "0002", then works the screens as a user
 * would: picking a menu handler, opening a tab's list, tapping a row, filling and signing the
 * form, and confirming. The helpers chain together: main opens the menu, job chooses an entry and
 * starts its screen, tab starts the list behind a tab, tap returns the intent a row click asked
 * for, and sign and pickDate feed results back with receiveResult. Assertions check both the rows
 * the lists show and what DataContext stored. Two tests start a local SyncServer over the stub
 * data directory and stop it in finally.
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
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.data.DataContext;
import com.dorderel.models.Acta;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Aparato;
import com.dorderel.models.Atrapamiento;
import com.dorderel.models.Auditoria;
import com.dorderel.models.Aviso;
import com.dorderel.models.Card;
import com.dorderel.models.Contacto;
import com.dorderel.models.Documento;
import com.dorderel.models.Foto;
import com.dorderel.models.Incidencia;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaIncidencia;
import com.dorderel.models.Llamada;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.Tarea;
import com.dorderel.sharedViews.TabRecordatoriosOnline;
import com.google.gson.Gson;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/**
 * The notice, incident and list entries of the main menu, reached as a user reaches them, over
 * rows of the logged-in operator and of another one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class AvisosJobsTest {

	/**
	 * Operator passed to MainMenu.open; rows seeded with this code are the ones the lists should
	 * show.
	 */
	private static final String OPERARIO = "0001";
	/**
	 * Second operator; each test that seeds rows with this code expects them to be left out of the
	 * operator's lists.
	 */
	private static final String OTRO = "0002";
	/**
	 * Base address on loopback port 1, used by the tests that do no sync; the gestionDocumental
	 * web view test checks that the app builds its URLs from it.
	 */
	private static final String NO_SERVER = "http://127.0.0.1:1";

	/**
	 * The marker is appended to the base address; "" keeps it bare, while "/ersce" and
	 * "/adppdaweb" change which notices and anomalies the entries show, as the tests using them
	 * check.
	 */
	private static MainActivity main(String marker) throws Exception {
		return MainMenu.open(NO_SERVER + marker, OPERARIO);
	}

	/**
	 * T is inferred from the caller's assignment, so a handler that starts another screen type
	 * fails with a ClassCastException at the call site.
	 */
	private static <T extends Activity> T job(MainActivity main, String handler) throws Exception {
		return MainMenu.start(MainMenu.choose(main, handler));
	}

	/** The list a tab of the screen shows (Robolectric keeps the tab's intent in the shadow). */
	private static <T extends Activity> T tab(Activity screen, String tag) throws Exception {
		// Each call starts a new activity from the tab's intent, so counts read after a change
		// come from a list built at that moment. Tags differ per screen: "Realizados" for notices,
		// incidents and trappings, "Realizadas" for tasks and acts.
		TabHost.TabSpec spec = shadowOf(((TabActivity) screen).getTabHost()).getSpecByTag(tag);
		return MainMenu.start(shadowOf(spec).getContentAsIntent());
	}

	/**
	 * Expects a ListView with android.R.id.list; the adapter is null until the screen fills it,
	 * which the calls test waits on.
	 */
	private static ListAdapter rows(Activity activity) {
		return ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
	}

	/**
	 * Items of these list adapters are String arrays: the tests read column 2 as the notice or
	 * incident number and column 1 as the id of the line in progress, "-1" when none is open.
	 */
	private static String[] row(Activity activity, int position) {
		return (String[]) rows(activity).getItem(position);
	}

	/** Taps a row and returns the screen it asks for. */
	private static Intent tap(Activity activity, int position) {
		// The click passes a null view and uses the position as the row id as well.
		ListView list = activity.findViewById(android.R.id.list);
		list.performItemClick(null, position, position);
		// getNextStartedActivity hands out each started intent once, so a later call returns the
		// next one or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Presses the positive button of the most recent AlertDialog, which is the save or confirm
	 * prompt each form raises.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, so the store and the result code are
		// settled before the assertions read them.
		ShadowLooper.idleMainLooper();
	}

	/** The stand-in action bar holds the home button first, then a row of the action buttons. */
	private static void home(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(0).performClick();
	}

	/**
	 * The action buttons sit in the third child of the action bar; index 0 is sync on the notices
	 * screen, and index 1 is add on lists and cancel on the notice form.
	 */
	private static void action(Activity activity, int index) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(2)).getChildAt(index).performClick();
	}

	/**
	 * The pad is clicked to request SignatureActivity, and an empty RESULT_OK intent is returned,
	 * which the forms accept as the signature having been taken.
	 */
	private static void sign(Activity ficha, int pad) {
		ficha.findViewById(pad).performClick();
		// Throws if the click started nothing, so a pad that is not on the current page fails
		// here.
		Intent firma = shadowOf(ficha).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), firma.getComponent().getClassName());
		shadowOf(ficha).receiveResult(firma, Activity.RESULT_OK, new Intent());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Gson parses this lenient JSON (unquoted keys, single-quoted values); the arguments go in
	 * unescaped, so they must not contain a single quote. estado 1 is listed as stopped and estado
	 * 0 as running, per the aparatos tests.
	 */
	private static Aparato aparato(String codigo, String nombre, int estado) {
		Aparato aparato = new Gson().fromJson("{codigoAparato:'" + codigo + "', nombreAparato:'" + nombre
				+ "', domicilioAparato:'Calle Mayor 3', poblacionAparato:'Zaragoza', estado:" + estado + "}", Aparato.class);
		// update also inserts a row that is not yet stored, as every seeding helper here relies
		// on.
		DataContext.getAparatos().update(aparato);
		return aparato;
	}

	/**
	 * Builds the notice without saving it, so callers can set flags first; the device code is "A"
	 * plus the number, e.g. "A1002" for "1002", which matches no device seeded by aparato.
	 */
	private static Aviso aviso(String numAviso, String operario) {
		Aviso aviso = new Aviso();
		aviso.setNumAviso(numAviso);
		aviso.setCodigoOperario(operario);
		aviso.setCodigoAparato("A" + numAviso);
		aviso.setFechaAviso(new Date());
		aviso.setMotivo("Puerta no cierra");
		return aviso;
	}

	private static Aviso save(Aviso aviso) {
		DataContext.getAvisos().update(aviso);
		return aviso;
	}

	/**
	 * status null is an ordinary reminder; "DI" marks one returned to the operator, per
	 * recordatoriosDevueltos.
	 */
	private static Recordatorio recordatorio(String codigoAparato, String destino, String status) {
		Recordatorio recordatorio = new Recordatorio();
		recordatorio.setCodigoAparato(codigoAparato);
		recordatorio.setCodigoOperarioDestino(destino);
		recordatorio.setRecordatorio("Revisar cuadro");
		recordatorio.setFecha(new Date());
		recordatorio.setStatus(status);
		DataContext.getRecordatorios().update(recordatorio);
		return recordatorio;
	}

	@Test
	public void avisosDownloadsTheOperatorsNoticesAndSendsTheClosedOne() throws Exception {
		// Port 0 lets the system pick a free port, read back with getPort for the menu's base
		// address.
		SyncServer server = new SyncServer(0, new File("stubs/syncserver/data"));
		server.start();
		try {
			MainActivity main = MainMenu.open("http://127.0.0.1:" + server.getPort(), OPERARIO);
			// A local notice of the other operator, which must not be counted after the sync.
			save(aviso("1002", OTRO));
			AvisosActivity screen = job(main, "showAvisos");
			// The sync action brings the notices the server holds for the operator.
			action(screen, 0);
			// The sync runs in the background; the wait ends once the two notices held for the
			// operator on the server are stored.
			MainMenu.waitFor(() -> DataContext.getAvisos().getAllActive(OPERARIO, false).size() == 2);

			AvisosList pendientes = tab(screen, "Pendientes");
			assertEquals(2, rows(pendientes).getCount());
			// Column 2 holds the notice number, listed in the order the server sent them.
			assertEquals("AV-0501", row(pendientes, 0)[2]);
			assertEquals("AV-0502", row(pendientes, 1)[2]);

			Intent intent = tap(pendientes, 0);
			assertEquals(FichaAvisoActivity.class.getName(), intent.getComponent().getClassName());
			FichaAvisoActivity ficha = MainMenu.start(intent);
			type(ficha, R.id.resolucion, "Ajuste del cierre");
			// The customer is away: only the operator signs.
			((Spinner) ficha.findViewById(R.id.incidencia_firma)).setSelection(1);
			// With "only the operator signs" chosen, the customer pad is not required.
			sign(ficha, R.id.sign_operario1);
			home(ficha);
			// Going home asks whether to save; confirming stores the line and sets the result.
			confirm();

			// The latest toast is the failure message, so a rejected save shows why the form
			// refused it.
			assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(ficha).getResultCode());
			// RESULT_ID carries the id of the stored line; -1 marks its absence.
			int idLinea = shadowOf(ficha).getResultIntent().getIntExtra("RESULT_ID", -1);
			LineaAviso linea = DataContext.getAvisos().getLineaById(idLinea);
			assertEquals("Ajuste del cierre", linea.getResolucion());
			// Closing the only line with a resolution also sets the notice's end date.
			assertNotNull(DataContext.getAvisos().getById(linea.getAviso().getId()).getFechaFin());

			// Back on the list, the closed line is sent.
			shadowOf(pendientes).receiveResult(intent, Activity.RESULT_OK, shadowOf(ficha).getResultIntent());
			// Sending stamps fechaTraspaso on the line; the wait ends when that happens.
			MainMenu.waitFor(() -> DataContext.getAvisos().getLineaById(idLinea).getFechaTraspaso() != null);
			// Only AV-0502 remains pending once AV-0501 is closed.
			assertEquals(1, rows(pendientes).getCount());
			AvisosList realizados = tab(screen, "Realizados");
			assertEquals(1, rows(realizados).getCount());
			assertEquals("AV-0501", row(realizados, 0)[2]);
		} finally {
			// In finally, so the port is released even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void avisosEspecialesListsOnlyTheSpecialNoticesAndAvisosTheOthers() throws Exception {
		// "/ersce" is the company with special notices.
		MainActivity main = main("/ersce");
		Aviso especial = aviso("2001", OPERARIO);
		especial.setRevisionEspecial(true);
		save(especial);
		save(aviso("2002", OPERARIO));
		AvisosActivity screen = job(main, "showAvisosEspeciales");

		AvisosList pendientes = tab(screen, "Pendientes");
		assertEquals(1, rows(pendientes).getCount());
		assertEquals("2001", row(pendientes, 0)[2]);

		// The ordinary entry of the same company leaves the special one out.
		AvisosList ordinarios = tab(job(main, "showAvisos"), "Pendientes");
		assertEquals(1, rows(ordinarios).getCount());
		assertEquals("2002", row(ordinarios, 0)[2]);
	}

	@Test
	public void aNewNoticeOpensForADeviceNotStoredOnThePhone() throws Exception {
		main("/laplana");
		// PARAM_TIPO "A" opens a notice, for a device code "X9" that no seeded device has.
		NuevoAvisoActivity nuevo = MainMenu.start(new Intent(DorderelApplication.getAppContext(), NuevoAvisoActivity.class)
				.putExtra(NuevoAvisoActivity.PARAM_TIPO, "A").putExtra(NuevoAvisoActivity.PARAM_CODIGO_APARATO, "X9"));
		// The form shows the code exactly as passed in.
		assertEquals("X9", ((TextView) nuevo.findViewById(R.id.codigoAparato)).getText().toString());
	}

	@Test
	public void aNoticeWithTwoPlanningCardsIsListedOnce() throws Exception {
		// An empty marker keeps the bare base address.
		MainActivity main = main("");
		save(aviso("2101", OPERARIO));
		// Two planning cards both point at notice 2101 through entity name and id.
		for (int i = 1; i <= 2; i++) {
			Card card = new Card();
			card.setId(i);
			card.setEntityName("Aviso");
			card.setEntityId("2101");
			DataContext.getCards().update(card);
		}

		AvisosList pendientes = tab(job(main, "showAvisos"), "Pendientes");
		// Joining the cards must not duplicate the notice row.
		assertEquals(1, rows(pendientes).getCount());
		assertEquals("2101", row(pendientes, 0)[2]);
	}

	@Test
	public void incidenciasListsTheOperatorsIncidentsAndClosesOneWithItsResolution() throws Exception {
		MainActivity main = main("");
		// A running device (estado 0), so closing the incident is allowed, unlike the
		// stopped-device test further down.
		aparato("A1", "Edificio Sol", 0);
		Incidencia mia = incidencia("I-1", OPERARIO);
		// An incident of the other operator, absent from the list.
		incidencia("I-2", OTRO);
		IncidenciasActivity screen = job(main, "showIncidencias");

		IncidenciasList pendientes = tab(screen, "Pendientes");
		assertEquals(1, rows(pendientes).getCount());
		assertEquals("I-1", row(pendientes, 0)[2]);

		// Tapping the only row opens its incident form.
		Intent intent = tap(pendientes, 0);
		assertEquals(FichaIncidenciaActivity.class.getName(), intent.getComponent().getClassName());
		FichaIncidenciaActivity ficha = MainMenu.start(intent);
		// The signatures are taken on the signatures page.
		((ViewPager) ficha.findViewById(R.id.pager)).setCurrentItem(6);
		// ViewPager builds only pages near the current one, so page 6 is shown first to create the
		// signature fields.
		type(ficha, R.id.resolucion, "Cambio de pulsador");
		type(ficha, R.id.firmante, "Ana");
		type(ficha, R.id.piso_firmante, "2B");
		// Both customer and operator sign, since the customer signature mode is left as it is.
		sign(ficha, R.id.sign_customer);
		sign(ficha, R.id.sign_operario1);
		home(ficha);
		confirm();

		assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		Incidencia stored = DataContext.getIncidencias().getById(mia.getId());
		assertNotNull(stored.getFechaFin());
		LineaIncidencia linea = stored.getLineas().iterator().next();
		assertEquals("Cambio de pulsador", linea.getResolucion());
		// A fresh "Realizados" list shows the closed incident.
		assertEquals(1, rows(tab(screen, "Realizados")).getCount());
	}

	/**
	 * Uses create, not update; every incident is on device "A1".
	 */
	private static Incidencia incidencia(String numero, String operario) {
		Incidencia incidencia = new Incidencia();
		incidencia.setNumIncidencia(numero);
		incidencia.setCodigoOperario(operario);
		incidencia.setCodigoAparato("A1");
		incidencia.setFechaIncidencia(new Date());
		DataContext.getIncidencias().create(incidencia);
		return incidencia;
	}

	@Test
	public void atrapamientosListsTheOperatorsOpenTrappingsAndClosesOne() throws Exception {
		MainActivity main = main("");
		// Open trapping (no end date) of the operator, the only one expected as pending.
		Atrapamiento mio = atrapamiento(OPERARIO, null);
		// Already ended, so it lands in "Realizados" from the start.
		atrapamiento(OPERARIO, new Date());
		// The other operator's trapping is never listed.
		atrapamiento(OTRO, null);
		AtrapamientosActivity screen = job(main, "showAtrapamientos");

		AtrapamientosList pendientes = tab(screen, "Pendientes");
		assertEquals(1, rows(pendientes).getCount());
		Intent intent = tap(pendientes, 0);
		assertEquals(FichaAtrapamientoActivity.class.getName(), intent.getComponent().getClassName());
		// PARAM_ID carries the trapping's store id.
		assertEquals(mio.getId(), intent.getIntExtra("PARAM_ID", -1));

		FichaAtrapamientoActivity ficha = MainMenu.start(intent);
		// Arrival one hour (3600000 ms) before the end.
		Date llegada = new Date(System.currentTimeMillis() - 3600000);
		Date fin = new Date();
		pickDate(ficha, R.id.fecha_llegada, llegada);
		pickDate(ficha, R.id.fecha_fin, fin);
		type(ficha, R.id.observaciones, "Rescate en planta 2");
		home(ficha);
		confirm();

		assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		Atrapamiento stored = DataContext.getAtrapamientos().getById(mio.getId());
		// Exact Date equality holds because the form stores the milliseconds passed back in
		// RESULT_DATE.
		assertEquals(fin, stored.getFechaFin());
		assertEquals(llegada, stored.getFechaLlegada());
		assertEquals("Rescate en planta 2", stored.getObservaciones());
		// Saved but not yet sent.
		assertNull(stored.getFechaTraspaso());
		assertEquals(0, rows(tab(screen, "Pendientes")).getCount());
		// Two done: the one seeded with an end date plus the one just closed.
		assertEquals(2, rows(tab(screen, "Realizados")).getCount());
	}

	/** Taps a date field and answers the DateTimeActivity it opens. */
	private static void pickDate(Activity ficha, int id, Date date) {
		// Date fields open DateTimeActivity instead of editing in place.
		ficha.findViewById(id).performClick();
		Intent request = shadowOf(ficha).getNextStartedActivity();
		assertEquals(DateTimeActivity.class.getName(), request.getComponent().getClassName());
		// The answer is epoch milliseconds under RESULT_DATE.
		shadowOf(ficha).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATE", date.getTime()));
	}

	/**
	 * Both trappings of one operator share the number "AT-0001"; the tests tell them apart by
	 * store id.
	 */
	private static Atrapamiento atrapamiento(String operario, Date fechaFin) {
		Atrapamiento atrapamiento = new Atrapamiento();
		atrapamiento.setNumAtrapamiento("AT-" + operario);
		atrapamiento.setCodigoOperario(operario);
		atrapamiento.setCodigoAparato("A1");
		atrapamiento.setFechaRecepcion(new Date());
		atrapamiento.setFechaFin(fechaFin);
		DataContext.getAtrapamientos().update(atrapamiento);
		return atrapamiento;
	}

	@Test
	public void llamadasDownloadsTheCallsAndListsTheOperatorsOpenOnes() throws Exception {
		SyncServer server = new SyncServer(0, new File("stubs/syncserver/data"));
		server.start();
		try {
			MainActivity main = MainMenu.open("http://127.0.0.1:" + server.getPort(), OPERARIO);
			// This entry opens the list screen itself, with no tabs.
			LlamadasList list = MainMenu.start(MainMenu.choose(main, "showLlamadas"));
			// The calls are downloaded in an AsyncTask: wait for the list it fills.
			MainMenu.waitFor(() -> rows(list) != null);
			assertEquals(1, rows(list).getCount());
			// Items here are Llamada objects rather than String arrays.
			assertEquals("LL-1", ((Llamada) rows(list).getItem(0)).getL_NUMLLA());
			// Every call is kept; the list shows those of the operator still open.
			assertNotNull(DataContext.getLlamadas().getByL_ID(703));
		} finally {
			server.stop();
		}
	}

	@Test
	public void recordatoriosListsTheDevicesWithRemindersForTheOperator() throws Exception {
		MainActivity main = main("");
		aparato("A1", "Edificio Sol", 0);
		aparato("A2", "Edificio Luna", 0);
		// Reminder for A1 addressed to the operator; the one for A2 goes to the other operator.
		Recordatorio mio = recordatorio("A1", OPERARIO, null);
		recordatorio("A2", OTRO, null);
		RecordatoriosActivity screen = job(main, "showRecordatorios");

		// The first screen lists devices with reminders, one row per device.
		assertEquals(1, rows(screen).getCount());
		Intent intent = tap(screen, 0);
		// CODIGO_APARATO selects the device whose reminders the next screen lists.
		assertEquals("A1", intent.getStringExtra("CODIGO_APARATO"));
		RecordatoriosListActivity list = MainMenu.start(intent);
		ListView recordatorios = list.findViewById(R.id.list_recordatorios);
		assertEquals(1, recordatorios.getAdapter().getCount());

		// Ticking the reminder and confirming finishes it, to be sent.
		((android.widget.CheckBox) recordatorios.getChildAt(0).findViewById(R.id.item)).setChecked(true);
		// Ticking the reminder raises a confirmation; accepting it sets the end date.
		confirm();
		Recordatorio stored = DataContext.getRecordatorios().getById(mio.getId());
		assertNotNull(stored.getFechaFin());
		// Finished locally but not yet sent.
		assertNull(stored.getFechaTraspaso());
		// Restarting the screen from its own intent rebuilds the list, now with no device left.
		assertEquals(0, rows(MainMenu.start(screen.getIntent())).getCount());
	}

	@Test
	public void cancellingTheFinishOfAReminderKeepsItsNotes() throws Exception {
		MainActivity main = main("");
		aparato("A1", "Edificio Sol", 0);
		Recordatorio mio = recordatorio("A1", OPERARIO, null);
		mio.setObservaciones("Llave en conserjeria");
		// The notes are stored before the screen opens, so the cancel path can be checked against
		// them.
		DataContext.getRecordatorios().update(mio);
		RecordatoriosListActivity list = MainMenu.start(tap(job(main, "showRecordatorios"), 0));
		ListView recordatorios = list.findViewById(R.id.list_recordatorios);

		((android.widget.CheckBox) recordatorios.getChildAt(0).findViewById(R.id.item)).setChecked(true);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling the finish prompt must leave the reminder open with its notes untouched.
		ShadowLooper.idleMainLooper();
		Recordatorio stored = DataContext.getRecordatorios().getById(mio.getId());
		assertNull(stored.getFechaFin());
		assertEquals("Llave en conserjeria", stored.getObservaciones());
	}

	@Test
	public void theOnlineRemindersOfADeviceAreAskedForWithTheOperatorsToken() throws Exception {
		main("");
		// The token the online view must send.
		DorderelApplication.setAccessToken("t0k3n");
		// A bare activity given the online layout is enough for TabRecordatoriosOnline to find its
		// web view.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		screen.setContentView(R.layout.online_recordatorios);
		new TabRecordatoriosOnline(screen, aparato("A1", "Edificio Sol", 0)).loadRecordatoriosOnline();
		WebView web = screen.findViewById(R.id.webView_recordatorios);
		// The request carries the token as "Bearer " plus the token in the Authorization header.
		assertEquals("Bearer t0k3n", shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
	}

	@Test
	public void recordatoriosDevueltosListsOnlyTheReturnedReminders() throws Exception {
		MainActivity main = main("");
		// Only a reminder of the operator with status "DI" qualifies: A2 has no status and A3 is
		// the other operator's.
		recordatorio("A1", OPERARIO, "DI");
		recordatorio("A2", OPERARIO, null);
		recordatorio("A3", OTRO, "DI");
		RecordatoriosListActivity screen = job(main, "showRecordatoriosDevueltos");

		ListView list = screen.findViewById(R.id.list_recordatorios);
		assertEquals(1, list.getAdapter().getCount());
		// Column 3 of these rows holds the device code.
		assertEquals("A1", ((String[]) list.getAdapter().getItem(0))[3]);
	}

	@Test
	public void anomaliasListsTheOpenAnomaliesForTheOperatorAndAReportClosesOne() throws Exception {
		// Anomalies belong to the company whose address holds "ersce".
		MainActivity main = main("/ersce");
		// A1 is running, so the report may close the anomaly.
		aparato("A1", "Edificio Sol", 0);
		// Open anomaly addressed to the operator; the closed one and the other operator's are left
		// out.
		Anomalia mia = anomalia(OPERARIO, null);
		anomalia(OPERARIO, new Date());
		anomalia(OTRO, null);
		AnomaliasActivity screen = job(main, "showAnomalias");

		assertEquals(1, rows(screen).getCount());
		Intent intent = tap(screen, 0);
		assertEquals(FichaParteActivity.class.getName(), intent.getComponent().getClassName());
		// PARAM_ID_ANOMALIA carries the anomaly's id to the report form.
		assertEquals(mia.getId(), intent.getIntExtra("PARAM_ID_ANOMALIA", -1));

		FichaParteActivity ficha = MainMenu.start(intent);
		ViewPager pager = ficha.findViewById(R.id.pager);
		// Visiting every page makes ViewPager create every field before the typing below.
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			pager.setCurrentItem(i);
		type(ficha, R.id.resolucion, "Sustituido el limitador");
		type(ficha, R.id.firmante, "Ana");
		type(ficha, R.id.piso_firmante, "2B");
		sign(ficha, R.id.sign_customer);
		sign(ficha, R.id.sign_operario1);
		home(ficha);
		confirm();

		assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		Anomalia stored = DataContext.getAnomalias().getById(mia.getId());
		assertNotNull(stored.getFechaFin());
		// The report's resolution is copied onto the anomaly.
		assertEquals("Sustituido el limitador", stored.getResolucion());
		// The reopened list is empty once the only open anomaly is closed.
		assertEquals(0, rows(MainMenu.start(screen.getIntent())).getCount());
	}

	/**
	 * Anomalies are matched by destination operator; fechaFin null means open.
	 */
	private static Anomalia anomalia(String destino, Date fechaFin) {
		Anomalia anomalia = new Anomalia();
		anomalia.setCodigoAparato("A1");
		anomalia.setNumAnomalia("AN-" + destino);
		anomalia.setCodigoOperarioDestino(destino);
		anomalia.setFecha(new Date());
		anomalia.setFechaFin(fechaFin);
		DataContext.getAnomalias().update(anomalia);
		return anomalia;
	}

	@Test
	public void tareasListsThePendingTasksOfTheOperatorAndFinishesOne() throws Exception {
		MainActivity main = main("");
		Tarea mia = tarea(OPERARIO);
		tarea(OTRO);
		TareasActivity screen = job(main, "showTareas");

		// The tab shows only the operator's own pending task.
		TareasList pendientes = tab(screen, "Pendientes");
		assertEquals(1, rows(pendientes).getCount());
		Intent intent = tap(pendientes, 0);
		// PARAM_ID_TAREA carries the task's store id.
		assertEquals(mia.getId(), intent.getIntExtra("PARAM_ID_TAREA", -1));

		FichaTareaActivity ficha = MainMenu.start(intent);
		type(ficha, R.id.tarea, "Cambiadas las bombillas del portal");
		((android.widget.CheckBox) ficha.findViewById(R.id.finalizado)).setChecked(true);
		// The finalizado box ticked above makes saving set the end date.
		home(ficha);
		confirm();

		assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		Tarea stored = DataContext.getTareas().getById(mia.getId());
		assertEquals("Cambiadas las bombillas del portal", stored.getTarea());
		assertNotNull(stored.getFechaFin());
		// Finished but not yet sent.
		assertNull(stored.getFechaTraspaso());
		assertEquals(0, rows(tab(screen, "Pendientes")).getCount());
		// Tasks use "Realizadas" as the done tab's tag.
		assertEquals(1, rows(tab(screen, "Realizadas")).getCount());
	}

	@Test
	public void aTaskAlreadySentToTheServerIsNotDeleted() throws Exception {
		MainActivity main = main("");
		Tarea enviada = tarea(OPERARIO);
		// A nonzero idDorderel marks a task already stored on the server.
		enviada.setIdDorderel(77);
		DataContext.getTareas().update(enviada);
		TareasList pendientes = tab(job(main, "showTareas"), "Pendientes");

		// Long-press the task and choose "Eliminar", then confirm.
		MainMenu.chooseOnFirstRow(pendientes, R.string.menu_delete);
		// Confirming the delete prompt must still leave the sent task in the store.
		confirm();
		assertNotNull(DataContext.getTareas().getById(enviada.getId()));
	}

	/**
	 * Operator and destination are the same code, so the task is both assigned to and owned by
	 * them.
	 */
	private static Tarea tarea(String destino) {
		Tarea tarea = new Tarea();
		tarea.setTarea("Cambiar bombillas");
		tarea.setCodigoOperario(destino);
		tarea.setCodigoOperarioDestino(destino);
		tarea.setFecha(new Date());
		DataContext.getTareas().update(tarea);
		return tarea;
	}

	@Test
	public void contactosFindsTheDeviceShowsItsContactsAndAddsOne() throws Exception {
		MainActivity main = main("");
		aparato("A1", "Edificio Sol", 0);
		aparato("A2", "Edificio Luna", 0);
		Contacto contacto = new Contacto();
		contacto.setCodigoAparato("A1");
		contacto.setNombre("Portero");
		// The device's existing contact, expected as the only row before adding.
		DataContext.getContactos().create(contacto);
		AparatosActivity screen = job(main, "showContactos");

		// The name search "Sol" matches A1 only, leaving A2 out.
		type(screen, R.id.search_nombre, "Sol");
		screen.findViewById(R.id.btnBuscar).performClick();
		assertEquals(1, rows(screen).getCount());
		Intent intent = tap(screen, 0);
		// A device row opens its contacts list.
		assertEquals(ContactosList.class.getName(), intent.getComponent().getClassName());
		ContactosList contactos = MainMenu.start(intent);
		assertEquals(1, rows(contactos).getCount());
		assertEquals("Portero", ((Contacto) rows(contactos).getItem(0)).getNombre());

		// A new contact of the device is stored, to be sent.
		action(contactos, 1);
		FichaContactoActivity ficha = MainMenu.start(shadowOf(contactos).getNextStartedActivity());
		type(ficha, R.id.persona_contacto, "Lucia Gil");
		type(ficha, R.id.cargo_contacto, "PRESIDENTE");
		type(ficha, R.id.telefono_contacto, "976111222");
		home(ficha);
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		List<Contacto> stored = DataContext.getContactos().getByCodigoAparato("A1");
		assertEquals(2, stored.size());
		// The store's order is not relied on: the new contact is whichever is not "Portero".
		Contacto nuevo = stored.get(0).getNombre().equals("Portero") ? stored.get(1) : stored.get(0);
		assertEquals("Lucia Gil", nuevo.getNombre());
		assertEquals("976111222", nuevo.getTelefono());
		// New contacts wait to be sent.
		assertNull(nuevo.getFechaTraspaso());
	}

	@Test
	public void aparatosListsTheStoppedDevices() throws Exception {
		MainActivity main = main("");
		// estado 1 is the stopped device; A2 with estado 0 is not listed.
		aparato("A1", "Edificio Sol", 1);
		aparato("A2", "Edificio Luna", 0);
		AparatosParadosActivity screen = job(main, "showAparatos");

		assertEquals(1, rows(screen).getCount());
		assertEquals("A1", ((Aparato) rows(screen).getItem(0)).getCodigoAparato());
	}

	@Test
	public void trabajosInternosListsTheInternalNoticesOfTheOperator() throws Exception {
		MainActivity main = main("");
		Aviso interno = aviso("3001", OPERARIO);
		// Procedencia "INC" marks the notice as internal work; 3002 without it is kept off this
		// list.
		interno.setProcedencia("INC");
		save(interno);
		save(aviso("3002", OPERARIO));
		TrabajosInternosActivity screen = job(main, "showTrabajosInternos");

		TrabajosInternosList pendientes = tab(screen, "Pendientes");
		assertEquals(1, rows(pendientes).getCount());
		assertEquals("3001", row(pendientes, 0)[2]);
		Intent intent = tap(pendientes, 0);
		assertEquals(FichaTrabajosInternosActivity.class.getName(), intent.getComponent().getClassName());
		// ID_AVISO carries the notice id, unlike the other forms' parameter names.
		assertEquals(interno.getId(), intent.getIntExtra("ID_AVISO", -1));

		FichaTrabajosInternosActivity ficha = MainMenu.start(intent);
		((ViewPager) ficha.findViewById(R.id.pager)).setCurrentItem(6);
		// Page 6 was shown above so the signature fields exist.
		type(ficha, R.id.resolucion, "Revisado el grupo tractor");
		type(ficha, R.id.firmante, "Ana");
		type(ficha, R.id.piso_firmante, "2B");
		sign(ficha, R.id.sign_customer);
		sign(ficha, R.id.sign_operario1);
		home(ficha);
		confirm();

		assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		Aviso stored = DataContext.getAvisos().getById(interno.getId());
		assertNotNull(stored.getFechaFin());
		// The resolution goes onto the notice's line, and closing the line also ends the notice.
		assertEquals("Revisado el grupo tractor", stored.getLineas().iterator().next().getResolucion());
		assertEquals(0, rows(tab(screen, "Pendientes")).getCount());
	}

	@Test
	public void actasListsThePendingActsOfTheOperatorAndClosesOne() throws Exception {
		MainActivity main = main("");
		Acta mia = new Acta();
		mia.setCodigoOperario(OPERARIO);
		mia.setCodigoAparato("A1");
		// Acts are stored with create, one per operator and device.
		DataContext.getActas().create(mia);
		Acta otra = new Acta();
		otra.setCodigoOperario(OTRO);
		otra.setCodigoAparato("A2");
		DataContext.getActas().create(otra);
		ActasActivity screen = job(main, "showActas");

		ActasList pendientes = tab(screen, "Pendientes");
		assertEquals(1, rows(pendientes).getCount());
		assertEquals("A1", ((Acta) rows(pendientes).getItem(0)).getCodigoAparato());

		FichaActaActivity ficha = MainMenu.start(tap(pendientes, 0));
		ViewPager pager = ficha.findViewById(R.id.pager);
		// Every page is visited so its fields exist before typing.
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			pager.setCurrentItem(i);
		type(ficha, R.id.firmante, "Ana");
		sign(ficha, R.id.sign_customer);
		sign(ficha, R.id.sign_operario1);
		home(ficha);
		confirm();

		assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		Acta stored = DataContext.getActas().getById(mia.getId());
		assertNotNull(stored.getFechaFin());
		// The signer's name is kept on the act.
		assertEquals("Ana", stored.getFirmante());
		assertEquals(0, rows(tab(screen, "Pendientes")).getCount());
		assertEquals(1, rows(tab(screen, "Realizadas")).getCount());
	}

	@Test
	public void auditoriasStoresANewAuditOfTheChosenDeviceAndListsIt() throws Exception {
		MainActivity main = main("");
		aparato("A1", "Edificio Sol", 0);
		AuditoriasList screen = job(main, "showAuditorias");
		// No audits exist before the first one is added.
		assertEquals(0, rows(screen).getCount());

		// Index 1 asks for a device first, through the device picker.
		action(screen, 1);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(AparatosActivity.class.getName(), pick.getComponent().getClassName());
		// The picker answers with the device code under "CodigoAparato"; only then is the audit
		// form started.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CodigoAparato", "A1"));
		FichaAuditoriaActivity ficha = MainMenu.start(shadowOf(screen).getNextStartedActivity());
		type(ficha, R.id.observaciones, "Foso limpio");
		home(ficha);
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(ficha).getResultCode());

		// Restarting the list reloads it with the stored audit.
		screen = MainMenu.start(screen.getIntent());
		assertEquals(1, rows(screen).getCount());
		Auditoria auditoria = (Auditoria) rows(screen).getItem(0);
		assertEquals("A1", auditoria.getA_CODAPA());
		// The operator comes from the login, not from the form.
		assertEquals(OPERARIO, auditoria.getA_CODOPE());
		assertEquals("Foso limpio", auditoria.getA_OBS());
		assertNotNull(auditoria.getA_FECHA());
		assertNull(auditoria.getFechaTraspaso());

		Intent intent = tap(screen, 0);
		// Rows open their audit by id under "ID".
		assertEquals(auditoria.getId(), intent.getIntExtra("ID", -1));
	}

	@Test
	public void gestionDocumentalStoresADocumentOfTheChosenDeviceForSending() throws Exception {
		MainActivity main = main("");
		aparato("A1", "Edificio Sol", 0);
		// This entry first asks for a device, with the picker started for a result.
		Intent pick = MainMenu.choose(main, "showGestionDocumental");
		AparatosActivity aparatos = MainMenu.start(pick);
		type(aparatos, R.id.search_nombre, "Sol");
		aparatos.findViewById(R.id.btnBuscar).performClick();
		// Picking a device row finishes the picker with its result.
		aparatos.getListView().performItemClick(null, 0, 0);
		assertTrue(aparatos.isFinishing());

		// The picker's result is relayed to the menu, which then opens the documents form for that
		// device.
		shadowOf(main).receiveResult(pick, shadowOf(aparatos).getResultCode(), shadowOf(aparatos).getResultIntent());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("A1", intent.getStringExtra("PARAM_CODIGO_APARATO"));
		GestionDocumentalActivity ficha = MainMenu.start(intent);
		// Saving with no file still stores a document row, pending to be sent.
		home(ficha);
		confirm();

		List<Documento> pendientes = DataContext.getDocumentos().getPendientesTraspaso();
		assertEquals(1, pendientes.size());
		assertEquals("A1", pendientes.get(0).getCodigoAparato());
	}

	@Test
	public void gestionDocumentalStoresTheFileChosenWithTheAddButton() throws Exception {
		main("");
		aparato("A1", "Edificio Sol", 0);
		// The add button needs read access to storage before it asks for a file.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		GestionDocumentalActivity ficha = MainMenu.start(new Intent(DorderelApplication.getAppContext(),
				GestionDocumentalActivity.class).putExtra("PARAM_CODIGO_APARATO", "A1"));
		ficha.findViewById(R.id.btn_add_doc).performClick();
		// The chosen file comes back as the data URI of the result.
		shadowOf(ficha).receiveResult(shadowOf(ficha).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("/sdcard/Download/manual.pdf"))));
		// The name shown is the last segment of the file's path.
		assertEquals("manual.pdf", ((TextView) ficha.findViewById(R.id.doc_name)).getText().toString());
		home(ficha);
		confirm();

		// The stored path is the file's full path.
		assertEquals("/sdcard/Download/manual.pdf", DataContext.getDocumentos().getPendientesTraspaso().get(0).getFilePath());
	}

	@Test
	public void gestionDocumentalShowsTheDevicesDocumentsAfterTheUploadPage() throws Exception {
		main("");
		aparato("A1", "Edificio Sol", 0);
		GestionDocumentalActivity ficha = MainMenu.start(new Intent(DorderelApplication.getAppContext(),
				GestionDocumentalActivity.class).putExtra("PARAM_CODIGO_APARATO", "A1"));
		ViewPager pager = ficha.findViewById(R.id.pager);
		// Page 2 is visited before page 1, and returning to page 1 loads the device's documents
		// page.
		pager.setCurrentItem(2);
		pager.setCurrentItem(1);
		WebView documentos = ficha.findViewById(R.id.webView_gesdoc_ot);
		// The URL is the base address with the device id and operator code as query parameters.
		assertEquals(NO_SERVER + "/Mobile/GesDocAparato?id=A1&codigoOperario=0001", shadowOf(documentos).getLastLoadedUrl());
	}

	@Test
	public void theNotesTypedForAPhotoOfANewBudgetRequestAreKept() throws Exception {
		main("");
		// PARAM_IS_NEW opens an empty request.
		FichaSolicitudesPresupuesto ficha = MainMenu.start(new Intent(DorderelApplication.getAppContext(),
				FichaSolicitudesPresupuesto.class).putExtra("PARAM_IS_NEW", true));
		((ViewPager) ficha.findViewById(R.id.pager)).setCurrentItem(2);
		// Page 2, shown above, holds the photo button.
		ficha.findViewById(R.id.btnFoto).performClick();
		// A RESULT_OK with no data still adds a photo to the grid.
		shadowOf(ficha).receiveResult(shadowOf(ficha).getNextStartedActivity(), Activity.RESULT_OK, null);
		GridView grid = ficha.findViewById(R.id.fotos);
		// A long press on the first photo opens its options dialog; item 0 opens the notes screen.
		grid.getAdapter().getView(0, null, grid).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

		Intent notas = shadowOf(ficha).getNextStartedActivity();
		FichaObservacionesActivity observaciones = MainMenu.start(notas);
		type(observaciones, R.id.observaciones_edit_text, "Cuadro abierto");
		home(observaciones);
		// Going home from the notes screen sets its result, which is relayed back to the request
		// form.
		shadowOf(ficha).receiveResult(notas, shadowOf(observaciones).getResultCode(), shadowOf(observaciones).getResultIntent());
		// The notes land on the photo held by the grid's adapter.
		assertEquals("Cuadro abierto", ((Foto) grid.getAdapter().getItem(0)).getObservaciones());
	}

	@Test
	public void aNoticeStaysPendingWhenItsLineIsCancelledOrClosedWithoutSignature() throws Exception {
		MainActivity main = main("");
		Aviso aviso = save(aviso("4001", OPERARIO));
		AvisosList pendientes = tab(job(main, "showAvisos"), "Pendientes");

		// Cancelling drops the line it opened and keeps the notice.
		FichaAvisoActivity ficha = MainMenu.start(tap(pendientes, 0));
		// Index 1 on the form is cancel, confirmed by the prompt.
		action(ficha, 1);
		confirm();
		// Cancelling returns RESULT_CANCELED and deletes the line the form opened.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ficha).getResultCode());
		assertTrue(DataContext.getAvisos().getById(aviso.getId()).getLineas().isEmpty());

		// Closed without signature ("Sin firma"), the line is kept and the notice stays open.
		ficha = MainMenu.start(tap(pendientes, 0));
		// The form opens again, starting a new line.
		type(ficha, R.id.resolucion, "No se pudo acceder");
		((Spinner) ficha.findViewById(R.id.incidencia_firma)).setSelection(2);
		// Selection 2 ("Sin firma", chosen above) closes the line without signatures.
		home(ficha);
		confirm();
		assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		Aviso stored = DataContext.getAvisos().getById(aviso.getId());
		// Without signatures the line ends but is not finished, so the notice stays open.
		assertNull(stored.getFechaFin());
		LineaAviso linea = stored.getLineas().iterator().next();
		assertNotNull(linea.getFechaFin());
		assertFalse(linea.isFinalizado());
		pendientes = tab(job(main, "showAvisos"), "Pendientes");
		assertEquals(1, rows(pendientes).getCount());
		// Column 1 is "-1": no line is in progress, since the closed line is not reopened.
		assertEquals("-1", row(pendientes, 0)[1]);
	}

	@Test
	public void aNoticeWithAStartedLineReopensThatLine() throws Exception {
		MainActivity main = main("");
		Aviso aviso = save(aviso("4101", OPERARIO));
		// A line started but never ended, attached to the notice.
		LineaAviso iniciada = aviso.createLinea();
		iniciada.setCodigoOperario(OPERARIO);
		DataContext.getAvisos().update(iniciada);
		AvisosList pendientes = tab(job(main, "showAvisos"), "Pendientes");
		// Column 1 holds the started line's id.
		assertEquals(String.valueOf(iniciada.getId()), row(pendientes, 0)[1]);

		Intent intent = tap(pendientes, 0);
		// ID_LINEA tells the form to reopen that line instead of making a new one.
		assertEquals(iniciada.getId(), intent.getIntExtra("ID_LINEA", -1));
		FichaAvisoActivity ficha = MainMenu.start(intent);
		// Page 2 shows the notice's fault codes.
		assertEquals(View.VISIBLE, ficha.findViewById(R.id.frame_averia).getVisibility());
		// The reopened line's resolution, signed by the operator only.
		type(ficha, R.id.resolucion, "Engrasadas las guias");
		((Spinner) ficha.findViewById(R.id.incidencia_firma)).setSelection(1);
		sign(ficha, R.id.sign_operario1);
		home(ficha);
		confirm();

		assertEquals(iniciada.getId(), shadowOf(ficha).getResultIntent().getIntExtra("RESULT_ID", -1));
		// Still one line: the started one was updated, not duplicated.
		assertEquals(1, DataContext.getAvisos().getById(aviso.getId()).getLineas().size());
		assertEquals("Engrasadas las guias", DataContext.getAvisos().getLineaById(iniciada.getId()).getResolucion());
	}

	@Test
	public void anIncidentOfAStoppedDeviceIsNotFinishedButItsLineIsSaved() throws Exception {
		MainActivity main = main("");
		// estado 1, a stopped device.
		aparato("A1", "Edificio Sol", 1);
		Incidencia incidencia = incidencia("I-9", OPERARIO);
		IncidenciasList pendientes = tab(job(main, "showIncidencias"), "Pendientes");
		FichaIncidenciaActivity ficha = MainMenu.start(tap(pendientes, 0));
		((ViewPager) ficha.findViewById(R.id.pager)).setCurrentItem(6);
		// Page 6 was shown above so the signature fields exist.
		type(ficha, R.id.resolucion, "Pendiente de motor");
		type(ficha, R.id.firmante, "Ana");
		type(ficha, R.id.piso_firmante, "2B");
		sign(ficha, R.id.sign_customer);
		sign(ficha, R.id.sign_operario1);

		// With finalizado ticked, saving an incident of a stopped device is refused: the form
		// stays open with that message.
		home(ficha);
		confirm();
		assertFalse(ficha.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(ficha.getString(R.string.msg_req_finalizado_aparato_parado)));

		((android.widget.CheckBox) ficha.findViewById(R.id.finalizado)).setChecked(false);
		// With finalizado cleared, the same save goes through.
		home(ficha);
		confirm();
		assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(ficha).getResultCode());
		Incidencia stored = DataContext.getIncidencias().getById(incidencia.getId());
		// The incident stays open while its line ends.
		assertNull(stored.getFechaFin());
		LineaIncidencia linea = stored.getLineas().iterator().next();
		assertNotNull(linea.getFechaFin());
		// The line records the stopped state (1).
		assertEquals(1, linea.getEstadoAparato());
		// Still pending in a new list.
		assertEquals(1, rows(tab(job(main, "showIncidencias"), "Pendientes")).getCount());
	}

	@Test
	public void depablosListsIncidentNoticesApartFromTheOthers() throws Exception {
		// "/adppdaweb" is the company where the incidents entry lists incident notices.
		MainActivity main = main("/adppdaweb");
		Aviso incidencia = aviso("5001", OPERARIO);
		incidencia.setIncidenciaAviso(true);
		save(incidencia);
		save(aviso("5002", OPERARIO));

		AvisosActivity incidencias = job(main, "showIncidencias");
		// That entry opens the notices screen with PARAM_TIPO "I".
		assertEquals("I", incidencias.getIntent().getStringExtra(AvisosActivity.PARAM_TIPO));
		AvisosList list = tab(incidencias, "Pendientes");
		assertEquals(1, rows(list).getCount());
		// Only the notice flagged as an incident is listed here.
		assertEquals("5001", row(list, 0)[2]);

		list = tab(job(main, "showAvisos"), "Pendientes");
		assertEquals(1, rows(list).getCount());
		// The ordinary entry shows only the other notice.
		assertEquals("5002", row(list, 0)[2]);
	}

	@Test
	public void aparatosShowsTheDevicesInTheChosenState() throws Exception {
		MainActivity main = main("");
		aparato("A1", "Edificio Sol", 1);
		aparato("A2", "Edificio Luna", 0);
		AparatosParadosActivity screen = job(main, "showAparatos");
		Spinner estado = screen.findViewById(R.id.select_parado);

		// Selection 0 shows running devices only (estado 0).
		estado.setSelection(0);
		// The spinner's listener runs on the main looper, so the list updates only after idling.
		ShadowLooper.idleMainLooper();
		assertEquals(1, rows(screen).getCount());
		assertEquals("A2", ((Aparato) rows(screen).getItem(0)).getCodigoAparato());

		// Selection 2 shows every device, stopped or not.
		estado.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, rows(screen).getCount());
	}

	@Test
	public void aTrappingEndedWithoutArrivalAndATaskWithoutDescriptionAreNotSaved() throws Exception {
		main("");
		Atrapamiento atrapamiento = atrapamiento(OPERARIO, null);
		FichaAtrapamientoActivity rescate = MainMenu.start(new Intent(DorderelApplication.getAppContext(),
				FichaAtrapamientoActivity.class).putExtra("PARAM_ID", atrapamiento.getId()));
		// Only an end date is given; the arrival date stays empty.
		pickDate(rescate, R.id.fecha_fin, new Date());
		home(rescate);
		confirm();
		assertFalse(rescate.isFinishing());
		// The form refuses to save, stays open and keeps the trapping unended.
		assertEquals("Debe informar la fecha de llegada!", ShadowToast.getTextOfLatestToast());
		assertNull(DataContext.getAtrapamientos().getById(atrapamiento.getId()).getFechaFin());

		Tarea tarea = tarea(OPERARIO);
		FichaTareaActivity ficha = MainMenu.start(new Intent(DorderelApplication.getAppContext(),
				FichaTareaActivity.class).putExtra("PARAM_ID_TAREA", tarea.getId()));
		// An empty description with finalizado ticked.
		type(ficha, R.id.tarea, "");
		((android.widget.CheckBox) ficha.findViewById(R.id.finalizado)).setChecked(true);
		home(ficha);
		confirm();
		assertFalse(ficha.isFinishing());
		// The task is not saved, so no end date is set.
		assertEquals("Debe informar una descripción!", ShadowToast.getTextOfLatestToast());
		assertNull(DataContext.getTareas().getById(tarea.getId()).getFechaFin());
	}
}
