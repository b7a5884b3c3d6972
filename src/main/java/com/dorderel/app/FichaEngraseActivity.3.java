package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.app.pageHandlers.GesDocAparatoPageHandler;
import com.dorderel.config.DorderelConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Averia;
import com.dorderel.models.Concepto;
import com.dorderel.models.Foto;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowHistoricoPartesAction;
import com.dorderel.utils.ShowOTsPendientesAction;
import com.dorderel.utils.ShowPedidosAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIBiesHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.UIColumnasSecasHelper;
import com.dorderel.utils.UIExtintorHelper;
import com.dorderel.utils.UIPlantillaTecnicaHelper;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;
import java.util.Date;
import java.util.List;

public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

	private static final int CONTENT_VIEWS[] = { 
			R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.contactos_edit_full, R.layout.engrases_edit_page4, R.layout.checklist,
			R.layout.materiales, R.layout.fotos_list };
	private static final int CONTENT_TITLES[] = { R.string.engrase, R.string.recordatorio, R.string.contactos, R.string.observaciones, R.string.checklist, R.string.materiales, R.string.fotos };
	
	private static final int CONTENT_VIEWS_MALIFT[] = { 
			R.layout.engrases_edit_page1_malift, R.layout.recordatorios, R.layout.contactos_edit_full, R.layout.engrases_edit_page4, R.layout.checklist,
			R.layout.materiales, R.layout.engrases_edit_page_incidencias, R.layout.fotos_list };
	
	private static final int CONTENT_TITLES_MALIFT[] = { R.string.engrase, R.string.recordatorio, R.string.contactos, R.string.observaciones, R.string.checklist, R.string.materiales,
			R.string.incidencias, R.string.fotos };
	
	private static final int CONTENT_TITLES_CCMEDICO[] = { R.string.engrase, R.string.recordatorio, R.string.contactos, R.string.observaciones, R.string.checklist, R.string.eq_medicion,
			R.string.materiales, R.string.fotos };
	
	private static final int CONTENT_VIEWS_CCMEDICO[] = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.contactos_edit_full, R.layout.engrases_edit_page4, R.layout.checklist,
			R.layout.tipo_equipo, R.layout.materiales, R.layout.fotos_list};
	
	private static final int CONTENT_VIEWS_RETEC[] = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.contactos_edit_full, R.layout.observaciones_libre, R.layout.checklist,
			R.layout.materiales, R.layout.fotos_list};
	
	private static final int CONTENT_VIEWS_IBERGRUAS[] = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.contactos_edit_full, R.layout.observaciones_libre, R.layout.checklist,
			R.layout.materiales, R.layout.fotos_list};
	

	private static final int CONTENT_VIEWS_ONLEVEL[] = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.observaciones_libre, R.layout.contactos_edit_full, R.layout.engrases_edit_page4, 
			R.layout.checklist, R.layout.materiales, R.layout.fotos_list};
	private static final int CONTENT_TITLES_ONLEVEL[] = { R.string.engrase, R.string.recordatorio, R.string.observaciones_pda, R.string.contactos, R.string.observaciones, R.string.checklist,
			R.string.materiales, R.string.fotos};
	
	private static final int CONTENT_VIEWS_JOHIMA[] = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.checklist, R.layout.engrases_edit_page4, R.layout.materiales, R.layout.contactos_edit_full,
			R.layout.fotos_list };
	
	private static final int CONTENT_TITLES_JOHIMA[] = { R.string.engrase, R.string.recordatorio, R.string.checklist, R.string.observaciones, R.string.materiales, R.string.contactos, R.string.fotos };
	
	private static final int CONTENT_TITLES_SOREN[] = { R.string.engrase, R.string.recordatorio, R.string.contactos, R.string.observaciones, R.string.telefonia, R.string.checklist, R.string.fotos };
	
	private static final int CONTENT_VIEWS_SOREN[] = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.contactos_edit_full, R.layout.engrases_edit_page4_obs, R.layout.engrases_edit_page5_telefonia, 
			R.layout.checklist,  R.layout.fotos_list } ;
	
	private static final int CONTENT_TITLES_EPSILON[] = { R.string.engrase, R.string.recordatorio, R.string.contactos, R.string.resolucion, R.string.checklist, R.string.materiales, R.string.fotos };
	
	private static final int CONTENT_VIEWS_EPSILON[] = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.contactos_edit_full, R.layout.engrases_edit_page4_obs, R.layout.checklist,  
			R.layout.materiales, R.layout.fotos_list } ;
	
	private static final int CONTENT_TITLES_TECVALIFT[] = { R.string.engrase, R.string.recordatorio, R.string.contactos, R.string.observaciones, R.string.obs_tel, R.string.resolucion, R.string.checklist, R.string.materiales, R.string.fotos };
	
	private static final int CONTENT_VIEWS2[] = { R.layout.engrases_edit_page1, R.layout.recordatorios, R.layout.contactos_edit_full, R.layout.engrases_edit_page4, R.layout.checklist,  R.layout.verifylist,
			R.layout.materiales, R.layout.fotos_list };

	private Administrador admin;

	private Aparato aparato;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters throughout onCreate: company flags are read first, then the record is
		// loaded, then the tab adapter is built. The listener that calls loadModel and the pager
		// setup must come after every page has been added or removed, because the pager keeps all
		// pages alive using the final page count.
		super.onCreate(savedInstanceState);
		isAsvall = Company.isAsvall();
		// Vertitec, Bidea and Mitopu share one flag, so any later check on isVertitec covers all
		// three companies. Later code that calls Company.isVertitec() directly covers Vertitec
		// only.
		isVertitec = Company.isVertitec() || Company.isBidea() || Company.isMitopu();
		isInapelsa = Company.isInapelsa();
		isAlapont = Company.isAlapont();
		isPolo = Company.isPolo();
		isSerki = Company.isSerki();
		isMecano = Company.isMecano();
		isIntegral = Company.isIntegral();
		isCamprubi = Company.isCamprubi();
		isJohima = Company.isJohima();
		isSoren = Company.isSoren();
		isElaluza = Company.isElevan();
		isRamaseGava = Company.isRamaseGa();
		isRubori = Company.isRubori();
		isMacPuarsa = Company.isMacpuarsa();
		isPuertas = Company.isPuertas();
		isAmsa = Company.isAmsa();
		isKeyLift = Company.isKeyLift();
		
		// Decides whether technical data is shown. For Gopla it is recalculated further down from
		// the device type, once the device has been loaded.
		verDatosTecnicos = Company.isEuroascensores() || isSerki || Company.isMagar() 
				|| isPolo || Company.isTeams() || Company.isAsgonza() || Company.isJarama() || Company.isIntegral() || Company.isInel();

		setContentView(R.layout.simple_tabs);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (Company.isYelamos()) {
			DorderelApplication.isInFicha = true;
		}
		if (isInapelsa || Company.isTecvalift()) {
			actionBar.setTitle(getString(R.string.eng));
		} else if (Company.isGeXXI()) {
			actionBar.setTitle("Mant. Ordinario");
		} else
			actionBar.setTitle(R.string.engrase);
		
		int idAparato = -1;
		boolean isYelamos = Company.isYelamos();

		// The aparato field has not been assigned yet at this point in onCreate; it is first set
		// after the record is loaded. So this background device sync only runs when aparato
		// already holds a value before onCreate starts.
		if ((Company.isIntegral() || Company.isAscensoresMarin())  && aparato != null) {

			new AsyncTask<Void, Void, String>() {


				@Override
				protected String doInBackground(Void... params) {
					SyncData syncData = new SyncData(FichaEngraseActivity.this);
					syncData.syncAparato(aparato.getCodigoAparato(), aparato.getNumRAE());
					return "";
				}

				@Override
				protected void onPostExecute(final String result) {
					Toast.makeText(FichaEngraseActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
				}
			}.execute();
		}
		
		// Has the same dependency on aparato being set before this point. On success the model is
		// reloaded so the synced device data is shown.
		if (Company.isHeras() && aparato != null) {

			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					SyncData syncData = new SyncData(FichaEngraseActivity.this);
					syncData.syncAparato(aparato.getCodigoAparato());
					return "";
				}

				@Override
				protected void onPostExecute(final String result) {
					loadModel();
					Toast.makeText(FichaEngraseActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
				}
			}.execute();
		}

		// State saved when the activity is recreated takes priority over the intent extras. The
		// extras below only fill in whatever the saved bundle did not supply.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("ID_ENGRASE")) {
				engrase = DataContext.getEngrases().getById(savedInstanceState.getInt("ID_ENGRASE"));
				idAparato = savedInstanceState.getInt("ID_GRUPO", -1);
				// Line id 0 is the default when no line was saved. getLinea may return null for
				// it, and that null case is handled further down.
				linea = engrase.getLinea(savedInstanceState.getInt("ID_LINEA", 0));
			}
		}
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The read date is stamped and persisted only when the record comes from the
				// intent. When it is restored from saved state, the original read date is kept.
				if (engrase == null) {
					engrase = DataContext.getEngrases().getById(extras.getInt("ID_ENGRASE"));
					engrase.setFechaLectura(new Date());
					DataContext.getEngrases().update(engrase);
				}
				if (idAparato == -1)
					idAparato = extras.getInt("ID_GRUPO", -1);
				if (linea == null)
					linea = engrase.getLinea(extras.getInt("ID_LINEA", 0));
				if (extras.containsKey("INCIDENCIA_FIRMA")) {
					incidenciaFirma = extras.getInt("INCIDENCIA_FIRMA");
				}
			}
		}
		
		// idAparato can still be -1 here if no group id was passed in. In that case grupo may be
		// null, so every later use of grupo checks for null first.
		grupo = DataContext.getGrupoEngrases().getById(idAparato);

		// If no line was found by its id, fall back to the line for this group. Default text is
		// filled in only when the field is empty, so it never overwrites what the user has
		// entered.
		if (linea == null) {
			linea = engrase.getLineaByIdGrupo(idAparato);
			
			if (StringUtils.isEmpty(linea.getRecordatorio()))
				linea.setRecordatorio("Mantenimiento preventivo");
			
			if (Company.isCoinsa() && StringUtils.isEmpty(linea.getObservaciones())) {
				linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
			}
			
			if (Company.isElite() || Company.isAstura()) {
				linea.setObservaciones(engrase.getObservaciones());
			}
		}

		// The device is looked up by the record's device code. When no device is found, the zone
		// is taken from the record itself instead.
		aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
		
		if (aparato != null) {
			zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
		} else {
			zona = DataContext.getZonas().getByCodigo(engrase.getCodigoZona());
		}
		
		// Chooses the base tab set. The first matching company wins, so the order of these
		// branches matters. In each case the layout array and the title array must have the same
		// length and be in the same order, because position i of one pairs with position i of the
		// other.
		if (Company.isBaseRetec() && !Company.isRpaAutmatismos()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RETEC, CONTENT_TITLES);
		else if (Company.isIberGruas()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_IBERGRUAS, CONTENT_TITLES);
		else if (isInapelsa)
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_INAPELSA, CONTENT_TITLES_INAPELSA);
		else if (isJohima)
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_JOHIMA, CONTENT_TITLES_JOHIMA);
		else if (Company.isOnLevel())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ONLEVEL, CONTENT_TITLES_ONLEVEL);
		else if (isSoren)
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_SOREN, CONTENT_TITLES_SOREN);
		else if (isVertitec)
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_VERTITEC, CONTENT_TITLES_VERTITEC);
		else if (isPuertas) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_GyH, CONTENT_TITLES_GyH);
		else if (Company.isGeXXI())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_GEXXI, CONTENT_TITLES_GEXXI);
		else if (Company.isAsmon())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ASMON, CONTENT_TITLES_ASMON);
		else if (Company.isCCMedico())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_CCMEDICO, CONTENT_TITLES_CCMEDICO);
		else if (isElaluza)
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ELALUZA, CONTENT_TITLES_ELALUZA);
		else if (Company.isMaber()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_MABER, CONTENT_TITLES_MABER);
		else if (Company.isLevagalia()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_LEVAGALIA, CONTENT_TITLES_LEVAGALIA);
		else if (Company.isNorthrop()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_NORTHROP, CONTENT_TITLES_NORTHROP);
		else if (Company.isTecvalift()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_TECVALIFT, CONTENT_TITLES_TECVALIFT);
		else if (Company.isMalift())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_MALIFT, CONTENT_TITLES_MALIFT);
		else if (Company.isRpaAutmatismos()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RPAAUTOMATISMOS, CONTENT_TITLES_RPAAUTOMATISMOS);
		else if (Company.isCiasur())
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_CIASUR, CONTENT_TITLES_CIASUR);
		else if (DorderelApplication.isOperarioMultiple()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_OM, CONTENT_TITLES_OM);
		else if (isYelamos) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS2, CONTENT_TITLES2);
		else if (Company.isEpsilon()) 
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_EPSILON, CONTENT_TITLES_EPSILON);
		else
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);

		// Tabs are adjusted after the base set is chosen. Numeric positions are indexes into the
		// current tab list, so they are affected by earlier inserts and removals. Anchor-based
		// calls place the new tab after a given layout instead.
		if (Company.isAlapont()) {
			viewsAdapter.addPage(R.layout.fotos_instalacion, "Fotos Instalación", 1);
		} else if (Company.isAscensoresMarin()) {
			viewsAdapter.addPageAfterId(this, R.layout.actualizaciones_edit_page, R.string.actualizaciones, R.layout.recordatorios);
		} else if (Company.isErsce()) {
			viewsAdapter.addPage(R.layout.fotos_sello, "Parte Sello");
		} else if (Company.isOmegaTarraco() || Company.isLaplana() || Company.isTesla() || Company.isGeval()) {
			viewsAdapter.addPageAfterId(R.layout.fotos_instalacion, Company.isLaplana() ? "Fotos Mto." : "Fotos Oblig.", R.layout.materiales);
		} else if (Company.isDuplex()) {
			viewsAdapter.addPage(R.layout.engrases_reparacion_duplex, "Reparación", 1);
		} else if (Company.isOctavio()) {
			viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 2);
			viewsAdapter.changeLayout(R.layout.engrases_edit_page4_obs, R.layout.avisos_edit_page6);
		}
		
		if (Company.isLaplana() || Company.isMagar()) {
			viewsAdapter.addPage(R.layout.fotos_list2, "Fotos llaves");
		}
		
		if (Company.isGeval()) {
			viewsAdapter.removePage(R.layout.fotos_list);
		}
		
		if (Company.isErsce()) {
			if (engrase.isBcn()) {
				viewsAdapter.addPage(R.layout.fotos_bcn, "Checklist AJ. BCN", 5);
			}
		}
			
		// The contacts tab is removed whenever this setting is on, regardless of company. The
		// later company branches in this chain only run when it is off.
		if (Company.isNoMostrarEngraseContactosView()) {
			viewsAdapter.removePage(R.layout.contactos_edit_full);
		}
		 else if (Company.isAcsa()) {
			viewsAdapter.addPageAfterId(this, R.layout.contactos_edit_full, R.string.contactos, R.layout.materiales);
		} else if (Company.isBataller()) {
			viewsAdapter.setPageTitle(2, "Incidencias");
		} else if (Company.isBaseQualityDoors()) {
			viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 2);
		}

		// Removing a layout that is not in the current tab set is expected to happen often, since
		// many branches do not know which base set was chosen.
		if (removeRecordatorios) {
			viewsAdapter.removePage(R.layout.recordatorios);
		}
		
		if (Company.isManinter() || Company.isAsmon()) {
			viewsAdapter.removePage(R.layout.checklist);
		} else if (Company.isAlcala() || Company.isEbyp()) 
			viewsAdapter.removePage(R.layout.materiales);
		
		if (Company.isErsce() && aparato != null) {
			if (aparato.isMetro() || aparato.isFGC()) {
				viewsAdapter.removePage(R.layout.contactos_edit_full);
				viewsAdapter.removePage(R.layout.materiales);
			}
		}
		
		if (Company.isRamaseGa() || Company.isHispalis()) {
			usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
		}
		
		if (DorderelApplication.isVerTodosContactos()) {
			viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
		} else if (Company.isEpsilon() || Company.isAPM() || Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isDuplex()) {
			viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
		}

		if (DorderelApplication.getConfig().isOcultarDatosTelefono()) {
			viewsAdapter.changeLayout(R.layout.engrases_edit_page4, R.layout.engrases_edit_page4_obs);
		}

		if (DorderelConfig.dorderelConfig().showTabModificacion()) {
			viewsAdapter.addPage(R.layout.modificacion, "Modificación", 1);
		}
		
		if (DorderelConfig.dorderelConfig().showTabObservacionesInternas()) {
			viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Obs. Internas", R.layout.engrases_edit_page4);
		}

		if (Company.isMaquinas()) {
			viewsAdapter.changeLayout(R.layout.engrases_edit_page4, R.layout.avisos_edit_page6);
		}
		
		if (Company.isElevamon() || Company.isAlcala()) {
			viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.recordatorios_elevamon);
		}
		
		if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
			viewsAdapter.addPage(R.layout.observaciones_ot, "Observaciones", 1);
			viewsAdapter.addPage(R.layout.observaciones_libre, "Resolucion", 2);
			viewsAdapter.addPageAfterId(R.layout.fotos_instalacion, "Fotos Obligatorias", R.layout.materiales);
			viewsAdapter.removePage(R.layout.engrases_edit_page4_obs);
			viewsAdapter.addPageAfterId(R.layout.online_materiales_preparados, "Art. Predet.", R.layout.materiales);
		}
		
		if (Company.isDaber()) {
			viewsAdapter.addPageAfterId(R.layout.fotos_instalacion_daber, "Fotos Obligatorias", R.layout.fotos_list);
		}
		
		if (Company.isMagar()) {
			viewsAdapter.addPageAfterId(R.layout.online_fotosllaves, "Fotos Llaves", R.layout.engrases_edit_page1);
		}
			
		if (DorderelApplication.getConfig().isOcultarMaterialesEnEngrase()) {
			viewsAdapter.removePage(R.layout.materiales);
		}
		
		if (DorderelApplication.getConfig().isMostrarChecklistSeguridad()) {
			viewsAdapter.addPageAfterId(this, R.layout.checklist_seguridad, R.string.checklist_seguridad, R.layout.checklist);
		}
		
		if (Company.isGopla()) {
			if (aparato != null) {
				verDatosTecnicos = StringUtils.isEquals(aparato.getTipoAparato(), "BT");
			}
		}
		
		if (Company.isSigma()) {
			viewsAdapter.removePage(R.layout.engrases_edit_page4);
			viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Observaciones", R.layout.recordatorios);
		}
		
		if (Company.verGesDoc()) {
			if (Company.isTeams()) {
				viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Presupuestos", R.layout.recordatorios);
			} else if (Company.isPlenoVivir()) {
				viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", R.layout.fotos_list);
			} else if (Company.isIbasa()) {
				viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.Aparato");
			} else {
				viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", Company.isMalift() ? R.layout.materiales : R.layout.recordatorios);
			}
		}
		
		if (Company.isPaneBianco()) {
			viewsAdapter.removePage(R.layout.checklist_seguridad);
		}
		
		if (Company.isSigma()) {
			viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Documentación", R.layout.recordatorios);
		}
		
		if (Company.isAsmen() || Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() || Company.isOBL() || Company.isLevelMurcia()) {
			viewsAdapter.removePage(R.layout.contactos);
		}
		
		if (Company.isScoteclift() || Company.isHoistEngineering() || Company.isElevaris() || Company.isOmegaTarraco()) {
			viewsAdapter.removePage(R.layout.contactos_edit_full);
		}
		
		if (Company.isCatalanaGrup()) {
			viewsAdapter.removePage(R.layout.online_gesdoc);
		}
		
		if (Company.isTecnolift()) {
			new AsyncTask< Void, Void, Double> () {
				
				@Override
				protected Double doInBackground (Void... params) {
					return new SyncData(FichaEngraseActivity.this).deuda(engrase.getCodigoAparato());
				}
				
				@Override
				protected void onPostExecute (Double deuda) {
					if (deuda != null && deuda > 0.0) {
						ViewUtils.alert(FichaEngraseActivity.this, getString(R.string.atencion), "Este cliente tiene deudas");
					}
				}
			}.execute();
		}
		
		// Nexoted renames tabs 1 and 2 after its removals and insert. These titles depend on the
		// tab order produced by all the earlier steps.
		if (Company.isNexoted()) {
			viewsAdapter.removePage(R.layout.contactos);
			viewsAdapter.removePage(R.layout.recordatorios);
			viewsAdapter.addPageAfterId(R.layout.recordatorio_engrase, "Rec. Engrase", R.layout.engrases_edit_page1);
			viewsAdapter.setPageTitle(1, "Notas Internas");
			viewsAdapter.setPageTitle(2, "Notas Clientes");
		} else if (Company.isAlcala() || Company.isMecano()) {
			viewsAdapter.removePage(R.layout.contactos);
		} else if (Company.isMaberCat()) {
			viewsAdapter.addPageAfterId(R.layout.online_historial_partes, "Histórico Partes", R.layout.engrases_edit_page1);
		}
		
		if (DorderelConfig.dorderelConfig().hasRecordatoriosOnline()) {
			viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.online_recordatorios);
		}
		
		if (Company.hasGesDocPreview()) {
			viewsAdapter.addPageAfterId(this, R.layout.online_gesdoc_aparato, R.string.menu_info_tecnico, R.layout.materiales);
		}
		
		// The listener runs for every page as it is created, so its checks apply per tab.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int index) {
				// Once both the group and the record have an end date, the pages become read-only.
				// Gopla keeps checklist page 4 partly editable and only disables its selection
				// buttons.
				if (grupo != null && grupo.getFechaFin() != null && engrase.getFechaFin() != null) {
					if (!Company.isGopla()) {
						ViewUtils.enableControls(view, false);
					} else {
						if (index != 4)
							ViewUtils.enableControls(view, false);
						else {
							ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.select_all, false);
							ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.deselect_all, false);
							ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.select_ubicacion_checklist, false);
							ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.select_accion_checklist, false);
							ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.select_periodo_checklist, false);
						}
					}
				}
				
				// For Extinsa, while the group is still open, the line is saved whenever a page
				// beyond index 1 is created.
				if (grupo != null && grupo.getFechaFin() == null && Company.isExtinsa()) {
					if (index > 1) {
						DataContext.getEngrases().update(linea);
					}
				}

				int layoutId = viewsAdapter.getPageLayoutId(index);
				if (Company.isInyman() || Company.isAutesa()) {
					if (layoutId == R.layout.contactos_edit_full) {
						ViewUtils.enableControls(view, false);
					}
				}
				
				if (layoutId == R.layout.online_gesdoc_aparato) {
					GesDocAparatoPageHandler handler = new GesDocAparatoPageHandler(FichaEngraseActivity.this, view, engrase.getCodigoAparato());
					handler.load();
				}
				
				if (Company.isLevagalia()) {
					loadRecordatorios();
				}

			}
		});
		pager = (ViewPager) findViewById(R.id.pager);
		// Setting the offscreen limit to the total tab count keeps every page alive. This means
		// views on tabs that are not visible can still be read when the model is saved.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// When the tab changes, the current page is saved to the model first and only then
			// reloaded. Reversing this order would lose any edits made on the tab being left.
			@Override
			public void onPageSelected(int index) {
				FichaEngraseActivity.this.page = index;
				updateModel();
				loadPage();
				loadModel();
				loadPageLayout(index);
			}
		});

		if (Company.isSerkiERP()) {
			new AsyncTask<Void, Void, String>() {


				@Override
				protected String doInBackground(Void... params) {
					SyncData syncData = new SyncData(FichaEngraseActivity.this);
					syncData.syncAparato(engrase.getCodigoAparato());
					return "";
				}

				@Override
				protected void onPostExecute(final String result) {
					// This runs after the background sync and reads the device again. It assumes
					// the device exists locally after the sync, since getEstado is called on it
					// without a null check.
					aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
					linea.setEstadoAparato(aparato.getEstado());
					loadModel();
					Toast.makeText(FichaEngraseActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
				}
			}.execute();
		}

		// isNewLine records whether no line existed before this point. It later controls the
		// pending-reminder alert.
		isNewLine = (linea == null);
		if (linea != null && (Company.isVilber() || Company.isOctavio() || Company.isInmape() || Company.isHerco())) {
			if (linea.getFechaFin() == null)
				linea.setFinalizado(false);
		}
		
		if (linea == null) {
			// This block sets up a new line. For Durango, operator "0003" uses the generic
			// operator code when one has been set.
			linea = engrase.createLinea(grupo);
			
			if (Company.isDurango()) {
				
				if (DorderelApplication.getCodigoOperario().equals("0003")) {
				
					if (DorderelApplication.getCodigoOperarioGenerico() != null) {
						linea.setCodigoOperario(DorderelApplication.getCodigoOperarioGenerico());
					} else {
						linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
					}
					
				} else {
					linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
				}
			} else {
				linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
			}
			
			// The start time is replaced with internet time asynchronously, and only when that
			// time could be obtained. If not, the local start time set later remains.
			if (Company.isTeide()) {
				new AsyncTask<Void, Void, Date> () {
					
					@Override
					protected Date doInBackground(Void... params) {
						return NetworkTime.getInternetTimeSync();
					}
					
					@Override
					protected void onPostExecute (Date date) {
						if (date != null) {
							linea.setFechaInicio(date);
							DataContext.getEngrases().update(linea);
						}
					}
				}.execute();
			}
			
			// New lines start out marked as finished, except for these companies, which keep the
			// default.
			if (!isAlapont && !Company.isSoren() && !Company.isVilber() && !Company.isOctavio()) {
				linea.setFinalizado(true);
			}
			
			if (Company.isISL()) {
				if (engrase.getNumRevision() == engrase.getMes()) {
					linea.setCheck1(true);
				}
			}
			
			if (Company.isBosa() || Company.isBosaWB()) {
				// Revision numbers of 1 or less are stored as "1". For example, 0 becomes "1" and
				// 3 becomes "3".
				linea.setLibre4(engrase.getNumRevision() <= 1 ? "1" : String.valueOf(engrase.getNumRevision()));
			}

			if (aparato != null) {
				linea.setEstadoAparato(aparato.getEstado());
				if (Company.isRamaseGa()) {
					linea.setCheck1(aparato.isAtencionPreferente());
				}
				
				if (Company.isDomingo()) {
					linea.setLibre1(StringUtils.isEmpty(engrase.getModulo()) ? aparato.getTipoSuspension() : engrase.getModulo());
					if (!StringUtils.isEmpty(linea.getLibre1())) {
						linea.setLibre2(DataContext.getParametros().getDescripcion(linea.getLibre1()));
					}
				}
				
				if (Company.isGeXXI()) {
					String toast = "";
					if (aparato.getEstado() == 1) {
						toast += getString(R.string.aparato_parado_gexxi);
					}
					
					if (!StringUtils.isEmpty(aparato.getObservaciones())) {
						if (!StringUtils.isEmpty(toast))
							toast += "\n";
						toast += aparato.getObservaciones();
					}
					
					if (!StringUtils.isEmpty(toast))
						Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
					
				} else if (aparato.getEstado() == 1) {
					Toast.makeText(this, R.string.aparato_parado_aviso, Toast.LENGTH_LONG).show();
				}
				
				if (Company.isInyman()) {
					Date comparedDate = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy"); 
					Date dateNow = new Date();
					
					if (comparedDate != null && comparedDate.getTime() > dateNow.getTime()) {
						Toast.makeText(this, getString(R.string.aparato_no_alta) + " " + aparato.getFechaGarantia(), Toast.LENGTH_LONG).show();
					}
				}
			}
			
			// The line is tracked and persisted immediately, so a line id exists for the operator
			// register below.
			TrackerService.Track(this, "E1", linea.getId());
			DataContext.getEngrases().update(linea);
		}


		if (Company.isHerclem() && linea != null && engrase != null) {
			Foto foto = DataContext.getFotos().getByQRHerclem(engrase.getCodigoAparato());
			foto.setEngrase(linea);
			foto.setEntityName("QR");
			foto.setCodigoOperario(engrase.getCodigoOperario());
			DataContext.getFotos().update(foto);
		}
		
		if (linea != null && linea.getFechaFin() == null) {
			if (Company.isTsi()) {
				new AsyncTask<Void, Void, Date> () {
					
					@Override
					protected Date doInBackground(Void... params) {
						return NetworkTime.getInternetTimeSync();
					}
					
					@Override
					protected void onPostExecute (Date date) {
						if (date != null) {
							linea.setFechaInicio(date);
							DataContext.getEngrases().update(linea);
						}
					}
				}.execute();
			}
		}
		
		if (Company.isSerkiERP() || Company.isNeuliftInmape()) {
			if (aparato != null) {
				linea.setEstadoAparato(aparato.getEstado());
				if (aparato.getEstado() == 1) {
					Toast.makeText(this, R.string.aparato_parado_aviso, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		if (Company.isVertitec()) {
			if (aparato != null) {
				if (!aparato.getLlavin().equals("0")) {
					ViewUtils.alert(this, getString(R.string.atencion), getString(R.string.RecibosPendientes));
				}
			}
		}
		
		if (Company.isExcel()) {
			if (aparato != null && aparato.isTratoEspecial()) {
				ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene Trato Especial.");
			}
		}

		
		if (Company.isEnier()) {
			if (aparato != null) {
				String fechaGarantia = aparato.getFechaGarantia();
				Date enGarantia = StringUtils.parseDateDDMMYYY(fechaGarantia);
				if (enGarantia != null && enGarantia.getTime() >= new Date().getTime()) {
					ViewUtils.alert(this, "Atención", "** Aparato en Garantía hasta " + aparato.getFechaGarantia() + " **");
				}
				Toast.makeText(this, R.string.aparato_garantia, Toast.LENGTH_LONG).show();			
			}
		}

		if (aparato != null && Company.isDepablos() && aparato.isAtencionPreferente()) {
			ViewUtils.alert(this, getString(R.string.atencion), "Presupuesto pendiente");
		}
		
		if (Company.isBataller()) {
			if (linea != null) 
				linea.setPresupuesto(true);
		}

		// An operator time entry is created or resumed only while the group is open. Its key is
		// "month,year", for example "5,2024".
		if (grupo != null && grupo.getFechaFin() == null) {
			DataContext.getRegistroOperarios().creaOInicia(engrase.getCodigoAparato(),
							linea.getCodigoOperario(), "E", String.format("%d,%d", engrase.getMes(), engrase.getEjercicio()), linea.getId());
		}
		
		if (Company.isAsmon()) {
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					new SyncData(FichaEngraseActivity.this).sendRegistroOperarios();
					return true;
				}
				
				@Override
				protected void onPostExecute (Boolean result) {
					loadModel();
				}
			}.execute();
		}
		
		if (Company.isTeide()) {
			if (aparato != null && !StringUtils.isEmpty(aparato.getObservacionesPDA())) {
				ViewUtils.alert(this, getString(R.string.observaciones_pda), aparato.getObservacionesPDA());
			}
		}
		
		if (isSoren) {
			if (aparato != null && StringUtils.isEmpty(aparato.getTipoAparato())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.especificar_tipo_apa)).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(getString(R.string.electrico), (dialog, id) -> {
							dialog.cancel();
							aparato.setTipoAparato("E");
							aparato.setPendienteTraspaso(true);
						}).setNegativeButton(getString(R.string.hidraulico), (dialog, id) -> {
							dialog.cancel();
							aparato.setTipoAparato("H");
							aparato.setPendienteTraspaso(true);
						});
				Dialog _dialog = builder.create();
				_dialog.show();
			}
		}
		
		if (isAmsa) {
			if (aparato != null) {
				if (!StringUtils.isEmpty(aparato.getLlavin())) {
					linea.setLibre5(StringUtils.isEquals("S", aparato.getLlavin()) ? "Sí" : "No");
				}
			}
		}
		
		if (Company.isInyman()) {
			if (aparato != null) {
				linea.setEstadoAparato(aparato.getEstado());
			}
		}
		
		if (Company.isExcel()) {
			if (aparato != null && aparato.getAsistencia22()) {
				ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene Asistencia Ampliada hasta 22:00h.");
			}
		}

		if ((Company.isBosa() || Company.isBosaWB()) && aparato != null) {
			if (DataContext.getIncidencias().getActiveByCodigoAparato(aparato.getCodigoAparato()) != null) {
				Toast.makeText(this, R.string.incidencias_pendientes, Toast.LENGTH_LONG).show();
			}
		}

		// Makes sure the line links back to its group and record before any save.
		if (linea.getGrupoEngrase() == null) {
			linea.setGrupoEngrase(grupo);
		}
		
		if (linea.getEngrase() == null) {
			linea.setEngrase(engrase);
		}

		// For Alapont the start time is left untouched while the line is unfinished. Durango's
		// save action is attached separately below, so it is skipped here.
		if (Company.isAlapont() && linea.getFechaFin() == null) {
			
		} else if (!Company.isDurango()) {
			if (grupo != null && grupo.getFechaFin() == null) {
				// The start time is set only once. Elite, however, resets it on every open until
				// the line is finished.
				if (linea.getFechaInicio() == null) { 
					linea.setFechaInicio(new Date());
					Log.i("FichaEngraseActivity", "onCreate: fecha inicio: " + linea.getFechaInicio());
				}
				
				if (Company.isElite()) {
					if (linea.getFechaFin() == null) {
						linea.setFechaInicio(new Date());
					}
				}
				
				if (StringUtils.isEmpty(linea.getObservaciones())) {
					if (Company.isHidrolift()) {
						linea.setObservaciones(getString(R.string.protocolo_efectuado));
					} else if (Company.isBeltran()) {
						linea.setObservaciones(getString(R.string.revision_engrase));
					}
				}
				
				if (!Company.isMagg()) 
					actionBar.setHomeAction(new SaveEngraseAction());
			} else if (linea.getFechaFin() == null) {
				if (grupo != null) {
					linea.setFechaFin(grupo.getFechaFin());
				}
			}
		}
		
		if (Company.isDurango()) {
			actionBar.setHomeAction(new SaveEngraseAction());
		}
		
		if (Company.isSarek()) {
			if (linea.getFechaFin() != null)
				actionBar.setHomeAction(new SaveEngraseAction());
		}

		// Restores the selected tab after the pages exist, since the index refers to the final tab
		// list.
		if (savedInstanceState != null)
			indicator.setCurrentItem(savedInstanceState.getInt("tab", 0));



		if (Company.hasHistoricoFLINPAR()) {
			actionBar.addAction(new ShowHistoricoPartesAction(this, engrase.getCodigoAparato()));
		}
		
		if (aparato != null && !Company.isEnier() && !Company.isExtinsa() && !Company.isCCMedico()) {
			actionBar.addAction(new ShowMapAction());
		}
		
		if (Company.isQuicklift()) {
			actionBar.addAction(new ShowPedidosAction(this));
		}
		
		if (!Company.isPuertas() && !Company.isMaquinas() && !Company.isCentral() && !Company.isEnier() && !Company.isExtinsa() && !Company.isBaseRetec()
				&& !Company.isAlapontSL() && !Company.isCCMedico()) {
			actionBar.addAction(new ShowAvisosPendientesAction(this));
		}

		if (Company.isUrbil()) {
			actionBar.addAction(new ShowOTsPendientesAction(this, engrase.getCodigoAparato()));
		}
		
		actionBar.addAction(new CancelEngraseAction());

		// Pending reminders are checked for new lines, or for companies that always want this
		// check.
		if (isNewLine || Company.forceCheckRecordatorios() || Company.isIasa() || Company.isIntegral() || Company.isBataller() || 
				Company.isRekalde() || Company.isExcel() || Company.isIntegra() || Company.isUp() || Company.isPhilbert()) {
			if (!DataContext.getRecordatorios()
					.getByCodigoAparato(
							engrase.getCodigoAparato(),
							DorderelApplication.getCodigoOperario(),
							DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(), "T", Company.isGeXXI())
					.isEmpty()) {
				ViewUtils.alert(this, getString(R.string.atencion),
						getString(R.string.msg_recordatorios_pendientes));
			}
			
			if (isVertitec) {
				if (aparato != null) {
					String fechaGarantia = aparato.getFechaGarantia();
					Date enGarantia = StringUtils.parseDateDDMMYYY(fechaGarantia);
					if (enGarantia != null && enGarantia.getTime() >= new Date().getTime()) {
						Toast.makeText(this, R.string.aparato_garantia, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		if (Company.isIntegral() || Company.isCentral() || Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isLazaro() || Company.isSetel()) {
			if (aparato != null) {
				String observaciones = aparato.getObservaciones();
				if (!StringUtils.isEmpty(observaciones)) {
					if (Company.isIntegral())
						ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene observaciones.");
					else
						ViewUtils.alert(this, getString(R.string.obs_aparato), aparato.getObservaciones());
				}
			}
		}

		filtrarChecklist = DorderelApplication.isChecklistPorUbicacion() || isAlapont || Company.isAisdel() || Company.isBaseAisdel() || Company.isJaDelCampo();
		isCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo() && !isCamprubi;
		isSoler = Company.isSoler();
		
		if (Company.isErsce() && aparato != null) {
			if (aparato.isMetro() || aparato.isFGC()) {
				isCodigoBarrasActivo = false;
			}
		}

		isFirstLoad = true;
		
		if (Company.isDomingo()) {
			List<Averia> listado = DataContext.getAverias().getAll();
			conceptosTelefono = DataContext.getAverias().getListAsArray(listado);
		} else if (Company.isCoinsa()) {
			List<Concepto> listado = DataContext.getConceptos().getByTipo("T");
			conceptosTelefono = DataContext.getConceptos().getListAsArrayCoinsa(listado);
		} else if (Company.isIntegra() || Company.isAsgonza() || Company.isJarama() || Company.isBahia()) {
			// Index 0 is an empty string in each of these lists, so that nothing is selected by
			// default.
			conceptosTelefono = new String[3];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "Funciona";
			conceptosTelefono[2] = "No Funciona";
		} else if (isSoren) {
			conceptosTelefono = new String[4];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "Funciona";
			conceptosTelefono[2] = "No funciona";
			conceptosTelefono[3] = "Pendiente Programar";
			
			conceptosLinea = new String[4];
			conceptosLinea[0] = "";
			conceptosLinea[1] = "Funciona";
			conceptosLinea[2] = "No Funciona";
			conceptosLinea[3] = "Llama a portería";
			
			conceptosEmergencia = new String[4];
			conceptosEmergencia[0] = "";
			conceptosEmergencia[1] = "Funciona";
			conceptosEmergencia[2] = "No Funciona Sin Corriente";
			conceptosEmergencia[3] = "No Funciona Con/Sin Corriente";
			
		} else if (Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
			conceptosTelefono = new String[5];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "FUNCIONAMIENTO OK";
			conceptosTelefono[2] = "NO HAY LÍNEA";
			conceptosTelefono[3] = "NO FUNCIONA TELÉFONO";
			conceptosTelefono[4] = "OTROS";
		} else if (Company.isVilber()) {
			conceptosTelefono = new String[4];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "Funciona";
			conceptosTelefono[2] = "No Funciona";
			conceptosTelefono[3] = "No Procede";
		} else if (Company.isPortisa()) {
			conceptosTelefono = new String[3];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "Cumple normativa vigente de seguridad";
			conceptosTelefono[2] = "No cumple normativa vigente de seguridad";
		} else if (Company.isAsmon()) {
			conceptosTelefono = new String[3];
			conceptosTelefono[0] = "";
			conceptosTelefono[1] = "Bien";
			conceptosTelefono[2] = "Mal";
		} else if (Company.isAcsa()) {
			conceptosLinea = new String[6];
			conceptosLinea[0] = "";
			conceptosLinea[1] = "Sí";
			conceptosLinea[2] = "No";
			conceptosLinea[3] = "Sí (sin luz)";
			conceptosLinea[4] = "No (sin luz)";
			conceptosLinea[5] = "No procede";
		} else if (Company.isRamaseGa()) {
			conceptosLinea = new String[4];
			conceptosLinea[0] = "";
			conceptosLinea[1] = "Sí funciona";
			conceptosLinea[2] = "No funciona";
			conceptosLinea[3] = "No procede";
		} else {
			List<Concepto> listado = DataContext.getConceptos().getByTipo("T");
			conceptosTelefono = DataContext.getConceptos().getListAsArray(listado);
		}

		if (isAlapont && linea.getFechaFin() == null) {
			getUltimoEngrase(engrase.getCodigoAparato());
		}
		
		if (Company.isAsmon() && linea.getFechaFin() == null) {
			getPendientesAnteriores();
		}
		
		if (Company.isEuroascensores()) {
			if (aparato != null && !StringUtils.isEmpty(aparato.getObservaciones())) {
				ViewUtils.alert(this, getString(R.string.obs_aparato), aparato.getObservaciones());
			}
		}
		
		if (Company.isCoinsa() || Company.isAPM() || Company.isAisdel() || Company.isBaseAisdel()) {
			downloadChecklist();
		}
		
		// The checklist is filled after any download has been started above. Some companies
		// download again only when the line's checklist is still empty.
		fillChecklist();
		
		if ((Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP() || Company.isAmsa())
				&& (linea.getChecklist() == null || linea.getChecklist().isEmpty())) {
			downloadChecklist();
		}
		
		if (Company.isAPM() || Company.isBaseBertako()) {
			if (aparato != null && !StringUtils.isEmpty(aparato.getCodigoAdmin())) {
				admin = DataContext.getAdministradores().getByCodigo(aparato.getCodigoAdmin());
			}
		}
		
		if (Company.isKeyLift()) {
			if (aparato != null && aparato.isBoteGrasaEnCM()) {
				ViewUtils.alert(this, getString(R.string.aviso), getString(R.string.no_anadir_material_sin_presupuesto));
			}
		}
		
		if (Company.isAPM()) {
			if (aparato != null && StringUtils.isEquals(aparato.getTipoContrato(), "TODO RIESGO")) {
				ViewUtils.alert(this, "ATENCIÓN", "CONTRATO A TODO RIESGO");
			}
		}

		if (Company.isPolo()) {
			actionBar.addAction(new MaterialesInfoAction(), 1);
		} else if (Company.isAsvall()) {
			actionBar.addAction(new InfoPresupuestosAction(), 2);
		} else if (Company.isMelco()) {
			if (aparato != null) {
				if (!StringUtils.isEmpty(aparato.getObservaciones())) {
					ViewUtils.alert2(this, "Observaciones PDA", aparato.getObservaciones());
				}
			}
		}
		
		if (aparato != null && Company.isAlcala() && aparato.getEstado() == 1) {
			ViewUtils.alert(this, "Atención", "El aparato esta parado");
		}

		if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()) {
			checkHorarioLaboral();
		}
		
		if (aparato != null && Company.isExtinsa()) {
			clientHelper = new UIClientHelper(this, aparato.getCodigoCliente());
			adminHelper = new UIAdminHelper(this, aparato.getCodigoAdmin());
			
			if (aparato.isTecalamin() || StringUtils.isEquals(aparato.getTipoEngraseCabina(), "F")) {
				// These helpers treat the page as read-only once the group has an end date. grupo
				// is dereferenced here without a null check.
				extintorHelper = new UIExtintorHelper(this, String.valueOf(engrase.getIdEngrase()), aparato, grupo.getFechaFin() != null, true);
				biesHelper = new UIBiesHelper(this, String.valueOf(engrase.getIdEngrase()), aparato, grupo.getFechaFin() != null, true);
				columnasSecasHelper = new UIColumnasSecasHelper(this, String.valueOf(engrase.getIdEngrase()), aparato, grupo.getFechaFin() != null, true);
				plantillaHelper = new UIPlantillaTecnicaHelper(this, R.id.list_pt, "GLSE", engrase.getIdEngrase(), "SE", grupo.getFechaFin() != null);
				plantillaHelper2 = new UIPlantillaTecnicaHelper(this, R.id.list_pt2, "GLEQ", engrase.getIdEngrase(), "EQ", grupo.getFechaFin() != null);
				plantillaHelper4 = new UIPlantillaTecnicaHelper(this, R.id.list_pt4, "GLDT", engrase.getIdEngrase(), "DT", grupo.getFechaFin() != null);
				plantillaHelper5 = new UIPlantillaTecnicaHelper(this, R.id.list_pt5, "GLDG", engrase.getIdEngrase(), "DG", grupo.getFechaFin() != null);
			}
		}
		
		// Levagalia forces a full save, load and refresh at startup instead of waiting for a tab
		// change.
		if (Company.isLevagalia()) {
			updateModel();
			loadModel();
			loadPageLayout(0);
			loadRecordatorios();
			viewsAdapter.notifyDataSetChanged();
		} else if (Company.isOnLevel()) {
			addArticulosBase();
		}
		
		if ((Company.isElite() || Company.isAstura() || Company.isDurango() || Company.isElevabal()) && this.aparato != null) {
			if (DataContext.getRecordatorios().getByCodigoAparato(aparato.getCodigoAparato(), null, true, false, null, false).size() > 0) {
				if (Company.isDurango() || Company.isElevabal())
					ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene recordatorios pendientes");
				else 
					Toast.makeText(this, "El aparato tiene Recordatorios", Toast.LENGTH_LONG).show();
			}
		}
		
		if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
			card = DataContext.getCards().getEngraseByAparato(engrase.getCodigoAparato());
			loadArticulosMaquina();
		}


		
		if (Company.isSalou()) {
			pedirQR();
		}

		
		if (Company.isGtc()) {
			if (engrase != null) {
				OrdenTrabajo ot = DataContext.getOrdenesTrabajo().getByCodigoAparato(engrase.getCodigoAparato());
				if (ot != null && ot.getFechaFin() == null) {
					ViewUtils.alert(this, "OT PENDIENTE", "Este aparato " + engrase.getCodigoAparato() + ", tiene una OT pendiente.");
				}
			}
		}
		
		if (Company.isRuiz() || Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isBertako()) {
			notificarEngraseint();
		}
		
	}

}
