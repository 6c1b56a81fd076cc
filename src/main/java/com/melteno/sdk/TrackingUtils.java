/*
 * Reports install, session, ad and retention events to the Tracking SDK and keeps the counters it
 * needs in UserPrefs. init must run first: it loads the event-name mapping from the event.json
 * asset, hooks activity lifecycle callbacks, starts the SDK when key and channel meta-data are
 * present, and sets isInit, which setEvent and several public methods check. Ad callbacks update
 * the stored income and full-screen ad count, then fire one-off milestone events whose sent flags
 * are stored under baseKey plus the threshold. Play time is measured from startTime, added to
 * TOTAL_TIME when the app goes to background, and flushed by setAppDuration or exitApp.
 */
package com.melteno.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cocos2d.melteno.template.DDJni;
import com.cocos2d.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.tinypiece.android.common.support.ADSupport;
import com.umeng.analytics.MobclickAgent;
import com.zenbevio.melteno.UnityActivityLifecycleCallbacks;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;
import com.zenbevio.melteno.UserPrefs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; most state is static, so the lifecycle callbacks and the
 * static entry points share it with the instance.
 */
public class TrackingUtils {
    /**
     * These hold the names of manifest meta-data entries, not the values; init resolves them
     * through DGAdUtils.getMetaData.
     */
    private String app_key = "TRACKING_APPKEY";
    private String app_channel = "TRACKING_CHANNEL";
    private static TrackingUtils mInstance = null;
    private Context mContext;
    private String appKey;
    /**
     * Maps internal event IDs to the names sent to the SDK; it stays null when the asset is empty
     * or unparsable, and IDs then go out unchanged.
     */
    private static JSONObject eventJson;
    private static String event_file = "event.json";
    /**
     * Start of the current foreground stretch; set in init and again on the first resume after a
     * background stop.
     */
    private static long startTime;
    /**
     * Up to when send3DayPlay5h has added this session's play time, so no stretch is added twice.
     */
    private static long time3DayCounted;
    /**
     * Activities started minus listed activities stopped; reaching zero is taken as the app going
     * to background.
     */
    private static int nActivity = 0;
    /**
     * Makes setLoginSuccessBusiness act at most once per process, since nothing here resets it.
     */
    private static boolean isLogin = false;
    /**
     * Days since activation at init time; send3DayPlay5h compares it with the current value to
     * detect a session that crossed from day 2 into day 3.
     */
    private static int startDays = 0;

    //次留率
    private static String IS_NEED_SEND_STAY = "IS_NEED_SEND_STAY";
    /**
     * Time of the last sendStayEvent run, used to stop stay reporting after a gap of more than one
     * day.
     */
    private static String LAST_LOGIN_TIMES = "LAST_LOGIN_TIMES";
    private static String IS_NEED_SEND_Count_2_DAY = "IS_NEED_SEND_Count_2_DAY_"; //key存储广告次数如：IS_NEED_SEND_Count_2_DAY_10
    //累计游戏时长
    private static String TOTAL_TIME = "NEW_TOTAL_TIME";

    private static long totalTime = 0;

    //累计的广告收入
    private static String TOTAL_INCOME = "NEW_TOTAL_INCOME";
    //累计的广告次数
    private static String TOTAL_AD_COUNT = "NEW_TOTAL_AD_COUNT";
    /**
     * Milestone thresholds, filled only when init starts the SDK; until then they are null, which
     * the ad milestone helpers guard against.
     */
    private List<Integer> adCountsIn24HList;
    private List<Integer> adIncomeIn24HList;
    private List<Integer> adIncomeIn7DList;
    private List<Integer> stayList;
    private List<Integer> adCount2dPlayList;

    /**
     * Activities seen started and not yet destroyed; only stops of listed activities lower
     * nActivity.
     */
    private final LinkedList<Activity> mActivityLists = new LinkedList<>();
    /**
     * Starts true so the first onActivityResumed resets startTime; set again each time the
     * activity count drops to zero.
     */
    private static boolean isStop = true;

