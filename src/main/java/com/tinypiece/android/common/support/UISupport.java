/*
 * Singleton that holds the game's main view and hides the status and navigation bars of the
 * activity that the ad utilities report as current.
 */
package com.tinypiece.android.common.support;

import android.app.Activity;
import android.view.View;

import com.ixnotia.admediation.common.DGAdUtils;

/**
 * Keeps the game's main view and puts the current activity's window in immersive mode.
 */
public class UISupport {
    private static UISupport sInstance;
    private View mMainView;

    /**
     * The instance is created lazily, and the method is synchronized so two first callers still
     * share one instance.
     */
    public static synchronized UISupport getInstance() {
        if (sInstance == null) {
            sInstance = new UISupport();
        }
        return sInstance;
    }

    public void setMainView(View view) {
        mMainView = view;
    }

    public void hideSystemUI() {
        Activity activity = DGAdUtils.getActivity();
        // Returns silently when there is no current activity or it has no window yet.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // The LAYOUT flags let content draw under the bars, and IMMERSIVE_STICKY lets a swipe
        // reveal the bars briefly before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
