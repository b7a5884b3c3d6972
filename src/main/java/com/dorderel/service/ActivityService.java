/*
 * Records movement as a timestamp while Company.hasSOSPTI() holds, and announces each movement
 * with a broadcast. Four sources feed triggerAction: step counter readings in onSensorChanged, the
 * one-shot significant-motion trigger (re-armed after each firing), and activity transitions from
 * Play services delivered to TransitionsReceiver; accelerometer shakes update only the static
 * timestamp. The service moves itself into or out of the foreground according to whether the app
 * is visible, driven by bind and unbind calls, process lifecycle ON_START and ON_STOP, and start
 * commands. serviceRunningInForeground records the current state so the foreground notification is
 * not posted twice.
 */
package com.dorderel.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorderel.app.DorderelApplication;
import com.dorderel.app.Company;
import com.dorderel.data.DataContext;
import com.dorderel.utils.Log;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityService extends Service implements SensorEventListener,
		MediaPlayer.OnPreparedListener, LifecycleEventObserver {

	private static final String TAG = "ActivityService";

	/**
	 * Set by onConfigurationChanged and cleared on each bind or rebind, so the unbind that follows
	 * a configuration change leaves the foreground state untouched.
	 */
	private boolean configurationChange = false;

	/**
	 * Binding takes the service out of the foreground and hides the working notification, and
	 * clears the configuration flag so the next unbind is judged afresh.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind()");
		setAsBackground();
		configurationChange = false;
		return localBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d(TAG, "onRebind()");

		setAsBackground();
		configurationChange = false;
		super.onRebind(intent);
	}

	/**
	 * Returning true makes the system call onRebind rather than onBind when a client binds again.
	 * Unless a configuration change happened since the last bind, the service picks foreground or
	 * background by whether the app is visible.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind()");
		if (!configurationChange) {
			Log.d(TAG, "Start foreground service");
			setAsBackgroundOrForegroundService();
		}

		return true;
	}

	/**
	 * Undoes each registration made in onCreate. A non-null pending intent is the sign that the
	 * transitions receiver was registered, because enableActivityTransitions sets both together
	 * and skips both when permission is missing.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		DorderelApplication.getInstance().unregisterActivityLifecycleCallbacks(
				listenActivityLifecycleCallbacks);
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager.cancelTriggerSensor(triggerListener, null);
		}
		if (mActivityTransitionsPendingIntent != null) {
			ActivityRecognition.getClient(this)
					.removeActivityTransitionUpdates(mActivityTransitionsPendingIntent);
			unregisterReceiver(mTransitionsReceiver);
		}
		DorderelApplication.setDisabledPTI(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configurationChange = true;
	}

	private final Binder localBinder = new LocalBinder();
	private PendingIntent mActivityTransitionsPendingIntent;
	private TransitionsReceiver mTransitionsReceiver;
	/**
	 * A single listener instance, so the same object can be re-armed in onTrigger and cancelled in
	 * onDestroy.
	 */
	private final ActivityServiceTriggerEventListener triggerListener = new ActivityServiceTriggerEventListener();
	private final ListenActivityLifecycleCallbacks listenActivityLifecycleCallbacks = new ListenActivityLifecycleCallbacks();

	private SensorManager mSensorManager;
	private double mAccel; // acceleration apart from gravity
	private double mAccelCurrent; // current acceleration including gravity
	private double mAccelLast; // last acceleration including gravity
	/**
	 * The step counter reports a running total, so the first reading is kept as the baseline; zero
	 * means no reading has arrived yet.
	 */
	private int initialSteps;

	public static final String ACTION_START_TRIGGER_MOTION = "com.dorderel.app.ACTION_START_TRIGGER_MOTION";
	public static final String ACTION_MOTION_DETECTED = "com.dorderel.app.ACTION_MOTION_DETECTED";
	public static final String ACTIVITY_SERVICE_BROADCAST = "com.dorderel.app.ACTIVITY_SERVICE_BROADCAST";
	private static final String TRANSITIONS_RECEIVER_ACTION = "com.dorderel.app.TRANSITIONS_RECEIVER_ACTION";

	public static void startTriggerMotion(Context context) {
		startAction(context, ACTION_START_TRIGGER_MOTION);
	}

	public static void startMotionDetected(Context context) {
		startAction(context, ACTION_MOTION_DETECTED);
	}

	/**
	 * On O and later a background app cannot use startService, so startForegroundService is used
	 * when the app is not visible; onStartCommand then calls startForeground. Any exception from
	 * either start call is logged and dropped.
	 */
	public static void startAction(Context context, String action) {
		try {
			Intent positionService = new Intent(context, ActivityService.class);
			positionService.setAction(action);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ViewUtils.appIsInForeground()) {
				context.startForegroundService(positionService);
			} else {
				context.startService(positionService);
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");

		mTransitionsReceiver = new TransitionsReceiver();

		if (!Company.hasSOSPTI()) {

			DorderelApplication.setDisabledPTI(true);

		} else {

			enableLifeCycle();
			enableMotionDetection();
			enableActivityTransitions();
			enableAccelerometer();

			DorderelApplication.setDisabledPTI(false);
			triggerAction();
			startTriggerMotion(this);

		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.d(TAG, "onStartCommand()");
		// startAction used startForegroundService while the app is in the background, so the
		// service must then go to the foreground.
		setAsBackgroundOrForegroundService();

		// A sticky restart delivers a null intent
		String action = intent != null ? intent.getAction() : null;

		if (StringUtils.isEquals(action,
				ACTION_START_TRIGGER_MOTION)) {

			startTriggerMotion();

		} else if (StringUtils.isEquals(action,
				ACTION_MOTION_DETECTED)) {

			triggerAction();
		}

		// The system recreates the service after killing it and passes a null intent, which
		// matches neither action above.
		return START_STICKY;
	}

	/**
	 * Step counter readings arrive in the non-accelerometer branch of onSensorChanged.
	 */
	private void enableMotionDetection() {

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor;

		sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		mSensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * Both magnitudes start at standard gravity, so the first reading of a device at rest gives a
	 * delta near 0 instead of a jump of about 9.8 from zero.
	 */
	private void enableAccelerometer() {

		mAccel = 0.00;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor;
		sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * Significant motion is a one-shot sensor that disarms itself after firing, so onTrigger calls
	 * this again to keep it armed. Nothing happens when the feature is off or the device lacks the
	 * sensor.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
	public void startTriggerMotion() {

		if (!Company.hasSOSPTI()) {
			return;
		}

		Sensor sensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);

		if (sensor != null) {
			mSensorManager.requestTriggerSensor(triggerListener, sensor);
		}
	}

	private void enableActivityTransitions() {

		// Without ACTIVITY_RECOGNITION nothing is registered and the pending intent stays null,
		// which onDestroy relies on.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}


		// Enter and exit transitions for STILL, WALKING, RUNNING and IN_VEHICLE, eight in total.
		List<ActivityTransition> transitions = new ArrayList<>();

		transitions.add(new ActivityTransition.Builder()
				.setActivityType(DetectedActivity.STILL)
				.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
				.build());

		transitions.add(new ActivityTransition.Builder()
				.setActivityType(DetectedActivity.STILL)
				.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
				.build());

		transitions.add(new ActivityTransition.Builder()
				.setActivityType(DetectedActivity.WALKING)
				.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
				.build());

		transitions.add(new ActivityTransition.Builder()
				.setActivityType(DetectedActivity.WALKING)
				.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
				.build());

		transitions.add(new ActivityTransition.Builder()
				.setActivityType(DetectedActivity.RUNNING)
				.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
				.build());

		transitions.add(new ActivityTransition.Builder()
				.setActivityType(DetectedActivity.RUNNING)
				.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
				.build());

		transitions.add(new ActivityTransition.Builder()
				.setActivityType(DetectedActivity.IN_VEHICLE)
				.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
				.build());

		transitions.add(new ActivityTransition.Builder()
				.setActivityType(DetectedActivity.IN_VEHICLE)
				.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
				.build());


		ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);

		// Setting the package keeps the broadcast inside this app. From S on the pending intent
		// must be mutable so Play services can add the transition result to it.
		mActivityTransitionsPendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(TRANSITIONS_RECEIVER_ACTION).setPackage(getPackageName()),
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0);

		// Not exported where the system allows it, so other apps cannot send it transitions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mTransitionsReceiver, new IntentFilter(TRANSITIONS_RECEIVER_ACTION), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mTransitionsReceiver, new IntentFilter(TRANSITIONS_RECEIVER_ACTION));
		}

		// Registration is asynchronous; success or failure is only logged.
		Task<Void> task = ActivityRecognition.getClient(this)
				.requestActivityTransitionUpdates(request, mActivityTransitionsPendingIntent);

		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void result) {
				Log.d(TAG, "Transitions Api was successfully registered.");
			}
		});
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				Log.e(TAG, "Transitions Api could NOT be registered: " + e);
			}
		});

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Events are handled in order, so the last event in a batch decides currentMonitorActivity.
	 * Exiting vehicle, walking or running leaves an empty string, while entering STILL sets null.
	 */
	public class TransitionsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!StringUtils.isEquals(TRANSITIONS_RECEIVER_ACTION,
					intent.getAction())) {
				return;
			}
			if (ActivityTransitionResult.hasResult(intent)) {
				ActivityTransitionResult result = ActivityTransitionResult
						.extractResult(intent);

				// PTI is enabled again for every batch and is disabled only by an IN_VEHICLE enter
				// event in that batch.
				DorderelApplication.setDisabledPTI(false);

				for (ActivityTransitionEvent event : result
						.getTransitionEvents()) {

					boolean entered = event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER;

					switch (event.getActivityType()) {
					case DetectedActivity.IN_VEHICLE:
						triggerAction();

						if (entered) {
							DorderelApplication.setDisabledPTI(true);
						}
						currentMonitorActivity = entered ? "IN VEHICLE" : "";
						break;
					case DetectedActivity.WALKING:
						triggerAction();
						currentMonitorActivity = entered ? "WALKING" : "";
						break;
					case DetectedActivity.RUNNING:
						triggerAction();
						currentMonitorActivity = entered ? "RUNNING" : "";
						break;
					case DetectedActivity.STILL:
						if (entered) {
							currentMonitorActivity = null;
						} else {
							currentMonitorActivity = "MOVING";
							triggerAction();
						}
						break;
					}

					Log.d(TAG, "Activity Transition to "
							+ event.getActivityType() + ": "
							+ currentMonitorActivity);

				}

				// With an active session, the notification text is updated only while the service
				// is in the background and the activity is non-null. For example, a WALKING exit
				// gives "", which is non-null, so the notification is shown with empty text; a
				// STILL enter gives null and leaves it unchanged.
				if (DataContext.getSesiones().hasSesionActive(
						DorderelApplication.getCodigoOperario(), true)
						&& Company.hasSOSPTI()) {

					if (!serviceRunningInForeground && (currentMonitorActivity != null)) {

						ViewUtils
								.showWorkingNotification(currentMonitorActivity);
					}

				} else {
					ViewUtils.hideWorkingNotification();
				}

			}
		}
	}

	/**
	 * Null before any transition and after entering STILL; hasActivity judges it with
	 * StringUtils.isEmpty.
	 */
	private String currentMonitorActivity = null;

	public String getCurrentMonitorActivity() {
		return currentMonitorActivity;
	}

	public boolean hasActivity() {
		return !StringUtils.isEmpty(currentMonitorActivity);
	}

	/**
	 * Accelerometer: the vector magnitude is compared with the previous one, and mAccel keeps 0.9
	 * of its old value plus the new delta. For example, at rest mAccel is 0; a jolt to 11.5 gives
	 * a delta of about 1.69, so mAccel is above 1 and the time is recorded; a return to 9.81 then
	 * gives about 1.52 − 1.69 = −0.17. Any other sensor reaching here is the step counter, and
	 * each reading counts as movement.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			float[] mGravity = event.values.clone();
			// Shake detection
			float x = mGravity[0];
			float y = mGravity[1];
			float z = mGravity[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = Math.sqrt(x * x + y * y + z * z);
			double delta = mAccelCurrent - mAccelLast;
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			if (mAccel > 1.0D) {
				Log.d(TAG, String.valueOf(mAccel));
				lastMoveStep = new Date();
			}

		} else {

			if (event.values.length == 0)
				return;

			int steps = (int) event.values[0];

			if (initialSteps == 0) {
				initialSteps = steps;
			}

			Log.d(TAG, String.format("%d steps taken", steps - initialSteps));

			triggerAction();

		}

	}

	// Última vez que se detectó movimiento
	public static Date lastMoveStep = new Date();

	/**
	 * Updates both the static timestamp and the stored config copy.
	 */
	public void moveAction() {
		lastMoveStep = new Date();
		DataContext.getConfig().setLastMoveStep(lastMoveStep);
	}

	/**
	 * The broadcast carries no extras; receivers read the time through lastMoveStep or
	 * getLastMoveDate.
	 */
	public void triggerAction() {
		moveAction();
		Intent activityServiceIntent = new Intent(ACTIVITY_SERVICE_BROADCAST);
		sendBroadcast(activityServiceIntent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback as soon as a player using this listener has finished preparing.
		mp.start();
	}

	public class LocalBinder extends Binder {
		public ActivityService getService() {
			// Return this instance of ActivityService so clients can call public
			// methods
			return ActivityService.this;
		}
	}

	/**
	 * Counts each firing as movement, logs the sensor (by name where getStringType exists,
	 * otherwise by type number), then re-arms the one-shot sensor.
	 */
	public class ActivityServiceTriggerEventListener extends
			TriggerEventListener {
		@Override
		public void onTrigger(TriggerEvent event) {

			triggerAction();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				Log.d(TAG, String.format("Motion detected %s",
						event.sensor.getStringType()));
			} else {
				Log.d(TAG, String.format("Motion detected %d",
						event.sensor.getType()));
			}

			startTriggerMotion();
		}

	}

	public Date getLastMoveDate() {
		return lastMoveStep;
	}

	/**
	 * Any activity starting hides the working notification, and each resume counts as movement.
	 */
	public class ListenActivityLifecycleCallbacks implements
			Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity,
				Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			ViewUtils.hideWorkingNotification();
		}

		@Override
		public void onActivityResumed(Activity activity) {
			moveAction();
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

	}

	/**
	 * Both registrations are removed in onDestroy.
	 */
	private void enableLifeCycle() {
		DorderelApplication.getInstance().registerActivityLifecycleCallbacks(
				listenActivityLifecycleCallbacks);
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	/**
	 * ON_START arrives when the first activity of the process becomes visible, and ON_STOP after
	 * the last one stops. Exceptions, such as a refused startForeground, are printed and ignored.
	 */
	@Override
	public void onStateChanged(@NonNull LifecycleOwner source,
			@NonNull Lifecycle.Event event) {

		try {
			if (event == Lifecycle.Event.ON_START) {
				setAsBackground();
				moveAction();
			} else if (event == Lifecycle.Event.ON_STOP) {
				setAsForeground();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean serviceRunningInForeground = false;

	/**
	 * Posts the notification from ViewUtils.showWorkingNotification under
	 * ViewUtils.WORKING_NOTIFICATION.
	 */
	private void setAsForeground() {
		startForeground(ViewUtils.WORKING_NOTIFICATION, ViewUtils.showWorkingNotification());
		serviceRunningInForeground = true;
	}

	/**
	 * stopForeground(true) removes the foreground notification, and the working notification is
	 * hidden as well.
	 */
	private void setAsBackground() {
		stopForeground(true);
		serviceRunningInForeground = false;
		ViewUtils.hideWorkingNotification();
	}

	/**
	 * Does nothing when the app is hidden and the service is already in the foreground, so the
	 * notification is not posted again.
	 */
	private void setAsBackgroundOrForegroundService() {

		if (ViewUtils.appIsInForeground()) {
			setAsBackground();
		} else if (!serviceRunningInForeground) {
			setAsForeground();
		}

	}

}
