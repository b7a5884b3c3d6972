/*
 * Lists work orders as four text lines: year/business/number, customer, apparatus address and
 * town. The full list stays in allItems, while the filter publishes a matching subset into
 * subItems, which getCount, getItem and getView read.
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
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrdenesTrabajoSelectAdapter extends ArrayAdapter<OrdenTrabajo> {
    /**
     * Visible subset, replaced on each filter publish; allItems is the unfiltered source.
     */
    private List<OrdenTrabajo> subItems;
    private List<OrdenTrabajo> allItems;
    private int resource;
    protected Filter filter;

    public OrdenesTrabajoSelectAdapter(Context context, int resource, List<OrdenTrabajo> items) {
        super(context, resource, items);
        this.resource = resource;
        this.allItems = items;
        this.subItems = items;
    }


    @Override
    public int getCount() {
        // Returns zero instead of throwing when the subset is null.
        try{
            return subItems.size();
        }catch(Exception ex){
            return 0;
        }
    }

    /**
     * Positions index the filtered subset, not ArrayAdapter's own list.
     */
    public OrdenTrabajo getItem(int i) {
        return subItems.get(i);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrdenTrabajo item = getItem(position);

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        TextView l1 = (TextView) v.findViewById(R.id.l1);

        TextView l2 = (TextView) v.findViewById(R.id.l2);

        TextView l3 = (TextView) v.findViewById(R.id.l3);

        TextView l4 = (TextView) v.findViewById(R.id.l4);

        // Joins ejercicio, negocio and order number with slashes, e.g. E, N and 123 give
        // "E/N/123".
        l1.setText(String.format("%s/%s/%s", item.getEjercicio(), item.getNegocio(), item.getNumOT()));
        l2.setText(item.getNombreCliente());
        l3.setText(item.getDomicilioAparato());
        l4.setText(item.getPoblacionAparato());
        return v;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new OTfilter();
        return filter;
    }

    private class OTfilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            Object lock;
            ArrayList<OrdenTrabajo> recordList = new ArrayList<OrdenTrabajo>();

            // A non-empty constraint keeps orders whose customer, number, address or town contains
            // the lowercased text as judged by StringUtils.contains. Matches keep their order from
            // the full list.
            if (constraint != null && constraint.toString().length() > 0) {
                String value = constraint.toString();
                if (value != null) {
                    value = value.toLowerCase();
                    for (OrdenTrabajo ot : OrdenesTrabajoSelectAdapter.this.allItems) {
                        if (StringUtils.contains(ot.getNombreCliente(), value)
                                || StringUtils.contains(ot.getNumOT(), value)
                                || StringUtils.contains(ot.getDomicilioAparato(), value)
                                || StringUtils.contains(ot.getPoblacionAparato(), value)) {
                            recordList.add(ot);
                        }
                    }
                    results.values = recordList;
                    results.count = recordList.size();
                }
            } else {
                // An empty constraint publishes the full list itself, so clearing the filter
                // restores every order.
                lock = OrdenesTrabajoSelectAdapter.this.allItems;
                synchronized (lock) {
                    results.values = OrdenesTrabajoSelectAdapter.this.allItems;
                    results.count = OrdenesTrabajoSelectAdapter.this.allItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence contentText, FilterResults results) {

            // Swaps in the result on the UI thread and notifies, so the list redraws from the new
            // subset.
            OrdenesTrabajoSelectAdapter.this.subItems = (List<OrdenTrabajo>) results.values;

            notifyDataSetChanged();

        }
    }
}
