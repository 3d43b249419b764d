package com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class ZlLogger {

    /**
     * 日志打印标记
     */
    public static final String LOG_TAG = "ZlDownloader";

    /**
     * 类名
     */
    private String mClassSimpleName;

    /**
     * 是否打印日志
     */
    private final static boolean mIsLoggable = true;

    /**
     * 是否打印异常的日志
     */
    private final static boolean mIsExceptionLoggable = true;

    /**
     * ZlLogger 构造器
     *
     * @param className 要打印日志的类
     */
    public ZlLogger(String className) {
        mClassSimpleName = className;
    }

    /**
     * 打印日志
     *
     * @param msg 需要打印的信息
     * @param type 日志类型
     */
    private void log(String msg, int type) {
        if (!mIsLoggable) {
            return;
        }

        // Every message is prefixed with the name given to the constructor, so all output shares
        // the tag "ZlDownloader" and is told apart by the prefix, e.g. "ZlStorageUtil::start".
        msg = mClassSimpleName + "::" + msg;
        switch (type) {
            case Log.DEBUG:
                Log.d(LOG_TAG, msg);
                break;
            case Log.INFO:
                Log.i(LOG_TAG, msg);
                break;
            case Log.VERBOSE:
                Log.v(LOG_TAG, msg);
                break;
            case Log.WARN:
                Log.w(LOG_TAG, msg);
                break;
            case Log.ERROR:
                Log.e(LOG_TAG, msg);
                break;
            // Levels other than the five handled above, such as Log.ASSERT, are dropped silently.
            default:
                break;
        }
    }

    /**
     * 打印verbose级别的日志
     *
     * @param msg 需要打印的信息
     */
    public void verboseLog(String msg) {
        log(msg, Log.VERBOSE);
    }

    /**
     * 打印debug级别的日志
     *
     * @param msg 需要打印的信息
     */
    public void debugLog(String msg) {
        log(msg, Log.DEBUG);
    }

    /**
     * 打印 info 级别的日志
     *
     * @param msg 需要打印的信息
     */
    public void infoLog(String msg) {
        log(msg, Log.INFO);
    }

    /**
     * 打印warn 级别的日志
     *
     * @param msg 需要打印的信息
     */
    public void warnLog(String msg) {
        log(msg, Log.WARN);
    }

    /**
     * 打印error 级别的日志
     *
     * @param msg 需要打印的信息
     */
    public void errorLog(String msg) {
        log(msg, Log.ERROR);
    }

    /**
     * 打印异常堆栈信息
     *
     * @param t 异常的一些信息
     */
    public void printStackTrace(Throwable t) {
        if (!mIsExceptionLoggable) {
            return;
        }

        // Stack traces go to standard error, not under LOG_TAG.
        t.printStackTrace();
    }
}