    //3日内游戏时长大于等于5小时
    private static String TOTAL_TIME_IN_3_DAY = "TOTAL_TIME_IN_3_DAY";
    /**
     * Stays true until the 5-hour event fires or day 3 since activation is reached.
     */
    private static String IS_NEED_SEND_TOTAL_TIME_IN_3_DAY = "IS_NEED_SEND_TOTAL_TIME_IN_3_DAY";


    public interface LoginSuccessBusinessListener {
        void onLoginSuccessBusiness(JSONObject jsonObject);
    }

    /**
     * Receives the JSON holding the device ID in onGetDeviceId; may be left null.
     */
    public static LoginSuccessBusinessListener sListener;
    /**
     * 为 true 时延时设置登录账号
     */
    public static boolean isRegister = false;
    /**
     * Set once the SDK starts and cleared by exitSdk, so a later init call can start it again.
     */
    public static boolean isInit = false;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized TrackingUtils getInstance() {
        if (mInstance == null) {
            mInstance = new TrackingUtils();
        }
        return mInstance;
    }

    public void init(Application application) {
        // Loaded before the SDK starts so that any event sent later can be renamed.
        readEventFile(application.getApplicationContext());
        // Hooks are registered even when the SDK does not start; the stop handler then skips time
        // accounting because it checks isInit.
        registerActivityLifecycle(application);
        this.mContext = application;
        this.appKey = DGAdUtils.getMetaData(application.getApplicationContext(), app_key);
        String appChannel = DGAdUtils.getMetaData(application.getApplicationContext(), app_channel);
        // The SDK starts only when not already started and only when both the key and the channel
        // meta-data are non-empty.
        if (!isInit && !TextUtils.isEmpty(appKey) && application.getApplicationContext() != null && !TextUtils.isEmpty(appChannel)) {
            InitParameters initParameters = new InitParameters();
            initParameters.appKey = appKey;
            initParameters.channelId = appChannel;
            Tracking.initWithKeyAndChannelId(application, initParameters);
            Tracking.setDebugMode(DDJni.isTestOn("debug"));
            isInit = true;

            /**
             * 统计关键点
             */
            adCountsIn24HList = Arrays.asList(10, 15, 20);
            adIncomeIn24HList = Arrays.asList(200, 300, 400, 500);
            adIncomeIn7DList = Arrays.asList(1000, 1500, 2000, 2500);
            stayList = Arrays.asList(2, 4, 6);
            adCount2dPlayList = Arrays.asList(5, 10);
            // Marks the start of the first foreground stretch for both the duration and the 3-day
            // counters.
            startTime = System.currentTimeMillis();
            // A positive stored TOTAL_TIME is play time from an earlier process that was never
            // flushed; while isStop is still true, only that stored amount is reported and then
            // cleared.
            if (UserPrefs.getLongForKey(TOTAL_TIME, 0) > 0) {
                setAppDuration();
            }
            // Captured once so send3DayPlay5h can tell whether this session began on day 2.
            startDays = Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis());
            // Deferred through runOnUIThread with 5000: first the 3-day counter, then login if
            // isConsent() returns true or isRegister is set, then the day-two ad report and the
            // stay event.
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    send3DayPlay5h();
                    if (XiaomiUnions.isConsent()) {
                        setLoginSuccessBusiness();
                    }
                    if (isRegister) {
                        setRegisterWithAccountID();
                    }
                    // Run at launch so first-day milestones marked yesterday are reported on day
                    // two even without a new ad.
                    playADCountIn24HAnd2DayEvent(adCount2dPlayList, "24hAdCount2dPlay_");
                    sendStayEvent(stayList, "playCont_");
                }
            }, 5000);
        }
    }

    /**
     * 3日内游戏时长大于等于5小时
     */
    public static void send3DayPlay5h() {
        // Once switched off, by the event firing or by day 3 being reached, the stored counter is
        // no longer touched.
        if (!UserPrefs.getBoolForKey(IS_NEED_SEND_TOTAL_TIME_IN_3_DAY, true)) {
            return;
        }
        long currentTotalTime = UserPrefs.getLongForKey(TOTAL_TIME_IN_3_DAY, 0);
        // Adds time since the later of startTime and the previous call; e.g. startTime 10:00, last
        // call 10:20, now 10:30 adds 10 minutes, not 30.
        currentTotalTime += System.currentTimeMillis() - Math.max(startTime, time3DayCounted);
        time3DayCounted = System.currentTimeMillis();
        int daysBetween = Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis());
        // For a session that began on day 2 and is now on day 3, removes the time since
        // Utils.getStandardZeroTime(now), so only day-2 play stays in the total.
        if (startDays == 2 && daysBetween == 3) {
            currentTotalTime = currentTotalTime - (System.currentTimeMillis() - Utils.getStandardZeroTime(System.currentTimeMillis()));
        }
        UserPrefs.setLongForKey(TOTAL_TIME_IN_3_DAY, currentTotalTime);
        // From day 3 on, this update is the last; the flag is cleared only after the total is
        // stored.
        if (daysBetween >= 3) {
            UserPrefs.setBoolForKey(IS_NEED_SEND_TOTAL_TIME_IN_3_DAY, false);
        }

        boolean greater5H = false;
        // Whole hours: 18,000,000 ms / 1000 / 60 / 60 = 5.
        long totalHours = currentTotalTime / 1000 / 60 / 60;
        if (totalHours >= 5) {
            greater5H = true;
        }
        if (greater5H) {
            // Fires at most once, because clearing the flag makes every later call return at the
            // top.
            setEvent("3dplay5h", null);
            UserPrefs.setBoolForKey(IS_NEED_SEND_TOTAL_TIME_IN_3_DAY, false);
        }
    }

    /**
     * Reports an impression and a payment, adds the price to stored income, counts full-screen
     * ads, then checks each milestone list; does nothing before init.
     */
    public void setAdShow(ADSupport.AdInfo adInfo) {
        if (isInit) {
            Tracking.setAdShow(adInfo.getPlatform(), adInfo.getUnitId(), "1");
            setOrder(adInfo);
            float adIncome = UserPrefs.getFloatForKey(TOTAL_INCOME, 0);
            // The price is divided by 100 as a float; e.g. a price of 250 adds 2.5 to
            // TOTAL_INCOME, which the income thresholds such as 200 are compared against.
            adIncome += (float) (adInfo.getPrice()) / 100;
            /**
             *
             * 累计的广告收入
             */
            UserPrefs.setFloatForKey(TOTAL_INCOME, adIncome);
            // Only full-screen ads count toward the ad-count milestones; income milestones count
            // every ad.
            if (adInfo.isFullScreenAd()) {
                int adCount = UserPrefs.getIntegerForKey(TOTAL_AD_COUNT, 0);
                adCount++;
                UserPrefs.setIntegerForKey(TOTAL_AD_COUNT, adCount);
                playADCountsIn24HEvent(adCountsIn24HList, "24hAdCount_");
                playADCountIn24HAnd2DayEvent(adCount2dPlayList, "24hAdCount2dPlay_");
            }
            playADIncomeIn24HEvent(adIncomeIn24HList, "24hAdIncome_");
            playADIncomeIn7DEvent(adIncomeIn7DList, "7dAdIncome_");
        }
    }

    /**
     * 首日完成10个广告，次日再打开时上报
     * 首日完成5个广告，次日再打开时上报
     *
     * @param adCountList
     * @param baseKey
     */
    private void playADCountIn24HAnd2DayEvent(List<Integer> adCountList, String baseKey) {
        if (adCountList == null) {
            return;
        }
        if (Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis()) >= 2) { //距离激活时长是否大于等于2天
            return;
        }
        // Stops once the event for the highest threshold has been sent; e.g. with [5, 10] that
        // flag key is 24hAdCount2dPlay_10.
        if (UserPrefs.getBoolForKey(baseKey + String.valueOf(adCountList.get(adCountList.size() - 1)), false)) {
            return;
        }

        int totalAd = UserPrefs.getIntegerForKey(TOTAL_AD_COUNT, 0);
        //记录10次或者5次是哪天完成
        int appOpenDays = UnitySta.getAppOpenDays();
        if (appOpenDays == 0) {
            // Exact equality means only the ad that reaches a threshold marks it; e.g. counts 5
            // and 10 set IS_NEED_SEND_Count_2_DAY_5 and IS_NEED_SEND_Count_2_DAY_10.
            if (adCountList.contains(totalAd)) {//首日广告次数达标时记录
                UserPrefs.setBoolForKey(IS_NEED_SEND_Count_2_DAY + totalAd, true);
            }
        }
        if (appOpenDays == 1) {
            for (int i = 0; i < adCountList.size(); i++) {
                if (UserPrefs.getBoolForKey(IS_NEED_SEND_Count_2_DAY + String.valueOf(adCountList.get(i)), false) && !UserPrefs.getBoolForKey(baseKey + String.valueOf(adCountList.get(i)), false)) { //首日达标且尚未上报时，第二日发送
                    setEvent(baseKey + String.valueOf(adCountList.get(i)), null);
                    UserPrefs.setBoolForKey(baseKey + String.valueOf(adCountList.get(i)), true);
                }
            }
        }
    }

    /**
     * Sends playCont_N once when today is exactly day N after activation, with N in stayDayList,
     * as long as no gap between runs exceeds one day; passing the last day or any longer gap
     * switches stay reporting off for good.
     */
    private void sendStayEvent(List<Integer> stayDayList, String baseKey) {
        if (!UserPrefs.getBoolForKey(IS_NEED_SEND_STAY, true)) {
            return;
        }
        int daysBetween = Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis()); //第几天
        //超过最大的天数则不再发送
        if (daysBetween > stayDayList.get(stayDayList.size() - 1)) {
            UserPrefs.setBoolForKey(IS_NEED_SEND_STAY, false);
            return;
        }
        //距上次登录超过1天则不发送
        if (Utils.getDurationDays(UserPrefs.getLongForKey(LAST_LOGIN_TIMES, System.currentTimeMillis()), System.currentTimeMillis()) > 1) {
            UserPrefs.setBoolForKey(IS_NEED_SEND_STAY, false);
            return;
        }
        // Updated before reporting, so the next launch measures its gap from this one; the first
        // run defaults the stored time to now, giving a zero gap.
        UserPrefs.setLongForKey(LAST_LOGIN_TIMES, System.currentTimeMillis());
        //上报留存的点
        for (int i = 0; i < stayDayList.size(); i++) {
            // E.g. on day 4 with [2, 4, 6] only playCont_4 is sent, and its flag stops a second
            // send later the same day.
            if (!UserPrefs.getBoolForKey(baseKey + String.valueOf(stayDayList.get(i)), false) && stayDayList.get(i) == daysBetween) {
                //上报 第daysBetween天的留存
                setEvent(baseKey + daysBetween, null);
                UserPrefs.setBoolForKey(baseKey + String.valueOf(stayDayList.get(i)), true);
            }
        }
    }

    /**
     * @param adCountList
     */
    private void playADCountsIn24HEvent(List<Integer> adCountList, String baseKey) {
        if (adCountList == null) {
            return;
        }
        if (UnitySta.getAppOpenDays() >= 1) {
            return;
        }
        // Returns for good once the highest threshold has been sent.
        if (UserPrefs.getBoolForKey(baseKey + String.valueOf(adCountList.get(adCountList.size() - 1)), false)) {
            return;
        }
        int totalAd = UserPrefs.getIntegerForKey(TOTAL_AD_COUNT, 0);
        for (int i = 0; i < adCountList.size(); i++) {
            if (totalAd == adCountList.get(i) && !UserPrefs.getBoolForKey(baseKey + String.valueOf(adCountList.get(i)), false)) {
                setEvent(baseKey + totalAd, null);
                UserPrefs.setBoolForKey(baseKey + String.valueOf(adCountList.get(i)), true);
            }
        }
    }

    /**
     * Unlike the count version, uses >= so one large ad can cross several thresholds at once; e.g.
     * income 310 sends 24hAdIncome_200 and 24hAdIncome_300 in one call.
     */
    private void playADIncomeIn24HEvent(List<Integer> adIncomeList, String baseKey) {
        if (adIncomeList == null) {
            return;
        }
        if (UnitySta.getAppOpenDays() >= 1) {
            return;
        }
        if (UserPrefs.getBoolForKey(baseKey + String.valueOf(adIncomeList.get(adIncomeList.size() - 1)), false)) {
            return;
        }
        float adIncome = UserPrefs.getFloatForKey(TOTAL_INCOME, 0);
        for (int i = 0; i < adIncomeList.size(); i++) {
            if (!UserPrefs.getBoolForKey(baseKey + String.valueOf(adIncomeList.get(i)), false)) {
                if (adIncome >= adIncomeList.get(i)) {
                    setEvent(baseKey + String.valueOf(adIncomeList.get(i)), null);
                    UserPrefs.setBoolForKey(baseKey + String.valueOf(adIncomeList.get(i)), true);
                }
            }
        }
    }

    /**
     * Same threshold logic over the first 7 days since activation, with no early stop on the
     * highest threshold; the per-threshold flags alone prevent repeats.
     */
    private void playADIncomeIn7DEvent(List<Integer> adIncomeList, String baseKey) {
        if (adIncomeList == null) {
            return;
        }
        if (Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis()) >= 7) { //距离激活时长是否大于等于7天
            return;
        }
        float adIncome = UserPrefs.getFloatForKey(TOTAL_INCOME, 0);
        for (int i = 0; i < adIncomeList.size(); i++) {
            if (!UserPrefs.getBoolForKey(baseKey + String.valueOf(adIncomeList.get(i)), false)) {
                if (adIncome >= adIncomeList.get(i)) {
                    setEvent(baseKey + String.valueOf(adIncomeList.get(i)), null);
                    UserPrefs.setBoolForKey(baseKey + String.valueOf(adIncomeList.get(i)), true);
                }
            }
        }
    }

    /**
     * 自定义事件统计
     *
     * @param eventId      自定义事件名称
     * @param eventMessage 自定义事件的内容
     */
    public static void setEvent(String eventId, String eventMessage) {
        if (isInit && !TextUtils.isEmpty(eventId)) {
            // The ID is replaced only when event.json maps it to a non-empty string; otherwise it
            // is sent as given.
            if (eventJson != null && !TextUtils.isEmpty(eventJson.optString(eventId))) {
                eventId = eventJson.optString(eventId);
            }
            HashMap<String, Object> map = new HashMap<>();
            // Messages of two characters or fewer, such as "{}", go out with an empty map;
            // unparsable JSON is dropped silently and also leaves the map empty.
            if (eventMessage != null && eventMessage.length() > 2) {
                try {
                    JSONObject data = new JSONObject(eventMessage);
                    map = DGAdUtils.jsonToMap(data);
                } catch (JSONException e) {

                }
            }
            Tracking.setEvent(eventId, map);
        }
    }

    /**
     * 以广告收入上报一笔支付
     *
     * @param adInfo 广告信息
     */
    public static void setOrder(ADSupport.AdInfo adInfo) {
        String transactionId = UUID.randomUUID().toString(); // 交易编号
        String channelName = "alipay"; // 支付方式
        String currencyType = adInfo.getCurrency(); // 货币类型
        double currencyAmounts = adInfo.getPrice() / 100; // 货币总金额
        if (!TextUtils.isEmpty(transactionId) && currencyAmounts > 0) {
            Tracking.setPayment(transactionId, channelName, currencyType, (float) currencyAmounts);
        }
    }


    /**
     * app使用时长统计
     */
    public static void setAppDuration() {
        if (isInit) {
            long duration = UserPrefs.getLongForKey(TOTAL_TIME, 0);
            // Adds the running session from startTime to the stored unflushed total before
            // reporting; once the app has gone to the background that time is stored already.
            if (!isStop) {
                duration += System.currentTimeMillis() - startTime;
            }
            if (duration > 0) {
                Tracking.setAppDuration(duration);
            }
            //重置时长SP
            UserPrefs.setLongForKey(TOTAL_TIME, 0);
        }
    }

    public static void setListener(LoginSuccessBusinessListener listener) {
        sListener = listener;
    }

    /**
     * 设置登录账号
     */
    public static void setLoginSuccessBusiness() {
        // Marks login done before the device ID is known, so a second call during the retry delay
        // does nothing.
        if (!isInit || isLogin) {
            return;
        }
        isLogin = true;
        // When the SDK has no device ID yet, logs an analytics event and retries once after the
        // delay; if it is still empty, onGetDeviceId reports nothing and isLogin stays true.
        if (TextUtils.isEmpty(getDeviceID())) {
            MobclickAgent.onEvent(DGAdUtils.getContext(), "device_id_null");
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onGetDeviceId();
                }
            }, 5000);
        } else {
            onGetDeviceId();
        }
    }

    public static void onGetDeviceId() {
        String deviceId = getDeviceID();
        if (!TextUtils.isEmpty(deviceId)) {
            // The account ID is the device ID followed by the current millisecond time, so it
            // differs on every call.
            UnityGame.setAccountId(deviceId + System.currentTimeMillis());
            JSONObject data = new JSONObject();
            try {
                data.put("reyun_id", deviceId);
                if (sListener != null) {
                    sListener.onLoginSuccessBusiness(data);
                }
            } catch (JSONException e) {

            }
            Tracking.setLoginSuccessBusiness(deviceId);
        }
    }

    /**
     * 延时设置登录账号
     */
    public static void setRegisterWithAccountID() {
        // Logs in after the delay only if isRegister is still true, then clears it so the delayed
        // login runs once.
        if (isInit) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (isRegister) {
                        setLoginSuccessBusiness();
                        isRegister = false;
                    }
                }
            }, 5000);
        }
    }

    /**
     * 上报广告点击
     *
     * @param adInfo
     */
    public void setAdClick(ADSupport.AdInfo adInfo) {
        if (isInit) {
            Tracking.setAdClick(adInfo.getPlatform(), adInfo.getUnitId());
        }
    }


    /**
     * Flushes play time and updates the 3-day counter before shutting the SDK down; after exitSdk
     * clears isInit, setEvent and the gated methods do nothing until init runs again.
     */
    public static void exitApp() {
        if (isInit) {
            setAppDuration();
            send3DayPlay5h();
            exitSdk();
        }
    }

    public static void exitSdk() {
        if (isInit) {
            Tracking.exitSdk();
            isInit = false;
        }
    }

    /**
     * An empty or missing asset leaves eventJson as it was; parse errors are printed and ignored.
     */
    private void readEventFile(Context context) {
        String json = DGAdFileHelper.readAssetFileData(context, event_file);
        if (!TextUtils.isEmpty(json)) {
            try {
                eventJson = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Each activity is listed once, but nActivity rises on every start.
                if (!mActivityLists.contains(activity)) {
                    mActivityLists.addLast(activity);
                }
                nActivity++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (mActivityLists.contains(activity)) {
                    nActivity--;
                }
                //app 切换到后台
                // After exitApp, which clears isInit, the session has been reported already.
                if (nActivity == 0 && isInit) {
                    // Adds this foreground stretch to the stored total; e.g. stored 60000 plus
                    // 30000 ms since startTime stores 90000 for setAppDuration to report.
                    isStop = true;
                    totalTime = UserPrefs.getLongForKey(TOTAL_TIME, 0);
                    long now = System.currentTimeMillis();
                    totalTime = totalTime + (now - startTime);
                    UserPrefs.setLongForKey(TOTAL_TIME, totalTime);
                    /**
                     * 在3日内玩家游戏时长大于等于5小时
                     */
                    if (Utils.getDurationDays(UnitySta.getAppActivateTime(), System.currentTimeMillis()) < 4 && UserPrefs.getBoolForKey(IS_NEED_SEND_TOTAL_TIME_IN_3_DAY, true)) {
                        send3DayPlay5h();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //从后台返回时重新计时
                if (isStop) {
                    startTime = System.currentTimeMillis();
                }
                isStop = false;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivityLists.remove(activity);
            }
        });
    }


    /**
     * Returns the tracking device ID.
     *
     * @return the device ID, or an empty string if it is unavailable.
     */
    public static String getDeviceID() {
        String deviceID = Tracking.getDeviceId();
        // The SDK's "unknown" value is treated the same as a missing ID.
        if (TextUtils.isEmpty(deviceID) || deviceID.equals("unknown")) {
            return "";
        }
        return deviceID;
    }
}
