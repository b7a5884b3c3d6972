/*
 * Lets the user view, create or edit one reminder record (Recordatorio) on a two-page tabbed
 * screen: a form page and a photo grid page. onCreate reads the record id and the related-entity
 * values from saved state and then from intent extras, loads the record or creates and stores a
 * new one, and looks up its device. loadModel pushes the record into the widgets and applies
 * per-company visibility and locks, while updateModel copies the widgets back; the two run as a
 * pair on page changes, and updateModel runs again before saving. Picker activities return a type,
 * department, photo or article through onActivityResult, which changes the record in memory and
 * refreshes the widgets. Saving goes from a confirmation dialog to saveModel, then validation and
 * optional further dialogs, then saveModel0, which writes the record, starts a sync and closes the
 * screen; cancelling deletes a record created here.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Foto;
import com.dorderel.models.Material;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.TipoRecordatorio;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FichaRecordatorioActivity extends Activity {

    private static final String TAG = "FichaRecordatorioActivity";

    /**
     * Keys used only in the saved-state bundle; onCreate reads them back only when PARAM_ID is
     * present there.
     */
    private static final String PARAM_CODIGO_OPERARIO_DESTINO = "PARAM_CODIGO_OPERARIO_DESTINO";
    private static final String PARAM_TEXTO = "PARAM_TEXTO";
    private static final String PARAM_IS_NEW = "ISNEW";
    private static final String PARAM_PHOTO_URI = "PARAM_PHOTO_URI";

    /**
     * Public key for the record id as an int, used both in the launching intent and in saved
     * state; a missing or negative id makes onCreate create a new record.
     */
    public static final String PARAM_ID = "ID";

    public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";

    /**
     * PARAM_TIPO and its companion keys are read only when PARAM_TIPO itself is present, so a
     * caller must send it for any of the related-entity values to be used.
     */
    public static final String PARAM_TIPO = "PARAM_TIPO";

    public static final String PARAM_IDREL = "PARAM_IDREL";

    public static final String PARAM_NUMAVI = "PARAM_NUMAVI";

    public static final String PARAM_NUM_INSP = "PARAM_NUM_INSP";

    public static final String PARAM_NUMOT = "PARAM_NUMOT";
    public static final String PARAM_NEGOT = "PARAM_NEGOT";
    public static final String PARAM_EJEOT = "PARAM_EJEOT";

    /**
     * Pager pages, with index 0 the form and index 1 the photo grid; onPageSelected relies on
     * position 1 being the photos page, and each title array must list its titles in this same
     * order.
     */
    private static final int[] CONTENT_VIEWS = new int[]{
            R.layout.recordatorios_edit,
            R.layout.fotos_list
    };

    private static final int[] CONTENT_TITLES = new int[]{
            R.string.recordatorio,
            R.string.fotos
    };

    /**
     * Same two pages with a different first tab title, chosen in onCreate by a company flag.
     */
    private static final int[] CONTENT_TITLES_GEXXI = new int[]{
            R.string.recordatorio_gexxi,
            R.string.fotos
    };


    /**
     * The record being edited; onCreate always leaves it non-null by creating one when lookup
     * fails, and every other method reads and changes it in place.
     */
    private Recordatorio recordatorio;
    private String codigoAparato;

    /**
     * Id of a related entity, -1 when there is none; saveModel0 copies tipo, idRel and numAvi onto
     * the record only when idRel is above zero, and photos get it as their entity id under a
     * similar check.
     */
    public int idRel;

    private String tipo;
    private String numAvi;
    private String numInspeccion;

    /**
     * Copied into the contact fields of a new record under one company flag, depending on whether
     * tipo is "I" or "R".
     */
    private String numOT;
    private String negOT;
    private String ejeOT;

    private Aparato aparato;

    /**
     * True when this screen created the record; it survives recreation through PARAM_IS_NEW and
     * decides whether cancelling deletes the record and whether some fields stay editable.
     */
    private boolean isNew;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must be
     * distinct.
     */
    private static final int SELECT_IMAGE_ACTIVITY = 99;
    private static final int CAPTURE_IMAGE_ACTIVITY = 100;
    private static final int TIPOS_ACTIVITY = 1;
    private static final int DEPARTAMENTOS_ACTIVITY = 2;
    private static final int ARTICULOS_ACTIVITY = 4;

    /**
     * Target file of a camera capture, or the picked image after a gallery pick; it is saved in
     * onSaveInstanceState because the capture branch of onActivityResult reads the file from this
     * field rather than from the result intent.
     */
    private Uri photoFileUri;

    /**
     * Set by the dialog in preCaptureImage and applied to the next photo in onActivityResult under
     * the flags checked there; they keep their last values from one photo to the next.
     */
    private String observacionesFoto = null;
    private boolean imprimirFoto = false;

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        // The layout holds the pager and its tab indicator; form widgets exist only after the
        // adapter has inflated its pages.
        setContentView(R.layout.simple_tabs);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.recordatorio);
        actionBar.addAction(new CancelRecordatorioAction());

        ViewsAdapter adapter;

        if (!Company.isGeXXI()) {
            adapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        } else {
            adapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_GEXXI);
        }

        // loadModel runs once the adapter reports its pages inflated, because the widgets it fills
        // live inside those pages.
        adapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {

            @Override
            public void onViewsLoaded() {
                loadModel();
            }

            @Override
            public void onInstatiateItem(View view, int position) {
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        // Keeping every page alive, with the limit equal to the page count, keeps the form widgets
        // attached while the photos tab is shown, so updateModel and loadModel still find them by
        // id.
        pager.setOffscreenPageLimit(adapter.getCount());

        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Widget edits are copied into the model before loadModel refills the widgets;
                // reversing the order would overwrite unsaved typing with the model's older
                // values.
                updateModel();
                loadModel();

                //Cargar fotos
                if (position == 1) {
                    loadFotos();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        String codigoOperarioDestino = null;
        String txt = null;

        // -1 means no record id was given; any value below zero leads to a new record further
        // down.
        Integer id = -1;

        codigoAparato = null;

        tipo = null;
        idRel = -1;
        numAvi = null;

        // Saved state is read first; intent extras are read next and may override some of it.
        if (icicle != null) {

            if (icicle.containsKey(PARAM_ID)) {

                id = icicle.getInt(PARAM_ID);
                codigoAparato = icicle.getString(PARAM_CODIGO_APARATO);
                codigoOperarioDestino = icicle.getString(PARAM_CODIGO_OPERARIO_DESTINO);
                txt = icicle.getString(PARAM_TEXTO);
                // onSaveInstanceState always writes PARAM_TIPO, even as null, so after recreation
                // this branch runs and a null tipo lets the intent supply the values below.
                if (icicle.containsKey(PARAM_TIPO)) {
                    tipo = icicle.getString(PARAM_TIPO);
                    idRel = icicle.getInt(PARAM_IDREL, -1);
                    numAvi = icicle.getString(PARAM_NUMAVI);
                    numInspeccion = icicle.getString(PARAM_NUM_INSP);
                    numOT = icicle.getString(PARAM_NUMOT);
                    negOT = icicle.getString(PARAM_NEGOT);
                    ejeOT = icicle.getString(PARAM_EJEOT);
                }

                // Falls back to the current field value, false at this point, when the key is
                // missing.
                isNew = icicle.getBoolean(PARAM_IS_NEW, isNew);
                photoFileUri = icicle.getParcelable(PARAM_PHOTO_URI);
            }
        }

        if (getIntent() != null) {

            Bundle extras = getIntent().getExtras();

            if (extras != null) {

                // Missing PARAM_ID in extras keeps the id read from saved state, or -1.
                id = extras.getInt(PARAM_ID, id);
                // Unlike tipo, codigoAparato is taken from the extras whenever they exist and
                // becomes null when the key is absent; later it falls back to the record's own
                // code if it is still null.
                codigoAparato = extras.getString(PARAM_CODIGO_APARATO);

                // Intent values are used only when saved state supplied no tipo, so restored
                // values win on recreation; for example a saved tipo "R" and an intent tipo "I"
                // keep "R".
                if (tipo == null && extras.containsKey(PARAM_TIPO)) {
                    tipo = extras.getString(PARAM_TIPO);
                    idRel = extras.getInt(PARAM_IDREL, -1);
                    numAvi = extras.getString(PARAM_NUMAVI);
                    numInspeccion = extras.getString(PARAM_NUM_INSP);
                    numOT = extras.getString(PARAM_NUMOT);
                    ejeOT = extras.getString(PARAM_EJEOT);
                    negOT = extras.getString(PARAM_NEGOT);
                }
            }
        }

        // Lookup may give null, for example for an id that is no longer stored, and that case is
        // handled below as a new record.
        if (id >= 0) {
            recordatorio = DataContext.getRecordatorios().getById(id);
        }

        // Once set, isNew stays true: after recreation the stored new record is found by id, but
        // the restored flag still marks it as created here, so cancelling still deletes it.
        isNew |= recordatorio == null;

        // A new record gets the current operator as author, the current date and the given text,
        // then a destination, status and type that depend on company flags.
        if (recordatorio == null) {

            //Nuevo recordatorio
            recordatorio = new Recordatorio();

            recordatorio.setCodigoAparato(codigoAparato);
            recordatorio.setCodigoOperario(DorderelApplication.getCodigoOperario());
            recordatorio.setFecha(new Date());

            // The destination carried over from saved state is applied except under the two flags
            // checked, and the branch below may still replace it with the current operator.
            if (!Company.isBosa() && !Company.isBosaWB()) {
                recordatorio.setCodigoOperarioDestino(codigoOperarioDestino);
            }

            // Under one flag the destination is always the current operator and the status starts
            // as "JZ"; otherwise the current operator is forced when the config hides other
            // operators' reminders, or under another flag. Example: with isVerTodosRecordatorios
            // false, a restored destination is replaced by the current operator.
            if (Company.isDomingo()) {
                recordatorio.setCodigoOperarioDestino(DorderelApplication.getCodigoOperario());
                recordatorio.setStatus("JZ");
            } else if (!DorderelApplication.getConfig().isVerTodosRecordatorios() || Company.isServiates()) {
                recordatorio.setCodigoOperarioDestino(DorderelApplication.getCodigoOperario());
            }

            recordatorio.setRecordatorio(txt);
            recordatorio.setFechaTraspaso(new Date());

            if (Company.isBeltran()) {
                recordatorio.setSituacion("R");
            } else if (Company.isDomingo()) {
                recordatorio.setCodigoTipo("0005");
            } else if (Company.isAscensa()) {
                recordatorio.setCodigoTipo("I");
            }

            // The new record is stored at once, before any edit, so photos and articles can attach
            // to it; discardModel removes it again if the user cancels.
            DataContext.getRecordatorios().update(recordatorio);
        } else if (codigoAparato == null) {
            // For an existing record opened without a device code, the record's own device code is
            // used.
            codigoAparato = recordatorio.getCodigoAparato();
        }

        if (codigoAparato != null) {
            aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
        }

        // Contact fields are prefilled only for new records, so reopening an existing record keeps
        // what was stored.
        if (Company.isAlapont() && isNew) {
            if (StringUtils.isEquals(tipo, "I")) {
                recordatorio.setPersonaContacto(numInspeccion);
            }
            if (StringUtils.isEquals(tipo, "R")) {
                recordatorio.setPersonaContacto(numOT);
                recordatorio.setTelefonoContacto(ejeOT);
                recordatorio.setPisoContacto(negOT);
            }
        }

        //Si el aparato está parado mostramos un aviso
        if (aparato != null) {

            // Builds one toast text from a stopped-device line, shown when estado is 1, and the
            // device observations, joined by a newline; with neither there is no toast.
            if (Company.isGeXXI()) {

                String estado = "";

                if (aparato.getEstado() == 1) {
                    estado = "" + getString(R.string.aparato_parado_gexxi);
                }

                if (!StringUtils.isEmpty(aparato.getObservaciones())) {
                    if (!StringUtils.isEmpty(estado)) {
                        estado += "\n";
                    }
                    estado += aparato.getObservaciones();
                }

                if (!StringUtils.isEmpty(estado)) {
                    Toast.makeText(FichaRecordatorioActivity.this, estado, Toast.LENGTH_LONG).show();
                }

            } else {
                if (aparato.getEstado() == 1) {
                    Toast.makeText(FichaRecordatorioActivity.this, R.string.aparato_parado_aviso, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Under these two flags a dialog also reports device observations: one flag shows a fixed
        // notice, the other shows the observations themselves.
        if (aparato != null && (Company.isIntegral() || Company.isCentral())) {

            if (!StringUtils.isEmpty(aparato.getObservaciones())) {
                if (Company.isIntegral()) {
                    ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene observaciones.");
                } else {
                    ViewUtils.alert(this, getString(R.string.obs_aparato), aparato.getObservaciones());
                }
            }
        }

        //Para Camprubi no se permite grabar los recordatorios de presupuesto o esperar
        if (!Company.isCamprubi() || !recordatorio.isPresupuesto() && !recordatorio.isEsperar()) {
            actionBar.setHomeAction(new SaveRecordatorioAction());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Widget values are copied into the model first so the text and destination written below
        // are current.
        updateModel();

        // Only the id, the device code and a few fields go into the bundle; on recreation onCreate
        // reloads the record by this id.
        outState.putInt(PARAM_ID, recordatorio.getId());
        outState.putString(PARAM_CODIGO_APARATO, codigoAparato);
        outState.putString(PARAM_CODIGO_OPERARIO_DESTINO, recordatorio.getCodigoOperarioDestino());
        outState.putString(PARAM_TEXTO, recordatorio.getRecordatorio());
        outState.putString(PARAM_TIPO, tipo);
        outState.putInt(PARAM_IDREL, idRel);
        outState.putString(PARAM_NUMAVI, numAvi);
        outState.putString(PARAM_NUM_INSP, numInspeccion);
        outState.putString(PARAM_NUMOT, numOT);
        outState.putString(PARAM_NEGOT, negOT);
        outState.putString(PARAM_EJEOT, ejeOT);
        outState.putParcelable(PARAM_PHOTO_URI, photoFileUri);
        outState.putBoolean(PARAM_IS_NEW, isNew);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Refreshes the widgets each time the screen returns to the foreground, such as after a
        // picker activity.
        loadModel();
    }

    /**
     * Asks for confirmation before saving; the dialog cannot be dismissed by tapping outside it,
     * and only the positive button calls saveModel.
     */
    private void doAccept() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setMessage(!Company.isGeXXI() ? R.string.msg_grabar_recordatorio : R.string.msg_grabar_recordatorio_gexxi)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> saveModel())
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Confirms cancelling; on yes a record created here is deleted, RESULT_CANCELED goes back to
     * the caller and the screen closes.
     */
    private void doCancel() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setMessage(!Company.isGeXXI() ? R.string.msg_cancelar_recordatorio : R.string.msg_cancelar_recordatorio_gexxi)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                            discardModel();
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                )
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Under one flag the user first enters photo observations and a print choice, which are kept
     * in fields for onActivityResult; otherwise the camera starts directly. That dialog has only
     * an OK button and cannot be cancelled.
     */
    private void preCaptureImage(String codigoEvento) {

        if (!Company.isBaseRetec()) {
            captureImage(codigoEvento);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(FichaRecordatorioActivity.this);
            LayoutInflater inflater = getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.dialog_fotos, null);

            builder.setView(dialogView);
            final EditText editText = dialogView.findViewById(R.id.observaciones);
            final CheckBox checkBox = dialogView.findViewById(R.id.imprimir);
            builder.setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
                observacionesFoto = editText.getText().toString();
                imprimirFoto = checkBox.isChecked();
                captureImage(codigoEvento);
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }


    }

    private void captureImage(String codigoEvento) {

        // Storage supplies the file uri for the given event code; when it gives null, nothing is
        // launched.
        photoFileUri = Storage.getImageFileUri(codigoEvento);

        if (photoFileUri != null) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

            // The camera writes the image to this uri, which is why the capture result is later
            // read from photoFileUri and not from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);

            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
        }
    }

    private void loadFotos() {

        // Photos are read from the database once and cached on the record; later calls, including
        // those after a new photo is added, reuse and show that same list.
        List<Foto> fotos = recordatorio.getFotos();

        if (fotos == null) {
            fotos = DataContext.getFotos().getByIdRecordatorio(recordatorio.getId());
            recordatorio.setFotos(fotos);
        }

        // A new adapter is set on every call, so calling this again is how the grid shows an added
        // photo.
        FotosAdapter adapter = new FotosAdapter(this, fotos, null);

        GridView gridView = (GridView) findViewById(R.id.fotos);

        // The grid and the buttons live on the photos page, so each lookup is null-checked.
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }

        ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);

        if (btnFoto != null) {
            btnFoto.setOnClickListener(v -> preCaptureImage("C"));
        }

        ImageButton btnSelectNewFoto = (ImageButton) findViewById(R.id.btnSelectFoto);

        if (btnSelectNewFoto != null) {
            btnSelectNewFoto.setOnClickListener(v -> {

                // Cleared so onActivityResult takes the picked image's uri from the result intent
                // and not a capture target left from earlier.
                photoFileUri = null;

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_IMAGE_ACTIVITY);
            });
        }
    }


    /**
     * Runs many times, when pages load, on page changes, on resume and after picker results, so
     * every step must be safe to repeat; some steps also change the record, such as forcing the
     * destination operator, and they redo that on each call.
     */
    private void loadModel() {

        if (!Company.isSoler() && !Company.isServicon()) {

            TextView codigoOperario = (TextView) findViewById(R.id.codigo_operario);

            // The operator field opens the user picker, except under one flag for records not
            // created here; the click copies edits into the model first so the reload after a
            // choice keeps them.
            if (codigoOperario != null && (!Company.isAlapont() || isNew)) {
                codigoOperario.setOnClickListener(view -> {
                    updateModel();
                    showUsers();
                });

                // Looks for any zone whose second operator is the current operator; if none
                // matches, the operator field is locked and the destination is forced to the
                // current operator. Example: three zones, none naming the current operator as
                // second operator, lock the field.
                if (Company.isEnier()) {

                    boolean isZonaActual = false;

                    for (Zona zona : DataContext.getZonas().getAll()) {

                        if (!StringUtils.isEmpty(zona.getCodigoOperario2())) {
                            if (StringUtils.isEquals(zona.getCodigoOperario2(), DorderelApplication.getCodigoOperario())) {
                                isZonaActual = true;
                            }
                        }
                    }

                    if (!isZonaActual) {
                        ViewUtils.setEnabled(this, R.id.codigo_operario, false);
                        recordatorio.setCodigoOperarioDestino(DorderelApplication.getCodigoOperario());
                    }
                }

            }

            // Only one branch applies: the first locks the type button for new records, the second
            // may reveal extra widgets under a nested flag, and otherwise the budget checkbox is
            // hidden; a record not created here under the first flag falls through to the last
            // branch and loses the checkbox.
            if (Company.isAscensa() && isNew) {
                ViewUtils.setEnabled(this, R.id.btnTipo, false);
            } else if (Company.isYelamos() || Company.isRuiz()) {

                if (Company.isJohima()) {
                    ViewUtils.setVisibility(this, R.id.btnOperarioZona, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.accionComercial, View.VISIBLE);
                    ViewUtils.fillBoolean(this, R.id.accionComercial, recordatorio.isAccionComercial());
                }

            } else {
                //No puede cambiar la marca de presupuesto
                ViewUtils.setVisibility(this, R.id.presupuesto, View.GONE);
            }

            // Both flags keep the finished checkbox visible; every other case hides it.
            if (Company.isBeltran() | Company.isSigma()) {
                //Mostrar finalizado
            } else {
                ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
            }

            if (Company.isBeltran()) {
                ViewUtils.setVisibility(this, R.id.num_rec_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.num_rec, View.VISIBLE);
                ViewUtils.fillString(this, R.id.num_rec, "" + recordatorio.getIdDorderel());
            }

            if (Company.isAsvall()) {
                ViewUtils.setVisibility(this, R.id.texto_tipo, View.GONE);
                ViewUtils.setVisibility(this, R.id.frame_tipo, View.GONE);

            } else {

                CheckBox finalizado = (CheckBox) findViewById(R.id.finalizado);

                if (finalizado != null) {

                    finalizado.setOnClickListener(v -> {

                        String observaciones = ViewUtils.getStringView(this, R.id.observaciones, null);

                        // Under one flag the finish dialog opens only when the box is being ticked
                        // and observations are still empty; under any other flag every click opens
                        // it. Example: ticking with observations "ok" opens nothing under that
                        // flag.
                        if (!Company.isBeltran() || finalizado.isChecked() && StringUtils.isEmpty(observaciones)) {

                            finalizaRecordatorio(v);
                        }
                    });
                }
            }


            // Under this flag a situation selector replaces the type, observations and add-article
            // widgets.
            if (Company.isEpsilon()) {

                ViewUtils.setVisibility(this, R.id.situacionRecordatorio, View.VISIBLE);

                int[] ids = new int[]
                        {
                                R.id.texto_tipo,
                                R.id.frame_tipo,
                                R.id.observaciones_rec_text,
                                R.id.observaciones,
                                R.id.btnAddArticulo
                        };

                ViewUtils.setVisibility(this, View.GONE, ids);
            }

            // The priority checkbox is hidden unless one of these five flags is set.
            if (Company.isAlapont() || Company.isSerki() || Company.isSoren() || Company.isAcsa() || Company.isEpsilon()) {
                if (Company.isCamprubi()) {
                    ViewUtils.setVisibility(this, R.id.texto_codigo_operario_origen, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.codigo_operario_origen, View.VISIBLE);
                }
            } else {
                ViewUtils.setVisibility(this, R.id.prioritario, View.GONE);
            }

        } else {
            ViewUtils.setVisibility(this, R.id.texto_codigo_operario, View.GONE);
            ViewUtils.setVisibility(this, R.id.codigo_operario, View.GONE);
        }

        if (Company.isElevamon() || Company.isAlcala()) {
            ViewUtils.setVisibility(this, R.id.texto_procedencia, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.sp_procedencia, View.VISIBLE);

            // Maps the stored origin code to the spinner label: "C" or null give "Comercial", "T"
            // gives "Técnico", and any other code keeps the default "Comercial"; a null origin is
            // also stored as "C", so the model matches the spinner, and updateModel maps the label
            // back.
            String fill = "Comercial";

            if (recordatorio.getProcedencia() != null) {
                if (recordatorio.getProcedencia().equals("C")) {
                    fill = "Comercial";
                } else if (recordatorio.getProcedencia().equals("T")) {
                    fill = "Técnico";
                }
            } else {
                recordatorio.setProcedencia("C");
            }

            ViewUtils.setSpinnerItem(this, R.id.sp_procedencia, fill);
        }

        // If the current operator is responsible for no zone, the destination is locked to the
        // current operator.
        if (Company.isValida()) {

            List<Zona> zonas = DataContext.getZonas().getZonasResponsableByCodigoOperario(DorderelApplication.getCodigoOperario());

            if (zonas == null || zonas.isEmpty()) {
                ViewUtils.setEnabled(this, R.id.codigo_operario, false);
                recordatorio.setCodigoOperarioDestino(DorderelApplication.getCodigoOperario());
            }
        }

        if (Company.isISL() || Company.isExtinsa() || Company.isSorenEnergia() || Company.isManinter()) {
            ViewUtils.setText(this, R.id.titulo, getString(R.string.instalacion));
        }

        // This block runs after the one above, so for a flag that appears in both lists, the title
        // set here replaces the earlier one.
        if (Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar()) {

            if (Company.isManinter()) {
                ViewUtils.setText(this, R.id.titulo, "Instalación");
            } else {
                ViewUtils.setText(this, R.id.titulo, getString(R.string.maquina));
            }
            // Ocultamos el botón de añadir artículo al recordatorio de materiales
            ViewUtils.setVisibility(this, R.id.btnAddArticulo, View.GONE);
        }

        { //No incluir materiales
            // These flags hide the add-article button; later checks hide it under other flags as
            // well, so it stays hidden when any of those checks matches.
            if (Company.isManinter() || Company.isABA() || Company.isElevabal() || Company.isAscensoresMarin() || Company.isCiasur()
                    || Company.isMeleva() || Company.isReco() || Company.isSerkiERP() || Company.isNeuliftInmape()) {
                ViewUtils.setVisibility(this, R.id.btnAddArticulo, View.GONE);
            }
        }

        if (Company.isDomingo()) {
            ViewUtils.setVisibility(this, R.id.status, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.texto_status, View.VISIBLE);
            ViewUtils.setEnabled(this, R.id.status, false);

            ViewUtils.fillSpinner(this,
                    R.id.status,
                    R.array.seleccion_status_recordatorios,
                    R.array.seleccion_status_recordatorios_values);

            ViewUtils.setSpinnerItem(this, R.id.status, recordatorio.getStatus());
        } else if (Company.isElite()) {
            ViewUtils.setVisibility(this, R.id.urgente, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.urgente, (button, isChecked) -> recordatorio.setUrgente(isChecked));
        }

        if (Company.isMaquinas()) {
            ViewUtils.setText(this, R.id.piso_firmante_text, "Departamento");
            ViewUtils.setText(this, R.id.titulo, "Máquina");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Máquina");
        }

        if (Company.isCamprubi()) {
            ViewUtils.setText(this, R.id.observaciones_rec_text, "Observaciones Recordatorio");
        }

        if (aparato != null) {
            ViewUtils.fillString(this, R.id.codigoAparato, aparato.getCodigoAparato());
            // The second getInfo argument is false for the listed flags and true otherwise.
            ViewUtils.fillString(this, R.id.infoAparato, aparato.getInfo(false, (!Company.isGeXXI() && !Company.isBaseRetec() && !Company.isAlapontSL() && !Company.isPadilla() && !Company.isKarbar() && !Company.isReincar() && !Company.isManinter()), false));
        }

        //Bosa no puede cambiar la persona asignada
        if (Company.isBosa() || Company.isBosaWB()) {
            ViewUtils.setEnabled(this, R.id.codigo_operario, false);
        } else {
            //Operario zona
            if (Company.isJohima()) {
                // Wires the zone-operator button, which sets the destination from the device's
                // zone.
                Button btOperarioZona = findViewById(R.id.btnOperarioZona);
                if (btOperarioZona != null) {
                    btOperarioZona.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            asignaOperarioZona();
                        }
                    });
                }
            }
        }

        // Filled after all the branches above, so a destination forced earlier in this method is
        // what the field shows.
        ViewUtils.fillString(this, R.id.codigo_operario, recordatorio.getCodigoOperarioDestino());

        ViewUtils.fillString(this, R.id.recordatorio, recordatorio.getRecordatorio());
        ViewUtils.fillString(this, R.id.observaciones, recordatorio.getObservaciones());

        ViewUtils.fillBoolean(this, R.id.presupuesto, recordatorio.isPresupuesto());
        ViewUtils.fillBoolean(this, R.id.prioritario, recordatorio.isPrioritario());

        // Ticks one of the two situation radios from the stored code "S" or "R"; any other code
        // leaves both as they are.
        if (Company.isEpsilon()) {

            if (StringUtils.isEquals(recordatorio.getSituacion(), "S")) {
                ViewUtils.fillBoolean(this, R.id.tipoRecParado, true);
            } else if (StringUtils.isEquals(recordatorio.getSituacion(), "R")) {
                ViewUtils.fillBoolean(this, R.id.tipoRecReparacion, true);
            }

        } else {

            if (Company.isAcsa()) {
                // Under one flag the priority box is always shown ticked, whatever the record
                // holds, so the next updateModel stores the record as priority.
                ViewUtils.fillBoolean(this, R.id.prioritario, true);
            } else if (Company.isCamprubi()) {
                ViewUtils.fillString(this, R.id.codigo_operario_origen, recordatorio.getCodigoOperario());
            } else if (Company.isMalift()) {
                ViewUtils.setVisibility(this, R.id.estado, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.estado_text, View.VISIBLE);
                ViewUtils.setSpinnerItem(this, R.id.estado, recordatorio.getEstado());

                ViewUtils.setVisibility(this, R.id.departamento, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.texto_departamento, View.VISIBLE);

                ViewUtils.setSpinnerItem(this, R.id.departamento, recordatorio.getCodigoDepartamento());
            }
        }

        // The type is shown as code and description joined by a hyphen, and a missing description
        // gives just the code and a hyphen, e.g. "X-"; the local tipo hides the field of the same
        // name, which stays unchanged.
        if (recordatorio.getCodigoTipo() != null) {

            String tipo = DataContext.getTipoRecordatorios().getDescripcion(recordatorio.getCodigoTipo());

            if (tipo == null) {
                tipo = "";
            }

            ViewUtils.fillString(this, R.id.tipo_recordatorio, String.format("%s-%s", recordatorio.getCodigoTipo(), tipo));
        }

        ImageButton btTipo = (ImageButton) findViewById(R.id.btnTipo);
        if (btTipo != null) {
            btTipo.setOnClickListener(v -> showTipos());
        }

        // The state is shown in the same code-hyphen-description format, with an empty description
        // when none is found.
        if (Company.isAlapont()) {
            ViewUtils.setVisibility(this, R.id.frame_estado, View.VISIBLE);

            if (recordatorio.getEstado() != null) {
                String estado = DataContext.getEstadoRecordatorios().getDescripcion(recordatorio.getEstado());

                if (estado == null) {
                    estado = "";
                }

                ViewUtils.fillString(this, R.id.estado_recordatorio, String.format("%s-%s", recordatorio.getEstado(), estado));
            }
        }

        Button btAddArticulo = (Button) findViewById(R.id.btnAddArticulo);
        if (btAddArticulo != null) {
            btAddArticulo.setOnClickListener(v -> showArticulos());
        }

        // For these flags the button is hidden, even though its click handler is set just above.
        if ((Company.isExtinsa() || Company.isSorenEnergia()) && btAddArticulo != null) {
            btAddArticulo.setVisibility(View.GONE);
        }

        if (Company.isAPM()) {
            ViewUtils.fillString(this, R.id.descripcion_rec_text, "Técnico");
            ViewUtils.fillString(this, R.id.observaciones_rec_text, "Comercial");
            ViewUtils.setFocusable(this, R.id.observaciones, false);
        }

        // A record not created here becomes read-only under this flag: the type button is hidden,
        // priority is disabled, the text fields are not focusable and add-article is hidden.
        if (Company.isAlapont()) {
            if (!isNew) {
                ViewUtils.setVisibility(this, R.id.btnTipo, View.GONE);
                ViewUtils.setEnabled(this, R.id.prioritario, false);
                ViewUtils.setFocusable(this, R.id.recordatorio, false);
                ViewUtils.setFocusable(this, R.id.observaciones, false);
                ViewUtils.setVisibility(this, R.id.btnAddArticulo, View.GONE);
            }
        }

        if (Company.isBaseRetec() || Company.isAlapontSL()) {
            ViewUtils.setVisibility(this, R.id.btnAddArticulo, View.GONE);
        }

        if (Company.isBataller()) {

            if (isNew) {
                int[] ids = new int[]
                        {
                                R.id.observaciones_rec_text,
                                R.id.observaciones
                        };

                ViewUtils.setVisibility(this, View.GONE, ids);

            }
        }

        // At most one extra company loader runs; each of the three non-empty ones only hides the
        // add-article button.
        if (Company.isSiyr()) {
            loadModelSiyr();
        } else if (Company.isAisdel() || Company.isBaseAisdel()) {
            loadModelAisdel();
        } else if (Company.isCCMedico()) {
            loadModelCCMedico();
        } else if (Company.isOmegaTarraco()) {
            loadModelOmegaTarraco();
        }

        // Under this flag every load sets the destination to a fixed code, so a choice made in
        // showUsers is replaced at the next load and that code is what gets saved.
        if (Company.isSamar()) {
            String opDestino = "0031";
            recordatorio.setCodigoOperarioDestino(opDestino);
        }

    }

    private void loadModelOmegaTarraco() {
        ViewUtils.setVisibility(this, R.id.btnAddArticulo, View.GONE);
    }

    private void loadModelAisdel() {
        ViewUtils.setVisibility(this, R.id.btnAddArticulo, View.GONE);
    }

    private void loadModelCCMedico() {
        ViewUtils.setVisibility(this, R.id.btnAddArticulo, View.GONE);
    }

    /**
     * Opens the article picker; under one flag it also passes a "Recordatorio" extra set to true,
     * and the result arrives in onActivityResult as ARTICULOS_ACTIVITY.
     */
    private void showArticulos() {

        Intent intent = new Intent(this, ArticulosActivity.class);

        if (Company.isCamprubi()) {
            intent.putExtra("Recordatorio", true);
        }

        startActivityForResult(intent, ARTICULOS_ACTIVITY);
    }

    /**
     * Opens the reminder type list; onActivityResult reads the chosen code from its "PARAM_CODIGO"
     * extra.
     */
    private void showTipos() {

        Intent intent = new Intent(this, TipoRecordatoriosList.class);

        startActivityForResult(intent, TIPOS_ACTIVITY);
    }

    /**
     * Opens the department list; the chosen code comes back through DEPARTAMENTOS_ACTIVITY in the
     * same "PARAM_CODIGO" extra.
     */
    private void showDepartamentos() {

        Intent intent = new Intent(this, DepartamentosList.class);

        startActivityForResult(intent, DEPARTAMENTOS_ACTIVITY);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Each picker result changes the record in memory and refreshes the widgets; results with
        // other request codes fall through untouched.
        switch (requestCode) {

            case TIPOS_ACTIVITY:

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        recordatorio.setCodigoTipo(data.getStringExtra("PARAM_CODIGO"));
                        loadModel();
                    }
                }

                break;

            case DEPARTAMENTOS_ACTIVITY:

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        recordatorio.setCodigoDepartamento(data.getStringExtra("PARAM_CODIGO"));
                        loadModel();
                    }
                }
                break;

            case CAPTURE_IMAGE_ACTIVITY:
            case SELECT_IMAGE_ACTIVITY:

                if (resultCode == Activity.RESULT_OK) {

                    // A gallery pick returns its image uri in the intent, while a capture has
                    // already set photoFileUri in captureImage.
                    if (requestCode == SELECT_IMAGE_ACTIVITY && data != null) {

                        photoFileUri = data.getData();
                    }

                    if (photoFileUri != null) {

                        // Picked images are named by the file path resolved from their content
                        // uri; captured ones by the encoded path of the uri the camera wrote to.
                        String nombreFoto = requestCode == SELECT_IMAGE_ACTIVITY ? Storage.getRealPathFromURI(this, photoFileUri) : photoFileUri.getEncodedPath();

                        Foto foto = Foto.create(recordatorio);

                        foto.setNombre(nombreFoto);

                        // The photo is linked to the device and the related entity only when all
                        // four conditions hold: the flag, a device code, a non-empty tipo and an
                        // idRel above zero.
                        if (Company.isDomingo() && !StringUtils.isEmpty(recordatorio.getCodigoAparato()) && !StringUtils.isEmpty(tipo) && idRel > 0) {
                            foto.setCodigoAparato(recordatorio.getCodigoAparato());
                            foto.setEntityId(String.valueOf(idRel));
                            foto.setEntityName(tipo);
                        }

                        if (Company.isBaseRetec() || Company.isAlapontSL()) {
                            foto.setObservaciones(observacionesFoto);
                            foto.setImprimir(imprimirFoto);
                        }

                        // Links the photo to the remote record id only when that id is above zero.
                        if (recordatorio.getIdDorderel() > 0) {
                            foto.setIdRecordatorioDorderel(recordatorio.getIdDorderel());
                        }

                        // The photo list is loaded first, since the photos tab may not have
                        // loaded it yet.
                        loadFotos();
                        // Added to the cached list that the loadFotos call just before has made
                        // sure exists.
                        recordatorio.getFotos().add(foto);

                        // Rebinds the grid so the new photo shows.
                        loadFotos();
                    }
                } else {
                    // Any result other than RESULT_OK, including the user backing out of the
                    // camera or gallery, shows the photo error toast.
                    Toast.makeText(FichaRecordatorioActivity.this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }

                break;

            case ARTICULOS_ACTIVITY:

                if (resultCode == Activity.RESULT_OK) {

                    // Reads the picker's article code, description, warehouse and flag extras; the
                    // flag defaults apply when an extra is missing, e.g. EnStock and Vandalismo
                    // default to true.
                    String codigoArticulo = data.getStringExtra("CodigoArticulo");
                    String obs = recordatorio.getRecordatorio();

                    User operario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());

                    String descripcion = data.getStringExtra("DescripcionArticulo");

                    String codigoAlmacen = data.getStringExtra("CodigoAlmacen");
                    boolean stock = data.getBooleanExtra("EnStock", true);
                    boolean vandalismo = data.getBooleanExtra("Vandalismo", true);
                    boolean sinCargo = data.getBooleanExtra("SinCargo", false);
                    boolean provisional = data.getBooleanExtra("Provisional", false);
                    boolean tormenta = data.getBooleanExtra("Tormenta", false);
                    String lote = data.getStringExtra("Lote");
                    String referenciaImportacion = data.getStringExtra("ReferenciaImportacion");

                    String referenciaMaximo = data.getStringExtra("Maximo");

                    // A null text becomes empty so appending works and the record ends with
                    // non-null text.
                    if (obs == null) {
                        obs = "";
                    }

                    // Two flags add the article as a material on the record, and all others append
                    // it to the text. Example: text "Cambiar" and code "A12" with description
                    // "Polea" give "Cambiar A12 - Polea"; without a stored description only " A12"
                    // is appended.
                    if (Company.isElevamon() || Company.isDomingo()) {
                        addArticulo(codigoArticulo, descripcion, codigoAlmacen, stock, vandalismo, sinCargo, provisional, tormenta, lote, referenciaMaximo, referenciaImportacion, operario);
                    } else {

                        if (!StringUtils.isEmpty(codigoArticulo)) {

                            obs += " " + codigoArticulo;

                            Articulo articulo = DataContext.getArticulos().getById(codigoArticulo);

                            if (articulo != null && !StringUtils.isEmpty(articulo.getDescripcion())) {
                                obs += " - " + articulo.getDescripcion();
                            }
                        }
                    }

                    recordatorio.setRecordatorio(obs);


                    // Under one flag the same text also replaces the observations.
                    if (Company.isCamprubi()) {
                        recordatorio.setObservaciones(obs);
                    }

                    // Refills the widgets from the updated record.
                    loadModel();
                }
        }
    }

    /**
     * Finds the article by code; when none is found but a description came back, it builds a new
     * article with that description, priced at 0.0 when articles carry amounts. The material gets
     * the operator's warehouse code and -1 in the argument after sinCargo.
     */
    private void addArticulo(String codigoArticulo, String descripcion, String codigoAlmacen, boolean stock, boolean vandalismo, boolean sinCargo, boolean provisional, boolean tormenta, String lote, String referenciaMaximo, String referenciaImportacion, User operario) {

        Articulo articulo = null;

        if (codigoArticulo != null) {
            articulo = DataContext.getArticulos().getById(codigoArticulo);
        }

        if (articulo == null && descripcion != null) {

            articulo = new Articulo();

            articulo.setDescripcion(descripcion);

            if (Company.hasArticulosConImporte()) {
                articulo.setPrecio(0.0);
            }
        }

        recordatorio.addMaterial(articulo, operario.getCodigoAlmacen(), recordatorio, stock, vandalismo, sinCargo, -1, provisional, tormenta, lote, referenciaMaximo, referenciaImportacion);
    }

    /**
     * Copies widget values into the record, passing the current record value as the fallback for
     * each read; it must run before validating, saving or refilling the widgets so typed values
     * are not lost.
     */
    private void updateModel() {

        recordatorio.setCodigoOperarioDestino(ViewUtils.getStringView(this, R.id.codigo_operario, recordatorio.getCodigoOperarioDestino()));
        recordatorio.setRecordatorio(ViewUtils.getStringView(this, R.id.recordatorio, recordatorio.getRecordatorio()));

        recordatorio.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuesto, recordatorio.isPresupuesto()));
        recordatorio.setPrioritario(ViewUtils.getBooleanView(this, R.id.prioritario, recordatorio.isPrioritario()));

        recordatorio.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, recordatorio.getObservaciones()));

        if (Company.isMalift()) {
            recordatorio.setEstado(ViewUtils.getSpinnerView(this, R.id.estado, recordatorio.getEstado()));
            recordatorio.setCodigoDepartamento(ViewUtils.getSpinnerView(this, R.id.departamento, recordatorio.getCodigoDepartamento()));
        } else if (Company.isEpsilon()) {

            // The situation comes from whichever of the two radios yields a value, trying the "S"
            // one first; when neither does, the stored situation is kept.
            String situacion = ViewUtils.getBooleanView(this, R.id.tipoRecParado, "S", null, null);
            if (situacion == null) {
                situacion = ViewUtils.getBooleanView(this, R.id.tipoRecReparacion, "R", null, null);
            }
            if (situacion != null) {
                recordatorio.setSituacion(situacion);
            }
        }

        if (Company.isGeXXI()) {
            recordatorio.setRecurso(ViewUtils.getSpinnerView(this, R.id.recurso, recordatorio.getRecurso()));
            recordatorio.setEstado(ViewUtils.getSpinnerView(this, R.id.situacion, recordatorio.getEstado()));
            recordatorio.setMaterial(ViewUtils.getBooleanView(this, R.id.material, recordatorio.isMaterial()));
            recordatorio.setTaller(ViewUtils.getBooleanView(this, R.id.taller, recordatorio.isTaller()));
        }

        if (Company.isJohima()) {
            recordatorio.setAccionComercial(ViewUtils.getBooleanView(this, R.id.accionComercial, recordatorio.isAccionComercial()));
        }

        // Maps the spinner label back to the origin code: "Técnico" gives "T", and anything else,
        // including an unknown label, gives "C".
        if (Company.isElevamon() || Company.isAlcala()) {

            String spdata = ViewUtils.getSpinnerView(this, R.id.sp_procedencia, "Comercial");

            String proc = "C";

            if (spdata != null) {
                if (spdata.equals("Comercial")) {
                    proc = "C";
                } else if (spdata.equals("Técnico")) {
                    proc = "T";
                }
            }

            recordatorio.setProcedencia(proc);
        }
    }

    /**
     * Collects every failed rule into one message, one rule per line, shows it as a toast and
     * returns true only when none failed; for example an empty text and a missing type give both
     * messages on separate lines.
     */
    private boolean validateModel() {

        boolean errors = false;
        String msg = "";

        if (StringUtils.isEmpty(recordatorio.getRecordatorio())) {
            msg += getResources().getText(R.string.msg_req_recordatorio);
            errors = true;
        }

        // For these flags the type is required only when type data exists locally, so an empty
        // type table never blocks a save.
        if ((Company.isHidrolift() || Company.isDomingo() || Company.isAlapont() || Company.isMelco() || Company.isSiyr()) && DataContext.getTipoRecordatorios().hasData() && StringUtils.isEmpty(recordatorio.getCodigoTipo())) {
            msg += (msg.isEmpty() ? "" : "\n") + "Debe informar el tipo de recordatorio";
            errors = true;
        }

        if (Company.isOmegaCanarias() && StringUtils.isEmpty(recordatorio.getCodigoOperarioDestino())) {
            msg += (!msg.isEmpty() ? "\n" : "") + "Debe informar el operario de destino";
            errors = true;
        }

        if (errors) {
            Toast.makeText(FichaRecordatorioActivity.this, msg, Toast.LENGTH_LONG).show();
        }

        return !errors;
    }

    /**
     * Returns true only when saveModel0 saved right away; false covers both failed validation and
     * a pending confirmation dialog, whose yes button calls saveModel0 later.
     */
    private boolean saveModel() {

        updateModel();

        if (!validateModel()) {
            return false;
        }

        // Under one flag a budget record on a device with contract type "TR" needs explicit
        // confirmation; answering no leaves the screen open without saving.
        if (recordatorio.isPresupuesto() && Company.isYelamos()) {

            if (aparato != null && StringUtils.isEquals(aparato.getTipoContrato(), "TR")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(FichaRecordatorioActivity.this);

                builder
                        .setMessage("Atención aparato TR, ¿desea continuar? ")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.si, (dialog, id) -> {

                            dialog.cancel();

                            saveModel0();
                        })
                        .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

                AlertDialog alert = builder.create();

                alert.show();

                return false;
            }
        }

        // Under one flag a record in status "DI" asks whether to send it again; yes resets the
        // status to "JZ" before saving, and no leaves the screen open without saving.
        if (Company.isDomingo() && StringUtils.isEquals(recordatorio.getStatus(), "DI")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(FichaRecordatorioActivity.this);

            builder
                    .setMessage("Ha modificado los datos!\n" + "¿Quiere volver a enviar este recordatorio al jefe de zona? ")
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.si, (dialog, id) -> {
                        recordatorio.setStatus("JZ");

                        dialog.cancel();

                        saveModel0();
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

            AlertDialog alert = builder.create();

            alert.show();

            return false;
        }

        return saveModel0();
    }

    private boolean saveModel0() {

        // The end date comes from the finished checkbox at save time, since finalizaRecordatorio
        // itself only stores observations.
        if (ViewUtils.getBooleanView(this, R.id.finalizado, false)) {
            recordatorio.setFechaFin(new Date());
        }

        // Related-entity fields are stored only when there is a tipo and idRel is above zero;
        // otherwise the record keeps what it already had.
        if (tipo != null && idRel > 0) {
            recordatorio.setTipo(tipo);
            recordatorio.setIdRel(idRel);
            recordatorio.setNumAvi(numAvi);
        }

        recordatorio.setFechaTraspaso(null);

        // Under one flag the status is taken from the chosen type's own value unless the status is
        // "DI"; after the "DI" dialog's yes, the status is already "JZ" by this point, so it is
        // replaced too.
        if (Company.isDomingo() && !StringUtils.isEmpty(recordatorio.getCodigoTipo())) {
            if (!StringUtils.isEquals(recordatorio.getStatus(), "DI")) {
                TipoRecordatorio tipoRecordatorio = DataContext.getTipoRecordatorios().getByCodigo(recordatorio.getCodigoTipo());
                if (tipoRecordatorio != null) {
                    recordatorio.setStatus(tipoRecordatorio.getTipoRecordatorio());
                }
            }

        }

        // update returns a count, and a value above zero counts as success, which starts a
        // background sync, returns RESULT_OK and closes the screen; zero shows an error and keeps
        // the screen open for another try.
        if (DataContext.getRecordatorios().update(recordatorio) > 0) {

            SyncTask syncTask = new SyncTask(this, R.string.forzando_sincronizacion, new OnSyncTaskEvent() {
                @Override
                public void onFinish() {
                }
            });

            syncTask.execute(5);

            setResult(Activity.RESULT_OK);

            finish();

            return true;
        } else {
            Toast.makeText(FichaRecordatorioActivity.this, R.string.msg_error_grabar_recordatorio, Toast.LENGTH_LONG).show();
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        // Se desactiva el botón atrás; se sale grabando o cancelando desde la barra
    }

    /**
     * Only records created here are deleted; an existing record keeps what is stored, including
     * observations already written by finalizaRecordatorio.
     */
    private void discardModel() {
        if (isNew) {
            DataContext.getRecordatorios().delete(recordatorio);
        }
    }

    //Mostrar operarios de la misma delegación
    private void showUsers() {

        String codigoOperario = DorderelApplication.getCodigoOperario();

        List<User> users = DataContext.getUsers().getAllBySameDelegacion(codigoOperario, false);

        // Unless the current operator is "3021", the picker list is cut down to that single user
        // under this flag.
        if (Company.isCamprubi()) {

            if (!codigoOperario.equals("3021")) {
                //Forzar al operario 3021
                User user = DataContext.getUsers().getByUsername("3021");
                users.clear();
                users.add(user);
            }
        }

        String[] usersList = DataContext.getUsers().getFriendlyList(users);

        // Under one flag an extra last entry offers all operators; it has no matching user, so the
        // click handler recognises it by position and stores "*" as the destination.
        if (Company.isBaseBertako()) {

            List<String> usuariosAndTodos = new ArrayList<>(Arrays.asList(usersList));

            usuariosAndTodos.add("Todos Operarios");

            usersList = usuariosAndTodos.toArray(new String[0]);
        }

        final List<User> listUsuarios = users;
        final String[] listaUsuariosDescr = usersList;

        AlertDialog.Builder builder = new AlertDialog.Builder(FichaRecordatorioActivity.this);
        builder.setTitle("Seleccione un operario")
                .setItems(listaUsuariosDescr, (dialog, which) -> {

                    // "Todos Operarios" es el último elemento de la lista
                    if (Company.isBaseBertako() && which == listaUsuariosDescr.length - 1) {
                        recordatorio.setCodigoOperarioDestino("*");
                        loadModel();
                    } else {
                        // which indexes users directly, so the labels from getFriendlyList must
                        // stay in the same order as the user list.
                        User user = listUsuarios.get(which);

                        if (user != null) {
                            recordatorio.setCodigoOperarioDestino(user.getUsername());
                            loadModel();
                        }
                    }

                });
        builder.create().show();
    }

    /**
     * Asks for closing observations with the current ones prefilled; yes stores them in the
     * database at once, and cancel unticks the box so it does not stay ticked without
     * confirmation.
     */
    private void finalizaRecordatorio(View view) {

        final CheckBox checkView = (CheckBox) view;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout view2 = new LinearLayout(this);
        view2.setOrientation(LinearLayout.VERTICAL);

        TextView txt = new TextView(this);
        txt.setText(R.string.observaciones);
        final EditText obs = new EditText(this);
        obs.setText(recordatorio.getObservaciones());
        obs.setMinLines(5);
        obs.setGravity(Gravity.TOP | Gravity.LEFT);

        view2.addView(txt);
        view2.addView(obs);

        builder
                .setView(view2)
                .setMessage(R.string.msg_finalizar_recordatorio)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> {

                    String observaciones = obs.getText().toString();

                    // The stored idDorderel is read again so that, if it changed in the database,
                    // this write keeps it instead of the value held since load.
                    Recordatorio rec = DataContext.getRecordatorios().getById(recordatorio.getId());

                    if (rec != null && rec.getIdDorderel() != recordatorio.getIdDorderel()) {
                        recordatorio.setIdDorderel(rec.getIdDorderel());
                    }

                    recordatorio.setObservaciones(observaciones);

                    // Written immediately, outside saveModel0, so the change stays stored even if
                    // the screen is cancelled afterwards.
                    DataContext.getRecordatorios().update(recordatorio);

                    ViewUtils.fillString(this, R.id.observaciones, observaciones);
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> {

                    checkView.setChecked(false);
                    dialog.cancel();
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    private void loadModelSiyr() {
    }

    /**
     * Bar action that opens the cancel confirmation.
     */
    private class CancelRecordatorioAction extends ActionBar.AbstractAction {

        public CancelRecordatorioAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            doCancel();
        }
    }

    /**
     * Home action that opens the save confirmation; onCreate adds it only when saving is allowed.
     */
    private class SaveRecordatorioAction extends ActionBar.AbstractAction {

        public SaveRecordatorioAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    /**
     * Loads the materials from the database the first time and caches them on the record, so later
     * calls keep the same list.
     */
    private void loadMateriales() {

        if (recordatorio.getMateriales() == null) {

            List<Material> materiales = DataContext.getMateriales().getByIdRecordatorio(recordatorio.getId());

            recordatorio.setMateriales(materiales);
        }
    }

    /**
     * Sets the destination to the operator of the device's zone and refreshes the widgets; without
     * a device nothing happens, and without a matching zone the destination stays as it was.
     */
    private void asignaOperarioZona() {

        if (aparato != null) {

            Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());

            if (zona != null) {
                recordatorio.setCodigoOperarioDestino(zona.getCodigoOperario());
            }

            loadModel();
        }
    }

}
