/*
 * Tests BillingManager and Security with a fresh 2048-bit RSA key pair. Purchases are signed with
 * SHA1withRSA, and both the key and the signatures are passed as base64 without line breaks. Only
 * purchases whose signature matches their JSON should count as bought and be reported.
 */
package com.jalbeza.app.firedrawing.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.g;
import com.android.billingclient.api.j_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private static final String PURCHASE = "{\"productId\":\"remove_ads\",\"purchaseToken\":\"token-1\"}";

    /**
     * JUnit builds a new instance for each test method, so each test gets its own key pair.
     */
    private final KeyPair keys;
    private final String publicKey;

    public BillingManagerTest() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // getEncoded gives the X.509 form of the public key.
        publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private String sign(String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void keepsAPurchaseSignedWithTheKeyAndDropsOneThatIsNot() throws Exception {
        final List<List<j_2>> reported = new ArrayList<>();
        BillingManager manager = new BillingManager(Robolectric.buildActivity(Activity.class).get(), publicKey,
                new BillingManager.BillingUpdatesListener() {
                    public void onBillingClientSetupFinished() {
                    }

                    public void onConsumeFinished(j_2 token, g result) {
                    }

                    public void onPurchasesUpdated(List<j_2> purchases, int code) {
                    }

                    public void onQueryInventoryCompleted(int code, List<j_2> purchases) {
                        reported.add(purchases);
                    }
                });
        // Runs the tasks queued on the main looper, including the client's connection callback,
        // before any query.
        shadowOf(Looper.getMainLooper()).idle();
        String other = PURCHASE.replace("remove_ads", "gold").replace("token-1", "token-2");
        // This gold purchase carries the signature made for PURCHASE, so the signature does not
        // match its JSON and neither product counts.
        manager.getmBillingClient().addOwnedPurchase(new j_2(other, sign(PURCHASE)));
        manager.queryPurchases();
        assertFalse(manager.checkPurchase("gold"));
        assertFalse(manager.checkPurchase("remove_ads"));

        manager.getmBillingClient().addOwnedPurchase(new j_2(PURCHASE, sign(PURCHASE)));
        manager.queryPurchases();
        assertTrue(manager.checkPurchase("remove_ads"));
        assertFalse(manager.checkPurchase("gold"));
        // Two purchases are now owned, but only the correctly signed one is reported.
        assertEquals(1, reported.get(reported.size() - 1).size());
    }

    @Test
    public void securityRefusesChangedDataAndMissingOrBrokenInput() throws Exception {
        String signature = sign(PURCHASE);
        assertTrue(Security.verifyPurchase(publicKey, PURCHASE, signature));
        assertFalse(Security.verifyPurchase(publicKey, PURCHASE.replace("token-1", "token-9"), signature));
        // Three refusals follow: an empty key, an empty signature, and a short string in place of
        // the key.
        assertFalse(Security.verifyPurchase("", PURCHASE, signature));
        assertFalse(Security.verifyPurchase(publicKey, PURCHASE, ""));
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", PURCHASE, signature));
    }
}
