package com.android.billingclient.api;

/**
 * Stand-in for the billing library's acknowledge listener (the library is not served here).
 */
public interface b {
    void onAcknowledgePurchaseResponse(g billingResult);
}
