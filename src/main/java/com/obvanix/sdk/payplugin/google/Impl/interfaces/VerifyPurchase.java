package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * Answer of the billing server's receipt check.
 */
public interface VerifyPurchase {
    void onverifySuccess(Purchase purchase);

    void onverifyFailed(Purchase purchase, String errorStr);
}
