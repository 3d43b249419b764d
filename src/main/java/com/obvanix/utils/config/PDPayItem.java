/*
 * An immutable-core description of one purchase: name, count, id, register id, price and the raw
 * callback string are fixed at construction. The constructor splits the callback string once into
 * callback info and server signature. Icon, description and type stay mutable through setters.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * 购买物品信息
 */
public class PDPayItem implements Serializable {

    //商品名称
    private final String goodsName;
    // 商品数量
    private final String goodsNumber;
    //商品ID
    private final String goodsId;
    // 商品注册ID
    private final String goodsRegisterId;
    // 商品价格
    private final double goodsPrice;
    //商品图标
    private String goodsIcon = "";
    //商品描述
    private String goodsDescribe = "";
    //商品类型
    private int type;
    //扩展字段
    private final String callbackSrc;
    //支付回调信息
    private final String callbackInfo;
    //服务器端签名信息
    private final String serverSign;

    /**
     * 构造方法，传入商品名称，数量，唯一标识，价格
     *
     * @param goodsName       商品名称
     * @param goodsNumber     商品数量
     * @param goodsId         游戏道具唯一ID
     * @param goodsRegisterId 商品注册ID
     * @param goodsPrice      商品价格
     * @param callbackSrc     回调信息，可用逗号附带服务器端签名
     */
    public PDPayItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice, String callbackSrc) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
        this.callbackSrc = callbackSrc;

        // String.split drops trailing empty pieces, so "a," yields one piece; callbackInfo then
        // becomes the whole "a," with its comma.
        String[] dataInfo = callbackSrc.split(",");
        if (dataInfo.length == 1) {
            this.callbackInfo = callbackSrc;
            this.serverSign = "";
        } else {
            // A leading comma, as in ",sig", gives an empty callbackInfo and serverSign "sig".
            this.callbackInfo = dataInfo[0];
            this.serverSign = dataInfo[1];
        }

    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    /**
     * The price is a double, so decimal amounts such as 0.1 are stored as binary approximations.
     */
    public double getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }

    public void setGoodsDescribe(String goodsDescribe) {
        this.goodsDescribe = goodsDescribe;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取支付回调信息
     *
     * @return
     */
    public String getCallbackInfo() {
        return callbackInfo;
    }

    /**
     * 获取服务器端签名信息
     *
     * @return
     */
    public String getServerSign() {
        return serverSign;
    }

    /**
     * 获取原始回调信息（包括服务器端签名和回调信息）
     *
     * @return
     */
    public String getCallbackSrc() {
        // Returns the string exactly as passed to the constructor, before the split.
        return callbackSrc;
    }
}
