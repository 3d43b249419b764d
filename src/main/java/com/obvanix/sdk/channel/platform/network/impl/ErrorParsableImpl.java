/*
 * Turns NetworkCenter's error codes into Chinese user messages, and builds the log line around
 * that same message.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;

/**
 * 网络错误码转换为提示信息
 */
public class ErrorParsableImpl implements ErrorParsable {

    @Override
    public String errorMessageParser(Object particular, String description, int errorCode) {
        // ERROR_UNKNOWN and any unlisted code fall through to the generic failure message.
        switch (errorCode) {
            case NetworkCenter.ERROR_TIMEOUT:
                return "网络请求超时";
            case NetworkCenter.ERROR_NO_CONNECTION:
                return "网络连接失败";
            case NetworkCenter.ERROR_SERVER:
                return "服务器错误";
            case NetworkCenter.ERROR_PARSE:
                return "数据解析错误";
            case NetworkCenter.ERROR_AUTH:
                return "请求认证失败";
            default:
                return "网络请求失败";
        }
    }

    @Override
    public String errorLogParser(Object particular, String description, int errorCode) {
        // Example: description PRODUCT_LIST with code 1001 gives request[PRODUCT_LIST] error[1001]
        // followed by the timeout message.
        return "request[" + description + "] error[" + errorCode + "] " + errorMessageParser(particular, description, errorCode);
    }
}
