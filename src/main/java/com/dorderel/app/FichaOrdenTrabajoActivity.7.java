package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Card;
import com.dorderel.models.Contacto;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.Date;
import java.util.List;

/**
 * Detail screen for one work order (orden) and its current line (linea). Each loadModel* method
 * only adjusts the shared layout for one company and is expected to run after orden and linea are
 * loaded. Most of them read linea or orden directly, so calling one before those fields are set
 * fails with a NullPointerException.
 */
public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato,
        OnEditTrabajoOperarioListener, OnEditContactoListener,
        FasesOTAdapter.IFasesOTAdaptenerListener {

	private OrdenTrabajo orden;
    private boolean isNewLine;
    private Aparato aparato;
    private Card card;
    private LineaOT linea;

    private void loadModelCCMedico() {
        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);

        ViewUtils.setVisibility(this, R.id.btnCodigoBarras,  View.GONE);

        ViewUtils.setVisibility(this, R.id.frameCCMedico, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.afectaCadenaDosimetrica, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.firmaAplicacionPhillips, View.VISIBLE);


        ViewUtils.fillDouble(this, R.id.horasCC, linea.getHorasFuncionamiento(), false);

        ViewUtils.fillString(this, R.id.kmsCC, linea.getKmsParte());


        ViewUtils.fillBoolean(this, R.id.afectaCadenaDosimetrica, orden.isAfectaCadenaDosimetrica());
        ViewUtils.fillBoolean(this, R.id.firmaAplicacionPhillips, orden.isFirmaAplicacionPhillips());

        ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.GONE);

        ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");

        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        ViewUtils.setText(this, R.id.finalizadoEnFirma, "Finalizado");

        ViewUtils.setText(this, R.id.lbl_email_pda, "Email");
        ViewUtils.setText(this, R.id.observaciones_ot_text, "Trabajo a realizar");

        ViewUtils.setVisibility(this, R.id.trabajos_ccmedico, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.descripcion_trabajos,  View.GONE);
        ViewUtils.setVisibility(this, R.id.obs_trabajos,  View.GONE);

        ViewUtils.fillString(this, R.id.txt_caso, orden.getCaso());
        ViewUtils.fillString(this, R.id.txt_wo, orden.getWo());
        ViewUtils.fillString(this, R.id.txt_num_solicitud, orden.getNumSolicitud());

        // The request codes 900–905 pick which date of linea the DateTimeActivity result belongs
        // to. 900 and 901 are also used by loadModelNexoted for the same start/end dates, so they
        // must stay the same in both places.
        ViewUtils.setOnClickListener(this, R.id.txt_hora_incio_CC, v -> {showDateTime(900, linea.getFechaInicio());});
        ViewUtils.setOnClickListener(this, R.id.txt_hora_fin_CC, v -> {showDateTime(901, linea.getFechaFin());});
        ViewUtils.setOnClickListener(this, R.id.txt_hora_incio_desplazamiento_CC, v -> {showDateTime(902, linea.getFechaDesplazamiento());});
        ViewUtils.setOnClickListener(this, R.id.txt_hora_fin_desplazamiento_CC, v -> {showDateTime(903, linea.getFechaFinDesplazamiento());});


        ViewUtils.fillString(this, R.id.observaciones_internas_CC,  linea.getObservacionesInternas());

        ViewUtils.fillString(this, R.id.txt_hora_incio_CC, parseDateToHour(linea.getFechaInicio()));
        ViewUtils.fillString(this, R.id.txt_hora_fin_CC, parseDateToHour(linea.getFechaFin()));

        //Fecha desplazamiento principal
        ViewUtils.fillString(this, R.id.txt_hora_incio_desplazamiento_CC, parseDateToHour(linea.getFechaDesplazamiento()));
        ViewUtils.fillString(this, R.id.txt_hora_fin_desplazamiento_CC, parseDateToHour(linea.getFechaFinDesplazamiento()));

        // The second travel block only gets its values and pickers once the first trip has both a
        // start and an end. Until then the _CC_2 fields keep no listener and cannot be edited.
        if(linea.getFechaDesplazamiento() != null &&
                linea.getFechaFinDesplazamiento() != null){
            ViewUtils.setFocusable(this, R.id.txt_hora_incio_desplazamiento_CC_2,  false);
            ViewUtils.setFocusable(this, R.id.txt_hora_fin_desplazamiento_CC_2,  false);

            //Fecha desplazamiento2
            ViewUtils.fillString(this, R.id.txt_hora_incio_desplazamiento_CC_2, parseDateToHour(linea.getFechaInicioDesplazamiento2()));
            ViewUtils.fillString(this, R.id.txt_hora_fin_desplazamiento_CC_2, parseDateToHour(linea.getFechaFinDesplazamiento2()));

            ViewUtils.setOnClickListener(this, R.id.txt_hora_incio_desplazamiento_CC_2, v -> {showDateTime(904, linea.getFechaInicioDesplazamiento2());});
            ViewUtils.setOnClickListener(this, R.id.txt_hora_fin_desplazamiento_CC_2, v -> {showDateTime(905, linea.getFechaFinDesplazamiento2());});

        }

        // The hours are only worked out when both ends of an interval exist. The last argument
        // picks the slot: 0 for work, 1 for the first trip, 2 for the second trip.
        if(linea.getFechaInicio() != null && linea.getFechaFin() != null){
            calculateNumHoras(linea.getFechaInicio(),linea.getFechaFin(), 0);
        }

        if(linea.getFechaDesplazamiento() != null && linea.getFechaFinDesplazamiento() != null){
            calculateNumHoras(linea.getFechaDesplazamiento(),linea.getFechaFinDesplazamiento(), 1);
        }

        if(linea.getFechaInicioDesplazamiento2() != null && linea.getFechaFinDesplazamiento2() != null){
            calculateNumHoras(linea.getFechaInicioDesplazamiento2(),linea.getFechaFinDesplazamiento2(), 2);
        }
    }

    private void loadModelGta() {
        // A line with no stored email is prefilled from the client's contacts. An email already
        // saved on the line always takes priority over that list.
        if(StringUtils.isEmpty(linea.getEmailPDA())) {
            ViewUtils.fillString(this, R.id.email_pda_firma, emailsWithEnvioPartes());
        }
        else {
            ViewUtils.fillString(this, R.id.email_pda_firma, linea.getEmailPDA());
        }

        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda1,  View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_email_pda_firma,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.email_pda_firma,  View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.enviarPorEmail_con_cb, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.frame_envio_partes_mail_otros, View.VISIBLE);

        ViewUtils.fillBoolean(this, R.id.email_pda_firma_enviar, linea.isEnviarPorEmail());
        ViewUtils.fillBoolean(this, R.id.email_pda_firma_enviar_cliente, linea.isEnviarPorEmailCliente());
        ViewUtils.fillBoolean(this, R.id.email_pda_firma_enviar_comercial, linea.isEnviarPorEmailComercial());

        ViewUtils.setVisibility(this, R.id.lbl_observaciones_internas_page_1, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.observaciones_internas_page_1, View.VISIBLE);

        ViewUtils.fillString(this, R.id.observaciones_internas_page_1, linea.getObservacionesInternas());
        ViewUtils.setVisibility(this, View.GONE, R.id.texto_cargo, R.id.cargo);

        ViewUtils.setVisibility(this, R.id.frame_incidencia, View.VISIBLE);
        ViewUtils.fillBoolean(this, R.id.incidencia, linea.isIncidencia());
    }

    private String emailsWithEnvioPartes() {
        List<Contacto> listaContactos = DataContext.getContactos().getByCodigoCliente(orden.getCodigoCliente());
        StringBuilder emails = new StringBuilder();
        if (listaContactos != null) {
            for (Contacto contacto : listaContactos) {
                if (contacto.isEnviarMail() && !StringUtils.isEmpty(contacto.getEmail())) {
                    emails.append(contacto.getEmail()).append(";");
                }
            }
        }
        return  emails.toString();
    }

    private void loadModelScoteclift() {
        //Estado en parado
        ViewUtils.setVisibility(this,R.id.txtestadoParado,View.VISIBLE);
        ViewUtils.fillString(this,R.id.txtestadoParado,"Unit Left Off");

        // The spinner must be filled before setSpinnerItem runs. Otherwise there is no entry to
        // match the stored incidencia value against.
        ViewUtils.fillSpinner(this, R.id.incidencia_firma,R.array.incidencia_firma_array_scoteclift);

        //Una vez cargado el spinner hay que ponerle la selección
        if(linea!=null) {
            ViewUtils.setSpinnerItem(this,R.id.incidencia_firma,linea.getIncidenciaFirma());

        }

    }

    private void loadModelOBL() {
        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);
        ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo,  View.GONE);

        ViewUtils.setVisibility(this, R.id.obs_trabajos,  View.GONE);
        ViewUtils.setVisibility(this, R.id.descripcion_trabajos,  View.GONE);
    }

    private void loadModelNexoted() {
        ViewUtils.setEnabled(this, R.id.descripcion_trabajos, false);

        ViewUtils.setText(this, R.id.obs_trabajos, R.string.trabajos);

        ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.frame_desplazamiento_firmas, View.GONE);

        ViewUtils.fillString(this, R.id.fecha_inicio_firmas, StringUtils.getStringDateTime(linea.getFechaInicio()));
        ViewUtils.fillString(this, R.id.fecha_fin_firmas, StringUtils.getStringDateTime(linea.getFechaFin()));

        ViewUtils.fillString(this, R.id.fecha_desplazamiento_firmas, StringUtils.getStringDateTime(linea.getFechaDesplazamiento()));
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        ViewUtils.setOnClickListener(this, R.id.fecha_inicio_firmas, v -> {showDateTime(900, linea.getFechaInicio());});
        ViewUtils.setOnClickListener(this, R.id.fecha_fin_firmas, v -> {showDateTime(901, linea.getFechaFin());});
        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);

        ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo,  View.GONE);
        ViewUtils.setText(this, R.id.finalizadoEnFirma, R.string.finalizado);
    }

    public void showDateTime(int requestCode, Date date) {
        Intent intent = new Intent(this, DateTimeActivity.class);
        if (date != null) {
            intent.putExtra("PARAM_DATE", date.getTime());
        }
        startActivityForResult(intent, requestCode);
    }

    private void loadModelCume24() {
        ViewUtils.setVisibility(this, R.id.finalizado,  View.GONE);
        ViewUtils.setVisibility(this, R.id.finalizadoEnFirma,  View.GONE);
    }

    private void loadModelAutomatismosHuelva() {
        ViewUtils.setVisibility(this, R.id.cb_cabina,  View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas,  View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_polea,  View.GONE);
        ViewUtils.fillString(this, R.id.cb_foso, "Etiqueta");
        ViewUtils.setVisibility(this, R.id.observaciones_pda,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.observaciones_pda_text,  View.VISIBLE);
        if(aparato != null)
            ViewUtils.setText(this, R.id.observaciones_pda, aparato.getObservaciones());
    }

    private void loadModelAndes() {
        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);

        ViewUtils.setVisibility(this, R.id.estadoAparato,  View.GONE);
        ViewUtils.setVisibility(this, R.id.estadoAparatoFirma,  View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.lista_trabajos_realizados,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.finalizado,  View.GONE);
        ViewUtils.setVisibility(this, R.id.obs_trabajos,  View.GONE);
        ViewUtils.setVisibility(this, R.id.descripcion_trabajos,  View.GONE);

        ViewUtils.setVisibility(this, R.id.chk_urgente,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.chk_porfacturar,  View.VISIBLE);

        ViewUtils.fillBoolean(this, R.id.chk_urgente, linea.isUrgente());
        ViewUtils.fillBoolean(this, R.id.chk_porfacturar, linea.isPorFacturar());
    }

    private void loadmodelAsmen() {
        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda1,  View.GONE);
    }

    private void loadmodelMelco() {
        // Any failure while filling or selecting the spinner is logged and ignored, so the screen
        // still opens. In that case the spinner may stay empty or unselected.
        try{

            ViewUtils.fillSpinner(this,R.id.incidencia_firma,R.array.incidencia_firma_array_melco);
            ViewUtils.setSpinnerItem(this,R.id.incidencia_firma,linea.getIncidenciaFirma());
        }
        catch(Exception ex)
        {
            Log.i("FichaOrdenTrabajo","loadModelMelco: Exception "+ex);
        }

    }

    private void loadModelCisan() {
        CheckBox cbFinalizado = (CheckBox) findViewById(R.id.finalizadoEnFirma);
        if (cbFinalizado != null) {
            // This writes the checkbox state to linea.setFinalizado on every change, so linea
            // always matches what the user last ticked.
            cbFinalizado.setOnCheckedChangeListener((buttonView, isChecked) -> linea.setFinalizado(isChecked));
        }
    }

    private void loadModelArquitecturaySentido() {
        ViewUtils.setVisibility(this, R.id.codigoAparato_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.codigoAparato,  View.GONE);
        ViewUtils.setVisibility(this, R.id.horas_funcionamiento,  View.GONE);

        ViewUtils.setVisibility(this, R.id.btnCodigoBarras,  View.GONE);

        ViewUtils.setVisibility(this, R.id.email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda1,  View.GONE);

        ViewUtils.setVisibility(this, R.id.imprimir_fotos,  View.GONE);

        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);

        ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo,  View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
    }

    private void loadModelManinter() {
        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda1,  View.GONE);

        ViewUtils.setVisibility(this, R.id.imprimir_fotos,  View.GONE);

        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);
        ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");

        if(aparato != null)
            ViewUtils.setText(this, R.id.observacioens_apa_ot, aparato.getObservacionesPDA());

        // loadModelPadilla writes orden observations to the same field first, then overwrites them
        // with the card description when a card exists.
        ViewUtils.setText(this, R.id.observaciones_cards, orden.getObservaciones());
    }

    private void loadModelPadilla() {


        ViewUtils.setVisibility(this, R.id.btnAparatos,  View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda1,  View.GONE);

        ViewUtils.setVisibility(this, R.id.imprimir_fotos,  View.GONE);
        ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");


        ViewUtils.setVisibility(this, R.id.lbl_horas_desplazamiento,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_trabajo,  View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.num_horas_desplazamiento,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento,  View.VISIBLE);


        ViewUtils.setVisibility(this, R.id.frame_telefonos,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.persona_contactoApa,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.subframetel2,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso,  View.GONE);

        ViewUtils.setFocusable(this, R.id.persona_contactoApa, false);
        ViewUtils.fillDouble(this, R.id.num_horas_desplazamiento, linea.getHorasFacturableDesplazamiento(), false);
        ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento(),false);

        ViewUtils.setVisibility(this, R.id.num_horas_trabajo,  View.VISIBLE);
        ViewUtils.fillDouble(this, R.id.num_horas_trabajo, linea.getHorasFacturableTrabajo(),false);

        if(aparato != null)
            ViewUtils.setText(this, R.id.observacioens_apa_ot, aparato.getObservacionesPDA());

        ViewUtils.setText(this, R.id.observaciones_cards, orden.getObservaciones());

        // The card description replaces the order observations set just above. The order only
        // shows when there is no card.
        if(card != null) {
            ViewUtils.setText(this, R.id.observaciones_cards, card.getDescripcion());
        }

        ViewUtils.fillString(this, R.id.persona_contactoApa, orden.getperCon());
        ViewUtils.fillString(this, R.id.telefono_apa1, orden.getTelefonoContacto());

        ViewUtils.setText(this, R.id.tvFoso, "Placa Máquina");
        // These reuse the inspection checkbox labels for vehicle plates and wheels. Reincar gets
        // "Cuenta Horas" on the cabin-roof slot instead of "Placa Mástil".
        if(!Company.isReincar())
            ViewUtils.setText(this, R.id.tvCabinaTecho, "Placa Mástil");
        else
            ViewUtils.setText(this, R.id.tvCabinaTecho, "Cuenta Horas");


        ViewUtils.setText(this,  R.id.tvCabinaBotoneras, "Ruedas Delanteras");
        ViewUtils.setText(this,  R.id.tvCuartoMaquinas, "Ruedas Traseras");


        ViewUtils.setText(this, R.id.txt_telcontacto, "Persona de contacto:");

        ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);

        pausarOT(R.id.btnPausarV2);

        // Choosing a different unit is only wired up for a new line. On an existing line the
        // button is shown but does nothing when tapped.
        if(isNewLine) {
            ImageButton aparatosLayout = (ImageButton)findViewById(R.id.btnAparatos);
            if(aparatosLayout != null) {
                aparatosLayout.setOnClickListener(v -> showAparatos());
            }

        }
    }

    /**
     * Pads both values to two digits. For example, 7 and 5 give "07:05". Values above 99 print in
     * full.
     */
    private String formatearTiempo(int horas, int minutos) {
        return String.format("%02d:%02d", horas, minutos);
    }

    /**
     * Request code 14 identifies the unit-picker result. For Padilla, Karbar and Reincar the list
     * is limited to the order's client.
     */
    private void showAparatos() {
        Intent activity = new Intent(this, AparatosActivity.class);
        activity.putExtra("CREATE_ONLY", false);
        if (Company.isPadilla() || Company.isKarbar()|| Company.isReincar()) {
            activity.putExtra("PARAM_CLIENTE", orden.getCodigoCliente());
        }
        startActivityForResult(activity, 14);
    }

    /**
     * The resolution field can only be edited when either the "indebido" or the "normal" option is
     * checked. With neither checked, it is disabled.
     */
    private void modificarResolucion() {
        boolean isDebido = ViewUtils.getBooleanView(this, R.id.indebido_resolucion, false);
        boolean isNormal = ViewUtils.getBooleanView(this, R.id.normal_resolucion, false);
        ViewUtils.setEnabled(this, R.id.resolucion, isDebido || isNormal);
    }

    private void loadModelQualityDoors() {
        ViewUtils.setVisibility(this, R.id.btnFichajeVehiculo,  View.GONE);
        ViewUtils.setVisibility(this, R.id.btnCodigoBarras,  View.GONE);
        ViewUtils.setVisibility(this, R.id.observaciones_ot_text,  View.GONE);
        ViewUtils.setVisibility(this, R.id.observaciones_ot,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_parte_pda_title,  View.GONE);
        ViewUtils.setVisibility(this, R.id.num_parte_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.finalizado,  View.GONE);

        // This reads the checkbox with a default of true, so finalizado becomes true when the view
        // is missing. It then writes the value back so the checkbox and linea agree.
        linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, true));
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
    }

    private void loadModelAPM() {
        ViewUtils.setVisibility(this, R.id.lbl_email_pda,  View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda,  View.GONE);

        ViewUtils.setVisibility(this, R.id.lbl_email_pda_firma,  View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.email_pda_firma,  View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.spTipoContacto,  View.VISIBLE);
        // The order of these labels is the position that loadContactos reads from the spinner
        // selection. Reordering them changes which contacts are loaded.
        ViewUtils.setSpinnerAdapter(this, R.id.spTipoContacto, new String[] {"Todos los contactos", "Contactos contrato", "Contactos cliente", "Contactos administrador"});
        ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spTipoContacto, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // This runs on every selection, including the first automatic one after the
                // adapter is set. Because of that, the contacts list is reloaded once when the
                // screen loads.
                loadContactos(true, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void loadModelDermisa() {
        ViewUtils.setVisibility(this, View.GONE, R.id.obs_trabajos, R.id.descripcion_trabajos);
    }
}
