/*
 * Drives a tabbed screen for creating an Aviso. onCreate either reloads an existing Aviso by the
 * id kept in saved state or builds a new one, applies per-company defaults chosen through the
 * Company flags, and prepares the operario list for the spinner. The aviso field is the shared
 * model: loadModel copies it into the views of every page, updateModel reads the views back, and
 * the two run as a pair on tab changes, zone picks and state saves so edits on one page survive a
 * reload. Child screens (averias, articulos, contactos, date picker) return through
 * onActivityResult, which changes the aviso or the contact fields for the next loadModel to show.
 * The save action validates and persists the aviso through DataContext, the cancel action deletes
 * it, and the back button is ignored, so leaving goes through one of the two actions.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoAvisos;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Aviso;
import com.dorderel.models.Material;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowHistoricoPartesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class NuevoAvisoActivity extends Activity implements ICodigoAparato {

	/**
	 * Key of the aviso id. onCreate reads it from the saved instance state and onSaveInstanceState
	 * writes it; it is never read from the intent extras.
	 */
	public static final String PARAM_ID = "ID";

	/**
	 * Used both as an intent extra and as a saved-state key. Only the value "A", which is also the
	 * default when the value is absent, makes onCreate load or create an aviso.
	 */
	public static final String PARAM_TIPO = "TIPO_NUEVO";

	/**
	 * Boolean extra. When true, the new aviso starts with atrapamiento set and loadModel makes
	 * that checkbox non-focusable.
	 */
	public static final String PARAM_ATRAPAMIENTO = "PARAM_ATRAPAMIENTO";

	/**
	 * Extra with the aparato code. onCreate looks the Aparato up by it, and when none is found it
	 * still stores the raw code in a new, empty aviso.
	 */
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	
	/**
	 * This key and the next three name the extras that the contact list screen returns under
	 * CONTACTOS_LIST; onActivityResult copies them into the contact fields below.
	 */
	public static final String PARAM_NOMBRE_CONTACTO = "PARAM_CONTACTO";

	public static final String PARAM_TELEFONO = "PARAM_TELEFONO";

	public static final String PARAM_TELEFONO_TWO = "PARAM_TELEFONO_TWO";

	public static final String PARAM_PISO = "PARAM_PISO";
	
	/**
	 * Pager pages in tab order. Each index must line up with the title arrays below, and
	 * loadPageLayout maps a tab back to its layout id.
	 */
	private static final int[] CONTENT_VIEWS = {

			R.layout.avisos_new_page1_excel, R.layout.avisos_edit_page2,
			R.layout.seleccion_operario };

	private static final int[] CONTENT_TITLES = { R.string.aviso,
			R.string.motivo, R.string.operario1 };

	/**
	 * Alternative titles for the same three pages, used only when Company.isGeXXI() holds; entries
	 * pair with CONTENT_VIEWS by index.
	 */
	private static final int[] CONTENT_TITLES_GEXXI = { R.string.aviso,
		R.string.motivo_gexxi, R.string.recurso_asignado };
	
	private static final String TAG = "NuevoAvisoActivity";

	/**
	 * Request codes for startActivityForResult. Each must differ from the others and from the two
	 * date codes further down, because onActivityResult dispatches on all of them in one switch.
	 */
	private static final int AVERIAS_ACTIVITY = 1;

	private static final int AVERIAS_ACTIVITY2 = 2;

	private static final int AVERIAS_ACTIVITY3 = 3;

	private static final int ARTICULOS_ACTIVITY = 4;
	
	private static final int CONTACTOS_LIST = 5;
	
	/**
	 * Contact picked in the contact list screen; stays null until one is returned. Under
	 * Company.isFersa(), loadModel and updateModelFersa show these fields instead of the aviso's
	 * own contact data.
	 */
	private String nombreContacto = null;

	private String telefonoContacto = null;
	
	private String telefonoContactoTwo = null;

	private String pisoContacto = null;
	
	/**
	 * Pager adapter built in onCreate. Its page list decides which layouts exist, and so which
	 * view ids the fill and read methods can find.
	 */
	private ViewsAdapter viewsAdapter;

	private ViewPager pager;

	private Aviso aviso;

	private Administrador admin;

	private Aparato aparato;

	/**
	 * Last selected tab. onResume replays it through loadPageLayout so the visible page gets its
	 * data again.
	 */
	private int page;
	
	/**
	 * Holds the operario list, including the placeholder users added in onCreate. loadModel looks
	 * up its position by the aviso's codigo operario.
	 */
	private UserSpinAdapter userSpinAdapter;

	// se usa para Zona
	private Spinner zonasSpinner;

	/**
	 * Cached spinner position of the operario, starting at -1. Only updateModelAndes updates it,
	 * passing the old value back as the default for the read.
	 */
	private int numUser = -1;

	private boolean isRamaseGava;

	/**
	 * Comes from the intent or the saved state and defaults to "A"; onSaveInstanceState saves it
	 * again.
	 */
	private String tipo;

	private boolean isNewAvisoAtrapamiento = false;

	/**
	 * Shared by both call buttons: btnCall dials the number in telefono_aviso, and any other
	 * button using this listener (btnCall2 in loadModel) dials telefono_aviso2.
	 */
	private final View.OnClickListener callClicklistener = view ->
	  callContact(view.getId() == R.id.btnCall ? R.id.telefono_aviso : R.id.telefono_aviso2);

	/**
	 * Opens the tipo aviso picker. Several company branches of loadModel attach it to
	 * btnTipoAviso.
	 */
	private final View.OnClickListener searchDescripcionListener = view -> selectTipoAviso();

	/**
	 * True when any of three company flags holds, as combined in onCreate. It turns on the second
	 * contact block in both loadModel and updateModel.
	 */
	private boolean isVertitec;

	/**
	 * Order matters here. The aviso is resolved before the action bar and the operario list,
	 * because both read its codigo aparato or codigo operario. userSpinAdapter is built before the
	 * saved tab is restored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		this.isVertitec = Company.isVertitec() || Company.isBidea() || Company.isMitopu();
		this.isRamaseGava = Company.isRamaseGa();

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle((Company.isAndes() || Company.isPlenoVivir()) ? R.string.nuevo_aviso_andes
				: R.string.nuevo_aviso);

		// segun la empresa se configuran las pestañas y los titulos
		if (Company.isGeXXI()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_GEXXI);
		} else {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		}
		if (Company.isBaseRetec()) {
			// Inserts the materiales page. loadPageLayout finds pages by layout id, so this
			// insertion does not change how the other pages are loaded.
			viewsAdapter.addPage(R.layout.materiales, "Art. Pred.", 1);

		}
		if (Company.isAndes() || Company.isPlenoVivir()) {
			viewsAdapter.setPageTitle(0, "Emergencia");
		}
		// cuando se cargan las vistas del pager, cargamos el modelo
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {

			@Override
			public void onViewsLoaded() {
				loadModel();

			}

			@Override
			public void onInstatiateItem(View view, int position) {

			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		// Keeps every page's views alive, so findViewById in loadModel and updateModel also
		// resolves controls on tabs that are not on screen.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Stored before the reload so that onResume later replays this same tab.
				page = position;

				// intercambio de tabs, guardo el modelo
				updateModel();

				// y vuelvo a cargarlo
				loadModel();
				// segun el tab cargamos sus controles
				if (position == 2) {
					// Tab index 2 also gets the zone and user spinners, on top of the per-layout
					// loading below. loadZona itself runs another updateModel and loadModel pair.
					loadZona();
					loadUsers();
				}

				// cargo el layout del tab visualizado
				loadPageLayout(position);

			}
		});

		// id y tipo del estado guardado; codigo de aparato, tipo y atrapamiento
		// de los parametros del activity
		String codigoAparato = null;
		tipo = null;
		int id = -1;
		// The id comes only from saved state, which onSaveInstanceState writes after persisting
		// the aviso. A fresh start leaves it at -1, so a new aviso is built when tipo is "A".
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
			id = savedInstanceState.getInt(PARAM_ID);
			tipo = savedInstanceState.getString(PARAM_TIPO);
		}

		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				codigoAparato = bundle.getString(PARAM_CODIGO_APARATO);
				// A null aparato is treated later as unknown, and the screen falls back to the
				// aviso's own aparato data.
				this.aparato = DataContext.getAparatos().getByCodigoAparato(
						codigoAparato);
				// When extras exist, their tipo replaces the saved one even if the extra is
				// absent. In that case tipo becomes null and then falls back to "A" below.
				tipo = bundle.getString(PARAM_TIPO);
				isNewAvisoAtrapamiento = bundle.getBoolean(PARAM_ATRAPAMIENTO);
			}

		}
		// por defecto es un aviso
		if (tipo == null) {
			tipo = "A";
		}
		// si ya existe un aviso con ese id, lo cargamos del repo
		if (id >= 0 && tipo.equals("A")) {
			this.aviso = DataContext.getAvisos().getById(id);
		}
		// el aviso no existe, lo creamos
		RepoAvisos repo = DataContext.getAvisos();
		if (this.aviso == null) {
			if (tipo.equals("A")) {
				if (this.aparato != null) {
					// si el aparato existe lo creamos con los datos del mismo
					this.aviso = Aviso.create(this.aparato);
				} else {
					// si no, lo creamos vacio con el codigo pasado
					this.aviso = new Aviso();
					this.aviso.setFechaAviso(new Date());
					this.aviso.setCodigoAparato(codigoAparato);
				}
			}

			if (this.aviso != null) {
				// valores por defecto del aviso
				this.aviso.setAtrapamiento(isNewAvisoAtrapamiento);
				String codigoOperario = DorderelApplication.getCodigoOperario();
				// Under Company.isQuicklift() the operario is the "*" placeholder rather than the
				// logged-in operario.
				if (Company.isQuicklift()) {
					this.aviso.setCodigoOperario("*");
				} else {
					this.aviso.setCodigoOperario(codigoOperario);
				}
				// Taken together, this block and the next leave servicio24Horas false for the
				// three flags named there and true for every other company.
				if (Company.isSerki() || Company.isJohima()
						|| Company.isValida()) {
					// no cambia nada
				} else {
					// en el resto de empresas el servicio 24h se marca
					// por defecto
					this.aviso.setServicio24Horas(true);
				}

				if (Company.isJohima() || Company.isSerki()
						|| Company.isValida()) {
					this.aviso.setServicio24Horas(false);
				}

				// fecha de asignacion por defecto
				if (isRamaseGava) {
					// This is the only place a default fechaAsignacion is set; loadModel formats
					// it in its isRamaseGava branch.
					this.aviso.setFechaAsignacion(new Date());
				}

				// En SERKI y BCN guardamos el operario que crea el aviso
				if (Company.isSerki() || Company.isBcn()) {
					this.aviso.setCodigoOperarioCreacion(codigoOperario);
				}

				// num aviso si no lo sabemos
				this.aviso.setNumAviso("ALTA");
				// segun el historico de avisos ya grabado, este puede ser
				// considerado conflictivo
				this.aviso.setConflictivo(repo.isConflictivo(aviso));

				if (Company.isAPM() || Company.isPolo() || Company.isCume24()) {
					this.aviso.setCodigoOperario(DorderelApplication.getCodigoOperario());
				}

			} // Aviso != null

		}
		
		if (Company.isAPM()) {
			// si hay algun aviso sin terminar para este aparato, avisamos al usuario
			if ( codigoAparato != null){
				// Only an aviso without a fechaFin counts as unfinished. The toast warns but does
				// not stop the new aviso from being created.
				Aviso avisoByAparato = repo.getAvisoByAparato(codigoAparato);
				if (avisoByAparato != null && avisoByAparato.getFechaFin() == null){
					Toast.makeText(this,  "Ya existe un aviso de este aparato, revisa si de verdad tienes que crear uno nuevo", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		// barra de acciones
		actionBar.setHomeAction(new SaveAvisoAction());
		// The save action was set as the home action just above. This optional action takes the
		// aviso's aparato code, so it works even when no Aparato record was found.
		if (Company.hasHistoricoFLINPAR()) {
			actionBar.addAction(new ShowHistoricoPartesAction(this,
					this.aviso.getCodigoAparato()));
		}

		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelAvisoAction());

		// EN ANDES CARGAMOS LOS USUARIOS DE LA ZONA...
		// para el resto cargamos los que son de la misma delegación
		List<User> allBySameDelegacion;
		if ((Company.isAndes() || Company.isPlenoVivir())) {

			// Without a known aparato, the users of the same delegacion are loaded instead.
			allBySameDelegacion = this.aparato != null
					? DataContext.getUsers().getAllByZona(this.aparato.getCodigoZona())
					: DataContext.getUsers().getAllBySameDelegacion(this.aviso.getCodigoOperario());
			if (aparato != null) {
				// el aviso toma el codigo de zona del aparato
				this.aviso.setCodigoZona(this.aparato.getCodigoZona()); 
			}
		} else {

			allBySameDelegacion = DataContext.getUsers().getAllBySameDelegacion(
					this.aviso.getCodigoOperario());
		}

		// Every company gets one placeholder user with username "*"; only its label and position
		// change. It goes first for Company.isAndes() or isPlenoVivir() and last otherwise.
		// updateModel stores "*" as the codigo operario, and for those two flags updateModelAndes
		// then swaps it for the logged-in operario.
		User userDummyChoice = new User();

		if (Company.isMalift()) {
			userDummyChoice.setUsername("*");
			userDummyChoice.setName("Asignado a la Zona");
			allBySameDelegacion.add(userDummyChoice);
		} else if (Company.isAndes() || Company.isPlenoVivir()) {
			userDummyChoice.setUsername("*");
			userDummyChoice.setName("Asignado en el aparato");
			allBySameDelegacion.add(0, userDummyChoice);
		} else if (Company.isDasan()) {
			userDummyChoice.setUsername("*");
			userDummyChoice.setName("Sin operario");
			allBySameDelegacion.add(userDummyChoice);
		} else {
			userDummyChoice.setUsername("*");
			userDummyChoice.setName("Asignado en el aparato");
			allBySameDelegacion.add(userDummyChoice);
		}

		// Example under Company.isExcel(): users u1 and u2 become [SIN ASIGNAR "?", u1, u2, "*"].
		// Choosing the first entry makes updateModel store a null operario, and saveModel leaves
		// it null for this company.
		if (Company.isExcel()) {
			// En Excel se puede dejar el aviso sin asignar
			
			User userDummyChoice2 = new User();
			userDummyChoice2.setUsername("?");
			userDummyChoice2.setName("SIN ASIGNAR");
			allBySameDelegacion.add(0, userDummyChoice2);
		} else if (Company.isHidrolift()) {
			// Appended after the "*" entry; updateModel stores "!" unchanged as the codigo
			// operario.
			User userHidrolift = new User();
			userHidrolift.setUsername("!");
			userHidrolift.setName("Asignar al operario de guardia");
			allBySameDelegacion.add(userHidrolift);
		}
		
		// APM muestra las Guias en una alerta
		if(Company.isAPM() && aparato!= null)
		{
			// Both notes can show, each in its own alert.
			if (!StringUtils.isEmpty(aparato.getGuiasCabina())) {
				ViewUtils.alert(this, "NOTAS Cliente", aparato.getGuiasCabina());
			}
			if (!StringUtils.isEmpty(aparato.getTipoSuspension())) {
				ViewUtils.alert(this, "NOTAS Contrato", aparato.getTipoSuspension());
			}
		}


		// Built from the final list, so every placeholder added above appears in the operario
		// spinner.
		userSpinAdapter = new UserSpinAdapter(this,
				android.R.layout.simple_spinner_item, allBySameDelegacion);
		// se recupera la pestaña que deberia ser mostrada, una vez creado el userSpinAdapter que
		// usa loadModel
		if (savedInstanceState != null)
			indicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
		// obtención del administrador
		if (Company.isAPM()) {
			// admin stays null when there is no aparato or no admin code. loadModel shows the
			// administrator block only when admin is set.
			if (aparato != null && !StringUtils.isEmpty(aparato.getCodigoAdmin())) {
				admin = DataContext.getAdministradores().getByCodigo(aparato.getCodigoAdmin());
			}		
		}
		// en Cume24 se asigna el ultimo usuario de la lista
		if (Company.isCume24()) {
			// Cume24 takes the last list entry, which is the "*" placeholder appended above. It
			// applies only when the aparato is known.
			if (aparato != null && aparato.getCodigoZona() != null){
				// The list is never empty at this point, because a placeholder is always added
				// above.
				this.aviso.setCodigoOperario(allBySameDelegacion.get(allBySameDelegacion.size()-1).getUsername());
			}
		} else if (Company.isSerki()) {
			// en Serki el servicio 24h se consulta en segundo plano
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					SyncData syncData = new SyncData(NuevoAvisoActivity.this);
					// Runs off the UI thread. onPostExecute then overwrites the 24h flag when a
					// value came back and refreshes the views.
					return aparato != null ? syncData.isAviso24hSerki(aparato.getCodigoDel()) : null;

				}

				protected void onPostExecute(Boolean result) {
					if (result != null) {
						aviso.setServicio24Horas(result);
					}
					loadModel();
				}

			}.execute();

		}

	}

	/**
	 * Dispatches on layout id rather than tab index, so the materiales layout is recognised
	 * whether or not its page was inserted. Other layouts need no extra loading.
	 */
	@SuppressWarnings("deprecation")
	private void loadPageLayout(int position) {
		// segun el layout del tab que se muestra, cargamos sus datos
		int pageLayoutId = viewsAdapter.getPageLayoutId(position);
		if (pageLayoutId == R.layout.materiales) {
			loadMateriales();
		} else if (pageLayoutId == R.layout.seleccion_operario) {
			loadUsers();
		}
	}

	/**
	 * The aviso is persisted before its id is recorded, so onCreate can reload it by that id after
	 * the activity is recreated. The tab index is saved under "tab".
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// se guarda el modelo
		updateModel();

		// se guarda el aviso
		if (this.aviso != null) {
			DataContext.getAvisos().update(this.aviso);
		}
		outState.putInt("tab", this.pager.getCurrentItem());
		outState.putInt(PARAM_ID, this.aviso.getId());
		outState.putString(PARAM_TIPO, tipo);
	}

	/**
	 * Also runs after every onActivityResult, because Android calls that before onResume. This is
	 * how returned contacts and other changes reach the views.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// recargamos el modelo
		loadModel();

		loadPageLayout(page);

	}

	/**
	 * The activity finishes with RESULT_OK only when saveModel succeeds. On a validation failure
	 * the dialog closes, the toast from validateModel shows, and the form stays open.
	 */
	private void doAccept() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u00bfDesea grabar el aviso?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("S\u00ed",
						(dialog, which) -> {
							if (saveModel()) {
								setResult(Activity.RESULT_OK);
								finish();
							}
						})
				.setNegativeButton("Cancelar",
						(dialog, which) -> dialog.cancel());
		
		AlertDialog alert = builder.create();
	
		alert.show();
	}

	/**
	 * Deletes the aviso, which onSaveInstanceState may already have stored, and finishes with
	 * RESULT_CANCELED.
	 */
	private void doCancel() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u00bfDesea cancelar el aviso?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("S\u00ed",
						(dialog, which) -> {
							discardModel();
							setResult(Activity.RESULT_CANCELED);
							finish();
						})
				.setNegativeButton("No",
						(dialog, which) -> dialog.cancel());
		
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Fills the zone spinner, then selects the aviso's zone by its "codigo - descripcion" label;
	 * zone "03" with no description gets the label "03 - 03". When no zone matches, the stored
	 * code itself is used as the item to select.
	 */
	private void loadZona() {

		zonasSpinner = (Spinner) findViewById(R.id.select_zona);
		//  Cargamos las zonas
		ViewUtils.setSpinnerAdapter(this, R.id.select_zona,
				DataContext.getZonas().getAllZonasOnly());
		
		// seleccionamos la zona del aviso, si no se encuentra se usa el codigo tal cual
		Zona z = DataContext.getZonas().getByCodigo(this.aviso.getCodigoZona());
		if (z!= null)
			ViewUtils.setSpinnerItem(this, R.id.select_zona, String.format("%s - %s", z.getCodigo(),  StringUtils.isEmpty(z.getDescripcion())? z.getCodigo(): z.getDescripcion()));
		else
			ViewUtils.setSpinnerItem(this, R.id.select_zona, this.aviso.getCodigoZona());

		//  al elegir una zona se guarda y recarga el modelo
		zonasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				updateModel();
				loadModel();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// This final pair stores the selection the spinner settled on and redraws every page.
		this.updateModel();
		this.loadModel();
	}

	/**
	 * Attaches the shared adapter only when the operario spinner exists in the loaded pages, then
	 * reloads so loadModel can select the aviso's operario in it.
	 */
	private void loadUsers() {

		Spinner spinOperarios = (Spinner) findViewById(R.id.select_operario);
		if (spinOperarios != null) {

			spinOperarios.setAdapter(userSpinAdapter);
			this.loadModel();
		}
	}

	/**
	 * Copies the aviso into the views by id and reattaches click listeners, so calling it again is
	 * the normal way to refresh the screen. Company-specific parts are grouped into several
	 * if/else-if chains. Within one chain only the first matching flag applies, but separate
	 * chains can all apply to one company.
	 */
	private void loadModel() {

		// Default-locale date and time format, used for fechaAviso and, in the isRamaseGava
		// branch, for fechaAsignacion.
		DateFormat df = DateFormat.getDateTimeInstance();

		ViewUtils.fillString(this, R.id.fechaAviso, df.format(aviso.getFechaAviso()));

		ViewUtils.fillString(this, R.id.codigoAparato, aviso.getCodigoAparato());

		if (Company.isGyH()) {
			ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
		} else if (Company.isExtinsa()) {

			ViewUtils.setVisibility(this, View.GONE, R.id.atrapamiento, R.id.conflictivo, R.id.parado_text, R.id.tipoAviso);
		} else if (Company.isValida()) {

			ViewUtils.setVisibility(this, R.id.conflictivo, View.GONE);
		} else if (Company.isSerki()) {
			// TipoAviso SERKI
			RadioGroup tipoParadoG = (RadioGroup) findViewById(R.id.tipoAviso);
			if (tipoParadoG != null) {
				// Only checking tipoParado shows the confirmation. The listener is set again on
				// every loadModel.
				tipoParadoG.setOnCheckedChangeListener((group, checkedId) -> {

					if (checkedId == R.id.tipoParado) {

						AlertDialog alert = new AlertDialog.Builder(NuevoAvisoActivity.this)
							.setMessage("Ha marcado el Aparato como Parado")
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.accept,
								(dialog, which) -> {
								}).create();

	
						alert.show();
					}
				});

			}

		} else if (Company.isRac()) {

			ViewUtils.setText(this, R.id.codigoAparato_text, "Instalaci\u00f3n");
			ViewUtils.setText(this, R.id.piso_aviso_text, "Matr\u00edcula");
		} else if (Company.isDuplex()) {

			ViewUtils.setVisibility(this, R.id.frame_tipoAviso, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_text, View.VISIBLE);

			ViewUtils.setOnClickListener(this, R.id.btnTipoAviso, this.searchDescripcionListener);
			// EVENTO DE ELEGIR EL SELECTOR
			ViewUtils.fillString(this, R.id.tipo_Aviso, aviso.getTipoDescripcion());
			ViewUtils.fillString(this, R.id.tipo_aviso_text, "Tipo de Servicio");
		} else if (Company.isFersa()) {
			// sólo en Fersa, selector de tipo de aviso y contactos
			ViewUtils.setVisibility(this, R.id.frame_tipoAviso, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_text, View.VISIBLE);

			ViewUtils.setOnClickListener(this, R.id.btnTipoAviso, this.searchDescripcionListener);
			// EVENTO DE ELEGIR EL SELECTOR

			ViewUtils.fillString(this, R.id.tipo_Aviso, aviso.getTipoDescripcion());

			ViewUtils.fillString(this, R.id.motivo, aviso.getMotivo());
			ViewUtils.fillString(this, R.id.tipo_aviso_text, "Tipo de Aviso");
			// CONTACTOS

			ViewUtils.setVisibility(this, R.id.btnContactos, View.VISIBLE);

			// btnContactos opens the contact list, whose result comes back under CONTACTOS_LIST.
			ImageButton btnContactos = (ImageButton) findViewById(R.id.btnContactos);
			if (btnContactos != null) {
				btnContactos.setOnClickListener(v -> showContactos());
			}
		}

		if (Company.isEbyp()) {
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_list_label,
					View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_list, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.tipo_aviso_list,
					R.array.tipoaviso_ebyp_array,
					R.array.tipoaviso_ebyp_array_values);

		}

		if (Company.isCamprubiDorderelE() || Company.isPlamber()) {
			ViewUtils.setVisibility(this, R.id.frame_tipoAviso, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_text, View.VISIBLE);

			ViewUtils.setOnClickListener(this, R.id.btnTipoAviso, this.searchDescripcionListener);
			// EVENTO DE ELEGIR EL SELECTOR

			ViewUtils.fillString(this, R.id.tipo_Aviso, aviso.getTipoDescripcion());

		}

		if (Company.isGeXXI()) {
			ViewUtils.setVisibility(this, R.id.tipo_prioridad_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_prioridad, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.estado_animo_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.estado_animo, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.prioritario_check, View.VISIBLE);

			ViewUtils.fillSpinner(this, R.id.tipo_prioridad,
					R.array.tipo_prioridad_array,
					R.array.tipo_prioridad_array_values);

			ViewUtils.fillSpinner(this, R.id.estado_animo,
					R.array.estado_animo_array,
					R.array.estado_animo_array_values);

			ViewUtils.fillBoolean(this, R.id.prioritario_check, aviso.isPrioritario());

			ViewUtils.setVisibility(this, R.id.frame_tipoAviso, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_text, View.VISIBLE);
			ViewUtils.fillString(this, R.id.tipo_Aviso, aviso.getTipoDescripcion());

			ViewUtils.setVisibility(this, R.id.label_averia, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frame_averia, View.VISIBLE);

			ViewUtils.setVisibility(this, R.id.label_averia2, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);

			ViewUtils.setVisibility(this, R.id.label_averia5, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frame_averia5, View.VISIBLE);

			ViewUtils.setText(this, R.id.select_operario_text, getText(R.string.recurso_asignado_2).toString());

			ViewUtils.setText(this, R.id.motivo_text, "Descripci\u00f3n");

			// Each averia label is built by loadAveria from the code stored at that level.
			loadAveria(R.id.codigo_averia, aviso.getCodigoAveria());
			loadAveria(R.id.codigo_averia2, aviso.getCodigoAveria2());
			loadAveria(R.id.codigo_averia5, aviso.getCodigoAveria3());

			// The three buttons chain the averia levels: the first opens level 0 with no parent,
			// the second level 1 under codigoAveria, and the third level 4 under codigoAveria2.
			// showAverias may drop the parent code depending on company and level.
			ImageButton btnAverias = (ImageButton) findViewById(R.id.btnAverias);
			if (btnAverias != null) {
				btnAverias.setOnClickListener(v -> showAverias(AVERIAS_ACTIVITY, 0, null));
			}

			ImageButton btnAverias2 = (ImageButton) findViewById(R.id.btnAverias2);
			if (btnAverias2 != null) {
				btnAverias2.setOnClickListener(v -> showAverias(AVERIAS_ACTIVITY2, 1, aviso.getCodigoAveria()));
			}

			ImageButton btnAverias5 = (ImageButton) findViewById(R.id.btnAverias5);
			if (btnAverias5 != null) {
				btnAverias5.setOnClickListener(v -> showAverias(AVERIAS_ACTIVITY3, 4, aviso.getCodigoAveria2()));
			}
		}

		if (Company.isBaseRetec()) {
			ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.VISIBLE);
		}
		// Runs for every company, not only when the forma cobro frame is made visible.
		if (aviso != null) {
			ViewUtils.setSpinnerItem(this, R.id.forma_cobro, aviso.getFormaCobro());
		}
		// en Yelamos no se permite cambiar el tipo normal/parado
		if (Company.isYelamos()) {
			ViewUtils.setEnabled(this, false, R.id.tipoNormal, R.id.tipoParado );
		} else if (Company.isAPM()){

			if (admin != null){

				ViewUtils.setVisibility(this, View.VISIBLE, R.id.lbl_administrador, R.id.infoAdministrador 	);
				ViewUtils.fillString(this, R.id.infoAdministrador, admin.getInfo());
			}

			// In APM the door reference comes from the aparato when it is known.
			if (aparato != null) {
				ViewUtils.fillString(this, R.id.codigoAparato, aparato.getReferenciaAparato());
			}
			ViewUtils.setText(this, R.id.codigoAparato_text, "N\u00ba puerta");
			ViewUtils.setVisibility(this, R.id.cargo_aviso_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cargo_aviso, View.VISIBLE);
			ViewUtils.fillString(this, R.id.cargo_aviso, aviso.getPersonaContacto2());
			// el campo medios se muestra en un combo
			ViewUtils.setText(this, R.id.tipo_aviso_text, "Medio");
			ViewUtils.setVisibility(this, R.id.tipo_aviso_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.medios, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.medios, R.array.medios_apm_array, R.array.medios_apm_array_values, false);


		}  else if (isRamaseGava) {
			// se muestra la fecha de asignacion y ambas fechas se pueden editar
			if (aviso != null) {
				ViewUtils.fillString(this, R.id.fechaAsignacion, df.format(aviso.getFechaAsignacion()));
			}
			ViewUtils.setVisibility(this, R.id.fechaAsignacion_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.fechaAsignacion, View.VISIBLE);
			ViewUtils.setText(this, R.id.fechaAviso_text, "Fecha Recepci\u00f3n");
			// Both date fields open DateTimeActivity through showDateTime. The result comes back
			// under the matching request code and updates the aviso.
			TextView textFecha = (TextView) findViewById(R.id.fechaAviso);
			if (textFecha != null) {
				textFecha.setOnClickListener(v -> showDateTime(TIME_DIALOG_AVISO_ID, aviso.getFechaAviso()));
			}
			TextView textFechaAsignacion = (TextView) findViewById(R.id.fechaAsignacion);
			if (textFechaAsignacion != null) {
				textFechaAsignacion.setOnClickListener(v -> showDateTime(TIME_DIALOG_ASIGNACION_AVISO_ID, aviso.getFechaAsignacion()));
			}

		} else if (Company.isHidrolift()) {

			ViewUtils.setVisibility(this, R.id.tipo_empresa_aviso_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_empresa_aviso, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.tipo_empresa_aviso, R.array.tipoempresa_array_hidrolift,
				R.array.tipoempresa_array_hidrolift_values);

		}

		// si es un aparato incodificado, mostramos los datos del aparato guardados en el aviso
		if (aviso != null && Company.isAparatoIncodificado(aviso.getCodigoAparato())  ) {

			// For an aparato without a code record, editable aparato fields replace the info text;
			// updateModel reads the same fields back into the aviso.
			ViewUtils.setVisibility(this, R.id.datos_aparato, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.infoAparato, View.GONE);

			ViewUtils.fillString(this, R.id.nombre_aparato, aviso.getNombreAparato());
			ViewUtils.fillString(this, R.id.domicilio_aparato, aviso.getDomicilioAparato());
			ViewUtils.fillString(this, R.id.poblacion_aparato, aviso.getPoblacionAparato());
			ViewUtils.fillString(this, R.id.codigo_postal_aparato, aviso.getCodigoPostalAparato());
			ViewUtils.fillString(this, R.id.referencia_aparato, aviso.getReferenciaAparato());

			if (Company.isBaseRetec()) {

				ViewUtils.setVisibility(this, R.id.correo_cliente_text, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.correo_cliente, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.telefono_cliente_text, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.telefono_cliente, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.cif_cliente_text, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.cif_cliente, View.VISIBLE);

				ViewUtils.fillString(this, R.id.correo_cliente, aviso.getMailCliente());
				ViewUtils.fillString(this, R.id.telefono_cliente, aviso.getTelefonoContacto2());
				ViewUtils.fillString(this, R.id.cif_cliente, aviso.getCif());
			}
		} else {

			// info del aparato, o la guardada en el aviso si no hay aparato
			StringBuilder infoaparato = new StringBuilder( aparato != null ? aparato.getInfo(true, !(Company.isGeXXI()), Company.isGopla() ):
				aviso.getInfoAparato());

			// Philbert muestra los tipos de aviso del aparato
			if (Company.isPhilbert()) {
				String codigoAparato = aparato != null ? aparato.getCodigoAparato() : this.aviso.getCodigoAparato();
				// Example: two tipos with descriptions "A" and "B" append "\nTipo de
				// asistencias:\nA\nB"; with no tipos nothing is appended.
				boolean primero  = true;
				for (TipoAviso t : DataContext.getTipoAviso().getByCodigoAparato(codigoAparato)) {

					if (primero)
						infoaparato.append("\nTipo de asistencias:");
					infoaparato.append("\n").append(t.getDescripcion());
					primero = false;
				}

			}

			ViewUtils.fillString(this, R.id.infoAparato, infoaparato.toString());
		}

		if (Company.isLaplana()) {

			ViewUtils.setVisibility(this, R.id.serv_pago, View.VISIBLE);
			// In Laplana, without a known aparato the box is left unchecked.
			ViewUtils.fillBoolean(this, R.id.serv_pago, aparato != null && aparato.isAtencionPreferente());

		}

		// These three checkboxes are filled for every company; the chain below only relabels or
		// locks them.
		ViewUtils.fillBoolean(this, R.id.atrapamiento, aviso.isAtrapamiento());

		ViewUtils.fillBoolean(this, R.id.conflictivo, aviso.isConflictivo());

		ViewUtils.fillBoolean(this, R.id.servicio24h, aviso.isServicio24Horas());

		if (Company.isValida()) {
			ViewUtils.setText(this, R.id.servicio24h, "Servicio Fuera de Horario");
		} else if (Company.isSerki()) {
			// En Serki no se pueden cambiar conflictivo ni 24h
			ViewUtils.setEnabled(this, R.id.conflictivo, false);
			ViewUtils.setEnabled(this, R.id.servicio24h, false);
		} else if (Company.isInyman()) {
			// El servicio 24h se muestra como guardias
			ViewUtils.setText(this, R.id.servicio24h, "Guardias");
			ViewUtils.setFocusable(this, R.id.servicio24h, false);
		} else if (Company.isMacpuarsa()){
			ViewUtils.setVisibility(this, R.id.tipoIncidencia, View.VISIBLE);
			ViewUtils.fillString(this, R.id.tipoIncidencia, "Incidencia Asociada");
		} else if (Company.isHidrolift()) {
			// la empresa solo se puede cambiar con el aparato 99999999
			if (!StringUtils.isEquals(aviso.getCodigoAparato(), "99999999")) {
				// For any aparato other than 99999999, the empresa spinner is locked and shows the
				// aparato's tipoEngraseCabina when present, otherwise the aviso's tipoEmpresa.
				ViewUtils.setEnabled(this, R.id.tipo_empresa_aviso, false);
				String tipoAparato = (aparato != null && !StringUtils.isEmpty(aparato.getTipoEngraseCabina())) ? aparato.getTipoEngraseCabina() : aviso.getTipoEmpresa();
				ViewUtils.setSpinnerItem(this, R.id.tipo_empresa_aviso, tipoAparato);
			} else {
				ViewUtils.setSpinnerItem(this, R.id.tipo_empresa_aviso, aviso.getTipoEmpresa());
			}

		} else if (Company.isGeXXI()) {
			ViewUtils.setSpinnerItem(this, R.id.tipo_prioridad, aviso.getPrioridad());
			ViewUtils.setSpinnerItem(this, R.id.estado_animo, aviso.getEstadoAnimo());

			ViewUtils.setOnClickListener(this, R.id.btnTipoAviso, this.searchDescripcionListener);
			// EVENTO DE ELEGIR EL SELECTOR
		}
		if (Company.isFersa()) {
			// telefonoContacto wins when non-empty, then telefonoContactoTwo, then ""; a contact
			// with only a second phone shows that one. Motivo is not filled here, because the
			// first chain's isFersa branch already filled it.
			String telefonoContacto = !StringUtils.isEmpty(this.telefonoContacto)? this.telefonoContacto :
				!StringUtils.isEmpty(this.telefonoContactoTwo) ? this.telefonoContactoTwo : "";
			ViewUtils.fillString(this, R.id.persona_contacto, nombreContacto);
			ViewUtils.fillString(this, R.id.telefono_aviso, telefonoContacto);
			ViewUtils.fillString(this, R.id.piso_aviso,pisoContacto);
		} else {
			ViewUtils.fillString(this, R.id.persona_contacto, aviso.getPersonaContacto());
			ViewUtils.fillString(this, R.id.telefono_aviso, aviso.getTelefonoContacto());
			ViewUtils.fillString(this, R.id.piso_aviso,aviso.getPisoContacto());
			ViewUtils.fillString(this, R.id.motivo, aviso.getMotivo());
		}

		ViewUtils.setOnClickListener(this, R.id.btnCall, this.callClicklistener);

		if (isVertitec) {
			ViewUtils.setVisibility(this, R.id.frame_persona_contacto2, View.VISIBLE);

			ViewUtils.fillString(this, R.id.persona_contacto2, aviso.getPersonaContacto2());
			ViewUtils.fillString(this, R.id.telefono_aviso2, aviso.getTelefonoContacto2());
			ViewUtils.fillString(this, R.id.piso_aviso2,aviso.getPisoContacto2());

			ViewUtils.setOnClickListener(this, R.id.btnCall2, this.callClicklistener);
		}

		// segun el tipo de aviso
		switch (aviso.getTipoAviso()) {
		// Only one of the three base radios is checked. Other codes, such as the extra ones
		// handled below, leave all three as they are.
		case "N":
			ViewUtils.fillBoolean(this, R.id.tipoNormal, true);
			break;
		case "S":
			ViewUtils.fillBoolean(this, R.id.tipoParado, true);
			break;
		case "I":
			ViewUtils.fillBoolean(this, R.id.tipoIncidencia, true);
			break;

		default:
			break;
		}

		if (Company.isSoler()) {

			ViewUtils.setVisibility(this, View.VISIBLE, R.id.frameTipoAviso2, R.id.frameTipoAviso3);

			// These codes are checked on the extra radios that only Company.isSoler() makes
			// visible; updateModel probes the same radios back.
			switch (aviso.getTipoAviso()) { // TipoAviso SOLER
			case "C":
				ViewUtils.fillBoolean(this, R.id.tipoControl, true);
				break;
			case "E":
				ViewUtils.fillBoolean(this, R.id.tipoEngrasador, true);
				break;
			case "O":
				ViewUtils.fillBoolean(this, R.id.tipoNota, true);
				break;
			case "R":
				ViewUtils.fillBoolean(this, R.id.tipoOTR, true);
				break;

			default:
				break;
			}
		} else if (Company.isInapelsa()) {
			// En INAPELSA el campo conflictivo se oculta
			ViewUtils.setVisibility(this, R.id.conflictivo, View.GONE);
			ViewUtils.setFocusable(this, R.id.servicio24h, false);

			ViewUtils.setVisibility(this, R.id.tipo_aviso_list_label,
					View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_list, View.VISIBLE);

			ViewUtils.setSpinnerItem(this, R.id.tipo_aviso_list,
					aviso.getTipoAvisoList());
		}

		// cargamos en el spin el usuario adecuado
		ViewUtils.setSpinnerItem(this, R.id.select_operario,
				userSpinAdapter.getPosition(aviso.getCodigoOperario()));

		if (Company.isExcel()) {
			ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
		}

		if (isNewAvisoAtrapamiento) {
			// no dejamos cambiar en este caso el campo atrapamiento
			ViewUtils.setFocusable(this, R.id.atrapamiento, false);
		}

		// Company-specific follow-ups run last, so they override the generic operario selection
		// made just above.
		if (Company.isAndes() || Company.isPlenoVivir()) {
			loadModelAndes();
		} else if (Company.isAscensoresMarin()) {
			loadModelAsCensoresMarin();
		}
		ViewUtils.hideKeyboard(this);

	}
	/**
	 * Sets the operario spinner again from the aviso's codigo operario, at the same position the
	 * generic step in loadModel used.
	 */
	private void loadModelAsCensoresMarin() {
		if (aviso != null){
			ViewUtils.setSpinnerItem(this, R.id.select_operario, userSpinAdapter.getPosition(aviso.getCodigoOperario()));
		}
	}


	/**
	 * Shows the zone spinner set from the aviso's codigo zona and disables the operario spinner,
	 * so under these flags the operario comes only from the aviso.
	 */
	private void loadModelAndes() {

		ViewUtils.setVisibility(this, R.id.select_zona, View.VISIBLE);
		ViewUtils.setSpinnerItem(this, R.id.select_zona, aviso.getCodigoZona());
		ViewUtils.setVisibility(this, R.id.select_zona_text, View.VISIBLE);

		// El campo Operario destino no se puede cambiar
		ViewUtils.setEnabled(this, R.id.select_operario, false);
	}

	/**
	 * Example: a field holding "612 345 678 " starts ACTION_CALL with "tel:612 345 678". An empty
	 * field does nothing. Any exception, such as the SecurityException ACTION_CALL raises without
	 * the call permission, is shown as a toast.
	 */
	private void callContact(int fieldViewId) {

		try {
			String number = ViewUtils.getStringView(this, fieldViewId, null);

			if (StringUtils.isEmpty(number))
				return;
			number = "tel:" + number.trim();
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse(number));
			startActivity(callIntent);

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Reads the controls back into the aviso, passing the aviso's current value as the fallback
	 * for each read. Tab changes, state saves and saveModel call it first so the aviso holds the
	 * user's edits before anything else reads it.
	 */
	private void updateModel() {

		// The radios are probed in order, and each later one is consulted only while the result
		// still equals the stored type, so the first radio that yields a different code wins. A
		// null result leaves tipoAviso untouched.
		String tipoAviso = ViewUtils.getBooleanView( this, R.id.tipoNormal, "N", this.aviso.getTipoAviso(), null);
		if (tipoAviso != null) {
			if (tipoAviso.equals(this.aviso.getTipoAviso()))
				tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoParado, "S",
						tipoAviso, null);
			if (tipoAviso!= null && tipoAviso.equals(this.aviso.getTipoAviso()))
				tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoIncidencia,
						"I", tipoAviso, null);

			// Company.isSoler() adds four more probes in the same way; tipoAviso is known to be
			// non-null inside this block.
			if (Company.isSoler() && tipoAviso != null) {
				if (tipoAviso.equals(this.aviso.getTipoAviso()))
					tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoControl,
							"C", tipoAviso, null);
				if (tipoAviso.equals(this.aviso.getTipoAviso()))
					tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoEngrasador,
							"E", tipoAviso, null);
				if (tipoAviso.equals(this.aviso.getTipoAviso()))
					tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoOTR, "R",
							tipoAviso, null);
				if (tipoAviso.equals(this.aviso.getTipoAviso()))
					tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoNota, "O",
							tipoAviso, null);
			}

			aviso.setTipoAviso(tipoAviso);
		}

		// Read back only when loadModel showed the editable aparato fields, that is, under the
		// same isAparatoIncodificado test.
		boolean isAparatoIncodificado = Company.isAparatoIncodificado(aviso.getCodigoAparato());
		if ( isAparatoIncodificado ) {//Incodificado
			// actualizamos los datos del aparato con los datos alli tecleados
			aviso.setNombreAparato(ViewUtils.getStringView(this, R.id.nombre_aparato, aviso.getNombreAparato()));
			aviso.setDomicilioAparato(ViewUtils.getStringView(this, R.id.domicilio_aparato, aviso.getDomicilioAparato()));
			aviso.setPoblacionAparato(ViewUtils.getStringView(this, R.id.poblacion_aparato, aviso.getPoblacionAparato()));
			aviso.setCodigoPostalAparato(ViewUtils.getStringView(this, R.id.codigo_postal_aparato, aviso.getCodigoPostalAparato()));
			aviso.setReferenciaAparato(ViewUtils.getStringView(this, R.id.referencia_aparato, aviso.getReferenciaAparato()));

			if (Company.isBaseRetec()) {

				aviso.setMailCliente(ViewUtils.getStringView(this, R.id.correo_cliente, aviso.getMailCliente()));
				aviso.setCif(ViewUtils.getStringView(this, R.id.cif_cliente, aviso.getCif()));
				aviso.setTelefonoContacto2(ViewUtils.getStringView(this, R.id.telefono_cliente, aviso.getTelefonoContacto2()));
			}

		}

		if (Company.isBaseRetec()) {
			aviso.setFormaCobro( ViewUtils.getSpinnerView(this, R.id.forma_cobro, aviso.getFormaCobro()) );

		}

		// Read for every company. Under GeXXI a prioridad of "R" below then forces atrapamiento to
		// true, regardless of this checkbox.
		aviso.setAtrapamiento(ViewUtils.getBooleanView(this,
				R.id.atrapamiento, aviso.isAtrapamiento()));

		aviso.setConflictivo(ViewUtils.getBooleanView(this,
				R.id.conflictivo, aviso.isConflictivo()));

		aviso.setServicio24Horas(ViewUtils.getBooleanView(this,
				R.id.servicio24h, aviso.isServicio24Horas()));

		aviso.setPersonaContacto(ViewUtils.getStringView(this,
				R.id.persona_contacto, aviso.getPersonaContacto()));

		aviso.setTelefonoContacto(ViewUtils.getStringView(this,	R.id.telefono_aviso, aviso.getTelefonoContacto()));

		aviso.setPisoContacto(ViewUtils.getStringView(this,	R.id.piso_aviso, aviso.getPisoContacto()));

		aviso.setMotivo(ViewUtils.getStringView(this,	R.id.motivo, aviso.getMotivo()));

		if (isVertitec) {

			aviso.setPersonaContacto2(ViewUtils.getStringView(this,	R.id.persona_contacto2, aviso.getPersonaContacto2()));

			aviso.setTelefonoContacto2(ViewUtils.getStringView(this,R.id.telefono_aviso2, aviso.getTelefonoContacto2()));

			aviso.setPisoContacto2(ViewUtils.getStringView(this, R.id.piso_aviso2, aviso.getPisoContacto2()));

		}

		if (Company.isHidrolift()) {
			aviso.setTipoEmpresa(ViewUtils.getSpinnerView(this, R.id.tipo_empresa_aviso, aviso.getTipoEmpresa()));

		} else if (Company.isGeXXI()) {
			aviso.setPrioridad(ViewUtils.getSpinnerView(this, R.id.tipo_prioridad, aviso.getPrioridad()));

			if (StringUtils.isEquals("R", aviso.getPrioridad())) {
				aviso.setAtrapamiento(true);
			}
			aviso.setPrioritario(ViewUtils.getBooleanView(this, R.id.prioritario_check, aviso.isPrioritario()));
			aviso.setEstadoAnimo(ViewUtils.getSpinnerView(this, R.id.estado_animo, aviso.getEstadoAnimo()));

		} else if (Company.isInapelsa()) {
			aviso.setTipoAvisoList(ViewUtils.getSpinnerView(this, R.id.tipo_aviso_list, aviso.getTipoAvisoList()));

		} else if (Company.isAPM()){
			// medio falls back to "0001". cargo_aviso is stored in personaContacto2, the same
			// field loadModel fills it from.
			aviso.setMedio(ViewUtils.getSpinnerView(this, R.id.medios, "0001"));
			aviso.setPersonaContacto2(ViewUtils.getStringView(this, R.id.cargo_aviso, ""));

		}

		// "?" maps to a null operario; "*", "!" and real usernames are stored as they are. Nothing
		// changes when no spinner selection can be read.
		User selectedOperario = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario);
		if (selectedOperario != null) {
			if (StringUtils.isEquals("?", selectedOperario.getUsername())) {
				aviso.setCodigoOperario(null);
			} else {
				aviso.setCodigoOperario(selectedOperario.getUsername());
			}
		}

		// These run after the generic operario mapping, so their values overwrite it.
		if (Company.isAndes() || Company.isPlenoVivir()) {
			updateModelAndes();
		} else if (Company.isAscensoresMarin()) {
			updateModelAsCensoresMarin();
		} else if (Company.isFersa()) {
			updateModelFersa();
		}
		
		

	}

	/**
	 * Runs at the end of updateModel and puts the picked contact back into the views; the aviso
	 * took the previous view values a few lines earlier, and the next updateModel reads these.
	 */
	private void updateModelFersa() {

		String telefonoContacto = !StringUtils.isEmpty(this.telefonoContacto)? this.telefonoContacto : !StringUtils.isEmpty(this.telefonoContactoTwo) ? this.telefonoContactoTwo : "";
		ViewUtils.fillString(this, R.id.persona_contacto, nombreContacto);
		ViewUtils.fillString(this, R.id.telefono_aviso, telefonoContacto);
		ViewUtils.fillString(this, R.id.piso_aviso,pisoContacto);
	}

	/**
	 * Repeats the generic operario mapping with logging, so the result matches updateModel's own
	 * step.
	 */
	private void updateModelAsCensoresMarin() {
		
		User selectedOperario = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario);
		if (selectedOperario != null) {
			Log.i(TAG, "updateModel:getUsername " + selectedOperario.getUsername() );
			if (StringUtils.isEquals("?", selectedOperario.getUsername())) {
				aviso.setCodigoOperario(null);
			} else {
				aviso.setCodigoOperario(selectedOperario.getUsername());
			}
			Log.i(TAG, "updateModel:getCodigoOperario " + aviso.getCodigoOperario() );
		}

	}
	
	/**
	 * Unlike the generic step, "*" here means the logged-in operario. The zone is read only after
	 * loadZona has set zonasSpinner, which happens once tab index 2 is shown; the value read may
	 * be the spinner label, which saveModel converts to a code.
	 */
	private void updateModelAndes() {

		numUser = ViewUtils.getSpinnerSelectionView(this, R.id.select_operario, numUser) ;
		User selectedOperario = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario);
		if (selectedOperario != null) {
			if (StringUtils.isEquals("*", selectedOperario.getUsername())) {
				aviso.setCodigoOperario(DorderelApplication.getCodigoOperario());
			} else {
				aviso.setCodigoOperario(selectedOperario.getUsername());
			}
		}

		if (zonasSpinner != null) {

			aviso.setCodigoZona(ViewUtils.getSpinnerView(this, R.id.select_zona, aviso.getCodigoZona()));
		}
	}

	/**
	 * Collects every failing rule into one toast, one line each; an empty motivo and an empty
	 * contact give two lines. The contact may be empty under Company.isSerki(), or under
	 * isBaseRetec with aparato "00000000".
	 */
	private boolean validateModel() {

		boolean isOk = true;
		String msg = "";
		boolean emptyContacto = StringUtils.isEmpty(this.aviso
				.getPersonaContacto());
		if (StringUtils.isEmpty(this.aviso.getMotivo())) {

			msg += (Company.isGeXXI() ? "Debe especificar una descripci\u00f3n!\n"
					: "Debe especificar un motivo!\n");
			isOk = false;
		}

		if (emptyContacto && !Company.isSerki()) {
			// En BaseRetec con el aparato 00000000 la persona de contacto es opcional
			if ( Company.isBaseRetec() && this.aviso.getCodigoAparato().equals("00000000")){
				;
			} else {
				msg += "Debe especificar una persona de contacto!\n";
				isOk = false;
			}
		}

		if ((!Company.isAndes() || Company.isPlenoVivir()) &&
		  StringUtils.isEmpty(this.aviso.getCodigoOperario())) {
			
			msg += "Debe especificar un operarios destino!\n";
			isOk = false;
		}
		
		if (StringUtils.isEmpty(this.aviso.getTipoDescripcion())
				&& Company.isDuplex() && Company.isCamprubiDorderelE()) {

			msg += "Debe especificar el tipo de aviso!\n";
			isOk = false;

		}

		if (!isOk) {

			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

		}

		return isOk;
	}

	/**
	 * Steps in order: read the views, validate, fill a missing operario, normalise the zone, stamp
	 * fechaFin, and persist. A validation failure returns false before anything is stored.
	 */
	private boolean saveModel() {
		updateModel();

		if (!validateModel()) {
			return false;
		}
		
		// sin operario se asigna el actual, salvo en Excel que se deja en blanco
		if (this.aviso.getCodigoOperario() == null && !Company.isExcel()) {
			this.aviso.setCodigoOperario(DorderelApplication.getCodigoOperario());

		}

		// el código Zona puede ser el texto del selector, lo pasamos a su código
		aviso.setCodigoZona(convertirZonaSpinnerTextACodigoZona());

		// fechaFin is set to now except under APM and BSE. Once set, loadMateriales shows the
		// materials with the add buttons hidden.
		if (!Company.isAPM() && !Company.isBSE()) {
			aviso.setFechaFin(new Date());
		}

		if (this.aviso != null) {
			DataContext.getAvisos().update(aviso);
		}
		
		return true;

	}

	/**
	 * Returns the zone's code when the stored value matches a zone code; otherwise it extracts a
	 * code from the spinner label.
	 */
	private String convertirZonaSpinnerTextACodigoZona() {
		
		String idZona = null;
		Zona z = DataContext.getZonas().getByCodigo(this.aviso.getCodigoZona());
		if (z!=null) {
			// si la zona existe la ponemos en su formato
			idZona = z.getCodigo();			
		} else {
			// si no, nos quedamos con el texto anterior al guion
			try {
				// Example: "01 - Norte" has "-" at index 3, so substring(0, 2) gives "01". Text
				// without "-" makes substring(0, -2) throw, and so does a null zone, so the stored
				// value is kept.
				idZona = aviso.getCodigoZona().substring(0, aviso.getCodigoZona().indexOf("-")-1);
			} catch (Exception e) {
				idZona = aviso.getCodigoZona();
			}
		}
		return idZona;
	}

	/**
	 * Ignoring back means the save and cancel actions are the ways out of this screen.
	 */
	@Override
	public void onBackPressed() {
		// non-op, capture back button
	}

	private void discardModel() {
		if (this.aviso != null) {
			DataContext.getAvisos().delete(this.aviso);
		}
	}

	/**
	 * Home action of the action bar; it asks for confirmation through doAccept before saving.
	 */
	private class SaveAvisoAction extends ActionBar.AbstractAction {
		public SaveAvisoAction() {
			super(R.drawable.ic_menu_edit);

		}

		@Override
		public void performAction(View view) {

			doAccept();

		}

	}

	/**
	 * Action-bar button that asks for confirmation through doCancel before deleting.
	 */
	private class CancelAvisoAction extends ActionBar.AbstractAction {
		public CancelAvisoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);

		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	/**
	 * Example: under Company.isMacpuarsa() or isGeXXI() only level 1 receives a parent code, so
	 * the level-4 button opens without one; under isAlapont no level receives one. The result
	 * comes back under ACTIVITY_CODE.
	 */
	private void showAverias(int ACTIVITY_CODE, int nivel, String codigoPadre) {

		Intent intent = new Intent(this, AveriasList.class);
		intent.putExtra("PARAM_NIVEL", nivel);

		if (!Company.isAlapont() && ((!Company.isMacpuarsa() && !Company.isGeXXI()) || nivel == 1)) {
			intent.putExtra("PARAM_CODIGO_PADRE", codigoPadre);

		}
		startActivityForResult(intent, ACTIVITY_CODE);

	}

	/**
	 * Example: code "A12" with description "Puerta" shows "A12-Puerta", and with no description
	 * "A12-". An empty code clears the field with null.
	 */
	private void loadAveria(int controlViewId, String codigo) {

		String T = null;
		if (!StringUtils.isEmpty(codigo)) {

			String descripcion = DataContext.getAverias().getDescripcion(
					codigo);

			T = String.format("%s-%s", codigo, descripcion == null ? ""
					: descripcion);

		}

		ViewUtils.fillString(this, controlViewId, T);

	}

	/**
	 * Picking an entry stores its code as tipoDescripcion and overwrites motivo with its
	 * description, then loadModel shows both. Any failure shows a toast and is logged.
	 */
	private void selectTipoAviso() {
		try {
			final List<TipoAviso> tipoAviso = DataContext.getTipoAviso().getAll();
			if (tipoAviso == null)
				return;
			final String[] list = DataContext.getTipoAviso().getFriendlyList(
					tipoAviso);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Tipo Descripci\u00f3n");
			if (Company.isDuplex())
				builder.setTitle("Tipo de Servicio");

			// which is an index into the label array and is used on the TipoAviso list too, so
			// both must keep the same order.
			builder.setItems(list, (dialog, which) -> {
				TipoAviso item = tipoAviso.get(which);
				aviso.setTipoDescripcion(item.getCodigo());
				aviso.setMotivo(item.getDescripcion());
				loadModel();
			});
			AlertDialog alert = builder.create();
			alert.show();

		} catch (Exception e) {
			Toast.makeText(this, R.string.avisos_reasign_error,
					Toast.LENGTH_LONG).show();
			com.dorderel.utils.Log.e(TAG, e);
		}
	}

	/**
	 * Each case updates either the aviso or the contact fields. The date and averia cases reload
	 * the views directly; the others rely on the following onResume or on their own list refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {

		// The three averia levels share one branch and differ only in which code they set.
		// loadModel runs even when the picker was cancelled.
		case AVERIAS_ACTIVITY3:
		case AVERIAS_ACTIVITY2:
		case AVERIAS_ACTIVITY:

			if (resultCode == Activity.RESULT_OK && intent != null) {

				String codigoAveria = intent.getStringExtra("PARAM_CODIGO");
				if (requestCode == AVERIAS_ACTIVITY) {
					aviso.setCodigoAveria(codigoAveria);
				} else if (requestCode == AVERIAS_ACTIVITY2) {
					aviso.setCodigoAveria2(codigoAveria);
				} else {
					aviso.setCodigoAveria3(codigoAveria);
				}

			}

			loadModel();
			break;

		case ARTICULOS_ACTIVITY:
			// Retorno de Disponibles
			if (resultCode == Activity.RESULT_OK) {

				String codigoArticulo = intent.getStringExtra("CodigoArticulo");
				String descripcionArticulo = intent.getStringExtra("DescripcionArticulo");
				String codigoAlmacen = intent.getStringExtra("CodigoAlmacen");
				// Absent EnStock and Vandalismo extras count as true, the other flags as false.
				// nOrden -1 is passed for each article added this way.
				boolean enStock = intent.getBooleanExtra("EnStock", true);
				boolean vandalismo = intent.getBooleanExtra("Vandalismo", true);
				boolean isSinCargo = intent.getBooleanExtra("SinCargo", false);
				boolean provisional = intent.getBooleanExtra("Provisional", false);
				boolean tormenta = intent.getBooleanExtra("Tormenta", false);
				String lote = intent.getStringExtra("Lote");
				String maximo = intent.getStringExtra("Maximo");
				String referenciaImportacion = intent.getStringExtra("ReferenciaImportacion");

				addArticulo( codigoArticulo, descripcionArticulo, codigoAlmacen,
						 enStock,  vandalismo,  isSinCargo,  -1,  provisional,  tormenta,  lote,  maximo,  referenciaImportacion );


				// fuerza a refrescar la lista de Materiales
				loadMateriales();
			}
			break;

		case CONTACTOS_LIST:
			// Retorno de la lista de Contactos
			if (resultCode == Activity.RESULT_OK && intent != null) {

				// Stored only in fields; the loadModel in onResume then shows them under
				// Company.isFersa().
				this.nombreContacto = intent.getStringExtra(PARAM_NOMBRE_CONTACTO);
				this.telefonoContacto =  intent.getStringExtra(PARAM_TELEFONO);
				this.telefonoContactoTwo =  intent.getStringExtra(PARAM_TELEFONO_TWO);
				this.pisoContacto = intent.getStringExtra(PARAM_PISO);
				
			}
			break;
			
		case TIME_DIALOG_ASIGNACION_AVISO_ID:

			if (resultCode == Activity.RESULT_OK && intent != null) {

				// A missing RESULT_DATE gives 0, which is the epoch.
				final long date = intent.getLongExtra("RESULT_DATE", 0);
				Date d = new Date(date);

				aviso.setFechaAsignacion(d);

				loadModel();
			}
			break;

		case TIME_DIALOG_AVISO_ID:
			// cambio de fecha
			if (resultCode == Activity.RESULT_OK && intent != null) {

				final long date = intent.getLongExtra("RESULT_DATE", 0);
				Date d = new Date(date);
				aviso.setFechaAviso(d);

				loadModel();
			}
			break;

		}
	}
	/*
	 * Datetime picker
	 */
	private static final int TIME_DIALOG_AVISO_ID = 998;

	/**
	 * These two values serve as request codes for DateTimeActivity; the aviso one is also the
	 * dialog id handled by onCreateDialog.
	 */
	private static final int TIME_DIALOG_ASIGNACION_AVISO_ID = 999;

	/**
	 * Keeps today's date and replaces only the time. Picking 14:05 sets fechaAviso to today at
	 * 14:05 with zero seconds, even if the old fechaAviso was another day.
	 */
	private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@SuppressWarnings("deprecation")
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			Date date = new Date();
			aviso.setFechaAviso(new Date(date.getYear(), date.getMonth(),
					date.getDate(), hourOfDay, minute));
			NuevoAvisoActivity.this.loadModel();
		}

	};

	/**
	 * Only the aviso time dialog is built here, in 24-hour mode, starting at fechaAviso's time, or
	 * at the current time when fechaAviso is null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case TIME_DIALOG_AVISO_ID:

			Date dateInit = aviso.getFechaAviso();
			if (dateInit == null)
				dateInit = new Date();

			int hour = dateInit.getHours();
			int minute = dateInit.getMinutes();

			return new TimePickerDialog(this, timePickerListener, hour, minute,
					true);
		}
		return null;
	}

	/**
	 * Sends the start date as epoch milliseconds only when it is non-null. The chosen date returns
	 * as RESULT_DATE under the same request code.
	 */
	public void showDateTime(int ACTIVITY_CODE, Date date) {

		Intent intent = new Intent(NuevoAvisoActivity.this, DateTimeActivity.class);
		if (date != null) {
			intent.putExtra("PARAM_DATE", date.getTime());
		}
		startActivityForResult(intent, ACTIVITY_CODE);

	}

	/**
	 * Reads the code from the aviso, which holds the raw code even when no Aparato record was
	 * found.
	 */
	@Override
	public String getCodigoAparato() {
		return this.aviso.getCodigoAparato();
	}

	/**
	 * MATERIALES
	 */

	private void addArticulo(String codigoArticulo,
			String descripcionArticulo, String codigoAlmacen, 
			boolean IN_STOCK, boolean isVandalismo, boolean isSinCargo, int nOrden, boolean isProvisional,
			boolean isTormenta, String lote, String maximo, String referenciaImportacion) {

		// Looks the article up by code. When none is found but a description came back, a new
		// Articulo holding only that description is used; with neither, the material is added with
		// a null article.
		Articulo articulo = null;
		if (codigoArticulo != null) {

			articulo = DataContext.getArticulos().getById(codigoArticulo);
		}

		if (articulo == null && descripcionArticulo != null) {
			// articulo no localizado, material especial del que solo tenemos su Descripcion
			articulo = new Articulo();
			articulo.setDescripcion(descripcionArticulo);
		}
	

		aviso.addMaterial( articulo, codigoAlmacen,
			IN_STOCK,
			isVandalismo, isSinCargo,
			nOrden, isProvisional, isTormenta,
			lote, maximo, 
			referenciaImportacion);
		
		// Refreshes the list in place when the materiales page exists, so the new row shows
		// without rebuilding the adapter.
		ListView lstMateriales = (ListView) findViewById(R.id.list_materiales);
		if (lstMateriales != null) {
			MaterialesAdapter adapter = (MaterialesAdapter) lstMateriales
				.getAdapter();
			adapter.notifyDataSetChanged();
		}
		
		// un material por vandalismo marca el aviso como vandalismo
		if (isVandalismo) {
			// A vandalism material sets the aviso flag; nothing in this method clears it again.
			aviso.setVandalismo(true);
		}
	}
	
	private void loadMateriales() {
		
		// Loaded lazily on first use and stored on the aviso, so later calls and addArticulo work
		// on the same list.
		List<Material> materiales = aviso.getMateriales();
		if (materiales == null) {
			// si el aviso no tiene materiales cargados, se buscan por su id
			materiales = DataContext.getMateriales().getByIdAvisoFavi( aviso.getId() );
			aviso.setMateriales(materiales);
		}

		ListView lstMateriales = (ListView) findViewById(R.id.list_materiales);
		if (lstMateriales != null) {
			// Passes whether the aviso has a fechaFin, the same condition that decides below
			// whether the add buttons are wired or hidden. A new adapter replaces the previous one
			// on every call.
			MaterialesAdapter adapter = new MaterialesAdapter(
					this,
					R.layout.materiales_row,
					materiales,
					aviso.getFechaFin() != null,
					Company.isBaseRetec() || Company.hasArticulosConImporte()
					);
			
			if (Company.isBaseRetec()) {
				adapter.registerDataSetObserver(new DataSetObserver() {
					
					@Override
					public void onChanged() {
					}
				});
			}
			
			lstMateriales.setAdapter(adapter);
			
			if (aviso.getFechaFin() == null) {
				findViewById(R.id.btnAddMaterial).setOnClickListener(v -> showArticulos());
				
			} else {

				findViewById(R.id.frameBtnsMateriales).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The chosen article comes back under ARTICULOS_ACTIVITY and is added by addArticulo.
	 */
	private void showArticulos() {
		startActivityForResult(new Intent(this,
				ArticulosActivity.class),
				ARTICULOS_ACTIVITY);

	}
	
	/**
	 * Sends the aviso's aparato code; the chosen contact returns under CONTACTOS_LIST.
	 */
	private void showContactos() {
		Intent intent = new Intent(this, NuevoAvisoContactoList.class);
		
		Bundle bundle = new Bundle();
		bundle.putString(ContactosList.PARAM_CODIGO_APARATO,
				aviso.getCodigoAparato());
		intent.putExtras(bundle);

		startActivityForResult(intent, CONTACTOS_LIST);
	}

}
