/*
 * Carries out download commands for app packages keyed by their download URL. Initialisation reads
 * an existing record from the download database, or, when none exists, asks the server for the
 * file size on a new thread and reports the outcome to an init listener. Download, resume and
 * install find or create one ZlDownloadService per URL in ZlDownloadServiceManager and tell it to
 * act. Pause acts only on a service that already exists. Every service is given the
 * ZlDownloadListener passed to the constructor, so all their events return through it.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBDao;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInitListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.service.ZlDownloadService;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlDownloadUtil;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlLogger;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlStorageUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载管理器
 */
public class ZlDownloadManager {

    private static ZlLogger mZlLogger = new ZlLogger(ZlDownloadManager.class.getSimpleName());
    private Context mContext = null;
    private ZlStorageUtil mZlStorageUtil = null;
    private ZlDownloadDBDao mDao = null;
    private ZlDownloadListener mZlDownloadListener = null;

    /**
     * The database access object is fetched once here, so doInit can check stored records without
     * further setup.
     */
    public ZlDownloadManager(Context context, ZlDownloadListener downloadListener) {
        mContext = context;
        mDao = ZlDownloadDBDao.getInstance(mContext);
        mZlDownloadListener = downloadListener;
    }

    /**
     * 对下载任务初始化
     *
     * @param appInfo
     * @param initListener
     */
    public void doInit(ZlDownloadAppInfo appInfo, ZlDownloadInitListener initListener) {

        // Filled only for a stored record; the network path reports a new, empty progress object
        // instead.
        ZlProgressInfo progressInfo = new ZlProgressInfo();

        // A stored record takes priority over the caller's appInfo: the listener gets the database
        // copy, with progress and percent derived from it, and is called on the calling thread.
        if (mDao.isDownloadAppInfoExist(appInfo.getDownload_url())) {
            ZlDownloadAppInfo info = mDao.getDownloadAppInfoByUrl(appInfo.getDownload_url());
            progressInfo.setProgress(ZlDownloadUtil.getDownloadProgress(info));
            progressInfo.setPercent(ZlDownloadUtil.getDownloadPercent(info));
            if (initListener != null) {
                initListener.onInitSuccess(info, progressInfo);
            }

        } else {
            getFileLength(appInfo, initListener);
        }
    }

    /**
     * 获取资源大小
     *
     * @param appInfo
     * @param initListener
     */
    private void getFileLength(final ZlDownloadAppInfo appInfo, final ZlDownloadInitListener initListener) {
        // The request runs on a new thread, so onInitSuccess and onInitFail are called from that
        // thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(appInfo.getDownload_url());
                    connection = (HttpURLConnection) url.openConnection();
                    // Only the connect step has an 8000 ms limit; no read timeout is set here.
                    connection.setConnectTimeout(8000);
                    connection.setRequestMethod("GET");
                    // Only a 200 reply reports success. Any other status reports a failure.
                    if (connection.getResponseCode() == 200) {
                        // getContentLength returns -1 when the server sends no length, and that
                        // case is reported as a failure.
                        int length = connection.getContentLength();
                        mZlLogger.debugLog("get apk size:" + length);
                        // getContentLength also returns -1 when the length exceeds
                        // Integer.MAX_VALUE, so a 3 GB file, for example, is reported as a failure
                        // too.
                        if (length < 0) {
                            if (initListener != null) {
                                initListener.onInitFail(appInfo, "无法获取文件大小");
                            }
                            return;
                        }
                        // The size is written into the caller's own appInfo object, which is then
                        // passed to the listener.
                        appInfo.setApp_size(length);
                        if (initListener != null) {
                            initListener.onInitSuccess(appInfo, new ZlProgressInfo());
                        }
                    } else if (initListener != null) {
                        initListener.onInitFail(appInfo, "请求失败");
                    }
                } catch (Exception e) {
                    mZlLogger.errorLog(e.getMessage());
                    if (initListener != null) {
                        // Any exception, including a malformed URL or a read error, is reported
                        // with this same timeout message.
                        initListener.onInitFail(appInfo, "请求超时");
                    }
                } finally {
                    if (connection != null) {
                        // Disconnect runs on every path, including the early return for a negative
                        // length.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 实际下载
     *
     * @param appInfo
     */
    public void doDownload(ZlDownloadAppInfo appInfo) {
        mZlLogger.debugLog("doDownload-->>appinfo:" + appInfo.toString());
        ZlDownloadService downloadService = ZlDownloadServiceManager
                .getDownloadServiceFromMap(appInfo.getDownload_url());

        if (downloadService == null) {
            downloadService = new ZlDownloadService(appInfo, mContext, mZlDownloadListener);
            // Registering the new service means later calls for this URL reuse it; the appInfo
            // given on those later calls is only logged, not passed to the existing service.
            ZlDownloadServiceManager.putDownloadServiceToMap(appInfo.getDownload_url(), downloadService);
        }
        downloadService.executeDownload();
    }

    /**
     * 暂停下载
     *
     * @param appInfo
     */
    public void doPause(ZlDownloadAppInfo appInfo) {
        mZlLogger.debugLog("doPause-->>appinfo:" + appInfo.toString());
        ZlDownloadService downloadService = ZlDownloadServiceManager
                .getDownloadServiceFromMap(appInfo.getDownload_url());

        // Pause never creates a service, so pausing a URL that has none does nothing and sends no
        // event.
        if (downloadService == null) {
            return;
        }
        downloadService.executePause();
    }

    /**
     * 恢复下载
     *
     * @param appInfo
     */
    public void doResume(ZlDownloadAppInfo appInfo) {
        mZlLogger.debugLog("doResume-->>appinfo:" + appInfo.toString());
        ZlDownloadService downloadService = ZlDownloadServiceManager
                .getDownloadServiceFromMap(appInfo.getDownload_url());

        // Unlike pause, resume creates and registers a service when none exists, as doDownload
        // does.
        if (downloadService == null) {
            downloadService = new ZlDownloadService(appInfo, mContext, mZlDownloadListener);
            ZlDownloadServiceManager.putDownloadServiceToMap(appInfo.getDownload_url(), downloadService);
        }
        downloadService.executeResume();
    }

    /**
     * 安装应用
     *
     * @param appInfo
     */
    public void doInstall(ZlDownloadAppInfo appInfo) {
        mZlLogger.debugLog("doInstall-->>appinfo:" + appInfo.toString());
        ZlDownloadService downloadService = ZlDownloadServiceManager
                .getDownloadServiceFromMap(appInfo.getDownload_url());

        // Install follows the same find-or-create rule, so it can run for a URL that has no
        // service yet.
        if (downloadService == null) {
            downloadService = new ZlDownloadService(appInfo, mContext, mZlDownloadListener);
            ZlDownloadServiceManager.putDownloadServiceToMap(appInfo.getDownload_url(), downloadService);
        }
        downloadService.executeInstall();
    }
}
