/*
 * Starts the app: it loads the native library, hands the application context to the helper SDKs
 * and, only when XiaomiUnions reports consent, starts analytics, attribution, remote config, crash
 * reporting and Firebase through initSdk. As the UnitySta listener it receives ad and purchase
 * events. It forwards ad revenue to Adjust and Firebase, full-screen ad revenue to TA, and
 * purchase revenue to Adjust. The kvs map is shared state: full-screen ad callbacks write the
 * current ad into it, and the crash handler returns it as extra data on every report. UserPrefs
 * keeps one-time flags across launches, such as the day-one stay event and the last TA login id.
 */
package com.ixnotia.android.colorio;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.UnityFirebase;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.Extension;
import com.degoo.diguogameshow.FGHelper;
import com.melteno.sdk.TA;
import com.melteno.sdk.TrackingUtils;
import com.melteno.sdk.XiaomiUnions;
import com.fenrezo.UnityMessenger;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tinypiece.android.common.support.ADSupport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.commonsdk.UMConfigure;
import com.zenbevio.melteno.ABTest;
import com.zenbevio.melteno.UnityActivityLifecycleCallbacks;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.IUnitySkuDetails;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalApplication extends Application implements UnitySta.Listener {

    /**
     * Meta-data key names, not the values; the values are read from the manifest at init time.
     */
    private static final String BUGLY_APPID = "BUGLY_APPID";
    private static final String UMENG_APPKEY = "UMENG_APPKEY";
    /**
     * Crash-report extras. It exists from the start, so ad callbacks that fire before initSdk can
     * record into it; initBugly starts it afresh.
     */
    private LinkedHashMap<String, String> kvs = new LinkedHashMap<>();
    /**
     * Meta-data keys for the Adjust token and the five parts of the app secret; the secret is
     * applied only when all five parts are present.
     */
    protected static final String Adjust_App_Token = "Adjust_App_Token";
    protected static final String Adjust_App_SecretId = "Adjust_App_SecretId";
    protected static final String Adjust_App_SecretInfo1 = "Adjust_App_SecretInfo1";
    protected static final String Adjust_App_SecretInfo2 = "Adjust_App_SecretInfo2";
    protected static final String Adjust_App_SecretInfo3 = "Adjust_App_SecretInfo3";
    protected static final String Adjust_App_SecretInfo4 = "Adjust_App_SecretInfo4";
    /**
     * Meta-data key whose value is the Adjust event token sent once on the first day after
     * activation.
     */
    public static final String k_event_adjust_stay1 = "com.melteno.adjust.event.adjust_stay1";
    public static final String k_event_adjust_install_xiaomi = "com.melteno.adjust.event.xiaomi";
    /**
     * UserPrefs key of the flag that keeps the stay event to a single send per install.
     */
    private static String send_stay = "SEND_STAY";
    private static String send_install = "SEND_INSTALL";

    public static String RealNameSuccess = "RealName_Success";

    @Override
    public void onCreate() {
        super.onCreate();

        // Loaded before any other startup work, so the native code is in place before the SDKs and
        // helpers below run.
        System.loadLibrary("cocos2dcpp");

        DGAdSetting.setExceptionHandler(new DGAdSetting.ExceptionHandler() {
            @Override
            public void onException(Throwable e) {
                try {
                    // Ad mediation errors caught elsewhere are posted to crash reporting; a
                    // failure while posting is swallowed so the handler never throws back into the
                    // ad code.
                    CrashReport.postCatchedException(e);
                } catch (Exception e2) {

                }
            }

            @Override
            public String onDecryptString(String str) {
                return Extension.decrypt(str);
            }
        });

        // Contexts and the UnitySta listener are set before onAppOpen and the SDK setup, which run
        // after them.
        FGHelper.setContext(this);
        MeltenoGameShow.setContext(this);
        DGAdUtils.setContext(this);
        Utils.setContext(this);
        UnitySta.setListener(this);

        UnitySta.onAppOpen();

        UnityGame.setContext(this, UnityPlayerNativeActivity.class.getName());

        XiaomiUnions.requestCityName();
        // The device identifier SDK starts only with consent; any exception it throws is ignored
        // and FGHelper then gets no OAID.
        if (XiaomiUnions.isConsent()) {
            try {
                MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean b, IdSupplier idSupplier) {
                        // The OAID is stored through FGHelper's IDFA setter.
                        FGHelper.setIDFA(idSupplier.getOAID());
                    }
                });
            } catch (Exception e) {

            }
        }

        TrackingUtils.setListener(new TrackingUtils.LoginSuccessBusinessListener() {
            @Override
            public void onLoginSuccessBusiness(JSONObject props) {
                if (props != null) {
                    String reyun_id = props.optString("reyun_id", "");
                    String last_reyun_id = UserPrefs.getStringForKey("reyun_id", "");
                    // Only a non-empty id that differs from the stored one is sent, and it is then
                    // saved. For example, a stored "" and a new "r1" sends; a later login with
                    // "r1" is skipped.
                    if (!TextUtils.isEmpty(reyun_id) && !last_reyun_id.equals(reyun_id)) {
                        //只有生效的注册后TA登陆才调用
                        TA._userSetOnce(props);
                        UserPrefs.setStringForKey("reyun_id", reyun_id);
                    }
                }
            }
        });

        // Without consent, none of the tracking SDKs start at launch.
        if (XiaomiUnions.isConsent()) {
            initSdk(false);
        }
    }

    @Override
    public void onAdImpression(ADSupport.AdInfo info, String format) {
        // Rewarded ads are left out here because onAdRewarded reports their revenue, so a rewarded
        // ad counts revenue only when the reward is granted.
        if (!info.isRewardedAd()) {
            onAdRevenue(info);
            TrackingUtils.getInstance().setAdShow(info);
        }

        // Both the last and the playing sets get the same values, so a crash during a full-screen
        // ad reports which ad, network and placement were on screen.
        if (info.isFullScreenAd()) {
            kvs.put("last_ad_type", info.getAdType());
            kvs.put("last_ad_id", info.getTransactionId());
            kvs.put("last_ad_network", info.getPlatform());
            kvs.put("last_ad_network_placement", info.getNetworkPlacementId());

            kvs.put("playing_ad_type", info.getAdType());
            kvs.put("playing_ad_id", info.getTransactionId());
            kvs.put("playing_ad_network", info.getPlatform());
            kvs.put("playing_ad_network_placement", info.getNetworkPlacementId());
        }

        // TA gets revenue for every full-screen ad, rewarded or not, at impression time.
        if (info.isFullScreenAd()) {
            TA.trackAdRevenue(info);
        }

    }

    @Override
    public void onAdRewarded(ADSupport.AdInfo info, String format) {
        onAdRevenue(info);
        TrackingUtils.getInstance().setAdShow(info);
    }

    @Override
    public void onAdDidClick(ADSupport.AdInfo info, String format) {
        TrackingUtils.getInstance().setAdClick(info);
    }

    @Override
    public void onAdDidDismiss(ADSupport.AdInfo info, String format) {
        // Blanks the ad fields so that a crash after the ad closes does not report a stale ad.
        if (info.isFullScreenAd()) {
            kvs.put("last_ad_type", "");
            kvs.put("last_ad_id", "");
            kvs.put("last_ad_network", "");
            kvs.put("last_ad_network_placement", "");

            kvs.put("playing_ad_type", "");
            kvs.put("playing_ad_id", "");
            kvs.put("playing_ad_network", "");
            kvs.put("playing_ad_network_placement", "");
        }

    }

    /**
     * Shared by the impression and reward paths, so each reported ad reaches Adjust and Firebase
     * together.
     */
    private static void onAdRevenue(ADSupport.AdInfo info) {
        //adjust
        UnityAdjust.onEventAdRevenue(info);

        //firebase
        UnityFirebase.logAdImpressionEvent(info);
    }

    @Override
    public void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
        if (purchase == null || skuDetails == null) {
            return;
        }

        // Prices arrive in micros: 4990000 becomes 4.99. Dividing by a power of ten always
        // terminates, so BigDecimal.divide with no scale cannot throw here.
        BigDecimal money = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000));
        UnityAdjust.onEventIapRevenue(money.doubleValue(), skuDetails.getPriceCurrencyCode(), purchase.getOrderId());
    }

    @Override
    public void onIabPurchaseFailed(String failedType, IUnitySkuDetails skuDetails, String errorMsg) {

    }

    @Override
    public void onIapStartPurchase(String purchaseType, IUnitySkuDetails skuDetails) {

    }

    /**
     * TA starts first because initAdjust reads the TA distinct id and its attribution listener
     * calls TA; Bugly resets kvs later in this same call.
     */
    public void initSdk(boolean install) {
        //TA
        TA.init(GlobalApplication.this);

        String city_name = UserPrefs.getStringForKey("city_name", "");
        if (!TextUtils.isEmpty(city_name)) {
            JSONObject p = new JSONObject();
            try {
                // Every 市 character is removed from the stored city name; if the JSON put fails,
                // no city super property is set.
                p.put("city", city_name.replace("市", ""));
                TA._setSuperProperties(p);
            } catch (JSONException e) {

            }
        }

        TrackingUtils.getInstance().init(this);

        //adjust
        initAdjust(install);

        //remote
        UMRemoteConfig remoteConfig = UMRemoteConfig.getInstance();
        // Auto-update lets the remote config refresh without further calls.
        remoteConfig.setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(true).build());

        //umeng analytics
        String umengAppKey = DGAdUtils.getMetaData(this, UMENG_APPKEY);
        // Umeng starts only when its app key is in the meta-data; preInit comes before init.
        if (!TextUtils.isEmpty(umengAppKey)) {
            UMConfigure.preInit(GlobalApplication.this, umengAppKey, "Umeng");
            UMConfigure.setLogEnabled(false);
            UMConfigure.init(GlobalApplication.this, UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }

        //bugly
        initBugly();

        //firebase
        UnityFirebase.getInstance().initFirebase(this);

    }

    public void initAdjust(boolean install) {
        String token = DGAdUtils.getMetaData(this, Adjust_App_Token);
        // With no token there is no Adjust config, attribution listener, stay event, TA session
        // parameter or lifecycle forwarding.
        if (token == null || token.isEmpty()) {
            return;
        }

        AdjustConfig config = new AdjustConfig(GlobalApplication.this, token, AdjustConfig.ENVIRONMENT_PRODUCTION, true);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setSendInBackground(true);
        // -1 marks a missing meta-data value. If, say, part 3 is missing, Adjust still starts but
        // without an app secret.
        long Adjust_App_SecretId_value = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretId, -1);
        if (-1 != Adjust_App_SecretId_value) {
            long Adjust_App_SecretInfo1_value = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo1, -1);
            long Adjust_App_SecretInfo2_value = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo2, -1);
            long Adjust_App_SecretInfo3_value = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo3, -1);
            long Adjust_App_SecretInfo4_value = DGAdUtils.getMetaDataLong(this, Adjust_App_SecretInfo4, -1);

            if (-1 != Adjust_App_SecretInfo1_value && -1 != Adjust_App_SecretInfo2_value
                    && -1 != Adjust_App_SecretInfo3_value && -1 != Adjust_App_SecretInfo4_value)   {
                config.setAppSecret(Adjust_App_SecretId_value,
                        Adjust_App_SecretInfo1_value,
                        Adjust_App_SecretInfo2_value,
                        Adjust_App_SecretInfo3_value,
                        Adjust_App_SecretInfo4_value);
            }
        }
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                //give to share
                MeltenoGameShow.pending("network", attribution.network);

                TA.trackAttribution(attribution);

                UnityMessenger.onDataDidChange("attr", UnityAdjust.attrToJson(attribution).toString());

                //abcode
                int current_version = 0;
                int adSet = 0;
                // Codes come from adgroup and creative when either is non-empty. If both are empty
                // and the abtest switch is on, a random group 0 to 2 and the current app version
                // code are used; otherwise both stay 0. setABCode is called in every case.
                if (!(TextUtils.isEmpty(attribution.adgroup) && TextUtils.isEmpty(attribution.creative))) {
                    adSet = ABTest.parseABCode(attribution.adgroup, attribution.creative);
                    current_version = ABTest.parseBuildCode(attribution.adgroup, attribution.creative);
                }
                else {
                    if (DDJni.isTestOn("abtest")) {
                        Random random = new Random();
                        adSet = random.nextInt(3);
                        current_version = DDJni.getAppVersionCode();
                    }
                }

                ABTest.setABCode(adSet, current_version);

                if (!MeltenoGameShow.isInited()) {
                }
            }
        });
        // The OAID reader is registered before UnityAdjust.onCreate hands the config to the SDK.
        AdjustOaid.readOaid(this);
        UnityAdjust.onCreate(this, config);

        // Checked here at init and again on every resume, so the stay event goes out on the first
        // launch or resume that falls on the right day.
        sendStay();

        String ta_distinct_id = TA.getDistinctId();
        if (!TextUtils.isEmpty(ta_distinct_id))   {
            // Adds the TA id to Adjust session callbacks, linking both sets of data to one user.
            UnityAdjust.addSessionCallbackParameter("ta_distinct_id", ta_distinct_id);
        }

        // Forwards activity resume and pause to Adjust, which it needs for session tracking.
        registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
                sendStay();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }
        });
    }

    public void initBugly() {
        // Upgrade settings must be in place before Bugly.init below reads them.
        Beta.canShowUpgradeActs.add(UnityPlayerNativeActivity.class);
        Beta.autoInit = false;
        Beta.autoCheckUpgrade = true;
        Beta.enableNotification = true;

        // A fresh map drops anything ad callbacks wrote before this point; the crash callbacks
        // read the field, so they always see the current map.
        kvs = new LinkedHashMap<>();
        kvs.put("last_ad_type", "");
        kvs.put("last_ad_id", "");
        kvs.put("last_ad_network", "");
        kvs.put("last_ad_network_placement", "");

        kvs.put("playing_ad_type", "");
        kvs.put("playing_ad_id", "");
        kvs.put("playing_ad_network", "");
        kvs.put("playing_ad_network_placement", "");

        String bugly_appid = DGAdUtils.getMetaData(this, BUGLY_APPID);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                // Returns the live map, so the report carries the current and last ad fields.
                return kvs;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {
                try {
                    // 可以上传应用自定义额外的信息（非结构化数据）
                    kvs.put("crashType", "" + crashType);
                    kvs.put("errorType", "" + errorType);
                    kvs.put("errorMessage", "" + errorMessage);
                    kvs.put("errorStack", "" + errorStack);
                    return kvs.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });

        // Debug mode follows the bugly test switch; a missing app id is passed on as null.
        Bugly.init(getApplicationContext(), bugly_appid, DDJni.isTestOn("bugly"), strategy);

        // The SSAID becomes the crash device id only when it is available.
        String ssaid = FGHelper.getSSAID(this);
        if (!TextUtils.isEmpty(ssaid)) {
            CrashReport.setDeviceId(this, ssaid);
        }

        try {
            // If the package lookup fails, the version is left to Bugly's default.
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            CrashReport.setAppVersion(this, versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String packageName = DGAdUtils.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            CrashReport.setAppPackage(this, packageName);
        }
    }

    /**
     * Sends the stay event at most once per install: the event token must be in the meta-data, the
     * flag must still be false, and the day count from activation to now must be exactly 1. For
     * example, resuming on day 1 sends it, and a first resume on day 2 never does. The flag is
     * saved before tracking, so the event is not sent twice.
     */
    public void sendStay() {
        String event1 = DGAdUtils.getMetaData(this, k_event_adjust_stay1);
        if (!TextUtils.isEmpty(event1)) {
            boolean send_stay_value = UserPrefs.getBoolForKey(send_stay, false);
            if (Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis()) == 1 && !send_stay_value) {
                UserPrefs.setBoolForKey(send_stay, true);
                AdjustEvent adjustEvent = new AdjustEvent(event1);
                Adjust.trackEvent(adjustEvent);
            }
        }
    }
}
