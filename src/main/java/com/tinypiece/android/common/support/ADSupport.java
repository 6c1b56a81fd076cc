package com.tinypiece.android.common.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.cocos2d.melteno.template.NativeHelper;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdNativeHelper;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.melteno.billing.UnityIap;

/**
 * The ad hub between the game host activity and the mediation: drives the config's fixed
 * placements and turns the mediation's events into ADSupportListener / AdSupportListenerEx calls.
 */
public class ADSupport {
    /**
     * These names must match placement names in the mediation config, because every lookup, token
     * and show below goes through them.
     */
    public static final String BANNER = "banner_0";
    public static final String FULLSCREEN = "fullscreen_0";
    public static final String REWARDED = "rewardedvideo_0";

    private static ADSupport sInstance;

    private final Activity mActivity;
    private Handler mGameHandler;
    private RelativeLayout mBannerContentLayout;
    private ADSupportListener mListener;
    private AdSupportListenerEx mAdListener;
    private boolean mAutoSpreadBanner = false;
    private boolean mNativeShown = false;

    /**
     * Bound to the activity passed in; a new activity gets a fresh hub.
     */
    public static synchronized ADSupport getInstance(Context context) {
        // Compared by identity, so a recreated activity replaces the hub and drops the handler,
        // layout and listeners set on the old one. A Context that is not an Activity fails the
        // cast.
        if (sInstance == null || sInstance.mActivity != context) {
            sInstance = new ADSupport((Activity) context);
        }
        return sInstance;
    }

    private ADSupport(Activity activity) {
        mActivity = activity;
    }

    private DGAdMediationManager mgr() {
        return DGAdMediationManager.getInstance();
    }

    public void setGameHandle(Handler handler) {
        mGameHandler = handler;
    }

    public void setBannerContentLayout(RelativeLayout layout) {
        mBannerContentLayout = layout;
    }

    public void setADSupportListener(ADSupportListener listener) {
        mListener = listener;
    }

    public void setAdListener(AdSupportListenerEx listener) {
        mAdListener = listener;
    }

    public void loadMeltenoGameShow(MeltenoGameShowDelegate delegate) {
        MeltenoGameShow.setDelegate(delegate);
    }

    /**
     * Starts the mediation on the activity. The ads go over the activity's ad container (the
     * banner layout's parent). A no-ads purchase already made disables its placements at launch.
     */
    public void loadEcpm() {
        DGAdMediationManager mgr = mgr();
        // The listener and the no-ads default are set before onCreate starts the mediation, so
        // events raised while it starts already reach this hub.
        mgr.setListener(mMediationListener);
        if (UnityIap.isIAPNoAD()) {
            mgr.setNoAdDefault();
        }
        // Uses the banner layout's parent only when that parent is a View. Without a layout or a
        // parent, the activity's content frame is used.
        View content = mBannerContentLayout != null && mBannerContentLayout.getParent() instanceof View
                ? (View) mBannerContentLayout.getParent() : mActivity.findViewById(android.R.id.content);
        mgr.setContentView(content);
        mgr.onCreate(mActivity, null);
    }

    // ---- banner ----

    /**
     * Shows (at the top for position 1, else at the bottom) or hides the banner. Returns the
     * banner height in pixels when asked to show, 0 when hidden.
     */
    public float showBanner(float bannerShowTime, boolean visible, boolean animation, int position, String scrname, String plc) {
        if (!visible) {
            mgr().hidePlacement(BANNER);
            return 0f;
        }
        // A null plc keeps the token set by an earlier call.
        if (plc != null) {
            mgr().setToken(BANNER, plc);
        }
        mgr().showBanner(BANNER, position == 1, animation);
        return DGAdBannerView.getBannerHeightInPixels();
    }

    public void pauseADBanner() {
        mgr().pauseRefreshTimer(BANNER);
    }

    public void resumeADBanner() {
        mgr().resumeRefreshTimer(BANNER);
    }

    public void setAutoSpreadBanner(boolean auto) {
        mAutoSpreadBanner = auto;
    }

    // ---- bbanner: shown only when the config has a Bbanner placement ----

    private String bbanner() {
        // Found by ad type, so the Bbanner placement's name comes from the config and not from a
        // constant here.
        DGAdPlacement p = mgr().getPlacement(DGAdType.Bbanner);
        return p != null ? p.getPlacement() : null;
    }

    public boolean hasBbanner(String bbannerId) {
        DGAdPlacement p = mgr().getPlacement(DGAdType.Bbanner);
        // False when the config has no Bbanner placement, when it is disabled, or when nothing is
        // cached.
        return p != null && p.isEnabled() && p.hasCached();
    }

