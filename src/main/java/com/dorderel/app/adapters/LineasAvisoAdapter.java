/*
 * Binds a list of work-order records, each a positional String array, to list rows and filters
 * them by a text search. The constructor stores per-screen display flags and uses one list as both
 * the full set and the shown subset. getCount and getItem read the shown subset, which the inner
 * filter replaces in publishResults before the list redraws. getView inflates or reuses a row,
 * then runs a long ordered chain of Company checks that fill texts, visibility and colours from
 * array indices, with later checks overwriting earlier ones. Some branches also query DataContext
 * repositories for device, contact, notice, zone and user data.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Contacto;
import com.dorderel.models.User;
import com.dorderel.utils.AdapterUtils;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Overrides count, item and filter so that row access bypasses the base ArrayAdapter's own list.
 * Every position lookup goes through subItems, while findByCodigoAparato always scans the
 * unfiltered allItems.
 */
public class LineasAvisoAdapter extends ArrayAdapter<String[]>  {
    /**
     * Log tag used when the zone operator lookup in getView throws.
     */
    private static final String TAG = "LineasAvisoAdapter";

    /**
     * Layout inflated for new rows. It is also compared against the pending-row layout, so that
     * the contract and revision-type texts appear only on that screen.
     */
    int resource;
    /**
     * Tells getView which record shape and screen it is drawing, and many branches read different
     * indices depending on it. For most companies the device name comes from index 12 when this is
     * false and from index 18 when true.
     */
    boolean active;
    /**
     * When set, a non-empty index 15 is appended to the address text on a new line.
     */
    boolean showLlaves;
    boolean showProxEngrase;
    /**
     * Lets the greasing view fall back to the last date in index 16 when the next-date case does
     * not apply.
     */
    boolean showUltimoEngrase;
    /**
     * When set, the mood view is reused for an installation type decoded from the two-letter code
     * in index 21.
     */
    boolean showTipoAparato;
    /**
     * Hides the rae and trapped views. For one Company, getView overwrites this field from active
     * on every call, so the constructor value does not survive for that Company.
     */
    boolean notShowAtrapamiento;
    /**
     * When set, the services view shows index 23, or hides itself when that field is empty.
     */
    boolean showServicios;
    /**
     * Created on the first getFilter call and reused afterwards, so consecutive searches share one
     * instance.
     */
    protected Filter filter;
    /**
     * Records currently shown. It starts as the same list object as allItems, and each filter
     * result replaces it with either allItems itself or a new list of matches.
     */
    protected List<String[]> subItems;
    /**
     * Complete record list. Searches always run over it, so a broader query after a narrow one
     * brings back records the narrow one had hidden.
     */
    protected final List<String[]> allItems;

    /**
     * Passes the caller's list to ArrayAdapter and stores it in both allItems and subItems. All
     * three refer to the same list until the first non-empty search.
     */
    public LineasAvisoAdapter(Context _context, int _resource, List<String[]> lines,
                              boolean _active, boolean _showLlaves, boolean _showProxEngrase, boolean _notShowAtrapamiento,
                              boolean _showTipoAparato, boolean _showServicios, boolean _showUltimoEngrase) {
        super(_context, _resource, lines);
        resource = _resource;
        active = _active;
        showLlaves = _showLlaves;
        showProxEngrase = _showProxEngrase;
        notShowAtrapamiento = _notShowAtrapamiento;
        showTipoAparato = _showTipoAparato;
        showServicios = _showServicios;
        showUltimoEngrase = _showUltimoEngrase;
        // Both fields point at the same list, so an unfiltered adapter shows every record and the
        // empty-query filter can hand this same object back.
        allItems = lines;
        subItems = lines;

    }

    /**
     * Size of the shown subset, not of the base adapter's list. Any exception while reading it,
     * such as a null subset, reports zero rows instead of failing the layout pass.
     */
    @Override
    public int getCount() {
        try {
            return subItems.size();
        }
        catch (Exception ex) {
            return 0;
        }

    }

    /**
     * Linear search of the full list, ignoring any active filter, for the first record whose index
     * 4 equals the code under StringUtils.isEquals. A null code or no match returns null, and
     * duplicate codes resolve to the earliest record.
     */
    public String[] findByCodigoAparato(String codigo) {
        if (codigo == null)
            return null;
        for (String[] aviso : allItems){
            if(StringUtils.isEquals( aviso[4],codigo))
                return aviso;
        }
        return null;
    }

    /**
     * Reads from the filtered subset so positions agree with getCount. An index outside the
     * current subset throws from List.get.
     */
    @Override
    public String[] getItem(int index) {
        return subItems.get(index);
    }

