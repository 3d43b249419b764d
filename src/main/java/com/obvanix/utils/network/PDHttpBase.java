/*
 * Wraps the shared Volley helpers with SDK request building and response handling for several
 * server reply formats. Each method calls listener.onStart synchronously and logs the request. It
 * may add an ecid value for one specific channel, then sends the request and later reports through
 * onSuccess or onFailed; some failure paths also show a popup. Anything thrown while building or
 * enqueuing is caught and reported as NET_ERROR on the calling thread. The status code given to
 * onFailed is either one of this class's constants or the server's info value.
 */
package com.obvanix.utils.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PDHttpBase {

	/**
	 * Reported for any transport error or unexpected exception, not only for an HTTP 404 reply.
	 */
	public static final int NET_ERROR = 404;
	/**
	 * Used only by PDDoPost when the reply cannot be read as the expected JSON.
	 */
	public static final int JSON_ERROR = -2;
	/**
	 * Passed as the status code to every onSuccess call.
	 */
	public static final int NET_SUCCESS = 200;

	/**
	 * 按照不同格式，解析json数据的接口（泛型）
	 * 
	 * 
	 * @param<T>
	 */
	public interface OnRequestListener<T> {
		/**
		 * Each method calls this synchronously, on the caller's thread, before the request is
		 * queued.
		 */
		public void onStart();

		public void onSuccess(int statusCode, T response);

		/**
		 * statusCode is one of this class's constants or the server's info code; errorData is null
		 * except where a server reply was parsed.
		 */
		public void onFailed(int statusCode, String msg, Object errorData);
	}

	/**
	 * 解析json
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param listener
	 */
	public static void PDDoPost(final Context context, String url, Map<String, String> params,
			final OnRequestListener<HttpMoudleBase> listener) {
		// Form post whose reply must carry an int status and an int info; status 1 means success,
		// and any other value is a server-side failure that is reported by its info code along
		// with a popup.
		try {
			listener.onStart();
			PDLog.d("URL:" + url);
			// Adds ecid to the caller's own map, so the map changes for the caller too; this
			// happens only when the channel equals this fixed id and the extra channel id is
			// non-empty.
			if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002")
					&& !TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId())) {
				params.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
			}
			PDLog.d("BODY:" + params.toString());
			AsyncHttpUtils.post(context, url, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						PDLog.d("Response:" + response);
						JSONObject jo = new JSONObject(response);
						HttpMoudleBase mHttpMoudleBase = new HttpMoudleBase();
						mHttpMoudleBase.setStatus(jo.getInt("status"));
						// getInt throws if info is missing or not a number, which sends the reply
						// to the JSON_ERROR branch even when status is 1.
						mHttpMoudleBase.setInfo(jo.getInt("info"));
						try {
							// A missing or non-object data field is not an error; data becomes a
							// one-space string instead.
							mHttpMoudleBase.setData(jo.getJSONObject("data"));
						} catch (Exception e) {
							mHttpMoudleBase.setData(" ");
						}
						// Example: {"status":0,"info":7} shows a popup with the text mapped from
						// 7, then calls onFailed(7, that text, " ").
						if (mHttpMoudleBase.getStatus() == 1) {
							listener.onSuccess(NET_SUCCESS, mHttpMoudleBase);
						} else {
							// 弹框
							PDPopMsg.showMsg(context,
									PDStringUtils.getServerReturnCode(mHttpMoudleBase.getInfo(), context));
							listener.onFailed(mHttpMoudleBase.getInfo(),
									PDStringUtils.getServerReturnCode(mHttpMoudleBase.getInfo(), context),
									mHttpMoudleBase.getData());
							PDLog.e(mHttpMoudleBase.getInfo());
						}
					} catch (Exception e) {
						// Any exception raised while reading the reply lands here, including one
						// thrown by the listener's own onSuccess or onFailed.
						listener.onFailed(JSON_ERROR, "解析Json异常", null);
						PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("ServerCode_512521228")));
						PDLog.e(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PDLog.e(error);
					listener.onFailed(NET_ERROR, error.toString(), null);
					PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
				}
			});
		} catch (Exception e) {
			// Catches failures that happen before the request is queued, such as a null params map
			// making params.toString throw, and reports them as NET_ERROR with a popup.
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
		}
	}

	/**
	 * 解析String字符串
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param listener
	 */
	public static void PDDoStringPost(final Context context, String url, Map<String, String> params,
			final OnRequestListener<String> listener) {
		// Passes the raw reply text to onSuccess without parsing or checking it, and adds no ecid.
		try {
			listener.onStart();
			PDLog.d("URL:" + url);
			PDLog.d("BODY:" + params.toString());
			AsyncHttpUtils.post(context, url, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					listener.onSuccess(NET_SUCCESS, response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PDLog.e(error);
					listener.onFailed(NET_ERROR, error.toString(), null);
					PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
				}
			});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));

		}
	}

	/**
	 * Get获取数据,接口URL格式：action=message
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param listener
	 */
	public static void PDDoGet(final Context context, String url, Map<String, Object> params,
			final OnRequestListener<String> listener) {
		// GET whose reply must be JSON with an int success field equal to 1 and a data array.
		// Unlike the post methods, it shows no popup on any failure.
		try {
			listener.onStart();
			// Builds base?action=message&k=v... in the map's iteration order; values are
			// URL-encoded as UTF-8 but keys are appended as they are. Example: base u and {uid: 7,
			// name: "a b"} give u?action=message&uid=7&name=a+b when the map iterates in that
			// order.
			StringBuilder urlSb = new StringBuilder(url);
			urlSb.append("?");
			urlSb.append("action=message");
			// As in PDDoPost, ecid is added to the caller's map before the map is turned into
			// query parameters.
			if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002")
					&& !TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId())) {
				params.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
			}
			Iterator iter = params.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				urlSb.append("&");
				urlSb.append(key);
				urlSb.append("=");
				// String.valueOf turns a null value into the text null.
				urlSb.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}
			PDLog.d("URL:" + urlSb.toString());
			AsyncHttpUtils.get(context, urlSb.toString(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						PDLog.d("Response:" + response);
						JSONObject jo = new JSONObject(response);
						// The data array's text form, not the whole reply, is what onSuccess
						// receives.
						if (jo.getInt("success") == 1) {
							String data = jo.getJSONArray("data").toString();
							listener.onSuccess(NET_SUCCESS, data);
						} else {
							// A reply that parses but has success other than 1 is reported with
							// NET_SUCCESS as its code, unlike the other failure paths.
							listener.onFailed(NET_SUCCESS, "请求解析失败", null);
						}
					} catch (Exception e) {
						listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
						PDLog.e(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PDLog.e(error);
					listener.onFailed(NET_ERROR, error.toString(), null);
				}
			});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
		}
	}

	/**
	 * 检查网络连通性，无数据返回
	 * 
	 * @param context
	 * @param url
	 * @param listener
	 */
	public static void PDDoTestConnect(final Context context, String url, final OnRequestListener<HttpMoudleBase> listener) {
		// Posts with no form parameters and treats any reply at all as success, passing null as
		// the response; only a transport error fails, and no popup is shown.
		try {
			listener.onStart();
			PDLog.d("URL:" + url);
			AsyncHttpUtils.post(context, url, null, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					listener.onSuccess(NET_SUCCESS, null);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listener.onFailed(NET_ERROR, error.toString(), null);
				}
			});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
		}
	}

	/**
	 * 不同包装格式的json数据解析
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param listener
	 */
	public static void PDDoNormalPost(final Context context, String url, Map<String, String> params,
			final OnRequestListener<JSONObject> listener) {
		try {
			listener.onStart();
			PDLog.d("URL:" + url);
			PDLog.d("BODY:" + params.toString());
			// ecid is added after the body is logged, so the logged body does not show it.
			if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002")
					&& !TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId())) {
				params.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
			}
			// utf8post always decodes the reply as UTF-8; any JSON object counts as success
			// without a status check, and only text that cannot be parsed fails.
			AsyncHttpUtils.utf8post(context, url, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						PDLog.d("Response:" + response);
						JSONObject jo = new JSONObject(response);
						listener.onSuccess(NET_SUCCESS, jo);
					} catch (Exception e) {
						listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
						PDPopMsg.showMsg(context,
								context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
						PDLog.e(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PDLog.e(error);
					listener.onFailed(NET_ERROR, error.toString(), null);
					PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
				}
			});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
			PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
		}
	}

	/**
	 * 支付传json对象
	 * 
	 * @param context
	 * @param url
	 * @param listener
	 */
	public static void PDDoPostBilling(final Context context, String url, JSONObject requestParams,
			final OnRequestListener<HttpMoudleBase> listener) {
		try {
			listener.onStart();
			PDLog.d("URL:" + url);
			PDLog.d("BODY:" + requestParams.toString());
			// Builds the full header set for postJson: the app key, a fixed tag, the channel id
			// under two names, the Android OS release as clientVersion, debug as 1 or 0, a sign
			// value from getMd5Digest of the app key, and a JSON content type.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("app_key", PDAppInfoUtils.getInstance().getPDAppKey());
			headers.put("tag", "654321");
			headers.put("channel_id", PDAppInfoUtils.getInstance().getPDChannelId());
			headers.put("media_channel_id", PDAppInfoUtils.getInstance().getPDChannelId());
			headers.put("clientVersion", android.os.Build.VERSION.RELEASE);
			headers.put("debug", PDAppInfoUtils.getInstance().getPDDebugFlag() ? "1" : "0");

			headers.put("sign", PDEncryptionUtils.getMd5Digest(PDAppInfoUtils.getInstance().getPDAppKey()));
			headers.put("Content-Type", "application/json");
			if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002")
					&& !TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId())) {
				// Here ecid travels as a header rather than in the body.
				headers.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
			}
			// postJson gives this request a 15 second timeout and no retries.
			AsyncHttpUtils.postJson(context, url, requestParams, headers, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						PDLog.d("Response:" + response);
						HttpMoudleBase baseData = new HttpMoudleBase();
						// status is required and info is optional: getInt throws on a missing
						// status, while optInt gives 0 for a missing info.
						baseData.setStatus(response.getInt("status"));
						baseData.setInfo(response.optInt("info"));
						if (baseData.getStatus() == 1) {
							listener.onSuccess(NET_SUCCESS, baseData);
						} else {
							PDPopMsg.showMsg(context,
									PDStringUtils.getServerReturnCode(baseData.getInfo(), context));
							// Data is never set on baseData here, so errorData carries no part of
							// the reply.
							listener.onFailed(baseData.getInfo(),
									PDStringUtils.getServerReturnCode(baseData.getInfo(), context),
									baseData.getData());
							PDLog.e(baseData.getInfo());
						}
					} catch (Exception e) {
						listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
						PDLog.e(e);
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					PDLog.e(error);
					listener.onFailed(NET_ERROR, error.toString(), null);
				}
			});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
		}
	}

	/**
	 * 传json对象
	 * 
	 * @param context
	 * @param url
	 * @param listener
	 */
	public static void PDDoPostWithJsonObj(final Context context, String url, JSONObject requestParams,
			final OnRequestListener<JSONObject> listener) {
		try {
			listener.onStart();
			PDLog.d("URL:" + url);
			Log.d("PDSDK Log", "BODY:" + requestParams.toString());
			// Same headers as PDDoPostBilling; this method also logs them through
			// android.util.Log.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("app_key", PDAppInfoUtils.getInstance().getPDAppKey());
			headers.put("tag", "654321");
			headers.put("channel_id", PDAppInfoUtils.getInstance().getPDChannelId());
			headers.put("media_channel_id", PDAppInfoUtils.getInstance().getPDChannelId());
			headers.put("clientVersion", android.os.Build.VERSION.RELEASE);
			headers.put("debug", PDAppInfoUtils.getInstance().getPDDebugFlag() ? "1" : "0");

			headers.put("sign", PDEncryptionUtils.getMd5Digest(PDAppInfoUtils.getInstance().getPDAppKey()));
			headers.put("Content-Type", "application/json");
			if (PDAppInfoUtils.getInstance().getPDChannelId().equals("1000000002")
					&& !TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPDExChannelId())) {
				headers.put("ecid", PDAppInfoUtils.getInstance().getPDExChannelId());
			}
			Log.d("PDSDK Log","header :"+headers.toString());
			AsyncHttpUtils.postJson(context, url, requestParams, headers, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						PDLog.d("Response:" + response);
						HttpMoudleBase baseData = new HttpMoudleBase();
						// Status is taken from code if present, else from status, else 0. Example:
						// {"code":1,"status":0} is treated as success because code wins.
						if (response.has("code")) {
							baseData.setStatus(response.getInt("code"));
						} else if (response.has("status")) {
							baseData.setStatus(response.getInt("status"));
						} else {
							baseData.setStatus(0);
						}
						baseData.setInfo(response.optInt("info"));
						// Status 2 fails with its own fixed message and code 2; status 1 passes
						// the whole raw reply, not baseData, to onSuccess; any other value fails
						// with the info code. None of these paths shows a popup.
						if (baseData.getStatus() == 2) {
							listener.onFailed(baseData.getStatus(), "该商品不支持海外地区", baseData.getData());
						} else if (baseData.getStatus() == 1) {
							listener.onSuccess(NET_SUCCESS, response);
						} else {
							listener.onFailed(baseData.getInfo(),
									PDStringUtils.getServerReturnCode(baseData.getInfo(), context),
									baseData.getData());
							PDLog.e(baseData.getInfo());
						}
					} catch (Exception e) {
						listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
						PDLog.e(e);
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					PDLog.e(error);
					listener.onFailed(NET_ERROR, error.toString(), null);
				}
			});
		} catch (Exception e) {
			PDLog.e(e);
			listener.onFailed(NET_ERROR, "请求失败请稍后再试", null);
		}
	}

}
