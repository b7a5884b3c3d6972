/*
 * Builds the security-study screen as two tabs, each running EstudioSeguridadList with a different
 * LIST_TYPE, and selects the pending tab. Company flags can lock the screen to portrait and add an
 * online-service action to the action bar. On creation the screen also cancels any notification
 * posted under id 2.
 */
package com.dorderel.app;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.dorderel.utils.ShowServicioOnlineAction;
import com.markupartist.android.widget.ActionBar;

public class EstudioSeguridadActivity extends TabActivity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.engrases_list);
	    // Portrait is forced only when this company setting is on. Otherwise the orientation
	    // follows the system.
	    if (Company.isBloquearOrientacion())
	      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.main_estudio_seguridad);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        // This action is added only when the company check returns true.
        if (Company.isEuroAscenseurs())
        	actionBar.addAction(new ShowServicioOnlineAction(this));
	    
	    Resources res = getResources();
	    TabHost tabHost = getTabHost();
	    TabHost.TabSpec spec; 
	    Intent intent;  

	    intent = new Intent().setClass(this, EstudioSeguridadList.class);
	    // EstudioSeguridadList reads the LIST_TYPE extra to show pending or done studies.
	    intent.putExtra("LIST_TYPE", EstudioSeguridadList.ACTIVE_LIST_TYPE);
	    spec = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes),
	            res.getDrawable(R.drawable.ic_menu_notifications))
	        .setContent(intent);
	    tabHost.addTab(spec);

	    // The second tab starts the same list class and is set to the archived type.
	    intent = new Intent().setClass(this, EstudioSeguridadList.class);
	    intent.putExtra("LIST_TYPE", EstudioSeguridadList.ARCHIVED_LIST_TYPE);
	    spec = tabHost.newTabSpec("Realizados").setIndicator(getResources().getText(R.string.realizados),
	            res.getDrawable(R.drawable.ic_menu_archive))
	        .setContent(intent);
	    tabHost.addTab(spec);

	    // Index 0 is the pending tab, since that tab is added first.
	    tabHost.setCurrentTab(0);

		// Cancelamos la notificación que pudiera existir	
        NotificationManager notificationManager = 
				(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);
	}	
}
