/*
 * Binds each Comunicado to a row inflated from the constructor's layout id, filling five text
 * views with the combined date and time, caller name, floor, phone and reason. getView reuses the
 * recycled row when the list passes one and hides each field whose value is empty, so a row shows
 * only the data its item has.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Comunicado;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class ComunicadosAdapter extends ArrayAdapter<Comunicado> {

    /**
     * Layout id inflated for each new row in getView.
     */
    int resource;
    List<Comunicado> items;

    public ComunicadosAdapter(Context context, int resource, List<Comunicado> items) {
        super(context, resource, items);

        this.resource = resource;
        this.items = items;
    }

    /**
     * Falls back to 0 when the superclass count throws, so the list draws as empty instead of
     * failing.
     */
    @Override
    public int getCount() {
        try {
            return super.getCount();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comunicado item = getItem(position);

        // Holds the combined date and time text; it stays null when the item has neither value.
        String fecha = null;

        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }

        TextView fecha_hora = (TextView) convertView.findViewById(R.id.fecha_hora);
        TextView llamante = (TextView) convertView.findViewById(R.id.llamante);
        TextView piso = (TextView) convertView.findViewById(R.id.piso_llamante);
        TextView telefono = (TextView) convertView.findViewById(R.id.telefono_llamante);
        TextView motivo = (TextView) convertView.findViewById(R.id.motivo_llamada);

        // Date and time are joined with one space: fecha "F" and hora "H" give "F H", only hora
        // gives "H", only fecha gives "F", and neither leaves null so the field is hidden below.
        if (!StringUtils.isEmpty(item.getFecha())) {
            fecha = item.getFecha();
        }
        if (!StringUtils.isEmpty(item.getHora())) {
            if (!StringUtils.isEmpty(fecha)) {
                fecha = fecha + " " + item.getHora();
            }
            else {
                fecha = item.getHora();
            }
        }

        if (!StringUtils.isEmpty(fecha)) {
            fecha_hora.setText(fecha);
            fecha_hora.setVisibility(View.VISIBLE);
        } else {
            // Present fields are set back to VISIBLE, so a recycled row that hid a field shows
            // it again for later items that have it.
            fecha_hora.setVisibility(View.GONE);
        }

        // Each remaining field follows the same rule as the date: set the text and show it when
        // non-empty, otherwise hide it.
        if (!StringUtils.isEmpty(item.getNombre())) {
            llamante.setText(item.getNombre());
            llamante.setVisibility(View.VISIBLE);
        } else {
            llamante.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(item.getPiso())) {
            piso.setText(item.getPiso());
            piso.setVisibility(View.VISIBLE);
        } else {
            piso.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(item.getTelefono())) {
            telefono.setText(item.getTelefono());
            telefono.setVisibility(View.VISIBLE);
        } else {
            telefono.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(item.getMotivo())) {
            motivo.setText(item.getMotivo());
            motivo.setVisibility(View.VISIBLE);
        } else {
            motivo.setVisibility(View.GONE);
        }
        // The same view that was passed in is returned when it was recycled, so every field must
        // be reset above rather than assumed blank.
        return convertView;
    }
}
