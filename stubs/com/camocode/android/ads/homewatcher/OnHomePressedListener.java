package com.camocode.android.ads.homewatcher;

/**
 * Stand-in for the maker's ads library (no registry serves it): told when Home is pressed.
 */
public interface OnHomePressedListener {
    void onHomeLongPressed();

    void onHomePressed();
}
