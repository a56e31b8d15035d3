/*
 * Reads fields from a JSONObject without throwing: each getter returns the value when the key
 * exists and is not JSON null, and otherwise a default of "", false, 0, an empty JSONObject or an
 * empty JSONArray. Errors, including a null jsonObject or a value of the wrong type, are swallowed
 * and give the same defaults.
 */
package com.talbevel.chatlibrary.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONData {

    /**
     * Missing key, JSON null and any read error all give "", so callers cannot tell an absent
     * field from an empty string.
     */
    public static String getString(JSONObject jsonObject, String name) {
        String value = "";
        try {
            if (jsonObject.has(name)) {
                if (!jsonObject.isNull(name))
                    value = jsonObject.getString(name);
                else
                    value = "";
            } else {
                value = "";
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * A value that getBoolean cannot convert leaves the result false.
     */
    public static boolean getBoolean(JSONObject jsonObject, String name) {
        boolean value = false;
        try {
            if (jsonObject.has(name)) {
                if (!jsonObject.isNull(name))
                    value = jsonObject.getBoolean(name);
                else
                    value = false;
            } else {
                value = false;
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * If getInt fails, for example on text that is not a number, the result stays 0.
     */
    public static int getInt(JSONObject jsonObject, String name) {
        int value = 0;
        try {
            if (jsonObject.has(name)) {
                if (!jsonObject.isNull(name))
                    value = jsonObject.getInt(name);
                else
                    value = 0;
            } else {
                value = 0;
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Same pattern as getInt for long values; a failed read gives 0.
     */
    public static long getLong(JSONObject jsonObject, String name) {
        long value = 0;
        try {
            if (jsonObject.has(name)) {
                if (!jsonObject.isNull(name))
                    value = jsonObject.getLong(name);
                else
                    value = 0;
            } else {
                value = 0;
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * The fallback objects are new and detached from jsonObject, so adding to them does not change
     * the parent; a field holding an array or a string also yields an empty object.
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String name) {
        JSONObject value = null;
        try {
            if (jsonObject.has(name)) {
                if (!jsonObject.isNull(name))
                    value = jsonObject.getJSONObject(name);
                else
                    value = new JSONObject();
            } else {
                value = new JSONObject();
            }
        } catch (Exception e) {
            value = new JSONObject();
        }
        return value;
    }

    /**
     * Never returns null; a failed read or a non-array value gives a fresh empty JSONArray
     * detached from the parent.
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String name) {
        JSONArray value = null;
        try {
            if (jsonObject.has(name)) {
                if (!jsonObject.isNull(name))
                    value = jsonObject.getJSONArray(name);
                else
                    value = new JSONArray();
            } else {
                value = new JSONArray();
            }
        } catch (Exception e) {
            value = new JSONArray();
        }
        return value;
    }

}
