package com.dorderel.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * On boot and on each launch of the app, sets the background sync: AlarmReceiver every
 * sync_interval minutes (the settings' value, 5 by default). The same alarm is set again, not
 * added.
 */
public class SyncStartupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Same preferences file as DeviceListActivity.PREFS_NAME. The interval is stored as text,
		// and a non-numeric value throws here.
		String minutes = context.getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE).getString("sync_interval", "5");
		// The long literal makes the milliseconds a long: 5 minutes gives 300000.
		long interval = Integer.parseInt(minutes) * 60 * 1000L;
		// The same request code and intent match the existing alarm, so FLAG_UPDATE_CURRENT
		// replaces it.
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// First run is one interval from now, not at once. The wakeup type fires even while the
		// device sleeps.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, alarm);
	}
}
