/*
 * Lets the user view and edit one Atrapamiento record on a two-page tabbed pager. onCreate looks
 * for the record in saved state first, then by the intent id. If neither finds one, it builds a
 * new record, prefills it from the Aparato found by the intent's device code, and stores it at
 * once. Field values move between views and the record through loadModel and updateModel, which
 * run on tab changes, resume and state save. The two date fields open DateTimeActivity for a
 * result. The save action validates the record and writes it, while cancel deletes the record only
 * if this activity created it.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Atrapamiento;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;

public class FichaAtrapamientoActivity extends Activity implements ICodigoAparato {

    /**
     * PARAM_ID and PARAM_IS_NEW_PARTE are also the keys of the saved-state bundle, so restoring
     * state and reading the intent share them.
     */
    public static final String PARAM_ID = "PARAM_ID";
    public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
    public static final String PARAM_BARCODE = "BARCODE";
    public static final String PARAM_IS_NEW_PARTE="ISNEWPARTE";
    /**
     * Key of the record id in the result intent that saveModel returns with RESULT_OK.
     */
    public static final String RESULT_ID = "RESULT_ID";

    private static final String TAG = "FichaParteActivity";

    /**
     * Layouts of the pager pages, paired by index with CONTENT_TITLES, so both arrays must keep
     * the same length and order.
     */
    private static final int[] CONTENT_VIEWS = new int[]{
            R.layout.atrapamiento_edit_page1,
            R.layout.atrapamiento_edit_page2
    };

    private static final int[] CONTENT_TITLES = new int[]{
            R.string.datos,
            R.string.proceso
    };
    private ViewsAdapter viewsAdapter;
    private ViewPager pager;
    private TabPageIndicator titleIndicator;

    private static final int CB_END_REQUEST_CODE = 0xC0DF;

    /**
     * After onCreate this is never null, and most methods use it without checking.
     */
    private Atrapamiento parte;
    private Aparato aparato;
    /**
     * True when the record was created by this activity, including after a restore. Cancel deletes
     * the record only when it is true, arrival-time changes are stored at once only when it is
     * false, and it sets whether the two free-text fields can take focus.
     */
    private boolean isNewParte;
    private User usuario;
    private Uri photoFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);

        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle("Atrapamiento");

        viewsAdapter = new ViewsAdapter(this,CONTENT_VIEWS,CONTENT_TITLES);
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener(){

            @Override
            public void onViewsLoaded() {
                loadPage(0);
                loadModel();
            }

            @Override
            public void onInstatiateItem(View view,int pageIndex) {
                // Si el parte tiene fecha de fin,poner los campos de solo lectura
                if (parte!=null && parte.getFechaFin() != null) {
                    ViewUtils.enableControls(view,false);
                }
                // Si es inyman o autesa y estamos en la pagina de contactos...
                if ((Company.isInyman() || Company.isAutesa()) && 
                	viewsAdapter.getPageLayoutId(pageIndex) == R.layout.contactos_edit_full) {
                	
                	// Desactivar los controles de la pagina
                	ViewUtils.enableControls(view,false);
                }
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        // The limit equals the page count, so every page stays inflated and loadModel and
        // updateModel can reach fields on all pages through the activity's findViewById.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);

        titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                // Copy the fields into parte before refilling the views, so edits made on the page
                // just left are not overwritten by stale model values.
                updateModel();
                loadPage(pageIndex);
                loadModel();
                viewsAdapter.getPageLayoutId(pageIndex);
            }
        });

        // Saved state wins; the record is reloaded from the store by id, because
        // onSaveInstanceState wrote it there first.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
            int id = savedInstanceState.getInt(PARAM_ID);
            parte = DataContext.getAtrapamientos().getById(id);
            isNewParte = savedInstanceState.getBoolean(PARAM_IS_NEW_PARTE, isNewParte);
        }

        Intent intent = getIntent();
        String codigoAparato = null;
        if (intent!=null) {
	        Bundle params = getIntent().getExtras();
	        if (params != null) {
	            // The intent id is read only when saved state gave no record.
	            if (parte == null && params.containsKey(PARAM_ID)) {
	                int id = params.getInt(PARAM_ID);
	                parte = DataContext.getAtrapamientos().getById(id);
	            }
	            // Only reached when no record was found by id; if the lookup returns null, the new
	            // record is created without device data.
	            if (parte == null && params.containsKey(PARAM_CODIGO_APARATO)) {
                    codigoAparato = params.getString(PARAM_CODIGO_APARATO);
	                aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
	            }
                params.getString(PARAM_BARCODE);
	        }
        }

        // OR-assignment keeps a restored true flag. Example: a new record survives a rotation and
        // is reloaded by id, so parte is not null, yet the saved true still holds.
        isNewParte |= (parte==null);
        // A new record gets the number "ALTA" and reception and transfer times of now. It is
        // created in the store right away so it has an id for saved state and later updates.
        if (parte==null) {
            parte = new Atrapamiento();
            parte.setNumAtrapamiento("ALTA");
            parte.setCodigoAparato(codigoAparato);
            parte.setCodigoOperario(DorderelApplication.getCodigoOperario());
            parte.setFechaRecepcion(new Date());
            parte.setFechaTraspaso(new Date());
            if (aparato != null) {
            	parte.setNombreAparato(aparato.getNombreAparato());
                parte.setDomicilioAparato(aparato.getDomicilioAparato());
                parte.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
                parte.setPoblacionAparato(aparato.getPoblacionAparato());
                parte.setReferenciaAparato(aparato.getReferenciaAparato());
                parte.setRae(aparato.getNumRAE());
                parte.setEstacion(aparato.getGrupoTractor());
                parte.setLinea(aparato.getGuiasCabina());
                parte.setNumAparato(aparato.getTipoSuspension());
                parte.setLote(aparato.getGuiasContrapeso());
            }
            DataContext.getAtrapamientos().create(parte);
        }
        else {
            // For an existing record, the device is looked up by the record's own code so the map
            // action can be offered.
            aparato = DataContext.getAparatos().getByCodigoAparato(parte.getCodigoAparato());
        }
        
        // On the first opening, stamp the read time and clear the transferred-read flag,
        // persisting once. Later openings skip this because fechaLectura is already set.
        if (parte.getFechaLectura() == null) {
            // Marcar como leido
        	parte.setMarcaLecturaTraspasada(false);
            parte.setFechaLectura(new Date());
            DataContext.getAtrapamientos().update(parte);
        }
        
        // Si la parte no tiene fecha fin, añadir el boton de guardar
        if (parte.getFechaFin() == null) {
            // Only open records, those with no end date, get the save action; closed ones can only
            // be left through cancel.
            actionBar.setHomeAction(new SaveParteAction());
        }

        if (savedInstanceState!=null) {
            // Restore the selected tab; 0 is used when the key is absent.
            int pageIndex = savedInstanceState.getInt("tab", 0);
            titleIndicator.setCurrentItem(pageIndex);
        }

        if (aparato!=null) {
            actionBar.addAction(new ShowMapAction());
        }
        actionBar.addAction(new CancelParteAction());

        usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        updateModel();
        DataContext.getAtrapamientos().update(parte);
        outState.putInt("tab", pager.getCurrentItem());
        outState.putInt(PARAM_ID, parte.getId());
        outState.putBoolean(PARAM_IS_NEW_PARTE, isNewParte);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refill views on every resume.
        loadModel();
    }

    @Override
    public void onBackPressed() {}

    /**
     * Asks for confirmation; on yes, saveModel finishes the activity only if validation passes and
     * the update changes a row.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea grabar el atrapamiento?")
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
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * An open record asks first and on yes discards the record and returns RESULT_CANCELED. A
     * closed record exits with the same result directly.
     */
    private void doCancel() {
        if (parte.getFechaFin() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Desea cancelar el atrapamiento?")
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
     * Writes every shown field from parte into the views; date fields use the locale's date-time
     * format, and a null date leaves the field empty.
     */
    private void loadModel() {
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        
        ViewUtils.fillString(this, R.id.num_atrapamiento, parte.getNumAtrapamiento());
        // fechaRecepcion must be non-null here because format is called on it unguarded; new
        // records set it in onCreate.
        ViewUtils.fillString(this, R.id.fecha_recepcion, dateFormat.format(parte.getFechaRecepcion()));        
        ViewUtils.fillString(this, R.id.codigoAparato,parte.getCodigoAparato());
        ViewUtils.fillString(this, R.id.nombre_aparato,parte.getNombreAparato());
        ViewUtils.fillString(this, R.id.domicilio_aparato,parte.getDomicilioAparato());
        ViewUtils.fillString(this, R.id.poblacion_aparato,parte.getPoblacionAparato());
        ViewUtils.fillString(this, R.id.referencia,parte.getReferenciaAparato());
        ViewUtils.fillString(this, R.id.rae,parte.getRae());
        ViewUtils.fillString(this, R.id.estacion,parte.getEstacion());
        ViewUtils.fillString(this, R.id.linea,parte.getLinea());
        ViewUtils.fillString(this, R.id.num_aparato,parte.getNumAparato());
        ViewUtils.fillString(this, R.id.lote,parte.getLote());
        ViewUtils.fillString(this, R.id.num_incidencia,parte.getNumIncidenciaMetro());
        ViewUtils.fillString(this, R.id.observaciones,parte.getObservaciones());
        // The incident number and observations can take focus only for new records.
        ViewUtils.setFocusable(this, R.id.num_incidencia,isNewParte);        
        ViewUtils.setFocusable(this, R.id.observaciones,isNewParte);
        if (parte.getFechaLlegada() != null)
        	ViewUtils.fillString(this, R.id.fecha_llegada, dateFormat.format(parte.getFechaLlegada()));
        else
        	ViewUtils.fillString(this, R.id.fecha_llegada, null);
        ViewUtils.setSpinnerItem(this, R.id.realiza_rescate, parte.getRealizaRescate());
        if (parte.getFechaFin() != null) 
        	ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(parte.getFechaFin()));
        else
        	ViewUtils.fillString(this, R.id.fecha_fin, null);

        // Fecha de llegada
        TextView dateTimeLlegada = (TextView) findViewById(R.id.fecha_llegada);
        if (dateTimeLlegada != null) {
        	dateTimeLlegada.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The request code tells onActivityResult which date to update.
					showDateTime(TIME_DIALOG_INICIO_ID,parte.getFechaLlegada());
				}
    		});
        }
        // Fecha de fin
        TextView dateTimeFin = (TextView) findViewById(R.id.fecha_fin);
        if (dateTimeFin != null) {
        	dateTimeFin.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					showDateTime(TIME_DIALOG_FIN_ID,parte.getFechaFin());
				}
    		});
        }
        ViewUtils.hideKeyboard(this);
    }

    // Mostrar diálogo para la selección de fecha y hora
    public void showDateTime(int whichTimeDialog,Date dateTime) {
        Intent intent = new Intent(this,DateTimeActivity.class);
        if (dateTime != null) {
        	intent.putExtra("PARAM_DATE", dateTime.getTime());
        }
        startActivityForResult(intent, whichTimeDialog);
    }

    // Listener de fecha y hora de llegada
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date date = new Date();
			parte.setFechaLlegada(new Date(date.getYear(),date.getMonth(),date.getDate(),hourOfDay,minute));
			parte.setEnviarFechaLlegada(true);
			if (!isNewParte)
				DataContext.getAtrapamientos().update(parte);
			loadModel();
        }
    };

    // Listener de fecha y hora de fin
    private TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
        // Sets the end time from today's date plus the picked time; the change stays in memory
        // until saved.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date date = new Date();
			parte.setFechaFin(new Date(date.getYear(),date.getMonth(),date.getDate(),hourOfDay,minute));
			loadModel();
        }
    };
    
    // Diálogo de time picker
    private static final int TIME_DIALOG_INICIO_ID = 998;
    private static final int TIME_DIALOG_FIN_ID = 999;
    private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;
    
    // Se llama al crearse el diálogo
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	Date date;
    	int hour, minute;
        switch (id) {
        case TIME_DIALOG_INICIO_ID:
			date = parte.getFechaLlegada();
			if (date==null)
				date = new Date();
			hour = date.getHours();
			minute = date.getMinutes();
	        dialog = new TimePickerDialog(this, timePickerListener, hour, minute, true);
	        break;
        case TIME_DIALOG_FIN_ID:
			date = parte.getFechaFin();
			if (date==null)
				date = new Date();
			hour = date.getHours();
			minute = date.getMinutes();
	        dialog = new TimePickerDialog(this, timePickerListener2, hour, minute, true);
        	break;
        }
        return dialog;
    }
    
    // Resultado de la selección de fecha y hora
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case TIME_DIALOG_INICIO_ID:
        case TIME_DIALOG_FIN_ID:
            if (resultCode == Activity.RESULT_OK && data!=null) {
    			// If RESULT_DATE is missing, the default 0 becomes the epoch start.
    			long l = data.getLongExtra("RESULT_DATE", 0);
    			Date date = new Date(l);
            	if (requestCode==TIME_DIALOG_FIN_ID) {
            		parte.setFechaFin(date);
            	}
            	else {
            		parte.setFechaLlegada(date);
            		parte.setEnviarFechaLlegada(true);
        			if (!isNewParte)
        				DataContext.getAtrapamientos().update(parte);
            	}
            	loadModel();
            }
        	break;
        }
    }

    private void updateModel() {    	
        // Copies the three fields the user can edit back into parte, passing each current model
        // value along with the read.
        parte.setNumIncidenciaMetro(ViewUtils.getStringView(this,R.id.num_incidencia,parte.getNumIncidenciaMetro()));
        parte.setObservaciones(ViewUtils.getStringView(this,R.id.observaciones,parte.getObservaciones()));
        parte.setRealizaRescate(ViewUtils.getSpinnerView(this, R.id.realiza_rescate,parte.getRealizaRescate()));
    }

    /**
     * The only rule is that an end date needs an arrival date: with fechaFin set and fechaLlegada
     * null, a toast is shown and false is returned.
     */
    private boolean validateModel() {
        boolean invalidModel = false;
        String errorMsg = "";

        if (parte.getFechaFin()!=null && parte.getFechaLlegada()==null) {
            errorMsg = "Debe informar la fecha de llegada!";
            invalidModel = true;
        }
                
        // Si TODO OK, retornar true
        if (invalidModel) {
            Toast.makeText(this,errorMsg,Toast.LENGTH_LONG).show();
        }        
        return !invalidModel;
    }

    /**
     * Pulls the view values, validates them, and stores the record with fechaTraspaso cleared. On
     * success it returns the id with RESULT_OK and finishes; if no row changes, it shows an error
     * and stays open.
     */
    private boolean saveModel() {
        updateModel();
        if (!validateModel()) {
            return false;
        }
        parte.setFechaTraspaso(null);
        int rowsAffected = DataContext.getAtrapamientos().update(parte);
        if (rowsAffected>0) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_ID, parte.getId());
            setResult(RESULT_OK,intent);
            finish();
            return true;
        } else {
            Toast.makeText(this,R.string.msg_error_grabar_parte,Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * An existing record is kept as stored, including the read stamp and any arrival time already
     * written.
     */
    private void discardModel() {
        if (isNewParte) {
            DataContext.getAtrapamientos().delete(parte);
        }
    }

    // Todo lo relacionado con el mapa del aparato
    private void doMapView() {
        if (aparato==null) {
            return;
        }
        Intent intent = new Intent(this,MapViewActivity.class);
        intent.putExtra("codigoAparato",aparato.getCodigoAparato());
        startActivity(intent);
    }
    
    /**
     * Action-bar button that opens the device map; it is added only when an Aparato was found.
     */
    private class ShowMapAction extends ActionBar.AbstractAction {
        public ShowMapAction() {
            super(R.drawable.ic_menu_mylocation);
        }
        @Override
        public void performAction(View view) {
            doMapView();
        }
    }
    
    /**
     * Action-bar button that asks for confirmation before saving.
     */
    private class SaveParteAction extends ActionBar.AbstractAction {
        public SaveParteAction() {
            super(R.drawable.ic_menu_edit);
        }
        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    /**
     * Action-bar button that cancels and leaves the activity.
     */
    private class CancelParteAction extends ActionBar.AbstractAction {
        public CancelParteAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }
        @Override
        public void performAction(View view) {
            doCancel();
        }
    }

    @Override
    public String getCodigoAparato() {
        return parte.getCodigoAparato();
    }
    
    // Cargar la página indicada
    private void loadPage(int pageIndex) {

    }
}
