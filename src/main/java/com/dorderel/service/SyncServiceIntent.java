/*
 * Runs one background sync pass each time the service is started. First, for two company checks,
 * it posts a sound-and-vibrate warning when the last avisos download is more than half an hour
 * old. It then runs SyncData.sync(false). Finally it releases the lock held by AlarmReceiver, even
 * when something throws.
 */
package com.dorderel.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.app.MainActivity;
import com.dorderel.app.R;
import com.dorderel.utils.Log;

import java.util.Date;

public class SyncServiceIntent extends IntentService {

    private static final String TAG = "SyncServiceIntent";

    public SyncServiceIntent() {
        super("SyncServiceIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent");
        sync();
    }

    private void sync() {
        try {
            // The staleness check needs both a recorded last sync time and an operator code.
            if (Company.getLastAvisosSync() != null && DorderelApplication.getCodigoOperario() != null) {
                // 30 * 60 * 1000 = 1,800,000 ms. With the last sync at 10:00 and now 10:31, the
                // gap is 1,860,000 ms, so the warning fires.
                if ((new Date().getTime() - Company.getLastAvisosSync().getTime()) > (30 * 60 * 1000)) {
                    if (Company.isMacpuarsa() || Company.isUrbil()) {
                        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notification = new Notification(R.drawable.icon, getText(R.string.no_desc_avisos), System.currentTimeMillis());
                        Intent intent = new Intent(this, MainActivity.class);
                        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
                        notification.setLatestEventInfo(this, "Más de media hora sin descargar avisos!", getText(R.string.ultima_desc) + Company.getLastAvisosSync().toString(), pi);
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        // A fixed id means a repeated warning replaces the earlier one rather than
                        // stacking.
                        mgr.notify(SyncData.NEW_NOSYNC_NOTIFICATION, notification);
                    }
                }
            }
            // The sync runs whether or not a warning was shown.
            SyncData sync = new SyncData(this);
            sync.sync(false);
        } finally {
            AlarmReceiver.releaseLock();
        }
    }
}
