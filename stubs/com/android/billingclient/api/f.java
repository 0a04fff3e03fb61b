package com.android.billingclient.api;

/**
 * Stand-in for the billing library's purchase flow parameters (the library is not served here).
 */
public class f {
    final l_2 skuDetails;

    private f(l_2 skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static a e() {
        return new a();
    }

    public static class a {
        private l_2 skuDetails;

        public f a() {
            return new f(skuDetails);
        }

        public a b(l_2 skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }
    }
}
