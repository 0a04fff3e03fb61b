package com.android.billingclient.api;

/**
 * Stand-in for the billing library's product details (the library is not served here).
 */
public class l_2 {
    private final String sku;

    l_2(String sku) {
        this.sku = sku;
    }

    public String a() {
        return sku;
    }
}
