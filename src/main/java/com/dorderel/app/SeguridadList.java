/*
 * Shows an operator's security records as a filterable list of apparatus rows, either active or
 * archived, and opens the edit screen for one of them. onCreate wires the views and reads the list
 * type, and fillItems reloads rows from DataContext into a new LineasSeguridadAdapter. That reload
 * runs on resume, on spinner changes, on a REFRESH_AVISOS broadcast and on every activity result.
 * Rows open by tap, apparatus picker, NFC read or barcode scan, and each path ends in
 * editSeguridad. A long press offers a map, notes and, for one Company flag, operator
 * reassignment.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorderel.app.adapters.LineasSeguridadAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

public class SeguridadList extends Activity {

	private static final String TAG = "SeguridadList";
	/**
	 * Context-menu item ids; SELECT_APARATO is reused as the request code for the apparatus
	 * picker.
	 */
	private static final int MAP_ID = Menu.FIRST + 1;
	private static final int VER_OBSERVACIONES = Menu.FIRST + 2;
	private static final int REASIGNAR_OPERARIO_ID = Menu.FIRST + 3;
	private static final int SELECT_APARATO = Menu.FIRST + 5;
	/**
	 * Request code for the edit screen; its result only triggers the reload done at the top of
	 * onActivityResult.
	 */
	private static final int ACTIVITY_EDIT = 0;

	/**
	 * Extra and saved-state key carrying ACTIVE_LIST_TYPE or ARCHIVED_LIST_TYPE; any value other
	 * than ACTIVE_LIST_TYPE makes fillItems take the archived branch.
	 */
	public static final String LIST_TYPE = "LIST_TYPE";
	public static final String  SELECT_ACTION = "SELECT_ACTION";
	public static final String ID_SEGURIDAD = "ID_SEGURIDAD";
	public static final int EDIT_SELECT_ACTION = 0;
	public static final int RETURN_ID_SELECT_ACTION = 1;
	public static final int ARCHIVED_LIST_TYPE = 2;
	public static final int ACTIVE_LIST_TYPE = 1;

	private EditText filterText;
	private ImageButton barcodeButton;
	private ImageButton nfcButton;
	private ImageButton aparatoButton;
	private ListView lv;
	/**
	 * Stays on the active list when neither the saved state nor the launch extras set it.
	 */
	private int listType = ACTIVE_LIST_TYPE;
	/**
	 * Replaced on every fillItems call; the filter watcher, context menu and result handlers all
	 * read whichever adapter is current, casting it to LineasSeguridadAdapter.
	 */
	private ArrayAdapter adapter;
	private Spinner listaSpinner;
	
	/**
	 * Reloads the list when the REFRESH_AVISOS broadcast arrives; it is only registered between
	 * onResume and onPause.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {		
		@Override
        public void onReceive(Context context, Intent intent) {
			fillItems();
		}	
	};	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	
		// Saved state is used only when it holds both LIST_TYPE and SELECT_ACTION; otherwise
		// listType comes from the launch extras, where a missing LIST_TYPE extra gives 0 from
		// getInt.
		if ( savedInstanceState != null && savedInstanceState.containsKey(LIST_TYPE) && savedInstanceState.containsKey(SELECT_ACTION)) {
			listType = savedInstanceState.getInt(LIST_TYPE);
		} else {
			if( getIntent() != null ){
				Bundle bundle = getIntent().getExtras();
				if( bundle != null )
					listType = bundle.getInt(LIST_TYPE);
			}
		}		
				
    	setContentView(R.layout.seguridad_pending);
    	lv = (ListView) findViewById(android.R.id.list);
        // Registering the list lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);       
        
        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter stays null until the first fillItems, so typing before then filters
				// nothing.
				if( adapter != null )
					adapter.getFilter().filter(s);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
        
        barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);
        barcodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the scanner activity; only the active list shows this button.
				new IntentIntegrator(SeguridadList.this).initiateScan();
				
			}
		});
              
        nfcButton = (ImageButton) findViewById(R.id.btnNFC);
		nfcButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(SeguridadList.this,
						NFCReaderActivity.class);
				// 500 is the request code matched by the NFC case in onActivityResult.
				startActivityForResult(i, 500);
			}
		});
		nfcButton.setVisibility(Company.hasNFC() ? View.VISIBLE : View.GONE);


        aparatoButton = (ImageButton) findViewById(R.id.btnSelectAparato);
		aparatoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SeguridadList.this,
						 AparatosActivity.class);
				i.putExtra("CREATE_ONLY", false);
	     		// For these Company flags the picker gets a condition limiting it to apparatus
	     		// whose boteGrasaEnCM is not zero.
	     		if (Company.isAag() || Company.isEmr() || Company.isAveho() || Company.isAfem() || Company.isA2a() || Company.isEuroAscenseurs()) {
	     			i.putExtra("PARAM_CUSTOM_WHERE", " boteGrasaEnCM <> 0");
	     		}
				startActivityForResult(i, SELECT_APARATO);
			}
		});	
        
        listaSpinner = (Spinner) findViewById(R.id.select_lista_engrases);
        if( Company.isAcaf() )
           ViewUtils.fillSpinner(this, R.id.select_lista_engrases, R.array.select_lista_cds_acaf_array);
        // Preselects the third entry, so the spinner's array needs at least three items; fillItems
        // passes this position to getAllActiveQuery.
        listaSpinner.setSelection(2);
        listaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            	fillItems(); 
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {        		
        		LineasSeguridadAdapter lineasSeguridadAdatper = (LineasSeguridadAdapter) lv.getAdapter();
        		String[] item = lineasSeguridadAdatper.getItem(position);
        		
        		// A row counts as barcode-only when the list is active, the Company flag tested
        		// here is set and column 10 equals "0001"; if the application also requires
        		// barcode editing, a tap only shows a hint.
        		boolean aCodigoBarras = (listType == ACTIVE_LIST_TYPE) && Company.isLoire() && StringUtils.isEquals(item[10], "0001");
        		
				if ( DorderelApplication.isRequerirEditarAvisoPorCB() && aCodigoBarras ) {
					Toast.makeText(SeguridadList.this, R.string.abrir_con_barcode, Toast.LENGTH_SHORT).show();					
	     		} else {  
	     			// Column 1 holds the security id as text and column 0 the apparatus code.
	     			int idSeguridad = Integer.valueOf(item[1]);
	     			editSeguridad(item[0], idSeguridad, null);
	     		}	                 
        	}
        });       
    }
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Only the list type is saved across recreation.
    	outState.putInt(LIST_TYPE, listType);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	 
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.dorderel.app.REFRESH_AVISOS");
    	// Registered here and unregistered in onPause so the calls stay paired; unregistering a
    	// receiver that was never registered throws.
    	this.registerReceiver(intentReceiver, filter);  
    	
    	// Reloading on every resume picks up changes made in other screens.
    	fillItems();
    }

	@Override
    protected void onPause() {
    	this.unregisterReceiver(intentReceiver);
    	super.onPause();  	
    }   
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);		
		menu.add(0, MAP_ID, 0, R.string.ver_mapa);
		menu.add(0, VER_OBSERVACIONES, 1, R.string.observaciones_pda);
		
		// The reassign entry exists only under this Company flag, so REASIGNAR_OPERARIO_ID can be
		// selected only then.
		if( Company.isAcaf() ) {
			menu.add(0, REASIGNAR_OPERARIO_ID, 1, R.string.menu_cambiar_operario);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case MAP_ID:
			// Each handler gets the row id from the menu info and uses it to fetch the row from
			// the current adapter.
			showInMap((int) info.id);
			return true;
		case REASIGNAR_OPERARIO_ID:
			reassignOperator((int) info.id);
			return true;
		case VER_OBSERVACIONES:
			verObservaciones((int) info.id);
			return true;
		}
		return super.onContextItemSelected(item);
	}
		
	private void fillItems() {   	
    	// Nothing loads until an operator code is set, which leaves any previous adapter in place.
    	String codigoOperario = DorderelApplication.getCodigoOperario();
    	if( codigoOperario == null )
    		return;

		// Clearing the search box makes the new list start unfiltered; it also fires onTextChanged
		// on the old adapter before it is replaced.
		if (filterText != null)
        	filterText.setText(null);
		
    	if( listType == ACTIVE_LIST_TYPE ) {
	    	listaSpinner.setVisibility(Company.isLoire() ? View.GONE : View.VISIBLE);
    		// The spinner position picks which active query variant DataContext runs; when the
    		// spinner is hidden its last position is still used.
    		int selected =  listaSpinner.getSelectedItemPosition();
     		
     		barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);
     		nfcButton.setVisibility(Company.hasNFC() ? View.VISIBLE : View.GONE);
     		aparatoButton.setVisibility(View.VISIBLE);
     		List<String[]> rows = DataContext.getLineaSeguridad().getAllActiveQuery(codigoOperario, selected);
    		// The last argument false goes with the active row layout; the archived branch passes
    		// true with a different layout.
    		adapter = new LineasSeguridadAdapter(this, R.layout.engrases_pending_row, rows, false);
     	} else {
     		// Archived rows cannot be opened by barcode, NFC or picker, so those buttons are
     		// hidden.
     		listaSpinner.setVisibility(Company.isLoire() ? View.GONE : View.VISIBLE);
            barcodeButton.setVisibility(View.GONE);
            nfcButton.setVisibility(View.GONE);
            aparatoButton.setVisibility(View.GONE);
            List<String[]> rows = DataContext.getLineaSeguridad().getAllArchived(codigoOperario);
    		adapter = new LineasSeguridadAdapter(this, R.layout.engrases_row, rows, true);     		
     	}
    	
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
		
	private void reassignOperator(int position) {

		try {
			String[] item = ((LineasSeguridadAdapter) adapter).getItem(position);
			String codigoAparato = item[0];

			// Each choice is split on '-', and the piece after the first '-' becomes the new zone.
			final String[] items = DataContext.getUsers().getOperarioYZona();

			final Aparato apa = DataContext.getAparatos().getByCodigoAparato(
					codigoAparato);
			// Without choices, without the apparatus or without its current zone, the method
			// returns silently and no dialog is shown.
			if (items == null || items.length == 0 || apa == null
					|| StringUtils.isEmpty(apa.getCodigoZona())) {

				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SeguridadList.this);
			builder.setTitle(getString(R.string.operario_seleccion));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item1) {
					// For example "OP7 - 12" splits into "OP7 " and " 12", giving zone "12"; an
					// entry with no '-' is ignored.
					String[] opItem = items[item1].split("-");
					if (opItem.length > 1) {
						final String newZona = opItem[1].trim();

						// The zone update runs off the UI thread; onPostExecute runs on it and
						// reloads the list only when updateZona reports true.
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								SyncData sync = new SyncData(
										SeguridadList.this);
								return sync.updateZona(apa.getCodigoAparato(),
										apa.getCodigoZona(), newZona);
							}

							protected void onPostExecute(Boolean result) {
								if (result) {
									fillItems();
								}
							}
						}.execute();
					}
				}

			});

			builder.create().show();
		} catch (Exception ex) {
			// Failures while preparing the dialog are shown as a toast and logged; errors inside
			// the background task are not caught here.
			Toast.makeText(this, R.string.avisos_reasign_error, Toast.LENGTH_LONG).show();
			Log.e(TAG, ex);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloading before the switch means the lookups below search freshly loaded rows, and the
		// edit screen's result needs no case of its own.
		fillItems();
		
        switch (requestCode) {
        case SELECT_APARATO:{
            if (resultCode == RESULT_OK) {
                String codigoAparato = intent.getStringExtra("CodigoAparato");
                String barcode = intent.getStringExtra("BARCODE");
                
                // Under this Company flag, a picked apparatus whose del code is "0001" cannot be
                // opened without a barcode.
                if (Company.isLoire() && StringUtils.isEmpty(barcode) &&  StringUtils.isEquals(DataContext.getAparatos().getByCodigoAparato(codigoAparato).getCodigoDel(), "0001")) {
					Toast.makeText(this, R.string.abrir_con_barcode, Toast.LENGTH_SHORT).show();
                } else {                    
                	// Passing -1 makes editSeguridad omit the security id, so the edit screen gets
                	// only the apparatus code and barcode.
                	editSeguridad(codigoAparato, -1, barcode);
                }
             } 
            break;
        }
        case 500:{
            if (resultCode == RESULT_OK) {
                String codigoAparato = intent.getStringExtra("Codigo");
    			// The NFC reader returns an apparatus code, and only apparatus already in the
    			// current list can be opened this way.
    			String[] item = ((LineasSeguridadAdapter) adapter).findByCodigoAparato(codigoAparato);
    			
    			if (item != null) {
    				int idSeguridad = Integer.valueOf(item[1]);
    				editSeguridad(item[0], idSeguridad, codigoAparato);
                } else {
                	Toast.makeText(this, "L´appareil " + codigoAparato + " ne pas dans la liste", Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
        // The IntentIntegrator scan started from the barcode button comes back here.
        case IntentIntegrator.REQUEST_CODE: { //Si la lista es de activos, se puede pasar por código de barras, no así en la lista de mantenimientos ejecutados
        	// Scan results are ignored on the archived list.
        	if(listType != ARCHIVED_LIST_TYPE) {
        		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        		BarcodeInfo barcodeInfo = new BarcodeInfo(result);
        		// BarcodeInfo wraps the parsed scan; when it is not valid, the generic error toast
        		// is shown.
        		if (barcodeInfo.isValid()) {
        			String[] item = ((LineasSeguridadAdapter) adapter).findByCodigoAparato(barcodeInfo.getCodigoAparato());
        			
        			if (item != null) {
        				int idSeguridad = Integer.valueOf(item[1]);
        				editSeguridad(item[0], idSeguridad, barcodeInfo.getBarcode());
        			} else {
		    			Toast.makeText(this, "L´appareil " + barcodeInfo.getCodigoAparato() + " n'est pas dans la liste" , Toast.LENGTH_LONG).show();
        			}
		        
        		} else {
		    		Toast.makeText(this, "Código de barras inválido", Toast.LENGTH_LONG).show();
        		}
        	}
    	}
        }
    }
		
	private void editSeguridad(String codigoAparato, int idSeguridad, String barcode) {
		Intent i = new Intent(SeguridadList.this, FichaSeguridadActivity.class);
	    i.putExtra("CODIGO_APARATO", codigoAparato);		
		// Ids of zero or less, such as the -1 from the picker, leave the extra out.
		if (idSeguridad > 0) {
			i.putExtra("PARAM_ID_SEGURIDAD", idSeguridad);
		}
		
		// BARCODE is null for a tapped row, the scanned barcode after a scan, and the read code
		// when opened from NFC.
		i.putExtra("BARCODE", barcode);
		startActivityForResult(i, ACTIVITY_EDIT);
	}
	
	private void showInMap(int position) {
  		String item[] = ((LineasSeguridadAdapter) adapter).getItem(position);
  		String codigoAparato = item[0];
  		// Columns 3 and 4 are joined with a comma to form the address passed to the map, for
  		// example "A,B".
  		String address = String.format("%s,%s", item[3], item[4]);
			
		if( codigoAparato != null || address != null){
	        Intent mapIntent = new Intent(SeguridadList.this, MapViewActivity.class);
	        mapIntent.putExtra("view_type", 0);
	        mapIntent.putExtra("codigoAparato", codigoAparato);
	        mapIntent.putExtra("address", address);
	        startActivity(mapIntent);		            	
		}
	}

  	private void verObservaciones(int position){
  		String item[] = ((LineasSeguridadAdapter) adapter).getItem(position);
  		
  		// Shows the notes of the apparatus in column 0 through the shared ViewUtils helper.
  		ViewUtils.viewObservacionesAparato(this, item[0]);
  	}
  	
}
