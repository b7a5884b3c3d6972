/*
 * Renders one service-call row per Aviso: number, date, appliance data, contact details, reason,
 * and labels for entrapment and stopped status. When services are requested, the Aparato with the
 * same code is looked up in DataContext, and its services fill one view, one per line.
 * findByCodigoAparato searches the full list given at construction. Two company flags change the
 * row colors, one by whether the call has a read date and the other by its origin; the second also
 * shows a priority mark taken from the Aparato.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.utils.StringUtils;

import java.util.List;

/**
 * Clase para adaptador de Avisos.
 *
 */
public class AvisosAdapter extends ArrayAdapter<Aviso> {

    /**
     * Layout resource inflated when no recycled row is given.
     */
    private final int resource;
    /**
     * The list given to the constructor, kept for findByCodigoAparato.
     */
    private final List<Aviso> allItems;
    /**
     * When true, and outside one company flag, getView fills the services view from the matching
     * Aparato.
     */
    private final boolean showServicios;

    /**
     * Constructor.
     *
     * @param _context         Handle para la actividad.
     * @param _resource        ID, Resource ID.
     * @param _items           Ítems.
     * @param _showServicios   True para mostar los servicios, false en otro caso.
     */
    public AvisosAdapter(Context _context, int _resource, List<Aviso> _items, boolean _showServicios) {
        super(_context, _resource, _items);
        resource = _resource;
        allItems = _items;
        showServicios = _showServicios;
    }

