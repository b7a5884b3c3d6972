/*
 * Robolectric tests that open each detail and input screen with the extras its caller sends, over
 * a database reset before every test, then drive its views and check the stored rows, the files
 * written and the result code and intent returned. The helpers aparato and aviso seed the rows the
 * screens load, home, action and confirm press action-bar buttons and the confirmation dialog that
 * follows, and draw feeds a stroke to a signature pad. Saving is usually two steps, home or an
 * action button and then confirm, because the screens ask before they act. The server address is
 * static application state, so each test that changes it puts it back to null in a finally block.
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
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorderel.data.FreshData;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.AparatoTecAsgonza;
import com.dorderel.models.AparatoTecLazaro;
import com.dorderel.models.Aviso;
import com.dorderel.models.Contacto;
import com.dorderel.models.Delegacion;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaCuestionarioParte;
import com.dorderel.models.Negocio;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.Storage;
import com.dorderel.utils.ViewUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail and input screens opened as their callers open them, over rows in the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class FichasTest {

	/**
	 * Operator code set in setUp and written on the seeded notice; the signature paths checked
	 * later are built from it, as "A" followed by this code.
	 */
	private static final String OPERARIO = "0001";

	/**
	 * Runs before every test, so no rows, cached objects or operator from one test reach the next;
	 * every screen then sees the same operator.
	 */
	@Before
	public void setUp() throws Exception {
		FreshData.reset();
		DorderelApplication.clearCache();
		DorderelApplication.setCodigoOperario(OPERARIO);
	}

	/**
	 * setClass rewrites the target of the given intent, so a test can pass a bare intent holding
	 * only extras, or a request captured from another activity; setup() takes the activity through
	 * create, start and resume so its views are filled before the test reads them.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(DorderelApplication.getAppContext(), type)).setup().get();
	}

	/**
	 * Gson reads the unquoted keys of this JSON, which it accepts by default; the client code C1
	 * and the device code A1 are what the notice and contact rows point to, and the name and
	 * observations are what the screens are checked to show.
	 */
	private static Aparato aparato() {
		Aparato aparato = new Gson().fromJson("{codigoAparato:'A1', nombreAparato:'Edificio Sol', domicilioAparato:'Calle Mayor 3',"
				+ " poblacionAparato:'Zaragoza', codigoCliente:'C1', observaciones:'Llave en conserjeria'}", Aparato.class);
		DataContext.getAparatos().update(aparato);
		return aparato;
	}

	/**
	 * Stores the device first because the notice refers to it by code and its screen shows the
	 * device's name.
	 */
	private static Aviso aviso() {
		aparato();
		Aviso aviso = new Aviso();
		aviso.setNumAviso("1001");
		aviso.setCodigoOperario(OPERARIO);
		aviso.setCodigoAparato("A1");
		aviso.setFechaAviso(new Date());
		aviso.setMotivo("La puerta no cierra");
		aviso.setPersonaContacto("Ana");
		DataContext.getAvisos().update(aviso);
		return aviso;
	}

	/** The stand-in action bar holds the home button first, then a row of the action buttons. */
	private static void home(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(0).performClick();
	}

	/**
	 * The third child of the action bar is the row of action buttons, and index chooses one of
	 * them; on the notice screen the tests press index 1 to cancel.
	 */
	private static void action(Activity activity, int index) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(2)).getChildAt(index).performClick();
	}

	/**
	 * Always follows an action that opened a dialog, since only the latest dialog is read. Idling
	 * the main looper runs the work the click posted, such as finishing, saving or a toast, before
	 * the test asserts.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A stroke from (10,10) through (60,40) to (90,20), 10 ms apart, sent straight to onTouchEvent
	 * so the pad holds a drawing; an untouched pad is handled differently, as the empty-pad test
	 * shows.
	 */
	private static void draw(View pad) {
		long t = SystemClock.uptimeMillis();
		pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 20, 0));
	}

	/**
	 * Opening the screen changes the stored notice: it gets a read date and exactly one line,
	 * which belongs to the current operator.
	 */
	@Test
	public void fichaAvisoShowsTheNoticeOpenedFromTheList() {
		Aviso aviso = aviso();

		// As AvisosList opens a notice without a line: the screen starts the operator's line.
		FichaAvisoActivity activity = open(FichaAvisoActivity.class, new Intent().putExtra("ID_AVISO", aviso.getId()));

		assertEquals("1001", ((TextView) activity.findViewById(R.id.num_aviso)).getText().toString());
		assertEquals("A1", ((TextView) activity.findViewById(R.id.codigoAparato)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.infoAparato)).getText().toString().contains("Edificio Sol"));
		assertEquals("La puerta no cierra", ((TextView) activity.findViewById(R.id.motivo)).getText().toString());
		assertEquals("Ana", ((TextView) activity.findViewById(R.id.persona_contacto)).getText().toString());

		// Read back from the database, because the screen stores its changes there and not on the
		// local object.
		Aviso stored = DataContext.getAvisos().getById(aviso.getId());
		assertNotNull(stored.getFechaLectura());
		assertEquals(1, stored.getLineas().size());
		assertEquals(OPERARIO, stored.getLineas().iterator().next().getCodigoOperario());
	}

	/**
	 * A configuration change: recreate() saves state, destroys the activity and builds a new one
	 * on the same controller, so controller.get() afterwards is the new instance, whose box must
	 * come back unticked.
	 */
	@Test
	public void fichaAvisoKeepsTheFinishedFlagTheOperatorUntickedWhenTurned() {
		Aviso aviso = aviso();
		ActivityController<FichaAvisoActivity> controller = Robolectric.buildActivity(FichaAvisoActivity.class,
				new Intent(DorderelApplication.getAppContext(), FichaAvisoActivity.class).putExtra("ID_AVISO", aviso.getId())).setup();
		((CheckBox) controller.get().findViewById(R.id.finalizado)).setChecked(false);

		controller.recreate();

		assertFalse(((CheckBox) controller.get().findViewById(R.id.finalizado)).isChecked());
	}

	@Test
	public void fichaAvisoSavesTheSignedLineAndReturnsItAsTheListReadsIt() {
		Aviso aviso = aviso();
		FichaAvisoActivity activity = open(FichaAvisoActivity.class, new Intent().putExtra("ID_AVISO", aviso.getId()));
		// Read after opening, because the line only exists once the screen has created it.
		int idLinea = DataContext.getAvisos().getById(aviso.getId()).getLineas().iterator().next().getId();

		// Saving without signatures or resolution is refused.
		home(activity);
		// A first save with no resolution and no signatures must leave the screen open and show a
		// toast.
		confirm();
		assertFalse(activity.isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.resolucion)).setText("Ajuste del cierre");
		((EditText) activity.findViewById(R.id.firmante)).setText("Ana");
		// Each pad asks SignatureActivity for the file that the sync and the ticket read.
		String base = Company.getRootPath() + "/avisos/A" + OPERARIO;
		int[] pads = { R.id.sign_customer, R.id.sign_operario1 };
		String[] files = { base + "_" + idLinea, base + "_OP1_" + idLinea };
		for (int i = 0; i < pads.length; i++) {
			activity.findViewById(pads[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass checks the
			// request of one pad; receiveResult hands back RESULT_OK as if SignatureActivity had
			// returned, without running it.
			Intent firma = shadowOf(activity).getNextStartedActivity();
			assertEquals(SignatureActivity.class.getName(), firma.getComponent().getClassName());
			assertEquals(files[i], firma.getStringExtra("file_id"));
			shadowOf(activity).receiveResult(firma, Activity.RESULT_OK, new Intent());
		}

		home(activity);
		confirm();

		// The second save passes because both pads returned OK and a resolution was typed; the -1
		// default tells a missing RESULT_ID apart from a real id.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(idLinea, result.getIntExtra("RESULT_ID", -1));
		assertEquals("A1", result.getStringExtra("CODIGO_APARATO"));
		LineaAviso linea = DataContext.getAvisos().getLineaById(idLinea);
		assertEquals("Ajuste del cierre", linea.getResolucion());
		assertNotNull(linea.getFechaFin());
		assertNotNull(linea.getFechaFirmaCliente());
		// Finishing the line also sets the end date of the notice itself.
		assertNotNull(DataContext.getAvisos().getById(aviso.getId()).getFechaFin());
	}

	/**
	 * Opened with a device code and no notice id, the screen stores a new notice numbered "ALTA"
	 * that carries the trapped flag from PARAM_ATRAPAMIENTO.
	 */
	@Test
	public void fichaAvisoForADeviceCreatesTheNoticeAndCancelRemovesIt() {
		aparato();

		// As AvisosActivity opens a new notice for the chosen device.
		FichaAvisoActivity activity = open(FichaAvisoActivity.class,
				new Intent().putExtra("CODIGO_APARATO", "A1").putExtra("PARAM_ATRAPAMIENTO", true));
		List<Aviso> avisos = DataContext.getAvisos().getAllActiveByCodigoAparato("A1");
		assertEquals(1, avisos.size());
		assertEquals("ALTA", avisos.get(0).getNumAviso());
		assertTrue(avisos.get(0).isAtrapamiento());

		// Cancel, then its confirmation; the cancelled notice must be deleted, not only left
		// unsaved.
		action(activity, 1);
		confirm();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(DataContext.getAvisos().getAllActiveByCodigoAparato("A1").isEmpty());
	}

	@Test
	public void signatureIsSavedWhereTheCallerReadsIt() {
		// Given without an extension: the screen saves to this id plus ".png", which is the file
		// checked below.
		String fileId = Company.getRootPath() + "/avisos/A0001_7";
		SignatureActivity activity = open(SignatureActivity.class, new Intent()
				.putExtra("file_id", fileId).putExtra("PARAM_TITLE", "Aviso nº 1001").putExtra("CUESTIONARIO", true));
		assertEquals("Aviso nº 1001", ((TextView) activity.findViewById(R.id.title)).getText().toString());

		draw(activity.findViewById(R.id.signature));
		((RatingBar) activity.findViewById(R.id.valoracion)).setRating(4);
		// Accepting a drawn pad returns RESULT_OK and writes a non-empty image.
		home(activity);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("VAL1", -1));
		File file = Storage.getFile(fileId + ".png");
		assertTrue(file.exists());
		assertTrue(file.length() > 0);
	}

	@Test
	public void cuestionarioSavesOnlyTheOptionsThatWerePicked() {
		// Two list questions on the same related id 7, part type "P" and recipient "D", each
		// offering the values "Bien" and "Mal" separated by a newline.
		for (String descripcion : new String[] { "Puerta", "Cabina" }) {
			LineaCuestionarioParte linea = new LineaCuestionarioParte();
			linea.setIdRel(7);
			linea.setTipoParte("P");
			linea.setTipoDestinatario("D");
			linea.setVariableId(descripcion);
			linea.setDescripcion(descripcion);
			linea.setTipo("L");
			linea.setValores("Bien\nMal");
			DataContext.getCuestionario().create(linea);
		}
		FichaCuestionarioActivity activity = open(FichaCuestionarioActivity.class, new Intent()
				.putExtra(FichaCuestionarioActivity.PARAM_ID, 7).putExtra(FichaCuestionarioActivity.PARAM_TIPO, "P")
				.putExtra(FichaCuestionarioActivity.PARAM_DESTINATARIO, "D"));
		// Runs posted work so the list has built its rows before getChildAt(0) reads the first
		// one.
		ShadowLooper.idleMainLooper();

		Spinner puerta = ((ListView) activity.findViewById(R.id.list_cuestionario)).getChildAt(0).findViewById(R.id.lista_valores);
		// Picks the value by its position in the spinner's adapter rather than a fixed index; the
		// idle that follows lets the posted selection callback run before saving.
		puerta.setSelection(((ArrayAdapter<String>) puerta.getAdapter()).getPosition("Bien"));
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.btGrabar).performClick();
		confirm();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The first row is the answered question and holds "Bien"; the second was never touched
		// and must stay null instead of taking an offered value.
		List<LineaCuestionarioParte> guardadas = DataContext.getCuestionario().getLinesParteByIdRel(7, "P", "D");
		assertEquals("Bien", guardadas.get(0).getResultado());
		assertNull(guardadas.get(1).getResultado());
	}

	@Test
	public void acceptingAnEmptyPadDeletesTheStoredSignature() throws Exception {
		// Puts a file where the signature would be, so the test can show that accepting an empty
		// pad deletes it; mkdirs is needed because the folder may not exist yet.
		String fileId = Company.getRootPath() + "/partes/P0001_3";
		File file = Storage.getFile(fileId + ".png");
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();

		SignatureActivity activity = open(SignatureActivity.class, new Intent().putExtra("file_id", fileId));
		// Without CUESTIONARIO no rating is asked, nor returned.
		assertEquals(View.GONE, activity.findViewById(R.id.frame_cuestionario).getVisibility());
		home(activity);

		// An empty pad answers with RESULT_DELETED instead of RESULT_OK, and the old file is gone.
		assertEquals(SignatureActivity.RESULT_DELETED, shadowOf(activity).getResultCode());
		assertFalse(file.exists());
	}

	@Test
	public void dateTimeReturnsTheChosenDateWithTheCallersExtras() {
		// getInstance keeps the current seconds and milliseconds; the picker is still expected to
		// show day 5 and hour 10.
		Calendar start = Calendar.getInstance();
		start.set(2026, Calendar.MARCH, 5, 10, 20);
		// As EngrasesList asks for a planning date for one visit.
		DateTimeActivity activity = open(DateTimeActivity.class, new Intent()
				.putExtra("PARAM_DATE", start.getTimeInMillis())
				.putExtra("PARAM_TITLE", "Seleccione la fecha de planificación")
				.putExtra("PARAM_EXTRA_RESULT", "42"));
		DatePicker date = (DatePicker) activity.findViewById(R.id.date);
		TimePicker time = (TimePicker) activity.findViewById(R.id.time);
		assertEquals(5, date.getDayOfMonth());
		assertEquals(10, (int) time.getHour());

		date.updateDate(2026, Calendar.JUNE, 1);
		time.setHour(8);
		time.setMinute(15);
		activity.findViewById(R.id.accept).performClick();

		// clear() zeroes seconds and milliseconds, so the equality below needs the screen to
		// return the picked date at hour 8 and minute 15 with zero seconds and milliseconds.
		Calendar expected = Calendar.getInstance();
		expected.clear();
		expected.set(2026, Calendar.JUNE, 1, 8, 15);
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(expected.getTimeInMillis(), result.getLongExtra("RESULT_DATE", 0));
		// The caller's PARAM_EXTRA_RESULT value, "42" here, is handed back unchanged so the caller
		// can tell which visit the date is for.
		assertEquals("42", result.getStringExtra("PARAM_EXTRA_RESULT"));
	}

	@Test
	public void timeOnlyKeepsTheGivenDayAndTellsWhatItWasAskedFor() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		Calendar start = Calendar.getInstance();
		start.set(2026, Calendar.JANUARY, 20, 7, 0);
		// The request is built by ViewUtils.showTime itself and captured, so the screen is tested
		// with exactly the extras that helper writes.
		ViewUtils.showTime(caller, start.getTime(), 5, "INICIO_SESION");
		Intent request = shadowOf(caller).getNextStartedActivity();

		DateTimeActivity activity = open(DateTimeActivity.class, request);
		// In this mode the date picker is hidden; changing only the hour to 9 must keep day 20
		// from the given date, and the result carries the "INICIO_SESION" key the caller passed.
		assertEquals(View.GONE, activity.findViewById(R.id.date).getVisibility());
		((TimePicker) activity.findViewById(R.id.time)).setHour(9);
		activity.findViewById(R.id.accept).performClick();

		Intent result = shadowOf(activity).getResultIntent();
		Calendar chosen = Calendar.getInstance();
		chosen.setTimeInMillis(result.getLongExtra("RESULT_DATE", 0));
		assertEquals(20, chosen.get(Calendar.DAY_OF_MONTH));
		assertEquals(9, chosen.get(Calendar.HOUR_OF_DAY));
		assertTrue(result.hasExtra("INICIO_SESION"));
	}

	@Test
	public void fichaAparatoShowsTheDeviceAndItsContacts() {
		aparato();
		// The contact points to the device by client C1 and device A1; the date string is in the
		// default format Gson parses for a Date.
		Contacto contacto = new Gson().fromJson("{nombre:'Luis Gil', cargo:'PRESIDENTE', codigoCliente:'C1', codigoAparato:'A1', fecha:'Jan 1, 2026 10:00:00 AM'}", Contacto.class);
		DataContext.getContactos().create(contacto);

		FichaAparatoActivity activity = open(FichaAparatoActivity.class, new Intent().putExtra("CODIGO_APARATO", "A1"));

		assertEquals("A1", ((TextView) activity.findViewById(R.id.codigoAparato)).getText().toString());
		assertEquals("Llave en conserjeria", ((TextView) activity.findViewById(R.id.observaciones)).getText().toString());
		ListView contactos = (ListView) activity.findViewById(R.id.list_contactos);
		// The contact list holds exactly the one stored contact.
		assertEquals(1, contactos.getAdapter().getCount());
		assertEquals("Luis Gil", ((Contacto) contactos.getAdapter().getItem(0)).getNombre());
	}

	@Test
	public void fichaAparatoAsgonzaKeepsTheNumberOfDwellingsWhenItsStateIsSaved() throws Exception {
		// Holds AsyncTask background work until runAll, so the test decides when loading ends and
		// the listener can be removed before it does.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Sets the server address the screen's remote loading uses; the finally block puts it
		// back.
		StartTest.setServerAddress("http://127.0.0.1:1");
		try {
			AparatoTecAsgonza datos = new AparatoTecAsgonza();
			datos.setCodigoAparato("A1");
			datos.setNumViviendas(12);
			DataContext.getDatosTecnicos().update(datos);
			ActivityController<FichaAparatoAsgonzaActivity> controller = Robolectric.buildActivity(FichaAparatoAsgonzaActivity.class,
					new Intent(DorderelApplication.getAppContext(), FichaAparatoAsgonzaActivity.class).putExtra("CODIGO_APARATO", "A1")).setup();
			// Robolectric's spinner calls its listener on every setSelection, also of the position
			// already selected, where Android calls nothing; this one reloads the model, which sets
			// the spinner again.
			((Spinner) controller.get().findViewById(R.id.estado_telefono)).setOnItemSelectedListener(null);
			// Runs the held load, then idles so its results reach the views before the device code
			// is checked.
			background.runAll();
			ShadowLooper.idleMainLooper();
			assertEquals("A1", ((TextView) controller.get().findViewById(R.id.codigoAparato)).getText().toString());

			// Runs the screen's state saving; the stored 12 dwellings must still be there
			// afterwards.
			controller.saveInstanceState(new Bundle());

			assertEquals(12, DataContext.getDatosTecnicos().getByCodigoAparatoAsgonza("A1").getNumViviendas());
		} finally {
			// Releases the executor and the address even when an assertion fails, so later tests
			// start from the defaults.
			background.shutdownNow();
			StartTest.setServerAddress(null);
		}
	}

	@Test
	public void fichaAparatoLazaroKeepsTheDoorAndTheLandingDoorMeasuresApart() {
		StartTest.setServerAddress("http://127.0.0.1:1");
		try {
			aparato();
			// A door shows its door measures in medidas, a lift its landing door measures.
			for (String tipo : new String[] { "PUE", "AE1" }) {
				AparatoTecLazaro datos = new AparatoTecLazaro();
				datos.setA_COD("A1");
				datos.setA_MEDPUE("200x90");
				datos.setA_MEDPR("210x80");
				DataContext.getDatosTecnicos().update(datos);

				// As FichaOrdenTrabajoActivity opens it from its technical data button.
				FichaAparatoLazaroActivity activity = open(FichaAparatoLazaroActivity.class, new Intent()
						.putExtra("CODIGO_APARATO", "A1").putExtra("TIP_APARATO", tipo).putExtra("TIP_BTN", "generico"));
				EditText medidas = (EditText) activity.findViewById(R.id.medidas);
				// A door shows its door measure, 200x90, and any other type its landing-door
				// measure, 210x80, in the same field.
				assertEquals(tipo.equals("PUE") ? "200x90" : "210x80", medidas.getText().toString());
				medidas.setText("220x95");
				home(activity);
				confirm();

				AparatoTecLazaro guardado = DataContext.getDatosTecnicos().getByCodigoAparatoLazaro("A1");
				// The edit goes only to the field that was shown: for "PUE" the door measure
				// becomes 220x95 and the landing door keeps 210x80; for "AE1" the door keeps
				// 200x90 and the landing door becomes 220x95.
				assertEquals(tipo.equals("PUE") ? "220x95" : "200x90", guardado.getA_MEDPUE());
				assertEquals(tipo.equals("PUE") ? "210x80" : "220x95", guardado.getA_MEDPR());
			}
		} finally {
			StartTest.setServerAddress(null);
		}
	}

	@Test
	public void nuevaOTIsStoredForSendingWithItsWorks() {
		aparato();
		// The only business stored, so the order is checked to take it without any choice on
		// screen.
		DataContext.getNegocios().create(new Gson().fromJson("{codigo:'REP', descripcion:'Reparaciones'}", Negocio.class));

		// As OrdenesTrabajoActivity opens it after choosing the device.
		NuevaOTActivity activity = open(NuevaOTActivity.class, new Intent().putExtra("CODIGO_APARATO", "A1"));
		assertTrue(((TextView) activity.findViewById(R.id.infoAparato)).getText().toString().contains("Edificio Sol"));
		((EditText) activity.findViewById(R.id.descripcion_trabajos)).setText("Cambiar pulsadores");
		activity.findViewById(R.id.btnAddTrabajo).performClick();
		ListView trabajos = (ListView) activity.findViewById(R.id.list_trabajos);
		// A ListView only creates row views during layout, so it is measured and laid out before
		// getChildAt(0) reads the first work's text field.
		trabajos.measure(0, 0);
		trabajos.layout(0, 0, 300, 300);
		((EditText) trabajos.getChildAt(0).findViewById(R.id.texto)).setText("Pulsador planta 2");

		home(activity);
		confirm();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<OrdenTrabajo> pendientes = DataContext.getOrdenesTrabajo().getAllNewSendingPending();
		assertEquals(1, pendientes.size());
		OrdenTrabajo ot = pendientes.get(0);
		assertEquals("A1", ot.getCodigoAparato());
		assertEquals("REP", ot.getNegocio());
		assertEquals("Cambiar pulsadores", ot.getDescripcionTrabajos());
		// A new order is stored for sending with a negative id and carries the one work added,
		// with the text typed into its row.
		assertTrue(ot.getIdOT() < 0);
		assertEquals(1, ot.nuevosTrabajos.size());
		assertEquals("Pulsador planta 2", ot.nuevosTrabajos.get(0).getDescripcion());
	}

	@Test
	public void nuevaOTWithoutDeviceIsNotStored() {
		DataContext.getNegocios().create(new Gson().fromJson("{codigo:'REP', descripcion:'Reparaciones'}", Negocio.class));

		// From the main menu no device comes with it.
		NuevaOTActivity activity = open(NuevaOTActivity.class, new Intent());
		home(activity);
		confirm();

		assertFalse(activity.isFinishing());
		assertTrue(DataContext.getOrdenesTrabajo().getAllNewSendingPending().isEmpty());
	}

	@Test
	public void nuevaOTShowsTheInfoOfADeviceWithNoTypeStored() {
		// A server address with a path segment, under which the device, stored with no technical
		// type, must still show its name.
		StartTest.setServerAddress("http://127.0.0.1:1/lazaropda");
		try {
			aparato();
			NuevaOTActivity activity = open(NuevaOTActivity.class, new Intent().putExtra("CODIGO_APARATO", "A1"));
			assertTrue(((TextView) activity.findViewById(R.id.infoAparato)).getText().toString().contains("Edificio Sol"));
		} finally {
			StartTest.setServerAddress(null);
		}
	}

	@Test
	public void deviceListStoresThePrinterChosen() {
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		java.util.Set<android.bluetooth.BluetoothDevice> bonded = new java.util.HashSet<android.bluetooth.BluetoothDevice>();
		bonded.add(adapter.getRemoteDevice("00:11:22:33:44:55"));
		// The shadowed adapter reports this one paired device, so the list has a single row to
		// click.
		shadowOf(adapter).setBondedDevices(bonded);

		// As SincronizacionActivity and TestingActivity open it.
		com.dorderel.printing.DeviceListActivity activity = open(com.dorderel.printing.DeviceListActivity.class, new Intent());
		ListView list = (ListView) activity.findViewById(R.id.list_devices);
		shadowOf(list).performItemClick(0);

		assertTrue(activity.isFinishing());
		// Choosing a device closes the list and stores its address under PREF_PRINTER_ADDRESS in
		// the app's shared preferences.
		assertEquals("00:11:22:33:44:55", activity.getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE)
				.getString(com.dorderel.printing.DeviceListActivity.PREF_PRINTER_ADDRESS, null));
	}

	@Test
	public void testingOpensThePrinterChoice() {
		TestingActivity activity = open(TestingActivity.class, new Intent());
		// The printer button of TestingActivity starts the same device list.
		activity.findViewById(R.id.btnImpresora).performClick();
		assertEquals(com.dorderel.printing.DeviceListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void delegacionDialogHandsBackTheChosenDelegation() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] chosen = new String[1];
		// The callback writes into an array because a lambda can only capture effectively final
		// locals; the other arguments are the options, the title, the message and the error text.
		com.dorderel.app.fragments.DelegacionAlertDialogFragment.newInstance(selection -> chosen[0] = selection,
				new String[] { "Norte", "Sur" }, "Delegación", "Seleccione la delegación", "Debe seleccionar una delegación")
				.show(caller.getFragmentManager(), "delegacion_dialog");
		// show() commits a fragment transaction, which only runs once the looper is idled.
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		android.widget.Spinner spinner = findSpinner(dialog.getWindow().getDecorView());
		// Index 1 of the options is "Sur", which the positive button must hand to the callback
		// before the dialog closes.
		spinner.setSelection(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals("Sur", chosen[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void delegacionDialogWithNothingToChooseStaysOpen() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] chosen = new String[1];
		com.dorderel.app.fragments.DelegacionAlertDialogFragment.newInstance(selection -> chosen[0] = selection,
				new String[0], "Delegación", "Seleccione la delegación", "Debe seleccionar una delegación")
				.show(caller.getFragmentManager(), "delegacion_dialog");
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// With no options the positive button must neither call back nor close; a plain
		// AlertDialog button would dismiss, so the dialog keeps itself open and shows the error
		// text as a toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertNull(chosen[0]);
		assertTrue(dialog.isShowing());
		assertEquals("Debe seleccionar una delegación", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void delegacionDialogAfterATurnHandsTheChoiceToTheRecreatedScreen() {
		StartTest.setServerAddress("http://127.0.0.1:1/catalanagruppda");
		try {
			DataContext.getDelegaciones().create(new Gson().fromJson("{codigo:'0001', descripcion:'Norte'}", Delegacion.class));
			DataContext.getDelegaciones().create(new Gson().fromJson("{codigo:'0002', descripcion:'Sur'}", Delegacion.class));
			// As FichaMovimientoStockActivity opens it; the screen asks for the delegation on each start.
			ActivityController<OtSelectOnlineCatalanaList> controller = Robolectric.buildActivity(OtSelectOnlineCatalanaList.class,
					new Intent(DorderelApplication.getAppContext(), OtSelectOnlineCatalanaList.class)).setup();
			// Recreating builds a new screen, which asks for the delegation again on start.
			controller.recreate();
			ShadowLooper.idleMainLooper();

			// Only a dialog that hands the choice on is left for the user to confirm.
			List<android.app.Dialog> showing = new java.util.ArrayList<android.app.Dialog>();
			// The shown-dialogs list can hold closed dialogs and repeats, so only distinct dialogs
			// still showing are counted.
			for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
				if (shown.isShowing() && !showing.contains(shown))
					showing.add(shown);
			assertEquals(1, showing.size());
			findSpinner(showing.get(0).getWindow().getDecorView()).setSelection(1);
			((AlertDialog) showing.get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// The choice must reach the spinner of the screen that exists now, not the one
			// destroyed by recreate.
			assertEquals("Sur", ((Spinner) controller.get().findViewById(R.id.delegacion)).getSelectedItem());
		} finally {
			StartTest.setServerAddress(null);
		}
	}

	/**
	 * Depth-first search that returns the first Spinner under the view, or null if there is none;
	 * the callers use the result without a null check.
	 */
	private static android.widget.Spinner findSpinner(View view) {
		if (view instanceof android.widget.Spinner)
			return (android.widget.Spinner) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				android.widget.Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
