package com.obvanix.sdk.channel.platform.core.callback;

/**
 * Result of creating an order at the server (NetworkPlatform.requestCreateOrder).
 */
public interface OnCreateOrderCallBack {
    /**
     * @param orderId  the server order id, its orderSign already checked
     * @param orderKey the timeseed the order was created with
     */
    void onSuccess(String orderId, String orderKey);

    /**
     * @param rawResponse the server answer as received
     * @param msg         the timeseed the order was created with
     */
    void onFailed(String rawResponse, String msg);

    /**
     * Called last, after success or failure.
     */
    void onFinish();
}
