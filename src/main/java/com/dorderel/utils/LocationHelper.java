package com.dorderel.utils;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Listens to the GPS and network providers and hands each fix to the handler as message 1, with
 * latitude and longitude in microdegrees in arg1 and arg2.
 */
public class LocationHelper implements LocationListener {

	public static final int MSG_LOCATION = 1;

	/**
	 * At most one update per provider every 5000 ms and 10 m moved.
	 */
	private static final long MIN_TIME = 5000;
	private static final float MIN_DISTANCE = 10;

	private LocationManager manager;
	private Handler handler;
	private String tag;

	public LocationHelper(LocationManager manager, Handler handler, String tag) {
		this.manager = manager;
		this.handler = handler;
		this.tag = tag;
	}

	public void listenForLocations() {
		try {
			// Both providers may be on, so the handler can get fixes from each, interleaved.
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
			if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
		} catch (SecurityException e) {
			// Without the location permission there are no fixes; the map stays as it is.
			Log.w(tag, e);
		}
	}

	/**
	 * Hands over a last location when one is given; stopListening removes the updates.
	 */
	public void endListenForLocation(Location location, boolean stopListening) {
		// The manager keeps calling this listener until it is removed here.
		if (stopListening)
			manager.removeUpdates(this);
		if (location != null)
			sendLocation(location);
	}

	private void sendLocation(Location location) {
		// The cast truncates toward zero: 1.5° gives 1500000. ±180° is 180000000, within int
		// range.
		handler.sendMessage(Message.obtain(handler, MSG_LOCATION,
				(int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
	}

	@Override
	public void onLocationChanged(Location location) {
		sendLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
