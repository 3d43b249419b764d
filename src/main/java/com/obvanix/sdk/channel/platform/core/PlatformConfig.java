/*
 * Gathers the app's package data and the channel settings into one object, built by build from an
 * Activity. build first stores the application context in a static field that getChannelParam
 * needs, so getChannelParam returns null until build has run. Required keys are trimmed and
 * parsed, so a missing one throws inside the try and build returns null; optional keys fall back
 * to "" through getParam.
 */
package com.obvanix.sdk.channel.platform.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The SDK settings: the app's package data plus the channel parameters of assets/common.properties
 * (values the server sent at init, kept in the "PlatformProperty" preferences, win over the file).
 */
public class PlatformConfig {
    public static final String COMMON_PROPERTIES = "common.properties";
    public static final String SDK_VERSION_NAME = "1.0";
    public static final int SDK_VERSION_CODE = 1;

    /**
     * Static and shared; set at the very start of build, before anything can fail, so
     * getChannelParam works even after a failed build.
     */
    private static Context sContext;

    private String appName;
    private String appVersionName;
    private int appVersionCode;
    /**
     * Copies of the constants above, reported through the instance getters.
     */
    private String sdkVersionName = SDK_VERSION_NAME;
    private int sdkVersionCode = SDK_VERSION_CODE;
    private String ip;
    private String deviceId;
    private int debugMode;
    private boolean landscape;
    private String channelId;
    private String appKey;
    private String cmbiAppId;
    private String cmbiAppKey;
    private String shareFlag;
    private String officalFlag;
    private String ecid;
    private String packagename;
    private String hashcode;
    private String fullScreen_flag;

    private PlatformConfig() {
    }

    /**
     * Reads the settings; null when common.properties lacks debug_mode, channel_id or app_key, or the
     * package data cannot be read.
     */
    public static PlatformConfig build(Activity activity) {
        sContext = activity.getApplicationContext();
        try {
            PlatformConfig config = new PlatformConfig();
            PackageManager pm = activity.getPackageManager();
            // GET_SIGNATURES is needed for info.signatures to be filled, which the hashcode below
            // reads.
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            config.appName = String.valueOf(info.applicationInfo.loadLabel(pm));
            config.appVersionName = info.versionName;
            config.appVersionCode = info.versionCode;
            config.packagename = activity.getPackageName();
            // An app with no signatures gives ""; otherwise the decimal hash of the first
            // certificate, which may be negative.
            config.hashcode = info.signatures != null && info.signatures.length > 0
                    ? String.valueOf(info.signatures[0].hashCode()) : "";
            config.ip = getLocalIp();
            config.deviceId = SystemUtils.getDeviceId(activity);

            // debug_mode must be an integer string: a missing key throws NullPointerException at
            // trim and "abc" throws NumberFormatException, both caught below, so build returns
            // null.
            config.debugMode = Integer.parseInt(getChannelParam("debug_mode").trim());
            config.channelId = getChannelParam("channel_id").trim();
            config.appKey = getChannelParam("app_key").trim();
            // Only the exact string "6" gives landscape; anything else, including "" or " 6",
            // since this value is not trimmed, means portrait.
            config.landscape = "6".equals(getParam("screen_orientation"));
            config.cmbiAppId = getParam("cmbi_channel_id");
            config.cmbiAppKey = getParam("cmbi_app_key");
            config.shareFlag = getParam("share_flag");
            config.officalFlag = getParam("offical_flag");
            config.ecid = getParam("ecid");
            config.fullScreen_flag = getParam("fullscreen_flag");
            PlatformLog.d("PlatformConfig build:" + config);
            return config;
        } catch (Exception e) {
            PlatformLog.e(e);
            return null;
        }
    }

    /**
     * A channel parameter of common.properties; null when absent or empty (or before build).
     */
    public static String getChannelParam(String key) {
        if (sContext == null) {
            return null;
        }
        return PropertiesUtil.getString(sContext, COMMON_PROPERTIES, key);
    }

    private static String getParam(String key) {
        // Turns a missing key into "", so optional settings are never null.
        String value = getChannelParam(key);
        return value == null ? "" : value;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface order, skipping IPv6; with none, or
     * on any error while listing, it returns "".
     */
    private static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return "";
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public String getIp() {
        return ip;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 1 = debug (requests go to the debug_*_url hosts), 0 = release.
     */
    public int getDebugMode() {
        return debugMode;
    }

    /**
     * screen_orientation "6" = landscape.
     */
    public boolean isLandscape() {
        return landscape;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCmbiAppId() {
        return cmbiAppId;
    }

    public String getCmbiAppKey() {
        return cmbiAppKey;
    }

    /**
     * "1" = sharing on.
     */
    public String getShareFlag() {
        return shareFlag;
    }

    /**
     * "1" = official (FAQ) page on.
     */
    public String getOfficalFlag() {
        return officalFlag;
    }

    public String getEcid() {
        return ecid;
    }

    public String getPackagename() {
        return packagename;
    }

    /**
     * Hash code of the app's first signing certificate.
     */
    public String getHashcode() {
        return hashcode;
    }

    /**
     * "1" = draw into the notch area.
     */
    public String getFullScreen_flag() {
        return fullScreen_flag;
    }

    @Override
    public String toString() {
        // Lists every field except hashcode; build logs this string.
        return "PlatformConfig{appName=" + appName + ", appVersionName=" + appVersionName
                + ", appVersionCode=" + appVersionCode + ", sdkVersionName=" + sdkVersionName
                + ", sdkVersionCode=" + sdkVersionCode + ", ip=" + ip + ", deviceId=" + deviceId
                + ", debugMode=" + debugMode + ", landscape=" + landscape + ", channelId=" + channelId
                + ", appKey=" + appKey + ", cmbiAppId=" + cmbiAppId + ", cmbiAppKey=" + cmbiAppKey
                + ", shareFlag=" + shareFlag + ", officalFlag=" + officalFlag + ", ecid=" + ecid
                + ", packagename=" + packagename + ", fullScreen_flag=" + fullScreen_flag + "}";
    }
}
