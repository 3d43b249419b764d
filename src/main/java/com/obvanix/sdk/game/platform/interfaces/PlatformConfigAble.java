package com.obvanix.sdk.game.platform.interfaces;

/**
 * The platform settings the channel reports to the game at init (ReflectResultFromChannel.onPlatformConfig).
 */
public interface PlatformConfigAble {

    String getAppName();

    String getAppVersionName();

    int getAppVersionCode();

    String getSdkVersionName();

    int getSdkVersionCode();

    String getIp();

    String getDeviceId();

    int getDebugMode();

    boolean isLandscape();

    String getChannelId();

    String getAppKey();

    String getCmbiAppId();

    String getCmbiAppKey();
}
