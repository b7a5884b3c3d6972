/*
 * Shows each String[] either as a holiday period or as a work-calendar entry, chosen by the flag
 * given to the constructor. The array indexes read are fixed per mode, so rows must have at least
 * five elements for holidays and seven otherwise.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;

import java.util.List;

/**
 * Clase para adaptador de Calendario.
 *
 */
public class CalendarioAdapter extends ArrayAdapter<String[]> {

    int resource;
    /**
     * True shows holiday rows; false shows work-calendar rows.
     */
    boolean vacaciones;

    /**
     * Constructor.
     * @param _context Handle para la actividad.
     * @param _resource ID, Resource ID.
     * @param _objects Objetos.
     * @param _vacaciones True para vacaciones, false para el calendario laboral.
     */
    public CalendarioAdapter(Context _context, int _resource, List<String[]> _objects, boolean _vacaciones) {
        super(_context, _resource, _objects);
        resource = _resource;
        vacaciones = _vacaciones;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        String[] item = getItem(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        TextView textView1Tipo = v.findViewById(R.id.tipo);
        TextView textView2Descripcion = v.findViewById(R.id.descripcion);
        TextView textView3FechaInicio = v.findViewById(R.id.fecha_inicio);
        TextView textView4FechaFin = v.findViewById(R.id.fecha_fin);

        // A null row leaves the view as it was inflated or recycled.
        if (item != null) {
            if(vacaciones) {
                // Holiday rows use elements 3 and 4 as start and end and element 0 as the day
                // count, so an element 0 of "5" shows "Dias: 5".
                textView1Tipo.setText("Vacaciones");
                textView3FechaInicio.setText(item[3]);
                textView4FechaFin.setText(item[4]);
                textView2Descripcion.setText("Dias: " + item[0]);
            } else {
                // Element 6 fills the type, element 2 the start, and element 1 the value shown
                // after "Ejercicio: ".
                textView1Tipo.setText(item[6]);
                textView3FechaInicio.setText(item[2]);
                textView2Descripcion.setText("Ejercicio: " + item[1]);
                // Work-calendar rows have no end date, so the end field is cleared in case a
                // recycled row still holds one.
                textView4FechaFin.setText("");
            }
        }

        return v;
    }
}
