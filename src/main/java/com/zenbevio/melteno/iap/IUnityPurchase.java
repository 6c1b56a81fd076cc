package com.zenbevio.melteno.iap;

/** A completed store purchase. */
public interface IUnityPurchase {
    /**
     * The store's id for this order.
     */
    String getOrderId();
}
