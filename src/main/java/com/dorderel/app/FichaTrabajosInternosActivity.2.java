package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Card;
import com.dorderel.models.LineaAviso;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowOTsPendientesAction;
import com.dorderel.utils.ShowPedidosAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;
import java.util.Date;
import java.util.List;

/**
 * Work screen for one internal job line. A company-specific list of tabs is built first, then the
 * aviso and its line are found or created, and then notices are shown for the device.
 */
@SuppressWarnings("deprecation")
public class FichaTrabajosInternosActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

	private boolean isNewAviso;
	private Aviso aviso;
	private Aparato aparato;
	private Card card;
	private UIClientHelper clientHelper;
	private UIAdminHelper adminHelper;
	private Administrador admin;
	private boolean bloqueado;
	private int page;
	private boolean isInapelsa;
	private boolean isDepablos;
	private boolean isBeltran;
	private boolean isInyman;
	private boolean isCodigoBarrasActivo;
	private boolean isAsvall;
	private boolean isAberlift;
	private boolean isElaluza;
	private boolean isMecano;
	private boolean isIntegral;
	private boolean isJohima;
	private boolean isCamprubi;
	private boolean isMacPuarsa;
	private boolean isGexxi;
	private boolean isMaber;
	private boolean isExcelsior;
	
	/**
	 * Views and titles are matched by index, so each array must keep the same length and order as
	 * the title array it is paired with.
	 */
	private static final int[] CONTENT_VIEWS = new int[] { R.layout.avisos_edit_page1
			, R.layout.avisos_edit_page2 // Motivo
			, R.layout.recordatorios
			, R.layout.contactos_edit_full
			, R.layout.avisos_edit_page4 // Resolucion
			, R.layout.materiales
			, R.layout.avisos_edit_page7 // firma
			, R.layout.fotos_list};
	
	private static final int[] CONTENT_TITLES = new int[] { R.string.trabajo_interno 
			, R.string.motivo
			, R.string.recordatorio
			, R.string.contactos 
			, R.string.resolucion
			, R.string.materiales
			, R.string.firmas
			, R.string.fotos};

	
	private static final int[] CONTENT_TITLES_ONLEVEL = new int[] { R.string.aviso
			, R.string.motivo
			, R.string.recordatorio
			, R.string.observaciones
			, R.string.contactos 
			, R.string.accion
			, R.string.resolucion
			, R.string.materiales
			, R.string.firmas
			, R.string.fotos};
	
	private static final int[] CONTENT_TITLES_TECVALIFT = new int[] { R.string.aviso
			, R.string.motivo
			, R.string.recordatorio
			, R.string.contactos 
			, R.string.observaciones
			, R.string.resolucion
			, R.string.materiales
			, R.string.firmas
			, R.string.fotos};

	private static final int[] CONTENT_TITLES_RAMASE_GAVA = new int[] { R.string.aviso
			, R.string.motivo
			, R.string.recordatorio
			, R.string.contactos 
			, R.string.accion
			, R.string.resolucion
			, R.string.horas_calidad
			, R.string.materiales
			, R.string.firmas
			, R.string.fotos};

	private static final int[] CONTENT_VIEWS_CAMPRUBI = new int[] { R.layout.avisos_edit_page1
			, R.layout.avisos_edit_page2 // Motivo
			, R.layout.recordatorios
			, R.layout.contactos_edit_full
			, R.layout.avisos_edit_page4 // Resolucion
			, R.layout.materiales
			, R.layout.avisos_edit_page7
			, R.layout.fotos_list
			};
	
	private static final int[] CONTENT_TITLES_CAMPRUBI = new int[] { R.string.aviso 
			, R.string.motivo
			, R.string.recordatorio
			, R.string.contactos 
			, R.string.resolucion
			, R.string.materiales
			, R.string.firmas
			, R.string.fotos};

	private static final int[] CONTENT_VIEWS_APM = new int[] { R.layout.avisos_edit_page1
			, R.layout.avisos_edit_page2 // Motivo
			, R.layout.recordatorios
			, R.layout.contactos_edit_full
			, R.layout.avisos_edit_page3 // Accion
			, R.layout.avisos_edit_page4 // Resolucion
			, R.layout.materiales
			, R.layout.fotos_list
			, R.layout.avisos_edit_page7};
	
	/**
	 * Photos come before signatures here, matching the APM view order.
	 */
	private static final int[] CONTENT_TITLES_APM = new int[] { R.string.aviso 
			, R.string.motivo
			, R.string.recordatorio
			, R.string.contactos 
			, R.string.accion
			, R.string.resolucion
			, R.string.materiales
			, R.string.fotos
			, R.string.firmas
			};
	
	
	private static final int[] CONTENT_TITLES_JOHIMA = new int[] { R.string.aviso 
			, R.string.recordatorio	
			, R.string.motivo
			, R.string.accion
			, R.string.resolucion
			, R.string.firmas
			, R.string.materiales
			, R.string.contactos 
			, R.string.fotos
			};
	
	
	private static final int[] CONTENT_VIEWS_GyH = new int[] { R.layout.avisos_edit_page1
			, R.layout.avisos_edit_page2 // Motivo
			, R.layout.avisos_edit_page4 // Resolucion
			, R.layout.materiales
			, R.layout.avisos_edit_page7
			, R.layout.fotos_list
			};
	
	private static final int[] CONTENT_TITLES_GyH = new int[] { R.string.aviso 
			, R.string.motivo
			, R.string.resolucion
			, R.string.materiales
			, R.string.firmas
			, R.string.fotos};
	
	private static final int[] CONTENT_TITLES_ASMON = new int[] { R.string.aviso 
			, R.string.motivo
			, R.string.recordatorio
			, R.string.contactos 
			, R.string.accion
			, R.string.resolucion
			, R.string.materiales
			, R.string.firmas
			, R.string.fotos
			, R.string.verifylist_2
			};
	
	private static final int[] CONTENT_TITLES_ELALUZA = new int[] { R.string.aviso
			, R.string.motivo
			, R.string.recordatorio
			, R.string.contactos
			, R.string.accion
			, R.string.resolucion
			, R.string.materiales
			, R.string.observaciones_interes
			, R.string.info_engrase
			, R.string.firmas
			, R.string.fotos};

	private static final int[] CONTENT_TITLES_LEVAGALIA = new int[] { R.string.recordatorio
			, R.string.aviso
			, R.string.motivo
			, R.string.contactos
			, R.string.accion
			, R.string.resolucion
			, R.string.materiales
			, R.string.firmas
			, R.string.fotos};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);
		
		isAsvall = Company.isAsvall();
		isVertitec = Company.isVertitec() || Company.isBidea() || Company.isMitopu(); 
		isInapelsa = Company.isInapelsa();
		isDepablos = Company.isDepablos() || Company.isAswen();
		isRycam = Company.isRycam();
		isBeltran = Company.isBeltran();
		isAberlift = Company.isAbelift();
		isMecano = Company.isMecano();
		isIntegral = Company.isIntegral();
		isJohima = Company.isJohima();
		isSoren = Company.isSoren();
		isInyman = Company.isInyman();
		isCamprubi = Company.isCamprubi();
		isMacPuarsa = Company.isMacpuarsa();
		isGexxi = Company.isGeXXI();
		
		isPuertas = Company.isPuertas();
		isRamaseGava = Company.isRamaseGa();
		isElaluza = Company.isElevan();
		isExcelsior = Company.isExcelsior();
		isPhilbert = Company.isPhilbert();
		isMaber = Company.isMaber();
		requerirMaterialFactura = false;
		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
		bar.setTitle("Trabajo Interno");
		
		if (Company.isYelamos()){
    		DorderelApplication.isInFicha=true;
    	}

		
		if (isJohima) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_JOHIMA, CONTENT_TITLES_JOHIMA);
		} else if (Company.isTecvalift()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_TECVALIFT);
		} else if (Company.isValida()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_VALIDA, CONTENT_TITLES);
		} else if (Company.isOnLevel()){
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ONLEVEL, CONTENT_TITLES_ONLEVEL);
		}else	if (isPuertas) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_GyH, CONTENT_TITLES_GyH);
		} else if (isCamprubi) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_CAMPRUBI, CONTENT_TITLES_CAMPRUBI);
		} else if (isRamaseGava) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RAMASE_GAVA, CONTENT_TITLES_RAMASE_GAVA);
		} else if (Company.isAsmon()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ASMON, CONTENT_TITLES_ASMON);
		} else if (isElaluza) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ELALUZA, CONTENT_TITLES_ELALUZA);
		} else if (Company.isLevagalia()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_LEVAGALIA, CONTENT_TITLES_LEVAGALIA);
		} else if (Company.isAPM()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_APM, CONTENT_TITLES_APM);
		} else {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		} 

		if (isVertitec) {
			viewsAdapter.addPage(this, R.layout.factura_edit, R.string.facturacion);
		} else if (DorderelApplication.isOperarioMultiple() || Company.isGyH()) {
			viewsAdapter.addPage(this, R.layout.operarios_multiple, R.string.operarios);
		}
		
		if (Company.isVilber() || Company.isOnLevel()) {
			viewsAdapter.addPage(this, R.layout.factura_edit, R.string.facturacion);
		}
		
		if (Company.isSoren()) {
			viewsAdapter.changeLayout(R.layout.avisos_edit_page4, R.layout.avisos_edit_page3_soren);	
			viewsAdapter.removePage(R.layout.avisos_edit_page3);
		}
		
		if (Company.isAlapont()) {
			// The recent-calls page is placed straight after the reason page.
			viewsAdapter.addPageAfterId(this, R.layout.avisos_ult_llamadas, R.string.ultimas_llamadas, R.layout.avisos_edit_page2);
		}

		if (Company.isCentral()
				|| Company.isIberGruas()
				|| Company.isBataller()
				|| Company.isPlamber()
				|| Company.isSiyr()
				|| Company.isGta()
				|| Company.isAlbiol()
				|| Company.isIlles()
				|| Company.isLiftsquality()
				|| Company.isSorenEnergia()
				|| Company.isIberia()
				|| Company.isHispalis()
				|| Company.isValverde()
				|| Company.isElcanLasso()
				) {
			viewsAdapter.removePage(R.layout.contactos_edit_full);			
		}
	
		
		if (DorderelApplication.getConfig().isMostrarChecklistSeguridad()) {
			// The checklist goes in at position 6; its title depends on whether the company is
			// Inyman.
			viewsAdapter.addPage(this, R.layout.checklist_seguridad, isInyman ? R.string.checklist_seguridad_inyman : R.string.checklist_seguridad, 6);
		}
		if (Company.isPhilbert()){
			viewsAdapter.removePage(R.layout.contactos_edit_full);	
			viewsAdapter.addPageAfterId(this, R.layout.contactos_edit_full, R.string.contactos, R.layout.materiales);
		}
		if (Company.isAcsa()
        || Company.isISL()
        || Company.isEC() || Company.isMaquinas()
				) {
			viewsAdapter.removePage(R.layout.contactos_edit_full);			
		}
		if (isInapelsa) {
			viewsAdapter.removePage(R.layout.avisos_edit_page3);
		}
		
		if (isMecano) {
			viewsAdapter.addPage(this, R.layout.materiales_traspasados, R.string.materiales_traspasados);
		}
		
		if (DorderelApplication.isVerTodosContactos() || Company.isEpsilon() || Company.isCysa() || Company.isRamasest() 
			|| Company.isAkasha() || Company.isValls() || Company.isAPM() || Company.isDuplex()) { 
			viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
		}
		
		if (isMacPuarsa) {
			// The signatures page is removed and added again so that it ends up last.
			viewsAdapter.removePage(R.layout.avisos_edit_page7);
			viewsAdapter.addPage(this, R.layout.avisos_edit_page7, R.string.firmas);				
		}
		if (Company.hasGastos()){
			viewsAdapter.addPage(R.layout.gastos_list, "Gastos",6);
		}
		if (Company.isDictator()){
			viewsAdapter.addPage(R.layout.observaciones_libre, "Sol.Presupuesto");
		}
		if (Company.isRekalde()){
			viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Observaciones", R.layout.avisos_edit_page3);
		}
		
		if (Company.isAitana() 
				|| Company.isSesElevacion() 
				|| Company.isBadescu()
				|| Company.isElevador()
				|| Company.isAltair()
				|| Company.isTarazona()
				|| Company.isBSE()
				|| Company.isDasan()
				|| Company.isMoovintec()
				|| Company.isHerclem()
        || Company.isEMSI()
        || Company.isArtel()
        || Company.isAscel()
				){
			viewsAdapter.removePage(R.layout.recordatorios);
		}
		
		if (Company.isExtinsa()) {
			// The title is set by index 2 before pages are removed or added, so it applies to the
			// third page in the base set.
			viewsAdapter.setPageTitle(2, getString(R.string.instalacion));		
			viewsAdapter.removePage(R.layout.contactos);
			viewsAdapter.removePage(R.layout.recordatorios);
			viewsAdapter.removePage(R.layout.avisos_edit_page3);
			// Each added page is anchored on the one added before it, so the five pages come in
			// this exact order after the reason page; moving a line out of sequence would break
			// the anchor that follows it.
			viewsAdapter.addPageAfterId(R.layout.observaciones_internas, "Obs.Rev.", R.layout.avisos_edit_page2);
			viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Mat.Instal.", R.layout.observaciones_internas);
			viewsAdapter.addPageAfterId(R.layout.cliente_edit, "Cliente", R.layout.observaciones_libre);
			viewsAdapter.addPageAfterId(R.layout.admin_edit, "Administrador", R.layout.cliente_edit);
			viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Documentos", R.layout.admin_edit);
		}
		
		if (Company.verGesDoc()){
			viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.", 7);
		}
		
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			
			@Override
			public void onViewsLoaded() {
				// Once the views exist, the first page and then the model are loaded, since
				// loadModel fills the controls that loadPage sets up.
				loadPage(0);
				loadModel();
			}

			@Override
			public void onInstatiateItem(View item, int position) {
				// An ended line makes every page read-only as it is built, and bloqueado is set to
				// record that state.
				if (linea != null && linea.getFechaFin() != null) {
					ViewUtils.enableControls(item, false);
					bloqueado = true;
				} else if (Company.isExtinsa()){
					// For Extinsa with an open line, building any page past the second saves the
					// line.
					if(position>1 && linea!=null){
						DataContext.getAvisos().update(linea);
					}
				}
				// For Inyman and Autesa the full contacts page is always read-only.
				if( (Company.isInyman() || Company.isAutesa()) && viewsAdapter.getPageLayoutId(position)==R.layout.contactos_edit_full) {
					ViewUtils.enableControls(item, false);

				}

			}
		});
		
		pager = (ViewPager) findViewById(R.id.pager);
		// Every page is kept alive off-screen, so controls on tabs not yet visited still exist
		// when loadModel and updateModel run; a smaller limit would let the pager destroy pages
		// whose fields are then read or written.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The order matters: the page being left is saved into the model before the new
				// page is loaded, then the model is reloaded so that the new tab shows those
				// changes.
				loadServicios();				
				page = position;
				updateModel();
				loadPage(position);
				loadModel(); // Se recarga el Modelo para reflejar los cambios en la pestaña al pasar a la siguiente
				loadPageLayout(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
		
		// State saved across recreation wins over the intent: the intent below only fills aviso
		// and linea when they are still null, so a rotated screen keeps the same record.
		if (savedInstanceState != null && savedInstanceState.containsKey("ID_AVISO")) {
			aviso = DataContext.getAvisos().getById(savedInstanceState.getInt("ID_AVISO"));				
			if (aviso != null) {
				linea = aviso.getLinea(savedInstanceState.getInt("ID_LINEA", 0));		
			}
			isNewAviso = savedInstanceState.getBoolean("ISNEWAVISO", isNewAviso);
			isNewLine = savedInstanceState.getBoolean("ISNEWLINE", isNewLine);
			isNewAvisoAtrapamiento = savedInstanceState.getBoolean("PARAM_ATRAPAMIENTO", isNewAvisoAtrapamiento);
			if (savedInstanceState.containsKey("PARAM_ID_CARD"))
				card = DataContext.getCards().getById(savedInstanceState.getInt("PARAM_ID_CARD"));		
		}		
		
		Intent intent = getIntent();
		String codigoAparato = null;
		String barcode = null;
		int estadoLectura = 0;
		boolean servicio24h = false;
		if (intent != null) {
			Bundle extras = getIntent().getExtras(); 
			if (extras != null) {
				// The intent's aviso id is used only when nothing was restored; with neither
				// present, a new aviso is built further down.
				if (aviso == null && extras.containsKey("ID_AVISO")) {
					aviso = DataContext.getAvisos().getById(extras.getInt("ID_AVISO"));
				}
				
				if (aviso != null && linea == null) {
					linea = aviso.getLinea(extras.getInt("ID_LINEA", 0));
				} 

				// The device code is read only for a brand-new aviso; an existing aviso gets its
				// device from its own stored code instead.
				if (aviso == null && extras.containsKey("CODIGO_APARATO")) {
					codigoAparato = extras.getString("CODIGO_APARATO");
					aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
				}
				
				barcode = extras.getString("BARCODE");
				isNewAvisoAtrapamiento = extras.getBoolean("PARAM_ATRAPAMIENTO");
				servicio24h = extras.getBoolean("PARAM_SERVICIO24H");
				if (extras.containsKey("PARAM_ID_CARD"))
					card = DataContext.getCards().getById(extras.getInt("PARAM_ID_CARD"));		
			}
		}
		
		// Restored flags are only ever widened here: a missing aviso or linea forces the "new"
		// state, but a flag already true from the saved state is never cleared.
		isNewAviso |= aviso == null;
		isNewLine |= linea == null;
		

		
		// A new aviso is persisted immediately, before any line exists, so the line created below
		// can be attached to a stored record.
		if (aviso == null) {
			if (aparato != null) {
				aviso = Aviso.create(aparato);
			} else {
				aviso = new Aviso();
				aviso.setFechaAviso(new Date());
				aviso.setCodigoAparato(codigoAparato);
			}
			aviso.setCodigoOperario(DorderelApplication.getCodigoOperario());
			// Without a known device, and always for Inyman, the 24-hour flag defaults to true;
			// the company rules that follow may override it.
			aviso.setServicio24Horas(aparato != null && !isInyman ? aparato.isServicio24Horas() : true);
			
			if (Company.isArcangel()) {
				aviso.setServicio24Horas(false);
			}
			if (Company.isValida()) {
				aviso.setIncidenciaAviso(true);
			}
			aviso.setFechaLectura(new Date());
			aviso.setMarcaLecturaTraspasada(true);
			aviso.setAtrapamiento(isNewAvisoAtrapamiento);
			if (isRamaseGava && isNewAviso) {
				aviso.setFechaAsignacion(new Date());
			}
			if (Company.isAsmon() && servicio24h) {
				aviso.setServicio24Horas(true);
			}
			DataContext.getAvisos().create(aviso);
		} else {
			aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
			// The first opening of an existing aviso stamps its read time once, with the transfer
			// mark false so the read can still be sent on; later openings keep the first stamp.
			if (aviso.getFechaLectura() == null) {
				aviso.setFechaLectura(new Date());
				aviso.setMarcaLecturaTraspasada(false);
				DataContext.getAvisos().update(aviso);
				
				if (Company.isAlapont() || Company.isAmsa()) {
					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... arg0) {
							SyncData data = new SyncData(FichaTrabajosInternosActivity.this);
							data.sendAvisosReaded();					
							return true;
						}
						
						@Override
						protected void onPostExecute(Boolean result) {
						}			
					}.execute();			
				}
			}
		}
		
		if (Company.isEnier() && aparato != null) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					SyncData sync = new SyncData(FichaTrabajosInternosActivity.this);
					sync.syncAparato(aparato.getCodigoAparato(), aparato.getNumRAE());
					return "";
				}
				
				@Override
				protected void onPostExecute(String result) {
					Toast.makeText(FichaTrabajosInternosActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
				}
				
			}.execute();
		}
		
		// A null line means this visit starts a fresh work line: it is created, filled from the
		// device and saved, and estadoLectura is set to 1 so the reminder and warranty notices
		// below run only for new lines.
		if (linea == null) {
			if (Company.isAsmon()) {
				DataContext.getFichajes().finalizaAbiertosTipo("C");
			}
			
			linea = aviso.createLinea();
			linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
			linea.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
			linea.setCuestionarioId("EMAIL");
			linea.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(linea.getCodigoOperario(), Company.isYelamos()));
			
			motivoAviso = aviso.getMotivo();
			if (aparato != null) {
				linea.setEstadoAparato(aparato.getEstado());
				if (Company.isSoren() && StringUtils.isEquals(aviso.getTipoAviso(), "S")) {
					linea.setEstadoAparato(1);
				}
				
				if (Company.isIntegral() && isNewAviso) {
					linea.setEstadoAparato(1);
				}
				
				if(Company.isBosa()
						|| Company.isBosaWB()
						|| Company.isCamprubi()) {
					aviso.setFestivo(aparato.isFestivoReducido());
					aviso.setServicio24Horas(aparato.isServicio24Horas());
				}
				
				if(Company.isPhilbert()){
					aviso.setServicio24Horas(aparato.isServicio24Horas());
				}

				if (!StringUtils.isEmpty(aparato.getObservaciones())) {
					// This assignment replaces the aviso reason copied just above rather than
					// appending to it, so with device notes present the aviso's own reason is not
					// kept in motivoAviso.
					motivoAviso = "\nNotas Aparato: " + aparato.getObservaciones();				
				} 

				if (!StringUtils.isEmpty(aparato.getObservaciones()) && Company.isMacpuarsa()) {
					linea.setIncidenciaAviso(aviso.isIncidenciaAviso());
				}

				if(isGexxi){
					linea.setCodigoAveria( aviso.getCodigoAveria());
					linea.setCodigoAveria2(aviso.getCodigoAveria2());
					// The third fault code is stored in the line's fourth slot, not its third.
					linea.setCodigoAveria4(aviso.getCodigoAveria3());
				}

				if (isRamaseGava) {
					linea.setCheck1(aparato.isAtencionPreferente());
					if (aparato != null && aparato.isBoteGrasaEnCM()) {
						Toast.makeText(this, "No se ha facturado nada de reparaciones en el último año!", Toast.LENGTH_LONG).show();
					}
				}
				
				
				if (isGexxi) {
					String msg = "";
					if (aparato.getEstado() == 1) {
						msg = msg + getString(R.string.aparato_parado_gexxi);
					}
					if (!StringUtils.isEmpty(aparato.getObservaciones())) {
						if(!StringUtils.isEmpty(msg)){
							msg+="\n";
						}
						msg+=aparato.getObservaciones();
					}
					if (!StringUtils.isEmpty(msg)) {
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				} else if (aparato.getEstado() == 1) {
					Toast.makeText(this, R.string.aparato_parado_aviso, Toast.LENGTH_LONG).show(); 
				}
				
				if (Company.isInyman()) {
					Date fechaGarantia = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy");
					Date hoy = new Date();
					if (fechaGarantia != null && fechaGarantia.getTime() > hoy.getTime()) {
						Toast.makeText(this, getString(R.string.aparato_no_alta) + " " + aparato.getFechaGarantia(), Toast.LENGTH_LONG).show();					
					}				
				}
			}				
			if (isCamprubi && aviso.getObservacionesAviso() != null && !StringUtils.isEmpty(aviso.getObservacionesAviso())) {					
				motivoAviso += "\nObservaciones aviso: " + aviso.getObservacionesAviso();
			}
			// Se copian las observaciones de la última línea del aviso, si existe
			if (Company.isExtinsa()){
				// Up to five earlier lines of the same aviso are fetched, excluding the one just
				// created; the last item in the returned list supplies the copied observations.
				List<LineaAviso> lineas = DataContext.getAvisos().getAllLinesByNumAviso(aviso.getNumAviso(), 5, linea.getId());
				if(lineas.size()>0){
					LineaAviso lan=lineas.get(lineas.size()-1);
					linea.setObservaciones(lan.getObservaciones());
					linea.setObservacionesInternas(lan.getObservacionesInternas());
				}
			}
			// The line is saved before tracking, signature cleanup and operator registration,
			// since all of those use its id.
			DataContext.getAvisos().update(linea);
			TrackerService.Track(this, "A1", linea.getId());
			// Signature files left under this line id are deleted so that a fresh line starts with
			// no signatures.
			Storage.deleteFirmas(Company.getRootPath() + "/avisos/A", linea.getCodigoOperario(), linea.getId());
			
			// Only visits to an aviso that already existed are logged as operator registrations,
			// except for Asmon, which logs every new line and also sends it straight away.
			if (!isNewAviso || Company.isAsmon()) {
				DataContext.getRegistroOperarios().create(aviso.getCodigoAparato(), linea.getCodigoOperario(), "A", aviso.getNumAviso(), linea.getId());
			}
			if (Company.isAsmon()) {
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						SyncData data = new SyncData(FichaTrabajosInternosActivity.this);
						data.sendRegistroOperarios();
						return true;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
					}			
				}.execute();			
			}
			estadoLectura = 1;
		}
		
		if (Company.isDuplex() && DataContext.getTipoAviso().getAll().size() == 0) {
			new SyncTask(this, getString(R.string.sync_maestros)).lockScreen(this).execute(7);
		}
		
		// An aviso with no number has not reached the back office yet, so for these companies it
		// is handled as new even when it was loaded from storage.
		if ((Company.isLaplana() || Company.isRuiz()) && aviso != null && StringUtils.isEmpty(aviso.getNumAviso())) {
			isNewAviso = true;
		}

		// The barcode suffix becomes the clocking type, and the clocking time is the moment the
		// screen opened.
		if (barcode != null) {
			BarcodeInfo info = new BarcodeInfo(barcode);
			linea.setMarcaje(new Date());
			linea.setTipoMarcaje(info.getSufix());
		}
		
		if(aparato!=null && Company.isExtinsa()){
			clientHelper = new UIClientHelper(this, aparato.getCodigoCliente());
			adminHelper = new UIAdminHelper(this, aparato.getCodigoAdmin());
		}

		// Setup for open lines only. A line that already has an end date gets no save action, and
		// onInstatiateItem disables every page for it.
		if (linea.getFechaFin() == null)  {
			if (!Company.isAlapont()
            && !Company.isElevan()
            && !Company.isPhilbert()
            && !Company.isBidea()
            && !Company.isMitopu()
            && !Company.isSoren()
						&& !Company.isKeyLift()
						&& !Company.isBeltran()
						&& !Company.isCamprubi()
						&& !Company.isValida()
						&& !Company.isExtinsa()) {
				// For most companies a new open line starts marked as finished; the companies
				// listed leave it unfinished.
				linea.setFinalizado(true);
			}
			
			if (Company.isElevan()) {
				linea.setEngraseRealizado(true);
			}
			
			if (isVertitec) {
				if (aparato != null) {
					linea.setFirmante(StringUtils.getServicio(aparato.getServicios(), "Contacto", true));
				}
			}
			
			if (!Company.isMagg()) {
				bar.setHomeAction(new SaveAvisoAction());
			}
		}
		
		if (Company.isRac() && !StringUtils.isEmpty(aviso.getPisoContacto())) {
			linea.setPisoFirmante(aviso.getPisoContacto()); // Se firma el piso directamente
		}
		
		if (isVertitec) {
			String codigoZona = aparato != null ? aparato.getCodigoZona() : aviso.getCodigoZona();
			
			if (!StringUtils.isEmpty(codigoZona)) {
				zonaAviso = DataContext.getZonas().getByCodigo(codigoZona);
			}
			// Billing is built in edit mode only while the line has no end date.
			creaFacturacion(linea.getFechaFin() == null);
		}
		if (Company.isVilber() || Company.isOnLevel()) {
			creaFacturacion(linea.getFechaFin() == null);
		}
		
		usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());

		// The tab is restored only after the adapter and indicator are attached, since selecting a
		// tab earlier would have no pages to move to.
		if (savedInstanceState != null) {
			titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
		}
		
		if (aparato != null && !Company.isEnier() && !Company.isExtinsa()) {			
			bar.addAction(new ShowMapAction());
		}
		
		if (Company.isQuicklift()) {
			bar.addAction(new ShowPedidosAction(this));
		}
		
		if (!Company.isPuertas() && !Company.isMaquinas() && !Company.isCentral() && !Company.isEnier() && !Company.isExtinsa()) {
			bar.addAction(new ShowAvisosPendientesAction(this));
		}
		
		if (Company.isUrbil()) {
			bar.addAction(new ShowOTsPendientesAction(this, aviso.getCodigoAparato()));
		}
		
		bar.addAction(new CancelAvisoAction());
		isCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo();
		
		if (aparato != null && Company.isExcel() && aparato.getAsistencia22()) {
			ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene Asistencia Ampliada hasta 22:00h.");
		}
		
		if (Company.isDepablos() && aparato != null && aparato.isAtencionPreferente()) {
			ViewUtils.alert(this, getString(R.string.atencion), "Presupuesto pendiente");
		}
		
		if (Company.isIlles() && aparato != null && aparato.isTecalamin()) {
			ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene marcado Illes Plus");
		}

		if (Company.isEnier() && aviso.isGarantia()) {
			ViewUtils.alert(this, "Atención", "** Aparato en Garantía **");
		}
		
		// Reminder and warranty notices appear only when a new line was created, not when an
		// existing line is reopened.
		if (estadoLectura == 1) { // Nueva línea creada
			if (!StringUtils.isEmpty(aviso.getCodigoAparato())
					&& DataContext.getRecordatorios().getByCodigoAparato(
							aviso.getCodigoAparato(), 
							DorderelApplication.getCodigoOperario(), 
							DorderelApplication.getConfig().isVerTodosRecordatorios(),
							Company.isDomingo(),
							"T",
							Company.isGeXXI()
					).size() > 0) {
				// Integral and Bataller get the blocking alert only when the device also has
				// notes; Rekalde and Philbert always get it; every other company gets a toast.
				if (Company.isIntegral() || Company.isBataller() || Company.isRekalde() || Company.isPhilbert()) {
					if (Company.isRekalde() || Company.isPhilbert()) {
						ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene recordatorios pendientes");
					} else if (aparato != null && !StringUtils.isEmpty(aparato.getObservaciones())) {
						ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene recordatorios pendientes");
					}
				} else {
					Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG).show();
				}
			}
					
			if (isVertitec && aparato != null) {
				Date gar = StringUtils.parseDateDDMMYYY(aparato.getFechaGarantia());			
				if (gar != null && gar.getTime() >= new Date().getTime()) {
					Toast.makeText(this, R.string.aparato_garantia, Toast.LENGTH_LONG).show(); 
				}
			}
		}
			
		if ((Company.isBosa() || Company.isBosaWB()) && aparato != null && DataContext.getIncidencias().getActiveByCodigoAparato(aparato.getCodigoAparato()) != null) {
			Toast.makeText(this, R.string.incidencias_pendientes, Toast.LENGTH_LONG).show();
		}
			
		if (Company.isEuroascensores()
          || Company.isIntegral() 
          || Company.isCentral()
          || Company.isLazaro()) {
			if (aparato != null && !StringUtils.isEmpty(aparato.getObservaciones())) {
				if (Company.isIntegral()) {
					ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene observaciones.");
				} else
					ViewUtils.alert(this, getString(R.string.obs_aparato), aparato.getObservaciones());
			}
		}
			
		// The last lubrication date is fetched only for an open line when the stored device has
		// none.
		if (linea.getFechaFin() == null && aparato!=null && aparato.getFechaUltimoEngrase()==null) {
			getUltimoEngrase(aviso.getCodigoAparato());
		}
			
		if (Company.isAmsa()) {
			if (aparato != null && aparato.getObservaciones() != null && !aparato.getObservaciones().equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Aparato con Observaciones!\nRevisar pestaña Acción.")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});  
				AlertDialog alert = builder.create();
				alert.show();
			}
		} 
		
		if (Company.isKeyLift() && aviso.isCuslla()) {
			ViewUtils.alert(this, getString(R.string.aviso), getString(R.string.no_anadir_material_sin_presupuesto));
		} 

		if (Company.isAPM() && aparato != null && StringUtils.isEquals(aparato.getTipoContrato(), "TODO RIESGO")) {
			ViewUtils.alert(this, "ATENCIÓN", "CONTRATO A TODO RIESGO");
		}
		
		if (Company.isAPM() && aparato != null) {
			if (!StringUtils.isEmpty(aparato.getGuiasCabina())) {				
				ViewUtils.alert(this, "NOTAS Cliente", aparato.getGuiasCabina());
			}
			if (!StringUtils.isEmpty(aparato.getTipoSuspension())) {	
				ViewUtils.alert(this, "NOTAS Contrato", aparato.getTipoSuspension());
			}
		}
		if (Company.isAPM() && aparato != null && !StringUtils.isEmpty(aparato.getCodigoAdmin())) {
			admin = DataContext.getAdministradores().getByCodigo(aparato.getCodigoAdmin());			
		}
		

		if (Company.isPolo()) { 
			bar.addAction(new MaterialesInfoAction(), 2);
		}
		
		if (Company.isAsvall()) {
			bar.addAction(new InfoPresupuestosAction(), 2);
		}
		
		if (Company.isMelco() && aparato != null && !StringUtils.isEmpty(aparato.getObservaciones())) {
			ViewUtils.alert2(this, "Observaciones PDA", aparato.getObservaciones());
		}


		if ((Company.isExcel() || Company.isServipresion()) && aparato != null && !StringUtils.isEmpty(aparato.getCodigoAparato())) {
			checkRealizarEngrase(aparato.getCodigoAparato());
		}

		if (Company.isAlcala() && aparato != null && aparato.getEstado()==1){
			ViewUtils.alert(this, "Atención", "El aparato esta parado");
		}

		if (Company.isInmape() || Company.isSerkiERP() || Company.isHerco()){
			checkHorarioLaboral();
		}

		if (requerirMaterialFactura){
			// This runs only when requerirMaterialFactura is set, and aparato must then be
			// non-null; onCreate sets the flag to false at the start.
			getNumFacturas(aparato.getCodigoAparato());
		}
		
		
		if(Company.isElevan() && aparato != null){
			List<Aviso> avisos = DataContext.getAvisos().getAllActiveByCodigoAparato(aparato.getCodigoAparato());
			// The warning needs more than one active aviso and one of them matching this aviso's
			// number; with one or none nothing is shown.
			if(avisos.size()>1){
				boolean hayAviso=false;
				for(Aviso a : avisos){
					if (StringUtils.isEquals(a.getNumAviso(), aviso.getNumAviso())) {
						hayAviso=true;
					}
				}
				if(hayAviso){
					ViewUtils.alert(this, "Atención","Hay avisos sin finalizar de este aparato");
				}	
			}
				
			
		}

		if (Company.isJuber()) {
			String observaciones = null;

			// The aviso's own notes come before the device notes; the device notes are used only
			// when the aviso has none at all, not when its notes are empty.
			if (aviso.getObservacionesAviso() != null) {
				observaciones = aviso.getObservacionesAviso();
			} else if (aparato != null && aparato.getObservaciones() != null) {
				observaciones = aparato.getObservaciones();
			}

			if (observaciones != null && !observaciones.isEmpty()) {
				ViewUtils.alert(this, "Observaciones Aparato", observaciones);
			}
		}

		// A new Serki aviso starts out of 24-hour service until the server answers; the result is
		// then applied and the model reloaded so the page shows it.
		if (Company.isSerki() && isNewAviso){
			aviso.setServicio24Horas(false);
			new AsyncTask<Void, Void, Boolean>(){

				@Override
				protected Boolean doInBackground(Void... params) {

					SyncData data = new SyncData(FichaTrabajosInternosActivity.this);
					// This assumes aparato is not null for a new Serki aviso.
					return data.isAviso24hSerki(aparato.getCodigoDel());

				}

				@Override
				protected void onPostExecute(Boolean result) {
					aviso.setServicio24Horas(result);
					loadModel();
				}

			}.execute();

		}
	}

}
