package com.cocos2d.melteno.template;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ixnotia.android.Res;

/**
 * The app's notification channel. Notifications are for the background: coming to the front
 * clears those shown.
 */
public class SHNotification {

    public static void createNotificationDefaultChannel(Context context) {
        // Notification channels exist only from Android O (API 26); earlier versions need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Creating a channel whose id already exists only updates its name, so this may run on
        // every launch.
        NotificationChannel channel = new NotificationChannel(
                context.getString(Res.string.default_notification_channel_id),
                context.getString(Res.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
    }

    /** true when the app goes to the background, false when it comes to the front. */
    public static void switchNotification(boolean on) {
        Context context = Utils.getContext();
        // Going to the background (true) changes nothing; only coming to the front cancels this
        // app's notifications.
        if (!on && context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        }
    }
}
