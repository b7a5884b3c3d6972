/*
 * Checks that a recycled safety-visit row does not keep the observations of the device drawn in it
 * before. The test stores two Aparato records, only one of which has observations. It draws both
 * rows through a single recycled view and reads the visibility of observacionesPDA each time.
 */
package com.dorderel.app.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.dorderel.app.Company;
import com.dorderel.app.DorderelApplication;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.data.FreshData;
import com.dorderel.models.Aparato;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rows of the pending safety visits, as SeguridadList lists them through LineasSeguridadAdapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class LineasSeguridadAdapterTest {

	/**
	 * Resets Company after each test, because the test below points it at a URL that later tests
	 * should not inherit.
	 */
	@After
	public void tearDown() {
		Company.init("");
	}

	@Test
	public void aRecycledRowHidesTheObservationsOfTheDeviceBefore() throws Exception {
		FreshData.reset();
		// Company is set up with a URL before the adapter is built, and the tear-down above undoes
		// this.
		Company.init("http://127.0.0.1/a2ppda");
		for (String codigo : new String[] { "A1", "A2" }) {
			Aparato aparato = new Aparato();
			aparato.setCodigoAparato(codigo);
			// Only A1 gets observations, and A2 keeps null, which the second row must show as
			// hidden.
			aparato.setObservaciones(codigo.equals("A1") ? "Pedir llave al portero" : null);
			DataContext.getAparatos().create(aparato);
		}
		// Each row is a String array whose first column is the device code, which the adapter uses
		// to find the stored Aparato and its observations.
		LineasSeguridadAdapter adapter = new LineasSeguridadAdapter(DorderelApplication.getAppContext(), R.layout.engrases_pending_row,
				Arrays.asList(new String[] { "A1", "-1", "01-06-2025", "Calle Mayor 1", "Lyon", "", "", "", "Ascensor 1", "", "", "", "" },
						new String[] { "A2", "-1", "02-06-2025", "Calle Mayor 2", "Lyon", "", "", "", "Ascensor 2", "", "", "", "" }), false);
		ListView list = new ListView(DorderelApplication.getAppContext());

		View row = adapter.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.observacionesPDA).getVisibility());
		// The row that showed A1's observations is reused for A2, so it must switch to GONE rather
		// than keep VISIBLE.
		row = adapter.getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.observacionesPDA).getVisibility());
	}
}
