/*
 * Hosts the Ares screen as two tabs, each running AresList with a different LIST_TYPE extra:
 * active items first and archived items second. An action-bar button opens AparatosActivity so the
 * user can pick a device. The picked device's code and barcode are then forwarded to
 * FichaAresActivity to create an Ares.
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

public class AresActivity extends TabActivity {

	/**
	 * Request code for the device picker. onActivityResult reacts only to this code with
	 * RESULT_OK.
	 */
	private static final int SELECT_APARATO = 0;
	/**
	 * Request code used when FichaAresActivity is opened for a result, which happens when the
	 * picker did not set SoloCrear.
	 */
	private static final int ACTIVITY_EDIT = 1;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.avisos_list);
	    
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Ares");
        // The home action goes to the intent built by MainActivity.createIntent.
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        actionBar.addAction(new AddAresAction());
	    
        Resources res = getResources();
        TabHost tabHost = getTabHost();
        TabHost.TabSpec spec; 
        Intent intent;  
	    

        // Both tabs start the same AresList class, and only the LIST_TYPE extra tells them apart.
        // The strings "Pendientes" and "Realizados" are TabHost tags, while the visible labels
        // come from string resources.
        intent = new Intent().setClass(this, AresList.class);
        intent.putExtra(AresList.LIST_TYPE, AresList.ACTIVE_LIST_TYPE);
        spec = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes),
                res.getDrawable(R.drawable.ic_menu_notifications))
            .setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, AresList.class);
        intent.putExtra(AresList.LIST_TYPE, AresList.ARCHIVED_LIST_TYPE);
        spec = tabHost.newTabSpec("Realizados").setIndicator(getResources().getText(R.string.realizados),
                res.getDrawable(R.drawable.ic_menu_archive))
            .setContent(intent);
        tabHost.addTab(spec);
	    
        // Index 0 is the first tab added, so the screen opens on the active list.
        tabHost.setCurrentTab(0);

		// Cancelamos la notificación que pudiera existir	
        NotificationManager notificationManager = 
				(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(13);
	}	
	
	/**
	 * Action-bar button with the add icon that starts the device-selection flow.
	 */
	private class AddAresAction extends ActionBar.AbstractAction {

		public AddAresAction() {
			super(R.drawable.ic_menu_add);
		}

		@Override
		public void performAction(View view) {
			nuevoAres();
		}
	}
	
	
	/**
	 * Passes CREATE_ONLY=true to the device screen and waits for its result under SELECT_APARATO.
	 */
	private void nuevoAres(){
		Intent i = new Intent(this, AparatosActivity.class);
		i.putExtra("CREATE_ONLY", true);
		startActivityForResult(i, SELECT_APARATO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// Results that were cancelled or came from other requests are ignored. The picker must
		// return CodigoAparato and BARCODE; if SoloCrear is missing it reads as false.
		if (requestCode == SELECT_APARATO && resultCode == RESULT_OK){
			String codigoAparato = intent.getStringExtra("CodigoAparato");
			String barcode = intent.getStringExtra("BARCODE");
			boolean solocrear = intent.getBooleanExtra("SoloCrear", false);
			
			Intent newIntent;
			if (solocrear)
				newIntent = new Intent(this, FichaAresActivity.class);
			else
				newIntent = new Intent(this, FichaAresActivity.class);
			
			newIntent.putExtra("CODIGO_APARATO", codigoAparato);
			newIntent.putExtra("BARCODE", barcode);
			
			// When SoloCrear is true the form is started without waiting for a result. Otherwise
			// it is started for a result under ACTIVITY_EDIT.
			if (solocrear)
				startActivity(newIntent);
			else
				startActivityForResult(newIntent, ACTIVITY_EDIT);			
		}
	}

}
