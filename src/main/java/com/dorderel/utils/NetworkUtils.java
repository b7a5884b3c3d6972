package com.dorderel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkUtils {

    /**
     * True only when the active network uses Wi-Fi, cellular or Ethernet transport.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return false;

        // Get active network.
        Network network = cm.getActiveNetwork();
        if (network == null) return false;

        // Retrieve the NetworkCapabilities of the active network.
        NetworkCapabilities nwc = cm.getNetworkCapabilities(network);

        // Check  Internet connectivity and return whether it is available.
        return nwc != null && (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || nwc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }
}
