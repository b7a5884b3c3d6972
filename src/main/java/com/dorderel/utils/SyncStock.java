/*
 * An action bar refresh button that starts a SyncTask with the message "Sincronizando Stock..."
 * and argument 12, without a listener; the context must be an Activity, and start failures go to
 * Log.e.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

public class SyncStock extends ActionBar.AbstractAction {
	private Context context;
	private Activity activity;
	
	public SyncStock(Context context) {
		super(R.drawable.ic_menu_refresh);
		this.context = context;
		activity = (Activity) this.context;
	}


	@Override
	public void performAction(View view) {
			try {
				new SyncTask(activity, "Sincronizando Stock...").execute(12);
			} catch (Exception ex) {
				Log.e("SyncAction", ex);
			}
	}

}
