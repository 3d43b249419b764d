/*
 * Shows a short toast from a string or a resource id. Any exception from creating or showing it is
 * logged instead of thrown, so a call from a wrong thread only loses the message.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.widget.Toast;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * Short message to the user (a toast). Call on the main thread.
 */
public class PDPopMsg {

    public static void showMsg(Context context, String msg) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    public static void showMsg(Context context, int resId) {
        try {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }
}
