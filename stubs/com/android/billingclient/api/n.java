package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the billing library's product details listener (the library is not served here).
 */
public interface n {
    void onSkuDetailsResponse(g billingResult, List<l_2> skuDetailsList);
}
