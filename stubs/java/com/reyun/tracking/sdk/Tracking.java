// Replacement for the Reyun tracking SDK: records what it is given and keeps one device id; no server.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracking {
    private static final String TAG = "Tracking";

    static InitParameters parameters;
    static String deviceId;
    static boolean debugMode;
    // One line per call, e.g. "event 3dplay5h {}".
    static final List<String> records = new ArrayList<>();

    public static void initWithKeyAndChannelId(Application application, InitParameters params) {
        parameters = params;
        SharedPreferences prefs = application.getSharedPreferences("reyun_tracking", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        deviceId = id;
        record("init " + params.appKey + " " + params.channelId);
    }

    public static String getDeviceId() {
        return deviceId != null ? deviceId : "unknown";
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setEvent(String eventId, Map<String, Object> params) {
        record("event " + eventId + " " + params);
    }

    public static void setAdShow(String platform, String unitId, String success) {
        record("adshow " + platform + " " + unitId + " " + success);
    }

    public static void setAdClick(String platform, String unitId) {
        record("adclick " + platform + " " + unitId);
    }

    public static void setPayment(String transactionId, String paymentType, String currency, float amount) {
        record("payment " + transactionId + " " + paymentType + " " + currency + " " + amount);
    }

    public static void setAppDuration(long millis) {
        record("duration " + millis);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("login " + accountId);
    }

    public static void exitSdk() {
        record("exit");
    }

    private static void record(String line) {
        records.add(line);
        if (debugMode) {
            Log.d(TAG, line);
        }
    }
}
