/*
 * Gates the game behind a Xiaomi game center login on Xiaomi and Redmi devices, and reports login
 * progress to Adjust. login checks the device brand, then isNeedShowLogin decides from remote
 * config switches, the stored city name and the current hour whether to show the login. A success
 * stores the session and calls the registered LoginListener on the UI thread, while a failure
 * shows a retry-or-quit dialog. requestCityName fills the city_name value that the city rules
 * read, so it must finish before those rules can match a city.
 */
package com.melteno.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cocos2d.melteno.template.DDJni;
import com.degoo.diguogameshow.AppConfig;
import com.fenrezo.UnityMessenger;
import com.ixnotia.admediation.common.DGAdUtils;
import com.zenbevio.melteno.UserPrefs;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class XiaomiUnions {
    /**
     * Key under which consent is stored; isConsent reads false until onPrivacyAgreed has set it.
     */
    private static final String PrivacyAgreed = "PrivacyAgreed-xiaomi";
    private static final String isConfirmPlatform = "is_confirm_platform";
    private static MiAppInfo appInfo;
    /**
     * Session id from the most recent successful login, overwritten on each success.
     */
    private static String session;
    /**
     * Single listener slot: a later setLoginListener replaces the earlier one, and with null a
     * login success is not forwarded.
     */
    public static LoginListener loginListener;

    public static void setLoginListener(LoginListener loginListener) {
        XiaomiUnions.loginListener = loginListener;
    }

    public interface LoginListener {

        void loginSuccess();
    }

    public static boolean isConsent() {
        return UserPrefs.getBoolForKey(PrivacyAgreed, false);
    }

    public static void onPrivacyAgreed(Context context) {
        UserPrefs.setBoolForKey(PrivacyAgreed, true);
    }

    /**
     * Passes exit confirmation to the platform's exit flow; only exit code 10001 forwards the quit
     * to UnityMessenger, and any other code is only logged.
     */
    public static void exitGame(Activity activity) {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int exitCode) {
                Log.e( "errorCode===", exitCode+"");
                // 10001: the user confirmed leaving the game
                if (exitCode == 10001) {
                    Log.e( "errorCode===", exitCode+"11111111");

                    UnityMessenger.onAppQuit();
                }
            }
        });
    }

    /**
     * Switches are checked in a fixed order and the first decisive rule wins: rna_on shows the
     * login, rna_city_on off hides it, a city in the complete-monitor list shows it at any hour, a
     * city absent from rna_city_monitor hides it, and otherwise the hour window decides. Missing
     * or malformed time settings fall back to showing the login.
     */
    public static boolean isNeedShowLogin(Activity activity) {
        // Both boolean switches default to true, so a device with no config value for rna_on
        // returns true here.
        boolean loginOn = AppConfig.getGameFunctionSetting(activity, "rna_on", true);
        if (DDJni.isTestOn("")) {
            Log.e("XiaomiUnions", "总开关:" + loginOn);
        }
        if (loginOn) {
            return true;
        }
        boolean cityOn = AppConfig.getGameFunctionSetting(activity, "rna_city_on", true);
        if (DDJni.isTestOn("")) {
            Log.e("XiaomiUnions", "城市开关:" + cityOn);
        }
        if (!cityOn) {
            return false;
        }
        // Empty until requestCityName stores a city; an empty name matches only a list with an
        // empty entry, such as "A,,B".
        String ipCityName = UserPrefs.getStringForKey("city_name", "");
        String completeMonitorCityNameList = AppConfig.getGameFunctionSetting(activity, "rna_city_complete_monitor", "");
        if (!TextUtils.isEmpty(completeMonitorCityNameList)) {
            // Matching is exact per comma-separated entry after 市 is removed from the stored name,
            // so a stored "Xyz市" becomes "Xyz" and matches "Xyz,Abc" but not "Xyz ,Abc".
            boolean completeMonitorCity = Arrays.asList(completeMonitorCityNameList.split(",")).contains(ipCityName.replace("市", ""));
            if (DDJni.isTestOn("")) {
                Log.e("XiaomiUnions", "24小时弹出登录的城市:" + completeMonitorCityNameList);
                Log.e("XiaomiUnions", "当前城市:" + ipCityName);
            }
            if (completeMonitorCity) {
                return true;
            }
        }
        String eachTimeMonitorCityNameList = AppConfig.getGameFunctionSetting(activity, "rna_city_monitor", "");
        if (TextUtils.isEmpty(eachTimeMonitorCityNameList)) {
            return false;
        }
        // Here the list is lowercased before splitting while the city name is not, so an entry
        // matches only a name that is already lowercase or has no letter case.
        boolean eachTimeMonitorCity = Arrays.asList(eachTimeMonitorCityNameList.toLowerCase().split(",")).contains(ipCityName.replace("市", ""));
        if (DDJni.isTestOn("")) {
            Log.e("XiaomiUnions", "按时段弹出登录的城市:" + eachTimeMonitorCityNameList);
            Log.e("XiaomiUnions", "当前城市:" + ipCityName);
        }
        if (!eachTimeMonitorCity) {
            return false;
        }
        // With the time switch off, a city in this list shows the login at any hour.
        boolean isNeedLimitTime = AppConfig.getGameFunctionSetting(activity, "rna_city_time_interval_on", true);
        if (DDJni.isTestOn("")) {
            Log.e("XiaomiUnions", "时段开关:" + isNeedLimitTime);
        }
        if (!isNeedLimitTime) {
            return true;
        }
        // Expected as two hours, "start,end", each from 0 to 23; an empty value or any entry count
        // other than two shows the login.
        String monitorTimeInterval = AppConfig.getGameFunctionSetting(activity, "rna_city_time_interval", "");
        if (TextUtils.isEmpty(monitorTimeInterval)) {
            return true;
        }
        String[] timeIntervalArray = monitorTimeInterval.split(",");
        if (timeIntervalArray.length != 2) {
            return true;
        }
        try {
            // Non-numeric hours throw NumberFormatException, which is caught below and falls
            // through to return true.
            int startHour = Integer.parseInt(timeIntervalArray[0]);
            int endHour = Integer.parseInt(timeIntervalArray[1]);
            Calendar calendar = Calendar.getInstance();
            // HOUR_OF_DAY gives 0 to 23 in the device's default time zone.
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            if (DDJni.isTestOn("")) {
                Log.e("XiaomiUnions", "开始时间:" + startHour + "   " + "结束时间:" + endHour + "   " + "当前时间:" + currentHour);
            }
            // An interval that crosses midnight, such as 22,6, holds from its start to its end
            // the next day.
            if (startHour > endHour) {
                return currentHour >= startHour || currentHour < endHour;
            }
            // The end hour is exclusive: with 9,18 the login shows from hour 9 through 17 but not
            // at 18, and an equal pair such as 8,8 never matches.
            return currentHour >= startHour && currentHour < endHour;
        } catch (Exception e) {

        }
        // Reached only after a parse failure in the block above.
        return true;
    }

    /**
     * True when the manufacturer is Xiaomi or the brand is Xiaomi or Redmi, compared
     * case-insensitively; on other devices login does nothing.
     */
    public static boolean isMiui() {
        return Build.MANUFACTURER.equalsIgnoreCase("XIAOMI") || Build.BRAND.equalsIgnoreCase("XIAOMI")|| Build.BRAND.equalsIgnoreCase("REDMI");
    }

    /**
     * Starts the platform login only on matching devices that pass isNeedShowLogin; the start
     * event is sent before the login UI opens.
     */
    public static void login(final Activity activity) {
        if (isMiui()) {
            //小米手机
            if (isNeedShowLogin(activity)) {
                if (DDJni.isTestOn("")) {
                    Log.e("XiaomiUnions", "小米手机，需要弹登录");
                }
                sendLoginStartEvent();
                MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                        switch (code) {
                            // Codes -18006 and -12 end the flow with no dialog and no listener
                            // call.
                            case -18006:
                            case -12:
                                break;
                            // Code 0 is success: the session is saved, the one-time success event
                            // is sent, then the listener is notified.
                            case 0:
                                accountInfo.getUid();
                                session = accountInfo.getSessionId();
                                sendLoginSuccessEvent();

                                // The listener call is posted through DGAdUtils.runOnUIThread, so
                                // loginSuccess runs on the UI thread.
                                DGAdUtils.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DGAdUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loginListener!=null) {
                                                    loginListener.loginSuccess();
                                                }
                                            }
                                        });
                                    }
                                });
                                break;
                            // Any other code opens a dialog that back or an outside touch cannot
                            // dismiss, leaving only a retry or ending the process.
                            default:
                                //登陆失败
                                DGAdUtils.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(DGAdUtils.getActivity());
                                        builder.setTitle("登陆提示");
                                        builder.setMessage("您没有登录成功，是否重新登录？");
                                        builder.setPositiveButton("重新登录"
                                                , new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Retrying re-runs the whole login, including the
                                                        // device and config checks, on the activity
                                                        // DGAdUtils currently returns.
                                                        login(DGAdUtils.getActivity());
                                                    }
                                                });
                                        builder.setNegativeButton("退出应用"
                                                , new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        //关闭进程的命令
                                                        android.os.Process.killProcess(android.os.Process.myPid());
                                                    }
                                                });
                                        builder.setCancelable(false);
                                        builder.show();
                                    }
                                });
                                break;
                        }
                    }
                });
            } else {
                if (DDJni.isTestOn("")) {
                    Log.e("XiaomiUnions", "小米手机，不需要弹登录");
                }
                return;
            }

        } else {
            if (DDJni.isTestOn("")) {
                Log.e("XiaomiUnions", "非小米手机不弹登录");
            }
        }

    }

    /**
     * Manifest meta-data names holding the Adjust event tokens; a missing or empty token turns off
     * the matching event.
     */
    public static final String k_event_adjust_login_success = "com.melteno.adjust.event.login_success";
    public static final String k_event_adjust_login_start = "com.melteno.adjust.event.login_start";


    /**
     * Tracks at most once while the send_login_success flag stays set; the flag is written before
     * trackEvent, so later successes never send it again.
     */
    public static void sendLoginSuccessEvent() {
        String eventToken = DGAdUtils.getMetaData(DGAdUtils.getContext(), k_event_adjust_login_success);
        if (TextUtils.isEmpty(eventToken)) {
            return;
        }
        boolean alreadySend = UserPrefs.getBoolForKey("send_login_success", false);
        if (!alreadySend) {
            if (DDJni.isTestOn("")) {
                Log.w("LoginTest", "发送登录成功的事件:" + eventToken);
            }
            UserPrefs.setBoolForKey("send_login_success", true);
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * Mirrors sendLoginSuccessEvent with the send_login_start flag; login calls it on every
     * attempt, but only the first is tracked.
     */
    public static void sendLoginStartEvent() {
        String eventToken = DGAdUtils.getMetaData(DGAdUtils.getContext(), k_event_adjust_login_start);
        if (TextUtils.isEmpty(eventToken)) {
            return;
        }
        boolean alreadySend = UserPrefs.getBoolForKey("send_login_start", false);
        if (!alreadySend) {
            if (DDJni.isTestOn("")) {
                Log.w("LoginTest", "发送开始登录的事件:" + eventToken);
            }
            UserPrefs.setBoolForKey("send_login_start", true);
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * Looks up the device's city through the ip-api.com JSON endpoint asynchronously, stores it
     * for isNeedShowLogin and passes a copy with 市 removed to TA._setSuperProperties.
     */
    public static void requestCityName() {
        String requestUrl = null;
        // In test mode a saved ip_address is looked up instead; otherwise the endpoint resolves
        // the address the request comes from.
        if (DDJni.isTestOn("")) {
            //获取本地保存的IP地址
            String serverIp = UserPrefs.getStringForKey("ip_address", "");
            if (!TextUtils.isEmpty(serverIp)) {
                requestUrl = "http://ip-api.com/json/" + serverIp + "?lang=zh-CN";
            }
        }
        if (TextUtils.isEmpty(requestUrl)) {
            requestUrl = "http://ip-api.com/json/?lang=zh-CN";
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    try {
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        String city = jsonObject.optString("city", "");
                        if (!TextUtils.isEmpty(city)) {
                            if (DDJni.isTestOn("")) {
                                Log.e("XiaomiUnions", "ip解析获取到的城市:" + city);
                            }
                            JSONObject superProperties = new JSONObject();
                            // The stored city_name keeps 市 while this property drops it;
                            // isNeedShowLogin removes 市 itself when matching.
                            superProperties.put("city", city.replace("市", ""));
                            TA._setSuperProperties(superProperties);
                            UserPrefs.setStringForKey("city_name", city);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Runs for every status code, because an exception from body.string() or the JSON
                // parsing is caught above.
                response.close();
            }
        };
        // enqueue returns at once, so city_name may still hold the old or empty value if login
        // runs right after this call.
        client.newCall(request).enqueue(callback);
    }
}