    /**
     * Replaces ArrayAdapter's default filter with the record-field search defined below.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new LineasAvisoAdaptersFilter();
        }
        return filter;
    }

    /**
     * Fills one row in fixed order: reuse or inflate the view, look up the children, set common
     * fields, run the Company checks, split on active, then apply per-Company overrides. A
     * recycled row keeps any text, visibility or colour an earlier record set unless a later step
     * resets it. New branches should therefore set both the shown and the hidden state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TextView txtHoraPrevista;
        TextView txtUrgente;
        // The record at this position of the filtered subset. Every field below is read by its
        // position in this array.
        String laLinea[] = getItem(position);
        // A row is inflated only when there is no view to recycle. Inflating with a null parent
        // means the layout root's parameters are not resolved against the list.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           row = inflater.inflate(resource, null);
        }
        // Children are looked up on every call, with no holder cache. findViewById returns null
        // for ids the inflated layout lacks, which is why some later uses are guarded with null
        // checks.
        TextView numero = (TextView) row.findViewById(R.id.num_aviso);
        TextView fecha = (TextView) row.findViewById(R.id.fecha_aviso);
        TextView codigoAparato = (TextView) row.findViewById(R.id.codigo_aparato);
        TextView texto = (TextView) row.findViewById(R.id.poblacion_aparato);
        TextView texto2 = (TextView) row.findViewById(R.id.poblacion_aparato2);
        TextView domicilioAparato = (TextView) row.findViewById(R.id.domicilio_aparato);
        TextView domicilioAparato2 = (TextView) row.findViewById(R.id.domicilio_aparato2);
        TextView rae = (TextView) row.findViewById(R.id.rae);
        TextView referencia = (TextView) row.findViewById(R.id.referencia);
        TextView piso = (TextView) row.findViewById(R.id.piso);
        TextView persona = (TextView) row.findViewById(R.id.persona_contacto);
        TextView numParteDorderel = (TextView) row.findViewById(R.id.num_parte_dorderel);
        TextView nombreAparato = (TextView) row.findViewById(R.id.nombre_aparato);
        TextView nombreAparato2 =(TextView) row.findViewById(R.id.nombre_aparato2);
        TextView contrato = (TextView) row.findViewById(R.id.contrato);
        TextView contrato2 =(TextView) row.findViewById(R.id.contrato2);
        TextView serviciosAparato = (TextView) row.findViewById(R.id.serviciosPDA);
        TextView tipoApa = (TextView) row.findViewById(R.id.tipo_apa);
        TextView prioritario = (TextView) row.findViewById(R.id.prioritario);
        TextView estado = (TextView) row.findViewById(R.id.estado);
        TextView servicio24h = (TextView) row.findViewById(R.id.servicio24h);
        TextView servicio24hSerki = (TextView)row.findViewById(R.id.servicio24hSerki);
        TextView festivoNormal = (TextView) row.findViewById(R.id.festivoNormal);
        TextView festivo_reducido = (TextView) row.findViewById(R.id.festivo_reducido);
        TextView atencion_preferente = (TextView) row.findViewById(R.id.atencion_preferente);
        TextView num_tipo_puerta_text = (TextView) row.findViewById(R.id.num_tipo_puerta_text);
        TextView ubicacion_text = (TextView) row.findViewById(R.id.ubicacion_text);
        TextView cliente = (TextView) row.findViewById(R.id.cliente_aparato);
        TextView tipoRevision = (TextView) row.findViewById(R.id.tipo_revision);
        TextView prueba=row.findViewById(R.id.operario_zona);
        TextView info_nexoted = (TextView) row.findViewById(R.id.info_nexoted);
        TextView escalera = (TextView) row.findViewById(R.id.escalera);
        TextView num_maq_enier = (TextView) row.findViewById(R.id.num_maq_enier);
        TextView domicilioAparatoEnier = (TextView)row. findViewById(R.id.domicilio_aparato_enier);
        TextView zona_cisan = (TextView) row.findViewById(R.id.zona_cisan);
        TextView vacio = (TextView) row.findViewById(R.id.VACIO);

        TextView numserie = (TextView) row.findViewById(R.id.numserie);
        TextView nombreUsuario = (TextView) row.findViewById(R.id.nombreUsuario);
        TextView fecha_asistencia=(TextView)row.findViewById(R.id.fechaAsistencia);
        TextView fechaminamaengrase=(TextView)row.findViewById(R.id.fecha_minama_engrase);
        TextView fechaultimoengrase=(TextView)row.findViewById(R.id.fecha_ultimo_engrase);
        TextView codigoaparato2 = (TextView) row.findViewById(R.id.codigo_aparato2);
        TextView tipoAviso = (TextView) row.findViewById(R.id.tipo_aviso);
        TextView textTipoAviso = (TextView) row.findViewById(R.id.tipoAviso);
        LinearLayout direccionAparatoRow = (LinearLayout) row.findViewById(R.id.layout_direccion_aparato);

        // For this Company, the trapped-details flag follows the screen and is suppressed whenever
        // active is false. The field keeps that value for every later row.
        if(Company.isBaseRetec()) {
            notShowAtrapamiento = !active;
        } else {
            if (Company.isKeyLift()) {
                numero.setVisibility(View.GONE);
            }
        }

        // Hides rae up front for these Company checks. Later branches may still set its text or
        // make it visible again, because the order of steps decides the outcome.
        if (Company.isIberGruas() || Company.isExtinsa() || Company.isBaseRetec()||Company.isAlapontSL()||Company.isOBL()||Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()){
            rae.setVisibility(View.GONE);
        }
        // Indices 2 and 3 fill the number and date, and index 4 the device code. Branches below
        // may rewrite these views with prefixes or other fields.
        numero.setText(laLinea[2]);
        fecha.setText(laLinea[3]);

        codigoAparato.setText(laLinea[4]);

        // Builds the number text as a single space, then index 2, then index 18 when present. A
        // record with 2 = A1 and 18 = B gives ' A1B'. The reference view ends up hidden in this
        // branch in every case.
        if(Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()){
            String nombre = " ";
            if(laLinea[2] != null){
                nombre += laLinea[2];
                referencia.setVisibility(View.GONE);
            }
            if(laLinea.length >= 18 && laLinea[18] != null) {
                nombre += laLinea[18];
                referencia.setVisibility(View.GONE);
            }
            numero.setText(nombre);
            referencia.setVisibility(View.GONE);
        } else if(Company.isOmegaCanarias()){
           numero.setText("Aviso: "+ laLinea[2]);
            codigoAparato.setText("Cód: "+laLinea[4]);
            if(cliente != null && active){
                cliente.setVisibility(View.VISIBLE);
                cliente.setText("Cliente: "+laLinea[30]+", "+laLinea[31]);
            }
        } else if(Company.isAL2Gruas()){
            if(cliente != null && active){
                cliente.setVisibility(View.VISIBLE);
                cliente.setText("Cliente: "+laLinea[31]);
            }
        } else if(Company.isCoinsa()){
            // Shows the user-name view. Its text comes from index 33.
            nombreUsuario.setVisibility(View.VISIBLE);
            if (33<=laLinea.length)
                nombreUsuario.setText(laLinea[33]);

        }

        // Hides the device code for these Company checks. For two of them, codigoaparato2 shows
        // index 4 again just below.
        if (Company.isNexoted() || Company.isABA() || Company.isReco() || Company.isMeleva()){
            codigoAparato.setVisibility(View.GONE);
        }
        // The companies in this set show the device name from index 18 through
        // AdapterUtils.getStringfromArray. The view is null-checked because some layouts do not
        // contain it.
        boolean nombreAparatoVisible=Company.isMalift()||Company.isABA()||Company.isCiasur()||Company.isMeleva()||Company.isPhilbert();
        if(nombreAparatoVisible){
            if(nombreAparato !=null) {
                nombreAparato.setVisibility(View.VISIBLE);
                nombreAparato.setText(AdapterUtils.getStringfromArray(laLinea,18));
            }
        }
        // rae has three outcomes, in priority order. It is hidden when trapped details are
        // suppressed. For the listed companies it is made INVISIBLE, which keeps its space in the
        // row. Otherwise it is filled from index 7.
        if(notShowAtrapamiento){
            rae.setVisibility(View.GONE);
        }else if (Company.isRac() || Company.isDuplex() || Company.isEdelPeru() || Company.isAndes() || Company.isPlenoVivir()) {
            rae.setVisibility(View.INVISIBLE);
        }
        else{
            rae.setText(laLinea[7]);
        }

        if (Company.isABA() || Company.isReco()){
            codigoaparato2.setVisibility(View.VISIBLE);
            codigoaparato2.setText(laLinea[4]);
        }
        // Most companies show index 8 as the reference. For one Company, index 8 replaces the
        // device code set earlier and the reference is cleared.
        if (!Company.isDuplex()) {
            referencia.setText(laLinea[8]);
        } else {
            codigoAparato.setText(laLinea[8]);
            referencia.setText("");
        }
        // Second batch of child lookups, for the status and contact views used by the branches
        // that follow.
        View recuperado = row.findViewById(R.id.recuperado);
        TextView atrapado = (TextView) row.findViewById(R.id.atrapamiento);
        TextView parado = (TextView) row.findViewById(R.id.parado);
        TextView motivo = (TextView) row.findViewById(R.id.motivo);
        TextView notaPDA = (TextView) row.findViewById(R.id.nota_pda);
        TextView proximo_engrase = (TextView) row.findViewById(R.id.fecha_proximo_engrase);
        TextView estado_animo = (TextView) row.findViewById(R.id.estado_animo);
        TextView sustitucion = (TextView) row.findViewById(R.id.sustitucion);
        TextView telefono_contacto = (TextView) row.findViewById(R.id.telefono_contacto);
        txtUrgente = (TextView) row.findViewById(R.id.txtUrgente);
        txtHoraPrevista = (TextView) row.findViewById(R.id.txtHoraPrevista);
        TextView conflictivo = (TextView) row.findViewById(R.id.conflictivo);
        TextView notasAparatoAviso = row.findViewById(R.id.notas_aparato_aviso);
        TextView modeloAparato = row.findViewById(R.id.modelo_aparato);
        TextView personaContactoHuelva= row.findViewById(R.id.persona_contacto);

        // The address text starts from index 32 for two Company checks when AdapterUtils.hasRange
        // accepts that index, and from index 5 otherwise. Key and other suffixes are appended to
        // this string before it is shown.
        String direccion = (Company.isAcsa()||Company.isAsmon()) && AdapterUtils.hasRange(laLinea, 32) ? laLinea[32] : laLinea[5];
        // On active screens, for these two Company checks, rae is forced visible and reused for
        // index 31. A model line comes from index 34 when that field has a value.
        if ((Company.isBidea() || Company.isMitopu()) && active) {
            rae.setVisibility(View.VISIBLE);
            rae.setText(laLinea[31]);

            if (modeloAparato != null && AdapterUtils.hasValue(laLinea, 34)) {
                modeloAparato.setText("Modelo: " + laLinea[34]);
            }
        }
        // Example: address 'Main 1' with index 15 = 'K7' becomes 'Main 1', a newline, then the key
        // label and 'K7'.
        if (showLlaves && AdapterUtils.hasValue(laLinea, 15)) {
            direccion += "\nLLAVE: " + laLinea[15];
        }
        // The greasing view is handled only on active screens or for one Company. For two Company
        // checks it shows the next date from index 32 when that field is non-empty. Otherwise it
        // shows the last date from index 16 when showUltimoEngrase allows, and failing both it is
        // hidden.
        if (proximo_engrase != null && (active || Company.isAPM())) {
            String fechaEngrase;
            if (active && (Company.isBidea()||Company.isMitopu()) && (fechaEngrase = laLinea[32]) != null && !fechaEngrase.isEmpty()) {
                String textoMostrar;
                proximo_engrase.setVisibility(View.VISIBLE);
                if ((Company.isBidea()||Company.isMitopu())&& laLinea.length>=32) {

                    textoMostrar=String.format("Próximo Engrase: %s", laLinea[32]);
                    proximo_engrase.setVisibility(View.VISIBLE);
                }
                else{
                    textoMostrar = "Próximo Engrase: " + laLinea[17];
                }

                proximo_engrase.setText(textoMostrar);
            } else if (showUltimoEngrase && AdapterUtils.hasValue(laLinea, 16)) {
                proximo_engrase.setText(String.format("Último Engrase: %s", laLinea[16]));
                proximo_engrase.setVisibility(View.VISIBLE);
            } else {
                proximo_engrase.setVisibility(View.GONE);
            }

        }
        // The address is set here, after all suffixes. Later Company blocks may still overwrite,
        // move or hide it.
        domicilioAparato.setText(direccion);
        // These two Company checks move the town to texto2 as 'index 32 - index 6' when both
        // fields exist. They always hide the primary town view.
        if(Company.isABA()||Company.isReco()){
            if (laLinea.length>32 && laLinea[6]!=null && laLinea[32]!=null) {
                texto2.setVisibility(View.VISIBLE);
                texto2.setText(laLinea[32] + " - " + laLinea[6]);
            }
            texto.setVisibility(View.GONE);
        }else if (Company.isCiasur()){
                    direccionAparatoRow.setVisibility(View.GONE);
                    texto2.setVisibility(View.VISIBLE);
                    texto2.setText((laLinea.length>32 ? laLinea[32] : "") + ", " + laLinea[6]);

        }
        else {
            // All other companies show index 6 in the primary town view.
            texto.setText(laLinea[6]);

        }
        // The attendance date comes from index 37 when the record reaches it. Non-null values are
        // cut to their first 16 characters, so a 19-character value loses its last three. An empty
        // value gives the fixed not-determined text, and a null or missing field hides the view.
        if(Company.isMitopu()){
            if (laLinea.length>=38){
                String fechaAsistenciaAviso=laLinea[37];
                if (fechaAsistenciaAviso!=null){
                    if(fechaAsistenciaAviso.length()>=16){
                        fechaAsistenciaAviso=fechaAsistenciaAviso.substring(0,16);
                    }
                    if(fechaAsistenciaAviso.isEmpty()){
                        fecha_asistencia.setText("Fecha Asistencia: No determinada");
                    }else{
                        fecha_asistencia.setVisibility(View.VISIBLE);
                        fecha_asistencia.setText("Fecha Asistencia: "+fechaAsistenciaAviso);
                    }

                }else{
                    fecha_asistencia.setVisibility(View.GONE);
                }
            }else{
                fecha_asistencia.setVisibility(View.GONE);
            }

        }
        // Resets the address to visible before the branch below may swap it for the alternate
        // address view. Without this reset, a recycled row that was hidden by that branch would
        // stay hidden.
        domicilioAparato.setVisibility(View.VISIBLE);
        // For this Company on active screens, records with at least 35 fields use the customer,
        // alternate address and machine-number views. When index 9 is not '0', the background
        // encodes the flags in indices 33 and 34: 33 = '1' with 34 = '0' gives the blue shade, and
        // both '1' gives the green one. On other screens, index 13 fills the machine number.
        if (Company.isEnier()) {
            if (active && laLinea.length >= 35) {
                if(cliente != null) {
                    // Index 35 equal to '1' adds a warranty banner line above the customer text.
                    if(AdapterUtils.equals(laLinea, 35, "1")) {
                        cliente.setText(String.format("** GARANTÍA ** \nCliente: %s, %s", laLinea[30], laLinea[31]));
                    }else{
                        cliente.setText(String.format("Cliente: %s, %s", laLinea[30], laLinea[31]));
                    }
                    cliente.setVisibility(View.VISIBLE);
                }
                domicilioAparato.setVisibility(View.GONE);
                domicilioAparatoEnier.setVisibility(View.VISIBLE);
                domicilioAparatoEnier.setText(direccion);
                num_maq_enier.setVisibility(View.VISIBLE);
                num_maq_enier.setText(laLinea[32]);
                if (!StringUtils.isEquals("0", laLinea[9])) {
                    boolean previsto = StringUtils.isEquals(laLinea[33], "1");
                    boolean notificado = StringUtils.isEquals(laLinea[34], "1");
                    if (previsto && notificado) {
                        row.setBackgroundColor(Color.rgb(36, 143, 36));//verde
                    } else if (previsto && !notificado) {
                        row.setBackgroundColor(Color.rgb(79, 129, 189));//azul
                    } else if (!previsto && notificado) {
                        row.setBackgroundColor(Color.rgb(232, 222, 129));//amarillo
                    } else if (!previsto && !notificado) {
                        row.setBackgroundColor(Color.rgb(203, 147, 226));//morado
                    }
                }
            } else if (laLinea.length >= 13) {
                num_maq_enier.setVisibility(View.VISIBLE);
                num_maq_enier.setText(laLinea[13]);
            }
        }

        // Inactive branch. Two Company checks skip it and take the other branch instead. Here
        // index 12 is the device name, index 10 the reason and index 11 the part number, and the
        // trapped, stopped and contact rows are hidden.
        if (!active && !Company.isAPM() && !Company.isBaseRetec()){
            // For one Company, the device name view keeps what the layout or an earlier step put
            // there.
            if (!Company.isEleymanApp()){
                nombreAparato.setText(AdapterUtils.getStringfromArray(laLinea, 12));
            }
            if (motivo != null) {
                motivo.setText(laLinea[10]);
            }
            // For one Company, the note shows index 7 as the reason, and motivo shows index 11 as
            // the resolution, replacing the text set just above.
            if(Company.isMoncayo()) {
                if(notaPDA != null){
                    notaPDA.setVisibility(View.VISIBLE);
                    notaPDA.setText("Motivo: " + laLinea[7]);
                }
                motivo.setText("Resolucion: " + laLinea[11]);
            }

            if (atrapado != null) {
                atrapado.setVisibility(View.GONE);
            }
            if (parado != null) {
                parado.setVisibility(View.GONE);
            }
            row.findViewById(R.id.contacto_row).setVisibility(View.GONE);

            // A non-null index 11 shows the part number. Null hides the view, which also clears
            // any state left by a recycled row.
            if (laLinea[11] != null) {
                numParteDorderel.setVisibility(View.VISIBLE);
                numParteDorderel.setText("Nº Parte: " + laLinea[11]);
            } else {
                numParteDorderel.setVisibility(View.GONE);
            }

            // For one Company, the contract line appears only on the pending-row layout, and only
            // when index 13 is not empty.
            if (contrato != null && Company.isValida() && this.resource == R.layout.avisos_pending_row) {
                if(laLinea.length > 12 && !StringUtils.isEmpty(laLinea[13])) {
                    contrato.setVisibility(View.VISIBLE);
                    contrato.setText("Contrato: "+laLinea[13]);
                }
            }

            // Maps colour names in index 13 to row backgrounds. An unknown non-empty name gives
            // black, and an empty field leaves whatever background the row already had.
            if(Company.isRycam()) {
                if (!StringUtils.isEmpty(laLinea[13])) {
                    switch (laLinea[13]) {
                        case "Azul":
                            row.setBackgroundColor(Color.rgb(79, 129, 189));
                            break;
                        case "Verde":
                            row.setBackgroundColor(Color.rgb(36, 143, 36));
                            break;
                        case "Rojo":
                            row.setBackgroundColor(Color.rgb(192, 80, 77));
                            break;
                        default:
                            row.setBackgroundColor(Color.BLACK);
                            break;
                    }
                }
            }
            // These two Company checks also write index 13 as the contract text, without changing
            // its visibility.
            if ((Company.isAscentec() || Company.isIberoascensores()) && laLinea.length > 12 && !StringUtils.isEmpty(laLinea[13])) {
                contrato.setText("Contrato: "+laLinea[13]);
            }

        } else {
            // Active-style branch, also used by two Company checks on inactive screens. The device
            // name comes from index 12 for one Company on inactive screens. For another it is
            // index 4 and index 31 joined with ' - ' when both have values. Otherwise it is index
            // 18.
            if(Company.isBaseRetec() && !active){
                nombreAparato.setText(laLinea[12]);
            }else if(Company.isNexoted() && AdapterUtils.hasValue(laLinea, 31) && AdapterUtils.hasValue(laLinea, 4)){
                nombreAparato.setText(laLinea[4] + " - " + laLinea[31]);
            }else{
                nombreAparato.setText(laLinea[18]);
            }
            // Empty flags for contact (index 13), floor (index 14) and phone. For two Company
            // checks, the phone counts as empty only when both of its phone indices are empty, so
            // a mobile in 34 or 33 alone still brings up the phone line.
            boolean person_empty = StringUtils.isEmpty(laLinea[13]);
            boolean piso_empty = StringUtils.isEmpty(laLinea[14]);
            boolean telefono_empty ;
            if(Company.isCisan()) {
                telefono_empty = StringUtils.isEmpty(laLinea[25]) && StringUtils.isEmpty(laLinea[34]);
            }else if(Company.isOnLevel()) {
                telefono_empty = StringUtils.isEmpty(laLinea[25]) && StringUtils.isEmpty(laLinea[33]);
            }else{
                telefono_empty = !AdapterUtils.hasValue(laLinea, 25);
            }

            // Clearing the text with null, rather than hiding the view, keeps its space and
            // removes text left by a recycled row.
            if (person_empty) {
                persona.setText(null);
            } else {
                persona.setText("Contacto: " + laLinea[13]);
            }
            if (telefono_empty) {
                telefono_contacto.setText(null);
                if(Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()){
                    telefono_contacto.setVisibility(View.GONE);
                }
            } else {
                // Base phone text comes from index 25. Depending on Company, a mobile line is then
                // appended, or the phone is rebuilt from the customer's contact records, with the
                // customer code in index 30.
                telefono_contacto.setText(getContext().getString(R.string.telefono) + ": " + laLinea[25]);
                if(Company.isOnLevel() && laLinea.length > 33 && !StringUtils.isEmpty(laLinea[33])){
                    telefono_contacto.setText(telefono_contacto.getText() + "\n" + getContext().getString(R.string.tel_contacto_movil) + laLinea[33]);
                }else if(Company.isCisan() && laLinea.length > 33 && !StringUtils.isEmpty(laLinea[34])){
                    telefono_contacto.setText(telefono_contacto.getText() + "\n" + getContext().getString(R.string.tel_contacto_movil) + laLinea[34]);
                }
                else if(Company.isAutomatismosHuelva()){
                    // personaContactoHuelva is found by the same id as persona. This line
                    // therefore appends the mobile from index 32 to the contact text set above,
                    // not to the phone view.
                    personaContactoHuelva.setText(personaContactoHuelva.getText()+ getContext().getString(R.string.tel_contacto_movil)+laLinea[32]);
                }else if(Company.isABA() || Company.isReco()){
                    // Only the first contact returned for the customer is used. Its phone replaces
                    // the line, and its second phone is appended when present.
                    List<Contacto> contactoList = DataContext.getContactos().getByCodigoCliente(AdapterUtils.getStringfromArray(laLinea, 30));
                    if(!contactoList.isEmpty()) {
                        String telefono = contactoList.get(0).getTelefono();
                        String telefono2 = contactoList.get(0).getTelefono2();
                        if(!StringUtils.isEmpty(telefono)) {
                            telefono_contacto.setText(getContext().getString(R.string.telefono) + ": " + telefono);
                        }
                        if(!StringUtils.isEmpty(telefono2)) {
                            telefono_contacto.setText(telefono_contacto.getText() + "\n" + getContext().getString(R.string.tel_contacto_movil) + telefono2);
                        }
                    }
                }
                // Looks the notice up by the numeric id in index 0, so that field must parse as an
                // int. When a second phone exists, both phones replace the text.
                if(Company.isArtel()){
                    Aviso a = DataContext.getAvisos().getById(Integer.parseInt(laLinea[0]));
                    if(a.getTelefonoContacto2() != null){
                        telefono_contacto.setText( "Teléfono: " + a.getTelefonoContacto() + "\nMóvil: " + a.getTelefonoContacto2());
                    }
                }
            }
            // Walks the customer's contacts and uses the first one whose name equals index 13,
            // ignoring case, with the record side trimmed. Its phones overwrite the phone view and
            // the loop stops at that match. Contacts with null or empty names are skipped.
            if(Company.isElevan()) {
                List<Contacto> contactoList = DataContext.getContactos().getByCodigoCliente(AdapterUtils.getStringfromArray(laLinea, 30));
                if(!contactoList.isEmpty()) {
                    for (Contacto contacto: contactoList) {
                        if(contacto.getNombre() != null && !contacto.getNombre().isEmpty()) {
                            if(contacto.getNombre().equalsIgnoreCase(AdapterUtils.getStringfromArray(laLinea, 13).trim())) {
                                String telefono = contacto.getTelefono();
                                String telefono2 = contacto.getTelefono2();

                                if(!StringUtils.isEmpty(telefono)) {
                                    telefono_contacto.setText(getContext().getString(R.string.telefono) + ": " + telefono);
                                }
                                if(!StringUtils.isEmpty(telefono2)) {
                                    telefono_contacto.setText(telefono_contacto.getText() + "\n" + getContext().getString(R.string.tel_contacto_movil) + telefono2);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // Index 32 set to 'E' or 'I' selects an external or internal label. Any other non-null
            // value leaves the view visible with its previous text. Index 33 letters N, R, A and F
            // map to four notice types, and unmatched letters also keep the old text.
            if (Company.isEbyp()) {
                if (tipoAviso != null && AdapterUtils.getStringfromArray(laLinea,32 )!= null) {
                    tipoAviso.setVisibility(View.VISIBLE);
                    if (AdapterUtils.getStringfromArray(laLinea,32 ).equals("E")) {
                        tipoAviso.setText("Externo");
                    } else if (AdapterUtils.getStringfromArray(laLinea, 32).equals("I")) {
                        tipoAviso.setText("Interno");
                    }
                }
                if (textTipoAviso != null && AdapterUtils.getStringfromArray(laLinea,33 )!= null) {
                    textTipoAviso.setVisibility(View.VISIBLE);
                    switch (AdapterUtils.getStringfromArray(laLinea,33 )) {
                        case "N":
                            textTipoAviso.setText("Tipo de aviso: Normal");
                            break;
                        case "R":
                            textTipoAviso.setText("Tipo de aviso: Rescate 24H");
                            break;
                        case "A":
                            textTipoAviso.setText("Tipo de aviso: Aviso 24H");
                            break;
                        case "F":
                            textTipoAviso.setText("Tipo de aviso: S.Festivo");
                            break;
                    }
                }

            }

            // Floor text is the floor label followed by index 14, or cleared when empty.
            if (piso_empty) {
                piso.setText(null);
            } else {
                piso.setText(getContext().getString(R.string.ticket_piso) + laLinea[14]);
            }

            // The contact row shows when either the contact or the floor has text. One Company
            // forces it visible just below, to fit its contract-type line.
            row.findViewById(R.id.contacto_row).setVisibility((person_empty && piso_empty) ? View.GONE : View.VISIBLE);

            if(Company.isAutomatismosHuelva()){
                row.findViewById(R.id.contacto_row).setVisibility(View.VISIBLE);
                contrato2.setVisibility(View.VISIBLE);
                contrato2.setText("Tipo de Contrato:"+AdapterUtils.getStringfromArray(laLinea,24, ""));
            }

            // Row colouring, first match wins. One Company gets yellow with black text when index
            // 32 is 'INC' and index 9 is '0'. Otherwise the row is red, or blue for one Company,
            // whenever index 9 is '0', and always for one Company. Everything else takes the
            // default branch. Each branch sets text colours explicitly because reused rows keep
            // the previous record's colours.
            if(Company.isPhilbert() && laLinea.length > 32 && StringUtils.isEquals("INC", laLinea[32]) && StringUtils.isEquals("0", laLinea[9])){
                row.setBackgroundColor( Color.parseColor("#FFF033"));
                numero.setTextColor(Color.BLACK);
                fecha.setTextColor(Color.BLACK);
                codigoAparato.setTextColor(Color.BLACK);
                texto.setTextColor(Color.BLACK);
                domicilioAparato.setTextColor(Color.BLACK);
                rae.setTextColor(Color.BLACK);
                referencia.setTextColor(Color.BLACK);
                piso.setTextColor(Color.BLACK);
                persona.setTextColor(Color.BLACK);
                numParteDorderel.setTextColor(Color.BLACK);
                nombreAparato.setTextColor(Color.BLACK);
                contrato.setTextColor(Color.BLACK);
                serviciosAparato.setTextColor(Color.BLACK);
                tipoApa.setTextColor(Color.BLACK);
                prioritario.setTextColor(Color.BLACK);
                servicio24h.setTextColor(Color.BLACK);
                servicio24hSerki.setTextColor(Color.BLACK);
                festivoNormal.setTextColor(Color.BLACK);
                festivo_reducido.setTextColor(Color.BLACK);
                atencion_preferente.setTextColor(Color.BLACK);
                num_tipo_puerta_text.setTextColor(Color.BLACK);
                ubicacion_text.setTextColor(Color.BLACK);
                cliente.setTextColor(Color.BLACK);
                num_maq_enier.setTextColor(Color.BLACK);
                domicilioAparatoEnier.setTextColor(Color.BLACK);
                atrapado.setTextColor(Color.BLACK);
                parado.setTextColor(Color.BLACK);
                motivo.setTextColor(Color.BLACK);
                proximo_engrase.setTextColor(Color.BLACK);
                estado_animo.setTextColor(Color.BLACK);
                sustitucion.setTextColor(Color.BLACK);
                telefono_contacto.setTextColor(Color.BLACK);
                conflictivo.setTextColor(Color.BLACK);

            }else if (StringUtils.isEquals("0", laLinea[9]) || Company.isReco()) {
                // Within the red branch, the listed Company checks choose red when index 33 is '1'
                // and yellow otherwise. They switch every text to black for contrast, and show the
                // planned-time view when index 34 is not empty.
                row.setBackgroundColor(Company.isEnier() ? Color.parseColor("#1389E8") : Color.RED);
                if(Company.isPortesFernandez()  || Company.isIntegramatic()|| Company.isPuertasSap()||Company.isAlfonsoCirera() ||Company.isPortesPac()||Company.isPuertasJurado() || Company.isSarek()||Company.isMansergas()||Company.isCatalanaGrup() || Company.isRpaAutmatismos()) {
                    if(laLinea.length>33&& StringUtils.isEquals(laLinea[33],"1")) {
                        row.setBackgroundColor(Color.RED);
                    }else {
                        row.setBackgroundColor(Color.YELLOW);
                    }
                    numero.setTextColor(Color.BLACK);
                    fecha.setTextColor(Color.BLACK);
                    codigoAparato.setTextColor(Color.BLACK);
                    texto.setTextColor(Color.BLACK);
                    domicilioAparato.setTextColor(Color.BLACK);
                    rae.setTextColor(Color.BLACK);
                    referencia.setTextColor(Color.BLACK);
                    piso.setTextColor(Color.BLACK);
                    persona.setTextColor(Color.BLACK);
                    numParteDorderel.setTextColor(Color.BLACK);
                    nombreAparato.setTextColor(Color.BLACK);
                    contrato.setTextColor(Color.BLACK);
                    serviciosAparato.setTextColor(Color.BLACK);
                    tipoApa.setTextColor(Color.BLACK);
                    prioritario.setTextColor(Color.BLACK);
                    servicio24h.setTextColor(Color.BLACK);
                    servicio24hSerki.setTextColor(Color.BLACK);
                    festivoNormal.setTextColor(Color.BLACK);
                    festivo_reducido.setTextColor(Color.BLACK);
                    atencion_preferente.setTextColor(Color.BLACK);
                    num_tipo_puerta_text.setTextColor(Color.BLACK);
                    ubicacion_text.setTextColor(Color.BLACK);
                    cliente.setTextColor(Color.BLACK);
                    num_maq_enier.setTextColor(Color.BLACK);
                    domicilioAparatoEnier.setTextColor(Color.BLACK);
                    atrapado.setTextColor(Color.BLACK);
                    parado.setTextColor(Color.BLACK);
                    motivo.setTextColor(Color.BLACK);
                    proximo_engrase.setTextColor(Color.BLACK);
                    estado_animo.setTextColor(Color.BLACK);
                    sustitucion.setTextColor(Color.BLACK);
                    telefono_contacto.setTextColor(Color.BLACK);
                    texto2.setTextColor(Color.BLACK);
                    domicilioAparato2.setTextColor(Color.BLACK);
                    conflictivo.setTextColor(Color.BLACK);
                    nombreAparato2.setTextColor(Color.BLACK);
                    contrato2.setTextColor(Color.BLACK);
                    if((Company.isPortesFernandez()  || Company.isIntegramatic()|| Company.isPuertasSap()||Company.isAlfonsoCirera() ||Company.isPortesPac()||Company.isPuertasJurado() || Company.isSarek()||Company.isMansergas()||Company.isCatalanaGrup() || Company.isRpaAutmatismos())
                            && (laLinea.length>34 && !StringUtils.isEquals(laLinea[34],""))) {
                        txtHoraPrevista.setVisibility(View.VISIBLE);
                        txtHoraPrevista.setTextColor(Color.BLACK);
                    }
                }
            }
            else {
                // Default branch for rows whose index 9 is not '0'. One Company skips it and keeps
                // the background it already has.
                if (!Company.isEnier()) {
                    // White text for one Company's 'INC' rows. The background itself is decided by
                    // the block that follows.
                    if(Company.isPhilbert() && laLinea.length > 32 && StringUtils.isEquals("INC", laLinea[32]) ){
                        numero.setTextColor(Color.WHITE);
                        fecha.setTextColor(Color.WHITE);
                        codigoAparato.setTextColor(Color.WHITE);
                        texto.setTextColor(Color.WHITE);
                        domicilioAparato.setTextColor(Color.WHITE);
                        rae.setTextColor(Color.WHITE);
                        referencia.setTextColor(Color.WHITE);
                        piso.setTextColor(Color.WHITE);
                        persona.setTextColor(Color.WHITE);
                        numParteDorderel.setTextColor(Color.WHITE);
                        nombreAparato.setTextColor(Color.WHITE);
                        contrato.setTextColor(Color.WHITE);
                        serviciosAparato.setTextColor(Color.WHITE);
                        tipoApa.setTextColor(Color.WHITE);
                        prioritario.setTextColor(Color.WHITE);
                        servicio24h.setTextColor(Color.WHITE);
                        servicio24hSerki.setTextColor(Color.WHITE);
                        festivoNormal.setTextColor(Color.WHITE);
                        festivo_reducido.setTextColor(Color.WHITE);
                        atencion_preferente.setTextColor(Color.WHITE);
                        num_tipo_puerta_text.setTextColor(Color.WHITE);
                        ubicacion_text.setTextColor(Color.WHITE);
                        cliente.setTextColor(Color.WHITE);
                        num_maq_enier.setTextColor(Color.WHITE);
                        domicilioAparatoEnier.setTextColor(Color.WHITE);
                        atrapado.setTextColor(Color.WHITE);
                        parado.setTextColor(Color.WHITE);
                        motivo.setTextColor(Color.WHITE);
                        proximo_engrase.setTextColor(Color.WHITE);
                        estado_animo.setTextColor(Color.WHITE);
                        sustitucion.setTextColor(Color.WHITE);
                        telefono_contacto.setTextColor(Color.WHITE);
                        conflictivo.setTextColor(Color.WHITE);
                    }
                    // Background choice. It is yellow for one Company on active screens when index
                    // 35 is '1', and yellow for another when the record's last field is '1'.
                    // Otherwise it is black, and the listed Company checks also toggle the urgent
                    // and planned-time labels from indices 33 and 34 and restore white text.
                    if (active && Company.isMalift() && laLinea.length > 35 && StringUtils.isEquals("1", laLinea[35])) {
                        row.setBackgroundColor(Color.parseColor("#FFD600"));//amarillo
                    }else if (active && Company.isExcel() && StringUtils.isEquals("1", laLinea[laLinea.length-1])){
                        row.setBackgroundColor(Color.YELLOW);
                    }else{
                        row.setBackgroundColor(Color.BLACK);
                        if(Company.isPortesFernandez()  || Company.isIntegramatic()|| Company.isPuertasSap() ||Company.isAlfonsoCirera() ||Company.isPortesPac()||Company.isPuertasJurado()||Company.isSarek()||Company.isMansergas()||Company.isCatalanaGrup() || Company.isRpaAutmatismos() ) {
                            if(laLinea.length>33&& StringUtils.isEquals(laLinea[33],"1")) {
                                txtUrgente.setVisibility(View.VISIBLE);
                                txtUrgente.setTextColor(Color.RED);
                            }else {
                                txtUrgente.setVisibility(View.GONE);
                            }
                            if (laLinea.length>34&& !StringUtils.isEquals(laLinea[34],"")){
                                txtHoraPrevista.setVisibility(View.VISIBLE);
                                txtHoraPrevista.setTextColor(Color.RED);
                            }else{
                                txtHoraPrevista.setVisibility(View.GONE);
                            }
                            numero.setTextColor(Color.WHITE);
                            fecha.setTextColor(Color.WHITE);
                            codigoAparato.setTextColor(Color.WHITE);
                            texto.setTextColor(Color.WHITE);
                            domicilioAparato.setTextColor(Color.WHITE);
                            rae.setTextColor(Color.WHITE);
                            referencia.setTextColor(Color.WHITE);
                            piso.setTextColor(Color.WHITE);
                            persona.setTextColor(Color.WHITE);
                            numParteDorderel.setTextColor(Color.WHITE);
                            nombreAparato.setTextColor(Color.WHITE);
                            contrato.setTextColor(Color.WHITE);
                            serviciosAparato.setTextColor(Color.WHITE);
                            tipoApa.setTextColor(Color.WHITE);
                            prioritario.setTextColor(Color.WHITE);
                            servicio24h.setTextColor(Color.WHITE);
                            servicio24hSerki.setTextColor(Color.WHITE);
                            festivoNormal.setTextColor(Color.WHITE);
                            festivo_reducido.setTextColor(Color.WHITE);
                            atencion_preferente.setTextColor(Color.WHITE);
                            num_tipo_puerta_text.setTextColor(Color.WHITE);
                            ubicacion_text.setTextColor(Color.WHITE);
                            cliente.setTextColor(Color.WHITE);
                            num_maq_enier.setTextColor(Color.WHITE);
                            domicilioAparatoEnier.setTextColor(Color.WHITE);
                            atrapado.setTextColor(Color.WHITE);
                            parado.setTextColor(Color.WHITE);
                            motivo.setTextColor(Color.WHITE);
                            proximo_engrase.setTextColor(Color.WHITE);
                            estado_animo.setTextColor(Color.WHITE);
                            sustitucion.setTextColor(Color.WHITE);
                            telefono_contacto.setTextColor(Color.WHITE);
                            texto2.setTextColor(Color.WHITE);
                            domicilioAparato2.setTextColor(Color.WHITE);
                            conflictivo.setTextColor(Color.WHITE);
                            nombreAparato2.setTextColor(Color.WHITE);
                            contrato2.setTextColor(Color.WHITE);
                        }

                    }
                    // A positive number in index 32 turns the row cyan for one Company, overriding
                    // the colour chosen above. The field must hold digits, because
                    // Integer.parseInt throws on any other text.
                    if(Company.isBamasa() && (laLinea.length > 32 && !StringUtils.isEmpty(laLinea[32]) && Integer.parseInt(laLinea[32]) > 0)) {
                        row.setBackgroundColor(Color.CYAN);
                    }

                    // Same colour-name mapping as the inactive branch, read here from index 32,
                    // and it also overrides the earlier backgrounds.
                    if(Company.isRycam() && (laLinea.length >= 32 && !StringUtils.isEmpty(laLinea[32]))) {
                        switch (laLinea[32]) {
                            case "Azul":
                                row.setBackgroundColor(Color.rgb(79, 129, 189));
                                break;
                            case "Verde":
                                row.setBackgroundColor(Color.rgb(36, 143, 36));
                                break;
                            case "Rojo":
                                row.setBackgroundColor(Color.rgb(192, 80, 77));
                                break;
                            default:
                                row.setBackgroundColor(Color.BLACK);
                                break;
                        }
                    }
                }
            }
            // Index 1 equal to '-1' hides the recovered badge. Other values show it only on active
            // screens; on inactive screens its visibility is left unchanged.
            if (StringUtils.isEquals("-1", laLinea[1])) {
                recuperado.setVisibility(View.GONE);
            } else if (active) {
                recuperado.setVisibility(View.VISIBLE);
            }

            // First of three Company-specific paused flags, in indices 33, 38 and 32. A value of
            // '1' shows the paused badge and hides the recovered one, so paused wins over
            // recovered; other values hide the paused badge. Each block first checks that the
            // layout has the paused view.
            if (Company.isBamasa() && laLinea.length > 33){
                View pausado = row.findViewById(R.id.pausado);
                if(pausado != null){
                    String pa = laLinea[33];
                    if(pa != null && pa.equals("1")){
                        pausado.setVisibility(View.VISIBLE);
                        recuperado.setVisibility(View.GONE);

                    }else{
                        pausado.setVisibility(View.GONE);
                    }
                }
            }
            if (Company.isMalift() && laLinea.length > 38) {
                View pausado = row.findViewById(R.id.pausado);
                if (pausado != null) {
                    String pa = laLinea[38];
                    if (pa != null && pa.equals("1")) {
                        pausado.setVisibility(View.VISIBLE);
                        recuperado.setVisibility(View.GONE);
                    } else {
                        pausado.setVisibility(View.GONE);
                    }

                }
            }
            if(Company.isBaseRetec() && laLinea.length > 32){
                View pausado = row.findViewById(R.id.pausado);
                if(pausado != null){
                    String pa = laLinea[32];
                    if(pa != null && pa.equals("1")){
                        pausado.setVisibility(View.VISIBLE);
                        recuperado.setVisibility(View.GONE);
                        // This inner group of Company checks runs only for records that pass both
                        // enclosing conditions. It then repaints the row yellow with black text
                        // and re-evaluates the planned-time label.
                        if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isPuertasSap()  ||Company.isAlfonsoCirera() ||Company.isPortesPac() ||Company.isPuertasJurado() ||Company.isSarek()||Company.isMansergas()||Company.isCatalanaGrup() || Company.isRpaAutmatismos()) {
                            row.setBackgroundColor(Color.YELLOW);
                            numero.setTextColor(Color.BLACK);
                            fecha.setTextColor(Color.BLACK);
                            codigoAparato.setTextColor(Color.BLACK);
                            texto.setTextColor(Color.BLACK);
                            domicilioAparato.setTextColor(Color.BLACK);
                            rae.setTextColor(Color.BLACK);
                            referencia.setTextColor(Color.BLACK);
                            piso.setTextColor(Color.BLACK);
                            persona.setTextColor(Color.BLACK);
                            numParteDorderel.setTextColor(Color.BLACK);
                            nombreAparato.setTextColor(Color.BLACK);
                            contrato.setTextColor(Color.BLACK);
                            serviciosAparato.setTextColor(Color.BLACK);
                            tipoApa.setTextColor(Color.BLACK);
                            prioritario.setTextColor(Color.BLACK);
                            servicio24h.setTextColor(Color.BLACK);
                            servicio24hSerki.setTextColor(Color.BLACK);
                            festivoNormal.setTextColor(Color.BLACK);
                            festivo_reducido.setTextColor(Color.BLACK);
                            atencion_preferente.setTextColor(Color.BLACK);
                            num_tipo_puerta_text.setTextColor(Color.BLACK);
                            ubicacion_text.setTextColor(Color.BLACK);
                            cliente.setTextColor(Color.BLACK);
                            num_maq_enier.setTextColor(Color.BLACK);
                            domicilioAparatoEnier.setTextColor(Color.BLACK);
                            atrapado.setTextColor(Color.BLACK);
                            parado.setTextColor(Color.BLACK);
                            motivo.setTextColor(Color.BLACK);
                            proximo_engrase.setTextColor(Color.BLACK);
                            estado_animo.setTextColor(Color.BLACK);
                            sustitucion.setTextColor(Color.BLACK);
                            telefono_contacto.setTextColor(Color.BLACK);
                            texto2.setTextColor(Color.BLACK);
                            domicilioAparato2.setTextColor(Color.BLACK);
                            conflictivo.setTextColor(Color.BLACK);
                            nombreAparato2.setTextColor(Color.BLACK);
                            contrato2.setTextColor(Color.BLACK);
                            if(Company.isPortesFernandez() || Company.isIntegramatic() || Company.isPuertasSap()  ||Company.isAlfonsoCirera() ||Company.isPortesPac() ||Company.isPuertasJurado() ||Company.isSarek()||Company.isMansergas()||Company.isCatalanaGrup() || Company.isRpaAutmatismos()) {
                                if (laLinea.length>34&& !StringUtils.isEquals(laLinea[34],"")){
                                    txtHoraPrevista.setVisibility(View.VISIBLE);
                                    txtHoraPrevista.setTextColor(Color.BLACK);
                                }else{
                                    txtHoraPrevista.setVisibility(View.GONE);
                                }
                            }
                        }
                    }else{
                        pausado.setVisibility(View.GONE);
                    }
                }
            }

            // Reason text from index 10, with null shown as empty. Three Company checks extend it
            // with index 24 as the contract type, turning newlines in the reason into spaces so a
            // two-line reason stays on one line.
            String motivoText= laLinea[10] == null?"":laLinea[10];
            motivo.setText(String.format("Motivo: %s",motivoText));

            if(Company.isPuertasSap()|| Company.isAlfonsoCirera() || Company.isPortesPac()){
                String motivoAviso= laLinea[10] == null ? "" : laLinea[10].replace("\n"," ");
                String tipoContrato= laLinea[24] == null ? "" :laLinea[24];
                motivo.setText(String.format("Motivo: %s\nTipo Contrato: %s", motivoAviso,tipoContrato));
            }
            if(Company.isKeyLift()){
                motivo.setVisibility(View.GONE);
            }
            // The trapped badge hides when index 11 is '0' or when trapped details are suppressed.
            // Otherwise it keeps the state the layout or a previous row left.
            if (StringUtils.isEquals("0",laLinea[11])) {
                atrapado.setVisibility(View.GONE);
            }
            if(notShowAtrapamiento){
                atrapado.setVisibility(View.GONE);
            }
            // The conflict view serves as a flag for three Company checks, shown when index 32 is
            // '1'. For another it is a time-range label built by StringUtils.getServicio from
            // index 22. Every other Company hides it.
            if(Company.isAsymosa() || Company.isSerki() || Company.isServoValles()){
                if (StringUtils.isEquals("1", laLinea[32])){
                    conflictivo.setVisibility(View.VISIBLE);
                }else{
                    conflictivo.setVisibility(View.GONE);
                }
            }else if(Company.isAsvall()){
                 String timeRangeText = StringUtils.getServicio(laLinea[22], "Amp. Horaria: ", false);
                 if (!StringUtils.isEmpty(timeRangeText)) {
                     conflictivo.setVisibility(View.VISIBLE);
                     conflictivo.setText(timeRangeText);
                 }else{
                     conflictivo.setVisibility(View.GONE);
                 }
             }else{
                conflictivo.setVisibility(View.GONE);
            }
            // Index 12 equal to 'S' shows the stopped badge, and any other value hides it.
            if (StringUtils.isEquals("S", laLinea[12])) {
                parado.setVisibility(View.VISIBLE);
            } else {
                parado.setVisibility(View.GONE);
            }
            // The mood view shows index 17 when present. With showTipoAparato set, it is then
            // reused for the installation type decoded from index 21. Example: 'AS' shows the
            // installation label with 'Ascensor'. An unknown code or empty field hides the view,
            // overriding the mood shown just before.
            if (estado_animo != null) {
                if(StringUtils.isEmpty(laLinea[17])){
                    estado_animo.setVisibility(View.GONE);
                } else {
                    estado_animo.setText("Estado Ánimo: " + laLinea[17]);
                    estado_animo.setVisibility(View.VISIBLE);
                }

                if (showTipoAparato) {
                    if(StringUtils.isEmpty(laLinea[21])){
                        estado_animo.setVisibility(View.GONE);
                    } else {
                        estado_animo.setVisibility(View.VISIBLE);
                        String tipoInstalacion = "";
                        if(StringUtils.isEquals(laLinea[21], "BT")){
                            tipoInstalacion = "BT";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "AL")){
                            tipoInstalacion = "Alumbrado";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "AS")){
                            tipoInstalacion = "Ascensor";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "CT")){
                            tipoInstalacion = "Contraincendios";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "PU")){
                            tipoInstalacion = "Puerta";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "PS")){
                            tipoInstalacion = "Placa Solar";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "SC")){
                            tipoInstalacion = "SubContratado";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "OC")){
                            tipoInstalacion = "OC Generalitat";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "AG")){
                            tipoInstalacion = "Agua";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "TL")){
                            tipoInstalacion = "Teléfono";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "GS")){
                            tipoInstalacion = "Gas Comunitario";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "VF")){
                            tipoInstalacion = "Ventilación";
                        }
                        else if(StringUtils.isEquals(laLinea[21], "OT")){
                            tipoInstalacion = "Otros";
                        }
                        else{
                            estado_animo.setVisibility(View.GONE);
                        }
                        if(!StringUtils.isEmpty(tipoInstalacion)) {
                            estado_animo.setText(String.format("Tipo instalación: %s", tipoInstalacion));
                        }
                    }
                }
            }

            // Contract view. Three Company checks show indices 8 and 33, with ' - ' standing in
            // for missing values, and one Company shows index 33 alone. It is hidden when index 24
            // has no value or for one Company. Otherwise it shows the contract label followed by
            // index 24.
            if (contrato != null) {
                if(Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
                    contrato.setVisibility(View.VISIBLE);
                    contrato.setText("Nº Máq. Cliente: " + AdapterUtils.getStringfromArray(laLinea, 8, " - ") + "\nNº Serie: " + AdapterUtils.getStringfromArray(laLinea, 33, " - "));
                } else {
                    if(Company.isAutomatismosHuelva()){
                        contrato.setVisibility(View.VISIBLE);
                        contrato.setText(AdapterUtils.getStringfromArray(laLinea,33, ""));
                    }
                    else if (!AdapterUtils.hasValue(laLinea, 24) || Company.isExcel()){
                        contrato.setVisibility(View.GONE);
                    }else {
                        contrato.setVisibility(View.VISIBLE);
                        contrato.setText(DorderelApplication.getAppContext().getString(R.string.contrato) + laLinea[24]);

                    }
                }
            }
            // The services view is changed only when showServicios is set and the layout contains
            // it.
            if (showServicios && serviciosAparato != null) {
                if (!StringUtils.isEmpty(laLinea[23])) {
                    serviciosAparato.setVisibility(View.VISIBLE);
                    serviciosAparato.setText(laLinea[23]);
                } else {
                    serviciosAparato.setVisibility(View.GONE);
                }
            }

            // Device type text from index 26, hidden when absent. Several later Company blocks
            // reuse tipoApa for other text.
            if(AdapterUtils.hasValue(laLinea, 26)){
                tipoApa.setVisibility(View.VISIBLE);
                tipoApa.setText(laLinea[26]);
            }else{
                tipoApa.setVisibility(View.GONE);
            }

            if(Company.isErsce()) {
                // The length test covers index 32.
                if (laLinea.length>32 && StringUtils.isEquals(laLinea[32], "1")){
                    prioritario.setVisibility(View.VISIBLE);
                    prioritario.setBackgroundColor(Color.BLUE);
                    prioritario.setText("Aviso de Revisión Especial");
                }else{
                    prioritario.setVisibility(View.GONE);
                }
            }

            // Banner from two flags. Index 36 = '1' adds the first-visit line and index 37 = '1'
            // the inspection line, and both give a two-line banner. Neither flag, or a record too
            // short, hides the banner.
            if(Company.isMalift()) {
                if (laLinea.length>37 && (StringUtils.isEquals(laLinea[36],"1") || StringUtils.isEquals(laLinea[37],"1") )){
                    if (StringUtils.isEquals(laLinea[36],"1") && StringUtils.isEquals(laLinea[37],"1") ){
                        prioritario.setText("*** Primera Visita ***\n*** Inspección Periódica ***" );
                    }else if(StringUtils.isEquals(laLinea[36],"1")) {
                        prioritario.setText("*** Primera Visita ***");
                    }else{
                        prioritario.setText("*** Inspección Periódica ***");
                    }

                    prioritario.setVisibility(View.VISIBLE);
                    prioritario.setBackgroundColor(Color.BLUE);

                }else{
                    prioritario.setVisibility(View.GONE);
                }
            }

            // Inspection banner from index 32, plus a status swatch coloured by index 34. Values
            // '1', '2' and '3' select three colours. Anything else, including a missing field read
            // as an empty string, selects the fourth.
            if (Company.isOnLevel()){
                if (laLinea.length>31&& StringUtils.isEquals(laLinea[32],"1")){
                    prioritario.setVisibility(View.VISIBLE);
                    prioritario.setBackgroundColor(Color.BLUE);
                    prioritario.setText("Inspección");
                } else {
                    prioritario.setVisibility(View.GONE);
                }
                estado.setVisibility(View.VISIBLE);
                String estadoInspeccion="";
                if (laLinea.length>34){
                    estadoInspeccion=laLinea[34];
                }
                if (Objects.equals(estadoInspeccion, "1")){
                    estado.setBackgroundColor(Color.rgb(249,0,11));
                }else if(Objects.equals(estadoInspeccion, "2")){
                    estado.setBackgroundColor(Color.rgb(52,255,21));
                }else if(Objects.equals(estadoInspeccion, "3")){
                    estado.setBackgroundColor(Color.rgb(255,191,0));
                }else{
                    estado.setBackgroundColor(Color.rgb(255,252,22));
                }
            }
            // Parts-replacement text from index 22: '02' and '01' map to two labels, and other
            // values leave the view visible with its previous text. Index 27 or 28 equal to '1'
            // shows the priority banner, but this block never hides it.
            if (Company.isPhilbert()){
                sustitucion.setVisibility(View.VISIBLE);
                String sustitucion_text="";
                if (StringUtils.isEquals(laLinea[22],"02"))
                    sustitucion_text="Consultar Oficina";
                else if(StringUtils.isEquals(laLinea[22],"01"))
                    sustitucion_text="Si";
                if (!StringUtils.isEmpty(sustitucion_text))
                        sustitucion.setText(String.format("Sustitución Piezas: %s",sustitucion_text));
                if (StringUtils.isEquals(laLinea[27],"1")){
                    prioritario.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isEquals(laLinea[28],"1")){
                    prioritario.setVisibility(View.VISIBLE);
                }
            }

            // 24-hour service badge, based on the device record found by index 4. One Company
            // hides it when the device is missing or lacks the service. Two others only ever show
            // it, and all remaining companies hide it.
            if (Company.isElevan()) {
                Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
                if(aparato != null && aparato.isServicio24Horas()){
                    servicio24h.setVisibility(View.VISIBLE);
                } else {
                    servicio24h.setVisibility(View.GONE);
                }
            } else if (Company.isRuiz() || Company.isFramidasa()) {
                Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
                if(aparato != null && aparato.isServicio24Horas()){
                    servicio24h.setVisibility(View.VISIBLE);
                }
            }else{
                servicio24h.setVisibility(View.GONE);
            }

            // Separate 24-hour badge for three Company checks. When no device matches, the view
            // keeps its previous state.
            if (Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isMoovintec()){
                Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
                if(aparato != null ){
                    if(aparato.isServicio24Horas()) {
                        servicio24hSerki.setVisibility(View.VISIBLE);
                    } else {
                        servicio24hSerki.setVisibility(View.GONE);
                    }
                }
            }
            // On inactive screens, this Company shows the part number from index 11, but only when
            // index 33 is non-null.
            if(Company.isAPM() && !active) {
                //Nº PARTE
                if(laLinea[33] != null) {
                    numParteDorderel.setVisibility(View.VISIBLE);
                    numParteDorderel.setText("Nº Parte: " + laLinea[11]);
                } else {
                    numParteDorderel.setVisibility(View.GONE);
                }
            }
            // Appends the service type from index 32 to the phone text for one Company.
            if (Company.isDuplex() && laLinea.length > 31){
                telefono_contacto.setText(telefono_contacto.getText().toString() + "\nTipo servicio: "+laLinea[32]);
                }
            // Appends index 32 to the rae text, on its own line, for one Company.
            if(Company.isRuiz()){
                if(laLinea.length > 31 && !StringUtils.isEmpty(laLinea[32])){
                    rae.setText(rae.getText() + "\n" + laLinea[32]);
                }

            }
            // Shows the zone's operator when it differs from the signed-in operator. The notice
            // from index 0 gives the zone, the zone gives an operator code, and that code finds
            // the user. Any failure in the chain, such as a non-numeric id or a missing record, is
            // logged, and the operator view is left as it was.
            if (Company.isTeams()){
                try{
                    Aviso aviso= DataContext.getAvisos().getById(Integer.parseInt(laLinea[0]));
                    String codigo=DataContext.getZonas().getByCodigo(aviso.getCodigoZona()).getCodigoOperario();
                    if(!codigo.equals(DorderelApplication.getCodigoOperario())){
                        User operario= DataContext.getUsers().getByUsername(codigo);
                        prueba.setText("Operario Zona: "+operario.getName() +" - "+operario.getTelefono());
                        prueba.setVisibility(View.VISIBLE);
                    }else{
                        prueba.setVisibility(View.GONE);
                    }
                }catch (Exception e) {
                    Log.e(TAG, e);
                }
            }
        }

        // Per-Company overrides follow the main split, and their order matters because each can
        // undo earlier steps. This one hides the contact, contract and status views.
        if(Company.isISL()){
            rae.setVisibility(View.GONE);
            piso.setVisibility(View.GONE);
            persona.setVisibility(View.GONE);
            telefono_contacto.setVisibility(View.GONE);
            numParteDorderel.setVisibility(View.GONE);
            contrato.setVisibility(View.GONE);
            serviciosAparato.setVisibility(View.GONE);
            tipoApa.setVisibility(View.GONE);
            prioritario.setVisibility(View.GONE);
            servicio24h.setVisibility(View.GONE);
            atrapado.setVisibility(View.GONE);
            parado.setVisibility(View.GONE);
        }
        // Shows the device observations found by index 4. The view becomes visible even when no
        // device matches, keeping whatever text it already had.
        if(Company.isAsmon() || Company.isEuromontajes() || Company.isIbasa()){
            TextView observacionesPDA=row.findViewById(R.id.observacionesPDA);
            observacionesPDA.setVisibility(View.VISIBLE);
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
            if (aparato!=null){
                observacionesPDA.setText(aparato.getObservaciones());
            }
            if (Company.isEuromontajes()){
                observacionesPDA.setTextColor(Color.RED);
            }
        }
        if(Company.isIngesorWeb() && escalera != null){
            escalera.setVisibility(View.VISIBLE);
            escalera.setText("Escalera: " + AdapterUtils.getStringfromArray(laLinea, 32, ""));
        }
        // Runs after the other colour rules, so it overrides their red and black choices for this
        // Company. The row is blue on active screens when index 28 is '1', red when index 9 is
        // '0', and black otherwise.
        if (Company.isKeyLift()) {
            if (active && StringUtils.isEquals(laLinea[28], "1")) {
                row.setBackgroundColor(Color.BLUE);
            } else if (StringUtils.isEquals("0", laLinea[9])) {
                row.setBackgroundColor(Color.RED);
            } else {
                row.setBackgroundColor(Color.BLACK);
            }
        }

        // Forces white text. When index 12 is 'S', the background is red or amber depending on
        // whether index 32 is '1'.
        if(Company.isAndes() || Company.isPlenoVivir()){
            numero.setTextColor(Color.WHITE);
            fecha.setTextColor(Color.WHITE);
            codigoAparato.setTextColor(Color.WHITE);
            texto.setTextColor(Color.WHITE);
            domicilioAparato.setTextColor(Color.WHITE);
            rae.setTextColor(Color.WHITE);
            referencia.setTextColor(Color.WHITE);
            piso.setTextColor(Color.WHITE);
            persona.setTextColor(Color.WHITE);
            numParteDorderel.setTextColor(Color.WHITE);
            nombreAparato.setTextColor(Color.WHITE);
            contrato.setTextColor(Color.WHITE);
            serviciosAparato.setTextColor(Color.WHITE);
            tipoApa.setTextColor(Color.WHITE);
            prioritario.setTextColor(Color.WHITE);
            servicio24h.setTextColor(Color.WHITE);
            festivoNormal.setTextColor(Color.WHITE);
            festivo_reducido.setTextColor(Color.WHITE);
            atencion_preferente.setTextColor(Color.WHITE);
            num_tipo_puerta_text.setTextColor(Color.WHITE);
            ubicacion_text.setTextColor(Color.WHITE);
            cliente.setTextColor(Color.WHITE);
            num_maq_enier.setTextColor(Color.WHITE);
            domicilioAparatoEnier.setTextColor(Color.WHITE);
            atrapado.setTextColor(Color.WHITE);
            parado.setTextColor(Color.WHITE);
            motivo.setTextColor(Color.WHITE);
            proximo_engrase.setTextColor(Color.WHITE);
            estado_animo.setTextColor(Color.WHITE);
            sustitucion.setTextColor(Color.WHITE);
            telefono_contacto.setTextColor(Color.WHITE);
            texto2.setTextColor(Color.WHITE);
            domicilioAparato2.setTextColor(Color.WHITE);
            conflictivo.setTextColor(Color.WHITE);
            nombreAparato2.setTextColor(Color.WHITE);
            contrato2.setTextColor(Color.WHITE);
            if (StringUtils.isEquals("S", laLinea[12])) {
                if(StringUtils.isEquals("1", laLinea[32])){
                    row.setBackgroundColor(Color.parseColor("#F44336"));
                } else{
                    row.setBackgroundColor(Color.parseColor("#FFAB00"));
                }
            }

        }
        // Makes the device name visible for these Company checks, after earlier steps filled its
        // text.
        if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isNexoted() || Company.isAutomatismosHuelva() || Company.isPrincipat()) {
            nombreAparato.setVisibility(View.VISIBLE);
        }
        // Reorders town and address. Active rows show index 5 in the town view and index 6 in the
        // address view. Inactive rows put index 12 above index 5.
        if (Company.isExtinsa()) {
                if(active){
                    nombreAparato.setVisibility(View.VISIBLE);
                    nombreAparato.setText(laLinea[18] + " - " + laLinea[4]);
                    texto.setText(laLinea[5]);
                    domicilioAparato.setText(laLinea[6]);
                } else {
                    domicilioAparato.setText(laLinea[6]);
                    texto.setText(laLinea[12] + "\n" + laLinea[5]);
                }
        }
        // Rebuilds the row for this Company, overriding many earlier steps and reusing views for
        // other fields: motivo shows the phone, persona the reason, and telefono_contacto the
        // contact and floor. Location comes from index 30 on active screens and index 31
        // otherwise, and inactive rows add the resolution from index 32.
        if (Company.isAPM()) {
            boolean person_empty = StringUtils.isEmpty(laLinea[13]);
            boolean piso_empty = StringUtils.isEmpty(laLinea[14]);
            boolean telefono_empty = StringUtils.isEmpty(laLinea[25]);

            numero.setText("Aviso nº: " + laLinea[2]);
            domicilioAparato.setText(laLinea[6] + "\n");
            texto.setText(direccion);
            codigoAparato.setVisibility(View.GONE);
            num_tipo_puerta_text.setVisibility(View.VISIBLE);
            ubicacion_text.setVisibility(View.VISIBLE);

            // Asignar valor a ubicación
            if(active) {
                ubicacion_text.setText(" " + getContext().getString(R.string.ubicacion_text) + laLinea[30] + "\n");
            } else {
                ubicacion_text.setText(" " + getContext().getString(R.string.ubicacion_text) + laLinea[31] + "\n");
            }

            rae.setText("Nº Puerta: " + laLinea[8]);
            contrato.setVisibility(View.GONE);
            referencia.setVisibility(View.GONE);
            piso.setVisibility(View.GONE);
            num_tipo_puerta_text.setText("Tipo puerta: " + laLinea[21]);

            // Example: contact 'X' and floor '2' give 'Contacto: X - ' followed by the floor label
            // and '2'. An empty contact clears the line even when a floor exists.
            String piso_text = piso_empty ? "" : getContext().getString(R.string.ticket_piso) + laLinea[14];
            if (person_empty) {
                telefono_contacto.setText(null);
            } else {
                telefono_contacto.setText("Contacto: " + laLinea[13] + " - " + piso_text);
            }

            if (telefono_empty) {
                motivo.setText(null);
            } else {
                motivo.setText("Teléfono: " + laLinea[25]);
            }

            if (active) {
                persona.setText("Motivo: " + laLinea[10] + "\n");
            } else {
                persona.setText("Motivo: " + laLinea[10] + "\n" + "Resolución: " + laLinea[32]);
            }

        }
        if(rae != null && (Company.isIberoascensores() || Company.isAscentec())){
            rae.setVisibility(View.GONE);
        }
        // When index 18 has text, it replaces the town view and the previous town moves under the
        // address. The municipality from index 34 and the frame number from index 32 are added
        // when present, and on active screens index 33 becomes the phone.
        if (Company.isElcanLasso()) {
            piso.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(laLinea[18])) {
                String antiguaUbicacion = texto.getText().toString();
                texto.setText(laLinea[18]);
                domicilioAparato.setText(domicilioAparato.getText().toString() + "\n" + antiguaUbicacion);
            }

            if (active && laLinea.length > 33 && !StringUtils.isEmpty(laLinea[34])) {
                domicilioAparato.setText(domicilioAparato.getText().toString() +  "\nMunicipio: " + laLinea[34]);
            }

            if (domicilioAparato.getText() == null) {
                domicilioAparato.setVisibility(View.GONE);
            }

            if(laLinea.length > 31 && !StringUtils.isEmpty(laLinea[32]) ) {
                rae.setText("Nº bastidor: " + laLinea[32]);
            }

            persona.setVisibility(View.GONE);
            if(active && laLinea.length > 32 && !StringUtils.isEmpty(laLinea[33])) {
                telefono_contacto.setText(laLinea[33]);
            }
        }

        // On active screens, shows index 32 as the notice type in tipoApa.
        if(Company.isBataller() && active && laLinea.length > 31 && !StringUtils.isEmpty(laLinea[32])){
            tipoApa.setVisibility(View.VISIBLE);
            tipoApa.setText("Tipo aviso: " + laLinea[32]);
        }

        // On the pending-row layout, builds type text from indices 32 and 21 through helper
        // mappings on Aparato. On other layouts the view is set to an empty string.
        if(Company.isLazaro()){
            String tipo_aviso = "";
            if(this.resource == R.layout.avisos_pending_row){
                // Field 32 is read only when the record reaches that index.
                if(laLinea.length >= 31) {
                    if (laLinea.length > 32 && laLinea[32] != null && !StringUtils.isEmpty(laLinea[32])) {
                        tipo_aviso += "\nTipo revision: " + Aparato.tipoRevisionLazaro(laLinea[32]);
                    }

                    if (laLinea[21] != null && !StringUtils.isEmpty(laLinea[21])) {
                        tipo_aviso += "\nTipo: " + Aparato.tipoAparatoLazaro(laLinea [21]);
                    }
                }
            }
            tipoRevision.setText(tipo_aviso);
        }

        // On active screens, marks repeated notices when index 32 is '1'. Otherwise tipoApa keeps
        // its earlier content.
        if(Company.isBaseBertako()) {
            StringBuilder tipoAvisoApa = new StringBuilder();
            if(active && laLinea.length > 32 && !StringUtils.isEmpty(laLinea[32])){
                if(laLinea[32].equals("1")){
                    tipoAvisoApa.append("Aviso Repetitivo");
                    tipoApa.setVisibility(View.VISIBLE);
                    tipoApa.setText(tipoAvisoApa);
                }
            }
        }

        // Combines the customer type from index 32, a priority from index 33 and the device
        // observations into tipoApa. For the priority, '1' gives yes and any other non-empty value
        // gives no. The view is always made visible, even when the text stays empty.
        if(Company.isAso()){
            StringBuilder tipoAvisoApa = new StringBuilder();
            if(active && laLinea.length > 32) {
                if (!StringUtils.isEmpty(laLinea[32])) {
                    tipoAvisoApa.append("Tipo Cliente: ");
                    tipoAvisoApa.append(laLinea[32]);
                }

                if (!StringUtils.isEmpty(laLinea[33])) {
                    if (laLinea[33].equals("1")) {
                        tipoAvisoApa.append("\nPrioritario: SI");
                    } else {
                        tipoAvisoApa.append("\nPrioritario: NO");
                    }
                }
            }

            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
            if (aparato != null && !StringUtils.isEmpty(aparato.getObservaciones())) {
                tipoAvisoApa.append("\nObservaciones: ");
                tipoAvisoApa.append(aparato.getObservaciones());
            }
            tipoApa.setVisibility(View.VISIBLE);
            tipoApa.setText(tipoAvisoApa);
        }

        // Device notes from the device record, hidden when the device is missing or the notes are
        // empty.
        if (Company.isBaseRetec() && notasAparatoAviso != null) {
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
            if (aparato != null && !StringUtils.isEmpty(aparato.getObservacionesPDA())) {
                notasAparatoAviso.setText(aparato.getObservacionesPDA());
                notasAparatoAviso.setVisibility(View.VISIBLE);
            } else {
                notasAparatoAviso.setVisibility(View.GONE);
            }


        }

        // Final hide of rae and contract for this Company, after earlier branches may have shown
        // them.
        if(Company.isBaseRetec()) {
            rae.setVisibility(View.GONE);

            if(contrato != null) {
                contrato.setVisibility(View.GONE);
            }

        }

        // Shows the last greasing date and a minimum next date 20 days later, computed with
        // Calendar so month ends roll over. Day 15 of a 31-day month gives day 4 of the next
        // month. Both views become visible even when the device has no date.
        if(Company.isTesla()){
            fechaminamaengrase.setVisibility(View.VISIBLE);
            fechaultimoengrase.setVisibility(View.VISIBLE);
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
            if(aparato != null && aparato.getFechaUltimoEngrase() != null) {
                Date fecha1 = aparato.getFechaUltimoEngrase();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(fecha1);
                calendar.add(Calendar.DATE, 20);
                Date fecha2 = calendar.getTime();
                fechaultimoengrase.setText("Fecha Ult. Mto. Prev: "+StringUtils.getStringDate(aparato.getFechaUltimoEngrase()));
                fechaminamaengrase.setText("Fecha mínima Prox. Mto. Prev: "+StringUtils.getStringDate(fecha2) );
            }
        }


        // Shows the last greasing date only when the device has one.
        if (Company.isEbyp()) {
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
            if (aparato != null && aparato.getFechaUltimoEngrase() != null) {
                fechaultimoengrase.setVisibility(View.VISIBLE);
                fechaultimoengrase.setText("Fecha Ult. Mto. Prev: " + StringUtils.getStringDate(aparato.getFechaUltimoEngrase()));
            }
        }

        // Replaces labels with fixed English texts, overwriting the earlier rae, reason and mood
        // values.
        if(Company.isScoteclift() || Company.isHoistEngineering()) {
            rae.setText(R.string.rae_title);
            tipoRevision.setVisibility(View.GONE);
            motivo.setText("Breakdown Reason: ");
            estado_animo.setText("Mood: ");
        }

        // Combines the device's warranty date and model description into one block, shown only
        // when some text was added. It also shows the serial number from index 32.
        if(Company.isNexoted()) {
                if (info_nexoted != null) {
                    StringBuilder text = new StringBuilder();
                    Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
                    if (aparato != null) {
                        if(aparato.getFechaGarantia() != null) {
                            text.append("Fecha Garantía: ").append(aparato.getFechaGarantia());
                        }

                        if(aparato.getModeloDescripcion() != null) {
                            text.append("\nModelo: ").append(aparato.getModeloDescripcion());
                        }

                    }

                    if(!StringUtils.isEmpty(text.toString())) {
                        info_nexoted.setVisibility(View.VISIBLE);
                        info_nexoted.setText(text);
                    }
                }

                if(numserie != null && AdapterUtils.hasValue(laLinea, 32)){
                    numserie.setVisibility(View.VISIBLE);
                    numserie.setText("Nº Serie: " + AdapterUtils.getStringfromArray(laLinea, 32));
                }

        }
        // Hides the revision-type view for these Company checks, after the steps above.
        if(Company.isOBL() || Company.isNexoted() || Company.isRuiz()) {
            tipoRevision.setVisibility(View.GONE);
        }
        // Builds a zone line: index 33 after a zone label on a new line, then index 32 after a
        // space. Records with 32 fields or fewer leave the view untouched.
        if((Company.isCisan() || Company.isMalift() )&& zona_cisan != null) {
            StringBuilder zonaCisan = new StringBuilder();
            if (laLinea.length > 32) {
                if (laLinea.length > 33 && laLinea[33] != null) {
                    zonaCisan.append("\nZona: ").append(laLinea[33]);
                }
                if (laLinea[32] != null) {
                    zonaCisan.append(" ").append(laLinea[32]);
                }
                zona_cisan.setVisibility(View.VISIBLE);
                zona_cisan.setText(zonaCisan);
            }
        }

        // Switches to the second column of views. The primary town, address and contract are
        // hidden, and the reference is made invisible but keeps its space. The alternate views
        // show index 8, the address, the town, the device name and the contract.
        if(Company.isAndes() || Company.isPlenoVivir()){
            texto.setVisibility(View.GONE);
            domicilioAparato.setVisibility(View.GONE);
            referencia.setVisibility(View.INVISIBLE);
            if(contrato != null ) {contrato.setVisibility(View.GONE);}
            rae.setVisibility(View.VISIBLE);
            texto2.setVisibility(View.VISIBLE);
            domicilioAparato2.setVisibility(View.VISIBLE);
            nombreAparato2.setVisibility(View.VISIBLE);
            vacio.setVisibility(View.VISIBLE);
            contrato2.setVisibility(View.VISIBLE);

            rae.setText(laLinea[8]);
            domicilioAparato2.setText(direccion);
            texto2.setText(laLinea[6]);
            if (laLinea.length>13){
                nombreAparato2.setText(laLinea[18]);
                contrato2.setText(String.format("Contrato: %s",laLinea[24]));
                if (persona!=null){ persona.setText(String.format("Contacto: %s", laLinea[13]));}
            }
        }
        // Device type and model from the device record, each shown only when non-empty.
        if (Company.isLevagalia()) {
            Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
            TextView modelo_apa = row.findViewById(R.id.modelo_apa);

            if (aparato != null && aparato.getTipoAparato() != null && !aparato.getTipoAparato().isEmpty() && tipoApa != null) {
                tipoApa.setVisibility(View.VISIBLE);
                tipoApa.setText("Tipo aparato: " + aparato.getTipoAparato());
            }

            if (aparato != null && aparato.getModelo() != null && !aparato.getModelo().isEmpty() && modelo_apa != null) {
                modelo_apa.setVisibility(View.VISIBLE);
                modelo_apa.setText("Modelo: " + aparato.getModelo());
            }

        }

        // Shows the second device type with a trailing newline whenever a device is found,
        // overriding earlier tipoApa text.
        if(Company.isBamasa()){
        Aparato aparato = DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
            if(aparato !=null){
                String tipoAparato2=aparato.getTipoAparato2();
                tipoApa.setVisibility(View.VISIBLE);
                tipoApa.setText(String.format("Tipo aparato: %s\n",tipoAparato2));
            }
        }

        // Moves the town and address to the alternate views. It shows index 32 as the device type,
        // hiding that view when null, and index 34 as the notice type.
        if(Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
            texto.setVisibility(View.GONE);
            domicilioAparato.setVisibility(View.GONE);

            if(texto2 != null) {
                texto2.setVisibility(View.VISIBLE);
                String poblacion = laLinea[6] == null ? "" : laLinea[6];
                texto2.setText(poblacion);
            }
            if(domicilioAparato2 != null) {
                domicilioAparato2.setVisibility(View.VISIBLE);
                domicilioAparato2.setText(direccion);
            }
            if(tipoRevision != null && laLinea.length > 32) {
                if (laLinea[32] != null) {
                    tipoRevision.setText("Tipo Aparato: " + laLinea[32]);
                } else {
                    tipoRevision.setVisibility(View.GONE);
                }
            }
            if(tipoApa != null && AdapterUtils.hasValue(laLinea, 34)) {
                tipoApa.setVisibility(View.VISIBLE);
                tipoApa.setText("Tipo Aviso: " + AdapterUtils.getStringfromArray(laLinea, 34));
            }
        }

        // Builds a maintenance note from the device's last greasing date and customer type. Both
        // parts are optional, and the note is black whatever the background.
        if (Company.isOndo()){
            Aparato aparato=DataContext.getAparatos().getByCodigoAparato(laLinea[4]);
            if (aparato!=null){
                notasAparatoAviso.setVisibility(View.VISIBLE);
                notasAparatoAviso.setTextColor(Color.BLACK);
                String ultimoMantenimiento="";
                if (aparato.getFechaUltimoEngrase()!=null){
                    ultimoMantenimiento="Ult.Mantenimiento:"+aparato.getFechaUltimoEngrase();
                }
                if (StringUtils.isEmpty(aparato.getTipoCliente())){
                    notasAparatoAviso.setText(ultimoMantenimiento);
                }else{
                    notasAparatoAviso.setText(ultimoMantenimiento+"\nTipo Cliente: "+aparato.getTipoCliente());
                }
            }
        }
        if(Company.isGomezHidalgo()){
            numserie.setVisibility(View.GONE);
        }
        // Final pass for the listed Company checks. Index 33 = '1' shows the urgent text, and a
        // non-empty index 34 shows the planned time, with 'N' replaced by the morning label. It
        // runs after the colour branches, which set only visibility and colour for these labels.
        if(Company.isPortesFernandez()  || Company.isIntegramatic()|| Company.isPuertasSap()||Company.isAlfonsoCirera() ||Company.isPortesPac()||Company.isPuertasJurado() || Company.isSarek()||Company.isMansergas()||Company.isCatalanaGrup() || Company.isRpaAutmatismos() ){
            if(laLinea.length>33 && StringUtils.isEquals(laLinea[33],"1")) {
                txtUrgente.setVisibility(View.VISIBLE);
                txtUrgente.setText(String.format("Urgente: %s","Si"));
            }else {
                txtUrgente.setVisibility(View.GONE);
            }
            if(laLinea.length>34 && !StringUtils.isEquals(laLinea[34],"")) {
                txtHoraPrevista.setVisibility(View.VISIBLE);
                if (laLinea.length>34 && StringUtils.isEquals(laLinea[34],"N")) {
                    txtHoraPrevista.setText(String.format("Hora Prev. Asistencia: %s","Mañana"));
                } else {
                    txtHoraPrevista.setText(String.format("Hora Prev. Asistencia: %s", laLinea[34]));
                }
            }else {
                txtHoraPrevista.setVisibility(View.GONE);
            }
        }
        // Shows the building from index 33 in the spare view.
        if(Company.isPhilbert() && laLinea != null && laLinea.length > 33 && !StringUtils.isEmpty(laLinea[33])){
            vacio.setText(String.format("Edificio: %s",laLinea[33]));
            vacio.setVisibility(View.VISIBLE);
        }

        // The same view object is returned whether it was inflated or reused.
        return row;
    }

    /**
     * Search over allItems. Per the Android Filter contract, performFiltering runs on a worker
     * thread and publishResults on the main thread.
     */
    private class LineasAvisoAdaptersFilter extends Filter {

