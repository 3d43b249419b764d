package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

/**
 * Builds and drives the page shown by PDUCPaymentActivity: handleUI, handleData, handleUrl and
 * handleWebView are called in that order before the URL is loaded.
 */
public interface PDUCUnifiedWebViewInterface {
    View handleUI(Activity activity);

    void handleData(Activity activity);

    String handleUrl(Activity activity);

    WebView handleWebView(Activity activity);

    void handleSuccess(String msg);

    void handleCancel();

    void handleFailed();

    void handleOnBackPressed();

    void handleExit();

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
