/*
 * Callbacks through which ad events reach the game host, one method per event. The banner,
 * Bbanner, interstitial, video and native formats each get load, show and click events carrying
 * the placement's adUnitId and adFormat. Interstitials add a dismiss event, and videos add close,
 * complete and fail-to-play events. The remaining methods take no ad ids: mediation launch, the
 * exit and pause dialogs, and Tapjoy content readiness and currency.
 */
package com.tinypiece.android.common.support;

/**
 * Ad events ADSupport reports to the game host. adUnitId carries the game's token (placeholder)
 * of the placement, adFormat the ad type.
 */
public interface ADSupportListener {
    void onAdMediationDidLaunch();

    void onBannerDidLoad(String adUnitId, String adFormat);
    void onBannerDidShow(String adUnitId, String adFormat);
    void onBannerDidClick(String adUnitId, String adFormat);

    void onBbannerDidLoad(String adUnitId, String adFormat);
    void onBbannerDidShow(String adUnitId, String adFormat);
    void onBbannerDidClick(String adUnitId, String adFormat);

    void onInterstitialDidLoad(String adUnitId, String adFormat);
    void onInterstitialDidShow(String adUnitId, String adFormat);
    void onInterstitialDidClick(String adUnitId, String adFormat);
    void onInterstitialDidDismiss(String adUnitId, String adFormat);

    void onVideoDidLoad(String adUnitId, String adFormat);
    void onVideoDidShow(String adUnitId, String adFormat);
    void onVideoDidClick(String adUnitId, String adFormat);
    void onVideoDidClose(String adUnitId, String adFormat);
    void onVideoDidComplete(String adUnitId, String adFormat);
    void onVideoDidFailToPlay(String adUnitId, String adFormat);

    void onNativeDidLoad(String adUnitId, String adFormat);
    void onNativeDidShow(String adUnitId, String adFormat);
    void onNativeDidClick(String adUnitId, String adFormat);

    /**
     * These dialog and mediation events carry no placement, so an implementer can't tell them
     * apart by ad unit.
     */
    void onExitDialogDidCancel();
    void onPauseDialogDidShow();
    void onPauseDialogDidClose();

    void tapjoyContentIsReady();
    void addTapjoyCurrency(int amount);
}
