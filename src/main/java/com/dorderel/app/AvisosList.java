/*
 * Shows the operator's avisos as a long-press-enabled list and lets the user open, scan, call,
 * map, reassign, mark, print or delete them. onCreate reads the list type and tipo parameter and
 * sets up the per-company views. Each change funnels back into fillItems, which queries the
 * repository for the current list type, builds a new LineasAvisoAdapter and installs it. Each row
 * is a String array: index 0 is the aviso id, index 1 the line id or "-1" when no line is started,
 * and index 4 the device code. Menu picks, scans and edit results arrive through
 * onContextItemSelected and onActivityResult, which resolve a row by position and hand it to
 * helpers that write through DataContext and run SyncData work in AsyncTasks.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.adapters.AdapterManager;
import com.dorderel.app.adapters.LineasAvisoAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.config.GPSUtils;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAvisos;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.dorderel.printing.PrintTicketAviso;
import com.dorderel.service.SyncData;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.TipoParte;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * ListActivity whose adapter is replaced on every fillItems call, so the adapter field, the list
 * view's adapter and the positions used by the menu handlers all refer to the last list built.
 */
public class AvisosList extends ListActivity {

	private static final String TAG = "AvisosList";

	/**
	 * Request code for FichaAvisoActivity and also for the grease form opened in realizaEngrase,
	 * so both results come back through the same ACTIVITY_EDIT case.
	 */
	private static final int ACTIVITY_EDIT = 0;
	/**
	 * Request code for the device picker started by cambiarAparato; it equals LLAMAR_CLIENTE, but
	 * request codes and menu item ids are separate spaces and do not clash.
	 */
	private static final int APARATOS_ACTIVITY = 9;
	/**
	 * Context-menu item ids; onContextItemSelected switches on them, so each must stay distinct
	 * from the ids declared further down, which they currently are.
	 */
	private static final int DELETE_ID = 5;
	private static final int MAP_ID = 2;
	private static final int PRINT_ID = 6;
	private static final int MARK_AS_READED = 3;
	
	private final static int REASIGNAR_OPERARIO_ID = 4;

	/**
	 * fillItems treats ACTIVE and INCIDENCIAS as manageable lists, and every other value,
	 * NEW_LIST_TYPE included, takes the archived query branch.
	 */
	public static final int NEW_LIST_TYPE = 0;
	public static final int ACTIVE_LIST_TYPE = 1;
	public static final int ARCHIVED_LIST_TYPE = 2;
	public static final int INCIDENCIAS_LIST_TYPE = 3;
	/**
	 * Keys used both for the launching intent extras and for the saved instance state, so a
	 * recreated activity restores the same list.
	 */
	public static final String LIST_TYPE = "LIST_TYPE";
	public static final String PARAM_TIPO = "PARAM_TIPO";

	/**
	 * Set only by fillItems and null until the first fill, which is why the search watcher checks
	 * it before filtering.
	 */
	private LineasAvisoAdapter adapter;
	/**
	 * Device chosen in the last confirmed changeAparato, read back inside that same confirmation
	 * to copy its fields onto the aviso.
	 */
	private Aparato aparato;
	private int listType = NEW_LIST_TYPE;

	/**
	 * Optional subtype code from the extras; fillItems compares it with literal codes to choose
	 * extra SQL conditions, and the context menu uses it to offer self-assignment.
	 */
	private String paramTipo;
	/**
	 * Row position saved by cambiarAparato, because the chosen device only arrives later in
	 * onActivityResult, where changeAparato reads the row at this position.
	 */
	private int positionInma;

