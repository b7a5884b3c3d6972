/*
 * Measures how far the device is from an Aparato's stored coordinates and uses that distance to
 * gate opening or closing partes. isCloseToGPSPosition and getDistanceToAparatoMeters share the
 * same guard order: missing aparato, zero coordinates, GPS off (which also shows a dialog), then
 * no tracker fix. Only after those guards do they measure with the haversine distance.
 * checksGPSDistance ties this to GPSConfig.teideCheckDistanceGPS. Outside the hour window it
 * passes at once; otherwise it finds the aparato behind an aviso, engrase or orden and compares
 * its distance against getMinDistance.
 */
package com.dorderel.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Engrase;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.service.UserTracker;
import com.dorderel.utils.ViewUtils;

import java.util.Objects;

public class GPSUtils {
    /**
     * Used both as the km-to-metre factor in distance and as the default proximity threshold.
     */
    public static final int ONE_KILOMETER_IN_METERS = 1000;
    /**
     * getMinDistance uses it as Teide's threshold.
     */
    public static final int FIVE_HUNDRED_METERS = 500;

    /**
     * Outcome of isCloseToGPSPosition: one value per early exit plus the two distance results, so
     * callers can tell why a check failed.
     */
    public enum LOCATION_OPTIONS {
        NULL_APARATO,
        NO_LOCATION_ON_APARATO,
        NULL_LOCATION_GPS,
        GPS_NOT_ACTIVE,
        IS_CLOSE,
        IS_NOT_CLOSE
    }

    /**
     * distance is in metres, because distance() returns metres. checkGpsEnabled runs before the
     * tracker is built, so a disabled GPS shows the settings dialog and returns GPS_NOT_ACTIVE
     * without creating a tracker. A distance exactly equal to the threshold counts as not close.
     */
    public static GPSUtils.LOCATION_OPTIONS isCloseToGPSPosition(Activity activity, Aparato aparato, double distance) {

        if (aparato == null)
            return GPSUtils.LOCATION_OPTIONS.NULL_APARATO;

        // A zero latitude or longitude is read as no stored location, so an aparato lying exactly
        // on the equator or the prime meridian also lands here.
        if (aparato.getLatitud() == 0 || aparato.getLongitud() == 0)
            return GPSUtils.LOCATION_OPTIONS.NO_LOCATION_ON_APARATO;

        if (!GPSUtils.checkGpsEnabled(activity))
            return GPSUtils.LOCATION_OPTIONS.GPS_NOT_ACTIVE;

        UserTracker tracker = new UserTracker(activity);
        if (tracker.getLocation() == null)
            return GPSUtils.LOCATION_OPTIONS.NULL_LOCATION_GPS;

        double pointDistance = GPSUtils.distance(
                aparato.getLatitud(),
                aparato.getLongitud(),
                tracker.getLatitude(),
                tracker.getLongitude()
        );

        return pointDistance < distance ?
                GPSUtils.LOCATION_OPTIONS.IS_CLOSE : GPSUtils.LOCATION_OPTIONS.IS_NOT_CLOSE;
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, converted to metres and then
     * combined with the elevation difference as the hypotenuse of a right triangle; el1 and el2
     * must be in metres. Example: two points one degree of latitude apart give about 111195 m, and
     * with el1 - el2 = 100 the result is sqrt(111195² + 100²), only about 0.045 m more.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2, double el1, double el2) {
        int Radius = 6371;// radius of earth in Km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2)
                * Math.sin(dLng / 2);
        // c is the central angle in radians; multiplying it by the radius gives the arc length in
        // km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double valueResult = Radius * c;
        valueResult *= ONE_KILOMETER_IN_METERS; // pasamos a metros
        double elevation = el1 - el2;
        double distancia = Math.pow(valueResult, 2.0) + Math.pow(elevation, 2.0);
        return Math.sqrt(distancia);
    }

    /**
     * Flat form with both elevations set to zero, so only the surface distance counts.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        return distance(lat1, lng1, lat2, lng2, 0.0, 0.0);
    }

    /**
     * When the GPS provider is off, returns false and also shows a dialog whose button opens the
     * system location settings. The caller gets false immediately, without waiting for the user to
     * act on the dialog.
     */
    public static boolean checkGpsEnabled(Activity activity) {
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = location.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gpsEnabled) {
            AlertDialog builder = new AlertDialog.Builder(activity)
                    .setMessage("Es necesario que tengas el GPS activado")
                    .setTitle(R.string.atencion)
                    .setPositiveButton(R.string.accept, (dialog, which) -> {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                    })
                    .create();

            builder.show();

            return false;
        }

