/*
 * Opens one URL in a WebView that fills the activity. startSelf passes the URL as an extra and
 * adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity, because starting an activity
 * from a non-Activity context requires it.
 */
package com.ixnotia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page (the consent dialog's links) in a full-screen WebView; back closes it.
 */
public class WebActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private WebView mWebView;

    public static void startSelf(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        // Links inside the page open in this same view.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a url extra, the view stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Releases the WebView when the activity ends; setting the field to null makes a
            // second pass a no-op.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
