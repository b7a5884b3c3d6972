/*
 * Edits one work-session record (Sesion) across three tabbed pages, then saves, closes or discards
 * it. onCreate looks for the record first in saved state, then in the launching intent, and
 * otherwise creates and stores a new one. The field fichaje is the shared state that every handler
 * reads and writes. updateModel copies view values into the record and recomputes hours; loadModel
 * writes the record back into the views and re-attaches click handlers, so handlers that change a
 * field call the two in that order. Pickers, barcode scans and the signature screen return through
 * dialogs and onActivityResult.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.models.Sesion;
import com.dorderel.models.Vehiculo;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FichaSesionBatallerActivity extends Activity {

	private static final String TAG = "SesionBatallerActivity";
	/**
	 * Key for the record id, read from both the saved-state bundle and the launching intent's
	 * extras.
	 */
	public static final String PARAM_ID = "ID";
	private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
	public static final String PARAM_CODIGO_CONCEPTO = "PARAM_CODIGO_CONCEPTO";

	/**
	 * Parallel to CONTENT_TITLES: index 0 is the general page, 1 observations, 2 the signature
	 * page that onPageSelected checks for.
	 */
	private static final int[] CONTENT_VIEWS = new int[] { R.layout.sesiones_edit, R.layout.avisos_edit_page6, R.layout.sesion_edit_firma };
	private static final int[] CONTENT_TITLES = new int[] { R.string.general, R.string.observaciones, R.string.firma };

	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult.
	 */
	private static final int CONCEPTOS_ACTIVITY = 1;
	private static final int SELECT_OT_ACTIVITY = 2;
	private static final int CONCEPTOS2_ACTIVITY = 3;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 4;

	/**
	 * These two ids serve as showDialog ids and also as request codes in showDateTime.
	 * onActivityResult reads a returned date for both.
	 */
	private static final int TIME_DIALOG_INICIO_ID = 998;
	private static final int TIME_DIALOG_FIN_ID = 999;
	/**
	 * The remaining ids are used only with showDialog and are resolved in onCreateDialog.
	 */
	private static final int TIME_DIALOG_FECHA_INICIO_ID = 5;
	private static final int TIME_DIALOG_FECHA_FIN_MA_ID = 7;
	private static final int TIME_DIALOG_FECHA_INICIO_TARDE_ID = 6;
	private static final int TIME_DIALOG_FECHA_FIN_TAR_ID = 8;
	private static final int TIME_DIALOG_FECHA_HORAS_EXTRA_ID = 9;
	private static final int TIME_DIALOG_FECHA_HORAS_MANUALES = 10;

	/**
	 * The record being edited. It is set before onCreate returns, so later methods use it without
	 * null checks.
	 */
	private Sesion fichaje;
	/**
	 * Spinner labels built by the latest loadModel; getCodigoVehiculo uses their count to decide
	 * whether the spinner selection counts.
	 */
	private String[] vehiculos;
	private boolean isNew;
	/**
	 * Starts from the config default. The 2000 result case can turn it on, and it gates the
	 * start/end date check in validateModel.
	 */
	private boolean permitirModificarHoras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.simple_tabs);

		ActionBar actionBar = (ActionBar) this.findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.sesiones);
		actionBar.addAction(new CancelFichajeAction());

		// Tab Pages
		ViewsAdapter viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				// Fills the views once the adapter has inflated its pages.
				loadModel();
			}

			@Override
			public void onInstatiateItem(View viewTab, int iTabPosition) {
				// A record with an end date is closed, so every control on each page is disabled
				// as the page is created.
				if (fichaje != null && fichaje.getFechaFin() != null)
					ViewUtils.enableControls(viewTab, false);
			}
		});

		permitirModificarHoras = DataContext.getConfig().getOrDefault().isModificarHorasFichajes();

		ViewPager viewPager = (ViewPager) this.findViewById(R.id.pager);
		// Keeps all three pages inflated, so findViewById in loadModel, updateModel and loadFirmas
		// can reach views on any tab, not just the visible one.
		viewPager.setOffscreenPageLimit(viewsAdapter.getCount());
		viewPager.setAdapter(viewsAdapter);

		TabPageIndicator titleIndicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		titleIndicator.setViewPager(viewPager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Saves the edits from the page being left before refreshing the views. The
				// signature page (index 2) also gets its image and click handler.
				updateModel();
				loadModel();
				if (arg0 == 2) {
					loadFirmas();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Saved state takes priority over the intent, so a recreated activity reopens the same
		// record and keeps its isNew flag.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_ID)) {
				int id = savedInstanceState.getInt(PARAM_ID);
				fichaje = DataContext.getSesiones().getById(id);
				isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
			}
		}
		
		if (this.getIntent() != null) {
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				if (fichaje == null && extras.containsKey(PARAM_ID)) {
					int id = extras.getInt(PARAM_ID);
					fichaje = DataContext.getSesiones().getById(id);
				}
			}
		}
		// A record not found by id is treated as new, so cancelling deletes the one created below.
		isNew = isNew || fichaje == null;
		if (fichaje == null) {
			fichaje = new Sesion();
			fichaje.setCodigoOperario(DorderelApplication.getCodigoOperario());
			fichaje.setFechaInicio(new Date());
			// Times are stored as hours plus minutes/100: 14:05 gives 14 + 5/100 = 14.05.
			fichaje.setHoraInicioM(fichaje.getFechaInicio().getHours() + (((double) fichaje.getFechaInicio().getMinutes()) / 100.0));
			fichaje.setFechaTraspaso(new Date());
			// The new record is stored at once, and discardModel deletes it if the user cancels.
			DataContext.getSesiones().update(fichaje);
		}
		
		// Only an open record (no end date) gets the save action.
		if( fichaje.getFechaFin() == null )
			actionBar.setHomeAction(new SaveFichajeAction());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current view values are stored so that the restore path in onCreate, which reloads
		// by id, sees them.
		updateModel();
		DataContext.getSesiones().update(fichaje);
		outState.putInt(PARAM_ID, fichaje.getId());
		outState.putBoolean(PARAM_IS_NEW, isNew);
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateModel();
		loadModel();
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
	 * The back key is ignored; the activity is left only through the cancel or save actions.
	 */
	@Override
	public void onBackPressed() {
	}

	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_fichaje).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// When any of these Company checks is true, the save goes through the dialog in
				// saveModel1, which lets the user choose the validated flag. Otherwise saveModel
				// closes the record based on its own fields.
				if (Company.isRamaseGa() || Company.isAPM() || Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isOndo() || Company.isOmicron() || Company.isPhilbert() || Company.isDermisa() || Company.isPrim() || Company.isSetel()) {
					saveModel1();
				}
				else {
					preSaveModel();
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void doCancel() {
		// Confirmation is only needed when something can be lost: an open record, or a new one
		// that discardModel will delete.
		if (fichaje.getFechaFin() == null || isNew) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_cancelar_fichaje).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					discardModel();
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case SIGNATURE_OPERARIO_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					// Stamps the operator signature time, then reloads the image that
					// SignatureActivity produced.
					fichaje.setFechaFirmaOperario(new Date());
					loadFirmas();
				}
				break;
			case CONCEPTOS_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					updateModel();
					loadModel();
				}
				break;
			case CONCEPTOS2_ACTIVITY:
				// The result is parsed with the scanner's own request code, so this case expects
				// the scanner's result format. The record is saved only when the scanned code
				// matches a stored Concepto.
				IntentResult scanResult = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
				BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);
				if (barcodeInfo.isValid()) {
					String codigo = barcodeInfo.getBarcode();
					Concepto concepto = DataContext.getConceptos().getByCodigo(codigo);
					if (concepto != null) {
						saveModel();
					}
				}
				else {
					Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
				}
				break;
			case SELECT_OT_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					updateModel();
					loadModel();
				}
				break;
			case TIME_DIALOG_INICIO_ID:
			case TIME_DIALOG_FIN_ID:
				if (resultCode == Activity.RESULT_OK && intent != null) {

					// A missing extra gives 0, that is, the epoch date.
					long dateInMillis = intent.getLongExtra("RESULT_DATE", 0);
					Date date = new Date(dateInMillis);

					if (requestCode == TIME_DIALOG_FIN_ID)
						fichaje.setFechaFin(date);
					else
						fichaje.setFechaInicio(date);
					updateModel();
					loadModel();
				}
				break;

			case IntentIntegrator.REQUEST_CODE:
				IntentResult scanResult1 = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
				BarcodeInfo barcodeInfo1 = new BarcodeInfo(scanResult1);
				// Scans started from btnBarcode land here; only a vehicle barcode updates the
				// record.
				if (barcodeInfo1.isVehiculo()) {
					fichaje.setVehiculo(barcodeInfo1.getCodigoVehiculo());
					loadModel();
				}
				else {
					Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
				}
				break;

			case 2000:
				if (resultCode == Activity.RESULT_OK && intent != null) {
					// For one Company check, an extra flag makes the end equal to the start.
					// permitirModificarHoras is set first so validateModel applies its start/end
					// check to the new end date.
					if (Company.isAsmon() && intent.getBooleanExtra("PARAM_NO_CODE_AND_TAG", false)) {
						permitirModificarHoras = true;
						fichaje.setFechaFin(fichaje.getFechaInicio());
					}
					saveModel();
				}
				break;
		}
	}

	private void loadModel() {
		// Zero values are skipped, so those fields keep the text they already show.
		if (fichaje.getFechaInicio() != null) {
			ViewUtils.fillString(this, R.id.fecha, DateFormat.getDateInstance().format(fichaje.getFechaInicio()));
		}
		if (fichaje.getHoraInicioM() != 0) {
			ViewUtils.fillDoubleTime(this, R.id.hora_inicio, fichaje.getHoraInicioM(), true);
		}
		if (fichaje.getHoraFinM() != 0) {
			ViewUtils.fillDoubleTime(this, R.id.hora_fin, fichaje.getHoraFinM(), true);
		}
		if (fichaje.getHoraInicioT() != 0) {
			ViewUtils.fillDoubleTime(this, R.id.hora_inicio_tarde, fichaje.getHoraInicioT(), true);
		}
		if (fichaje.getHoraFinT() != 0) {
			ViewUtils.fillDoubleTime(this, R.id.hora_fin_tarde, fichaje.getHoraFinT(), true);
		}
		if (fichaje.getNumHoras() != 0) {
			ViewUtils.fillDoubleTime(this, R.id.horas_manuales, fichaje.getNumHoras(), true);
		}
		if (fichaje.getNumHorasExtras() != 0) {
			ViewUtils.fillDoubleTime(this, R.id.horas_extras, fichaje.getNumHorasExtras(), true);
		}

		// onclick
		TextView hora_inicio = ((TextView) this.findViewById(R.id.hora_inicio));
		// Each view may be missing from the inflated layouts, hence the null checks.
		// setOnClickListener replaces the handler set by the previous loadModel call.
		if (hora_inicio != null) {
			hora_inicio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FichaSesionBatallerActivity.this.showDialog(TIME_DIALOG_FECHA_INICIO_ID);
				}
			});
		}

		TextView hora_fin = ((TextView) this.findViewById(R.id.hora_fin));
		if (hora_fin != null) {
			hora_fin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FichaSesionBatallerActivity.this.showDialog(TIME_DIALOG_FECHA_FIN_MA_ID);
				}
			});
		}

		hora_inicio = ((TextView) this.findViewById(R.id.hora_inicio_tarde));
		if (hora_inicio != null) {
			hora_inicio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FichaSesionBatallerActivity.this.showDialog(TIME_DIALOG_FECHA_INICIO_TARDE_ID);
				}
			});
		}

		hora_fin = ((TextView) this.findViewById(R.id.hora_fin_tarde));
		if (hora_fin != null) {
			hora_fin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FichaSesionBatallerActivity.this.showDialog(TIME_DIALOG_FECHA_FIN_TAR_ID);
				}
			});
		}

		hora_inicio = ((TextView) this.findViewById(R.id.horas_manuales));
		if (hora_inicio != null) {
			hora_inicio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FichaSesionBatallerActivity.this.showDialog(TIME_DIALOG_FECHA_HORAS_MANUALES);
				}
			});
		}

		hora_fin = ((TextView) this.findViewById(R.id.horas_extras));
		if (hora_fin != null) {
			hora_fin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FichaSesionBatallerActivity.this.showDialog(TIME_DIALOG_FECHA_HORAS_EXTRA_ID);
				}
			});
		}

		TextView fecha = ((TextView) this.findViewById(R.id.fecha));
		if (fecha != null) {
			fecha.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FichaSesionBatallerActivity.this.showDialog(TIME_DIALOG_INICIO_ID);
				}
			});
		}

		// The manual-hours field is editable only on an open record with manual hours switched on;
		// a closed record keeps whatever state onInstatiateItem gave it.
		if (fichaje.getFechaFin() == null) {
			ViewUtils.setEnabled(this, R.id.horas_manuales, fichaje.isHoraManual());
		}
		ViewUtils.fillBoolean(this, R.id.horas_manuales, fichaje.isHoraManual());
		ViewUtils.fillBoolean(this, R.id.cb_guardia, fichaje.isGuardia());
		ViewUtils.fillBoolean(this, R.id.cb_validado, fichaje.isValidado());

		ViewUtils.fillString(this, R.id.observaciones, fichaje.getObservaciones());

		CheckBox cb_horasManuales = (CheckBox) findViewById(R.id.cb_horasManuales);
		if (cb_horasManuales != null) {
			cb_horasManuales.setChecked(fichaje.isHoraManual());
			// Toggling manual hours updates the record, recomputes hours and refreshes the views
			// straight away.
			cb_horasManuales.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					fichaje.setHoraManual(isChecked);
					updateModel();
					loadModel();
				}
			});
		}

		List<Vehiculo> vehiculos = DataContext.getVehiculos().getAll();
		// The label array is kept in the field so getCodigoVehiculo can check its length.
		ViewUtils.setSpinnerAdapter(this, R.id.select_vehiculo, this.vehiculos = DataContext.getVehiculos().getListAsArray(vehiculos));
		ViewUtils.setSpinnerItem(this, R.id.select_vehiculo, getselectedVehiculo(vehiculos, fichaje.getVehiculo()));

		ImageButton btnBarcode = (ImageButton) this.findViewById(R.id.btnBarcode);
		if (btnBarcode != null) {
			btnBarcode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentIntegrator barIntegrator = new IntentIntegrator(FichaSesionBatallerActivity.this);
					barIntegrator.initiateScan();
				}
			});
		}

		ViewUtils.hideKeyboard(this);
	}

	/**
	 * Reads the spinner label and extracts a code from it, using a different StringUtils helper
	 * under one pair of Company checks. With one label or fewer, or an empty result, the record's
	 * current vehicle is kept.
	 */
	private String getCodigoVehiculo() {
		String code = ViewUtils.getSpinnerView(this, R.id.select_vehiculo, null);
		if (vehiculos != null && vehiculos.length > 1) {
			if (!StringUtils.isEmpty(code)) {
				if(Company.isSoren() || Company.isAcsa())
				code = StringUtils.getMatriculaVehiculoFromText(code);
				else
				code = StringUtils.getCodeFromPairString(code);
			}
		}
		else {
			code = null;
		}

		if (StringUtils.isEmpty(code))
			code = fichaje.getVehiculo();
		return code;
	}

	/**
	 * Returns the list index plus one of the first vehicle whose code matches: a match at index 2
	 * gives 3. Returns 0 when the code is empty, the list is null or nothing matches.
	 */
	private int getselectedVehiculo(List<Vehiculo> vehiculos, String codigoSelected) {
		int selected = 0;
		if (!StringUtils.isEmpty(codigoSelected) && vehiculos != null) {
			for (int i = 0; i < vehiculos.size(); i++) {
				if (StringUtils.isEquals(vehiculos.get(i).getCodigo(), codigoSelected)) {
					selected = i + 1;
					break;
				}
			}
		}
		return selected;
	}

	private void updateModel() {
		// The checkbox value wins when the view exists; otherwise the record's own flag is kept.
		fichaje.setHoraManual(ViewUtils.getBooleanView(this, R.id.cb_horasManuales, fichaje.isHoraManual()));
		// With manual hours off, the total is recomputed from the morning and afternoon spans
		// after conversion by StringUtils.toBase100, and the sum is converted back with toBase60.
		// A span with a negative result is left out; if both are negative, the total is 0.
		if (!fichaje.isHoraManual()) {
			double numHorasMa = StringUtils.toBase100(fichaje.getHoraFinM()) - StringUtils.toBase100(fichaje.getHoraInicioM());
			double numHorasTar = StringUtils.toBase100(fichaje.getHoraFinT()) - StringUtils.toBase100(fichaje.getHoraInicioT());
			if (numHorasTar >= 0 && numHorasMa >= 0) {
				fichaje.setNumHoras(StringUtils.toBase60(numHorasMa + numHorasTar));
			}
			else if (numHorasTar >= 0) {
				fichaje.setNumHoras(StringUtils.toBase60(numHorasTar));
			}
			else if (numHorasMa >= 0) {
				fichaje.setNumHoras(StringUtils.toBase60(numHorasMa));
			}
			else {
				fichaje.setNumHoras(0);
			}
		}
		
		fichaje.setGuardia(ViewUtils.getBooleanView(this, R.id.cb_guardia, fichaje.isGuardia()));
		fichaje.setValidado(ViewUtils.getBooleanView(this, R.id.cb_validado, fichaje.isValidado()));
		fichaje.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, fichaje.getObservaciones()));
		// The vehicle is read last, from the spinner or the fallback in getCodigoVehiculo.
		fichaje.setVehiculo(getCodigoVehiculo());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog calls onCreateDialog only the first time an id is shown and reuses
		// that dialog afterwards, so the initial values come from the record as it was then.
		switch (id) {
			case TIME_DIALOG_INICIO_ID:
			case TIME_DIALOG_FECHA_INICIO_ID:
			case TIME_DIALOG_FECHA_INICIO_TARDE_ID:
			case TIME_DIALOG_FECHA_FIN_MA_ID:
			case TIME_DIALOG_FECHA_FIN_TAR_ID:
				Date timeino = null;
				// Each of the five outer ids has a case here that returns, so control never falls
				// through to the manual-hours case.
				switch (id) {
					case TIME_DIALOG_INICIO_ID:
						if (fichaje.getFechaInicio() == null)
							fichaje.setFechaInicio(new Date());
						Calendar cal = Calendar.getInstance();
						cal.setTime(fichaje.getFechaInicio());
						int yeari = cal.get(Calendar.YEAR);
						int monthi = cal.get(Calendar.MONTH);
						int dayi = cal.get(Calendar.DAY_OF_MONTH);
						return new DatePickerDialog(this, datePickerListener, yeari, monthi, dayi);
					case TIME_DIALOG_FECHA_INICIO_ID:
						// A stored time of 0 or less means unset, so the picker opens at the
						// current time.
						if (fichaje.getHoraInicioM() > 0)
							timeino = ViewUtils.getDateFromDouble(fichaje.getHoraInicioM());
						else
							timeino = new Date();
						return new TimePickerDialog(this, timePickerListenerini, timeino.getHours(), timeino.getMinutes(), true);
					case TIME_DIALOG_FECHA_INICIO_TARDE_ID:
						if (fichaje.getHoraInicioT() > 0)
							timeino = ViewUtils.getDateFromDouble(fichaje.getHoraInicioT());
						else
							timeino = new Date();
						return new TimePickerDialog(this, timePickerListenertini, timeino.getHours(), timeino.getMinutes(), true);
					case TIME_DIALOG_FECHA_FIN_MA_ID:
						if (fichaje.getHoraFinM() > 0)
							timeino = ViewUtils.getDateFromDouble(fichaje.getHoraFinM());
						else
							timeino = new Date();
						return new TimePickerDialog(this, timePickerListenerfin, timeino.getHours(), timeino.getMinutes(), true);
					case TIME_DIALOG_FECHA_FIN_TAR_ID:
						if (fichaje.getHoraFinT() > 0)
							timeino = ViewUtils.getDateFromDouble(fichaje.getHoraFinT());
						else
							timeino = new Date();
						return new TimePickerDialog(this, timePickerListenertfin, timeino.getHours(), timeino.getMinutes(), true);
				}
			case TIME_DIALOG_FECHA_HORAS_MANUALES:
				int minute, hour;
				// The hour totals open at 0:00 when unset, not at the current time.
				if (fichaje.getNumHoras() > 0) {
					Date wdate = ViewUtils.getDateFromDouble(fichaje.getNumHoras());
					hour = wdate.getHours();
					minute = wdate.getMinutes();
				}
				else {
					hour = 0;
					minute = 0;
				}
				return new TimePickerDialog(this, timePickerListenerhoras, hour, minute, true);
			case TIME_DIALOG_FECHA_HORAS_EXTRA_ID:
				if (fichaje.getNumHorasExtras() > 0) {
					Date wdate = ViewUtils.getDateFromDouble(fichaje.getNumHorasExtras());
					hour = wdate.getHours();
					minute = wdate.getMinutes();
				}
				else {
					hour = 0;
					minute = 0;
				}
				return new TimePickerDialog(this, timePickerListenerhorasExtra, hour, minute, true);
		}
		return null;
	}

	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			Date date = new Date();
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);
			// The deprecated Date constructor counts years from 1900: 2024 - 2000 + 100 = 124,
			// which gives year 2024. The current time of day is kept on the chosen date.
			date = new Date(selectedYear - 2000 + 100, selectedMonth, selectedDay, hour, minute, second);
			fichaje.setFechaInicio(date);
			updateModel();
			loadModel();
		}
	};

	private final TimePickerDialog.OnTimeSetListener timePickerListenerini = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// 17:45 is stored as 17 + 45/100 = 17.45. Each time listener below uses the same
			// encoding for its field.
			double result = hourOfDay + (((double) minute) / 100.0);
			fichaje.setHoraInicioM(result);
			updateModel();
			loadModel();
		}
	};

	private final TimePickerDialog.OnTimeSetListener timePickerListenerfin = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			double result = hourOfDay + (((double) minute) / 100.0);
			fichaje.setHoraFinM(result);
			updateModel();
			loadModel();
		}
	};

	private final TimePickerDialog.OnTimeSetListener timePickerListenertini = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			double result = hourOfDay + (((double) minute) / 100.0);
			fichaje.setHoraInicioT(result);
			updateModel();
			loadModel();
		}
	};

	private final TimePickerDialog.OnTimeSetListener timePickerListenertfin = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			double result = hourOfDay + (((double) minute) / 100.0);
			fichaje.setHoraFinT(result);
			updateModel();
			loadModel();
		}
	};

	private final TimePickerDialog.OnTimeSetListener timePickerListenerhoras = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			double result = hourOfDay + (((double) minute) / 100.0);
			fichaje.setNumHoras(result);
			updateModel();
			loadModel();
		}
	};

	private final TimePickerDialog.OnTimeSetListener timePickerListenerhorasExtra = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			double result = hourOfDay + (((double) minute) / 100.0);
			fichaje.setNumHorasExtras(result);
			updateModel();
			loadModel();
		}
	};

	/**
	 * Gathers every failed rule into one message and shows it as a single toast. The record's own
	 * id is excluded from the same-day check, so re-saving a record does not count as a duplicate.
	 */
	private boolean validateModel() {
		boolean valid = true;
		String msg = "";
		if (DataContext.getSesiones().hasSessionDay(DorderelApplication.getCodigoOperario(), fichaje.getFechaInicio(), fichaje.getId())) {
			valid = false;
			msg += "Ya tienes un fichaje de esta fecha!" + "\n";
		}
		// An end time of 0 means unset and is not compared.
		if (fichaje.getHoraFinM() > 0 && fichaje.getHoraFinM() < fichaje.getHoraInicioM()) {
			valid = false;
			msg += "La fecha de hora de inicio de la mañana no puede ser mayor que la de finalización!" + "\n";
		}
		if (fichaje.getHoraFinT() > 0 && fichaje.getHoraFinT() < fichaje.getHoraInicioT()) {
			valid = false;
			msg += "La fecha de hora de inicio de la tarde no puede ser mayor que la de finalización!" + "\n";
		}
		// The start/end date comparison runs only when hour editing is allowed.
		if (permitirModificarHoras) {
			Date dateIni = fichaje.getFechaInicio();
			Date dateFin = fichaje.getFechaFin();
			if (dateFin != null && dateIni != null && dateIni.getTime() > dateFin.getTime()) {
				valid = false;
				msg += "La fecha de inicio no puede ser mayor que la de finalización!" + "\n";
			}
		}
		
		if (!valid) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		return valid;
	}

	public void preSaveModel() {
		saveModel();
	}

	/**
	 * The view values are copied in first, so validation and the close test see the latest edits.
	 * The method returns false, without saving, when validation fails.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel())
			return false;

		// A record with both afternoon times set, or already marked validated, is closed now and
		// marked validated.
		if ((fichaje.getHoraFinT() > 0 && fichaje.getHoraInicioT() > 0) || fichaje.isValidado()) { // Se ha cerrado la sección
			fichaje.setFechaFin(new Date());
			fichaje.setValidado(true);
		}

		// The transfer date is cleared before storing, whereas onCreate sets it on a new record.
		fichaje.setFechaTraspaso(null);
		DataContext.getSesiones().update(fichaje);
		setResult(Activity.RESULT_OK);
		finish();
		return true;
	}

	/**
	 * Offers three answers. Yes saves as validated and closed, No saves as unvalidated and open,
	 * and Cancel only dismisses the dialog. The return value is always false because the save
	 * happens later, in the button handlers.
	 */
	private boolean saveModel1() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_fichaje_cerrado).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (saveModel2(true)) {
					setResult(Activity.RESULT_OK);
					finish();
				}

			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (saveModel2(false)) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		return false;
	}

	/**
	 * Returns false without storing when validation fails, so the dialog handlers finish only
	 * after a successful save.
	 */
	private boolean saveModel2(boolean validado) {
		updateModel();
		if (!validateModel())
			return false;

		// Here the user's answer decides closing and sets the validated flag. Answering no reopens
		// the session by clearing the end date.
		fichaje.setValidado(validado);
		if (validado) { // Se ha cerrado la sección
			fichaje.setFechaFin(new Date());
		}
		else {
			fichaje.setFechaFin(null);
		}
		fichaje.setFechaTraspaso(null);
		DataContext.getSesiones().update(fichaje);
		return true;
	}

	private void discardModel() {
		// Only a record created by this activity is deleted; an existing one is left as stored.
		if (isNew) {
			DataContext.getSesiones().delete(fichaje);
		}
	}

	/**
	 * type becomes the request code. The chosen date is returned in the RESULT_DATE extra, which
	 * onActivityResult reads for the two date ids.
	 */
	public void showDateTime(int type, Date value) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if (value != null) {
			intent.putExtra("PARAM_DATE", value.getTime());
		}
		startActivityForResult(intent, type);
	}

	private void loadFirmas() {
		// Signature files are named by operator code and record id: operator 12 and record 34 give
		// the root path + "/partes/S12_OP1_34".
		String file_id_base = Company.getRootPath() + "/partes/S" + fichaje.getCodigoOperario();
		String strId = String.valueOf(fichaje.getId());

		if (findViewById(R.id.sign_operario1) != null) {
			// Signing is only offered on an open record, but an existing image is shown either
			// way.
			if (fichaje.getFechaFin() == null) {
				findViewById(R.id.sign_operario1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showFirma(file_id_base + "_OP1_" + strId, SIGNATURE_OPERARIO_ACTIVITY);
					}
				});
			}
			ViewUtils.fillImage(this, R.id.sign_operario1, file_id_base + "_OP1_" + strId);
		}
	}

	private void showFirma(String file_id, int signType) {
		// The current view values are copied into the record before leaving for the signature
		// screen. The result returns to onActivityResult under signType.
		updateModel();
		Intent intent = new Intent(this, SignatureActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("file_id", file_id);
		intent.putExtras(mBundle);
		startActivityForResult(intent, signType);
	}

}
