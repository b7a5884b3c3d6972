package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.dorderel.app.adapters.ChecklistAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Foto;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.Date;

public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
	private Aparato aparato;
	private GrupoEngrase grupo;
	private LineaEngrase linea;	
	
	private final AdapterView.OnItemSelectedListener checklistItemSelected = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	ListView lv = (ListView)findViewById(R.id.list_checklist);
        	
        	if (lv != null) {
        		// A spinner with no selection gives null, which noNull turns into an empty segment
        		// so the key keeps its three parts.
        		CharSequence spinnerValue1 = (CharSequence)ViewUtils.getSpinnerSelectionItem(FichaEngraseActivity.this, R.id.select_ubicacion_checklist);
        		CharSequence spinnerValue2 = (CharSequence)ViewUtils.getSpinnerSelectionItem(FichaEngraseActivity.this, R.id.select_accion_checklist);
        		CharSequence spinnerValue3 = (CharSequence)ViewUtils.getSpinnerSelectionItem(FichaEngraseActivity.this, R.id.select_periodo_checklist);
        		
        		// Filter key: ubicacion-accion-periodo
        		if (spinnerValue1 != null || spinnerValue2 != null)
        			((ChecklistAdapter)lv.getAdapter()).getFilter().filter(
        					StringUtils.noNull(spinnerValue1 != null ? spinnerValue1.toString() : null) + "-"
        					+ StringUtils.noNull(spinnerValue2 != null ? spinnerValue2.toString() : null) + "-"
        					+ StringUtils.noNull(spinnerValue3 != null ? spinnerValue3.toString() : null));
        	}
        }
        public void onNothingSelected(AdapterView<?> parent) {}
    };
    
    private final View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
    	public boolean onLongClick(View v) {
    		
    		if (v.getTag() == null)
    			return false;
    		
    		final Foto f = (Foto)v.getTag();
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(FichaEngraseActivity.this);
    		
    		builder.setTitle(R.string.opciones_foto)
							.setItems((grupo.getFechaFin() == null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
					            	// Read-only when the group has an end date: options are then
					            	// view (0), mark as not sent (1) and edit observations (2);
					            	// otherwise edit observations (0), view (1) and delete (2).
					            	boolean notReadOnly = grupo.getFechaFin() == null;
					            	
					            	if (which == 0 && notReadOnly) {
					            		Intent i = new Intent(FichaEngraseActivity.this, FichaObservacionesActivity.class);
										i.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
										i.putExtra("PARAM_ID", f.getId());
										i.putExtra("PARAM_OBSERVACIONES", f.getObservaciones());
										// Request code 8 is shared by both photo listeners, so the
										// result handler cannot tell which photo list the edit
										// came from.
										startActivityForResult(i, 8);
					            	}
					            	else if ((which == 1 && notReadOnly) || which == 0) {
					            		ViewUtils.openImageWithDefaultViewer(FichaEngraseActivity.this, f.getNombre());
					            	}
					            	else if (which == 2 && notReadOnly) {
					            		linea.getFotos().remove(f);
					        			// Photos with id 0 or less were never stored, so they are
					        			// only removed from the in-memory list.
					        			if (f.getId() > 0)
					        				DataContext.getFotos().delete(f);
					        			loadFotos();
					            	}
					            	else if (which == 1) {
					            		// Flags this stored photo so it is sent again; the photo
					            		// itself is left unchanged.
					            		DataContext.getFotos().markAsNotSended("id", f.getId());
					            	}
					            	else if (which == 2) {
					            		Intent i = new Intent(FichaEngraseActivity.this, FichaObservacionesActivity.class);
										i.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
										i.putExtra("PARAM_ID", f.getId());
										i.putExtra("PARAM_OBSERVACIONES", f.getObservaciones());
										startActivityForResult(i, 8);
					            	}
				            	}
							})
	            	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					  	public void onClick(DialogInterface dialog, int id) {
					  		dialog.cancel();
					  	}
	    		});

	    	builder.create().show();
    		
    		return true;
    	}
    };
    
    /**
     * Same menu as deleteFotoListener, but it works on the second photo list (getFotos2) and
     * reloads the campana photos after a delete.
     */
    private final View.OnLongClickListener deleteFotoListener2 = new View.OnLongClickListener() {
    	public boolean onLongClick(View v) {
    		
    		if (v.getTag() == null)
    			return false;
    		
    		final Foto f = (Foto)v.getTag();
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(FichaEngraseActivity.this);
    		
    		builder.setTitle(R.string.opciones_foto)
							.setItems((grupo.getFechaFin() == null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
					            	boolean notReadOnly = grupo.getFechaFin() == null;
					            	
					            	if (which == 0 && notReadOnly) {
					            		Intent i = new Intent(FichaEngraseActivity.this, FichaObservacionesActivity.class);
										i.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
										i.putExtra("PARAM_ID", f.getId());
										// For Magar the observations are reread from the database
										// by id, so a photo with no stored row would make getById
										// return nothing to read from.
										if (Company.isMagar()) {
											i.putExtra("PARAM_OBSERVACIONES", DataContext.getFotos().getById(f.getId()).getObservaciones());
										}
										else
											i.putExtra("PARAM_OBSERVACIONES", f.getObservaciones());
										startActivityForResult(i, 8);
					            	}
					            	else if ((which == 1 && notReadOnly) || which == 0) {
					            		ViewUtils.openImageWithDefaultViewer(FichaEngraseActivity.this, f.getNombre());
					            	}
					            	else if (which == 2 && notReadOnly) {
					            		linea.getFotos2().remove(f);
					        			if (f.getId() > 0)
					        				DataContext.getFotos().delete(f);
					        			loadFotosCampana();
					            	}
					            	else if (which == 1) {
					            		DataContext.getFotos().markAsNotSended("id", f.getId());
					            	}
					            	else if (which == 2) {
					            		Intent i = new Intent(FichaEngraseActivity.this, FichaObservacionesActivity.class);
										i.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
										i.putExtra("PARAM_ID", f.getId());
										i.putExtra("PARAM_OBSERVACIONES", f.getObservaciones());
										startActivityForResult(i, 8);
					            	}
				            	}
							})
	            	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					  	public void onClick(DialogInterface dialog, int id) {
					  		dialog.cancel();
					  	}
	    		});

	    	builder.create().show();
    		
    		return true;
    	}
    };
    
    private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
        	// Only the time comes from the picker; the date is always today's, even if the line
        	// started on another day.
        	final Date today = new Date();
        	
    		// The deprecated Date constructor takes years since 1900 and months from 0, which is
    		// why getYear and getMonth are passed back unchanged.
    		linea.setFechaInicio(new Date(today.getYear(), today.getMonth(), today.getDate(), hourOfDay, minute));
    		
    		loadModel();
        }
    };
    
    private final TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
        	final Date today = new Date();
        	
    		linea.setFechaFin(new Date(today.getYear(), today.getMonth(), today.getDate(), hourOfDay, minute));
    		
    		loadModel();
        }
    };
    
    private final TextWatcher saveDataTextWatcherListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
		// Every keystroke copies the form into the model and writes the line to the database, so
		// nothing typed is lost if the activity dies.
		public void afterTextChanged(Editable s) {
			updateModel();
			
			DataContext.getEngrases().update(linea);
		}		
	};
	
	private final View.OnClickListener FotosAparatosClicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			// With no device loaded the click does nothing, since the photo screen needs its code.
			if (aparato != null) {
				// For Asmen a photo cannot be taken while GPS is off; the user is told to enable
				// it and nothing opens.
				if (Company.isAsmen()) {
					if (!ViewUtils.isGpsEnabledS(FichaEngraseActivity.this)) {
						Toast.makeText(FichaEngraseActivity.this, getText(R.string.gps_activar), Toast.LENGTH_LONG).show();
						return;
					}
				}
			
				Intent i = new Intent(FichaEngraseActivity.this, FichaFotoActivity.class);
        		i.putExtra("CODIGO_APARATO", aparato.getCodigoAparato());     
        		
        		startActivity(i);
				
			}
		}
	};	
}
