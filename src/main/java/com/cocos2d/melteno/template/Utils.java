package com.cocos2d.melteno.template;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * App-wide holders (context, game activity, main handler, paused flag) and small time helpers.
 */
public class Utils {

    /** A task that may run only once prepared() is true. */
    public interface ConditionalRunnable extends Runnable {
        /**
         * Checked before every attempt, so it may run many times and should be cheap.
         */
        boolean prepared();
    }

    private static Context sContext;
    private static Activity sActivity;
    private static Handler sHandler;
    /**
     * volatile so a write on one thread is seen at once by readers on others.
     */
    private static volatile boolean sAppPaused = false;
    private static String sPlayAdId;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /** Handler on the main looper. */
    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void setAppPaused(boolean paused) {
        sAppPaused = paused;
    }

    public static boolean isAppPaused() {
        return sAppPaused;
    }

    /** The device's advertising id, once read. */
    public static void setPlayAdId(String adId) {
        sPlayAdId = adId;
    }

    /**
     * Runs the task now if it is prepared; otherwise checks again every ms on the main handler
     * and runs it once, on the first check that finds it prepared.
     */
    public static void run(final ConditionalRunnable runnable, final long ms) {
        // The first check runs on the caller's thread, later ones on the main thread.
        if (runnable.prepared()) {
            runnable.run();
            return;
        }
        // Keeps re-posting until prepared() is true; there is no time limit or cancel.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.run(runnable, ms);
            }
        }, ms);
    }

    /**
     * Calendar days from t1's day to t2's day in local time: 23:59 to 00:01 the next day is 1.
     */
    public static int getDurationDays(long t1, long t2) {
        // 23:59 and 00:01 next day give midnights 24 hours apart, so 1; t2 before t1 gives a
        // negative count.
        long diff = getStandardZeroTime(t2) - getStandardZeroTime(t1);
        // Rounded, so a daylight-saving day of 23 or 25 hours still counts as one.
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
    }

    /** Local midnight at the start of t's day. */
    public static long getStandardZeroTime(long t) {
        // Uses the default time zone, so the result follows the device's zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Index of value in array, or -1. */
    public static int indexOf(String[] array, String value) {
        // A null value matches a null element; the array itself must not be null.
        for (int i = 0; i < array.length; i++) {
            if (TextUtils.equals(array[i], value)) {
                return i;
            }
        }
        return -1;
    }
}
