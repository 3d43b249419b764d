/*
 * Builds a signed user-center page URL and shows it inside a WebView. handleUrl collects game,
 * role, device and locale values into a key-sorted map, joins them into a query and appends an MD5
 * signature. handleUI inflates the layout and finds the WebView and toolbar views, which
 * handleWebView then configures, so handleUI must run first. The page talks back through the
 * "pdActv" JavaScript object, whose closing calls finish the activity. Image uploads the page asks
 * for go out as activity results, which the host must pass to handleActivityResult.
 */
package com.obvanix.pd.UI.Base;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.LangueManager;
import com.obvanix.utils.SystemUtils.SignUtils;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebContants;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebViewInterface;
import com.obvanix.utils.config.PDHttpContants;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 用户界面的webView
 */
public class UserDefinedWebviewBaseImpl implements PDUCUnifiedWebViewInterface {

	/**
	 * Holds the last successfully built URL; a failed build leaves it unchanged and returns an
	 * empty string instead.
	 */
	private String mURL = "" ;
	/** 密钥 */
	private String sign_key = "SIGN_KEY_PLACEHOLDER";

	private Activity mActivity = null;
	private Context mContext = null ;
	private View mView ;
	/**
	 * Timestamp in milliseconds taken in handleUrl; the same value goes into the "t" parameter and
	 * into the signature, so both must come from one call.
	 */
	private Long mTime ;
	/** 操作类型 */
	private String mAction;
	/** 自定义参数 */
	private String mCustomparams;

	/**
	 * 游戏信息
	 */
	private PDGanmeInfo mGameInifo;

	private RelativeLayout mMainRelativeLayout;
	private WebView mWebView;
	private ImageView mBackImageView;
	private ImageView mExitImageView;


	private LinearLayout mWebviewHeader ;
	private TextView mBack2Game_et;
	private TextView mtitle_tv;
 
	private ImageView mRefash_iv;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean canCallback_flag = true;

	/** webview 头部的标题 */
	private String mTitle ;

	/** 控制标题栏 */
	private int mtitleflag ;
	/** 是否全屏 */
	private int mfullscreenflag ;

	private LinearLayout mWebviewLoading ;
	private LinearLayout mWebLineBar ;
	private TextView mLoadingTextView ;
	private boolean isLineBarShow = true ;
	private FrameLayout mFrameLayout ;

	/**
	 * Stores only the inputs; no views or URL exist until handleUrl and handleUI are called.
	 */
	public UserDefinedWebviewBaseImpl(Activity activity , String action , String customparams) {
		mActivity = activity;
		mAction = action;
		mCustomparams = customparams;
	}

	@Override
	public String handleUrl(Activity activity) {
		
		// The result looks like base +
		// "/html/dispatch/list.html?action=...&balance=...&sign=<md5>".
		String baseUrl = PDHttpContants.getBaseUserWebUrl() +"/html/dispatch/list.html" ;
		StringBuilder mSBuilder = new StringBuilder(baseUrl);
		// TreeMap keeps keys in String order, so the query lists them as action, balance,
		// channelId, country, customparams, device, ecid (when present), lang, partyname, roleid,
		// rolelevel, rolename, serverid, servername, t, token, userid, viplevel.
		SortedMap<String, Object> mSortedMap = new TreeMap<String, Object>();
		// A null game info makes the first getter below throw; the catch then finishes the
		// activity and returns an empty URL.
		mGameInifo = PDManager.getInstance().getPdGameInfo();
		mTime = System.currentTimeMillis() ;

		String country = LangueManager.getSysCountry(mActivity) ;
		String lang = LangueManager.getSDKLangue(mActivity) ;
		try {

			mSortedMap.put("action", PDUCUnifiedWebContants.checkEmpty(mAction));
			mSortedMap.put("token", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getToken()));
			mSortedMap.put("balance", mGameInifo.getBalance());
			mSortedMap.put("channelId", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getChannelId()));
			mSortedMap.put("device", SystemUtils.getDeviceId(mActivity));
			
