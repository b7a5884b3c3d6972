package com.dorderel.app.adapters.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Ares;
import com.dorderel.utils.StringUtils;

import java.util.List;

//Clase usada para representar las líneas de ARES pendientes.
public class GexxiLineasAresPendientesAdapter extends ArrayAdapter<Ares> {
	/**
	 * Row adapter for Ares model objects, six text lines per item.
	 */
	private int resource = R.layout.ares_pending_row2_gexxi;
	
	public GexxiLineasAresPendientesAdapter(Context context, List<Ares> objects) {
		super(context, R.layout.ares_pending_row2_gexxi, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		Ares ares = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);
		}
		//Obtenemos los controles.
		TextView lin1 = (TextView)convertView.findViewById(R.id.lin1);
		TextView lin2 = (TextView)convertView.findViewById(R.id.lin2);
		TextView lin3 = (TextView)convertView.findViewById(R.id.lin3);
		TextView lin4 = (TextView)convertView.findViewById(R.id.lin4);
		TextView lin5 = (TextView)convertView.findViewById(R.id.lin5);
		TextView lin6 = (TextView)convertView.findViewById(R.id.lin6);
		//Cargamos los datos.
		lin1.setText(ares.getNumAres());//Num ARES
		// The resource type may be null; noNull avoids printing "null" in the label.
		lin2.setText(String.format("Recurso Solicitado: %s", StringUtils.noNull(ares.getTipoRecurso())));
		lin3.setText(ares.getDescripcion());//Descripción.
		lin4.setText(String.format("Pdte. Material: %s", ares.isPdteMaterial() ? "Sí" : "No"));//Pdte. material.
		lin5.setText(String.format("Pdte. Taller: %s", ares.isPdteTaller() ? "Sí" : "No"));//Pdte. taller.
		// Same Sí/No result as the lines above, with the condition written negated.
		lin6.setText(String.format("Apoyo Técnico: %s", !ares.isApoyoTecnico() ? "No" : "Sí"));//Apoyo técnico.
		// No visibility is toggled here, so recycled rows need no reset beyond setting every text.
		return convertView;
	}
}
