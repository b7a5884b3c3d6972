/*
 * Hosts three tabs for fire-extinguisher work: pending, older and done. Each tab is an
 * ExtintoresList activity started with its own LIST_TYPE value. onCreate also sets the action bar
 * title and a home action that opens MainActivity. It then selects the first tab and cancels
 * notification 2, so the pending alert clears once the screen is open.
 */
package com.dorderel.app;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.markupartist.android.widget.ActionBar;

public class ExtintoresActivity extends TabActivity {    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.engrases_list);

		// Set Title
        ActionBar ab = (ActionBar)findViewById(R.id.actionbar);
        ab.setTitle("Contraincendios");
				
		// The home action starts the intent built by MainActivity.createIntent.
		Intent i = MainActivity.createIntent(this);
        ab.setHomeAction(new ActionBar.IntentAction(this, i, R.drawable.ic_menu_home));

    	Resources res = getResources();
    	TabHost tabHost = getTabHost();    // Recuperar el conjunto de pestañas completo (TabHost)
    	TabHost.TabSpec spec;  // Recuperar cada una de las pestañas entre las que existe navegación
    	Intent intent;
    	
    	// Pestaña Pendientes
    	intent = new Intent().setClass(this, ExtintoresList.class);
    	// The list kind travels under the literal key "LIST_TYPE", which ExtintoresList must read
    	// to tell the three tabs apart.
    	intent.putExtra("LIST_TYPE", ExtintoresList.ACTIVE_LIST_TYPE);
    	// The tab tag "Pendientes" identifies this tab within the TabHost.
    	spec = tabHost.newTabSpec("Pendientes")
    				  .setIndicator(getResources().getText(R.string.pendientes),
    						  res.getDrawable(R.drawable.ic_menu_notifications))
    				  .setContent(intent); 
    	tabHost.addTab(spec);
    	
    	// Pestaña Anteriores
    	intent = new Intent().setClass(this, ExtintoresList.class);
    	intent.putExtra("LIST_TYPE", ExtintoresList.ACTIVE_OLDER_LIST_TYPE);
    	spec = tabHost.newTabSpec("Anteriores")
    	  .setIndicator(getResources().getText(R.string.anteriores),
    			  res.getDrawable(R.drawable.ic_menu_moreoverflow))
    	  .setContent(intent);    	
    	tabHost.addTab(spec);  
    	
    	// Pestaña Realizados
    	intent = new Intent().setClass(this, ExtintoresList.class);
    	intent.putExtra("LIST_TYPE", ExtintoresList.ARCHIVED_LIST_TYPE);
    	spec = tabHost.newTabSpec("Realizados")
    	  .setIndicator(getResources().getText(R.string.realizados),
    			  res.getDrawable(R.drawable.ic_menu_archive))
    	  .setContent(intent);    	
    	tabHost.addTab(spec);
    	
    	// Tab 0 is the pending list, the first one added.
    	tabHost.setCurrentTab(0);	// Activar la primera pestaña
    	
        // Cancelar la notificación pendiente al abrir la pantalla
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
	}
}
