/*
 * Builds the headers of each platform request from the current PlatformConfig, read anew on every
 * call. NetworkCenter asks for them with the request's sign data, which feeds the sign header.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台请求头：应用与设备信息，sign 由签名数据与 appKey 计算
 */
public class RequestHeadersImpl implements RequestHeaders {

    @Override
    public Map<String, String> getHeaders(Object particular, String description, String signInput) {
        Map<String, String> headers = new HashMap<>();
        try {
            PlatformConfig config = InstanceCore.getConfig();
            put(headers, "appkey", config.getAppKey());
            put(headers, "channelId", config.getChannelId());
            put(headers, "sdkVersion", config.getSdkVersionName());
            put(headers, "gameVersion", config.getAppVersionName());
            // The device id is sent only after passing through SignUtils.stringToMD5.
            put(headers, "deviceId", SignUtils.stringToMD5(config.getDeviceId()));
            put(headers, "packageName", config.getPackagename());
            // A null signInput is signed as an empty string.
            put(headers, "sign", SignUtils.createGatewaySign(signInput == null ? "" : signInput, config.getAppKey()));
        } catch (Exception e) {
            // Any exception, such as a missing config, is logged, and the headers added before it
            // are still returned.
            PlatformLog.e(e);
        }
        return headers;
    }

    /**
     * 空值不放入请求头
     */
    private static void put(Map<String, String> headers, String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
    }
}
