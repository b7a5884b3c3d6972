package com.dorderel.data;

import static org.junit.Assert.assertEquals;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Recordatorio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoRecordatoriosTest {

	private RepoRecordatorios repo;

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
		repo = DataContext.getRecordatorios();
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

		// A null status filter lists all of this operator's reminders for AP1, so the AP2 reminder
		// is left out.
		assertEquals(1, repo.getByCodigoAparato("AP1", "0001", false, true, null, false).size());
	}
}
