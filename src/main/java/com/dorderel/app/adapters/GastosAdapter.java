/*
 * Binds each Gasto to the fecha, concepto and importe text views of the given row layout, reusing
 * a recycled row when one is passed. The three-argument constructor keeps the plain amount format.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Gasto;
import com.dorderel.utils.StringUtils;

import java.util.List;

/**
 * Lists expenses with date, concept and amount. With showCantidad, as for a work order's expenses
 * created at the concept's price, the amount shows as units x price.
 */
public class GastosAdapter extends ArrayAdapter<Gasto> {

	/**
	 * Row layout id, inflated when no recycled row is given.
	 */
	int resource;
	private boolean showCantidad;

	/**
	 * Same as passing showCantidad as false.
	 */
	public GastosAdapter(Context context, int resource, List<Gasto> items) {
		this(context, resource, items, false);
	}

	public GastosAdapter(Context context, int resource, List<Gasto> items, boolean showCantidad) {
		super(context, resource, items);
		this.resource = resource;
		this.showCantidad = showCantidad;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Gasto item = getItem(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);
		}

		TextView fecha = (TextView) convertView.findViewById(R.id.fecha);
		TextView concepto = (TextView) convertView.findViewById(R.id.concepto);
		TextView importe = (TextView) convertView.findViewById(R.id.importe);

		fecha.setText(StringUtils.getStringDate(item.getFecha(), ""));
		// A null concept description leaves the line empty.
		concepto.setText(item.getDescripcionConcepto());
		// With cantidad 2 and importe 15.5 this reads "2.00 x 15.50 €". String.format uses the
		// device's default locale, so a Spanish device shows "2,00 x 15,50 €".
		if (showCantidad)
			importe.setText(String.format("%.2f x %.2f €", item.getCantidad(), item.getImporte()));
		else
			importe.setText(String.format("%.2f €", item.getImporte()));

		return convertView;
	}
}
