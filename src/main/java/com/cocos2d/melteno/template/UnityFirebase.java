package com.cocos2d.melteno.template;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tinypiece.android.common.support.ADSupport.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * Firebase analytics and Crashlytics wrapper. This build has no Firebase SDK: it keeps the
 * Crashlytics keys, composes each event, and hands it to android.util.Log under the tag
 * "UnityFirebase". Nothing is sent before initFirebase.
 */
public class UnityFirebase {
    static final String TAG = "UnityFirebase";
    private static UnityFirebase sInstance;
    private Context mContext;
    /**
     * Guarded by its own lock; keys accumulate for the life of the process and none are removed
     * here.
     */
    private final JSONObject mCustomKeys = new JSONObject();

    public static synchronized UnityFirebase getInstance() {
        if (sInstance == null) {
            sInstance = new UnityFirebase();
        }
        return sInstance;
    }

    public void initFirebase(Context context) {
        mContext = context;
    }

    public static void logEvent(String name, Bundle params) {
        if (getInstance().mContext == null) {
            return;
        }
        Log.i(TAG, "event " + UnityFB.toEvent(name, params));
    }

    /** The ad revenue event of one impression; the price is per thousand impressions. */
    public static void logAdImpressionEvent(AdInfo info) {
        Bundle params = new Bundle();
        params.putString("ad_platform", info.getPlatform());
        params.putString("ad_format", info.getAdType());
        params.putString("ad_unit_name", info.getUnitId());
        // Price is per thousand impressions, so one impression is a thousandth: 2.5 gives 0.0025.
        params.putDouble("value", info.getPrice() * 0.001);
        params.putString("currency", info.getCurrency());
        logEvent("ad_impression", params);
    }

    public static void setCrashlyticsCustomKey(String key, String value) {
        // A null value removes the key; a null key is skipped.
        setCrashlyticsCustomKeys(Collections.singletonMap(key, value));
    }

    /** Keeps the keys; the set a crash report would carry is logged after each change. */
    public static void setCrashlyticsCustomKeys(Map<String, String> keys) {
        UnityFirebase self = getInstance();
        // The lock keeps concurrent updates from interleaving and the logged set whole.
        synchronized (self.mCustomKeys) {
            for (Map.Entry<String, String> e : keys.entrySet()) {
                try {
                    self.mCustomKeys.put(e.getKey(), e.getValue());
                } catch (JSONException ex) {
                }
            }
            // Keys set before initFirebase are kept, but they are logged only on the next change
            // after it.
            if (self.mContext != null) {
                Log.i(TAG, "crashlytics keys " + self.mCustomKeys);
            }
        }
    }
}
