/*
 * Enumerates cache strategies; the only value is Min.
 */
package com.ixnotia.admediation.type;

public enum DGAdCacheStrategy {
    Min
}
