/*
 * Singleton front end for downloading, installing and tracking app packages keyed by their
 * download URL. Commands such as init, download, pause, resume and install go straight to one
 * ZlDownloadManager built in the constructor. That manager receives this object as its
 * ZlDownloadListener, so download events come back through the on... methods here. Those methods
 * forward each event to ZlCallbackManager, which hands it to the listener registered for the same
 * URL. A caller should therefore call registListener before starting a download, or events for
 * that URL do not reach it.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInitListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager.ZlCallbackManager;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager.ZlDownloadManager;

/**
 * 资源下载类
 */
public class ZlDownloader implements ZlDownloadListener {

    private static ZlDownloader sInstance = null;
    private Context mContext = null;
    private ZlDownloadManager mDownloadManager = null;
    private ZlCallbackManager mCallbackManager = null;

    /**
     * Private so instances only come from getInstance; the download manager is given this object
     * as the sink for its events.
     */
    private ZlDownloader(Context context) {
        mContext = context;
        mDownloadManager = new ZlDownloadManager(mContext, this);
        mCallbackManager = ZlCallbackManager.getInstance();
    }


    /**
     * 创建单例
     *
     * @param context
     * @return
     */
    public static synchronized ZlDownloader getInstance(Context context) {
        // The context is kept only from the first call; later calls return the existing instance
        // and ignore their argument.
        if (sInstance == null) {
            sInstance = new ZlDownloader(context);
        }

        return sInstance;
    }

    /**
     * 初始化下载任务
     *
     * @param appInfo
     * @param zlDownloadInitListener
     */
    public void doInit(ZlDownloadAppInfo appInfo, final ZlDownloadInitListener zlDownloadInitListener) {
        // The result arrives through the init listener, not a return value, and may come on the
        // calling thread or on a background thread depending on whether a stored record exists.
        if (mDownloadManager != null) {
            mDownloadManager.doInit(appInfo, zlDownloadInitListener);
        }
    }

    /**
     * 注册下载监听
     *
     * @param appInfo
     * @param zlDownloadListener
     */
    public void registListener(ZlDownloadAppInfo appInfo, ZlDownloadListener zlDownloadListener) {
        if (mCallbackManager != null) {
            // Listeners are keyed by the download URL, and addListener keeps the first listener
            // for a URL, so a second registration for the same URL is ignored.
            mCallbackManager.addListener(appInfo.getDownload_url(), zlDownloadListener);
        }
    }

    /**
     * 开始下载
     *
     * @param appInfo
     */
    public void doDownload(ZlDownloadAppInfo appInfo) {
        if (mDownloadManager != null) {
            mDownloadManager.doDownload(appInfo);
        }
    }

    /**
     * 暂停下载
     *
     * @param appInfo
     */
    public void doPause(ZlDownloadAppInfo appInfo) {
        if (mDownloadManager != null) {
            mDownloadManager.doPause(appInfo);
        }
    }

    /**
     * 重新开始下载
     *
     * @param appInfo
     */
    public void doResume(ZlDownloadAppInfo appInfo) {
        if (mDownloadManager != null) {
            mDownloadManager.doResume(appInfo);
        }
    }

    /**
     * 开始安装
     *
     * @param appInfo
     */
    public void doInstall(ZlDownloadAppInfo appInfo) {
        if (mDownloadManager != null) {
            mDownloadManager.doInstall(appInfo);
        }
    }

    /**
     * 展示等待
     *
     * @param appInfo
     */
    @Override
    public void onDownloadWaiting(ZlDownloadAppInfo appInfo) {
        // Each forwarded event is matched by the URL in appInfo; if no listener was registered for
        // that URL, the event is dropped.
        if (mCallbackManager != null) {
            mCallbackManager.onDownloadWaiting(appInfo);
        }
    }

    /**
     * 暂停下载
     *
     * @param appInfo
     */
    @Override
    public void onDownloadPaused(ZlDownloadAppInfo appInfo) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloadPause(appInfo);
        }
    }

    /**
     * 恢复下载
     *
     * @param appInfo
     * @return
     */
    @Override
    public boolean onDownloadResume(ZlDownloadAppInfo appInfo) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloadResume(appInfo);
        }
        // The callback manager gives no value back, so this always returns false whatever the
        // registered listener returns.
        return false;
    }

    /**
     * 下载成功
     *
     * @param appInfo
     */
    @Override
    public void onDownloadSuccess(ZlDownloadAppInfo appInfo) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloadSuccess(appInfo);
        }
    }

    /**
     * 下载失败
     *
     * @param appInfo
     * @param error   下载出错信息
     */
    @Override
    public void onDownloadFailed(ZlDownloadAppInfo appInfo, String error) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloadFailed(appInfo, error);
        }
    }

    /**
     * 回调监控信息
     *
     * @param appInfo
     * @param progressInfo 当前进度信息bean
     */
    @Override
    public void onDownloading(ZlDownloadAppInfo appInfo, ZlProgressInfo progressInfo) {
        if (mCallbackManager != null) {
            mCallbackManager.onDownloading(appInfo, progressInfo);
        }
    }

}
