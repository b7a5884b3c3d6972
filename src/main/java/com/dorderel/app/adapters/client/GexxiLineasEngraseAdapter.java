/*
 * Renders each row, a String array of column values, into a list row using the inherited resource
 * layout and recovered-column index. Fixed columns fill the device code, client name, address,
 * town and reference, and other columns toggle the next-date line, the recovered marker, the info
 * message and the stopped marker. The info view always shows the letter "M". Rows must hold at
 * least 25 entries, since column 24 is read.
 */
package com.dorderel.app.adapters.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.app.adapters.LineasEngraseAdapter;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class GexxiLineasEngraseAdapter extends LineasEngraseAdapter {
	
	//Constructor.
	public GexxiLineasEngraseAdapter(Context context, List<String[]> objects,	int indexNombreAparato, int indexRecuperadoColumn, boolean active) {
		// Forwards the layout, both column indexes and active; the seven flags after them are
		// false and the last argument is 0.
		super(context, R.layout.engrases_pending_row_gexxi, objects, indexNombreAparato, indexRecuperadoColumn, active, false, false, false, false, false, false, false, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		String[] rowItem = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// resource is not declared here, so this is the superclass's field.
			convertView = inflater.inflate(resource, null);
		}
		//Obtenemos los controles.
		TextView codigoAparato = (TextView)convertView.findViewById(R.id.codigo_aparato);
		TextView informacionEngrase = (TextView)convertView.findViewById(R.id.info_engrase);
		TextView nombreAparato = (TextView)convertView.findViewById(R.id.nombre_aparato);//También "nombre cliente".
		TextView poblacionAparato = (TextView)convertView.findViewById(R.id.poblacion_aparato);
		TextView domicilioAparato = (TextView)convertView.findViewById(R.id.domicilio_aparato);
		TextView referencia = (TextView)convertView.findViewById(R.id.referencia);
		TextView fechaEngrase = (TextView)convertView.findViewById(R.id.fecha_engrase);
		TextView info = (TextView)convertView.findViewById(R.id.info);
		TextView parado = (TextView)convertView.findViewById(R.id.parado);
		//Cargamos los datos.
		codigoAparato.setText(rowItem[4]);//codigo_aparato (4).
		informacionEngrase.setText("M");
		nombreAparato.setText(rowItem[21]);//desc_cliente (21).
		domicilioAparato.setText(rowItem[5]);//domicilio_aparato (5).
		poblacionAparato.setText(rowItem[6]);//poblacion_aparato (6).
		referencia.setText(rowItem[8]);//referencia (8).
		//Fecha de próximo engrase.
		if(rowItem[13] != null) {
			// Only null hides the line; any other value, an empty string included, shows as "Próx.
			// Engrase: " followed by it.
			fechaEngrase.setText("Próx. Engrase: " + rowItem[13]);
			fechaEngrase.setVisibility(View.VISIBLE);
		} else {
			fechaEngrase.setVisibility(View.GONE);
		}
		
		//Campos dinámicos.
		View recuperado = convertView.findViewById(R.id.recuperado);

		// The inflated layout may lack a recovered view, in which case this step is skipped.
		if(recuperado != null) {
			// The column comes from the constructor's indexRecuperadoColumn, not a fixed index;
			// "-1" there hides the marker.
			if(StringUtils.isEquals("-1", rowItem[indexRecuperadoColumn])) {
				recuperado.setVisibility(View.GONE);
			} else {
				recuperado.setVisibility(View.VISIBLE);
			}
		}
		
		//Campo información.
		String mensaje = rowItem[23];
		// An empty message in column 23 hides the info line; otherwise its text is set before it
		// is shown.
		if(StringUtils.isEmpty(mensaje)) {
			info.setVisibility(View.GONE);
		} else {
			info.setText(mensaje);
			info.setVisibility(View.VISIBLE);
		}
		
		// Shown only when column 24 is exactly "1".
		if(!StringUtils.isEquals("1", rowItem[24])) {
			parado.setVisibility(View.GONE);
		} else {
			parado.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
