// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): splash; load shows a placeholder in the config's splash container, dismissed after splashAdTimeOut; not the real SDK.
package com.xiaomi.ad.mediation.splashad;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAdViews;

public class MMAdSplash {
    public interface SplashAdInteractionListener {
        void onAdSkip();
        void onError(MMAdError error);
        void onAdShow();
        void onAdClicked();
        void onAdDismissed();
    }

    private final String mUnitId;
    private View mView;

    public MMAdSplash(Activity activity, String unitId) {
        mUnitId = unitId;
    }

    public void onCreate() {
    }

    /** Posted: shows "Splash AD" (a tap: clicked; "跳过": skip), then dismisses it after the timeout. */
    public void load(final MMAdConfig config, final SplashAdInteractionListener listener) {
        StandInAdViews.post(() -> {
            final ViewGroup container = config.getSplashContainer();
            if (TextUtils.isEmpty(mUnitId) || container == null) {
                listener.onError(new MMAdError(-1, TextUtils.isEmpty(mUnitId) ? "empty unit id" : "no splash container"));
                return;
            }
            final Runnable dismiss = () -> {
                StandInAdViews.remove(mView);
                listener.onAdDismissed();
            };
            mView = StandInAdViews.box(container.getContext(), "Splash AD", Color.rgb(40, 110, 200), "跳过",
                    listener::onAdClicked, () -> {
                        StandInAdViews.cancel(dismiss);
                        StandInAdViews.remove(mView);
                        listener.onAdSkip();
                    });
            container.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShow();
            StandInAdViews.postDelayed(dismiss, config.splashAdTimeOut);
        });
    }
}
