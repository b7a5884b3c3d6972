/*
 * Reads typed values from a Gson JsonObject, returning null, 0 or false when the property is
 * missing or JSON null. getAsDate combines a date property with an optional separate time
 * property, and getAsBoolean accepts both S/N flags and true/false.
 */
package com.dorderel.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;

public final class JsonUtils {

    /**
     * Also returns null when the property exists but is not an array.
     */
    public static JsonArray getAsArray(JsonObject object, String property) {
        if (property != null && !object.isJsonNull()) {
            JsonElement element = object.get(property);
            if (element != null && !element.isJsonNull() && element.isJsonArray()) {
                return element.getAsJsonArray();
            }
        }
        return null;
    }

    public static String getAsString(JsonObject object, String property) {
        if (property != null && !object.isJsonNull()) {
            JsonElement element = object.get(property);
            if (element != null && !element.isJsonNull()) {
                return element.getAsString();
            }
        }
        return null;
    }

    /**
     * A missing value and a real 0 both give 0, so callers cannot tell them apart; a non-numeric
     * string makes getAsInt throw.
     */
    public static int getAsInt(JsonObject object, String property) {
        if (property != null && !object.isJsonNull()) {
            JsonElement element = object.get(property);
            if (element != null && !element.isJsonNull()) {
                return element.getAsInt();
            }
        }
        return 0;
    }

    public static double getAsDouble(JsonObject object, String property) {
        if (property != null && !object.isJsonNull()) {
            JsonElement element = object.get(property);
            if (element != null && !element.isJsonNull()) {
                return element.getAsDouble();
            }
        }
        return 0;
    }

    public static boolean getAsBoolean(JsonObject object, String property) {
        boolean result = false;
        String value = getAsString(object, property);
        // "S" and any casing of "true" give true; "N", null and anything else, such as "si" or
        // "1", give false.
        if (value != null && !"N".equals(value))
            result = "S".equals(value) || Boolean.parseBoolean(value);
        return result;

    }

    public static Date getAsDate(JsonObject object, String property, String propertyTime) {
        if (property != null && object != null && !object.isJsonNull()) {
            JsonElement element = object.get(property);
            if (element != null && !element.isJsonNull()) {
                JsonElement timestampJson = object.getAsJsonPrimitive(property);
                if (timestampJson != null && !timestampJson.isJsonNull()) {

                    // The date is parsed into a Calendar by the Gson from
                    // GsonHelper.createNetGson, so the accepted formats come from that helper.
                    Gson gson = GsonHelper.createNetGson();
                    Calendar calendar = gson.fromJson(timestampJson, Calendar.class);
                    Date date = calendar.getTime();

                    // si existe hora!
                    String hour = JsonUtils.getAsString(object, propertyTime);
                    // The time string replaces hours, then minutes, then seconds, in local time;
                    // it is split on ":" when one is present, otherwise on ",". "14:30" sets 14:30
                    // and keeps the parsed seconds, and "9,15" sets 09:15. A non-numeric part
                    // throws NumberFormatException.
                    if (!StringUtils.isEmpty(hour)) {
                        int colonIndex = hour.indexOf(":");
                        String[] hourParts = hour.split(colonIndex < 0 ? "," : ":");
                        if (hourParts.length > 0)
                            date.setHours(Integer.parseInt(hourParts[0]));
                        if (hourParts.length > 1)
                            date.setMinutes(Integer.parseInt(hourParts[1]));
                        if (hourParts.length > 2)
                            date.setSeconds(Integer.parseInt(hourParts[2]));
                    }
                    return date;
                }
            }
        }
        // Returned when the property or the object is null, or when the value is missing.
        return null;
    }

}
