// Replacement for Umeng's setup: keeps the key, channel, device type and flags it is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    static String appKey;
    static String channel;
    static boolean logEnabled;
    static int deviceType;
    static String pushSecret;
    static boolean inited;

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Stores the arguments and sets inited, ignoring the Context; unlike Umeng's init, no
     * analytics start.
     */
    public static void init(Context context, int type, String secret) {
        deviceType = type;
        pushSecret = secret;
        inited = true;
        if (logEnabled) {
            Log.i("UMConfigure", "init " + appKey + " / " + channel);
        }
    }
}
