/*
 * Callback carrying one boolean result, used by GPSUtils.checksGPSDistance to report whether the
 * action may proceed.
 */
package com.dorderel.config;

public interface SimpleCallback {
    void onResult(boolean result);
}
