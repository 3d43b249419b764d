/*
 * Shows a web page inside a host Activity. It picks one of three layouts from the two flag values,
 * sets up a WebView with a JavaScript bridge, and builds a signed page URL from platform config
 * and game role data. handleUI must run before handleData and handleWebView, because both use
 * views that handleUI finds. handleData must run before handleUrl, which reads the config and game
 * info that handleData stores. Page script reports back through the JSNotify bridge: its calls
 * post success or cancel to PlatformCallbackHandle on the UI thread and then finish the Activity.
 * File picks requested by the page go out through startActivityForResult and return through
 * onActivityResult, which answers the stored WebView callback.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * One instance serves one page. The constructor fixes the action, flags, title and custom params,
 * and the later handle calls fill the view and data fields in place.
 */
public class UserDefinedWebviewBaseImpl implements WebViewInterface {
    /*BIND_TYPE*/
    public static class Bind_type{
        /**
         * Key strings that the JSNotify bind methods pass to PlatformChannel.doBindGuest to choose
         * which account type to bind.
         */
        public static final String KEY_BIND_QQ="bind_qq";
        public static final String KEY_BIND_WECHAT="bind_wechat";
        public static final String KEY_BIND_WEIBO="bind_weibo";
        public static final String KEY_BIND_FB="bind_fb";
        public static final String KEY_BIND_TWITTER="bind_twitter";
        public static final String KEY_BIND_GOOGLE="bind_google";
        public static final String KEY_BIND_LINE="bind_line";
        public static final String KEY_BIND_NAVAER="bind_naver";
        public static final String KEY_BIND_INS="bind_ins";
        public static final String KEY_BIND_VTC="bind_vtc";
        public static final String KEY_BIND_VIKI="bind_viki";
        public static final String KEY_BIND_ACCOUNT="bind_account";
        public static final String KEY_BIND_GUEST_TYPE="bind_guest_type";
    }

    private Activity mActivity=null;
    private Context mContext=null;

    /**
     * Starts empty and is overwritten by handleUrl with either the bundled asset address or the
     * server address.
     */
    private String mURL="";
    private String mAction;
    /**
     * A value of 2 selects one of the two framed layouts in handleUI; any other value selects the
     * question layout with its line bar.
     */
    private int mfullscreenflag;
    private String mTitle;
    /**
     * With fullscreen mode 2, a value of 2 picks the question layout and any other value the
     * cs_web layout with a title. Outside mode 2, a value of 3 hides the line bar and shows the
     * close icon.
     */
    private int mtitleflag;
    /**
     * Sent to the page as the customparams query value and also passed to
     * SystemUtils.getScaleWHByJson to size the web area.
     */
    private String mCustomparams;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once per handleUrl call and read by getMd5Key, so the t query value and the timestamp
     * inside the signature are the same number.
     */
    private Long mTime;
    private boolean canCallback_flag=true;
    /**
     * Appended last to the outer MD5 input in getMd5Key; it is never placed in the query string.
     */
    private String sign_key="SIGN_KEY_PLACEHOLDER";
    private WebView mWebView;
    private GridView mGrideView;
    private ImageView mBackImageView;
    private ImageView mExitImageView;
    private FrameLayout mFrameLayout;

    private TextView mtitle_tv;
    private TextView mLoadingTextView;
    private RelativeLayout mpdLayoutRoot;
    private LinearLayout mWebviewLoading,mWebviewHeader;
    private RelativeLayout rlContent;
    private ChannelGameInfo mGameInifo;
    private PlatformConfig myPlatformConfig;


    /**
     * Only stores its arguments. mActivity is assigned again in handleUI, and no view or config
     * work happens until the handle methods run.
     */
    public UserDefinedWebviewBaseImpl(Activity mActivity, String mTitle, int mfullscreenflag, int mtitleflag,
                                      String mAction, String mCustomparams) {
        this.mActivity=mActivity;
        this.mTitle=mTitle;
        this.mfullscreenflag=mfullscreenflag;
        this.mtitleflag=mtitleflag;
        this.mAction=mAction;
        this.mCustomparams=mCustomparams;
    }

    private RelativeLayout mMainRelativeLayout;

