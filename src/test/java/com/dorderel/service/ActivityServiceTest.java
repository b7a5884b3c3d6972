/*
 * Checks that ActivityService puts itself in the foreground when it is started with
 * ACTION_MOTION_DETECTED. Robolectric builds the service from that intent, runs create and then
 * startCommand, and reads the last foreground notification from the shadow.
 */
package com.dorderel.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorderel.app.DorderelApplication;
import com.dorderel.data.FreshData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class ActivityServiceTest {

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
	}

	@Test
	public void startedWhileTheAppIsInTheBackgroundItGoesToTheForeground() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityService.class)
				.setAction(ActivityService.ACTION_MOTION_DETECTED);
		// The service gets start flags 0 and start id 1 after create, as the system would run it.
		ActivityService service = Robolectric.buildService(ActivityService.class, intent).create().startCommand(0, 1).get();

		// A foreground notification must have been posted during startCommand.
		assertNotNull(shadowOf(service).getLastForegroundNotification());
	}
}
