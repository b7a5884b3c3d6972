/*
 * Runs SyncData against a local SyncServer fed from a data directory. It checks login online and
 * offline, the full download into the local tables, and notice state travelling both ways between
 * device and server. setUp stores the server URL under sync_url in the app's shared preferences
 * and sets operator 0001, whose notices the sync fetches.
 */
package com.dorderel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorderel.app.DorderelApplication;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aviso;
import com.dorderel.models.LineaAviso;
import com.dorderel.utils.LoginModel;
import com.dorderel.utils.RestClient;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {

	private SyncServer server;
	private Context context;
	private String url;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getPort.
		server = new SyncServer(0, new File("stubs/syncserver/data"));
		server.start();
		url = "http://127.0.0.1:" + server.getPort();
		context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE).edit().putString("sync_url", url).commit();
		DorderelApplication.setCodigoOperario("0001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static LoginModel credentials(String user, String password) {
		LoginModel model = new LoginModel();
		model.setUserName(user);
		model.setPassword(password);
		return model;
	}

	@Test
	public void loginAcceptsAServerUserAndRefusesAWrongPassword() {
		// A successful online login stores an access token.
		assertTrue(new SyncData(context).login(credentials("0001", "1234")));
		assertNotNull(DorderelApplication.getAccessToken());
		assertFalse(new SyncData(context).login(credentials("0001", "4321")));
		assertFalse(new SyncData(context).login(credentials("0100", "oficina")));
	}

	@Test
	public void loginWithTheServerDownChecksTheUsersSyncedBefore() {
		// syncUsers copies the server's users locally while the server is still running; once it
		// stops, login is checked against that copy and still tells a right password from a wrong
		// one.
		new SyncData(context).syncUsers();
		server.stop();
		assertTrue(new SyncData(context).login(credentials("0002", "abcd")));
		assertFalse(new SyncData(context).login(credentials("0002", "1234")));
	}

	@Test
	public void fullSyncFillsTheLocalTables() {
		SyncData sync = new SyncData(context);
		sync.syncUsers();
		assertTrue(sync.syncAllForce());

		assertEquals(3, DataContext.getUsers().getAll(false).size());
		assertEquals(3, DataContext.getAparatos().getAll().size());
		assertEquals(3, DataContext.getArticulos().getAll().size());
		assertEquals(2, DataContext.getStock().getAll().size());
		assertEquals(2, DataContext.getZonas().getAll().size());
		assertEquals(2, DataContext.getEngrases().getAllActive("0001").size());
		List<Aviso> avisos = DataContext.getAvisos().getAllActive("0001", true);
		assertEquals(2, avisos.size());

		// every notice handed out was confirmed, so a later check brings nothing new
		assertEquals(0, sync.checkNewAvisos(false));
	}

	@Test
	public void aNoticeClosedOnTheDeviceIsSentAndTheServerHoldsItClosed() throws Exception {
		SyncData sync = new SyncData(context);
		// Brings the operator's notices down first, so there is a local notice to close.
		sync.checkNewAvisos(true);
		Aviso aviso = DataContext.getAvisos().getAllActive("0001", true).get(0);

		LineaAviso linea = new LineaAviso();
		linea.setAviso(aviso);
		linea.setNumAviso(aviso.getNumAviso());
		linea.setCodigoOperario("0001");
		// The line spans the last hour (3 600 000 ms) and is marked finished.
		linea.setFechaInicio(new Date(System.currentTimeMillis() - 3600000));
		linea.setFechaFin(new Date());
		linea.setFinalizado(true);
		linea.setObservaciones("Cambiado el pulsador");
		DataContext.getAvisos().update(linea);

		sync.sync(false);

		// After sync(false) no notice is left waiting to be sent, and a separate request to the
		// server's SyncState endpoint reads the server's own record of that notice.
		assertTrue(DataContext.getAvisos().getAllSendingPending().isEmpty());
		RestClient client = new RestClient(url + "/Avisos/SyncState");
		client.AddParam("numAvi", aviso.getNumAviso());
		client.AddParam("codigoOperario", "0001");
		client.Execute(RestClient.RequestMethod.GET);
		assertEquals("1,FI", client.getResponse());
	}

	@Test
	public void aNoticeClosedOnTheServerLeavesTheOpenListOnTheNextSync() throws Exception {
		SyncData sync = new SyncData(context);
		sync.checkNewAvisos(true);
		Aviso aviso = null;
		for (Aviso item : DataContext.getAvisos().getAllActive("0001", true))
			if ("AV-0502".equals(item.getNumAviso()))
				aviso = item;
		assertNotNull(aviso);

		// another device finishes the notice
		RestClient other = new RestClient(url + "/Avisos/Update");
		other.AddPart("data", "{\"numAviso\":\"AV-0502\",\"finalizado\":true}");
		other.Execute(RestClient.RequestMethod.POST);

		// The resync pulls the server's finish into the local notice as estado "FI"; the next
		// check counts that one change, fills fechaFin and leaves one notice in the open list.
		sync.resyncAllAvisosPending();
		assertEquals("FI", DataContext.getAvisos().getById(aviso.getId()).getEstado());
		assertEquals(1, sync.checkNewAvisos(false));
		assertNotNull(DataContext.getAvisos().getById(aviso.getId()).getFechaFin());
		assertEquals(1, DataContext.getAvisos().getAllActive("0001", true).size());
	}
}
