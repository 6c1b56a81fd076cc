package com.zenbevio.melteno;

import android.content.Context;
import android.content.SharedPreferences;

import com.cocos2d.melteno.template.Utils;


/**
 * Values kept by key in the app's SharedPreferences. Doubles are kept as their long bits.
 * The daily counters keep the day they were counted on and read 0 on any other day.
 */
public class UserPrefs {
    /**
     * All keys of this class live in this one private preferences file.
     */
    private static final String PREFS_NAME = "UserPrefs";
    private static final String DAY_SUFFIX = "__day";

    private static SharedPreferences prefs() {
        return Utils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLongForKey(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static float getFloatForKey(String key, float defaultValue) {
        return prefs().getFloat(key, defaultValue);
    }

    public static void setFloatForKey(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static double getDoubleForKey(String key, double defaultValue) {
        SharedPreferences p = prefs();
        // Checked first because getLong with a fallback of 0 would decode to 0.0 and hide
        // defaultValue.
        if (!p.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(p.getLong(key, 0));
    }

    public static void setDoubleForKey(String key, double value) {
        // Raw bits keep the exact value, NaN payloads included, so the getter returns the same
        // double. The key then holds a long, and getLongForKey on it returns the bits.
        prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** Today's count for key; defaultValue when nothing was counted today. */
    public static int getIntegerForKeyDaily(String key, int defaultValue) {
        SharedPreferences p = prefs();
        // A key never counted has no day entry and reads -1, which never equals today().
        if (p.getLong(key + DAY_SUFFIX, -1) != today()) {
            return defaultValue;
        }
        return p.getInt(key, defaultValue);
    }

    /** Adds value to today's count for key; the count restarts at 0 on a new calendar day. */
    public static void addIntegerForKeyDaily(String key, int value) {
        // Goes through the daily getter so that a count from an earlier day restarts at 0 instead
        // of being added to. The int sum wraps on overflow.
        int count = getIntegerForKeyDaily(key, 0) + value;
        // Count and day go in one edit so they are stored together.
        prefs().edit().putInt(key, count).putLong(key + DAY_SUFFIX, today()).apply();
    }

    /** Local midnight at the start of today. */
    private static long today() {
        return Utils.getStandardZeroTime(System.currentTimeMillis());
    }
}
