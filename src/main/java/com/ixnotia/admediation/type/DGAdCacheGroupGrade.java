/*
 * Enumerates cache group grades: Default and High.
 */
package com.ixnotia.admediation.type;

public enum DGAdCacheGroupGrade {
    Default, High
}
