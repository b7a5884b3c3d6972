/*
 * Checks how RepoRecordatorios filters reminders by device. A helper stores reminders for two
 * devices that share operator "0001", and each query must return only the AP1 reminder. One of the
 * tests runs a query again after pointing Company at a URL.
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;

import com.dorderel.app.Company;
import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Recordatorio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoRecordatoriosTest {

	/**
	 * Taken from DataContext again after each reset, so every test works on the freshly reset
	 * data.
	 */
	private RepoRecordatorios repo;

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
		repo = DataContext.getRecordatorios();
	}

	@After
	public void tearDown() {
		// Clears the Company URL, which the second test changes.
		Company.init("");
	}

	private void recordatorio(String codigoAparato) {
		Recordatorio rec = new Recordatorio();
		rec.setCodigoAparato(codigoAparato);
		rec.setCodigoOperarioDestino("0001");
		repo.create(rec);
	}

	@Test
	public void anEmptyStatusFilterListsTheOperatorsRemindersOfTheDevice() {
		recordatorio("AP1");
		recordatorio("AP2");

		// A null status filter does not narrow the results, so only the device code and the
		// operator decide them: 1 of the 2 reminders.
		assertEquals(1, repo.getByCodigoAparato("AP1", "0001", false, true, null, false).size());
	}

	@Test
	public void untransferredRemindersOfOtherDevicesAreNotListedForADevice() {
		recordatorio("AP1");
		recordatorio("AP2");

		assertEquals(1, repo.getByCodigoAparatoParteSiyr("AP1").size());
		// The same kind of query is repeated with Company set up from a URL, and it must still
		// return only the AP1 reminder.
		Company.init("http://127.0.0.1/hispalispda");
		assertEquals(1, repo.getByCodigoAparato("AP1", "0001", false, false, null, false).size());
	}
}
