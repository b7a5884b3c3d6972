/*
 * Shows each Vehiculo with its code in text1 and its description in text2, using ArrayAdapter's
 * own list, with no filtering.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.models.Vehiculo;

import java.util.List;

public class VehiculosAdapter extends ArrayAdapter<Vehiculo> {
    private int resource;

    public VehiculosAdapter(Context context, int resource, List<Vehiculo> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Vehiculo vehiculo = getItem(position);

        View nuevaVista = convertView;
        if (nuevaVista == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nuevaVista = inflater.inflate(resource, null);
        }

        // The layout passed as resource has to provide android.R.id.text1 and android.R.id.text2;
        // neither lookup is null-checked.
        TextView tvCodigo = (TextView) nuevaVista.findViewById(android.R.id.text1);
        TextView tvDescripcion = (TextView) nuevaVista.findViewById(android.R.id.text2);

        // Both fields are set on every bind, so a recycled row shows only the current vehicle.
        tvCodigo.setText(vehiculo.getCodigo());
        tvDescripcion.setText(vehiculo.getDescripcion());;

        return nuevaVista;
    }


}
