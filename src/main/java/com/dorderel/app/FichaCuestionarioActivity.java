/*
 * Shows one report's questionnaire lines in a list and lets the user answer, save or cancel them.
 * onCreate reads the identifying values from saved state, then from the launching intent's extras,
 * and fetches the lines once through DataContext. onResume then binds those lines to the list each
 * time the activity comes back. Saving asks for confirmation, validates the required answers,
 * writes the lines back and finishes with RESULT_OK. Cancelling also confirms and finishes with
 * RESULT_CANCELED; the back key is ignored, so these dialogs are how the screen closes.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.LineaCuestionarioAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaCuestionarioParte;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class FichaCuestionarioActivity extends Activity {

	private static final String TAG = "FichaCuestionarioActivity";

	/**
	 * These keys serve both as intent extra names and as saved-state keys, so the two sources
	 * restore the same fields.
	 */
	public static final String PARAM_CUESTIONARIOID = "CUESTIONARIOID";
	public static final String PARAM_ID = "ID";
	public static final String PARAM_TIPO = "TIPO";
	public static final String PARAM_DESTINATARIO= "DESTINATARIO";
	public static final String PARAM_READONLY = "PARAM_READONLY";
	
	private int id;
	private String cuestionarioId;
	private String tipoParte;
	private String destinatario;
	private boolean readOnly;
	
	/**
	 * Filled once in onCreate; the adapter, validateModel and saveModel all work on this same
	 * list.
	 */
	private List<LineaCuestionarioParte> lineas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuestionario);
		
		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		actionbar.setTitle("Cuestionario");
		actionbar.addAction(new CancelCuestionarioAction());
		
		
		// The containsKey check skips saved state on a first launch, where no id was stored.
		if ((savedInstanceState != null) && (savedInstanceState.containsKey(PARAM_ID))) {
			this.id = savedInstanceState.getInt(PARAM_ID);
			this.cuestionarioId = savedInstanceState.getString(PARAM_CUESTIONARIOID);
			this.tipoParte = savedInstanceState.getString(PARAM_TIPO);
			this.destinatario = savedInstanceState.getString(PARAM_DESTINATARIO);
			this.readOnly = savedInstanceState.getBoolean(PARAM_READONLY);
		}
		
		// Extras are read after saved state, so when the intent carries extras they overwrite the
		// restored values; a missing int extra yields 0 and a missing boolean yields false.
		if (getIntent() != null) {
			Bundle params = getIntent().getExtras();
			if (params != null) {
				this.id = params.getInt(PARAM_ID);
				this.cuestionarioId = params.getString(PARAM_CUESTIONARIOID);
				this.tipoParte = params.getString(PARAM_TIPO);
				this.destinatario = params.getString(PARAM_DESTINATARIO);
				this.readOnly = params.getBoolean(PARAM_READONLY);
			}
		}
		
		// Cargar lineas
		lineas = DataContext.getCuestionario().fill(this.cuestionarioId, this.id, this.tipoParte, this.destinatario);
		// With lines present, the empty placeholder is hidden, and save actions are wired only
		// when not read-only; with no lines the list itself is hidden and no save action exists.
		if (lineas.size() > 0) {
			ViewUtils.setVisibility(FichaCuestionarioActivity.this, android.R.id.empty, View.GONE);
			if (!readOnly) {
				actionbar.setHomeAction(new SaveCuestionarioAction());
				ViewUtils.setOnClickListener(FichaCuestionarioActivity.this, R.id.btGrabar, new View.OnClickListener() {
					public void onClick(View v) {
						doAccept();
					}
				});
			}
		} else {
			ViewUtils.setVisibility(FichaCuestionarioActivity.this, R.id.list_cuestionario, View.GONE);
		}
	}


	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // updateModel has an empty body here, so only the identifying fields are stored; the lines
        // are fetched again in onCreate.
        updateModel();        
        outState.putInt(PARAM_ID, this.id);
		outState.putString(PARAM_CUESTIONARIOID, this.cuestionarioId);
		outState.putString(PARAM_TIPO, this.tipoParte);
		outState.putString(PARAM_DESTINATARIO, this.destinatario);
		outState.putBoolean(PARAM_READONLY, this.readOnly);
    }

    /**
     * Builds a new adapter over the same lineas list on every resume, after onCreate has filled
     * it.
     */
    @Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}
		
	/**
	 * Added to the action bar unconditionally, so cancelling stays available even in read-only
	 * mode.
	 */
	private class CancelCuestionarioAction extends ActionBar.AbstractAction {
		public CancelCuestionarioAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}
	
	private void doAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_cuestionario)
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   saveModel();
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Overridden with an empty body so the back key cannot leave the screen without a confirmation
	 * dialog.
	 */
	@Override
	public void onBackPressed(){		
	}

	private void doCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_cancelar_cuestionario)
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   discardModel();
		        	   setResult(Activity.RESULT_CANCELED);
		        	   finish();
		           }
		       })
		       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private class SaveCuestionarioAction extends ActionBar.AbstractAction {
		public SaveCuestionarioAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}
	}

	private void loadModel() {
		ListView list = (ListView) findViewById(R.id.list_cuestionario);
		list.setAdapter(new LineaCuestionarioAdapter(this,
				R.layout.cuestionario_row, lineas, readOnly));
	}
	
	private void updateModel() {
	}
	
	private void discardModel() {
	}
	

	/**
	 * Collects one message per failing line into a single long toast and returns true when nothing
	 * failed, including for an empty list. Example: a required line of type "X" with an empty
	 * result adds its description and sets error, while a required empty line of type "S" is
	 * skipped.
	 */
	private boolean validateModel() {
		boolean error = false;
		String mensajeAviso = "";
		
		for (LineaCuestionarioParte linea : lineas) { 			
			if (linea.isObligatorio() && StringUtils.isEmpty(linea.getResultado())) {
				if (!StringUtils.isEquals(linea.getTipo(), "S")) {
					mensajeAviso += "Falta informar '" + linea.getDescripcion() + "' del cuestionario\n";
					error = true;
				}	
			}			
		}
		
		if (error) {
			Toast toast = Toast.makeText(this, mensajeAviso, Toast.LENGTH_LONG);
			toast.show();
		}
		
		return !error;
	}

	/**
	 * On failed validation the toast shows and the activity stays open; otherwise the lines are
	 * persisted before RESULT_OK and finish.
	 */
	private boolean saveModel() {
		updateModel();
		if (!validateModel()) {
			return false;
		}
		DataContext.getCuestionario().updateLineasParte(lineas);
		setResult(Activity.RESULT_OK);
		finish();
		return true;
	}
}
