package com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants;

/**
 * 下载常量
 */
public class ZlDownloadConstants {
    /**
     * 未下载完成的文件后缀
     */
    public static final String UNFINISHED_SUFFIX = ".temp";

    /**
     * 下载文件存放目录
     */
    public static final String DEFAULT_STORAGE_FOLDER = "zldownload";

    /**
     * 下载后 SD 卡至少保留的空间（字节）
     */
    public static final long MIN_SDCARD_SIZE = 10L * 1024 * 1024;

    /**
     * 下载后内部存储至少保留的空间（字节）
     */
    public static final long MIN_ROM_SIZE = 10L * 1024 * 1024;
}
