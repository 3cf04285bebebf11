/*
 * Wraps one private SharedPreferences file named KeyValue in static helpers. init must run before
 * any other call; until then preferences is null and every call throws.
 */
package com.netskyx.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key-value store. Every value is kept as text; BaseApp sets it up.
 */
public class KeyValueUtil {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("KeyValue", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        // A stored value that is not an integer, such as "true", makes parseInt throw
        // NumberFormatException instead of returning the default.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public static long getLong(String key, long defaultValue) {
        String value = getString(key, null);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public static void put(String key, Object value) {
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }
}
