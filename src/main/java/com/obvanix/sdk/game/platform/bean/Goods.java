package com.obvanix.sdk.game.platform.bean;

/**
 * One item to pay for. Game-side mirror of the channel's GoodsItem: the constructor takes the same
 * values in the same order, and GameHandleImpl sends them on in that order.
 */
public class Goods {
    private String goodsName;
    private String goodsNumber;
    private String goodsId;
    private String goodsRegisterId;
    private double goodsPrice;
    private String goodsIcon = "";
    private String goodsDescribe;
    private int type = 0;

    public Goods(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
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

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }

    public Goods setGoodsDescribe(String goodsDescribe) {
        this.goodsDescribe = goodsDescribe;
        return this;
    }

    public int getType() {
        return type;
    }
}
