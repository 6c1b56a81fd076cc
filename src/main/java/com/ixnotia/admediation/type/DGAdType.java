package com.ixnotia.admediation.type;

public enum DGAdType {
    Unknown, Banner, Hbanner, Bbanner, Interstitial, RewardedVideo, Native, Splash;

    public boolean isBanner() {
        return this == Banner || this == Hbanner || this == Bbanner;
    }

    /**
     * Only these two count; Splash and Native are not full-screen here.
     */
    public boolean isFullScreenAd() {
        return this == Interstitial || this == RewardedVideo;
    }

    /**
     * A no-ads purchase turns off banners and interstitials; rewarded video stays.
     */
    public boolean disabledByNoAd() {
        return isBanner() || this == Interstitial;
    }
}
