/*
 * Fetches the game settings over HTTP and runs a single-slot promo interstitial on top of them.
 * cacheAppConfig builds the request from the manifest URL plus the pending query values, stores a
 * good JSON answer through AppConfig, then tells the listener. cacheInterstitial sets a want flag
 * and loads the first promo app that is not this package, downloading its image when it has one.
 * The slot (sItem, sImage) and the sCaching guard change under the class lock. showInterstitial
 * empties the slot before showing a full-screen dialog, and closing the dialog loads the next
 * promo while the flag is set. setContext must come before any fetch or load.
 */
package com.degoo.diguogameshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotia.admediation.common.DGAdUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The maker's cross-promotion. It fetches the game settings (AppConfig) from the URL in the
 * manifest meta-data "GameShow_Config_URL", with the pending values as query parameters; and it caches and shows an interstitial for the first
 * app listed under the settings' "promo_apps".
 */
public class MeltenoGameShow {
    private static final String TAG = "MeltenoGameShow";
    public static final String META_CONFIG_URL = "GameShow_Config_URL";
    static final String KEY_PROMO_APPS = "promo_apps";
    private static final String PLACEMENT = "interstitial";

    private static Context sContext;
    private static MeltenoGameShowDelegate sDelegate;
    private static boolean sDebug;
    private static boolean sInited;
    private static volatile boolean sPaused;
    /**
     * Set by cacheInterstitial and never cleared here. While it is set, a finished settings fetch
     * and each dialog close start a new load.
     */
    private static volatile boolean sWantInterstitial;
    /**
     * True while a load runs, so a second call does nothing until cached() clears it. It is read
     * and written only under the class lock.
     */
    private static boolean sCaching;
    /**
     * The ready promo and its picture; a null sItem means there is nothing to show. They are
     * volatile so hasInterstitial and showInterstitial can read them without the lock.
     */
    private static volatile FGAppItem sItem;
    private static volatile Bitmap sImage;
    /**
     * Insertion-ordered, so query parameters keep the order they were first given. Putting an
     * existing key again keeps its place and replaces its value.
     */
    private static final Map<String, String> sPending = new LinkedHashMap<>();
    private static OkHttpClient sClient;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static Context getContext() {
        return sContext;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setDelegate(MeltenoGameShowDelegate delegate) {
        sDelegate = delegate;
    }

    public static void start() {
        sInited = true;
        log("start");
    }

    public static boolean isInited() {
        return sInited;
    }

    /** A value sent with each later settings request, e.g. ("network", attribution network). */
    public static void pending(String key, String value) {
        synchronized (sPending) {
            // A null value removes the key, so later requests no longer send it.
            if (value == null) {
                sPending.remove(key);
            } else {
                sPending.put(key, value);
            }
        }
    }

    public static void onPause() {
        sPaused = true;
    }

    public static void onResume() {
        sPaused = false;
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    /** Fetches the settings; a good answer replaces the kept copy. The listener hears either way. */
    public static void cacheAppConfig() {
        final Context ctx = sContext;
        String url = DGAdUtils.getMetaData(ctx, META_CONFIG_URL);
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        // A missing or unparsable URL fails at once: the listener hears false and no request is
        // sent.
        if (httpUrl == null) {
            AppConfig.notifyListener(false);
            return;
        }
        HttpUrl.Builder b = httpUrl.newBuilder();
        // The pending map is copied into the URL under its lock, so a value set after this point
        // only goes with a later request.
        synchronized (sPending) {
            for (Map.Entry<String, String> e : sPending.entrySet()) {
                b.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        final HttpUrl requestUrl = b.build();
        log("cacheAppConfig " + requestUrl);
        // enqueue runs the callbacks on OkHttp's worker threads, which is why the listener is told
        // through AppConfig.notifyListener's main-thread post.
        client().newCall(new Request.Builder().url(requestUrl).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("cacheAppConfig failed: " + e);
                AppConfig.notifyListener(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject settings = null;
                try {
                    // Only a 200 whose body parses as a JSON object is kept. Any other code, a
                    // JSON array or bad text leaves settings null, and the old copy is kept.
                    if (response.code() == 200) {
                        settings = new JSONObject(response.body().string());
                    }
                } catch (Exception e) {
                    log("cacheAppConfig bad answer: " + e);
                } finally {
                    // Closing in finally frees the connection whether or not the body was read.
                    response.close();
                }
                if (settings == null) {
                    AppConfig.notifyListener(false);
                    return;
                }
                AppConfig.update(ctx, settings);
                AppConfig.notifyListener(true);
                // A wanted promo that was not found earlier, for example because the kept settings
                // had no promo_apps yet, is tried again with the new settings.
                if (sWantInterstitial && sItem == null) {
                    loadInterstitial();
                }
            }
        });
    }

    /** Caches the promo interstitial now from the kept settings, and again after a fetch. */
    public static void cacheInterstitial() {
        sWantInterstitial = true;
        loadInterstitial();
    }

    private static void loadInterstitial() {
        synchronized (MeltenoGameShow.class) {
            // Claims the single loading slot under the lock. A promo that is already cached is
            // kept, not replaced.
            if (sCaching || sItem != null) {
                return;
            }
            sCaching = true;
        }
        FGAppItem item = null;
        JSONArray apps = AppConfig.settings(sContext).optJSONArray(KEY_PROMO_APPS);
        // Stops at the first entry that is an object whose package differs from this app's. An
        // entry without "package" reads as an empty string, so it differs and is taken.
        for (int i = 0; apps != null && i < apps.length() && item == null; i++) {
            JSONObject o = apps.optJSONObject(i);
            if (o != null && !sContext.getPackageName().equals(o.optString("package"))) {
                item = new FGAppItem(o);
            }
        }
        // No usable entry ends the load with the no_fill error and an empty slot.
        if (item == null) {
            cached(null, null, "no_fill");
            return;
        }
        // Without an image the promo is ready at once, and the dialog will show its title.
        if (TextUtils.isEmpty(item.image)) {
            cached(item, null, null);
            return;
        }
        final FGAppItem promo = item;
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a URL it cannot parse, such
            // as one without an http or https scheme.
            request = new Request.Builder().url(item.image).get().build();
        } catch (IllegalArgumentException e) {
            cached(null, null, "bad_image");
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cached(null, null, "image_failed");
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                try {
                    if (response.code() == 200) {
                        byte[] bytes = response.body().bytes();
                        // decodeByteArray returns null for bytes that are not an image. That case
                        // ends as image_failed, the same as a non-200 code or a read error.
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (Exception e) {
                } finally {
                    response.close();
                }
                if (bitmap == null) {
                    cached(null, null, "image_failed");
                } else {
                    cached(promo, bitmap, null);
                }
            }
        });
    }

    /**
     * Every load that claimed the guard ends here. The slot is filled or emptied and sCaching is
     * released together under the lock. Only failures reach the delegate.
     */
    private static void cached(FGAppItem item, Bitmap image, String error) {
        synchronized (MeltenoGameShow.class) {
            sItem = item;
            sImage = image;
            sCaching = false;
        }
        log("interstitial cached: " + (item != null) + (error != null ? " " + error : ""));
        MeltenoGameShowDelegate d = sDelegate;
        // The error reaches the delegate on whichever thread finished the load: the caller's
        // thread for no_fill and bad_image, OkHttp's thread for image failures.
        if (error != null && d != null) {
            d.didReciveError(PLACEMENT, error, "promo interstitial not cached");
        }
    }

    public static boolean hasInterstitial() {
        return sItem != null;
    }

    /**
     * Shows the cached promo full screen over the current activity. A tap opens its link; the
     * delegate hears display, click and close. The next promo is cached once this one closes.
     */
    public static boolean showInterstitial(final String placement) {
        final FGAppItem item = sItem;
        final Bitmap image = sImage;
        final Activity activity = DGAdUtils.getActivity();
        final MeltenoGameShowDelegate d = sDelegate;
        // Refuses when there is no promo, while paused, when there is no current activity, or when
        // the delegate declines. A refused promo stays cached.
        if (item == null || sPaused || activity == null || (d != null && !d.shouldDisplayInterstitial())) {
            return false;
        }
        // The slot is emptied before the dialog is posted, so hasInterstitial turns false at once
        // and a later call finds nothing to show.
        synchronized (MeltenoGameShow.class) {
            sItem = null;
            sImage = null;
        }
        // The views must be built on the UI thread. A true result means the show was posted, not
        // that the dialog is already up.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                show(activity, placement, item, image, d);
            }
        });
        return true;
    }

    private static void show(final Activity activity, final String placement, final FGAppItem item,
                             Bitmap image, final MeltenoGameShowDelegate d) {
        // The promo is a full-screen black Dialog on the given activity. A content tap, the close
        // mark and back all end in the same dismiss listener.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        View content;
        if (image != null) {
            ImageView iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setImageBitmap(image);
            content = iv;
        } else {
            TextView tv = new TextView(activity);
            tv.setText(item.title);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(28);
            tv.setGravity(Gravity.CENTER);
            content = tv;
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (d != null) {
                    d.didClickInterstitial(placement, item);
                }
                String link = TextUtils.isEmpty(item.link) ? "market://details?id=" + item.package_name : item.link;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // NEW_TASK opens the target app in its own task. When no app can handle the
                    // URI, the exception is only logged and the dialog still closes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    log("no app for " + link);
                }
                dialog.dismiss();
            }
        });
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("\u00d7");
        close.setTextColor(Color.WHITE);
        close.setTextSize(32);
        close.setPadding(40, 20, 40, 20);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // Every close ends here, so didCloseInterstitial is called once per shown promo,
                // and after didClickInterstitial when the promo was tapped.
                if (d != null) {
                    d.didCloseInterstitial();
                }
                // Refills the slot that showInterstitial emptied. With unchanged settings, it
                // picks the same first app again.
                if (sWantInterstitial) {
                    loadInterstitial();
                }
            }
        });
        dialog.show();
        // didDisplayInterstitial is called after show(), on the UI thread.
        if (d != null) {
            d.didDisplayInterstitial(placement, item);
        }
    }

    private static void log(String msg) {
        // Logs only after setDebug(true). In that case the settings request URLs, pending query
        // values included, are logged as well.
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }
}
