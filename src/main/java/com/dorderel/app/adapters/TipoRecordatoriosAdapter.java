/*
 * Shows TipoRecordatorio entries with the code in text1 and the description in text2, enlarging
 * both texts when Company.isAPM() is true; item access and count come from ArrayAdapter's list,
 * with no filtering.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.models.TipoRecordatorio;

import java.util.List;

public class TipoRecordatoriosAdapter extends ArrayAdapter<TipoRecordatorio> {
    private int resource;

    public TipoRecordatoriosAdapter(Context context, int resource, List<TipoRecordatorio> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Read from ArrayAdapter's list, which is the list given to the constructor.
        TipoRecordatorio tipo = getItem(position);

        View nuevaVista = convertView;

        if (nuevaVista == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nuevaVista = inflater.inflate(resource, null);
        }

        TextView tvCodigo = (TextView) nuevaVista.findViewById(android.R.id.text1);
        TextView tvDesc = (TextView) nuevaVista.findViewById(android.R.id.text2);

        tvCodigo.setText(tipo.getCodigo());
        tvDesc.setText(tipo.getDescripcion());

        // Sizes are in scaled pixels, 20 for the code and 27 for the description, applied only
        // under isAPM; otherwise the layout sizes stay.
        if(Company.isAPM()){
            tvCodigo.setTextSize(20);
            tvDesc.setTextSize(27);
        }

        return nuevaVista;
    }
}
