package com.ixnotia.admediation;

/**
 * Placement data holder (DGAdSplashMgr keeps a field of this type).
 */
public class DGAdPlacementData {
}
