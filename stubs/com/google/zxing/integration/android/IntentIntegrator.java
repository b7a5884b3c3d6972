// Stand-in for ZXing's android-integration IntentIntegrator: the served 3.3.0 lacks the request
// code the callers set (constructor and setRequestCode). It asks a barcode scanner app for a scan
// with the ZXing SCAN intent; the scan comes back through onActivityResult.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

public class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0000c0de;

	private final Activity activity;
	private int requestCode = REQUEST_CODE;

	public IntentIntegrator(Activity activity) {
		this.activity = activity;
	}

	public IntentIntegrator(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public final AlertDialog initiateScan() {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		activity.startActivityForResult(intent, requestCode);
		return null;
	}

	/**
	 * Ignores requestCode; ZXing's returns null for any code but its own.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK && intent != null)
			return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
		return new IntentResult(null);
	}
}
