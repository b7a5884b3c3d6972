/*
 * The owner adds and removes listeners. Each connectivity broadcast checks internet availability
 * once and then calls either networkAvailable or networkUnavailable on every listener, in the
 * order they were added.
 */
package com.dorderel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorderel.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered for connectivity changes; tells each listener whether the network is there.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	public interface NetworkStateReceiverListener {
		void networkAvailable();

		void networkUnavailable();
	}

	/**
	 * Duplicates are allowed. A listener added twice is called twice per broadcast, and each
	 * removeListener call drops one entry.
	 */
	private final List<NetworkStateReceiverListener> listeners = new ArrayList<NetworkStateReceiverListener>();

	public void addListener(NetworkStateReceiverListener listener) {
		listeners.add(listener);
	}

	public void removeListener(NetworkStateReceiverListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Availability is checked once per broadcast, so every listener gets the same answer.
		boolean connected = NetworkUtils.isInternetAvailable(context);
		for (NetworkStateReceiverListener listener : listeners) {
			if (connected)
				listener.networkAvailable();
			else
				listener.networkUnavailable();
		}
	}
}
