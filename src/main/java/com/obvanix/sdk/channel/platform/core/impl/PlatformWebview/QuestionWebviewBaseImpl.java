/*
 * Builds an in-app questionnaire page in a WebView and reports its outcome back to the game
 * through PlatformCallbackHandle.callBackQuestion. handleData loads the shared config and game
 * info. handleUI inflates the layout and stores the activity, and handleWebView then configures
 * the WebView found in that layout. handleUrl assembles the signed page address from the game info
 * and config. The page closes itself through the JavaScript bridge "pdActv", whose commit and
 * cancel report success or failure and then finish the host activity, while load errors and the
 * back button report failure and finish it too.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Methods read fields set by other methods, so handleUI must run before handleWebView, which needs
 * mView, mContext and mRefash_iv, and handleData must run before handleUrl, which needs mGameInifo
 * and platformConfig.
 */
public class QuestionWebviewBaseImpl implements WebViewInterface {

    private Activity mActivity = null;
    private Context mContext = null;
    private PlatformConfig platformConfig;
    /**
     * Holds the last built page address and stays "" until handleUrl succeeds; handleUrl returns
     * this field even when building fails.
     */
    private String mURL = "";
    private View mView;
    /**
     * Filled by handleData; handleUrl reads game uid, role id, role level and server id from it.
     */
    private ChannelGameInfo mGameInifo;
    private WebView mWebView;
    /**
     * Refresh button; handleWebView makes it reload the page, and the progress callback switches
     * whether it is enabled.
     */
    private ImageView mRefash_iv;
    private TextView mBack2Game_et;


    @Override
    public String handleUrl(Activity activity) {
        try {
            // Two-digit month, day and year with 24-hour time; the same string goes into the
            // signature and, XORed, into the t parameter, so both must come from this one value.
            SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            String time = fmt.format(new Date());
            String RoleKey = "ROLE_KEY_PLACEHOLDER";
            // The signature input is plain concatenation with no separators, in the order uid,
            // role id, role level, time, key, and its MD5 becomes parameter s.
            String md5Value = mGameInifo.getGameUid() + mGameInifo.getRoleId() + mGameInifo.getRoleLevel() + time + RoleKey;
            String sign = SignUtils.stringToMD5(md5Value);

            // Each of a, r, l, s and t is XORed with its own one-byte key and then URL-encoded
            // twice, so a space becomes "+" after the first pass and "%2B" after the second. The
            // server id is encoded once, while k and c are appended exactly as they come from the
            // config.
            mURL = new StringBuffer(getQuestionHttp())
                    .append("?a=").append(URLEncoder.encode(URLEncoder.encode(decode(mGameInifo.getGameUid(), (byte) 0x78), "UTF-8"), "UTF-8"))
                    .append("&d=").append(URLEncoder.encode(mGameInifo.getServerId())) // server id 不需要加密
                    .append("&r=").append(URLEncoder.encode(URLEncoder.encode(decode(mGameInifo.getRoleId(), (byte) 0x08), "UTF-8"), "UTF-8"))
                    .append("&l=").append(URLEncoder.encode(URLEncoder.encode(decode(mGameInifo.getRoleLevel(), (byte) 0x0F), "UTF-8"), "UTF-8"))
                    .append("&s=").append(URLEncoder.encode(URLEncoder.encode(decode(sign, (byte) 0x40), "UTF-8"), "UTF-8"))
                    .append("&t=").append(URLEncoder.encode(URLEncoder.encode(decode(time, (byte) 0x13), "UTF-8"), "UTF-8"))
                    .append("&k=").append(platformConfig.getAppKey())
                    .append("&c=").append(platformConfig.getChannelId())
                    .toString();
        } catch (Exception e) {
            // Any failure here, including a missing game info or config, finishes the host
            // activity; the caller still receives mURL, which is "" if no earlier call succeeded.
            e.printStackTrace();
            PlatformLog.d("get url error");
            activity.finish();
        }
        return mURL;
    }

