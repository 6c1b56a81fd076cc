/*
 * Wraps one Xiaomi banner placement as a mediation banner placement. Showing, hiding, cache checks
 * and refresh-timer calls go to the inner placement, and its callbacks come back through this
 * object, which passes them to the registered listener with itself as the source. It also owns a
 * banner view, created on first use and attached to the shared ad parent layout when needed, and
 * places that view from a requested frame. For the Bbanner ad type, setFrame also scales three
 * stacked 300x250dp child layouts (border, inner banner and ad flag) to fit the requested size
 * inside a border.
 */
package com.ixnotia.admediation.placement;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.xiaomi.DGXiaomiBannerPlacement;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdType;

public class DGAdBannerPlacement extends DGAdPlacement implements DGAdMediationManager.DGAdListener {

    /**
     * Created in the constructor and never replaced, so every delegated call reaches the same
     * inner placement.
     */
    private DGXiaomiBannerPlacement xiaomiBannerPlacement;

    private String TAG = DGAdBannerPlacement.class.getSimpleName();

    /**
     * The unit id only goes to the inner Xiaomi placement; the base class receives the placement
     * id and the Banner type.
     */
    public DGAdBannerPlacement(String placementId,String unitId) {
        super(placementId, DGAdType.Banner);
        xiaomiBannerPlacement=new DGXiaomiBannerPlacement(placementId,unitId);
    }

    /**
     * Keeps the caller's listener and registers this object with the inner placement, so events
     * flow from the inner placement to this object and then to the caller. Until this is called,
     * the inner placement has no listener from this class.
     */
    @Override
    public void setListener(DGAdPlacementListener listener) {
        mListener = listener;
        xiaomiBannerPlacement.setListener(this);
    }

    @Override
    public boolean hasCached() {
       return xiaomiBannerPlacement.hasCached();
    }

    /**
     * Clears the base class tokens before hiding, so the next show starts with an empty token
     * list.
     */
    public void cleanAd() {
        getTokens().clear();
        xiaomiBannerPlacement.hideAD();
    }


    //结束广告展示
    public void hideAD() {
        xiaomiBannerPlacement.hideAD();
    }

    /**
     * These three timer methods run the base class timer first and then the inner placement's
     * timer, keeping both in the same state.
     */
    @Override
    public void pauseRefreshTimer() {
        super.pauseRefreshTimer();
        xiaomiBannerPlacement.pauseRefreshTimer();
    }

    @Override
    public void resumeRefreshTimer() {
        super.resumeRefreshTimer();
        xiaomiBannerPlacement.resumeRefreshTimer();
    }

    @Override
    public void stopRefreshTimer() {
        super.stopRefreshTimer();
        xiaomiBannerPlacement.stopRefreshTimer();
    }

    /**
     * The base class is always called with false, whatever anim is. The inner placement receives
     * the caller's anim value, but only when isEnabled() still holds after that call.
     */
    @Override
    public void showAD(boolean anim) {
        super.showAD(false);

        if (!isEnabled()) {
            return;
        }
        xiaomiBannerPlacement.showAD(anim);

    }

    //以下部分用于展示广告

    @Override
    public void onPlacementFilled(DGAdInfo adInfo) {
        if (getListener() != null) {
            getListener().onPlacementFilled(this,adInfo);
        }
    }

    /**
     * The inner placement's extraInfo is not passed on here or in onPlacementImpression; the
     * listener receives null.
     */
    @Override
    public void onPlacementClick(DGAdInfo adInfo, Object extraInfo) {
        if (getListener() != null) {
            getListener().onPlacementClick(this,adInfo,null);
        }
    }

