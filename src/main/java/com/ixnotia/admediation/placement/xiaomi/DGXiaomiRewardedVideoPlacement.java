/*
 * Wraps one Xiaomi mediation rewarded-video ad unit so the mediation layer can load, cache and
 * show it, and reports fill, impression, click, reward, dismissal and failures to a DGAdListener.
 * Every load goes through the private loadAd, and the SDK answers with onRewardVideoAdLoaded,
 * which sets isLoaded, or onRewardVideoAdLoadError, which schedules a retry after a backoff delay.
 * showAD uses up the cached ad and clears isVideoClose. A close, an ad error, or an app resume
 * while the video is still marked open sets isVideoClose again and starts the next load.
 * isLoading, isLoaded and isVideoClose together stop loadAd from starting a request while one is
 * pending, an ad is cached, or a video is on screen.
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
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.concurrent.TimeUnit;

public class DGXiaomiRewardedVideoPlacement implements MMAdRewardVideo.RewardVideoAdListener, MMRewardVideoAd.RewardVideoAdInteractionListener{
    private String mAdUnitId;
    private MMAdConfig adConfig;
    private MMAdRewardVideo mRewardVideoAd;
    private String TAG = "DGXiaomiRewardedVideoPlacement %s";
    private boolean isLoaded=false;
    private boolean isLoading=false;
    private int retryAttempt = 0;
    /**
     * True while no video of this placement is on screen. showAD clears it, closeAndLoadVideo and
     * onAdError set it, and loadAd refuses to run while it is false.
     */
    private boolean isVideoClose;
    protected DGAdMediationManager.DGAdListener mListener = null;
    private MMRewardVideoAd mmRewardVideoAdView;
    private DGAdTimer mTimeOutTimer;
    /**
     * Static, so every instance shares it. getIntervals fills it once from remote config, and
     * later config changes are not read again.
     */
    private static int[] intervals = null;
    /**
     * The placement starts marked closed so that the first loadAd is not blocked. Construction
     * only prepares the config and registers the resume hook; it does not load.
     */
    public DGXiaomiRewardedVideoPlacement(String placementName, String platformId){
        isVideoClose = true;
        mAdUnitId = platformId;
        init();
        DGAdLifecycleManager.getInstance().addListener(new DGAdLifecycleListenerDef(){
            @Override
            public void onResume(Activity activity) {
                // After a resume, a video that never reported closing is treated as closed after
                // one second. If onAdClosed arrives first, closeAndLoadVideo finds isVideoClose
                // already true and does nothing, so the dismissal is reported once.
                if (!isVideoClose){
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

    private void init(){
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 100;
        adConfig.imageWidth = 100;
        adConfig.viewWidth = 100;
        adConfig.viewHeight = 100;
        adConfig.videoEnableUserControl = true;
        // The activity is captured when the placement is constructed, not when each load happens.
        adConfig.setRewardVideoActivity(DGAdUtils.getActivity());
    }

    /**
     * Started by showAD, and its callback goes to loadAd. The first step of loadAd stops and nulls
     * this timer, and the null check means only one timer exists at a time.
     */
    private void startTimeOutTimer() {
        if (mTimeOutTimer == null) {
            mTimeOutTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    loadAd();
                }
            }, 60000,false);
            mTimeOutTimer.scheduleNow();
        }
    }

    private void stopTimeOutTimer() {
        if (mTimeOutTimer != null) {
            mTimeOutTimer.invalidate();
            mTimeOutTimer = null;
        }
    }

    public boolean hasCached(){
        // Both conditions are needed because showAD clears isLoaded but leaves mmRewardVideoAdView
        // set, so an ad that has been shown no longer counts as cached.
        return mmRewardVideoAdView != null && isLoaded;
    }

    /**
     * The activity argument is ignored; the load uses DGAdUtils.getActivity().
     */
    public void loadAd(Activity activity){
        DGAdLog.d(TAG, "loadAd");
        loadAd();
    }

    public void showAD(boolean anim){
        DGAdLog.d(TAG, "showAD");
        if (hasCached()) {
            startTimeOutTimer();
            // The flags are cleared before showAd, so any loadAd triggered while the video plays
            // returns early.
            isLoaded = false;
            isVideoClose = false;
            mmRewardVideoAdView.showAd(DGAdUtils.getActivity());
            mmRewardVideoAdView.setInteractionListener(this);
        }else{
            // With nothing cached, the failure is reported at once and no load is started here.
            if(getListener() != null){
                getListener().onRewardedVideoDidFailToPlay((buildAdInfo()));
            }
        }
    }

    private void loadAd() {
        // The guards run in order: video open, SDK not initialised, already loaded, already
        // loading. Only the SDK check produces a callback.
        stopTimeOutTimer();
        if (!isVideoClose){
            return;
        }
        if (!Supports.isInitSuccess){
            // An uninitialised SDK goes through the load-error path so that the normal retry
            // backoff applies. The null error skips the log line.
            onRewardVideoAdLoadError(null);
            return;
        }
        if (isLoaded){
            return;
        }
        if (isLoading){
            return;
        }
        isLoading = true;
        // A fresh MMAdRewardVideo is created for every load attempt.
        mRewardVideoAd = new MMAdRewardVideo(DGAdUtils.getActivity(), mAdUnitId);
        mRewardVideoAd.onCreate();
        mRewardVideoAd.load(adConfig, this);
    }

    public DGAdInfo buildAdInfo() {
        DGAdInfo info = new DGAdInfo();
        info.setPlatform(DGAdPlatform.XiaoMI);
        info.setAdType(DGAdType.RewardedVideo);
        info.setIsSubs(false);
        info.setPlatformId(mAdUnitId);
        info.setGrade(DGAdCacheGroupGrade.High);
        return info;
    }

    @Override
    public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
        DGAdLog.d(TAG, "onRewardVideoCached");
        // The retry counter resets only on a successful fill.
        retryAttempt = 0;
        isLoaded = true;
        isLoading = false;
        if(getListener() != null){
            getListener().onPlacementFilled(buildAdInfo());
        }
        mmRewardVideoAdView = mmRewardVideoAd;
    }

    @Override
    public void onRewardVideoAdLoadError(MMAdError error) {
        if(error != null) {
            DGAdLog.d(TAG, "load RewardVideo ad error : " + error.toString());
        }
        // With the default intervals {10,20,30,40,50}, attempt 1 waits 10 s and attempt 7 uses
        // index min(6,4)=4, so it waits 50 s. If config yields an empty array, the delay is max(6,
        // 2^min(6,n)) seconds: 6 s for attempt 1, 8 s for attempt 3, and 64 s from attempt 6 on.
        retryAttempt += 1;
        isLoading = false;
        long delayMillis;
        if (getIntervals().length > 0) {
            int pos = Math.min(retryAttempt - 1, getIntervals().length - 1);
            delayMillis = TimeUnit.SECONDS.toMillis(getIntervals()[pos]);
        } else {
            long delaySeconds = (long) Math.max(6, Math.pow(2, Math.min(6, retryAttempt)));
            delayMillis = TimeUnit.SECONDS.toMillis(delaySeconds);
        }
        // The retry calls loadAd again, so all of its guards still apply when the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
        if(getListener() != null){
            getListener().onPlacementImpression(buildAdInfo(), null);
        }
    }

    @Override
    public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
        if(getListener() != null){
            getListener().onPlacementClick(buildAdInfo(), null);
        }
    }

    @Override
    public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError error) {
        DGAdLog.d(TAG, "onAdError" + error.toString());
        if(getListener() != null){
            getListener().onPlacementFailedToShow(buildAdInfo());
        }
        // The failure already closes the video for the listener, so the placement is marked
        // closed and loads a replacement.
        isVideoClose = true;
        loadAd();
    }

    @Override
    public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {

    }

    @Override
    public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {

    }

    @Override
    public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
        closeAndLoadVideo();
    }

    @Override
    public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
        if(getListener() != null){
            getListener().onRewardedVideoPlayCompleted(buildAdInfo());
        }
    }

    /**
     * The isVideoClose guard makes this run once per show, whether it is reached from onAdClosed
     * or from the resume handler.
     */
    public void closeAndLoadVideo() {
        if (!isVideoClose){
            if(getListener() != null){
                getListener().onPlacementDismissed(buildAdInfo());
            }
            isVideoClose = true;
            loadAd(DGAdUtils.getActivity());
        }
    }

    public static int[] getIntervals() {
        if (intervals == null) {
            // Config floats are truncated to whole seconds, so a value of 12.9 becomes 12.
            float[] values = DGAdRemoteConfig.getInstance().getFloatArrayForKey("MAX_intervals", new float[]{10.f, 20.f, 30.f, 40.f, 50.f});
            intervals = new int[values.length];
            for (int i=0; i < values.length; ++i) {
                intervals[i] = (int) values[i];
            }
        }
        return intervals;
    }

    public DGAdMediationManager.DGAdListener getListener() {
        return mListener;
    }

    /**
     * The listener may stay null; every notification checks for null before calling it.
     */
    public void setListener(DGAdMediationManager.DGAdListener mListener) {
        this.mListener = mListener;
    }
}
