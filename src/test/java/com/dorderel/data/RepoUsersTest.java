/*
 * Checks user validation and lookups in RepoUsers. Users are stored through the same JSON reader
 * the sync uses, then validated by code, password and an optional device; the last action date is
 * read back after a session login.
 */
package com.dorderel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorderel.app.DorderelApplication;
import com.dorderel.models.User;
import com.dorderel.utils.GsonHelper;
import com.dorderel.utils.StringUtils;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorderelApplication.class)
public class RepoUsersTest {

	private RepoUsers repo;

	@Before
	public void setUp() throws Exception {
		FreshData.reset();
		repo = DataContext.getUsers();
	}

	/** Stores a user as the sync does: read from the server's JSON, then saved. */
	private void user(String username, String password, boolean pda, String deviceId) {
		// A null deviceId is written as the JSON literal null and any other value as a quoted
		// string, so in the null case the stored user has no device list at all.
		String json = String.format("{\"username\":\"%s\",\"password\":\"%s\",\"pda\":%s,\"deviceId\":%s}",
				username, password, pda, deviceId == null ? "null" : "\"" + deviceId + "\"");
		repo.update(GsonHelper.createNetGson().fromJson(json, User.class));
	}

	@Test
	public void validatesAUserByCodeAndPassword() {
		user("0007", "secreta", true, null);
		// User 0008 is stored with the SHA-256 digest of its code and password, yet validates with
		// the plain "clave"; 0009 has pda false and is refused even with the right password.
		user("0008", StringUtils.getSHA256("0008", "clave"), true, null);
		user("0009", "secreta", false, null);

		assertTrue(repo.validate("0007", "secreta", null));
		assertFalse(repo.validate("0007", "otra", null));
		assertTrue(repo.validate("0008", "clave", null));
		assertFalse(repo.validate("0009", "secreta", null));
		assertFalse(repo.validate("0010", "secreta", null));
		assertEquals("0007", repo.getByUsername("0007").getUsername());
		// Only the two pda users, 0007 and 0008, are returned when getAll is passed true.
		assertEquals(2, repo.getAll(true).size());
	}

	@Test
	public void aGivenDeviceMustBeOneOfTheUsersDevices() {
		// The list is comma separated with a space after the comma, yet "tel-2" still matches; "*"
		// accepts any device, and a null list refuses any device that is given.
		user("0007", "secreta", true, "tel-1, tel-2");
		user("0008", "secreta", true, "*");
		user("0009", "secreta", true, null);

		assertTrue(repo.validate("0007", "secreta", "tel-2"));
		assertFalse(repo.validate("0007", "secreta", "tel-3"));
		assertTrue(repo.validate("0008", "secreta", "tel-3"));
		assertFalse(repo.validate("0009", "secreta", "tel-3"));
	}

	@Test
	public void aLastActionOnTheSameWeekdayAWeekAgoIsNotToday() {
		// 7 × 86400000 ms is exactly one week back, so the weekday matches but the day does not
		// and no date comes back; a login one second ago does give one.
		DataContext.getSesiones().login("0007", null, false, null, 0.0, new Date(System.currentTimeMillis() - 7 * 86400000L));
		assertNull(repo.getFechaUltimaAccion("0007", false));

		DataContext.getSesiones().login("0007", null, false, null, 0.0, new Date(System.currentTimeMillis() - 1000));
		assertNotNull(repo.getFechaUltimaAccion("0007", false));
	}
}
