/*
 * Shows a survey web page and reports its outcome through PlatformCallbackHandle.callBackQuestion.
 * onCreate first calls initData, which checks the network, the config and the game info. It then
 * calls getURL, which builds the survey address from the game uid, role id, role level, a
 * timestamp and an MD5 sign, and finally inflates the layout and loads that address. The page ends
 * the flow by calling cancel or commit on the script object pdActv, which report FAILED or SUCCESS
 * and finish. Failures during setup or loading go through quitWithFailure.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuestionActivity extends PdPlatformBaseActivity
{
	private PlatformConfig platformConfig;
	private WebView mWebView;
	private Activity mActivity = null;
	private Context mContext = null;
	private boolean mNetWorkStatus = false;
	private String TAG = "QuestionActivity";
	private String mURL = "";
	private ChannelGameInfo mGameInifo;
	/**
	 * Set by quitWithFailure, so several failed setup checks send only one FAILED. cancel, commit
	 * and onBackPressed don't consult it.
	 */
	private boolean mQuestionNotified = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		
		mActivity = this;
		mContext = this;
		
		mActivity.setVisible(false);
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// initData must run before getURL, because getURL reads the platformConfig and mGameInifo
		// that initData sets.
		initData();
		
		getURL();
				
		int question_activity = mContext.getResources().getIdentifier("pd_question_activity", "layout", this.getPackageName());		
		View view = View.inflate(this, question_activity, null);
							
		//初始化界面
		initWebView(view);
		
		this.setContentView(view);
	}
	
	private void getURL()
	{
		
		try {
			// Formats the current time in the default time zone. The same Time string feeds both
			// the sign and the t parameter, so the two always agree.
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
			Date date = new Date();
			String Time = df.format(date);
			
			// The sign input joins the uid, role id, role level, Time and a fixed suffix with no
			// separators, and SignUtils.stringToMD5 hashes it.
			String s = mGameInifo.getGameUid()+ mGameInifo.getRoleId() + mGameInifo.getRoleLevel() + Time + "YOUR_SIGN_SALT";
			String sign = SignUtils.stringToMD5(s);
			
			StringBuffer Buff = new StringBuffer();
			Buff.append(getQuestionHttp());
			// Each of a, r, l, s and t is XORed with its own byte through decode and then
			// URL-encoded twice as UTF-8; k and c are appended as they are. Any exception while
			// building lands in the catch, which reports failure.
			Buff.append("?a=").append(URLEncoder.encode(URLEncoder.encode(decode(mGameInifo.getGameUid(), (byte)120), "UTF-8"), "UTF-8"));
			Buff.append("&r=").append(URLEncoder.encode(URLEncoder.encode(decode(mGameInifo.getRoleId(), (byte)8), "UTF-8"), "UTF-8"));
			Buff.append("&l=").append(URLEncoder.encode(URLEncoder.encode(decode(mGameInifo.getRoleLevel(), (byte)15), "UTF-8"), "UTF-8"));
			Buff.append("&s=").append(URLEncoder.encode(URLEncoder.encode(decode(sign, (byte)64), "UTF-8"), "UTF-8"));
			Buff.append("&t=").append(URLEncoder.encode(URLEncoder.encode(decode(Time, (byte)19), "UTF-8"), "UTF-8"));
			Buff.append("&k=").append(platformConfig.getAppKey());
			Buff.append("&c=").append(platformConfig.getChannelId());					
			mURL = Buff.toString();
		} catch (Exception e) {			
			e.printStackTrace();
			Log.d(TAG, "get url error");
			quitWithFailure();
		}
		
	}
	
	private String getQuestionHttp(){
		String Url=null;
		// A debug mode of 1 uses the channel parameter Question_Http_Url, with a built-in test
		// address when that is missing. Any other value uses the fixed production address.
		int errorcode=platformConfig.getDebugMode();
		if(errorcode==1){
			Url=PlatformConfig.getChannelParam("Question_Http_Url");
			if (Url == null){
				PlatformLog.e("can't get debug question http_url,use default");
				Url="http://test-www.survey-host.example/dispatch/list.html";
			}
		}
		else{
			Url="http://www.survey-host.example/dispatch/list.html";
		}
		return Url;
	}
	
	/**
	 * XORs every UTF-8 byte of str with b, so applying the same b twice restores the bytes. A b of
	 * 0 returns str unchanged, and an encoding error returns null.
	 */
	private String decode(String str, byte b) 
	{
		if(b == 0)
			return str;
				
		try{
		byte[] bytes = str.getBytes("UTF-8");
		
		for (int  i = 0, j = bytes.length; i < j; i++) {
			bytes[i] = (byte)(bytes[i] ^ b);
		}
		
		return new String(bytes);
		}catch(Exception e){
			e.printStackTrace();
			PlatformLog.e("get string utf-8 decode error");
		}
		
		return null;
	}
	
	private void initWebView(View view)
	{			
		//获取控件
		mWebView = (WebView) view.findViewById(mContext.getResources().getIdentifier("pd_question_webView", "id", this.getPackageName()));
				
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);		
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override    
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				PlatformLog.d(TAG, "shouldOverrideUrlLoading:"+url);
	            view.loadUrl(url);
	            return true;  
	        }  
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				PlatformLog.d(TAG, "onPageFinished:"+url);
				super.onPageFinished(view, url);
			}
			
			@Override  
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
				PlatformLog.e(TAG, "onReceivedError errorCode:"+errorCode);
				PlatformLog.e(TAG, "onReceivedError description:"+description);
				PlatformLog.e(TAG, "onReceivedError failingUrl:"+failingUrl);
				
		        // A load error reports FAILED and closes the activity.
		        quitWithFailure();
	        }  
			
			@Override  
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
		        PlatformLog.d(TAG, "onPageStarted:"+url);
				super.onPageStarted(view, url, favicon);
			}
		});
		
		WebSettings wSet = mWebView.getSettings();
		wSet.setJavaScriptEnabled(true);
        wSet.setSupportZoom(false);
        
        this.mWebView.setHorizontalScrollBarEnabled(false);
        
        wSet.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);  
        wSet.setDomStorageEnabled(true);  
        wSet.setDatabaseEnabled(true);  
        wSet.setAppCacheEnabled(true);   
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setBuiltInZoomControls(true);
        
        // Page scripts reach this object as pdActv and can call only its @JavascriptInterface
        // methods, cancel and commit.
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");
        
        
        // The page is loaded last, after the settings and the script object are in place.
        if(mURL != null)
        	mWebView.loadUrl(mURL);
	}
	private void initData()
	{
		// The checks run in this order: network, config, then game info. Each failure goes through
		// quitWithFailure.
		mNetWorkStatus = getNetWorkStatus();
			
		//网络是断开的
		if (!mNetWorkStatus)
		{
			Log.d(TAG, "网络未连接,不做问卷了囧");
			quitWithFailure();
		}
		
		platformConfig = InstanceCore.getConfig();
		if(platformConfig == null)
		{
			Log.d(TAG, "question activity can not get config");
			quitWithFailure();
		}
		
		try {
			mGameInifo = InstanceCore.getGameInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(mGameInifo == null)
		{
			Log.d(TAG, "question activity can not get gameinfo!");
			quitWithFailure();
		}
	}


	   /** 
     * 检测网络是否可用 
     */  
    private boolean getNetWorkStatus() {  
        boolean netWorkState = false;  
        // 援引连接管理器
        ConnectivityManager cwjManager = (ConnectivityManager)mActivity.getApplicationContext().  getSystemService(Context.CONNECTIVITY_SERVICE);  
          
        if(null == cwjManager)
        	return netWorkState;
        
        // Online means at least one network reports CONNECTED. A null manager or an empty list
        // counts as offline.
        NetworkInfo[] networkInfo = cwjManager.getAllNetworkInfo();  
        if(null == networkInfo || networkInfo.length <= 0)
        	return netWorkState;
        
        for(int i=0;i<networkInfo.length;i++){  
            if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED){  
            	netWorkState = true;  
            	break;
            }  
            
        }  
        return netWorkState;  
    }  
	
	/**
	 * Script object for the page. cancel reports FAILED and commit reports SUCCESS, and both then
	 * finish the activity.
	 */
	public class JSNotify
	{
		@JavascriptInterface  
        public void cancel(){  
			//结束掉
			PlatformCallbackHandle.callBackQuestion(Result.FAILED);
			doquit();
	    }  
		
		@JavascriptInterface
        public void commit(){
			PlatformCallbackHandle.callBackQuestion(Result.SUCCESS);
			doquit();
	    }  
	}
	
	@Override
	public void onBackPressed()
	{
		// Back closes the activity through super and reports FAILED without checking
		// mQuestionNotified.
		super.onBackPressed();
		//结束掉
		PlatformCallbackHandle.callBackQuestion(Result.FAILED);
	}
	
	private void quitWithFailure()
	{
		if(!mQuestionNotified)
		{
			mQuestionNotified = true;
			PlatformCallbackHandle.callBackQuestion(Result.FAILED);
		}
		doquit();
	}
	
	private void doquit()
	{
		// mActivity is set to this in onCreate; the null check covers any call made before that.
		if(mActivity != null)
		{
			mActivity.finish();
		}
	}
}
