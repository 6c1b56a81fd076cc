// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): rewarded-video loader; fills one ad, an empty unit id fails (posted); not the real SDK.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAdViews;

public class MMAdRewardVideo {
    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);
        void onRewardVideoAdLoadError(MMAdError error);
    }

    private final String mUnitId;

    public MMAdRewardVideo(Activity activity, String unitId) {
        mUnitId = unitId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final RewardVideoAdListener listener) {
        StandInAdViews.post(() -> {
            if (TextUtils.isEmpty(mUnitId)) {
                listener.onRewardVideoAdLoadError(new MMAdError(-1, "empty unit id"));
            } else {
                listener.onRewardVideoAdLoaded(new MMRewardVideoAd());
            }
        });
    }
}
