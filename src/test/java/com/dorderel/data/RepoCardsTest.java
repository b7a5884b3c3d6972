/*
 * Tests RepoCards queries over Card rows that all belong to operator 0001 and have ids, entity
 * names and dates set by the test. In these tests a card counts as active while fechaFin is unset.
 * The first test checks the range filter and the entity filter over active cards. The second
 * checks that deleteActive keeps finished cards and cards marked pendienteTraspaso.
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Card;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoCardsTest {

	private RepoCards repo;

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
		repo = DataContext.getCards();
	}

	private Card card(int id, String entityName, String entityId, Date fecha) {
		Card card = new Card();
		// Ids are set by the caller so the tests can fetch cards by a known number.
		card.setId(id);
		card.setEntityName(entityName);
		card.setEntityId(entityId);
		card.setOperarioId("0001");
		card.setFecha(fecha);
		repo.update(card);
		return card;
	}

	@Test
	public void listsTheOperatorsActiveCardsInTheRange() {
		Date now = new Date();
		card(1, "Aviso", "1001", now);
		card(2, "Engrase", "7", now);
		// Three days back, outside the range of one day either side of now used below.
		card(3, "Aviso", "1002", new Date(now.getTime() - 3 * 86400000L));
		Card done = card(4, "Aviso", "1003", now);
		done.setFechaFin(now);
		repo.update(done);
		Date from = new Date(now.getTime() - 86400000L);
		Date to = new Date(now.getTime() + 86400000L);

		// Cards 1 and 2 remain, because card 3 is out of range and card 4 is finished; the Aviso
		// filter leaves card 1.
		assertEquals(2, repo.getActiveByCodigoOperario("0001", from, to, null).size());
		List<Card> avisos = repo.getActiveByCodigoOperario("0001", from, to, "Aviso");
		assertEquals(1, avisos.size());
		assertEquals(1, avisos.get(0).getId());
		// getActiveToday also counts cards 1 and 2.
		assertEquals(2, repo.getActiveToday("0001"));
		// isPlanificado takes the entity id as a number; the finished card for 1003 does not
		// count.
		assertTrue(repo.isPlanificado("Aviso", 1001));
		assertFalse(repo.isPlanificado("Aviso", 1003));
	}

	@Test
	public void refreshKeepsFinishedCardsAndChangesNotSent() {
		Date now = new Date();
		card(1, "Tarea", "1", now);
		Card edited = card(2, "Tarea", "2", now);
		edited.setPendienteTraspaso(true);
		repo.update(edited);
		Card done = card(3, "Tarea", "3", now);
		done.setFechaFin(now);
		repo.update(done);

		// Only card 1 is removed.
		repo.deleteActive();

		assertNull(repo.getById(1));
		assertNotNull(repo.getById(2));
		assertNotNull(repo.getById(3));
		// Card 2 is the one Tarea left pending to send.
		assertEquals(1, repo.getAllSendingPendingTarea().size());
	}
}
