/*
 * Lists minute points with group and subgroup headings, showing each heading only when it differs
 * from the row above. Positions refer to subItems, the filtered view of allItems, so headings
 * follow the filtered order. The two companies checked in getView hide both headings. The filter
 * matches a code prefix, and for those same companies it also matches text inside the description;
 * publishResults swaps subItems and refreshes.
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
import com.dorderel.app.R;
import com.dorderel.models.PuntoActa;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PuntosActaAdapter extends ArrayAdapter<PuntoActa> {

    int resource;
    private List<PuntoActa> allItems;
    private List<PuntoActa> subItems;
    private Filter filter;

    public PuntosActaAdapter(Context context, int resource, List<PuntoActa> items) {
        super(context, resource, items);
        this.resource = resource;
        this.allItems = items;
        this.subItems = items;
    }

    @Override
    public int getCount() {
        try {
            return subItems.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public PuntoActa getItem(int i) {
        return subItems.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PuntoActa punto = getItem(position);
        View view = convertView;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(resource, null);
        }

        // Group and subgroup are compared with the previous row separately. For rows (G1,S1),
        // (G1,S2), (G2,S2), row 1 shows only its subgroup, and row 2 shows only its group, because
        // S2 equals the subgroup above even though the group changed.
        int grupoVisibility = View.VISIBLE;
        int subGrupoVisibility = View.VISIBLE;
        if (position > 0) {
            PuntoActa before = getItem(position - 1);
            if (before != null) {
                if (StringUtils.isEquals(before.getGrupo(), punto.getGrupo()))
                    grupoVisibility = View.GONE;
                if (StringUtils.isEquals(before.getSubGrupo(), punto.getSubGrupo()))
                    subGrupoVisibility = View.GONE;
            }
        }

        TextView txtCodigo = view.findViewById(R.id.codigo_punto);
        TextView txtDescripcion = view.findViewById(R.id.descripcion_punto);
        TextView txtGrupo = view.findViewById(R.id.codigo_grupo);
        TextView txtSubGrupo = view.findViewById(R.id.codigo_sub_grupo);

        txtGrupo.setVisibility(grupoVisibility);
        txtSubGrupo.setVisibility(subGrupoVisibility);

        txtCodigo.setText(punto.getCodigo());
        txtDescripcion.setText(punto.getDescripcion());

        // This check overrides the visibility worked out above and leaves the heading texts unset,
        // since they are hidden.
        if (Company.isAlapont() || Company.isRuiz()) {
            txtGrupo.setVisibility(View.GONE);
            txtSubGrupo.setVisibility(View.GONE);
        } else {
            txtGrupo.setText(punto.getGrupo() + " - " + punto.getDescripcionGrupo());
            txtSubGrupo.setText(punto.getSubGrupo() + " - " + punto.getDescripcionSubGrupo());
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new PuntosActaFilter();

        return filter;
    }

    private class PuntosActaFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence text) {
            FilterResults results = new FilterResults();
            List<PuntoActa> lista = new ArrayList<>();
            // The code must start with the lowercased text, so "12" matches code "12.3" but not
            // "3.12". Description containment is tried only when the prefix fails and only for the
            // two companies.
            if (text != null && text.toString().length() > 0) {
                 String s = text.toString().toLowerCase();
                 for (PuntoActa punto: allItems) {
                     // s is already a String, so toString() returns it unchanged.
                     if (punto.getCodigo().toLowerCase().startsWith(s.toString())) {
                         lista.add(punto);
                     }
                     else {
                         if (Company.isAlapont() || Company.isRuiz()) {
                             if (punto.getDescripcion().toLowerCase().contains(s.toString()))
                                 lista.add(punto);
                         }
                     }
                 }
                 results.values = lista;
                 results.count = lista.size();
            }
            else {
                // Null or empty text publishes allItems itself, restoring the full list.
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Later getItem positions, and the heading comparisons in getView, refer to this list.
            subItems = (List<PuntoActa>) results.values;
            notifyDataSetChanged();
        }
    }
}
