/*
 * Generic web screen whose view, data, URL and WebView all come from a WebViewInterface that
 * CreateWebView stores statically before starting the activity. onCreate calls the interface in a
 * fixed order: handleUI builds the root view, handleData runs after a connectivity check,
 * handleUrl gives the address, and handleWebView returns the WebView that loads it. The root view
 * then becomes the content. Back presses and activity results are passed on to the same interface,
 * and handleExit is called when no network is connected.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

public class PlatformBaseWebActivity extends PdPlatformBaseActivity {
    public final static int LANDSCAPE_FULLSCREEN_OLD = 0;
    public final static int LANDSCAPE_FULLSCREEN = 1;  //横屏全屏
    public final static int LANDSCAPE_HALFSCREEN = 2;  //横屏半屏
    public final static int TITLE_ON_OLD = 0;
    public final static int TITLE_ON = 1;
    public final static int TITLE_OFF = 2;
    public final static int TITLE_CLOSE = 3;
    /**
     * Static so that the activity started by Intent can reach it. A second CreateWebView call
     * before the first activity's onCreate replaces it.
     */
    private static WebViewInterface mWebViewInterface;
    private Activity mActivity = null; // 活动
    private Context mContext = null;
    private View baseView;
    private WebView mWebView;
    private boolean mNetWorkStatus = false; // 网络状态
    private String TAG = "PlatformBaseWebActivity";
    private String mURL = "";

    /**
     * Stores the interface before startActivity, because onCreate finishes at once if none is set.
     */
    public static void CreateWebView(Context context, WebViewInterface webViewInterface) {
        PlatformLog.d("CreateWebView ->start");
        mWebViewInterface = webViewInterface;
        Intent intent = new Intent(context, PlatformBaseWebActivity.class);
        context.startActivity(intent);
        PlatformLog.d("CreateWebView ->finish");

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        PlatformLog.d("CreateWebView  onCreate->start");
        if (mWebViewInterface == null) {
            finish();
            return;
        }
        mActivity = this;
        mContext = this;
        mActivity.setVisible(false);
        // Must run before setContentView, which is called last in onCreate.
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        handleView();
        initData();
        getURL();
        initWebView(baseView);
        setContentView(baseView);
        PlatformLog.d("CreateWebView  onCreate->finish");

    }


    private void handleView() {
        if (mWebViewInterface != null) {
            baseView = mWebViewInterface.handleUI(mActivity);
        }
    }

    private void getURL() {
        if (mWebViewInterface != null) {
            mURL = mWebViewInterface.handleUrl(mActivity);
        }
    }


    private void initWebView(View view) {
        mWebView = mWebViewInterface.handleWebView(mActivity);
        // Loads only when both values are non-null; an empty URL string still passes this check.
        if (null != mURL && null != mWebView) {
            PlatformLog.d("webview url is " + mURL);
            mWebView.loadUrl(mURL);
        }

    }


    // 检测网络
    private void initData() {

        mNetWorkStatus = getNetWorkStatus();
        // When offline, doquit calls handleExit but onCreate carries on; the activity does not
        // finish itself here.
        if (!mNetWorkStatus) {
            PlatformLog.d("网络未连接,不做问卷了囧");
            doquit();
        }
        if (mWebViewInterface != null) {
            mWebViewInterface.handleData(mActivity);
        }

    }

    /**
     * @Description: 获取网络状态
     */
    private boolean getNetWorkStatus() {
        // Returns true at the first network reported as CONNECTED, and false when the service or
        // its list is unavailable.
        boolean netWorkStatus = false;
        /* 获取手机的连接服务管理器，这里是连接管理器类 */
        ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        netWorkStatus = true;
                        break;
                    }
                }
            }
        }
        return netWorkStatus;
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back closes the screen only if the interface does so.
        if (mWebViewInterface != null) {
            mWebViewInterface.handleonBackPressed();
        }
    }

    private void doquit() {
        if (mWebViewInterface != null) {
            mWebViewInterface.handleExit();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the interface after the default handling.
        mWebViewInterface.onActivityResult(requestCode, resultCode, data);
    }

}
