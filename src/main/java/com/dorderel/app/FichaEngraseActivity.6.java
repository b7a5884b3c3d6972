package com.dorderel.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.LineaEngrase;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ParteUtils;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import java.util.HashMap;
import java.util.Map;

public class FichaEngraseActivity extends Activity
        implements   OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

	private boolean isRamaseGava;

    private Aparato aparato;
    private LineaEngrase linea;

	private int incidenciaFirma=0;

	/**
	 * Action bar button that runs the same accept and save path as the form.
	 */
	private class SaveEngraseAction extends ActionBar.AbstractAction {

        public SaveEngraseAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    /**
     * Disables rather than hides the 24h and holiday checkboxes, so their values still show.
     */
    private void loadModelCiasur(){
        //Algunos aparatos no disponen de estos servicios....
        ViewUtils.setEnabled(this, false, R.id.servicio24h, R.id.festivo);
    }

    private void loadModelHeras(){
        ViewUtils.setText(this, R.id.observaciones_pda_chk1, "Observaciones de Aparato");
    }

    
    private void loadModelEbyp(){
        ViewUtils.setVisibility(this, View.GONE, R.id.panel_servicio_festivo, R.id.panel_cb);
    }
    
    private void loadModelABA(){
        ViewUtils.setVisibility(this, View.GONE, R.id.cb_foso, R.id.cb_cabina, R.id.cb_maquinas, R.id.btnCodigoBarras, R.id.num_parte_pda, R.id.lbl_num_parte_pda,
                R.id.cb_polea);

        // Device observations are shown only when a device exists; the 24h and holiday boxes are
        // disabled regardless.
        if(aparato!=null)
            ViewUtils.fillString(this, R.id.observaciones_pda_1, aparato.getObservacionesPDA());

        //No tiene servicio 24 horas ni festivo
        ViewUtils.setEnabled(this, false, R.id.servicio24h, R.id.festivo);

        if(Company.isReco()){
            ViewUtils.setVisibility(this, R.id.frame_titulos_checklist, View.VISIBLE);
        }
    }

    private void loadModelTesla(){
        ViewUtils.setVisibility(this, R.id.frame_titulos_checklist, View.VISIBLE);
    }
    
    private void loadModelCoinsa(){
        // All service flags, including the St24h box made visible here, depend on a loaded device;
        // with none, the box stays hidden.
        if(aparato!=null){
            ViewUtils.fillBoolean(this, R.id.servicio21h, aparato.isServicio21Horas());
            ViewUtils.fillBoolean(this, R.id.servicio22h, aparato.isServicio22Horas());
            ViewUtils.fillBoolean(this, R.id.serviciogsm, aparato.isServicioGsm());
            ViewUtils.fillBoolean(this, R.id.servicio24hReparacion, aparato.isServicio24hReparacion());
            ViewUtils.fillBoolean(this, R.id.servicio24h, aparato.isServicio24Horas());
            ViewUtils.fillBoolean(this, R.id.festivo, aparato.isFestivoNormal());
            ViewUtils.setVisibility(this, R.id.servicioSt24h, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.servicioSt24h, aparato.isSt24h());
        }
    }
    
    private void loadModelIlles(){
        ViewUtils.setVisibility(this, View.VISIBLE,   R.id.telefono_cliente_text_titulo,
                R.id.telefono_cliente_editable,
                R.id.modelo_telefono_titulo,
                R.id.modelo_telefono_editable,
                R.id.llaves_cliente_text_titulo,
                R.id.llaves_cliente_editable,
                R.id.datos_cliente);

        // Unlike most loaders here, aparato is not null-checked, so this model requires a loaded
        // device.
        ViewUtils.fillString(this, R.id.telefono_cliente_editable, aparato.getTelefono());
        ViewUtils.fillString(this, R.id.modelo_telefono_editable, aparato.getModeloTelefono());
        ViewUtils.fillString(this, R.id.llaves_cliente_editable, aparato.getLlaves());

        Button actualizaCli = (Button) findViewById(R.id.datos_cliente);
        final EditText telef = (EditText) findViewById(R.id.telefono_cliente_editable);
        final EditText modTel = (EditText) findViewById(R.id.modelo_telefono_editable);
        final EditText llaves = (EditText) findViewById(R.id.llaves_cliente_editable);
        //El botón habilita la edición de los datos del cliente
        if(actualizaCli!=null)
            actualizaCli.setOnClickListener(v -> {
                telef.setEnabled(true);
                modTel.setEnabled(true);
                llaves.setEnabled(true);
            });
    }

    /**
     * Does nothing unless isRamaseGava is set, so that flag must be assigned before this runs.
     */
    private void loadModelRamaseGava(){
        if(isRamaseGava){
            ViewUtils.setVisibility(this, R.id.servicio24h, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio21h, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio22h, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.servicio24hReparacion, View.VISIBLE);
            ViewUtils.setText(this, R.id.servicio24hReparacion, "Averias 24h");
            ViewUtils.setText(this, R.id.servicio21h, "Averias 21h");
            ViewUtils.setText(this, R.id.servicio22h, "Averias 22h");
            ViewUtils.setVisibility(this, R.id.serviciogsm, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.festivo, View.VISIBLE);
            // Visibility and labels are applied even without a device; only the checked state
            // depends on it.
            if(aparato!=null){
                ViewUtils.fillBoolean(this, R.id.servicio21h, aparato.isServicio21Horas());
                ViewUtils.fillBoolean(this, R.id.servicio22h, aparato.isServicio22Horas());
                ViewUtils.fillBoolean(this, R.id.serviciogsm, aparato.isServicioGsm());
                ViewUtils.fillBoolean(this, R.id.servicio24hReparacion, aparato.isServicio24hReparacion());
                ViewUtils.fillBoolean(this, R.id.servicio24h, aparato.isServicio24Horas());
            }
        }
    }

    /**
     * linea is dereferenced unconditionally, so the line must be loaded before this model runs;
     * aparato may be null.
     */
    private void loadModelMalift(){
        if(aparato!=null){
            ViewUtils.setVisibility(this, R.id.frame_rae_aparato, View.VISIBLE);
            ViewUtils.fillString(this, R.id.rae_aparato, aparato.getNumRAE());
        }
        ViewUtils.setVisibility(this, R.id.estado_ot, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.estado_text, View.VISIBLE);
        // Spinners are selected from the line's stored estado and department so the saved values
        // reappear when the form is reopened.
        ViewUtils.setSpinnerItem(this, R.id.estado_ot, linea.getEstado());

        ViewUtils.setVisibility(this, R.id.departamento, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.texto_departamento, View.VISIBLE);
        ViewUtils.setSpinnerItem(this, R.id.departamento, linea.getCodigoDepartamento());

        ViewUtils.setVisibility(this, R.id.txt_materiales_incidencia, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.materiales_incidencia, View.VISIBLE);
        ViewUtils.setText(this, R.id.materiales_incidencia, linea.getMaterialesIncidencia());

        ParteUtils.loadMotivoParadoMalift(this, linea);

        configPausarEngrase();
    }
    
    private void loadModelMarin(){
        ViewUtils.setVisibility(this, View.GONE,  R.id.lbl_num_parte_pda, R.id.num_parte_pda);
    }

    /**
     * Shows the parameter description for a code. Empty code leaves the field filled with null; an
     * unknown code yields "" so that, outside APM, the result is "code-" rather than "code-null".
     */
    private void loadParametro(int res, String codParam)
    {
        String descripcion = null;
        if (!StringUtils.isEmpty(codParam))
        {
            descripcion = DataContext.getParametros().getDescripcion(codParam);
            if (descripcion==null)
                descripcion = "";

            // APM shows the bare description; every other company sees e.g. code "A1" with
            // description "Foso" as "A1-Foso".
            if(!Company.isAPM()) {
                descripcion = String.format("%s-%s", codParam, descripcion);
            }
        }
        ViewUtils.fillString(this, res, descripcion);
    }

    private void loadHistoricoPartes()
    {
        WebView webView = (WebView)findViewById(R.id.webView_hispar);
        if (webView==null) return;
        String codigo_aparato = "0";
        if (aparato!=null && aparato.getCodigoAparato()!=null)
            codigo_aparato = aparato.getCodigoAparato();
        final Map<String,String> headers = new HashMap<>();
        final String serviceUrl = DorderelApplication.getServiceUrl();
        // The id is concatenated unencoded; with no device or no code the literal "0" is sent so
        // the server always gets a value.
        String url = serviceUrl + "/Mobile/HistoricoPartes3?codigoAparato=" + codigo_aparato;
        String accessToken = DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            // No space is inserted after "Bearer", so the header value is the word immediately
            // followed by the token; whatever validates it must accept that exact form.
            headers.put("Authorization", "Bearer" + accessToken);
        }
        //Los enlaces se cargan dentro del WebView; las cabeceras solo se envían al servidor de servicio
        webView.setWebViewClient(
            new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    // Headers, including any Authorization token, are attached only when scheme,
                    // host and port all match the service URL; any other link loads with no
                    // headers at all.
                    if (isServiceOrigin(url, serviceUrl))
                        view.loadUrl(url, headers);
                    else
                        view.loadUrl(url);
                    // Returning true means the WebView never navigates on its own; every link is
                    // reloaded by one of the two calls above.
                    return true;
                }
            });

        //Las descargas se abren fuera de la aplicación
        webView.setDownloadListener((String s1, String s2, String s3, String s4, long l) -> {
            Intent  intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(s1));
            startActivity(intent);
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // The WebView client and download listener are set even when offline, so a later manual
        // load still follows the same header rules.
        if (DorderelApplication.isOnline ())
            webView.loadUrl (url,headers);
        else
        {
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar Articulos Predeterminados!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares origins only: paths and queries are ignored. A null URL, or a link with no scheme
     * or host (for example a relative or opaque one), never counts as the service origin.
     */
    private static boolean isServiceOrigin(String url, String serviceUrl) {
        if (url == null || serviceUrl == null) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(serviceUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    //<editor-fold desc="MODELO MABERCAT">
    private void loadModelMabercat() {
        ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
    }
    //</editor-fold>

    //<editor-fold desc="MODELO ELEVARIS">
    private void loadModelElevaris() {
        ViewUtils.setVisibility(this, View.GONE,  R.id.lbl_num_parte_pda, R.id.num_parte_pda);
    }
    //</editor-fold>

    //<editor-fold desc="MODELO ALAPONT">
    private void loadModelAlapont() {
        ViewUtils.setText(this, R.id.btnIniciar, "Inicio de trabajo");
        loadIniciarEngrase();
    }
    //</editor-fold>

    //<editor-fold desc="MODELO LEVELMURCIA">
    private void loadModelLevelMurcia() {
        ViewUtils.setText(this, R.id.btnIniciar, "Inicio de trabajo");
        loadIniciarEngrase();
    }
    //</editor-fold>

    //<editor-fold desc="MODELO AISDEL">
    private void loadModelAisdel() {
        ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        ViewUtils.setMinLines(this, R.id.observaciones, 35);
    }
    //</editor-fold>

    private void loadModelCCMedico() {
        ViewUtils.setVisibility(this, R.id.lbl_fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
        ViewUtils.setVisibility(this, View.GONE, R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
        ViewUtils.setVisibility(this, R.id.festivo, View.GONE);

        ViewUtils.setMinLines(this, R.id.observaciones, 35);
    }

    private void loadModelJaca() {
        ViewUtils.setVisibility(this, R.id.presupuesto, View.VISIBLE);
    }

    private void loadModelOmegaTarraco(){
        ViewUtils.setText(this, R.id.tvFoso, "Foso");
        ViewUtils.setText(this, R.id.tvCabinaTecho, "Cabina");
        ViewUtils.setText(this, R.id.tvCabinaBotoneras, "Cuarto de Máquinas");
        // Label texts are assigned to views whose ids name other sections; the id names do not
        // match the captions shown.
        ViewUtils.setText(this, R.id.tvCuartoMaquinas, "Botonera Engrase");
    }

	private void enableModificarFechasFirma() {

		// The codes 998 and 999 tell showDateTime whether start or end date is being edited; the
		// callback that receives them must use the same values.
		ViewUtils.setOnClickListener(this, R.id.fecha_inicio, view -> showDateTime(998, linea.getFechaInicio()));
		ViewUtils.setOnClickListener(this, R.id.fecha_fin, view -> showDateTime(999, linea.getFechaFin()));
	
    }

    private void loadModelScoteclift(){
		ViewUtils.fillString(this, R.id.txt_estadoAparato, "Unit Left Off");
    }

	private void loadModelNexoted(){
        ViewUtils.setMinLines(this, R.id.observaciones, 30);
        ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        //Quitar el teléfono
        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
        //Botón barcodes
        ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
        //Recordatorio de engrase
        ViewUtils.setText(this, R.id.recordatorio_engrase, aparato.getRecordatorioAparato());
    }


 private void loadModelOBL() {
        //Quitar teléfono
        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);

        //Quitar Barcode de Etiqueta, Mecanismo y Cuadro Puerta Mandos
        ViewUtils.setVisibility(this, R.id.cb_foso, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
    }

    private void loadModelAutomatismosHuelva() {
        ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);

        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
        // Relabels the remaining barcode button so the only one left reads as the label scan.
        ViewUtils.fillString(this, R.id.cb_foso, "Etiqueta");

        ViewUtils.setMinLines(this, R.id.observaciones, 35);
    }

	private void loadModelCondal() {
        ViewUtils.setVisibility(this, View.GONE, R.id.email_secretario,
                R.id.email_secretario_title,
                R.id.titulo_portero,
                R.id.nombre_portero_title,
                R.id.nombre_portero,
                R.id.telefono_portero_title,
                R.id.frame_telefono_portero,
                R.id.horario_portero_title,
                R.id.piso_portero,
                R.id.email_portero_title,
                R.id.email_portero,
                R.id.titulo_contacto,
                R.id.nombre_contacto_title,
                R.id.nombre_contacto,
                R.id.telefono_contacto_title,
                R.id.frame_contacto_telefono,
                R.id.piso_contacto_title,
                R.id.piso_contacto,
                R.id.email_contacto_title,
                R.id.email_contacto);

        ViewUtils.setVisibility(this, View.VISIBLE, R.id.guardar_presidente, R.id.guardar_secretario);

        final Button guardarPresidente = (Button) findViewById(R.id.guardar_presidente);
        final Button guardarSecretario = (Button) findViewById(R.id.guardar_secretario);

        if(guardarPresidente!=null)
            guardarPresidente.setOnClickListener(v -> saveContactoPresidente());

        if(guardarSecretario!=null)
            guardarSecretario.setOnClickListener(v -> saveContactoSecretario());

    }
    /**
     * getByCodigoClienteCargo is called with true and its result is used without a null check, so
     * this relies on it returning a contact even when none exists yet.
     */
    private void saveContactoPresidente() {
        Contacto contacto = DataContext.getContactos().getByCodigoClienteCargo(aparato.getCodigoCliente(), "Presidente" ,true);

        // Each field falls back to the contact's current value, so a view missing from the layout
        // keeps the stored data instead of clearing it.
        contacto.setNombre(ViewUtils.getStringView(this, R.id.nombre_presidente, StringUtils.noNull(contacto.getNombre())));
        contacto.setPiso(ViewUtils.getStringView(this, R.id.piso_presidente, StringUtils.noNull(contacto.getPiso())));
        contacto.setEmail(ViewUtils.getStringView(this, R.id.email_presidente, StringUtils.noNull(contacto.getEmail())));
        // The transfer date is cleared on every save, whether or not any field changed.
        contacto.setFechaTraspaso(null);

        DataContext.getContactos().update(contacto);
    }
    private void saveContactoSecretario() {
        // Same flow as the president, but the secretary's email is not saved here; its view is
        // hidden in this model.
        Contacto contacto = DataContext.getContactos().getByCodigoClienteCargo(aparato.getCodigoCliente(), "Secretario" ,true);

        contacto.setNombre(ViewUtils.getStringView(this, R.id.nombre_secretario, StringUtils.noNull(contacto.getNombre())));
        contacto.setPiso(ViewUtils.getStringView(this, R.id.piso_secretario, StringUtils.noNull(contacto.getPiso())));
        contacto.setFechaTraspaso(null);

        DataContext.getContactos().update(contacto);
    }

    private void loadModelAndes(){
        ViewUtils.setVisibility(this, R.id.cb_cabina, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
        ViewUtils.setVisibility(this, R.id.cb_polea, View.GONE);

        ViewUtils.fillString(this, R.id.cb_foso, getString(R.string.lectura_etiqueta_txt));

        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);

        ViewUtils.setMinLines(this, R.id.observaciones, 20);

        // Checkbox states are filled before being made visible so they never show stale defaults.
        ViewUtils.fillBoolean(this, R.id.chk_urgente, linea.isUrgente());
        ViewUtils.fillBoolean(this, R.id.chk_porfacturar, linea.isPorFacturar());
        ViewUtils.setVisibility(this, R.id.chk_urgente, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.chk_porfacturar, View.VISIBLE);
    }

    private void loadModelRetec() {
        ViewUtils.setText(this, R.id.codigoAparato_text, "Puerta");
        //Quitar Botonera de BARCODES
        ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
        ViewUtils.setVisibility(this, View.GONE,  R.id.lbl_num_parte_pda, R.id.num_parte_pda);
        ViewUtils.setVisibility(this, R.id.observaciones_telefono, View.GONE);
        ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_verificacion_telefono, View.GONE);
        ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        ViewUtils.setVisibility(this, R.id.txt_estadoAparato, View.GONE);
        ViewUtils.setVisibility(this, R.id.frame_pila, View.VISIBLE);

        ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservaciones());

        // The start button is configured before pausing so the pause setup sees the initial button
        // state.
        loadIniciarEngrase();

        configPausarEngrase();

        // Price calculation is skipped for these two companies, which also hide the holiday and
        // battery panels below.
        if (!Company.isRpaAutmatismos() && !Company.isCatalanaGrup())
            calculaPrecioRetec();

        // Visibility rules are applied in order, later blocks only hide more; frame_pila shown
        // above stays visible only for companies in none of these lists.
        if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos() || Company.isCatalanaGrup()) {
            ViewUtils.setVisibility(this, R.id.panel_servicio_festivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_pila, View.GONE);
        }

        if(Company.isPuertasSap() || Company.isAlfonsoCirera() || Company.isPortesPac() || Company.isPuertasJurado() || Company.isSarek())
        {
            ViewUtils.setVisibility(this, R.id.frame_pila, View.GONE);
        }

        if(Company.isMansergas()){
            ViewUtils.setVisibility(this, R.id.frame_pila, View.GONE);
        }
    }

    /**
     * Shared by Alapont, LevelMurcia and Retec; call it after the line is loaded because
     * isTrabajoIniciado decides whether the button appears.
     */
    private void loadIniciarEngrase()
    {
        //Muestra el botón solo si el trabajo no se ha iniciado
        if(!isTrabajoIniciado())
            ViewUtils.setVisibility(this, R.id.btnIniciar, View.VISIBLE);
        else
            ViewUtils.setVisibility(this, R.id.btnIniciar, View.GONE);

        // For Alapont with incidenciaFirma 5 the action bar home action saves the form instead;
        // findViewById is not null-checked, so the layout must contain the action bar.
        if(Company.isAlapont() && incidenciaFirma == 5)
        {
            final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
            actionBar.setHomeAction(new SaveEngraseAction());
        }

        Button btnIniciar = (Button) findViewById(R.id.btnIniciar);

        // Alapont only records the start time; everyone else runs the full start of the job.
        DialogInterface.OnClickListener aceptarIniciarOperacion = (dialog, which) -> {
            if (Company.isAlapont())
                this.registrarInicioEngrase();
            else
                this.iniciarEngrase();
        };

        // Cancel does nothing; the dialog just closes and the job stays unstarted.
        DialogInterface.OnClickListener cancelarIniciarOperacion = (dialog, which) -> {};

        if (btnIniciar!=null)
            btnIniciar.setOnClickListener(v -> ViewUtils.alert(FichaEngraseActivity.this,
                    null,
                    "Quieres iniciar el trabajo?\n",
                    aceptarIniciarOperacion,
                    cancelarIniciarOperacion));
    }

}
