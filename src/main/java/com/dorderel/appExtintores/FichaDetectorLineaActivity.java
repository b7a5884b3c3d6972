/*
 * Android screen for editing one inventory line (EquipoOTPCIDTINV) that belongs to a detection
 * equipment record (EquipoOTPCIDT), for one of several device kinds chosen by a type code.
 * onCreate finds the line in saved state, the retained instance or the intent extras, and creates
 * and stores a new line if none is found. It then builds a tabbed pager with a type-specific form
 * page and a photos page. loadModel copies the model into the form and updateModel copies it back;
 * both run on page changes, and onResume and onSaveInstanceState each call one of them. Saving
 * asks for confirmation, validates, then writes the line and its technical-data template lines;
 * cancelling deletes the line only if it was created as new.
 */
package com.dorderel.appExtintores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.R;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PlantillaViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.pci.EquipoOTPCIDT;
import com.dorderel.models.pci.EquipoOTPCIDTINV;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FichaDetectorLineaActivity extends Activity {

	public static final String PARAM_ID = "ID";
	public static final String PARAM_ID_DET = "PARAM_ID_DET";
	public static final String PARAM_TIPO_DETECTOR = "PARAM_TIPO_DETECTOR";
	/**
	 * Request codes handed to the three date fields and matched again in onActivityResult to tell
	 * which date the returned result belongs to.
	 */
	private static final int FABRICACION_DATETIME_ID = 992;
	private static final int ALTA_DATETIME_ID = 990;
	private static final int BAJA_DATETIME_ID = 991;
	/**
	 * Used only as a key in this activity's own saved state, so a line created before a restart is
	 * still deleted on cancel.
	 */
	private static final String PARAM_ISNEW = "PARAM_ISNEW";
	public static final String PARAM_REAONLY = "PARAM_REAONLY";

	/**
	 * One title for the single template layout page; the photos page gets its title through
	 * addPage instead.
	 */
	private static final int[] CONTENT_TITLES = { R.string.general };

	/**
	 * The line being edited, shared by every method below; it is non-null once onCreate has
	 * finished.
	 */
	private EquipoOTPCIDTINV linea;
	/**
	 * Template lines filled for this line's type; updateModel and validateModel check them and
	 * saveModel writes them.
	 */
	private List<LineaPlantillaDatosTecnicosParte> datos;
	private PlantillaViewsAdapter viewsAdapter;
	private EquipoOTPCIDT equipo;
	private String tipoDetector;
	private boolean isNewLine, readOnly = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved state wins over the intent extras, so after a restart the line being edited is
		// taken from the retained instance, or else reloaded by id rather than rebuilt.
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
			// This is the object returned by onRetainNonConfigurationInstance, so in-memory edits
			// survive a rotation; when it is absent the line is reloaded by the saved id, with -1
			// if the key is missing.
			Object retained = getLastNonConfigurationInstance();
			linea = retained instanceof EquipoOTPCIDTINV ? (EquipoOTPCIDTINV) retained
					: DataContext.getOTPCI().getEquipoOTPCIDTINVById(savedInstanceState.getInt(PARAM_ID, -1));
			equipo = DataContext.getOTPCI().getEquipoOTPCIDTById(savedInstanceState.getInt(PARAM_ID_DET, -1));
			this.isNewLine = savedInstanceState.getBoolean(PARAM_ISNEW);
			this.tipoDetector = savedInstanceState.getString(PARAM_TIPO_DETECTOR);
		}

		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// readOnly is read from the extras only, never from the saved state.
				this.readOnly = extras.getBoolean(PARAM_REAONLY, false);

				// Extras only fill in what the saved state did not already restore.
				if (equipo == null)
					equipo = DataContext.getOTPCI().getEquipoOTPCIDTById(extras.getInt(PARAM_ID_DET, -1));

				if (linea == null && extras.containsKey(PARAM_ID))
					linea = DataContext.getOTPCI().getEquipoOTPCIDTINVById(extras.getInt(PARAM_ID, -1));

				// Whenever extras are present, they overwrite the type restored from the saved
				// state.
				this.tipoDetector = extras.getString(PARAM_TIPO_DETECTOR);
			}
		}

		// The |= keeps a restored true. For example, a new line restored after a restart is found
		// by id but stays marked as new.
		this.isNewLine |= (linea == null);
		if (linea == null) {
			linea = new EquipoOTPCIDTINV();
			// A new line needs equipo to have been resolved above, since its PCI and detector ids
			// are copied from it.
			linea.setId(DataContext.getConfig().getNextNumEquipo());

			linea.setPCIId(equipo.getPCIId());
			linea.setEquipoOTPCIDetectorId(equipo.getId());
			linea.setFechaAlta(new Date());
			linea.setTipoDetector(tipoDetector);
			linea.setUniqueId(UUID.randomUUID().toString()); //ID unico
			linea.setAccion("RA");
			// The new line is stored at once so it has an id and a row. This is why discardModel
			// has to delete it again on cancel.
			DataContext.getOTPCI().update(linea);
		}

		setContentView(R.layout.simple_tabs);

		// The same key is passed for both arguments and is built from the type code; for example,
		// type "PU" gives "DTPU".
		datos = DataContext.getPlantillasDatosTecnicos().fill("DT" + tipoDetector, linea, "DT" + tipoDetector);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

		// The type code picks both the title and the form layout. Any type not listed, including
		// null, falls through to the last branch.
		if (StringUtils.isEquals("DT", tipoDetector)) {
			actionBar.setTitle("Detector");

			viewsAdapter = new PlantillaViewsAdapter(this, new int[] { R.layout.edit_detector_dt1 }, CONTENT_TITLES, datos, false);
		} else if (StringUtils.isEquals("PU", tipoDetector)) {
			actionBar.setTitle("Pulsador");

			viewsAdapter = new PlantillaViewsAdapter(this, new int[] { R.layout.edit_detector_pu1 }, CONTENT_TITLES, datos, false);
		} else if (StringUtils.isEquals("SI", tipoDetector)) {
			actionBar.setTitle("Sirena");

			viewsAdapter = new PlantillaViewsAdapter(this, new int[] { R.layout.edit_detector_si1 }, CONTENT_TITLES, datos, false);
		} else if (StringUtils.isEquals("FA", tipoDetector)) {
			actionBar.setTitle("Fuente Alimentación");

			viewsAdapter = new PlantillaViewsAdapter(this, new int[] { R.layout.edit_detector_fa1 }, CONTENT_TITLES, datos, false);
		} else {
			actionBar.setTitle("Retenedor");

			viewsAdapter = new PlantillaViewsAdapter(this, new int[] { R.layout.edit_detector_rt1 }, CONTENT_TITLES, datos, false);
		}

		// Form fields exist only after the pages are inflated, so the model is loaded from this
		// callback.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {

			@Override
			public void onViewsLoaded() {
				loadModel();
			}

			@Override
			public void onInstatiateItem(View view, int position) {
			}

		});
		// The photos page is appended after the template page, so it sits at position 1.
		viewsAdapter.addPage(R.layout.fotos_list, "Fotos");

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// A limit equal to the page count keeps every page inflated, so the lookups by view id in
		// loadModel and updateModel find fields on all pages.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());

		pager.setAdapter(viewsAdapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Edits on the page being left are saved into the model before the form is
				// refilled, so switching tabs does not lose them.
				updateModel();
				loadModel();

				if (viewsAdapter.getPageLayoutId(position) == R.layout.fotos_list) {
					ViewUtils.loadFotos(FichaDetectorLineaActivity.this, linea, true);
				} else if (position > 0)
					viewsAdapter.loadPlantilla(FichaDetectorLineaActivity.this, position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		// In read-only mode there is no save action and the controls are disabled; cancel stays
		// available either way.
		if (!readOnly) {
			actionBar.setHomeAction(new SaveExtintorAction());
		} else
			ViewUtils.enableControls(this, false);

		actionBar.addAction(new CancelExtintorAction());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The form is copied into the model first so that unsaved edits are not lost across a
		// configuration change.
		updateModel();

		// Ids are saved so that onCreate can reload from the database when no retained instance
		// comes back.
		outState.putInt(PARAM_ID, linea.getId());
		outState.putInt(PARAM_ID_DET, equipo.getId());
		outState.putBoolean(PARAM_ISNEW, isNewLine);
		outState.putString(PARAM_TIPO_DETECTOR, tipoDetector);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Passes the edited line itself to the next instance across a configuration change.
		return linea;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the form after returning from another activity, such as a date picker or the
		// photo screen.
		loadModel();
	}

	/**
	 * Back is ignored, so leaving goes only through the save or cancel dialogs, which handle a
	 * newly created line.
	 */
	@Override
	public void onBackPressed() {
		// lo anulamos!
	}

	private class SaveExtintorAction extends ActionBar.AbstractAction {

		public SaveExtintorAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	private class CancelExtintorAction extends ActionBar.AbstractAction {

		public CancelExtintorAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	private void doAccept() {

		// Pedimos confirmación
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The save runs only on "Sí". saveModel may still keep the screen open if validation
		// fails.
		builder.setMessage("¿Desea grabar el equipo?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						saveModel();
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void doCancel() {

		// Pedimos confirmación
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea cancelar la edición?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The new line is removed before the screen finishes with RESULT_CANCELED.
						discardModel();
						setResult(RESULT_CANCELED);
						finish();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void loadModel() {
		// The location field is focusable only while the line id is negative.
		ViewUtils.setFocusable(this, R.id.equ_Ubicacion, linea.getId() < 0);

		ViewUtils.fillString(this, R.id.equ_Codigo, linea.getCodigo());

		ViewUtils.fillString(this, R.id.equ_FechaAlta, linea.getFechaAlta(), true, ALTA_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_FechaBaja, linea.getFechaBaja(), true, BAJA_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_Orden, linea.getOrden());

		ViewUtils.fillString(this, R.id.equ_Ubicacion, linea.getUbicacion());
		ViewUtils.fillString(this, R.id.equ_Marca, linea.getMarca());
		ViewUtils.fillString(this, R.id.equ_Modelo, linea.getModelo());
		ViewUtils.setSpinnerItem(this, R.id.equ_Tipo, linea.getTipo());
		ViewUtils.fillString(this, R.id.equ_Zona, linea.getZona());
		ViewUtils.fillString(this, R.id.equ_Voltaje, linea.getVoltaje());
		ViewUtils.fillString(this, R.id.equ_VoltajeBateria, linea.getVoltajeBateria());
		ViewUtils.fillString(this, R.id.equ_FechaFabricacion, linea.getFechaFabricacion(), true, FABRICACION_DATETIME_ID);
		ViewUtils.fillString(this, R.id.equ_Intensidad, linea.getIntensidad());
		ViewUtils.fillInteger(this, R.id.equ_NumBaterias, linea.getNumBaterias(), true);
		ViewUtils.fillString(this, R.id.equ_IntensidadBateria, linea.getIntensidadBateria());

		ViewUtils.setSpinnerItem(this, R.id.equ_Accion, linea.getAccion());

		ViewUtils.fillBoolean(this, R.id.equ_Incidencia, linea.isIncidencia());
		ViewUtils.fillString(this, R.id.equ_Observaciones, linea.getObservaciones());

		// The voltage fields are hidden every time after they are filled, whatever the device
		// type.
		ViewUtils.setVisibility(this, View.GONE, R.id.equ_VoltajeBateria, R.id.equ_VoltajeBateria_text, R.id.equ_Voltaje_text,
				R.id.equ_Voltaje);
	}

	private void updateModel() {
		// Each read passes the model's current value as the default argument of the ViewUtils
		// getter.
		linea.setUbicacion(ViewUtils.getStringView(this, R.id.equ_Ubicacion, linea.getUbicacion()));
		linea.setMarca(ViewUtils.getStringView(this, R.id.equ_Marca, linea.getMarca()));
		linea.setModelo(ViewUtils.getStringView(this, R.id.equ_Modelo, linea.getModelo()));
		linea.setTipo(ViewUtils.getSpinnerView(this, R.id.equ_Tipo, linea.getTipo()));
		linea.setZona(ViewUtils.getStringView(this, R.id.equ_Zona, linea.getZona()));
		linea.setVoltaje(ViewUtils.getStringView(this, R.id.equ_Voltaje, linea.getVoltaje()));
		linea.setVoltajeBateria(ViewUtils.getStringView(this, R.id.equ_VoltajeBateria, linea.getVoltajeBateria()));
		linea.setIntensidad(ViewUtils.getStringView(this, R.id.equ_Intensidad, linea.getIntensidad()));
		linea.setNumBaterias(ViewUtils.getIntView(this, R.id.equ_NumBaterias, linea.getNumBaterias()));
		linea.setIntensidadBateria(ViewUtils.getStringView(this, R.id.equ_IntensidadBateria, linea.getIntensidadBateria()));
		linea.setAccion(ViewUtils.getSpinnerView(this, R.id.equ_Accion, linea.getAccion()));

		linea.setIncidencia(ViewUtils.getBooleanView(this, R.id.equ_Incidencia, linea.isIncidencia()));
		linea.setObservaciones(ViewUtils.getStringView(this, R.id.equ_Observaciones, linea.getObservaciones()));
		linea.setOrden(ViewUtils.getStringView(this, R.id.equ_Orden, linea.getOrden()));

		// Plantillas
		ViewUtils.validateChecklist(datos, linea);

	}

	/**
	 * Both checks always run, so the user sees every problem in one message.
	 */
	private boolean validateModel() {
		boolean isInvalid = false;
		String msg = "";

		if (StringUtils.isEmpty(linea.getUbicacion())) {
			msg = "Falta informar la ubicación!";
			isInvalid = true;
		}

		String errorMsg = ViewUtils.validateChecklist(datos, linea);
		if (!StringUtils.isEmpty(errorMsg)) {
			// The checklist errors are joined to the location message with addLine.
			msg = StringUtils.addLine(msg, errorMsg);
			isInvalid = true;
		}

		if (isInvalid) {
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 50, 50);
			toast.show();
		}

		return !isInvalid;
	}

	/**
	 * The order is: copy the form, validate, mark state "M", stamp the revision date, then write.
	 * It returns false and keeps the screen open on a validation or write failure.
	 */
	private boolean saveModel() {

		updateModel();
		if (!validateModel())
			return false;

		linea.setEstado("M");
		linea.setFechaRevision(new Date());

		// The template lines are written only when the line update reports more than zero rows.
		if (DataContext.getOTPCI().update(linea) > 0) {
			DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);

			setResult(RESULT_OK);
			finish();

			return true;
		}

		Toast.makeText(this, "Error grabando el elemento", Toast.LENGTH_LONG).show();

		return false;
	}

	private void discardModel() {
		// Only a line created as new is deleted. An existing line keeps its stored row, because
		// edits reach the database only through saveModel.
		if (isNewLine) {
			DataContext.getOTPCI().delete(linea);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The three date request codes share one handler and differ only in which setter receives
		// the value.
		case ALTA_DATETIME_ID:
		case BAJA_DATETIME_ID:
		case FABRICACION_DATETIME_ID:
			if (resultCode == RESULT_OK && data != null) {
				// A result without the extra gives 0, which makes a Date at the epoch.
				long timeVal = data.getLongExtra("RESULT_DATE", 0);
				Date val = new Date(timeVal);

				if (requestCode == FABRICACION_DATETIME_ID)
					linea.setFechaFabricacion(val);
				else if (requestCode == ALTA_DATETIME_ID)
					linea.setFechaAlta(val);
				else
					linea.setFechaBaja(val);

				// Reloading shows the chosen date in its field.
				loadModel();
			}
			break;
		default:
			// Every other request code goes to the shared photo result handler, together with the
			// current line.
			ViewUtils.onActivityFotosResult(requestCode, resultCode, data, this, linea);
			break;
		}
	}

}
