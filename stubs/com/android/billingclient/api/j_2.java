package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the billing library's purchase (the library is not served here): the signed JSON
 * ("productId", "purchaseToken") and its signature.
 */
public class j_2 {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public j_2(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String a() {
        return originalJson;
    }

    public String b() {
        return json.optString("purchaseToken");
    }

    public String c() {
        return signature;
    }

    public String d() {
        return json.optString("productId");
    }

    /**
     * The answer of a purchase query.
     */
    public static class a {
        private final int responseCode;
        private final List<j_2> purchases;

        a(int responseCode, List<j_2> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public List<j_2> b() {
            return purchases;
        }

        public int c() {
            return responseCode;
        }
    }
}
