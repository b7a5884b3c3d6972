// Stand-in for the Google Maps SDK (a map renderer, not served by Maven Central): a marker's icon,
// a drawable resource or a default marker's hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final int resourceId;
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
