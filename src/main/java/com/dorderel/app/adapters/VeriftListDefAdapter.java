/*
 * Renders each VerifylistDef as a list row showing its code and description, plus start and end
 * lines whose dates are formatted with the SimpleDateFormat passed to the constructor.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.VerifylistDef;

import java.text.SimpleDateFormat;
import java.util.List;

public class VeriftListDefAdapter extends ArrayAdapter<VerifylistDef>
{
	int resource;
	boolean readOnly;
	SimpleDateFormat dateFormat;
	
	public VeriftListDefAdapter(Context context, int resource, List<VerifylistDef> objects, boolean readOnly, SimpleDateFormat dateFormat)
	{
		super(context, resource, objects);
		this.resource = resource;
		this.readOnly = readOnly;
		this.dateFormat = dateFormat;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		VerifylistDef vl = getItem(position);
		View newView;

		// A recycled convertView already holds the layout given as resource, so a new row is
		// inflated only when none is passed in.
		if (convertView == null) {
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			newView = li.inflate(resource, null);

		} else {
			newView = convertView;
		}

		TextView txtCodigo = (TextView) newView.findViewById(R.id.codigo_text);
		TextView txtText = (TextView) newView.findViewById(R.id.text);
		TextView txtInicio = (TextView) newView.findViewById(R.id.inicio_result);
		TextView txtFin = (TextView) newView.findViewById(R.id.fin_result);

		txtCodigo.setText(vl.getCodigo());
		txtText.setText(vl.getDescripcion());
		
		// Each date line is shown only when its date is set and hidden otherwise. Both branches
		// reset visibility because a recycled row may still carry the previous item's state.
		if(vl.getInicio()!=null){
			txtInicio.setVisibility(View.VISIBLE);
			txtInicio.setText("Inicio: "+dateFormat.format(vl.getInicio()));
		}else{
			txtInicio.setVisibility(View.GONE);
		}
		if(vl.getFin()!=null){
			txtFin.setVisibility(View.VISIBLE);
			txtFin.setText("Final: "+dateFormat.format(vl.getFin()));
		}else{
			txtFin.setVisibility(View.GONE);
		}
		

		return newView;
	}

}
