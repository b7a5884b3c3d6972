/*
 * Renders a per-session breakdown of hours: the start date plus eight labelled totals
 * (Mantenimiento, Aviso, R. Fac., R. No Fac., Diver, Extras, Guardia, Absent.). Each total
 * converts its H.MM decimal with the same steps, rounding the minute difference before the int
 * cast. A value of zero or less writes 00:00.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorderel.app.R;
import com.dorderel.models.Sesion;

import java.util.List;

public class SesionesAdapterPrincipat extends ArrayAdapter<Sesion> {

    String response;
    int resource;

    public SesionesAdapterPrincipat(Context context, int resource, List<Sesion> objects) {
        super(context, resource, objects);

        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Sesion item = this.getItem(position);
        if (rowView == null) {
            LayoutInflater layoutInflater;
            layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(this.resource, null);
        }

        TextView fechaInicioTv = rowView.findViewById(R.id.fecha_inicio);
        TextView horaMantTv = rowView.findViewById(R.id.hora_mantenimiento);
        TextView horaAvisoTv = rowView.findViewById(R.id.hora_aviso);
        TextView horaRFacTv = rowView.findViewById(R.id.hora_R_Fac);
        TextView horaNoRFacTv = rowView.findViewById(R.id.hora_R_NoFac);
        TextView horaDiverTv = rowView.findViewById(R.id.hora_Diver);
        TextView horaExtrasTv = rowView.findViewById(R.id.hora_Extras);
        TextView horaGuardiaTv = rowView.findViewById(R.id.hora_Guardia);
        TextView horaAbsentTv = rowView.findViewById(R.id.hora_Absent);

        // Times are stored as H.MM: the integer part holds hours, the two decimals minutes
        if(item.getHoraMant()>0) {
            // Example: 2.45 gives horas 2 and minutosReales 245 - 200 = 45, shown as 02:45; the
            // difference is rounded, so a product such as 44.9999 shows 45.
            int horas = (int)item.getHoraMant();
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraMant() * 100);
            // Rounding before the cast matters: 0.29 * 100 gives 28.999999999999996, which a plain
            // cast would cut to 28. Math.round gives 29, and the long result fits the later int
            // cast.
            double minutosReales = Math.round(minutos - minutosNeg);
            horaMantTv.setText(String.format("%s: %02d:%02d", "Horas Mantenimiento", horas, (int)minutosReales));

        }else horaMantTv.setText(String.format("%s: %02d:%02d", "Horas Mantenimiento", 0, 0));

        // Same steps for Aviso; for example, 1.15 gives horas 1 and 15 minutes, shown as 01:15.
        if(item.getHoraAviso()>0) {
            int horas = (int)item.getHoraAviso();
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraAviso() * 100);
            double minutosReales = Math.round(minutos - minutosNeg);
            horaAvisoTv.setText(String.format("%s: %02d:%02d", "Horas Aviso", horas, (int)minutosReales));
        }else horaAvisoTv.setText(String.format("%s: %02d:%02d", "Horas Aviso", 0, 0));

        if(item.getHoraRFac()>0) {
            int horas = (int)item.getHoraRFac();
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraRFac() * 100);
            double minutosReales = Math.round(minutos - minutosNeg);
            horaRFacTv.setText(String.format("%s: %02d:%02d", "Horas R. Fac.", horas, (int)minutosReales));
        }else horaRFacTv.setText(String.format("%s: %02d:%02d", "Horas R. Fac.", 0, 0));

        // The (int) cast truncates toward zero, so 3.59 gives horas 3 and 59 minutes.
        if(item.getHoraRnoFac()>0) {
            int horas = (int)item.getHoraRnoFac();
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraRnoFac() * 100);
            double minutosReales = Math.round(minutos - minutosNeg);
            horaNoRFacTv.setText(String.format("%s: %02d:%02d", "Horas R. No Fac.", horas, (int)minutosReales));
        }else horaNoRFacTv.setText(String.format("%s: %02d:%02d", "Horas R. No Fac.", 0, 0));

        if(item.getHoraDiver()>0) {
            int horas = (int)item.getHoraDiver();
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraDiver() * 100);
            double minutosReales = Math.round(minutos - minutosNeg);
            horaDiverTv.setText(String.format("%s: %02d:%02d", "Diver", horas, (int)minutosReales));
        }else horaDiverTv.setText(String.format("%s: %02d:%02d", "Diver", 0, 0));

        // Overtime reads the same getter that SesionesAdapter appends to its guardia text, but
        // here it has its own labelled view.
        if(item.getNumHorasExtras()>0){
            int horas = (int)item.getNumHorasExtras();
            double minutosNeg = horas * 100;
            double minutos = (item.getNumHorasExtras() * 100);
            double minutosReales = Math.round(minutos - minutosNeg);
            horaExtrasTv.setText(String.format("%s: %02d:%02d", "Horas Extras", horas, (int)minutosReales));
        }else horaExtrasTv.setText(String.format("%s: %02d:%02d", "Horas Extras", 0, 0));


        if(item.getHoraGuardia()>0) {
            int horas = (int)item.getHoraGuardia();
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraGuardia() * 100);
            double minutosReales = Math.round(minutos - minutosNeg);
            horaGuardiaTv.setText(String.format("%s: %02d:%02d", "Horas Guardia", horas, (int)minutosReales));
        }else horaGuardiaTv.setText(String.format("%s: %02d:%02d", "Horas Guardia", 0, 0));

        // Absence total; for example, 8.00 gives minutosReales 0 and shows 08:00.
        if(item.getHoraAbsent()>0) {
            int horas = (int)item.getHoraAbsent();
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraAbsent() * 100);
            double minutosReales = Math.round(minutos - minutosNeg);
            horaAbsentTv.setText(String.format("%s: %02d:%02d", "Horas Absent.", horas, (int)minutosReales));
        }else horaAbsentTv.setText(String.format("%s: %02d:%02d", "Horas Absent.", 0, 0));

        // Formatted as dd/MM/yyyy, and only when a start date is present.
        if(item.getFechaInicio() != null)
            fechaInicioTv.setText(DateFormat.format("dd/MM/yyyy", item.getFechaInicio()));

        return rowView;
    }
}
