/*
 * Lists budget requests with up to three visible lines: date, device info and remarks. Each line
 * is hidden when its source value is absent, and the layout's other three lines are always hidden.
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
import com.dorderel.models.SolicitudPresupuesto;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class SolicitudesPresupuestoAdapter extends ArrayAdapter<SolicitudPresupuesto> {
	private int resource;
	/**
	 * The same list object that is handed to the superclass; getView reads rows through getItem.
	 */
	private List<SolicitudPresupuesto> items;
	private boolean isActive;

	public SolicitudesPresupuestoAdapter(Context context, int resource, List<SolicitudPresupuesto> objects, boolean isActive) {
		super(context, resource, objects);
		this.resource = resource;
		this.isActive = isActive;
		this.items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		SolicitudPresupuesto item = getItem(position);
		if (rowView == null) {
			LayoutInflater layoutInflater;
			layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = layoutInflater.inflate(this.resource, null);
		}

		TextView lin1 = rowView.findViewById(R.id.lin1);
		TextView lin2 = rowView.findViewById(R.id.lin2);
		TextView lin3 = rowView.findViewById(R.id.lin3);
		TextView lin4 = rowView.findViewById(R.id.lin4);
        TextView lin5 = rowView.findViewById(R.id.lin5);
        TextView lin6 = rowView.findViewById(R.id.lin6);

		// Each line sets its visibility on every call, so a recycled row never shows a line left
		// from an earlier item.
		if(item.getFecha() != null) {
            lin1.setText(DateFormat.format("dd/MM/yyyy", item.getFecha()));
            lin1.setVisibility(View.VISIBLE);
        }else lin1.setVisibility(View.GONE);

		// Visibility depends on the device code being non-empty, while the displayed text comes
		// from getInfoAparato.
		if(!StringUtils.isEmpty(item.getCodigoAparato())){
			lin2.setVisibility(View.VISIBLE);
			String aparatoTxt = "Aparato: " + item.getInfoAparato();
			lin2.setText(aparatoTxt);
		}else lin2.setVisibility(View.GONE);

		if(!StringUtils.isEmpty(item.getObservaciones())){
			lin3.setVisibility(View.VISIBLE);
			String obsTxt = "Observaciones: " + item.getObservaciones();
			lin3.setText(obsTxt);
		}else lin3.setVisibility(View.GONE);

        // lin4 to lin6 are hidden for every row.
        lin4.setVisibility(View.GONE);
        lin5.setVisibility(View.GONE);
        lin6.setVisibility(View.GONE);

        return rowView;
	}
}
