/*
 * Keeps one process-wide list of lifecycle listeners and relays each activity callback to them in
 * the order they were added.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the host activity's lifecycle calls to every added listener.
 */
public class DGAdLifecycleManager {
    private static DGAdLifecycleManager sInstance = null;
    private final List<DGAdLifecycleListenerDef> mListeners = new ArrayList<>();

    /**
     * Lazily creates the shared instance; synchronized so two threads cannot both create one.
     */
    public static synchronized DGAdLifecycleManager getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdLifecycleManager();
        }
        return sInstance;
    }

    public void addListener(DGAdLifecycleListenerDef listener) {
        // Null and already added listeners are ignored, so a listener is never called twice for
        // one event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    private List<DGAdLifecycleListenerDef> listeners() {
        // A snapshot, so a listener may add another listener while being notified without a
        // ConcurrentModificationException; one added mid-dispatch is first called on the next
        // event.
        return new ArrayList<>(mListeners);
    }

    public void onCreate(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onCreate(activity);
    }

    public void onStart(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onStart(activity);
    }

    public void onResume(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onPause(activity);
    }

    public void onStop(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        for (DGAdLifecycleListenerDef l : listeners()) l.onRestart(activity);
    }

    /**
     * True when a listener took the back press; the rest are not asked.
     */
    public boolean onBackPressed(Activity activity) {
        // Earlier-added listeners get the first chance: if the first returns true, later ones
        // never see the press.
        for (DGAdLifecycleListenerDef l : listeners()) {
            if (l.onBackPressed(activity))
                return true;
        }
        return false;
    }
}
