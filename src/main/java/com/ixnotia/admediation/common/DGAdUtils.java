/*
 * Holds process-wide static state for the mediation code. It keeps a context and a weakly held
 * current activity, which activity lifecycle callbacks keep up to date. Every UI post goes through
 * one lazily created main-looper handler. It also caches an ad layer built against the host's
 * content view, and setContentView drops that cache so the next getAdParentLayout builds a layer
 * for the new view. Helpers that read sContext directly (package name, version, preferences,
 * screen size, toast's text) need setContext to have run with a non-null context. The remaining
 * helpers are stateless conversions: version comparison, meta-data reads, MD5 hex, JSON to maps
 * and colour packing.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Shared helpers of the mediation: context and current activity, the UI-thread handler,
 * app meta-data, the ad parent layout over the host's content view, and small conversions.
 */
public class DGAdUtils {
    private static Context sContext = null;
    private static Handler sHandler = null;
    /**
     * Held weakly so a finished activity can still be collected; the destroy callback clears it
     * only when it is the activity held.
     */
    private static WeakReference<Activity> sCurrentActivity = null;
    /**
     * Ensures the lifecycle callbacks are registered at most once, however many times setContext
     * runs.
     */
    private static boolean sCallbacksRegistered = false;
    private static View sContentView = null;
    /**
     * The layer built for sContentView; it is reset to null whenever a different content view is
     * set.
     */
    private static RelativeLayout sAdParentLayout = null;
    private static String sCountryCode = null;
    private static int sGDPRConsent = 0;

    /**
     * Keeps the context; the first time an Application is reachable from it, the app's
     * activities are tracked so getActivity can answer while only the Application is set.
     */
    public static void setContext(Context context) {
        sContext = context;
        if (context instanceof Activity) {
            // An Activity context seeds the current activity before any lifecycle callback has
            // fired.
            sCurrentActivity = new WeakReference<>((Activity) context);
        }
        // A null context skips registration, so a later non-null call can still register.
        Context app = context != null ? context.getApplicationContext() : null;
        if (!sCallbacksRegistered && app instanceof Application) {
            sCallbacksRegistered = true;
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Created, started and resumed each make that activity current, so the activity
                // that came forward last wins; pause, stop and save-state leave it unchanged.
                @Override
                public void onActivityCreated(Activity a, Bundle b) { sCurrentActivity = new WeakReference<>(a); }
                @Override
                public void onActivityStarted(Activity a) { sCurrentActivity = new WeakReference<>(a); }
                @Override
                public void onActivityResumed(Activity a) { sCurrentActivity = new WeakReference<>(a); }
                @Override
                public void onActivityPaused(Activity a) {}
                @Override
                public void onActivityStopped(Activity a) {}
                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                @Override
                public void onActivityDestroyed(Activity a) {
                    // Only the activity actually held clears the reference; destroying an older
                    // activity in the back stack leaves the current one in place.
                    if (sCurrentActivity != null && sCurrentActivity.get() == a)
                        sCurrentActivity = null;
                }
            });
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The context when it is an Activity, else the app's current activity (null if none).
     */
    public static Activity getActivity() {
        // A context that is itself an Activity takes priority over the tracked activity for as
        // long as it stays set.
        if (sContext instanceof Activity)
            return (Activity) sContext;
        return sCurrentActivity != null ? sCurrentActivity.get() : null;
    }

    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    /**
     * Synchronized so that concurrent first calls create only one handler; a handler given to
     * setHandler is used instead, and all posts then go to its looper.
     */
    private static synchronized Handler getHandler() {
        if (sHandler == null)
            sHandler = new Handler(Looper.getMainLooper());
        return sHandler;
    }

    public static void runOnUIThread(Runnable r) {
        getHandler().post(r);
    }

    public static void runOnUIThread(Runnable r, long delayMs) {
        // delayMs counts from now on the handler's clock.
        getHandler().postDelayed(r, delayMs);
    }

    public static void cancelRunnable(Runnable r) {
        // Removes only pending posts of this same Runnable instance; a run already in progress is
        // not stopped.
        getHandler().removeCallbacks(r);
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }

