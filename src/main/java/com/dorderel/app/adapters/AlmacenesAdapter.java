/*
 * Lists warehouses (Almacen) as a code and a description per row and filters them by text. As in
 * ActasAdapter, subItems starts as the constructor's list and is swapped by the filter's
 * publishResults, and getCount, getItem and getView all read subItems. The filter reads allItems,
 * which it never modifies.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.models.Almacen;

import java.util.ArrayList;
import java.util.List;

public class AlmacenesAdapter extends ArrayAdapter<Almacen> {

	private int resource;
	private List<Almacen> allItems;
	private List<Almacen> subItems;
	private Filter filter;

	/**
	 * Inicializa el adaptador
	 * 
	 * @param context
	 * @param resource
	 * @param items
	 */
	public AlmacenesAdapter(Context context, int resource, List<Almacen> items) {
		super(context, resource, items);
		this.resource = resource;
		this.allItems = items;
		this.subItems = items;
	}

	/**
	 * Obtiene el nummero de items
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	public int getCount() {
		// Returns 0 when subItems cannot be sized, for instance after a null list was passed to
		// the constructor.
		try {
			return subItems.size();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Obtiene un item de la lista
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	public Almacen getItem(int position) {
		// Reads the filtered subset, so positions match getCount.
		return subItems.get(position);
	}

	/**
	 * Obtiene la vista para un item
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Almacen item = getItem(position);

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, null);

		}

		// Uses the platform text1 and text2 ids, so the row layout passed in must contain both.
		TextView text1 = (TextView) row.findViewById(android.R.id.text1);
		TextView text2 = (TextView) row.findViewById(android.R.id.text2);

		if (item != null) {
			text1.setText(item.getCodigo());
			text2.setText(item.getDescripcion());

		}
		return row;
	}

	/**
	 * Obtiene el filtrador para los articulos de la lista
	 * 
	 * @see android.widget.ArrayAdapter#getFilter()
	 */
	public Filter getFilter() {
		if (filter == null) {
			filter = new AlmacenesFilter();
		}

		return filter;
	}

	/**
	 * Filtro de almacenes
	 */
	private class AlmacenesFilter extends Filter {
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			List<Almacen> CustsFiltered = new ArrayList<Almacen>();

			// Matches on description or code, ignoring case; unlike ActasAdapter the pattern is
			// not trimmed, so spaces typed around it are part of the match.
			if (prefix != null && prefix.length() > 0) {
				prefix = prefix.toString().toLowerCase();

				for (int i = 0; i < allItems.size(); i++) {
					Almacen obj = allItems.get(i);
					if (obj.getDescripcion().toLowerCase().contains(prefix) || obj.getCodigo().toLowerCase().contains(prefix)) {
						CustsFiltered.add(obj);
					}
				}

				results.values = CustsFiltered;
				results.count = CustsFiltered.size();
			} else {
				synchronized (allItems) {
					// An empty pattern publishes the full list object itself, so subItems and
					// allItems are again the same list.
					results.values = allItems;
					results.count = allItems.size();
				}
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the visible subset and redraws; the list held by ArrayAdapter is left as it
			// was.
			subItems = (List<Almacen>) results.values;
			notifyDataSetChanged();
		}
	}
}
