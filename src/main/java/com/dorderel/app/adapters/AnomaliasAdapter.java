/*
 * Shows anomalies (Anomalia) as one row each, holding a date and a description, and reuses
 * recycled rows. Count and items come from ArrayAdapter's own list, with no filtering.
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
import com.dorderel.models.Anomalia;

import java.util.List;

public class AnomaliasAdapter extends ArrayAdapter<Anomalia> {

	private int resource;

	public AnomaliasAdapter(Context context, int resource, List<Anomalia> items) {
		super(context, resource, items);
		this.resource = resource;

	}


	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// getItem is ArrayAdapter's own here, as the class keeps no separate subset.
		Anomalia obj = getItem(position);

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when no row can be reused; the resource layout must contain the fecha
			// and descripcion ids.
			row = inflater.inflate(resource, null);
		}

		TextView textViewFecha = (TextView) row.findViewById(R.id.fecha);
		TextView textViewDescripcion = (TextView) row.findViewById(R.id.descripcion);


		// Without a date the view is cleared, so a recycled row does not keep the date of the item
		// it showed before.
		if (obj.getFecha() != null) {
			textViewFecha.setText(DateFormat.format("dd/MM/yyyy", obj.getFecha()));
		} else {
			textViewFecha.setText("");
		}
	
		// The description view shows getInfo.
		textViewDescripcion.setText(obj.getInfo());

		return row;
	}



}
