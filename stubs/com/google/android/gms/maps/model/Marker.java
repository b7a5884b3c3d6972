// Stand-in for the Google Maps SDK (a map renderer, not served by Maven Central): a marker on the
// map.
package com.google.android.gms.maps.model;

public class Marker {
	private LatLng position;
	private final String title;
	private Object tag;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Always null here, unlike the SDK, which returns the marker's snippet.
	 */
	public String getSnippet() {
		return null;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
