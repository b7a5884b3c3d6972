/*
 * Shows each movement String array as one row. Index 0 goes to tipo, 1 to fecha_inicio, 2 to
 * fecha_fin and 3 to descripcion, so each array needs at least four entries. A row is inflated
 * only when no convertView is passed in; otherwise the existing row is refilled in place.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;

import java.util.List;

public class CronologiaAdapter extends ArrayAdapter<String[]> {

	String response;
	int resource;
	
	public CronologiaAdapter(Context context, int resource, List<String[]> movimientos) {
		super(context, resource, movimientos);
		
		this.resource = resource;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		String[] movimiento = getItem(position);
		
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }
		
		TextView tipo = (TextView) convertView.findViewById(R.id.tipo);
		TextView descripcion = (TextView) convertView.findViewById(R.id.descripcion);
		
		TextView fecha_inicio = (TextView) convertView.findViewById(R.id.fecha_inicio);
		TextView fecha_fin = (TextView) convertView.findViewById(R.id.fecha_fin);
		
		// The array order differs from the view order: the description is index 3, while the two
		// dates are indices 1 and 2.
		tipo.setText(movimiento[0]);
		descripcion.setText(movimiento[3]);
		
		fecha_inicio.setText(movimiento[1]);
		fecha_fin.setText(movimiento[2]);
		
		return convertView;
	}
}
