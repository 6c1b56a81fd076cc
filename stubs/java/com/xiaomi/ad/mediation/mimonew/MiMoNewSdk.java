// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): start-up; succeeds for a non-empty app id (posted on the main looper); not the real SDK.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.StandInAdViews;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    private static boolean sPersonalizedAdEnabled;

    public static void init(Context context, final String appId, String packageName, MIMOAdSdkConfig config,
                            final IMediationConfigInitListener listener) {
        StandInAdViews.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onFailed(-1);
            } else {
                listener.onSuccess();
            }
        });
    }

    public static void setPersonalizedAdEnabled(boolean enabled) {
        sPersonalizedAdEnabled = enabled;
    }
}
