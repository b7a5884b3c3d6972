/*
 * Turns the system airplane-mode broadcast into a callback. onReceive checks the action, reads the
 * boolean "state" extra (false when it is absent) and passes it to the listener given at
 * construction, if there is one.
 */
package com.dorderel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AirplaneModeReceiver extends BroadcastReceiver {

    public interface AirplaneModeListener {
        void onAirplaneModeChanged(boolean isEnabled);
    }

    private AirplaneModeListener listener;

    /**
     * With no listener set, matching broadcasts are still received but nothing is notified.
     */
    public AirplaneModeReceiver() {
        this(null);
    }

    public AirplaneModeReceiver(AirplaneModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            boolean isEnabled = intent.getBooleanExtra("state", false);
            if (listener != null) {
                listener.onAirplaneModeChanged(isEnabled);
            }
        }
    }
}
