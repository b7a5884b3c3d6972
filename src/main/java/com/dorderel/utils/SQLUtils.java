/*
 * Builds a GLOB condition matching the filter anywhere in the lower-cased field, with each vowel
 * widened to a class of its accented forms.
 */
package com.dorderel.utils;

public class SQLUtils {

	public static String getLikeStatement(String filter, String field) {
		return "lower(" + field + ") GLOB '*" + ignoreSQLAccents(filter) + "*'";
	}

	/**
	 * Literal "*" and "?" are bracketed and quotes doubled, e.g. "é" becomes "[eéèëê]".
	 */
	private static String ignoreSQLAccents(String value) {
		return value.toLowerCase()
				.replaceAll("[aáàäâã]","\\[aáàäâã\\]")
				.replaceAll("[eéèëê]","\\[eéèëê\\]")
				.replaceAll("[iíìî]","\\[iíìî\\]")
				.replaceAll("[oóòöôõ]","\\[oóòöôõ\\]")
				.replaceAll("[uúùüû]","\\[uúùüû\\]")
				.replace("*", "[*]")
				.replace("?", "[?]")
				.replaceAll("'", "''");
	}
}
