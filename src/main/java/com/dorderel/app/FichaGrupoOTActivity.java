/*
 * Edits one GrupoOT, which holds a list of OrdenTrabajo orders and their LineaOT lines, in a
 * tabbed ViewPager screen with pages for orders, signatures and optionally expenses. onCreate
 * restores or creates the group, and once ViewsAdapter reports its views are loaded, loadModel
 * copies grupo into the widgets and loadEngrases fills the order list. On every page change,
 * updateModel copies widget values back into grupo before the views are redrawn. Signatures,
 * picked dates, added orders and expenses come back through onActivityResult, keyed by the
 * request-code constants. Saving runs saveModel, then saveModel1 (updateModel and validateModel),
 * then saveModel0 (line checks) and then saveModel2 (date spreading and persistence), which ends
 * the activity with RESULT_OK and RESULT_ID.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.GastosAdapter;
import com.dorderel.app.adapters.GrupoOTAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.config.DorderelConfig;
import com.dorderel.config.FirmasConfig;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoOrdenesTrabajo;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.Gasto;
import com.dorderel.models.GrupoOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.MailValidator;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.TipoParte;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The edited grupo lives in memory between callbacks: most handlers change it and call loadModel
 * to redraw. The group row itself is written through DataContext only in onCreate for new groups,
 * in onSaveInstanceState and in saveModel2, while updateModel writes the lines of every order each
 * time it runs.
 */
public class FichaGrupoOTActivity extends Activity {
	
	private static final String TAG = "FichaGrupoOT";
	/**
	 * Default value of listType, sent as the LIST_TYPE extra when the order selection list is
	 * opened.
	 */
	public static final int ACTIVE_LIST_TYPE = 1;
	private ViewPager pager;
	private ViewsAdapter viewsAdapter;
	private GrupoOT grupo;
	private OrdenTrabajo orden;
	/**
	 * Request codes for startActivityForResult, all handled in the onActivityResult switch. Each
	 * must differ from the others and from IntentIntegrator.REQUEST_CODE,
	 * NFCReaderActivity.REQUEST_CODE and 2000, or the switch will not compile. ACTIVITY_EDIT and
	 * RESULT_PAUSA share one case.
	 */
	private final static int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private final static int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private final static int SIGNATURE_OPERARIO2_ACTIVITY = 3;
	private final static int ADD_ENGRASE_ACTIVITY = 4;
	private final static int ACTIVITY_EDIT = 0;
	private final static int GASTOS_ACTIVITY = 12;
	/**
	 * Used as request codes for DateTimeActivity through showDateTime. The picked millisecond
	 * value replaces fechaInicio or fechaFin in onActivityResult.
	 */
	private final static int TIME_DIALOG_FECHA_INICIO = 900;
	private final static int TIME_DIALOG_FECHA_FIN = 901;
	private final static int SELECT_APARATO = 6;
	private final static int CONCEPTOS_ACTIVITY = 7, OPEN_NAVIGATOR=16, CONCEPTOS1_ACTIVITY = 8, CONCEPTOS2_ACTIVITY = 9, CONCEPTOS3_ACTIVITY = 10, CONCEPTOS4_ACTIVITY = 11;
	private final static int RESULT_PAUSA = 22;
	private final static int COTIZACIONES_LIST = 14;
	private final static int MODIFICAR_OBSERVACIONES = 15;
	public final static double IVA_21_PERCENT = 1.21;
	
	/**
	 * Keys shared by the launching Intent extras and the saved-state Bundle. onCreate reads
	 * PARAM_ID_GRUPO, PARAM_TIPO and PARAM_IS_FROM_PARTE from whichever source supplies the group.
	 */
	public final static String PARAM_ID_GRUPO = "ID_GRUPO";
	public final static String PARAM_ID_OT = "ID_OT";
	public final static String PARAM_IS_OLDER = "PARAM_OLDER";
	public final static String PARAM_TIPO = "PARAM_TIPO";
	public final static String PARAM_IS_FROM_PARTE = "PARAM_IS_FROM_PARTE";
	/**
	 * Whatever the key text says, the boolean read under this key is used as grouping. When it is
	 * true, addEngrase also pulls in the open orders that share the first order's
	 * codigoAgrupacion.
	 */
	public final static String PARAM_GROUPING = "PARAM_NO_GROUPING";
	
	public final static String PARAM_BARCODE="BARCODE";
	public final static String RESULT_ID = "RESULT_ID";
	private final static String PARAM_IS_NEW_GRUPO = "ISNEWGRUPO";
	/**
	 * TIME_DIALOG_INICIO_ID and TIME_DIALOG_FIN_ID are used both as showDialog ids for
	 * onCreateDialog and as DateTimeActivity request codes. The ID2 variants go through
	 * ViewUtils.showDateTime, and their results are handled in onActivityResult.
	 */
	private final static int TIME_DIALOG_INICIO_ID = 998;
	private final static int TIME_DIALOG_FIN_ID = 999;
	private final static int TIME_DIALOG_INICIO_ID2 = 995;
	private final static int TIME_DIALOG_FIN_ID2 = 996;
	private final static int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;
	private final static int TIME_DIALOG_DESPLAZAMIENTO_ID2 = 994;
	private final static int CONTACTOS_ACTIVITY  = 13;
	
	/**
	 * Parallel to CONTENT_TITLES: page 0 is the order list and page 1 the signatures page.
	 * onPageSelected depends on these two positions, while the optional expenses page is found by
	 * its layout id.
	 */
	private static final int CONTENT_VIEWS[] = new int[] {
        R.layout.grupo_ot,
        R.layout.grupo_ot_edit_page1
    };
	
	private static final int CONTENT_TITLES[] = new int[] {
        R.string.aparatos,
        R.string.firmas,
    };
	
	/**
	 * When refreshLines is true, the next loadEngrases reloads every order's lines from the
	 * repository and then clears the flag. onCreate sets it, and so does a return from editing an
	 * order.
	 */
	private boolean isNewGrupo, refreshLines, isCodigoBarrasActivo;
	/**
	 * Company checks cached once in onCreate, because loadModel and validateModel consult them on
	 * every redraw and every save.
	 */
	private boolean isInapelsa, isMecano, isRubori,isVertitec,isRamaseGava;
	/**
	 * A non-empty fromParte lifts the customer-signature requirement in validateModel. A non-empty
	 * paramTipo swaps a page layout and changes the signature rules under one Company flag.
	 */
	private String paramTipo,fromParte;
	private ListView lv;
	private GrupoOTAdapter adapter;
	private int listType = ACTIVE_LIST_TYPE;
	/**
	 * Id of the most recent LineaOT created by addEngrase. It is passed as ID_LINEA when an order
	 * is opened from the list.
	 */
	private int id_lin;
	/**
	 * Read from PARAM_IS_OLDER. It is stored on new groups with setAnterior, and under one Company
	 * flag it also shows the dates frame.
	 */
	private boolean isOlder=false;
	private Aparato primerAparato;
	/**
	 * Evaluated once, when the instance is built. When true, loadModel first pulls fechaInicio
	 * back to the earliest line start and makes the start and end fields open pickers. In that
	 * case saveModel2 neither respaces line dates nor overwrites a fechaFin that is already set.
	 */
	private final boolean allowModificarFechasFirmaEnEngrase = Company.isNexoted() || Company.isABA() || Company.isMeleva() || Company.isReco() || Company.isAL2Gruas() || Company.isInel() || Company.isDurango()||Company.isExcelsior();
	private final boolean allowModificarFechaFinFirmaEnEngrase = Company.isDurango();
	/**
	 * Logged-in user. loadFirmas uses this user's name to leave the current user out of the
	 * second-operator spinner.
	 */
	private User usuario;
	
	
	
