package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.event.DGAdXiaomiInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

/** Interstitial custom event per platform; this build carries only the Xiaomi SDK (others: null). */
public class DGAdInterstitialFactory {
    /**
     * Callers must handle null for every platform except XiaoMI.
     */
    public static DGAdInterstitialCustomEvent buildCustomEvent(DGAdPlatform platform) {
        if (platform == DGAdPlatform.XiaoMI) {
            return new DGAdXiaomiInterstitialCustomEvent();
        }
        return null;
    }
}
