package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the billing library's product details query (the library is not served here).
 */
public class m_2 {
    final List<String> skus;
    final String type;

    private m_2(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus;
        private String type;

        public m_2 a() {
            return new m_2(skus, type);
        }

        public a b(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public a c(String type) {
            this.type = type;
            return this;
        }
    }
}