			// Encoded twice: "a b" becomes "a+b" then "a%2Bb", and "&" becomes "%26" then "%2526",
			// so no value can add its own parameter to the query.
			mSortedMap.put("rolename", URLEncoder.encode(URLEncoder.encode(PDUCUnifiedWebContants.checkEmpty(mGameInifo.getRolename()), "UTF-8"), "UTF-8"));

			mSortedMap.put("userid", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getGameUid()));
			mSortedMap.put("roleid", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getRoleId()));
			mSortedMap.put("rolelevel", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getRoleLevel()));
			mSortedMap.put("serverid", PDUCUnifiedWebContants.checkEmpty(mGameInifo.getServerId()));
			mSortedMap.put("servername", URLEncoder.encode(URLEncoder.encode(PDUCUnifiedWebContants.checkEmpty(mGameInifo.getServerName()), "UTF-8"), "UTF-8"));
			mSortedMap.put("viplevel", mGameInifo.getVipLevel());
			mSortedMap.put("partyname", URLEncoder.encode(URLEncoder.encode(PDUCUnifiedWebContants.checkEmpty(mGameInifo.getPartyName()), "UTF-8"), "UTF-8"));
			mSortedMap.put("customparams", URLEncoder.encode(URLEncoder.encode(PDUCUnifiedWebContants.checkEmpty(mCustomparams), "UTF-8"), "UTF-8"));
			
			mSortedMap.put("country", URLEncoder.encode(URLEncoder.encode(PDUCUnifiedWebContants.checkEmpty(country), "UTF-8"), "UTF-8"));
			mSortedMap.put("lang", URLEncoder.encode(URLEncoder.encode(PDUCUnifiedWebContants.checkEmpty(lang), "UTF-8"), "UTF-8"));
			
			mSortedMap.put("t", mTime);
			// ecid is added only when an extra channel id exists; otherwise the key is absent
			// rather than empty.
			if (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId())) {
				mSortedMap.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
			}
			String url = transMapToString(mSortedMap) ;
			String md5Key = getMd5Key() ;
			
			// sign is appended after the sorted pairs and is not part of the map; an empty result
			// from getMd5Key still yields a trailing "sign=".
			mURL = mSBuilder.append("?").append(url).append("&").append("sign=").append(md5Key) .toString();

		} catch (Exception e) {
			// Any failure while building, such as an encoding error or missing game info, finishes
			// the host activity, and the caller gets an empty string.
			e.printStackTrace();
			handleExit();
			return "";
		}
		return mURL;
	}

	/**
	 * 生成签名信息
	 */
	private String getMd5Key () {

		// Two MD5 rounds: first over six state values, then over action, time, that digest, game
		// uid and the key.
		String keyCrypt = "" ;
		String devcrypt = "";
		try {
			String  balance = String.valueOf(mGameInifo.getBalance());
			String  channelId = mGameInifo.getChannelId();
			String  roleid = mGameInifo.getRoleId();
			String  rolelevel = mGameInifo.getRoleLevel();
			String  serverid = mGameInifo.getServerId();
			String  viplevel = String.valueOf(mGameInifo.getVipLevel());
			// Values are joined without separators and unencoded. For balance 10, channel "c1",
			// role "r", level "5", server "s1" and vip 2, the string is "10c1r5s12".
			String statecrypt = balance + channelId + roleid + rolelevel + serverid + viplevel;
			statecrypt = SignUtils.stringToMD5(statecrypt);

			keyCrypt = mAction + mTime + statecrypt + mGameInifo.getGameUid() + sign_key;

			devcrypt = SignUtils.stringToMD5(keyCrypt) ;

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the signature is empty rather than the exception reaching handleUrl.
			devcrypt = "";
		}
		return devcrypt ;
	}
	
	@Override
	public View handleUI(Activity activity) {
		// Must run before handleWebView and before any progress event, because mWebView and
		// mRefash_iv are only assigned here.
		mContext = activity ;
		mActivity = activity;
		mMainRelativeLayout = (RelativeLayout) View.inflate(mContext, ResourcesUtil.getLayout("pd_sdk_dialog_user_center_webview", mContext), null);

		mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));

		mRefash_iv = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_refash_iv"));
		mBack2Game_et = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_exit_tv"));
		// The exit label finishes the activity without calling handleCancel or handleSuccess.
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
		if (null!=mRefash_iv) {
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
				// off, so later loads show images.
				if(!mWebView.getSettings().getLoadsImagesAutomatically())
				{
					mWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself rather than handing it
				// to another app.
				return false;
			}
		});

		mWebView.setWebChromeClient(webChromeClient);
		mWebView.freeMemory();
		// Exposes JSNotify to page scripts as window.pdActv, e.g. pdActv.commit("x"); only methods
		// marked @JavascriptInterface are callable.
		mWebView.addJavascriptInterface(new JSNotify(), "pdActv");

		return mWebView;
	}

	@Override
	public void handleData(Activity activity) {

	}

	/**
	 * Each closing call runs its hook first and then finishes the activity; the hooks are empty
	 * here, so a subclass can override them to react.
	 */
	public class JSNotify {

		@JavascriptInterface
		public void cancel() {
			handleCancel();
			handleExit();
		}

		@JavascriptInterface
		public void commit() {
			// The no-argument form passes an empty string, so handleSuccess sees "" when the page
			// sends no data.
			handleSuccess("");
			handleExit();
		}

		@JavascriptInterface
		public void commit(String str) {
			handleSuccess(str);
			handleExit();
		}
		
		@JavascriptInterface
		public void webopen(String url) {
			Intent mIntent = new Intent();  
			PDLog.d("webopen is :" + url);
			try {
				// 校验url格式
				new URL(url);
				mIntent.setAction(android.content.Intent.ACTION_VIEW);
				mIntent.setData(Uri.parse(url));
				mActivity.startActivity(mIntent);
			}
			catch (Exception e) {
				e.printStackTrace();
				PDLog.e("webopen url is not url");
			}
		}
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
	public void handleSuccess(String arg) {

	}

	@Override
	public void handleFailed() {

	}

	@Override
	public void handleOnBackPressed() {

	}

	/**
	 * 解析Map 转成String
	 * 
	 * @param map
	 * @return
	 */
	private String transMapToString(Map map) {
		// Joins entries as key=value with "&" only between them; a null value becomes empty and an
		// empty map gives "". For {a=1, b=null} the result is "a=1&b=".
		java.util.Map.Entry entry;
		StringBuffer sb = new StringBuffer();
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			entry = (java.util.Map.Entry) iterator.next();
			sb.append(entry.getKey().toString()).append("=").append(null == entry.getValue() ? "" : entry.getValue().toString()).append(iterator.hasNext() ? "&" : "");
		}
		return sb.toString();
	}

	private ValueCallback<Uri> mUploadMessage;

	public ValueCallback<Uri[]> mUploadMessageForAndroid5;

	public WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 90 percent or more the refresh icon is enabled. Below that, e.g. at 89, it is
			// disabled and shows the close drawable, so a loading page cannot be reloaded.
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
			// Returning true tells the WebView the callback will be answered; handleActivityResult
			// does that with the picked Uri or null.
			return true;
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
			openFileChooserImpl(uploadMsg);
		}

		// These overloads take a single-Uri callback and share the same chooser path as the
		// three-argument form.
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
			openFileChooserImpl(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooserImpl(uploadMsg);
		}

	};

	private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
		// Only one pending single-Uri request is kept; a new one replaces the previous callback.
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

		// Request code 2 routes the result back to the Uri[] callback in handleActivityResult.
		mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
	}

	/**
	 * Request codes passed to startActivityForResult; handleActivityResult matches them to the
	 * pending callback.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled pick or a missing intent gives null, which is still delivered so the page's
		// pending file request completes.
		Uri chosen = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
		if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
			mUploadMessage.onReceiveValue(chosen);
			// Cleared after delivery so a repeated result with the same code is ignored.
			mUploadMessage = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5
				&& mUploadMessageForAndroid5 != null) {
			// The array form wraps the single Uri in a one-element array; null stays null rather
			// than an empty array.
			mUploadMessageForAndroid5.onReceiveValue(chosen == null ? null : new Uri[] { chosen });
			mUploadMessageForAndroid5 = null;
		}
	}


}
