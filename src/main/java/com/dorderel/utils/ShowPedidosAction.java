/*
 * Action-bar action with the send icon that, when tapped, starts PedidoActivity from the activity
 * given at construction, passing no extras.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorderel.app.PedidoActivity;
import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

public class ShowPedidosAction extends ActionBar.AbstractAction {

	private Activity activity;

	public ShowPedidosAction(Activity activity) {
		super(R.drawable.ic_menu_send);
		this.activity = activity;
	}

	@Override
	public void performAction(View view) {
		Intent intent = new Intent(activity, PedidoActivity.class);
		activity.startActivity(intent);
	}

}
