/*
 * Switches whether an activity's window extends into the display cutout on Android P and later.
 * Older versions have no cutout mode, so there the call does nothing.
 */
package com.cocos2d.melteno.template;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class SHUtil {

    /** Lets the window draw into the display cutout (notch) area, or stops it. */
    public static void enableDisplayCutout(Activity activity, boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = enable
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        // The attributes are read, changed and set back, because changing the returned object
        // alone does not update the window.
        activity.getWindow().setAttributes(lp);
    }
}