	/**
	 * Order matters here: Company flags first, then the group from the saved Bundle, then from the
	 * Intent, then the pages and pager, then creation of a new group, and last the action-bar
	 * actions that depend on whether the group is closed.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		String barcode=null;
		boolean grouping=true;
		int idOT=-1;
		super.onCreate(icicle);
		setContentView(R.layout.simple_tabs);
		
		isInapelsa = Company.isInapelsa();
		isVertitec = Company.isVertitec()|| Company.isBidea()|| Company.isMitopu();
		isMecano = Company.isMecano();
		isRubori = Company.isRubori();
		isRamaseGava = Company.isRamaseGa();

		refreshLines = true;
		
		
		// Saved state takes priority. After a recreation, grupo is reloaded by the id that
		// onSaveInstanceState stored, and the Intent extras are then skipped because grupo is no
		// longer null.
		if (icicle != null && icicle.containsKey(PARAM_ID_GRUPO)) {
			grupo = DataContext.getGrupoOTs().getById(icicle.getInt(PARAM_ID_GRUPO));
			isNewGrupo = icicle.getBoolean(PARAM_IS_NEW_GRUPO, isNewGrupo);
			paramTipo = icicle.getString(PARAM_TIPO);
			fromParte = icicle.getString(PARAM_IS_FROM_PARTE);
		}
		usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle= intent.getExtras();
			// The Intent is read only when no group came from saved state. A missing PARAM_ID_OT
			// leaves idOT at -1, which makes addEngrase add nothing.
			if (bundle != null && grupo == null) {
				if (bundle.containsKey(PARAM_ID_GRUPO)) {
					grupo = DataContext.getGrupoOTs().getById(bundle.getInt(PARAM_ID_GRUPO));
				}
				if (bundle.containsKey(PARAM_ID_OT)) {
					idOT = bundle.getInt(PARAM_ID_OT);
				}
				
				if (bundle.containsKey(PARAM_BARCODE)) {
					barcode = bundle.getString(PARAM_BARCODE);
				}
				if(bundle.containsKey(PARAM_GROUPING)) 
					grouping = bundle.getBoolean(PARAM_GROUPING,true);
				if(bundle.containsKey(PARAM_IS_OLDER))
					isOlder = bundle.getBoolean(PARAM_IS_OLDER,true);
				
				paramTipo = bundle.getString(PARAM_TIPO);
				fromParte = bundle.getString(PARAM_IS_FROM_PARTE);
			}
		}
			
		// These Company flags force grouping on, whatever the extra said. The check that forces it
		// off runs afterwards, so it wins if both ever apply.
		if (Company.isDomotech()||Company.isTeide()|| Company.isBaseRetec()|| Company.isPadilla()||Company.isAlapontSL() || Company.isIbasa() ||
				Company.isElevaMediterraneo() ||Company.isKarbar()||Company.isReincar() ||Company.isAisdel()||Company.isBaseAisdel() || Company.isElevan() 
				|| Company.isEbyp() || Company.isJaDelCampo()) {
			grouping = true;
		}
		
		if(Company.isManinter()){
			grouping = false;
		}
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.orden_trabajo);
		
		viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		
		if(Company.isMaquinas()){
			viewsAdapter.setPageTitle(0, "Máquinas");
		}
		
		if(Company.isISL()||Company.isManinter()){
			viewsAdapter.setPageTitle(0, "Instalaciones");
		}else if(Company.isExtinsa()){
			viewsAdapter.setPageTitle(0, "Instalación");
		}
		
		// Appended as a third page only when expenses are enabled. onPageSelected therefore
		// detects it by layout id rather than by position.
		if(Company.hasGastos())
			viewsAdapter.addPage(R.layout.gastos_list, "Gastos");
		
		if(Company.isErsce() && !StringUtils.isEmpty(paramTipo)){
			viewsAdapter.changeLayout(R.layout.grupo_engrases_edit_page1, R.layout.grupo_engrases_edit_page1_ersce_metro);
		}
		
		if(Company.isCamprubi()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
		}
		
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onInstatiateItem(View view, int position) {
				// Every page after the first becomes read-only once the group has a fechaFin. The
				// order list page stays enabled, and loadEngrases hides its buttons instead.
				if (position > 0 && grupo != null && grupo.getFechaFin() != null) {
					ViewUtils.enableControls(view, false);
				}
			}
			
			// Called only after the adapter has inflated its pages. loadModel and loadEngrases
			// look views up by id, so running them earlier would find nothing to fill.
			@Override
			public void onViewsLoaded() {
				loadModel();
				loadEngrases();
			}
		});
		
		
		pager = (ViewPager) findViewById(R.id.pager);
		// Keeping every page alive means the findViewById and ViewUtils lookups in loadModel and
		// updateModel reach fields on pages that are not visible. Without it, edits on a destroyed
		// page would be lost.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		
        TabPageIndicator tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setViewPager(pager);
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// updateModel must run first, so that input on the page being left is captured
				// into grupo. loadPage then refills spinners and loadModel rewrites every widget
				// from grupo, which would otherwise discard unsaved input.
				updateModel();
				loadPage(position);
				loadModel();
				int layoutId = viewsAdapter.getPageLayoutId(position);
				if (position == 0) {
					loadEngrases();
				}else if (position == 1) {
					loadFirmas();
				}else if (layoutId == R.layout.gastos_list) {
					loadGastos(false);
				}
			}
		});
        
        
        // The == binds tighter than |, so this reads as isNewGrupo | (grupo == null). A group
        // counts as new if saved state said so or if nothing was found by id.
        isNewGrupo = isNewGrupo | grupo == null;
        if (isNewGrupo && grupo == null) {
        	if (Company.isAsmon()) {
        		DataContext.getFichajes().finalizaAbiertosTipo("C");
        	}
        	
        	// A stored group whose id equals idOT is reused as is. Only when none exists is a
        	// fresh group built and given the order.
        	grupo = DataContext.getGrupoOTs().getById(idOT);
        	if (grupo == null) {
        	
	        	grupo = new GrupoOT();
	        	// Under one Company flag fechaInicio is left null here, while fechaEntrada is
	        	// always stamped with the device time.
	        	if ( ! Company.isDurango() ) {
	        		grupo.setFechaInicio(new Date());
	        	}
	        	grupo.setFechaEntrada(new Date());
	        	if (Company.isDurango() && (DorderelApplication.getCodigoOperario().equals("0003") && DorderelApplication.getCodigoOperarioGenerico() != null)) {
        			grupo.setCodigoOperario2(DorderelApplication.getCodigoOperarioGenerico());
        		}
	        	
	        	if(Company.isDurango()) {
	        	   	 grupo.setCodigoOperario(DorderelApplication.getCodigoOperario());
	        	}else {
	        		grupo.setCodigoOperario(DorderelApplication.getCodigoOperario());
	        	}
	        	grupo.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
	        	grupo.setAnterior(isOlder);
	        	grupo.setCuestionarioId("EMAIL");
	        	
	        	// Under two Company flags the start time is replaced by network time.
	        	// onPostExecute runs on the main thread after onCreate has returned, and it keeps
	        	// the device time when no date comes back.
	        	if(Company.isTeide()||Company.isTsi()){
	        		(new AsyncTask<Void, Void, Date>(){

	        			@Override
	        			protected Date doInBackground(Void... params) {
	        				return NetworkTime.getInternetTimeSync();
	        			}
	        			
	        			@Override
	        			protected void onPostExecute(Date date) {
	        				if (date != null)
	        					grupo.setFechaInicio(date);
	        			}
	        			
	        		}).execute();
	        	}
	        	
	        	// The travel time defaults to the operator's last recorded action. The branches
	        	// below override it from fechaInicio: for example, a start of 09:45 gives 09:15 in
	        	// the first branch and 09:45 in the second.
	        	grupo.setFechaDesplazamiento(
	        			DataContext.getUsers().getFechaUltimaAccion(grupo.getCodigoOperario(), Company.isYelamos()));
	        	if(Company.isElite() || Company.isAstura()){
	        		Calendar c = Calendar.getInstance();
					c.setTime(grupo.getFechaInicio());
					c.add(Calendar.MINUTE, -30);
					grupo.setFechaDesplazamiento(c.getTime());
	        	}else if(Company.isNexoted()){
	        		grupo.setFechaDesplazamiento(grupo.getFechaInicio());
	        	}
	        	
	        	// The new group is stored before addEngrase creates lines, which are linked to it
	        	// with setGrupoOT. The id is then used to delete any old signature images with the
	        	// same operator and group id.
	        	DataContext.getGrupoOTs().update(grupo);
	        	
	        	addEngrase(idOT, new BarcodeInfo(barcode), grouping);
	        	Storage.deleteFirmas(Company.getRootPath() + "/Ots/O", grupo.getCodigoOperario(),
	        			grupo.getId());

        	}
        	// This applies both to a reused group and to a newly built one. Every Company except
        	// one starts with finalizado set to true.
        	if (!Company.isLazaro())
        		grupo.setFinalizado(true);
        }
        // The save action is offered only while the group is open. The cancel action is always
        // added, and doCancel just leaves when the group is closed.
        if(grupo.getFechaFin() == null) actionBar.setHomeAction(new SaveOTAction());
        if (icicle != null)
        	tabIndicator.setCurrentItem(icicle.getInt("tab", 0));
        if (!Company.isGyH() && !Company.isMaquinas() && !Company.isPuertas() && !Company.isEnier() && !Company.isExtinsa() && !Company.isSorenEnergia())
        	actionBar.addAction(new ShowAvisosPendientesAction(this));
        actionBar.addAction(new CancelOTAction());
    
    	// The barcode button is active either by application setting or under one Company flag,
    	// except for one specific operator code.
    	isCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo() || 
				(Company.isLevagalia() && !StringUtils.isEquals(DorderelApplication.getCodigoOperario(), "0023"));
    }

    /**
     * Only ids and flags go into the Bundle. The group itself is pushed from the views into grupo
     * and stored, so that onCreate can rebuild it with getById.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		updateModel();
		DataContext.getGrupoOTs().update(grupo);
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID_GRUPO, grupo.getId());
		outState.putBoolean(PARAM_IS_NEW_GRUPO, isNewGrupo);
		outState.putString(PARAM_TIPO, paramTipo);
		outState.putString(PARAM_IS_FROM_PARTE, fromParte);
	}

	/**
	 * onActivityResult runs before onResume, so changes made to grupo there, such as a date picked
	 * through TIME_DIALOG_FECHA_INICIO, are drawn here even when that case does not call
	 * loadModel.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}
	
	
	/**
	 * Asks for confirmation before saving. The actual checks and persistence happen in
	 * preSaveModel and the saveModel chain.
	 */
	private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_grabar_engrase)
               .setCancelable(false)
     		   .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton(R.string.yes, (dialog, id) -> 
                    	preSaveModel()
               )
               .setNegativeButton(R.string.cancel, (dialog, id)-> 
                    dialog.cancel()
               );
        AlertDialog alert = builder.create();
        alert.show();
	}
    
    /**
     * Finishes without a result and without discardModel, so a group that onCreate already stored
     * stays in DataContext.
     */
    @Override
    public void onBackPressed() {
    	finish();
    }
    
    /**
     * For an open group the user must confirm, after which discardModel removes a new group and
     * its data and the activity returns RESULT_CANCELED. A closed group is simply left.
     */
    private void doCancel() {
    	if (grupo.getFechaFin() == null) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.msg_cancelar_engrase)
	               .setCancelable(false)
	         		   .setIcon(android.R.drawable.ic_dialog_alert)
	               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   	discardModel();
	                   		setResult(Activity.RESULT_CANCELED);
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
    	}else{
    		setResult(Activity.RESULT_CANCELED);
       		finish();
    	}
	}
    
    /**
     * Chooses which entries the incidencia_firma spinner offers. Only the first two branches check
     * for page 1; the rest run on every page change. The final check sits outside the else-if
     * chain, so it replaces whatever array the chain chose.
     */
    private void loadPage(int index) {
		if(index==1 && Company.isLimarlift()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_ot_array);
		}else if(index==1 && Company.isMacpuarsa()){
			ViewUtils.fillSpinner(this,  R.id.incidencia_firma, R.array.incidencia_firma_array_mp);
		}else if(Company.isBaseRetec()){
			if(Company.isPuertasSap()||Company.isAlfonsoCirera()||Company.isPortesPac()||Company.isPuertasJurado()||Company.isSarek()||Company.isMansergas()){
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_puertasSap);
				
			}else if(Company.isIntegramatic()|| Company.isRpaAutmatismos()){
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Intergramatic);
			}
			else{
				ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_retec);
			}
		}
		else if(Company.isAlapontSL()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_extintores);
		}else if(Company.isAndes()||Company.isPlenoVivir()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_andes);
		}else if(Company.isAPM()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_apm);			
		}else if(Company.isCamprubiDorderelE()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
			ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, grupo.getIncidenciaFirma());
		}else if(Company.isAlapont()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Alapont);
		}else if(Company.isMelco()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_melco);
		}else if(Company.isPadilla() || Company.isManinter()|| Company.isKarbar()||Company.isReincar()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_padilla);
		}else if(Company.isImeleva()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_imeleva);
		}else if(Company.isAisdel()||Company.isBaseAisdel()||Company.isCCMedico()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_aisdel);
		}else if(Company.isFramidasa()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, FirmasConfig.firmasConfig().getStringsIncidenciasFirma());
		}
		
		if(Company.isDuplex()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_duplex);
		}
	}
    
    
    /**
     * Copies grupo into the widgets on every page and applies the visibility and label rules of
     * each Company flag. It is called after nearly every change to grupo, so it must stay
     * idempotent and read nothing from the views.
     */
    public void loadModel() {
    	
    	// Moves fechaInicio back to the earliest line start before the dates are drawn. It also
    	// binds the start and end fields to pickers that report through TIME_DIALOG_INICIO_ID2 and
    	// TIME_DIALOG_FIN_ID2.
    	if(allowModificarFechasFirmaEnEngrase){
    		fillFechaInicioFromLineasEngrase();
    		enableModificarFechasFirma();
    	}
    	
    	if (!DorderelConfig.dorderelConfig().hasPartesInternos()) {
        	ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        	ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }
    	
  		DateFormat format = DateFormat.getDateTimeInstance();
    	
    	if(Company.isJaDelCampo()){
    		ViewUtils.setVisibility(this, R.id.recurso_preventivo, View.VISIBLE);
    		ViewUtils.fillBoolean(this, R.id.recurso_preventivo,grupo.isRecursoPreventivo());
    	}
    	
    	if(Company.isManinter()){
    		ViewUtils.setVisibility(this, R.id.lb_fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_inicio, View.GONE);
            ViewUtils.setVisibility(this, R.id.lb_fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_fin, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
    	}
    	
    	if(Company.isPadilla() ||Company.isKarbar() || Company.isReincar()){
    		ViewUtils.setVisibility(this, R.id.btnSelectAparato,  View.GONE);	
    	}
    	
        if(Company.isValida()){
        	ViewUtils.setVisibility(this, R.id.btnSelect,  View.GONE);
			ViewUtils.setVisibility(this, R.id.btnSelectAparato,  View.GONE);	
		}
        
        if (isMecano) {
        	ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
        	ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }
        
        if (Company.isTecvalift() || Company.isEnier() || Company.isABA() || Company.isMeleva() || Company.isReco()) {
        	ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        	ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }
        
        if(Company.isMaquinas()){
			ViewUtils.setVisibility(this, R.id.btnSelectAparato,  View.GONE);	
		}
		
		if (Company.isEC()) {
        	ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
        	ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }
		
		
		if (Company.isRamasest()||Company.isAkasha()||Company.isValls()||Company.isXipdor()||Company.isSolutionLift()||Company.isLaHulla()
				||Company.isSoler()||Company.isLaplana() || Company.isOctavio()) {
			if(!Company.isRamaseGa()){
				ViewUtils.setVisibility(this, R.id.conceptos_text, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.conceptos, View.VISIBLE);
			}
		    if(Company.isSoler()|| Company.isAPM()){
		    	ViewUtils.setText(this, R.id.conceptos_text, "Tipo Hora:");
		    }
		    if(Company.isRamasest()||Company.isAkasha()||Company.isValls()||Company.isXipdor()||Company.isSolutionLift()||Company.isLaHulla()){
		    	ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		    }
		}
		
		if(Company.isMaquinas()||Company.isPuertas()){
			ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
		}
		
		if(isRamaseGava){
			ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
			ViewUtils.fillString(this, R.id.kms_parte, grupo.getKmsParte());
		}
			
		if(Company.isVilber()){
			ViewUtils.fillString(this, R.id.dni, grupo.getDni());
			ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
		}
		
		if(Company.isEpsilon()){
			ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
		}
		
		if (Company.isDuplex() || Company.isExtinsa()) {
			ViewUtils.setVisibility(this, R.id.panel, View.GONE);
			ViewUtils.setVisibility(this, R.id.textView1, View.GONE);
		}
		
		if (isRubori || Company.isExtinsa()) {
			ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		}
    	
        if (Company.isAL2Gruas()) {
        	ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
        	ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
        } else if (Company.isSarek()) {
        	ViewUtils.setText(this, R.id.piso_label, "DNI");
        }
		
		// fechaFinEdit is written after fechaFin into the same field, so an edited end time is the
		// one displayed.
		if (grupo.getFechaInicio() != null)
			ViewUtils.fillString(this, R.id.fecha_inicio, 
        		format.format(grupo.getFechaInicio()));
        if (grupo.getFechaFin() != null)
        	ViewUtils.fillString(this, R.id.fecha_fin, 
                	format.format(grupo.getFechaFin())); 
        if (grupo.getFechaFinEdit() != null)
        	ViewUtils.fillString(this, R.id.fecha_fin, 
                	format.format(grupo.getFechaFinEdit()));
        
        
        if(isInapelsa){
        	ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
        	
        }
        
        if(Company.isMaquinas()){
        	ViewUtils.setText(this, R.id.piso_label,"Departamento");
        }
        else if(Company.isSorenEnergia()){
        	ViewUtils.setText(this, R.id.piso_label,"Per. Responsable");
        }
        else if(Company.isPuertas()){
        	ViewUtils.setText(this, R.id.piso_label,"Piso o Cargo");
        }
        if(Company.isIberGruas() || Company.isPadilla()|| Company.isManinter() || Company.isKarbar()|| Company.isReincar()){
        	 ViewUtils.setText(this, R.id.piso_label,"Cargo");
        }
        	
        // Under these Company flags, the start and end fields open DateTimeActivity. The result is
        // stored in onActivityResult without a redraw, and onResume then redraws.
        if(Company.isZaragoza() || Company.isElectricidadAragon() ||Company.isKronolift()||Company.isDepablosERP() 
        		|| Company.isCentral()|| Company.isOctavio() || Company.isScoteclift()|| Company.isHoistEngineering() || Company.isElevabal()){
			ViewUtils.setOnClickListener(this, R.id.fecha_inicio, view -> showDateTime(TIME_DIALOG_FECHA_INICIO, grupo.getFechaInicio()));
		}
        
        if(Company.isCentral()||Company.isZaragoza() || Company.isElectricidadAragon() ||Company.isKronolift()||Company.isDepablosERP()
        		|| Company.isOctavio() || Company.isScoteclift()|| Company.isHoistEngineering()|| Company.isElevabal()){
			ViewUtils.setOnClickListener(this, R.id.fecha_fin, view -> showDateTime(TIME_DIALOG_FECHA_FIN, grupo.getFechaFin()));
		}
        
        if (grupo.getFechaDesplazamiento() != null)
        	ViewUtils.fillString(this, R.id.fecha_desplazamiento, 
        			format.format(grupo.getFechaDesplazamiento()));
        
        // Fields filled for every Company. Those irrelevant to a Company are hidden by the flag
        // checks, not left empty.
        ViewUtils.fillBoolean(this, R.id.finalizado, grupo.isFinalizado());
        ViewUtils.fillString(this, R.id.email_pda, grupo.getEmailPDA());
        ViewUtils.fillBoolean(this, R.id.imprimir_fotos, grupo.isImprimirFotos());
       
        
        if(Company.isBaseRetec() || Company.isAlapontSL()){
        	ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
        	
        }else if(Company.isElevan()){
    		ViewUtils.fillBoolean(this, R.id.imprimir_fotos, true);
    	}
        
       
        ViewUtils.fillString(this, R.id.num_parte_pda, grupo.getNumPartePDAGrupo());
       
        ViewUtils.fillString(this, R.id.firmante, grupo.getFirmante());
        ViewUtils.fillString(this, R.id.piso_firmante, grupo.getPisoFirmante());
        if(Company.isCamprubiDorderelE()&& grupo.getFechaFin()!=null){
        	ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
        	
        }
        
        if((Company.isAndes()||Company.isPlenoVivir())&& grupo.getFechaFin()!=null){
        	ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_andes);
        }
        
        
        // The stored int goes straight into setSpinnerItem and comes back from
        // getSpinnerSelectionView in updateModel. The spinner position and the stored incidencia
        // value are therefore the same number, and the order of each array decides what 0, 1, 2
        // and so on mean.
        ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, grupo.getIncidenciaFirma());
        
        if((Company.isPlamber() || Company.isSolver()|| Company.isABA())){
        	
        	ViewUtils.setVisibility(this, R.id.enviarPorEmail, View.VISIBLE);
        	ViewUtils.fillBoolean(this, R.id.enviarPorEmail, grupo.isEnviarPorEmail());
        	
        }
        
        if(grupo.getFechaEntrada()!=null){
			ViewUtils.fillString(this, R.id.fecha_entrada, format.format(grupo.getFechaEntrada()));
		}
		
		if(grupo.getFechaSalida()!=null){
			ViewUtils.fillString(this, R.id.fecha_salida, format.format(grupo.getFechaSalida()));
		}
		
		if(Company.isAsvall()){
			ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
			ViewUtils.setText(this, R.id.check1, getString(R.string.ticket_sello));
			ViewUtils.fillBoolean(this, R.id.check1, grupo.isCheck1());
		}else if (Company.isBosa()|| Company.isBosaWB()) {
    		ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
        	ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
        	ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        	ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
           	ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
		}else if(Company.isInyman()){
			ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
           	ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
		}else if(Company.isRamasest()||Company.isAkasha()||Company.isValls()||Company.isXipdor()||Company.isSolutionLift()||Company.isLaHulla()||Company.isSoler()
				||Company.isLaplana() ||Company.isAPM() || Company.isOctavio()){
			
			ViewUtils.fillString(this, R.id.concepto, grupo.getDescripcionConcepto());
			if(Company.isRamasest()||Company.isAkasha()||Company.isValls()||Company.isXipdor()||Company.isSolutionLift()||Company.isLaHulla()){
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			}
		}else if (Company.isMacpuarsa()){
			ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		}
		
		if(Company.isExtinsa() ){
    		ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
    	}
		
       
        
		if (Company.isAsvall() || isVertitec || Company.isSoler() || (Company.isAsmon() && isOlder)
				|| Company.isDictator()||Company.isErsce()) {
			ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
		}
		
		// Listeners that change the group are attached only while it is open. A closed group shows
		// its values without letting the time, contact or incidence controls edit them.
		if (grupo.getFechaFin() == null) {
	        
			ViewUtils.setSpinnerOnItemSelectedListener(this,
					R.id.incidencia_firma, 
					incidenciaFirmaListener);
				
		        TextView fecha_entrada_text = (TextView)findViewById(R.id.fecha_entrada);
		        if (fecha_entrada_text != null) {
		        	fecha_entrada_text.setOnClickListener(view -> showDateTime(TIME_DIALOG_INICIO_ID, grupo.getFechaEntrada()));	
		        }
		        TextView fecha_salida_text = (TextView)findViewById(R.id.fecha_salida);
		        if (fecha_salida_text != null) {
		        	fecha_salida_text.setOnClickListener(view -> showDateTime(TIME_DIALOG_FIN_ID, grupo.getFechaSalida()));	
		        }
		        TextView fecha_desplazamiento = (TextView)findViewById(R.id.fecha_desplazamiento);
		        // The travel time is editable only when the app configuration allows it or under
		        // two Company flags. It opens the TimePickerDialog built in onCreateDialog under
		        // TIME_DIALOG_DESPLAZAMIENTO_ID.
		        if (fecha_desplazamiento != null && 
		        		(DorderelApplication.getConfig().isPermitirModificarDesplazamiento()||
		        		Company.isYelamos()||Company.isOctavio())) {
		        	fecha_desplazamiento.setOnClickListener(view -> showDialog(TIME_DIALOG_DESPLAZAMIENTO_ID));
		        }
		        ImageButton btnContactos = (ImageButton) findViewById(R.id.btnContactos);
		        if (btnContactos != null) {
		        	btnContactos.setOnClickListener(new View.OnClickListener() {
		        		
		        		@Override
		        		public void onClick(View v) {
		        			selectContacto(false);
		        		}
		        	});
		        }
		        ImageButton btnEmails = (ImageButton) findViewById(R.id.btnEmails);
		        if (btnEmails != null) {
		        	btnEmails.setOnClickListener(new View.OnClickListener() {
		        		
		        		@Override
		        		public void onClick(View v) {
		        			selectContacto(true);
		        		}
		        	});
		        }
		}
		
		// This uses the full date-time picker and reports through TIME_DIALOG_DESPLAZAMIENTO_ID2.
		// It is not limited to open groups, unlike the time-only listener above.
		if (allowModificarFechasFirmaEnEngrase) {
			ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento, v -> ViewUtils.showDateTime(this, grupo.getFechaDesplazamiento(), TIME_DIALOG_DESPLAZAMIENTO_ID2));
		}

        if(Company.isAPM() || Company.isVilber()||Company.isDuplex()){
        	ViewUtils.setVisibility(this, R.id.calidad_de, View.VISIBLE);
        	ViewUtils.setVisibility(this, R.id.calidad_de_text, View.VISIBLE);
        	ViewUtils.fillString(this, R.id.calidad_de_text, grupo.getObservacionesCalidad());
        	if(Company.isVilber()){
        		ViewUtils.setText(this, R.id.calidad_de, "Cargo");
        	}
        	
        	if(Company.isDuplex()){
        		ViewUtils.setText(this, R.id.calidad_de, getString(R.string.rut_de_firmante));
        		ViewUtils.fillString(this, R.id.calidad_de_text, grupo.getObservacionesCalidad());
        	}
        }
		
		
		// Runs for every group, whatever the Company, so the kms, hours and floor-label rules in
		// loadModelAisdel apply on every redraw.
		loadModelAisdel();
		
		ViewUtils.hideKeyboard(this);
    }
    
    
    /**
     * Hides the amount, payment, floor and PDA part number fields.
     */
    public void loadModelPortes(){
        	ViewUtils.setVisibility(this, R.id.importe_label, View.GONE);
			ViewUtils.setVisibility(this, R.id.importe, View.GONE);
			ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.GONE);
			ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
			ViewUtils.setVisibility(this, R.id.piso_label, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda,View.GONE);
			ViewUtils.setVisibility(this, R.id.num_parte_pda,View.GONE);

    }
    
    /**
     * The kms frame is first shown and filled, then hidden again together with the PDA number. The
     * operating-hours field stays visible with the label "Nº Horas". Under one Company flag, three
     * extra checkboxes are shown and filled.
     */
    private void loadModelAisdel() {
    	ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
		ViewUtils.fillString(this, R.id.kms_parte, grupo.getKmsParte());
		
		ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
		
		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.GONE);
		ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		ViewUtils.setText(this, R.id.lbl_horas_funcionamiento, "Nº Horas");
		ViewUtils.setText(this, R.id.piso_label, "Cargo");
		
		ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento(), false);
		
		if(Company.isImeleva()){
			ViewUtils.setVisibility(this, R.id.cbSegundooperario, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbSegundooperario, grupo.isSegundoOperario());
			ViewUtils.setVisibility(this, R.id.cbMediaDieta, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbMediaDieta, grupo.isMediaDieta());
			ViewUtils.setVisibility(this, R.id.cbUsaPlataforma, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbUsaPlataforma, grupo.isUsaPlataforma());
			
		}
	}
    
    /**
     * Each field's picker starts at the group's current value and reports back under an ID2
     * request code. onActivityResult then decides whether fechaFin or fechaFinEdit receives the
     * end time.
     */
    private void enableModificarFechasFirma() {
    	
    	ViewUtils.setOnClickListener(this, R.id.fecha_inicio, view -> ViewUtils.showDateTime(this, grupo.getFechaInicio(), TIME_DIALOG_INICIO_ID2));
    	
    	ViewUtils.setOnClickListener(this, R.id.fecha_fin, view -> ViewUtils.showDateTime(this, grupo.getFechaFin(), TIME_DIALOG_FIN_ID2));
    			
	}

	/**
	 * Lowers fechaInicio to the earliest line start. For example, a group at 10:00 with lines
	 * starting at 09:50 and 09:30 ends at 09:30. Nothing changes when the group start is null, and
	 * the change stays in memory until the next store.
	 */
	private void fillFechaInicioFromLineasEngrase() {
    	if (!Company.isDurango()) {
			List<LineaOT> lineas = DataContext.getGrupoOTs().getLineasGrupo(grupo);
			if(lineas != null && !lineas.isEmpty()){
				for(LineaOT p : lineas){
					if(p.getFechaInicio()!=null && grupo.getFechaInicio()!=null)
			    	  if( p.getFechaInicio().before(grupo.getFechaInicio())){
			    		  grupo.setFechaInicio(p.getFechaInicio());
			    	  }
				}
			}
			
    	}
	}

	/**
	 * Returns the Aparato of the first order, or null when there are no orders or the first entry
	 * is null.
	 */
	private Aparato getFirstAparato() {
    	if (grupo != null && grupo.getOrdenTrabajos() != null && !grupo.getOrdenTrabajos().isEmpty()) {
    		OrdenTrabajo origin = grupo.getOrdenTrabajos().get(0);
    		if (origin != null)
    			return DataContext.getAparatos().getByCodigoAparato(origin.getCodigoAparato());
    	}
		return null;
	}

	/**
	 * Reverse of loadModel: reads the widgets into grupo, passing each current value as the
	 * default for that field. It then copies the shared signature fields onto every line of every
	 * order.
	 */
	private void updateModel() {
		grupo.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, grupo.isFinalizado()));
        grupo.setFirmante(ViewUtils.getStringView(this, R.id.firmante, grupo.getFirmante()));
        grupo.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, grupo.getPisoFirmante()));
        // Once the group is closed, the spinner no longer overwrites the stored incidence, except
        // under two Company flags.
        if (grupo.getFechaFin() == null || Company.isTeide() || Company.isDurango()) {
        	grupo.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, grupo.getIncidenciaFirma()));
        }
        grupo.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, grupo.getEmailPDA()));
        grupo.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, grupo.isImprimirFotos()));
        
        // Operario 2 del spinner, solo si aún no hay uno asignado
        if (grupo.getCodigoOperario2() == null) {
        	User user = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
        	grupo.setCodigoOperario2((user == null)? null : user.getUsername());
        }
       
        grupo.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, grupo.isCheck1()));
        grupo.setDni(ViewUtils.getStringView(this, R.id.dni, grupo.getDni()));
        grupo.setObservacionesFacturacion(ViewUtils.getStringView(this, R.id.descFac, grupo.getObservacionesFacturacion()));
        if(Company.isJaDelCampo())
        	grupo.setRecursoPreventivo(ViewUtils.getBooleanView(this, R.id.recurso_preventivo, grupo.isRecursoPreventivo()));
        
        // Each line of each order is written through DataContext immediately. Because
        // onPageSelected calls updateModel, a page switch already persists these line fields, even
        // if the user later cancels.
        if (grupo.getOrdenTrabajos() != null && ! grupo.getOrdenTrabajos().isEmpty()) {
			 for (OrdenTrabajo o : grupo.getOrdenTrabajos()) {
				 if (o.getLineas() != null && ! o.getLineas().isEmpty()) {
					 for (LineaOT p : o.getLineas()) {
						 
						 p.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento()));
						 p.setFirmante(ViewUtils.getStringView(this, R.id.firmante, grupo.getFirmante()));
						 p.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, grupo.getPisoFirmante()));
						 p.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, grupo.getIncidenciaFirma()));
						 p.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, grupo.getEmailPDA()));
						 p.setFechaDesplazamiento(ViewUtils.getDateFromView(this, R.id.fecha_desplazamiento, grupo.getFechaDesplazamiento()));
						 p.setFechaFirmaOperario(grupo.getFechaFirmaOperario());
						 p.setFechaFirmaOperario2(grupo.getFechaFirmaOperario2());
						 p.setFechaFirmaCliente(grupo.getFechaFirmaCliente());
						 p.setFechaDesplazamiento(ViewUtils.getDateFromView(this, R.id.fecha_desplazamiento, grupo.getFechaDesplazamiento()));
						 p.setRecursoPreventivo(ViewUtils.getBooleanView(this, R.id.recurso_preventivo, grupo.isRecursoPreventivo()));
						 
				   	     // A line keeps its own second operator unless the group has one.
				   	     if (grupo.getCodigoOperario2() != null) 
				   	     	p.setCodigoOperario2(grupo.getCodigoOperario2());
				   	     
				   	     DataContext.getOrdenesTrabajo().update(p);
					 }
				 }
			 }
		}

		// Extra fields for each Company flag. Because of the else-if chain, only the first
		// matching flag applies.
		if (Company.isMelco()) {
			updateModelMelco();
		} else if (Company.isAisdel() || Company.isBaseAisdel()) {
			updateModelAisdel();
		}else if (Company.isCCMedico()){
			updateModelCCMedico();
		}
		else if (Company.isYelamos()){
			updateModelYelamos();
		}
	}

	/**
	 * Stores the quotation number typed in the cotizacion field.
	 */
	private void updateModelYelamos() {
		grupo.setCotizacion(ViewUtils.getStringView(this, R.id.cotizacion, grupo.getCotizacion()));
	}

	/**
	 * Besides storing kms and hours, under one Company flag it stores three checkboxes and
	 * disables the hours field after reading it.
	 */
	private void updateModelAisdel() {
		grupo.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, grupo.getKmsParte()));
		grupo.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, grupo.getHorasFuncionamiento()));
		if(Company.isImeleva()){
			grupo.setSegundoOperario(ViewUtils.getBooleanView(this, R.id.cbSegundooperario, grupo.isSegundoOperario()));
			grupo.setMediaDieta(ViewUtils.getBooleanView(this, R.id.cbMediaDieta, grupo.isMediaDieta()));
			grupo.setUsaPlataforma(ViewUtils.getBooleanView(this, R.id.cbUsaPlataforma, grupo.isUsaPlataforma()));
			ViewUtils.setEnabled(this, R.id.num_horas_funcionamiento, false);
		}
	}
	
	private void updateModelCCMedico() {
		grupo.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, grupo.getKmsParte()));
		
	}

	private void updateModelMelco(){
		grupo.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, grupo.getIncidenciaFirma()));
		
	}
	/**
	 * Builds the three signature image paths from the operator code and the group id. For example,
	 * operator 0007 and group 42 give the root path plus /ots/O0007_42, /ots/O0007_OP1_42 and
	 * /ots/O0007_OP2_42. It returns early when there is no group or no operator code.
	 */
	private void loadFirmas() {
		if (grupo == null || grupo.getCodigoOperario() == null) return;
		if(Company.isAsmon()){
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_asmon);
		}
		String filename0 = Company.getRootPath() + "/ots/O" + grupo.getCodigoOperario();
		String filename1 = filename0 + "_" + grupo.getId();
		String filename2 = filename0 + "_OP1_" + grupo.getId();
		String filename3 = filename0 + "_OP2_" + grupo.getId();
		
		// The second-operator row appears when the app uses a second operator, or under two
		// Company flags. One of those flags shows the selector but not the signature box.
		if (DorderelApplication.isSegundoOperario() || Company.isAscel() || Company.isCamprubi()) {
			if(!Company.isAscel()){
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);
			}
			ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);

			ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
			
			if (Company.isDurango()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.GONE);
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.GONE);
			}
			
			Spinner sc = (Spinner) findViewById(R.id.select_operario2);    
			User other = null;
			String codigoOp = DorderelApplication.getCodigoOperario();
			UserSpinAdapter users;
			
			if (usuario != null)
				codigoOp = usuario.getName();
			
			if(sc != null){
				// The user list is built only the first time. Later calls reuse the adapter and
				// only reselect the stored second operator.
				if (sc.getAdapter() == null) {
					List<User> data = DataContext.getUsers().getAllBySameDelegacion(grupo.getCodigoOperario());
					// A placeholder user named "ninguno" is appended. The loop then looks for the
					// entry whose toString equals the current user's name, and remove takes out
					// that user. If no entry matches, the placeholder itself is removed.
					other = new User();
					other.setName(getString(R.string.ninguno));
					data.add(other);
					
					for(User u:data){
						if(u.toString().equals(codigoOp)){
							other=u;
							break;
						}
					}
					
					data.remove(other);
					
					users = new UserSpinAdapter(this,
							android.R.layout.simple_spinner_item, data);
					sc.setAdapter(users);
				} else
					users = (UserSpinAdapter) sc.getAdapter();
				
				int pos = users.getPosition(grupo.getCodigoOperario2());
				ViewUtils.setSpinnerItem(this, R.id.select_operario2, pos);
			}
		}
		
		// Signature boxes open the signature pad only while the group is open. The stored images
		// are shown in both cases.
		if (grupo.getFechaFin() == null) {
			ViewUtils.setOnClickListener(this, R.id.sign_customer, 
					view -> showFirma(filename1, SIGNATURE_CUSTOMER_ACTIVITY));
			ViewUtils.setOnClickListener(this, R.id.sign_operario1, 
					view -> showFirma(filename2, SIGNATURE_OPERARIO_ACTIVITY));
			ViewUtils.setOnClickListener(this, R.id.sign_operario2, 
					view -> showFirma(filename3, SIGNATURE_OPERARIO2_ACTIVITY));
		}
		ViewUtils.fillImage(this, R.id.sign_customer, filename1);
		ViewUtils.fillImage(this, R.id.sign_operario1, filename2);
		ViewUtils.fillImage(this, R.id.sign_operario2, filename3);
		
	}
	
	
	/**
	 * Calls updateModel first, so the incidence just picked in the spinner is used. A customer
	 * signature is refused when the incidence is above 0 and not 4. The title carries the current
	 * date-time, and the customer pad also gets the configured subtitle.
	 */
	private void showFirma(String fullPath, int requesCode) {
		updateModel();
		if (requesCode == SIGNATURE_CUSTOMER_ACTIVITY && grupo.getIncidenciaFirma() > 0 && 
				grupo.getIncidenciaFirma() != 4) {
			if (Company.isDuplex()) {
				Toast.makeText(this, R.string.msg_no_firma_duplex, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
			}
			
    		return;
        }
		
		DateFormat format = DateFormat.getDateTimeInstance();
		String title = String.format(getString(R.string.mant_en_fecha) + " %s", format.format(new Date()));
		Intent intent = new Intent(this, SignatureActivity.class);
		Bundle extras = new Bundle();
		extras.putString("file_id", fullPath);
		extras.putString("PARAM_TITLE", title);
		if (Company.isCuestionarioFirma()) {
			extras.putBoolean("CUESTIONARIO", (requesCode == SIGNATURE_CUSTOMER_ACTIVITY));
		}
		if (requesCode == SIGNATURE_CUSTOMER_ACTIVITY) {
			String subtitulo = DataContext.getConfig().getOrDefault().getTextoFirmaCliente();
			extras.putString("PARAM_SUBTITLE", subtitulo);
		}
		intent.putExtras(extras);
        startActivityForResult(intent, requesCode);
	}
	
	/**
	 * Expenses are cached on grupo. They are fetched by type "G" and the group id only when none
	 * are cached yet or when removeAll forces a reload after GastosActivity returns.
	 */
	private void loadGastos(boolean removeAll) {
		List<Gasto> gastos = grupo.getGastos();
		if(gastos == null || removeAll){
			gastos = DataContext.getGastos().getByIdTipoIdRel("G",grupo.getId());
			grupo.setGastos(gastos);
		}
		ListView lv = (ListView) findViewById(R.id.list_gastos);
		if (lv != null) {
			lv.setAdapter(new GastosAdapter(this, R.layout.gastos_row, gastos));
			// The add button opens GastosActivity for this group while it is open. For a closed
			// group it is made invisible, which keeps its space in the layout.
			if(grupo.getFechaFin() == null)
				findViewById(R.id.btnAddGasto).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(FichaGrupoOTActivity.this, GastosActivity.class);
						i.putExtra("PARAM_TIPO","G");
						i.putExtra("PARAM_IDREL", grupo.getId());
						startActivityForResult(i, GASTOS_ACTIVITY);				
					}});
			else
				findViewById(R.id.btnAddGasto).setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	/**
	 * The dialog id doubles as the request code, so onActivityResult sends the result to the
	 * matching date. The current date travels as epoch milliseconds and is omitted when it is
	 * null.
	 */
	public void showDateTime(int id, Date date) {
		Intent i = new Intent(FichaGrupoOTActivity.this, DateTimeActivity.class);
		if (date != null) i.putExtra("PARAM_DATE", date.getTime());
		startActivityForResult(i, id);
	}
	
    
    /**
     * Builds the time pickers that showDialog opens. Android keeps a managed dialog after its
     * first creation, so the initial hour and minute come from grupo as it was the first time each
     * id was shown.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The entry time falls back to fechaInicio, then to the current time.
		case TIME_DIALOG_INICIO_ID:
			Date dateInicio = grupo.getFechaEntrada();
			if (dateInicio == null) {
				dateInicio = grupo.getFechaInicio();
				if (dateInicio == null)
					dateInicio = new Date();
			}
			int hourInicio = dateInicio.getHours();
			int minuteInicio = dateInicio.getMinutes();
			return new TimePickerDialog(this,
					timePickerListener, hourInicio, minuteInicio,
					true);
		case TIME_DIALOG_FIN_ID:
			Date dateFin = grupo.getFechaSalida();	
			if (dateFin == null)
				dateFin = new Date();
			int hourFin = dateFin.getHours();
			int minuteFin = dateFin.getMinutes();
			return new TimePickerDialog(this,
					timePickerListener2, hourFin, minuteFin,
					true);
		case TIME_DIALOG_FECHA_FIN:
			Date dateFechaFin = grupo.getFechaFin();	
			if (dateFechaFin == null)
				dateFechaFin = new Date();
			int hourFinEsp  = dateFechaFin.getHours();
			int minuteFinEsp = dateFechaFin.getMinutes();
			return new TimePickerDialog(this,
					timePickerListener4, hourFinEsp, minuteFinEsp,
					true);
		case TIME_DIALOG_DESPLAZAMIENTO_ID:
			Date dateDesplazamiento= grupo.getFechaDesplazamiento();
			if (dateDesplazamiento == null) {
				dateDesplazamiento= grupo.getFechaInicio();
				if (dateDesplazamiento == null)
					dateDesplazamiento= new Date();
			}
			int hourDesplazamiento = dateDesplazamiento.getHours();
			int minuteDesplazamiento = dateDesplazamiento.getMinutes();
			return new TimePickerDialog(this,
					timePickerListener3, hourDesplazamiento, minuteDesplazamiento,
					true);
		}
		return null;
	}
    
    
	private final IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
	/**
	 * Builds today's date with the picked hour and minute and zero seconds. For example, picking
	 * 14:05 gives today at 14:05:00, whatever day the entry time had before.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener =
			new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,
				int minute) {
			Date date = new Date();
			grupo.setFechaEntrada(new Date(date.getYear(), date.getMonth(), date.getDate(), hourOfDay, minute));
			loadModel();
		}
	};
	private final TimePickerDialog.OnTimeSetListener timePickerListener2 =
			new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,
				int minute) {
			Date date = new Date();
			grupo.setFechaSalida(new Date(date.getYear(), date.getMonth(), date.getDate(), hourOfDay, minute));
			loadModel();
		}
	};
	
	private final TimePickerDialog.OnTimeSetListener timePickerListener4 =
			new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,
				int minute) {
			Date date = new Date();
			grupo.setFechaFin(new Date(date.getYear(), date.getMonth(), date.getDate(), hourOfDay, minute));
			loadModel();
		}
	};
	
	
	/**
	 * Unlike the other listeners, this one takes the day from fechaInicio, so the travel time
	 * lands on the same day as the job start.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener3 =
			new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay,
				int minute) {
			Date date = grupo.getFechaInicio();
			if (date == null) date = new Date();
			grupo.setFechaDesplazamiento(new Date(date.getYear(), date.getMonth(), date.getDate(), hourOfDay, minute));
			loadModel();
		}
	};
	
	/**
	 * Shows a fixed notice text whose accept button only closes the dialog.
	 */
	private final View.OnClickListener cesionClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FichaGrupoOTActivity.this);
			builder.setMessage("En el d\u00eda de hoy se ha producido una aver\u00eda en el ascensor que impide su normal funcionamiento. Con el fin de que se pueda dar servicio de manera inmediata nuestro t\u00e9cnico ha procedido a la sustituci\u00f3n de las piezas necesarias para ello , si bien , se hace constar , que hasta que la Comunidad no suscriba el correspondiente presupuesto de reparaci\u00f3n y se haya producido el efectivo pago de la factura que se emita con cargo a dicho presupuesto, dichas piezas ser\u00e1n propiedad ,\u00fanica y exclusivamente, de la empresa mantenedora. \nY en prueba de conformidad firma la presente:\n")
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(R.string.accept), (dialog, id) -> {
					});
			builder.create().show();
		}
	};
	
    /**
     * Handles every request code this activity uses. Most cases change grupo and redraw with
     * loadModel or reload a list, and case 2000 can trigger a save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	switch (requestCode) {
    		case SIGNATURE_CUSTOMER_ACTIVITY:
    		case SIGNATURE_OPERARIO_ACTIVITY:
    		case SIGNATURE_OPERARIO2_ACTIVITY:	
    			// A saved signature stamps its date with the current time, and the customer pad
    			// also reports VAL1, which is -1 when absent. RESULT_DELETED clears the date. Any
    			// other result leaves the dates alone, but loadFirmas always redraws the images.
    			if (resultCode == Activity.RESULT_OK) {
	    			if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
	    				grupo.setFechaFirmaCliente(new Date());
	    				grupo.setValSer1(intent.getIntExtra("VAL1", -1));
	    			}
	    			else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY)
	    				grupo.setFechaFirmaOperario(new Date());
	    			else
	    				grupo.setFechaFirmaOperario2(new Date());
    			} else if (resultCode == SignatureActivity.RESULT_DELETED) { // firma borrada
    				if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY)
	    				grupo.setFechaFirmaCliente(null);
	    			else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY)
	    				grupo.setFechaFirmaOperario(null);
	    			else
	    				grupo.setFechaFirmaOperario2(null);
    			}
    			loadFirmas();
    			break;
    		// A successful selection only reloads the list.
    		case ADD_ENGRASE_ACTIVITY:
    			if (resultCode == Activity.RESULT_OK && intent != null) {
    				intent.getIntExtra("ID_ENGRASE", -1); 
    				loadEngrases();
    			}
    			break;
    		// Reloads on every result code, because GastosActivity may have changed the stored
    		// expenses even when cancelled.
    		case GASTOS_ACTIVITY:
    			loadGastos(true);
    			break;
    		// Only warns when the chosen aparato already has a finished Engrase.
    		case SELECT_APARATO:
        		if (resultCode == RESULT_OK) {
        			String codigoAparato = intent.getStringExtra("CodigoAparato");
        			String barcode = intent.getStringExtra(PARAM_BARCODE);
        			Engrase engraseAparato = DataContext.getEngrases().getByCodigoAparato(codigoAparato);
        			if(engraseAparato!=null && engraseAparato.getFechaFin()!=null)
        				Toast.makeText(this, R.string.msg_error_engrase_yarealizado, Toast.LENGTH_LONG).show();
        		}
        		break;
    		// Stores both the code and the description so loadModel can show the description in
    		// the concepto field.
    		case CONCEPTOS_ACTIVITY: 
    			if (resultCode == Activity.RESULT_OK) {
    	    		String codigoConcepto = intent.getStringExtra(ConceptosList.PARAM_CODIGO);
    	    		String descripcionConcepto = intent.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
    	    		grupo.setCodigoConcepto(codigoConcepto);
    	    		grupo.setDescripcionConcepto(descripcionConcepto);
    	    		loadModel();
    	    	}
    		break;
    		case CONCEPTOS1_ACTIVITY: case CONCEPTOS2_ACTIVITY: case CONCEPTOS3_ACTIVITY: case CONCEPTOS4_ACTIVITY:
    			if (resultCode == Activity.RESULT_OK) {
    				String codigoConcepto = intent.getStringExtra(ConceptosList.PARAM_CODIGO);
        			loadModel();
    			}
    			break;
    		case COTIZACIONES_LIST:
    			if(resultCode == Activity.RESULT_OK && intent != null){
    				String numPresup = intent.getStringExtra("NUMERO PRESUPUESTO");
    				grupo.setCotizacion(numPresup);
    				loadModel();
    			}
    			break;
    		// RESULT_DATE is read as epoch milliseconds. These two cases do not redraw; the
    		// onResume that follows does.
    		case TIME_DIALOG_FECHA_INICIO:
    			if (resultCode == RESULT_OK) {
		    		long dateReaded = intent.getLongExtra("RESULT_DATE", 0);
		    		Date date = new Date(dateReaded);
		    		
		    		grupo.setFechaInicio(date);
	    		}
    			break;
    		case TIME_DIALOG_FECHA_FIN:
	    		if (resultCode == RESULT_OK) {
		    		long dateReaded = intent.getLongExtra("RESULT_DATE", 0);
		    		Date date = new Date(dateReaded);
		    		
		    		grupo.setFechaFin(date);
	    		}
	    		break;
    		case TIME_DIALOG_INICIO_ID:
    		case TIME_DIALOG_FIN_ID:
	    		if (resultCode == RESULT_OK && intent!=null) {
		    		long dateReaded = intent.getLongExtra("RESULT_DATE", 0);
		    		Date date = new Date(dateReaded);
		    		
		    		if (requestCode == TIME_DIALOG_FIN_ID)
		    			grupo.setFechaSalida(date);
		    		else
		    			grupo.setFechaEntrada(date);
		    		
		    		loadModel();
	    		}
	    		// termina aquí, sin pasar al caso 2000
	    		break;
    		// On OK, one Company flag marks check1 when the caller reports no code and tag, which
    		// makes saveModel2 end the group at its start time. The save chain then runs.
    		case 2000:
    			if (resultCode == RESULT_OK && intent != null) {
    				if (Company.isAsmon() && intent.getBooleanExtra("PARAM_NO_CODE_AND_TAG", false)) {
    					grupo.setCheck1(true);
    				}
    				saveModel();
    			}
    			
    			break;
			// Under the same four Company flags that saveModel2 handles this way, the picked end
			// goes to fechaFinEdit, and saveModel2 later copies it into fechaFin.
			case TIME_DIALOG_FIN_ID2:
				if (resultCode == RESULT_OK && intent != null) {
					long dateReaded = intent.getLongExtra("RESULT_DATE", 0);
					Date date = new Date(dateReaded);

					if (Company.isNexoted() || Company.isDurango() || Company.isReco() || Company.isImeleva())
						grupo.setFechaFinEdit(date);
					else
						grupo.setFechaFin(date);

					loadModel();
				}
				break;
			case TIME_DIALOG_INICIO_ID2:
				if (resultCode == RESULT_OK && intent != null) {
					long dateReaded = intent.getLongExtra("RESULT_DATE", 0);
					Date date = new Date(dateReaded);

					grupo.setFechaInicio(date);

					loadModel();
				}
				break;
			case TIME_DIALOG_DESPLAZAMIENTO_ID2:
				if (resultCode == RESULT_OK && intent != null) {
					long dateReaded = intent.getLongExtra("RESULT_DATE", 0);
		    		Date date = new Date(dateReaded);

		    		grupo.setFechaDesplazamiento(date);

					loadModel();
				}
				break;
    		// Returning from an order, whether edited or paused, forces loadEngrases to refetch
    		// each order's lines. Under two Company flags, an OK result also sends aparatos
    		// through SyncData on a background thread.
    		case ACTIVITY_EDIT:
    		case RESULT_PAUSA:
    			refreshLines = true;
    			loadEngrases();
    			if (Company.isMagg()) {
    				saveModel();
    			}
    			if ((Company.isCoinsa() || Company.isHeras()) 
    					&& resultCode == Activity.RESULT_OK) { 
    				(new AsyncTask<Void, Void, Boolean>() {
    		    		
    		    		@Override
    		    		protected void onPostExecute(Boolean result) {
    		    		}

    					@Override
    					protected Boolean doInBackground(Void... params) {
    						(new SyncData(FichaGrupoOTActivity.this)).sendAparatos(); 
    						return true;
    					}
    		    	}).execute();
        		}
    			break;
    			
    		// An unreadable or invalid scan shows a toast, and a valid one only triggers the
    		// lookup by aparato code.
    		case IntentIntegrator.REQUEST_CODE:	
    			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    			BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
    			if (barcodeInfo.isValid()) {
    				DataContext.getEngrases().getByCodigoAparato(barcodeInfo.getCodigoAparato());
    			}
    			else {
    				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
    			}
    			break;
    		// The NFC reader returns the aparato code and the raw tag. Separate toasts report a
    		// missing code and a tag that is present.
    		case NFCReaderActivity.REQUEST_CODE:
    			if (resultCode == RESULT_OK) {
    				String codigoAparato = intent.getStringExtra("Codigo");
    				String barcode = intent.getStringExtra("TagReaded");
        			if (codigoAparato != null) {
        				DataContext.getEngrases().getByCodigoAparato(codigoAparato);
        			} else {
    	    			Toast.makeText(this, "El código " + barcode + " del aparato " +
    	    					codigoAparato + " no está en la lista de engrases pendientes",
    	    						Toast.LENGTH_LONG).show();
        			}
        			if (barcode != null) {
    	    			Toast.makeText(this, "El código " + barcode + " no corresponde a ningún aparato!",
    		    				Toast.LENGTH_LONG).show();
        			}
    			}
    			break;
    		}
    	}
    
    /**
     * Offers a list of choices and hands the picked index to confirmCrearEngrase. One Company flag
     * uses a different array.
     */
    private void crearEngrase(final String codigoAparato, final String barcode) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.crear_engrase)
               .setItems(Company.isAlcala() ? R.array.crear_engrase_array_alcala : R.array.crear_engrase_array,
            		   (dialog, which) -> confirmCrearEngrase(codigoAparato, barcode, which)
               )
               .setNegativeButton(R.string.cancel, (dialog, id) -> {
                   dialog.cancel();
               });
        AlertDialog alert = builder.create();
        alert.show();
	}
    
    /**
     * The index is a number of months back. For example, 2 chosen in March gives ejercicio of the
     * same year and mes 1 (January), since Calendar.MONTH is zero-based and 1 is added. Under one
     * Company flag, index 4 becomes -1, one month ahead. The check runs off the main thread.
     */
    private void confirmCrearEngrase(String codigoAparato, String barcode, int which) {
		Calendar c = Calendar.getInstance();
		if (Company.isAlcala() && which == 4) 
			which = -1;
		if (which != 0)
			c.add(Calendar.MONTH, -which);
		final int ejercicio = c.get(Calendar.YEAR);
		final int mes = c.get(Calendar.MONTH) + 1;
		(new AsyncTask<Void, Void, Boolean>() {
    		
    		@Override
    		protected void onPostExecute(Boolean result) {
    			if (result) {
    				Toast.makeText(FichaGrupoOTActivity.this, "", Toast.LENGTH_LONG).show();
    			}
    		}

			@Override
			protected Boolean doInBackground(Void... params) {
				return (new SyncData(FichaGrupoOTActivity.this))
				.checkEngraseRealizado(codigoAparato, ejercicio, mes);
			}
    	}).execute();
	}

	/**
	 * Adds an order to the group at most once, by id. It creates its line for the current operator
	 * and stores it. id_lin keeps the new line id, and one Company flag with a paramTipo
	 * preselects incidence 1.
	 */
	private void addEngrase(OrdenTrabajo ot, BarcodeInfo barcodeInfo) {
    	
    	if (ot == null) return;
    	if (grupo.getOrdenTrabajos() == null) 
    		grupo.setOrdenTrabajos(new ArrayList<OrdenTrabajo>());
    	
    	for (OrdenTrabajo ordenTrabajo : grupo.getOrdenTrabajos())
    		if (ordenTrabajo.getId() == ot.getId()) 
    			return;
    		
    	
    	LineaOT linea = ot.createLinea();
    	linea.setGrupoOT(grupo);
    	linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
      	
    	DataContext.getOrdenesTrabajo().update(linea);
    	
    	if(Company.isErsce() && !StringUtils.isEmpty(paramTipo)){
    		grupo.setIncidenciaFirma(1);
    	}
    	
    	id_lin=linea.getId();
    	grupo.getOrdenTrabajos().add(ot);
    }
    
    /**
     * Runs every check and collects every failure message into one toast instead of stopping at
     * the first. Returns false when any check fails.
     */
    private boolean validateModel() {
    	int incidencia_firma = grupo.getIncidenciaFirma();
    	// Incidence value 2 counts as customer absent, which lifts the operator-signature
    	// requirement below.
    	boolean clienteAusente = (incidencia_firma == 2);
    	boolean success = true;
    	StringBuilder msg = new StringBuilder();
    
    	if (Company.isSerkiERP() && grupo.isNoRealizable() && 
    			(grupo.getObsNoRealizable() == null || grupo.getObsNoRealizable().isEmpty())) {
    		success = false;
    		msg.append(getResources().getText(R.string.msg_req_obs_no_modificable));
    		msg.append("\n");
    	
    	} 

    	
    	// The signer checks apply only to incidences 0 to 2. Under one Company flag they are
    	// skipped when a paramTipo was passed.
    	if ((incidencia_firma < 3 && (!Company.isErsce() || paramTipo == null ))){
    		
    		boolean requiereFirmante = DorderelApplication.isPedirFirmante(incidencia_firma);
	        boolean requierePiso = DorderelApplication.isPedirPiso(incidencia_firma);
	        boolean isFirmanteVacio = StringUtils.isEmpty(grupo.getFirmante()) && !Company.isJaDelCampo();
	        // The ternary applies to the whole && chain, so the floor counts as empty only when no
	        // excluded Company flag holds and the floor text is empty.
	        boolean isPisoVacio = !Company.isNexoted() && !Company.isAutomatismosHuelva() && !Company.isJaDelCampo() &&
	        		StringUtils.isEmpty(grupo.getPisoFirmante())?true:false;
	        
	        boolean isModoFirmaCliente = (incidencia_firma == 0);
	        boolean firmado = (incidencia_firma == 1);
	        	
	        if(requiereFirmante && isFirmanteVacio && isModoFirmaCliente){
	        	success = false;
	        	msg.append((getResources().getText(Company.isElevia()?R.string.msg_req_firmante_2:R.string.msg_req_firmante)));
	    		msg.append("\n");
	        }
	        		
	        if(requierePiso && isPisoVacio && (isModoFirmaCliente||(firmado && !Company.isElevabal()))) {
	        	success = false;
        		msg.append(getResources().getText(R.string.msg_req_piso));
        		msg.append("\n");
	        }
	        
	        // In mode 0 a customer signature is required unless the group came from a parte or one
	        // of two Company flags applies. That second flag instead requires it whenever the
	        // first aparato needs mandatory maintenance.
	        if ((isModoFirmaCliente && grupo.getFechaFirmaCliente() == null && StringUtils.isEmpty(fromParte) && !Company.isJaDelCampo() && !Company.isEbyp()) || (Company.isEbyp() && primerAparato!=null && primerAparato.isMantenimientoObligatorio())) {
	        	success = false;
	        	msg.append(getResources().getText(R.string.msg_req_sinfirma_cliente));
	    		msg.append("\n");
	        } 
	        // A customer signature combined with any incidence other than 0 is rejected.
	        // IncidenciaItemSelectedListener deletes it when the user moves away from 0.
	        if (!isModoFirmaCliente && grupo.getFechaFirmaCliente() != null) {
	        	success = false;
	        	msg.append(getResources().getText(R.string.msg_val_sinfirma_ausente));
	    		msg.append("\n");
	        }
    	}
        if (grupo.getFechaFirmaOperario() == null && !clienteAusente && !Company.isBeltran() && !Company.isJohima() &&  
        		FirmasConfig.firmasConfig().requiereFirmaOperario()) {
        	success = false;
        	msg.append(getResources().getText(R.string.msg_req_sinfirma_operario));
    		msg.append("\n");
        }
        // The comparison is in whole seconds. For example, travel at 10:00:00.900 against a start
        // at 10:00:00.100 both give 36000 seconds past 00:00, so it passes; travel at 10:00:01
        // fails.
        boolean valFecDesp = !Company.isNexoted() && !Company.isDurango();
        if (valFecDesp && grupo.getFechaDesplazamiento() != null && grupo.getFechaInicio() != null) {
        	if ((grupo.getFechaDesplazamiento().getTime() / 1000) 
        			> (grupo.getFechaInicio().getTime() / 1000)) {
        		success = false;
            	msg.append(getResources().getText(R.string.msg_invalid_fecha_desplazamiento));
        		msg.append("\n");
        	}
        }
       
        if(Company.isExcel()){
        	if(grupo.getIncidenciaFirma() == 1){
        		
        		if(StringUtils.isEmpty(grupo.getFirmante())){
        			success = false;
                	msg.append(getResources().getText(R.string.msg_req_firmante));
            		msg.append("\n");
        		}
        		
        		if(StringUtils.isEmpty(grupo.getPisoFirmante())){
        			success = false;
                	msg.append(getResources().getText(R.string.msg_req_piso));
            		msg.append("\n");
        		}
        	}
        }
        
        if (Company.isJaDelCampo()) {
        	if(!grupo.isRecursoPreventivo()) {
        		success = false;
            	msg.append(getResources().getText(R.string.msg_req_rec_preventivo));
        		msg.append("\n");
        	} 
        }
        
        if(Company.isYelamos() && grupo.getFechaDesplazamiento()==null) {
        	success = false;
        	msg.append(getResources().getText(R.string.msg_req_fecha_desplazamiento));
    		msg.append("\n");
        }
        
     	// A second-operator signature needs an operator code, and a second operator code must
     	// differ from the first. Except under two Company flags, it must also be signed.
     	if (grupo.getFechaFirmaOperario2()!=null && 
    			(grupo.getCodigoOperario2() == null || StringUtils.isEmpty(grupo.getCodigoOperario2()))) {
          	success = false;
        	msg.append(getString(R.string.falta_cod_op2));
    		msg.append("\n");
      	}
		
		if (!StringUtils.isEmpty(grupo.getCodigoOperario2())) {
			if (StringUtils.isEquals(grupo.getCodigoOperario(), grupo.getCodigoOperario2())) {
				success = false;
	        	msg.append(getString(R.string.op2_igual_op1));
	    		msg.append("\n");
			}
			if (grupo.getFechaFirmaOperario2() == null && !Company.isAscel() && !Company.isDurango()) {
				success = false;
	        	msg.append(getString(R.string.falta_firma_op2));
	    		msg.append("\n");
			}
		}
		
		if (Company.isAlapont()) {
			if (incidencia_firma == 4 && DataContext.getFotos().getNumByIdGrupoEngrase(grupo.getId()) == 0) {
				success = false;
	        	msg.append(getString(R.string.falta_foto_comp));
	    		msg.append("\n");
			}
			
			if(!StringUtils.isEmpty(grupo.getEmailPDA())&&!StringUtils.contains(grupo.getEmailPDA(), "@")){
				success = false;
	        	msg.append(getResources().getText(R.string.msg_error_formato_mail));
	    		msg.append("\n");
			}

		}
		if(Company.isSoler()){
			if (grupo.getFechaEntrada() == null || grupo.getFechaSalida() == null){
				success = false;
	        	msg.append(getResources().getText(R.string.msg_error_fechas_missing));
	    		msg.append("\n");
			}
			
			if (grupo.getFechaEntrada() != null && grupo.getFechaSalida() != null){
				if(grupo.getFechaEntrada().getTime()> grupo.getFechaSalida().getTime()){
					success = false;
		        	msg.append(getResources().getText(R.string.msg_error_fechas_format));
		    		msg.append("\n");
				}
			}
		}
		
		if(isRamaseGava){
			if(grupo.getFechaDesplazamiento()==null && StringUtils.isEmpty(grupo.getKmsParte()) ){
				success = false;
				msg.append(getResources().getText(R.string.msg_error_kms));
	    		msg.append("\n");
			}
		}
		
		if (Company.isAPM() && StringUtils.isEmpty(grupo.getObservacionesCalidad())) {
			success = false;
			msg.append("\n" + "Falta rellenar En calidad de");
		}
		
		// Runs for every Company, on the whole emailPDA text, through MailValidator.
		if (!emailEnvioParteIsValid()) {
			success = false;
			msg.append("\n" + "El email introducido para el envío no es correcto");
		}
		
		if (GPSConfig.isRequerirGpsOnSave(TipoParte.ENGRASE) && !ViewUtils.isGpsEnabledS(this)) {
			success = false;
			msg.append("\n" + "Debe activar la ubicación del dispositivo");
		}
		
        // Under the two network-time flags, saveModel sets fechaFin before validating. Clearing it
        // keeps the group open, with a null fechaFin, after a failed validation.
        if (!success && (Company.isTeide()||Company.isTsi())) {
        	grupo.setFechaFin(null);
        }
        
        // All failure messages appear together near the top of the screen. Some Company flags use
        // white text on a black background.
        if (!success) 
        { 
        	Toast toast = Toast.makeText(this, msg.toString(), Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.TOP | Gravity.TOP, 50, 50);
        	if (Company.isBcn() || Company.isRamasest()||Company.isAkasha()||Company.isValls()) {
        		View view = toast.getView();
        		view.setBackgroundResource(android.R.color.black);
        		TextView text = (TextView) view.findViewById(android.R.id.message);
        		text.setTextColor(Color.WHITE);
        	}
        	toast.show();
        }
        return success;
    }

    private boolean emailEnvioParteIsValid() {
    	String emails = grupo.getEmailPDA();
    	return (new MailValidator(emails)).validate();
	}

	/**
	 * Entry point from the confirmation dialog in doAccept.
	 */
	public void preSaveModel() {
    	saveModel();
    }
    
    /**
     * Under two Company flags, fechaFin comes from network time before saveModel1. One falls back
     * to the device clock when none comes back; the other refuses to save without a connection and
     * first stops if required GPS is off.
     */
    public void saveModel() {
    	if(Company.isTeide()){
    		(new AsyncTask<Void, Void, Date>() {
    			
    			@Override
    			protected void onPostExecute(Date date) {
    				if (date != null)
    					grupo.setFechaFin(date);
    				else
    					grupo.setFechaFin(new Date());
    				saveModel1();
    			}

				@Override
				protected Date doInBackground(Void... params) {
					return NetworkTime.getInternetTimeSync();
				}
    		}).execute();
    	}else if(Company.isTsi()){
    		if (GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(this)) {
    			return;
    		}
    		
    		(new AsyncTask<Void, Void, Date>() {
    			
    			@Override
    			protected void onPostExecute(Date date) {
    				if (date != null) {
    					grupo.setFechaFin(date);
    					saveModel1();
    				} else {
    					Toast.makeText(FichaGrupoOTActivity.this, "No tienes conexión a Internet", Toast.LENGTH_LONG).show();
    				}
    			}

				@Override
				protected Date doInBackground(Void... params) {
					return NetworkTime.getInternetTimeSync();
				}
    		}).execute();
    	}else{
    		saveModel1();
    	}
    }
    
    
    /**
     * Copies the widgets into grupo and validates before any saving. Returns false on a validation
     * failure, and otherwise the result of saveModel0.
     */
    public boolean saveModel1() {
    	updateModel();
    	if (!validateModel()) return false;
    	return saveModel0();
    } 
    
    
    /**
     * Checks the lines before saving. Under one Company flag it prefers the lines held in memory,
     * first the group's and then those of its orders, and only falls back to DataContext.
     */
    private boolean saveModel0() {
    	List<LineaOT> lineas;
    	if (!Company.isDurango())
    		lineas = DataContext.getGrupoOTs().getLineasGrupo(grupo);
    	else if (grupo.getLineas() != null && !grupo.getLineas().isEmpty())
    		lineas = grupo.getLineas();
    	else if (grupo.getOrdenTrabajos() != null && grupo.getOrdenTrabajos().stream().anyMatch(f -> f.getLineas() != null && ! f.getLineas().isEmpty())) {
    		List<LineaOT> todas = new ArrayList<LineaOT>();
    		grupo.getOrdenTrabajos().forEach(f -> { if (f.getLineas() != null) todas.addAll(f.getLineas()); });
    		lineas = todas;
    	} else
    		lineas = DataContext.getGrupoOTs().getLineasGrupo(grupo);
    	
    	int realizados = 0;
    	int noRealizados = 0;
    	int incidencia_firma = grupo.getIncidenciaFirma();
    	// Customer absent is incidence 2, except under four Company flags that allow finished
    	// lines in that case.
    	boolean clienteAusente = incidencia_firma == 2 && !Company.isDepablos() && !Company.isSerki() && !Company.isAsgonza() && !Company.isJarama();
    	StringBuilder msg = null;
    	
    	// Lines without fechaFin are listed as aparato code and address for the warning. Finished
    	// lines are counted, and a finished and finalizado line with the customer absent aborts
    	// the save.
    	for (LineaOT p : lineas) {
    		if(p.getFechaFin()==null){
    			if (msg == null) {
    				msg= new StringBuilder();
    				msg.append(getResources().getText(R.string.msg_info_aparatos_norealizados));
        			msg.append("\n");
    			}
    			OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getById(p.getOrdenTrabajo().getId());
        		msg.append(String.format("%s-%s\n", ot.getCodigoAparato(),ot.getDomicilioAparato()));
    		}else if (p.getFechaFin() != null) {
    			realizados++;
    			if (!p.isFinalizado()) {//Soren
    				noRealizados++;
    			} else if (clienteAusente) {
    				ViewUtils.toast(this, "No puede haber mantenimientos finalizados si el cliente está ausente!");
    		    	return false;
    			}
    		} 
    	} 
    	
    	// soren
    	if (noRealizados > 0 && Company.isSoren()) {
    		Toast toast = Toast.makeText(this, "Hay mantenimientos preventivos no comprobados y verificados!", Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.TOP | Gravity.TOP, 50, 50);
        	toast.show();
        	return false;
    	}
    	// At least one finished line is required. This also guarantees that realizados is never 0
    	// when saveModel2 divides by it.
    	if (realizados == 0){
    		Toast toast = Toast.makeText(this, R.string.msg_error_ningun_engrase, Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.TOP | Gravity.TOP, 50, 50);
        	toast.show();
    		return false;
    	}else if (grupo.getIncidenciaFirma() != 2 && !Company.isAsvall()&& !Company.isLevagalia()) {
    		int texto=DorderelApplication.getModoFichajesRevisiones();
    		if (!Company.isDomingo() && !Company.isAsmon() &&
    			!(Company.isLCM() || Company.isPaneBianco() || Company.isAltair() || Company.isCiasur()) 
    			&& (texto!=0)&& grupo.getIncidenciaFirma()!=1) {
	    		Toast toast = Toast.makeText(this, R.string.msg_error_ningun_fichaje, Toast.LENGTH_LONG);
	        	toast.setGravity(Gravity.TOP | Gravity.TOP, 50, 50);
	        	toast.show();
	    		return false;
    		}
    	}
    	
    	// With no pending lines it saves at once. Otherwise it asks and returns false right away;
    	// on yes, saveModel2 runs from the dialog and finishes the activity itself.
    	if(msg==null){
    		return saveModel2(lineas, realizados);
    	}else{
    		final int totalRealizados = realizados;
    		msg.append("\n").append(getResources().getText(R.string.desea_continuar));
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.atencion)
	        .setMessage(msg.toString())
	        .setCancelable(true)
			.setPositiveButton(R.string.yes,(dialog, id) -> { 
				    dialog.cancel();
					saveModel2(lineas, totalRealizados);
			})
			.setNegativeButton(R.string.no, (dialog, id) ->   dialog.cancel()
			);
			AlertDialog alert = builder.create();
			alert.show();
			return false;
    	}
    	
    }
    
    /**
     * Fixes the group's dates and spreads them over the finished lines. It stores the lines and
     * the group, deletes unfinished lines and closes the activity with RESULT_OK.
     */
    private boolean saveModel2(List<LineaOT> lineas,int realizados){
		boolean recalcularFechas;
		boolean nonRecalc= allowModificarFechasFirmaEnEngrase || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp()
				|| Company.isKronolift() || Company.isDepablosERP() || Company.isCentral() || Company.isOctavio() || Company.isCume24();
    	// fechaFin becomes now, unless the Company is excluded from recalculation and an end is
    	// already set. The two network-time flags keep the value fetched in saveModel.
    	if ((!nonRecalc && !Company.isTeide() && !Company.isTsi()) || (nonRecalc && grupo.getFechaFin() == null) ) {
    		grupo.setFechaFin(new Date());
    	}
    	
    	if (Company.isNexoted()) {
    		grupo.setFechaDesplazamiento(grupo.getFechaInicio());
    	}
    	
    	// These four flags take fechaFin from the edited value, which replaces anything set just
    	// above.
    	if(Company.isNexoted() || Company.isDurango() || Company.isReco() || Company.isImeleva()) grupo.setFechaFin(grupo.getFechaFinEdit());
    	
    	if(Company.isAsmon() && grupo.isCheck1()){
	    	grupo.setFechaFin(grupo.getFechaInicio());
    	}
    	
    	// Entry and exit default to start and end.
    	if (grupo.getFechaEntrada() == null) 
    		grupo.setFechaEntrada(grupo.getFechaInicio());
    	if (grupo.getFechaSalida() == null)
    		grupo.setFechaSalida(grupo.getFechaFin());
    	
		if(Company.isVertitec()){
			// For one Company flag, the part number is the operator code followed by a key derived
			// from fechaFin.
			grupo.setNumPartePDAGrupo(grupo.getCodigoOperario() + StringUtils.getKeyFromDate(grupo.getFechaFin()));
		}
		
    	boolean clienteAusente = grupo.getIncidenciaFirma() == 2;
    	long initialTime = grupo.getFechaInicio().getTime();
    	// Both dates must be non-null here. For example, a start at 10:00, an end at 11:00 and 3
    	// finished lines give a delta of 20 minutes, so the lines become 10:00–10:20, 10:20–10:40
    	// and 10:40–11:00.
    	long delta = (grupo.getFechaFin().getTime() - initialTime) / realizados;
    	if ((Company.isDepablos() || Company.isAswen()) && grupo.getIncidenciaFirma() == 1){
    		clienteAusente = true;
    	}
    	recalcularFechas = (!Company.isJohima() && !Company.isMacpuarsa() && !Company.isElite() &&
    	!Company.isRycam()&& !Company.isOctavio() && !Company.isNube()&&
    			!Company.isPulse() && !Company.isAplus() && !allowModificarFechasFirmaEnEngrase);
    	Date lastTime = grupo.getFechaInicio();
    	// Finished lines get the respaced dates, the group part number if there is one, and are
    	// stored. Unfinished lines are deleted, since the user already confirmed this in
    	// saveModel0.
    	for (LineaOT p : lineas) {
    		if (p.getFechaFin() != null) {
	    		if (recalcularFechas) {
	    			p.setFechaInicio(lastTime);
	    			initialTime += delta;
	    			lastTime = new Date(initialTime);
	    			p.setFechaFin(lastTime); 
	    		}
    			// With the customer absent, finished lines are stored as not finalizado, except
    			// under four Company flags.
    			if(clienteAusente && !Company.isDepablos() && !Company.isAsgonza() && !Company.isJarama() &&!Company.isSerki()) p.setFinalizado(false);
    			if(!StringUtils.isEmpty(grupo.getNumPartePDAGrupo())){
    				p.setNumPartePDA(grupo.getNumPartePDAGrupo());
    			}
    			
    			DataContext.getOrdenesTrabajo().update(p);
    			
    			// A finalizado line closes its order with the line's end time.
    			if(p.isFinalizado()){
    				OrdenTrabajo ot=DataContext.getOrdenesTrabajo().getById(p.getOrdenTrabajo().getId());
    				if(ot!=null){
    					ot.setFechaFin(p.getFechaFin());
    					DataContext.getOrdenesTrabajo().update(ot);
    				}
    			}

    		} else{
    			DataContext.getOrdenesTrabajo().deleteLinea(p);
    		}
    	}
    	
    	// A positive update count means the group was stored. Expenses are then marked to send and
    	// the caller receives the group id under RESULT_ID.
    	if(DataContext.getGrupoOTs().update(grupo) > 0){
    		if (Company.hasGastos())
    			DataContext.getGastos().markToSend("G", grupo.getId());
    		
    		Intent intent = new Intent();
        	intent.putExtra(RESULT_ID, grupo.getId());
    	
        	setResult(Activity.RESULT_OK, intent);
        	finish();
        	return true;
    	} else {
        	Toast.makeText(this, R.string.msg_error_grabar_engrase, Toast.LENGTH_LONG).show();
    	}
    	return false;
    }
    
    /**
     * A negative idOT or an unknown order adds nothing. With grouping on, the order's siblings are
     * added after it.
     */
    private void addEngrase(int idOT, BarcodeInfo barcodeInfo, boolean grouping) {
    	OrdenTrabajo ot = null;
    	if(idOT < 0) return;
    	ot = DataContext.getOrdenesTrabajo().getById(idOT);
    	if (ot == null) return;
    	addEngrase(ot, barcodeInfo);
    	if (grouping) addGrupoEngrase(ot);
    }
    
    /**
     * Adds every open order of the operator with the same codigoAgrupacion. The order itself is in
     * that list, but addEngrase skips it as a duplicate.
     */
    private void addGrupoEngrase(OrdenTrabajo ot) {
    	if(ot.getCodigoAgrupacion() == null) return;
    	List<OrdenTrabajo> data = new ArrayList<OrdenTrabajo>();
    	data = DataContext.getOrdenesTrabajo().getByCodigoAgrupacion(grupo.getCodigoOperario(), ot.getCodigoAgrupacion());
    	
    	if (ot != null) {
    		for(OrdenTrabajo p : data){
    			if(p.getFechaFin()==null)
    				addEngrase(p, null);
    		}
    	}
    }
    
    
    
	/**
	 * Loads the orders once per group and reloads their lines only when refreshLines is set. It
	 * rebuilds the list adapter and binds the add buttons while the group is open, hiding them
	 * once it is closed.
	 */
	private void loadEngrases() {
		List<OrdenTrabajo> data = grupo.getOrdenTrabajos();
    	if(data == null){
    		data = DataContext.getOrdenesTrabajo().getByIdGrupoOT(grupo.getId());
    		grupo.setOrdenTrabajos(data);
    	}
    	if(refreshLines){
    		RepoOrdenesTrabajo repo = DataContext.getOrdenesTrabajo();
    		
    		for(OrdenTrabajo ot : data){
    			ot.setLineas(repo.getLineasByIdGrupoIdOT(grupo.getId(), ot.getId()));
    		}
    		refreshLines = false;
    	}
    
    	ListView lv = (ListView) findViewById(R.id.list_engrases);
		if (lv != null) {
			adapter = new GrupoOTAdapter(this, R.layout.grupo_engrase_row, data, grupo.getFechaFin() != null,grupo.getId());
			lv.setAdapter(adapter);
			registerForContextMenu(lv);
			Button btnSelect = (Button) findViewById(R.id.btnSelect);
			if(btnSelect != null){
				ImageButton btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
				ImageButton btnSelectAparato = (ImageButton) findViewById(R.id.btnSelectAparato);
				if (grupo.getFechaFin() == null) {
					// Opens the order list in selection mode. Under three Company flags it also
					// passes the customer of the first order's aparato, which assumes the group
					// already has an order.
					btnSelect.setOnClickListener(v -> {
						Intent i = new Intent(FichaGrupoOTActivity.this, 
			    		    	Company.isMaquinas() ? EngrasesAparatoList.class : EngrasesList.class);
			    			i.putExtra("LIST_TYPE", listType);
			    			i.putExtra("SELECT_ACTION", 1); // modo selección
			    			if(Company.isPadilla() || Company.isKarbar()|| Company.isReincar()){
			    				Aparato aparato=DataContext.getAparatos().getByCodigoAparato(grupo.getOrdenTrabajos().get(0).getCodigoAparato());
			    				if(aparato != null)
			    					i.putExtra("PARAM_CLIENTE",aparato.getCodigoCliente());
			    			}
			    			
							startActivityForResult(i, ADD_ENGRASE_ACTIVITY);
					});
					// One Company flag reads the code from an NFC tag instead of the camera
					// scanner. Its result arrives under NFCReaderActivity.REQUEST_CODE.
					if(isCodigoBarrasActivo) {
						btnBarcode.setOnClickListener(v -> {
									IntentIntegrator i = new IntentIntegrator(FichaGrupoOTActivity.this);
									
									// Ebyp lee el código mediante etiqueta NFC
									if (Company.isEbyp()) 
										startActivityForResult(new Intent(this, NFCReaderActivity.class), NFCReaderActivity.REQUEST_CODE);
									else
										i.initiateScan();
								});
					}
					else
						btnBarcode.setVisibility(View.GONE);
					
					if(!Company.isGeXXI())
						btnSelectAparato.setOnClickListener(v -> {
									Intent i = new Intent(FichaGrupoOTActivity.this, AparatosActivity.class);
									i.putExtra("CREATE_ONLY", false);
									startActivityForResult(i, SELECT_APARATO);
								});
					else
						btnSelectAparato.setVisibility(View.GONE);
				} else {
					btnSelect.setVisibility(View.GONE);
					btnBarcode.setVisibility(View.GONE);
					btnSelectAparato.setVisibility(View.GONE);
				}
			}
			// Only two Company flags open an order from the list, and only after validateModel
			// passes, which shows its toast when it fails. The ACTIVITY_EDIT result then reloads
			// the lines.
			lv.setOnItemClickListener((parent, view, position, id) -> {
					if(Company.isMagg() || Company.isJaDelCampo()) {
						if(validateModel()){
							OrdenTrabajo p = adapter.getItem(position);
							if (p != null) {
								Intent i = new Intent(FichaGrupoOTActivity.this, FichaOrdenTrabajoActivity.class);
								i.putExtra("ID_OT", p.getId());
								i.putExtra("ID_GRUPO", grupo.getId());
								i.putExtra("ID_LINEA", id_lin);
								FichaGrupoOTActivity.this.startActivityForResult(i, ACTIVITY_EDIT);
							}
						}
					}
			});
		}
	}
	
	/**
	 * Contacts come from the group's first customer. updateModel runs before the dialog, so the
	 * redraw after a pick does not wipe edits. Any exception is logged and swallowed.
	 */
	private void selectContacto(final boolean email) {
		try {
			String cliente = DataContext.getGrupoOTs().getFirstCodigoCliente(grupo);
			if (cliente == null) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}
			final List<Contacto> data = DataContext.getContactos().getByCodigoCliente(cliente);
			if (data == null || data.isEmpty()) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
			}
			else {
				updateModel();
				final String[] items = StringUtils.getContactosFriendlyList(data, email);
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.select_contacto);
			    builder.setItems(items, (dialog, which) -> {
	    			// A name pick fills the signer, floor and quality fields from the contact. One
	    			// Company flag puts the position in the floor field instead.
	    			if (!email) {
						Contacto selected = data.get(which);
						grupo.setFirmante(selected.getNombre());
						grupo.setPisoFirmante(selected.getPiso());
						grupo.setObservacionesCalidad(selected.getCargo());
						if (Company.isJaDelCampo()) {
							grupo.setPisoFirmante(selected.getCargo());
						}
	    			}
	    			else {
	    				// In email mode the chosen list text itself becomes emailPDA.
	    				grupo.setEmailPDA(items[which]);
	    			}
				    loadModel();
				});
			    AlertDialog alert = builder.create();
			    alert.show();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
    
	/**
	 * Registered on the order list by loadEngrases. One Company flag adds a navigator item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
			menu.add(0, MODIFICAR_OBSERVACIONES, 3, R.string.observaciones_aparato);
			if (Company.isFersa()) {
				menu.add(0, OPEN_NAVIGATOR, 3, R.string.open_navigator);
			}
		}
	
	/**
	 * Position within the current GrupoOTAdapter, which loadEngrases replaces on each reload.
	 */
	private OrdenTrabajo getOTByPosition(int position) {
		return adapter.getItem(position);
	}
	
	/**
	 * Always undoes the reminders of type "O" for this group. Only a new group is removed: orders
	 * with a negative getIdOT, the group itself and its expenses.
	 */
	private void discardModel() {
		DataContext.getRecordatorios().undo("O", grupo.getId());
    	if (isNewGrupo) {
    		if(grupo.getOrdenTrabajos()!=null){
    			for(OrdenTrabajo p : grupo.getOrdenTrabajos()){
    				if(p.getIdOT()<0)
    					DataContext.getOrdenesTrabajo().delete(p);
    			}
    		}
    		
    		DataContext.getGrupoOTs().delete(grupo);
    		if (Company.hasGastos())
    			DataContext.getGastos().deleteByTipoIdRel("G", grupo.getId());
    	}
	}
	
	/**
	 * Close icon in the action bar that calls doCancel.
	 */
	private class CancelOTAction extends ActionBar.AbstractAction {

		public CancelOTAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
		
	}
	
	/**
	 * Save icon, present only while the group is open, that calls doAccept.
	 */
	private class SaveOTAction extends ActionBar.AbstractAction {

		public SaveOTAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
		
	}
	
	/**
	 * Leaving incidence 0 for any other spinner position removes an existing customer signature,
	 * both its date and its image file, and redraws the empty box. The check uses the stored
	 * incidence, which updateModel later replaces with the new position.
	 */
	private class IncidenciaItemSelectedListener 
			implements AdapterView.OnItemSelectedListener {
			
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (grupo.getIncidenciaFirma() == 0 && 
					position > 0 && 
					grupo.getFechaFirmaCliente() != null) {
				grupo.setFechaFirmaCliente(null);
				
				String filename1 = Company.getRootPath() + "/ots/O" + grupo.getCodigoOperario() 
        			+ "_" + grupo.getId();
				Storage.deleteFirma(filename1);
				ViewUtils.fillImage(FichaGrupoOTActivity.this, R.id.sign_customer, filename1);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}   
}
