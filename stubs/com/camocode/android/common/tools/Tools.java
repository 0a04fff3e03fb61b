package com.camocode.android.common.tools;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Stand-in for the maker's tools library (no registry serves it): geometry, screen and network
 * helpers.
 */
public class Tools {

    private Tools() {
    }

    /**
     * How much of the smaller rectangle the two share, in percent; 0 when they don't meet or one
     * is empty.
     */
    public static int calculatePercentOverlap(Rect first, Rect second) {
        Rect shared = new Rect();
        long smaller = Math.min((long) first.width() * first.height(), (long) second.width() * second.height());
        if (smaller <= 0 || !shared.setIntersect(first, second)) return 0;
        return (int) (100L * shared.width() * shared.height() / smaller);
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static Point screenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
