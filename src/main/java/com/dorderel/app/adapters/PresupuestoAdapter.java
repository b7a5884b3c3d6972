/*
 * Lists budgets with an optional administrator heading and a text filter. allItems keeps the full
 * list given to the constructor, and subItems is what getCount, getItem and getView read; both
 * start as the same list. The filter builds a subset off the UI thread, and publishResults swaps
 * subItems and refreshes, leaving the base adapter's own list untouched. With porAdministrador,
 * each run of consecutive rows with the same administrator code shows the name once, on its first
 * row.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Presupuesto;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PresupuestoAdapter extends ArrayAdapter<Presupuesto> {

    private final int resource;
    protected Filter filter;
    /**
     * The same list object that is handed to super; filtering only reads it.
     */
    protected final List<Presupuesto> allItems;
    protected List<Presupuesto> subItems;
    protected boolean porAdministrador;

    public PresupuestoAdapter(Context context, int resource, List<Presupuesto> items, boolean porAdministrador) {
        super(context, resource, items);
        this.resource = resource;
        this.allItems = items;
        this.subItems = items;
        this.porAdministrador = porAdministrador;
    }

    @Override
    public int getCount() {
        // When the constructor got a null list, size() throws and the count falls back to 0.
        try {
            return subItems.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Presupuesto getItem(int i) {
        return subItems.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(resource, null);
        }

        Presupuesto p = getItem(position);
        if (p == null)
            return v;

        TextView txtAdministrador = v.findViewById(R.id.txt_administrador);
        // For codes A, A, B at positions 0 to 2, the heading shows on rows 0 and 2 and is hidden
        // on row 1; a code that appears again after another code gets a new heading.
        int administradorVisible = porAdministrador ? View.VISIBLE : View.GONE;
        if (porAdministrador) {
            if (position > 0) {
                Presupuesto before = getItem(position - 1);
                if (before != null) {
                    if (StringUtils.isEquals(before.getCodigoAdministrador(), p.getCodigoAdministrador()))
                        administradorVisible = View.GONE;
                }
            }
            if (administradorVisible == View.VISIBLE) {
                // The name comes from DataContext by code; an unknown administrator or an empty
                // name shows the sin_administrador string.
                Administrador administrador = DataContext.getAdministradores().getByCodigo(p.getCodigoAdministrador());
                if (administrador == null || StringUtils.isEmpty(administrador.getNombre()))
                    txtAdministrador.setText(R.string.sin_administrador);
                else
                    txtAdministrador.setText(administrador.getNombre());
            }
        }
        txtAdministrador.setVisibility(administradorVisible);

        // Each remaining field is null-checked, so layouts without some of these views still bind.
        TextView txtReferencia = v.findViewById(R.id.txt_referencia);
        if (txtReferencia != null)
            txtReferencia.setText(p.getReferencia());

        TextView txtFecha = v.findViewById(R.id.txt_fecha);
        if (txtFecha != null)
            txtFecha.setText(String.format("Fecha: %s", DateFormat.format("dd/MM/yyyy", p.getFecha())));

        TextView txtAparato = v.findViewById(R.id.txt_codigo_aparato);
        if (txtAparato != null)
            txtAparato.setText(String.format("%s - %s", p.getCodigoAparato(), p.getNombreAparato()));

        TextView txtDomicilio = v.findViewById(R.id.txt_domicilio_aparato);
        if (txtDomicilio != null) {
            // The current address of the equipment record in DataContext is preferred; the address
            // stored in the budget is used only when no record matches.
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(p.getCodigoAparato());
            if (aparato != null)
                txtDomicilio.setText(StringUtils.noNull(aparato.getDomicilioAparato()));
            else
                txtDomicilio.setText(StringUtils.noNull(p.getDomicilioAparato()));
        }

        TextView txtPoblacion = v.findViewById(R.id.txt_poblacion_aparato);
        if (txtPoblacion != null)
            txtPoblacion.setText(StringUtils.noNull(p.getPoblacionAparato()));

        TextView txtLocalidad = v.findViewById(R.id.txt_localidad_aparato);
        if (txtLocalidad != null)
            txtLocalidad.setText(StringUtils.noNull(p.getLocalidadAparato()));

        TextView txtSituacion = v.findViewById(R.id.txt_situacion);
        if (txtSituacion != null) {
            String situacion = String.format("Situación: %s - %s", StringUtils.noNull(p.getSituacion()), StringUtils.noNull(p.getSituacionAsText()));
            // Only for situation "ACE" with an acceptance date, the date is appended straight
            // after the situation text, giving "…ACE - textFecha: dd/MM/yyyy".
            if (StringUtils.isEquals(p.getSituacion(), "ACE") && p.getFechaAceptacion() != null) {
                situacion += "Fecha: " + DateFormat.format("dd/MM/yyyy", p.getFechaAceptacion());
            }
            txtSituacion.setText(situacion);
        }

        TextView txtTipo = v.findViewById(R.id.txt_tipo);
        if (txtTipo != null)
            txtTipo.setText(StringUtils.noNull(p.getTipo()));

        return v;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new PresupuestosFilter();

        return filter;
    }

    private class PresupuestosFilter extends Filter {

        /**
         * Joins name, address, town, budget number and equipment code with commas, so a search can
         * match across fields: name "Torre" and address "Mayor 1" give "Torre,Mayor 1,…", which
         * contains "re,ma".
         */
        private String getInfo(Presupuesto p) {
            return StringUtils.noNull(p.getNombreAparato()) + "," +
                    StringUtils.noNull(p.getDomicilioAparato()) + "," +
                    StringUtils.noNull(p.getPoblacionAparato()) + "," +
                    StringUtils.noNull(p.getNumeroPresupuesto()) + "," +
                    StringUtils.noNull(p.getCodigoAparato());
        }

        @Override
        protected FilterResults performFiltering(CharSequence text) {
            FilterResults results = new FilterResults();
            ArrayList<Presupuesto> lista = new ArrayList<>();
            // Null or empty text returns allItems itself, which brings back the full list.
            if (text != null && !text.toString().isEmpty()) {
                String s = text.toString().toLowerCase();
                allItems.stream().filter(p -> getInfo(p).toLowerCase().contains(s)).forEach(lista::add);
                results.values = lista;
                results.count = lista.size();
            } else {
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            //noinspection unchecked
            subItems = (List<Presupuesto>) results.values;
            PresupuestoAdapter.this.notifyDataSetChanged();
        }
    }
}
