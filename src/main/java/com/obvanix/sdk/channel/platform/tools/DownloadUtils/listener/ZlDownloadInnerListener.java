/*
 * Callbacks through which a download thread reports a task's state changes to its download
 * service. Unlike the public listener, progress arrives as a bare completed-size int, not a
 * progress object.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;

/**
 * 下载线程到下载服务的内部监听
 */
public interface ZlDownloadInnerListener {
    void onDownloadWaiting(ZlDownloadAppInfo appInfo);

    void onDownloadStart(ZlDownloadAppInfo appInfo);

    void onDownloadPaused(ZlDownloadAppInfo appInfo);

    boolean onDownloadResume(ZlDownloadAppInfo appInfo);

    void onDownloadSuccess(ZlDownloadAppInfo appInfo);

    void onDownloadFailed(ZlDownloadAppInfo appInfo, String errorInfo);

    void onDownloading(ZlDownloadAppInfo appInfo, int compeleteSize);
}
