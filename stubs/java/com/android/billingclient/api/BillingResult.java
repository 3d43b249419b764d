// Stand-in for Google Play Billing Library 2.2.x (com.android.billingclient:billing): BillingResult.
package com.android.billingclient.api;

/**
 * Only a package constructor makes one; the library's public newBuilder() builder is absent here.
 */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + ", debugMessage=" + debugMessage + "}";
    }
}
