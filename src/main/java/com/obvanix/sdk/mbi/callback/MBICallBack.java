/*
 * Completion callback; MBIServiceManager.init calls onFinished even when initialisation failed.
 */
package com.obvanix.sdk.mbi.callback;

public interface MBICallBack {

    void onFinished();
}
