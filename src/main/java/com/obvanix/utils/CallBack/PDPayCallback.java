/*
 * Turns payment outcomes into a JSON string and hands it to one registered OnPDHandleCallback.
 * Each public callBack method gets a numeric code from PDPaymentMessage, looks up that code's
 * message text, builds the JSON with PDPayCallbackHandle and passes it to callBackResult, which
 * debug-logs it and invokes the stored handler.
 */
package com.obvanix.utils.CallBack;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.config.PDPaymentMessage;

/**
 * pay callback
 *
 */
public class PDPayCallback {
	/**
	 * Shared by all calls and must be registered through setHandleCallback before any callBack
	 * method runs, because callBackResult calls it directly.
	 */
	private static OnPDHandleCallback mHandleCallback;

	public static void setHandleCallback(OnPDHandleCallback handleCallback) {
		mHandleCallback = handleCallback;
	}

	private static void callBackResult(String result) {
		PDLog.d("callBackResult = " + result);
		mHandleCallback.onCommonResult(result);
	}

	public static void callBackPay(PDPaymentResultCode resultCode) {
		int code = PDPaymentMessage.getPayCode(resultCode);
		String msg = PDPaymentMessage.getContentByCode(code);
		String result = PDPayCallbackHandle.getPayResult(code, msg);
		callBackResult(result);
	}

	/**
	 * @param sku_id sku reported back with the result
	 */
	public static void callBackOoapCallback(String sku_id) {
		// Unlike the other two routes, this code does not depend on a result code, and the sku is
		// added to the JSON as an extra field.
		int code = PDPaymentMessage.getPayOOapCallbackCode();
		String msg = PDPaymentMessage.getContentByCode(code);
		String result = PDPayCallbackHandle.getOOAPPayResult(code, msg, sku_id);
		callBackResult(result);
	}

	public static void callBackPayOOAP(PDPaymentResultCode resultCode) {
		int code = PDPaymentMessage.getPayOoapCode(resultCode);
		String msg = PDPaymentMessage.getContentByCode(code);
		String result = PDPayCallbackHandle.getPayResult(code, msg);
		callBackResult(result);
	}
}
