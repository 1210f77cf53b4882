/*
 * Stores and reads typed values in the private preference file "share_data", opened by name on
 * each call. setParam picks the writer from the value's runtime type and getParam picks the reader
 * from the default's type, so a key must be read with a default of the same type it was written
 * with.
 */
package com.taobao.mobile.dipei.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one app preference file by value type: the default value's type (String,
 * Integer, Boolean, Float, Long) picks the getter, the value's type the setter.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Integer, Boolean, Float and Long keep their type; anything else, such as a Double 1.5, is
     * stored as the string "1.5", and null stores a null string.
     */
    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory copy at once and writes the file in the background.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Reached for String defaults, other types and null; a null default yields null when the
        // key is missing.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
