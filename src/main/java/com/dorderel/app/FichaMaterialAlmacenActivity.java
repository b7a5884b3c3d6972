/*
 * Edits one warehouse material request (MaterialAlmacen) across pages in a ViewPager: a header
 * page, a list of requested lines and, depending on company flags, a delivered-lines page and a
 * photo grid. onCreate picks the record from saved state, then intent extras, or creates and
 * stores a new one, then loads its lines and deliveries and decides readOnly from isNew,
 * asignarMaterial and the record's situation. The in-memory material is the state every page
 * shares: each tab change copies header widgets into it with updateModel and repaints them with
 * loadModel. Picker, camera, gallery and scanner activities return through onActivityResult, which
 * changes material; it is written through DataContext on creation, on save and in
 * onSaveInstanceState.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.MaterialesAlmacenAdapter;
import com.dorderel.app.adapters.MaterialesEntregadosAlmacenAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.MaterialAlmacen;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Leaving the screen goes through the action bar only, because onBackPressed does nothing; the
 * home action saves and the cancel action discards.
 */
public class FichaMaterialAlmacenActivity extends Activity {

    private static final String TAG = "FichaMaterialAlmacenActivity";

    /**
     * Page layouts and tab titles are parallel arrays by index, but onCreate removes or swaps
     * pages per company, so a tab position does not always match its index here.
     */
    private static final int[] CONTENT_VIEWS = { R.layout.materialesalmacen_edit_page, R.layout.materiales, R.layout.materiales_entregados };
    private static final int[] CONTENT_TITLES = { R.string.movimiento, R.string.materiales, R.string.entregados };

    /**
     * Request codes for startActivityForResult, each handled by a case in onActivityResult, along
     * with IntentIntegrator.REQUEST_CODE and the literal 888.
     */
    private static final int ALMACENES_ACTIVITY = 1;
    private static final int ARTICULOS_ACTIVITY = 3;
    private static final int SELECT_OT_ACTIVITY = 4;
    private static final int APARATOS_ACTIVITY = 5;
    private static final int OBSERVACIONES_FOTO_ACTIVITY = 8;
    private static final int SELECT_IMAGE_ACTIVITY = 99;
    private static final int CAPTURE_IMAGE_ACTIVITY = 100;

    /**
     * PARAM_ID, PARAM_IS_NEW and PARAM_IS_ASIGNACION_MATERIAL also serve as keys in the
     * saved-instance Bundle.
     */
    public static final String PARAM_ID = "ID";
    public static final String PARAM_IS_NEW = "PARAM_IS_NEW";
    public static final String PARAM_IDREL = "PARAM_IDREL";
    public static final String PARAM_PROCEDENCIA = "PARAM_PROCEDENCIA";
    public static final String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";
    public static final String PARAM_IS_ASIGNACION_MATERIAL = "PARAM_IS_ASIGNACION_MATERIAL";

    /**
     * Record under edit; onCreate leaves it non-null, and every later method uses it without a
     * null check.
     */
    private MaterialAlmacen material;

    private TabPageIndicator titleIndicator;
    /**
     * Root view of page 0, stored when the adapter creates that page; it stays null until then, so
     * the code that uses it checks for null first.
     */
    private View viewEditPage;

    /**
     * True when the lines and header may not be changed; computed at the end of onCreate and read
     * by the adapters, addMaterial and doCancel.
     */
    private boolean readOnly;
    private boolean asignarMaterial;

    private ViewsAdapter viewsAdapter;
    private ViewPager pager;

    private  boolean isNew;
    
    /**
     * Device resolved from material's device code; used only to fill the infoAparato text in
     * loadModel.
     */
    private Aparato aparato;

