/*
 * Callback for the result of preparing a download task: success gives the task and its progress,
 * failure gives an error text.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;

/**
 * 下载任务初始化监听
 */
public interface ZlDownloadInitListener {
    void onInitSuccess(ZlDownloadAppInfo appInfo, ZlProgressInfo progressInfo);

    void onInitFail(ZlDownloadAppInfo appInfo, String error);
}
