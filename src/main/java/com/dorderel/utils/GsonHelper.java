/*
 * getInstance lazily builds and caches a single Gson with the default date pattern.
 * createNetGsonForDates builds a new Gson for any other pattern. Each built Gson skips fields
 * annotated GSonExclude, writes Date values with the pattern, and reads both Date and Calendar
 * values through parseDate.
 */
package com.dorderel.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Gson for the .NET web API: fields marked GSonExclude are skipped, dates are written as text and
 * read from text or from "/Date(ms)/".
 */
public class GsonHelper {

	/**
	 * Runtime retention is required because the exclusion strategy reads the annotation by
	 * reflection through FieldAttributes.getAnnotation.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface GSonExclude {
	}

	private static Gson instance;

	/**
	 * The method is synchronized so that two threads cannot each build a separate instance. The
	 * first instance built is kept for the life of the process.
	 */
	public static synchronized Gson getInstance() {
		if (instance == null)
			instance = createNetGson();
		return instance;
	}

	public static Gson createNetGson() {
		return createNetGsonForDates(null);
	}

	/**
	 * Dates are written in the given format ("yyyy-MM-dd'T'HH:mm:ss" when null) and read from it or
	 * from "/Date(ms)/".
	 */
	public static Gson createNetGsonForDates(final String format) {
		// The default pattern has no zone, so SimpleDateFormat uses the device's default time zone
		// both when writing and when reading.
		final String pattern = format != null ? format : "yyyy-MM-dd'T'HH:mm:ss";
		return new GsonBuilder()
				.setExclusionStrategies(new ExclusionStrategy() {
					public boolean shouldSkipField(FieldAttributes f) {
						return f.getAnnotation(GSonExclude.class) != null;
					}

					public boolean shouldSkipClass(Class<?> clazz) {
						return false;
					}
				})
				.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
					public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
						return parseDate(json.getAsString(), pattern);
					}
				})
				.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
					public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
						// A new SimpleDateFormat is created on each call because the class is not
						// thread-safe. Locale.US keeps the digits and text independent of the
						// device's language.
						return new JsonPrimitive(new SimpleDateFormat(pattern, Locale.US).format(src));
					}
				})
				.registerTypeHierarchyAdapter(Calendar.class, new JsonDeserializer<Calendar>() {
					public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(parseDate(json.getAsString(), pattern));
						return calendar;
					}
				})
				.create();
	}

	/**
	 * For "/Date(1400000000000+0100)/", the text between "/Date(" and ")/" is
	 * "1400000000000+0100". The '+' is at index 13, so ms becomes "1400000000000" and the offset
	 * is ignored. For "/Date(-1000)/" the '-' is at index 0, and zone > 0 keeps the sign, giving
	 * -1000 ms.
	 */
	private static Date parseDate(String value, String pattern) {
		if (value.startsWith("/Date(")) {
			// The milliseconds may be followed by a zone offset such as "+0100", which is dropped.
			String ms = value.substring(6, value.indexOf(")/"));
			int zone = Math.max(ms.lastIndexOf('+'), ms.lastIndexOf('-'));
			if (zone > 0) ms = ms.substring(0, zone);
			return new Date(Long.parseLong(ms));
		}
		try {
			// parse(String) does not need to consume the whole text. "2020-01-01T10:00:00.123" is
			// read as 10:00:00 and the ".123" is ignored. Unparseable text surfaces as a
			// JsonParseException.
			return new SimpleDateFormat(pattern, Locale.US).parse(value);
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}
}
