/*
 * Action-bar action with the info icon that opens ConsultaAvisosActivity from the given activity;
 * when that activity implements ICodigoAparato, its getCodigoAparato value is passed as the
 * PARAM_CODIGO_APARATO extra, otherwise no extra is set.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorderel.app.ConsultaAvisosActivity;
import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

public class ShowAvisosPendientesAction extends ActionBar.AbstractAction {

	private Activity activity;

	public ShowAvisosPendientesAction(Activity activity) {
		super(R.drawable.ic_menu_info_details);
		this.activity = activity;
	}

	@Override
	public void performAction(View view) {
		Intent intent = new Intent(activity, ConsultaAvisosActivity.class);
		if (activity instanceof ICodigoAparato) {
			intent.putExtra("PARAM_CODIGO_APARATO", ((ICodigoAparato) activity).getCodigoAparato());
		}
		activity.startActivity(intent);
	}

}
