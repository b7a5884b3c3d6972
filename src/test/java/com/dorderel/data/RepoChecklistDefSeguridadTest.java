/*
 * Checks that filling a safety study with the checklist definitions creates one line per
 * definition. It also checks that filling a study reloaded from storage brings back its saved
 * lines rather than adding copies, and that its photo survives the second save.
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.ChecklistDefSeguridad;
import com.dorderel.models.ChecklistEstudioSeguridad;
import com.dorderel.models.EstudioSeguridad;
import com.dorderel.models.Foto;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoChecklistDefSeguridadTest {

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
	}

	@Test
	public void aStudyGetsEveryDefinitionOnceAndKeepsItsPhotos() {
		Gson gson = new Gson();
		// Gson's fromJson on a string reads leniently, so the unquoted keys and single-quoted
		// values parse; definition 2 is the one later expected as the second line.
		DataContext.getChecklistDefSeguridad().update(Arrays.asList(
				gson.fromJson("{id: 1, codigo: 'P1', tipo: 'PUE', descripcion: 'Puertas', numLinea: 1}", ChecklistDefSeguridad.class),
				gson.fromJson("{id: 2, codigo: 'C1', tipo: 'CAB', descripcion: 'Cables', numLinea: 2}", ChecklistDefSeguridad.class)));
		RepoEstudioSeguridad repo = DataContext.getEstudioSeguridad();
		EstudioSeguridad estudio = new EstudioSeguridad();
		estudio.setCodigoAparato("A1001");
		estudio.setFechaInicio(new Date());
		// The study is stored before it is filled, so the later lookups by estudio.getId() have a
		// stored study to find.
		repo.update(estudio);

		DataContext.getChecklistDefSeguridad().fill(estudio);
		estudio.setFotos(new ArrayList<>(Arrays.asList(Foto.create(estudio, "foto.jpg"))));
		repo.update(estudio);

		// A stored study reloads its lines instead of copying the definitions again.
		EstudioSeguridad stored = repo.getById(estudio.getId());
		DataContext.getChecklistDefSeguridad().fill(stored);
		List<ChecklistEstudioSeguridad> lines = stored.getChecklist();
		// Two definitions give two lines; four would mean fill copied the definitions on top of
		// the reloaded lines.
		assertEquals(2, lines.size());
		assertEquals("CAB", lines.get(1).getTipo());
		assertEquals(2, lines.get(1).getIdDorderel());
		assertEquals(1, DataContext.getFotos().getByIdEstudioSeguridad(estudio.getId()).size());
	}
}
