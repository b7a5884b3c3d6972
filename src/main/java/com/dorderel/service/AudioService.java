/*
 * Plays a looping alarm sound from a foreground service. startAlarm sends ACTION_PLAY_ALARM, which
 * posts the working notification and creates one shared static player. stopAlarm stops the
 * service, and onDestroy then releases the player.
 */
package com.dorderel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.dorderel.app.R;
import com.dorderel.utils.Log;
import com.dorderel.utils.ViewUtils;

public class AudioService extends Service {

	private static final String TAG = "AudioService";

	/**
	 * Only started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static final String ACTION_PLAY_ALARM = "com.dorderel.app.ACTION_PLAY_ALARM";
	public static final String ACTION_STOP_ALARM = "com.dorderel.app.ACTION_STOP_ALARM";
	/**
	 * Static, so the player outlives a service instance, and the null check stops a second play
	 * request from starting an overlapping player.
	 */
	private static MediaPlayer mediaPlayer;

	public static void startAlarm(Context context) {
		try {
			Intent playAlarm = new Intent(context, AudioService.class);
			playAlarm.setAction(ACTION_PLAY_ALARM);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(playAlarm);
			} else {
				context.startService(playAlarm);
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * stopService does not pass this intent to onStartCommand; the player is released in
	 * onDestroy.
	 */
	public static void stopAlarm(Context context) {
		try {

			Intent playAlarm = new Intent(context, AudioService.class);
			playAlarm.setAction(ACTION_STOP_ALARM);
			context.stopService(playAlarm);

		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.getAction().equals(ACTION_PLAY_ALARM)) {
			startForeground(ViewUtils.WORKING_NOTIFICATION, ViewUtils.showWorkingNotification());
			if (mediaPlayer == null) {
				mediaPlayer = MediaPlayer.create(getApplicationContext(),
						R.raw.alarm);

				// A partial wake lock keeps the CPU running while the alarm plays with the screen
				// off.
				mediaPlayer.setWakeMode(getApplicationContext(),
						PowerManager.PARTIAL_WAKE_LOCK);

				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
		} else if (intent.getAction().equals(ACTION_STOP_ALARM)) {
			stopPlayer(true);
		}
		// The service is not recreated after being killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPlayer(false);
	}

	/**
	 * Only ACTION_STOP_ALARM passes true. onDestroy passes false because the service is already
	 * stopping.
	 */
	private void stopPlayer(boolean killService) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;

			if (killService) {
				stopSelf();
			}

		}
	}

}
