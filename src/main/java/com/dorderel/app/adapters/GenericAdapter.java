/*
 * Keeps the full item list in allItems and serves rows from subItems, which starts as the same
 * list and is replaced by each filter run. getCount, getItem and getView read only subItems.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are drawn and filtered by its listener, usually the screen itself. Positions
 * refer to the filtered list.
 */
public class GenericAdapter<T> extends ArrayAdapter<T> {

	public interface GenericAdapterListener<T> {
		void getView(View view, T item);

		/**
		 * Returns true to keep the item; it is not called when the filter text is empty or null.
		 */
		boolean performFiltering(String filterText, T item);
	}

	int resource;
	private List<T> allItems;
	private List<T> subItems;
	private GenericAdapterListener<T> listener;
	private Filter filter;

	public GenericAdapter(Context context, int resource, List<T> items, GenericAdapterListener<T> listener) {
		super(context, resource, items);
		this.resource = resource;
		this.allItems = items;
		this.subItems = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return subItems.size();
	}

	@Override
	public T getItem(int position) {
		return subItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		// The listener gets the row, new or recycled, and has to set every view in it, because a
		// recycled row still holds the previous item's values.
		listener.getView(convertView, getItem(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// The filter is built once and reused, so repeated filter calls from a search box go to
		// the same Filter.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> items = new ArrayList<T>();
					String text = constraint == null ? null : constraint.toString();
					// An empty text keeps every item.
					for (T item : allItems) {
						// Android runs performFiltering on a worker thread, so the listener's
						// check runs off the main thread.
						if (StringUtils.isEmpty(text) || listener.performFiltering(text, item))
							items.add(item);
					}
					FilterResults results = new FilterResults();
					results.values = items;
					results.count = items.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// publishResults runs on the main thread, where subItems is swapped and the
					// list is redrawn.
					subItems = (List<T>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
