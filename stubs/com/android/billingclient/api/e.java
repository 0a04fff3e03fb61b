package com.android.billingclient.api;

/**
 * Stand-in for the billing library's connection listener (the library is not served here).
 */
public interface e {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(g billingResult);
}
