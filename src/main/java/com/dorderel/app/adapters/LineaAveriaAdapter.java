/*
 * Shows each LineaAveria as a row with its code and concept description, plus a remove button
 * unless readOnly is set. Removing a row deletes items that have a positive id through DataContext
 * and takes the item out of both the displayed list and the full list, so the two stay in step.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaAveria;

import java.util.List;

public class LineaAveriaAdapter extends ArrayAdapter<LineaAveria> {

    int resource;
    boolean readOnly;
    private List<LineaAveria> items;
    /**
     * Full list, kept separate from the displayed items; removals are applied to both.
     */
    private List<LineaAveria> itemsAll;

    public LineaAveriaAdapter(Context context, int resource, List<LineaAveria> items, List<LineaAveria> all, Boolean readOnly) {

        super(context, resource, items);

        this.resource = resource;
        this.items = items;
        this.itemsAll = all;

        this.readOnly = readOnly;

    }

    @Override
    public int getCount() {
        // Falls back to 0 items if the superclass count throws.
        try {
            return super.getCount();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LineaAveria item = getItem(position);
        View v = convertView;

        if (v == null) {

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);

        }

        TextView codigo = (TextView) v.findViewById(R.id.codigo);
        TextView nombre = (TextView) v.findViewById(R.id.nombre);

        // Shows the code without its first three characters, e.g. "ABC123" becomes "123"; a code
        // shorter than three characters makes substring throw.
        codigo.setText(item.getCodigo().substring(3));
        nombre.setText(item.getDescripcionConcepto());

        ImageButton btnRemove = (ImageButton) v.findViewById(R.id.btnRemove);

        if (!readOnly) {

            // The position tag is reset on every bind, so a recycled button removes the item it
            // currently shows.
            btnRemove.setTag(position);
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer i = (Integer) view.getTag();
                    LineaAveria item = getItem(i);
                    // Only items with a positive id are deleted from storage; others exist just in
                    // memory and are dropped from the lists.
                    if (item.getId() > 0) {
                        DataContext.getLineaAveria().delete(item);
                    }
                    items.remove(item);
                    itemsAll.remove(item);
                    notifyDataSetChanged();

                }
            });

        } else {

            btnRemove.setVisibility(View.GONE);

        }

        return v;

    }
}
