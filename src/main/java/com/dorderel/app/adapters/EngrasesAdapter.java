/*
 * Lists Engrase points, with a filter over each point's info text and a lookup by codigoAparato.
 * allItems is the full list from the constructor and subItems is the visible subset. getCount,
 * getItem and getView read subItems, while findByCodigoAparato and the filter read allItems, so
 * lookups ignore the active filter. The filter is created on the first getFilter call and reused
 * after that.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Engrase;

import java.util.ArrayList;
import java.util.List;

public class EngrasesAdapter extends ArrayAdapter<Engrase>{

	String response;
	int resource;
	private List<Engrase> allItems, subItems;
	private Filter filter;
	
	public EngrasesAdapter(Context context, int resource, List<Engrase> puntos) {
		super(context, resource, puntos);
		
		this.resource = resource;
		this.allItems = puntos;
		this.subItems = puntos;
	}
	
	@Override
	public int getCount() {
		// Returns 0 if reading subItems throws, for example when subItems is null.
		try{
			return subItems.size();
		} catch(Exception e){
			return 0;
		}
	}
	
	@Override
	public Engrase getItem(int index) {
		return subItems.get(index);
	}
	
	/**
	 * Scans allItems in order and returns the first point whose code is equal to the argument. It
	 * returns null for a null code or when nothing matches. If codes are duplicated, the earliest
	 * point in the list wins.
	 */
	public Engrase findByCodigoAparato(String codigoAparato){
		
		if(codigoAparato == null) return null;
		
		for(Engrase punto: allItems){
			
			if(punto.getCodigoAparato().equals(codigoAparato))
				return punto;
			
		}
		
		return null;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		// The position indexes the filtered subItems, not allItems.
		Engrase punto = getItem(position);
		
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }
		
		TextView codigo_aparato = (TextView) convertView.findViewById(R.id.codigo_aparato);
		TextView poblacion_aparato = (TextView) convertView.findViewById(R.id.poblacion_aparato);
		TextView domicilio_aparato = (TextView) convertView.findViewById(R.id.domicilio_aparato);
		
		codigo_aparato.setText(punto.getCodigoAparato());
		poblacion_aparato.setText(punto.getPoblacionAparato());
		domicilio_aparato.setText(punto.getDomicilioAparato());
		
		return convertView;
		
	}
	
	@Override
    public Filter getFilter() {
        if (filter == null){
            filter = new EngrasesFilter();
        }
        return filter;
    }
	
	private class EngrasesFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
    
            FilterResults results = new FilterResults();

            ArrayList<Engrase> filterList = new ArrayList<Engrase>();
         
            if ( prefix != null && prefix.toString().length() > 0) {
                // The prefix is lowercased and matched anywhere in the lowercased
                // getInfoAparato(null) text. For example, "cal" matches a point whose info text
                // contains "Calle".
                prefix = prefix.toString().toLowerCase();
         
                for (Engrase punto : allItems) {                	
                	if(punto.getInfoAparato(null).toLowerCase().contains(prefix)){
                    
                	filterList.add(punto);

                    }
                }

                results.values = filterList;
                results.count = filterList.size();

            } else {
                // An empty prefix returns allItems itself, read under its lock because filtering
                // runs off the UI thread.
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
        	
            // Runs on the UI thread. Swapping subItems changes what getCount, getItem and getView
            // return from the next redraw on.
            subItems = (List<Engrase>) results.values;
            notifyDataSetChanged();
        }
    }
	
}
