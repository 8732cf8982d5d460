package com.brilanor.supercleaner.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilanor.supercleaner.base.App;

/**
 * Gives static access to one private SharedPreferences file. The file is opened in the static
 * initializer through App.getContext(), so the first use must come after App.onCreate has stored
 * the instance. Writes use apply, so later reads see the new value at once while the disk write
 * happens in the background. Missing keys read as false, null, 0 or 0L.
 */
public class PrefUtil {
    private static SharedPreferences prefs;
    private static final String PREFS_NAME = "super_cleaner";

    static {
        prefs = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Boolean getBoolean(String key) {
        // The result is boxed but never null, because the default is false.
        return prefs.getBoolean(key, false);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * All keys are removed in one edit. With no keys, an empty edit is still applied.
     */
    public static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static String getString(String key) {
        return prefs.getString(key, null);
    }

    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static long getLong(String key) {
        return prefs.getLong(key, 0L);
    }
}
