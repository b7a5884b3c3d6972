/*
 * Shows stock movements with the start date and time, an operation label taken from the numeric
 * operation type, the warehouse codes involved, and remarks. Under one Company check a row is
 * painted red when its start date falls on today's day of the month, and transparent otherwise.
 * Type 0 is labeled Salida, 1 Entrada, 2 Traspaso and 3 Inventario; any other value leaves the
 * operation and warehouse texts as the reused row had them.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.models.MovimientoStock;

import java.util.Calendar;
import java.util.List;

public class MovimientosAdapter extends ArrayAdapter<MovimientoStock> {

	String response;
	int resource;

	public MovimientosAdapter(Context context, int resource, List<MovimientoStock> items ) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Operation:
		MovimientoStock item = getItem(position);
		
		// Inflater layout:
		View view = convertView;	    
		if (view == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resource, null);
		}
		
		// Find controls:
		TextView fecha = (TextView)view.findViewById(R.id.fecha_inicio);
		TextView operacion = (TextView)view.findViewById(R.id.operacion);
		TextView entrada = (TextView)view.findViewById(R.id.entrada);
		TextView salida = (TextView)view.findViewById(R.id.salida);
		TextView observaciones = (TextView)view.findViewById(R.id.observaciones);
		
		// Format date:
		fecha.setText(android.text.format.DateFormat.format("dd/MM/yyyy kk:mm", item.getFechaInicio()));

		// Highlight movements on the current day of the month:
		if (Company.isMecano()) {			
			// getDate returns only the day of the month, so a movement from the 5th of any month
			// matches when today is also the 5th.
			if (item.getFechaInicio().getDate() == Calendar.getInstance().get(Calendar.DATE)) {
				view.setBackgroundColor(Color.parseColor("red"));
			}
			else {
				// Resetting to transparent clears a red background left on a reused row.
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		// Operation type: 
		if (item.getTipoOperacion() == 0) {
			operacion.setText("Salida");
			entrada.setText(String.format("Almacén: %s", item.getCodigoAlmacen()));
			// Clearing the second text removes a destination left over from a reused row; only
			// transfers fill both, with the source in entrada and the destination in salida.
			salida.setText(null);
		}
		else if (item.getTipoOperacion() == 1) {
			operacion.setText("Entrada");
			entrada.setText(String.format("Almacén: %s", item.getCodigoAlmacen()));
			salida.setText(null);				
		}
		else if (item.getTipoOperacion() == 2) {
			operacion.setText("Traspaso");
			entrada.setText(String.format("Salida: %s", item.getCodigoAlmacen()));
			salida.setText(String.format("Entrada: %s", item.getCodigoAlmacen2()));				
		}
		else if (item.getTipoOperacion() == 3) {
			operacion.setText("Inventario");
			entrada.setText(String.format("Almacén: %s", item.getCodigoAlmacen()));
			salida.setText(null);				
		}
		observaciones.setText(item.getObservaciones());
		
		return view;
	}	
}
