/*
 * Share result callback with complete, error and cancel paths, each receiving a numeric code and a
 * message.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces;

/**
 * 分享结果回调
 */
public interface PDShareCallBack {
    void onComplete(int callbackCode, String message);

    void onError(int callbackCode, String message);

    void onCancel(int callbackCode, String message);
}
