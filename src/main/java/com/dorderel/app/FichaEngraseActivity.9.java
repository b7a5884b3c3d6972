package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.EquipoMedicionListAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.EquipoMedicionList;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Material;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ParteUtils;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one lubrication record: copies view values into the engrase, aparato and linea
 * models, and loads the measurement, material, operator and contact lists for the current linea.
 * When grupo has an end date, the lists open read-only and their add buttons are not wired.
 */
public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
    private boolean isAsvall;

    private Engrase engrase;
    private Aparato aparato;
    private LineaEngrase linea;
    private GrupoEngrase grupo;

    private boolean isVertitec;
    private boolean isPolo;

    /**
     * Each checkbox falls back to the model's current flag, so a missing view leaves the value as
     * it was.
     */
    private void updateModelAndes() {
        linea.setUrgente(
                ViewUtils.getBooleanView(this, R.id.chk_urgente, linea.isUrgente()));

        linea.setPorFacturar(
                ViewUtils.getBooleanView(this, R.id.chk_porfacturar, linea.isPorFacturar()));
    }

    /**
     * Unlike the other updateModel methods, a missing view here writes an empty string rather than
     * keeping the old value, and the aparato is stored at once.
     */
    private void updateModelIlles() {
        aparato.setTelefono(ViewUtils.getStringView(this, R.id.telefono_cliente_editable, ""));
        aparato.setModeloTelefono(ViewUtils.getStringView(this, R.id.modelo_telefono_editable, ""));
        aparato.setLlaves(ViewUtils.getStringView(this, R.id.llaves_cliente_editable, ""));
        DataContext.getAparatos().update(aparato);
    }

    private void updateModelAscensores() {
        ParteUtils.saveActualizacion(this, aparato, false);
    }

    /**
     * The RAE number is compared before it is written, so the aparato is marked for transfer only
     * when the value really changed. The linea fields below are copied regardless of that check.
     */
    private void updateModelMalift() {
        if (aparato != null && Company.isMalift()) {
            final String numRAE = ViewUtils.getStringView(this, R.id.rae_aparato, aparato.getNumRAE());
            if (!StringUtils.isEquals(aparato.getNumRAE(), numRAE)) {
                aparato.setNumRAE(numRAE);
                aparato.setPendienteTraspaso(true);
            }
        }
        linea.setEstado(
                ViewUtils.getSpinnerView(this, R.id.estado_ot, linea.getEstado()));
        linea.setCodigoDepartamento(
                ViewUtils.getSpinnerView(this, R.id.departamento, linea.getCodigoDepartamento()));
        linea.setMaterialesIncidencia(
                ViewUtils.getStringView(this, R.id.materiales_incidencia, linea.getMaterialesIncidencia()));
    }

    /**
     * A field is copied only when the view text is non-empty and differs from the model. Clearing
     * a field in the form therefore never blanks the stored value. Each real change marks the
     * aparato for transfer, but nothing is saved here.
     */
    private void updateModelModificacion() {
        if (aparato == null) {
            return;
        }
        final String nombreAparato = ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato());
        if (!StringUtils.isEmpty(nombreAparato) && !StringUtils.isEquals(
                ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()), aparato.getNombreAparato())
        ) {
            aparato.setNombreAparato(
                    ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()));
            aparato.setPendienteTraspaso(true);
        }
        final String domicilioAparato = ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato());
        if (!StringUtils.isEmpty(domicilioAparato) && !StringUtils.isEquals(
                ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()), aparato.getDomicilioAparato())
        ) {
            aparato.setDomicilioAparato(
                    ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()));
            aparato.setPendienteTraspaso(true);
        }

        final String cpAparato = ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato());
        if (!StringUtils.isEmpty(cpAparato) && !StringUtils.isEquals(
                ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()), aparato.getCodigoPostalAparato())
        ) {
            aparato.setCodigoPostalAparato(
                    ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()));
            aparato.setPendienteTraspaso(true);
        }
        final String poblacionAparato = ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato());
        if (!StringUtils.isEmpty(poblacionAparato) && !StringUtils.isEquals(
                ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato()), aparato.getPoblacionAparato())
        ) {
            aparato.setPoblacionAparato(poblacionAparato);
            aparato.setPendienteTraspaso(true);
        }
        final String localizacion = ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion());
        if (!StringUtils.isEmpty(localizacion) && !StringUtils.isEquals(
                ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()), aparato.getLocalizacion())
        ) {
            aparato.setLocalizacion(
                    ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()));
            aparato.setPendienteTraspaso(true);
        }
    }

    private void updateModelJaca() {
        linea.setPresupuesto(
                ViewUtils.getBooleanView(this, R.id.presupuesto, linea.isPresupuesto()));
    }

    /**
     * Assumes aparato is non-null. On a change, the new reminder is also copied into the linea's
     * internal notes and the aparato is saved straight away.
     */
    private void updateModelNexoted() {
        if (!StringUtils.isEquals(aparato.getRecordatorioAparato(), ViewUtils.getStringView(this, R.id.recordatorio_engrase, aparato.getRecordatorioAparato()))) {
            aparato.setRecordatorioAparato(
                    ViewUtils.getStringView(this, R.id.recordatorio_engrase, aparato.getRecordatorioAparato())
            );
            aparato.setPendienteTraspaso(true);
            linea.setObservacionesInternas(aparato.getRecordatorioAparato());
            DataContext.getAparatos().update(aparato);
        }
    }

    /**
     * The list is read from the database only the first time and then cached on linea, so later
     * reloads keep unsaved edits. The add button is wired only while grupo has no end date.
     */
    private void loadEquiposMedicion() {
        List<EquipoMedicionList> equiposMedicion = linea.getEquipoMedicionList();
        if (equiposMedicion == null) {
            equiposMedicion = DataContext.getEquipoMedicionList().getByIdLineaEngrase(linea.getId());
            linea.setEquipoMedicionList(equiposMedicion);
        }
        final ListView listView = findViewById(R.id.list_equipoMedicion);
        if (listView != null) {
            listView.setAdapter(new EquipoMedicionListAdapter(this, R.layout.equipo_medicion_list_row, equiposMedicion));
            if (grupo.getFechaFin() == null) {
                findViewById(R.id.btnAddEquipoMedicion).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEquiposMedicion();
                    }
                });
            }
        }
    }

    /**
     * The list is cached on linea after the first database read, the same as measurement
     * equipment.
     */
    private void loadMateriales() {
        List<Material> materiales = linea.getMateriales();
        if (materiales == null) {
            materiales = DataContext.getMateriales().getByIdLineaEngrase(linea.getId());
            linea.setMateriales(materiales);
            // This runs only on the first load. The same button is shown again below for open
            // groups.
            if (Company.isEpsilon()) {
                findViewById(R.id.btnAddMaterial2).setVisibility(View.VISIBLE);
            }
        }
        final ListView listView = findViewById(R.id.list_materiales);
        if (listView != null) {
            // The fourth argument makes the list read-only once grupo is closed. The fifth enables
            // the price or amount columns for the listed companies.
            final MaterialesAdapter adapter = new MaterialesAdapter(this, R.layout.materiales_row, materiales,
                    grupo.getFechaFin() != null,
                    isAsvall || isVertitec || Company.isVilber() || Company.isBaseRetec() || Company.isAlapontSL() || Company.hasArticulosConImporte());
            // The Retec price is recalculated on every change to the adapter's data, including
            // adds and removals made through the adapter.
            if (Company.isBaseRetec()) {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        calculaPrecioRetec();
                    }
                });
            }

            listView.setAdapter(adapter);

            if (grupo.getFechaFin() == null) {
                findViewById(R.id.btnAddMaterial).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showArticulos();
                    }

                });
                if (Company.isEpsilon()) {
                    findViewById(R.id.btnAddMaterial2).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnAddMaterial2).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showArticulosEpsilon();
                        }
                    });
                }
                if ((Company.hasAsignacionArticulos() || Company.isMaquinas()) && !Company.isAsvall()) {
                    ViewUtils.setVisibility(this, R.id.btnAsignacionesMaterial, View.VISIBLE);
                    findViewById(R.id.btnAsignacionesMaterial).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(FichaEngraseActivity.this, MaterialesAlmacenActivity.class);

                            // The "E" origin and the linea id tell the warehouse screen which
                            // engrase line the assigned materials belong to.
                            intent.putExtra("PARAM_CODIGO_APARATO", engrase.getCodigoAparato());
                            intent.putExtra("PARAM_PROCEDENCIA", "E");
                            intent.putExtra("PARAM_IDREL", linea.getId());

                            startActivity(intent);
                        }
                    });
                }
                if (Company.isElevabal()) {
                    ViewUtils.setVisibility(this, R.id.btnTraspaso, View.VISIBLE);
                    findViewById(R.id.btnTraspaso).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(FichaEngraseActivity.this, MaterialesAlmacenList.class);
                            intent.putExtra("PARAM_CODIGO_APARATO", engrase.getCodigoAparato());
                            intent.putExtra("LIST_TYPE", 6);
                            // Request code 111 identifies this transfer list when its result comes
                            // back to the activity.
                            startActivityForResult(intent, 111);
                        }
                    });
                }
            } else {
                // For a closed group, the whole materials button bar is hidden, not just the add
                // button.
                findViewById(R.id.frameBtnsMateriales).setVisibility(View.GONE);
            }
        }
    }

    private void loadOperarios() {
        List<TrabajoOperario> operarios = linea.getTrabajosOperario();
        if (operarios == null) {
            operarios = DataContext.getTrabajosOperario().getByIdLineaEngrase(linea.getId());
            linea.setTrabajosOperario(operarios);
        }
        ListView listView = findViewById(R.id.list_operarios);
        if (listView != null) {
            // Operator rows are editable only while grupo is open. This activity receives the row
            // edit callbacks.
            TrabajosOperarioAdapter adapter = new TrabajosOperarioAdapter(this, R.layout.operarios_multiple_row, operarios, grupo.getFechaFin() != null, this);
            listView.setAdapter(adapter);
            if (grupo.getFechaFin() == null) {
                findViewById(R.id.btnAddOperario).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editTrabajoOperario(null);
                    }
                });
            } else {
                findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With useServer set, the cached contacts are ignored and the list is fetched again. With
     * updateView unset, only the contact model fields are filled, and the list view is left
     * untouched.
     */
    private void loadContactos(boolean updateView, boolean useServer) {
        if (aparato == null) {
            ViewUtils.toast(this, R.string.error_aparato_no_encontrado);
            return;
        }
        List<Contacto> contactos = aparato.getContactos();
        if (contactos == null || useServer) {
            // The generic lookup always runs first. APM and Cysa then replace its result with
            // their own query, and Cysa wins if both flags are set.
            contactos = DataContext.getContactos().getByAparato(aparato, DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
            if (Company.isAPM()) {
                contactos = DataContext.getContactos().getAPM(aparato.getCodigoCliente(), aparato.getCodigoAdmin(), aparato.getGuiasContrapeso());
            }
            if (Company.isCysa()) {
                contactos = DataContext.getContactos().getByCodigoAparatoYCliente(aparato.getCodigoAparato(), aparato.getCodigoCliente());
            }
            aparato.setContactos(contactos);
            // The relabelling happens only when contacts are fetched, not when the cached list is
            // reused.
            if (isVertitec) {
                ViewUtils.setText(this, R.id.titulo_presidente, "CONTACTO 1");
                ViewUtils.setText(this, R.id.titulo_secretario, "CONTACTO 2");
                ViewUtils.setText(this, R.id.titulo_portero, "CONTACTO 3");
                ViewUtils.setText(this, R.id.titulo_contacto, "CONTACTO 4");
            }
        }
        if (!updateView) {
            loadContactosModel();
            return;
        }

        final ListView listView = findViewById(R.id.list_contactos);
        if (listView != null) {
            final boolean modificarContactos = DorderelApplication.isModificarContactos();
            if (Company.isAPM()) {
                final String item = (String) ViewUtils.getSpinnerSelectionItem(this, R.id.spTipoContacto);
                // The APM contract filter keeps only contacts whose contract code matches the
                // aparato's guiasContrapeso field. Contacts with no contract code are dropped. The
                // list shown is filtered, while the cached list on aparato stays complete.
                if (item != null && item.equals("Contactos contrato")) {
                    final List<Contacto> filtrados = new ArrayList<Contacto>();
                    for (Contacto contacto : contactos) {
                        if (contacto.getCodigoContrato() != null && !contacto.getCodigoContrato().isEmpty()) {
                            if (contacto.getCodigoContrato().equals(aparato.getGuiasContrapeso())) {
                                filtrados.add(contacto);
                            }
                        }
                    }
                    contactos = filtrados;
                }
            }
            // Contacts are read-only when the linea is closed or editing is not allowed. Asvall,
            // Polo and Inel always get an editable list.
            final ContactosAdapter adapter = new ContactosAdapter(this, R.layout.contactos_row, contactos,
                    (linea.getFechaFin() != null || !modificarContactos)
                            && !Company.isAsvall()
                            && !isPolo && !Company.isInel(),
                    this
            );
            listView.setAdapter(adapter);
            // Adding contacts is allowed on an open linea (or for Asvall/Polo) only when editing
            // is permitted. The listed companies can always add, except Valida and Acsa, whose
            // button is hidden anyway.
            if (((linea.getFechaFin() == null || Company.isAsvall() || isPolo) && modificarContactos)
                    || Company.isRamasest()
                    || Company.isAkasha()
                    || Company.isValls()
                    || Company.isCoinsa()
                    || Company.isInel()
            ) {
                if (Company.isValida() || Company.isAcsa()) {
                    findViewById(R.id.btnAddContacto).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btnAddContacto).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editContacto(null);
                        }
                    });
                }
            } else {
                findViewById(R.id.btnAddContacto).setVisibility(View.GONE);
            }

            // For Acsa, the search box filters the adapter as the user types, and the call and
            // edit buttons are hidden.
            if (Company.isAcsa()) {
                final EditText inputSearch = findViewById(R.id.search_box);
                inputSearch.setVisibility(View.VISIBLE);
                inputSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                        // When user changed the Text
                        adapter.getFilter().filter(cs);
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {

                    }
                });

                ViewUtils.setVisibility(this, R.id.btnCall, R.id.btnEdit, View.GONE);
            }
        }
    }

    /**
     * The checklist is filled for the current aparato, linea and engrase using the configured
     * selection mode. The last argument is always null here.
     */
    private void fillChecklist() {
        DataContext.getChecklistDef().fill(
                aparato,
                linea,
                engrase,
                DorderelApplication.getModoSeleccionChecklist(),
                null);
    }
}
