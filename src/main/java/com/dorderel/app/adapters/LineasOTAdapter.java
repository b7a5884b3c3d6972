/*
 * Shows one work-order time line per row: start and end as dd/MM/yyyy kk:mm, an optional phase
 * code, and the hour count StringUtils.getNumHoras computes from those two dates.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.LineaOT;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class LineasOTAdapter extends ArrayAdapter<LineaOT>
{
    private int resource;
    /**
     * Decides for every row whether the phase view shows the concept code or is hidden.
     */
    private boolean showFases;

    public LineasOTAdapter(Context context, int resource, List<LineaOT> objects, boolean showFases)
    {
        super(context, resource, objects);

        this.resource = resource;
        this.showFases = showFases;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LineaOT o = getItem(position);

        View v = convertView;
        // Inflates only when no recycled row is given. All four views are set on every call, so a
        // reused row shows no values from its previous item.
        if (v == null)
        {
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        TextView textViewFechaInicio = (TextView) v.findViewById(R.id.fecha_inicio);
        TextView textViewFechaFin = (TextView) v.findViewById(R.id.fecha_fin);
        TextView textViewNumHoras = (TextView) v.findViewById(R.id.num_horas);
        TextView textViewFase = (TextView) v.findViewById(R.id.fase);

        // In Android's DateFormat, kk is the 1-24 hour field, so midnight prints as 24:00.
        textViewFechaInicio.setText(android.text.format.DateFormat.format("dd/MM/yyyy kk:mm", o.getFechaInicio()));
        textViewFechaFin.setText(android.text.format.DateFormat.format("dd/MM/yyyy kk:mm", o.getFechaFin()));

        if (showFases)
        {
            textViewFase.setVisibility(View.VISIBLE);
            textViewFase.setText(o.getCodigoConcepto());
        }
        else
            textViewFase.setVisibility(View.GONE);

        // The hour count is derived from the same two dates shown above and printed through
        // String.valueOf.
        textViewNumHoras.setText(String.valueOf(StringUtils.getNumHoras(o.getFechaInicio(), o.getFechaFin())));

        return v;
    }
}
