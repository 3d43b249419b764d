/*
 * Holds app-wide SDK settings, such as the app key, channel ids and version strings, together with
 * the current payment user info, read and written through plain getters and setters. getInstance
 * returns one shared instance, created lazily through the holder-class idiom. The constructor is
 * public, so separately constructed instances do not share the singleton's values.
 */
package com.obvanix.utils.PDUtils;

import com.obvanix.utils.config.PDPayUserInfo;

public class PDAppInfoUtils {
    /**
     * Has no default, so getPDAppKey returns null until setPDAppKey is called; the other strings
     * start empty, and the domain area starts as "tw".
     */
    private String PDAppKey;
    /**
     * Boxed Boolean, so setPDDebugFlag also accepts null.
     */
    private Boolean PDDebugFlag = false;
    private String PDChannelId = "";
    private String PDExChannelId = "";
    private String PDDoMainArea = "tw";
    private int PDPayType = 0;
    private String PDSDKVersionName = "";
    private String PDSDKVersionCode = "";
    /**
     * Starts as a fresh PDPayUserInfo rather than null. getPayUserInfo returns this same object,
     * so changes made through it are seen by every reader of the instance until setPayUserInfo
     * replaces the reference.
     */
    private PDPayUserInfo mPayUserInfo = new PDPayUserInfo();

    public PDAppInfoUtils() {

    }

    private static class SingletonHolder {
        /**
         * The JVM initializes this holder class only on its first use from getInstance, so the
         * instance is created once, lazily and without explicit locking.
         */
        private static PDAppInfoUtils instance = new PDAppInfoUtils();
    }

    public static PDAppInfoUtils getInstance() {
        return SingletonHolder.instance;
    }

    public PDPayUserInfo getPayUserInfo() {
        return mPayUserInfo;
    }

    public void setPayUserInfo(PDPayUserInfo mPayUserInfo) {
        this.mPayUserInfo = mPayUserInfo;
    }


    public Boolean getPDDebugFlag() {
        return PDDebugFlag;
    }
    public void setPDDebugFlag(Boolean PDDebugFlag) {
        this.PDDebugFlag = PDDebugFlag;
    }

    public String getPDAppKey() {
        return PDAppKey;
    }
    public void setPDAppKey(String pDAppKey) {
        PDAppKey = pDAppKey;
    }

    public String getPDChannelId() {
        return PDChannelId;
    }
    public void setPDChannelId(String channelId) {
        PDChannelId = channelId;
    }

    public String getPDExChannelId() {
        return PDExChannelId;
    }
    public void setPDExChannelId(String pDExChannelId) {
        PDExChannelId = pDExChannelId;
    }

    public int getPDPayType() {
        return PDPayType;
    }
    public void setPDPayType(int pDPayType) {
        PDPayType = pDPayType;
    }

    public String getPDDoMainArea() {
        return PDDoMainArea;
    }
    public void setPDDoMainArea(String pDDoMainArea) {
        PDDoMainArea = pDDoMainArea;
    }

    public String getPDSDKVersionName() {
        return PDSDKVersionName;
    }
    public void setPDSDKVersionName(String pDSDKVersionName) {
        PDSDKVersionName = pDSDKVersionName;
    }

    public String getPDSDKVersionCode() {
        return PDSDKVersionCode;
    }
    public void setPDSDKVersionCode(String pDSDKVersionCode) {
        PDSDKVersionCode = pDSDKVersionCode;
    }
}
