/*
 * Mutable record of one download, stored as one row of the app table by ZlDownloadDBDao.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean;

/**
 * 待下载的应用信息。
 * 下载状态：1 等待，2 下载中，3 暂停，4 恢复，5 完成，8 失败
 */
public class ZlDownloadAppInfo {
    /**
     * Primary key of the stored row; the DAO looks rows up and updates them by this value.
     */
    private String download_url;
    private String package_id;
    /**
     * Sizes are int byte counts, so they hold at most 2,147,483,647.
     */
    private int app_size;
    private int completeSize;
    /**
     * Stored as a plain integer; nothing here limits it to the listed status values.
     */
    private int downloadStatus;

    public ZlDownloadAppInfo() {
    }

    /**
     * Leaves sizes and status at 0, which is none of the listed status values.
     */
    public ZlDownloadAppInfo(String download_url) {
        this.download_url = download_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public int getApp_size() {
        return app_size;
    }

    public void setApp_size(int app_size) {
        this.app_size = app_size;
    }

    public int getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(int completeSize) {
        this.completeSize = completeSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @Override
    public String toString() {
        return "ZlDownloadAppInfo{download_url='" + download_url + "', package_id='" + package_id
                + "', app_size=" + app_size + ", completeSize=" + completeSize
                + ", downloadStatus=" + downloadStatus + '}';
    }
}