    public void showBbanner(String tag, String placeholder, Rect rect, boolean autoDiss) {
        String name = bbanner();
        // Without a Bbanner placement or a rect, the call does nothing.
        if (name != null && rect != null) {
            // report reads the token when each event arrives, so the token must be set before the
            // ad can raise any event.
            mgr().setToken(name, placeholder);
            mgr().showBbanner(name, rect, false);
        }
    }

    public void hideBbanner(String placeholder, boolean isHideAll) {
        String name = bbanner();
        if (name != null) {
            mgr().hideBbanner(name, isHideAll);
        }
    }

    public void pauseBbanner() {
        String name = bbanner();
        if (name != null) {
            mgr().pauseRefreshTimer(name);
        }
    }

    public void resumeBbanner() {
        String name = bbanner();
        if (name != null) {
            mgr().resumeRefreshTimer(name);
        }
    }

    public void resumeBbanner(String tag, String placeholder) {
        String name = bbanner();
        if (name != null) {
            mgr().resumeBbanner(name, placeholder);
        }
    }

    // ---- native: shown only when the native placement has an ad ----

    public void showNativeAd(String placeholder, String tag) {
        // mNativeShown turns true only when an ad exists, so pause and resume act only on an ad
        // that was really shown.
        if (DGAdNativeHelper.hasNativeAd()) {
            mNativeShown = true;
            DGAdNativeHelper.showNativeAd(true, DGAdNativeHelper.nativeTheme, placeholder);
        }
    }

    public void hideNativeAd(boolean animated) {
        // Cleared before hiding, so a later resumeNativeAd shows nothing until showNativeAd
        // succeeds again.
        mNativeShown = false;
        DGAdNativeHelper.hideNativeAd(true);
    }

    public void pauseNativeAd() {
        // Hides the ad without clearing mNativeShown, so resumeNativeAd shows it again.
        if (mNativeShown) {
            DGAdNativeHelper.hideNativeAd(false);
        }
    }

    public void resumeNativeAd() {
        resumeNativeAd(null);
    }

    public void resumeNativeAd(String placeholder) {
        if (mNativeShown) {
            DGAdNativeHelper.showNativeAd(true, "", placeholder);
        }
    }

    public void setNativeAdRect(float left, float top, float width, float height, boolean isBottom) {
        DGAdNativeHelper.setNativeAdRect(left, top, width, height, isBottom);
    }

    public boolean hasNativeAd() {
        return DGAdNativeHelper.hasNativeAd();
    }

    /** This build carries no AdMob. */
    public boolean hasAdmobNativeAd() {
        return false;
    }

    public void doPresentAnimation(NativeHelper.NativeAnimation animation, long duration) {
        DGAdNativeHelper.doPresentAnimation(animation.ordinal(), duration);
    }

    /** No native X source in this build. */
    public boolean hasNativeAdX() {
        return false;
    }

