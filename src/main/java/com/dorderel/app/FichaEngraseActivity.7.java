package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Card;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Zona;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    private String[] conceptosLinea;
    private Engrase engrase;
    private Aparato aparato;
    private Card card;
    private boolean isFirstLoad;
    private boolean trabajoIniciado=false;
    private LineaEngrase linea;

    private class SaveEngraseAction extends ActionBar.AbstractAction {
        public SaveEngraseAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    private void iniciarEngrase() {
        // A paused engrase keeps its existing start date so resuming does not reset it; only a
        // fresh start stamps the current time.
        if (!engrase.isPausado()) {
            linea.setFechaInicio(new Date());
        }
        ViewUtils.fillString(this, R.id.fecha_inicio, DateFormat.getDateTimeInstance().format(linea.getFechaInicio()));
        ViewUtils.setVisibility(this, R.id.btnIniciar, View.GONE);
        // The second-version pause button is shown only for these companies; for all others the
        // start button simply disappears with no pause control.
        if(Company.isPortesFernandez()||Company.isIntegramatic()|| Company.isPuertasSap()||Company.isAlfonsoCirera()||Company.isPortesPac()||Company.isPuertasJurado()||Company.isSarek() || Company.isMansergas()|| Company.isRpaAutmatismos()) {
            ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);
        }
        // Both flags change together: the work counts as started and any pause is cleared, so a
        // later call stamps a new start date unless the engrase is paused again.
        trabajoIniciado = true;
        engrase.setPausado(false);
    }

    private void registrarInicioEngrase() {
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
        // From here on the home action saves via doAccept, so leaving through the action bar goes
        // through the accept path.
        actionbar.setHomeAction(new SaveEngraseAction());
        // The operator's work start is recorded locally under type "E" with the line id before the
        // background send, so the send sees this new entry.
        DataContext.getRegistroOperarios().iniciaTrabajo("E",linea.getId());
        // The upload runs off the UI thread and its result is ignored; the screen continues to
        // loadIniciarEngrase without waiting for it to finish.
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                SyncData syncData=new SyncData(FichaEngraseActivity.this);
                syncData.sendRegistroOperarios();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

            }
        }.execute();
        trabajoIniciado=true;
        loadIniciarEngrase();
    }

    private void loadModelManinter(){
        ViewUtils.setText(this, R.id.codigoAparato_text,"Instalación");
        ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        ViewUtils.setEnabled(this, R.id.observaciones, false);
        if(aparato != null) {
            ViewUtils.fillString(this, R.id.observaciones, aparato.getObservacionesPDA());
        }
    }

    private void loadModelPadilla(){
        ViewUtils.setText(this, R.id.codigoAparato_text,"Máquina");
        ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservaciones());
        ViewUtils.setVisibility(this, R.id.observaciones_pda1, View.GONE);
        ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_desplazamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_trabajo, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.num_horas_desplazamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.num_horas_trabajo, View.VISIBLE);
        ViewUtils.fillDouble(this, R.id.num_horas_desplazamiento, linea.getHorasFacturableDesplazamiento(),false);
        ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento(),false);
        ViewUtils.fillDouble(this, R.id.num_horas_trabajo,linea.getHorasFacturableTrabajo(),false);
        ViewUtils.setText(this,R.id.observaciones_linea_txt,"Observaciones Mantenimiento");
        if(aparato != null) {
            // The field id is spelled "observacioens" in the resources and must stay as is.
            ViewUtils.setText(this, R.id.observacioens_apa_ot, aparato.getObservacionesPDA());
        }
        // Card observations default to the engrase's PDA text; when a card is present its
        // description overwrites that text.
        ViewUtils.setText(this,R.id.observaciones_cards, engrase.getObservacionesPDA());
        if(card != null){
            ViewUtils.setText(this,R.id.observaciones_cards, card.getDescripcion());
        }
        ViewUtils.setText(this,R.id.tvFoso,"Placa Máquina");
        ViewUtils.setText(this,R.id.tvCabinaTecho, "Placa Mástil");
        ViewUtils.setText(this,R.id.tvCabinaBotoneras, "Ruedas Delanteras");
        ViewUtils.setText(this,R.id.tvCuartoMaquinas, "Ruedas Traseras");
        configPausarEngrase();
    }

    private void loadModelAlapontSL(){
        ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
        ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.GONE);
        ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
    }

    private void loadModelEnier(){
        ViewUtils.setVisibility(this, R.id.observaciones_aparato_text, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.observaciones_aparato, View.VISIBLE);
        if(aparato != null) {
            ViewUtils.fillString(this, R.id.observaciones_aparato, aparato.getObservaciones());
        }
    }

    private void loadModelImca(){
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        ViewUtils.setText(this,R.id.cb_cabina,"Etiqueta");
    }

    private void loadModelQualityDoors(){
        ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
        // Hiding the PDA observation fields is skipped for these companies even inside the
        // QualityDoors layout.
        if(!Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() && !Company.isManinter()) {
            ViewUtils.setVisibility(this, R.id.observaciones_pda1, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
        }
    }

    private void loadModelInmape(){
        // If no equipment is loaded yet, it is looked up by the engrase's equipment code so the
        // brand check below can run.
        if(aparato == null && engrase != null){
            aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
        }
        if(aparato != null && aparato.getCodigoAparato() != null) {
            // The equipment is read again from the data context by code, so the brand check uses
            // the stored record rather than the object held here.
            Aparato ap = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
            if(ap != null) {
                if (ap.getMarca() != null) {
                    // The phone verification fields are shown only when the stored brand is
                    // exactly "ASCENSOR"; a missing record, a null brand or any other brand hides
                    // them.
                    if (StringUtils.isEquals(ap.getMarca(), "ASCENSOR")) {
                        ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.VISIBLE);
                        ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.VISIBLE);
                        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.VISIBLE);
                    } else {
                        ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.GONE);
                        ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.GONE);
                        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
                    }
                } else {
                    ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.GONE);
                    ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.GONE);
                    ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
                }
            }else {
                ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.GONE);
                ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.GONE);
                ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
            }
        }
        // The spinner adapter is set only on the first load so a reload does not replace it and
        // lose the current selection. The leading empty entry means no choice has been made.
        if(isFirstLoad) {
            conceptosLinea = new String[]{"", "OK", "NO OK", "NO PROCEDE", "NO REVISADO"};
            ViewUtils.setSpinnerAdapter(this, R.id.select_telefono, conceptosLinea, true);
        }

        // Outside SerkiERP the pit field is reused for the barcode reading text, and the cabin and
        // machine fields are hidden.
        if(!Company.isSerkiERP()) {
            ViewUtils.fillString(this, R.id.cb_foso, getString(R.string.lect_cb));
            ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
            ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        }
        ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);

        if(Company.isSerkiERP()){
            ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }
        if(Company.isSerkiERP()){
            ViewUtils.setVisibility(this, R.id.panel_servicio_festivo, View.GONE);
        }
    }

    // Calls the phone of the third operator assigned to the equipment's zone
    private void callComercialAsvall() {
        try {
            Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
            ViewUtils.callContact(this, DataContext.getUsers().getByUsername(zona.getCodigoOperario3()).getTelefono());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private void showParametros() {
        Intent intent = new Intent(this, ParametrosList.class);
        // Request code 11 identifies the parameter list result in onActivityResult.
        startActivityForResult(intent, 11);
    }

    private void activaContactos() {
        // When contact editing is not allowed, the contact fields are made non-focusable; the null
        // check skips layouts that lack the contact block.
        if(!DorderelApplication.isModificarContactos()){
            if(findViewById(R.id.nombre_presidente)!=null) {
                ViewUtils.setFocusable(this, R.id.nombre_presidente, false);
                ViewUtils.setFocusable(this, R.id.telefono_presidente, false);
                ViewUtils.setFocusable(this, R.id.piso_presidente, false);
                ViewUtils.setFocusable(this, R.id.email_presidente, false);
                ViewUtils.setFocusable(this, R.id.nombre_secretario, false);
                ViewUtils.setFocusable(this, R.id.telefono_secretario, false);
                ViewUtils.setFocusable(this, R.id.piso_secretario, false);
                ViewUtils.setFocusable(this, R.id.email_secretario, false);
                ViewUtils.setFocusable(this, R.id.nombre_portero, false);
                ViewUtils.setFocusable(this, R.id.telefono_portero, false);
                ViewUtils.setFocusable(this, R.id.piso_portero, false);
                ViewUtils.setFocusable(this, R.id.email_portero, false);
                ViewUtils.setFocusable(this, R.id.nombre_contacto, false);
                ViewUtils.setFocusable(this, R.id.telefono_contacto, false);
                ViewUtils.setFocusable(this, R.id.piso_contacto, false);
                ViewUtils.setFocusable(this, R.id.email_contacto, false);
            }
        }
    }

    private void loadContactosModel() {
        // This returns early for layouts without the contact block, with no equipment, or with no
        // contact list, leaving the fields untouched.
        if(findViewById(R.id.nombre_presidente)==null) return;

        if(aparato == null) return;

        List<Contacto> contactos = aparato.getContactos();
        if(contactos == null) return;

        int codigoNombre = 0;
        int codigoTelefono = 0;
        int codigoPiso = 0;
        int codigoEmail = 0;
        for (Contacto contacto : contactos) {
            // Roles match case-insensitively; when several contacts share a role, the last one
            // fills the fields.
            if ("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) {
                codigoNombre = R.id.nombre_presidente;
                codigoTelefono = R.id.telefono_presidente;
                codigoPiso = R.id.piso_presidente;
                codigoEmail = R.id.email_presidente;
            } else if ("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) {
                codigoNombre = R.id.nombre_secretario;
                codigoTelefono = R.id.telefono_secretario;
                codigoPiso = R.id.piso_secretario;
                codigoEmail = R.id.email_secretario;
            } else if ("PORTERO".equalsIgnoreCase(contacto.getCargo())) {
                codigoNombre = R.id.nombre_portero;
                codigoTelefono = R.id.telefono_portero;
                codigoPiso = R.id.piso_portero;
                codigoEmail = R.id.email_portero;
            } else if ("CONTACTO".equalsIgnoreCase(contacto.getCargo())) {
                codigoNombre = R.id.nombre_contacto;
                codigoTelefono = R.id.telefono_contacto;
                codigoPiso = R.id.piso_contacto;
                codigoEmail = R.id.email_contacto;
            } else {
                // -1 marks an unknown role, so that contact is skipped and fills no field.
                codigoNombre = -1;
            }

            if(codigoNombre!=-1) {
                ViewUtils.fillString(this, codigoNombre, contacto.getNombre());
                ViewUtils.fillString(this, codigoTelefono, contacto.getTelefono());
                ViewUtils.fillString(this, codigoPiso, contacto.getPiso());
                ViewUtils.fillString(this, codigoEmail, contacto.getEmail());
            }
        }
    }

    /**
     * The date travels as epoch milliseconds under "PARAM_DATE" and is left out when null, so
     * DateTimeActivity must handle a missing extra; the caller's requestCode tells the results
     * apart.
     */
    public void showDateTime(int requestCode, Date date){
        Intent intent = new Intent(this, DateTimeActivity.class);
        if (date != null) {
            intent.putExtra("PARAM_DATE", date.getTime());
        }
        startActivityForResult(intent, requestCode);
    }

}
