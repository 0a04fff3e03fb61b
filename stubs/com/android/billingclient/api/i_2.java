package com.android.billingclient.api;

/**
 * Stand-in for the billing library's consume listener (the library is not served here).
 */
public interface i_2 {
    void onConsumeResponse(g billingResult, String purchaseToken);
}
