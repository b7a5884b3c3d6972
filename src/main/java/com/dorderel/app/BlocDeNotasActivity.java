/*
 * Shows the notes of one device, looked up by its code, in a text field that is editable only when
 * the caller asks for it. Saving writes the text into the device record through the repository and
 * closes the screen after confirmation. Cancelling closes the screen without saving. Sync fetches
 * the notes for the device code in the background and shows them.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

public class BlocDeNotasActivity extends Activity {

	/**
	 * Código del aparato cuyas notas se muestran.
	 */
	public static final String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";

	/**
	 * Permite la edición del bloc de notas. De tipo Boolean.
	 */
	public static final String PARAM_IS_EDITABLE = "PARAM_IS_EDITABLE";
	
	/**
	 * Stays false unless PARAM_IS_EDITABLE is passed, so the notes are read-only by default.
	 */
	private boolean isEditable;

	private EditText blocDeNotas;

	/**
	 * Stays null when the code extra is missing; loadModel then leaves the field empty.
	 */
	private Aparato aparato;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bloc_de_notas);

		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey(PARAM_CODIGO_APARATO)) {
				String codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
				aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
			}
			if (extras != null && extras.containsKey(PARAM_IS_EDITABLE)) {
				isEditable = extras.getBoolean(PARAM_IS_EDITABLE);
			}
		}

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.bloc_notas);
		actionBar.addAction(new SaveBlocDeNotasAction());
		actionBar.addAction(new CancelEditAction());
		actionBar.addAction(new SyncNotasAction());

		blocDeNotas = (EditText) findViewById(R.id.edt_bloc_de_notas);

		// Runs after the extras are read and the view is found, because it depends on both.
		loadModel();
	}

	private void loadModel() {
		// The enabled state is set again on every load, so a sync keeps the editable or read-only
		// mode.
		blocDeNotas.setEnabled(isEditable);
		if (aparato != null)
			blocDeNotas.setText(aparato.getNotas());
	}

	/**
	 * Copies the field text into the device record and persists it with the repository update.
	 */
	private void saveBlocDeNotas() {
		final String notas = blocDeNotas.getText().toString();
		aparato.setNotas(notas);
		DataContext.getAparatos().update(aparato);
	}

	private void syncBlocDeNotas() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// The network call runs off the main thread and returns the notes stored for this
				// device code.
				return new SyncData(BlocDeNotasActivity.this).syncNotas(aparato.getCodigoAparato());
			}

			@Override
			protected void onPostExecute(String result) {
				// The fetched notes replace the in-memory text and are redrawn. They reach the
				// database only if the user saves afterwards.
				aparato.setNotas(result);
				loadModel();
			}

		}.execute();
	}

	/**
	 * Asks for confirmation. On yes it saves and then finishes; on no it closes the dialog and
	 * leaves the screen open.
	 */
	private class SaveBlocDeNotasAction extends ActionBar.AbstractAction {

		public SaveBlocDeNotasAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(BlocDeNotasActivity.this);
			dialog.setTitle(R.string.atencion)
				.setMessage(R.string.ask_guardar_cambios)
				.setCancelable(false)
				.setPositiveButton(R.string.si, (dlg, which) -> {
						saveBlocDeNotas();
						finish();
				})
				.setNegativeButton(R.string.no, (dlg, which) -> {
						dlg.cancel();
				});
			dialog.show();
		}
	}

	private class CancelEditAction extends ActionBar.AbstractAction {

		public CancelEditAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			// The listener passed to ViewUtils.alert finishes the activity without calling
			// saveBlocDeNotas, so unsaved edits are lost.
			ViewUtils.alert(BlocDeNotasActivity.this, R.string.cancel, R.string.msg_cancelar_bloc_de_notas, (dlg, which) -> {
				finish();
			});
		}
	}

	/**
	 * Action-bar refresh button that runs syncBlocDeNotas.
	 */
	private class SyncNotasAction extends ActionBar.AbstractAction {

		public SyncNotasAction() {
			super(R.drawable.ic_menu_refresh);
		}

		@Override
		public void performAction(View view) {
			syncBlocDeNotas();
		}
	}
}
