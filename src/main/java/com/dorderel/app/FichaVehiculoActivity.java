/*
 * Shows and edits one VehiculoCarburante record, linked to a Vehiculo, across two swipeable pages;
 * the layouts, checks and actions depend on Company.isPolo(). onCreate finds the vehicle and the
 * record, and the adapter's onViewsLoaded callback then fills the pages through loadModel. Form
 * values move from the pages to the record in updateModel and back in loadModel, and a page change
 * runs both. Saving goes through a confirmation dialog, updateModel, validateModel and
 * DataContext, while cancelling may delete the stored record. Back is ignored, so only the
 * action-bar actions close the screen.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Vehiculo;
import com.dorderel.models.VehiculoCarburante;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;

public class FichaVehiculoActivity extends Activity {

	/**
	 * Extra keys: PARAM_ID holds the int record id in both the launching intent and the saved
	 * state, PARAM_ID_VEHICULO holds a string vehicle id, and PARAM_IS_NEW holds a boolean.
	 */
	public static final String PARAM_ID = "ID";
	public static final String PARAM_ID_VEHICULO = "ID_VEHICULO";
	public static final String PARAM_IS_NEW = "IS_NEW";

	private static final String TAG = FichaVehiculoActivity.class
			.getSimpleName();

	/**
	 * Request code that onActivityResult matches to store a returned date as the record's next ITV
	 * date.
	 */
	private static final int TIME_DIALOG_PROX_ITV_ID = 998;

	/**
	 * Layouts and titles pair by index, and onCreate hands the adapter either this pair or the
	 * _POLO pair, each two pages long.
	 */
	private static final int[] CONTENT_VIEWS = new int[] {
			R.layout.vehiculo_edit_page1, R.layout.vehiculo_edit_page2 };

	private static final int[] CONTENT_VIEWS_POLO = new int[] {
			R.layout.vehiculo_edit_page1_polo,
			R.layout.engrases_edit_page4_obs };

	private static final String[] CONTENT_TITLES = new String[] { "Vehículo",
			"Carburante" };

	private static final String[] CONTENT_TITLES_POLO = new String[] {
			"Vehículo", "Observaciones" };
	private ViewsAdapter viewsAdapter;
	private ViewPager pager;
	private TabPageIndicator titleIndicator;

	private Vehiculo vehiculo;
	private VehiculoCarburante carburante;

	private boolean isNew;

	/**
	 * Read once when the instance is built; loadModel uses it to hide rows and relabel the oil
	 * fields.
	 */
	private boolean isBosa = (Company.isBosa() || Company.isBosaWB());

	private boolean isPolo = (Company.isPolo());

	private class CancelFichajeAction extends ActionBar.AbstractAction {

		public CancelFichajeAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}

	}

	/**
	 * onCreate installs this as the home action only in some branches, so in the others the record
	 * can only be viewed or cancelled.
	 */
	private class SaveFichajeAction extends ActionBar.AbstractAction {

		public SaveFichajeAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_tabs);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Vehículo");
		actionBar.addAction(new ShowAvisosPendientesAction(this));
		actionBar.addAction(new CancelFichajeAction());

		if (Company.isPolo()) {
			viewsAdapter = new ViewsAdapter(CONTENT_VIEWS_POLO,
					CONTENT_TITLES_POLO);
		} else {
			viewsAdapter = new ViewsAdapter(CONTENT_VIEWS, CONTENT_TITLES);
		}

		// loadModel fills controls by id on this activity, so it can only run once the adapter has
		// built the pages; that is why it runs from onViewsLoaded.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			@Override
			public void onViewsLoaded() {
				loadModel();
			}

			@Override
			public void onInstatiateItem(View item, int position) {
				// Without Company.isPolo(), pages are read-only when no vehicle was found; with
				// it, pages lock once saveModel has marked the record finalizado. The isPolo path
				// reads carburante without a null check, so it relies on onCreate always creating
				// one in that mode.
				if (!Company.isPolo()) {
					if (vehiculo == null) {
						ViewUtils.enableControls(item, false);
					}
				} else {
					if (carburante.isFinalizado()) {
						ViewUtils.enableControls(item, false);
					}
				}
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		// With the limit equal to the page count, no page is destroyed, so loadModel and
		// updateModel reach every control whichever tab is showing.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Writing back before reloading keeps values typed on the page being left from
				// being overwritten by older model values.
				updateModel();
				loadModel();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});

		// onSaveInstanceState stored the record and put its id here, so after recreation the
		// record is reloaded from DataContext; a PARAM_ID intent extra read below replaces it.
		if (savedInstanceState != null) {
			String idKey = PARAM_ID;

			if (savedInstanceState.containsKey(idKey))
				carburante = DataContext.getVehiculos().getCarburanteById(
						savedInstanceState.getInt(idKey));
		}

		// By default the vehicle is the current operator's; a PARAM_ID_VEHICULO extra replaces
		// that choice.
		this.vehiculo = DataContext.getVehiculos().getByCodigoOperario(
				DorderelApplication.getCodigoOperario());

		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey(PARAM_ID_VEHICULO))
					this.vehiculo = DataContext.getVehiculos().getById(
							bundle.getString(PARAM_ID_VEHICULO));

				if (bundle.containsKey(PARAM_ID))
					this.carburante = DataContext.getVehiculos()
							.getCarburanteById(bundle.getInt(PARAM_ID));

				if (bundle.containsKey(PARAM_IS_NEW))
					isNew = bundle.getBoolean(PARAM_IS_NEW);
			}
		}

		if (this.vehiculo != null) {

			// New record defaults: both dates are now, the next ITV date is taken from the
			// vehicle, and fechaTraspaso is set to now until saveModel clears it.
			if (this.carburante == null) {
				this.carburante = new VehiculoCarburante();
				this.carburante.setCodigoVehiculo(vehiculo.getCodigo());
				this.carburante.setCodigoOperario(DorderelApplication
						.getCodigoOperario());
				this.carburante.setFecha(new Date());
				this.carburante.setFechaProxItv(vehiculo.getFechaProxITV());
				this.carburante.setFechaTraspaso(new Date());
			}

			// With Company.isPolo(), only new records get a save action and have their dates
			// refreshed; otherwise any found vehicle allows saving.
			if (Company.isPolo()) {
				if (isNew) {
					actionBar.setHomeAction(new SaveFichajeAction());
					this.carburante.setFecha(new Date());
					this.carburante.setFechaProxItv(vehiculo.getFechaProxITV());
				}
			} else {
				actionBar.setHomeAction(new SaveFichajeAction());
			}
		} else {
			// With Company.isPolo(), a record is made even without a vehicle; it has no vehicle
			// code, and loadModel shows the record's own code instead.
			if (Company.isPolo() && this.carburante == null) {
				this.carburante = new VehiculoCarburante();
				this.carburante.setCodigoOperario(DorderelApplication
						.getCodigoOperario());
				this.carburante.setFecha(new Date());
				this.carburante.setFechaTraspaso(new Date());
			}
			// Without Company.isPolo() and with no vehicle, there is no save action and loadModel
			// returns at once, so the pages stay empty and disabled.
			if (!Company.isPolo()) {
				Toast.makeText(this, "No tiene ningún vehículo asociado!",
						Toast.LENGTH_LONG).show();
			} else if (isNew) {
				actionBar.setHomeAction(new SaveFichajeAction());
				this.carburante.setFecha(new Date());
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The form values are written to storage each time state is saved, which gives the record
		// an id that onCreate can reload; discardModel later deletes any record with an id above
		// zero.
		if (carburante != null) {
			updateModel();
			DataContext.getVehiculos().update(carburante);
			outState.putInt(PARAM_ID, carburante.getId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repaints from the model each time the screen returns, for example after the date picker
		// has changed the record.
		loadModel();
	}

	/**
	 * On Yes, the activity finishes with RESULT_OK only if saveModel passes validation; otherwise
	 * the toast from validateModel shows and the screen stays open.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				!Company.isPolo() ? R.string.msg_grabar_carburante
						: R.string.msg_grabar_control_vehiculo)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (saveModel()) {
									setResult(RESULT_OK);
									finish();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Without Company.isPolo(), confirmation is asked only for new records; with it, only for
	 * records not yet finalizado. Within each branch the message ternary has a fixed outcome:
	 * msg_cancelar_carburante in the first, msg_cancelar_control_vehiculo in the second.
	 */
	private void doCancel() {
		if (!Company.isPolo()) {
			if (isNew) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						Company.isPolo() ? R.string.msg_cancelar_control_vehiculo
								: R.string.msg_cancelar_carburante)
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										discardModel();
										setResult(RESULT_CANCELED);
										finish();
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			if (!carburante.isFinalizado()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						Company.isPolo() ? R.string.msg_cancelar_control_vehiculo
								: R.string.msg_cancelar_carburante)
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										discardModel();
										setResult(RESULT_CANCELED);
										finish();
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Leaving the screen therefore always goes through doCancel or doAccept.
	 */
	@Override
	public void onBackPressed() {
		// Disable back button
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == TIME_DIALOG_PROX_ITV_ID
				&& resultCode == RESULT_OK && data != null) {
			// When RESULT_DATE is missing, the default 0 gives the epoch as the date.
			long time = data.getLongExtra("RESULT_DATE", 0);
			Date date = new Date(time);
			if (requestCode == TIME_DIALOG_PROX_ITV_ID)
				carburante.setFechaProxItv(date);
			else
				carburante.setFechaProxItv(date);

			// Repaints at once so the new next-ITV date shows.
			loadModel();
		}
	}

	/**
	 * Without Company.isPolo(), a vehicle is required; with it, the vehicle rows are optional.
	 * Vehicle dates use a date-only format and record dates a date-time format.
	 */
	private void loadModel() {
		if ((this.vehiculo == null) && (!Company.isPolo()))
			return;

		DateFormat dateFormat = DateFormat.getDateInstance();
		DateFormat hourFormat = DateFormat.getDateTimeInstance();

		if (Company.isPolo()) {
			if (vehiculo != null) {
				ViewUtils.fillString(this, R.id.num_matricula_polo,
						vehiculo.getCodigo());
				ViewUtils.fillString(this, R.id.marca_polo,
						vehiculo.getDescripcion());
			}
			ViewUtils.hideKeyboard(this);
			ViewUtils.fillBoolean(this, R.id.aceite_polo,
					carburante.isAceite());
			ViewUtils.fillBoolean(this, R.id.agua_polo, carburante.isAgua());
			ViewUtils
					.fillBoolean(this, R.id.aspirado_polo, carburante.isAspirado());
			if (carburante.getFechaProxItv() != null)
				ViewUtils.fillString(this, R.id.fecha_prox_itv_polo,
						hourFormat.format(carburante.getFechaProxItv()));
			ViewUtils.fillString(this, R.id.fecha_control_polo,
					hourFormat.format(carburante.getFecha()));
			// The cast drops the fraction, so 1234.9 km shows as "1234".
			ViewUtils.fillString(this, R.id.kms_polo,
					String.valueOf((int) carburante.getKms()));
			// When no vehicle was found, the plate field shows the record's own vehicle code
			// instead.
			if (vehiculo == null)
				ViewUtils.fillString(this, R.id.num_matricula_polo,
						carburante.getCodigoVehiculo());
			ViewUtils.fillString(this, R.id.observaciones,
					carburante.getObservaciones());

		} else {
			ViewUtils.fillString(this, R.id.num_matricula, vehiculo.getCodigo());
			ViewUtils.fillString(this, R.id.marca, vehiculo.getDescripcion());
			ViewUtils.fillString(this, R.id.modelo, vehiculo.getModelo());
			ViewUtils.fillString(this, R.id.bastidor, vehiculo.getBastidor());

			ViewUtils.fillString(this, R.id.aseguradora,
					vehiculo.getAseguradora());
			ViewUtils.fillString(this, R.id.poliza, vehiculo.getPoliza());

			if (vehiculo.getFechaFinSeguro() != null)
				ViewUtils.fillString(this, R.id.fecha_fin_poliza,
						dateFormat.format(vehiculo.getFechaFinSeguro()));

			if (vehiculo.getFechaITV() != null)
				ViewUtils.fillString(this, R.id.fecha_itv,
						dateFormat.format(vehiculo.getFechaITV()));

			ViewUtils.fillString(this, R.id.anos_itv,
					String.valueOf(vehiculo.getAnosITV()));

			if (vehiculo.getFechaProxITV() != null)
				ViewUtils.fillString(this, R.id.fecha_prox_itv,
						dateFormat.format(vehiculo.getFechaProxITV()));

			ViewUtils.fillString(this, R.id.tarjeta_solred,
					vehiculo.getNumTarjetaSolRED());
			if (vehiculo.getFechaCadudicadSolRED() != null)
				ViewUtils.fillString(this, R.id.fecha_caducidad_solred,
						dateFormat.format(vehiculo.getFechaCadudicadSolRED()));

			ViewUtils.fillDouble(this, R.id.kms_cambio_aceite,
					vehiculo.getKmsAceite(), true);
			ViewUtils.fillDouble(this, R.id.kms_ult_cambio_aceite,
					vehiculo.getKmsUltAceite(), true);
			// The next change is the last change plus the interval: 50000 + 15000 shows 65000.
			if (Company.isBosa() || Company.isBosaWB()) {
				ViewUtils.fillDouble(this, R.id.kms_prox_cambio_aceite,
						vehiculo.getKmsUltAceite() + vehiculo.getKmsAceite(),
						true);
			}
			ViewUtils.fillDouble(this, R.id.kms_actuales, vehiculo.getKms(),
					true);

			ViewUtils.fillString(this, R.id.fecha,
					hourFormat.format(carburante.getFecha()));
			ViewUtils.fillDouble(this, R.id.kms, carburante.getKms(), true);
			ViewUtils.fillDouble(this, R.id.cantidad, carburante.getCantidad(),
					true);
			ViewUtils.fillDouble(this, R.id.importe, carburante.getImporte(),
					true);

			ViewUtils.hideKeyboard(this);

			// The isBosa layout hides the SolRED, policy-end and current-km rows and relabels the
			// oil fields as service intervals.
			if (isBosa) {
				ViewUtils.setVisibility(this, R.id.solred_head, View.GONE);
				ViewUtils.setVisibility(this, R.id.tarjeta_solred_text,
						View.GONE);
				ViewUtils
						.setVisibility(this, R.id.tarjeta_solred, View.GONE);
				ViewUtils.setVisibility(this,
						R.id.fecha_caducidad_solred_text, View.GONE);
				ViewUtils.setVisibility(this,
						R.id.fecha_caducidad_solred, View.GONE);
				ViewUtils.setVisibility(this, R.id.fecha_fin_poliza_text,
						View.GONE);
				ViewUtils.setVisibility(this, R.id.fecha_fin_poliza,
						View.GONE);
				ViewUtils
						.setVisibility(this, R.id.kms_actuales_text,
								View.GONE);
				ViewUtils.setVisibility(this, R.id.kms_actuales, View.GONE);

				ViewUtils.setText(this, R.id.kms_ult_cambio_aceite_text,
						"Kms. última revisión");
				ViewUtils.setText(this, R.id.kms_prox_cambio_aceite_text,
						"Kms. próxima revisión");
				ViewUtils.setText(this, R.id.kms_cambio_aceite_text,
						"Kms. entre revisiones");
			}
		}
	}

	/**
	 * Reads the controls back into the record, giving each getter the record's current value
	 * beside the control id. Without isPolo only kms, cantidad and importe are written, and
	 * vehicle fields are never written back.
	 */
	private void updateModel() {
		if (carburante == null)
			return;

		if (!isPolo) {
			carburante.setKms(ViewUtils.getDoubleView(this, R.id.kms,
					carburante.getKms()));
			carburante.setCantidad(ViewUtils.getDoubleView(this,
					R.id.cantidad, carburante.getCantidad()));
			carburante.setImporte(ViewUtils.getDoubleView(this, R.id.importe,
					carburante.getImporte()));
		} else {
			carburante.setKms(ViewUtils.getDoubleView(this, R.id.kms_polo,
					carburante.getKms()));
			carburante.setAceite(ViewUtils.getBooleanView(this,
					R.id.aceite_polo, carburante.isAceite()));
			carburante.setAgua(ViewUtils.getBooleanView(this, R.id.agua_polo,
					carburante.isAgua()));
			carburante.setAspirado(ViewUtils.getBooleanView(this,
					R.id.aspirado_polo, carburante.isAspirado()));

			carburante.setObservaciones(ViewUtils.getStringView(this,
					R.id.observaciones, carburante.getObservaciones()));
		}
	}

	/**
	 * Each failed check adds a line, and all of them appear in one toast. With Company.isPolo()
	 * every record passes. For example kms 0 with a vehicle at 0 km fails both km checks, and kms
	 * 1000 against a vehicle at 1000 km fails the second. The last check reads vehiculo, which the
	 * save action's presence guarantees in this mode.
	 */
	private boolean validateModel() {
		boolean isInvalid = false;
		String msg = "";
		if (!Company.isPolo()) {
			if (carburante.getCantidad() <= 0) {
				isInvalid = true;
				msg += "Debe indicar la cantidad!\n";
			}

			if (carburante.getImporte() <= 0) {
				isInvalid = true;
				msg += "Debe indicar el importe!\n";
			}

			if (carburante.getKms() <= 0) {
				isInvalid = true;
				msg += "Debe indicar los kilómetros!\n";
			}

			if (carburante.getKms() <= vehiculo.getKms()) {
				isInvalid = true;
				msg += "Los kilómetros no pueden ser los mismos o inferiores a los actuales!\n";
			}
		}

		if (isInvalid) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}

		return !isInvalid;
	}

	/**
	 * Order matters: read the form, validate, mark finalizado under Company.isPolo() (which then
	 * locks the pages and skips the cancel dialog), clear fechaTraspaso, store the record, then
	 * copy its km to the vehicle.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel())
			return false;

		if (Company.isPolo())
			carburante.setFinalizado(true);

		carburante.setFechaTraspaso(null);
		DataContext.getVehiculos().update(carburante);

		if (vehiculo != null) {
			// The vehicle's km becomes the saved reading, so the next record must exceed it to
			// pass validateModel.
			vehiculo.setKms(carburante.getKms());
			DataContext.getVehiculos().update(vehiculo);
		}
		return true;
	}

	/**
	 * Only without Company.isPolo() is a stored record deleted, and only when its id is above
	 * zero.
	 */
	private void discardModel() {
		if (!Company.isPolo()) {
			if (carburante != null && carburante.getId() > 0) {
				DataContext.getVehiculos().delete(carburante);
			}
		}
	}

	/**
	 * Sends the date as milliseconds in PARAM_DATE when it is not null; the result returns to
	 * onActivityResult under dialogId, and only TIME_DIALOG_PROX_ITV_ID is acted on there.
	 */
	public void showDateTime(int dialogId, Date date) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if (date != null)
			intent.putExtra("PARAM_DATE", date.getTime());

		startActivityForResult(intent, dialogId);
	}

}
