/*
 * Shows the job lines of one work order, found by the PARAM_ID id, with the order number and a job
 * description above them. fillItems rebuilds the list in onResume and whenever the phase-type
 * spinner changes. Under one company check, the spinner filters lines by phase type. Under others,
 * header rows are inserted between phase groups. In montaje mode, under one company check, tapping
 * a line returns its phase and description.
 */
package com.dorderel.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorderel.app.adapters.LineasTrabajosOTAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.VerifylistDef;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VerTrabajosOTList extends ListActivity {

	public static final String PARAM_ID = "PARAM_ID";
	public static final String PARAM_IS_MONTAJE = "IS_MONTAJE";
	
	public static final String PARAM_ID_TRABAJO = "ID_TRABAJO";
	public static final String PARAM_DESCRIPCION_TRABAJO = "DESCRIPCION_TRABAJO";
	
	
	/**
	 * Null when no order matches the id, in which case fillItems does nothing and the screen stays
	 * empty.
	 */
	private OrdenTrabajo orden;
	private boolean isMontaje;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ver_trabajos_ot);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.trabajos);

		int idOrden = 0;
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID))
			idOrden = savedInstanceState.getInt(PARAM_ID);
		
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_IS_MONTAJE))
			isMontaje = savedInstanceState.getBoolean(PARAM_IS_MONTAJE, false);

		// Extras are read after the saved state, so a PARAM_ID or IS_MONTAJE in the intent
		// overrides the restored value.
		Bundle extras = getIntent().getExtras();

		if (extras != null && extras.containsKey(PARAM_ID))
			idOrden = extras.getInt(PARAM_ID);
		
		if (extras != null && extras.containsKey(PARAM_IS_MONTAJE))
			isMontaje = extras.getBoolean(PARAM_IS_MONTAJE, false);

		orden = DataContext.getOrdenesTrabajo().getById(idOrden);

		if (Company.isBeltran()) {
			ViewUtils.setVisibility(this, R.id.filtro_tipo_fase, View.VISIBLE);

			List<VerifylistDef> verificaciones = DataContext
					.getVerifylistDef().getAll();

			// One slot more than there are definitions, with "Todas" at index 0. For example,
			// three definitions give four spinner entries.
			String[] tiposFase = new String[verificaciones.size() + 1];
			tiposFase[0] = "Todas";

			for (int y = 0; y < verificaciones.size(); y++) {
				tiposFase[y + 1] = verificaciones.get(y).getDescripcion();
			}

			ViewUtils.setSpinnerAdapter(this, R.id.filtro_tipo_fase, tiposFase);
		}
		
		// The listener is attached whatever the company, and each selection rebuilds the list
		// through fillItems.
		Spinner spinnerTipo = (Spinner) findViewById(R.id.filtro_tipo_fase);
		spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				fillItems();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		fillItems();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (orden != null) {
			outState.putInt(PARAM_ID, orden.getId());
		}
	}

	private void fillItems() {
		if (orden == null)
			return;

		int layout = android.R.layout.simple_list_item_1;
		String tipoFaseFiltro = null;

		if (Company.isBeltran()) {
			String tipoFase = ViewUtils.getSpinnerView(this,
					R.id.filtro_tipo_fase, "");
			// Choosing "Todas" leaves the filter null, which means no phase filter is passed to
			// the query.
			if (!StringUtils.isEquals(tipoFase, "Todas")) {
				tipoFaseFiltro = tipoFase;
			}
		}

		if (Company.isInapelsa()) {
			ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);
			ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);

			layout = R.layout.trabajos_ot_row;
		}

		// The header number is built from the order's ejercicio, negocio and numOT, joined by
		// slashes.
		ViewUtils.fillString(
				this,
				R.id.num_ot,
				String.format("%d/%s/%s", orden.getEjercicio(),
						orden.getNegocio(), orden.getNumOT()));

		// Falls back to the order's observations when the job description is empty.
		ViewUtils.fillString(
				this,
				R.id.descripcion_trabajos,
				StringUtils.isEmpty(orden.getDescripcionTrabajos()) ? orden
						.getObservaciones() : orden.getDescripcionTrabajos());

		List<LineaTrabajoOT> trabajos = DataContext.getOrdenesTrabajo()
				.getTrabajosListByTipo(orden, false, tipoFaseFiltro);

		List<LineaTrabajoOT> listaFiltrada = new ArrayList<LineaTrabajoOT>();
		// Keeps in place only the lines whose phase type equals the chosen filter. Lines with an
		// empty phase type are removed as well.
		if (Company.isBeltran() && !StringUtils.isEmpty(tipoFaseFiltro)) {
			Iterator<LineaTrabajoOT> it = trabajos.iterator();
			while (it.hasNext()) {
				LineaTrabajoOT linea = it.next();
				if (!StringUtils.isEmpty(linea.getTipoFase())
						&& StringUtils.isEquals(tipoFaseFiltro,
								linea.getTipoFase())) {
					continue;
				}
				it.remove();
			}
		}

		// With no filter, keeps only the lines whose phase type matches the description of some
		// verification definition. A line with a null phase type never matches and is dropped.
		if (Company.isBeltran() && StringUtils.isEmpty(tipoFaseFiltro)) {
			List<VerifylistDef> verificaciones = DataContext
					.getVerifylistDef().getAll();

			for (LineaTrabajoOT linea : trabajos) {
				for (VerifylistDef tipo : verificaciones) {
					if (tipo.getDescripcion().equals(linea.getTipoFase())) {
						listaFiltrada.add(linea);
						break;
					}
				}
			}

			trabajos = listaFiltrada;
		}

		List<LineaTrabajoOT> lineas = trabajos;

		// Inserts a header row before each run of lines that share a phase type. For example,
		// phases A, A, B give header A, line, line, header B, line. The header text comes from the
		// first line of each run. A line with a null phase type gets no header, and the line after
		// it always gets one.
		if (Company.isInmape() || Company.isSerkiERP()
				|| Company.isNeuliftInmape() || Company.isHerco()) {
			String last = "";
			if (trabajos != null && !trabajos.isEmpty()) {

				lineas = new ArrayList<LineaTrabajoOT>();

				// Insert a header row each time the phase type changes
				for (LineaTrabajoOT linea : trabajos) {
					if (linea.getTipoFase() != null
							&& !linea.getTipoFase().equals(last)) {
						lineas.add(new LineaTrabajoOT(linea.getTipoFase() + " "
								+ linea.getVerificacion() + " "
								+ linea.getFase()));
					}
					lineas.add(linea);
					last = linea.getTipoFase();
				}

				// The source list is emptied only after its lines have been copied into the new
				// list, so the rows shown are not affected.
				trabajos.clear();
			}
		}

		LineasTrabajosOTAdapter adapter = new LineasTrabajosOTAdapter(this,
				layout, lineas, null, null, null, false);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Outside this mode and company check, a tap does nothing. Inside it, the line's phase is
		// returned as the job id along with its description.
		if (Company.isBeltran() && isMontaje) {
			LineasTrabajosOTAdapter adapter = (LineasTrabajosOTAdapter) l.getAdapter();
			LineaTrabajoOT item = adapter.getItem(position);
			
			Intent i = new Intent();
			i.putExtra(PARAM_ID_TRABAJO, item.getFase());
			i.putExtra(PARAM_DESCRIPCION_TRABAJO, item.getDescripcion());
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
