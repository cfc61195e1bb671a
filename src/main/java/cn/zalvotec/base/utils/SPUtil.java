/*
 * Static wrapper over one app_settings SharedPreferences file shared by the whole process. Each
 * getter returns the caller's default for a missing key; each put writes in the background with
 * apply, and a read right after it already sees the new value in memory.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one SharedPreferences file; init must run before any get or put.
 */
public class SPUtil {

    private static final String FILE_NAME = "app_settings";

    /**
     * Null until init runs; any get or put before that throws NullPointerException.
     */
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // The application context keeps the static field from holding an activity.
        sPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        // A key stored with another type makes this and the other getters throw
        // ClassCastException.
        return sPreferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sPreferences.edit().putLong(key, value).apply();
    }
}
