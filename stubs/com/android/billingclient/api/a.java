package com.android.billingclient.api;

/**
 * Stand-in for the billing library's acknowledge parameters (the library is not served here).
 */
public class a {
    final String purchaseToken;

    private a(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private String purchaseToken;

        public a a() {
            return new a(purchaseToken);
        }

        public a_2 b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }
    }
}
