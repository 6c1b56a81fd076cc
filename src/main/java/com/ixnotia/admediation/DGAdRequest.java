package com.ixnotia.admediation;

/**
 * One queued load of one adapter, with its timeouts (ms, 0 for none). DGAdRequestMgr sends it,
 * times it and tells the listener. invalidate() drops the adapter (and invalidates it unless the
 * request was locked by a load: then the listener owns the loaded adapter).
 */
public class DGAdRequest {

    public enum Code { Send, Skip, Discard }

    public interface Listener {
        Code onRequestWillSent(DGAdRequest req);
        void onRequestLoaded(DGAdRequest req);
        void onRequestFailed(DGAdRequest req, String error);
        void onRequestTimeout(DGAdRequest req);
        void onRequestDead(DGAdRequest req);
        void onRequestDiscarded(DGAdRequest req);
    }

    private final String mRequestId;
    private final long mTimeout;
    private final long mDeathTimeout;
    private DGAdAdapter mAdapter;
    private Listener mListener;
    /**
     * Set only by lock(). Once set, invalidate() leaves the adapter valid.
     */
    private boolean mLocked = false;

    public DGAdRequest(String requestId, DGAdAdapter adapter, long timeout, long deathTimeout, Listener listener) {
        mRequestId = requestId;
        mAdapter = adapter;
        mTimeout = timeout;
        mDeathTimeout = deathTimeout;
        mListener = listener;
    }

    public DGAdAdapter getAdapter() {
        return mAdapter;
    }

    public Listener getListener() {
        return mListener;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public long getDeathTimeout() {
        return mDeathTimeout;
    }

    public void loadAd() {
        if (mAdapter != null) {
            // Does nothing after invalidate(), which clears the adapter.
            mAdapter.loadAd();
        }
    }

    /**
     * Call this before invalidate() when a load succeeded, so the adapter handed to the listener
     * is not invalidated.
     */
    public void lock() {
        mLocked = true;
    }

    public void invalidate() {
        if (mAdapter != null && !mLocked) {
            mAdapter.invalidate();
        }
        // Both are cleared, so later getters return null and no callback can reach the old
        // listener.
        mAdapter = null;
        mListener = null;
    }
}
