/*
 * Runs the tabbed form for one safety check (a LineaSeguridad) on one aparato: onCreate restores
 * the line from saved state, reads it by id from the intent extras, or creates and stores a new
 * one, then builds a ViewPager whose pages and titles depend on Company flags. Data moves both
 * ways through the shared fields linea and aparato: loadModel copies model values into the views,
 * and updateModel copies the views back; onPageSelected, showFirma, onSaveInstanceState and
 * saveModel each call updateModel before acting. Child activities for signatures, dates, articles,
 * photos and the NFC reader report back through onActivityResult, keyed by the request-code
 * constants. Saving runs saveModel, validateModel, an optional not-finished confirmation, an
 * optional NFC check, then saveModelAfterNFC, which stamps the end time, stores the line and
 * finishes; cancelling deletes the line only when this screen created it.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Contacto;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaSeguridad;
import com.dorderel.models.Material;
import com.dorderel.models.Recordatorio;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.AlarmaOperarioAction;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.SOSOperarioAction;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ICodigoAparato so getCodigoAparato can report the code of the line being edited, and
 * OnEditContactoListener so the ContactosAdapter built in loadContactos can call editContacto on
 * this activity.
 */
public class FichaSeguridadActivity extends Activity implements ICodigoAparato, OnEditContactoListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each must
	 * differ from every other request code in the class, including the TIME_DIALOG values below,
	 * which also serve as request codes, and the literal 500 used for the NFC reader.
	 */
	private static final int ARTICULOS_ACTIVITY = 4;
	private static final int RECORDATORIOS_ACTIVITY = 6;
	/**
	 * Saved-state key for isNewLine; without it a restored activity could no longer tell whether
	 * cancelling should delete the line it created.
	 */
	private static final String PARAM_IS_NEW_LINE = "ISNEWLINE";
	private static final int SIGNATURE_CUSTOMER_ACTIVITY  = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY  = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 8;
	private static final int CONTACTOS_ACTIVITY = 19;
	private static final int SELECT_IMAGE_ACTIVITY = 99;
	/**
	 * Position of R.layout.materiales in every page array; onPageSelected compares the selected
	 * position with it to decide when to fill the materials list.
	 */
	private static final int MATERIALES_TABINDEX = 10;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;

    /**
     * Request codes for DateTimeActivity when editing start, end, travel and verification dates.
     * onActivityResult handles all four in one branch and uses a nested switch to pick the field.
     */
    private static final int TIME_DIALOG_FECHA_INICIO = 900;
    private static final int TIME_DIALOG_FECHA_FIN = 901;
    private static final int TIME_DIALOG_FECHA_DESPLAZAMIENTO = 902;
    private static final int TIME_DIALOG_FECHA_VERIFICACION = 903;
    /**
     * These ids are used by onCreateDialog to build TimePickerDialogs, and loadModel also passes
     * them to showDateTime as request codes, so onActivityResult has a branch for several of them.
     */
    private static final int TIME_DIALOG_INICIO_ID = 998;
	private static final int TIME_DIALOG_FIN_ID = 999;
	private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;
    private static final int TIME_DIALOG_LUBRIQUE_ID = 996;
    private static final int TIME_DIALOG_ONDULEUR_ID = 991;
    private static final int TIME_DIALOG_BATTERIEONDU_ID = 990;
    private static final int TIME_DIALOG_PARACHUTE_ID = 992;

	/**
	 * Page layouts, in the same order as CONTENT_TITLES: entry i of one array pairs with entry i
	 * of the other. The tab index constants (1 reminders, 2 contacts, 10 materials, 11 and 12
	 * signatures and photos) depend on this order, so inserting a page shifts them all. The
	 * signatures page is grupo_engrases_edit_page1.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
		R.layout.seguridad_edit_page1,
		R.layout.recordatorios,
		R.layout.contactos_edit_full,
		R.layout.avisos_edit_page6,
		R.layout.seguridad_edit_traction,
		R.layout.seguridad_edit_limiteur,
		R.layout.seguridad_edit_transmission,
		R.layout.seguridad_edit_securite,
		R.layout.seguridad_edit_differentiel,
		R.layout.seguridad_edit_parachute,
		R.layout.materiales,
		R.layout.grupo_engrases_edit_page1,
		R.layout.fotos_list
	};

	private static final int[] CONTENT_TITLES = new int[] {
		R.string.engrase,             // 0
		R.string.recordatorio,        // 1
		R.string.contactos,           // 2
		R.string.observaciones,       // 3
		R.string.cables_traction,     // 4
		R.string.cables_limiteur,     // 5
		R.string.transmission,        // 6
		R.string.seguridad2,          // 7
		R.string.control_differentiel,// 8
		R.string.parachute,           // 9
		R.string.materiales,          // 10
		R.string.firmas,              // 11
		R.string.fotos				  // 12
	};
	
	/**
	 * Paired with CONTENT_VIEWS_CEPA. Pages 4 to 9 are in a different order here, but positions 0
	 * to 3 and 10 to 12 match the other arrays, so the tab index constants still point to the same
	 * pages.
	 */
	private static final int[] CONTENT_TITLES_CEPA = new int[] {
		R.string.engrase,             // 0
		R.string.recordatorio,        // 1
		R.string.contactos,           // 2
		R.string.observaciones,       // 3
		R.string.cables,              // 4
		R.string.cables_limiteur,     // 5
		R.string.parachute,           // 6
		R.string.cables_traction,     // 7
		R.string.control_differentiel,// 8
		R.string.transmission,        // 9
		R.string.materiales,          // 10
		R.string.firmas,              // 11
		R.string.fotos				  // 12
	};

	private static final int[] CONTENT_VIEWS_CEPA = new int[] {
		R.layout.seguridad_edit_page1,
		R.layout.recordatorios,
		R.layout.contactos_edit_full,
		R.layout.avisos_edit_page6,
		R.layout.seguridad_edit_cables_cepa,
		R.layout.seguridad_edit_limiteur,
	    R.layout.seguridad_edit_parachute,
		R.layout.seguridad_edit_traction_cepa,
		R.layout.seguridad_edit_differentiel,
		R.layout.seguridad_edit_transmission_cepa,
		R.layout.materiales,
		R.layout.grupo_engrases_edit_page1,
		R.layout.fotos_list
	};

	/**
	 * Used with CONTENT_VIEWS; it differs from CONTENT_TITLES only at index 1, where it uses the
	 * plural reminders string.
	 */
	private static final int[] CONTENT_TITLES_EMR = new int[] {
		R.string.engrase,             // 0
		R.string.recordatorios,       // 1
		R.string.contactos,           // 2
		R.string.observaciones,       // 3
		R.string.cables_traction,     // 4
		R.string.cables_limiteur,     // 5
		R.string.transmission,        // 6
		R.string.seguridad2,          // 7
		R.string.control_differentiel,// 8
		R.string.parachute,           // 9
		R.string.materiales,          // 10
		R.string.firmas,              // 11
		R.string.fotos				  // 12
	};

	private static final String TAG = "FichaSeguridadActivity";

	public static final String RESULT_ID          = "RESULT_ID";
	public static final String PARAM_ID_SEGURIDAD = "PARAM_ID_SEGURIDAD";
	public static final String PARAM_BARCODE      = "BARCODE";

	/**
	 * The static initialiser reads this flag once. When it is true, onCreate moves the signatures
	 * page to the end, so signatures become index 12 and photos slide back to 11; otherwise the
	 * array order applies, with signatures at 11 and photos at 12.
	 */
	private static final int FIRMAS_TABINDEX = (Company.isMostrarPestanaFirmasAlFinal()) ? 12 : 11;
	private static final int FOTOS_TABINDEX = (Company.isMostrarPestanaFirmasAlFinal()) ? 11 : 12;
	private static final int CONTACTOS_TABINDEX = 2;
	private static final int RECORDATORIOS_TABINDEX = 1;

	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";

	/**
	 * The line being edited. onCreate always assigns it, either restored, loaded or newly created,
	 * before any load or update method runs, and those methods dereference it without a null
	 * check.
	 */
	private LineaSeguridad linea;
	/**
	 * Device record for the line's code; it can be null when no stored aparato matches, so most
	 * readers check it. The Acaf download task replaces it with a fresh read from storage.
	 */
	private Aparato aparato;
    private ViewsAdapter viewsAdapter;
    private ViewPager pager;
    private TabPageIndicator titleIndicator;
    /**
     * True when this screen created the line. It survives recreation through saved state and
     * decides in discardModel whether cancelling deletes the stored line.
     */
    private boolean isNewLine;
    /**
     * Target file for the camera capture. It is kept in saved state because the capture result may
     * reach a recreated activity, and the CAPTURE_IMAGE_ACTIVITY branch reads the path from here
     * rather than from the result intent.
     */
    private Uri photoFileUri;
    /**
     * A single listener instance is reused on every loadModel call, so registering it again does
     * not create extra objects.
     */
    private IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();

    /**
     * Each of the seven listeners keeps today's year, month and day, replaces the time with the
     * picked hour and minute (seconds become zero), writes the result into one date field of linea
     * and reloads the views. Picking 14:30 gives today at 14:30:00, whatever day the field held
     * before. This one sets fechaEntrada.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    		Date d = new Date();
   			linea.setFechaEntrada(new Date(d.getYear(), d.getMonth(), d.getDate(), hourOfDay, minute));
    		loadModel();
   		}
	};

	/**
	 * Same pattern for fechaSalida, used by the TIME_DIALOG_FIN_ID dialog.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
 		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
 	        Date d = new Date();
			linea.setFechaSalida(new Date(d.getYear(), d.getMonth(), d.getDate(), hourOfDay, minute));
 	   		loadModel();
    	}
	};

    /**
     * Same pattern for fechaDesplazamiento, used by the TIME_DIALOG_DESPLAZAMIENTO_ID dialog.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener3 = new TimePickerDialog.OnTimeSetListener() {
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date d = new Date();
			linea.setFechaDesplazamiento(new Date(d.getYear(), d.getMonth(), d.getDate(), hourOfDay, minute));
			loadModel();
		}
	};
	
	/**
	 * Same pattern for dateLubriqueCT, used by the TIME_DIALOG_LUBRIQUE_ID dialog.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener4 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date d = new Date();
			linea.setDateLubriqueCT(new Date(d.getYear(), d.getMonth(), d.getDate(), hourOfDay, minute));
			loadModel();
		}
	};		
	
	/**
	 * Same pattern for dateBatterieonduleur, used by the TIME_DIALOG_BATTERIEONDU_ID dialog.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener5 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date d = new Date();
			linea.setDateBatterieonduleur(new Date(d.getYear(), d.getMonth(), d.getDate(), hourOfDay, minute));
			loadModel();
		}
	};		
	
	/**
	 * Same pattern for dateReplacementOnduler, used by the TIME_DIALOG_ONDULEUR_ID dialog.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener6 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date d = new Date();
			linea.setDateReplacementOnduler(new Date(d.getYear(), d.getMonth(), d.getDate(), hourOfDay, minute));
			loadModel();
		}
	};		
	
	/**
	 * Same pattern for dateParachute, used by the TIME_DIALOG_PARACHUTE_ID dialog.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener7 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date d = new Date();
			linea.setDateParachute(new Date(d.getYear(), d.getMonth(), d.getDate(), hourOfDay, minute));
			loadModel();
		}
	};		
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The simple_tabs layout supplies the action bar, the pager and the tab indicator looked
        // up below.
        setContentView(R.layout.simple_tabs);
        
        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.control_seguridad);
        
        // build all view pages
		viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		
		// The assignments run in order, so when both isEmr and isCepa hold, the Cepa arrays
		// replace the Emr adapter.
		if(Company.isEmr())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_EMR);

		if(Company.isCepa())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_CEPA, CONTENT_TITLES_CEPA);
		
		// Removing the signatures page and adding it again places it last, at index 12, which
		// matches FIRMAS_TABINDEX when this flag is set.
		if (Company.isMostrarPestanaFirmasAlFinal()){
			viewsAdapter.removePage(R.layout.grupo_engrases_edit_page1);
			viewsAdapter.addPage(this, R.layout.grupo_engrases_edit_page1, R.string.firmas);
		}
		
		// add view pages into view pager to be shown on active tabs
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			// Runs once the page views exist, so loadModel finds the fields to fill.
			public void onViewsLoaded() {
				loadModel();
			}
			public void onInstatiateItem(View view, int position) {
				// A line with an end date is finished, so every page is disabled as it is
				// instantiated and the form becomes read-only. This check reads linea when a page
				// is built, which can happen before or after onCreate assigns it.
				if (linea != null && linea.getFechaFin() != null) {
					ViewUtils.enableControls(view, false);
				}
			}
        });
        
        pager = (ViewPager)findViewById(R.id.pager);
        // Setting the offscreen limit to the page count keeps every page attached once it is
        // created. Because of this, findViewById in loadModel and updateModel can reach fields on
        // pages that are not on screen.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);
        
        // bind tab indicator to view pager
        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        
        // load data into tab pages
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	@Override
        	public void onPageSelected(int position) {
        		// updateModel must come first. It copies what was typed on the page being left
        		// into linea before loadModel rewrites every view from linea; in the other order
        		// those edits would be overwritten and lost.
        		updateModel();
        		loadPage(position);
        		loadModel();
        		// List-style pages are filled only when their tab is selected. loadFirmas also
        		// needs the line's id and operator code.
        		if (position == CONTACTOS_TABINDEX) {
        			loadContactos();
        		}
        		else if (position == MATERIALES_TABINDEX) {
					loadMateriales();
				}
        		else if (position == RECORDATORIOS_TABINDEX) {
        			loadRecordatorios();
        		}
        		else if (position == FIRMAS_TABINDEX) {
        			loadFirmas();
        		}
        		else if (position == FOTOS_TABINDEX) {
					loadFotos();
				}
        	}
        	public void onPageScrollStateChanged(int state) { }
        	public void onPageScrolled(int arg0, float arg1, int arg2) { }
    	});
        
        String codigoAparato = null;
        // On recreation the line is read back from storage by id; onSaveInstanceState stored
        // unfinished lines just before, so the restored copy includes the latest edits. The intent
        // extras are then used only for the aparato code.
        if(savedInstanceState != null) {
    		photoFileUri = savedInstanceState.getParcelable("photoFileUri");
    		if(savedInstanceState.containsKey(PARAM_ID_SEGURIDAD)) {
    			linea = DataContext.getLineaSeguridad().getById(savedInstanceState.getInt(PARAM_ID_SEGURIDAD));
    			isNewLine = savedInstanceState.getBoolean(PARAM_IS_NEW_LINE, isNewLine);
    		}
        }
        
        Intent intent = getIntent();
        if(intent != null) {
        	Bundle extras = getIntent().getExtras();
        	if(extras != null) {
        		codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
        		// Extras load a line only when saved state did not already supply one. Without
        		// PARAM_ID_SEGURIDAD, linea stays null and a new line is created below.
        		if(linea == null) {
        			if(extras.containsKey(PARAM_ID_SEGURIDAD))
        				linea = DataContext.getLineaSeguridad().getById(extras.getInt(PARAM_ID_SEGURIDAD));
        		}
        	}
        }

        // When the caller passed only a line id, the aparato code comes from that line.
        if(codigoAparato == null && linea != null)
        	codigoAparato = linea.getCodigoAparato();

		aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);

		boolean createNew = false;
		
		// The |= keeps a true value restored from saved state; on a first start it becomes true
		// exactly when no line was found.
		isNewLine |= (linea == null);
		
		if(linea == null) {
			// start new line
			linea = new LineaSeguridad();
			linea.setCodigoAparato(codigoAparato);
			linea.setFechaInicio(new Date());
			linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
			linea.setFechaTeorica(aparato.getFechaProximoChkSeg());
			linea.setFechaTraspaso(linea.getFechaInicio());
			linea.setFinalizado(true); // check by default
			DataContext.getLineaSeguridad().update(linea);
			
        	// tracking a seguridad action
			TrackerService.Track(this, "S1", linea.getId());

			// This is set after the first update, so it reaches storage with the next update of
			// the line, in onSaveInstanceState or in saveModelAfterNFC.
			if(Company.isA2P() || Company.isVolt() || Company.isAcaf() || Company.isAbf() || Company.isELS())
				linea.setIncidenciaFirma(1); // Sin firma cliente por defecto

			// Opens an operator log entry of type "S" tied to the line id; discardModel and
			// saveModelAfterNFC both close it with finaliza("S", id).
			DataContext.getRegistroOperarios().create(linea.getCodigoAparato(),
													  linea.getCodigoOperario(),
													  "S",
													  String.format("%s %s", getString(R.string.control_seguridad), linea.getCodigoAparato()),
													  linea.getId());
			
			createNew = true;
		}		
		
		// Cable values are filled in two steps: first from the most recent stored line for this
		// aparato, then, if the background download returns a line, from the server copy.
		// onPostExecute runs on the main thread, so it can write to both linea and the views.
		if(Company.isCepa() && linea != null){     
			
			List<LineaSeguridad> lineasSeg = DataContext.getLineaSeguridad().getLastLineaByCodigoAparato(linea.getCodigoAparato());
			if (lineasSeg != null && lineasSeg.size() > 0) {
		        linea.setDiamCablesCT(lineasSeg.get(0).getDiamCablesCT());
		        linea.setNumCables(lineasSeg.get(0).getNumCables());
			}

			new AsyncTask<Void, Void, LineaSeguridad>() {
				protected LineaSeguridad doInBackground(Void... params) {
					return downloadLineaSeguridad(linea.getCodigoAparato());
				}
				
				protected void onPostExecute(LineaSeguridad lineaSeg) {
					if (lineaSeg != null) {
						linea.setDiamCablesCT(lineaSeg.getDiamCablesCT());
						linea.setNumCables(lineaSeg.getNumCables());
						
						ViewUtils.fillString(FichaSeguridadActivity.this, R.id.diamCablesCT, lineaSeg.getDiamCablesCT());
						ViewUtils.fillString(FichaSeguridadActivity.this, R.id.numCables, ""+lineaSeg.getNumCables());
					}
				}
			}.execute();
		}

        // Only unfinished lines get the save action in the home slot; a finished line can only be
        // left through the cancel action.
        if(linea.getFechaFin() == null)
        	actionBar.setHomeAction(new SaveSeguridadAction());
        
        // The tab is restored after the indicator is bound to the pager, so setCurrentItem has
        // pages to move to.
        if(savedInstanceState != null)
        	titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));

        if (Company.hasSOSPTI()) {
    		actionBar.addAction(new SOSOperarioAction("SOS"));
    		actionBar.addAction(new SOSOperarioAction("AYU"));
			actionBar.addAction(new SOSOperarioAction("INT"));
    	}

        if(Company.hasAlarmaOperario()){
    		actionBar.addAction(new AlarmaOperarioAction());
    	}

        if (aparato != null)
        	actionBar.addAction(new ShowMapAction());

        if(Company.isClime() || Company.isTechlift() || Company.isA2P()
        		|| Company.isVolt() || Company.isEmr())
        	actionBar.addAction(new ShowOnlineAction());

        actionBar.addAction(new ShowAvisosPendientesAction(this));
        actionBar.addAction(new CancelSeguridadAction());
        
		// Shown only for a line created in this call. The "T" argument and the operator and config
		// flags pick which reminders count; a non-empty result triggers the long toast.
		if(createNew) {
			List<Recordatorio> recordatorios =
					DataContext.getRecordatorios().getByCodigoAparato(aparato.getCodigoAparato(),
																	  DorderelApplication.getCodigoOperario(),
																	  DorderelApplication.getConfig().isVerTodosRecordatorios(),
																	  Company.isDomingo(), "T", Company.isGeXXI());
			if(recordatorios.size() > 0)
				Toast.makeText(this, R.string.existen_recordatorios_pendientes, Toast.LENGTH_LONG).show();
		}
		
		// The sync runs off the main thread. Afterwards the aparato is read again from storage,
		// replacing the field, and its dates, strands flag, break count and notes are written
		// straight into the views, replacing whatever those fields showed.
		if(Company.isAcaf()) {
			// download full
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					downloadAparato(linea.getCodigoAparato());
					return null;
				}
				protected void onPostExecute(Void result) {
					DateFormat format = DateFormat.getDateTimeInstance();
					aparato = DataContext.getAparatos().getByCodigoAparato(linea.getCodigoAparato()); 
					if(aparato != null) {
						if(aparato.getDateLubriqueCT() != null)
							ViewUtils.fillString(FichaSeguridadActivity.this, R.id.dateLubriqueCT, format.format(aparato.getDateLubriqueCT()));
						if(aparato.getDateReplacementOnduler() != null)
							ViewUtils.fillString(FichaSeguridadActivity.this, R.id.onduleur, format.format(aparato.getDateReplacementOnduler()));
						if(aparato.getDateBatterieonduleur() != null)
							ViewUtils.fillString(FichaSeguridadActivity.this, R.id.Batterieondu , format.format(aparato.getDateBatterieonduleur()));
						ViewUtils.fillBoolean(FichaSeguridadActivity.this, R.id.toronsCT, aparato.isToronsCT());
						ViewUtils.fillString(FichaSeguridadActivity.this, R.id.numCassuresCT, aparato.getNumCassuresCT());
						ViewUtils.fillString(FichaSeguridadActivity.this, R.id.observacionesCL, aparato.getobservacionesCL());
						ViewUtils.fillString(FichaSeguridadActivity.this, R.id.observacionesDF, aparato.getobservacionesDF());
						ViewUtils.fillString(FichaSeguridadActivity.this, R.id.observacionesPC, aparato.getobservacionesPC());
						ViewUtils.fillString(FichaSeguridadActivity.this, R.id.observacionesSC, aparato.getobservacionesSC());
						ViewUtils.fillString(FichaSeguridadActivity.this, R.id.observacionesTR, aparato.getobservacionesTR());
						ViewUtils.fillString(FichaSeguridadActivity.this, R.id.observacionesCT, aparato.getobservacionesCT());
					}
				}
			}.execute();
		}
		
		// envolver en la query de ver todos los contactos en la pestaña contactos
		if((DorderelApplication.isVerTodosContactos())){
			// Swaps the fixed contact form for a list layout. activaContactos, loadContactosModel
			// and updateModel check for nombre_presidente and skip their contact work when the
			// list layout is in use.
			viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
		}
		
    }
    
    /**
     * Returns true only when syncAparato reports more than zero records. Any exception is caught,
     * and the method then returns false.
     */
    private boolean downloadAparato(String codigoAparato) {
		boolean downloaded = false;
		try {
			downloaded = (new SyncData(this).syncAparato(codigoAparato) > 0);
		}
		catch(Exception ex) {
		}
		return downloaded;
	}    
    
    /**
     * Returns whatever syncLineaSeguridad produces, or null when it throws; the Cepa task in
     * onCreate treats null as nothing to apply.
     */
    private LineaSeguridad downloadLineaSeguridad(String codigoAparato) {
		try {
			return new SyncData(this).syncLineaSeguridad(codigoAparato);
		}
		catch(Exception ex) {
		}
		return null;
	}
    
	/**
	 * Opens OnlineActivity with PARAM_HIDE_HOME set to true.
	 */
	private void doOnlineView(){
		Intent intent = new Intent(this, OnlineActivity.class);
		intent.putExtra("PARAM_HIDE_HOME", true);
		startActivity(intent);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
       	super.onSaveInstanceState(outState);
       	updateModel();
       	if(linea != null){
       		if (linea.getFechaFin() == null)
       			DataContext.getLineaSeguridad().update(linea);
       	}
       	outState.putInt("tab", pager.getCurrentItem());
       	outState.putInt(PARAM_ID_SEGURIDAD, linea.getId());
       	outState.putBoolean(PARAM_IS_NEW_LINE, isNewLine);
       	outState.putParcelable("photoFileUri", photoFileUri);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	loadModel();
    }

	/**
	 * Asks for confirmation and calls saveModel only on the positive answer; the dialog cannot be
	 * dismissed by touching outside.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_seguridad)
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
	 * For an unfinished line the user must confirm. discardModel then closes the operator log
	 * entry and deletes the line if this screen created it, and the activity returns
	 * RESULT_CANCELED. A finished line is closed at once with no prompt.
	 */
	private void doCancel() {
		
		if(linea.getFechaFin() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.msg_cancelar_seguridad)
			       .setCancelable(false)
			       .setIcon(android.R.drawable.ic_dialog_alert)
			       .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           	discardModel();
				            setResult(RESULT_CANCELED);
				        	finish();
				           }
				       })
			       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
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
	 * The index argument is not read. For Cepa the four spinners get their Cepa value arrays again
	 * each time a page is selected.
	 */
	private void loadPage(int index) {

		if(Company.isCepa())
		{
			ViewUtils.fillSpinner(this, R.id.essaiPrisePC, R.array.essaiPrisePC_array_cepa);
			ViewUtils.fillSpinner(this, R.id.aspectCableCL, R.array.aspectCableCL_array_cepa);
			ViewUtils.fillSpinner(this, R.id.controlDF, R.array.controlDF_array_cepa);
			ViewUtils.fillSpinner(this, R.id.aspectCableCL, R.array.aspectCableCL_array_Cepa);
    	}
		
	}
	
	/**
	 * Writes linea and aparato into every field that exists on the attached pages. It runs on
	 * start, resume, page change and after each picker result, so it also registers the click and
	 * selection listeners again on each call.
	 */
	private void loadModel() {
        DateFormat format = DateFormat.getDateTimeInstance();
        ViewUtils.fillString(this, R.id.codigoAparato, linea.getCodigoAparato());
        // The info text is empty when no aparato was found, so the Volt span below then covers
        // zero characters.
        String info = (aparato == null) ? "" : aparato.getInfo(true, true, true, true, Company.isBosa(), null, Company.isAmsa(),true);
        ViewUtils.fillString(this, R.id.infoAparato, info);
        
        if(Company.isVolt()){ // Poner texto en negrita y aumentar tamaño fuente
			SpannableString span = new SpannableString(info);
			// Bold and larger text cover the first 18 characters, or the whole text when it is
			// shorter.
			span.setSpan(new StyleSpan(Typeface.BOLD), 0, Math.min(18, info.length()), 0);
			span.setSpan(new RelativeSizeSpan(1.2f), 0, Math.min(18, info.length()), 0);
			
			// For Volt the styled span replaces the plain text set a few lines above.
			ViewUtils.fillString(this, span, R.id.infoAparato);
        }
        
		ViewUtils.setVisibility(this, R.id.finalizado, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.estadoAparato, View.VISIBLE);
		
		// The Acaf-only checkboxes are hidden for every other variant; updateModel still reads
		// them back for all variants.
		if(!Company.isAcaf()){
			ViewUtils.setVisibility(this, R.id.Pesecharge, View.GONE);
			ViewUtils.setVisibility(this, R.id.Poulietendeuse, View.GONE);
			ViewUtils.setVisibility(this, R.id.Dtu, View.GONE);
			ViewUtils.setVisibility(this, R.id.Fusible, View.GONE);
			ViewUtils.setVisibility(this, R.id.Descente, View.GONE);
			ViewUtils.setVisibility(this, R.id.CabineFose, View.GONE);
			ViewUtils.setVisibility(this, R.id.Amendement, View.GONE);
			ViewUtils.setVisibility(this, R.id.Coulisseax, View.GONE);
			ViewUtils.setVisibility(this, R.id.Amortisseurs, View.GONE);
			ViewUtils.setVisibility(this, R.id.Interphonie, View.GONE);
			ViewUtils.setVisibility(this, R.id.Pompe, View.GONE);
			ViewUtils.setVisibility(this, R.id.Pompier, View.GONE);
			ViewUtils.setVisibility(this, R.id.NivelageOuverte, View.GONE);
			ViewUtils.setVisibility(this, R.id.Hydraulique, View.GONE);
			ViewUtils.setVisibility(this, R.id.LimiteurPresion, View.GONE);
			ViewUtils.setVisibility(this, R.id.CanalisationHydraulique, View.GONE);
			ViewUtils.setVisibility(this, R.id.JoinPiston, View.GONE);
		}
		else{
			ViewUtils.setVisibility(this, R.id.frame_custom_acaf, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.Pesecharge, linea.isPesecharge());
			ViewUtils.fillBoolean(this, R.id.Poulietendeuse, linea.isPoulietendeuse());
			ViewUtils.fillBoolean(this, R.id.Dtu, linea.isDtu());
			ViewUtils.fillBoolean(this, R.id.Fusible, linea.isFusible());
			ViewUtils.fillBoolean(this, R.id.Descente, linea.isDescente());
			ViewUtils.fillBoolean(this, R.id.CabineFose, linea.isCabineFose());
			ViewUtils.fillBoolean(this, R.id.Amendement, linea.isAmendement());
			ViewUtils.fillBoolean(this, R.id.Coulisseax, linea.isCoulisseax());
			ViewUtils.fillBoolean(this, R.id.Amortisseurs, linea.isAmortisseurs());
			ViewUtils.fillBoolean(this, R.id.Interphonie, linea.isInterphonie());
			ViewUtils.fillBoolean(this, R.id.Pompe, linea.isPompe());
			ViewUtils.fillBoolean(this, R.id.Pompier, linea.isPompier());
			ViewUtils.fillBoolean(this, R.id.NivelageOuverte, linea.isNivelageOuverte());
			ViewUtils.fillBoolean(this, R.id.Hydraulique, linea.isHydraulique());
			ViewUtils.fillBoolean(this, R.id.LimiteurPresion, linea.isLimiteurPresion());
			ViewUtils.fillBoolean(this, R.id.CanalisationHydraulique, linea.isCanalisationHydraulique());
			ViewUtils.fillBoolean(this, R.id.JoinPiston, linea.isJoinPiston());
		}
		
        ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
		// The estadoAparato checkbox is ticked only when the line's estado is 1; updateModel turns
		// it back into 1 or 0.
		ViewUtils.fillBoolean(this, R.id.estadoAparato, linea.getEstadoAparato() == 1);
        ViewUtils.fillString(this, R.id.fecha_inicio, format.format(linea.getFechaInicio()));
        if(linea.getFechaFin() != null)
        	ViewUtils.fillString(this, R.id.fecha_fin, format.format(linea.getFechaFin()));
        if(linea.getFechaDesplazamiento() != null)
        	ViewUtils.fillString(this, R.id.fecha_desplazamiento, format.format(linea.getFechaDesplazamiento()));        
        ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());
        ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
        
		if(aparato != null)
			ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());

        ViewUtils.fillBoolean(this, R.id.essaiGlissementCT, linea.isEssaiGlissementCT());
        if(Company.isAcaf()){
        	ViewUtils.fillBoolean(this, R.id.tension_courroie_de_traction, linea.isControleTraction());
        	ViewUtils.fillString(this, R.id.kg, ""+linea.getKg());
        }
        ViewUtils.fillString(this, R.id.valeurCT, linea.getValeurCT());
        ViewUtils.setSpinnerItem(this, R.id.aspectGeneralCT, linea.getAspectGeneralCT());
        // Each date shows the line's own value first. Only for Acaf, and only when the line has
        // none, the aparato's stored date is shown instead. The same rule applies to the inverter
        // and battery dates below.
        if(linea.getDateLubriqueCT() != null)
        	ViewUtils.fillString(this, R.id.dateLubriqueCT, format.format(linea.getDateLubriqueCT()));
        else if(aparato != null && aparato.getDateLubriqueCT() != null && Company.isAcaf())
        	ViewUtils.fillString(this, R.id.dateLubriqueCT, format.format(aparato.getDateLubriqueCT()));
		
		if(linea.getDateParachute() != null)
			ViewUtils.fillString(this, R.id.parachute, format.format(linea.getDateParachute()));
		
		// For Picard the technical data button is shown, and it opens FichaAparatoActivity for the
		// line's aparato code; it stays hidden when no aparato is loaded.
		if ( Company.isPicard()) {
			Button btnDatosTecnicos = (Button)findViewById(R.id.btnDatosTecnicos);
			if (btnDatosTecnicos != null && aparato != null) {
				btnDatosTecnicos.setVisibility(View.VISIBLE);
				btnDatosTecnicos.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("CODIGO_APARATO", linea.getCodigoAparato());
						Intent intent = new Intent(FichaSeguridadActivity.this, FichaAparatoActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}
		
        if(linea.getDateReplacementOnduler() != null)
	    	ViewUtils.fillString(this, R.id.onduleur, format.format(linea.getDateReplacementOnduler()));
	    else if(aparato != null && aparato.getDateReplacementOnduler() != null && Company.isAcaf())
        	ViewUtils.fillString(this, R.id.onduleur, format.format(aparato.getDateReplacementOnduler()));
	    
        if(linea.getDateBatterieonduleur() != null)
        	ViewUtils.fillString(this, R.id.Batterieondu, format.format(linea.getDateBatterieonduleur()));
        else if(aparato != null && aparato.getDateBatterieonduleur() != null && Company.isAcaf())
        	ViewUtils.fillString(this, R.id.Batterieondu, format.format(aparato.getDateBatterieonduleur()));
			        
        // The line's value is written first. For Acaf, when the line has no diameter, the
        // aparato's value overwrites the field; the break count below follows the same rule.
        ViewUtils.fillString(this, R.id.diamCablesCT, linea.getDiamCablesCT());
        if(linea.getDiamCablesCT() == null && Company.isAcaf()){
        	if(aparato.getDiamCablesCT() != null)
        		ViewUtils.fillString(this, R.id.diamCablesCT, aparato.getDiamCablesCT());
        }
        ViewUtils.setSpinnerItem(this, R.id.meplatsCT, linea.getMeplatsCT());
        ViewUtils.fillString(this, R.id.numCassuresCT, linea.getNumCassuresCT());
        if(linea.getNumCassuresCT() == null && Company.isAcaf()){
        	if(aparato.getNumCassuresCT() != null)
        		ViewUtils.fillString(this, R.id.numCassuresCT, aparato.getNumCassuresCT());
        }
        ViewUtils.fillString(this, R.id.numCassures2CT, linea.getNumCassures2CT());
        
        // For Acaf all six note labels read "Notes".
        if(Company.isAcaf()){
        	ViewUtils.fillString(this, R.id.lbobs1, "Notes");
        	ViewUtils.fillString(this, R.id.lbobs2, "Notes");
        	ViewUtils.fillString(this, R.id.lbobs3, "Notes");
        	ViewUtils.fillString(this, R.id.lbobs4, "Notes");
        	ViewUtils.fillString(this, R.id.lbobs5, "Notes");
        	ViewUtils.fillString(this, R.id.lbobs6, "Notes");
        }
        ViewUtils.fillBoolean(this, R.id.toronsCT, linea.isToronsCT());
        // For a new Acaf line whose strands flag is still false, the checkbox shows the aparato's
        // flag instead.
        if(!linea.isToronsCT() && Company.isAcaf() && isNewLine)
        	ViewUtils.fillBoolean(this, R.id.toronsCT, aparato.isToronsCT());
        
        // init manual time editing

        if(Company.isPermitirModificarHoras()) {
			// When manual hour editing is allowed, tapping the start, end or travel date opens
			// DateTimeActivity with the current value; the result comes back in onActivityResult
			// under the TIME_DIALOG_FECHA codes.
			ViewUtils.setOnClickListener(this, R.id.fecha_inicio, new View.OnClickListener() {
				public void onClick(View v) {
					showDateTime(TIME_DIALOG_FECHA_INICIO, linea.getFechaInicio());
				}
			});
			ViewUtils.setOnClickListener(this, R.id.fecha_fin, new View.OnClickListener() {
				public void onClick(View v) {
					showDateTime(TIME_DIALOG_FECHA_FIN, linea.getFechaFin());
				}
			});
			ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento, new View.OnClickListener() {
				public void onClick(View v) {
					showDateTime(TIME_DIALOG_FECHA_DESPLAZAMIENTO, linea.getFechaDesplazamiento());
				}
			});
		}

		if(Company.isCepa()){
			ViewUtils.setOnClickListener(this, R.id.DateVerification, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDateTime(TIME_DIALOG_FECHA_VERIFICACION, linea.getDateVerification());
				}
			});
		}
		
		ViewUtils.fillString(this, R.id.observacionesCT, linea.getObservacionesCT());

		ViewUtils.fillBoolean(this, R.id.sansObjectCL, linea.isSansObjectCL());
		ViewUtils.fillString(this, R.id.numCassuresCL, linea.getNumCassuresCL());
		ViewUtils.setSpinnerItem(this, R.id.aspectCableCL, linea.getAspectCableCL());
		ViewUtils.fillString(this, R.id.observacionesCL, linea.getObservacionesCL());
		
		ViewUtils.setSpinnerItem(this, R.id.controlDF, linea.getControlDF());
		ViewUtils.fillString(this, R.id.observacionesDF, linea.getObservacionesDF());

		ViewUtils.fillBoolean(this, R.id.sansObjectPC, linea.isSansObjectPC());
		ViewUtils.setSpinnerItem(this, R.id.essaiPrisePC, linea.getEssaiPrisePC());
		ViewUtils.fillBoolean(this, R.id.reglaPC, linea.isReglaPC());
		ViewUtils.fillInteger(this, R.id.niveauPCNum, linea.getNiveauPCnum(), true);
		ViewUtils.fillString(this, R.id.observacionesPC, linea.getObservacionesPC());
		
		ViewUtils.fillBoolean(this, R.id.controlCablesTR, linea.isControlCablesTR());
		ViewUtils.fillBoolean(this, R.id.controlAttachesTR, linea.isControlAttachesTR());
		ViewUtils.fillBoolean(this, R.id.controlJointsTR, linea.isControlJointsTR());
		ViewUtils.fillBoolean(this, R.id.controlFlexiblesTR, linea.isControlFlexiblesTR());
		ViewUtils.fillBoolean(this, R.id.controlContrepoidsTR, linea.isControlContrepoidsTR());
		ViewUtils.fillString(this, R.id.reserveContrepoidsTR, linea.getReserveContrepoidsTR());
		ViewUtils.fillBoolean(this, R.id.cablesRaccourcirTR, linea.isCablesRaccourcirTR());
		ViewUtils.fillString(this, R.id.observacionesTR, linea.getObservacionesTR());

		ViewUtils.fillBoolean(this, R.id.testDispositifManuelSC, linea.isTestDispositifManuelSC());
		ViewUtils.fillBoolean(this, R.id.testAntipatinageSC, linea.isTestAntipatinageSC());
		ViewUtils.fillBoolean(this, R.id.testPhonieSC, linea.isTestPhonieSC());
		ViewUtils.fillBoolean(this, R.id.testHorsCoursesSC, linea.isTestHorsCoursesSC());
		ViewUtils.fillBoolean(this, R.id.testEclairageSecoursSC, linea.isTestEclairageSecoursSC());
		ViewUtils.fillBoolean(this, R.id.TestOnduleur, linea.isTestOnduleur());
		ViewUtils.fillString(this, R.id.observacionesSC, linea.getObservacionesSC());
		
		ViewUtils.fillBoolean(this, R.id.controlNivelHuileCT, linea.isControlNivelHuileCT());
		ViewUtils.fillBoolean(this, R.id.controlFreinageCT, linea.isControlFreinageCT());
		ViewUtils.fillBoolean(this, R.id.controlGarnituresFreinsCT, linea.isControlGarnituresFreinsCT());
		ViewUtils.fillBoolean(this, R.id.controlGorgesTractionCT, linea.isControlGorgesTractionCT());
		ViewUtils.fillBoolean(this, R.id.controlAdherenceCT, linea.isControlAdherenceCT());
		ViewUtils.fillBoolean(this, R.id.controlAutresPouliesCT, linea.isControlAutresPouliesCT());
		ViewUtils.fillBoolean(this, R.id.controlJeuxTreuilCT, linea.isControlJeuxTreuilCT());

		ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());
		ViewUtils.fillBoolean(this, R.id.imprimir_fotos, linea.isImprimirFotos());
		
		// Cepa shows the strands flag on the toronsCT2 checkbox and hides toronsCT. updateModel
		// reads toronsCT2 last for Cepa, so that checkbox decides the stored value.
		if(Company.isCepa())
		{
			ViewUtils.fillBoolean(this, R.id.toronsCT2, linea.isToronsCT());
			ViewUtils.fillBoolean(this, R.id.CableRemplacer, linea.isCableRemplacer());
			ViewUtils.fillBoolean(this, R.id.AbsenceContrepoids, linea.isAbsenceContrepoids());
			
			ViewUtils.setVisibility(this, R.id.toronsCT, View.GONE);
			ViewUtils.fillString(this, R.id.sansObjectCL, "Absence de limiteur");
			
			ViewUtils.fillBoolean(this, R.id.LimiteurCabine, linea.isLimiteurCabine());
			ViewUtils.fillBoolean(this, R.id.LimiteurContrepoids, linea.isLimiteurContrepoids());

			ViewUtils.setSpinnerItem(this, R.id.DesAspectGeneralCLC, linea.getDesAspectGeneralCLC());
			
			if(linea.getDateVerification() != null)
				ViewUtils.fillString(this, R.id.DateVerification, format.format(linea.getDateVerification()));
			
			// Ticking the absence-of-counterweight box disables the counterweight reserve field
			// and empties it, so updateModel stores an empty reserve. Unticking enables it again
			// but does not bring back the old text.
			ViewUtils.setOnClickListener(this, R.id.AbsenceContrepoids, new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox chkBox = (CheckBox) v;
					if (chkBox.isChecked()) {
						ViewUtils.setEnabled(FichaSeguridadActivity.this, R.id.reserveContrepoidsTR, false);
						ViewUtils.fillString(FichaSeguridadActivity.this, R.id.reserveContrepoidsTR, "");
					}
					else {
						ViewUtils.setEnabled(FichaSeguridadActivity.this, R.id.reserveContrepoidsTR, true);
					}
				}
			});
		}
		else
		{
			// Every other variant hides the Cepa-only limiter, verification and cable controls.
			ViewUtils.setVisibility(this, R.id.LimiteurCabine, View.GONE);
			ViewUtils.setVisibility(this, R.id.LimiteurContrepoids, View.GONE);
			ViewUtils.setVisibility(this, R.id.DesAspectGeneralCLC_Text, View.GONE);
			ViewUtils.setVisibility(this, R.id.DesAspectGeneralCLC, View.GONE);
			ViewUtils.setVisibility(this, R.id.DateVerification, View.GONE);
			ViewUtils.setVisibility(this, R.id.DateVerification_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.LimiteurContrepoids, View.GONE);
			ViewUtils.setVisibility(this, R.id.DesAspectGeneralLCon, View.GONE);
			ViewUtils.setVisibility(this, R.id.DesAspectGeneralLCon_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.CableLimiteurCR, View.GONE);
			ViewUtils.setVisibility(this, R.id.toronsCT2, View.GONE);
		}
		ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
        ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());
		
    	// With an aparato loaded, the parachute fields are enabled and the last parachute visit is
    	// shown as day/month/year, without the time.
    	if (aparato != null){
            @SuppressWarnings("unused")
			int mes_pause  = linea.getFechaInicio().getMonth();
            
    		ViewUtils.setEnabled(this, R.id.sansObjectPC, true);

			ViewUtils.setEnabled(this, R.id.essaiPrisePC, true);

    		ViewUtils.setEnabled(this, R.id.reglaPC, true);
    		ViewUtils.setEnabled(this, R.id.observacionesPC, true);
    		ViewUtils.setEnabled(this, R.id.niveauPCNum, true);
    		
			SimpleDateFormat fechaFormat = new SimpleDateFormat("dd/MM/yyyy");
			if(aparato.getFechaVisitaPar()!= null)
				ViewUtils.fillString(this, R.id.fecha_ult_parachute, fechaFormat.format(aparato.getFechaVisitaPar()));
		}

		if(linea.getFechaEntrada() != null)
			ViewUtils.fillString(this, R.id.fecha_entrada, format.format(linea.getFechaEntrada()));
		if(linea.getFechaSalida() != null)
			ViewUtils.fillString(this, R.id.fecha_salida, format.format(linea.getFechaSalida()));

        // Listeners that change the line are attached only while it is unfinished. The date fields
        // open DateTimeActivity through showDateTime with the TIME_DIALOG ids as request codes.
        if (linea.getFechaFin() == null) {
			// set listener to manage charge without signature
			ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, incidenciaFirmaListener);
			
			TextView fecha_entrada = (TextView)findViewById(R.id.fecha_entrada);
			if (fecha_entrada != null) {
				fecha_entrada.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDateTime(TIME_DIALOG_INICIO_ID, linea.getFechaEntrada());
					}
				});
			}
			TextView fecha_salida = (TextView)findViewById(R.id.fecha_salida);
			if (fecha_salida != null) {
				fecha_salida.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDateTime(TIME_DIALOG_FIN_ID, linea.getFechaSalida());
					}
				});
			}
			TextView dateLubriqueCT = (TextView)findViewById(R.id.dateLubriqueCT);
			if (dateLubriqueCT != null) {
				dateLubriqueCT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDateTime(TIME_DIALOG_LUBRIQUE_ID, linea.getDateLubriqueCT());
					}
				});
			}
			TextView Batterieondu = (TextView)findViewById(R.id.Batterieondu);
			if (Batterieondu != null) {
				Batterieondu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDateTime(TIME_DIALOG_BATTERIEONDU_ID, linea.getDateBatterieonduleur());
					}
				});
			}
			TextView onduleur = (TextView)findViewById(R.id.onduleur);
			if (onduleur != null) {
				onduleur.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) {
						showDateTime(TIME_DIALOG_ONDULEUR_ID, linea.getDateReplacementOnduler());
					}
				});
			}
			
			TextView parachute = (TextView)findViewById(R.id.parachute);
			if (parachute != null) {
				parachute.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDateTime(TIME_DIALOG_PARACHUTE_ID, linea.getDateParachute());
					}
				});
			}
			
			
			ImageButton btnContactos = (ImageButton)findViewById(R.id.btnContactos);
			if (btnContactos != null) {
				btnContactos.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selectContacto();
					}
				});
			}
			
		}
        // Contacts are always shown, but they are locked only for unfinished lines, and only when
        // contact editing is not allowed.
        loadContactosModel();
        if(linea.getFechaFin() == null)
        	activaContactos();
        
		// Hides the soft keyboard that loadModel may have left open after rewriting the focused
		// field.
		if(getCurrentFocus() != null)
		{
		  //hide the keyboard
		  InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		  inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),0); 		
		}
		
		// The variant methods run last, so their visibility and text changes override what the
		// common code above set.
		if(Company.isCepa())
			loadModelCepa();
		
		if(Company.isCOPAS())
			loadModelCopas();
		
		if(Company.isVars()){
			loadModelVars();
		}
    }
	/**
	 * Cepa-specific labels, extra parachute and limiter spinners, and cable counts. The spinner
	 * listeners attached here can also change aparato's estado in memory.
	 */
	private void loadModelCepa(){
		ViewUtils.setText(this, R.id.tv_cod_aparato_des, getString(R.string.code_dorderel));
		ViewUtils.setText(this, R.id.parachute_des, "Date essai parachute");

		ViewUtils.setVisibility(this, View.VISIBLE, R.id.essaiPriseAuLimiteur, R.id.essaiPriseAuLimiteur_des, 
				R.id.essaiPriseParachute, R.id.essaiPriseParachute_des,
				R.id.essaiVanneParachute, R.id.essaiVanneParachute_des
				);
	
		ViewUtils.setSpinnerItem(this, R.id.controleSemestral, linea.getControleSemestriel());
		ViewUtils.setSpinnerItem(this, R.id.aspectVisuel, linea.getAspectVisuel());
		ViewUtils.setSpinnerItem(this, R.id.aspectCableLimiteur, linea.getAspectCablelimiteur());
		ViewUtils.setSpinnerItem(this, R.id.essaiPriseAuLimiteur, linea.getEssaiPriseAuLimiteur());
		ViewUtils.setSpinnerItem(this, R.id.essaiPriseParachute, linea.getEssaiPriseParachute());
		ViewUtils.setSpinnerItem(this, R.id.essaiVanneParachute, linea.getEssaiVanneParachute());
		

		// The listener only ever sets estado to 1. Choosing another position later leaves the line
		// and aparato marked as stopped until the checkbox is unticked.
		Spinner essai_parachute = (Spinner)findViewById(R.id.essaiPriseParachute);
		if(essai_parachute != null)
		{
			essai_parachute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Essaie prise parachute: this choice marks the lift as stopped
					if(pos == 4){
						linea.setEstadoAparato(1);
						aparato.setEstado(1);
						ViewUtils.fillBoolean(FichaSeguridadActivity.this, R.id.estadoAparato, true);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { 
				}
			});
		}
		
		Spinner essai_limiteur = (Spinner)findViewById(R.id.essaiPriseAuLimiteur);
		if(essai_limiteur != null)
		{
			essai_limiteur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					
					// this choice marks the lift as stopped
					if(pos == 2){
						linea.setEstadoAparato(1);
						aparato.setEstado(1);
						ViewUtils.fillBoolean(FichaSeguridadActivity.this, R.id.estadoAparato, true);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { 
				}
			});
		}
		
		// The counts are ints, so the string concatenation shows 0 rather than an empty field when
		// nothing was entered.
		ViewUtils.fillString(this, R.id.numCables, ""+linea.getNumCables());
		ViewUtils.fillString(this,R.id.NumCassuresCT2, ""+linea.getNumCassuresCT2());

		// These fields are hidden for Cepa; updateModel still reads them back.
		ViewUtils.setVisibility(this, R.id.reglaPC, View.GONE);
		ViewUtils.setVisibility(this, R.id.testAntipatinageSC, View.GONE);
		ViewUtils.setVisibility(this, R.id.testHorsCoursesSC, View.GONE);
	}
	
	/**
	 * COPAS hides the aparato code and shows the kilometre field, which updateModelCopas reads
	 * back.
	 */
	private void loadModelCopas(){
		ViewUtils.setVisibility(this, R.id.codigoAparato, View.GONE);
		ViewUtils.setVisibility(this, R.id.frame_kms_parte1, View.VISIBLE);
		ViewUtils.setText(this, R.id.kms_parte1, linea.getKmsParte());
	}
	
	/**
	 * Vars only changes the label of the add-reminder button.
	 */
	private void loadModelVars(){
		ViewUtils.setText(this, R.id.btnAddRecordatorio, getString(R.string.add_recordatorio_vars));
	}
	
	/**
	 * Lists the contacts stored for the aparato's client. Picking one copies its name and floor
	 * into the signer fields and reloads the views. A missing client code or an empty list gives
	 * an info toast, and any exception is logged instead of thrown.
	 */
	private void selectContacto(){
		try {
			String codigoCliente = aparato.getCodigoCliente();
			if(codigoCliente == null){
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}

			final List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(codigoCliente);
			if(contactos == null || contactos.size() == 0){
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			String[] selectedList = StringUtils.getContactosFriendlyList(contactos);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.select_contacto);
	        builder.setItems(selectedList, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	Contacto contacto  = contactos.get(which);
	            	linea.setFirmante(contacto.getNombre());
	            	linea.setPisoFirmante(contacto.getPiso());
	        		loadModel();
	            }
	        });
			AlertDialog dialog = builder.create();
	        dialog.show();
		}
		catch(Exception ex) {
			Log.e(TAG, ex);
		}
	}	
	
	/**
	 * Long-clicking a photo tile offers two actions. The first opens the observations editor for
	 * that photo, and its result goes to AsignaObservacionesFoto. The second removes the photo
	 * from the line's list, and deletes it from storage only when it has a positive id; photos not
	 * yet stored are simply dropped. Tiles without a tag are ignored.
	 */
	private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
		public boolean onLongClick(View view) {
			if (view.getTag() == null) {
				return false;
			}

			final Foto foto = (Foto) view.getTag();

			AlertDialog.Builder builder = new AlertDialog.Builder(FichaSeguridadActivity.this);
			builder.setTitle(R.string.opciones_foto)
				   .setItems(R.array.opciones_foto_array, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				   if (which == 0) {
						Intent intent = new Intent(FichaSeguridadActivity.this, FichaObservacionesActivity.class);
						intent.putExtra("PARAM_TITLE", "Observatins photo");
						intent.putExtra("PARAM_ID", foto.getId());
						intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
						startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
				   }
				   else if (which == 1) {
						linea.getFotos().remove(foto);
						if (foto.getId() > 0) {
							DataContext.getFotos().delete(foto);
						}
						loadFotos();
				   }
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			 });
		     AlertDialog alert = builder.create();
		     alert.show();

			 return true;
		}
	};	

	/**
	 * Opens the contact form; an id is passed only for an existing contact, so null starts a new
	 * one for the line's aparato.
	 */
	public void editContacto(Contacto contacto) {
		Intent intent = new Intent(this, FichaContactoActivity.class);
		if(contacto != null)
			intent.putExtra("ID", contacto.getId());
		intent.putExtra("PARAM_CODIGO_APARATO", linea.getCodigoAparato());
		startActivityForResult(intent, CONTACTOS_ACTIVITY);
	}
	
	/**
	 * When contact editing is allowed the fields stay enabled. Otherwise all sixteen fixed contact
	 * fields are disabled. Nothing happens when the list layout replaced the fixed form.
	 */
	private void activaContactos(){
		if(DorderelApplication.isModificarContactos())
			return;	

		if(findViewById(R.id.nombre_presidente) == null)
			return;
		
		ViewUtils.setEnabled(this, R.id.nombre_presidente, false);
		ViewUtils.setEnabled(this, R.id.telefono_presidente, false);
		ViewUtils.setEnabled(this, R.id.piso_presidente, false);
		ViewUtils.setEnabled(this, R.id.email_presidente, false);
		
		
		ViewUtils.setEnabled(this, R.id.nombre_secretario, false);
		ViewUtils.setEnabled(this, R.id.telefono_secretario, false);
		ViewUtils.setEnabled(this, R.id.piso_secretario, false);
		ViewUtils.setEnabled(this, R.id.email_secretario, false);
		
		ViewUtils.setEnabled(this, R.id.nombre_portero, false);
		ViewUtils.setEnabled(this, R.id.telefono_portero, false);
		ViewUtils.setEnabled(this, R.id.piso_portero, false);
		ViewUtils.setEnabled(this, R.id.email_portero, false);
		
		ViewUtils.setEnabled(this, R.id.nombre_contacto, false);
		ViewUtils.setEnabled(this, R.id.telefono_contacto, false);
		ViewUtils.setEnabled(this, R.id.piso_contacto, false);
		ViewUtils.setEnabled(this, R.id.email_contacto, false);
	}
	
	/**
	 * Fills the four fixed contact blocks by matching each contact's cargo, ignoring case.
	 * Contacts with any other cargo are skipped through the -1 marker. When two contacts share a
	 * cargo, the later one in the list ends up in the fields.
	 */
	private void loadContactosModel() {
		if(findViewById(R.id.nombre_presidente) == null)
			return;
		
		if(aparato == null)
			return;

		List<Contacto> contactos = aparato.getContactos();
		if(contactos == null)
			return;

		int layoutNombre = 0;
		int layoutPiso = 0;
		int layoutTelefono = 0;
		int layoutEmail = 0;
		for(Contacto c : contactos) {
			if("PRESIDENTE".equalsIgnoreCase(c.getCargo())){
				layoutNombre = R.id.nombre_presidente;
				layoutTelefono = R.id.telefono_presidente;
				layoutPiso = R.id.piso_presidente;
				layoutEmail = R.id.email_presidente;
			}
			else if("SECRETARIO".equalsIgnoreCase(c.getCargo())){
				layoutNombre = R.id.nombre_secretario;
				layoutTelefono = R.id.telefono_secretario;
				layoutPiso = R.id.piso_secretario;
				layoutEmail = R.id.email_secretario;
			}
			else if("PORTERO".equalsIgnoreCase(c.getCargo())){
				layoutNombre = R.id.nombre_portero;
				layoutTelefono = R.id.telefono_portero;
				layoutPiso = R.id.piso_portero;
				layoutEmail = R.id.email_portero;
			}
			else if("CONTACTO".equalsIgnoreCase(c.getCargo())){
				layoutNombre = R.id.nombre_contacto;
				layoutTelefono = R.id.telefono_contacto;
				layoutPiso = R.id.piso_contacto;
				layoutEmail = R.id.email_contacto;
			}
			else{
				layoutNombre = -1;
			}
			if(layoutNombre!=-1){
				ViewUtils.fillString(FichaSeguridadActivity.this, layoutNombre, c.getNombre());
				ViewUtils.fillString(FichaSeguridadActivity.this, layoutTelefono, c.getTelefono());
				ViewUtils.fillString(FichaSeguridadActivity.this, layoutPiso, c.getPiso());
				ViewUtils.fillString(FichaSeguridadActivity.this, layoutEmail, c.getEmail());
			}
		}
    }

	/**
	 * Reads every form field back into linea, passing each field's current model value along with
	 * its view id. It runs before page changes, signatures, state saving and saving, so the model
	 * reflects what is on screen at each of those points.
	 */
	private void updateModel() {
		linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
		linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, linea.getEstadoAparato() == 1) ?
														1 :
														0);
			
		linea.setObservaciones(       ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));		
		linea.setNumPartePDA(         ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));
		linea.setEssaiGlissementCT(   ViewUtils.getBooleanView(this, R.id.essaiGlissementCT, linea.isEssaiGlissementCT()));
		if(Company.isAcaf()){
			linea.setControleTraction(ViewUtils.getBooleanView(this, R.id.tension_courroie_de_traction, linea.isControleTraction()));
			linea.setKg(ViewUtils.getIntView(this, R.id.kg, linea.getKg()));
		}
		linea.setValeurCT(            ViewUtils.getStringView(this, R.id.valeurCT, linea.getValeurCT()));
		linea.setAspectGeneralCT(     ViewUtils.getSpinnerSelectionView(this, R.id.aspectGeneralCT, linea.getAspectGeneralCT()));
		linea.setDiamCablesCT(        ViewUtils.getStringView(this, R.id.diamCablesCT, linea.getDiamCablesCT()));
		linea.setMeplatsCT(           ViewUtils.getSpinnerSelectionView(this, R.id.meplatsCT, linea.getMeplatsCT()));
		linea.setNumCassuresCT(       ViewUtils.getStringView(this, R.id.numCassuresCT, linea.getNumCassuresCT()));
		linea.setNumCassures2CT(      ViewUtils.getStringView(this, R.id.numCassures2CT, linea.getNumCassures2CT()));
		linea.setToronsCT(            ViewUtils.getBooleanView(this, R.id.toronsCT, linea.isToronsCT()));
		linea.setObservacionesCT(     ViewUtils.getStringView(this, R.id.observacionesCT, linea.getObservacionesCT()));

		linea.setSansObjectCL(        ViewUtils.getBooleanView(this, R.id.sansObjectCL, linea.isSansObjectCL()));
		linea.setNumCassuresCL(       ViewUtils.getStringView(this, R.id.numCassuresCL, linea.getNumCassuresCL()));
		linea.setAspectCableCL(       ViewUtils.getSpinnerSelectionView(this, R.id.aspectCableCL, linea.getAspectCableCL()));
		linea.setObservacionesCL(     ViewUtils.getStringView(this, R.id.observacionesCL, linea.getObservacionesCL()));
		
		linea.setControlDF(           ViewUtils.getSpinnerSelectionView(this, R.id.controlDF, linea.getControlDF()));
		linea.setObservacionesDF(     ViewUtils.getStringView(this, R.id.observacionesDF, linea.getObservacionesDF()));

		linea.setSansObjectPC(        ViewUtils.getBooleanView(this, R.id.sansObjectPC, linea.isSansObjectPC()));
		linea.setEssaiPrisePC(        ViewUtils.getSpinnerSelectionView(this, R.id.essaiPrisePC, linea.getEssaiPrisePC()));
		linea.setReglaPC(             ViewUtils.getBooleanView(this, R.id.reglaPC, linea.isReglaPC()));
		linea.setNiveauPCnum(         ViewUtils.getIntegerView(this, R.id.niveauPCNum, linea.getNiveauPCnum()));
		
		// The Cepa cable counts are read as integers only for Cepa, since only loadModelCepa fills
		// those fields.
		if(Company.isCepa())
		{
			linea.setNumCables(ViewUtils.getIntegerView(this, R.id.numCables, linea.getNumCables()));
			linea.setNumCassuresCT2(ViewUtils.getIntegerView(this, R.id.NumCassuresCT2, linea.getNumCassuresCT2()));
		}
		
		linea.setObservacionesPC(     ViewUtils.getStringView(this, R.id.observacionesPC, linea.getObservacionesPC()));
		
		linea.setControlCablesTR(     ViewUtils.getBooleanView(this, R.id.controlCablesTR, linea.isControlCablesTR()));
		linea.setControlAttachesTR(   ViewUtils.getBooleanView(this, R.id.controlAttachesTR, linea.isControlAttachesTR()));
		linea.setControlJointsTR(     ViewUtils.getBooleanView(this, R.id.controlJointsTR, linea.isControlJointsTR()));
		linea.setControlFlexiblesTR(  ViewUtils.getBooleanView(this, R.id.controlFlexiblesTR, linea.isControlFlexiblesTR()));
		linea.setControlContrepoidsTR(ViewUtils.getBooleanView(this, R.id.controlContrepoidsTR, linea.isControlContrepoidsTR()));
		
		linea.setPesecharge(ViewUtils.getBooleanView(this, R.id.Pesecharge, linea.isPesecharge()));
		linea.setPoulietendeuse(ViewUtils.getBooleanView(this, R.id.Poulietendeuse, linea.isPoulietendeuse()));
		linea.setDtu(ViewUtils.getBooleanView(this, R.id.Dtu, linea.isDtu()));
		linea.setFusible(ViewUtils.getBooleanView(this, R.id.Fusible, linea.isFusible()));
		linea.setDescente(ViewUtils.getBooleanView(this, R.id.Descente, linea.isDescente()));
		linea.setCabineFose(ViewUtils.getBooleanView(this, R.id.CabineFose, linea.isCabineFose()));
		linea.setAmendement(ViewUtils.getBooleanView(this, R.id.Amendement, linea.isAmendement()));
		linea.setCoulisseax(ViewUtils.getBooleanView(this, R.id.Coulisseax, linea.isCoulisseax()));
		linea.setAmortisseurs(ViewUtils.getBooleanView(this, R.id.Amortisseurs, linea.isAmortisseurs()));
		linea.setLimiteurPresion(ViewUtils.getBooleanView(this, R.id.LimiteurPresion, linea.isLimiteurPresion()));
		linea.setInterphonie(ViewUtils.getBooleanView(this, R.id.Interphonie, linea.isInterphonie()));
		linea.setPompe(ViewUtils.getBooleanView(this, R.id.Pompe, linea.isPompe()));
		linea.setPompier(ViewUtils.getBooleanView(this, R.id.Pompier, linea.isPompier()));
		linea.setNivelageOuverte(ViewUtils.getBooleanView(this, R.id.NivelageOuverte, linea.isNivelageOuverte()));
		linea.setHydraulique(ViewUtils.getBooleanView(this, R.id.Hydraulique, linea.isHydraulique()));
		linea.setCanalisationHydraulique(ViewUtils.getBooleanView(this, R.id.CanalisationHydraulique, linea.isCanalisationHydraulique()));
		linea.setJoinPiston(ViewUtils.getBooleanView(this, R.id.JoinPiston, linea.isJoinPiston()));
		linea.setReserveContrepoidsTR(ViewUtils.getStringView(this, R.id.reserveContrepoidsTR, linea.getReserveContrepoidsTR()));
		linea.setCablesRaccourcirTR(  ViewUtils.getBooleanView(this, R.id.cablesRaccourcirTR, linea.isCablesRaccourcirTR()));
		linea.setObservacionesTR(     ViewUtils.getStringView(this, R.id.observacionesTR, linea.getObservacionesTR()));

		linea.setTestDispositifManuelSC( ViewUtils.getBooleanView(this, R.id.testDispositifManuelSC, linea.isTestDispositifManuelSC()));
		linea.setTestAntipatinageSC(     ViewUtils.getBooleanView(this, R.id.testAntipatinageSC, linea.isTestAntipatinageSC()));
		linea.setTestPhonieSC(           ViewUtils.getBooleanView(this, R.id.testPhonieSC, linea.isTestPhonieSC()));
		linea.setTestHorsCoursesSC(      ViewUtils.getBooleanView(this, R.id.testHorsCoursesSC, linea.isTestHorsCoursesSC()));
		linea.setTestEclairageSecoursSC( ViewUtils.getBooleanView(this, R.id.testEclairageSecoursSC, linea.isTestEclairageSecoursSC()));
		linea.setTestOnduleur(           ViewUtils.getBooleanView(this, R.id.TestOnduleur, linea.isTestOnduleur()));
		linea.setObservacionesSC(        ViewUtils.getStringView(this, R.id.observacionesSC, linea.getObservacionesSC()));
		
		linea.setControlNivelHuileCT( ViewUtils.getBooleanView(this, R.id.controlNivelHuileCT, linea.isControlNivelHuileCT()));
		linea.setControlFreinageCT( ViewUtils.getBooleanView(this, R.id.controlFreinageCT, linea.isControlFreinageCT()));
		linea.setControlGarnituresFreinsCT( ViewUtils.getBooleanView(this, R.id.controlGarnituresFreinsCT, linea.isControlGarnituresFreinsCT()));
		linea.setControlGorgesTractionCT( ViewUtils.getBooleanView(this, R.id.controlGorgesTractionCT, linea.isControlGorgesTractionCT()));
		linea.setControlAdherenceCT( ViewUtils.getBooleanView(this, R.id.controlAdherenceCT, linea.isControlAdherenceCT()));
		linea.setControlAutresPouliesCT( ViewUtils.getBooleanView(this, R.id.controlAutresPouliesCT, linea.isControlAutresPouliesCT()));
		linea.setControlJeuxTreuilCT( ViewUtils.getBooleanView(this, R.id.controlJeuxTreuilCT, linea.isControlJeuxTreuilCT()));
		linea.setFirmante(            ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));
        linea.setIncidenciaFirma(	  ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));
		linea.setEmailPDA(			  ViewUtils.getStringView(this, R.id.email_pda, linea.getEmailPDA()));
		linea.setImprimirFotos(       ViewUtils.getBooleanView(this, R.id.imprimir_fotos, linea.isImprimirFotos()));

		if(Company.isCepa()){
			linea.setControleSemestriel(ViewUtils.getSpinnerSelectionView(this, R.id.controleSemestral, linea.getControleSemestriel()));
			linea.setAspectVisuel(ViewUtils.getSpinnerSelectionView(this, R.id.aspectVisuel, linea.getAspectVisuel()));
			linea.setAspectCablelimiteur(ViewUtils.getSpinnerSelectionView(this, R.id.aspectCableLimiteur, linea.getAspectCablelimiteur()));
			linea.setEssaiPriseAuLimiteur(ViewUtils.getSpinnerSelectionView(this, R.id.essaiPriseAuLimiteur, linea.getEssaiPriseAuLimiteur()));
			linea.setEssaiPriseParachute(ViewUtils.getSpinnerSelectionView(this, R.id.essaiPriseParachute, linea.getEssaiPriseParachute()));
			linea.setEssaiVanneParachute(ViewUtils.getSpinnerSelectionView(this, R.id.essaiVanneParachute, linea.getEssaiVanneParachute()));
			// For Cepa this second read, from toronsCT2, overrides the value read from toronsCT
			// above.
			linea.setToronsCT(ViewUtils.getBooleanView(this, R.id.toronsCT2, linea.isToronsCT()));
			linea.setCableRemplacer(ViewUtils.getBooleanView(this, R.id.CableRemplacer, linea.isCableRemplacer()));
			linea.setAbsenceContrepoids(ViewUtils.getBooleanView(this, R.id.AbsenceContrepoids, linea.isAbsenceContrepoids()));
			linea.setLimiteurCabine(ViewUtils.getBooleanView(this, R.id.LimiteurCabine, linea.isLimiteurCabine()));
			linea.setLimiteurContrepoids(ViewUtils.getBooleanView(this, R.id.LimiteurContrepoids, linea.isLimiteurContrepoids()));
			linea.setDesAspectGeneralCLC(ViewUtils.getSpinnerSelectionView(this, R.id.DesAspectGeneralCLC, linea.getDesAspectGeneralCLC()));
		}
		
		// These three checkboxes are written back from the model for every variant, so toronsCT2
		// shows the value that was just stored.
		ViewUtils.fillBoolean(this, R.id.toronsCT2, linea.isToronsCT());
		ViewUtils.fillBoolean(this, R.id.CableRemplacer, linea.isCableRemplacer());
		ViewUtils.fillBoolean(this, R.id.AbsenceContrepoids, linea.isAbsenceContrepoids());
		
		// Contacts are updated only when the fixed contact form is present; in the list layout,
		// edits go through FichaContactoActivity instead.
		if(findViewById(R.id.nombre_presidente) != null)
		{
			updateContact("PRESIDENTE", R.id.nombre_presidente, R.id.piso_presidente, R.id.telefono_presidente, R.id.email_presidente);
			updateContact("SECRETARIO", R.id.nombre_secretario, R.id.piso_secretario, R.id.telefono_secretario, R.id.email_secretario);
			updateContact("PORTERO", R.id.nombre_portero, R.id.piso_portero, R.id.telefono_portero, R.id.email_portero);
			updateContact("CONTACTO", R.id.nombre_contacto, R.id.piso_contacto, R.id.telefono_contacto, R.id.email_contacto);
		}

		if(Company.isCOPAS())
			updateModelCopas();
	}
	
	/**
	 * Copies the kilometre field shown by loadModelCopas into the line.
	 */
	private void updateModelCopas(){
		linea.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte1, linea.getKmsParte()));
	}
	
	/**
	 * Materials are read from storage once and cached on linea, so later additions from
	 * addArticulo stay in that list. The adapter is read-only for finished lines, and then the add
	 * button is hidden instead of opening the article picker.
	 */
	private void loadMateriales() {
		List<Material> materiales = linea.getMateriales();
		if (materiales == null) {
			materiales = DataContext.getMateriales().getByIdLineaSeguridad(linea.getId());
			linea.setMateriales(materiales);
		}

		ListView lvMateriales = (ListView)findViewById(R.id.list_materiales);
		if (lvMateriales != null) {

			MaterialesAdapter materialesAdapter =
					new MaterialesAdapter(
						this,
						R.layout.materiales_row,
						materiales,
						(linea.getFechaFin() != null),
						false);
			
			lvMateriales.setAdapter(materialesAdapter);
			
			if (linea.getFechaFin() == null) {
				findViewById(R.id.btnAddMaterial).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showArticulos();
					}
				});
			}
			else {
				findViewById(R.id.btnAddMaterial).setVisibility(View.INVISIBLE);
			}
        }
	}
	
	/**
	 * Contacts are loaded once and cached on aparato, either by aparato code or by client code,
	 * depending on the config. The list adapter is read-only when the line is finished or contact
	 * editing is off, and in both cases the add button is hidden.
	 */
	private void loadContactos() {
		if(aparato == null)
			return;

		List<Contacto> contactos = aparato.getContactos();
		if(contactos == null) {
			if(DorderelApplication.getConfig().isContactosPorAparato())
				contactos = DataContext.getContactos().getByCodigoAparato(aparato.getCodigoAparato());
			else
				contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
			aparato.setContactos(contactos);
		}

		if((DorderelApplication.isVerTodosContactos())){
			ListView lvContactos = (ListView)findViewById(R.id.list_contactos);
			if (lvContactos != null) {
				boolean allowEdit = DorderelApplication.isModificarContactos();
				
				ContactosAdapter contactosAdapter =
					new ContactosAdapter(
						this,
						R.layout.contactos_row,
						contactos,
						(linea.getFechaFin() != null || !allowEdit),
						this);
				
				lvContactos.setAdapter(contactosAdapter);
				
				if(linea.getFechaFin() == null && allowEdit) {
					findViewById(R.id.btnAddContacto).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							editContacto(null);
						}
				    });
				}
				else {
					findViewById(R.id.btnAddContacto).setVisibility(View.INVISIBLE);
				}
	        }
		}
		loadContactosModel();
	}
	
	/**
	 * Reads the reminders again on every call, with null in the argument where onCreate passed
	 * "T". The adapter gets the line id and "R". The add button is active only for unfinished
	 * lines, and it returns through RECORDATORIOS_ACTIVITY, which reloads this list.
	 */
	private void loadRecordatorios() {
		   List<Recordatorio> recordatorios =
			DataContext.getRecordatorios().getByCodigoAparato(linea.getCodigoAparato(),
														  	  DorderelApplication.getCodigoOperario(),
														  	  DorderelApplication.getConfig().isVerTodosRecordatorios(),
														  	  Company.isDomingo(), null, Company.isGeXXI());

		ListView lvRecordatorios = (ListView)findViewById(R.id.list_recordatorios);
		if (lvRecordatorios != null) {

			lvRecordatorios.setAdapter(new RecordatoriosAdapter(
					this,
					R.layout.recordatorios_row,
					recordatorios,
					linea.getFechaFin() != null,
					"R",
					linea.getId(),
					false));

		    if(linea.getFechaFin() == null) {	   
				findViewById(R.id.btnAddRecordatorio).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(FichaSeguridadActivity.this, FichaRecordatorioActivity.class);
						intent.putExtra("CODIGO_APARATO", linea.getCodigoAparato());
						startActivityForResult(intent, RECORDATORIOS_ACTIVITY);					
					}
				});
		    }
			else {
				findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);
		    }
		}
	}
	
	/**
	 * Signature files share one prefix: for operator code 07 and line id 42 the customer file is
	 * <root>/engrases/S07_42, and the operators' files are S07_OP1_42 and S07_OP2_42. Tapping a
	 * signature works only on unfinished lines, but the stored images are shown either way.
	 */
	private void loadFirmas() {
		if(linea == null || linea.getCodigoOperario() == null)
			return;
	
		final String prefix  = Company.getRootPath() + "/engrases/S" + linea.getCodigoOperario();
		final String fileId = String.valueOf(linea.getId());

		// add event handler for sign buttons click
		if(linea.getFechaFin() == null) {
			ViewUtils.setOnClickListener(this, R.id.sign_customer, new View.OnClickListener() {
				public void onClick(View v) {
					showFirma(prefix + "_" + fileId, SIGNATURE_CUSTOMER_ACTIVITY); 
				}
			});
			ViewUtils.setOnClickListener(this, R.id.sign_operario1, new View.OnClickListener() {
				public void onClick(View v) {
					showFirma(prefix + "_OP1_" + fileId, SIGNATURE_OPERARIO_ACTIVITY);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.sign_operario2, new View.OnClickListener() {
				public void onClick(View v) {
					showFirma(prefix + "_OP2_" + fileId, SIGNATURE_OPERARIO2_ACTIVITY);
				}
			});
		}
	
		ViewUtils.fillImage(this, R.id.sign_customer, prefix + "_" + fileId);
		ViewUtils.fillImage(this, R.id.sign_operario1, prefix + "_OP1_" + fileId);
		ViewUtils.fillImage(this, R.id.sign_operario2, prefix + "_OP2_" + fileId);
	}
	
	/**
	 * updateModel runs first so that incidenciaFirma matches the spinner. Any non-zero incident
	 * blocks the customer signature with a toast; the operator signatures are never blocked. The
	 * title carries the current date and time.
	 */
	private void showFirma(String id, int requestCode) {
		updateModel();
		
		if(requestCode == SIGNATURE_CUSTOMER_ACTIVITY && linea.getIncidenciaFirma() > 0) {
			Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
			return;
		}
		DateFormat format = DateFormat.getDateTimeInstance();
		String title = String.format("Sécurité du date %s", format.format(new Date()));
        						
		Intent intent = new Intent(this, SignatureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("file_id", id);
		bundle.putString("PARAM_TITLE", title);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}
	
	private void showArticulos() {
		Intent intent = new Intent(this, ArticulosActivity.class);
		startActivityForResult(intent, ARTICULOS_ACTIVITY);
	}
	
	/**
	 * The current value is sent in milliseconds only when present. The picker returns RESULT_DATE,
	 * which onActivityResult reads with a default of 0.
	 */
	public void showDateTime(int requestCode, Date fecha) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if(fecha != null)
			intent.putExtra("PARAM_DATE", fecha.getTime());
		startActivityForResult(intent, requestCode);
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;

	    switch(id) {
			case TIME_DIALOG_INICIO_ID:
				Date fecha_inicio = linea.getFechaEntrada();
	            if(fecha_inicio == null)
	            	fecha_inicio = linea.getFechaInicio();
	            if(fecha_inicio == null)
	            	fecha_inicio = new Date();
	            
	            int hour = fecha_inicio.getHours();
	            int minute = fecha_inicio.getMinutes();
	            dialog = new TimePickerDialog(this, timePickerListener, hour, minute, true);
	        	break;      
	        case TIME_DIALOG_FIN_ID:
	        	Date fecha_salida = linea.getFechaSalida();
	            if(fecha_salida == null)
	            	fecha_salida = new Date();
	        	hour = fecha_salida.getHours();
	            minute = fecha_salida.getMinutes();
	            dialog = new TimePickerDialog(this, timePickerListener2, hour, minute, true);
	            break;
	        case TIME_DIALOG_DESPLAZAMIENTO_ID:
	        	Date fecha_desplazamiento = linea.getFechaDesplazamiento();
	            if(fecha_desplazamiento == null)
	            	fecha_desplazamiento = linea.getFechaInicio();
	            if(fecha_desplazamiento == null)
	            	fecha_desplazamiento = new Date();
	        	hour = fecha_desplazamiento.getHours();
	            minute = fecha_desplazamiento.getMinutes();
	            dialog = new TimePickerDialog(this, timePickerListener3, hour, minute, true);
	            break;
	        case TIME_DIALOG_LUBRIQUE_ID:
	        	Date dateLubriqueCT = linea.getDateLubriqueCT();
	            if(dateLubriqueCT == null)
	            	dateLubriqueCT = new Date();
	        	hour = dateLubriqueCT.getHours();
	            minute = dateLubriqueCT.getMinutes();
	            dialog = new TimePickerDialog(this, timePickerListener4, hour, minute, true);
	            break;
	        case TIME_DIALOG_BATTERIEONDU_ID:
	        	Date dateBatterieondu = linea.getDateBatterieonduleur();
	            if(dateBatterieondu == null)
	            	dateBatterieondu = new Date();
	        	hour = dateBatterieondu.getHours();
	            minute = dateBatterieondu.getMinutes();
	            dialog = new TimePickerDialog(this, timePickerListener5, hour, minute, true);
	            break;
	        case TIME_DIALOG_ONDULEUR_ID:
	        	Date dateOnduleur = linea.getDateReplacementOnduler();
	        	if(dateOnduleur == null)
	        		dateOnduleur = new Date();
	        	hour = dateOnduleur.getHours();
	            minute = dateOnduleur.getMinutes();
	            dialog = new TimePickerDialog(this, timePickerListener6, hour, minute, true);
	            break;
	        case TIME_DIALOG_PARACHUTE_ID:
	        	Date dateParachute = linea.getDateParachute();
	        	if(dateParachute == null)
	        		dateParachute = new Date();
	        	hour = dateParachute.getHours();
	            minute = dateParachute.getMinutes();
	            dialog = new TimePickerDialog(this, timePickerListener7, hour, minute, true);
	            break;
	                  
	    }
	    return dialog;
	}
	
	/**
	 * Photos are read from storage once and cached on linea; both result branches in
	 * onActivityResult add to this cached list. Finished lines get no long-click listener and no
	 * capture or pick buttons.
	 */
	private void loadFotos() {
		List<Foto> fotos = linea.getFotos();
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdLineaSeguridad(linea.getId());
			linea.setFotos(fotos);
		}

		FotosAdapter gridAdapter = new FotosAdapter(this, fotos, (linea.getFechaFin() != null) ? null : deleteFotoListener);

		GridView gvFotos = (GridView)findViewById(R.id.fotos);
		if (gvFotos != null) {
			gvFotos.setAdapter(gridAdapter);
		}

		ImageButton btnFoto = (ImageButton)findViewById(R.id.btnFoto);
			if (btnFoto != null) {
				if (linea.getFechaFin() == null) {
					btnFoto.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// A new file Uri is reserved before the camera starts, and the capture
							// result reads it back from the field.
							photoFileUri = Storage.getImageFileUri("E");
							if (photoFileUri != null) {
								Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri); // set the image file name
								startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY);
							}
						}
					});
			}
			else {
				btnFoto.setVisibility(View.GONE);
			}
		}

		ImageButton btnSelectFoto = (ImageButton)findViewById(R.id.btnSelectFoto);
		if (btnSelectFoto != null) {
			if (linea.getFechaFin() == null) {
				btnSelectFoto.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Clearing the pending camera Uri here means a later capture result cannot
						// pick up a file left over from an earlier capture.
						photoFileUri = null;
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
						startActivityForResult(Intent.createChooser(intent, "Sélectionner Photos") , SELECT_IMAGE_ACTIVITY);
					}
				});
			}
			else {
				btnSelectFoto.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode) {
    		case CAPTURE_IMAGE_ACTIVITY:
    			if (resultCode == RESULT_OK) {
    				if (photoFileUri != null) {
	    	    		// The photo list is already non-null here, because the capture button is
	    	    		// only wired by loadFotos after it filled the list.
	    	    		linea.getFotos().add(Foto.create(linea, photoFileUri.getEncodedPath()));
	    	    		loadFotos();
	    	    	}
    				else {
	    				 Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
	    	        }
    			}
    			break;
    		case SELECT_IMAGE_ACTIVITY:
    			if (resultCode == RESULT_OK) {
    				if (data != null) {
	    	    		// Several picked images arrive as ClipData and a single one as getData.
	    	    		// Each Uri is turned into a file path, and Uris that give no path are
	    	    		// skipped.
	    	    		if (data.getClipData() != null) {
	    	    			ClipData clipData = data.getClipData();
	    	    			for (int i = 0; i < clipData.getItemCount(); ++i) {
	    	    				String path = Storage.getRealPathFromURI(this, clipData.getItemAt(i).getUri());
	    	    				if (path != null) {
	    	    					linea.getFotos().add(Foto.create(linea, path));
	    	    				}
	    	    			}
	    	    		}
	    	    		else if (data.getData() != null) {
	    	    			String path = Storage.getRealPathFromURI(this, data.getData());
		    	    		if (path != null) {
		    	    			linea.getFotos().add(Foto.create(linea, path));
		    	    		}
	    	    		}
	    	    		loadFotos();
    				}
    			}
    			break;
	    	// A successful signature only stamps the matching signature time and reloads the
	    	// images; the image file itself is written by SignatureActivity.
	    	case SIGNATURE_CUSTOMER_ACTIVITY:
	    		if(resultCode == RESULT_OK) {
	    			linea.setFechaFirmaCliente(new Date());
	     			loadFirmas();
	    		}
	    		break;
	    	case SIGNATURE_OPERARIO_ACTIVITY:
	    		if(resultCode == RESULT_OK) {
	    			linea.setFechaFirmaOperario(new Date());
	     			loadFirmas();
	    		}
	    		break;
	    	case SIGNATURE_OPERARIO2_ACTIVITY:
	    		if(resultCode == RESULT_OK) {
	    			linea.setFechaFirmaOperario2(new Date());
	     			loadFirmas();
	    		}
	    		break;
	    	case ARTICULOS_ACTIVITY:
	    		// The picker's article code, description, warehouse and stock flag become a new
	    		// material, and the materials list is then rebuilt.
	    		if(resultCode == RESULT_OK) {
	    			addArticulo(data.getStringExtra("CodigoArticulo"), data.getStringExtra("DescripcionArticulo"),
	    					    data.getStringExtra("CodigoAlmacen"),  data.getBooleanExtra("EnStock", true));
	    			loadMateriales();
	    		}
	    		break;
	    	case RECORDATORIOS_ACTIVITY:
	    		if(resultCode == RESULT_OK) {
	    			loadRecordatorios();
	    		}
	    		break;
	    	case TIME_DIALOG_FECHA_INICIO:
	    	case TIME_DIALOG_FECHA_FIN:
	        case TIME_DIALOG_FECHA_DESPLAZAMIENTO:
			case TIME_DIALOG_FECHA_VERIFICACION:
	    		// A missing RESULT_DATE extra would give a Date of 0 milliseconds, since the
	    		// default is 0.
	    		if(resultCode == RESULT_OK && data != null) {
	    			long ms = data.getLongExtra("RESULT_DATE", 0);
	    			Date d = new Date(ms);
	    			switch(requestCode) {
	    				case TIME_DIALOG_FECHA_INICIO:
	    					linea.setFechaInicio(d);
	    					break;
	    				case TIME_DIALOG_FECHA_FIN:
	    					linea.setFechaFin(d);
	    					break;
	    				case TIME_DIALOG_FECHA_DESPLAZAMIENTO:
	    					linea.setFechaDesplazamiento(d);
	    					break;	    	
						case TIME_DIALOG_FECHA_VERIFICACION:
							linea.setDateVerification(d);
							break;
	    			}
	    			loadModel();
	    		}
	    		break;
	    	case OBSERVACIONES_FOTO_ACTIVITY:
	    		// A missing photo id arrives as -1, which AsignaObservacionesFoto ignores.
	    		if(resultCode == RESULT_OK && data != null) {
	    			AsignaObservacionesFoto(data.getIntExtra("PARAM_RESULT_ID",-1),
	    									data.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
	    		}
	    		break;
	    	case TIME_DIALOG_LUBRIQUE_ID:
	    		if(resultCode == RESULT_OK && data != null) {
	    			long ms = data.getLongExtra("RESULT_DATE", 0);
	    			Date d = new Date(ms);
    				linea.setDateLubriqueCT(d);
	    			loadModel();
	    		}
	    		break;
	    	case TIME_DIALOG_BATTERIEONDU_ID:
	    		if(resultCode == RESULT_OK && data != null) {
	    			long ms = data.getLongExtra("RESULT_DATE", 0);
	    			Date d = new Date(ms);
    				linea.setDateBatterieonduleur(d);
	    			loadModel();
	    		}
	    		break;
	    	
	    	case TIME_DIALOG_ONDULEUR_ID:
	    		if(resultCode == RESULT_OK && data != null) {
	    			long ms = data.getLongExtra("RESULT_DATE", 0);
	    			Date d = new Date(ms);
    				linea.setDateReplacementOnduler(d);
	    			loadModel();
	    		}
	    		break;	    		
	    	case TIME_DIALOG_PARACHUTE_ID:
	    		if(resultCode == RESULT_OK && data != null) {
	    			long ms = data.getLongExtra("RESULT_DATE", 0);
	    			Date d = new Date(ms);
    				linea.setDateParachute(d);
	    			loadModel();
	    		}
	    		break;
	    	// Result of the NFC reader started by saveModel1. The save continues only when the
	    	// tag's code equals the aparato's code; otherwise the form stays open and nothing is
	    	// stored.
	    	case 500:
	    		if(resultCode == RESULT_OK) {
	    			String codigo = data.getStringExtra("Codigo");
	    			if(StringUtils.isEquals(codigo, aparato.getCodigoAparato())){
	    				saveModelAfterNFC();
	    			}
	    		}
	    		break;	    	
	    	default:
	    		break;
    	}
	}
	
	/**
	 * Ids of 0 or less are ignored. loadFotos makes sure the list is loaded, and then the first
	 * photo with the id gets the new text and is stored at once, without waiting for the line to
	 * be saved.
	 */
	private void AsignaObservacionesFoto(int idFoto, String strObservaciones) {
		if (idFoto <= 0) return;
		
		loadFotos();
		
		if(linea.getFotos() == null) {
			return;
		}
		
		for(Foto foto : linea.getFotos()) {
			if(foto.getId() == idFoto) {
				foto.setObservaciones(strObservaciones);
				DataContext.getFotos().update(foto);
				break;
			}
		}
	}

	/**
	 * Looks the article up by code. If none is found but a description was given, an unstored
	 * Articulo with only that description is used; with neither, null is passed to addMaterial.
	 * The existing adapter is notified in place.
	 */
	private void addArticulo(String codigoArticulo, String descripcion, String codigoAlmacen, boolean enStock) {
		Articulo a = null;
		if(codigoArticulo != null)
			a = DataContext.getArticulos().getById(codigoArticulo);
		if(a == null && descripcion != null) {
			a = new Articulo();
			a.setDescripcion(descripcion);
		}
		linea.addMaterial(a, codigoAlmacen, enStock);
		ListView lvMateriales = (ListView)findViewById(R.id.list_materiales);
		if (lvMateriales != null) {
			MaterialesAdapter materialesAdapter = (MaterialesAdapter)lvMateriales.getAdapter();
			materialesAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Takes the first contact of the aparato with this cargo, ignoring case. When there is none
	 * and the name, floor and phone fields are all empty, nothing is created; the email is not
	 * part of that check. A new contact gets the date, client code and cargo and is added to the
	 * aparato's list.
	 */
	private void updateContact(String cargo, int nombreId, int pisoId, int telefonoId, int emailId)
	{
		if(aparato== null)
			return;
		
		if(aparato.getContactos() == null)
			return;
		
		Contacto cActual = null;
		// buscamos el contacto actual por el cargo asignado
		for(Contacto c : aparato.getContactos()) {
			if(cargo.equalsIgnoreCase(c.getCargo())) {
				cActual = c;
				break;
			}
		}
		String nombre = ViewUtils.getStringView(this, nombreId, null);
		String piso    = ViewUtils.getStringView(this, pisoId, null);
		String telefono = ViewUtils.getStringView(this, telefonoId, null);
		String email = ViewUtils.getStringView(this, emailId, null);
		if(cActual == null) {
			// no hay contacto actual y no hay nada en los campos editables, ESTA CREANDO UNO NUEVO
			if(StringUtils.isEmpty(nombre) && StringUtils.isEmpty(piso) && StringUtils.isEmpty(telefono))
				return;
			cActual = new Contacto();
			cActual.setFecha(new Date());
			cActual.setCodigoCliente(aparato.getCodigoCliente());
			cActual.setCargo(cargo);
			cActual.setEmail(email);
			aparato.getContactos().add(cActual);
		}

		// si no ha cambiado nada no hace nada.
		if(StringUtils.isEquals(nombre, cActual.getNombre()) &&
		   StringUtils.isEquals(piso, cActual.getPiso()) &&
		   StringUtils.isEquals(telefono, cActual.getTelefono()) &&
		   StringUtils.isEquals(email, cActual.getEmail()))
			return;
		// EDITA EL CONTACTO CON NUEVOS VALORES
		cActual.setNombre(nombre);
		// Clearing fechaTraspaso marks a changed contact, just as saveModelAfterNFC clears it on
		// the line; saveModelAfterNFC stores the contact list.
		cActual.setPiso(piso);
		cActual.setTelefono(telefono);
		cActual.setEmail(email);
		cActual.setFechaTraspaso(null);
	}
	
	/**
	 * Collects every failed rule into one message, shows it as a single long toast near the top,
	 * and returns false when any rule failed.
	 */
	private boolean validateModel() {
   		Calendar xMesesAgo = Calendar.getInstance();
		try {
			xMesesAgo.setTime(new Date());
			// Calendar.add on DAY_OF_WEEK moves by whole days, so the cutoff is 300 days before
			// now.
			xMesesAgo.add(Calendar.DAY_OF_WEEK, -300);
		} catch (Exception e) {
			e.printStackTrace();
		} 

		boolean msgErrorShowed = false;
		String toastMsg = "";

		// A parachute visit older than the cutoff requires an essaiPrisePC selection other than 0;
		// a visit 400 days ago with essaiPrisePC 0 fails.
		if(aparato.getFechaVisitaPar() != null)
			if(aparato.getFechaVisitaPar().before(xMesesAgo.getTime()) && linea.getEssaiPrisePC() == 0) {
				toastMsg += getResources().getText(R.string.msg_req_parachute) + "\n";
				msgErrorShowed = true;	
			}
		// debe de estar firmado salvo para cepa
		if((linea.getFechaFirmaOperario() == null && !Company.isCepa()) || (Company.isCepa() && linea.isFinalizado() && linea.getFechaFirmaOperario() == null))  {
			toastMsg += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
			msgErrorShowed = true;
		}
		
		// For Electrolift a finished check cannot be saved while the aparato is still marked as
		// stopped.
		if(Company.isElectrolift() && linea.isFinalizado() && linea.getEstadoAparato() != 0){
			toastMsg += getResources().getText(R.string.desmarcar_parado_para_finalizar) + "\n";
			msgErrorShowed = true;	
		}
				
		if(msgErrorShowed) {
    		 Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_LONG);
    		 toast.setGravity(Gravity.TOP, 50, 50);
    		 toast.show();
		}
		
		return !msgErrorShowed;
	}
	/**
	 * Validation sees the current view values because updateModel runs first. An unfinished line
	 * needs a second confirmation, and the method then returns false at once because the save
	 * continues from the dialog through saveModel1.
	 */
	private boolean saveModel() {
		updateModel(); // update modified data
	    if(!validateModel())
        	return false;
		if(!linea.isFinalizado()){
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.msg_seguridad_nofinalizado)
				   .setCancelable(false)
				   .setIcon(android.R.drawable.ic_dialog_alert)
				   .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   	dialog.cancel();
		            		saveModel1();
					   }
				   })
				   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   	dialog.cancel();
					   }
				   });
	        AlertDialog alert = builder.create();
	        alert.show();
	        return false;
		}
		
		return saveModel1();
	}
	
	/**
	 * For Loire aparatos with delegation code "0001" the save pauses for the NFC reader, and
	 * onActivityResult case 500 resumes it.
	 */
	private boolean saveModel1() {
		// si es loire comprobar tag NFC
		if(aparato != null && Company.isLoire() && StringUtils.isEquals(aparato.getCodigoDel(), "0001")) {
			Intent intent = new Intent(this, NFCReaderActivity.class);
			startActivityForResult(intent, 500);
			return false;
		}
		return saveModelAfterNFC();
	}

	private boolean saveModelAfterNFC(){
		// Because && binds before ||, the end time becomes now unless manual hours are allowed and
		// an end time is already set. With manual hours off it is always now; with them on, an end
		// time picked earlier is kept.
		if(Company.isPermitirModificarHoras() && linea.getFechaFin() == null || !Company.isPermitirModificarHoras())
			linea.setFechaFin(new Date());
		linea.setFechaTraspaso(null);
		
    	// A positive count from update is taken as success. Only then are the aparato, contacts,
    	// tracking and log updated and the activity closed with RESULT_OK; otherwise a toast is
    	// shown and the form stays open.
    	if(DataContext.getLineaSeguridad().update(linea) > 0) {
    		
    		if(linea.isFinalizado()) {
    			// The aparato is read from storage only when none is in memory, so the in-memory
    			// copy, which may hold a changed estado from the parachute or limiteur spinners
    			// and edited contacts, is the one written here.
    			if(aparato == null)
    				aparato = DataContext.getAparatos().getByCodigoAparato(linea.getCodigoAparato());
    			aparato.setFechaProximoChkSeg(null);
    			DataContext.getAparatos().update(aparato);
    		}
    		// The contact list is stored whether or not the check is finished.
    		DataContext.getContactos().update(aparato.getContactos());
    		
        	// tracking a seguridad action
			TrackerService.Track(this, "S2", linea.getId());

			DataContext.getRegistroOperarios().finaliza("S", linea.getId());

    		setResult(RESULT_OK);
        	finish();

			return true;
    	}
    	Toast.makeText(this, R.string.msg_err_grabar_engrase, Toast.LENGTH_LONG).show();

    	return false;
	}
	
	/**
	 * Always closes the operator log entry. The line is deleted only when this screen created it,
	 * so an existing line keeps any edits that onSaveInstanceState already stored.
	 */
	private void discardModel() {
		DataContext.getRegistroOperarios().finaliza("S", linea.getId());
		if(isNewLine)
        	DataContext.getLineaSeguridad().delete(linea);
	}
	
	private void doMapView(){
		if(aparato == null)
			return;
		Intent intent = new Intent(this, MapViewActivity.class);
		intent.putExtra("codigoAparato", aparato.getCodigoAparato());
		startActivity(intent);
	}
	
	@Override
	public String getCodigoAparato() {
		// Returns null only before onCreate has assigned linea.
		return (linea != null) ? linea.getCodigoAparato() : null;
	}
	
	@Override
	public void onBackPressed(){
		
	}

	/**
	 * Each action class maps one action bar icon to a handler; this one runs doCancel.
	 */
	private class CancelSeguridadAction extends ActionBar.AbstractAction {
        public CancelSeguridadAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

		@Override
		public void performAction(View view) {
			doCancel();
		}
    }
	
	/**
	 * Refresh icon that opens the online view through doOnlineView; onCreate adds it only for some
	 * Company flags.
	 */
	private class ShowOnlineAction extends ActionBar.AbstractAction {
        public ShowOnlineAction() {
            super(R.drawable.ic_menu_rotate);
        }

		@Override
		public void performAction(View view) {
			doOnlineView();
		}
    }
	
	/**
	 * Location icon that opens the map for the aparato; onCreate adds it only when an aparato was
	 * found.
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
	 * Edit icon in the home slot that starts the save confirmation; onCreate sets it only for
	 * unfinished lines.
	 */
	private class SaveSeguridadAction extends ActionBar.AbstractAction {
        public SaveSeguridadAction() {
            super(R.drawable.ic_menu_edit);
        }

		@Override
		public void performAction(View view) {
			doAccept();
		}
    }
	
    /**
     * Watches the signature incident spinner. Choosing an incident after the customer has signed
     * discards that signature.
     */
    private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
                View view, int pos, long id) {
        	// linea still holds the previous selection here, because updateModel copies the
        	// spinner only later. The signature is dropped only when the stored value was 0, the
        	// new position is above 0 and a customer signature time exists. The deleted file path
        	// matches the customer path built in loadFirmas.
        	if(linea.getIncidenciaFirma() == 0 && pos > 0 && linea.getFechaFirmaCliente() != null) {
        		linea.setFechaFirmaCliente(null);
        		String fileId = String.valueOf(linea.getId());
        		String nombreFirma = Company.getRootPath() + "/engrases/S" + linea.getCodigoOperario() + "_" + fileId;
        		Storage.deleteFirma(nombreFirma);
        		ViewUtils.fillImage(FichaSeguridadActivity.this, R.id.sign_customer, nombreFirma);
        	}
        }

        public void onNothingSelected(AdapterView<?> parent) {
          // Do nothing.
        }
    }
}
