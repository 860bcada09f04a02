/*
 * Every getter follows one pattern. isNull screens out absent keys and JSON null, the typed getter
 * does the read, and any JSONException it throws is swallowed in favour of the supplied default.
 */
package com.ixtavio.vehiclemanager.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON values, giving back the default when the key is missing, null or of another type.
 */
public class JsonHelper {

    public static String getStringValue(JSONObject json, String key, String defaultValue) {
        try {
            // isNull is true both for an absent key and for an explicit JSON null, so both take
            // the default without reaching getString. Only JSONException is caught, so a null json
            // argument still throws.
            return json.isNull(key) ? defaultValue : json.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getIntValue(JSONObject json, String key, int defaultValue) {
        try {
            return json.isNull(key) ? defaultValue : json.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static boolean getBooleanValue(JSONObject json, String key, boolean defaultValue) {
        try {
            return json.isNull(key) ? defaultValue : json.getBoolean(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static double getDoubleValue(JSONObject json, String key, double defaultValue) {
        try {
            return json.isNull(key) ? defaultValue : json.getDouble(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONArray getJsonArray(JSONObject json, String key, JSONArray defaultValue) {
        try {
            // Passing null as the default makes the result null when the key is absent, so such
            // callers must check it.
            return json.isNull(key) ? defaultValue : json.getJSONArray(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONObject getJsonObject(JSONArray array, int index, JSONObject defaultValue) {
        try {
            // Reads by position. An element that is JSON null or is not an object gives the
            // default.
            return array.isNull(index) ? defaultValue : array.getJSONObject(index);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
