/*
 * Shows maintenance (engrase) records for the signed-in operator in one of three modes (active,
 * archived or active-older), chosen by the LIST_TYPE extra or by saved state. fillItems rebuilds
 * the list adapter from DataContext queries. It adds per-company SQL clauses, sorting and
 * de-duplication, and is called again by every spinner, zone picker, broadcast, dialog and
 * activity result. Tapping a row, scanning a code, reading NFC or picking an appliance goes
 * through company-specific confirmation chains that all end in editEngrase. editEngrase either
 * opens an edit activity for result ACTIVITY_EDIT or, in RETURN_ID_SELECT_ACTION mode, returns the
 * chosen id and finishes. Rows are String[] read by fixed column: 0 is the local engrase id, 2 the
 * group id ("-1" when none), 4 the appliance code, and 18 to 20 hold coordinates and distance.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.adapters.AdapterManager;
import com.dorderel.app.adapters.LineasEngraseAdapter;
import com.dorderel.config.EngrasesConfig;
import com.dorderel.config.GPSConfig;
import com.dorderel.config.GPSUtils;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoEngrases;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.dorderel.printing.PrintTicketEngrase;
import com.dorderel.service.SyncData;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICallback;
import com.dorderel.utils.Log;
import com.dorderel.utils.MultiSpinner;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.RestClient;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.TipoParte;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EngrasesList extends Activity {
	
	private static final String TAG = "EngrasesList";
	
	// Public variables
	public static final String LIST_TYPE = "LIST_TYPE";
	/**
	 * Keys for both the launching intent's extras and the saved-state bundle, so onCreate can read
	 * either source with the same names.
	 */
	public static final String SELECT_ACTION = "SELECT_ACTION";
	public static final String ID_ENGRASE = "ID_ENGRASE";
	/**
	 * fillItems has branches only for 1 (active) and 3 (active older), so any other value,
	 * including 0 from a missing extra, gets the archived branch.
	 */
	public static final int ACTIVE_LIST_TYPE = 1;
	public static final int ARCHIVED_LIST_TYPE = 2;
	public static final int ACTIVE_OLDER_LIST_TYPE = 3;
	/**
	 * With RETURN_ID_SELECT_ACTION, editEngrase sets the tapped id as the result and finishes
	 * instead of opening an editor, and fillItems passes 4 instead of -1 as the query's list
	 * argument.
	 */
	public static final int RETURN_ID_SELECT_ACTION = 1;
	public static final int EDIT_SELECT_ACTION = 0;

	public static final String ACTION_TOGGLE_SORT_DISTANCE = "com.dorderel.ACTION_TOGGLE_SORT_DISTANCE";
	/**
	 * Extra keys read in onCreate. PARAM_TIPO is also saved across recreation and passed on to the
	 * edit screen under one company flag.
	 */
	public static final String PARAM_TIPO = "PARAM_TIPO";
	public static final String PARAM_CLIENTE = "PARAM_CLIENTE";
	public static final String PARAM_READONLY = "PARAM_READONLY";
	
	// Private variables
	private static final int ACTIVITY_EDIT = 0;
	/**
	 * Context-menu item ids, added in onCreateContextMenu and dispatched in onContextItemSelected.
	 * They only need to be unique among menu items, not against the request codes below.
	 */
	private static final int MAP_ID = 2;
	private static final int PRINT_ID = 3;
	private static final int REASIGNAR_OPERARIO_ID = 4;
	private static final int DELETE_ID = 5;
	private static final int LLAMAR_CLIENTE = 6;
	private static final int EDITAR_NOTAS = 7;
	private static final int OPEN_NAVIGATOR = 8;
	private static final int SELECCIONAR = 9;
	private static final int CANCEL_RECUPERADO = 10;
	private static final int RESEND_FIRMAS = 11;
	private static final int RESEND_ALL_FIRMAS = 12;
	private static final int DELETE_REALIZADO = 15;
	private static final int LLAMAR_MOVIL = 16;
	private static final int VER_RECORDATORIOS = 17;
	private static final int MODIFICAR_OBSERVACIONES = 18;
	private static final int PLANIFICAR_DIA = 19;
	private static final int LLAMAR_QUEDAR = 20;
	private static final int VER_CONTACTOS = 21;
	private static final int HISTORIAL_APARATO = 22;
	private static final int DESPLANIFICAR = 23;
	private static final int VER_OBSERVACIONES_ENGRASE_ANTERIOR = 24;
	private static final int LLAMAR_CONTACTO = 25;
	
	/**
	 * Request codes for startActivityForResult and dialog ids for showDialog. They are matched in
	 * onActivityResult and onCreateDialog, which are separate namespaces from the menu ids, so the
	 * shared values 6 and 7 do not collide.
	 */
	private static final int SELECT_APARATO = 6;
	private static final int PLANIFICAR_DIA_ACTION = 7;
	private static final int TIME_DIALOG_INICIO_ID = 997;
	private static final int TIME_DIALOG_FIN_ID = 998;
	/**
	 * Shared by every phone-number item that the context menu builds from an appliance's services
	 * text. The handler tells them apart by the item title, not by the id.
	 */
	private static final int TELEFONOS_LEVAGALIA = 100;
	
	/**
	 * Keys used only in the saved-state bundle, to restore the search text and scroll position
	 * after recreation.
	 */
	private static final String VAR_FILTERTEXT = "VAR_FILTERTEXT";
	private static final String VAR_LASTSELECTEDPOS = "VAR_LASTSELECTEDPOS";

	private ListView lv;
	private List<String> listZonas;

	private ImageButton barcodeButton;
	private ImageButton aparatoButton;

	/**
	 * Replaced on each fillItems call. Almost every row action casts it to LineasEngraseAdapter
	 * and indexes it by the menu or click position, so the position must refer to the current
	 * adapter.
	 */
	private ArrayAdapter adapter;
	
	private int listType = ACTIVE_LIST_TYPE;
	private int returnAction = EDIT_SELECT_ACTION;
	private CheckBox prioritarioButton;

	/**
	 * Client code from PARAM_CLIENTE. For a few company flags, fillItems turns it into an escaped
	 * aparato.codigoCliente clause. It is not saved in onSaveInstanceState, so it is lost on
	 * recreation.
	 */
	private String cliente = "";
	/**
	 * Null means all zones. Otherwise loadFiltroZonas stores a comma-separated list of quoted zone
	 * codes, for example "'A', 'B'", which is passed to the active-list queries.
	 */
	private String zonasFilter = null;
	private EditText filterText;
	/**
	 * Last search text, written by the text watchers, saved with the instance state and put back
	 * into the search box in onResume.
	 */
	private String textFilter = null;
	/**
	 * Start of the date range used by the date-filtered branches of fillItems. It is set by the
	 * start picker or by month defaults.
	 */
	private Date from;
	/**
	 * End of the date range, normally set to 23:59:59 so the whole last day is included.
	 */
	private Date to;
	/**
	 * Row position of the last tap. onResume scrolls back to it when it is still inside the list.
	 */
	private int lastSelectedPos;
	private boolean readOnly;
	private String paramTipo;
	/**
	 * Set by fillItems when a row is marked as having lines under one company flag. onResume
	 * resets it so each refresh recomputes it. The row-click handler uses it to refuse opening
	 * unfinished rows.
	 */
	private boolean pendientes = false;
	private boolean prioritarios = false;
	/**
	 * Multi-selection mode switched by select(). While true, row taps toggle selection, and the
	 * context menu offers "Cancelar selección" in place of most actions.
	 */
	private boolean selecting;

	/**
	 * Any broadcast it receives refreshes the list. The sort-distance action first flips the sort
	 * direction. onResume registers it and onPause unregisters it, so it only acts while the
	 * screen is in the foreground.
	 */
	private final BroadcastReceiver INTENT_RECEIVER = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("com.dorderel.app.ACTION_SORT_DISTANCE".equals(intent.getAction())) {
					sortDistanceAsc = !sortDistanceAsc;
				}
			}
		    fillItems();
		}
	};

	private Spinner orderListaSpinner;
	private Spinner mesSpinner;
	private Spinner listaSpinner;
	private Spinner rangoRealizadosSpinner;
	private String[] orderList;
	private Spinner preferentesSpinner;
	/**
	 * Planning day chosen for list position 3 under one company flag. It is set by the result
	 * handled under request code 888 and read by fillItems.
	 */
	private Date fechaPlanning;
	/**
	 * Static, so the distance-sort direction outlives this activity instance and is shared with
	 * any later instance in the same process.
	 */
	private static boolean sortDistanceAsc;
	ImageView btnSortDistance;
	
	/**
	 * Start-date picker. year - 2000 + 100 equals year - 1900, the offset the deprecated Date
	 * constructor expects, and the time is set to 00:00:00 so the whole first day is included.
	 */
	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			from = new Date(year - 2000 + 100, month, dayOfMonth, 0, 0, 0);
			fillItems();

		}
	};
	
	/**
	 * End-date picker, using the same year offset but 23:59:59, so records dated any time on the
	 * chosen last day pass the date filters.
	 */
	private final DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			to = new Date(year - 2000 + 100, month, dayOfMonth, 23, 59, 59);
			fillItems();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is used only when it holds both LIST_TYPE and SELECT_ACTION. Otherwise the
		// launching intent's extras are read. cliente is read only from the intent, because it is
		// never saved.
		if (savedInstanceState != null && savedInstanceState.containsKey(LIST_TYPE) && savedInstanceState.containsKey(SELECT_ACTION)) {
			listType = savedInstanceState.getInt(LIST_TYPE);
			returnAction = savedInstanceState.getInt(SELECT_ACTION);
			readOnly = savedInstanceState.getBoolean(PARAM_READONLY, false);
			textFilter = savedInstanceState.getString(VAR_FILTERTEXT);
			lastSelectedPos = savedInstanceState.getInt(VAR_LASTSELECTEDPOS, 0);
			paramTipo = savedInstanceState.getString(PARAM_TIPO);
		} else if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// getInt returns 0 when LIST_TYPE is absent, and fillItems treats 0 as the
				// archived list. SELECT_ACTION defaults explicitly to editing.
				listType = extras.getInt(LIST_TYPE);
				returnAction = extras.getInt(SELECT_ACTION, EDIT_SELECT_ACTION);
				readOnly = extras.getBoolean(PARAM_READONLY, false);
				paramTipo = extras.getString(PARAM_TIPO);
				cliente = extras.getString(PARAM_CLIENTE);
			}
		}

		// The layout must be inflated before any findViewById call below, because every view
		// lookup depends on it.
		setContentView(R.layout.engrases_pending);
		lv = (ListView) findViewById(android.R.id.list);
		// Enables long-press context menus on the list rows, which onCreateContextMenu then fills.
		registerForContextMenu(lv);

		filterText = (EditText) findViewById(R.id.search_box);
		// Filters the current adapter as the user types and remembers the text. Typing before the
		// first fillItems has no effect, because adapter is still null.
		filterText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (adapter != null) {
					adapter.getFilter().filter(s);
					textFilter = s != null ? s.toString() : null;
				}
			}
		});
		
		// Second search box for one company flag. It feeds the same adapter filter and overwrites
		// the same textFilter, so whichever box changed last wins.
		if(Company.isCardener()) {
			EditText filterText2 = (EditText) findViewById(R.id.search_box2);
			filterText2.addTextChangedListener(new TextWatcher() {
	
				public void afterTextChanged(Editable editable) {
				}
	
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
	
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (adapter != null) {
						adapter.getFilter().filter(s);
						textFilter = s != null ? s.toString() : null;
					}
				}
			});
		}
		

		barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);
		aparatoButton = (ImageButton) findViewById(R.id.btnSelectAparato);

		if(Company.isLevelMurcia()) {
			aparatoButton.setVisibility(View.GONE);
		}

		// Scanning and appliance picking are hidden when the list is read-only or for certain
		// company flags. In that case neither click listener is installed.
		if (readOnly || Company.isValida() || Company.isSeguri()) {
			barcodeButton.setVisibility(View.GONE);
			aparatoButton.setVisibility(View.GONE);
		} else {
			// When GPS is required at start and is off, the user is sent to the location settings
			// and no scan starts. When GPS is on, a GPS record is created first. One company flag
			// reads NFC instead, and the result comes back under NFCReaderActivity.REQUEST_CODE.
			barcodeButton.setOnClickListener(v -> {
					IntentIntegrator integrator = new IntentIntegrator(EngrasesList.this);
					if (GPSConfig.isRequerirGpsOnStart(TipoParte.ENGRASE)) {
						if (!ViewUtils.isGpsEnabledS(EngrasesList.this)) {
							AlertDialog.Builder alertDGps = new AlertDialog.Builder(EngrasesList.this);
							alertDGps.setMessage(R.string.gps_activar).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getString(R.string.Aceptar),
									(dialog, id) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
									);
							alertDGps.create().show();
						} else {
							new UserTracker(EngrasesList.this).creaRegistroGPS();
							integrator.initiateScan();
						}
					} else if (Company.isEbyp()) {
						startActivityForResult(new Intent(EngrasesList.this, NFCReaderActivity.class), NFCReaderActivity.REQUEST_CODE);
					} else {
						integrator.initiateScan();
					}
			});
			// Opens the appliance picker, whose result comes back under SELECT_APARATO. The
			// optional custom WHERE clause quotes paramTipo with DatabaseUtils.sqlEscapeString, so
			// quotes inside it cannot end the SQL string.
			aparatoButton.setOnClickListener(v -> {
					Intent intent = new Intent(EngrasesList.this, AparatosActivity.class);
					intent.putExtra("CREATE_ONLY", false);
					if (Company.isErsce() && paramTipo != null) {
						intent.putExtra("PARAM_CUSTOM_WHERE", " tipoTelefono = " + DatabaseUtils.sqlEscapeString(paramTipo) + " ");
					}
					if(Company.isAesur())
						intent.putExtra("SHOW_ALL", false);
					startActivityForResult(intent, SELECT_APARATO);
			});
			// prioritarioButton is looked up only in this non-read-only branch, so it stays null
			// when the buttons were hidden above.
			prioritarioButton = (CheckBox) findViewById(R.id.cbPri);
			if (Company.isExcel()) {
				prioritarioButton.setVisibility(View.VISIBLE);
				prioritarioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
					prioritarios = isChecked;
					fillItems();
				});
			}
			if(Company.isLevelMurcia()) {
				aparatoButton.setVisibility(View.GONE);
			}
		}

		if (Company.isABA())
			aparatoButton.setVisibility(View.GONE);

		listaSpinner = (Spinner) this.findViewById(R.id.select_lista_engrases);
		orderListaSpinner = (Spinner) this.findViewById(R.id.select_order_engrases);
		preferentesSpinner = (Spinner) this.findViewById(R.id.select_preferente_engrases);
		mesSpinner = (Spinner) this.findViewById(R.id.select_mes);
		rangoRealizadosSpinner = (Spinner) this.findViewById(R.id.select_lista_engrases_realizados);
		
		// Sort options per company flag. A non-null orderList makes fillItems show the order
		// spinner and pass its selected position to the query as the order code, so the position
		// matters, not the label text.
		if (Company.isRekalde()) {
			orderList = new String[] { "Ordenar por Zona, Población y Domicilio", "Ordenar por Población y Domicilio",
					"Ordenar por Último Engrase, Zona, Población y Domicilio" };
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else
			if (Company.isOndo()) {
			orderList = new String[] {getString(R.string.ordenar_fechaultrev), getString(R.string.ordenar_codigo_postal), getString(R.string.ordenar_localidad), getString(R.string.ordenar_rae)};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else if (Company.isBidea()||Company.isMitopu()){
			orderList = new String[] {getString(R.string.ordenar_fecharev), getString(R.string.ordenar_zona)};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else if (Company.isInyman()) {
			orderList = new String[] {getString(R.string.ordenar_ruta_dom), getString(R.string.ordenar_cp)};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else if (Company.isElevan()) {
			orderList = new String[] {"", getString(R.string.ordenar_proximidad)};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else if (Company.isGopla()) {
			orderList = new String[] { "", getString(R.string.ordenar_codigo_postal)};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else if (Company.isDaber()) {
			orderList = new String[] { "", getString(R.string.ordenar_codigo_postal)};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else if (Company.isElevia()) {
			orderList = new String[] {getString(R.string.ordenar_ruta_dom), getString(R.string.ordenar_codigo_postal)};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else if (Company.isMoncayo()) {
			orderList = new String[] {getString(R.string.ordenar_ruta_dom), getString(R.string.ordenar_codigo_postal)};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else if (Company.isCoinsa()) {
			orderList = new String[] {"Ordenar por Domicilio", getString(R.string.ordenar_codigo_postal)};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else if (Company.isMagar()) {
			orderList = new String[] {"Ordenar por Domicilio", "Ordenar por Población"};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		} else if (Company.isRamaseGa()) {
			orderList = new String[] {"Ordenar por Nombre", "Ordenar por Población"};
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList);
		}
			
		if (Company.isAlapont()) {
			ViewUtils.setVisibility(this, R.id.resumenEngrasesTotales, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.select_preferente_engrases, View.VISIBLE);
			String[] array = new String[] { getString(R.string.ver_todos), getString(R.string.ver_anteriores), getString(R.string.ver_posteriores) };
			String[] array2 = new String[] { "Todos", "Preferentes" };
			ViewUtils.setSpinnerAdapter(this, R.id.select_lista_engrases, array);
			ViewUtils.setSpinnerAdapter(this, R.id.select_preferente_engrases, array2);
		} else if (Company.isEnier()) {
			// Options for one company flag. fillItems maps the chosen position to a revision-date
			// clause: 1 planned, 2 planned for today, 3 planned on fechaPlanning, 4 unplanned.
			// Item 2 is preselected here.
			ViewUtils.setSpinnerAdapter(this, R.id.select_lista_engrases, new String[] { "Todos", "Planificados", "Planificados de Hoy", "Seleccionar Día Planificación", "No Planificados" }, true);
			ViewUtils.setSpinnerItem(this, R.id.select_lista_engrases, 2);
		} else {
			if (Company.isSigmaLift()) {
				ViewUtils.setSpinnerAdapter(this, R.id.select_preferente_engrases, new String[] { "Tutti", "Obbligatorio", "Opzionale" });
			} else if (Company.isServiates()) {
				orderList = new String[] { "Todos", "Domicilio", "Codigo Postal,Población y Domicilio", "Población", "GPS próximo"};
				ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, orderList, true);
				ViewUtils.setSpinnerItem(this, R.id.select_order_engrases, 0);
			}
		}
		
		// For the active-older list under one company flag, the date range defaults to the current
		// month. from starts on day 1 at 00:00:00, and to is moved to the month's last day with
		// getActualMaximum, for example day 30 in a 30-day month.
		if (Company.isLazaro()) {
			if (listType == ACTIVE_LIST_TYPE) {
				ViewUtils.setVisibility(this, R.id.select_mes, View.VISIBLE);
			}
			if(listType == ACTIVE_OLDER_LIST_TYPE) {
				ViewUtils.setVisibility(this, R.id.frame_filter_date, View.VISIBLE);
				
				Date now = new Date();
				
				from = new Date(now.getYear(), now.getMonth(), 1, 0, 0, 0);
				to = new Date(now.getYear(), now.getMonth(), now.getDate(), 23, 59, 59);
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(to);
				cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				to = cal.getTime();
				
				TextView startDateBtn = (TextView) this.findViewById(R.id.fecha_inicio);
				if (startDateBtn != null) {
					startDateBtn.setOnClickListener(arg0 -> showDialog(TIME_DIALOG_INICIO_ID));
				}
				TextView endDateBtn = (TextView) this.findViewById(R.id.fecha_fin);
				if (endDateBtn != null) {
					endDateBtn.setOnClickListener(arg0 -> showDialog(TIME_DIALOG_FIN_ID));
				}
			}
		}
		if(EngrasesConfig.engrasesConfig().showFiltroZona())
			loadFiltroZonas();
		
		if(Company.isEuromontajes()) {
			HashSet<String> codPostList = new HashSet<String>();
			codPostList.add("Todos");
			List<String[]> referencias = DataContext.getEngrases().getAllActiveQuery(DorderelApplication.getCodigoOperario(), returnAction == RETURN_ID_SELECT_ACTION ? 4 : -1, -1, null, 0, zonasFilter, prioritarios);
			for(String[] ref: referencias) {
				if(ref.length>34 && !StringUtils.isEmpty(ref[35])) {
					codPostList.add(ref[35]);
				}
			}
			ArrayList<String> list = new ArrayList<String>(codPostList);
			Collections.sort(list, Collections.reverseOrder());
			ViewUtils.fillSpinner(this, R.id.select_lista_engrases, list);
		}
		
		// Every spinner listener below only calls fillItems. Android also reports the initial
		// selection after layout, so these can refresh the list without any user action.
		mesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				fillItems();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		listaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// For one company flag, position 3 opens a date picker instead of refreshing. The
				// list refreshes later, when fechaPlanning is set from the activity result.
				if (position == 3 && Company.isEnier()) {
					ViewUtils.showDateTime(EngrasesList.this, new Date());
				} else
					fillItems();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		rangoRealizadosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				fillItems();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		orderListaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				fillItems();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		preferentesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				fillItems();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Row taps are handled only when the list is editable. A read-only list shows rows and
		// context menus but never opens an editor.
		if (!readOnly) {
			lv.setOnItemClickListener((parent, clickedView, position, id) -> {
					LineasEngraseAdapter adapter = (LineasEngraseAdapter) lv.getAdapter();
					lastSelectedPos = position;
					// In selection mode a tap only toggles that row, with no GPS check and no
					// navigation.
					if (selecting) {
						adapter.select(position);
					} else {
						// Same GPS gate as the barcode button. Returning here stops the tap
						// entirely until location is enabled.
						if (GPSConfig.isRequerirGpsOnStart(TipoParte.ENGRASE)) {
							if (!ViewUtils.isGpsEnabledS(EngrasesList.this)) {
								AlertDialog.Builder alertDGps = new AlertDialog.Builder(EngrasesList.this);
								alertDGps.setMessage(R.string.gps_activar).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getString(R.string.Aceptar),
										(dialog, id1) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
										);
								alertDGps.create().show();
								return;
							}
							new UserTracker(EngrasesList.this).creaRegistroGPS();
						}
						String[] lineaEngrase = adapter.getItem(position);
						// For one company flag, an appliance whose status string matches the
						// literal shown is refused with an alert before any id parsing.
						if (Company.isExcelsior()) {
							String codigoAparatoExcelsior = lineaEngrase[4];
							if (codigoAparatoExcelsior != null) {
								Aparato mAparato = DataContext.getAparatos().getByCodigoAparato(codigoAparatoExcelsior);
								if (mAparato != null) {
									if ("En Servicio sin contrato".equals(mAparato.getStatus()) ) {
										AlertDialog.Builder alertDGps = new AlertDialog.Builder(EngrasesList.this);
										alertDGps.setMessage("Este aparato esta en servicio sin contrato").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Aceptar",
												(dialog, id12) -> dialog.dismiss()
												);
										alertDGps.create().show();
										return;
									}
								}
							}
						}
	
						// Column 0 is the local engrase id and column 2 the group id. A group id
						// other than -1 marks the row as recuperado (a started group), which
						// steers the checks below.
						int id2 = Integer.parseInt(lineaEngrase[0]);
						int codGrupo = Integer.parseInt(lineaEngrase[2]);
						String tipo = null;
						// The type column differs by list: 14 for the archived layout, 26 for the
						// active and active-older ones.
						if (Company.isGopla()) {
							if (listType != ACTIVE_LIST_TYPE && listType != ACTIVE_OLDER_LIST_TYPE) {
								tipo = lineaEngrase[14];
							} else {
								tipo = lineaEngrase[26];
							}
						}
	
						boolean recuperado = (codGrupo != -1);
						// The checks run in order, and the first match wins. Opening a fresh row
						// is blocked while other groups wait to be closed, unless the screen only
						// returns an id. After that come the QR-only edit rule, the required code
						// prompt and the restart prompt for started rows.
						if (Company.checkPartesParaRecuperar() && !recuperado && hasPendingClose() && returnAction != RETURN_ID_SELECT_ACTION) {
							ViewUtils.toast(EngrasesList.this, getString(R.string.mants_por_finalizar));
						} else if (Company.isRequerirEditarPorQR()) {
							Toast.makeText(EngrasesList.this, R.string.msg_error_abrir_aviso, Toast.LENGTH_SHORT).show();
						} else if ((DorderelApplication.isRequerirEditarAvisoPorCB() || Company.isDaber() || Company.isHerclem() || Company.isIberia() || Company.isRuiz()) && !recuperado && listType != ACTIVE_OLDER_LIST_TYPE
								&& !(Company.isPlamber() && !StringUtils.isEmpty(lineaEngrase[26]) && lineaEngrase[26].equals("Pue"))) {
							// Requires the user to confirm the appliance code before opening. The
							// -99 style markers in onActivityResult's 2000 case show how such
							// prompts come back.
							ViewUtils.promptCode(EngrasesList.this, lineaEngrase[4], "E", "E", Company.noPromptCode(), id2, codGrupo, false);
						}  else if (recuperado && Company.isCamprubi() && (listType == ACTIVE_LIST_TYPE || listType == ACTIVE_OLDER_LIST_TYPE)) {
							engraseRestart(id2, codGrupo);
						} else {
							// Rows with enough columns go through the column-29 check and the
							// company-specific confirmations. Shorter rows open the editor
							// directly.
							if(lineaEngrase.length >= 29) {
								//engrases del mes pendientes de vilber		
								if((lineaEngrase[29].equals("0")) && (Company.isVilber()) && (pendientes)) {
									Toast.makeText(EngrasesList.this, "Tiene Engrases sin finalizar",Toast.LENGTH_SHORT).show();
								} else {
									// These company flags go through a confirmation helper that
									// checks days since the last engrase before editing.
									// Everything else calls editEngrase directly with the row's
									// type.
									if (Company.isLaplana() || Company.isElevamon() || Company.isAesur()) {
										confirmCrearEngraseBaseLaPlana(id2, codGrupo);
									} else if (Company.isDurango()) {
										confirmCrearEngraseDurango(id2, codGrupo);
									} else if (Company.isEC()) {
										confirmCrearEngraseEC(id2, lineaEngrase[4], id2 ,codGrupo);
									} else {
										editEngrase(id2, codGrupo, null, false, tipo);
									}
								}
							} else {
								editEngrase(id2, codGrupo, null, false, tipo);
							}	
						}
					}
				});
		}

		if(Company.isLevelMurcia()) {
			aparatoButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True when the repository counts at least one engrase waiting to be recovered for the current
	 * operator. The row tap uses it to block opening new rows.
	 */
	private static boolean hasPendingClose() {
		return DataContext.getEngrases().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0;
	}

	/**
	 * Fills the zone multi-picker from the repository's zone pairs and shows it. Index 0 means all
	 * zones, so a selection with index 0 checked leaves zonasFilter null.
	 */
	private void loadFiltroZonas() {
		listZonas = Arrays.asList(DataContext.getEngrases().getAllZonasEngrase2());
		List<Integer> initValues = getInitialZonas();
		
		MultiSpinner multiSpinner = (MultiSpinner) findViewById(R.id.select_zona);
		multiSpinner.setItems(listZonas, "Todas las zonas", initValues, new MultiSpinner.MultiSpinnerListener() {
			
			// Rebuilds zonasFilter from scratch on each change. For selected = [false, true,
			// false, true], indices 1 and 3 are joined as "'c1', 'c3'", using the code part of
			// each pair string.
			@Override
			public void onItemsSelected(boolean[] selected) {
				zonasFilter = null;
				if(!selected[0])
				{
					for (int i = 0; i < selected.length; i++) {
			            if (selected[i]) {
			            	if(zonasFilter != null)
			            		zonasFilter += ", ";
			            	else
			            		zonasFilter = "";
			            	
			            	zonasFilter += "'" + StringUtils.getCodeFromPairString(listZonas.get(i)) + "'";
			            }
				    }
				}
				fillItems();
			}
		});
		multiSpinner.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Index 0 ("all zones") is preselected. For one company flag, the operator's own zones,
	 * formatted "code - description" to match listZonas entries, are preselected instead, and 0 is
	 * dropped only if at least one of them was found.
	 */
	private List<Integer> getInitialZonas() {
		List<Integer> result = new ArrayList<Integer>();
		result.add(0);
		if(Company.isCardener()) {
			for (Zona zone : DataContext.getZonas().getByCodigoOperario(DorderelApplication.getCodigoOperario())) {
				String zoneFilter = String.format("%s - %s", zone.getCodigo(), zone.getDescripcion());
				if(listZonas.contains(zoneFilter)) {
					result.add(listZonas.indexOf(zoneFilter));
				}
			}
			if(result.size()>1)
				result.remove(0);
		}
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LIST_TYPE, listType);
		outState.putInt(SELECT_ACTION, returnAction);
		outState.putBoolean(PARAM_READONLY, readOnly);
		outState.putString(VAR_FILTERTEXT, textFilter);
		outState.putInt(VAR_LASTSELECTEDPOS, lastSelectedPos);
		outState.putString(PARAM_TIPO, paramTipo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// REFRESH_AVISOS is always listened for. The sort-distance action is added only for one
		// company flag, so for the others the receiver never flips the sort direction.
		final IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.dorderel.app.REFRESH_AVISOS");
	    if (Company.isSesElevacion()) {
		    intentFilter.addAction("com.dorderel.app.ACTION_SORT_DISTANCE");
	    }
		registerReceiver(INTENT_RECEIVER, intentFilter);

		// pendientes is cleared before fillItems so it only reflects rows found in this refresh.
		pendientes = false;
		fillItems();
		// Setting the text fires the watcher, which reapplies the filter to the adapter that
		// fillItems just built.
		if (!StringUtils.isEmpty(textFilter) && filterText != null) {
			filterText.setText(textFilter);
		}
		// Restores the scroll only past the first few rows and only when the position still exists
		// in the rebuilt list, so a shorter list never receives an out-of-range selection.
		if (lastSelectedPos > 2 && lastSelectedPos < adapter.getCount()) {
			lv.setSelection(lastSelectedPos);
		}
	}

	@Override
	protected void onPause() {	
		// Balances the registration in onResume. Broadcasts sent while paused are not received,
		// and onResume's fillItems covers them.
		unregisterReceiver(INTENT_RECEIVER);
		super.onPause();
	}

	/**
	 * Called by showDialog, which caches the dialog after the first creation. The pickers open on
	 * the from/to values current at that first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar cal = Calendar.getInstance();
		switch (id) {

		case TIME_DIALOG_INICIO_ID:
			cal.setTime(from);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener, year, month, day);

		case TIME_DIALOG_FIN_ID:
			cal.setTime(to);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(this, datePickerListener2, year, month, day);
		}
		// Any other id gets no dialog.
		return null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Menu content depends on the list mode, selection mode and company flags. Each added id
		// must have a case in onContextItemSelected, or the tap falls through to the superclass.
		super.onCreateContextMenu(menu, v, menuInfo);
		if (!selecting) {
			// "Cancelar Recuperado" is offered only for rows whose group column is not "-1", that
			// is, rows with a started group.
			if (listType != ARCHIVED_LIST_TYPE && Company.checkPartesParaRecuperar()) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(info.position);
				if (lineaEngrase != null && (!StringUtils.isEquals(lineaEngrase[2], "-1"))) {
					menu.add(0, CANCEL_RECUPERADO, 0, "Cancelar Recuperado");
				}
			}
			if (!Company.isRuiz() && !Company.isNexoted() && !Company.isABA() && !Company.isCiasur() && !Company.isReco() && !Company.isEbyp())
				menu.add(0, MAP_ID, 0, R.string.ver_mapa);
		}
		
		// Archived rows get printing and signature resending. One company flag can also delete
		// finished lines.
		if (listType == ARCHIVED_LIST_TYPE) {
			menu.add(0, PRINT_ID, 1, R.string.imprimir_ticket);
			
			if (Company.isBeltran())
				menu.add(0, DELETE_REALIZADO, 1, "Eliminar");
			
			menu.add(0, RESEND_FIRMAS, 1, "Reenviar Firmas");
			menu.add(0, RESEND_ALL_FIRMAS, 1, "Reenviar todas las Firmas");
		} else {
			if (!Company.isMecano() && !Company.isInyman() && !Company.isBosa() && !Company.isBosaWB() && !Company.isKeyLift() && !Company.isCasado()) {
				boolean allowReasignar = false;
				// For two company flags, reassigning is allowed when the appliance's zone names
				// the current operator as its second operator. Under one of them it is also
				// allowed for autonomous users. The result also decides deletion and
				// multi-selection below.
				if (Company.isValida()||Company.isEnier()) {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(info.position);
					allowReasignar = false;
					if (lineaEngrase != null && lineaEngrase.length > 3 && !StringUtils.isEmpty(lineaEngrase[4])) {
						Aparato aparato = DataContext.getAparatos().getByCodigoAparato(lineaEngrase[4]);
						if (aparato != null && !StringUtils.isEmpty(aparato.getCodigoZona())) {
							Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
							if(!StringUtils.isEmpty(zona.getCodigoOperario2()) && StringUtils.isEquals(zona.getCodigoOperario2(), DorderelApplication.getCodigoOperario()))
							{
								allowReasignar = true;
							}
							
							if(Company.isEnier()) {
								User currentUser = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
								if(currentUser != null && currentUser.isAutonomo()) {
									allowReasignar = true;
								}
							}
						}
					}
				}
				// The reassign item is added when noReasignarOperario() returns true, for another
				// company flag, for three fixed operator codes under a third flag, or when
				// allowReasignar was granted above.
				if (Company.noReasignarOperario() || Company.isEleviaLevante()|| (Company.isDuplex() && (DorderelApplication.getCodigoOperario().equals("099996") || DorderelApplication.getCodigoOperario().equals("099995") || DorderelApplication.getCodigoOperario().equals("100000"))) || (Company.isEnier() && allowReasignar)) {
					menu.add(0, REASIGNAR_OPERARIO_ID, 1,R.string.menu_cambiar_operario);
				}
				
				// For one company flag, the last item just added is removed when the row's column
				// 37 id is already planned as an Engrase card.
				if(Company.isOmegaCanarias()) {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(info.position);
					if ( lineaEngrase != null && lineaEngrase.length >= 37 && DataContext.getCards().isPlanificado("Engrase", Integer.parseInt(lineaEngrase[37])))
						menu.removeItem(menu.getItem(menu.size()-1).getItemId());
				}
				
				if (!selecting) {
					// Deletion is offered unless one of these company flags is set. For the two
					// flags that computed allowReasignar, it is offered only when allowReasignar
					// is true.
					if (!Company.isRamaseGa() && !Company.isRuiz() && !Company.isUrbil() && !Company.isBaseRetec() && !Company.isAlapontSL() && !Company.isKeyLift() && !Company.isCoinsa() && !Company.isExtinsa() && !Company.isElevaris() && !Company.isNexoted() && !Company.isABA()&&!Company.isCiasur() && !Company.isReco() && !Company.isSerkiERP() && !Company.isNeuliftInmape() && (allowReasignar || !Company.isValida()) && (allowReasignar || !Company.isEnier())) {
						menu.add(0, DELETE_ID, 2, R.string.menu_delete);
					}
					
					if (!Company.isDuplex() && !Company.isCoinsa() && !Company.isExtinsa() && !Company.isLevagalia() && !Company.isAcsa() && !Company.isElevaris() && !Company.isCiasur()) {
						menu.add(0, LLAMAR_CLIENTE, 3, Company.isNexoted()?R.string.llamar_telefono:R.string.llamar_cliente);
					} 
					// Adds a second "call client" entry whose title shows the appliance's client
					// contact phone, when the appliance has services text and a phone.
					if (Company.isCoinsa()) {
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(info.position);
						if (lineaEngrase != null && lineaEngrase.length > 3 && !StringUtils.isEmpty(lineaEngrase[4])) {
							Aparato aparato = DataContext.getAparatos().getByCodigoAparato(lineaEngrase[4]);
							if (aparato != null && !StringUtils.isEmpty(aparato.getServicios()) && aparato.getServicios().split(",").length > 0 && aparato.getTelefonoContactoCliente()!=null) {
								menu.add(0, LLAMAR_CLIENTE, 3, "Llamar cliente "+aparato.getTelefonoContactoCliente());
							}
						}
					}
					if (Company.isAcsa())
						menu.add(0, VER_CONTACTOS, 3, getResources().getText(R.string.ver_contactos));
					if(Company.isOctavio()||Company.isNexoted())
						menu.add(0, LLAMAR_MOVIL, 3, R.string.llamar_telefono_movil);
						
					// Adds one item per "|"-separated entry of the appliance's services text, all
					// sharing the phone id. The handler dials the part after the colon of the
					// chosen title.
					if (Company.isLevagalia()||Company.isSalou()) {
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(info.position);
						menu.add(0, EDITAR_NOTAS, 3, R.string.editar_notas);
						if (lineaEngrase != null && lineaEngrase.length > 3 && !StringUtils.isEmpty(lineaEngrase[4])) {
							Aparato aparato = DataContext.getAparatos().getByCodigoAparato(lineaEngrase[4]);
							if (aparato != null && !StringUtils.isEmpty(aparato.getServicios()) && aparato.getServicios().split("\\|").length > 0) {
								String servicios[] = aparato.getServicios().split("\\|");
								for (String servicio : servicios) {
									menu.add(0, TELEFONOS_LEVAGALIA, 3, servicio);
								}
							}
						}
						menu.add(0, VER_RECORDATORIOS, 3, "Ver recordatorios");
					}
					
					if (Company.isEnier()) {
						menu.add(0, PLANIFICAR_DIA, 3, "Planificar Día");
					}
					// Multi-selection is offered by default and withheld for the listed company
					// flags. For one of them it comes back when allowReasignar is true.
					boolean allowSelection = true;
					if (Company.isEnier()||Company.isExtinsa()||Company.isBaseRetec()||Company.isElevaris()||Company.isEbyp()||
						Company.isAlapontSL()||Company.isAisdel()||Company.isBaseAisdel()||Company.isCCMedico()||Company.isABA() || Company.isCiasur() || Company.isReco()) {
						allowSelection = false;
						if (Company.isEnier() && allowReasignar) {
							allowSelection = true;
						}
					} 
					if (allowSelection)
						menu.add(0, SELECCIONAR, 3, "Selección múltiple");
					
					if (Company.isOnLevel() || Company.isRuiz()||Company.isAsmon() || Company.isABA()|| Company.isReco() || Company.isMeleva()) {
						menu.add(0, MODIFICAR_OBSERVACIONES, 3,R.string.observaciones_aparato);
					}
					
					if (Company.isLazaro()) {
						menu.add(0, DESPLANIFICAR, 4, "Anul. Cita Programada");
					}
				}
			}

			// Outside selection mode, rows get a navigation item, or a contact-call item for one
			// company flag. In selection mode, the only shared item is the one that leaves it.
			if (!selecting) {
				if (Company.isMitopu()) {
					menu.add(0, LLAMAR_CONTACTO, 3, "LLamar a Contacto");
				}else {
					menu.add(0, OPEN_NAVIGATOR, 3, getString(Company.isElevaris()?R.string.abrir_en_google_maps:Company.isCiasur()?R.string.abrir_en_GPS:R.string.open_navigator));
				}
			} else {
				menu.add(0, SELECCIONAR, 3, "Cancelar selección");
			}
			
			if (Company.isErsce()) {
				menu.add(0, LLAMAR_QUEDAR, 3, "Llamar para quedar");
			}
			
			if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
				menu.add(0, HISTORIAL_APARATO, 4, "Historial Aparato");
			}
			
			if (Company.isCidesur() || Company.isCiasur()) {
				menu.add(0, VER_OBSERVACIONES_ENGRASE_ANTERIOR , 4, Company.isCiasur()?"Ver observaciones":"OBS Engrase Anterior");
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is used as the row position throughout. This matches the adapter as long as its
		// item ids equal positions, which is ArrayAdapter's default.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case TELEFONOS_LEVAGALIA:
			// Titles look like "label: number", and the number is taken from the second
			// colon-separated part. For example "Label: 123" dials "123". A title without a colon
			// does nothing.
			if (item.getTitle() != null) {
				String titulo[] = item.getTitle().toString().split(":");
				if (titulo.length > 1) {
					startCallIntent(item.getTitle().toString().split(":")[1].trim());
				}
			}
			return true;
		case PRINT_ID:
			doPrintTicket((int) info.id);
			return true;
		case MAP_ID:
			showInMap((int) info.id, false);
			return true;
		case OPEN_NAVIGATOR:
			showInMap((int) info.id, true);
			return true;
		case REASIGNAR_OPERARIO_ID:
			reassignOperator((int) info.id);
			return true;
		// Unlike the other cases, this one breaks out, so the method returns the superclass result
		// after deleting.
		case DELETE_ID:
			doDelete((int) info.id);
			break;
		// Asks before deleting the finished line of the long-pressed row. The id is captured as
		// final because the dialog callback runs later.
		case DELETE_REALIZADO:
			final int engrasePosition = (int) info.id;
			AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesList.this);
			builder.setMessage(R.string.msg_delete_engrase)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					deleteEngraseRealizado(engrasePosition);
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		case LLAMAR_CLIENTE:
			llamarCliente((int) info.id);
			return true;
		case LLAMAR_CONTACTO:
			llamarContacto((int) info.id);
			return true;
		case LLAMAR_QUEDAR:
			llamarQuedar((int) info.id);
			return true;
		case VER_CONTACTOS:
			showContactos((int) info.id);
			return true;
		case LLAMAR_MOVIL:
			llamarMovil((int) info.id);
			return true;
		case EDITAR_NOTAS:
			editarNotas((int) info.id);
			return true;
		case RESEND_FIRMAS:
			resendFirmas((int) info.id);
			return true;
		case VER_RECORDATORIOS:
			// Opens the reminders screen only when the appliance in column 4 has active reminders,
			// and otherwise says it has none.
			String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem((int) info.id);
			if (lineaEngrase != null && lineaEngrase.length > 4) {
				String codigoAparato = lineaEngrase[4];
				if (codigoAparato != null && !StringUtils.isEmpty(codigoAparato)) {
					if (!DataContext.getRecordatorios().getActiveByCodigoAparato(lineaEngrase[4], null, false).isEmpty()) {		
						Intent recordatoriosIntent = new Intent(this, RecordatoriosListActivity.class);
						recordatoriosIntent.putExtra("CODIGO_APARATO", lineaEngrase[4]);
						startActivity(recordatoriosIntent);
					} else {
						Toast.makeText(this, "Este aparato no tiene recordatorios", Toast.LENGTH_SHORT).show();
					}
		        }
			}
			return true;
		case SELECCIONAR:
			select((int) info.id);
			return true;
		case MODIFICAR_OBSERVACIONES:
			modificarObservaciones((int) info.id);
			return true;
		case CANCEL_RECUPERADO:
			cancelRecuperado((int) info.id);
			return true;
		// -1 is the marker resendFirmas reads as "resend every signature" instead of one row's.
		case RESEND_ALL_FIRMAS:
			resendFirmas(-1);
			return true;	
		case PLANIFICAR_DIA:
			planificarDia((int) info.id);
			return true;
		case HISTORIAL_APARATO:
			historialAparato((int) info.id);

			return true;
		case DESPLANIFICAR:
			desplanificar((int) info.id);
			return true;
		case VER_OBSERVACIONES_ENGRASE_ANTERIOR:
			verObservacionesEngrase((int) info.id);

			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void verObservacionesEngrase(int pos) {
		final String[] selectedOrder = ((LineasEngraseAdapter) adapter).getItem(pos);
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(selectedOrder[4]);
		String msg = "Observaciones Engrase Anterior";
		if (Company.isCiasur()) {
			msg = "Observaciones";
		}
		if (aparato != null) {
			ViewUtils.alert(this, "Observaciones Engrase Anterior", aparato.getObservacionesEngraseAnterior());
		}

		// A null or empty observation falls back to a fixed message, so the dialog never shows a
		// blank body.
		String observacionesAnteriores = aparato != null ? aparato.getObservacionesEngraseAnterior() : null;
		if (observacionesAnteriores == null || observacionesAnteriores.isEmpty()) {
			observacionesAnteriores = "No hay observaciones disponibles para este aparato";
		}
		ViewUtils.alert(this, msg, observacionesAnteriores);
	}

	/**
	 * Three company-flag groups have their own dialers. For the rest, the phone comes from a
	 * company-specific column, or by default from the "Teléfono: " entry of the services text in
	 * column 24.
	 */
	private void llamarCliente(int pos) {
		if (Company.isTecnolift()||Company.isBeltran() || Company.isABA()|| Company.isReco()) {
			llamarClienteTecnolif(pos);
		} else if (Company.isCoinsa()){
			llamarClienteCoinsa(pos);
		} else {
			String[] lineaEngrase =  ((LineasEngraseAdapter) adapter).getItem(pos);
			String telefono = null;
			if (Company.isNexoted()) {
				telefono = StringUtils.noNull(lineaEngrase[36]);
			} else if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()) {
				telefono = lineaEngrase[41];
			} else if (Company.isBaseRetec()) {
				telefono = lineaEngrase[37];
			} else if (Company.isOnLevel()) {
				telefono = lineaEngrase[31];
			} else { 
				telefono = StringUtils.getServicio(lineaEngrase[24], "Teléfono: ", true);
			}
			// An empty phone shows a toast instead of opening the dialer with a bare "tel:" URI.
			if(StringUtils.isEmpty(telefono)) {
				Toast.makeText(this, "No se ha indicado ningún teléfono del cliente!",Toast.LENGTH_SHORT).show();
			} else {
				startCallIntent(telefono);
			}
		}
	}
	
	private void showContactos(int pos) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(pos);
		// Opens the appliance's contact list only when the appliance in column 4 exists locally.
		if (lineaEngrase != null && lineaEngrase.length >= 4) {
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(lineaEngrase[4]);
			if (aparato != null) {
				Intent i = new Intent(this, ContactosList.class);
				i.putExtra(ContactosList.PARAM_CODIGO_APARATO, aparato.getCodigoAparato());
				startActivity(i);
			}
		}
	}	
	
	/**
	 * Looks up contacts by the client code in column 33 and lists them. Picking one dials its
	 * first phone, or under two company flags its second phone when the first is empty. Any
	 * exception is only logged.
	 */
	private void llamarClienteTecnolif(int pos) {
		try {
			String[] lineaEngrase = ((LineasEngraseAdapter)adapter).getItem(pos);
			String codigoCliente = lineaEngrase[33];
			
			if (codigoCliente == null) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}		
			final List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(codigoCliente);
			if (contactos == null || contactos.isEmpty()) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			String[] lineas = StringUtils.getContactosFriendlyList(contactos, false, true);
			AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesList.this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(lineas, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	Contacto contacto = contactos.get(item);
			    	if (Company.isABA() || Company.isReco()) {
						if (!StringUtils.isEmpty(contacto.getTelefono())) {
							startCallIntent(contacto.getTelefono().trim());
						} else if (!StringUtils.isEmpty(contacto.getTelefono2())) {
							startCallIntent(contacto.getTelefono2().trim());
						} else {
							Toast.makeText(EngrasesList.this, "No se ha indicado contacto!",Toast.LENGTH_SHORT).show();
						}
			    	} else {
						if(StringUtils.isEmpty(contacto.getTelefono())) {
							Toast.makeText(EngrasesList.this, "No se ha indicado ningún teléfono del cliente!",Toast.LENGTH_SHORT).show();
						} else {
							startCallIntent(contacto.getTelefono().trim());
						}
			    	}
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * The appliance's contact phone field may hold several numbers separated by "/", for example
	 * "111/222", which gives two choices. Each choice is trimmed before dialing.
	 */
	private void llamarClienteCoinsa(int pos) {
		try {
			String[] lineaEngrase = ((LineasEngraseAdapter)adapter).getItem(pos);
			String codigoAparato = lineaEngrase[4];
			
			if (codigoAparato == null) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}		
			final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
			if (aparato == null || StringUtils.isEmpty(aparato.getTelefonoContactoCliente())) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}

			final String[] partes = aparato.getTelefonoContactoCliente().split("/");
			AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesList.this);
			builder.setTitle("Seleccione un número:");
			builder.setItems(partes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if(StringUtils.isEmpty(partes[item])) {
						Toast.makeText(EngrasesList.this, "No se ha indicado ningún teléfono del cliente!",Toast.LENGTH_SHORT).show();
					} else {
						startCallIntent(partes[item].trim());
					}
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void llamarMovil(int position) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		// Extracts the "Móvil: " entry from the services text. One company flag takes it from
		// column 37 instead of column 24.
		String telefono = StringUtils.getServicio(Company.isNexoted() ? StringUtils.noNull(lineaEngrase[37]): lineaEngrase[24], "Móvil: ", true);
		if (StringUtils.isEmpty(telefono)) {
			Toast.makeText(this, "No se ha indicado ningún móvil del cliente!", Toast.LENGTH_SHORT).show();
		} else {
			startCallIntent(telefono);
		}
	}

	private void llamarContacto(int position) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		// Column 37 is passed with an empty prefix, so getServicio works on the whole column text.
		String telefono =StringUtils.getServicio(lineaEngrase[37], "", true);
		if (StringUtils.isEmpty(telefono)) {
			Toast.makeText(this, "No se ha indicado ningún móvil del cliente!", Toast.LENGTH_SHORT).show();
		} else {
			startCallIntent(telefono);
		}
	}

	private void llamarQuedar(int position) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		String telefono = lineaEngrase[37];
		if (StringUtils.isEmpty(telefono)) {
			Toast.makeText(this, "Imposible hacer llamada, no hay indicado teléfono a llamar!", Toast.LENGTH_SHORT).show();
		} else {
			startCallIntent(telefono);
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call starts without the
	 * user and no CALL_PHONE permission is needed.
	 */
	private void startCallIntent(String phoneNumber) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:"+phoneNumber));
		startActivity(callIntent);
	}
	
	/**
	 * ACTION_CALL starts the call at once and needs the CALL_PHONE permission at runtime.
	 */
	private void startCallIntent2(String phoneNumber) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:"+phoneNumber));
		startActivity(callIntent);
	}

	/**
	 * Edits the appliance's observations in a text dialog. For one company flag the field is
	 * disabled and there is no accept button, so the dialog only displays them.
	 */
	private void modificarObservaciones(int position) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		if (lineaEngrase[4] == null) {
			return;
		}
		final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(lineaEngrase[4]);
		if (aparato == null) {
			return;
		}
		final String observaciones = aparato.getObservaciones();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.observaciones_aparato);
		final EditText input = new EditText(this);
		input.setText(observaciones);
		if (Company.isRuiz())
			input.setEnabled(false);
		alert.setView(input);
		if (!Company.isRuiz())
			alert.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();
					// Saves only when the text changed. pendienteTraspaso marks the appliance as
					// changed locally before update writes it.
					if (!value.equals(observaciones)) {
						aparato.setObservaciones(value);
						aparato.setPendienteTraspaso(true);
	
						DataContext.getAparatos().update(aparato);
						dialog.cancel();
					}
				}
			});

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		alert.show();
	}
	
	/**
	 * Edits the row's engrase notes. The engrase is written, with enviarNotas set, only when the
	 * text differs, but the list is refreshed either way.
	 */
	private void editarNotas(int position) {
		final String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
        final Engrase engrase = DataContext.getEngrases().getById(Integer.valueOf(lineaEngrase[0]));
        if (engrase != null) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesList.this);
    		View dialogView = getLayoutInflater().inflate(R.layout.notas_engrase_edit, null);
    		builder.setView(dialogView);
    		final EditText notasView = (EditText) dialogView.findViewById(R.id.notas);
    		notasView.setText(engrase.getNotas());	
    		builder.setMessage("Notas del Engrase")
    			   	.setIcon(android.R.drawable.ic_dialog_alert)
    		    	.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						String notas = notasView.getText().toString();
    						if (!StringUtils.isEquals(engrase.getNotas(), notas)) {
    			        		engrase.setNotas(notas);
    			        		engrase.setEnviarNotas(true);
    			        		DataContext.getEngrases().update(engrase);
    			        	}
    						fillItems();
    					}
    				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
    					public void onClick(final DialogInterface dialog, int id) {
    						dialog.cancel();
    					}
    				});
    		
    		AlertDialog alert = builder.create();
    		alert.show();
        }
	}

	private void doDelete(int position) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		final Engrase engrase = DataContext.getEngrases().getById(Integer.valueOf(lineaEngrase[0]));
		if (engrase == null)
			return;

		// Only engrases with a negative idEngrase can be deleted. Zero or positive ids get the
		// not-deletable toast without a dialog.
		if (engrase.getIdEngrase() >= 0) {
			Toast.makeText(EngrasesList.this, R.string.engrase_no_eliminable,Toast.LENGTH_LONG).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.eliminar_engrase)).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The finished-lines check runs at confirmation time, so lines finished after the
				// menu opened still block deletion.
				if (!DataContext.getEngrases().hasLineasFinalizadasByIdEngrase(engrase.getId())) {
					DataContext.getEngrases().delete(engrase);
					fillItems();
				} else {
					Toast.makeText(EngrasesList.this,R.string.msg_info_delete_engrase,Toast.LENGTH_LONG).show();
				}
			}
		}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void deleteEngraseRealizado(int position) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		RepoEngrases facadeEngrases = DataContext.getEngrases();

		// Column 1 is the line id here. Only that line is removed, and only when it exists
		// locally.
		int idLinea = Integer.parseInt(lineaEngrase[1]);
		LineaEngrase lineaResult = DataContext.getEngrases().getByIdLineaEngrase(idLinea);
		if (lineaResult != null) {
			facadeEngrases.deleteLineaTraspasada(lineaResult);
			fillItems();
		}
	}	

	private void doPrintTicket(int position) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		// Tickets are printed per group, so column 2 (the group id) is passed, not the engrase id.
		int id = Integer.parseInt(lineaEngrase[2]);
		doPrintTicketByIdGrupo(id);
	}

	private void doPrintTicketByIdGrupo(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_imprimir_ticket).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// One company flag uses genericPrint. Any print failure is shown
								// as a toast with the exception message instead of closing the
								// screen.
								try {
									PrintTicketEngrase handler = new PrintTicketEngrase(EngrasesList.this, id);
									if(Company.isExcelsior()) {
										handler.genericPrint();
									} else {
										handler.print();
									}
								} catch (Exception ex) {
									Toast.makeText(EngrasesList.this,ex.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Rebuilds the list for the current mode. Each branch collects an extraWhere clause, runs one
	 * repository query, post-processes rows in memory, builds a new adapter and writes the summary
	 * text.
	 */
	private void fillItems() {
		List<String[]> result = null;
		String operario = DorderelApplication.getCodigoOperario();
		String extraWhere = null;
		
		// Without a signed-in operator nothing is queried, and the previous adapter, if any, stays
		// in place.
		if (operario == null) {
			return;
		}

		String resumenEngrases = null;
		String resumenTotales = null;
		
		if(listType == ACTIVE_LIST_TYPE) 
		{
			if (!readOnly) {
				barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE: View.GONE);
				if (!Company.isAscensa() && !Company.isValida() && !Company.isSeguri()) {
					aparatoButton.setVisibility(View.VISIBLE);
				}
				if(Company.isValida() || Company.isSeguri() || Company.isLevelMurcia())
					barcodeButton.setVisibility(View.GONE);
				
				if(Company.isSigmaLift())
					preferentesSpinner.setVisibility(View.VISIBLE);
			}
			
			if (Company.isCardener()) {
				ViewUtils.setVisibility(this, R.id.search_box2, View.VISIBLE);
			}

			// -1 is the "no list / no order" value passed to the query unless a spinner below
			// supplies a position.
			int lista = -1;
			int order = -1;
			int preferente = 0;
			
			if(Company.isEnier()) {
				lista = listaSpinner.getSelectedItemPosition();
				// Without an order list, the selected list position is passed as the order
				order = lista;
				if (lista == 1) {
					// Later assignments to extraWhere replace earlier ones, so when several
					// company branches apply, only the last clause reaches the query.
					extraWhere = " AND (engrase.fechaRevision IS NOT NULL) ";
				} else if (lista == 2) {
					extraWhere = " AND (date(engrase.fechaRevision) = date('now')) ";
				} else if (lista == 3 && fechaPlanning != null) {
					extraWhere = " AND (date(engrase.fechaRevision) = date('" +  StringUtils.getStringDate("yyyy-MM-dd",  fechaPlanning) + "')) ";
				} else if (lista == 4) {
					extraWhere = " AND (engrase.fechaRevision IS NULL) ";
				} 
			} else {
				listaSpinner.setVisibility(View.GONE);
			}
			
			// Any company with an order list uses the order spinner position, replacing the value
			// taken from the list spinner.
			if(orderList != null) {
				orderListaSpinner.setVisibility(View.VISIBLE);
				order = orderListaSpinner.getSelectedItemPosition();
			}

			if(Company.isAlapont()) {
				preferente = preferentesSpinner.getSelectedItemPosition();
			} else if(Company.isSigmaLift()) {
				preferente = preferentesSpinner.getSelectedItemPosition();
				if (preferente == 1) {
					extraWhere = " AND engrase.tipoRevision = 'OBL' ";
				} else if (preferente == 2) {
					extraWhere = " AND engrase.tipoRevision = 'OPC' ";
				}
				preferente = 0;
			}
			
			if ((Company.isPadilla() || Company.isKarbar() || Company.isReincar()) && !StringUtils.isEmpty(cliente)) {
				extraWhere = " AND aparato.codigoCliente = " + DatabaseUtils.sqlEscapeString(cliente) + " ";	
			}
			if(Company.isErsce()) {
				if (!StringUtils.isEmpty(paramTipo)) {
					extraWhere = " AND aparato.tipoTelefono = " + DatabaseUtils.sqlEscapeString(paramTipo) + " ";	
				} else {
					extraWhere = " AND aparato.tipoTelefono IS NULL ";
				}
			}
			// For one company flag, spinner position n filters engrase.mes = n, so position 3
			// keeps month 3. Position 0 applies no filter.
			if(Company.isLazaro() && this.listType==ACTIVE_LIST_TYPE && mesSpinner.getSelectedItemPosition()>0) {
				extraWhere = " AND engrase.mes = " + mesSpinner.getSelectedItemPosition() + " ";	
			}
			
			if (Company.isExtinsa()) {
				// The range defaults to the current month, as in onCreate. The clause keeps
				// engrases having a state-0 Engrase card dated within the range, compared as
				// yyyy-MM-dd strings through SQLite date().
				if (from == null || to == null) {
					Date now = new Date();
					from = new Date(now.getYear(), now.getMonth(), 1, 0, 0, 0);
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(now.getYear(), now.getMonth(), now.getDate(), 23, 59, 59));
					cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
					to = cal.getTime();
				}
				DateFormat df = DateFormat.getDateInstance();
				ViewUtils.fillString(this, R.id.fecha_inicio, df.format(from));	
				ViewUtils.fillString(this, R.id.fecha_fin, df.format(to));
				extraWhere = " AND engrase.idEngrase IN (SELECT entityId FROM Card WHERE entityName = 'Engrase' AND tipoEstado = 0 AND date(Card.fecha) >= date('" + StringUtils.getStringDate("yyyy-MM-dd", from) + "') AND date(Card.fecha) <= date('" + StringUtils.getStringDate("yyyy-MM-dd", to) + "')) ";
			}
			
			if(Company.isVilber()||Company.isAPM()||Company.isRekalde()||Company.isSalou()||Company.isAutomatismosHuelva())
				ViewUtils.setVisibility(this, R.id.select_zona, View.VISIBLE);
			
			if (Company.isEuromontajes()) {
				listaSpinner.setVisibility(View.VISIBLE);
				extraWhere = StringUtils.isEquals(listaSpinner.getSelectedItem().toString(), "Todos") ? null : " and aparato.codigoPostalAparato = '" + listaSpinner.getSelectedItem().toString() + "'";
			}
	
			result = DataContext.getEngrases().getAllActiveQuery(operario, returnAction == RETURN_ID_SELECT_ACTION ? 4 : -1, order, extraWhere, preferente, zonasFilter, prioritarios);
			// Rows whose engrase already has lines get column 29 set to 1 and the group column set
			// to 2. In the row tap, group 2 differs from -1, so those rows count as recuperado,
			// and pendientes is raised.
			if(Company.isVilber()) {
				for(String[] linea: result) {
					Engrase engraseMes = DataContext.getEngrases().getById(Integer.parseInt(linea[0]));
					if(engraseMes.getLineas().isEmpty() == false) {
						linea[29] = String.valueOf(1); //cambiamos la columna recuperado a 1
						linea[2] = String.valueOf(2);
						pendientes = true;
					}
				}
			} else if (Company.isRamaseGa())
				moveRecuperadosToFirstPosition(result);
			// When at least one row has a started group, the list shrinks to those rows. For
			// example, 5 rows with 2 started groups leave 2. With none, the full list stays. One
			// company flag keeps everything because its rows were only reordered.
			if(Company.checkPartesParaRecuperar()) {
				List<String[]> recuperados = null;
				for(String[] item : result) {
					if (!StringUtils.isEquals(item[2], "-1")) {
						if(recuperados == null)
							recuperados = new ArrayList<String[]>(); 
						recuperados.add(item);
					}
				}
				if(recuperados != null && !Company.isRamaseGa())
					result = recuperados;
			}
			
			if (Company.isElevan()||(Company.isServiates() && order == 4)) {
				if(!Company.isServiates())
					orderListaSpinner.setVisibility(View.GONE);
				
				// The origin is 0,0 when no location is available. Distances are still written to
				// column 20, but the list is only sorted, ascending, when a real origin exists and
				// the matching order was chosen.
				UserTracker cLocation = new UserTracker(this);
				double latitudOrigen = 0;
				double longitudOrigen = 0;
 				
				if (cLocation.canGetLocation()) {
					latitudOrigen = cLocation.getLatitude();
					longitudOrigen = cLocation.getLongitude();            	
            	}
				
				for(int i = 0; i < result.size(); i++) {
					String[] current = result.get(i);
					double latitudAparato = StringUtils.isEmpty(current[18]) ? 0 : Double.parseDouble(current[18]);
					double longitudAparato = StringUtils.isEmpty(current[19]) ? 0 : Double.parseDouble(current[19]);					
					double distancia = StringUtils.getDistanceTo(latitudOrigen, longitudOrigen, latitudAparato, longitudAparato);
					current[20] = String.valueOf(distancia);
				}
				
				if(latitudOrigen != 0 && longitudOrigen !=0) {
					orderListaSpinner.setVisibility(View.VISIBLE);
					if (order == 1 || (Company.isServiates() && order == 4)) {
						Collections.sort(result, (a, b) -> { 
							return Double.compare(Double.parseDouble(a[20]), Double.parseDouble(b[20])); 
						});
					}
				}
			}
			
			if (Company.isSesElevacion() || Company.isValls()) {
				UserTracker cLocation = new UserTracker(this);
				double latitudOrigen = 0;
				double longitudOrigen = 0;
			 				
				if (cLocation.canGetLocation()) {
					latitudOrigen = cLocation.getLatitude();
					longitudOrigen = cLocation.getLongitude();            	
	        	}
				
				for(int i = 0; i < result.size(); i++) {
					String[] current = result.get(i);
					double latitudAparato = StringUtils.isEmpty(current[18]) ? 0 : Double.parseDouble(current[18]);
					double longitudAparato = StringUtils.isEmpty(current[19]) ? 0 : Double.parseDouble(current[19]);					
					// Here any zero coordinate, at the origin or the appliance, stores -1 instead
					// of a distance.
					double distancia = latitudAparato == 0 || longitudAparato == 0 || latitudOrigen == 0 || longitudOrigen == 0 ? -1 : StringUtils.getDistanceTo(latitudOrigen, longitudOrigen, latitudAparato, longitudAparato);
					current[20] = String.valueOf(distancia);
				}
				
				if(sortDistanceAsc && latitudOrigen != 0 && longitudOrigen !=0) {
					// Sorts by column 20 in the direction given by sortDistanceAsc, with empty
					// values treated as the largest distance.
					Collections.sort(result, (a, b) -> {
						double d1 = (StringUtils.isEmpty(a[20]) ? Double.MAX_VALUE : Double.parseDouble(a[20]));
						double d2 = (StringUtils.isEmpty(b[20]) ? Double.MAX_VALUE : Double.parseDouble(b[20]));
				    	return sortDistanceAsc ? Double.compare(d1, d2) : Double.compare(d2, d1);
					});
				}			
			}

			// Re-sorts through getDistance, which ranks -1 and unparsable values as farthest.
			// Ascending [-1, 5, 2] becomes 2, 5, -1, and descending puts -1 first.
			if(Company.isSesElevacion()) {
				if(sortDistanceAsc)
					Collections.sort(result, (a, b) -> Double.compare(getDistance(a), getDistance(b)));
				else
					Collections.sort(result, (a, b) -> Double.compare(getDistance(b), getDistance(a)));
			}
			// Keeps only the first row for each non-empty equipment code in column 37 and keeps
			// every row without one, in the original order. For example A, A, blank, B becomes A,
			// blank, B.
			if(Company.isJaDelCampo() && result != null) {
				List<String[]> temp = new ArrayList<>();
				Set<String> equipos = new HashSet<>();
				for (String[] r : result){
					String codigoEquipo = r[37];
					if(codigoEquipo != null && !codigoEquipo.isEmpty()) {
						if(!equipos.contains(r[37])){
							equipos.add(r[37]);
							temp.add(r);
						}
					} else {
						temp.add(r);
					}
				}
				result = temp;
			}

			adapter = AdapterManager.getLineaEngraseAdapter(this, result);

			// The monthly total and the done-in-month count feed the "done of total" summary. Some
			// company flags replace them with other repository counts or with the list size.
			long todosEngrasesMes = DataContext.getUsers().getTotalEngrasesInMonth(operario);
			long todosEngrasesPendientes = 0L;
			if (Company.isAlapont()) {
				todosEngrasesMes = DataContext.getEngrases().getAllNew(operario);
				todosEngrasesPendientes = DataContext.getEngrases().getAllPendientes(operario);
			}
			long engrasesRealizados = DataContext.getEngrases().getDoneInMonth(operario);
			
			if(Company.isLazaro())
				todosEngrasesMes = result.size();
				
			// Under one company flag, with a zone filter set, both counts are limited to the
			// four-digit zone codes that getArrayZonas extracts from zonasFilter.
			if(Company.isSalou() && zonasFilter != null) {
				List<String> querys = getArrayZonas();
				engrasesRealizados = DataContext.getEngrases().getDoneInMonthByZona(operario, querys);
				todosEngrasesMes = DataContext.getEngrases().getTotalInMonthByZona(operario, querys);
			}
			
			resumenEngrases = String.format(getResources().getText(R.string.info_engrases_realizados).toString(), engrasesRealizados, todosEngrasesMes);
			if (Company.isAlapont()) {
				resumenEngrases = String.format(getResources().getText(R.string.info_engrases_pendientes_mes).toString(), todosEngrasesMes);
				resumenTotales = String.format(getResources().getText(R.string.info_engrases_pendientes_totales).toString(), todosEngrasesPendientes);
			}
			if (Company.isMecano() || Company.isServel() || Company.isValida() || Company.isSeguri() || Company.isReco()|| Company.isABA() || Company.isLevelMurcia())
				aparatoButton.setVisibility(View.GONE);
		} else if (listType == ACTIVE_OLDER_LIST_TYPE) {
			// The list spinner is shown here unless one of two company flags hides it. Its
			// position goes to the query as the list argument, or the fixed value 2 under one
			// flag.
			listaSpinner.setVisibility(Company.isEuromontajes() || Company.isLazaro()?View.GONE:View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.select_zona, View.GONE);
			
			if (Company.isCardener()) {
				ViewUtils.setVisibility(this, R.id.search_box2, View.VISIBLE);
			}
			
			if (Company.isExcel()) {
				prioritarioButton.setVisibility(View.GONE);
			}
			
			if (Company.isAlapont()) {
				listaSpinner.setVisibility(View.GONE);
				ViewUtils.setVisibility(this, R.id.resumenEngrasesTotales, View.GONE);
			}
			
			if(Company.isAutomatismosHuelva())
				ViewUtils.setVisibility(this, R.id.select_zona, View.VISIBLE);
			
			if(Company.isSigmaLift())
				preferentesSpinner.setVisibility(View.GONE);
			
			int order = -1;
			if(Company.isErsce()) {
				if (!StringUtils.isEmpty(paramTipo)) {
					extraWhere = " AND aparato.tipoTelefono = " + DatabaseUtils.sqlEscapeString(paramTipo) + " ";	
				} else {
					extraWhere = " AND aparato.tipoTelefono IS NULL ";
				}
			}
			
			// Order -1 is kept when there is no order list, or for one company flag that hides
			// nothing here but reads no order.
			if(orderList == null) {
				orderListaSpinner.setVisibility(View.GONE);
			}else if(!Company.isElevan()) {
				orderListaSpinner.setVisibility(View.VISIBLE);
				order = orderListaSpinner.getSelectedItemPosition();
			}
			
			int lista = listaSpinner.getSelectedItemPosition();
			
			int preferente = 0;
			if(Company.isAlapont())
				preferente = preferentesSpinner.getSelectedItemPosition();
			
			// For one company flag, the list is limited to engrases programmed within from..to,
			// compared as yyyy-MM-dd dates, and the order is forced to 1.
			if (Company.isLazaro() && listType == ACTIVE_OLDER_LIST_TYPE) {
				DateFormat df = DateFormat.getDateInstance();
				ViewUtils.fillString(this, R.id.fecha_inicio, df.format(from));	
				ViewUtils.fillString(this, R.id.fecha_fin, df.format(to));
				extraWhere = " AND date(engrase.fechaProgramada) >= date('" + StringUtils.getStringDate("yyyy-MM-dd", from) + "') AND date(engrase.fechaProgramada) <= date('" + StringUtils.getStringDate("yyyy-MM-dd", to) + "') ";
				order = 1;
			}
			
			if (Company.isLazaro() && this.listType==ACTIVE_LIST_TYPE) {
				DateFormat df = DateFormat.getDateInstance();
				ViewUtils.fillString(this, R.id.fecha_inicio, df.format(from));	
				ViewUtils.fillString(this, R.id.fecha_fin, df.format(to));
				extraWhere = " AND date(engrase.mes) >= date('" + StringUtils.getStringDate("mm", from) + "') AND date(engrase.mes) <= date('" + StringUtils.getStringDate("mm", to) + "') ";
			}

			barcodeButton.setVisibility(!Company.isInapelsa() && !Company.isValida() && !Company.isSeguri() ? View.VISIBLE : View.GONE);
			aparatoButton.setVisibility(Company.isLazaro() ? View.VISIBLE:View.GONE);
  			result = DataContext.getEngrases().getAllActiveQuery(operario, !Company.isAlapont() ? lista : 2, order, extraWhere, preferente, zonasFilter, prioritarios);  	
  			if (Company.isJaDelCampo() && result != null) {
				List<String[]> temp = new ArrayList<>();
				Set<String> equipos = new HashSet<>();
				for (String[] r : result){
					String codigoEquipo = r[37];
					if(codigoEquipo != null && !codigoEquipo.isEmpty()) {
						if(!equipos.contains(r[37])){
							equipos.add(r[37]);
							temp.add(r);
						}
					} else {
						temp.add(r);
					}
				}
				result = temp;
			}
  			// The adapter layout and its boolean options depend on the company flags. The archived
  			// branch builds a similar adapter with its own flags.
  			if (Company.isAlapont() || Company.isRekalde() || Company.isABA()) {
				adapter = new LineasEngraseAdapter(this, R.layout.engrases_pending_row, result, 2, 10, false, false, false, false, Company.isPuertas() || Company.isMaquinas(), Company.isAlapont(), Company.isGopla(), Company.isLevagalia(), 0);
			} else if (Company.isAPM()) {
				adapter = AdapterManager.getLineaEngraseAdapter(this, result);
			} else {
				adapter = new LineasEngraseAdapter(this, R.layout.engrases_row, result, 2, -1, false, false, false, false, Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() || Company.isZuatzu() || Company.isExcel() || Company.isPuertas() || Company.isDuplex() || Company.isEdelPeru() || Company.isAscentec() || Company.isIberoascensores() || Company.isOBL(), false, Company.isGopla(), Company.isLevagalia() || Company.isExcelsior() || Company.isVilber() || Company.isEpsilon() || Company.isElevan() || Company.isVertitec()|| Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco() || Company.isSigma() || Company.isAndes() || Company.isPlenoVivir() || Company.isMalift(), 28);
			}


			// The summary message varies by company flag and always receives the number of rows
			// shown.
			int mensaje = Company.isLazaro() ? R.string.info_engrases_progr : !(Company.isScoteclift() || Company.isHoistEngineering()) ? R.string.info_engrases_older : R.string.info_engrases_older2;
			resumenEngrases = String.format(getResources().getText(mensaje).toString(), result.size());
		} else {
			// The archived list hides every scan, pick and sort control. The month filter below
			// applies only to one company flag with the range spinner at position 0.
			barcodeButton.setVisibility(View.GONE);
			aparatoButton.setVisibility(View.GONE);
			listaSpinner.setVisibility(View.GONE);
			orderListaSpinner.setVisibility(View.GONE);
			preferentesSpinner.setVisibility(View.GONE);
			String filter = null;
			if(Company.isSalou()) {
				rangoRealizadosSpinner.setVisibility(View.VISIBLE);
				if(rangoRealizadosSpinner.getSelectedItemPosition()==0) {
					Calendar calendar = Calendar.getInstance();
					// Calendar.MONTH is 0-based, so 1 is added and zero-padded. Month index 2
					// becomes "03", matched with the current year.
					filter = "AND engrase.mes = '"+String.format(Locale.getDefault(), "%02d", calendar.get(Calendar.MONTH)+1)+"' AND engrase.ejercicio = '"+calendar.get(Calendar.YEAR)+"'";
				}
			} else {
				if (Company.isExcel()) {
					prioritarioButton.setVisibility(View.GONE);
				}
			}
			ViewUtils.setVisibility(this, R.id.select_zona, View.GONE);
			if(Company.isErsce()) {
				if (!StringUtils.isEmpty(paramTipo)) {
					extraWhere = " AND aparato.tipoTelefono = " + DatabaseUtils.sqlEscapeString(paramTipo) + " ";
				} else {
					extraWhere = " AND aparato.tipoTelefono IS NULL ";
				}
			} else {
				extraWhere = filter;
			}

			// A relative day string handed to getAllArchived for two company flags. For all others
			// it stays null.
			String fechaOld = null;
			if(Company.isCamprubi())
				fechaOld = "-90 days";
			else if(Company.isVilber())
				fechaOld = "-30 days";
			result = DataContext.getEngrases().getAllArchived(operario, Company.isSamar(), fechaOld, extraWhere);
			adapter = new LineasEngraseAdapter(this, R.layout.engrases_row, result, 2, -1, false, false, false, false, Company.isZuatzu() || Company.isExtinsa() || Company.isPuertas() || Company.isMaquinas() ||  Company.isEdelPeru() || Company.isAndes() || Company.isPlenoVivir() || Company.isDuplex() || Company.isAscentec() || Company.isIberoascensores() || Company.isOBL(), Company.isAlapont() || Company.isAscentec() || Company.isIberoascensores(), false, Company.isLevagalia() || Company.isVertitec() || Company.isErsce() || Company.isSigma(), 13);
			((LineasEngraseAdapter) adapter).setNumParteDorderelField(10);
			resumenEngrases = String.format(getResources().getText(R.string.info_engrases_done).toString(), result.size());
		}

		// Runs after every branch, so it replaces any barcode visibility set inside the branches,
		// for example the one set for the active-older list.
		barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() && !Company.isValida() && !Company.isSeguri() ? View.VISIBLE: View.GONE);
		// The new adapter is set before the summary is written, so position-based actions on the
		// list always use the latest rows.
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		ViewUtils.fillString(this, R.id.resumenEngrases, resumenEngrases);
		if (Company.isAlapont()) {
			ViewUtils.fillString(this, R.id.resumenEngrasesTotales, resumenTotales);
		}

	}

	/**
	 * Reads the distance in column 20. Missing, non-positive or unparsable values become
	 * Double.MAX_VALUE so they sort after real distances.
	 */
	private double getDistance(String[] item) {
		try {
			if(item.length > 20 && !StringUtils.isEmpty(item[20])) {
				double d = Double.parseDouble(item[20]);
				if(d <= 0)
					return Double.MAX_VALUE;
				else 
					return d;
			}
		} catch (Exception e) {
			
		}
		return Double.MAX_VALUE;
	}
	
	/**
	 * Collects every run of four digits in zonasFilter. "'0012', '0345'" gives ["0012","0345"],
	 * and a longer digit run gives only its leading groups of four.
	 */
	private List<String> getArrayZonas() {
		List<String> result = new ArrayList<String>();
		Pattern pattern = Pattern.compile("\\d{4}");
		Matcher matcher = pattern.matcher(zonasFilter);
		while (matcher.find()) {
		    result.add(matcher.group());
		}
		
		return result;
	}

	/**
	 * Moves rows with a started group to the top. Each is inserted at index 0 in turn, so their
	 * relative order reverses: A then B becomes B, A. remove works by array identity, which
	 * matches the same row objects.
	 */
	private void moveRecuperadosToFirstPosition(List<String[]> input) {
		List<String []> recuperados =  new ArrayList<String[]>();
		for(String[] item : input) {
			if(!item[2].equals("-1"))
				recuperados.add(item);
		}
		for(String[] recuperable: recuperados) {
			input.remove(recuperable);
			input.add(0, recuperable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The list is rebuilt before any lookup, so finding rows by appliance code uses current
		// data.
		fillItems();
		switch (requestCode) {
		case IntentIntegrator.REQUEST_CODE: {
			// Scans are ignored on the archived list because it has no pending rows to open.
			if (listType == ARCHIVED_LIST_TYPE)
				break;
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			BarcodeInfo codeInfo = new BarcodeInfo(result);
			if (codeInfo.isValid()) {
				// The scanned appliance must be in the current list. Its group id and type are
				// passed on so editing continues the existing group.
				String[] selectedOrder = ((LineasEngraseAdapter) adapter).findByCodigoAparato(codeInfo.getCodigoAparato());
				
				if(Company.isAsmon()) {
					codeInfo.createPresencia();
				}
				
				String tipo = null;
				if(Company.isGopla() && selectedOrder != null)
					tipo = selectedOrder[26];
				
				if (selectedOrder != null) {
					editEngrase(Integer.parseInt(selectedOrder[0]), Integer.parseInt(selectedOrder[2]), codeInfo.getBarcode(), false, tipo);
				} else if (Company.isEuroascensores()) {
					Aparato aparato = DataContext.getAparatos().getByCodigoAparatoAnterior(codeInfo.getCodigoAparato());
					if (aparato != null) {
						selectedOrder = ((LineasEngraseAdapter) adapter).findByCodigoAparato(aparato.getCodigoAparato());
						if (selectedOrder != null) {
							editEngrase(Integer.parseInt(selectedOrder[0]), Integer.parseInt(selectedOrder[2]), codeInfo.getBarcode(), false, null);
						} else {
							Toast.makeText(this, getString(R.string.toast_aparato) + " " + codeInfo.getCodigoAparato() + " " + getString(R.string.toast_aparato_engrase),Toast.LENGTH_LONG).show();	
						}
					} else {
						Toast.makeText(this, getString(R.string.toast_aparato) + " " + codeInfo.getCodigoAparato() + " " + getString(R.string.toast_aparato_engrase),Toast.LENGTH_LONG).show();	
					}
				} else {
					Toast.makeText(this, getString(R.string.toast_aparato) + " " + codeInfo.getCodigoAparato() + " " + getString(R.string.toast_aparato_engrase),Toast.LENGTH_LONG).show();	
				}
			} else {
				Toast.makeText(this, R.string.invalid_barcode, Toast.LENGTH_LONG).show();
			}
			break;
		}
		case SELECT_APARATO: {
			// Only a confirmed pick carries the CodigoAparato and BARCODE extras read below.
			if (resultCode != RESULT_OK) 
				break;
			final String codigoAparato = intent.getStringExtra("CodigoAparato");
			final String barcodeString = intent.getStringExtra("BARCODE");
			final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
			Engrase engraseUltimo = aparato != null && aparato.getFechaUltimoEngrase() != null
					? DataContext.getEngrases().getByCodigoAparatoEjercicioMes(codigoAparato, aparato.getFechaUltimoEngrase().getYear(), aparato.getFechaUltimoEngrase().getMonth() + 1)
					: DataContext.getEngrases().getByCodigoAparato(codigoAparato);
			// The engrase used is the appliance's latest one, except under one company flag, which
			// uses the one for the month of its last engrase.
			final Engrase engraseAparato = !Company.isAlapont() ? DataContext.getEngrases().getByCodigoAparato(codigoAparato) : engraseUltimo;
			Date fechaFin = engraseAparato != null ? engraseAparato.getFechaFin() : null;
			if (Company.isAlapont() && fechaFin == null) {
				fechaFin = DataContext.getAparatos().getByCodigoAparato(codigoAparato).getFechaUltimoEngrase();
			}
			Calendar cal = Calendar.getInstance();
			int mesActual = cal.get(Calendar.MONTH) + 1;
			int mesUltimoEngrase = aparato != null && aparato.getFechaUltimoEngrase() != null ? aparato.getFechaUltimoEngrase().getMonth() + 1 : 0;
			Date fechaUltimoEngrase = aparato != null ? aparato.getFechaUltimoEngrase() : null;
			// When the last engrase fell in the current month but the found engrase is for another
			// month, and the last date is later than fechaFin, that date is used. For example,
			// current month 5, last engrase in month 5, found mes 4 and fechaFin null gives
			// fechaFin = last date.
			if (fechaUltimoEngrase != null && mesActual == mesUltimoEngrase && engraseAparato != null && engraseAparato.getMes() != mesUltimoEngrase
					&& (fechaFin == null || fechaUltimoEngrase.getTime() > fechaFin.getTime())) {
				fechaFin = fechaUltimoEngrase;
			}
			// A non-null fechaFin means work was already recorded, so the user confirms before
			// anything opens. One company flag refuses outright.
			if (fechaFin != null) {
				if (Company.isBeltran()) {
					AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
					errorBuilder.setTitle("Error");
					errorBuilder.setMessage("Este aparato ya ha recibido un mantenimiento este mes");
					errorBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.cancel();
						}
					});
					errorBuilder.create().show();
					break;
				}
				String fechaTexto = DateFormat.getInstance().format(fechaFin);
				if (Company.isAlapont()) {
					String mensaje = engraseAparato != null
							? String.format(getString(R.string.engrase_aparato) + " %s " + getString(R.string.realizado_para_ejercicio) + " %d " + getString(R.string.y_mes) + " %d " + getString(R.string.en_fecha) + " %s\nDesea revisar el siguiente", codigoAparato, engraseAparato.getEjercicio(), engraseAparato.getMes(), fechaTexto)
							: String.format(getString(R.string.engrase_aparato) + " %s " + getString(R.string.realizado_en_fecha) + " %s\nDesea revisar el siguiente", codigoAparato, fechaTexto);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(mensaje).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if (engraseAparato != null && engraseAparato.getFechaFin() == null) {
										confirmseleccionarEngrase(engraseAparato.getId(), engraseAparato.getCodigoAparato(), barcodeString, 0, aparato.getTipoAparato());
									} else {
										confirmCrearEngrase(codigoAparato, barcodeString, 0, aparato.getTipoAparato());
									}
								}
							})
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					builder.create().show();
					break;
				}
				String mensaje = engraseAparato != null
						? String.format(getString(R.string.engrase_aparato) + " %s " + getString(R.string.realizado_para_ejercicio) + " %d " + getString(R.string.y_mes) + " %d " + getString(R.string.en_fecha) + " %s\n" + getString(R.string.desea_continuar), codigoAparato, engraseAparato.getEjercicio(), engraseAparato.getMes(), fechaTexto)
						: String.format(getString(R.string.engrase_aparato) + " %s " + getString(R.string.realizado_en_fecha) + " %s\n" + getString(R.string.desea_continuar), codigoAparato, fechaTexto);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(mensaje).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(getString(R.string.si), (dialog, id) -> {
							dialog.dismiss();
							if (engraseAparato == null) {
								if (Company.isAsmon()) {
									confirmCrearEngraseAccepted(codigoAparato, barcodeString, 0);
								} else {
									crearEngrase(codigoAparato, barcodeString, aparato.getTipoAparato());
								}
							} else if (!Company.isAsmon() && !Company.isDaber() && !Company.isHerclem()) {
								seleccionarEngrase(engraseAparato.getId(), engraseAparato.getCodigoAparato(), barcodeString, engraseAparato.getTipoAparato());
							} else if (StringUtils.isEmpty(barcodeString)) {
								ViewUtils.promptCode(this, codigoAparato, "E", "E", Company.noPromptCode(), engraseAparato.getId(), -99, false);
							} else {
								editEngrase(engraseAparato.getId(), -1, barcodeString, false, engraseAparato.getTipoAparato());
							}
						})
						.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
				builder.create().show();
				break;
			}
			// With no fechaFin, a missing barcode triggers the code prompt when codes are
			// required. -99 as the second id marks the create-or-select path that the 2000 case
			// checks.
			if (StringUtils.isEmpty(barcodeString) && (DorderelApplication.isRequerirEditarAvisoPorCB() || Company.isDaber() || Company.isHerclem() || Company.isRuiz())) {
				ViewUtils.promptCode(this, codigoAparato, "E", "E", Company.noPromptCode(), engraseAparato == null ? -1 : engraseAparato.getId(), -99, false);
			} else if (engraseAparato == null) {
				if (Company.isAsmon()) {
					confirmCrearEngraseAccepted(codigoAparato, barcodeString, 0);
				} else {
					crearEngrase(codigoAparato, barcodeString, aparato.getTipoAparato());
				}
			} else if (Company.isAsmon()) {
				editEngrase(engraseAparato.getId(), -1, barcodeString, false, engraseAparato.getTipoAparato());
			} else {
				seleccionarEngrase(engraseAparato.getId(), codigoAparato, barcodeString, engraseAparato.getTipoAparato());
			}
			break;
		}
		case PLANIFICAR_DIA_ACTION: {
			if (resultCode != RESULT_OK || intent == null)
				break;
			
			// The picked date goes into fechaRevision locally first. The server post runs later in
			// the background, using the engrase captured by the closure, so the list refreshes
			// without waiting for it.
			long time = intent.getLongExtra("RESULT_DATE", 0);
			Date fecha = new Date(time);
			int idEngrase = Integer.parseInt(intent.getStringExtra("PARAM_EXTRA_RESULT"));
			final Engrase engrase = DataContext.getEngrases().getById(idEngrase);
			if (engrase != null) {
				engrase.setFechaRevision(fecha);
				DataContext.getEngrases().update(engrase);
				ViewUtils.executeAsync(new ICallback() {
					@Override
					public void call() {
						new RestClient().AddParam("idEngrase", String.valueOf(engrase.getIdEngrase())).AddParam("fecha", StringUtils.getStringDate("yyyy-MM-dd", engrase.getFechaRevision())).AddParam("codigoOperario", DorderelApplication.getCodigoOperario()).doPost("/engrases/sendfechaplanning");
					}
				});
			}
			fillItems();
			break;
		}
		case 2000: {
			if (resultCode != RESULT_OK || intent == null)
				break;
			String codigoAparato = intent.getStringExtra("PARAM_CODIGO_APARATO");
			// The barcode starts as the appliance code from the same extra, with an optional
			// suffix appended, so "X" plus suffix "1" gives "X1".
			String barcode = intent.getStringExtra("PARAM_CODIGO_APARATO");
			if (intent.hasExtra("PARAM_BARCODE_SUFFIX")) {
				barcode = barcode + intent.getStringExtra("PARAM_BARCODE_SUFFIX");
			}
			int idRel = intent.getIntExtra("PARAM_ID_REL", -1);
			int idRel2 = intent.getIntExtra("PARAM_ID_REL2", -1);
			// -99 is the marker this class passes to ViewUtils.promptCode for create-or-select.
			// With it, idRel -1 creates a new engrase and any other idRel selects that engrase.
			// Without it, the pair is opened as an existing engrase and group.
			if (idRel2 == -99) {
				if (idRel == -1) {
					crearEngrase(codigoAparato, barcode, null);
				} else {
					seleccionarEngrase(idRel, codigoAparato, barcode, null);
				}
			} else {
				editEngrase(idRel, idRel2, barcode, false, null);
			}
			break;
		}
		case NFCReaderActivity.REQUEST_CODE: {
			if (resultCode != RESULT_OK)
				break;

			String resultRead = intent.getStringExtra("Codigo");
			String tagReaded = intent.getStringExtra("TagReaded");
			String[] selectedOrdera = null;
			if(resultRead != null) {
				selectedOrdera = ((LineasEngraseAdapter) adapter).findByCodigoAparato(resultRead);
			}
			int engraseId = -1;
			int idGrupo = -1;
			// The NFC code must match an appliance in the current list. A known code that is not
			// listed, or a tag matching no appliance, gets its own toast.
			if (selectedOrdera != null) {
				engraseId = Integer.parseInt(selectedOrdera[0]);
				idGrupo = Integer.parseInt(selectedOrdera[2]);
			}
			if (engraseId >= 0) {
				editEngrase(engraseId, idGrupo, tagReaded, false, null);
			} else if (resultRead != null) {
				Toast.makeText(EngrasesList.this, "El código " + tagReaded + " del aparato " + resultRead
								+ " no está en la lista de engrases pendientes", Toast.LENGTH_LONG).show();
			} else {
				if (tagReaded != null) {
					Toast.makeText(EngrasesList.this, "El código " + tagReaded + " no corresponde a ningún aparato!", Toast.LENGTH_LONG).show();
				}
			}
			break;	
		}
		case ACTIVITY_EDIT:
			if (resultCode != RESULT_OK || intent == null) {
				break;
			}
			// After a finished edit, a positive RESULT_ID is treated as a group id and offered for
			// ticket printing, then a full sync starts.
			if (DorderelApplication.isImprimirTicketEngrases()) {
				int engraseFinalizado = intent.getIntExtra("RESULT_ID", -1);
				if (engraseFinalizado > 0) {
					doPrintTicketByIdGrupo(engraseFinalizado);
				}
			}

			ViewUtils.syncAll(this);
			// Two company flags also run a sync task with code 5 and ignore its finish event.
			if (Company.isCarlos()||Company.isHoistEngineering()) {
				try {
					SyncTask pb = new SyncTask(this, R.string.sincronizacion, new OnSyncTaskEvent() {
						@Override
						public void onFinish() {
						}
					});
					pb.execute(5);	
				} catch (Exception ex) {
					Log.e(TAG + " -", ex);
				}
			}
			break;
		case 888:
			// The picked date becomes the Enier planning day for list position 3.
			if(resultCode == RESULT_OK && intent != null) {
				long time2 = intent.getLongExtra("RESULT_DATE", 0);
				fechaPlanning = new Date(time2);
				fillItems();
			}
		}
	}

	/**
	 * Offers the month-choice list. Choice 0 opens this engrase, and any other choice creates one
	 * for an earlier month through confirmseleccionarEngrase. One company flag skips the dialog
	 * and always takes choice 0.
	 */
	private void seleccionarEngrase(final int idEngrase, final String codigoAparato, final String barcode, final String tipoAparato) {
		int arraySelectedId = R.array.crear_engrase_array;
		if (Company.isJohima() || Company.isInyman())
			arraySelectedId = R.array.crear_engrase_array_johima;
		if(Company.isAlcala())
			arraySelectedId = R.array.crear_engrase_array_alcala;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesList.this);
		if(Company.isAlapont()) {
			confirmseleccionarEngrase(idEngrase, codigoAparato, barcode, 0, tipoAparato);
		} else {
			builder.setCancelable(false);
			builder.setTitle(R.string.crear_engrase)
					.setItems(arraySelectedId, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							confirmseleccionarEngrase(idEngrase, codigoAparato, barcode, which, tipoAparato);
						}
					}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}	
	
	/**
	 * Three outcomes. Yes deletes the started group and opens the engrase with no group. No
	 * reopens it in the existing group. Cancel does nothing.
	 */
	private void engraseRestart(final int idEngrase, final int codGrupo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.empezar_nuevo_mantenimiento))
				.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(R.string.si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								GrupoEngrase grupo = DataContext.getGrupoEngrases().getById(codGrupo);
								if(grupo != null) { 
									DataContext.getGrupoEngrases().delete(grupo);
								}
								editEngrase(idEngrase, -1, null, false, null);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int id) {
							editEngrase(idEngrase, codGrupo, null, false, null);
						}
					});
		
		AlertDialog alert = builder.create();
		alert.show();		
	}

	private void confirmseleccionarEngrase(final int idEngrase, final String codigoAparato, final String barcode, int which, String tipoAparato) {
		// which is the number of months to go back. A non-zero value creates an engrase for that
		// month instead of editing idEngrase.
		if(which != 0) {
			confirmCrearEngrase(codigoAparato, barcode, which, tipoAparato);
		} else {
			editEngrase(idEngrase, -1, barcode, false, tipoAparato);
		}
	}
	
	private void askConfirmCrearAnotherEngraseInMonthRekalde(final String codigoAparato, final String barcode, final int opcionMes, final int ejercicio, final int mes, final String dateformat) {
		// The message says the appliance already has an engrase for that year and month and cannot
		// be redone. The only button closes it, so nothing is created.
		String mensaje1 = String.format(getString(R.string.engrase_aparato) + " %s " + getString(R.string.realizado_para_ejercicio) + " %d " + getString(R.string.y_mes) + " %d" + "\n"  + "No se puede volver a realizar!", codigoAparato, ejercicio, mes);
		String mensaje2 = !StringUtils.isEmpty(dateformat) ? String.format(getString(R.string.engrase_aparato) + " %s " + getString(R.string.realizado_para_ejercicio) + " %d " + getString(R.string.y_mes) + " %d" + "\n" + getString(R.string.realizado_con_fecha) + " %s" + "\n" + "No se puede volver a realizar!", codigoAparato, ejercicio, mes, dateformat) : mensaje1;
		AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesList.this);
		builder.setMessage(mensaje2)
				.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(R.string.accept),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void askConfirmCrearAnotherEngraseInMonth(final String codigoAparato, final String barcode, final int opcionMes, final int ejercicio, final int mes, final String dateformat) {
		// Yes goes on to confirmCrearEngraseAccepted with the same month offset. The dateformat
		// line is added only when a date string was supplied.
		String mensaje1 = String.format(getString(R.string.engrase_aparato) + " %s " + getString(R.string.realizado_para_ejercicio) + " %d " + getString(R.string.y_mes) + " %d" + "\n"  + getString(R.string.desea_continuar), codigoAparato, ejercicio, mes);
		String mensaje2 = !StringUtils.isEmpty(dateformat) ? String.format(getString(R.string.engrase_aparato) + " %s " + getString(R.string.realizado_para_ejercicio) + " %d " + getString(R.string.y_mes) + " %d" + "\n" + getString(R.string.realizado_con_fecha) + " %s" + "\n" + getString(R.string.desea_continuar), codigoAparato, ejercicio, mes, dateformat) : mensaje1;
		AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesList.this);
		builder.setMessage(mensaje2)
				.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(R.string.si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								confirmCrearEngraseAccepted(codigoAparato, barcode, opcionMes);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	private void confirmCrearEngraseAcceptedAlapont(final String codigoAparato, final String barcode, final int opcionMes, final int mes, final int ejercicio, final String pendientes) {
		// pendientes is a ";"-separated list of pending month-year entries, each shown on its own
		// line before asking to create the given month. Without it, creation goes ahead without a
		// dialog.
		if(!StringUtils.isEmpty(pendientes)) { 
			String[] engrases = pendientes.split(";");
			String mensaje = "Engrases pendientes (Mes-Ejercicio):";
			for(String engrase : engrases) {
				if(!StringUtils.isEmpty(mensaje)) {
					mensaje += "\n" + engrase;
				}
			}
			
			if(!StringUtils.isEmpty(mensaje)) {
				mensaje += "\n" + "Se realizará el engrase del " + mes + "/" + ejercicio + ". ¿Desea continuar?";
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesList.this);
			builder.setMessage(mensaje).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
											confirmCrearEngraseAccepted2(codigoAparato, barcode, opcionMes, mes, ejercicio);
									}
								})
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			confirmCrearEngraseAccepted2(codigoAparato, barcode, opcionMes, mes, ejercicio);
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so a caller waiting for an id gets RESULT_CANCELED.
		finish();
	}

	private void confirmCrearEngraseAccepted(final String codigoAparato, final String barcode, final int opcionMes) {
		Calendar cal = Calendar.getInstance();
		// The target month is opcionMes months back. opcionMes 1 in January gives December of the
		// previous year, with mes "12", since Calendar rolls the year.
		if (opcionMes != 0) {
			cal.add(Calendar.MONTH, -opcionMes);
		}
		final String ejercicio = String.valueOf(cal.get(Calendar.YEAR));
		final String mes = String.valueOf(cal.get(Calendar.MONTH) + 1);
		AsyncTask<Void, Void, Integer> getExistingEngrase =  new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... arg0) {
				// The server check runs off the main thread. Its count decides whether a local
				// engrase for that year and month is reused before a new one is created with the
				// -opcionMes offset.
				return new SyncData(EngrasesList.this).checkEngrases(false, codigoAparato, ejercicio, mes);
			}
			@Override
			protected void onPostExecute(Integer contador) {
				Engrase engrase = null;
				if (contador > 0) {
					engrase = DataContext.getEngrases().getByCodigoAparatoEjercicioMes(codigoAparato, Integer.valueOf(ejercicio), Integer.valueOf(mes));
				}
				
				if (engrase == null) {
					engrase = DataContext.getEngrases().createEngrase(codigoAparato, -opcionMes);
				}
				if (engrase != null) {
					// isAnterior is true whenever the month was shifted, so the editor knows it is
					// working on an earlier month.
					editEngrase(engrase.getId(), -1, barcode, opcionMes != 0, engrase.getTipoAparato());
				}
			}
		};	
		getExistingEngrase.execute();
	}

	private void confirmCrearEngraseAcceptedBataller(final String codigoAparato, final String barcode, final int opcionMes) {
		Calendar cal = Calendar.getInstance();
		if (opcionMes != 0) {
			cal.add(Calendar.MONTH, -opcionMes);
		}
		final String ejercicio = String.valueOf(cal.get(Calendar.YEAR));
		final String mes = String.valueOf(cal.get(Calendar.MONTH) + 1);
		AsyncTask<Void, Void, Integer> getExistingEngrase =  new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... arg0) {
				return new SyncData(EngrasesList.this).checkEngrases(false, codigoAparato, ejercicio, mes);
			}
			@Override
			protected void onPostExecute(Integer contador) {
				Engrase engrase = null;
				if (contador > 0) {
					engrase = DataContext.getEngrases().getByCodigoAparatoEjercicioMes(codigoAparato, Integer.valueOf(ejercicio), Integer.valueOf(mes));
				}
				
				// Unlike confirmCrearEngraseAccepted, no engrase is created without asking. The
				// user must confirm in crearEngraseBataller.
				if (engrase == null) {
					crearEngraseBataller(codigoAparato, opcionMes, barcode);
				} else {
					editEngrase(engrase.getId(), -1, barcode, opcionMes != 0, engrase.getTipoAparato());
				}
			}
		};	
		getExistingEngrase.execute();
	}
	
	private void crearEngraseBataller(final String codigoAparato, final int opcionMes, final String barcode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesList.this);
		builder.setMessage("Este ascensor no tiene mantenimientos pendientes. ¿Seguro que desea crear y realizar el mantenimiento?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Engrase engrase = DataContext.getEngrases().createEngrase(codigoAparato, -opcionMes);
									if (engrase != null) {
										editEngrase(engrase.getId(), -1, barcode, opcionMes != 0, engrase.getTipoAparato());
									}
								}
							})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void confirmCrearEngraseAccepted2(final String codigoAparato, final String barcode, final int opcionMes, final int mes, final int ejercicio) {
		// Creates the engrase for the explicit month and year returned by the server check, not
		// for one derived from today.
		Engrase engrase = DataContext.getEngrases().createEngrase(codigoAparato, -opcionMes, mes, ejercicio);
		if (engrase != null) {
			editEngrase(engrase.getId(), -1, barcode, opcionMes != 0, engrase.getTipoAparato());
		}
	}
	
	private void showEngraseDone(String codigoAparato) {
		Toast.makeText(this, String.format(getString(R.string.no_engrase_pending) + " %s ", codigoAparato), Toast.LENGTH_LONG).show();
	}

	private void crearEngrase(final String codigoAparato, final String barcode, String tipoAparato) {
		int arraySelectedId = R.array.crear_engrase_array;
		if (Company.isJohima() || Company.isInyman())
			arraySelectedId = R.array.crear_engrase_array_johima;
		if(Company.isAlcala())
			arraySelectedId = R.array.crear_engrase_array_alcala;
		
		// Two company flags skip the month chooser and create for the current month (offset 0).
		if(Company.isAlapont() || Company.isAsmon()) {
			confirmCrearEngrase(codigoAparato, barcode, 0, tipoAparato);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesList.this);
			builder.setCancelable(false);
			builder.setTitle(R.string.crear_engrase)
					.setItems(arraySelectedId, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							confirmCrearEngrase(codigoAparato, barcode, which, tipoAparato);
						}
					}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private void confirmCrearEngrase(final String codigoAparato, final String barcode, int which, String tipoAparato) {
		Calendar cal = Calendar.getInstance();
		
		// For one company flag, chooser option 4 becomes -1, and cal.add with +1 then targets next
		// month.
		if(Company.isAlcala() && which == 4) {
			which = -1;
		}
		
		if(which != 0)
			cal.add(Calendar.MONTH, -which);
		
		final int ejercicio = cal.get(Calendar.YEAR);
		final int mes = cal.get(Calendar.MONTH) + 1;
		

		if(Company.isAlapont()) {
			final int opcionMes = which;
			AsyncTask<Void, Void, String> getExistingEngrase =  new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					return new SyncData(EngrasesList.this).checkEngraseNewRealizadoAlapont(codigoAparato, ejercicio, mes);
				}
				@Override
				protected void onPostExecute(String result) {
					if(result != null) {
						// The server reply is "flag/month/year" with an optional fourth "/" part
						// listing pending entries. Flag "S" means already done.
						String[] resultSplit = result.split("/");
						int ejercicioActualizado = Integer.valueOf(resultSplit[2]);
						int mesActualizado = Integer.valueOf(resultSplit[1]);
						// The signed offset passed on is the distance to the returned month:
						// current mes 5 and returned 7 give valor1 2 and offset -2, while a
						// returned 3 gives +2.
						final int valor1 = Math.abs(mes - mesActualizado);
						
						if(StringUtils.isEquals(resultSplit[0], "S"))
							showEngraseDone(codigoAparato);
						else  {
							// Without a pending list the engrase is created without asking.
							confirmCrearEngraseAcceptedAlapont(codigoAparato, barcode, mesActualizado > mes ? -valor1 : valor1, mesActualizado, ejercicioActualizado, resultSplit.length==4 ? resultSplit[3] : null);
						}
					} else {
						// A null reply keeps the user's chosen offset and passes 0 for month and
						// year.
						confirmCrearEngraseAcceptedAlapont(codigoAparato, barcode, opcionMes, 0, 0, null);
					}
				}
			};	
			getExistingEngrase.execute();
		
		} else if (Company.isBataller()) { 
			final int opcionMes = which;
			AsyncTask<Void, Void, Boolean> getExistingEngrase =  new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... arg0) {
					return new SyncData(EngrasesList.this).checkEngraseRealizado(codigoAparato, ejercicio, mes);
				}
				@Override
				protected void onPostExecute(Boolean result) {
					// An engrase already done for that month needs explicit confirmation.
					// Otherwise this company flag goes through the confirm-before-create path.
					if (result) {
						askConfirmCrearAnotherEngraseInMonth(codigoAparato, barcode, opcionMes, ejercicio, mes, null);
					} else {
						confirmCrearEngraseAcceptedBataller(codigoAparato, barcode, opcionMes);
					}
				}	
			};
			getExistingEngrase.execute();
		} else if (Company.isAsmon()) {
			final int opcionMes = which;
			AsyncTask<Void, Void, String> getExistingEngrase =  new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					return new SyncData(EngrasesList.this).checkEngraseRealizadoDate(codigoAparato, ejercicio, mes);
				}
				@Override
				protected void onPostExecute(String result) {
					if(result != null) {
						// The reply is split on "-". "S" as the first part means already done, and
						// the second part is shown as the date.
						String[] resultSplit = result.split("-");
						if(StringUtils.isEquals(resultSplit[0], "S")) 
							askConfirmCrearAnotherEngraseInMonth(codigoAparato, barcode, opcionMes, ejercicio, mes, resultSplit[1]);
						else
							confirmCrearEngraseAccepted(codigoAparato, barcode, opcionMes);
					} else {
						confirmCrearEngraseAccepted(codigoAparato, barcode, opcionMes);
					}
				}	
			};
			getExistingEngrase.execute();
		} else {
			final int opcionMes = which;
			AsyncTask<Void, Void, Boolean> getExistingEngrase =  new AsyncTask<Void, Void, Boolean>() {
				
				@Override
				protected Boolean doInBackground(Void... arg0) {
					return new SyncData(EngrasesList.this).checkEngraseRealizado(codigoAparato, ejercicio, mes);
				}
				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						if(Company.isRekalde())
							askConfirmCrearAnotherEngraseInMonthRekalde(codigoAparato, barcode, opcionMes, ejercicio, mes, null);
						else
							askConfirmCrearAnotherEngraseInMonth(codigoAparato, barcode, opcionMes, ejercicio, mes, null);
					} else {
						confirmCrearEngraseAccepted(codigoAparato, barcode, opcionMes);
					}
				}	
			};
			getExistingEngrase.execute();
		}
	}
	
	private void confirmCrearEngraseBaseLaPlana(final int id2, final int codGrupo) {
		// Alerts when the appliance's last engrase plus 20 days is already past, and opens the
		// editor after OK. A recent engrase, or none recorded, opens it directly. For example, 25
		// days ago gives the alert.
		if(id2 > 0) {
			final Engrase engrase = DataContext.getEngrases().getById(id2);
			if (engrase != null) {
				Calendar cal = Calendar.getInstance();
				if(engrase.getCodigoAparato() != null) {
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
					if (aparato != null && aparato.getFechaUltimoEngrase() != null) {
						cal.setTime(aparato.getFechaUltimoEngrase());
						cal.add(Calendar.DAY_OF_MONTH, +20);
						if(cal.getTime().compareTo(Calendar.getInstance().getTime()) < 0) {
							ViewUtils.alert(this, "Atencion", "Hace 20 dias que se realizo el ultimo engrase para el aparato " + engrase.getCodigoAparato() + " \n", new DialogInterface.OnClickListener() {		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (!Company.isDurango())
										editEngrase(id2, codGrupo, null, false, engrase.getTipoAparato());
								}
							});
						} else {
							editEngrase(id2, codGrupo, null, false, engrase.getTipoAparato());
						}
					} else {
						editEngrase(id2, codGrupo, null, false, engrase.getTipoAparato());
					}
				}
			}
		}
	}
	
	private void confirmCrearEngraseDurango(final int id2, final int codGrupo) {
		if(id2 > 0) {
			final Engrase engrase = DataContext.getEngrases().getById(id2);
			if (engrase != null) {
				Calendar cal = Calendar.getInstance();
				if(engrase.getCodigoAparato() != null) {
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
					if (aparato != null && aparato.getFechaUltimoEngrase() != null) {
						cal.setTime(aparato.getFechaUltimoEngrase());
						cal.add(Calendar.DAY_OF_MONTH, +20);
						// Here the alert is shown while fewer than 20 days have passed. Its button
						// opens the editor only when this company flag is not set, and it is set
						// on this path, so the editor stays closed. Older engrases open directly.
						if(Calendar.getInstance().getTime().before(cal.getTime())) {
							ViewUtils.alert(this, "Atencion", "Hace 20 dias que se realizo el ultimo engrase para el aparato " + engrase.getCodigoAparato() + " \n", new DialogInterface.OnClickListener() {		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (!Company.isDurango())
										editEngrase(id2, codGrupo, null, false, engrase.getTipoAparato());
								}
							});
						} else {
							editEngrase(id2, codGrupo, null, false, engrase.getTipoAparato());
						}
					} else {
						editEngrase(id2, codGrupo, null, false, engrase.getTipoAparato());
					}
				}
			}
		}
	}

	private void confirmCrearEngraseEC(final int id2, final String codigo, final int idEngrase, final int codGrupo) {
		if(id2 > 0) {
			final Engrase engrase = DataContext.getEngrases().getById(id2);
			if (engrase != null) {		
				Calendar calendarInit = Calendar.getInstance();
				if(engrase.getCodigoAparato() != null) {
					Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
					if (aparato != null) {
						// Only appliances with the frequency code shown and a RAE number are
						// limited. They open directly between 20 and 45 days after the last
						// engrase, for example at 30 days. At 10 or 50 days the code prompt is
						// required.
						if(aparato.getCodFrecuenciaMantenimiento() != null && aparato.getCodFrecuenciaMantenimiento().equals("0001") && aparato.getNumRAE() != null) {
							if (aparato.getFechaUltimoEngrase() != null) {							
								Date fechaActual = new Date();
								
								calendarInit.setTime(aparato.getFechaUltimoEngrase());
								calendarInit.add(Calendar.DAY_OF_MONTH, +20);
								Date inicio = calendarInit.getTime();
								
								calendarInit.setTime(aparato.getFechaUltimoEngrase());
								calendarInit.add(Calendar.DAY_OF_MONTH, +45);
								Date fin = calendarInit.getTime();
								
								if(fechaActual.after(inicio) && fechaActual.before(fin)) {
									editEngrase(id2, codGrupo, null, false, engrase.getTipoAparato());
								} else {
									ViewUtils.promptCode(this, codigo, "E", "E", Company.noPromptCode(), idEngrase, codGrupo, false);
								}
							} else {
								editEngrase(id2, codGrupo, null, false, engrase.getTipoAparato());
							}
						} else {
							editEngrase(id2, codGrupo, null, false, engrase.getTipoAparato());
						}
					}
				}
			}
		}
	}

	private void editEngrase(final int iden, final int grupoId, final String barcode, final boolean isAnterior, String tipoAparato) {
		// Chooses a pre-check before editEngrase2: a GPS distance check whose callback must pass
		// true, a GPS and network check, or none.
		if(Company.isTeide()) {
			GPSUtils.checksGPSDistance(iden, this, "Engrase", param -> {
				if(!param)
					return;
				editEngrase2(iden, grupoId, barcode, isAnterior, tipoAparato);
			});	
		} else if(Company.isTsi()) {
			if(GPSConfig.isRequerirGpsOnEdit()){
				if(!ViewUtils.checkGpsEnabled(this)) return;
			}
			
			editEngraseWithNetwork(iden, grupoId, barcode, isAnterior, tipoAparato);
		} else {
			editEngrase2(iden, grupoId, barcode, isAnterior, tipoAparato);
		}
	}
	
	private void editEngraseWithNetwork(final int iden, final int grupoId, final String barcode, final boolean isAnterior, String tipoAparato){
		AsyncTask<Void, Void, Boolean> networkCheck =  new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg0) {
				// hasConnection runs in the background. The editor opens only when it reports a
				// connection.
				return new SyncData(EngrasesList.this).hasConnection();
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result)
					editEngrase2(iden, grupoId, barcode, isAnterior, tipoAparato);
				else
					Toast.makeText(EngrasesList.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();

			}	
		};
		networkCheck.execute();
	}
	
	private void editEngrase2(final int iden, final int grupoId, final String barcode, final boolean isAnterior, String tipoAparato) {
		
		boolean esContraincendios = false;
		// Type "CT" or "CONTRAINCENDIOS" sends the user to the extinguisher screen, which receives
		// the ids differently below.
		if(StringUtils.isEquals(tipoAparato, "CT") || StringUtils.isEquals(tipoAparato, "CONTRAINCENDIOS"))
			esContraincendios = true;
		
		// Open clock-ins block editing when that setting is on. This check runs before any other.
		if(DorderelApplication.checkFichajesAbiertos() && DataContext.getFichajes().hasFichajesAbiertos()){
			Toast.makeText(this, R.string.msg_fichaje_opened, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(GPSConfig.isRequerirGpsOnEdit()){
			if(!ViewUtils.checkGpsEnabled(this)) return;
		}
		
		if (returnAction == EDIT_SELECT_ACTION) {
			if(iden > 0) {
				if(Company.isDepablos() || Company.isAswen()) {
					Engrase engraseFecha = DataContext.getEngrases().getById(iden);
					if(engraseFecha != null && engraseFecha.getFechaRevision()!= null) {
						String msg = getString(R.string.engrase_no_realizable);
						long diff = new Date().getTime() - engraseFecha.getFechaRevision().getTime();
                        // Whole days between now and the revision date, by integer division. 4
                        // days and 2 hours gives 4, which is blocked. 3 days and 23 hours gives 3,
                        // which is allowed. Both past and future dates count.
                        if(Math.abs(diff/(24*60*60*1000)) > 3) {
                            Toast.makeText(EngrasesList.this, msg, Toast.LENGTH_LONG).show();
                            return;
                        }
					}
				}
			}
			
			final Intent i;
			if(esContraincendios)
				i = new Intent(this, FichaRevisionExtintorActivity.class);
			else
				i = new Intent(this, FichaGrupoEngraseActivity.class);
			
			if(iden > 0) {
				if(!esContraincendios)
					i.putExtra(ID_ENGRASE, iden);
			}
			
			Engrase engrase = DataContext.getEngrases().getById(iden);
			// The edit screen opens only when the engrase exists locally and has an operator.
			// Otherwise the tap does nothing.
			if(engrase != null) {
				if(engrase.getCodigoOperario() != null) {
					List<Engrase> engrasesAgrupados = DataContext.getEngrases().getByCodigoAgrupacion(engrase.getCodigoOperario(),engrase.getCodigoAgrupacion(), engrase.getEjercicio(), engrase.getMes());

					if(grupoId > 0) {
						if(!esContraincendios)
							i.putExtra("ID_GRUPO", grupoId);
					}
					
					if(Company.isErsce()) {
						i.putExtra(PARAM_TIPO, paramTipo);
					}
					// With several grouped engrases for the same operator, grouping, year and
					// month, one company flag asks first. Yes opens with PARAM_NO_GROUPING false
					// and no barcode. Cancel passes the barcode, and PARAM_NO_GROUPING follows the
					// list type.
					if(Company.isSoler() && engrasesAgrupados != null && engrasesAgrupados.size() > 1 && grupoId > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("Solo quieres realizar el mantenimiento de este aparato?")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								R.string.yes,
								(dialog, id) -> {
								i.putExtra("PARAM_NO_GROUPING", false);
								startActivityForResult(i, ACTIVITY_EDIT);
								})
						.setNegativeButton(R.string.cancel, (dialog, id) -> {
							i.putExtra("BARCODE", barcode);
							i.putExtra("PARAM_NO_GROUPING", listType == ACTIVE_LIST_TYPE);
							startActivityForResult(i, ACTIVITY_EDIT);
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						if(esContraincendios) {
							if(iden > 0)
								i.putExtra(ID_ENGRASE, iden);
							if(grupoId > 0)
								i.putExtra("ID_GRUPO", grupoId);
						} else {
							i.putExtra("ID_GRUPO", grupoId);
							i.putExtra("BARCODE", barcode);
							i.putExtra("PARAM_NO_GROUPING", listType == ACTIVE_LIST_TYPE);
							if(Company.isAsmon())
								i.putExtra("PARAM_OLDER", listType == ACTIVE_OLDER_LIST_TYPE || isAnterior);

						}
						// For one company flag, the active list refuses to open an appliance that
						// is not already recuperado while other engrases wait to be recovered.
						if (Company.isYelamos() && listType == ACTIVE_LIST_TYPE && 
								DataContext.getEngrases().getAllPendienteRecuperar(DorderelApplication.getCodigoOperario()) > 0 && 
								!DataContext.getEngrases().isRecuperado(engrase.getCodigoAparato())){
							ViewUtils.alert(this, "Alerta", "Tiene engrases pendiente por recuperar. Cierreros para abrir uno nuevo");
						} else {
							startActivityForResult(i, ACTIVITY_EDIT);
						}		
					}
				}
			}
		} else {
			// In id-return mode, the chosen id goes back to the caller and this screen closes
			// without opening an editor.
			Intent intent = new Intent();
			intent.putExtra(ID_ENGRASE, iden);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}

	private void reassignOperator(int position) {
		if (Company.isInapelsa()) {
			Toast.makeText(this, R.string.engrase_no_reasignable,Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// In selection mode the long-pressed row is ignored, and every selected row is
			// reassigned together.
			if(selecting) {
				reassignSelectionOperator();
			} else {
				String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
				final Engrase engrase = DataContext.getEngrases().getById(Integer.valueOf(lineaEngrase[0]));
				
				if (engrase == null) {
					return;
				}
	
				// Only engrases with a non-negative idEngrase can be reassigned.
				if (engrase.getIdEngrase() < 0) {
					Toast.makeText(this, R.string.engrase_no_reasignable2,
							Toast.LENGTH_LONG).show();
					return;
				}
	
				List<User> users = DataContext.getUsers().getAllBySameDelegacion(engrase.getCodigoOperario());
				if (users == null){
					return;
				}
	
				// A pseudo-user "*" is put first to mean "assign by the appliance's zone". The
				// confirmation text changes for it.
				User vUser = new User();
				vUser.setUsername("*");
				vUser.setName(getString(R.string.asign_zona_apa));
				users.add(0, vUser);
				
				// For one fixed operator code, the list is replaced by a single fixed user.
				if(Company.isDuplex() && DorderelApplication.getCodigoOperario().equals("100000")) {
					users.clear();
					users.add(DataContext.getUsers().getByUsername("100001"));
				}
	
				String[] items = DataContext.getUsers().getFriendlyList(users);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);				
				builder.setTitle(getString(R.string.operario_seleccion)).setItems(items, (dialog, which) -> {
					User user = users.get(which);
					if (user == null) {
						return;
					}
					
					// Picking the engrase's current operator does nothing. Any other choice asks
					// before changeUser runs in the background.
					if (!engrase.getCodigoOperario().equalsIgnoreCase(user.getUsername())) {
						String message = StringUtils.isEquals(user.getUsername(), "*") ? getString(R.string.engrase_reasign_pregunta)
								: getString(R.string.engrase_reasign_pregunta2) + user.getUsername() + "?";
						AlertDialog.Builder builder2 = new AlertDialog.Builder(EngrasesList.this);
						builder2.setMessage(message).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(getString(R.string.si), (dialog2, which2) -> changeUser(engrase, user))
								.setNegativeButton(getString(R.string.cancel), (dialog2, which2) -> dialog2.cancel());
						AlertDialog alert2 = builder2.create();
						alert2.show();
					}
				});							
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.engrase_no_reasignable3) + "\n" + getString(R.string.comp_cobertura), Toast.LENGTH_LONG).show();
            Log.e(TAG, e);
		}
	}
	
	private void reassignSelectionOperator() {
		// Selection mode ends before the checks below, so any return from here leaves the list in
		// normal mode.
		selecting = false;
		LineasEngraseAdapter a = (LineasEngraseAdapter) adapter;
		ArrayList<String[]> selectedPartes = a.getSelected();
		if(selectedPartes == null || selectedPartes.isEmpty()) {
			Toast.makeText(this, "No se ha seleccionado ningún mantenimiento!", Toast.LENGTH_LONG).show();
			return;
		}
		
		try {
				StringBuilder idEngrases = null;
				// Joins the positive idEngrase values of the selected rows, for example "12,15".
				// When none is positive, idEngrases stays null, toString throws, and the catch
				// shows the coverage toast.
				for(String[] selectedOrder : selectedPartes) {
					Engrase engrase = DataContext.getEngrases().getById(Integer.valueOf(selectedOrder[0]));
					if (engrase != null && engrase.getIdEngrase() > 0) {
						if (idEngrases == null) {
							idEngrases = new StringBuilder(String.valueOf(engrase.getIdEngrase()));
						} else {
							idEngrases.append(",").append(engrase.getIdEngrase());
						}
					}
				}
				String engrasesIds = idEngrases.toString();
				a.clearSelection();
				final List<User> users = DataContext.getUsers().getAllBySameDelegacion(DorderelApplication.getCodigoOperario());
				if (users == null) {
					return;
				}
				final User vUser = new User();
				vUser.setUsername("*");
				vUser.setName(getString(R.string.asign_zona_apa));
				users.add(0, vUser);
				String[] items = DataContext.getUsers().getFriendlyList(users);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.operario_seleccion)).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface idialog, int which) {
						User user = users.get(which);
						if (user == null)
							return;
						// Here the check compares against the signed-in operator, not each
						// engrase's operator.
						if (!DorderelApplication.getCodigoOperario().equalsIgnoreCase(user.getUsername())) {
							String message = StringUtils.isEquals(user.getUsername(), "*") ? getString(R.string.engrase_reasign_pregunta) : getString(R.string.engrase_reasign_pregunta2) + " " + user.getUsername() + "?";
							AlertDialog.Builder ibuilder = new AlertDialog.Builder(EngrasesList.this);
							ibuilder.setMessage(message).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface idialog2, int id) {
									changeMultipleUser(engrasesIds, user);
								}
							}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface idialog2, int id) {
									idialog2.cancel();
								}
							});
							AlertDialog alert = ibuilder.create();
							alert.show();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
		
			Toast.makeText(this, getString(R.string.engrase_no_reasignable3) + "\n" + getString(R.string.comp_cobertura), Toast.LENGTH_LONG).show();
            Log.e(TAG, e);
		}
	}

	private void select(int pos) {
		// Starting selection selects the long-pressed row. Leaving clears every selection. The
		// flag flips in both cases.
		if(selecting) {
			((LineasEngraseAdapter)adapter).clearSelection();
		} else {
			((LineasEngraseAdapter)adapter).select(pos);
		}
		selecting = !selecting;
	}

	private void showInMap(int position, boolean isNavigator) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		String codigoAparato = lineaEngrase[4];
		// The default destination is the "col5,col6" address text. The navigator uses the
		// appliance's coordinates instead when both are non-zero.
		String direccion = String.format("%s,%s", lineaEngrase[5], lineaEngrase[6]);
		Intent mapIntent = null;

		if (isNavigator) {
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
			if (aparato != null) {
				double latitud = aparato.getLatitud();
				double longitud = aparato.getLongitud();
				if (latitud != 0.0 && longitud != 0.0) {
					direccion = latitud + "," + longitud;
				}
			}
			Uri gmmIntentUri = Uri.parse("google.navigation:q=" + direccion);
			mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			// Targets the Google Maps app package so the navigation URI opens there. The other
			// path opens the in-app map with the appliance code and address.
			mapIntent.setPackage("com.google.android.apps.maps");
		} else {
			mapIntent = new Intent(this, MapViewActivity.class);
			mapIntent.putExtra("view_type", 0);
			mapIntent.putExtra("codigoAparato", codigoAparato);
			mapIntent.putExtra("address", direccion);
		}
		startActivity(mapIntent);
	}

	private void resendFirmas(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea reenviar las firmas?").setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A negative position resends every signature through a sync task
								// with code 38. Otherwise only the row's engrase signatures are
								// sent in the background.
								if(position < 0) {
									SyncTask pb = new SyncTask(EngrasesList.this, "Reenviando firmas...");
									pb.execute(38);
								} else {
									String[] lineaEngrase = ((LineasEngraseAdapter) lv.getAdapter()).getItem(position);
									int id2 = Integer.parseInt(lineaEngrase[0]);
									new AsyncTask<Void, Void, Boolean>() {
										@Override
										protected Boolean doInBackground(Void... args) {
											SyncData sdh = new SyncData(EngrasesList.this);
											sdh.sendFirmasEngrase(id2);
											return true;
										}
									}.execute();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void cancelRecuperado(int position) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		// Column 2 is the group id. Confirming deletes that group so the row returns to unstarted,
		// and the list refreshes.
		int id = Integer.parseInt(lineaEngrase[2]);
		final GrupoEngrase grupoEngrase = DataContext.getGrupoEngrases().getById(id);
		if(grupoEngrase == null)
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea cancelar el parte de mantenimiento iniciado?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(
						R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								DataContext.getGrupoEngrases().delete(grupoEngrase);
								fillItems();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void changeUser(final Engrase engrase, final User user) {
		// The operator change goes to the server in the background. The list refreshes only when
		// it reports success.
		AsyncTask<Void, Void, Boolean> changeUserTask =  new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg0) {
				return new SyncData(EngrasesList.this).changeUser(engrase, user);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result)
					fillItems();
			}	
		};
		
		changeUserTask.execute();
	}
	
	private void changeMultipleUser(final String engrases, final User user) {
		// Same as changeUser, but sends the comma-separated id list built by
		// reassignSelectionOperator.
		AsyncTask<Void, Void, Boolean> changeUserTask =  new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg0) {
				return new SyncData(EngrasesList.this).changeUser(engrases, user);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result)
					fillItems();
			}	
		};
		
		changeUserTask.execute();
	}
	
	private void desplanificar(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Desea anular la cita programada?")
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				AsyncTask<Void, Void, Boolean> desplanificar =  new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... arg0) {
						// The row is looked up inside doInBackground, so it uses whatever adapter
						// is current when the task runs. The server call uses the engrase's
						// idEngrase.
						String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(pos);
						Engrase engrase = DataContext.getEngrases().getById(Integer.valueOf(lineaEngrase[0]));
						return new SyncData(EngrasesList.this).desplanificar(engrase.getIdEngrase());
					}
					@Override
					protected void onPostExecute(Boolean result) {
						if(result)
							fillItems();
					}	
				};
				
				desplanificar.execute();
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,
					int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void planificarDia(int position) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		
		Intent i = new Intent(this, DateTimeActivity.class);
		i.putExtra("PARAM_TITLE", "Seleccione la fecha de planificación");
		// Sends the local engrase id as a string. The PLANIFICAR_DIA_ACTION handler parses the
		// same extra back to find the engrase to plan.
		i.putExtra("PARAM_EXTRA_RESULT",  String.valueOf(lineaEngrase[0]));
		startActivityForResult(i, PLANIFICAR_DIA_ACTION);
	}
	
	
	private void historialAparato(int position) {
		String[] lineaEngrase = ((LineasEngraseAdapter) adapter).getItem(position);
		// The history screen opens only when the row has an appliance code in column 4.
		if (lineaEngrase[4] != null) {
			Intent i = new Intent(this, ConsultaAvisosActivity.class);
			i.putExtra("PARAM_CODIGO_APARATO", String.valueOf(lineaEngrase[4]));
			startActivity(i);
		}
	}

	
}
