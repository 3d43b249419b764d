/*
 * Thin wrapper over android.util.Log. Debug and info messages are dropped unless setDebugLog(true)
 * was called, while errors are always written. String.valueOf lets a null message log as "null"
 * instead of throwing.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

/**
 * 平台日志：d/i 只在调试模式输出，e 总是输出
 */
public class PlatformLog {
    private static final String TAG = "com.obvanix.platform";
    /**
     * A static, unsynchronized switch, so it applies to the whole process; it is off until set.
     */
    private static boolean isDebug = false;

    public static void setDebugLog(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        // Logs the throwable's text together with its stack trace.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
