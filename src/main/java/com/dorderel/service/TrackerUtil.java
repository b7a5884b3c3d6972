package com.dorderel.service;

import android.content.Context;

import com.dorderel.app.DorderelApplication;

/**
 * One background tracking pass: the position of the operator logged in is kept for sending.
 */
public class TrackerUtil {

	public void track(Context context) {
		// With nobody logged in no one owns the position, so nothing is stored.
		if (DorderelApplication.getCodigoOperario() == null)
			return;
		new UserTracker(context).creaRegistroGPS();
	}
}
