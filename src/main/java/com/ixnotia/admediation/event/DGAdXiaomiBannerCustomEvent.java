/*
 * Adapts Xiaomi's MMAdBanner to the banner custom event. loadBanner creates a new FrameLayout and
 * passes it, with the current activity, to the SDK config. When the load succeeds, the first ad
 * returned is shown into that container, and the container is then handed to the listener. Each
 * load callback first checks that its own container is still current and the listener is still
 * set, so results of a load cleared by onInvalidate are dropped. Every failure reaches the
 * listener as INTERNAL_ERROR.
 */
package com.ixnotia.admediation.event;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ixnotia.admediation.DGAdConfig;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;
import java.util.Map;

/**
 * Banner over the Xiaomi SDK's MMAdBanner: the banner shows into its own container, which is the
 * view handed to the adapter.
 */
public class DGAdXiaomiBannerCustomEvent extends DGAdBannerCustomEvent {
    private MMAdBanner mAdBanner = null;
    private MMBannerAd mBannerAd = null;
    private FrameLayout mContainer = null;

    /** The Xiaomi unit id: the extras' platform id. */
    static String unitId(Map<String, Object> serverExtras) {
        // A missing key gives "" rather than null.
        Object id = serverExtras.get(DGAdConfig.getSdkPlacementKey(DGAdPlatform.XiaoMI));
        return (id != null) ? id.toString() : "";
    }

    @Override
    public boolean isAutoLogImpression() {
        // True because onAdShow below forwards the SDK's own impression event.
        return true;
    }

    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        return unitId(serverExtras);
    }

    @Override
    public void loadBanner(Context context, DGAdBannerCustomEventListener listener, Map<String, Object> serverExtras) {
        mListener = listener;
        // The tracked current activity goes to the SDK and may be null when none is known.
        Activity activity = DGAdUtils.getActivity();
        final FrameLayout container = new FrameLayout(context);
        // The container also serves as this load's token: callbacks compare it with mContainer to
        // detect an invalidate or a newer load.
        mContainer = container;

        MMAdConfig config = new MMAdConfig();
        config.setBannerContainer(container);
        config.setBannerActivity(activity);

        mAdBanner = new MMAdBanner(activity, unitId(serverExtras));
        mAdBanner.onCreate();
        mAdBanner.load(config, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> list) {
                if (mContainer != container || mListener == null) {
                    return; // invalidated meanwhile
                }
                if (list == null || list.isEmpty()) {
                    mListener.onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
                    return;
                }
                // Only the first ad in the list is used.
                mBannerAd = list.get(0);
                mBannerAd.show(new MMBannerAd.AdBannerActionListener() {
                    @Override
                    public void onAdShow() {
                        if (mListener != null) { mListener.onBannerImpression(); }
                    }

                    @Override
                    public void onAdClicked() {
                        if (mListener != null) { mListener.onBannerClicked(); }
                    }

                    @Override
                    public void onAdDismissed() {
                        if (mListener != null) { mListener.onBannerCollapsed(); }
                    }

                    @Override
                    public void onAdRenderFail(int code, String message) {
                        if (mListener != null) { mListener.onBannerFailed(DGAdErrorCode.INTERNAL_ERROR); }
                    }
                });
                // Loaded is reported right after show is requested, passing the container the SDK
                // draws into.
                mListener.onBannerLoaded(container);
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
                if (mContainer == container && mListener != null) {
                    mListener.onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
                }
            }
        });
    }

    @Override
    public void onInvalidate() {
        // Only the shown ad is destroyed; clearing mContainer and mListener makes any pending
        // callback of this load return early.
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        mBannerAd = null;
        mAdBanner = null;
        mContainer = null;
        mListener = null;
    }
}
