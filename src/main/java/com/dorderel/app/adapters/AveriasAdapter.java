/*
 * Lists Averia entries in a two-line row, with the code on one line and the description on the
 * other, and narrows the list with a case-insensitive search on either field. The constructor
 * keeps the full list and a shown sub-list, which start as the same list. getCount and getItem
 * read the sub-list, and AveriasFilter replaces it after each search. A positive prefix length
 * changes how the code is shown.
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
import com.dorderel.models.Averia;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase para adaptador de Averías.
 *
 */
public class AveriasAdapter extends ArrayAdapter<Averia> {

    /**
     * The list shown now, swapped by publishResults.
     */
    private List<Averia> subItems;
    private List<Averia> allItems;
    private Filter filter;
    /**
     * When positive, the code shown is StringUtils.substring(code, prefixLength). At zero or
     * below, the full code is shown.
     */
    private int prefixLength;
    private int resource;

    /**
     * Constructor.
     * @param context Handle para la actividad.
     * @param resource ID, Resource ID.
     * @param objects Averías.
     */
    public AveriasAdapter(Context context, int resource, List<Averia> objects, int _prefixlength) {
        super(context, resource, objects);

        this.resource = resource;
        allItems = objects;
        subItems = allItems;
        prefixLength = _prefixlength;

    }

    @Override
    public int getCount() {
        // A null sub-list or any other exception reports zero rows.
        try {
            return subItems.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Averia getItem(int pos) {
        // Indexes the filtered list, so a position can refer to a different item after each
        // search.
        return subItems.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Averia item = getItem(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        // Rows use the platform's two-line ids, so the layout must provide both text1 and text2.
        TextView text1 = v.findViewById(android.R.id.text1);
        TextView text2 = v.findViewById(android.R.id.text2);

        // setTextSize with a plain number uses scaled pixels, so under these flags the second line
        // is the larger one.
        if (Company.isAPM() || Company.isSalou()) {
            text1.setTextSize(16);
            text2.setTextSize(24);
        }

        // Under these two flags the lines swap, with the description on the first line and the
        // code on the second.
        if (Company.isAndes() || Company.isPlenoVivir()) {
            if (prefixLength > 0)
                text2.setText(StringUtils.substring(item.getCodigo(), prefixLength));
            else
                text2.setText(item.getCodigo());
            text1.setText(item.getDescripcion());
        } else {
            if (prefixLength > 0)
                text1.setText(StringUtils.substring(item.getCodigo(), prefixLength));
            else
                text1.setText(item.getCodigo());
            text2.setText(item.getDescripcion());
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and reused for later searches.
        if (filter == null) {
            filter = new AveriasFilter();
        }
        return filter;
    }

    /**
     * Filtro para poder buscar por código o por descripción.
     */
    private class AveriasFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Averia> filteredItem = new ArrayList<>();
            // A null or empty search publishes allItems itself. Otherwise, each item is kept when
            // its lowercased description or code contains the lowercased text, so "MOT" finds
            // "Motor".
            if (constraint != null && constraint.toString().length() > 0) {
                constraint = constraint.toString().toLowerCase();
                for (Averia averia : allItems) {
                    if (averia.getDescripcion().toLowerCase().contains(constraint) || averia.getCodigo().toLowerCase().contains(constraint))
                        filteredItem.add(averia);
                }
                results.values = filteredItem;
                results.count = filteredItem.size();
            } else {
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The result becomes the shown list before the list view
            // redraws.
            subItems = (List<Averia>) results.values;
            notifyDataSetChanged();
        }
    }
}
