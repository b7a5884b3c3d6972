/*
 * Edits one EquipoOTPCIEX record in a tabbed pager made of a general form page, pages built from
 * the technical-template lines in datos, and a photos page. onCreate takes the record from saved
 * state first, then from intent extras, and otherwise creates and stores a new one. Once the
 * adapter reports its views loaded, loadPage fills the pick lists and loadModel copies the record
 * into the views. updateModel copies the views back into extintor on every tab change, on state
 * save and before saving; saveModel then validates and persists, while cancelling deletes only a
 * record created in this screen. Date pickers, barcode scans and photos report back through
 * onActivityResult, keyed by request code.
 */
package com.dorderel.appExtintores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PlantillaViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.pci.Agente;
import com.dorderel.models.pci.Carga;
import com.dorderel.models.pci.Eficacia;
import com.dorderel.models.pci.EquipoOTPCIEX;
import com.dorderel.models.pci.Marca;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FichaExtintorActivity extends Activity {
    public static final String PARAM_ID = "ID";
    /**
     * Intent extra that, when true, removes the save action and disables the controls; it is read
     * only from the intent, never from saved state.
     */
    public static final String PARAM_REAONLY = "PARAM_REAONLY";
    public static final String PARAM_ID_PCI = "PARAM_ID_PCI";
    /**
     * Kept private because only onSaveInstanceState writes it and onCreate reads it back, so a
     * record created in this screen is still deleted on cancel after the activity is recreated.
     */
    private static final String PARAM_ISNEW = "PARAM_ISNEW";
    /**
     * Request codes handed to ViewUtils.fillString for each date field and matched again in
     * onActivityResult. They must stay distinct from IntentIntegrator.REQUEST_CODE, because
     * duplicate case labels do not compile, and any code not listed there goes to the photo
     * handler.
     */
    private static final int ALTA_DATETIME_ID = 990;
    private static final int BAJA_DATETIME_ID = 991;
    private static final int FABRICACION_DATETIME_ID = 992;
    private static final int RETIMBRADO_DATETIME_ID = 993;
    private static final int CADUCIDAD_DATETIME_ID = 994;
    /**
     * First page of the pager. The adapter swaps edit_extintor for edit_extintor_extinsa in the
     * alternate-layout variant, so both layouts must define the same equ_ view ids.
     */
    private static final int[] CONTENT_VIEWS = new int[]{ R.layout.edit_extintor };
    private static final int[] CONTENT_TITLES = new int[]{ R.string.general };

    /**
     * The record being edited, shared by every method here. After onCreate it is never null,
     * because a new record is built when no id resolves.
     */
    private EquipoOTPCIEX extintor;
    private String pciId;
    /**
     * True when this screen inserted the record itself, which is what lets discardModel delete it
     * on cancel.
     */
    private boolean isNewLine;
    /**
     * Template lines for the technical pages. It stays null when pciId starts with OT, and it is
     * then passed as null to the adapter, to validateChecklist and to updateLineasParte.
     */
    private List<LineaPlantillaDatosTecnicosParte> datos;
    private PlantillaViewsAdapter viewsAdapter;
    private boolean readOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent extras: the extras below fill in pciId and
        // extintor only when they are still null after this block.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PARAM_ID_PCI)) {
                pciId = savedInstanceState.getString(PARAM_ID_PCI);
                // The record is reloaded from DataContext by id rather than from the bundle. This
                // works only because onSaveInstanceState writes the record before storing its id.
                extintor = DataContext.getOTPCI().getEquipoOTPCIEXById(savedInstanceState.getInt(PARAM_ID, 0));
                isNewLine = savedInstanceState.getBoolean(PARAM_ISNEW);
            }
        }

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                readOnly = extras.getBoolean(PARAM_REAONLY, false);
                if (pciId == null) pciId = extras.getString(PARAM_ID_PCI);
                if (extintor == null) {
                    extintor = DataContext.getOTPCI().getEquipoOTPCIEXById(
                            extras.getInt(PARAM_ID, 0)
                    );
                }
            }
        }

        // The OR keeps a true flag restored from saved state and also marks the record as new when
        // neither the saved id nor the extra id resolved, including the default id 0.
        isNewLine |= extintor == null;
        if (extintor == null) {
            extintor = new EquipoOTPCIEX();
            // The new record is given the next equipment number and a random unique id, then
            // written at once. Because it is stored immediately, cancelling has to delete it
            // through discardModel.
            extintor.setId(DataContext.getConfig().getNextNumEquipo());
            extintor.setPCIId(pciId);
            extintor.setFechaAlta(new Date());
            extintor.setUniqueId(UUID.randomUUID().toString());
            extintor.setAccion("RA");
            DataContext.getOTPCI().update(extintor);
        }

        setContentView(R.layout.simple_tabs);

        // Template lines are loaded only when pciId does not begin with OT, as taken through
        // StringUtils.left. The default variant fills them from the record itself; the alternate
        // variant uses the PCI id instead, and Integer.parseInt throws NumberFormatException if
        // pciId is not numeric.
        if (!StringUtils.isEquals(StringUtils.left(pciId, 2), "OT")) {
            if (!Company.isExtinsa()) {
                datos = DataContext.getPlantillasDatosTecnicos().fill("EX", extintor, "EX");
            } else {
                datos = DataContext.getPlantillasDatosTecnicos().fill(
                        "GLEX", Integer.parseInt(pciId), "EX"
                );
            }
        }

        viewsAdapter = new PlantillaViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES, datos, false);
        // The adapter inflates its pages asynchronously relative to onCreate, so the model can
        // only be bound to the views in this callback. Pick lists are filled first so that
        // loadModel has items to select, and updateModel then writes what the views actually show
        // back into extintor.
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            @Override
            public void onViewsLoaded() {
                loadPage(0);
                loadModel();
                updateModel();
            }

            @Override
            public void onInstatiateItem(View v, int page) { }
        });
        // Photos are appended as the last page, after the general page and any template pages.
        viewsAdapter.addPage(R.layout.fotos_list, "Fotos");

        if (Company.isExtinsa())
            viewsAdapter.changeLayout(R.layout.edit_extintor, R.layout.edit_extintor_extinsa);

        ViewPager pages = (ViewPager) findViewById(R.id.pager);
        // Keeping every page alive lets findViewById reach fields on any page; otherwise views on
        // off-screen pages would be destroyed and updateModel would fall back to the model's own
        // values.
        pages.setOffscreenPageLimit(viewsAdapter.getCount());
        pages.setAdapter(viewsAdapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pages);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) { }
            @Override public void onPageScrollStateChanged(int i) { }
            // updateModel runs before loadModel so that edits on the page being left are saved
            // into extintor before the views are refilled. Photos load lazily on their page, and
            // template pages load for any other position above 0.
            @Override
            public void onPageSelected(int position) {
                updateModel();
                loadModel();
                if (viewsAdapter.getPageLayoutId(position) == R.layout.fotos_list)
                    ViewUtils.loadFotos(FichaExtintorActivity.this, extintor, true);
                else if (position > 0)
                    viewsAdapter.loadPlantilla(FichaExtintorActivity.this, position);
            }
        });

        ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
        // In read-only mode there is no save action, so cancel is the only way out of the screen,
        // since the back key is ignored.
        if (!readOnly)
            bar.setHomeAction(new SaveExtintorAction());
        else
            ViewUtils.enableControls(this, false);

        bar.addAction(new CancelExtintorAction());
        bar.setTitle("Extintores");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The record and its template lines are persisted here, not just put in the bundle,
        // because onCreate reloads the record from DataContext by the stored id.
        super.onSaveInstanceState(outState);
        updateModel();
        DataContext.getOTPCI().update(extintor);
        DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);
        outState.putInt(PARAM_ID, extintor.getId());
        outState.putString(PARAM_ID_PCI, pciId);
        outState.putBoolean(PARAM_ISNEW, isNewLine);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the views from extintor when the activity comes back to the foreground, for
        // example after a date picker or photo activity returns.
        loadModel();
    }

    /**
     * Home-position action shown only when the screen is editable; it opens the save confirmation
     * dialog.
     */
    private class SaveExtintorAction extends ActionBar.AbstractAction {
        public SaveExtintorAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    private class CancelExtintorAction extends ActionBar.AbstractAction {
        public CancelExtintorAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            doCancel();
        }
    }

    /**
     * Asks for confirmation before saving. If validation or the database write fails, saveModel
     * leaves the activity open and the dialog has already closed.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea grabar el extintor?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        saveModel();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On confirmation, a record created in this screen is deleted, RESULT_CANCELED is returned and
     * the activity finishes.
     */
    private void doCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea cancelar el extintor?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        discardModel();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills the pick lists from the reference tables, using each entry's nombre as the displayed
     * text, and wires the label-scan button. It must run before loadModel, which selects items in
     * these lists.
     */
    private void loadPage(int page) {
        ViewUtils.fillSpinner(
                this, R.id.equ_Accion,
                R.array.apa_extintor_l_trab_array, R.array.apa_extintor_l_trab_values_array
        );

        List<Carga> cargas = DataContext.getCargas().getAll();
        List<Eficacia> eficacias = DataContext.getEficacias().getAll();
        List<Agente> agentes = DataContext.getAgentes().getAll();
        List<Marca> marcas = DataContext.getMarcas().getAll();

        List<String> lcargas = new ArrayList<String>();
        List<String> lagentes = new ArrayList<String>();
        List<String> leficacias = new ArrayList<String>();
        List<String> lmarcas = new ArrayList<String>();

        for (Carga carga : cargas) lcargas.add(carga.getNombre());
        for (Eficacia eficacia : eficacias) leficacias.add(eficacia.getNombre());
        for (Agente agente : agentes) lagentes.add(agente.getNombre());
        for (Marca marca : marcas) lmarcas.add(marca.getNombre());

        ViewUtils.fillSpinner(this, R.id.equ_Carga, lcargas);
        ViewUtils.fillSpinner(this, R.id.equ_Eficacia, leficacias);
        ViewUtils.fillSpinner(this, R.id.equ_Agente, lagentes);
        // The brand list is skipped in one of the label-scanning variants. The alternate-layout
        // variant selects a brand in it, while the default branch of loadModel writes the brand as
        // text.
        if (!Company.isCarlos())
            ViewUtils.fillSpinner(this, R.id.equ_Marca, lmarcas);

        if (Company.isCarlos() || Company.isAtp()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_etiqueta, R.id.frame_etiqueta_text);

            ((ImageButton) findViewById(R.id.ib_etiqueta))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts a ZXing scan; the result returns to onActivityResult under
                            // IntentIntegrator.REQUEST_CODE.
                            final IntentIntegrator integrator = new IntentIntegrator(FichaExtintorActivity.this);
                            integrator.initiateScan();
                        }
                    });
        }
    }

    /**
     * Copies extintor into the form. It is called on load, on every tab change, on resume and
     * after each date or label change, so it must tolerate being run many times.
     */
    private void loadModel() {
        ViewUtils.fillString(this, R.id.equ_Codigo, extintor.getCodigo());
        // The request code passed with each date field is what onActivityResult later uses to tell
        // which date the picker returned.
        ViewUtils.fillString(this, R.id.equ_FechaAlta, extintor.getFechaAlta(), true, ALTA_DATETIME_ID);
        ViewUtils.fillString(this, R.id.equ_FechaBaja, extintor.getFechaBaja(), true, BAJA_DATETIME_ID);
        ViewUtils.fillString(this, R.id.equ_Ubicacion, extintor.getUbicacion());
        ViewUtils.setSpinnerItem(this, R.id.equ_Agente, extintor.getAgente());
        ViewUtils.setSpinnerItem(this, R.id.equ_Carga, extintor.getCarga());
        ViewUtils.setSpinnerItem(this, R.id.equ_Eficacia, extintor.getEficacia());

        if (Company.isExtinsa()) {
            ViewUtils.setSpinnerItem(this, R.id.equ_Marca, extintor.getMarca());

            ViewUtils.setVisibility(this, R.id.equ_Accion, View.GONE);
            ViewUtils.setVisibility(this, R.id.equ_Accion, View.GONE);
            ViewUtils.fillBoolean(this, R.id.equ_Venta, extintor.isVenta());
            ViewUtils.fillBoolean(this, R.id.equ_Cambio, extintor.isCambio());
            ViewUtils.fillBoolean(this, R.id.equ_Revision, extintor.isRevision());
            ViewUtils.setEnabled(this, R.id.equ_Cambio, true);

            // Venta and Cambio exclude each other: checking one clears the other, while unchecking
            // leaves the other as it is.
            ViewUtils.setOnCheckedChangeListener(this, R.id.equ_Venta,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                ViewUtils.fillBoolean(
                                        FichaExtintorActivity.this, R.id.equ_Cambio, false
                                );
                        }
                    }
            );
            ViewUtils.setOnCheckedChangeListener(this, R.id.equ_Cambio,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                ViewUtils.fillBoolean(
                                        FichaExtintorActivity.this, R.id.equ_Venta, false
                                );
                        }
                    }
            );

            ViewUtils.setOnCheckedChangeListener(this, R.id.equ_Retimbre,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!Company.isExtinsa()) {
                                ViewUtils.setEnabled(FichaExtintorActivity.this, R.id.equ_Almacen, isChecked);
                                if (!isChecked)
                                    ViewUtils.fillBoolean(FichaExtintorActivity.this, R.id.equ_Almacen, false);
                            }
                        }
                    }
            );

            ViewUtils.setOnCheckedChangeListener(this, R.id.equ_Recarga,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!Company.isExtinsa()) {
                                ViewUtils.setEnabled(FichaExtintorActivity.this, R.id.equ_Almacen, isChecked);
                                if (!isChecked) {
                                    ViewUtils.fillBoolean(FichaExtintorActivity.this, R.id.equ_Almacen, false);
                                }
                            }
                        }
                    }
            );

            ViewUtils.setOnCheckedChangeListener(this, R.id.equ_Revision,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!Company.isExtinsa()) {
                                ViewUtils.setEnabled(FichaExtintorActivity.this, R.id.equ_Almacen, isChecked);
                                if (!isChecked) {
                                    ViewUtils.fillBoolean(FichaExtintorActivity.this, R.id.equ_Almacen, false);
                                }
                            }
                        }
                    }
            );
            ViewUtils.setEnabled(this, R.id.equ_Almacen, true);

        } else {
            // Outside the alternate-layout variant the brand is free text, not a list selection.
            ViewUtils.fillString(this, R.id.equ_Marca, extintor.getMarca());
        }

        ViewUtils.fillString(this, R.id.equ_NumPlaca, extintor.getNumPlaca());
        ViewUtils.fillString(this, R.id.equ_FechaFabricacion, extintor.getFechaFabricacion(), true, FABRICACION_DATETIME_ID);
        ViewUtils.fillString(this, R.id.equ_FechaUltimoRetimbrado, extintor.getFechaUltimoRetimbrado(), true, RETIMBRADO_DATETIME_ID);
        ViewUtils.fillString(this, R.id.equ_FechaCaducidad, extintor.getFechaCaducidad(), false, CADUCIDAD_DATETIME_ID);
        ViewUtils.fillBoolean(this, R.id.equ_Retimbre, extintor.isRetimbre());
        ViewUtils.fillBoolean(this, R.id.equ_Recarga, extintor.isRecarga());
        ViewUtils.fillBoolean(this, R.id.equ_Presurizar, extintor.isPresurizar());
        ViewUtils.fillBoolean(this, R.id.equ_Rechazado, extintor.isRechazado());
        // Almacen is stored as an int flag: 1 shows as checked, and any other value shows as
        // unchecked.
        ViewUtils.fillBoolean(this, R.id.equ_Almacen, extintor.getAlmacen() == 1);
        ViewUtils.fillBoolean(this, R.id.equ_Cambio, extintor.isCambio());
        ViewUtils.setSpinnerItem(this, R.id.equ_Accion, extintor.getAccion());
        ViewUtils.fillBoolean(this, R.id.equ_Incidencia, extintor.isIncidencia());
        ViewUtils.fillString(this, R.id.equ_Observaciones, extintor.getObservaciones());
        ViewUtils.fillString(this, R.id.equ_Orden, extintor.getOrden());

        if (Company.isCarlos() || Company.isAtp()) {
            ViewUtils.fillString(this, R.id.et_etiqueta, extintor.getNumeroEtiqueta());
            ViewUtils.setVisibility(this, R.id.equ_cartel, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.equ_cartel, extintor.isCartelExtintor());
        }
    }

    /**
     * Reads each form field back into extintor, passing the current model value as the fallback to
     * each ViewUtils getter. In the alternate-layout variant it also derives the action code and
     * the rejection fields from the checkboxes.
     */
    private void updateModel() {
        extintor.setUbicacion(ViewUtils.getStringView(this, R.id.equ_Ubicacion, extintor.getUbicacion()));
        extintor.setAgente(ViewUtils.getSpinnerView(this, R.id.equ_Agente, extintor.getAgente()));
        extintor.setCarga(ViewUtils.getSpinnerView(this, R.id.equ_Carga, extintor.getCarga()));
        extintor.setEficacia(ViewUtils.getSpinnerView(this, R.id.equ_Eficacia, extintor.getEficacia()));
        extintor.setNumPlaca(ViewUtils.getStringView(this, R.id.equ_NumPlaca, extintor.getNumPlaca()));
        extintor.setRetimbre(ViewUtils.getBooleanView(this, R.id.equ_Retimbre, extintor.isRetimbre()));
        extintor.setRecarga(ViewUtils.getBooleanView(this, R.id.equ_Recarga, extintor.isRecarga()));
        extintor.setPresurizar(ViewUtils.getBooleanView(this, R.id.equ_Presurizar, extintor.isPresurizar()));
        extintor.setRechazado(ViewUtils.getBooleanView(this, R.id.equ_Rechazado, extintor.isRechazado()));
        // The checkbox is mapped back to the int flag, 1 when checked and 0 otherwise.
        extintor.setAlmacen(ViewUtils.getBooleanView(this, R.id.equ_Almacen, extintor.getAlmacen() == 1)?1:0);
        extintor.setAccion(ViewUtils.getSpinnerView(this, R.id.equ_Accion, extintor.getAccion()));
        extintor.setIncidencia(ViewUtils.getBooleanView(this, R.id.equ_Incidencia, extintor.isIncidencia()));
        extintor.setObservaciones(ViewUtils.getStringView(this, R.id.equ_Observaciones, extintor.getObservaciones()));
        extintor.setOrden(ViewUtils.getStringView(this, R.id.equ_Orden, extintor.getOrden()));

        if (Company.isExtinsa()) {
            extintor.setMarca(ViewUtils.getSpinnerView(this, R.id.equ_Marca, extintor.getMarca()));
            extintor.setCambio(ViewUtils.getBooleanView(this, R.id.equ_Cambio, extintor.isCambio()));
            extintor.setVenta(ViewUtils.getBooleanView(this, R.id.equ_Venta, extintor.isVenta()));
            extintor.setRevision(ViewUtils.getBooleanView(this, R.id.equ_Revision, extintor.isRevision()));

            if (Company.isExtinsa()) {
                if (extintor.isRetimbre())
                    extintor.setFechaUltimoRetimbrado(new Date());
            }

            if (!Company.isExtinsa()) {
                if (!extintor.isRecarga()
                    && !extintor.isRetimbre())
                    extintor.setAlmacen(0);
            }

            // The first checked flag decides the action, in this order. For example, with both
            // Revision and Retimbre checked the action is REVISIÓN, and with no flag checked it
            // becomes null, which validateModel then rejects as a missing action.
            if (extintor.isRevision())
                extintor.setAccion("REVISIÓN");
            else if (extintor.isRetimbre())
                extintor.setAccion("RETIMBRE");
            else if (extintor.isRecarga())
                extintor.setAccion("RECARGA");
            else if (extintor.isVenta())
                extintor.setAccion("VENTA");
            else if (extintor.isRechazado())
                extintor.setAccion("BAJA");
            else if (extintor.isCambio())
                extintor.setAccion("CAMBIO");
            else if (extintor.isIncidencia())
                extintor.setAccion("INCIDENCIA");
            else
                extintor.setAccion(null);

            // A rejected record gets today as its removal date only if it has none yet, so an
            // earlier removal date is kept. It is also marked as an incident, which happens after
            // the action is chosen and so does not change it.
            if (extintor.isRechazado()) {
                if (extintor.getFechaBaja() == null)
                    extintor.setFechaBaja(new Date());

                extintor.setIncidencia(true);
            }

        } else {
            extintor.setMarca(ViewUtils.getStringView(this, R.id.equ_Marca, extintor.getMarca()));
        }

        ViewUtils.validateChecklist(datos, extintor);

        if (Company.isCarlos() || Company.isAtp()) {
            extintor.setNumeroEtiqueta(
                    ViewUtils.getStringView(this, R.id.et_etiqueta, extintor.getNumeroEtiqueta())
            );
            extintor.setCartelExtintor(ViewUtils.getBooleanView(this, R.id.equ_cartel, extintor.isCartelExtintor()));
        }
    }

    /**
     * Collects one message line per missing field, plus any checklist errors, into a single long
     * toast, and returns true only when nothing was missing. An action code of NE exempts agente,
     * carga and plate number, while ubicacion is required only outside the alternate-layout
     * variant. For example, empty agente and plate number with action RA give two lines and a
     * false result.
     */
    private boolean validateModel() {
        String msg = "";
        boolean error = false;

        if (StringUtils.isEmpty(extintor.getAgente()) && !StringUtils.isEquals(extintor.getAccion(), "NE")) {
            msg += "\nFalta informar el agente!"; error = true;
        }
        if (StringUtils.isEmpty(extintor.getCarga()) && !StringUtils.isEquals(extintor.getAccion(), "NE")) {
            msg += "\nFalta informar la carga!"; error = true;
        }
        if (!Company.isExtinsa())
            if (StringUtils.isEmpty(extintor.getUbicacion())) {
                msg += "\nFalta informar la ubicación!"; error = true;
            }
        if (StringUtils.isEmpty(extintor.getNumPlaca()) && !StringUtils.isEquals(extintor.getAccion(), "NE")) {
            msg += "\nFalta informar el nº de placa!"; error = true;
        }
        if (StringUtils.isEmpty(extintor.getAccion())) {
            msg += "\nFalta informar la acción!"; error = true;
        }

        // The checklist result is text; any non-empty result counts as an error and is appended as
        // a further line.
        String ret = ViewUtils.validateChecklist(datos, extintor);
        if (!StringUtils.isEmpty(ret)) {
            msg = StringUtils.addLine(msg, ret); error = true;
        }

        if (!StringUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 50, 50);
            toast.show();
        }
        return !error;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case ALTA_DATETIME_ID:
            case BAJA_DATETIME_ID:
            case FABRICACION_DATETIME_ID:
            case RETIMBRADO_DATETIME_ID:
            case CADUCIDAD_DATETIME_ID:
                if (resultCode == RESULT_OK && intent != null) {
                    // The picker returns milliseconds in RESULT_DATE; if the extra is missing, the
                    // default 0 becomes the epoch instant.
                    long result = intent.getLongExtra("RESULT_DATE", 0);
                    Date date = new Date(result);
                    if (requestCode == FABRICACION_DATETIME_ID) {
                        // Setting the manufacture date also overwrites the expiry date, so any
                        // expiry picked by hand earlier is replaced.
                        extintor.setFechaFabricacion(date);
                        // Expiry date is 20 years after manufacture
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.add(Calendar.YEAR, 20);
                        extintor.setFechaCaducidad(cal.getTime());
                    } else if (requestCode == RETIMBRADO_DATETIME_ID)
                        extintor.setFechaUltimoRetimbrado(date);
                    else if (requestCode == ALTA_DATETIME_ID)
                        extintor.setFechaAlta(date);
                    else if (requestCode == CADUCIDAD_DATETIME_ID)
                        extintor.setFechaCaducidad(date);
                    else
                        extintor.setFechaBaja(date);

                    // Refreshes the form so the new date shows at once, without waiting for a tab
                    // change.
                    loadModel();
                }
                // Cancelling the picker for the last re-stamp or registration date offers to clear
                // that date. Cancelling the other date pickers leaves their dates unchanged.
                if (resultCode == RESULT_CANCELED && requestCode == RETIMBRADO_DATETIME_ID) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("¿Desea borrar la fecha de último retimbrado?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    extintor.setFechaUltimoRetimbrado(null);
                                    loadModel();
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                if (resultCode == RESULT_CANCELED && requestCode == ALTA_DATETIME_ID) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("¿Desea borrar la fecha de Alta?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    extintor.setFechaAlta(null);
                                    loadModel();
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            case IntentIntegrator.REQUEST_CODE: {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                BarcodeInfo info = new BarcodeInfo(scanResult);
                // A scan is rejected with an error toast when the barcode is invalid or the
                // label-scanning variants are off. Otherwise the label goes into both the view and
                // the model, so it survives even if updateModel is not run.
                if (!info.isValid() || (!Company.isCarlos() && !Company.isAtp())) {
                    Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
                } else {
                    ViewUtils.fillString(this, R.id.et_etiqueta, info.getBarcode());
                    extintor.setNumeroEtiqueta(info.getBarcode());
                }
                break;
            }
            default:
                // Any other request code is treated as a photo result for this record.
                ViewUtils.onActivityFotosResult(requestCode, resultCode, intent, this, extintor);
        }
    }

    /**
     * updateModel runs first so that validation sees what is on screen. On success the record is
     * given state M and today's revision date, and the template lines are written only after the
     * record update reports at least one affected row. The screen then finishes with RESULT_OK.
     */
    private boolean saveModel() {
        updateModel();

        if (validateModel()) {
            extintor.setEstado("M");
            extintor.setFechaRevision(new Date());
            if (DataContext.getOTPCI().update(extintor) > 0) {
                DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);

                setResult(RESULT_OK);
                finish();
                return true;
            }
            else {
                Toast.makeText(this, "Error grabando el extintor", Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * Only a record inserted in this screen is deleted; an existing record is left in the
     * database.
     */
    private void discardModel() {
        if (isNewLine)
            DataContext.getOTPCI().delete(extintor);
    }

    /**
     * The back key is ignored, so the user can leave only through the save or cancel actions,
     * which both confirm first.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
