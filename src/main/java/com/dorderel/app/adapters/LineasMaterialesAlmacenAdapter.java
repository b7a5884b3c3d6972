/*
 * Renders each warehouse material movement (MaterialAlmacen) as a row in an ArrayAdapter-backed
 * list. getView reuses or inflates the row and fills in the movement number and dates. It then
 * branches on the Company configuration: one branch shows only the observations; the other looks
 * up the device through DataContext, shows the OT reference and builds one coloured TextView per
 * material line. Material lines are fetched from DataContext the first time an item is drawn and
 * kept on the item, so DataContext must be ready before the list is shown.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class LineasMaterialesAlmacenAdapter extends ArrayAdapter<MaterialAlmacen>
{
    private int resource;
    /**
     * isActive and showUrgentes are fixed at construction; the whole row turns red only when both
     * are true.
     */
    private boolean isActive;
    private boolean showUrgentes;

    public LineasMaterialesAlmacenAdapter(Context context, int resource, List<MaterialAlmacen> objects, boolean isActive, boolean showUrgentes)
    {
        super(context, resource, objects);

        this.resource = resource;
        this.isActive = isActive;
        this.showUrgentes = showUrgentes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MaterialAlmacen o = getItem(position);

        View v = convertView;
        // A row is inflated only when no recycled view is passed in; inflating with a null parent
        // means the layout's root layout params are not applied.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        TextView txtMovimiento = (TextView) v.findViewById(R.id.lin1);
        TextView txtFecha = (TextView) v.findViewById(R.id.lin2);
        TextView txtAparato = (TextView) v.findViewById(R.id.lin3);
        TextView txtOT = (TextView) v.findViewById(R.id.lin4);
        TextView txtObservaciones = (TextView) v.findViewById(R.id.lin5);
        TextView txtExtra = (TextView) v.findViewById(R.id.lin6);
        View h6 = v.findViewById(R.id.h6);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.lines);

        // lin6 is never filled and is hidden on every row.
        txtExtra.setVisibility(View.GONE);

        if (showUrgentes && isActive)
            v.setBackgroundColor(Color.RED);

        txtMovimiento.setText("N\u00ba MOVIMIENTO: " + o.getCodMov());

        // The delivery-date label depends on the Company configuration. When the movement has a
        // date but no delivery date, the label is still appended with nothing after it.
        String info = ", Fecha Entrega: ";
        if (Company.isSerki() || Company.isElevabal()) info = ", Fecha Prevista De Entrega: ";

        // Both dates are printed as dd/MM/yyyy after their labels. When the movement date is null,
        // neither branch runs and the date view is not set.
        if (o.getFecha() != null && o.getFechaEntrega() != null)
            txtFecha.setText("Fecha: " + android.text.format.DateFormat.format("dd/MM/yyyy", o.getFecha()) + info + android.text.format.DateFormat.format("dd/MM/yyyy", o.getFechaEntrega()));
        else if (o.getFecha() != null)
            txtFecha.setText("Fecha: " + android.text.format.DateFormat.format("dd/MM/yyyy", o.getFecha()) + info);

        // In this configuration the device view holds the observations and the OT, observations
        // and h6 views are hidden, so no material lines are built.
        if (Company.isAsvall())
        {
            txtAparato.setText(o.getObservaciones());
            txtOT.setVisibility(View.GONE);
            txtObservaciones.setVisibility(View.GONE);
            h6.setVisibility(View.GONE);
        }
        else
        {
            // Looks up the device by code. When it is found, its address follows the code, e.g.
            // code A1 with address X gives "Aparato: A1-X"; otherwise the row shows just "Aparato:
            // A1".
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(o.getCodigoAparato());

            if (aparato != null)
                txtAparato.setText(String.format("Aparato: %s-%s", StringUtils.noNull(o.getCodigoAparato()), StringUtils.noNull(aparato.getDomicilioAparato())));
            else
                txtAparato.setText(String.format("Aparato: %s", StringUtils.noNull(o.getCodigoAparato())));

            // The OT reference joins three parts with slashes, e.g. 2, A and 15 give "2/A/15". The
            // view is hidden whenever the OT number is empty, even if the other two parts are set.
            txtOT.setText(String.format("%s/%s/%s", StringUtils.noNull(o.getEjeOT()), StringUtils.noNull(o.getNegOT()), StringUtils.noNull(o.getNumOT())));
            txtOT.setVisibility(StringUtils.isEmpty(o.getNumOT()) ? View.GONE : View.VISIBLE);


            //TODO: Provisional cargar lineas al vuelo. Esta llamada se produce cuando se va a pintar cada elemento
            //      Habria que cargarlas todas asincronas
            if (o.getLineas() == null)
                o.setLineas(DataContext.getMaterialesAlmacen().getLineasByCodMov(o.getCodMov()));

            // The observations view is hidden when the text is empty.
            txtObservaciones.setText(o.getObservaciones());
            txtObservaciones.setVisibility(StringUtils.isEmpty(o.getObservaciones()) ? View.GONE : View.VISIBLE);

            // Clears the line views added for the item previously drawn in this recycled row;
            // without this, lines would pile up on each redraw.
            linearLayout.removeAllViews();

            // A single LayoutParams instance (full width, weight 1) is shared by every line
            // TextView added below.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            for (LineaMaterialAlmacen l : o.getLineas())
            {
                // Each material line becomes two text lines. The first holds the article code and
                // the description cut by StringUtils.left to 20. The second holds four quantities
                // rounded by %.0f, so 2.6 shows as 3.
                String s = StringUtils.addLine(null, String.format("-Artículo: %s %s", l.getCodigoArticulo(), StringUtils.left(l.getDescripcionArticulo(), 20)));
                s = StringUtils.addLine(s, String.format("-Cant.: %.0f, Disp.: %.0f, Pdte.: %.0f, Salida: %.0f", l.getCantidad(), l.getCantidad2(), l.getCantidad3(), l.getCantidadSalida()));

                TextView text = new TextView(linearLayout.getContext());
                text.setLayoutParams(lp);
                text.setText(s);

                // Under this configuration: any output quantity gives green, else a nonzero second
                // quantity with situation P or D gives yellow, else a nonzero third quantity gives
                // red. Elsewhere, situation E or A makes every line green, and P or D with a
                // nonzero second quantity gives yellow. Lines matching no rule keep the default
                // background.
                if (Company.isElevabal())
                {
                    if (l.getCantidadSalida() > 0)
                        text.setBackgroundColor(Color.GREEN);
                    else if (l.getCantidad2() != 0 && (StringUtils.isEquals(o.getSituacion(), "P") || StringUtils.isEquals(o.getSituacion(), "D")))
                        text.setBackgroundColor(Color.YELLOW);
                    else if (l.getCantidad3() != 0)
                        text.setBackgroundColor(Color.RED);
                }
                else if (StringUtils.isEquals(o.getSituacion(), "E") || StringUtils.isEquals(o.getSituacion(), "A"))
                    text.setBackgroundColor(Color.GREEN);
                else if (l.getCantidad2() != 0 && (StringUtils.isEquals(o.getSituacion(), "P") || StringUtils.isEquals(o.getSituacion(), "D")))
                    text.setBackgroundColor(Color.YELLOW);

                linearLayout.addView(text);
            }
        }

        return v;
    }
}
