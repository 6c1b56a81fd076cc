// Stand-in for Xiaomi's game-center SDK: a local sign-in that succeeds and an exit dialog; not the real SDK.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.UUID;

public class MiCommplatform {
    // Codes handed to the listeners.
    static final int LOGIN_SUCCESS = 0;
    static final int EXIT_CONFIRMED = 10001;

    private static MiCommplatform instance;

    boolean userAgreed;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    /** Signs in with this device's local account (made once, kept in prefs), answering on the main looper. */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        // Always succeeds with a random local uid, unlike the Xiaomi SDK, which signs in through
        // Xiaomi accounts.
        SharedPreferences prefs = activity.getSharedPreferences("mi_gamecenter", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        final MiAccountInfo account = new MiAccountInfo(uid, UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(LOGIN_SUCCESS, account);
            }
        });
    }

    /** Asks on the activity whether to leave the game; confirming answers 10001. */
    public void miAppExit(final Activity activity, final OnExitListner listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage("确定退出游戏吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onExit(EXIT_CONFIRMED);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }
}
