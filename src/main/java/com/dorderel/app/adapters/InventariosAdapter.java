/*
 * Shows each Inventario as a list row with its code, date, warehouse and notes. The warehouse code
 * is resolved through DataContext to "code - description". Each field is set only if the layout
 * contains its view, so layouts with fewer fields also work.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Almacen;
import com.dorderel.models.Inventario;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class  InventariosAdapter extends ArrayAdapter<Inventario> {

    private final int resource;

    public  InventariosAdapter(Context context, int resource, List<Inventario> items) {
        super(context, resource, items);
        this.resource = resource;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        Inventario item = getItem(position);

        // A row is inflated even for a null item, so a view is always returned.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }
        if (item!=null){
            TextView txtCodigo = (TextView) v.findViewById(R.id.txt_codigo);
            if (txtCodigo!=null) txtCodigo.setText(StringUtils.noNull(item.getCodigo()));

            TextView txtFecha = (TextView) v.findViewById(R.id.txt_fecha);
            if (txtFecha!=null) txtFecha.setText(StringUtils.getStringDate(item.getFecha(),""));

            TextView txtAlmacen = (TextView) v.findViewById(R.id.txt_almacen);
            if (txtAlmacen!=null) {
                String codigoAlmacen = "";
                // For example, code "A1" whose Almacen has description "Central" gives "A1 -
                // Central". An unknown code is shown as stored, and with no code the part stays
                // blank. The result fills the almacen_fillable pattern.
                if (!StringUtils.isEmpty(item.getCodigoAlmacen())) {
                    Almacen almacen = DataContext.getAlmacenes().getByCodigo(item.getCodigoAlmacen());
                    if (almacen!=null) codigoAlmacen = String.format("%s - %s",almacen.getCodigo(),almacen.getDescripcion());
                    else codigoAlmacen = item.getCodigoAlmacen();
                }
                txtAlmacen.setText(String.format(getContext().getString(R.string.almacen_fillable),codigoAlmacen));
            }

            TextView txtObservaciones = (TextView) v.findViewById(R.id.txt_observaciones);
            if (txtObservaciones!=null) txtObservaciones.setText(StringUtils.noNull(item.getObservaciones()));
        }

        return v;
    }
}
