package com.ixnotia.admediation.adapter;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

/**
 * Base of a splash adapter and its listener (DGAdSplashMgr); this build's splash goes straight
 * through the Xiaomi SDK, so no platform supplies one.
 */
public abstract class DGAdSplashAdapter extends DGAdAdapter {

    /**
     * Every callback receives the adapter and the DGAdInfo of the splash it concerns.
     */
    public interface DGAdSplashAdapterListener {
        void onSplashAdLoaded(DGAdSplashAdapter adapter, DGAdInfo info);
        void onSplashAdFailed(DGAdSplashAdapter adapter, DGAdInfo info);
        void onSplashAdShown(DGAdSplashAdapter adapter, DGAdInfo info);
        void onSplashAdClicked(DGAdSplashAdapter adapter, DGAdInfo info);
        void onSplashAdDismissed(DGAdSplashAdapter adapter, DGAdInfo info);
        void onSplashAdExpired(DGAdSplashAdapter adapter, DGAdInfo info);
    }

    public DGAdSplashAdapter(String adapterId, Map<String, Object> serverExtras) {
        // The type is always Splash. The platform still comes from the adapter id.
        super(adapterId, serverExtras, DGAdType.Splash);
    }
}
