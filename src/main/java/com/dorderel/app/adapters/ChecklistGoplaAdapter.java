/*
 * Shows checklist items with a revisado box, a correcto box, an observation field and a location
 * header, and filters the list by location. The two boxes exclude each other: checking one
 * unchecks the other on both the item and the screen. As in the other adapter, allItems keeps the
 * full list while ChecklistFilter publishes the shown subset into subItems.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistDef;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChecklistGoplaAdapter extends ChecklistAdapter {
	/**
	 * Full list; the filter always searches this.
	 */
	private List<Checklist> allItems;
	/**
	 * Currently shown list; getCount, getItem and getView read only this.
	 */
	private List<Checklist> subItems;
	private Filter filter;
	private int resource;
	private boolean onlyOneCheck;
	private boolean finalizado;
	private boolean showUbicacion;

	public ChecklistGoplaAdapter(Context context, int textViewResourceId, List<Checklist> objects, boolean onlyOneCheck, boolean finalizado, boolean showUbicacion) {
		super(context, textViewResourceId, objects, onlyOneCheck, finalizado, showUbicacion, false);
		resource = textViewResourceId;
		allItems = objects;
		subItems = objects;
		this.onlyOneCheck = onlyOneCheck;
		this.finalizado = finalizado;
		this.showUbicacion = showUbicacion;
		// In single-check mode on an open checklist, every item starts unchecked.
		if (onlyOneCheck && !finalizado && objects != null) {
			for (Checklist c : objects) {
				c.setChecked(false);
			}
		}
	}

	@Override
	public int getCount() {
		// A null subItems list is reported as zero rows.
		try {
			return subItems.size();
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public Checklist getItem(int position) {
		return subItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		final Checklist item = getItem(position);
		ChecklistDef def = item.getChecklistDef();
		
		TextView descripcion;
		CheckBox revisado;
		CheckBox correcto;
		EditText observaciones;
		TextView situacion;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resource, null);
		}
		
		descripcion = (TextView) view.findViewById(R.id.descripcion);
		revisado = (CheckBox) view.findViewById(R.id.revisado);
		correcto = (CheckBox) view.findViewById(R.id.correcto);
		observaciones = (EditText) view.findViewById(R.id.observaciones_checklist);
		situacion = (TextView) view.findViewById(R.id.situacion_checklist);

		// The location header shows only when the location differs from the previous row's. For
		// example, A, A, B shows it on rows 0 and 2.
		int visible = View.VISIBLE;
		if (position > 0) {
			Checklist prev = getItem(position - 1);
			prev.getChecklistDef();
			if (prev != null) {
				if (StringUtils.isEquals(item.getUbicacion(), prev.getUbicacion())) {
					visible = View.GONE;
				}
			}
		}
		situacion.setVisibility(visible);

		situacion.setText(item.getUbicacion());
		
		// With showUbicacion set and a non-empty definition location, that location goes on a
		// second line under the description.
		if (showUbicacion && !StringUtils.isEmpty(item.getChecklistDef().getUbicacion())) {
			descripcion.setText(item.getDescripcion() + "\n" + def.getUbicacion());
		} else {
			descripcion.setText(item.getDescripcion());
		}

		observaciones.setTag(item);
		observaciones.setText(item.getObservaciones());
		// Each edit is written to the item held in the tag, so the text follows the bound item.
		observaciones.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Checklist item = (Checklist) observaciones.getTag();
				item.setObservaciones(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		observaciones.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText v1 = (EditText) v;
			}
		});

		// The listener is detached before setChecked so binding a recycled view does not write old
		// state into the new item.
		revisado.setOnCheckedChangeListener(null);
		revisado.setChecked(item.isChecked());
		revisado.setTag(item);
		// Checking revisado clears correcto on the item and on the sibling box; the sibling lookup
		// needs both boxes in the same parent. Unchecking changes nothing else.
		revisado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Checklist item = (Checklist) buttonView.getTag();
				item.setChecked(isChecked);
				if (item.isChecked()) {
					// Setting this box to false fires its listener with false, which only clears
					// the flag, so the two listeners do not loop.
					CheckBox cbCorrecto = (CheckBox) ((View) buttonView.getParent()).findViewById(R.id.correcto);
					item.setCorrecto(!isChecked);
					cbCorrecto.setChecked(!isChecked);
				}
			}
		});

		correcto.setOnCheckedChangeListener(null);
		correcto.setChecked(item.isCorrecto());
		correcto.setTag(item);
		// Mirror of the revisado listener: checking correcto clears checked on the item and
		// unchecks revisado.
		correcto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Checklist item = (Checklist) buttonView.getTag();
				item.setCorrecto(isChecked);
				if (item.isCorrecto()) {
					CheckBox cbRevisado = (CheckBox) ((View) buttonView.getParent()).findViewById(R.id.revisado);
					item.setChecked(!isChecked);
					cbRevisado.setChecked(!isChecked);
				}
			}
		});
		// In single-check mode only the revisado box is shown.
		if (onlyOneCheck) {
			correcto.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ChecklistFilter();
		}
		return filter;
	}

	private class ChecklistFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<Checklist> backup = new ArrayList<Checklist>();

			String s = null;
			if (constraint != null) {
				s = constraint.toString();
			}

			if (StringUtils.isEmpty(s) || StringUtils.isEquals(s, "Todos")) {
				synchronized (allItems) {
					results.values = allItems;
					results.count = allItems.size();
				}
			} else {
				for (Checklist item : allItems) {
					item.getChecklistDef();
					if (StringUtils.isEquals(item.getUbicacion(), s)) {
						backup.add(item);
					}
				}
				results.values = backup;
				results.count = backup.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the shown list and redraws; allItems stays whole for later filters.
			subItems = (List<Checklist>) results.values;
			notifyDataSetChanged();
		}
	}
}
