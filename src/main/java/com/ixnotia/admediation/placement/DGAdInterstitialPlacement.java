/*
 * Wraps one Xiaomi interstitial placement as a mediation interstitial placement. Loading, showing
 * and cache checks are delegated to the inner placement. The inner placement reports its events to
 * this object, which passes them to the registered listener, including the extra info, with itself
 * as the source. Rewarded video callbacks are ignored.
 */
package com.ixnotia.admediation.placement;

import android.app.Activity;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.placement.xiaomi.DGXiaomiInterstitialPlacement;
import com.ixnotia.admediation.type.DGAdType;

public class DGAdInterstitialPlacement extends DGAdPlacement implements DGAdMediationManager.DGAdListener{

    DGXiaomiInterstitialPlacement xiaomiInterstitialPlacement;

    /**
     * The preload flag only goes to the inner placement; the base class receives the placement id
     * and the Interstitial type.
     */
    public DGAdInterstitialPlacement(String placementId,String unitId,boolean preload) {
        super(placementId, DGAdType.Interstitial);
        xiaomiInterstitialPlacement=new DGXiaomiInterstitialPlacement(placementId,unitId,preload);
    }

    /**
     * Registers this object with the inner placement, so its events come back here and are then
     * relayed to the caller's listener.
     */
    @Override
    public void setListener(DGAdPlacementListener listener) {
        mListener = listener;
        xiaomiInterstitialPlacement.setListener(this);
    }

    @Override
    public boolean hasCached() {
        return xiaomiInterstitialPlacement.hasCached();
    }

    /**
     * The timeout is ignored; this always shows through showAD with waitCurrent set to false.
     */
    @Override
    public void showADByPlatforms(long showTimeout) {
        showAD(false);
    }

    @Override
    public void showAD(boolean waitCurrent) {
        xiaomiInterstitialPlacement.showAD(waitCurrent);
    }

    /**
     * Loading needs an Activity and is handled entirely by the inner placement.
     */
    public void loadAd(Activity activity){
        xiaomiInterstitialPlacement.loadAd(activity);
    }


    //以下部分用于展示广告
    @Override
    public void onPlacementFilled(DGAdInfo adInfo) {
        if (getListener() != null) {
            getListener().onPlacementFilled(this,adInfo);
        }
    }

    @Override
    public void onPlacementClick(DGAdInfo adInfo, Object extraInfo) {
        if (getListener() != null) {
            getListener().onPlacementClick(this,adInfo,extraInfo);
        }
    }

    @Override
    public void onPlacementImpression(DGAdInfo adInfo, Object extraInfo) {
        if (getListener() != null) {
            getListener().onPlacementImpression(this,adInfo,extraInfo);
        }
    }

    @Override
    public void onPlacementDismissed(DGAdInfo adInfo) {
        if (getListener() != null) {
            getListener().onPlacementDismissed(this,adInfo);
        }
    }

    @Override
    public void onPlacementFailedToShow(DGAdInfo adInfo) {
        if (getListener() != null) {
            getListener().onPlacementFailedToShow(this,adInfo);
        }
    }


    /**
     * Interstitials have no rewarded video events, so both callbacks have empty bodies.
     */
    @Override
    public void onRewardedVideoPlayCompleted(DGAdInfo adInfo) {}

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdInfo adInfo) {}
}
