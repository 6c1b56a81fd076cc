package com.ixnotia.admediation.common;

import android.app.Activity;

/**
 * Lifecycle listener whose methods do nothing; override the ones needed.
 */
public class DGAdLifecycleListenerDef {
    /**
     * Empty defaults, so a subclass overrides only the events it uses.
     */
    public void onCreate(Activity activity) {}
    public void onStart(Activity activity) {}
    public void onResume(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onStop(Activity activity) {}
    public void onDestroy(Activity activity) {}
    public void onRestart(Activity activity) {}

    /**
     * Return true when the back press was handled.
     */
    public boolean onBackPressed(Activity activity) {
        // The default false lets the press go on to the next listener.
        return false;
    }
}
