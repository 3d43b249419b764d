package com.obvanix.sdk.channel.platform.interfaces;

/**
 * Result of the QR code reader module.
 */
public interface QrcodeCallback {
    void onSuccess(String result, int code);

    void onFailed(String result, int code);

    void onCancel(String result, int code);
}
