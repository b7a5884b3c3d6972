/*
 * Shows each Tarea as a row with its date and task text, using ArrayAdapter's own list for count
 * and item lookup.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Tarea;

import java.util.List;

public class TareasAdapter extends ArrayAdapter<Tarea> {
    private int resource;

    public TareasAdapter(Context context, int resource, List<Tarea> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tarea tarea = getItem(position);

        View nuevaVista = convertView;
        if (nuevaVista == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nuevaVista = inflater.inflate(resource, null);
        }

        TextView tvFecha = (TextView) nuevaVista.findViewById(R.id.fecha);
        TextView tvDescripcion = (TextView) nuevaVista.findViewById(R.id.descripcion);

        // Formatted as two-digit day and month and a four-digit year, separated by slashes.
        tvFecha.setText(DateFormat.format("dd/MM/yyyy", tarea.getFecha()));
        tvDescripcion.setText(tarea.getTarea());

        return nuevaVista;
    }


}
