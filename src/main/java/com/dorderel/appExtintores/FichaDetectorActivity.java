/*
 * Edits one detection-system record (an EquipoOTPCIDT) in a tabbed pager. The pager holds a
 * general page, five pages that list attached lines by type code (DT, PU, SI, FA, RT), any
 * template pages and a photo page. onCreate loads the record from saved state or intent extras, or
 * creates and stores a new one, then builds the pages. loadModel copies the record into the views
 * and updateModel copies the views back, and each page change runs both before refreshing the
 * shown page. Lines are edited in FichaDetectorLineaActivity, and the lists are reloaded from the
 * store when it returns; the record leaves only through the save action, which validates and
 * stores it, or the cancel action.
 */
package com.dorderel.appExtintores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PlantillaViewsAdapter;
import com.dorderel.appExtintores.adapters.LineaEquipoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.pci.EquipoOTPCIDT;
import com.dorderel.models.pci.EquipoOTPCIDTINV;
import com.dorderel.models.pci.IEquipo;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Receives the select and remove events from the LineaEquipoAdapter rows shown on the five line
 * pages.
 */
public class FichaDetectorActivity extends Activity implements LineaEquipoAdapter.LineaEquipoInfoAdapterListener {
    /**
     * Extra and saved-state keys. Callers pass PARAM_ID_PCI, ID and PARAM_REAONLY, and editEquipo
     * reuses ID and PARAM_REAONLY for the line screen; PARAM_ISNEW is only written and read by
     * this activity's saved state.
     */
    public static final String PARAM_ID_PCI = "PARAM_ID_PCI";
    public static final String PARAM_ID = "ID";
    public static final String PARAM_REAONLY = "PARAM_REAONLY";
    private static final String PARAM_ISNEW = "PARAM_ISNEW";

    /**
     * Request codes handed to ViewUtils.fillString with the two date fields; onActivityResult
     * matches them to decide whether a returned date is the start or the end date.
     */
    private static final int ALTA_DATETIME_ID = 990;
    private static final int BAJA_DATETIME_ID = 991;
    /**
     * Request code for the line editor; onActivityResult reloads every list for it, whatever the
     * result code.
     */
    private static final int DETECTOR_LINEA_ACTIVITY = 1;

    /**
     * Page layouts, paired by index with CONTENT_TITLES, so both arrays must keep the same length
     * and order. onCreate appends the photo page after these six.
     */
    private static final int[] CONTENT_VIEWS = {R.layout.edit_detector, R.layout.edit_detector_dt,
            R.layout.edit_detector_pu, R.layout.edit_detector_si, R.layout.edit_detector_fa, R.layout.edit_detector_rt};
    private static final int[] CONTENT_TITLES = {
            R.string.centralita_ci, R.string.detectores,
            R.string.pulsadores, R.string.sirenas, R.string.fuentes_alimentacion, R.string.retenedores};

