/*
 * Starts the Xiaomi mediation SDK at most once per process and exposes static flags that other
 * code checks for the result. init passes only the Xiaomi app id to the SDK, and the second id is
 * unused. isInited guards the one-time start. isInitSuccess becomes true only in the SDK's success
 * callback, and DGAdSplashMgr polls it before loading.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.ixnotia.admediation.common.DGAdUtils;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.concurrent.atomic.AtomicBoolean;

public class Supports {
    /**
     * Set from the SDK callback. It stays false when init fails, and because isInited is already
     * true, no later init call retries.
     */
    public static boolean isInitSuccess = false;
    public static AtomicBoolean isInited = new AtomicBoolean(false);
    public static String TAG = "Supports";

    public static void init(Context context, String xiaomiAppId, String bdAppId) {
        initXiaomi(context, xiaomiAppId);
    }
    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            // Reads the ANDROID_ID key through Settings.System. Any exception is logged and null
            // is returned.
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public static void initXiaomi(Context context,String appid) {
        // getAndSet lets only the first caller start the SDK, even across threads. Later calls
        // return at once, and the personalized-ads switch below is also set only once.
        if (!isInited.getAndSet(true)) {
            MiMoNewSdk.init(context, appid, DGAdUtils.getPackageName(), new MIMOAdSdkConfig.Builder()
                            .setDebug(false)
                            .setStaging(false)
                            .build(),
                    new IMediationConfigInitListener() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "mediation config init success----");
                            isInitSuccess = true;
                        }

                        @Override
                        public void onFailed(int code) {
                            Log.e(TAG, "mediation config init failed" + code);
                        }
                    });
            MiMoNewSdk.setPersonalizedAdEnabled(true);
        }
    }

}
