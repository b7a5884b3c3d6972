/*
 * Displays rows of string arrays as device cards and reads a different set of columns depending on
 * each row's length. It also filters the rows by address text. allItems keeps every row and
 * subItems the rows shown; getCount and getItem use subItems, while findByCodigoAparato scans
 * allItems. The filter builds its match off the UI thread, and publishResults swaps subItems
 * before redrawing. The caller passes in the column that flags a recovered row.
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

public class LineasExtintorAdapter extends ArrayAdapter<String[]> {
    /**
     * Column index compared with "-1" to decide the recovered icon; it is only read for rows
     * longer than 15 entries.
     */
    private int indexRecuperadoColumn;

    private int resource = 0;
    private List<String[]> allItems;
    private List<String[]> subItems;

    public LineasExtintorAdapter(Context ctx, int res, List<String[]> list, int _indexRecuperadoColumn) {
        super(ctx, res, list);
        this.resource = res;
        allItems = list;
        subItems = list;
        indexRecuperadoColumn = _indexRecuperadoColumn;
    }

    @Override
    public int getCount() {
        try {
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
     * Matches on column 4, the code shown in each card, over all rows whatever the filter. Returns
     * null when the code is null or no row matches.
     */
    public String[] findByCodigoAparato(String codigo) {
        if(codigo==null)
            return null;

        for (String[] linea : allItems) {
            if (StringUtils.isEquals(linea[4], codigo)) {
                return linea;
            }
        }
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        String[] linea = getItem(position);

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(resource, null);
        }

        TextView fechaEngrase = view.findViewById(R.id.fecha_engrase);
        TextView codigoAparato = view.findViewById(R.id.codigo_aparato);
        TextView nombreAparato = view.findViewById(R.id.nombre_aparato);
        TextView poblacionAparato = view.findViewById(R.id.poblacion_aparato);
        TextView domicilioAparato = view.findViewById(R.id.domicilio_aparato);
        TextView modeloAparato = view.findViewById(R.id.modelo);

        // The date view is optional in the layout, unlike the other text views, which are used
        // without a null check.
        if (fechaEngrase != null) {
            fechaEngrase.setText(linea[3]);
        }
        codigoAparato.setText(linea[4]);
        domicilioAparato.setText(linea[5]);
        poblacionAparato.setText(linea[6]);

        // Rows with more than 15 columns take name and model from 21 and 22 and may show the
        // recovered icon, so they need at least 23 entries. Shorter rows use 11 and 12 and leave
        // the icon alone. Example: a 23-column row shows linea[21] as its name, a 13-column row
        // shows linea[11].
        if (linea.length > 15) {
            nombreAparato.setText(linea[21]);
            modeloAparato.setText(linea[22]);

            View iconRecuperado = view.findViewById(R.id.recuperado);
            if (iconRecuperado != null) {
                // "-1" hides the icon and anything else shows it; both are set because the view
                // may be recycled.
                if (StringUtils.isEquals("-1", linea[indexRecuperadoColumn])) {
                    iconRecuperado.setVisibility(View.GONE);
                } else {
                    iconRecuperado.setVisibility(View.VISIBLE);
                }
            }
        } else {
            nombreAparato.setText(linea[11]);
            modeloAparato.setText(linea[12]);
        }
        return view;
    }

    private class LineaEngrasesFilter extends Filter {
        /**
         * Joins domicilio, población and columns 7 and 8 with commas for the search. Column 4, the
         * code, is not part of it.
         */
        private String getInfo(String[] linea) {
            return new StringBuilder(linea[5])
                    .append(",")
                    .append(linea[6])
                    .append(",")
                    .append(linea[7])
                    .append(",")
                    .append(linea[8])
                    .toString();
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<String[]> filtered = new ArrayList<String[]>();
            // Empty text hands back allItems itself, restoring the full list.
            if (prefix == null || prefix.toString().length() <= 0) {
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            } else {
                // Both sides are lowercased, so "MADRID" matches a row whose población is
                // "Madrid".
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
            // Swaps the visible rows on the UI thread and triggers a redraw.
            subItems = (List<String[]>) results.values;
            notifyDataSetChanged();
        }
    }

    private Filter filter;

    @Override
    public Filter getFilter() {
        // Built on first use and reused after that.
        if (filter == null) {
            filter = new LineaEngrasesFilter();
        }
        return filter;
    }


}
