/*
 * Lenient static readers over Gson trees. Each accessor catches every exception and returns a
 * fallback instead: null for objects and arrays, "" for strings, false for booleans and -1 for
 * numbers. A stored -1 or "" therefore looks the same as a missing or wrong-typed value. has is
 * the only method without this protection.
 */
package com.prilevel.androidtools.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonFunctions {
    /**
     * Unparsable text, null, or a root that is not an object, such as "[1]", all give null.
     */
    public static JsonObject getJsonObject(String json) {
        JsonObject jsonObject = null;

        try {
            jsonObject = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception ignored) {}

        return jsonObject;
    }

    /**
     * An index out of range or an element that is not an object gives null.
     */
    public static JsonObject getJsonObject(JsonArray json, int index) {
        JsonObject jsonObject = null;

        try {
            jsonObject = json.get(index).getAsJsonObject();
        } catch (Exception ignored) {}

        return jsonObject;
    }

    /**
     * A missing key gives null directly, and a value that is not an object throws a cast error,
     * which also becomes null.
     */
    public static JsonObject getJsonObject(JsonObject json, String key) {
        JsonObject jsonObject = null;

        try {
            jsonObject = json.getAsJsonObject(key);
        } catch (Exception ignored) {}

        return jsonObject;
    }

    public static JsonArray getJsonArray(String json) {
        JsonArray jsonArray = null;

        try {
            jsonArray = JsonParser.parseString(json).getAsJsonArray();
        } catch (Exception ignored) {}

        return jsonArray;
    }

    public static JsonArray getJsonArray(JsonObject json, String key) {
        JsonArray jsonArray = null;

        try {
            jsonArray = json.getAsJsonArray(key);
        } catch (Exception ignored) {}

        return jsonArray;
    }

    /**
     * A missing key (null element), a JSON null, or an object value all throw and give "". Numbers
     * convert, so 5 becomes "5".
     */
    public static String getString(JsonObject json, String key) {
        String result = "";

        try {
            result = json.get(key).getAsString();
        } catch (Exception ignored) {}

        return result;
    }

    public static String getString(JsonArray json, int index) {
        String result = "";

        try {
            result = json.get(index).getAsString();
        } catch (Exception ignored) {}

        return result;
    }

    /**
     * All or nothing: one element that cannot become a string, such as an object, or a null array
     * returns null rather than a partial list.
     */
    public static List<String> getStringArray(JsonArray json) {
        List<String> result = new ArrayList<>();

        try {
            for (JsonElement item : json)
                result.add(item.getAsString());
        } catch (Exception ignored) {
            result = null;
        }

        return result;
    }

    /**
     * A string primitive such as "true" converts to true; anything missing or unconvertible is
     * false.
     */
    public static boolean getBoolean(JsonObject json, String key) {
        boolean result = false;

        try {
            result = json.get(key).getAsBoolean();
        } catch (Exception ignored) {}

        return result;
    }

    /**
     * A numeric string such as "2.5" converts; missing or non-numeric values give -1.
     */
    public static double getDouble(JsonObject json, String key) {
        double result = -1;

        try {
            result = json.get(key).getAsDouble();
        } catch (Exception ignored) {}

        return result;
    }

    public static int getInt(JsonObject json, String key) {
        int result = -1;

        try {
            result = json.get(key).getAsInt();
        } catch (Exception ignored) {}

        return result;
    }

    public static int getInt(JsonArray json, int index) {
        int result = -1;

        try {
            result = json.get(index).getAsInt();
        } catch (Exception ignored) {}

        return result;
    }

    public static long getLong(JsonObject json, String key) {
        long result = -1;

        try {
            result = json.get(key).getAsLong();
        } catch (Exception ignored) {}

        return result;
    }

    /**
     * Throws NullPointerException when json is null, unlike the other accessors.
     */
    public static boolean has(JsonObject json, String key) {
        return json.has(key);
    }
}
