package com.camocode.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's ads library (no registry serves it, and ads are a service that is not
 * rebuilt): it shows no real ads. The banner is a plain view with the word "Ad"; the interstitial
 * hands straight on to its action.
 */
public class AdsManager {

    private final Activity activity;

    public AdsManager(Activity activity) {
        this.activity = activity;
    }

    public void onDestroy(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void showBanner(RelativeLayout container) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(0xFF37474F);
        banner.setPadding(0, 16, 0, 16);
        container.addView(banner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showInterstitial(Activity activity, ActionAdListener listener) {
        listener.startAction();
    }
}
