package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

/**
 * Outcome of the client update check (PDPlatformUpdateManager.OnDoUpdate).
 */
public interface OnUpdateCallback {
    void onSuccess();

    void onFailed();
}
