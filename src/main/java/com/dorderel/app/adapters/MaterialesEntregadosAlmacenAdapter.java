/*
 * Lists delivered material lines with code, date, quantity and a received checkbox. When the
 * adapter is editable, checkbox changes are written back onto the line. The checkbox carries its
 * line as its tag, so the listener updates whichever item the reused row currently shows. Each
 * change sets the received flag and marks the line as modified with 1.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.LineaEntregaMaterialAlmacen;

import java.util.List;

public class MaterialesEntregadosAlmacenAdapter extends ArrayAdapter<LineaEntregaMaterialAlmacen> {

	int resource;
	boolean readOnly;
	
	public MaterialesEntregadosAlmacenAdapter(Context context, int resource, List<LineaEntregaMaterialAlmacen> items, boolean readOnly) {
		super(context, resource, items);
		this.resource = resource;
		this.readOnly = readOnly; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// LineaMaterial variable:
		LineaEntregaMaterialAlmacen item = getItem(position);
		
		// Inflater layout:
		View view = convertView;	    
		if (view == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resource, null);
		}
		
		// Find controls:
		TextView codigo = (TextView)view.findViewById(R.id.codigo);
		TextView fecha = (TextView)view.findViewById(R.id.fecha);
		TextView cantidad = (TextView)view.findViewById(R.id.cantidad);
		TextView descripcion = (TextView)view.findViewById(R.id.descripcion);
		CheckBox recibida = (CheckBox)view.findViewById(R.id.recibida);
		
		// Set static data:
		codigo.setText(item.getCodigoArticulo());
		// A null date leaves the date text as it was.
		if (item.getFecha() != null) {
			fecha.setText(android.text.format.DateFormat.format("dd/MM/yyyy", item.getFecha()));
		}
		descripcion.setText(item.getDescripcionArticulo());
		cantidad.setText("Cantidad: " + item.getCantidad());
		// The old listener is cleared before setChecked, so binding a reused row does not fire it
		// and mark the previously shown line as modified.
		recibida.setOnCheckedChangeListener(null);
		recibida.setChecked(item.isRecibidoPDA());
		recibida.setTag(item);
	
		// In read-only mode no listener is attached here, so checkbox changes are not written to
		// the line.
		if (!this.readOnly) {

	        // Event:
		    recibida.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					LineaEntregaMaterialAlmacen lineaMaterialAlmacen = (LineaEntregaMaterialAlmacen)buttonView.getTag();
					lineaMaterialAlmacen.setRecibidoPDA(isChecked);		
					lineaMaterialAlmacen.setModificado(1);
				}
			});
		}
		
		return view;
	}
}