        /**
         * Search text for one record: indices 5, 6, 7, 8 and 4 joined with commas. A query can
         * therefore match across a field boundary; for example '3,t' matches an address ending in
         * 3 followed by a town starting with T.
         */
        private String getInfo(String[] aviso){
            return new StringBuilder().append(aviso[5])
                    .append(",")
                    .append(aviso[6])
                    .append(",")
                    .append(aviso[7])
                    .append(",")
                    .append(aviso[8])
                    .append(",")
                    .append(aviso[4])
                    .toString();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<String[]> shownItems = new ArrayList<>();
            // A null or empty query returns allItems itself, so publishing it restores the full
            // list. The lock is taken on that list object.
            if (constraint == null || constraint.toString().isEmpty()) {
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            } else {
                boolean match;
                // One Company lowercases the query once and also searches indices 32 and 33.
                // Records with 31 or fewer fields are skipped and never match.
                if(Company.isCisan()){
                    constraint = constraint.toString().toLowerCase();
                    for (String[] aviso : allItems) {
                        if(aviso.length > 31) {
                            match = getInfo(aviso).toLowerCase().contains(constraint);
                            match = match || (aviso[32] != null && aviso[32].toLowerCase().contains(constraint));
                            match = match || (aviso[33] != null && aviso[33].toLowerCase().contains(constraint));
                            if (match) {
                                shownItems.add(aviso);
                            }
                        }
                    }
                }else {
                    // Case-insensitive substring match. Example: 'mayor' matches a record whose
                    // address index 5 is 'Calle Mayor 3'.
                    for (String[] aviso : allItems) {
                        match = getInfo(aviso).toLowerCase().contains(constraint.toString().toLowerCase());
                        if (match) {
                            shownItems.add(aviso);
                        }
                    }
                }
                // Matches go into a new list, so searching never modifies allItems.
                results.values = shownItems;
                results.count = shownItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the new subset and redraws. From here on, getCount and getItem see the new
            // list.
            subItems = (List<String[]>) results.values;
            notifyDataSetChanged();
        }

    }
}
