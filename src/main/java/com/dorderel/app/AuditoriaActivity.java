/*
 * Edits a single Fichaje record, with start and end dates, a concept, observations, a quantity and
 * an OT, on a two-page tabbed pager. onCreate restores the record by id from saved state or the
 * launching intent, or else creates one that starts now and stores it at once. loadModel copies
 * the record into the views and wires the buttons, and updateModel copies view edits back;
 * updateModel must run before validating or storing, because edits live only in the views until
 * then. Pickers, the barcode scanner, the concept list, the OT list and the code prompt all return
 * through onActivityResult, which changes the record and calls loadModel. Saving validates the
 * record, usually closes it by setting its end date, stores it through DataContext and finishes
 * with RESULT_OK.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.models.Fichaje;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A record whose end date is null is open and editable; once an end date is stored, its pages are
 * disabled and most buttons are hidden.
 */
public class AuditoriaActivity extends Activity {

	private static final String TAG = "FichajeActivity";
	public static final String PARAM_ID = "ID";
	public static final String PARAM_CODIGO_CONCEPTO ="PARAM_CODIGO_CONCEPTO";
	/**
	 * Only written to and read from the saved-instance bundle, never from the launching intent.
	 */
	private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
	
	/**
	 * Request codes for startActivityForResult; 2000, handled in onActivityResult, carries the
	 * code-prompt result started from preSaveModel.
	 */
	private static final int CONCEPTOS_ACTIVITY = 1;
	private static final int SELECT_OT_ACTIVITY = 2;
	private static final int CONCEPTOS2_ACTIVITY = 3;
//Para showDialog
	private static final int TIME_DIALOG_INICIO_ID = 998;
	/**
	 * These ids serve as showDialog ids and also as request codes in onActivityResult, where a
	 * result under either one sets the start or the end date.
	 */
	private static final int TIME_DIALOG_FIN_ID = 999;
	
	private TabPageIndicator titleIndicator;
	private ViewPager pager;
	private ViewsAdapter viewsAdapter;
	/**
	 * Set in onCreate and never null afterwards; every listener, dialog and action reads or
	 * changes this one instance.
	 */
	private Fichaje fichaje;
	/**
	 * True when onCreate created the record; once true it stays true. It decides whether
	 * cancelling deletes the record and keeps the concepts button available.
	 */
	private boolean isNew;
	/**
	 * Parallel arrays with one layout and one title per pager page, so both must keep the same
	 * length and order.
	 */
	private static final int[] CONTENT_VIEWS = {R.layout.fichajes_edit, R.layout.avisos_edit_page6};
	private static final int[] CONTENT_TITLES = {R.string.fichaje, R.string.observaciones};
	/**
	 * Read from config. When true, the start and end fields open pickers, saveModel keeps the
	 * chosen end instead of stamping now, and validation checks that start is not after end.
	 */
	private boolean permitirModificarHoras;

	/**
	 * Keeps today's date and replaces only the hour and minute, with seconds at zero; picking
	 * 09:30 gives today at 09:30:00 even if the record started on another day.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
        	Date date = new Date();
        	fichaje.setFechaInicio(new Date(date.getYear(), date.getMonth(), date.getDate(), selectedHour, selectedMinute));
        	loadModel();
        }
    };
    
    /**
     * Same as the start listener, but for the end date: today's date with the picked hour and
     * minute.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			Date date = new Date();
			fichaje.setFechaFin(new Date(date.getYear(), date.getMonth(), date
					.getDate(), selectedHour, selectedMinute));
			loadModel();
		}
	};
    
    /**
     * Shown by onCreateDialog instead of the start time picker for some Company flags, so only the
     * start day can be changed there.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			// Falls back to the current time when there is no start yet.
			calendar.setTime(fichaje.getFechaInicio() != null ? fichaje.getFechaInicio() : date);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			// Date's deprecated constructor takes years since 1900, so selectedYear - 2000 + 100
			// equals selectedYear - 1900; for 2024 that passes 124. The month is zero-based on
			// both sides, and the stored hour, minute and second are kept so only the day
			// changes.
			date = new Date(selectedYear - 2000 + 100, selectedMonth, selectedDay, hour,minute,second );
			fichaje.setFechaInicio(date);
			loadModel();
		}
	};
	
	/**
	 * Sets the end to the picked day, with hour, minute and second taken from the current clock
	 * rather than from the stored end; picking the 3rd at 14:05:12 gives the 3rd at 14:05:12.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			date = new Date(selectedYear - 2000 + 100, selectedMonth, selectedDay, hour,minute,second );
			fichaje.setFechaFin(date);
			loadModel();
		}
	};
	/**
	 * True for three Company flags; on an open record that is not new, it hides the concepts
	 * button.
	 */
	private boolean depablos;
	/**
	 * Whether the record had no end when this screen was created; onSaveInstanceState uses it so a
	 * recreated screen still sees an open record.
	 */
	private boolean abierto;
	
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        
        // The title depends on a Company flag.
        if (Company.isBataller()) {
        	actionBar.setTitle("Acción Especial");
       } else {
       	actionBar.setTitle(R.string.fichaje);
        }
        
