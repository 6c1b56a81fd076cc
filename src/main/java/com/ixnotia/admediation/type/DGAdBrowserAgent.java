/*
 * Enumerates browser agents; the only value is IN_APP.
 */
package com.ixnotia.admediation.type;

public enum DGAdBrowserAgent {
    IN_APP
}
