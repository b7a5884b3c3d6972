/*
 * Draws one row of an engrase list from a String[] record, reading fixed column positions plus
 * positions counted back from the end of the array. The row colour starts from the parent's
 * selection state, green or else black, and a matching reminder then paints it blue, so a reminder
 * hides the selection colour. The resource, indexRecuperadoColumn and isSelected members come from
 * LineasEngraseAdapter.
 */
package com.dorderel.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Recordatorio;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class LineasEngraseAdapterAPM extends LineasEngraseAdapter {

    /**
     * Only indexRecuperado is passed through; every other option of the parent is fixed to zero or
     * false.
     */
    public LineasEngraseAdapterAPM(Context context, int resource, List<String[]> data, int indexRecuperado) {
        super(context, resource, data, indexRecuperado, 0, false, false, false,
                false, false, false, false, false, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        String[] line = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, null);
        }
        // The selection colour is set first because the reminder check at the end may override it.
        if (isSelected(line)) {
            row.setBackgroundColor(Color.GREEN);
        } else {
            row.setBackgroundColor(Color.BLACK);
        }

        TextView nContrato = (TextView) row.findViewById(R.id.l1);
        TextView cliente = (TextView) row.findViewById(R.id.l2);
        TextView domContrato = (TextView) row.findViewById(R.id.l3);
        TextView pobContrato = (TextView) row.findViewById(R.id.l4);
        TextView nPuerta = (TextView) row.findViewById(R.id.l5);
        TextView domPuerta = (TextView) row.findViewById(R.id.l6);
        TextView ubicacion = (TextView) row.findViewById(R.id.l7);
        TextView numMaquina = (TextView) row.findViewById(R.id.l8);
        TextView codContrato = (TextView) row.findViewById(R.id.l9);
        // lgth is the last index, so some columns are read relative to the end, e.g. with 40
        // columns lgth is 39 and the contract number comes from line[35]. A record needs at least
        // 28 columns because line[27] is read.
        int lgth = line.length - 1;

        nContrato.setText(String.format("N\u00BA CONTRATO: %s", line[lgth - 4]));
        cliente.setText(String.format("CLIENTE: %s", line[11]));
        domContrato.setText(String.format("DOM.CONTR.: %s", line[lgth - 1]));
        pobContrato.setText(String.format("%s %s", line[lgth - 2], line[6]));
        nPuerta.setText(String.format("N\u00BA PUERTA: %s", line[8]));
        domPuerta.setText(String.format("DOM.PUER.: %s", line[5]));
        ubicacion.setText(String.format("UBICACI\u00D3N: %s", line[lgth - 3]));
        // The first five characters are dropped, so a value shorter than five throws
        // StringIndexOutOfBoundsException.
        numMaquina.setText(String.format("N\u00AA M\u00C1QUINA: %s", line[7].substring(5)));
        codContrato.setText(String.format("CONTRATO: %s", line[27]));

        // Indicador de recuperado.
        View vRecuperado = row.findViewById(R.id.recuperado);
        // The indicator may be absent from the layout; when present it is hidden only when the
        // column holds exactly "-1".
        if (vRecuperado != null) {
            if (StringUtils.isEquals("-1", line[indexRecuperadoColumn])) {
                vRecuperado.setVisibility(View.GONE);
            } else {
                vRecuperado.setVisibility(View.VISIBLE);
            }
        }

        // Marcar de azul las filas que tienen un recordatorio de tipo 0012, 0013 o 0021.
        boolean hayRecordatorio = false;
        // Column 4 is used as the aparato code, and the operator and configuration decide which
        // reminders are returned; the loop keeps going after a match, which leaves the result
        // unchanged.
        for (Recordatorio r : DataContext.getRecordatorios().getByCodigoAparato(line[4],
                DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(),
                Company.isDomingo(), null, Company.isGeXXI())) {
            if (StringUtils.isEquals("0012", r.getCodigoTipo())
                    || StringUtils.isEquals("0013", r.getCodigoTipo()) || StringUtils.isEquals("0021", r.getCodigoTipo())) {
                hayRecordatorio = true;
            }
        }
        // Blue overrides both the green selection colour and black.
        if (hayRecordatorio) {
            row.setBackgroundColor(Color.BLUE);
        }

        return row;
    }
}
