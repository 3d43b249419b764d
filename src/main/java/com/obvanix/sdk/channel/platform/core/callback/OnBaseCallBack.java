package com.obvanix.sdk.channel.platform.core.callback;

/**
 * Plain result of a server check (NetworkPlatform.requestGameLimit).
 */
public interface OnBaseCallBack {
    void onSuccess(String msg, int status);

    void onFailed(String msg);

    void onFinish();
}
