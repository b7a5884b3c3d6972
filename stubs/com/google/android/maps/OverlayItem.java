// Stand-in for the old Google Maps add-on for Android (a map renderer, not served by any
// registry): one item of an overlay.
package com.google.android.maps;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}
}
