/*
 * Shows a fixed list of aparatos. Each row has the code in text1, and in text2 the aparato info
 * plus a stopped flag and, when esIntegral is set, a Tormenta Negra flag.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.models.Aparato;

import java.util.List;

public class AparatosParadosAdapter extends ArrayAdapter<Aparato> {
	private int resource;
	private boolean esIntegral;

	public AparatosParadosAdapter(Context context, int textViewResourceId,
			List<Aparato> objects, boolean esIntegral) {
		super(context, textViewResourceId, objects);
		this.resource = textViewResourceId;
		this.esIntegral = esIntegral;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Aparato aparato = getItem(position);
		  
		// A row is inflated only when no recycled view is given, and both texts of every row are
		// rewritten below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null);
		}  
		TextView codAparato = (TextView) convertView.findViewById(android.R.id.text1);
		TextView detailAparato = (TextView) convertView.findViewById(android.R.id.text2);       
		String aparatoTexto = aparato.getInfo(false, true, false);
		// Only estado 1 counts as stopped; any other value prints No. With info X, estado 1,
		// esIntegral true and preferential attention, the text is X, then Parado: Sí, then
		// Tormenta Negra: Sí, each on its own line.
		if(aparato.getEstado() == 1) {
			aparatoTexto += "\nParado: Sí";
		} else {
			aparatoTexto += "\nParado: No";
		}
		if(esIntegral) {
			if(aparato.isAtencionPreferente()) {
				aparatoTexto += "\nTormenta Negra: Sí";
			} else {
				aparatoTexto += "\nTormenta Negra: No";
			}
		}
		
		codAparato.setText(aparato.getCodigoAparato());
		detailAparato.setText(aparatoTexto);
		
		return convertView;
	}
}
