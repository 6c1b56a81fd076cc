package com.ixnotia.admediation.type;

public enum DGAdPlatform {
    /**
     * The order is part of the mask format: inserting a constant shifts every later bit. XiaoMI is
     * bit 17 (1L << 17).
     */
    Unknown, Adsense, Inmobi, Facebook, Mopub, Chartboost, Unity, Vungle, Mmedia, Tapjoy,
    Adcolony, AppLovin, MobVista, Tencent, Toutiao, TopOn, Mintegral, Fyber, XiaoMI;

    /**
     * A platform mask holds one bit per platform: bit (ordinal - 1), so Adsense is 1 and
     * Unknown has no bit.
     */
    public boolean isPlatformHit(long mask) {
        return this != Unknown && (mask & (1L << (ordinal() - 1))) != 0;
    }
}
