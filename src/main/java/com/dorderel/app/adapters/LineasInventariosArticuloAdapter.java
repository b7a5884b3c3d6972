/*
 * Lists article inventory lines with controls that change each line's stock in place. getView
 * binds texts and buttons and stores the row position as each button's tag; shared click listeners
 * read that tag to fetch the line through getItem. Every change writes the new stock into the
 * LineaInventarioDto itself, marks it pending synchronisation and calls notifyDataSetChanged, so
 * getView redraws the row. Removal is handled by the listener the caller passes in, which receives
 * the same position tag.
 */
package com.dorderel.app.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.R;
import com.dorderel.models.dto.LineaInventarioDto;
import com.dorderel.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class LineasInventariosArticuloAdapter extends ArrayAdapter<LineaInventarioDto> {
    private final int resource;
    /**
     * Supplied by the caller; it reads the position from the button's tag to know which line to
     * remove.
     */
    private final View.OnClickListener btnRemoveOnClickListener;

    public LineasInventariosArticuloAdapter(Context ctx, int res, List<LineaInventarioDto> list, View.OnClickListener _btnRemoveOnClickListener) {
        super(ctx, res, list);
        resource = res;
        btnRemoveOnClickListener = _btnRemoveOnClickListener;
    }

    /**
     * Shared by all rows. The row comes from the Integer tag that getView sets, so this listener
     * must only be attached to a view whose tag holds a position.
     */
    private final View.OnClickListener btnSetStockActualOnClickListener = v -> {
        int position = (int) v.getTag();
        LineaInventarioDto linea = getItem(position);

        // Checks again at click time because a recycled button may still carry this listener.
        // Lines with stockActual below 1 are ignored.
        if (linea == null || linea.getStockActual() < 1) {
            return;
        }

        // Asks for confirmation first and shows the current stock and stockActual in the message;
        // answering no changes nothing.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.atencion)
                .setMessage(String.format(Locale.getDefault(),
                        getContext().getString(R.string.msg_actualizar_stock_fillable),
                        linea.getStock(),
                        linea.getStockActual()))
                .setCancelable(false)
                .setPositiveButton(R.string.si, (dialog, which) -> {
                    // Copies stockActual into stock, marks the row pending synchronisation, then
                    // redraws so the new value shows.
                    linea.setStock(linea.getStockActual());
                    linea.setStatusSincronizacion(getContext().getString(R.string.status_pendiente_sincronizar));
                    notifyDataSetChanged();
                    dialog.cancel();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel())
                .create()
                .show();
    };

    /**
     * Adds 1 to the stock with no upper limit, e.g. 2.5 becomes 3.5.
     */
    private final View.OnClickListener btnIncrementOnClickListener = v -> {
        int position = (int) v.getTag();
        LineaInventarioDto linea = getItem(position);

        if (linea == null) {
            return;
        }

        linea.setStock(linea.getStock() + 1);
        // Uses the same pending string that LineasInventariosSincronizacionAdapter compares with
        // to tint a row red.
        linea.setStatusSincronizacion(getContext().getString(R.string.status_pendiente_sincronizar));
        notifyDataSetChanged();
    };


    private final View.OnClickListener btnDecrementOnClickListener = v -> {
        int position = (int) v.getTag();
        LineaInventarioDto linea = getItem(position);

        if (linea == null) {
            return;
        }

        // Subtracts 1 but stops at 0, as the edit dialog rejects negative stock. getView disables
        // this button when stock is 0 or below.
        linea.setStock(Math.max(0, linea.getStock() - 1));
        linea.setStatusSincronizacion(getContext().getString(R.string.status_pendiente_sincronizar));
        notifyDataSetChanged();
    };

    /**
     * Opens a dialog with one numeric field prefilled with the current stock to one decimal.
     */
    private final View.OnClickListener btnEditOnClickListener = v -> {
        int position = (int) v.getTag();
        LineaInventarioDto linea = getItem(position);

        if (linea == null) {
            return;
        }

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // These padding values are pixels, not dp.
        layout.setPadding(64, 12, 64, 0);

        TextView txtStockLabel = new TextView(getContext());
        txtStockLabel.setText(R.string.stock);
        txtStockLabel.setTextColor(getContext().getColor(R.color.black));
        layout.addView(txtStockLabel);

        EditText txtStockInput = new EditText(getContext());
        // Numeric keyboard that also allows a decimal part.
        txtStockInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        txtStockInput.setSelectAllOnFocus(true);
        // Locale formatting may produce "3,0" instead of "3.0", which is why the accept handler
        // replaces commas.
        txtStockInput.setText(String.format(Locale.getDefault(), "%.1f", linea.getStock()));
        layout.addView(txtStockInput);

        new AlertDialog.Builder(getContext())
                .setTitle("Editar stock:")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    // The initial text is locale-formatted and may use a decimal comma
                    String stockStr = txtStockInput.getText().toString().replace(',', '.');
                    // Empty input counts as 0. Any other text that is not a number is rejected
                    // as a negative value is.
                    double stock;
                    try {
                        // Example: "2,5" becomes "2.5" and parses to 2.5; "" parses as 0; "abc"
                        // throws and becomes -1.
                        stock = Double.parseDouble(StringUtils.isEmpty(stockStr) ? "0" : stockStr);
                    } catch (NumberFormatException e) {
                        stock = -1;
                    }

                    // Only zero or above is stored. A rejected value leaves the line untouched and
                    // shows a long toast.
                    if (stock >= 0) {
                        linea.setStock(stock);
                        linea.setStatusSincronizacion(getContext().getString(R.string.status_pendiente_sincronizar));
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), R.string.err_cantidad_stock_inferior_a_0, Toast.LENGTH_LONG).show();
                    }
                    // The dialog is closed on both the accepted and rejected paths.
                    dialog.cancel();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .create()
                .show();
    };

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads ArrayAdapter's own list, so position indexes the list given to the
        // constructor.
        LineaInventarioDto linea = getItem(position);

        View view = convertView;
        if (view == null) {
            @SuppressLint("ServiceCast") LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(resource, null);
        }

        // A null line leaves the freshly inflated or recycled view unchanged, with nothing bound.
        if (linea == null) {
            return view;
        }

        // Each view is optional, and a layout without one simply skips that field. Texts are set
        // on every call because the view may come from another row.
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

        ImageButton btnSetStockActual = view.findViewById(R.id.btn_set_stock_actual);
        if (btnSetStockActual != null) {
            // Disabled when stockActual is below 1. The tag and listener are only refreshed when
            // enabled, which is why the listener checks the value again.
            if (linea.getStockActual() < 1) {
                btnSetStockActual.setEnabled(false);
            } else {
                btnSetStockActual.setEnabled(true);
                btnSetStockActual.setTag(position);
                btnSetStockActual.setOnClickListener(btnSetStockActualOnClickListener);
            }
        }

        ImageButton btnIncrement = view.findViewById(R.id.btn_increment);
        if (btnIncrement != null) {
            // The tag is rewritten on every bind so that a recycled button points at its current
            // row.
            btnIncrement.setTag(position);
            btnIncrement.setOnClickListener(btnIncrementOnClickListener);
        }

        ImageButton btnDecrement = view.findViewById(R.id.btn_decrement);
        if (btnDecrement != null) {
            btnDecrement.setTag(position);
            btnDecrement.setOnClickListener(btnDecrementOnClickListener);
            // Enabled only while stock is above 0. For example, stock 0.5 keeps it enabled, and
            // one press clamps the stock to 0.
            btnDecrement.setEnabled(linea.getStock() > 0);
        }

        ImageButton btnEdit = view.findViewById(R.id.btn_edit);
        if (btnEdit != null) {
            btnEdit.setTag(position);
            btnEdit.setOnClickListener(btnEditOnClickListener);
        }

        ImageButton btnRemove = view.findViewById(R.id.btn_remove);
        if (btnRemove != null) {
            btnRemove.setTag(position);
            // The caller's listener gets the position from this tag.
            btnRemove.setOnClickListener(btnRemoveOnClickListener);
        }

        return view;
    }


}
