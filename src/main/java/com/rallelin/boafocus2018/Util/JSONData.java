package com.rallelin.boafocus2018.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient getters: an absent key, JSON null, a wrong type or a null jsonObject gives a default
 * instead of throwing. getNullableString, getDouble and getJSONObject give null in those cases.
 */
public class JSONData {

    public static String getString(JSONObject jsonObject, String name) {
        String value = getNullableString(jsonObject, name);
        return value != null ? value : "";
    }

    public static String getNullableString(JSONObject jsonObject, String name) {
        try {
            if (jsonObject.has(name) && !jsonObject.isNull(name))
                return jsonObject.getString(name);
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean getBoolean(JSONObject jsonObject, String name) {
        try {
            if (jsonObject.has(name) && !jsonObject.isNull(name))
                return jsonObject.getBoolean(name);
        } catch (Exception e) {
        }
        return false;
    }

    public static int getInt(JSONObject jsonObject, String name) {
        try {
            if (jsonObject.has(name) && !jsonObject.isNull(name))
                return jsonObject.getInt(name);
        } catch (Exception e) {
        }
        return 0;
    }

    public static long getLong(JSONObject jsonObject, String name) {
        try {
            if (jsonObject.has(name) && !jsonObject.isNull(name))
                return jsonObject.getLong(name);
        } catch (Exception e) {
        }
        return 0;
    }

    public static Double getDouble(JSONObject jsonObject, String name) {
        try {
            if (jsonObject.has(name) && !jsonObject.isNull(name))
                return jsonObject.getDouble(name);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Never returns null: a missing value gives a new empty JSONObject.
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String name) {
        JSONObject value = getJSONObject(jsonObject, name);
        return value != null ? value : new JSONObject();
    }

    /**
     * Returns null when the value is missing, null or not an object.
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String name) {
        try {
            if (jsonObject.has(name) && !jsonObject.isNull(name))
                return jsonObject.getJSONObject(name);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Never returns null: a missing value gives a new empty JSONArray.
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String name) {
        try {
            if (jsonObject.has(name) && !jsonObject.isNull(name))
                return jsonObject.getJSONArray(name);
        } catch (Exception e) {
        }
        return new JSONArray();
    }
}
