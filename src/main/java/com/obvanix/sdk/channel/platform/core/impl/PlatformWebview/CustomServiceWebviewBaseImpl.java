/*
 * Shows the member site's customer service FAQ page in a web view and lets the page close itself
 * or start the customer service IM. handleData loads the shared config and game info, handleUrl
 * builds the page address from them, handleUI inflates the layout and handleWebView takes the web
 * view out of it. So handleData must run before handleUrl, and handleUI before handleWebView. Back
 * and the exit button step back through the page history before they finish the activity.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCustomerServicePlugin;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

import java.net.URLEncoder;

/**
 * The customer service (FAQ) web page of the member site. JS object "pdActv": exit() closes it,
 * openim(json) starts the customer service IM.
 */
public class CustomServiceWebviewBaseImpl implements WebViewInterface {
    /**
     * Set in handleUI; handleExit does nothing while it is null.
     */
    private Activity mActivity;
    private View mView;
    private WebView mWebView;
    /**
     * Holds InstanceCore.getGameInfo, or a fresh empty ChannelGameInfo when that call throws, so
     * handleUrl has an object to read even with no user info.
     */
    private ChannelGameInfo mGameInifo;
    private PlatformConfig myPlatformConfig;

    public CustomServiceWebviewBaseImpl() {
    }

    @Override
    public String handleUrl(Activity activity) {
        UrlParser urlParser = UrlParser.getInstance();
        // The address starts with the customer service base URL, a slash, the profile key and
        // action=faq; the user, device, channel, role and locale parameters follow.
        StringBuilder url = new StringBuilder(urlParser.getCustomerServiceWebUrl())
                .append("/").append(urlParser.getprofilekey()).append("?action=faq");
        // Any exception while appending is only logged, and the address is returned with what was
        // appended up to that point; if encoding the server name fails, the result ends at
        // "&servername=".
        try {
            // Only servername is URL-encoded, and it is encoded twice: a space becomes + and then
            // %2B, and é becomes %C3%A9 and then %25C3%25A9. The other values go in as checkEmpty
            // returns them.
            url.append("&userid=").append(PDWebContants.checkEmpty(mGameInifo.getGameUid()))
                    .append("&token=").append(PDWebContants.checkEmpty(InstanceCore.getPd_token()))
                    .append("&device=").append(PDWebContants.checkEmpty(myPlatformConfig.getDeviceId()))
                    .append("&channelId=").append(PDWebContants.checkEmpty(myPlatformConfig.getChannelId()))
                    .append("&appkey=").append(PDWebContants.checkEmpty(myPlatformConfig.getAppKey()))
                    .append("&roleid=").append(PDWebContants.checkEmpty(mGameInifo.getRoleId()))
                    .append("&rolelevel=").append(PDWebContants.checkEmpty(mGameInifo.getRoleLevel()))
                    .append("&serverid=").append(PDWebContants.checkEmpty(mGameInifo.getServerId()))
                    .append("&servername=").append(URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getServerName()), "UTF-8"), "UTF-8"))
                    .append("&country=").append(PDWebContants.checkEmpty(LangueManager.getSysCountry(activity)))
                    .append("&lang=").append(PDWebContants.checkEmpty(LangueManager.getSDKLangue(activity)));
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return url.toString();
    }

    @Override
    public View handleUI(Activity activity) {
        mActivity = activity;
        ResourcesUtil.init(activity);
        mView = View.inflate(activity, ResourcesUtil.getLayout("pd_question_activity"), null);
        // Reload uses mWebView, which only handleWebView sets.
        final ImageView refresh = (ImageView) mView.findViewById(ResourcesUtil.getId("pd_webview_refash_iv"));
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        TextView exit = (TextView) mView.findViewById(ResourcesUtil.getId("pd_webview_exit_tv"));
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same path as the back key: it steps back in the page history while it
                // can and finishes the activity only from the first page.
                handleonBackPressed();
            }
        });
        return mView;
    }

    @Override
    public void handleData(Activity activity) {
        myPlatformConfig = InstanceCore.getConfig();
        try {
            mGameInifo = InstanceCore.getGameInfo();
        } catch (Exception e) {
            PlatformLog.d("with no user info");
            mGameInifo = new ChannelGameInfo();
        }
    }

    @Override
    public WebView handleWebView(Activity activity) {
        // Reads the view inflated by handleUI, so handleUI must run first.
        mWebView = (WebView) mView.findViewById(ResourcesUtil.getId("pd_question_webView"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");
        return mWebView;
    }

    /**
     * This page reports no success, cancel or failure result, so these three methods do nothing.
     */
    @Override
    public void handleSuccess(String data) {
    }

    @Override
    public void handleCancel() {
    }

    @Override
    public void handleFailed() {
    }

    @Override
    public void handleonBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            handleExit();
        }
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
     * Its methods are called from the page's script; WebView runs those calls on a background
     * thread, not on the UI thread.
     */
    public class JSNotify {
        @JavascriptInterface
        public void exit() {
            handleExit();
        }

        @JavascriptInterface
        public void openim(String json) {
            // Hands the page's JSON string, unchanged, to the customer service plugin.
            PDCustomerServicePlugin.onWebViewCallIMStart(json);
        }
    }
}
