/*
 * Binds each Fichaje to three text lines of the given row layout, reusing a recycled row when the
 * list passes one and inflating a new one otherwise.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Fichaje;
import com.dorderel.utils.StringUtils;

import java.util.List;

/**
 * Lists clock-ins on the fichajes row: l1 start and end, l2 concept, l3 notes.
 */
public class FichajesAdapter extends ArrayAdapter<Fichaje> {

	/**
	 * Row layout id, inflated when no recycled row is given.
	 */
	int resource;

	public FichajesAdapter(Context context, int resource, List<Fichaje> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Fichaje item = getItem(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);
		}

		// l1 gets both dates on one line, for example "Inicio: <start> - Fin: En curso" while the
		// entry has no end.
		TextView fechas = (TextView) convertView.findViewById(R.id.l1);
		TextView concepto = (TextView) convertView.findViewById(R.id.l2);
		TextView observaciones = (TextView) convertView.findViewById(R.id.l3);

		// An entry without end is still open.
		fechas.setText(String.format("Inicio: %s - Fin: %s",
				StringUtils.noNull(StringUtils.getStringDateTime(item.getFechaInicio())),
				item.getFechaFin() == null ? "En curso" : StringUtils.getStringDateTime(item.getFechaFin())));
		// A null description or note leaves the line empty, since TextView shows null as empty
		// text.
		concepto.setText(item.getDescripcionConcepto());
		observaciones.setText(item.getObservaciones());

		return convertView;
	}
}
