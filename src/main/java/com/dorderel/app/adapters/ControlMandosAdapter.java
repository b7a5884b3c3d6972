/*
 * Fills one row per Mando with its number, units, device code, address, town, contact name, cargo
 * and phone, plus the delivery date when it is set. Company flags change the layout: Daber appends
 * preparation notes under the town. Maber moves the phone into the cargo view, hides the units and
 * phone views and shows a combined units-and-price line.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.models.Mando;

import java.util.List;

public class ControlMandosAdapter extends ArrayAdapter<Mando> {
    /**
     * Layout id inflated for each new row.
     */
    int resource;
    String response;

    public ControlMandosAdapter(Context context, int resource, List<Mando> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Mando item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }

        TextView num_control = (TextView) convertView.findViewById(R.id.num_control);
        TextView unidades = (TextView) convertView.findViewById(R.id.unidades);
        TextView aparato = (TextView) convertView.findViewById(R.id.aparato);
        TextView domicilio = (TextView) convertView.findViewById(R.id.domicilio);
        TextView poblacion = (TextView) convertView.findViewById(R.id.poblacion);
        TextView contacto = (TextView) convertView.findViewById(R.id.contacto);
        TextView cargo = (TextView) convertView.findViewById(R.id.cargo);
        TextView telefono = (TextView) convertView.findViewById(R.id.telefono);
        TextView fechaEntrega = (TextView) convertView.findViewById(R.id.fecha_entrega);

        // The delivery date view is shown only when a date is set, so a recycled row hides it
        // again for items without one.
        if (item.getFechaEntrega() != null) {
            fechaEntrega.setVisibility(View.VISIBLE);
            fechaEntrega.setText(DateFormat.format("dd/MM/yyyy kk:mm", item.getFechaEntrega()));
        } else {
            fechaEntrega.setVisibility(View.GONE);
        }

        num_control.setText(item.getNumMando());
        // String.valueOf prints the units as Java renders the number, unlike the formatted Maber
        // line below.
        unidades.setText(String.valueOf(item.getUnidades()));
        aparato.setText(item.getCodigoAparato());
        domicilio.setText(item.getDomicilioAparato());
        poblacion.setText(item.getPoblacionAparato());
        contacto.setText(item.getNombre());

        if (Company.isDaber()) {
            // Preparation notes go under the town after a blank line, and only when they are
            // non-null.
            if (item.getObservacionesPreparacion() != null) {
                poblacion.setText(item.getPoblacionAparato() + "\n\n" + item.getObservacionesPreparacion());
            }
        }


        // In this layout the cargo view carries the phone, and units appear only inside the
        // combined line.
        if (Company.isMaber()) {
            cargo.setText(item.getTelefono());
            telefono.setVisibility(View.GONE);
            unidades.setVisibility(View.GONE);
            TextView tv_uds_importe = (TextView) convertView.findViewById(R.id.uds_importe);
            String str_modelo = "";
            // The model line is added only when both modelo and modelo2 are non-null. For example,
            // modelo2 "X" and modelo "Y" give "\nTipo mando: X - Y".
            boolean exist_modelo = (item.getModelo() != null) && (item.getModelo2() !=null);

            if (exist_modelo) {
                str_modelo = "\nTipo mando: " + item.getModelo2() + " - " + item.getModelo();
            }
            // For example, 2 units and an importe of 3.5 give "Uds.: 2 - Precio: 3.50", using the
            // default locale's decimal separator.
            String uds_importe = String.format("Uds.: %.0f - Precio: %.2f", item.getUnidades(), item.getImporte()) + str_modelo;


            tv_uds_importe.setText(uds_importe);
            tv_uds_importe.setVisibility(View.VISIBLE);
        } else {
            // Every other company shows cargo and phone in their own views.
            cargo.setText(item.getCargo());
            telefono.setText(item.getTelefono());
        }

        return convertView;
    }
}
