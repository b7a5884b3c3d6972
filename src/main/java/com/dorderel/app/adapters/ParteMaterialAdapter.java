/*
 * Binds each material report to a row layout. It copies the report's number, date, apparatus code,
 * town, address, description and remarks into fixed views, inflating a row only when no recycled
 * one is offered.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.ParteMaterial;

import java.util.List;

public class ParteMaterialAdapter extends ArrayAdapter<ParteMaterial> {

	int resource;
	String response;

	public ParteMaterialAdapter(Context context, int resource,
								List<ParteMaterial> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The item comes from ArrayAdapter's own list, so position indexes the list passed to the
		// constructor.
		ParteMaterial item = getItem(position);

		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
		}

		// All seven views are used without null checks, so the layout must contain each id.
		TextView numParte = (TextView) v.findViewById(R.id.num_parte);

		TextView fechaParte = (TextView) v.findViewById(R.id.fecha_parte);

		TextView codigoAparato = (TextView) v.findViewById(R.id.codigo_aparato);

		TextView poblacionAparato = (TextView) v
				.findViewById(R.id.poblacion_aparato);

		TextView domicilioAparato = (TextView) v
				.findViewById(R.id.domicilio_aparato);

		TextView observaciones = (TextView) v.findViewById(R.id.observaciones);
		TextView descripcion = (TextView) v.findViewById(R.id.descripcion);

		numParte.setText(item.getNumParte());
		// Renders the report date as a two-digit day, a two-digit month and a four-digit year,
		// separated by slashes.
		fechaParte.setText(DateFormat.format("dd/MM/yyyy",
				item.getFechaParte()));
		codigoAparato.setText(item.getCodigoAparato());
		poblacionAparato.setText(item.getPoblacionAparato());
		domicilioAparato.setText(item.getDomicilioAparato());
		descripcion.setText(item.getDescripcion());
		observaciones.setText(item.getObservaciones());

		return v;

	}
}
