/*
 * Gives the mediation one shared Volley queue, made on the first request, plus connectivity
 * checks: getNetworkInfo reads the active network on demand, and between startMonitoring and
 * stopMonitoring a broadcast receiver pushes that info to registered listeners.
 */
package com.ixnotia.admediation.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Volley request queue and watches connectivity broadcasts for its listeners. The
 * context is needed only by the first getInstance call; later calls may pass null.
 */
public class DGAdNetwork {
    private static DGAdNetwork sInstance = null;

    private final Context mContext;
    private RequestQueue mQueue = null;
    private BroadcastReceiver mReceiver = null;
    private final List<DGAdNetworkListener> mListeners = new ArrayList<>();

    private DGAdNetwork(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized DGAdNetwork getInstance(Context context) {
        if (sInstance == null) {
            // A null context falls back to DGAdUtils.getContext(); once the instance exists, the
            // argument is ignored.
            sInstance = new DGAdNetwork(context != null ? context : DGAdUtils.getContext());
        }
        return sInstance;
    }

    public synchronized <T> void addToRequestQueue(Request<T> req) {
        if (mQueue == null) {
            // Created on first use under the method's lock, so concurrent first requests share one
            // queue.
            mQueue = Volley.newRequestQueue(mContext);
        }
        mQueue.add(req);
    }

    public NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, and that null is passed on to listeners.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public void registerListener(DGAdNetworkListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Each connectivity broadcast hands the current network info to every listener.
     */
    public void startMonitoring() {
        // Keeps the receiver registered at most once.
        if (mReceiver != null)
            return;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = getNetworkInfo();
                // Iterates a copy so a listener may register another during the callback.
                for (DGAdNetworkListener l : new ArrayList<>(mListeners)) {
                    l.onNetworkStatusDidChange(info);
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopMonitoring() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Cleared so a later startMonitoring registers a fresh receiver.
            mReceiver = null;
        }
    }
}
