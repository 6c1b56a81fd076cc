package com.ixnotia.admediation.common;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request with ETag support: the ETag set here is sent as If-None-Match, the answer's
 * ETag is kept, and a 304 answer is delivered to the error listener with isEtagMatch() true.
 */
public class DGAdJsonObjectRequest extends JsonObjectRequest {
    private String mRequestEtag = null;
    /**
     * Volatile because Volley parses the response on its network thread, while the getters are
     * called from other threads.
     */
    private volatile String mResponseEtag = null;
    private volatile boolean mEtagMatch = false;

    public DGAdJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setRequestEtag(String etag) {
        mRequestEtag = etag;
    }

    public String getResponseEtag() {
        return mResponseEtag;
    }

    /**
     * True when the server answered 304 Not Modified to the If-None-Match ETag.
     */
    public boolean isEtagMatch() {
        return mEtagMatch;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // A null or empty ETag sends no If-None-Match header.
        if (mRequestEtag != null && !mRequestEtag.isEmpty()) {
            headers.put("If-None-Match", mRequestEtag);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (response.headers != null) {
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                // Header names are compared ignoring case, because servers differ in how they
                // write "ETag".
                if ("ETag".equalsIgnoreCase(h.getKey()))
                    mResponseEtag = h.getValue();
            }
        }
        // Either signal counts. Routing a 304 to the error listener skips JSON parsing of its
        // empty body.
        if (response.notModified || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            mEtagMatch = true;
            // The ETag was read above, so it is still kept on a 304.
            return Response.error(new VolleyError(response));
        }
        return super.parseNetworkResponse(response);
    }
}
