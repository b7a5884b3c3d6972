package com.dorderel.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Shows and hides the screen's "loading" dialog while a background check runs.
 */
public class UIHelper {

	private Activity activity;
	private ProgressDialog loadingDialog;

	public UIHelper(Activity activity) {
		this.activity = activity;
	}

	public void showLoadingDialog(String message) {
		// Any dialog already up is closed first, so a second show never leaves an earlier one on
		// screen.
		dismissLoadingDialog();
		// The dialog is indeterminate and can't be cancelled by the user, so only
		// dismissLoadingDialog closes it.
		loadingDialog = ProgressDialog.show(activity, null, message, true, false);
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		// The field is cleared even when the dialog isn't showing, so a second call does nothing.
		loadingDialog = null;
	}
}
