/*
 * An action bar refresh button that, when tapped, starts a SyncTask on the hosting activity with
 * the message "Sincronizando..." and argument 5, passing the optional listener. Both constructors
 * cast the context to Activity, so another context type throws there.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dorderel.app.R;
import com.markupartist.android.widget.ActionBar;

public class SyncAction extends ActionBar.AbstractAction {
	private Context context;
	private Activity activity;
	private OnSyncTaskEvent onSyncTaskEventListener;

	public SyncAction(Context context) {
		super(R.drawable.ic_menu_refresh);
		this.context = context;
		activity = (Activity) this.context;
	}
	
	public SyncAction(Context context, OnSyncTaskEvent onSyncTaskEventListener) {
		super(R.drawable.ic_menu_refresh);
		this.context = context;
		activity = (Activity) this.context;
		this.onSyncTaskEventListener = onSyncTaskEventListener;
	}

	@Override
	public void performAction(View view) {
		try {
			// Failures while starting the task are passed to Log.e rather than thrown into the
			// action bar.
			new SyncTask(activity, "Sincronizando...",
					onSyncTaskEventListener).execute(5);
		} catch (Exception ex) {
			Log.e("SyncAction", ex);
		}
	}

}
