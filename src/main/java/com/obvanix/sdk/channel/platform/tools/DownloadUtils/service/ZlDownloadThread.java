/*
 * Downloads one inclusive byte range of a URL into a shared local file and supports resuming. It
 * asks the server for the bytes from startPos plus the bytes already done up to endPos, and writes
 * them at the matching file offset. It reports start, progress, pause, failure and success to the
 * inner listener. On every exit it saves its completed byte count to the database so that a later
 * run can continue. Pausing works by setting state 3, which the copy loop checks before each
 * buffer.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.service;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadThreadInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants.ZlDownloadConstants;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBDao;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInnerListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件指定区段的线程，支持断点续传
 */
public class ZlDownloadThread extends Thread {
    ZlLogger mZlLogger = new ZlLogger(ZlDownloadThread.class.getSimpleName());

    private Context mContext;
    private File localfile;

    /**
     * 下载地址
     */
    private String path;

    /**
     * 当前线程下载的起止位置
     */
    private int startPos;
    private int endPos;

    /**
     * 当前线程已完成的进度
     */
    private int compeleteSize = 0;

    /**
     * 下载状态是否结束
     */
    private boolean mIsComepleted = false;

    /**
     * 线程ID
     */
    private int mThreadId;

    /**
     * 下载状态变更的内部监听
     */
    private ZlDownloadInnerListener mInnerListener;

    private ZlDownloadDBDao mDao;

    /**
     * 待下载的应用信息
     */
    private ZlDownloadAppInfo mAppInfo;

    /**
     * 缓冲区大小
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * 当前线程的下载状态
     */
    private int mDownloadState = 0;

    /**
     * Set once the response has been accepted. The catch block then reports later errors as a
     * pause rather than a failure.
     */
    private boolean isThreadDownloaded = false;

    /**
     * @param context      上下文
     * @param threadInfo   下载线程的相关信息
     * @param appInfo      待下载的应用信息
     * @param localfile    本地存储文件
     * @param dao          数据库信息
     * @param innerlistner 下载状态变更的内部监听
     */
    public ZlDownloadThread(Context context, ZlDownloadThreadInfo threadInfo,
                            ZlDownloadAppInfo appInfo, File localfile, ZlDownloadDBDao dao,
                            ZlDownloadInnerListener innerlistner) {
        super();
        this.path = threadInfo.getUrl();
        this.mContext = context;
        this.localfile = localfile;
        this.mInnerListener = innerlistner;
        this.mThreadId = threadInfo.getThreadId();
        this.startPos = threadInfo.getStartPos();
        this.endPos = threadInfo.getEndPos();
        this.compeleteSize = threadInfo.getCompeleteSize();
        this.mDao = dao;
        this.mAppInfo = appInfo;
    }

    public boolean isIsComepleted() {
        return mIsComepleted;
    }

    /**
     * 设置当前线程下载状态
     */
    public synchronized void setDownloadState(int newState) {
        mDownloadState = newState;
    }

    /**
     * 获取当前线程下载状态
     */
    public synchronized int getDownloadState() {
        return mDownloadState;
    }

    @Override
    public void run() {
        BufferedInputStream bis = null;
        RandomAccessFile fos = null;
        byte[] buf = new byte[BUFFER_SIZE];
        URL url = null;
        HttpURLConnection http = null;
        try {
            url = new URL(path);
            http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(8000);
            http.setReadTimeout(8000);
            http.setRequestMethod("GET");
            // The range resumes after the bytes already saved. For example, startPos 333,
            // compeleteSize 100 and endPos 665 give "bytes=433-665".
            http.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-"
                    + endPos);
            int responseCode = http.getResponseCode();
            // A non-zero offset needs a 206 reply. At offset 0 a full 200 body also matches the
            // range that was asked for.
            if (startPos + compeleteSize > 0 && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("range not supported, responseCode:" + responseCode);
            }
            isThreadDownloaded = true;
            System.out.println("responseCode:" + responseCode);
            bis = new BufferedInputStream(http.getInputStream());
            // "rwd" mode plus a seek lets several threads write their own regions of the same
            // file.
            fos = new RandomAccessFile(localfile, "rwd");
            fos.seek(startPos + compeleteSize);
            int len = -1;

            // The start event is sent only for a fresh segment, not for a resumed one.
            if (compeleteSize == 0) {
                if (mInnerListener != null) {
                    if (mInnerListener != null) {
                        mZlLogger.infoLog("线程: " + mThreadId + " #下载开始#");
                        mInnerListener.onDownloadStart(mAppInfo);
                    }
                }
            }

            // endPos is inclusive, so the loop runs until the offset passes it.
            while (startPos + compeleteSize <= endPos) {
                // Returning inside the try still runs the finally block, so the offset at the
                // point of pause is saved.
                if (getDownloadState() == 3) {
                    bis.close();
                    fos.close();
                    mZlLogger.infoLog("线程: " + mThreadId + " #下载暂停#");
                    if (mInnerListener != null) {
                        mInnerListener.onDownloadPaused(mAppInfo);
                    }
                    return;
                }

                // A stream that ends early is turned into an exception. Because the response was
                // already accepted, it is reported as a pause.
                if ((len = bis.read(buf, 0, BUFFER_SIZE)) == -1) {
                    throw new IOException("stream ended before segment end");
                }

                fos.write(buf, 0, len);
                compeleteSize += len;

                if (mInnerListener != null) {
                    mInnerListener.onDownloading(mAppInfo, compeleteSize);
                }
            }
            // Finishing this thread's segment renames the shared file and reports success for the
            // whole app.
            if (mInnerListener != null) {
                mIsComepleted = true;
                if (mIsComepleted) {
                    mZlLogger.debugLog("线程：" + mThreadId + "#下载成功！#");
                    //下载完成，重命名文件
                    if (renameFile())
                        mInnerListener.onDownloadSuccess(mAppInfo);
                }
            }

        } catch (Exception e) {
            // Errors before the response was accepted, such as a bad URL, a connect failure or a
            // refused range, are reported as failures. Errors after that are reported as pauses so
            // that a resume can go on.
            if (mInnerListener != null) {
                if (isThreadDownloaded) {
                    mZlLogger.errorLog("线程：" + mThreadId + " #下载暂停#，原因：" + e.getMessage());
                    mInnerListener.onDownloadPaused(mAppInfo);
                } else {
                    mZlLogger.errorLog("线程：" + mThreadId + " #下载失败#，原因：" + e.getMessage());
                    mInnerListener.onDownloadFailed(mAppInfo, e.getMessage());
                }
                mIsComepleted = false;
            }
            e.printStackTrace();
        } finally {
            try {
                // Runs on success, pause and error alike, so the stored count always matches what
                // this thread wrote.
                mDao.updateDownloadThreadInfo(mThreadId, compeleteSize, path);
                if (bis != null)
                    bis.close();
                if (fos != null)
                    fos.close();
                if (http != null)
                    http.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Strips the unfinished suffix and removes the thread records for the URL, so a later check of
     * this URL will not resume from them.
     */
    private boolean renameFile() {
        String filePath = localfile.getAbsolutePath();

        if (filePath.endsWith(ZlDownloadConstants.UNFINISHED_SUFFIX)) {
            String new_filePath = filePath.substring(0, filePath.length() - ZlDownloadConstants.UNFINISHED_SUFFIX.length());
            File newFile = new File(new_filePath);
            localfile.renameTo(newFile);
            mZlLogger.debugLog("下载完成，把xx.temp文件重命名去掉后缀");
            mDao.delDownloadThreadInfoByUrl(path);
        }
        return true;
    }
}
