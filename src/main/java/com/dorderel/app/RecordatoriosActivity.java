/*
 * Lists the aparatos that have reminders and opens the reminder screen for one of them, reached by
 * tapping a row, by scanning a barcode or by picking an aparato so a new reminder can be added.
 * fillItems rebuilds the list on every resume and whenever a company-specific filter changes.
 * Those filters are the Omicron pending-only checkboxes and the zone multi-spinner, which writes
 * the shared zonasFilter field. The search box filters the current adapter in place. Each of these
 * paths ends in editRecordatorios, which starts RecordatoriosListActivity with the aparato code
 * and an add-new flag.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.AparatosAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Recordatorio;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.MultiSpinner;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;

import java.util.Arrays;
import java.util.List;

/**
 * Lista de aparatos con recordatorios
 */
public class RecordatoriosActivity extends ListActivity {

    /**
     * Request code for the aparato picker started by nuevoRecordatorio; onActivityResult matches
     * on it.
     */
    private static final int SELECT_APARATO = 0;
    /**
     * Replaced by a new instance on each fillItems call, so the search listener always filters the
     * adapter currently shown.
     */
    private AparatosAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recordatorios_aparatos);
        
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
        actionbar.setTitle(R.string.recordatorios);
        actionbar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        // Only some companies get the sync action, and only those not flagged Malift can add
        // reminders from this screen.
        if (Company.isRamaseGa() || Company.isAlapont())
            actionbar.addAction(new SyncAction(this));
        if (!Company.isMalift()) {
            actionbar.addAction(new AddRecordatorioAction());
        }

        getListView().setDividerHeight(2);
        registerForContextMenu(getListView());
        
        // The two Omicron checkboxes are shown only for that company, and any change reloads the
        // list. The first one starts checked.
        if (Company.isOmicron()) {
        	// Solo manteinimiento pendiente
        	ViewUtils.setVisibility(this, R.id.soloManPend, View.VISIBLE);
        	ViewUtils.fillBoolean(this, R.id.soloManPend, true);
    		ViewUtils.setOnCheckedChangeListener(this, R.id.soloManPend, 
    			new CompoundButton.OnCheckedChangeListener() {
    				@Override
    				public void onCheckedChanged(CompoundButton buttonView,
    						boolean isChecked) {
    					fillItems();
    				}
    		});
    		// Solo OTs pendientes
        	ViewUtils.setVisibility(this, R.id.soloOTsPend, View.VISIBLE);
    		ViewUtils.setOnCheckedChangeListener(this, R.id.soloOTsPend, 
        			new CompoundButton.OnCheckedChangeListener() {
        				@Override
        				public void onCheckedChanged(CompoundButton buttonView,
        						boolean isChecked) {
        					fillItems();
        				}
        	});
        }
        EditText tvSearch = (EditText) findViewById(R.id.search_box);
		tvSearch.addTextChangedListener(new TextWatcher() {      
            @Override
            public void afterTextChanged(Editable editable) {
                // Nothing 
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// The adapter stays null until the first fillItems call in onResume, so text
            	// changes before that are ignored.
            	if (adapter != null)
            		adapter.getFilter().filter(s);
            }    
        });
		ImageButton barCodeButton = (ImageButton) findViewById(R.id.btnBarcode);
        if (DorderelApplication.isCodigoBarrasActivo()) {
            barCodeButton.setOnClickListener((View v) -> {
                // With GPS required but disabled, the dialog only offers the location settings and
                // no scan starts. With GPS enabled, a GPS record is created before the scan.
                IntentIntegrator integrator = new IntentIntegrator(this);
                if (GPSConfig.isRequerirGpsOnStart()) {
                    if (!ViewUtils.isGpsEnabled(this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.gps_activar)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(getString(R.string.Aceptar), (DialogInterface dialog, int id) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                        builder.create().show();
                    } else {
                        UserTracker tracker = new UserTracker(this);
                        tracker.creaRegistroGPS();
                        integrator.initiateScan();
                    }
                } else {
                    integrator.initiateScan();
                }
            });
        } else {
            // Without barcode support the scan button is removed from the layout instead of being
            // left inactive.
            barCodeButton.setVisibility(View.GONE);
        }
        if(Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP()) {
			// The zone spinner is filled only for these companies, so listZonas stays null for all
			// others.
			listZonas = Arrays.asList(DataContext.getEngrases().getAllZonasEngrase2());
			final MultiSpinner zonasSpinner = (MultiSpinner) findViewById(R.id.select_zona);
			zonasSpinner.setItems(listZonas, "Todas las zonas", new MultiSpinner.MultiSpinnerListener() {
				@Override
				public void onItemsSelected(boolean[] selected) {
					// The filter is rebuilt from scratch on each selection. If the first entry is
					// checked it stays null and no zone restriction applies.
					zonasFilter = null;
					if(!selected[0]) {
						for (int i = 0; i < selected.length; i++) 
							if (selected[i]) {
								if (zonasFilter != null)
									zonasFilter += ",";
								else
									zonasFilter = "";
								// Codes from checked entries are joined with commas. For example,
								// if entries 1 and 3 are checked with codes A and C, the result is
								// "A,C".
								zonasFilter	+= ""+StringUtils.getCodeFromPairString(listZonas.get(i));
							}
					} 
					fillItems();
				}
			});
			zonasSpinner.setVisibility(View.VISIBLE);
		}
    }
    
    @Override
    protected void onResume() {
    	// Reloading before super.onResume makes the list reflect reminders added or edited in the
    	// screens this activity opened.
    	fillItems();    	
    	super.onResume();
    }
	
    private void fillItems() {
    	String codigoOperario = DorderelApplication.getCodigoOperario();
    	// Estas empresas ven los recordatorios de todos los operarios
    	if(Company.isSigmaLift() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isAutomatismosHuelva()
    			|| Company.isHeras() || Company.isAsgonza())
    		codigoOperario = null;
    	boolean filtrarConOTAsociada = Company.isCamprubi();
    	// Both flags are false outside Omicron. For Omicron they follow the checkboxes, with true
    	// as the fallback value.
    	boolean soloManPend = Company.isOmicron() && ViewUtils.getBooleanView(this, R.id.soloManPend, true);
    	boolean soloOTsPend = Company.isOmicron() && ViewUtils.getBooleanView(this, R.id.soloOTsPend, true);
		// zonasFilter is null when no zone subset is chosen, and it is passed through unchanged.
		List<Aparato> items = DataContext.getAparatos().getWithRecordatorios(codigoOperario, filtrarConOTAsociada, soloManPend, soloOTsPend, zonasFilter); 
		adapter = new AparatosAdapter(this, android.R.layout.simple_list_item_2, items);
		setListAdapter(adapter);
    }
    
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
    	super.onListItemClick(list, view, position, id);
    	Aparato aparato = ((AparatosAdapter)list.getAdapter()).getItem(position);
    	editRecordatorios(aparato.getCodigoAparato(), false);
    }
    
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
    	super.onActivityResult(reqCode, resCode, data);
    	switch (reqCode) {
    	case SELECT_APARATO:
    		if (resCode == RESULT_OK) {
    			// The picker may return no code, and editRecordatorios turns a null code into a
    			// warning toast.
    			editRecordatorios(data.getStringExtra("CodigoAparato"), true);
    		}
    		break;
    	case IntentIntegrator.REQUEST_CODE:
            IntentResult scanResult = IntentIntegrator.parseActivityResult(reqCode, resCode, data);
            final BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
            if (barcodeInfo.isValid()) {
         	   	String codigoOperario = DorderelApplication.getCodigoOperario();
         	   	String soloManPend = "T"; 
            	// The scanned aparato opens only if it has pending reminders for the current
            	// operator, with "T" as the pending-maintenance flag. Otherwise a toast names the
            	// aparato.
            	List<Recordatorio> items = DataContext.getRecordatorios().getByCodigoAparato(barcodeInfo.getCodigoAparato(), codigoOperario, true, Company.isDomingo(), soloManPend, Company.isGeXXI());
				if (!items.isEmpty()) {
				    editRecordatorios(barcodeInfo.getCodigoAparato(), false);
				} else {
					Toast.makeText(this, "El aparato "+barcodeInfo.getCodigoAparato()+" no tiene recordatorios pendientes", Toast.LENGTH_LONG).show();
				}
            } else {
				// This path is taken when the scan was cancelled or the code could not be read as
				// an aparato code.
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			}
            break;
    	}
    }
    
    /**
     * Edición de recordatotios
     * @param codigoAparato
     * @param addNew
     */
    private void editRecordatorios(String codigoAparato, boolean addNew) {
    	// A null code stops here with a toast, so RecordatoriosListActivity is never started
    	// without an aparato.
    	if (codigoAparato == null) {
    		Toast.makeText(this, "Debe seleccionar un aparato!", Toast.LENGTH_LONG).show();
    		return;
    	}
    	Intent myIntent = new Intent(this, RecordatoriosListActivity.class);
    	myIntent.putExtra("CODIGO_APARATO", codigoAparato);
    	myIntent.putExtra("ADD_NEW", addNew);
    	startActivity(myIntent);
    }
    
    private void nuevoRecordatorio() {
		// Selección aparato
		final Intent intent = new Intent(this, AparatosActivity.class);
		// CREATE_ONLY false lets the picker return an existing aparato rather than only a new one.
		intent.putExtra("CREATE_ONLY", false);
		startActivityForResult(intent, SELECT_APARATO);
	}
    
    /**
	 * Añadir recordatorio
	 */
	private class AddRecordatorioAction extends ActionBar.AbstractAction {
		
		public AddRecordatorioAction() {
			super(R.drawable.ic_menu_add);
		}
		
		@Override
		public void performAction(View view) {
			nuevoRecordatorio();
		}
	}
	
	/**
	 * Written by the zone spinner listener and read by fillItems; null means all zones.
	 */
	private String zonasFilter = null;
	/**
	 * Read by index in the spinner listener, so its order must match the items given to the
	 * spinner.
	 */
	private List<String>listZonas;
	
}