        actionBar.addAction(new ShowAvisosPendientesAction(AuditoriaActivity.this));
        actionBar.addAction(new CancelFichajeAction());
        if (Company.isAlapont()) {
        	actionBar.addAction(new SyncAction(AuditoriaActivity.this));
        }
        // The pages are inflated by the adapter, so the views do not exist until onViewsLoaded
        // fires; loadModel is called from there for that reason.
        viewsAdapter = new ViewsAdapter(AuditoriaActivity.this, CONTENT_VIEWS, CONTENT_TITLES);
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			
			public void onViewsLoaded() {
				loadModel();
			}

			public void onInstatiateItem(View view, int position) {
				// Each page of a record that already has an end is made read-only as it is
				// instantiated.
				if (fichaje != null && fichaje.getFechaFin() != null) { 
				ViewUtils.enableControls(view, false);
				}
			}
		});
        // A later result under request code 2000 may change this value.
        permitirModificarHoras = DataContext.getConfig().getOrDefault().isModificarHorasFichajes();
        depablos = Company.isDepablos()|| Company.isInapelsa() || Company.isAswen();
        pager = (ViewPager) findViewById(R.id.pager);
	    // With a limit equal to the page count, both pages stay attached, so views on either page
	    // can be found by id from the activity.
	    pager.setOffscreenPageLimit(viewsAdapter.getCount());
	    pager.setAdapter(viewsAdapter);
        titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Changing tabs saves the view edits into the record and then refills both pages from
			// it.
			public void onPageSelected(int position) {
				updateModel();
				loadModel();
			}
			
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			public void onPageScrollStateChanged(int state) {
			}
		});
        
        /*Restaurar estado*/
        String paramCodigoConcepto = null;
        // A restored id takes precedence over the intent, and isNew is restored only together with
        // that id.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PARAM_ID)) {
            	fichaje = DataContext.getFichajes().getById(savedInstanceState.getInt(PARAM_ID));
                isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
            }
        }
        if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// The intent id is used only when nothing was restored from saved state.
				if (fichaje == null && bundle.containsKey(PARAM_ID)) {
					fichaje = DataContext.getFichajes().getById(bundle.getInt(PARAM_ID));
				}				
				if (bundle.containsKey(PARAM_CODIGO_CONCEPTO)) {
					paramCodigoConcepto = bundle.getString(PARAM_CODIGO_CONCEPTO);
				}				
			}
		}
        
        isNew = isNew || fichaje==null;
        // Builds a new record that starts now with type "F". It is stored before
        // TrackerService.Track receives its id and before onSaveInstanceState puts that id in the
        // bundle.
        if (fichaje == null){
        	if (Company.isAsmon()){
        		// For one Company flag, open records of type "C" are finalized before a new one is
        		// created.
        		DataContext.getFichajes().finalizaAbiertosTipo("C");
        	}
        	fichaje = new Fichaje();
        	fichaje.setCodigoOperario(DorderelApplication.getCodigoOperario());
        	fichaje.setFechaInicio(new Date());
        	fichaje.setTipo("F");
        	fichaje.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(fichaje.getCodigoOperario(),Company.isYelamos()));
        	if (Company.isAlapont()){
        		fichaje.setCantidad(0);
        	}
        	// A concept code passed in the intent presets the concept and its description.
        	if (!StringUtils.isEmpty(paramCodigoConcepto)) {
                Concepto concepto = DataContext.getConceptos().getByCodigo(paramCodigoConcepto);
                fichaje.setConcepto(concepto);
                fichaje.setDescripcionConcepto(concepto.getDescripcion());
                if(Company.isAlapont()){
                	fichaje.setCantidad(Integer.parseInt(concepto.getLibre1()));
                }
                if(Company.isAsmon()){
                	// For one flag, when the concept's libre1 is "1" and the start hour is before
                	// 8, the start moves to 08:00 today; a record created at 07:20 starts at
                	// 08:00.
                	if (StringUtils.isEquals(concepto.getLibre1(), "1")){
                		if (fichaje.getFechaInicio().getHours()<8){
                			Date fecha = new Date();
                			fichaje.setFechaInicio(new Date(fecha.getYear(), fecha.getMonth(), fecha.getDate(), 8, 0));
                		}
                	}
                }
            }
        	DataContext.getFichajes().update(fichaje);
        	if (Company.isAsmon()){
        		if (StringUtils.isEquals(paramCodigoConcepto , "ASM")){
        			TrackerService.Track(this,"F1",fichaje.getId());
        		}
        	}
        	if (Company.isBaseBertako()){
        		TrackerService.Track(this,"F1",fichaje.getId());
        	}
        }
        // Only an open record gets the save action as its home action; a closed one can only be
        // left through cancel.
        abierto = fichaje.getFechaFin() == null;
        if (fichaje.getFechaFin() == null) {
            actionBar.setHomeAction(new SaveFichajeAction());
        }
        
        if (Company.isAlapont()) {
        	 // Syncs concepts in the background for one Company flag; the result is ignored and
        	 // the screen does not refill when it finishes.
        	 new AsyncTask<Void, Void, String>() {
        		 
        		    @Override
        		    protected String doInBackground(Void... params) {
        		    	new SyncData(AuditoriaActivity.this).syncConceptos();
        		    	return "";
        		    }

        		    @Override
        		    protected void onPostExecute(String message) {
        		    	
        		    }
        		}.execute();
        }
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pending edits, except the end of a record that was open when loaded, are stored to the
        // database, and only the id is put in the bundle; onCreate reloads the record by that id.
        updateModel();
        Date fechaFin = fichaje.getFechaFin();
        if (abierto) {
            fichaje.setFechaFin(null);
        }
        DataContext.getFichajes().update(fichaje);
        fichaje.setFechaFin(fechaFin);
        outState.putInt(PARAM_ID, fichaje.getId());
        outState.putBoolean(PARAM_IS_NEW, isNew);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the views on every resume, for example after returning from a picker or a list.
        loadModel();
    }
    
    /**
     * Left empty so the back key does nothing; the screen is left through the cancel and save
     * actions or a result that calls finish.
     */
    @Override
    public void onBackPressed() {
    }

    private class CancelFichajeAction extends ActionBar.AbstractAction{

		public CancelFichajeAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
    }
    
    private class SaveFichajeAction extends ActionBar.AbstractAction {
    	public SaveFichajeAction() {
    		super(R.drawable.ic_menu_edit);
    	}
    	
		@Override
		public void performAction(View view) {
			doAccept();
		}
    }
    
    /**
     * Asks for confirmation, then for some Company flags goes to the three-way prompt in
     * saveModel1 and for all others to preSaveModel.
     */
    private void doAccept() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_grabar_fichaje)
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                      if (Company.isRamaseGa() || Company.isAPM() || Company.isOndo() || Company.isOmicron() || Company.isPhilbert() || Company.isDermisa() || Company.isPrim()){
                    	  saveModel1();
                      }else {
                    	  preSaveModel();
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
    
    private void doCancel() {
    	// A prompt is shown only when the record is open or new. Confirming deletes the record
    	// only if it is new; a closed existing record is left without asking.
    	if(fichaje.getFechaFin() == null || isNew){ 		
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.msg_cancelar_fichaje)
	               .setCancelable(false)
	               .setIcon(android.R.drawable.ic_dialog_alert)
	               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       discardModel();
	                       setResult(RESULT_CANCELED);
	                       finish();
	                   }
	               })
	               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	               });
	        AlertDialog alert = builder.create();
	        alert.show();
    	} else {
    		setResult(RESULT_CANCELED);
    		finish();
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
      // Activity.showDialog calls this only once per id and reuses the dialog it returns, so the
      // initial picker values come from the record as it was on first use.
      switch (id) {
      case TIME_DIALOG_INICIO_ID:
    	  if(fichaje.getFechaInicio() == null)
    		  fichaje.setFechaInicio(new Date());
    	  int hour = fichaje.getFechaInicio().getHours();
    	  int minute = fichaje.getFechaInicio().getMinutes();
    	  // Some flags get a date picker and the rest a 24-hour time picker.
    	  if ((Company.isRamasest() || Company.isAkasha() || Company.isValls()) && !Company.isRamaseGa() && !Company.isXipdor() && !Company.isSolutionLift() && !Company.isLaHulla()){
	    	    Calendar calendar = Calendar.getInstance();
	    	    calendar.setTime(fichaje.getFechaInicio());
	    	    int year = calendar.get(Calendar.YEAR);
	    	    int month = calendar.get(Calendar.MONTH);
	    	    int day = calendar.get(Calendar.DAY_OF_MONTH);
	    	  return new DatePickerDialog(this,datePickerListener, year, month,day);
    	  }else{
    		  return new TimePickerDialog(AuditoriaActivity.this, timePickerListener, hour, minute,true);
    	  }
      case TIME_DIALOG_FIN_ID:
    	  // The end picker starts at the current time when no end is set, and at the stored end
    	  // otherwise.
    	  Date dateFinal = new Date();
    	  int hour2 = dateFinal.getHours();
    	  int minute2 = dateFinal.getMinutes();
    	  Calendar calendar2 = Calendar.getInstance();
		  calendar2.setTime(dateFinal);
		  if(fichaje.getFechaFin()!=null){
			  hour2 = fichaje.getFechaFin().getHours();
			  minute2 = fichaje.getFechaFin().getMinutes();
			  calendar2.setTime(fichaje.getFechaFin());
		  }
		  if ((Company.isRamasest() || Company.isAkasha() || Company.isValls())&& !Company.isRamaseGa() && !Company.isXipdor() && !Company.isSolutionLift() && !Company.isLaHulla()){
		    	int year = calendar2.get(Calendar.YEAR);
		    	int month = calendar2.get(Calendar.MONTH);
		    	int day = calendar2.get(Calendar.DAY_OF_MONTH);
		    	return new DatePickerDialog(this,datePickerListener2, year, month,day);
		  }else{
    		  return new TimePickerDialog(AuditoriaActivity.this, timePickerListener2, hour2, minute2,true);
		  }
      }
 
      return null;
    }
    
    @Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
 		super.onActivityResult(requestCode, resultCode, intent);
 		switch (requestCode) {
 		// Results from DateTimeActivity started by showDateTime: RESULT_DATE holds epoch
 		// milliseconds, and a missing extra gives 0, which is the epoch.
 		case TIME_DIALOG_INICIO_ID:
 		case TIME_DIALOG_FIN_ID:
 			if (resultCode == RESULT_OK) {
 				if (intent != null) {
 					long longDate = intent.getLongExtra("RESULT_DATE", 0l);
 					Date date = new Date(longDate);
 					if (requestCode == TIME_DIALOG_FIN_ID) {
 						fichaje.setFechaFin(date);
 					} else {
 						fichaje.setFechaInicio(date);
 					}
 					loadModel();
 				}
 			}
 			break;
 		case CONCEPTOS2_ACTIVITY:
 		// The request code IntentIntegrator uses for scans started by initiateScan.
 		// CONCEPTOS2_ACTIVITY shares this branch, but parsing always passes that code so the
 		// integrator accepts the result for either request code.
 		case IntentIntegrator.REQUEST_CODE: {
 			// Lectura de código de barras
 			IntentResult scanResult = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
 			// An invalid scan only shows a toast. With a valid code that matches no concept,
 			// nothing happens.
 			BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
 			if(barcodeInfo.isValid()){
 				Concepto concepto = DataContext.getConceptos().getByCodigo(barcodeInfo.getBarcode());
 				if(concepto !=null){
	 				// A normal scan sets the concept. Under CONCEPTOS2_ACTIVITY, the scanned
	 				// concept must have the same description as the record's, and then the record
	 				// is saved.
	 				if(requestCode != CONCEPTOS2_ACTIVITY){
		 				fichaje.setConcepto(concepto);
		 				fichaje.setDescripcionConcepto(concepto.getDescripcion());
		 				loadModel();
	 				}else{
	 					if(!StringUtils.isEquals(fichaje.getDescripcionConcepto(), concepto.getDescripcion())){
	 						ViewUtils.toast(this, "El concepto leído no coincide con el del fichaje!");
	 					}else{
	 						saveModel();
	 					}
	 				}
 				}
 			}else{
 				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
 			}
 			break;
 		}
 		case CONCEPTOS_ACTIVITY:
 			if (resultCode == RESULT_OK) {
 				// The description comes from the list's extras, not from the looked-up concept.
 				String codigoConcepto = intent.getStringExtra(ConceptosList.PARAM_CODIGO);
 				String descripcionConcepto = intent.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
 				Concepto concepto = DataContext.getConceptos().getByCodigo(codigoConcepto);
 				fichaje.setConcepto(concepto);
 				if(Company.isAlapont()){
 					// For one flag the quantity is parsed from the concept's libre1, and the units
 					// field is editable only for concept types "G" and "U".
 					fichaje.setCantidad(Integer.parseInt(concepto.getLibre1()));
 					ViewUtils.fillInteger(AuditoriaActivity.this, R.id.unidades, fichaje.getCantidad(), false);
 					ViewUtils.setEnabled(AuditoriaActivity.this, R.id.unidades, false);
 					if(fichaje.getConcepto().getTipo()!=null && (fichaje.getConcepto().getTipo().equals("G") || fichaje.getConcepto().getTipo().equals("U"))){
 						ViewUtils.setEnabled(AuditoriaActivity.this, R.id.unidades, true);
 					}
 				}
 				fichaje.setDescripcionConcepto(descripcionConcepto);
 				loadModel();
 			}
 			break;
 		case (SELECT_OT_ACTIVITY):
 			if (resultCode == RESULT_OK) {
 				String codigoOT = intent.getStringExtra("PARAM_NUMOT");
 				// An OT id of 0 is used when the extra is missing, the same value deleteOT uses to
 				// clear the OT.
 				int idOT = intent.getIntExtra("ID_OT", 0);
 				fichaje.setIdOt(idOT);
 				fichaje.setNumOT(codigoOT);
 				loadModel();
 			}
 			break;
 			case 2000:
 				if (resultCode == RESULT_OK && intent != null) {
 					// With one Company flag and PARAM_NO_CODE_AND_TAG, the end is set equal to the
 					// start, and permitirModificarHoras is forced on so saveModel keeps that end
 					// instead of stamping now.
 					if (Company.isAsmon() && intent.getBooleanExtra("PARAM_NO_CODE_AND_TAG" , false)){
 						permitirModificarHoras=true;
 						fichaje.setFechaFin(fichaje.getFechaInicio());
 					}
 					saveModel();
 				}
 				break;
 		}
 	}
 
 	/**
 	 * Refills every field from the record and wires the listeners again on each call; views that
 	 * are not found are skipped by the null checks on buttons and text views.
 	 */
 	private void loadModel() {
 		DateFormat df = DateFormat.getDateInstance();
		DateFormat dt = DateFormat.getTimeInstance();
		
		if (fichaje.getFechaInicio() != null) {
			ViewUtils.fillString(this, R.id.fecha, df.format(fichaje.getFechaInicio()));
			ViewUtils.fillString(this, R.id.hora_inicio, dt.format(fichaje.getFechaInicio()));
		}
		if (Company.isAlapont()) {
			ViewUtils.fillInteger(AuditoriaActivity.this, R.id.unidades, fichaje.getCantidad(), false);
			ViewUtils.setEnabled(AuditoriaActivity.this, R.id.unidades, false);
			if(fichaje.getConcepto()!=null && (fichaje.getConcepto().getTipo()!=null && (fichaje.getConcepto().getTipo().equals("G") || fichaje.getConcepto().getTipo().equals("U")))){
				ViewUtils.setEnabled(AuditoriaActivity.this, R.id.unidades, true);
			}
		}
		// A null end leaves the end field as it was.
		if (fichaje.getFechaFin() != null) {
			ViewUtils.fillString(this, R.id.hora_fin, dt.format(fichaje.getFechaFin()));
		}
		ViewUtils.fillString(this, R.id.concepto, fichaje.getDescripcionConcepto());
		ViewUtils.fillString(this, R.id.observaciones, fichaje.getObservaciones());
		
		// On an open record, editable hours make the time fields open the pickers (except for one
		// flag) and lock the concept for some flags. Without editable hours, the concept is locked
		// except for two flags.
		if (fichaje.getFechaFin() == null){
			if(permitirModificarHoras){
				if (Company.isAlapont() || Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()){
					ViewUtils.setEnabled(this, R.id.concepto, false);
				}
				if (!Company.isRamaseGa()){
					TextView textView = (TextView) findViewById(R.id.hora_inicio);
					if( textView != null){
						textView.setOnClickListener(new View.OnClickListener() {
		
							public void onClick(View view) {
								showDialog(TIME_DIALOG_INICIO_ID);
							}
						});
					}
					TextView textView2 = (TextView) findViewById(R.id.hora_fin);
					if( textView2 != null){
						textView2.setOnClickListener(new View.OnClickListener() {
		
							public void onClick(View view) {
								showDialog(TIME_DIALOG_FIN_ID);
							}
						});
					}
				}
			}else if(!Company.isNorte() && !Company.isErsce()){
				ViewUtils.setEnabled(this, R.id.concepto, false);
			}
 		}

		ImageButton conceptosButton = (ImageButton) findViewById(R.id.btnConceptos);
		if (conceptosButton != null) {
			// The concepts list is offered on an open record unless depablos is set, and on a new
			// record in every case; otherwise the button is hidden.
			if ((fichaje.getFechaFin() == null && !depablos) || isNew) {
			conceptosButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(AuditoriaActivity.this, ConceptosList.class);
					if ((Company.isRamasest()||Company.isAkasha() || Company.isValls()|| Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla())){
						intent.putExtra(ConceptosList.PARAM_TIPO, "F");
					}
					if (Company.isSoren() || Company.isRuiz()) {
						intent.putExtra(ConceptosList.PARAM_TIPO, "O");
					}
					if (Company.isAsmon() || Company.isInyman()) {
						intent.putExtra(ConceptosList.PARAM_CHECK_ETIQUETA, true);
					}
					startActivityForResult(intent, CONCEPTOS_ACTIVITY);
				}
				
			});
			} else {
			conceptosButton.setVisibility(View.GONE);
			}
		}
		
		ImageButton btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
		if (btnBarcode !=null) {
			// Scanning is offered only while the record is open; its result arrives under
			// IntentIntegrator.REQUEST_CODE.
			if (fichaje.getFechaFin() == null) {
				
				btnBarcode.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						    new IntentIntegrator(AuditoriaActivity.this).initiateScan();
					}
					
				});
			} else {
				btnBarcode.setVisibility(View.GONE);
			}
		}
		
 		if (Company.isMelco()){
 			ViewUtils.setMaxLength(this, R.id.concepto,80);
 		}
 		if(Company.isBataller()){
 			ViewUtils.setVisibility(this, R.id.frame_unidades, View.GONE);
 		}
 		// OT selection fields are shown only for one Company flag, and can be changed only while
 		// the record is open.
 		if (Company.isDomingo()){
 			ViewUtils.setVisibility(this, R.id.frame_ot_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frame_ot, View.VISIBLE);
			ViewUtils.fillString(this, R.id.fichaje_ot, fichaje.getNumOT());
			ImageButton otButton = (ImageButton) findViewById(R.id.btnOts);
			if (otButton != null) {
				if (fichaje.getFechaFin() == null) {
					otButton.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View view) {
							onShowOT(SELECT_OT_ACTIVITY);
						}
						
					});
				} else {
					otButton.setVisibility(View.GONE);
				}
			}
			ImageButton deleteOT = (ImageButton) findViewById(R.id.btnDeleteOT);
			if (deleteOT != null) {
				if (fichaje.getFechaFin() == null) {
					deleteOT.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							deleteOT();
						}
					});
				} else {
					deleteOT.setVisibility(View.GONE);
				}
			}
 		}
		ViewUtils.hideKeyboard(AuditoriaActivity.this);
 	}
 	
 	private void updateModel() {
 		// Each view value falls back to the record's current value, so a missing view leaves that
 		// field unchanged.
 		fichaje.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.concepto, fichaje.getDescripcionConcepto()));
 		fichaje.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, fichaje.getObservaciones()));
 		if(Company.isAlapont()){
 			fichaje.setCantidad(ViewUtils.getIntView(this, R.id.unidades, fichaje.getCantidad()));
 		}
 		
    }
 	
 	/**
 	 * Collects every failed rule into one toast and returns true only when none failed. A start at
 	 * 10:07 fails the 15-minute rule for one flag, because 7 % 15 is 7.
 	 */
 	private boolean validateModel() {
		boolean error = false;
		String message = "";
 		
		if (StringUtils.isEmpty(fichaje.getDescripcionConcepto())) {
 			message += "Debe especificar un concepto!\n";
 			error = true;
 		}
 		if((Company.isInyman() || Company.isAutesa()) && StringUtils.isEmpty(fichaje.getObservaciones())){
			message += "Tienes que añadir una observacion!\n";
 			error = true;
		}
 		if(Company.isAlapont()){
 			Date date = fichaje.getFechaInicio();
 			if(date != null && date.getMinutes()%15!=0){
 				message += "Los minutos de la fecha de inicio deben ser múltiplos de 15!\n";
 				error = true;
 			}
 			Date dateFin = fichaje.getFechaFin();
 			if(dateFin != null && dateFin.getMinutes()%15!=0){
 				message += "Los minutos de la fecha de fin deben ser múltiplos de 15!\n";
 				error = true;
 			}
 		}
 		// The order check runs only with editable hours; without them, saveModel stamps the end
 		// with now after validation.
 		if (permitirModificarHoras){
 			Date date = fichaje.getFechaInicio();
 			Date dateFin = fichaje.getFechaFin();
 			if (dateFin!=null && date != null && date.getTime()>dateFin.getTime()){
 				message += "La fecha de inicio no puede ser mayor que la de finalización!\n";
 				error = true;
 			}
	 	}
 		if (error) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		return !error;
 	}
 	
 	/**
 	 * For one Company flag, the concept's libre1 decides whether saving waits for a code prompt;
 	 * for all other flags this goes straight to saveModel.
 	 */
 	public void preSaveModel(){
 		if (Company.isAsmon()){
 			updateModel();
			if (validateModel()) {
	 			// A concept may be missing when the description was typed by hand. Concepts with
	 			// libre1 "1" need a code prompt, and saving continues
	 			// from the result under request code 2000.
	 			Concepto concepto = fichaje.getConcepto() == null ? null : DataContext.getConceptos().getByCodigo(fichaje.getConcepto().getCodigo());
	 			if (concepto != null && StringUtils.isEquals(concepto.getLibre1(), "1")){
	 		    	ViewUtils.promptCode(AuditoriaActivity.this, concepto.getCodigo(), "C", "S", Company.noPromptCode(fichaje.getFechaInicio()));
	 	    	}else{
	 	    		saveModel();
	 	    	}
			}
 		}else{
 			saveModel();
 		}
 	}
 	
 	/**
 	 * Order matters: view edits are copied in and validated before the end date is set, so the
 	 * stamped end is never itself validated.
 	 */
 	private boolean saveModel() {
		 	updateModel();
		 	if (validateModel()){
			 	if (!permitirModificarHoras){
					fichaje.setFechaFin(new Date());
				}
		 		if (Company.isRamaseGa()){
		 			if (permitirModificarHoras){
		 				fichaje.setFechaFin(new Date());
		 			}
		 		}
		 		// For one flag, an end before the start is raised to equal the start.
		 		if (Company.isAsmon() && fichaje.getFechaFin()!=null && fichaje.getFechaInicio().getTime()>fichaje.getFechaFin().getTime()){
		 			fichaje.setFechaFin(fichaje.getFechaInicio());
		 		}
				if (Company.isYelamos()) {
					// For one flag, a travel date later than the start is cleared.
					if (fichaje.getFechaDesplazamiento() != null
							&& fichaje.getFechaInicio() != null) {
						if (fichaje.getFechaDesplazamiento().after(
								fichaje.getFechaInicio())) {
							fichaje.setFechaDesplazamiento(null);
						}
					}
				}
				// fechaTraspaso is cleared on every save, whatever its previous value.
				fichaje.setFechaTraspaso(null);
				if (Company.isAsmon()){
					if(fichaje.getConcepto() != null && StringUtils.isEquals(fichaje.getConcepto().getCodigo() , "ASM")){
						TrackerService.Track(this,"F2",fichaje.getId());
					}
				}
				DataContext.getFichajes().update(fichaje);
				setResult(RESULT_OK);
				finish();
		    return true;
		}
		return false;
 	}
 	
 	/**
 	 * Yes stores with the end set to now and closes the screen, No stores without an end and
 	 * closes, and Cancel only dismisses. The returned false is decided before any button is
 	 * pressed.
 	 */
 	private boolean saveModel1(){
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_grabar_fichaje_cerrado)
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       if (saveModel2(true)){
                    	   setResult(RESULT_OK);
                    	   finish();
                       }
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               })
               .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   if (saveModel2(false)){
                    	   setResult(RESULT_OK);
                    	   finish();
                       }
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
        return false;
 	}
 	
 	/**
 	 * Returns false without storing when validation fails, so the callers then keep the screen
 	 * open.
 	 */
 	private boolean saveModel2(boolean finalizar){
 		updateModel();
 		if(validateModel()){
 			if(finalizar){
 				fichaje.setFechaFin(new Date());
 			}
 			fichaje.setFechaTraspaso(null);
 			DataContext.getFichajes().update(fichaje);
 			return true;
 		}else{
 			return false;
 		}
 	}
 	
 	private void discardModel() {
 		// Only a record created on this screen is deleted; an existing record is left as stored.
 		if (isNew) {
 			DataContext.getFichajes().delete(fichaje);
 		}
 	}

 	/**
 	 * Passes the date as epoch milliseconds in PARAM_DATE. onActivityResult handles the reply only
 	 * when the request code is one of the TIME_DIALOG ids.
 	 */
 	public void showDateTime(int actividad_activity, Date date) {
  		
		Intent intent = new Intent(AuditoriaActivity.this, DateTimeActivity.class);
		if (date != null)
			intent.putExtra("PARAM_DATE", date.getTime());
		startActivityForResult(intent, actividad_activity);
		
	}
 	
 	private void onShowOT(int actividad_activity) {
		Intent intent = new Intent(AuditoriaActivity.this, OtSelectList.class);
		startActivityForResult(intent, actividad_activity);
	}
 	
 	private void deleteOT() {
 		// An OT id of 0 together with a null number marks the record as having no OT.
 		if (fichaje != null) {
 			fichaje.setNumOT(null);
 			fichaje.setIdOt(0);
 			loadModel();
		}
	}
}
