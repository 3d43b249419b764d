// Stand-in for Google Play Billing Library 2.2.x (com.android.billingclient:billing): ConsumeResponseListener.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
