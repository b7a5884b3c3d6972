/*
 * Backs a checkable, searchable list of ElementoFirmaExterna rows. The full list is kept in
 * allItems and the visible one in subItems; getItem, getCount and getView all read subItems, so
 * the rows shown follow the latest filter result. The inner filter matches the query as a
 * case-insensitive substring of each item's address, town, reference and code, and publishResults
 * swaps subItems and refreshes the list. Checkbox changes are written into the item's seleccionado
 * flag, so a selection stays with its item across filtering and view recycling.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.ElementoFirmaExterna;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemsFirmasExternasAdapter extends ArrayAdapter<ElementoFirmaExterna>
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * allItems is the same list passed to the superclass, and subItems starts as that same
     * reference until a filter result replaces it.
     */
    protected List<ElementoFirmaExterna> allItems;
    protected List<ElementoFirmaExterna> subItems;

    @Override
    public ElementoFirmaExterna getItem(int position) {
        // Indexes subItems rather than the superclass list, so positions refer to the currently
        // filtered rows.
        return subItems.get(position);
    }

    private int resource;
    protected Filter filter;

    public ItemsFirmasExternasAdapter(Context context, int layout,
                                      List<ElementoFirmaExterna> itemsCheckea) {
        super(context, layout, itemsCheckea);
        resource = layout;
        this.allItems = itemsCheckea;
        this.subItems = allItems;
    }

    @Override
    public int getCount() {
        // Reports zero rows if reading the size of subItems throws.
        int c = 0;
        try {
            c = subItems.size();
        } catch (Exception e) {
            c = 0;
        }
        return c;
    }

    @Override
    public Filter getFilter() {
        // Created lazily on first request and reused by every later call.
        if (filter == null) {
            filter = new ItemsFirmasExternasFilter();
        }
        return filter;
    }

    /**
     * Este metodo se llama en base al número de elementos de la lista, es decir
     * por cada render para cada uno de nuestros objetos en el array llamará a
     * este metodo donde debemos inflar con nuestro layout personalizado y
     * setearle los valores de la información
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ElementoFirmaExterna item = getItem(position);
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(resource, null);
        }

        TextView tipo = (TextView) view.findViewById(R.id.tipo);
        TextView fecha = (TextView) view.findViewById(R.id.fecha);
        TextView codigoAparato = (TextView) view
                .findViewById(R.id.codigo_aparato);
        TextView poblacionAparato = (TextView) view
                .findViewById(R.id.poblacion_aparato);
        TextView domicilioAparato = (TextView) view
                .findViewById(R.id.domicilio_aparato);
        TextView rae = (TextView) view.findViewById(R.id.rae);
        TextView codigoAdmin = (TextView) view.findViewById(R.id.codigoAdmin);

        tipo.setText(item.getTipo());
        fecha.setText(item.getFecha());
        codigoAparato.setText(item.getCodigoAparato());
        poblacionAparato.setText(item.getPoblacionAparato());
        domicilioAparato.setText(item.getDomicilioAparato());

        String nombreAdmin = null;
        // Builds a "- name" suffix only when the administrator name is not empty; for code "A1"
        // and name "Ruiz" the label reads "Administrador: A1- Ruiz".
        nombreAdmin = (!StringUtils.isEmpty(item.getNombreAdministrador())) ? String.format("- %s", item.getNombreAdministrador())
                : null;

        if (StringUtils.isEmpty(item.getCodigoAdmin())) {
            codigoAdmin.setText("Sin Administrador");
        } else {
            codigoAdmin.setText("Administrador: " + item.getCodigoAdmin() + StringUtils.noNull(nombreAdmin));
        }


        String numRAE = item.getNumRAE();
        String referenciaAparato = item.getReferenciaAparato();

        if (!StringUtils.isEmpty(referenciaAparato)) {
            if (!StringUtils.isEmpty(numRAE)) {
            }
        }

        //Sólo pintamos el administrador cuando en la lista esté por primera vez
        codigoAdmin.setVisibility(View.VISIBLE);
        // Hides the administrator line when the previous visible row has the same administrator
        // code, so for codes A, A, B it shows only on rows 0 and 2. It is set back to VISIBLE
        // first because a recycled view may still be GONE.
        if (position > 0) {
            ElementoFirmaExterna anterior = getItem(position - 1);
            if (anterior != null) {
                if (StringUtils.isEquals(anterior.getCodigoAdmin(), item.getCodigoAdmin())) {
                    codigoAdmin.setVisibility(View.GONE);
                }
            }
        }


        rae.setText(referenciaAparato);


        CheckBox cb = (CheckBox) view.findViewById(R.id.selected);
        // Removing the listener before setChecked keeps the programmatic state change from
        // reaching onCheckedChanged; the tag is set first so later user clicks update this row's
        // item.
        cb.setOnCheckedChangeListener(null);
        cb.setTag(item);
        cb.setChecked(item.isSeleccionado());
        cb.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the item bound to this checkbox in getView.
        ElementoFirmaExterna m = (ElementoFirmaExterna) buttonView.getTag();
        if (m != null) {
            m.setSeleccionado(isChecked);
        }

    }

    private class ItemsFirmasExternasFilter extends Filter {

        private String getInfo(ElementoFirmaExterna item) {
            // Fields are joined with commas, so a query containing a comma can match across two
            // adjacent fields.
            return item.getDomicilioAparato() + "," + item.getPoblacionAparato() + ","
                    + item.getReferenciaAparato() + "," + item.getCodigoAparato();
        }

        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<ElementoFirmaExterna> newList = new ArrayList<ElementoFirmaExterna>();

            // A null or empty query leaves results.values null, which publishResults turns back
            // into the full list.
            if (prefix == null || prefix.toString().isEmpty()) {

            } else {
                // Lowercased once here so each item's lowercased text is compared against it.
                prefix = prefix.toString().toLowerCase();
                for (int i = 0; i < allItems.size(); i++) {
                    String info = null;
                    ElementoFirmaExterna it = allItems.get(i);

                    info = getInfo(it);

                    if (info.toLowerCase().contains(prefix)) {
                        newList.add(it);
                    }
                }

                results.values = newList;
                results.count = newList.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // A non-null result, even an empty list, replaces the visible rows; only a null result
            // restores allItems.
            if (results != null && results.values != null) {

                subItems = (List<ElementoFirmaExterna>) results.values;
            } else {
                subItems = allItems;
            }
            // Makes the list redraw with the new subItems.
            notifyDataSetChanged();
        }
    }
}
