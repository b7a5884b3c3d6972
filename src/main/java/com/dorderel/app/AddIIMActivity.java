/*
 * Edits one LineaRevision record shown as an IIM: its dirty flag, result, date and description.
 * The record is loaded by id from the saved state or the intent, or else created with the device
 * code from the intent. onResume copies the record into the views. Saving goes through a
 * confirmation dialog and a validation that requires a description. Cancel deletes a record that
 * was created here, and the back key is ignored, so the action bar is the only way out.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.dorderel.models.LineaRevision;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.text.DateFormat;
import java.util.Date;

public class AddIIMActivity extends Activity {

	public static final String PARAM_ID = "PARAM_ID_TAREA";
	public static final String CODIGO_APARATO = "CODIGO_APARATO";
	private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
	private LineaRevision iim;
	private boolean isNew;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linea_iim_edit);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("IIM");
		actionBar.addAction(new CancelTareaAction());

		// The saved id takes priority; the intent id is used only when nothing was restored.
		if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
			iim = DataContext.getLineaRevision().getById(savedInstanceState.getInt(PARAM_ID));
			isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
		}
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (iim == null && extras.containsKey(PARAM_ID)) {
					iim = DataContext.getLineaRevision().getById(extras.getInt(PARAM_ID));
				}
			}
		}

		
		// ORed so that a record first created in this screen stays marked new after recreation,
		// even though it then loads by id.
		isNew |= iim == null;
		
		if (iim == null) {
			iim = new LineaRevision();
			if (getIntent() != null) {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					if (extras.containsKey(AddIIMActivity.CODIGO_APARATO))
						iim.setCodigoAparato(extras.getString(AddIIMActivity.CODIGO_APARATO));
				}
			}
			// A new record starts with fechaTraspaso set; saveModel clears it only on a confirmed,
			// valid save.
			iim.setFechaTraspaso(new Date());
		}

		// The save action is offered only for a new record or one that already has a date; an
		// existing undated record gets only the cancel action.
		if(iim.getFecha() != null || isNew) {
			actionBar.setHomeAction(new SaveTareaAction());
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the current view values to the database so the record can be reloaded by id after
		// recreation. Because updateModel stamps fecha, a record that passes through here later
		// qualifies for the save action.
		updateModel();
		DataContext.getLineaRevision().update(iim);
		outState.putInt(PARAM_ID, iim.getId());
		outState.putBoolean(PARAM_IS_NEW, isNew);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}

	/**
	 * Cargar la vista con la informacion de la entidad.
	 */
	private void loadModel() {
		DateFormat df = DateFormat.getDateTimeInstance();

		// An empty fecha is shown as the current time, matching the date updateModel will stamp on
		// save.
		ViewUtils.fillBoolean(this, R.id.sucio, iim.isSucio());
		ViewUtils.setSpinnerItem(this, R.id.resultado, iim.getResultado());
		if (iim.getFecha() == null) {
			ViewUtils.fillString(this, R.id.fecha, df.format(new Date()));
		} else {
			ViewUtils.fillString(this, R.id.fecha, df.format(iim.getFecha()));
		}
		ViewUtils.fillString(this, R.id.descripcion, iim.getDescripcion());
	}

	private void doAccept() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar el IIM?").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// The dialog stays open's outcome depends on saveModel: on a validation
						// failure the screen stays open with the toast, and only a successful save
						// returns RESULT_OK.
						if (saveModel()) {
							setResult(RESULT_OK);
							finish();
						}
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Update the model with control data.
	 */
	private void updateModel() {
		// fecha is overwritten with the current time on every call, both on confirmed saves and on
		// state saves.
		iim.setFecha(new Date());
		iim.setSucio(ViewUtils.getBooleanView(this, R.id.sucio, iim.isSucio()));
		iim.setDescripcion(ViewUtils.getStringView(this, R.id.descripcion, iim.getDescripcion()));
		iim.setResultado((String) ViewUtils.getSpinnerSelectionItem(this, R.id.resultado));
	}

	/**
	 * Validar el modelo ingresado con los datos de la entidad.
	 * 
	 * @return <code>true</code>, si los datos ingresados son validos.
	 */
	private boolean validateModel() {
		boolean error = false;
		String mensaje = "";

		if (StringUtils.isEmpty(iim.getDescripcion())) {
			mensaje = "Debe informar una descripción!";
			error = true;
		}

		if (error) {
			Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
		}

		return !error;
	}

	/**
	 * Grabar la informacion en el modelo.
	 * 
	 * @return true si se grabó correctamente.
	 */
	private boolean saveModel() {
		// View values are copied first so validation checks what the user typed, not the stored
		// description.
		updateModel();

		if (!validateModel()) {
			return false;
		}

		// Clearing fechaTraspaso is the step that distinguishes a confirmed save from the interim
		// writes made in onSaveInstanceState.
		iim.setFechaTraspaso(null);
		DataContext.getLineaRevision().update(iim);
		return true;
	}

	private void doCancel() {
		// Only a record created in this screen is deleted; cancelling an existing record leaves
		// any earlier state saves in place.
		if (isNew)
			DataContext.getLineaRevision().delete(iim);
		finish();
	}

	private class SaveTareaAction extends ActionBar.AbstractAction {

		public SaveTareaAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(final View view) {
			doAccept();
		}
	}

	private class CancelTareaAction extends ActionBar.AbstractAction {

		public CancelTareaAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}

	/**
	 * Empty on purpose in effect: the back key does nothing, so leaving requires the save or
	 * cancel action.
	 */
	@Override
	public void onBackPressed() {
	}
}
