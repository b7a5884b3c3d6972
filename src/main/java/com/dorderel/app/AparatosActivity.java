/*
 * Shows a searchable list of devices (Aparato) from the local repository and returns the chosen
 * device's code to the caller through setResult and finish. onCreate reads intent extras into
 * fields and shows, hides or relabels search widgets according to Company flags. The search
 * button, client button, zone spinners, sort spinner, onResume sync and onActivityResult all end
 * in fillItems, which routes to fillItemsPadilla, fillItemsClientes or its own query and installs
 * a new AparatosAdapter. A device can also be picked by barcode scan or NFC read, and those return
 * the same result extras as a list tap. The fields porCliente, zonasFilter, customWhere and
 * showAll carry over between searches and shape every later query.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.AparatosAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAparatos;
import com.dorderel.data.RepoCliente;
import com.dorderel.models.Aparato;
import com.dorderel.models.Cliente;
import com.dorderel.models.Zona;
import com.dorderel.service.SyncData;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.MultiSpinner;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Extends ListActivity, so the list view, getListAdapter/setListAdapter and onListItemClick come
 * from the platform, and android.R.id.empty is the view shown when the adapter has no rows.
 */
public class AparatosActivity extends ListActivity {

	/**
	 * CODIGO_APARATO, CREATE_ONLY, ATRAPAMIENTO and SERVICIO_24H are the keys of the result
	 * Intent. CREATE_ONLY is also read as an input extra in onCreate to decide whether the
	 * create-only checkbox stays visible.
	 */
	public static final String CODIGO_APARATO = "CodigoAparato";
	public static final String FORCE_CREATE_ONLY = "ForceSoloCrear";
	public static final String CREATE_ONLY = "SoloCrear";
	public static final String SERVICIO_24H = "SERVICIO_24H";
	public static final String LAST_ACTIVITY = "LAST_ACTIVITY";
    public static final String ATRAPAMIENTO = "ATRAPAMIENTO";
	/**
	 * Item ids for the long-press menu, matched in onContextItemSelected.
	 */
	private static final int VER_CONTACTOS = 2;
	private static final int MODIFICAR_OBSERVACIONES = 3;
	private static final int LLAMAR_CONTACTO = 4;
	private static final String ACTIVITY_EDIT = "ACTIVITY_EDIT";
	/**
	 * Added to the result only when the device came from a barcode scan or an NFC read.
	 */
	public static final String PARAM_BARCODE = "BARCODE";
	/**
	 * Input extras, all read once in onCreate.
	 */
	public static final String PARAM_SHOW_ALL = "SHOW_ALL";
	public static final String PARAM_SHOW_CONTACTOS = "PARAM_SHOW_CONTACTOS";
	public static final String PARAM_SHOW_EXTINTORES = "PARAM_SHOW_EXTINTORES";
	public static final String PARAM_CUSTOM_WHERE = "PARAM_CUSTOM_WHERE";
	public static final String PARAM_EMERGENCIA_ACTIVITY = "PARAM_EMERGENCIA_ACTIVITY";
	public static final String PARAM_SHOW_POTENCIAL = "PARAM_SHOW_POTENCIAL";
	public static final String PARAM_CLIENTE = "PARAM_CLIENTE";
	public static final String PARAM_SHOW_ATRAPAMIENTO = "PARAM_SHOW_ATRAPAMIENTO";
	public static final String PARAM_SHOW_24H = "PARAM_SHOW_24H";
	public static final String PARAM_CREATE_ONLY = "CREATE_ONLY";

	public static final int SELECT_BY_FILTER = 0;
	public static final int SELECT_BY_CB = 2;
	public static final int SELECT_BY_RAE = 1;
	/**
	 * When false, the repository queries are limited to the logged operator's code. It defaults to
	 * true, and the extra can override it. In fillItems one configuration forces it to false for
	 * operators other than two fixed codes, and it stays false for the rest of the activity's
	 * life.
	 */
	private boolean showAll;
	
	/**
	 * When true, tapping a row opens its contacts instead of returning a result.
	 */
	private boolean showContactos;
	/**
	 * With Company.hasExtintores it chooses between rows with tipoAparato = 'CT' and all other
	 * rows. It also hides the RAE, reference and phone search fields.
	 */
	private boolean showExtintores;
	/**
	 * Extra SQL condition taken from the intent. fillItems copies it into a local variable and
	 * adds to the copy, but fillItemsClientes assigns this field directly.
	 */
	private String customWhere;
	/**
	 * For two configurations it switches search input to the alternate "2" fields, both in
	 * onCreate and in fillItems.
	 */
	private boolean emergenciaActivity;

