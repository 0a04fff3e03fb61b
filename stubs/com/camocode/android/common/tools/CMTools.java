package com.camocode.android.common.tools;

import android.content.Context;

/**
 * Stand-in for the maker's tools library (no registry serves it). The maker's test devices skip
 * the purchase signature check; none is known here, so every device is an ordinary one.
 */
public class CMTools {

    private CMTools() {
    }

    public static void init(Context context) {
        // Nothing to set up: there is no list of test devices to load.
    }

    public static boolean isCMTestDevice(Context context) {
        return false;
    }
}
