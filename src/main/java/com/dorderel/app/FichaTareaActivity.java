/*
 * Edits one Tarea record on a single screen. onCreate resolves the task from saved state first,
 * then from the intent extras, and otherwise creates and stores a blank task for the current
 * operator; isNew records that the task was created here. onResume copies the model into the views
 * through loadModel, and updateModel copies the views back before a save or a state capture.
 * Saving asks for confirmation, validates, stamps completion data and stores the task. Cancelling
 * deletes the record only when this screen created it.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.dorderel.models.Tarea;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.text.DateFormat;
import java.util.Date;

public class FichaTareaActivity extends Activity {
	/**
	 * Callers pass the task id in the intent extras under this key, and onSaveInstanceState reuses
	 * the same key for recreation.
	 */
	public static final String PARAM_ID = "PARAM_ID_TAREA";
	private static final String PARAM_IS_NEW = "PARAM_IS_NEW";
	private static final String PARAM_TAREA = "PARAM_TAREA";
	private static final String PARAM_FINALIZADO = "PARAM_FINALIZADO";

	/**
	 * onCreate always leaves this non-null, so the other methods dereference it without checks.
	 */
	private Tarea tarea;
	/**
	 * True when this screen created the record, so cancel deletes it. It is kept across recreation
	 * so that a restored new task is still removed on cancel.
	 */
	private boolean isNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tareas_edit);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Tarea");
		actionBar.addAction(new CancelTareaAction());

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_ID)) {
				// Saved state takes priority over the intent: once tarea is set here, the intent
				// lookup below is skipped.
				tarea = DataContext.getTareas().getById(savedInstanceState.getInt(PARAM_ID));
				isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
			}
		}

		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (tarea == null) {
					if (bundle.containsKey(PARAM_ID)) {
						tarea = DataContext.getTareas().getById(bundle.getInt(PARAM_ID));
					}
				}
			}
		}

		// This is a non-short-circuit OR, so a flag restored as true stays true. With no saved
		// state and no extras, tarea is null and isNew becomes true.
		isNew = isNew | tarea == null;
		if (tarea == null) {
			tarea = new Tarea();
			tarea.setCodigoOperario(DorderelApplication.getCodigoOperario());
			tarea.setFecha(new Date());
			tarea.setCodigoOperarioDestino(tarea.getCodigoOperario());
			tarea.setFechaTraspaso(new Date());
			// The blank task is stored at once, so the record exists before any editing; doCancel
			// removes it again if the user backs out.
			DataContext.getTareas().update(tarea);
		}

		// An existing task that is already finished gets no save action; new tasks and unfinished
		// ones do.
		if (tarea != null && tarea.isFinalizado() && !isNew) {
		} else {
			actionBar.setHomeAction(new SaveTareaAction());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// View contents are read back and kept in the instance state without being stored, so
		// edits survive recreation while the restore reloads the task from the store.
		updateModel();
		outState.putString(PARAM_TAREA, tarea.getTarea());
		outState.putBoolean(PARAM_FINALIZADO, tarea.isFinalizado());

		// The id and the flag let onCreate reload the stored record. onRestoreInstanceState runs
		// after onCreate and then overlays the unsaved text and finished state.
		outState.putInt(PARAM_ID, tarea.getId());
		outState.putBoolean(PARAM_IS_NEW, isNew);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The key is present only when onSaveInstanceState wrote it, and tarea was already loaded
		// by onCreate.
		if (savedInstanceState.containsKey(PARAM_TAREA)) {
			tarea.setTarea(savedInstanceState.getString(PARAM_TAREA));
			tarea.setFinalizado(savedInstanceState.getBoolean(PARAM_FINALIZADO, tarea.isFinalizado()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including after a restore, so the views show the model
		// together with any restored edits.
		loadModel();
	}

	// Back is disabled; the user has to save or cancel explicitly.
	@Override
	public void onBackPressed() {
	}

	/**
	 * The operator field is filled only for a non-empty code. For example, code 07 with a known
	 * name shows "07 - name", and without a known name it shows just "07".
	 */
	private void loadModel() {
		String codigoOperario = tarea.getCodigoOperario();

		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		if (!StringUtils.isEmpty(codigoOperario)) {
			String operario = DataContext.getUsers().getName(codigoOperario);
			ViewUtils.fillString(this, R.id.operario_origen,
					StringUtils.isEmpty(operario) ? codigoOperario : String.format("%s - %s", codigoOperario, operario));
		}

		ViewUtils.fillString(this, R.id.fecha, dateFormat.format(tarea.getFecha()));
		ViewUtils.fillBoolean(this, R.id.finalizado, tarea.isFinalizado());
		ViewUtils.fillString(this, R.id.tarea, tarea.getTarea());
	}

	/**
	 * setCancelable(false) stops back or an outside touch from dismissing the dialog. On "Sí" the
	 * screen closes with RESULT_OK only if saveModel succeeds; otherwise it stays open showing the
	 * validation toast.
	 */
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Desea grabar la tarea?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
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
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The current model values are passed as the fallbacks for the view getters.
	 */
	private void updateModel() {
		tarea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizado, tarea.isFinalizado()));
		tarea.setTarea(ViewUtils.getStringView(this, R.id.tarea, tarea.getTarea()));
	}

	/**
	 * The only rule is a non-empty description. A failure shows a long toast and returns false.
	 */
	private boolean validateModel() {
		boolean anyError = false;
		String error = "";

		if (StringUtils.isEmpty(tarea.getTarea())) {
			error = "Debe informar una descripción!";
			anyError = true;
		}

		if (anyError) {
			Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
			toast.show();
		}

		return !anyError;
	}

	private boolean saveModel() {
		updateModel();

		if (!validateModel())
			return false;

		// Each save with the box ticked stamps FechaFin with the current time. Some
		// operator-solution data is also set, depending on the Company check.
		if (tarea.isFinalizado()) {
			tarea.setFechaFin(new Date());
			if (Company.isUrbil()) {
				tarea.setCodigoOperarioSolucion(DorderelApplication.getCodigoOperario());
			}
		}

		// FechaTraspaso is set at creation and cleared on every save.
		tarea.setFechaTraspaso(null);
		DataContext.getTareas().update(tarea);

		return true;
	}

	private void doCancel() {
		// Only records created by this screen are deleted. For an existing task, unsaved edits are
		// simply dropped.
		if (isNew) {
			DataContext.getTareas().delete(tarea);
		}

		finish();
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

	private class SaveTareaAction extends ActionBar.AbstractAction {
		public SaveTareaAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}
}