	/**
	 * Registered in onResume and removed in onPause, so a NewItemsReceived broadcast refreshes the
	 * list only while the screen is in the foreground.
	 */
	private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	fillItems();
	    }
	};
	private Spinner orderListaSpinner;
	/**
	 * Stays null unless a company branch in onCreate fills it; fillItems shows the spinner and
	 * reads its position only when it is set.
	 */
	private String[] orderList;
	private ImageButton barcodeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey(LIST_TYPE)) {
			listType = savedInstanceState.getInt(LIST_TYPE);
			paramTipo = savedInstanceState.getString(PARAM_TIPO);
		} else if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				listType = extras.getInt(LIST_TYPE);
				paramTipo = extras.getString(PARAM_TIPO);
			}
		}
		
		// The layout must be set before any findViewById below; registering the list for a context
		// menu is what makes a long press call onCreateContextMenu.
		setContentView(R.layout.avisos_pending);
		registerForContextMenu(getListView());

		orderListaSpinner = (Spinner)findViewById(R.id.select_order_avisos);
		
		// Two entries: position 0 is a blank default and position 1 the entry labelled
		// ordenar_codigo_postal; fillItems passes the selected position to the query as
		// selectFilter.
		if (Company.isGopla()) {
			orderList = new String[2];
			orderList[0] = "";
			orderList[1] = getString(R.string.ordenar_codigo_postal);
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_avisos, orderList);		
		}
		// If both company branches matched, this later array would replace the first one, so the
		// last matching branch decides the spinner entries.
		if (Company.isEbyp()) {
			orderList = new String[3];
			orderList[0] = "Todos";
			orderList[1] = "Externo";
			orderList[2] = "Interno";
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_avisos, orderList);		
		}

		// The scan result is not handled here but in onActivityResult, under
		// IntentIntegrator.REQUEST_CODE for ZXing or NFCReaderActivity.REQUEST_CODE for the NFC
		// reader.
		barcodeButton = (ImageButton)findViewById(R.id.btnBarcode);
		barcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentIntegrator integrator = new IntentIntegrator(AvisosList.this);
	    		// With the GPS-on-start rule, a GPS record is written and the ZXing scanner is
	    		// always used, even for the company that reads NFC otherwise; with GPS off, only
	    		// the location settings dialog appears and no scan starts.
	    		if (GPSConfig.isRequerirGpsOnStart(TipoParte.AVISO)) {
	    			if (ViewUtils.isGpsEnabledS(AvisosList.this)) {
	    				UserTracker userTracker = new UserTracker(AvisosList.this);
	    				userTracker.creaRegistroGPS();		
						integrator.initiateScan();
	    			} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(AvisosList.this);
						builder.setMessage(R.string.gps_activar)
							   .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							   .setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
							       public void onClick(DialogInterface dialog, int id) {
									startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));							       }
							   });
						AlertDialog alert = builder.create();
						alert.show();		    				
	    			}
	    		} else {
	    			if (Company.isEbyp()) {
	    				Intent intent = new Intent(AvisosList.this,NFCReaderActivity.class);
	    				startActivityForResult(intent, NFCReaderActivity.REQUEST_CODE);
	    			} else {
	    				integrator.initiateScan();	    				
	    			}
	    		}
			}
		});
		
		// The search box is shown only for these company checks; each text change filters the
		// adapter currently installed.
		if (Company.isAicon() ||Company.isMalift() || Company.isElevatex() || Company.isZaragozaERP() || Company.isSTI() 
			|| Company.isDelvalERP() || Company.isLevelMurcia() || Company.isLinde() || Company.isPascual() || Company.isDurango()) {
			EditText searchBox = (EditText)findViewById(R.id.search_box);
			searchBox.setVisibility(View.VISIBLE);
			searchBox.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					if (adapter != null) {
						adapter.getFilter().filter(s);
					}
				}
			});			
		}

		// Every selection, including the one the spinner reports when it is first laid out, reruns
		// fillItems with the new position.
		orderListaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				fillItems();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// The date range only exists for this company check on the active list; from and to start
		// as today at 00:00:00 and 23:59:59, and fillItems turns them into the Card.fecha bounds.
		if (Company.isExtinsa() && listType == ACTIVE_LIST_TYPE) {
			ViewUtils.setVisibility(this, R.id.frame_filter_date, View.VISIBLE);
			Date now = new Date();
			// getYear already returns the year minus 1900, the form this deprecated constructor
			// expects, so the values pass through unchanged.
			from = new Date(now.getYear(), now.getMonth(), now.getDate(), 0, 0 ,0);
			to   = new Date(now.getYear(), now.getMonth(), now.getDate(), 23,59,59);

			TextView fechaInicio = (TextView) findViewById(R.id.fecha_inicio);
			if (fechaInicio != null) {
				fechaInicio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog ids lead to onCreateDialog, which seeds each picker from the
						// current from or to.
						showDialog(DIALOG_DATE_INICIO_ID);
					}
				});
			}
			TextView fechaFin = (TextView) findViewById(R.id.fecha_fin);
			if (fechaFin != null) {
				fechaFin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(DIALOG_DATE_FIN_ID);
					}
				});
			}
		}
		
		// Starts a background resync at creation; the list is refilled when that task completes.
		if (Company.isMaberCat()) {
			recomprovacionMafercat();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
	     outState.putInt(LIST_TYPE, listType);
	     outState.putString(PARAM_TIPO, paramTipo);
	}

	@Override
	protected void onResume() {

	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.dorderel.service.NewItemsReceived");
	    
	    registerReceiver(intentReceiver, filter);

	    fillItems();
	    
		super.onResume();
	}
	
	@Override
	protected void onPause() {
	    unregisterReceiver(intentReceiver);
		super.onPause();
	}

	/**
	 * Bounds of the date filter, set in onCreate and by the two date pickers, and read only under
	 * the same company check.
	 */
	private Date from;
	private Date to;
	
    static final private int DIALOG_DATE_INICIO_ID = 997;
    static final private int DIALOG_DATE_FIN_ID    = 998;
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Calendar calendar = Calendar.getInstance(); 
	    int year;
	    int month;
	    int day; 

	    Dialog dialog = null;
		switch(id) { 
	    case DIALOG_DATE_INICIO_ID:
	    	// Calendar.MONTH is zero-based, the same base DatePickerDialog uses, so the month
	    	// passes through unchanged.
	    	calendar.setTime(from);
	    	year  = calendar.get(Calendar.YEAR);
	    	month = calendar.get(Calendar.MONTH);
	    	day   = calendar.get(Calendar.DATE);
	        dialog = new DatePickerDialog(this, datePickerListener, year, month, day);
	        break; 
	    case DIALOG_DATE_FIN_ID:
	    	calendar.setTime(to);
	    	year  = calendar.get(Calendar.YEAR);
	    	month = calendar.get(Calendar.MONTH);
	    	day   = calendar.get(Calendar.DATE);
	    	dialog = new DatePickerDialog(this, datePickerListener2, year, month, day);
	        break; 	    	
	    }
		return dialog; 
	};		
	
	/**
	 * The picker gives the full year; year-2000+100 equals year-1900, the offset the deprecated
	 * Date constructor takes, and the time is set to the start of the chosen day.
	 */
	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
	    @SuppressWarnings("deprecation")
		public void onDateSet(DatePicker view, int year, int month, int day) {
	    	from = new Date(year-2000+100, month, day, 0, 0, 0);
	        fillItems(); // fill list again...with new date
	    }
	};

	/**
	 * Same year conversion as the start picker; the end bound is set to 23:59:59 so the whole
	 * chosen day falls inside the range.
	 */
	private final DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
	    @SuppressWarnings("deprecation")
		public void onDateSet(DatePicker view, int year, int month, int day) {
	    	to = new Date(year-2000+100, month, day, 23, 59, 59);
	        fillItems(); // fill list again...with new date
	    }
	};	
	
	
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (!Company.isRuiz() && !Company.isNexoted() && !Company.isABA() && !Company.isCiasur() && !Company.isReco()) {
			menu.add(0, MAP_ID, 0, R.string.ver_mapa);
		}
		if (Company.isAsmen()) {
			menu.add(0, VER_OBSERVACIONES, 0, "Observaciones");
		}
		// Resending all signatures is offered from any archived row, but the handler ignores the
		// row and sends every one.
		if (listType == ARCHIVED_LIST_TYPE) {
			menu.add(0, PRINT_ID, 1, R.string.imprimir_ticket);
			menu.add(0, RESEND_FIRMAS, 1,"Reenviar Firmas");
			menu.add(0, RESEND_ALL_FIRMAS, 1,"Reenviar todas las Firmas");
			if (Company.isBeltran()) {
				menu.add(0, DELETE_REALIZADO, 1, "Eliminar");				
			}
		} else {
			// Cancelling a recovered part is offered only when the row has a started line, that is
			// when index 1 is not "-1".
			if (Company.checkPartesParaRecuperar()) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				LineasAvisoAdapter adapter = (LineasAvisoAdapter)this.getListView().getAdapter();
				String[] item = adapter.getItem(info.position);					
				if (item != null && !StringUtils.isEquals(item[1],"-1")) {
					menu.add(0, CANCEL_RECUPERADO, 0,"Cancelar Recuperado");
				}
			}
			// Self-assignment is offered for certain company checks, or for one company when
			// paramTipo is "E".
			if (Company.isLezama() || (Company.isTodosOperarios() && !Company.isFramidasa()) || (StringUtils.isEquals(paramTipo,"E") && Company.isErsce()) ) {
				menu.add(0, ASIGNARME_AVISO, 1, "Me Asigno el Aviso");
			}
			if (!Company.isElevaris()) {
				menu.add(0, MARK_AS_READED, 1, R.string.menu_marcar_leido);
			}
			if (Company.isAndes() || Company.isPlenoVivir()) {
				menu.add(0, MARK_AS_NOT_READED, 1, R.string.menu_marcar_no_leido);
			}
			
			// isValida is true only when the row's device has a zone whose second operator is the
			// current operator; isReasignarOperario needs it for two company checks.
			boolean isValida = false;
			if (Company.isValida() || Company.isEnier()) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				String[] item = adapter.getItem(info.position);
				if (item != null && item.length > 3 && !StringUtils.isEmpty(item[4])) {
					Aparato  aparato = DataContext.getAparatos().getByCodigoAparato(item[4]);
					if (aparato != null && !StringUtils.isEmpty(aparato.getCodigoZona())) {
						Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
						isValida = zona != null && (!StringUtils.isEmpty(zona.getCodigoOperario2()) && StringUtils.isEquals(zona.getCodigoOperario2(), DorderelApplication.getCodigoOperario()));
					}
				}
			}
			// Default reassignment permission; one company check below overrides it with whether
			// isPlanificado reports the aviso, passed index 2 of the row, as not planned.
			boolean canReassignOperator =  isReasignarOperario(isValida);
			
			if (Company.isOmegaCanarias()) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				String[] item = adapter.getItem(info.position);
				if (item != null && item.length >= 2) {
					canReassignOperator = !DataContext.getCards().isPlanificado("Aviso", Integer.parseInt(item[2]));
				}
			}

			// For this company check, only the literal operator code gets the reassignment item,
			// whatever canReassignOperator says.
			if (Company.isTeams()) {
				if (DorderelApplication.getCodigoOperario().equals("0004")) {
					menu.add(0, REASIGNAR_OPERARIO_ID, 1, R.string.menu_cambiar_operario);
				}
			} else if (canReassignOperator) {
				menu.add(0, REASIGNAR_OPERARIO_ID, 1, R.string.menu_cambiar_operario);
			}
			if (Company.isErsce() || Company.isOnLevel()) {
				menu.add(0, DELETE_ID, 2, R.string.menu_delete);
			}
			// The call item's label depends on the company; its id leads to one of the
			// llamarContacto variants in onContextItemSelected.
			if (!Company.isDuplex() && !Company.isLevagalia() && !Company.isElevaris()) {
				menu.add(0, LLAMAR_CONTACTO, 3, (Company.isOnLevel() || Company.isNexoted())?R.string.llamar_telefono:R.string.llamar_contacto_aviso);
			}
			if (Company.isOnLevel()) {
				menu.add(0, LLAMAR_MOVIL, 3, R.string.llamar_telefono_movil);
			}
			if (Company.isOnLevel() || Company.isRuiz() || Company.isAsmon()) {
				menu.add(0, MODIFICAR_OBSERVACIONES, 3, R.string.observaciones_aparato);
			}
			if (Company.isBeltran()) {
				menu.add(0, MODIFICAR_JUSTIFICACION, 3, R.string.justificacion_tiempo_atencion);
			}
			
			// Navigation is always offered on non-archived lists; only its label changes with the
			// company.
			String msgTeG = getString(R.string.open_navigator);
			if (Company.isElevaris()) {
				msgTeG = getString(R.string.ver_google_maps);
			} else if (Company.isCiasur()) {
				msgTeG = getString(R.string.abrir_en_GPS);
			}
			menu.add(0, OPEN_NAVIGATOR, 3, msgTeG);
			
			// Adds a call item showing the aviso contact phone, plus one item per "|"-separated
			// entry of the device's servicios; those entries share TELEFONOS_LEVAGALIA and are
			// told apart by their title text.
			if (Company.isLevagalia()) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				Aviso aviso = getAvisoByPosition(info.position);
				if (!StringUtils.isEmpty(aviso.getTelefonoContacto())) {
					// This item reuses LLAMAR_CONTACTO, so it runs the normal contact-call
					// handler, not the title parsing used for the servicios entries.
					menu.add(0, LLAMAR_CONTACTO, 3, "Teléfono: "+ aviso.getTelefonoContacto());
				}
				
				String[] item = adapter.getItem(info.position);
				if (item != null && item.length > 3 && !StringUtils.isEmpty(item[4])) {
					Aparato  aparato = DataContext.getAparatos().getByCodigoAparato(item[4]);
					if (aparato != null && !StringUtils.isEmpty(aparato.getServicios())) {
						if (aparato.getServicios().split("\\|").length > 0) {
							String[] servicios = aparato.getServicios().split("\\|");
							for (String servicio : servicios) {
								menu.add(0, TELEFONOS_LEVAGALIA, 3,servicio);
							}
						}
					}
				}
			}
			// History and device change share order 4, which places them after the call and
			// navigation items.
			if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
				menu.add(0, HISTORIAL_APARATO, 4,"Historial Aparato");
				menu.add(0, CAMBIAR_APARATO  , 4,"Cambiar Aparato");
			}
		}
		
	}


	/**
	 * Returns false as soon as any excluded company check holds; for two checks it also needs
	 * isValida, and for one it needs the current operator to be one of two literal codes. Static,
	 * so it reads only global state and its argument.
	 */
	private static boolean isReasignarOperario(boolean isValida) {
		boolean isSiti   = DorderelApplication.getCodigoOperario().equals("0028") || DorderelApplication.getCodigoOperario().equals("0019");
		return !Company.isMecano()   && !Company.isIasa() && !Company.isAndes() && !Company.isPlenoVivir() && !Company.isBosa()
				&& !Company.isBosaWB() && !Company.isKeyLift() && !Company.isCasado() && !Company.isAscensa() && !Company.isExtinsa()
				&& !Company.isNexoted() && (!Company.isMaberCat() || isSiti) && !Company.isPlamber() && !Company.isDuplex() && !Company.isBeltran()
				&& (!Company.isValida() || isValida) // Valida solo puede reasignar operario si hay un oper2 en la zona de aviso.
				&& (!Company.isEnier() || isValida)
				&& !Company.isIntegra()
				&& !Company.isPuertasJurado()
				&& !Company.isEbyp();
	}
	
	private static final int RESEND_FIRMAS = 11;
	private static final int RESEND_ALL_FIRMAS = 12;
	private static final int CANCEL_RECUPERADO = 13;
	private static final int LLAMAR_CONTACTO = 8;
	private static final int LLAMAR_CLIENTE  = 9;
	private static final int OPEN_NAVIGATOR = 10;
	private static final int MODIFICAR_OBSERVACIONES = 17;
	private static final int LLAMAR_MOVIL = 18;
	private static final int MODIFICAR_JUSTIFICACION = 19;
	private static final int HISTORIAL_APARATO = 20;
	private static final int CAMBIAR_APARATO = 21;
	private static final int MARK_AS_NOT_READED = 22;
	private static final int VER_OBSERVACIONES = 23;
	private static final int DELETE_REALIZADO = 15;
	private static final int ASIGNARME_AVISO = 14;
	private static final int TELEFONOS_LEVAGALIA = 100;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = (int) info.id;
		switch (item.getItemId()) {
		// Deletion is confirmed first, and deleteAviso still refuses when the aviso has archived
		// lines.
		case DELETE_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Company.isAndes() || Company.isPlenoVivir() ? R.string.msg_delete_aviso_andes : R.string.msg_delete_aviso)
				   .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				   .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    	   deleteAviso(position);
				       }
				   })
				   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				       }
				   });
			AlertDialog alert = builder.create();
			alert.show();			
			return true;
		// Deletes the archived line itself rather than the aviso, after the same confirmation
		// text.
		case DELETE_REALIZADO:
			AlertDialog.Builder builderDelete = new AlertDialog.Builder(this);
			builderDelete.setMessage(Company.isAndes() || Company.isPlenoVivir() ? R.string.msg_delete_aviso_andes : R.string.msg_delete_aviso)
					   .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
					   .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
					    	   deleteAvisoRealizado(position);
					       }
					   })
					   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
					            dialog.cancel();
					       }
					   });
			AlertDialog deleteDialog = builderDelete.create();
			deleteDialog.show();			
			return true;
		case MAP_ID:
			showInMap(position,false);
			return true;
		case MARK_AS_READED:
			markAsReaded(position);
			return true;
		case MARK_AS_NOT_READED:
			markAsNotReaded(position);
			return true;
		// For two company checks the aviso is also marked read right away, before the user has
		// picked an operator in the dialog that reassignOperator opens.
		case REASIGNAR_OPERARIO_ID:
			reassignOperator(position);
			if (Company.isTodosOperarios() || Company.isBeltran()) {
				markAsReaded(position);
			}
			return true;
		case RESEND_FIRMAS:
			resendFirmas(position);
			return true;
		// -1 tells resendFirmas to resend all signatures instead of one line's.
		case RESEND_ALL_FIRMAS:
			resendFirmas(-1);
			return true;
		case CANCEL_RECUPERADO:
			cancelRecuperado(position);
			return true;
		case PRINT_ID:
			doPrintTicket(position);
			return true;
		case ASIGNARME_AVISO:
			asignarmeAviso(position);
			return true;
		// Routes the call by company: two checks call the device contact, two others use their own
		// variants, and the rest use the aviso contact phone.
		case LLAMAR_CONTACTO:
			if (!Company.isBidea() && !Company.isMitopu()) {
				if (Company.isAbelift()) {
					llamarContactoAbelift(position);
				} else if (Company.isCoinsa()) {
					llamarContactoCoinsa(position);
				} else {
					llamarContacto(position);
				}
			} else {
				llamarContactoAparato(position);
			} 
			return true;
		case VER_OBSERVACIONES:
			verObservaciones(position);
			return true;
		case LLAMAR_MOVIL:
			llamarMovil(position);
			return true;
		// Handled here although the menu built above never adds this id; it dials the client phone
		// from the device's servicios.
		case LLAMAR_CLIENTE:
			llamarCliente(position);
			return true;
		case OPEN_NAVIGATOR:
			showInMap(position,true);
			return true;
		case MODIFICAR_OBSERVACIONES:
			modificarObservaciones(position);
			return true;
		case MODIFICAR_JUSTIFICACION:
			modificarJustificacion(position);
			return true;
		case HISTORIAL_APARATO:
			historialAparato(position);
			return true;
		case CAMBIAR_APARATO:
			cambiarAparato(position);
			return true;
		// Titles look like "Label: value"; the text after the first colon, trimmed, is called. A
		// title without a colon is ignored, and for "A: b: c" only "b" is used.
		case TELEFONOS_LEVAGALIA:
			if (item.getTitle() != null && item.getTitle().toString().split(":").length > 1) {
				String telefono = item.getTitle().toString().split(":")[1].trim();
				callContact(telefono);				
			}
			return true;			
		}
		
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Prints the line whose id is in index 1 of the row, which on the archived list is the
	 * finished line.
	 */
	private void doPrintTicket(int position) {
		LineasAvisoAdapter lineasAvisoAdapter = (LineasAvisoAdapter) this.getListView().getAdapter();
		String[] rowValues = lineasAvisoAdapter.getItem(position);
		
		final int idLinea = Integer.parseInt(rowValues[1]);

		doPrintTicketByIdLinea(idLinea);
	}

	/**
	 * Asks before printing; any exception from building or printing the ticket only produces a
	 * toast with its message.
	 */
	private void doPrintTicketByIdLinea(final int idLinea) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_imprimir_ticket)
			   .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
			   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			    	   try {
			    		   PrintTicketAviso printTicketAviso = new PrintTicketAviso(AvisosList.this, idLinea);
			    		   // One company check uses the generic print path; all others use the
			    		   // standard ticket print.
			    		   if (Company.isExcelsior()) {
			    			   printTicketAviso.genericPrint();
			    		   } else {
			    			   printTicketAviso.print();
			    		   }
			    	   } catch (Exception e) {
			    		   Toast.makeText(AvisosList.this, e.getMessage(), Toast.LENGTH_LONG).show();
			    	   }
			       }
			   })
			   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
			       }
			   });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Rebuilds the list from the repository each time: sets the empty-view text for the list type,
	 * reads the spinner filter, runs the active or archived query and installs a new adapter.
	 * Returns without touching the list when no operator code is known.
	 */
	private void fillItems() {
		String codigoOperario = DorderelApplication.getCodigoOperario();
		if (codigoOperario == null) return;

		boolean isManagable;
		
		// The empty-view text is set before the query so it matches the list type even when no
		// rows come back.
		if (listType == INCIDENCIAS_LIST_TYPE) {
			ViewUtils.setText(this, android.R.id.empty, "No hay incidencias pendientes");
		} else if (listType == ACTIVE_LIST_TYPE) {
			if (Company.isScoteclift() || Company.isHoistEngineering()) {
				ViewUtils.setText(this, android.R.id.empty, getText(R.string.msg_sinavisos2).toString());
			} else if (Company.isAndes()|| Company.isPlenoVivir()) {
				ViewUtils.setText(this, android.R.id.empty, getText(R.string.msg_sinavisos_andes).toString());
			} else {
				ViewUtils.setText(this, android.R.id.empty, getText(R.string.msg_sinavisos).toString());
			}
		} else {
			if (Company.isAndes()|| Company.isPlenoVivir()) {
				ViewUtils.setText(this, android.R.id.empty, getText(R.string.msg_sinavisosrealizados_andes).toString());
			} else {
				ViewUtils.setText(this, android.R.id.empty, getText(R.string.msg_sinavisosrealizados).toString());				
			}
		}

		// -1 means there is no ordering spinner; otherwise the selected position is passed to
		// getAllActiveQuery.
		int selectFilter = -1;
		if (orderList != null) {
			orderListaSpinner.setVisibility(View.VISIBLE);
			selectFilter = orderListaSpinner.getSelectedItemPosition();
		}
		
		List<String[]> avisos;
		// Same active query with the incidence condition added, so only avisos flagged as
		// incidences appear.
		if (listType == INCIDENCIAS_LIST_TYPE) {
			barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);
			isManagable = true;
			
	    	boolean isBidea = Company.isBidea() || Company.isMitopu();
	    	boolean notXXI = Company.isGeXXI();
			
			String where = " AND Aviso.incidenciaAviso == 1";
			avisos = DataContext.getAvisos().getAllActiveQuery(codigoOperario, isBidea, notXXI, selectFilter, where);

			// Keeps only rows with a started line (index 1 not "-1"); if no row has one, the full
			// list stays. For line ids -1, 12, -1 only the second row remains; for -1, -1 both
			// stay.
			if (Company.checkPartesParaRecuperar()) {
				List<String[]>  recuperados = null;
				for (String[] avisoRow : avisos) {
					if (!StringUtils.isEquals(avisoRow[1],"-1")) {
						if (recuperados == null) recuperados = new ArrayList<String[]>();
						recuperados.add(avisoRow);
					}
				}				
				
				if (recuperados != null) {
					avisos = recuperados;
				}
			}
			
		} else if (listType == ACTIVE_LIST_TYPE) {
			barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);
			isManagable = true;

			// When several company checks match, each later assignment replaces the earlier one;
			// the date range branch is last.
			String where = null;
			if (Company.isErsce()) {
				where = !StringUtils.isEmpty(paramTipo) && StringUtils.isEquals(paramTipo, "E") ? " AND aviso.revisionEspecial = 1" : " AND aviso.revisionEspecial = 0";
			}
			if (Company.isPhilbert()) {
				where = " AND Aviso.procedencia != 'INC'";
			}
			if (Company.isAmsa() || Company.isDepablos()) {
				where = " AND Aviso.incidenciaAviso != 1";
			}
			// Shows the current bounds in the two TextViews and limits Card.fecha to whole days
			// between from and to, formatted as yyyy-MM-dd for the SQL date() comparison.
			if (Company.isExtinsa()) {
				DateFormat fmt = DateFormat.getDateInstance();
				ViewUtils.fillString(this, R.id.fecha_inicio, fmt.format(from));
				ViewUtils.fillString(this, R.id.fecha_fin   , fmt.format(to));
				where = " AND date(Card.fecha) >= date('"+ StringUtils.getStringDate("yyyy-MM-dd", from) + "') " + 
					    " AND date(Card.fecha) <= date('"+ StringUtils.getStringDate("yyyy-MM-dd", to) + "') ";
			}

			boolean isBidea = Company.isBidea() || Company.isMitopu();
			boolean notXXI = Company.isGeXXI();
			
			avisos = DataContext.getAvisos().getAllActiveQuery(codigoOperario, isBidea, notXXI, selectFilter, where);
			if (Company.checkPartesParaRecuperar()) {
				List<String[]>  recuperados = null;
				for (String[] avisoRow : avisos) {
					if (!StringUtils.isEquals(avisoRow[1],"-1")) {
						if (recuperados == null) recuperados = new ArrayList<String[]>();
						recuperados.add(avisoRow);
					}
				}				
				
				if (recuperados != null) {
					avisos = recuperados;
				}
			}
		} else {
			// Archived rows cannot be ordered or scanned, so the spinner and barcode button are
			// hidden and the list is not manageable.
			orderListaSpinner.setVisibility(View.GONE);
			barcodeButton.setVisibility(View.GONE);
			isManagable = false;
			// An extra SQL condition for the archived query. When several companies match, the
			// last assignment wins.
			String where = null;
			if (Company.isDepablos()) {
				where = StringUtils.isEmpty(paramTipo) || !StringUtils.isEquals(paramTipo, "I") ? " AND Aviso.incidenciaAviso != 1" : " AND Aviso.incidenciaAviso == 1";
			}
			if (Company.isErsce()) {
				where = StringUtils.isEmpty(paramTipo) || !StringUtils.isEquals(paramTipo, "E") ? " AND aviso.revisionEspecial = 0" : " AND aviso.revisionEspecial = 1";
			}
			if (Company.isPhilbert()) {
				where = " AND Aviso.procedencia != 'INC'";
			}
			if (Company.isLazaro()) {
				where = " AND lineaaviso.finalizado = '1' ";
			}
			boolean forSamar = Company.isSamar();
			// A day offset string for two company checks, otherwise null; it is passed to
			// getAllArchived as is.
			String archivedDays = Company.isCamprubi() ? "-45 days" : Company.isVilber() ? "-30 days": null;
			avisos = DataContext.getAvisos().getAllArchived(codigoOperario, forSamar, archivedDays, where);
		}
		
		// Only the active and incidence lists are passed as manageable; every other list gets
		// false.
		adapter = AdapterManager.getLineaAvisoAdapter(this,avisos, (listType == ACTIVE_LIST_TYPE || listType == INCIDENCIAS_LIST_TYPE) ? isManagable : false);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		super.onListItemClick(list, view, position, id);
		
		LineasAvisoAdapter listAdapter = (LineasAvisoAdapter) list.getAdapter();
		String[] item = listAdapter.getItem(position);
		// A row counts as started only on the active list and when its line id is not -1;
		// isRealizado is true for any index 11 value other than "0".
		boolean isIniciado = (Integer.parseInt(item[1]) != -1 && listType == ACTIVE_LIST_TYPE); // Comprobar si es una nueva o un parte iniciado
		boolean isRealizado  = !StringUtils.isEquals("0" ,item[11]);
		int codigoAviso    = Integer.parseInt(item[0]);					

		// Si requiere GPS activado para editar un aviso
		if (GPSConfig.isRequerirGpsOnStart(TipoParte.AVISO)) {
			// If GPS is on, a GPS record is written before opening; if it is off, only the
			// settings dialog appears and nothing opens.
			if (ViewUtils.isGpsEnabledS(this)) {
				UserTracker userTracker = new UserTracker(this);
				userTracker.creaRegistroGPS();				
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.gps_activar)
					   .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
					   .setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));							       }
					   });
				AlertDialog alert = builder.create();
				alert.show();		    				
				return;
			}
		}

		// Opening is blocked when the row's device has the status "En Servicio sin contrato"; a
		// message is shown instead.
		if (Company.isExcelsior()) {
    		if (item != null && item.length > 3 && item[4] != null) {
    			Aparato  aparato = DataContext.getAparatos().getByCodigoAparato(item[4]);
    			if (aparato != null && "En Servicio sin contrato".equals(aparato.getStatus())) {
    		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    		        alertDialogBuilder.setMessage("Este aparato esta en servicio sin contrato").setCancelable(false)
    				   .setIcon(android.R.drawable.ic_dialog_alert)
    				   .setPositiveButton("Aceptar", (dialog, which) ->{
    					   dialog.dismiss();
    					   });
    				AlertDialog alert = alertDialogBuilder.create();
    				alert.show();		    				
    				return;
    			}
    		}			
		}
		// The order matters: the QR-only rule wins over everything, then new and unfinished rows
		// on the active list must pass ViewUtils.promptCode with the device code, and every other
		// row opens directly with its line id.
		if (Company.isRequerirEditarPorQR()) {
			Toast.makeText(this, R.string.msg_error_abrir_aviso, Toast.LENGTH_SHORT).show();
		} else if (listType == ACTIVE_LIST_TYPE && (DorderelApplication.isRequerirEditarAvisoPorCB() || Company.isDaber() || Company.isHerclem() || Company.isIberia() || Company.isRuiz()) && !isIniciado && !isRealizado) {
			ViewUtils.promptCode(this, item[4], "A", "E", Company.noPromptCode(), codigoAviso);
		} else {
			editAviso(codigoAviso, Integer.parseInt(item[1]), null);
		}

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		fillItems();
		
		switch (requestCode) {
		case ACTIVITY_EDIT:
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
		        	// RESULT_ID is the line id returned by the edit screen, -1 when absent; a
		        	// ticket is printed only for positive ids and only when ticket printing is
		        	// enabled.
		        	int resultId = intent.getIntExtra("RESULT_ID", -1);
		        	if (DorderelApplication.isImprimirTicketAvisos()) {
		        		if (resultId > 0) {
		        			doPrintTicketByIdLinea(resultId);
		        		}
		        	}
		        	// Sync runs for every successful edit that returned data, whether or not a
		        	// ticket was printed.
		        	ViewUtils.syncAll(this);
		        	if (Company.isAsmon() || Company.isHispalis() ) {
		        		RepoAvisos repoAvisos = DataContext.getAvisos();
		        		LineaAviso la = repoAvisos.getLineaById(resultId);
						String codigoAparato = intent.getStringExtra("CODIGO_APARATO");
						// The grease check only starts when the device code came back, the line
						// exists and its grease is not yet done.
						if (!StringUtils.isEmpty(codigoAparato) && la != null && !la.isEngraseRealizado()) {
							checkRealizarEngrase(codigoAparato, resultId);
						}
		        	}
		        	
		        	// Sends devices in the background; the result is not used.
		        	if (Company.isCoinsa() && resultCode == Activity.RESULT_OK) {
						AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
		    		      @Override protected Boolean doInBackground(final Void ... args) {
		    		    		SyncData syncData = new SyncData(AvisosList.this);
		    		    		syncData.sendAparatos();
		    		    		return true;
		    		      }
		    		      @Override
		    		      protected void onPostExecute(final Boolean success) {
		    		      }
		    		    };
		    		    task.execute();		        		
		        	}
				}
			}
			break;
		case APARATOS_ACTIVITY:
			// The picker returns the chosen device code and barcode; changeAparato applies them to
			// the row stored in positionInma.
			if (resultCode == Activity.RESULT_OK && intent != null) {
				String codigoAparatoReassign = intent.getStringExtra("CodigoAparato");
				String barcodeReassign = intent.getStringExtra("BARCODE");
				if (!StringUtils.isEmpty(codigoAparatoReassign)) {
					changeAparato(codigoAparatoReassign,barcodeReassign,null);
				}
			}
			break;
		case IntentIntegrator.REQUEST_CODE:
        	// Scans are acted on only from the active list; on other lists the result is dropped
        	// after the refresh.
        	if (listType == ACTIVE_LIST_TYPE) {
				IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
				BarcodeInfo info = new BarcodeInfo(result);
		    	if (info.isValid()) {
		    		RepoAvisos repoAvisos = DataContext.getAvisos();
		    		// Finds the active aviso for the scanned device and opens it with line -1,
		    		// which editAviso2 leaves out of the intent, plus the raw barcode.
		    		Aviso aviso = repoAvisos.getActiveByCodigoAparato(info.getCodigoAparato());
		    		if (Company.isAsmon()) {
			    		info.createPresencia();
					}
		    		if (aviso != null) {
		    			editAviso(aviso.getId(), -1, info.getBarcode());
		    		} else {
		    			Toast.makeText(this, getString(R.string.toast_aparato)+" "+info.getCodigoAparato()+" "+getString(R.string.toast_aparato2), Toast.LENGTH_LONG).show();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.invalid_barcode, Toast.LENGTH_LONG).show();
		    	}
        	}
            break;
		case NFCReaderActivity.REQUEST_CODE:
            // Looks the device up in the rows currently shown rather than in the repository, so
            // only listed avisos can be opened this way.
            if (resultCode == Activity.RESULT_OK) {
				String codigoAparato = intent.getStringExtra("Codigo");
				String barcode = intent.getStringExtra("TagReaded");

	    		int codigoAviso = -1;
	    		int codigoLinea = -1;
	    		if (codigoAparato != null) {
		    		String[] row = adapter.findByCodigoAparato(codigoAparato);
		    		if (row != null) {
		    			codigoAviso = Integer.parseInt(row[0]);
		    			codigoLinea = Integer.parseInt(row[1]);
		    		}
	    		}
	    		// codigoAviso stays -1 when the device is not listed, and then the message depends
	    		// on whether a device code or only a tag was read.
	    		if (codigoAviso >= 0) {
	    			editAviso(codigoAviso, codigoLinea, barcode);
	    		} else if (codigoAparato != null) {
	    			Toast.makeText(this, "El código "+barcode+" del aparato "+codigoAparato+" no está en la lista de avisos pendientes", Toast.LENGTH_LONG).show();
	    		} else if (barcode != null){
	    			Toast.makeText(this, "El código "+barcode+" no corresponde a ningún aparato!", Toast.LENGTH_LONG).show();
	    		}
            }
            break;
        // Results for request codes 2000 and 4000 both carry the aviso id in PARAM_ID_REL and a
        // barcode in PARAM_BARCODE, and open that aviso with no line.
        case 2000:
	    	if (resultCode == Activity.RESULT_OK && intent != null) {
	    		editAviso(intent.getIntExtra("PARAM_ID_REL", -1), -1, intent.getStringExtra("PARAM_BARCODE"));	
	    	}
	    	break;
        case 4000:
        	if (resultCode == Activity.RESULT_OK && intent != null) {
        		int codAviso = intent.getIntExtra("PARAM_ID_REL", -1);
        		String barcode = intent.getStringExtra("PARAM_BARCODE");
        		editAviso(codAviso, -1, barcode);
        	}
        	break;
		}
	}	
	

	/**
	 * Single entry point for opening an aviso: one company check first verifies GPS distance
	 * asynchronously and opens only on success, another requires a network connection, and all
	 * others open directly.
	 */
	private void editAviso(int idAviso,int idLinea,String barcode) {
		// Mirar si el parte requiere la posicion GPS del operario
		if (Company.isTeide()) {
			GPSUtils.checksGPSDistance(idAviso, this, "Aviso", hasSuccess -> {
			        if (hasSuccess) {
			    		editAviso2(idAviso, idLinea, barcode);
			        }
			      });
		} else if (Company.isTsi()) {
			avisoWithNetwork(idAviso, idLinea, barcode);
		} else {
			editAviso2(idAviso, idLinea, barcode);
		}
	}
	
	/**
	 * Refuses while fichajes are open when that check is enabled, or while GPS is required on edit
	 * but not enabled; otherwise starts FichaAvisoActivity for ACTIVITY_EDIT.
	 */
	private void editAviso2(int idAviso,int idLinea,String barcode) {
		if (DorderelApplication.checkFichajesAbiertos()) {
			if (DataContext.getFichajes().hasFichajesAbiertos()) {
	    		Toast.makeText(this, R.string.msg_fichaje_opened, Toast.LENGTH_SHORT).show();
				return;
		    }
		}
		
		// Si requiere GPS activado para editar un aviso
		if (GPSConfig.isRequerirGpsOnEdit()) {
			if (!ViewUtils.checkGpsEnabled(this)) {
				return;
			}
		}
		
		Intent fichaAviso = new Intent(this,FichaAvisoActivity.class);
		// Ids are added only when positive, so -1 leaves that extra out; BARCODE is always added
		// and may be null.
		if (idAviso > 0) {
			fichaAviso.putExtra("ID_AVISO", idAviso);
		}
		if (idLinea > 0) {
			fichaAviso.putExtra("ID_LINEA", idLinea);			
		}
		fichaAviso.putExtra("BARCODE", barcode);
		startActivityForResult(fichaAviso, ACTIVITY_EDIT);		
	}
	
	/**
	 * Refuses the delete when the aviso has any archived line; otherwise deletes it and refills
	 * the list.
	 */
	private void deleteAviso(int position) {
		Aviso avisoById = getAvisoByPosition(position);		

		RepoAvisos repoAvisos = DataContext.getAvisos();
		// Si tiene algun parte realizado, no se permite eliminar el aviso
		long numLineasRealizadas = repoAvisos.getNumArchivedLines(avisoById.getId());
		if (numLineasRealizadas <= 0) {
			repoAvisos.delete(avisoById);
			fillItems();
		} else {
			Toast.makeText(this, (Company.isAndes() || Company.isPlenoVivir()) ? R.string.msg_info_delete_aviso_andes : R.string.msg_info_delete_aviso, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Removes the line whose id is in index 1 of the row; nothing happens when that line is no
	 * longer stored.
	 */
	private void deleteAvisoRealizado(int position) {
		LineasAvisoAdapter listAdapter = (LineasAvisoAdapter) this.getListView().getAdapter();
		String[] item = listAdapter.getItem(position);
		int idLinea = Integer.parseInt(item[1]);
		
		RepoAvisos repoAvisos = DataContext.getAvisos();
		LineaAviso linea = DataContext.getAvisos().getLineaById(idLinea);
		if (linea != null) {
			repoAvisos.deleteLinea(linea);
			fillItems();
		}
	}
	
	/**
	 * The address joins indexes 5 and 6 with a comma. In navigator mode the device's stored
	 * coordinates replace it when both are non-zero and the Google Maps navigation URI opens in
	 * that app only; otherwise MapViewActivity gets the device code and address.
	 */
	private void showInMap(int position,boolean isNavigator) {
		LineasAvisoAdapter listAdapter = (LineasAvisoAdapter) this.getListView().getAdapter();
		String[] item = listAdapter.getItem(position);
		String codigoAparato = item[4];
		
		String address = String.format("%s,%s",item[5],item[6]);
		
		Intent intent;
		if (isNavigator) {
	    	Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
	    	if (aparato != null) {
	    		double latitud = aparato.getLatitud();
	    		double longitud = aparato.getLongitud();
	    		// A coordinate of exactly 0 on either axis counts as missing, so latitude 40.1
	    		// with longitude 0 keeps the text address.
	    		if (latitud != 0 && longitud != 0) {
	    			address = latitud +","+ longitud;
	    		}
	    	}
			Uri uri = Uri.parse("google.navigation:q="+address);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setPackage("com.google.android.apps.maps");
		} else {
			intent = new Intent(this,MapViewActivity.class);
			intent.putExtra("view_type",0);
			intent.putExtra("codigoAparato", codigoAparato);
			intent.putExtra("address", address);
		}
		startActivity(intent);
	}
	
	/**
	 * Returns null when the adapter is missing or empty or the row is empty; otherwise loads the
	 * aviso by the id in index 0.
	 */
	private Aviso getAvisoByPosition(int position) {
		LineasAvisoAdapter lineasAvisoAdapter = (LineasAvisoAdapter) this.getListView().getAdapter();
		if (lineasAvisoAdapter != null && !lineasAvisoAdapter.isEmpty()) {
			String[] rowValues = lineasAvisoAdapter.getItem(position);
			if (rowValues != null && rowValues.length > 0) {
				return DataContext.getAvisos().getById(Integer.parseInt(rowValues[0]));
			}
		}
		return null;
	}
	
	
	/**
	 * Stamps the read time now and clears the transferred mark, so the reading counts as not yet
	 * transferred, then saves and refills.
	 */
	private void markAsReaded(int position) {
		Aviso aviso = getAvisoByPosition(position);
		if (aviso != null) {
			aviso.setMarcaLecturaTraspasada(false);
			aviso.setFechaLectura(new Date());
			DataContext.getAvisos().update(aviso);
			fillItems();
		}
	}

	/**
	 * Clears only the read time; the transferred mark is left as it is.
	 */
	private void markAsNotReaded(int position) {
		Aviso aviso = getAvisoByPosition(position);
		if (aviso != null) {
			aviso.setFechaLectura(null);
			DataContext.getAvisos().update(aviso);
			fillItems();
		}
	}	
	
	/**
	 * Offers the users of the aviso operator's delegation with a pseudo-user "*" first and asks
	 * for confirmation before changeUser. Picking the current operator, compared ignoring case,
	 * does nothing. Any exception shows a toast and is logged.
	 */
	private void reassignOperator(final int position) {
		try {
			final Aviso aviso = getAvisoByPosition(position);
			if (aviso != null && aviso.getCodigoOperario() != null) {
				List<User> users = DataContext.getUsers().getAllBySameDelegacion(aviso.getCodigoOperario());
				// A null user list ends the action without any message.
				if (users == null) {
					return;
				}
				
				// The pseudo-user sits at index 0, so dialog item indexes line up with users2;
				// choosing it shows a different confirmation question.
				final User todos = new User();
				todos.setUsername("*");
				todos.setName(getString(R.string.asign_zona_apa));
				users.add(0, todos);
				
				final List<User> users2 = users;
				String[] availableUsers = DataContext.getUsers().getFriendlyList(users2);
	
				AlertDialog.Builder builder = new AlertDialog.Builder(AvisosList.this);
				builder.setTitle(getString(R.string.operario_seleccion));
				builder.setItems(availableUsers, (dialog, item) -> {
					User user = users2.get(item);
					if (user != null && !aviso.getCodigoOperario().equalsIgnoreCase(user.getUsername())) {
						String altMensaje = getString(R.string.avisos_reasign_pregunta2)+" "+user.getUsername()+"?";
						if (StringUtils.isEquals(user.getUsername(),"*")) {
							altMensaje = getString(R.string.avisos_reasign_pregunta);
						}
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AvisosList.this);
						alertDialogBuilder.setMessage(altMensaje)
							.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Sí", (dialog1, id)-> changeUser(aviso, user))
							.setNegativeButton("Cancelar", (dialog12, id) -> dialog12.cancel());
						AlertDialog alert = alertDialogBuilder.create();
						alert.show();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.avisos_reasign_error, Toast.LENGTH_LONG).show();
			Log.e(TAG, e);
		}
	}

	/**
	 * After confirmation it marks the aviso read and hands it to the current operator's user
	 * through changeUser; the read mark is saved before the background change starts.
	 */
	private void asignarmeAviso(final int position) {
		final Aviso aviso = getAvisoByPosition(position);
		final User user = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(AvisosList.this);
		builder.setMessage("Si se asigna el aviso se quitará de los demás operarios, ¿Desea continuar?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   markAsReaded(position);
		        	   changeUser(aviso,user);
		           }
		       }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Resyncs pending avisos and checks for new ones off the main thread, then refills the list
	 * back on the main thread. The flag given to checkNewAvisos is false when any listed company
	 * check holds.
	 */
	private void recomprovacionMafercat() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
	      @Override protected Boolean doInBackground(final Void ... args) {
	    		SyncData syncData = new SyncData(AvisosList.this);
	    		syncData.resyncAllAvisosPending();
	    		syncData.checkNewAvisos(!Company.isErsce() && !Company.isAPM() && !Company.isAlapont() && !Company.isElevan() && !Company.isInyman() && !Company.isAutesa() && !Company.isTodosOperarios());
	    		return true;
	      }
	      @Override
	      protected void onPostExecute(final Boolean success) {
	        AvisosList.this.fillItems();
	      }
	    };
	    task.execute();
	}	
	
	/**
	 * Runs the server reassignment off the main thread; for one company check it also stamps the
	 * aviso locally as read and owned by the new user. Pending avisos are resynced and new ones
	 * checked whatever the outcome, and the list is refilled only when changeUser returned true. A
	 * null aviso returns false with no sync.
	 */
	private void changeUser(final Aviso aviso, final User user) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
	      @Override protected Boolean doInBackground(final Void ... params) {
	    		if (aviso == null) return false;
	    		
	    		SyncData syncData = new SyncData(AvisosList.this);
	    		boolean success = syncData.changeUser(aviso, user);
	    		if (Company.isTodosOperarios()) {
	    			aviso.setFechaLectura(new Date());
	    			aviso.setMarcaLecturaTraspasada(false);
	    			aviso.setOpere(user.getUsername());
	    			aviso.setCodigoOperario(user.getUsername());
	    			DataContext.getAvisos().update(aviso);	    			
	    		}
	    		syncData.resyncAllAvisosPending();
	    		// This flag list has one more company check than the one in
	    		// recomprovacionMafercat.
	    		syncData.checkNewAvisos(!Company.isErsce() && !Company.isAPM() && !Company.isAlapont() && !Company.isElevan() && !Company.isInyman() && !Company.isAutesa() && !Company.isSerki() && !Company.isTodosOperarios());
	    		return success;
	      }
	      @Override
	      protected void onPostExecute(final Boolean success) {
	    	if (success) {
	    		AvisosList.this.fillItems();
	    	}
	      }
	    };
	    task.execute();
	}	

	/**
	 * Checks connectivity off the main thread and, back on it, opens the aviso or shows a toast;
	 * the final copies carry the arguments into the task.
	 */
	private void avisoWithNetwork(int codigoAviso,int codigoLinea,String barcode) {
		// Comprobar si se tiene conexion.
		final int codigoAvisoL = codigoAviso;
		final int codigoLineaL = codigoLinea;
		final String barcodeL  = barcode;
	    AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
		      @Override protected Boolean doInBackground(final Void ... params) {
		    	  	SyncData syncData = new SyncData(AvisosList.this);
		    	  	return syncData.hasConnection();
		      }
		      @Override
		      protected void onPostExecute(final Boolean success) {
		    	if (success) {
		    		editAviso2(codigoAvisoL, codigoLineaL , barcodeL );
		    	} else {
		    		Toast.makeText(AvisosList.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
		    	}		    	  
		      }
		    };
		    task.execute();
		
	}

	/**
	 * Uses the contact person's phone; an empty value gives a toast instead of the dialog.
	 */
	private void llamarContactoAbelift(int position) {
		final Aviso aviso = getAvisoByPosition(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (StringUtils.isEmpty(aviso.getTelPersonaContacto())) {
			Toast.makeText(this, "No se ha indicado ningún teléfono de contacto!", Toast.LENGTH_SHORT).show();
			return;
		}
		builder.setTitle(R.string.atencion);
		builder.setMessage(getString(R.string.llamar_contacto) + " "+ aviso.getTelPersonaContacto());
		builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callContact(aviso.getTelPersonaContacto());
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}


	/**
	 * Two company checks choose from the client's contact list instead. For another check, the
	 * device-contact dialog is opened as well as this one, which shows the aviso contact phone
	 * without checking it is empty.
	 */
	private void llamarContacto(int position) {
		final Aviso aviso = getAvisoByPosition(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (Company.isABA() || Company.isReco()) {
			llamarContactoAba(aviso);
		} else {
			if (Company.isBaseRetec()) {
				llamarContactoAparato(position);
			}
			
			builder.setTitle(R.string.atencion);
			builder.setMessage(getString(R.string.llamar_contacto) + " "+ aviso.getTelefonoContacto());
			builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callContact(aviso.getTelefonoContacto());
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});	
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * An empty aviso phone falls back to the device-contact dialog for one company check and to a
	 * toast for the rest.
	 */
	private void llamarContactoCoinsa(int position) {
		final Aviso aviso = getAvisoByPosition(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (StringUtils.isEmpty(aviso.getTelefonoContacto())) {
			if (Company.isBaseRetec()) {
				llamarContactoAparato(position);
			} else {
				Toast.makeText(this, "No se ha indicado ningún teléfono de contacto!", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		builder.setTitle(R.string.atencion);
		builder.setMessage(getString(R.string.llamar_contacto) + " "+ aviso.getTelefonoContacto());
		builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callContact(aviso.getTelefonoContacto());
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}

	/**
	 * Looks up the aviso's device and calls either its device phone or its contact phone,
	 * depending on one company check.
	 */
	private void llamarContactoAparato(int position) {
		final Aviso aviso = getAvisoByPosition(position);
		final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Nexoted uses the device phone and the others the device contact phone. The message shows
		// the same phone that is called.
		if (StringUtils.isEmpty(Company.isNexoted() ? aparato.getTelefonoAparato() : aparato.getTelefonoContacto())) {
			Toast.makeText(this, "No se ha indicado ningún teléfono de contacto!", Toast.LENGTH_SHORT).show();
			return;
		}
		builder.setTitle(R.string.atencion);
		builder.setMessage(getString(R.string.llamar_contacto) + " "+ (Company.isNexoted() ? aparato.getTelefonoAparato() : aparato.getTelefonoContacto()));
		builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (!Company.isNexoted()) {
					callContact(aparato.getTelefonoContacto());
				} else {
					callContact(aparato.getTelefonoAparato());
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}

	/**
	 * Lists the contacts of the device's client; the chosen one is called on its first phone,
	 * falling back to the second, with a toast when both are empty. Phones are trimmed before
	 * calling.
	 */
	private void llamarContactoAba(final Aviso aviso) {
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
		final List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
		if (contactos == null || contactos.isEmpty()) {
			Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
			return;
		}
		
		String[] contactosList = StringUtils.getContactosFriendlyList(contactos,false,true);

		AlertDialog.Builder builder = new AlertDialog.Builder(AvisosList.this);
		builder.setTitle(R.string.select_contacto);
		// The selected dialog index is used directly as an index into contactos.
		builder.setItems(contactosList, (dialog, item) -> {
			Contacto contacto = contactos.get(item);
			if (!StringUtils.isEmpty(contacto.getTelefono())) {
				callContact(contacto.getTelefono().trim());						
			} else if (!StringUtils.isEmpty(contacto.getTelefono2())) {
				callContact(contacto.getTelefono2().trim());						
			} else {
				Toast.makeText(AvisosList.this, "No se ha indicado contacto!", Toast.LENGTH_SHORT).show();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Uses the aviso's second contact phone; an empty value gives a toast instead of the dialog.
	 */
	private void llamarMovil(int position) {
		final Aviso aviso = getAvisoByPosition(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (StringUtils.isEmpty(aviso.getTelefonoContacto2())) {
			Toast.makeText(this, "No se ha indicado ningún móvil de contacto!", Toast.LENGTH_SHORT).show();
			return;
		}
		builder.setTitle(R.string.atencion);
		builder.setMessage(getString(R.string.llamar_contacto) + " "+ aviso.getTelefonoContacto2());
		builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callContact(aviso.getTelefonoContacto2());
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});	
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Takes the phone from the device's servicios entry labelled "Teléfono: " and opens the dialer
	 * with ACTION_DIAL, which needs no call permission, unlike callContact.
	 */
	private void llamarCliente(int position) {
		Aviso aviso = getAvisoByPosition(position);
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
		if (aparato == null) return;
		
		String telefono = StringUtils.getServicio(aparato.getServicios(), "Teléfono: ", true);

		if (StringUtils.isEmpty(telefono)) {
			Toast.makeText(this, "No se ha indicado ningún teléfono del cliente!", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + telefono));
		startActivity(callIntent);
	}	
	
	/**
	 * Edits the device's observaciones; for one company check the field is disabled and there is
	 * no OK button, so it is read-only. Saving only happens when the text changed, and the device
	 * is then marked pending transfer.
	 */
	private void modificarObservaciones(int position) {
		Aviso aviso = getAvisoByPosition(position);
		final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
		if (aparato == null) return;
		
		final String observaciones = aparato.getObservaciones();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.observaciones_aparato);

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setText(observaciones);
		if (Company.isRuiz()) {
			input.setEnabled(false);
		}
		alert.setView(input);

		if (!Company.isRuiz()) {
			alert.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				
				// An unchanged text is not saved; the dialog still closes, since AlertDialog
				// buttons dismiss it by default.
				if (!value.equals(observaciones)) {
					aparato.setObservaciones(value);
					aparato.setPendienteTraspaso(true);
					DataContext.getAparatos().update(aparato);
					dialog.cancel();
				}				
			  }
			});
		}
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.cancel();
		  }
		});

		alert.show();
	}

	/**
	 * Shows the device's PDA observations read-only; nothing appears when the device is not found.
	 */
	private void verObservaciones(int position) {
		Aviso aviso = getAvisoByPosition(position);
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
		if (aparato != null) {
			ViewUtils.alert(this, getString(R.string.observaciones_aparato), aparato.getObservacionesPDA());
		}
	}

	/**
	 * Saves a changed justification, clears its transferred mark and stamps the read time, then
	 * sends justified avisos in the background and refills the list at once without waiting for
	 * the send.
	 */
	private void modificarJustificacion(int position) {
		Aviso aviso = getAvisoByPosition(position);
		final String observaciones = aviso.getJustiTiemAvi();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.justificacion_tiempo_atencion);
		final Aviso finalAviso = aviso;
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setText(observaciones);
		alert.setView(input);

		alert.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String value = input.getText().toString();
			
			if (!value.equals(observaciones)) {
				finalAviso.setJustiTiemAvi(value);
				finalAviso.setMarcajustiTiemAviTraspasada(false);
				finalAviso.setFechaLectura(new Date());
				DataContext.getAvisos().update(finalAviso);
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
				      @Override protected Boolean doInBackground(final Void ... args) {
				    		SyncData syncData = new SyncData(AvisosList.this);
				    		syncData.sendAvisosJustificados();
				    		return true;
				      }
				      @Override
				      protected void onPostExecute(final Boolean success) {
				      }
				    };
				    task.execute();						
				AvisosList.this.fillItems();
				dialog.cancel();
			}				
		  }
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.cancel();
		  }
		});

		alert.show();
		
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Places the call directly with ACTION_CALL on the trimmed number; empty numbers are ignored,
	 * and any exception, such as a missing call permission, is shown as a toast.
	 */
	private void callContact(String telefono) {
		try {
			if (StringUtils.isEmpty(telefono)) return;
			
			String uri = "tel:" + telefono.trim() ;
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * A negative position resends all signatures through SyncTask; otherwise only the line in
	 * index 1 of the chosen row is sent.
	 */
	private void resendFirmas(int position) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(AvisosList.this);
		builder.setMessage("¿Desea reenviar las firmas?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // For a single line, the signatures are sent in a background task.
		        	   if (position < 0) {
		        		   SyncTask sync = new SyncTask(AvisosList.this,"Reenviando firmas...");
		        		   sync.execute(29);
		        	   } else {
				    	   LineasAvisoAdapter listAdapter = (LineasAvisoAdapter) getListView().getAdapter();
				    	   String[] item = listAdapter.getItem(position);
				    	   // The line id is read before the task starts, so the background work
				    	   // only needs the id.
				    	   int codigoLineaAviso = Integer.parseInt(item[1]);
		
				    	   new AsyncTask<Void, Void, Boolean>() {
				    	   	@Override
				    	   	protected Boolean doInBackground(Void... args) {
				    	   		SyncData syncData = new SyncData(AvisosList.this);
				    	   		syncData.sendFirmasAviso(codigoLineaAviso);
				    	   		return true;
				    	   	}
				    	   }.execute();
		        	   }
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		      });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	

	
	/**
	 * After confirmation deletes the started line whose id is in index 1 of the row and refills
	 * the list; nothing is offered when that line is no longer stored.
	 */
	private void cancelRecuperado(int position) {
		LineasAvisoAdapter adapter = (LineasAvisoAdapter)this.getListView().getAdapter();
		String[] item = adapter.getItem(position);
		int linea = Integer.parseInt(item[1]);
		final LineaAviso lineaAviso = DataContext.getAvisos().getLineaById(linea);
		if (lineaAviso == null) return;
		
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(AvisosList.this);
		builder.setMessage("¿Desea cancelar el parte de "+(Company.isAndes() || Company.isPlenoVivir()? "emergencia" : "aviso")+" iniciado?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   DataContext.getAvisos().deleteLinea(lineaAviso);
		        	   AvisosList.this.fillItems();
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		      });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Asks the server for grease work on the device for the current year and month; Calendar.MONTH
	 * is zero-based, so January is sent as "1". A positive result opens the local grease record.
	 */
	private void checkRealizarEngrase(final String codigoAparato,final int lineaAvisoId) {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Calendar now = Calendar.getInstance();
				String year = String.valueOf(now.get(Calendar.YEAR));
				String month = String.valueOf(now.get(Calendar.MONTH)+1);
			    SyncData syncData = new SyncData(AvisosList.this);
			    return syncData.checkEngrases(false, codigoAparato , year , month);
			}
			@Override
			protected void onPostExecute(Integer result) {
				if (result > 0) {
					Engrase  engrase = DataContext.getEngrases().getByCodigoAparato(codigoAparato);
					realizaEngrase(engrase,lineaAvisoId);
				}
			}
		};
		task.execute();
	}	
	
	private void realizaEngrase(Engrase engrase, int idLineaAviso) {
		if (engrase == null) return;
		
		if (engrase.getFechaFin() == null) {
			Intent fichaEngrase = new Intent(this,FichaGrupoEngraseActivity.class);
			fichaEngrase.putExtra("ID_ENGRASE", engrase.getId());
			fichaEngrase.putExtra("PARAM_IS_FROM_PARTE", "A"+idLineaAviso);
			startActivityForResult(fichaEngrase, ACTIVITY_EDIT);
		}
	}	

	/**
	 * Opens the aviso history for the row's device code; does nothing when the row has no aviso.
	 */
	private void historialAparato(int position) {
		Aviso aviso = getAvisoByPosition(position);
		if (aviso == null) return;
		
		Intent intent = new Intent(this, ConsultaAvisosActivity.class);
		intent.putExtra("PARAM_CODIGO_APARATO", aviso.getCodigoAparato());
		startActivity(intent);
	}
	
	/**
	 * CREATE_ONLY is false; the position is saved because the choice only comes back in
	 * onActivityResult.
	 */
	private void cambiarAparato(int position) {
		positionInma = position;
		Intent aparatos = new Intent(this,AparatosActivity.class);
		aparatos.putExtra("CREATE_ONLY", false);
		startActivityForResult(aparatos, APARATOS_ACTIVITY);
	}

	/**
	 * Reads the aviso and line at positionInma before asking; on yes, copies the new device's
	 * code, name, address, postal code, town and reference onto the aviso and resets the line's
	 * two marks. Only for the listed company checks are the aviso and line written with update;
	 * the list is refilled in every case.
	 */
	private void changeAparato(final String codigoAparato,final String barcode,String altMensaje) {
		final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
		final Aviso aviso = getAvisoByPosition(positionInma);
		LineasAvisoAdapter adapter = (LineasAvisoAdapter)this.getListView().getAdapter();
		String[] item = adapter.getItem(positionInma);
		int linea = Integer.parseInt(item[1]);
		final LineaAviso lineaAviso = DataContext.getAvisos().getLineaById(linea);

		// Without a device no dialog appears; the row lookups above have already run.
		if (aparato == null) return;

		String msg      = getString(R.string.msg_cambiar_aparato);
		String mensaje = StringUtils.isEmpty(altMensaje) ? msg : altMensaje;

	    AlertDialog.Builder builder = new AlertDialog.Builder(AvisosList.this);
	  
		builder.setMessage(mensaje)
		       .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   AvisosList.this.aparato = aparato;
		        		// Only the first replaced code is kept, so after a second change
		        		// CodigoAparatoAnterior still points at the device the aviso started with.
		        		if (aviso.getCodigoAparatoAnterior() == null) {
		        			aviso.setCodigoAparatoAnterior(aviso.getCodigoAparato());
		        		}
		        		aviso.setCodigoAparato      (AvisosList.this.aparato.getCodigoAparato());
		        		aviso.setNombreAparato      (AvisosList.this.aparato.getNombreAparato());
		        		aviso.setDomicilioAparato   (AvisosList.this.aparato.getDomicilioAparato());
		        		aviso.setCodigoPostalAparato(AvisosList.this.aparato.getCodigoPostalAparato());
		        		aviso.setPoblacionAparato   (AvisosList.this.aparato.getPoblacionAparato());
		        		aviso.setReferenciaAparato  (AvisosList.this.aparato.getReferenciaAparato());
		        		
		        		if (lineaAviso != null) {
		        			lineaAviso.setMarcaje(null);
		        			lineaAviso.setTipoMarcaje(null);
		        			lineaAviso.setMarcaje2(null);
		        			lineaAviso.setTipoMarcaje2(null);
		        			// A valid barcode marks the line again with the current time and the
		        			// barcode suffix; an empty or invalid one leaves both marks null.
		        			if (!StringUtils.isEmpty(barcode)) {
		        		    	BarcodeInfo info = new BarcodeInfo(barcode);
		        		    	if (info.isValid()) {
				    		    	lineaAviso.setMarcaje(new Date());
				    		    	lineaAviso.setTipoMarcaje(info.getSufix());
		        		    	}
		        			}
		        		}
		        		
		        		if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
		        			DataContext.getAvisos().update(aviso);
		        			if (lineaAviso != null) {
		        				DataContext.getAvisos().update(lineaAviso);
		        			}
		        		} 
		        		
		        		AvisosList.this.fillItems();
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		      });
		AlertDialog alert = builder.create();
		alert.show();
	}


}
