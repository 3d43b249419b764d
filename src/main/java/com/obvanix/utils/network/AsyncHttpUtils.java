/*
 * Sends HTTP requests through one Volley request queue that every method shares and that is
 * created lazily on first use. Each public method builds a GET, form POST or JSON POST request
 * around the caller's listeners, enqueues it and returns at once. Volley later hands the response
 * to the listener or the failure to the error listener. The POST variants differ in timeout and
 * retry settings and in how the response bytes are decoded.
 */
package com.obvanix.utils.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class AsyncHttpUtils {
	/**
	 * Shared by every call and every caller; it is built from the application context so the queue
	 * does not keep a short-lived Activity alive.
	 */
	private static RequestQueue queue;

	/**
	 * Synchronized so that two threads calling at once cannot both see null and each create a
	 * queue.
	 */
	private static synchronized RequestQueue getQueue(Context context) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}

	/**
	 * 利用开源库Volley进行get请求,请求成功返回String
	 * 
	 * @param context
	 * @param url
	 * @param listener
	 * @param errorListener
	 */
	public static void get(final Context context, final String url, final Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		queue = getQueue(context);
		// No retry policy is set here, so Volley's default applies.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listener, errorListener);
		queue.add(stringRequest);
	}

	/**
	 * 利用开源库Volley进行Post请求,请求成功返回JSONObject对象
	 * 
	 * @param context
	 * @param params
	 * @param listener
	 * @param errorListener
	 * @throws Exception
	 */
	public static void postJson(final Context context, final String url, JSONObject params,
			final Map<String, String> headers, final Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) throws Exception {
		try {
			queue = getQueue(context);
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, params, listener,
					errorListener) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// The caller's map is returned as the request headers in place of Volley's
					// empty default.
					return headers;
				}
			};
			// A 15000 ms timeout with zero retries means a slow or failed JSON post is reported
			// once rather than sent again.
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(jsonObjRequest);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 利用开源库Volley进行Post请求,请求成功返回String字符串
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param listener
	 * @param errorListener
	 * @throws Exception
	 */
	public static void post(final Context context, String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception {
		try {
			queue = getQueue(context);
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
				// Volley form-encodes this map as the request body; a null or empty map sends no
				// body.
				protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
					return params;
				};
			};
			// A 4000 ms initial timeout with Volley's default retry count, so a form post may be
			// sent again after a timeout.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(stringRequest);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 利用开源库Volley进行Post请求,请求成功返回String字符串
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param listener
	 * @param errorListener
	 * @throws Exception
	 */
	public static void utf8post(final Context context, String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception {
		try {
			queue = getQueue(context);
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
				protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
					return params;
				}

				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					String parsed;
					try {
						parsed = new String(response.data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// Reached only if the platform lacks UTF-8; the platform default charset
						// is then used.
						parsed = new String(response.data);
					}
					return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				}

			};
			queue.add(stringRequest);
		} catch (Exception e) {
			throw e;
		}
	}

}
