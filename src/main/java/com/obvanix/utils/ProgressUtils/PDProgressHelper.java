/*
 * Shows at most one progress dialog that the user cannot cancel, through a lazily created
 * singleton. showHud first dismisses any dialog still held in mDialog. Both methods log exceptions
 * instead of throwing them and leave mDialog null on failure.
 */
package com.obvanix.utils.ProgressUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * One modal loading HUD at a time. hideHud may be called any number of times.
 */
public class PDProgressHelper {
    private ProgressDialog mDialog;

    private static class SingletonHolder {
        private static PDProgressHelper instance = new PDProgressHelper();
    }

    public static PDProgressHelper getInstance() {
        return SingletonHolder.instance;
    }

    public void showHud(Context context, String msg) {
        hideHud();
        try {
            // A finishing activity can no longer host a dialog window, so no dialog is made and
            // mDialog stays null from the hideHud call above.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            mDialog = new ProgressDialog(context);
            mDialog.setMessage(msg);
            mDialog.setCancelable(false);
            mDialog.show();
        } catch (Exception e) {
            PDLog.e(e);
            mDialog = null;
        }
    }

    public void hideHud() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
        mDialog = null;
    }
}
