/*
 * Receives the active network info, null when offline, on each connectivity broadcast.
 */
package com.ixnotia.admediation.common;

import android.net.NetworkInfo;

public interface DGAdNetworkListener {
    void onNetworkStatusDidChange(NetworkInfo networkInfo);
}