    /**
     * Returns the page address: the bundled notice page when the action is notice and its asset
     * exists, otherwise the server dispatch page with a sorted, signed query. mAction must be
     * non-null, since equals is called on it.
     */
    @Override
    public String handleUrl(final Activity activity) {
        String mSysCountry=LangueManager.getSysCountry(mActivity);
        String mLangue= LangueManager.getSDKLangue(mActivity);
        if (mAction.equals("notice")) {
            // Opening and closing the asset only checks that it exists. A missing file throws, is
            // logged, and control falls through to the server URL.
            try {
                activity.getAssets().open("zlweb/notice/index.html").close();
                // qatype is 1 only when a config is loaded and its debug mode is 1, otherwise 0.
                // For language en in debug mode the result ends in index.html?lang=en&qatype=1.
                mURL = "file:///android_asset/zlweb/notice/index.html?lang=" + mLangue +"&qatype="+ (myPlatformConfig!=null?(myPlatformConfig.getDebugMode()==1?"1":"0"):"0");
                PlatformLog.d("notice url is :"+mURL);
                return mURL;
            }catch (Exception e){
                PlatformLog.e("没有找到本地文件，访问服务器");
            }
        }

        String baseUrl = UrlParser.getInstance().getBaseWebUrl() + "/html/dispatch/list.html";
        StringBuilder URL = new StringBuilder(baseUrl);
        try {
            // TreeMap keeps keys in natural String order, so the query lists them alphabetically
            // (action, appkey, balance, channelId, country and so on) whatever the insertion
            // order.
            SortedMap<String, Object> url_params = new TreeMap<String, Object>();

            mTime = System.currentTimeMillis();
            url_params.put("action", PDWebContants.checkEmpty(mAction));
            url_params.put("token", PDWebContants.checkEmpty(InstanceCore.getPd_token()));
            // mGameInifo and myPlatformConfig come from handleData. If either is null here, the
            // exception lands in the catch below, which finishes the Activity and returns an empty
            // string.
            url_params.put("balance", mGameInifo.getBalance());
            url_params.put("channelId", PDWebContants.checkEmpty(myPlatformConfig.getChannelId()));
            url_params.put("device", myPlatformConfig.getDeviceId());
            // Text fields are URL-encoded twice. A space becomes + and then %2B, and é becomes
            // %C3%A9 and then %25C3%25A9, so the receiver must decode twice to get the value back.
            url_params.put("rolename", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getGameName()), "UTF-8"), "UTF-8"));
            url_params.put("userid", PDWebContants.checkEmpty(mGameInifo.getGameUid()));
            url_params.put("roleid", PDWebContants.checkEmpty(mGameInifo.getRoleId()));
            url_params.put("rolelevel", PDWebContants.checkEmpty(mGameInifo.getRoleLevel()));
            url_params.put("serverid", PDWebContants.checkEmpty(mGameInifo.getServerId()));
            url_params.put("servername", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getServerName()), "UTF-8"), "UTF-8"));
            url_params.put("viplevel", mGameInifo.getVipLevel());
            url_params.put("partyname", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mGameInifo.getPartyName()), "UTF-8"), "UTF-8"));
            url_params.put("customparams", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mCustomparams), "UTF-8"), "UTF-8"));
            url_params.put("country", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mSysCountry), "UTF-8"), "UTF-8"));
            url_params.put("lang", URLEncoder.encode(URLEncoder.encode(PDWebContants.checkEmpty(mLangue), "UTF-8"), "UTF-8"));

            // t carries the same mTime that getMd5Key folds into the signature.
            url_params.put("t", mTime);
            url_params.put("appkey", myPlatformConfig.getAppKey());
            // ecid is added only for this one channel id, and only when that channel parameter is
            // non-empty.
            if ((myPlatformConfig.getChannelId().equals("1000000002"))&&(!TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid")))){
                url_params.put("ecid", PlatformConfig.getChannelParam("ecid"));
            }

            // sign is appended after the joined pairs rather than put in the map, so it always
            // comes last in the query.
            String params_url = transMapToString(url_params);
            String md5_key = getMd5Key();
            mURL = URL.append("?").append(params_url).append("&").append("sign=").append(md5_key).toString();

        } catch (Exception e) {
            // Any failure while collecting or encoding parameters closes the page instead of
            // loading a partial URL, and the caller gets an empty string.
            e.printStackTrace();
            handleExit();
            return "";
        }
        return mURL;
    }

    /**
     * Two-stage MD5. The inner hash covers balance, channel id, role id, role level, server id and
     * VIP level joined with no separators. The outer hash covers action, time, that inner hash,
     * game uid and sign_key. It uses raw values, not the checkEmpty or encoded forms sent in the
     * query, and concatenation turns a null into the text null. On any exception it returns an
     * empty string, and the URL then ends in sign=.
     */
    private String getMd5Key() {
        String md5_key = "";
        try {
            String str = SignUtils.stringToMD5(mGameInifo.getBalance() + myPlatformConfig.getChannelId()
                    + mGameInifo.getRoleId() + mGameInifo.getRoleLevel() + mGameInifo.getServerId() + mGameInifo.getVipLevel());
            md5_key = SignUtils.stringToMD5(mAction + mTime + str + mGameInifo.getGameUid() + sign_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5_key;
    }

    /**
     * Inflates one of three layouts and returns its root. Fullscreen 2 with title 2 gives the
     * question layout with a sized, centred WebView and no line bar. Fullscreen 2 with any other
     * title flag gives the cs_web layout with back and close buttons. Any other fullscreen value
     * gives the question layout with its line bar and refresh control.
     */
    @Override
    public View handleUI(Activity activity) {
        mContext = activity;
        mActivity=activity;

        // ResourcesUtil needs the Activity before the getLayout and getId calls in the cs_web
        // branch. The other branches look ids up by name with getIdentifier.
        ResourcesUtil.init(mActivity);
        if (mfullscreenflag == 2) {
            if (mtitleflag == 2) {
                mView = View.inflate(mContext,
                        mContext.getResources().getIdentifier("pd_question_activity", "layout", mContext.getPackageName()),
                        null);
                mWebView = (WebView) mView.findViewById(mContext.getResources().getIdentifier(
                        "pd_question_webView", "id", mContext.getPackageName()));
                mWebLineBar=(LinearLayout) mView.findViewById(mContext.getResources().getIdentifier(
                        "pd_question_lineLayout", "id", mContext.getPackageName()));
                // Hiding the bar also clears isLineBarShow, which stops onProgressChanged from
                // touching mRefash_iv while pages load.
                mWebLineBar.setVisibility(View.GONE);
                isLineBarShow=false;
                mRefash_iv=(ImageView)mView.findViewById(mContext.getResources().getIdentifier(
                        "pd_webview_refash_iv","id",mContext.getPackageName()));

                mBack2Game_et=(TextView)mView.findViewById(mContext.getResources().getIdentifier(
                        "pd_webview_exit_tv","id",mContext.getPackageName()));
                mBack2Game_et.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleonBackPressed();
                    }
                });
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                // The notice page starts invisible; onProgressChanged makes it visible at 100
                // percent.
                if(mAction.equals("notice")){
                    mWebView.setVisibility(View.INVISIBLE);
                }
                // getScaleWHByJson is called twice with the same arguments, taking index 0 as
                // width and index 1 as height.
                int width = SystemUtils.getScaleWHByJson(mContext, mCustomparams)[0];
                int height = SystemUtils.getScaleWHByJson(mContext, mCustomparams)[1];
                p.width = width;
                p.height = height;
                p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mWebView.setLayoutParams(p);
                PlatformLog.d("webview width :" + width + "height :" + height);
            } else {
                isLineBarShow=false;
                mMainRelativeLayout= (RelativeLayout)View.inflate(mContext, ResourcesUtil.getLayout("pd_platform_cs_web"),null);
                mpdLayoutRoot = (RelativeLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_layout_root"));
                mWebviewHeader = (LinearLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_layout_prefecture_header"));

                // mFrameLayout
                mFrameLayout=(FrameLayout)mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_floatWindow_fl"));
                rlContent=(RelativeLayout)mMainRelativeLayout.findViewById(ResourcesUtil.getId("rl_content"));
                mtitle_tv=(TextView)mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_tv_title"));

                // mWebView
                mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil.getId( "float_web_view"));

                mWebviewLoading = (LinearLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_layout_progress_prefecture"));
                mLoadingTextView=(TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("float_web_view_loading"));

                mBackImageView=(ImageView)mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_iv_payment_back"));
                mExitImageView=(ImageView)mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_payment_iv_close"));
                mBackImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back walks the WebView history first, and only cancels and closes once
                        // there is no earlier page.
                        if (mWebView != null){
                            if (mWebView.canGoBack()){
                                mWebView.goBack();
                            }else{
                                handleCancel();
                                handleExit();
                            }
                        }
                    }
                });

                mExitImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleCancel();
                        handleExit();
                    }
                });
                //calcutala
                int width = SystemUtils.getScaleWHByJson(mContext, mCustomparams,103)[0];
                int height = SystemUtils.getScaleWHByJson(mContext, mCustomparams,103)[1];
                // The content area and the root both get the computed width, but the root keeps
                // WRAP_CONTENT height, so its height follows its children.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlContent.getLayoutParams();
                p.width = width;
                p.height = height;
                p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                rlContent.setLayoutParams(p);

                RelativeLayout.LayoutParams p_Layout = (RelativeLayout.LayoutParams) mpdLayoutRoot.getLayoutParams();
                p_Layout.width = width;
                p_Layout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mpdLayoutRoot.setLayoutParams(p_Layout);
                PlatformLog.d("webview width :" + width + "height :" + height);

                // This branch returns mMainRelativeLayout early and leaves mView and mRefash_iv
                // unset, which is why handleWebView checks mRefash_iv for null.
                return mMainRelativeLayout;
            }
        } else {
            // Only this branch turns the line bar flag on, so only here does onProgressChanged
            // switch the refresh icon.
            isLineBarShow=true;

            mView = View.inflate(mContext,
                    mContext.getResources().getIdentifier("pd_question_activity", "layout", mContext.getPackageName()),
                    null);
            mWebView = (WebView) mView.findViewById(mContext.getResources().getIdentifier(
                    "pd_question_webView", "id", mContext.getPackageName()));
            mWebLineBar=(LinearLayout) mView.findViewById(mContext.getResources().getIdentifier(
                    "pd_question_lineLayout", "id", mContext.getPackageName()));
            mBack_iv=(ImageView)mView.findViewById(mContext.getResources().getIdentifier(
                    "pd_webview_close_iv", "id", mContext.getPackageName()));
            mBack_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleonBackPressed();
                }
            });
            mRefash_iv=(ImageView)mView.findViewById(mContext.getResources().getIdentifier(
                    "pd_webview_refash_iv","id",mContext.getPackageName()));
            mBack2Game_et=(TextView)mView.findViewById(mContext.getResources().getIdentifier(
                    "pd_webview_exit_tv","id",mContext.getPackageName()));
            mBack2Game_et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleonBackPressed();
                }
            });
            // With title flag 3 the bar is hidden but isLineBarShow stays true, and the separate
            // close icon is shown instead.
            if (mtitleflag==3){
                mWebLineBar.setVisibility(View.GONE);
                mBack_iv.setVisibility(View.VISIBLE);
            }
        }
        //default
        return mView;
    }

    private LinearLayout mWebLineBar;

    private View mView;
    private ImageView mRefash_iv, mBack_iv;
    private TextView mBack2Game_et;
    private boolean isLineBarShow=true;

    /**
     * Converts dp to pixels using screen density and adds 0.5 before truncating, which rounds. 3
     * dp at density 1.5 gives 4.5 + 0.5 = 5 px, and 10 dp at 2.0 gives 20 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Loads the platform config and game info into the fields that handleUrl and getMd5Key read. A
     * missing config asks the Activity to finish. Missing game info is replaced by an empty
     * ChannelGameInfo, so later getters have an object to call.
     */
    @Override
    public void handleData(Activity activity) {
        myPlatformConfig = InstanceCore.getConfig();
        if (myPlatformConfig == null) {
            PlatformLog.e("userDefined activity can not get config");
            handleExit();
        }
        // Exceptions from getGameInfo are only logged; the null check below then supplies a
        // default.
        try {
            mGameInifo = InstanceCore.getGameInfo();
        } catch (Exception e) {
            PlatformLog.d("with no user info");
        }

        if (mGameInifo == null) {
            mGameInifo = new ChannelGameInfo();
            PlatformLog.e("userDefined activity can not get gameinfo!");
        }

        // This flag pair always takes the cs_web branch of handleUI, which is where mtitle_tv is
        // found. A null title falls back to the app_name string.
        if (mfullscreenflag == 2 && mtitleflag == 1) {
            if (mTitle != null) {
                mtitle_tv.setText(mTitle);
            } else {
                mtitle_tv.setText(ResourcesUtil.getString("app_name"));
            }
        }
    }

    /**
     * Registered on the WebView as the JavaScript object pdActv, so page script calls
     * pdActv.commit('ok'), for example. The methods run on a WebView background thread, which is
     * why the result handlers post to the UI thread.
     */
    public class JSNotify {
        /**
         * Reports cancel and then closes the page; the commit methods below do the same with a
         * success result.
         */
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

        /**
         * The string from the page is sent back unchanged under the res key of the callback JSON.
         */
        @JavascriptInterface
        public void commit(String res) {
            handleSuccess(res);
            handleExit();
        }
        /**
         * Opens the address in another app through ACTION_VIEW rather than in this WebView. new
         * URL rejects strings without a known protocol, and a missing handler activity also
         * throws; either case is only logged.
         */
        @JavascriptInterface
        public void webopen(String url){
            Intent intent=new Intent();
            PlatformLog.d("webopen is :"+url);
            try {
                // validates the url, throws on a malformed one
                new URL(url);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mActivity.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
                PlatformLog.e("webopen url is not url");
            }
        }
        /**
         * Each bind method first closes the page, then starts a guest bind for one account type,
         * passing the same mActivity that was just asked to finish.
         */
        @JavascriptInterface
        public void bindQQ(){
            handleExit();
            //绑定QQ
            PlatformChannel.doBindGuest(mActivity,Bind_type.KEY_BIND_QQ);
        }
        @JavascriptInterface
        public void bindWechat(){
            handleExit();
            //绑定微信
            PlatformChannel.doBindGuest(mActivity,Bind_type.KEY_BIND_WECHAT);
        }
        @JavascriptInterface
        public void bindWeibo(){
            handleExit();
            //绑定微博
            PlatformChannel.doBindGuest(mActivity,Bind_type.KEY_BIND_WEIBO);
        }
        @JavascriptInterface
        public void bindFacebook(){
            handleExit();
            //绑定facebook
            PlatformChannel.doBindGuest(mActivity,Bind_type.KEY_BIND_FB);
        }
        @JavascriptInterface
        public void bindTwitter(){
            handleExit();
            //绑定Twitter
            PlatformChannel.doBindGuest(mActivity,Bind_type.KEY_BIND_TWITTER);
        }
        @JavascriptInterface
        public void bindGoogle(){
            handleExit();
            //绑定google
            PlatformChannel.doBindGuest(mActivity,Bind_type.KEY_BIND_GOOGLE);
        }
        @JavascriptInterface
        public void bindLine(){
            handleExit();
            //绑定Line
            PlatformChannel.doBindGuest(mActivity,Bind_type.KEY_BIND_LINE);
        }
        @JavascriptInterface
        public void bindNaver(){
            handleExit();
            //绑定Naver
            PlatformChannel.doBindGuest(mActivity,Bind_type.KEY_BIND_NAVAER);
        }
        @JavascriptInterface
        public void bindVk(){
            handleExit();
            //绑定vk
            PlatformChannel.doBindGuest(mActivity,Bind_type.KEY_BIND_VIKI);
        }
        @JavascriptInterface
        public void bindInstagram(){
            handleExit();
            //绑定instagram
            PlatformChannel.doBindGuest(mActivity,Bind_type.KEY_BIND_INS);
        }
    }

    /**
     * Toggles the refresh control as the page loads and sends file-input requests from the page to
     * the two chooser helpers.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (isLineBarShow) {
                // From 90 percent on, the refresh icon is shown and can be tapped. Below that it
                // shows the close drawable and is disabled, so at 45 percent a tap does nothing.
                if (newProgress >= 90) {
                    mRefash_iv.setEnabled(true);
                    mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_refash",
                            "drawable", mContext.getPackageName()));
                } else {
                    mRefash_iv.setEnabled(false);
                    mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_platform_webview_close",
                            "drawable", mContext.getPackageName()));
                }
            }
            // the notice page stays hidden until fully loaded
            if (newProgress >= 100) {
                if (mAction.equals("notice")) {
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        }

        // These openFileChooser overloads serve the single-Uri chooser callback. All three ignore
        // the accept type and capture arguments and request images only.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        // Returning true tells the WebView that the request is handled and that filePathCallback
        // will be answered later, which onActivityResult does.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }

    };


    /**
     * Pending single-Uri chooser callback, held from openFileChooserImpl until onActivityResult
     * answers and clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Plays the same role for the Uri-array chooser started from onShowFileChooser.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that let onActivityResult tell the two chooser flows apart. The host Activity
     * must forward its results to onActivityResult for either callback to complete.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;


    /**
     * Configures the WebView that handleUI found, so handleUI must run first. It wires refresh,
     * caching and storage settings, the navigation client, the shared chrome client and the pdActv
     * bridge, then returns that same WebView.
     */
    @Override
    public WebView handleWebView(Activity activity) {

        mWebView.getSettings().setJavaScriptEnabled(true);
        // mRefash_iv is null when handleUI took the cs_web branch, which has no refresh control.
        if (mRefash_iv != null) {
            mRefash_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mWebView.reload();
                }
            });
        }
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // If automatic image loading is off when a page finishes, it is turned back on.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            // Returning false keeps every link inside this WebView; webopen is the page's route to
            // open an address in another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        mWebView.setWebChromeClient(webChromeClient);

        mWebView.freeMemory();
        // Page script must use the name pdActv. Each JSNotify is an inner instance, so its calls
        // act on this object's fields.
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");

        return mWebView;
    }


    /**
     * Posts to the UI thread and reports SUCCESS, sending a null or empty result as an empty res
     * value. Action notice with result ok gives {"action":"notice","res":"ok"}.
     */
    @Override
    public void handleSuccess(final String _result) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String res="";
                if(!TextUtils.isEmpty(_result)){
                    res=_result;
                }

                PlatformCallbackHandle.callBackBaseWebview(Result.SUCCESS, getCallbackMsg("res",res));
            }
        });

    }

    /**
     * Reports CANCEL with a message holding only the action, because an empty key skips the res
     * entry in getCallbackMsg.
     */
    @Override
    public void handleCancel() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformCallbackHandle.callBackBaseWebview(Result.CANCEL, getCallbackMsg("",""));
            }
        });

    }

    /**
     * Builds the same message shape as handleCancel but with the FAILED result.
     */
    @Override
    public void handleFailed() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformCallbackHandle.callBackBaseWebview(Result.FAILED, getCallbackMsg("",""));
            }
        });
    }

    /**
     * Used by the back and exit controls of the question layouts: reports cancel, then closes.
     */
    @Override
    public void handleonBackPressed() {
        handleCancel();
        handleExit();
    }

    /**
     * Closes the page by finishing the host Activity, and does nothing while mActivity is null.
     */
    @Override
    public void handleExit() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Builds the callback JSON. action is always written, and the key with res is added only when
     * key is non-empty.
     */
    private String getCallbackMsg(String key,String res) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("action", mAction);
            if (!TextUtils.isEmpty(key)){
                PlatformLog.e("getCallbackMsg key is empty");
                jsonObj.put(key, res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    /**
     * Joins entries as key=value in the map's iteration order, with & between them and none
     * trailing. A null value gives an empty right side, so {a=1, b=null} becomes a=1&b=.
     */
    private String transMapToString(Map map) {
        Map.Entry entry;
        StringBuffer sb = new StringBuffer();
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey().toString()).append("=").append(null == entry.getValue() ? "" :
                    entry.getValue().toString()).append(iterator.hasNext() ? "&" : "");
        }
        return sb.toString();
    }

    /**
     * 解码或者加密字符串
     *
     * @param webString
     * @param mode      需要加密或者解密的key
     * @return 返回加密或者解密后的字符串
     */
    private String decode(String webString, byte mode) {
        // XORs each UTF-8 byte with mode, so applying the same mode twice restores the bytes. Mode
        // 0 returns the input untouched, and an encoding failure returns null.
        if (mode == 0) {
            return webString;
        }
        try {
            byte[] tmpByte = webString.getBytes("UTF-8");
            for (int i = 0; i < tmpByte.length; i++) {
                tmpByte[i] = (byte) (tmpByte[i] ^ mode);
            }
            webString = new String(tmpByte);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("get string utf-8 decode error");
            return null;
        }
        return webString;
    }

    /**
     * Stores the single-Uri callback and starts an image-only content picker under request code 1.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
    }

    /**
     * Stores the Uri-array callback and starts an image-only picker wrapped in an explicit chooser
     * under request code 2.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback){
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Answers the chooser callback that matches the request code once, then clears it. Results for
     * other codes, or with no pending callback, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode==FILECHOOSER_RESULTCODE){
            if (null == mUploadMessage) return;
            // A cancelled pick or a missing intent yields null, which is still delivered so the
            // callback is answered.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if(result != null){
                // When ImageFilePath can resolve a filesystem path, the content Uri is replaced by
                // a file Uri built from that path; otherwise the original Uri is passed on.
                String newPath = ImageFilePath.getPath(mActivity, result);
                if(!TextUtils.isEmpty(newPath)){
                    result = Uri.parse("file:///" + newPath);
                }
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if(requestCode==FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if(result != null){
                // The array callback gets a one-element array on success and an empty array on
                // cancel, never null.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            }else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }
}
