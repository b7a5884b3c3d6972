/*
 * Shows rows of string arrays as cards of nine text lines plus an optional icon, and narrows them
 * with a text filter. Two lists are kept: allItems holds every row and subItems the rows on
 * screen, and both start as the same list passed in. getCount and getItem read subItems, so the
 * filter decides what the list view sees, while findByCodigoAparato always searches allItems. The
 * filter computes matches off the UI thread, then publishResults swaps subItems and asks for a
 * redraw.
 */
package com.dorderel.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LineasEngraseAparatoAdapter extends ArrayAdapter<String[]> {

    /**
     * Layout resource id inflated for each new row view.
     */
    protected int resource = 0;
    /**
     * Rows currently on screen. Each filter result replaces it, and it is allItems itself when the
     * filter text is empty.
     */
    protected List<String[]> subItems;
    protected List<String[]> allItems;

    public LineasEngraseAparatoAdapter(Context ctx, int res, List<String[]> list) {
        super(ctx, res, list);
        this.resource = res;
        allItems = list;
        subItems = list;
    }

    @Override
    public int getCount() {
        try {
            // Returns 0 rather than throwing if size() fails, such as when subItems is null.
            return subItems.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public String[] getItem(int position) {
        return subItems.get(position);
    }

    /**
     * Returns the first row whose column 0 equals the code, searching every row whatever the
     * active filter; null for a null code or no match.
     */
    public String[] findByCodigoAparato(String codigo) {
        if(codigo==null){
            return null;
        }
        for (String[] linea : allItems) {
            if (StringUtils.isEquals(linea[0], codigo)) {
                return linea;
            }
        }
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Columns 0 to 9 and 11 are read below, so each row needs at least 12 entries.
        String[] linea = getItem(position);

        // A recycled view is reused as it is; every text is set again below, so nothing from its
        // previous row stays visible.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(resource, null);
        }

        TextView l1 = view.findViewById(R.id.l1);
        TextView l2 = view.findViewById(R.id.l2);
        TextView l3 = view.findViewById(R.id.l3);
        TextView l4 = view.findViewById(R.id.l4);
        TextView l5 = view.findViewById(R.id.l5);
        TextView l6 = view.findViewById(R.id.l6);
        TextView l7 = view.findViewById(R.id.l7);
        TextView l8 = view.findViewById(R.id.l8);
        TextView l9 = view.findViewById(R.id.l9);

        l1.setText(String.format("Nº MÁQUINA: %s", linea[0]));
        l2.setText(linea[2]);
        l3.setText(linea[3]);
        l4.setText(String.format("%s - %s", linea[4], linea[5]));
        l5.setText(String.format("REF.: %s", linea[6]));
        l6.setText(String.format("MODELO.: %s", linea[7]));
        l7.setText(String.format("MARCA: %s", linea[8]));
        l8.setText(String.format("BASTIDOR: %s", linea[9]));
        l9.setText(String.format("PRÓXIMO MTO.: %s", linea[11]));

        View iconRecuperado = view.findViewById(R.id.recuperado);
        if (iconRecuperado != null) {
            int idx_id_recuperado = 1;
            // Column 1 holds "-1" to hide the icon, and any other value shows it. Both branches
            // are needed because a recycled view keeps its last visibility.
            if (StringUtils.isEquals("-1", linea[idx_id_recuperado])) {
                iconRecuperado.setVisibility(View.GONE);
            } else {
                iconRecuperado.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private class LineaEngrasesAparatoFilter extends Filter {
        /**
         * Joins columns 0, 3, 4 and 5 with commas and matches against the joined text, so a filter
         * such as "a12,calle" can span two fields.
         */
        private String getInfo(String[] linea) {
            return new StringBuilder(linea[0])
                    .append(",")
                    .append(linea[3])
                    .append(",")
                    .append(linea[4])
                    .append(",")
                    .append(linea[5])
                    .toString();
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<String[]> filtered = new ArrayList<>();
            // Empty or null text restores the full list by returning allItems itself, not a copy.
            if (prefix == null || prefix.toString().length() <= 0) {
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            } else {
                // Case-insensitive substring match. With filter "Mayor", a row whose joined text
                // is "A12,Calle Mayor 3,..." is kept because the lowercased text contains "mayor".
                String textFilter = prefix.toString().toLowerCase();
                for (String[] v : allItems) {
                    if (getInfo(v).toLowerCase().contains(textFilter)) {
                        filtered.add(v);
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering. The cast holds because both branches
            // above store a list of rows in values.
            subItems = (List<String[]>) results.values;
            notifyDataSetChanged();
        }
    }

    protected Filter filter;

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so every later filter call goes through the
        // same instance.
        if (filter == null) {
            filter = new LineaEngrasesAparatoFilter();
        }
        return filter;
    }


}
