/*
 * Renders incidence rows, each a string array, into a fixed layout, reading columns 1 to 8 and 10.
 * It has no filter and relies on ArrayAdapter's own list and count. The active flag given at
 * construction decides whether the recovered icon can appear at all.
 */
package com.dorderel.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class LineasIncidenciaAdapter extends ArrayAdapter<String[]> {
    private int resource = 0;
    /**
     * When false, the recovered icon stays hidden for every row.
     */
    private boolean active;

    public LineasIncidenciaAdapter(Context ctx, int res, List<String[]> list, boolean active) {
        super(ctx, res, list);
        this.resource = res;
        this.active = active;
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

        // This view and the text views below are used without null checks, so the row layout must
        // contain all of them.
        View iconRecuperado = view.findViewById(R.id.recuperado);
        TextView numIncidencia = view.findViewById(R.id.num_incidencia);
        TextView fechaIncidencia = view.findViewById(R.id.fecha_incidencia);
        TextView codigoAparato = view.findViewById(R.id.codigo_aparato);
        TextView poblacionAparato = view.findViewById(R.id.poblacion_aparato);
        TextView domicilioAparato = view.findViewById(R.id.domicilio_aparato);
        TextView rae = view.findViewById(R.id.rae);
        TextView referencia = view.findViewById(R.id.referencia);
        TextView motivo = view.findViewById(R.id.motivo);

        // The icon shows only if the adapter is active and column 1 is not "-1". For example,
        // active with "7" shows it; inactive with "7" hides it.
        if(this.active && !StringUtils.isEquals("-1", linea[1])){
            iconRecuperado.setVisibility(View.VISIBLE);
        }else{
            iconRecuperado.setVisibility(View.GONE);
        }
        numIncidencia.setText(linea[2]);
        fechaIncidencia.setText(linea[3]);
        codigoAparato.setText(linea[4]);
        // Column 6 fills población and column 5 fills domicilio.
        poblacionAparato.setText(linea[6]);
        domicilioAparato.setText(linea[5]);
        rae.setText(linea[7]);
        referencia.setText(linea[8]);
        motivo.setText(linea[10]);
        return view;
    }
}
