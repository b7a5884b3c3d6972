/*
 * Hosts the safety-control screen as two tabs, each showing SeguridadList: pending items with
 * LIST_TYPE 1 and completed items with LIST_TYPE 2, the same literals as EstudioSeguridadList's
 * ACTIVE_LIST_TYPE and ARCHIVED_LIST_TYPE. The action bar's home action opens MainActivity.
 * Opening this screen also cancels the notification posted with id 2.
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

public class SeguridadActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engrases_list);

		
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.control_seguridad);
	    actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));

	    Resources res = getResources(); // Resource object to get Drawables
	    TabHost tabHost = getTabHost();  // The activity TabHost
	    // One Intent variable is reassigned per tab, each with its own LIST_TYPE extra, so the
	    // tabs do not share an Intent.
	    Intent intent;  // Reusable Intent for each tab

	    intent = new Intent().setClass(this, SeguridadList.class);
	    intent.putExtra("LIST_TYPE", 1);
	    tabHost.addTab(tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes), 
	    		res.getDrawable(R.drawable.ic_menu_notifications)).setContent(intent));
	
	    intent = new Intent().setClass(this, SeguridadList.class); 
        intent.putExtra("LIST_TYPE", 2);
        tabHost.addTab(tabHost.newTabSpec("Realizados").setIndicator(getResources().getText(R.string.realizados), 
        		res.getDrawable(R.drawable.ic_menu_archive)).setContent(intent));
	
        // Opens on the pending tab.
        tabHost.setCurrentTab(0);
        
        NotificationManager notifManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification with id 2; other notifications from the app are left in
        // place.
        notifManager.cancel(2);
        
	}

	
	
}
