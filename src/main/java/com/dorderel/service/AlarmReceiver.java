/*
 * Handles an alarm broadcast by taking a partial wake lock and queuing JobSyncServiceIntent, whose
 * onHandleWork calls releaseLock when its pass ends. The lock is static, so every receiver
 * instance and the service share one reference-counted lock, guarded by class-level
 * synchronization.
 */
package com.dorderel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.dorderel.utils.Log;

public class AlarmReceiver extends BroadcastReceiver {
    static private PowerManager.WakeLock wakeLock;
    private static final String LOCK_TAG = "com.dorderel.service";

    /**
     * Builds the lock once, then acquires it on every call. Because the lock is reference counted,
     * each acquire needs its own release before the CPU may sleep.
     */
    synchronized static public void acquireLock(Context ctx) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG);
            wakeLock.setReferenceCounted(true);
        }
        wakeLock.acquire();
    }

    /**
     * If release throws, for example after more releases than acquires, the lock is dropped so the
     * next acquireLock creates a fresh one.
     */
    synchronized static public void releaseLock() {
        try {
            if (wakeLock != null)
                wakeLock.release();
        } catch (Exception e) {
            wakeLock = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i("AlarmReceiver", "onReceive" + (intent != null ? intent.toString() : ""));
            // Held until JobSyncServiceIntent.onHandleWork calls releaseLock. If enqueueWork
            // throws, the lock is released here for this acquire instead.
            acquireLock(context);
            try {
                JobSyncServiceIntent.enqueueWork(context, new Intent(context, JobSyncServiceIntent.class));
            } catch (RuntimeException ex) {
                releaseLock();
                throw ex;
            }
        } catch (Exception e) {
            // Any failure is only logged, so the broadcast never crashes the process.
            Log.e(LOCK_TAG, e);
        }
    }
}
