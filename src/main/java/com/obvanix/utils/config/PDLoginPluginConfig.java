/*
 * A Serializable bean for one login plugin's settings: a name, a used flag, an app id, key and
 * secret, and three reserve strings. Each field has a plain getter and setter. There is no
 * validation and no defaults, so any field never set reads as null.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or changing
 * members makes older serialized copies fail to deserialize.
 */
public class PDLoginPluginConfig implements Serializable {
    private String PDLoginPluginName;//渠道（加载插件名称）
    /**
     * A boxed Boolean, so it is null until set; code that unboxes it, for example in an if, throws
     * NullPointerException while it is unset.
     */
    private Boolean PDLoginPluginUsed;//是否使用插件 true：使用 false：不使用
    private String PDLoginPluginAppId;//各渠道appID
    private String PDLoginPluginAppKey;//各渠道appKey
    private String PDLoginPluginAppSecret;//各渠道appSecret
    private String PDLoginPluginReserve1;//预留项
    private String PDLoginPluginReserve2;//预留项
    private String PDLoginPluginReserve3;//预留项


    public String getPDLoginPluginName() {
        return PDLoginPluginName;
    }


    public void setPDLoginPluginName(String pDLoginPluginName) {
        PDLoginPluginName = pDLoginPluginName;
    }

    public Boolean getPDLoginPluginUsed() {
        return PDLoginPluginUsed;
    }

    public void setPDLoginPluginUsed(Boolean pDLoginPluginUsed) {
        PDLoginPluginUsed = pDLoginPluginUsed;
    }

    public String getPDLoginPluginAppId() {
        return PDLoginPluginAppId;
    }


    public void setPDLoginPluginAppId(String pDLoginPluginAppId) {
        PDLoginPluginAppId = pDLoginPluginAppId;
    }

    public String getPDLoginPluginAppKey() {
        return PDLoginPluginAppKey;
    }

    public void setPDLoginPluginAppKey(String pDLoginPluginAppKey) {
        PDLoginPluginAppKey = pDLoginPluginAppKey;
    }

    public String getPDLoginPluginAppSecret() {
        return PDLoginPluginAppSecret;
    }

    public void setPDLoginPluginAppSecret(String pDLoginPluginAppSecret) {
        PDLoginPluginAppSecret = pDLoginPluginAppSecret;
    }

    public String getPDLoginPluginReserve1() {
        return PDLoginPluginReserve1;
    }

    public void setPDLoginPluginReserve1(String pDLoginPluginReserve1) {
        PDLoginPluginReserve1 = pDLoginPluginReserve1;
    }

    public String getPDLoginPluginReserve2() {
        return PDLoginPluginReserve2;
    }

    public void setPDLoginPluginReserve2(String pDLoginPluginReserve2) {
        PDLoginPluginReserve2 = pDLoginPluginReserve2;
    }

    public String getPDLoginPluginReserve3() {
        return PDLoginPluginReserve3;
    }

    public void setPDLoginPluginReserve3(String pDLoginPluginReserve3) {
        PDLoginPluginReserve3 = pDLoginPluginReserve3;
    }


}
