/*
 * Lets an operator fill in and save one security study (EstudioSeguridad) for one appliance
 * (Aparato). onCreate loads the study by id, first from saved state and then from the intent, or
 * creates and stores a new one. It then builds a tabbed ViewPager whose pages depend on the
 * Company flags. loadModel copies the study and appliance into whatever views exist, and
 * updateModel copies them back; page changes, resumes and dialog results run these in that order.
 * Each tab loads its own content (checklist, signatures, photos) when it is selected. Saving runs
 * doAccept, saveModel (update and validate), an optional confirmation, saveModel1 (an optional NFC
 * check through request 500) and finally saveModelAfterNFC, which persists and finishes.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.ChecklistEstudioSeguridadAdapter;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PlantillaViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.EstudioSeguridad;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.AlarmaOperarioAction;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.SOSOperarioAction;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowServicioOnlineAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class FichaEstudioSeguridadActivity extends Activity implements ICodigoAparato {
	private static final String TAG = "FichaEstudioSeguridadActivity";
	
	/**
	 * Parallel arrays: page i uses layout CONTENT_VIEWS[i] with title CONTENT_TITLES[i], so both
	 * must keep the same length and order. onPageSelected picks its loader by layout id rather
	 * than by index.
	 */
	private static final int[] CONTENT_VIEWS = new int[] { R.layout.seguridad_edit_page1, R.layout.checklist_securite, R.layout.avisos_edit_page6, R.layout.estudio_seguridad_edit_firmas, R.layout.fotos_list };
	private static final int[] CONTENT_TITLES = new int[] { R.string.estudio_seguridad, R.string.checklist, R.string.observaciones, R.string.firmas, R.string.fotos };

	/**
	 * Base page set when the technical template is on; onCreate always appends the signatures page
	 * and then the photos page after these.
	 */
	private static final int[] CONTENT_VIEWS_PLA_TEC = new int[] { R.layout.seguridad_edit_page1, R.layout.avisos_edit_page6 };
	private static final int[] CONTENT_TITLES_PLA_TEC = new int[] { R.string.estudio_seguridad, R.string.observaciones };

	/**
	 * Single-page base set for one variant; onPageSelected then treats position 0 as the only page
	 * before template pages.
	 */
	private static final int[] CONTENT_VIEWS_PLA_TEC_EURO = new int[] { R.layout.seguridad_edit_page1 };
	private static final int[] CONTENT_TITLES_PLA_TEC_EURO = new int[] { R.string.estudio_seguridad };
	
	/**
	 * Request codes given to startActivityForResult. onActivityResult dispatches on them, so they
	 * must stay distinct from each other, from 900 to 902 for the date dialogs and from 500 for
	 * the NFC scan.
	 */
	private static final int   SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int   SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int   OBSERVACIONES_FOTO_ACTIVITY = 8;
	
	private static final int   CAPTURE_IMAGE_ACTIVITY = 100;
	private static final int   SELECT_IMAGE_ACTIVITY  = 99;
	
	/**
	 * Extras keys for the launching intent. PARAM_ID_SEGURIDAD is also the key under which
	 * onSaveInstanceState stores the study id.
	 */
	public final static String PARAM_ID_SEGURIDAD         = "PARAM_ID_SEGURIDAD";
	public final static String PARAM_CODIGO_APARATO       = "CODIGO_APARATO";
	public final static String PARAM_BARCODE              = "BARCODE";
	public static final String RESULT_ID 	 			  = "RESULT_ID";

    /**
     * Saved-state key only, so that a recreated activity still knows it created the record and may
     * delete it on cancel.
     */
    private final static String PARAM_IS_NEW_LINE         = "ISNEWLINE";
    		
    /**
     * Non-null once onCreate has run. aparato stays null when no appliance matches the code, so
     * every appliance access below checks it or assumes the code matched.
     */
    private EstudioSeguridad estudio;
    private Aparato aparato;
    /**
     * True when this screen created the record, including after recreation. discardModel deletes
     * the record only in that case.
     */
    private boolean isNewLine = false;
    /**
     * File the camera writes into. It is set just before the capture intent and read in
     * onActivityResult; choosing from the gallery resets it to null.
     */
    private Uri photoFileUri;
    
    /**
     * Technical template lines, filled only when the template flag is on. saveModelAfterNFC writes
     * them back under the same flag.
     */
    private List<LineaPlantillaDatosTecnicosParte> datos;

	private IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
	private PlantillaViewsAdapter viewsAdapter;

	private ViewPager pager;
	private TabPageIndicator titleIndicator;
	
	/**
	 * Labels for the checklist type spinner, built in onCreate from tiposSeguridad. The two must
	 * stay aligned by the offset of one.
	 */
	private String[] tipos;
	private List<String[]> tiposSeguridad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The simple_tabs layout supplies the action bar, the pager and the tab indicator that are
		// looked up below.
		setContentView(R.layout.simple_tabs);
		
		if (Company.isBloquearOrientacion()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		ActionBar ab = (ActionBar)findViewById(R.id.actionbar);
		ab.setTitle(R.string.main_checklist);

		// The saved state is read before the intent, so after recreation the saved id wins. The
		// intent id is only used while estudio is still null.
		if (savedInstanceState != null) {
    	    if (savedInstanceState.containsKey(PARAM_ID_SEGURIDAD)) {
    	    	int id = savedInstanceState.getInt(PARAM_ID_SEGURIDAD);
    	    	estudio = DataContext.getEstudioSeguridad().getById(id); 
    	    	isNewLine = savedInstanceState.getBoolean(PARAM_IS_NEW_LINE, isNewLine);
    	    }
		}
		
		String codigoAparato = null;

		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
				if ((estudio == null) && extras.containsKey(PARAM_ID_SEGURIDAD)) {
					int id = extras.getInt(PARAM_ID_SEGURIDAD);
					estudio = DataContext.getEstudioSeguridad().getById(id);
    	    	}
			}
		}
		
		// An appliance code from the intent takes priority; otherwise the stored record's own code
		// is used.
		if ((codigoAparato == null) && (estudio != null)) {
			codigoAparato = estudio.getCodigoAparato();
		}

		aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);

		// OR keeps a restored true value even though estudio is now non-null.
		isNewLine = isNewLine || (estudio == null);
		
		// New record defaults: the start is now, the travel date is the operator's last action
		// (cleared for one variant), the transfer date equals the start, and the record starts out
		// finished. It is stored before getId is read by the tracking and register calls and by
		// the signature and photo paths.
		if (estudio == null) {
			estudio = new EstudioSeguridad();
			
			estudio.setCodigoAparato(codigoAparato);
			estudio.setFechaInicio(new Date());
			estudio.setCodigoOperario(DorderelApplication.getCodigoOperario());
			estudio.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(DorderelApplication.getCodigoOperario(), true));
			if (Company.isVolt())
	    		estudio.setFechaDesplazamiento(null);
			estudio.setFechaTraspaso(estudio.getFechaInicio());
			estudio.setFinalizado(true);
			if (Company.isLoire() || Company.isA2P() || Company.isVolt() || Company.isELS()) {
				estudio.setIncidenciaFirma(1);
			}
			DataContext.getEstudioSeguridad().update(estudio);
			TrackerService.Track(this, "ES1", estudio.getId());

			// Opens an operator register entry of kind "T" for this study. Both saveModelAfterNFC
			// and discardModel close it with finaliza("T", id).
			DataContext.getRegistroOperarios().create(estudio.getCodigoAparato(), estudio.getCodigoOperario(), "T", String.format("%s %s", getString(R.string.main_checklist), estudio.getCodigoAparato()), estudio.getId());
		}

		// This branch reads aparato directly, so it expects an appliance to have been found for
		// the code.
		if (Company.isEDSPlantillaTecnica()) {
			datos = DataContext.getPlantillasDatosTecnicos().fill(aparato.getPlantillaEDSId(), aparato, "T", estudio.getId(), true);

			if (Company.isEuroAscenseurs()) {
				viewsAdapter = new PlantillaViewsAdapter(this, FichaEstudioSeguridadActivity.CONTENT_VIEWS_PLA_TEC_EURO, FichaEstudioSeguridadActivity.CONTENT_TITLES_PLA_TEC_EURO, datos, false);
			}
			else {
				viewsAdapter = new PlantillaViewsAdapter(this, FichaEstudioSeguridadActivity.CONTENT_VIEWS_PLA_TEC, FichaEstudioSeguridadActivity.CONTENT_TITLES_PLA_TEC, datos, false);
			}

			// Appending after the base pages gives the order: study, observations where present,
			// signatures, photos.
			viewsAdapter.addPage(R.layout.estudio_seguridad_edit_firmas, getString(R.string.firmas));
			viewsAdapter.addPage(R.layout.fotos_list, getString(R.string.fotos));
		}
		else {
			viewsAdapter = new PlantillaViewsAdapter(this, FichaEstudioSeguridadActivity.CONTENT_VIEWS, FichaEstudioSeguridadActivity.CONTENT_TITLES, false);
		}

		// Removing and then re-adding moves the signatures page to the end, behind photos.
		// Example: study, checklist, observations, signatures, photos becomes study, checklist,
		// observations, photos, signatures.
		if (Company.isMostrarPestanaFirmasAlFinal()) {
			viewsAdapter.removePage(R.layout.estudio_seguridad_edit_firmas);
			viewsAdapter.addPage(this, R.layout.estudio_seguridad_edit_firmas, R.string.firmas);
		}
		if (Company.isEuroAscenseurs()) {
			viewsAdapter.removePage(R.layout.fotos_list);
		}

		// onViewsLoaded gives the first loadModel once the page views exist. onInstatiateItem
		// disables every control on a page whenever the study already has an end date, so finished
		// studies open read-only.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			
			@Override
			public void onViewsLoaded() {
				loadModel();
			}
			
			@Override
			public void onInstatiateItem(View view, int pos) {
				if ((estudio != null) && (estudio.getFechaFin() != null)) {
					ViewUtils.enableControls(view, false);
				}
			}
		});
		
        pager = (ViewPager)findViewById(R.id.pager);
        // Keeping every page offscreen-alive means findViewById in loadModel and updateModel can
        // reach fields on any tab. With a smaller limit, pages far from the current one could be
        // destroyed and their fields would not be found.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);

        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);

        // Each page switch commits the view values to the model and reloads them before the new
        // page loads its own content, so edits made on one tab are not lost when another is
        // filled.
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updateModel();
				loadModel();

				int viewId = viewsAdapter.getPageLayoutId(position);
				if (viewId == R.layout.checklist_securite) {
					loadChecklist();
				}
				else if ( viewId == R.layout.estudio_seguridad_edit_firmas) {
					loadFirmas();
				} 
				else if (viewId == R.layout.fotos_list) {
					loadFotos();
				}
				else {
					// Other pages get template loading only from position 2 on, or from position 1
					// in the single-first-page variant. Example: position 2 calls loadPlantilla,
					// while position 1 in the default set does not.
					if (position > 1 || (Company.isEuroAscenseurs() && position > 0)) {
						viewsAdapter.loadPlantilla(FichaEstudioSeguridadActivity.this, position);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        
        // Only an unfinished study gets the save action; a finished one can only be left through
        // cancel.
        if (estudio.getFechaFin() == null) {
	        ab.setHomeAction(new SaveEstudioSeguridadAction());
        }
    	
    	if (Company.hasSOSPTI()) {
    		ab.addAction(new SOSOperarioAction("SOS"));
    		ab.addAction(new SOSOperarioAction("AYU"));
    		ab.addAction(new SOSOperarioAction("INT"));
    	}
	       
        // The tab is restored after the indicator is bound to the pager, so that setCurrentItem
        // moves both.
        if (savedInstanceState != null) {
        	int tab = savedInstanceState.getInt("tab", 0);
        	titleIndicator.setCurrentItem(tab);
        }
        
        if (Company.isEuroAscenseurs()) {
        	ab.addAction(new ShowServicioOnlineAction(this));
        }
        
        if (aparato != null) {
        	ab.addAction(new ShowMapAction());
        }
        
        tiposSeguridad = DataContext.getChecklistDefSeguridad().getTipos();
        // Slot 0 of the spinner list is an empty entry. Type i of tiposSeguridad appears at
        // spinner position i + 1, using its tipo (column 1) as its label.
        tipos = new String[tiposSeguridad.size() + 1];
        tipos[0] = "";
        for (int i = 0; i < tiposSeguridad.size(); i++) {
        	tipos[i + 1] = tiposSeguridad.get(i)[1];
        }
        
        if (Company.isClime() || Company.isTechlift() || Company.isA2P() || Company.isVolt() || Company.isEmr()) {
        	ab.addAction(new ShowOnlineAction());
        }
        
        if (Company.hasAlarmaOperario()) {
        	ab.addAction(new AlarmaOperarioAction());
        }
    	
    	// The cancel action is always present and back is swallowed by onBackPressed, so cancel
    	// and save are the ways off this screen.
    	ab.addAction(new ShowAvisosPendientesAction(this));
    	ab.addAction(new CancelEstudioSeguridadAction());
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // View values are flushed and an unfinished study is stored, because onCreate reloads the
        // record from the database by the id saved here rather than from the bundle.
        super.onSaveInstanceState(outState);
        
        updateModel();
        if ((estudio != null) && (estudio.getFechaFin() == null))
        	DataContext.getEstudioSeguridad().update(estudio);
        
        // Read back in onCreate with a default of 0.
        outState.putInt("tab", this.pager.getCurrentItem());
    	outState.putInt(PARAM_ID_SEGURIDAD, estudio.getId());
    	outState.putBoolean(PARAM_IS_NEW_LINE, isNewLine);
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the views whenever the screen returns to the front, for example after a
		// started activity closes.
		loadModel();
	}

	/**
	 * When the stored signature incidence is 0 (customer signs) and the user picks any later
	 * entry, the existing customer signature is dropped: its date is cleared, its file deleted and
	 * the image refreshed. Example: incidence 0 with a signature, user picks position 2, and the
	 * signature is removed. The check uses the model value, which updateModel has not yet
	 * replaced.
	 */
	private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (((estudio.getIncidenciaFirma() == 0) && (pos > 0)) && (estudio.getFechaFirmaCliente() != null)) {
				estudio.setFechaFirmaCliente(null);

				String path = Company.getRootPath() + "/engrases/S" + estudio.getCodigoOperario() + "_" + String.valueOf(estudio.getId());
				
				Storage.deleteFirma(path);
				ViewUtils.fillImage(FichaEstudioSeguridadActivity.this, R.id.sign_customer, path);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	
	/**
	 * Each of these action bar actions only sets its icon and forwards the tap to the matching do
	 * method.
	 */
	private class SaveEstudioSeguridadAction extends ActionBar.AbstractAction {

		public SaveEstudioSeguridadAction() {
			super(R.drawable.ic_menu_edit);
		}
		
		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	private class CancelEstudioSeguridadAction extends ActionBar.AbstractAction {

		public CancelEstudioSeguridadAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}
		
		@Override
		public void performAction(View view) {
			doCancel();
		}
	}
	
	private class ShowMapAction extends ActionBar.AbstractAction {

		public ShowMapAction() {
			super(R.drawable.ic_menu_mylocation);
		}
		
		@Override
		public void performAction(View view) {
			doMapView();
		}
	}
	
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
	 * Asks before saving. Yes runs saveModel, which can still stop on validation and leave the
	 * screen open; cancel just closes the dialog.
	 */
	private void doAccept() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.msg_grabar_estudio_seguridad)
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
	 * An unfinished study needs confirmation and is discarded (closing the register entry, and
	 * deleting the record if it is new). A finished one is left at once with RESULT_CANCELED and
	 * nothing is changed.
	 */
	private void doCancel() {
		if (estudio.getFechaFin() == null) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(R.string.msg_cancelar_estudio_seguridad)
	    	       .setCancelable(false)
	    	       .setIcon(android.R.drawable.ic_dialog_alert)
	    	       .setPositiveButton(R.string.si,  new DialogInterface.OnClickListener() {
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
		}
		else {
			setResult(RESULT_CANCELED);
			finish();
		}
    }

	/**
	 * Fills the visible views from estudio and aparato. It runs after the views load, on every
	 * page change, on resume and after dialogs, so click listeners are assigned again on each
	 * call.
	 */
	private void loadModel() {
		DateFormat dtf = DateFormat.getDateTimeInstance();

		ViewUtils.fillString(this, R.id.codigoAparato, estudio.getCodigoAparato());
		
		// An empty info string stands in when no appliance is loaded, so the span code below still
		// has text to wrap.
		String strInfoAparato = aparato==null ? "" : aparato.getInfo(true, true, true, true, Company.isBosa(), null, Company.isAmsa(), true);
		
		if (Company.isVolt()) {
			ViewUtils.setVisibility(this, R.id.fecha_desplazamiento_title, View.GONE);
			ViewUtils.setVisibility(this, R.id.fecha_desplazamiento, View.GONE);
		}
		
		if (Company.isEuroAscenseurs()) {
			if (aparato != null)
				ViewUtils.fillString(this, R.id.infoAparato, strInfoAparato + aparato.getInformacion().replace("|", "\n"));
		}
		else {
			ViewUtils.fillString(this, R.id.infoAparato, strInfoAparato);
		}
		
		if (Company.sustituirCodigoAparatoPorNumAparato()){
			SpannableString spanText = new SpannableString(strInfoAparato);
			// The bold span covers the length of the "numero aparato" label plus the reference.
			// For example, a 10-character label and a 6-character reference embolden the first 16
			// characters. With no appliance loaded the span is empty.
			int longNAparato = (aparato == null) ? 0 : getString(R.string.numero_aparato).length() + aparato.getReferenciaAparato().length();
			spanText.setSpan(new StyleSpan(Typeface.BOLD),0, longNAparato, 0);
			spanText.setSpan(new RelativeSizeSpan(1.2f),  0, longNAparato, 0);
				
			ViewUtils.fillString(this, spanText, R.id.infoAparato);
			
			ocultaCodigoAparato();
		}
		
		if (Company.permitirModificarObservacionesAparato()){
			ViewUtils.setEnabled(this,R.id.observaciones_pda, true);			
		}
		
		// The access code is shown disabled and is only enabled when modification is allowed.
		// updateModel writes it back only under that same permission.
		if (Company.isVerAcces() ){
			if (aparato != null) {
				ViewUtils.setVisibility(this, View.VISIBLE, R.id.acces_text, R.id.acces);
				ViewUtils.setEnabled(this,R.id.acces, false);			
				ViewUtils.fillString(this, R.id.acces, aparato.getCodAcces());
	        }
			if (Company.permitirModificarAcces()){
				if (aparato != null) {
					ViewUtils.setEnabled(this,R.id.acces, true);			
				}
			}
		}
		
		if (Company.isVerDigiCodeLlafin()){
			if (!Company.isClime())
			{
				ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_llaves_text, R.id.observaciones_llaves);
				// This field and the DigiCode field below are filled only when an appliance is
				// loaded.
				if (aparato != null)
					ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
			}
			
			if (Company.permitirModificarDigiCode()){
				ViewUtils.setVisibility(this, View.VISIBLE, R.id.digiCodigo, R.id.digiCodigo_text);
				if (aparato != null)
					ViewUtils.fillString(this, R.id.digiCodigo, aparato.getDiametroCable());
			}
		}
		
		// One variant hides the code field and shows the digicode, key location, access and
		// appliance observation fields, filling them from the appliance when one is loaded.
		if(Company.isCOPAS()){
			ViewUtils.setVisibility(this, View.GONE, R.id.codigoAparato);
			ViewUtils.setVisibility(this, View.VISIBLE, R.id.digiCodigo, R.id.digiCodigo_text, R.id.localCle, R.id.localCle_text, R.id.acces, R.id.acces_text, R.id.observaciones_aparato_1_text, R.id.observaciones_pda_1);

			if (aparato != null) {
				ViewUtils.fillString(this, R.id.digiCodigo, aparato.getDigiCode());
				ViewUtils.fillString(this, R.id.localCle, aparato.getLocalCle());
				ViewUtils.fillString(this, R.id.acces, aparato.getCodAcces());
				ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
			}
		}
		
		// The date formats use the device's default locale; the end date is shown only once it has
		// been set.
		ViewUtils.fillBoolean(this, R.id.finalizado, estudio.isFinalizado());
		ViewUtils.fillString(this, R.id.fecha_inicio, dtf.format(estudio.getFechaInicio()));
		if (estudio.getFechaDesplazamiento() != null)
			ViewUtils.fillString(this, R.id.fecha_desplazamiento, dtf.format(estudio.getFechaDesplazamiento()));
		
		if (estudio.getFechaFin() != null) {
			ViewUtils.fillString(this, R.id.fecha_fin, dtf.format(estudio.getFechaFin()));
		}
		ViewUtils.fillString(this, R.id.observaciones, estudio.getObservaciones());

		if (aparato != null)
			ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
		
		// The contacts button exists only on layouts that include it, hence the null check.
		ImageButton btnContactos = (ImageButton)findViewById(R.id.btnContactos);
		if (btnContactos != null)
			btnContactos.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectContacto();
				}
			});
		

		ViewUtils.fillString(this, R.id.email_pda, estudio.getEmailPDA());
		ViewUtils.fillBoolean(this, R.id.imprimir_fotos, estudio.isImprimirFotos());
		ViewUtils.fillString(this, R.id.firmante, estudio.getFirmante());
		ViewUtils.fillString(this, R.id.piso_firmante, estudio.getPisoFirmante());
		// One variant always shows incidence position 1, whatever value the study holds.
		if (Company.isA2PAPP()){
			ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, 1);
		}else{
			ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, estudio.getIncidenciaFirma());
		}
		
		// Hides the soft keyboard for the focused view so a page switch does not leave it open.
		if (getCurrentFocus() != null){
    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    	}
		
		// The spinner items are replaced after the selection was set above, so the selection is
		// set again, and the Euro branch then forces position 1 again.
		if (Company.isAag() || Company.isEmr() || Company.isAveho() || 
				Company.isAfem() || Company.isA2a() || Company.isEuroAscenseurs()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_AAG);
			ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, Company.isA2PAPP() ? 1 : estudio.getIncidenciaFirma());
		}
		
		if (Company.isEuroAscenseurs()){
			ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, 1);
		}
		
		// The technical data button is shown only when an appliance is loaded, and opens its
		// record by code.
		if (Company.verDatosTecnicos()){
			Button btnDatosTecnicos = (Button)findViewById(R.id.btnDatosTecnicos);
			if (btnDatosTecnicos != null)
				if(aparato!=null){
					btnDatosTecnicos.setVisibility(View.VISIBLE);
					
					btnDatosTecnicos.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FichaEstudioSeguridadActivity.this, FichaAparatoActivity.class);
							
							Bundle bundle = new Bundle();
							bundle.putString("CODIGO_APARATO", estudio.getCodigoAparato());
							
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
		}
		
		// When hours can be changed, tapping a date opens the date picker. The result comes back
		// in onActivityResult under request codes 900 to 902.
		if (Company.isPermitirModificarHoras()) {
			ViewUtils.setOnClickListener(this, R.id.fecha_inicio, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateTime(TIME_DIALOG_FECHA_INICIO, estudio.getFechaInicio());
				}
			});
			ViewUtils.setOnClickListener(this, R.id.fecha_fin, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateTime(TIME_DIALOG_FECHA_FIN, estudio.getFechaFin());
				}
			});
			ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateTime(TIME_DIALOG_FECHA_DESPLAZAMIENTO, estudio.getFechaDesplazamiento());
				}
			});
		}
		
		// When the flag is set, the travel date is shown as a time instead, computed from the
		// travel date and the start date and only when both are set.
		if(Company.sustituirFechaDesplazamientoPorTiempo()){
			ViewUtils.setVisibility(this, View.GONE, R.id.fecha_desplazamiento, R.id.fecha_desplazamiento_title);
			ViewUtils.setVisibility(this, R.id.frame_tiempo_desplazamiento, View.VISIBLE);
			
			if (estudio.getFechaDesplazamiento()!= null && estudio.getFechaInicio()!=null)
				ViewUtils.fillString(this, R.id.tiempo_desplazamiento, String.valueOf(StringUtils.minutosEntreDosFechas(estudio.getFechaDesplazamiento(), estudio.getFechaInicio())));
		}
		
		if (Company.isUptimal())
		{
			ViewUtils.setVisibility(this, R.id.frame_tiempo_desplazamiento, View.GONE);
		}
		
		if (Company.isCepa())
		{
			ViewUtils.setText(this, R.id.tv_cod_aparato_des, getString(R.string.code_dorderel));
		}
		
		if (Company.isCOPAS()) {
			loadModelCopas();
		}
		
		ViewUtils.hideKeyboard(this);
	}
	
	/**
	 * Shows the kilometres field for that variant and fills it from the study; updateModelCopas
	 * reads it back.
	 */
	private void loadModelCopas() {
		ViewUtils.setVisibility(this, R.id.frame_kms_parte1, View.VISIBLE);
		ViewUtils.setText(this, R.id.kms_parte1, estudio.getKmsParte());
	}
	
	private void ocultaCodigoAparato(){
		ViewUtils.setVisibility(this, R.id.codigoAparato, View.GONE);
	}
	
	/**
	 * Offers the appliance customer's contacts and copies the chosen name and floor into the
	 * signer fields. No customer code or no contacts shows a toast instead. Any exception is
	 * logged and no dialog is shown.
	 */
	private void selectContacto() {
		try {
			String codigoCliente = aparato.getCodigoCliente();
			
			if (codigoCliente == null) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			
			final List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(codigoCliente);
			if ((contactos == null) || (contactos.size() == 0)) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			
	        String[] items = StringUtils.getContactosFriendlyList(contactos);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	// The dialog index is used directly as an index into contactos, so the label
			    	// list must keep the same order and length as that list.
			    	Contacto contacto = contactos.get(item);
			    	
			    	estudio.setFirmante(contacto.getNombre());
			    	estudio.setPisoFirmante(contacto.getPiso());
			    	
			    	loadModel();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Copies view values into the study, passing the current model values as the defaults for each
	 * read. Appliance fields are replaced only when the view text differs, and each change sets
	 * pendienteTraspaso so that saveModelAfterNFC also stores the appliance. Keys, digicode and
	 * access are written only when their modification flags allow it.
	 */
	private void updateModel() {
		estudio.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, estudio.isFinalizado()));
		estudio.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, estudio.getObservaciones()));
		estudio.setFirmante(ViewUtils.getStringView(this, R.id.firmante, estudio.getFirmante()));
		estudio.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, estudio.getPisoFirmante()));
		estudio.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, estudio.getIncidenciaFirma()));

		estudio.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, estudio.getEmailPDA()));
		estudio.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, estudio.isImprimirFotos()));

		if (aparato != null) {
			if (!StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()))) {
				aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
				aparato.setPendienteTraspaso(true);
			}
		}
		if (aparato != null) {
			if (!StringUtils.isEquals(aparato.getLlavin(), ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()))){
				if (Company.permitirModificarLlaves()){
					aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
					aparato.setPendienteTraspaso(true);
				}
			}
		}
		
		if (aparato != null) {
			if (!StringUtils.isEquals(aparato.getDiametroCable(), ViewUtils.getStringView(this, R.id.digiCodigo, aparato.getDiametroCable()))){
				if (Company.permitirModificarDigiCode()){
					// The digicode field feeds both diametroCable and digiCode, so both hold the
					// same text after a change.
					aparato.setDiametroCable(ViewUtils.getStringView(this, R.id.digiCodigo, aparato.getDiametroCable()));
					aparato.setDigiCode(ViewUtils.getStringView(this, R.id.digiCodigo, aparato.getDiametroCable()));
					aparato.setPendienteTraspaso(true);
				}
			}
		}
		
		if (aparato != null) {
			if (!StringUtils.isEquals(aparato.getCodAcces(), ViewUtils.getStringView(this, R.id.acces, aparato.getCodAcces()))){
				if (Company.permitirModificarAcces()){
					aparato.setCodAcces(ViewUtils.getStringView(this, R.id.acces, aparato.getCodAcces()));
					aparato.setPendienteTraspaso(true);
				}
			}
		}
		
		if (Company.isCOPAS()) {
			updateModelCopas();
		}
	}
	
	/**
	 * Extra write-back for one variant: key location and digicode mark the appliance as pending
	 * when changed, and the kilometres always go to the study.
	 */
	private void updateModelCopas() {
		if (aparato != null) {
			if (!StringUtils.isEquals(aparato.getLocalCle(), ViewUtils.getStringView(this, R.id.localCle, aparato.getLocalCle()))) {
				aparato.setLocalCle(ViewUtils.getStringView(this, R.id.localCle, aparato.getLocalCle()));
				aparato.setPendienteTraspaso(true);
			}
		}
		
		if (aparato != null) {
			if (!StringUtils.isEquals(aparato.getDigiCode(), ViewUtils.getStringView(this, R.id.digiCodigo, aparato.getDigiCode()))) {
				aparato.setDigiCode(ViewUtils.getStringView(this, R.id.digiCodigo, aparato.getDigiCode()));
				aparato.setPendienteTraspaso(true);
			}
		}
		
		estudio.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte1, estudio.getKmsParte()));
	}
	
	/**
	 * Returns at once when the checklist page has not been inflated. Otherwise it sets up the type
	 * spinner and the list adapter only once, loads checklist rows into the study the first time,
	 * and applies the type filter.
	 */
	private void loadChecklist() {
		ListView list = (ListView)findViewById(R.id.list_checklist_securite);
		if (list == null)
			return;
		
		Spinner select = (Spinner)findViewById(R.id.select_tipo_checklist);
		select.setEnabled(true);
		
		if (Company.isClime()) {
			ViewUtils.setText(this, R.id.risque, "OK");
			ViewUtils.setText(this, R.id.ok, "P.OK");
			ViewUtils.setVisibility(this, R.id.ok, View.VISIBLE);
			ViewUtils.setText(this, R.id.concernelb, "P.CO");
			ViewUtils.setVisibility(this, R.id.concernelb, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.leyenda, View.VISIBLE);
		}

		// The spinner adapter is set only once, so the user's chosen type survives each reload.
		if (select.getAdapter() == null) {
	        ViewUtils.setSpinnerAdapter(this, R.id.select_tipo_checklist, tipos);
	        ViewUtils.setSpinnerItem(this, R.id.select_tipo_checklist, 0);
		}

		if (estudio.getChecklist() == null) {
			DataContext.getChecklistDefSeguridad().fill(estudio);
		}
		
		// The adapter is built once over the study's checklist list, in read-only mode when the
		// study has an end date.
		if (list.getAdapter() == null) {
			list.setAdapter(new ChecklistEstudioSeguridadAdapter(this, R.layout.checklist_row, estudio.getChecklist(), estudio.getFechaFin() != null));
		}

		// Spinner position 0 applies no filter. Position n from 1 up filters by column 0 of
		// type n - 1.
		int tipo = ViewUtils.getSpinnerSelectionView(this, R.id.select_tipo_checklist, 0);

		// A negative selection stops before any filter is applied.
		if (tipo < 0)
			return;
		
		String filterText = "";
		// The range check keeps the tipo - 1 index valid. Example: with 3 types, position 2
		// filters by tiposSeguridad.get(1)[0].
		if ((tipo >= 1) && (tipo <= tiposSeguridad.size())) {
			filterText = tiposSeguridad.get(tipo - 1)[0];
		}
		
		((ChecklistEstudioSeguridadAdapter)list.getAdapter()).getFilter().filter(filterText);
        // The listener is set after the filter call and is replaced on each call. Every new
        // selection reruns loadChecklist, which reapplies the filter.
        select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadChecklist();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Signature files are named from the operator code and study id. Example: operator "12" and id
	 * 7 give a base of ".../estudios/S12" and files ".../estudios/S12_7" and
	 * ".../estudios/S12_OP1_7". Tapping opens the signature pad only while the study is
	 * unfinished; the images are always shown.
	 */
	private void loadFirmas() {
		if ((estudio == null) || (estudio.getCodigoOperario() == null))
			return;
		
		final String path = Company.getRootPath() + "/estudios/S" + estudio.getCodigoOperario();
		final String id = String.valueOf(estudio.getId());

		if (estudio.getFechaFin() == null) {
			ViewUtils.setOnClickListener(this, R.id.sign_customer, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showFirma(path + "_" + id, SIGNATURE_CUSTOMER_ACTIVITY);
				}
			});
			
			ViewUtils.setOnClickListener(this, R.id.sign_operario1, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showFirma(path + "_OP1_" + id, SIGNATURE_OPERARIO_ACTIVITY);
				}
			});
		}
		
		ViewUtils.fillImage(this, R.id.sign_customer, path + "_" + id);
		ViewUtils.fillImage(this, R.id.sign_operario1, path + "_OP1_" + id);
	}
	

	/**
	 * updateModel runs first so the incidence check sees the spinner's current value. A customer
	 * signature is refused whenever incidence is above 0.
	 */
	private void showFirma(String path, int what) {
		updateModel();
		
		if ((what == SIGNATURE_CUSTOMER_ACTIVITY) && (estudio.getIncidenciaFirma() > 0)) {
			Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
			return;
		}
		
		String title = String.format("Étude du Sécurité du date %s", DateFormat.getDateTimeInstance().format(new Date()));
		Intent signIntent = new Intent(this, SignatureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("file_id", path);
		bundle.putString("PARAM_TITLE", title);
		signIntent.putExtras(bundle);
		startActivityForResult(signIntent, what);
	}
	
	/**
	 * Date dialog request codes, kept apart from the signature, photo and NFC codes.
	 */
	private final static int TIME_DIALOG_FECHA_INICIO = 900;
	private final static int TIME_DIALOG_FECHA_FIN    = 901;
	private final static int TIME_DIALOG_FECHA_DESPLAZAMIENTO = 902;
	
	/**
	 * The current date is passed in milliseconds only when present, so a missing end date opens
	 * the picker without a preset.
	 */
	public void showDateTime(int what, Date date) {
		Intent dateTimeIntent = new Intent(this, DateTimeActivity.class);
		if (date != null) {
			dateTimeIntent.putExtra("PARAM_DATE", date.getTime());
		}
		startActivityForResult(dateTimeIntent, what);
	}
	
	/**
	 * Photos are fetched from the database once and cached on the study; later calls reuse that
	 * list. The delete listener and the capture and pick buttons exist only while the study is
	 * unfinished; otherwise the buttons are hidden.
	 */
	private void loadFotos() {
		List<Foto> fotos = estudio.getFotos();
        
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdEstudioSeguridad(estudio.getId());
			estudio.setFotos(fotos);
		}
		
		FotosAdapter adapter = new FotosAdapter(this, fotos, (estudio.getFechaFin() == null) ? deleteFotoListener : null);
		
		GridView gridView = (GridView) findViewById(R.id.fotos);
		if (gridView != null)
			gridView.setAdapter(adapter);
        
		ImageButton btnTomarFoto = (ImageButton)findViewById(R.id.btnFoto);
		if (btnTomarFoto != null) {
			if (estudio.getFechaFin() == null) {
				btnTomarFoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A null uri from Storage means no camera intent is started.
						photoFileUri = Storage.getImageFileUri("E");
						if (photoFileUri != null) {
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
							startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY);
						}
					}
				});
			}
			else {
				btnTomarFoto.setVisibility(View.GONE);
			}
		}

		ImageButton btnSelectFoto = (ImageButton)findViewById(R.id.btnSelectFoto);
		if (btnSelectFoto != null) {
			if (estudio.getFechaFin() == null) {
				btnSelectFoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						photoFileUri = null;
							
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						// EXTRA_ALLOW_MULTIPLE lets the picker return several images through
						// ClipData; onActivityResult handles both the single and the multiple
						// form.
						intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
						startActivityForResult(Intent.createChooser(intent, "Sélectionner Photos"), SELECT_IMAGE_ACTIVITY);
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
		
		// Every branch acts only on RESULT_OK; cancelled results change nothing.
		switch (requestCode) {
			case SIGNATURE_CUSTOMER_ACTIVITY:
			case SIGNATURE_OPERARIO_ACTIVITY:
				// The signature time recorded is the moment the pad returns, not the moment it
				// opened. loadFirmas then reloads the images.
				if (resultCode == RESULT_OK) {
					if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
						estudio.setFechaFirmaCliente(new java.util.Date());
					}
					else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY) {
						estudio.setFechaFirmaOperario(new java.util.Date());
					}
					
					loadFirmas();
				}
				break;
			
			case TIME_DIALOG_FECHA_INICIO:
			case TIME_DIALOG_FECHA_FIN    :
			case TIME_DIALOG_FECHA_DESPLAZAMIENTO:
				if ((resultCode == RESULT_OK) && (data != null)) {
					// A missing extra reads as 0, which becomes the 1970 epoch as a Date.
					long date = data.getLongExtra("RESULT_DATE", 0);
					Date fecha = new Date(date);
					switch (requestCode) {
						case TIME_DIALOG_FECHA_INICIO:
							estudio.setFechaInicio(fecha);
							break;
						case TIME_DIALOG_FECHA_FIN:
							estudio.setFechaFin(fecha);
							break;
						case TIME_DIALOG_FECHA_DESPLAZAMIENTO:
							estudio.setFechaDesplazamiento(fecha);
							break;
					}
					loadModel();
				}
				break;
			
			case CAPTURE_IMAGE_ACTIVITY:
				if (resultCode == RESULT_OK) {
					if (photoFileUri != null) {
						// The photo is built from the encoded path of the capture uri. A null uri
						// here shows an error toast instead.
						estudio.getFotos().add(Foto.create(estudio, photoFileUri.getEncodedPath()));
						loadFotos();
					}
					else {
						Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case SELECT_IMAGE_ACTIVITY:
				if (resultCode == RESULT_OK) {
					if ((data != null)) {
						// A multiple pick arrives as ClipData and a single pick as getData. Items
						// whose real path cannot be resolved are skipped without notice.
						if (data.getClipData() != null) {
							ClipData clipData = data.getClipData();
							
							for (int i = 0; i < clipData.getItemCount(); i++) {
								ClipData.Item item = clipData.getItemAt(i);
								Uri itemUri = item.getUri();
								
								String realPath = Storage.getRealPathFromURI(this, itemUri);
								
								if (realPath != null) {
									estudio.getFotos().add(Foto.create(estudio, realPath));
								}
							}
						}
						else if (data.getData() != null) {
							Uri uri = data.getData();
							
							String realPath =  Storage.getRealPathFromURI(this, uri);
							if (realPath != null) {
								estudio.getFotos().add(Foto.create(estudio, realPath));
							}
						}
						loadFotos();
					}
				}
				break;
			case OBSERVACIONES_FOTO_ACTIVITY:
				if (resultCode == RESULT_OK) {
					if ((data != null)) {
						// -1 is the default when the id is missing; AsignaObservacionesFoto
						// ignores any id of 0 or below.
						int id = data.getIntExtra("PARAM_RESULT_ID", -1);
						String observaciones = data.getStringExtra("PARAM_RESULT_OBSERVACIONES");
					
						AsignaObservacionesFoto(id, observaciones);
					}
				}
				break;
				
			// The NFC scan started by saveModel1. The save continues only when the scanned code
			// equals the appliance code; a mismatch leaves the screen open without a message.
			case 500:
				if (resultCode == RESULT_OK) {
					String codigo = data.getStringExtra("Codigo");
					if (StringUtils.isEquals(codigo, aparato.getCodigoAparato())) {
						saveModelAfterNFC();
					}
				}
				break;
		}
	}

	/**
	 * Reloads the photo list, then stores the observations on the first photo with a matching id.
	 * An id of 0 or below, or no list, does nothing.
	 */
	private void AsignaObservacionesFoto(int id, String observaciones) {
		if (id <= 0)
			return;
		
		loadFotos();

		if (estudio.getFotos() == null)
			return;
		
		for (Foto foto: estudio.getFotos()) {
			if (foto.getId() == id) {
				foto.setObservaciones(observaciones);
				DataContext.getFotos().update(foto);
				break;
			}
		}
	}
	
	/**
	 * Collects every failing rule into one message, shown as a single toast at the top. Incidence
	 * 0 means the customer signs, 2 waives the operator signature, and 3 or more skips the
	 * customer checks. Example: incidence 1 with a signer name filled adds
	 * msg_val_sinfirmante_ausente. Example: incidence 2 with a customer signature date adds
	 * msg_val_sinfirma_ausente.
	 */
	private boolean validateModel() {
		boolean isValid = true;
		String strMsg = "";
		
		boolean isSinFirma = estudio.getIncidenciaFirma() == 2;
		if (estudio.getIncidenciaFirma() < 3) {
			boolean isPedirFirmante = DorderelApplication.isPedirFirmante(estudio.getIncidenciaFirma());
			boolean isPedirPiso     = DorderelApplication.isPedirPiso(estudio.getIncidenciaFirma());
			
			boolean firmanteIsEmpty = StringUtils.isEmpty(estudio.getFirmante());
			boolean pisoIsEmpty = StringUtils.isEmpty(estudio.getPisoFirmante());
			
			boolean pideFirmaCliente  = estudio.getIncidenciaFirma() == 0;
			boolean isIncidenciaUno   = estudio.getIncidenciaFirma() == 1;
			
			if (isPedirFirmante && (firmanteIsEmpty && pideFirmaCliente)) {
				strMsg += getResources().getText(R.string.msg_req_firmante) + "\n";
				isValid = false;
			}

			if (isPedirPiso && (pisoIsEmpty && ((pideFirmaCliente) || (isIncidenciaUno)))) {
				strMsg += getResources().getText(R.string.msg_req_piso) + "\n";
				isValid = false;
			}

			if (Company.isA2PAPP())
			{
				if ((estudio.getFechaFirmaCliente() == null) && (pideFirmaCliente && estudio.getIncidenciaFirma() != 1) ) {
					strMsg += getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
					isValid = false;
				}
			}else {
				if ((estudio.getFechaFirmaCliente() == null) && (pideFirmaCliente)) {
					strMsg += getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
					isValid = false;
				}
			}
			
			
			if  ((!pideFirmaCliente) && (estudio.getFechaFirmaCliente() != null)) {
				strMsg += getResources().getText(R.string.msg_val_sinfirma_ausente) + "\n";
				isValid = false;
			}

			if ((!pideFirmaCliente) && (!firmanteIsEmpty)) {
				strMsg += getText(R.string.msg_val_sinfirmante_ausente).toString() + "\n";
				isValid = false;
			}
		}

		if ((estudio.getFechaFirmaOperario() == null) && (!isSinFirma)) {
			strMsg += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
			isValid = false;
		}
		// A travel date later than the start is rejected except under two flags. Example: travel
		// at 10:00 and start at 09:30 fails.
		if(!Company.isUptimal() && !Company.isVars() && estudio.getFechaDesplazamiento()!=null && estudio.getFechaDesplazamiento().getTime() > estudio.getFechaInicio().getTime()){
			strMsg += getResources().getText(R.string.msg_invalid_fecha_desplazamiento) + "\n";
			isValid = false;
		}
		
		if (!isValid) {
			Toast toast = Toast.makeText(this, strMsg, Toast.LENGTH_LONG);  
			toast.setGravity(Gravity.TOP, 50, 50);
			toast.show();
		}
		
		return isValid;
	}
	
	/**
	 * Returns false whenever the save is deferred to a dialog or fails validation. For an
	 * unfinished study the actual save runs later from the dialog's yes button.
	 */
	private boolean saveModel() {
		updateModel();
		
		if (!validateModel())
			return false;
		
		if (!estudio.isFinalizado()) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(R.string.msg_estudio_seguridad_nofinalizado)
	    	       .setCancelable(false)
	    	       .setIcon(android.R.drawable.ic_dialog_alert)
	    	       .setPositiveButton(R.string.si,  new DialogInterface.OnClickListener() {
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
	    	builder.create().show();
		}
		else {
			 return saveModel1();
		}
		
		return false;
	}

	private boolean saveModel1() {
		// Loire appliances of delegation "0001" must be confirmed with an NFC scan before saving
    	if ((aparato != null) && (Company.isLoire()) && StringUtils.isEquals(aparato.getCodigoDel(), "0001")) {
    		// The save resumes in onActivityResult under code 500, so false here means pending,
    		// not failed.
    		startActivityForResult(new Intent(this, NFCReaderActivity.class), 500);
    		return false;
    	}

    	return saveModelAfterNFC();
	}
	
	/**
	 * The end date becomes now, unless hours may be edited and an end date is already set. The
	 * record is then stored. On success, a finished study clears the appliance's next study date,
	 * and an unfinished one stores the appliance only when it has pending changes. Tracking and
	 * register closing follow before the screen finishes with RESULT_OK. On failure a toast is
	 * shown and the screen stays.
	 */
	private boolean saveModelAfterNFC() {
		if ((Company.isPermitirModificarHoras() && (estudio.getFechaFin() == null)) || (!Company.isPermitirModificarHoras())) {
			estudio.setFechaFin(new Date());
		}
		estudio.setFechaTraspaso(null);

		if (DataContext.getEstudioSeguridad().update(estudio) > 0) {
			if (estudio.isFinalizado()) {
				// This is reloaded by code in case the appliance was not found at start.
				if (aparato == null)
					aparato = DataContext.getAparatos().getByCodigoAparato(estudio.getCodigoAparato());
				aparato.setFechaProximoEstSeg(null);
				DataContext.getAparatos().update(aparato);
			} else if ((aparato != null) && aparato.isPendienteTraspaso()) {
				DataContext.getAparatos().update(aparato);
			}

			if (Company.isEDSPlantillaTecnica()) {
				DataContext.getPlantillasDatosTecnicos().updateVariables(aparato.getCodigoAparato(), datos);
				DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);
			}

			TrackerService.Track(this, "ES2", estudio.getId());
			
			DataContext.getRegistroOperarios().finaliza("T", estudio.getId());

			setResult(RESULT_OK);
			finish();

			return true;
		} 
		else {
			Toast.makeText(this, R.string.msg_err_grabar_engrase, Toast.LENGTH_LONG).show();
		}

		return false;
	}

	/**
	 * Always closes the register entry opened in onCreate, but deletes the study only when this
	 * screen created it.
	 */
	private void discardModel() {
		DataContext.getRegistroOperarios().finaliza("T", estudio.getId());

		if (isNewLine) {
			DataContext.getEstudioSeguridad().delete(estudio);
		}
	}  
    
	/**
	 * Empty on purpose so the back key cannot leave without choosing save or cancel.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Does nothing without an appliance; otherwise opens the map for the appliance code.
	 */
	private void doMapView() {
		if (aparato == null)
			return;
		
		Intent intent = new Intent(this, MapViewActivity.class);
		intent.putExtra("codigoAparato", aparato.getCodigoAparato());
		startActivity(intent);
	}
	
	private void doOnlineView() {
		Intent intent = new Intent(this, OnlineActivity.class);
		intent.putExtra("PARAM_HIDE_HOME", true);
		startActivity(intent);
	}
	
	/**
	 * Exposes the study's appliance code through ICodigoAparato, or null before a study exists.
	 */
	@Override
	public String getCodigoAparato() {
		if (estudio != null)
			return estudio.getCodigoAparato();
		
		return null;
	}
	
	/**
	 * Long press on a photo whose tag holds a Foto offers two options. Option 0 edits its
	 * observations, with the result returned under OBSERVACIONES_FOTO_ACTIVITY. Option 1 removes
	 * it from the list, deletes it from the database only if it has an id above 0, and rebuilds
	 * the grid. It is attached only to unfinished studies.
	 */
	private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			if (v.getTag() == null)
				return false;
			
			final Foto foto = (Foto)v.getTag();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(FichaEstudioSeguridadActivity.this);
			builder.setTitle(R.string.opciones_foto)
			       .setItems(R.array.opciones_foto_array, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			               if (which == 0) {
			            	   Intent intent = new Intent(FichaEstudioSeguridadActivity.this, FichaObservacionesActivity.class);
			            	   intent.putExtra("PARAM_TITLE", "Observations photo");
			            	   intent.putExtra("PARAM_ID", foto.getId());
			            	   intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
			            	   startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
			               }
			               else if (which == 1) {
			            	   estudio.getFotos().remove(foto);
			            	   if (foto.getId() > 0) {
			            		   DataContext.getFotos().delete(foto);
			            	   }
			            	   loadFotos();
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
}
