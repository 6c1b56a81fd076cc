/*
 * Receives ad and purchase callbacks, keeps lifetime and per-day counters and ad revenue in
 * UserPrefs, and turns counter milestones into named analytics events for Firebase, Facebook and,
 * when a token is configured in app metadata, Adjust. onAppOpen should run at each launch first:
 * it records the activation time used by every day calculation, loads newbieFuncs, and reads the
 * three Adjust tokens that onAdImpressionEvent and onAdRewarded use. Interstitial and rewarded
 * callbacks pass through onAdRevenue and onAdImpression. Each ad and purchase callback also
 * forwards to the registered Listener when one is set.
 */
package com.zenbevio.melteno;

import android.text.TextUtils;
import android.util.Log;

import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.UnityFB;
import com.cocos2d.melteno.template.UnityFirebase;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.FGHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tinypiece.android.common.support.ADSupport.AdInfo;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.IUnitySkuDetails;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitySta {

    private final static String TAG = "UnitySta";

    private static final String kAppActivateTime = "device_activate_time";
    private static final String kAppOpens = "app_opens";
    private static final String kCountryCode = "countryCode";

    /**
     * Prefixes day-based counter keys; for example, day 1 with suffix "ha" gives the key "day1ha".
     */
    private static final String kAdCountingFormat = "day%d%s";
    // 高分广告
    private static final int[] haArr = {1, 2, 3, 4, 5};
    // FB高分广告
    private static final int[] fhaArr = {2,3,4,5};
    // FB广告
    private static final int[] faArr = {1,2,3,4,5};
    //高分国家连续天数
    private static final int[] cont_aArr = {10, 30};
    // Ad 去广告会员
    private static final int[] oaArr = {1};

    /**
     * Adjust tokens come from app metadata in onAppOpen; they stay empty before that, and an empty
     * token skips the matching Adjust call.
     */
    private static String adjust_ad_banner = "";
    private static String adjust_ad_fs = "";
    private static String adjust_ad_video = "";
    /**
     * Milestone lists for the lifetime counters in onAdImpression; the last entry is the cap where
     * counting stops.
     */
    private static final int[] all_haArr = {1,2,3};
    private static final int[] all_faArr = {1,2,3};
    private static final int[] all_aArr = {1, 2, 3, 4, 5,6};
    private static final int[] all_oaArr = {1,2,3};

    /**
     * Stays 0 until onAppOpen runs.
     */
    private static long app_launch_time = 0;

    /// 计费点
    private static final String kAdRevenueFormat = "ad_revenue_%d";
    private static final String kAdRevenue = "ad_revenue";
    /**
     * Off by default, so onAdRevenue records nothing until it is enabled.
     */
    private static boolean sAdRevenueEnabled = false;
    /**
     * Number of days after activation, counted from 0, that get their own revenue bucket; the
     * default of 2 covers day 0 and day 1.
     */
    private static int sAdRevenueDays = 2;

    /**
     * Day counters use 1-based days, so only the first two days since activation are counted.
     */
    private static final int nMaxCountingDays = 2;
    private static final int nAdRevenueDays = 2;

    private static Listener sListener;

    public interface Listener {
        void onAdImpression(AdInfo adInfo, String format);
        void onIapStartPurchase(String skuId, IUnitySkuDetails skuDetailsInfo);
        void onIapPurchased(IUnityPurchase purchaseData, IUnitySkuDetails skuDetailsInfo);
        void onAdRewarded(AdInfo adInfo, String format);
        void onAdDidClick(AdInfo adInfo, String format);
        void onAdDidDismiss(AdInfo adInfo, String format);

        void onIabPurchaseFailed(String skuId, IUnitySkuDetails skuDetailsInfo, String errorCode);
    }

    public static Listener getListener() {
        return sListener;
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    public static boolean isAdRevenueEnabled() {
        return sAdRevenueEnabled;
    }

    public static void setAdRevenueEnabled(boolean enabled) {
        sAdRevenueEnabled = enabled;
    }

    public static int getAdRevenueDays() {
        return sAdRevenueDays;
    }

    public static void setAdRevenueDays(int days) {
        sAdRevenueDays = days;
    }

    /**
     * Parses the sku string as JSON; for {"id":7} this returns 7. It returns -1 when the text is
     * not valid JSON, when there is no "id", or when "id" is not an int.
     */
    public static int getTokenId(String sku) {
        try {
            JSONObject json = new JSONObject(sku);
            if(!json.has("id"))
                return -1;
            return json.getInt("id");
        } catch (JSONException e) {

        }
        return -1;
    }

    // 获取设备 ID
    public static String getAdId() {
        // Falls back to the generated UUID when no advertising id is available.
        String adId = FGHelper.getIDFA();
        if(TextUtils.isEmpty(adId)) {
            adId = FGHelper.getUUID();
        }
        return adId;
    }

    // APP 激活时间
    public static long getAppActivateTime() {
        // Stored as milliseconds in a double. A missing value (0) yields the current time, so
        // before the first onAppOpen the day count is 0.
        long ts = (long) UserPrefs.getDoubleForKey(kAppActivateTime, 0);
        return ts <= 0 ? System.currentTimeMillis() : ts;
    }

    // APP 激活天数
    public static int getAppOpenDays() {
        long now = System.currentTimeMillis();
        long activate_time = getAppActivateTime();

        if (now < activate_time) {
            return 0;
        } else {
            // Integer division gives whole days: 47 hours after activation yields 1. A clock set
            // earlier than the activation time yields 0 instead of a negative value.
            return (int) ((now - activate_time) / (24 * 60 * 60 * 1000));
        }
    }

    // 今天 APP 被打开的次数
    public static int getAppOpenTimesDaily() {
        return UserPrefs.getIntegerForKeyDaily(kAppOpens, 0);
    }

    public static long getAppLaunchTime() {
        return app_launch_time;
    }

    public static void onAppOpen() {
        app_launch_time = System.currentTimeMillis();
        // A zero activation time means this is the first launch. Only that launch sets the Ad_All
        // newbie bit; later launches reload the stored bits.
        if (UserPrefs.getDoubleForKey(kAppActivateTime, 0) == 0) {
            UserPrefs.setDoubleForKey(kAppActivateTime, app_launch_time);
            newbieFuncs = NewbieFunc.Ad_All.getValue();
            UserPrefs.setLongForKey(kNewbieFunc, newbieFuncs);
        } else {
            newbieFuncs = UserPrefs.getLongForKey(kNewbieFunc, 0);
        }

        /// 应用打开记数
        UserPrefs.addIntegerForKeyDaily(kAppOpens, 1);

        adjust_ad_banner = DGAdUtils.getMetaData(Utils.getContext(),"com.melteno.adjust.event.ad_banner");
        adjust_ad_fs = DGAdUtils.getMetaData(Utils.getContext(),"com.melteno.adjust.event.ad_fs");
        adjust_ad_video = DGAdUtils.getMetaData(Utils.getContext(),"com.melteno.adjust.event.ad_video");
    }

    public static String getCountryCode() {
        return UserPrefs.getStringForKey(kCountryCode, "");
    }

    public static void setCountryCode(String countryCode) {
        // countryCode must be non-null; the value is written only when it differs from the stored
        // one.
        if (!countryCode.equals(getCountryCode())) {
            UserPrefs.setStringForKey(kCountryCode, countryCode);
        }
    }

    // 目前累计广告收入
    public static double getAdRevenue() {
        return UserPrefs.getDoubleForKey(kAdRevenue, 0);
    }

    // 激活后第 day 天（从 0 起算）的广告收入
    public static double getAdRevenueOnDay(int day) {
        // Day 0 uses the key "ad_revenue_0".
        return UserPrefs.getDoubleForKey(String.format(Locale.US, kAdRevenueFormat, day), 0);
    }

    // 激活后前 days 天的累计广告收入
    public static double getAdRevenuesToDay(int days) {
        // Sums days 0 through days-1; zero or negative days gives 0.
        double result = 0;
        for (int i = 0; i < days; i++) {
            result += getAdRevenueOnDay(i);
        }
        return result;
    }

    private static void onAdRevenue(AdInfo adInfo) {
        if(!isAdRevenueEnabled()) {
            return;
        }
        // The price is scaled by 0.001 before it is added; a price of 2.5 adds 0.0025 to the total
        // and to the day bucket.
        double revenue = adInfo.getPrice() * 0.001;

        double ad_revenue = UserPrefs.getDoubleForKey(kAdRevenue, 0);
        double new_ad_revenue = ad_revenue + revenue;
        UserPrefs.setDoubleForKey(kAdRevenue, new_ad_revenue);

        // Uses the 0-based day: with sAdRevenueDays at 2, revenue on day 2 or later only goes into
        // the lifetime total.
        int day = getAppOpenDays();
        if (day < getAdRevenueDays()) {
            String key = String.format(Locale.US, kAdRevenueFormat, day);
            double d = revenue + UserPrefs.getDoubleForKey(key, 0);
            UserPrefs.setDoubleForKey(key, d);
        }
    }

    /**
     * Lifetime counters cover interstitial and rewarded ads only. Day-based counters are added
     * only in the first two days. A banner passing through here changes no counter.
     */
    private static void onAdImpression(AdInfo adInfo) {
        if(adInfo.isInterstitialAd() || adInfo.isRewardedAd()) {
            if (adInfo.isHighGradeAd()){
                sendEvent("ha", all_haArr);
            }
            if (adInfo.isFacebookAd()){
                sendEvent("fa", all_faArr);
            }
            if (adInfo.getIsSubs()){
                sendEvent("oa", all_oaArr);
            }
            sendEvent("a",all_aArr);

            // newbieFuncs is a bit set; bit 1 (Ad_All) is only present on installs whose first
            // launch ran onAppOpen.
            if(newbieFuncs > 0 && (newbieFuncs & NewbieFunc.Ad_All.getValue()) > 0) {
                sendEvent("na", newbie_all_aArr);
            }
        }

        // The day is 1-based, so 30 hours after activation gives day 2 and keys such as "day2ha".
        int day = getAppOpenDays() + 1;

        if (day <= nMaxCountingDays) {
            if (adInfo.isInterstitialAd() || adInfo.isRewardedAd()) {
                // 高分
                if (adInfo.isHighGradeAd()) {
                    String key = String.format(Locale.US, kAdCountingFormat, day, "ha");
                    sendEvent(key, haArr);
                }

                // FaceBook高分广告
                if (adInfo.isFacebookAd() && adInfo.isHighGradeAd()) {
                    String key = String.format(Locale.US, kAdCountingFormat, day, "fha");
                    sendEvent(key, fhaArr);
                }

                //FaceBook 广告
                if (adInfo.isFacebookAd()){
                    String key = String.format(Locale.US, kAdCountingFormat, day, "fa");
                    sendEvent(key, faArr);
                }

                // Ad 无广告会员记录
                if (adInfo.getIsSubs()){
                    String key = String.format(Locale.US, kAdCountingFormat, day, "oa");
                    sendEvent(key, oaArr);
                }

                String key = String.format(Locale.US, kAdCountingFormat, day, "a");
                // cont_aArr caps day 1 at 10 and day 2 at 30 events; the length check keeps the
                // index in range.
                if (day <= cont_aArr.length) {
                    sendContinuousEvent(key, cont_aArr[day - 1]);
                }
            }
        }
    }

    /**
     * Rewarded ads skip revenue here because onAdRewarded adds it. Of the full-screen ads, only
     * interstitials reach onAdImpression here; rewarded ads are counted in onAdRewarded instead.
     */
    public static void onAdImpressionEvent(AdInfo adInfo, String format) {
        if(!adInfo.isRewardedAd()) {
            onAdRevenue(adInfo);
        }

        if(adInfo.isFullScreenAd()) {
            // Crashlytics keys record the current ad; onAdDidDismiss later clears only
            // playing_ad_id, so the last_ad_* keys keep the last ad shown.
            Map<String, String> custom_key = new HashMap<>();
            // 当前的广告信息
            custom_key.put("last_ad_type", adInfo.getAdType());
            custom_key.put("last_ad_id", adInfo.getTransactionId());
            custom_key.put("last_ad_network", adInfo.getPlatform());
            custom_key.put("last_ad_network_placement", adInfo.getNetworkPlacementId());
            // 当前正在播放的广告信息
            custom_key.put("playing_ad_type", adInfo.getAdType());
            custom_key.put("playing_ad_id", adInfo.getTransactionId());
            custom_key.put("playing_ad_network", adInfo.getPlatform());
            custom_key.put("playing_ad_network_placement", adInfo.getNetworkPlacementId());

            UnityFirebase.setCrashlyticsCustomKeys(custom_key);
        }

        if(adInfo.isBanner()) {
            if(!TextUtils.isEmpty(adjust_ad_banner))
                UnityAdjust.adjustTrackEvent(adjust_ad_banner);
        }else if(adInfo.isInterstitialAd()) {
            if(!TextUtils.isEmpty(adjust_ad_fs))
                UnityAdjust.adjustTrackEvent(adjust_ad_fs);
            onAdImpression(adInfo);
        }

        UnitySta.Listener listener = UnitySta.getListener();
        if (listener != null) {
            listener.onAdImpression(adInfo, format);
        }
    }

    public static void onAdRewarded(AdInfo adInfo, String format) {
        onAdRevenue(adInfo);

        if(!TextUtils.isEmpty(adjust_ad_video))
            UnityAdjust.adjustTrackEvent(adjust_ad_video);

        UnitySta.Listener listener = UnitySta.getListener();
        if (listener != null) {
            listener.onAdRewarded(adInfo, format);
        }

        // Counters for a rewarded ad are updated only on reward, after the Listener has been
        // called.
        onAdImpression(adInfo);
    }

    public static void onAdDidClick(AdInfo adInfo, String format) {
        UnitySta.Listener listener = UnitySta.getListener();
        if (listener != null) {
            listener.onAdDidClick(adInfo, format);
        }
    }

    public static void onAdDidDismiss(AdInfo adInfo, String format) {
        if(adInfo.isFullScreenAd()) {
            // Only the playing ad id is cleared; the other playing_ad_* keys keep their values.
            UnityFirebase.setCrashlyticsCustomKey("playing_ad_id", "");
        }
        UnitySta.Listener listener = UnitySta.getListener();
        if (listener != null) {
            listener.onAdDidDismiss(adInfo, format);
        }
    }

    public static void onIapStartPurchase(String skuId, IUnitySkuDetails skuDetailsInfo) {
        UnitySta.Listener listener = UnitySta.getListener();
        if (listener != null) {
            listener.onIapStartPurchase(skuId,skuDetailsInfo);
        }
    }

    public static void onIapPurchaseEvent(IUnityPurchase purchase, IUnitySkuDetails skuDetailsInfo) {
        UnitySta.Listener listener = UnitySta.getListener();
        if (listener != null) {
            listener.onIapPurchased(purchase, skuDetailsInfo);
        }

    }

    public static void onIabPurchaseFailed(String skuId, IUnitySkuDetails skuDetailsInfo, String errorCode) {
        UnitySta.Listener listener = UnitySta.getListener();
        if (listener != null) {
            listener.onIabPurchaseFailed(skuId,skuDetailsInfo,errorCode);
        }
    }

    /**
     * Values are bit flags tested against newbieFuncs with a bitwise AND.
     */
    enum NewbieFunc {
        None(0),
        Ad_All(1);

        private final long mValue;

        NewbieFunc(long value) {
            mValue = value;
        }

        public long getValue() {
            return mValue;
        }
    }

    private static final String kNewbieFunc = "NewbieFunc";

    /**
     * Milestones for the newbie counter "na", capped at 30.
     */
    private static final int[] newbie_all_aArr = {1,2,3,4,5, 6,7,8,9,10, 12,15,20,25,30};

    /**
     * Stays 0 until onAppOpen loads or sets it, so newbie events never fire before that.
     */
    private static long newbieFuncs = 0;

    /**
     * arr must be non-empty and end with its largest value. The stored count goes up by one per
     * call and stops at that value. An event named prefix+count is sent only when the count
     * matches a milestone. For "ha" with {1,2,3,4,5}, the fourth call sends "ha4"; the sixth
     * leaves the count at 5 and sends nothing.
     */
    public static void sendEvent(String prefix, int[] arr) {

            int count = UserPrefs.getIntegerForKey(prefix, 0);
            int max = arr[arr.length - 1];
            count++;
            if (count <= max) {
                UserPrefs.setIntegerForKey(prefix, count);
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i] == count) {
                        count = arr[i];
                        String eventName = String.format(Locale.US, "%s%d", prefix, count);
                        sendEvent(eventName);
                    }
                }
            }
    }

    /**
     * Unlike the milestone version, this sends an event for every count up to maxValue; "day1a"
     * with 10 sends "day1a1" through "day1a10", one per call.
     */
    public static void sendContinuousEvent(String key,int maxValue) {
        int count = UserPrefs.getIntegerForKey(key,0);
        count++;
        if(count <= maxValue) {
            UserPrefs.setIntegerForKey(key,count);
            String eventName = String.format(Locale.US,"%s%d",key,count);
            sendEvent(eventName);
        }
    }

    /**
     * Firebase and Facebook always get the event. The Adjust token is looked up under a metadata
     * key built from the name, such as "com.melteno.adjust.event.ha3". With no token, Adjust is
     * skipped, and only the DEBUG test flag logs and toasts the missing key.
     */
    private static void sendEvent(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        UnityFirebase.logEvent(name, null);
        UnityFB.logEvent(name, null);

        String adjustToken = String.format(Locale.US, "com.melteno.adjust.event.%s", name);
        String token = DGAdUtils.getMetaData(Utils.getContext(), adjustToken);
        if (!TextUtils.isEmpty(token)) {
            UnityAdjust.adjustTrackEvent(token);
            if(DDJni.isTestOn("DEBUG")){
                Log.d(TAG, String.format(Locale.US, "send %s with token %s", name, token));
            }
        }else {
            if (DDJni.isTestOn("DEBUG")) {
                Log.e(TAG, String.format(Locale.US, "send %s without token %s", name, adjustToken));
                DGAdUtils.toast("未配置:" + adjustToken);
            }
        }
    }
}
