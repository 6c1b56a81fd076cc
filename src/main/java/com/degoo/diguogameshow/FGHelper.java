package com.degoo.diguogameshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device ids for the cross-promotion and analytics: the advertising id (on this build the OAID
 * handed to setIDFA), ANDROID_ID, and a random id made once and kept for good.
 */
public class FGHelper {
    private static final String PREFS_NAME = "FGHelper";
    private static final String KEY_UUID = "uuid";

    private static Context sContext;
    private static FGHelperDelegate sDelegate;
    /**
     * volatile so getGoogleAdId and getIDFA see the latest setIDFA from any thread.
     */
    private static volatile String sIDFA;

    public static void setContext(Context context) {
        // The application context is kept so no activity is held after it is destroyed.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setDelegate(FGHelperDelegate delegate) {
        sDelegate = delegate;
    }

    /** Answers at once with the advertising id known so far, possibly null. */
    public static void getGoogleAdId(Context context, FGOnDeviceIdsRead reader) {
        if (reader != null) {
            reader.onGoogleAdIdRead(sIDFA);
        }
    }

    public static void setIDFA(String idfa) {
        sIDFA = idfa;
    }

    public static String getIDFA() {
        return sIDFA;
    }

    public static String getSSAID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static synchronized String getUUID() {
        // setContext must be called first; sContext is null until then.
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit, not apply, so the id is on disk before it is returned; synchronized so two
            // first calls cannot make two ids.
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
