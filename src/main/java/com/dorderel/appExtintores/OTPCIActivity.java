/*
 * Main screen for PCI work orders. It has two tabs, and both host OTPCIList, differing only in the
 * LIST_TYPE extra: 1 for the "pendientes" tab and 2 for "realizados". The bar's home action
 * returns to MainActivity. Opening the screen also cancels notification id 17.
 */
package com.dorderel.appExtintores;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.dorderel.app.MainActivity;
import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

public class OTPCIActivity extends TabActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
		setContentView(R.layout.engrases_list);
        
        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle("OT PCI");        
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        
		Resources res = getResources();
		
		TabHost tabHost = getTabHost();		
		// Pendientes	    
		Intent intentPend = new Intent().setClass(this, OTPCIList.class);
		// OTPCIList receives this value to tell which of its two lists to show.
		intentPend.putExtra("LIST_TYPE", 1);
	    TabHost.TabSpec tabSpecPend = tabHost.newTabSpec("Pendientes").setIndicator(getResources().getText(R.string.pendientes), res.getDrawable(R.drawable.ic_menu_notifications)).setContent(intentPend);
	    tabHost.addTab(tabSpecPend);
	    // Realizados
	    Intent intentReal = new Intent().setClass(this, OTPCIList.class);
	    intentReal.putExtra("LIST_TYPE", 2);
	    TabHost.TabSpec tabSpecReal = tabHost.newTabSpec("Realizados").setIndicator(getResources().getText(R.string.realizados), res.getDrawable(R.drawable.ic_menu_archive)).setContent(intentReal);
	    tabHost.addTab(tabSpecReal);
		// Tab 0 is the first tab added, so the screen always opens on the pending list.
		tabHost.setCurrentTab(0);
		
		// Cancelamos posible notificacion...
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Uses the same notification id, so a pending notice with id 17 is cleared once this
		// screen is shown.
		mNotifyMgr.cancel(17);
	}
}
