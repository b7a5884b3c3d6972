/*
 * Lists work-order phase lines, each with a button that toggles that line's end date. getView
 * shows "Pendiente" or the formatted end date and labels the button to match. Unless the adapter
 * is read-only or the line is finalizado, it wires the button. A click sets the end date to now,
 * or clears it, on the LineaFaseOT object itself and then redraws, and that redraw updates both
 * labels.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class FasesFinOTAdapter extends ArrayAdapter<LineaFaseOT>{

	int resource;
	private boolean readOnly;
	
	public FasesFinOTAdapter(Context context, int resource,List<LineaFaseOT> items, boolean readOnly) {
		super(context, resource, items);
		
		this.resource = resource;
		this.readOnly = readOnly;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LineaFaseOT item = getItem(position);
		
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }
		
		TextView codigo = (TextView) convertView.findViewById(R.id.codigo);
		TextView fase = (TextView) convertView.findViewById(R.id.fase);
		TextView fechaFin = (TextView) convertView.findViewById(R.id.fechaFin);

		codigo.setText(item.getFaseId());
		fase.setText(item.getFase());
		
		Button btnFinFase = (Button) convertView.findViewById(R.id.btnFin);
		
		// Both labels depend only on whether an end date is set, so they always match the current
		// state after each redraw.
		if(item.getFechaFin() == null){
			
			fechaFin.setText("Pendiente");
			btnFinFase.setText("Finalizar");
		
		} else {
			
			fechaFin.setText(StringUtils.getStringDateTime(item.getFechaFin()));
			btnFinFase.setText("Anular Fin");
		}
		
		// Read-only adapters and finalizado lines get a hidden button. A recycled button may keep
		// an earlier listener, but it cannot be clicked while GONE.
		if(!readOnly && !item.isFinalizado()){
			
			// The position is stored in the tag, and the listener reads it back from the clicked
			// view. Each bind resets the tag, so a recycled button acts on the row it currently
			// shows.
			btnFinFase.setTag(position);
			btnFinFase.setVisibility(View.VISIBLE);
			
			btnFinFase.setOnClickListener(new Button.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					Integer pos = (Integer) v.getTag();
					
					LineaFaseOT linea = getItem(pos);
					
					// Toggles the end date: null becomes new Date(), and anything else becomes
					// null. For example, the first click shows the time and "Anular Fin", and a
					// second click shows "Pendiente" and "Finalizar" again.
					if(linea.getFechaFin() == null)
						linea.setFechaFin(new Date());
					else
						linea.setFechaFin(null);
					
					notifyDataSetChanged();
				}
				
			});
		} else btnFinFase.setVisibility(View.GONE);
		
		return convertView;
		
	}

	
}
