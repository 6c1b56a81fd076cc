/*
 * Runs as the single host activity that ties the game engine to the ad, analytics, billing, login
 * and sharing services, and answers the game's native calls through GameBaseHandlerInterface.
 * onCreate builds an ad layer over the content view, wires ADSupport to the main-thread handler,
 * the banner container and the listeners, and starts the ad-id, config and login callbacks that
 * drive the rest of start-up. Most ad methods forward to the ADSupport singleton and pause or
 * resume the other ad formats around full-screen or native ads. Events coming back from ADSupport
 * and MeltenoGameShow are relayed to the game through UnityMessenger, and lifecycle callbacks are
 * passed on to each service.
 */
package com.ixnotia.android.colorio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.GameBaseHandlerInterface;
import com.cocos2d.melteno.template.NativeHelper;
import com.cocos2d.melteno.template.PubShareService;
import com.cocos2d.melteno.template.SHNotification;
import com.cocos2d.melteno.template.SHUtil;
import com.cocos2d.melteno.template.UnityFB;
import com.cocos2d.melteno.template.UnityShare;
import com.cocos2d.melteno.template.UnityShareCallback;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.AppConfigListener;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.degoo.diguogameshow.MeltenoSta;
import com.degoo.diguogameshow.MeltenoStaListener;
import com.degoo.diguogameshow.FGAppItem;
import com.degoo.diguogameshow.FGHelper;
import com.degoo.diguogameshow.FGHelperDelegate;
import com.degoo.diguogameshow.FGOnDeviceIdsRead;
import com.melteno.billing.UnityIap;
import com.melteno.sdk.TA;
import com.melteno.sdk.TrackingUtils;
import com.melteno.sdk.XiaomiUnions;
import com.fenrezo.UnityMessenger;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.SetIPDialog;
import com.huoyu.taptomerge.mi.R;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.ADSupportListener;
import com.tinypiece.android.common.support.AdSupportListenerEx;
import com.tinypiece.android.common.support.UISupport;
import com.umeng.analytics.MobclickAgent;
import com.zenbevio.melteno.Permissions;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerNativeActivity extends Cocos2dxActivity implements GameBaseHandlerInterface, MeltenoStaListener, FGHelperDelegate
{
    /**
     * One-shot guard for loadEcpm, so that remote-config wiring and ADSupport.loadEcpm run at most
     * once per activity instance.
     */
    private boolean mInitedSdk = false;

    protected static final String Adjust_App_Token = "Adjust_App_Token";
    
    private static final  boolean AD_VIDEO_LOADING_OFF = true;

    /**
     * One-shot request set by setWillPausingAllAdsOnNativeShow. The next native-ad show also
     * pauses the stickee ad and then clears the flag.
     */
    protected boolean mWillPausingAllAdsOnNativeShow = false;
    /**
     * Set through setWillShowRewardInterstitial. When an interstitial is dismissed or closed while
     * this is true, the game gets videoDismiss(2) and the flag is cleared. Closing a rewarded
     * video clears it too.
     */
    protected boolean willShowRewardInterstitial = false;

    /**
     * Last token passed to setRewardVideoToken, kept alongside the copy sent to ADSupport.
     */
    protected String mVideoToken = null;

    private static final  boolean EVENT_LOAD_BANNER = false;
    private static final  boolean EVENT_LOAD_BBANNER = false;
    private static final  boolean EVENT_LOAD_INTERSTITIAL = false;
    private static final  boolean EVENT_LOAD_NATIVE = false;
    private static final  boolean EVENT_LOAD_REWARDEDVIDEO = false;

    protected void delayedShowNormalAlert(float delay)
    {

    }

    public static boolean isAlive(){
        return sAlive;
    }
    /**
     * Static flag: onCreate sets it to true and onDestroy sets it to false, so code without an
     * activity reference can check isAlive().
     */
    static boolean sAlive;
    //Handler
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Banner show/hide entry point for the game. The display time comes from AppConfig, and no
     * screen name or placement is passed. onCreate and onIabPurchaseFinished call it with visible
     * false to keep the banner hidden.
     */
    @Override
    public float showAD(boolean visible, boolean animation, int position)
    {
        float bannerShowTime = AppConfig.getHBannerShowTime();
        return showBanner(bannerShowTime, visible, animation, position, null, null);
    }

    @Override
    public float showBanner(float bannerShowTime, boolean visible, boolean animation, int position, String scrname, String plc) {
        return ADSupport.getInstance(this).showBanner(bannerShowTime, visible, animation, position, scrname, plc);
    }
    
    @Override
    public void pauseADBanner()
    {
        ADSupport.getInstance(this).pauseADBanner();
    }

    @Override
    public void resumeADBanner()
    {
        ADSupport.getInstance(this).resumeADBanner();
    }

    @Override
    public void startGAIScreenForApp(final String fa)
    {

    }

    @Override
    public void setADLayoutUp(boolean isUp)
    {
    }

    private RelativeLayout loadView;

    public void showChartboost(String placement) {
        
    }

    /**
     * The window feature and cutout settings are applied before super.onCreate, because Android
     * rejects requestWindowFeature once content has been set. After that the ad layer is built,
     * services are registered, and ad loading starts through onIP and the ad-id callback.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SHUtil.enableDisplayCutout(this, true);
        setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // Banner size uses the full screen width in dips and a fixed height of 92 dips. On a
        // 360-dip-wide screen, for example, this gives 360x92.
        int screenWidthDips = DGAdDips.screenWidthAsIntDips(this);
        int adHeightDips = 92;
        DGAdBannerView.setBannerSize(new Point(screenWidthDips, adHeightDips));

        sAlive = true;

        Utils.setActivity(UnityPlayerNativeActivity.this);
        MeltenoSta.setListener(this);

        // The ad layer is added to android.R.id.content after super.onCreate, so it sits above the
        // engine view that is already there.
        ViewGroup rootView = findViewById(android.R.id.content);
        UISupport.getInstance().setMainView(rootView);

        // unity view and ad banner container
        ViewGroup.LayoutParams layoutParamsFF =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout adRelativeLayout = new RelativeLayout(this);
        adRelativeLayout.setLayoutParams(layoutParamsFF);
        rootView.addView(adRelativeLayout);

        // The banner container is 320x50 dp and is lazily created (see getBannerADLayout). It is
        // nested in the full-screen layer, and the same instance is passed to ADSupport below.
        RelativeLayout adBannerContentLayout = getBannerADLayout();
        adRelativeLayout.addView(adBannerContentLayout);

        UnityGame.setUnityGameListener(new UnityGame.UnityGameListener() {
            @Override
            public void onGameEvent(String stringJson) {
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 100);
            }
        });

        PubShareService.getInstance().setGameHandler(this);
        UnityFB.getInstance().onCreate();

        SHNotification.createNotificationDefaultChannel(this);

        // ADSupport needs the main-thread handler, the banner container and the listener before
        // loadMeltenoGameShow and loadEcpm. Those may start ads that report back through these.
        ADSupport.getInstance(this).setGameHandle(mHandler);
        ADSupport.getInstance(this).setBannerContentLayout(adBannerContentLayout);
        ADSupport.getInstance(this).setADSupportListener(mADSupportListener);

        ADSupport.getInstance(this).setAdListener(new AdSupportListenerEx()
        {
            @Override
            public void onAdImpression(String format, ADSupport.AdInfo adInfo) {
                UnitySta.onAdImpressionEvent(adInfo, format);
            }

            @Override
            public void onAdRewarded(String format, ADSupport.AdInfo adInfo) {
                UnitySta.onAdRewarded(adInfo, format);
            }

            @Override
            public void onAdDidClick(String format, ADSupport.AdInfo adInfo) {
                UnitySta.onAdDidClick(adInfo, format);
            }

            @Override
            public void onAdDidDismiss(String format, ADSupport.AdInfo adInfo) {
                UnitySta.onAdDidDismiss(adInfo,format);
            }
        });

        ADSupport.getInstance(this).loadMeltenoGameShow(dgGameDelegate);
        // Debug mode for the game-show service follows the same DDJni.isTestOn("") switch that
        // also controls the test button at the end of onCreate.
        MeltenoGameShow.setDebug(DDJni.isTestOn(""));

        FGHelper.setDelegate(this);
        final UnityPlayerNativeActivity ctx = this;
        // The game-show service is started only after the advertising id has been read. Within the
        // callback, the id is stored only when it is non-null; the service is started and its
        // config cached either way. The metadata flags then decide whether automatic banner
        // spreading and the local interstitial cache are turned on.
        FGHelper.getGoogleAdId(UnityPlayerNativeActivity.this,  new FGOnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String adId) {
                if (adId != null) Utils.setPlayAdId(adId);
                MeltenoGameShow.start();
                MeltenoGameShow.cacheAppConfig();

                if (DGAdUtils.getMetaDataBoolean(ctx, "com.melteno.dcb.banner.on"))
                    ADSupport.getInstance(ctx).setAutoSpreadBanner(true);
                DGAdUtils.getMetaDataBoolean(ctx, "com.melteno.dcb.more.on");
                if (AppConfig.getIsLocalCBInterstititial() && DGAdUtils.getMetaDataBoolean(ctx, "com.melteno.dcb.interstitial.on"))
                MeltenoGameShow.cacheInterstitial();
            }
        });
        
        // Forces country code "CN" into ads and analytics at start-up. onIP also calls loadEcpm,
        // so this is the call that actually sets up ad loading.
        onIP("","CN", true);

        // The login runs at most once, guarded by isLogin, when the app config cache finishes,
        // whether it succeeded or not.
        AppConfig.setListener(new AppConfigListener() {
            @Override
            public void onCacheAppConfig(boolean success) {
                if (isLogin==false) {
                    XiaomiUnions.login(UnityPlayerNativeActivity.this);
                    isLogin = true;
                }
            }
        });

        // No-op at this point: the onIP call above has already set mInitedSdk, so loadEcpm returns
        // right away.
        loadEcpm();

        showAD(false, false, 0);

        UnityShare.sUnityShareCallback = new UnityShareCallback() {
            @Override
            public void onUnityShareResult(boolean success) {
                UnityMessenger.onUnityShareResult(success);
            }
        };

        // Attribution is forwarded only when Adjust already has one when the activity is created.
        AdjustAttribution adjustAttr = Adjust.getAttribution();
        if (adjustAttr != null) {
            TA.trackAttribution(adjustAttr);
        }

        // A successful login sets one of the two flags that startRequestPermission requires before
        // it will prompt.
        XiaomiUnions.setLoginListener(new XiaomiUnions.LoginListener() {
            @Override
            public void loginSuccess() {
                isLoginSuccess = true;
                startRequestPermission();
            }
        });

        if (DDJni.isTestOn("")) {
            createTest(adRelativeLayout);
        }
    }

    /**
     * Test-only overlay button, anchored bottom-right with 400 px bottom and 50 px right margins
     * (layout params are in pixels). Tapping it opens SetIPDialog.
     */
    private void createTest(RelativeLayout adRelativeLayout) {
        final TextView tv = new TextView(this);
        tv.setText("\u8bbe\u7f6eIP");
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.WHITE);
        tv.setPadding(20,20,20,20);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.bottomMargin = 400;
        rl.rightMargin = 50;
        tv.setLayoutParams(rl);
        adRelativeLayout.addView(tv);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetIPDialog.getInstance(UnityPlayerNativeActivity.this).show();
            }
        });
    }
    
    /**
     * Gates for startRequestPermission: both isLoginSuccess and isS3Success must be true. isLogin
     * only makes sure that XiaomiUnions.login is called at most once.
     */
    private boolean isLoginSuccess = false;
    private boolean isS3Success = false;
    private boolean isLogin = false;
    /**
     * Requests runtime permissions at most once per install, and only when both gate flags are
     * set. It then runs on the UI thread and checks that the remote "permissions_on" setting
     * (default false) is on and that the device is on API 23 or later.
     */
    private void startRequestPermission() {
        if (isLoginSuccess && isS3Success) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    String[] permissions = new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    };

                    boolean isPermission = AppConfig.getGameFunctionSetting(DGAdUtils.getActivity(), "permissions_on", false);
                    // The "AlreadyRequestPermissions" preference is written before the request is
                    // made. A user who declines is therefore never prompted again, even on a later
                    // launch.
                    if (!UserPrefs.getBoolForKey("AlreadyRequestPermissions", false) && isPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // All four permissions are requested together if any one of them is
                        // missing.
                        if (!Permissions.hasPermission(Manifest.permission.READ_PHONE_STATE) ||
                                !Permissions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                !Permissions.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                !Permissions.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            UserPrefs.setBoolForKey("AlreadyRequestPermissions", true);
                            Permissions.requestPermissions(permissions);
                        }
                    }
                }
            });
        }
    }

    private  RelativeLayout mADContentLayout = null;
    /**
     * Creates the banner container on first call and returns the same instance afterwards.
     * onCreate and ADSupport share it.
     */
    private RelativeLayout getBannerADLayout(){
        if(mADContentLayout == null)
        {
            mADContentLayout = new RelativeLayout(this);
            // Converts dips to pixels and truncates toward zero. At density 2.0, 320x50 dp becomes
            // 640x100 px; at 1.5 it becomes 480x75 px.
            int adWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
            int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);

            mADContentLayout.setLayoutParams(layoutParams);
        }
        return mADContentLayout;
    }

    public void hideSystemUI() {
        UISupport.getInstance().hideSystemUI();
    }

    /**
     * mHandler is bound to the main looper, so runnables posted here run on the UI thread whatever
     * thread calls this.
     */
    @Override
    public void loadHandlerPostMethod(final Runnable runnable)
    {
        mHandler.post(runnable);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        UnityIap.getInstance().onStart();
        hideSystemUI();
        ADSupport.getInstance(this).onStart();
    }

    /**
     * setIntent makes later getIntent calls return the new intent. ADSupport then sees the same
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        this.setIntent(intent);
        ADSupport.getInstance(this).onNewIntent(intent);
    }

    /**
     * Teardown order: the exit is tracked and ADSupport destroyed while the activity is still
     * valid, then sAlive is cleared, then super runs. The process is killed at the end, so static
     * state such as sAlive starts fresh on the next launch.
     */
    @Override
    protected void onDestroy()
    {
        TrackingUtils.exitApp();
        ADSupport.getInstance(this).onDestroy();
        sAlive = false;
        super.onDestroy();
        Cocos2dxHelper.terminateProcess();
        System.exit(0);
    }

    /**
     * Mirrors onResume. It marks the app paused, pauses analytics and ads, and suspends ADSupport.
     * It also calls SHNotification.switchNotification with true, where onResume passes false.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        Utils.setAppPaused(true);
        MobclickAgent.onPause(this);

        ADSupport.getInstance(this).onPause();
        // setSuspend(true) is never undone in onResume. Only ADSupport.onResume is called there.
        ADSupport.getInstance(this).setSuspend(true);

        MeltenoGameShow.onPause();
        UnityIap.getInstance().onPause();
        SHNotification.switchNotification(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Utils.setAppPaused(false);
        MobclickAgent.onResume(this);

        hideSystemUI();
        ADSupport.getInstance(this).onResume();

        MeltenoGameShow.onResume();
        UnityIap.getInstance().onResume();
        SHNotification.switchNotification(false);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        UnityIap.getInstance().onStop(); 
        ADSupport.getInstance(this).onStop();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }

    /**
     * Exit path used when the back press was not consumed. It records the process kill for
     * analytics, then hands the exit to XiaomiUnions.
     */
    public void _onBackPressed(){
        MobclickAgent.onKillProcess(this);
        XiaomiUnions.exitGame(UnityPlayerNativeActivity.this);	
    }
    
    /**
     * ADSupport gets the first chance to handle the press; when it returns true, for example with
     * an ad on screen, the game sees nothing. Otherwise the exit is posted to the main handler.
     */
    @Override
    public void onBackPressed()
    {
        if (ADSupport.getInstance(this).onBackPressed()) {
            Log.e("onBackPressed","onBackPressed11111");
            return;
        }
        Log.e("onBackPressed","onBackPressed");
        loadHandlerPostMethod(new Runnable(){
            @Override
            public void run()
            {
               Log.e("onBackPressed","onBackPressed22222");
               _onBackPressed();
            }
        }); //切换到主线程
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        ADSupport.getInstance(this).onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }


    /**
     * The Facebook helper sees the result before super and ADSupport, so its login or share flow
     * finishes first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        UnityFB.getInstance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        ADSupport.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setIsPlayingMiniGame(final boolean isPlaying)
    {
    }

    @Override
    public void loadAD()
    {
    }

    @Override
    public void onNetworkInfo(String arg)
    {

    }

    public int getPlatform()
    {
        return 2;
    }

    @Override
    public void initSdk()
    {
    }

    @Override
    public boolean isAndroid()
    {
        return true;
    }

    @Override
    public boolean isAmazon()
    {
        return false;
    }

	@Override
    public boolean showAdWithPlatforms(String tag, String placeholder, long delay) {
        return ADSupport.getInstance(this).showAdWithPlatforms(tag, placeholder, delay);
    }

    @Override
    public boolean hasAdWithPlatforms(String tag, long delay) {
        return ADSupport.getInstance(this).hasAdWithPlatforms(tag, delay);
    }

    @Override
    public boolean showGameInterstitialAd(String tag, String placeholder) {
        return ADSupport.getInstance(this).showGameInterstitialAd(tag, placeholder);
    }

    @Override
	public boolean isGameInterstitialAdReady(String tag) {
        return ADSupport.getInstance(this).isGameInterstitialAdReady(tag);
    }

	@Override
	public boolean showGameRewardedInterstitialAd() {
		return ADSupport.getInstance(this).showRewardedGameInterstitialAd();
	}

	@Override
	public boolean isGameRewardedInterstitialAdReady() {
		return ADSupport.getInstance(this).isGameRewardedInterstitialAdReady();
	}

    /**
     * An empty or null tag together with an empty or null placeholder means resume, not show. For
     * example, tag "" and placeholder null reaches resumeNativeAD(null). When either one is
     * non-empty, the native ad is shown and the banner and bbanner are paused.
     */
    @Override
    public void showNativeAD(String tag, String placeholder)
    {
        if((tag != null && !tag.isEmpty()) || (placeholder != null && !placeholder.isEmpty())) {
            // ADSupport takes the placeholder first and the tag second, the reverse of this
            // method's parameters.
            ADSupport.getInstance(this).showNativeAd(placeholder, tag);
            pauseADBanner();
            pauseBbanner();
            // Consumes the one-shot flag set by setWillPausingAllAdsOnNativeShow, so only this
            // show also pauses the stickee ad.
            if (mWillPausingAllAdsOnNativeShow) {
                pauseMCAdStickee();
                mWillPausingAllAdsOnNativeShow = false;
            }
        } else {
            resumeNativeAD(placeholder);
        }
    }

    /**
     * Same as the two-argument form, but first places the native ad in the given rectangle and
     * always shows it, without checking for empty strings.
     */
    @Override
    public void showNativeAD(String tag, float left, float top, float width, float height, final String placeholder)
    {
        ADSupport.getInstance(this).setNativeAdRect(left, top, width, height, true);

        ADSupport.getInstance(this).showNativeAd(placeholder, tag);

        pauseADBanner();
        pauseBbanner();
        if(mWillPausingAllAdsOnNativeShow) {
            pauseMCAdStickee();
            mWillPausingAllAdsOnNativeShow = false;
        }
    }

    @Override
    public boolean hasNativeAd()
    {
        return ADSupport.getInstance(this).hasNativeAd();
    }

    @Override
    public boolean hasAdMobNativeAd()
    {
        return ADSupport.getInstance(this).hasAdmobNativeAd();
    }

    @Override
    public void setNativeAdRect(float left, float top, float width, float height)
    {
        ADSupport.getInstance(this).setNativeAdRect(left, top, width, height, true);
    }

    public void resumeNativeAD()
    {
        ADSupport.getInstance(this).resumeNativeAd();
    }

    public void pauseNativeAD()
    {
        ADSupport.getInstance(this).pauseNativeAd();
    }

    public void resumeNativeAD(String placeholder)
    {
        ADSupport.getInstance(this).resumeNativeAd(placeholder);
    }

    /**
     * Undoes every pause that the native-show paths may apply, including the stickee resume,
     * whether or not the one-shot flag was used.
     */
    @Override
    public void hideNativeAD(boolean animated)
    {
        ADSupport.getInstance(this).hideNativeAd(animated);
        resumeADBanner();
        resumeBbanner();
        resumeMCAdStickee();
    }



    @Override
    public void doPresentAnimation(NativeHelper.NativeAnimation animation, long duration) {
        ADSupport.getInstance(this).doPresentAnimation(animation, duration);
    }

    /**
     * Takes effect at the next showNativeAD call, which clears it again.
     */
    @Override
    public void setWillPausingAllAdsOnNativeShow() {
        mWillPausingAllAdsOnNativeShow = true;
    }

    @Override
    public boolean isRewardVideoReady() {
        if (ADSupport.getInstance(this).isRewardVideoReady()) {
                return true;
        }

        return false;
    }

    /**
     * Does nothing when no video is ready; the game then gets no listener callbacks or
     * videoDismiss for this call.
     */
    @Override
    public void showRewardVideo() {
        if (ADSupport.getInstance(this).isRewardVideoReady()) {
            ADSupport.getInstance(this).showRewardVideo();
        }
    }

    @Override
    public void setRewardVideoToken(String token) {
        mVideoToken = token;

        ADSupport.getInstance(this).setRewardedVideoToken(token);
    }

    public void setWillShowRewardInterstitial(boolean willShow) {
        this.willShowRewardInterstitial = willShow;
    }

    /**
     * Tracks whether the current rewarded video finished. It is reset when a video is shown, set
     * on completion, and read and reset again on close.
     */
    private boolean mRewardedCompletedSuccess = false;

    /**
     * Relays ADSupport events to the game, resumes paused formats after full-screen ads, and turns
     * the rewarded-video sequence into a videoDismiss result.
     */
    private ADSupportListener mADSupportListener = new ADSupportListener()
    {

        @Override
        public void onAdMediationDidLaunch()
        {
        }

        @Override
        public void onBannerDidLoad(String adUnitId, String adFormat)
        {
        }

        @Override
        public void onBannerDidShow(String adUnitId, String adFormat)
        {
            UnityMessenger.onBannerShown(adUnitId, adFormat);
        }

        @Override
        public void onBannerDidClick(String adUnitId, String adFormat)
        {
            UnityMessenger.onBannerClicked(adUnitId, adFormat);
        }

        @Override
        public void onBbannerDidLoad(String adUnitId, String adFormat)
        {
        }

        @Override
        public void onBbannerDidShow(String adUnitId, String adFormat)
        {
            UnityMessenger.onBbannerShown(adUnitId, adFormat);
        }

        @Override
        public void onBbannerDidClick(String adUnitId, String adFormat)
        {
            UnityMessenger.onBbannerClicked(adUnitId, adFormat);
        }

        @Override
        public void onInterstitialDidLoad(String adUnitId, String adFormat)
        {
        }

        @Override
        public void onInterstitialDidShow(String adUnitId, String adFormat)
        {
            UnityMessenger.onInterstitialShown(adUnitId, adFormat);
        }

        // A click takes the user out of the interstitial, so the same resume steps run as on
        // dismiss.
        @Override
        public void onInterstitialDidClick(String adUnitId, String adFormat)
        {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            hideSystemUI();
            UnityMessenger.onInterstitialClicked(adUnitId, adFormat);
        }

        @Override
        public void onInterstitialDidDismiss(String adUnitId, String adFormat)
        {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            hideSystemUI();
            UnityMessenger.onInterstitialDismissed(adUnitId, adFormat);
            // Interstitials shown in place of a rewarded video report result 2 to the game once,
            // then the flag is cleared.
            if (willShowRewardInterstitial) {
                setWillShowRewardInterstitial(false);
                UnityMessenger.videoDismiss(2);
            }
        }

        @Override
        public void onVideoDidLoad(String adUnitId, String adFormat)
        {
        }

        // Reset here so that a completion left over from an earlier video can't count toward this
        // one.
        @Override
        public void onVideoDidShow(String adUnitId, String adFormat)
        {
            mRewardedCompletedSuccess = false;
            UnityMessenger.onRewardedVideoShown(adUnitId, adFormat);
        }

        @Override
        public void onVideoDidClick(String adUnitId, String adFormat)
        {
            UnityMessenger.onRewardedVideoClicked(adUnitId, adFormat);
        }

        // Result is 1 if onVideoDidComplete fired for this video and 0 otherwise; for example,
        // show then close without completion gives 0. The flag is cleared after this, so a second
        // close reports 0.
        @Override
        public void onVideoDidClose(String adUnitId, String adFormat)
        {
            hideSystemUI();
            setWillShowRewardInterstitial(false);
            UnityMessenger.onRewardedVideoDismissed(adUnitId, adFormat);
            if (mRewardedCompletedSuccess) {
                UnityMessenger.videoDismiss(1);
            } else {
                UnityMessenger.videoDismiss(0);
            }
            mRewardedCompletedSuccess = false;
        }

        @Override
        public void onVideoDidComplete(String adUnitId, String adFormat)
        {
            mRewardedCompletedSuccess = true;
            UnityMessenger.onRewardedVideoCompleted(adUnitId, adFormat);
        }

        // A failed playback is handled as a close with no completion, so the game still gets the
        // dismissed event and videoDismiss(0).
        @Override
        public void onVideoDidFailToPlay(String adUnitId, String adFormat)
        {
            mRewardedCompletedSuccess = false;
            onVideoDidClose(adUnitId, adFormat);
        }

        @Override
        public void onNativeDidLoad(String adUnitId, String adFormat)
        {
        }

        @Override
        public void onNativeDidShow(String adUnitId, String adFormat)
        {
            UnityMessenger.onNativeAdShown(adUnitId, adFormat);
        }

        @Override
        public void onNativeDidClick(String adUnitId, String adFormat)
        {
            UnityMessenger.onNativeAdClicked(adUnitId, adFormat);
        }

        @Override
        public void onExitDialogDidCancel()
        {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            resumeMCAdStickee();
        }

        // The pause dialog pauses every ad format, including the exit dialog.
        // onPauseDialogDidClose resumes all of them in the same order.
        @Override
        public void onPauseDialogDidShow()
        {
            pauseADBanner();
            pauseNativeAD();
            pauseBbanner();
            pauseMCAdStickee();
            pauseExitDialog();
        }

        @Override
        public void onPauseDialogDidClose()
        {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            resumeMCAdStickee();
            resumeExitDialog();
            UnityMessenger.onNativeXDismissed("");
        }

        @Override
        public void tapjoyContentIsReady()
        {
            UnityMessenger.tapjoyContentIsReady();
        }

        @Override
        public void addTapjoyCurrency(int amount)
        {
            UnityMessenger.addTapjoyCurrency(amount);
        }

    };

    public void pauseMCAdStickee() {

    }

    public void resumeMCAdStickee() {

    }

    public void pauseExitDialog() {
        ADSupport.getInstance(this).pauseExitDialog();
    }

    public void resumeExitDialog() {
        ADSupport.getInstance(this).resumeExitDialog();
    }

    public boolean hasTapjoyRewards() {
        return ADSupport.getInstance(this).hasTapjoyRewards();
    }

    public void showTapjoyRewards() {
        ADSupport.getInstance(this).showTapjoyRewards();
    }

    /**
     * Runs only on its first call; later calls return at once. It hands ad remote config over to
     * AppConfig game-function settings, then starts ADSupport's load.
     */
    @Override
    public void loadEcpm() {
        if(mInitedSdk){
            return;
        }
        mInitedSdk = true;
        DGAdRemoteConfig.getInstance().setListener(new DGAdRemoteConfig.Listener()
        {
            @Override
            public boolean getBoolForKey(String key, boolean defaultValue)
            {
                return AppConfig.getGameFunctionSettingBool(key, defaultValue);
            }

            // Integers are read as floats and cast, which truncates toward zero. A stored 2.9
            // returns 2, and -1.5 returns -1.
            @Override
            public int getIntForKey(String key, int defaultValue)
            {
                return (int)AppConfig.getGameFunctionSettingFloat(key, defaultValue);
            }

            // The default is narrowed to float before lookup and the result comes back as a float,
            // so a value like 0.1 returns slightly off in double precision.
            @Override
            public double getDoubleForKey(String key, double defaultValue)
            {
                return AppConfig.getGameFunctionSettingFloat(key, (float)defaultValue);
            }

            @Override
            public String getStringForKey(String key, String defaultValue)
            {
                return AppConfig.getGameFunctionSettingString(key, defaultValue);
            }
        });

        // The "ad" test switch only adds toast debugging; loading goes ahead either way.
        if (DDJni.isTestOn("ad")) {
            DGAdMediationManager.getInstance().enableToastDebug(true);
        }
        ADSupport.getInstance(this).loadEcpm();
    }

    /**
     * The purchase argument is not read; the decision comes from UnityIap.isIAPNoAD(). With no-ads
     * active, it hides the banner and the last shown bbanner, then sets the mediation no-ad
     * default.
     */
    @Override
    public void onIabPurchaseFinished(String purchase) {
        if (UnityIap.isIAPNoAD()) {
            showAD(false, false, 0);
            // mBbannerPlacement is null when no bbanner has been shown since the last hide-all, so
            // there is nothing to hide then.
            if (mBbannerPlacement != null) {
                hideBbanner(mBbannerPlacement, true);
            }
            DGAdMediationManager.getInstance().setNoAdDefault();

        }
    }

    public boolean hasBbanner(String bbannerId)
    {
        return ADSupport.getInstance(this).hasBbanner(bbannerId);
    }

    /**
     * Placement of the last bbanner shown, so onIabPurchaseFinished can hide it. A hide-all clears
     * it; a single hide leaves it as is.
     */
    private String mBbannerPlacement = null;
    public void showBbanner(String tag, String placeholder, Rect bbannerRect, boolean autoDiss) {
        mBbannerPlacement = placeholder;

        ADSupport.getInstance(this).showBbanner(tag, placeholder, bbannerRect, autoDiss);
    }

    @Override
    public void hideBbanner(final String placeholder, boolean isHideAll) {
        if(isHideAll)
        {
            mBbannerPlacement = null;
        }
        ADSupport.getInstance(this).hideBbanner(placeholder, isHideAll);
    }

    public void resumeBbanner(String tag, String placeholder) {
        ADSupport.getInstance(this).resumeBbanner(tag, placeholder);
    }
    
    public void pauseBbanner() {
        ADSupport.getInstance(this).pauseBbanner();
    }

    public void resumeBbanner() {
        ADSupport.getInstance(this).resumeBbanner();
    }

    /**
     * The positive button sends onAppQuit to the game. A null negative listener just dismisses the
     * dialog.
     */
    public void showExitConfirmDlg() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
        alertBuilder.setTitle(R.string.app_name)
            .setMessage(R.string.dlg_exit_title)
            .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UnityMessenger.onAppQuit();
                }
            })
            .setNegativeButton(R.string.dlg_cancel, null)
            .show();
    }

    @Override
    public boolean hasMeltenoInterstitial() {
        return ADSupport.getInstance(this).hasMeltenoInterstitial();
    }

    @Override
    public void showMeltenoInterstitial(String placeholder) {
        ADSupport.getInstance(this).showMeltenoInterstitial(placeholder);
    }

    @Override
    public boolean hasNativeAdX() {
        return ADSupport.getInstance(this).hasNativeAdX();
    }

    /**
     * Every other ad format is paused before the full-screen native ad is shown. Nothing in this
     * method resumes them.
     */
    @Override
    public void showNativeAdX(String placeholder, String tag, int position) {
        pauseADBanner();
        pauseNativeAD();
        pauseBbanner();
        pauseMCAdStickee();

        ADSupport.getInstance(this).showNativeAdX(placeholder, tag, position);
    }

    /**
     * The ip and force arguments are not read. Country code is set in ads and analytics only when
     * it is non-empty. Auto-tracking and loadEcpm run on every call, and loadEcpm does real work
     * only on its first call.
     */
    @Override
    public void onIP(String ip, String countryCode, boolean force) {
        if (!TextUtils.isEmpty(countryCode)) {
            DGAdUtils.setCountryCode(countryCode);
            UnitySta.setCountryCode(countryCode);
            JSONObject properties = new JSONObject();
            // put with a non-null key and a String value does not throw here, so an empty catch
            // leaves properties unchanged at worst.
            try {
                properties.put("country_code", countryCode);
            } catch (JSONException exc) {}
            TA._setSuperProperties(properties);
        }
        TA.enableAutoTrack();
        loadEcpm();
    }

    /**
     * Returns "" instead of null while Adjust has no device id yet, so callers can use the result
     * without a null check.
     */
    @Override
    public String getAdjustId() {
        String adjustId = Adjust.getAdid();
        if (adjustId != null) return adjustId;
        return "";
    }

    /**
     * Runs the runnable on the engine's GL thread, unlike loadHandlerPostMethod, which uses the UI
     * thread.
     */
    @Override
    public void runOnGameThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }

    @Override
    public void saveAssetsFileToSD(String assetsPath) {
    }

    /**
     * Handles MeltenoGameShow callbacks. Show decisions always return true. Most game
     * notifications are posted to the UI thread, and house-ad banners and interstitials send
     * impression or click tracking through UnityAdjust.
     */
    private MeltenoGameShowDelegate dgGameDelegate = new MeltenoGameShowDelegate() {
        @Override
        public boolean shouldDisplayInterstitial() {
            return true;
        }

        @Override
        public void didReciveError(String placement, String code, String msg) {

        }

        @Override
        public void didCacheAlertData() {
        }

        @Override
        public void didDisplayAlert(String placement) {
        }

        @Override
        public void didClickAlert(String placement) {
        }

        @Override
        public boolean shouldDisplayMore() {
            return true;
        }

        @Override
        public void didClickMore(String placement) {
        }

        // The limit and cache parameters are effectively final, so the runnable can capture them.
        @Override
        public void didRefreshMore(long limit, long cache) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.moreDidRefresh(limit, cache);
                }
            });
        }

        @Override
        public void didDisplayMore(String placement) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.moreDidShow(placement);
                }
            });
        }

        @Override
        public void didClickStickee(String placement) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.stickeeDidClick(placement);
                }
            });
        }

        @Override
        public void didDisplayStickee(String placement) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.stickeeDidShow(placement);
                }
            });
        }

        @Override
        public void didHideBanner(String placement) {

        }

        // Impressions use the view-impression URL template and clicks use the click template. Both
        // need a non-null item with a non-empty adjust_tracker; otherwise nothing is tracked.
        @Override
        public void didDisplayBanner(String placement, FGAppItem appItem) {
            if (appItem == null) return;
            if (appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                UnityAdjust.adjustTrackUrl(
                        "https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",
                        appItem.adjust_tracker, getPackageName(), "banner", appItem.adjust_creative);
            }
        }

        @Override
        public void didClickBanner(String placement, FGAppItem appItem) {
            if (appItem == null) return;
            if (appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                UnityAdjust.adjustTrackUrl(
                        "https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",
                        appItem.adjust_tracker, getPackageName(), "banner", appItem.adjust_creative);
            }
        }

        @Override
        public void didDisplayNative(String placement) {
        }

        @Override
        public void didClickNative(String placement) {
        }

        @Override
        public void didHideNative(String placement) {
        }

        // Unlike most callbacks here, the game is notified directly on the calling thread, and
        // before the null item check, so it is told even when appItem is null.
        @Override
        public void didDisplayInterstitial(final String placement, final FGAppItem appItem) {
            UnityMessenger.interstitialDidShow(placement);

            if (appItem == null) return;
            if (appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                UnityAdjust.adjustTrackUrl(
                        "https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",
                        appItem.adjust_tracker, getPackageName(), "interstitial", appItem.adjust_creative);
            }
        }

        // Same reward-interstitial handling as onInterstitialDidDismiss, for house interstitials:
        // if a reward interstitial was pending, the game gets videoDismiss(2) and the flag is
        // cleared.
        @Override
        public void didCloseInterstitial() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.interstitialDidClose("");
                    if (willShowRewardInterstitial) {
                        setWillShowRewardInterstitial(false);
                        UnityMessenger.videoDismiss(2);
                    }
                }
            });
        }

        // As with display, the game is notified before the null check, and only click tracking
        // depends on appItem.
        @Override
        public void didClickInterstitial(final String placement, final FGAppItem appItem) {
            UnityMessenger.interstitialDidClick(placement);

            if (appItem == null) return;
            if (appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                UnityAdjust.adjustTrackUrl(
                        "https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",
                        appItem.adjust_tracker, getPackageName(), "interstitial", appItem.adjust_creative);
            }
        }

        // Forwards the launcher type as given, posted to the UI thread.
        @Override
        public void didDisplayStartInterstitial(final String launcher_type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.startInterstitialDidShow(launcher_type);
                }
            });
        }

        @Override
        public void didClickStartInterstitial(final String launcher_type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.startInterstitialDidClick(launcher_type);
                }
            });
        }
    };

}
