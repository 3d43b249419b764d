/*
 * Shows a caller-supplied URL in a WebView, using the same layout, settings, progress-driven
 * refresh icon and image picker as the signed user-center view, but without building or signing
 * anything. handleUrl only returns the constructor's URL. handleUI inflates the layout and finds
 * the views, and handleWebView then configures them, so handleUI must be called first. The page
 * can close the activity through the "pdActv" JavaScript object, which here has no link opener,
 * and picked images come back through handleActivityResult.
 */
package com.obvanix.pd.UI.Base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebViewInterface;

public class ZlBaseWebViewImpl implements PDUCUnifiedWebViewInterface {

    private String mURL = "" ;


    private Activity mActivity = null;
    private Context mContext = null ;
    private View mView ;

    private RelativeLayout mMainRelativeLayout;
    private WebView mWebView;
    private ImageView mBackImageView;
    private ImageView mExitImageView;

    private TextView mBack2Game_et;

    private ImageView mRefash_iv;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The URL is stored as given; handleUrl returns it unchanged, null included.
     */
    public ZlBaseWebViewImpl(Activity activity , String url) {
        mActivity = activity;
        mURL = url ;
    }

    @Override
    public String handleUrl(Activity activity) {
        // Logs the full URL each time it is requested.
        PDLog.d("ZlBaseWebViewImpl url is :" + mURL);
        return mURL;
    }


    @Override
    public View handleUI(Activity activity) {
        mContext = activity ;
        mActivity = activity;
        // mWebView and mRefash_iv are assigned only here, so handleWebView and the progress
        // callback need this to have run.
        mMainRelativeLayout = (RelativeLayout) View.inflate(mContext, ResourcesUtil.getLayout("pd_sdk_dialog_user_center_webview", mContext), null);

        mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));

        mRefash_iv = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_refash_iv"));
        mBack2Game_et = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_exit_tv"));
        // Finishes the activity directly, skipping handleCancel and handleSuccess.
        mBack2Game_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        mRefash_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        return mMainRelativeLayout;
    }

    @Override
    public WebView handleWebView(Activity activity) {

        // JavaScript must be on for the pdActv bridge and the page's scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (null != mRefash_iv) {
            mRefash_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.reload();
                }
            });
        }
        // 开启 DOM Storage
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocusFromTouch();

        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 开启 DOM Storage
        mWebView.getSettings().setDomStorageEnabled(true);
        // 开启 index DB
        mWebView.getSettings().setDatabaseEnabled(true);
        // 开启 application cache
        mWebView.getSettings().setAppCacheEnabled(true);
        // 支持 viewport
        mWebView.getSettings().setUseWideViewPort(true);
        // 设置WebView加载页面时缩放至WebView适合的大小
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // 开启硬件加速
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on after a page finishes if it was switched
                // off.
                if(!mWebView.getSettings().getLoadsImagesAutomatically())
                {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of passing it to
                // another app.
                return false;
            }
        });

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.freeMemory();
        // Page scripts reach JSNotify as window.pdActv; only its @JavascriptInterface methods are
        // callable.
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");

        return mWebView;
    }

    @Override
    public void handleData(Activity activity) {

    }

    @Override
    public void handleExit() {
        if (null!= mActivity) {
            mActivity.finish();
        }
    }

    @Override
    public void handleCancel() {

    }

    @Override
    public void handleSuccess(String s) {

    }

    @Override
    public void handleFailed() {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing intent gives null, which is still delivered so the page's
        // pending file request completes.
        Uri chosen = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(chosen);
            // Cleared after delivery so a repeated result with the same code is ignored.
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5
                && mUploadMessageForAndroid5 != null) {
            // Wraps the one Uri in a one-element array for the Uri[] callback; null stays null.
            mUploadMessageForAndroid5.onReceiveValue(chosen == null ? null : new Uri[] { chosen });
            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    public void handleOnBackPressed() {

    }

    /**
     * Every method runs its hook and then finishes the activity; commit() hands handleSuccess an
     * empty string, and the hooks here do nothing.
     */
    public class JSNotify {

        @JavascriptInterface
        public void cancel() {
            handleCancel();
            handleExit();
        }

        @JavascriptInterface
        public void commit() {
            handleSuccess("");
            handleExit();
        }

        @JavascriptInterface
        public void commit(String str) {
            handleSuccess(str);
            handleExit();
        }
    }


    private ValueCallback<Uri> mUploadMessage;

    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    public WebChromeClient webChromeClient = new WebChromeClient() {


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // From 90 percent the refresh icon is enabled. Below it, e.g. at 89, it is disabled
            // and shows the close drawable.
            if (newProgress>=90) {
                mRefash_iv.setEnabled(true);
                mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_refash"));
            }else {
                mRefash_iv.setEnabled(false);
                mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_close"));
            }
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            onenFileChooseImpleForAndroid(valueCallback);
            // Returning true promises the WebView an answer, which handleActivityResult sends with
            // the picked Uri or null.
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

    };

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Only one single-Uri request is pending at a time; a new one replaces the old callback.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        // Request code 2 makes handleActivityResult answer the Uri[] callback.
        mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Codes matched in handleActivityResult: 1 for the single-Uri callback, 2 for the Uri[]
     * callback.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

}
