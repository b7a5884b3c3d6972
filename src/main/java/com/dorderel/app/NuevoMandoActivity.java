/*
 * Builds a new "mando" record for an apparatus across three pager tabs: general data,
 * miscellaneous data and operator selection. The record is created up front with numMando "ALTA",
 * or taken back by id after recreation; onSaveInstanceState writes it to the store so it can be
 * re-read. updateModel copies view values into the record and loadModel pushes record values into
 * the views, and page changes run both in that order. The save action requires an operator, stamps
 * the current time and updates the record; the cancel action deletes it. The back key is
 * swallowed, so the screen is finished from those two dialogs.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Mando;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class NuevoMandoActivity extends Activity implements ICodigoAparato {
	private static final String TAG = "NuevoMandoActivity";
	public static final String PARAM_ID = "ID";
	public static final String PARAM_TIPO = "TIPO_NUEVO";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	/**
	 * Request codes handled together in onActivityResult.
	 */
	private static final int AVERIAS_ACTIVITY = 1;
	private static final int AVERIAS_ACTIVITY2 = 2;
	private static final int AVERIAS_ACTIVITY3 = 3;
	/**
	 * onCreateDialog builds a dialog only for TIME_DIALOG_AVISO_ID and returns null for any other
	 * id.
	 */
	private static final int TIME_DIALOG_ASIGNACION_AVISO_ID = 999;
	private static final int TIME_DIALOG_AVISO_ID = 998;

	private Mando mando;
	private Aparato aparato;
	private Administrador admin;
	private String tipo;
	/**
	 * CONTENT_VIEWS and CONTENT_TITLES are parallel arrays. Index 2, the operator page, is the
	 * position onPageSelected checks before loading users.
	 */
	private static final int[] CONTENT_VIEWS = new int[] { R.layout.mandos_new_page1, R.layout.mandos_new_page2, R.layout.seleccion_operario };
	private static final int[] CONTENT_TITLES = new int[] { R.string.datos_generales, R.string.datos_varios, R.string.operario1 };
	private ViewsAdapter viewsAdapter;
	private ViewPager pager;
	private TabPageIndicator titleIndicator;
	private UserSpinAdapter userSpinAdapter;

	private View.OnClickListener callClicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			// btnCall dials telefono_aviso, and any other view given this listener dials
			// telefono_aviso2. loadModel registers the listener only on btnCall.
			callContact(v.getId() == R.id.btnCall ? R.id.telefono_aviso : R.id.telefono_aviso2);
		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date date = new Date();
			// Keeps today's date and replaces the time, with seconds zero. Example: picking 14:30
			// at 10:05 gives today at 14:30:00. getYear's 1900 offset round-trips through the same
			// deprecated constructor.
			mando.setFecha(new Date(date.getYear(), date.getMonth(), date.getDate(), hourOfDay, minute));
			loadModel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
		bar.setTitle(R.string.nuevo_mando);

		viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			public void onViewsLoaded() {
				// The views are filled once the adapter reports its pages loaded.
				loadModel();

			}

			public void onInstatiateItem(View view, int position) {
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		// Keeping every page alive lets loadModel and updateModel reach fields on any tab, not
		// just the visible one.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);
		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				// Reading the views into the record before refilling them keeps edits made on the
				// page just left. Reversing the order would overwrite them with stale values.
				updateModel();
				loadModel();
				// The operator spinner only gets its adapter when its tab is first selected.
				if (position == 2)
					loadUsers();
			}
		});

		tipo = null;
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_ID)) {
				// The record stored by onSaveInstanceState is taken back by its id, so it keeps
				// being updated.
				mando = DataContext.getMandos().getById(savedInstanceState.getInt(PARAM_ID));
				tipo = savedInstanceState.getString(PARAM_TIPO);
			}
		}
		// Extras are read even after a restore. A tipo present in the intent overrides the saved
		// one, and aparato is always looked up from the intent.
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				aparato = DataContext.getAparatos().getByCodigoAparato(extras.getString(PARAM_CODIGO_APARATO));
				tipo = extras.getString(PARAM_TIPO);
			}
		}

		if (tipo == null)
			tipo = "A";

		// mando is null here unless it was restored from the saved id.
		if (mando == null) {
			mando = Mando.create(aparato);
			mando.setNumMando("ALTA");
		}

		// Reopens the tab that was showing when state was saved.
		if (savedInstanceState != null) {
			int position = savedInstanceState.getInt("tab", 0);
			titleIndicator.setCurrentItem(position);
		}

		bar.setHomeAction(new SaveAvisoAction());
		bar.addAction(new ShowAvisosPendientesAction(this));
		bar.addAction(new CancelAvisoAction());

		// Appends an entry whose username "*" is stored as the operator code when chosen.
		// updateModel clears the code only for username "?".
		List<User> users = DataContext.getUsers().getAll(true);
		User user = new User();
		user.setUsername("*");
		user.setName("Asignado en el aparato");
		users.add(user);

		userSpinAdapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, users);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persisting the current view values here means the lookup by id in onCreate gets the
		// latest data.
		updateModel();
		if (mando instanceof Mando)
			DataContext.getMandos().update(mando);
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID, mando.getId());
		outState.putString(PARAM_TIPO, tipo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}

	private void doAccept() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar el mando?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Sí", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// If validation fails the dialog still closes, and the activity stays open with
				// the validation toast.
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
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void doCancel() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea cancelar el mando?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Sí", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Deletes the record already written to the store during creation or saving.
				discardModel();
				setResult(RESULT_CANCELED);
				finish();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void loadUsers() {
		// The spinner exists only on the operator page, so this is skipped while that page is not
		// inflated.
		Spinner spinOperario = (Spinner) findViewById(R.id.select_operario);
		if (spinOperario != null) {
			spinOperario.setAdapter(userSpinAdapter);
			loadModel();
		}
	}

	private void loadModel() {
		ViewUtils.fillString(this, R.id.fecha, DateFormat.getDateTimeInstance().format(mando.getFecha()));
		ViewUtils.fillString(this, R.id.codigoAparato, mando.getCodigoAparato());
		// Uses the live apparatus info when the apparatus was found, else the info stored in the
		// record.
		ViewUtils.fillString(this, R.id.infoAparato, aparato == null ? mando.getInfoAparato() : aparato.getInfo(true, !Company.isGeXXI(), Company.isGopla()));

		// The spinner is refilled on each call, then reselected from the record's model.
		ViewUtils.fillSpinner(this, R.id.tipo_mandos, R.array.select_tipo_mandos_maber_array, R.array.select_tipo_mandos_maber_array_values, false);
		ViewUtils.setSpinnerItem(this, R.id.tipo_mandos, mando.getModelo());

		ViewUtils.setOnClickListener(this, R.id.btnCall, callClicklistener);

		ViewUtils.hideKeyboard(this);
	}

	private void callContact(int resourceView) {
		try {
			// An empty number does nothing. Example: " 600 " becomes "tel:600". Failures such as a
			// missing call permission are shown as a toast.
			String telefono = ViewUtils.getStringView(this, resourceView, null);
			if (StringUtils.isEmpty(telefono))
				return;
			telefono = telefono.trim();
			telefono = "tel:" + telefono;
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(telefono));
			startActivity(callIntent);
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void updateModel() {
		// Each field is read with the record's current value as the third argument.
		mando.setUnidades(ViewUtils.getDoubleView(this, R.id.unidades, mando.getUnidades()));
		mando.setImporte(ViewUtils.getDoubleView(this, R.id.importe, mando.getImporte()));
		mando.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_entrega, mando.getObservaciones()));

		// The selection is null until the operator spinner has an adapter, and then the operator
		// code is left as it was.
		User operario_sel = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario);
		if (operario_sel != null) {
			if (StringUtils.isEquals("?", operario_sel.getUsername())) {
				mando.setCodigoOperario(null);
			} else {
				mando.setCodigoOperario(operario_sel.getUsername());
			}
		}
		mando.setModelo(ViewUtils.getSpinnerView(this, R.id.tipo_mandos, "0001"));
	}

	private boolean validateModel() {
		boolean hasError = false;
		String cadena = "";
		// The ternary binds after the OR, and hasError starts false. The only rule is therefore
		// that the operator code must not be empty.
		hasError = hasError || StringUtils.isEmpty(mando.getCodigoOperario()) ? true : false;
		if (hasError)
			cadena += "Debe especificar un operarios destino!\n";
		if (hasError)
			Toast.makeText(this, cadena, Toast.LENGTH_LONG).show();
		return !hasError;
	}

	private boolean saveModel() {
		updateModel();
		if (!validateModel())
			return false;

		// Si no hay asignado un operario se le asigna el que hay relogeado en ese momento
		if (mando.getCodigoOperario() == null && !Company.isExcel())
			mando.setCodigoOperario(DorderelApplication.getCodigoOperario());
		// Stamping the time at save replaces any time set through the time picker.
		mando.setFecha(new Date());
		// instanceof is false only when mando is null.
		if (mando instanceof Mando)
			DataContext.getMandos().update(mando);
		return true;
	}

	private void discardModel() {
		if (mando instanceof Mando)
			DataContext.getMandos().delete(mando);
	}

	private class SaveAvisoAction extends ActionBar.AbstractAction {
		public SaveAvisoAction() {
			super(R.drawable.ic_menu_edit);
		}

		public void performAction(View view) {
			doAccept();
		}
	}

	private class CancelAvisoAction extends ActionBar.AbstractAction {
		public CancelAvisoAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		public void performAction(View view) {
			doCancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// All three request codes end by refilling the views with loadModel, whatever the result
		// code.
		switch (requestCode) {
		case AVERIAS_ACTIVITY:
		case AVERIAS_ACTIVITY2:
		case AVERIAS_ACTIVITY3:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					data.getStringExtra("PARAM_CODIGO");
				}
			}
			loadModel();
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_AVISO_ID:
			// A null date falls back to now, and the picker opens in 24-hour mode.
			Date fecha = mando.getFecha();
			if (fecha == null)
				fecha = new Date();
			int hour = fecha.getHours();
			int minute = fecha.getMinutes();
			return new TimePickerDialog(this, timePickerListener, hour, minute, true);
		default:
			return null;
		}
	}

	/**
	 * timeId becomes the request code, so the result is handled only if it matches one of the
	 * codes in onActivityResult.
	 */
	public void showDateTime(int timeId, Date date) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if (date != null)
			intent.putExtra("PARAM_DATE", date.getTime());
		startActivityForResult(intent, timeId);
	}

	public String getCodigoAparato() {
		return mando.getCodigoAparato();
	}

	/**
	 * The empty body means the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

}
