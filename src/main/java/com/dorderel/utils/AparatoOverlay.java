/*
 * Draws one map marker per Aparato from the given list. Tapping a marker opens a dialog with the
 * Aparato's code, name and location name. The list is fixed at construction, and populate() builds
 * the items from it through size() and createItem().
 */
package com.dorderel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.dorderel.models.Aparato;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class AparatoOverlay extends ItemizedOverlay<OverlayItem> {

	private List<Aparato> locations;
	private Context context;
	
	public AparatoOverlay(Context context, List<Aparato> locations, Drawable marker) {
		// boundCenterBottom anchors the marker image so its bottom centre sits on the point.
		super(boundCenterBottom(marker));
		this.context = context;
		this.locations = locations;
		// A null list becomes an empty one, so size() and createItem() never see null.
		if (locations == null) this.locations = new ArrayList<Aparato>();
		// populate() must run after the list is assigned, because it calls size() and
		// createItem().
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		
		Aparato loc = locations.get(i);
		// GeoPoint takes microdegrees. A latitude of 40.4168 becomes 40416800, and the int cast
		// truncates toward zero.
		GeoPoint point = new GeoPoint((int)(loc.getLatitud()*1E6),(int)(loc.getLongitud()*1E6));
		return new OverlayItem(point, loc.getNombreAparato(), null);
	}

	@Override
	public int size() {
		return locations.size();
	}

	/**
	 * The index matches the order of the list. Returning true marks the tap as handled.
	 */
	public boolean onTap(int index) {
		
		Aparato loc = locations.get(index);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String message = loc.getNombreAparato() + "\n" + loc.getLocationName();
		builder.setTitle("Aparato: "+loc.getCodigoAparato()).setMessage(message)
       .setCancelable(true)
       .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                } 
		 	});
		AlertDialog alert = builder.create();
		alert.show();
		return true;
	}

}
