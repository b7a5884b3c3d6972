/*
 * Shows each EquipoOTPCIGA as a row with its caudal, source type, pump type, pressure and
 * observations, and paints the row red when it has an incidencia. In editable mode with a
 * listener, row taps and confirmed removals go to a GrupoPresionAdapterListener. The filter
 * rebuilds subItems from allItems: filterPos 3 keeps only groups with an incidencia, and a search
 * text is matched against the pump and source types. Call setFilterPos before filtering, because
 * the filter reads that field when it runs.
 */
package com.dorderel.appExtintores.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.pci.EquipoOTPCIGA;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LineaGrupoPresionAdapter extends ArrayAdapter<EquipoOTPCIGA> {

	private Filter filter;
	/**
	 * Only the value 3 changes the filter result; any other value keeps every group by that test.
	 */
	private int filterPos;
	private int resource;
	private boolean readOnly;
	private GrupoPresionAdapterListener listener;
	/**
	 * The list that getCount and getItem read; the filter replaces it.
	 */
	private List<EquipoOTPCIGA> subItems;
	/**
	 * Full source list that each filter run starts from.
	 */
	private List<EquipoOTPCIGA> allItems;

	public LineaGrupoPresionAdapter(Context context, int textViewResourceId, List<EquipoOTPCIGA> items, boolean readOnly, GrupoPresionAdapterListener listener) {
		super(context, textViewResourceId, items);
		this.resource = textViewResourceId;
		this.readOnly = readOnly;
		this.listener = listener;
		this.allItems = items;
		this.subItems = items;
	}
	
	/**
	 * Size of the current subItems; returns 0 if reading it throws.
	 */
	@Override
	public int getCount() {
		try {
			return subItems.size();
		} catch (Exception e) {
		}
		return 0;
	}
	
	@Override
	public EquipoOTPCIGA getItem(int i) {
		// Positions index the filtered list.
		return subItems.get(i);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final EquipoOTPCIGA grupo = this.getItem(position);
		
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled rows are reset field by field below.
			v = vi.inflate(resource, null);
		}
		
		// Texto
		TextView lineaGrupoPresion1 = (TextView)v.findViewById(R.id.l1);
		TextView lineaGrupoPresion2 = (TextView)v.findViewById(R.id.l2);
		TextView lineaGrupoPresion3 = (TextView)v.findViewById(R.id.l3);
		TextView lineaGrupoPresion4 = (TextView)v.findViewById(R.id.l4);
		TextView lineaGrupoPresion5 = (TextView)v.findViewById(R.id.l5);
		TextView lineaGrupoPresion6 = (TextView)v.findViewById(R.id.l6);
		
		// Botón de borrado
		ImageButton btnBorrar = (ImageButton)v.findViewById(R.id.btnRemove);
		
		// Asignación de valore
		lineaGrupoPresion1.setText(String.format("Caudal: %f",grupo.getCaudalNominal()));
		lineaGrupoPresion2.setText(String.format("Tipo Fuente: %s",grupo.getTipoFuente()));
		lineaGrupoPresion3.setText(String.format("Tipo Bombas: %s",grupo.getTipoBombas()));
		lineaGrupoPresion4.setText(String.format("Presión: %f",grupo.getPresionNominal()));
		lineaGrupoPresion5.setText(grupo.getObservaciones());
		// The sixth line is always hidden, because observations use the fifth.
		lineaGrupoPresion6.setVisibility(View.GONE);
		
		// Pintamos las observaciones si las hubiere
		lineaGrupoPresion5.setVisibility(StringUtils.isEmpty(grupo.getObservaciones()) ? View.GONE : View.VISIBLE);
		
		// Only incidencia colours the row; otherwise it is transparent, so the list background
		// shows through.
		if (grupo.isIncidencia()) {
			v.setBackgroundColor(Color.RED);
		} else {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if (!readOnly && listener!=null) {
			// The position tag lets the listener find the group in the current subItems when the
			// row is clicked.
			v.setTag(position);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Integer pos = (Integer)view.getTag();
					EquipoOTPCIGA grupo = getItem(pos.intValue());
					listener.onGrupoPresionSelected(grupo);
				}
			});
			
			btnBorrar.setTag(position);
			// The button is visible for ids of zero or below and hidden for positive ids; for
			// example, id 0 shows it and id 7 hides it.
			btnBorrar.setVisibility(grupo.getId()>0 ? View.GONE : View.VISIBLE);
			btnBorrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Integer pos = (Integer)view.getTag();
					final EquipoOTPCIGA grupo = getItem(pos.intValue());
					AlertDialog.Builder builder = new AlertDialog.Builder(LineaGrupoPresionAdapter.this.getContext());
					// Not cancelable; only "Sí" calls onGrupoPresionRemove, and the listener does
					// the actual removal.
					builder.setMessage("¿Desea quitar el grupo de abastecimiento?").
							setCancelable(false).
							setIcon(android.R.drawable.ic_dialog_alert).
							setPositiveButton("Sí",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									listener.onGrupoPresionRemove(grupo);						
								}
							}).setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

		} else {
			btnBorrar.setVisibility(View.GONE);
		}
		
		return v;
	}

	/**
	 * Stores the mode only; the new value applies on the next filter run.
	 */
	public void setFilterPos(int filterPos) {
		this.filterPos = filterPos;
	}
	
	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new LineaExtintorFilter();
		}
		return filter;
	}
	
	public interface GrupoPresionAdapterListener {
		public void onGrupoPresionSelected(EquipoOTPCIGA grupo);
		public void onGrupoPresionRemove(EquipoOTPCIGA grupo);
	}
	
	private class LineaExtintorFilter extends Filter {

		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
			String filterString = null;
			FilterResults results = new FilterResults();
			final List<EquipoOTPCIGA> list = new ArrayList<EquipoOTPCIGA>();
			
			// A null or empty constraint turns off the text test.
			if (constraint != null && constraint.toString().length() > 0){
			    filterString = constraint.toString().toLowerCase(); 
			}
			
			for(EquipoOTPCIGA grupo : allItems) {
				boolean filtered = true;
								
				if (filterPos==3) {
					filtered = grupo.isIncidencia();					
				}
				
				if (!filtered) continue;

				// Case-insensitive substring test on the joined types.
				if (filterString!=null && !getInfo(grupo).toLowerCase().contains(filterString)) continue;
				
				list.add(grupo);
			}
			results.values = list;
			results.count = list.size();
			return results;
		}

		/**
		 * Prefixes each non-null type with a comma; bombas "A" and fuente null give ",A", so a
		 * search for "," matches any group with at least one type.
		 */
		private String getInfo(EquipoOTPCIGA grupo) {
			StringBuilder info = new StringBuilder();
			if (grupo.getTipoBombas()!=null) {
				info.append(",").append(grupo.getTipoBombas());
			}
			if (grupo.getTipoFuente()!=null) {
				info.append(",").append(grupo.getTipoFuente());
			}
			return info.toString();
		}

		@Override
        protected void publishResults(CharSequence consttaint, FilterResults results) {
			// Only subItems changes; allItems stays whole for the next run.
			subItems = (List<EquipoOTPCIGA>)results.values;
            notifyDataSetChanged();
		}		
	}
}
