/*
 * Checks the Gson instances built by GsonHelper: how they read and write dates, and that fields
 * marked GSonExclude are neither read nor written.
 */
package com.dorderel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class GsonHelperTest {

	static class Sample {
		Date fecha;
		String visible;
		@GsonHelper.GSonExclude
		String oculto;
	}

	@Test
	public void readsNetDatesWritesServerDatesAndSkipsExcludedFields() {
		Gson gson = GsonHelper.createNetGson();

		Sample read = gson.fromJson("{\"fecha\":\"/Date(1600000000000+0200)/\",\"visible\":\"v\",\"oculto\":\"o\"}", Sample.class);
		// The millisecond count is taken as it stands; the +0200 suffix does not shift it.
		assertEquals(1600000000000L, read.fecha.getTime());
		assertNull(read.oculto);
		assertEquals(1600000000000L, gson.fromJson("\"/Date(1600000000000)/\"", Calendar.class).getTimeInMillis());

		read.fecha = new GregorianCalendar(2024, 2, 1, 10, 20, 30).getTime();
		read.oculto = "o";
		String json = gson.toJson(read);
		// Dates are written as local date and time without zone or milliseconds; the calendar
		// month is zero-based, so 2 is the 03 in the text.
		assertTrue(json.contains("\"2024-03-01T10:20:30\""));
		assertFalse(json.contains("oculto"));
		assertEquals(read.fecha, gson.fromJson(json, Sample.class).fecha);
	}

	@Test
	public void readsServerTextDatesInTheGivenFormat() {
		Date iso = GsonHelper.createNetGsonForDates(null).fromJson("\"2024-03-01T10:20:30.123\"", Date.class);
		// The .123 fraction is dropped, since the expected value has zero milliseconds.
		assertEquals(new GregorianCalendar(2024, 2, 1, 10, 20, 30).getTime(), iso);

		Date custom = GsonHelper.createNetGsonForDates("dd/MM/yyyy").fromJson("\"05/06/2023\"", Date.class);
		// The pattern reads the day first, so 05 is the day and 06 the month, which is month index
		// 5.
		assertEquals(new GregorianCalendar(2023, 5, 5).getTime(), custom);
	}
}
