/*
 * Defines what a platform banner must do. loadBanner starts a load and reports the result through
 * the listener, and onInvalidate ends the banner. isSingleton, isAutoLogImpression and isExpired
 * default to false for subclasses to override.
 */
package com.ixnotia.admediation.event;

import android.content.Context;
import android.view.View;

import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * A banner of one ad platform, as DGAdBannerAdapter drives it; results go to the listener.
 */
public abstract class DGAdBannerCustomEvent {

    public interface DGAdBannerCustomEventListener {
        void onBannerLoaded(View bannerView);
        void onBannerFailed(DGAdErrorCode errcode);
        void onBannerExpanded();
        void onBannerCollapsed();
        void onBannerClicked();
        void onBannerImpression();
        void onLeaveApplication();
    }

    /**
     * loadBanner also receives a listener; implementations may store it here as well as through
     * setAdListener.
     */
    protected DGAdBannerCustomEventListener mListener = null;

    public void setAdListener(DGAdBannerCustomEventListener listener) {
        mListener = listener;
    }

    public boolean isSingleton() {
        return false;
    }

    /** True when the platform reports the impression itself. */
    public boolean isAutoLogImpression() {
        return false;
    }

    public boolean isExpired() {
        return false;
    }

    public abstract String sdkPlacementId(Map<String, Object> serverExtras);

    public abstract void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> serverExtras);

    public abstract void onInvalidate();
}
