/*
 * Prints a notice's ticket through PrintTicketAviso and checks the text the printer receives for
 * several companies, each picked by the URL given to Company.init. Each test stores a user,
 * device, notice, notice line and material, saves a printer address in the shared preferences and
 * starts the print. The print runs as an AsyncTask held on a paused executor until printed() runs
 * it and drains the main looper; the bytes written for that printer address are then read back as
 * the ticket.
 */
package com.dorderel.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.dorderel.data.FreshData;
import com.dorderel.app.Company;
import com.dorderel.app.DorderelApplication;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Factura;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.Material;
import com.dorderel.models.User;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class PrintTicketAvisoTest {

	private static final String PRINTER = "00:22:58:01:02:03";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds AsyncTask work queued until a test runs it, so a test can also check that nothing was
	 * queued.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
		Company.init("http://127.0.0.1/pda");
		// The printer output directory is set to this test's temporary folder, so one test never
		// reads another test's ticket.
		System.setProperty("zebra.output.dir", folder.getRoot().getPath());
		ShadowPausedAsyncTask.overrideExecutor(background);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Drops any print task a test left queued.
		background.shutdownNow();
	}

	private void choosePrinter() {
		// commit writes synchronously, so the address is already stored when the print reads it.
		activity.getSharedPreferences(DeviceListActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(DeviceListActivity.PREF_PRINTER_ADDRESS, PRINTER).commit();
	}

	private LineaAviso notice() {
		User user = new User();
		user.setUsername("0007");
		user.setName("Luis Gil");
		DataContext.getUsers().create(user);

		Aparato aparato = new Aparato();
		aparato.setCodigoAparato("AP-315");
		aparato.setNombreAparato("Comunidad Sol 4");
		aparato.setDomicilioAparato("Calle Sol 4");
		aparato.setPoblacionAparato("Zaragoza");
		aparato.setNumRAE("RAE-99");
		aparato.setTipoContrato("S");
		DataContext.getAparatos().create(aparato);

		Aviso aviso = new Aviso();
		aviso.setNumAviso("A-1001");
		aviso.setCodigoAparato("AP-315");
		aviso.setMotivo("Puerta de cabina no cierra");
		DataContext.getAvisos().update(aviso);

		LineaAviso linea = new LineaAviso();
		linea.setAviso(aviso);
		linea.setCodigoOperario("0007");
		linea.setResolucion("Ajustado el operador\nCambiado el contacto");
		linea.setNumPartePDA("P-55");
		linea.setFechaInicio(new Date());
		linea.setFechaEntrada(new Date());
		linea.setFechaSalida(new Date());
		DataContext.getAvisos().update(linea);

		Material material = new Material();
		material.setAviso(linea);
		material.setDescripcionArticulo("Contacto de puerta");
		material.setQty(2);
		DataContext.getMateriales().create(material);
		return linea;
	}

	/** Runs the print task the way the screen leaves it running, and reads what the printer got. */
	private String printed() throws Exception {
		// Runs only the first queued task, so every copy of a ticket must be written by that one
		// task; idling the main looper then delivers the task's result on the main thread.
		background.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		File out = BluetoothConnection.outputFile(PRINTER);
		// ISO-8859-1 maps each byte to one char, so a single-byte character such as the º in
		// "AVISO Nº" reads back unchanged; a missing file means nothing was printed and gives an
		// empty string.
		return out.exists() ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1) : "";
	}

	private static int count(String text, String part) {
		// A limit of -1 keeps trailing empty pieces, so a match at the very end still counts: "xA"
		// split on "A" gives ["x", ""], which is one piece more than there are matches.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void aNoticesTicketComesOutOnTheChosenPrinter() throws Exception {
		choosePrinter();
		LineaAviso linea = notice();

		new PrintTicketAviso(activity, linea.getId()).print();
		String ticket = printed();

		// The ticket opens with the Zebra command header, and each line checked ends in CR LF.
		assertTrue(ticket, ticket.startsWith("! U1 JOURNAL\r\n"));
		assertTrue(ticket, ticket.contains("Aparato: AP-315 RAE: RAE-99 Contrato: SR\r\n"));
		assertTrue(ticket, ticket.contains("Comunidad Sol 4\r\nCalle Sol 4\r\nZaragoza\r\n"));
		assertTrue(ticket, ticket.contains("Aviso: A-1001\r\n"));
		assertTrue(ticket, ticket.contains("Operario: 0007 Luis Gil\r\n"));
		assertTrue(ticket, ticket.contains("Puerta de cabina no cierra\r\n"));
		// The resolution's single newline comes out as CR LF, with each part on its own line.
		assertTrue(ticket, ticket.contains("Ajustado el operador\r\nCambiado el contacto\r\n"));
		assertTrue(ticket, ticket.contains("2 x Contacto de puerta\r\n"));
		// Exactly one occurrence means only one copy was printed.
		assertEquals(1, count(ticket, "Aviso: A-1001"));
	}

	@Test
	public void anExcelsiorTicketGoesOutAsPlainTextWithoutZebraCommands() throws Exception {
		Company.init("http://127.0.0.1/excelsiorpdabw");
		choosePrinter();
		LineaAviso linea = notice();

		new PrintTicketAviso(activity, linea.getId()).genericPrint();
		String ticket = printed();

		// ESC @ is the ESC/POS printer reset, and no "! U1" Zebra command appears.
		assertTrue(ticket, ticket.startsWith("\u001B@"));
		assertFalse(ticket, ticket.contains("! U1"));
		assertTrue(ticket, ticket.contains("Aviso: A-1001\r\n"));
		assertTrue(ticket, ticket.contains("2 x Contacto de puerta\r\n"));
	}

	@Test
	public void withoutAChosenPrinterNothingIsPrintedAndTheScreenIsTold() throws Exception {
		LineaAviso linea = notice();
		try {
			new PrintTicketAviso(activity, linea.getId()).print();
			// print must throw ConnectionException before any task is queued, and no file is
			// written.
			fail("printed without a printer");
		} catch (ConnectionException expected) {
		}
		assertFalse(background.hasQueuedTasks());
		assertEquals("", printed());
	}

	@Test
	public void anAsvallLineMarkedForTwoCopiesPrintsTwice() throws Exception {
		Company.init("http://127.0.0.1/asvallpdaweb");
		choosePrinter();
		LineaAviso linea = notice();
		linea.setCheck1(true);
		DataContext.getAvisos().update(linea);

		new PrintTicketAviso(activity, linea.getId()).print();
		String ticket = printed();

		// With check1 set the whole ticket is doubled: two headers, two QR commands, and the
		// notice shown by its PDA part number P-55 rather than by A-1001.
		assertEquals(2, count(ticket, "Aviso: P-55\r\n"));
		assertEquals(2, count(ticket, "! U1 JOURNAL\r\n"));
		assertEquals(2, count(ticket, "B QR"));
	}

	@Test
	public void aVertitecTicketPrintsWhileNoConfigurationIsLoaded() throws Exception {
		Company.init("http://127.0.0.1/vertitecpda");
		choosePrinter();
		LineaAviso linea = notice();

		new PrintTicketAviso(activity, linea.getId()).print();
		String ticket = printed();

		// This layout uses upper-case labels and shows the operator by name only.
		assertTrue(ticket, ticket.contains("AVISO Nº: A-1001\r\n"));
		assertTrue(ticket, ticket.contains("OPERARIO: Luis Gil\r\n"));
	}

	@Test
	public void aBillConceptWithAPercentSignIsPrinted() throws Exception {
		Company.init("http://127.0.0.1/bideapda");
		choosePrinter();
		LineaAviso linea = notice();
		Factura factura = new Factura();
		factura.setAviso(linea);
		factura.setImporteTotal(90);
		factura.setDesCon1("Dto. 10%");
		factura.setImpCon1(-10);
		DataContext.getFacturas().create(factura);

		new PrintTicketAviso(activity, linea.getId()).print();
		String ticket = printed();

		// The concept text with its % is printed as written, followed by the amount with two
		// decimals and padding.
		assertTrue(ticket, ticket.contains("Dto. 10%:     -10.00 "));
	}
}