    /**
     * The app's versionName, "" when unknown.
     */
    public static String getAppVersion() {
        try {
            // Flags 0 request no extra package info; a null versionName becomes "".
            String v = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
            return v != null ? v : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted numeric versions part by part ("2.3" < "2.10"); a missing part counts 0.
     */
    public static int compareAppVersion(String a, String b) {
        // A null version splits into no parts, so it compares equal to "0" or "0.0"; trimming lets
        // surrounding spaces through.
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        // Example: "2.3" against "2.10" gives 2 == 2 and then 3 < 10, so -1; "1.0" against "1"
        // compares 0 with a missing 0, so 0.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? versionPart(pa[i]) : 0;
            long y = i < pb.length ? versionPart(pb[i]) : 0;
            if (x != y)
                return x < y ? -1 : 1;
        }
        return 0;
    }

    private static long versionPart(String s) {
        // Reads only the leading digits, capped at 18 so the value always fits in a long: "10b"
        // gives 10, while "beta" or "" gives 0.
        int n = 0;
        while (n < s.length() && Character.isDigit(s.charAt(n)) && n < 18) n++;
        return n == 0 ? 0 : Long.parseLong(s.substring(0, n));
    }

    private static Object metaValue(Context context, String key) {
        try {
            // Without GET_META_DATA, metaData comes back null; a missing bundle, key or package
            // all give null.
            Bundle md = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return md != null ? md.get(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The meta-data value as text (numbers too), null when absent.
     */
    public static String getMetaData(Context context, String key) {
        Object v = metaValue(context, key);
        // Any stored type is turned into text, so an integer 5 becomes "5".
        return v != null ? String.valueOf(v) : null;
    }

    public static boolean getMetaDataBoolean(Context context, String key) {
        Object v = metaValue(context, key);
        // Takes a real boolean as is; text such as " TRUE " becomes true because it is trimmed and
        // case is ignored; anything else, absence included, is false.
        if (v instanceof Boolean)
            return (Boolean) v;
        return v != null && Boolean.parseBoolean(String.valueOf(v).trim());
    }

    public static long getMetaDataLong(Context context, String key, long def) {
        Object v = metaValue(context, key);
        // Integers and floats both go through longValue, so 2.9 becomes 2; text must parse as a
        // whole long after trimming, or def is returned.
        if (v instanceof Number)
            return ((Number) v).longValue();
        if (v != null) {
            try {
                return Long.parseLong(String.valueOf(v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static SharedPreferences getSharedPreferences() {
        // Every caller shares the one private preferences file "DGAdMediation".
        return sContext.getSharedPreferences("DGAdMediation", Context.MODE_PRIVATE);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            // Each byte is masked to 0..255 so that negative bytes still print as two hex digits,
            // giving 32 characters in all.
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nested objects become maps and arrays lists.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // opt returns the raw value; jsonValue converts it, recursing through nested objects
            // and arrays.
            map.put(k, jsonValue(json.opt(k)));
        }
        return map;
    }

    private static Object jsonValue(Object v) {
        if (v instanceof JSONObject)
            return jsonToMap((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(jsonValue(a.opt(i)));
            return list;
        }
        // JSONObject.NULL becomes a Java null; strings, numbers and booleans pass through
        // unchanged.
        return v == JSONObject.NULL ? null : v;
    }

    /**
     * 0xRRGGBB as an opaque colour.
     */
    public static int colorFromHexRGB(int rgb) {
        // Bits above the low 24 are dropped and alpha is forced to full: 0x336699 and 0x12336699
        // both give 0xFF336699.
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

    /**
     * The host's view the ad layer goes over; the ad layer is rebuilt for a new view.
     */
    public static void setContentView(View contentView) {
        // Setting the same view again keeps the layer; a different view, or null, drops the cached
        // reference but leaves the old layer in its parent.
        if (sContentView != contentView) {
            sContentView = contentView;
            sAdParentLayout = null;
        }
    }

    /**
     * A full-screen RelativeLayout over the content view: added to the content view's parent
     * when that stacks its children (FrameLayout, RelativeLayout), else inside the content
     * view, else to the current activity's content. Null when there is nowhere to put it.
     */
    public static RelativeLayout getAdParentLayout() {
        if (sAdParentLayout != null)
            return sAdParentLayout;
        View content = sContentView;
        Activity activity = getActivity();
        // The content view's context is preferred; with no content view, the current activity
        // supplies the context.
        Context ctx = content != null ? content.getContext() : activity;
        if (ctx == null)
            return null;
        RelativeLayout layout = new RelativeLayout(ctx);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewParent parent = content != null ? content.getParent() : null;
        // FrameLayout and RelativeLayout draw later children on top, so the layer, added as a
        // sibling, covers the content view.
        if (parent instanceof FrameLayout || parent instanceof RelativeLayout) {
            ((ViewGroup) parent).addView(layout, lp);
        } else if (content instanceof ViewGroup) {
            ((ViewGroup) content).addView(layout, lp);
        } else if (activity != null) {
            activity.addContentView(layout, lp);
        } else {
            // Nothing is cached on this path, so a later call tries again.
            return null;
        }
        sAdParentLayout = layout;
        return layout;
    }

    /**
     * The ad layer's size in pixels; the screen size until it has been laid out.
     */
    public static Point getAdParentSize() {
        RelativeLayout layout = getAdParentLayout();
        // A width or height of 0 means the layer has not been laid out yet, so the display metrics
        // stand in.
        if (layout != null && layout.getWidth() > 0 && layout.getHeight() > 0)
            return new Point(layout.getWidth(), layout.getHeight());
        DisplayMetrics dm = sContext.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Moves the view into parent (taking it out of any other parent first).
     */
    public static void addView(ViewGroup parent, View view) {
        if (parent == null || view == null)
            return;
        // If the view is already a child of parent, nothing changes, so its order among siblings
        // is kept.
        if (view.getParent() != parent) {
            removeView(view);
            parent.addView(view);
        }
    }

    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void toast(final String fmt, final Object... args) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // sContext is checked when the post runs, not when toast is called.
                if (sContext != null)
                    Toast.makeText(sContext, DGAdLog.format(fmt, args), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setCountryCode(String countryCode) {
        sCountryCode = countryCode;
    }

    /**
     * 1 granted, -1 revoked, 0 unknown.
     */
    public static void setGDPRConsent(int consent) {
        sGDPRConsent = consent;
    }
}
