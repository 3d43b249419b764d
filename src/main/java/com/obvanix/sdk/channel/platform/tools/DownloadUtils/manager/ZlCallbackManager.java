/*
 * Process-wide registry that maps a download URL to one download listener and routes each download
 * event to the listener for that event's URL. The single instance comes from getInstance, and the
 * map lives in a static field filled in by the constructor. Listeners are added with addListener
 * and removed singly or all at once. Every dispatch method looks up the listener by
 * info.getDownload_url() and calls the matching method on it, doing nothing when none is found.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 回调管理类
 */
public class ZlCallbackManager {

    /**
     * The map is static; it is created in the constructor, which the singleton runs once.
     */
    private static ZlCallbackManager mZlCallbackManager = null;
    private static HashMap<String, ZlDownloadListener> map = null;

    private ZlCallbackManager() {
        map = new HashMap<String, ZlDownloadListener>();
    }

    /**
     * Synchronized so that two first callers cannot each build an instance and replace the map.
     */
    public static synchronized ZlCallbackManager getInstance() {
        if (mZlCallbackManager == null) {
            mZlCallbackManager = new ZlCallbackManager();
        }

        return mZlCallbackManager;
    }

    /**
     * 获取所有listener
     *
     * @return
     */
    private List<ZlDownloadListener> getAllListeners() {
        // Returns a new list, so callers may change it without touching the map.
        if (map != null) {
            List<ZlDownloadListener> listeners = new ArrayList<ZlDownloadListener>();
            Iterator<ZlDownloadListener> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                listeners.add(iterator.next());
            }
            return listeners;
        }
        return null;
    }

    /**
     * 向map里面添加监听器
     *
     * @param url
     * @param listener
     */
    public void addListener(String url, ZlDownloadListener listener) {
        // First registration wins: if a listener already exists for this URL the new one is
        // dropped, so to replace it call removeListener first.
        if (getListener(url) != null) {
            return;
        }

        if (map != null) {
            // HashMap permits a null key, so a null URL is stored like any other key.
            map.put(url, listener);
        }
    }

    /**
     * 删除监听器
     *
     * @param url
     */
    public void removeListener(String url) {
        if (map != null) {
            // Removing a URL that has no listener does nothing.
            map.remove(url);
        }
    }

    /**
     * 清空监听器
     */
    public void clearListener() {
        // After this the map is empty; new listeners may be registered again.
        if (map != null) {
            map.clear();
            map = new HashMap<String, ZlDownloadListener>();
        }
    }

    /**
     * 根据url获取监听器
     *
     * @param url
     * @return
     */
    public ZlDownloadListener getListener(String url) {
        if (map != null) {
            // Returns null both for an unregistered URL and for a URL registered with a null
            // listener.
            return map.get(url);
        }
        return null;
    }

    /**
     * 下载等待回调
     *
     * @param info
     */
    public void onDownloadWaiting(ZlDownloadAppInfo info) {
        // A null info throws here, since the URL is read before the lookup; a missing listener
        // just means the event is not delivered.
        ZlDownloadListener listener = getListener(info.getDownload_url());
        if (listener != null) {
            listener.onDownloadWaiting(info);
        }
    }

    /**
     * 下载暂停回调
     *
     * @param info
     */
    public void onDownloadPause(ZlDownloadAppInfo info) {
        ZlDownloadListener listener = getListener(info.getDownload_url());
        if (listener != null) {
            listener.onDownloadPaused(info);
        }
    }

    /**
     * 恢复下载回调
     *
     * @param info
     */
    public void onDownloadResume(ZlDownloadAppInfo info) {
        ZlDownloadListener listener = getListener(info.getDownload_url());
        if (listener != null) {
            // The listener's boolean result is discarded, since this method returns nothing.
            listener.onDownloadResume(info);
        }
    }

    /**
     * 下载成功回调
     *
     * @param info
     */
    public void onDownloadSuccess(ZlDownloadAppInfo info) {
        ZlDownloadListener listener = getListener(info.getDownload_url());
        if (listener != null) {
            listener.onDownloadSuccess(info);
        }
    }

    /**
     * 下载出错回调
     *
     * @param info
     * @param error
     */
    public void onDownloadFailed(ZlDownloadAppInfo info, String error) {
        ZlDownloadListener listener = getListener(info.getDownload_url());
        if (listener != null) {
            listener.onDownloadFailed(info, error);
        }
    }

    /**
     * 下载进度回调
     *
     * @param info
     * @param progressInfo
     */
    public void onDownloading(ZlDownloadAppInfo info, ZlProgressInfo progressInfo) {
        // Progress events take the same path, so each progress update costs one map lookup.
        ZlDownloadListener listener = getListener(info.getDownload_url());
        if (listener != null) {
            listener.onDownloading(info, progressInfo);
        }
    }
}
