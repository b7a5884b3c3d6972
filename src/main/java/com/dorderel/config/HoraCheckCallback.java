/*
 * Callback that receives whether the current hour is inside the window checked by
 * GPSConfig.teideCheckDistanceGPS.
 */
package com.dorderel.config;

public interface HoraCheckCallback {
    void onResult(boolean inHour);
}
