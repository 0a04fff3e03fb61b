package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing library's client (the library is not served here, and billing is a
 * service that is not rebuilt). It sells nothing: the purchase flow answers "user canceled", and
 * it owns no purchase unless a test's own call to addOwnedPurchase gives it one. It connects on
 * the next turn of the main looper, as the library answers asynchronously.
 */
public class c {
    private final k_2 purchasesListener;
    private final List<j_2> owned = new ArrayList<j_2>();
    private boolean ready;

    private c(k_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static a g(Activity activity) {
        return new a();
    }

    public void addOwnedPurchase(j_2 purchase) {
        owned.add(purchase);
    }

    public void a(com.android.billingclient.api.a params, b listener) {
        listener.onAcknowledgePurchaseResponse(new g(g.OK));
    }

    public void b(h_2 params, i_2 listener) {
        listener.onConsumeResponse(new g(g.OK), params.purchaseToken);
    }

    public void c() {
        ready = false;
    }

    public g d(String feature) {
        return new g(g.FEATURE_NOT_SUPPORTED);
    }

    public boolean e() {
        return ready;
    }

    public g f(Activity activity, f params) {
        purchasesListener.onPurchasesUpdated(new g(g.USER_CANCELED), null);
        return new g(g.OK);
    }

    public j_2.a h(String skuType) {
        return new j_2.a(g.OK, new ArrayList<j_2>("inapp".equals(skuType) ? owned : new ArrayList<j_2>()));
    }

    public void i(m_2 params, n listener) {
        List<l_2> details = new ArrayList<l_2>();
        for (String sku : params.skus) {
            details.add(new l_2(sku));
        }
        listener.onSkuDetailsResponse(new g(g.OK), details);
    }

    public void j(final e listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new g(g.OK));
            }
        });
    }

    public static class a {
        private k_2 purchasesListener;

        public c a() {
            return new c(purchasesListener);
        }

        public a b() {
            return this;
        }

        public a c(k_2 purchasesListener) {
            this.purchasesListener = purchasesListener;
            return this;
        }
    }
}
