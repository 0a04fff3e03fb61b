/*
 * Manages in-app purchases with classes from com.android.billingclient.api: the constructor builds
 * a client, registers this object for purchase updates and connects, and once connected tells the
 * listener setup finished and queries owned purchases. Every request passes through
 * executeServiceRequest, which runs it at once when connected or reconnects first. Purchases from
 * queries and updates pass handlePurchase's signature check before entering mPurchases, the list
 * read by checkPurchase, consumeAllPurchasesDebug and the consume callback. stop clears the
 * listeners, resume recreates the consume one, and destroy ends the connection and drops the
 * client.
 */
package com.jalbeza.app.firedrawing.iab;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.a;
import com.android.billingclient.api.b;
import com.android.billingclient.api.c;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n;
import com.camocode.android.common.tools.CMLog;
import com.camocode.android.common.tools.CMTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingManager implements k_2 {

    /**
     * Held in mBillingClientResponseCode until the first setup callback stores a real code.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    private static final String TAG = "BillingManager";

    /** A reference to BillingClient **/
    private c mBillingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    /**
     * Cleared by stop; the setup runnable and onPurchasesUpdated check it for null before calling.
     */
    private BillingUpdatesListener mBillingUpdatesListener;

    private Activity mActivity;
    private b acknowledgePurchaseResponseListener;
    private i_2 onConsumeListener;

    /**
     * Created lazily by the first consumeAsync call and checked there to skip tokens already
     * listed.
     */
    private Set<String> mTokensToBeConsumed;

    /** Map of all SKU details **/
    private Map<String, l_2> skuDetailsMap = new HashMap<>();

    /**
     * Verified purchases only: a successful query clears and refills it, updates append to it, and
     * a successful consume removes matching entries.
     */
    private final List<j_2> mPurchases = new ArrayList<>();

    /**
     * Set from every setup callback, success or not.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Handed to Security.verifyPurchase for each purchase outside the test-device case.
     */
    private String mBase64EncodedPublicKey;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(j_2 token, g result);
        void onPurchasesUpdated(List<j_2> purchases, int code);
        void onQueryInventoryCompleted(int code, List<j_2> purchases);
    }


    public interface ServiceConnectedListener {
        void onServiceConnected(g resultCode);
    }

    public BillingManager(Activity activity, final String base64EncodedPublicKey, final BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mBase64EncodedPublicKey = base64EncodedPublicKey;
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;

        c.a builder = c.g(mActivity);
        builder.c(this);
        builder.b();
		mBillingClient = builder.a();
        // Listeners exist before any request, since consumeAsync and acknowledgePurchase send
        // nothing while theirs is null.
        setupConsumeListener();

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        Log.d(TAG, "Starting setup.");
        // This runnable runs only after a setup result of 0, and queries purchases only if a
        // listener is set.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    queryPurchases();
                }
            }
        });

    }
    
    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(g result, List<j_2> purchases) {

        Log.d(TAG, "onPurchasesUpdated");

        // A result of 0 stores each verified purchase; any other value skips storing. The listener
        // gets the unfiltered list passed in either way, including purchases that failed
        // verification.
        int responseCode = result.a();

        if (result.a() == 0) {
            for (j_2 purchase : purchases) {
                // No check for an existing entry, so a purchase reported again is stored twice
                // until the next successful query clears the list.
                handlePurchase(purchase);
            }
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdated(purchases, responseCode);
                Log.d(TAG, "onPurchasesUpdated, billing ok");
            }
        } else {
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdated(purchases, responseCode);
                Log.d(TAG, "onPurchasesUpdated result: " + responseCode);
            }
        }
    }

    private void executeServiceRequest(Runnable runnable) {
        // When disconnected the request waits on one reconnect and runs only if that setup returns
        // 0; otherwise it is dropped, with no retry.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(mBase64EncodedPublicKey, signedData, signature);
        } catch (Exception e) {
        	Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(j_2.a result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.c() != 0 || result == null) {
            Log.w(TAG, "Billing client was null or result code (" + result.c() + ") was bad - quitting");
            return;
        }

        // Inventory is rebuilt from scratch: mPurchases is emptied and refilled only with
        // purchases that pass handlePurchase.
        Log.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();

        for (j_2 p : result.b()) {
            handlePurchase(p);
        }

        // The listener gets a copy, so later changes to mPurchases do not touch its list; the code
        // is always reported as 0.
        mBillingUpdatesListener.onQueryInventoryCompleted(0, new ArrayList<>(mPurchases));

    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final String skuId, final String skuType) {
        initiatePurchaseFlow(skuId, null, skuType);
    }

    /**
     * Start a purchase flow for a SKU whose details are already known
     */
    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus,
            final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Sku: " + skuId);
                // Nothing in this class fills skuDetailsMap, so callers must add details through
                // getSkuDetailsMap first; an unknown skuId launches nothing and reports nothing.
                l_2 skuDetails = skuDetailsMap.get(skuId);
                if (skuDetails != null) {

                    f.a builder = f.e();
                    builder.b(skuDetails);
                    f params = builder.a();

                    mBillingClient.f(mActivity, params);
                }
            }
        });
    }

    /**
     * Queries in-app purchases and, where supported, subscriptions, then reports them to
     * the listener.
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // The "inapp" result is always the one passed on; subscriptions are merged into
                // its list when available.
                j_2.a purchasesResult = mBillingClient.h("inapp");
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    j_2.a subscriptionResult
                            = mBillingClient.h("subs");
                    // Only the logging is guarded; an exception here is logged and the merge check
                    // below still runs.
                    try {
                        Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                                + (System.currentTimeMillis() - time) + "ms");
                        Log.i(TAG, "Querying subscriptions result code: "
                                + subscriptionResult.c()
                                + " res: " + subscriptionResult.b().size());
                    }
                    catch (Exception e){
                        Log.e(TAG, "error", e);
                    }

                    if ((purchasesResult.b() != null)
                            && (subscriptionResult.c()
                            == 0)) {
                        // Appends into the list held by purchasesResult, so one result carries
                        // both kinds into onQueryPurchasesFinished.
                        purchasesResult.b()
                                .addAll(subscriptionResult.b());
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.c() == 0) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: " +
                            purchasesResult.c());
                }
                // Reached from every branch; onQueryPurchasesFinished judges only the in-app code,
                // so a failed subscription query still lets in-app purchases through.
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                            final n listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Results are forwarded unchanged and are not stored in skuDetailsMap.
                n tempListener = new n() {
                    @Override
                    public void onSkuDetailsResponse(g billingResult,
                                                     List<l_2> skuDetailsList) {
                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);

                    }
                };

                m_2.a params = m_2.c();
                params.b(skuList);
                params.c(itemType);
                if(mBillingClient != null){
                    mBillingClient.i(params.a(), tempListener);
                }else{
                    // With no client the request is dropped and the flag cleared, so the next
                    // request goes through startServiceConnection; the listener is never called.
                    mIsServiceConnected = false;
                }
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * Checks support for subscriptions.
     *
     * @return true if subscriptions are supported
     */
    public boolean areSubscriptionsSupported() {
        // Asked of the client directly, outside executeServiceRequest, so it needs a connected,
        // non-null client; only 0 means supported.
        int responseCode = mBillingClient.d("subscriptions")
                .a();
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Verifies a purchase reported by the Billing library and keeps it if valid
     */
    private void handlePurchase(j_2 purchase) {
        // When CMTools.isCMTestDevice returns true the signature check is skipped; otherwise
        // purchase.a() and purchase.c() go to verifyValidSignature as signed data and signature.
        if (!CMTools.isCMTestDevice(mActivity) && !verifyValidSignature(purchase.a(), purchase.c())) {
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        Log.d(TAG, "Got a verified purchase: " + purchase);

        mPurchases.add(purchase);
    }

    public void acknowledgePurchase(final j_2 purchase) {
        // Nothing is sent while the acknowledge listener is null; stop leaves it set.
        if (acknowledgePurchaseResponseListener == null) {
        } else {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
					a.a_2 builder = a.b();
                    // purchase.b() is the value the consume callback matches against
                    // purchaseToken.
                    builder.b(purchase.b());
					a ackParams = builder.a();
                    mBillingClient.a(ackParams, acknowledgePurchaseResponseListener);
                }
            });
        }
    }

    public void consumeAllPurchases(){
        Log.d(TAG, "Purchase list: " +mPurchases.size());
    }

    public void consumeAllPurchasesDebug(){
        Log.d(TAG, "Purchase list: " +mPurchases.size());
        // Requests consumption of every stored purchase; entries leave mPurchases only when the
        // consume callback sees a 0 result.
        for (j_2 purchase : mPurchases) {
            Log.d(TAG, "Trying to consume purchase: "+purchase.d());
            consumeAsync(purchase);
        }
    }

    public void consumeAsync(final j_2 purchase) {

        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchase.b())) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // After stop this listener is null and the request is silently dropped until resume
        // recreates it.
        if (onConsumeListener == null) {

        } else {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {

                    h_2.a builder = h_2.b();
                    builder.b(purchase.b());
                    h_2 params = builder.a();
                    mBillingClient.b(params, onConsumeListener);
                }
            });
        }
    }

    /**
     * Called by the constructor and by resume, so each call replaces both listeners with new ones.
     */
    public void setupConsumeListener() {

        // Only logs the result; acknowledgement changes no local state.
        acknowledgePurchaseResponseListener = new b() {
            @Override
            public void onAcknowledgePurchaseResponse(g billingResult) {
                CMLog.d(TAG, "Acknowledge purchase finished: " + billingResult.a());
            }
        };

        onConsumeListener = new i_2() {
            @Override
            public void onConsumeResponse(g result, String purchaseToken) {

                // On 0, every stored purchase whose b() equals the token is collected; the first
                // is reported and all are removed. Other results and unknown tokens change
                // nothing.
                if (result.a() == 0) {
                    List<j_2> purchases = new ArrayList<>();
                    for (j_2 p : mPurchases) {
                        if (p.b().equals(purchaseToken)) purchases.add(p);
                    }

                    if (!purchases.isEmpty()) {
                        mBillingUpdatesListener.onConsumeFinished(purchases.get(0), result);
                        mPurchases.removeAll(purchases);
                    }
                } else {
                }
            }
        };

    }

    /**
     * Initializes and starts google service connection.
     *
     * @param executeOnSuccess run once setup has succeeded, may be null
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call starts a fresh connection attempt; the disconnect callback clears the flag so
        // the next request reconnects.
        mBillingClient.j(new e() {
            @Override
            public void onBillingSetupFinished(g billingResult) {
                int responseCode = billingResult.a();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode == 0) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Stored after executeOnSuccess runs, so code inside that runnable still sees the
                // previous value.
                mBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        // Only acts when the client exists and its e() check passes; otherwise the client and flag
        // stay as they were.
        if (mBillingClient != null && mBillingClient.e()) {
            mBillingClient.c();

            mIsServiceConnected = false;
            mBillingClient = null;
        }
    }

    public void resume() {
        // Restores consume handling after stop, but not the updates listener, which
        // setmBillingUpdatesListener must set again.
        setupConsumeListener();
    }


    public void stop() {
        // The acknowledge listener is kept, so acknowledgePurchase still works after stop.
        onConsumeListener = null;
        this.mBillingUpdatesListener = null;
    }




    public boolean checkPurchase(String name){
        int count = mPurchases.size();
        // Linear scan comparing name with each purchase's d(), the value consumeAllPurchasesDebug
        // logs; only verified purchases count, and an empty list gives false.
        for(int i = 0; i < count;i++){
            j_2 p = mPurchases.get(i);
            if(p.d().equals(name))
                return true;
        }
        return false;
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public Map<String, l_2> getSkuDetailsMap() {
        // Returns the live map, so entries added by callers are what initiatePurchaseFlow reads.
        return skuDetailsMap;
    }

    public c getmBillingClient() {
        // Becomes null once destroy tears down the connection.
        return mBillingClient;
    }

    public BillingUpdatesListener getmBillingUpdatesListener() {
        return mBillingUpdatesListener;
    }

    public void setmBillingUpdatesListener(
            BillingUpdatesListener mBillingUpdatesListener) {
        this.mBillingUpdatesListener = mBillingUpdatesListener;
    }
}
