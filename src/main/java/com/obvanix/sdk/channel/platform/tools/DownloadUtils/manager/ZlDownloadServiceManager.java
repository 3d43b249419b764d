/*
 * Process-wide registry that maps a download URL to its download service, so that later lookups
 * for the same URL reach the same service.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.service.ZlDownloadService;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个下载地址对应一个下载服务
 */
public class ZlDownloadServiceManager {
    /**
     * Static map guarded by the class lock of the two synchronized methods. A second put for the
     * same URL replaces the earlier service.
     */
    private static final Map<String, ZlDownloadService> services = new HashMap<>();

    public static synchronized ZlDownloadService getDownloadServiceFromMap(String url) {
        return services.get(url);
    }

    public static synchronized void putDownloadServiceToMap(String url, ZlDownloadService service) {
        services.put(url, service);
    }
}
