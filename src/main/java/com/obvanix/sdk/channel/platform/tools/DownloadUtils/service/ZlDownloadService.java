/*
 * Drives one app download split into byte ranges over several threads that share one unfinished
 * file. executeDownload first checks the environment, then either resumes from the thread records
 * saved in the database or splits the file into new ranges and saves them. After that it starts
 * one worker per range. Workers report back through the inner listener methods, which set a status
 * code on the app info, forward the event to the outer listener and save the record. The codes
 * used here are 0 reset, 1 waiting, 2 downloading, 3 paused, 4 resuming, 5 success and 8 failed.
 * Pause is cooperative: it only flags each worker.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadThreadInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants.ZlDownloadConstants;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBDao;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInnerListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlDownloadUtil;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlLogger;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 具体的下载操作类
 */
public class ZlDownloadService implements ZlDownloadInnerListener {
    private static final String TAG = "ZlDownloadService";

    ZlLogger mZlLogger = new ZlLogger(ZlDownloadService.class.getSimpleName());

    private Context mContext;
    /**
     * Taken from the app size; used as the total when the file is split into ranges.
     */
    private int fileSize;
    private List<ZlDownloadThreadInfo> infos;
    private List<ZlDownloadThread> mThreadList;
    private String download_url;
    private ZlDownloadAppInfo mAppInfo;
    private ZlStorageUtil mZlStorageUtil;
    /**
     * Must be at least 1, because checkIsDownloaded divides by it.
     */
    private int threadCount = 1;
    private ZlDownloadListener mZlDownloadListener;
    private ZlProgressInfo mZlProgressInfo;
    private int mCompeleteSize = 0;
    private ZlDownloadDBDao mDao;
    private Timer mTimer;
    private boolean isTimerScheduled = false;
    private File mFile;
    private String mFullStoragePath;
    private String mFilePath;

