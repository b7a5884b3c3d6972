package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.ChecklistDef;
import com.dorderel.models.ChecklistParte;
import com.dorderel.utils.StringUtils;

import java.util.List;

/**
 * Checklist of a work report: checking an item marks it reviewed (revision 1) and correct, and
 * correcto can only be changed on a checked item. onlyOneCheck hides correcto, finalizado locks
 * both boxes, showUbicacion adds the definition's location to the text.
 */
public class ChecklistParteAdapter extends ArrayAdapter<ChecklistParte> {

	/**
	 * The layout must contain the descripcion, revisado and correcto ids.
	 */
	int resource;
	private boolean onlyOneCheck;
	private boolean finalizado;
	private boolean showUbicacion;

	public ChecklistParteAdapter(Context context, int resource, List<ChecklistParte> items, boolean onlyOneCheck, boolean finalizado, boolean showUbicacion) {
		super(context, resource, items);
		this.resource = resource;
		this.onlyOneCheck = onlyOneCheck;
		this.finalizado = finalizado;
		this.showUbicacion = showUbicacion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChecklistParte item = getItem(position);
		ChecklistDef def = item.getChecklistDef();

		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);

		TextView descripcion = (TextView) convertView.findViewById(R.id.descripcion);
		final CheckBox revisado = (CheckBox) convertView.findViewById(R.id.revisado);
		final CheckBox correcto = (CheckBox) convertView.findViewById(R.id.correcto);

		// A missing definition means no location line is shown.
		if (showUbicacion && def != null && !StringUtils.isEmpty(def.getUbicacion()))
			descripcion.setText(String.format("%s\n%s", item.getDescripcion(), def.getUbicacion()));
		else
			descripcion.setText(item.getDescripcion());

		// Listeners are dropped before the values are set, so a recycled row does not write into
		// the item it showed before.
		revisado.setOnCheckedChangeListener(null);
		correcto.setOnCheckedChangeListener(null);
		revisado.setChecked(item.isChecked());
		correcto.setChecked(item.isCorrecto());
		// The listeners read the item from the tag, so they always act on the item the row shows
		// now.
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
				ChecklistParte clicked = (ChecklistParte) buttonView.getTag();
				clicked.setChecked(isChecked);
				// Checking sets revision to 1 and unchecking sets it back to 0.
				clicked.setRevision(isChecked ? 1 : 0);
				correcto.setEnabled(isChecked);
				// This fires the correcto listener, so the item's correcto matches the check: true
				// when checking and false when unchecking.
				correcto.setChecked(isChecked);
			});
			correcto.setOnCheckedChangeListener((buttonView, isChecked) ->
					((ChecklistParte) buttonView.getTag()).setCorrecto(isChecked));
		}
		return convertView;
	}
}
