package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.ChecklistOT;
import com.dorderel.utils.StringUtils;

import java.util.List;

/**
 * Checklist of a work order. The check box only shows the verified state: a tap on the row toggles
 * it through the screen's item click, so a read-only list has its rows disabled.
 */
public class ChecklistOTAdapter extends ArrayAdapter<ChecklistOT> {

	/**
	 * The layout must contain the descripcion, revisado, correcto and observaciones_checklist ids.
	 */
	int resource;
	private boolean showUbicacion;
	private boolean readOnly;

	public ChecklistOTAdapter(Context context, int resource, List<ChecklistOT> items, boolean showUbicacion, boolean readOnly) {
		super(context, resource, items);
		this.resource = resource;
		this.showUbicacion = showUbicacion;
		this.readOnly = readOnly;
	}

	@Override
	public boolean isEnabled(int position) {
		// Read-only rows are disabled, so no item click reaches the screen and the verified state
		// cannot be toggled.
		return !readOnly;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChecklistOT item = getItem(position);

		// Setup is done only when a row is inflated, and recycled rows keep it.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			CheckBox revisado = (CheckBox) convertView.findViewById(R.id.revisado);
			// The box is neither clickable nor focusable so the tap goes to the row; a focusable
			// child would take the list's item click.
			revisado.setClickable(false);
			revisado.setFocusable(false);
			// No correcto or notes state on a work order checklist item.
			convertView.findViewById(R.id.correcto).setVisibility(View.GONE);
			convertView.findViewById(R.id.observaciones_checklist).setVisibility(View.GONE);
		}

		TextView descripcion = (TextView) convertView.findViewById(R.id.descripcion);
		// The location goes on a second line only when it is set.
		if (showUbicacion && !StringUtils.isEmpty(item.getUbicacion()))
			descripcion.setText(String.format("%s\n%s", item.getDescripcion(), item.getUbicacion()));
		else
			descripcion.setText(item.getDescripcion());

		((CheckBox) convertView.findViewById(R.id.revisado)).setChecked(item.isVerificado());
		return convertView;
	}
}