    /**
     * Target URI of the camera or gallery picture; it is kept in the saved state because the
     * activity can be recreated while the camera app is in front.
     */
    private Uri photoFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);

        ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
        bar.setTitle("Solicitud Material");
        // The online materials search action is added only under one company flag.
        if (Company.isElevabal())
            bar.addAction(new ShowMaterialesOnline());
        bar.addAction(new ShowAvisosPendientesAction(this));
        bar.addAction(new CancelMaterialAlmacenAction());

        ViewsAdapter adapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        // Once the page views exist, the model and the line list are painted, because loadModel
        // and loadMateriales find widgets through the activity and do nothing while those views
        // are missing.
        adapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            @Override
            public void onViewsLoaded() {
                loadModel();
                loadMateriales();
            }

            @Override
            public void onInstatiateItem(View view, int position) {
                // Page 1 (the lines) stays enabled even in read-only or assignment mode, because
                // MaterialesAlmacenAdapter receives readOnly and asignarMaterial and limits
                // editing itself.
                if (material != null && (readOnly || asignarMaterial) && position != 1) {
                    ViewUtils.enableControls(view, false);
                }
                if (position == 0) {
                    viewEditPage = view;

                    // el check urgente lo hago aparecer solo para Elevabal
                    if (Company.isElevabal()) {
                        View urgente = view.findViewById(R.id.urgente);
                        if (urgente != null) {
                            urgente.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // Saved state is read first, so a recreated activity reopens the same stored record; the
        // extras' PARAM_ID is only used when nothing was restored.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
            material = DataContext.getMaterialesAlmacen().getById(savedInstanceState.getInt(PARAM_ID));
            isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
            asignarMaterial = savedInstanceState.getBoolean(PARAM_IS_ASIGNACION_MATERIAL, false);
            photoFileUri = savedInstanceState.getParcelable("PHOTO_FILE_URI");
        } 

        String codigoAparato = null;
        String procedencia = null;
        int idRel = 0;

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (material == null && extras.containsKey(PARAM_ID)) {
                material = DataContext.getMaterialesAlmacen().getById(extras.getInt(PARAM_ID));
            }
            codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
            procedencia = extras.getString(PARAM_PROCEDENCIA);
            idRel = extras.getInt(PARAM_IDREL);
            asignarMaterial = extras.getBoolean(PARAM_IS_ASIGNACION_MATERIAL, false);
        }

        // OR-assignment: a restored isNew of true is kept, and any case where no record was
        // resolved also counts as new.
        isNew |= material == null;
        // Under this company flag isNew is recomputed from isEnviadoAlmacen, replacing the earlier
        // value, and a new request shows only the lines page (plus photos if the photo flag is
        // also set). Every other company gets the alternative header layout and never the
        // delivered page.
        if (Company.isAsvall()) {
        	if (material != null)
        		isNew = !material.isEnviadoAlmacen();
        	if (isNew) {
        		adapter.removePage(R.layout.materialesalmacen_edit_page);
        		adapter.removePage(R.layout.materiales_entregados);
        	}
        } 
        else {
        	adapter.changeLayout(R.layout.materialesalmacen_edit_page, R.layout.materialesalmacen_edit_page1);
            adapter.removePage(R.layout.materiales_entregados);
        }
        if (Company.isElevabal()) { // Elevabal requiere fotos!
        	adapter.addPage(this, R.layout.fotos_list, R.string.fotos);        	
        }
        
        pager = (ViewPager) findViewById(R.id.pager);
        // The offscreen limit equals the page count so every page stays attached; loadModel and
        // updateModel rely on this because they find widgets on any tab through the activity's
        // findViewById.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setAdapter(adapter);
        
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Positions here are after page removal: for example, with the alternative header plus
        // photos the pages are header, lines, photos, so position 2 runs loadFotos and
        // loadMaterialesEntregados simply finds no list.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrollStateChanged(int arg0) { }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }
            @Override
            public void onPageSelected(int arg0) {
                // Widget values are copied into material before repainting, otherwise loadModel
                // would overwrite what the user typed with the old model values.
                updateModel();
                loadModel();
                if (arg0 == 1) {
                    loadMateriales();
                } else if (arg0 == 2) {
                    loadMaterialesEntregados();
                }
                if (Company.isElevabal()) { // Elevabal requiere fotos!
	                if (arg0 == 2) {
	                    loadFotos();
	                }
                }
            }
        });

        // A fresh request gets a temporary code of "*" followed by the current epoch milliseconds
        // and is stored at once; discardModel deletes it again when a new request is cancelled.
        if (material == null) {
            material = new MaterialAlmacen();

            material.setCodMov("*" + new Date().getTime());
            material.setCodigoOperario(DorderelApplication.getCodigoOperario());
            material.setFecha(new Date());
            material.setFechaTraspaso(new Date());
            material.setTipo("R");
            material.setCodigoAparato(codigoAparato);
            material.setProcedencia(procedencia);
            material.setIdRel(idRel);

            DataContext.getMaterialesAlmacen().update(material);
        }

        // Lines and deliveries are always reloaded from storage by codMov, so in-memory edits from
        // a previous instance survive only if they were stored.
        material.setLineas(DataContext.getMaterialesAlmacen().getLineasByCodMov(material.getCodMov()));
        material.setEntregas(DataContext.getMaterialesAlmacen().getLineasEntregadasByCodMov(material.getCodMov()));
        readOnly = !isNew && !asignarMaterial;
        if (readOnly && (StringUtils.isEquals(material.getSituacion(), "P")
                || StringUtils.isEquals(material.getSituacion(), "D"))) {
            readOnly = false;
            // si todas las lineas están marcadas como preparadas y todas las lineas entregadas deja editarlo!
            for(LineaMaterialAlmacen l : material.getLineas()) {
                if (l.getCantidad() != l.getCantidad3()) {
                    readOnly = true;
                    break;
                }
            }
        }
  	    // Under this company flag the request is always editable, whatever the rule above decided.
  	    if (Company.isInyman()) {
  	        readOnly = false;        	
        }

        // The save action exists only when something can change; otherwise cancel is the only way
        // out.
        if (!readOnly || asignarMaterial) {
            bar.setHomeAction(new SaveMaterialAlmacenAction());
        }
        
        if (Company.isAsvall()) {
            ViewUtils.setVisibility(this, R.id.urgente, View.VISIBLE);
        }

        // aparato stays null when the request has no device code, and loadModel then skips the
        // info text.
        if (!StringUtils.isEmpty(material.getCodigoAparato())) {
            aparato = DataContext.getAparatos().getByCodigoAparato(material.getCodigoAparato());
        }
    }

    /**
     * Widget values are captured and the record is stored before its id is saved, so onCreate can
     * reload the same state through getById.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        updateModel();
        DataContext.getMaterialesAlmacen().update(material);

        outState.putInt(PARAM_ID, material.getId());
        outState.putBoolean(PARAM_IS_NEW, isNew);
        outState.putBoolean(PARAM_IS_ASIGNACION_MATERIAL, asignarMaterial);
        outState.putParcelable("PHOTO_FILE_URI", photoFileUri);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lines and deliveries are reloaded only when missing, so changes already held in memory
        // are not replaced by stored ones.
        if (material.getLineas() == null) {
            material.setLineas(DataContext.getMaterialesAlmacen().getLineasByCodMov(material.getCodMov()));
        }
        if (material.getEntregas() == null) {
            material.setEntregas(DataContext.getMaterialesAlmacen().getLineasEntregadasByCodMov(material.getCodMov()));
        }

        loadModel();
    }

    @Override
    public void onBackPressed() {
        // no permito salir con back!
    }
    
    /**
     * Close button; behaviour depends on readOnly, see doCancel.
     */
    private class CancelMaterialAlmacenAction extends ActionBar.AbstractAction {

        public CancelMaterialAlmacenAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            doCancel();
        }
    }

    private class ShowMaterialesOnline extends ActionBar.AbstractAction {

        public ShowMaterialesOnline() {
            super(R.drawable.ic_menu_search);
        }

        @Override
        public void performAction(View view) {
            loadMaterialOnline();
        }
    }

    /**
     * Opens OnlineActivity on a page built from the service base URL and the operator code, with
     * its own action bar actions hidden.
     */
    private void loadMaterialOnline() {
        String url = DorderelApplication.getServiceUrl() + "/Mobile/MaterialesAlmacen?name=MateriealesAlmacen&codigooperario=" + DorderelApplication.getCodigoOperario();

        Intent intent = new Intent().setClass(this, OnlineActivity.class);
        intent.putExtra("PARAM_TITLE", "ALMACENES");
        intent.putExtra("PARAM_URL", url);
        intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

        startActivity(intent);
    }

    private class SaveMaterialAlmacenAction extends ActionBar.AbstractAction {

        public SaveMaterialAlmacenAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    /**
     * The activity finishes only when saveModel returns true; a validation failure keeps the
     * screen open with the toast that validateModel shows.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea grabar la solicitud de material?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    if(saveModel()) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Read-only requests close at once with no confirmation; editable ones ask first and then let
     * discardModel delete the record only if it is new, so an existing request keeps whatever was
     * already stored.
     */
    private void doCancel() {
        if (!readOnly) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_cancelar_movimiento)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes, (dialog, id) -> {
                        discardModel();

                        setResult(RESULT_CANCELED);
                        finish();
                    })
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    /**
     * Rebinds a new adapter on each call over material.getLineas() itself, so quantity edits in
     * the list act on the model lines. The add button is hidden in read-only and assignment modes;
     * the scan button appears only in assignment mode and its result arrives under
     * IntentIntegrator.REQUEST_CODE.
     */
    private void loadMateriales() {
        ListView list = (ListView)findViewById(R.id.list_materiales);
        if (list != null) {
            list.setAdapter(new MaterialesAlmacenAdapter(this, R.layout.materiales_almacen_edit_row, material.getLineas(), readOnly, asignarMaterial));
            if (!readOnly && !asignarMaterial) {
                findViewById(R.id.btnAddMaterial).setOnClickListener(v -> showArticulos());
            } else {
                findViewById(R.id.btnAddMaterial).setVisibility(View.INVISIBLE);
            }
            if (asignarMaterial) {
                findViewById(R.id.btnBarcodeArt).setVisibility(View.VISIBLE);
                findViewById(R.id.btnBarcodeArt).setOnClickListener(v -> {
                    IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.initiateScan();
                });
            }
        }
    }

    private void loadMaterialesEntregados() {
        ListView list = (ListView)findViewById(R.id.list_materiales_entregados);
        if (list != null) {
            // Delivered lines are editable only for an existing request that is not yet marked as
            // received.
            list.setAdapter(new MaterialesEntregadosAlmacenAdapter(this, R.layout.materiales_entregados_row, material.getEntregas(), (!isNew && !material.isRecibido())));
        }
    }

    /**
     * The extras ask the article picker for movement and request mode; the chosen article comes
     * back under ARTICULOS_ACTIVITY.
     */
    private void showArticulos() {
        Intent intent = new Intent(this, ArticulosActivity.class);
        intent.putExtra("PARAM_MOVIMIENTO", true);
        intent.putExtra("PARAM_SOLICITUD", true);
        startActivityForResult(intent, ARTICULOS_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ARTICULOS_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    // The warehouse code extra goes to addArticulo as the warehouse for the stock
                    // query. The line is added asynchronously, so the loadMateriales call right
                    // after it runs before the new line exists; the async path refreshes the list
                    // later through notifyDataSetChanged.
                    String codigo = data.getStringExtra("CodigoArticulo");
                    String descripcion = data.getStringExtra("DescripcionArticulo");
                    String contador = data.getStringExtra("CodigoAlmacen");
                    addArticulo(codigo, descripcion, contador);

                    loadMateriales();
                }
                break;
            }

            // Camera results rely on photoFileUri set before the launch, while gallery results
            // take the URI from data; the gallery button clears photoFileUri first, so a pick with
            // no data adds nothing. The photo is only appended to material's list here and is not
            // stored.
            case SELECT_IMAGE_ACTIVITY:
            case CAPTURE_IMAGE_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    if (requestCode == SELECT_IMAGE_ACTIVITY) {
                        if (data != null) {
                            photoFileUri = data.getData();
                        }
                    }

                    if (photoFileUri != null) {
                        String path;
                        if (requestCode == SELECT_IMAGE_ACTIVITY) {
                            // A gallery URI is resolved to a file path through Storage, while the
                            // camera URI points at a file, so its encoded path is used directly.
                            path = Storage.getRealPathFromURI(this, photoFileUri);
                        } else {
                            path = photoFileUri.getEncodedPath();
                        }

                        Foto foto = Foto.create(material);
                        foto.setNombre(path);
                        if (material.getCodigoAparato() != null)
                            foto.setCodigoAparato(material.getCodigoAparato());
                        if (material.getFotos() == null) {
                            List<Foto> listFotos = new ArrayList<>();
                            listFotos.add(foto);
                            material.setFotos(listFotos);
                        } else {
                            material.getFotos().add(foto);
                        }
                        loadFotos();
                    }
                } else {
                    // A cancelled camera or gallery action shows the same toast for both.
                    Toast.makeText(this, R.string.no_realizar_foto, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case OBSERVACIONES_FOTO_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A missing id extra defaults to -1, which asignaObservacionesFoto
                        // ignores.
                        asignaObservacionesFoto(
                            data.getIntExtra("PARAM_RESULT_ID", -1),
                            data.getStringExtra("PARAM_RESULT_OBSERVACIONES")
                        );
                    }
                }
                break;
            }

            // The scanned barcode is looked up as an article id; a match asks the line adapter to
            // edit that article's quantity, otherwise a toast reports an unknown article or an
            // invalid scan.
            case IntentIntegrator.REQUEST_CODE:
                IntentResult scanResult = IntentIntegrator.parseActivityResult(
                        requestCode, resultCode, data);
                BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
                if (barcodeInfo.isValid()) {
                    Articulo articulo = DataContext.getArticulos().getById(barcodeInfo.getBarcode());
                    if (articulo!= null) {
                        ListView list = (ListView) findViewById(R.id.list_materiales);
                        if (list != null) {
                            MaterialesAlmacenAdapter adapter = (MaterialesAlmacenAdapter)list.getAdapter();
                            adapter.editCantidad(articulo.getCodigo());
                        }
                    } else {
                        Toast.makeText(this, "Artículo inexistente!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
                }
                break;

            case SELECT_OT_ACTIVITY: {
                if (resultCode == RESULT_OK) {
                    // Copies the work order's year (as a string), business, number and id; the
                    // device is replaced only when the order carries a non-empty device code.
                    OrdenTrabajo ordenTrabajo = (OrdenTrabajo)data.getSerializableExtra("PARAM_OT");
                    if (ordenTrabajo != null) {
                        material.setEjeOT(String.valueOf(ordenTrabajo.getEjercicio()));
                        material.setNegOT(ordenTrabajo.getNegocio());
                        material.setNumOT(ordenTrabajo.getNumOT());
                        material.setIdOT(ordenTrabajo.getIdOT());

                        if (!StringUtils.isEmpty(ordenTrabajo.getCodigoAparato())) {
                            material.setCodigoAparato(ordenTrabajo.getCodigoAparato());
                            aparato = DataContext.getAparatos().getByCodigoAparato(material.getCodigoAparato());
                        }
                    }
                    loadModel();
                }
                break;
            }

            // A RESULT_DATE extra in epoch milliseconds becomes the delivery date; the 0 default
            // applies only if the extra is absent.
            case 888: {
                if (resultCode == RESULT_OK && data != null) {
                    long millis = data.getLongExtra("RESULT_DATE", 0);
                    Date date = new Date(millis);
                    material.setFechaEntrega(date);
                    loadModel();
                }
                break;
            }
            case APARATOS_ACTIVITY: {
                if (resultCode == RESULT_OK && data != null) {
                    String codigoAparato = data.getStringExtra("CodigoAparato");
                    material.setCodigoAparato(codigoAparato);
                    aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
                    loadModel();
                }
                break;
            }
        }
    }

    /**
     * Ids of 0 or less are ignored, so photos never stored (id 0) cannot match. loadFotos runs
     * first to fill material's photo list from storage when it is still null; the matching photo
     * is then updated and stored on its own.
     */
    private void asignaObservacionesFoto(int idFoto, String observaciones) {
        if (idFoto <= 0) {
            return;
        }
        loadFotos();
        if (material.getFotos() == null)
            return;
        for (Foto foto : material.getFotos()) {
            if (foto.getId() == idFoto) {
                foto.setObservaciones(observaciones);
                DataContext.getFotos().update(foto);
                break;
            }
        }
    }

    /**
     * The stock query runs on a background thread through SyncData; an empty warehouse code is
     * replaced by the literal "*PRI*". onPostExecute runs on the UI thread and hands the result to
     * the double overload, which changes the lines.
     */
    private void addArticulo(final String codigo, final String descripcion, final String codigoAlmacen) {
        AsyncTask<Void, Void, Double> task = new AsyncTask<Void, Void, Double>() {
            @Override
            protected Double doInBackground(Void... params) {
                SyncData sync = new SyncData(FichaMaterialAlmacenActivity.this);
                return sync.getStock(codigo, StringUtils.isEmpty(codigoAlmacen) ? "*PRI*" : codigoAlmacen);
            }

            @Override
            protected void onPostExecute(Double stock) {
                addArticulo(codigo, descripcion, stock);
            }
        };

        task.execute();
    }

    /**
     * Resolves the article by code; when the code is unknown but a description is given, a
     * code-less Articulo is built so addMaterial matches lines by description instead. The list
     * adapter is then told its data changed.
     */
    private void addArticulo(String codigo, String descripcion, double stock) {
        Articulo articulo = null;
        if (codigo != null) {
            articulo = DataContext.getArticulos().getById(codigo);
        }
        if (articulo == null && descripcion != null) {
            articulo = new Articulo();
            articulo.setDescripcion(descripcion);
        }
        addMaterial(articulo, stock);

        ListView list = (ListView)findViewById(R.id.list_materiales);
        if (list != null) {
            MaterialesAlmacenAdapter adapter = (MaterialesAlmacenAdapter)list.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one unit of the article: an existing line with the same code (or the same description
     * when the article has no code) is reused, otherwise a new line is created with the fetched
     * stock. Adding the same code twice gives one line with cantidad 2. When editable, cantidad3
     * mirrors cantidad, which is the equality the readOnly rule in onCreate checks.
     * material.getLineas() must be non-null, as onCreate ensures.
     */
    public void addMaterial(Articulo articulo, Double stock) {
        if (articulo == null) {
            return;
        }
        boolean searchByDescripcion = articulo.getCodigo() == null;
        LineaMaterialAlmacen linea = null;
        Iterator<LineaMaterialAlmacen> iter = material.getLineas().iterator();
        while(iter.hasNext()) {
            LineaMaterialAlmacen l = iter.next();
            if (!searchByDescripcion && StringUtils.isEquals(l.getCodigoArticulo(), articulo.getCodigo())
                    || searchByDescripcion && StringUtils.isEquals(l.getDescripcionArticulo(), articulo.getDescripcion())) {
                linea = l;
                break;
            }
        }
        if (linea == null) {
            linea = new LineaMaterialAlmacen();
            linea.setCodMov(material.getCodMov());
            linea.setCodigoArticulo(articulo.getCodigo());
            // Under this company flag the line description is stored in upper case.
            if (Company.isExcel())
                linea.setDescripcionArticulo(articulo.getDescripcion().toUpperCase());
            else
                linea.setDescripcionArticulo(articulo.getDescripcion());
            linea.setStock(stock);
            material.getLineas().add(linea);
        }
        linea.setCantidad(linea.getCantidad() + 1);
        if (!readOnly) {
            linea.setCantidad3(linea.getCantidad());
        }
    }

    /**
     * Repaints the header page from material and attaches its click listeners again, replacing
     * earlier ones; widgets missing from the current layout are skipped through null checks.
     */
    private void loadModel() {

        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        if (Company.isAutesa() || Company.isInyman()) {
            ViewUtils.setVisibility(this, R.id.btnClearAparatos, View.VISIBLE);
        }

        // A new request shows no code, so its temporary "*"-prefixed code stays hidden.
        if (!isNew) {
            ViewUtils.fillString(this, R.id.codmov, material.getCodMov());
        }
        ViewUtils.fillString(this, R.id.fecha, dateFormat.format(material.getFecha()));
        ViewUtils.fillString(this, R.id.observaciones, material.getObservaciones());

        if (Company.isAsvall()) {
            ViewUtils.fillBoolean(this, R.id.urgente, material.isUrgente());
        }

        // el check urgente lo hago aparecer solo para Elevabal
        if (Company.isElevabal() && viewEditPage != null) {
            CheckBox chkUrgente = (CheckBox)viewEditPage.findViewById(R.id.urgente);
            if (chkUrgente != null) {
                ViewUtils.fillBoolean(this, chkUrgente.getId(), material.isUrgente());
            }
        }

        // The work order shows as year/business/number, for example "7/B/42"; with no number the
        // field is cleared.
        if (StringUtils.isEmpty(material.getNumOT())) {
            ViewUtils.fillString(this, R.id.fichaje_ot, null);
        } else {
            ViewUtils.fillString(this, R.id.fichaje_ot, String.format("%s/%s/%s", material.getEjeOT(), material.getNegOT(), material.getNumOT()));
        }

        ImageButton btnOts = (ImageButton)findViewById(R.id.btnOts);
        if (btnOts != null) {
            btnOts.setOnClickListener(v -> onShowOT(SELECT_OT_ACTIVITY));
        }

        ImageButton btnClearOts = (ImageButton)findViewById(R.id.btnClearOts);
        if (btnClearOts != null) {
            btnClearOts.setOnClickListener(v -> deleteOT());
        }

        ImageButton btnClearAparatos = (ImageButton)findViewById(R.id.btnClearAparatos);
        if (btnClearAparatos != null) {
            btnClearAparatos.setOnClickListener(v -> deleteAparato());
        }

        ViewUtils.fillString(this, R.id.codigoAparato, material.getCodigoAparato());
        // infoAparato is only written when a device is set, so clearing it is left to
        // deleteAparato.
        if (aparato != null) {
            ViewUtils.fillString(this, R.id.infoAparato, aparato.getInfo(true, true, true, true, Company.isBosa() || Company.isBosaWB(), null, true, false, Company.isGopla()));
        }

        ImageButton btnAparatos = (ImageButton)findViewById(R.id.btnAparatos);
        if (btnAparatos != null) {
            btnAparatos.setOnClickListener(v -> {
                Intent intent = new Intent(this, AparatosActivity.class);
                intent.putExtra("CREATE_ONLY", false);
                startActivityForResult(intent, APARATOS_ACTIVITY);
            });
        }

        TextView viewFechaEntrega = (TextView)findViewById(R.id.fecha_entrega);
        if (viewFechaEntrega != null) {
            // Tapping the delivery date passes the current date to ViewUtils.showDateTime.
            viewFechaEntrega.setOnClickListener(v -> {
                ViewUtils.showDateTime(this, material.getFechaEntrega());
            });
        }
        if (material.getFechaEntrega() != null) {
            ViewUtils.fillString(this, R.id.fecha_entrega, dateFormat.format(material.getFechaEntrega()));
        } else {
            ViewUtils.fillString(this, R.id.fecha_entrega, null);
        }
        // Under this company flag only the label text of the delivery date changes.
        if (Company.isSerki()) {
            ViewUtils.fillString(this, R.id.fecha_entrega_text, "Fecha Prevista de Entrega");
        }

        ViewUtils.hideKeyboard(this);
    }

    /**
     * Photos are loaded from storage by the request id only while material's list is null; later
     * calls reuse the in-memory list, which also holds photos not yet stored. Both add buttons are
     * active only while fechaFin is null and are hidden afterwards.
     */
    private void loadFotos() {
        List<Foto> fotos = material.getFotos();
        if (fotos == null) {
            fotos = DataContext.getFotos().getByIdMaterialAlmacen(material.getId());
            material.setFotos(fotos);
        }

        FotosAdapter fotosAdapter = new FotosAdapter(this, fotos, deleteFotoListener);
        GridView grid = (GridView)findViewById(R.id.fotos);
        if (grid != null)
            grid.setAdapter(fotosAdapter);

        ImageButton button = (ImageButton) findViewById(R.id.btnFoto);
        if (button != null) {
            if (material.getFechaFin() == null) {
                button.setOnClickListener(v -> {
                    // If Storage returns no file URI the camera is not launched.
                    photoFileUri = Storage.getImageFileUri("MA");
                    if (photoFileUri != null) {
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
                        startActivityForResult(captureIntent, CAPTURE_IMAGE_ACTIVITY);
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }

        button = (ImageButton) findViewById(R.id.btnSelectFoto);
        if (button != null) {
            if (material.getFechaFin() == null) {
                button.setOnClickListener(v -> {
                    // Clearing the URI keeps a stale camera URI from being used when the gallery
                    // returns no data.
                    photoFileUri = null;
                    Intent selectIntent = new Intent(Intent.ACTION_PICK);
                    selectIntent.setType("image/*");
                    startActivityForResult(selectIntent, SELECT_IMAGE_ACTIVITY);
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Long-pressing a photo opens a menu whose entries depend on fechaFin: while open, 0 edits
     * observations, 1 views and 2 deletes; once closed, 0 views and 1 marks the photo as not sent.
     * Views without a tag are not handled, and returning true consumes the long click.
     */
    private final View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view.getTag() == null) return false;

            final Foto foto = (Foto)view.getTag();
            AlertDialog.Builder builder = new AlertDialog.Builder(FichaMaterialAlmacenActivity.this);
            builder.setTitle(R.string.opciones_foto)
                    .setItems(material.getFechaFin() == null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, (dialog, which) -> {
                        boolean showObservaciones = material.getFechaFin() == null;
                        if (which == 0 && showObservaciones) {
                            Intent intent = new Intent(FichaMaterialAlmacenActivity.this, FichaObservacionesActivity.class);
                            intent.putExtra("PARAM_TITLE", FichaMaterialAlmacenActivity.this.getString(R.string.obs_foto));
                            intent.putExtra("PARAM_ID", foto.getId());
                            intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                            startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);

                        } else if ((which == 1 && showObservaciones) || (which == 0 && !showObservaciones)) {
                            ViewUtils.openImageWithDefaultViewer(FichaMaterialAlmacenActivity.this, foto.getNombre());

                        } else if (which == 2 && showObservaciones) {

                            // The photo is removed from the list, and deleted from storage only if
                            // it has an id.
                            material.getFotos().remove(foto);
                            if (foto.getId() > 0)
                                DataContext.getFotos().delete(foto);
                            loadFotos();

                        } else if (which == 1 && !showObservaciones) {

                            DataContext.getFotos().markAsNotSended("id", foto.getId());

                        }
                    })
                    .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

            AlertDialog alert = builder.create();
            alert.show();

            return true;
        }
    };

    /**
     * Copies editable header values back into material; each getter gets the current model value
     * as its third argument, and the urgent flag is read only under the company flags that show
     * it.
     */
    private void updateModel() {

        material.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, material.getObservaciones()));
        if (Company.isAsvall()) {
            material.setUrgente(ViewUtils.getBooleanView(this, R.id.urgente, material.isUrgente()));
        }

        // el check urgente lo hago aparecer solo para Elevabal
        if (Company.isElevabal() && viewEditPage != null) {
            CheckBox chkUrgente = (CheckBox)viewEditPage.findViewById(R.id.urgente);
            if (chkUrgente != null) {
                material.setUrgente(chkUrgente.isChecked());
            }
        }
    }

    /**
     * The only rule is that at least one line exists; the message is shown as a toast.
     */
    private boolean validateModel() {
        boolean error = false;
        String message = "";

        if (material.getLineas() == null || material.getLineas().isEmpty()) {
            error = true;
            message = "Debe introducir materiales!\n";
        }

        if (error) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        return !error;
    }

    /**
     * updateModel runs first so the validated and stored values include the last edits. Outside
     * one company flag, fechaTraspaso, set on creation, is cleared before storing.
     */
    private boolean saveModel() {
        updateModel();

        if (!validateModel()) {
            return false;
        }

        if (!Company.isAsvall()) {
            material.setFechaTraspaso(null);
        }
        DataContext.getMaterialesAlmacen().update(material);

        return true;
    }

    /**
     * Only new requests are deleted; cancelling an existing request leaves its stored record as it
     * is.
     */
    private void discardModel() {
        if (isNew) {
            DataContext.getMaterialesAlmacen().delete(material);
        }
    }

    /**
     * Under one company flag the OT picker is asked for assigned orders only.
     */
    private void onShowOT(int requestCode) {
        Intent intent = new Intent(this, OtSelectOnlineList.class);
        if (Company.isSerki()) {
    		intent.putExtra("PARAM_ASIGNADAS", true);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Clears all four work-order fields; idOT goes back to 0 instead of null.
     */
    private void deleteOT() {
        material.setEjeOT(null);
        material.setNegOT(null);
        material.setNumOT(null);
        material.setIdOT(0);
        loadModel();
    }

    /**
     * infoAparato is cleared here because loadModel writes it only when aparato is non-null.
     */
    private void deleteAparato() {
        aparato = null;
        material.setCodigoAparato(null);
        ViewUtils.fillString(this, R.id.infoAparato, "");
        loadModel();
    }

}