    @Override
    public View handleUI(Activity activity) {
        mContext = activity;
        mActivity = activity;
        // The layout, view ids and later drawables are looked up by name through getIdentifier, so
        // these names must exist as resources in the host app's package.
        mView = View.inflate(mContext, mContext.getResources().getIdentifier("pd_question_activity", "layout", mContext.getPackageName()), null);
        mRefash_iv = (ImageView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_refash_iv", "id", mContext.getPackageName()));
        mBack2Game_et = (TextView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_exit_tv", "id", mContext.getPackageName()));
        // The text button behaves like the back key: it reports cancellation and then closes the
        // activity.
        mBack2Game_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleonBackPressed();
            }
        });
        return mView;
    }

    @Override
    public void handleData(Activity activity) {
        // Config comes from InstanceCore; when it is missing this logs and asks the activity to
        // finish, but still goes on to read the game info.
        platformConfig = InstanceCore.getConfig();
        if (platformConfig == null) {
            PlatformLog.e("question activity can not get config");
            handleExit();
        }
        try {
            // Exceptions from getGameInfo are caught and shown as a long toast asking whether the
            // start-game interface was called; the null check below then exits if no game info was
            // stored.
            mGameInifo = InstanceCore.getGameInfo();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "请检查是否调用了开始游戏接口,如有疑问请联系示例技术", Toast.LENGTH_LONG).show();
        }
        if (mGameInifo == null) {
            PlatformLog.e("question activity can not get gameinfo!");
            handleExit();
        }
    }

    @Override
    public WebView handleWebView(final Activity activity) {
        // Relies on handleUI having inflated mView and stored mContext.
        mWebView = (WebView) mView.findViewById(mContext.getResources().getIdentifier("pd_question_webView", "id", mContext.getPackageName()));
        mRefash_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload uses the WebView's current page, not a rebuilt URL.
                mWebView.reload();
            }
        });
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100: at 89 the button is disabled with the close icon,
                // and from 90 on it is enabled with the refresh icon.
                if (newProgress >= 90) {
                    mRefash_iv.setEnabled(true);
                    mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_refash", "drawable", mContext.getPackageName()));
                } else {
                    mRefash_iv.setEnabled(false);
                    mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_close", "drawable", mContext.getPackageName()));
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PlatformLog.d("shouldOverrideUrlLoading:" + url);
                // Every link is loaded in this same WebView and true is returned, so navigation
                // stays inside the app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PlatformLog.d("onPageFinished:" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                PlatformLog.e("onReceivedError errorCode:" + errorCode);
                PlatformLog.e("onReceivedError description:" + description);
                PlatformLog.e("onReceivedError failingUrl:" + failingUrl);
                // A load error reports FAILED to the game and then finishes the activity directly,
                // not through handleExit.
                handleFailed();
                mActivity.finish();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PlatformLog.d("onPageStarted:" + url);
                super.onPageStarted(view, url, favicon);
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);// 开启数据库缓存
        mWebView.getSettings().setAppCacheEnabled(true);// 开启缓存
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Exposes JSNotify to page scripts as window.pdActv; JavaScript is enabled above so the
        // page can call pdActv.commit() or pdActv.cancel().
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");
        return mWebView;
    }

    @Override
    public void handleSuccess(String data) {
        // JSNotify methods are called on a WebView background thread, so the game callback is
        // posted to the UI thread. The data argument is not used.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("question", "回调游戏问卷成功");
                PlatformCallbackHandle.callBackQuestion(Result.SUCCESS);
            }
        });
    }

    @Override
    public void handleCancel() {
        // Cancellation reports FAILED, the same result as handleFailed, so the game cannot tell
        // the two apart from the result alone.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("question", "回调游戏问卷取消");
                PlatformCallbackHandle.callBackQuestion(Result.FAILED);
            }
        });
    }

    @Override
    public void handleFailed() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("question", "回调游戏问卷失败取消");
                PlatformCallbackHandle.callBackQuestion(Result.FAILED);
            }
        });
    }

    @Override
    public void handleonBackPressed() {
        // Shared by the back key and the exit text button: it reports cancellation first, then
        // closes the activity.
        handleCancel();
        handleExit();
    }

    /**
     * Chooses the survey page by the PD_DOMAIN_AREA channel param, compared case-insensitively, so
     * "TH" matches "th". In debug mode 1 the Question_Http_Url param wins when present, and
     * otherwise the area's fallback is used. Any other debug value uses the area's release
     * address, and unknown areas share one fallback address.
     */
    private String getQuestionHttp() {
        String area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        if (area.toLowerCase().equals("th")) {
            if (platformConfig.getDebugMode() == 1) {
                String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
                if (debugUrl == null) {
                    PlatformLog.e("can't get debug question http_url,use default");
                    return "http://sgp.survey-a.example/html/dispatch/list.html";
                } else {
                    return debugUrl;
                }
            } else {
                return "http://sgp.survey-a.example/html/dispatch/list.html";
            }

        } else if (area.toLowerCase().equals("kr")) {
            // For "kr" the debug fallback differs from the release address, unlike "th", where
            // both are the same.
            if (platformConfig.getDebugMode() == 1) {
                String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
                if (debugUrl == null) {
                    PlatformLog.e("can't get debug question http_url,use default");
                    return "http://www.survey-a.example/html/dispatch/list.html";
                } else {
                    return debugUrl;
                }
            } else {
                return "http://kr.survey-b.example/html/dispatch/list.html";
            }

        }else if(area.toLowerCase().equals("us")) {
            if (platformConfig.getDebugMode() == 1) {
                String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
                if (debugUrl == null) {
                    PlatformLog.e("can't get debug question http_url,use default");
                    return "http://qa-us.survey-b.example/html/dispatch/list.html";
                } else {
                    return debugUrl;
                }
            } else {
                return "http://us.survey-b.example/html/dispatch/list.html";
            }
        } else if (area.toLowerCase().equals("as")) {
            if (platformConfig.getDebugMode() == 1) {
                String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
                if (debugUrl == null) {
                    PlatformLog.e("can't get debug question http_url,use default");
                    return "http://qa-sea.survey-b.example/html/dispatch/list.html";
                } else {
                    return debugUrl;
                }
            } else {
                return "http://sea.survey-b.example/html/dispatch/list.html";
            }

        } else if (area.toLowerCase().equals("jp")) {
            if (platformConfig.getDebugMode() == 1) {
                String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
                if (debugUrl == null) {
                    PlatformLog.e("can't get debug question http_url,use default");
                    return "http://qa-jp.survey-b.example/html/dispatch/list.html";
                } else {
                    return debugUrl;
                }
            } else {
                return "http://jp.survey-b.example/html/dispatch/list.html";
            }
        } else if (area.toLowerCase().equals("vn")) {
            if (platformConfig.getDebugMode() == 1) {
                String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
                if (debugUrl == null) {
                    PlatformLog.e("can't get debug question http_url,use default");
                    return "http://qa-vn.survey-b.example/html/dispatch/list.html";
                } else {
                    return debugUrl;
                }
            } else {
                return "http://vn.survey-b.example/html/dispatch/list.html";
            }

        } else {
            if (platformConfig.getDebugMode() == 1) {
                String debugUrl = PlatformConfig.getChannelParam("Question_Http_Url");
                if (debugUrl == null) {
                    PlatformLog.e("can't get debug question http_url,use default");
                    return "http://www.survey-a.example/html/dispatch/list.html";
                } else {
                    return debugUrl;
                }

            } else {
                return "http://www.survey-a.example/html/dispatch/list.html";
            }

        }
    }

    @Override
    public void handleExit() {
        // Does nothing until handleUI has stored the activity.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // XORs every UTF-8 byte of the input with the given key
    private String decode(final String unknown, final byte key) {
        // A zero key would leave every byte unchanged, so the input is returned as it is.
        if (key == (byte) 0x00) {
            return unknown;
        }
        try {
            byte[] bytes = unknown.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // XOR with the same key is its own inverse: with key 0x08, byte 0x31 becomes 0x39,
                // and XORing 0x39 again gives 0x31.
                bytes[i] ^= key;
            }
            // The bytes are turned back into a String with the platform default charset, which on
            // Android is UTF-8.
            return new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("get string utf-8 decode error");
        }
        // Reached only when getBytes throws.
        return null;
    }

    /**
     * An inner class, so its methods can reach the outer handlers; each one reports a result and
     * then closes the activity.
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
    }
}
