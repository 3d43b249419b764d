package com.obvanix.sdk.channel.platform.interfaces.callback;

/**
 * Outcome of the EU (GDPR) consent check before login.
 */
public interface OnHandleGPDRCallback {
    void onSuccess();

    void onFailed();
}
