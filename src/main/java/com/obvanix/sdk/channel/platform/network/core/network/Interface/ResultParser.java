/*
 * The single parser stored by NetworkCenter.initialize goes into every request's RequestParams.
 */
package com.obvanix.sdk.channel.platform.network.core.network.Interface;

import com.android.volley.ParseError;

/**
 * 结果解析，在网络线程调用；返回 null 视为解析失败
 */
public interface ResultParser {
    Object parserResultInWorkThread(Object particular, String description, String json) throws ParseError;
}
