/*
 * Binds stock rows, each a String array, into list views and filters them by typed text. The
 * adapter keeps the list passed in as allItems and a current subset, subItems. getCount, getItem
 * and therefore getView read only subItems, so the list shows whatever StockFilter last published.
 * performFiltering builds the subset and publishResults swaps it in and triggers a redraw. Column
 * positions used are 0 code, 1 name, 3 price-view text, 4 location, 7 manufacturer reference, and
 * 8 and 9 stock figures.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StockAdapter extends ArrayAdapter<String[]> {
    private final int resource;
    /**
     * The constructor's list, held by reference and never reassigned; the filter and getAlLCodes
     * both read it.
     */
    private final List<String[]> allItems;
    /**
     * Starts as the same list object as allItems; publishResults later replaces it with either
     * allItems again or a newly built filtered list.
     */
    private List<String[]> subItems;
    private Filter filter;

    public StockAdapter(Context context, int resource, List<String[]> objects) {
        super(context, resource, objects);
        this.resource = resource;

        this.allItems = objects;
        this.subItems = this.allItems;
    }

    @Override
    public int getCount() {
        try {
            // Counts the current subset, not the full list; any exception, such as subItems being
            // null, yields 0.
            return subItems.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String[] getItem(int i) {
        // Indexes the filtered subset, so position i is the i-th visible row, not the i-th row of
        // allItems.
        return subItems.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String[] item = getItem(position);

        // A new row is inflated only when no recycled view is offered; a recycled view keeps the
        // text and visibility of the row it showed before, which is why the fields below are set
        // again.
        View nuevaVista = convertView;
        if (nuevaVista == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nuevaVista = inflater.inflate(resource, null);
        }

        // A null row is returned unbound, with whatever content the view already had.
        if (item == null) {
            return nuevaVista;
        }

        TextView tvCodigo = (TextView) nuevaVista.findViewById(R.id.codigo);
        TextView tvNombre = (TextView) nuevaVista.findViewById(R.id.descripcion);
        TextView tvPrecio = (TextView) nuevaVista.findViewById(R.id.precio);
        TextView tvUbicacion = (TextView) nuevaVista.findViewById(R.id.ubicacion);
        TextView tvReferenciaE = (TextView) nuevaVista.findViewById(R.id.referencia_articulo);

        TextView tvStock = (TextView) nuevaVista.findViewById(R.id.stock);
        TextView tvStockM = (TextView) nuevaVista.findViewById(R.id.stockmax);

        // The price view is hidden for location "0001" unless the operator code is "000013".
        // It is made visible first, so a recycled view does not keep it hidden.
        if(Company.isExcel()){
            tvPrecio.setVisibility(View.VISIBLE);
            if(!StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "000013")){

                if(StringUtils.isEquals(item[4], "0001")){
                    tvPrecio.setVisibility(View.GONE);
                }

            }
        }

        tvCodigo.setText(item[0]);
        tvNombre.setText(item[1]);
        String precio = item[3];
        // A null price column puts "Stock: 0" in the price view instead of leaving it empty.
        if(precio == null)
            tvPrecio.setText("Stock: 0");
        else
        {
            // The price text is shown as it is.
            tvPrecio.setText(precio);

        }

        // findViewById returns null when the layout lacks the id, hence the check. Rows with 7 or
        // fewer columns, or a null column 7, hide the field; an 8-column row with item[7] = "X12"
        // shows "Ref. Fabricante: X12".
        if(Company.isAlapont() && tvReferenciaE != null){
            if(item.length > 7 && item[7] != null) {
                tvReferenciaE.setVisibility(View.VISIBLE);
                tvReferenciaE.setText(String.format("Ref. Fabricante: %s", item[7]));
            } else {
                tvReferenciaE.setVisibility(View.GONE);
            }
        }
        tvUbicacion.setText(item[4]);

        // Index 8 is read when length > 8; index 9 only when the row is long enough to have it.
        if(Company.isExcel() && item.length > 8) {
            // Both stock views are null-checked because layouts without those ids are accepted.
            if (tvStock != null) {
                tvStock.setText(String.format("Stock: %s", StringUtils.noNull(item[8])));
            }
            if (tvStockM != null) {
                tvStockM.setText(String.format("Stock Máximo: %s", StringUtils.noNull(item.length > 9 ? item[9] : null)));
                tvStockM.setVisibility(View.VISIBLE);
            }
        }

        return nuevaVista;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new StockFilter();
        }
        return filter;
    }

    /**
     * Collects column 0 of every row in allItems in list order, ignoring the current filter;
     * duplicate codes are kept.
     */
    public ArrayList<String> getAlLCodes(){

        ArrayList<String> codes = new ArrayList<>();

        for(String[] item : allItems){
            codes.add(item[0]);
        }

        return codes;
    }

    private class StockFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            List<String[]> filteredItems = new ArrayList<>();

            // A null or empty constraint publishes allItems itself rather than a copy, so subItems
            // and allItems become one object again.
            if (constraint == null || constraint.toString().isEmpty()) {
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            } else {
                // Lowercased with the default locale and matched as a substring against the
                // lowercased name (column 1, skipped when null) or code (column 0); for example,
                // "ab" matches code "AB12".
                String filter = constraint.toString().toLowerCase();
                for (String[] item : allItems) {


                    if((item[1] != null && item[1].toLowerCase().contains(filter)) || item[0].toLowerCase().contains(filter))
                        filteredItems.add(item);
                }

                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The unchecked cast relies on performFiltering always storing a List of String arrays
            // in results.values.
            StockAdapter.this.subItems = (List<String[]>) results.values;
            StockAdapter.this.notifyDataSetChanged();
        }
    }
}
