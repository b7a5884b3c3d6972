/*
 * Exercises RepoAvisos against an empty database. Helpers store Aviso rows, each with the device
 * code AP plus its number, and LineaAviso rows started now. The tests check which rows each query
 * returns per operator: open or closed, archived, and still to send. Rows from getAllActiveQuery
 * and getAllArchived are String arrays whose first three cells are the aviso id, the line id, and
 * the aviso number. The deprecated Date constructor used here counts years from 1900 and months
 * from zero.
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Aviso;
import com.dorderel.models.LineaAviso;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoAvisosTest {

	private RepoAvisos repo;

	@Before
	public void setUp() throws Exception {
		// Drops the singletons so DataContext hands out a repository on a new, empty database.
		FreshData.reset();
		repo = DataContext.getAvisos();
	}

	private Aviso aviso(String numAviso, String codigoOperario, Date fechaAviso) {
		Aviso aviso = new Aviso();
		aviso.setNumAviso(numAviso);
		aviso.setCodigoOperario(codigoOperario);
		aviso.setCodigoAparato("AP" + numAviso);
		aviso.setFechaAviso(fechaAviso);
		// update both inserts new rows and saves changes, since the tests call it on unsaved
		// objects and later read their ids.
		repo.update(aviso);
		return aviso;
	}

	private LineaAviso startLinea(Aviso aviso) {
		LineaAviso linea = new LineaAviso();
		linea.setAviso(aviso);
		linea.setNumAviso(aviso.getNumAviso());
		linea.setCodigoOperario(aviso.getCodigoOperario());
		linea.setFechaInicio(new Date());
		repo.update(linea);
		return linea;
	}

	@Test
	public void listsTheOpenAvisosOfOneOperator() {
		Aviso mine = aviso("1001", "0001", new Date());
		aviso("1002", "0002", new Date());
		Aviso closed = aviso("1003", "0001", new Date());
		// Closed by setting fechaFin and saving again.
		closed.setFechaFin(new Date());
		repo.update(closed);

		// The aviso of 0002 and the closed aviso are left out, leaving one row.
		List<String[]> rows = repo.getAllActiveQuery("0001", false, false, -1, null);

		assertEquals(1, rows.size());
		assertEquals(String.valueOf(mine.getId()), rows.get(0)[0]);
		// A value of -1 in cell 1 means the aviso has no line yet.
		assertEquals("-1", rows.get(0)[1]);
		assertEquals("1001", rows.get(0)[2]);
		// Each row has 39 cells.
		assertEquals(39, rows.get(0).length);
		assertEquals(1, repo.getAllNew("0001"));
		assertEquals(1, repo.getAllNewNoLeidos("0001"));
	}

	@Test
	public void closedAvisoIsFoundAmongTheArchivedAndSentOnce() {
		Aviso aviso = aviso("2001", "0001", new Date());
		LineaAviso linea = startLinea(aviso);
		// Once a line is started, its id replaces -1 in cell 1, and the aviso counts in
		// getAllPendienteRecuperar.
		assertEquals(String.valueOf(linea.getId()), repo.getAllActiveQuery("0001", false, false, -1, null).get(0)[1]);
		assertEquals(1, repo.getAllPendienteRecuperar("0001"));

		// The line and then the aviso are closed and saved; the aviso then leaves the active list
		// and shows up among the archived.
		linea.setFechaFin(new Date());
		linea.setFinalizado(true);
		repo.update(linea);
		aviso.setFechaFin(new Date());
		repo.update(aviso);

		assertTrue(repo.getAllActiveQuery("0001", false, false, -1, null).isEmpty());
		List<String[]> archived = repo.getAllArchived("0001", false, null, null);
		assertEquals(1, archived.size());
		assertEquals(String.valueOf(aviso.getId()), archived.get(0)[0]);
		assertEquals(String.valueOf(linea.getId()), archived.get(0)[1]);
		assertEquals("2001", archived.get(0)[2]);
		// Another operator's archive stays empty.
		assertTrue(repo.getAllArchived("0002", false, null, null).isEmpty());
		assertEquals(1, repo.getNumArchivedLines(aviso.getId()));
		assertTrue(repo.HasFinalizedLines(aviso.getId()));

		// The finished line stays pending to send until updateTraspasado stores its transfer date.
		List<LineaAviso> pending = repo.getAllSendingPending();
		assertEquals(1, pending.size());
		assertEquals("2001", pending.get(0).getAviso().getNumAviso());
		linea.setFechaTraspaso(new Date());
		repo.updateTraspasado(linea);
		assertTrue(repo.getAllSendingPending().isEmpty());
	}

	@Test
	public void numberMatchesOnlyAvisosReceivedTheSameYear() {
		// The same number in two different years; the date passed selects the aviso of that year.
		Aviso old = aviso("3001", "0001", new Date(120, 5, 1));
		Aviso current = aviso("3001", "0001", new Date(125, 2, 1));

		// A date late in year 120 still matches the year-120 aviso, and the first day of year 125
		// matches the later one.
		assertEquals(old.getId(), repo.getByNumAviso("3001", new Date(120, 11, 31, 23, 0)).getId());
		assertEquals(current.getId(), repo.getByNumAviso("3001", new Date(125, 0, 1)).getId());
		// With a null date, the year-125 aviso is returned.
		assertEquals(current.getId(), repo.getByNumAviso("3001", null).getId());
		// A year with no aviso of that number gives null.
		assertNull(repo.getByNumAviso("3001", new Date(124, 6, 1)));
	}

	@Test
	public void newAvisoIsPendingOnlyOnceSavedAndUntilSent() {
		// An aviso numbered ALTA that is still open is not pending.
		Aviso alta = aviso("ALTA", "0001", new Date());
		assertTrue(repo.getAllNewSendingPending().isEmpty());

		alta.setFechaFin(new Date());
		repo.update(alta);
		// Once closed, it is pending; after it gets a real number and a transfer date, it is not.
		assertEquals(1, repo.getAllNewSendingPending().size());

		alta.setNumAviso("4001");
		alta.setFechaTraspaso(new Date());
		repo.update(alta);
		assertTrue(repo.getAllNewSendingPending().isEmpty());
	}

	@Test
	public void deletingAnAvisoRemovesItsLines() {
		Aviso aviso = aviso("5001", "0001", new Date());
		LineaAviso linea = startLinea(aviso);

		// Deleting the aviso also removes its line, so no finalized line is left.
		repo.delete(aviso);

		assertNull(repo.getById(aviso.getId()));
		assertNull(repo.getLineaById(linea.getId()));
		assertFalse(repo.HasFinalizedLines(aviso.getId()));
	}
}
