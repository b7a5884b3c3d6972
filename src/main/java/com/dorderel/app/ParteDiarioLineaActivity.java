/*
 * Edits one LineaParteDiario belonging to a ParteDiario: its start and end times, concept, work
 * order, device code, kilometres and notes. The screen can be editable or read-only. onCreate
 * finds the report and the line from saved state or intent extras, and creates a new line tied to
 * the report when none is found. loadModel copies the line into the views and wires the pickers,
 * and updateModel reads the typed fields back. Results from the time, concept, work order and
 * barcode pickers change the line and redraw it. Accepting validates and then persists the line;
 * cancelling deletes it only if it was new.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.models.LineaParteDiario;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.ParteDiario;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;

import java.text.DateFormat;
import java.util.Date;

public class ParteDiarioLineaActivity extends Activity {
	private static final String TAG = "ParteDiarioLineaActivity";
	private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
	public static final String PARAM_ID_LINEA = "ID_LINEA";
	public static final String PARAM_ID = "ID";
	public static final String PARAM_DELEGACION = "PARAM_DELEGACION";
	public static final String PARAM_READONLY = "PARAM_READONLY";
	
	/**
	 * True when the line did not exist before this screen opened. It is kept in the saved bundle
	 * so that discardModel still deletes a line that onSaveInstanceState has already written to
	 * storage.
	 */
	private boolean isNew;
	/**
	 * Read-only mode hides the picker buttons, installs no save action and lets cancel close
	 * without asking.
	 */
	private boolean isReadonly;
	private ParteDiario parte;
	private LineaParteDiario linea;
	/**
	 * Hyphen-separated value taken only from the intent; onShowOT forwards just its first entry to
	 * the work order picker.
	 */
	private String delegaciones;
	
	/**
	 * These ids serve both as dialog ids for showDialog and onCreateDialog and, through
	 * showDateTime, as request codes whose results carry a date in millis.
	 */
	static final private int TIME_DIALOG_INICIO_ID = 998;
	static final private int TIME_DIALOG_FIN_ID = 999;
	static final private int CONCEPTOS_ACTIVITY = 1;
	static final private int SELECT_OT_ACTIVITY = 2;
    static final private int APARATOS_ACTIVITY = 3;

	
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.setContentView(R.layout.parte_diario_linea_edit);
	        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
	        actionBar.setTitle("Concepto");
			actionBar.addAction(new CancelFichajeAction());
			
			// Saved state is read first so the line persisted by onSaveInstanceState is reused;
			// the intent then fills only what is still missing.
			if(savedInstanceState != null) {
				parte = DataContext.getPartesDiarios().getById(savedInstanceState.getInt(PARAM_ID));
				if(savedInstanceState.containsKey(PARAM_ID_LINEA))
					linea = DataContext.getPartesDiarios().getLineaById(savedInstanceState.getInt(PARAM_ID_LINEA));
				
				isNew = savedInstanceState.getBoolean(PARAM_IS_NEW,isNew);
				isReadonly = savedInstanceState.getBoolean(PARAM_READONLY, isReadonly);
			}
			
			Intent intent = getIntent();
			if(intent != null) {
				Bundle extras = intent.getExtras();
				if(extras != null) {
					if(parte == null)
						parte = DataContext.getPartesDiarios().getById(extras.getInt(PARAM_ID));
					
					if(linea == null && extras.containsKey(PARAM_ID_LINEA))
						linea = DataContext.getPartesDiarios().getLineaById(extras.getInt(PARAM_ID_LINEA));
					
					// The read-only flag from the extras overrides the saved value when present,
					// while delegaciones come only from the intent.
					delegaciones = extras.getString(PARAM_DELEGACION);
					isReadonly = extras.getBoolean(PARAM_READONLY, isReadonly);
				}
			}
			
			// The OR keeps a saved true value. A missing line means a new one, and parte must
			// already be resolved here because its id is copied into the new line.
			this.isNew |= (this.linea == null);
			if(this.linea == null) {
				this.linea = new LineaParteDiario();
				this.linea.setParteId(parte.getId());
			}
			
			if(!isReadonly) {
				actionBar.setHomeAction(new SaveFichajeAction());
			}
			
			// Under the Company check, an empty start time is stamped with the current clock as
			// hours plus minutes/100 (9:05 becomes 9.05) and the end kilometres field is disabled.
			// Otherwise, on a fresh editable open with an empty end time, the end time is stamped
			// the same way.
			if (Company.isVilber() && this.linea.getHoraInicio() == 0) {
				double hraInicio = DateFormat.getTimeInstance().getCalendar().getTime().getHours();
				double minInicio = DateFormat.getTimeInstance().getCalendar().getTime().getMinutes();
				hraInicio += minInicio/100;
			
				this.linea.setHoraInicio(hraInicio);
				ViewUtils.fillDouble(this, R.id.hora_inicio, hraInicio, true);
				ViewUtils.setEnabled(this, R.id.kms_fin, false);
			} else if (Company.isVilber() && !isReadonly && savedInstanceState == null && this.linea.getHoraFin() == 0){
				double hraFin = DateFormat.getTimeInstance().getCalendar().getTime().getHours();
				double minFin = DateFormat.getTimeInstance().getCalendar().getTime().getMinutes();
				hraFin += minFin/100;
				
				this.linea.setHoraFin(hraFin);
				ViewUtils.fillDouble(this, R.id.hora_fin, hraFin, true);

			}
	 }

	
	 @Override
	    protected void onSaveInstanceState(Bundle outState) {
	    	super.onSaveInstanceState(outState);
			// Typed fields are collected and the line is written to storage so that onCreate can
			// reload it after recreation by the ids stored below.
			updateModel();
			// Guardar.
			DataContext.getPartesDiarios().update(this.linea);
			
			outState.putInt(PARAM_ID, this.parte.getId());
			outState.putInt(PARAM_ID_LINEA, this.linea.getId());
	
			outState.putBoolean(PARAM_IS_NEW, this.isNew);
			outState.putBoolean(PARAM_READONLY, this.isReadonly);
	    }
		
		@Override
		protected void onResume() {
			super.onResume();
			loadModel();
	
		}
	    
		
		@Override
		public void onBackPressed() {
			// Back goes through the same confirmation as the cancel action instead of closing
			// directly.
			doCancel();
		}
		
		private void doAccept() {
			// RESULT_OK and finish happen only when validation passes; otherwise validateModel has
			// already shown the errors and the screen stays open.
			if(saveModel()) {
				this.setResult(RESULT_OK);
				this.finish();
			}		// Si valida.. 

		}
		 
		private void doCancel() {
			// Editable screens ask before closing; on yes, discardModel deletes the line if it was
			// new and RESULT_CANCELED is returned.
			if(!isReadonly) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("¿Desea cancelar el concepto?")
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
			}
			else {
        	   setResult(RESULT_CANCELED);
        	   finish();
			}
		}
		
		/**
		 * updateModel runs first so the checks see the latest typed values; on a failed check
		 * nothing is stored.
		 */
		private boolean saveModel() {
			updateModel();
			if(!validateModel())
				return false;
			// Guardar.
			DataContext.getPartesDiarios().update(this.linea);
			return true;
		}
		 
		private void discardModel() {
			if(this.isNew) {
				DataContext.getPartesDiarios().delete(this.linea);
			}
		}
    
	/**
	 * The picked time is stored in hours.minutes form, so 14:07 becomes 14.07. updateModel runs
	 * before loadModel so that typed kilometres and notes are not replaced when the views are
	 * refilled from the model.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
		new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
				double hora = selectedHour + (selectedMinute / 100.0d);
				linea.setHoraInicio(hora);
				updateModel();
				loadModel();
			}
		};
		
		/**
		 * Same flow as timePickerListener, but it fills the end time.
		 */
		private TimePickerDialog.OnTimeSetListener timePickerListener2 = 
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
						double hora = selectedHour + (selectedMinute / 100.0d);
						linea.setHoraFin(hora);
						updateModel();
						loadModel();
					}
			};
  
    @Override
    protected Dialog onCreateDialog(int id) {
    	// The picker opens at the current clock time when the line has no stored value for that
    	// end.
    	Date c = new Date();
    	int hour = c.getHours();
    	int minute = c.getMinutes();

    	double num;
    	
        switch (id) {
        case TIME_DIALOG_INICIO_ID:
        	
        	// The stored hours.minutes value is split back into two ints. For 14.30, hour is 14
        	// and (0.30)*100 gives about 30.000000000000004; Math.round turns that into 30, so
        	// truncation cannot produce 29.
        	if(linea.getHoraInicio() != 0.0) {
        		hour = (int)linea.getHoraInicio();
        		num = (linea.getHoraInicio() - hour) * 100;
        		minute = (int)Math.round(num);
        	}
            return new TimePickerDialog(this, timePickerListener, hour, minute, true);
        case TIME_DIALOG_FIN_ID:
        	
        	if(linea.getHoraFin() != 0.0) {
        		hour = (int)linea.getHoraFin();
        		num = (linea.getHoraFin() - hour) * 100;
        		minute = (int)Math.round(num);
        	}
            return new TimePickerDialog(this, timePickerListener2, hour, minute, true);
        }
        return null;
    }

	 @Override   
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
    	case TIME_DIALOG_INICIO_ID:
    	case TIME_DIALOG_FIN_ID:	
	        if(resultCode == Activity.RESULT_OK) {
	        	if(data != null) {
	        		// DateTimeActivity returns a timestamp in millis, which is turned into the
	        		// same hours.minutes form; the request code decides which end of the line it
	        		// fills.
	        		long millis = data.getLongExtra("RESULT_DATE", 0);
	    			Date date = new Date(millis);
	    			double hora = date.getHours() + (date.getMinutes() / 100.0d);
	    			if(requestCode == TIME_DIALOG_FIN_ID)
	    				linea.setHoraFin(hora);
	    			else
	    				linea.setHoraInicio(hora);
	    			loadModel();
	        	}
	        }
	        break;
		case IntentIntegrator.REQUEST_CODE:
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			// Se han obtenido resultados...
			BarcodeInfo barcode = new BarcodeInfo(scanResult);
			// An invalid scan shows an error toast. A valid code with no matching concept leaves
			// the line unchanged and shows no message.
			if(barcode.isValid()) {
				Concepto concepto = DataContext.getConceptos().getByCodigo(barcode.getBarcode());
				if(concepto != null) {
					linea.setConceptoId(concepto.getCodigo());
					linea.setConcepto(concepto.getDescripcion());
					loadModel();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG);
				toast.show();
			}
			break;
	    case CONCEPTOS_ACTIVITY:
	        if (resultCode == RESULT_OK){
	            String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
	            String descripcion = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
	            
	            // The returned code is used to look up the concept id, while the description shown
	            // comes from the returned extra.
	            Concepto concepto = DataContext.getConceptos().getByCodigo(codigo);
	            linea.setConceptoId(concepto.getCodigo());
				linea.setConcepto(descripcion);
				loadModel();
	        }
	        break;
	    case SELECT_OT_ACTIVITY:
	    	if(resultCode == RESULT_OK) {
	    		// All six work order fields are copied together, and deleteOT clears the same set.
	    		OrdenTrabajo ordenTrabajo = (OrdenTrabajo)data.getSerializableExtra("PARAM_OT");
	    		if(ordenTrabajo != null) {
    				
    				linea.setEjercicioOT(String.valueOf(ordenTrabajo.getEjercicio()));
    				linea.setNegocioOT(ordenTrabajo.getNegocio());
    				linea.setNumOT(ordenTrabajo.getNumOT());
    				linea.setNombreClienteOT(ordenTrabajo.getNombreCliente());
    				linea.setDomicilioClienteOT(ordenTrabajo.getDomicilioCliente());
    				linea.setPoblacionClienteOT(ordenTrabajo.getPoblacionCliente());
	    		}
	    		
    			loadModel();
	    	}
	    	break;
    	case APARATOS_ACTIVITY:
    		if(resultCode == RESULT_OK) {
    			if(data!=null)
    			{
    				String codigoAparato = data.getStringExtra("CodigoAparato");
    				linea.setAparatoId(codigoAparato);
    				loadModel();
    			}
    		}
	    }   
	}
		
    /**
     * Pushes the model into the views and rebinds the listeners. It never reads the views, so
     * callers that must keep typed text call updateModel first. It runs on every onResume and
     * after each picker result.
     */
    private void loadModel() {
		// Inicializar la fecha
		DateFormat dtf = DateFormat.getDateInstance();
		DateFormat tf = DateFormat.getTimeInstance();
		
		// Inicio
		ViewUtils.fillDouble(this, R.id.hora_inicio, this.linea.getHoraInicio(), true);
		// Fin
		ViewUtils.fillDouble(this, R.id.hora_fin, this.linea.getHoraFin(), true);
		// Calcular el numero de horas
		ViewUtils.fillString(this, R.id.num_horas, StringUtils.formatNumHours(this.linea.getHoraInicio(), this.linea.getHoraFin()));

		
		if(!this.isReadonly) {
			// Botones asociados a la hora inicio y hora fin..
			TextView txtHoraInicio = (TextView)findViewById(R.id.hora_inicio);
            // Under the Company check the times are stamped in onCreate, so the fields get no
            // picker.
            if(txtHoraInicio != null && !Company.isVilber()) {
            	txtHoraInicio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(TIME_DIALOG_INICIO_ID);
					}
				});
            }

			TextView txtFin = (TextView)findViewById(R.id.hora_fin);
            if(txtFin != null && !Company.isVilber()) {
            	txtFin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(TIME_DIALOG_FIN_ID);
					}
				});
            }
		}
		
		// Concepto
		ViewUtils.fillString(this, R.id.concepto, linea.getConcepto());
		ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
		ViewUtils.fillString(this, R.id.fichaje_ot, linea.getNumOT());
	
		ImageButton otButton = (ImageButton)findViewById(R.id.btnOts);
		if(otButton != null) {
			if(!this.isReadonly) {
				otButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onShowOT(SELECT_OT_ACTIVITY);
					}
				});
			}
			else {
				otButton.setVisibility(View.GONE);
			}
		}
		
		ImageButton otClearButton = (ImageButton)findViewById(R.id.btnClearOts);
		if(otClearButton != null) {
			if(!this.isReadonly) {
				otClearButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteOT();
					}
				});
			}
			else {
				otClearButton.setVisibility(View.GONE);
			}
		}	
		
		
		// Aparato
		ViewUtils.fillString(this, R.id.codigoAparato, linea.getAparatoId());
		
		// Kms
		ViewUtils.fillDouble(this, R.id.kms_inicio, this.linea.getKmsInicio(), true);
		ViewUtils.fillDouble(this, R.id.kms_fin, this.linea.getKmsFin(), true);
		// The distance is recomputed from the model values each time the views are drawn.
		ViewUtils.fillDouble(this, R.id.kms_diff, this.linea.getKmsFin() - this.linea.getKmsInicio(), true);
	
		
		ImageButton conceptosButton = (ImageButton)findViewById(R.id.btnConceptos);
		if(conceptosButton != null) {
			if(!this.isReadonly) {
				conceptosButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ParteDiarioLineaActivity.this, ConceptosList.class);
		    			startActivityForResult(intent, CONCEPTOS_ACTIVITY);		
					}
				});
			}
			else {
				conceptosButton.setVisibility(View.GONE);
			}
		}	
		
		final Activity activity = this;
		
		ImageButton btnBarcode = (ImageButton)findViewById(R.id.btnBarcode);
		if(btnBarcode != null) {
			if(!this.isReadonly) {
				btnBarcode.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View v) {
						IntentIntegrator integrator = new IntentIntegrator(activity);
						integrator.initiateScan();
					}
				});
			} else {
				btnBarcode.setVisibility(View.GONE);
			}
		}
		
		// The keyboard is hidden after each redraw, including the redraws that follow picker
		// results.
		ViewUtils.hideKeyboard(this);
    }
    
    private void onShowOT(int otActivity) {
    	String[] delegacionesAux = null;
    	// For example, "01-03" sends only "01"; an empty value sends no extra at all.
    	if(!StringUtils.isEmpty(this.delegaciones))
    		delegacionesAux = this.delegaciones.split("-");
    	
    	Intent intent = new Intent(ParteDiarioLineaActivity.this, OtSelectOnlineList.class);
		if(delegacionesAux != null)
			intent.putExtra(PARAM_DELEGACION, delegacionesAux[0]);
		startActivityForResult(intent, otActivity);
    
    }
    
    private void deleteOT() {
    	// Clears the same six work order fields that the SELECT_OT_ACTIVITY result sets, then
    	// redraws.
    	linea.setEjercicioOT(null);
		linea.setNegocioOT(null);
		linea.setNumOT(null);
		linea.setDomicilioClienteOT(null);
		linea.setNombreClienteOT(null);
		linea.setPoblacionClienteOT(null);
		
		loadModel();
    }
    
    private void updateModel() {
		// Horas trabajadas...
    	double baseDec100 = StringUtils.toBase100(this.linea.getHoraFin()) - StringUtils.toBase100(this.linea.getHoraInicio());
    	if(baseDec100 >= 0.0) {
    		double baseDec60 = StringUtils.toBase60(baseDec100);
    		linea.setNumHoras(baseDec60);
    	}
    	
		// Each getter receives the model's current value as its default.
		linea.setKmsInicio(ViewUtils.getDoubleView(this, R.id.kms_inicio, linea.getKmsInicio()));
		linea.setKmsFin(ViewUtils.getDoubleView(this, R.id.kms_fin, linea.getKmsFin()));
		linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
    }
    
    
    
    /**
     * Every failing check appends its own message, and all of them are shown together in one
     * toast, so the user sees every problem at once.
     */
    private boolean validateModel() {
    	// Validaciones...

		boolean hasError = false;
		String message = "";
		
		// The time check applies only outside the Company check; under it, times are filled
		// automatically.
		if(linea.getHoraInicio() == 0.0 || linea.getHoraFin() == 0.0 || linea.getHoraInicio() > linea.getHoraFin()) {
			if (!Company.isVilber()){
				hasError = true;
				message = "La hora de inicio o fin son incorrectas!\n";
			}		
		} 
		if(StringUtils.isEmpty(linea.getConceptoId())) {
			hasError = true;
			message += "Debe especificar un concepto!\n";						
		}
		if(StringUtils.isEmpty(linea.getNumOT())){
			hasError = true;
			message += "Debe especificar una OT!\n";			
		}	
		// Start kilometres above end kilometres count as an error, except under the Company check
		// while the end time is still zero.
		if(linea.getKmsInicio() > linea.getKmsFin()&& (!Company.isVilber() || linea.getHoraFin()!=0)) {
			hasError = true;
			message += "Los Kms de inicio no pueden ser superiores a los finales!\n";			
		}
		// Under the Company check, a distance of 300 or more is rejected.
		if((linea.getKmsFin() - linea.getKmsInicio())>=300 && Company.isVilber()) {
			hasError = true;
			message += "Kilómetros mal introducidos. No es posible guardar\n";			
		}
		
		
		if(hasError) {
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
    	
    	return true;
    }
    
    
	 /**
	  * Close icon in the action bar that takes the same path as the back key.
	  */
	 private class CancelFichajeAction extends ActionBar.AbstractAction {

			public CancelFichajeAction() {
				super(R.drawable.ic_menu_close_clear_cancel);
			}

			@Override
			public void performAction(View view) {
				doCancel();
			}
		}
		
		/**
		 * Edit icon that is installed as the home action only when the screen is editable; it
		 * accepts the line.
		 */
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
		 * Starts DateTimeActivity with the date as millis. When requestCode is one of the time
		 * dialog ids, the result is handled by the first cases of onActivityResult.
		 */
		public void showDateTime(int requestCode, Date date){
			Intent intent = new Intent(this, DateTimeActivity.class);
			if(date != null)
				intent.putExtra("PARAM_DATE", date.getTime());
    		startActivityForResult(intent, requestCode);
		}
}
