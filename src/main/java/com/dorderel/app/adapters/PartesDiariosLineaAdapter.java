/*
 * Fills one row per LineaParteDiario with four text lines: start hour, end hour and hour count;
 * the concept; a work-order or equipment reference; and the kilometre readings with their
 * difference. Rows are recycled, so every line is rewritten on each getView call. Under the
 * company check the first line's colour is also set on every call.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.models.LineaParteDiario;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class PartesDiariosLineaAdapter extends ArrayAdapter<LineaParteDiario> {

    int resource;
    String response;
    /**
     * Text colours of l1 taken from the first row bound under the company check, before any row is
     * turned red, and reused to restore rows whose end hour is not zero.
     */
    private ColorStateList defaultL1Colors;

    public PartesDiariosLineaAdapter(Context context, int resource, List<LineaParteDiario> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineaParteDiario item = getItem(position);
        View view = convertView;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(resource, null);
        }

        TextView l1 = (TextView) view.findViewById(R.id.l1);
        TextView l2 = (TextView) view.findViewById(R.id.l2);
        TextView l3 = (TextView) view.findViewById(R.id.l3);
        TextView l4 = (TextView) view.findViewById(R.id.l4);

        l1.setText(String.format("Hora Inicio: %s, Hora Fin: %s, Nº Horas: %s",
                StringUtils.formatHour(item.getHoraInicio()),
                StringUtils.formatHour(item.getHoraFin()),
                StringUtils.formatHour(item.getNumHoras())));
        if (Company.isVilber()) {
            // A zero end hour marks an open line, shown in red only for this company; other lines
            // get the layout's original colour back, so a recycled row does not stay red.
            if (defaultL1Colors == null)
                defaultL1Colors = l1.getTextColors();
            if (item.getHoraFin() == 0)
                l1.setTextColor(Color.RED);
            else
                l1.setTextColor(defaultL1Colors);
        }

        l2.setText(item.getConcepto());

        // A non-empty work-order number selects the "ejercicio/negocio/número - cliente" form;
        // otherwise the equipment id and name are shown, with nulls replaced through noNull.
        if (!StringUtils.isEmpty(item.getNumOT()))
            l3.setText(String.format("%s/%s/%s - %s", item.getEjercicioOT(), item.getNegocioOT(), item.getNumOT(), item.getNombreClienteOT()));
        else
            l3.setText(String.format("%s - %s", StringUtils.noNull(item.getAparatoId()), StringUtils.noNull(item.getNombreAparato())));

        // The total is end minus start, so 100.5 and 120 give 19.50; the decimal separator follows
        // the default locale because no Locale is passed.
        l4.setText(String.format("Km Inicio: %.2f   - Km. Fin: %.2f   - Total Km: %.2f",
                item.getKmsInicio(), item.getKmsFin(), item.getKmsFin() - item.getKmsInicio()));

        return view;
    }
}
