/*
 * Delivers channel callbacks to a game-side class that it looks up by name at runtime through
 * ClassUtils, so this code has no compile-time dependency on that class. Both callbacks call
 * static methods on the same target class.
 */
package com.obvanix.sdk.channel.platform;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;

public class ReflectResultToGame implements OnHandleCallback {
    /**
     * This fully qualified name must match the game-side class exactly, or the reflective lookup
     * cannot find it.
     */
    private final static String className = "com.obvanix.sdk.game.platform.ReflectResultFromChannel";

    public ReflectResultToGame() {
    }

    @Override
    public void onPlatformConfig(PlatformConfig config) {
        // The thirteen values and thirteen parameter types are matched by position, and int.class
        // and boolean.class require primitive parameters on the target method. If config is null,
        // a NullPointerException is thrown before any call is made.
        ClassUtils.invokeStaticMethod(className, "onPlatformConfig", new Object[]{
                        config.getAppName(),
                        config.getAppVersionName(),
                        config.getAppVersionCode(),
                        config.getSdkVersionName(),
                        config.getSdkVersionCode(),
                        config.getIp(),
                        config.getDeviceId(),
                        config.getDebugMode(),
                        config.isLandscape(),
                        config.getChannelId(),
                        config.getAppKey(),
                        config.getCmbiAppId(),
                        config.getCmbiAppKey()},
                String.class, String.class, int.class,
                String.class, int.class, String.class,
                String.class, int.class, boolean.class,
                String.class, String.class, String.class, String.class);
    }

    @Override
    public void onCommonResult(String jsonResult) {
        // The target method must take exactly one String parameter.
        ClassUtils.invokeStaticMethod(className, "onCommonResult", new Object[]{
                        jsonResult},
                String.class
        );
    }
}
