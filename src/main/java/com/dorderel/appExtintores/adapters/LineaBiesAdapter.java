/*
 * Binds a list of EquipoOTPCIBI rows into a list view, writing brand, model, location, work and
 * notes into the row labels and colouring each row by its incidence and work state. The full list
 * stays in allItems while subItems holds what is shown; getCount, getItem and getView all read
 * subItems, and only the filter replaces it. setFilterPos sets a work-state condition that the
 * next filter run combines with a text search. When the adapter is editable and has a listener,
 * tapping a row reports it, and the remove button asks for confirmation before reporting a
 * removal.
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
import com.dorderel.models.pci.EquipoOTPCIBI;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LineaBiesAdapter extends ArrayAdapter<EquipoOTPCIBI> {

	// ======================================
	// INTERFACE
	// ======================================
	
	public interface BiesAdapterListener {
		/**
		 * Called with the tapped row's item; it is only wired when the adapter is not read-only
		 * and a listener was given.
		 */
		void onBiesSelected(EquipoOTPCIBI bies);
		/**
		 * Called only after the user confirms with the positive dialog button; the adapter removes
		 * nothing itself, so taking the item out of the list is up to the implementer.
		 */
		void onBiesRemove(EquipoOTPCIBI bies);
	}
	

	
	
	// ======================================
	// VARIABLES
	// ======================================
	
	private int resource;
	private boolean readOnly;
	private BiesAdapterListener listener;
	/**
	 * Full list handed to the constructor; every filter run searches this list, never the shown
	 * subset.
	 */
	private List<EquipoOTPCIBI> allItems;
	/**
	 * Rows currently shown. It starts as the same list as allItems, so the list appears unfiltered
	 * until a filter publishes a new one.
	 */
	private List<EquipoOTPCIBI> subItems;
	
	/**
	 * Created lazily by getFilter and reused afterwards.
	 */
	private Filter filter;
	
	/**
	 * Work-state condition read by the filter: 1 keeps items whose action is not "RV", 2 only
	 * "RV", 3 only "RT", 4 only items with an incidence; 0 (the default) and any other value keep
	 * everything.
	 */
	private int filterPos;
	
	

	// ======================================
	// CONSTRUCTOR
	// ======================================
	
	public LineaBiesAdapter(Context context, int resource, List<EquipoOTPCIBI> objects, boolean readOnly, BiesAdapterListener listener) {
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
		// Any exception, such as subItems being null, is swallowed and reported as zero rows.
		try{
			return subItems.size();
		}catch(Exception ex){
			return 0;
		}
	}
	
	@Override
	public EquipoOTPCIBI getItem(int position) {
		// Positions refer to the filtered subItems, not to the list held by the base ArrayAdapter.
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
		
		final EquipoOTPCIBI item = getItem(position);
		
		// Reuses a recycled row when the list view supplies one; otherwise it inflates the layout
		// given to the constructor without attaching it to the parent.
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
		
		label1.setText(String.format("MARCA: %s", StringUtils.noNull(item.getMarca())));
		label2.setText(String.format("MODELO: %s", StringUtils.noNull(item.getModelo())));
		label3.setText(String.format("SITUACIÓN: %s", StringUtils.noNull(item.getUbicacion())));
		label4.setText(String.format("TRABAJO: %s", StringUtils.noNull(item.getAccion())));
		label5.setText(item.getObservaciones());
		// The notes label is collapsed when there are no notes, so a recycled row never keeps
		// space for the previous item's text; label6 is always hidden.
		label5.setVisibility(StringUtils.isEmpty(item.getObservaciones())?View.GONE:View.VISIBLE);		
		label6.setVisibility(View.GONE);
		
		// Colour priority: an incidence gives red whatever the action; otherwise a non-empty
		// action gives green and an empty one black.
		if(item.isIncidencia()){
			v.setBackgroundColor(Color.RED);
		}else{
			if(!StringUtils.isEmpty(item.getAccion())){
				v.setBackgroundColor(Color.GREEN);
			}else{
				v.setBackgroundColor(Color.BLACK);
			}
		}
		
		
		// ---------------------------------------------------
		// EVENTOS
		// ---------------------------------------------------
		
		// Si no se esta en modo lectura, se pone el evento onClick para el listener
		if(!readOnly && listener != null){
			
			// Evento onClick para seleccionar la linea
			v.setTag(position);
			// The position is read back from the tag at click time and resolved through getItem,
			// so it indexes the current subItems.
			v.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                Integer pos = (Integer) view.getTag();
	                EquipoOTPCIBI equipo = getItem(pos);
	                listener.onBiesSelected(equipo);
	            }
	        });
			
			// Evento onClick para quitar la linea
			btnRemove.setTag(position);
			// Only items with a negative id get a remove button; for example id -1 shows it, while
			// 0 or any positive id hides it.
			btnRemove.setVisibility(item.getId() >= 0 ? View.GONE : View.VISIBLE);
			btnRemove.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					
					Integer pos = (Integer) v.getTag();
					final EquipoOTPCIBI equipo = getItem(pos);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	
					// The dialog cannot be dismissed by back or outside taps; only Sí or Cancelar
					// closes it, and only Sí reports the removal.
					builder.setMessage("¿Desea quitar el Bies?")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Sí", new DialogInterface.OnClickListener() {				
								@Override
								public void onClick(DialogInterface dialog, int which) {
									listener.onBiesRemove(equipo);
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
			// Read-only adapters, and adapters without a listener, never show the remove button.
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
	
	/**
	 * Returns the same filter instance on every call.
	 */
	@Override
	public Filter getFilter() {
		
		if(filter==null)
			filter = new LineaExtintorFilter();
				
		return filter;
	}
	
	
	private class LineaExtintorFilter extends Filter{
		
		/**
		 * Joins brand, model and location, each preceded by a comma and skipping nulls; for
		 * example brand "ABC", null model and location "Planta 1" give ",ABC,Planta 1".
		 */
		private String getInfo(EquipoOTPCIBI equipo){
			StringBuilder sb = new StringBuilder();
			
			if(equipo.getMarca()!=null){
				sb.append(",");
				sb.append(equipo.getMarca());
			}
			
			if(equipo.getModelo()!=null){
				sb.append(",");
				sb.append(equipo.getModelo());
			}
			
			if(equipo.getUbicacion()!=null){
				sb.append(",");
				sb.append(equipo.getUbicacion());
			}
			
			return sb.toString();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			ArrayList<EquipoOTPCIBI> filtered = new ArrayList<EquipoOTPCIBI>();
	    	
			String filter = null;
			
			// A null or empty constraint leaves filter null, so every item that passes the
			// work-state check is kept.
			if(constraint!=null && constraint.toString().length() > 0)
				filter = constraint.toString().toLowerCase();
	    	
			for(EquipoOTPCIBI item : allItems){
				
				boolean b = true;
				
				if(filterPos == 1){
					b = !StringUtils.isEquals(item.getAccion(),"RV");
				}else if(filterPos == 2){
					b = StringUtils.isEquals(item.getAccion(), "RV");
				}else if(filterPos == 3){
					b = StringUtils.isEquals(item.getAccion(), "RT");
				}else if(filterPos == 4){
					b = item.isIncidencia();
				}
				
				// An item is kept only if it passes the work-state check and, when text was given,
				// its joined info contains that text ignoring case; for example "Planta" becomes
				// "planta" and matches ",abc,planta 1".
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
			
			// Runs on the UI thread after performFiltering; replacing subItems and notifying makes
			// getCount and getView show the filtered rows, while allItems stays whole for the next
			// search.
			subItems = (List<EquipoOTPCIBI>)results.values;
			notifyDataSetChanged();
		}
		
	}
}
