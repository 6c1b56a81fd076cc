/*
 * Declares what the game asks of its host activity: banners, interstitials, native and rewarded
 * ads, the promo interstitial, purchase results, network and IP reports, device and store checks,
 * and SDK setup. An implementation is registered through PubShareService.setGameHandler. The
 * interface sets no thread or call order of its own.
 */
package com.cocos2d.melteno.template;

/**
 * The game's calls into its host activity (ads, purchases, SDK setup).
 */
public interface GameBaseHandlerInterface {
    float showAD(boolean visible, boolean animation, int position);
    float showBanner(float bannerShowTime, boolean visible, boolean animation, int position, String scrname, String plc);
    void pauseADBanner();
    void resumeADBanner();
    void startGAIScreenForApp(String fa);
    void setADLayoutUp(boolean isUp);
    void loadHandlerPostMethod(Runnable runnable);
    void setIsPlayingMiniGame(boolean isPlaying);
    void loadAD();
    void onNetworkInfo(String arg);
    void initSdk();
    boolean isAndroid();
    boolean isAmazon();

    boolean showAdWithPlatforms(String tag, String placeholder, long delay);
    boolean hasAdWithPlatforms(String tag, long delay);
    boolean showGameInterstitialAd(String tag, String placeholder);
    boolean isGameInterstitialAdReady(String tag);
    boolean showGameRewardedInterstitialAd();
    boolean isGameRewardedInterstitialAdReady();

    void showNativeAD(String tag, String placeholder);
    /**
     * Same as the two-argument form, plus a rectangle given as left, top, width and height, which
     * is the shape setNativeAdRect also takes.
     */
    void showNativeAD(String tag, float left, float top, float width, float height, String placeholder);
    boolean hasNativeAd();
    boolean hasAdMobNativeAd();
    void setNativeAdRect(float left, float top, float width, float height);
    void hideNativeAD(boolean animated);
    /**
     * The animation is one of NativeHelper.NativeAnimation's four directions: FromTop, FromLeft,
     * FromBottom or FromRight.
     */
    void doPresentAnimation(NativeHelper.NativeAnimation animation, long duration);
    void setWillPausingAllAdsOnNativeShow();

    boolean isRewardVideoReady();
    void showRewardVideo();
    void setRewardVideoToken(String token);

    void loadEcpm();
    void onIabPurchaseFinished(String purchase);
    void hideBbanner(String placeholder, boolean isHideAll);
    boolean hasMeltenoInterstitial();
    void showMeltenoInterstitial(String placeholder);
    boolean hasNativeAdX();
    void showNativeAdX(String placeholder, String tag, int position);

    void onIP(String ip, String countryCode, boolean force);
    String getAdjustId();
    /**
     * Both this and loadHandlerPostMethod hand a Runnable to the host, and the host decides where
     * it runs.
     */
    void runOnGameThread(Runnable runnable);
    void saveAssetsFileToSD(String assetsPath);
}
