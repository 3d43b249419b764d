/*
 * Keeps one process-wide PDFloatWindow in static fields and routes show, hide and bubble calls to
 * it. The show methods create the window lazily and record the activity, which the bubble, tip and
 * request methods require; until then those methods log and do nothing. CheckPopWinows posts user
 * and device parameters to the server and passes the first entry of the JSON array reply to
 * callPopWinows.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.httpResquest.PDUserCenterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDFloatWindowsManger {
	
	private static PDFloatWindow myPDFloatWindows;
	private static Activity mActivity;
	
	/**
	 * Creates the window only if none exists; a later call with another activity keeps the first
	 * window.
	 */
	public static void initFloatWindow(final Activity activity) {
		
		if (myPDFloatWindows == null) {
			myPDFloatWindows = new PDFloatWindow(activity);
		}
	}
	
	
	/**
	 * isHide takes effect only when this call creates the window; later calls reuse the existing
	 * one and ignore it.
	 */
	public static void showFloatWindow(Activity cur_activity,int isHide) {
		
		try {
			if (null == cur_activity) {
				PDLog.e("showFloatWindow activity is null,please check");
				return;
			}
			
			if (myPDFloatWindows == null) {
 				myPDFloatWindows = new PDFloatWindow(cur_activity,isHide);
			}	
			// The last activity shown on is remembered for the bubble, tip and request methods.
			mActivity = cur_activity;
			myPDFloatWindows.showFloatWindows(cur_activity);

			
		} catch (Exception e) {
			e.printStackTrace();
			PDLog.e(e);
		}
	}
	
	
	public static void showFloatWindow(Activity cur_activity) {
		
		try {
			
			if (null == cur_activity) {
				PDLog.e("showFloatWindow activity is null,please check");
				return;
			}
			
			if (myPDFloatWindows == null) {
 				myPDFloatWindows = new PDFloatWindow(cur_activity);
			}
			mActivity = cur_activity;
			
			myPDFloatWindows.showFloatWindows(cur_activity);

			
		} catch (Exception e) {
			e.printStackTrace();
			PDLog.e(e);
		}
	}
	
	
	/**
	 * Creates a window when none exists, like the show methods, but does not update mActivity.
	 */
	public static void hideFloatWindow(Activity cur_activity) {
		
		try {
			
			if (myPDFloatWindows == null) {
 				myPDFloatWindows = new PDFloatWindow(cur_activity);
			}
			
			myPDFloatWindows.hideFloatWindow(cur_activity);
			
		} catch (Exception e) {
			e.printStackTrace();
			PDLog.e(e);
		}
	}
	
	public static void callPopWinows(String content,Boolean isforce) {
		if(mActivity == null || myPDFloatWindows == null) {
			PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
			return ;
		}
		// Null or empty content shows the tip point instead of a bubble; otherwise the bubble is
		// shown with isforce.
		if(TextUtils.isEmpty(content)) {
			myPDFloatWindows.callTipsPoint();
		} else {
			myPDFloatWindows.callPopWinows(content, isforce);
		}
		
	}
	
	public static void hideTipsPoint() {
		if(mActivity == null || myPDFloatWindows == null) {
			PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
			return ;
		}
		myPDFloatWindows.hideTipsPoint();
	}
	
	
	public static void callTipsPoint() {
		if(mActivity == null || myPDFloatWindows == null) {
			PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
			return ;
		}
		myPDFloatWindows.callTipsPoint();
		
	}
	
	
	public static void  CheckPopWinows () {
		 
         Map<String, Object> parmas = new HashMap<String, Object>();
         
         PDGanmeInfo mGameInfo = PDManager.getInstance().getPdGameInfo();
 		 parmas.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
 		 // Without a recorded activity no request is sent.
 		 if (null == mActivity) {
 			PDLog.e("CheckPopWinows mactivity is null ,please check !");
 			return ;
 		 }
 		
 		parmas.put("deviceid", SystemUtils.getDeviceId(mActivity));
		parmas.put("channelid", PDManager.getInstance().getPdInfo().getChannelId());
		parmas.put("userid", mGameInfo.getGameUid());
		parmas.put("token", mGameInfo.getToken());
		parmas.put("serverid",mGameInfo.getServerId());
		
		PDUserCenterRequest.PDCheckUserPopMsg(mActivity, parmas, new PDHttpBase.OnRequestListener<String>() {

			@Override
			public void onSuccess(int flag, String response) {
				 HandJsonRes(response);
			}

			// Failures are ignored, so no bubble appears.
			@Override
			public void onFailed(int flag, String error, Object response) {
			}

			@Override
			public void onStart() {
				 
			}
		});
	}
	
	
	/**
	 * Expects a JSON array and uses only element 0: a reply such as
	 * [{"message":"hi","isforceshow":true}] shows "hi" with isforce true. A missing key or a reply
	 * that is not an array throws, and the exception is only printed.
	 */
	private static void HandJsonRes(String result) {
		try {
			JSONArray returnData = new JSONArray(result);
			if (returnData.length() > 0) {
				JSONObject jsonObject = returnData
						.getJSONObject(0);

				String message = jsonObject.getString("message");
				Boolean isforce = jsonObject.getBoolean("isforceshow");
				 
				callPopWinows(message,isforce) ;

			} else {
			    PDLog.d("用户查询礼包接口数据为空,不展示");
			}
			
		} catch (Exception e) {
	 		e.printStackTrace();
		}
	}
	
	
}
