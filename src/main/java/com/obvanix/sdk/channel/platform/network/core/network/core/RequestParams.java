/*
 * Carries what each BeanRequest needs from NetworkCenter.execute: the request kind and its
 * description, plus the header supplier and result parser registered at initialize, so the request
 * can build headers and parse its response on its own. All fields except completeTime are fixed at
 * construction.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;

/**
 * 单个请求的参数：类型、描述、请求头与结果解析
 */
public class RequestParams {
    private final Object particular;
    private final String description;
    private final RequestHeaders requestHeaders;
    private final ResultParser resultParser;
    /**
     * 0 until setCompleteTime is called.
     */
    private long completeTime;

    public RequestParams(Object particular, String description, RequestHeaders requestHeaders, ResultParser resultParser) {
        this.particular = particular;
        this.description = description;
        this.requestHeaders = requestHeaders;
        this.resultParser = resultParser;
    }

    public Object getParticular() {
        return particular;
    }

    public String getDescription() {
        return description;
    }

    public RequestHeaders getRequestHeaders() {
        return requestHeaders;
    }

    public ResultParser getResultParser() {
        return resultParser;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }
}
