/*
 * Edits one maintenance record (MantenimientoPlus) and one of its lines (LineaMantenimientoPlus)
 * across nine tabbed pages held in a ViewPager. onCreate restores or loads the record and line
 * from saved state or intent extras, or creates and persists new ones. loadModel copies model
 * values into every page's views and updateModel copies them back, so each page change, dialog and
 * child-activity result runs updateModel before loadModel or loadModel alone. Child screens return
 * through onActivityResult, keyed by the request-code constants. Saving goes doAccept, saveModel,
 * validateModel, saveModel0 and then saveModel2, which stamps the line's end date, persists, and
 * finishes with RESULT_OK. A line that has an end date is treated as closed: its controls are
 * disabled and no edit listeners are attached.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Contacto;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaMantenimientoPlus;
import com.dorderel.models.MantenimientoPlus;
import com.dorderel.models.Material;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements the contact-editing and device-code callbacks so that list adapters given `this`,
 * such as ContactosAdapter in loadContactos, can open contact editing and read the current device
 * code.
 */
public class FichaMantenimientoPlus extends Activity 
	implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
	
	private static final String TAG = "FichaMantenimientoPlus";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. All of them,
	 * plus the time-dialog IDs and the two barcode codes, share one switch, so each value must
	 * stay distinct; Java refuses to compile duplicate case labels.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;
	private static final int SELECT_IMAGE_ACTIVITY = 99;
	private static final int ARTICULOS_ACTIVITY = 4;
	private static final int RECORDATORIOS_ACTIVITY = 6;
	private static final int AVERIAS_ACTIVITY = 8;
	private static final int APARATOS_ACTIVITY = 9;
	private static final int AVERIAS2_ACTIVITY = 10;
	private static final int AVERIAS3_ACTIVITY = 11;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 12;
	private static final int CONTACTOS_ACTIVITY = 19;
	private static final int CONCEPTOS_ACTIVITY = 20;
	// parametros de entrada
	public static final String PARAM_ID_AVISO = "ID_AVISO";
	/**
	 * Extra keys read from the launching intent; PARAM_ID_AVISO and PARAM_ID_LINEA_AVISO are also
	 * reused as keys in the saved-instance Bundle.
	 */
	public static final String PARAM_ID_LINEA_AVISO = "ID_LINEA";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	private static final String PARAM_IS_NEW_AVISO = "ISNEWAVISO";
	private static final String PARAM_IS_NEW_LINE = "ISNEWLINE";
	public static final String PARAM_BARCODE = "BARCODE";
	/**
	 * Request code for the closing barcode scan, used once a first clock-in exists;
	 * onActivityResult also handles the value one below it, and parses both with the scanning
	 * library's own request code.
	 */
	private static final int CB_END_REQUEST_CODE = 49375;
	// parametros de salida
	public static final String RESULT_ID = "RESULT_ID";
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
	/**
	 * IDs for the time dialogs built in onCreateDialog. The entry and exit IDs are also sent as
	 * request codes to DateTimeActivity, so their results arrive in onActivityResult; with 998 as
	 * the base, exit is 999 and travel is 997.
	 */
	private static final int TIME_DIALOG_INICIO_ID = 998;
	private static final int TIME_DIALOG_FIN_ID = TIME_DIALOG_INICIO_ID + 1;
	private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = TIME_DIALOG_INICIO_ID - 1;
	
	/**
	 * Layout per page, indexed by ViewPager position; it must keep the same length and order as
	 * CONTENT_TITLES. loadPageLayout dispatches on the layout ID, not the index, so reordering
	 * pages does not break the per-page loaders.
	 */
	private static final int[] CONTENT_VIEWS = new int[] { 
		R.layout.avisos_edit_page1, 
		R.layout.avisos_edit_page2,
		R.layout.recordatorios,
        R.layout.contactos_edit_full, 
        R.layout.avisos_edit_page3, 
        R.layout.avisos_edit_page4, 
        R.layout.materiales,
        R.layout.avisos_edit_page7,
        R.layout.fotos_list,
	};
	/**
	 * Tab title per page, matched to CONTENT_VIEWS by index.
	 */
	private static final int[] CONTENT_TITLES = new int[] { 
		R.string.mantenimiento_plus,
		R.string.motivo, 
		R.string.recordatorio,
		R.string.contactos,
		R.string.accion,
        R.string.resolucion,
        R.string.materiales,
        R.string.firmas, 
        R.string.fotos,
	};
	
	/**
	 * Record and line being edited. After onCreate both are non-null, and most methods dereference
	 * them without checks.
	 */
	private MantenimientoPlus mtoPlus; // mantenimiento
	private LineaMantenimientoPlus linea; // linea mantenimiento
	/**
	 * Device of the record; stays null when no device code resolves, and every device-dependent
	 * step (contacts, map, observations) checks for that.
	 */
	private Aparato aparato;
	private ViewsAdapter viewsAdapter;
	private ViewPager pager;
	private TabPageIndicator titleIndicator;
	/**
	 * Index of the selected tab, set by the page listener and used by onResume to reload that
	 * page's lists.
	 */
	private int page;
	/**
	 * True when the record or line was created by this screen. discardModel uses them to decide
	 * what to delete, and they survive recreation through the saved state.
	 */
	private boolean isNewMtoPlus, isNewLine;
	private boolean isCodigoBarrasActivo;
	
	/**
	 * Where the camera is asked to write the next photo. It is kept in the saved state because the
	 * result handler needs it after the activity comes back from the camera app.
	 */
	private Uri photoFileUri;
	private String onlineInfo;
	
	/**
	 * Builds the pager, resolves the record and line (saved state first, then intent extras, then
	 * new), prepares a new line, and installs the action-bar actions. The actions depend on
	 * whether the line is closed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.simple_tabs);
		
		ActionBar actionBar = (ActionBar)this.findViewById(R.id.actionbar);
		actionBar.setTitle("Mto. Plus");
        
        // onViewsLoaded does the first fill of the pages. onInstatiateItem disables every control
        // of a page as it is created when the line already has an end date, which makes closed
        // lines read-only.
        viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener(){
			@Override
			public void onViewsLoaded() {
				loadPage(0);
				loadModel();
			}
			@Override
			public void onInstatiateItem(View view, int position) {				
				if(linea!=null && linea.getFechaFin()!=null)
					ViewUtils.enableControls(view, false);
			}
        });
        pager = (ViewPager)findViewById(R.id.pager);
        // Keeps every page instantiated, so findViewById can reach fields on tabs that are not
        // showing. updateModel and loadModel depend on this, because they read and write views of
        // all pages at once.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);
        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        // The order matters: the outgoing page's edits are pulled into the model before the views
        // are refilled, otherwise loadModel would overwrite unsaved input with stale model values.
        titleIndicator.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				page = position;
				updateModel();
				loadPage(position);
				loadModel();
				loadPageLayout(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageScrollStateChanged(int state) { }
        });
        
        // After recreation the IDs come from the Bundle written in onSaveInstanceState. The line
        // was already written to the database there, so reloading by ID gives the latest values.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID_AVISO)){ 
        	mtoPlus = DataContext.getMantenimientosPlus().getById(savedInstanceState.getInt(PARAM_ID_AVISO));
        	linea = mtoPlus.getLinea(savedInstanceState.getInt(PARAM_ID_LINEA_AVISO, 0));
        	isNewMtoPlus = savedInstanceState.getBoolean(PARAM_IS_NEW_AVISO, isNewMtoPlus);
        	isNewLine = savedInstanceState.getBoolean(PARAM_IS_NEW_LINE, isNewLine);
        	photoFileUri = savedInstanceState.getParcelable("photoFileUri");
        }
        
        String barcode = null;
        
        // Intent extras only fill what the saved state left null. A device code is looked up only
        // when there is no record ID, for starting a new record on that device.
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
        	if (mtoPlus==null && extras.containsKey(PARAM_ID_AVISO))
        		mtoPlus = DataContext.getMantenimientosPlus().getById(extras.getInt(PARAM_ID_AVISO));
        	if (mtoPlus!=null && linea==null) 
        		linea = mtoPlus.getLinea(extras.getInt(PARAM_ID_LINEA_AVISO, 0));
        	if (mtoPlus==null && extras.containsKey(PARAM_CODIGO_APARATO))
        		aparato = DataContext.getAparatos().getByCodigoAparato(extras.getString(PARAM_CODIGO_APARATO));
        	barcode = extras.getString(PARAM_BARCODE);
        }
        
        // The OR-assignment keeps a restored true flag. For example, a line created before a
        // rotation was stored as new and must still count as new, even though it now exists and
        // linea is no longer null.
        isNewMtoPlus |= mtoPlus==null;
        isNewLine |= linea == null;
        
        // With no record loaded, a new one is built for the device (or with none) and stored at
        // once. Servicio24Horas defaults to true when there is no device, and the reading is
        // flagged as transferred.
        if (mtoPlus == null) {
        	mtoPlus = MantenimientoPlus.create(aparato);
    		mtoPlus.setCodigoOperario(DorderelApplication.getCodigoOperario());
    		mtoPlus.setServicio24Horas(aparato!=null ? aparato.isServicio24Horas() : true);
    		mtoPlus.setFechaLectura(new Date());
    		mtoPlus.setMarcaLecturaTraspasada(true);
    		DataContext.getMantenimientosPlus().create(mtoPlus);
        } else {
        	aparato = DataContext.getAparatos().getByCodigoAparato(mtoPlus.getCodigoAparato());
        	// For an existing record, the first time it is opened stamps the reading date and
        	// flags the reading as not yet transferred, then stores it.
        	if (mtoPlus.getFechaLectura() == null) {
        		mtoPlus.setFechaLectura(new Date());
        		mtoPlus.setMarcaLecturaTraspasada(false);
        		DataContext.getMantenimientosPlus().update(mtoPlus);
        	}
        }
        
        // A new line inherits the operator and print-photos setting. Its travel time starts from
        // the operator's last recorded action.
        if (linea == null) {
        	linea = mtoPlus.createLinea();
        	linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
        	linea.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
			linea.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(linea.getCodigoOperario(), Company.isYelamos()));
			if (aparato!=null) {
				linea.setEstadoAparato(aparato.getEstado());
		    	// Joins device warnings with a newline. A stopped device (estado 1) that also has
		    	// observations gives the stopped-device text, a line break, then the observations.
		    	String msg = "";
		    	if (aparato.getEstado() == 1)
		    		msg += getString(R.string.aparato_parado_gexxi);    	
		    	if (!StringUtils.isEmpty(aparato.getObservaciones())) {    		
		    		if (!StringUtils.isEmpty(msg))
		    			msg += "\n";
		    		msg += aparato.getObservaciones();    		
		    	}
		    	if (!StringUtils.isEmpty(msg))
		    		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();  
			}
        	// The line is stored before old signature files for this operator and line ID are
        	// deleted under the same root that loadFirmas reads, so no earlier images appear for
        	// it.
        	DataContext.getMantenimientosPlus().update(linea);
        	Storage.deleteFirmas(Company.getRootPath() + "/mtoPlus/M", linea.getCodigoOperario(), linea.getId());
        	// A barcode passed in the intent counts as the first clock-in, typed by the code's
        	// suffix. It is set after the store call, so it reaches the database on the next
        	// update of the line.
        	if (barcode != null) {
        		BarcodeInfo barcodeInfo = new BarcodeInfo(barcode);
        		linea.setMarcaje(new Date());
        		linea.setTipoMarcaje(barcodeInfo.getSufix());
        	}
        	if (savedInstanceState != null)
        		titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
        	// Shows a hint when the device has any pending reminders for this operator.
        	if (DataContext.getRecordatorios().getByCodigoAparato(mtoPlus.getCodigoAparato(), 
        			DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(), 
        			Company.isDomingo(), "T", Company.isGeXXI()).size() > 0)
        		Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG).show();
        	// Fetches the last lubrication in the background only for an open line whose device
        	// has no local lubrication date.
        	if (linea.getFechaFin() == null && aparato!=null && aparato.getFechaUltimoEngrase() == null)
        		getUltimoEngrase(mtoPlus.getCodigoAparato());
        }
        // Read once here; loadModel uses it to decide whether the barcode button is usable.
        isCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo();

        if (aparato != null)
            actionBar.addAction(new ShowMapAction());
        // Every open line starts with finalizado checked, overriding the stored flag, and only
        // open lines get the save action. A closed line can only be left through cancel.
        if (linea.getFechaFin() == null) {
        	linea.setFinalizado(true);
    		actionBar.setHomeAction(new SaveAvisoAction());
    	}
    	actionBar.addAction(new ShowAvisosPendientesAction(this));   
        actionBar.addAction(new CancelAvisoAction());
	}
	
	/**
	 * Second confirmation shown, for one Company flag, after the user accepted the first prompt in
	 * doAccept; only "yes" goes on to saveModel.
	 */
	private void ConfirmSaveModel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
        builder.setMessage(R.string.msg_confirm_grabar_aviso)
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
	 * Action-bar button that opens the device on a map; it is added only when a device is loaded.
	 */
	private class ShowMapAction extends AbstractAction {
	    public ShowMapAction() {
	        super(R.drawable.ic_menu_mylocation);
	    }
		@Override
		public void performAction(View view) {
			doMapView();
		}
	}
	
	/**
	 * The model is refreshed from the views and the line written to the database before the IDs
	 * are saved, so onCreate can reload the latest values by ID. The current tab, the new flags
	 * and the pending photo URI travel in the Bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		updateModel();
		DataContext.getMantenimientosPlus().update(linea);
    	outState.putInt("tab", pager.getCurrentItem());
    	outState.putInt(PARAM_ID_AVISO, mtoPlus.getId());
    	outState.putInt(PARAM_ID_LINEA_AVISO, linea.getId());
    	outState.putBoolean(PARAM_IS_NEW_AVISO, isNewMtoPlus);
    	outState.putBoolean(PARAM_IS_NEW_LINE, isNewLine);
    	outState.putParcelable("photoFileUri", photoFileUri);
	}
	
	/**
	 * Refills the views whenever the screen returns to the foreground, for example after a child
	 * activity, and reloads the list for the current tab.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		 // recarga los datos
		loadModel();
		
		loadPageLayout(page);
	}
	
	/**
	 * Action-bar home button for open lines; starts the confirm-and-save flow.
	 */
	private class SaveAvisoAction extends AbstractAction {
	    public SaveAvisoAction() {
	        super(R.drawable.ic_menu_edit);
	    }
		@Override
		public void performAction(View view) {
			doAccept();
		}
	}
	
	/**
	 * Action-bar close button; discards or simply leaves, depending on whether the line is closed.
	 */
	private class CancelAvisoAction extends AbstractAction {
	    public CancelAvisoAction() {
	        super(R.drawable.ic_menu_close_clear_cancel);
	    }
		@Override
		public void performAction(View view) {
			doCancel();
		}
	}
	
	/**
	 * Picks the prompt text and asks before saving. When the Company condition holds and the line
	 * is marked finished with a null or empty material list, the prompt warns that no materials
	 * were recorded; otherwise the plain save prompt is used.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int msgId;
		if (!Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
			List<Material> materiales = linea.getMateriales();
			if (linea.isFinalizado() && (materiales == null || materiales.size() == 0))
				msgId = R.string.msg_grabar_mtoplus_sin_materiales;
			else
				msgId = R.string.msg_grabar_mto_plus;
		} else {
			msgId = R.string.msg_grabar_mto_plus;
		}
        builder.setMessage(msgId)
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   // Under one Company flag, a second confirmation comes before saving.
                   public void onClick(DialogInterface dialog, int id) {
                	   if(Company.isCysa())
                		   ConfirmSaveModel();
                	   else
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
	 * An open line asks first, then removes what this screen created and returns RESULT_CANCELED.
	 * A closed line has nothing to discard and returns RESULT_CANCELED at once.
	 */
	private void doCancel() {
		if (linea.getFechaFin()==null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.msg_cancelar_mto_plus)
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
	
	/**
	 * Ignores the index and only sets the record-number label on the first page.
	 */
	private void loadPage(int index) {
		ViewUtils.fillString(this, R.id.lbl_num_aviso, "Nº Mto. Plus");
	}
	
	// 
	// Metodos de gestion de modelos
	//
	
	@SuppressWarnings("deprecation")
	private void loadModel() {
		
		// Copies the record, line and device into the views of all pages; it is called again after
		// every change. Besides filling values, it wires the editing listeners only while the line
		// is open, so it also decides what can be changed.
		java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance();
		
		ViewUtils.fillString(this, R.id.num_aviso, mtoPlus.getNumAviso());
		ViewUtils.fillString(this, R.id.fechaAviso, dateFormat.format(mtoPlus.getFechaAviso()));
		ViewUtils.fillString(this, R.id.codigoAparato, mtoPlus.getCodigoAparato());
		// With a device loaded, the text is built from the device; otherwise the description
		// stored on the record is shown.
		ViewUtils.fillString(this, R.id.infoAparato, aparato!=null ? 
					aparato.getInfo(true, true, true, true, false, null, false, !Company.isGeXXI(), false) : 
					mtoPlus.getInfoAparato());
		ViewUtils.fillBoolean(this, R.id.atrapamiento, mtoPlus.isAtrapamiento());
		ViewUtils.fillBoolean(this, R.id.conflictivo, mtoPlus.isConflictivo());
		ViewUtils.fillBoolean(this, R.id.servicio24h, mtoPlus.isServicio24Horas());
		ViewUtils.fillBoolean(this, R.id.festivo, mtoPlus.isFestivo());
		if (Company.isExcel())
			ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
		if (Company.isGeXXI()) {
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
			ViewUtils.setVisibility(this, R.id.tipoAviso, View.GONE);
			ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.conflictivo, View.GONE);
			ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
			ViewUtils.setText(this, R.id.btnAddRecordatorio, getText(R.string.add_recordatorio_gexxi).toString());
		}
		ViewUtils.fillString(this, R.id.persona_contacto, mtoPlus.getPersonaContacto());
		ViewUtils.fillString(this, R.id.telefono_aviso, mtoPlus.getTelefonoContacto());
		ViewUtils.fillString(this, R.id.piso_aviso, mtoPlus.getPisoContacto());
		ViewUtils.fillString(this, R.id.motivo, mtoPlus.getMotivo());
		// Maps the stored type to one of three radio buttons ("N", "S", "I"). Any other value,
		// including null, leaves all three as the layout defines them.
		if (StringUtils.isEquals(mtoPlus.getTipoAviso(), "N"))
			ViewUtils.fillBoolean(this, R.id.tipoNormal, true);
		else if (StringUtils.isEquals(mtoPlus.getTipoAviso(), "S"))
			ViewUtils.fillBoolean(this, R.id.tipoParado, true);
		else if (StringUtils.isEquals(mtoPlus.getTipoAviso(), "I"))
			ViewUtils.fillBoolean(this, R.id.tipoIncidencia, true);
		// Header fields of a record that existed before this screen are made non-focusable, so
		// only newly created records can have their contact and reason edited.
		if(!isNewMtoPlus) {
			ViewUtils.setFocusable(this, R.id.persona_contacto, false);
			ViewUtils.setFocusable(this, R.id.telefono_aviso, false);
			ViewUtils.setFocusable(this, R.id.piso_aviso, false);
			ViewUtils.setFocusable(this, R.id.motivo, false);
			ViewUtils.setFocusable(this, R.id.tipoNormal, false);
			ViewUtils.setFocusable(this, R.id.tipoParado, false);
			ViewUtils.setFocusable(this, R.id.atrapamiento, false);
			ViewUtils.setFocusable(this, R.id.conflictivo, false);
			ViewUtils.setFocusable(this, R.id.servicio24h, false);
			ViewUtils.setFocusable(this, R.id.festivo, false);
		}
		
		ViewUtils.fillString(this, R.id.fecha_inicio, dateFormat.format(linea.getFechaInicio()));
		if (linea.getFechaFin() != null)
			ViewUtils.fillString(this, R.id.fecha_fin, dateFormat.format(linea.getFechaFin()));
		if (linea.getFechaDesplazamiento() != null)
			ViewUtils.fillString(this, R.id.fecha_desplazamiento, dateFormat.format(linea.getFechaDesplazamiento()));
		ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());  
		ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());  
		ViewUtils.fillBoolean(this, R.id.imprimir_fotos, linea.isImprimirFotos());
		ViewUtils.setOnClickListener(this, R.id.btnCall, callClicklistener);
		loadAveria(R.id.codigo_averia, linea.getCodigoAveria());
		loadAveria(R.id.codigo_averia2, linea.getCodigoAveria2());
		loadAveria(R.id.codigo_averia3, linea.getCodigoAveria3());
		loadAveria(R.id.codigo_averia4, linea.getCodigoAveria4());
		loadAveria(R.id.codigo_averia5, linea.getCodigoAveria5());
		loadAveria(R.id.codigo_averia6, linea.getCodigoAveria6());
		loadAveria(R.id.codigo_averia7, linea.getCodigoAveria7());  
		if (aparato!=null)
			ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
		ViewUtils.setVisibility(this, R.id.parametros, View.GONE);
		ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
		// The finished flag appears on two pages; both boxes show the same value and
		// finalizadoListener keeps them in step.
		ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        ViewUtils.fillBoolean(this, R.id.vandalismo, linea.isVandalismo());
        ViewUtils.fillString(this, R.id.resolucion, linea.getResolucion());
        // Shows one or two clock-in times. With only the first set, the label reads the marcaje
        // text followed by one time; with both, a second line adds the second time after " 2 ".
        if (linea.getMarcaje() != null) {
        	if (linea.getMarcaje2() == null)
        		ViewUtils.fillString(this, R.id.info_marcaje, 
        				String.format(getString(R.string.marcaje) + " %s", dateFormat.format(linea.getMarcaje())));
        	else
        		ViewUtils.fillString(this, R.id.info_marcaje,
        				String.format(getString(R.string.marcaje) + " %s \n " +
        						getString(R.string.marcaje) + " 2 %s", 
        					dateFormat.format(linea.getMarcaje()), dateFormat.format(linea.getMarcaje2())));
        	ViewUtils.setVisibility(this, R.id.info_marcaje, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
        }
        ViewUtils.fillString(this, R.id.recordatorio, linea.getRecordatorio());
        ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());

		// Under one Company flag, fault levels 1, 2 and 5 are relabelled, and frames 2 and 5 are
		// made visible.
		if (Company.isGeXXI()) { 
			ViewUtils.fillString(this, R.id.label_averia, getString(R.string.localizacion));
			ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
			ViewUtils.fillString(this, R.id.label_averia2, getString(R.string.origen));
			ViewUtils.setVisibility(this, R.id.frame_averia5, View.VISIBLE);
			ViewUtils.fillString(this, R.id.label_averia5, getString(R.string.accion_aviso));
		}

		ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
		ViewUtils.fillString(this, R.id.piso_firmante, linea.getPisoFirmante());
		ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());         
        ViewUtils.fillBoolean(this, R.id.estadoAparato, linea.getEstadoAparato() == 1);
        
        if(linea.getFechaEntrada() != null) 
        	ViewUtils.fillString(this, R.id.fecha_entrada, dateFormat.format(linea.getFechaEntrada()));
        if(linea.getFechaSalida() != null) 
        	ViewUtils.fillString(this, R.id.fecha_salida, dateFormat.format(linea.getFechaSalida()));
        
		// Barcode button states: enabled and open starts a scan; enabled but closed hides it and
		// keeps its space; disabled removes it along with the clock-in text.
		Button btnCodigoBarras = (Button)findViewById(R.id.btnCodigoBarras);
	    if (btnCodigoBarras != null) {
	    	if (isCodigoBarrasActivo) {
	    		if(linea.getFechaFin() == null) {
	    			btnCodigoBarras.setOnClickListener(new OnClickListener() {
	    				@Override
	    				public void onClick(View v) {	    				
	    				// The first scan uses the library's default request code. Once a first
	    				// clock-in exists, the scan is sent with CB_END_REQUEST_CODE so the result
	    				// is treated as the closing clock-in.
	    				IntentIntegrator integrator = new IntentIntegrator(FichaMantenimientoPlus.this); 
	    				if(linea.getMarcaje() != null)
	    					integrator.setRequestCode(CB_END_REQUEST_CODE);
	                 	integrator.initiateScan();            
    				}});     		
	    		} else
    				btnCodigoBarras.setVisibility(View.INVISIBLE);	    	
	    	} else {
	    		btnCodigoBarras.setVisibility(View.GONE);
	    		ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
	    	}
	    }
	    
	    loadContactosModel();
		
		// Everything below attaches edit handlers, so it runs only for an open line. loadModel may
		// run many times, and setting listeners again simply replaces the previous ones.
		if (linea.getFechaFin()==null) {
			ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, incidenciaFirmaListener);
			CheckBox finalizado = (CheckBox)findViewById(R.id.finalizado);
			CheckBox finalizadoFirma = (CheckBox)findViewById(R.id.finalizadoEnFirma);
			// Each finished checkbox stores the other as its tag, so the shared listener knows
			// which partner to mirror.
			if (finalizado != null) {
				finalizado.setTag(finalizadoFirma);
				finalizado.setOnCheckedChangeListener(finalizadoListener);
			}
			if (finalizadoFirma != null) {
				finalizadoFirma.setTag(finalizado);
				finalizadoFirma.setOnCheckedChangeListener(finalizadoListener);
			}
        	// Hides the soft keyboard that a focused field may have opened while the views were
        	// refilled.
        	if (getCurrentFocus() != null) {
        		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        		mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        	}
        	TextView fecha_entrada = (TextView)findViewById(R.id.fecha_entrada);
        	if (fecha_entrada != null) {
        		// Tapping the entry time starts both the cached time dialog and DateTimeActivity
        		// with the same ID. The dialog sets today's date at the chosen time, while the
        		// activity returns a full date through onActivityResult.
        		fecha_entrada.setOnClickListener(new OnClickListener(){
    				@Override
    				public void onClick(View v) {	    				
	                	showDialog(TIME_DIALOG_INICIO_ID);
						showDateTime(TIME_DIALOG_INICIO_ID, linea.getFechaEntrada());
    				}});        		
        	}
        	TextView fecha_salida = (TextView)findViewById(R.id.fecha_salida);
        	if (fecha_salida != null) {
        		fecha_salida.setOnClickListener(new OnClickListener(){
    				@Override
    				public void onClick(View v) {	    				
	                	showDialog(TIME_DIALOG_FIN_ID);
						showDateTime(TIME_DIALOG_FIN_ID, linea.getFechaSalida());
    				}});        		
        	}
        	TextView fecha_desplazamiento = (TextView)findViewById(R.id.fecha_desplazamiento);
        	// The travel time can be changed only when the configuration allows it or a Company
        	// flag is set, and only through the time dialog.
        	if (fecha_desplazamiento != null && 
        			(DorderelApplication.getConfig().isPermitirModificarDesplazamiento() || Company.isYelamos())) {
        		fecha_desplazamiento.setOnClickListener(new OnClickListener(){
    				@Override
    				public void onClick(View v) {	    				
	                	showDialog(TIME_DIALOG_DESPLAZAMIENTO_ID);
    				}});        		
        	}
        	
        	// Opens the level-0 fault picker, which needs no parent code. The second button opens
        	// level 1 with the chosen level-0 code as parent.
        	ImageButton btnAverias = (ImageButton)findViewById(R.id.btnAverias);
        	if(btnAverias != null) { 
        		btnAverias.setOnClickListener(new OnClickListener(){
    				@Override
    				public void onClick(View v) {
    					showAverias(AVERIAS_ACTIVITY, 0, null);
    				}});        		
        	}
        	
        	ViewUtils.setOnClickListener(this, R.id.btnAverias2, new OnClickListener(){
				@Override
				public void onClick(View v) {
					showAverias(AVERIAS2_ACTIVITY, 1, linea.getCodigoAveria());
				}});
        	activaContactos();
        	
        	// Switching to another device is offered only on a line created here; under two
        	// Company flags the button is hidden instead.
        	if (isNewLine) {
	        	ImageButton btnAparatos = (ImageButton)findViewById(R.id.btnAparatos);
	        	if (btnAparatos != null) {
	        		if(Company.isInapelsa() || Company.isVertitec())
	        			btnAparatos.setVisibility(View.GONE);
	        		else
	        			btnAparatos.setOnClickListener(new OnClickListener(){
	    					@Override
	    					public void onClick(View v) {
	    						showAparatos();
	    					}
	        			});
	        	}
        	}
        	ImageButton btnContactos = (ImageButton)findViewById(R.id.btnContactos);
        	if (btnContactos != null) {
        		btnContactos.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						selectContacto(false);
					}
        		});
        	}
			Button btnAsignaContacto = (Button)findViewById(R.id.btnAsignaContacto);
            if (btnAsignaContacto != null) {
                btnAsignaContacto.setOnClickListener(new OnClickListener(){
                   @Override
                    public void onClick(View v) {
                      selectContacto(true);
                   }
                });
            }
            // Under one Company flag the concept list is opened filtered with type "T".
            ImageButton btnConceptos = (ImageButton)findViewById(R.id.btnConceptos);
			if(btnConceptos != null){
				btnConceptos.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						if(Company.isSoler()){
							Intent intent = new Intent(FichaMantenimientoPlus.this, ConceptosList.class);
							intent.putExtra(ConceptosList.PARAM_TIPO, "T");
							startActivityForResult(intent, CONCEPTOS_ACTIVITY);							
						}else{
							startActivityForResult(new Intent(FichaMantenimientoPlus.this, ConceptosList.class), CONCEPTOS_ACTIVITY);
						}
					}
				});
			}
			ViewUtils.setOnClickListener(this, R.id.btnCallPresidente, callClicklistener);
            ViewUtils.setOnClickListener(this, R.id.btnCallSecretario, callClicklistener);
            ViewUtils.setOnClickListener(this, R.id.btnCallPortero, callClicklistener);
            ViewUtils.setOnClickListener(this, R.id.btnCallContacto, callClicklistener);
		}
        
	}
	
	/**
	 * Shows a fault as "code-description", clearing the field when the code is empty. A code
	 * without a description gives "code-". Under one Company flag, codes longer than two
	 * characters lose their first two; for example, "0512" with description "X" shows as "12-X".
	 */
	private void loadAveria(int viewId, String codigo) {
		String averia = null;
        if (!StringUtils.isEmpty(codigo)) {
        	String desc = DataContext.getAverias().getDescripcion(codigo);
        	if (desc == null)
        		desc = "";
        	String makeCode = codigo;
        	if (Company.isMacpuarsa() && codigo.length() > 2)
                makeCode = makeCode.substring(2);
            averia = String.format("%s-%s", makeCode, desc);
        }
        ViewUtils.fillString(this, viewId, averia);        
	}
	
	/**
	 * Dials the number shown in the view with ACTION_CALL. An empty number does nothing, and any
	 * exception, such as a missing call permission, is shown as a short toast.
	 */
	private void callContact(int viewId) {
		try {
			String telefono = ViewUtils.getStringView(this, viewId, null);
			if (StringUtils.isEmpty(telefono))
				return;
			String uri = "tel:" + telefono.trim();
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri ));
			startActivity(intent);      
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Makes the sixteen contact fields (four roles with four fields each) non-focusable unless the
	 * application allows editing contacts. It returns early when the contacts page has no such
	 * fields.
	 */
	private void activaContactos() {
		if (DorderelApplication.isModificarContactos())
			return;
		if (findViewById(R.id.nombre_presidente) == null)
			return;
	    ViewUtils.setFocusable(this, R.id.nombre_presidente, false);
	    ViewUtils.setFocusable(this, R.id.telefono_presidente, false);
	    ViewUtils.setFocusable(this, R.id.piso_presidente, false);
	    ViewUtils.setFocusable(this, R.id.email_presidente, false);
	    ViewUtils.setFocusable(this, R.id.nombre_secretario, false);
	    ViewUtils.setFocusable(this, R.id.telefono_secretario, false);
	    ViewUtils.setFocusable(this, R.id.piso_secretario, false);
	    ViewUtils.setFocusable(this, R.id.email_secretario, false);
	    ViewUtils.setFocusable(this, R.id.nombre_portero, false);
	    ViewUtils.setFocusable(this, R.id.telefono_portero, false);
	    ViewUtils.setFocusable(this, R.id.piso_portero, false);
	    ViewUtils.setFocusable(this, R.id.email_portero, false);
	    ViewUtils.setFocusable(this, R.id.nombre_contacto, false);
	    ViewUtils.setFocusable(this, R.id.telefono_contacto, false);
	    ViewUtils.setFocusable(this, R.id.piso_contacto, false);
	    ViewUtils.setFocusable(this, R.id.email_contacto, false);
    }
	
	/**
	 * Fills the four role blocks from the device's contacts by matching the role name without
	 * regard to case. Contacts with any other role are skipped, and if two share a role, the later
	 * one in the list overwrites the earlier.
	 */
	private void loadContactosModel() {
		if (findViewById(R.id.nombre_presidente) == null)
			return;
    	if (aparato == null)
			return;
    	List<Contacto> contactos = aparato.getContactos();
    	if (contactos == null)
			return;
    	// View IDs for the current contact's block; nom set to -1 marks a role with no block.
    	int tfno = 0, piso = 0, nom = 0, email = 0;
    	for (Contacto contacto : contactos) {
			if ("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) {
				nom = R.id.nombre_presidente;
				tfno = R.id.telefono_presidente;
				piso = R.id.piso_presidente;
                email = R.id.email_presidente;
			} else if ("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) {
				nom = R.id.nombre_secretario;
				tfno = R.id.telefono_secretario;
				piso = R.id.piso_secretario;
                email = R.id.email_secretario;
			} else if ("PORTERO".equalsIgnoreCase(contacto.getCargo())) {
				nom = R.id.nombre_portero;
				tfno = R.id.telefono_portero;
				piso = R.id.piso_portero;
                email = R.id.email_portero;
			} else if ("CONTACTO".equalsIgnoreCase(contacto.getCargo())) {
				nom = R.id.nombre_contacto;
				tfno = R.id.telefono_contacto;
				piso = R.id.piso_contacto;
                email = R.id.email_contacto;
			} else
				nom = -1;
			if (nom != -1) {
				ViewUtils.fillString(this, nom, contacto.getNombre());
				ViewUtils.fillString(this, tfno, contacto.getTelefono());
				ViewUtils.fillString(this, piso, contacto.getPiso());
				ViewUtils.fillString(this, email, contacto.getEmail());
			}
		}
    }
	
	/**
	 * Materials are read from the database only the first time and then cached on the line, so
	 * later additions stay in memory until saveModel2 persists the line. A closed line gets a
	 * read-only adapter and no add buttons.
	 */
	private void loadMateriales() {
		List<Material> materiales = linea.getMateriales();
		if (materiales == null) {
			materiales = DataContext.getMateriales().getByIdLineaMtoPlus(linea.getId());
			linea.setMateriales(materiales);
		}
		ListView listView = (ListView)findViewById(R.id.list_materiales);
		if (listView != null) {
			MaterialesAdapter adapter = new MaterialesAdapter(this, R.layout.materiales_row, 
					materiales, (linea.getFechaFin()!=null ? true : false), false);
			listView.setAdapter(adapter);
			if (linea.getFechaFin() == null) {
				findViewById(R.id.btnAddMaterial).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showArticulos();
					}
				});
			} else 
				findViewById(R.id.frameBtnsMateriales).setVisibility(View.GONE);
		}
	}
	
	private void loadFirmas() {
		if (linea == null || linea.getCodigoOperario() == null)
			return;
		final String prefix = Company.getRootPath() + "/mtoPlus/M" + linea.getCodigoOperario();
		final String fileId = String.valueOf(linea.getId());
		View signCustomer = this.findViewById(R.id.sign_customer);
		if (signCustomer != null) {
			// The second-operator controls appear only when the application enables a second
			// operator. The spinner's adapter is built once from users of the same office, with a
			// "none" entry added at the end, and is reused later.
			if(DorderelApplication.isSegundoOperario()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
				Spinner spinner = (Spinner)this.findViewById(R.id.select_operario2);
		        if (spinner != null) {
		        	UserSpinAdapter adapter;
		        	if (spinner.getAdapter() == null) {
			        	List<User> users = DataContext.getUsers().getAllBySameDelegacion(linea.getCodigoOperario());
			        	User user = new User();
			        	user.setName(getString(R.string.ninguno));
			        	users.add(user);
			        	adapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, users);
			        	spinner.setAdapter(adapter);
		        	} else
		        		adapter = (UserSpinAdapter)spinner.getAdapter();
		        	ViewUtils.setSpinnerItem(this, R.id.select_operario2, adapter.getPosition(linea.getCodigoOperario2()));
			    }
			}
			// Tapping to sign is allowed only while the line is open, but the images are reloaded
			// on every call so new signatures appear after SignatureActivity returns.
			if (linea.getFechaFin() == null) {
				signCustomer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showFirma(prefix + "_" + fileId, SIGNATURE_CUSTOMER_ACTIVITY); 
					}});
				findViewById(R.id.sign_operario1).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showFirma(prefix + "_OP1_" + fileId, SIGNATURE_OPERARIO_ACTIVITY);
					}});
				findViewById(R.id.sign_operario2).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showFirma(prefix + "_OP2_" + fileId, SIGNATURE_OPERARIO2_ACTIVITY);
					}});
			}
			ViewUtils.fillImage(this, R.id.sign_customer, prefix + "_" + fileId);
			ViewUtils.fillImage(this, R.id.sign_operario1, prefix + "_OP1_" + fileId);
			ViewUtils.fillImage(this, R.id.sign_operario2, prefix + "_OP2_" + fileId);
		}
	}
	
	/**
	 * Loads the device's contacts, from the database when none are cached or when reload is true,
	 * then shows them either in the role fields or as a list. The list is read-only when the line
	 * is closed or when the application does not allow editing contacts.
	 */
	private void loadContactos(boolean showList, boolean reload) {
		if (aparato == null)
			return;
    	List<Contacto> contactos = aparato.getContactos();
    	if (contactos == null || reload) {
			contactos = DataContext.getContactos().getByAparato(aparato, 
			    DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
			aparato.setContactos(contactos);
    	}
    	if (!showList)
    		loadContactosModel();
    	else {
			ListView listView = (ListView)findViewById(R.id.list_contactos);
			if (listView != null) {
                boolean isSoloFinalizado = DorderelApplication.isModificarContactos();
				ContactosAdapter adapter = new ContactosAdapter(this, R.layout.contactos_row, contactos, 
						linea.getFechaFin() != null || !isSoloFinalizado, this);
				listView.setAdapter(adapter);
				if (linea.getFechaFin() == null && isSoloFinalizado) {
					findViewById(R.id.btnAddContacto).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							editContacto(null);
						}
					});
				} else {
					findViewById(R.id.btnAddContacto).setVisibility(View.INVISIBLE);
				}
			}
    	}
	}
	
	/**
	 * The views are pulled into the model first so that the incidence check sees the current
	 * spinner choice. A customer signature is refused while any incidence (value above 0) is
	 * selected.
	 */
	private void showFirma(String fileId, int id) {
		updateModel();
        if (id == SIGNATURE_CUSTOMER_ACTIVITY && linea.getIncidenciaFirma() > 0) {
            Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
            return;
        }
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        // The title includes the record number when the line has one, and otherwise only the
        // current date and time.
        String title = linea.getNumAviso() == null ? 
        		String.format(getString(R.string.res_aviso) + getString(R.string.en_fecha) + " %s", dateFormat.format(new Date())) :
				String.format(getString(R.string.res_aviso) + "nº %s, " + getString(R.string.en_fecha) + " %s", linea.getNumAviso(), dateFormat.format(new Date()));
		Intent intent = new Intent(this, SignatureActivity.class);
	    Bundle extras = new Bundle();
	    extras.putString("file_id", fileId);
	    extras.putString("PARAM_TITLE", title);
	    if (id == SIGNATURE_CUSTOMER_ACTIVITY)
	    	extras.putString("PARAM_SUBTITLE", 
	    			DataContext.getConfig().getOrDefault().getTextoFirmaCliente());
	    intent.putExtras(extras);
	    startActivityForResult(intent, id);
	}

	/**
	 * Lists reminders for the device. While the line is open and a Company flag is not set, new
	 * reminders can be added with type "M" and this line's ID as their relation, and rows can be
	 * long-pressed.
	 */
	private void loadRecordatorios() {
		List<Recordatorio> recordatorios = DataContext.getRecordatorios().getByCodigoAparato(mtoPlus.getCodigoAparato(),
				DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(), 
				false, null, Company.isGeXXI());
		final ListView listView = (ListView)findViewById(R.id.list_recordatorios);
		if (listView != null) {
			RecordatoriosAdapter adapter = new RecordatoriosAdapter(this, 
					(!Company.isCamprubi() ? R.layout.recordatorios_row : R.layout.recordatorios_principal_row),
					recordatorios, linea.getFechaFin() != null, "A", linea.getId(), false);
			listView.setAdapter(adapter);
			if (linea.getFechaFin() == null && !Company.isMalift()) {
				findViewById(R.id.btnAddRecordatorio).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(FichaMantenimientoPlus.this, FichaRecordatorioActivity.class);
                        intent.putExtra("CODIGO_APARATO", mtoPlus.getCodigoAparato());
                        intent.putExtra("PARAM_TIPO", "M");
                        intent.putExtra("PARAM_IDREL", linea.getId());
                        intent.putExtra("PARAM_NUMAVI", mtoPlus.getNumAviso());
                        startActivityForResult(intent, RECORDATORIOS_ACTIVITY);
                    }
                });
				listView.setLongClickable(true);
				registerForContextMenu(listView);
				// The pressed position is stored as the list's tag before the context menu opens,
				// so whatever handles the menu can tell which row was chosen.
				listView.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						listView.setTag(Integer.valueOf(position));
						openContextMenu(listView);
						return true;
					}
				});
			} else
				findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Photos are read from the database once and cached on the line; the adapter's long-press
	 * handler is deleteFotoListener. Camera and gallery buttons are shown only while the line is
	 * open.
	 */
	private void loadFotos() {
		List<Foto> fotos = linea.getFotos();
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdLineaMtoPlus(linea.getId());
			linea.setFotos(fotos);
		}
		FotosAdapter adapter = new FotosAdapter(this, fotos, deleteFotoListener);
		GridView gridView = (GridView)findViewById(R.id.fotos);
		if (gridView!=null) {
			gridView.setAdapter(adapter);
		}
		ImageButton imageButton = (ImageButton)findViewById(R.id.btnFoto);
		if (imageButton != null) {
	        if (linea.getFechaFin() == null) {
	        	imageButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// A fresh target file is reserved before the camera starts; if none can be
						// obtained, the camera is not launched.
						photoFileUri = Storage.getImageFileUri("M");
						if(photoFileUri != null) {
					        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
					        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoFileUri);
					        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
						}
					}
				});
	        } else 
	        	imageButton.setVisibility(View.GONE);
		}
		ImageButton selectImageButton = (ImageButton)findViewById(R.id.btnSelectFoto);
		if (selectImageButton != null) {
	        if (linea.getFechaFin() == null) {
	        	selectImageButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Clearing the stored URI makes the result handler use the URI returned by
						// the picker instead of a stale camera target.
						photoFileUri = null;
						Intent i = new Intent(Intent.ACTION_PICK);
						i.setType("image/*");
						startActivityForResult(i, SELECT_IMAGE_ACTIVITY);
					}
				});
	        } else 
	        	selectImageButton.setVisibility(View.GONE);
		}
	}
	
	private void showArticulos() {
		Intent intent = new Intent(this, ArticulosActivity.class);
		startActivityForResult(intent, ARTICULOS_ACTIVITY);
	}
	
	/**
	 * A sub-level fault needs its parent code, except under one Company flag. Under another flag
	 * the level sent is one higher, and the parent is sent only for level 1; a third flag never
	 * sends the parent.
	 */
	private void showAverias(int id, int nivel, String codigoPadre) {
		if (!Company.isMacpuarsa() && nivel > 0 && StringUtils.isEmpty(codigoPadre)) {
            Toast.makeText(this, R.string.especificar_averia_anterior, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, AveriasList.class);
        intent.putExtra("PARAM_NIVEL", (!Company.isBeltran() ? nivel : nivel + 1));
        if (!Company.isAlapont() && (!Company.isBeltran() || nivel == 1))
        	intent.putExtra("PARAM_CODIGO_PADRE", codigoPadre);
	    startActivityForResult(intent, id);
	}
	
	private void showAparatos() {
		Intent intent = new Intent(this, AparatosActivity.class);
		intent.putExtra("CREATE_ONLY", false);		
	    startActivityForResult(intent, APARATOS_ACTIVITY);
	}
	
	/**
	 * Passes the starting date as epoch milliseconds; with no date, DateTimeActivity gets no
	 * starting value.
	 */
	public void showDateTime(int id, Date source) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if (source != null)
			intent.putExtra("PARAM_DATE", source.getTime());
	    startActivityForResult(intent, id);
	}
	
    /**
     * Time-dialog callbacks keep today's date and replace only hour and minute. For example,
     * choosing 14:30 stores today at 14:30 with zero seconds, whatever day the line started.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
        	Date date = new Date();
            linea.setFechaEntrada(new Date(date.getYear(), date.getMonth(), date.getDate(), hour, minute));
            loadModel();
        }
    };
    
    private TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
        	Date date = new Date();
            linea.setFechaSalida(new Date(date.getYear(), date.getMonth(), date.getDate(), hour, minute));
            loadModel();
        }
    };
    
    private TimePickerDialog.OnTimeSetListener timePickerListener3 = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
        	Date date = new Date();
        	linea.setFechaDesplazamiento(new Date(date.getYear(), date.getMonth(), date.getDate(), hour, minute));
            loadModel();
        }
    };
    
    /**
     * The activity builds each dialog once per ID and reuses it for later showDialog calls. The
     * initial hour and minute therefore come from the line's value when the dialog is first
     * opened, falling back to the line start and then to now.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
		case TIME_DIALOG_INICIO_ID: {
			Date desplazamiento = linea.getFechaEntrada();
			if (desplazamiento == null)
				desplazamiento = linea.getFechaInicio();
			if (desplazamiento == null)
				desplazamiento = new Date();
			final int hour = desplazamiento.getHours();
			final int minute = desplazamiento.getMinutes();
			return new TimePickerDialog(this, timePickerListener, hour, minute, true);
        	}
		case TIME_DIALOG_FIN_ID: {
			Date desplazamiento = linea.getFechaSalida();
			if (desplazamiento == null)
				desplazamiento = new Date();
			final int hour = desplazamiento.getHours();
			final int minute = desplazamiento.getMinutes();
			return new TimePickerDialog(this, timePickerListener2, hour, minute, true);
        	}
		case TIME_DIALOG_DESPLAZAMIENTO_ID: {
			Date desplazamiento = linea.getFechaDesplazamiento();
			if (desplazamiento == null)
				desplazamiento = linea.getFechaInicio();
			if (desplazamiento == null)
				desplazamiento = new Date();
			final int hour = desplazamiento.getHours();
			final int minute = desplazamiento.getMinutes();
			return new TimePickerDialog(this, timePickerListener3, hour, minute, true);
        	}
        } 
        // Unknown IDs produce no dialog.
        return null;
    }
    
    /**
     * Handles every child screen in one switch on the request code. Most branches change the model
     * in memory and refill the views or a list; nothing is persisted here except photo
     * observations.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
        case SIGNATURE_CUSTOMER_ACTIVITY:
        case SIGNATURE_OPERARIO_ACTIVITY:
        case SIGNATURE_OPERARIO2_ACTIVITY:
			// A signature counts only when the signature screen returns OK. The matching date is
			// stamped on the line, and validateModel later checks those dates.
			if (resultCode == RESULT_OK) {
				if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY)
					linea.setFechaFirmaCliente(new Date());
				else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY)
					linea.setFechaFirmaOperario(new Date());
				else 
					linea.setFechaFirmaOperario2(new Date());
                loadFirmas();
			}
			break;
		case ARTICULOS_ACTIVITY:
			if (resultCode == RESULT_OK) {
				// Missing extras fall back to in stock, vandalism and not provisional; the
				// quantity -1 is passed through as received. The list is then rebuilt from the
				// updated line.
				addArticulo(data.getStringExtra("CodigoArticulo"), 
						data.getStringExtra("DescripcionArticulo"), 
						data.getStringExtra("CodigoAlmacen"), 
						data.getBooleanExtra("EnStock", true), 
						data.getBooleanExtra("Vandalismo", true), 
						data.getBooleanExtra("SinCargo", false), 
						-1,
						data.getBooleanExtra("Provisional", false),
						data.getBooleanExtra("Tormenta", false));
				loadMateriales();
			}
			break;
		case RECORDATORIOS_ACTIVITY:
			if (resultCode == RESULT_OK) {
				loadRecordatorios();
				Toast.makeText(this, R.string.recordatorio_creado, Toast.LENGTH_LONG).show();
			}
			break;
		case APARATOS_ACTIVITY:
			if (resultCode == RESULT_OK && data != null) {
				String codigoAparato = data.getStringExtra("CodigoAparato");
				String barcode = data.getStringExtra(PARAM_BARCODE);
				// Choosing the same device again is ignored; a different one asks for confirmation
				// in changeAparato.
				if (!StringUtils.isEquals(codigoAparato, mtoPlus.getCodigoAparato())) {
					changeAparato(codigoAparato, barcode);
				}
			}
			break;
        case AVERIAS_ACTIVITY:
        case AVERIAS2_ACTIVITY:
        case AVERIAS3_ACTIVITY:
        	if (resultCode == RESULT_OK && data != null) {
        		// Picking a level resets the levels below it. A new level-2 code clears levels 3
        		// to 7 and a new level-3 code clears 4 to 7, while a new level-1 code leaves the
        		// others unchanged.
        		String codigo = data.getStringExtra("PARAM_CODIGO");
        		if (requestCode == AVERIAS_ACTIVITY) 
        			linea.setCodigoAveria(codigo);
        		else if (requestCode == AVERIAS2_ACTIVITY) {
        			linea.setCodigoAveria2(codigo);
        			linea.setCodigoAveria3(null);
        			linea.setCodigoAveria4(null);
        			linea.setCodigoAveria5(null);
        			linea.setCodigoAveria6(null);
        			linea.setCodigoAveria7(null);
        		}
        		else if (requestCode == AVERIAS3_ACTIVITY) {
        			linea.setCodigoAveria3(codigo);
        			linea.setCodigoAveria4(null);
        			linea.setCodigoAveria5(null);
        			linea.setCodigoAveria6(null);
        			linea.setCodigoAveria7(null);
        		}
        	}
        	break;
		case CB_END_REQUEST_CODE - 1:
		case CB_END_REQUEST_CODE:
        	// Parsed with the library's request code instead of the actual one, because the
        	// library accepts only its own code. This lets the start scan and the end scan share
        	// the parser.
        	IntentResult scanResult = IntentIntegrator.parseActivityResult(
        			IntentIntegrator.REQUEST_CODE, resultCode, data);
        	BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
        	// A scan is accepted only when it decodes and names this record's device. The first
        	// accepted scan sets the first clock-in; later ones are compared by suffix.
        	if (barcodeInfo.isValid() && mtoPlus.getCodigoAparato().equals(barcodeInfo.getCodigoAparato())) {
        		boolean cbEquals = false;
        		if (linea.getMarcaje() == null) {
        			linea.setMarcaje(new Date());
        			linea.setTipoMarcaje(barcodeInfo.getSufix());
        		} else {
        			// Except under one Company flag, a repeated scan is compared with the start
        			// suffix. Scanning code A at start and A again at the end is rejected below.
        			if (!Company.isMecano())
        				// Si se ha informado (CB start), comprobamos que no sean iguales
        				cbEquals = StringUtils.isEquals(barcodeInfo.getSufix(), linea.getTipoMarcaje());
        		}        		
        		if (requestCode == CB_END_REQUEST_CODE) {
        			// Under two Company flags, the closing clock-in is stored even when its suffix
        			// equals the start one.
        			if (Company.isMecano() || Company.isOmega()) {
        				linea.setMarcaje2(new Date());
            			linea.setTipoMarcaje2(barcodeInfo.getSufix());
        			} else {
	        			if (!cbEquals) {
	        				linea.setMarcaje2(new Date());
	            			linea.setTipoMarcaje2(barcodeInfo.getSufix());
	        			} else {
	                        Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
	        			}
        			}
        		}
        	} else if (Company.isBeltran() && StringUtils.contains(barcodeInfo.getBarcode(), "http://")) {
        		// Under one Company flag, a non-matching code that contains a web address is
        		// opened in OnlineActivity instead of being reported as invalid.
        		Intent intent = new Intent(this, OnlineActivity.class);
        		intent.putExtra("PARAM_HIDE_TITLE", true);
				intent.putExtra("PARAM_URL", barcodeInfo.getBarcode());							
				startActivity(intent);
            } else
                Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
        	break;
		case CAPTURE_IMAGE_ACTIVITY: 
		case SELECT_IMAGE_ACTIVITY: 
			// Both photo paths end here. A gallery pick takes its URI from the result and is
			// resolved to a file path, while a camera shot uses the URI reserved before capture.
			if (resultCode == RESULT_OK) {
				if(requestCode == SELECT_IMAGE_ACTIVITY && data != null)
					photoFileUri = data.getData();
				
				if (photoFileUri != null) {
					String imagePath = (requestCode == SELECT_IMAGE_ACTIVITY) 
						? Storage.getRealPathFromURI(this, photoFileUri)
						: photoFileUri.getEncodedPath();
					Foto foto = Foto.create(linea);
					foto.setNombre(imagePath);
                    foto.setCodigoAparato(mtoPlus.getCodigoAparato());
					// loadFotos runs before the add so that the line's list is loaded from the
					// database and not null, then again to show the new photo.
					loadFotos();
					List<Foto> fotos = linea.getFotos();
					fotos.add(foto);
					loadFotos();
				}
			} else {
				// Any non-OK result, including the user backing out of the camera, shows the photo
				// error.
				Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
			}
			break;
		// The contact editor may have changed the database, so contacts are reloaded and shown as
		// a list.
		case CONTACTOS_ACTIVITY:
			if(resultCode == RESULT_OK)
				loadContactos(true, true);
			break;
		case OBSERVACIONES_FOTO_ACTIVITY: 
			if (resultCode == RESULT_OK && data != null) {
				int idFoto = data.getIntExtra("PARAM_RESULT_ID", -1);
				String observaciones = data.getStringExtra("PARAM_RESULT_OBSERVACIONES");
				AsignaObservacionesFoto(idFoto, observaciones);
			}
			break;
		case CONCEPTOS_ACTIVITY:
            if(resultCode == RESULT_OK){
                String codigoConcepto = data.getStringExtra(ConceptosList.PARAM_CODIGO);
                String descripcionConcepto = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
                linea.setCodigoConcepto(codigoConcepto);
                linea.setDescripcionConcepto(descripcionConcepto);
                loadModel();
            }
			break;
		case TIME_DIALOG_FIN_ID:
        case TIME_DIALOG_INICIO_ID: 
        	if(resultCode == RESULT_OK && data != null) {
				// A missing date extra falls back to 0 milliseconds, the epoch.
				long date = data.getLongExtra("RESULT_DATE", 0L);
        		Date dateResult = new Date(date);
        		if (requestCode == TIME_DIALOG_FIN_ID)
        			linea.setFechaSalida(dateResult);
        		else
        			linea.setFechaEntrada(dateResult);
        		loadModel();
        	}
        	break; 
		}
		
	}
    
    /**
     * Only photos that already have a database ID can receive observations; IDs of 0 or less are
     * ignored. The first photo with a matching ID is updated and written at once.
     */
    private void AsignaObservacionesFoto(int idFoto, String observaciones) {
		if (idFoto <= 0)
			return;
		loadFotos();
		if (linea.getFotos() == null)
			return;
		for(Foto foto : linea.getFotos()) {
			if (foto.getId() == idFoto) {
				foto.setObservaciones(observaciones);
				DataContext.getFotos().update(foto);
				break;
			}
		}
	}

	/**
	 * Moves the record to another device after confirmation. A code that finds no device does
	 * nothing.
	 */
	private void changeAparato(String codigoAparato, String barcode) {
		final Aparato newAparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
		if (newAparato == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);        
        builder.setMessage(R.string.msg_cambiar_aparato)
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   aparato = newAparato;
                	   // Only the first replaced code is kept as the previous device. Switching A
                	   // to B to C keeps A.
                	   if (mtoPlus.getCodigoAparatoAnterior() == null)
                		   mtoPlus.setCodigoAparatoAnterior(mtoPlus.getCodigoAparato());
               		   mtoPlus.setCodigoAparato(aparato.getCodigoAparato());
               		   mtoPlus.setNombreAparato(aparato.getNombreAparato());
               		   mtoPlus.setDomicilioAparato(aparato.getDomicilioAparato());
            		   mtoPlus.setCodigoPostalAparato(aparato.getCodigoPostalAparato());
            		   mtoPlus.setPoblacionAparato(aparato.getPoblacionAparato());
            		   mtoPlus.setReferenciaAparato(aparato.getReferenciaAparato()); 
            		   // Clock-ins are cleared because they were scanned on the old device. A
            		   // valid barcode that came with the new device becomes the new first
            		   // clock-in.
            		   linea.setMarcaje(null);
            		   linea.setTipoMarcaje(null);
            		   linea.setMarcaje2(null);
            		   linea.setTipoMarcaje2(null);
            		   if (!StringUtils.isEmpty(barcode)) {
            			   BarcodeInfo barcodeInfo = new BarcodeInfo(barcode);
            				if (barcodeInfo.isValid()) {
            	        		linea.setMarcaje(new Date());
            	        		linea.setTipoMarcaje(barcodeInfo.getSufix());
            				}
            		   }
            		   loadModel();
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
	 * Uses the catalogue article when the code finds one, otherwise a free-text article with only
	 * the description; with no code and no description, null is passed to addMaterial. A material
	 * flagged as vandalism also marks the whole line as vandalism.
	 */
	private void addArticulo(String codigo, String descripcion, String codigoAlmacen,
			boolean enStock, boolean vandalismo, boolean sinCargo, int cantidad, boolean provisional, boolean tormenta) {
		Articulo articulo = codigo != null ? DataContext.getArticulos().getById(codigo) : null;
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
		}
		linea.addMaterial(articulo, codigoAlmacen, enStock, vandalismo, sinCargo, cantidad, provisional, tormenta);
		ListView listView = (ListView) findViewById(R.id.list_materiales);
		if (listView != null) {
			((MaterialesAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		if (vandalismo)
			linea.setVandalismo(true);
	}
	
	 /**
	  * One listener serves all call buttons and maps each to its phone field. Every call is
	  * confirmed first in verifyCallContact.
	  */
	 private OnClickListener callClicklistener = new OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.btnCall) 
					verifyCallContact(R.id.telefono_aviso);
				else if (v.getId() == R.id.btnCall2) 
					verifyCallContact(R.id.telefono_aviso2);
				else if (v.getId() == R.id.btnCallPresidente) 
	                verifyCallContact(R.id.telefono_presidente);
	            else if (v.getId() == R.id.btnCallSecretario) 
	                verifyCallContact(R.id.telefono_secretario);
	            else if (v.getId() == R.id.btnCallPortero) 
	            	verifyCallContact(R.id.telefono_portero);
	            else if (v.getId() == R.id.btnCallContacto) 
	            	verifyCallContact(R.id.telefono_contacto);
			}
	    };
	
    /**
     * Reads every field back into the model, passing the current model value as the default so
     * that a field not found on any page leaves its value unchanged.
     */
    private void updateModel() {
		// The three type radios are checked in order "N", "S", "I". The next radio is consulted
		// only while the result still equals the stored type, and a null result keeps the stored
		// type.
		String old_tipo = mtoPlus.getTipoAviso();
		String new_tipo = ViewUtils.getBooleanView(this, R.id.tipoNormal, "N", old_tipo, null);
		if (new_tipo != null) {
			if(new_tipo.equals(mtoPlus.getTipoAviso()))
				new_tipo = ViewUtils.getBooleanView(this, R.id.tipoParado, "S", new_tipo, null);
			if (new_tipo!= null && new_tipo.equals(mtoPlus.getTipoAviso()))
				new_tipo = ViewUtils.getBooleanView(this, R.id.tipoIncidencia, "I", new_tipo, null);
			mtoPlus.setTipoAviso(new_tipo);
		}
		
		mtoPlus.setAtrapamiento(ViewUtils.getBooleanView(this, R.id.atrapamiento, mtoPlus.isAtrapamiento()));
		mtoPlus.setConflictivo(ViewUtils.getBooleanView(this, R.id.conflictivo, mtoPlus.isConflictivo()));
		mtoPlus.setServicio24Horas(ViewUtils.getBooleanView(this, R.id.servicio24h, mtoPlus.isServicio24Horas()));
		mtoPlus.setFestivo(ViewUtils.getBooleanView(this, R.id.festivo, mtoPlus.isFestivo()));
		linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, linea.getEmailPDA()));
		linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, linea.isImprimirFotos()));
		linea.setEngraseRealizado(ViewUtils.getBooleanView(this, R.id.generar_engrase, linea.isEngraseRealizado()));
		mtoPlus.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, mtoPlus.getPersonaContacto()));
		mtoPlus.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_aviso, mtoPlus.getTelefonoContacto()));
		mtoPlus.setPisoContacto(ViewUtils.getStringView(this, R.id.piso_aviso, mtoPlus.getPisoContacto()));
		mtoPlus.setMotivo(ViewUtils.getStringView(this, R.id.motivo, mtoPlus.getMotivo()));
		linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, linea.isFinalizado()));
		linea.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion()));
		linea.setRecordatorio(ViewUtils.getStringView(this, R.id.recordatorio, linea.getRecordatorio()));
		// The checkbox covers only estado 1. For example, a stored estado of 2 shows unchecked and
		// is written back as 0.
		linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, 
				linea.getEstadoAparato() == 1) ? 1 : 0);
		linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
		linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, linea.isCheck1()));
		linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));
		linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo, linea.isVandalismo()));
		// Changed device observations mark the device as pending transfer, so saveModel2 writes
		// the device.
		if(aparato != null && !StringUtils.isEquals(aparato.getObservaciones(), 
				ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()))) {
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
			aparato.setPendienteTraspaso(true);
		}
	    linea.setFirmante(ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));
	    linea.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, linea.getPisoFirmante()));
	    linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));
		// Contacts are updated only when the contacts page with role fields is inflated.
		if (findViewById(R.id.nombre_presidente) != null) {
			updateContact("PRESIDENTE", R.id.nombre_presidente, R.id.piso_presidente, R.id.telefono_presidente, R.id.email_presidente);
			updateContact("SECRETARIO", R.id.nombre_secretario, R.id.piso_secretario, R.id.telefono_secretario, R.id.email_secretario);
			updateContact("PORTERO", R.id.nombre_portero, R.id.piso_portero, R.id.telefono_portero, R.id.email_portero);
			updateContact("CONTACTO", R.id.nombre_contacto, R.id.piso_contacto, R.id.telefono_contacto, R.id.email_contacto);
		}
		// A null selection, or an entry without a username such as the "none" placeholder from
		// loadFirmas, gives a null or empty second operator, which validateModel treats as no
		// second operator.
		User user = (User)ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
		linea.setCodigoOperario2(user != null ? user.getUsername() : null);
    }
	  
    /**
     * Syncs one role's fields into the first device contact with that role. A new contact is
     * created only when name, floor or phone is filled, so an email alone creates nothing.
     */
    private void updateContact(String cargo, int id_nombre, int id_piso, int id_telefono, int id_email) {
        
    	if (aparato == null || aparato.getContactos() == null)
    		return;
    	
    	Contacto contacto = null;
    	for (Contacto c2 : aparato.getContactos()) {
    		if (cargo.equalsIgnoreCase(c2.getCargo())) {
    			contacto = c2;
    			break;
    		}
    	}
    	String nombre = ViewUtils.getStringView(this, id_nombre, null);
    	String piso = ViewUtils.getStringView(this, id_piso, null);
    	String telefono = ViewUtils.getStringView(this, id_telefono, null);
        String email = ViewUtils.getStringView(this, id_email, null);
    	if (contacto == null) {
    		if (StringUtils.isEmpty(nombre) && StringUtils.isEmpty(piso) && StringUtils.isEmpty(telefono))
    			return;
    		contacto = new Contacto();
    		contacto.setFecha(new Date());
    		contacto.setCodigoCliente(aparato.getCodigoCliente());
    		contacto.setCodigoAparato(aparato.getCodigoAparato());
    		contacto.setCargo(cargo);
            contacto.setEmail(email);
    		aparato.getContactos().add(contacto);
    	}
    	// Unchanged values leave the contact untouched. Any change clears its transfer date, and
    	// saveModel2 writes all device contacts.
    	if (StringUtils.isEquals(nombre, contacto.getNombre()) && 
    		StringUtils.isEquals(piso, contacto.getPiso()) &&
    		StringUtils.isEquals(telefono, contacto.getTelefono()) &&
            StringUtils.isEquals(email, contacto.getEmail()))
    		return;
    	contacto.setNombre(nombre);
    	contacto.setPiso(piso);
    	contacto.setTelefono(telefono);
        contacto.setEmail(email);
    	contacto.setFechaTraspaso(null);
    }
    
    
    /**
     * Lets the user pick a device contact, either as signer (floor and name) or as the record's
     * contact person.
     */
    private void selectContacto(final boolean isAsignarContacto) {
		try {
			if (aparato == null) return;
			// Pulls edits into the model first, because loadModel runs after the choice and would
			// otherwise wipe unsaved input.
			updateModel();
			List<Contacto> contactos = aparato.getContactos();
			// Contacts are loaded per device or per customer, as the configuration says, and
			// cached on the device.
			if (contactos == null) {
				if (DorderelApplication.getConfig().isContactosPorAparato())
					contactos = DataContext.getContactos().getByCodigoAparato(aparato.getCodigoAparato());
				else
					contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
				aparato.setContactos(contactos);
			}
			if (contactos == null || contactos.size() == 0) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}		
			String[] contactosArray = StringUtils.getContactosFriendlyList(contactos);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(contactosArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int index) {
					// The dialog index is used directly as the list index, so the display array
					// must keep the contacts' order.
					Contacto contacto = aparato.getContactos().get(index);
                    if (!isAsignarContacto) {
                        linea.setFirmante(contacto.getNombre());
                        linea.setPisoFirmante(contacto.getPiso());
                    } else {
                        mtoPlus.setPersonaContacto(contacto.getNombre());
                        mtoPlus.setTelefonoContacto(contacto.getTelefono());
                        mtoPlus.setPisoContacto(contacto.getPiso());
                    }
					loadModel();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();	
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
    
    /**
     * Asks the server for the last lubrication on a background thread. Only a non-empty result
     * shorter than 200 characters is kept, and the views are refreshed on the main thread
     * afterwards.
     */
    private void getUltimoEngrase(String codigoAparato) {
    	new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				SyncData syncData = new SyncData(FichaMantenimientoPlus.this);
				return syncData.checkUltimoEngraseRealizado(params[0]);
			}
			@Override
			protected void onPostExecute(String result) {
				if (!StringUtils.isEmpty(result) && result.length() < 200) {
					onlineInfo = result;
					loadModel();
				}
			}
    	}.execute(codigoAparato);
    }
 
    private IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
    
	/**
	 * Reacts to the signature-incidence spinner. The model still holds the previous choice at this
	 * point, because updateModel has not run yet.
	 */
	private class IncidenciaItemSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View view, int index,
				long id) {
			// Going from no incidence (0) to any incidence removes an existing customer signature:
			// the date is cleared, the file deleted and the image reloaded. This keeps an
			// incidence from coexisting with a signature, which validateModel would reject.
			if (linea.getIncidenciaFirma() == 0 && index > 0 && linea.getFechaFirmaCliente() != null) {
				linea.setFechaFirmaCliente(null);
				String prefix = Company.getRootPath() + "/mtoPlus/M" + linea.getCodigoOperario();
				final String fileId = prefix + "_" + String.valueOf(linea.getId());
				Storage.deleteFirma(fileId); 
				ViewUtils.fillImage(FichaMantenimientoPlus.this, R.id.sign_customer, fileId);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) { }
	}
	
    /**
     * Checks every rule and collects all failures before showing them together in one toast; it
     * returns true only when no rule failed. The variable names give the incidence values: 0 is
     * opcionNoFirma, 1 is opcionAusente, 2 is opcionOtroNoEjecutado.
     */
    private boolean validateModel() {
		boolean error = false;
		String msg = "";
        boolean pedirFirmante;
        boolean pedirPiso;
        boolean firmanteVacio;
        boolean pisoVacio;
        boolean opcionNoFirma; 
        boolean opcionAusente;
        
        // Incidence 2 skips the operator-signature and barcode checks; values of 3 and above skip
        // all signer checks.
        boolean opcionOtroNoEjecutado = linea.getIncidenciaFirma() == 2;
		// nombre y piso del firmante
        if (linea.getIncidenciaFirma() < 3) {
			// Whether the signer's name and floor are required depends on the application's
			// settings for the current incidence value.
			pedirFirmante = DorderelApplication.isPedirFirmante(linea.getIncidenciaFirma());
            pedirPiso = DorderelApplication.isPedirPiso(linea.getIncidenciaFirma());
			firmanteVacio = StringUtils.isEmpty(linea.getFirmante());
			pisoVacio = StringUtils.isEmpty(linea.getPisoFirmante());
            opcionNoFirma = linea.getIncidenciaFirma() == 0;
            opcionAusente = linea.getIncidenciaFirma() == 1;
            
			if (pedirFirmante && firmanteVacio && opcionNoFirma) {
				msg += getResources().getText(R.string.msg_req_firmante) + "\n";
				error = true;
			}
			if (pedirPiso && pisoVacio && (opcionNoFirma || opcionAusente)) {
				msg += getResources().getText(R.string.msg_req_piso) + "\n";
				error = true;
			}
			if (linea.getFechaFirmaCliente() == null && opcionNoFirma) {
				msg += getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
				error = true;
			}
			if (opcionNoFirma == false && linea.getFechaFirmaCliente() != null) {
				msg += getResources().getText(R.string.msg_val_sinfirma_ausente) + "\n";
				error = true;
			}
            if (opcionAusente && StringUtils.isEmpty(linea.getNumPartePDA()) && Company.isAlapont()) {
                msg += getString(R.string.informar_ausente) + "\n";
                error = true;
            }
		}
		
		// firma de operario
		if (linea.getFechaFirmaOperario() == null && opcionOtroNoEjecutado == false) {
			// The first operator must sign unless incidence 2 is selected.
			msg += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
			error = true;
		}
		
		// Travel cannot be after the line start. A start at 10:00 with travel at 10:15 fails, and
		// travel at 09:40 passes.
		if (linea.getFechaDesplazamiento() != null  && linea.getFechaDesplazamiento().getTime() > linea.getFechaInicio().getTime()) {
			msg += getResources().getText(R.string.msg_invalid_fecha_desplazamiento) + "\n";
			error = true;
		}
		
		if (StringUtils.isEmpty(linea.getResolucion())) {
			msg += getResources().getText(R.string.msg_req_resolucion) + "\n";
			error = true;
		}
		
		// Under one Company flag, a finished line may not leave the device in a non-zero state.
		if (linea.isFinalizado() && linea.getEstadoAparato() != 0 && Company.isAlapont()) {
			msg += getResources().getText(R.string.msg_req_finalizado_aparato_parado) + "\n";
			error = true;
		}
		
		// A second operator must differ from the first and must have signed.
		if(!StringUtils.isEmpty(linea.getCodigoOperario2())){
	        if(StringUtils.isEquals(linea.getCodigoOperario(), linea.getCodigoOperario2())) {
	        	msg += getString(R.string.op2_igual_op1) + "\n";
		    	error = true;
	        }
	        if(linea.getFechaFirmaOperario2() == null) {
            	msg += getString(R.string.falta_firma_op2) + "\n";
		    	error = true;
            }
        }

		// foto COMP
		if (Company.isAlapont() && linea.getIncidenciaFirma() == 4 && 
				(linea.getFotos() == null || linea.getFotos().size() == 0)) {
			// Under one Company flag, incidence 4 requires at least one photo.
			msg += getString(R.string.falta_foto_comp) + "\n";
			error = true;
		}
		
		// Lectura de codigo de barras
		if(opcionOtroNoEjecutado == false && 
		   (linea.getTipoMarcaje() == null && DorderelApplication.isMarcajeAvisos() ||
		    linea.getTipoMarcaje2() == null && DorderelApplication.isFinalizarAvisosPorCB())) {
			// Because && binds tighter than ||, the message appears when the first clock-in is
			// missing and clock-in is required, or when the second is missing and closing by
			// barcode is required, and in both cases only when incidence 2 is not selected.
			msg += getResources().getText(R.string.msg_req_cb) + "\n";
			error = true;
		}
		
		// muestra el mensaje de error si existe
		if (error) 
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		
		return !error; // valido si no hay error
	}
    
	/**
	 * Pulls the views into the model before validating, so the rules see the latest input; an
	 * invalid line stays open.
	 */
	private boolean saveModel() {
		updateModel();
		if(!validateModel())
			return false;
		
		return saveModel0();
	}
	
	/**
	 * May ask whether to save a line that is not finished. While the dialog is open it returns
	 * false, and the real save happens in the button handler.
	 */
	private boolean saveModel0() {
		
		// The question is asked when the line is not finished and the incidence is not 2, or
		// always under one Company flag, and in both cases only when the device state is not 1.
		if((linea.isFinalizado() == false && linea.getIncidenciaFirma() != 2) || Company.isAlapont()) {
			if (linea.getEstadoAparato() != 1)  {
					// no esta finalizado
					AlertDialog.Builder builder = new AlertDialog.Builder(this);        
			        builder
			        .setMessage(Company.isAlapont() ? R.string.msg_aviso_nofinalizado_2 : R.string.msg_aviso_nofinalizado)
			        .setCancelable(false)
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			        	// "Yes" saves. Under the Company flag it first forces the line to
			        	// finished.
			        	public void onClick(DialogInterface dialog, int id) {
			        		dialog.cancel();
			        		if (Company.isAlapont()) // Forzar finalizado
			        			linea.setFinalizado(true);
			        		saveModel1();
			        	}
			        })
			        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			        	// "No" saves as not finished under the Company flag; otherwise it only
			        	// closes the dialog and the line stays open.
			        	public void onClick(DialogInterface dialog, int id) {
			        		dialog.cancel();
			        		if (Company.isAlapont()) {
			        			linea.setFinalizado(false);
				        		saveModel1();
			        		}
			        	}
			        });
			        AlertDialog alert = builder.create();
			        alert.show();
			        return false;
				}
		}
		
		return saveModel1();
	}
	
	/**
	 * Passes straight through to saveModel2.
	 */
	private boolean saveModel1() {
		return saveModel2();
	}
	
	/**
	 * Closes the line: it sets the end time, fills missing entry and exit times, persists the
	 * line, record, stock, device and contacts, and returns RESULT_OK with the line ID under
	 * RESULT_ID.
	 */
	private boolean saveModel2() {
		
		linea.setFechaFin(new Date());
    	
    	// Missing entry and exit times default to the line's start and end, so a closed line
    	// always has both.
    	if (linea.getFechaEntrada()==null)
    		linea.setFechaEntrada(linea.getFechaInicio());
    	if (linea.getFechaSalida()==null)
    		linea.setFechaSalida(linea.getFechaFin());
    	
		// Incidence 2 always saves as not finished, whatever the checkbox says.
		if (linea.getIncidenciaFirma() == 2)
			linea.setFinalizado(false);
    	
    	// The record is closed only when the line is finished; otherwise it stays open for later
    	// lines.
    	if(linea.isFinalizado()) {
    		mtoPlus.setFechaFin(linea.getFechaFin());
    	}
    	
		// The other writes run only if the line update reports at least one affected row;
		// otherwise an error is shown and the screen stays open.
		if(DataContext.getMantenimientosPlus().update(this.linea) > 0) {
			DataContext.getMantenimientosPlus().update(this.mtoPlus);
			// actualiza el stock de los materiales
			DataContext.getStock().ActualizaStockMateriales("mantenimientoPlus_id", linea.getId(), true);
			
			// The device is written only if flagged for transfer, but its contacts and state are
			// always written.
			if (aparato != null) {
				if (aparato.isPendienteTraspaso())
					DataContext.getAparatos().update(aparato);
				DataContext.getContactos().update(aparato.getContactos());
				DataContext.getAparatos().updateEstado(aparato.getCodigoAparato(), linea.getEstadoAparato());
			}
			TrackerService.Track(this, "A2", linea.getId());
			Intent intent = new Intent();
	        intent.putExtra(RESULT_ID, linea.getId());
	        setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		
		Toast.makeText(this, R.string.msg_error_grabar_aviso, Toast.LENGTH_LONG).show();
		
		return false;
	}
	
	/**
	 * Opens the map for the device; without a device it does nothing.
	 */
	private void doMapView() {
		if (aparato == null)
			return;
		Intent intent = new Intent(this, MapViewActivity.class);
		intent.putExtra("codigoAparato", aparato.getCodigoAparato());
		startActivity(intent);
	}
	
    /**
     * Undoes reminder changes tied to this line, then deletes what this screen created: the whole
     * record if it was new, otherwise only the line if the line was new.
     */
    private void discardModel() {
    	DataContext.getRecordatorios().undo("A", linea.getId());
    	if (isNewMtoPlus)
    		DataContext.getMantenimientosPlus().delete(mtoPlus);
    	else if (isNewLine)
    		DataContext.getMantenimientosPlus().deleteLinea(linea);
	}

    /**
     * Asks before dialling so a tap on a call button never places a call directly.
     */
    private void verifyCallContact(final int viewId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.atencion);
		builder.setMessage(getString(R.string.llamar_contacto));
		builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  callContact(viewId);
		  }});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    dialog.cancel();
		  }});
		builder.show();
	}
    
    /**
     * Mirrors one finished checkbox onto its partner, stored as the tag.
     */
    CompoundButton.OnCheckedChangeListener finalizadoListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckBox view = (CheckBox)buttonView.getTag();
			if (view != null) {
				// refleja el otro check en caso de que lo haya
				view.setOnCheckedChangeListener(null);
				// The partner's listener is detached while it is updated; otherwise its own change
				// would call back here and set this box again.
				view.setChecked(isChecked);
				view.setOnCheckedChangeListener(this);
			}
		}};
		
	/**
	 * Long-pressing a photo opens a menu whose entries depend on whether the line is closed. Open:
	 * 0 edits observations, 1 views, 2 deletes. Closed: 0 views, 1 marks the photo as not sent.
	 */
	private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View v) {
			if (v.getTag() == null)
				return false;
			final Foto foto = (Foto)v.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(FichaMantenimientoPlus.this);
			builder.setTitle(R.string.opciones_foto)
				.setItems(linea.getFechaFin()==null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							boolean tratada = linea.getFechaFin()==null ? false : true;
							if (which == 0 && tratada == false) {
		        				// observaciones
		        				Intent intent = new Intent(FichaMantenimientoPlus.this, FichaObservacionesActivity.class);
		        				intent.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
		        				intent.putExtra("PARAM_ID", foto.getId());
		        				intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
		        				startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
		        			}
		        			else if ((which == 1 && tratada == false) || (which == 0 && tratada == true)) {
                                ViewUtils.openImageWithDefaultViewer(FichaMantenimientoPlus.this, foto.getNombre());
		        			}
		        			else if (which == 2 && tratada == false) {
		        				// Removes the photo from the line's list; it is deleted from the
		        				// database only if it has an ID, since unsaved photos exist only
		        				// in the list.
		        				linea.getFotos().remove(foto);
		        				if(foto.getId() > 0)
		        					DataContext.getFotos().delete(foto);
		        				loadFotos();
		        			} else if (which == 1 && tratada == true) {
                                // For a closed line, the photo is marked to be sent again; nothing
                                // else changes.
                                DataContext.getFotos().markAsNotSended("id", foto.getId());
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
			return true;
		}
	};

	/**
	 * Loads data for the page that holds the given layout. Pages not listed here are filled only
	 * by loadModel.
	 */
	private void loadPageLayout(int index) {
		int layoutId = viewsAdapter.getPageLayoutId(index);
		if (layoutId == R.layout.contactos_edit_full)
			loadContactos(false, false);
		else if (layoutId == R.layout.contactos)
			loadContactos(true, false);
		else if (layoutId == R.layout.materiales)
			loadMateriales();
		else if (layoutId == R.layout.avisos_edit_page7)
			loadFirmas();
		else if (layoutId == R.layout.recordatorios)
			loadRecordatorios();
		else if (layoutId == R.layout.fotos_list) {
			loadFotos();
		}
	}

    /**
     * Serves adapters and helpers that need the current record's device code.
     */
    @Override
    public String getCodigoAparato() {
        return mtoPlus.getCodigoAparato();
    }

	/**
	 * No operator work is edited on this screen, so the callback does nothing.
	 */
	@Override
	public void editTrabajoOperario(TrabajoOperario operario) { }

	/**
	 * A null contact opens the editor for a new contact of this device; the result reloads the
	 * contact list in onActivityResult.
	 */
	@Override
	public void editContacto(Contacto contacto) { 
		Intent intent = new Intent(this, FichaContactoActivity.class);
		if (contacto !=null )
			intent.putExtra("PARAM_ID", contacto.getId());
		intent.putExtra("PARAM_CODIGO_APARATO", mtoPlus.getCodigoAparato());
		startActivityForResult(intent, CONTACTOS_ACTIVITY);
	}

	/**
	 * Not calling super means the back key never finishes the activity; the screen can only be
	 * left through the cancel action or a successful save.
	 */
	@Override
	public void onBackPressed() {
		// siempre requiere pulsar cancel o check
	}

}
