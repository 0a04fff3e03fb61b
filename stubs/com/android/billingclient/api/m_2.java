package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the billing library's product details query (the library is not served here).
 */
public class m_2 {
    final List<String> skus;

    private m_2(List<String> skus) {
        this.skus = skus;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus;

        public m_2 a() {
            return new m_2(skus);
        }

        public a b(List<String> skus) {
            this.skus = skus;
            return this;
        }

        /** Every product is in-app here, so the type is not kept. */
        public a c(String type) {
            return this;
        }
    }
}
