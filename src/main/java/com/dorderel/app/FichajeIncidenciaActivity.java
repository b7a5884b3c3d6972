/*
 * Edits an incidence-type time record (a Fichaje of tipo "I") on two swipeable pages: one for
 * date, times and notes, and one for a second operator and signatures. onCreate takes the record
 * from saved state, then from the intent extra, and otherwise builds a new one and stores it at
 * once. loadModel copies the model into the views, and updateModel reads the views back; a page
 * change runs both, in that order. New records are editable and are saved through a confirm,
 * validate and store chain. Existing records are shown with their controls disabled and can only
 * be closed. Signatures come from SignatureActivity, and each accepted signature stamps its date
 * on the model.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Fichaje;
import com.dorderel.models.User;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FichajeIncidenciaActivity extends Activity {

	private static final String TAG = "FichajeIncidenciaActivity";  	
	public static final String PARAM_ID = "ID";
	/**
	 * Saved with the id, because a record this screen created is already in the store, so on
	 * recreation it would otherwise be found by id and treated as existing.
	 */
	private static final String PARAM_IS_NEW = "PARAM_IS_NEW";	
	/**
	 * Request codes for SignatureActivity; onActivityResult uses them to decide which signature
	 * date to stamp.
	 */
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;

    /**
     * Page layouts, paired by index with CONTENT_TITLES for the tab indicator.
     */
    private static final int[] CONTENT_VIEWS = new int[] {
    			R.layout.fichajeincidencia_edit_page1, 
    			R.layout.fichajeincidencia_edit_page2, 
        };   
		    
    private static final int[] CONTENT_TITLES = new int[] {
		R.string.fichaje_incidencia, 
		R.string.firmas, 
    };        
    private ViewsAdapter viewsAdapter;
	private ViewPager pager;
	private TabPageIndicator titleIndicator;

	/**
	 * True for a record created by this screen; it decides whether fields are editable, whether
	 * the save action appears, and whether cancelling deletes the record.
	 */
	private boolean isNew;
    private Fichaje fichaje;
	 
    /**
     * Ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int TIME_DIALOG_FECHA_ID = 997;
    private static final int TIME_DIALOG_INICIO_ID = 998;
    private static final int TIME_DIALOG_FIN_ID = 999;
  	    
    /**
     * Changes the day of both start and end while keeping their clock times. For example, start 10
     * Mar 08:15 and end 10 Mar 09:30, with 12 Mar picked, become 12 Mar 08:15 and 12 Mar 09:30.
     * The deprecated Date constructor counts years from 1900, hence year-1900; months are
     * zero-based on both sides.
     */
    private OnDateSetListener mDateSetListener = new OnDateSetListener() {
	 	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	 		Date fecha;
	 		Date fechaOriginal = fichaje.getFechaInicio();
	 		// With no start yet, the new start falls at midnight of the picked day.
	 		if (fechaOriginal==null)
	 			fecha = new Date(year-1900, monthOfYear, dayOfMonth);
	 		else
	 			fecha = new Date(year-1900, monthOfYear, dayOfMonth, fechaOriginal.getHours(), fechaOriginal.getMinutes());
	 		fichaje.setFechaInicio(fecha);
	 		fechaOriginal = fichaje.getFechaFin();
	 		if (fechaOriginal!=null) {
				fechaOriginal = new Date(year-1900, monthOfYear, dayOfMonth, fechaOriginal.getHours(), fechaOriginal.getMinutes());
				fichaje.setFechaFin(fechaOriginal);
	 		}
	 		loadModel();
        }
    };    
    
    private OnTimeSetListener timePickerListener = new OnTimeSetListener() {
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    		// If no start is set, today's date is used.
    		Date fecha = fichaje.getFechaInicio()!=null ? fichaje.getFechaInicio() : new Date();
    		// The hour is applied to the date of fechaInicio, so a start moved to another day by
    		// the date picker keeps that day when its time is changed.
    		fecha = new Date(fecha.getYear(), fecha.getMonth(), fecha.getDate(), hourOfDay, minute);
    		fichaje.setFechaInicio(fecha);
    		loadModel();
    	}
    };
    
    private OnTimeSetListener timePickerListener2 = new OnTimeSetListener() {
	 	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	 		Date fecha = fichaje.getFechaInicio()!=null ? fichaje.getFechaInicio() : new Date();
	 		// Like the start-time listener, this uses the date of fechaInicio, so the end lands
	 		// on the same day as the start.
	 		fecha = new Date(fecha.getYear(), fecha.getMonth(), fecha.getDate(), hourOfDay, minute);
	 		// The end is only ever set here, on the start's day, so a shift past midnight (start
	 		// 22:00, end 01:00) gives an end before the start, which validateModel rejects.
	 		fichaje.setFechaFin(fecha);
	 		loadModel();
         }
     };

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);            
        
        ActionBar bar = (ActionBar)findViewById(R.id.actionbar);
        bar.setTitle(R.string.fichaje_incidencia);
        bar.addAction(new ShowAvisosPendientesAction(this));          
        bar.addAction(new CancelFichajeAction());
        
        viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				// Runs once the pages are inflated, so their fields can be filled from the model.
				loadModel();
			}
			@Override
			public void onInstatiateItem(View view, int position) {
				// Pages of an existing record are made read-only as each one is created.
				if (fichaje==null||isNew)
					return;
				ViewUtils.enableControls(view, false);
			}
		});        
                
        pager = (ViewPager)findViewById(R.id.pager);
        // Keeping every page alive lets the activity-wide findViewById calls in loadModel,
        // updateModel and loadFirmas reach fields on the page that is not showing.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);
        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        titleIndicator.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int arg0) {
				// Reading the views before refilling them keeps what the user typed; page 1 is the
				// signatures page, which loadFirmas fills on demand.
				updateModel();
				loadModel();
				if (arg0 == 1)
					loadFirmas();
			}
        });
        
        // Saved state wins over the intent; the intent extra is only read when no record was
        // restored.
        if (savedInstanceState!=null&&savedInstanceState.containsKey(PARAM_ID)) {
    		fichaje = DataContext.getFichajes().getById(savedInstanceState.getInt(PARAM_ID));
    		isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
        }
        
        Intent intent = getIntent();
        if (intent!=null) {
            Bundle extras = intent.getExtras();
            if (extras != null && fichaje == null && extras.containsKey(PARAM_ID)) {
            	fichaje = DataContext.getFichajes().getById(extras.getInt(PARAM_ID));
            }
        }  
        
        // OR-ed so a flag restored as true survives, even though the record was then found by id.
        isNew |= fichaje==null; 
        // A new record is written through update immediately, so it already exists in the store;
        // that is why discardModel deletes it when a new incidence is cancelled.
        if (fichaje==null) {
    		fichaje = new Fichaje();
    		fichaje.setCodigoOperario(DorderelApplication.getCodigoOperario());
    		fichaje.setFechaInicio(new Date());
    		fichaje.setTipo("I");
        	DataContext.getFichajes().update(fichaje);
        }
        
        // Only new records get the save action.
        if (isNew)
        	bar.setHomeAction(new SaveFichajeAction());
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current field values are stored before the id is saved, so a recreated activity
		// reloads the edits by id.
		updateModel();
    	DataContext.getFichajes().update(fichaje);
        outState.putInt(PARAM_ID, fichaje.getId());
        outState.putBoolean(PARAM_IS_NEW, isNew);    
	}

    @Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}

	/**
	 * "Yes" hands over to saveModel, which can still stop on validation errors or ask about the
	 * second operator.
	 */
	private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea grabar la incidencia?")
               .setCancelable(false)
        	   .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   saveModel();
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   dialog.cancel();
                   }
               });
        builder.create().show();
	}	
	
	/**
	 * A new record needs confirmation and is deleted; an existing one is just closed, because
	 * nothing was changed.
	 */
	private void doCancel() {
		if (isNew) {		
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("¿Desea cancelar la incidencia?")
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
	        builder.create().show();
		} else {
    	   setResult(RESULT_CANCELED);
    	   finish();
		}
	}
	
	/**
	 * Back is swallowed without calling super, so the screen is left only through the cancel
	 * action or a successful save.
	 */
	@Override
	public void onBackPressed() {
	} 

    private class CancelFichajeAction extends ActionBar.AbstractAction {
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
	 * Dialogs opened with showDialog are created once per id and then reused, so each picker
	 * starts with the values from when it was first shown.
	 */
	@Override 
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case TIME_DIALOG_FECHA_ID: {
			Date fecha = fichaje.getFechaInicio(); 
			if (fecha ==null)
	    		fecha = new Date();
	    	return new DatePickerDialog(this, mDateSetListener, fecha.getYear()+1900, fecha.getMonth(), fecha.getDate());
	    }
	    case TIME_DIALOG_INICIO_ID: {
	        int hour = fichaje.getFechaInicio().getHours();
	        int minute = fichaje.getFechaInicio().getMinutes();
	    	return new TimePickerDialog(this, timePickerListener, hour, minute, true);
	    }
	    // With no end set, the picker starts at the current time.
	    case TIME_DIALOG_FIN_ID: {
	    	Date fecha = new Date();
	    	int hour = fecha.getHours();
	        int minute = fecha.getMinutes();
	    	if (fichaje.getFechaFin()!=null) {
	        	hour = fichaje.getFechaFin().getHours();
		        minute = fichaje.getFechaFin().getMinutes();
	    	}        
	    	return new TimePickerDialog(this, timePickerListener2, hour, minute, true);
	    }
	    }
	    return null;
	}
	
	/**
	 * Signature images are named prefix + "_OP1_" or "_OP2_" + id, with prefix =
	 * Company.getRootPath() + "/incidencias/I" + operator. For operator "123" and id 45, the first
	 * file ends in "/incidencias/I123_OP1_45".
	 */
	private void loadFirmas() {
		if (fichaje==null||fichaje.getCodigoOperario()==null)
			return;
        final String user=fichaje.getCodigoOperario();
        final String folder =  "/incidencias/I"+ user;
        final String prefix = Company.getRootPath() + folder;
        final String fileId = String.valueOf(fichaje.getId());
        
        View _view = findViewById(R.id.sign_operario1);
        // signature page not inflated yet
        if (_view==null)
        	return;
        final Spinner sOperario2 = (Spinner) findViewById(R.id.select_operario2);
        if (sOperario2!=null) {
        	UserSpinAdapter adapter;
	        // The list is built only once: users from the operator's delegacion, plus a "Ninguno"
	        // entry added at the end; later calls reuse the adapter and only reselect.
	        if (sOperario2.getAdapter()==null) {
		    	List<User> lista = DataContext.getUsers().getAllBySameDelegacion(fichaje.getCodigoOperario());
		    	User user1 = new User();
		    	user1.setName("Ninguno");
		    	if (lista==null)
		    		lista = new ArrayList<User>();
		    	lista.add(user1);
	        	adapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, lista);
	        	sOperario2.setAdapter(adapter);
	        } else {
	        	adapter = (UserSpinAdapter)sOperario2.getAdapter();
	        }
	    	// Selects the entry that matches the stored second operator.
	    	ViewUtils.setSpinnerItem(this, R.id.select_operario2, adapter.getPosition(fichaje.getCodigoOperario2()));
        } 
        
		// Tapping a signature only opens capture for new records.
		if (isNew) {
	        _view = findViewById(R.id.sign_operario1);
			_view.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
	    		    showFirma(prefix+"_OP1_"+fileId, SIGNATURE_OPERARIO_ACTIVITY);
	            }
			});            
			
	        _view = findViewById(R.id.sign_operario2);
	        _view.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showFirma(prefix+"_OP2_"+fileId, SIGNATURE_OPERARIO2_ACTIVITY);
	            }
			});            
		}
        
        // Reloaded on every call, so a signature just captured is shown.
        ViewUtils.fillImage(this, R.id.sign_operario1, prefix+"_OP1_"+fileId);
        ViewUtils.fillImage(this, R.id.sign_operario2, prefix+"_OP2_"+fileId);
	}  
    
	/**
	 * Reads the fields into the model before leaving, then opens signature capture with a title
	 * holding the current timestamp; the request code comes back in onActivityResult.
	 */
	private void showFirma(String filename, int type) {
		updateModel();
        String title = String.format("Resolución incidencia en fecha %s", DateFormat.getDateTimeInstance().format(new Date()));
        Intent intent = new Intent(this, SignatureActivity.class);  
    	Bundle bundle = new Bundle();
    	bundle.putString("file_id", filename);
    	bundle.putString("PARAM_TITLE", title);
        intent.putExtras(bundle); 
        startActivityForResult(intent, type);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case SIGNATURE_OPERARIO2_ACTIVITY:
        case SIGNATURE_OPERARIO_ACTIVITY:
            // A cancelled capture leaves the signature date unset, and validateModel requires it
            // for the first operator, and for the second one when one is chosen.
            if (resultCode == RESULT_OK) {
            	if (requestCode==SIGNATURE_OPERARIO_ACTIVITY) {
                	fichaje.setFechaFirmaOperario(new Date());	
            	} else {
            		fichaje.setFechaFirmaOperario2(new Date());	
            	}
            	loadFirmas();
            }
            break;
        }
    }
	
	/**
	 * Click listeners are set again on each call, replacing the earlier ones, and only for new
	 * records; the soft keyboard is hidden afterwards.
	 */
	private void loadModel() {
		DateFormat dfdate = DateFormat.getDateInstance();
		DateFormat dftime = DateFormat.getTimeInstance();
		
        ViewUtils.fillString(this, R.id.fecha, dfdate.format(fichaje.getFechaInicio()));
        ViewUtils.fillString(this, R.id.hora_inicio, dftime.format(fichaje.getFechaInicio()));
        if (fichaje.getFechaFin()!=null)
        	ViewUtils.fillString(this, R.id.hora_fin, dftime.format(fichaje.getFechaFin()));
        ViewUtils.fillString(this, R.id.observaciones, fichaje.getObservaciones());
		
        if (isNew) {
	        TextView _view = (TextView)findViewById(R.id.fecha);
	        if (_view!=null)
		        _view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showDialog(TIME_DIALOG_FECHA_ID);
					}             
		        });
	        _view = (TextView)findViewById(R.id.hora_inicio);
	        if (_view!=null)
		        _view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showDialog(TIME_DIALOG_INICIO_ID);
					}             
		        });
	        _view = (TextView)findViewById(R.id.hora_fin);
	        if (_view!=null)
		        _view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showDialog(TIME_DIALOG_FIN_ID);
					}             
		        });
        }             
        
		if (getCurrentFocus()!=null) {
			InputMethodManager mgr=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}        
	}
	
	private void updateModel() {
		// The current notes are passed as the fallback value for the view lookup.
		fichaje.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, fichaje.getObservaciones()));		
		// The second operator is read only once the spinner has its list, and a null selection
		// clears codigoOperario2.
		Spinner sOperario2 = (Spinner) findViewById(R.id.select_operario2);
		if (sOperario2!=null&&sOperario2.getAdapter()!=null) {
			// The "Ninguno" entry yields a user whose username is left unset, so choosing it
			// normally clears the second operator.
			User cb = (User)ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);		
			fichaje.setCodigoOperario2(cb==null?null:cb.getUsername());
		}
	}
	
	/**
	 * Collects every failed rule into one toast instead of stopping at the first. It requires
	 * notes, start, end, start not after end, and the first signature; a second operator must
	 * differ from the first and must have signed.
	 */
	private boolean validateModel() {
		boolean error = false;
		String msg = "";
		if (StringUtils.isEmpty(fichaje.getObservaciones())) {
			error = true;
			msg += "Debe especificar las observaciones!\n";
		}
		if (fichaje.getFechaInicio()==null) {
			msg += "Debe especificar la fecha y hora de inicio!\n";
			error = true;
		}
		if (fichaje.getFechaFin()==null) {
			msg += "Debe especificar la hora de finalización!\n";
			error = true;
		}
		if (fichaje.getFechaInicio()!=null&&fichaje.getFechaFin()!=null) {
			if (fichaje.getFechaInicio().getTime()>fichaje.getFechaFin().getTime()) {
				msg += "La fecha de finalización no puede ser inferior a la de inicio!\n";
				error = true;
			}
		}	
		if (fichaje.getFechaFirmaOperario()==null) {
			msg += getResources().getText(R.string.msg_req_sinfirma_operario)+"\n";
			error = true;
		}
		if (!StringUtils.isEmpty(fichaje.getCodigoOperario2())) {
			if (StringUtils.isEquals(fichaje.getCodigoOperario(), fichaje.getCodigoOperario2())) {
				msg += "El segundo operario no puede ser el mismo que el operario principal!\n";
				error = true;
			}	
			if (fichaje.getFechaFirmaOperario2()==null) {
				msg += "Falta la firma del segundo operario!\n";
				error = true;
			}
		}		
		if (error) 
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		return !error;
	}
	
	/**
	 * While the "no second operator" question is open this returns false, and the save happens
	 * later in saveModel0 from the dialog; doAccept ignores the result.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel()) {
			return false;
		}
		if (StringUtils.isEmpty(fichaje.getCodigoOperario2())) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("No se ha especificado el segundo operario, ¿Desea continuar?")
	               .setCancelable(false)
	        	   .setIcon(android.R.drawable.ic_dialog_alert)
	               .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   dialog.cancel();
	                	   saveModel0();
	                   }
	               })
	               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   dialog.cancel();
	                   }
	               });
	        builder.create().show();			
			return false;
		}
		return saveModel0();
	}
	
	private boolean saveModel0() {
		// Clearing fechaTraspaso marks the record as not yet transferred; a count above zero from
		// update means the write succeeded and the screen closes with RESULT_OK.
		fichaje.setFechaTraspaso(null);
    	if (DataContext.getFichajes().update(fichaje)>0) {
        	setResult(RESULT_OK);
        	finish();
        	return true;
    	} else 
    		Toast.makeText(this, "Error al grabar la incidencia", Toast.LENGTH_LONG).show();
    	return false;
	}
	
	
	/**
	 * Existing records are never deleted here; only the record created by this screen is removed.
	 */
	private void discardModel() {
		if (isNew) {
			DataContext.getFichajes().delete(fichaje);
		}
	}
    
    
    
}
