/*
 * Names the request kinds; one is passed as a NetworkBuilder's particular, echoed back in
 * HandleStatus, and ResultParserImpl treats PRODUCT_LIST specially.
 */
package com.obvanix.sdk.channel.platform.network;

/**
 * 网络请求类型，作为请求的 particular 随回调返回
 */
public enum NetworkAction {
    GET_BILLING_CONNECT,
    GET_BILLING_KEY,
    PRODUCT_LIST,
    PLATFORM_PROPERTY,
    VERIFY_LOGIN_RESULT,
    VERIFY_LOGIN_RESULT_REAL,
    GET_CHANNELINFO,
    CREATE_ORDER_FROM_SERVER,
    PAY_LIMIT,
    VERIFY_ORDER,
    PAY_NOTIFY,
    PAY_YYBBENFIT,
    HW_AUTH,
    CUSTOMER_SERVICE_LOGIN,
    ORDER_LIST,
    HOST,
    GET_FIRST_SCREEN,
    GET_NEW_VERSION,
    GET_NOTICENODE
}
