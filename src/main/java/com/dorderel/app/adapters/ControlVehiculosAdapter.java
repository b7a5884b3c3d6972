/*
 * Shows each vehicle, given as a String array, as one list row: index 0 goes to
 * descripcionVehiculo, 1 to matriculaVehiculo, 2 to modeloVehiculo, 3 to fecha_control and 7 to
 * fechaRevision. Each date view is hidden when its entry is null. Because index 7 is read, each
 * array needs at least eight entries, even though indices 4 to 6 are not read here.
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

public class ControlVehiculosAdapter extends ArrayAdapter<String[]>{

	String response;
	int resource;
	
	public ControlVehiculosAdapter(Context context, int resource, List<String[]> vehiculos) {
		super(context, resource, vehiculos);
		
		this.resource = resource;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		String[] vehiculo = getItem(position);
		
		// A recycled row keeps the views it already has. Only a null convertView is inflated, with
		// no parent, from the layout id given to the constructor.
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }
		
		TextView descripcion = (TextView) convertView.findViewById(R.id.descripcionVehiculo);
		TextView matricula = (TextView) convertView.findViewById(R.id.matriculaVehiculo);
		TextView modelo = (TextView) convertView.findViewById(R.id.modeloVehiculo);
		TextView fecha_control = (TextView) convertView.findViewById(R.id.fecha_control);
		TextView fecha_revision = (TextView) convertView.findViewById(R.id.fechaRevision);
		
		// This hides the view first. The branch on vehiculo[3] further down sets its final
		// visibility, so that later branch decides.
		fecha_control.setVisibility(View.GONE);
		
		descripcion.setText(vehiculo[0]);
		matricula.setText(vehiculo[1]);
		modelo.setText(vehiculo[2]);
		
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's state. For example, a row that showed a review date becomes GONE when the new
		// item has null at index 7.
		if(vehiculo[7] != null){
			fecha_revision.setVisibility(View.VISIBLE);
			fecha_revision.setText("Fecha de revisión del vehículo: " + vehiculo[7]);
		} 
		else fecha_revision.setVisibility(View.GONE);
		
		String fecha = vehiculo[3];
		
		if(fecha != null){
			fecha_control.setText(fecha);
			fecha_control.setVisibility(View.VISIBLE);
		} else fecha_control.setVisibility(View.GONE);
		
		return convertView;
	}
}
