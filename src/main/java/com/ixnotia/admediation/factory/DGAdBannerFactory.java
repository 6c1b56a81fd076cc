package com.ixnotia.admediation.factory;

import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.event.DGAdXiaomiBannerCustomEvent;
import com.ixnotia.admediation.type.DGAdPlatform;

/** Banner custom event per platform; this build carries only the Xiaomi SDK (others: null). */
public class DGAdBannerFactory {
    /**
     * Callers must handle null for every platform but XiaoMI.
     */
    public static DGAdBannerCustomEvent buildCustomEvent(DGAdPlatform platform) {
        if (platform == DGAdPlatform.XiaoMI) {
            return new DGAdXiaomiBannerCustomEvent();
        }
        return null;
    }
}
