package com.ixnotia.admediation;

import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the mediation adapters: one ad unit of one platform, named "<platform>_<n>" (the
 * platform is read from that id). Load results go to the request manager that sent the request.
 */
public abstract class DGAdAdapter {
    protected boolean mIsSingleton = false;
    protected boolean mLoaded = false;
    protected String mSdkPlacementId;
    protected String mPlatformId;

    private final Map<String, Object> mServerExtras;
    private final DGAdType mAdType;
    private final DGAdPlatform mPlatform;
    private boolean mInvalidated = false;
    private boolean mIsInUse = false;

    public DGAdAdapter(String adapterId, Map<String, Object> serverExtras, DGAdType adType) {
        mPlatformId = adapterId;
        // A null map becomes an empty one, so the lookups below and the getters never meet null.
        mServerExtras = (serverExtras != null) ? serverExtras : new HashMap<String, Object>();
        mAdType = adType;
        // Must be set before the placement key lookup, because that key depends on the platform.
        mPlatform = DGAdConfig.getAdPlatform(adapterId);
        // The platform's own placement key ("platform_id" for Xiaomi); empty when absent.
        Object id = mServerExtras.get(DGAdConfig.getSdkPlacementKey(mPlatform));
        // An absent key gives "", never null.
        mSdkPlacementId = (id != null) ? id.toString() : "";
    }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    /** The server extras the adapter was made with; custom events read their ids from it. */
    public Map<String, Object> getInfo() {
        return mServerExtras;
    }

    public String sdkPlacementId() {
        return mSdkPlacementId;
    }

    /** "price" of the server extras, 0 when absent. */
    public double getPrice() {
        Object price = mServerExtras.get("price");
        // Only Number values count. A string such as "1.5" gives 0.
        return (price instanceof Number) ? ((Number) price).doubleValue() : 0D;
    }

    /** High when the server extras say "grade": "high". */
    public DGAdCacheGroupGrade getGrade() {
        Object grade = mServerExtras.get("grade");
        // When the value is absent, String.valueOf gives "null", so it falls to Default. Case is
        // ignored, so "HIGH" also gives High.
        return "high".equalsIgnoreCase(String.valueOf(grade)) ? DGAdCacheGroupGrade.High : DGAdCacheGroupGrade.Default;
    }

    /** "subs" of the server extras (the subscriber set of a placement). */
    public boolean getIsSubs() {
        // Only a Boolean true counts. The string "true" or the number 1 gives false.
        return Boolean.TRUE.equals(mServerExtras.get("subs"));
    }

    public abstract void loadAd();

    public boolean isExpired() {
        return false;
    }

    public boolean isInvalidated() {
        return mInvalidated;
    }

    public void invalidate() {
        // This is one-way: nothing here sets mInvalidated back. It also drops the loaded state.
        mInvalidated = true;
        mLoaded = false;
    }

    public static void setIsInUse(DGAdAdapter adapter, boolean inUse) {
        adapter.mIsInUse = inUse;
    }

    public static void onAdapterDidLoad(DGAdAdapter adapter) {
        // The manager is chosen by ad type. Banner results must reach the banner manager, which
        // holds their request.
        requestMgr(adapter).onAdRequestLoaded(adapter);
    }

    public static void onAdapterDidFailWithError(DGAdAdapter adapter, DGAdErrorCode errCode) {
        // The code goes out as text; a null code becomes "null".
        requestMgr(adapter).onAdRequestFailed(adapter, String.valueOf(errCode));
    }

    /** Banner-type requests are queued on the banner manager, the others on the main one. */
    private static DGAdRequestMgr requestMgr(DGAdAdapter adapter) {
        return adapter.getAdType().isBanner() ? DGAdRequestMgr.getBannerInstance() : DGAdRequestMgr.getInstance();
    }
}
