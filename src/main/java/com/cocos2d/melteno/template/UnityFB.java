package com.cocos2d.melteno.template;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook analytics wrapper. This build has no Facebook SDK: each finished event is handed to
 * android.util.Log under the tag "UnityFB".
 */
public class UnityFB {
    static final String TAG = "UnityFB";
    private static UnityFB sInstance;
    /**
     * False until onCreate; events logged before then are dropped, not queued.
     */
    private boolean mCreated = false;

    public static synchronized UnityFB getInstance() {
        if (sInstance == null) {
            sInstance = new UnityFB();
        }
        return sInstance;
    }

    public void onCreate() {
        mCreated = true;
    }

    /** Results of the SDK's own screens; none without the SDK. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Events are sent once the wrapper was created by the game activity. */
    public static void logEvent(String name, Bundle params) {
        if (!getInstance().mCreated) {
            return;
        }
        Log.i(TAG, toEvent(name, params).toString());
    }

    /** {"name": name, "params": {...}}; shared with UnityFirebase. */
    static JSONObject toEvent(String name, Bundle params) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            JSONObject p = new JSONObject();
            if (params != null) {
                for (String key : params.keySet()) {
                    // wrap turns Bundle values into JSON types; a value it cannot wrap becomes
                    // null, and put then leaves the key out.
                    p.put(key, JSONObject.wrap(params.get(key)));
                }
            }
            event.put("params", p);
        } catch (JSONException e) {
        }
        return event;
    }
}
