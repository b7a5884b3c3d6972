/*
 * Fills the contents of a map marker's info window from the marker's tag, which must be a String
 * array with at least four entries: reference, name, address and town. These go into the four text
 * views of the inflated layout.
 */
package com.dorderel.app;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

  private LayoutInflater inflater = null;
  private static final String TAG = "CustomInfoWindowAdapter";
  public CustomInfoWindowAdapter(LayoutInflater inflater) {
    this.inflater = inflater;
  }

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default window frame, so Google Maps calls getInfoContents for
		// the body.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		
		View popup = null;
		popup = inflater.inflate(R.layout.infowindow_layout, null);
		String title = marker.getTitle();        
		String snippet = marker.getSnippet();
		// The cast throws if the tag is not a String array. Fewer than four entries fail when they
		// are indexed.
		String[] tag = (String[])marker.getTag();
		TextView tv = (TextView) popup.findViewById(R.id.info_window_referencia);
		tv.setText(tag[0]);
		tv = (TextView) popup.findViewById(R.id.info_window_nombre);
		tv.setText(tag[1]);		
		tv = (TextView) popup.findViewById(R.id.info_window_domicilio);
		tv.setText(tag[2]);
		tv = (TextView) popup.findViewById(R.id.info_window_poblacion);
		tv.setText(tag[3]);

		return popup;

	}

}
