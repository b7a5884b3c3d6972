/*
 * Builds an explicit intent for ConfiguracionActivity on the activity passed to the constructor.
 * That activity is both the intent's context and the one that starts it, so it must live as long
 * as the button.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorderel.app.ConfiguracionActivity;
import com.markupartist.android.widget.ActionBar;

/**
 * Action bar button that opens the settings screen.
 */
public class ShowConfiguracionAction extends ActionBar.AbstractAction {

	private Activity activity;

	public ShowConfiguracionAction(Activity activity) {
		super(android.R.drawable.ic_menu_preferences);
		this.activity = activity;
	}

	@Override
	public void performAction(View view) {
		activity.startActivity(new Intent(activity, ConfiguracionActivity.class));
	}

}
