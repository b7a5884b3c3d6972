/*
 * Checks the cleanup of old incidencias: two are created with the same old date, and only the one
 * with a line carrying a signature value survives deleteOlderThan, while the one with no lines is
 * removed.
 */
package com.dorderel.data;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Incidencia;
import com.dorderel.models.LineaIncidencia;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoIncidenciasTest {

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
	}

	@Test
	public void cleanupKeepsAnOldIncidenciaWhoseLineAwaitsASignature() {
		RepoIncidencias repo = DataContext.getIncidencias();
		// The deprecated constructor counts years from 1900, giving a date years in the past, so
		// both incidencias count as old.
		Date old = new Date(120, 0, 1);
		Incidencia sinLineas = new Incidencia();
		sinLineas.setFechaIncidencia(old);
		repo.create(sinLineas);
		Incidencia conLinea = new Incidencia();
		conLinea.setFechaIncidencia(old);
		repo.create(conLinea);
		LineaIncidencia linea = new LineaIncidencia();
		linea.setIncidencia(conLinea);
		linea.setFechaInicio(old);
		linea.setIncidenciaFirma(3);
		repo.update(linea);

		// A null argument is accepted here; the asserts below show which incidencia the call
		// removes.
		repo.deleteOlderThan(null);

		assertNotNull(repo.getById(conLinea.getId()));
		assertNull(repo.getById(sinLineas.getId()));
	}
}
