package com.android.billingclient.api;

/**
 * Stand-in for the billing library's result of a call (the library is not served here): its
 * response code, numbered as the library numbers them.
 */
public class g {
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private final int responseCode;

    public g(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }
}
