/*
 * Edits one expense record (Gasto) across two swipeable pages: an edit form and a photo grid.
 * onCreate takes the Gasto from saved state, then from the intent extras, or creates and stores a
 * new one, optionally linked to a work order through a work-order line. loadModel copies the Gasto
 * into the views and wires the buttons, and updateModel copies the edited views back into it;
 * updateModel runs before page changes, before state is saved and before saving. Child activities
 * (concept list, work-order picker, date picker, camera, gallery, barcode scanner, photo notes)
 * report back through onActivityResult, which changes the Gasto and reloads the views. The isNew
 * flag decides editability: only a new record gets enabled controls, the picker and photo buttons,
 * and the vehicle-spinner listener.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.models.Foto;
import com.dorderel.models.Gasto;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Sesion;
import com.dorderel.models.Vehiculo;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowOnlineAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

public class GastosActivity extends Activity {

	private static final String TAG = "GastosActivity";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. They share
	 * one switch with IntentIntegrator.REQUEST_CODE, so all of them must stay distinct or the
	 * switch will not compile.
	 */
	private static final int CONCEPTOS_ACTIVITY = 1;
	private static final int SELECT_OT_ACTIVITY = 2;

	/**
	 * Used as the request code for DateTimeActivity, which returns the chosen time in the
	 * RESULT_DATE extra.
	 */
	private static final int TIME_DIALOG_FECHA = 900;

	private static final int OBSERVACIONES_FOTO_ACTIVITY = 10;

	/**
	 * These two arrays are parallel: index 0 is the edit form and index 1 the photo grid.
	 * onPageSelected treats page 1 as the photo page, so the order must not change.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {R.layout.gastos_edit, R.layout.fotos_list};
	private static final int[] CONTENT_TITLES = new int[] {R.string.gasto, R.string.fotos};

	/**
	 * Intent extra keys read in onCreate. PARAM_ID is also the key for the record id in the saved
	 * instance state.
	 */
	public static final String PARAM_IDREL = "PARAM_IDREL";
	public static final String PARAM_TIPO = "PARAM_TIPO";
	public static final String PARAM_ID = "ID";

	private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
	private static final String PARAM_PHOTO_URI = "PARAM_PHOTO_URI";

	private static final int SELECT_IMAGE_ACTIVITY = 99;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;

	/**
	 * The record being edited. It is non-null once onCreate has run, because a new one is created
	 * whenever none could be loaded.
	 */
	private Gasto gasto;
	/**
	 * Work order linked to the gasto, used to show its info text. It stays null while no order is
	 * linked.
	 */
	private OrdenTrabajo orden;
	private boolean isNew;
	/**
	 * File URI the camera writes to. It is set before the capture intent starts and kept in saved
	 * state, because the camera result is read from this field rather than from the returned
	 * intent.
	 */
	private Uri photoFileUri;
	/**
	 * Index of the page currently shown. The vehicle spinner listener only copies the matricula
	 * while this is 0, the edit form.
	 */
	private int pos = 0;

	/**
	 * Becomes true once the vehicle spinner reports a selection. While it is false, loadModel may
	 * preselect a default vehicle under one of the Company branches.
	 */
	private boolean modificado = false;

	/**
	 * Spinner labels and the vehicle list behind them. getMatriculaVehiculo maps a selected label
	 * back to a code by searching this list.
	 */
	private String[] vehiculosArray;
	private List<Vehiculo> vehiculosList;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_tabs);

		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.gasto);
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		if (Company.isBeltran() || Company.isRuiz()) {
			actionBar.addAction(new ShowOnlineAction(this,"/mobile/App?name=Gastos&CodigoOperario=" + DorderelApplication.getCodigoOperario()));
		}
		actionBar.addAction(new CancelGastoAction());

		ViewsAdapter adapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		// loadModel looks its views up by id, so it can only run once the adapter has inflated the
		// page views.
		adapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int pos) {
				// An existing gasto is shown read-only: every control on each page is disabled.
				if (!isNew) ViewUtils.enableControls(view, false);
			}
		});

		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		// The limit equals the page count, so both pages stay inflated. This lets updateModel read
		// the edit form while the photo page is showing.
		pager.setOffscreenPageLimit(adapter.getCount());
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int id) {
				// updateModel runs before pos changes, so edits on the page being left are kept.
				// The photo grid is only bound when its page, index 1, is selected.
				updateModel();
				pos=id;
				loadModel();
				if (id==1) loadFotos();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		// Saved state is read before the intent, and the intent's PARAM_ID is used only when gasto
		// is still null. A recreated activity therefore keeps the record it already had.
		if (savedInstanceState!=null)
		{
			photoFileUri = savedInstanceState.getParcelable(PARAM_PHOTO_URI);

			if (savedInstanceState.containsKey(PARAM_ID))
			{
				gasto = DataContext.getGastos().getById(savedInstanceState.getInt(PARAM_ID));

				// If the key is absent, the current value of isNew is kept, which is false at this
				// point.
				isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
			}
		}

		String tipo = null;
		int idrel = 0;

		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				if (gasto==null && bundle.containsKey(PARAM_ID))
					gasto = DataContext.getGastos().getById(bundle.getInt(PARAM_ID));

				tipo = bundle.getString(PARAM_TIPO);
				idrel = bundle.getInt(PARAM_IDREL);
			}
		}

		// The |= means a record is new if saved state said so, or if no record could be loaded.
		isNew |= (gasto==null);

		// A fresh record is stored right away. If the user cancels, discardModel deletes it again.
		if (gasto == null)
		{
			gasto = new Gasto();
			gasto.setCodigoOperario(DorderelApplication.getCodigoOperario());
			gasto.setFecha(new Date());
			gasto.setCantidad(1.0);
			if (!StringUtils.isEmpty(tipo))
			{
				gasto.setTipo(tipo);
				gasto.setIdRel(idrel);

				// For type "O", idrel is the id of a work-order line, and that line's order fills
				// the four OT fields. If no line is found, the gasto stays unlinked.
				if (StringUtils.isEquals(tipo, "O"))
				{
					LineaOT linea = DataContext.getOrdenesTrabajo().getLineaById(idrel);
					if (linea!=null)
					{
						orden = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(linea.getIdOT());
						gasto.setIdOT(orden.getIdOT());
						gasto.setNumOT(orden.getNumOT());
						gasto.setEjercicioOT(orden.getEjercicio());
						gasto.setNegocioOT(orden.getNegocio());
					}
				}
			}

			DataContext.getGastos().update(gasto);

		}

		// Only a new gasto gets the save action. An existing one can only be
		// closed through the cancel action.
		if (isNew) actionBar.setHomeAction(new SaveGastoAction());

		// Covers a loaded gasto that already has an IdOT, so loadModel can show the order's info.
		if (orden==null && gasto.getIdOT()>0)
			orden = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(gasto.getIdOT());

		// Under these Company flags the full vehicle list is read once here. The other vehicle
		// branch in loadModel reads its own list on every call instead.
		if (Company.isExcelsior() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isMoovintec() || Company.isRuiz())
		{
			// LEEMOS TODOS LOS VEHICULOS PARA LLENAR EL SPINNER
			vehiculosList = DataContext.getVehiculos().getAll();
			if (vehiculosList != null) {
				vehiculosArray = DataContext.getVehiculos().getListAsArray(vehiculosList);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		updateModel();

		DataContext.getGastos().update(gasto);

		outState.putInt(PARAM_ID, gasto.getId());
		outState.putBoolean(PARAM_IS_NEW, isNew);
		outState.putParcelable(PARAM_PHOTO_URI, photoFileUri);
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadModel();
	}

	@Override
	public void onBackPressed() {
		// DO NOTHING
	}

	private class SaveGastoAction extends ActionBar.AbstractAction {

		public SaveGastoAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	private class CancelGastoAction extends ActionBar.AbstractAction {

		public CancelGastoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	/**
	 * Asks for confirmation before saving. If saveModel fails validation, its toast explains why
	 * and the activity stays open for correction.
	 */
	private void doAccept() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar el gasto?")
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(R.string.yes, (dialog, id) -> {
			if (saveModel()) {
				setResult(RESULT_OK);
				finish();
			}
		})
		.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
		builder.create().show();
	}

	/**
	 * A new record needs confirmation and is then deleted from storage. An existing record was
	 * shown read-only, so the screen simply closes.
	 */
	private void doCancel() {
		if (isNew)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("¿Desea cancelar el gasto?")
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, (dialog, id) -> {
				discardModel();
				setResult(RESULT_CANCELED);
				finish();
			})
			.setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
			builder.create().show();
		}
		else
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case TIME_DIALOG_FECHA:
				if (resultCode == RESULT_OK)
				{
					long result = data.getLongExtra("RESULT_DATE", 0);
					Date date = new Date(result);
					gasto.setFecha(date);
				}
				break;
			// The gallery returns the picked URI in data, which is resolved to a file path through
			// Storage. The camera wrote to photoFileUri, which was set before launch, so its
			// encoded path is used directly.
			case SELECT_IMAGE_ACTIVITY:
			case CAPTURE_IMAGE_ACTIVITY:
				if (resultCode == RESULT_OK)
				{
					if (requestCode == SELECT_IMAGE_ACTIVITY && data != null)
					{
						photoFileUri = data.getData();
					}

					if (photoFileUri != null)
					{
						String filepath = requestCode == SELECT_IMAGE_ACTIVITY ? Storage.getRealPathFromURI(this, photoFileUri) : photoFileUri.getEncodedPath();

						// The Foto gets type "G" and the gasto id as IdRel, the same keys
						// loadFotos uses to query stored photos. Here it is only added to the
						// gasto's in-memory list.
						Foto foto = new Foto();

						foto.setFecha(new Date());
						foto.setCodigoOperario(gasto.getCodigoOperario());
						foto.setTipo("G");
						foto.setIdRel(gasto.getId());
						foto.setNombre(filepath);

						gasto.getFotos().add(foto);

						loadFotos();
					}

				}
				else
				{
					// Any result other than RESULT_OK, including the user backing out, shows this
					// toast.
					Toast.makeText(this, "No se ha podido realizar la foto!", Toast.LENGTH_LONG).show();
				}
				break;
			case OBSERVACIONES_FOTO_ACTIVITY:
				if (resultCode == RESULT_OK && data != null)
				{
					// The -1 default is rejected by asignaObservacionesFoto, which ignores ids of
					// 0 or less.
					int idFoto = data.getIntExtra("PARAM_RESULT_ID", -1);
					String observaciones = data.getStringExtra("PARAM_RESULT_OBSERVACIONES");

					asignaObservacionesFoto(idFoto, observaciones);
				}
				break;
			// The scanned text is looked up as a concept code. An unknown code leaves the gasto
			// unchanged without a message, while an unreadable scan shows the error toast.
			case IntentIntegrator.REQUEST_CODE:
				IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				BarcodeInfo info = new BarcodeInfo(scanningResult);
				if (info.isValid())
				{
					Concepto concepto = DataContext.getConceptos().getByCodigo(info.getBarcode());
					if (concepto!=null)
					{
						gasto.setCodigoConcepto(concepto.getCodigo());
						gasto.setDescripcionConcepto(concepto.getDescripcion());

						loadModel();
					}
				}
				else
				{
					Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
				}
				break;

			case CONCEPTOS_ACTIVITY:
				if (resultCode == RESULT_OK)
				{
					gasto.setCodigoConcepto(data.getStringExtra(ConceptosList.PARAM_CODIGO));
					gasto.setDescripcionConcepto(data.getStringExtra(ConceptosList.PARAM_DESCRIPCION));
					// Only under this Company flag does choosing a concept also set the importe,
					// read from the returned PARAM_IMPORTE extra.
					if (Company.isEbyp()) {
						gasto.setImporte(data.getDoubleExtra(ConceptosList.PARAM_IMPORTE, 0));
					}

					loadModel();
				}
				break;
			case SELECT_OT_ACTIVITY:
				if (resultCode == RESULT_OK)
				{
					// The OT number comes from the returned extras, while the year and business
					// are read from the order loaded by ID_OT.
					int idOt = data.getIntExtra("ID_OT", 0);
					orden = DataContext.getOrdenesTrabajo().getByIdOrdenTrabajo(idOt);

					gasto.setIdOT(idOt);
					gasto.setNumOT(data.getStringExtra("PARAM_NUMOT"));
					gasto.setEjercicioOT(orden.getEjercicio());
					gasto.setNegocioOT(orden.getNegocio());

					loadModel();
				}
				break;
		}
	}

	/**
	 * Searches the gasto's photo list for the given id and stores the new notes only on that
	 * photo. loadFotos runs first so the list is loaded from storage if it had not been. For
	 * example, idFoto 7 updates and stores the photo whose id is 7 and leaves the others
	 * untouched.
	 */
	private void asignaObservacionesFoto(int idFoto, String observaciones)
	{
		if (idFoto <= 0) return;

		loadFotos();

		if (gasto.getFotos() == null) return;

		for(Foto foto : gasto.getFotos())
		{
			if (foto.getId() == idFoto)
			{
				foto.setObservaciones(observaciones);

				DataContext.getFotos().update(foto);

				break;
			}
		}
	}

	/**
	 * The photo list is read from storage only while gasto has none, then the grid is rebound on
	 * every call. A new record gets the long-click options and the camera and gallery buttons; an
	 * existing one gets neither.
	 */
	private void loadFotos() {

		List<Foto> fotos = gasto.getFotos();

		if (fotos==null)
		{
			fotos = DataContext.getFotos().getByIdTipoIdRel("G", gasto.getId());
			gasto.setFotos(fotos);
		}

		FotosAdapter fa = new FotosAdapter(this, fotos, isNew ? deleteFotoListener : null);
		GridView lista = (GridView)findViewById(R.id.fotos);
		if (lista != null) lista.setAdapter(fa);

		ImageButton btnFoto = (ImageButton)findViewById(R.id.btnFoto);
		if (btnFoto != null) {
			if (isNew) {
				btnFoto.setOnClickListener(v -> {
					// A fresh file URI is made before each capture. If Storage returns null, the
					// camera is not launched.
					if ((photoFileUri = Storage.getImageFileUri("G")) != null)
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
						startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
					}
				});
			}
			else {
				btnFoto.setVisibility(View.GONE);
			}
		}

		ImageButton btnSelectFoto = (ImageButton)findViewById(R.id.btnSelectFoto);
		if (btnSelectFoto != null) {
			if (isNew) {
				btnSelectFoto.setOnClickListener(v -> {
					// Cleared so that onActivityResult takes the picked image's URI from the
					// result rather than a stale camera URI.
					photoFileUri = null;

					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, SELECT_IMAGE_ACTIVITY);
				});
			}
			else {
				btnSelectFoto.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Copies the gasto into the views and wires the buttons. It is called when the views load, on
	 * each page change, on resume and after several results, so it must be safe to repeat; any
	 * listener it sets replaces the previous one.
	 */
	private void loadModel() {

		// A time instance formats only the time of day, so the fecha field shows no date part.
		DateFormat tf = DateFormat.getTimeInstance();

		if (Company.isSoler())
			ViewUtils.setText(this, R.id.tvImporte, "Importe Total con IVA");

		ViewUtils.fillString(this, R.id.fecha, tf.format(gasto.getFecha()));
		if (!StringUtils.isEmpty(gasto.getNumOT()))
		{
			// Shows the order as year/business/number. For example, ejercicio 5, negocio "X" and
			// number "12" display as 5/X/12.
			ViewUtils.fillString(this, R.id.fichaje_ot, String.format("%d/%s/%s", gasto.getEjercicioOT(), gasto.getNegocioOT(), gasto.getNumOT()));
			if (orden!=null) ViewUtils.fillString(this, R.id.info, orden.getInfo());
			ViewUtils.setVisibility(this, R.id.info, View.VISIBLE);
		}
		else
		{
			ViewUtils.fillString(this, R.id.fichaje_ot, null);
			ViewUtils.setVisibility(this, R.id.info, View.GONE);
		}

		ViewUtils.fillString(this, R.id.concepto, gasto.getDescripcionConcepto());
		ViewUtils.fillDouble(this, R.id.cantidad, gasto.getCantidad(), true);
		ViewUtils.fillDouble(this, R.id.importe, gasto.getImporte(), true);
		ViewUtils.fillString(this, R.id.observaciones, gasto.getObservaciones());

		ViewUtils.setFocusable(this, R.id.concepto, false);

		if (Company.isSoler())
			ViewUtils.setOnClickListener(this, R.id.fecha, v -> showDateTime(TIME_DIALOG_FECHA, gasto.getFecha()));

		if (Company.isBeltran() || Company.isRuiz() || Company.isIberia())
		{
			ViewUtils.setVisibility(this, R.id.lblKm, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.etKilometros, View.VISIBLE);
			ViewUtils.fillDouble(this, R.id.etKilometros, gasto.getKm(), true);
		}

		if (Company.isExcelsior() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isMoovintec() || Company.isRuiz())
		{
			ViewUtils.setVisibility(this, R.id.lblVehiculo, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.spVehiculo, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.lblKm, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.etKilometros, View.VISIBLE);

			// CARGAMOS EL SPINNER SI HAY VEHICULOS
			if (vehiculosList != null && vehiculosArray != null) {
				ViewUtils.setSpinnerAdapter(this, R.id.spVehiculo, vehiculosArray);
				// The spinner's first entry is empty, so the stored vehicle sits one after its list
				// index; an empty or unknown matricula shows the empty entry.
				ViewUtils.setSpinnerItem(this, R.id.spVehiculo, StringUtils.isEmpty(gasto.getMatricula()) ? 0 : getselectedVehiculo(vehiculosList, gasto.getMatricula()) + 1);
			}

			ViewUtils.fillDouble(this, R.id.etKilometros, gasto.getKm(), true);
		}

		// Vehiculos del operario
		if (Company.isSoler()) {
			ViewUtils.setVisibility(this, R.id.lblVehiculo, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.spVehiculo, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.lblKm, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.etKilometros, View.VISIBLE);

			vehiculosList = DataContext.getVehiculos().getByCodigoOperarioList(DorderelApplication.getCodigoOperario());
			if (vehiculosList != null) {
				vehiculosArray = DataContext.getVehiculos().getListAsArray(vehiculosList);
				if (vehiculosArray != null) {
					ViewUtils.setSpinnerAdapter(this, R.id.spVehiculo, vehiculosArray);
					ViewUtils.setSpinnerItem(this, R.id.spVehiculo, getselectedVehiculo(vehiculosList, gasto.getMatricula()));
				}
			}

			ViewUtils.fillDouble(this, R.id.etKilometros, gasto.getKm(), true);
		}

		// VEHICULO SELECCIONADO EN SPINNER QUE APARECE POR DEFECTO
		if (Company.isSoler() && !modificado || Company.isMoovintec()) {
			int position = 0;
			// 1. Buscamos si hay una sesion abierta
			Sesion sesionOpen = DataContext.getSesiones().getCurrent(DorderelApplication.getCodigoOperario(), Company.checkOlderSessionsToClose());
			if (sesionOpen != null) {
				// 2. Seleccionamos el coche en el Spinner
				position = getselectedVehiculo(vehiculosList, sesionOpen.getCodigoVehiculo());
			}

			// 3. Seleccionamos el vehiculo asignado al operario
			final Vehiculo vehiculoOperario = DataContext.getVehiculos().getByCodigoOperario(DorderelApplication.getCodigoOperario());
			if (vehiculoOperario != null) position = getselectedVehiculo(vehiculosList, vehiculoOperario.getCodigo());

			ViewUtils.setSpinnerItem(this, R.id.spVehiculo, position);
		}

		Spinner spinner = (Spinner) findViewById(R.id.spVehiculo);
		// Only a new record listens for vehicle selections. The matricula is copied only while the
		// edit page is current, and an empty label clears it to null. Any selection sets
		// modificado.
		if (spinner != null && isNew) {
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					String matricula = getMatriculaVehiculo();
					if ((Company.isExcelsior() || Company.isSoler() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isMoovintec() || Company.isRuiz()) && pos == 0) {
						if (matricula != null && !matricula.equals(gasto.getMatricula())) {
							gasto.setMatricula(matricula.isEmpty() ? null : matricula);
						}
					}
					modificado = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
					modificado = false;
				}
			});
		}

		ImageButton btnConceptos = (ImageButton)findViewById(R.id.btnConceptos);
		if (btnConceptos != null) {
			if (isNew) {
				btnConceptos.setOnClickListener(v -> {
					Intent intent = new Intent(GastosActivity.this, ConceptosList.class);
					intent.putExtra(ConceptosList.PARAM_TIPO, "G");
					startActivityForResult(intent, CONCEPTOS_ACTIVITY);
				});
			}
			else {
				btnConceptos.setVisibility(View.GONE);
			}
		}

		ImageButton btnBarcode = (ImageButton)findViewById(R.id.btnBarcode);
		if (btnBarcode != null) {
			if (isNew) {
				btnBarcode.setOnClickListener(v -> {
					IntentIntegrator scanIntegrator = new IntentIntegrator(this);
					scanIntegrator.initiateScan();
				});
			}
			else {
				btnBarcode.setVisibility(View.GONE);
			}
		}

		ImageButton btnOts = (ImageButton)findViewById(R.id.btnOts);
		if (btnOts != null) {
			if (isNew) {
				btnOts.setOnClickListener(v -> onShowOT(SELECT_OT_ACTIVITY));
			}
			else {
				btnOts.setVisibility(View.GONE);
			}
		}

		ImageButton btnDeleteOT = (ImageButton)findViewById(R.id.btnDeleteOT);
		if (btnDeleteOT != null) {
			if (isNew) {
				btnDeleteOT.setOnClickListener(v -> deleteOT());
			}
			else {
				btnDeleteOT.setVisibility(View.GONE);
			}
		}

		// Under this Company flag a payment-method spinner, filled from the remesas list, replaces
		// the quantity field.
		if (Company.isIberia()) {
			ViewUtils.setVisibility(this, R.id.forma_pago_header, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.forma_pago, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.lb_cantidad, View.GONE);
			ViewUtils.setVisibility(this, R.id.cantidad, View.GONE);

			ViewUtils.setSpinnerAdapter(this, R.id.forma_pago, DataContext.getRemesas().getListAsArray());
		}

		ViewUtils.hideKeyboard(this);
	}

	/**
	 * Copies the editable views back into the gasto, passing each field's current value along with
	 * its view id. Km is read under every Company flag, whether or not its field is visible.
	 */
	private void updateModel()
	{
		gasto.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.concepto, gasto.getDescripcionConcepto()));
		gasto.setCantidad(ViewUtils.getDoubleView(this, R.id.cantidad, gasto.getCantidad()));
		gasto.setImporte(ViewUtils.getDoubleView(this, R.id.importe, gasto.getImporte()));

		gasto.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, gasto.getObservaciones()));

		if (Company.isIberia()) {
			gasto.setFormaPago(ViewUtils.getSpinnerView(this, R.id.forma_pago, gasto.getFormaPago(), true));
		}

		gasto.setKm(ViewUtils.getDoubleView(this, R.id.etKilometros, gasto.getKm()));
	}

	/**
	 * Checks every rule and joins all failure messages into one toast instead of stopping at the
	 * first. For example, a missing concept and an importe of 0 produce a two-line message.
	 * Returns true when nothing failed.
	 */
	private boolean validateModel()
	{
		boolean error = false;
		String msg = "";

		if (StringUtils.isEmpty(gasto.getCodigoConcepto()))
		{
			error = true;
			msg += "Debe especificar un concepto!\n";
		}

		if (gasto.getImporte()==0)
		{
			error = true;
			msg += "Debe especificar un importe!\n";
		}

		if (Company.isIberia()) {
			if (StringUtils.isEmpty(gasto.getFormaPago())) {
				error = true;
				msg += "Debe especificar la Forma de Pago!\n";
			}
			if (gasto.getFotos() == null || gasto.getFotos().isEmpty())
			{
				error = true;
				msg += "Debe especificar una foto!\n";
			}
		}

		// Verificar Matricula y Kilometros
		if ((Company.isExcelsior() || Company.isSoler() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isMoovintec()) && !StringUtils.isEmpty(gasto.getCodigoConcepto())) {
			if (gasto.getCodigoConcepto().equals("9999")) {    // 9999 = concepto que exige vehiculo y km
				String matricula = gasto.getMatricula();
				if (StringUtils.isEmpty(matricula)) {
					error = true;
					msg += "Debe especificar un vehiculo!\n";
				}

				double km = gasto.getKm();
				if (km == 0) {
					error = true;
					msg += "Debe especificar los km!\n";
				}
			}
		}

		if (error) Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

		return !error;
	}

	/**
	 * The views are read before validation, so the rules see what the user typed. FechaFin is set
	 * only for a gasto with no type. FechaTraspaso is cleared to null before the record is stored.
	 */
	private boolean saveModel()
	{
		updateModel();

		if (!validateModel()) return false;

		if (StringUtils.isEmpty(gasto.getTipo()))
			gasto.setFechaFin(new Date());

		gasto.setFechaTraspaso(null);

		DataContext.getGastos().update(gasto);

		return true;
	}

	/**
	 * The isNew check means only a record created on this screen is ever deleted here.
	 */
	private void discardModel()
	{
		if (isNew)
			DataContext.getGastos().delete(gasto);
	}

	/**
	 * The date is sent as milliseconds. The request id comes back to onActivityResult, which uses
	 * it to pick the field to update.
	 */
	public void showDateTime(int id, Date date) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if (date != null) {
			intent.putExtra("PARAM_DATE", date.getTime());
		}
		startActivityForResult(intent, id);
	}

	private void onShowOT(int activity) {
		Intent intent = new Intent(this, OtSelectList.class);
		startActivityForResult(intent, activity);
	}

	/**
	 * Clears all four OT fields. The orden field is left as it is, but loadModel hides the info
	 * view once NumOT is empty.
	 */
	private void deleteOT()
	{
		if (gasto!=null)
		{
			gasto.setNumOT(null);
			gasto.setEjercicioOT(0);
			gasto.setNegocioOT(null);
			gasto.setIdOT(0);

			loadModel();
		}
	}

    /**
     * Long-click handler for photo grid items whose tag holds a Foto. Option 0 edits its notes, 1
     * opens the image and 2 deletes it. A deleted photo is removed from the list and is deleted
     * from storage only if its id is above 0. It returns false when there is no tag, leaving the
     * click unconsumed.
     */
    private final View.OnLongClickListener deleteFotoListener = v -> {
        if (v.getTag()==null) return false;
        Foto foto = (Foto)v.getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(GastosActivity.this);
        builder
                .setTitle(R.string.opciones_foto)
                .setItems(R.array.opciones_foto_array, (dialog, which) -> {
                    if (which == 0) {
                        Intent intent = new Intent(GastosActivity.this, FichaObservacionesActivity.class);
                        intent.putExtra("PARAM_TITLE", "Observaciones foto");
                        intent.putExtra("PARAM_ID", foto.getId());
                        intent.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
                        startActivityForResult(intent, OBSERVACIONES_FOTO_ACTIVITY);
                    } else if (which == 1) {
                        ViewUtils.openImageWithDefaultViewer(GastosActivity.this, foto.getNombre());
                    } else if (which == 2) {
                        gasto.getFotos().remove(foto);
                        if (foto.getId() > 0) DataContext.getFotos().delete(foto);
                        loadFotos();
                    }});
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        builder.create().show();

        return true;
    };

    // Obtenemos la matricula del vehiculo seleccionado en el Spinner
    private String getMatriculaVehiculo() {
        // An empty selected label is returned as "", which the spinner listener turns into a null
        // matricula. Null is returned when the array has one entry or fewer, or when nothing is
        // selected.
        String vehiculo = ViewUtils.getSpinnerView(this, R.id.spVehiculo,null);
        if(vehiculo!=null && vehiculo.isEmpty()) return vehiculo;

       if (vehiculosArray == null || vehiculosArray.length <= 1 || StringUtils.isEmpty(vehiculo)) return null;

        // El spinner contiene al menos 2 vehiculos: buscamos el codigo dentro del texto seleccionado

        for (Vehiculo v : vehiculosList) {
            // Checks whether a vehicle code appears anywhere in the label, and the first vehicle
            // in list order that matches wins.
            if (vehiculo.contains(v.getCodigo())) {
                return v.getCodigo();
            }
        }

        return null;
    }

    // Buscamos la posicion del vehiculo que aparecera por defecto en el Spinner [-1 -> No encontrado]
    private int getselectedVehiculo(List<Vehiculo> vehiculos, String codigoVehiculoSelected) {
        // Returns 0 for an empty code or list. Otherwise it returns the index of the first
        // non-null vehicle with that exact code; for example, code "B2" in the list [A1, B2] gives
        // 1.
        if (StringUtils.isEmpty(codigoVehiculoSelected) || vehiculos == null || vehiculos.isEmpty()) return 0;
        return IntStream.range(0, vehiculos.size()).filter(i -> vehiculos.get(i) != null &&
                vehiculos.get(i).getCodigo().equals(codigoVehiculoSelected)).findFirst().orElse(-1);
    }
}
