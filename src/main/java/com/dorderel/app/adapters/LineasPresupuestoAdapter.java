/*
 * Edits budget lines in a list: each row shows code, description, unit price, quantity, discount
 * and total. In editable mode the user can change these, pick a text or remove the line. A view
 * holder caches the row views and four TextWatcherExt instances created once per inflated row;
 * getView points the holder at the current item and rebinds it. The watchers write edits straight
 * into the LineaPresupuesto, recompute its total and report through OnLineaPresupuestoListener.
 * The holder's binding flag keeps them silent while the fields are filled from code.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaPresupuesto;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class LineasPresupuestoAdapter extends ArrayAdapter<LineaPresupuesto>
{
    /**
     * Callbacks to the host: onShowTextos asks for a text to be chosen for a line, and
     * onLineaChanged follows an edit or a removal. Removal passes null instead of a line.
     */
    public interface OnLineaPresupuestoListener
    {
        void onShowTextos(LineaPresupuesto lineaPresupuesto);
        void onLineaChanged(LineaPresupuesto lineaPresupuesto);
    }

    private final int resource;
    /**
     * This is the same list reference handed to ArrayAdapter, so removing from it changes the
     * adapter's data directly.
     */
    private final List<LineaPresupuesto> items;
    private final boolean readOnly;
    private final OnLineaPresupuestoListener listener;

    public LineasPresupuestoAdapter(Context context, int resource, List<LineaPresupuesto> items, boolean readOnly, OnLineaPresupuestoListener listener)
    {
        super(context, resource, items);

        this.resource = resource;
        this.items = items;
        this.readOnly = readOnly;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LineaPresupuesto o = getItem(position);

        LineaPresupuestoViewHolder holder;

        if (convertView == null)
        {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);

            holder = new LineaPresupuestoViewHolder();
            holder.txtCodigoTexto = convertView.findViewById(R.id.txt_codigo_texto);
            holder.txtDescripcion = convertView.findViewById(R.id.txt_descripcion_texto);
            holder.edtPrecio = convertView.findViewById(R.id.edt_precio);
            holder.edtCantidad = convertView.findViewById(R.id.edt_cantidad);
            holder.edtDescuento = convertView.findViewById(R.id.edt_descuento);
            holder.txtTotal = convertView.findViewById(R.id.txt_total);

            // Selecting all on focus makes a typed number replace the old value instead of being
            // appended to it.
            holder.edtPrecio.setSelectAllOnFocus(true);
            holder.edtCantidad.setSelectAllOnFocus(true);
            holder.edtDescuento.setSelectAllOnFocus(true);

            // Field codes: 0 description, 1 unit price, 2 quantity, 3 discount. The watcher uses
            // them to pick which setter to call.
            holder.descripcionTextWatcher = new TextWatcherExt(holder.txtDescripcion, 0, holder);
            holder.precioTextWatcher = new TextWatcherExt(holder.edtPrecio, 1, holder);
            holder.cantidadTextWatcher = new TextWatcherExt(holder.edtCantidad, 2, holder);
            holder.descuentoTextWatcher = new TextWatcherExt(holder.edtDescuento, 3, holder);

            holder.txtDescripcion.addTextChangedListener(holder.descripcionTextWatcher);
            holder.edtPrecio.addTextChangedListener(holder.precioTextWatcher);
            holder.edtCantidad.addTextChangedListener(holder.cantidadTextWatcher);
            holder.edtDescuento.addTextChangedListener(holder.descuentoTextWatcher);

            holder.onLineaPresupuestoListener = listener;
            convertView.setTag(holder);
        }
        else
        {
            // View already instantiated skip inflation
            holder = (LineaPresupuestoViewHolder) convertView.getTag();
        }

        // The holder must point at the current item before bind, because the recycled watchers
        // read holder.lineaPresupuesto to decide what to update.
        holder.lineaPresupuesto = o;
        holder.bind(readOnly);

        ImageButton btnTextos = convertView.findViewById(R.id.btn_select_texto);
        ImageButton btnRemove = convertView.findViewById(R.id.btn_remove_texto);

        if (!readOnly)
        {
            // The position is stored on the button and read back on click, so a recycled button
            // acts on the position it was last bound to.
            btnTextos.setTag(position);
            btnTextos.setOnClickListener(v ->
            {
                LineaPresupuesto lineaPresupuesto = getItem((Integer)v.getTag());

                listener.onShowTextos(lineaPresupuesto);
            });

            btnRemove.setTag(position);
            btnRemove.setOnClickListener(button ->
            {
                Integer position1 = (Integer)button.getTag();
                LineaPresupuesto linea = getItem(position1);

                if (linea != null)
                {
                    // Only lines with a positive id are deleted through DataContext; unsaved lines
                    // are just dropped from the list.
                    if (linea.getId() > 0)
                        DataContext.getPresupuestos().delete(linea);

                    // intValue forces List.remove(int); passing the Integer would call
                    // remove(Object) and search for an equal element instead.
                    items.remove(position1.intValue());
                }

                notifyDataSetChanged();

                listener.onLineaChanged(null);
            });
        }
        else
        {
            // Read-only rows offer neither text selection nor removal.
            btnTextos.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds one row's views, the line it shows and its watchers; binding is true only while bind
     * is writing the fields.
     */
    static class LineaPresupuestoViewHolder
    {
        private TextView txtCodigoTexto;
        private EditText txtDescripcion;
        private EditText edtPrecio;
        private EditText edtCantidad;
        private EditText edtDescuento;
        private TextView txtTotal;
        private LineaPresupuesto lineaPresupuesto;
        private OnLineaPresupuestoListener onLineaPresupuestoListener;
        private boolean binding;
        private TextWatcherExt descripcionTextWatcher;
        private TextWatcherExt precioTextWatcher;
        private TextWatcherExt cantidadTextWatcher;
        private TextWatcherExt descuentoTextWatcher;

        /**
         * Recomputes the total before filling the views: price times quantity, minus the discount
         * percent of that. For example, 10 × 3 with discount 20 gives 30 − 6 = 24.
         */
        public void bind()
        {
            binding = true;

            double total = lineaPresupuesto.getPrecioUnitario() * lineaPresupuesto.getCantidad();
            total = total - ((lineaPresupuesto.getDescuento() / 100) * total);

            lineaPresupuesto.setTotal(total);

            txtCodigoTexto.setText(lineaPresupuesto.getCodigoTexto());
            txtDescripcion.setText(lineaPresupuesto.getDescripcion());
            edtPrecio.setText(String.valueOf(lineaPresupuesto.getPrecioUnitario()));
            edtCantidad.setText(String.valueOf(lineaPresupuesto.getCantidad()));
            edtDescuento.setText(String.valueOf(lineaPresupuesto.getDescuento()));
            txtTotal.setText(String.valueOf(lineaPresupuesto.getTotal()));

            binding = false;
        }

        /**
         * True disables the four editable fields and nothing here re-enables them; readOnly is
         * fixed for the whole adapter, so rows never switch mode.
         */
        public void bind(boolean setProperties)
        {
            bind();

            if (setProperties)
            {
                txtDescripcion.setEnabled(false);
                edtPrecio.setEnabled(false);
                edtCantidad.setEnabled(false);
                edtDescuento.setEnabled(false);
            }
        }
    }

    public class TextWatcherExt implements TextWatcher
    {
        private final int field;
        private final LineaPresupuestoViewHolder holder;

        public TextWatcherExt(EditText editText, int field, LineaPresupuestoViewHolder holder)
        {
            this.field = field;
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Returns early when no line is bound yet or while bind fills the fields, so setText
            // calls from code never write back into the model.
            LineaPresupuesto lineaPresupuesto = holder.lineaPresupuesto;
            if (lineaPresupuesto == null)
                return;

            if (holder.binding)
                return;

            double total;
            // The text passes through noNull with "0" as the default before it is used.
            String value = StringUtils.noNull(s.toString(), "0");

            // Description edits update the model only, with no total recompute and no callback.
            if (field == 0)
            {
                lineaPresupuesto.setDescripcion(value);
            }
            else
            {
                double valD;

                // Text that is not a number, such as a lone "-" or "1,5", leaves the model
                // untouched and fires no callback.
                try
                {
                    valD = Double.parseDouble(value);
                }
                catch (Exception e)
                {
                    return;
                }

                if (field == 1)
                    lineaPresupuesto.setPrecioUnitario(valD);
                else if (field == 2)
                    lineaPresupuesto.setCantidad(valD);
                else if (field == 3)
                    lineaPresupuesto.setDescuento(valD);

                total = lineaPresupuesto.getPrecioUnitario() * lineaPresupuesto.getCantidad();
                total = total - ((lineaPresupuesto.getDescuento() / 100) * total);

                // A no-cost line forces discount 100 and total 0 whatever was typed; the discount
                // field on screen keeps the typed value until the next bind.
                if (lineaPresupuesto.isSinCoste())
                {
                    lineaPresupuesto.setDescuento(100);
                    total = 0;
                }

                lineaPresupuesto.setTotal(total);

                // Only the total view is refreshed here; the edited field already shows the user's
                // text.
                holder.txtTotal.setText(String.valueOf(lineaPresupuesto.getTotal()));

                if (holder.onLineaPresupuestoListener != null)
                    holder.onLineaPresupuestoListener.onLineaChanged(lineaPresupuesto);
            }
        }

        public void setView(EditText editText) {}
    }
}
