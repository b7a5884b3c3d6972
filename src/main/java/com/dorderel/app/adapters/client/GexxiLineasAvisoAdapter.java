/*
 * Renders each notice row, a String array of column values, into a list row with a background
 * colour, optional markers, and decoded priority and mood codes. The view is reused when given,
 * else inflated from this class's layout. The shown number is column 20 when it is non-empty,
 * falling back to column 2. Rows must hold at least 21 entries, since column 20 is read.
 */
package com.dorderel.app.adapters.client;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.R;
import com.dorderel.app.adapters.LineasAvisoAdapter;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class GexxiLineasAvisoAdapter extends LineasAvisoAdapter {
	//Layout de la fila.
	private int resource = R.layout.avisos_pending_row_gexxi;
	/**
	 * Kept here for getView, separately from the flag also handed to the superclass constructor.
	 */
	private boolean active = true;

	public GexxiLineasAvisoAdapter(Context context,	List<String[]> objects, boolean active) {
		// Hands the same layout and the active flag up; the six trailing arguments are all false.
		super(context, R.layout.avisos_pending_row_gexxi, objects, active, false, false, false, false, false, false);
		this.active = active;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		String[] rowItem = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates this class's own layout field with a null root, so the ListView attaches
			// the view.
			convertView = inflater.inflate(resource, null);
		}
		//Obtenemos los controles.
		//Avisos/ARES.
		TextView numAviso = (TextView)convertView.findViewById(R.id.num_aviso);
		TextView fechaAviso = (TextView)convertView.findViewById(R.id.fecha_aviso);
		//Aparato.
		TextView codigoAparato = (TextView)convertView.findViewById(R.id.codigo_aparato);
		TextView domicilioAparato = (TextView)convertView.findViewById(R.id.domicilio_aparato);
		TextView poblacionAparato = (TextView)convertView.findViewById(R.id.poblacion_aparato);
		TextView referencia = (TextView)convertView.findViewById(R.id.referencia);
		//Campo: recuperado.
		View recuperado = convertView.findViewById(R.id.recuperado);
		//Campo: atrapamiento.
		TextView atrapamiento = (TextView)convertView.findViewById(R.id.atrapamiento);
		//Campo: motivo aviso.
		TextView motivo = (TextView)convertView.findViewById(R.id.motivo);

		
		//Campo: estado de ánimo.
		TextView estado_animo = (TextView)convertView.findViewById(R.id.estado_animo);
		//Campo: prioridad.
		TextView prioridad = (TextView)convertView.findViewById(R.id.prioridad);
		
		
		//Cargamos los datos.
		//Avisos/ARES.
		numAviso.setText(StringUtils.isEmpty(rowItem[20]) ? rowItem[2] : rowItem[20]);//num_aviso.
		fechaAviso.setText(rowItem[3]);//fecha_aviso.
		//Aparato.
		codigoAparato.setText(rowItem[4]);//codigo_aparato.
		domicilioAparato.setText(rowItem[5]);//domicilio_aparato.
		poblacionAparato.setText(rowItem[6]);//poblacion_aparato.
		referencia.setText(rowItem[8]);//referencia.
		
		//Nombre de usuario (desc_cliente).
		TextView nombreAparato = (TextView)convertView.findViewById(R.id.nombre_aparato);
		// Filled from column 18 rather than from one of the device columns 4 to 8 above.
		nombreAparato.setText(rowItem[18]);
		
		//CONTROL CONDICIÓN PROGRAMACIÓN.
		if(StringUtils.isEquals("0", rowItem[9]) || StringUtils.isEquals("R", rowItem[19])) {
			//0: Bloqueado.
			convertView.setBackgroundColor(Color.RED);
		} else if(StringUtils.isEquals("U", rowItem[19])) {
			//Urgentes color amarillo.
			convertView.setBackgroundColor(Color.YELLOW);
		} else {
			// Reached only when column 9 isn't "0" and column 19 is neither "R" nor "U"; red is
			// tested first, so column 9 = "0" with column 19 = "U" still gives red, while 9 = "1"
			// with 19 = "M" gives black.
			convertView.setBackgroundColor(Color.BLACK);
		}
		
		//Campo: recuperado.
		if(StringUtils.isEquals("-1", rowItem[1])) {
			// Column 1 = "-1" hides the recovered marker; any other value shows it.
			recuperado.setVisibility(View.GONE);
		} else {
			recuperado.setVisibility(View.VISIBLE);
		}
		//Campo motivo.
		if(active) {
			// On the pending screen the reason comes from column 10; elsewhere the view is hidden
			// instead of filled.
			motivo.setText(rowItem[10]);
		} else {
			motivo.setVisibility(View.GONE);
		}
		//Campo: atrapamiento.
		if(StringUtils.isEquals("0", rowItem[11])) {
			// Hidden when column 11 is "0" and shown otherwise, so a recycled row takes the state
			// of its own data.
			atrapamiento.setVisibility(View.GONE);
		} else {
			atrapamiento.setVisibility(View.VISIBLE);
		}
		
		//Campo: prioridad.
		if(StringUtils.isEmpty(rowItem[19])) {
			// An empty column 19 hides the priority line; the same column also chose the
			// background above.
			prioridad.setVisibility(View.GONE);
		} else {
			prioridad.setVisibility(View.VISIBLE);
			
			if(StringUtils.isEquals("N", rowItem[19])) {
				// Column 19 codes map one to one to labels: N Normal, M Media, U Urgente, R
				// Rescate.
				prioridad.setText("Prioridad: Normal");
			} else if(StringUtils.isEquals("M", rowItem[19])) {
				prioridad.setText("Prioridad: Media");
			} else if(StringUtils.isEquals("U", rowItem[19])) {
				prioridad.setText("Prioridad: Urgente");
			} else if(StringUtils.isEquals("R", rowItem[19])) {
				prioridad.setText("Prioridad: Rescate");
			}
		}
		
		//Campo: estado de ánimo.
		if(StringUtils.isEmpty(rowItem[17])) {
			estado_animo.setVisibility(View.GONE);
		} else {
			estado_animo.setVisibility(View.VISIBLE);
			
			if(StringUtils.isEquals("N", rowItem[17])) {
				// Label and value both come from string resources through the application context,
				// joined as label, ": ", value.
				estado_animo.setText(DorderelApplication.getAppContext().getString(R.string.estado_animo) + ": " + DorderelApplication.getAppContext().getString(R.string.estado_normal));	
			}
			
			// These are separate ifs rather than else-if, but the codes N, M and E are distinct,
			// so at most one sets the text.
			if(StringUtils.isEquals("M", rowItem[17])) {
				estado_animo.setText(DorderelApplication.getAppContext().getString(R.string.estado_animo) + ": " + DorderelApplication.getAppContext().getString(R.string.estado_molesto));	
			}
			
			if(StringUtils.isEquals("E", rowItem[17])) {
				estado_animo.setText(DorderelApplication.getAppContext().getString(R.string.estado_animo) + ": " + DorderelApplication.getAppContext().getString(R.string.estado_enfadado));	
			}
		}
		
		return convertView;
	}
}
