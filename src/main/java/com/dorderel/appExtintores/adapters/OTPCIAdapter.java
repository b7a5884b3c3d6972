/*
 * Shows work orders given as String arrays with fixed column indexes: column 1 drives the
 * recuperado indicator, columns 2 to 8 fill the row texts and column 10 adds a period line. The
 * filter matches a search text against columns 5 to 8 and swaps subItems, while
 * findByCodigoAparato searches the full list by column 4.
 */
package com.dorderel.appExtintores.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OTPCIAdapter extends ArrayAdapter<String[]> {
		
	private final int resource;
	/**
	 * Full list, used to rebuild subItems and by findByCodigoAparato.
	 */
	private final List<String[]> allItems;
	/**
	 * The list the row methods read; the filter replaces it.
	 */
	private List<String[]> subItems;
	private Filter filter;
	private boolean readOnly;
	
	public OTPCIAdapter(Context context, int textViewResourceId, List<String[]> items, boolean readOnly) {
		super(context, textViewResourceId, items);
		this.resource = textViewResourceId;
		this.allItems = items;
		this.subItems = items;
		this.readOnly = readOnly;
	}
	
	@Override
	public int getCount() {
		// Size of the current subItems; returns 0 if reading it throws.
		try {
			return subItems.size();
		} catch (Exception e) {
		}
		return 0;
	}
	
	@Override
	public String[] getItem(int i) {
		return subItems.get(i);
	}
	
	/**
	 * Returns the first row whose column 4 equals the code, or null when there is no match or the
	 * code is null; rows hidden by the filter are still found.
	 */
	public String[] findByCodigoAparato(String codigoAparato) {
		if (codigoAparato==null) return null;
		for(String[] items : allItems) {
			if (StringUtils.isEquals(items[4], codigoAparato)) return items;
		}
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final String[] orden = this.getItem(position);
		
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
		}
		
		// Indicador de recuperado
		View recuperado = v.findViewById(R.id.recuperado);
		
		// Elementos
		TextView numOT = (TextView)v.findViewById(R.id.numot);
		TextView fecha = (TextView)v.findViewById(R.id.fecha);
		TextView codigoAparato = (TextView)v.findViewById(R.id.codigo_aparato);
		TextView nombreAparato = (TextView)v.findViewById(R.id.nombre_aparato);
		TextView domicilioAparato = (TextView)v.findViewById(R.id.domicilio_aparato);
		TextView poblacionAparato = (TextView)v.findViewById(R.id.poblacion_aparato);
		TextView observaciones = (TextView)v.findViewById(R.id.referencia);
		TextView tiposIntervencion = (TextView)v.findViewById(R.id.referencia);
		// The indicator is hidden in read-only mode or when column 1 is "-1", and shown otherwise.
		if (readOnly || StringUtils.isEquals("-1", orden[1]) ) {
			recuperado.setVisibility(View.GONE);
		} else {
			recuperado.setVisibility(View.VISIBLE);
		}
		
		if (orden[2]!=null) {
			fecha.setText(orden[2]);
		} else {
			// A null date clears the field, so a recycled row does not keep a previous date.
			fecha.setText(null);
		}
		numOT.setText(orden[3]);
		codigoAparato.setText(orden[4]);
		nombreAparato.setText(orden[5]);
		domicilioAparato.setText(orden[6]);
		poblacionAparato.setText(orden[7]);
		observaciones.setText(orden[8]);
		
		// The period line is added only in editable mode when column 10 is not null, as "Período:
		// " followed by the value.
		if (!readOnly && orden[10]!=null) {
			tiposIntervencion.setText("Período: " + orden[10]);
		}
		
		return v;
	}
	
	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new LineaOTPCIFilter();
		}
		return filter;
	}
	
	private class LineaOTPCIFilter extends Filter {

		/**
		 * Joins columns 5 to 8 with commas; "A","B","C","D" gives "A,B,C,D".
		 */
		private String getInfo(String[] fila) {
			return new StringBuilder(fila[5]).
						append(",").append(fila[6]).
						append(",").append(fila[7]).
						append(",").append(fila[8]).
					toString();
		}

		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			final List<String[]> list = new ArrayList<String[]>();
			
			// A non-empty constraint builds a new list of matches; otherwise allItems itself is
			// published, which restores the full list.
			if (constraint != null && constraint.toString().length() > 0){
			    String filterString = constraint.toString().toLowerCase();
				
				for(String[] fila : allItems) {
					if (getInfo(fila).toLowerCase().contains(filterString))
						list.add(fila);
				}
				
				results.values = list;
				results.count = list.size();
			} else {
				synchronized (allItems) {
					results.values = allItems;
					results.count = allItems.size();
				}
			}

			return results;
		}

		@Override
        protected void publishResults(CharSequence consttaint, FilterResults results) {
			// Runs on the UI thread with the result of performFiltering; allItems is not changed.
			subItems = (List<String[]>)results.values;
            notifyDataSetChanged();
		}		
	}
}
