package com.camocode.android.common.tools;

import android.util.Log;

/**
 * Stand-in for the maker's tools library (no registry serves it): debug logging that can be
 * switched off.
 */
public class CMLog {

    private static boolean loggerEnabled = true;

    private CMLog() {
    }

    public static void d(String tag, String message) {
        if (loggerEnabled) Log.d(tag, message);
    }

    public static void setLoggerEnabled(boolean enabled) {
        loggerEnabled = enabled;
    }
}
