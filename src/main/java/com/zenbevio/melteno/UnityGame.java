/*
 * Tracks whether the app went to the background by the user's own action, using Activity lifecycle
 * callbacks registered on the Application, and forwards game events to one listener. setContext
 * must run with the Application context before any flag changes: a started-activity counter drives
 * sIsAppDidStop and sIsAppPausedByUser, while pause and resume of the activity whose class name
 * matches sGameActivityName drive sIsGameDidPause. onUserClickAction reads these shared flags to
 * tell the tap that reopens the app apart from other user actions. The account id is stored once
 * in UserPrefs and announced through UnityMessenger.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cocos2d.melteno.template.Utils;
import com.fenrezo.UnityMessenger;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityGame {
    private static int nActivity = 0;//统计当前存活的 activity 数量
    private static boolean sIsAppPausedByUser = false;//是否是用户点击 Home 或者 back 键将应用切到后台
    private static boolean sIsUserAction = false;//如果游戏被 pause 了，是否是由于用户操作的
    private static boolean sIsGameDidPause = false;
    private static boolean sIsAppDidStop = false;
    /* 游戏 Activity 的类名 */
    private static String sGameActivityName;
    private static Context sAppContext;
    private static UnityGameListener listener;

    /**
     * The listener is read when the posted Runnable runs on the Utils handler, not when the event
     * arrives, so the current listener at that moment gets the event; with no listener the event
     * is dropped.
     */
    public static void onGameEvent(final String state) {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGameEvent(state);
                }
            }
        });
    }

    public static void setUnityGameListener(UnityGameListener l) {
        listener = l;
    }

    public static boolean isAppDidStop() {
        return sIsAppDidStop;
    }

    public static boolean isAppPausedByUser() {
        return sIsAppPausedByUser;
    }

    /**
     * Matches the exact fully qualified class name, so a subclass of the game activity does not
     * count; always false until setContext has supplied a name.
     */
    public static boolean isGameActivity(Activity a) {
        return sGameActivityName != null && sGameActivityName.equals(a.getClass().getName());
    }

    public interface UnityGameListener {
        void onGameEvent(String state);
    }

    /**
     * Callbacks are registered only when the context is an Application; any other Context is
     * stored, but the lifecycle flags then never change.
     */
    public static void setContext(Context context, String className) {
        sAppContext = context;
        sGameActivityName = className;
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {

                @Override
                public void onActivityStarted(Activity activity) {
                    // Starts and stops are counted for every activity, not just the game one, so
                    // the counter only reaches zero when the whole app is hidden.
                    nActivity++;
                    // 每当一个 activity 启动时都要重置 sIsUserAction 变量
                    sIsUserAction = false;
                    sIsAppDidStop = false;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    nActivity--;
                    // Moving from one activity to another starts the new one before stopping the
                    // old one (count 1 to 2 to 1), so only the last stop sets the background
                    // flags.
                    if (nActivity == 0) {
                        sIsAppDidStop = true;
                        if (!sIsUserAction) {
                            // 只有在最后一个 activity stop 的时候并且没有发生过用户操作的情况下，才认为是用户点击 Home 或者 back 将应用切到后台
                            // 这样做主要是考虑到：即便用户点击 Home 隐藏应用，但紧接着又由于点击了通知栏的消息卡片，迅速调起其它应用的情况
                            sIsAppPausedByUser = true;
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (!sIsGameDidPause) {
                        if (isGameActivity(activity)) {
                            sIsGameDidPause = true;
                        }
                    }
                    // Pause comes before stop, so Home clears this flag here and then sets it
                    // again in onActivityStopped; it stays true after returning until the next
                    // pause or the next onUserClickAction.
                    sIsAppPausedByUser = false;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (sIsGameDidPause) {
                        if (isGameActivity(activity)) {
                            sIsGameDidPause = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Clicks only matter while the game activity is paused. The first click after a user-caused
     * background move only clears sIsAppPausedByUser; any other click sets sIsUserAction, which
     * stops the next last-activity stop from counting as a user move. The next activity start
     * resets it.
     */
    public static void onUserClickAction() {
        if (!sIsGameDidPause) {
            // 只关注游戏 Activity 被 pause 的事件
            return;
        }
        if (sIsAppPausedByUser) {
            // 在用户将应用点击 Home 键切到后台后会发生一个用户操作（就是打开应用的点击操作），这里就需要过滤掉这一个
            sIsAppPausedByUser = false;
        } else {
            sIsUserAction = true;
        }
    }


    /////////////
    /// 添加需要在unity上设置和传递的参数

    public static void setAccountId(String account_id) {
        // Only the first non-empty stored id is kept; later calls with a different id change
        // nothing and send no message.
        String storedAccountId = UserPrefs.getStringForKey("account_id","");
        if(TextUtils.isEmpty(storedAccountId)) {
            UserPrefs.setStringForKey("account_id", account_id);
            try {
                // The message sent to Unity is {"key":"account_id","data":<id>}; if building it
                // fails, the id is still stored but no message is sent.
                JSONObject extrasJson = new JSONObject();
                extrasJson.put("key","account_id");
                extrasJson.put("data",account_id);
                UnityMessenger.onDataDidChange(extrasJson.toString());
            }catch (JSONException e){
            }
        }
    }
    
    public static String getAccountId() {
        return UserPrefs.getStringForKey("account_id","");
    }
}
