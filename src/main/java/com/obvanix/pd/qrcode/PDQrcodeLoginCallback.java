package com.obvanix.pd.qrcode;

/**
 * Listener type held by PdQrcode.
 */
public interface PDQrcodeLoginCallback {
}
