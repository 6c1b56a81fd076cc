/*
 * Keeps the remote game settings as one JSONObject. It is loaded lazily from SharedPreferences
 * into a static cache on first read and replaced by update after each good fetch. Every getter
 * reads through settings(), so all of them see the in-memory copy once it is loaded. The typed
 * getters coerce booleans, numbers and strings and fall back to the caller's default.
 * notifyListener posts the fetch outcome to the main thread.
 */
package com.degoo.diguogameshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * The remote game settings: the last good copy MeltenoGameShow fetched, kept in
 * SharedPreferences, read by key with the caller's default for a missing or unfit value.
 */
public class AppConfig {
    static final String PREFS_NAME = "MeltenoGameShow";
    static final String KEY_CONFIG = "app_config";

    private static JSONObject sSettings;
    private static AppConfigListener sListener;

    public static void setListener(AppConfigListener listener) {
        sListener = listener;
    }

    /**
     * Returns the cached object. With no cache and no context, an empty object is returned but not
     * cached, so a later call that has a context still loads prefs. A missing or unparsable saved
     * string caches an empty object, which stays until update.
     */
    static synchronized JSONObject settings(Context context) {
        if (sSettings != null) {
            return sSettings;
        }
        if (context == null) {
            return new JSONObject();
        }
        String saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        try {
            sSettings = saved == null ? new JSONObject() : new JSONObject(saved);
        } catch (Exception e) {
            sSettings = new JSONObject();
        }
        return sSettings;
    }

    /** Keeps a good copy, in memory and in prefs. */
    static synchronized void update(Context context, JSONObject settings) {
        // The memory copy is set first and apply writes prefs asynchronously, so readers after
        // this see the new settings before the disk write finishes.
        sSettings = settings;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CONFIG, settings.toString()).apply();
    }

    static void notifyListener(final boolean success) {
        // Posted on the main looper so the listener always runs on the main thread. The listener
        // is read when the post runs, so one set after the post still hears it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppConfigListener listener = sListener;
                if (listener != null) {
                    listener.onCacheAppConfig(success);
                }
            }
        });
    }

    public static boolean getGameFunctionSetting(Context context, String key, boolean defaultValue) {
        Object v = settings(context).opt(key);
        // Examples: true gives true, 0 gives false, 0.5 gives true, " TRUE " gives true, and "yes"
        // gives the default. JSONObject.NULL matches none of these types and also falls to the
        // default.
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) {
                return true;
            }
            if (s.equalsIgnoreCase("false") || s.equals("0")) {
                return false;
            }
        }
        return defaultValue;
    }

    public static float getGameFunctionSetting(Context context, String key, float defaultValue) {
        Object v = settings(context).opt(key);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        // "1.5" gives 1.5 and "abc" gives the default. A boolean value skips both branches and
        // also returns the default.
        if (v instanceof String) {
            try {
                return Float.parseFloat(((String) v).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String getGameFunctionSetting(Context context, String key, String defaultValue) {
        Object v = settings(context).opt(key);
        // Non-string values are turned into text: 3 gives "3", true gives "true", and a nested
        // object gives its JSON text.
        if (v == null || v == JSONObject.NULL) {
            return defaultValue;
        }
        return v.toString();
    }

    /**
     * These variants read through MeltenoGameShow's stored context. Before setContext it is null,
     * so settings() yields an empty object and every default comes back, unless the settings were
     * already cached.
     */
    public static boolean getGameFunctionSettingBool(String key, boolean defaultValue) {
        return getGameFunctionSetting(MeltenoGameShow.getContext(), key, defaultValue);
    }

    public static float getGameFunctionSettingFloat(String key, float defaultValue) {
        return getGameFunctionSetting(MeltenoGameShow.getContext(), key, defaultValue);
    }

    public static String getGameFunctionSettingString(String key, String defaultValue) {
        return getGameFunctionSetting(MeltenoGameShow.getContext(), key, defaultValue);
    }

    /** Seconds a banner stays up ("hbanner_show_time"); 0 when the settings do not say. */
    public static float getHBannerShowTime() {
        return getGameFunctionSettingFloat("hbanner_show_time", 0f);
    }

    /** Whether the cross-promotion interstitial may be cached ("local_cb_interstitial"). */
    public static boolean getIsLocalCBInterstititial() {
        return getGameFunctionSettingBool("local_cb_interstitial", true);
    }
}
