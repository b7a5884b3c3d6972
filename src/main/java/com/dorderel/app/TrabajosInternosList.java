/*
 * Shows the operator's internal jobs (avisos whose procedencia is 'INC') as a list, either pending
 * or completed, depending on the list type taken from saved state or launch extras. fillItems
 * rebuilds the list: it queries RepoAvisos through DataContext, installs a fresh
 * LineasAvisoAdapter kept in the adapter field, and runs again on resume, on the new-items
 * broadcast, on spinner and date changes, after every returned activity and after several menu
 * actions. Each row is a String array: column 0 is the aviso id and column 1 the line id, "-1"
 * when no line was started. The context menu and the helpers read rows back by position. Edits
 * open FichaTrabajosInternosActivity for a result, and server work runs in AsyncTasks through
 * SyncData before the list is refreshed on the UI thread.
 */
package com.dorderel.app;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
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
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAvisos;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.dorderel.printing.PrintTicketAviso;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrabajosInternosList extends ListActivity 
{
	/**
	 * List types carried in the LIST_TYPE extra or in saved state. fillItems treats every value
	 * other than ACTIVE_LIST_TYPE, NEW_LIST_TYPE included, as the completed list.
	 */
	public static final int NEW_LIST_TYPE = 0;
	public static final int ACTIVE_LIST_TYPE = 1;
	public static final int ARCHIVED_LIST_TYPE = 2;
	public static final String LIST_TYPE = "LIST_TYPE";
	public static final String PARAM_TIPO = "PARAM_TIPO";
	
	/**
	 * Context menu item ids. Menu.FIRST is 1, so these span 2 to 19 with gaps, and
	 * onContextItemSelected switches on them.
	 */
	private static final int MAP_ID = Menu.FIRST + 1;
	private static final int REASIGNAR_OPERARIO_ID = Menu.FIRST + 3;
	private static final int DELETE_ID = Menu.FIRST + 4;
	private static final int PRINT_ID = Menu.FIRST + 5;
	private static final int SOLOCITAR_ANULACION = Menu.FIRST + 6;
	private static final int LLAMAR_CONTACTO = Menu.FIRST + 7;
	private static final int OPEN_NAVIGATOR = Menu.FIRST + 9;
	private static final int RESEND_FIRMAS = Menu.FIRST + 10;
	private static final int RESEND_ALL_FIRMAS = Menu.FIRST + 11;
	private static final int ASIGNARME_AVISO = Menu.FIRST + 13;
	private static final int MARK_AS_READED = Menu.FIRST + 2;
	private static final int CANCEL_RECUPERADO = Menu.FIRST + 12;
	private static final int LLAMAR_CLIENTE = Menu.FIRST + 8;
	private static final int MODIFICAR_OBSERVACIONES = Menu.FIRST + 16;
	private static final int LLAMAR_MOVIL = Menu.FIRST + 17;
	/**
	 * Fixed id 100, outside the Menu.FIRST range. Every service-phone item added for a device
	 * shares it, and the handler tells those items apart by their title.
	 */
	private static final int TELEFONOS_LEVAGALIA = 100;
	private static final int MODIFICAR_JUSTIFICACION = Menu.FIRST + 18;
	
	/**
	 * Request code for the edit screen and also for the lubrication screen started by
	 * realizaEngrase, so both results go through the same branch of onActivityResult.
	 */
	private static final int ACTIVITY_EDIT = 0;	
	private static final String TAG = "TrabajosInternosList";
	/**
	 * Stays NEW_LIST_TYPE unless onCreate reads another value from saved state or extras.
	 */
	private int listType = NEW_LIST_TYPE;
	/**
	 * Date window shown in the date frame. onCreate sets it only under the date-filter Company
	 * check, and the two date-picker listeners replace it.
	 */
	private Date from, to;
	// rango de fechas de Extinsa.
	private TextView fechaInicio, fechaFin;
	private EditText filterText;
	
	/**
	 * Type parameter from extras or saved state; compared with "E" when deciding whether to offer
	 * self-assignment.
	 */
	private String paramTipo;
	/**
	 * Spinner entries. Stays null unless a Company check in onCreate fills it, and fillItems uses
	 * null to keep the order code at -1.
	 */
	private String[] orderList;
	private Spinner orderListaSpinner;
	private ImageButton barcodeButton;
	/**
	 * Adapter built by the last fillItems call. It is null before the first call, which is why the
	 * text watcher checks it.
	 */
	LineasAvisoAdapter adapter;
	private String textFilter = null;
	private static final int DELETE_REALIZADO = Menu.FIRST + 14;
	
	/**
	 * Rebuilds the list whenever the service broadcasts new items. It is registered in onResume
	 * and unregistered in onPause, so it only reacts while the activity is resumed.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillItems();
		}
	};
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Saved state takes precedence over launch extras so a recreated activity keeps its list
		// type. With neither, listType stays NEW_LIST_TYPE and paramTipo stays null.
		if (savedInstanceState != null && savedInstanceState.containsKey(LIST_TYPE)) 
		{
			listType = savedInstanceState.getInt(LIST_TYPE);
			paramTipo = savedInstanceState.getString(PARAM_TIPO);
		} 
		else if (getIntent() != null)
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null) 
			{
				// getInt returns 0 when the key is absent, which is NEW_LIST_TYPE.
				listType = extras.getInt(LIST_TYPE);
				paramTipo = extras.getString(PARAM_TIPO);
			}
		}
		
		setContentView(R.layout.avisos_pending);
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		
		orderListaSpinner = (Spinner)findViewById(R.id.select_order_avisos);
		if(Company.isGopla())
		{
			// Position 0 is a blank entry and position 1 is the postal-code ordering. fillItems
			// passes the selected position as the order code.
			orderList = new String[2];
			orderList[0] = "";
			orderList[1] = getString(R.string.ordenar_codigo_postal);
			ViewUtils.setSpinnerAdapter(this, R.id.select_order_avisos, orderList);
		}
		
		barcodeButton = (ImageButton)findViewById(R.id.btnBarcode);
		barcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The scan result comes back in onActivityResult under
				// IntentIntegrator.REQUEST_CODE.
				IntentIntegrator integrator = new IntentIntegrator(TrabajosInternosList.this);
			    integrator.initiateScan();
			}
		});
		
		if(Company.isAicon() || Company.isElevatex() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isDurango())
		{
			filterText = (EditText) findViewById(R.id.search_box);
			filterText.setVisibility(View.VISIBLE);
			filterText.addTextChangedListener(new TextWatcher() 
			        {
				@Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) 
			    {
			    	// The adapter is null until the first fillItems call in onResume, so early
			    	// keystrokes are ignored.
			    	if(adapter != null)
			        {
				    	adapter.getFilter().filter(s);
				    	textFilter = s == null ? null : s.toString();
			        }
			    }
				
			    @Override
			    public void afterTextChanged(Editable s) { }
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			});
		}
		
		// Every selection rebuilds the list so the new order code reaches the query.
		orderListaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				// DO NOTHING
			}
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				fillItems();				
			}
		});

		// 1 is ACTIVE_LIST_TYPE, so the date frame appears only on the pending list under this
		// Company check.
		if(Company.isExtinsa() && listType == 1) {
			ViewUtils.setVisibility(this, R.id.frame_filter_date, View.VISIBLE);

			Date dateActual = new Date();
			// The deprecated Date constructor expects the year already offset by 1900, so passing
			// getYear back in keeps the same day. The window runs from 00:00:00 to 23:59:59 of the
			// current day.
			from = new Date(dateActual.getYear(), dateActual.getMonth(), dateActual.getDate(), 0, 0, 0);
			to = new Date(dateActual.getYear(), dateActual.getMonth(), dateActual.getDate(), 23, 59, 59);

			fechaInicio = (TextView)findViewById(R.id.fecha_inicio);
			if(fechaInicio != null) {
				fechaInicio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Handled by onCreateDialog, which seeds the picker from the from date.
						showDialog(TIME_DIALOG_INICIO_ID);
					}
				});
			}
			fechaFin = (TextView)findViewById(R.id.fecha_fin);
			if(fechaFin != null) {
				fechaFin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(TIME_DIALOG_FIN_ID);
					}
				});
			}
		}
		
		// Under one Company check, resyncs in the background right away and refreshes the list
		// when done.
		if(Company.isMaberCat()) {
			recomprovacionMafercat();
		}
	}
	
    @Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Pairs with the restore at the top of onCreate.
		outState.putInt(LIST_TYPE, listType);
		outState.putString(PARAM_TIPO, paramTipo);
	}
    
	@Override
	protected void onResume() 
	{
		// Registration here and unregistration in onPause must stay paired: unregisterReceiver
		// throws if the receiver is not registered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorderel.service.NewItemsReceived");
		registerReceiver(intentReceiver, filter);		
		// The list is rebuilt on every resume, so coming back from any screen shows current data.
		fillItems();
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		unregisterReceiver(intentReceiver);
		super.onPause();
	}

	/**
	 * Dialog ids for showDialog. Each picker seeds its year, month and day from from or to.
	 */
	static final private int TIME_DIALOG_INICIO_ID = 997;
	static final private int TIME_DIALOG_FIN_ID = 998;
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Calendar calendar = Calendar.getInstance();
		int year;
		int month; 	// use a 0-indexed month
		int day;
		
		switch(id) {
        case TIME_DIALOG_INICIO_ID:
        	// Calendar.MONTH is 0-based, which is what DatePickerDialog expects, so no offset is
        	// applied.
        	calendar.setTime(from);
        	year = calendar.get(Calendar.YEAR);
    		month = calendar.get(Calendar.MONTH);
    		day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, datePickerListener, year, month, day);
        case TIME_DIALOG_FIN_ID:
        	calendar.setTime(to);
        	year = calendar.get(Calendar.YEAR);
    		month = calendar.get(Calendar.MONTH);
    		day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, datePickerListener2, year, month, day);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
   {
	   @Override
	   public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
	   {
		   // Date's year argument is counted from 1900: selectedYear-2000+100 equals
		   // selectedYear-1900. The picker's 0-based month is passed straight through, and the
		   // start is set to midnight of the picked day.
		   from = new Date(selectedYear-2000+100, selectedMonth, selectedDay ,0, 0, 0);
		   fillItems();
	   }
   };
	private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
		{
			// Same year conversion as the start listener. The end is set to 23:59:59 so it covers
			// the whole picked day.
			to = new Date(selectedYear-2000+100, selectedMonth, selectedDay , 23, 59, 59);
			fillItems();
		}
	};
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The map item is hidden under one Company check. Every other item depends on whether this
		// is the completed list.
		if(!Company.isRuiz()) {
			menu.add(Menu.NONE, MAP_ID, Menu.NONE, R.string.ver_mapa);
		}
		if(listType != ARCHIVED_LIST_TYPE)
		{
			// Offered only for rows whose column 1 is not "-1", that is, rows with a started line.
			if(Company.checkPartesParaRecuperar()) 
			{
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				LineasAvisoAdapter avisosAdapter = (LineasAvisoAdapter) getListView().getAdapter();
				String[] lineaAviso = avisosAdapter.getItem(info.position);
				if(lineaAviso != null && !StringUtils.isEquals(lineaAviso[1], "-1")) {
					menu.add(Menu.NONE, CANCEL_RECUPERADO, Menu.NONE, "Cancelar Recuperado");
				}
			}
			
			// Self-assignment is offered under some Company checks, or when paramTipo is "E"
			// together with one more check.
			if(Company.isLezama() || Company.isTodosOperarios() || (StringUtils.isEquals(paramTipo, "E") &&Company.isErsce())){
				menu.add(Menu.NONE, ASIGNARME_AVISO, Menu.NONE + 1, "Me Asigno el Aviso");
			}
			
			menu.add(Menu.NONE, MARK_AS_READED, Menu.NONE + 1, R.string.menu_marcar_leido);
			
			// Becomes true only when the row's device belongs to a zone whose second operator is
			// the logged-in operator. It gates reassignment under two Company checks.
			boolean permitePonerOperario2 = false;
			// Opción de asignar operario.
			if(Company.isValida() || Company.isEnier()){
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				String[] linea1 = adapter.getItem(info.position);
				// Column 4 holds the device code, which is looked up in the device table and then
				// its zone.
				if(linea1.length>3) {
					if(!StringUtils.isEmpty(linea1[4]))
					{
						Aparato aparato = DataContext.getAparatos().getByCodigoAparato(linea1[4]);
						if(aparato != null && !StringUtils.isEmpty(aparato.getCodigoZona()))
						{
							Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
							if(!StringUtils.isEmpty(zona.getCodigoOperario2()) && StringUtils.isEquals(zona.getCodigoOperario2(), DorderelApplication.getCodigoOperario()))
								permitePonerOperario2 = true;
						}
					}
				}
			}

			// Reassignment is withheld under a list of Company checks. For the two checks that use
			// permitePonerOperario2, it is offered only when that flag is true.
			if(!Company.isMecano() && !Company.isIasa() && !Company.isBosa() && !Company.isBosaWB() && !Company.isKeyLift() && !Company.isCasado() && !Company.isAscensa() && !Company.isExtinsa() && !Company.isMaberCat() && !Company.isPlamber() && !Company.isDuplex() && (!Company.isValida() || (Company.isValida() && permitePonerOperario2)) && (!Company.isEnier() || (Company.isEnier() && permitePonerOperario2)))
			{
				menu.add(Menu.NONE, REASIGNAR_OPERARIO_ID, Menu.NONE + 1, R.string.menu_cambiar_operario);
			}
			if(Company.isErsce() || Company.isOnLevel())
				menu.add(Menu.NONE, DELETE_ID, Menu.NONE + 2, R.string.menu_delete);
			
			if(Company.isGeXXI())
				menu.add(Menu.NONE, SOLOCITAR_ANULACION, Menu.NONE + 3, R.string.solicitar_anulación);
			
			// One Company check relabels the contact call as a plain phone call.
			if(!Company.isDuplex() && !Company.isLevagalia())
				menu.add(Menu.NONE, LLAMAR_CONTACTO, Menu.NONE + 3, Company.isOnLevel() ? R.string.llamar_telefono : R.string.llamar_contacto_aviso);
			
			if(Company.isOnLevel())
				menu.add(Menu.NONE, LLAMAR_MOVIL, Menu.NONE + 3, R.string.llamar_telefono_movil);
			
			if(Company.isOnLevel() || Company.isRuiz())
				menu.add(Menu.NONE, MODIFICAR_OBSERVACIONES, Menu.NONE + 3, R.string.observaciones_aparato);
			
			if(Company.isBeltran())
				menu.add(Menu.NONE, MODIFICAR_JUSTIFICACION, Menu.NONE + 3, R.string.justificacion_tiempo_atencion);
			
			// Navigation is offered on every row of a list that is not the completed one.
			menu.add(Menu.NONE, OPEN_NAVIGATOR, Menu.NONE + 3, R.string.open_navigator);

			// Each entry of the device's servicios string, split on '|', becomes its own menu item
			// with id 100 and the entry as its title. onContextItemSelected then dials the text
			// after the first ':'. For "A|B: 123", two items are added and only the second yields
			// a number.
			if(Company.isLevagalia()) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				String[] lineaAviso = adapter.getItem(info.position);
				if(lineaAviso.length>3) {
					if(!StringUtils.isEmpty(lineaAviso[4]))
					{
						Aparato aparato = DataContext.getAparatos().getByCodigoAparato(lineaAviso[4]);
						if(aparato != null && !StringUtils.isEmpty(aparato.getServicios())) {
							if(aparato.getServicios().split("\\|").length>0) {
								String[] Servicios = aparato.getServicios().split("\\|");
								for(int i = 0; i<Servicios.length; i++) {
									menu.add(Menu.NONE, TELEFONOS_LEVAGALIA, Menu.NONE + 3, Servicios[i]);
								}
							}
						}
					}
				}
			}
		}
		else
		{
			// Completed rows get printing and signature resend in place of the editing actions.
			menu.add(Menu.NONE, PRINT_ID, Menu.NONE + 1, R.string.imprimir_ticket);
			menu.add(Menu.NONE, RESEND_FIRMAS, Menu.NONE + 1, "Reenviar Firmas");
			menu.add(Menu.NONE, RESEND_ALL_FIRMAS, Menu.NONE + 1, "Reenviar todas las Firmas");
			
			if(Company.isBeltran())
				menu.add(Menu.NONE, DELETE_REALIZADO, Menu.NONE + 1, "Eliminar");
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) 
	{
		// info.id is cast to int, and every helper below uses it as an adapter position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();		
		switch (item.getItemId()) 
		{
			case TELEFONOS_LEVAGALIA:
				// Only the text between the first and second ':' of the title is dialled. A title
				// without ':' does nothing.
				if(item.getTitle() != null && item.getTitle().toString().split(":").length > 1)
					callContact(item.getTitle().toString().split(":")[1].trim());
				return true;
			case MAP_ID:
				showInMap((int) info.id, false);
				return true;
			case MARK_AS_READED:
				markAsReaded((int) info.id);
				return true;
			case REASIGNAR_OPERARIO_ID:
				// reassignOperator only opens dialogs and returns at once, so under these checks
				// the row is marked read before the user picks an operator.
				reassignOperator((int) info.id);
				if(Company.isTodosOperarios() || Company.isBeltran())
					markAsReaded((int) info.id);
				return true;
			case DELETE_ID:
				{
				// Copied into a final local so the confirm listener can use it.
				final int position = (int)info.id;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.msg_delete_aviso)
				       .setCancelable(false)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setPositiveButton(R.string.si, 
				    		   new DialogInterface.OnClickListener() 
				    		   	{
				    			   public void onClick(DialogInterface dialog, int id) 
				    			   {				    				   
				    				   deleteAviso(position);
				    			   }
				    		   	})
			    	   .setNegativeButton(R.string.no, 
			    			   new DialogInterface.OnClickListener() 
			    			   	{
			    				   public void onClick(DialogInterface dialog, int id) 
			    				   {
			    					   dialog.cancel();
			    				   }
			    			   	});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
				}
			case PRINT_ID:
				doPrintTicket((int) info.id);
				return true;
			case OPEN_NAVIGATOR:
				showInMap((int) info.id, true);
				return true;
			case SOLOCITAR_ANULACION:
				solicitarAnulacion((int) info.id);
				return true;
			case LLAMAR_CONTACTO:
				llamarContacto((int) info.id);
				return true;
			case LLAMAR_CLIENTE:
				llamarCliente((int) info.id);
				return true;
			case RESEND_FIRMAS:
				resendFirmas((int) info.id);
				return true;
			case RESEND_ALL_FIRMAS:
				// -1 tells resendFirmas to resend for all lines instead of one row.
				resendFirmas(-1);
				return true;
			case CANCEL_RECUPERADO:
				cancelRecuperado((int) info.id);
				return true;
			case ASIGNARME_AVISO:
				asignarmeAviso((int) info.id);
				return true;
			case MODIFICAR_OBSERVACIONES:
				modificarObservaciones((int) info.id);
				return true;
			case LLAMAR_MOVIL:
				llamarMovil((int) info.id);
				return true;
			case MODIFICAR_JUSTIFICACION:
				modificarJustificacion((int) info.id);
				return true;
			case DELETE_REALIZADO:
			{
				final int position = (int) info.id;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.msg_delete_aviso).setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.si,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										deleteAvisoRealizado(position);
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Reads the line id from column 1 of the row and hands it to the print confirmation.
	 * Integer.valueOf throws if that column is not numeric.
	 */
	private void doPrintTicket(int position)
	{
		LineasAvisoAdapter avisosAdapter = (LineasAvisoAdapter) getListView().getAdapter();
		String[] lineaAviso = avisosAdapter.getItem(position);
		int idLinea = Integer.valueOf(lineaAviso[1]);
		
		doPrintTicketByIdLinea(idLinea);
	}
	
	/**
	 * Asks for confirmation, then prints the ticket for a line id: genericPrint under one Company
	 * check, print otherwise. Any exception from building or printing is shown as a toast with its
	 * message.
	 */
	private void doPrintTicketByIdLinea(final int idLinea)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_imprimir_ticket)
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, 
		    		   new DialogInterface.OnClickListener() 
		    		   	{
		    			   public void onClick(DialogInterface dialog, int id) 
		    			   {    				   
		    				   try
		    				   {
		    					   PrintTicketAviso printTicket = new PrintTicketAviso(TrabajosInternosList.this, idLinea);
		    					   
		    					   if (Company.isExcelsior())
								   {
		    						   printTicket.genericPrint();
								   }
								   else
								   {
									   printTicket.print();
								   }
		    				   }
		    				   catch(Exception e)
		    				   {		    					   
		    					   Toast.makeText(TrabajosInternosList.this, e.getMessage(), Toast.LENGTH_LONG).show();
		    				   }
		    			   }
		    		   	})
	    	   .setNegativeButton(R.string.cancel, 
	    			   new DialogInterface.OnClickListener() 
	    			   	{
	    				   public void onClick(DialogInterface dialog, int id) 
	    				   {
	    					   dialog.cancel();
	    				   }
	    			   	});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Rebuilds the whole list from the database and installs a new adapter. Without an operator
	 * code it returns before touching any view, so the list keeps its previous content.
	 */
	private void fillItems() 
	{
		String operarioCode = DorderelApplication.getCodigoOperario();
		if(operarioCode == null)
			return;
		
		if (listType == ACTIVE_LIST_TYPE)
			ViewUtils.setText(this, android.R.id.empty, "No hay Trabajos Internos Pendientes");
		else ViewUtils.setText(this, android.R.id.empty, "No hay Trabajos Internos Realizados");
		
		// Under one Company check, the completed-list empty text comes from a string resource.
		if (Company.isEnier()){
			if (listType == ACTIVE_LIST_TYPE)
				ViewUtils.setText(this, android.R.id.empty, "No hay Trabajos Internos Pendientes");
			else ViewUtils.setText(this, android.R.id.empty, getText(R.string.msg_sinavisosrealizados).toString());
		}
		
		// -1 means no ordering choice. Otherwise the spinner position, 0 for blank or 1 for postal
		// code, goes to the active query.
		int codPostal = -1;
		if (orderList != null) 
		{
			orderListaSpinner.setVisibility(View.VISIBLE);
			codPostal = orderListaSpinner.getSelectedItemPosition();
		}
		
		List<String[]> trabajosInternos = null;
		if (listType == ACTIVE_LIST_TYPE)
		{
			// The barcode button appears only on the pending list, and only when the barcode
			// setting is active.
			barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);
			
			if(Company.isExtinsa()) {
				DateFormat dateFormat = DateFormat.getDateInstance();
				ViewUtils.fillString(this, R.id.fecha_inicio, dateFormat.format(from));
				ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(to));
			}

			// The trailing clause is appended to the query so only avisos with procedencia 'INC'
			// are listed. The two booleans come from Company checks and the order code from the
			// spinner.
			trabajosInternos = DataContext.getAvisos().getAllActiveQuery(operarioCode, Company.isBidea() || Company.isMitopu(), Company.isGeXXI(), codPostal, " AND Aviso.procedencia == 'INC'");

			// Under this check, rows with no started line (column 1 "-1") are dropped. If every
			// row is dropped, avisosFiltrados stays null and the unfiltered list is kept. For rows
			// ["7","-1"] and ["8","12"], only the second remains.
			if(Company.checkPartesParaRecuperar()) {
				ArrayList<String[]> avisosFiltrados = null;
				for(String[] lineaAviso : trabajosInternos)
				{
					boolean sinLineaIniciada = StringUtils.isEquals(lineaAviso[1], "-1");
					if(!sinLineaIniciada)
					{
						if(avisosFiltrados == null)
							avisosFiltrados = new ArrayList<String[]>();
						
						avisosFiltrados.add(lineaAviso);
					}
				}
					
				if(avisosFiltrados != null) {
					trabajosInternos = avisosFiltrados;
				}
			}
		}
		else
		{
			orderListaSpinner.setVisibility(View.GONE);
			barcodeButton.setVisibility(View.GONE);
			// The completed list passes a look-back string, "-45 days" or "-30 days" under two
			// Company checks and null otherwise, plus the same procedencia clause.
			trabajosInternos = DataContext.getAvisos().getAllArchived(operarioCode, Company.isSamar(), Company.isCamprubi() ? "-45 days" : Company.isVilber() ? "-30 days" : null, " AND Aviso.procedencia == 'INC'");
		}
		// The new adapter replaces the field, so the text filter and the context menu act on this
		// instance from now on.
		adapter = AdapterManager.getLineaAvisoAdapter(this, trabajosInternos, listType == ACTIVE_LIST_TYPE);		
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		LineasAvisoAdapter avisosAdapter = (LineasAvisoAdapter) l.getAdapter();
		
		String[] lineaAviso = avisosAdapter.getItem(position);
		// A line counts as active only when column 1 holds a real line id and the list is the
		// pending one. Column 11 equal to "0" means unread.
		boolean isActivoLinea = Integer.valueOf(lineaAviso[1]) != -1 && listType == ACTIVE_LIST_TYPE;
		boolean leido = !StringUtils.isEquals("0", lineaAviso[11]);
		int avisoId = Integer.valueOf(lineaAviso[0]);
		
		// On the pending list, an unread row with no started line first asks for the device code
		// when the setting or a Company check requires it. promptCode starts request 2000, whose
		// result reaches editAviso in onActivityResult.
		if(listType == ACTIVE_LIST_TYPE && (DorderelApplication.isRequerirEditarAvisoPorCB() || Company.isDaber() || Company.isIberia() || Company.isDepablos() || Company.isRuiz()) && !isActivoLinea && !leido)
			ViewUtils.promptCode(this, lineaAviso[4], "A", "E", Company.noPromptCode(), avisoId, 2000, false);
		else		
			editAviso(avisoId, Integer.valueOf(lineaAviso[1]), null);
	}

    @Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);		
		// The list is refreshed for every request code before the result itself is handled.
		fillItems();		
		switch (requestCode) 
		{
			case ACTIVITY_EDIT:
				if (resultCode == RESULT_OK && intent != null) 
				{
					// RESULT_ID is the line id returned by the edit screen. It defaults to -1 when
					// absent, which skips printing.
					final int idLinea = intent.getIntExtra("RESULT_ID", -1);
					if (DorderelApplication.isImprimirTicketAvisos() && idLinea > 0)
						doPrintTicketByIdLinea(idLinea);					
					// Starts a full sync after every successful edit.
					ViewUtils.syncAll(this);
					
					// Under two Company checks, a lubrication check runs for the device when the
					// saved line has none recorded.
					if((Company.isAsmon() || Company.isHispalis()))
					{					
						LineaAviso linea = DataContext.getAvisos().getLineaById(idLinea);						
						String codigoAparato = intent.getStringExtra("CODIGO_APARATO");						
						if(!StringUtils.isEmpty(codigoAparato) && linea != null && !linea.isEngraseRealizado())						
							checkRealizarEngrase(codigoAparato, idLinea);					
					}
				}
				break;
			case IntentIntegrator.REQUEST_CODE:
				// Scans are acted on only in the pending list. A valid scan opens the active aviso
				// for that device with the barcode and no line id.
				if(listType == ACTIVE_LIST_TYPE) {					
					IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
					BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
					if (barcodeInfo.isValid())
					{
						Aviso aviso = DataContext.getAvisos().getActiveByCodigoAparato(barcodeInfo.getCodigoAparato());
						if (aviso != null)
							editAviso(aviso.getId(), -1, barcodeInfo.getBarcode());
						else
						{
							Toast.makeText(this, getString(R.string.toast_aparato) + " " + barcodeInfo.getCodigoAparato() + " " + getString(R.string.toast_aparato2), Toast.LENGTH_LONG).show();							
						}	
					}
					else		
					{
						Toast.makeText(this, R.string.invalid_barcode, Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Result of the code prompt from onListItemClick. PARAM_ID_REL carries the aviso id.
			case 2000:
				if (resultCode == RESULT_OK && intent != null) {
					editAviso(intent.getIntExtra("PARAM_ID_REL", -1), -1, intent.getStringExtra("PARAM_BARCODE"));
				}
				break;
		}
	}

	/**
	 * Opens the edit screen for an aviso and an optional line. It stops first if open fichajes
	 * exist while that check is on, or if GPS is required and off. Ids of 0 or less are left out
	 * of the intent, while BARCODE is always put, possibly null.
	 */
	private void editAviso(int idAviso,int idLinea, String barcode) 
	{
		if (DorderelApplication.checkFichajesAbiertos())
		{
			if (DataContext.getFichajes().hasFichajesAbiertos())
			{
				Toast.makeText(this, R.string.msg_fichaje_opened, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if (GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this))
			return;
		
		Intent i = new Intent(this, FichaTrabajosInternosActivity.class);
		if (idAviso > 0)
			i.putExtra("ID_AVISO", idAviso);
		if (idLinea > 0)
			i.putExtra("ID_LINEA", idLinea);
		i.putExtra("BARCODE", barcode);
		startActivityForResult(i, ACTIVITY_EDIT);
	}
	
	/**
	 * Deletes the row's aviso only when it has no archived lines. Otherwise it shows a toast and
	 * nothing changes.
	 */
	private void deleteAviso(int position)
	{
		Aviso aviso = getAvisoByPosition(position);
		RepoAvisos repo = DataContext.getAvisos();
		long numArchivedLineas = repo.getNumArchivedLines(aviso.getId());
		if (numArchivedLineas <= 0)
		{
			repo.delete(aviso);
			fillItems();			
		}
		else
		{
			Toast.makeText(this, R.string.msg_info_delete_aviso, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Deletes the completed line named in column 1 and refreshes. A line id not found in the
	 * database leaves everything unchanged.
	 */
	private void deleteAvisoRealizado(int position) {
		LineasAvisoAdapter avisosAdapter = (LineasAvisoAdapter) getListView().getAdapter();
		String[] linea = avisosAdapter.getItem(position);
		int idLinea = Integer.valueOf(linea[1]);
		RepoAvisos repo = DataContext.getAvisos();

		LineaAviso lineaAviso = DataContext.getAvisos().getLineaById(idLinea);

		if(lineaAviso!=null) {
			repo.deleteLinea(lineaAviso);
			fillItems();
		}
	}
	
	/**
	 * Opens either turn-by-turn navigation or the in-app map for a row. The address is columns 5
	 * and 6 joined by a comma.
	 */
	private void showInMap(int position, boolean navigation) 
	{
		LineasAvisoAdapter avisosAdapter = (LineasAvisoAdapter) getListView().getAdapter();
		String[] linea = avisosAdapter.getItem(position);
		String codigoAparato = linea[4];
		String address = String.format("%s,%s", linea[5], linea[6]);
		
		if(codigoAparato != null || address != null)
		{
			Intent intent;
			// Navigation uses the device's stored coordinates as "lat,lng" when both are non-zero,
			// and the text address otherwise. The intent is pinned to the maps app package.
			if(navigation)
			{
				Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
				if (aparato != null)
				{
					double latitud = aparato.getLatitud();
					double longitud = aparato.getLongitud();
					if (latitud != 0.0 && longitud != 0.0)
						address = latitud + "," + longitud;
				}
				Uri uri = Uri.parse("google.navigation:q=" + address);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setPackage("com.google.android.apps.maps");
			}
			else
			{
				// view_type 0 is passed to MapViewActivity along with the device code and address.
				intent = new Intent(this, MapViewActivity.class);
				intent.putExtra("view_type", 0);				
				intent.putExtra("codigoAparato", codigoAparato);
				intent.putExtra("address", address);
			}
			startActivity(intent);
		}
	}

	/**
	 * Maps a list position to its Aviso by reading the id in column 0 and loading it through
	 * RepoAvisos.getById.
	 */
	private Aviso getAvisoByPosition(int position)
	{
		LineasAvisoAdapter avisosAdapter = (LineasAvisoAdapter) getListView().getAdapter();		
		String[] linea = avisosAdapter.getItem(position);
		int idAviso = Integer.valueOf(linea[0]);
		RepoAvisos repo = DataContext.getAvisos();
		return repo.getById(idAviso);
	}	
	
	/**
	 * Sets the read date to now, resets the read-transfer mark, saves and refreshes. An aviso that
	 * is not found is ignored.
	 */
	private void markAsReaded(int position) 
	{
		Aviso aviso = getAvisoByPosition(position);
		if(aviso != null)
		{
			aviso.setMarcaLecturaTraspasada(false);
			aviso.setFechaLectura(new Date());
			RepoAvisos repo = DataContext.getAvisos();
			repo.update(aviso);
			fillItems();
		}
	}

	/**
	 * Lets the user move an aviso to another operator. A pseudo-user with username "*" is always
	 * offered first. Under one Company check it is the only target, behind a yes/no dialog.
	 * Otherwise the choices come from getAllBySameDelegacion for the aviso's current operator.
	 */
	private void reassignOperator(int position) 
	{
		try
		{			
			final Aviso aviso = getAvisoByPosition(position);
			
			final User userRTD = new User();
			userRTD.setUsername("*");
			userRTD.setName(getString(R.string.asign_zona_apa));
			
			if (Company.isGeXXI())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("¿Desea traspasar el aviso al RTD?")
				       .setCancelable(false)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setPositiveButton(R.string.yes, 
				    		   new DialogInterface.OnClickListener() 
				    		   	{
				    			   public void onClick(DialogInterface dialog, int id) 
				    			   {
				    				   changeUser(aviso, userRTD);
				    			   }
				    		   	})
			    	   .setNegativeButton(R.string.cancel, 
			    			   new DialogInterface.OnClickListener() 
			    			   	{
			    				   public void onClick(DialogInterface dialog, int id) 
			    				   {
			    					   dialog.cancel();
			    				   }
			    			   	});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{			
				final List<User> users = DataContext.getUsers().getAllBySameDelegacion(aviso.getCodigoOperario());
				// A null user list means no dialog is shown.
				if(users == null) return;
		
				// Inserting at index 0 before building the names keeps dialog indexes equal to
				// list indexes.
				users.add(0, userRTD);			
				String[] usersNames = DataContext.getUsers().getFriendlyList(users);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.operario_seleccion));
				builder.setItems(usersNames, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						final User user = users.get(item);
						// Choosing the aviso's current operator, compared ignoring case, does
						// nothing.
						if(user != null && !aviso.getCodigoOperario().equalsIgnoreCase(user.getUsername()))
						{
							// The "*" target gets its own question; any other user is named in the
							// message.
							String message = StringUtils.isEquals(user.getUsername(), "*")? getString(R.string.avisos_reasign_pregunta) : getString(R.string.avisos_reasign_pregunta2) + " " + user.getUsername() + "?";
							AlertDialog.Builder builder = new AlertDialog.Builder(TrabajosInternosList.this);
							builder.setMessage(message)
							       .setCancelable(false)
							       .setIcon(android.R.drawable.ic_dialog_alert)
							       .setPositiveButton("Sí", 
							    		   new DialogInterface.OnClickListener() 
							    		   	{
							    			   public void onClick(DialogInterface dialog, int id) 
							    			   {
							    				   changeUser(aviso, user);
							    			   }
							    		   	})
						    	   .setNegativeButton("Cancelar", 
						    			   new DialogInterface.OnClickListener() 
						    			   	{
						    				   public void onClick(DialogInterface dialog, int id) 
						    				   {
						    					   dialog.cancel();
						    				   }
						    			   	});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();			
			}
		}
		catch(Exception e)
		{
			// Only exceptions raised while building the dialogs reach this catch. The listeners
			// run later, outside this try.
			Toast.makeText(this, R.string.avisos_reasign_error, Toast.LENGTH_LONG).show();			
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Assigns the aviso to the logged-in operator after warning that the other operators lose it.
	 * On confirm, the row is marked read first and then changeUser performs the change in the
	 * background.
	 */
	private void asignarmeAviso(final int position)
	{
		final Aviso aviso = getAvisoByPosition(position);			
		final User user = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Si se asigna el aviso se quitará de los demás operarios, ¿Desea continuar?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, 
		    		   new DialogInterface.OnClickListener() 
		    		   	{
		    			   public void onClick(DialogInterface dialog, int id) 
		    			   {
		    				   markAsReaded(position);
		    				   changeUser(aviso, user);
		    			   }
		    		   	})
	    	   .setNegativeButton(R.string.cancel, 
	    			   new DialogInterface.OnClickListener() 
	    			   	{
	    				   public void onClick(DialogInterface dialog, int id) 
	    				   {
	    					   dialog.cancel();
	    				   }
	    			   	});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Resends pending avisos and checks for new ones off the UI thread, then rebuilds the list on
	 * the UI thread.
	 */
	private void recomprovacionMafercat() {
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... args)
			{			
				SyncData syncData = new SyncData(TrabajosInternosList.this);

				syncData.resyncAllAvisosPending();

				// The flag passed to checkNewAvisos is false under any of the listed Company
				// checks and true otherwise.
				syncData.checkNewAvisos(!Company.isErsce() && !Company.isAPM() && !Company.isAlapont() && !Company.isElevan() && !Company.isInyman() && !Company.isAutesa() && !Company.isTodosOperarios());
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				fillItems();
			}
		}.execute();
	}
	
	/**
	 * Sends the reassignment through SyncData off the UI thread, then resyncs pending avisos and
	 * fetches new ones. The list is rebuilt only when SyncData.changeUser returned true.
	 */
	private void changeUser(final Aviso aviso, final User user)
	{
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... args)
			{				
				SyncData syncData = new SyncData(TrabajosInternosList.this);
				boolean result = syncData.changeUser(aviso, user);
				
				// Under this check, the aviso is also updated and saved locally with the new
				// operator and a fresh read date, whatever the server result.
				if (Company.isTodosOperarios())
				{
					aviso.setFechaLectura(new Date());
					aviso.setMarcaLecturaTraspasada(false);
					aviso.setOpere(user.getUsername());
					aviso.setCodigoOperario(user.getUsername());
					DataContext.getAvisos().update(aviso);
				}
				syncData.resyncAllAvisosPending();
				
				syncData.checkNewAvisos(!Company.isErsce() && !Company.isAPM() && !Company.isAlapont() && !Company.isElevan() && !Company.isInyman() && !Company.isAutesa() && !Company.isTodosOperarios());
				return result;
			}
			
			@Override
			protected void onPostExecute(Boolean result) 
			{						
				if(result)
					fillItems();						
			}			
		}.execute();
	}
	
	/**
	 * Sets state "PA", the end date to now and the transfer date to null, then saves the aviso.
	 * The list is not refreshed here.
	 */
	private void anularAviso(Aviso aviso)
	{
		aviso.setEstado("PA");
		aviso.setFechaFin(new Date());
		aviso.setFechaTraspaso(null);
		RepoAvisos repo = DataContext.getAvisos();
		repo.update(aviso);
	}
	
	/**
	 * Shows the aviso's contact phone and calls it on confirmation. An empty phone only shows a
	 * toast.
	 */
	private void llamarContacto(int position)
	{
		final Aviso aviso = getAvisoByPosition(position);		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		if (StringUtils.isEmpty(aviso.getTelefonoContacto()))
		{
			Toast.makeText(this, "No se ha indicado ningún teléfono de contacto!", Toast.LENGTH_SHORT).show();
			return;
		}

		builder.setTitle(R.string.atencion);
		builder.setMessage(getString(R.string.llamar_contacto) + " " + aviso.getTelefonoContacto());
		builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{				
				callContact(aviso.getTelefonoContacto());				
			}
		});		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();				
			}
		});
		builder.show();
	}

	/**
	 * Same flow as llamarContacto, but with the second contact phone.
	 */
	private void llamarMovil(int position) {
		final Aviso aviso = getAvisoByPosition(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (StringUtils.isEmpty(aviso.getTelefonoContacto2()))
		{
			Toast.makeText(this, "No se ha indicado ningún móvil de contacto!", Toast.LENGTH_SHORT).show();
			return;
		}

		builder.setTitle(R.string.atencion);
		builder.setMessage(getString(R.string.llamar_contacto) + " " + aviso.getTelefonoContacto2());
		builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				callContact(aviso.getTelefonoContacto2());
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * Dials the customer phone found in the device's servicios under the "Teléfono: " label.
	 * ACTION_DIAL only opens the dialer with the number, unlike callContact, which places the
	 * call. Nothing happens when the device is unknown.
	 */
	private void llamarCliente(int position)
	{
		final Aviso aviso = getAvisoByPosition(position);
		Aparato aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
		if(aparato == null)
			return;
		
		String telefono = StringUtils.getServicio(aparato.getServicios(), "Teléfono: ", true);
		if(StringUtils.isEmpty(telefono)) {
			Toast.makeText(this, "No se ha indicado ningún teléfono del cliente!", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + telefono));
		startActivity(intent);
	}

	/**
	 * Shows the device's observations in an edit box and saves them only when the text changed,
	 * flagging the device as pending transfer. Under one Company check the box is disabled and no
	 * accept button is added, so it is view-only.
	 */
	private void modificarObservaciones(int position)
	{
		final Aviso aviso = getAvisoByPosition(position);
		final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
		if(aparato == null)
			return;
		
		final String observaciones = aparato.getObservaciones();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.observaciones_aparato);
		final EditText input = new EditText(this);
		input.setText(observaciones);
		if(Company.isRuiz()) {
			input.setEnabled(false);
		}
		builder.setView(input);
		
		if(!Company.isRuiz()) {
			builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String textObservaciones = input.getText().toString();
					if(!textObservaciones.equals(observaciones))
					{
						aparato.setObservaciones(textObservaciones);
						aparato.setPendienteTraspaso(true);
						DataContext.getAparatos().update(aparato);
						dialog.cancel();
					}
				}
			});
		}
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();				
			}
		});
		builder.show();
	}

	/**
	 * Edits the aviso's time justification. Changed text is saved with its transfer mark cleared
	 * and the read date set to now, then sent in the background.
	 */
	private void modificarJustificacion(int position)
	{
		final Aviso aviso = getAvisoByPosition(position);
		final String justificacion = aviso.getJustiTiemAvi();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.justificacion_tiempo_atencion);
		final EditText input = new EditText(this);
		input.setText(justificacion);
		builder.setView(input);
		builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String textJustificacion = input.getText().toString();
				if(!textJustificacion.equals(justificacion))
				{
					aviso.setJustiTiemAvi(textJustificacion);
					aviso.setMarcajustiTiemAviTraspasada(false);
					aviso.setFechaLectura(new Date());
					DataContext.getAvisos().update(aviso);

					// The send runs in the background while the list is rebuilt at once, so the
					// refresh does not wait for the upload.
					new AsyncTask<Void, Void, Boolean>()
					{
						@Override
						protected Boolean doInBackground(Void... args)
						{
							SyncData syncData = new SyncData(TrabajosInternosList.this);
							syncData.sendAvisosJustificados();
							return true;
						}

						@Override
						protected void onPostExecute(Boolean result)
						{

						}
					}.execute();

					fillItems();
					dialog.cancel();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Places a call with ACTION_CALL to the trimmed number. Empty input is ignored, and any
	 * exception, such as a SecurityException without the call permission, is shown as a toast.
	 */
	private void callContact(String telefono) {
		try
		{		
			if (StringUtils.isEmpty(telefono))
				return;

			String tel_regex = "tel:" + telefono.trim();		
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tel_regex));
			startActivity(intent);
		
		}
		catch (Exception e)
		{
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();				
		}
	}
	
	/**
	 * Confirms, then marks the aviso as cancellation requested through anularAviso.
	 */
	private void solicitarAnulacion(int position)
	{
		try
		{			
			final Aviso aviso = getAvisoByPosition(position);			

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("¿Desea solicitar la anulación para el aviso seleccionado?")
			       .setCancelable(false)
			       .setIcon(android.R.drawable.ic_dialog_alert)
			       .setPositiveButton(R.string.yes, 
			    		   new DialogInterface.OnClickListener() 
			    		   	{
			    			   public void onClick(DialogInterface dialog, int id) 
			    			   {
			    				   anularAviso(aviso);
			    			   }
			    		   	})
		    	   .setNegativeButton(R.string.cancel, 
		    			   new DialogInterface.OnClickListener() 
		    			   	{
		    				   public void onClick(DialogInterface dialog, int id) 
		    				   {
		    					   dialog.cancel();
		    				   }
		    			   	});
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Exception e)
		{
			Toast.makeText(this, "No se ha podido solicitar anulación!", Toast.LENGTH_LONG).show();			
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Asks for confirmation before resending signatures for one completed row, or for all when the
	 * position is negative.
	 */
	private void resendFirmas(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea reenviar las firmas?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, 
		    		   new DialogInterface.OnClickListener() 
		    		   	{
		    			   public void onClick(DialogInterface dialog, int id) 
		    			   {
		    				   // A negative position starts the bulk sync task with code 29.
		    				   // Otherwise only the selected line's signatures are sent, in a
		    				   // background task.
		    				   if(position < 0)
		    				   {
			    				   SyncTask syncTask = new SyncTask(TrabajosInternosList.this, "Reenviando firmas...");
				   				   syncTask.execute(new Integer[] {Integer.valueOf(29)});
		    				   }
		    				   else
		    				   {
		    					   LineasAvisoAdapter avisosAdapter = (LineasAvisoAdapter) getListView().getAdapter();
		    					   String[] linea = avisosAdapter.getItem(position);
		    					   // Column 1 of the row is the line id whose signatures are sent.
		    					   int idLinea = Integer.valueOf(linea[1]);
		    					   
		    					   new AsyncTask<Void, Void, Boolean>()
		    					   {
		    						   @Override
		    						   protected Boolean doInBackground(Void... args)
		    						   {
		    							   SyncData syncData = new SyncData(TrabajosInternosList.this);
		    							   syncData.sendFirmasAviso(idLinea);
		    							   return true;
		    						   }
		    					   }.execute();
		    				   }
		    			   }
		    		   	})
	    	   .setNegativeButton(R.string.cancel, 
	    			   new DialogInterface.OnClickListener() 
	    			   	{
	    				   public void onClick(DialogInterface dialog, int id) 
	    				   {
	    					   dialog.cancel();
	    				   }
	    			   	});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Cancels a started line by deleting it after confirmation. The line is looked up before the
	 * dialog, and a missing one ends silently.
	 */
	private void cancelRecuperado(int position)
	{		
		LineasAvisoAdapter avisosAdapter = (LineasAvisoAdapter) getListView().getAdapter();
		String[] linea = avisosAdapter.getItem(position);
		int idLinea = Integer.valueOf(linea[1]);
		
		final LineaAviso lineaAviso = DataContext.getAvisos().getLineaById(idLinea);
		if(lineaAviso == null)
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea cancelar el parte de aviso iniciado?")
			   .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, 
		    		   new DialogInterface.OnClickListener() 
		    		   	{
		    			   public void onClick(DialogInterface dialog, int id) 
		    			   {
		    				   DataContext.getAvisos().deleteLinea(lineaAviso);
		    				   fillItems();
		    			   }
		    		   	})
	    	   .setNegativeButton(R.string.cancel, 
	    			   new DialogInterface.OnClickListener() 
	    			   	{
	    				   public void onClick(DialogInterface dialog, int id) 
	    				   {
	    					   dialog.cancel();
	    				   }
	    			   	});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Off the UI thread, asks SyncData for the device's lubrication count for the current year and
	 * month. When the count is positive, it loads the local lubrication record and hands it to
	 * realizaEngrase.
	 */
	private void checkRealizarEngrase(final String codigoAparato, final int idLinea) 
	{
		new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... args)
			{
				Calendar calendar = Calendar.getInstance();
				String year = String.valueOf(calendar.get(Calendar.YEAR));
				// Calendar.MONTH is 0-based, so +1 gives the usual month number: January is 0 and
				// is sent as "1".
				String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);			
			
				SyncData syncData = new SyncData(TrabajosInternosList.this);
				int numEngrases = syncData.checkEngrases(false, codigoAparato, year, month);
				return numEngrases;
			}
			
			@Override
			protected void onPostExecute(Integer numEngrases) 
			{				
				if(numEngrases > 0)
				{
					Engrase engrase = DataContext.getEngrases().getByCodigoAparato(codigoAparato);
					realizaEngrase(engrase, idLinea);
				}
			}
		}.execute();
	}
	
	/**
	 * Opens the lubrication screen only for an existing, unfinished task. PARAM_IS_FROM_PARTE is
	 * "A" plus the line id, so a line id of 57 gives "A57". The result comes back through the
	 * ACTIVITY_EDIT branch.
	 */
	private void realizaEngrase(Engrase engrase, int idLinea)
	{
		if (engrase != null && engrase.getFechaFin() == null)
		{
			Intent intent = new Intent(this, FichaGrupoEngraseActivity.class);
			intent.putExtra("ID_ENGRASE", engrase.getId());
			intent.putExtra("PARAM_IS_FROM_PARTE", "A" + idLinea);
			startActivityForResult(intent, ACTIVITY_EDIT);
		}			
	}
}
