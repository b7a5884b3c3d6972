/*
 * Lists UbicacionArticulo entries by description in android.R.id.text1 and filters them by
 * description text. The constructor list is kept as allItems, and the current subset as subItems,
 * which getCount, getItem and getView read. UbicacionesArticulFilter builds a new subset, and
 * publishResults installs it and refreshes the list.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.models.UbicacionArticulo;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UbicacionesArticuloAdapter extends ArrayAdapter<UbicacionArticulo> {
    private final int resource;
    private final List<UbicacionArticulo> allItems;
    /**
     * Starts as the same object as allItems and is replaced by each published filter result.
     */
    private List<UbicacionArticulo> subItems;
    private Filter filter;

    public UbicacionesArticuloAdapter(Context context, int resource, List<UbicacionArticulo> object) {
        super(context, resource, object);
        this.resource = resource;
        this.allItems = object;
        this.subItems = this.allItems;
    }

    @Override
    public int getCount() {
        try{
            // Counts the filtered subset; any exception yields 0.
            return subItems.size();
        } catch (Exception e){
            return 0;
        }
    }

    @Override
    public UbicacionArticulo getItem(int i) {
        // Indexes the filtered subset, not allItems.
        return subItems.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UbicacionArticulo item = getItem(position);

        View nuevaVista = convertView;
        if (nuevaVista == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nuevaVista = inflater.inflate(resource, null);
        }

        if(item != null){
            // text1 is set only for a non-null item whose description is not empty; otherwise the
            // view is returned with its text as inflated or as last bound.
            if(!StringUtils.isEmpty(item.getDescripcion())){
                TextView tvUbic = (TextView) nuevaVista.findViewById(android.R.id.text1);
                tvUbic.setText(item.getDescripcion());
            }
        }

        return nuevaVista;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new UbicacionesArticulFilter();
        }
        return filter;
    }

    private class UbicacionesArticulFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            List<UbicacionArticulo> filteredItems = new ArrayList<>();

            // A null or empty constraint publishes the allItems object itself.
            if (constraint == null || constraint.toString().isEmpty()) {
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            } else {
                // Lowercased with the default locale, so the match ignores case; for example, "al"
                // matches "Almacén".
                String filter = constraint.toString().toLowerCase();

                // Case-insensitive substring match on description alone; a null description never
                // matches.
                allItems.stream()
                        .filter(articulo -> articulo.getDescripcion() != null
                                && articulo.getDescripcion().toLowerCase().contains(filter))
                        .forEach(filteredItems::add);

                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The subset from performFiltering becomes what getCount and getItem read, and the
            // list is redrawn.
            UbicacionesArticuloAdapter.this.subItems = (List<UbicacionArticulo>) results.values;
            UbicacionesArticuloAdapter.this.notifyDataSetChanged();
        }
    }


}
