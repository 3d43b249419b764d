package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * Outcome of one Google purchase (or OOAP redemption); purchase may be null when Google gave
 * none.
 */
public interface GooglePayCallback {
    void onSuccess(Purchase purchase, String orderId, String msg);

    void onFailed(Purchase purchase, String orderId, String msg);

    void onCancel(Purchase purchase, String orderId, String msg);
}
