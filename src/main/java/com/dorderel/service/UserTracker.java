package com.dorderel.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dorderel.app.DorderelApplication;
import com.dorderel.data.DataContext;
import com.dorderel.models.Gps;
import com.dorderel.utils.Log;

/**
 * The operator's position: the last fix of the GPS provider, or else of the network provider,
 * read when the tracker is built. creaRegistroGPS keeps it as a Gps row, which SyncData.sendGps
 * sends on the next sync.
 */
public class UserTracker {

	private static final String TAG = "UserTracker";

	private final Context context;
	private Location location;

	public UserTracker(Context context) {
		this.context = context;
		// The fix is read once here. Later calls use it unless getLocation is called again.
		getLocation();
	}

	public Location getLocation() {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// GPS is tried first; the network provider only when GPS has no last fix.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				// A disabled provider is skipped. The last known fix is cached and may be old; no
				// new fix is requested.
				Location last = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
				if (last != null) {
					// When no provider has a fix, any earlier location stays.
					location = last;
					break;
				}
			}
		} catch (SecurityException e) {
			// Without the location permission there is no fix.
			Log.w(TAG, e);
		}
		return location;
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// Both coordinates are 0 without a fix.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	public void creaRegistroGPS() {
		creaRegistroGPS(null, 0);
	}

	/**
	 * tipo and idRel tell what the operator was doing (see TrackerService.Track). Without a fix
	 * nothing is stored.
	 */
	public void creaRegistroGPS(String tipo, int idRel) {
		Gps gps = new Gps(DorderelApplication.getCodigoOperario(), getLatitude(), getLongitude());
		gps.setTipo(tipo);
		gps.setIdRel(idRel);
		// The row is only stored here; SyncData.sendGps sends it later.
		if (gps.isValid())
			DataContext.getGps().create(gps);
	}
}
