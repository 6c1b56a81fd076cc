package com.ixnotia.admediation.natives;

import android.view.View;

import com.ixnotia.admediation.common.DGAdStack;

/** A loaded native ad bound to a view, with the game's tokens pushed on it. */
public class DGAdNativeAd {
    private final DGAdStack<String> mTokens = new DGAdStack<String>();

    public DGAdStack<String> getTokens() {
        return mTokens;
    }

    /** Unbinds the ad from its view (its click handling). */
    public void clear(View view) {
        // A null view is ignored.
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    public void destroy() {
        // Only empties the tokens; nothing is unbound from any view here.
        mTokens.clear();
    }

    public void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
}
