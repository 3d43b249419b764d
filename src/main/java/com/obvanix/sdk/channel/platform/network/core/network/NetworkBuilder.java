/*
 * Collects one request for NetworkCenter.execute: kind, URL and callback are fixed by the
 * constructor, while the optional parts are set afterwards and read only when execute runs. If
 * both bodies are set, execute sends the post body and ignores the unencrypted one, and only the
 * post body becomes sign data.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;

import java.util.Map;

/**
 * 一次网络请求的描述：无请求体为 GET，有请求体为 POST；
 * setPostBody 的内容在 key 模式下经加密发送，setNoEncrptyBody 的内容原样发送；
 * setSpellParams 的参数拼接到 URL 上。
 */
public class NetworkBuilder {
    /**
     * Stringified by execute into the request description and echoed in every HandleStatus.
     */
    private final Object particular;
    private final String url;
    private final OnNetworkCallBack callBack;
    private String contentType;
    private String postBody;
    private String noEncrptyBody;
    /**
     * Null or empty leaves the URL as is; values are stringified and URL-encoded.
     */
    private Map<String, Object> spellParams;

    public NetworkBuilder(Object particular, String url, OnNetworkCallBack callBack) {
        this.particular = particular;
        this.url = url;
        this.callBack = callBack;
    }

    public Object getParticular() {
        return particular;
    }

    public String getUrl() {
        return url;
    }

    public OnNetworkCallBack getCallBack() {
        return callBack;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPostBody() {
        return postBody;
    }

    public void setPostBody(String postBody) {
        this.postBody = postBody;
    }

    public String getNoEncrptyBody() {
        return noEncrptyBody;
    }

    public void setNoEncrptyBody(String noEncrptyBody) {
        this.noEncrptyBody = noEncrptyBody;
    }

    public Map<String, Object> getSpellParams() {
        return spellParams;
    }

    public void setSpellParams(Map<String, Object> spellParams) {
        this.spellParams = spellParams;
    }
}
