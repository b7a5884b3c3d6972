/*
 * Shows each Concepto as a code and a description in the two standard text1/text2 views of the
 * given row layout. When Company.isAPM() is true the two views swap roles, and if the layout has
 * only one of them, that view gets the description alone.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.models.Concepto;

import java.util.List;

public class ConceptosAdapter extends ArrayAdapter<Concepto> {
    private int resource;


    public ConceptosAdapter(Context context, int resource, List<Concepto> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Concepto item = getItem(position);
        TextView code = null;
        TextView desc = null;
        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }

        // With the APM flag the description goes in text1 and the code in text2; otherwise the
        // code goes in text1.
        if (Company.isAPM()) {
            code = (TextView) convertView.findViewById(android.R.id.text2);
            desc = (TextView) convertView.findViewById(android.R.id.text1);
        } else {
            code = (TextView) convertView.findViewById(android.R.id.text1);
            desc = (TextView) convertView.findViewById(android.R.id.text2);
        }

        // A null item leaves the recycled row's previous text in place.
        if (item != null) {
            // When only one of the two views exists in the layout, it is given the description and
            // the code is not shown.
            if (code != null && desc != null) {
                code.setText(item.getCodigo());
                desc.setText(item.getDescripcion());
            } else {
                (code != null ? code : desc).setText(item.getDescripcion());
            }
        }
        return convertView;
    }
}
