package com.obvanix.sdk.channel.platform.interfaces.callback;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * Where the channel layer sends its results (ReflectResultToGame passes them to the game).
 */
public interface OnHandleCallback {
    void onPlatformConfig(PlatformConfig config);

    void onCommonResult(String jsonResult);
}
