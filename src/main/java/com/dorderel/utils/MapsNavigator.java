/*
 * Opens Google Maps turn-by-turn navigation to an Aparato's location. Stored coordinates are
 * preferred over the street address.
 */
package com.dorderel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorderel.models.Aparato;

public class MapsNavigator {

    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";
    private static final String URL_MAPS_NAVIGATE_TO_ADDRESS = "google.navigation:q=";

    public Aparato aparato;

    public MapsNavigator(Aparato aparato) {
        this.aparato = aparato;
    }

    public void showRoute(Context context) {

        if (aparato == null) return;

        String address = String.format("%s,%s", this.aparato.getDomicilioAparato()
                                              , this.aparato.getPoblacionAparato());

        double latitud = this.aparato.getLatitud();
        double longitud = this.aparato.getLongitud();

        String searchQuery = address;
        // Coordinates are used only when both are non-zero. Latitude 40.4 and longitude -3.7 give
        // "google.navigation:q=40.4,-3.7". If either is 0, the query falls back to
        // "domicilio,poblacion".
        if ((latitud != 0) && (longitud != 0)) {
            searchQuery = String.format("%s,%s", latitud, longitud);
        }

        Uri gmmIntentUri = Uri.parse(URL_MAPS_NAVIGATE_TO_ADDRESS + searchQuery);
        Intent applicationIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricts the intent to the Maps app. If that app is absent, startActivity throws
        // ActivityNotFoundException.
        applicationIntent.setPackage(GOOGLE_MAPS_PACKAGE);

        context.startActivity(applicationIntent);
    }

}
