/*
 * Action bar button, drawn with the refresh icon, that sends an app-wide broadcast when tapped.
 * Receivers registered for the broadcast's action can then reload their data.
 */
package com.dorderel.utils;

import android.content.Intent;
import android.view.View;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

/**
 * 
 *
 * Botón en la ActionBar que envía un broadcast para recargar los datos
 *
 */
public class RefreshAction extends ActionBar.AbstractAction {
	
	public static final String DEFAULT_REFRESH_ACTION = "com.dorderel.app.REFRESH_AVISOS";
	
	/**
	 * Used as the Intent action, so receivers must filter on exactly this string. It defaults to
	 * DEFAULT_REFRESH_ACTION unless the constructor is given another value.
	 */
	private String msg = RefreshAction.DEFAULT_REFRESH_ACTION;
	
	/**
	 * Constructores
	 */
	public RefreshAction() {
		super(R.drawable.ic_menu_refresh);
	}
	public RefreshAction(String msg) {
		super(R.drawable.ic_menu_refresh);
		this.msg = msg;
	}
	
	@Override
	public void performAction(View view) {
		Intent i = new Intent(msg);
		DorderelApplication.getAppContext().sendBroadcast(i);
	}

}
