/*
 * Renders remote-control lines as five text fields and resolves warehouse and article codes to
 * descriptions through DataContext lookups on every bind. The observaciones, warehouse and article
 * lines are hidden when their value is empty and shown otherwise.
 */
package com.dorderel.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Almacen;
import com.dorderel.models.Articulo;
import com.dorderel.models.LineaMando;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class LineasMandoAdapter extends ArrayAdapter<LineaMando> {

    protected int resource = 0;

    public LineasMandoAdapter(Context ctx, int res, List<LineaMando> list) {
        super(ctx, res, list);
        this.resource = res;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LineaMando linea = getItem(position);

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(resource, null);
        }

        // All five views are used without null checks, so the layout must contain them.
        TextView l1 = view.findViewById(R.id.l1);
        TextView l2 = view.findViewById(R.id.l2);
        TextView l3 = view.findViewById(R.id.l3);
        TextView l4 = view.findViewById(R.id.l4);
        TextView l5 = view.findViewById(R.id.l5);

        l1.setText(String.format("Nº: %s", linea.getNumMando()));
        l2.setText(String.format("CONTACTO: %s", linea.getContacto()));
        // Visibility is set in both branches because a recycled view may have hidden this line for
        // another row.
        if (!StringUtils.isEmpty(linea.getObservaciones())) {
            l3.setText(linea.getObservaciones());
            l3.setVisibility(View.VISIBLE);
        } else {
            l3.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(linea.getCodigoAlmacen())) {
            // Looked up on each bind. If no warehouse matches, only the code is shown, e.g.
            // "ALMACÉN: 01" instead of "ALMACÉN: 01-" followed by the description.
            Almacen almacen = DataContext.getAlmacenes().getByCodigo(linea.getCodigoAlmacen());
            if (almacen != null) {
                l4.setText("ALMACÉN: " + linea.getCodigoAlmacen() + "-" + almacen.getDescripcion());
            } else {
                l4.setText("ALMACÉN: " + linea.getCodigoAlmacen());
            }
            l4.setVisibility(View.VISIBLE);
        } else {
            l4.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(linea.getCodigoArticulo())) {
            // Same fallback for articles: the code alone when getById finds no article.
            Articulo articulo = DataContext.getArticulos().getById(linea.getCodigoArticulo());
            if (articulo != null) {
                l5.setText("ARTÍCULO: " + linea.getCodigoArticulo() + "-" + articulo.getDescripcion());
            } else {
                l5.setText("ARTÍCULO: " + linea.getCodigoArticulo());
            }
            // Shown again here because an earlier row may have hidden this recycled line.
            l5.setVisibility(View.VISIBLE);
        } else {
            l5.setVisibility(View.GONE);
        }

        return view;
    }
}
