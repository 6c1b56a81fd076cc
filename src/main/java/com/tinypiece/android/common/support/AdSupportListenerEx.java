package com.tinypiece.android.common.support;

/**
 * Ad analytics events from ADSupport; format is the ad type.
 */
public interface AdSupportListenerEx {
    /**
     * Only events that carry ad info arrive here; load and failure events never do.
     */
    void onAdImpression(String format, ADSupport.AdInfo adInfo);
    void onAdRewarded(String format, ADSupport.AdInfo adInfo);
    void onAdDidClick(String format, ADSupport.AdInfo adInfo);
    void onAdDidDismiss(String format, ADSupport.AdInfo adInfo);
}
