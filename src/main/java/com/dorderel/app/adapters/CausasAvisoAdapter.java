/*
 * Shows each CausasAviso as code and description in a platform two-line row, or as the description
 * alone when the row has no second text view. Under one company flag the two text ids are looked
 * up swapped.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.models.CausasAviso;

import java.util.List;

/**
 * Clase para adaptador de Causas del trabajo.
 *
 */
public class CausasAvisoAdapter extends ArrayAdapter<CausasAviso> {

    /**
     * Layout resource inflated when no recycled row is given.
     */
    private int resource;

    /**
     * Constructor.
     *
     * @param _context  Handle para la actividad.
     * @param _resource ID, Resource ID.
     * @param _objects  Lista de causas de trabajo.
     */
    public CausasAvisoAdapter(Context _context, int _resource, List<CausasAviso> _objects) {
        super(_context, _resource, _objects);
        resource = _resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        CausasAviso item = getItem(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        TextView text1 = null;
        TextView text2 = null;

        // With this flag the code lands in the text2 view and the description in the text1 view.
        if (Company.isAPM()) {
            text1 = v.findViewById(android.R.id.text2);
            text2 = v.findViewById(android.R.id.text1);
        } else {
            text1 = v.findViewById(android.R.id.text1);
            text2 = v.findViewById(android.R.id.text2);
        }

        // When the view held in text2 is not found, only the description is shown, in the view
        // held in text1.
        if (text2 != null) {
            text1.setText(item.getCodigo());
            text2.setText(item.getDescripcion());
        } else
            text1.setText(item.getDescripcion());

        return v;
    }
}
