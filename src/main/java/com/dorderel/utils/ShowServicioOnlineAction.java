/*
 * Builds the address of the server's mobile Servicio page when the button is tapped, from the
 * current service URL and operator code, so a change to either after construction is still used.
 * It then starts OnlineActivity with that address, a title and a flag telling that screen to hide
 * its action-bar actions.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.OnlineActivity;
import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

/**
 * Action bar button that shows the operator's service page of the server in OnlineActivity.
 */
public class ShowServicioOnlineAction extends ActionBar.AbstractAction {

	private Activity activity;

	public ShowServicioOnlineAction(Activity activity) {
		super(R.drawable.ic_menu_clear_playlist);
		this.activity = activity;
	}

	@Override
	public void performAction(View view) {
		Intent intent = new Intent().setClass(activity, OnlineActivity.class);
		intent.putExtra("PARAM_URL", DorderelApplication.getServiceUrl()
				+ "/Mobile/App?name=Servicio&CodigoOperario=" + DorderelApplication.getCodigoOperario());
		intent.putExtra("PARAM_TITLE", "Servicio");
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		activity.startActivity(intent);
	}

}
