/*
 * Shows checklist items in a list. Each row has a description and up to three checkboxes
 * (revisado, correcto, concerne) that write straight back into the row's ChecklistEstudioSeguridad
 * object. The full list is kept apart from the list on screen, and the filter replaces only the
 * shown list. Rows are recycled, so getView first detaches listeners, then restores checked state
 * from the item, then attaches fresh listeners unless the adapter is read-only.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.models.ChecklistEstudioSeguridad;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChecklistEstudioSeguridadAdapter extends ArrayAdapter<ChecklistEstudioSeguridad> {
	String response;
	/**
	 * allItems is the full list the filter always scans; subItems starts as the same list object
	 * and is later replaced by filter results.
	 */
	private List<ChecklistEstudioSeguridad> allItems;
	private List<ChecklistEstudioSeguridad> subItems;
	private boolean readOnly;

	private Filter filter;

	int resource;

	public ChecklistEstudioSeguridadAdapter(Context _context, int resource, List<ChecklistEstudioSeguridad> noticias, boolean readOnly) {
		super(_context, resource, noticias);
		this.resource = resource;
		this.allItems = noticias;
		this.subItems = noticias;
		this.readOnly = readOnly;
	}

	@Override
	public int getCount() {
		// Any exception from reading subItems, such as when the constructor got a null list, is
		// reported as an empty list.
		try { 
			return this.subItems.size(); 
		} catch (Exception e) {  
			return 0; 
		}
	}

	@Override
	public ChecklistEstudioSeguridad getItem(int position) {
		// Positions index the filtered subItems, not the list handed to super, so getView and
		// getItem stay consistent after filtering.
		return subItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ChecklistEstudioSeguridad p = getItem(position);
		View v = convertView;
		if(v == null) {
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, null);
		}

		TextView descripcion           = (TextView) v.findViewById(R.id.descripcion);
		CheckBox revisado              = (CheckBox) v.findViewById(R.id.revisado);
		CheckBox correcto              = (CheckBox) v.findViewById(R.id.correcto);
		CheckBox concerne              = (CheckBox) v.findViewById(R.id.concerne);

		descripcion.setText(p.getDescripcion());
		// The listener is cleared before setChecked so that restoring state on a recycled view
		// does not fire the previous row's listener and write into another item.
		revisado.setOnCheckedChangeListener(null);
		revisado.setChecked(p.isChecked());
		// The item travels as the button's tag, so each listener edits whichever item the view is
		// bound to now rather than a captured position.
		revisado.setTag(p);

		correcto.setVisibility(View.GONE);
		if (Company.isClime()) {
			correcto.setVisibility(View.VISIBLE);
			concerne.setVisibility(View.VISIBLE);
			concerne.setOnCheckedChangeListener(null);
			correcto.setOnCheckedChangeListener(null);
			concerne.setChecked(p.isConcerne());
			concerne.setTag(p);
		}

		if (!readOnly) {
			revisado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ChecklistEstudioSeguridad g = (ChecklistEstudioSeguridad) buttonView.getTag();
					g.setChecked(isChecked);
					View tagView = (View)buttonView.getParent();
					// Outside Company.isClime() the correcto flag follows revisado, because
					// correcto is hidden there and cannot be ticked on its own.
					if (!Company.isClime()) g.setCorrecto(isChecked);
					if (!isChecked) {
						g.setChecked(false);
					}
				}
			});
		} else
			revisado.setEnabled(false);

		if (!readOnly) {
			concerne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ChecklistEstudioSeguridad g = (ChecklistEstudioSeguridad) buttonView.getTag();
					g.setConcerne(isChecked);
					View tagView = (View)buttonView.getParent();
					if (!isChecked) {
						g.setConcerne(false);
					}
				}
			});
		} else 
			concerne.setEnabled(false);


		correcto.setOnCheckedChangeListener(null);
		correcto.setChecked(p.isCorrecto());
		correcto.setTag(p);
		// Outside Company.isClime() correcto is enabled only if the item was already checked when
		// the row was bound.
		if (!Company.isClime()) correcto.setEnabled(p.isChecked());
		if (!readOnly) {
			correcto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ChecklistEstudioSeguridad g = (ChecklistEstudioSeguridad) buttonView.getTag();
					g.setCorrecto(isChecked);
					View tagView = (View)buttonView.getParent();
					if (!isChecked) {
						g.setCorrecto(false);
					}
				}
			});
		} else
			correcto.setEnabled(false);

		return v;
	}

	@Override
	public Filter getFilter() {
		// The filter is built once on first request and reused.
		if (filter == null)
			filter = new ChecklistFilter();
		return filter;
	}

	private class ChecklistFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			ArrayList<ChecklistEstudioSeguridad> tempList = new ArrayList<ChecklistEstudioSeguridad>();

			// If StringUtils.isEmpty treats the query as empty, every item is kept; otherwise only
			// items whose codigo equals the query exactly.
			final String query = constraint != null ? constraint.toString() : null;
			boolean empty = StringUtils.isEmpty(query);
			for (ChecklistEstudioSeguridad item : allItems) {
				if (empty || StringUtils.isEquals(item.getCodigo(), query))
					tempList.add(item);
			}
			filterResults.values = tempList;
			filterResults.count  = tempList.size();
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence contraint, FilterResults results) {
			// Only the shown list changes; allItems stays whole, so each new filter starts from
			// the full set.
			subItems = (List<ChecklistEstudioSeguridad>) results.values;
			notifyDataSetChanged();
		}
	}
}
