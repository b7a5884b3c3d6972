// Stand-in for the Google Maps SDK (a map renderer, not served by Maven Central).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static final float HUE_ROSE = 330.0f;

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}
}
