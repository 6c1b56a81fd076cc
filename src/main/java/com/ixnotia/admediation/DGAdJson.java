/*
 * Loads a JSON document from a URL and keeps a copy on disk, named from an MD5 of the URL plus an
 * optional version, with its ETag stored in shared preferences. `async` first fills the in-memory
 * object from that disk copy, or else from data the listener supplies, then sends a conditional
 * GET through the shared network queue. A successful response replaces the object, stamps the
 * update time and rewrites the disk copy. An error that reports an ETag match is passed to the
 * listener as success with no new data. Only one request runs at a time, tracked by `mReq`, and
 * the listener is held weakly.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdJsonObjectRequest;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DGAdJson {
    /**
     * `onJsonResponse` receives a null message on success or on an ETag match, otherwise error
     * text. `getAssetsData` is the fallback when there is no usable disk copy. `onCacheData` fires
     * after the disk copy parses.
     */
    public interface Listener {
        void onJsonResponse(DGAdJson json, String err_msg);
        String getAssetsData(DGAdJson json, Context context);
        void onCacheData(DGAdJson json);
    }

    private String            mURL;
    private String            mCacheFile;
    /**
     * Set false only when the request fails with `AuthFailureError`. `async` does not check it.
     */
    private boolean           mIsValid = true;
    /**
     * Stays 0 until a network response is parsed, and `isDirty` treats 0 as never loaded. The
     * ETag-match error path leaves it unchanged.
     */
    private Long              mUpdateTime = 0L;
    /**
     * Compared with `System.currentTimeMillis()`, so it is an absolute time in milliseconds. A
     * value of 0 means a loaded document never expires.
     */
    private Long              mExpireTime = 0L;
    private JSONObject        mJsonObject;
    /**
     * Non-null while a request is in flight, which makes `async` return early. Both callbacks
     * clear it.
     */
    private DGAdJsonObjectRequest mReq;
    private Context mContext;
    /**
     * Every callback site checks `get()` for null, because the listener may have been collected.
     */
    private WeakReference<Listener> mListener;

    /**
     * For a version above 0, the decimal version is appended to the hash, so version 3 gives the
     * hash followed by "3". Zero or a negative version uses the hash alone. A null delegate leaves
     * `mListener` null, so no callbacks are made.
     */
    public DGAdJson(Context context, String url, int version, Listener delegate) {
        mContext = context.getApplicationContext();
        mURL = url;
        if(version > 0) {
            mCacheFile = String.format("%s%d", DGAdUtils.md5(mURL), version);
        } else {
            mCacheFile = DGAdUtils.md5(mURL);
        }
        if(delegate != null) {
            mListener = new WeakReference<>(delegate);
        }
    }

    public boolean isValid() {
        return mIsValid;
    }

    public String getURL() {
        return mURL;
    }

    /**
     * Returns true if the document was never loaded from the network. If it was loaded with no
     * expire time, it returns false. Otherwise it returns true once the current time reaches the
     * expire time: expire 1000 with now 1000 is dirty.
     */
    public boolean isDirty() {
        if(mUpdateTime > 0) {
            if(mExpireTime > 0) {
                // dirty once the expire time has passed
                return mExpireTime <= System.currentTimeMillis();
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    /**
     * Setting a past time after a load makes `isDirty` true again, so the next `async` call will
     * fetch.
     */
    public void setExpireTime(Long mExpireTime) {
        this.mExpireTime = mExpireTime;
    }

    /**
     * `ctx` is only handed to `getAssetsData`; file paths use the stored application context.
     */
    public void async(Context ctx) {
        if(!isDirty() || mReq != null) {
            return;
        }
        // The disk copy and asset fallback are read only while nothing is in memory, so later
        // refreshes skip them.
        if(mJsonObject == null) {
            String file = DGAdFileHelper.getFilePath(mContext, mCacheFile);
            if(DGAdFileHelper.isFileExists(file)) {
                String data = DGAdFileHelper.readFile(file);
                // Content of two characters or fewer is rejected, including "{}". A null or short
                // read records the file path instead of parsing.
                if (data != null && data.length() > 2) {
                    try {
                        mJsonObject = new JSONObject(data);
                        if(mListener != null && mListener.get() != null) {
                            mListener.get().onCacheData(DGAdJson.this);
                        }
                    } catch (JSONException e) {
                        DGAdSetting.recordException(e);
                    }
                } else {
                    DGAdSetting.recordException(file);
                }
            }
            // Used only when the disk copy gave nothing. `onCacheData` is not called for asset
            // data.
            if(mJsonObject == null && mListener != null && mListener.get() != null) {
                String assets_data = mListener.get().getAssetsData(DGAdJson.this, ctx);
                if(assets_data != null && assets_data.length() > 2) {
                    try {
                        mJsonObject = new JSONObject(assets_data);
                    } catch (JSONException e) {
                        DGAdSetting.recordException(e);
                    }
                }
            }
        }
        final String cacheFile = DGAdFileHelper.getFilePath(mContext, mCacheFile);
        // The preference key is built from the same cache name, so each URL and version pair has
        // its own ETag.
        final String cacheETag = String.format("ETAG_%s", mCacheFile);
        mReq = new DGAdJsonObjectRequest(
                Request.Method.GET,
                mURL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The ETag must be read before `mReq` is cleared, since it lives on that
                        // request object.
                        String etag = mReq.getResponseEtag();
                        mReq = null;
                        // A body containing "err" is reported as a failure with that text, and the
                        // object, update time and disk copy are left untouched.
                        if(response.has("err")) {
                            if(mListener != null && mListener.get() != null) {
                                mListener.get().onJsonResponse(DGAdJson.this, response.optString("err"));
                            }
                            return;
                        }
                        try {
                            String data = response.toString();
                            // The response is serialized and parsed again into a new object. The
                            // ETag is saved only when the file write succeeds and the server sent
                            // one, so a recorded ETag goes with a written copy.
                            if (data != null && data.length() > 2) {
                                mJsonObject = new JSONObject(data);
                                mUpdateTime = System.currentTimeMillis();
                                if (DGAdFileHelper.writeFile(cacheFile, response.toString()) && null != etag) {
                                    DGAdUtils.getSharedPreferences().edit()
                                            .putString(cacheETag, etag)
                                            .apply();
                                }
                            }
                            // Also reached when the data was too short to store, so an
                            // empty-object response is reported as success with no change.
                            if(mListener != null && mListener.get() != null) {
                                mListener.get().onJsonResponse(DGAdJson.this, null);
                            }
                        } catch (JSONException e) {
                            DGAdSetting.recordException(e);
                            if(mListener != null && mListener.get() != null) {
                                mListener.get().onJsonResponse(DGAdJson.this, e.getMessage());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only authentication failures mark the document invalid; other errors
                        // leave `mIsValid` as it was.
                        if(error instanceof AuthFailureError) {
                            mIsValid = false;
                        }
                        // Read before `mReq` is cleared. On a match the listener gets null as on
                        // success, while the object stays as loaded from disk or assets.
                        boolean match = mReq.isEtagMatch();
                        mReq = null;
                        if(mListener != null && mListener.get() != null) {
                            mListener.get().onJsonResponse(DGAdJson.this, match ? null : String.valueOf(error));
                        }
                    }
                }
        );
        // Turns off Volley's own response cache, so the disk copy and stored ETag are the only
        // caching here.
        mReq.setShouldCache(false);
        // An ETag is attached only when the cache file exists. The stored value can still be null
        // if none was ever saved.
        if(DGAdFileHelper.isFileExists(cacheFile)) {
            String etag = DGAdUtils.getSharedPreferences().getString(cacheETag, null);
            mReq.setRequestEtag(etag);
        }
        // The queue comes from `DGAdNetwork.getInstance`. `mReq` stays set until one of the
        // callbacks above runs.
        DGAdNetwork.getInstance(mContext).addToRequestQueue(mReq);
    }

}
