/*
 * Renders one audit row per Auditoria: date, appliance code, result, and the name, address and
 * town of the Aparato found in DataContext by that code. The result text turns red for exactly
 * "Mal" and green for any other non-null value. A row with no date gets a red background, with the
 * result hidden.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Auditoria;

import java.util.List;
import java.util.Objects;

/**
 * Clase para adaptador de Auditorías.
 *
 */
public class AuditoriasAdapter extends ArrayAdapter<Auditoria> {

    /**
     * Layout resource inflated when no recycled row is given.
     */
    int resource;
    String response;

    /**
     * Constructor.
     * @param _context Handle para la actividad.
     * @param _resource ID, Resource ID.
     * @param _items Ítems.
     */
    public AuditoriasAdapter(Context _context, int _resource, List<Auditoria> _items) {
        super(_context, _resource, _items);
        resource = _resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Auditoria item = getItem(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        TextView textView1Codigo = v.findViewById(R.id.codigo);
        TextView textView2Fecha = v.findViewById(R.id.fecha);
        TextView textView3Nombre = v.findViewById(R.id.nombre);
        TextView textView4Domicilio = v.findViewById(R.id.domicilio);
        TextView textView5Poblacion = v.findViewById(R.id.poblacion);
        TextView textView6Resultado = v.findViewById(R.id.resultado);

        // The date text is set only when a date exists. kk gives hours 1 to 24, so midnight shows
        // as 24:00.
        if (item.getA_FECHA() != null)
            textView2Fecha.setText(DateFormat.format("dd/MM/yyyy kk:mm", item.getA_FECHA()));

        textView1Codigo.setText(item.getA_CODAPA());

        // Name, address and town come from the aparato with the same code. With no match, these
        // views are cleared.
        Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item.getA_CODAPA());
        if (aparato != null) {
            textView3Nombre.setText(aparato.getNombreAparato());
            textView4Domicilio.setText(aparato.getDomicilioAparato());
            textView5Poblacion.setText(aparato.getPoblacionAparato());
        } else {
            textView3Nombre.setText("");
            textView4Domicilio.setText("");
            textView5Poblacion.setText("");
        }

        textView6Resultado.setText(item.getA_RESUL());
        // The color is left unchanged when the result is null. Objects.equals makes the check
        // case-sensitive, so "mal" shows green.
        if (item.getA_RESUL() != null) {
            if (Objects.equals(item.getA_RESUL(), "Mal"))
                textView6Resultado.setTextColor(Color.RED);
            else
                textView6Resultado.setTextColor(Color.GREEN);
        }

        // Both branches set the background and the visibility, so a recycled row never keeps the
        // look of a dated or undated audit shown before.
        if (item.getA_FECHA() == null) {
            v.setBackgroundColor(Color.RED);
            textView6Resultado.setVisibility(View.GONE);
        } else {
            v.setBackgroundColor(Color.BLACK);
            textView6Resultado.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