    private String pciId;
    private boolean readOnly = false;
    /**
     * True when the record was created by this activity, kept across a recreate through saved
     * state; discardModel uses it to decide whether cancelling deletes the record.
     */
    private boolean isNewLine;
    private ViewPager pager;
    private PlantillaViewsAdapter viewsAdapter;
    private EquipoOTPCIDT equipo;
    /**
     * Per-type line lists that loadEquipos reuses when no full reload is asked for; while one is
     * null its lines are read from the store instead.
     */
    private List<EquipoOTPCIDTINV> detectores;
    private List<EquipoOTPCIDTINV> pulsadores;
    private List<EquipoOTPCIDTINV> sirenas;
    private List<EquipoOTPCIDTINV> fuentes;
    private List<EquipoOTPCIDTINV> retenedores;
    /**
     * Template data lines filled for this record; stored together with it in saveModel and
     * onSaveInstanceState, and checked by ViewUtils.validateChecklist.
     */
    private List<LineaPlantillaDatosTecnicosParte> datos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Saved state wins over the intent: after a recreate the record is reloaded by id, so
        // input written in onSaveInstanceState is kept, and the extras below only fill values
        // still null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PARAM_ID_PCI)) {
                this.pciId = savedInstanceState.getString(PARAM_ID_PCI);
                this.equipo = DataContext.getOTPCI().getEquipoOTPCIDTById(savedInstanceState.getInt(PARAM_ID, 0));
                this.isNewLine = savedInstanceState.getBoolean(PARAM_ISNEW);
            }
        }

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // readOnly is not put in saved state, so it is always taken from the intent
                // extras.
                this.readOnly = extras.getBoolean(PARAM_REAONLY, false);
                if (this.pciId == null) this.pciId = extras.getString(PARAM_ID_PCI);
                if (this.equipo == null)
                    this.equipo = DataContext.getOTPCI().getEquipoOTPCIDTById(extras.getInt(PARAM_ID, 0));
            }
        }

        // OR-ing keeps a flag restored as true. For example, a record created here, stored and
        // then found again by id after a rotation still counts as new, so cancelling still deletes
        // it.
        this.isNewLine |= this.equipo == null;
        // A new record takes the next configured equipment number as its id and is stored at once,
        // so line editing and state restore can find it by id before the user ever saves.
        if (this.equipo == null) {
            this.equipo = new EquipoOTPCIDT();
            this.equipo.setId(DataContext.getConfig().getNextNumEquipo());
            this.equipo.setPCIId(this.pciId);
            this.equipo.setFechaAlta(new Date());
            this.equipo.setUniqueId(UUID.randomUUID().toString());
            this.equipo.setAccion("RA");
            DataContext.getOTPCI().update(this.equipo);
        }

        setContentView(R.layout.simple_tabs);

        this.datos = DataContext.getPlantillasDatosTecnicos().fill("DT", this.equipo, "DT");

        this.viewsAdapter = new PlantillaViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES, this.datos, false);
        this.viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            // Runs once the pages are built: loadPage fills the action spinner's options first, so
            // loadModel can then select the stored action in it.
            public void onViewsLoaded() {
                FichaDetectorActivity.this.loadPage(0);
                loadModel();
            }

            public void onInstatiateItem(View view, int index) {
            }
        });
        // Added after construction, so the photo page comes after the six content pages.
        this.viewsAdapter.addPage(R.layout.fotos_list, "Fotos");
        this.pager = (ViewPager) findViewById(R.id.pager);
        // Keeping every page alive lets loadModel and updateModel find fields on all pages by id,
        // not only on the visible one; getCount already includes the photo page.
        this.pager.setOffscreenPageLimit(this.viewsAdapter.getCount());
        this.pager.setAdapter(this.viewsAdapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(this.pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            // Views are written to the record before they are reloaded, so input on the page just
            // left is kept; loadLayout(false) then fills only the newly shown page.
            public void onPageSelected(int position) {
                FichaDetectorActivity.this.updateModel();
                FichaDetectorActivity.this.loadModel();
                FichaDetectorActivity.this.loadLayout(false);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // In read-only mode no save action is added and all controls are disabled, which leaves
        // only the cancel action.
        if (!this.readOnly)
            actionBar.setHomeAction(new SaveExtintorAction());
        else
            ViewUtils.enableControls(this, false);

        actionBar.addAction(new CancelExtintorAction());
        actionBar.setTitle("Sistema de detección");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // updateModel runs after super, and the record and its template lines are written before
        // the id, pciId and isNewLine are saved, so the record that onCreate reloads by id holds
        // the latest input.
        super.onSaveInstanceState(outState);
        this.updateModel();
        DataContext.getOTPCI().update(this.equipo);
        DataContext.getPlantillasDatosTecnicos().updateLineasParte(this.datos);
        outState.putInt(PARAM_ID, this.equipo.getId());
        outState.putString(PARAM_ID_PCI, this.pciId);
        outState.putBoolean(PARAM_ISNEW, this.isNewLine);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the fields on each return to this screen, for example after onActivityResult
        // has set a date.
        loadModel();
    }

    /**
     * The dialog can't be dismissed by touching outside it. Only "Sí" goes on to saveModel, which
     * still keeps the screen open if validation or the store update fails.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea grabar el detector?")
                .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                FichaDetectorActivity.this.saveModel();
                            }
                        })
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirming removes a newly created record through discardModel and returns RESULT_CANCELED
     * to the caller.
     */
    private void doCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea cancelar el sistema de detección?")
                .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                FichaDetectorActivity.this.discardModel();
                                FichaDetectorActivity.this.setResult(RESULT_CANCELED);
                                FichaDetectorActivity.this.finish();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills the action spinner from the label and value arrays. When the Company checks pass, it
     * also shows the label field and wires its button to start a barcode scan, whose result comes
     * back in onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    private void loadPage(int page) {
        ViewUtils.fillSpinner(this, R.id.equ_Accion, R.array.apa_ext_l_trab_array, R.array.apa_ext_l_trab_values_array);
        if (Company.isCarlos() || Company.isAtp()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_etiqueta, R.id.frame_etiqueta_text);
            ImageButton ibEtiqueta = (ImageButton) findViewById(R.id.ib_etiqueta);
            ibEtiqueta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentIntegrator integrator = new IntentIntegrator(FichaDetectorActivity.this);
                    integrator.initiateScan();
                }
            });
        }
    }

    /**
     * Chooses what to load by the layout of the current page, not by its index: each line page
     * gets its type code and list, the photo page its photos, and any other page except the
     * general one its template. allLists true forces the line lists to be read again from the
     * store.
     */
    private void loadLayout(boolean allLists) {
        int index = this.pager.getCurrentItem();
        int viewId = this.viewsAdapter.getPageLayoutId(index);
        if (viewId == R.layout.edit_detector_dt) loadEquipos(R.id.list_dt_dt, "DT", allLists, this.detectores);
        else if (viewId == R.layout.edit_detector_pu) loadEquipos(R.id.list_dt_pu, "PU", allLists, this.pulsadores);
        else if (viewId == R.layout.edit_detector_si) loadEquipos(R.id.list_dt_si, "SI", allLists, this.sirenas);
        else if (viewId == R.layout.edit_detector_fa) loadEquipos(R.id.list_dt_fa, "FA", allLists, this.fuentes);
        else if (viewId == R.layout.edit_detector_rt) loadEquipos(R.id.list_dt_rt, "RT", allLists, this.retenedores);
        else if (viewId == R.layout.fotos_list) ViewUtils.loadFotos(this, this.equipo, true);
        else if (viewId != R.layout.edit_detector) viewsAdapter.loadPlantilla(this, index);
    }

    /**
     * The date fields get their request ids so a picked date comes back through onActivityResult;
     * the label field is filled only when the Company checks pass.
     */
    private void loadModel() {
        ViewUtils.fillString(this, R.id.equ_Codigo, this.equipo.getCodigo());
        ViewUtils.fillString(this, R.id.equ_Descripcion, this.equipo.getDescripcion());
        ViewUtils.fillString(this, R.id.equ_FechaAlta, this.equipo.getFechaAlta(), true, ALTA_DATETIME_ID);
        ViewUtils.fillString(this, R.id.equ_FechaBaja, this.equipo.getFechaBaja(), true, BAJA_DATETIME_ID);
        ViewUtils.fillString(this, R.id.equ_Ubicacion, this.equipo.getUbicacion());
        ViewUtils.fillString(this, R.id.equ_Modelo, this.equipo.getModelo());
        ViewUtils.fillInteger(this, R.id.equ_NumZonas, this.equipo.getNumZonas(), true);
        ViewUtils.fillInteger(this, R.id.equ_NumFuentes, this.equipo.getNumFuentes(), true);
        ViewUtils.setSpinnerItem(this, R.id.equ_Accion, this.equipo.getAccion());
        ViewUtils.fillBoolean(this, R.id.equ_Incidencia, this.equipo.isIncidencia());
        ViewUtils.fillString(this, R.id.equ_Observaciones, this.equipo.getObservaciones());
        if (Company.isCarlos() || Company.isAtp()) {
            ViewUtils.fillString(this, R.id.et_etiqueta, this.equipo.getNumeroEtiqueta());
        }
    }

    /**
     * Each getter is passed the record's current value as its fallback. Code and the two dates are
     * not read back here; the dates change only through onActivityResult.
     */
    private void updateModel() {
        EquipoOTPCIDT m = this.equipo;
        m.setDescripcion(ViewUtils.getStringView(this, R.id.equ_Descripcion, m.getDescripcion()));
        m.setUbicacion(ViewUtils.getStringView(this, R.id.equ_Ubicacion, m.getUbicacion()));
        m.setModelo(ViewUtils.getStringView(this, R.id.equ_Modelo, m.getModelo()));
        m.setNumZonas(ViewUtils.getIntView(this, R.id.equ_NumZonas, m.getNumZonas()));
        m.setNumFuentes(ViewUtils.getIntView(this, R.id.equ_NumFuentes, m.getNumFuentes()));
        m.setAccion(ViewUtils.getSpinnerView(this, R.id.equ_Accion, m.getAccion()));
        m.setIncidencia(ViewUtils.getBooleanView(this, R.id.equ_Incidencia, m.isIncidencia()));
        m.setObservaciones(ViewUtils.getStringView(this, R.id.equ_Observaciones, m.getObservaciones()));

        ViewUtils.validateChecklist(this.datos, m);

        if (Company.isCarlos() || Company.isAtp()) {
            m.setNumeroEtiqueta(ViewUtils.getStringView(this, R.id.et_etiqueta, m.getNumeroEtiqueta()));
        }
    }

    private void loadEquipos(int listViewId, String tipo, boolean allLists, List<? extends IEquipo> tipoEquipos) {
        ListView lv = (ListView) findViewById(listViewId);
        if (lv != null) {
            // A full reload, or a missing cached list, reads this record's lines of the given type
            // from the store by the record's id; otherwise the given list is shown as it is.
            List<? extends IEquipo> ee = allLists || tipoEquipos == null
                    ? DataContext.getOTPCI().getEquipoOTPCIDTINVByDTId(this.equipo.getId(), tipo, false)
                    : tipoEquipos;

            LineaEquipoAdapter adapter = new LineaEquipoAdapter(this, R.layout.edit_equipo_info_row,
                    ee, false, this);
            lv.setAdapter(adapter);

            // In read-only mode the five add buttons are disabled by id; each still gets a
            // listener that opens the line editor for a new line of its type, with -1 as the id.
            if (this.readOnly) {
                ViewUtils.setEnabled(this, R.id.btnAddPU, false);
                ViewUtils.setEnabled(this, R.id.btnAddSI, false);
                ViewUtils.setEnabled(this, R.id.btnAddFA, false);
                ViewUtils.setEnabled(this, R.id.btnAddRT, false);
                ViewUtils.setEnabled(this, R.id.btnAddDT, false);
            }
            ViewUtils.setOnClickListener(this, R.id.btnAddDT, new View.OnClickListener() {
                public void onClick(View v) {
                    FichaDetectorActivity.this.editEquipo("DT", -1);
                }
            });
            ViewUtils.setOnClickListener(this, R.id.btnAddPU, new View.OnClickListener() {
                public void onClick(View v) {
                    FichaDetectorActivity.this.editEquipo("PU", -1);
                }
            });
            ViewUtils.setOnClickListener(this, R.id.btnAddSI, new View.OnClickListener() {
                public void onClick(View v) {
                    FichaDetectorActivity.this.editEquipo("SI", -1);
                }
            });
            ViewUtils.setOnClickListener(this, R.id.btnAddFA, new View.OnClickListener() {
                public void onClick(View v) {
                    FichaDetectorActivity.this.editEquipo("FA", -1);
                }
            });
            ViewUtils.setOnClickListener(this, R.id.btnAddRT, new View.OnClickListener() {
                public void onClick(View v) {
                    FichaDetectorActivity.this.editEquipo("RT", -1);
                }
            });
        }
    }

    @Override
    public void onEquipoSelected(IEquipo equipo) {
        // Reopens the line editor with the chosen line's own type code and id; the cast expects
        // every row to be an EquipoOTPCIDTINV.
        this.editEquipo(((EquipoOTPCIDTINV) equipo).getTipoDetector(), equipo.getId());
    }

    @Override
    public void onEquipoRemove(IEquipo equipo) {
        // The line is deleted from the store at once, not on save, and the lists are read again so
        // the removed row disappears.
        DataContext.getOTPCI().delete(equipo);
        this.loadLayout(true);
    }

    private void editEquipo(String tipoDetector, int id) {
        Intent myIntent = new Intent(this, FichaDetectorLineaActivity.class);
        myIntent.putExtra(PARAM_REAONLY, this.readOnly);
        myIntent.putExtra("PARAM_TIPO_DETECTOR", tipoDetector);
        // A negative id means a new line, so no ID extra is sent and the editor gets only the type
        // and the parent id.
        if (id >= 0) myIntent.putExtra(PARAM_ID, id);
        // The parent record is written before the editor opens, so lines stored there refer to a
        // record id that already exists in the store.
        DataContext.getOTPCI().update(this.equipo);
        myIntent.putExtra("PARAM_ID_DET", this.equipo.getId());
        this.startActivityForResult(myIntent, DETECTOR_LINEA_ACTIVITY);
    }

    /**
     * Checks location, action and the template checklist, and joins every failed message into one
     * long toast at the top of the screen; missing location and action, for example, give two
     * lines. Returns true only when no check failed.
     */
    private boolean validateModel() {
        boolean invalid = false;
        String error = "";

        if (StringUtils.isEmpty(this.equipo.getUbicacion())) {
            error = "Falta informar la ubicación!";
            invalid = true;
        }
        if (StringUtils.isEmpty(this.equipo.getAccion())) {
            error += "\nFalta informar la acción!";
            invalid = true;
        }

        String checklistMessage = ViewUtils.validateChecklist(this.datos, this.equipo);
        if (!StringUtils.isEmpty(checklistMessage)) {
            error = StringUtils.addLine(error, checklistMessage);
            invalid = true;
        }

        if (invalid) {
            Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 50, 50);
            toast.show();
        }
        return !invalid;
    }

    private boolean saveModel() {
        // View input must reach the record first, because validateModel checks the record and not
        // the views.
        this.updateModel();

        if (!this.validateModel()) {
            return false;
        }

        // State "M" and the revision date are set only once validation has passed.
        this.equipo.setEstado("M");
        this.equipo.setFechaRevision(new Date());

        // A row count above zero counts as success; only then are the template lines written and
        // RESULT_OK returned. Otherwise a toast is shown and the screen stays open for another
        // try.
        if (DataContext.getOTPCI().update(this.equipo) > 0) {
            DataContext.getPlantillasDatosTecnicos().updateLineasParte(this.datos);
            this.setResult(RESULT_OK);
            finish();
            return true;
        }

        Toast.makeText(this, "Error grabando el sistema de detección", Toast.LENGTH_LONG).show();
        return false;
    }

    private void discardModel() {
        // Only records created by this activity are deleted on cancel. Cancelling an existing
        // record leaves it in the store, including any changes that editEquipo or
        // onSaveInstanceState has already persisted.
        if (this.isNewLine) DataContext.getOTPCI().delete(this.equipo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both date pickers share this branch. The date comes back as milliseconds in
            // RESULT_DATE, and the request code chooses start or end date; the record changes only
            // in memory until it is saved, and loadModel refreshes the field.
            case ALTA_DATETIME_ID:
            case BAJA_DATETIME_ID:
                if (resultCode == RESULT_OK && data != null) {
                    long res = data.getLongExtra("RESULT_DATE", 0);
                    Date date = new Date(res);
                    if (requestCode == ALTA_DATETIME_ID) this.equipo.setFechaAlta(date);
                    else this.equipo.setFechaBaja(date);
                    this.loadModel();
                }
                break;
            case DETECTOR_LINEA_ACTIVITY:
                // Lines may have been added, changed or deleted in the editor, so every list is
                // read again from the store.
                this.loadLayout(true);
                break;
            case IntentIntegrator.REQUEST_CODE:
                // A scan is accepted only when BarcodeInfo reports it valid and the Company checks
                // pass; the code then goes into both the label field and the record, and otherwise
                // an error toast is shown.
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                BarcodeInfo barcode = new BarcodeInfo(scanningResult);
                if (barcode.isValid() && (Company.isCarlos() || Company.isAtp())) {
                    ViewUtils.fillString(this, R.id.et_etiqueta, barcode.getBarcode());
                    this.equipo.setNumeroEtiqueta(barcode.getBarcode());
                } else {
                    Toast.makeText(FichaDetectorActivity.this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                // Any other request code is passed to the photo handling together with this
                // record.
                ViewUtils.onActivityFotosResult(requestCode, resultCode, data, this, this.equipo);
                break;
        }
    }

    /**
     * The back key is ignored, so the screen is left only through the save or cancel action and
     * their dialogs.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Home action that asks for confirmation before saving; onCreate adds it only when the screen
     * is not read-only.
     */
    private class SaveExtintorAction extends ActionBar.AbstractAction {
        public SaveExtintorAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            FichaDetectorActivity.this.doAccept();
        }
    }

    /**
     * Always added, even in read-only mode, so every screen keeps a way out through the cancel
     * dialog.
     */
    private class CancelExtintorAction extends ActionBar.AbstractAction {
        public CancelExtintorAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            FichaDetectorActivity.this.doCancel();
        }
    }
}
