/*
 * Spinner adapter over a list of Almacen entries that renders each one as "code -- description" in
 * both the closed spinner and its dropdown. It also maps between codes and positions. Count and
 * items are read straight from the list passed to the constructor, so changes to that list appear
 * after notifyDataSetChanged.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.models.Almacen;
import com.dorderel.utils.StringUtils;

import java.util.List;

public class ConsultaStockAdapter extends ArrayAdapter<Almacen> {
    private Context context;
    /**
     * Same list instance passed to the constructor; every lookup here reads it directly.
     */
    private List<Almacen> values;

    public ConsultaStockAdapter(Context context, int resource, List<Almacen> objects) {
        super(context, resource, objects);
        this.context = context;
        this.values = objects;
    }

    @Override
    public int getCount() {
        // Reads the stored list rather than the superclass, so the count follows changes made to
        // that list.
        return values.size();
    }

    @Override
    public Almacen getItem(int position) {
        // An out-of-range position throws from List.get, so the null checks in the helpers below
        // only catch null elements.
        return values.get(position);
    }

    /**
     * Linear scan that returns the first entry whose code equals the given one, or null when none
     * does. The entry's code must be non-null, because equals is called on it.
     */
    public Almacen getItem(String code) {
        for (Almacen _item : values) {
            if (_item.getCodigo().equals(code)) {
                return _item;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first entry with a matching code, or -1 when none matches. Callers
     * must check for -1 before using the index.
     */
    public int getPosition(String code) {
        for (int i = 0; i < this.values.size(); i++) {
            if (StringUtils.isEquals(this.values.get(i).getCodigo(), code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns "" instead of null when the entry at that position is null.
     */
    public String getItemCode(int position) {
        Almacen item = getItem(position);
        if (item != null) {
            return item.getCodigo();
        }
        return "";
    }

    public String getDescripcion(int i) {
        Almacen item = getItem(i);
        if (item != null) {
            return item.getDescripcion();
        } else {
            return null;
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent with attachToRoot false, so the parent's layout params
            // apply without the view being added twice.
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView key = (TextView) convertView.findViewById(android.R.id.text1);

        Almacen item = getItem(i);
        if (item != null) {
            // For example, code "A1" and description "Central" give "A1 -- Central".
            String text = item.getCodigo() + " -- " + item.getDescripcion();
            key.setText(text);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dropdown uses the one-line dropdown layout but shows the same text as the closed
            // spinner.
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        TextView key = (TextView) convertView.findViewById(android.R.id.text1);

        Almacen item = getItem(i);
        if (item != null) {
            String text = item.getCodigo() + " -- " + item.getDescripcion();
            key.setText(text);
        }
        return convertView;
    }
}
