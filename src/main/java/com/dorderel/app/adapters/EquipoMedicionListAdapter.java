/*
 * Shows the chosen measuring equipment entries by their description alone. getCount and getView
 * read the constructor's list through the item field rather than through the base adapter's
 * accessors.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.EquipoMedicionList;

import java.util.List;

/*
 * Clase especial para mostrar la lista de equipos de medicion que se han seleccionado.
 * Solo es necesario mostrar la descripcion.
 */
public class EquipoMedicionListAdapter extends ArrayAdapter<EquipoMedicionList>{

	private List<EquipoMedicionList> item;
	private int resource;
	
	public EquipoMedicionListAdapter(Context context, int resource, List<EquipoMedicionList> item) {
		
		super(context, resource, item);
		this.item = item;
		this.resource = resource;
	}
	
	@Override
	public int getCount() {
		return item.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Inflating with the parent and attachToRoot false applies the parent's layout params
			// without adding the row to the parent twice.
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		
		// Reads directly from the item list, so position must be within item.size(), which is the
		// value getCount reports.
		EquipoMedicionList equipo = item.get(position);
		
		TextView tvDescripcion = (TextView) convertView.findViewById(R.id.descripcion_l);
		
		tvDescripcion.setText(equipo.getDescripcionEquipoMedicion());
		
		return convertView;
	}
	
}
