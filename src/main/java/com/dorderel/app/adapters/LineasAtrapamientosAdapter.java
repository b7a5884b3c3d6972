/*
 * Shows each Atrapamiento as a row of its reference, equipment and location fields, with the
 * reception date as dd/MM/yyyy and the arrival date with hours and minutes. Rows are inflated once
 * and reused, and each field is set on every bind so recycled rows show no stale text. When the
 * adapter is built with active set, the row background tells whether an arrival has been recorded:
 * yellow when it has, red when not.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Atrapamiento;

import java.util.List;

public class LineasAtrapamientosAdapter extends ArrayAdapter<Atrapamiento> {
    private int resource;
    /**
     * When true, getView colours each row by whether an arrival time exists; when false no
     * background is set here.
     */
    private boolean active;

    public LineasAtrapamientosAdapter(Context context, int resource, List<Atrapamiento> items, boolean active) {
        super(context, resource, items);
        this.resource = resource;
        this.active = active;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Atrapamiento atrapaEnt = getItem(position);

        if (convertView == null) {
            LayoutInflater vi =
                    (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);
        }

        TextView numAtrapa = (TextView) convertView.findViewById(R.id.num_atrapamiento);
        TextView fechaRecepcion = (TextView) convertView.findViewById(R.id.fecha_recepcion);
        TextView codAparato = (TextView) convertView.findViewById(R.id.codigo_aparato);
        TextView nombreAparato = (TextView) convertView.findViewById(R.id.nombre_aparato);
        TextView domicilioAparato = (TextView) convertView.findViewById(R.id.domicilio_aparato);
        TextView poblacionAparato = (TextView) convertView.findViewById(R.id.poblacion_aparato);
        TextView rae = (TextView) convertView.findViewById(R.id.rae);
        TextView referencia = (TextView) convertView.findViewById(R.id.referencia);
        TextView estacion = (TextView) convertView.findViewById(R.id.estacion);
        TextView linea = (TextView) convertView.findViewById(R.id.linea);
        TextView numAparato = (TextView) convertView.findViewById(R.id.num_aparato);
        TextView lote = (TextView) convertView.findViewById(R.id.lote);
        TextView numIncidencia = (TextView) convertView.findViewById(R.id.num_incidencia);
        TextView fechaLlegada = (TextView) convertView.findViewById(R.id.fecha_llegada);

        numAtrapa.setText(atrapaEnt.getNumAtrapamiento());
        fechaRecepcion.setText(DateFormat.format("dd/MM/yyyy", atrapaEnt.getFechaRecepcion()));
        codAparato.setText(atrapaEnt.getCodigoAparato());
        nombreAparato.setText(atrapaEnt.getNombreAparato());
        domicilioAparato.setText(atrapaEnt.getDomicilioAparato());
        poblacionAparato.setText(atrapaEnt.getPoblacionAparato());
        rae.setText(atrapaEnt.getRae());
        referencia.setText(atrapaEnt.getReferenciaAparato());
        estacion.setText(atrapaEnt.getEstacion());
        linea.setText(atrapaEnt.getLinea());
        numAparato.setText(atrapaEnt.getNumAparato());
        lote.setText(atrapaEnt.getLote());
        numIncidencia.setText(atrapaEnt.getNumIncidenciaMetro());

        // An arrival time fills the field with date and time, and in active mode marks the row
        // yellow.
        if (atrapaEnt.getFechaLlegada() != null) {
            fechaLlegada.setText(DateFormat.format("dd/MM/yyyy HH:mm", atrapaEnt.getFechaLlegada()));

            if (active) {
                convertView.setBackgroundColor(Color.YELLOW);
            }
        } else {
            // Clearing the text keeps a recycled row from showing another entry's arrival time; in
            // active mode a missing arrival marks the row red.
            fechaLlegada.setText(null);

            if (active) {
                convertView.setBackgroundColor(Color.RED);
            }
        }
        return convertView;
    }
}
