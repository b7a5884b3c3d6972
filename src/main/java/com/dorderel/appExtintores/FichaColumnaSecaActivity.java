/*
 * Shows one EquipoOTPCICS record, titled "Columnas Secas", as tabbed pages: a general form, any
 * technical-data template pages, and a photos page. onCreate takes the record from saved state
 * first, then from intent extras, and creates and stores a new one if neither finds it. loadModel
 * copies record fields into the views and updateModel reads them back; page changes, resume and
 * save call them to keep the two in step. Saving asks for confirmation, validates, and then stores
 * the record and its template lines. Cancelling deletes the record only if this screen created it.
 */
package com.dorderel.appExtintores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PlantillaViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.pci.EquipoOTPCICS;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FichaColumnaSecaActivity extends Activity {

	/**
	 * The layout and title arrays are paired by index and each has one entry: the general form
	 * page.
	 */
	private final static int[] CONTENT_VIEWS = new int[] {
		R.layout.edit_columna_seca
	};
    private final static int[] CONTENT_TITLES = new int[] {
    	R.string.general
	};
    /**
     * Request codes passed with the two date fields; onActivityResult matches them, and any other
     * code goes to the photo result handler.
     */
    private final static int ALTA_DATETIME_ID = 990;
	private final static int BAJA_DATETIME_ID = 991;
	/**
	 * Used only as a key in the saved-state bundle, never as an intent extra.
	 */
	private final static String PARAM_ISNEW = "PARAM_ISNEW";

	public final static String PARAM_ID = "ID";
    public final static String PARAM_ID_PCI = "PARAM_ID_PCI";
    public final static String PARAM_REAONLY = "PARAM_REAONLY";
    
	private EquipoOTPCICS equipo;
	private String pciId;
	private boolean readOnly = false;
	/**
	 * True when this screen created the record. It survives recreation through the bundle and
	 * decides whether discardModel deletes the record.
	 */
	private boolean isNewLine;
	private PlantillaViewsAdapter viewsAdapter; 
    /**
     * Stays null when pciId starts with "OT"; it is then passed as null to the adapter, to
     * validateChecklist and to updateLineasParte.
     */
    private List<LineaPlantillaDatosTecnicosParte> datos;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Saved state wins over the intent. The check on the PCI key gates all three reads, and a
		// missing id defaults to 0.
		if (savedInstanceState != null && savedInstanceState.containsKey(FichaColumnaSecaActivity.PARAM_ID_PCI)) {
        	pciId = savedInstanceState.getString(FichaColumnaSecaActivity.PARAM_ID_PCI);
			equipo = DataContext.getOTPCI().getEquipoOTPCICSById(savedInstanceState.getInt(FichaColumnaSecaActivity.PARAM_ID, 0));
			isNewLine = savedInstanceState.getBoolean(PARAM_ISNEW);
        }
        
		Intent intent = getIntent();
		if(intent != null) {
			Bundle params = intent.getExtras();
        	if(params != null) {
        		// readOnly is not saved in the bundle, so it is read again from the extras on
        		// every creation.
        		readOnly = params.getBoolean(FichaColumnaSecaActivity.PARAM_REAONLY, false);
        		// Extras only fill what saved state did not supply.
        		if (pciId == null) pciId = params.getString(FichaColumnaSecaActivity.PARAM_ID_PCI);
				if (equipo == null) {
					equipo = DataContext.getOTPCI().getEquipoOTPCICSById(params.getInt(FichaColumnaSecaActivity.PARAM_ID, 0));
        		}
        	}
		}
        
        // The OR keeps the flag from an earlier instance. After recreation the stored record is
        // found by id, so equipo is not null, yet cancel must still delete it.
        isNewLine = isNewLine || equipo == null; 
        if (equipo == null) {
            equipo = new EquipoOTPCICS();
            // A new record gets the next number from config and is stored at once, so a later
            // restore can look it up by that id.
            equipo.setId(DataContext.getConfig().getNextNumEquipo());
            equipo.setPCIId(pciId);
            equipo.setFechaAlta(new Date());
            equipo.setUniqueId(UUID.randomUUID().toString());
            equipo.setAccion("RA");
    		DataContext.getOTPCI().update(equipo);
        }

        setContentView(R.layout.simple_tabs);

		String ot = StringUtils.left(pciId, 2);
		if (!StringUtils.isEquals(ot, "OT")) {
			if (!Company.isExtinsa()) {
				datos = DataContext.getPlantillasDatosTecnicos().fill("CC", equipo, "CC");
			} else {
				// Integer.valueOf needs pciId to be a decimal integer string; otherwise it throws
				// NumberFormatException.
				datos = DataContext.getPlantillasDatosTecnicos().fill("GLCS", Integer.valueOf(pciId).intValue(), "CC");
			}
		}

        viewsAdapter = new PlantillaViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES, datos, false);
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
        	
        	@Override
        	public void onViewsLoaded() {
   				// loadPage must fill the action spinner before loadModel selects the record's
   				// value in it. updateModel then reads the views back into the record.
   				loadPage(0); 
   				loadModel();
   				updateModel(); 
        	}
        	
        	@Override
        	public void onInstatiateItem(View view, int position) {
        	}
        });
        // The photos page is appended after the template pages, so it is always the last position.
        viewsAdapter.addPage(R.layout.fotos_list, "Fotos"); // Tomar Fotos...
        
        ViewPager myPager = (ViewPager) this.findViewById(R.id.pager);
        // With the offscreen limit equal to the page count, ViewPager keeps every page attached.
        // Field lookups by id then work from whichever tab is showing.
        myPager.setOffscreenPageLimit(viewsAdapter.getCount());
        myPager.setAdapter(viewsAdapter);
    	
        TabPageIndicator tabIndicator = (TabPageIndicator) this.findViewById(R.id.indicator);
        tabIndicator.setViewPager(myPager);
    
	    tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        }
	
	        @Override
	        public void onPageSelected(int position) {
	        	// Edits are read back before the views are refilled, so values typed on one page
	        	// are not overwritten when another page is selected.
	        	updateModel();
	        	loadModel();
	        	if (viewsAdapter.getPageLayoutId(position) == R.layout.fotos_list) {
	        		ViewUtils.loadFotos(FichaColumnaSecaActivity.this, equipo, true);
	        	}
	        	else if (position > 0) {
	        		viewsAdapter.loadPlantilla(FichaColumnaSecaActivity.this, position);
	        	}
	        }
	
	        @Override
	        public void onPageScrollStateChanged(int state) {
	        }
	    });

	    ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        // In read-only mode there is no save action and the controls are disabled, but cancel is
        // still offered.
        if (!readOnly) {
        	actionBar.setHomeAction(new SaveColumnaAction());
        }
        else {
        	ViewUtils.enableControls(this, false);
        }
        actionBar.addAction(new CancelColumnaAction());
        actionBar.setTitle("Columnas Secas");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
    	// Only the record id is put in the bundle. The current edits and template lines are
    	// written to storage first so the next instance can reload them by that id.
    	super.onSaveInstanceState(bundle);
        updateModel();
        DataContext.getOTPCI().update(equipo);
        DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);
        bundle.putInt(FichaColumnaSecaActivity.PARAM_ID, equipo.getId());
        bundle.putString(FichaColumnaSecaActivity.PARAM_ID_PCI, pciId);
        bundle.putBoolean(PARAM_ISNEW, isNewLine);
    }
    
    // Back is disabled; the user must save or cancel explicitly
    @Override
    public void onBackPressed() {
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the form from the record whenever the screen comes back to the front.
		loadModel();
	}

    /**
     * The home slot of the action bar opens the save confirmation.
     */
    private class SaveColumnaAction extends ActionBar.AbstractAction {

		public SaveColumnaAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
    }
    
    private class CancelColumnaAction extends ActionBar.AbstractAction {

		public CancelColumnaAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
    }

    /**
     * Nothing is saved unless the user picks "Sí". Even then the screen closes only if validation
     * and the update both succeed.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea grabar la columna?")
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       saveModel();
                   }
               })
               .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On "Sí" the record is discarded if new, and the activity ends with RESULT_CANCELED.
     */
    private void doCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea cancelar la columna?")
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   discardModel();
                	   setResult(RESULT_CANCELED);
                	   finish();
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Fills the action spinner from a label array and a matching value array.
     */
    private void loadPage(int page) {
        ViewUtils.fillSpinner(this, R.id.equ_Accion, R.array.apa_extintor_l_trab_array, R.array.apa_extintor_l_trab_values_array);
    }
    
	private void loadModel() {
		ViewUtils.fillString(this, R.id.equ_Codigo, equipo.getCodigo());
		// The date fields get the request codes that later come back in onActivityResult.
		ViewUtils.fillString(this, R.id.equ_FechaAlta, equipo.getFechaAlta(), true, ALTA_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_FechaBaja, equipo.getFechaBaja(), true, BAJA_DATETIME_ID);
		
		ViewUtils.fillString(this, R.id.equ_Modelo, equipo.getModelo());
		ViewUtils.setSpinnerItem(this, R.id.equ_Accion, equipo.getAccion());
		ViewUtils.fillBoolean(this, R.id.equ_Incidencia, equipo.isIncidencia());
		ViewUtils.fillString(this, R.id.equ_Observaciones, equipo.getObservaciones());
	}

	private void updateModel() {
		// Each reader gets the view id plus the record's current value for that field.
		equipo.setModelo(ViewUtils.getStringView(this, R.id.equ_Modelo, equipo.getModelo()));
		equipo.setAccion(ViewUtils.getSpinnerView(this, R.id.equ_Accion, equipo.getAccion()));
		equipo.setIncidencia(ViewUtils.getBooleanView(this, R.id.equ_Incidencia, equipo.isIncidencia()));
		equipo.setObservaciones(ViewUtils.getStringView(this, R.id.equ_Observaciones, equipo.getObservaciones()));

		ViewUtils.validateChecklist(datos, equipo);
	}

	/**
	 * validated is set when a problem is found, so the return is inverted. With an empty modelo
	 * and an empty acción, msg becomes "\nFalta informar el modelo!\nFalta informar la acción!", a
	 * toast shows it at the top, and false is returned.
	 */
	private boolean validateModel() {
		boolean validated = false;
		String msg = "";
		if (StringUtils.isEmpty(equipo.getModelo())) {
			// The first message replaces the empty string and later ones are appended, so every
			// problem appears in a single toast.
			msg = "\nFalta informar el modelo!";
			validated = true;
		}
		if (StringUtils.isEmpty(equipo.getAccion())) {
			msg += "\nFalta informar la acción!";
			validated = true;
		}
		String msgCheck = ViewUtils.validateChecklist(datos, equipo);
		if (!StringUtils.isEmpty(msgCheck)) {
			msg = StringUtils.addLine(msg, msgCheck);
			validated = true;
		}

		if (!StringUtils.isEmpty(msg)) {
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 50, 50);
			toast.show();
		}
		return !validated;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == ALTA_DATETIME_ID || requestCode == BAJA_DATETIME_ID) {
			if (resultCode == RESULT_OK && data != null) {
				// The picker returns the chosen time in milliseconds under RESULT_DATE; if the
				// extra is missing, 0 is used.
				long millis = data.getLongExtra("RESULT_DATE", 0);
	            Date date = new Date(millis);
	            if (requestCode == ALTA_DATETIME_ID)
	            	equipo.setFechaAlta(date);
	            else
	            	equipo.setFechaBaja(date);
	            loadModel();   
			}
			// Cancelling the start-date picker offers to clear that date; cancelling the end-date
			// picker changes nothing.
			if (resultCode == RESULT_CANCELED && requestCode == ALTA_DATETIME_ID) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage("¿Desea borrar la fecha de Alta?")
		               .setCancelable(false)
		               .setIcon(android.R.drawable.ic_dialog_alert)
		               .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   equipo.setFechaAlta(null);
		                	   loadModel();
		                   }
		               })
		               .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                       dialog.cancel();
		                   }
		               });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
		}
		else {
			// Every request code other than the two date codes goes to the shared photo result
			// handler.
			ViewUtils.onActivityFotosResult(requestCode, resultCode, data, this, equipo);
		}
	}

	private boolean saveModel() {
		boolean saved = false;
		updateModel();
        if (validateModel()) {
        	// The state and review date are set only after validation passes, so a failed save
        	// leaves them unchanged in memory.
        	equipo.setEstado("M");
        	equipo.setFechaRevision(new Date());
        	// A count above zero means success. Template lines are written only after the record
        	// update succeeds, and only then does the activity finish with RESULT_OK.
        	if (DataContext.getOTPCI().update(equipo) > 0) {
				DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);
        		setResult(RESULT_OK);
            	finish();
            	saved = true;
        	}
        	else
        		Toast.makeText(this, "Error grabando la columna seca", Toast.LENGTH_LONG).show();
        }
        return saved;
	}

	private void discardModel() {
        // Records that existed before this screen opened are never deleted here, only ones it
        // created.
        if (isNewLine)
        	DataContext.getOTPCI().delete(equipo);
	}

}
