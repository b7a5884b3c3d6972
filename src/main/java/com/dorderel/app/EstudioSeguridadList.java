/*
 * Shows the current operator's safety studies as a filterable list, either the pending ones or the
 * archived ones, and opens the study form for the chosen elevator. A row can be chosen by tapping
 * it, by scanning a barcode, by reading an NFC tag, or by picking an elevator from another screen.
 * Every route ends in editSeguridad, which may first sync technical data in the background and
 * then calls editSeguridad2 to launch the form. fillItems rebuilds the adapter from DataContext on
 * resume, on a refresh broadcast, on a spinner change and after every returned result, and the
 * scan and NFC lookups search that adapter.
 */
package com.dorderel.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorderel.app.adapters.LineasSeguridadAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

public class EstudioSeguridadList extends Activity {
	/**
	 * Request code for the study form; its result matches no case in onActivityResult, so it only
	 * triggers the list reload done there.
	 */
	private static final int ACTIVITY_EDIT = 0;
	/**
	 * Context menu item ids, offset from Menu.FIRST; onContextItemSelected dispatches on them.
	 */
	private static final int MAP_ID = Menu.FIRST + 1;
	private static final int VER_OBSERVACIONES = Menu.FIRST + 2;
	/**
	 * Request code for the elevator picker; the NFC reader uses the literal 500 and the scanner
	 * uses IntentIntegrator.REQUEST_CODE.
	 */
	private static final int SELECT_APARATO = 6;
	private static final String TAG = "EstudioSeguridadList";
	
	private EditText filterText;
	private ListView lv;
	private Spinner listaSpinner;

	/**
	 * Chooses between the two branches of fillItems; any value other than ACTIVE_LIST_TYPE takes
	 * the archived branch.
	 */
	private int listType = ACTIVE_LIST_TYPE;
	private ArrayAdapter adapter; 
    private ImageButton barcodeButton;
    private ImageButton nfcButton;
    private ImageButton aparatoButton;

	public static final int ACTIVE_LIST_TYPE = 1;
	public static final int ARCHIVED_LIST_TYPE = 2; 
	public static final String LIST_TYPE = "LIST_TYPE";

    public static final String SELECT_ACTION = "SELECT_ACTION";
    public static final String ID_SEGURIDAD = "ID_SEGURIDAD";

    public static final int EDIT_SELECT_ACTION = 0;
    public static final int RETURN_ID_SELECT_ACTION = 1;
    

