/*
 * Wraps one Xiaomi rewarded video placement as a mediation rewarded video placement. Loading,
 * showing and cache checks are delegated to the inner placement. Its callbacks, including play
 * completed and play failed, come back to this object, which passes each one to the registered
 * listener with itself as the source. Each relay first checks getListener() and then calls the
 * stored listener field.
 */
package com.ixnotia.admediation.placement;

import android.app.Activity;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.placement.xiaomi.DGXiaomiRewardedVideoPlacement;
import com.ixnotia.admediation.type.DGAdType;

public class DGAdRewardedVideoPlacement extends DGAdPlacement implements DGAdMediationManager.DGAdListener {

    DGXiaomiRewardedVideoPlacement xiaomiRewardedVideoPlacement;

    public DGAdRewardedVideoPlacement(String placementId,String unitId) {
        super(placementId, DGAdType.RewardedVideo);
        xiaomiRewardedVideoPlacement=new DGXiaomiRewardedVideoPlacement(placementId,unitId);
    }

    /**
     * Registers this object with the inner placement, so reward and show events reach the caller
     * through this object's relay methods.
     */
    @Override
    public void setListener(DGAdPlacementListener listener) {
        this.mListener = listener;
        xiaomiRewardedVideoPlacement.setListener(this);
    }

    @Override
    public boolean hasCached() {
     return xiaomiRewardedVideoPlacement.hasCached();
    }

    public void loadAd(Activity activity) {
        xiaomiRewardedVideoPlacement.loadAd(activity);
    }

     /**
      * The anim argument is handed to the inner placement unchanged; the base class showAD is not
      * called here.
      */
     @Override
    public void showAD(boolean anim) {
        xiaomiRewardedVideoPlacement.showAD(anim);
    }

    //以下部分用于展示广告

    @Override
    public void onPlacementFilled(DGAdInfo adInfo) {
        if (getListener() != null) {
            mListener.onPlacementFilled(this,adInfo);
        }
    }

    @Override
    public void onPlacementClick(DGAdInfo adInfo, Object extraInfo) {
        if (getListener() != null) {
            mListener.onPlacementClick(this,adInfo,extraInfo);
        }
    }

    @Override
    public void onPlacementImpression(DGAdInfo adInfo, Object extraInfo) {
        if (getListener() != null) {
            mListener.onPlacementImpression(this,adInfo,extraInfo);
        }
    }


    @Override
    public void onPlacementFailedToShow(DGAdInfo adInfo) {
        if (getListener() != null) {
            mListener.onPlacementFailedToShow(this,adInfo);
        }
    }

    @Override
    public void onPlacementDismissed(DGAdInfo adInfo) {
        if (getListener() != null) {
            mListener.onPlacementDismissed(this,adInfo);
        }
    }

    /**
     * The play-completed and play-failed events are relayed only by this class; the banner and
     * interstitial wrappers ignore them.
     */
    @Override
    public void onRewardedVideoPlayCompleted(DGAdInfo adInfo) {
        if (getListener() != null) {
            mListener.onRewardedVideoPlayCompleted(this,adInfo);
        }
    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdInfo adInfo) {
        if (getListener() != null) {
            mListener.onRewardedVideoDidFailToPlay(this,adInfo);
        }
    }
}
