/*
 * Shows each EquipoOTPCIEX as a row of labelled text lines, coloured by its state, and reports row
 * taps and confirmed removals to an ExtintorAdapterListener. Rows are read from subItems, while
 * the filter rebuilds that list from allItems using the current filterPos and a search text, then
 * refreshes the list. Call setFilterPos before starting a filter run, because performFiltering
 * reads the field when it runs. Both lists start as the same list given to the constructor.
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
import com.dorderel.models.pci.EquipoOTPCIEX;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LineaExtintorAdapter extends ArrayAdapter<EquipoOTPCIEX> {
	
	/**
	 * Layout id inflated for each new row.
	 */
	private int resource;
	/**
	 * When true, the remove button is never shown.
	 */
	private boolean readOnly;
	private ExtintorAdapterListener listener;
	/**
	 * The list that getCount, getItem and the click handlers read; the filter replaces it.
	 */
	private List<EquipoOTPCIEX> subItems;
	/**
	 * Full source list that each filter run starts from.
	 */
	private List<EquipoOTPCIEX> allItems;
	/**
	 * Picks the acción or incidencia test in performFiltering; 0, or any value above 6, keeps
	 * every item by that test.
	 */
	private int filterPos;

	/**
	 * Created on first request and reused after that.
	 */
	private Filter filter;
	
	public interface ExtintorAdapterListener {
		public void onExtintorSelected(EquipoOTPCIEX extintor);
		public void onExtintorRemove(EquipoOTPCIEX extintor);
	}
	
	public LineaExtintorAdapter(Context context, int textViewResourceId, List<EquipoOTPCIEX> items, boolean readOnly, ExtintorAdapterListener listener) {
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
	public EquipoOTPCIEX getItem(int i) {
		return subItems.get(i);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final EquipoOTPCIEX extintor = this.getItem(position);
		
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled rows keep earlier values, so every text, colour and visibility below is set
			// again on each call.
			v = vi.inflate(resource, null);
		}
		
		// Texto
		TextView lineaExtintor1 = (TextView)v.findViewById(R.id.l1);
		TextView lineaExtintor2 = (TextView)v.findViewById(R.id.l2);
		TextView lineaExtintor3 = (TextView)v.findViewById(R.id.l3);
		TextView lineaExtintor4 = (TextView)v.findViewById(R.id.l4);
		TextView lineaExtintor5 = (TextView)v.findViewById(R.id.l5);
		TextView lineaExtintor6 = (TextView)v.findViewById(R.id.l6);
		
		// Botón de borrado
		ImageButton btnBorrar = (ImageButton)v.findViewById(R.id.btnRemove);
		
		// Asignación de valore
		lineaExtintor1.setText(String.format("MARCA: %s",StringUtils.noNull(extintor.getMarca())));
		lineaExtintor2.setText(String.format("CÓDIGO: %s",StringUtils.noNull(extintor.getCodigo())));
		lineaExtintor3.setText(String.format("Nº PLACA: %s",StringUtils.noNull(extintor.getNumPlaca())));
		lineaExtintor4.setText(String.format("SITUACIÓN: %s",StringUtils.noNull(extintor.getUbicacion())));
		lineaExtintor5.setText(String.format("TRABAJO: %s",StringUtils.noNull(extintor.getAccion())));
		lineaExtintor6.setText(extintor.getObservaciones());
		
		// Pintamos las observaciones si las hubiere
		lineaExtintor6.setVisibility(StringUtils.isEmpty(extintor.getObservaciones()) ? View.GONE : View.VISIBLE);
		
		// Color de la linea
		if (extintor.isIncidencia()) {
			v.setBackgroundColor(Color.RED);
		} else if (!StringUtils.isEmpty(extintor.getAccion())) {
			v.setBackgroundColor(Color.GREEN);
		} else {
			v.setBackgroundColor(Color.BLACK);
		}
		
		// The position is stored on the row so the shared listener can look up the item at click
		// time.
		v.setTag(position);
		
		// Events
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener == null) return;
				Integer pos = (Integer)view.getTag();
				EquipoOTPCIEX extintor = getItem(pos.intValue());
				listener.onExtintorSelected(extintor);	
			}
		});
		
		// The remove button is shown only in editable mode with a listener, and then only for
		// items with a negative id.
		if (!readOnly && listener!=null) {
			btnBorrar.setTag(position);
			btnBorrar.setVisibility(extintor.getId()<0 ? View.VISIBLE : View.GONE);
			btnBorrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Integer pos = (Integer)view.getTag();
					final EquipoOTPCIEX extintor = getItem(pos.intValue());
					AlertDialog.Builder builder = new AlertDialog.Builder(LineaExtintorAdapter.this.getContext());
					// The dialog cannot be dismissed by going back; only "Sí" calls
					// onExtintorRemove, and the adapter leaves the removal itself to the listener.
					builder.setMessage("¿Desea quitar el extintor?").
							setCancelable(false).
							setIcon(android.R.drawable.ic_dialog_alert).
							setPositiveButton("Sí",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									listener.onExtintorRemove(extintor);						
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
	 * Does not start a filter run; the new value applies on the next one.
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
	
	private class LineaExtintorFilter extends Filter {

		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
			String filterString = null;
			FilterResults results = new FilterResults();
			final List<EquipoOTPCIEX> list = new ArrayList<EquipoOTPCIEX>();
			
			// A null or empty constraint leaves filterString null, which turns off the text test.
			if (constraint != null && constraint.toString().length() > 0){
			    filterString = constraint.toString().toLowerCase(); 
			}
			
			for(EquipoOTPCIEX extintor : allItems) {
				boolean filtered = true;
				
				// Case 1 keeps items whose acción is not "RV"; cases 2 to 5 keep items whose
				// acción equals the given code; case 6 keeps items with incidencia.
				if (filterPos==1) {
					filtered = !StringUtils.isEquals(extintor.getAccion(), "RV");
				} else if (filterPos==2) {
					filtered = StringUtils.isEquals(extintor.getAccion(), "RV");
				} else if (filterPos==3) {
					filtered = StringUtils.isEquals(extintor.getAccion(), "RC");			
				} else if (filterPos==4) {
					filtered = StringUtils.isEquals(extintor.getAccion(), "RT");
				} else if (filterPos==5) {
					filtered = StringUtils.isEquals(extintor.getAccion(), "PR");					
				} else if (filterPos==6) {
					filtered = extintor.isIncidencia();					
				}
				
				// Case-insensitive substring match on getInfo(); for example, the search "abc"
				// matches the info "XABCY".
				if (filtered && (filterString==null || extintor.getInfo().toLowerCase().contains(filterString))) {
					list.add(extintor);
				}
			}
			results.values = list;
			results.count = list.size();
			return results;
		}

		@Override
        protected void publishResults(CharSequence consttaint, FilterResults results) {
			// Only subItems is replaced, so the next run again starts from the full allItems.
			subItems = (List<EquipoOTPCIEX>)results.values;
            notifyDataSetChanged();
		}		
	}
}
