package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.app.adapters.LineasOTAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.MaterialesTraspasadosAdapter;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.LineaOT;
import com.dorderel.models.Material;
import com.dorderel.models.MaterialTraspasado;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Recordatorio;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato,
    OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {

    private LineaOT linea;
    private Aparato aparato;
    private OrdenTrabajo orden;
    private boolean isMontaje;
    private boolean isEditable;
    private Double precioMateriales = 0d;
    private boolean isBeltran;


    /**
     * Devices without a code get no reminders. The list and the add button are disabled and
     * nothing is loaded.
     */
    private void loadRecordatoriosElevamon(){
        if (Company.isAparatoIncodificado(orden.getCodigoAparato())){
            ViewUtils.setEnabled(this, R.id.list_recordatorios, false);
            ViewUtils.setEnabled(this, R.id.btnAddRecordatorio, false);
            return;
        }

        findViewById(R.id.btnAddRecordatorio).setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                Intent intent = new Intent(FichaOrdenTrabajoActivity.this, FichaRecordatorioActivity.class);
                intent.putExtra("CODIGO_APARATO", orden.getCodigoAparato());
                intent.putExtra("PARAM_TIPO", "R");
                intent.putExtra("PARAM_IDREL", linea.getId());

                // Request code 10 identifies the result of the reminder form.
                startActivityForResult(intent, 10);
            }
        });

        ListView lv = (ListView) findViewById(R.id.list_recordatorios);
        if(lv != null) {
            lv.setLongClickable(true);
            registerForContextMenu(lv);
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
                    // The long-pressed position is kept in the list's tag for the context menu
                    // handler to read.
                    lv.setTag(position);
                    openContextMenu(lv);
                    return true;
                }
            });

        }

        Button btnComercial = (Button) findViewById(R.id.btnComercial);
        Button btnTecnico = (Button) findViewById(R.id.btnTecnico);

        ListView listRecordatorios = (ListView) findViewById(R.id.list_recordatorios);

        List<Recordatorio> byCodigoAparato = DataContext.getRecordatorios()
                .getByCodigoAparato(orden.getCodigoAparato(),
                        DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(),
                        Company.isDomingo(), "T", Company.isGeXXI());

        // Reminders are read-only once the line has an end date, except for Ascensa.
        RecordatoriosAdapter adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_row, byCodigoAparato,
                linea.getFechaFin() != null && !Company.isAscensa(), "A",
                linea.getId(), true);

        RecordatoriosAdapter adapterRecordatorios = adapter;

        listRecordatorios.setAdapter(adapterRecordatorios);

        // Listener para el botón Comercial
        btnComercial.setOnClickListener(v -> {
            adapterRecordatorios.setProcedenciaFilter("C");
            highlightButton(btnComercial, btnTecnico);
        });

        // Listener para el botón Técnico
        btnTecnico.setOnClickListener(v -> {
            adapterRecordatorios.setProcedenciaFilter("T");
            highlightButton(btnTecnico, btnComercial);
        });

        // Filtro inicial: Comercial
        adapterRecordatorios.setProcedenciaFilter("C");
        highlightButton(btnComercial, btnTecnico);

    }

    /**
     * Marks the active filter button in blue with white text and the other in light grey with
     * black text.
     */
    private void highlightButton(Button btnActivo, Button btnInactivo) {
        btnActivo.setBackgroundColor(Color.parseColor("#2196F3")); // Azul
        btnActivo.setTextColor(Color.WHITE);
        btnInactivo.setBackgroundColor(Color.LTGRAY);
        btnInactivo.setTextColor(Color.BLACK);
    }


    private void loadTrabajosRealizados(){

        if (isMontaje){
            ViewUtils.setVisibility(this, R.id.fase_header, View.VISIBLE);
        }

        List<LineaOT> lineas = DataContext.getOrdenesTrabajo().getLineasByIdOrdenTrabajo(orden.getId());

        ListView listLineasOt = (ListView)findViewById(R.id.lista_lineas_ot);
        if (listLineasOt != null && lineas != null) {

            // Adds up the duration of every line in the order. Each line needs both a start and an
            // end date. Milliseconds are truncated per line; for example, 90,500 ms counts as 90
            // s.
            long totalSegundos = 0;
            for (LineaOT linea : lineas) {
                Date fi = linea.getFechaInicio();
                Date ff = linea.getFechaFin();

                long msDiff = ff.getTime() - fi.getTime();
                long segundosDiff = msDiff / 1000;

                totalSegundos += segundosDiff;
            }
            ViewUtils.fillString(this, R.id.horas_ot, StringUtils.formateaTiempo(totalSegundos));

            LineasOTAdapter adapter = new LineasOTAdapter(this, R.layout.cronologia_ot_row, lineas, isMontaje);
            listLineasOt.setAdapter(adapter);
        }

    }

    /**
     * Contacts are cached on the device. They are reloaded when none are cached or when
     * reloadContactos is true. When sinModelo is false, they fill the fixed role fields instead of
     * the list.
     */
    private void loadContactos(boolean sinModelo, boolean reloadContactos){

        if (aparato == null)
            return;

        List<Contacto> contactos = aparato.getContactos();
        if (contactos == null || reloadContactos) {
            List<Contacto> contactosCliente = DataContext.getContactos().getByAparato(aparato, DorderelApplication.getConfig().isContactosPorAparato(),
                    Company.isIncluirContactosAdmin());

            // The company checks run in sequence, so if several apply the last one wins. Cysa
            // overrides APM, which overrides the default query.
            if (Company.isAPM())
                contactosCliente = DataContext.getContactos().getAPM(aparato.getCodigoCliente(), aparato.getCodigoAdmin(), aparato.getGuiasContrapeso());

            if (Company.isCysa())
                contactosCliente = DataContext.getContactos().getByCodigoAparatoYCliente(aparato.getCodigoAparato(), aparato.getCodigoCliente());

            contactos = contactosCliente;
            aparato.setContactos(contactos);
        }

        if (!sinModelo) {
            loadContactosModel();
        }
        else {
            ListView listContactos = (ListView)findViewById(R.id.list_contactos);
            if(listContactos != null) {

                boolean isEditable = DorderelApplication.isModificarContactos();

                // For APM the list is filtered by the spinner's text, so these cases must match
                // the spinner entries exactly. Any other value keeps every contact.
                if (Company.isAPM()) {
                    String tipo = (String) ViewUtils.getSpinnerSelectionItem(this, R.id.spTipoContacto);
                    List<Contacto> filtrados = new ArrayList<>();

                    switch (tipo) {
                        case "Contactos cliente":
                            for (Contacto c : contactos) {
                                if (c.getCodigoContrato().isEmpty() && c.getCodigoAdmin().isEmpty())
                                    filtrados.add(c);
                            }
                            break;
                        case "Contactos administrador":
                            for (Contacto c : contactos) {
                                if (!c.getCodigoAdmin().isEmpty())
                                    filtrados.add(c);
                            }
                            break;
                        case "Contactos contrato":
                            for (Contacto c : contactos) {
                                // Contract contacts are those whose contract code equals the
                                // device's guiasContrapeso value.
                                if (!c.getCodigoContrato().isEmpty() && c.getCodigoContrato().equals(aparato.getGuiasContrapeso()))
                                    filtrados.add(c);
                            }
                            break;
                        default:
                            filtrados = contactos;
                    }
                    contactos = filtrados;
                }

                // The list is read-only once the line has an end date or the user may not modify
                // contacts. The add button is wired only in the opposite case, and never for
                // Valida.
                ContactosAdapter adapter = new ContactosAdapter(this, R.layout.contactos_row, contactos,
                        linea.getFechaFin() != null || !isEditable, this);
                listContactos.setAdapter(adapter);
                if (linea.getFechaFin() == null && isEditable) {
                    if (!Company.isValida())
                        findViewById(R.id.btnAddContacto).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                editContacto(null);
                            }
                        });
                }
            }
            else
                findViewById(R.id.btnAddContacto).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the president, secretary, porter and contact fields from each contact's role, ignoring
     * case. If two contacts share a role, the later one overwrites the earlier. The method does
     * nothing when the layout lacks these fields.
     */
    private void loadContactosModel() {

        if (findViewById(R.id.nombre_presidente) == null)
            return;

        if (aparato == null)
            return;

        List<Contacto> contactos = aparato.getContactos();
        if (contactos == null)
            return;

        int idNombre;
        int idTelefono = 0;
        int idPiso = 0;
        int idEmail = 0;
        for (Contacto contacto : contactos) {
            // Reset for every contact so a role outside the four known ones writes nothing. The
            // other ids may still hold values from an earlier contact.
            idNombre = -1;
            if ("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) {
                idNombre = R.id.nombre_presidente;
                idTelefono = R.id.telefono_presidente;
                idPiso = R.id.piso_presidente;
                idEmail = R.id.email_presidente;
            }
            else if ("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) {
                idNombre = R.id.nombre_secretario;
                idTelefono = R.id.telefono_secretario;
                idPiso = R.id.piso_secretario;
                idEmail = R.id.email_secretario;
            }
            else if ("PORTERO".equalsIgnoreCase(contacto.getCargo())) {
                idNombre = R.id.nombre_portero;
                idTelefono = R.id.telefono_portero;
                idPiso = R.id.piso_portero;
                idEmail = R.id.email_portero;
            }
            else if ("CONTACTO".equalsIgnoreCase(contacto.getCargo())) {
                idNombre = R.id.nombre_contacto;
                idTelefono = R.id.telefono_contacto;
                idPiso = R.id.piso_contacto;
                idEmail = R.id.email_contacto;
            }
            if (idNombre != -1) {
                ViewUtils.fillString(this, idNombre, contacto.getNombre());
                ViewUtils.fillString(this, idTelefono, contacto.getTelefono());
                ViewUtils.fillString(this, idPiso, contacto.getPiso());
                ViewUtils.fillString(this, idEmail, contacto.getEmail());
            }
        }
    }

    /**
     * Shows the line's material total plus VAT. With Sarek the value goes into the fixed-payment
     * field. Puertas Jurado shows nothing at all.
     */
    private void calculaPrecioRetec() {
        if (Company.isPuertasJurado()) {
            return;
        }
        ViewUtils.setVisibility(this, R.id.precioTotal, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.importe_frame, View.VISIBLE);

        // Materials are loaded on demand. loadMateriales also caches the list on the line, so this
        // block runs only the first time.
        if (linea.getMateriales() == null){
            loadMateriales();
        }
        int fieldId = R.id.importe;
        if (Company.isSarek())
            fieldId = R.id.importe_pago_fijo;

        if (linea.getMateriales() != null) {
            double importe = 0d;

            for (Material material : linea.getMateriales()) {
                importe = importe + material.getImporte();
            }
            // 1.21 applies a 21% surcharge. For example, materials worth 100.00 show "Precio
            // Total: 121.00". precioMateriales is not included in this label.
            ViewUtils.setText(this, R.id.precioTotal, String.format("Precio Total: %.2f", importe * 1.21));

            // In this branch precioMateriales is added before the 1.21 factor and the result is
            // rounded half-up to 2 decimals. In the else branch it is added after the factor,
            // unrounded. With importe 100 and precioMateriales 10, this branch gives 133.10 and
            // the other gives 131.00.
            if (Company.isGomezHidalgo()) {
                Double totalImporte = 0d;
                totalImporte = importe + precioMateriales;
                totalImporte = totalImporte * 1.21;
                // The BigDecimal is built from the double, so setScale rounds the exact binary
                // value of totalImporte, not its decimal text.
                BigDecimal bigTotalImporte = new BigDecimal(totalImporte);
                bigTotalImporte = bigTotalImporte.setScale(2, RoundingMode.HALF_UP);
                ViewUtils.fillDouble(this, fieldId, bigTotalImporte.doubleValue(), false);
            }
            else
                ViewUtils.fillDouble(this, fieldId, ((importe * 1.21) + precioMateriales), false);
        }
        else {
            ViewUtils.setText(this, R.id.precioTotal, "Precio Total: 0,00");
            // With no materials the field shows the order's fixed payment when it has one, and
            // precioMateriales otherwise.
            if (orden.isPagoFijo())
                ViewUtils.fillDouble(this, fieldId, orden.getImportePagoFijo(), false);
            else
                ViewUtils.fillDouble(this, fieldId, precioMateriales, false);
        }

        // These companies have the total hidden again after the calculation. This overrides the
        // VISIBLE set at the start of the method, so this block must stay last.
        if (Company.isRpaAutmatismos() || Company.isCatalanaGrup() || Company.isSarek()) {
            ViewUtils.setVisibility(this, R.id.precioTotal, View.GONE);
            ViewUtils.setVisibility(this, R.id.importe_frame, View.GONE);
        }

    }

    private void loadMateriales() {

        List<Material> materiales;
        materiales = linea.getMateriales();
        // The list is cached on the line. Maber with a budget revision takes its materials from
        // that budget; everyone else reads them by line id.
        if (materiales == null) {
            if (Company.isMaber() && !StringUtils.isEmpty(orden.getRevisionPresupuesto()))
                materiales = DataContext.getOrdenesTrabajo().getByPresupuesto(orden.getRevisionPresupuesto(), linea);
            else
                materiales = DataContext.getMateriales().getByIdLineaOT(linea.getId());
            linea.setMateriales(materiales);
        }

        ListView listMateriales = (ListView)findViewById(R.id.list_materiales);
        if(listMateriales != null) {

            // The adapter is read-only when the order is not editable. The last flag turns on
            // per-article amounts for the listed companies.
            MaterialesAdapter adapter = new MaterialesAdapter(this, R.layout.materiales_row, materiales, !isEditable, Company.isAsvall() || Company.isVilber() || Company.hasArticulosConImporte());

            // Base Retec recalculates the total whenever the materials adapter reports a change,
            // so the price follows additions and removals.
            if (Company.isBaseRetec()) {
                adapter.registerDataSetObserver(new DataSetObserver() {

                    @Override public void onChanged() {
                        calculaPrecioRetec();
                    }
                });
            }

            listMateriales.setAdapter(adapter);
            if (isEditable) {
                findViewById(R.id.btnAddMaterial).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showArticulos();
                    }
                });
                // ISL gets a second button that opens the reserved-articles page for this order
                // and operator in OnlineActivity.
                if (Company.isISL()) {
                    ViewUtils.setText(this, R.id.btnAddMaterial2, "Art. Reservados");
                    ViewUtils.setVisibility(this, R.id.btnAddMaterial2, View.VISIBLE);
                    findViewById(R.id.btnAddMaterial2).setOnClickListener(v -> {
                        Intent i = new Intent().setClass(FichaOrdenTrabajoActivity.this, OnlineActivity.class);
                        i.putExtra("PARAM_TITLE", "Art\u00edculos Reservados");
                        i.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/ArticulosReservados?idot=" + orden.getIdOT() + "&codigoOperario=" + linea.getCodigoOperario());
                        i.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
                        startActivity(i);
                    });
                }

                // Asvall is excluded even when it has article assignment enabled.
                if ((Company.hasAsignacionArticulos() || Company.isMaquinas()) && !Company.isAsvall()){
                    ViewUtils.setVisibility(this, R.id.btnAsignacionesMaterial, View.VISIBLE);
                    findViewById(R.id.btnAsignacionesMaterial).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FichaOrdenTrabajoActivity.this, MaterialesAlmacenActivity.class);
                            intent.putExtra("PARAM_CODIGO_APARATO", orden.getCodigoAparato());
                            intent.putExtra("PARAM_PROCEDENCIA", "O");
                            intent.putExtra("PARAM_IDREL", orden.getId());
                            startActivity(intent);
                        }
                    });
                }
                if (Company.isElevabal()){
                    ViewUtils.setVisibility(this, R.id.btnTraspaso, View.VISIBLE);
                    findViewById(R.id.btnTraspaso).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FichaOrdenTrabajoActivity.this, MaterialesAlmacenList.class);
                            intent.putExtra("PARAM_CODIGO_APARATO", orden.getCodigoAparato());
                            intent.putExtra("LIST_TYPE", 6);
                            // Request code 111 identifies the result of the transfer list.
                            startActivityForResult(intent, 111);
                        }
                    });
                }

                if (Company.isBeltran() || Company.isOmegaCanarias() || Company.isGta()) {
                    ViewUtils.setVisibility(this, R.id.btnMaterialesOT, View.VISIBLE);
                    findViewById(R.id.btnMaterialesOT).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            descargaMaterialesOT();
                        }
                    });
                }
            }
            else
                findViewById(R.id.btnAddMaterial).setVisibility(View.INVISIBLE);
        }
    }

    private void loadMaterialesTraspasados() {

        List<MaterialTraspasado> materialesTraspasados;
        materialesTraspasados = linea.getMaterialesTraspasados();
        // Transferred materials are read by order id but cached on the line, so later calls reuse
        // the first result.
        if (materialesTraspasados == null) {
            materialesTraspasados = DataContext.getMaterialesTraspasados().getByIdOT(orden.getIdOT());
            linea.setMaterialesTraspasados(materialesTraspasados);
        }

        ListView listMaterialesTraspasados = (ListView)findViewById(R.id.list_materiales_traspasados);
        if(listMaterialesTraspasados != null) {

            MaterialesTraspasadosAdapter adapter = new MaterialesTraspasadosAdapter(this, R.layout.materiales_traspasados_row, materialesTraspasados, !isEditable);


            listMaterialesTraspasados.setAdapter(adapter);
        }

    }

    private void loadHistoricoFases(){
        WebView webViewFases = (WebView) findViewById(R.id.webView_fases);
        if (webViewFases == null)
            return;

        String urlFases = DorderelApplication.getServiceUrl() + "/Mobile/HistoricoFases?idOT=" + orden.getIdOT();

        // Octavio shows the order's materials page instead of the phase history.
        if (Company.isOctavio())
            urlFases = DorderelApplication.getServiceUrl() + "/Mobile/MaterialesOT?id=" + orden.getIdOT();

        // The Authorization header is added only when a token exists. With no token, pages load
        // with an empty header map.
        final Map<String, String> headers = new HashMap<>();
        String accessToken = DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken))
            headers.put("Authorization", "Bearer " + accessToken);

        // Links that stay on the service host are reloaded here with the same headers, so the
        // bearer token goes with each request. Returning false for any other URL lets the WebView
        // load it by itself, without the extra headers.
        webViewFases.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isServiceUrl(url))
                    return false;
                view.loadUrl(url, headers);
                return true;
            }
        });
        // Downloads are not handled inside the WebView. They go to whatever app handles
        // ACTION_VIEW for that URL.
        webViewFases.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        webViewFases.getSettings().setJavaScriptEnabled(true);

        // Nothing is loaded while offline. The WebView stays empty and only the toast tells the
        // user why.
        if (isOnline())
            webViewFases.loadUrl(urlFases, headers);
        else {
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar el histórico por fases!", Toast.LENGTH_LONG).show();
        }
    }

    private void loadMaterialesOt(){
        WebView webViewMateriales = (WebView) findViewById(R.id.webView_materiales);
        if (webViewMateriales == null)
            return;

        String urlMateriales = DorderelApplication.getServiceUrl() + "/Mobile/OTArticulos?id=" + orden.getIdOT();

        final Map<String, String> headers = new HashMap<>();
        String accessToken = DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken))
            headers.put("Authorization", "Bearer " + accessToken);

        webViewMateriales.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isServiceUrl(url))
                    return false;
                view.loadUrl(url, headers);
                return true;
            }
        });
        webViewMateriales.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webViewMateriales.getSettings().setJavaScriptEnabled(true);

        if (isOnline())
            webViewMateriales.loadUrl(urlMateriales, headers);
        else
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar el Escandallo OT!", Toast.LENGTH_LONG).show();

    }

    private void loadMaterialesPrepOt(){
        WebView webViewMaterialesPrep = (WebView) findViewById(R.id.webView_materiales_prep);
        if (webViewMaterialesPrep == null)
            return;

        String urlMaterialesPrep = DorderelApplication.getServiceUrl() + "/Mobile/OTArticulosPrep?id=" + orden.getIdOT();

        // These companies show the materials page instead of the prepared-materials page.
        if (Company.isPadilla() || Company.isKarbar() || Company.isReincar())
            urlMaterialesPrep = DorderelApplication.getServiceUrl() + "/Mobile/MaterialesOT?id=" + orden.getIdOT();

        final Map<String, String> headers = new HashMap<>();
        String accessToken = DorderelApplication.getAccessToken();
        if (!StringUtils.isEmpty(accessToken))
            headers.put("Authorization", "Bearer " + accessToken);

        webViewMaterialesPrep.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isServiceUrl(url))
                    return false;
                view.loadUrl(url, headers);
                return true;
            }
        });
        webViewMaterialesPrep.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webViewMaterialesPrep.getSettings().setJavaScriptEnabled(true);

        if (isOnline())
            webViewMaterialesPrep.loadUrl(urlMaterialesPrep, headers);
        else
            Toast.makeText(this, "No hay ninguna conexión a internet activa, imposible consultar Materiales Preparados OT!", Toast.LENGTH_LONG).show();

    }

    private static boolean isServiceUrl(String url) {
        String serviceUrl = DorderelApplication.getServiceUrl();
        if (url == null || serviceUrl == null)
            return false;
        Uri target = Uri.parse(url);
        Uri service = Uri.parse(serviceUrl);
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(service.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(service.getScheme())
                && target.getPort() == service.getPort();
    }

}
