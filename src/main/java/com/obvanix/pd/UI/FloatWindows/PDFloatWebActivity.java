/*
 * Hosts a full-screen user-center web page for the logged-in game user and bridges it back to the
 * SDK. onCreate builds the layout, which in turn configures the WebView and loads a URL built from
 * the current PDGanmeInfo and device settings. Page JavaScript calls back through the JSNotify
 * object, registered as "pd", to close the screen, open FAQ, start third-party binding or report
 * account binds. The chrome client switches the refresh button by load progress and starts image
 * pickers, whose results return through onActivityResult to whichever upload callback is pending.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ImageFilePath;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.LangueManager;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

@SuppressLint({"NewApi" })
public class PDFloatWebActivity extends Activity {
	
	private RelativeLayout mMainRelativeLayout;
	private WebView mWebView;
	private ImageView mRefash_iv;
	private TextView mBack2Game_et;
	private Activity mActivity;
	private Context myContext;
	@SuppressWarnings("unused")
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private PDGanmeInfo mpdGanmeInfo;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper());
	  
	// initView must run before setContentView, because it inflates mMainRelativeLayout and also
	// loads the page; myContext and mActivity are set first because initView and initWebView read
	// them.
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		
		myContext = this;
		mActivity = this;
		
		PDFloatWebActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		initView();
		
		setContentView(mMainRelativeLayout);
	}
	
	private boolean canCallback_flag = true;
	
	
	// Needs mWebView from initView. With no game info it logs and returns, leaving the WebView
	// unconfigured and blank.
	private void initWebView() {
		
		mpdGanmeInfo = PDManager.getInstance().getPdGameInfo();
		
		if (null == mpdGanmeInfo) {
			PDLog.e("PDGanmeInfo 为空 ，webview 退出");
			return;
		}
		
		updateUserFloatWindowType();
		
		//拼接url
		String usercenter_url = PDHttpContants.getUserCenterDomain() + "/"
				+ PDHttpContants.getprofilekey() + "?action=index";	
		String mycountry = LangueManager.getSysCountry(this);
		String langue = LangueManager.getSDKLangue(this);
	
		PDLog.d("zlong usercenter " + usercenter_url );
		
		// Parameters are appended in a fixed order and, apart from servername, gamename and
		// partyname, go in as-is without URL encoding. Those three are encoded twice: "a b"
		// becomes "a+b" after the first pass and "a%2Bb" after the second, so a single decode
		// still leaves them encoded once.
		StringBuffer urlBuffer = new StringBuffer(usercenter_url);
		try {
			urlBuffer.append("&").append("userid=").append(mpdGanmeInfo.getGameUid() );
			urlBuffer.append("&").append("device=").append(SystemUtils.getDeviceId(myContext));		
			urlBuffer.append("&").append("token=").append(mpdGanmeInfo.getToken());
			urlBuffer.append("&").append("channelId=").append(mpdGanmeInfo.getChannelId());		
			urlBuffer.append("&").append("roleid=").append(mpdGanmeInfo.getRoleId());
			urlBuffer.append("&").append("rolelevel=").append(mpdGanmeInfo.getRoleLevel());		
			urlBuffer.append("&").append("serverid=").append(mpdGanmeInfo.getServerId());
			// 两次 url 编码
			urlBuffer.append("&")
					.append("servername=")
					.append(URLEncoder.encode(
							URLEncoder.encode(mpdGanmeInfo.getServerName(),
									"UTF-8"), "UTF-8"));
			// 两次 url 编码
			urlBuffer.append("&").append("gamename=")
					.append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getRolename(), "UTF-8"), "UTF-8")); 
			urlBuffer.append("&").append("balance=").append(mpdGanmeInfo.getBalance());
			// 两次 url 编码
			urlBuffer.append("&")
					.append("partyname=")
					.append(URLEncoder.encode(
							URLEncoder.encode(mpdGanmeInfo.getPartyName(),
									"UTF-8"), "UTF-8"));		
			urlBuffer.append("&").append("viplevel=").append(mpdGanmeInfo.getVipLevel());
			urlBuffer.append("&").append("operationSystem=").append(mpdGanmeInfo.getSystemVersion());
			urlBuffer.append("&").append("mobileClass=").append(mpdGanmeInfo.getModel());
			urlBuffer.append("&").append("country=").append(mycountry);
			urlBuffer.append("&").append("lang=").append(langue);
			urlBuffer.append("&").append("connectionType=").append(mpdGanmeInfo.getNetState());
			
			// ecid is added only when this channel id is exactly "1000000002" and an extended
			// channel id is non-empty; otherwise the parameter is left out.
			String currentCHID = PDAppInfoUtils.getInstance().getPDChannelId();
			
			if(currentCHID.equals("1000000002") && !TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId())) {
				urlBuffer.append("&").append("ecid=").append(PDAppInfoUtils.getInstance().getPDExChannelId());
			}
			
			
		} catch (Exception e) {
			// Any exception while building the URL aborts setup before any WebView setting is
			// applied, so no page is loaded.
			e.printStackTrace();
			return;
		}	
		
       // Session cookies are cleared before the load, so the page starts without the previous
       // session's cookies; persistent cookies remain.
       CookieSyncManager.createInstance(myContext);
       CookieSyncManager.getInstance().startSync();
       CookieManager.getInstance().removeSessionCookie();
       mWebView.getSettings().setJavaScriptEnabled(true);
       mWebView.getSettings().setDomStorageEnabled(true);
       mWebView.requestFocusFromTouch();
       //支持缩放
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setHorizontalScrollBarEnabled(false);//取消滚动条
		
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setDomStorageEnabled(true);
		
		 //启用数据库 
		mWebView.getSettings().setDatabaseEnabled(true);
			
		//开启应用程序缓存
		mWebView.getSettings().setAppCacheEnabled(true);
		
		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	 
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //缓存模式
		
		mWebView.setWebViewClient(new WebViewClient() {
			 
			@Override
			public void onPageFinished(WebView view, String url) {
				// Image auto-loading is switched on once a page finishes, if it was off.
				if (!mWebView.getSettings()
						.getLoadsImagesAutomatically()) {
					mWebView.getSettings().setLoadsImagesAutomatically(
							true);
				}
			}
 			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
 				return false;
			}
		});
 		
		mWebView.loadUrl(urlBuffer.toString());
		
		// webChromeClient is an instance field set at construction, so it is already non-null here
		// even though it is declared further down.
		mWebView.setWebChromeClient(webChromeClient);
	 
		mWebView.freeMemory();
		
		// Page scripts reach the JSNotify methods as pd.exit(), pd.bindQQ() and so on; only
		// methods marked @JavascriptInterface are exposed.
		mWebView.addJavascriptInterface(new JSNotify(), "pd"); 
		
	}
	
	/**
	 *  更新用户悬浮球状态
	 */
	private void updateUserFloatWindowType() {
		
		// Sets the float window type to true for the current game uid; mpdGanmeInfo must already
		// be set, so this is called only after the null check in initWebView.
		PDFloatUtils.setUserFloatWindowType(myContext,mpdGanmeInfo.getGameUid(), true) ;
	}
	
	
	// Inflates the layout by resource name and looks up its views. mRefash_iv must be assigned
	// before initWebView runs, because the chrome client's progress handler updates it.
	private void initView() {
		
		mMainRelativeLayout = (RelativeLayout)  View.inflate(myContext,
				ResourcesUtil.getLayout("pd_sdk_dialog_user_center_webview",myContext), null) ;
		mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));
		mRefash_iv = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil
				.getId("pd_webview_refash_iv"));
		mBack2Game_et = (TextView)mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_webview_exit_tv"));
		
		mBack2Game_et.setOnClickListener(new View.OnClickListener() {
   		@Override
   		public void onClick(View v) {
   			mActivity.finish();
   		}
   		});	
		
		initWebView();
		
		mRefash_iv.setOnClickListener(new View.OnClickListener() {
	   		@Override
	   		public void onClick(View v) {
	   			   			
	   			PDFloatWebActivity.this.mWebView.reload();

	   		}
	   		});
	}
	
	// The WebView is emptied and destroyed before the superclass teardown; it exists even when
	// initWebView returned early, since initView assigns it first.
	protected void onDestroy()
	{
		mWebView.removeAllViews();
		mWebView.destroy();
		super.onDestroy();
	}
	
	// Request codes that tell onActivityResult which pending upload callback to answer: the
	// single-Uri one or the Uri-array one.
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
	private ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	
	// Answers the pending callback once and then clears it, so a later result for the same code
	// returns early. A cancelled pick or missing intent gives null on the single-Uri path and an
	// empty array on the array path, so the page's upload request still completes.
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		if(requestCode == FILECHOOSER_RESULTCODE){
			
		        if (null == mUploadMessage) return;
		        Uri result = intent == null || resultCode != RESULT_OK ? null
		                : intent.getData();
		        if(result!=null){
		            String path = ImageFilePath.getPath(this, result);
		            if (!TextUtils.isEmpty(path)) {
		                result = Uri.parse("file:///" + path);
		            }
		        }
		        mUploadMessage.onReceiveValue(result);
		        mUploadMessage = null;
		        
		}else if(requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5){
		        if (null == mUploadMessageForAndroid5) return;
		        Uri result = (intent == null || resultCode != RESULT_OK) ? null:intent.getData();
		        if (result != null) {     
		            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
		        } else {
		            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
		        }
		        mUploadMessageForAndroid5 = null;
		}
		
	}
	
	public WebChromeClient webChromeClient = new WebChromeClient(){

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			
			super.onProgressChanged(view, newProgress);
			
			// At 90 percent or more the refresh icon is shown and enabled; below that, for example
			// at 85, the close drawable is shown and the button is disabled, so a tap cannot
			// reload mid-load.
			if (newProgress >= 90 ) {
				
				mRefash_iv.setEnabled(true);
				mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_refash"));
				
			} else {
				
				mRefash_iv.setEnabled(false);
				mRefash_iv.setImageResource(ResourcesUtil.getDrawable("pd_sdk_webview_close"));
			}
		} 
		
		// These openFileChooser overloads carry no @Override; each ignores acceptType and capture
		// and hands the single-Uri callback to openFileChooserImpl.
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		@SuppressWarnings("unused")
	    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	            openFileChooserImpl(uploadMsg);
	    }

	    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		@SuppressWarnings("unused")
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	        openFileChooserImpl(uploadMsg);
	    }

	    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		@SuppressWarnings("unused")
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	        openFileChooserImpl(uploadMsg);
	    }

		// Returning true tells the WebView the result will arrive through uploadMsg, which
		// onActivityResult later fulfils.
		@SuppressLint("NewApi")
		@Override
	    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
	            onenFileChooseImpleForAndroid(uploadMsg);
	            return true;  
	    }
		 
	 };
	 
	 private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> uploadMsg) {

	        mUploadMessageForAndroid5 = uploadMsg;
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	        i.addCategory(Intent.CATEGORY_OPENABLE);
	        i.setType("image/*");	         
	        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
	        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
	        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
	        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
	 }
	 
	 // Same flow for the single-Uri callback, answered under FILECHOOSER_RESULTCODE.
	 private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
    
		     mUploadMessage = uploadMsg;  
	         Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
	         i.addCategory(Intent.CATEGORY_OPENABLE);  
	         i.setType("image/*");  
	         startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);  
	            
	    }
	    
	
	// The WebView calls these methods from page JavaScript on a thread it owns, not on the main
	// thread.
	public class JSNotify {
		
		@JavascriptInterface
		public void exit(){
			
			mActivity.finish();
		}
		
		
		@JavascriptInterface
		public void openim(){
			
			// Reports success with an empty Bundle to the FAQ callback; this screen stays open.
			PDReflectResult.callBackFAQ(ResultCode.RESULT_CODE_SUCCESS,new Bundle());
		}
		
		/****第三方绑定****/
		@JavascriptInterface
		public void bindQQ(){
			
			// Each bind method finishes this screen and then asks PDManager to start guest binding
			// with the platform in bind_guest_type; mActivity still refers to this finishing
			// activity when bindGuest runs.
			Bundle bindTypeBundle = new Bundle();
		    bindTypeBundle.putString("bind_guest_type", "bind_qq");
		    mActivity.finish();
		    PDManager.getInstance().bindGuest(mActivity, bindTypeBundle); 
		}
		
		@JavascriptInterface
		public void bindWechat(){
			
			Bundle bindTypeBundle = new Bundle();
		    bindTypeBundle.putString("bind_guest_type", "bind_wechat");
		    mActivity.finish();
		    PDManager.getInstance().bindGuest(mActivity, bindTypeBundle); 
		}
		
		@JavascriptInterface
		public void bindWeibo(){
			
			Bundle bindTypeBundle = new Bundle();
		    bindTypeBundle.putString("bind_guest_type", "bind_weibo");
		    mActivity.finish();
		    PDManager.getInstance().bindGuest(mActivity, bindTypeBundle); 
		}
		
		@JavascriptInterface
		public void bindFacebook(){
			
			Bundle bindTypeBundle = new Bundle();
		    bindTypeBundle.putString("bind_guest_type", "bind_fb");
		    mActivity.finish();
		    PDManager.getInstance().bindGuest(mActivity, bindTypeBundle); 
		}
		
		@JavascriptInterface
		public void bindTwitter(){
			
			Bundle bindTypeBundle = new Bundle();
		    bindTypeBundle.putString("bind_guest_type", "bind_twitter");
		    mActivity.finish();
		    PDManager.getInstance().bindGuest(mActivity, bindTypeBundle); 
		}
		
		@JavascriptInterface
		public void bindGoogle(){
			
			Bundle bindTypeBundle = new Bundle();
		    bindTypeBundle.putString("bind_guest_type", "bind_google");
		    mActivity.finish();
		    PDManager.getInstance().bindGuest(mActivity, bindTypeBundle); 
		}
		
		@JavascriptInterface
		public void bindLine(){
			
			Bundle bindTypeBundle = new Bundle();
		    bindTypeBundle.putString("bind_guest_type", "bind_line");
		    mActivity.finish();
		    PDManager.getInstance().bindGuest(mActivity, bindTypeBundle); 
		}
		
		@JavascriptInterface
		public void bindNaver(){
			
			Bundle bindTypeBundle = new Bundle();
		    bindTypeBundle.putString("bind_guest_type", "bind_naver");
		    mActivity.finish();
		    PDManager.getInstance().bindGuest(mActivity, bindTypeBundle); 
		}
		
		@JavascriptInterface
		public void bindVk(){
			
			Bundle bindTypeBundle = new Bundle();
			bindTypeBundle.putString("bind_guest_type", "bind_viki");
			mActivity.finish();
			PDManager.getInstance().bindGuest(mActivity, bindTypeBundle); 
		}
		
		@JavascriptInterface
		public void bindInstagram(){
			
			Bundle bindTypeBundle = new Bundle();
			bindTypeBundle.putString("bind_guest_type", "bind_ins");
			mActivity.finish();
			PDManager.getInstance().bindGuest(mActivity, bindTypeBundle); 
		}
		
		/****自有账户绑定****/
		@JavascriptInterface
		public void onbindMobile(int state,String id_str, String userid, String token){
			
	    	try {
	    		// Any state other than 0 counts as failure: it is logged, no callback is made and
	    		// the screen stays open.
	    		if(state !=0){
	    			PDLog.e("onbindMobile 返回失败！"+state);
	    			return;
	    		}
	    		Bundle callBackBundle = new Bundle();
	    		callBackBundle.putString("token", token);
	    		callBackBundle.putString("userid", userid);
	    			 
	    		// On success, token and userid are reported to the bind callback before the
	    		// account is saved locally.
	    		PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, callBackBundle); 
	    		try {
	    	 	    if(PDDBManager.getInstance()!=null){
	    	 	    	// The login is stored with the cu_acc_type tag, and only when a database
	    	 	    	// manager instance exists.
	    	 	    	PDDBManager.getInstance().login(id_str, token, userid, "ACCOUNT","cu_acc_type");
	    	 	    }
	    		} catch (Exception e) {
	    			// 本地保存失败不影响绑定结果
	    		}
 				mActivity.finish();
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	} 
		}
		
		@JavascriptInterface
		public void onbindEmai(int state,String id_str, String userid,String token){
			
			// Same flow as onbindMobile; only the stored tag differs, em_acc_type.
			try {
	    		if(state !=0){
	    			PDLog.e("onbindEmai 返回失败！"+state);
	    			return;
	    		}
	    		Bundle callBackBundle = new Bundle();
	    		callBackBundle.putString("token", token);
	    		callBackBundle.putString("userid", userid);
	    			 
	    		PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, callBackBundle); 
	    		try {
	    	 	    if(PDDBManager.getInstance()!=null){
	    	 	    	PDDBManager.getInstance().login(id_str, token, userid, "ACCOUNT","em_acc_type");
	    	 	    }
	    		} catch (Exception e) {
	    			// 本地保存失败不影响绑定结果
	    		}
 				mActivity.finish();
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	} 
		}
	}
}
