package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.ChecklistSeguridad;

import java.util.List;

/**
 * Safety checklist rows: checking an item marks it correct too, and correcto can only be changed
 * on a checked item. onlyOneCheck hides correcto; finalizado locks both boxes.
 */
public class ChecklistSeguridadAdapter extends ArrayAdapter<ChecklistSeguridad> {

	/**
	 * The layout must contain the descripcion, revisado and correcto ids.
	 */
	int resource;
	private boolean onlyOneCheck;
	private boolean finalizado;

	public ChecklistSeguridadAdapter(Context context, int resource, List<ChecklistSeguridad> items, boolean onlyOneCheck, boolean finalizado) {
		super(context, resource, items);
		this.resource = resource;
		this.onlyOneCheck = onlyOneCheck;
		this.finalizado = finalizado;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChecklistSeguridad item = getItem(position);

		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);

		TextView descripcion = (TextView) convertView.findViewById(R.id.descripcion);
		final CheckBox revisado = (CheckBox) convertView.findViewById(R.id.revisado);
		final CheckBox correcto = (CheckBox) convertView.findViewById(R.id.correcto);

		// Safety items show only their description, with no location.
		descripcion.setText(item.getDescripcion());

		// Listeners are dropped before the values are set, so a recycled row does not write into
		// the item it showed before.
		revisado.setOnCheckedChangeListener(null);
		correcto.setOnCheckedChangeListener(null);
		revisado.setChecked(item.isChecked());
		correcto.setChecked(item.isCorrecto());
		revisado.setTag(item);
		correcto.setTag(item);
		// When correcto is hidden it still follows revisado below.
		correcto.setVisibility(onlyOneCheck ? View.GONE : View.VISIBLE);

		// Locked rows get no listener, because the listeners were dropped above.
		if (finalizado) {
			revisado.setEnabled(false);
			correcto.setEnabled(false);
		} else {
			revisado.setEnabled(true);
			// correcto can only be changed once the item has been checked.
			correcto.setEnabled(item.isChecked());
			revisado.setOnCheckedChangeListener((buttonView, isChecked) -> {
				((ChecklistSeguridad) buttonView.getTag()).setChecked(isChecked);
				correcto.setEnabled(isChecked);
				// This fires the correcto listener, so unchecking an item also clears its
				// correcto.
				correcto.setChecked(isChecked);
			});
			correcto.setOnCheckedChangeListener((buttonView, isChecked) ->
					((ChecklistSeguridad) buttonView.getTag()).setCorrecto(isChecked));
		}
		return convertView;
	}
}
