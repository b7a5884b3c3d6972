/*
 * Shows each order, held as a String array, as a row with a code, an end date and a name, reusing
 * a recycled row when the list offers one.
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

public class PedidosAdapter extends ArrayAdapter<String[]> {

    private int resource;

    public PedidosAdapter(Context context, int resource, List<String[]> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String[] item = getItem(position);
        View view = convertView;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(resource, null);
        }

        TextView txtCodigo = (TextView) view.findViewById(R.id.codigo);
        TextView txtFechaFin = (TextView) view.findViewById(R.id.fecha_fin);
        TextView txtNombre = (TextView) view.findViewById(R.id.nombre);

        // Array slots 2, 1 and 3 feed code, end date and name; slot 0 is not shown, and every item
        // needs at least four elements or the indexing throws.
        txtCodigo.setText(item[2]);
        txtFechaFin.setText(item[1]);
        txtNombre.setText(item[3]);

        return view;
    }
}
