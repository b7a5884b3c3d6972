/*
 * Android list screen from which a caller picks an article, or types a free-text one, and receives
 * the choice back as result extras. onCreate reads the mode flags first from saved state and then
 * from the launching intent, shows or hides controls per company flag, may start a sync, and calls
 * fillItems. fillItems chooses between a stock list (StockAdapter, String[] rows) and an article
 * list (ArticulosAdapter, Articulo rows) from the stock checkbox, the config and the mode. List
 * taps, barcode scans and lot scans all lead into selectItem, which may prompt for a reference or
 * a lot and call itself again before setResult and finish. The chosen warehouse is kept only as
 * the "code-description" text of descripcion_almacen, which getCodigoAlmacen parses back into a
 * code.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorderel.app.adapters.ArticulosAdapter;
import com.dorderel.app.adapters.StockAdapter;
import com.dorderel.config.MaterialesConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Almacen;
import com.dorderel.models.Articulo;
import com.dorderel.models.Stock;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.NetworkUtils;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implements OnItemSelectedListener so that one onItemSelected handles every family, subfamily and
 * group spinner registered in onCreate.
 */
public class ArticulosActivity extends ListActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Current list adapter, replaced on every fillItems call. It is either a StockAdapter or an
     * ArticulosAdapter, and both are cast to Filterable when the search text changes.
     */
    private BaseAdapter adapter;

    /**
     * Optional article location taken from the intent and passed unchanged to every
     * DataContext.getStock().getList query.
     */
    private String ubicacionArticulo;

    /**
     * Keys read from the launching intent extras and from the saved instance state.
     */
    public final static String PARAM_MOVIMIENTO = "PARAM_MOVIMIENTO";
    public final static String PARAM_SOLICITUD = "PARAM_SOLICITUD";
    public final static String PARAM_CODIGO_ALMACEN = "PARAM_CODIGO_ALMACEN";
    public final static String PARAM_UBICACION_ARTICULO = "PARAM_UBICACION_ARTICULO";
    public final static String PARAM_SHOW_OT = "PARAM_SHOW_OT";
    public final static String PARAM_SHOW_HERRAMIENTAS = "PARAM_SHOW_HERRAMIENTAS";
    public final static String PARAM_CONSULTA = "PARAM_CONSULTA";
    public final static String PARAM_SHOW_TEXTOS = "PARAM_SHOW_TEXTOS";
    public final static String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";
    public final static String PARAM_INDEX_OPERACION = "PARAM_INDEX_OPERACION";
    public final static String PARAM_CODIGO_ARTICULO_CB = "PARAM_CODIGO_ARTICULO_CB";

    /**
     * Keys of the result intent that selectItem and onAddDescription hand back to the caller.
     */
    public static final String CODIGO_ARTICULO = "CodigoArticulo";
    public static final String DESCRIPCION_ARTICULO = "DescripcionArticulo";
    public static final String CODIGO_ALMACEN = "CodigoAlmacen";
    public static final String EN_STOCK = "EnStock";
    public static final String VANDALISMO = "Vandalismo";
    public static final String SIN_CARGO = "SinCargo";
    public static final String PRECIO = "Precio";
    public static final String PROVISIONAL = "Provisional";
    public static final String TORMENTA = "Tormenta";
    public static final String LOTE = "Lote";
    public static final String REFERENCIAIMPORTACION = "ReferenciaImportacion";

    /**
     * Sent only for some companies, and filled from the stock quantity or from the fourth column
     * of a stock row.
     */
    public static final String CANTIDAD_MAX = "Maximo";

    /**
     * Filled from the local stock record's minimum, and only for two company flags.
     */
    public static final String CANTIDAD_MIN = "minimo";

    public static final String IS_RECORDATORIO = "Recordatorio";

    public static final String ELEMENTO_SEGURIDAD = "ElementoSeguridad";

    public static final String NUM_SERIE = "NumSerie";

    public static final String FACTURABLE = "Facturable";

    /**
     * Item ids for the list context menu, matched in onContextItemSelected.
     */
    private final static int CONSULTA_STOCK = 2;
    private final static int CONSULTA_FOTO = 3;
    private final static int CONSULTA_GESDOC = 4;

    /**
     * Request code for the warehouse picker. Its result rewrites descripcion_almacen and reloads
     * the list.
     */
    private static final int ALMACENES_ACTIVITY = 1;

    /**
     * The second scan code is one above the ZXing request code, so onActivityResult can tell an
     * article scan from a lot scan.
     */
    private static final int CB_END_REQUEST_CODE = IntentIntegrator.REQUEST_CODE;
    private static final int CB_LEER_LOTE = CB_END_REQUEST_CODE + 1;

    /**
     * Search box. Its text is also reapplied to each new adapter at the end of fillItems.
     */
    private EditText filterText;
    /**
     * Mirror of the search text. It starts empty, so fillItems keeps the family filter until the
     * user types.
     */
    private String filter = "";

    /**
     * Source warehouse code from the intent or saved state. It is read only when accederAlmacenes
     * is true, and it overrides the displayed warehouse in several queries.
     */
    private String fromAlmacen;
    private String fromAparato;
    /**
     * Operation index from the caller. Value 3 changes scanner, stock and sync behaviour for two
     * companies; 0 when not supplied.
     */
    private int fromOperacion = 0;
    /**
     * Company flags cached once in onCreate and reused by fillItems, onItemSelected and the result
     * builders.
     */
    private boolean isGexxi, isBeltran, isBidea, isMitopu, isJohima, isAlapont, isAberlift;

    //Contiene el código del artículo sobre el que vamos a leer el lote
    private String tmpArticuloId;

    /**
     * Evaluated when the instance is constructed, before onCreate, and controls whether the price
     * field is shown.
     */
    private final boolean hasImporte = Company.isNexoted();

    /**
     * Set only in the EC consult mode. It makes selectItem return at once, so tapping a row hands
     * nothing back.
     */
    private boolean soloConsulta = false;

    // Indica si en el modo de consulta queremos ver las herramientas
    private boolean showHerramientas = false;

    private boolean showOnlyOT = false;

    /**
     * Text-only mode from the intent. It hides the scanner and stock controls and is echoed back
     * in the result for one company.
     */
    private boolean showOnlyTextos = false;

    /** Indica si esta accediendo a la lista al desde el movimiento de un almacén a otro */
    private boolean isMovimiento;

    /** Indica si esta accediendo a la lista para una solicitud de material */
    private boolean isSolicitud;

    /** Indica si esta accediendo a la lista para buscar el material para un recordatorio */
    private boolean isRecordatorio;

    /**
     * Builds the screen in a fixed order: restore flags, then read intent extras, then
     * company-specific visibility, then listeners and spinner data, then an optional sync, then
     * the first fill. The last step can override earlier checkbox states.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isBeltran = Company.isBeltran();
        isBidea = Company.isBidea();
        isMitopu = Company.isMitopu();
        isJohima = Company.isJohima();
        isAlapont = Company.isAlapont();
        isGexxi = Company.isGeXXI();
        isAberlift = Company.isAbelift();

        // Two companies use an alternative layout that carries the cascading group spinners and
        // the Buscar button.
        int layoutId = R.layout.articulos_list;
        if (isBeltran || isAberlift)
            layoutId = R.layout.articulos_list_beltran;

        setContentView(layoutId);

        // The list gets a 2 px divider and built-in text filtering. A long press opens the context
        // menu built in onCreateContextMenu.
        getListView().setDividerHeight(2);
        getListView().setTextFilterEnabled(true);

        registerForContextMenu(getListView());

        // Filtro
        filterText = (EditText) findViewById(R.id.search_box);
        // On every keystroke the text is stored in filter and the current adapter is filtered in
        // place. For one company the list is also rebuilt, because fillItems drops the family
        // filter whenever search text is present.
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                filter = s.toString();
                if (adapter != null)
                    ((Filterable) adapter).getFilter().filter(s);

                if (Company.isOctavio()) {
                    fillItems(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Requested forced state of the stock checkbox. It is collected here and applied only at
        // the end of onCreate.
        boolean enStock = false;
        isMovimiento = false;
        // Only these companies take the source warehouse from the extras or the saved state. For
        // the rest fromAlmacen stays null.
        boolean accederAlmacenes = Company.isPolo() || Company.isExcel() || Company.isYelamos() ||
                Company.isRevizo() || Company.isEpsilon() || Company.isSoler() || Company.isOndo() || Company.isAsvall() || Company.isTeams() || Company.isDomingo();

        // Restore runs first and the intent extras are read afterwards, so after recreation any
        // key in the original intent overrides the restored value.
        if (savedInstanceState != null) {
            // The warehouse, stock, device, operation and pending-article values are restored only
            // inside this block. onSaveInstanceState always writes PARAM_MOVIMIENTO, so after a
            // save the block always runs.
            if (savedInstanceState.containsKey(PARAM_MOVIMIENTO)) {
                isMovimiento = savedInstanceState.getBoolean(PARAM_MOVIMIENTO, isMovimiento);

                if (accederAlmacenes && savedInstanceState.containsKey(PARAM_CODIGO_ALMACEN))
                    fromAlmacen = savedInstanceState.getString(PARAM_CODIGO_ALMACEN);

                if (savedInstanceState.containsKey(EN_STOCK))
                    enStock = savedInstanceState.getBoolean(EN_STOCK);

                // At most one of device code, operation index or pending barcode article is
                // restored, chosen by company in this order.
                if (Company.isEpsilon()) {
                    fromAparato = savedInstanceState.getString(PARAM_CODIGO_APARATO);
                } else if (Company.isExcel()) {
                    fromOperacion = savedInstanceState.getInt(PARAM_INDEX_OPERACION);
                }else if(Company.isCatalanaGrup()) {
                    tmpArticuloId = savedInstanceState.getString(PARAM_CODIGO_ARTICULO_CB);
                }
            }

            if (savedInstanceState.containsKey(PARAM_SOLICITUD)) {
                isSolicitud = savedInstanceState.getBoolean(PARAM_SOLICITUD, isSolicitud);
            }

            if (savedInstanceState.containsKey(IS_RECORDATORIO)) {
                isRecordatorio = savedInstanceState.getBoolean(IS_RECORDATORIO, isRecordatorio);
            }
        }

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {

                if (extras.containsKey(PARAM_MOVIMIENTO)) {
                    isMovimiento = extras.getBoolean(PARAM_MOVIMIENTO, isMovimiento);
                }

                if (extras.containsKey(IS_RECORDATORIO)) {
                    isRecordatorio = extras.getBoolean(IS_RECORDATORIO, isRecordatorio);
                }

                if (extras.containsKey(PARAM_SOLICITUD)) {
                    isSolicitud = extras.getBoolean(PARAM_SOLICITUD, isSolicitud);
                }

                if (extras.containsKey(PARAM_SHOW_HERRAMIENTAS)) {
                    showHerramientas = extras.getBoolean(PARAM_SHOW_HERRAMIENTAS, false);
                }

                if (extras.containsKey(PARAM_SHOW_OT)) {
                    showOnlyOT = extras.getBoolean(PARAM_SHOW_OT, false);
                }

                if (accederAlmacenes && extras.containsKey(PARAM_CODIGO_ALMACEN)) {
                    fromAlmacen = extras.getString(PARAM_CODIGO_ALMACEN);
                }

                if (extras.containsKey(PARAM_SHOW_TEXTOS)) {
                    showOnlyTextos = extras.getBoolean(PARAM_SHOW_TEXTOS, false);
                }

                if (Company.isEpsilon() && extras.containsKey(PARAM_CODIGO_APARATO)) {
                    fromAparato = extras.getString(PARAM_CODIGO_APARATO);
                }

                // The operation index is read from the extras for two companies, while saved state
                // restores it only for one.
                if (Company.isExcel() || Company.isAsvall()) {
                    if (extras.containsKey(PARAM_INDEX_OPERACION))
                        fromOperacion = extras.getInt(PARAM_INDEX_OPERACION);
                }

                // Consult-only mode is turned on by the extra value "1": the manual-add controls
                // are hidden and soloConsulta blocks selection.
                if (Company.isEC()) {
                    if (extras.containsKey(PARAM_CONSULTA)) {
                        if (StringUtils.isEquals(extras.getString(PARAM_CONSULTA), "1")) {
                            ViewUtils.setVisibility(this, View.GONE, R.id.descripcion_articulo, R.id.btnAdd, R.id.vandalismo);

                            soloConsulta = true;
                        }
                    }
                }

                if (extras.containsKey(PARAM_UBICACION_ARTICULO)) {
                    ubicacionArticulo = extras.getString(PARAM_UBICACION_ARTICULO);
                }

                if (extras.containsKey(EN_STOCK)) {
                    enStock = extras.getBoolean(EN_STOCK);
                }
            }
        }

        // The config can make the stock checkbox start unchecked. Its state decides which query
        // branch fillItems takes.
        if (MaterialesConfig.materialesConfig().stockDesmarcadoPorDefecto()) {
            ViewUtils.fillBoolean(this, R.id.enStock, false);
        }

        if (Company.isCume24() || Company.isExcel() || Company.isEnier() || Company.isAscensur() || Company.isMecleven() || Company.isCatalanaGrup()) {
            ViewUtils.setVisibility(this, R.id.enStock, View.GONE);
        }
        if (isAberlift) {
            ViewUtils.setVisibility(this, R.id.select_grupo6, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.lblnivel6, View.VISIBLE);
        }

        if (Company.isBaseRetec() || Company.isAlapontSL()) {
            ViewUtils.setVisibility(this, R.id.pnlAlmacen, View.GONE);
        }

        // This company gets a spare-part type spinner. Its position toggles between manual entry
        // and barcode entry through disableOpcionesArticulo.
        if (Company.isExcel()) {
            ViewUtils.setVisibility(this, R.id.frame_repuestos, View.VISIBLE);

            ViewUtils.fillSpinner(this, R.id.select_tipo_repuesto, R.array.tipo_repuesto_array);

            Spinner spinner = (Spinner) findViewById(R.id.select_tipo_repuesto);
            if (spinner != null) {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, View view, final int pos,
                                               final long id) {
                        disableOpcionesArticulo(pos);
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {

                    }
                });
            }
        }

        // This company hides the whole list and its filters, leaving the barcode button at full
        // width as the only way to pick.
        if (Company.isAsmon()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.pnlOptions, R.id.select_familia, R.id.select_familia_text, R.id.search_box, R.id.frame_list);
            ViewUtils.setWidthMatchParent(this, R.id.btnBarcode);
        }

        if (isRecordatorio) {
            ViewUtils.setVisibility(this, R.id.enStock, View.GONE);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        if (Company.isEpsilon() || Company.isCCMedico() || Company.isCatalanaGrup() || Company.isImeleva()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        } else if (Company.isElevabal()) {
            ViewUtils.setText(this, R.id.vandalismo, "Uso inadecuado");
        } else if (Company.isValida()) {
            ViewUtils.setVisibility(this, R.id.descripcion, View.GONE);
            ViewUtils.setVisibility(this, R.id.pnlDescripcion, View.GONE);
        }

        // For this company the manual description is hidden and the warehouse field is read-only,
        // and no manual-add listener is attached.
        if (Company.isAsvall()) {
            ViewUtils.setVisibility(this, R.id.descripcion, View.GONE);
            ViewUtils.setVisibility(this, R.id.pnlDescripcion, View.GONE);

            // In a movement that is not a request, the stock box is hidden and cleared, so
            // fillItems goes to the non-stock branches.
            if (isMovimiento && !isSolicitud){
                ViewUtils.setVisibility(this, R.id.enStock, View.GONE);
                ViewUtils.fillBoolean(this, R.id.enStock, false);
            }

            if(isSolicitud){
                ViewUtils.setVisibility(this, R.id.enStock, View.GONE);
                ViewUtils.setVisibility(this, R.id.btnStock, View.GONE);
                ViewUtils.fillBoolean(this, R.id.enStock, false);
            }

            // Operation 3 also starts with the stock box cleared; fillItems then lists every
            // article for this company.
            if (fromOperacion == 3) {
                ViewUtils.fillBoolean(this, R.id.enStock, false);
            }

            ViewUtils.setEnabled(this, R.id.descripcion_almacen, false);
        } else {
            // Every other company can add a free-text article through onAddDescription.
            findViewById(R.id.btnAdd).setOnClickListener(view -> onAddDescription());

            if (Company.isDomingo() || Company.isValida()) {
                // For these companies the stock checkbox is disabled, so the user cannot change
                // its state here.
                ViewUtils.setEnabled(this, R.id.enStock, false); //el articulo manual por defecto no es stock
            } else if (Company.isBosa() || Company.isBosaWB() || Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()) {
                ViewUtils.setVisibility(this, R.id.sin_cargo, View.VISIBLE);
            }

            // The serial number field is shown disabled and enabled only while the
            // security-element box is checked. onAddDescription then requires a serial.
            if(Company.isBosaWB()) {
                ViewUtils.setVisibility(this, R.id.check_elemento_seguridad, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.pnl_num_serie, View.VISIBLE);
                ViewUtils.setEnabled(this, R.id.edit_num_serie, false);

                CheckBox checkBox = (CheckBox) findViewById(R.id.check_elemento_seguridad);

                if(checkBox != null) {
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        ViewUtils.setEnabled(this, R.id.edit_num_serie, isChecked);
                    });
                }
            }

        }

        if (isJohima) {
            ViewUtils.setText(this, R.id.select_familia_text, "Subfamília");
        }
        if (Company.isBamasa() || Company.isOnLevel() || Company.isAPM() || Company.isHerclem()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.select_subfamilia, R.id.select_subfamilia_text);
        }

        // The tools checkbox is shown only when the caller asked for tools. Toggling it updates
        // showHerramientas and rebuilds the list.
        if (Company.isCatalanaGrup()) {
            CheckBox checkBox = findViewById(R.id.herramienta);

            if (checkBox != null) {
                if (showHerramientas) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(showHerramientas);
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        showHerramientas = isChecked;
                        fillItems(false);
                    });
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }
        }

        // The warehouse shown comes from fromAlmacen for two companies and from the operator's own
        // warehouse otherwise. It is written as "code-description", the format getCodigoAlmacen
        // parses.
        ImageButton btnAlmacen = findViewById(R.id.btnAlmacen);
        String almacen = Company.isExcel() || Company.isTeams() ? fromAlmacen : DataContext.getUsers().getCodigoAlmacen(DorderelApplication.getCodigoOperario());
        if (almacen != null) {
            Almacen itemAlmacen = DataContext.getAlmacenes().getByCodigo(almacen);
            if (itemAlmacen != null)
                ViewUtils.fillString(this, R.id.descripcion_almacen, String.format("%s-%s", itemAlmacen.getCodigo(), itemAlmacen.getDescripcion()));
        }

        // Movements hide the warehouse and free-text panels. Elevabal instead keeps the free-text
        // panel with its own hint and locks the warehouse field.
        if (isMovimiento) {
            if (!Company.isElevabal()) {
                btnAlmacen.setVisibility(View.GONE);

                ViewUtils.setVisibility(this, R.id.pnlDescripcion, View.GONE);
                ViewUtils.setVisibility(this, R.id.descripcion, View.GONE);
                ViewUtils.setVisibility(this, R.id.pnlAlmacen, View.GONE);
                ViewUtils.setVisibility(this, R.id.textViewAlmacen, View.GONE);
            } else {
                ViewUtils.setText(this, R.id.descripcion, "Escriba el material que quiera añadir que no esté en la lista.");
                ViewUtils.setEnabled(this, R.id.descripcion_almacen, false);
            }
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }

        // This company shows the warehouse controls only in movement mode, overriding the settings
        // applied above.
        if (Company.isCume24()) {
            btnAlmacen.setVisibility(isMovimiento ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(this, R.id.pnlAlmacen, isMovimiento ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(this, R.id.textViewAlmacen, isMovimiento ? View.VISIBLE : View.GONE);
        }

        ImageButton btnBarcode = findViewById(R.id.btnBarcode);
        // The scanner button shows only when barcode reading is enabled in the application.
        btnBarcode.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);

        if (showOnlyTextos) {
            btnBarcode.setVisibility(View.GONE);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
            ViewUtils.setVisibility(this, R.id.enStock, View.GONE);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_familia_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_familia, View.GONE);
            ViewUtils.setVisibility(this, R.id.pnlAlmacen, View.GONE);
        }

        // Scanning outside a movement with the stock box checked needs a warehouse first, the same
        // rule selectItem checks later. The result comes back to onActivityResult under the ZXing
        // request code.
        btnBarcode.setOnClickListener(view -> {
            String almacen1 = ViewUtils.getStringView(ArticulosActivity.this, R.id.descripcion_almacen, null);
            if (!isMovimiento && ViewUtils.getBooleanView(ArticulosActivity.this, R.id.enStock, true) && StringUtils.isEmpty(almacen1)) {
                Toast.makeText(ArticulosActivity.this, R.string.msg_req_almacen, Toast.LENGTH_LONG).show();
                return;
            }

            // Inicializar
            IntentIntegrator integrator = new IntentIntegrator(ArticulosActivity.this);
            integrator.initiateScan();
        });


        // Whether the user may change the warehouse. Without permission the picker button is
        // hidden and the field is locked.
        boolean modificarAlmacen = DorderelApplication.isModificarAlmacen();
        // Stock-selection mode 1 (or Excelsior) makes the stock checkbox rebuild the list through
        // enStockListener and shows the button that asks to refresh stock.
        if (DorderelApplication.getConfig().getTipoSeleccionArticulos() == 1 || Company.isExcelsior()) {
            CheckBox checkBox = ((CheckBox) findViewById(R.id.enStock));
            checkBox.setOnCheckedChangeListener(enStockListener);

            ViewUtils.setVisibility(this, R.id.btnStock, View.VISIBLE);

            if (Company.isCiasur()) {
                checkBox.setChecked(false);
            }

            findViewById(R.id.btnStock).setOnClickListener(view -> actualizaStock());
        }

        // Requests for this company hide the stock controls again, after the block above may have
        // shown btnStock.
        if (Company.isAsvall() && isSolicitud) {
            ViewUtils.setVisibility(this, R.id.enStock, View.GONE);

            ViewUtils.setVisibility(this, R.id.btnStock, View.GONE);
        }

        // This company reuses the stock button to refresh the article catalogue instead of stock.
        if (Company.isRamaseGa()) {
            ViewUtils.setVisibility(this, R.id.btnStock, View.VISIBLE);
            findViewById(R.id.btnStock).setOnClickListener(view -> actualizaArticulos());
        } else if (Company.isServel()) {
            ViewUtils.setVisibility(this, R.id.enStock, View.GONE);
            ViewUtils.setVisibility(this, R.id.pnlOptions2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.tormenta, View.GONE);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        } else if (Company.isLazaro()){
            ViewUtils.setVisibility(ArticulosActivity.this, R.id.enStock, View.GONE);
        } else if (Company.isDepablos()) {
            ViewUtils.setVisibility(ArticulosActivity.this, R.id.vandalismo, View.GONE);
        }

        // When the config forbids uncoded articles, the free-text panel is hidden, so only listed
        // or scanned articles can be returned.
        if (DorderelApplication.getConfig().isNoPermitirArticulosIncodificados()) {
            ViewUtils.setVisibility(this, R.id.descripcion, View.GONE);
            ViewUtils.setVisibility(this, R.id.pnlDescripcion, View.GONE);
        }

        if (Company.isUp()) {
            ViewUtils.setVisibility(this, R.id.pnlDescripcion, View.GONE);
        }

        if (modificarAlmacen) {
            btnAlmacen.setOnClickListener(view -> {
                // Serki shows a password dialog before changing the warehouse. Its accept button
                // opens the warehouse list only on the right password.
                if (Company.isSerki()) {
                    ModificarAlmacenAccess();
                } else {
                    onShowAlmacenes();
                }
            });
        } else {
            btnAlmacen.setVisibility(View.GONE);
            ViewUtils.setEnabled(this, R.id.descripcion_almacen, false);
        }

        // Cascading group mode: only the first level is loaded, with a null parent. Every level
        // spinner shares this activity's listener, and the list fills only when Buscar is pressed.
        if (isBeltran) {
            loadGrupos(1, null, R.id.select_grupo);

            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo, this);
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo2, this);
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo3, this);
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo4, this);
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo5, this);

            findViewById(R.id.btnBuscar).setOnClickListener(view -> fillItems(true));
        } else if (isAberlift) {
            loadGrupos(1, null, R.id.select_grupo);

            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo, this);
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo2, this);
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo3, this);
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo4, this);
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo5, this);
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo6, this);

            findViewById(R.id.btnBuscar).setOnClickListener(view -> fillItems(true));
        } else {
            String[] list;

            // One company fills the family spinner with subfamilies instead. fillItems then reads
            // that spinner as the subfamily.
            if (!isJohima) {
                list = DataContext.getArticulos().getFamiliasAsArray(0);
            } else {
                list = DataContext.getArticulos().getAllSubFamiliasAsArray(2);
            }

            // These two companies get four fixed labels, which fillItems maps to one-letter codes.
            if (Company.isInmape() || Company.isHerco()) {
                list = new String[]{"Todos", "Puertas", "Ascensores", "Iluminación"};

            }
            // Companies with a subfamily spinner reload it, and the brand list, through
            // reloadSubniveles whenever family or subfamily changes.
            if (isGexxi || Company.isBamasa() || Company.isOnLevel() || Company.isAPM() || Company.isHerclem()) {
                ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_subfamilia, this);
            }
            if (isGexxi) {
                ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo, this);
            }
            ViewUtils.setSpinnerAdapter(this, R.id.select_familia, list);
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_familia, this);

            // Two extra parameter spinners are filled from parameter levels 0 and 1, and fillItems
            // uses them as grupo and grupo2.
            if (isBidea || isMitopu) {
                ViewUtils.setVisibility(this, R.id.lbl_select_grupo, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.select_grupo, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.lbl_select_grupo2, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.select_grupo2, View.VISIBLE);

                ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo, this);
                ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_grupo2, this);

                loadParametros(0, R.id.select_grupo);
                loadParametros(1, R.id.select_grupo2);
            }

            // The vandalism checkbox is relabelled, and then hidden again for one of the two
            // companies.
            if (isAlapont || Company.isGta()) {
                ViewUtils.setText(this, R.id.vandalismo, "Facturable");
            }
            if (isAlapont) {
                ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
            }
        }

        // Reveals the filter panel that fillItems(true) collapsed behind this button.
        findViewById(R.id.btnVerFiltros).setOnClickListener(view -> {
            ViewUtils.setVisibility(this, R.id.btnVerFiltros, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_filtros, View.VISIBLE);
        });

        // Sincronizacion previa segun la empresa
        if (Company.isAsvall()) {
            // nextInt(5) returns 0 to 4, so the article sync starts on about one screen opening in
            // five, with a refill when it finishes.
            Random rnd = new Random();
            if(rnd.nextInt(5) == 0) {
                new SyncTask(this, R.string.sync_articulos, new OnSyncTaskEvent() {
                    @Override
                    public void onFinish() {
                        fillItems(false);
                    }
                }).execute(2);
            }
        } else if (Company.isExcel() || Company.isSoler() || Company.isOndo()) {
            // The sync tag carries fromAlmacen into SyncTask, and the list is rebuilt when the
            // task reports it has finished.
            SyncTask syncData = new SyncTask(ArticulosActivity.this, R.string.sync_dorderel, new OnSyncTaskEvent() {
                @Override
                public void onFinish() {
                    fillItems(false);
                }
            });

            syncData.setTag(fromAlmacen);
            syncData.execute(12);
        } else if (Company.isEpsilon() && !StringUtils.isEmpty(fromAlmacen) && !StringUtils.isEmpty(fromAparato)) {
            // Sincronizacion del stock de cada artículo perteneciente al aparato
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    SyncData syncData = new SyncData(ArticulosActivity.this);

                    // Sincronizar stock de los materiales del aparato
                    syncData.syncStockEpsilonArticuloAlmacen(fromAlmacen, fromAparato);

                    return "";
                }

                @Override
                protected void onPostExecute(String resp) {
                    // Mostramos los materiales del aparato
                    fillItems(false);
                }
            }.execute();
        } else {
            if (Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isElevabal()) {
                SyncTask syncData = new SyncTask(ArticulosActivity.this, R.string.actualizar_stock, new OnSyncTaskEvent() {
                    @Override
                    public void onFinish() {
                        fillItems(false);
                    }
                });

                // Here the tag is the operator's warehouse code and not fromAlmacen.
                syncData.setTag(DataContext.getUsers().getCodigoAlmacen(DorderelApplication.getCodigoOperario()));
                syncData.execute(45);
            }
        }

        // Group-mode companies wait for Buscar, and Epsilon waits for its sync, so only the rest
        // fill immediately.
        if (!isBeltran && !isAberlift && !Company.isEpsilon()) {
            fillItems(false);
        }

        ViewUtils.hideKeyboard(this);

        // Nada más al irrumpir la pantalla, se abre el visor de código de barras para leer el código de barras del material
        if (Company.isExcel() && fromOperacion == 3) {
            btnBarcode.performClick();
        }

        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.pnlDescripcion, R.id.btnStock, R.id.select_familia_text, R.id.select_familia, R.id.pnlAlmacen, R.id.textViewAlmacen);
        }

        if (hasImporte)
            ViewUtils.setVisibility(this, R.id.importe_articulo, View.VISIBLE);

        if (Company.isOnLevel()) ViewUtils.setVisibility(this, R.id.frame_facturable, View.VISIBLE);

        // Applied last, so a caller's EN_STOCK true wins over the config default and the company
        // branches above, and the box is then locked.
        if(enStock) {
            ViewUtils.fillBoolean(this, R.id.enStock, true);
            ViewUtils.setEnabled(this, R.id.enStock, false);
        }
    }


    /**
     * Position 1 of the spare-part spinner enables manual description entry and disables the
     * scanner. Any other position does the opposite.
     */
    private void disableOpcionesArticulo(int pos) {
        if (pos == 1) {
            ViewUtils.setEnabled(this, R.id.descripcion_articulo, true);
            ViewUtils.setEnabled(this, R.id.btnAdd, true);
            ViewUtils.setEnabled(this, R.id.btnBarcode, false);
        } else {
            ViewUtils.setEnabled(this, R.id.descripcion_articulo, false);
            ViewUtils.setEnabled(this, R.id.btnAdd, false);
            ViewUtils.setEnabled(this, R.id.btnBarcode, true);
        }
    }

    /**
     * The menu items depend only on company flags. The handler then assumes an adapter type for
     * some of them.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (Company.isElevan() || Company.isAtp())
            menu.add(0, CONSULTA_STOCK, 0, R.string.consulta_stock);
        // For Excel, photos are offered to one specific operator code, or whenever the operation
        // index is not 2.
        if (Company.isElco() || Company.isPolo() || Company.isInyman() || Company.isAutesa() ||
                Company.isAicon() || Company.isAlapont() || Company.isElevatex() || Company.isZaragozaERP()
                || Company.isSTI() || Company.isDelvalERP() || Company.isLevelMurcia() || Company.isLinde()
                || Company.isPascual() || Company.isDurango() || (Company.isExcel() && (StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "000013") || fromOperacion != 2)))
            menu.add(0, CONSULTA_FOTO, 0, "Ver Foto");
        if (Company.isAPM())
            menu.add(0, CONSULTA_GESDOC, 0, "Ver GesDoc");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position comes from the adapter context info of the long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case CONSULTA_STOCK:
                showStock(info.position);
                return true;
            case CONSULTA_FOTO:
                if (Company.isExcel()) {
                    // For Excel the item is read as a stock row, with the article code in column 0
                    // and the description in column 1.
                    String arr[] = (String[]) adapter.getItem(info.position);
                    showFoto(arr[0], arr[1]);
                } else {
                    showFoto(info.position);
                }

                return true;
            case CONSULTA_GESDOC:
                showGesdoc(info.position);

                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Only the movement flag, source warehouse, operation index and pending barcode article are
     * saved. The other mode flags come back from the intent on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(PARAM_MOVIMIENTO, isMovimiento);
        outState.putString(PARAM_CODIGO_ALMACEN, fromAlmacen);
        outState.putInt(PARAM_INDEX_OPERACION, fromOperacion);
        outState.putString(PARAM_CODIGO_ARTICULO_CB, tmpArticuloId);
    }

    /**
     * Rebuilds the list from local data using the current spinner, checkbox and warehouse state,
     * then reapplies the search text. A true argument also collapses the filter panel.
     */
    private void fillItems(boolean ocultarFiltros) {
        String almacen = getCodigoAlmacen();
        List<String[]> dataStock;
        String familia = ViewUtils.getSpinnerView(this, R.id.select_familia, null);
        // The checkbox defaults to true when the view is missing. Excelsior instead uses a false
        // default for enStockEfectivo.
        boolean enStock = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.enStock, true);
        boolean enStockEfectivo = !Company.isExcelsior() ? enStock : ViewUtils.getBooleanView(ArticulosActivity.this, R.id.enStock, false);

        // With search text present this company drops the family filter, so typing searches across
        // all families.
        if (Company.isOctavio() && !StringUtils.isEmpty(filter))
            familia = null;

        String subfamilia = null;
        String grupo = null;
        String grupo2 = null;

        // En el caso de que sea beltran, no hay subfamilias, sólo grupos
        if (!isBeltran && !isAberlift) {
            boolean familiasFijas = Company.isInmape() || Company.isHerco();

            if (!familiasFijas)
                familia = StringUtils.getCodeFromPairString(familia);
            else if (StringUtils.isEquals(familia, "Puertas"))
                familia = "P";
            else if (StringUtils.isEquals(familia, "Ascensores"))
                familia = "A";
            else if (StringUtils.isEquals(familia, "Iluminación"))
                familia = "L";
            else
                familia = null;

            // The subfamily is read from the family spinner, and only its first space-separated
            // word is kept, for example "0301 Cables" becomes "0301".
            if (isJohima) {
                subfamilia = StringUtils.getCodeFromPairString(ViewUtils.getSpinnerView(this, R.id.select_familia, null));
                if (subfamilia != null)
                    subfamilia = subfamilia.split(" ")[0];
            } else if (isGexxi || Company.isBamasa() || Company.isOnLevel() || Company.isAPM() || Company.isHerclem()) {
                subfamilia = StringUtils.getCodeFromPairString(ViewUtils.getSpinnerView(this, R.id.select_subfamilia, null));
            }

            if (isBidea || isMitopu) {
                grupo = StringUtils.getCodeFromPairString(ViewUtils.getSpinnerView(this, R.id.select_grupo, null));
                grupo2 = StringUtils.getCodeFromPairString(ViewUtils.getSpinnerView(this, R.id.select_grupo2, null));
            }

            // Here grupo comes from the brand spinner and grupo2 from the typed manufacturer code.
            if (isGexxi) {
                grupo = StringUtils.getCodeFromPairString(ViewUtils.getSpinnerView(this, R.id.select_grupo, null));
                grupo2 = ViewUtils.getStringView(this, R.id.codigo_fabricante, null);
            }

        } else {
            String nivel;

            if (isBeltran) {
                // Levels 3 to 5 are joined into one code prefix, using column 0 of each chosen
                // row. An unselected level adds "", so "A"+"01"+"" gives "A01".
                nivel = this.getCodigoGrupo(R.id.select_grupo3, 0) + this.getCodigoGrupo(R.id.select_grupo4, 0) + this.getCodigoGrupo(R.id.select_grupo5, 0);
                familia = nivel;
            }

            if (isAberlift) {
                // Here all six levels are joined in order into the prefix.
                nivel = this.getCodigoGrupo(R.id.select_grupo, 0) + this.getCodigoGrupo(R.id.select_grupo2, 0)
                        + this.getCodigoGrupo(R.id.select_grupo3, 0) + this.getCodigoGrupo(R.id.select_grupo4, 0)
                        + this.getCodigoGrupo(R.id.select_grupo5, 0) + this.getCodigoGrupo(R.id.select_grupo6, 0);

                familia = nivel;
            }
        }

        // Epsilon without a selected warehouse keeps the current list untouched.
        if (Company.isEpsilon() && (almacen == null || StringUtils.isEmpty(almacen))) {
            return;
        }

        // && binds tighter than ||, so CatalanaGrup always takes this stock branch. The others
        // need the stock box checked, selection mode 1 and a warehouse.
        if (ViewUtils.getBooleanView(ArticulosActivity.this, R.id.enStock, true)
                && DorderelApplication.getConfig().getTipoSeleccionArticulos() == 1
                && !StringUtils.isEmpty(almacen) || Company.isCatalanaGrup()) {

            // Stock de un almacen concreto
            if (Company.isPolo() && !StringUtils.isEmpty(fromAlmacen)) {
                almacen = fromAlmacen;
            }

            if (Company.isPolo()) {
                dataStock = DataContext.getStock().getListPolo(almacen, true, familia, grupo, grupo2, !isMovimiento, isMovimiento);
            } else {
                if (!isBeltran && !isAberlift) {
                    // Materials without stock are allowed unless this is a movement, and never for
                    // the listed companies.
                    boolean permitirMaterialesSinStock = !isMovimiento;
                    if (Company.isAlapont() || Company.isDomingo() || Company.isAsvall() ||
                            Company.isServel() || Company.isEnier() || Company.isEpsilon()) {
                        permitirMaterialesSinStock = false;
                    }
                    dataStock = DataContext.getStock().getList(almacen, true, familia, grupo, grupo2, permitirMaterialesSinStock, isMovimiento, ubicacionArticulo);
                } else {
                    dataStock = DataContext.getStock().getListBeltran(almacen, true, familia);
                }
            }

            // Stock rows are String[]. onListItemClick reads column 0 as the article code and
            // column 3 as the maximum quantity.
            adapter = new StockAdapter(this, R.layout.articulos_row, dataStock);

            setListAdapter(adapter);
        } else {
            // Todos los articulos

            List<Articulo> list;

            // The group-mode and fixed-family companies skip this part and list articles by code
            // prefix further down.
            if (!isBeltran && !Company.isInmape() && !Company.isHerco() && !isAberlift) {
                // Either a non-movement list for Polo, or for Asvall a request, movement or
                // operation 3, is shown through StockAdapter.
                if ((!isMovimiento && Company.isPolo()) || (Company.isAsvall() && (isSolicitud || isMovimiento || fromOperacion == 3))) {
                    List<String[]> dataStock2;

                    // Asvall: si es una solicitud o la operación 3 coge todos los artículos, no sólo por almacén
                    if ((isSolicitud || fromOperacion == 3) && Company.isAsvall()) {
                        dataStock2 = DataContext.getArticulos().getList(familia, grupo, grupo2, subfamilia);
                    } else {
                        if (Company.isPolo()) {
                            dataStock2 = DataContext.getStock().getListPolo(almacen, Company.isAsvall() && isMovimiento, familia, grupo, grupo2, false, isMovimiento);
                        } else {
                            dataStock2 = DataContext.getStock().getList(almacen, Company.isAsvall() && isMovimiento, familia, grupo, grupo2, false, isMovimiento, ubicacionArticulo);
                        }
                    }

                    adapter = new StockAdapter(this, R.layout.articulos_row, dataStock2);
                    setListAdapter(adapter);

                    list = null;
                } else {
                    // Companies whose stock lists are available for maintenance and movements show
                    // the warehouse stock rows instead of the whole catalogue.
                    boolean isDisponibleStockMovMantenimientoColegiado = Company.isCume24() || Company.isValida() || Company.isElevabal();
                    boolean isDisponibleStockMovMantenimiento = Company.isJuber() || Company.isUp()
                            || Company.isPolo() || Company.isNorthrop()
                            || Company.isExcel() || Company.isCentral() || Company.isRycam()
                            || Company.isLevagalia() || Company.isEC() || Company.isOnLevel() || Company.isRuiz()
                            || Company.isYelamos() || Company.isRevizo() || Company.isPortisa()
                            || Company.isAscensur() || Company.isSerkiERP() || Company.isOmegaCanarias() || Company.isSoler() || Company.isOndo() || isDisponibleStockMovMantenimientoColegiado;
                    // The article table is used when the company is not in that list, and
                    // Excelsior or Asvall use it only while the stock box is unchecked.
                    if (!isDisponibleStockMovMantenimiento
                            && (!(Company.isExcelsior() || Company.isAsvall()) || !enStockEfectivo)) {
                        boolean isSalou = Company.isSalou();
                        //Tecnolift no muestra stock Técnico en artículos
                        boolean ocultarStock = Company.isTecnolift() || Company.isBaseRetec() || Company.isAlapontSL() || Company.isLazaro();

                        list = Company.isEbyp()
                                ? DataContext.getArticulos().getAllEbyp(familia, grupo, grupo2, subfamilia, isSalou, almacen, showOnlyTextos)
                                : DataContext.getArticulos()
                                .getAll(familia, grupo, grupo2, subfamilia, isSalou, almacen);

                        adapter = new ArticulosAdapter(this, R.layout.articulos_row, list, ocultarStock, isAlapont);

                        setListAdapter(adapter);
                    } else {
                        // Si es movimiento de material con colegiados o movimiento de material entre almacenes sólo se
                        // muestran los articulos existentes en el almacén seleccionado.
                        String codigoAlmacen = fromAlmacen == null ? almacen : fromAlmacen;

                        // For this company the subfamily code is sent as the group filter.
                        if (Company.isOnLevel())
                            grupo = subfamilia;

                        List<String[]> dataStock2 = Company.isPolo() ?
                                DataContext.getStock().getListPolo(codigoAlmacen, false, familia, grupo, grupo2, false, isMovimiento)
                                :
                                DataContext.getStock().getList(codigoAlmacen, Company.isPortisa(), familia, grupo, grupo2, false, isMovimiento, ubicacionArticulo);

                        adapter = new StockAdapter(this, R.layout.articulos_row, dataStock2);
                        setListAdapter(adapter);

                        list = null;
                    }
                }
            } else {
                // Beltran sólo muestra los articulos empezando por un código concreto
                list = isAberlift ? DataContext.getArticulos().getStartsBySubfamilia(familia) : DataContext.getArticulos().getStartsByCodigo(familia);

                adapter = new ArticulosAdapter(this, R.layout.articulos_row, list, false, isAlapont);

                setListAdapter(adapter);
            }

            // For Asvall outside requests and movements with the stock box unchecked, list was
            // filled at the getAll call above. The adapter is rebuilt with warehouse stock hidden.
            boolean no_cargar_stock_almacen = Company.isAsvall() || Company.isVertitec() || Company.isLevagalia() || Company.isVilber();
            if (!Company.isPolo() && !Company.isCume24() && !Company.isExcel() && Company.isAsvall() && !isSolicitud && !isMovimiento
                    && !enStockEfectivo) {
                adapter = new ArticulosAdapter(this, R.layout.articulos_row, list, no_cargar_stock_almacen, isAlapont);

                setListAdapter(adapter);
            }
        }

        if (Company.isBosa() && Company.isEngraseArticulo() || Company.isAPM() || Company.isOmegaCanarias())
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);

        // After a Buscar search, or when no spinner item is selected, the filters fold away behind
        // btnVerFiltros.
        if (ocultarFiltros) {
            ViewUtils.setVisibility(this, R.id.btnVerFiltros, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_filtros, View.GONE);
        }

        // A new adapter starts unfiltered, so the current search text is applied again.
        if (adapter instanceof Filterable) {
            String text = filterText.getText().toString();
            if (!StringUtils.isEmpty(text))
                ((Filterable) adapter).getFilter().filter(text);
        }
    }

    /**
     * A row is either an Articulo or a String[] stock row depending on the adapter that fillItems
     * installed.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (l.getAdapter() instanceof ArticulosAdapter) {
            Articulo articulo = ((ArticulosAdapter) l.getAdapter()).getItem(position);
            String maximo = null;

            // The stock lookup uses the warehouse on screen. For Excel its quantity becomes the
            // maximum returned to the caller.
            Stock stock = null;
            if (articulo != null)
                stock = DataContext.getStock().getStock(articulo.getCodigo(), getCodigoAlmacen());
            if (Company.isExcel() && !StringUtils.isEmpty(getCodigoAlmacen()) && stock != null) {
                maximo = String.valueOf(stock.getQty());
            }
            if (articulo != null) {
                // This company checks stock on the server before selecting, through validarstock.
                if (Company.isCatalanaGrup()) {
                    validarstock(articulo);
                } else {
                    selectItem(articulo.getCodigo(), articulo, null, maximo, null, false);
                }
            }
        } else {
            // Stock rows carry the maximum quantity in column 3, passed on unchanged.
            String[] data = ((StockAdapter) l.getAdapter()).getItem(position);

            if (data != null) {
                Articulo articulo = DataContext.getArticulos().getById(data[0]);
                selectItem(data[0], articulo, null, data[3], null, false);
            }
        }
    }

    /**
     * Asks the server in the background whether the article may be taken from fromAlmacen. The
     * answer is passed to selectItem as stockValidado, which can let a tool without local stock
     * through.
     */
    private void validarstock(Articulo articulo) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SyncData syncData = new SyncData(ArticulosActivity.this);

                return syncData.vailidarArticulo(articulo.getCodigo(), fromAlmacen);
            }

            @Override
            protected void onPostExecute(Boolean stockValidado) {
                selectItem(articulo.getCodigo(), articulo, null, null, null, stockValidado);
            }
        }.execute();
    }

    /**
     * Parses the code out of descripcion_almacen: "07-Central" gives "07". Text without '-' or
     * starting with '-' gives null, which callers treat as no warehouse.
     */
    private String getCodigoAlmacen() {
        String codigoAlmacenSeleccionado = null;
        String almacenConDescripcion = ViewUtils.getStringView(this, R.id.descripcion_almacen, null);
        if (!StringUtils.isEmpty(almacenConDescripcion)) {

            int index = almacenConDescripcion.indexOf("-");
            if (index > 0) {
                codigoAlmacenSeleccionado = almacenConDescripcion.substring(0, index);
            }
        }
        return codigoAlmacenSeleccionado;
    }

    /**
     * Password gate before the warehouse picker. The entry is compared with a fixed string, and a
     * mismatch closes the dialog without any message.
     */
    private void ModificarAlmacenAccess() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.atencion);
        alert.setMessage(R.string.password);

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton(R.string.Aceptar, (dialog, whichButton) -> {
            if (StringUtils.isEquals("91739173", input.getText().toString()))
                onShowAlmacenes();
        });

        alert.setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.cancel());

        alert.show();
    }

    /**
     * Shortcut for the first call, where the article has not been synced yet.
     */
    private void selectItem(String codigo, Articulo articulo, String lote, String maximo, String referencia, boolean stockValidado) {
        selectItem(codigo, articulo, lote, maximo, referencia, stockValidado, false);
    }

    /**
     * Validates and completes a selection, returning RESULT_OK with the article extras. Each
     * dialog or background step returns early and calls this method again with the missing value
     * filled in, so the final result is built only once.
     */
    private void selectItem(String codigo, Articulo articulo, String lote, String maximo, String referencia, boolean stockValidado, boolean sincronizado) {
        Articulo articuloActual = articulo;
        if (soloConsulta) return;

        boolean enStock = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.enStock, true);
        boolean vandalismo = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.vandalismo, false);
        boolean sinCargo = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.sin_cargo, false);
        boolean provisional = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.provisional, false);
        boolean tormenta = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.tormenta, false);
        String almacen = getCodigoAlmacen();
        // Kept so that a lot scanned from the dialog below can be matched to this article in
        // onActivityResult. It is also saved across recreation.
        tmpArticuloId = codigo;

        // A stock pick outside a movement needs a warehouse, except for one company.
        if (!isMovimiento && enStock && StringUtils.isEmpty(almacen) && !Company.isAitana()) {
            Toast.makeText(ArticulosActivity.this, R.string.msg_req_almacen, Toast.LENGTH_LONG).show();

            return;
        }

        // This company must give an import reference. On OK the method runs again with a non-null
        // reference ("" if blank), so the prompt is not shown twice.
        if (Company.isAscentec() && referencia == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ArticulosActivity.this);

            alert.setTitle("Referencia Importación");
            alert.setMessage("Informe la Referencia Importación del artículo");

            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);

            final EditText input = new EditText(this);
            layout.addView(input);

            alert.setView(layout);

            alert.setPositiveButton("Ok", (dialog, whichButton) -> {
                String value = input.getText().toString();
                selectItem(codigo, articulo, lote, null, StringUtils.isEmpty(value) ? "" : value, false);
            });

            alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
            });

            alert.show();

            return;
        }

        // Articles that require a lot (all articles for one company) prompt for it. The dialog can
        // also start a scan under CB_LEER_LOTE, whose result calls selectItem with the scanned
        // lot.
        if (articulo != null && (articulo.isRequiereLote() || Company.isDomingo()) && StringUtils.isEmpty(lote)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ArticulosActivity.this);

            alert.setTitle("Lote Requerido");
            alert.setMessage("Informe lote del artículo");

            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);

            final EditText input = new EditText(this);
            final Button button = new Button(this);
            button.setText(R.string.leer_c_digo_de_barras);

            button.setOnClickListener(view -> {
                // Inicializar
                IntentIntegrator integrator = new IntentIntegrator(ArticulosActivity.this);
                integrator.setRequestCode(CB_LEER_LOTE);
                integrator.initiateScan();
            });

            layout.addView(input);
            layout.addView(button);
            alert.setView(layout);

            // The typed lot is passed back in. The maximum is passed as null on this path.
            alert.setPositiveButton("Ok", (dialog, whichButton) -> {
                String value = input.getText().toString();
                selectItem(codigo, articulo, value, null, referencia, false);
            });

            alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
            });

            alert.show();

            return;
        }

        // For this company the article is first refreshed from the server when online. The
        // callback calls this method again with sincronizado true, so the sync runs only once per
        // selection.
        if(Company.isCatalanaGrup()) {
            if (articulo == null) {
                articuloActual = DataContext.getArticulos().getById(codigo);
            }

            if(!sincronizado && NetworkUtils.isInternetAvailable(this)) {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        SyncData syncData = new SyncData(ArticulosActivity.this);

                        String codigoArticulo = articulo == null ? codigo : articulo.getCodigo();

                        // Sincronizar ese articulo
                        syncData.syncArticulos(codigoArticulo);

                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean parametro) {
                        // The refreshed article is read again from the local data after the sync.
                        Articulo articulo1 = DataContext.getArticulos().getById(articulo == null ? codigo : articulo.getCodigo());
                        selectItem(articulo1.getCodigo(), articulo1, null, null, null, false, true);
                    }
                }.execute();
                return;
            }

            // A tool with no stock in fromAlmacen is refused unless the server check in
            // validarstock approved it.
            if (articuloActual != null && articuloActual.isHerramienta() && articuloActual.getStockAlmacen(fromAlmacen) <= 0 && !stockValidado) {
                Toast.makeText(this, R.string.msg_err_stock, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The warehouse extra is omitted when none is selected. The flags are copied from the
        // checkboxes, with false defaults except enStock.
        Intent intent = new Intent();
        intent.putExtra(CODIGO_ARTICULO, codigo);
        if (!StringUtils.isEmpty(almacen)) {
            intent.putExtra(CODIGO_ALMACEN, almacen);
        }

        intent.putExtra(EN_STOCK, enStock);
        intent.putExtra(VANDALISMO, vandalismo);
        intent.putExtra(SIN_CARGO, sinCargo);
        intent.putExtra(PROVISIONAL, provisional);
        intent.putExtra(TORMENTA, tormenta);
        intent.putExtra(LOTE, lote);
        intent.putExtra(REFERENCIAIMPORTACION, referencia);

        if (Company.isEbyp())
            intent.putExtra(PARAM_SHOW_TEXTOS, showOnlyTextos);

        if (Company.isAsvall() || Company.isExcel() || Company.isEpsilon() || Company.isUp()) {
            intent.putExtra(CANTIDAD_MAX, maximo);
        }

        if (Company.isSoler() || Company.isOndo()) {
            Stock stock = DataContext.getStock().getStock(codigo);
            if (stock != null) {
                intent.putExtra(CANTIDAD_MIN, stock.getStockmin());
            }
        }

        // The caller receives these extras in its onActivityResult, and the screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns a free-text article instead of a coded one. It always reports EN_STOCK false and
     * carries the description plus some company-specific extras.
     */
    private void onAddDescription() {
        boolean elementoSeguridad = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.check_elemento_seguridad, false);
        String numSerie = ViewUtils.getStringView(ArticulosActivity.this, R.id.edit_num_serie, null);

        // A security element for this company must carry a serial number.
        if(Company.isBosaWB() && elementoSeguridad && StringUtils.isEmpty(numSerie)) {
            Toast.makeText(this, "Si marca elemento seguridad debe indicar el número de serie", Toast.LENGTH_LONG).show();
            return;
        }

        String descripcion = ViewUtils.getStringView(ArticulosActivity.this, R.id.descripcion_articulo, null);
        double precio = ViewUtils.getDoubleView(ArticulosActivity.this, R.id.importe_articulo, 0);

        // Excel stores manual descriptions in upper case, using Locale.ROOT so the case mapping
        // does not depend on the device locale.
        if (Company.isExcel() && descripcion != null) {
            descripcion = descripcion.toUpperCase(Locale.ROOT);
        }

        if (StringUtils.isEmpty(descripcion)) {
            Toast.makeText(this, R.string.msg_req_descripcion, Toast.LENGTH_LONG).show();

            return;
        }

        boolean vandalismo = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.vandalismo, false);
        boolean enStock = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.enStock, true);
        boolean sinCargo = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.sin_cargo, false);
        // The invoiceable flag defaults to true when the checkbox is absent from the layout.
        boolean facturable = ViewUtils.getBooleanView(ArticulosActivity.this, R.id.cb_facturable, true);

        // Most companies refuse a free-text article while the stock box is checked, because it
        // cannot be drawn from stock.
        if (!Company.isBosa() && !Company.isBosaWB() && enStock && !Company.isInapelsa() && !isGexxi && !Company.isExcel()) { //En Bosa siempre se puede seleccionar stock en las descripciones.
            Toast.makeText(this, R.string.msg_err_art_stock, Toast.LENGTH_LONG).show();

            return;
        }

        Intent intent = new Intent();

        intent.putExtra(DESCRIPCION_ARTICULO, descripcion);
        intent.putExtra(EN_STOCK, false);
        intent.putExtra(VANDALISMO, vandalismo);
        intent.putExtra(SIN_CARGO, sinCargo);

        // The price is read from importe_articulo, with 0 when empty, and sent only for companies
        // whose articles carry an amount.
        if (Company.hasArticulosConImporte())
            intent.putExtra(PRECIO, precio);
        if(Company.isBosaWB()) {
            intent.putExtra(ELEMENTO_SEGURIDAD, elementoSeguridad);
            intent.putExtra(NUM_SERIE, numSerie);
        }

        if(Company.isOnLevel()) {
            intent.putExtra(FACTURABLE,facturable);
        }

        if(Company.isEbyp())
            intent.putExtra(PARAM_SHOW_TEXTOS, showOnlyTextos);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The chosen warehouse is handled in the ALMACENES_ACTIVITY case of onActivityResult.
     */
    private void onShowAlmacenes() {
        Intent intent = new Intent(this, AlmacenesList.class);
        startActivityForResult(intent, ALMACENES_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Three request codes are handled: the warehouse picker, an article barcode scan, and a
        // lot barcode scan.
        switch (requestCode) {
            case ALMACENES_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    String codigo = intent.getStringExtra("PARAM_CODIGO");
                    String descripcion = intent.getStringExtra("PARAM_DESCRIPCION");

                    // A null description still gives a parsable text: code "07" becomes "07-", and
                    // getCodigoAlmacen returns "07".
                    ViewUtils.fillString(this, R.id.descripcion_almacen, String.format("%s-%s", codigo, descripcion == null ? "" : descripcion));

                    // These companies refresh that warehouse's stock before the refill. The rest
                    // refill straight away.
                    if(Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isElevabal()) {
                        SyncTask syncData = new SyncTask(ArticulosActivity.this, R.string.actualizar_stock, new OnSyncTaskEvent() {
                            @Override
                            public void onFinish() {
                                fillItems(false);
                            }
                        });

                        syncData.setTag(codigo);
                        syncData.execute(45);
                    } else {
                        fillItems(false);
                    }
                }

                break;

            case CB_END_REQUEST_CODE:
                IntentResult result;
                BarcodeInfo barcodeInfo;
                Articulo articulo;
                String lote = null;
                // parseActivityResult handles the ZXing request code, and BarcodeInfo reports
                // whether the scan gave a usable code.
                result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                barcodeInfo = new BarcodeInfo(result);

                if (barcodeInfo.isValid()) {
                    // The scanned text is first looked up as an article code. The fallbacks below
                    // run in order, and each one that assigns replaces the previous result.
                    articulo = DataContext.getArticulos().getById(barcodeInfo.getBarcode());

                    if (articulo == null) {
                        if (Company.isExcel()) {
                            articulo = DataContext.getArticulos().getByDescripcion(barcodeInfo.getBarcode());
                        }

                        // Codes of the form code-lot are split on '-': "A100-L5" selects article
                        // "A100" with lot "L5". The lot is kept only when the article exists.
                        if(Company.isDomingo() || Company.isAso()) {
                            //Se incluye el separador - para leer el lote
                            if (StringUtils.contains(barcodeInfo.getBarcode(),"-")) {
                                String[] cbarticulo = barcodeInfo.getBarcode().split("-");
                                articulo = DataContext.getArticulos().getById(cbarticulo[0]);

                                if (articulo != null) {
                                    lote = cbarticulo[1];
                                }
                            }
                        }

                        // This company's scans may lack a leading zero, so "12345" is looked up as
                        // "012345".
                        if (Company.isAlcala()) {
                            String barcode = "0" + barcodeInfo.getBarcode();
                            articulo = DataContext.getArticulos().getById(barcode);
                        }
                    }
                    if (articulo != null) {
                        // Excel accepts the scan only if the article is in the stock list on
                        // screen, which is read through StockAdapter. Any other scan is ignored
                        // without a message.
                        if (Company.isExcel()) {
                            ArrayList<String> codigosArticulos = ((StockAdapter) getListAdapter()).getAlLCodes();

                            if (!codigosArticulos.isEmpty()) {
                                if (codigosArticulos.contains(articulo.getCodigo())) {
                                    Toast.makeText(this, "Artículo " + articulo.getCodigo()+" leído correctamente", Toast.LENGTH_LONG).show();

                                    selectItem(articulo.getCodigo(), articulo, lote, null, null, false);
                                }
                            }
                        } else {
                            selectItem(articulo.getCodigo(), articulo, lote, null, null, false);
                        }
                    } else {
                        Toast.makeText(this, "Artículo inexistente!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // With operation 3 the screen opened straight into the scanner, so a cancelled
                    // or invalid scan closes it.
                    if (Company.isExcel() && fromOperacion == 3) {
                        finish();
                    } else {
                        Toast.makeText(ArticulosActivity.this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case CB_LEER_LOTE:
                IntentResult result2;
                BarcodeInfo barcodeInfo2;
                Articulo articulo2;

                // parseActivityResult only parses results carrying the ZXing request code, so the
                // library code is passed here in place of CB_LEER_LOTE.
                result2 = IntentIntegrator.parseActivityResult(CB_END_REQUEST_CODE, resultCode, intent);
                barcodeInfo2 = new BarcodeInfo(result2);

                if (barcodeInfo2.isValid()) {
                    // The lot belongs to the article stored in tmpArticuloId when the lot dialog
                    // was shown.
                    articulo2 = DataContext.getArticulos().getById(tmpArticuloId);

                    if (articulo2 != null) {
                        selectItem(tmpArticuloId, articulo2, barcodeInfo2.getBarcode(), null, null, false);
                    }
                } else {
                    Toast.makeText(ArticulosActivity.this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Shared spinner handler. Group-mode companies cascade the levels, subfamily companies reload
     * their dependent spinners, and the rest just refill the list.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (!isBeltran && !isAberlift) {
            if (isGexxi || Company.isBamasa() || Company.isOnLevel() || Company.isAPM() || Company.isHerclem()) {
                reloadSubniveles(adapterView.getId());
            } else {
                fillItems(false);
            }
        } else {
            reloadGrupos(adapterView.getId());
        }
    }

    /**
     * With nothing selected the list is rebuilt and the filter panel collapses.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        fillItems(true);
    }


    /**
     * Toggling stock switches fillItems between the stock and catalogue branches. Two companies
     * then filter again with the search box text.
     */
    private final CompoundButton.OnCheckedChangeListener enStockListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            fillItems(false);

            if (Company.isAsvall() || (Company.isAlapont() && adapter != null))
                ((Filterable) adapter).getFilter().filter(ViewUtils.getStringView(ArticulosActivity.this, R.id.search_box, null));
        }
    };


    private void reloadFamilias(int viewId) {
        String grupo = StringUtils.getCodeFromPairString(ViewUtils.getSpinnerView(this, R.id.select_grupo, null));

        if (viewId == R.id.select_grupo) {
            loadParametros(2, grupo, R.id.select_grupo2);
        } else {
            fillItems(true);
        }
    }

    /**
     * A family change reloads the subfamilies, and a subfamily change loads the brands of that
     * family and subfamily into select_grupo. Both then refill the list.
     */
    private void reloadSubniveles(int viewId) {
        String familia = StringUtils.getCodeFromPairString(ViewUtils.getSpinnerView(this, R.id.select_familia, null));
        String subfamilia = StringUtils.getCodeFromPairString(ViewUtils.getSpinnerView(this, R.id.select_subfamilia, null));

        if (viewId == R.id.select_familia) {
            ViewUtils.setSpinnerAdapter(this, R.id.select_subfamilia, DataContext.getArticulos().getSubFamiliasAsArray(familia), true);
        } else if (viewId == R.id.select_subfamilia) {
            ViewUtils.setSpinnerAdapter(this, R.id.select_grupo, DataContext.getArticulos().getMarcasAsArray(familia, subfamilia));
        }
        fillItems(false);
    }

    /**
     * Choosing a level loads the next level from the chosen row's column 2 and clears every deeper
     * level with an empty parent code. For example, a change on level 2 loads level 3 and clears
     * 4, 5 and, for isAberlift, 6.
     */
    private void reloadGrupos(int viewId) {
        String codigo = getCodigoGrupo(viewId, 2);

        if (viewId == R.id.select_grupo) {
            loadGrupos(2, codigo, R.id.select_grupo2);
            loadGrupos(3, "", R.id.select_grupo3);
            loadGrupos(4, "", R.id.select_grupo4);
            loadGrupos(5, "", R.id.select_grupo5);
            if (isAberlift) {
                loadGrupos(6, "", R.id.select_grupo6);
            }
        } else if (viewId == R.id.select_grupo2) {
            loadGrupos(3, codigo, R.id.select_grupo3);
            loadGrupos(4, "", R.id.select_grupo4);
            loadGrupos(5, "", R.id.select_grupo5);
            if (isAberlift) {
                loadGrupos(6, "", R.id.select_grupo6);
            }
        } else if (viewId == R.id.select_grupo3) {
            loadGrupos(4, codigo, R.id.select_grupo4);
            loadGrupos(5, "", R.id.select_grupo5);
            if (isAberlift) {
                loadGrupos(6, "", R.id.select_grupo6);
            }
        } else if (viewId == R.id.select_grupo4) {
            loadGrupos(5, codigo, R.id.select_grupo5);
            if (isAberlift) {
                loadGrupos(6, "", R.id.select_grupo6);
            }
        } else if (viewId == R.id.select_grupo5) {
            loadGrupos(6, codigo, R.id.select_grupo6);
        }
    }

    /**
     * The spinner's tag keeps the raw rows so getCodigoGrupo can map a position back to its codes.
     */
    private void loadGrupos(int nivel, String codigo, int itemResource) {
        List<String[]> list = DataContext.getParametros().getParametros(nivel, codigo);

        ViewUtils.setSpinnerAdapter(this, itemResource, getParametrosList(list));

        Spinner spinner = findViewById(itemResource);
        spinner.setTag(list);
    }

    /**
     * Position 0 is the blank entry added by getParametrosList, so it gives "". Position n maps to
     * row n-1: position 3 reads list.get(2)[column].
     */
    private String getCodigoGrupo(int viewId, int column) {
        Spinner spinner = findViewById(viewId);
        int index = spinner.getSelectedItemPosition();

        if (index <= 0) {
            return "";
        }

        // The tag must be the List<String[]> stored by loadGrupos.
        List<String[]> list = (List<String[]>) spinner.getTag();

        return list.get(index - 1)[column];
    }

    /**
     * Builds spinner labels with a blank first entry: rows [["A","Doors"]] become ["", "A -
     * Doors"]. The length is always size+1.
     */
    public String[] getParametrosList(List<String[]> list) {
        String[] array = new String[list.size() + 1];

        array[0] = "";
        for (int i = 0; i < list.size(); i++) {
            array[i + 1] = list.get(i)[0] + " - " + list.get(i)[1];
        }

        return array;
    }

    private void loadParametros(int nivel, int itemResource) {
        // The tag here is the label array, not the raw rows. These spinners are read through
        // getSpinnerView and not through getCodigoGrupo.
        String[] list = getParametrosList(DataContext.getParametros().getParametrosNivel(nivel, "codigoNivel2"));

        ViewUtils.setSpinnerAdapter(this, itemResource, list);
        Spinner spinner = (Spinner) findViewById(itemResource);
        spinner.setTag(list);
    }

    private void loadParametros(int nivel, String codigo, int itemResource) {
        String[] list = getParametrosList(DataContext.getParametros().getParametros(nivel, codigo));

        ViewUtils.setSpinnerAdapter(this, itemResource, list);
        Spinner spinner = (Spinner) findViewById(itemResource);
        spinner.setTag(list);
    }

    /**
     * The confirm dialog cannot be dismissed by tapping outside it. On yes a stock sync runs, with
     * a different task argument for Asvall operation 3, and the list is rebuilt when it finishes.
     */
    private void actualizaStock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("¿Desea actualizar el stock?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();

                        SyncTask syncData = new SyncTask(ArticulosActivity.this, R.string.actualizar_stock, new OnSyncTaskEvent() {
                            @Override
                            public void onFinish() {
                                fillItems(false);
                            }
                        });
                        if (Company.isAsvall() && fromOperacion == 3) {
                            syncData.execute(43);
                        } else {
                            syncData.execute(12);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Same confirm-then-sync pattern for the article catalogue, followed by a refill.
     */
    private void actualizaArticulos() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("¿Desea actualizar los artículos?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();

                        SyncTask syncData = new SyncTask(ArticulosActivity.this, R.string.sync_articulos, new OnSyncTaskEvent() {
                            @Override
                            public void onFinish() {
                                fillItems(false);
                            }
                        });

                        syncData.execute(2);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Works with both adapter kinds. It is offered only to companies in
     * onCreateContextMenu.
     */
    private void showStock(final int adapterPosition) {
        // A stock row is turned into an Articulo through its code in column 0.
        Articulo articulo = getListView().getAdapter() instanceof StockAdapter
                ? DataContext.getArticulos().getById(((StockAdapter) getListView().getAdapter()).getItem(adapterPosition)[0])
                : ((ArticulosAdapter) getListView().getAdapter()).getItem(adapterPosition);

        Intent intent = new Intent().setClass(this, OnlineActivity.class);

        // Without an article the page opens with no title or URL extras.
        if (articulo != null) {
            intent.putExtra("PARAM_TITLE", "Stock articulo: " + articulo.getCodigo() + " - " + articulo.getDescripcion());
            intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/StockArticulo?codigoArticulo=" + articulo.getCodigo());
        }

        intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

        startActivity(intent);
    }

    /**
     * Builds the photo page URL from the service URL and the article code, taking code and
     * description from whichever adapter type is installed.
     */
    private void showFoto(final int adapterPosition) {
        if (getListView().getAdapter() instanceof ArticulosAdapter) {
            Articulo articulo = ((ArticulosAdapter) getListView().getAdapter()).getItem(adapterPosition);

            Intent intent = new Intent().setClass(this, OnlineActivity.class);
            intent.putExtra("PARAM_TITLE", "Foto articulo: " + articulo.getCodigo() + " - " + articulo.getDescripcion());
            intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Data/LoadFotoArticulo?id=" + articulo.getCodigo());
            intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

            startActivity(intent);
        } else if (getListView().getAdapter() instanceof StockAdapter) {
            String arr[] = ((StockAdapter) getListView().getAdapter()).getItem(adapterPosition);
            String CodigoArticulo = arr[0];
            String Descripcion = arr[1];

            Intent intent = new Intent().setClass(this, OnlineActivity.class);
            intent.putExtra("PARAM_TITLE", "Foto articulo: " + CodigoArticulo + " - " + Descripcion);
            intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Data/LoadFotoArticulo?id=" + CodigoArticulo);
            intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

            startActivity(intent);

        }
    }

    /**
     * The adapter is read as an ArticulosAdapter. This menu item is added only for the APM company
     * flag.
     */
    private void showGesdoc(final int adapterPosition) {
        Articulo articulo = ((ArticulosAdapter) getListView().getAdapter()).getItem(adapterPosition);

        Intent intent = new Intent().setClass(this, OnlineActivity.class);

        if (articulo != null) {
            intent.putExtra("PARAM_TITLE", "Gesdoc artículo: " + articulo.getCodigo() + " - " + articulo.getDescripcion());
            intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Mobile/GesDocArt?id=" + articulo.getCodigo());
        }

        intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

        startActivity(intent);
    }

    /**
     * Used for Excel, whose context-menu handler already read the code and description from the
     * stock row.
     */
    private void showFoto(String CodigoArticulo, String Descripcion) {
        Intent intent = new Intent().setClass(this, OnlineActivity.class);
        intent.putExtra("PARAM_TITLE", "Foto articulo: " + CodigoArticulo + " - " + Descripcion);
        intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl() + "/Data/LoadFotoArticulo?id=" + CodigoArticulo);
        intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

        startActivity(intent);
    }
}
