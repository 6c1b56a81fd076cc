package com.ixnotia.admediation.common;

import android.os.Looper;

import com.ixnotia.admediation.DGAdSetting;

/**
 * Checks that never throw: a failed check is logged and reported through
 * DGAdSetting.recordException, and the caller carries on.
 */
public class DGAdAssert {
    public static void checkState(boolean expression) {
        checkState(expression, "checkState failed");
    }

    public static void checkState(boolean expression, String message) {
        // This only reports a failure. Code after a failed check still runs, so callers must cope
        // with the bad state.
        if (!expression) {
            DGAdLog.e("DGAdAssert: %s", message);
            DGAdSetting.recordException(message);
        }
    }

    public static void checkUiThread() {
        // Compares loopers, so a background thread with its own looper still fails.
        checkState(Looper.myLooper() == Looper.getMainLooper(), "not on the UI thread");
    }
}