    /** Nothing to show: the listener hears at once that the dialog closed, so what was paused resumes. */
    public void showNativeAdX(String placeholder, String tag, int position) {
        // Posted like the mediation events, so the listener hears it on the game handler's thread
        // when a handler is set.
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onPauseDialogDidClose();
            }
        });
    }

    // ---- interstitial ----

    private boolean fullscreenEnabled() {
        // A missing placement counts as disabled. A no-ads purchase disables it at launch.
        DGAdPlacement p = mgr().getPlacement(FULLSCREEN);
        return p != null && p.isEnabled();
    }

    public boolean isGameInterstitialAdReady(String tag) {
        // Both checks pass before showGameInterstitialAd sets a token or shows anything, so a
        // false return means nothing was shown.
        return fullscreenEnabled() && mgr().hasCached(FULLSCREEN);
    }

    public boolean showGameInterstitialAd(String tag, String placeholder) {
        if (!isGameInterstitialAdReady(tag)) {
            return false;
        }
        mgr().setToken(FULLSCREEN, placeholder);
        mgr().showPlacement(FULLSCREEN);
        return true;
    }

    public boolean hasAdWithPlatforms(String tag, long delay) {
        return fullscreenEnabled() && mgr().hasCacheByPlatforms(FULLSCREEN, delay);
    }

    public boolean showAdWithPlatforms(String tag, String placeholder, long delay) {
        if (!hasAdWithPlatforms(tag, delay)) {
            return false;
        }
        mgr().setToken(FULLSCREEN, placeholder);
        mgr().showPlacementByPlatforms(FULLSCREEN, delay);
        return true;
    }

    /**
     * The interstitial shown in place of a reward video: a reward, so a no-ads purchase does not
     * stop it.
     */
    public boolean isGameRewardedInterstitialAdReady() {
        // Checks only the cache, not fullscreenEnabled(), so this still shows after a no-ads
        // purchase.
        return mgr().hasCached(FULLSCREEN);
    }

    public boolean showRewardedGameInterstitialAd() {
        if (!isGameRewardedInterstitialAdReady()) {
            return false;
        }
        // No token is set here, so events carry whichever token the fullscreen placement got last.
        mgr().showPlacement(FULLSCREEN);
        return true;
    }

    public boolean hasMeltenoInterstitial() {
        return MeltenoGameShow.hasInterstitial();
    }

    public void showMeltenoInterstitial(String placeholder) {
        MeltenoGameShow.showInterstitial(placeholder);
    }

    // ---- rewarded video ----

    public boolean isRewardVideoReady() {
        return mgr().hasCached(REWARDED);
    }

    public void showRewardVideo() {
        mgr().showPlacement(REWARDED);
    }

    public void setRewardedVideoToken(String token) {
        mgr().setToken(REWARDED, token);
    }

    /** No Tapjoy in this build. */
    public boolean hasTapjoyRewards() {
        return false;
    }

    public void showTapjoyRewards() {
    }

    // ---- dialogs and lifecycle ----

    /** The hub shows no exit dialog of its own in this build. */
    public void pauseExitDialog() {
    }

    public void resumeExitDialog() {
    }

    /**
     * Suspending pauses every placement; the mediation's onResume resumes them.
     */
    public void setSuspend(boolean suspend) {
        if (suspend) {
            mgr().pause();
        } else {
            mgr().resume();
        }
    }

    public void onStart() {
        mgr().onStart(mActivity);
    }

    public void onRestart() {
        mgr().onRestart(mActivity);
    }

    public void onResume() {
        mgr().onResume(mActivity);
    }

    public void onPause() {
        mgr().onPause(mActivity);
    }

    public void onStop() {
        mgr().onStop(mActivity);
    }

    public void onDestroy() {
        mgr().onDestroy(mActivity);
    }

    /** The mediation takes no intents or activity results. */
    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onBackPressed() {
        return mgr().onBackPressed(mActivity);
    }

    // ---- mediation events ----

    private static final int LOAD = 0, SHOW = 1, CLICK = 2, DISMISS = 3, COMPLETE = 4, FAIL = 5;

    /**
     * With a handler, listeners run later on its thread. Without one, they run at once on the
     * mediation's calling thread.
     */
    private void post(Runnable r) {
        if (mGameHandler != null) {
            mGameHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Sends one event to the ADSupportListener by the placement's ad type, with the placement's
     * current token and the ad type, and (when ex is given) to the AdSupportListenerEx.
     */
    private void report(final int event, final DGAdPlacement p, final DGAdInfo info, final int ex) {
        // The type and token are read when the event arrives, before posting, so a setToken after
        // the event does not change what the listener gets. No token gives "".
        final DGAdType type = p.getAdtype();
        final String token = mgr().getToken(p.getPlacement());
        final String id = token != null ? token : "";
        // String.valueOf gives "null" for a null type. That matches no branch below, so only the
        // Ex listener can hear such an event.
        final String format = String.valueOf(type);
        post(new Runnable() {
            @Override
            public void run() {
                ADSupportListener l = mListener;
                if (l != null) {
                    // Hbanner reports through the banner callbacks. An event a type has no
                    // callback for, such as a banner dismiss, is dropped.
                    if (type == DGAdType.Banner || type == DGAdType.Hbanner) {
                        if (event == LOAD) l.onBannerDidLoad(id, format);
                        else if (event == SHOW) l.onBannerDidShow(id, format);
                        else if (event == CLICK) l.onBannerDidClick(id, format);
                    } else if (type == DGAdType.Bbanner) {
                        if (event == LOAD) l.onBbannerDidLoad(id, format);
                        else if (event == SHOW) l.onBbannerDidShow(id, format);
                        else if (event == CLICK) l.onBbannerDidClick(id, format);
                    } else if (type == DGAdType.Interstitial) {
                        if (event == LOAD) l.onInterstitialDidLoad(id, format);
                        else if (event == SHOW) l.onInterstitialDidShow(id, format);
                        else if (event == CLICK) l.onInterstitialDidClick(id, format);
                        else if (event == DISMISS) l.onInterstitialDidDismiss(id, format);
                    } else if (type == DGAdType.RewardedVideo) {
                        if (event == LOAD) l.onVideoDidLoad(id, format);
                        else if (event == SHOW) l.onVideoDidShow(id, format);
                        else if (event == CLICK) l.onVideoDidClick(id, format);
                        else if (event == DISMISS) l.onVideoDidClose(id, format);
                        else if (event == COMPLETE) l.onVideoDidComplete(id, format);
                        else if (event == FAIL) l.onVideoDidFailToPlay(id, format);
                    } else if (type == DGAdType.Native) {
                        if (event == LOAD) l.onNativeDidLoad(id, format);
                        else if (event == SHOW) l.onNativeDidShow(id, format);
                        else if (event == CLICK) l.onNativeDidClick(id, format);
                    }
                }
                AdSupportListenerEx lx = mAdListener;
                // ex is -1 for load and failure events, so the Ex listener never hears those. It
                // also hears nothing when the mediation gives no info.
                if (lx != null && info != null) {
                    // A fresh wrapper is made per event, reading the DGAdInfo it was given.
                    AdInfo adInfo = new AdInfo(info);
                    if (ex == SHOW) lx.onAdImpression(format, adInfo);
                    else if (ex == COMPLETE) lx.onAdRewarded(format, adInfo);
                    else if (ex == CLICK) lx.onAdDidClick(format, adInfo);
                    else if (ex == DISMISS) lx.onAdDidDismiss(format, adInfo);
                }
            }
        });
    }

    private final DGAdMediationManager.DGAdMediationManagerListener mMediationListener =
            new DGAdMediationManager.DGAdMediationManagerListener() {
        @Override
        public void onAdMediationDidLaunch() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onAdMediationDidLaunch();
                }
            });
        }

        @Override
        public void onPlacementFilled(DGAdPlacement p, DGAdInfo info) {
            report(LOAD, p, info, -1);
        }

        @Override
        public void onPlacementImpression(DGAdPlacement p, DGAdInfo info, Object data) {
            report(SHOW, p, info, SHOW);
        }

        @Override
        public void onPlacementClick(DGAdPlacement p, DGAdInfo info, Object data) {
            report(CLICK, p, info, CLICK);
        }

        @Override
        public void onPlacementDismissed(DGAdPlacement p, DGAdInfo info) {
            report(DISMISS, p, info, DISMISS);
        }

        @Override
        public void onPlacementFailedToShow(DGAdPlacement p, DGAdInfo info) {
            // Failed-to-show and failed-to-play both become FAIL, and only the rewarded video
            // branch has a failure callback, so other types drop it.
            report(FAIL, p, info, -1);
        }

        @Override
        public void onRewardedVideoPlayCompleted(DGAdPlacement p, DGAdInfo info) {
            report(COMPLETE, p, info, COMPLETE);
        }

        @Override
        public void onRewardedVideoDidFailToPlay(DGAdPlacement p, DGAdInfo info) {
            report(FAIL, p, info, -1);
        }

        // Banner refresh results reach neither listener.
        @Override
        public void onBannerDidRefresh(DGAdPlacement p, String token) {
        }

        @Override
        public void onBannerDidFailToRefresh(DGAdPlacement p, String token) {
        }
    };

    /**
     * What analytics read of one shown ad, read from the mediation's DGAdInfo.
     */
    public static class AdInfo {
        /**
         * Held, not copied, so every getter reads the mediation's object at call time.
         */
        private final DGAdInfo mInfo;

        public AdInfo(DGAdInfo info) {
            mInfo = info;
        }

        public String getAdType() {
            return String.valueOf(mInfo.getAdType());
        }

        public String getPlatform() {
            return String.valueOf(mInfo.getPlatform());
        }

        /** The network's unit id of the placement. */
        public String getUnitId() {
            return mInfo.getPlatformId();
        }

        public String getNetworkPlacementId() {
            return mInfo.getNetworkPlacementId();
        }

        public String getTransactionId() {
            return mInfo.getTransactionId();
        }

        /**
         * UnityAdjust treats this as the price per thousand impressions and divides it by 1000.
         */
        public double getPrice() {
            return mInfo.getPrice();
        }

        public String getCurrency() {
            return mInfo.getCurrency();
        }

        public boolean getIsSubs() {
            return mInfo.getIsSubs();
        }

        public boolean isBanner() {
            return mInfo.getAdType().isBanner();
        }

        public boolean isInterstitialAd() {
            return mInfo.getAdType() == DGAdType.Interstitial;
        }

        public boolean isRewardedAd() {
            return mInfo.getAdType() == DGAdType.RewardedVideo;
        }

        public boolean isFullScreenAd() {
            return mInfo.getAdType().isFullScreenAd();
        }

        public boolean isHighGradeAd() {
            return mInfo.getGrade() == DGAdCacheGroupGrade.High;
        }

        public boolean isFacebookAd() {
            return mInfo.getPlatform() == DGAdPlatform.Facebook;
        }
    }
}
