/*
 * Pushes download progress to the outer listener on a timer tick. Each run takes the latest
 * complete size set by its owner, works out how much was added since the last tick, refreshes
 * percent, progress and speed in the shared progress object, and saves the app record. Nothing is
 * sent while paused or before any size has been set.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.service;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBDao;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlDownloadUtil;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlLogger;

import java.util.TimerTask;

/**
 * 信息传输任务
 */
public class ZlCallbackTransferTask extends TimerTask {
    ZlLogger mZlLogger = new ZlLogger(ZlCallbackTransferTask.class.getSimpleName());

    /**
     * Interval handed to getDownloadSpeed as the span over which increaseSize was gathered.
     */
    public static int PERIOD_TIME = 50;
    private ZlDownloadDBDao mDao;
    private ZlDownloadAppInfo mAppInfo;
    private ZlProgressInfo mZlProgressInfo;
    private ZlDownloadListener mOutterListener;
    private int compeleteSize = 0;
    private int increaseSize = 0;
    private boolean isPaused = false;

    public ZlCallbackTransferTask(ZlDownloadAppInfo appInfo, ZlProgressInfo progressInfo, ZlDownloadDBDao dao, ZlDownloadListener listener) {
        this.mAppInfo = appInfo;
        this.mZlProgressInfo = progressInfo;
        this.mDao = dao;
        this.mOutterListener = listener;
    }

    public void setProgressInfo(ZlProgressInfo info) {
        this.mZlProgressInfo = info;
    }

    public void setCompeleteSize(int compeleteSize) {
        this.compeleteSize = compeleteSize;
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }


    @Override
    public void run() {
        // A complete size of zero means nothing has been reported yet, so the tick does nothing.
        if (!isPaused && compeleteSize != 0) {
            // The delta must be taken before setCompleteSize overwrites the stored value; for
            // example, stored 1000 and new 1500 give increaseSize 500.
            increaseSize = compeleteSize - mAppInfo.getCompleteSize();
            mAppInfo.setCompleteSize(compeleteSize);
            mZlProgressInfo.setPercent(ZlDownloadUtil.getDownloadPercent(mAppInfo));
            mZlProgressInfo.setProgress(ZlDownloadUtil.getDownloadProgress(mAppInfo));
            mZlProgressInfo.setSpeed(ZlDownloadUtil.getDownloadSpeed(increaseSize, PERIOD_TIME));
            mOutterListener.onDownloading(mAppInfo, mZlProgressInfo);
            mZlLogger.debugLog("下载的进度信息：" + mZlProgressInfo);
            // The record is saved after the listener call, so each tick's progress is also
            // persisted.
            mDao.updateDownloadAppInfo(mAppInfo);
        }
    }
}
