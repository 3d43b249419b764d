/*
 * Chooses the folder that downloads are written to, and checks before a download that the network
 * is up, the declared app size is valid and the storage has enough room. The constructor looks up
 * StorageManager's getVolumePaths by reflection once, and getSecondVolumePath uses it as a
 * fallback when external storage is not mounted. isEnvironmentAllow gets the path from
 * getStoragePath and runs its checks in order. It reports the first failure to the listener and
 * creates the folder only when every check passes.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants.ZlDownloadConstants;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 内存地址工具类
 */
public class ZlStorageUtil {

    private ZlDownloadAppInfo mAppInfo;
    private Method mMethodGetPaths;
    private Activity mActivity;
    /**
     * Receives onDownloadFailed for each environment check that fails.
     */
    private ZlDownloadListener mZlDownloadListener;
    private StorageManager mStorageManager;

    public ZlStorageUtil(Activity mActivity, ZlDownloadAppInfo mAppInfo, ZlDownloadListener mZlDownloadListener) {
        this.mActivity = mActivity;
        this.mAppInfo = mAppInfo;
        this.mZlDownloadListener = mZlDownloadListener;
        // With a null activity, both the storage manager and the reflected method stay null.
        if (mActivity != null) {
            mStorageManager = (StorageManager) mActivity.getSystemService(Activity.STORAGE_SERVICE);
            try {
                // If the lookup fails, the field stays null, and getSecondVolumePath checks for
                // that before calling getVolumePaths.
                mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取储存卡的挂载点
    private String[] getVolumePaths() {
        // Returns null when the reflective call throws one of the caught exceptions; callers must
        // make sure mMethodGetPaths is non-null first, as getSecondVolumePath does.
        String[] result = null;
        try {
            result = (String[]) mMethodGetPaths.invoke(mStorageManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;

    }

    // 获取第二个挂载点，不可用时使用app内置存储区
    private String getSecondVolumePath() {
        // Needs at least two mount points: with [first, second] the second is returned, and with
        // one, none, a null array or a null second entry, the app's files directory is used.
        String[] paths = mMethodGetPaths != null ? getVolumePaths() : null;
        if (paths != null && paths.length > 1 && paths[1] != null) {
            return paths[1];
        }
        return mActivity.getFilesDir().getPath();
    }

    /**
     * 判断sd卡是否准备就绪
     *
     * @return true,表示准备就绪,false，表示sd卡无效
     */
    public boolean isSdPresent() {
        // Only MEDIA_MOUNTED counts, so a read-only mount gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 得到存储目录
     *
     * @return 存储目录
     */
    public String getStoragePath() {
        String storagePath = "";
        // From API 24 on, the app's files directory is used whatever the external storage state;
        // each branch ends the path with a separator so a file name can be appended.
        if (Build.VERSION.SDK_INT >= 24) {
            // 7.0 以上 这里是app内置存储区
            storagePath = mActivity.getFilesDir().getPath() + File.separator
                    + ZlDownloadConstants.DEFAULT_STORAGE_FOLDER + File.separator;
        } else {
            if (isSdPresent()) {
                storagePath = Environment.getExternalStorageDirectory() + File.separator
                        + ZlDownloadConstants.DEFAULT_STORAGE_FOLDER + File.separator;
            } else {
                // With external storage not mounted, the second reported mount point is used,
                // or the app's internal files directory when there is none.
                storagePath = getSecondVolumePath() + File.separator + ZlDownloadConstants.DEFAULT_STORAGE_FOLDER
                        + File.separator;
            }
        }
        PlatformLog.d("getStoragePath is" + storagePath);
        return storagePath;
    }

    public String getFilePath(Context context, ZlDownloadAppInfo app) {
        // Appends the package id to the folder path, so each app gets one file, named by its id,
        // in the shared folder.
        return getStoragePath() + app.getPackage_id();
    }

    /**
     * 环境检查：网络、安装包大小及存储空间
     *
     * @return 环境是否满足下载条件
     */
    public boolean isEnvironmentAllow() {
        // Computed before the checks so the same folder can be created once they pass; nothing is
        // created when a check fails.
        String downloadpath = getStoragePath();

        // 首先判断网络是否可以
        if (!ZlDownloadUtil.isNetworkConnected(mActivity)) {
            // Each failed check sets status 8, calls onDownloadFailed with a message and returns
            // at once, so at most one failure is reported per call.
            mAppInfo.setDownloadStatus(8);
            mZlDownloadListener.onDownloadFailed(mAppInfo, "网络不可用");
            return false;
        }
        // 判断传进来的文件大小
        if (mAppInfo.getApp_size() < 0) {
            mAppInfo.setDownloadStatus(8);
            mZlDownloadListener.onDownloadFailed(mAppInfo, "App包异常");
            return false;
        }

        // 判断sd卡上的空间
        if (isSdPresent()) {
            // Free bytes are block size times available blocks, e.g. 4096 × 500000 =
            // 2,048,000,000, and this must be strictly greater than MIN_SDCARD_SIZE plus the app
            // size.
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long count = fs.getBlockSize();
            long countAval = fs.getAvailableBlocks();
            long sdAval = count * countAval;
            // 路径不存在首先得创建此路径
            if (sdAval > ZlDownloadConstants.MIN_SDCARD_SIZE + mAppInfo.getApp_size()) {
                ZlDownloadUtil.mkdir(downloadpath);
            } else {
                mAppInfo.setDownloadStatus(8);
                mZlDownloadListener.onDownloadFailed(mAppInfo, "SD卡空间不足");
                return false;
            }
        } else {
            // Without mounted external storage, space is measured on the second mount point or the
            // files directory; here only a strictly smaller value fails, so equality with
            // MIN_ROM_SIZE plus the app size passes.
            StatFs fs = new StatFs(getSecondVolumePath());
            long count = fs.getBlockSize();
            long countAval = fs.getAvailableBlocks();
            long romAval = count * countAval;
            if (romAval < ZlDownloadConstants.MIN_ROM_SIZE + mAppInfo.getApp_size()) {
                mAppInfo.setDownloadStatus(8);
                mZlDownloadListener.onDownloadFailed(mAppInfo, "rom空间不足");
                return false;
            } else {
                ZlDownloadUtil.mkdir(downloadpath);
            }
        }
        return true;
    }
}
