/*
 * Checks the server for a newer client build and, when one exists, downloads and installs it,
 * reporting the outcome through OnUpdateCallback. The work is a chain of callbacks. The version
 * query's answer chooses between reporting success and starting a download. The downloader's init
 * callback then registers a state listener and only after that starts the download. Download
 * success or failure ends the chain, and so do a failed query, an unreadable answer or a failed
 * init. Each of these ends calls the caller's callback exactly once.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

import android.app.Activity;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.ZlDownloader;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInitListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;

import org.json.JSONObject;

/**
 * Client update: asks the server (/version/getNewVersion.json) for a client newer than this one.
 * A non-empty "download_url" in the answer means there is one: it is downloaded with ZlDownloader
 * (which goes on from where an earlier download stopped) and then installed.
 */
public class PDPlatformUpdateManager {
    /**
     * Eagerly created singleton that holds no state; each call's activity and callback live only
     * in the anonymous callbacks that call creates.
     */
    private static final PDPlatformUpdateManager ourInstance = new PDPlatformUpdateManager();

    public static PDPlatformUpdateManager getInstance() {
        return ourInstance;
    }

    private PDPlatformUpdateManager() {
    }

    /**
     * onSuccess: no newer client, or the newer one is downloaded and its install started.
     * onFailed: the query or the download failed.
     */
    public void OnDoUpdate(final Activity activity, final OnUpdateCallback callback) {
        PlatformLog.d("OnDoUpdate() -> start");
        // The current version name from the SDK config goes with the request so the server can
        // compare it.
        String appVersion = InstanceCore.getConfig().getAppVersionName();
        NetworkPlatform.getInstance().requestNewClientVersion(appVersion, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String data) {
                // optString yields "" when the key is missing, so an answer without download_url
                // reads as no update.
                String url = "";
                try {
                    url = new JSONObject(data).optString("download_url");
                } catch (Exception e) {
                    PlatformLog.e(e);
                    // The return keeps an unparseable answer from also being reported as no
                    // update.
                    callback.onFailed();
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    PlatformLog.d("没有新版本");
                    callback.onSuccess();
                } else {
                    PlatformLog.d("发现新版本:" + url);
                    // The callback is passed along, so its onSuccess or onFailed is called later
                    // from the download listeners.
                    download(activity, url, callback);
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String message, HandleError error) {
                PlatformLog.e("get new version error:" + message);
                // A failed query ends the flow; nothing retries here.
                callback.onFailed();
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }
        });
        PlatformLog.d("OnDoUpdate() -> finish");
    }

    private void download(Activity activity, String url, final OnUpdateCallback callback) {
        final ZlDownloader downloader = ZlDownloader.getInstance(activity);
        ZlDownloadAppInfo appInfo = new ZlDownloadAppInfo();
        // The task is described by its URL alone. Later calls use the info object that init hands
        // back, not this one.
        appInfo.setDownload_url(url);
        downloader.doInit(appInfo, new ZlDownloadInitListener() {
            @Override
            public void onInitSuccess(ZlDownloadAppInfo info, ZlProgressInfo progressInfo) {
                PlatformLog.d("update download init:" + info + " " + progressInfo);
                // Registered before doDownload starts, so the listener is in place for the
                // download's first events.
                downloader.registListener(info, new ZlDownloadListener() {
                    @Override
                    public void onDownloadWaiting(ZlDownloadAppInfo info) {
                    }

                    @Override
                    public void onDownloadPaused(ZlDownloadAppInfo info) {
                    }

                    @Override
                    public boolean onDownloadResume(ZlDownloadAppInfo info) {
                        // Answers true to every resume query.
                        return true;
                    }

                    @Override
                    public void onDownloadSuccess(ZlDownloadAppInfo info) {
                        PlatformLog.d("update download success:" + info);
                        // Install is started before the caller hears of success.
                        downloader.doInstall(info);
                        // Per the listener's own note this runs on the download thread, so the
                        // caller's callback is not on the main thread.
                        callback.onSuccess();
                    }

                    @Override
                    public void onDownloadFailed(ZlDownloadAppInfo info, String error) {
                        PlatformLog.e("update download failed:" + error);
                        // A failed download ends the flow; nothing retries here.
                        callback.onFailed();
                    }

                    @Override
                    public void onDownloading(ZlDownloadAppInfo info, ZlProgressInfo progressInfo) {
                        // Progress is only logged; the caller gets no progress updates.
                        PlatformLog.d("update downloading:" + progressInfo);
                    }
                });
                // Starts the download for the task returned by init, after its listener is
                // registered.
                downloader.doDownload(info);
            }

            @Override
            public void onInitFail(ZlDownloadAppInfo info, String error) {
                // A failed init ends the flow with no download started.
                PlatformLog.e("update download init failed:" + error);
                callback.onFailed();
            }
        });
    }
}