    /**
     * Método para buscar un aviso por código aparato.
     *
     * @param id Código aparato.
     * @return Aviso.
     */
    public Aviso findByCodigoAparato(String id) {

        // Returns the first aviso whose code equals id exactly, or null for a null id or no match.
        // The search is linear over allItems.
        if (id == null)
            return null;

        for (Aviso aviso : allItems) {
            if (aviso.getCodigoAparato().equals(id))
                return aviso;
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Aviso item = getItem(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);
        }

        TextView textView1NumAviso = v.findViewById(R.id.num_aviso);
        TextView textView2FechaAviso = v.findViewById(R.id.fecha_aviso);
        TextView textView3Aparato = v.findViewById(R.id.codigo_aparato);
        TextView textView4Poblacion = v.findViewById(R.id.poblacion_aparato);
        TextView textView5Domicilio = v.findViewById(R.id.domicilio_aparato);
        TextView textView6Servicios = v.findViewById(R.id.servicios_aparato);
        TextView textView7Motivo = v.findViewById(R.id.motivo);
        TextView textView8Atrapamiento = v.findViewById(R.id.atrapamiento);
        TextView textView9Parado = v.findViewById(R.id.parado);
        TextView textView10Piso = v.findViewById(R.id.piso);
        TextView textView11Persona = v.findViewById(R.id.persona_contacto);
        TableRow tableRow12Telefono = v.findViewById(R.id.telefono_contacto_row);
        TextView textView13Telefono = v.findViewById(R.id.telefono_contacto);
        TextView textView14Referencia = v.findViewById(R.id.ref_aparato);
        TextView textView15Lbl = v.findViewById(R.id.lblMotivo);



        // s stays null and showPrior stays false unless an Aparato with non-empty services is
        // found. In every other case the services text is cleared and no priority mark is shown.
        boolean showPrior = false;
        String s = null;
        if (showServicios && !Company.isCamprubi()) {
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(item.getCodigoAparato());
            if (aparato != null && !StringUtils.isEmpty(aparato.getServicios())) {
                // Pipes become line breaks, so "A|B" shows as two lines.
                s = aparato.getServicios().replace("|", "\n");
                showPrior = aparato.isTecalamin();
            }
        }

        textView1NumAviso.setText(item.getNumAviso());
        // Shows the date only, without the time.
        textView2FechaAviso.setText(DateFormat.format("dd/MM/yyyy", item.getFechaAviso()));
        textView3Aparato.setText(item.getCodigoAparato());
        textView4Poblacion.setText(item.getPoblacionAparato());
        textView5Domicilio.setText(item.getDomicilioAparato());

        // Show referencia
        textView14Referencia.setVisibility(View.VISIBLE);
        textView14Referencia.setText(item.getReferenciaAparato());

        // Each empty contact field clears or hides its own view, so a recycled row never keeps the
        // previous call's contact data.
        boolean noPersona = StringUtils.isEmpty(item.getPersonaContacto());
        boolean noPiso = StringUtils.isEmpty(item.getPisoContacto());
        boolean noTelefono = StringUtils.isEmpty(item.getTelefonoContacto());

        if (noPersona)
            textView11Persona.setText(null);
        else
            textView11Persona.setText(           "Contacto: " + item.getPersonaContacto());

        if (noPiso)
            textView10Piso.setText(null);
        else
            textView10Piso.setText(item.getPisoContacto());

        // The whole phone row is hidden when there is no phone.
        if (noTelefono)
            tableRow12Telefono.setVisibility(View.GONE);
        else {
            tableRow12Telefono.setVisibility(View.VISIBLE);
            textView13Telefono.setText(          "Teléfono: " + item.getTelefonoContacto());
        }

        // The contact row disappears only when both person and floor are empty; the phone has its
        // own row.
        v.findViewById(R.id.contacto_row).setVisibility(noPersona && noPiso ? View.GONE : View.VISIBLE);

        // A null here clears any text left from a recycled row.
        textView6Servicios.setText(s);
        textView7Motivo.setText(item.getMotivo());

        if (item.isAtrapamiento())
            textView8Atrapamiento.setVisibility(View.VISIBLE);
        else
            textView8Atrapamiento.setVisibility(View.GONE);

        // The stopped label shows only when StringUtils.isEquals matches the call type with "S".
        if (StringUtils.isEquals("S", item.getTipoAviso()))
            textView9Parado.setVisibility(View.VISIBLE);
        else
            textView9Parado.setVisibility(View.GONE);

        // Under this flag, calls with no read date get a red background and the rest get black.
        if (Company.isAlapont()) {
            if (item.getFechaLectura() == null)
                v.setBackgroundColor(Color.RED);
            else
                v.setBackgroundColor(Color.BLACK);
        }

        if (Company.isPhilbert()) {

            // The priority mark follows the Aparato's isTecalamin value found above.
            v.findViewById(R.id.prior).setVisibility(showPrior ? View.VISIBLE : View.GONE);

            // Calls with origin "INC" get a fixed parsed background with black text, and other
            // calls get a transparent background with white text. Both branches set the same
            // thirteen views, so a recycled row never keeps the other scheme.
            if (item.getProcedencia() != null && item.getProcedencia().equals("INC")) {
                v.setBackgroundColor(Color.parseColor("#FFF033"));
                textView1NumAviso.setTextColor(Color.BLACK);
                textView2FechaAviso.setTextColor(Color.BLACK);
                textView3Aparato.setTextColor(Color.BLACK);
                textView4Poblacion.setTextColor(Color.BLACK);
                textView5Domicilio.setTextColor(Color.BLACK);
                textView13Telefono.setTextColor(Color.BLACK);
                textView15Lbl.setTextColor(Color.BLACK);
                textView10Piso.setTextColor(Color.BLACK);
                textView11Persona.setTextColor(Color.BLACK);
                textView6Servicios.setTextColor(Color.BLACK);
                textView8Atrapamiento.setTextColor(Color.BLACK);
                textView9Parado.setTextColor(Color.BLACK);
                textView7Motivo.setTextColor(Color.BLACK);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
                textView1NumAviso.setTextColor(Color.WHITE);
                textView13Telefono.setTextColor(Color.WHITE);
                textView2FechaAviso.setTextColor(Color.WHITE);
                textView15Lbl.setTextColor(Color.WHITE);
                textView3Aparato.setTextColor(Color.WHITE);
                textView4Poblacion.setTextColor(Color.WHITE);
                textView5Domicilio.setTextColor(Color.WHITE);
                textView10Piso.setTextColor(Color.WHITE);
                textView11Persona.setTextColor(Color.WHITE);
                textView6Servicios.setTextColor(Color.WHITE);
                textView8Atrapamiento.setTextColor(Color.WHITE);
                textView9Parado.setTextColor(Color.WHITE);
                textView7Motivo.setTextColor(Color.WHITE);
            }
        }

        return v;
    }
}
