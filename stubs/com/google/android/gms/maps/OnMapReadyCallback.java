// Stand-in for the Google Maps SDK (a map renderer, not served by Maven Central).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
