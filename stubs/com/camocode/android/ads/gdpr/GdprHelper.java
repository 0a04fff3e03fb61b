package com.camocode.android.ads.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentStatus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the maker's consent helper (no registry serves it; consent is a service that is
 * not rebuilt): the status is the one the consent screen stored on this device, UNKNOWN until
 * then, and the EEA is judged from the country of the device's locale.
 */
public class GdprHelper {

    static final String PREFS = "GDPR_CONSENT";
    static final String KEY_STATUS = "CONSENT_STATUS";

    private static final Set<String> EEA = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    public interface OnRequestConsentCallback {
        void onConsentInfoUpdated(ConsentStatus consentStatus);

        void onFailedToUpdateConsentInfo(String errorDescription);
    }

    private GdprHelper() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isEEATeritory(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return EEA.contains(locale.getCountry());
    }

    public static void updateConsentStatus(Context context, OnRequestConsentCallback callback) {
        String status = prefs(context).getString(KEY_STATUS, ConsentStatus.UNKNOWN.name());
        callback.onConsentInfoUpdated(ConsentStatus.valueOf(status));
    }
}
