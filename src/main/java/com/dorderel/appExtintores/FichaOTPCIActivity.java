/*
 * Edits one work-order line for fire-protection equipment in a tabbed form, and saves it or throws
 * it away. onCreate resolves the order and its line from saved state or intent extras, or builds a
 * new line. It then loads four equipment lists (extinguishers, BIES, detectors, pressure groups)
 * keyed by the order number. Changing tabs runs updateModel, then loadModel, then loadLayout, so
 * typed values move into `linea` before the views are refilled. Equipment rows, signatures, photos
 * and operator work open child activities, and onActivityResult reloads the matching page.
 * saveModel validates the line, then writes the order, the line and all four lists.
 */
package com.dorderel.appExtintores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.FichaObservacionesActivity;
import com.dorderel.app.MapViewActivity;
import com.dorderel.app.R;
import com.dorderel.app.SignatureActivity;
import com.dorderel.app.TrabajoOperarioActivity;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.appExtintores.adapters.LineaBiesAdapter;
import com.dorderel.appExtintores.adapters.LineaDetectorAdapter;
import com.dorderel.appExtintores.adapters.LineaEquipoAdapter;
import com.dorderel.appExtintores.adapters.LineaExtintorAdapter;
import com.dorderel.appExtintores.adapters.LineaGrupoPresionAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Foto;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.models.pci.EquipoOTPCIBI;
import com.dorderel.models.pci.EquipoOTPCIDT;
import com.dorderel.models.pci.EquipoOTPCIEX;
import com.dorderel.models.pci.EquipoOTPCIGA;
import com.dorderel.models.pci.IEquipo;
import com.dorderel.models.pci.LineaParteOTPCI;
import com.dorderel.models.pci.OTPCI;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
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
 * Acts as the listener for every equipment adapter and for operator-work rows, so adapter
 * callbacks come back here to open editors or delete rows.
 */
