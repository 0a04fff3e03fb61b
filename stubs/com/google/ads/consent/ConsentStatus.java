package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's status (no registry serves that SDK).
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
