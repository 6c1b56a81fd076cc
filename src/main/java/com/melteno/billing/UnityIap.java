package com.melteno.billing;

import com.zenbevio.melteno.UserPrefs;

/**
 * In-app purchases. No billing SDK is in this build and nothing here buys: the no-ads purchase
 * is read from UserPrefs "iap_no_ad" and is false unless something sets it.
 */
public class UnityIap {
    public static final String KEY_NO_AD = "iap_no_ad";
    private static UnityIap sInstance;

    public static synchronized UnityIap getInstance() {
        if (sInstance == null) {
            sInstance = new UnityIap();
        }
        return sInstance;
    }

    public static boolean isIAPNoAD() {
        // False while the key has never been set.
        return UserPrefs.getBoolForKey(KEY_NO_AD, false);
    }

    /**
     * The lifecycle hooks do nothing in this build.
     */
    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }
}
