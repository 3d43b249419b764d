/*
 * Three-way outcome callback for a recharge, each path carrying a message.
 */
package com.obvanix.sdk.channel.platform.tools.RechargeUtils.interfaces;

/**
 * 补缴订单充值结果回调
 */
public interface RechargeCallback {
    void onSuccess(String msg);

    void onFailed(String msg);

    void onCancel(String msg);
}
