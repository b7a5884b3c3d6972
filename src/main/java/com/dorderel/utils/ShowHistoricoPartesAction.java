/*
 * Action-bar action that opens OnlineActivity on the service's HistoricoPartes page for the
 * codigoAparato given at construction and the current operator code, titled "Maestro de Partes",
 * with the close action enabled and action-bar actions hidden.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.OnlineActivity;
import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

public class ShowHistoricoPartesAction extends ActionBar.AbstractAction {

	private Activity activity;
	private String codigoAparato;

	public ShowHistoricoPartesAction(Activity activity, String codigoAparato) {
		super(R.drawable.ic_menu_mark);
		this.activity = activity;
		this.codigoAparato = codigoAparato;
	}

	@Override
	public void performAction(View view) {
		final Intent intent = new Intent().setClass(activity, OnlineActivity.class);

		// Both codes are concatenated as given, e.g. "A1" and "7" give
		// ".../Mobile/HistoricoPartes?name=HistoricoPartes&codigoaparato=A1&codigooperario=7".
		String url = DorderelApplication.getServiceUrl()
				+ "/Mobile/HistoricoPartes?name=HistoricoPartes&codigoaparato=" + codigoAparato
				+ "&codigooperario=" + DorderelApplication.getCodigoOperario();
		intent.putExtra("PARAM_URL", url);
		intent.putExtra("PARAM_TITLE", "Maestro de Partes");
		intent.putExtra("PARAM_CLOSE_ACTION", true);
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		activity.startActivity(intent);
	}

}
