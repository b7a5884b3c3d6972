/*
 * Shows LineaRevision entries as rows with description, result and a date formatted as dd/MM/yyyy.
 * Count and items come from subItems, which the constructor points at the same list as allItems,
 * so whatever list subItems refers to decides what rows exist and what each shows.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.LineaRevision;

import java.util.List;

public class LineaRevisionAdapter extends ArrayAdapter<LineaRevision> {
    protected Filter filter;
    String response;
    protected List<LineaRevision> allItems, subItems;
    int resource;
    protected boolean porAdministrador = false;

    public LineaRevisionAdapter(Context context, int resource, List<LineaRevision> items) {
        super(context, resource, items);
        this.resource = resource;
        this.allItems = items;
        this.subItems = items;
        this.porAdministrador = porAdministrador;
    }

    @Override
    public int getCount() {
        // Counts subItems rather than the superclass list, and reports 0 if that fails, for
        // example when the list is null.
        try {
            return subItems.size();
        } catch (Exception ex) {
            return 0;
        }

    }

    @Override
    public LineaRevision getItem(int index) {
        // Indexes subItems so rows match getCount; a position outside that list throws.
        return subItems.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView lineText1, lineText2, lineText3;

        LineaRevision lineaRevi = getItem(position);

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);
        }

        // Views are looked up again on every bind, since rows keep no holder.
        lineText1 = (TextView) convertView.findViewById(R.id.lin1);
        lineText2 = (TextView) convertView.findViewById(R.id.lin2);
        lineText3 = (TextView) convertView.findViewById(R.id.lin3);

        lineText3.setText(DateFormat.format("dd/MM/yyyy", lineaRevi.getFecha()));
        lineText1.setText(lineaRevi.getDescripcion());
        lineText2.setText(lineaRevi.getResultado());

        return convertView;
    }
}
