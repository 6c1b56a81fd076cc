/*
 * Defines what a platform interstitial must do. loadInterstitial reports load results through the
 * listener, showInterstitial displays the loaded ad, and onInvalidate ends the ad. isSingleton and
 * isExpired default to false.
 */
package com.ixnotia.admediation.event;

import android.content.Context;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * An interstitial of one ad platform, as DGAdInterstitialAdapter drives it; results go to the
 * listener.
 */
public abstract class DGAdInterstitialCustomEvent {

    public interface DGAdInterstitialCustomEventListener {
        void onInterstitialLoaded();
        void onInterstitialFailed(DGAdErrorCode errcode);
        void onInterstitialShown();
        void onInterstitialClicked();
        void onInterstitialDismissed();
        void onInterstitialExpired();
        void onLeaveApplication();
    }

    /**
     * loadInterstitial also receives a listener; implementations may store it here as well as
     * through setAdListener.
     */
    protected DGAdInterstitialCustomEventListener mListener = null;

    public void setAdListener(DGAdInterstitialCustomEventListener listener) {
        mListener = listener;
    }

    public boolean isSingleton() {
        return false;
    }

    public boolean isExpired() {
        return false;
    }

    public abstract String sdkPlacementId(Map<String, Object> serverExtras);

    public abstract void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> serverExtras);

    public abstract void showInterstitial();

    public abstract void onInvalidate();
}
