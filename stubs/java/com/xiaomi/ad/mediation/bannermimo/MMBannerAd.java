// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): a filled banner; show() puts a placeholder into the config's banner container; not the real SDK.
package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.StandInAdViews;

public class MMBannerAd {
    public interface AdBannerActionListener {
        void onAdShow();
        void onAdClicked();
        void onAdDismissed();
        void onAdRenderFail(int code, String message);
    }

    private final MMAdConfig mConfig;
    private View mView;

    MMBannerAd(MMAdConfig config) {
        mConfig = config;
    }

    /** Shows "Banner Ad" (a tap: clicked; its "X": dismissed) and reports the show, posted. */
    public void show(final AdBannerActionListener listener) {
        final ViewGroup container = mConfig.getBannerContainer();
        if (container == null) {
            StandInAdViews.post(() -> listener.onAdRenderFail(-2, "no banner container"));
            return;
        }
        mView = StandInAdViews.box(container.getContext(), "Banner Ad", Color.rgb(230, 120, 30), "X",
                listener::onAdClicked, () -> {
                    destroy();
                    listener.onAdDismissed();
                });
        int height = (int) (50 * container.getResources().getDisplayMetrics().density);
        container.removeAllViews();
        container.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        final View shown = mView;
        StandInAdViews.post(() -> {
            if (mView == shown) {
                listener.onAdShow();
            }
        });
    }

    public void destroy() {
        StandInAdViews.remove(mView);
        mView = null;
    }
}
