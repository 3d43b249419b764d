package com.obvanix.utils.CallBack;

/**
 * Told when the server check of a third-party login has finished.
 */
public interface OnLoginCheckCallback {
    void onSuccess();

    void onFailed();
}
