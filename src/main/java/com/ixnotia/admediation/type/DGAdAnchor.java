/*
 * Enumerates ad anchors; the only value is Right.
 */
package com.ixnotia.admediation.type;

public enum DGAdAnchor {
    Right
}
