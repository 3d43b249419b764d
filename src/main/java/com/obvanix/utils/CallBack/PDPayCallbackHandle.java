/*
 * Builds the JSON strings reported back to the app. Each holds "state_code" and "message", plus an
 * optional "data" or "sku" field, and is returned as text.
 */
package com.obvanix.utils.CallBack;

import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDPayCallbackHandle {

	public static String getCommonResult(int code, String msg, String data) {
		JSONObject mResultBean = null;
		try {
			mResultBean = new JSONObject();
			mResultBean.put("state_code", code);
			mResultBean.put("message", msg);
			// Data that looks like a JSON object or array is embedded as structured JSON, and a
			// parse failure falls back to the raw string. So "[1,2]" becomes an array value, while
			// "{oops" stays a string value.
			if (data.startsWith("{")) {
				try {
					mResultBean.put("data", new JSONObject(data));
				} catch (JSONException je) {
					mResultBean.put("data", data);
				}
			} else if (data.startsWith("[")) {
				try {
					mResultBean.put("data", new JSONArray(data));
				} catch (JSONException je) {
					mResultBean.put("data", data);
				}
			} else {
				mResultBean.put("data", data);
			}
		} catch (Exception e) {
			PDLog.e(e);
		}
		return mResultBean.toString();
	}

	public static String getPayResult(int code, String msg) {
		JSONObject mResultBean = null;
		try {
			mResultBean = new JSONObject();
			mResultBean.put("state_code", code);
			mResultBean.put("message", msg);
		} catch (Exception e) {
			PDLog.e(e);
		}
		return mResultBean.toString();
	}

	/**
	 * The third argument is stored under "sku", not "data", and is never parsed.
	 */
	public static String getOOAPPayResult(int code, String msg, String data) {
		JSONObject mResultBean = null;
		try {
			mResultBean = new JSONObject();
			mResultBean.put("state_code", code);
			mResultBean.put("message", msg);
			mResultBean.put("sku", data);
		} catch (Exception e) {
			PDLog.e(e);
		}
		return mResultBean.toString();
	}

}
