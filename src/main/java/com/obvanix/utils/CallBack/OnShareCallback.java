/*
 * MyResultReceiver passes type 0, 1 or 2 for success, failure, cancel.
 */
package com.obvanix.utils.CallBack;

public interface OnShareCallback {
    void onSuccess(int type, String msg);

    void onFailed(int type, String msg);

    void onCancel(int type, String msg);
}
