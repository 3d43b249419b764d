/*
 * Stateless helpers for download bookkeeping: formatting progress, percent and speed from byte
 * counts, naming the local file after the URL, checking connectivity and creating folders.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;

import java.io.File;
import java.util.Locale;

/**
 * 下载工具
 */
public class ZlDownloadUtil {

    /**
     * 已下载/总大小，例如 "1.20M/5.00M"
     */
    public static String getDownloadProgress(ZlDownloadAppInfo info) {
        return toMB(info.getCompleteSize()) + "/" + toMB(info.getApp_size());
    }

    /**
     * 下载百分比 0-100
     */
    public static int getDownloadPercent(ZlDownloadAppInfo info) {
        // Keeps an unknown (0) or negative total from causing a division by zero.
        if (info.getApp_size() <= 0) {
            return 0;
        }
        // Multiplying by 100L widens to long before the division, so large sizes cannot overflow
        // int; e.g. 1,048,576 of 4,194,304 gives 25.
        return (int) (info.getCompleteSize() * 100L / info.getApp_size());
    }

    /**
     * periodMs 毫秒内下载 bytes 字节的速度，例如 "128.00KB/s"
     */
    public static String getDownloadSpeed(int bytes, int periodMs) {
        if (periodMs <= 0) {
            return "0.00KB/s";
        }
        // Converts bytes per millisecond to bytes per second, then to KB; e.g. 131072 bytes in
        // 1000 ms gives 128.00KB/s. Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.2fKB/s", bytes * 1000f / periodMs / 1024f);
    }

    /**
     * 下载地址中的文件名，作为本地文件名
     */
    public static String getPackageName(String url) {
        String path = url;
        // The query string is cut off first, so .../game.apk?sign=x yields game.apk. With no slash
        // the whole string is returned, and a URL ending in '/' yields an empty name.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void mkdir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private static String toMB(int bytes) {
        // Divides by 1024 twice, so 1,258,291 bytes formats as 1.20M.
        return String.format(Locale.US, "%.2fM", bytes / 1024f / 1024f);
    }
}
