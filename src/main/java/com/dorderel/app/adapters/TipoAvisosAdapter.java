/*
 * Shows TipoAviso entries as two-line rows, code and description, and filters them by typed text.
 * The constructor list is kept as allItems, and subItems starts as that same list. TipoAvisoFilter
 * replaces subItems with its results, and getCount, getItem and therefore getView read only
 * subItems. When Company.isAPM() is true, both texts get larger sizes.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.models.TipoAviso;

import java.util.ArrayList;
import java.util.List;

public class TipoAvisosAdapter extends ArrayAdapter<TipoAviso> {
    private int resource;
    /**
     * Assigned only in the constructor; the filter reads it for every query.
     */
    private List<TipoAviso> allItems;
    private List<TipoAviso> subItems;
    private Filter filter;

    public TipoAvisosAdapter(Context context, int resource, List<TipoAviso> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.allItems = objects;
        this.subItems = this.allItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Taken from the filtered subset through the overridden getItem.
        TipoAviso tipo = getItem(position);

        View nuevaVista = convertView;

        if (nuevaVista == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nuevaVista = inflater.inflate(resource, null);
        }

        // The layout passed as resource has to provide android.R.id.text1 and android.R.id.text2;
        // neither lookup is null-checked.
        TextView tvCodigo = (TextView) nuevaVista.findViewById(android.R.id.text1);
        TextView tvDesc = (TextView) nuevaVista.findViewById(android.R.id.text2);

        tvCodigo.setText(tipo.getCodigo());
        tvDesc.setText(tipo.getDescripcion());

        // setTextSize takes scaled pixels; the sizes are applied only under isAPM, otherwise the
        // layout's own sizes stay.
        if(Company.isAPM()){
            tvCodigo.setTextSize(20);
            tvDesc.setTextSize(27);
        }

        return nuevaVista;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new TipoAvisoFilter();
        }
        return filter;
    }

    @Override
    public int getCount() {
        try{
            return subItems.size();
        } catch (Exception e){
            return 0;
        }
    }

    @Override
    public TipoAviso getItem(int i) {
        return subItems.get(i);
    }

    private class TipoAvisoFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            List<TipoAviso> filteredItems = new ArrayList<>();

            // A null constraint or one of length 0 publishes allItems itself.
            if (constraint == null || constraint.toString().length() <= 0) {
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            } else {
                String filter = constraint.toString().toLowerCase();
                for (TipoAviso tipoAviso : allItems) {
                    // Case-insensitive substring match on description or code; for example, "ab"
                    // matches code "AB1" or a description containing "Ab".
                    if (tipoAviso.getDescripcion().toLowerCase().contains(filter) ||
                        tipoAviso.getCodigo().toLowerCase().contains(filter))
                        filteredItems.add(tipoAviso);
                }

                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Installs the published list as subItems and redraws, so getCount and getItem follow
            // the new subset.
            TipoAvisosAdapter.this.subItems = (List<TipoAviso>) results.values;
            TipoAvisosAdapter.this.notifyDataSetChanged();
        }
    }
}
