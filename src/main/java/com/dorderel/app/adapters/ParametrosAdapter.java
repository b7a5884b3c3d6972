/*
 * Shows each parameter's description in the standard text1 view of the given row layout, inflating
 * a row only when no recycled one is offered.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.models.Parametro;

import java.util.List;

public class ParametrosAdapter extends ArrayAdapter<Parametro> {

    private int resource;

    public ParametrosAdapter(Context context, int resource, List<Parametro> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Parametro item = getItem(position);

        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        // Used without a null check, so the row layout must contain android.R.id.text1.
        TextView text1 = (TextView) v.findViewById(android.R.id.text1);
        text1.setText(item.getDescripcion());

        return v;
    }
}
