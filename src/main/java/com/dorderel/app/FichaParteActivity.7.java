package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import com.dorderel.app.adapters.ChecklistSeguridadAdapter;
import com.dorderel.app.adapters.GastosAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.Contacto;
import com.dorderel.models.Gasto;
import com.dorderel.models.Material;
import com.dorderel.models.Parte;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.Zona;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class FichaParteActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato,
        OnEditContactoListener {

    private Parte parte;

    private Aparato aparato;
    private boolean isVertitec;
    private boolean isInyman;

    private void loadModelErsce() {
        // Ersce:
        // Asignamos texto y valor para el numero de anomalía.
        if (StringUtils.isEmpty(parte.getNumeroAnomalia()))
            return;
        ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
        ViewUtils.setVisibility(this, R.id.num_anomalia, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.num_anomalia_text, View.VISIBLE);
        ViewUtils.fillString(this, R.id.num_anomalia, parte.getNumeroAnomalia());
    }

    private void loadModelPadilla() {
        // A cardId of -1 leaves the signature, email and contact controls visible; any other value
        // hides them all.
        if (parte.getCardId() == -1)
            return;

        ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        ViewUtils.setVisibility(this, R.id.firmante_text, View.GONE);
        ViewUtils.setVisibility(this, R.id.firmante, View.GONE);
        ViewUtils.setVisibility(this, R.id.btnContactos, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
        ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
        ViewUtils.setVisibility(this, R.id.incidencia_firma, View.GONE);
        ViewUtils.setVisibility(this, R.id.incidencia_firma_lbl, View.GONE);
        ViewUtils.setVisibility(this, R.id.finalizadoEnFirma, View.GONE);
        ViewUtils.setVisibility(this, R.id.tv_EnvEma, View.GONE);
        ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
        ViewUtils.setVisibility(this, R.id.sign_customer, View.GONE);
        ViewUtils.setVisibility(this, R.id.label_sign_cliente, View.GONE);
        ViewUtils.setVisibility(this, R.id.btnEmails, View.GONE);
    }

    // Modelo Retec
    private void loadModelRetec() {
        // En Retec no aparece el combo forma_cobro para Puertas Jurado.
        if (!Company.isPuertasJurado())
            ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.panel_persona_contacto, View.VISIBLE);
        ViewUtils.setSpinnerItem(this, R.id.forma_cobro, parte.getFormaCobro());
        // Retec and Alapont start with "finalizado en firma" checked.
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);
        ViewUtils.fillString(this, R.id.persona_contacto, parte.getPersonaContacto());
        ViewUtils.fillString(this, R.id.telefono_contacto, parte.getTelefonoContacto());
        calculaPrecioRetec();
        loadIniciarParte();
        ImageButton callBtn = (ImageButton) findViewById(R.id.btnCall);
        if(callBtn != null){
            callBtn.setOnClickListener((v)->{
                // The listener runs later, so parte is checked again at click time.
                if(parte != null)
                    callContact(parte.getTelefonoContacto());
            });
        }
    }

    private void loadIniciarParte() {
        // btnIniciar is shown only while the work has not started. trabajoIniciado only lives in
        // this activity instance, so it starts false again when the activity is recreated.
        if(!isTrabajoIniciado())
            ViewUtils.setVisibility(this, R.id.btnIniciar, View.VISIBLE);

        Button btnIniciar = (Button) findViewById(R.id.btnIniciar);

        DialogInterface.OnClickListener yesListener = (dialogInterface, i) -> {
            // For Alapont the start is registered through the operator registry under tipo "P";
            // other companies set the start date on the parte and show it on screen.
            if (Company.isAlapont()) {
                registrarInicioParte();
            } else {
                iniciarParte();
            }
        };

        DialogInterface.OnClickListener noListener = (dialogInterface, i) -> {
            // Sin acción, simplemente se cierra el diálogo.
        };
        if(btnIniciar != null) {
            btnIniciar.setOnClickListener((View v) -> {
                ViewUtils.alert(FichaParteActivity.this, null,
                        "Quieres iniciar el trabajo?",
                        yesListener,
                        noListener);
            });
        }
    }

    private void iniciarParte() {
        parte.setFechaInicio(new Date());
        ViewUtils.fillString(this, R.id.fecha_inicio, DateFormat.getDateTimeInstance().format(parte.getFechaInicio()));
        ViewUtils.setVisibility(this, R.id.btnIniciar, View.GONE);
        trabajoIniciado = true;
    }

    /**
     * This path does not hide btnIniciar or set the parte's fecha inicio, so the button stays
     * visible after confirming.
     */
    private void registrarInicioParte() {
        DataContext.getRegistroOperarios().iniciaTrabajo("P", parte.getId());
        trabajoIniciado = true;
    }

    private boolean trabajoIniciado = false;
    private boolean isTrabajoIniciado() {
        return trabajoIniciado;
    }

    private void callContact(String telefonoContacto) {
        try {
            if(StringUtils.isEmpty(telefonoContacto))
                return;
            // Spaces around the number are removed before building the tel: URI. ACTION_CALL dials
            // straight away and needs the call permission; any failure, such as a denied
            // permission, is shown as a toast.
            String urlTelf = "tel:" + telefonoContacto.trim() ;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(urlTelf));
            startActivity(intent);
        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadModelAlapontSL(){
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);
        loadIniciarParte();
    }

    // Pide cuestionario
    private void askCuestionario() {
        final CharSequence[] items = {getString(R.string.si), getString(R.string.no)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or an outside touch; it closes on an answer or on
        // Cancel.
        builder.setCancelable(false);
        builder.setTitle(R.string.realizar_cuesionario);
        builder.setItems(items, (dialog, item) -> {
            if (item == 0) {
                // Only a parte that is not yet closed (no fecha fin) gets a fresh cuestionario,
                // and only when none is set or the stored value is one of the "NO"/"EMAIL"
                // markers; a closed parte keeps whatever id it already had.
                if (parte.getFechaFin() == null
                        && (StringUtils.isEmpty(parte.getCuestionarioId()) || StringUtils.isEquals(parte.getCuestionarioId(), "NO") || StringUtils
                        .isEquals(parte.getCuestionarioId(), "EMAIL")))
                    parte.setCuestionarioId(DataContext.getCuestionario().getActiveCuestionarioIdByTipo("P", "C"));

                // The id can still be empty here when no active cuestionario of tipo "P" for
                // destinatario "C" exists, so the user gets a toast instead of an empty form.
                if (!StringUtils.isEmpty(parte.getCuestionarioId())) {
                    Intent i = new Intent(this, FichaCuestionarioActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("ID", parte.getId());
                    b.putString("CUESTIONARIOID", parte.getCuestionarioId());
                    b.putString("TIPO", "P");
                    b.putString("DESTINATARIO", "C");
                    // Once the parte has a fecha fin the cuestionario opens read-only, matching
                    // the rest of the screen.
                    b.putBoolean("PARAM_READONLY", parte.getFechaFin() == null ? false : true);
                    i.putExtras(b);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
                }
            } else if (item == 1) {
                // No quiere responder al cuestionario.
                parte.setCuestionarioId("NO");
            } else {
                parte.setCuestionarioId("EMAIL");
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();
    }


    private void callComercialAsvall(){
        try {
            // Exceptions from a missing zona or user, or a null value, end up in the catch block
            // and are shown as a toast instead of crashing.
            Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
            ViewUtils.callContact(this, DataContext.getUsers().getByUsername(zona.getCodigoOperario3()).getTelefono());
        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private void activaContactos() {
        // Contact fields stay editable when modifying contacts is allowed; otherwise all sixteen
        // fields are made non-focusable.
        if(DorderelApplication.isModificarContactos())
            return;

        // The layout may lack the contact panel; its presidente name field is used as a marker for
        // the whole block.
        if(findViewById(R.id.nombre_presidente) == null)
            return;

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

    private void loadContactosModel() {
        if(findViewById(R.id.nombre_presidente) == null)
            return;

        if(aparato == null)
            return;
        List<Contacto> contactos = aparato.getContactos();
        // For these companies contacts missing from the aparato are loaded by client code and
        // cached on the aparato so later calls skip the query.
        if ((Company.isAicon() || Company.isElevatex() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp()
                || Company.isKronolift() || Company.isDepablosERP() || Company.isDurango() || Company.isDaber())
                && contactos == null) {
            contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
            aparato.setContactos(contactos);
        }

        if (contactos == null)
            return;
        int tvNombre = 0;
        int tvTelefono = 0;
        int tvPiso = 0;
        int tvEmail = 0;
        for (Contacto contacto : contactos) {
            // tvNombre is reset for each contact so a cargo that matches none of the four roles is
            // skipped instead of reusing the previous contact's fields.
            tvNombre = -1;

            // Each role has a single set of fields, so when several contacts share a cargo, the
            // last one in the list wins.
            if ("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) {
                tvNombre = R.id.nombre_presidente;
                tvTelefono = R.id.telefono_presidente;
                tvPiso = R.id.piso_presidente;
                tvEmail = R.id.email_presidente;
            } else if ("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) {
                tvNombre = R.id.nombre_secretario;
                tvTelefono = R.id.telefono_secretario;
                tvPiso = R.id.piso_secretario;
                tvEmail = R.id.email_secretario;
            } else if ("PORTERO".equalsIgnoreCase(contacto.getCargo())) {
                tvNombre = R.id.nombre_portero;
                tvTelefono = R.id.telefono_portero;
                tvPiso = R.id.piso_portero;
                tvEmail = R.id.email_portero;
            } else if ("CONTACTO".equalsIgnoreCase(contacto.getCargo())) {
                tvNombre = R.id.nombre_contacto;
                tvTelefono = R.id.telefono_contacto;
                tvPiso = R.id.piso_contacto;
                tvEmail = R.id.email_contacto;
            }

            if (tvNombre != -1) {
                ViewUtils.fillString(this, tvNombre, contacto.getNombre());
                ViewUtils.fillString(this, tvTelefono, contacto.getTelefono());
                ViewUtils.fillString(this, tvPiso, contacto.getPiso());
                ViewUtils.fillString(this, tvEmail, contacto.getEmail());
            }

        }

    }

    private void loadMateriales() {
        List<Material> materiales = parte.getMateriales();
        if (materiales == null) {
            materiales = DataContext.getMateriales().getByIdParte(parte.getId());
            parte.setMateriales(materiales);
        }

        ListView materialesListView = (ListView) findViewById(R.id.list_materiales);
        if(materialesListView != null) {

            MaterialesAdapter materialesAdapter = new MaterialesAdapter(this,
                    R.layout.materiales_row,
                    materiales,
                    parte.getFechaFin() != null,
                    Company.isAsvall() || isVertitec || Company.isVilber() || Company.hasArticulosConImporte());
            // For Retec-based companies every change to the materials list recalculates the price
            // so the total follows edits.
            if(Company.isBaseRetec()){
                materialesAdapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        calculaPrecioRetec();
                    }
                });
            }

            materialesListView.setAdapter(materialesAdapter);

            // Materials can be added only while the parte is open (no fecha fin); otherwise the
            // button frame is hidden.
            if (parte.getFechaFin() == null) {
                findViewById(R.id.btnAddMaterial).setOnClickListener((View v) -> {
                    showArticulos();
                });

                if (Company.isEpsilon())
                {
                    findViewById(R.id.btnAddMaterial2).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnAddMaterial2).setOnClickListener((View v) -> {
                        showArticulosEpsilon();
                    });
                }

                if((Company.hasAsignacionArticulos() || Company.isMaquinas()) && !Company.isAsvall()) {
                    ViewUtils.setVisibility(this, R.id.btnAsignacionesMaterial, View.VISIBLE);
                    findViewById(R.id.btnAsignacionesMaterial).setOnClickListener((View v) -> {

                        Intent i = new Intent(this, MaterialesAlmacenActivity.class);
                        i.putExtra("PARAM_CODIGO_APARATO", parte.getCodigoAparato());
                        i.putExtra("PARAM_PROCEDENCIA", "P");
                        i.putExtra("PARAM_IDREL", parte.getId());
                        startActivity(i);
                    });
                }

            } else {
                findViewById(R.id.frameBtnsMateriales).setVisibility(View.GONE);
            }
        }
    }

    private void loadMaterialesTextos() {
        List<Material> textos = parte.getTextos();
        if (textos == null) {
            textos = DataContext.getMateriales().getByIdParteTextos(parte.getId());
            parte.setTextos(textos);
        }

        ListView textosListView = (ListView) findViewById(R.id.list_materiales_texto);

        if(textosListView != null) {
            boolean ocultarIconoCamera = Company.hasArticulosConImporte();

            MaterialesAdapter textosAdapter = new MaterialesAdapter(this,
                    R.layout.materiales_row,
                    textos,
                    parte.getFechaFin() != null,
                    ocultarIconoCamera);
            textosListView.setAdapter(textosAdapter);
        }

        if(textosListView != null) {
            // Si el parte ya está traspasado, no queremos dejar añadir ningún artículo.
            if (parte.getFechaFin() == null
                    || parte.getFechaTraspaso() == null) {
                findViewById(R.id.btnAddMaterial_texto).setOnClickListener((View v) -> {
                    showTextos();
                });
            } else {
                findViewById(R.id.frameBtnsMateriales).setVisibility(View.GONE);
            }
        }
    }

    private void loadChecklistSeguridad() {
        ListView checklistListView = (ListView) findViewById(R.id.list_checklist_seguridad);
        if(checklistListView != null) {

            // The checklist is built from its definitions only once; later calls reuse the list
            // already stored in parte.
            if (parte.getChecklistSeguridad() == null)
                DataContext.getChecklistDefSeguridad().fill(aparato, parte);
            // An existing adapter is kept so state already shown in the list is not rebuilt on
            // every load.
            if (checklistListView.getAdapter() == null) {
                ChecklistSeguridadAdapter checklistAdapter = new ChecklistSeguridadAdapter(this,
                        R.layout.checklist_row,
                        parte.getChecklistSeguridad(),
                        isInyman,
                        parte.getFechaFin() != null);
                checklistListView.setAdapter(checklistAdapter);
            }
            if (parte.getFechaFin() == null) {
                Button btnSelectAllSeguridad = (Button) findViewById(R.id.select_all_seguridad);
                if (btnSelectAllSeguridad != null)
                    btnSelectAllSeguridad.setOnClickListener((v) -> toogleChecklistSeguridad(true));

                Button btnDeselectAllSeguridad = (Button) findViewById(R.id.deselect_all_seguridad);
                if (btnDeselectAllSeguridad != null)
                    btnDeselectAllSeguridad.setOnClickListener((v) -> toogleChecklistSeguridad(false));
            }
        }
    }


    private void calculaPrecioRetec() {
        // En Puertas Jurado no hay que mostrar ni calcular el total.
        if (Company.isPuertasJurado())
            return;

        ViewUtils.setVisibility(this, R.id.precioTotal, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.importe_label, View.VISIBLE);
        ViewUtils.setVisibility(this, R.id.importe, View.VISIBLE);

        // loadMateriales fills parte's list from the database and, for Retec companies, hooks an
        // observer that calls back into this method when the list changes.
        if (parte.getMateriales() == null)
            loadMateriales();

        if (parte.getMateriales() != null) {
            double precioTotal = 0;
            double importe;
            for (Material material : parte.getMateriales())
                precioTotal += material.getImporte();
            // The shown total adds 21% IVA to the sum of importes, e.g. materials summing 100.00
            // show "Precio Total: 121.00". The format uses the default locale, so the decimal
            // separator may differ from the fixed "0,00" used when there are no materials.
            ViewUtils.setText(this, R.id.precioTotal, String.format("Precio Total: %.2f", precioTotal * (1.21)));

            // Importe con IVA (21%)
            importe = precioTotal;
            if(Company.isGomezHidalgo()){
                // For this company the amount is rounded half-up to two decimals before display,
                // e.g. 10.005 becomes 10.01; other companies pass the unrounded double to
                // fillDouble.
                BigDecimal bd = new BigDecimal(importe * (1.21)).setScale(2, RoundingMode.HALF_UP);
                ViewUtils.fillDouble(this, R.id.importe, bd.doubleValue(), false);
            }else
                ViewUtils.fillDouble(this, R.id.importe, importe * (1.21), false);
        } else{
            ViewUtils.setText(this, R.id.precioTotal, "Precio Total: 0,00");
            ViewUtils.setText(this, R.id.importe, "0,00");
        }
        // The total is still calculated but then hidden for this company, so this check must stay
        // after the visibility changes above.
        if(Company.isRpaAutmatismos()){
            ViewUtils.setVisibility(this, R.id.precioTotal, View.GONE);
            ViewUtils.setVisibility(this, R.id.importe_label, View.GONE);
            ViewUtils.setVisibility(this, R.id.importe, View.GONE);
        }
    }

    // Total de materiales, sin IVA y con IVA (21%).
    private void calculaPrecioNexoted() {
        if (parte.getMateriales() == null)
            loadMateriales();
        if (parte.getMateriales() != null) {
            double precioTotal = 0;
            for (Material material : parte.getMateriales())
                precioTotal += material.getImporte();
            // Materials total with 21% IVA, rounded half-up to cents: a sum of 10.00 gives 12.10.
            // The net total is shown unrounded.
            BigDecimal bd = new BigDecimal(precioTotal * 1.21).setScale(2, RoundingMode.HALF_UP);
            ViewUtils.fillDouble(this, R.id.total_materiales, precioTotal, false);
            ViewUtils.fillDouble(this, R.id.total_materiales_iva, bd.doubleValue(), false);
        } else {
            ViewUtils.fillDouble(this, R.id.total_materiales, 0d, false);
            ViewUtils.fillDouble(this, R.id.total_materiales_iva, 0d, false);
        }
    }

    private void toogleChecklistSeguridad(boolean isChecked){
        if (parte.getChecklistSeguridad() == null)
            return;

        for(ChecklistSeguridad checkSeg : parte.getChecklistSeguridad()) {
            // Select-all and deselect-all set both checked and correcto to the same value.
            checkSeg.setChecked(isChecked);
            checkSeg.setCorrecto(isChecked);
        }

        ListView checklistListView = (ListView) findViewById(R.id.list_checklist_seguridad);
        if(checklistListView != null) {
            // The adapter is rebuilt so the list shows the new checked/correcto values. It is
            // always passed true as its last argument, unlike loadChecklistSeguridad, which passes
            // whether the parte is closed.
            ChecklistSeguridadAdapter checklistAdapter = new ChecklistSeguridadAdapter(this,
                    R.layout.checklist_row,
                    parte.getChecklistSeguridad(),
                    isInyman,
                    true);
            checklistListView.setAdapter(checklistAdapter);
        }
    }

    private void loadGastos(boolean refresh) {
        List<Gasto> gastos = parte.getGastos();
        // refresh forces a reload from the database, e.g. after GastosActivity returns, even if
        // parte already holds a list.
        if (gastos == null || refresh) {
            gastos = DataContext.getGastos().getByIdTipoIdRel("P", parte.getId());
            parte.setGastos(gastos);
        }

        ListView gastosListView = (ListView) findViewById(R.id.list_gastos);
        if (gastosListView != null) {
            GastosAdapter gastosAdapter = new GastosAdapter(this,
                    R.layout.gastos_row,
                    gastos);
            gastosListView.setAdapter(gastosAdapter);

            if (parte.getFechaFin() == null) {
                findViewById(R.id.btnAddGasto).setOnClickListener((View v) -> {
                    Intent i = new Intent(this, GastosActivity.class);
                    i.putExtra("PARAM_TIPO", "P");
                    i.putExtra("PARAM_IDREL", parte.getId());
                    // Request code 18 identifies the result from the gastos screen.
                    startActivityForResult(i, 18);
                });
            } else {
                findViewById(R.id.btnAddGasto).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void loadOperarios() {
        List<TrabajoOperario> trabajos = parte.getTrabajosOperario();
        if (trabajos == null) {
            trabajos = DataContext.getTrabajosOperario().getByIdParte(parte.getId());
            parte.setTrabajosOperario(trabajos);
        }

        ListView operariosListView = (ListView) findViewById(R.id.list_operarios);
        if(operariosListView != null) {

            TrabajosOperarioAdapter operariosAdapter = new TrabajosOperarioAdapter(this,
                    R.layout.operarios_multiple_row,
                    trabajos,
                    parte.getFechaFin() != null,
                    this);
            operariosListView.setAdapter(operariosAdapter);

            if (parte.getFechaFin() == null) {
                findViewById(R.id.btnAddOperario).setOnClickListener((View v) -> {
                    editTrabajoOperario(null);
                });
            } else {
                findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
            }
        }
    }

}
