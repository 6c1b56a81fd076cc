/*
 * Loads one Xiaomi full-screen interstitial at a time, keeps it until showAD plays it, and reloads
 * after it closes. showAD clears isLoaded, marks the ad open through isVideoClose and starts a
 * 60-second timer. Every close path goes through closeAndLoadVideo, which reports the dismissal
 * once and requests the next ad: the SDK close callback, a render failure, or an activity resume
 * while the ad is still marked open. Failed loads retry after delays from remote config. loadAd
 * will not start while an ad is open, loaded or loading.
 */
package com.ixnotia.admediation.placement.xiaomi;

import android.app.Activity;
import android.os.Handler;

import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdLifecycleListenerDef;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.concurrent.TimeUnit;

public class DGXiaomiInterstitialPlacement implements MMAdFullScreenInterstitial.FullScreenInterstitialAdListener, MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener {
    /**
     * Retry delays in seconds from remote config, cached once and shared by every interstitial
     * placement; this cache is separate from the banner's.
     */
    private static int[] intervals;
    private String mAdUnitId;
    private MMAdConfig adConfig;
    private MMAdFullScreenInterstitial mInterstitialAd;
    private MMFullScreenInterstitialAd mmFullScreenInterstitialAd;
    private DGAdTimer mTimeOutTimer;
    private String Tag = "DGAdInterstitialPlacement +%s";
    private boolean isLoaded = false;
    private boolean isLoading = false;
    private int retryAttempt = 0;
    /**
     * False from showAD until a close path runs; while it is false, loadAd does nothing and the
     * resume hook forces a close.
     */
    private boolean isVideoClose = true;
    // AdListener
    protected DGAdMediationManager.DGAdListener mListener = null;

