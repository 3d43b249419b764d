/*
 * Single shared logger for the MBI module, writing under one tag. Debug output depends on a flag
 * that starts true, so debug lines appear until setDebug(false) runs; error output is never
 * filtered.
 */
package com.obvanix.sdk.mbi.log;

import android.util.Log;

/**
 * Log of the MBI module; debug lines only while debug is on (MBIServiceManager.init).
 */
public class MBILog {
    private static final String TAG = "CMBI";
    private static final MBILog instance = new MBILog();
    private boolean isDebug = true;

    public static MBILog getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void d(String msg) {
        if (isDebug) {
            // String.valueOf makes a null message print as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public void d(Exception e) {
        if (isDebug) {
            Log.d(TAG, "", e);
        }
    }

    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public void e(Exception e) {
        Log.e(TAG, "", e);
    }
}
