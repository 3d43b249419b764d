/*
 * Forwards results pushed in from the channel side to the game's callback. The static callback is
 * the only state, so setHandleCallback has to run before results arrive; until then the null
 * checks drop every result without a trace. onCommonResult passes the JSON string through
 * unchanged. onPlatformConfig packs thirteen scalar values into an immutable GameConfig, so the
 * game receives one PlatformConfigAble object instead of a long argument list.
 */
package com.obvanix.sdk.game.platform;

import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

/**
 * Receives the channel's results by class name (channel ReflectResultToGame) and hands them to the
 * game's callback set in init.
 */
public class ReflectResultFromChannel {

    /**
     * Static, so one callback serves the whole process; a later setHandleCallback replaces the
     * earlier one, and passing null stops delivery.
     */
    private static OnGameHandleCallback mHandleCallback;

    public static void setHandleCallback(OnGameHandleCallback handleCallback) {
        mHandleCallback = handleCallback;
    }

    public static void onCommonResult(String jsonResult) {
        if (mHandleCallback != null) {
            mHandleCallback.onCommonResult(jsonResult);
        }
    }

    /**
     * The channel finds this method by class and method name, so renaming it or changing its
     * parameter list or types breaks that lookup.
     */
    public static void onPlatformConfig(String appName, String appVersionName, int appVersionCode,
                                        String sdkVersionName, int sdkVersionCode, String ip, String deviceId,
                                        int debugMode, boolean isLandscape, String channelId, String appKey,
                                        String cmbiAppId, String cmbiAppKey) {
        if (mHandleCallback != null) {
            // The argument order must match the GameConfig constructor exactly; several String
            // parameters sit side by side, so a swapped pair would still compile.
            mHandleCallback.onPlatformConfig(new GameConfig(appName, appVersionName, appVersionCode, sdkVersionName,
                    sdkVersionCode, ip, deviceId, debugMode, isLandscape, channelId, appKey, cmbiAppId, cmbiAppKey));
        }
    }

    /**
     * Value holder whose fields are all final and set once in the constructor, so the same config
     * object can be handed around without copying.
     */
    private static class GameConfig implements PlatformConfigAble {
        private final String appName, appVersionName, sdkVersionName, ip, deviceId, channelId, appKey, cmbiAppId,
                cmbiAppKey;
        private final int appVersionCode, sdkVersionCode, debugMode;
        private final boolean isLandscape;

        GameConfig(String appName, String appVersionName, int appVersionCode, String sdkVersionName,
                   int sdkVersionCode, String ip, String deviceId, int debugMode, boolean isLandscape,
                   String channelId, String appKey, String cmbiAppId, String cmbiAppKey) {
            this.appName = appName;
            this.appVersionName = appVersionName;
            this.appVersionCode = appVersionCode;
            this.sdkVersionName = sdkVersionName;
            this.sdkVersionCode = sdkVersionCode;
            this.ip = ip;
            this.deviceId = deviceId;
            this.debugMode = debugMode;
            this.isLandscape = isLandscape;
            this.channelId = channelId;
            this.appKey = appKey;
            this.cmbiAppId = cmbiAppId;
            this.cmbiAppKey = cmbiAppKey;
        }

        public String getAppName() { return appName; }
        public String getAppVersionName() { return appVersionName; }
        public int getAppVersionCode() { return appVersionCode; }
        public String getSdkVersionName() { return sdkVersionName; }
        public int getSdkVersionCode() { return sdkVersionCode; }
        public String getIp() { return ip; }
        public String getDeviceId() { return deviceId; }
        public int getDebugMode() { return debugMode; }
        public boolean isLandscape() { return isLandscape; }
        public String getChannelId() { return channelId; }
        public String getAppKey() { return appKey; }
        public String getCmbiAppId() { return cmbiAppId; }
        public String getCmbiAppKey() { return cmbiAppKey; }

        @Override
        public String toString() {
            // Every field is printed, appKey and cmbiAppKey included, so logging this object
            // writes those values out as well.
            return "PlatformConfig{appName=" + appName + ", appVersionName=" + appVersionName + ", appVersionCode="
                    + appVersionCode + ", sdkVersionName=" + sdkVersionName + ", sdkVersionCode=" + sdkVersionCode
                    + ", ip=" + ip + ", deviceId=" + deviceId + ", debugMode=" + debugMode + ", isLandscape="
                    + isLandscape + ", channelId=" + channelId + ", appKey=" + appKey + ", cmbiAppId=" + cmbiAppId
                    + ", cmbiAppKey=" + cmbiAppKey + "}";
        }
    }
}
