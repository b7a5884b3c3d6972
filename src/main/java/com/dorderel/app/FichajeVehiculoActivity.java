/*
 * Records a vehicle clock-in (fichaje) on a screen of swipeable tabs. onCreate takes the record
 * from the saved state, then from the launching intent, or else creates and stores a new one.
 * loadModel copies the shared fichaje field into the views whenever the pages load, the page
 * changes or the screen resumes, and updateModel reads the views back before page changes, state
 * saving and saving. Barcode scans set the entry or exit code and its timestamp in
 * onActivityResult. Saving goes through a confirm dialog, updateModel, validateModel and the data
 * store. Company flags change which fields are shown, read and required.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.models.Aparato;
import com.dorderel.models.Concepto;
import com.dorderel.models.FichajeVehiculo;
import com.dorderel.models.Vehiculo;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class FichajeVehiculoActivity extends Activity {
	public static final String PARAM_ID = "ID";
	/**
	 * Request code for the exit scan; the entry scan uses IntentIntegrator.REQUEST_CODE, so this
	 * value must differ from it for onActivityResult to tell the two scans apart.
	 */
	private static final int BARCODE_FICHAJE_SALIDA = 49375;
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate to lay the unsaved
	 * edits over the stored record.
	 */
	private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
	private static final String PARAM_CODIGO_ENTRADA = "PARAM_CODIGO_ENTRADA";
	private static final String PARAM_CODIGO_SALIDA = "PARAM_CODIGO_SALIDA";
	private static final String PARAM_OBSERVACIONES = "PARAM_OBSERVACIONES";
	private static final String PARAM_FECHA_INICIO = "PARAM_FECHA_INICIO";
	private static final String PARAM_FECHA_FIN = "PARAM_FECHA_FIN";
	@SuppressWarnings("unused")
	private static final String TAG = "FichajeVehiculoActivity";	
	/**
	 * Page layouts and tab titles are paired by index, so both arrays must keep the same length
	 * and order.
	 */
	private static final int [] CONTENT_VIEWS = {
		R.layout.vehiculos_edit,
		R.layout.avisos_edit_page6
	};		
	private static final String [] CONTENT_TITLES = {
		"Fichaje",
		"Observaciones"
	};	
	/**
	 * One-page variant used when Company.isErsce() is true; it has no observations page, and the
	 * kilometres field on the first page is stored in observaciones instead.
	 */
	private static final int [] CONTENT_VIEWS_ERSCE = {
		R.layout.vehiculos_edit,
	};		
	private static final String [] CONTENT_TITLES_ERSCE = {
		"Fichaje",
	};		
	private TabPageIndicator titleIndicator;
	private ViewPager pager;
	private ViewsAdapter viewsAdapter;
	private FichajeVehiculo fichaje;
	private List<Vehiculo> list; //Obtiene lista de Vehículos.
	private String[] vehiculos;  //Obtener Código de Vehículo del Array.
	private boolean isInapelsa;
	/**
	 * Set only in the isOmegaCanarias branch of loadModel, from getselectedVehiculo.
	 */
	private int vpos = 0;		//Posición en el spinner.
	/**
	 * True when the record was created by this screen; it decides whether cancel deletes the
	 * record and whether onSaveInstanceState writes it to storage.
	 */
	private boolean isNew;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.simple_tabs);
		
		isInapelsa = Company.isInapelsa();
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(isInapelsa ? R.string.fichaje : R.string.fichaje_vehiculo);
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelFichajeAction());
		if (Company.isAlapont())
			actionBar.addAction(new SyncAction(this));
		
		// The one-page adapter replaces the default before the listener is attached and the pager
		// is set up, so the replacement is the one that gets both.
		viewsAdapter = new ViewsAdapter(CONTENT_VIEWS, CONTENT_TITLES);
		if (Company.isErsce())
			viewsAdapter = new ViewsAdapter(CONTENT_VIEWS_ERSCE, CONTENT_TITLES_ERSCE);
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			
			@Override
			public void onViewsLoaded() {
				// The controls exist only once the adapter has inflated the pages, so the first
				// fill of the views waits for this callback.
				loadModel();
			}
			
			@Override
			public void onInstatiateItem(View view, int position) {
				// A record that has an end date is closed, so every page is shown with its
				// controls disabled.
				if (fichaje != null && fichaje.getFechaFin() != null) {
					ViewUtils.enableControls(view, false);
				}
			}
		});
		
		pager = (ViewPager) findViewById(R.id.pager);			
		// Keeping every page alive lets loadModel and updateModel find all controls by id,
		// whichever page is showing.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());				
		pager.setAdapter(viewsAdapter);

		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int arg0) {
				// Edits are copied into fichaje before the views are refilled from it; in the
				// reverse order the edits on the page just left would be overwritten.
				updateModel();
				loadModel();
			}
		});	
	
		// The restored record is looked up by id, and its fields are replaced only when the
		// observations key is present, which onSaveInstanceState always writes. If the lookup
		// returns null, the intent and then a new record are tried.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_ID)) {
				fichaje = com.dorderel.data.DataContext.getFichajesVehiculo().getById(savedInstanceState.getInt(PARAM_ID));
				isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
				if (fichaje != null && savedInstanceState.containsKey(PARAM_OBSERVACIONES)) {
					fichaje.setCodigoEntrada(savedInstanceState.getString(PARAM_CODIGO_ENTRADA));
					fichaje.setCodigoSalida(savedInstanceState.getString(PARAM_CODIGO_SALIDA));
					fichaje.setObservaciones(savedInstanceState.getString(PARAM_OBSERVACIONES));
					fichaje.setFechaInicio((Date) savedInstanceState.getSerializable(PARAM_FECHA_INICIO));
					fichaje.setFechaFin((Date) savedInstanceState.getSerializable(PARAM_FECHA_FIN));
				}
			}
		}
		
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// The intent extra is used only when no record came from the saved state, so
				// restored edits take priority over the launch parameter.
				if (fichaje == null && bundle.containsKey(PARAM_ID)) {
					fichaje = com.dorderel.data.DataContext.getFichajesVehiculo().getById(bundle.getInt(PARAM_ID));
				}
			}
		}
		
		// The |= keeps a restored true value, and it also marks the record as new when no stored
		// record was found.
		isNew |= fichaje == null;
		
		// A new record gets the operator code and the current time as start and transfer date. It
		// is stored at once, so state saving and cancel both work on a stored record.
		if (fichaje == null) {
			fichaje = new FichajeVehiculo();
			fichaje.setCodigoOperario(com.dorderel.app.DorderelApplication.getCodigoOperario());
			fichaje.setFechaInicio(new Date());
			fichaje.setFechaTraspaso(new Date());
			
			com.dorderel.data.DataContext.getFichajesVehiculo().update(fichaje);
		}
		
		// Closed records get no save action; with back disabled, only cancel leaves the screen.
		if (fichaje.getFechaFin() == null)
			actionBar.setHomeAction(new SaveFichajeAction());
		
		// For isOmegaCanarias, opening an existing record stamps its end time now. For a new
		// record, each spinner choice copies the chosen vehicle code into both entry and exit
		// codes and refreshes the views.
		if (Company.isOmegaCanarias()) {
			if (!isNew) {
				fichaje.setFechaFin(new Date());
			} else {
				ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.select_vehiculo2, new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						fichaje.setCodigoSalida(getCodigoVehiculo());
						fichaje.setCodigoEntrada(getCodigoVehiculo());
						//Cargar modelo
						loadModel();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
												
					}
				});
			}			
		}		
	}

	/**
	 * Back does nothing, so the user can leave only through the save or cancel confirmation
	 * dialogs.
	 */
	@Override
	public void onBackPressed() {	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
		// Only a new record is written to storage here; the edited fields go into the bundle
		// and onCreate applies them over the stored copy, so cancel still discards them.
		updateModel();
		if (isNew)
			com.dorderel.data.DataContext.getFichajesVehiculo().update(fichaje);
		// The id is always written, so onCreate can reload the record this bundle belongs to.
		outState.putInt(PARAM_ID, fichaje.getId());	
		outState.putString(PARAM_CODIGO_ENTRADA, fichaje.getCodigoEntrada());
		outState.putString(PARAM_CODIGO_SALIDA, fichaje.getCodigoSalida());
		outState.putString(PARAM_OBSERVACIONES, fichaje.getObservaciones());
		outState.putSerializable(PARAM_FECHA_INICIO, fichaje.getFechaInicio());
		outState.putSerializable(PARAM_FECHA_FIN, fichaje.getFechaFin());
		outState.putBoolean(PARAM_IS_NEW, isNew);
	} 	
		
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the views after coming back from the scanner or the location settings screen.
		loadModel();
	}	
	
	/**
	 * Asks for confirmation before saving. The screen closes with RESULT_OK only when saveModel
	 * passes validation; otherwise it stays open, and validateModel has already shown the reasons.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setMessage(R.string.msg_grabar_fichaje)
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

	private void doCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setMessage(R.string.msg_cancelar_fichaje)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)		
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// discardModel deletes the record only if this screen created it; an existing
				// record keeps its stored values, because edits were only in memory.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		boolean valid;
		switch (requestCode) {
		// Entry scan: the code is kept only if BarcodeInfo reads it as a vehicle, and then the
		// start time is reset to now. Any other barcode leaves fichaje unchanged and shows an
		// error toast.
		case IntentIntegrator.REQUEST_CODE:
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			BarcodeInfo barcodeInfo = new BarcodeInfo(result);
			valid = false;
			if (barcodeInfo.isVehiculo()) {
				fichaje.setCodigoEntrada(barcodeInfo.getCodigoVehiculo());
				valid = true;
			}
			if (valid) {
				fichaje.setFechaInicio(new Date());
				loadModel();
			} else {
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			}
			break;
		case BARCODE_FICHAJE_SALIDA:
			// Exit scan: same flow as the entry scan, but a valid vehicle code sets the exit code
			// and stamps the end time, which is what marks the record closed.
			result = IntentIntegrator.parseActivityResult(BARCODE_FICHAJE_SALIDA, resultCode, data);
			barcodeInfo = new BarcodeInfo(result);
			valid = false;
			if (barcodeInfo.isVehiculo()) {
				fichaje.setCodigoSalida(barcodeInfo.getCodigoVehiculo());
				valid = true;
			}
			if (valid) {
				fichaje.setFechaFin(new Date());
				loadModel();
			} else {
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			}
			break;
		}			
	}
	
	private void loadModel() {				
		// Default-locale formats; the date comes only from the start time, while the hour fields
		// come from both start and end.
		DateFormat df = DateFormat.getDateInstance();
		DateFormat tf = DateFormat.getTimeInstance();		
		
		//Obtenemos todos los vehiculos y los llevamos al List<Vehiculo> list;
		list = com.dorderel.data.DataContext.getVehiculos().getAll();	
		
		//Ponemos en modo visible el Control
		ViewUtils.setSpinnerAdapter(this, R.id.select_vehiculo2, vehiculos = com.dorderel.data.DataContext.getVehiculos().getListAsArray(list));
		ViewUtils.setVisibility(this, R.id.select_vehiculo2, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.lblVehiculo2, View.VISIBLE);
		ViewUtils.setEnabled(this, R.id.select_vehiculo2, true);
		
		//Le enviamos las fechas, horas y observaciones que haya en memoria para el fichaje
		if (fichaje.getFechaInicio() != null) {
			ViewUtils.fillString(this, R.id.fecha, df.format(fichaje.getFechaInicio()));
			ViewUtils.fillString(this, R.id.hora_inicio, tf.format(fichaje.getFechaInicio()));
			ViewUtils.fillString(this, R.id.codigoInicio, fichaje.getCodigoEntrada());
		}
		
		if (fichaje.getFechaFin() != null) {
			ViewUtils.fillString(this, R.id.hora_fin, tf.format(fichaje.getFechaFin()));
			ViewUtils.fillString(this, R.id.codigoFin, fichaje.getCodigoSalida());
		}
		
		ViewUtils.fillString(this, R.id.observaciones, fichaje.getObservaciones());		
		
		// For isErsce, the code and end-time controls are hidden and the kilometres field is shown
		// and filled from observaciones; updateModel reads it back into the same field.
		if (Company.isErsce()) {			
			ViewUtils.setVisibility(this, R.id.lbl1, View.GONE);
			ViewUtils.setVisibility(this, R.id.codigoent, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl2, View.GONE);
			ViewUtils.setVisibility(this, R.id.codigoSal, View.GONE);
			ViewUtils.setVisibility(this, R.id.lblhora, View.GONE);
			ViewUtils.setVisibility(this, R.id.hora_fin, View.GONE);
			ViewUtils.setVisibility(this, R.id.etKilometros, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.lbl_kilometros, View.VISIBLE);	
			ViewUtils.fillString(this, R.id.etKilometros, fichaje.getObservaciones());
		}		
		
		// Shows the description for each code beside the entry and exit fields.
		if (isInapelsa) {
			ActualizaDescripcion(fichaje.getCodigoEntrada(), R.id.descripcion);
			ActualizaDescripcion(fichaje.getCodigoSalida(), R.id.descripcion2);
		}
		
		// Click listeners are set again on every load; the null check covers layouts that have no
		// such button.
		ImageButton btnBarcode1 = (ImageButton)findViewById(R.id.btnBarcode1);
		if (btnBarcode1 != null) {
			btnBarcode1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentIntegrator integrator = new IntentIntegrator(FichajeVehiculoActivity.this);							
					// When GPS is required but off, the dialog only opens the location settings
					// and no scan starts; the user must tap the button again afterwards.
					if (GPSConfig.isRequerirGpsOnStart() && !ViewUtils.isGpsEnabled(FichajeVehiculoActivity.this)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(FichajeVehiculoActivity.this);		
						builder.setMessage(R.string.gps_activar)
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});
						
						builder.create().show();
					} else {
						integrator.initiateScan();
					}
				}
			});
		}
		
		ImageButton btnBarcode2 = (ImageButton)findViewById(R.id.btnBarcode2);
		if (btnBarcode2 != null) {
			btnBarcode2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The exit scanner uses its own request code. When GPS is required and on, a
					// GPS record is created before the scan starts, which the entry button does
					// not do.
					IntentIntegrator integrator = new IntentIntegrator(FichajeVehiculoActivity.this, BARCODE_FICHAJE_SALIDA);
					if (GPSConfig.isRequerirGpsOnStart()) {
						if (!ViewUtils.isGpsEnabled(FichajeVehiculoActivity.this)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(FichajeVehiculoActivity.this);		
							builder.setMessage(R.string.gps_activar)
							.setCancelable(false)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							});
							
							builder.create().show();
						} else {
							new UserTracker(FichajeVehiculoActivity.this).creaRegistroGPS();
							integrator.initiateScan();
						}
					} else {
						integrator.initiateScan();
					}	
				}
			});
		}
		
		// Except for isDepablos, both code fields are overwritten with getCodigoVehiculo, so a
		// valid spinner choice takes priority over a scanned code. With no usable choice, the
		// entry code is shown in both fields.
		if (!Company.isDepablos()) {
			if (fichaje.getFechaInicio() != null) {
				ViewUtils.fillString(this, R.id.codigoInicio, getCodigoVehiculo());			
			}
			
			if (fichaje.getFechaFin() != null) {
				ViewUtils.fillString(this, R.id.codigoFin, getCodigoVehiculo());
			}
		}
		
		// vpos is worked out against the list loaded above, before the spinner is refilled, and is
		// then used to restore the selection. The plain code fields are hidden because the spinner
		// takes their place.
		if (Company.isOmegaCanarias()) {			
			vpos = getselectedVehiculo(list, fichaje.getCodigoSalida());
			
			//Lleno el spinner
			list = com.dorderel.data.DataContext.getVehiculos().getAll();
			ViewUtils.setSpinnerAdapter(this, R.id.select_vehiculo2, vehiculos = com.dorderel.data.DataContext.getVehiculos().getListAsArray(list));
			ViewUtils.setVisibility(this, R.id.select_vehiculo2, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.codigoent, View.GONE);
			ViewUtils.setVisibility(this, R.id.codigoSal, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl1, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl2, View.GONE);
			ViewUtils.setVisibility(this, R.id.lblVehiculo2, View.VISIBLE);
			ViewUtils.setEnabled(this, R.id.select_vehiculo2, true);
			//Establecer la selección en el spinner
			ViewUtils.setSpinnerItem(this, R.id.select_vehiculo2, vpos);						
			ViewUtils.fillString(this, R.id.codigoInicio, fichaje.getCodigoEntrada());
			ViewUtils.fillString(this, R.id.codigoFin, fichaje.getCodigoSalida());
		}
		// Hides the soft keyboard after the refill, so it stays hidden after each load.
		ViewUtils.hideKeyboard(this);
	}
		
	/**
	 * Codes of 8 or more characters are first looked up as an Aparato, and the field then shows
	 * its code. If that fails or the code is shorter, the Concepto description is used, e.g. a
	 * 5-character code goes straight to the concept lookup. With a null code or no match, null is
	 * passed to fillString.
	 */
	private void ActualizaDescripcion(String codigo, int descripcion){		
		String strDescripcion = null;
		if (codigo != null) {
			if (codigo.length() >= 8){
				Aparato aparato = com.dorderel.data.DataContext.getAparatos().getByCodigoAparato(codigo);
				if (aparato != null)
					strDescripcion = aparato.getCodigoAparato();
			}
			if (strDescripcion == null) {
				Concepto concepto = com.dorderel.data.DataContext.getConceptos().getByCodigo(codigo);
				if (concepto != null)
					strDescripcion = concepto.getDescripcion();
			}			
		}		
		ViewUtils.fillString(this, descripcion, strDescripcion);
		ViewUtils.setVisibility(this, descripcion, View.VISIBLE);
	}
	
	private void updateModel() {
		//Rellenar con el getCodigoVehiculo() en lugar del código de barras
		if (Company.isOmegaCanarias() || Company.isErsce()) {
			fichaje.setCodigoSalida(getCodigoVehiculo());
			fichaje.setCodigoEntrada(getCodigoVehiculo());
		} else {
			fichaje.setCodigoEntrada(ViewUtils.getStringView(this, R.id.codigoInicio, fichaje.getCodigoEntrada()));
			fichaje.setCodigoSalida(ViewUtils.getStringView(this, R.id.codigoFin, fichaje.getCodigoSalida()));	
		}
		
		if (!Company.isErsce()) {
			fichaje.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, fichaje.getObservaciones()));
		} else {
			fichaje.setObservaciones(ViewUtils.getStringView(this, R.id.etKilometros, fichaje.getObservaciones()));
		}
	}
	
	/**
	 * Collects every failed rule into one message, shows it in a single toast and returns true
	 * only when none failed. For example, isInapelsa with an empty exit code and empty
	 * observations gives two lines.
	 */
	private boolean validateModel() {
		boolean error = false;
		String msg = "";
		String codigoInicio = fichaje.getCodigoEntrada();
		String codigoFin = fichaje.getCodigoSalida();
		
		if (StringUtils.isEmpty(codigoInicio) && !Company.isErsce()) {
			error = true;
			msg += "Debe realizar un fichaje de entrada!\n";
		}
		
		if (StringUtils.isEmpty(codigoInicio) && Company.isErsce()) {
			error = true;
			msg += "Debe selecionar el vehículo!\n";
		}
		
		if (isInapelsa && StringUtils.isEmpty(codigoFin) && !Company.isErsce()) {
			error = true;
			msg += "Debe realizar un fichaje de salida!\n";
		}
				
		// The codes are compared only once an exit code exists, so an open record with only an
		// entry code passes this rule.
		if (!StringUtils.isEmpty(codigoFin)) {
			if (!StringUtils.isEquals(codigoInicio, codigoFin)  && !Company.isErsce()) {
				error = true;	
				msg += "Los códigos de fichaje no coinciden!\n";
			}
		}
		
		if (isInapelsa && StringUtils.isEmpty(fichaje.getObservaciones())) {
			error = true;
			msg += "Debe especificar las observaciones!\n";
		}
		
		if (Company.isErsce() && StringUtils.isEmpty(fichaje.getObservaciones())) {
			error = true;
			msg += "Debe especificar los Kilómetros!\n";
		}		
		
		// Compares milliseconds; an end exactly equal to the start is accepted.
		if (fichaje.getFechaInicio() != null && fichaje.getFechaFin() != null) {
			if (fichaje.getFechaInicio().getTime() > fichaje.getFechaFin().getTime() && !Company.isErsce()) {
				error = true;
				msg += "La fecha de finalización no puede ser inferior a la de inicio!\n";
			}
		}
				
		if (error) {
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			// For these company flags the toast is restyled with a black background and white
			// text; toast.getView() supplies the view being changed.
			if (Company.isDepablos() || Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
				View view = toast.getView();
				view.setBackgroundResource(android.R.color.black);
				TextView tv = (TextView) view.findViewById(android.R.id.message);
				tv.setTextColor(Color.WHITE);
			}
			toast.show();			
		}
		
		return !error;
	}
	
	private boolean saveModel() {
		updateModel();

		if (!validateModel())
			return false;

		// Saving clears the transfer date that was set when the record was created.
		fichaje.setFechaTraspaso(null);
		
		// isErsce has no exit scan, so the end time is stamped at save, which closes the record.
		if (Company.isErsce())
			fichaje.setFechaFin(new Date());
		
		com.dorderel.data.DataContext.getFichajesVehiculo().update(fichaje);							
				
		return true;
	}

	private void discardModel() {					
		if (isNew)
			com.dorderel.data.DataContext.getFichajesVehiculo().delete(fichaje);
	}
		
	private class CancelFichajeAction extends ActionBar.AbstractAction {

		public CancelFichajeAction() {
			super(R.drawable.ic_menu_close_clear_cancel);			
		}
		
		@Override
		public void performAction(View view) {
			doCancel();		
		}
	}
	
	private class SaveFichajeAction extends ActionBar.AbstractAction {

		public SaveFichajeAction() {
			super(R.drawable.ic_menu_edit);			
		}
		
		@Override
		public void performAction(View view) {
			doAccept();
		}
	}	
	
	/**
	 * Parses the spinner text: a licence plate for isSoren or isAcsa, otherwise the code part of a
	 * pair string. The spinner is read only when vehiculos has more than one entry; an empty
	 * result falls back to the stored entry code.
	 */
	private String getCodigoVehiculo() {
		String codigoVehiculo = null;		
		String selection = ViewUtils.getSpinnerView(this, R.id.select_vehiculo2, null);
		if (vehiculos.length > 1 && !StringUtils.isEmpty(selection)) {
			if (Company.isSoren() || Company.isAcsa()) {				
				codigoVehiculo = StringUtils.getMatriculaVehiculoFromText(selection);
			} else {
				codigoVehiculo = StringUtils.getCodeFromPairString(selection);	
			}
		}

		//Si No hay datos, se recuperará el codigo del vehiculo.
		if (StringUtils.isEmpty(codigoVehiculo)) {		
			codigoVehiculo = fichaje.getCodigoEntrada();
		}
		return codigoVehiculo;		
	}
	
	//Obtiene la posición del vehículo seleccionado
	private int getselectedVehiculo(List<Vehiculo> list, String vehiculo) {
        // Returns the matching index plus one, e.g. a match at list index 2 gives 3; an empty
        // code, a null list or no match gives 0.
        int vehi = 0;
        if (!StringUtils.isEmpty(vehiculo) && list != null) {
            for (int i = 0; i < list.size(); i++) {
                Vehiculo v = list.get(i);
                if (StringUtils.isEquals(v.getCodigo(), vehiculo)) {
                    // Se encontro el vehiculo de la lista de vehiculos registrados
                    vehi = i + 1;
                    break;
                }
            }
        }
        return vehi;
    }
}
