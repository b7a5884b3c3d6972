/*
 * Hosts two tabs of MantenimientosPlusList that differ only in the LIST_TYPE extra: 1 for pending,
 * 2 for done. Opening the screen also cancels this app's notification with id 1. The add action
 * opens AparatosActivity in create-only mode. Its result chooses between
 * NuevoMantenimientoPlusActivity, started without a result, and FichaMantenimientoPlus, started
 * for a result, both given the device code and barcode.
 */
package com.dorderel.app;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.markupartist.android.widget.ActionBar;

public class MantenimientosPlusActivity extends TabActivity  {
	private static final int ACTIVITY_EDIT = 1;
	private static final int SELECT_APARATO = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avisos_list);
		
		ActionBar actionbar = (ActionBar)findViewById(R.id.actionbar);
		actionbar.setTitle("Mantenimientos Plus");
		actionbar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
		actionbar.addAction(new AddAvisoAction());
		
		Resources resources = getResources(); 
	    final TabHost tabHost = getTabHost();  

        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, MantenimientosPlusList.class);
        // These values are this list's own; they are separate from InventariosList's 0 and 1
        // constants.
        intent.putExtra("LIST_TYPE", 1);
        // Initialize a TabSpec for each tab and add it to the TabHost
        tabHost.addTab(tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes),
                resources.getDrawable(R.drawable.ic_menu_notifications)).setContent(intent));

        // Do the same for the other tabs
        intent = new Intent().setClass(this, MantenimientosPlusList.class);
        intent.putExtra("LIST_TYPE", 2);
        tabHost.addTab(tabHost.newTabSpec("Realizados").setIndicator(getResources().getText(R.string.realizados),
                resources.getDrawable(R.drawable.ic_menu_archive)).setContent(intent));

        // The pending tab is shown first.
        tabHost.setCurrentTab(0);
        
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1);
	}
	
	private class AddAvisoAction extends ActionBar.AbstractAction {
		public AddAvisoAction() {			
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			nuevoAviso();
		}

	}
	
	private void nuevoAviso() {
		Intent i = new Intent(this, AparatosActivity.class);
		// CREATE_ONLY is passed to the picker; its answer comes back under SELECT_APARATO.
		i.putExtra("CREATE_ONLY", true);
		startActivityForResult(i, SELECT_APARATO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case SELECT_APARATO:
			if (resultCode == RESULT_OK) {
				String codigoAparato = intent.getStringExtra("CodigoAparato");
				String barcodeTecnico = intent.getStringExtra("BARCODE");
				// When the SoloCrear extra is missing it defaults to false, so the detail screen
				// is opened.
				boolean soloCrear = intent.getBooleanExtra("SoloCrear", false);
				
				Intent i = null;
				if (soloCrear) {
					i = new Intent(this, NuevoMantenimientoPlusActivity.class);
					// Only the create path gets TIPO_NUEVO set to "A"; the detail screen receives
					// just the device code and barcode.
					i.putExtra("TIPO_NUEVO", "A");
				} else {
					i = new Intent(this, FichaMantenimientoPlus.class);
				}
				i.putExtra("CODIGO_APARATO", codigoAparato);
				i.putExtra("BARCODE", barcodeTecnico);
				
				// Only the detail screen is started for a result. No case here handles
				// ACTIVITY_EDIT, so its result changes nothing on this screen.
				if (soloCrear) {
					startActivity(i);
				} else {
					startActivityForResult(i, ACTIVITY_EDIT);
				}
			}
			break;
		}
	}
	
}
