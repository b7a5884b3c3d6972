package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Parte;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ParteUtils;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.HashMap;
import java.util.Map;

public class FichaParteActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    private Parte parte;
    private Aparato aparato;
    private boolean isRamaseGava;

    /**
     * Both buttons open the picker with the start date as the initial value, so the end-date
     * picker opens on fechaInicio. Codes 900 and 901 tell the result handler which date is being
     * changed.
     */
    private void enableModificarFechasFirma(){
        //Permitir cambiar la fecha inicio de firma al pinchar en el botón fecha de inicio.
        ViewUtils.setOnClickListener(this, R.id.fecha_inicio, view -> showDateTime(900, parte.getFechaInicio()));

        //Permitir cambiar la fecha fin de firma al pinchar en el botón fecha de fin.
        ViewUtils.setOnClickListener(this, R.id.fecha_fin, view -> showDateTime(901, parte.getFechaInicio()));

    }

    /**
     * Fills the PDA observations only when a device is loaded; the visibility changes apply either
     * way.
     */
    private void loadModelABA() {
        if(aparato != null) ViewUtils.fillString(this,R.id.observaciones_pda_1 ,aparato.getObservacionesPDA());

        ViewUtils.setVisibility(this, View.GONE, R.id.btnCodigoBarras, R.id.num_aviso, R.id.num_aviso_text, R.id.imprimir_fotos);

        ViewUtils.setVisibility(this,View.VISIBLE, R.id.imprimir_fotos_firmas);
    }

    private void loadModelEbyp(){
        ViewUtils.setVisibility(this, View.GONE,R.id.servicio24h,R.id.btnCodigoBarras);
    }

    private void loadModelJadelCampo(){
        loadFirmas();
    }

    /**
     * Does nothing unless isRamaseGava is set. The service checkboxes are filled from the device
     * only when one is loaded, and otherwise keep their layout state.
     */
    private void loadModelRamaseGava() {
        if(isRamaseGava){
            ViewUtils.setVisibility(this, R.id.servicio24h, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio21h,View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio22h, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio24hReparacion, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.serviciogsm, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.festivo, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.select_est_apa_ori_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_ori, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_result_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_result, View.VISIBLE);
            ViewUtils.setText(this, R.id.observaciones_parte_text, getString(R.string.obs_ascensor_aviso));

            ViewUtils.setSpinnerItem(this, R.id.select_est_apa_ori, parte.getTipoMarcaje());
            ViewUtils.setSpinnerItem(this, R.id.select_est_apa_result, parte.getTipoMarcaje2());

            if(aparato != null){
                ViewUtils.fillBoolean(this, R.id.servicio21h, aparato.isServicio21Horas());
                ViewUtils.fillBoolean(this, R.id.servicio22h, aparato.isServicio22Horas());
                ViewUtils.fillBoolean(this, R.id.serviciogsm, aparato.isServicioGsm());
                ViewUtils.fillBoolean(this, R.id.servicio24hReparacion, aparato.isServicio24hReparacion());
                ViewUtils.fillBoolean(this, R.id.servicio24h, aparato.isServicio24Horas());
            }
        }
    }

    private void loadModelAl2Gruas() {
        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        ViewUtils.setText(this, R.id.piso_label, "Puesto de Trabajo");
        ViewUtils.setText(this, R.id.estadoAparato,"Acto");
    }

    private void loadModelQualityLimp(){
        ViewUtils.setVisibility(this, R.id.btnFechaInicio2, View.GONE);
        ViewUtils.setVisibility(this, R.id.btnFechaFin2, View.GONE);
    }

    /**
     * The estado_ot spinner and its label are first shown and set to the part's state, then hidden
     * again further down. The selected value still holds the state even though the user cannot see
     * it. pausarParte runs last, after the rest of the screen is set up.
     */
    private void loadModelMalift() {
        if(aparato != null){
            ViewUtils.setVisibility(this, R.id.frame_rae_aparato, View.VISIBLE);
            ViewUtils.fillString(this, R.id.rae_aparato, aparato.getNumRAE());
        }
        ViewUtils.setVisibility(this, R.id.estado_ot, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.estado_text, View.VISIBLE);
        ViewUtils.setSpinnerItem(this, R.id.estado_ot, parte.getEstado());

        ViewUtils.setVisibility(this, R.id.departamento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.texto_departamento, View.VISIBLE);
        ViewUtils.setSpinnerItem(this, R.id.departamento, parte.getCodigoDepartamento());

        ViewUtils.setVisibility(this, R.id.lbl_fechaInicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);

        ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);

        ViewUtils.setVisibility(this, R.id.tv_desplazamiento, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_desplazamiento, View.GONE);

        ViewUtils.setVisibility(this, R.id.estado_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.estado_ot, View.GONE);

        ViewUtils.setVisibility(this, R.id.txt_materiales_incidencia, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.materiales_incidencia, View.VISIBLE);
        ViewUtils.setText(this, R.id.materiales_incidencia, parte.getMaterialesIncidencia());

        ParteUtils.loadMotivoParadoMalift(this, parte);

        pausarParte(R.id.btnPausarV2);
    }

    private void loadHistoricoPartes() {
        WebView wVHisPar = findViewById(R.id.webView_hispar);
        // Returns quietly when the current layout has no history WebView.
        if (wVHisPar == null) return;

        // "0" is sent as codigoAparato when there is no device or it has no code, so the history
        // page still loads instead of the query parameter holding "null".
        String codigoAparato = "0";
        if (aparato != null && aparato.getCodigoAparato() != null)
            codigoAparato = aparato.getCodigoAparato();

        Map<String, String> extraHeaders = new HashMap<>();

        String serviceUrl = DorderelApplication.getServiceUrl();
        String barCodeAddress = serviceUrl + "/Mobile/HistoricoPartes3?codigoAparato=" + codigoAparato;
        String accessToken =DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            // The header value is "Bearer" followed by the token with no space between them; the
            // server has to accept that exact form. With an empty token no Authorization header is
            // sent.
            extraHeaders.put("Authorization", "Bearer" + accessToken);
        }

        // The bearer token goes only to URLs whose scheme, host and port match the service URL;
        // any other link inside the history page loads without extra headers, so the token never
        // reaches another origin.
        wVHisPar.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isSameOrigin(url, serviceUrl))
                    view.loadUrl(url, extraHeaders);
                else
                    view.loadUrl(url);
                // Returning true means the WebView does not load the URL itself; each link is
                // loaded again here so the header choice above applies to every page it visits.
                return true;
            }

        });

        // Las descargas se abren fuera de la aplicación
        wVHisPar.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        wVHisPar.getSettings().setJavaScriptEnabled(true);
        // Without a connection nothing is loaded and only a toast is shown; the WebView keeps
        // whatever it held before.
        if (DorderelApplication.isOnline())
            wVHisPar.loadUrl(barCodeAddress, extraHeaders);
        else
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar Articulos Predeterminados!", Toast.LENGTH_LONG).show();

    }

    private static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        String scheme = target.getScheme();
        String host = target.getHost();
        return scheme != null && scheme.equalsIgnoreCase(base.getScheme())
                && host != null && host.equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    private void loadModelMabercat() {
        ViewUtils.setVisibility(this, R.id.panel_cb, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
    }

    private void loadModelImca() {
        ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        ViewUtils.setText(this, R.id.cb_cabina, "Etiqueta");
    }

    /**
     * modificarResolucion runs before the checkboxes are filled from the part, so the resolution
     * field's enabled state reflects the layout defaults until a checkbox changes. The listeners
     * are attached after fillBoolean, so filling does not trigger them.
     */
    private void loadModelPulse() {
        ViewUtils.setVisibility(this, R.id.frame_checks, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.indebido_resolucion, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.normal_resolucion, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.finalizadoEnFirma_resolucion, View.GONE);
        ViewUtils.setVisibility(this, R.id.vandalismo_resolucion, View.GONE);
        ViewUtils.setVisibility(this, R.id.estadoAparato_resolucion, View.GONE);

        modificarResolucion();

        ViewUtils.fillBoolean(this, R.id.indebido_resolucion, parte.isIndebido());
        ViewUtils.fillBoolean(this, R.id.normal_resolucion, parte.isNormal());

        CheckBox chkNormal = findViewById(R.id.normal_resolucion);
        CheckBox chkIndebido = findViewById(R.id.indebido_resolucion);

        // Each toggle first updates the enabled state of the resolution field, then copies the
        // checkbox value into the part. The part is saved only once, at the end of this method, so
        // later toggles are not stored by these listeners.
        if (chkNormal != null)
            chkNormal.setOnCheckedChangeListener((buttonView, isChecked) -> {
                modificarResolucion();
                parte.setNormal(ViewUtils.getBooleanView(this, R.id.normal_resolucion, parte.isNormal()));
            });
        if (chkIndebido != null)
            chkIndebido.setOnCheckedChangeListener((buttonView, isChecked) -> {
                modificarResolucion();
                parte.setIndebido(ViewUtils.getBooleanView(this, R.id.indebido_resolucion, parte.isIndebido()));
            });

        // Saves the part every time this method runs, even when nothing was changed.
        DataContext.getPartes().update(parte);
    }

    private void loadModelAndes() {

        if (parte != null) {
            ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, parte.getIncidenciaFirma());
            Log.i("FichaParteActivity", "loadModelAndes: incidenciaFirma " + parte.getIncidenciaFirma());
        }
        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
    }

    private void loadModelElevaris() {
        ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);

        ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
    }

    private void loadModelAlapont() {
        ViewUtils.setText(this, R.id.btnIniciar,"Inicio Trabajo");
        loadIniciarParte();
    }

    private void loadModelLevelMurcia() {
        ViewUtils.setText(this, R.id.btnIniciar,"Inicio Trabajo");
        loadIniciarParte();
    }

    private void loadModelJaca() {
        ViewUtils.setVisibility(this, R.id.presupuesto, View.VISIBLE);
    }

    /**
     * Reads aparato without a null check, so this method expects a loaded device. The digiCodigo
     * field shows the device's bastidor and is read-only. The result of the quotations list comes
     * back under request code 21.
     */
    private void loadModelYelamos() {

        ViewUtils.setEnabled(this, R.id.estadoAparato, false);

        ViewUtils.setVisibility(this, R.id.frame_cotizacion, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.cotizacion_lbl, View.VISIBLE);
        ViewUtils.fillString(this, R.id.cotizacion, parte.getCotizacion());
        ViewUtils.setOnClickListener(this, R.id.btn_cotizacion, view -> {
            final Intent intent = new Intent(FichaParteActivity.this, CotizacionesList.class);
            intent.putExtra("CODIGO_APARATO", getCodigoAparato());
            startActivityForResult(intent, 21);
        });

        ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
        ViewUtils.setText(this, R.id.observaciones_trabajos_text, "Observaciones oficina");

        ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
        ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.digiCodigo, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.digiCodigo_text, View.VISIBLE);
        ViewUtils.fillString(this, R.id.digiCodigo, aparato.getBastidor());

        ViewUtils.setVisibility(this, R.id.observaciones_trabajos, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.observaciones_trabajos_text, View.VISIBLE);
        ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());

        ViewUtils.setEnabled(this, R.id.digiCodigo, false);

        ViewUtils.setTextColor(this, R.id.observaciones_pda1, Color.parseColor("#FFFFFF"));
    }

    private void loadModelAisdel() {
        ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setText(this, R.id.lbl_horas_funcionamiento, "Nº Horas");
        ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, parte.getHorasFuncionamiento(), false);

        ViewUtils.fillBoolean(this, R.id.cbNoFacturarDesplazamiento, parte.isNoFacturarDesplazamiento());
        ViewUtils.fillBoolean(this, R.id.cbNoFacturarKm, parte.isNoFacturarKm());

        // Hours are shown for every company, but only Imeleva and CORCAN get a read-only field.
        if(Company.isImeleva() || Company.isCORCAN()){
            ViewUtils.setEnabled(this, R.id.num_horas_funcionamiento, false);
        }

        if (Company.isImeleva()) {
            ViewUtils.setVisibility(this, R.id.cbSegundooperario, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cbSegundooperario, parte.isSegundoOperario());

            ViewUtils.setVisibility(this, R.id.cbMediaDieta, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cbMediaDieta, parte.isMediaDieta());

            ViewUtils.setVisibility(this, R.id.cbUsaPlataforma, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.cbUsaPlataforma, parte.isUsaPlataforma());
        }
    }

    private void loadModelCCMedico() {
        ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
        ViewUtils.setText(this, R.id.lbl_horas_funcionamiento, "Nº Horas");
        ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, parte.getHorasFuncionamiento(), false);

        ViewUtils.fillBoolean(this, R.id.cbNoFacturarDesplazamiento, parte.isNoFacturarDesplazamiento());
    }

    /**
     * The spinner must be refilled with this company's array before the part's incidence is
     * selected; otherwise the stored value may not be among the entries.
     */
    private void loadModelScoteclift() {
        ViewUtils.fillString(this,R.id.estadoAparatoView, "Unit Left Off");
        ViewUtils.fillSpinner(this,R.id.incidencia_firma, R.array.incidencia_firma_array_scoteclift);

        if (parte != null)
            ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, parte.getIncidenciaFirma());
    }

    private void loadModelNexoted() {
        ViewUtils.setVisibility(this, R.id.total_materiales_text, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.total_materiales, View.VISIBLE);

        ViewUtils.setVisibility(this, R.id.total_materiales_iva_text, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.total_materiales_iva, View.VISIBLE);

        calculaPrecioNexoted();
    }

    private void loadModelAutomatismosHuelva() {
        ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);

        ViewUtils.setVisibility(this, R.id.panel_cb, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.panel_cb_parte, View.GONE);

        ViewUtils.fillString(this,R.id.cb_foso, "Etiqueta");

    }

    /**
     * Each label checkbox is ticked according to showMarcaje for its code: HO for the pit, CB for
     * the cabin and CM for the machine room.
     */
    private void loadModelJansana() {
        ViewUtils.setVisibility(this, R.id.panel_cb, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.panel_cb_parte, View.GONE);

        boolean showEtiquetaFoso = showMarcaje(R.id.cb_foso, "HO");
        boolean showEtiquetaCabina = showMarcaje(R.id.cb_cabina, "CB");
        boolean showEtiquetaMaquinas = showMarcaje(R.id.cb_maquinas, "CM");

        ViewUtils.fillBoolean(this, R.id.cb_foso, showEtiquetaFoso);
        ViewUtils.fillBoolean(this, R.id.cb_cabina, showEtiquetaCabina);
        ViewUtils.fillBoolean(this, R.id.cb_maquinas, showEtiquetaMaquinas);
    }

    private void loadModelAsmen() {
        ViewUtils.setVisibility(this, R.id.frame_envio_partes_mail, View.GONE);
    }

    /**
     * Any failure while filling or selecting the incidence is only logged, and the spinner stays
     * as it was.
     */
    private void loadModelMelco() {
        try {
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_melco);
            ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, parte.getIncidenciaFirma());
        }
        catch (Exception ex) {
            Log.i("FichaParteActivity", "loadModelMelco: Exception " + ex);
        }
    }

    private void loadModelCondal() {
        ViewUtils.setVisibility(this, R.id.email_secretario, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_secretario_title, View.GONE);

        ViewUtils.setVisibility(this, R.id.titulo_portero, View.GONE);
        ViewUtils.setVisibility(this, R.id.nombre_portero_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.nombre_portero, View.GONE);
        ViewUtils.setVisibility(this, R.id.telefono_portero_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_telefono_portero, View.GONE);
        ViewUtils.setVisibility(this, R.id.horario_portero_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_portero, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_portero_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_portero, View.GONE);

        ViewUtils.setVisibility(this, R.id.titulo_contacto, View.GONE);
        ViewUtils.setVisibility(this, R.id.nombre_contacto_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.nombre_contacto, View.GONE);
        ViewUtils.setVisibility(this, R.id.telefono_contacto_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_contacto_telefono, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_contacto_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_contacto, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_contacto_title, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_contacto, View.GONE);

        // The president and secretary save buttons are wired only when the layout has them.
        ViewUtils.setVisibility(this, R.id.guardar_presidente, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.guardar_secretario, View.VISIBLE);

        Button btnPresidente = findViewById(R.id.guardar_presidente);
        Button btnSecretario = findViewById(R.id.guardar_secretario);

        if (btnPresidente != null)
            btnPresidente.setOnClickListener(view -> saveContactoPresidente());

        if (btnSecretario != null)
            btnSecretario.setOnClickListener(view -> saveContactoSecretario());

    }

    /**
     * Reads aparato without a null check, and uses the contact that getByCodigoClienteCargo
     * returns for the "Presidente" role. Each field keeps its stored value when the view gives
     * none. The transfer date is cleared before saving.
     */
    private void saveContactoPresidente(){
        Contacto cont = DataContext.getContactos().getByCodigoClienteCargo(aparato.getCodigoCliente(),"Presidente", true);

        cont.setNombre(ViewUtils.getStringView(this, R.id.nombre_presidente, StringUtils.noNull(cont.getNombre())));
        cont.setPiso(ViewUtils.getStringView(this, R.id.piso_presidente, StringUtils.noNull(cont.getPiso())));
        cont.setEmail(ViewUtils.getStringView(this, R.id.email_presidente, StringUtils.noNull(cont.getEmail())));
        cont.setFechaTraspaso(null);

        DataContext.getContactos().update(cont);
    }

    /**
     * The resolution field is enabled only while at least one of "indebido" or "normal" is ticked;
     * a missing checkbox counts as unticked.
     */
    private void modificarResolucion(){
        boolean indebido = ViewUtils.getBooleanView(this, R.id.indebido_resolucion, false);
        boolean normal = ViewUtils.getBooleanView(this, R.id.normal_resolucion, false);
        boolean habilitar = indebido || normal;

        ViewUtils.setEnabled(this, R.id.resolucion, habilitar);
    }

    /**
     * Works like saveContactoPresidente but for the "Secretario" role, and stores only the name
     * and floor. The email is not saved.
     */
    private void saveContactoSecretario(){
        Contacto cont = DataContext.getContactos().getByCodigoClienteCargo(aparato.getCodigoCliente(),"Secretario", true);

        cont.setNombre(ViewUtils.getStringView(this, R.id.nombre_secretario, StringUtils.noNull(cont.getNombre())));
        cont.setPiso(ViewUtils.getStringView(this, R.id.piso_secretario, StringUtils.noNull(cont.getPiso())));
        cont.setFechaTraspaso(null);

        DataContext.getContactos().update(cont);
    }
}
