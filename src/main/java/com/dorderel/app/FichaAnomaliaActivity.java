/*
 * Shows a form for creating or editing one Anomalia record tied to an Aparato, and saves it
 * through DataContext only after a confirmation dialog. onCreate picks the record id and device
 * code from the launching Intent or from saved state, then loads the record or builds a new one.
 * onResume pushes the model into the views with loadModel. updateModel reads the views back before
 * state is saved and before saving. The activity finishes with RESULT_OK after a successful save,
 * or with RESULT_CANCELED after a confirmed cancel.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Anomalia;
import com.dorderel.models.Aparato;
import com.dorderel.models.User;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class FichaAnomaliaActivity extends Activity {

	/**
	 * Both keys are read from the Intent extras and also written to the saved-instance Bundle, so
	 * a recreated activity finds the same record.
	 */
	public static final String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";
	public static final String PARAM_ID = "ID";
	/**
	 * Hold values the user edited but did not save, so they survive recreation.
	 */
	private static final String STATE_OBSERVACIONES = "STATE_OBSERVACIONES";
	private static final String STATE_OPERARIO_DESTINO = "STATE_OPERARIO_DESTINO";

	@SuppressWarnings("unused")
	private static final String TAG = "FichaAnomaliaActivity";

	/**
	 * Never null once onCreate returns, because a new record is built when none is found.
	 */
	private Anomalia anomalia;
	private Aparato aparato;
	private String codigoAparato;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anomalias_edit);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.anomalia);
		actionBar.setHomeAction(new SaveAnomaliaAction());
		actionBar.addAction(new CancelAnomaliaAction());

		// ......................................................
		// Recuperación de la forma de llamar
		// ......................................................
		int id = -1;
		this.codigoAparato = null;
		// Saved state is only used when it contains the id key.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_ID)) {
				id = savedInstanceState.getInt(PARAM_ID);
				this.codigoAparato = savedInstanceState
						.getString(PARAM_CODIGO_APARATO);
			}
		}

		// Extras are read after saved state, so when the Intent carries extras their values
		// replace the restored id and code.
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				id = extras.getInt(PARAM_ID);
				this.codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
			}
		}

		// ......................................................
		// Recuperación de objetos
		// ......................................................
		if (id >= 0)
			anomalia = DataContext.getAnomalias().getById(id);

		// Without a code, aparato stays null and loadModel leaves the device fields untouched.
		if (codigoAparato != null)
			aparato = DataContext.getAparatos().getByCodigoAparato(
					this.codigoAparato);

		// Si no existe creamos un nuevo registro
		if (anomalia == null) {
			// Reached when id is negative or the lookup finds nothing; the new record gets the
			// device code, the current date and the logged-in operator.
			anomalia = new Anomalia();
			anomalia.setCodigoAparato(codigoAparato);
			anomalia.setFecha(new Date());

			// Los campos que no se rellenan en esta ficha
			anomalia.setCodigoOperario(DorderelApplication.getCodigoOperario());
			anomalia.setCodigoOperarioDestino("0127");
		}

		// Se restauran los valores editados antes de la recreación
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_OBSERVACIONES)) {
			// Unsaved edits win over the stored record values, which would otherwise show the last
			// saved text after a rotation.
			anomalia.setObservaciones(savedInstanceState
					.getString(STATE_OBSERVACIONES));
			anomalia.setCodigoOperarioDestino(savedInstanceState
					.getString(STATE_OPERARIO_DESTINO));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle fichaState) {
		super.onSaveInstanceState(fichaState);
		// Copies the current spinner and text into the model first, so the Bundle holds what is on
		// screen.
		updateModel();

		// ......................................................
		// Guardado de objetos
		// ......................................................
		fichaState.putInt(PARAM_ID, this.anomalia.getId());
		fichaState.putString(PARAM_CODIGO_APARATO, this.codigoAparato);
		fichaState.putString(STATE_OBSERVACIONES,
				this.anomalia.getObservaciones());
		fichaState.putString(STATE_OPERARIO_DESTINO,
				this.anomalia.getCodigoOperarioDestino());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate on every resume, so restored values reach the views.
		loadModel();
	}

	/**
	 * The back key is ignored; the screen is left only through the action bar's save or cancel
	 * dialogs.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
	}

	/**
	 * On Yes, saveModel runs; it finishes the activity only on success, so a failed validation or
	 * write keeps the form open.
	 */
	private void doAccept() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_anomalia)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								saveModel();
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
	 * On Yes, the activity finishes with RESULT_CANCELED and nothing is written.
	 */
	private void doCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_cancelar_anomalía)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								discardModel();
								setResult(RESULT_CANCELED);
								finish();
							}
						})
				.setNegativeButton(R.string.no,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Set as the action bar home action, so tapping it starts the save confirmation.
	 */
	private class SaveAnomaliaAction extends ActionBar.AbstractAction {
		public SaveAnomaliaAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	private class CancelAnomaliaAction extends ActionBar.AbstractAction {
		public CancelAnomaliaAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	/**
	 * The spinner adapter is built only on the first resume and reused later. The selection is
	 * found from the destination code, and then the selected item is read back so the model always
	 * matches what the spinner shows.
	 */
	private void loadModel() {
		DateFormat df = DateFormat.getDateInstance();

		Spinner spinner;
		User user;
		int position;

		// ......................................................
		// Cargar Usuarios
		// ......................................................
		spinner = (Spinner) findViewById(R.id.operario_destino);
		if (spinner != null) {
			UserSpinAdapter adapter;
			if (spinner.getAdapter() == null) {
				List<User> items = DataContext.getUsers()
						.getAllBySameDelegacion(
								DorderelApplication.getCodigoOperario());

				user = new User();
				user.setName(getString(R.string.ninguno));
				// An extra entry with only a name set is appended at the end of the delegation's
				// users.
				items.add(user);

				adapter = new UserSpinAdapter(this,
						android.R.layout.simple_spinner_item, items);
				spinner.setAdapter(adapter);
			} else {
				adapter = (UserSpinAdapter) spinner.getAdapter();
			}
			position = adapter
					.getPosition(anomalia.getCodigoOperarioDestino());
			ViewUtils.setSpinnerItem(this, R.id.operario_destino, position);
			user = (User) ViewUtils.getSpinnerSelectionItem(this,
					R.id.operario_destino);
			anomalia.setCodigoOperarioDestino((user == null) ? null : user
					.getUsername());
		}

		if (aparato != null) {
			ViewUtils.fillString(this, R.id.codigoAparato,
					aparato.getCodigoAparato());
			ViewUtils.fillString(
					this,
					R.id.infoAparato,
					aparato.getInfo(false, !Company.isGeXXI(),
							false));
		}

		// The date field is left as it is when the record has no date.
		if (anomalia.getFecha() != null)
			ViewUtils.fillString(this, R.id.fecha,
					df.format(anomalia.getFecha()));

		ViewUtils.fillString(this, R.id.observaciones,
				anomalia.getObservaciones());
	}

	/**
	 * Passes the current observations as the third argument to getStringView, so the view read has
	 * the model's text to use.
	 */
	private void updateModel() {
		User user;

		user = (User) ViewUtils.getSpinnerSelectionItem(this,
				R.id.operario_destino);
		anomalia.setCodigoOperarioDestino((user == null) ? null : user
				.getUsername());

		anomalia.setObservaciones(ViewUtils.getStringView(this,
				R.id.observaciones, anomalia.getObservaciones()));
	}

	/**
	 * Only the destination is checked; each message ends with a newline so that more checks can
	 * append to it.
	 */
	private boolean validateModel() {
		boolean error = false;
		String message = "";

		if (StringUtils.isEmpty(anomalia.getCodigoOperarioDestino())) {
			message = "Falta el operario de destino" + "\n";
			error = true;
		}

		if (error)
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();

		return (!error);
	}

	/**
	 * Reads the views before validating, so the check sees the current selection.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel())
			return false;

		// Cleared on every save, so a saved record has no transfer date.
		anomalia.setFechaTraspaso(null);

		// A positive count returned by update counts as success; zero or less shows an error toast
		// and keeps the form open.
		if (DataContext.getAnomalias().update(anomalia) > 0) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			Toast.makeText(this, R.string.msg_error_grabar_anomalia,
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private void discardModel() {
	}
}
