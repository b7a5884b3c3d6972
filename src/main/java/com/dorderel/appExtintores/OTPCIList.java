/*
 * Shows the technician's fire-protection work orders as a filterable list, either pending ones or
 * archived ones depending on the LIST_TYPE extra, and opens the order screen for a tapped row, a
 * scanned barcode or a delivery-note import. The list is rebuilt by fillItems from the local
 * DataContext in onResume, on spinner changes, after any returned activity and on the
 * REFRESH_AVISOS broadcast. Each rebuild replaces the adapter, so the text filter must be
 * reapplied. Rows are string arrays where index 0 is the order id, 1 the line id, 4 the equipment
 * code, and 5 and 6 the address parts.
 */
package com.dorderel.appExtintores;

import android.app.AlertDialog;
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
import android.text.InputType;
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

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.MapViewActivity;
import com.dorderel.app.R;
import com.dorderel.app.VerTrabajosOTList;
import com.dorderel.appExtintores.adapters.OTPCIAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.pci.OTPCI;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

public class OTPCIList extends ListActivity {

	/**
	 * Extra key that selects the list mode. Only the value 1 gives the active list; any other
	 * value, including the 0 that getInt returns when the key is absent, falls into fillItems'
	 * archived branch.
	 */
	public static final String LIST_TYPE="LIST_TYPE";
	public static final int ACTIVE_LIST_TYPE=1;
	public static final int ARCHIVED_LIST_TYPE=2;
	private static final String TAG = "OrdenesTrabajoList.java";
	private int listType=ACTIVE_LIST_TYPE;
	private EditText filterText;
	/**
	 * Null until the first fillItems call, then replaced by a new OTPCIAdapter on every refresh;
	 * the text watcher and onResume check it before filtering.
	 */
	private ArrayAdapter adapter=null;
	private ListView lv;
	private ImageButton barcodeButton;
	private Spinner pendientesSpinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		
		// Without extras the default active mode is kept.
		if (extras!=null) {
			listType=extras.getInt(LIST_TYPE);
		}
		
		setContentView(R.layout.otpci_list);
        
		lv = (ListView) findViewById(android.R.id.list);

		// Enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		//---------------- inicialización del filtro de texto
		filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(new TextWatcher() {
        	
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
        		// Typing can happen before fillItems has built an adapter, hence the null check.
        		if (adapter!=null)
                	adapter.getFilter().filter(s);
            }
        });
		//----------------
        
        //---------------- inicialización del botón de código de barras
        barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);
        barcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				   // Launches the ZXing scanner; its result comes back to onActivityResult under
				   // IntentIntegrator.REQUEST_CODE.
				   IntentIntegrator integrator = new IntentIntegrator(OTPCIList.this);
				   integrator.initiateScan();				
			}
        });
        
        //---------------- Inicialización del botón de importación a partir de albarán (solo para Gallex)
     	if (Company.isGallex() && listType==ACTIVE_LIST_TYPE) {
     		ImageButton btnSelectAlbaran=(ImageButton) findViewById(R.id.btnSelectAlbaran);
     		btnSelectAlbaran.setVisibility(View.VISIBLE);
     		btnSelectAlbaran.setOnClickListener(new View.OnClickListener() {
     			
 				@Override
 				public void onClick(View view) {
 					importFromAlbaran();		
 				}
 	        });
     	}
         
        //---------------- Al pulsar en cada fila
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(final AdapterView<?> parent, final View item, final int position, final long id)
            {
            	String[] row=((OTPCIAdapter) lv.getAdapter()).getItem(position);
        		int idOT=Integer.parseInt(row[0]);    	        		
        		int idLinea=Integer.parseInt(row[1]);		    		
        		// A row counts as closed when its line id is anything other than -1; for example
        		// row[1]="-1" gives false.
        		boolean isOTCerrada=(Integer.parseInt(row[1])==-1)?false:true;
        		
        		// When barcode editing is required, an open row that has an equipment code in
        		// row[4] cannot be opened by tapping; the user is told to scan instead.
        		if ((DorderelApplication.isRequerirEditarAvisoPorCB() || Company.isOmega()) && !isOTCerrada && !StringUtils.isEmpty(row[4])) {
        			Toast.makeText(OTPCIList.this, R.string.msg_error_abrir_ot, Toast.LENGTH_SHORT).show();
        		} else {
        			editOrdenTrabajo(idOT, idLinea, null);
        		}
            }
        });
 
        //----------- Filtro pendientes (solo en ATP)
        pendientesSpinner=(Spinner) findViewById(R.id.select_filter_pendientes_otpci);
        pendientesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Changing the due-date filter rebuilds the list with the new spinner position.
				fillItems();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });
	}

    @Override
	protected void onResume() {
 		// Registered here and unregistered in onPause so that broadcasts only refresh a visible
 		// list; the two calls must stay paired, because unregistering a receiver that was never
 		// registered throws.
 		IntentFilter filter = new IntentFilter();
 		filter.addAction("com.dorderel.app.REFRESH_AVISOS");
 		registerReceiver(intentReceiver, filter);
		 
 		fillItems();
 		
 		// fillItems installs a fresh, unfiltered adapter, so any text still in the search box is
 		// applied again.
 		if (adapter!=null && !StringUtils.isEmpty(filterText.getText().toString())) {
        	adapter.getFilter().filter(filterText.getText().toString());
 		}
 		
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(intentReceiver);
		super.onPause();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Only the map and call entries are offered; the item ids come from the constants below.
		menu.add(0, GOOGLE_MAP_ID, 1, R.string.ver_google_maps);
		menu.add(0, LLAMAR_ID, 3, R.string.llamar_tel_contacto);		
	}
	
    private static final int ACTIVITY_EDIT=0;
    private static final int MAP_ID = 3;
    private static final int VER_TRABAJOS_ID = 2;
    private static final int GOOGLE_MAP_ID = 4;
    private static final int LLAMAR_ID = 5;
        
    @Override
    public boolean onContextItemSelected(MenuItem item) {
		// info.id is passed on as the row position, which the helpers use to index the adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()) {
        case VER_TRABAJOS_ID:
        	verTrabajos((int)info.id);
            return true;        
        case GOOGLE_MAP_ID:
        	showInMap((int)info.id, true);
        	return true;
        case LLAMAR_ID:
        	llamarContacto((int)info.id);
        	return true;
        case MAP_ID:
        	showInMap((int)info.id, false);
        	return true;
        }
        return super.onContextItemSelected(item);
    }

	/**
	 * Rebuilds the adapter from the database for the current mode and operator.
	 */
	private void fillItems() {
		List list=null;
				
 		String codigoOperario = DorderelApplication.getCodigoOperario();
 		// With no logged-in operator nothing is queried, and the previous adapter, possibly null,
 		// stays in place.
 		if( codigoOperario==null) {
 			return;
 		}

 		if (listType==ACTIVE_LIST_TYPE) {
 			barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo()?View.VISIBLE:View.GONE);
 			
 			//---- filtros de fecha programada (solo en ATP)
 			int selectedFilterPendientes=0;
 			if (Company.isAtp()) {
 				pendientesSpinner.setVisibility(View.VISIBLE);
 				selectedFilterPendientes=pendientesSpinner.getSelectedItemPosition();
 			}
 			
 			// For the company checked below this general query is replaced by the date-filtered
 			// one, which takes the spinner position (0 when the spinner is not used).
 			list=DataContext.getOTPCI().getAllActiveQuery(codigoOperario);

 			if (Company.isAtp())
 				list=DataContext.getOTPCI().getAllActiveQueryByDateFilter(codigoOperario, selectedFilterPendientes);
 
 			// The last constructor argument marks archived rows: false here, true in the archived
 			// branch.
 			adapter = new OTPCIAdapter(this,R.layout.otpci_row, list, false);
 		} else {
 			barcodeButton.setVisibility(View.GONE);
 			list=DataContext.getOTPCI().getAllArchived(codigoOperario);

 			adapter = new OTPCIAdapter(this,R.layout.otpci_row, list, true);
 		}
           
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();       
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any returning activity, the order screen included, triggers a reload, so the barcode
		// lookup below searches current rows.
		fillItems();
		
		if (requestCode == IntentIntegrator.REQUEST_CODE && listType==ACTIVE_LIST_TYPE) {
			
		    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		    BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);

		    if (barcodeInfo.isValid()) {
		    	String codigoAparato=null;
		    	
		    	// An order barcode is resolved to the equipment of that order, but only while the
		    	// order has no end date; any other barcode carries the equipment code directly.
		    	if (barcodeInfo.isOT()) {
		    		int idOT=Integer.parseInt(barcodeInfo.getCodigo());
		    		OTPCI ot=DataContext.getOTPCI().getById(idOT);
		    		if (ot!=null && ot.getFechaFin()==null)
		    			codigoAparato=ot.getCodigoAparato();
		    	} else {
		    		codigoAparato=barcodeInfo.getCodigoAparato();
		    	}
		    	
		    	
		    	int idOT=-1, idLinea=-1;
		    	if (codigoAparato!=null) {
			   		// The scanned equipment must match a row of the current list; otherwise idOT
			   		// stays -1 and the toast reports it as not pending.
			   		String[] row=((OTPCIAdapter) adapter).findByCodigoAparato(codigoAparato);
	
			   		if (row!=null) {
			   			idOT=Integer.parseInt(row[0]);
			   			idLinea=Integer.parseInt(row[1]);
			   		} else {
			   			idOT=-1;
			   			idLinea=-1;
			   		}
		    	}
		   		
		   		if (idOT>=0) {
		   			editOrdenTrabajo(idOT, idLinea, barcodeInfo.getBarcode());
		   		} else {
			    	Toast.makeText(this, "La instalación "+barcodeInfo.getCodigoAparato()+" no está en la lista de órdenes pendientes", Toast.LENGTH_LONG).show();
		   		}
		   		
		    } else {
		    	Toast.makeText(this, "Código de barras inválido", Toast.LENGTH_LONG).show();
		    }
		} 
	}
		
	/**
	 * Opens the order form for result, so onActivityResult refreshes the list afterwards.
	 */
	private void editOrdenTrabajo(int idOT, int idLinea, String barcode) {
    	Intent i = new Intent(this, FichaOTPCIActivity.class);
    	// Only positive ids are sent; -1 (no line) or 0 leaves the extra out. BARCODE is sent even
    	// when null.
    	if (idOT>0)
    		i.putExtra("ID_OT", idOT);
    	if (idLinea>0)
    		i.putExtra("ID_LINEA", idLinea);
		i.putExtra("BARCODE", barcode);
    	startActivityForResult(i, ACTIVITY_EDIT);
	}

	/**
	 * Opens the dialer prefilled with the order's contact phone, or shows a toast when none is
	 * stored.
	 */
	private void llamarContacto(int position) {
		OTPCI ot=getOTByPosition(position);

		if (StringUtils.isEmpty(ot.getTelefonoContacto())) {
			Toast.makeText(OTPCIList.this, "No se ha indicado ningún teléfono de contacto!", Toast.LENGTH_SHORT).show();
		} else {
	 		Intent intent = new Intent(Intent.ACTION_DIAL);	       	
	       	intent.setData(Uri.parse("tel:"+ot.getTelefonoContacto()));
		    startActivity(intent);
		}
	}
	
	/**
	 * Resolves a list position to the full order by parsing the id in column 0 and loading it from
	 * the database.
	 */
	private OTPCI getOTByPosition(int position) {
		
		OTPCIAdapter adapter=(OTPCIAdapter) getListView().getAdapter();
		String[] rowData=adapter.getItem(position);
		
		int idOT=Integer.parseInt(rowData[0]);
		
		return DataContext.getOTPCI().getById(idOT);
	}
	private void showInMap(int position, boolean googleMaps) {
		// Uses the adapter field, which is the same object fillItems set on the list view.
		String[] rowData=((OTPCIAdapter) adapter).getItem(position);
		
		String codigoAparato = rowData[4];
		// Joins the two address columns, e.g. "Calle Mayor 1" and "Madrid" become "Calle Mayor
		// 1,Madrid".
		String address = String.format("%s,%s", rowData[5], rowData[6]);

		if (googleMaps) {
			ViewUtils.showInGoogleMaps(this, DataContext.getAparatos().getByCodigoAparato(codigoAparato), address, null);			
		} else {
	    	Intent intent=new Intent(this, MapViewActivity.class);
	    	// view_type 0 together with the equipment code and address are the extras passed to
	    	// MapViewActivity.
	    	intent.putExtra("view_type", 0);
	    	intent.putExtra("codigoAparato", codigoAparato);
	    	intent.putExtra("address", address);
	         
	    	startActivity(intent);
		}
	}
	
    private void verTrabajos(int position) {
		int idOrdenTrabajo=Integer.valueOf(((OTPCIAdapter) adapter).getItem(position)[0]);
    	Intent i = new Intent(this, VerTrabajosOTList.class);
        i.putExtra("PARAM_ID", idOrdenTrabajo);
    	startActivity(i);
    }
    
	private void importFromAlbaran() {
		// Asks for a delivery-note number in a numeric field; an empty entry is ignored.
		final EditText input = new EditText(this);
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    alertDialog.setTitle(R.string.atencion);
	    alertDialog.setMessage("Indique el nº de albarán:");
	    input.setInputType(InputType.TYPE_CLASS_NUMBER);
	    alertDialog.setView(input);
	     
	    alertDialog.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            String numAlb=input.getText().toString();
	            
	            if(!StringUtils.isEmpty(numAlb)) {
	            	importFromAlbaran(numAlb);
	            }
	        }
	     });
	        
	     alertDialog.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	             dialog.cancel();
	         }
	     });
	        alertDialog.show();
	}
	
	private void importFromAlbaran(final String numAlb) {
		// The network work runs off the UI thread, and the result is handled in onPostExecute on
		// the UI thread.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... input) {
				SyncData sync=new SyncData(OTPCIList.this);
				// Assigns the order linked to the delivery note and returns its order number, or
				// an empty value when none was assigned.
				String numOT=sync.asignaPCIFromAlbaran(numAlb);
	            
	            // ---- se actualizan todas las OT pendientes
				if (!StringUtils.isEmpty(numOT))
					sync.checkOTPCIs(false);
				
				// Pending orders are synced before returning so that getByNumOT in onPostExecute
				// finds the newly assigned order locally.
				return numOT;
			}

			@Override
			protected void onPostExecute(String numOT) {
				if (!StringUtils.isEmpty(numOT)) {
					OTPCI ot=DataContext.getOTPCI().getByNumOT(numOT);
					if (ot!=null) {
						// Opens the imported order with no line id (-1 sends no ID_LINEA).
						editOrdenTrabajo(ot.getId(), -1, null);
						return;
					}						
				}

				// Reached both when the server returned no number and when the number is not in
				// the local database.
				Toast.makeText(OTPCIList.this, "PCI no encontrada", Toast.LENGTH_LONG).show();
			}
		};

		task.execute();
	}
	
    /**
     * Refreshes the list whenever the REFRESH_AVISOS broadcast arrives while the screen is
     * resumed.
     */
    private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillItems();
		}
	};
}
