/*
 * Registers a placement under the Native ad type and offers a static helper that releases a native
 * adapter: the adapter is marked as no longer in use and then invalidated.
 */
package com.ixnotia.admediation.placement.xiaomi;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdType;

public class DGAdNativePlacement extends DGAdPlacement {

    private View mAdView = null;
    private RelativeLayout mContentLayout = null;
    private RelativeLayout.LayoutParams mLayoutParams = null;

    public DGAdNativePlacement(String placementId) {
        super(placementId, DGAdType.Native);
    }

    /**
     * A null adapter is only logged as an error; nothing else changes.
     */
    public static void destroyNativeAd(DGAdNativeAdapter adapter) {
        if (adapter != null) {
            DGAdAdapter.setIsInUse(adapter, false);
            adapter.invalidate();
        } else {
            DGAdLog.e("destroyNativeAd null!");
        }
    }
}
