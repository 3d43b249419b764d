/*
 * Writes push-module messages to Logcat under one tag, each prefixed with PUSHLOG:; the exception
 * form also logs the stack trace.
 */
package com.obvanix.sdk.third.push.utils;

import android.util.Log;

/**
 * Log of the push module.
 */
public class PushLog {
    private static final String TAG = "PDPush";

    public static void d(String message) {
        Log.d(TAG, "PUSHLOG:" + message);
    }

    public static void e(String message) {
        Log.e(TAG, "PUSHLOG:" + message);
    }

    public static void e(Exception ex) {
        Log.e(TAG, "PUSHLOG:", ex);
    }
}
