/*
 * Checks that materials added to a safety line are stored with it, are found again by the line's
 * id and are removed when the line is deleted.
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.Articulo;
import com.dorderel.models.LineaSeguridad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoMaterialesTest {

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
	}

	@Test
	public void theMaterialsOfASafetyLineAreReadBackByItAndDeletedWithIt() {
		Articulo articulo = new Articulo();
		articulo.setCodigo("CAB-8");
		articulo.setDescripcion("Cable de tracción");
		LineaSeguridad linea = new LineaSeguridad();
		// The material takes its article code from the Articulo, which is what getCodigoArticulo
		// returns below.
		linea.addMaterial(articulo, "ALM01", true);
		DataContext.getLineaSeguridad().update(linea);

		assertEquals("CAB-8", DataContext.getMateriales().getByIdLineaSeguridad(linea.getId()).get(0).getCodigoArticulo());
		DataContext.getLineaSeguridad().delete(linea);
		// After the delete the lookup gives an empty list rather than null.
		assertTrue(DataContext.getMateriales().getByIdLineaSeguridad(linea.getId()).isEmpty());
	}
}
