package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

/**
 * One web page shown by PlatformBaseWebActivity. The activity calls handleUI, handleData,
 * handleUrl and handleWebView in that order, then loads the URL.
 */
public interface WebViewInterface {
    String handleUrl(Activity activity);

    View handleUI(Activity activity);

    void handleData(Activity activity);

    WebView handleWebView(Activity activity);

    void handleSuccess(String data);

    void handleCancel();

    void handleFailed();

    void handleonBackPressed();

    void handleExit();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
