/*
 * An Activity that shows a web page and hands almost every decision to a static
 * PDUCUnifiedWebViewInterface, which CreateWebView stores before it launches the activity.
 * onCreate finishes at once if no interface is set. Otherwise it hides the window and drops the
 * title bar, asks the interface for the root view, checks the network and runs the interface's
 * data step, then gets the URL and the WebView and loads the page. Last, it sets the root view as
 * content. Back presses and activity results are passed on to the same interface after the default
 * handling runs.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * webview容器
 */
public class PDUCPaymentActivity extends PDUCUnifiedWebviewBaseActivity {
    /**
     * Both are set to this in onCreate and are passed to every interface callback that takes an
     * Activity.
     */
    private Activity mActivity = null;
    private Context mContext = null;
    private WebView mWebView;
    /**
     * Result of getNetWorkStatus, taken once in initData; nothing in this class re-checks it
     * later.
     */
    private boolean mNetWorkStatus = false;
    /**
     * Root view built by the interface's handleUI; it becomes the content view at the end of
     * onCreate.
     */
    private View baseView;

    public static final int LANDSCAPE_WITHTITLE = 0;
    public static final int LANDSCAPE_FULLSCREEN = 1;
    public static final int PORTRAIT_WITHTITLE = 2;
    public static final int PORTRAIT_FULLSCREEN = 3;

    public static final int TITLE_ON = 0;
    public static final int TITLE_OFF = 1;

    /**
     * Static, so all instances share it and it outlives each instance; CreateWebView overwrites it
     * on every launch.
     */
    private static PDUCUnifiedWebViewInterface mWebViewInterface;
    private String TAG = "PDUCPaymentActivity";
    /**
     * Starts as an empty string and is replaced by whatever handleUrl returns, which may be null.
     */
    private String mURL = "";

    /**
     * The interface must be stored before startActivity, because onCreate reads it and finishes
     * the activity when it is null.
     */
    public static void CreateWebView(Context context, PDUCUnifiedWebViewInterface webViewInterface) {

        mWebViewInterface = webViewInterface;
        Intent mIntent = new Intent(context,
                PDUCPaymentActivity.class);
        context.startActivity(mIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards a launch that did not go through CreateWebView; returning here skips every later
        // step that uses the interface.
        if (mWebViewInterface == null) {
            finish();
            return;
        }
        mActivity = this;
        mContext = this;
        mActivity.setVisible(false);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException; that is why setContentView comes last.
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        handleView();
        // Runs after handleView, so the interface's data step can use the view it built. If there
        // is no network it only calls handleExit and does not return, so loading still goes on.
        initData();
        getURL();
        // getURL must run first, because initWebView loads whatever mURL holds at that moment.
        initWebView(baseView);
        setContentView(baseView);

    }

    //获取视图
    private void handleView() {
        if (mWebViewInterface != null) {
            baseView = mWebViewInterface.handleUI(mActivity);
        }
    }

    //获取url
    private void getURL() {
        if (mWebViewInterface != null) {
            mURL = mWebViewInterface.handleUrl(mActivity);
        }

    }

    //加载webview
    private void initWebView(View baseView) {
        // Called without a null check; this depends on onCreate having returned earlier when the
        // interface is null.
        mWebView = mWebViewInterface.handleWebView(mActivity);
        // Only null is filtered out; the initial empty string, or any other string handleUrl
        // returns, is passed to loadUrl.
        if (mURL != null && mWebView != null) {
            PDLog.d("webview url is " + mURL);
            mWebView.loadUrl(mURL);

        }
    }

    //初始化数据
    private void initData() {
        mNetWorkStatus = getNetWorkStatus();
        if (!mNetWorkStatus) {
            PDLog.d("紫龙账号通用webview网络未连接,");
            // doquit only notifies the interface and does not finish this activity.
            doquit();
        }
        if (mWebViewInterface != null) {
            mWebViewInterface.handleData(mActivity);


        }
    }

    //获取网络状态
    private boolean getNetWorkStatus() {
        // Returns true as soon as any network reports CONNECTED. For example, with mobile
        // DISCONNECTED and Wi-Fi CONNECTED, the loop stops at the second entry and returns true. A
        // null manager, a null array or an empty array gives false.
        boolean netWorkState = false;
        ConnectivityManager cwjManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (cwjManager != null) {
            NetworkInfo[] networkInfo = cwjManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i2 = 0; i2 < networkInfo.length; i2++) {
                    if (networkInfo[i2].getState() == NetworkInfo.State.CONNECTED) {
                        netWorkState = true;
                        break;
                    }
                }
            }
        }
        return netWorkState;
    }


    @Override
    public void onBackPressed() {
        // The default handling runs first, and for an Activity it finishes the screen; the
        // interface is notified afterwards.
        super.onBackPressed();
        if (mWebViewInterface != null) {
            mWebViewInterface.handleOnBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebViewInterface != null) {
            mWebViewInterface.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void doquit() {
        if (mWebViewInterface != null) {
            mWebViewInterface.handleExit();
        }
    }
}
