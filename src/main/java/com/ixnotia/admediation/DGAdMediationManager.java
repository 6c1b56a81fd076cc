/*
 * A singleton that builds ad placements from a downloaded configuration and routes the host app's
 * calls and lifecycle events to them. onCreate stores the activity, sets up shared utilities and
 * runs launchEcpm once. launchEcpm creates up to one banner, one interstitial and one
 * rewarded-video placement, then replays the tokens, enable flags and banner positions that
 * callers set before launch, which are kept in three maps keyed by placement name. After launch
 * the manager listens to every placement and to network changes, and forwards placement events to
 * a single DGAdMediationManagerListener. onPause pauses banners and starts a 60-second timer that
 * pauses all placements; onResume cancels that timer and resumes when the network is connected.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixnotia.admediation.common.DGAdConsentDialog;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdNetworkListener;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.placement.DGAdInterstitialPlacement;
import com.ixnotia.admediation.placement.DGAdRewardedVideoPlacement;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdBrowserAgent;
import com.ixnotia.admediation.type.DGAdType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DGAdMediationManager implements DGAdPlacement.DGAdPlacementListener, DGAdNetworkListener {

    public final static String VERSION_STRING = "8.0.1";

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static DGAdMediationManager mInstance = null;
    /**
     * Starts as IN_APP; getBrowserAgent only reads it.
     */
    private static DGAdBrowserAgent mBrowserAgent = DGAdBrowserAgent.IN_APP;

    public static DGAdBrowserAgent getBrowserAgent() {
        return mBrowserAgent;
    }

    /**
     * Consent is stored as 1 when granted and -1 when revoked; showConsent maps the dialog result
     * to one of these two calls.
     */
    public static void grantConsent() {
        DGAdUtils.setGDPRConsent(1);
    }

    public static void revokeConsent() {
        DGAdUtils.setGDPRConsent(-1);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(String status);
    }


    private DGAdMediationManagerListener mListener = null;

    private Activity consentActivity;
    private OnConsentFormDismissedListener consentFormDismissedListener;

    /**
     * Consent is stored before the caller's listener runs, so the listener already sees the new
     * value; a null listener is allowed.
     */
    public static void showConsent(Context context, final DGAdConsentDialog.Listener listener) {
        DGAdConsentDialog.showConsent(context, new DGAdConsentDialog.Listener() {
            @Override
            public void onDismissWithConsent(boolean consent) {
                if (consent) {
                    grantConsent();
                } else {
                    revokeConsent();
                }
                if (listener != null) {
                    listener.onDismissWithConsent(consent);
                }
            }
        });
    }


    /**
     * Reads the IAB TCF gdprApplies key from the app-wide default preferences; the caller's value
     * is returned when the key is absent.
     */
    public static int gdprApplies(Context context, int value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return p.getInt("IABTCF_gdprApplies", value);
    }

    /**
     * index is 1-based and must be at least 1. A stored value of exactly "1" grants every index,
     * and a missing key reads as "" and gives false. For example, with "0101" stored, index 2
     * checks charAt(1) and returns true, while index 5 exceeds the length of 4 and returns false.
     */
    public static boolean isVendorConsents(Context context, int index) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String consent = p.getString("IABTCF_VendorConsents", "");
        if (consent.equals("1"))
            return true;
        if (consent.length() < index)
            return false;
        return consent.charAt(index - 1) == '1';
    }

    /**
     * Held weakly so the manager does not keep the activity alive; getActivity returns null before
     * onCreate or once the activity has been collected.
     */
    private WeakReference<Activity> mActivity = null;

    public static boolean needConsent() {
        return false;
    }

    public Activity getActivity() {
        return mActivity != null ? mActivity.get() : null;
    }

    /**
     * Holds the showBanner arguments for a placement that does not exist yet, so launchEcpm can
     * replay them.
     */
    static class BannerPos {
        public BannerPos(boolean top, DGAdAnchor anchor) {
            this.top = top;
            this.anchor = anchor;
        }
        public DGAdAnchor anchor;
        public boolean top;
    }

    /**
     * Stays null until launchEcpm parses a configuration, and stays null for good if none is
     * available; every lookup below checks for null.
     */
    private DGAdPlacement[] mPlacements = null;

    /**
     * Linear scan that returns the first placement with this name, or null before launch or for an
     * unknown name.
     */
    public DGAdPlacement getPlacement(String placement) {
        if (mPlacements != null) {
            for (DGAdPlacement it : mPlacements) {
                if (it.getPlacement().equals(placement))
                    return it;
            }
        }
        return null;
    }

    /**
     * Returns the first placement of this type in array order, which is banner, then fullscreen,
     * then rewarded video.
     */
    public DGAdPlacement getPlacement(DGAdType adtype) {
        if (mPlacements != null) {
            for (DGAdPlacement it : mPlacements) {
                if (it.getAdtype() == adtype)
                    return it;
            }
        }
        return null;
    }

    /**
     * Delay in milliseconds (60 s) between going to the background and pausing every placement.
     */
    public static final int EnterBackgroundDelay = 60 * 1000;

    /**
     * Remembered so that launchEcpm can apply the no-ads default to placements created later.
     */
    private boolean mNoAd = false;
    /**
     * Makes pause and resume act only on a real change, so repeated calls do not pause or resume
     * placements twice.
     */
    private boolean mPaused = false;
    /**
     * Set at the start of launchEcpm, so the launch runs only once, even when the configuration
     * turns out to be missing.
     */
    private boolean mLaunched = false;
    /**
     * True between onPause and onResume; it keeps network recovery from resuming ads while the app
     * is in the background.
     */
    private boolean mEnterbackground = false;

    /**
     * Non-null only while a background timer is pending; the start and stop helpers rely on this.
     */
    private DGAdTimer mEnterbackgroundTimer = null;

    public static synchronized DGAdMediationManager getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdMediationManager();
        }
        return mInstance;
    }

    public DGAdMediationManagerListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManagerListener listener) {
        this.mListener = listener;
    }

    public void setContentView(View contentView) {
        DGAdUtils.setContentView(contentView);
    }

    public void showPlacement(String placement) {
        showPlacement(placement, false);
    }

    /**
     * Unlike showBanner, nothing is stored for an unknown placement, so a call made before launch
     * is lost.
     */
    public void showPlacement(String placement, boolean start) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null) {
            p.showAD(start);
        }
    }


    public void showPlacementByPlatforms(String placement, long timeout) {

        showPlacement(placement);
    }

    public void overrideSchedualInterval(long intervalMilliseconds) {
    }

    public void overridePlacementSaturation(String placement, long intervalMilliseconds) {
    }

    public void enablePlacementSubs(String placement) {
    }

    /**
     * For a placement that does not exist yet, this drops any stored banner position, so launch
     * will not show that banner.
     */
    public void hidePlacement(String placement) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null) {
            p.hideAD();
        }else {
            mVisibles.remove(placement);
        }
    }

    public void pauseRefreshTimer(String placement) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null) {
            p.pauseRefreshTimer();
        }
    }

    public void resumeRefreshTimer(String placement) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null) {
            p.resumeRefreshTimer();
        }
    }

    public boolean hasCached(String placement) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null) {
            return p.hasCached();
        }
        return false;
    }

    public boolean hasCached(String placement, long timeout) {
        return hasCached(placement);
    }

    public boolean hasCacheByPlatforms(String placement, long timeout) {
        return hasCached(placement);
    }

    /**
     * Returns only 0 or 1, based on the first placement of that type.
     */
    public int cacheCount(DGAdType adtype) {
        DGAdPlacement p = getPlacement(adtype);
        if (p != null && p.hasCached()) {
            return 1;
        }
        return 0;
    }

    public int cacheCount(DGAdType adtype, long timeout) {
        DGAdPlacement p = getPlacement(adtype);
        if (p != null && p.hasCached(timeout)) {
            return 1;
        }
        return 0;
    }

    /**
     * Each map is keyed by placement name and holds a value set before the placement existed;
     * launchEcpm reads all three when it creates placements.
     */
    private HashMap<String, String> mTokens = new HashMap<>();
    private HashMap<String, Boolean> mEnableds = new HashMap<>();
    private HashMap<String, BannerPos> mVisibles = new HashMap<>();

    /**
     * For a live placement this returns the top of its token stack; otherwise it returns the value
     * stored before launch.
     */
    public String getToken(String placement) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null) {
            return p.getTokens().top();
        }
        return mTokens.get(placement);
    }

    /**
     * A null token removes the stored entry, so the replay at launch passes null to the
     * placement's token stack.
     */
    public void setToken(String placement, String token) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null) {
            p.getTokens().set(token);
        } else if (token != null) {
            mTokens.put(placement, token);
        } else {
            mTokens.remove(placement);
        }
    }


    /**
     * Before launch only the flag is set; after launch, caching is turned off for every placement
     * whose type reports disabledByNoAd.
     */
    public void setNoAdDefault() {
        mNoAd = true;
        if (mPlacements != null) {
            for (DGAdPlacement p : mPlacements) {
                if (p.getAdtype().disabledByNoAd()) {
                    enablePlacement(p.getPlacement(), false);
                }
            }
        }
    }

    public boolean isAutoLaunch() {
        return true;
    }

    public void setAutoLaunch(boolean autolaunch) {
    }


    /**
     * For a placement that does not exist yet, the flag is stored and applied in the replay loop
     * of launchEcpm.
     */
    public void enablePlacement(String placement, boolean enable) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null) {
            p.enableCache(enable);
        } else {
            mEnableds.put(placement, enable);
        }
    }


    private boolean mDebugToast = false;

    /**
     * Also switches DGAdSetting's test-ad mode, so debug toasts and test ads are turned on and off
     * together.
     */
    public void enableToastDebug(boolean enable) {
        mDebugToast = enable;
        DGAdSetting.setTestAdModel(enable);
    }

    public void debugToast(String fmt, Object... args) {
        if (mDebugToast) {
            DGAdUtils.toast(fmt, args);
        }
    }

    /**
     * Uses the Right anchor by default.
     */
    public void showBanner(final String placement, final boolean top, boolean anim) {
        showBanner(placement, top, anim, DGAdAnchor.Right);
    }

    /**
     * The check also rejects placements of other classes. Before launch the position is stored and
     * replayed at launch, with anim forced false.
     */
    public void showBanner(final String placement, final boolean top, boolean anim, final DGAdAnchor anchor) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null && p instanceof DGAdBannerPlacement) {
            DGAdBannerPlacement bp = (DGAdBannerPlacement) p;
            bp.setPosition(top, anchor);
            bp.showAD(anim);
        } else {
            // The stored position is replayed only for Banner and Hbanner types, so a position
            // stored here for a placement of another type is never shown.
            mVisibles.put(placement, new BannerPos(top, anchor));
        }
    }

    /**
     * Acts only on Bbanner placements; nothing is stored before launch. The rect becomes left,
     * top, width, height, so Rect(10, 20, 110, 70) gives a frame of 10, 20, 100, 50. anim goes to
     * setFrame, and showAD is called with false.
     */
    public void showBbanner(String placement, Rect rect, boolean anim) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null && p.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement bp = (DGAdBannerPlacement) p;
            bp.setFrame(rect.left, rect.top, rect.width(), rect.height(), anim);
            bp.showAD(false);
        }
    }

    public void unlockBanner() {
    }

    /**
     * With clean true the ad is removed through cleanAd; otherwise it is only hidden.
     */
    public void hideBbanner(String placement, boolean clean) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null && p.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement bp = (DGAdBannerPlacement) p;
            if (clean) {
                bp.cleanAd();
            } else {
                bp.hideAD();
            }
        }
    }

    public void resumeBbanner(String placement) {
        resumeBbanner(placement, null);
    }

    /**
     * A non-empty token is pushed only when it differs from the current top, so repeated calls do
     * not grow the stack. With "a" on top, passing "a" pushes nothing and passing "b" makes "b"
     * the new top. The banner is then shown with true.
     */
    public void resumeBbanner(String placement, String token) {
        DGAdPlacement p = getPlacement(placement);
        if (p != null && p.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement bp = (DGAdBannerPlacement) p;
            if (token != null && !token.isEmpty()) {
                String curToken = bp.getTokens().top();
                if (curToken == null || !token.equals(curToken)) {
                    bp.getTokens().push(token);
                }
            }
            bp.showAD(true);
        }
    }

    /**
     * The main-looper handler is what DGAdUtils.runOnUIThread posts to, so it must be set before
     * launchEcpm schedules the delayed loads. A second onCreate updates the activity and utilities
     * but does not relaunch.
     */
    public void onCreate(final Activity activity, final String admediationUrl) {
        mActivity = new WeakReference<>(activity);

        DGAdUtils.setContext(activity);
        DGAdUtils.setHandler(new Handler(Looper.getMainLooper()));
        DGAdNetwork.getInstance(activity);
        DGAdLifecycleManager.getInstance().onCreate(activity);
        launchEcpm(activity);

        // Shows a debug toast, only when toast debugging is on, if no exception handler was
        // registered in DGAdSetting.
        if(DGAdSetting.getExceptionHandler() == null){
            debugToast("未注册广告聚合异常处理！");
        }
    }

    public void onStart(final Activity activity) {
        DGAdLifecycleManager.getInstance().onStart(activity);
    }

    public void onStop(final Activity activity) {
        DGAdLifecycleManager.getInstance().onStop(activity);
    }

    public void onPause(final Activity activity) {

        // Set even before launch, so that launchEcpm can start the background timer for an onPause
        // that came first.
        mEnterbackground = true;
        if (mLaunched) {
            // The start helper does nothing while a timer is pending, so stopping first restarts
            // the full 60-second window.
            stopEnterBackgroundTimer();
            startEnterBackgroundTimer();
            if (mPlacements != null) {
                for (DGAdPlacement p : mPlacements) {
                    // Banners are paused at once and their refresh timers stopped; other placement
                    // types are paused only when the background timer fires. mPaused is not set
                    // here.
                    if (p.getAdtype().isBanner()) {
                        p.pause();
                        p.pauseRefreshTimer();
                    }
                }
            }
        }

        DGAdLifecycleManager.getInstance().onPause(activity);


    }

    public void onResume(final Activity activity) {

        mEnterbackground = false;
        // Cancels a pending background pause, so a return within 60 seconds never pauses the
        // non-banner placements.
        stopEnterBackgroundTimer();

        if (mLaunched) {
            NetworkInfo ni = DGAdNetwork.getInstance(activity).getNetworkInfo();
            if (ni != null && ni.isConnected()) {
                // resume() does something only if mPaused was set by the timer or by loss of
                // network; banners are resumed directly because onPause paused them without
                // setting mPaused.
                resume();
                if (mPlacements != null) {
                    for (DGAdPlacement p : mPlacements) {
                        if (p.getAdtype().isBanner()) {
                            p.resume();
                            p.resumeRefreshTimer();
                        }
                    }
                }


            }
        }

        DGAdLifecycleManager.getInstance().onResume(activity);
    }

    /**
     * mPlacements is not cleared and mLaunched stays true, so a later onCreate on this singleton
     * reuses the destroyed placements and does not relaunch.
     */
    public void onDestroy(final Activity activity) {
        DGAdNetwork.getInstance(activity).stopMonitoring();

        DGAdLifecycleManager.getInstance().onDestroy(activity);

        if (mPlacements != null) {
            for (DGAdPlacement p : mPlacements) {
                p.destroy();
            }
        }

        stopEnterBackgroundTimer();

    }

    public void onRestart(final Activity activity) {
        DGAdLifecycleManager.getInstance().onRestart(activity);
    }

    public boolean onBackPressed(final Activity activity) {
        return DGAdLifecycleManager.getInstance().onBackPressed(activity);

    }

    /**
     * Before launch nothing happens and mPaused stays false, so the next resume() also does
     * nothing.
     */
    public void pause() {
        if (!mPaused && mPlacements != null) {
            mPaused = true;
            for (DGAdPlacement p : mPlacements) {
                p.pause();
            }
        }
    }

    public void resume() {
        if (mPaused && mPlacements != null) {
            mPaused = false;
            for (DGAdPlacement p : mPlacements) {
                p.resume();
            }
        }
    }

    /**
     * Reads the configuration, creates the placements, replays stored settings, then starts
     * network monitoring and notifies the listener. It returns early on the second call, and also
     * when getMaxConfig returns null, which leaves no placements.
     */
    private void launchEcpm(final Activity activity) {


        if (mLaunched) {
            return;
        }

        mLaunched = true;
        DGAdConfig.getInstance().async(activity.getApplicationContext());

        JSONObject jo = DGAdConfig.getInstance().getMaxConfig();
        if (jo == null) {
            return;
        }


        try {
            // A missing app_key makes getString throw; the exception is printed and placement
            // creation still continues. tt_app_key is optional, and optString gives "" when it is
            // absent.
            Supports.init(activity, jo.getString("app_key"), jo.optString("tt_app_key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<DGAdPlacement> placements = new ArrayList<>();

        // Each section is created only when its key holds a JSON object and its DGAdDebug switch
        // is off.
        if (jo.has("banner_0")) {
            JSONObject joBanner = jo.optJSONObject("banner_0");
            if (joBanner != null && !DGAdDebug.OFF_BANNER) {
                String unit_id = joBanner.optString("unit_id");
                DGAdBannerPlacement bannerPlacement = new DGAdBannerPlacement("banner_0", unit_id);
                placements.add(bannerPlacement);
            }
        }
        if (jo.has("fullscreen_0")) {
            JSONObject joFullscreen = jo.optJSONObject("fullscreen_0");

            if (joFullscreen != null && !DGAdDebug.OFF_INTERSTITIAL) {
                String placement = "fullscreen_0";
                String unit_id = joFullscreen.optString("unit_id");
                boolean platform_client_options = joFullscreen.optBoolean("platform_client_options", false);
                final DGAdInterstitialPlacement loc = new DGAdInterstitialPlacement(placement, unit_id, platform_client_options);
                placements.add(loc);
                // The interstitial is loaded 10 s after launch and the rewarded video after 3 s,
                // both on the UI thread; the runnables hold the activity strongly until they run.
                long delay = 10000L;
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loc.loadAd(activity);

                    }
                }, delay);
            }
        }

        if (jo.has("rewardedvideo_0")) {
            JSONObject joRewardedVideo = jo.optJSONObject("rewardedvideo_0");

            if (joRewardedVideo != null && !DGAdDebug.OFF_REWARDEDVIDEO) {
                String placement = "rewardedvideo_0";
                String unit_id = joRewardedVideo.optString("unit_id");

                final DGAdRewardedVideoPlacement loc = new DGAdRewardedVideoPlacement(placement, unit_id);
                placements.add(loc);
                long delay = 3000L;
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loc.loadAd(activity);

                    }
                }, delay);
            }
        }


        // Array order is banner, fullscreen, rewarded video, and getPlacement(DGAdType) depends on
        // it.
        mPlacements = placements.toArray(new DGAdPlacement[placements.size()]);

        // The replay loop below also turns off caching for disabledByNoAd types while mNoAd is
        // set, so both paths agree.
        if (mNoAd) {
            setNoAdDefault();
        }

        // Replays values stored before launch. A stored null token is also set. Caching is turned
        // off by an explicit false in mEnableds or by the no-ads default; otherwise it is enabled.
        for (DGAdPlacement p : mPlacements) {
            p.setListener(this);
            String placement = p.getPlacement();
            String token = mTokens.get(placement);
            p.getTokens().set(token);

            Boolean enable = mEnableds.get(placement);
            if (enable != null && !enable || mNoAd && p.getAdtype().disabledByNoAd()) {
                p.enableCache(false);
            } else {
                p.enableCache(true);
            }

            // Only Banner and Hbanner positions are replayed, with animation off.
            if (DGAdType.Banner == p.getAdtype() || DGAdType.Hbanner == p.getAdtype()) {
                BannerPos pos = mVisibles.get(placement);
                if (pos != null) {
                    showBanner(placement, pos.top, false, pos.anchor);
                }
            }
        }


        // The current network state is checked right after registering, so placements start paused
        // when the device is offline at launch.
        Context context = DGAdUtils.getContext();
        DGAdNetwork.getInstance(context).registerListener(this);
        DGAdNetwork.getInstance(context).startMonitoring();
        onNetworkStatusDidChange(DGAdNetwork.getInstance(context).getNetworkInfo());

        // The listener gets this callback only if it was set before onCreate.
        if (mListener != null) {
            mListener.onAdMediationDidLaunch();
        }

        // Covers an onPause that came before launch, when onPause skipped the timer because
        // mLaunched was still false.
        if (mEnterbackground) {
            stopEnterBackgroundTimer();
            startEnterBackgroundTimer();
        }


    }

    public static String getVersion() {
        return VERSION_STRING;
    }

    public interface DGAdListener {
        void onPlacementFilled(DGAdInfo info);

        void onPlacementImpression(DGAdInfo info, Object data);

        void onPlacementClick(DGAdInfo info, Object data);

        void onPlacementDismissed(DGAdInfo info);

        void onPlacementFailedToShow(DGAdInfo info);

        void onRewardedVideoPlayCompleted(DGAdInfo info);

        void onRewardedVideoDidFailToPlay(DGAdInfo info);
    }

    public interface DGAdMediationManagerListener {
         void onAdMediationDidLaunch();

         void onPlacementFilled(DGAdPlacement placement, DGAdInfo info);

         void onPlacementImpression(DGAdPlacement placement, DGAdInfo info, Object data);

         void onPlacementClick(DGAdPlacement placement, DGAdInfo info, Object data);

         void onPlacementDismissed(DGAdPlacement placement, DGAdInfo info);

         void onPlacementFailedToShow(DGAdPlacement placement, DGAdInfo info);

         void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo info);

         void onRewardedVideoDidFailToPlay(DGAdPlacement placement, DGAdInfo info);

         void onBannerDidRefresh(DGAdPlacement placement, String token);

         void onBannerDidFailToRefresh(DGAdPlacement placement, String token);
    }

    /**
     * Each placement callback below logs the event and passes it unchanged to mListener when one
     * is set. Impressions, dismissals and both rewarded-video results also show a debug toast when
     * toast debugging is on.
     */
    @Override
    public void onPlacementFilled(DGAdPlacement p, DGAdInfo info) {
        DGAdLog.d("onPlacementFilled:%s:%s", p.getPlacement(), info.getPlatformId());
        if(mListener != null){
            mListener.onPlacementFilled(p, info);
        }
    }

    @Override
    public void onPlacementImpression(DGAdPlacement p, DGAdInfo info, Object data) {
        DGAdLog.d("onPlacementImpression:%s:%s", p.getPlacement(), info.getPlatformId());
        debugToast("展示 %s,平台=%s,广告位=%s,级别=%s", info.getAdType(), info.getPlatform(), info.getPlatformId(), info.getGrade());

        if(mListener != null){
            mListener.onPlacementImpression(p, info, data);
        }

        if (info.getAdType().isFullScreenAd()) {
            unlockBanner();
        }
    }

    @Override
    public void onPlacementClick(DGAdPlacement p, DGAdInfo info, Object data) {
        DGAdLog.d("onPlacementClick:%s:%s", p.getPlacement(), info.getPlatformId());
        if(mListener != null){
            mListener.onPlacementClick(p, info, data);
        }
    }

    @Override
    public void onBannerDidRefresh(DGAdPlacement p, String token) {
        DGAdLog.d("onBannerDidRefresh:%s:%s",p.getPlacement(),token);
        if(mListener != null){
            mListener.onBannerDidRefresh(p,token);
        }
    }

    @Override
    public void onBannerDidFailToRefresh(DGAdPlacement p, String token) {
        DGAdLog.d("onBannerDidFailToRefresh:%s",p.getPlacement());
        if(mListener != null){
            mListener.onBannerDidFailToRefresh(p,token);
        }
    }

    @Override
    public void onPlacementDismissed(DGAdPlacement p, DGAdInfo info) {
        DGAdLog.d("onPlacementDismissed:%s:%s", p.getPlacement(), info.getPlatformId());
        debugToast("关闭 %s,平台=%s,广告位=%s,级别=%s", info.getAdType(), info.getPlatform(), info.getPlatformId(), info.getGrade());

        if(mListener != null){
            mListener.onPlacementDismissed(p, info);
        }
    }

    @Override
    public void onPlacementFailedToShow(DGAdPlacement p, DGAdInfo info) {
        DGAdLog.d("onPlacementFailedToShow:%s:%s", p.getPlacement(), info.getPlatformId());
        if(mListener != null){
            mListener.onPlacementFailedToShow(p, info);
        }
    }

    @Override
    public void onRewardedVideoPlayCompleted(DGAdPlacement p, DGAdInfo info) {
        DGAdLog.e("onRewardedVideoPlayCompleted:%s:%s", p.getPlacement(), info.getPlatformId());
        debugToast("收到视频奖励:平台=%s,广告位=%s,,级别=%s", info.getPlatform(), info.getPlatformId(), info.getGrade());
        if(mListener != null){
            mListener.onRewardedVideoPlayCompleted(p, info);
        }
    }

    @Override
    public void onRewardedVideoDidFailToPlay(DGAdPlacement p, DGAdInfo info) {
        DGAdLog.e("onRewardedVideoDidFailToPlay:%s:%s", p.getPlacement(), info.getPlatformId());
        debugToast("奖励视频播放失败:平台=%s,广告位=%s,级别=%s", info.getPlatform(), info.getPlatformId(), info.getGrade());
        if(mListener != null){
            mListener.onRewardedVideoDidFailToPlay(p, info);
        }
    }

    /**
     * Losing the network pauses all placements even in the foreground. Regaining it resumes them
     * only in the foreground; in the background they stay paused until onResume finds a
     * connection.
     */
    @Override
    public void onNetworkStatusDidChange(NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.isConnected()) {
            if (!mEnterbackground) {
                resume();
            }
        } else {

            pause();
        }
    }

    /**
     * Does nothing while a timer is pending. When the timer fires it clears the field before
     * pausing, so a later call can create a new timer.
     */
    private void startEnterBackgroundTimer() {
        if (mEnterbackgroundTimer == null) {
            mEnterbackgroundTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    mEnterbackgroundTimer = null;
                    pause();
                }
            }, EnterBackgroundDelay, false);
            mEnterbackgroundTimer.scheduleNow();
        }
    }

    /**
     * Invalidates the pending timer and clears the field, so a later start creates a new one.
     */
    private void stopEnterBackgroundTimer() {
        if (mEnterbackgroundTimer != null) {
            mEnterbackgroundTimer.invalidate();
            mEnterbackgroundTimer = null;
        }
    }


}
