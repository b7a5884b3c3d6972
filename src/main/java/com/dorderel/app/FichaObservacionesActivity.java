/*
 * Lets the user edit one free-text observation and hands it back to the calling activity with an
 * int id. The text, title and id arrive as intent extras, and a saved text and id restored after
 * recreation take precedence. Save returns RESULT_OK with the id and edited text, while cancel
 * finishes without setting a result.
 */
package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

public class FichaObservacionesActivity extends Activity {
	public static final String PARAM_TITLE = "PARAM_TITLE";
	public static final String PARAM_ID = "PARAM_ID";
	public static final String PARAM_OBSERVACIONES = "PARAM_OBSERVACIONES";	
	/**
	 * Keys of the result Intent extras filled by doSave.
	 */
	public static final String PARAM_RESULT_ID = "PARAM_RESULT_ID";
	public static final String PARAM_RESULT_OBSERVACIONES = "PARAM_RESULT_OBSERVACIONES";	

	/**
	 * Not used here except to be returned unchanged as PARAM_RESULT_ID.
	 */
	private int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.observaciones_edit);        
        
        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setHomeAction(new SaveObservacionesAction());
        actionBar.addAction(new CancelObservacionesAction());        
        
        // obtener datos de los intents
        String title = "Observaciones";
		String observaciones = null;
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_OBSERVACIONES)) {
				observaciones = savedInstanceState.getString(PARAM_OBSERVACIONES);
			}
			if (savedInstanceState.containsKey(PARAM_ID)) {
				id = savedInstanceState.getInt(PARAM_ID);
			}
		}
        // Extras are read only when no saved text was restored; the title comes from the extras
        // alone.
        if (observaciones == null && getIntent() != null) {    
            Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	observaciones = extras.getString(PARAM_OBSERVACIONES);
				if (extras.containsKey(PARAM_TITLE)) {
					title = extras.getString(PARAM_TITLE);
				}
				if (extras.containsKey(PARAM_ID)) {
					id = extras.getInt(PARAM_ID);
				}
	        }
        }
        
        // rellenar pantalla
        actionBar.setTitle(title);
        ViewUtils.fillString(this, R.id.observaciones_edit_text, observaciones);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Keeps the edited text and id so a recreated activity shows the same content.
        outState.putString(PARAM_OBSERVACIONES, ViewUtils.getStringView(this, R.id.observaciones_edit_text, null));
    	outState.putInt(PARAM_ID, id);
	}
	
	/**
	 * Back does nothing; leaving the screen goes through the save or cancel action.
	 */
	@Override
	public void onBackPressed() {
		// no permitir salir sin guardar o cancelar los cambios
	}
	
	private class SaveObservacionesAction extends ActionBar.AbstractAction {
		public SaveObservacionesAction() {
			super(R.drawable.ic_menu_edit);
		}
		
		@Override
		public void performAction(View view) {
			doSave();
		}
	}
	
	private class CancelObservacionesAction extends ActionBar.AbstractAction { 
		public CancelObservacionesAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}
	}
	
	private void doSave() {
		String observaciones = ViewUtils.getStringView(this, R.id.observaciones_edit_text, null);

    	Intent data = new Intent();
    	data.putExtra(PARAM_RESULT_ID, id);
		data.putExtra(PARAM_RESULT_OBSERVACIONES, observaciones);

		setResult(RESULT_OK, data);
		finish();		
	}
	
	/**
	 * With no setResult call the caller receives RESULT_CANCELED and no data.
	 */
	private void doCancel() {
		finish();		
	}
}
