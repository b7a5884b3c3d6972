/*
 * Lists inventory lines with their synchronisation status and a sync button per row. getView binds
 * the article, stock and stockActual texts, then loadStatusColor writes the status line and tints
 * a dot to match. Status values are compared with resource strings, the same ones the article
 * adapter writes when a line changes. The sync button carries the row position as its tag for the
 * listener the caller supplies.
 */
package com.dorderel.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.dto.LineaInventarioDto;
import com.dorderel.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class LineasInventariosSincronizacionAdapter extends ArrayAdapter<LineaInventarioDto> {
    private final int resource;
    /**
     * Caller's handler; it finds the row through the Integer position tag set in getView.
     */
    private final View.OnClickListener btnSincronizarOnClickListener;

    public LineasInventariosSincronizacionAdapter(Context ctx, int res, List<LineaInventarioDto> list, View.OnClickListener _btnSincronizarOnClickListener) {
        super(ctx, res, list);
        resource = res;
        btnSincronizarOnClickListener = _btnSincronizarOnClickListener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineaInventarioDto linea = getItem(position);

        View view = convertView;
        if (view == null) {
            @SuppressLint("ServiceCast") LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(resource, null);
        }

        // Without a line, the view is returned as inflated or recycled, with nothing bound.
        if (linea == null) {
            return view;
        }

        TextView txtCodigoArticulo = view.findViewById(R.id.txt_codigo_articulo);
        if (txtCodigoArticulo != null) {
            txtCodigoArticulo.setText(linea.getCodigoArticulo());
        }

        TextView txtDescripcionArticulo = view.findViewById(R.id.txt_descripcion_articulo);
        if (txtDescripcionArticulo != null) {
            txtDescripcionArticulo.setText(linea.getDescripcionArticulo());
        }

        TextView txtStock = view.findViewById(R.id.txt_stock);
        if (txtStock != null) {
            txtStock.setText(String.format(Locale.getDefault(),
                    getContext().getString(R.string.stock_fillable_string),
                    StringUtils.formatDouble(linea.getStock(), 1)));
        }

        TextView txtStockActual = view.findViewById(R.id.txt_stock_actual);
        if (txtStockActual != null) {
            txtStockActual.setText(String.format(Locale.getDefault(),
                    getContext().getString(R.string.stock_actual_fillable_string),
                    StringUtils.formatDouble(linea.getStockActual(), 1)));
        }

        // Runs after the stock texts are set, and may also fill in a missing status on the line
        // itself.
        loadStatusColor(view, linea);

        ImageButton btnSincronizar = view.findViewById(R.id.btn_sincronizar);
        if (btnSincronizar != null) {
            // Rewritten on every bind so that a recycled button refers to its current row.
            btnSincronizar.setTag(position);
            btnSincronizar.setOnClickListener(btnSincronizarOnClickListener);
        }

        return view;
    }

    /**
     * Public so a caller can refresh one row's status on its view without redrawing the whole
     * list. Does nothing if the view lacks the status text.
     */
    public void loadStatusColor(View view, LineaInventarioDto dto) {
        TextView txtStatusSincronizacion = view.findViewById(R.id.txt_status_sincronizacion);
        if (txtStatusSincronizacion == null) {
            return;
        }

        // An empty status is stored back into the dto as pending, so the line counts as
        // unsynchronised from then on.
        if (StringUtils.isEmpty(dto.getStatusSincronizacion())) {
            dto.setStatusSincronizacion(getContext().getString(R.string.status_pendiente_sincronizar));
        }

        // status_fillable must hold one %s placeholder for the status text.
        txtStatusSincronizacion.setText(String.format(
                getContext().getString(R.string.status_fillable),
                dto.getStatusSincronizacion()));

        @SuppressLint("UseCompatLoadingForDrawables")
        Drawable circleLeft = getContext().getDrawable(R.drawable.circle_dot);

        if (circleLeft != null) {
            // mutate() gives this drawable its own state, so tinting one row does not recolour the
            // dots of other rows that load the same resource.
            circleLeft.mutate();
            // Change color using TINT
            if (StringUtils.isEquals(dto.getStatusSincronizacion(), getContext().getString(R.string.status_pendiente_sincronizar))) { // Red
                // Example: a line just changed in the article adapter carries the pending string
                // and shows a red dot.
                circleLeft.setTint(Color.RED);
            } else if (StringUtils.isEquals(dto.getStatusSincronizacion(), getContext().getString(R.string.status_sincronizando))) { // Blue
                circleLeft.setTint(Color.BLUE);
            } else if (StringUtils.isEquals(dto.getStatusSincronizacion(), getContext().getString(R.string.status_sincronizado))) { // Green
                circleLeft.setTint(Color.GREEN);
            } else if (StringUtils.isEquals(dto.getStatusSincronizacion(), getContext().getString(R.string.status_error))) { // Yellow
                circleLeft.setTint(Color.YELLOW);
            } else { // default == NO TINT
                // Any status text that matches none of the four strings gets a transparent tint,
                // so no dot is visible.
                circleLeft.setTint(Color.TRANSPARENT);
            }
        }

        // Add the Drawables to the TextView
        txtStatusSincronizacion.setCompoundDrawablesWithIntrinsicBounds(circleLeft, null, null, null);
    }
}
