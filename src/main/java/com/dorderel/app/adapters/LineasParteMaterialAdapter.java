/*
 * Lists material report lines in a two-line row: the start date-time goes in android.R.id.text1
 * and the observations in android.R.id.text2, so the given layout must contain both ids.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.models.LineaParteMaterial;

import java.text.DateFormat;
import java.util.List;

public class LineasParteMaterialAdapter extends ArrayAdapter<LineaParteMaterial>
{
    String response;
    int resource;

    public LineasParteMaterialAdapter(Context context, int resource, List<LineaParteMaterial> objects)
    {
        super(context, resource, objects);

        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LineaParteMaterial o = getItem(position);

        View v = convertView;
        if (v == null)
        {
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        TextView textViewFecha = (TextView) v.findViewById(android.R.id.text1);
        TextView textViewObservaciones = (TextView) v.findViewById(android.R.id.text2);

        // java.text.DateFormat uses the default style and the default locale, so the text follows
        // the device language.
        textViewFecha.setText(DateFormat.getDateTimeInstance().format(o.getFechaInicio()));
        textViewObservaciones.setText(o.getObservaciones());

        return v;
    }
}
