/*
 * Shows Llamada records as rows of several text lines and filters them by text. The full list is
 * kept in allItems and the shown list in subItems; getCount, getItem and getView read only
 * subItems. The filter swaps subItems and calls notifyDataSetChanged, so the list redraws with the
 * matching records.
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

import com.dorderel.app.R;
import com.dorderel.models.Llamada;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LlamadaAdapter extends ArrayAdapter<Llamada> {
	String response;
	int resource;
	protected List<Llamada> allItems;
	protected List<Llamada> subItems;
	protected Filter filter;
    protected boolean porAdministrador;

	public LlamadaAdapter(Context context, int layoutResourceId, List<Llamada> items) {
		super(context, layoutResourceId, items);
		this.resource = layoutResourceId;
		// Both fields start as the same list; filtering later replaces only subItems.
		this.allItems = items;
		this.subItems = items;
		this.porAdministrador = porAdministrador;
	}

	@Override
	public int getCount() {
		// If subItems is null, size() throws and the count falls back to 0, so the list shows no
		// rows.
		try {
			return subItems.size();
		}catch(Exception e) {
			return 0;
		}	

	}

	@Override
	public Llamada getItem(int position) {
		return subItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		Llamada c = getItem(position);

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(this.resource, null);
		}

		TextView l1 = (TextView)rowView.findViewById(R.id.lin1);
		TextView l2 = (TextView)rowView.findViewById(R.id.lin2);
		TextView l3 = (TextView)rowView.findViewById(R.id.lin3);
		TextView l4 = (TextView)rowView.findViewById(R.id.lin4);
		TextView l5 = (TextView)rowView.findViewById(R.id.lin5);
		TextView l6 = (TextView)rowView.findViewById(R.id.lin6);
		TextView l7 = (TextView)rowView.findViewById(R.id.lin7);
		TextView l8 = (TextView)rowView.findViewById(R.id.lin8);
		TextView l9 = (TextView)rowView.findViewById(R.id.codigoAdmin);

		l1.setText(c.getL_COD());
		l2.setText("Fecha: "+ DateFormat.format("dd/MM/yyyy",c.getL_DIA()));
		// The code appears alone in lin1 and again with the name in lin3; for example, code "A1"
		// and name "Centro" give "A1 - Centro".
		l3.setText(String.format("%s - %s", c.getL_COD(),c.getL_NOM()));
		l4.setText(c.getL_DOM());
		l5.setText(c.getL_PERCON());
		l6.setText(c.getL_TEL());
		l7.setText(c.getL_MOT());
		l8.setText(c.getL_OBS());

		return rowView;
	}

	@Override
	public Filter getFilter() {
		if(filter==null) {
			filter = new PresupuestosFilter();
		}
		return filter;
	}

	private class PresupuestosFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			List<Llamada> filterList = new ArrayList<Llamada>();

			// A non-empty constraint does a case-insensitive substring match on the domicile and
			// name joined by a comma, so a query can span both fields: "calle mayor,centro"
			// matches "mayor,c".
			if (constraint != null && constraint.toString().length() > 0) {
				String filterString = constraint.toString().toLowerCase();

				Llamada filterableString;

				for (int i = 0; i < allItems.size(); i++) {
					filterableString = allItems.get(i);
					if (getInfo(filterableString).toLowerCase().contains(filterString)) {
						filterList.add(filterableString);
					}
				}

				results.values = filterList;
				results.count = filterList.size();
			} else {
				// A null or empty constraint restores the full list as the same allItems
				// reference.
				synchronized(allItems) {
					results.values = allItems;
					results.count = allItems.size();
				}
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
			// Replaces only the shown list and never allItems, so each later filter searches the
			// full set again.
			subItems = (List<Llamada>) results.values;
			notifyDataSetChanged();
		}
		
		/**
		 * Builds the text to search as the domicile, a comma, then the name, each passed through
		 * noNull.
		 */
		private String getInfo(Llamada llamada) {
			StringBuilder info = new StringBuilder();
			info.append(StringUtils.noNull(llamada.getL_DOM())).append(",");
			info.append(StringUtils.noNull(llamada.getL_NOM()));
			return info.toString();
		}

	}
}
