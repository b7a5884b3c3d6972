/*
 * Lists transferred materials, showing the transferred and used quantities, with optional up and
 * down buttons that change the used quantity one unit at a time. Each button carries its row
 * position in its tag and looks the item up at click time. A change marks the item as modified
 * with -1 and redraws the list. The used quantity is kept between 0 and the transferred quantity,
 * and clicks at either limit change nothing.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.MaterialTraspasado;

import java.util.List;

public class MaterialesTraspasadosAdapter extends ArrayAdapter<MaterialTraspasado> {

	int resource;
	boolean readOnly;
	
	public MaterialesTraspasadosAdapter(Context context, int resource, List<MaterialTraspasado> items, boolean readOnly) {
		super(context, resource, items);
		this.resource = resource;
		this.readOnly = readOnly;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Material traspasado variable:
		MaterialTraspasado item = getItem(position);
		
		// Inflater layout:
		View view = convertView;	    
		if (view == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(resource, null);
		}
		
		// Find controls:
		TextView codigo = (TextView)view.findViewById(R.id.codigo);		
		TextView cantidad = (TextView)view.findViewById(R.id.cantidad);		
		TextView descripcion = (TextView)view.findViewById(R.id.descripcion);
		TextView cantidadUsada = (TextView)view.findViewById(R.id.cantidadUsada);
		
		// Set readonly view:
		codigo.setText(item.getCodigoArticulo());		
		descripcion.setText(item.getDescripcionArticulo());		
		cantidad.setText(String.valueOf(item.getCantidad()));
		cantidadUsada.setText(String.valueOf(item.getCantidadUsada()));
				
		// Set events and static data:
		final ImageButton btnUp = (ImageButton)view.findViewById(R.id.btnUp);
		final ImageButton btnDown = (ImageButton)view.findViewById(R.id.btnDown);
		
		// Read-only rows hide both buttons and get no listeners here.
		if (!this.readOnly) {
		
			// Event for buttonUp...
			btnUp.setTag(position);
			btnUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer pos = (Integer)v.getTag();
					MaterialTraspasado item = getItem(pos);
					// For example, with cantidad 3 a used quantity of 2 rises to 3, while a click
					// at 3 is ignored and causes no redraw.
					if (item.getCantidadUsada() < item.getCantidad()) {
						item.setCantidadUsada(item.getCantidadUsada()+1);					
						item.setModificado(-1);
						notifyDataSetChanged();
					}
				}
			});

			// Event for buttonDown...
			btnDown.setTag(position);
			btnDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer pos = (Integer)v.getTag();
					MaterialTraspasado item = getItem(pos);
					// The used quantity stops at 0; a click at 0 neither changes the item nor
					// redraws the list.
					if (item.getCantidadUsada() > 0) {
						item.setCantidadUsada(item.getCantidadUsada()-1);
						item.setModificado(-1);
						notifyDataSetChanged();
					}
				}
			});
		}
		else {
			// Hide all controls:
			btnUp.setVisibility(View.GONE);
			btnDown.setVisibility(View.GONE);
		}
		
		return view;
	}
}
