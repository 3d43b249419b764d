/*
 * Public callbacks for a download task's state changes. The type's own note says they run on the
 * download thread, so an implementation that touches UI must switch to the main thread itself.
 * Progress arrives as a progress object.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;

/**
 * 下载状态监听（在下载线程回调）
 */
public interface ZlDownloadListener {
    void onDownloadWaiting(ZlDownloadAppInfo appInfo);

    void onDownloadPaused(ZlDownloadAppInfo appInfo);

    boolean onDownloadResume(ZlDownloadAppInfo appInfo);

    void onDownloadSuccess(ZlDownloadAppInfo appInfo);

    void onDownloadFailed(ZlDownloadAppInfo appInfo, String error);

    void onDownloading(ZlDownloadAppInfo appInfo, ZlProgressInfo progressInfo);
}
