/*
 * Converts between dips and pixels using the context's display density, rounding to the nearest
 * int.
 */
package com.ixnotia.admediation.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class DGAdDips {
    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int screenWidthAsIntDips(Context context) {
        DisplayMetrics dm = metrics(context);
        // Adding 0.5 before truncating rounds to nearest: 1080 px at density 2.625 gives 411.43,
        // plus 0.5 truncated to 411.
        return (int) (dm.widthPixels / dm.density + 0.5f);
    }

    public static int screenHeightAsIntDips(Context context) {
        DisplayMetrics dm = metrics(context);
        return (int) (dm.heightPixels / dm.density + 0.5f);
    }

    public static float dipsToFloatPixels(float dips, Context context) {
        return dips * metrics(context).density;
    }

    public static int dipsToIntPixels(float dips, Context context) {
        // 10 dips at density 1.5 gives 15.0, so 15.
        return (int) (dipsToFloatPixels(dips, context) + 0.5f);
    }
}