        return true;
    }

    /**
     * Threshold in metres for checksGPSDistance: 500 for the company flagged in the ternary and
     * 1000 for every other company.
     */
    public static double getMinDistance() {
        return Company.isTeide() ? FIVE_HUNDRED_METERS : ONE_KILOMETER_IN_METERS;
    }

    /**
     * type selects the table for the id: Aviso, Engrase or OT load the record and then its
     * aparato, Parte passes straight away, and any other string leaves aparato null and fails. A
     * missing record or aparato gives false. The result always arrives through simpleCallback on
     * the main thread after the time check, never as a return value.
     */
    public static void checksGPSDistance(int id, Activity context, String type, SimpleCallback simpleCallback) {
        GPSConfig.teideCheckDistanceGPS(inHour -> {
            Aparato aparato = null;

            // Outside the 08:00–16:00 window the distance is not checked and the action is
            // allowed.
            if (!inHour) {
                simpleCallback.onResult(true);
                return;
            }

            if (Objects.equals(type, "Aviso")) {
                Aviso aviso = DataContext.getAvisos().getById(id);
                if (aviso == null) {
                    simpleCallback.onResult(false);
                    return;
                }

                aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
            } else if (Objects.equals(type, "Engrase")) {
                Engrase engrase = DataContext.getEngrases().getById(id);
                if (engrase == null) {
                    simpleCallback.onResult(false);
                    return;
                }

                aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
            } else if (Objects.equals(type, "OT")) {
                OrdenTrabajo orden = DataContext.getOrdenesTrabajo().getById(id);
                if (orden == null) {
                    simpleCallback.onResult(false);
                    return;
                }

                aparato = DataContext.getAparatos().getByCodigoAparato(orden.getCodigoAparato());
            }
            else if (Objects.equals(type, "Parte")) {
                simpleCallback.onResult(true);
                return;
            }

            if(aparato == null){
                simpleCallback.onResult(false);
                return;
            }

            // NULL_LOCATION_GPS and IS_NOT_CLOSE show a toast and give false. GPS_NOT_ACTIVE gives
            // false without a toast, because checkGpsEnabled already showed its dialog, and
            // IS_CLOSE gives true. NULL_APARATO cannot occur because aparato was checked above.
            // NO_LOCATION_ON_APARATO also yields true, so an aparato without coordinates is not
            // blocked.
            GPSUtils.LOCATION_OPTIONS locationOptions = GPSUtils.isCloseToGPSPosition(context, aparato, GPSUtils.getMinDistance());
            if (locationOptions == GPSUtils.LOCATION_OPTIONS.NULL_LOCATION_GPS) {
                ViewUtils.toast(context, "Revisa los permisos del GPS");
                simpleCallback.onResult(false);
            } else if (locationOptions == GPSUtils.LOCATION_OPTIONS.IS_NOT_CLOSE) {
                ViewUtils.toast(context, "Tienes que estar cerca del aparato para poder abrir o cerrar un parte.");
                simpleCallback.onResult(false);
            } else {
                simpleCallback.onResult(locationOptions != GPSUtils.LOCATION_OPTIONS.GPS_NOT_ACTIVE);
            }
        });
    }

    /**
     * Same guards as isCloseToGPSPosition, but every failure collapses to null, so callers cannot
     * tell which one happened; GPS off still shows the settings dialog.
     */
    public static Double getDistanceToAparatoMeters(Activity activity, Aparato aparato) {
        if (aparato == null)
            return null;

        if (aparato.getLatitud() == 0 || aparato.getLongitud() == 0)
            return null;

        if (!GPSUtils.checkGpsEnabled(activity))
            return null;

        UserTracker tracker = new UserTracker(activity);
        if (tracker.getLocation() == null)
            return null;

        return GPSUtils.distance(
                aparato.getLatitud(),
                aparato.getLongitud(),
                tracker.getLatitude(),
                tracker.getLongitude()
        );
    }

    /**
     * Divides the metre value by 1000 and passes null through; for example, 2500 m gives 2.5 km.
     */
    public static Double getDistanceToAparatoKm(Activity activity, Aparato aparato) {
        Double distanceMeters = GPSUtils.getDistanceToAparatoMeters(activity, aparato);
        return distanceMeters == null ? null : distanceMeters / ONE_KILOMETER_IN_METERS;
    }
}
