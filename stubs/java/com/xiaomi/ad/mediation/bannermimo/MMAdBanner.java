// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): banner loader; fills one banner, an empty unit id fails (posted); not the real SDK.
package com.xiaomi.ad.mediation.bannermimo;

import android.app.Activity;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAdViews;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> list);
        void onBannerAdLoadError(MMAdError error);
    }

    private final String mUnitId;

    public MMAdBanner(Activity activity, String unitId) {
        mUnitId = unitId;
    }

    public void onCreate() {
    }

    public void load(final MMAdConfig config, final BannerAdListener listener) {
        StandInAdViews.post(() -> {
            if (TextUtils.isEmpty(mUnitId)) {
                listener.onBannerAdLoadError(new MMAdError(-1, "empty unit id"));
            } else {
                listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(config)));
            }
        });
    }
}
