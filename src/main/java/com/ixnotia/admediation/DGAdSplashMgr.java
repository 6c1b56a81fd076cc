/*
 * Loads one splash ad through the Xiaomi mediation SDK within a caller-set timeout and passes its
 * events to a single DGAdSplashMgrListener. init syncs DGAdConfig, starts the SDK through Supports
 * and keeps the splash_0 placement. setAdConfig must then supply the MMAdConfig, because
 * loadXiaomiSplashAd does nothing without it. The public loadAd resets state, starts the timeout
 * timer and polls until the SDK reports a successful init before it requests the ad. mIsTimeOut,
 * set by the timer, stops results that arrive late from being reported as loaded, and destroy
 * clears the shared instance.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnotia.admediation.adapter.DGAdSplashAdapter;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

import java.util.ArrayList;

import org.json.JSONObject;

public class DGAdSplashMgr implements DGAdSplashAdapter.DGAdSplashAdapterListener {

    public interface DGAdSplashMgrListener {
        public void onSplashAdLoaded();
        public void onSplashAdShown();
        public void onSplashAdFailed();
        public void onSplashAdDismissed();
        public void onSplashTimeOut();
        public void onSplashClicked();
    }

    /**
     * Shared instance. getInstance creates it on first use without locking, and destroy sets it
     * back to null so the next getInstance builds a new manager.
     */
    public static DGAdSplashMgr sInstance;
    private DGAdSplashAdapter mAdapter;
    private long mTimeOutDelay;
    private DGAdTimer mTimeOutTimer = null;
    private boolean mIsLoaded;
    /**
     * Only the timeout timer sets this, and the public loadAd clears it. While it is true, polling
     * stops and later success callbacks are not reported as loaded.
     */
    private boolean mIsTimeOut;
    private int index;
    private String mAdUnitId;

    ArrayList<String> mPlatforms;
    private DGAdConfig mConfig;
    private DGAdPlacementData mData;
    private Activity mActivity;
    private String TAG = "DGAdSplashMgr";
    private DGAdSplashMgrListener mListener;
    private JSONObject placementRoot;
    private MMAdSplash mSplashAd;
    private MMAdConfig mAdConfig;
    View adView;

    public static DGAdSplashMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdSplashMgr();
        }
        return sInstance;
    }

    public void showSplashAd(FrameLayout adContainer) {
        if (adContainer != null && adView != null) {
            adContainer.addView(adView);
        }
    }

    public void init(Context context) {
        Log.e(TAG, "init");
        DGAdUtils.setContext(context);
        mActivity = (Activity) context;

        // The max config read below comes from DGAdConfig after this sync. When it is null, init
        // returns before Supports.init and placementRoot stays unset.
        DGAdConfig.getInstance().async(mActivity);

        JSONObject maxConfigObj = DGAdConfig.getInstance().getMaxConfig();
        if (maxConfigObj == null) {
            return;
        }

        try {
            Supports.init(context, maxConfigObj.optString("app_key"), maxConfigObj.optString("tt_app_key"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The splash_0 entry supplies the unit_id that loadAd reads later.
        placementRoot = maxConfigObj.optJSONObject("splash_0");

    }

    public void loadAd(DGAdSplashMgrListener listener, int timeOutSec) {
        index =  0;
        mIsTimeOut = false;
        mListener = listener;
        // Converts seconds to milliseconds in int arithmetic: 3 becomes 3000 ms.
        mTimeOutDelay = timeOutSec * 1000;

        // The timer is stopped first because startTimeOutTimer does nothing while a timer exists.
        // Without this, a repeated load would keep the old timer and its old delay.
        stopTimeOutTimer();
        startTimeOutTimer();

        loadAd();
    }

    private void loadAd() {
        // Any exception in this attempt, including one caused by an unset placementRoot, is caught
        // and dropped. The caller then hears of the failed attempt only through the timeout.
        try {
        // Once this load's timeout has fired, no further load attempts are made.
        if (mIsTimeOut) {
            return;
        }

        // Retry until the SDK reports a successful init
        if (!Supports.isInitSuccess) {
            // Runs this method again every 200 ms. The mIsTimeOut check above ends the polling
            // once the timer fires, so a 3 s timeout allows about 15 attempts.
            DGAdUtils.runOnUIThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadAd();
                        }
                    },
                    200L
            );
            return;
        }

        mAdUnitId = placementRoot.optString("unit_id");
        loadXiaomiSplashAd(mAdUnitId);
        } catch (Exception e) {

        }
    }

    public void loadXiaomiSplashAd(String unitId){
        // Without an MMAdConfig from setAdConfig, no request is made and no SDK callback follows,
        // so only the timeout can end the load.
        if (mAdConfig == null) return;
        mSplashAd = new MMAdSplash(mActivity,unitId);
        mSplashAd.onCreate();
        mSplashAd.load(mAdConfig, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdSkip() {
                if (mListener != null){
                    mListener.onSplashAdDismissed();
                }
            }
            @Override
            public void onError(MMAdError mmAdError) {
                Log.e(TAG,"onError"+mmAdError.toString());
                // Stopping the timer here means no onSplashTimeOut follows a reported failure.
                stopTimeOutTimer();
                if (mListener != null){
                    mListener.onSplashAdFailed();
                }
            }
            @Override
            public void onAdShow() {
                // The SDK's show event is reported as both loaded and shown, and it is what sets
                // mIsLoaded, so isReady becomes true only once the ad is on screen.
                if (!mIsTimeOut) {
                    mIsLoaded = true;
                    if (mListener != null) {
                        mListener.onSplashAdLoaded();
                        mListener.onSplashAdShown();
                    }
                    stopTimeOutTimer();
                }
            }
            @Override
            public void onAdClicked() {
                if (mListener != null) {
                    mListener.onSplashClicked();
                }
            }
            @Override
            public void onAdDismissed() {
                if (mListener != null){
                    mListener.onSplashAdDismissed();
                }
            }
        });
    }

    public void setAdConfig(MMAdConfig adConfig) {
        mAdConfig = adConfig;
    }
    public MMAdConfig getAdConfig() {
        return mAdConfig;
    }
    public boolean isReady() {
        return mIsLoaded;
    }

    private void startTimeOutTimer() {
        if (mTimeOutTimer == null) {
            // Runs once: it marks the timeout, tells the listener, then clears the timer field
            // itself so a later load can start a new timer.
            mTimeOutTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    mIsTimeOut = true;
                    if (mListener != null) {
                        mListener.onSplashTimeOut();
                    }
                    stopTimeOutTimer();
                }
            }, mTimeOutDelay, false);
            mTimeOutTimer.scheduleNow();
        }
    }

    private void stopTimeOutTimer() {
        if (mTimeOutTimer != null){
            mTimeOutTimer.invalidate();
            mTimeOutTimer = null;
        }
    }

    /**
     * mIsLoaded is set only when a listener is present. After a timeout, the stored mAdapter is
     * invalidated and dropped, not the adapter passed in.
     */
    @Override
    public void onSplashAdLoaded(final DGAdSplashAdapter adapter, final DGAdInfo info) {
        if (!mIsTimeOut) {
            if (mListener != null) {
                mIsLoaded = true;

                mListener.onSplashAdLoaded();

                stopTimeOutTimer();
            }
        } else {
            mAdapter.invalidate();
            mAdapter = null;
        }
    }

    @Override
    public void onSplashAdFailed(final DGAdSplashAdapter adapter, final DGAdInfo info) {
        mAdapter.invalidate();
        mAdapter = null;
        mIsLoaded = false;

        if (!mIsTimeOut) {
            if (index < mPlatforms.size()) {
                loadAd();
            } else if (mListener != null) {
                mListener.onSplashAdFailed();
            }
        }
    }

    @Override
    public void onSplashAdShown(final DGAdSplashAdapter adapter, final DGAdInfo info) {
        if (mListener != null) {
            mListener.onSplashAdShown();
        }
    }

    @Override
    public void onSplashAdClicked(final DGAdSplashAdapter adapter, final DGAdInfo info) {
        if (mListener != null) {
            mListener.onSplashClicked();
        }
    }

    @Override
    public void onSplashAdDismissed(final DGAdSplashAdapter adapter, final DGAdInfo info) {
        if (mListener != null) {
            mListener.onSplashAdDismissed();
        }
    }

    @Override
    public void onSplashAdExpired(DGAdSplashAdapter adapter, DGAdInfo adapterInfo) {
        mIsLoaded = false;
        mAdapter.invalidate();
        mAdapter = null;
    }

    /**
     * Stops the timer, drops the splash ad, activity and listener references, then clears
     * sInstance. A manager obtained afterwards from getInstance is a new object, so init and
     * setAdConfig must be called again before loading.
     */
    public void destroy() {
        if (sInstance != null) {
            stopTimeOutTimer();

            if (sInstance.mSplashAd != null){
                sInstance.mSplashAd = null;
            }

            sInstance.mActivity = null;
            sInstance.mListener = null;
            sInstance = null;
        }
    }
}
