/*
 * Keeps one clock offset per process: syncServerDate sets it from a Date header, and getServerTime
 * adds it to the local clock.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core;

import com.android.volley.toolbox.HttpHeaderParser;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * 服务器时间：由响应头 Date 算出与本地时钟的差值
 */
public class ServerDate {
    private static final ServerDate instance = new ServerDate();
    private volatile long offset = 0;

    private ServerDate() {
    }

    public static ServerDate getInstance() {
        return instance;
    }

    public void syncServerDate(Object request, String httpDate) {
        long serverTime = HttpHeaderParser.parseDateAsEpoch(httpDate);
        if (serverTime > 0) {
            // Example: a header time of 1,000,500 ms with the local clock at 1,000,000 ms gives
            // offset 500, so later reads run 500 ms ahead of the local clock.
            offset = serverTime - System.currentTimeMillis();
        } else {
            PlatformLog.d("ServerDate", "bad Date header: " + httpDate);
        }
    }

    /**
     * 当前服务器时间（毫秒）
     */
    public long getServerTime() {
        return System.currentTimeMillis() + offset;
    }
}
