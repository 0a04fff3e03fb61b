package com.android.billingclient.api;

/**
 * Stand-in for the billing library's consume parameters (the library is not served here).
 */
public class h_2 {
    final String purchaseToken;

    private h_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static a b() {
        return new a();
    }

    public static class a {
        private String purchaseToken;

        public h_2 a() {
            return new h_2(purchaseToken);
        }

        public a b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }
    }
}
