/*
 * Shows the operator's device maintenance lines ("engrases") in a filterable list and lets the
 * user open, print, reassign, call or map a row. There are two modes: active lines, with an order
 * spinner and barcode lookup, and archived lines. onCreate reads the list type, select mode,
 * read-only flag and filter text, either from saved state or from the launching intent, and then
 * wires the search box, scanner button, spinner and row taps. fillItems rebuilds the shared
 * adapter field from DataContext on resume, on spinner change, on a REFRESH_AVISOS broadcast and
 * after each activity result. Every handler casts that adapter to the row adapter it expects and
 * reads each row as a string array by fixed positions.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorderel.app.adapters.AdapterManager;
import com.dorderel.app.adapters.LineasEngraseAdapter;
import com.dorderel.app.adapters.LineasEngraseAparatoAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.models.User;
import com.dorderel.printing.PrintTicketEngrase;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

public class EngrasesAparatoList extends Activity {
	
	// Parámetros
	public static final String SELECT_ACTION = "SELECT_ACTION";
	/**
	 * Extra and state key for the list kind. fillItems takes the active branch only for
	 * ACTIVE_LIST_TYPE and treats every other value as archived. onCreateContextMenu shows the
	 * print entry only for ARCHIVED_LIST_TYPE.
	 */
	public static final String LIST_TYPE = "LIST_TYPE";
	public static final String PARAM_READONLY = "PARAM_READONLY";
	public static final String PARAM_TIPO = "PARAM_TIPO";
	
	public static final String ID_ENGRASE = "ID_ENGRASE";
	
	public static final int ACTIVE_LIST_TYPE = 1;
	public static final int ARCHIVED_LIST_TYPE = 2;
	
	/**
	 * Any SELECT_ACTION value other than EDIT_SELECT_ACTION makes editEngrase hand the engrase id
	 * back to the caller and finish, instead of opening the editor.
	 */
	public static final int RETURN_ID_SELECT_ACTION = 1;
	public static final int EDIT_SELECT_ACTION = 0;

    /**
     * Context menu item ids, matched one by one in onContextItemSelected.
     */
    private static final int MAP_ID = 2;
    private static final int PRINT_ID = 3;
    private static final int REASIGNAR_OPERARIO_ID = 4;
    private static final int LLAMAR_CLIENTE = 6;
    private static final int OPEN_NAVIGATOR = 8;

    /**
     * Request code for FichaGrupoEngraseActivity. It shares one switch in onActivityResult with
     * IntentIntegrator.REQUEST_CODE, so the two must differ.
     */
    private static final int ACTIVITY_EDIT = 0;
    private static final String TAG = "EngrasesList";
    /**
     * Bundle key under which textFilter survives recreation.
     */
    private static final String VAR_FILTERTEXT = "VAR_FILTERTEXT";

    private int listType = ACTIVE_LIST_TYPE;
    private int returnAction = EDIT_SELECT_ACTION;
    private boolean readOnly;

    private ListView lv;    
    private EditText filterText;

    private Spinner orderListaSpinner;

    private String[] orderList;

    //Almacenar el último filtro utilizado
    private String textFilter = null;

    /**
     * Raw adapter that fillItems replaces on every reload. The click, scan, call, map, print and
     * reassign code all cast it to a concrete adapter class.
     */
    private ArrayAdapter adapter;

    private ImageButton barcodeButton;

    /**
     * Kept across recreation through the PARAM_TIPO key.
     */
    private String paramTipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // State is restored only when both LIST_TYPE and SELECT_ACTION were saved; otherwise the
        // launching intent's extras are used. returnAction is read back as well, so select mode
        // survives recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(EngrasesAparatoList.LIST_TYPE) 
        		&& savedInstanceState.containsKey(SELECT_ACTION)) {
        	listType = savedInstanceState.getInt(EngrasesAparatoList.LIST_TYPE);
        	returnAction = savedInstanceState.getInt(SELECT_ACTION, EDIT_SELECT_ACTION);
        	readOnly = savedInstanceState.getBoolean(PARAM_READONLY, false);
        	textFilter = savedInstanceState.getString(VAR_FILTERTEXT);
        	paramTipo = savedInstanceState.getString(PARAM_TIPO);            	
        } else {
        	// Without an intent or extras the field defaults stay in place: active list, edit
        	// mode, not read-only.
        	Bundle extras = (getIntent() != null) ? getIntent().getExtras() : null;
        	if (extras != null) {
        		// getInt without a default returns 0 when the key is absent. That is neither list
        		// type, so fillItems would take the archived branch.
        		listType = extras.getInt(EngrasesAparatoList.LIST_TYPE);
        		returnAction = extras.getInt(EngrasesAparatoList.SELECT_ACTION, EDIT_SELECT_ACTION);
        		readOnly = extras.getBoolean(PARAM_READONLY, false);
        		paramTipo = extras.getString(PARAM_TIPO);            		
        	}
        }
        
        setContentView(R.layout.engrases_aparato_pending);
        lv = (ListView) findViewById(android.R.id.list);
        // Lets a long press on a row open onCreateContextMenu.
        registerForContextMenu(lv);
        
        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
    		}
    
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    
            // Filtering is skipped until fillItems has built an adapter. The typed text is still
            // only recorded while an adapter exists, and it is what onSaveInstanceState writes.
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                if (adapter != null) {
                	adapter.getFilter().filter(s);   
    				textFilter = (s != null) ? s.toString() : null;
                }
    		}
    	});  

        barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);
        // Read-only mode hides scanning, and it also leaves row taps unwired further down.
        if (readOnly) {
        	barcodeButton.setVisibility(View.GONE);
        } else {
        	barcodeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		            // Starts the ZXing scanner. Its result comes back to onActivityResult under
		            // IntentIntegrator.REQUEST_CODE.
		            IntentIntegrator integrator = new IntentIntegrator(EngrasesAparatoList.this);
		            integrator.initiateScan();
				}
			});
        }

        orderListaSpinner = (Spinner)findViewById(R.id.select_order_engrases);
        // Opciones Order
    	this.orderList = new String[] {
    			"Ordenar por \u00faltima revisi\u00f3n",
    			"Ordenar por c\u00f3digo postal"
    	};
    	
    	// Spinner positions map to the orderType that fillItems passes to
    	// getAllActiveAparatoQuery: 0 orders by last revision, 1 by postal code.
    	ViewUtils.setSpinnerAdapter(this, R.id.select_order_engrases, this.orderList);    	              
        // Changing the order reloads the whole list from the database instead of re-sorting the
        // current adapter.
        orderListaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					fillItems();
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
          });

        if (!readOnly) {
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
					LineasEngraseAparatoAdapter myadapter = (LineasEngraseAparatoAdapter) lv.getAdapter();
	            	String[] item = myadapter.getItem(index);
	            	// Column 1 is the group id. Integer.valueOf throws NumberFormatException if
	            	// the column is not numeric.
	            	int idGrupo = Integer.valueOf(item[1]);
	            	
					// A group id of -1 marks a row that is not a grouped engrase. For example, the
					// row {"57","-1",…} counts as not an engrase, while {"57","12",…} does.
					boolean isEngrase = (idGrupo != -1);
					boolean requerirEditarAviso = DorderelApplication.isRequerirEditarAvisoPorCB();
	            	
					// When configuration requires barcode opening, a non-engrase row only shows a
					// hint and must be opened through the scanner path in onActivityResult.
					if (requerirEditarAviso && !isEngrase) { 
						// Indicar que debe abrir el aviso con el lector de barcode 
						Toast.makeText(EngrasesAparatoList.this, R.string.abrir_con_barcode, Toast.LENGTH_SHORT).show();
					} else {
		            	editEngrase(item[0], idGrupo, null); 
					}
				}
	        });    
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// All five values are written together. onCreate restores from state only when both
    	// LIST_TYPE and SELECT_ACTION are present.
    	outState.putInt(EngrasesAparatoList.LIST_TYPE, listType);
    	outState.putInt(EngrasesAparatoList.SELECT_ACTION, returnAction);
    	outState.putBoolean(PARAM_READONLY, readOnly);
    	outState.putString(VAR_FILTERTEXT, textFilter);
    	outState.putString(PARAM_TIPO, paramTipo);
    }
    
    /**
     * Reloads the list whenever the REFRESH_AVISOS broadcast arrives while the activity is
     * resumed.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            fillItems(); 
        }
    };
    
    @Override
    protected void onResume() {
    	super.onResume();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.dorderel.app.REFRESH_AVISOS");
        // Registered on every resume and unregistered in onPause. The two calls must stay paired,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(intentReceiver, iFilter);

        // The list is rebuilt before the saved filter is written back. setText then fires the
        // TextWatcher, which applies the filter to the new adapter.
        fillItems();

    	// Restablecer el último filtro utilizado
    	if (!StringUtils.isEmpty(textFilter) && filterText != null) {
    		filterText.setText(textFilter);
    	}
    }
    
    @Override
    protected void onPause() {
    	unregisterReceiver(intentReceiver);
    	super.onPause();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The map entry appears in both list types. Archived lists add printing; every other list
        // adds reassign, call and navigation.
        menu.add(0, MAP_ID, 0, R.string.ver_mapa);
        
        if (listType == ARCHIVED_LIST_TYPE) {
        	menu.add(0, PRINT_ID, 1, R.string.imprimir_ticket);
        } else {
        	menu.add(0, REASIGNAR_OPERARIO_ID, 1, R.string.menu_cambiar_operario);
            menu.add(0, LLAMAR_CLIENTE, 3, R.string.llamar_cliente);
            menu.add(0, OPEN_NAVIGATOR, 3, R.string.open_navigator);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row id from the menu info is passed on as the adapter index for the chosen action.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case MAP_ID:
            	showInMap((int)info.id, false);            	
                return true;
            case OPEN_NAVIGATOR:
            	showInMap((int)info.id, true);
            	return true;
            case PRINT_ID:
            	doPrintTicket((int)info.id);
                return true;
            case REASIGNAR_OPERARIO_ID:
            	reassignOperator((int)info.id);
            	return true;
            case LLAMAR_CLIENTE:            	
            	llamarCliente((int)info.id);
            	return true;
        }

        // Ids not handled here fall through to the default Activity handling.
        return super.onContextItemSelected(item);
    }

	/**
	 * Finds the customer phone number in the row and opens the dialer. For one company the number
	 * comes from column 31. Otherwise StringUtils.getServicio takes it from the text in column 24,
	 * using the label "Teléfono: ". An empty result shows a toast and stops.
	 */
	private void llamarCliente(int index) {
		LineasEngraseAparatoAdapter myAdapter = (LineasEngraseAparatoAdapter) adapter;
        String[] item = myAdapter.getItem(index);
        
        String telefono = "";
        if (Company.isTecnolift()) {
			// Telefono de aviso
			telefono = item[31];
		} else {
			telefono = StringUtils.getServicio(item[24], 
					"Tel\u00e9fono: ", true);
		}
        
        if (StringUtils.isEmpty(telefono)) {
        	Toast.makeText(this, 
        			"No se ha indicado ning\u00fan tel\u00e9fono del cliente!", Toast.LENGTH_SHORT).show();
        	return;
        }
        
        startCallIntent(telefono);
	}

	private void startCallIntent(String telefono) {
		// ACTION_DIAL only pre-fills the dialer; the user still places the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + telefono));
		startActivity(callIntent);
	}

	private void doPrintTicket(int index) {
		// Printing is offered only in the archived list, where the adapter is a
		// LineasEngraseAdapter. Its rows carry the group id in column 2, not in column 1 as active
		// rows do.
		LineasEngraseAdapter myAdapter = (LineasEngraseAdapter) adapter;
        String[] item = myAdapter.getItem(index);
        int idGrupo = Integer.valueOf(item[2]);
        doPrintTicketByIdGrupo(idGrupo);
	}
	
	/**
	 * Asks for confirmation before printing the ticket for the group. The dialog is not
	 * cancelable, so only Yes or Cancel closes it. One company uses genericPrint and all others
	 * use print. Any exception from building or printing is shown as a long toast with its
	 * message.
	 */
	private void doPrintTicketByIdGrupo(final int idGrupo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_imprimir_ticket)
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   try {       
		        		    // Imprimir ticket
		        		    PrintTicketEngrase printer = new PrintTicketEngrase(EngrasesAparatoList.this, idGrupo);  	        			   
		        		    if (Company.isExcelsior()) {
		        		    	printer.genericPrint();
		        		    } else {
		        		    	printer.print();	
		        		    }
		                } catch (Exception ex) {
		                	Toast.makeText(EngrasesAparatoList.this, ex.getMessage(), Toast.LENGTH_LONG).show();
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
	
	private void fillItems() {
		String codigoOp = DorderelApplication.getCodigoOperario();
        // Without a logged-in operator code the method returns before touching the views, so the
        // current adapter and list stay as they were.
        if (codigoOp == null) return;

        if ((listType == ACTIVE_LIST_TYPE) ){
    		if (!readOnly) {
    			// Scanner visibility follows the global barcode setting on every reload, except in
    			// read-only mode, where onCreate has already hidden the button.
    			barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);
    		}
    	
        	// orderType stays -1 only if orderList is null. onCreate always sets orderList, so
        	// normally the spinner position is used.
        	int orderType = -1;
        	if (this.orderList != null) {
            	this.orderListaSpinner.setVisibility(View.VISIBLE);
            	orderType = orderListaSpinner.getSelectedItemPosition();
        	}
        	
        	List items = DataContext.getEngrases().getAllActiveAparatoQuery(codigoOp, orderType, null);
        	
        	
        	adapter = AdapterManager.getLineaEngraseAdapter(this, items);
        	// Active rows use LineasEngraseAparatoAdapter, the class that the tap, scan, call, map
        	// and reassign code cast the adapter to.
        	adapter = new LineasEngraseAparatoAdapter(this, R.layout.engrases_pending_row_apm, items);
        	
        } else {
        	barcodeButton.setVisibility(View.GONE);
        	orderListaSpinner.setVisibility(View.GONE);
        	
        	// The archived window is company specific: "-90 days" for one company, "-30 days" for
        	// another, and null for the rest. It is passed as given to getAllArchived.
        	String filtroData = null;
        	if (Company.isCamprubi()) {
				filtroData = "-90 days";
			} else if (Company.isVilber()) {
				filtroData = "-30 days";
			}
        	List items = DataContext.getEngrases().getAllArchived(
        			codigoOp, 
        			Company.isSamar(), 
        			filtroData, 
        			null);
        	adapter = new LineasEngraseAdapter(this, R.layout.engrases_row, items, 2, 
					-1, false, false, false, false, 
					 Company.isPuertas() || Company.isMaquinas(), 
					 !Company.isAlapont(),
					 false,
					 Company.isLevagalia() || Company.isVertitec() || Company.isErsce() || Company.isSigma(),
					 13);

        	// Campo del numero de parte
        	LineasEngraseAdapter castAdapter = (LineasEngraseAdapter) adapter;
        	// Tells the archived adapter that row column 10 holds the part number.
        	castAdapter.setNumParteDorderelField(10);
        } 
        
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Reloading first means the barcode lookup below searches the current pending rows,
        // including changes made in the editor that just closed.
        fillItems();
        
    	switch (requestCode) {
    		case IntentIntegrator.REQUEST_CODE:
            	IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    	        BarcodeInfo info = new BarcodeInfo(result);
    	        if (info.isValid()) { 	        	
    	        	LineasEngraseAparatoAdapter myAdapter = (LineasEngraseAparatoAdapter) adapter;
    	        	// Matches the scanned device code against the active rows. On a hit, the row's
    	        	// engrase id and group id open the editor, with the raw barcode forwarded.
    	        	String[] engrase = myAdapter.findByCodigoAparato(info.getCodigoAparato());
    	        	
    	        	if (engrase != null) {
    	        		int idGrupo = Integer.valueOf(engrase[1]);
    					editEngrase(engrase[0], idGrupo, info.getBarcode());
    	        	} else {
    	        		// No pending row has the scanned device code, so the toast names the code.
    	        		Toast.makeText(this, 
    	        			getString(R.string.toast_aparato) 
    	        			+ " " 
    	        			+ info.getCodigoAparato()
    	        			+ " " 
    	        			+ getString(R.string.toast_aparato_engrase), 
    	        			Toast.LENGTH_LONG).show();
    	        	}
    	        } else {
    	        	Toast.makeText(this, 
    	        	       R.string.invalid_barcode,
    	        	       Toast.LENGTH_LONG).show();
    	        }
    			break;
    		case ACTIVITY_EDIT:
    			// Only a successful edit with result data triggers the optional ticket and the
    			// sync.
    			if (resultCode == RESULT_OK && intent != null) {
    				if (DorderelApplication.isImprimirTicketEngrases()) {
    					// A missing RESULT_ID gives -1. The check below then skips printing but
    					// still runs syncAll.
    					int idGrupo = intent.getIntExtra("RESULT_ID", -1);
    					if (idGrupo > 0) {
    						doPrintTicketByIdGrupo(idGrupo);
    					}
    				}
    				
    				ViewUtils.syncAll(this);
    			}
    			break;    			
    		default:
    			break;
    	}
    }

	/**
	 * Opens an engrase for editing or returns it to the caller. It first refuses while clock-in
	 * records are open, when that check is enabled. It then stops if GPS is required and
	 * ViewUtils.checkGpsEnabled fails. Next it builds an Engrase through createEngrase(idEngrase,
	 * 0). In edit mode it starts FichaGrupoEngraseActivity for an ACTIVITY_EDIT result; in select
	 * mode it returns the engrase id with RESULT_OK and finishes.
	 */
	private void editEngrase(String idEngrase, int idGrupo, String barcode) {
    	if (DorderelApplication.checkFichajesAbiertos()) {
    		if (DataContext.getFichajes().hasFichajesAbiertos()) {
    			Toast.makeText(EngrasesAparatoList.this, R.string.msg_fichaje_opened, Toast.LENGTH_SHORT).show();
            	return;
    		}
    	}
    	
    	// Comprobar localizacion Gps si fuera necesario
    	if (GPSConfig.isRequerirGpsOnEdit()) {
	        if (!ViewUtils.checkGpsEnabled(EngrasesAparatoList.this)) {
	        	return;
	        }
    	}    	
    	
    	// Crear el engrase genérico:
    	Engrase engrase = DataContext.getEngrases().createEngrase(idEngrase, 0);
    	
        if (returnAction == EDIT_SELECT_ACTION) {
            Intent i = new Intent(this, FichaGrupoEngraseActivity.class);
            i.putExtra(ID_ENGRASE, engrase.getId());
            if (idGrupo > 0) {
	            i.putExtra("ID_GRUPO", idGrupo);
            }	
            i.putExtra("ID_GRUPO", idGrupo);
            
            // The barcode is null for row taps and holds the scanned text when the call comes from
            // the scanner path.
            i.putExtra("BARCODE", barcode);
            
            startActivityForResult(i, ACTIVITY_EDIT);
        } else {
        	Intent intent = new Intent();
        	intent.putExtra(ID_ENGRASE, engrase.getId());
			// The caller receives the id of the engrase created here under ID_ENGRASE.
			setResult(RESULT_OK, intent);
			finish();
        }
    }
	
    /**
     * Lets the user move an engrase to another operator in the same delegation. One company blocks
     * this outright. Engrases with a negative idEngrase are refused. The user list gets a "*"
     * entry at the top, which assigns the engrase to the zone. Choosing the current operator,
     * compared without case, does nothing. Any other choice asks for confirmation, calls
     * SyncData.changeUser and reloads the list if that returns true.
     */
    private void reassignOperator(int index) {
    	if (Company.isInapelsa()) {    		
    		// en principio no se pueden reasignar	
    		Toast.makeText(this, R.string.engrase_no_reasignable, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	try {
        	LineasEngraseAparatoAdapter myAdapter = (LineasEngraseAparatoAdapter) adapter;
            String[] item = myAdapter.getItem(index);

        	// Column 0 holds the engrase id that is looked up in the database. If no record is
        	// found, the method returns silently.
        	final Engrase engrase = DataContext.getEngrases().getById(Integer.valueOf(item[0]));
        	if (engrase == null) return;
        	
        	if (engrase.getIdEngrase() < 0) {
        		Toast.makeText(this, R.string.engrase_no_reasignable2, Toast.LENGTH_LONG).show();
            	return;        		
        	}
        	
        	final List<User> users = DataContext.getUsers().getAllBySameDelegacion(engrase.getCodigoOperario());        
        	if (users == null) return;
        	
        	// Añadir opción para quitarle los "engrases" al operario y que todo se cree como pendiente 
        	// y estar así visible para todo el mundo con el filtro de la zona	
        	User noOp = new User();
        	noOp.setUsername("*");
        	noOp.setName(getString(R.string.asign_zona_apa));
        	// The pseudo-user is inserted before getFriendlyList builds the labels, so the dialog
        	// index "which" lines up with users.get(which).
        	users.add(0, noOp);

        	String[] items = DataContext.getUsers().getFriendlyList(users);             			

        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(getString(R.string.operario_seleccion));
        	builder.setItems(items, new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int which) {
        	    	final User user = users.get(which);
        	    	if (user == null 
        	    			|| engrase.getCodigoOperario().equalsIgnoreCase(user.getUsername())) {
        	    		return;
        	    	} 

        	    	// "*" gets the zone-assignment question. A real user gets the other question
        	    	// followed by that username and "?".
        	    	String message = (StringUtils.isEquals(user.getUsername(), "*") ? 
    	        			EngrasesAparatoList.this.getString(R.string.engrase_reasign_pregunta) : 
    	        			EngrasesAparatoList.this.getString(R.string.engrase_reasign_pregunta2) + user.getUsername() + "?");
        	        
    				AlertDialog.Builder builder = new AlertDialog.Builder(EngrasesAparatoList.this);
    				builder.setMessage(message)
    				       .setCancelable(false)
    				       .setIcon(android.R.drawable.ic_dialog_alert)
    				       .setPositiveButton(EngrasesAparatoList.this.getString(R.string.si), new DialogInterface.OnClickListener() {
    				           public void onClick(DialogInterface dialog, int id) {
    				        		// The list is reloaded only when changeUser reports success.
    				        		if (new SyncData(EngrasesAparatoList.this).changeUser(engrase, user)) {
    				        			fillItems();	
    				        		}
    				           }
    				       })
    				       .setNegativeButton(EngrasesAparatoList.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
    				           public void onClick(DialogInterface dialog, int id) {
    				                dialog.cancel();
    				           }
    				       });
    				builder.create().show();        				      			       
        	    }
        	});

        	AlertDialog alert = builder.create();
        	alert.show();	        			        
    	} catch (Exception ex) {
    		Toast.makeText(
    				this,  
    				getString(R.string.engrase_no_reasignable3) 
    				+ "\n" + getString(R.string.comp_cobertura),
    				Toast.LENGTH_LONG).show();
    		Log.e(TAG, ex);
    	}
	}
    
    /**
     * Opens a map for the row's device. Column 4 is the device code, and columns 5 and 6 are
     * joined with a comma as the address. With directions set, stored device coordinates replace
     * the address when both are non-zero, for example 41.38 and 2.17 become "41.38,2.17", and a
     * Google Maps navigation intent is started. Otherwise MapViewActivity opens with view_type 0,
     * the device code and the address.
     */
    private void showInMap(int index, boolean directions) {
    	LineasEngraseAparatoAdapter myAdapter = (LineasEngraseAparatoAdapter) adapter;
        String[] item = myAdapter.getItem(index);
        
    	String codigoAparato = item[4];
    	String address = String.format("%s,%s", 
    			item[5],
    			item[6]);
    	
    	if (codigoAparato != null || address != null) {
    		
    		Intent intent = null;
    		
    		if (directions) {
    			String latitud = null;
    			String longitud = null;
    			
    			Aparato a = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
    			if (a != null) {
    				double latitudValue = a.getLatitud();
    				double longitudValue = a.getLongitud();
	    			// A coordinate of exactly 0 on either axis is treated as unset, so the text
	    			// address is used instead.
	    			if (latitudValue != 0 && longitudValue != 0) {
	    				latitud = String.valueOf(latitudValue);
	    				longitud = String.valueOf(longitudValue);
	    			}
    			}
			
    			if (latitud != null && longitud != null) {
    				address = latitud + "," + longitud;
    			} 
    			
    			String uri = "google.navigation:q=" + address;
    			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    			// Limits the navigation intent to the Google Maps app.
    			intent.setPackage("com.google.android.apps.maps");
    		} else {
    			intent = new Intent(this, MapViewActivity.class);
    			intent.putExtra("view_type", 0);
    			intent.putExtra("codigoAparato", codigoAparato);
    			intent.putExtra("address", address);
    		}
    		startActivity(intent);
    	}
    }
}
