/*
 * Loads and shows a Xiaomi banner inside a FrameLayout container, which sits in a DGAdBannerView
 * attached to the app's ad parent layout. showAD makes the view visible and then either starts a
 * 30-second timer whose expiry calls loadAd, or loads at once. A successful load puts the
 * container in the banner view, shows the ad and rescales it to the standard banner height. A
 * failed load schedules another attempt after a growing delay. The flags isLoad and isLoading and
 * the pending timer together keep loadAd from starting a second request, and a dismissal clears
 * the ad and restarts the timer.
 */
package com.ixnotia.admediation.placement.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DGXiaomiBannerPlacement implements MMAdBanner.BannerAdListener {
    /**
     * Retry delays in seconds, read once from remote config and shared by every banner placement
     * instance.
     */
    private static int[] intervals;
    private DGAdBannerView mBannerView = null;
    private String mUnitId;
    private MMAdConfig adConfig;
    private MMBannerAd mBannerAd;
    private FrameLayout mInternalView;
    private int retryAttempt;
    private DGAdTimer mTimeOutTimer;
    private MMAdBanner mAdBanner;
    private String TAG = "DGXiaomiBannerPlacement %s";
    /**
     * Set by showAD and cleared by hideAD; the visibility methods act only while it is set.
     */
    private boolean mShown = false;
    /**
     * True until the first timeout timer is stopped, so only showAD calls made before then wait on
     * the timer; a dismissal sets it again.
     */
    private boolean isDelay = true;
    private boolean isLoading = false;
    /**
     * Set once scaleBanner has scaled the container's parent, so a later layout pass that finds
     * the same ratio already applied does nothing.
     */
    private boolean isAlreadyScale = false;
    // AdListener
    protected DGAdMediationManager.DGAdListener mListener = null;
    private int mLayoutV = RelativeLayout.ALIGN_PARENT_BOTTOM;
    private int mLayoutH = RelativeLayout.CENTER_HORIZONTAL;

    /**
     * Width in pixels of the shorter screen side, so the container width is the same in portrait
     * and landscape.
     */
    private float realWidth;
    /**
     * Last computed ratio of the standard banner height to the container parent's measured height.
     */
    private float scaleYRatio;

    private Activity mActivity = DGAdUtils.getActivity();
    private float defaultHeight = DGAdBannerView.getBannerHeightInPixels();
    private float defaultWidth;
    private boolean isLoad;
    /**
     * Kept so the listener from the previous load can be removed before a new one is added.
     */
    private View.OnLayoutChangeListener mLayoutListener;

    public DGXiaomiBannerPlacement(String placementId, String unitId) {
        Log.e("DGXiaomiBannerPlacement", "defaultHeight" + defaultHeight);
        defaultWidth = DGAdBannerView.getBannerWidthInPixels();

        // Example: a 360x640 dip screen gives min 360 dips, which is then converted to pixels for
        // the current density.
        realWidth = DGAdDips.dipsToIntPixels(Math.min(DGAdDips.screenWidthAsIntDips(mActivity), DGAdDips.screenHeightAsIntDips(mActivity)), mActivity);
        mUnitId = unitId;
        // Order matters: the banner view is attached first, prepareLayout creates the container,
        // and init then hands that container to the SDK config, which would otherwise receive
        // null.
        mBannerView = getBannerView();
        prepareLayout(mActivity);
        init();
    }


    private void init() {
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 20;
        adConfig.imageHeight = 20;
        adConfig.viewHeight = 90;
        adConfig.viewWidth = 600;
        adConfig.setBannerContainer(mInternalView);
        adConfig.setBannerActivity(DGAdUtils.getActivity());
        mBannerView.removeAllViews();
    }


    private void startTimeOutTimer() {
        // A pending timer is not replaced, so repeated calls keep the first deadline.
        if (mTimeOutTimer == null) {
            mTimeOutTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    // The timer is cleared before loading because loadAd returns early while
                    // mTimeOutTimer is non-null; clearing it also sets isDelay to false.
                    stopTimeOutTimer();
                    loadAd();
                }
            }, 30000, false);
            mTimeOutTimer.scheduleNow();
        }
    }

    private void stopTimeOutTimer() {
        if (mTimeOutTimer != null) {
            isDelay = false;
            mTimeOutTimer.invalidate();
            mTimeOutTimer = null;
        }
    }


    /**
     * True from a successful load until destroyView drops the ad.
     */
    public boolean hasCached() {
        return mBannerAd != null;
    }

    public void hideAD() {
        if (!mShown) return;
        mShown = false;
        getBannerView().setVisibility(View.GONE);
        pauseRefreshTimer();
    }

    public void pauseRefreshTimer() {
        mBannerView.setVisibility(View.GONE);
    }

    public void resumeRefreshTimer() {
        if (!mShown) return;
        // Makes the view visible only while shown and after a load has delivered an ad; otherwise
        // visibility is left unchanged.
        if (mBannerAd != null && isLoad) {
            getBannerView().setVisibility(View.VISIBLE);
        }
    }

    public void stopRefreshTimer() {
        if (!mShown) return;
        getBannerView().setVisibility(View.VISIBLE);
    }

    public void showAD(boolean shouldRefresh) {
        if (mShown) return;
        mBannerView.setVisibility(View.VISIBLE);
        mShown = true;
        // While isDelay is set the load waits for the 30-second timer; once that timer has been
        // stopped, showAD loads directly.
        if (isDelay) {
            startTimeOutTimer();
        } else {
            loadAd();
        }
        resumeRefreshTimer();
    }

    public void loadAd() {
        DGAdLog.d(TAG, "loadAd");
        // Without a successful SDK init the request is treated as a failed load, which schedules a
        // retry with the backoff delay.
        if (!Supports.isInitSuccess) {
            onBannerAdLoadError(null);
            return;
        }
        // Returns while an ad is loaded, a request is in flight or the delay timer is pending, so
        // only one request runs at a time.
        if (isLoad) return;
        if (isLoading) return;
        if (mTimeOutTimer != null) return;
        // The previous banner ad is destroyed before a new MMAdBanner is created for the same unit
        // id and configuration.
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        if(mAdBanner !=null){
            mAdBanner=null;
        }
        isLoading = true;
        mAdBanner = new MMAdBanner(mActivity, mUnitId);
        mAdBanner.onCreate();
        mAdBanner.load(adConfig, this);
    }


    public void onBannerAdLoaded(List<MMBannerAd> list) {
        DGAdLog.d(TAG, "onBannerAdLoaded");
        // An empty or null list brought no ad: it is handled as a failed load and retried.
        if (list == null || list.size() <= 0) {
            onBannerAdLoadError(null);
            return;
        }

        // A successful load resets the retry count, so the next failure waits the first interval
        // again.
        isLoad = true;
        retryAttempt = 0;
        isLoading = false;
        mBannerAd = list.get(0);
        if (mListener != null) {
            mListener.onPlacementFilled(buildAdInfo());
        }
        // Clears the banner view and adds the container to it before the ad is shown.
        getBannerView().removeAllViews();
        DGAdUtils.addView(getBannerView(), mInternalView);
        // Each successful load puts its listener in place of the previous load's. Each layout pass
        // with a nonzero height schedules a rescale on the UI thread.
        mInternalView.removeOnLayoutChangeListener(mLayoutListener);
        mLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(v.getHeight()>0){
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            scaleBanner();
                        }
                    });
                }

            }
        };
        mInternalView.addOnLayoutChangeListener(mLayoutListener);
        mBannerAd.show(new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdShow() {
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rescales once the ad reports it is shown, in addition to the
                        // layout-change rescaling, and then reports the impression.
                        scaleBanner();
                        if (mListener != null) {
                            mListener.onPlacementImpression(buildAdInfo(), null);
                        }
                    }
                });
            }

            @Override
            public void onAdClicked() {
                if (mListener != null) {
                    mListener.onPlacementClick(buildAdInfo(), null);
                }
            }

            @Override
            public void onAdDismissed() {
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mInternalView != null) {
                                // Resets scaling so the next ad is measured afresh: the parent's
                                // scale and layout params return to default and its background to
                                // transparent.
                                View parent = (View) mInternalView.getParent();
                                isAlreadyScale = false;
                                scaleYRatio = 0;
                                if (parent != null) {
                                    mInternalView.setScaleX(1);
                                    parent.setScaleY(1);
                                    parent.setLayoutParams(getBannerLayoutParams());
                                    parent.setBackgroundColor(Color.TRANSPARENT);
                                }
                            }
                            // The dismissed ad is destroyed and isDelay is set again, so the next
                            // load waits for the 30-second timer.
                            destroyView();
                            isDelay = true;
                            startTimeOutTimer();
                        } catch (Exception e) {

                        }

                    }
                });

            }

            @Override
            public void onAdRenderFail(int i, String s) {
                DGAdLog.d(TAG, "onAdRenderFail" + s);
            }
        });
    }

    public void onBannerAdLoadError(MMAdError mmAdError) {
        if (mmAdError != null) {
            DGAdLog.d(TAG, "onAdFailed" + mmAdError.toString());
        }
        // Delay example with the default intervals {10, 20, 30, 40, 50}: the 1st failure waits 10
        // s, the 3rd waits 30 s, and the 7th is capped at the last entry, 50 s.
        isLoad = false;
        retryAttempt++;
        isLoading = false;
        long delaySec;
        if (getIntervals().length > 0) {
            int index = Math.min(retryAttempt - 1, getIntervals().length - 1);
            int intervalSecs = getIntervals()[index];
            delaySec = TimeUnit.SECONDS.toMillis(intervalSecs);
        } else {
            // If remote config yields an empty array, the delay is max(6, 2^min(6, n)) seconds: 6
            // s for n=1 or 2, 8 s for n=3, and 64 s from n=6 on; after conversion delaySec holds
            // milliseconds.
            delaySec = (long) Math.max(6, Math.pow(2, Math.min(6, retryAttempt)));
            delaySec = TimeUnit.SECONDS.toMillis(delaySec);
        }
        // The Handler binds to the calling thread's Looper, so this callback must run on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, delaySec);
    }

    /**
     * Clears the load flags so loadAd() can run again, and drops the destroyed ad, so hasCached()
     * reports false until the next load.
     */
    public void destroyView() {
        isLoading = false;
        isLoad = false;
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
    }


    public DGAdInfo buildAdInfo() {
        DGAdInfo adInfo = new DGAdInfo();
        adInfo.setPlatform(DGAdPlatform.XiaoMI);
        adInfo.setAdType(DGAdType.Banner);
        adInfo.setIsSubs(false);
        adInfo.setPlatformId(mUnitId);
        adInfo.setGrade(DGAdCacheGroupGrade.High);
        return adInfo;
    }

    /**
     * Returns the banner view, attaching it to the ad parent layout if needed.
     */
    public DGAdBannerView getBannerView() {
        // Each call resets the layout params and reattaches the view to the ad parent layout if it
        // is detached, so callers also restore its placement; a missing parent layout is only
        // logged.
        if (mBannerView == null) {
            Context context = DGAdUtils.getContext();
            mBannerView = new DGAdBannerView(context);
        }
        mBannerView.setLayoutParams(getBannerLayoutParams());
        if (mBannerView.getParent() == null) {
            RelativeLayout parentLayout = DGAdUtils.getAdParentLayout();
            if (parentLayout != null) {
                parentLayout.addView(mBannerView);
            } else {
                DGAdLog.e("adParentLayout is null!");
            }
        }


        return mBannerView;
    }

    public static int[] getIntervals() {
        // Read once: floats from the MAX_intervals key are truncated to whole seconds, so 12.7
        // becomes 12.
        if (intervals == null) {
            float[] defaultData = new float[]{10f, 20f, 30f, 40f, 50f};
            float[] data = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_intervals", defaultData);
            intervals = new int[data.length];
            for (int i = 0; i < data.length; i++) {
                intervals[i] = (int) data[i];
            }
        }
        return intervals;
    }

    public DGAdMediationManager.DGAdListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManager.DGAdListener listener) {
        mListener = listener;
    }

    public void scaleBanner() {
        try {
            if (mInternalView != null) {
                ViewGroup scaleView = (ViewGroup) mInternalView.getParent();
                if (scaleView == null) return;
                // This is the layout height, which setScaleY does not change, so a scaled parent
                // gives the same ratio on later passes and the check below stops repeated work.
                float realHeight = scaleView.getHeight();
                float realScale = scaleView.getScaleY();
                if (realHeight > 0) {
                    // Example: a standard height of 150 px and a parent of 300 px give a ratio of
                    // 0.5; a parent of 100 px gives 1.5.
                    scaleYRatio = defaultHeight / realHeight;
                    if (isAlreadyScale && realScale == scaleYRatio) return;
                    // Heights within 5 px of the standard height are left as they are.
                    if (Math.abs(realHeight - defaultHeight) < 5) return;
                    isAlreadyScale = true;
                    // A short ad (ratio at least 1) is not stretched: the parent is sized to the
                    // standard height and the shorter-side width, and the container is centered
                    // with equal padding, so a 150 px slot and a 100 px container give 25 px above
                    // and below.
                    if (scaleYRatio >= 1) {
                        mInternalView.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams params = getBannerLayoutParams();
                                params.height = (int) defaultHeight;
                                params.width = (int) realWidth;
                                int orgHeight = mInternalView.getHeight();
                                int orgPadding = (int) ((defaultHeight - orgHeight) / 2);
                                scaleView.setLayoutParams(params);
                                scaleView.setPadding(0, orgPadding, 0, orgPadding);
                                scaleView.setBackgroundColor(Color.WHITE);
                            }
                        });
                    } else {
                        // A tall ad is shrunk vertically with the pivot at the parent's bottom
                        // edge, so that edge stays in place.
                        mInternalView.post(new Runnable() {
                            @Override
                            public void run() {
                                scaleView.setScaleY(scaleYRatio);
                                scaleView.setPadding(0, 0, 0, 0);
                                scaleView.setPivotY(scaleView.getHeight());
                                scaleView.setBackgroundColor(Color.WHITE);
                            }
                        });

                    }
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Builds new params on each call: wrap content, aligned to the parent's bottom and centered
     * horizontally by the two rule fields.
     */
    protected RelativeLayout.LayoutParams getBannerLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Put content at the bottom of the screen.
        lp.addRule(mLayoutV);
        lp.addRule(mLayoutH, RelativeLayout.TRUE);
        return lp;
    }

    private void prepareLayout(Context context) {
        // The container takes the shorter-side width and its content's height, and is centered
        // vertically.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) realWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        mInternalView = new FrameLayout(context);
        mInternalView.setLayoutParams(lp);
        mInternalView.setBackgroundColor(Color.WHITE);
    }
}
