/*
 * Checks what RepoParteMateriales.update does to the lines of a report that has not been finished.
 * The test inserts two bare lines with raw SQL, closes the second one, then saves the report with
 * a number. It expects the open line to stay open and the closed line to receive the number.
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.LineaParteMaterial;
import com.dorderel.models.ParteMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoParteMaterialesTest {

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
	}

	@Test
	public void savingAnUnfinishedReportKeepsItsOpenLineOpenAndNumbersItsClosedLine() throws Exception {
		RepoParteMateriales repo = DataContext.getParteMateriales();
		ParteMaterial parte = new ParteMaterial();
		repo.create(parte);
		for (int i = 0; i < 2; i++)
			repo.lineaDao.executeRaw("INSERT INTO lineaParteMaterial (parteMaterial_id) VALUES (?)", String.valueOf(parte.getId()));
		// Indexes 0 and 1 assume getLineas returns the lines in insertion order.
		LineaParteMaterial cerrada = repo.getLineas(parte.getId()).get(1);
		cerrada.setFechaFin(new Date());
		repo.update(cerrada);

		// The report is reloaded so that the update starts from its stored state rather than from
		// the object created above.
		parte = repo.getById(parte.getId());
		parte.setNumParte("PM-7");
		repo.update(parte);

		List<LineaParteMaterial> lineas = repo.getLineas(parte.getId());
		// The report has no end date, so saving it must not close the line that was still open.
		assertNull(lineas.get(0).getFechaFin());
		assertEquals("PM-7", lineas.get(1).getNumParte());
	}
}
