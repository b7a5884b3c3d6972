/*
 * Action-bar action that opens OnlineActivity on the service's OTsPendientes page for the
 * codigoAparato fixed at construction, titled "Consultar OTs Pendientes", with action-bar actions
 * hidden and no close action extra.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.OnlineActivity;
import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

public class ShowOTsPendientesAction extends ActionBar.AbstractAction {

	private final Activity activity;
	private final String codigoAparato;

	public ShowOTsPendientesAction(final Activity activity, final String codigoAparato) {
		super(R.drawable.ic_menu_clear_playlist);
		this.activity = activity;
		this.codigoAparato = codigoAparato;
	}

	@Override
	public void performAction(final View view) {
		final Intent intent = new Intent().setClass(activity, OnlineActivity.class);

		// The code is appended as given, e.g. "A1" yields the service URL followed by
		// "/Mobile/OTsPendientes?codigoaparato=A1".
		String url = DorderelApplication.getServiceUrl() + "/Mobile/OTsPendientes?codigoaparato=" + codigoAparato;
		intent.putExtra("PARAM_URL", url);

		intent.putExtra("PARAM_TITLE", "Consultar OTs Pendientes");
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		activity.startActivity(intent);
	}

}
