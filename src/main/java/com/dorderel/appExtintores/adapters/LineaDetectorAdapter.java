/*
 * Binds a list of EquipoOTPCIDT rows into a list view, showing model, location, source count, work
 * and notes, and colouring each row by its work and incidence state. allItems keeps the full list
 * and subItems the shown one; getCount, getItem and getView read subItems, and only the filter
 * swaps it. setFilterPos chooses a work-state condition that the next filter run applies together
 * with a text search over location and model. When editable with a listener, taps report the row
 * and the remove button reports a removal after confirmation.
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
import com.dorderel.models.pci.EquipoOTPCIDT;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LineaDetectorAdapter extends ArrayAdapter<EquipoOTPCIDT> {

	// ======================================
	// INTERFACE
	// ======================================
	
	public interface DetectorAdapterListener {
		/**
		 * Called with the tapped row's item; only wired when the adapter is not read-only and a
		 * listener was given.
		 */
		void onDetectorSelected(EquipoOTPCIDT detector);
		/**
		 * Called only after the user confirms in the dialog; the adapter does not remove the item
		 * from any list itself.
		 */
		void onDetectorRemove(EquipoOTPCIDT detector);
	}
	

	
	
	// ======================================
	// VARIABLES
	// ======================================
	
	private int resource;
	private boolean readOnly;
	private DetectorAdapterListener listener;
	/**
	 * Full list from the constructor; each filter run starts from this list.
	 */
	private List<EquipoOTPCIDT> allItems;
	/**
	 * Rows currently shown; starts as the same list as allItems and is replaced only when a filter
	 * publishes results.
	 */
	private List<EquipoOTPCIDT> subItems;
	
	/**
	 * Built lazily by getFilter and then reused.
	 */
	private Filter filter;
	
	/**
	 * Filter condition: 1 keeps items whose action is not "RV", 2 only "RV", 3 only items with an
	 * incidence; 0 (the default) and any other value keep all items.
	 */
	private int filterPos;
	
	

	// ======================================
	// CONSTRUCTOR
	// ======================================
	
	public LineaDetectorAdapter(Context context, int resource, List<EquipoOTPCIDT> objects, boolean readOnly, DetectorAdapterListener listener) {
		super(context, resource, objects);
		this.resource = resource;
		this.readOnly = readOnly;
		this.listener = listener;
		this.allItems = objects;
		this.subItems = objects;
	}
	
	
	
	// ======================================
	// OVERRIDE ADAPTER
	// ======================================
	
	@Override
	public int getCount() {
		// Any exception, such as a null subItems, is caught and reported as zero rows.
		try{
			return subItems.size();
		}catch(Exception ex){
			return 0;
		}
	}
	
	@Override
	public EquipoOTPCIDT getItem(int position) {
		// Indexes the filtered subItems, so positions match what getView shows.
		return subItems.get(position);
	}

	
	
	// ======================================
	// OVERRIDE VIEW
	// ======================================
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		// ---------------------------------------------------
		// OBJETOS
		// ---------------------------------------------------
		
		final EquipoOTPCIDT item = getItem(position);
		
		// Inflates the constructor's layout only when no recycled row is passed in, without
		// attaching it to the parent.
		View v = convertView;
		if(v == null){
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
		}
		
		TextView label1 = (TextView)v.findViewById(R.id.l1);
		TextView label2 = (TextView)v.findViewById(R.id.l2);
		TextView label3 = (TextView)v.findViewById(R.id.l3);
		TextView label4 = (TextView)v.findViewById(R.id.l4);
		TextView label5 = (TextView)v.findViewById(R.id.l5);
		TextView label6 = (TextView)v.findViewById(R.id.l6);
		
		ImageButton btnRemove = (ImageButton)v.findViewById(R.id.btnRemove);
		
		// ---------------------------------------------------
		// ASIGNACIÓN
		// ---------------------------------------------------
		
		label1.setText(String.format("MODELO: %s", item.getModelo()));
		label2.setText(String.format("UBICACIÓN: %s", item.getUbicacion()));
		label3.setText(String.format("Nª ZONAS: %d", item.getNumZonas()));
		label3.setText(String.format("Nª FUENTES: %d", item.getNumFuentes()));
		label4.setText(String.format("TRABAJO: %s", item.getAccion()));
		label5.setText(item.getObservaciones());
		// The notes label collapses when there are no notes; label6 is always hidden for
		// detectors.
		label5.setVisibility(StringUtils.isEmpty(item.getObservaciones())?View.GONE:View.VISIBLE);		
		label6.setVisibility(View.GONE);
		
		// Background first reflects the work state: green when an action is set, black otherwise.
		if(!StringUtils.isEmpty(item.getAccion())){
			v.setBackgroundColor(Color.GREEN);
		}else{
			v.setBackgroundColor(Color.BLACK);
		}
		
		// Applied after the work colour so an incidence always wins, turning the row red even when
		// an action is set.
		if(item.isIncidencia()){
			v.setBackgroundColor(Color.RED);
		}
		
		// ---------------------------------------------------
		// EVENTOS
		// ---------------------------------------------------
		
		// Si no se esta en modo lectura, se pone el evento onClick para el listener
		if(!readOnly && listener != null){
			
			// Evento onClick para seleccionar la linea
			v.setTag(position);
			// At click time the position comes from the view's tag and is resolved through getItem
			// against the current subItems.
			v.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                Integer pos = (Integer) view.getTag();
	                EquipoOTPCIDT detector = getItem(pos);
	                listener.onDetectorSelected(detector);
	            }
	        });
			
			// Evento onClick para quitar la linea
			btnRemove.setTag(position);
			// Items with an id of 0 or below show the remove button; for example id 0 or -1 shows
			// it, and id 1 hides it.
			btnRemove.setVisibility(item.getId() > 0 ? View.GONE : View.VISIBLE);
			btnRemove.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					
					Integer pos = (Integer) v.getTag();
					final EquipoOTPCIDT detector = getItem(pos);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	
					// The dialog can only be closed with its buttons; only Sí passes the detector
					// captured at tap time to the listener.
					builder.setMessage("¿Desea quitar el detector?")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Sí", new DialogInterface.OnClickListener() {				
								@Override
								public void onClick(DialogInterface dialog, int which) {
									listener.onDetectorRemove(detector);
								}
							})
							.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
	
					AlertDialog alert = builder.create();
					alert.show();					
				}
			});
			
		}else{
			// Read-only adapters, or adapters with no listener, always hide the remove button.
			btnRemove.setVisibility(View.GONE);
		}
		
		return v;
    } 
	
	
	// ======================================
	// FILTERING
	// ======================================
	
	public void setFilterPos(int filterPos){
		this.filterPos = filterPos;
	}
	
	@Override
	public Filter getFilter() {
		
		if(filter==null)
			filter = new LineaExtintorFilter();
				
		// Returns the same filter instance on every call.
		return filter;
	}
	
	
	private class LineaExtintorFilter extends Filter{
		
		/**
		 * Joins location then model, each preceded by a comma and skipping nulls; for example
		 * location "Sala 2" and model "X1" give ",Sala 2,X1".
		 */
		private String getInfo(EquipoOTPCIDT equipo){
			StringBuilder sb = new StringBuilder();
			
			if(equipo.getUbicacion()!=null){
				sb.append(",");
				sb.append(equipo.getUbicacion());
			}
			
			if(equipo.getModelo()!=null){
				sb.append(",");
				sb.append(equipo.getModelo());
			}
			
			return sb.toString();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			ArrayList<EquipoOTPCIDT> filtered = new ArrayList<EquipoOTPCIDT>();
	    	
			String filter = null;
			
			// A null or empty constraint leaves filter null, so the text check is skipped and only
			// the work-state condition decides.
			if(constraint!=null && constraint.toString().length() > 0)
				filter = constraint.toString().toLowerCase();
	    	
			for(EquipoOTPCIDT item : allItems){
				
				boolean b = true;
				
				if(filterPos == 1){
					b = !StringUtils.isEquals(item.getAccion(),"RV");
				}else if(filterPos == 2){
					b = StringUtils.isEquals(item.getAccion(), "RV");
				}else if(filterPos == 3){
					b = item.isIncidencia();
				}
				
				// Keeps an item when it passes the work-state condition and, if text was given,
				// its lowercased info contains the lowercased text; for example "sala" matches
				// ",sala 2,x1".
				if(b)
					if(filter==null || getInfo(item).toLowerCase().contains(filter))
						filtered.add(item);
			}
	    	
	    	results.values = filtered;
	    	results.count = filtered.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			// Runs on the UI thread after performFiltering; swapping subItems and notifying
			// redraws the list with the filtered rows while allItems is left whole.
			subItems = (List<EquipoOTPCIDT>)results.values;
			notifyDataSetChanged();
		}
		
	}
}
