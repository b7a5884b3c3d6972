/*
 * Shows EfectosAviso items by putting codigo and descripcion into the two standard text views.
 * Company.isAPM() decides which view receives which value. In the else branch, layouts that
 * contain only text1 also work.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.models.EfectosAviso;

import java.util.List;

public class EfectosAvisoAdapter extends ArrayAdapter<EfectosAviso> {

	private int resource;
	
	public EfectosAvisoAdapter(Context context, int resource, List<EfectosAviso> efectos) {
		super(context, resource, efectos);
		
		this.resource = resource;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		EfectosAviso efecto = getItem(position);
		
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }
		
		TextView codigo;
		TextView descripcion;
		
		// When true, codigo goes to text2 and descripcion to text1, the reverse of the else
		// branch.
		if(Company.isAPM()){

			codigo = (TextView) convertView.findViewById(android.R.id.text2);
			descripcion = (TextView) convertView.findViewById(android.R.id.text1);
			
		} else {
			
			codigo = (TextView) convertView.findViewById(android.R.id.text1);
			descripcion = (TextView) convertView.findViewById(android.R.id.text2);

		}

		
		// If the layout has no view for descripcion, the single view that was found shows the
		// descripcion instead of the codigo. For example, in the else branch a layout with only
		// text1 shows the description.
		if(descripcion != null){
			codigo.setText(efecto.getCodigo());
			descripcion.setText(efecto.getDescripcion());
		} else codigo.setText(efecto.getDescripcion());
		
		return convertView;
	}
	
}
