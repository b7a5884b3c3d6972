/*
 * Shows work orders in a list row layout and narrows them with a text filter. The full list passed
 * in is kept in allItems and the visible subset in subItems. The filter builds a new subset on a
 * worker thread from allItems, and publishResults swaps it into subItems, which getCount, getItem
 * and getView then read. Each row joins the order with its apparatus and company, both looked up
 * in DataContext. Three flags chosen at construction decide whether planning data, customer and
 * salesperson details, and the recovered badge are shown.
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
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Empresa;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrdenesTrabajoCatalanaAdapter extends ArrayAdapter<OrdenTrabajo> {
    private Filter filter;
    /**
     * Visible subset. It starts as the caller's list and is replaced by each published filter
     * result, so positions given to getItem refer to this list.
     */
    private List<OrdenTrabajo> subItems;
    private final List<OrdenTrabajo> allItems;
    private final boolean showInfoPuerta;
    private final boolean showDatosOt;
    private final boolean showRecuperado;
    private final int resource;

    public OrdenesTrabajoCatalanaAdapter(Context context, int resource, List<OrdenTrabajo> items, boolean showDatosOt, boolean showInfoPuerta, boolean showRecuperado) {
        super(context, resource, items);
        this.resource = resource;
        this.allItems = items;
        this.subItems = items;
        this.showDatosOt = showDatosOt;
        this.showInfoPuerta = showInfoPuerta;
        this.showRecuperado = showRecuperado;
    }

    @Override
    public int getCount() {
        // A null subset makes size() throw, and the catch reports zero rows instead.
        try{
            return subItems.size();
        }
        catch(Exception e){
            return 0;
        }
    }

    /**
     * Overrides the ArrayAdapter lookup so positions index the filtered subset rather than the
     * full list.
     */
    public OrdenTrabajo getItem(int i) {
        return subItems.get(i);
    }

    /**
     * Searches the full list, not the filtered subset, and returns the first order whose apparatus
     * code matches. Returns null for a null code or when nothing matches.
     */
    public OrdenTrabajo findByCodigoAparato(String codigoAparato) {
        if (codigoAparato == null) {
            return null;
        }
        for (OrdenTrabajo item : this.allItems) {
            if (StringUtils.isEquals(item.getCodigoAparato(), codigoAparato)) {
                return item;
            }
        }
        return null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each optional view below is explicitly shown or hidden for every
        // item rather than relying on the layout default.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(this.resource, null);
        }

        OrdenTrabajo item = getItem(position);
        if (item == null) {
            return v;
        }

        // Looked up once and reused for the RAE and reference fields; when it is null those blocks
        // are skipped.
        Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item.getCodigoAparato());

        // Several of these views are optional in the layout, which is why most are null-checked
        // before use.
        TextView fecha = (TextView) v.findViewById(R.id.fecha_engrase);
        TextView codigo = (TextView) v.findViewById(R.id.codigo_aparato);
        TextView poblacion = (TextView) v.findViewById(R.id.poblacion_aparato);
        TextView domicilio = (TextView) v.findViewById(R.id.domicilio_aparato);
        TextView rae = (TextView) v.findViewById(R.id.rae);
        TextView referencia = (TextView) v.findViewById(R.id.referencia);
        TextView ejercicioMes = (TextView) v.findViewById(R.id.ejercicio_mes);
        TextView info = (TextView) v.findViewById(R.id.info);
        TextView contrato = (TextView) v.findViewById(R.id.contrato);
        TextView clienteAparato = (TextView) v.findViewById(R.id.cliente_aparato);
        TextView separador = (TextView) v.findViewById(R.id.separador);
        TextView empresa = (TextView) v.findViewById(R.id.empresa);

        if (fecha != null) {
            fecha.setText(StringUtils.getStringDate(item.getFechaOT()));
        }

        // Example: negocio A, number 123 and apparatus X9 give "Nº OT: A/123 - X9". Without an
        // apparatus code only "Nº OT: A/123" is shown.
        String ot = String.format("Nº OT: %s/%s", item.getNegocio(), item.getNumOT());
        if (item.getCodigoAparato() == null) {
            codigo.setText(ot);
        } else {
            codigo.setText(String.format("%s - %s", ot, item.getCodigoAparato()));
        }

        domicilio.setText(item.getDomicilioAparato());
        if (clienteAparato != null) {
            clienteAparato.setVisibility(View.GONE);
        }
        // With the customer-door flag, the address line is prefixed by the customer name on its
        // own line. When the address is empty, the name replaces it.
        if (this.showInfoPuerta) {
            if (StringUtils.isEmpty(item.getNombreCliente()) == false && StringUtils.isEmpty(item.getDomicilioAparato()) == false) {
                domicilio.setText(item.getNombreCliente() + "\n" + item.getDomicilioAparato());
            }
            else if (StringUtils.isEmpty(item.getNombreCliente()) == false) {
                domicilio.setText(item.getNombreCliente());
            }
            else {
                domicilio.setText(item.getDomicilioAparato());
            }
        }
        poblacion.setText(item.getPoblacionAparato());

        if(info!=null) {
            String infoText = "";

            // The planned hours line is always appended, so infoText is non-empty whenever this
            // flag is set and the view is hidden only when the flag is off. Example: a priority
            // order without a start date and 4 planned hours yields "Prioritaria: SI", a line
            // break, then "Nº horas previstas: 4".
            if (this.showDatosOt) {
                String infoPrioritaria = "";
                if (item.isPrioritaria()) {
                    infoPrioritaria = "Prioritaria: SI";
                }
                if (item.getFechaInicioPrevista() != null) {
                    if (!StringUtils.isEmpty(infoPrioritaria))
                        infoPrioritaria += "\n" + "Fec. Inicio. Prevista: " + StringUtils.getStringDate(item.getFechaInicioPrevista());
                    else
                        infoPrioritaria += "Fec. Inicio. Prevista: " + StringUtils.getStringDate(item.getFechaInicioPrevista());
                }

                infoText = infoPrioritaria + (StringUtils.isEmpty(infoPrioritaria) ? "" : "\n") + "Nº horas previstas: " + item.getNumHorasPrevistas();
            }

            if (StringUtils.isEmpty(infoText)==false) {
                info.setVisibility(View.VISIBLE);
                info.setText(infoText);

            } else {
                info.setVisibility(View.GONE);
            }
        }

        if (ejercicioMes != null) {
            ejercicioMes.setVisibility(View.GONE);
        }

        if (separador != null) {
            separador.setVisibility(View.VISIBLE);
        }
        if (empresa != null) {
            empresa.setVisibility(View.VISIBLE);
            String empresaText = null;
            // An empty company code shows the bare label. A code not found in DataContext leaves
            // empresaText null, which clears the view's text.
            if (StringUtils.isEmpty(item.getCodigoEmpresa())==false) {
                Empresa empresaOt = DataContext.getEmpresas().getById(item.getCodigoEmpresa());
                if (empresaOt!=null) {
                    empresaText = String.format("Empresa: %s %s", empresaOt.getCodigo(), empresaOt.getNombre());
                }
            } else {
                empresaText = "Empresa:";
            }

            empresa.setText(empresaText);
        }
        // The badge is shown only when the orders store reports recovered data for this item.
        if (this.showRecuperado) {
            View recuperado = v.findViewById(R.id.recuperado);
            if (recuperado!=null) {
                if (DataContext.getOrdenesTrabajo().hasRecuperados(item)==false) {
                    recuperado.setVisibility(View.GONE);
                }else{
                    recuperado.setVisibility(View.VISIBLE);
                }
            }
        }

        // Layouts without a separate reference view put RAE and reference together in the rae
        // view. Layouts with one split them and hide whichever is empty.
        if(referencia==null) {
            if (aparato != null) {
                if (StringUtils.isEmpty(aparato.getNumRAE()) == false) {
                    rae.setText("RAE: " + aparato.getNumRAE() + "  " + aparato.getReferenciaAparato());
                } else {
                    rae.setText(aparato.getReferenciaAparato());
                }
            }
        }else {

            if (aparato != null) {
                if (StringUtils.isEmpty(aparato.getNumRAE()) == false) {
                    rae.setText("RAE: " + aparato.getNumRAE());
                    rae.setVisibility(View.VISIBLE);
                } else {
                    rae.setText(null);
                    rae.setVisibility(View.GONE);
                }

                if (StringUtils.isEmpty(aparato.getReferenciaAparato()) == false) {
                    referencia.setText("Ref: " + aparato.getReferenciaAparato());
                    referencia.setVisibility(View.VISIBLE);
                } else {
                    referencia.setVisibility(View.GONE);
                }
            }

            // Looked up only in the branch whose layout has a separate reference view.
            TextView numParteDorderel = (TextView) v.findViewById(R.id.num_parte_dorderel);
            if (numParteDorderel != null) {
                if (StringUtils.isEmpty(item.getNombreOT())==false) {
                    numParteDorderel.setVisibility(View.VISIBLE);
                    numParteDorderel.setText("Nº Parte: " + item.getNombreOT());
                } else {
                    numParteDorderel.setVisibility(View.GONE);
                }
            }
        }

        if (contrato != null) {
            contrato.setVisibility(View.GONE);
        }

        // Runs after the RAE blocks, so with the customer-door flag the rae view shows the
        // salesperson code and name instead. Its visibility is left as set above.
        if (this.showInfoPuerta) {
            rae.setText("Comercial: "+item.getCodigoComercial()+" - "+item.getNombreComercial());
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new OrdenTrabajoFilter();
        return filter;
    }

    /**
     * Keeps orders whose comma-joined searchable text contains the lowercased constraint as a
     * substring.
     */
    private class OrdenTrabajoFilter extends Filter {

        private String getInfo(OrdenTrabajo ot) {
            if (ot == null) {
                return null;
            }
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(ot.getCodigoAparato());

            // Null fields are concatenated as the text null. The apparatus fields fall back to
            // empty when no apparatus is found.
            String infoOt = ot.getDomicilioAparato() + "," + ot.getPoblacionAparato() + "," + ot.getCodigoAparato() + "," + (aparato != null ? aparato.getNumRAE() : "") + "," + (aparato != null ? aparato.getReferenciaAparato() : "") +
                    "," + ot.getNombreOT() + "," + ot.getNumOT() + "," + ot.getNombreCliente() + "," + ot.getDomicilioAparato() + "," + ot.getPoblacionCliente() + "," + (aparato != null ? aparato.getNombreCliente() : "");
            // With the customer-door flag, the searchable text is replaced entirely by apparatus
            // address, town, RAE, reference and salesperson, so order number and customer name no
            // longer match.
            if (OrdenesTrabajoCatalanaAdapter.this.showInfoPuerta) {
                infoOt = (aparato != null ? aparato.getDomicilioAparato() : "") + "," + (aparato != null ? aparato.getPoblacionAparato() : "") +
                        "," + (aparato != null ? aparato.getNumRAE() : "") + "," + (aparato != null ? aparato.getReferenciaAparato() : "") + "," + ot.getCodigoComercial() + "," + ot.getNombreComercial();
            }
            return infoOt;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            Object lock;
            ArrayList<OrdenTrabajo> recordList = new ArrayList<OrdenTrabajo>();

            // Runs on a worker thread. A non-empty constraint builds a fresh list, so the full
            // list is never modified.
            if (constraint != null && constraint.toString().isEmpty() == false) {
                String value = constraint.toString().toLowerCase();
                for (OrdenTrabajo item : OrdenesTrabajoCatalanaAdapter.this.allItems) {

                    String info = getInfo(item).toLowerCase();
                    if (info.contains(value)) {
                        recordList.add(item);
                    }
                }
                results.values = recordList;
                results.count = recordList.size();
            } else {
                // A null or empty constraint publishes the full list itself, locking on it while
                // its size is read.
                lock = OrdenesTrabajoCatalanaAdapter.this.allItems;
                synchronized (lock) {
                    results.values = OrdenesTrabajoCatalanaAdapter.this.allItems;
                    results.count = OrdenesTrabajoCatalanaAdapter.this.allItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence contentText, FilterResults results) {
            // Runs on the UI thread. Replacing subItems and then notifying makes the list re-read
            // getCount and getView from the new subset.
            OrdenesTrabajoCatalanaAdapter.this.subItems = (List<OrdenTrabajo>) results.values;
            OrdenesTrabajoCatalanaAdapter.this.notifyDataSetChanged();
        }
    }
}
