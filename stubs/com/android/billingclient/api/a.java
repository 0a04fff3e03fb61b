package com.android.billingclient.api;

/**
 * Stand-in for the billing library's acknowledge parameters (the library is not served here).
 * The stand-in acknowledges any purchase, so the token is not kept.
 */
public class a {

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {

        public a a() {
            return new a();
        }

        public a_2 b(String purchaseToken) {
            return this;
        }
    }
}
