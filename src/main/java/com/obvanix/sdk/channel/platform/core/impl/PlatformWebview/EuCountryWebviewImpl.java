/*
 * Shows the GDPR consent page in a web view and turns the page's answer into a call on the
 * OnHandleGPDRCallback given at construction. On consent it writes "1" to the property store
 * before onSuccess. Refusal, the back key and the exit button all call onFailed and then finish
 * the activity. handleUI must run before handleWebView, which reads the inflated view.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleGPDRCallback;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.EuCountryUtils;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

/**
 * The EU (GDPR) consent page shown before login. JS object "pdActv": commit() stores the consent
 * (EuCountryUtils.GPDR_CONFIRMED) and lets login go on; cancel() or back refuses it.
 */
public class EuCountryWebviewImpl implements WebViewInterface {
    private Activity mActivity;
    private OnHandleGPDRCallback mCallback;
    private View mView;
    private WebView mWebView;

    /**
     * The callback must not be null, because every outcome method calls it without a check.
     */
    public EuCountryWebviewImpl(Activity activity, OnHandleGPDRCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    @Override
    public String handleUrl(Activity activity) {
        // The address is the base web URL, the shared web view path, action=gdpr, then language
        // and country. For example, lang en and country DE give
        // ...?action=gdpr&lang=en&country=DE. No value is URL-encoded.
        return UrlParser.getInstance().getBaseWebUrl() + UrlParser.GEI_BASE_WEBVIEW + "?action=gdpr"
                + "&lang=" + PDWebContants.checkEmpty(LangueManager.getSDKLangue(activity))
                + "&country=" + PDWebContants.checkEmpty(LangueManager.getSysCountry(activity));
    }

    @Override
    public View handleUI(Activity activity) {
        // Replaces the activity passed to the constructor, so finish and the preference write act
        // on the activity that shows the page.
        mActivity = activity;
        ResourcesUtil.init(activity);
        mView = View.inflate(activity, ResourcesUtil.getLayout("pd_question_activity"), null);
        TextView exit = (TextView) mView.findViewById(ResourcesUtil.getId("pd_webview_exit_tv"));
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleonBackPressed();
            }
        });
        return mView;
    }

    @Override
    public void handleData(Activity activity) {
    }

    @Override
    public WebView handleWebView(Activity activity) {
        mWebView = (WebView) mView.findViewById(ResourcesUtil.getId("pd_question_webView"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");
        return mWebView;
    }

    @Override
    public void handleSuccess(String data) {
        PlatformLog.d("玩家确认GPDR");
        // The value is stored before the callback runs, so code that reacts to onSuccess already
        // finds the consent recorded.
        PlatformPropertySP.SetValueFormSP(mActivity, EuCountryUtils.GPDR_CONFIRMED, "1");
        mCallback.onSuccess();
    }

    @Override
    public void handleCancel() {
        PlatformLog.d("玩家拒绝GPDR");
        mCallback.onFailed();
    }

    @Override
    public void handleFailed() {
        mCallback.onFailed();
    }

    @Override
    public void handleonBackPressed() {
        // Back never steps through the page history here: it reports refusal and then closes, so
        // the game gets onFailed before the activity finishes.
        handleCancel();
        handleExit();
    }

    @Override
    public void handleExit() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * JavaScript calls arrive on a WebView background thread, so both methods post their work to
     * the UI thread with runOnUiThread.
     */
    public class JSNotify {
        @JavascriptInterface
        public void commit() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // finish only schedules the close, so handleSuccess still runs after it and
                    // reports the consent.
                    handleExit();
                    handleSuccess("");
                }
            });
        }

        @JavascriptInterface
        public void cancel() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Takes the same refusal path as the back key.
                    handleonBackPressed();
                }
            });
        }
    }
}
