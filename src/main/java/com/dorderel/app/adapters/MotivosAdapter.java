/*
 * Shows reasons (Motivo) as two text lines, code and description, and filters them by a typed
 * query. The adapter keeps the full list and the subset currently shown. getCount, getItem and
 * getView read the subset, which starts as the full list and is replaced each time the filter
 * publishes results. Company checks set the text sizes and decide which line holds the code. A
 * positive prefixLength passes the code through StringUtils.substring before it is displayed.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.models.Motivo;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MotivosAdapter extends ArrayAdapter<Motivo> {

	private List<Motivo> allItems; 
	private List<Motivo> subItems; 
	private int resource;
	private int prefixLength;

	public MotivosAdapter(Context context, int resource, List<Motivo> items, int prefixLength) {
		super(context, resource, items);
		this.resource = resource;
		this.allItems = items;
		this.subItems = items;
		this.prefixLength = prefixLength;
	}

	@Override
	public int getCount() {
		try {
			return subItems.size();
		}
		catch(Exception ex) {
			return 0;
		}
	}

	@Override
	public Motivo getItem(int id) {
		return subItems.get(id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Motivo:
		Motivo motivo = getItem(position);

		// Inflater layout:
		View view = convertView;	    
		if (view == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resource, null);
		}

		// Find controls:
		TextView text1 = (TextView)view.findViewById(android.R.id.text1);
		TextView text2 = (TextView)view.findViewById(android.R.id.text2);

		// These checks make the second line larger; the next branch decides whether that line
		// shows the code or the description.
		if (Company.isAPM() || Company.isSalou()) {
			text1.setTextSize(16);
			text2.setTextSize(24);
		}

		if (Company.isAndes() || Company.isPlenoVivir()) {
			if(prefixLength > 0) {
				text2.setText(StringUtils.substring(motivo.getCodigo(), prefixLength));
			}
			else {
				text2.setText(motivo.getCodigo());
			}

			// Set data:
			text1.setText(motivo.getDescripcion());			
		}
		else {

			if(prefixLength > 0) {
				text1.setText(StringUtils.substring(motivo.getCodigo(), prefixLength));
			}
			else {
				text1.setText(motivo.getCodigo());
			}

			// Set data:
			text2.setText(motivo.getDescripcion());
		}

		return view;
	}

	private Filter filter;

	@Override
	public Filter getFilter() {
		// Created lazily on the first call and reused afterwards.
		if (filter == null) {
			filter = new AveriasFilter();
		}
		return filter;
	};

	private class AveriasFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Results:
			FilterResults results = new FilterResults();

			// Objects:
			ArrayList<Motivo> filteredItems = new ArrayList<Motivo>();
			String objetoLower = null;

			// Perform filter:
			if (constraint != null && constraint.toString().length() > 0) {
				
				// Lower:
				objetoLower = constraint.toString().toLowerCase();

				// Loop:
				for (Motivo o: allItems) {

					if (o.getDescripcion().toLowerCase().contains(objetoLower) || o.getCodigo().toLowerCase().contains(objetoLower)) {	
						filteredItems.add(o);
					}
				}

				// Results:
				results.values = filteredItems;
				results.count = filteredItems.size();

			} 
			else {

				// Results:
				synchronized (allItems) {
					results.values = allItems;
					results.count = allItems.size();
				}
			}

			// Return results:
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter delivers results on the UI thread, and swapping the subset before notifying
			// makes getCount and getItem read the new results.
			subItems = (List<Motivo>)results.values;
			notifyDataSetChanged();
		}
	}
}
