// Replacement for Umeng analytics: counts the events and page sessions it is given; no server.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO }

    static PageMode pageMode;
    static final Map<String, Integer> eventCounts = new LinkedHashMap<>();
    static int resumes;
    static boolean resumed;
    static boolean killed;

    /**
     * Only stored here; in Umeng the AUTO mode makes the SDK collect Activity page visits by
     * itself.
     */
    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        Integer n = eventCounts.get(eventId);
        eventCounts.put(eventId, n == null ? 1 : n + 1);
        Log.i("MobclickAgent", "event " + eventId);
    }

    public static void onResume(Context context) {
        resumes++;
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }

    public static void onKillProcess(Context context) {
        killed = true;
        Log.i("MobclickAgent", "process ends after " + resumes + " resumes, events " + eventCounts);
    }
}
