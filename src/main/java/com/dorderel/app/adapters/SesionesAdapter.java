/*
 * Renders work sessions. Each row shows the start date, four shift times, the remarks, the on-call
 * flag with overtime, and whether the session is validated. Every time value goes through the same
 * conversion from an H.MM decimal to an HH:MM label, and zero or negative values show as 00:00.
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

public class SesionesAdapter extends ArrayAdapter<Sesion> {

    String response;
    int resource;

    public SesionesAdapter(Context context, int resource, List<Sesion> objects) {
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

        TextView fechaInicioTv = (TextView) rowView.findViewById(R.id.fecha_inicio);
        TextView fechaFinTv = (TextView) rowView.findViewById(R.id.fecha_fin);
        TextView conceptoTv = (TextView) rowView.findViewById(R.id.concepto);
        TextView validadoTv = (TextView) rowView.findViewById(R.id.validado);
        TextView noValidadoTv = (TextView) rowView.findViewById(R.id.no_validado);
        TextView guardiaTv = (TextView) rowView.findViewById(R.id.guardia);
        TextView horaInicioM = (TextView) rowView.findViewById(R.id.hora_inicio_m);
        TextView horaFinM = (TextView) rowView.findViewById(R.id.hora_fin_m);
        TextView horaInicioT = (TextView) rowView.findViewById(R.id.hora_inicio_t);
        TextView horaFinT = (TextView) rowView.findViewById(R.id.hora_fin_t);
        // Times are stored as H.MM: the integer part holds hours, the two decimals minutes
        if(item.getHoraInicioM()>0) {
            // Example: 8.30 gives horas 8, minutos 830, minutosReales 30, shown as 08:30; the
            // minutes are rounded to the nearest whole one.
            int horas = (int)item.getHoraInicioM();
            // This is computed in int before widening: for 8.30 it is 800, the hours on the same
            // hundredths scale as minutos.
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraInicioM() * 100);
            double minutosReales =  minutos - minutosNeg;
            horaInicioM.setText(String.format("Hora Inicio Mañana: %02d:%02d",horas ,(int)Math.round(minutosReales)));
        }else horaInicioM.setText(String.format("Hora Inicio Mañana: %02d:%02d",0 ,0));
        // The morning end uses the same conversion. Nothing normalises the minutes, so 12.75 shows
        // as 12:75.
        if(item.getHoraFinM()>0) {
            int horas = (int)item.getHoraFinM();
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraFinM() * 100);
            double minutosReales = (minutos - minutosNeg);
            horaFinM.setText(String.format("Hora Fin Mañana: %02d:%02d",horas,(int)Math.round(minutosReales)));
        }else horaFinM.setText(String.format("Hora Fin Mañana: %02d:%02d",0 ,0));
        // The afternoon start and end follow identical steps; for example, 15.00 gives 15:00
        // because minutosReales rounds to 0.
        if(item.getHoraInicioT()>0) {
            int horas = (int)item.getHoraInicioT();
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraInicioT() * 100);
            double minutosReales = (minutos - minutosNeg);
            horaInicioT.setText(String.format("Hora Inicio Tarde: %02d:%02d",horas,(int)Math.round(minutosReales)));
        }else horaInicioT.setText(String.format("Hora Inicio Tarde: %02d:%02d",0 ,0));
        if(item.getHoraFinT()>0) {
            int horas = (int)item.getHoraFinT();
            double minutosNeg = horas * 100;
            double minutos = (item.getHoraFinT() * 100);
            double minutosReales = (minutos - minutosNeg);
            horaFinT.setText(String.format("Hora Fin Tarde: %02d:%02d",horas,(int)Math.round(minutosReales)));
        }else horaFinT.setText(String.format("Hora Fin Tarde: %02d:%02d",0 ,0));


        if(item.getFechaInicio() != null)
            fechaInicioTv.setText(DateFormat.format("dd/MM/yyyy", item.getFechaInicio()));


        conceptoTv.setText(item.getObservaciones());
        // The guardia text must be written first, because the overtime branch reads it back with
        // getText and appends to it. For example, 1.30 overtime hours gives "GU. SI   -
        // H.Extras: 01:30".
        guardiaTv.setText("GU. ".concat(item.isGuardia() ? "SI" : "NO"));
        if(item.getNumHorasExtras()>0){
            int horas = (int)item.getNumHorasExtras();
            double minutosNeg = horas * 100;
            double minutos = (item.getNumHorasExtras() * 100);
            double minutosReales = (minutos - minutosNeg);
            guardiaTv.setText(guardiaTv.getText()+ "   -   " + String.format("H.Extras: %02d:%02d",horas,(int)Math.round(minutosReales)));}
        else{
            guardiaTv.setText(guardiaTv.getText()+ "   -   " + String.format("H.Extras: %02d:%02d",0,0));
        }

        // The two views are complementary: exactly one of validated and not validated is visible.
        validadoTv.setVisibility(item.isValidado() ? View.VISIBLE : View.GONE);
        noValidadoTv.setVisibility(!item.isValidado() ? View.VISIBLE : View.GONE);

        return rowView;
    }
}
