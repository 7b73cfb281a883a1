package com.evsania.industloan.platform.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value settings in SharedPreferences, and the application Context they were
 * opened with. init runs in BaseApplication.onCreate.
 */
public class PreferenceStore {
    private static final String NAME = "industloan_prefs";
    private static Context context;
    private static SharedPreferences prefs;

    public static void init(Context ctx) {
        context = ctx;
        prefs = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Stored by the value's type: String, Integer, Long, Boolean, Float; anything else as its text.
     * A null value removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    /**
     * A value stored under another type is returned as its text.
     */
    public static String getString(String key, String def) {
        Object value = prefs.getAll().get(key);
        return value == null ? def : value.toString();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? def : Boolean.parseBoolean(value.toString());
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int def) {
        return (int) getLong(key, def);
    }

    /**
     * Numbers stored as text (e.g. from the server config) are parsed; unparsable text gives def.
     */
    public static long getLong(String key, long def) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? def : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
