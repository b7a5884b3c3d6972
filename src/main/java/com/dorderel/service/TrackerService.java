package com.dorderel.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dorderel.utils.Log;

/**
 * Records the operator's position when a job starts or ends, off the calling screen's thread.
 */
public class TrackerService extends IntentService {

	private static final String TAG = "TrackerService";
	private static final String EXTRA_TIPO = "tipo";
	private static final String EXTRA_ID = "idRel";

	public TrackerService() {
		super("TrackerService");
	}

	/**
	 * tipo is the job's letter and 1 at the start or 2 at the end (A1, A2 notice, E1 visit, F1
	 * clock-in...); idRel is the id of the job's record, 0 when there is none.
	 */
	public static void Track(Context context, String tipo, int idRel) {
		Intent intent = new Intent(context, TrackerService.class);
		intent.putExtra(EXTRA_TIPO, tipo);
		intent.putExtra(EXTRA_ID, idRel);
		// The intent is handled on IntentService's worker thread, one at a time, so the calling
		// screen does not wait.
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// A missing idRel reads as 0, meaning no record. A missing tipo is passed as null.
			new UserTracker(this).creaRegistroGPS(intent.getStringExtra(EXTRA_TIPO), intent.getIntExtra(EXTRA_ID, 0));
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
