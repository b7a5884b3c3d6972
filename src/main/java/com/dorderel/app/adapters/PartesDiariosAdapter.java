/*
 * Fills one row per ParteDiario with its date, part number, vehicle, vehicle state and type.
 * getView reuses the recycled row when the list passes one and inflates the layout only otherwise,
 * so each field is set on every call to keep a reused row from showing the previous item's text.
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
import com.dorderel.models.ParteDiario;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class PartesDiariosAdapter extends ArrayAdapter<ParteDiario> {

    /**
     * Layout id inflated for rows that arrive without a recycled view.
     */
    int resource;
    String response;

    public PartesDiariosAdapter(Context context, int resource, List<ParteDiario> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParteDiario item = getItem(position);
        View view = convertView;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(resource, null);
        }

        TextView txtFecha = (TextView) view.findViewById(R.id.fecha);
        TextView txtNumParte = (TextView) view.findViewById(R.id.num_parte);
        TextView txtVehiculo = view.findViewById(R.id.vehiculo);
        TextView txtEstadoVehiculo = view.findViewById(R.id.kms);
        TextView txtTipo = view.findViewById(R.id.tipo);

        txtFecha.setText(DateFormat.format("dd/MM/yyyy kk:mm", item.getFecha()));
        // With ejercicio X and number 15 the row reads "Nº Parte: X/15"; without an ejercicio the
        // text is cleared rather than left over from a reused row.
        if (item.getEjercicio() != null)
            txtNumParte.setText(String.format("Nº Parte: %s/%s", item.getEjercicio(), item.getNumParte()));
        else
            txtNumParte.setText(null);

        txtVehiculo.setText(String.format("Vehículo: %s", StringUtils.noNull(item.getVehiculoId())));
        txtEstadoVehiculo.setText(String.format("Estado Vehículo: %s", StringUtils.noNull(item.getEstadoVehiculo())));

        txtTipo.setText(item.getTipo());

        return view;
    }
}
