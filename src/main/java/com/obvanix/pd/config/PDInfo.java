/*
 * Holds SDK settings set by the host app: debug flag, channel ids, pay type, app key, orientation,
 * login options, social keys and SDK version. Seven setters also push their value into the
 * PDAppInfoUtils singleton: channel id, external channel id, pay type, app key, debug flag, domain
 * area and both version fields. The rest stay on this object only. The float window URL setter
 * reads the debug flag. setDebugMoudle must therefore run before setFloatwindow_webUrl if the
 * passed address is to be kept.
 */
package com.obvanix.pd.config;

import com.obvanix.utils.PDUtils.PDAppInfoUtils;

/**
 * 类型：PDInfo <br/>
 * 说明：SDK动态数据信息
 */
public class PDInfo {
    /**Application 中进行初始化的信息*/
    /**是否开启debug模式，记得发布版本一定要关闭debug模式*/
    private Boolean DebugMoudle = false;
    /** 是否绑定设备 - 默认为false，不进行设备绑定*/
    private Boolean isBindGuest = false;
    /**游戏开通的渠道ID*/
    private String ChannelId = "";
    /**联运渠道的标识ID*/
    private String ECID;
    /**游戏的支付类型*/
    private int Paytype;
    /**游戏APP在平台申请的key*/
    private String AppKey;
    /** 是否屏幕横向   - 默认为false*/
    private boolean screenlandscape = false;
    /**是否启用自动登录*/
    private boolean bAutoLogin=true;
    /**是否显示弹出框标题文字（显示标题是指：提示，公告，等 - 默认为false，不显示标题）*/
    private boolean bshowTextTitle = false;
    /** 浮动窗口的Url地址 */
    private String floatwindow_webUrl = "";
    /** 启动Url */
    private String DomainArea;
    /** qqKey */
    private String qqKey="";

    /** Google 登录ID */
    private String GoogleLoginID;
    /** wxKey */
    private String wxKey="";
   /** sinaWeiboKey */
    private String sinaWeiboKey = "";
    /** SDK 版本号 */
    private String SdkVersionCode = "";
    /** SDK 版本名字 */
    private String SdkVersionName = "";

    /**
     * A boxed Boolean that starts false, but a caller can store null, which this getter then
     * returns.
     */
    public Boolean getBindGuest() {
        return isBindGuest;
    }

    public void setBindGuest(Boolean bindGuest) {
        isBindGuest = bindGuest;
    }
    public String getChannelId() {
        return ChannelId;
    }

    /**
     * Pushes to PDAppInfoUtils before updating the field, as the debug, ECID, pay type and app key
     * setters also do. The domain and version setters store first.
     */
    public void setChannelId(String channelId) {
        PDAppInfoUtils.getInstance().setPDChannelId(channelId);
        ChannelId = channelId;
    }

    public boolean isBshowTextTitle() {
        return bshowTextTitle;
    }

    public void setBshowTextTitle(boolean bshowTextTitle) {
        this.bshowTextTitle = bshowTextTitle;
    }

    public Boolean getDebugMoudle() {
        return DebugMoudle;
    }

    /**
     * setFloatwindow_webUrl unboxes this value, so it must be a non-null Boolean and set before
     * that call.
     */
    public void setDebugMoudle(Boolean debugMoudle) {
        PDAppInfoUtils.getInstance().setPDDebugFlag(debugMoudle);
        DebugMoudle = debugMoudle;
    }

    public String getECID() {
        return ECID;
    }

    public void setECID(String ecid) {
        PDAppInfoUtils.getInstance().setPDExChannelId(ecid);
        ECID = ecid;
    }

    public int getPaytype() {
        return Paytype;
    }

    public void setPaytype(int paytype) {
        PDAppInfoUtils.getInstance().setPDPayType(paytype);
        Paytype = paytype;
    }

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey) {
        PDAppInfoUtils.getInstance().setPDAppKey(appKey);
        AppKey = appKey;
    }

    public boolean isScreenlandscape() {
        return screenlandscape;
    }

    public void setScreenlandscape(boolean screenlandscape) {
        this.screenlandscape = screenlandscape;
    }

    public boolean isbAutoLogin() {
        return bAutoLogin;
    }

    public void setbAutoLogin(boolean bAutoLogin) {
        this.bAutoLogin = bAutoLogin;
    }

    public String getQqKey() {
        return qqKey;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }

    public String getWxKey() {
        return wxKey;
    }

    public void setWxKey(String wxKey) {
        this.wxKey = wxKey;
    }

    public String getSinaWeiboKey() {
        return sinaWeiboKey;
    }

    public void setSinaWeiboKey(String sinaWeiboKey) {
        this.sinaWeiboKey = sinaWeiboKey;
    }

    public String getFloatwindow_webUrl() {
        return floatwindow_webUrl;
    }

    /**
     * With debug on, the given URL is kept; otherwise the argument is ignored and a fixed default
     * address is stored. For example, with debug still at its false default, any URL passed here
     * is replaced by the default.
     */
    public void setFloatwindow_webUrl(String floatwindow_webUrl) {
        //Debug模式下使用传入的地址
        if(getDebugMoudle()){
            this.floatwindow_webUrl = floatwindow_webUrl;
        } else{
            //默认游戏BBS地址
            this.floatwindow_webUrl = "http://www.gamesite.example/";
        }

    }


    /**
     * Kept on this object only and not forwarded to PDAppInfoUtils.
     */
    public void setGoogleLoginID(String key) {
        this.GoogleLoginID = key;
    }
    public String getGoogleLoginID() {
        return this.GoogleLoginID;
    }
    public String getDomainArea() {
        return DomainArea;
    }

    /**
     * Empty input returns early and keeps the previous value, which starts as null. A null
     * argument throws at isEmpty. Any non-empty input is stored and forwarded.
     */
    public void setDomainArea(String domainArea) {
        if(domainArea.isEmpty()){
            return;
        } else if(domainArea.length()>0){
            DomainArea = domainArea;
            PDAppInfoUtils.getInstance().setPDDoMainArea(domainArea);
        }

    }

    public String getSdkVersionCode() {
        return SdkVersionCode;
    }

    /**
     * Stores first, then forwards, with no check for null or empty; setSdkVersionName below works
     * the same way.
     */
    public void setSdkVersionCode(String sdkVersionCode) {
        SdkVersionCode = sdkVersionCode;
        PDAppInfoUtils.getInstance().setPDSDKVersionCode(sdkVersionCode);
    }

    public String getSdkVersionName() {
        return SdkVersionName;
    }

    public void setSdkVersionName(String sdkVersionName) {
        SdkVersionName = sdkVersionName;
        PDAppInfoUtils.getInstance().setPDSDKVersionName(sdkVersionName);
    }

}
