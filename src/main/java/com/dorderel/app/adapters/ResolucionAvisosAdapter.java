/*
 * Shows resolution entries, writing each code and description into the framework's text1 and text2
 * views of the row layout.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.models.ResolucionAviso;

import java.util.List;

public class ResolucionAvisosAdapter extends ArrayAdapter<ResolucionAviso> {

    private final int resource;

    public ResolucionAvisosAdapter(Context context, int resource, List<ResolucionAviso> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ResolucionAviso item = getItem(position);
        if (rowView == null) {
            LayoutInflater layoutInflater;
            layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(this.resource, null);
        }
        // A null item leaves the inflated or recycled row as it is.
        if(item == null)return rowView;

        TextView txtOne = null;
        TextView txtTwo = null;
        // For APM the two views swap roles: the code goes into text2 and the description into
        // text1.
        if(Company.isAPM()) {
            txtOne = rowView.findViewById(android.R.id.text2);
            txtTwo = rowView.findViewById(android.R.id.text1);
        }else {
            txtOne = rowView.findViewById(android.R.id.text1);
            txtTwo = rowView.findViewById(android.R.id.text2);
        }

        // When both views exist, the code and description both show; a layout with only one of
        // them shows the description alone.
        if(txtOne!=null && txtTwo!=null){
            txtOne.setText(item.getCodigo());
            txtTwo.setText(item.getDescripcion());
        }
        else
            (txtOne != null ? txtOne : txtTwo).setText(item.getDescripcion());
        return rowView;
    }
}
