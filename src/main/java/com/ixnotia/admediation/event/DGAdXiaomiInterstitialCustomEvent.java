/*
 * Adapts Xiaomi's full-screen interstitial. loadInterstitial builds a new
 * MMAdFullScreenInterstitial for the current activity. That instance is kept as the token its load
 * callbacks compare against, so a load finishing after onInvalidate or after a newer load is
 * ignored. A loaded ad is held until showInterstitial attaches this object as the interaction
 * listener and shows it. Show, click, close and render failure go to the listener; video complete
 * and skip are ignored.
 */
package com.ixnotia.admediation.event;

import android.app.Activity;
import android.content.Context;

import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.Map;

/**
 * Interstitial over the Xiaomi SDK's MMAdFullScreenInterstitial.
 */
public class DGAdXiaomiInterstitialCustomEvent extends DGAdInterstitialCustomEvent
        implements MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener {
    private MMAdFullScreenInterstitial mInterstitial = null;
    private MMFullScreenInterstitialAd mAd = null;

    @Override
    public String sdkPlacementId(Map<String, Object> serverExtras) {
        // Uses the banner's unit-id lookup, so both formats read the same extras key.
        return DGAdXiaomiBannerCustomEvent.unitId(serverExtras);
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEventListener listener, Map<String, Object> serverExtras) {
        mListener = listener;
        // Clears any earlier ad so an ad from a previous load cannot be shown by this load.
        mAd = null;
        Activity activity = DGAdUtils.getActivity();

        MMAdConfig config = new MMAdConfig();
        config.setInsertActivity(activity);

        final MMAdFullScreenInterstitial interstitial = new MMAdFullScreenInterstitial(activity,
                DGAdXiaomiBannerCustomEvent.unitId(serverExtras));
        mInterstitial = interstitial;
        interstitial.onCreate();
        interstitial.load(config, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                if (mInterstitial != interstitial || mListener == null) {
                    return; // invalidated meanwhile
                }
                mAd = ad;
                mListener.onInterstitialLoaded();
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                if (mInterstitial == interstitial && mListener != null) {
                    mListener.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
                }
            }
        });
    }

    @Override
    public void showInterstitial() {
        // Needs a successful load first: mAd is set only in the loaded callback.
        mAd.setInteractionListener(this);
        // Uses the activity that is current at show time, which may differ from the one used for
        // the load.
        mAd.showAd(DGAdUtils.getActivity());
    }

    @Override
    public void onInvalidate() {
        // Dropping mInterstitial makes pending load callbacks fail the identity check; a null
        // mListener silences later interaction callbacks.
        mInterstitial = null;
        mAd = null;
        mListener = null;
    }

    @Override
    public void onAdShown(MMFullScreenInterstitialAd ad) {
        if (mListener != null) { mListener.onInterstitialShown(); }
    }

    @Override
    public void onAdClicked(MMFullScreenInterstitialAd ad) {
        if (mListener != null) { mListener.onInterstitialClicked(); }
    }

    @Override
    public void onAdClosed(MMFullScreenInterstitialAd ad) {
        if (mListener != null) { mListener.onInterstitialDismissed(); }
    }

    @Override
    public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String content) {
        // A render failure after load reaches the listener as an interstitial failure with
        // INTERNAL_ERROR.
        if (mListener != null) { mListener.onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR); }
    }

    @Override
    public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
    }

    @Override
    public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
    }
}
