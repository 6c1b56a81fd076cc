// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): a filled interstitial; showAd opens a full-screen placeholder closed by its button; not the real SDK.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAdViews;

import java.util.UUID;

public class MMFullScreenInterstitialAd {
    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);
        void onAdClicked(MMFullScreenInterstitialAd ad);
        void onAdVideoComplete(MMFullScreenInterstitialAd ad);
        void onAdClosed(MMFullScreenInterstitialAd ad);
        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);
        void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String content);
    }

    private final String mAdId = UUID.randomUUID().toString();
    private FullScreenInterstitialAdInteractionListener mListener;

    MMFullScreenInterstitialAd() {
    }

    public String getAdId() {
        return mAdId;
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        mListener = listener;
    }

    /** Callbacks go to the listener set at the time they fire (it may be set after showAd). */
    public void showAd(Activity activity) {
        final MMFullScreenInterstitialAd ad = this;
        if (activity == null) {
            StandInAdViews.post(() -> {
                if (mListener != null) { mListener.onAdRenderFail(ad, -3, "no activity"); }
            });
            return;
        }
        StandInAdViews.showFullScreen(activity, "AD", new StandInAdViews.FullScreenEvents() {
            @Override
            public void shown() {
                if (mListener != null) { mListener.onAdShown(ad); }
            }

            @Override
            public void clicked() {
                if (mListener != null) { mListener.onAdClicked(ad); }
            }

            @Override
            public void watched() {
                if (mListener != null) { mListener.onAdVideoComplete(ad); }
            }

            @Override
            public void closed(boolean watched) {
                if (mListener == null) {
                    return;
                }
                // Unlike the real SDK, which shows a real ad, here "watched" only means the
                // placeholder stayed open for WATCH_MS (5000 ms); closing it sooner gives
                // onAdVideoSkipped, then onAdClosed.
                if (!watched) {
                    mListener.onAdVideoSkipped(ad);
                }
                mListener.onAdClosed(ad);
            }
        });
    }
}
