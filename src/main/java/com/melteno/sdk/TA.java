package com.melteno.sdk;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.AdjustAttribution;
import com.tinypiece.android.common.support.ADSupport.AdInfo;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * The maker's analytics wrapper. Its SDK is not in this build: it keeps the super and user
 * properties (merged, in UserPrefs), composes each event with them and hands the finished event
 * to android.util.Log under "TA". Events are sent once init has run.
 */
public class TA {
    private static final String TAG = "TA";
    private static final String KEY_SUPER = "ta_super_properties";
    private static final String KEY_USER = "ta_user_properties";
    private static final String KEY_DISTINCT_ID = "ta_distinct_id";

    private static boolean sInited;
    private static boolean sAutoTrack;

    public static synchronized void init(Context context) {
        // Only the first call counts; later calls are ignored.
        if (sInited) {
            return;
        }
        sInited = true;
        // getDistinctId creates and stores the id on the first init.
        Log.i(TAG, "init distinct_id=" + getDistinctId());
    }

    /** A stable id for this install, made on first use. */
    public static synchronized String getDistinctId() {
        String id = UserPrefs.getStringForKey(KEY_DISTINCT_ID, "");
        // An empty stored value counts as no id.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            UserPrefs.setStringForKey(KEY_DISTINCT_ID, id);
        }
        return id;
    }

    private static JSONObject load(String key) {
        try {
            // Stored text that fails to parse gives an empty object instead of an error.
            return new JSONObject(UserPrefs.getStringForKey(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Merges into the kept super properties; later values win. */
    public static synchronized void _setSuperProperties(JSONObject properties) {
        JSONObject kept = load(KEY_SUPER);
        merge(kept, properties, true);
        UserPrefs.setStringForKey(KEY_SUPER, kept.toString());
    }

    /** Sets user properties that have no value yet; a set one is never changed. */
    public static synchronized void _userSetOnce(JSONObject properties) {
        JSONObject kept = load(KEY_USER);
        // Without overwrite, a key already kept keeps its first value.
        merge(kept, properties, false);
        UserPrefs.setStringForKey(KEY_USER, kept.toString());
        // The given properties are stored even before init; only the event is dropped then. The
        // event carries all the given properties, including those that were not stored.
        send("user_setOnce", properties);
    }

    public static synchronized void enableAutoTrack() {
        if (sAutoTrack) {
            return;
        }
        // Set before tracking, so ta_app_start goes out at most once per process.
        sAutoTrack = true;
        track("ta_app_start", null);
    }

    public static void trackAdRevenue(AdInfo info) {
        JSONObject p = new JSONObject();
        try {
            p.put("ad_type", info.getAdType());
            p.put("ad_platform", info.getPlatform());
            p.put("ad_unit_id", info.getUnitId());
            p.put("ad_network_placement", info.getNetworkPlacementId());
            p.put("ad_transaction_id", info.getTransactionId());
            p.put("ad_price", info.getPrice());
            p.put("ad_currency", info.getCurrency());
        } catch (JSONException e) {
        }
        track("ad_revenue", p);
    }

    public static void trackAttribution(AdjustAttribution attribution) {
        track("adjust_attribution", UnityAdjust.attrToJson(attribution));
    }

    /** Composes the event with the super properties (the event's own values win). */
    private static synchronized void track(String eventName, JSONObject properties) {
        // Starts from a fresh copy, so the event's values never end up in the stored super
        // properties.
        JSONObject all = load(KEY_SUPER);
        merge(all, properties, true);
        send(eventName, all);
    }

    private static void send(String eventName, JSONObject properties) {
        // Events before init are dropped, not queued.
        if (!sInited) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("#event_name", eventName);
            event.put("#distinct_id", getDistinctId());
            event.put("#time", System.currentTimeMillis());
            // Null properties are sent as {}.
            event.put("properties", properties == null ? new JSONObject() : properties);
        } catch (JSONException e) {
        }
        Log.i(TAG, event.toString());
    }

    private static void merge(JSONObject into, JSONObject from, boolean overwrite) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (overwrite || !into.has(k)) {
                try {
                    into.put(k, from.opt(k));
                } catch (JSONException e) {
                }
            }
        }
    }
}
