package com.cocos2d.melteno.template;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixnotia.admediation.common.DGAdUtils;

/**
 * Build switches. A test build carries the manifest meta-data "com.melteno.test": its value lists
 * the test switches that are on, comma separated (e.g. "ad,bugly"). A release has no such entry,
 * so every switch is off.
 */
public class DDJni {
    static final String TEST_META_KEY = "com.melteno.test";

    /** "" asks whether this is a test build; any other name asks for that switch. */
    public static boolean isTestOn(String name) {
        Context context = Utils.getContext();
        // Without a context the meta-data cannot be read, so every switch counts as off.
        String value = context != null ? DGAdUtils.getMetaData(context, TEST_META_KEY) : null;
        if (value == null) {
            return false;
        }
        if (name == null || name.isEmpty()) {
            return true;
        }
        // Entries match with case and surrounding spaces ignored: "ad, Bugly" turns on "bugly".
        for (String s : value.split(",")) {
            if (s.trim().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static int getAppVersionCode() {
        Context context = Utils.getContext();
        // 0 whenever the version cannot be read: no context yet, or the package is not found.
        if (context == null) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
