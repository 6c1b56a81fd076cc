package com.ixnotia.admediation.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Mediation log: the message is formatted with String.format when arguments are given, and
 * written with android.util.Log under one tag.
 */
public class DGAdLog {
    public static final String TAG = "DGAdMediation";

    public static void d(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    public static void i(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void v(String fmt, Object... args) {
        Log.v(TAG, format(fmt, args));
    }

    /**
     * Production means the app is not a debuggable build.
     */
    public static boolean isProductionEnvironment() {
        Context ctx = DGAdUtils.getContext();
        // With no context yet, this counts as production.
        return ctx == null || (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    static String format(String fmt, Object... args) {
        // With no arguments the text is used as it is, so a "%" in a plain message cannot throw. A
        // null fmt gives "null".
        if (fmt == null || args == null || args.length == 0)
            return String.valueOf(fmt);
        try {
            return String.format(fmt, args);
        } catch (java.util.IllegalFormatException e) {
            // A malformed format falls back to the raw text instead of throwing from a log call.
            return fmt;
        }
    }
}
