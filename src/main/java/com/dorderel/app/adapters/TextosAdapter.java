/*
 * Lists Texto entries by code, description and sale price, and filters them by code or
 * description. The constructor list is kept as allItems; subItems starts as the same list and is
 * what getCount, getItem and getView read. TextosFilter computes a new subset and publishResults
 * installs it and refreshes the list. The hidePrice flag is fixed at construction and applies to
 * every row.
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
import com.dorderel.models.Texto;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextosAdapter extends ArrayAdapter<Texto> {
    private final int resource;
    /**
     * When true, the price view of every row is set to GONE; when false, it is filled and made
     * visible.
     */
    private final boolean hidePrice;
    private final List<Texto> allItems;
    private List<Texto> subItems;
    private Filter filter;

    public TextosAdapter(Context context, int resource, List<Texto> objects, boolean hidePrice) {
        super(context, resource, objects);
        this.resource = resource;
        this.allItems = objects;
        this.subItems = this.allItems;
        this.hidePrice = hidePrice;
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
    public Texto getItem(int i) {
        return subItems.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View nuevaVista = convertView;
        if (nuevaVista == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nuevaVista = inflater.inflate(resource, null);
        }

        Texto texto = getItem(position);

        // A null entry returns the view as it is, with any content left over from recycling.
        if(texto == null)
            return nuevaVista;

        TextView tvTextoCodigo = (TextView) nuevaVista.findViewById(R.id.txt_codigo);
        // Each view is null-checked, so the same adapter works with layouts lacking some of these
        // ids.
        if(tvTextoCodigo!=null)
            tvTextoCodigo.setText(texto.getCodigo());

        TextView tvTextoDescripcion = (TextView) nuevaVista.findViewById(R.id.txt_descripcion);
        if(tvTextoDescripcion!=null)
            tvTextoDescripcion.setText(StringUtils.noNull(texto.getDescripcion()));

        TextView tvTextoPrecio = (TextView) nuevaVista.findViewById(R.id.txt_precio_venta);
        if(tvTextoPrecio!=null)
            if(!hidePrice) {
                // Formatted with the default locale to two decimals, so 12.5 becomes "Precio:
                // 12.50" where the decimal separator is a point and "Precio: 12,50" where it is a
                // comma.
                tvTextoPrecio.setText(String.format(Locale.getDefault(),"Precio: %.2f", texto.getPrecioVenta()));
                tvTextoPrecio.setVisibility(View.VISIBLE);
            } else {
                // The view is only hidden here; the other branch sets it visible again, so
                // recycled views follow the flag.
                tvTextoPrecio.setVisibility(View.GONE);
            }
        return nuevaVista;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new TextosFilter();
        }
        return filter;
    }

    private class TextosFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            List<Texto> filteredItems = new ArrayList<>();

            // A null or empty constraint publishes the allItems object itself.
            if (constraint == null || constraint.toString().isEmpty()) {
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            } else {
                String filter = constraint.toString().toLowerCase();
                // Keeps entries whose description (passed through StringUtils.noNull before
                // lowercasing) or lowercased code contains the lowercased constraint, in original
                // order.
                allItems.stream()
                        .filter(texto -> StringUtils.noNull(texto.getDescripcion()).toLowerCase().contains(filter) || texto.getCodigo().toLowerCase().contains(filter))
                        .forEach(filteredItems::add);

                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The subset built by performFiltering becomes what getCount and getItem read, and
            // notifyDataSetChanged redraws the list.
            TextosAdapter.this.subItems = (List<Texto>) results.values;
            TextosAdapter.this.notifyDataSetChanged();
        }
    }
}
