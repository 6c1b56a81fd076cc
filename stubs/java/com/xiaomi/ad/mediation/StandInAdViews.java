// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): placeholder ad views and main-looper posting shared by the stand-in ads; not the real SDK.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandInAdViews {
    /** How long a full-screen ad must stay open to count as watched to the end. */
    public static final long WATCH_MS = 5000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** What a full-screen placeholder reports to its ad object. */
    public interface FullScreenEvents {
        void shown();
        void clicked();
        void watched();
        void closed(boolean watched);
    }

    private StandInAdViews() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        MAIN.postDelayed(r, Math.max(0, ms));
    }

    public static void cancel(Runnable r) {
        MAIN.removeCallbacks(r);
    }

    /** A coloured box with a label; a tap runs onClick, the corner text (if any) runs onClose. */
    public static FrameLayout box(Context ctx, String label, int color, String closeText,
                                  final Runnable onClick, final Runnable onClose) {
        FrameLayout box = new FrameLayout(ctx);
        box.setBackgroundColor(color);
        box.setOnClickListener(v -> onClick.run());
        TextView text = new TextView(ctx);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(22);
        box.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (closeText != null) {
            TextView close = new TextView(ctx);
            close.setText(closeText);
            close.setTextColor(Color.WHITE);
            close.setTextSize(18);
            int pad = (int) (8 * ctx.getResources().getDisplayMetrics().density);
            close.setPadding(pad, pad, pad, pad);
            close.setOnClickListener(v -> onClose.run());
            box.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return box;
    }

    public static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Opens a full-screen placeholder over the activity; open for WATCH_MS it counts as watched,
     * and its close button ends it. Reports shown (posted), clicked, watched and closed.
     */
    public static void showFullScreen(Activity activity, String label, final FullScreenEvents events) {
        final boolean[] watched = {false};
        final View[] view = {null};
        final Runnable onWatched = () -> {
            watched[0] = true;
            events.watched();
        };
        view[0] = box(activity, label, Color.rgb(40, 40, 48), "关闭 X", events::clicked, () -> {
            cancel(onWatched);
            remove(view[0]);
            events.closed(watched[0]);
        });
        activity.addContentView(view[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        post(events::shown);
        postDelayed(onWatched, WATCH_MS);
    }
}
