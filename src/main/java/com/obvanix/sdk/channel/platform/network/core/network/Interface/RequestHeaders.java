/*
 * NetworkCenter stores one implementation at initialize and passes it into every request's
 * RequestParams.
 */
package com.obvanix.sdk.channel.platform.network.core.network.Interface;

import java.util.Map;

/**
 * 请求头生成，signInput 为签名数据（未设置时为请求体，可为 null）
 */
public interface RequestHeaders {
    Map<String, String> getHeaders(Object particular, String description, String signInput);
}
