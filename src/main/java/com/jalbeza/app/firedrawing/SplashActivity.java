/*
 * Shows the splash screen, then after 3 seconds refreshes the GDPR consent status and opens
 * Painter. When the device is in EEA territory and consent is UNKNOWN, the consent screen comes
 * first. The delayed task is scheduled from onResume and cancelled on back, on a home press or
 * long press, and in onDestroy, so leaving the splash stops the jump. The ads manager is given the
 * pause, resume and destroy callbacks.
 */
package com.jalbeza.app.firedrawing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camocode.android.ads.AdsManager;
import com.camocode.android.ads.gdpr.GdprActivity;
import com.camocode.android.ads.gdpr.GdprHelper;
import com.camocode.android.ads.homewatcher.HomeWatcher;
import com.camocode.android.ads.homewatcher.OnHomePressedListener;
import com.camocode.android.common.tools.CMLog;
import com.camocode.android.common.tools.CMTools;
import com.google.ads.consent.ConsentStatus;

/**
 *
 *  This is the Activity handling the SplashScreen
 *
 * */
public class SplashActivity extends AppCompatActivity implements Const, OnHomePressedListener {

    @BindView(R.id.splashScreen)
    RelativeLayout splashScreen;

    private Handler handler;
    private AdsManager adsManager;
    private HomeWatcher homeWatcher;


    private void launchGdpr() {
        Intent it = new Intent(this, GdprActivity.class);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(it, 1);
    }

    private void launchMenu() {
        Intent menuIntent = new Intent(this, Painter.class);
        startActivity(menuIntent);
        // finish() removes the splash from the back stack, so back from Painter does not return
        // here.
        finish();
    }

    /**
     * Setting handler to null lets the next onResume schedule a fresh 3 second delay.
     */
    private void removeHandler() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * After 3 sec, update the GDPR consent status and open either the consent screen or the menu
     */
    private void startFirstInterstitial(){
        // The null check keeps repeated onResume calls from stacking timers. Once the delayed task
        // has run, handler stays set, so later resumes schedule nothing.
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GdprHelper.updateConsentStatus(SplashActivity.this, new GdprHelper.OnRequestConsentCallback() {
                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            // User's consent status successfully updated.
                            // display the consent form if needed
                            if (GdprHelper.isEEATeritory(SplashActivity.this) && ConsentStatus.UNKNOWN.equals(consentStatus)) {
                                launchGdpr();
                            } else {
                                launchMenu();
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String errorDescription) {
                            // If the consent status cannot be updated, the app goes straight to
                            // Painter.
                            launchMenu();
                        }
                    });
                }
            }, 3000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the consent screen moves on to Painter; any other result launches
        // nothing here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                launchMenu();
            }
        }
    }

    @Override
    public void onBackPressed() {
        removeHandler();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);

        ButterKnife.bind(this);

        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(this);
        homeWatcher.startWatch();
        CMLog.setLoggerEnabled(false);
        CMTools.init(this);

        adsManager = new AdsManager(this);
    }

    @Override
    public void onDestroy() {
        // A pending jump must not run on a destroyed activity, for example after a rotation.
        removeHandler();
        adsManager.onDestroy(this);

        homeWatcher.stopWatch();

        super.onDestroy();
    }

    @Override
    public void onHomeLongPressed() {
        removeHandler();
    }

    @Override
    public void onHomePressed() {
        removeHandler();
    }

    @Override
    protected void onPause() {
        adsManager.onPause(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        adsManager.onResume(this);

        startFirstInterstitial();
    }
}