    @Override
    public void onPlacementImpression(DGAdInfo adInfo, Object extraInfo) {
        if (getListener() != null) {
            getListener().onPlacementImpression(this,adInfo,null);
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
     * Banners have no rewarded video events, so both rewarded callbacks are ignored.
     */
    @Override
    public void onRewardedVideoPlayCompleted(DGAdInfo adInfo) {}

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdInfo adInfo) {}


    private DGAdBannerView mBannerView = null ;

    public void setPosition(boolean top, DGAdAnchor anchor) {
        getBannerView().setPosition(top,anchor);
    }

    /**
     * Creates the view on first call. On every call it attaches the view to the ad parent layout
     * if the view has no parent. If that layout is null, it logs the error and returns the
     * detached view, and the next call tries again.
     */
    public DGAdBannerView getBannerView() {
        if (mBannerView == null) {
            Context context = DGAdUtils.getContext();
            mBannerView = new DGAdBannerView(context);
        }
        if (mBannerView.getParent() == null) {
            RelativeLayout adParentLayout = DGAdUtils.getAdParentLayout();
            if (adParentLayout != null) {
                adParentLayout.addView(mBannerView);
            } else {
                DGAdLog.e("adParentLayout is null!");
            }
        }
        return mBannerView;
    }

    /**
     * Centers horizontally over the requested frame and shifts vertically by half the height
     * difference, downward when anim is true and upward when it is false. Example at density 2
     * with ww=400, hh=300: the view is 600x500px, x = sx-100, and y = sy+100 with anim or sy-100
     * without.
     */
    public void setFrame(float sx, float sy, float ww, float hh, boolean anim) {
        Context context = DGAdUtils.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // the view is always 300x250dp, centered over the requested frame
        float w = 300 * density , h = 250 * density;
        float x = sx - (w - ww)*0.5f, y = 0.0f;
        if(anim){
            y = sy + (h-hh)*0.5f;
        }else {
            y = sy - (h - hh) * 0.5f;
        }
        DGAdBannerView bannerView = getBannerView();
        bannerView.setFrame(x, y, w, h, anim);

        if (DGAdType.Bbanner == getAdtype()) {
            int borderWidth = mBorderWidth;
            float bdpx = borderWidth * density;

            // Border and flag layouts are scaled from the 300x250dp base down to the requested
            // size; if the request is larger on either axis, the view is moved to exactly the
            // requested frame instead.
            float sclW = ww/w;
            float sclH = hh/h;

            getBorderLayout().setScaleX(sclW);
            getAdFlagLayout().setScaleX(sclW);
            getBorderLayout().setScaleY(sclH);
            getAdFlagLayout().setScaleY(sclH);

            if (sclW > 1 || sclH > 1) {
                bannerView.setFrame(sx, sy, ww, hh, anim);
            }

            // The inner layout shrinks by the border on both sides. Example at density 2: bdpx=8,
            // and with ww=600 the scale is (600-16)/600 ≈ 0.973.
            sclW = (ww-2.0f*bdpx)/w;
            sclH = (hh-2.0f*bdpx)/h;

            getBbannerLayout().setScaleX(sclW);
            getBbannerLayout().setScaleY(sclH);
        }
    }

    /**
     * Border width in dp; setFrame multiplies it by the display density.
     */
    private int mBorderWidth = 4;

    private RelativeLayout mBorderLayout = null;

    /**
     * When it attaches the flag, this first brings the border and inner layouts to the front,
     * attaching them if needed, and then adds the flag last, so the flag is drawn on top.
     */
    private RelativeLayout getAdFlagLayout() {
        if ( mAdFlagLayout == null ) {
            Context context = DGAdUtils.getContext();
            mAdFlagLayout = new RelativeLayout(context);
            mAdFlagLayout.setLayoutParams(getBbannerLayoutParams());
            ImageView imgv = new ImageView(context);
            imgv.setImageResource(R.drawable.ad);
            mAdFlagLayout.addView(imgv);
        }
        if (mAdFlagLayout.getParent() == null) {
            getBorderLayout().bringToFront();
            getBbannerLayout().bringToFront();
            DGAdBannerView bannerView = getBannerView();
            bannerView.addView(mAdFlagLayout);
        }
        return mAdFlagLayout;
    }

    /**
     * Builds a new 300x250dp parameter set, centered in the parent, on each call, so each layout
     * gets its own instance.
     */
    private RelativeLayout.LayoutParams getBbannerLayoutParams() {
        Context context = DGAdUtils.getContext();
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, context.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    /**
     * Like the other child layouts, this is created once and re-added to the banner view whenever
     * it has no parent.
     */
    private RelativeLayout getBorderLayout() {
        if ( mBorderLayout == null ) {
            Context context = DGAdUtils.getContext();
            mBorderLayout = new RelativeLayout(context);
            mBorderLayout.setLayoutParams(getBbannerLayoutParams());
        }
        if (mBorderLayout.getParent() == null) {
            DGAdBannerView bannerView = getBannerView();
            bannerView.addView(mBorderLayout);
        }
        return mBorderLayout;
    }

    private RelativeLayout mBbannerLayout = null;

    private RelativeLayout getBbannerLayout() {
        if ( mBbannerLayout == null ) {
            Context context = DGAdUtils.getContext();
            mBbannerLayout = new RelativeLayout(context);
            mBbannerLayout.setLayoutParams(getBbannerLayoutParams());
        }
        if (mBbannerLayout.getParent() == null) {
            DGAdBannerView bannerView = getBannerView();
            bannerView.addView(mBbannerLayout);
        }
        return mBbannerLayout;
    }

    private RelativeLayout mAdFlagLayout = null;
}
