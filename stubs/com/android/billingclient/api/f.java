package com.android.billingclient.api;

/**
 * Stand-in for the billing library's purchase flow parameters (the library is not served here).
 * The stand-in sells nothing, so the product is not kept.
 */
public class f {

    public static a e() {
        return new a();
    }

    public static class a {

        public f a() {
            return new f();
        }

        public a b(l_2 skuDetails) {
            return this;
        }
    }
}
