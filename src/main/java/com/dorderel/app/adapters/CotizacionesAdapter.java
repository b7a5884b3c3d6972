/*
 * Lists Presupuesto objects and filters them by their numero. allItems keeps the full list from
 * the constructor, while subItems holds what the list shows. Both start as the same list object.
 * getCount, getItem and getView read subItems, and each filter result replaces subItems with a new
 * list or with allItems itself. The filter is created on the first getFilter call and reused after
 * that.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.models.Presupuesto;

import java.util.ArrayList;
import java.util.List;

public class CotizacionesAdapter extends ArrayAdapter<Presupuesto> {

	private int resource;
	/**
	 * allItems is the source for filtering. subItems is the visible subset and can be the very
	 * same list object as allItems.
	 */
	private List<Presupuesto> allItems, subItems;
	private Filter filter;
	private int prefixLength;

	public CotizacionesAdapter(Context context, int resource, List<Presupuesto> presupuestos, int prefixLength) {
		super(context, resource, presupuestos);
		
		this.resource = resource;
		this.allItems = presupuestos;
		this.subItems = presupuestos;
		this.prefixLength = prefixLength;
	}

	@Override
	public int getCount() {
		// Returns 0 if reading subItems throws, for example when subItems is null.
		try{
			return subItems.size();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Presupuesto getItem(int index) {
		// The index refers to the visible filtered rows, not to positions in allItems.
		return subItems.get(index);
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		
		Presupuesto presupuesto = getItem(position);
		
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }
		
		TextView codigo = (TextView) convertView.findViewById(android.R.id.text1);
		TextView descripcion = (TextView) convertView.findViewById(android.R.id.text2);
		
		// For a null item, the row's text views are left untouched.
		if(presupuesto != null){
			
			codigo.setText(presupuesto.getNumeroPresupuesto());
			
			// The second line joins the two values with " - ". For example, ejercicio 5 and
			// negocio A show as "5 - A".
			descripcion.setText(presupuesto.getEjercicio() + " - " + presupuesto.getNegocio());
			
		}
		return convertView;
		
	}
	
	@Override
    public Filter getFilter() {
        if (filter == null){
            filter = new CotizacionesFilter();
        }
        return filter;
    }
	
    /*
     * 
     * @TODO: Este filtrado no es muy eficiente.
     *  El problema es que estoy filtrando sobre todos los presupuestos, que para una aplicacion real es quizas demasiada informacion.
     */
    private class CotizacionesFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
        	
            FilterResults results = new FilterResults();

            ArrayList<Presupuesto> filterList = new ArrayList<Presupuesto>();
         
            // A null or empty prefix skips the loop. The results then hold allItems itself, not a
            // copy, so clearing the text shows the full list again.
            if ( prefix != null && prefix.toString().length() > 0) {
                // The prefix is lowercased once so each lowercased numero is compared
                // case-insensitively. For example, "ab" matches the numero "XAB1" anywhere in the
                // string, not only at its start.
                prefix = prefix.toString().toLowerCase();
         
                for (Presupuesto presupuesto : allItems) {
                    // Hay que testear cualquier campo que queramos
                	if(presupuesto.getNumeroPresupuesto().toLowerCase().contains(prefix) ||
                	   presupuesto.getNumeroPresupuesto().toLowerCase().contains(prefix)){
                    
                	filterList.add(presupuesto);

                    }
                }

                results.values = filterList;
                results.count = filterList.size();

            } else {
                // performFiltering runs on a worker thread, so allItems is read while holding its
                // lock.
                synchronized(allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
         
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
        	
            // Runs on the UI thread. It swaps the list that getCount and getItem read, then
            // redraws so the new size and rows appear.
            subItems = (List<Presupuesto>) results.values;
            notifyDataSetChanged();
        }
    }
}
