package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.utils.CallBack.PDPayCallbackHandle;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * Builds the JSON result strings handed to OnPDHandleCallback.
 */
public class PDResultHandle {

	public static String getCommonResult(int code, String msg, String data) {
		return PDPayCallbackHandle.getCommonResult(code, msg, data);
	}

	/**
	 * The bundle's string values (token, userid, account_id, nickname) go to the top level.
	 */
	public static String getLoginResult(int code, String msg, Bundle bundle) {
		JSONObject mResultBean = null;
		try {
			mResultBean = new JSONObject();
			mResultBean.put("state_code", code);
			mResultBean.put("message", msg);
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					mResultBean.put(key, bundle.get(key));
				}
			}
		} catch (Exception e) {
			PDLog.e(e);
		}
		return mResultBean.toString();
	}
}
