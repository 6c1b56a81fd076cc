// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): the settings of one ad request; not the real SDK.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public boolean supportDeeplink;
    public boolean videoEnableUserControl;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    /** How long a splash stays before it is dismissed, in ms. */
    public int splashAdTimeOut;

    private ViewGroup mBannerContainer;
    private ViewGroup mSplashContainer;
    // Kept as given; the stand-in ads take their activity from their own constructor or showAd.
    private Activity mBannerActivity;
    private Activity mInsertActivity;
    private Activity mRewardVideoActivity;
    private Activity mSplashActivity;

    public void setBannerContainer(ViewGroup container) {
        mBannerContainer = container;
    }

    public ViewGroup getBannerContainer() {
        return mBannerContainer;
    }

    public void setSplashContainer(ViewGroup container) {
        mSplashContainer = container;
    }

    public ViewGroup getSplashContainer() {
        return mSplashContainer;
    }

    public void setBannerActivity(Activity activity) {
        mBannerActivity = activity;
    }

    public void setInsertActivity(Activity activity) {
        mInsertActivity = activity;
    }

    public void setRewardVideoActivity(Activity activity) {
        mRewardVideoActivity = activity;
    }

    public void setSplashActivity(Activity activity) {
        mSplashActivity = activity;
    }
}
