/*
 * Exposes a single shared GameHandleImpl through four interface views, so a call made through any
 * getter reaches the same object and whatever state it holds.
 */
package com.obvanix.sdk.game.platform;

import com.obvanix.sdk.game.platform.impl.GameHandleImpl;
import com.obvanix.sdk.game.platform.interfaces.GameHandleAble;
import com.obvanix.sdk.game.platform.interfaces.GameLifeCycleAble;
import com.obvanix.sdk.game.platform.interfaces.GamePluginVoiceAble;
import com.obvanix.sdk.game.platform.interfaces.GameTestable;

/**
 * Game-side entry: one GameHandleImpl serves the handle, lifecycle, voice and test calls.
 */
public class PlatformGame {

    /**
     * Created once when the class loads; each of the four getters returns this same reference and
     * never a new one.
     */
    private static final GameHandleImpl GAME_HANDLE = new GameHandleImpl();

    public static GameHandleAble getGameHandle() {
        return GAME_HANDLE;
    }

    public static GameLifeCycleAble getGameLifeCycle() {
        return GAME_HANDLE;
    }

    public static GamePluginVoiceAble getGameVoiceHandle() {
        return GAME_HANDLE;
    }

    public static GameTestable getGameTest() {
        return GAME_HANDLE;
    }
}
