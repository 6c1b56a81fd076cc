/*
 * Holds the details of one ad in a mutable object: its type, platform, price and currency,
 * platform and placement ids, cache grade and a subscription flag. `build` copies most of these
 * from a `DGAdAdapter`. Currency keeps its "USD" default and the ad unit id stays empty until
 * their setters run. The transaction id is created the first time it is read and then kept.
 */
package com.ixnotia.admediation;

import android.text.TextUtils;

import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.UUID;

public class DGAdInfo {

    /**
     * These defaults (Unknown, zero, empty, "USD", Default) are what a field holds when neither
     * `build` nor a setter has written it.
     */
    private DGAdType      mAdType = DGAdType.Unknown;
    private DGAdPlatform mPlatform = DGAdPlatform.Unknown;
    private double          mPrice = 0D;
    private String       mPlatformId = "";
    private String           mCurrency = "USD";
    private String    mSdkPlacementId = "";
    /**
     * Starts as null. `getTransactionId` fills it on first read unless `setTransactionId` has
     * already stored a non-empty value.
     */
    private String      mTransactionId;
    private boolean          mIsSubs = false;
    private DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Default;
    private String adUnitId = "";

    public boolean getIsSubs() {
        return mIsSubs;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Prints `mTransactionId` as stored, so it shows null until `getTransactionId` or
     * `setTransactionId` has run. `adUnitId` is not included.
     */
    @Override
    public String toString() {
        return "DGAdInfo{" +
                "mAdType=" + mAdType +
                ", mPlatform=" + mPlatform +
                ", mPrice=" + mPrice +
                ", mPlatformId='" + mPlatformId + '\'' +
                ", mCurrency='" + mCurrency + '\'' +
                ", mSdkPlacementId='" + mSdkPlacementId + '\'' +
                ", mTransactionId='" + mTransactionId + '\'' +
                ", mIsSubs=" + mIsSubs +
                ", mGrade=" + mGrade +
                '}';
    }

    public double getPrice() {
        return mPrice;
    }

    /**
     * Returns the value `build` took from `adapter.sdkPlacementId()`, the same field
     * `setSdkPlacementId` writes.
     */
    public String getNetworkPlacementId() {
        return mSdkPlacementId;
    }

    public DGAdCacheGroupGrade getGrade() {
        return mGrade;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    /**
     * When the stored id is null or empty, a random UUID is joined to the platform id with "-", so
     * platform id "p1" gives "<uuid>-p1". The result is stored, so later calls return the same id
     * even if the platform id changes afterwards.
     */
    public String getTransactionId() {
        if(TextUtils.isEmpty(mTransactionId)) {
            mTransactionId = UUID.randomUUID().toString() + "-" + mPlatformId;
        }
        return mTransactionId;
    }

    /**
     * Copies seven fields from the adapter. Currency, ad unit id and transaction id keep their
     * defaults, so the transaction id is generated on first read.
     */
    public static DGAdInfo build(DGAdAdapter adapter) {
        DGAdInfo info = new DGAdInfo();
        info.mAdType = adapter.getAdType();
        info.mPlatform = adapter.getPlatform();
        info.mPlatformId = adapter.getPlatformId();
        info.mSdkPlacementId = adapter.sdkPlacementId();
        info.mPrice = adapter.getPrice();
        info.mGrade = adapter.getGrade();
        info.mIsSubs = adapter.getIsSubs();
        return info;
    }

    public void setAdType(DGAdType adType) {
        mAdType = adType;
    }

    public void setPlatform(DGAdPlatform platform) {
        mPlatform = platform;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public void setPlatformId(String platformId) {
        mPlatformId = platformId;
    }

    public void setSdkPlacementId(String sdkPlacementId) {
        mSdkPlacementId = sdkPlacementId;
    }

    /**
     * Passing null or an empty string makes the next `getTransactionId` call generate a new id.
     */
    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public void setIsSubs(boolean isSubs) {
        mIsSubs = isSubs;
    }

    public void setGrade(DGAdCacheGroupGrade grade) {
        mGrade = grade;
    }
}