    /**
     * @param appInfo    应用信息
     * @param context    上下文
     * @param ZlListener 回调监听
     */
    public ZlDownloadService(ZlDownloadAppInfo appInfo, Context context,
                             ZlDownloadListener ZlListener) {
        this.mAppInfo = appInfo;
        this.download_url = appInfo.getDownload_url();
        this.mContext = context;
        this.mZlDownloadListener = ZlListener;
        this.mDao = ZlDownloadDBDao.getInstance(this.mContext);
        this.fileSize = appInfo.getApp_size();
        this.mZlProgressInfo = new ZlProgressInfo();
        this.mThreadList = new ArrayList<ZlDownloadThread>();

        // The context is cast to Activity, so passing any other Context type throws
        // ClassCastException.
        mZlStorageUtil = new ZlStorageUtil((Activity) mContext, appInfo, ZlListener);
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * 返回下载状态
     *
     * @return 下载状态
     */
    public int getDownloadState() {
        return mAppInfo.getDownloadStatus();
    }

    /**
     * 检测本地文件是否已经下载
     *
     */
    private void checkIsDownloaded() {
        // Any finished file is deleted so the download starts over. Saved progress is reused only
        // when both the unfinished file and the database thread records exist. Otherwise the file
        // is split into new ranges.
        String filePath = mZlStorageUtil.getFilePath(mContext, mAppInfo);
        File completeFile = new File(filePath);
        if (completeFile.exists()) {
            mZlLogger.debugLog("文件已经下载完成，重新下载，先删除已有文件！");
            completeFile.delete();
        }

        File unfinishedfile = new File(filePath + ZlDownloadConstants.UNFINISHED_SUFFIX);
        if (unfinishedfile.exists() && isDownloadInfoExitsInDB(download_url)) {
            mZlLogger.debugLog("下载未完成的文件，从数据库中读取已下载的长！");
            infos = mDao.getDownloadThreadInfos(download_url);
            mCompeleteSize = mDao.getDownloadAppInfoByUrl(download_url).getCompleteSize();
            mAppInfo.setCompleteSize(mCompeleteSize);
        } else {
            if (unfinishedfile.exists()) {
                unfinishedfile.delete();
            }
            mZlLogger.debugLog("该应用未下载过，创建数据库，保存下载记录");
            // The last thread takes the remainder. For example, fileSize 1000 and threadCount 3
            // give a block of 333, so the ranges are 0-332, 333-665 and 666-999.
            int block_size = fileSize / threadCount;
            infos = new ArrayList<ZlDownloadThreadInfo>();
            for (int i = 0; i < threadCount - 1; i++) {
                ZlDownloadThreadInfo info = new ZlDownloadThreadInfo(i, i * block_size,
                        (i + 1) * block_size - 1, 0, download_url);
                infos.add(info);
            }
            ZlDownloadThreadInfo info = new ZlDownloadThreadInfo(threadCount - 1,
                    (threadCount - 1) * block_size, fileSize - 1, 0, download_url);
            infos.add(info);

            // Old thread rows for this URL are removed first so that the new split is the only one
            // stored.
            mDao.delDownloadThreadInfoByUrl(mAppInfo.getDownload_url());
            mDao.saveDownloadThreadInfos(infos);

            mAppInfo.setPackage_id(ZlDownloadUtil.getPackageName(download_url));
            mDao.saveDownloadAppInfos(mAppInfo);
        }
    }

    /**
     * 判断缓存中是否存在该下载项
     *
     * @param path 下载地址
     * @return 已存在返回true,否则返回false
     */
    private boolean isDownloadInfoExitsInDB(String path) {
        return mDao.isDownloadThreadInfoExist(path);
    }

    /**
     * 是否正在下载中
     *
     * @return downloading
     */
    public boolean isdownloading() {
        // Status 2 is the downloading code set in executeDownload and onDownloading.
        return mAppInfo.getDownloadStatus() == 2 ? true : false;
    }

    /**
     * 执行下载操作
     */
    public void executeDownload() {
        if (mZlStorageUtil.isEnvironmentAllow()) {
            checkIsDownloaded();

            if (infos != null) {
                // Returning here keeps a second call from starting a duplicate set of workers
                // while one is running.
                if (mAppInfo.getDownloadStatus() == 2) {
                    return;
                }
                mAppInfo.setDownloadStatus(2);
                // All workers write at their own offsets into this one file, which keeps the
                // unfinished suffix until a worker renames it.
                mFilePath = mZlStorageUtil.getFilePath(mContext, mAppInfo) + ZlDownloadConstants.UNFINISHED_SUFFIX;
                mFile = new File(mFilePath);

                // Old worker objects are dropped so that executePause and the completion check
                // only see the current set.
                if (mThreadList != null && !mThreadList.isEmpty()) {
                    mThreadList.clear();
                }

                for (ZlDownloadThreadInfo info : infos) {
                    ZlDownloadThread thread = new ZlDownloadThread(mContext, info, mAppInfo, mFile, mDao, ZlDownloadService.this);
                    thread.start();
                    mThreadList.add(thread);
                }
            }
        } else {
            mZlLogger.debugLog("网络不可用，不能下载");
            onDownloadFailed(mAppInfo, "网络状态不可用");
        }
    }

    /**
     * 暂停下载操作
     */
    public void executePause() {
        // Each worker reads state 3 before its next buffer read, closes its streams and then
        // reports onDownloadPaused itself.
        for (ZlDownloadThread thread : mThreadList) {
            thread.setDownloadState(3);
        }
    }

    /**
     * 恢复下载操作
     */
    public void executeResume() {
        // Status 4 gets past the status-2 guard in executeDownload, which then reloads each
        // thread's saved offset from the database.
        mAppInfo.setDownloadStatus(4);
        executeDownload();
    }

    /**
     * 安装操作
     */
    public void executeInstall() {
        // On API 24 and above the file is shared through a FileProvider with the authority package
        // name + ".ZLfileProvider" and a read grant. Below that a plain file Uri and a new-task
        // flag are used.
        String filePath = mZlStorageUtil.getFilePath(mContext, mAppInfo);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".ZLfileProvider", new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * 重置下载状态
     */
    public void reset() {
        mAppInfo.setDownloadStatus(0);
    }

    /**
     * 检测所有线程是否下载完毕
     *
     * @return 是否下载的布尔值
     */
    private boolean isAllThreadsCompeleted() {
        // Returns true when the list is empty.
        for (ZlDownloadThread ZlDownloadThread : mThreadList) {
            if (!ZlDownloadThread.isIsComepleted()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDownloadWaiting(ZlDownloadAppInfo appInfo) {
        appInfo.setDownloadStatus(1);
        if (mZlDownloadListener != null) {
            mZlDownloadListener.onDownloadWaiting(appInfo);
        }
    }

    @Override
    public void onDownloading(ZlDownloadAppInfo appInfo, int compeleteSize) {
        appInfo.setDownloadStatus(2);
        appInfo.setCompleteSize(compeleteSize);
        if (mZlDownloadListener != null) {
            mZlProgressInfo.setPercent(ZlDownloadUtil.getDownloadPercent(appInfo));
            mZlProgressInfo.setProgress(ZlDownloadUtil.getDownloadProgress(appInfo));
            mZlDownloadListener.onDownloading(appInfo, mZlProgressInfo);
        }
    }

    @Override
    public void onDownloadStart(ZlDownloadAppInfo appInfo) {
    }

    @Override
    public void onDownloadSuccess(ZlDownloadAppInfo appInfo) {
        mZlLogger.debugLog("onDownloadSuccess:" + appInfo.toString());
        appInfo.setDownloadStatus(5);

        if (mZlDownloadListener != null) {
            mZlDownloadListener.onDownloadSuccess(appInfo);
        }
        mDao.updateDownloadAppInfo(mAppInfo);
        // Reset so that a later download of this service starts its count from zero.
        mCompeleteSize = 0;
    }

    @Override
    public void onDownloadPaused(ZlDownloadAppInfo appInfo) {
        mZlLogger.debugLog("onDownloadPaused:" + appInfo.toString());
        appInfo.setDownloadStatus(3);

        if (mZlDownloadListener != null) {
            mZlDownloadListener.onDownloadPaused(appInfo);
        }
        mDao.updateDownloadAppInfo(mAppInfo);
    }

    @Override
    public boolean onDownloadResume(ZlDownloadAppInfo appInfo) {
        mZlLogger.debugLog("onDownloadResume:" + appInfo.toString());
        appInfo.setDownloadStatus(4);

        mDao.updateDownloadAppInfo(mAppInfo);

        if (mZlDownloadListener != null) {
            mZlDownloadListener.onDownloadResume(appInfo);
        }
        // Always returns false after the status and the record are updated.
        return false;
    }

    @Override
    public void onDownloadFailed(ZlDownloadAppInfo appInfo, String errorInfo) {
        mZlLogger.debugLog("onDownloadFailed#errorInfo:" + errorInfo);
        appInfo.setDownloadStatus(8);
        if (mZlDownloadListener != null) {
            mZlDownloadListener.onDownloadFailed(appInfo, errorInfo);
        }
        mDao.updateDownloadAppInfo(mAppInfo);
    }
}
