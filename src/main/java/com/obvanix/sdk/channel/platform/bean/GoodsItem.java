/*
 * Describes one product as five values required by the constructor plus optional ones set
 * afterwards. setGoodsDescribe and setGoodsIcon return this so they can be chained after new; the
 * type and discount setters return void and end a chain.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * One product: what the game pays for and what the server goods list returns.
 */
public class GoodsItem {
    //商品名称
    private String goodsName;
    //商品数量
    private String goodsNumber;
    //商品ID
    private String goodsId;
    //商品注册ID
    private String goodsRegisterId;
    //商品价格
    private Double goodsPrice;
    //商品描述
    private String goodsDescribe = "";
    //商品图标
    private String goodsIcon = "";
    //商品类型
    private int type;
    //折扣货币与折扣价格
    private String goods_dis_currency = "";
    /**
     * Optional strings default to "" and type to 0, so unset values never read as null.
     */
    private String goods_dis_price = "";

    /**
     * The primitive price is boxed into the Double field, so it always holds a value.
     */
    public GoodsItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice) {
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

    /**
     * Unboxes the Double; since only the constructor sets it, from a primitive, it never throws
     * here.
     */
    public double getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }

    /**
     * Chaining example: new GoodsItem("Gems", "10", "g1", "r1",
     * 0.99).setGoodsDescribe("bag").setGoodsIcon("icon") yields one configured item.
     */
    public GoodsItem setGoodsDescribe(String goodsDescribe) {
        this.goodsDescribe = goodsDescribe;
        return this;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public GoodsItem setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
        return this;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns void, unlike the describe and icon setters, so it cannot be chained.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getGoods_dis_currency() {
        return goods_dis_currency;
    }

    public void setGoods_dis_currency(String goods_dis_currency) {
        this.goods_dis_currency = goods_dis_currency;
    }

    public String getGoods_dis_price() {
        return goods_dis_price;
    }

    public void setGoods_dis_price(String goods_dis_price) {
        this.goods_dis_price = goods_dis_price;
    }

    @Override
    public String toString() {
        return "GoodsItem{goodsName=" + goodsName + ", goodsNumber=" + goodsNumber + ", goodsId=" + goodsId
                + ", goodsRegisterId=" + goodsRegisterId + ", goodsPrice=" + goodsPrice
                + ", goodsDescribe=" + goodsDescribe + ", goodsIcon=" + goodsIcon + ", type=" + type
                + ", goods_dis_currency=" + goods_dis_currency + ", goods_dis_price=" + goods_dis_price + "}";
    }
}
