package com.ixnotia.admediation;

/**
 * Debug switches that keep a placement type from being built; all off.
 */
public class DGAdDebug {
    /**
     * Not final, so these can be switched at run time.
     */
    public static boolean OFF_BANNER = false;
    public static boolean OFF_INTERSTITIAL = false;
    public static boolean OFF_REWARDEDVIDEO = false;
}
