// Replacement for the Adjust SDK's log level: the lowest android.util.Log priority printed.
package com.adjust.sdk;

import android.util.Log;

public enum LogLevel {
    VERBOSE(Log.VERBOSE);

    final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
