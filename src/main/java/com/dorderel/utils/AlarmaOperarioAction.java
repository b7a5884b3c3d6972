package com.dorderel.utils;

import android.view.View;

import com.dorderel.app.R;
import com.dorderel.service.AudioService;
import com.markupartist.android.widget.ActionBar;

/**
 * Action bar button that sounds the operator's alarm; a second tap silences it.
 */
public class AlarmaOperarioAction extends ActionBar.AbstractAction {

	private boolean sonando;

	public AlarmaOperarioAction() {
		super(R.drawable.ic_menu_notifications);
	}

	@Override
	public void performAction(View view) {
		if (sonando)
			AudioService.stopAlarm(view.getContext());
		else
			AudioService.startAlarm(view.getContext());
		// The flag counts taps only. If the alarm stops some other way, the next tap calls
		// stopAlarm again.
		sonando = !sonando;
	}
}
