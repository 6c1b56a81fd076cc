// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): interstitial loader; fills one ad, an empty unit id fails (posted); not the real SDK.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAdViews;

public class MMAdFullScreenInterstitial {
    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);
        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }

    private final String mUnitId;

    public MMAdFullScreenInterstitial(Activity activity, String unitId) {
        mUnitId = unitId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final FullScreenInterstitialAdListener listener) {
        StandInAdViews.post(() -> {
            if (TextUtils.isEmpty(mUnitId)) {
                listener.onFullScreenInterstitialAdLoadError(new MMAdError(-1, "empty unit id"));
            } else {
                listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd());
            }
        });
    }
}
