/*
 * Lists suppliers by code and info, with a filter that keeps those whose info or code contains the
 * typed text, ignoring case. allItems keeps the constructor's list and subItems is the view that
 * getCount, getItem and getView read. The filter builds a new list in the background, and
 * publishResults swaps subItems and refreshes the rows.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.models.Proveedor;

import java.util.ArrayList;
import java.util.List;

public class ProveedoresAdapter extends ArrayAdapter<Proveedor> {

    private int resource;
    private List<Proveedor> allItems;
    /**
     * Starts as the constructor's list and is replaced by each filter result; positions passed to
     * getItem refer to it.
     */
    private List<Proveedor> subItems;
    private Filter filter;

    public ProveedoresAdapter(Context context, int resource, List<Proveedor> items) {
        super(context, resource, items);
        this.resource = resource;
        this.allItems = items;
        this.subItems = items;
    }

    @Override
    public int getCount() {
        // A null list makes size() throw, and the count is then 0.
        try {
            return subItems.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Proveedor getItem(int i) {
        return subItems.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Proveedor item = getItem(position);
        View view = convertView;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(resource, null);
        }

        // Uses the platform ids text1 and text2, so the row layout must contain views with those
        // ids.
        TextView txtCodigo = view.findViewById(android.R.id.text1);
        TextView txtInfo = view.findViewById(android.R.id.text2);

        txtCodigo.setText(item.getCodigo());
        txtInfo.setText(item.getInfo());

        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ProveedoresFilter();

        return filter;
    }

    private class ProveedoresFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence text) {
            FilterResults results = new FilterResults();
            List<Proveedor> lista = new ArrayList<>();
            // Info and code are both compared in lowercase, so matching ignores letter case.
            if (text != null && text.toString().length() > 0) {
                String s = text.toString().toLowerCase();
                for (Proveedor proveedor : allItems) {
                    // Info and code must be non-null for every supplier, because each is
                    // lowercased before the substring test.
                    if (proveedor.getInfo().toLowerCase().contains(s) || proveedor.getCodigo().toLowerCase().contains(s))
                        lista.add(proveedor);
                }
                results.values = lista;
                results.count = lista.size();
            } else {
                // Empty or null text publishes allItems itself, which restores the full list.
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            subItems = (List<Proveedor>) results.values;
            notifyDataSetChanged();
        }
    }
}
