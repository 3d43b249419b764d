/*
 * Confirms a QR-code scan with the server and then completes the login in two steps, reporting
 * each failure, and the final success, through PDReflectResult.callBackQrCodeLogin.
 * PdhandleqrcodeConfirm stores the context, uuid and custom parameter in static fields and sends
 * the confirm request. When the reply's code is 1, it opens PDSDKMainActivity with content 1011
 * through doQRLoginConfirm. PdhandleqrcodeLogin later reuses those static fields for the login
 * request, so it must run after a confirm call has set them.
 */
package com.obvanix.pd.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.httpResquest.PDQrcodeRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PdQrcode {
	// QrcodeLogin Message
	public static final String PD_QRCODE_CONFIRM_ERROR_MSG = "扫码确认时出错";
	public static final String PD_QRCODE_LOGIN_SUCCESS_MSG = "sdk登陆成功";
	public static final String PD_QRCODE_LOGIN_ERROR_MSG = "sdk登陆确认时出错";

	/**
	 * The context, uuid and custom parameter fields carry one scan's state from
	 * PdhandleqrcodeConfirm to PdhandleqrcodeLogin, and each new confirm call overwrites them.
	 */
	private static Context mContext;
	private static PDQrcodeLoginCallback mPdQrcodeLoginCallback;
	private static String myCustomParams;
	private static String myUuid;
	
	public static void PdhandleqrcodeConfirm(Context mContext, final Bundle bundle) {
		myCustomParams = bundle.getString("customParam");
		myUuid = bundle.getString("uuid");
		PdQrcode.mContext = mContext;

		PDQrcodeRequest.PDQrcodeConfirm(mContext, myUuid, myCustomParams, new PDHttpBase.OnRequestListener<String>() {

			@Override
			public void onSuccess(int code, String result) {
				PDLog.d("result :" + result);
				try {
					JSONObject objJson = new JSONObject(result);
					// Only a code of exactly 1 counts as confirmed. Any other code, a missing code
					// key or unparsable text reaches the failure callback with an empty Bundle.
					if (objJson.getInt("code") == 1) {
						doQRLoginConfirm(PdQrcode.mContext, bundle);
					} else {
						PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
					}
				} catch (Exception e) {
					e.printStackTrace();
					PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed(int code, String message, Object extra) {
				PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
			}
		});
	}
	
	public static void doQRLoginConfirm(Context con, Bundle bundle) {
		try {
			Intent intent = new Intent(con, PDSDKMainActivity.class);
			// The Bundle from the confirm call is reused and changed in place, tagged with content
			// 1011 before it becomes the Intent extras.
			bundle.putInt("content", 1011);
			// Putting each value back with a default turns a missing or null customParam or uuid
			// into an empty string before the extras are copied into the Intent.
			bundle.putString("customParam", bundle.getString("customParam", ""));
			bundle.putString("uuid", bundle.getString("uuid", ""));
			intent.putExtras(bundle);
			con.startActivity(intent);
		} catch (final Exception e) {
			PDLog.e(e);
		}
	}
	
	public static void PdhandleqrcodeLogin() {

		PDQrcodeRequest.PDQrcodeLogin(mContext, myUuid, myCustomParams, new PDHttpBase.OnRequestListener<String>() {

			@Override
			public void onSuccess(int code, String result) {
				PDLog.d("result :" + result);
				try {
					JSONObject objJson = new JSONObject(result);
					// The same rule applies as in the confirm step: a reply code of 1 reports
					// success, while any other code or a parse error reports failure.
					if (objJson.getInt("code") == 1) {
						PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
					} else {
						PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
					}
				} catch (Exception e) {
					e.printStackTrace();
					PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed(int code, String message, Object extra) {
				PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
			}
		});
	}
}
