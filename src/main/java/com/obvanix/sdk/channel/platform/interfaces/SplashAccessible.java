package com.obvanix.sdk.channel.platform.interfaces;

/**
 * Implemented by the game's splash activity (a PlatformSplashActivity subclass).
 */
public interface SplashAccessible {
    /**
     * Called before the splash images are shown.
     */
    void initSplash();

    /**
     * Called when the splash images are done (or there are none): open the game and finish.
     */
    void endSplash();
}
