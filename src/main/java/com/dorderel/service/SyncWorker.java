/*
 * The WorkManager job runs one SyncData.sync(false) on the application context. Any exception is
 * logged and swallowed.
 */
package com.dorderel.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dorderel.utils.Log;

/**
 * Run when the server asks for a sync (push message "sync").
 */
public class SyncWorker extends Worker {

	private static final String TAG = "SyncWorker";

	public SyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		try {
			new SyncData(getApplicationContext()).sync(false);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		// The job reports success even when the sync threw, so WorkManager does not retry it.
		return Result.success();
	}
}
