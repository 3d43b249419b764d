/*
 * A Serializable bean for one payment plugin's settings, laid out like the login plugin config:
 * name, used flag, app id, key, secret and three reserve strings. Each has a plain getter and
 * setter. Unset fields read as null, and nothing is checked on set.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing members changes the computed id and breaks reading
 * older serialized copies.
 */
public class PDPayPluginConfig implements Serializable {
    private String PDPayPluginName;//渠道（加载插件名称）
    /**
     * A boxed Boolean that stays null until set; unboxing it before then throws
     * NullPointerException.
     */
    private Boolean PDPayPluginUsed;//是否使用插件 true：使用 false：不使用
    private String PDPayPluginAppId;//各渠道appID
    private String PDPayPluginAppKey;//各渠道appKey
    private String PDPayPluginAppSecret;//各渠道appSecret
    private String PDPayPluginReserve1;//预留项
    private String PDPayPluginReserve2;//预留项
    private String PDPayPluginReserve3;//预留项


    public String getPDPayPluginName() {
        return PDPayPluginName;
    }


    public void setPDPayPluginName(String pDPayPluginName) {
        PDPayPluginName = pDPayPluginName;
    }

    public Boolean getPDPayPluginUsed() {
        return PDPayPluginUsed;
    }

    public void setPDPayPluginUsed(Boolean pDPayPluginUsed) {
        PDPayPluginUsed = pDPayPluginUsed;
    }

    public String getPDPayPluginAppId() {
        return PDPayPluginAppId;
    }


    public void setPDPayPluginAppId(String pDPayPluginAppId) {
        PDPayPluginAppId = pDPayPluginAppId;
    }

    public String getPDPayPluginAppKey() {
        return PDPayPluginAppKey;
    }

    public void setPDPayPluginAppKey(String pDPayPluginAppKey) {
        PDPayPluginAppKey = pDPayPluginAppKey;
    }

    public String getPDPayPluginAppSecret() {
        return PDPayPluginAppSecret;
    }

    public void setPDPayPluginAppSecret(String pDPayPluginAppSecret) {
        PDPayPluginAppSecret = pDPayPluginAppSecret;
    }

    public String getPDPayPluginReserve1() {
        return PDPayPluginReserve1;
    }

    public void setPDPayPluginReserve1(String pDPayPluginReserve1) {
        PDPayPluginReserve1 = pDPayPluginReserve1;
    }

    public String getPDPayPluginReserve2() {
        return PDPayPluginReserve2;
    }

    public void setPDPayPluginReserve2(String pDPayPluginReserve2) {
        PDPayPluginReserve2 = pDPayPluginReserve2;
    }

    public String getPDPayPluginReserve3() {
        return PDPayPluginReserve3;
    }

    public void setPDPayPluginReserve3(String pDPayPluginReserve3) {
        PDPayPluginReserve3 = pDPayPluginReserve3;
    }


}
