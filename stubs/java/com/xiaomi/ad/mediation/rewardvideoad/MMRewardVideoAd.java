// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): a filled rewarded video; showAd opens a full-screen placeholder: open to the end it reports complete and reward, closed early skipped; not the real SDK.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAdViews;

public class MMRewardVideoAd {
    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);
        void onAdClicked(MMRewardVideoAd ad);
        void onAdError(MMRewardVideoAd ad, MMAdError error);
        void onAdVideoComplete(MMRewardVideoAd ad);
        void onAdVideoSkipped(MMRewardVideoAd ad);
        void onAdClosed(MMRewardVideoAd ad);
        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);
    }

    private RewardVideoAdInteractionListener mListener;

    MMRewardVideoAd() {
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        mListener = listener;
    }

    /** Callbacks go to the listener set at the time they fire (it may be set after showAd). */
    public void showAd(Activity activity) {
        final MMRewardVideoAd ad = this;
        if (activity == null) {
            StandInAdViews.post(() -> {
                if (mListener != null) { mListener.onAdError(ad, new MMAdError(-3, "no activity")); }
            });
            return;
        }
        StandInAdViews.showFullScreen(activity, "Rewarded Video AD", new StandInAdViews.FullScreenEvents() {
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
                if (mListener != null) {
                    mListener.onAdVideoComplete(ad);
                    mListener.onAdReward(ad, new MMAdReward());
                }
            }

            @Override
            public void closed(boolean watched) {
                if (mListener == null) {
                    return;
                }
                if (!watched) {
                    mListener.onAdVideoSkipped(ad);
                }
                mListener.onAdClosed(ad);
            }
        });
    }
}
