package com.camocode.android.ads;

/**
 * Stand-in for the maker's ads library (no registry serves it): the action run once an
 * interstitial is over.
 */
public interface ActionAdListener {
    void startAction();
}
