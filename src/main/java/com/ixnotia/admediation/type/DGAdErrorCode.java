/*
 * Enumerates ad error codes; the only value is INTERNAL_ERROR.
 */
package com.ixnotia.admediation.type;

public enum DGAdErrorCode {
    INTERNAL_ERROR
}
