/*
 * Edits the technical data of one device record and the type code of its general record, spread
 * over one or two tabbed pages in a ViewPager. onCreate takes the device code and type settings
 * from the saved bundle and then the launching intent, loads both records from DataContext, and
 * picks a page set by button kind and device type. When the adapter reports its views inflated,
 * the spinners are filled and loadModel copies record fields into the views; updateModel copies
 * them back on every tab change and before state is saved. The two date fields are edited in
 * DateTimeActivity, started for a result whose request code tells onActivityResult which field to
 * set. Confirming the save action runs saveModel, which stores both records and then runs the sync
 * calls; the back key is ignored.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.AparatoTecLazaro;
import com.dorderel.models.EmpresaEC;
import com.dorderel.service.SyncData;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.UIHelper;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FichaAparatoLazaroActivity extends Activity {
	private static final String TAG = "FichaAparatoLazaroActivity";

	/**
	 * Keys read both from the launching intent's extras and from the saved-instance bundle;
	 * onSaveInstanceState writes only the code key.
	 */
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_MOD_APARATO = "MOD_APARATO";
	public static final String PARAM_TIP_APARATO = "TIP_APARATO";
	public static final String PARAM_TIP_BTN = "TIP_BTN";
	/**
	 * Request codes passed to startActivityForResult through showDateTime; onActivityResult
	 * switches on them to decide which of the two date fields receives the picked value.
	 */
	private static final int TIME_DIALOG_FECHA1 = 900;
	private static final int TIME_DIALOG_FECHA2 = 901;

	/**
	 * Each layout array is paired index by index with the title array after it, and its length is
	 * the page count: one door page, two generic lift pages, one hydraulic page or one electric
	 * page.
	 */
	private static final int[] CONTENT_VIEWS_PUERTA = new int[] { R.layout.aparatos_edit_datostecnicos_lazaro_pu };
	private static final int[] CONTENT_TITLES_PUERTA = new int[] { R.string.datos_tecnico_puerta };

	private static final int[] CONTENT_VIEWS_ASCENSOR = new int[] {
			R.layout.aparatos_edit_datostecnicos_lazaro_asn_1,
			R.layout.aparatos_edit_datostecnicos_lazaro_asn_2 };
	private static final int[] CONTENT_TITLES_ASCENSOR = new int[] {
			R.string.datos_tecnico_ascensor1, R.string.datos_tecnico_ascensor2 };

	private static final int[] CONTENT_VIEWS_ASCENSOR_HIDRAULICO = new int[] { R.layout.aparatos_edit_datostecnicos_lazaro_ash };
	private static final int[] CONTENT_TITLES_ASCENSOR_HIDRAULICO = new int[] {
			R.string.datos_tecnico_ascensor_hidraulico };

	private static final int[] CONTENT_VIEWS_ASCENSOR_ELECTRICO = new int[] { R.layout.aparatos_edit_datostecnicos_lazaro_ase };
	private static final int[] CONTENT_TITLES_ASCENSOR_ELECTRICO = new int[] {
			R.string.datos_tecnico_ascensor_electrico };

	protected UIHelper helper;

	private ViewPager pager;
	private TabPageIndicator titleIndicator;
	private ViewsAdapter viewsAdapter;
	private int page;

	private String codigoAparato;
	private String tipAparato;
	private String modAparato;
	private String tipButton;
	/**
	 * Installer company name shown in spinner_instalador; loadModel sets it from the record's
	 * installer code, and updateModel reads the spinner back into it and turns it into a code
	 * again.
	 */
	private String nomEmpreEC;

	/**
	 * Technical record being edited; every field copy in loadModel and updateModel goes through
	 * it, and both methods return early when it is null.
	 */
	private AparatoTecLazaro aparato; // Aparato activo
	/**
	 * General record for the same code; updateModel rewrites only its type code, and saveModel
	 * stores it next to the technical record.
	 */
	private Aparato aparatoPr; // Aparato activo
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tabs layout must be set before any findViewById call below, because the action bar,
		// pager and indicator all live in it.
		setContentView(R.layout.simple_tabs);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Aparato");
		// The home action opens the save confirmation, and the added action closes the screen
		// without storing.
		actionBar.setHomeAction(new SaveAparatoAction());
		actionBar.addAction(new CancelAparatoAction());

		// Restores the keys after recreation and reloads both records by code from DataContext, so
		// any edits stored there by onSaveInstanceState are picked up.
		if (savedInstanceState != null) {
			this.codigoAparato = savedInstanceState
					.getString(PARAM_CODIGO_APARATO);
			this.tipAparato = savedInstanceState.getString(PARAM_TIP_APARATO);
			this.modAparato = savedInstanceState.getString(PARAM_MOD_APARATO);
			this.tipButton = savedInstanceState.getString(PARAM_TIP_BTN);
			this.aparato = DataContext.getDatosTecnicos().getByCodigoAparatoLazaro(this.codigoAparato);
			this.aparatoPr = DataContext.getAparatos().getByCodigoAparato(this.codigoAparato);
		}

		// Runs after the restore block, so when the intent still has extras they overwrite the
		// restored values and the records are loaded a second time by the intent's code.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
			this.tipAparato = extras.getString(PARAM_TIP_APARATO);
			this.modAparato = extras.getString(PARAM_MOD_APARATO);
			this.tipButton = extras.getString(PARAM_TIP_BTN);
			this.aparato = DataContext.getDatosTecnicos().getByCodigoAparatoLazaro(this.codigoAparato);
			this.aparatoPr = DataContext.getAparatos().getByCodigoAparato(this.codigoAparato);
		}

		// tipButton and tipAparato must be non-null here because equals is called on them.
		// Example: "generico" with "PUE" gives the door page, "generico" with "AE1" the two lift
		// pages, any other button with "AH2" the hydraulic page, and with "AE1" the electric page.
		if (tipButton.equals("generico")) {
			if (tipAparato.equals("PUE")) {
				viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_PUERTA,
						CONTENT_TITLES_PUERTA);
			} else {
				viewsAdapter = new ViewsAdapter(this,
						CONTENT_VIEWS_ASCENSOR, CONTENT_TITLES_ASCENSOR);
			}
		} else {
            if(tipAparato.equals("AH1") || tipAparato.equals("AH2")) {
		    viewsAdapter = new ViewsAdapter(this,
                    CONTENT_VIEWS_ASCENSOR_HIDRAULICO,
                    CONTENT_TITLES_ASCENSOR_HIDRAULICO);
            } else {
                viewsAdapter = new ViewsAdapter(this,
                        CONTENT_VIEWS_ASCENSOR_ELECTRICO,
                        CONTENT_TITLES_ASCENSOR_ELECTRICO);
            }
        }

		// Gestión de las páginas
		pager = (ViewPager) findViewById(R.id.pager);
		// With the limit equal to the page count, every page stays inflated under the pager, so
		// loadModel and updateModel reach fields on tabs that are not showing.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		// The page views exist only after the adapter inflates them, so spinner filling and the
		// first loadModel wait for this callback.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			public void onViewsLoaded() {
				// loadPage fills the installer spinner before loadModel selects an item in it; the
				// two fillSpinner calls likewise give the type spinners their items before
				// loadModel picks one.
				loadPage(0);
				ViewUtils.fillSpinner(FichaAparatoLazaroActivity.this, R.id.tipoPuerta, R.array.modeloAparato_lazaro_puerta_array);
				ViewUtils.fillSpinner(FichaAparatoLazaroActivity.this, R.id.tipo_ascensor, R.array.modeloAparato_lazaro_ascensor_array);
				loadModel();
			}

			public void onInstatiateItem(View view, int position) {
			}
		});

		// Control de las pestañas de las páginas
		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// Fields of the page being left are saved to the record first, then every view
					// is filled again from it, so no edit is lost when the tab changes.
					public void onPageSelected(int position) {
						page = position;
						updateModel();
						loadModel();
						loadPageLayout(position);
					}

					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Copies the record into the views again each time the activity comes back to the
		// foreground.
		loadModel();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Captures the visible edits and stores the technical record in DataContext before the
		// activity can be destroyed; the restore path in onCreate reloads it by code. The general
		// record is not stored here.
		super.onSaveInstanceState(outState);
		updateModel();
		DataContext.getDatosTecnicos().update(this.aparato);
		outState.putString(PARAM_CODIGO_APARATO, this.codigoAparato);
	}

	
	/**
	 * Left empty, so the back key does nothing; the action bar's save and cancel actions are the
	 * ones that call finish.
	 */
	@Override
	public void onBackPressed() {
		// Ignore the back press
	}

	/**
	 * Builds the installer list: "SIN DETERMINAR" first, then every EC company name in the order
	 * DataContext returns them. That first entry is the same text loadModel shows when the
	 * record's installer code has no match.
	 */
	private void loadPage(int page) {
		List<EmpresaEC> listaEmpresasEC = DataContext.getEmpresas().getAllEmpresasEC();
		List<String> empresas = new ArrayList<String>();
		empresas.add("SIN DETERMINAR");
		for (EmpresaEC empresaEC : listaEmpresasEC) {
			empresas.add(empresaEC.getNombre());
		}
		ViewUtils.fillSpinner(this, R.id.spinner_instalador, empresas);
	}

	private void loadPageLayout(int page) {
		viewsAdapter.getPageLayoutId(page);
	}

	/**
	 * Handles results from DateTimeActivity. The picked time arrives as milliseconds under
	 * RESULT_DATE; if that extra is missing, 0 gives the epoch date. Cancelled results, null data
	 * and other request codes leave the record untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (TIME_DIALOG_FECHA1):
			if (resultCode == RESULT_OK && data != null) {
				long timeMillisFecha = data.getLongExtra(
						"RESULT_DATE", 0);
				Date dateResultFecha1 = new Date(timeMillisFecha);
				// First request code sets A_FECCCL, the value shown in fecccl; loadModel then puts
				// the new text in the view.
				this.aparato.setA_FECCCL(dateResultFecha1);
				loadModel();
			}
			break;
		case (TIME_DIALOG_FECHA2):
			if (resultCode == RESULT_OK && data != null) {
				long timeMillisFecha = data.getLongExtra(
						"RESULT_DATE", 0);
				Date dateResultFecha2 = new Date(timeMillisFecha);
				// Second request code sets A_FECCC, the value shown in feccc.
				this.aparato.setA_FECCC(dateResultFecha2);
				loadModel();
			}
			break;
		}
	}

	/**
	 * Copies the record into the views. It calls every id of all four layout sets, whichever pages
	 * were inflated. A null record does nothing.
	 */
	private void loadModel() {
		if (this.aparato == null) {
			return;
		}

		// Dates are shown with the default locale's date-and-time format.
		DateFormat dateFormat = DateFormat.getDateTimeInstance();

		//Ascensor Hidraulico
		ViewUtils.fillString(this, R.id.grupo_impulsor, this.aparato.getA_GRUIMP());
		ViewUtils.fillString(this, R.id.litros_aceite, this.aparato.getA_LITACE());
		ViewUtils.fillString(this, R.id.potencia_motor, this.aparato.getA_POTMOT());
		ViewUtils.fillString(this, R.id.guias_cabina, this.aparato.getA_GUICAB());
		ViewUtils.fillString(this, R.id.longitud_piston, this.aparato.getA_LONPIS());
		ViewUtils.fillString(this, R.id.mmh, this.aparato.getA_MMH());
		ViewUtils.fillString(this, R.id.encuñamientos, this.aparato.getA_ENC());
		ViewUtils.fillString(this, R.id.valvula_paracaidas, this.aparato.getA_VALPAR());
		ViewUtils.fillString(this, R.id.puffer, this.aparato.getA_PUFCAB());
		ViewUtils.fillString(this, R.id.modgi, this.aparato.getA_MODGI());
		ViewUtils.fillString(this, R.id.tipo_aceite, this.aparato.getA_TIPACE());
		ViewUtils.fillString(this, R.id.polea_cabezal, this.aparato.getA_POLCAB());
		ViewUtils.fillString(this, R.id.medmoc, this.aparato.getA_MEDMOC());
		ViewUtils.fillString(this, R.id.diametro_piston, this.aparato.getA_DIAPIS());
		ViewUtils.fillString(this, R.id.dmh, this.aparato.getA_DMH());
		ViewUtils.fillString(this, R.id.homenc, this.aparato.getA_HOMENC());
		ViewUtils.fillString(this, R.id.homvp, this.aparato.getA_HOMVP());
		ViewUtils.fillString(this, R.id.hompca, this.aparato.getA_HOMPCA());

		//Ascensor Electrico
		ViewUtils.fillString(this, R.id.grupo_tractor, this.aparato.getA_GRUTRA());
		ViewUtils.fillString(this, R.id.potencia_motor, this.aparato.getA_POTMOT());
		ViewUtils.fillString(this, R.id.polea_tractora, this.aparato.getA_POLTRA());
		ViewUtils.fillString(this, R.id.polea_cabina, this.aparato.getA_POLCAB());
		ViewUtils.fillString(this, R.id.gruias_cabina, this.aparato.getA_GUICAB());
		ViewUtils.fillString(this, R.id.limvca, this.aparato.getA_LIMVCA());
		ViewUtils.fillString(this, R.id.enccab, this.aparato.getA_ENCCAB());
		ViewUtils.fillString(this, R.id.mclim, this.aparato.getA_MCLIM());
		ViewUtils.fillString(this, R.id.enc, this.aparato.getA_ENC());
		// enccab2 shows the same A_ENCCAB value as enccab; updateModel decides which of the two
		// views wins on the way back.
		ViewUtils.fillString(this, R.id.enccab2, this.aparato.getA_ENCCAB());
		ViewUtils.fillString(this, R.id.puffer_cabina, this.aparato.getA_PUFCAB());
		ViewUtils.fillString(this, R.id.puffer_contrapeso, this.aparato.getA_PUFCON());
		ViewUtils.fillString(this, R.id.modelo_gt, this.aparato.getA_MODGT());
		ViewUtils.fillString(this, R.id.volfre, this.aparato.getA_VOLFRE());
		ViewUtils.fillString(this, R.id.polea_desvio, this.aparato.getA_POLDES());
		ViewUtils.fillString(this, R.id.polea_contrapeso, this.aparato.getA_POLCON());
		ViewUtils.fillString(this, R.id.gruias_contrapeso, this.aparato.getA_GUICON());
		ViewUtils.fillString(this, R.id.homlvca, this.aparato.getA_HOMLVCA());
		ViewUtils.fillString(this, R.id.homlvco, this.aparato.getA_HOMLVCO());

		String fechaFormateadaFec1 = "";
		// A null date writes nothing, so the view keeps whatever text it had.
		if (this.aparato.getA_FECCCL() != null) {
			Date fecccl = this.aparato.getA_FECCCL();
			fechaFormateadaFec1 = dateFormat.format(fecccl);
			ViewUtils.fillString(this, R.id.fecccl, fechaFormateadaFec1);
		}

		ViewUtils.fillString(this, R.id.homenc, this.aparato.getA_HOMENC());
		ViewUtils.fillString(this, R.id.homenccab, this.aparato.getA_HOMENCCAB());
		ViewUtils.fillString(this, R.id.hompca, this.aparato.getA_HOMPCA());
		ViewUtils.fillString(this, R.id.hompco, this.aparato.getA_HOMPCO());

		//Puerta
		ViewUtils.setSpinnerItem(this, R.id.tipoPuerta,this.aparato.getModeloText());
		ViewUtils.fillString(this, R.id.medidas, this.aparato.getA_MEDPUE());
		ViewUtils.fillString(this, R.id.cuadro, this.aparato.getA_CUAPUE());
		ViewUtils.fillString(this, R.id.motor, this.aparato.getA_MOTPUE());
		ViewUtils.fillString(this, R.id.receptor, this.aparato.getA_RECPUE());
		ViewUtils.fillString(this, R.id.mandos, this.aparato.getA_MANPUE());
		ViewUtils.fillDouble(this, R.id.importe_1, this.aparato.getA_IMPMAN(), false);
		ViewUtils.setSpinnerItem(this, R.id.tipoSeguridadAparato, this.aparato.getSeguridadText());
		ViewUtils.fillString(this, R.id.llaves, this.aparato.getA_LLAPUE());
		ViewUtils.fillDouble(this, R.id.importe_2, this.aparato.getA_IMPLLA(), false);
		ViewUtils.fillString(this, R.id.observaciones, this.aparato.getA_OBSPUE());

		//Ficha Aparato
		ViewUtils.fillString(this, R.id.numrae, this.aparato.getA_NUMRAE());
		ViewUtils.fillString(this, R.id.prorae, this.aparato.getA_PRORAE());

		// Resolves the stored installer code to a company name; an unknown or empty code falls
		// back to the "SIN DETERMINAR" entry that loadPage puts first.
		EmpresaEC empresaEC = DataContext.getEmpresas().getByIdEmpresasEC(this.aparato.getA_INSTAL());
		if (empresaEC != null) {
			this.nomEmpreEC = empresaEC.getNombre();
		} else {
			this.nomEmpreEC = "SIN DETERMINAR";
		}

		ViewUtils.setSpinnerItem(this, R.id.spinner_instalador, this.nomEmpreEC);
		ViewUtils.setSpinnerItem(this, R.id.tipo_ascensor, this.aparato.getTipoText());
		ViewUtils.fillString(this, R.id.paradas, this.aparato.getA_NUMPAR());
		ViewUtils.fillString(this, R.id.personas, this.aparato.getA_NUMPER());
		ViewUtils.fillString(this, R.id.nominal, this.aparato.getA_VELNOM());
		ViewUtils.fillString(this, R.id.medidas_cabina, this.aparato.getA_MEDCAB());
		ViewUtils.fillString(this, R.id.modelo_cabina, this.aparato.getA_MODCAB());
		ViewUtils.fillString(this, R.id.puertas_cabina, this.aparato.getA_PUECAB());
		ViewUtils.fillString(this, R.id.acabado_pCab, this.aparato.getA_ACAPC());
		ViewUtils.fillString(this, R.id.operador_pue, this.aparato.getA_OPEPUE());
		ViewUtils.fillString(this, R.id.tipbc, this.aparato.getA_TIPBC());
		ViewUtils.fillString(this, R.id.pesacargas, this.aparato.getA_TIPPES());
		ViewUtils.fillString(this, R.id.modelo_aparato, this.aparato.getA_MODAPA());
		ViewUtils.fillString(this, R.id.nueref, this.aparato.getA_NUEREF());
		ViewUtils.fillString(this, R.id.suref, this.aparato.getA_SUREF());
		ViewUtils.fillString(this, R.id.accesos, this.aparato.getA_ACCDES());
		ViewUtils.fillString(this, R.id.recorrido, this.aparato.getA_REC());
		ViewUtils.fillString(this, R.id.carga, this.aparato.getA_CARGA());
		ViewUtils.fillString(this, R.id.tipsus, this.aparato.getA_TIPSUS());
		ViewUtils.fillString(this, R.id.embarques, this.aparato.getA_EMB());
		ViewUtils.fillString(this, R.id.Suelo, this.aparato.getA_SUECAB());
		ViewUtils.fillString(this, R.id.medpc, this.aparato.getA_MEDPC());
		ViewUtils.fillString(this, R.id.fabricante, this.aparato.getA_FABPC());
		ViewUtils.fillString(this, R.id.tippul, this.aparato.getA_TIPPUL());
		ViewUtils.fillString(this, R.id.llavin, this.aparato.getA_LLA());
		ViewUtils.fillString(this, R.id.puertas_rellano, this.aparato.getA_PUEREL());
		ViewUtils.fillString(this, R.id.acapr, this.aparato.getA_ACAPR());
		ViewUtils.fillString(this, R.id.tipbr, this.aparato.getA_TIPBR());
		ViewUtils.fillString(this, R.id.cerraduras, this.aparato.getA_CER());
		ViewUtils.fillString(this, R.id.llavin2, this.aparato.getA_LLA2());
		ViewUtils.fillString(this, R.id.cables, this.aparato.getA_CAB());

		String fechaFormateadaFec2 = "";
		// Same rule as A_FECCCL: a null date leaves the feccc view as it was.
		if (this.aparato.getA_FECCC() != null) {
		    Date feccc = this.aparato.getA_FECCC();
		    fechaFormateadaFec2 = dateFormat.format(feccc);
		    ViewUtils.fillString(this, R.id.feccc, fechaFormateadaFec2);
		}

		ViewUtils.fillString(this, R.id.nivelador, this.aparato.getA_NIV());
		ViewUtils.fillString(this, R.id.maniobra, this.aparato.getA_MAN());
		ViewUtils.fillString(this, R.id.sitmaq, this.aparato.getA_SITMAQ());
		ViewUtils.fillString(this, R.id.frecuencia, this.aparato.getA_FREDES());
		// The door page and the second lift page each have a medidas view; a door shows the door
		// measures there, the other types the landing door measures.
		if (!tipAparato.equals("PUE"))
			ViewUtils.fillString(this, R.id.medidas, this.aparato.getA_MEDPR());
		ViewUtils.fillString(this, R.id.fabricante2, this.aparato.getA_FABPR());
		ViewUtils.fillString(this, R.id.tippr, this.aparato.getA_TIPPR());
		ViewUtils.fillString(this, R.id.homcer, this.aparato.getA_HOMCER());
		ViewUtils.fillString(this, R.id.longitud, this.aparato.getA_LONCAB());
		ViewUtils.fillString(this, R.id.homniv, this.aparato.getA_HOMNIV());
		ViewUtils.fillString(this, R.id.tipo_maniobra, this.aparato.getA_TIPMAN());
		ViewUtils.fillString(this, R.id.tipred, this.aparato.getA_TIPRED());
		ViewUtils.fillString(this, R.id.alumbrado, this.aparato.getA_ALUDES());

		// Listeners are attached again on each call, but setOnClickListener replaces the old one,
		// so they do not pile up. The view is null when no inflated page has this field.
		TextView fecccTextView = (TextView) findViewById(R.id.fecccl);
		if (fecccTextView != null) {
			fecccTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Reads the record's date at click time, so the picker starts from the latest
					// value, including one set by an earlier pick.
					showDateTime(TIME_DIALOG_FECHA1,
							aparato.getA_FECCCL());
				}
			});
		}

		fecccTextView = (TextView) findViewById(R.id.feccc);
		if (fecccTextView != null) {
			fecccTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDateTime(TIME_DIALOG_FECHA2,
							aparato.getA_FECCC());
				}
			});
		}
	}

	/**
	 * Reads each view back into the record. Every getter call gets the record's current value as
	 * its third argument, and a null record does nothing.
	 */
	private void updateModel() {
		if (this.aparato == null) {
			return;
		}

		//Ascensor hidraulico
		this.aparato.setA_GRUIMP(ViewUtils.getStringView(this, R.id.grupo_impulsor, this.aparato.getA_GRUIMP()));
		this.aparato.setA_LITACE(ViewUtils.getStringView(this, R.id.litros_aceite, this.aparato.getA_LITACE()));
		this.aparato.setA_POTMOT(ViewUtils.getStringView(this, R.id.potencia_motor, this.aparato.getA_POTMOT()));
		this.aparato.setA_GUICAB(ViewUtils.getStringView(this, R.id.guias_cabina, this.aparato.getA_GUICAB()));
		this.aparato.setA_LONPIS(ViewUtils.getStringView(this, R.id.longitud_piston, this.aparato.getA_LONPIS()));
		this.aparato.setA_MMH(ViewUtils.getStringView(this, R.id.mmh, this.aparato.getA_MMH()));
		this.aparato.setA_ENC(ViewUtils.getStringView(this, R.id.encuñamientos, this.aparato.getA_ENC()));
		this.aparato.setA_VALPAR(ViewUtils.getStringView(this, R.id.valvula_paracaidas, this.aparato.getA_VALPAR()));
		this.aparato.setA_PUFCAB(ViewUtils.getStringView(this, R.id.puffer, this.aparato.getA_PUFCAB()));
		this.aparato.setA_MODGI(ViewUtils.getStringView(this, R.id.modgi, this.aparato.getA_MODGI()));
		this.aparato.setA_TIPACE(ViewUtils.getStringView(this, R.id.tipo_aceite, this.aparato.getA_TIPACE()));
		this.aparato.setA_POLCAB(ViewUtils.getStringView(this, R.id.polea_cabezal, this.aparato.getA_POLCAB()));
		this.aparato.setA_MEDMOC(ViewUtils.getStringView(this, R.id.medmoc, this.aparato.getA_MEDMOC()));
		this.aparato.setA_DIAPIS(ViewUtils.getStringView(this, R.id.diametro_piston, this.aparato.getA_DIAPIS()));
		this.aparato.setA_DMH(ViewUtils.getStringView(this, R.id.dmh, this.aparato.getA_DMH()));
		this.aparato.setA_HOMENC(ViewUtils.getStringView(this, R.id.homenc, this.aparato.getA_HOMENC()));
		this.aparato.setA_HOMVP(ViewUtils.getStringView(this, R.id.homvp, this.aparato.getA_HOMVP()));
		this.aparato.setA_HOMPCA(ViewUtils.getStringView(this, R.id.hompca, this.aparato.getA_HOMPCA()));

		//Ascensor Electrico
		this.aparato.setA_GRUTRA(ViewUtils.getStringView(this, R.id.grupo_tractor, this.aparato.getA_GRUTRA()));
		this.aparato.setA_POTMOT(ViewUtils.getStringView(this, R.id.potencia_motor, this.aparato.getA_POTMOT()));
		this.aparato.setA_POLTRA(ViewUtils.getStringView(this, R.id.polea_tractora, this.aparato.getA_POLTRA()));
		this.aparato.setA_POLCAB(ViewUtils.getStringView(this, R.id.polea_cabina, this.aparato.getA_POLCAB()));
		this.aparato.setA_GUICAB(ViewUtils.getStringView(this, R.id.gruias_cabina, this.aparato.getA_GUICAB()));
		this.aparato.setA_LIMVCA(ViewUtils.getStringView(this, R.id.limvca, this.aparato.getA_LIMVCA()));
		// enccab and enccab2 both show A_ENCCAB. The value is kept, enccab is read first, and
		// enccab2 is used only if enccab left the value unchanged. Example: previous "X", enccab
		// edited to "Y" keeps "Y"; enccab still "X" and enccab2 "Z" gives "Z".
		String encCabPrevio = this.aparato.getA_ENCCAB();
		this.aparato.setA_ENCCAB(ViewUtils.getStringView(this, R.id.enccab, this.aparato.getA_ENCCAB()));
		this.aparato.setA_MCLIM(ViewUtils.getStringView(this, R.id.mclim, this.aparato.getA_MCLIM()));
		this.aparato.setA_ENC(ViewUtils.getStringView(this, R.id.enc, this.aparato.getA_ENC()));
		// Both sides go through StringUtils.noNull before equals, so a null on either side does
		// not throw.
		if (StringUtils.noNull(this.aparato.getA_ENCCAB()).equals(StringUtils.noNull(encCabPrevio))) {
			this.aparato.setA_ENCCAB(ViewUtils.getStringView(this, R.id.enccab2, this.aparato.getA_ENCCAB()));
		}
		this.aparato.setA_PUFCAB(ViewUtils.getStringView(this, R.id.puffer_cabina, this.aparato.getA_PUFCAB()));
		this.aparato.setA_PUFCON(ViewUtils.getStringView(this, R.id.puffer_contrapeso, this.aparato.getA_PUFCON()));
		this.aparato.setA_MODGT(ViewUtils.getStringView(this, R.id.modelo_gt, this.aparato.getA_MODGT()));
		this.aparato.setA_VOLFRE(ViewUtils.getStringView(this, R.id.volfre, this.aparato.getA_VOLFRE()));
		this.aparato.setA_POLDES(ViewUtils.getStringView(this, R.id.polea_desvio, this.aparato.getA_POLDES()));
		this.aparato.setA_POLCON(ViewUtils.getStringView(this, R.id.polea_contrapeso, this.aparato.getA_POLCON()));
		this.aparato.setA_GUICON(ViewUtils.getStringView(this, R.id.gruias_contrapeso, this.aparato.getA_GUICON()));
		this.aparato.setA_HOMLVCA(ViewUtils.getStringView(this, R.id.homlvca, this.aparato.getA_HOMLVCA()));
		this.aparato.setA_HOMLVCO(ViewUtils.getStringView(this, R.id.homlvco, this.aparato.getA_HOMLVCO()));
		//A_FECCCL ya se establece en el dialogo correspondiente
		this.aparato.setA_HOMENC(ViewUtils.getStringView(this, R.id.homenc, this.aparato.getA_HOMENC()));
		this.aparato.setA_HOMENCCAB(ViewUtils.getStringView(this, R.id.homenccab, this.aparato.getA_HOMENCCAB()));
		this.aparato.setA_HOMPCA(ViewUtils.getStringView(this, R.id.hompca, this.aparato.getA_HOMPCA()));
		this.aparato.setA_HOMPCO(ViewUtils.getStringView(this, R.id.hompco, this.aparato.getA_HOMPCO()));


		//Puerta
		this.aparato.setModeloText(ViewUtils.getSpinnerView(this, R.id.tipoPuerta, this.aparato.getModeloText()));
		// The medidas view holds A_MEDPUE for a door and A_MEDPR for the other types, as loadModel
		// fills it.
		if (tipAparato.equals("PUE"))
			this.aparato.setA_MEDPUE(ViewUtils.getStringView(this, R.id.medidas, this.aparato.getA_MEDPUE()));
		this.aparato.setA_CUAPUE(ViewUtils.getStringView(this, R.id.cuadro, this.aparato.getA_CUAPUE()));
		this.aparato.setA_MOTPUE(ViewUtils.getStringView(this, R.id.motor, this.aparato.getA_MOTPUE()));
		this.aparato.setA_RECPUE(ViewUtils.getStringView(this, R.id.receptor, this.aparato.getA_RECPUE()));
		this.aparato.setA_MANPUE(ViewUtils.getStringView(this, R.id.mandos, this.aparato.getA_MANPUE()));
		this.aparato.setA_IMPMAN(ViewUtils.getDoubleView(this, R.id.importe_1, this.aparato.getA_IMPMAN()));
		this.aparato.setSeguridadText(ViewUtils.getSpinnerView(this, R.id.tipoSeguridadAparato, this.aparato.getSeguridadText()));
		this.aparato.setA_LLAPUE(ViewUtils.getStringView(this, R.id.llaves, this.aparato.getA_LLAPUE()));
		this.aparato.setA_IMPLLA(ViewUtils.getDoubleView(this, R.id.importe_2, this.aparato.getA_IMPLLA()));
		this.aparato.setA_OBSPUE(ViewUtils.getStringView(this, R.id.observaciones, this.aparato.getA_OBSPUE()));

		//Ficha Aparato
		this.aparato.setA_NUMRAE(ViewUtils.getStringView(this, R.id.numrae, this.aparato.getA_NUMRAE()));
		this.aparato.setA_PRORAE(ViewUtils.getStringView(this, R.id.prorae, this.aparato.getA_PRORAE()));

		EmpresaEC empresaEC = null;
		// Maps the selected installer name back to a company code; a name with no matching company
		// gives an empty A_INSTAL. Example: "SIN DETERMINAR" stores "" unless a company has that
		// exact name.
		this.nomEmpreEC = ViewUtils.getSpinnerView(this, R.id.spinner_instalador, this.nomEmpreEC);
		if(this.nomEmpreEC != null) {
			empresaEC = DataContext.getEmpresas().getByNombreEmpresasEC(this.nomEmpreEC);
		}

		String instaldr = "";
		if (empresaEC != null) {
			instaldr = empresaEC.getCodigo();
		}
		this.aparato.setA_INSTAL(instaldr);
		// The type spinner text is stored on the technical record and then read again and turned
		// into a code for the general record.
		this.aparato.setTipoText(ViewUtils.getSpinnerView(this, R.id.tipo_ascensor, this.aparato.getTipoText()));

		String tipoAp = ViewUtils.getSpinnerView(this, R.id.tipo_ascensor, this.aparato.getTipoText());
		String cod_tipAParato = codTipAparato(tipoAp);
		// Needs aparatoPr to be non-null whenever aparato is, since it is dereferenced without a
		// check.
		this.aparatoPr.setTipoAparato(cod_tipAParato);

		this.aparato.setA_NUMPAR(ViewUtils.getStringView(this, R.id.paradas, this.aparato.getA_NUMPAR()));
		this.aparato.setA_NUMPER(ViewUtils.getStringView(this, R.id.personas, this.aparato.getA_NUMPER()));
		this.aparato.setA_VELNOM(ViewUtils.getStringView(this, R.id.nominal, this.aparato.getA_VELNOM()));
		this.aparato.setA_MEDCAB(ViewUtils.getStringView(this, R.id.medidas_cabina, this.aparato.getA_MEDCAB()));
		this.aparato.setA_MODCAB(ViewUtils.getStringView(this, R.id.modelo_cabina, this.aparato.getA_MODCAB()));
		this.aparato.setA_PUECAB(ViewUtils.getStringView(this, R.id.puertas_cabina, this.aparato.getA_PUECAB()));
		this.aparato.setA_ACAPC(ViewUtils.getStringView(this, R.id.acabado_pCab, this.aparato.getA_ACAPC()));
		this.aparato.setA_OPEPUE(ViewUtils.getStringView(this, R.id.operador_pue, this.aparato.getA_OPEPUE()));
		this.aparato.setA_TIPBC(ViewUtils.getStringView(this, R.id.tipbc, this.aparato.getA_TIPBC()));
		this.aparato.setA_TIPPES(ViewUtils.getStringView(this, R.id.pesacargas, this.aparato.getA_TIPPES()));
		this.aparato.setA_MODAPA(ViewUtils.getStringView(this, R.id.modelo_aparato, this.aparato.getA_MODAPA()));
		this.aparato.setA_NUEREF(ViewUtils.getStringView(this, R.id.nueref, this.aparato.getA_NUEREF()));
		this.aparato.setA_SUREF(ViewUtils.getStringView(this, R.id.suref, this.aparato.getA_SUREF()));
		this.aparato.setA_ACCDES(ViewUtils.getStringView(this, R.id.accesos, this.aparato.getA_ACCDES()));
		this.aparato.setA_REC(ViewUtils.getStringView(this, R.id.recorrido, this.aparato.getA_REC()));
		this.aparato.setA_CARGA(ViewUtils.getStringView(this, R.id.carga, this.aparato.getA_CARGA()));
		this.aparato.setA_TIPSUS(ViewUtils.getStringView(this, R.id.tipsus, this.aparato.getA_TIPSUS()));
		this.aparato.setA_EMB(ViewUtils.getStringView(this, R.id.embarques, this.aparato.getA_EMB()));
		this.aparato.setA_SUECAB(ViewUtils.getStringView(this, R.id.Suelo, this.aparato.getA_SUECAB()));
		this.aparato.setA_MEDPC(ViewUtils.getStringView(this, R.id.medpc, this.aparato.getA_MEDPC()));
		this.aparato.setA_FABPC(ViewUtils.getStringView(this, R.id.fabricante, this.aparato.getA_FABPC()));
		this.aparato.setA_TIPPUL(ViewUtils.getStringView(this, R.id.tippul, this.aparato.getA_TIPPUL()));
		this.aparato.setA_LLA(ViewUtils.getStringView(this, R.id.llavin, this.aparato.getA_LLA()));
		this.aparato.setA_PUEREL(ViewUtils.getStringView(this, R.id.puertas_rellano, this.aparato.getA_PUEREL()));
		this.aparato.setA_ACAPR(ViewUtils.getStringView(this, R.id.acapr, this.aparato.getA_ACAPR()));
		this.aparato.setA_TIPBR(ViewUtils.getStringView(this, R.id.tipbr, this.aparato.getA_TIPBR()));
		this.aparato.setA_CER(ViewUtils.getStringView(this, R.id.cerraduras, this.aparato.getA_CER()));
		this.aparato.setA_LLA2(ViewUtils.getStringView(this, R.id.llavin2, this.aparato.getA_LLA2()));
		this.aparato.setA_CAB(ViewUtils.getStringView(this, R.id.cables, this.aparato.getA_CAB()));

		//Feccc se establece desde el dialogo correspondiente

		this.aparato.setA_NIV(ViewUtils.getStringView(this, R.id.nivelador, this.aparato.getA_NIV()));
		this.aparato.setA_MAN(ViewUtils.getStringView(this, R.id.maniobra, this.aparato.getA_MAN()));
		this.aparato.setA_SITMAQ(ViewUtils.getStringView(this, R.id.sitmaq, this.aparato.getA_SITMAQ()));
		this.aparato.setA_FREDES(ViewUtils.getStringView(this, R.id.frecuencia, this.aparato.getA_FREDES()));
		// For every type other than a door, the shared medidas view holds A_MEDPR, matching the
		// branch in loadModel.
		if (!tipAparato.equals("PUE"))
			this.aparato.setA_MEDPR(ViewUtils.getStringView(this, R.id.medidas, this.aparato.getA_MEDPR()));
		this.aparato.setA_FABPR(ViewUtils.getStringView(this, R.id.fabricante2, this.aparato.getA_FABPR()));
		this.aparato.setA_TIPPR(ViewUtils.getStringView(this, R.id.tippr, this.aparato.getA_TIPPR()));
		this.aparato.setA_HOMCER(ViewUtils.getStringView(this, R.id.homcer, this.aparato.getA_HOMCER()));
		this.aparato.setA_LONCAB(ViewUtils.getStringView(this, R.id.longitud, this.aparato.getA_LONCAB()));
		this.aparato.setA_HOMNIV(ViewUtils.getStringView(this, R.id.homniv, this.aparato.getA_HOMNIV()));
		this.aparato.setA_TIPMAN(ViewUtils.getStringView(this, R.id.tipo_maniobra, this.aparato.getA_TIPMAN()));
		this.aparato.setA_TIPRED(ViewUtils.getStringView(this, R.id.tipred, this.aparato.getA_TIPRED()));
		this.aparato.setA_ALUDES(ViewUtils.getStringView(this, R.id.alumbrado, this.aparato.getA_ALUDES()));
	}

	/**
	 * Turns a type spinner label into its three-letter code. The checks run in turn and each may
	 * replace tipoAp; no code equals any label, so at most one matches. Example: "Puerta" gives
	 * "PUE", "As. Hidraulico Cuar. Maqui." gives "AH2", the code onCreate uses for the hydraulic
	 * page. A label not listed comes back unchanged.
	 */
	private String codTipAparato(String tipoAp) {
		if(StringUtils.isEquals(tipoAp, "As. Electrico sin Cuar. Maqui.")) {
			tipoAp = "AE1";
		}
		if(StringUtils.isEquals(tipoAp, "As. Electrico con Cuar. Maqui.")) {
			tipoAp = "AE2";
		}
		if(StringUtils.isEquals(tipoAp, "As. Hidraulico sin Cuar. Maqui.")) {
			tipoAp = "AH1";
		}
		if(StringUtils.isEquals(tipoAp, "As. Hidraulico Cuar. Maqui.")) {
			tipoAp = "AH2";
		}
		if(StringUtils.isEquals(tipoAp, "CLINIC PROTOCOLO 103493")) {
			tipoAp = "CLI";
		}
		if(StringUtils.isEquals(tipoAp, "Plataformas DHM Unifamiliares")) {
			tipoAp = "DHM";
		}
		if(StringUtils.isEquals(tipoAp, "Ascensores Montacoches")) {
			tipoAp = "MCH";
		}
		if(StringUtils.isEquals(tipoAp, "Ascensores Montacargas")) {
			tipoAp = "MRG";
		}
		if(StringUtils.isEquals(tipoAp, "Plataforma Deslizante Horizontal")) {
			tipoAp = "PDH";
		}
		if(StringUtils.isEquals(tipoAp, "Platafo. Montacargas")) {
			tipoAp = "PMG";
		}
		if(StringUtils.isEquals(tipoAp, "Platafo. Montacoches")) {
			tipoAp = "PMH";
		}
		if(StringUtils.isEquals(tipoAp, "Plat. Mont. Mixta Hidráulica")) {
			tipoAp = "PMM";
		}
		if(StringUtils.isEquals(tipoAp, "Platafo. Montaplatos")) {
			tipoAp = "PMP";
		}
		if(StringUtils.isEquals(tipoAp, "Puerta")) {
			tipoAp = "PUE";
		}
		if(StringUtils.isEquals(tipoAp, "Salvaesc. Plataforma")) {
			tipoAp = "SEP";
		}
		if(StringUtils.isEquals(tipoAp, "Salvaesc. Silla")) {
			tipoAp = "SES";
		}
		if(StringUtils.isEquals(tipoAp, "Ascensores Unifamiliar")) {
			tipoAp = "UNI";
		}
		return tipoAp;
	}

	/**
	 * Order matters: view edits go into the records first, then validation, then the pending flag,
	 * then both stores, and the sync calls last. It returns false only when the technical record
	 * is null; nothing is then stored and the screen stays open.
	 */
	private boolean saveModel() {
		this.updateModel();
		if (!this.validateModel()) {
			return false;
		}
		// Actualizar datos de la gestión del aparato
		if (this.aparato != null) {
			// The pending-transfer flag is set before the update call, so it is part of what gets
			// stored.
			this.aparato.setPendienteTraspaso(true);            
		}
		// Guardar datos
		DataContext.getDatosTecnicos().update(this.aparato);
		DataContext.getAparatos().update(this.aparatoPr);
		sincronizacionAparatoLazaro();
		return true;
	}

	/**
	 * Runs after both records are stored. It sends the technical data, then syncs the technical
	 * data and the general record for this device code, in that order.
	 */
	private void sincronizacionAparatoLazaro() {
		SyncData syncOperaciones = new SyncData(this);
		syncOperaciones.sendDatosTecnicosLazaro();
		syncOperaciones.syncDatosTecnicosLazaro(codigoAparato);
		syncOperaciones.syncAparato(codigoAparato, null);
	}

	/**
	 * The only rule is that a technical record was found for the code; field contents are not
	 * checked.
	 */
	private boolean validateModel() {
		return (this.aparato != null);
	}

	/**
	 * Home action with the edit icon; it only opens the confirmation dialog, and saving happens in
	 * doAccept's positive button.
	 */
	private class SaveAparatoAction extends ActionBar.AbstractAction {
		public SaveAparatoAction() {
			super(R.drawable.ic_menu_edit);
		}

		public void performAction(View view) {
			doAccept();
		}
	}

	/**
	 * Closes the screen without updateModel or any store, so unsaved view edits are dropped unless
	 * onSaveInstanceState had already stored them.
	 */
	private class CancelAparatoAction extends ActionBar.AbstractAction {
		public CancelAparatoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		public void performAction(View view) {
			doCancel();
		}
	}

	/**
	 * The dialog cannot be dismissed by touching outside it. "Sí" sets RESULT_OK and finishes only
	 * if saveModel succeeds; "Cancelar" closes the dialog and leaves the screen open with its
	 * edits still in the views.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar los datos técnicos?")
				.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (saveModel()) {
							setResult(RESULT_OK);
							finish();
						}
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	private void doCancel() {
		// No setResult call, so the caller gets Activity's default RESULT_CANCELED.
		finish();
	}

	/**
	 * Passes the current date as milliseconds under PARAM_DATE only when it is non-null. The id
	 * comes back as the request code in onActivityResult, which is how the result reaches the
	 * right field.
	 */
	public void showDateTime(int id, Date date) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if (date != null) {
			intent.putExtra("PARAM_DATE", date.getTime());
		}
		startActivityForResult(intent, id);
	}
}
