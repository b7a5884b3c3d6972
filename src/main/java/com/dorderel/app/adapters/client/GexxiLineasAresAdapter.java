/*
 * Renders each ARES row, a String array of column values, into a reused or freshly inflated list
 * row. Fixed columns are copied into text views, and flag columns switch the recovered and stopped
 * markers and the background colour. The active flag given to the constructor hides the recovered
 * marker and the reason when false. Rows must hold at least 28 entries, since column 27 is read; a
 * shorter array throws ArrayIndexOutOfBoundsException.
 */
package com.dorderel.app.adapters.client;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class GexxiLineasAresAdapter extends ArrayAdapter<String[]> {
	//Layout de la fila.
	private int resource = R.layout.ares_pending_row_gexxi;
	/**
	 * Defaults to true but is always replaced by the constructor argument; only getView reads it.
	 */
	private boolean active = true;
	
	public GexxiLineasAresAdapter(Context context, List<String[]> objects, boolean active) {
		super(context, R.layout.ares_pending_row_gexxi, objects);
		this.active = active;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		String[] rowItem = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root, so the view is not attached here and the ListView adds it
			// itself; the layout's root layout params are not applied.
			convertView = inflater.inflate(resource, null);
		}
		//Obtenemos los controles.
		//Avisos/ARES.
		TextView numAviso = (TextView)convertView.findViewById(R.id.num_aviso);
		TextView fechaAviso = (TextView)convertView.findViewById(R.id.fecha_aviso);
		//Aparato.
		TextView codigoAparato = (TextView)convertView.findViewById(R.id.codigo_aparato);
		TextView nombreAparato = (TextView)convertView.findViewById(R.id.nombre_aparato);
		TextView domicilioAparato = (TextView)convertView.findViewById(R.id.domicilio_aparato);
		TextView poblacionAparato = (TextView)convertView.findViewById(R.id.poblacion_aparato);
		TextView referencia = (TextView)convertView.findViewById(R.id.referencia);
		TextView motivo = (TextView)convertView.findViewById(R.id.motivo);
		TextView operario_creacion = (TextView)convertView.findViewById(R.id.operario_creacion);
		TextView parado = (TextView)convertView.findViewById(R.id.parado);

		//Cargamos los datos.
		//Avisos/ARES.
		numAviso.setText(rowItem[2]);//num_ares.
		fechaAviso.setText(rowItem[3]);//fecha_ares.
		//Aparato.
		codigoAparato.setText(rowItem[5]);//codigo_aparato.
		nombreAparato.setText(rowItem[6]);//desc_aparato.
		domicilioAparato.setText(rowItem[7]);//domicilio_aparato.
		poblacionAparato.setText(rowItem[9]);//poblacion_aparato.
		referencia.setText(rowItem[10]);//referencia.
		motivo.setText(rowItem[17]);//motivo_ares.
		// Both creator columns go through StringUtils.noNull; e.g. column 26 = "07" and column 27
		// = "ABC" give "Registrado por: 07-ABC".
		operario_creacion.setText(String.format("Registrado por: %s-%s", StringUtils.noNull(rowItem[26]), StringUtils.noNull(rowItem[27])));
		
		//Campo recuperado.
		View recuperado = convertView.findViewById(R.id.recuperado);
		// Hidden off the pending screen or when column 1 holds "-1"; every other case shows it, so
		// a reused row does not keep the state of earlier data.
		if(!active || StringUtils.isEquals("-1", rowItem[1])) {
			recuperado.setVisibility(View.GONE);
		} else {
			recuperado.setVisibility(View.VISIBLE);
		}
		
		//Control CONDICIÓN PROGRAMACIÓN.
		if(StringUtils.isEquals("0", rowItem[23])) {
			//0: Bloqueado.
			convertView.setBackgroundColor(Color.RED);
		} else {
			// Any column 23 value other than "0" resets the row to black, which a recycled row
			// that was red needs.
			convertView.setBackgroundColor(Color.BLACK);
		}
		
		//Si estamos en otra pantalla que no sea "Pendientes", ocultamos el motivo.
		if(!active) {
			motivo.setVisibility(View.GONE);
		}
		
		//Control: Parado.
		if(!StringUtils.isEquals("1", rowItem[25])) {
			// Shown only when column 25 is exactly "1"; e.g. "0" or "2" both hide it.
			parado.setVisibility(View.GONE);
		} else {
			parado.setVisibility(View.VISIBLE);
		}
	
		return convertView;
	}
}
