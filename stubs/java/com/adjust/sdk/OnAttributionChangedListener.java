// Replacement for the Adjust SDK: told when an attribution arrives.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
