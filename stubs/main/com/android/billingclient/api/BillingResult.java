/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): the result of a store
 * call. Java, because the app reads it both as getResponseCode() and as responseCode.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
