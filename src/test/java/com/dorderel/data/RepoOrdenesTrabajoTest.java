/*
 * Checks that setting estado "B" on a work order that has a line, found through its id 500,
 * replaces the order's operator code with "*".
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoOrdenesTrabajoTest {

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
	}

	@Test
	public void aBlockedOrderWithLinesIsKeptForNoOperator() {
		RepoOrdenesTrabajo repo = DataContext.getOrdenesTrabajo();
		OrdenTrabajo ot = new OrdenTrabajo();
		ot.setIdOT(500);
		ot.setCodigoOperario("0001");
		repo.create(ot);
		LineaOT linea = new LineaOT();
		linea.setOrdenTrabajo(ot);
		// The line carries the same idOT as its order, so it is linked both by object and by
		// number.
		linea.setIdOT(500);
		repo.update(linea);

		repo.updateEstadoByIdDorderel(500, "B");

		assertEquals("*", repo.getByIdOrdenTrabajo(500).getCodigoOperario());
	}
}
