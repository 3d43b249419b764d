/*
 * Holds one pending order: its id and the goods item to recharge. GameForbiddenUtils builds one
 * for each JSON entry, and the class has no setters.
 */
package com.obvanix.sdk.channel.platform.tools.RechargeUtils.bean;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;

public class RechargeBean {
    private String orderId;

    private GoodsItem GoodsItem;

    public RechargeBean(String orderId, GoodsItem goodsItem ) {
        this.orderId = orderId;
        GoodsItem = goodsItem;
    }

    public String getOrderId() {
        return orderId;
    }

    public GoodsItem getGoodsItem() {
        return GoodsItem;
    }

    @Override
    public String toString() {
        // Calls toString on the goods item directly, so a null goods item throws
        // NullPointerException here.
        return "RechargeBean{" +
                "orderId='" + orderId + '\'' +
                ", GoodsItem=" + GoodsItem.toString() +
                '}';
    }
}
