// Stand-in for the Google Maps SDK (a map renderer, not served by Maven Central): a point.
package com.google.android.gms.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * No check here, unlike the SDK, which clamps latitude to ±90 and wraps longitude to ±180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
