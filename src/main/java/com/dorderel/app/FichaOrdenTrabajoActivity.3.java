package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.config.DorderelConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Card;
import com.dorderel.models.GrupoOT;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.NetworkTime;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowHistoricoPartesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIBiesHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.UIExtintorHelper;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;
import java.util.Calendar;
import java.util.Date;

/**
 * Edit screen for one work-order line ("linea" of an "orden"). onCreate loads the order, picks or
 * creates the line, builds the tab set from per-company layout lists, and then runs
 * company-specific alerts, syncs and defaults.
 */
public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato,
		OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {

	/**
	 * Default tab set. Each CONTENT_VIEWS* array is paired by index with a CONTENT_TITLES* array,
	 * so entry i of the layouts is shown under title i. Both arrays must keep the same length and
	 * order.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
		R.layout.ot_edit_page1, R.layout.ot_edit_page2, R.layout.cronologia_ot, 
		R.layout.ot_edit_page3, R.layout.avisos_edit_page4, R.layout.materiales, 
		R.layout.ot_edit_firmas, R.layout.fotos_list
	};
	/**
	 * Titles for CONTENT_VIEWS, index for index. With 8 layouts there are 8 titles, so reordering
	 * one array without the other mislabels every tab after the change.
	 */
	private static final int[] CONTENT_TITLES = new int[] {
		R.string.ot, R.string.trabajos, R.string.trabajos_realizados
		, R.string.accion, R.string.resolucion,R.string.materiales
		, R.string.firmas, R.string.fotos
	};

	/**
	 * Tab set for PortesFernandez, Integramatic and RpaAutmatismos. It adds recordatorios in place
	 * of the chronology and adds a checklist before the signatures.
	 */
	private static final int[] CONTENT_VIEWS_PORTES = new int[] {
		R.layout.ot_edit_page1, R.layout.ot_edit_page2, R.layout.recordatorios, 
		R.layout.ot_edit_page3, R.layout.avisos_edit_page4, 
		R.layout.materiales, R.layout.checklist, R.layout.ot_edit_firmas, R.layout.fotos_list,
	};
	/**
	 * Must stay parallel to CONTENT_VIEWS_PORTES. Both hold 9 entries, with checklist at index 6.
	 */
	private static final int[] CONTENT_TITLES_PORTES = new int[] {
		R.string.ot, R.string.trabajos, R.string.recordatorios
		, R.string.accion, R.string.resolucion
		, R.string.materiales, R.string.checklist, R.string.firmas, R.string.fotos
	};

	/**
	 * Alapont layout: recordatorios is inserted at index 4, between accion and resolucion.
	 */
	private static final int[] CONTENT_VIEWS_ALAPONT = new int[] {
		R.layout.ot_edit_page1, R.layout.ot_edit_page2, R.layout.cronologia_ot, 
		R.layout.ot_edit_page3, R.layout.recordatorios, R.layout.avisos_edit_page4, 
		R.layout.materiales, R.layout.ot_edit_firmas, R.layout.fotos_list
	};
	/**
	 * Parallel to CONTENT_VIEWS_ALAPONT. Title index 4 is recordatorios, which matches the layout
	 * at index 4.
	 */
	private static final int[] CONTENT_TITLES_ALAPONT = new int[] {
		R.string.ot, R.string.trabajos, R.string.trabajos_realizados
		, R.string.accion, R.string.recordatorios, R.string.resolucion, R.string.materiales
		, R.string.firmas, R.string.fotos
	};

	/**
	 * Titles used with CONTENT_VIEWS_APM. Note that fotos comes before firmas here, the reverse of
	 * the default order.
	 */
	private static final int[] CONTENT_TITLES_APM = new int[] {
		R.string.ot, R.string.trabajos, R.string.trabajos_realizados
		, R.string.recordatorios, R.string.contactos, R.string.accion, R.string.resolucion
		, R.string.materiales, R.string.fotos, R.string.firmas
	};

	/**
	 * Titles used with CONTENT_VIEWS_RAMASE_GAVA. Ten entries, so the matching layout array needs
	 * ten as well.
	 */
	private static final int[] CONTENT_TITLES_RAMASE_GAVA = new int[] {
		R.string.ot, R.string.recordatorio, R.string.trabajos, R.string.trabajos_realizados
		, R.string.accion, R.string.resolucion
		, R.string.horas_calidad, R.string.materiales
		, R.string.firmas, R.string.fotos
	};
	/**
	 * Titles used with CONTENT_VIEWS_PHILBERT. The contactos tab listed here is removed again and
	 * re-added after materiales further down in onCreate.
	 */
	private static final int[] CONTENT_TITLES_PHILBERT = new int[] {
		R.string.ot, R.string.trabajos, R.string.recordatorios
		, R.string.trabajos_realizados
		, R.string.contactos_ot, R.string.contactos
		, R.string.accion, R.string.resolucion
		, R.string.materiales
		, R.string.firmas, R.string.fotos
	};

	/**
	 * Titles used with CONTENT_VIEWS_ELALUZA. This set adds observaciones_interes and info_engrase
	 * before the signatures.
	 */
	private static final int[] CONTENT_TITLES_ELALUZA = new int[] { R.string.ot
		, R.string.trabajos, R.string.trabajos_realizados, R.string.accion
		, R.string.resolucion, R.string.materiales, R.string.observaciones_interes
		, R.string.info_engrase, R.string.firmas, R.string.fotos
	};

	/**
	 * Reduced tab set, used only when the company is Beltran and the order is a montaje.
	 */
	private static final int[] CONTENT_VIEWS_BELTRAN_MONTAJE = new int[] {
		R.layout.ot_edit_page1, R.layout.cronologia_ot
		, R.layout.online_fases, R.layout.ot_edit_page3, R.layout.fotos_list
	};
	/**
	 * Five titles, parallel to CONTENT_VIEWS_BELTRAN_MONTAJE.
	 */
	private static final int[] CONTENT_TITLES_BELTRAN_MONTAJE = new int[] {
		R.string.ot, R.string.trabajos_realizados, R.string.historico_fases
		, R.string.accion, R.string.fotos
	};

	/**
	 * OmegaCanarias puts contactos at index 2, ahead of the chronology.
	 */
	private static final int[] CONTENT_VIEWS_OMEGACANARIAS = new int[] {
		R.layout.ot_edit_page1, R.layout.ot_edit_page2, R.layout.contactos
		, R.layout.cronologia_ot
		,R.layout.ot_edit_page3, R.layout.avisos_edit_page4, R.layout.materiales
		, R.layout.ot_edit_firmas, R.layout.fotos_list
	};
	/**
	 * Parallel to CONTENT_VIEWS_OMEGACANARIAS. Both hold 9 entries.
	 */
	private static final int[] CONTENT_TITLES_OMEGACANARIAS = new int[] {
		R.string.ot, R.string.trabajos, R.string.contactos, R.string.trabajos_realizados
		, R.string.accion, R.string.resolucion, R.string.materiales
		, R.string.firmas, R.string.fotos
	};
	
	/**
	 * JaDelCampo has no signatures tab. fotos_list is the last of its 7 layouts.
	 */
	private static final int[] CONTENT_VIEWS_JADELCAMPO = new int[] {
		R.layout.ot_edit_page1, R.layout.ot_edit_page2
		, R.layout.cronologia_ot
		, R.layout.ot_edit_page3, R.layout.avisos_edit_page4, R.layout.materiales
		, R.layout.fotos_list
	};
	/**
	 * Seven titles, parallel to CONTENT_VIEWS_JADELCAMPO.
	 */
	private static final int[] CONTENT_TITLES_JADELCAMPO = new int[] {
		R.string.ot, R.string.trabajos, R.string.trabajos_realizados
		, R.string.accion, R.string.resolucion, R.string.materiales
		, R.string.fotos
	};

	private UIAdminHelper adminHelper;
	private Aparato aparato;
	private UIBiesHelper biesHelper;
	private Card card;
	private UIClientHelper clientHelper;
	private UIExtintorHelper extintorHelper;
	/**
	 * Group id taken from the ID_GRUPO extra. It is -1 when the extra is present without a value.
	 * Only values above 0 attach the line to a GrupoOT.
	 */
	private int idGrup;
	private boolean isBeltran;
	/**
	 * Set from linea.getFechaFin() == null. A line that has an end date opens read-only.
	 */
	private boolean isEditable;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.simple_tabs);

			// Vertitec and Bidea share the same flag.
			isVertitec = Company.isVertitec() || Company.isBidea();
			isMecano = Company.isMecano();
			isInapelsa = Company.isInapelsa();
			isRamaseGava = Company.isRamaseGa();
			isElaluza = Company.isElevan();
			isBeltran = Company.isBeltran();
			final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
			actionBar.setTitle(R.string.orden_trabajo);

			if (Company.isIsArquitecturaysentido()) {
				actionBar.setTitle("Obra");
			}

			if(Company.isYelamos()){
				DorderelApplication.isInFicha = true;
			}

			isCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo();

			// On recreation, the saved state is read first. The Intent extras below then fill only
			// the fields that are still null, so saved values take priority over the original
			// extras.
			if (savedInstanceState != null && savedInstanceState.containsKey ("ID_OT")) {
				orden = DataContext.getOrdenesTrabajo().getById(savedInstanceState.getInt ("ID_OT"));

				if (orden != null)
					linea = orden.getLinea(savedInstanceState.getInt ("ID_LINEA", 0));

				// The returned value is discarded. isEditable is recomputed from the line's end
				// date further down.
				savedInstanceState.getBoolean("EDITABLE", false);
				// ISNEWLINE defaults to the current field value, so that value stays when the key
				// is missing.
				isNewLine = savedInstanceState.getBoolean ("ISNEWLINE", isNewLine);
				isMontaje = savedInstanceState.getBoolean ("ISMONTAJE", false);
				if (savedInstanceState.containsKey("PARAM_ID_CARD")) {
					card = DataContext.getCards().getById(savedInstanceState.getInt ("PARAM_ID_CARD"));
				}
			}
			String barcode = null;
			Bundle extras;
			if (getIntent() != null && (extras = getIntent().getExtras()) != null) {
				// Intent extras load the order only when the saved state did not already supply
				// one.
				if (this.orden == null && extras.containsKey ("ID_OT"))
					this.orden = DataContext.getOrdenesTrabajo().getById(extras.getInt("ID_OT"));

				if(extras.containsKey ("ID_GRUPO")) {
					// Only reached when ID_GRUPO exists in the extras. Without it idGrup keeps its
					// default of 0.
					idGrup = extras.getInt ("ID_GRUPO", -1);
				}

				// ID_LINEA defaults to 0. What getLinea returns for 0 decides whether a new line
				// gets created later.
				if (this.orden != null && this.linea == null)
					this.linea = orden.getLinea(extras.getInt ("ID_LINEA", 0));

				// For these companies, a line that was paused earlier is resumed when no explicit
				// line was given.
				if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
					if (this.orden != null && this.linea == null)
						this.linea = orden.getLineaPausada();
				}

				// Reincar clears the pause flag on whichever line was chosen, including one given
				// explicitly.
				if (Company.isReincar() && this.linea != null) {// resume
					this.linea.setPausado(false);
				}

				if (extras.containsKey ("ISMONTAJE")) 
					isMontaje = extras.getBoolean ("ISMONTAJE");

				barcode = extras.getString("BARCODE");

				if (extras.containsKey("PARAM_ID_CARD")) {
					card = DataContext.getCards().getById(extras.getInt ("PARAM_ID_CARD"));
				}

			}
			// aparato stays null when there is no order. Many later checks guard against that
			// null.
			if (orden != null)
				aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());

			// Heras refreshes the device from the server in the background and redraws its fields
			// once the refresh ends. The background step dereferences aparato, so it needs an
			// order whose device code resolves.
			if (Company.isHeras()) {
				AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

					/* (non-Javadoc)
					 * @see android.os.AsyncTask#doInBackground(Params[])
					 */
					@Override
					protected String doInBackground(Void... params) {
						SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);
						syncData.syncAparato(aparato.getCodigoAparato());
						
						return "";
					}
					
					/* (non-Javadoc)
					 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
					 */
					@Override
					protected void onPostExecute(String result) {
						if (Company.isHeras()) {
							loadModelHeras(true);
							ViewUtils.fillString(FichaOrdenTrabajoActivity.this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
						}
						Toast.makeText(FichaOrdenTrabajoActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
					}
				};
				asyncTask.execute();
			}
			
			// The base tab set depends on the first company that matches. Every addPage,
			// removePage and changeLayout after this works on the result, so the order of these
			// blocks decides the final tabs.
			if (Company.isRamaseGa())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RAMASE_GAVA, CONTENT_TITLES_RAMASE_GAVA);

			else if (Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_PORTES, CONTENT_TITLES_PORTES);

			else if (Company.isPhilbert())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_PHILBERT, CONTENT_TITLES_PHILBERT);

			else if (isElaluza)
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ELALUZA, CONTENT_TITLES_ELALUZA);
			else if (isBeltran && isMontaje)
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_BELTRAN_MONTAJE, CONTENT_TITLES_BELTRAN_MONTAJE);
			else if (Company.isAPM())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_APM, CONTENT_TITLES_APM);
			else if (Company.isAlapont())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ALAPONT, CONTENT_TITLES_ALAPONT);
			else if (Company.isOmegaCanarias())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_OMEGACANARIAS, CONTENT_TITLES_OMEGACANARIAS);
			else if (Company.isJaDelCampo())
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_JADELCAMPO, CONTENT_TITLES_JADELCAMPO);
			else
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
			// addPage with no index appends the page at the end.
			if (DorderelApplication.isOperarioMultiple() || Company.isAndes() || Company.isPlenoVivir())
				viewsAdapter.addPage(this, R.layout.operarios_multiple, R.string.operarios);

			if (Company.isSarek()) {
				viewsAdapter.addPage(R.layout.online_fotosllaves, "Foto Puerta", 1);
			}
			if (Company.isRekalde())
				viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Observaciones", R.layout.ot_edit_page3);

			// From here, each else-if applies to one company group only. A company that matches an
			// earlier branch skips all the later ones in this chain.
			if (Company.isIsArquitecturaysentido()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.materiales);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
			}
			else if (Company.isRycam() || Company.isBeltran() || Company.isSiyr()
					|| (Company.isElcanLasso() && orden.getNegocio().equals("MAN")))
				viewsAdapter.addPage(this, R.layout.checklist, R.string.checklist);
			else if (Company.isVertitec() && isMontaje) {
				// Index 2 inserts the page as the third tab. Pages from 2 onward shift right by
				// one.
				viewsAdapter.addPage(this, R.layout.checklist, R.string.checklist, 2);
			}
			else if (Company.isBidea() || Company.isElevaris()) {
				// Both pages go to index 2. Contactos is added second, so it ends up before
				// checklist.
				viewsAdapter.addPage(this, R.layout.checklist, R.string.checklist, 2);
				viewsAdapter.addPage(R.layout.contactos, "Contactos", 2);
			} else if (Company.isMitopu()) {
				viewsAdapter.addPage(this, R.layout.checklist, R.string.checklist, 2);
				viewsAdapter.removePage(R.layout.contactos);
			}
			else if (isMecano) {
				viewsAdapter.addPage(this, R.layout.materiales_traspasados, R.string.materiales_traspasados);
				viewsAdapter.removePage(R.layout.cronologia_ot);
			}else if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isAscensoresMarin()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
				viewsAdapter.removePage(R.layout.contactos_edit_full);
			} else if (Company.isEbyp()) {
				viewsAdapter.removePage(R.layout.materiales);
			} else if (isInapelsa) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
				viewsAdapter.removePage(R.layout.materiales);

				// The title index refers to positions after the three removals above have been
				// applied.
				viewsAdapter.setPageTitle(2, "Observaciones");
			} else if (Company.isAsmon()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
			} else if (Company.isSorenEnergia() || Company.isGta() || Company.isHeras()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
			} else if(Company.isISL()) {
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 3);
				viewsAdapter.removePage(R.layout.fotos_list);
			} else if(Company.isEpsilon() || Company.isRekalde()) {
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 1);
			} else if(Company.isBosa() || Company.isBosaWB()) {
				// Bosa replaces the whole adapter. Any pages added or removed before this point
				// are discarded, including the operarios_multiple tab.
				viewsAdapter = new ViewsAdapter(this, 
						new int[] {R.layout.ot_edit_page1, R.layout.ot_edit_page2, R.layout.ot_edit_page3_bosa, R.layout.ot_edit_firmas, R.layout.fotos_list},
						new int[] {R.string.ot, R.string.trabajos, R.string.resolucion, R.string.firmas, R.string.fotos});
			} else if(Company.isSoren()) {
				viewsAdapter.removePage(R.layout.materiales);
				viewsAdapter.removePage(R.layout.avisos_edit_page4);
			} else if(Company.isCatalanaGrup()) {
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 1);
			} else if(Company.isPaneBianco()) {
				viewsAdapter.removePage(R.layout.contactos_edit_full);
			}

			if (Company.isIMCA()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
			}
			// Philbert removes contactos_edit_full and inserts it again right after materiales,
			// which moves the tab.
			if (Company.isPhilbert()) {
				viewsAdapter.removePage(R.layout.contactos_edit_full);
				viewsAdapter.addPageAfterId(this, R.layout.contactos_edit_full, R.string.contactos, R.layout.materiales);
			} else if (Company.isOmicron())
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 6);
			else if (Company.isCume24() || Company.isMarenostrum()) {
				int position = 2;
				// Both variants are inserted at index 2. The setting only decides which contacts
				// layout is used.
				if (DorderelApplication.isVerTodosContactos() )
					viewsAdapter.addPage(R.layout.contactos, "Contactos", position);
				else
					viewsAdapter.addPage(R.layout.contactos_edit_full, "Contactos", position);
			}

			if (Company.isCCMedico()) {
				viewsAdapter.addPageAfterId(R.layout.observaciones_internas_ot, "Obs. Internas", R.layout.ot_edit_page1);
			}


			// The Observaciones page is added after ot_edit_page2 before that page is removed, so
			// the anchor still exists at the moment of insertion.
			if (Company.isPadilla() || Company.isManinter() || Company.isKarbar() || Company.isReincar()){
				if(!Company.isManinter()) {
					viewsAdapter.addPageAfterId(R.layout.observaciones_ot, "Observaciones", R.layout.ot_edit_page2);
				}
				if(Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
					viewsAdapter.removePage(R.layout.contactos_edit_full);
				}
				viewsAdapter.removePage(R.layout.ot_edit_page2);
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);

			}

			if (Company.isElevaris()) {
				viewsAdapter.removePage(R.layout.ot_edit_page3);

			} else if (Company.isOctavio()){
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 3);
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.avisos_edit_page4);
				viewsAdapter.addPageAfterId(R.layout.online_fases, "Artículos OT", R.layout.materiales);
			}

			if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() 
					|| Company.isABA() || Company.isMeleva()|| Company.isReco() || 
					Company.isSerkiERP() || Company.isNeuliftInmape()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);

			}

			if (Company.isElevamon() || Company.isAlcala()) {
				viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 3);
				// The recordatorios page added just above is swapped to the Elevamon layout,
				// keeping its position.
				viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.recordatorios_elevamon);

			}
			if (Company.isCCMedico())
				viewsAdapter.removePage(R.layout.ot_edit_page2);

			if(Company.isNoMostrarOrdenTrabajoContactosView()){
				viewsAdapter.removePage(R.layout.contactos_edit_full);
			}

			// GesDoc placement. Malift matches the first branch, so its entry in the second list
			// is never reached. The final fallback anchors on recordatorios, a page that only some
			// tab sets contain.
			if (Company.verGesDoc()){
				if (Company.isPadilla() || Company.isMalift() || Company.isKarbar() || Company.isReincar()
						|| Company.isPortesFernandez() || Company.isIntegramatic() || Company.isRpaAutmatismos()
						|| Company.isSarek() || Company.isIbasa()){
					viewsAdapter.addPage(R.layout.online_gesdoc_ot, "Ges.Doc.");
				}
				else if(Company.isBaseRetec()|| Company.isManinter() || Company.isMalift() ) {
					viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.");
				}else if(Company.isPlenoVivir()) {
					viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", R.layout.fotos_list);
				}else {
					viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Ges.Doc.", R.layout.recordatorios);
				}
			}
			if (Company.isAsvall()) {
				viewsAdapter.addPage(R.layout.contactos, "Contactos", 3);
			}
			if (Company.isIbasa()) {
				viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.Aparato");
			}
			if (Company.isRuiz()){
				if(isMontaje) {
					viewsAdapter.removePage(R.layout.recordatorios);
					viewsAdapter.removePage(R.layout.ot_edit_page3);

				}
			}

			if (Company.isAsvall()) {
				viewsAdapter.addPage(R.layout.online_materiales, "Escandallo OT");
				viewsAdapter.addPage(R.layout.online_gesdoc_ot, "Documentos OT");
			} else {
                if(Company.isAlapont() || Company.isLevelMurcia() || Company.isLinde()) {
                    viewsAdapter.addPageAfterId(R.layout.contactos, "Contactos", R.layout.ot_edit_page1);
                } else if (Company.isExcelsior()) {
					viewsAdapter.changeLayout(R.layout.avisos_edit_page4, R.layout.ot_edit_page3_bosa);
				}

			}

			if(Company.hasGastos()){
				viewsAdapter.addPage(R.layout.gastos_list, "Gastos", 5);
			}

			if(Company.hasFasesOT()){
				viewsAdapter.addPage(R.layout.ot_edit_fases, Company.isDuplex()? "Tareas": "Fases", 2);
			}

			if (Company.isMaquinas()){
				// Maquinas keeps the slot at index 1 but shows the avisos motive layout there and
				// retitles it "Motivo".
				viewsAdapter.changeLayout(R.layout.ot_edit_page2, R.layout.avisos_edit_page2);
				viewsAdapter.setPageTitle(1, "Motivo");
				viewsAdapter.changeLayout(R.layout.avisos_edit_page4, R.layout.ot_edit_page4_maquinas);

				if (isMontaje) {
					viewsAdapter.addPage(this, R.layout.checklist, R.string.checklist, 4);
				}
			}

			if(Company.isCentral()) {
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.avisos_edit_page4);
			} else if (Company.isDuplex()) {
				viewsAdapter.removePage(R.layout.ot_edit_page2);
				viewsAdapter.removePage(R.layout.cronologia_ot);
				viewsAdapter.removePage(R.layout.ot_edit_page3);
				viewsAdapter.removePage(R.layout.avisos_edit_page4);
				viewsAdapter.removePage(R.layout.materiales);

			} else if (Company.isSigma()) {
				viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Observaciones PDA", R.layout.cronologia_ot);
			} else if (Company.isBataller()) {
				viewsAdapter.removePage(R.layout.avisos_edit_page4);
			}

			// The && binds tighter than ||: the condition reads (Ruiz and not montaje) or ABA.
			if (Company.isRuiz() && !isMontaje || Company.isABA())
			viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 3);

			if (Company.isBaseQualityDoors()) {
				if (!Company.isManinter())
					viewsAdapter.addPage(R.layout.recordatorios, "Recordatorios", 2);

				if (!Company.isPadilla() && !Company.isKarbar() && !Company.isReincar()
						&& !Company.isManinter() )
					viewsAdapter.addPage(R.layout.online_materiales_preparados, "Mat. Preparados", 3);
			}

			if (Company.isSarek()) {
				viewsAdapter.addPageAfterId(R.layout.online_historial_partes, "Histórico Partes", R.layout.ot_edit_page1);
			}

			if (Company.isDaber()) {
				viewsAdapter.addPage(R.layout.contactos, "Contactos", 2);
			}

			if (Company.isBaseRetec()) {
				viewsAdapter.addPageAfterId(R.layout.online_artpre, "Art. Predet.", R.layout.avisos_edit_page4);
			}
			if(Company.isRpaAutmatismos()) {
				viewsAdapter.addPageAfterId(R.layout.presupuesto, "Presupuesto", R.layout.checklist);
			}

			if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
				viewsAdapter.addPageAfterId(R.layout.online_materiales_preparados, "Art. Predet.", R.layout.avisos_edit_page4);
				viewsAdapter.addPageAfterId(R.layout.fotos_instalacion, "Fotos Obligatorias", R.layout.ot_edit_firmas);
			}

			if(Company.isScoteclift()||Company.isHoistEngineering())
				viewsAdapter.removePage(R.layout.contactos_edit_full);

			else if(Company.isGyH()) {

				viewsAdapter.addPage(R.layout.contactos, "Contactos",1);
				viewsAdapter.addPageAfterId(R.layout.contactos_ot, "Contacto OT", R.layout.contactos);

			} else if (Company.isGta()) {
				viewsAdapter.addPageAfterId(R.layout.contactos_ot, "Contacto OT", R.layout.ot_edit_page1);
			} else if(Company.isOBL() || Company.isMecano()) {
				viewsAdapter.removePage(R.layout.contactos);
			}else if(Company.isAutomatismosHuelva()) {
				viewsAdapter.removePage(R.layout.contactos);
			}else if(Company.isNexoted()) {
				viewsAdapter.removePage(R.layout.materiales);
				viewsAdapter.removePage(R.layout.fotos_list);
				viewsAdapter.setPageTitle(3, "Observaciones");
			}

			boolean finIncidencia = Company.isCiasur() || Company.isMalift() || Company.isCisan() || Company.isNexoted() || Company.isOBL()
					|| Company.isPlenoVivir();
			if (finIncidencia)
				viewsAdapter.removePage(R.layout.ot_edit_page3);

			boolean isTecnicoControlado = Company.isCiasur() || Company.isMalift() || Company.isAndes() || Company.isPlenoVivir()
					|| Company.isCisan() || Company.isOBL();
			if (isTecnicoControlado)
				viewsAdapter.removePage(R.layout.cronologia_ot);

			if(Company.isCatalanaGrup()) {
				viewsAdapter.removePage(R.layout.online_gesdoc);
				viewsAdapter.removePage(R.layout.online_artpre);
			} else if(Company.isCCMedico()) {
				viewsAdapter.addPage(R.layout.checklist, "Checklist", 3);
				viewsAdapter.addPage(R.layout.tipo_equipo, "Equipo Medición", 4);
			} else if(Company.isLaplana()) {
				viewsAdapter.addPage(R.layout.fotos_list2, "Fotos llaves");
			}


			// The Modificación tab is only shown when a device was found for the order.
			if(DorderelConfig.dorderelConfig().showTabModificacion() && aparato != null)
				viewsAdapter.addPage(R.layout.modificacion, "Modificación", 1);

			if(DorderelConfig.dorderelConfig().showTabObservacionesInternas())
				viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Obs. Internas", R.layout.avisos_edit_page4);

			// Any recordatorios tab added above is switched to its online layout. The switch
			// happens last so that it covers every branch that added one.
			if(DorderelConfig.dorderelConfig().hasRecordatoriosOnline())
				viewsAdapter.changeLayout(R.layout.recordatorios, R.layout.online_recordatorios);

			// Read-only rules applied to each page as it is instantiated. JaDelCampo locks a page
			// only when the line is finished and has an end date. Other companies lock it whenever
			// the line is not editable.
			viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {

				public void onViewsLoaded() {
					loadModel();
				}
				
				@Override
				public void onInstatiateItem(View convertView, int position) {
					if(Company.isJaDelCampo()){
						if (linea != null && linea.getFechaFin() != null && linea.isFinalizado())
							ViewUtils.enableControls(convertView, false);
					} else {
						if (linea != null && !isEditable)
							ViewUtils.enableControls(convertView, false);
					}
					// Extinsa saves the editable line every time a page past index 1 is
					// instantiated.
					if(Company.isExtinsa() && position > 1) {
						if (linea != null && isEditable)
							DataContext.getOrdenesTrabajo().update(linea);
					}
					if(Company.isInyman() || Company.isAutesa()) {
						if (viewsAdapter.getPageLayoutId(position) == R.layout.contactos_edit_full)
							ViewUtils.enableControls(convertView, false);

					}
				}

			});
			pager = (ViewPager) findViewById(R.id.pager);
			// Every page is kept alive off screen. Switching tabs then never destroys views whose
			// values updateModel has not yet read.
			pager.setOffscreenPageLimit (viewsAdapter.getCount());

			pager.setAdapter(viewsAdapter);

			TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// Switching tabs first saves the current form into the model, then reloads the
				// model and the newly selected page.
				public void onPageSelected(int position) {
					updateModel();

					loadPage(position);
					loadModel();
					loadPageLayout(position);
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) { }

				public void onPageScrollStateChanged(int arg0) {  }

			});

			// Once set, the new-line flag stays true. It also becomes true when no line was found
			// yet.
			isNewLine = isNewLine || linea == null;
			// ISL and Plamber stamp the first-read date once. This reads orden without a null
			// check.
			if ((Company.isISL() || Company.isPlamber()) && orden.getFechaLectura() == null) {
				orden.setFechaLectura(new Date());
				DataContext.getOrdenesTrabajo().update(orden);
			}
			// The device is looked up a second time so it reflects any state held at this point.
			if (this.orden != null)
				aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
			if (Company.isExcel() && aparato != null) {
				if (aparato.getAsistencia22())
					ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene Asistencia Ampliada hasta 22:00h.");

				if (aparato.isTratoEspecial())
					ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene Trato Especial.");

			}
			
			// SerkiERP refreshes the device and copies its state onto the line. onPostExecute
			// reads linea, which has been created by the time the task completes on the UI thread.
			if (Company.isSerkiERP()) {
				AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

					/* (non-Javadoc)
					 * @see android.os.AsyncTask#doInBackground(Params[])
					 */
					@Override
					protected String doInBackground(Void... params) {
						SyncData syncData = new SyncData(FichaOrdenTrabajoActivity.this);
						syncData.syncAparato(orden.getCodigoAparato());
						
						return "";
					}
					
					/* (non-Javadoc)
					 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
					 */
					@Override
					protected void onPostExecute(String result) {
						aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
						linea.setEstadoAparato(aparato.getEstado()); 
						loadModel();
						Toast.makeText(FichaOrdenTrabajoActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
					}
				};
				asyncTask.execute();
				
			}
			
			if (Company.isEbyp()) {
				ViewUtils.alert(this, getString(R.string.atencion), "Se ha comenzado el recuento de horas de montaje.");
				
			}
			
			if(Company.isDepablos() && aparato != null && aparato.isAtencionPreferente())
				ViewUtils.alert(this, getString(R.string.atencion), "Presupuesto pendiente");
			
			if (Company.isMarenostrum()) {
				ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
				ViewUtils.setText(this, R.id.finalizado, "Finalizado");
			}

			if (aparato != null && 
					(Company.isIntegral() || Company.isCentral() || Company.isLazaro() || Company.isSetel())
				&& !StringUtils.isEmpty(aparato.getObservaciones()))
				if (Company.isIntegral())
					ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene observaciones.");
				else
					ViewUtils.alert(this, getString(R.string.obs_aparato), aparato.getObservaciones());
			
			if (aparato != null && Company.isTeide() && !StringUtils.isEmpty(aparato.getObservacionesPDA())) {
				ViewUtils.alert(this, getString(R.string.observaciones_pda), aparato.getObservacionesPDA());
			}
			
			if(aparato != null && (Company.isGaru() ||  Company.isAcsa()) && !StringUtils.isEmpty(aparato.getCodigoAparato()))
				checkRealizarEngrase(aparato.getCodigoAparato());

			// JaDelCampo replaces the chosen line with the one linked to the group. If none is
			// linked, a new line is created below.
			if (orden != null && Company.isJaDelCampo()) {
				linea = orden.getLineaByIdGrupo(idGrup);
			}

			// true when the line is created in this call
			boolean isLineaCreada = false;
			// Creating a line requires an order. linea is dereferenced later in this block, so a
			// null order fails here.
			if (linea == null) {
				if(Company.isAsmon())
					DataContext.getFichajes().finalizaAbiertosTipo("C");

				if (orden != null)
					linea = orden.createLinea();

				// The Durango generic operator is applied only for operator code "0003".
				if (Company.isDurango() && DorderelApplication.getCodigoOperario().equals("0003")){
					if(DorderelApplication.getCodigoOperarioGenerico() != null){
						linea.setCodigoOperario2(DorderelApplication.getCodigoOperarioGenerico());
					}
				}
				if (Company.isJaDelCampo()) {
					if(idGrup > 0){
						GrupoOT grupoOts = DataContext.getGrupoOTs().getById(idGrup);
						if (grupoOts != null) {
							if(linea != null){
								linea.setGrupoOT(grupoOts);
								grupoOts.getLineas().add(linea);
								DataContext.getGrupoOTs().update(grupoOts);
							}
						}
					}
				}
				linea.setCodigoOperario(DorderelApplication.getCodigoOperario());

				linea.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
				linea.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(linea.getCodigoOperario(), Company.isYelamos()));

				// Travel start is set 30 minutes before the line start. For example, a start of
				// 10:00 gives 09:30.
				if(Company.isElite() || Company.isAstura()) {
					Calendar instance = Calendar.getInstance();
					instance.setTime(linea.getFechaInicio());
					instance.add(Calendar.MINUTE, -30);
					linea.setFechaDesplazamiento(instance.getTime());
				}

				if (Company.isNexoted())
					linea.setFechaDesplazamiento(linea.getFechaInicio());

				TrackerService.Track(this, "O1", linea.getId());
				// Teide and Tsi replace the start time with network time when it is available. If
				// no network time comes back, the device clock value is kept.
				if (Company.isTeide() || Company.isTsi()) {
					AsyncTask<Void, Void, Date> task = new AsyncTask<Void, Void, Date>() {

						@Override
						protected Date doInBackground(Void... params) {
							return NetworkTime.getInternetTimeSync();
						}
	
						@Override
						protected void onPostExecute(Date result) {
									
							if (result != null) {
								linea.setFechaInicio(result);
								DataContext.getOrdenesTrabajo().update(linea);
							}
						}
					};
					task.execute();
				}

				if (Company.isTecvalift() || Company.isInyman() || Company.isCoinsa() || Company.isNorthrop() 
						|| Company.isAsgonza() || Company.isJarama()|| (Company.isMaquinas() && isMontaje))
					linea.setFinalizado(true);
				
				if(Company.isIsArquitecturaysentido()) {
					linea.setIncidenciaFirma(1);
				}
				if(Company.isAlapont()) {
					String obs = "";
					if (!StringUtils.isEmpty(orden.getNumeroPresupuesto()))
						obs = "Trabajo realizado según presupuesto nº " + orden.getNumeroPresupuesto();
					if (!StringUtils.isEmpty(orden.getNombreOT()))
						obs += "\n Nº de ref. pedido cliente nº:  " + orden.getNombreOT();
					
					linea.setObservaciones(obs);
				}
				if(Company.isMoncayo()) {
					linea.setObservaciones(orden.getObservaciones());
				}
				if(aparato!=null) {
					linea.setEstadoAparato(aparato.getEstado());
				}
				
				// Records that the operator opened this order for this device. Asmon then pushes
				// that record to the server in the background.
				DataContext.getRegistroOperarios().create(orden.getCodigoAparato(), linea.getCodigoOperario(), "O", String.valueOf(orden.getIdOT()),linea.getId());
				if(Company.isAsmon()) {
					
					AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							SyncData sync = new SyncData(FichaOrdenTrabajoActivity.this);
							sync.sendRegistroOperarios();
							
							return true;
						}

						protected void onPostExecute(Boolean result) {
						}
					};
					task.execute();
					
				}
				isLineaCreada = true;
			}

			// This runs for existing lines too. A line already in the group is added to
			// grupo.getLineas() again.
			if (Company.isJaDelCampo()) {
				if(idGrup > 0){
					GrupoOT grupo = DataContext.getGrupoOTs().getById(idGrup);
					if (grupo != null) {
						if(linea != null){
							linea.setGrupoOT(grupo);
							grupo.getLineas().add(linea);
							DataContext.getGrupoOTs().update(grupo);
						}
					}
				}
			}

			// A scanned barcode stamps the marking time and sets its type from the barcode suffix.
			if (barcode != null) {
				BarcodeInfo barcodeInfo = new BarcodeInfo(barcode);

				linea.setMarcaje (new Date());
				linea.setTipoMarcaje(barcodeInfo.getSufix());
			}

			isEditable = linea.getFechaFin() == null;
			// Alapont gets no save action. Sarek and JaDelCampo get one even after the line has
			// ended.
			if (isEditable && !Company.isAlapont())
				actionBar.setHomeAction(new SaveOrdenTrabajoAction());
			
			if (Company.isSarek() || Company.isJaDelCampo()) {
				if (linea.getFechaFin() != null)
					actionBar.setHomeAction(new SaveOrdenTrabajoAction());
			}

			// Restores the selected tab. Indexes refer to the final tab set, which must be rebuilt
			// the same way for the restore to land on the same tab.
			if (savedInstanceState != null)
				indicator.setCurrentItem(savedInstanceState.getInt ("tab", 0));

			if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor()
					|| Company.isSolutionLift() || Company.isLaHulla()) {
				this.usuario = DataContext.getUsers().getByUsername (DorderelApplication.getCodigoOperario());
			}

			// The && binds before ||: forceCheckRecordatorios triggers the check even for lines
			// that already existed.
			if ((Company.isRamaseGa() || Company.isRekalde() || Company.isOctavio() || Company.isPhilbert() || Company.isUp() || Company.isDurango() 
					) && isLineaCreada
					|| Company.forceCheckRecordatorios()
					) {
				if (!StringUtils.isEmpty(orden.getCodigoAparato())) {
					this.usuario = DataContext.getUsers().getByUsername (DorderelApplication.getCodigoOperario());
					if (!DataContext.getRecordatorios().
							getByCodigoAparato(orden.getCodigoAparato(), DorderelApplication.getCodigoOperario(),
									DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(), "T",Company.isGeXXI()).isEmpty()) {
						
						if (Company.isBataller() || Company.isRekalde() || Company.isOctavio() || Company.isDurango() || Company.isPhilbert() || Company.isPascual())
							ViewUtils.alert(this, getString(R.string.atencion), 
									Company.isRekalde() ? "El aparato tiene recordatorios pendientes" 
											: getString(R.string.msg_recordatorios_pendientes) );
						else
							Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG).show();
					}
				}
			}

			if (Company.hasHistoricoFLINPAR() && !StringUtils.isEmpty(orden.getCodigoAparato()))
				actionBar.addAction(new ShowHistoricoPartesAction(this, orden.getCodigoAparato()));
			if(Company.isBosa() || Company.isBosaWB() || Company.isPolo()){
				actionBar.addAction(new OTInfoAction(), 0);

			} else if(Company.isOctavio()){
				actionBar.addAction(new OTVerGesdoc(), 0);

			}else if(Company.isRpaAutmatismos() || Company.isReco() || Company.isReincar()) {
				actionBar.addAction(new ShowMapAction());
			}
			
			if (!Company.isBaseRetec() && !Company.isAlapontSL() && !Company.isGyH() && !Company.isMaquinas() && !Company.isOctavio()
					&& !Company.isCentral() && !Company.isEnier() && !Company.isExtinsa() && !Company.isSorenEnergia()
					&& !Company.isEbyp() && !Company.isGta())
				actionBar.addAction(new ShowAvisosPendientesAction(this));
			
				// The cancel action is always added. The indentation does not make it depend on
				// the condition above.
				actionBar.addAction(new CancelOrdenTrabajoAction());

			if (Company.isAPM() && aparato != null && StringUtils.isEquals(aparato.getTipoContrato(), "TODO RIESGO")) 
				ViewUtils.alert(this, "ATENCIÓN", "CONTRATO A TODO RIESGO");

			if (Company.isCoinsa() && !StringUtils.isEmpty(orden.getNumeroPresupuesto()))
				linea.setResolucion("Trabajos según presupuesto " + orden.getNumeroPresupuesto() + ".\n");

			if (Company.isCamprubi() || Company.isMelco() || Company.isSerki() || Company.isRuiz() || Company.isElevan() 
					|| Company.isAsmon() || Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCCMedico() || Company.isRpaAutmatismos())
				downloadChecklistTrabajos();

			if (aparato != null && Company.isAlcala() && aparato.getEstado() == 1) {
				ViewUtils.alert(this, "Atención", "El aparato esta parado");
			}
			
			if (Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco())
				checkHorarioLaboral();
			
			if (Company.isOnLevel())
				addArticulosBase();

			if (aparato != null && Company.isExtinsa()) {
				clientHelper = new UIClientHelper(this,  aparato.getCodigoCliente());
				adminHelper = new UIAdminHelper(this,  aparato.getCodigoAdmin());
				if (aparato.isTecalamin() || StringUtils.isEquals(aparato.getTipoEngraseCabina(), "F")) {
					// The order's id is prefixed with "OT" as the key. A closed order, one with an
					// end date, opens these helpers in closed mode.
					extintorHelper = new UIExtintorHelper(this, "OT"+orden.getIdOT(), aparato, orden.getFechaFin() != null, true);
					biesHelper = new UIBiesHelper(this, "OT"+orden.getIdOT(), aparato, orden.getFechaFin() != null, true);
				}
			}

			if (Company.isBaseRetec() && orden!=null && !Company.isCatalanaGrup()) {
				AsyncTask<Void, Void, Double> task = new AsyncTask<Void, Void, Double>() {

					@Override
					protected Double doInBackground(Void... params) {						
						SyncData sync = new SyncData(FichaOrdenTrabajoActivity.this);
						return sync.importeMaterialesOt(orden.getIdOT());
					}
					
					/* (non-Javadoc)
					 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
					 */
					@Override
					protected void onPostExecute(Double result) {
						// The material cost arrives asynchronously. It may be unset, or null,
						// until the task finishes.
						precioMateriales = result;
					}

				};
				task.execute();

			}

			if (Company.isBataller() || Company.isPlamber())
				markAsReaded();
			
			if ((Company.isElite() || Company.isAstura()) && aparato != null) {
				if (DataContext.getRecordatorios().getByCodigoAparato(aparato.getCodigoAparato(), null, true, false, null, false).size() > 0) {
					Toast.makeText(this, "El aparato tiene Recordatorios", Toast.LENGTH_LONG).show();
				}
			}
			if (Company.isAutomatismosHuelva() && aparato != null && aparato.getSituacionSalaMaquinas() != null && !aparato.getSituacionSalaMaquinas().isEmpty()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FichaOrdenTrabajoActivity.this);

						alertDialogBuilder.setTitle("NOTAS").setMessage(aparato.getSituacionSalaMaquinas())
								.setCancelable(false)
								.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.Aceptar,
										(dialog, id) -> {
											dialog.cancel();
										});
						AlertDialog alertDialogHelp = alertDialogBuilder.create();
						alertDialogHelp.show();
			}
			if (Company.isDurango()) {
				// This text is stored as the signer name for Durango.
				linea.setFirmante("Ausenete");
				linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, 1));
			} else if (Company.isExcelsior() || Company.isTrabajosConCheck()) {
				SyncTask task = new SyncTask(FichaOrdenTrabajoActivity.this, R.string.sync_trabajos_ot,
						new OnSyncTaskEvent() {
							@Override
							public void onFinish() {
								loadTrabajos(true);
							}
						});
				task.setTag(orden);
				task.execute(31);
			} else if (Company.isSarek() && isNewLine) {
				resetPagos();
			} else if(Company.isCatalanaGrup() && isEditable) {
				showAlertFinalizado();
			}

			if (Company.isDurango())
				fetchNumOtReserves();

			if(Company.isJaDelCampo()) {
				DataContext.getOrdenesTrabajo().update(linea);
			}
			// Marks work as started only for an existing line that is not paused.
			if (Company.isRpaAutmatismos() || Company.isSarek() || Company.isSarek()) {
				if (!isNewLine && !linea.isPausado())
					trabajoIniciado = true;
			}
	}

}
