/*
 * Checks the location tracking that stores Gps records for sending. TrackerService.Track asks the
 * system to start the service, the test runs it by hand, and the pending Gps list shows what was
 * saved; UserTracker's choice of provider and the cases that store nothing are checked too.
 */
package com.dorderel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dorderel.data.FreshData;
import com.dorderel.app.DorderelApplication;
import com.dorderel.data.DataContext;
import com.dorderel.models.Gps;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class TrackerServiceTest {

	private Application app;
	/**
	 * Shadow of the system location manager, used to switch providers on and off and to give them
	 * a last known fix.
	 */
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The operator code copied into each stored Gps record.
		DorderelApplication.setCodigoOperario("0007");
	}

	private void fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		locations.setProviderEnabled(provider, true);
		// Enabling the provider and giving it a last known location makes that location available
		// without any real location updates.
		locations.setLastKnownLocation(provider, location);
	}

	/** Runs the service that TrackerService.Track started, as the system would. */
	private void runStartedService() {
		// Robolectric records started services instead of running them, so the recorded intent is
		// built into the service and handled directly.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(TrackerService.class, started).create().get().onHandleIntent(started);
	}

	@Test
	public void aFixTakenWhenANoticeStartsIsKeptForSending() {
		fix(LocationManager.GPS_PROVIDER, 41.6488, -0.8891);

		TrackerService.Track(app, "A1", 42);
		runStartedService();

		List<Gps> pending = DataContext.getGps().getAllSendingPending();
		assertEquals(1, pending.size());
		Gps gps = pending.get(0);
		assertEquals("0007", gps.getCodigoOperario());
		// The type and related id passed to Track come back unchanged, and the record has no
		// transfer date yet.
		assertEquals("A1", gps.getTipo());
		assertEquals(42, gps.getIdRel());
		assertEquals(41.6488, gps.getLatitude(), 1e-4);
		assertEquals(-0.8891, gps.getLongitude(), 1e-4);
		assertNull(gps.getFechaTraspaso());
	}

	@Test
	public void theNetworkFixStandsInWhileTheGpsHasNone() {
		// GPS is enabled but has no last known location, so the values come from the network fix.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fix(LocationManager.NETWORK_PROVIDER, 40.4168, -3.7038);

		UserTracker tracker = new UserTracker(app);

		assertTrue(tracker.canGetLocation());
		assertEquals(40.4168, tracker.getLatitude(), 1e-6);
		assertEquals(-3.7038, tracker.getLongitude(), 1e-6);
	}

	@Test
	public void withoutAFixOrWithNobodyLoggedInNothingIsStored() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		TrackerService.Track(app, "F1", 3);
		runStartedService();
		assertFalse(new UserTracker(app).canGetLocation());

		// This second half gives a fix but clears the operator, so the missing login alone is what
		// keeps TrackerUtil.track from storing a record.
		fix(LocationManager.GPS_PROVIDER, 41.6488, -0.8891);
		DorderelApplication.setCodigoOperario(null);
		new TrackerUtil().track(app);

		assertTrue(DataContext.getGps().getAllSendingPending().isEmpty());
	}
}
