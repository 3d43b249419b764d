/*
 * Keeps the SDK's process-wide state in static fields: the platform configuration, the channel
 * implementation, the third-plugin list, the running game's info, QQ VIP data, and the pd uid and
 * token. Every caller reads and writes one shared set of values through static getters and
 * setters. The getters for config, channel, game info and plugin list throw
 * UnsupportedOperationException until a non-null value has been set, so those setters must run
 * first. The other getters return their defaults (null, false or an empty string) instead of
 * throwing.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.QqVipInfo;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;

import java.util.ArrayList;

public class InstanceCore {
    private static PlatformConfig mPlatformConfig;
    private static ChannelAccessible channelAccessible;
    private static ArrayList<ThirdPluginlAccessible> thirdPluginlAccessibleList;
    private static ChannelGameInfo gameInfo;
    private static QqVipInfo qqVipInfo;
    /**
     * Kept separately from qqVipInfo; setting one does not change the other.
     */
    private static boolean isQQVIP;
    /**
     * Starts as an empty string, so the getter returns "" until a value is stored; the setter
     * still accepts null.
     */
    private static String pd_uid = "";
    private static String pd_token = "";

    public static boolean isQQVIP() {
        return isQQVIP;
    }

    public static void setIsQQVIP(boolean isQQVIP) {
        InstanceCore.isQQVIP = isQQVIP;
    }

    public static QqVipInfo getQqVipInfo() {
        return qqVipInfo;
    }

    public static void setQqVipInfo(QqVipInfo qqVipInfo) {
        InstanceCore.qqVipInfo = qqVipInfo;
    }

    public static String getPd_uid() {
        return pd_uid;
    }

    public static void setPd_uid(String pd_uid) {
        InstanceCore.pd_uid = pd_uid;
    }

    public static String getPd_token() {
        return pd_token;
    }

    public static void setPd_token(String pd_token) {
        InstanceCore.pd_token = pd_token;
    }

    /**
     * Throws rather than returning null, so code that needs the config before setup fails at once
     * with this message.
     */
    public static PlatformConfig getConfig() {
        if (mPlatformConfig == null) {
            throw new UnsupportedOperationException(
                    "PlatformConfig is null,please check init() method is called");
        }
        return mPlatformConfig;
    }

    /**
     * Passing null is accepted and makes getConfig throw again.
     */
    public static void setConfig(PlatformConfig cfg) {
        InstanceCore.mPlatformConfig = cfg;
    }

    public static ChannelAccessible getChannelAccessible() {
        if (channelAccessible == null) {
            throw new UnsupportedOperationException(
                    "ChannelAccessible is not init,please check init() method is called");
        }
        return channelAccessible;
    }

    public static void setChannelAccessible(ChannelAccessible accessible) {
        InstanceCore.channelAccessible = accessible;
    }

    /**
     * Game info is set on a separate step from init: the error message points to gameStarted
     * instead.
     */
    public static ChannelGameInfo getGameInfo() {
        if (gameInfo == null) {
            throw new UnsupportedOperationException(
                    "game is running?,please check gameStarted() is called");
        }
        return gameInfo;
    }

    public static void setGameInfo(ChannelGameInfo gameInfo) {
        InstanceCore.gameInfo = gameInfo;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every later caller.
     */
    public static ArrayList<ThirdPluginlAccessible> getThirdPluginlAccessibleList() {
        if (thirdPluginlAccessibleList == null) {
            throw new UnsupportedOperationException(
                    "ThirdPluginlAccessibleList is not init,please check init() method is called");
        }
        return thirdPluginlAccessibleList;
    }

    /**
     * Despite the singular name, replaces the whole list reference.
     */
    public static void setThirdPluginlAccessible(ArrayList<ThirdPluginlAccessible> thirdPluginlAccessibleList) {
        InstanceCore.thirdPluginlAccessibleList = thirdPluginlAccessibleList;
    }

}
