/*
 * Shows inspection records (Acta) as list rows and lets a text filter narrow them. The constructor
 * uses one list as both the full set and the visible subset. The inner filter builds a new subset
 * from the full set and publishes it; after that, getCount, getItem and getView all read that
 * subset. getView fills a reused or newly inflated row, and static Company checks decide per
 * company which fields appear and how dates read, with later checks able to overwrite earlier
 * ones. It also looks up the device with the same code through DataContext to add device details
 * for some companies.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Acta;
import com.dorderel.models.Aparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActasAdapter extends ArrayAdapter<Acta> {

	int resource;
	String response;
	/**
	 * Full list given to the constructor; filtering only reads it, so a blank pattern brings every
	 * record back.
	 */
	private List<Acta> allItems;
	/**
	 * List actually shown; it starts as the same object as allItems and is replaced by
	 * publishResults after each filter run.
	 */
	private List<Acta> subItems;
	/**
	 * Created on the first getFilter call and reused afterwards.
	 */
	private Filter filter;
	/**
	 * When true, the last-inspection and years views show the planning date and hour instead.
	 */
	boolean showPlanificacion;

	public ActasAdapter(Context context, int resource, List<Acta> items, boolean showPlanificacion) {
		super(context, resource, items);
		this.resource = resource;
		this.allItems = items;
		this.subItems = items;
		this.showPlanificacion = showPlanificacion;
	}

	/**
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Position is relative to the filtered subset, because getItem reads subItems.
		Acta obj = getItem(position);

		// Inflation happens only when there is no row to reuse; a reused row keeps the text and
		// visibility of its previous record, which is why most fields below are set or hidden on
		// every call.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, null);
		}

		// Views are looked up by id on every call, so the layout passed as resource must hold each
		// id that is used below without a null check.
		TextView textViewFecha = (TextView) row.findViewById(R.id.fecha);
		TextView textViewCodigoAparato = (TextView) row.findViewById(R.id.codigo_aparato);
		TextView textViewNombre = (TextView) row.findViewById(R.id.nombre);
		TextView textViewDomicilio = (TextView) row.findViewById(R.id.domicilio);
		TextView textViewPoblacion = (TextView) row.findViewById(R.id.poblacion);
		TextView textViewReferencia = (TextView) row.findViewById(R.id.referencia);
		TextView textViewNumInspeccion = (TextView) row.findViewById(R.id.num_inspeccion);
		TextView textViewUltimaInspeccion = (TextView) row.findViewById(R.id.ultima_inspeccion);
		TextView textViewAnos = (TextView) row.findViewById(R.id.anos_inspeccion);
		TextView textViewProximaInspeccion = (TextView) row.findViewById(R.id.proxima_inspeccion);
		TextView fecha_planificacion = (TextView) row.findViewById(R.id.fecha_planificacion);
		TextView oca = (TextView) row.findViewById(R.id.oca);
		TextView segundaVisita = (TextView) row.findViewById(R.id.segunda_visita);
		TextView segundaInspeccion = (TextView) row.findViewById(R.id.segunda_inspeccion);
		View referenciaRow = row.findViewById(R.id.referenciaRow);
		TextView fecha_planificacion_segunda = (TextView) row.findViewById(R.id.fechasegunda_planificacion);
		TextView tipoApa = (TextView) row.findViewById(R.id.tipo_apa);
		TextView modeloApa = (TextView) row.findViewById(R.id.modelo_apa);

		// Recycled rows keep earlier visibility, so this branch shows the date when there is an
		// end date and hides it otherwise; a later branch may still set it visible.
		if (obj.getFechaFin() != null) {
			textViewFecha.setVisibility(View.VISIBLE);
			// In Android DateFormat, kk gives the hour as 1 to 24.
			textViewFecha.setText(DateFormat.format("dd/MM/yyyy kk:mm", obj.getFechaFin()));
		} else {
			textViewFecha.setVisibility(View.GONE);
		}

		// For Ruiz and Ondo a planning date replaces the end date in the same view; for Ondo the
		// next block runs too and overwrites it with the date, a space and the hour text.
		if (Company.isRuiz() || Company.isOndo()) {
			if (obj.getFechaPlanificacion() != null) {
				textViewFecha.setVisibility(View.VISIBLE);
				textViewFecha.setText(DateFormat.format("dd/MM/yyyy", obj.getFechaPlanificacion()));
			}
		}
		if (Company.isOndo()) {

			if (obj.getFechaPlanificacion() != null) {
				textViewFecha.setVisibility(View.VISIBLE);
				textViewFecha.setText(DateFormat.format("dd/MM/yyyy", obj.getFechaPlanificacion()).toString() + " "
						+ obj.getHoraPlanificacion());
			}
		}

		textViewCodigoAparato.setText(obj.getCodigoAparato());
		textViewNombre.setText(obj.getNombre());
		textViewDomicilio.setText(obj.getDomicilio());
		textViewPoblacion.setText(obj.getPoblacion());

		// Finds the device with the same code; it may be null, and each use below checks for that.
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(obj.getCodigoAparato());

		if (aparato != null && Company.isRuiz()) {

			// For Ruiz the town view holds several lines: the town, the cabin phone, yes/no lines
			// driven by isTecalamin and isFestivoReducido, and the internal reference only when it
			// is set.
			String text = obj.getPoblacion() + "\nTelefono cabina : " + aparato.getTelefono();

			if (aparato.isTecalamin()) {
				text = text + "\nGSM Propiedad : S\u00ed";
			} else {
				text = text + "\nGSM Propiedad : No";
			}

			if (aparato.getReferenciaAparato() != null) {
				text = text + "\nReferencia Interna :" + aparato.getReferenciaAparato();
			}

			if (aparato.isFestivoReducido()) {

				text = text + "\nGSM Alquiler : S\u00ed";
			} else {
				text = text + "\nGSM Alquiler : No";
			}

			textViewPoblacion.setText(text);

		}

		// OCA text by default; for Alapont it is overwritten further down with the Enicre value.
		oca.setText(obj.getOca());

		// For Alapont the RAE is appended to the code on every row; the companies in the next
		// block get it only when a RAE exists.
		if (Company.isAlapont()) {
			textViewCodigoAparato.setText(obj.getCodigoAparato() + ", RAE: " + obj.getRae());
			textViewReferencia.setVisibility(View.GONE);
		}

		if (Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isAcsa() || Company.isZaragozaERP()
				|| Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift()) {

			if (obj.getRae() != null) {
				textViewCodigoAparato.setText(obj.getCodigoAparato() + ", RAE: " + obj.getRae());
				textViewReferencia.setVisibility(View.GONE);
			}
		}

		// For these two companies the name is hidden and nothing below shows it again.
		if (Company.isSerkiERP() || Company.isNeuliftInmape()) {
			textViewNombre.setVisibility(View.GONE);
		}

		// referencia collects the reference and RAE lines only to decide whether the reference row
		// is shown: the row stays visible when either value is non-empty, while the text view
		// itself gets just the reference.
		String referencia = null;
		if (!StringUtils.isEmpty(obj.getReferencia())) {
			referencia = StringUtils.addLine(referencia, "Referencia: %s", obj.getReferencia());
		}
		if (!StringUtils.isEmpty(obj.getRae())) {
			referencia = StringUtils.addLine(referencia, "RAE: %s", obj.getRae());
		}
		textViewReferencia.setText(obj.getReferencia());
		referenciaRow.setVisibility(StringUtils.isEmpty(referencia) ? View.GONE : View.VISIBLE);
		if (Company.isAlapont()) {
			fecha_planificacion.setVisibility(View.VISIBLE);
			oca.setText(obj.getEnicre());
			// The planning date is formatted only when present.
			fecha_planificacion.setText("Fecha Planificaci\u00f3n: "
					+ (obj.getFechaPlanificacion() != null ? DateFormat.format("dd/MM/yyyy", obj.getFechaPlanificacion()) : "")
					+ " Hora: " + obj.getHoraPlanificacion());
		}
		// Soren never shows the inspection number, even when one exists.
		if (!StringUtils.isEmpty(obj.getNumInspeccion()) && !Company.isSoren()) {
			textViewNumInspeccion.setText(String.format("N\u00ba Inspecci\u00f3n: %s", obj.getNumInspeccion()));
			textViewNumInspeccion.setVisibility(View.VISIBLE);
		} else {
			textViewNumInspeccion.setVisibility(View.GONE);
		}
		// For Soren and Alapont the containers of the last, years and next inspection views are
		// hidden, so text set in them below does not appear.
		if (Company.isSoren() || Company.isAlapont()) {
			row.findViewById(R.id.row_ultima_inspeccion).setVisibility(View.GONE);
			row.findViewById(R.id.row_anos_inspeccion).setVisibility(View.GONE);
			row.findViewById(R.id.row_proxima_inspeccion).setVisibility(View.GONE);
		}
		// The history branch shows last inspection, years and next inspection; the planning branch
		// reuses the first two views for the planning date and hour.
		if (showPlanificacion == false) {

			if (obj.getUltimaInspeccion() != null) {
				textViewUltimaInspeccion.setText("\u00daltima Inspecci\u00f3n: "
						+ DateFormat.format("dd/MM/yyyy", obj.getUltimaInspeccion()));
				textViewUltimaInspeccion.setVisibility(View.VISIBLE);
			} else {
				textViewUltimaInspeccion.setVisibility(View.GONE);
			}

			// %d requires getAnos to return an integer type, e.g. 3 shows as "Años: 3".
			textViewAnos.setText(String.format("A\u00f1os: %d", obj.getAnos()));
			if (obj.getProximaInspeccion() != null) {
				textViewProximaInspeccion.setText("Pr\u00f3xima Inspecci\u00f3n: "
						+ DateFormat.format("dd/MM/yyyy", obj.getProximaInspeccion()));
				textViewProximaInspeccion.setVisibility(View.VISIBLE);
			} else {
				textViewProximaInspeccion.setVisibility(View.GONE);
			}

		} else {

			if (obj.getFechaPlanificacion() != null) {
				textViewUltimaInspeccion.setText("Fecha Planificaci\u00f3n: "
						+ DateFormat.format("dd/MM/yyyy", obj.getFechaPlanificacion()));
				textViewUltimaInspeccion.setVisibility(View.VISIBLE);
			} else {
				textViewUltimaInspeccion.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(obj.getHoraPlanificacion())) {
				textViewAnos.setText(String.format("Hora Planificaci\u00f3n: %s", obj.getHoraPlanificacion()));
				textViewAnos.setVisibility(View.VISIBLE);
			} else {
				textViewAnos.setVisibility(View.GONE);
			}
			// For Coinsa second visits the planning line uses the second inspection's planning
			// date instead, and is hidden when that date is missing.
			if (Company.isCoinsa() && obj.isSegundaVisita()) {

				if (obj.getFechaPlanningSegundaInspeccion() != null) {
					textViewUltimaInspeccion.setText("Fecha Planificaci\u00f3n: "
							+ DateFormat.format("dd/MM/yyyy", obj.getFechaPlanningSegundaInspeccion()));
					textViewUltimaInspeccion.setVisibility(View.VISIBLE);
				} else {
					textViewUltimaInspeccion.setVisibility(View.GONE);
				}

			}

		}

		// Runs after both branches, so the next-inspection view ends up hidden on every row
		// whatever was set above.
		textViewProximaInspeccion.setVisibility(View.GONE);

		// Runs in both modes: for Coinsa second visits, the years view shows the second
		// inspection's planning hour, shown or hidden according to whether the second inspection's
		// planning date exists.
		if (Company.isCoinsa() && obj.isSegundaVisita()) {

			if (obj.getFechaPlanningSegundaInspeccion() != null) {
				textViewAnos.setText(String.format("Hora Planificaci\u00f3n: %s", obj.getHoraPlanificacionSegundaInspeccion()));
				textViewAnos.setVisibility(View.VISIBLE);
			} else {
				textViewAnos.setVisibility(View.GONE);
			}

		}

		if (Company.isBamasa()) {

			// The view is null-checked because findViewById gives null when the layout lacks that
			// id; when the date is missing, the view keeps its current state.
			if (segundaInspeccion != null && obj.getFechaSegundaInspeccion() != null) {
				segundaInspeccion.setVisibility(View.VISIBLE);
				segundaInspeccion.setText("Fecha Segunda Inspeccion: "
						+ DateFormat.format("dd/MM/yyyy", obj.getFechaSegundaInspeccion()));

			}

		}

		// Ruiz uses the second-visit view as a marker shown only for second visits; companies with
		// hasControlSegundaInspeccionActa always show it with 1st or 2nd inspection text; every
		// other company hides it.
		if (Company.isRuiz()) {

			if (obj.isSegundaVisita()) {
				segundaVisita.setVisibility(View.VISIBLE);
			} else {
				segundaVisita.setVisibility(View.GONE);
			}

		} else if (Company.hasControlSegundaInspeccionActa()) {
			segundaVisita.setVisibility(View.VISIBLE);
			if (obj.isSegundaVisita()) {
				segundaVisita.setText("2\u00ba Inspecci\u00f3n");
			} else {
				segundaVisita.setText("1\u00ba Inspecci\u00f3n");
			}
		} else {
			segundaVisita.setVisibility(View.GONE);
		}

		if (Company.isLevagalia()) {

			// Device type and model lines appear only for Levagalia, each only when the device was
			// found and the value is non-empty.
			if (aparato != null && aparato.getTipoAparato() != null && !aparato.getTipoAparato().isEmpty()) {

				tipoApa.setVisibility(View.VISIBLE);
				tipoApa.setText("Tipo aparato: " + aparato.getTipoAparato());
			} else {
				tipoApa.setVisibility(View.GONE);
			}
			if (aparato != null && aparato.getModelo() != null && !aparato.getModelo().isEmpty()) {

				modeloApa.setVisibility(View.VISIBLE);
				modeloApa.setText("Modelo: " + aparato.getModelo());

			} else {
				modeloApa.setVisibility(View.GONE);
			}
		}

		if (Company.isZaragozaERP() || Company.isZaragoza()) {

			// Shown only when the record is a second visit and has a second-inspection planning
			// date; otherwise hidden.
			if (obj.isSegundaVisita() && obj.getFechaPlanningSegundaInspeccion() != null) {

				fecha_planificacion_segunda
						.setText("Fecha Segunda Inspecci\u00f3n: "
								+ DateFormat.format("dd/MM/yyyy", obj.getFechaPlanningSegundaInspeccion()));
				fecha_planificacion_segunda.setVisibility(View.VISIBLE);
				
			} else {
				fecha_planificacion_segunda.setVisibility(View.GONE);
			}

		}

		return row;
	}

	/**
	 * 
	 * @see android.widget.ArrayAdapter#getFilter()
	 */
	public Filter getFilter() {
		// Lazily built so every caller shares one filter instance.
		if (filter == null) {
			filter = new ActasFilter();
		}

		return filter;
	}

	/**
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Counts the filtered subset; any exception, such as a null list passed to the
		// constructor, gives 0 rows.
		try {
			return subItems.size();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public Acta getItem(int index) {
		// Same subset as getCount, so the list view's positions and counts agree.
		return subItems.get(index);
	}

	/**
	 * As with Android's Filter, performFiltering runs on a worker thread and publishResults on the
	 * UI thread; only publishResults writes subItems.
	 */
	private class ActasFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<Acta> actsFiltered = new ArrayList<>();

			if (constraint == null || constraint.toString().trim().length() == 0) {
				// No hay filtro: devolver todos los elementos
				synchronized (allItems) {
					// Publishes a copy, so later changes to allItems do not change the shown list.
					results.values = new ArrayList<>(allItems);
					results.count = allItems.size();
				}
				return results;
			}

			// Lowercased and trimmed, so "  Calle " matches any field containing "calle" in any
			// case.
			String pattern = constraint.toString().toLowerCase().trim();
			Log.d("ActasFilter", "Filter pattern: " + pattern);

			// Null entries are skipped; a record is kept when the pattern is a substring of the
			// code, address, town, RAE, planning date in dd/MM/yyyy form, or name.
			for (Acta obj : allItems) {
				if (obj == null)
					continue;

				boolean matches = false;

				// Buscar por campos relevantes
				if ((obj.getCodigoAparato() != null && obj.getCodigoAparato().toLowerCase().contains(pattern))
						|| (obj.getDomicilio() != null && obj.getDomicilio().toLowerCase().contains(pattern))
						|| (obj.getPoblacion() != null && obj.getPoblacion().toLowerCase().contains(pattern))
						|| (obj.getRae() != null && obj.getRae().toLowerCase().contains(pattern))
						|| (obj.getFechaPlanificacion() != null && DateFormat.format("dd/MM/yyyy", obj.getFechaPlanificacion())
								.toString().contains(pattern))
						|| (obj.getNombre() != null && obj.getNombre().toLowerCase().contains(pattern))
				) {
					matches = true;
				}

				if (matches) {
					actsFiltered.add(obj);
				}

				Log.d("ActasFilter", "Checking item: " + (obj != null ? obj.toString() : "null") + " -> " + matches);
			}

			results.values = actsFiltered;
			results.count = actsFiltered.size();
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only list results replace subItems; anything else is logged and the current list
			// stays on screen.
			if (results.values instanceof List) {
				subItems = (List<Acta>) results.values;
				notifyDataSetChanged();
			} else {
				Log.e("ActasFilter", "Unexpected filter result type");
			}
		}
	}
}
