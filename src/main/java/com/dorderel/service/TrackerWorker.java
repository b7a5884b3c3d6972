package com.dorderel.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dorderel.utils.Log;

/**
 * Run when the server asks for the operator's position (push message "gps"): takes it and sends
 * the pending points at once.
 */
public class TrackerWorker extends Worker {

	private static final String TAG = "TrackerWorker";

	public TrackerWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		try {
			// Tracks first so the new point is among those sent. An error in tracking skips the
			// sending and still reports success.
			new TrackerUtil().track(getApplicationContext());
			new SyncData(getApplicationContext()).sendGps();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return Result.success();
	}
}
