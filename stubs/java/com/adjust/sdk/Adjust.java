// Replacement for the Adjust SDK: keeps and applies what it is given; no server.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    static AdjustConfig config;
    // Set only when an attribution is handed in (nothing here asks a server for one).
    static AdjustAttribution attribution;
    // The device id a server would assign; none here.
    static String adid;
    static boolean resumed;
    static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        log(Log.INFO, "started, token " + adjustConfig.appToken + ", " + adjustConfig.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w("Adjust", "not started, event dropped: " + event.eventToken);
            return;
        }
        // Session parameters go with every event.
        event.callbackParameters.putAll(sessionCallbackParameters);
        trackedEvents.add(event);
        log(Log.DEBUG, "event " + event.eventToken
                + (event.currency != null ? ", revenue " + event.revenue + " " + event.currency : "")
                + ", callback " + event.callbackParameters);
    }

    public static void onResume() {
        resumed = true;
        log(Log.VERBOSE, "resumed");
    }

    public static void onPause() {
        resumed = false;
        log(Log.VERBOSE, "paused");
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    /**
     * adid is never set in this stub, so this always gives null. The real SDK gives the id once
     * its server has assigned one.
     */
    public static String getAdid() {
        return adid;
    }

    static void log(int priority, String msg) {
        int min = config != null && config.logLevel != null ? config.logLevel.priority : Log.INFO;
        if (priority >= min) {
            Log.println(priority, "Adjust", msg);
        }
    }
}
