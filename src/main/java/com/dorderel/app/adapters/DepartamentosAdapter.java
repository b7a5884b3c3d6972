/*
 * Shows Departamento items in a two-line row, with the codigo in android.R.id.text1 and the
 * descripcion in text2, using the layout id passed to the constructor. When Company.isAPM()
 * returns true, both text sizes are enlarged.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.models.Departamento;

import java.util.List;

public class DepartamentosAdapter extends ArrayAdapter<Departamento>{

	private int resource;
	
	public DepartamentosAdapter(Context context, int resource, List<Departamento> departamentos) {
		super(context, resource, departamentos);
		
		this.resource = resource;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		Departamento departamento = getItem(position);
		
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }
		
		TextView codigo = (TextView) convertView.findViewById(android.R.id.text1);
		TextView descripcion = (TextView) convertView.findViewById(android.R.id.text2);
		
		codigo.setText(departamento.getCodigo());
		descripcion.setText(departamento.getDescripcion());
		
		// Sizes are set only in this branch; otherwise the row keeps its layout's own sizes. The
		// one-argument setTextSize uses scaled sp units, so 20 and 27 follow the user's font
		// scale.
		if(Company.isAPM()){
			codigo.setTextSize(20);
			descripcion.setTextSize(27);
		}
		
		return convertView;
	}
	
}
