/*
 * Collects fixed integer resource ids, grouped by resource kind in nested classes, together with
 * the class of the activity to launch. The ids are literal values, so they are correct only while
 * they equal the ids the build assigns to those resources.
 */
package com.ixnotia.android;

import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

public final class Res {
    /**
     * Names the main game activity as a Class constant that other code can reference.
     */
    public static final Class<?> launchActivityCls = UnityPlayerNativeActivity.class;

    public static final class string {
        public static final int app_name = 2131492948;
        public static final int default_notification_channel_id = 2131492963;
        public static final int default_notification_channel_name = 2131492964;
        public static final int dlg_iab_not_support = 2131492968;
        public static final int dlg_iab_notice = 2131492969;
        public static final int dlg_iab_ok = 2131492970;
        public static final int ic_color_notification_small = 2131492985;
        public static final int tip_waiting = 2131493045;
    }

    public static final class layout {
        public static final int notification = 2131361961;
    }

    public static final class id {
        public static final int notification_contentView = 2131165634;
    }

    public static final class drawable {
        public static final int app_icon = 2131427328;
        public static final int ic_notification_small = 2131099771;
    }
}
