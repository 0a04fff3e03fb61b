package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the billing library's purchases listener (the library is not served here).
 */
public interface k_2 {
    void onPurchasesUpdated(g billingResult, List<j_2> purchases);
}
