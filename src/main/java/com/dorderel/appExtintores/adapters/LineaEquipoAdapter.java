/*
 * Shows a generic list of IEquipo items, one info text per row, coloured by incidence and by
 * whether a revision date is set. allItems holds the full list and subItems the shown one;
 * getCount, getItem and getView read subItems, and only the filter replaces it. Row taps always
 * report the item, while the remove button depends on read-only mode, the item id, its type and
 * the Company checks. The filter combines a revision-state condition from setFilterPos with a text
 * search whose fields depend on the Company checks and the item type.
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

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.models.pci.EquipoOTPCIBI;
import com.dorderel.models.pci.EquipoOTPCIEX;
import com.dorderel.models.pci.IEquipo;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LineaEquipoAdapter<T extends IEquipo> extends ArrayAdapter<T> {

	// ======================================
	// INTERFACE
	// ======================================
	
	public interface LineaEquipoInfoAdapterListener {
		/**
		 * Called with the tapped item; unlike removal, it is wired even in read-only mode.
		 */
		void onEquipoSelected(IEquipo equipo);
		/**
		 * Called only after the user confirms in the dialog; the adapter leaves removing the item
		 * to the implementer.
		 */
		void onEquipoRemove(IEquipo equipo);
	}
	

	
	
	// ======================================
	// VARIABLES
	// ======================================
	
	private int resource;
	private boolean readOnly;
	private LineaEquipoInfoAdapterListener listener;
	private Date now;
	/**
	 * Full list passed to the constructor; every filter run starts from it.
	 */
	private List<T> allItems;
	/**
	 * Shown rows; starts as the same list as allItems until a filter publishes results.
	 */
	private List<T> subItems;
	
	/**
	 * Created lazily by getFilter and reused afterwards.
	 */
	private Filter filter;
	
	/**
	 * Revision-state condition: 1 keeps items without a revision date, 2 only items with one, 3
	 * only items with an incidence; 0 (the default) and any other value keep all.
	 */
	private int filterPos;
	
	// ======================================
	// CONSTRUCTOR
	// ======================================
	
	public LineaEquipoAdapter(Context context, int resource, List<T> objects,  boolean readOnly, LineaEquipoInfoAdapterListener listener) {
		super(context, resource, objects);
		this.resource = resource;
		this.readOnly = readOnly;
		this.listener = listener;
		this.allItems = objects;
		this.subItems = objects;
		this.now = new Date();
	}
	
	
	
	// ======================================
	// OVERRIDE ADAPTER
	// ======================================
	
	@Override
	public int getCount() {
		// Any exception, such as a null subItems, is swallowed and reported as zero rows.
		try{
			return subItems.size();
		}catch(Exception ex){
			return 0;
		}
	}
	
	@Override
	public T getItem(int position) {
		// Indexes subItems, so positions refer to the filtered rows.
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
		
		final T element = getItem(position);
		
		// Inflates the constructor's layout only when no recycled row is supplied.
		View v = convertView;
		if(v == null){
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
		}
		TextView text = (TextView)v.findViewById(R.id.l1);

		ImageButton btnRemove = (ImageButton)v.findViewById(R.id.btnRemove);
		
		
		
		
		// ---------------------------------------------------
		// ASIGNACIÓN
		// ---------------------------------------------------
		
		text.setText(element.getInfo());
		
		// El equipo tiene incidencia
		if(element.isIncidencia()){
			
			// Incidence takes priority over the revision state: red background with white text.
			v.setBackgroundColor(Color.RED);
			text.setTextColor(Color.WHITE);
			
		} else {
			
			// Fecha de revisión no nula?
			if(element.getFechaRevision() != null){
				// A revision date marks the item as revised: green background with black text;
				// without one the row is black with white text.
				v.setBackgroundColor(Color.GREEN);
				text.setTextColor(Color.BLACK);
			}else{
				v.setBackgroundColor(Color.BLACK);
				text.setTextColor(Color.WHITE);				
			}
		}
		
		
		// ---------------------------------------------------
		// EVENTOS
		// ---------------------------------------------------
		
		// Evento onClick para seleccionar la linea
		v.setTag(position);
		// Wired regardless of readOnly, so read-only lists still report taps; the position is read
		// from the tag at click time.
		v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer pos = (Integer) view.getTag();
                T equipo = getItem(pos);
                listener.onEquipoSelected(equipo);
            }
        });
		
		
		
		// Si no se esta en modo lectura, se pone el evento onClick para quitar el equipo
		if(!readOnly && listener != null){
			
			// Evento onClick para quitar la linea
			btnRemove.setTag(position);
			
			// En Extinsa, nunca se podrán quitar equipos con el botón
			if(Company.isExtinsa())
				btnRemove.setVisibility(View.GONE); 
			// Si el equipo no es nuevo, entonces no se podrá borrar con el botón
			else if(element.getId() > 0 && !Company.isSyl())
				btnRemove.setVisibility(View.GONE);
			// Si es una empresa Syl y el objeto no es de tipo EquipoOTPCIEX,
			// entonces no se podra borrar con el botón
			else if(Company.isSyl() && !(element instanceof EquipoOTPCIEX))
				btnRemove.setVisibility(View.GONE);
			else
				btnRemove.setVisibility(View.VISIBLE);
			
			
			// The first matching rule decides visibility: the first Company check always hides it;
			// otherwise a saved item (id > 0) hides it unless the second check holds; under that
			// check only EquipoOTPCIEX items show it. For example, with no Company check true, id
			// 0 shows the button and id 5 hides it.
			btnRemove.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					
					Integer pos = (Integer) v.getTag();
					final T equipo = getItem(pos);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	
					// The dialog can only be closed with its buttons, and only Sí passes the item
					// to onEquipoRemove.
					builder.setMessage("¿Desea quitar el equipo?")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Sí", new DialogInterface.OnClickListener() {				
								@Override
								public void onClick(DialogInterface dialog, int which) {
									listener.onEquipoRemove(equipo);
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
			// Read-only adapters, or adapters without a listener, always hide the remove button.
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
			filter = new LineaEquipoFilter();
				
		// Returns the same filter instance on every call.
		return filter;
	}
	
	
	private class LineaEquipoFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			ArrayList<T> filtered = new ArrayList<T>();
	    	
			String filter = null;
			
			// A null or empty constraint leaves filter null, so only the revision-state condition
			// applies.
			if(constraint!=null && constraint.toString().length() > 0)
				filter = constraint.toString().toLowerCase();
	    	
			for(T item : allItems){
				
				boolean b = true;
				
				if(filterPos==1){
					b = item.getFechaRevision() == null;
				}else if(filterPos==2){
					b = item.getFechaRevision() != null;
				}else if(filterPos==3){
					b = item.isIncidencia();
				}
				
				// Según la empresa, se filtra de una forma u otra
				if(Company.isSyl() || Company.isNtci() || Company.isExtinsa()){
					
					// Filtrado de equipos EquipoOTPCIEX
					if(item instanceof EquipoOTPCIEX && b){
						// EquipoOTPCIEX items that pass the condition are kept when the text is
						// found in their plate number or order, or always when no text was given.
						if(filter!=null){
							EquipoOTPCIEX equipoEx = (EquipoOTPCIEX)item;
							if(StringUtils.contains(equipoEx.getNumPlaca(), filter) || StringUtils.contains(equipoEx.getOrden(), filter))
								filtered.add(item);
						}else{
							filtered.add(item);
						}
					}
					
					// Filtrado por bies
					if(item instanceof EquipoOTPCIBI){
						
						EquipoOTPCIBI bies = (EquipoOTPCIBI)item;
						// EquipoOTPCIBI items need a non-null order to be kept at all, even
						// without search text; in this branch, items of any other type are never
						// kept.
						if(bies.getOrden()!=null && b){
							if(filter == null || StringUtils.contains(bies.getNumPlaca(), filter) || StringUtils.contains(bies.getOrden(), filter))
								filtered.add(item);
						}
					}

					
				}else{					
					// Outside the Company checks, the text is matched against the lowercased PCI
					// id; for example "ab" keeps an item whose id is "AB-12".
					if(b)
						if(filter==null || item.getPCIId().toLowerCase().contains(filter))
							filtered.add(item);
				}
				
			}
	    	
	    	results.values = filtered;
	    	results.count = filtered.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			// Runs on the UI thread after performFiltering; replacing subItems and notifying shows
			// the filtered rows, while allItems stays whole for the next run.
			subItems = (List<T>)results.values;
			notifyDataSetChanged();
		}
		
	}
}