    /**
     * Zone labels from the zones repository. Index i matches selected[i] from the MultiSpinner,
     * and entry 0 is handled as the "all zones" choice.
     */
    private List<String> listZonas;
    /**
     * Comma-joined zone codes passed to getAll. null means no zone filter. The spinner listener
     * rebuilds it, and some configurations rebuild it inside fillItems.
     */
    private String zonasFilter = null;
	/**
	 * Overwritten in onCreate by getString(PARAM_CLIENTE) whenever extras exist, which gives null
	 * if the extra is absent. When non-empty, fillItemsPadilla uses it as a LIKE filter on
	 * codigoCliente.
	 */
	private String cliente = "";
	/**
	 * Set to true by the client button and to false by the search button. While true, every
	 * fillItems call (sort change, zone change, return from another activity) goes to
	 * fillItemsClientes, except in the three configurations that always use fillItemsPadilla.
	 */
	private boolean porCliente = false;
	/**
	 * Read from the "IS_AVISO" extra and passed to the adapter by only one configuration.
	 */
	private boolean isAviso = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.aparatos_list);
		// Enables type-to-filter on the list's current adapter.
		getListView().setTextFilterEnabled(true);

		// Show CB image
        {
            // The scan button is visible only when barcode reading is active in the application
            // settings.
            boolean esCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo();
            ImageButton ibBarcode = findViewById(R.id.btnBarcode);
            ibBarcode.setVisibility(esCodigoBarrasActivo ? View.VISIBLE : View.GONE);
            // If GPS is required at start and is off, the click only offers the location settings
            // screen and does not scan, so the user must tap again afterwards. If GPS is on, a GPS
            // record is created first and the barcode scanner always starts. Without the GPS
            // requirement, one configuration reads an NFC tag instead. Both results come back
            // through onActivityResult.
            ibBarcode.setOnClickListener(v -> {
                // Built with this activity, so the scanner's result arrives in onActivityResult
                // under IntentIntegrator.REQUEST_CODE.
                final IntentIntegrator integrator = new IntentIntegrator(this);
                if (GPSConfig.isRequerirGpsOnStart()) {
                    if (!ViewUtils.isGpsEnabled(this)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.gps_activar)
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        final Intent callGPSSettingIntent = new Intent(
                                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(callGPSSettingIntent);
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        final UserTracker userTracker = new UserTracker(AparatosActivity.this);
                        userTracker.creaRegistroGPS();
                        integrator.initiateScan();
                    }
                } else {
                    if (Company.isEbyp()) {
                        startActivityForResult(new Intent(this, NFCReaderActivity.class), NFCReaderActivity.REQUEST_CODE);
                    } else {
                        integrator.initiateScan();
                    }
                }
            });
        }

		// Some configurations show a second search button. btnBuscar is reassigned so that the
		// listener and the later hide step act on the visible button.
		ImageButton btnBuscar = findViewById(R.id.btnBuscar);
		if(Company.isBaseRetec() || Company.isAlapontSL()) {
			ViewUtils.setVisibility(this,R.id.btnBuscar,View.GONE);
			ViewUtils.setVisibility(this,R.id.btnBuscar2,View.VISIBLE);
			btnBuscar = findViewById(R.id.btnBuscar2);
		}
		if(Company.isEdelPeru()) {
			ViewUtils.setVisibility(this,R.id.search_cp,View.GONE);
			ViewUtils.setVisibility(this,R.id.search_rae,View.GONE);
		}
		if(Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
			ViewUtils.setVisibility(this,R.id.search_rae,View.GONE);
		}
		// Leaves client mode before searching, so fillItems runs the device query rather than the
		// client listing.
		btnBuscar.setOnClickListener(view -> {
			porCliente = false;
			fillItems();
		});

		Button btnCliente = findViewById(R.id.BtnCliente);
		// The client button is made visible only for this fixed set of configurations. The same
		// set is the only one for which fillItemsClientes and the empty-result fallback in
		// fillItems build rows from clients.
		if (Company.isAicon() || Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI() || Company.isDelvalERP() || Company.isLevelMurcia() || Company.isLinde() || Company.isPascual()  || Company.isDurango()) {
			btnCliente.setVisibility(View.VISIBLE);
		}
		// Enters client mode. This lasts until the search button is pressed again.
		btnCliente.setOnClickListener(view -> {
			porCliente = true;
			fillItemsClientes();
		});

		// Hides whichever search button btnBuscar points to after the swap above.
		if(Company.isMagg()) {
			btnBuscar.setVisibility(View.GONE);
		}

		// Defaults applied before extras: all operators' devices are listed and contacts mode is
		// off.
		this.showAll = true;
		this.showContactos = false;

		// For two configurations the create-only option starts forced on, and below it is both
		// checked and disabled.
		final boolean createDefault = Company.isAlapont() || Company.isABA();
		boolean createOnly = createDefault;
		boolean showPotencial = false;
		boolean showAtrapamiento = false;
		boolean show24h = false;
		if (getIntent() != null) {
			final Bundle intentData = getIntent().getExtras();
			if (intentData != null) {
				// The default passed is createOnly itself, so an absent extra changes nothing. The
				// OR means the extra can only turn create-only on, never off. Example:
				// createDefault true with the extra false still gives true.
				createOnly |= intentData.getBoolean(FORCE_CREATE_ONLY, createOnly);
				this.showAll = intentData.getBoolean(PARAM_SHOW_ALL, this.showAll);
				this.showContactos = intentData.getBoolean(PARAM_SHOW_CONTACTOS, this.showContactos);
				this.showExtintores = intentData.getBoolean(PARAM_SHOW_EXTINTORES, false);
                this.customWhere = intentData.getString(PARAM_CUSTOM_WHERE);
                this.emergenciaActivity = intentData.getBoolean(PARAM_EMERGENCIA_ACTIVITY, false);

                showPotencial = intentData.getBoolean(PARAM_SHOW_POTENCIAL, false);
                showAtrapamiento = intentData.getBoolean(PARAM_SHOW_ATRAPAMIENTO, false);
                show24h = intentData.getBoolean(PARAM_SHOW_24H, false);
				this.cliente = intentData.getString(PARAM_CLIENTE);
				isAviso = intentData.getBoolean("IS_AVISO");

				// CREATE_ONLY defaults to true, so the checkbox is hidden only when the caller
				// explicitly passes false. When the box is visible, createOnly disables it, and
				// its checked value comes from Company flags and createDefault. Without any extras
				// none of this runs and the box keeps its layout state.
				if (!intentData.getBoolean(CREATE_ONLY, true)) {
					ViewUtils.setVisibility(this, R.id.create_only, View.GONE);
				} else  {
					if (createOnly) {
						ViewUtils.setEnabled(this, R.id.create_only, false);
					}
					ViewUtils.fillBoolean(this, R.id.create_only, Company.isAndes() || Company.isPlenoVivir() || Company.isSerki() || createDefault);
				}

			}
		}
		// Reopens the filter panel and hides the sort row. Every successful search in this
		// activity does the reverse.
		ViewUtils.setOnClickListener(this, R.id.btnVerFiltros, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.setVisibility(AparatosActivity.this, R.id.btnVerFiltros, View.GONE);
				ViewUtils.setVisibility(AparatosActivity.this, R.id.lbl_select_orden, View.GONE);
				ViewUtils.setVisibility(AparatosActivity.this, R.id.select_orden, View.GONE);
				ViewUtils.setVisibility(AparatosActivity.this, R.id.frame_filtros, View.VISIBLE);
			}
		});
		if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()) {
			// These configurations load a different sort list. The selected index is passed as
			// orderBy, so what each index means depends on the loaded array.
			ViewUtils.fillSpinner(this, R.id.select_orden, R.array.orden_aparatos_array_ramase);
		}
		if(Company.isBaseRetec()) {
			ViewUtils.setVisibility(this, R.id.search_rae, View.GONE);
		}
		// Both zone spinner blocks below behave the same way for different configuration groups.
		// Each selection rebuilds zonasFilter from scratch and reruns the search.
		if(Company.isAlapontSL() || Company.isHeras()){
			listZonas = Arrays.asList(DataContext.getZonas().getAllZonas());

			MultiSpinner multiSpinner = (MultiSpinner) findViewById(R.id.select_zona);
			multiSpinner.setItems(listZonas, getString(R.string.zona_a_buscar), new MultiSpinner.MultiSpinnerListener() {
				@Override
				public void onItemsSelected(boolean[] selected) {
					// Reset first, so deselected zones disappear and a selection containing entry
					// 0 leaves no zone filter at all.
					zonasFilter = null;
					// When entry 0 is not selected, the codes of the selected entries are joined.
					// Example: selected = [false, true, false, true] gives "c1,c3", where c1 and
					// c3 are getCodeFromPairString of entries 1 and 3.
					if(!selected[0]) {
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								// A comma goes before every code except the first, because null
								// marks that nothing has been added yet.
								if(zonasFilter != null)
									zonasFilter += ",";
								else
									zonasFilter = "";
								zonasFilter += StringUtils.getCodeFromPairString(listZonas.get(i));
							}
						}
					}
					fillItems();
				}
			});
			multiSpinner.setVisibility(View.VISIBLE);
		}
		// Same zone-selection logic as the block above, for another group of configurations.
		if(Company.isCardener() || Company.isElevabal()){
			listZonas = Arrays.asList(DataContext.getZonas().getAllZonas());

			MultiSpinner multiSpinner = (MultiSpinner) findViewById(R.id.select_zona);
			multiSpinner.setItems(listZonas, getString(R.string.zona_a_buscar), new MultiSpinner.MultiSpinnerListener() {
				@Override
				public void onItemsSelected(boolean[] selected) {
					zonasFilter = null;
					if(!selected[0]) {
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								if(zonasFilter != null)
									zonasFilter += ",";
								else
									zonasFilter = "";
								zonasFilter += StringUtils.getCodeFromPairString(listZonas.get(i));
							}
						}
					}
					fillItems();
				}
			});
			multiSpinner.setVisibility(View.VISIBLE);
		}
		// Changing the sort order reruns the search. Android spinners normally report their
		// initial selection after layout, so this can also call fillItems when the screen opens,
		// before anything has been typed.
		ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_orden, new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				fillItems();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				fillItems();
			}
		});
        // The trapped-person and 24h checkboxes appear only when the caller asks for them. Their
        // states are copied into the result extras.
        if (showAtrapamiento ) {

            ViewUtils.setVisibility(this, R.id.atrapamiento, View.VISIBLE);
        }
		if (Company.isExtinsa()) {
			ViewUtils.setVisibility(this, View.GONE,  R.id.search_telefono, R.id.search_rae);
		}
		if (show24h) {
			ViewUtils.setVisibility(this, R.id.servicio24h, View.VISIBLE);
		}
		if (Company.isBataller() || Company.isBaseRetec() || Company.isAlapontSL() || Company.isEdelPeru() || Company.isPrincipat() || Company.isDasan()) {
			ViewUtils.setVisibility(this, R.id.search_nombre, View.VISIBLE);
		}
		if (showPotencial) {
			// Returns the fixed code "00000000" with the create-only state and without the
			// trapped-person or 24h extras.
			ViewUtils.setVisibility(this, R.id.cliente_potencial, View.VISIBLE);
			ViewUtils.setOnClickListener(this, R.id.cliente_potencial, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Any stored row under that code is deleted before returning, so the
					// repository holds no earlier record under that code when the caller receives
					// it.
					DataContext.getAparatos().deleteByCodigoAparato("00000000");
					final Intent intent = new Intent();
					intent.putExtra(CODIGO_APARATO, "00000000");
					intent.putExtra(CREATE_ONLY, ViewUtils.getBooleanView(AparatosActivity.this, R.id.create_only, false));
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
		// Extinguisher mode and one configuration hide the RAE, reference and phone fields.
		if (this.showExtintores || Company.isIberGruas()) {
			ViewUtils.setVisibility(this, R.id.search_rae, View.GONE);
			ViewUtils.setVisibility(this, R.id.search_referencia, View.GONE);
			ViewUtils.setVisibility(this, R.id.search_telefono, View.GONE);
		}
		if (Company.isPuertas() || Company.isISL() || Company.isDasan()) {
			ViewUtils.setVisibility(this, R.id.search_telefono, View.GONE);
		}
		if (Company.isAscentec()) {
			ViewUtils.setVisibility(this, R.id.search_rae, View.GONE);
		}
		// Machine configurations show the brand/model/chassis frame. search_maquina stays visible
		// only for IberGruas, where fillItems turns it into a numRAE condition.
		if (Company.isMaquinas() || Company.isIberGruas()) {
			ViewUtils.setVisibility(this, R.id.search_rae, View.GONE);
			ViewUtils.setVisibility(this, R.id.search_telefono, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_maquinas, View.VISIBLE);
			if(!Company.isIberGruas()) {
				ViewUtils.setVisibility(this, R.id.search_maquina, View.GONE);
			}
		}
		if (Company.isPuertas()) {
			ViewUtils.setVisibility(this, R.id.search_rae, View.GONE);
			ViewUtils.setVisibility(this, R.id.search_telefono, View.GONE);
		}
		// Shows the contract-address field, which fillItems passes to getAll as
		// searchDomicilioContrato, and relabels the address-related hints.
		if (Company.isAPM()) {
			final EditText txtDomicilioContrato = (EditText) findViewById(R.id.search_domicilio_contrato);
			final EditText txtDomicilio = (EditText) findViewById(R.id.search_domicilio);
			final EditText txtPoblacion = (EditText) findViewById(R.id.search_poblacion);
			final EditText txtCP = (EditText) findViewById(R.id.search_cp);
			final EditText txtRef = (EditText) findViewById(R.id.search_referencia);
			txtDomicilioContrato.setVisibility(View.VISIBLE);
			txtDomicilio.setHint(R.string.domicilio_puerta_a_buscar);
			txtPoblacion.setHint(R.string.poblacion_puerta_a_buscar);
			txtCP.setHint(R.string.codigo_postal_puerta_a_buscar);
			txtRef.setHint(R.string.referencia_puerta_a_buscar);
		}
		if (Company.isMecano()) {
			ViewUtils.setVisibility(this, R.id.search_ruta, View.VISIBLE);
		}
		if (Company.isSesElevacion()) {
			ViewUtils.setVisibility(this, R.id.search_zona, View.VISIBLE);
		}
		if (Company.isBaseRetec() || Company.isAlapontSL()) {
			ViewUtils.setVisibility(this, R.id.search_cp, View.GONE);
		}
		// For this configuration, fillItems turns the search_ruta text into a llavin condition
		// instead of a route search.
		if (Company.isEnier()) {
			ViewUtils.setVisibility(this, R.id.search_ruta, View.VISIBLE);
			ViewUtils.setHint(this, R.id.search_ruta, "N\u00ba orden de m\u00e1quina a buscar...");
		}
		// When checked, fillItems adds a condition on fechaUltimoEngrase for this configuration.
		if (Company.isLaplana()) {
			ViewUtils.setVisibility(this, R.id.mtoPendiente, View.VISIBLE);
		}
		// Long-press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		// Sets the text of the empty-list view for configurations whose items are not called
		// devices.
		if (Company.isISL()) ViewUtils.setText(this, android.R.id.empty, "No existen instalaciones");
		else if (Company.isMaquinas()) ViewUtils.setText(this, android.R.id.empty, "No existen m\u00e1quinas");
        else if (Company.isAPM()) ViewUtils.setText(this, android.R.id.empty, "No existen puertas");
		if (Company.isSorecar() || Company.isElcanLasso()) {
			ViewUtils.setVisibility(this, R.id.search_ruta, View.VISIBLE);
			ViewUtils.setHint(this, R.id.search_ruta, "Emplazamiento a buscar...");
		}
		if(Company.isDuplex()) {
			ViewUtils.setVisibility(this, R.id.search_rae, View.GONE);
			ViewUtils.setVisibility(this, R.id.search_telefono, View.GONE);
			ViewUtils.setVisibility(this, R.id.search_cp, View.GONE);
			ViewUtils.setVisibility(this, R.id.search_poblacion, View.GONE);
			ViewUtils.setVisibility(this, R.id.search_domicilio, View.GONE);
			ViewUtils.setVisibility(this, R.id.search_codigo, View.GONE);
			ViewUtils.setHint(this, R.id.search_referencia, "Equipo OT a buscar...");
		}
		// These three configurations search through fillItemsPadilla. If a client code arrived in
		// the extras, the list loads immediately, which depends on cliente having been read above.
		if(Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
			ViewUtils.setVisibility(this, R.id.frame_maquinas, View.VISIBLE);
			ViewUtils.setVisibility(this, View.GONE,  R.id.search_domicilio, R.id.search_poblacion, R.id.search_cp, R.id.search_referencia, R.id.search_bastidor);
			ViewUtils.setHint(this, R.id.search_cliente, "nombre cliente...");
			ViewUtils.setHint(this, R.id.search_codigo, "c\u00f3digo m\u00e1quina...");
			ViewUtils.setHint(this, R.id.search_maquina, "tipo...");
			if (!StringUtils.isEmpty(cliente)) fillItems();
		}
		// Emergency mode swaps in the alternate "2" fields. fillItems reads them only under this
		// same condition, so both checks must stay in step.
		if((Company.isAndes() || Company.isPlenoVivir()) && emergenciaActivity) {
			ViewUtils.setHint(this,R.id.search_domicilio,"Direcci\u00f3n a buscar...");
			ViewUtils.setText(this,R.id.create_only,"Modo Call-Center");

			ViewUtils.setVisibility(this,R.id.search_poblacion,View.GONE);
			ViewUtils.setVisibility(this,R.id.search_cp,View.GONE);
			ViewUtils.setVisibility(this,R.id.search_rae,View.GONE);
			ViewUtils.setVisibility(this,R.id.search_cliente,View.GONE);
			ViewUtils.setVisibility(this,R.id.search_codigo,View.GONE);
			ViewUtils.setVisibility(this,R.id.search_referencia,View.GONE);
			ViewUtils.setVisibility(this,R.id.search_telefono,View.GONE);

			ViewUtils.setVisibility(this,R.id.search_cliente2,View.VISIBLE);
			ViewUtils.setVisibility(this,R.id.search_codigo2,View.VISIBLE);
			ViewUtils.setVisibility(this,R.id.search_referencia2,View.VISIBLE);
			ViewUtils.setVisibility(this,R.id.search_telefono2,View.VISIBLE);
		}

		if (Company.isEbyp()){
			ViewUtils.setVisibility(this,R.id.search_referencia,View.GONE);
		}
		// Shows the serial-number field. fillItems counts it toward a search only when it has more
		// than 3 characters.
		if (Company.isAisdel() || Company.isBaseAisdel()){
			ViewUtils.setVisibility(this,R.id.search_referencia,View.GONE);
			ViewUtils.setVisibility(this,R.id.search_serie,View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Company.isAutesaApp() || Company.isAutesa() || Company.isInyman() || Company.isInymanApp()) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					final SyncData syncData = new SyncData(AparatosActivity.this);
					syncData.syncAparatos();
					return "";
				}

				@Override
				protected void onPostExecute(String returnValue) {
					fillItems();
				}
			}.execute();
		}
	}

	/**
	 * Client mode search. When porCliente is false it simply delegates to fillItems. Otherwise,
	 * after a minimum-length check on the fields, it lists matching clients as rows without
	 * querying devices.
	 */
	private void fillItemsClientes() {
		if (!porCliente) {
			fillItems();
		} else {
			// Takes focus away from the route field before its text is read.
			findViewById(R.id.search_ruta).clearFocus();
			//Consultas Aparatos y Clientes
			final RepoAparatos repoAparatos = DataContext.getAparatos();
			final RepoCliente repoClientes = DataContext.getClientes();

			// Obtenemos parámetros de filtrado
			final String searchNombre = ViewUtils.getStringView(this, R.id.search_nombre, null);
			final String searchDomicilio = ViewUtils.getStringView(this, R.id.search_domicilio, null);
			final String searchPoblacion = ViewUtils.getStringView(this, R.id.search_poblacion, null);
			final String searchCP = ViewUtils.getStringView(this, R.id.search_cp, null);
			final String searchRAE = ViewUtils.getStringView(this, R.id.search_rae, null);
			final String searchReferencia = ViewUtils.getStringView(this, R.id.search_referencia, null);
			final String searchCliente = ViewUtils.getStringView(this, R.id.search_cliente, null);
			final String searchCodigo = ViewUtils.getStringView(this, R.id.search_codigo, null);
			final String searchTelefono = ViewUtils.getStringView(this, R.id.search_telefono, null);
			final String searchRuta = ViewUtils.getStringView(this, R.id.search_ruta, null);

			// Lengths must be strictly greater than the threshold: a reference needs 4 characters
			// by default and 2 for one configuration.
			int referenciaLenght = 3;
			if (Company.isDuplex()) {
				referenciaLenght = 1;
			}
			// Comprobamos si algún campo de búsqueda tiene suficientes caracteres
			final boolean buscar = StringUtils.length(searchRAE) > 2 || StringUtils.length(searchCodigo) > 2 || StringUtils.length(searchTelefono) > 3
					|| StringUtils.length(searchDomicilio) > 1 || StringUtils.length(searchNombre) > 1 || StringUtils.length(searchPoblacion) > 1
					|| StringUtils.length(searchCP) > 3 || StringUtils.length(searchReferencia) > referenciaLenght || StringUtils.length(searchCliente) > 3 || StringUtils.length(searchRuta) > 3;

			// A search runs if any one field passes its limit: RAE or code of 3 or more
			// characters, address, name or town of 2 or more, phone, postal code, client or route
			// of 4 or more. Example: a client field "abc" plus a postal code "123" fails; "abcd"
			// passes.
			if (!buscar) {
				Toast.makeText(this, R.string.msg_req_masdatos, Toast.LENGTH_SHORT).show();
			} else {
				// Assigns the field itself, so this tipoAparato condition stays in customWhere for
				// every later search in this activity.
				if (Company.hasExtintores()){
					if (this.showExtintores) {
						this.customWhere = " tipoAparato = 'CT' ";
					} else {
						this.customWhere = " tipoAparato <> 'CT' ";
					}
				}

				// Rows are collected into the list returned for client code "0" after it is
				// emptied, so only client-derived rows appear.
				List<Aparato> items = repoAparatos.getByCodigoCliente("0");
				items.clear();
				// Each matching client becomes an unsaved Aparato with code "00000000", carrying
				// the client's code, name, town and address. onListItemClick and showContactos
				// store such a row before using its code.
				if (Company.isAicon() || Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI() || Company.isDelvalERP() || Company.isLevelMurcia() || Company.isLinde() || Company.isPascual() || Company.isDurango()) {
					final List<Cliente> listClientes = repoClientes.getAll(searchNombre, searchDomicilio,
							searchPoblacion, searchCP, searchCodigo, searchReferencia, searchCliente, searchTelefono);
					if (listClientes != null) {
						for (Cliente c: listClientes) {
							final Aparato tempAparato = new Aparato();
							tempAparato.setCodigoAparato("00000000");
							tempAparato.setCodigoCliente(c.getCodigo());
							tempAparato.setNombreCliente(c.getNombre());
							tempAparato.setPoblacionAparato(c.getPoblacion());
							tempAparato.setNombreAparato(c.getNombre());
							tempAparato.setDomicilioAparato(c.getDireccion());
							items.add(tempAparato);
						}
					}
				}

				// Row layout per configuration. AparatosAdapter receives whichever layout id is
				// chosen here.
				int listRow = android.R.layout.simple_list_item_2;
				if (Company.isAPM()) {
					listRow = R.layout.engrases_pending_row_apm;
				} else if (Company.isExcel() || Company.isOnLevel()) {
					listRow = R.layout.aparatos_row_excel;
				}
				// Installing the adapter replaces the previous list. The filter panel then
				// collapses and the sort row returns.
				final AparatosAdapter adapter = new AparatosAdapter(this, listRow, items);
				this.setListAdapter(adapter);
				ViewUtils.setVisibility(this, R.id.btnVerFiltros, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.lbl_select_orden, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.select_orden, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.frame_filtros, View.GONE);
				ViewUtils.hideKeyboard(this);
			}
		}
	}

	/**
	 * Search path for three configurations. It has no minimum-length check, so empty fields list
	 * every device that passes the operator, cliente, base and zone filters. Single quotes are
	 * doubled before the text is put in a LIKE: ab'c becomes '%ab''c%'.
	 */
	private void fillItemsPadilla() {
		// Consulta de aparatos
		final RepoAparatos repoAparatos = DataContext.getAparatos();

		String codigoOperario = null;
		// When showAll is false, the query is limited to the logged operator.
		if (!this.showAll) {
			codigoOperario = DorderelApplication.getCodigoOperario();
		}

		// Index of the sort spinner, 0 if nothing is selected. getAll receives it as orderBy.
		int orderBy = ViewUtils.getSpinnerSelectionView(this, R.id.select_orden, 0);

		String customWhere = this.customWhere;
		if(!StringUtils.isEmpty(cliente)) customWhere = StringUtils.addWhere(customWhere, " codigoCliente like '%" + cliente.replace("'", "''") + "%' ");

		// Obtenemos parámetros de filtrado
	    final String searchCliente = ViewUtils.getStringView(this, R.id.search_cliente, null);
		final String searchCodigo = ViewUtils.getStringView(this, R.id.search_codigo, null);
		final String searchMarca = ViewUtils.getStringView(this, R.id.search_marca, null);
		final String searchModelo = ViewUtils.getStringView(this, R.id.search_modelo, null);
		final String searchMaquina = ViewUtils.getStringView(this, R.id.search_maquina, null);
		if (!StringUtils.isEmpty(searchMarca)) {
			customWhere = StringUtils.addWhere(customWhere, " marca like '%" + searchMarca.replace("'", "''") + "%' ");
		}
		if (!StringUtils.isEmpty(searchModelo)) {
			customWhere = StringUtils.addWhere(customWhere, " modelo like '%" + searchModelo.replace("'", "''") + "%' ");
		}

		if (!StringUtils.isEmpty(searchMaquina)) {
			customWhere = StringUtils.addWhere(customWhere, " tipoDescripcion like '%" + searchMaquina.replace("'", "''") + "%' ");
		}

		// getAll arguments are positional, with the same order as in fillItems. Here only code,
		// client, the built condition and zones are filled, and permitirParcial is false.
		final List<Aparato> items = repoAparatos.getAll(codigoOperario, null, null, null, null, null, null,
				searchCodigo, null, searchCliente, null, false, orderBy, customWhere, null, zonasFilter, null);

		final AparatosAdapter adapter = new AparatosAdapter(this, android.R.layout.simple_list_item_2, items);
		this.setListAdapter(adapter);
		ViewUtils.setVisibility(this, R.id.btnVerFiltros, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.lbl_select_orden, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.select_orden, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.frame_filtros, View.GONE);
		ViewUtils.hideKeyboard(this);
	}

	/**
	 * Entry point for every refresh. The three fillItemsPadilla configurations take priority over
	 * client mode. After that porCliente decides, and otherwise the general device search below
	 * runs.
	 */
	private void fillItems() {
		if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
			fillItemsPadilla();
		} else if (porCliente) {
			fillItemsClientes();
		}else {
			// This configuration runs a full device sync on the calling thread before querying.
			if (Company.isAutesa()) {
				loadAparatos();
			}

			// Consultas Aparatos y Clientes
			final RepoAparatos repoAparatos = DataContext.getAparatos();
			final RepoCliente repoClientes = DataContext.getClientes();

			// Obtenemos parámetros de filtrado
			final String searchNombre = ViewUtils.getStringView(this, R.id.search_nombre, null);
			final String searchDomicilio = ViewUtils.getStringView(this, R.id.search_domicilio, null);
			String searchDomicilioContrato = ViewUtils.getStringView(this, R.id.search_domicilio_contrato, null);
			final String searchPoblacion = ViewUtils.getStringView(this, R.id.search_poblacion, null);
			final String searchCP = ViewUtils.getStringView(this, R.id.search_cp, null);
			final String searchRAE = ViewUtils.getStringView(this, R.id.search_rae, null);
			final String searchSerie = ViewUtils.getStringView(this, R.id.search_serie, null);
			String searchReferencia;
			String searchCliente;
			String searchCodigo;
			String searchTelefono;
			// In emergency mode the alternate fields are read, matching the fields that onCreate
			// made visible.
			if (Company.isAndes() || Company.isPlenoVivir()) {
				if (emergenciaActivity) {
					searchCliente = ViewUtils.getStringView(this, R.id.search_cliente2, null);
					searchCodigo = ViewUtils.getStringView(this, R.id.search_codigo2, null);
					searchReferencia = ViewUtils.getStringView(this, R.id.search_referencia2, null);
					searchTelefono = ViewUtils.getStringView(this, R.id.search_telefono2, null);
				} else {
					searchCliente = ViewUtils.getStringView(this, R.id.search_cliente, null);
					searchCodigo = ViewUtils.getStringView(this, R.id.search_codigo, null);
					searchReferencia = ViewUtils.getStringView(this, R.id.search_referencia, null);
					searchTelefono = ViewUtils.getStringView(this, R.id.search_telefono, null);
				}
			} else {
				searchCliente = ViewUtils.getStringView(this, R.id.search_cliente, null);
				searchCodigo = ViewUtils.getStringView(this, R.id.search_codigo, null);
				searchReferencia = ViewUtils.getStringView(this, R.id.search_referencia, null);
				searchTelefono = ViewUtils.getStringView(this, R.id.search_telefono, null);
			}

			String searchRuta = ViewUtils.getStringView(this, R.id.search_ruta, null);

			// As in fillItemsClientes, the limits are exceeded only by a strictly greater length.
			// Reference needs 4 characters (2 for one configuration) and route needs 4 (3 for
			// another).
			int referenciaLenght = 3;
			int rutaLenght = 3;
			if (Company.isDuplex()) {
				referenciaLenght = 1;
			} else if (Company.isEnier()) {
				referenciaLenght = 3;
				rutaLenght = 2;
			}
			// Comprobamos si algún campo de búsqueda tiene suficientes caracteres
			boolean buscar = StringUtils.length(searchRAE) > 2 || StringUtils.length(searchCodigo) > 2
					|| StringUtils.length(searchTelefono) > 3 || StringUtils.length(searchDomicilio) > 1 || StringUtils.length(searchDomicilioContrato) > 1 || StringUtils.length(searchNombre) > 1 || StringUtils.length(searchPoblacion) > 1
					|| StringUtils.length(searchCP) > 3 || StringUtils.length(searchReferencia) > referenciaLenght
					|| StringUtils.length(searchCliente) > 3 || StringUtils.length(searchRuta) > rutaLenght || StringUtils.length(zonasFilter) > 2 || StringUtils.length(searchSerie) > 3;

			// Beyond the text fields, a zonasFilter longer than 2 characters also triggers a
			// search, so picking zones alone is enough (example: "01,02" has length 5). One
			// configuration replaces the whole rule: address and town must both exceed 3
			// characters.
			if(Company.isInapelsa()){
				buscar = StringUtils.length(searchDomicilio) > 3 && StringUtils.length(searchPoblacion) > 3;
			}

			// Passed to getAll. It is turned off for one configuration when RAE has more than 5
			// characters and the address at least 3, and for another configuration inside the
			// search branch.
			boolean permitirParcial = true;
			if (Company.isServel()) {
				if (StringUtils.length(searchRAE) > 5 && StringUtils.length(searchDomicilio) >= 3) {
					permitirParcial = false;
				}
			}

			// Operators other than the two fixed codes lose showAll for the rest of the activity's
			// life, so their results are always limited to their own code.
			if (Company.isAswen()) {
				if (!DorderelApplication.getCodigoOperario().equals("2000") && !DorderelApplication.getCodigoOperario().equals("0028")) {
					this.showAll = false;
				}
			}
			String customWhere = this.customWhere;
			// Each non-empty machine field adds a LIKE condition with quotes doubled. Any
			// non-empty condition, including one passed in through the intent, allows the search
			// even when all text fields are short.
			if (Company.isMaquinas() || Company.isIberGruas()) {
				final String searchModelo = ViewUtils.getStringView(this, R.id.search_modelo, null);
				final String searchMaquina = ViewUtils.getStringView(this, R.id.search_maquina, null);
				final String searchMarca = ViewUtils.getStringView(this, R.id.search_marca, null);
				final String searchBastidor = ViewUtils.getStringView(this, R.id.search_bastidor, null);
				if (!StringUtils.isEmpty(searchModelo)) {
					customWhere = StringUtils.addWhere(customWhere, " modelo like '%" + searchModelo.replace("'", "''") + "%' ");
				}
				if (!StringUtils.isEmpty(searchMarca)) {
					customWhere = StringUtils.addWhere(customWhere, " marca like '%" + searchMarca.replace("'", "''") + "%' ");
				}
				if (!StringUtils.isEmpty(searchBastidor)) {
					customWhere = StringUtils.addWhere(customWhere, " bastidor like '%" + searchBastidor.replace("'", "''") + "%' ");
				}
				if(Company.isIberGruas() && !StringUtils.isEmpty(searchMaquina)){
					customWhere = StringUtils.addWhere(customWhere, " numRAE like '%" + searchMaquina.replace("'", "''") + "%' ");
				}
				buscar |= !StringUtils.isEmpty(customWhere);
			}

			if (Company.isEnier()) {
				// The route text becomes a llavin condition and is then cleared, so it is not also
				// passed to getAll as the route argument.
				customWhere = !StringUtils.isEmpty(searchRuta) ? StringUtils.addWhere(customWhere, " llavin like '%" + searchRuta.replace("'", "''") + "%' ") : customWhere;
				searchRuta = "";
			}else if(Company.isLaplana()) {
				if(ViewUtils.getBooleanView(this, R.id.mtoPendiente, false)) {
					// Keeps rows never serviced, or last serviced before the first day of the
					// current month, using SQLite's DATE('now','start of month').
					customWhere = StringUtils.addWhere(customWhere, " (fechaUltimoEngrase IS NULL OR fechaUltimoEngrase < DATE('now','start of month'))");
				}
			}else if(Company.isSesElevacion()){
				// A leading '0' means the text is matched against codigoZona; anything else is
				// matched against nombreZona. Example: "012" gives codigoZona LIKE '%012%'. Any
				// non-empty zone text forces the search.
				String search = ViewUtils.getStringView(this, R.id.search_zona, null);
				if(search != null && !search.isEmpty()) {
					customWhere = StringUtils.addWhere(customWhere,
							((search.charAt(0) == '0' ? " codigoZona " : " nombreZona ") + "LIKE '%" + search.replace("'", "''") + "%'" ));
					buscar = true;
				}
			}

			if (buscar) {
				// When showAll is false, results are limited to the logged operator.
				String codigoOperario = null;
				if (!this.showAll) {
					codigoOperario = DorderelApplication.getCodigoOperario();
				}

				int orderBy = ViewUtils.getSpinnerSelectionView(this, R.id.select_orden, 0);

				// With extinguisher support the local condition is replaced completely, so the
				// conditions built above are not sent for these configurations.
				if (Company.hasExtintores()){
					if (this.showExtintores) {
						customWhere = " tipoAparato = 'CT' ";
					} else {
						customWhere = " tipoAparato <> 'CT' ";
					}
				}

				// Limits results to the zones of the logged operator, joined with commas. The
				// stream API needs API 24, so on older devices zonasFilter keeps its previous
				// value. With no zones it is set to "*".
				if(Company.isServiates()){
					List<Zona> zonasList = DataContext.getZonas().getByCodigoOperario(DorderelApplication.getCodigoOperario());
					if(zonasList != null && !zonasList.isEmpty()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							zonasFilter = zonasList.stream().map(Zona::getCodigo).collect(Collectors.joining(","));
						}
					} else {
						zonasFilter = "*";
					}
				}else if (Company.isLinde()){
					permitirParcial = false;
				}

				// Argument order: operator, name, address, contract address, town, postal code,
				// RAE, code, reference, client, phone, permitirParcial, sort, condition, route,
				// zones, serial.
				List<Aparato> items = repoAparatos.getAll(codigoOperario, searchNombre, searchDomicilio, searchDomicilioContrato, searchPoblacion, searchCP, searchRAE,
						searchCodigo, searchReferencia, searchCliente, searchTelefono, permitirParcial,
						orderBy, customWhere, searchRuta, zonasFilter, searchSerie);
				// Fallback for the client-capable configurations: when no device matches and the
				// client field is filled, matching clients are appended as "00000000" rows,
				// without the address that fillItemsClientes sets.
				if ((Company.isAicon() || Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI() || Company.isDelvalERP() || Company.isLevelMurcia() ||
						Company.isLinde() || Company.isPascual() || Company.isDurango()) && items.isEmpty()
						&& !StringUtils.isEmpty(searchCliente)) {
					final List<Cliente> listClientes = repoClientes.getAll(searchNombre,
							searchDomicilio, searchPoblacion, searchCP, searchCodigo, searchReferencia, searchCliente, searchTelefono);

					if (listClientes != null && !listClientes.isEmpty()) {
						listClientes.forEach(c -> {
							final Aparato tempAparato = new Aparato();
							tempAparato.setCodigoAparato("00000000");
							tempAparato.setCodigoCliente(c.getCodigo());
							tempAparato.setNombreCliente(c.getNombre());
							tempAparato.setPoblacionAparato(c.getPoblacion());
							tempAparato.setNombreAparato(c.getNombre());
							items.add(tempAparato);
						});
					}
				}

				int listRow = android.R.layout.simple_list_item_2;
				if (Company.isAPM()) {
					listRow = R.layout.engrases_pending_row_apm;
				} else if (Company.isExcel() || Company.isEuromontajes() || Company.isOnLevel()) {
					listRow = R.layout.aparatos_row_excel;
				}
				final AparatosAdapter adapter;
				// Only this configuration passes isAviso to the adapter.
				if(Company.isEnier()) {
					adapter = new AparatosAdapter(this, listRow, items, isAviso);
				} else {
					adapter = new AparatosAdapter(this, listRow, items);
				}
				this.setListAdapter(adapter);
				ViewUtils.setVisibility(this, R.id.btnVerFiltros, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.lbl_select_orden, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.select_orden, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.frame_filtros, View.GONE);
				// After a search, this configuration reveals the name field and relabels the
				// chassis field as a serial number.
				if (Company.isIberGruas()){
					ViewUtils.setVisibility(this, R.id.search_nombre, View.VISIBLE);
					((EditText) this.findViewById(R.id.search_bastidor)).setHint("Nº de Serie...");
				}
				ViewUtils.hideKeyboard(this);

				// When a long code or RAE finds nothing locally, the device is fetched from the
				// server on the calling thread. On success fillItems runs again so the downloaded
				// row is read from the repository.
				if (Company.isAlapont()) {
					// Si se está buscando por RAE y tiene más de 4 dígitos, o por código
					// aparato y tiene más de 7 dígitos y no se ha encontrado, intentamos
					// recuperarlo del servidor
					if ((searchCodigo.length() > 7 || searchRAE.length() > 4) && items.isEmpty()) {
						// Intentamos sincronizar el aparato
						if (this.downloadAparato(searchCodigo, searchRAE)) {
							this.fillItems();
							Toast.makeText(this, "Aparato descargado.", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this, "El aparato no existe en el servidor.",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if (Company.isHeras()) {
				// For this configuration, when no field passes its limit, devices from every zone
				// are listed instead of showing the toast.
				String codigoOperrario = null;
				if (!this.showAll) {
					codigoOperrario = DorderelApplication.getCodigoOperario();
				}
				final int orderBy = ViewUtils.getSpinnerSelectionView(this, R.id.select_orden, 0);

				// The zone list is reloaded and entry 0, the "all zones" label, is dropped, so
				// only real zone codes are added to zonasFilter.
				listZonas = Arrays.asList(DataContext.getZonas().getAllZonas());
				ArrayList<String> list = new ArrayList<>(listZonas);
				list.remove(0);

				for (int i = 0; i < list.size(); i++) {
					if(zonasFilter != null)
						zonasFilter += ",";
					else
						zonasFilter = "";

					zonasFilter += StringUtils.getCodeFromPairString(list.get(i));
				}
				final List<Aparato> items = repoAparatos.getAll(codigoOperrario, searchNombre, searchDomicilio, searchDomicilioContrato, searchPoblacion, searchCP, searchRAE, searchCodigo, searchReferencia, searchCliente, searchTelefono, permitirParcial,
						orderBy, customWhere, searchRuta, zonasFilter, null);

				// Creamos y cargamos el adaptador con los models obtenidos de la consulta
				final AparatosAdapter adapter = new AparatosAdapter(this, android.R.layout.simple_list_item_2, items);
				this.setListAdapter(adapter);
				ViewUtils.setVisibility(this, R.id.btnVerFiltros, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.lbl_select_orden, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.select_orden, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.frame_filtros, View.GONE);
				ViewUtils.hideKeyboard(this);
			} else {
				// Nothing qualified, so the current list is left as it is and the user is asked
				// for more data.
				Toast.makeText(this, R.string.msg_req_masdatos, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (!this.showContactos) {

			final AparatosAdapter adapter = (AparatosAdapter) l.getAdapter();
			final Aparato item = adapter.getItem(position);

			// Devices with this status text are refused for one configuration. The dialog is shown
			// and no result is set.
			if (Company.isExcelsior() && item != null && item.getStatus().equals("En Servicio sin contrato")) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(AparatosActivity.this);
				builder.setMessage("Este aparato esta en servicio sin contrato").setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Aceptar",
						(dialog, which) -> dialog.dismiss());
				final AlertDialog alert = builder.create();
				alert.show();
				return;
			}
			// When GPS is required and off, the settings dialog is shown but selection still
			// continues below. When GPS is on, a GPS record is written first.
			if (GPSConfig.isRequerirGpsOnStart()) {
				if (!ViewUtils.isGpsEnabled(this)) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(AparatosActivity.this);
					builder.setMessage(R.string.gps_activar)
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(getString(R.string.Aceptar),
									(dialog, which) -> {
                                final Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            });
					final AlertDialog alert = builder.create();
					alert.show();
				} else {
					final UserTracker userTracker = new UserTracker(AparatosActivity.this);
					userTracker.creaRegistroGPS();
				}
			}
			if (item != null) {

				// These warnings replace the selection: the alert is shown and the activity stays
				// open without a result.
				if (Company.isKeyLift() && item.getEstado() == 1) {
					ViewUtils.alert(this, "Aten\u00e7\u00e3o, aviso pendente!", "Este elevador tem outro aviso pendente." +
							"");
				} else if (Company.isExcelsior() && item.getStatus().equals("En Servicio sin contrato")) {
					ViewUtils.alert(this, "\u00a1Aviso!", "El aparato no tiene contrato." );
				} else if (Company.isOnLevel() && item.isImpagado()) {
					ViewUtils.alert(this, "\u00a1Aviso!", "El aparato aun no paga." );
				} else {
				// A client-derived row is stored under "00000000", after deleting any older row
				// with that code and clearing its contacts, so the caller can load it by code.
				if ((Company.isAicon() || Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI() || Company.isDelvalERP() || Company.isLevelMurcia() ||
						Company.isLinde() || Company.isPascual() || Company.isDurango())
                        && item.getCodigoAparato().equals("00000000")) {
                    item.setContactos(null);
                    DataContext.getAparatos().deleteByCodigoAparato("00000000");
                    DataContext.getAparatos().create(item);
                }
				// The checkbox states are read at the moment of the tap and copied into the
				// result.
				final Intent intent = new Intent();
				intent.putExtra(CODIGO_APARATO, item.getCodigoAparato());
				intent.putExtra(CREATE_ONLY, ViewUtils.getBooleanView(this, R.id.create_only, false));
                intent.putExtra(ATRAPAMIENTO, ViewUtils.getBooleanView(this, R.id.atrapamiento, false));
				intent.putExtra(SERVICIO_24H, ViewUtils.getBooleanView(this, R.id.servicio24h, false));
				setResult(RESULT_OK, intent);
				finish();
				}
			}
		} else {
			showContactos(position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		boolean refresh = true;

		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			// BarcodeInfo decides validity and extracts the device code. A valid code still has to
			// exist in the repository.
			final IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			final BarcodeInfo bc = new BarcodeInfo(scanningResult);

			if (bc.isValid()) {
				final RepoAparatos repoAparatos = DataContext.getAparatos();
				final Aparato dbItem = repoAparatos.getByCodigoAparato(bc.getCodigoAparato());
				if (dbItem != null) {
					final Intent data = new Intent();
					data.putExtra(CODIGO_APARATO, dbItem.getCodigoAparato());
					data.putExtra(PARAM_BARCODE, bc.getBarcode());
					data.putExtra(CREATE_ONLY, ViewUtils.getBooleanView(this, R.id.create_only, false));
					data.putExtra(ATRAPAMIENTO, ViewUtils.getBooleanView(this, R.id.atrapamiento, false));
					data.putExtra(SERVICIO_24H, ViewUtils.getBooleanView(this, R.id.servicio24h, false));
					setResult(RESULT_OK, data);
					finish();
					refresh = false;
				} else if(Company.isEuroascensores()){
					final RepoAparatos repoAparato = DataContext.getAparatos();
					final Aparato oldDBItem = repoAparato.getByCodigoAparatoAnterior(bc.getCodigoAparato());

					if (oldDBItem != null) {
						final Intent data = new Intent();
						data.putExtra(CODIGO_APARATO, oldDBItem.getCodigoAparato());
						data.putExtra(PARAM_BARCODE, bc.getBarcode());
						data.putExtra(CREATE_ONLY, ViewUtils.getBooleanView(this, R.id.create_only, false));
						setResult(RESULT_OK, data);
						finish();
					}else{
						Toast.makeText(this,
								String.format(getString(R.string.aparato_no_esta_en_lista_fillable),
										bc.getCodigoAparato()), Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(this,
							String.format(getString(R.string.aparato_no_esta_en_lista_fillable),
									bc.getCodigoAparato()), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == NFCReaderActivity.REQUEST_CODE && resultCode == RESULT_OK && intent != null) {
			// The tag read returns its device, as a scanned barcode does.
			final String codigoAparato = intent.getStringExtra(NFCReaderActivity.CODIGO_APARATO);
			if (codigoAparato != null) {
				final Intent data = new Intent();
				data.putExtra(CODIGO_APARATO, codigoAparato);
				data.putExtra(PARAM_BARCODE, intent.getStringExtra(NFCReaderActivity.TAG_READED_));
				data.putExtra(CREATE_ONLY, ViewUtils.getBooleanView(this, R.id.create_only, false));
				data.putExtra(ATRAPAMIENTO, ViewUtils.getBooleanView(this, R.id.atrapamiento, false));
				data.putExtra(SERVICIO_24H, ViewUtils.getBooleanView(this, R.id.servicio24h, false));
				setResult(RESULT_OK, data);
				finish();
				refresh = false;
			} else {
				Toast.makeText(this, "El código " + intent.getStringExtra(NFCReaderActivity.TAG_READED_)
						+ " no corresponde a ningún aparato!", Toast.LENGTH_LONG).show();
			}
		}

		// Failed scans, unknown codes and results from other screens rerun the search with the
		// current fields.
		if (refresh) {
			fillItems();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.add(Menu.NONE, VER_CONTACTOS, Menu.NONE, R.string.menu_ver_contactos);
		menu.add(Menu.NONE, MODIFICAR_OBSERVACIONES, 3, R.string.observaciones_aparato);
		if (Company.isBidea() || Company.isMitopu() || Company.isCoinsa()) {
			menu.add(Menu.NONE, LLAMAR_CONTACTO, 2, R.string.menu_llamar_contacto);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the adapter's item id, used here as the list position. The call case has no
		// return, so it continues to the super call, whose result is returned.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = (int) info.id;

		switch (item.getItemId()) {
		case VER_CONTACTOS:
			showContactos(position);
			return true;
		case MODIFICAR_OBSERVACIONES:
			this.modificarObservaciones(position);
			return true;
		case LLAMAR_CONTACTO:
			llamarContactoAparato(position);
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Re-reads the device from the repository by the row's code, so a row that is not stored gives
	 * the invalid-device toast. The confirmation dialog shows the number that will be dialled.
	 */
	private void llamarContactoAparato(int position) {
		final Aparato aparato = getAparatoByPosition(position);
		if (aparato == null) {
			Toast.makeText(this, R.string.aparato_invalido_imposible_llamar, Toast.LENGTH_LONG)
				.show();
			return;
		}

		// For this configuration the client's phone must be non-null, and the device phone check
		// below still applies before the client's number is dialled.
		if (Company.isCoinsa()) {
			if (aparato.getTelefonoContactoCliente() == null) {
				Toast.makeText(this, R.string.no_se_ha_inidicado_ningun_telefono_contacto, Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
		if (StringUtils.isEmpty(aparato.getTelefonoContacto())) {
			Toast.makeText(this, R.string.no_se_ha_inidicado_ningun_telefono_contacto, Toast.LENGTH_LONG)
					.show();
			return;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(AparatosActivity.this);
		builder.setTitle(R.string.atencion)
				.setMessage(String.format("%s %s", getString(R.string.llamar_contacto),
						(Company.isCoinsa() ? aparato.getTelefonoContactoCliente() : aparato.getTelefonoContacto())))
				.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
					if (Company.isCoinsa()) {
						callContactCoinsa(aparato.getTelefonoContactoCliente());
					}else {
						callContact(aparato.getTelefonoContacto());
					}
				})
				.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
		builder.create().show();
	}

	/**
	 * ACTION_CALL dials directly and needs the CALL_PHONE permission. Any failure from
	 * startActivity, such as a SecurityException, is caught and its message shown in a toast.
	 */
	private void callContact(final String telefonos) {
		try {
			if (StringUtils.isEmpty(telefonos)) {
				return;
			}
			final String numero = "tel:" + telefonos.trim();
			final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(numero));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void callContactCoinsa(final String telefonos) {
		try {
			// Only the first part before "/" is dialled. Example: "123 / 456" becomes "tel:123". A
			// string without "/" is dialled whole.
			final String[] arrayTelefono = telefonos.split("/");
			if (StringUtils.isEmpty(arrayTelefono[0])) {
				return;
			}
			final String numero = "tel:" + arrayTelefono[0].trim();
			final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(numero));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps a list position to the stored Aparato: it takes the adapter row's code and looks it up
	 * in the repository, returning null when no stored row has that code.
	 */
	private Aparato getAparatoByPosition(int position) {
		final AparatosAdapter adapter = (AparatosAdapter) getListView().getAdapter();
		final String codigoAparato = adapter.getItem(position).getCodigoAparato();
		final RepoAparatos repoAparatos = DataContext.getAparatos();
		return repoAparatos.getByCodigoAparato(codigoAparato);
	}

	/**
	 * Edits the adapter's object in place. A changed text is saved with pendienteTraspaso set to
	 * true. Unchanged text is not saved, and AlertDialog buttons close the dialog by default
	 * either way.
	 */
	private void modificarObservaciones(int position) {
		final AparatosAdapter adapter = (AparatosAdapter) getListAdapter();
		final Aparato item = adapter.getItem(position);
		if (item == null) {
			return;
		}

		final EditText input = new EditText(this);
		input.setText(item.getObservaciones());

		final AlertDialog.Builder builder = new AlertDialog.Builder(AparatosActivity.this);
		builder.setTitle(R.string.observaciones_aparato)
				.setView(input)
				.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
					final String observaciones = input.getText().toString();
					if (!observaciones.equals(item.getObservaciones())) {
						item.setObservaciones(observaciones);
						item.setPendienteTraspaso(true);
						final RepoAparatos repoAparatos = DataContext.getAparatos();
						repoAparatos.update(item);
						dialog.cancel();
					}
				})
				.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
		builder.create().show();
	}

	/**
	 * Client-derived rows are stored the same way as in onListItemClick before ContactosList
	 * opens, so that screen receives a code the repository holds.
	 */
	private void showContactos(int position) {
		final AparatosAdapter adapter = (AparatosAdapter) getListAdapter();
		final Aparato item = adapter.getItem(position);
		if (item != null) {
			final boolean showDefaultContactos = Company.isAicon() || Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI() || Company.isDelvalERP() || Company.isLevelMurcia() ||
					Company.isLinde() || Company.isPascual() || Company.isDurango();
			if (showDefaultContactos && item.getCodigoAparato().equals("00000000")) {
				item.setContactos(null);
				DataContext.getAparatos().deleteByCodigoAparato("00000000");
				DataContext.getAparatos().create(item);
			}
			final Intent intent = new Intent(this, ContactosList.class);
			intent.putExtra(ContactosList.PARAM_CODIGO_APARATO, item.getCodigoAparato());
			startActivity(intent);
		}
	}

	/**
	 * Returns true only when syncAparato reports more than zero inserted rows. Any exception is
	 * swallowed and gives false. It runs on the calling thread, which in fillItems is the UI
	 * thread.
	 */
	private boolean downloadAparato(String codigoAparato, String referencia) {
		boolean result = false;
		try {
			final SyncData syncData = new SyncData(this);
			final long inserted = syncData.syncAparato(codigoAparato, referencia);
			if (inserted > 0) {
				result = true;
			}
		} catch (Exception e) {
			;
		}
		return result;
	}

	/**
	 * Full device sync on the calling thread. fillItems calls it before querying for one
	 * configuration.
	 */
	private void loadAparatos() {
		final SyncData syncData = new SyncData(this);
		syncData.syncAparatos();
	}

}
