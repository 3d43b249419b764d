package com.obvanix.sdk.game.platform.interfaces.callback;

import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;

/**
 * Implemented by the game: every SDK result arrives here as a JSON string (state_code, message, data).
 */
public interface OnGameHandleCallback {

    void onPlatformConfig(PlatformConfigAble config);

    void onCommonResult(String jsonResult);
}
