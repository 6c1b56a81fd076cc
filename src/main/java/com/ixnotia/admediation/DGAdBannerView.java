package com.ixnotia.admediation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdAnchor;

/**
 * The view a banner is shown in, placed inside the ad parent layout. The banner size is shared
 * by all banners and given in dips (320x50 until set).
 */
public class DGAdBannerView extends RelativeLayout {
    private static Point sBannerSizeDips = new Point(320, 50);

    public DGAdBannerView(Context context) {
        super(context);
    }

    public static void setBannerSize(Point dips) {
        // Copied, so later changes to the caller's Point do not resize the banners.
        sBannerSizeDips = new Point(dips);
    }

    private static float density() {
        Context ctx = DGAdUtils.getContext();
        // With no context yet, the system density is used.
        Resources res = ctx != null ? ctx.getResources() : Resources.getSystem();
        return res.getDisplayMetrics().density;
    }

    public static int getBannerWidthInPixels() {
        // Adding 0.5 rounds to the nearest pixel. For example, 50 dips at density 2.75 is 137.5,
        // which becomes 138.
        return (int) (sBannerSizeDips.x * density() + 0.5f);
    }

    public static int getBannerHeightInPixels() {
        return (int) (sBannerSizeDips.y * density() + 0.5f);
    }

    /**
     * Aligns the view to the top or bottom of its parent, on the right for DGAdAnchor.Right,
     * else centred.
     */
    public void setPosition(boolean top, DGAdAnchor anchor) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(top ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        // Every anchor other than Right is centred, null included.
        lp.addRule(anchor == DGAdAnchor.Right ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        setLayoutParams(lp);
    }

    /**
     * Places the view at (x, y) with size w x h, in the parent's pixels; anim fades it in.
     */
    public void setFrame(float x, float y, float w, float h, boolean anim) {
        // The casts truncate, so 10.9 becomes 10.
        LayoutParams lp = new LayoutParams((int) w, (int) h);
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        setLayoutParams(lp);
        if (anim) {
            // Alpha goes to 0 first so the 300 ms fade always starts from invisible.
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
    }
}
