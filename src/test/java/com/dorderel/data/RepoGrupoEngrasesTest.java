/*
 * Checks that a finished lubrication group, when queued for sending, carries the extinguishers of
 * all its lines. The test links two LineaEngrase to one GrupoEngrase, gives each line its own
 * Extintor, and reads the group back through getAllSendingPending.
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;

import com.dorderel.app.Company;
import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Engrase;
import com.dorderel.models.Extintor;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoGrupoEngrasesTest {

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
	}

	@After
	public void tearDown() {
		// Clears the Company URL set in the test, so other tests start without it.
		Company.init("");
	}

	@Test
	public void aFinishedGroupIsSentWithTheExtinguishersOfEveryLine() {
		Company.init("http://127.0.0.1/goplapda");
		GrupoEngrase grupo = new GrupoEngrase();
		// Setting an end date marks the group as finished, which is what makes it pending send
		// here.
		grupo.setFechaFin(new Date());
		DataContext.getGrupoEngrases().create(grupo);
		for (int i = 1; i <= 2; i++) {
			Engrase engrase = new Engrase();
			DataContext.getEngrases().create(engrase);
			LineaEngrase linea = new LineaEngrase();
			linea.setGrupoEngrase(grupo);
			linea.setEngrase(engrase);
			// The line has to be saved before its id is read below, because that id is what links
			// the extinguisher to it.
			DataContext.getEngrases().update(linea);
			Extintor extintor = new Extintor();
			extintor.setIdLineaEngrase(linea.getId());
			DataContext.getExtintores().create(extintor);
		}

		// One extinguisher per line across two lines gives 2 on the single pending group.
		assertEquals(2, DataContext.getGrupoEngrases().getAllSendingPending().get(0).getExtintores().size());
	}
}
