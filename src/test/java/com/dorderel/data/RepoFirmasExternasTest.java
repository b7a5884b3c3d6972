/*
 * Checks which signature-pending items RepoFirmasExternas lists, and what happens after they are
 * signed. Incidencia lines and Actas with incidenciaFirma 3 and an end date appear in
 * getItemsPendingFirmaExterna. A finished FirmaExterna that holds selected items then shows up in
 * getAllSendingPending. markAsSigned removes an item from the pending list.
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Acta;
import com.dorderel.models.ElementoFirmaExterna;
import com.dorderel.models.FirmaExterna;
import com.dorderel.models.Incidencia;
import com.dorderel.models.LineaIncidencia;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoFirmasExternasTest {

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
	}

	/**
	 * Stores an Incidencia for AP1 whose line ends on the given date and is waiting for a
	 * signature.
	 */
	private static void pendiente(Date fechaFin) {
		Incidencia incidencia = new Incidencia();
		incidencia.setCodigoAparato("AP1");
		DataContext.getIncidencias().create(incidencia);
		LineaIncidencia linea = new LineaIncidencia();
		linea.setIncidencia(incidencia);
		linea.setFechaFin(fechaFin);
		linea.setIncidenciaFirma(3);
		DataContext.getIncidencias().update(linea);
	}

	@Test
	public void incidenciasAwaitingASignatureAreListedByDateAndSentWithIt() {
		RepoFirmasExternas repo = DataContext.getFirmasExternas();
		// The deprecated Date constructor counts years from 1900 and months from 0, so (124, 0, 2)
		// is 2 Jan 2024 and (123, 11, 10) is 10 Dec 2023.
		pendiente(new Date(124, 0, 2));
		pendiente(new Date(123, 11, 10));

		List<ElementoFirmaExterna> items = repo.getItemsPendingFirmaExterna(1);
		// The later date was stored first, but 10 Dec 2023 comes first, so items are sorted oldest
		// first and formatted dd/MM/yyyy.
		assertEquals("10/12/2023", items.get(0).getFecha());
		FirmaExterna firma = new FirmaExterna();
		// The signature is marked finished before it is saved, and it is expected among the
		// records pending send.
		firma.setFinalizado(true);
		repo.create(firma);
		for (ElementoFirmaExterna item : items)
			item.setSeleccionado(true);
		firma.setElementos(items);
		repo.update(firma);

		// Both selected items travel with the signature once update has saved its elements.
		assertEquals(2, repo.getAllSendingPending().get(0).getElementos().size());
	}

	@Test
	public void anActaTheServerReportsSignedIsNoLongerPending() {
		RepoFirmasExternas repo = DataContext.getFirmasExternas();
		Acta acta = new Acta();
		acta.setCodigoAparato("AP1");
		acta.setFechaFin(new Date(124, 0, 2));
		acta.setIncidenciaFirma(3);
		DataContext.getActas().create(acta);

		List<ElementoFirmaExterna> items = repo.getItemsPendingFirmaExterna(-1);
		assertEquals("Acta", items.get(0).getTipo());
		repo.markAsSigned(items.get(0));

		// After markAsSigned, the only Acta no longer appears, so the list is empty.
		assertTrue(repo.getItemsPendingFirmaExterna(-1).isEmpty());
	}
}
