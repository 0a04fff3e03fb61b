package com.jalbeza.app.firedrawing;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.g;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.n;
import com.camocode.android.ads.AdsManager;
import com.jalbeza.app.firedrawing.iab.BillingManager;

import java.util.Collections;
import java.util.List;

/**
 * Billing and ads for the screens that show a banner: keeps WallpainterApplication.isPremium in
 * step with the owned "remove ads" purchase and shows the banner only to unpaid users.
 */
public class BaseActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener {

    static final String SKU_REMOVE_ADS = "remove_ads";

    BillingManager billingManager;
    private AdsManager bannerAdsManager;
    private RelativeLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerAdsManager = new AdsManager(this);
        billingManager = new BillingManager(this, getString(R.string.base64_public_key), this);
    }

    @Override
    protected void onDestroy() {
        billingManager.destroy();
        super.onDestroy();
    }

    protected void alert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows the banner in the container for an unpaid user and hides the container for a paid one.
     * The container is kept, so a later purchase answer updates it again.
     */
    protected void enableAdmob(RelativeLayout container) {
        bannerContainer = container;
        container.removeAllViews();
        if (((WallpainterApplication) getApplication()).isPremium()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            bannerAdsManager.showBanner(container);
        }
    }

    protected void launchPurchaseFlow() {
        billingManager.initiatePurchaseFlow(SKU_REMOVE_ADS, "inapp");
    }

    private void updatePremium() {
        ((WallpainterApplication) getApplication()).setPremium(billingManager.checkPurchase(SKU_REMOVE_ADS));
        if (bannerContainer != null) {
            enableAdmob(bannerContainer);
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        // The purchase flow sells only a product whose details are known.
        billingManager.querySkuDetailsAsync("inapp", Collections.singletonList(SKU_REMOVE_ADS), new n() {
            @Override
            public void onSkuDetailsResponse(g billingResult, List<l_2> skuDetailsList) {
                if (billingResult.a() == 0 && skuDetailsList != null) {
                    for (l_2 skuDetails : skuDetailsList) {
                        billingManager.getSkuDetailsMap().put(skuDetails.a(), skuDetails);
                    }
                }
            }
        });
    }

    @Override
    public void onConsumeFinished(j_2 token, g result) {
        // "remove ads" is never consumed.
    }

    @Override
    public void onPurchasesUpdated(List<j_2> purchases, int code) {
        if (code == 0 && purchases != null) {
            for (j_2 purchase : purchases) {
                if (billingManager.checkPurchase(purchase.d())) {
                    billingManager.acknowledgePurchase(purchase);
                }
            }
        }
        updatePremium();
    }

    @Override
    public void onQueryInventoryCompleted(int code, List<j_2> purchases) {
        updatePremium();
    }
}