    public DGXiaomiInterstitialPlacement(String placementId, String unitId, boolean preload) {
        mAdUnitId = unitId;
        init();
        DGAdLifecycleManager.getInstance().addListener(new DGAdLifecycleListenerDef() {
            @Override
            public void onResume(Activity activity) {
                // If the activity resumes while the ad is still marked open, the close path runs 1
                // s later; closeAndLoadVideo checks the flag, so a close reported in between is
                // not reported twice.
                if (!isVideoClose) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeAndLoadVideo();
                        }
                    }, 1000);
                }
            }
        });
    }

    private void startTimeOutTimer() {
        // A pending timer is kept. On expiry loadAd stops it and, if the ad is still open, returns
        // without loading.
        if (mTimeOutTimer == null) {
            mTimeOutTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    loadAd();
                }
            }, 60000, false);
            mTimeOutTimer.scheduleNow();
        }
    }

    private void stopTimeOutTimer() {
        if (mTimeOutTimer != null) {
            mTimeOutTimer.invalidate();
            mTimeOutTimer = null;
        }
    }

    private void init() {
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.setInsertActivity(DGAdUtils.getActivity());
    }

    public boolean hasCached() {
        // Requires both an ad object and the loaded flag; showAD clears the flag, so a played ad
        // is not reported as cached again.
        if(mmFullScreenInterstitialAd!=null&&isLoaded){
            return true;
        }
        return false;
    }

    public void showADByPlatforms(long millis) {
        showAD(false);
    }

    public void showAD(boolean delay) {
        DGAdLog.d(Tag, "showAD");
        if (hasCached()) {
            // The flag is cleared before playing, so hasCached turns false and a later loadAd is
            // not blocked by isLoaded.
            isLoaded = false;
            isVideoClose = false;
            startTimeOutTimer();
            mmFullScreenInterstitialAd.showAd(DGAdUtils.getActivity());
            mmFullScreenInterstitialAd.setInteractionListener(this);
        } else {
            // With nothing cached, the failure is reported through onRewardedVideoDidFailToPlay
            // and no load is started here.
            if (getListener() != null) {
                getListener().onRewardedVideoDidFailToPlay(buildAdInfo());
            }
        }
    }

    public void loadAd(Activity activity) {
        DGAdLog.d(Tag, "loadAd");
        loadAd();
    }

    private void loadAd() {
        // Every call clears a pending timer first, whether or not a load follows.
        stopTimeOutTimer();
        if(!isVideoClose) return;
        // Without SDK init the call counts as a failed load and schedules a retry.
        if (!Supports.isInitSuccess) {
            onFullScreenInterstitialAdLoadError(null);
            return;
        }
        if (isLoaded) return;
        if (isLoading) return;
        isLoading = true;
        // A new SDK loader is created for every request, using the config from init.
        mInterstitialAd = new MMAdFullScreenInterstitial(DGAdUtils.getActivity(), mAdUnitId);
        mInterstitialAd.onCreate();
        mInterstitialAd.load(adConfig, this);
    }

    public DGAdInfo buildAdInfo() {
        DGAdInfo adInfo = new DGAdInfo();
        adInfo.setPlatform(DGAdPlatform.XiaoMI);
        adInfo.setAdType(DGAdType.Interstitial);
        adInfo.setPlatformId(mAdUnitId);
        // The SDK ad id is included only once an ad has loaded; before that it is left unset.
        if (mmFullScreenInterstitialAd != null) {
            adInfo.setSdkPlacementId(mmFullScreenInterstitialAd.getAdId());
        }
        adInfo.setIsSubs(false);
        adInfo.setGrade(DGAdCacheGroupGrade.High);
        return adInfo;
    }


    public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
        // Reset so the next failure starts from the first retry interval.
        retryAttempt = 0;
        isLoaded = true;
        isLoading = false;
        this.mmFullScreenInterstitialAd = mmFullScreenInterstitialAd;
        if (getListener() != null) {
            getListener().onPlacementFilled(buildAdInfo());
        }
    }

    public void onFullScreenInterstitialAdLoadError(MMAdError error) {
        if (error != null) {
            DGAdLog.d(Tag, "onInterstitialFullLoadFail" + error.toString());
        }
        // Delays follow the banner's rule: the default intervals give 10 s after the 1st failure,
        // 20 s after the 2nd and 50 s from the 5th on, and an empty array gives max(6, 2^min(6,
        // n)) seconds; isLoaded is left unchanged.
        retryAttempt++;
        isLoading = false;
        long delaySec;
        if (getIntervals().length > 0) {
            int index = Math.min(retryAttempt - 1, getIntervals().length - 1);
            int intervalSecs = getIntervals()[index];
            delaySec = TimeUnit.SECONDS.toMillis(intervalSecs);
        } else {
            delaySec = (long) Math.max(6, Math.pow(2, Math.min(6, retryAttempt)));
            delaySec = TimeUnit.SECONDS.toMillis(delaySec);
        }
        // The Handler uses the calling thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, delaySec);

    }

    public void onAdShown(MMFullScreenInterstitialAd ad) {
        if (getListener() != null) {
            getListener().onPlacementImpression(buildAdInfo(), null);
        }
    }

    public void onAdClicked(MMFullScreenInterstitialAd ad) {
        DGAdLog.d(Tag, "onAdClicked");
        if (getListener() != null) {
            getListener().onPlacementClick(buildAdInfo(), null);
        }
    }

    public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
        DGAdLog.d(Tag, "onAdVideoComplete");
    }

    public void onAdClosed(MMFullScreenInterstitialAd ad) {
        DGAdLog.d(Tag, "onAdClosed");
        closeAndLoadVideo();
    }

    public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
        DGAdLog.d(Tag, "onAdVideoSkipped");
    }

    public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String content) {
        DGAdLog.d(Tag, "onVideoError" + content + errorCode);
        if (getListener() != null) {
            getListener().onPlacementFailedToShow(buildAdInfo());
        }
        // The ad that failed to render is closed at once, so its dismissal is reported and a
        // replacement is requested.
        closeAndLoadVideo();
    }

    public void closeAndLoadVideo() {
        // Runs once per shown ad: setting isVideoClose here makes later close paths for the same
        // ad do nothing, and because it is set before loading, loadAd is not blocked by it.
        if (!isVideoClose) {
            if (getListener() != null) {
                getListener().onPlacementDismissed(buildAdInfo());
            }
            isVideoClose = true;
            loadAd(DGAdUtils.getActivity());
        }
    }

    public static int[] getIntervals() {
        // MAX_intervals floats are truncated to whole seconds.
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
}