public class FichaOTPCIActivity extends Activity
        implements ICodigoAparato, OnEditTrabajoOperarioListener,
        LineaEquipoAdapter.LineaEquipoInfoAdapterListener,
        LineaExtintorAdapter.ExtintorAdapterListener,
        LineaBiesAdapter.BiesAdapterListener,
        LineaDetectorAdapter.DetectorAdapterListener,
        LineaGrupoPresionAdapter.GrupoPresionAdapterListener {
	private final static String TAG = "FichaOrdenTrabajoActivity";
	
	/**
	 * Page layouts in tab order; index i must match the title at the same index in CONTENT_TITLES,
	 * because both arrays go to the ViewsAdapter together.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
		R.layout.otpci_edit_page1,
		R.layout.otpci_edit_page_equipos,
		R.layout.otpci_edit_page_extintores,
		R.layout.otpci_edit_page_bies,			
		R.layout.otpci_edit_page_detectores,	
		R.layout.otpci_edit_page_grupos_presion,
		R.layout.otpci_edit_firmas,			
		R.layout.otpci_edit_page_observaciones	
	};

	/**
	 * Tab titles, one per entry of CONTENT_VIEWS and in the same order.
	 */
	private final static int[] CONTENT_TITLES = new int[] {
		R.string.ot,
		R.string.equipos,
		R.string.datos_extintores,
		R.string.bies,
		R.string.deteccion,
		R.string.grupos_presion,
		R.string.firmas,
		R.string.observaciones
	};
	/**
	 * Intent and saved-state keys; ID_OT and ID_LINEA are read in onCreate and written back in
	 * onSaveInstanceState, so a restored screen reopens the same order and line.
	 */
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_ID_OT = "ID_OT";	
	public static final String PARAM_BARCODE = "BARCODE";	
	public static final String PARAM_ID_LINEA_OT = "ID_LINEA";
	private static final String PARAM_EDITABLE = "EDITABLE";
    private static final String PARAM_IS_NEW_LINE = "ISNEWLINE";
	public static final String RESULT_ID = "RESULT_ID";	
	/**
	 * Ids for the managed time-picker dialogs; each id used with showDialog must have a matching
	 * case in onCreateDialog or no dialog is built.
	 */
	private static final int TIME_DIALOG_INICIO_ID = 998;
	private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;
	private static final int TIME_DIALOG_FIN_ID = 999;
	/**
	 * Request codes for child activities, matched in onActivityResult; each must differ from every
	 * other request code in this class so results are routed to the right branch.
	 */
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
    private static final int ARTICULOS_ACTIVITY = 4;
    private static final int OBSERVACIONES_FOTO_ACTIVITY = 5;
    private static final int TRABAJOS_OPERARIO_ACTIVITY = 7;
    private static final int DESCRIPCIONES_ACTIVITY = 8;
    private static final int CONCEPTOS_ACTIVITY = 9;
    private static final int EXTINTORES_ACTIVITY = 10;
    private static final int BIES_ACTIVITY = 11;
    private static final int PUERTA_ACTIVITY = 12;
    private static final int HIDRANTE_ACTIVITY = 13;
    private static final int DOTACION_ACTIVITY = 14;
    private static final int DETECTOR_ACTIVITY = 15;
    private static final int MONOXIDO_ACTIVITY = 16;
    private static final int PUESTO_CONTROL_ACTIVITY = 17;
    private static final int GRUPO_PRESION_ACTIVITY = 18;
    private static final int COLUMNAS_SECAS_ACTIVITY = 19;
    private static final int EXTINCION_AUTOMATICA_ACTIVITY = 20;

    /**
     * Request codes given to the barcode scanner for each equipment type, so a scan result can
     * tell which list to search; extinguisher scans keep the scanner's default code instead.
     */
    private static final int CB_BIE_REQUEST_CODE = 49375;
    private static final int CB_PUE_REQUEST_CODE = 49376;
    private static final int CB_HID_REQUEST_CODE = 49377;
    private static final int CB_DOT_REQUEST_CODE = 49378;
    private static final int CB_DET_REQUEST_CODE = 49379;
    private static final int CB_MON_REQUEST_CODE = 49380;
    private static final int CB_GRP_REQUEST_CODE = 49381;

    /**
     * Request codes for taking a photo with the camera and for picking an existing image; both are
     * handled by the same branch of onActivityResult.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY = 100;    
    private static final int SELECT_IMAGE_ACTIVITY = 99;    
	private ViewsAdapter viewsAdapter;
	private ViewPager pager;
	/**
	 * The order being worked on and the line (visit report) being edited; almost every method
	 * reads or writes these, and onCreate expects both to be set before the rest of the screen is
	 * built.
	 */
	private OTPCI orden;
    private LineaParteOTPCI linea;
	/**
	 * True while the line has no end date, or when saved state said so; it controls whether save,
	 * signature, photo and time-edit controls are wired.
	 */
	private boolean isEditable;
	/**
	 * Set when the line was created on this screen; discardModel deletes the line only in that
	 * case, so cancelling never removes a line that was already stored.
	 */
	private boolean isNewLine;
	private Aparato aparato;
    /**
     * Camera target file, kept in a field because the capture result intent does not carry it;
     * onActivityResult reads it after the camera returns.
     */
    private Uri photoFileUri;
    /**
     * Equipment rows for this order, loaded by order number; the load methods reload them on
     * request, and saveModel writes all four back.
     */
    private List<EquipoOTPCIEX> extintores;
    private List<EquipoOTPCIBI> bies; 
    private List<EquipoOTPCIDT> detectores;
    private List<EquipoOTPCIGA> gruposPresion;     
    /**
     * Comma-separated ids of stored extinguishers removed in this session (SYL only), copied onto
     * the order at save; for example removing ids 12 and then 15 gives "12,15".
     */
    private String extintoresAEliminar = "";  
	/**
	 * Builds the tabs, resolves the order and line, then loads equipment and configures the action
	 * bar; the order must resolve from saved state or the ID_OT extra, because it is dereferenced
	 * without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);		
        actionBar.setTitle("OT PCI");				
		viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		// With multiple operators an extra page is appended after the fixed ones, which is why
		// loadLayout dispatches on layout id rather than on position.
		if (DorderelApplication.isOperarioMultiple())
			viewsAdapter.addPage(this, R.layout.operarios_multiple, R.string.operarios);
		// Once every page view exists, loadModel fills the fields; calling it earlier would find
		// no views to fill.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			
			@Override
			public void onViewsLoaded() {
				FichaOTPCIActivity.this.loadModel();
			}
			
			@Override
			public void onInstatiateItem(View view, int position) {
			}
		});					
		pager = (ViewPager) findViewById(R.id.pager);		
		// Keeps every page alive off screen, so findViewById in loadModel and updateModel reaches
		// fields on any tab, not only on the visible one.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);        
		indicator.setViewPager(pager);
		// On each tab change the current field values are first copied into the line, then the
		// views are refilled from it and the new tab's list or images are built.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
		        // Must come before loadModel; otherwise text typed on the previous tab would be
		        // overwritten by the older value still held in the line.
		        FichaOTPCIActivity.this.updateModel();	
				FichaOTPCIActivity.this.loadPage(arg0);
				FichaOTPCIActivity.this.loadModel();
				FichaOTPCIActivity.this.loadLayout(false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
        boolean editable = false;
        // Saved state takes priority over the intent, so after recreation the stored order, line,
        // editable flag and new-line flag win over the original extras.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID_OT)) {
            orden = DataContext.getOTPCI().getById(savedInstanceState.getInt(PARAM_ID_OT));
            linea = DataContext.getOTPCI().getLineaParteById(savedInstanceState.getInt(PARAM_ID_LINEA_OT, 0));
            editable = savedInstanceState.getBoolean(PARAM_EDITABLE, false);
            isNewLine = savedInstanceState.getBoolean(PARAM_IS_NEW_LINE, isNewLine);                        
        }
        String barcode = null;
        // The intent fills only what saved state left null; the line is looked up only once an
        // order is known, with 0 as the default line id.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (orden == null && extras.containsKey(PARAM_ID_OT))
                    orden = DataContext.getOTPCI().getById(extras.getInt(PARAM_ID_OT));
                if (orden != null && linea == null)
                    linea = DataContext.getOTPCI().getLineaParteById(extras.getInt(PARAM_ID_LINEA_OT, 0));
                barcode = extras.getString(PARAM_BARCODE);
            }
        }
        // OR-ing keeps a true value restored from saved state; for example a new line that was
        // stored during rotation reloads by id, but still counts as new, so cancel still deletes
        // it.
        isNewLine |= linea == null;
        // No stored line was found, so a fresh one is created for the current operator, starting
        // now, with observations copied from the order.
        if (linea == null) {
            linea = new LineaParteOTPCI();
            linea.setOTPCI(orden);              
            linea.setNumOT(orden.getNumOT());
            linea.setFechaInicio(new Date());
            linea.setNumOT(orden.getNumOT());
            linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
            linea.setImprimirFotos(DorderelApplication.isImprimirFotosParte());            
            // The travel time defaults to the operator's last recorded action, as returned by the
            // users store.
            linea.setFechaDesplazamiento(
                    DataContext.getUsers().getFechaUltimaAccion(linea.getCodigoOperario(), Company.isYelamos()));
            linea.setFechaTraspaso(linea.getFechaInicio());            
            linea.setObservaciones(orden.getObservaciones());
            TrackerService.Track(this, "O1", linea.getId());
        }
        // All four lists are fetched before any page is shown, because the summary page and the
        // scan handlers use them directly.
        extintores = DataContext.getOTPCI().getEquipoOTPCIEXByPCIId(orden.getNumOT(), false);    
        bies = DataContext.getOTPCI().getEquipoOTPCIBIByPCIId(orden.getNumOT(), false);
        detectores = DataContext.getOTPCI().getEquipoOTPCIDTByPCIId(orden.getNumOT(), false);
        gruposPresion = DataContext.getOTPCI().getEquipoOTPCIGAByPCIId(orden.getNumOT(), false);
        // Opening from a scanned code stamps the mark time as now and keeps the code's suffix as
        // the mark type, which validateModel can later require for Omega.
        if (barcode != null) {
            BarcodeInfo barcodeInfo = new BarcodeInfo(barcode);            
            linea.setMarcaje(new Date());
            linea.setTipoMarcaje(barcodeInfo.getSufix());
        }
        // A finished line (end date set) is read-only unless saved state marked it editable, and
        // the save action appears only when editing is allowed.
        isEditable = linea.getFechaFin() == null || editable;
        if (isEditable) {
            actionBar.setHomeAction(new SaveOrdenTrabajoAction());
        }
        // Restores the selected tab; the key "tab" is written in onSaveInstanceState.
        if (savedInstanceState != null)
            indicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
        // The device record is optional; when it is missing, loadModel falls back to the order's
        // own device text and the map action is not offered.
        aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
        if (aparato != null) {
            if (Company.isAtp())
                actionBar.addAction(new ShowMapAction());
        }
        actionBar.addAction(new CancelOrdenTrabajoAction());        
        // For SYL the line's observations are reset from the order, and equipment is synced from
        // the server before the lists are shown again.
        if (Company.isSyl()) {
            linea.setObservaciones(orden.getObservaciones());            
            DownloadEquipos();
        }    
	}
        
	/**
	 * Copies the fields into the line and writes it before saving its id, so onCreate can reload
	 * the same line by that id instead of building a new one.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        updateModel();
        DataContext.getOTPCI().update(linea);	        
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID_OT, orden.getId());
		outState.putInt(PARAM_ID_LINEA_OT, linea.getId());
		outState.putBoolean(PARAM_EDITABLE, isEditable);
        outState.putBoolean(PARAM_IS_NEW_LINE, isNewLine);		
	}
	
    /**
     * Refreshes the fields each time the screen returns, for example after a child editor or
     * signature screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadModel();        
    }	
	
    /**
     * Left empty so the back key does not close the form; the user leaves through save, cancel or
     * pause instead.
     */
    @Override
    public void onBackPressed() {
    }	
	
    /**
     * Asks for confirmation, then saves; the screen closes with RESULT_OK only if saveModel
     * succeeds, while a validation failure keeps it open with the error toast shown.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_grabar_ot)
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       if (saveModel()) {
                           setResult(RESULT_OK);
                           finish();
                       }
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
     * For an editable line, confirms first and discards a newly created line; a read-only line
     * just closes, since there is nothing to discard.
     */
    private void doCancel() {
        if (isEditable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_cancelar_ot)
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
     * Each listener keeps today's date with the picked hour and minute; for example picking 09:30
     * gives today at 09:30:00, and the chosen date is not changed.
     */
    private final TimePickerDialog.OnTimeSetListener timePickerListener = 
            new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
            Date newTime = new Date();
            linea.setFechaInicio(new Date(newTime.getYear(), newTime.getMonth(),newTime.getDate(),hour,minute));
            loadModel();
        }
    };	
    
    private final TimePickerDialog.OnTimeSetListener timePickerListener2 = 
            new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
            Date newTime = new Date();
            linea.setFechaFin(new Date(newTime.getYear(), newTime.getMonth(),newTime.getDate(),hour,minute));
            loadModel();
        }
    };	    

    private final TimePickerDialog.OnTimeSetListener timePickerListener3 = 
            new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
            Date newTime = new Date();
            linea.setFechaDesplazamiento(new Date(newTime.getYear(), newTime.getMonth(),newTime.getDate(),hour,minute));
            loadModel();
        }
    };	    
          
    /**
     * Builds the time picker for one of the three dialog ids, starting at the line's current
     * value; any other id returns null.
     */
    @SuppressWarnings("deprecation") 
    @Override
    protected Dialog onCreateDialog(int id) {	
        switch (id) {
        case TIME_DIALOG_INICIO_ID:	        	
	        return new TimePickerDialog(this, timePickerListener, linea.getFechaInicio().getHours(), linea.getFechaInicio().getMinutes(), true);
        case TIME_DIALOG_FIN_ID:
            Date time = new Date();
            int hour = time.getHours();
            int minutes = time.getMinutes();
            if (linea.getFechaFin() != null) {
                hour = linea.getFechaFin().getHours();
                minutes = linea.getFechaFin().getMinutes();
            }
            return new TimePickerDialog(this, timePickerListener2, hour, minutes, true);
        case TIME_DIALOG_DESPLAZAMIENTO_ID:
            // Travel time starts from its stored value, else from the start time, else from now.
            Date date = (linea.getFechaDesplazamiento() == null) 
                ? linea.getFechaInicio() != null ? linea.getFechaInicio() : new Date()
                : linea.getFechaDesplazamiento();
            int hour2 = date.getHours();
            int minute = date.getMinutes();
            return new TimePickerDialog(this, timePickerListener3, hour2, minute, true);
        } 
        return null;
    }    
	
	/**
	 * Only the first tab has a per-company tweak: for Alapont the notice number field is limited
	 * to 6 characters.
	 */
	private void loadPage(int pageNum) {
		if (pageNum == 0 && Company.isAlapont()) {
			ViewUtils.setMaxLength(this, R.id.num_aviso, 6);					
		}
	}
	
	/**
	 * Builds the current tab's content, picked by layout id; reloadList=true makes the equipment
	 * pages re-query the store before building their adapter.
	 */
	private void loadLayout(boolean reloadList) {
		int pos = pager.getCurrentItem(); 
		int layoutId = viewsAdapter.getPageLayoutId(pos);
        if (layoutId == R.layout.otpci_edit_page_extintores)
            loadExtintores(reloadList);
        else if (layoutId == R.layout.otpci_edit_page_bies)
            loadBies(reloadList);
        else if (layoutId == R.layout.otpci_edit_page_detectores)
            loadDetectores(reloadList);              
        else if (layoutId == R.layout.otpci_edit_page_grupos_presion)
            loadGruposPresion(reloadList);
		else if (layoutId == R.layout.otpci_edit_firmas)
			loadFirmas();
		else if (layoutId == R.layout.fotos_list)
			loadFotos();
		else if (layoutId == R.layout.operarios_multiple)
			loadOperarios();
        else if (layoutId == R.layout.otpci_edit_page_equipos)
            loadEquipos();
	}	
	
    /**
     * Copies order and line values into the first-page and signature fields, then wires the
     * editable controls; it runs after load, on resume, on every tab change and after a time or
     * contact is picked.
     */
    private void loadModel() {
        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
        DateFormat dateFormat = DateFormat.getDateInstance();
        ViewUtils.fillString(this, R.id.num_ot, orden.getNumOT());
        ViewUtils.fillString(this, R.id.fechaOt, dateFormat.format(orden.getFechaOT()));        
        ViewUtils.fillString(this, R.id.codigoAparato, orden.getCodigoAparato());
        
        // Device text comes from the device record when present, or from the order otherwise;
        // extra order info, address, contact and period lines are then appended, each after a
        // newline.
        String info = aparato == null 
                ? orden.getInfoAparato()
                : aparato.getInfoPCI(true, false, false, !Company.isAtp(), Company.isBosa() || Company.isBosaWB(), 
                        null, Company.isAmsa(), Company.isGeXXI(), Company.isGopla());
        if (!StringUtils.isEmpty(orden.getInfo()))
            info += "\n" + orden.getInfo();
        if (Company.isAtp()) {
            if (!StringUtils.isEmpty(orden.getDomicilioAparato()))
                info += "\nDirección Aparato:\n" 
                		+ orden.getDomicilioAparato() + ", " + orden.getPoblacionAparato();
        	if (!StringUtils.isEmpty(orden.getPersonaContacto()))
        		info += "\nContacto: " + orden.getPersonaContacto();
        	if (!StringUtils.isEmpty(orden.getTelefonoContacto()))
        		info += "\n" + orden.getTelefonoContacto();
        	if (!StringUtils.isEmpty(orden.getEmail()))
        		info += "\nE-Mail: " + orden.getEmail();
                
        }
        if (Company.isCarlos()) {
            ViewUtils.setVisibility(this,  View.VISIBLE, R.id.tvIdentificacion, R.id.etIdentificacion);
            ViewUtils.fillString(this, R.id.etIdentificacion, orden.getIdent());
        }
                        
        if (!StringUtils.isEmpty(orden.getMesMan()))
        	info += "\nPeríodo : " + orden.getMesMan();
        // The period text is appended with each "|" turned into a line break, for example "A|B"
        // becomes "A" and "B" on separate lines, with no newline added before it.
        if (!StringUtils.isEmpty(orden.getP_PERIODO()))
            info += orden.getP_PERIODO().replace("|", "\n"); 
        ViewUtils.fillString(this, R.id.infoAparato, info);
        ViewUtils.fillString(this, R.id.ejercicioMes, StringUtils.noNull(orden.getEjercicioMan()) + "/" + StringUtils.noNull(orden.getMesMan()));
        ViewUtils.fillString(this, R.id.observaciones_pda_SYL, linea.getObservaciones());        
        ViewUtils.fillString(this, R.id.observaciones_pda, aparato == null ? null : aparato.getObservaciones());            	
        ViewUtils.fillString(this, R.id.fecha_inicio, dateTimeFormat.format(linea.getFechaInicio()));
        if (linea.getFechaFin() != null)
            ViewUtils.fillString(this, R.id.fecha_fin, dateTimeFormat.format(linea.getFechaFin()));   
        if (linea.getFechaDesplazamiento() != null)
            ViewUtils.fillString(this, R.id.fecha_desplazamiento, dateTimeFormat.format(linea.getFechaDesplazamiento()));          
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());
        ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());
        ViewUtils.fillString(this, R.id.resolucion, linea.getResolucion());
        ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
        ViewUtils.fillString(this, R.id.piso_firmante, linea.getPisoFirmante());
        // Reads the incidence spinner back into the line, so the value that validateModel and
        // showFirma check follows what is on screen.
        linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));
        // While the line is unfinished, a pause button closes the screen after confirmation
        // without calling saveModel or setting a result.
        if (linea.getFechaFin() == null) {
        	ViewUtils.setVisibility(this, R.id.btnPausar, View.VISIBLE);
	        ViewUtils.setOnClickListener(this, R.id.btnPausar, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
	                AlertDialog.Builder builder = new AlertDialog.Builder(FichaOTPCIActivity.this);
	                builder.setMessage("¿Desea salir y pausar la OTPCI?")
	                       .setCancelable(false)
	                       .setIcon(android.R.drawable.ic_dialog_alert)
	                       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                           @Override
							public void onClick(DialogInterface dialog, int id) {
	                               finish();
	                           }
	                       })
	                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                            @Override
								public void onClick(DialogInterface dialog, int id) {
	                                 dialog.cancel();
	                            }
	                         });
	                builder.create().show();						
				}
	        });          
        }
        // Shows one or two mark times when the line has been marked, and hides the label
        // otherwise.
        if (linea.getMarcaje() != null) {
            if (linea.getMarcaje2() == null)
                ViewUtils.fillString(this, R.id.info_marcaje, 
                        String.format("Marcaje %s", dateTimeFormat.format(linea.getMarcaje())));
            else
                ViewUtils.fillString(this, R.id.info_marcaje, 
                        String.format("Marcaje %s \n Marcaje 2 %s", dateTimeFormat.format(linea.getMarcaje()), 
                                dateTimeFormat.format(linea.getMarcaje2())));
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.VISIBLE); 
        } else
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);

        CheckBox finalizadoCB = (CheckBox) findViewById(R.id.finalizado);
        CheckBox finalizadoEnFirmaCB = (CheckBox) findViewById(R.id.finalizadoEnFirma);        
    	// The two "finished" checkboxes are tagged with each other, so finalizadoListener can
    	// mirror a change from one to the other.
    	if (isEditable) {
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma,
                    incidenciaFirmaListener);
            if (finalizadoCB != null) {
                finalizadoCB.setTag(finalizadoEnFirmaCB);
                finalizadoCB.setOnCheckedChangeListener(finalizadoListener);
            }
            if (finalizadoEnFirmaCB != null) {
                finalizadoEnFirmaCB.setTag(finalizadoCB);
                finalizadoEnFirmaCB.setOnCheckedChangeListener(finalizadoListener);
            }
        	// The listed companies get no tap-to-edit on the three times; every other company
        	// opens the matching time dialog from the text field.
        	if (!Company.isPolo() && !Company.isOmega() && !Company.isMacpuarsa() 
                    && !Company.isInyman() && !Company.isAutesa()) {    		
	        	TextView tvFechaInicio = (TextView) findViewById(R.id.fecha_inicio);
	        	if (tvFechaInicio != null) { 
		        	tvFechaInicio.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
			                showDialog(TIME_DIALOG_INICIO_ID);									
						}
					});
	        	} 	

	        	TextView tvFechaFin = (TextView) findViewById(R.id.fecha_fin);
	        	if (tvFechaFin != null) {		              
		        	tvFechaFin.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
			                showDialog(TIME_DIALOG_FIN_ID);									
						}
					});		        	
		        }
	        	TextView tvFechaDesplazamiento = (TextView) findViewById(R.id.fecha_desplazamiento);
	        	if (tvFechaDesplazamiento != null) {
		        	tvFechaDesplazamiento.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
			                showDialog(TIME_DIALOG_DESPLAZAMIENTO_ID);
        
						}
					});		        	
		        }	        	

        	}                    
    	}

    	ViewUtils.hideKeyboard(this);
    }

    /**
     * Fills the summary page with total, incidence and pending counts for each of the four
     * equipment types.
     */
    private void loadEquipos() {
        loadEquipo(extintores, R.id.ext_total, R.id.ext_incidencias, R.id.ext_pendientes);
        loadEquipo(bies, R.id.bie_total, R.id.bie_incidencias, R.id.bie_pendientes);
        loadEquipo(detectores, R.id.det_total, R.id.det_incidencias, R.id.det_pendientes);
        loadEquipo(gruposPresion, R.id.pre_total, R.id.pre_incidencias, R.id.pre_pendientes);
    }

    /**
     * Counts every item, those flagged as incidents, and those with an empty action; for example
     * three items with one incident and two without action show 3, 1 and 2, and a null list leaves
     * the fields unchanged.
     */
    private void loadEquipo(List<? extends IEquipo> equipo, int totalId, int incidId, int pendId) {
        if (equipo == null)
            return;
        int total = 0;
        int incidencias = 0;
        int pendientes = 0;
        for(IEquipo e : equipo){
            total++;
            if (e.isIncidencia())
                incidencias++;
            if (StringUtils.isEmpty(e.getAccion()))
                pendientes++;
        }
        ViewUtils.fillString(this, totalId, String.valueOf(total));
        ViewUtils.fillString(this, incidId, String.valueOf(incidencias));
        ViewUtils.fillString(this, pendId, String.valueOf(pendientes));
    }
	
    /**
     * Builds the extinguisher list page: adapter, add, import, mark-all buttons, text and spinner
     * filters, and the scan button.
     */
    private void loadExtintores(boolean reloadList) {
        if (reloadList)
            extintores = DataContext.getOTPCI().getEquipoOTPCIEXByPCIId(orden.getNumOT(), false);
        // Rows are read-only once the line has an end date; a new adapter is built on every call,
        // so any filter must be applied again afterwards.
        final LineaEquipoAdapter<EquipoOTPCIEX> adapter = new LineaEquipoAdapter<>(this, 
                R.layout.edit_equipo_info_row, extintores, linea.getFechaFin() != null, this);
        ListView lv = (ListView) findViewById(R.id.list_extintores);
        if (lv != null) {
            lv.setAdapter(adapter);
            findViewById(R.id.btnAddExtintor).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                   editExtintor(0); 
                    
                }
            });
            findViewById(R.id.btnImportarDatos).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FichaOTPCIActivity.this);
                    builder.setMessage("¿Desea importar los extintores?")
                                  .setIcon(android.R.drawable.ic_dialog_alert)
                                  .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()	{
                                  public void onClick(DialogInterface dialog, int id) {
                                      importarLineas("EX", R.layout.otpci_edit_page_extintores);
                                  }
                              })
                               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                   }
                       });
                       builder.create().show();                    
                }
            });
            // The mark and unmark buttons are made visible only for SYL, although their click
            // handlers are set for every company.
            if(Company.isSyl()){
                ViewUtils.setVisibility(this, R.id.btnDesmarcar, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.btnMarcar, View.VISIBLE);
            }
            findViewById(R.id.btnMarcar).setOnClickListener(new OnClickListener() {     
                @Override
                public void onClick(View arg0) {
                   marcarTodos(); 
                }
            });     
            findViewById(R.id.btnDesmarcar).setOnClickListener(new OnClickListener() {     
                @Override
                public void onClick(View arg0) {
                   desmarcarTodos(); 
                }
            }); 
            // Each keystroke re-filters the adapter with the search text, combined with the
            // spinner's filter position.
            final EditText filterText = (EditText) findViewById(R.id.search_box_extintor);
            filterText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            
            // This scan sets no request code, so its result arrives with the scanner's default
            // code, which is the first case in onActivityResult.
            ImageButton btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
            btnBarcode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentIntegrator integrator = new IntentIntegrator(FichaOTPCIActivity.this);
                    integrator.initiateScan();
                }
            });                
            // The spinner position is read before the listener is set, so a filter chosen earlier
            // can be applied to the newly built adapter.
            final Spinner spinFilter = (Spinner) findViewById(R.id.ext_filtro);
            int filtro = spinFilter.getSelectedItemPosition();
            spinFilter.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    adapter.setFilterPos(arg2);
                    adapter.getFilter().filter(filterText.getText());
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
     
                }
            });
            // Position 0 needs no filtering, so only a non-zero position filters the fresh adapter
            // again, together with the current search text.
            if(filtro > 0){
                adapter.setFilterPos(filtro);
                adapter.getFilter().filter(filterText.getText());
            }                      
        }
    }
        
    /**
     * Clears action, state and revision date on every extinguisher, stores each one, then rebuilds
     * the page from the store.
     */
    private void desmarcarTodos(){
        for(EquipoOTPCIEX extinAux : extintores){
            extinAux.setAccion(null);
            extinAux.setEstado(null);
            extinAux.setFechaRevision(null);            
            DataContext.getOTPCI().update(extinAux);
        }
        loadExtintores(true);     
    }
    
    /**
     * Marks every extinguisher as done with today's revision date; the action depends on the
     * order's period text: "Extintores: SEMESTRAL" gives MA, "Extintores: ANUAL" gives RA, and
     * "Extintores: TRIMESTRAL" gives RT, checked in that order, else null. The period text must be
     * present, since contains is called on it.
     */
    private void marcarTodos(){
        String periodo = orden.getP_PERIODO().contains("Extintores: SEMESTRAL") 
                ? "MA" 
                : orden.getP_PERIODO().contains("Extintores: ANUAL") 
                ? "RA"
                        : orden.getP_PERIODO().contains("Extintores: TRIMESTRAL")
                        ? "RT" : null;
        for(EquipoOTPCIEX extinAux : extintores){
            extinAux.setAccion(periodo);
            extinAux.setEstado("M");
            extinAux.setFechaRevision(new Date());
            // When the update reports stored rows, the technical-data template lines for "EX" are
            // filled from this extinguisher, and the result is set to RESULT_OK.
            if(DataContext.getOTPCI().update(extinAux) > 0){
                DataContext.getPlantillasDatosTecnicos().updateLineasParte(
                        DataContext.getPlantillasDatosTecnicos().fill("EX", extinAux, "EX"));
                setResult(RESULT_OK);                       
            }
            DataContext.getOTPCI().update(extinAux);
        }
        loadExtintores(true);  
    }
                            
    /**
     * Same structure as loadExtintores for BIES, minus the mark buttons, and with its own scan
     * request code.
     */
    private void loadBies(boolean reloadList) {
        if (reloadList)
            bies = DataContext.getOTPCI().getEquipoOTPCIBIByPCIId(orden.getNumOT(), false); 
        final LineaEquipoAdapter<EquipoOTPCIBI> adapter = new LineaEquipoAdapter<>(this, 
                R.layout.edit_equipo_info_row, bies, linea.getFechaFin() != null, this);
        ListView lv = (ListView) findViewById(R.id.list_bies);
        if (lv != null) {
            lv.setAdapter(adapter);
            findViewById(R.id.btnAddBies).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                   editBies(0); 
                    
                }
            });
            findViewById(R.id.btnImportarDatosBies).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FichaOTPCIActivity.this);
                    builder.setMessage("¿Desea importar los bies?")
                                  .setIcon(android.R.drawable.ic_dialog_alert)
                                  .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()	{
                                  public void onClick(DialogInterface dialog, int id) {
                                      importarLineas("BI", R.layout.otpci_edit_page_bies);
                                  }
                              })
                               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                   }
                       });
                       builder.create().show();                    
                }
            });            
            final EditText filterText = (EditText) findViewById(R.id.search_box_bies);
            filterText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Tags the scan with the BIES request code so onActivityResult searches the BIES list.
            ImageButton btnBarcode = (ImageButton) findViewById(R.id.btnBarcodeBies);
            btnBarcode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final IntentIntegrator integrator = new IntentIntegrator(FichaOTPCIActivity.this);
                    integrator.setRequestCode(CB_BIE_REQUEST_CODE);
                    integrator.initiateScan();
                } 
            });
            final Spinner spinFilter = (Spinner) findViewById(R.id.bie_filtro);
            int filtro = spinFilter.getSelectedItemPosition();
            spinFilter.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    adapter.setFilterPos(arg2);
                    adapter.getFilter().filter(filterText.getText());
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
     
                }
            });
            if(filtro > 0){
                adapter.setFilterPos(filtro);
                adapter.getFilter().filter(filterText.getText());
            }                       
        }

    }  
    
    /**
     * Same structure as loadBies for detectors, with their own views and scan request code.
     */
    private void loadDetectores(boolean reloadList) {
        if (reloadList)
            detectores = DataContext.getOTPCI().getEquipoOTPCIDTByPCIId(orden.getNumOT(), false);     	
        final LineaEquipoAdapter<EquipoOTPCIDT> adapter = new LineaEquipoAdapter<>(this, 
                R.layout.edit_equipo_info_row, detectores, linea.getFechaFin() != null, this);
        ListView lv = (ListView) findViewById(R.id.list_detectores);
        if (lv != null) {
            lv.setAdapter(adapter);
            findViewById(R.id.btnAddDetector).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                   editDetector(0);                    
                }
            });
            findViewById(R.id.btnImportarDatosDetectores).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FichaOTPCIActivity.this);
                    builder.setMessage("¿Desea importar los detectores?")
                                  .setIcon(android.R.drawable.ic_dialog_alert)
                                  .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()	{
                                  public void onClick(DialogInterface dialog, int id) {
                                      importarLineas("DT", R.layout.otpci_edit_page_detectores);
                                  }
                              })
                               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                   }
                       });
                       builder.create().show();                    
                }
            });              
            final EditText filterText = (EditText) findViewById(R.id.search_box_detector);
            filterText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            ImageButton btnBarcode = (ImageButton) findViewById(R.id.btnBarcodeDetectores);
            btnBarcode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final IntentIntegrator integrator = new IntentIntegrator(FichaOTPCIActivity.this);
                    integrator.setRequestCode(CB_DET_REQUEST_CODE);
                    integrator.initiateScan();
                } 
            });
            final Spinner spinFilter = (Spinner) findViewById(R.id.det_filtro);
            int filtro = spinFilter.getSelectedItemPosition();
            spinFilter.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    adapter.setFilterPos(arg2);
                    adapter.getFilter().filter(filterText.getText());
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
     
                }
            });
            if(filtro > 0){
                adapter.setFilterPos(filtro);
                adapter.getFilter().filter(filterText.getText());
            }                       
        }    
    }
           
    /**
     * Same structure for pressure groups, with their own views and scan request code.
     */
    private void loadGruposPresion(boolean reloadList) {
        if (reloadList)
            gruposPresion = DataContext.getOTPCI().getEquipoOTPCIGAByPCIId(orden.getNumOT(), false);         
        final LineaEquipoAdapter<EquipoOTPCIGA> adapter = new LineaEquipoAdapter<>(this, 
                R.layout.edit_equipo_info_row, gruposPresion, linea.getFechaFin() != null, this);
        ListView lv = (ListView) findViewById(R.id.list_gpresion);
        if (lv != null) {
            lv.setAdapter(adapter);
            findViewById(R.id.btnAddGPresion).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                   // The add button passes -1 as the id, where the other equipment pages pass 0.
                   editGrupoPresion(-1);                    
                }
            });
            findViewById(R.id.btnImportarDatosGPresion).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FichaOTPCIActivity.this);
                    builder.setMessage("¿Desea importar los grupos de abastecimiento?")
                                  .setIcon(android.R.drawable.ic_dialog_alert)
                                  .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()	{
                                  public void onClick(DialogInterface dialog, int id) {
                                      importarLineas("GRP", R.layout.otpci_edit_page_grupos_presion);
                                  }
                              })
                               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                   }
                       });
                       builder.create().show();                    
                }
            });              
            final EditText filterText = (EditText) findViewById(R.id.search_box_gpresion);
            filterText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            ImageButton btnBarcode = (ImageButton) findViewById(R.id.btnBarcodeGPresion);
            btnBarcode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final IntentIntegrator integrator = new IntentIntegrator(FichaOTPCIActivity.this);
                    integrator.setRequestCode(CB_GRP_REQUEST_CODE);
                    integrator.initiateScan();
                } 
            });
            final Spinner spinFilter = (Spinner) findViewById(R.id.gpresion_filtro);
            int filtro = spinFilter.getSelectedItemPosition();
            spinFilter.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    adapter.setFilterPos(arg2);
                    adapter.getFilter().filter(filterText.getText());
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
     
                }
            });
            if(filtro > 0){
                adapter.setFilterPos(filtro);
                adapter.getFilter().filter(filterText.getText());
            }            
        }
    }
        
    /**
     * Keeps the two "finished" checkboxes in step and sets the incidence from them: checked gives
     * 0 and unchecked gives 1, and the spinner is moved to match.
     */
    private final CompoundButton.OnCheckedChangeListener finalizadoListener = 
    		new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox otherCB = (CheckBox) buttonView.getTag();
                if (otherCB != null) {
                    // The listener is removed while the other box changes, otherwise its own
                    // callback would fire and bounce the change back.
                    otherCB.setOnCheckedChangeListener(null);
                    otherCB.setChecked(isChecked);
                    otherCB.setOnCheckedChangeListener(this);
                    linea.setIncidenciaFirma(isChecked ? 0 : 1);     
                    ViewUtils.setSpinnerItem(FichaOTPCIActivity.this, 
                            R.id.incidencia_firma, linea.getIncidenciaFirma());    
                }
            }
        };
 
    /**
     * Clears an existing customer signature when the incidence moves from 0 to another option,
     * because validateModel rejects a customer signature with a non-zero incidence.
     */
    private class IncidenciaItemSelectedListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Compares the line's stored incidence with the new position, so the check runs before
            // updateModel copies the new choice into the line.
            if (linea.getIncidenciaFirma() == 0 && position > 0) {
            	if (linea.getFechaFirmaCliente() != null) {
	                linea.setFechaFirmaCliente(null);
	                // Must match the customer signature path built in loadFirmas, or the wrong
	                // file would be deleted and shown.
	                final String file = Company.getRootPath() + "/otspci/O" + linea.getCodigoOperario() + "_" + linea.getId();
	                Storage.deleteFirma(file);
	                ViewUtils.fillImage(FichaOTPCIActivity.this, 
	                		R.id.sign_customer, file); 
            	}                
            }            
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
           
        }
        
    }
    
    private final IncidenciaItemSelectedListener incidenciaFirmaListener = 
    		new IncidenciaItemSelectedListener();
    	
    
	private void loadFirmas() {
        final String orderId = Company.getRootPath() + "/otspci/O" + linea.getCodigoOperario();
        final String lineaOtId = String.valueOf(linea.getId());		
		final View view = findViewById(R.id.sign_customer);
		if (view != null) {	
	        // The second-operator controls appear only when that option is on; the spinner lists
	        // users of the same branch, plus a "Ninguno" entry added at the end.
	        if (DorderelApplication.isSegundoOperario()) {
	            ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);                
	            ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);  
	            ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);      
	            ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);                  
	            final Spinner spinner = (Spinner) findViewById(R.id.select_operario2);
	            if (spinner != null) {
	                UserSpinAdapter adapter;
	                // The adapter is built only on the first visit, so later visits keep the list
	                // and only move the selection to the stored second operator.
	                if (spinner.getAdapter() == null) {
	                    final List<User> usuarios = DataContext.getUsers().getAllBySameDelegacion(linea.getCodigoOperario());
	                    User user = new User();
	                    user.setName("Ninguno");
	                    usuarios.add(user);
	                    adapter = new UserSpinAdapter(
	                            this, android.R.layout.simple_spinner_item, usuarios);          
	                    spinner.setAdapter(adapter);
	                } else
	                    adapter = (UserSpinAdapter) spinner.getAdapter();          
	                ViewUtils.setSpinnerItem(this, R.id.select_operario2,
	                        adapter.getPosition(linea.getCodigoOperario2()));
	                
	            }
	        }                                     			
	        // Signatures can be captured only while editable; the images are shown either way.
	        if (isEditable)	{
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showFirma(orderId + "_" + lineaOtId, SIGNATURE_CUSTOMER_ACTIVITY);
					}
				});
				findViewById(R.id.sign_operario1).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showFirma(orderId + "_OP1_" + lineaOtId, SIGNATURE_OPERARIO_ACTIVITY);
					}
				});   
				findViewById(R.id.sign_operario2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showFirma(orderId + "_OP2_" + lineaOtId, SIGNATURE_OPERARIO2_ACTIVITY);
					}
				});                                
	        }
			
			// Images are loaded again on each call, so a signature captured in SignatureActivity
			// appears when loadFirmas runs after the result.
			ViewUtils.fillImage(this, R.id.sign_customer, orderId + "_" + lineaOtId);
			ViewUtils.fillImage(this, R.id.sign_operario1, orderId + "_OP1_" + lineaOtId);
			ViewUtils.fillImage(this, R.id.sign_operario2, orderId + "_OP2_" + lineaOtId);
		}               
	}

	/**
	 * Loads the line's photos from the store once and caches them on the line, so photos added
	 * here stay in that same list.
	 */
	private void loadFotos() {
        List<Foto> fotos = linea.getFotos();
        if (fotos == null) {
            fotos = DataContext.getFotos().getByIdLineaParteOTPCI(linea.getId());          
            linea.setFotos(fotos);
        }
		final FotosAdapter adapter = new FotosAdapter(this, fotos, deleteFotoListener);
		GridView gridview = (GridView) findViewById(R.id.fotos);
		if (gridview != null)		
			gridview.setAdapter(adapter);		

		final ImageButton btnFoto = (ImageButton) findViewById(R.id.btnFoto);
		if (btnFoto != null) {
			if (isEditable) {
				btnFoto.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// The file URI is stored before starting the camera, because the result
						// branch reads the field to find the new image.
						photoFileUri = Storage.getImageFileUri("O");
						if (photoFileUri != null) {
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
					        startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY);								
						}			            
					}
					
				});		
			} else {
				btnFoto.setVisibility(View.GONE);
			}
		}	
		
		final ImageButton btnSelectFoto = (ImageButton) findViewById(R.id.btnSelectFoto);
		if (btnSelectFoto != null) {
			if (isEditable) {
				btnSelectFoto.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Clearing the field makes the result branch use the URI returned by the
						// picker instead of an old camera target.
						photoFileUri = null;	
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, SELECT_IMAGE_ACTIVITY);	            
					}				
				});		
			} else {
				btnSelectFoto.setVisibility(View.GONE);
			}
		}			
	}
	
	/**
	 * Lists operator work entries, loaded once from the store and cached on the line; the add
	 * button is hidden when read-only.
	 */
	private void loadOperarios() {
        List<TrabajoOperario> operarios = linea.getTrabajosOperario();
        if (operarios == null) {
            operarios = DataContext.getTrabajosOperario().getByIdLineaOT(linea.getId());
            linea.setTrabajosOperario(operarios);
        }
        
		final TrabajosOperarioAdapter adapter = new TrabajosOperarioAdapter(this, 
                R.layout.operarios_multiple_row, operarios, isEditable, this);
		
		ListView lv = (ListView) findViewById(R.id.list_operarios);
		if (lv != null) {
			lv.setAdapter(adapter);
			
			if (isEditable) {
				final View btnAddOperario = findViewById(R.id.btnAddOperario);
				btnAddOperario.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        editTrabajoOperario(null);
					}
				});
			} else {
				findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Opens the operator-work editor with the entry's data, or empty for a new one (null); the
	 * signature file name is passed in the FIRMA extra.
	 */
	@Override
	public void editTrabajoOperario(TrabajoOperario operario) {      
        final Intent intent = new Intent(this, TrabajoOperarioActivity.class);
        String firma = null;        
        if (operario != null) {
            intent.putExtra("OPERARIO", operario.getCodigoOperario());
            intent.putExtra("NOMBRE", operario.getNombre());
            if (operario.getFechaInicio() != null)
                intent.putExtra("INICIO", operario.getFechaInicio().getTime());
            if (operario.getFechaFin() != null)            
                intent.putExtra("FIN", operario.getFechaFin().getTime());
            intent.putExtra("TIEMPO_COMPLETO", operario.isTiempoCompleto());
            firma = operario.getFirma();        
        }
        // With no stored signature, a name is built from the next index; for example with two
        // entries already present it ends in _TO3_<lineId>.
        if (StringUtils.isEmpty(firma)) {
            final String orderId = Company.getRootPath() + "/otspci/O" + linea.getCodigoOperario();
            final String lineaOtId = String.valueOf(linea.getId());        
        
            int num = linea.getTrabajosOperario() == null ? 0 : linea.getTrabajosOperario().size();
            num++;
            firma = orderId + "_TO" + String.valueOf(num) + "_" + lineaOtId;  
        }
        intent.putExtra("FIRMA", firma);
		startActivityForResult(intent, TRABAJOS_OPERARIO_ACTIVITY);		
	}
	
	/**
	 * Opens the signature screen for one file id, titled with the order number and the current
	 * date and time.
	 */
	private void showFirma(String fileId, int requestid) {
        // Reads the screen first, so the incidence just chosen is the one checked; a customer
        // signature is refused whenever incidence is above 0.
        updateModel();        
	    if (requestid == SIGNATURE_CUSTOMER_ACTIVITY && linea.getIncidenciaFirma() > 0) {
	        Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();	    
	        return;
	    }
	    
        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();	    
	    String title  = String.format("N\u00BA de OT %s, en fecha %s",	                             
	                                    orden.getNumOT(),
	                                    dateTimeFormat.format(new Date()));
	    final Intent intent = new Intent(this, SignatureActivity.class);
        Bundle bundle = new Bundle(); 
        bundle.putString("file_id", fileId);
        bundle.putString("PARAM_TITLE", title);
        intent.putExtras(bundle);           
		startActivityForResult(intent, requestid);					
	}
	
	/**
	 * Routes every child result by request code: scans open the matching equipment editor, editors
	 * reload their list, signatures stamp their date, and photos are added to the line.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);		
		switch (requestCode) {
        // The default request code of the zxing IntentIntegrator, used by the
        // extinguisher scan.
        case IntentIntegrator.REQUEST_CODE:
            // The library's default code is passed to the parser, so results that came back under
            // the custom codes are still accepted.
            IntentResult barcodeResultEX = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
            final BarcodeInfo barcodeInfoEX = new BarcodeInfo(barcodeResultEX);
            if (barcodeInfoEX.isValid()) {
                String cb = barcodeInfoEX.getBarcode();
                for(EquipoOTPCIEX extAux : extintores){
                    // Carlos and Atp match on the label number; every other company matches the
                    // trimmed code or plate number, and the first match opens its editor.
                    if (!Company.isCarlos() && !Company.isAtp()) {
                        if (StringUtils.isEquals(cb, StringUtils.trim(extAux.getCodigo()))
                                || StringUtils.isEquals(cb, StringUtils.trim(extAux.getNumPlaca()))) {
                            editExtintor(extAux.getId());
                            break;
                        }
                    } else if (StringUtils.isEquals(cb, extAux.getNumeroEtiqueta())) {
                        editExtintor(extAux.getId());
                        break;
                    }
                }
            } else
                Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
            break;
        case CB_BIE_REQUEST_CODE:
            // Parsed with the default code for the same reason as the extinguisher case.
            IntentResult barcodeResult = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
            final BarcodeInfo barcodeInfoBI = new BarcodeInfo(barcodeResult);
            if (barcodeInfoBI.isValid()) {
                String cb = barcodeInfoBI.getBarcode();                                                       
                for(EquipoOTPCIBI biesAux : bies){
                    // A BIES matches on its trimmed code unless the company is Carlos, and on its
                    // label number for Carlos or Atp; Atp therefore matches on either.
                    if ((!Company.isCarlos() && StringUtils.isEquals(cb, StringUtils.trim(biesAux.getCodigo())))
                            || (Company.isAtp() && StringUtils.isEquals(cb, StringUtils.trim(biesAux.getCodigo())))
                            || (Company.isCarlos() && StringUtils.isEquals(cb, biesAux.getNumeroEtiqueta()))
                            || (Company.isAtp() && StringUtils.isEquals(cb, biesAux.getNumeroEtiqueta()))) {
                        editBies(biesAux.getId());
                        break;
                    }
                 } 
            }  else 
                Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();           
            break;   
        case CB_DET_REQUEST_CODE:
            IntentResult barcodeResult5 = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
            final BarcodeInfo barcodeInfoDT = new BarcodeInfo(barcodeResult5);
            if (barcodeInfoDT.isValid()) {
                // Every detector whose trimmed code or label number equals the scan opens the
                // editor, because the loop has no break.
                for(EquipoOTPCIDT detAux : detectores){
                    if ((StringUtils.isEquals(barcodeInfoDT.getBarcode(),
                            StringUtils.trim(detAux.getCodigo()))) || StringUtils.isEquals(barcodeInfoDT.getBarcode(), detAux.getNumeroEtiqueta())){
                        editDetector(detAux.getId());
                    }
                }
            } else 
                Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show(); 
            break;   
        case CB_GRP_REQUEST_CODE:
            final BarcodeInfo barcodeInfoGA = new BarcodeInfo(IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent));
            if (barcodeInfoGA.isValid()) {
                // Pressure groups match only on their trimmed code, and the first match opens its
                // editor.
                for(EquipoOTPCIGA grupoAux : gruposPresion){
                    if (StringUtils.isEquals(barcodeInfoGA.getBarcode(), StringUtils.trim(grupoAux.getCodigo()))) {
                        editGrupoPresion(grupoAux.getId());
                        break;
                    }
                }
            } else 
                Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show(); 
            break;   
		// Child editors store their own changes, so after RESULT_OK the list is only reloaded from
		// the store.
		case EXTINTORES_ACTIVITY:{ 	
			if (resultCode == RESULT_OK)
                loadExtintores(true);
			}
			break;	
		case BIES_ACTIVITY:{ 	
			if (resultCode == RESULT_OK)
                loadBies(true);
			}
			break;
		case DETECTOR_ACTIVITY:{ 	
			if (resultCode == RESULT_OK)
                loadDetectores(true);
			}
			break;		
		case GRUPO_PRESION_ACTIVITY:{ 	
			if (resultCode == RESULT_OK)
                loadGruposPresion(true);
			}
			break;
		// FichaObservacionesActivity returns the photo id and its new text; an id of -1, the
		// default when the extra is missing, is ignored by asignaObservacionesFoto.
		case OBSERVACIONES_FOTO_ACTIVITY:{ 	
			if (resultCode == RESULT_OK && intent != null)
				asignaObservacionesFoto(
					intent.getIntExtra("PARAM_RESULT_ID", -1), 
					intent.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
			}
			break;
		// A completed signature stamps now on the matching date field; validateModel checks those
		// dates, not the image files.
		case SIGNATURE_OPERARIO_ACTIVITY:
		case SIGNATURE_OPERARIO2_ACTIVITY:
		case SIGNATURE_CUSTOMER_ACTIVITY:
			if (resultCode == RESULT_OK) {
			    if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
			        linea.setFechaFirmaCliente(new Date());
			    } else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
			        linea.setFechaFirmaOperario(new Date());
			    } else {
			        linea.setFechaFirmaOperario2(new Date());
			    }
				loadFirmas();
			}
			break;
		// Both photo sources share this branch; a result that is not OK, including a cancelled
		// pick, shows the failure toast.
		case CAPTURE_IMAGE_ACTIVITY:
		case SELECT_IMAGE_ACTIVITY:
			 if (resultCode == RESULT_OK) {
		            // Gallery results carry the image URI in the intent; camera results rely on
		            // the field set before launch.
		            if (requestCode == SELECT_IMAGE_ACTIVITY && intent != null)
		            	photoFileUri = intent.getData();
		            
		            if (photoFileUri != null) {
		            	// Gallery URIs are resolved to a file path through Storage, while the
		            	// camera URI's encoded path is used as is.
		            	String path = (requestCode == SELECT_IMAGE_ACTIVITY) ?
		            			Storage.getRealPathFromURI(this, photoFileUri) :
		            			photoFileUri.getEncodedPath();
		                Foto foto = Foto.create(linea);
		                foto.setNombre(path);
		                foto.setNumInspeccion(orden.getNumOT());	
		                foto.setCodigoAparato(orden.getCodigoAparato());	                		                		                
		                // Relies on loadFotos having set the line's photo list, which it does when
		                // the photo page is built, before its buttons can start this request.
		                linea.getFotos().add(foto);		 
						loadFotos();
		            } 
		        } else {
		            // This toast covers every non-OK result, so it also appears when the user just
		            // backs out.
		            Toast.makeText(this, 
		            		"No se ha podido realizar la foto!", 
		            		Toast.LENGTH_LONG).show();
		        }			
			break;    
		}
	}
	
	/**
	 * Sets the observation text on the photo with the given id and stores it; ids of 0 or below
	 * are ignored.
	 */
	private void asignaObservacionesFoto(int fotoId, String observaciones) {
		if (fotoId <= 0)
			return;
		
		// Makes sure the photo list is loaded before searching it.
		loadFotos();
        if (linea.getFotos() == null)
            return;
		for(Foto foto : linea.getFotos()) {
			if (foto.getId() == fotoId) {
				foto.setObservaciones(observaciones);
				DataContext.getFotos().update(foto);
				return;
			}
		}
	}
	
	/**
	 * Copies every editable field into the line, using the line's current value as the default for
	 * each; showFirma, saveModel, onSaveInstanceState and tab changes call it before reading the
	 * line.
	 */
	private void updateModel() {
        linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, linea.getEmailPDA()));
        linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, linea.isImprimirFotos()));
        linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));
        linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
        linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
		linea.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion()));
		linea.setFirmante(ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));
		linea.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, linea.getPisoFirmante()));
        linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));
        // A null selection clears the second operator code.
        User operario2 = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);      
        linea.setCodigoOperario2(operario2 == null ? null : operario2.getUsername());
        // Read after the general observations field, so where the SYL field supplies a value it
        // replaces the one read above.
        linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda_SYL, linea.getObservaciones())); 
        if (Company.isCarlos())
            orden.setIdent(ViewUtils.getStringView(this, R.id.etIdentificacion, orden.getIdent()));     
	}
	
	/**
	 * Offers the device's client contacts and copies the chosen name and floor into the signer
	 * fields; contacts are loaded once, cached on the device, and any exception is logged.
	 */
	private void selectContacto() {		
    	try {
    		if (this.aparato == null)
    			return;
    		List<Contacto> contactos = aparato.getContactos();
    		if (contactos == null) {
    			contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
    			aparato.setContactos(contactos);
    		}
    		if (contactos == null || contactos.isEmpty()) {
    			Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
    			return;
    		}
            final String[] items = StringUtils.getContactosFriendlyList(contactos);
                      
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_contacto);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int item) {
		        	final Contacto contacto = aparato.getContactos().get(item);
					linea.setFirmante(contacto.getNombre());
					linea.setPisoFirmante(contacto.getPiso());
                    loadModel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();    			
		} catch (Exception e) {
			Log.e(TAG, e);			
		} 
	}

	/**
	 * Collects every rule broken by the line into one message shown in a single toast, and returns
	 * true only if none failed.
	 */
	private boolean validateModel() {
		final int incidenciaFirma = linea.getIncidenciaFirma();
        boolean clienteAusente = (incidenciaFirma == 2);
		boolean firmanteVacio = StringUtils.isEmpty(linea.getFirmante());
		boolean pisoVacio = StringUtils.isEmpty(linea.getPisoFirmante());
        String msg = "";
        boolean error = false;
		// Signer rules apply only to finished lines with incidence 0, 1 or 2; for example
		// incidence 0 with an empty signer and no customer signature yields both messages, if the
		// app asks for the signer and the company is not Soler.
		if (incidenciaFirma < 3 && linea.isFinalizado()) {
		    boolean pedirFirmante = DorderelApplication.isPedirFirmante(incidenciaFirma);
		    boolean pedirPiso = DorderelApplication.isPedirPiso(incidenciaFirma);
            boolean pideFirmaCliente = (incidenciaFirma == 0);
            boolean isIncidenciaUno = (incidenciaFirma == 1);
        	if (pedirFirmante && firmanteVacio && pideFirmaCliente) {
        		msg = "Debe especificar un firmante!\n";
        		error = true;
        	}
        	// The floor is required for incidence 0 or 1, when the app asks for it.
        	if (pedirPiso && pisoVacio && (pideFirmaCliente || isIncidenciaUno)) {
        		msg += "Debe especificar un piso del firmante!\n";
        		error = true;
        	} 
            if (!Company.isSoler() && 
            		linea.getFechaFirmaCliente() == null && pideFirmaCliente) {
                msg += "Falta la firma del cliente!\n";
                error = true;
            }
            // With any incidence other than 0, a customer signature or a signer name is rejected.
            if (!pideFirmaCliente && linea.getFechaFirmaCliente() != null) {
                msg += "No puede existir firma de cliente si está ausente!\n";
                error = true;
            }
            if (!pideFirmaCliente && !firmanteVacio) {
                msg += "No puede existir firmante si está ausente!\n";
                error = true;
            }
        }
        // The operator signature is required unless the company is Beltran or RamaseGa, or the
        // incidence is 2.
        if (!Company.isBeltran() && !Company.isRamaseGa() && linea.getFechaFirmaOperario() == null && !clienteAusente) {
            msg += "Falta la firma del operario!\n";
            error = true;
        }
        // The end may not be before the start; an unset end is skipped, and saveModel fills it
        // only after validation.
        if (linea.getFechaFin() != null && linea.getFechaFin().getTime() < linea.getFechaInicio().getTime()) {		        	
            msg += "La fecha fin no puede ser inferior a la de inicio!\n";
            error = true;        	
        }        
        // The travel time may not be after the start time.
        if (linea.getFechaDesplazamiento() != null && linea.getFechaDesplazamiento().getTime() > linea.getFechaInicio().getTime()) {                     
            msg += getResources().getText(R.string.msg_invalid_fecha_desplazamiento) + "\n";
            error = true;          
        } 	    
        
        // A second operator must differ from the main one and must have signed.
        if (!StringUtils.isEmpty(linea.getCodigoOperario2())) {
            if (StringUtils.isEquals(linea.getCodigoOperario(), linea.getCodigoOperario2())) {
                msg += "El segundo operario no puede ser el mismo que el operario principal!\n";
                error = true;                
            }
            if (linea.getFechaFirmaOperario2() == null) {
                msg += "Falta la firma del segundo operario!\n";
                error = true;                
            }
        }
        if (Company.isYelamos() && linea.getFechaDesplazamiento() == null) {                     
            msg += getResources().getText(R.string.msg_req_fecha_desplazamiento) + "\n";
            error = true;          
        }         
        // Because && binds tighter than ||, Omega lines with a device and incidence other than 2
        // fail when the first mark is missing and avisos marking is on, or the second is missing
        // and finishing by code is on.
        if (!StringUtils.isEmpty(orden.getCodigoAparato()) && Company.isOmega() && !clienteAusente &&
                (linea.getTipoMarcaje() == null && DorderelApplication.isMarcajeAvisos() || 
                linea.getTipoMarcaje2() == null && DorderelApplication.isFinalizarAvisosPorCB())) {                     
            msg += getResources().getText(R.string.msg_req_cb) + "\n";
            error = true;          
        }         
        
        
        if (error)
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		return !error;
	}
	
	/**
	 * Reads the screen, validates, fills derived fields, then writes order, line and all four
	 * lists; returns false without writing anything when validation fails.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel())
			return false;
        // Clears the transfer date, which onCreate set to the start time for new lines, before the
        // line is stored.
        linea.setFechaTraspaso(null);
        // An unset end time becomes now, which makes the line read-only the next time it is
        // opened.
        if (linea.getFechaFin() == null)
            linea.setFechaFin(new Date());
        // Only a finished line copies its end time onto the order.
        if (linea.isFinalizado()) {
            orden.setFechaFin(linea.getFechaFin());
        }
        if (Company.isSyl())
            orden.setObservaciones(linea.getObservaciones());
        if (Company.isSyl()){
            if(StringUtils.length(extintoresAEliminar) > 0)
                orden.setIdExtintoresEliminados(extintoresAEliminar);
        }

        // The order is written first, then the line and the equipment lists, and a tracking event
        // closes the save.
        DataContext.getOTPCI().update(orden);     
        DataContext.getOTPCI().update(linea);
        DataContext.getOTPCI().update(extintores);   
        DataContext.getOTPCI().update(bies);    
        DataContext.getOTPCI().update(detectores); 
        DataContext.getOTPCI().update(gruposPresion);    
        TrackerService.Track(this, "O2", linea.getId());
		return true;
	}

	/**
	 * Removes the line only if it was created on this screen, so stored lines are kept as they
	 * are.
	 */
	private void discardModel() {
        if (isNewLine) {        
            DataContext.getOTPCI().deleteLineaParte(linea);
        }
	}
        
    /**
     * Long press on a photo opens an options list; views without a photo tag return false, so the
     * press is not consumed.
     */
    private final OnLongClickListener deleteFotoListener = new OnLongClickListener() {
    	
        public boolean onLongClick(View view) {
			if (view.getTag() == null)
				return false;		
        	final Foto foto = (Foto)view.getTag();
        	final AlertDialog.Builder builder = new AlertDialog.Builder(FichaOTPCIActivity.this);
			builder.setTitle(R.string.opciones_foto)
			.setItems(isEditable ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if ((which == 0 && isEditable)) {
						final Intent intent = new Intent(FichaOTPCIActivity.this, FichaObservacionesActivity.class);
                        intent.putExtra("PARAM_TITLE", "Observaciones foto");
						intent.putExtra("PARAM_ID", foto.getId());
						intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
						startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
						return;
					}
					// Position 1 when editable, or 0 in either mode after the first check, opens
					// the image; so which==1 can reach the last branch only in read-only mode.
					if ((which == 1 && isEditable) || which == 0) {
						ViewUtils.openImageWithDefaultViewer(FichaOTPCIActivity.this, foto.getNombre());
						return;
					}
					if (which == 2 && isEditable) {
                        linea.getFotos().remove(foto);
                        if (foto.getId() > 0)
                            DataContext.getFotos().delete(foto);
                        loadFotos();
						return;
					}
                    // In read-only mode, position 1 marks the photo as not sent, matched on its
                    // "id" column.
                    if (which == 1) {
                        DataContext.getFotos().markAsNotSended("id", foto.getId());
                        return;
                    }					
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					 dialog.cancel();
				}
			});
			builder.create().show();
			return true;
        }
    };	
	
	/**
	 * Supplies the device code to ICodigoAparato users, taken from the order.
	 */
	@Override
	public String getCodigoAparato() {
		return orden.getCodigoAparato();
	}



    /**
     * Routes a selected row to the editor for its concrete equipment type.
     */
    @Override
    public void onEquipoSelected(IEquipo item) {
        if (item instanceof EquipoOTPCIEX)
            editExtintor(item.getId());
        else if (item instanceof EquipoOTPCIBI)
            editBies(item.getId());
        else if (item instanceof EquipoOTPCIDT)
            editDetector(item.getId()); 
        else if (item instanceof EquipoOTPCIGA)
            editGrupoPresion(item.getId());        
    }


    /**
     * Deletes the item, rebuilds the current tab from the store, and for SYL records stored
     * extinguisher ids so the removal reaches the order at save.
     */
    @Override
    public void onEquipoRemove(IEquipo item) {
        DataContext.getOTPCI().delete(item);
        loadLayout(true);
        if (item instanceof EquipoOTPCIEX) {
            // Only ids above 0 are recorded; the first id is added without a comma, and each later
            // one with a leading comma.
            if (Company.isSyl() && item.getId() > 0) {
                if(StringUtils.length(extintoresAEliminar) > 0)
                    extintoresAEliminar += "," + item.getId();
                else
                    extintoresAEliminar = "" + item.getId();
            }
        }    
        Log.e(TAG, "OK");        
    }

	/**
	 * Opens the extinguisher editor; id 0 asks for a new one, PARAM_REAONLY follows the editable
	 * flag, and the order number ties it to this order.
	 */
	private void editExtintor(int id){		
	    Intent vIntent = new Intent(this,FichaExtintorActivity.class);
	    vIntent.putExtra("ID", id);
        vIntent.putExtra("PARAM_REAONLY", !isEditable);
        vIntent.putExtra("PARAM_ID_PCI", orden.getNumOT());
        startActivityForResult(vIntent, EXTINTORES_ACTIVITY)   ;
	}

    @Override
    public void onExtintorSelected(EquipoOTPCIEX otpci) {
        editExtintor(otpci.getId());
    }


    /**
     * Deletes the extinguisher from the store and rebuilds its page from the store.
     */
    @Override
    public void onExtintorRemove(EquipoOTPCIEX otpci) {
        DataContext.getOTPCI().delete(otpci); 
        loadExtintores(true);
    }

    private void editBies(int id){
        Intent vIntent = new Intent(this,FichaBiesActivity.class);
        vIntent.putExtra("ID", id);
        vIntent.putExtra("PARAM_REAONLY", !isEditable);
        vIntent.putExtra("PARAM_ID_PCI", orden.getNumOT());
        startActivityForResult(vIntent, BIES_ACTIVITY)   ;
    }

    @Override
    public void onBiesSelected(EquipoOTPCIBI otpci) {
        editBies(otpci.getId());
    }


    @Override
    public void onBiesRemove(EquipoOTPCIBI otpci) {
        DataContext.getOTPCI().delete(otpci); 
        loadBies(true);
    }


    @Override
    public void onDetectorSelected(EquipoOTPCIDT otpci) {
        editDetector(otpci.getId()); 
    }


    @Override
    public void onDetectorRemove(EquipoOTPCIDT otpci) {
        DataContext.getOTPCI().delete(otpci); 
        loadDetectores(true);        
    }
    
    private void editDetector(int id){        
        Intent vIntent = new Intent(this,FichaDetectorActivity.class);
        vIntent.putExtra("PARAM_REAONLY", !isEditable);
        vIntent.putExtra("ID", id);
        vIntent.putExtra("PARAM_ID_PCI", orden.getNumOT());
        startActivityForResult(vIntent, DETECTOR_ACTIVITY)   ;
    }

    @Override
    public void onGrupoPresionSelected(EquipoOTPCIGA otpci) {
        editGrupoPresion(otpci.getId()); 
    }


    @Override
    public void onGrupoPresionRemove(EquipoOTPCIGA otpci) {
        DataContext.getOTPCI().delete(otpci); 
        loadGruposPresion(true);        
    }
    
    private void editGrupoPresion(int id){
        Intent vIntent = new Intent(this,FichaGrupoPresionActivity.class);
        vIntent.putExtra("PARAM_REAONLY", !isEditable);
        vIntent.putExtra("ID", id);
        vIntent.putExtra("PARAM_ID_PCI", orden.getNumOT());
        startActivityForResult(vIntent, GRUPO_PRESION_ACTIVITY)   ;
    }   
    
    /**
     * Runs the server import for one equipment type off the UI thread, then reloads the list
     * chosen by the given layout id on the UI thread.
     */
    private void importarLineas(final String item, final int layoutId){
        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {                           

			@Override
			protected Integer doInBackground(String... params) {
                SyncData syncData = new SyncData(FichaOTPCIActivity.this);
                // Calls the order sync for this order id, limited to the given equipment code.
                return syncData.checkOTPCIs(true, orden.getId(), item, false); 
			}

            @Override
            protected void onPostExecute(Integer rowsAffected) {
               // Only the four equipment layouts are reloaded; any other id leaves the screen
               // unchanged.
               if(layoutId == R.layout.otpci_edit_page_extintores)
                   loadExtintores(true); 
               else if(layoutId == R.layout.otpci_edit_page_bies)
                   loadBies(true);
               else if(layoutId == R.layout.otpci_edit_page_detectores)
                   loadDetectores(true);
               else if(layoutId == R.layout.otpci_edit_page_grupos_presion)
                   loadGruposPresion(true);
            }
        };
        task.execute(orden.getNumOT());   
    }  
    
	/**
	 * Action bar button that starts the confirm-and-save flow; onCreate adds it only when the line
	 * is editable.
	 */
	private class SaveOrdenTrabajoAction extends AbstractAction {
		public SaveOrdenTrabajoAction() {
			super(R.drawable.ic_menu_edit);
		}		
		
		@Override
		public void performAction(View view) {
			doAccept();			
		}
	}	
	
	/**
	 * Action bar button that opens the map for the device; onCreate adds it only for Atp when the
	 * device record exists.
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
     * Action bar button that starts the cancel flow; onCreate always adds it.
     */
    private class CancelOrdenTrabajoAction extends AbstractAction {

        public CancelOrdenTrabajoAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }
        
        @Override
        public void performAction(View view) {
            doCancel();
        }
    }    
    
    /**
     * Runs the equipment sync with the order as its tag; when it finishes, the four lists are
     * reloaded from the store and the summary counts are refreshed, and any exception is logged.
     */
    private void DownloadEquipos(){
        try{
            SyncTask task = new SyncTask(this,"Sincronizando equipos...",new OnSyncTaskEvent(){
    
                @Override
                public void onFinish() {
                    extintores = DataContext.getOTPCI().getEquipoOTPCIEXByPCIId(orden.getNumOT(), false);    
                    bies = DataContext.getOTPCI().getEquipoOTPCIBIByPCIId(orden.getNumOT(), false);
                    detectores = DataContext.getOTPCI().getEquipoOTPCIDTByPCIId(orden.getNumOT(), false);
                    gruposPresion = DataContext.getOTPCI().getEquipoOTPCIGAByPCIId(orden.getNumOT(), false); 
                    loadEquipos();           
                }
            });
            task.setTag(orden);
            task.execute(Integer.valueOf(33));
        } catch(Exception e) {
            Log.e("FichaEngraseActivity", e);
        } 
    } 
    
    /**
     * Opens the map screen with the device code; does nothing when the device record is missing.
     */
    private void doMapView(){
        if (aparato == null)
            return;
        Intent intent = new Intent(this, MapViewActivity.class);         
        intent.putExtra("codigoAparato", aparato.getCodigoAparato());
        startActivity(intent);
    }       
    
}
