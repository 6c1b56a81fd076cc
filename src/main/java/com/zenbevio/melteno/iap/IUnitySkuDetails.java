package com.zenbevio.melteno.iap;

/** Price details of a store product. */
public interface IUnitySkuDetails {
    /**
     * Micro-units of the currency: 1990000 is 1.99.
     */
    long getPriceAmountMicros();

    String getPriceCurrencyCode();
}