    /**
     * Reloads the list when a com.dorderel.app.REFRESH_AVISOS broadcast arrives; it is only
     * registered between onResume and onPause.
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
		if (savedInstanceState != null && savedInstanceState.containsKey(LIST_TYPE) && savedInstanceState.containsKey(SELECT_ACTION)) {
			listType =savedInstanceState.getInt(LIST_TYPE);
		} else {
			if (getIntent() != null) {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					// Bundle.getInt returns 0 when the key is absent, so a launch without
					// LIST_TYPE gives listType 0 and fillItems then shows the archived list.
					listType = extras.getInt(LIST_TYPE);
				}
			}
		}
		setContentView(R.layout.seguridad_pending);
		lv=(ListView)findViewById(android.R.id.list);
		registerForContextMenu(lv);
		
	    filterText = (EditText)findViewById(R.id.search_box);
	    // Filters whichever adapter is current; the null check covers typing before fillItems has
	    // built one.
	    filterText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(adapter!=null) {
					adapter.getFilter().filter(s);
				}
			}
			public void afterTextChanged(Editable s) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    });
	    
	    
		barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);
		barcodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The scanner's result returns through onActivityResult under
				// IntentIntegrator.REQUEST_CODE.
				IntentIntegrator zxing = new IntentIntegrator(EstudioSeguridadList.this);
				zxing.initiateScan();
			}
		});
		
		nfcButton = (ImageButton) findViewById(R.id.btnNFC);
		nfcButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(EstudioSeguridadList.this, NFCReaderActivity.class);
				startActivityForResult(i, 500);
			}
		});
		
		nfcButton.setVisibility(Company.hasNFC()?View.VISIBLE:View.GONE);

		aparatoButton = (ImageButton) findViewById(R.id.btnSelectAparato);
		aparatoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(EstudioSeguridadList.this, AparatosActivity.class);
				i.putExtra("CREATE_ONLY", false);
				startActivityForResult(i, SELECT_APARATO);
			}
		});
		
		listaSpinner = (Spinner)findViewById(R.id.select_lista_engrases); 
		// The selected position is later passed to getAllActiveQuery as the list kind, so position
		// 1 is the initial query for the active list.
		listaSpinner.setSelection(1);
		listaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				fillItems();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String[] linea = ((LineasSeguridadAdapter)lv.getAdapter()).getItem(position);
                // A row is blocked only when all three hold: the Company check, the active list,
                // and column 10 equal to "0001". The scan and NFC paths in onActivityResult open
                // rows without this check.
                boolean bloqueado = Company.isLoire() && listType == ACTIVE_LIST_TYPE && StringUtils.isEquals(linea[10], "0001");
                if (DorderelApplication.isRequerirEditarAvisoPorCB() && bloqueado) {
                    Toast.makeText(EstudioSeguridadList.this, R.string.msg_abrir_engrase_cb, Toast.LENGTH_SHORT).show();
                }
                else {
                    // Column 0 holds the elevator code and column 1 the study id; Integer.valueOf
                    // throws NumberFormatException if column 1 is not numeric.
                    int idSeguridad = Integer.valueOf(linea[1]);
                    editSeguridad(linea[0], idSeguridad, null);
                }
            }
        });
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the active or archived mode across recreation.
		outState.putInt(LIST_TYPE, listType);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorderel.app.REFRESH_AVISOS");
		// Registered here and unregistered in onPause so the pair stays balanced; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		registerReceiver(intentReceiver, filter);
		fillItems();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(intentReceiver);
		super.onPause();
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MAP_ID, 0, R.string.ver_mapa);
        menu.add(0, VER_OBSERVACIONES, 1, R.string.observaciones_pda);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()) {
            case MAP_ID:
                // The context menu's row id is used as the adapter position in showInMap and
                // verObservaciones.
                showInMap((int)info.id);
                return true;
            case VER_OBSERVACIONES:
                verObservaciones((int)info.id);
                return true;
        }
        return super.onContextItemSelected(item);
    }
    
    /**
     * Rebuilds the adapter from the database for the current mode and hides buttons that do not
     * apply. With no operator code configured it returns early, leaving the adapter as it was,
     * possibly null.
     */
    private void fillItems() {
		String codigoOperario = DorderelApplication.getCodigoOperario();
		if (codigoOperario == null) {
			// Si no está configurado el código de operario no se muestran items
			return;
		}
		// Clears the search text first, so the new adapter starts unfiltered; the watcher then
		// filters the old adapter with an empty string.
		if (filterText != null) { filterText.setText(null); }
		if (listType == ACTIVE_LIST_TYPE) {
			listaSpinner.setVisibility(View.VISIBLE);
			int tipoLista = listaSpinner.getSelectedItemPosition();
			// Scanning, NFC and elevator picking are offered only on the active list, each behind
			// its own configuration check.
			barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo()? View.VISIBLE : View.GONE);
			nfcButton.setVisibility(Company.hasNFC()? View.VISIBLE : View.GONE);
			aparatoButton.setVisibility(Company.isLoire()? View.GONE : View.VISIBLE);
			if(Company.isEuroAscenseurs()) {
				ViewUtils.setVisibility(this, R.id.select_lista_engrases, View.GONE);
			}
			List<String[]> lineas = DataContext.getEstudioSeguridad().getAllActiveQuery(codigoOperario, tipoLista);
			// Active and archived rows use different row layouts, and the last adapter argument is
			// true only for the archived list.
			adapter = new LineasSeguridadAdapter(this, R.layout.engrases_pending_row, lineas, false);
		} else {
			barcodeButton.setVisibility(View.GONE);
			nfcButton.setVisibility(View.GONE);
			aparatoButton.setVisibility(View.GONE);
			List<String[]> lineas = DataContext.getEstudioSeguridad().getAllArchived(codigoOperario);
			adapter = new LineasSeguridadAdapter(this, R.layout.engrases_row, lineas, true);
		}
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Reloads before the lookups below, so they search current rows instead of a list that
		// changed while the other screen was open.
		fillItems();
		switch(requestCode) {
			case IntentIntegrator.REQUEST_CODE:
				// Scans are ignored on the archived list; only the active list opens studies from
				// a barcode.
				if (listType != ARCHIVED_LIST_TYPE) {
					IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
					BarcodeInfo info = new BarcodeInfo(scanResult);
					if (info.isValid()) {
						LineasSeguridadAdapter additionalAdapter = (LineasSeguridadAdapter) adapter;
						// findByCodigoAparato returns the matching row or null, and null shows the
						// not-in-list toast.
						String[] linea = additionalAdapter != null ? additionalAdapter.findByCodigoAparato(info.getCodigoAparato()) : null;
						if (linea != null) {
							editSeguridad(linea[0], Integer.valueOf(linea[1]), info.getBarcode());
						} else {
							Toast.makeText(this, "L´appareil " + info.getCodigoAparato() + " n'est pas dans la liste de maintenance en attente", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, "Código de barras inválido", Toast.LENGTH_LONG).show();		
					}
				}
				break;
			// NFC reader result: the tag code in the Codigo extra is matched against elevator
			// codes the same way as a scanned barcode.
			case 500: // NFC
				if (resultCode == RESULT_OK) {
					String id = data.getStringExtra("Codigo");
					LineasSeguridadAdapter additionalAdapter = (LineasSeguridadAdapter) adapter;
					String[] linea = additionalAdapter != null ? additionalAdapter.findByCodigoAparato(id) : null;
					if (linea != null) {
						editSeguridad(linea[0], Integer.valueOf(linea[1]), id);
					} else {
						Toast.makeText(this, "L´appareil " + id + " ne pas dans la liste", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case SELECT_APARATO:
				if (resultCode == Activity.RESULT_OK) {
		            // The picker returns only an elevator code, so -1 is passed as the id, which
		            // makes editSeguridad2 omit PARAM_ID_SEGURIDAD.
		            editSeguridad(
			        		data.getStringExtra("CodigoAparato"), 
			        		-1, 
			        		data.getStringExtra("BARCODE"));
				}
				break;
		}
	}

    /**
     * Opens the form for one elevator. When Company.isEDSPlantillaTecnica() is true, it first
     * sends technical data and syncs that elevator's technical variables on a background thread,
     * and opens the form only after that finishes.
     */
    private void editSeguridad(final String codigoAparato, final int id, final String barcode) {
        Boolean esSincText = Company.isEDSPlantillaTecnica();
        if (esSincText) {
        	new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... arg0) {
                    SyncData sync = new SyncData(EstudioSeguridadList.this);
                    sync.sendDatosTecnicos();
                    // The returned count is not read by onPostExecute; the form opens whatever the
                    // sync result.
                    return sync.syncVariablesTecnicas(codigoAparato);
                }
                
                @Override
                protected void onPostExecute(Integer result) {
                    // Runs on the UI thread, so starting the form activity here is allowed.
                    editSeguridad2(codigoAparato, id, barcode);
                }
            }.execute();
        	
        } else {
            editSeguridad2(codigoAparato, id, barcode);
        }
        
    }
	
	private void editSeguridad2(String codigoAparato, int id, String barcode) {
	    Intent i =  new Intent(this, FichaEstudioSeguridadActivity.class);
	    i.putExtra("CODIGO_APARATO", codigoAparato);
	    // Only positive ids are sent: id 42 adds PARAM_ID_SEGURIDAD=42, while -1 from the picker
	    // or 0 adds nothing.
	    if (id > 0) {
	        i.putExtra("PARAM_ID_SEGURIDAD", id);
	    }
	    i.putExtra("BARCODE", barcode);
	    startActivityForResult(i, ACTIVITY_EDIT);
	}
	
	private void showInMap(int pos) {
		String[] linea = ((LineasSeguridadAdapter)adapter).getItem(pos);
		String codigoAparato = linea[0];
		// Joins columns 3 and 4 with a comma, for example "43.1,-2.9"; a null column becomes the
		// text "null".
		String address = String.format("%s,%s", linea[3], linea[4]);
		if (codigoAparato != null || address != null) {
			Intent i = new Intent(this, MapViewActivity.class);
			i.putExtra("view_type", 0);
			i.putExtra("codigoAparato", codigoAparato);
			i.putExtra("address", address);
			startActivity(i);
		}
	}

	private void verObservaciones(int pos) {
		// Only the elevator code in column 0 is needed to show its notes.
		String[] linea = ((LineasSeguridadAdapter)adapter).getItem(pos);
		String codigoAparato = linea[0];
		ViewUtils.viewObservacionesAparato(this, codigoAparato);
	}


}
