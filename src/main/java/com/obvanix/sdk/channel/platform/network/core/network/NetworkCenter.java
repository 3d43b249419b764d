/*
 * Runs every platform HTTP request through one Volley queue. initialize must come first: it stores
 * the header supplier, result parser and error parser and builds the queue; before that, execute
 * logs and drops requests. execute turns a NetworkBuilder into a BeanRequest and wraps the
 * caller's callback in a listener that builds HandleStatus and HandleError. Volley's default
 * delivery posts listener calls to the main thread, so the callback runs there, and
 * onHandlerFinish follows both the result call and the error call.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.RequestParams;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.listener.ResultListener;
import com.obvanix.sdk.channel.platform.network.core.network.core.request.BeanRequest;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络中心：持有请求队列，执行 NetworkBuilder 描述的请求，把结果交回 OnNetworkCallBack（主线程）
 */
public class NetworkCenter {
    /**
     * Codes handed to ErrorParsable; getErrorCode picks one from the class of the VolleyError.
     */
    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_TIMEOUT = 1001;
    public static final int ERROR_NO_CONNECTION = 1002;
    public static final int ERROR_SERVER = 1003;
    public static final int ERROR_PARSE = 1004;
    public static final int ERROR_AUTH = 1005;

    /**
     * With the zero-retry policy set in execute, a stalled request fails with TimeoutError after
     * about this long.
     */
    private static final int TIMEOUT_MS = 15000;

    private static final NetworkCenter instance = new NetworkCenter();

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private RequestHeaders mRequestHeaders;
    private ResultParser mResultParser;
    private ErrorParsable mErrorParsable;
    private boolean mDebug = false;

    private NetworkCenter() {
    }

    public static NetworkCenter getInstance() {
        return instance;
    }

    /**
     * Can be called again: requests built afterwards use the new suppliers, while queued ones keep
     * the RequestParams they were built with.
     */
    public synchronized void initialize(Context context, RequestHeaders requestHeaders, ResultParser resultParser, ErrorParsable errorParsable) {
        mRequestHeaders = requestHeaders;
        mResultParser = resultParser;
        mErrorParsable = errorParsable;
        // A new initialization (a new application context) replaces the queue of the previous one.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        // Built from Volley's parts (HttpURLConnection stack) rather than Volley.newRequestQueue,
        // whose legacy branch needs the Apache HttpClient that newer Android versions lack.
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
        // Holds at most 20 bitmaps, since LruCache counts each entry as 1 unless sizeOf is
        // overridden.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * VolleyLog settings are static, so this changes Volley logging for the whole process.
     */
    public void configNetwork(boolean debug, String tag) {
        mDebug = debug;
        VolleyLog.setTag(tag);
        VolleyLog.DEBUG = debug;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Queues the request and returns at once, or returns null when not initialized; the returned
     * request can be cancelled on its own.
     */
    public Request execute(NetworkBuilder builder) {
        if (mRequestQueue == null) {
            PlatformLog.e("NetworkCenter is not initialized, request dropped: " + builder.getUrl());
            return null;
        }
        final Object particular = builder.getParticular();
        final String description = String.valueOf(particular);
        final OnNetworkCallBack callBack = builder.getCallBack();
        final String url = spellUrl(builder.getUrl(), builder.getSpellParams());

        // The unencrypted body is the default and a non-null post body replaces it; with neither,
        // body stays null and the body-less constructor is used.
        String body = builder.getNoEncrptyBody();
        if (builder.getPostBody() != null) {
            body = builder.getPostBody();
            // Only the post body is converted, and only in key mode; the resulting bytes are read
            // back as UTF-8 text.
            if (UrlParser.getPdKeyMode() == UrlParser.PD_KEY_MODE_ON) {
                body = new String(FWLUtil.getEncrptCodeString(body), StandardCharsets.UTF_8);
            }
        }
        // Echoed to the callback as {URL with query parameters, body actually sent}.
        final Object[] params = new Object[]{url, body};
        RequestParams requestParams = new RequestParams(particular, description, mRequestHeaders, mResultParser);
        // One-slot holder that lets the listener, built before the request, reach it for logging;
        // it is filled before queuing, so it is set when a response arrives.
        final BeanRequest[] sent = new BeanRequest[1];

        ResultListener listener = new ResultListener() {
            @Override
            public void onResponse(Object response) {
                logLastMarkers(description, sent[0]);
                // Success always reports 200, whatever the real status.
                HandleStatus status = new HandleStatus(particular, description, 200);
                if (callBack != null) {
                    callBack.onHandlerResult(params, status, response);
                    callBack.onHandlerFinish(params, status);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                logLastMarkers(description, sent[0]);
                // 0 when there is no HTTP response, as after a timeout or a lost connection.
                int responseCode = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
                HandleError handleError = new HandleError(particular, description, mErrorParsable,
                        getErrorCode(error), responseCode, false);
                PlatformLog.e(description + " " + handleError.getErrorLog() + " " + url);
                HandleStatus status = new HandleStatus(particular, description, responseCode);
                if (callBack != null) {
                    callBack.onHandlerError(params, status, handleError.getErrorMessage(), handleError);
                    callBack.onHandlerFinish(params, status);
                }
            }
        };

        BeanRequest request = (body == null)
                ? new BeanRequest(url, requestParams, listener)
                : new BeanRequest(url, body, requestParams, listener);
        // Signing uses the post body before conversion; an unencrypted body gets no sign data
        // here.
        if (builder.getPostBody() != null) {
            request.setSignData(builder.getPostBody());
        }
        if (builder.getContentType() != null) {
            request.setContentType(builder.getContentType());
        }
        // Lets cancelRequest(callBack) cancel every request sharing this callback object; Volley
        // matches tags by identity and delivers nothing for cancelled requests, so onHandlerFinish
        // does not run for them either.
        request.setTag(callBack);
        // Skips the disk cache both ways, so each call reaches the server.
        request.setShouldCache(false);
        // No retries: the first failure or timeout is reported; the backoff multiplier has no
        // effect.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        sent[0] = request;
        mRequestQueue.add(request);
        return request;
    }

    public void cancelRequest(OnNetworkCallBack callBack) {
        if (mRequestQueue != null && callBack != null) {
            mRequestQueue.cancelAll(callBack);
        }
    }

    public void cancelRequest(Request request) {
        if (request != null) {
            request.cancel();
        }
    }

    private void logLastMarkers(String description, BeanRequest request) {
        if (mDebug && request != null) {
            for (Object marker : request.getLastMarkers()) {
                PlatformLog.d(description, String.valueOf(marker));
            }
        }
    }

    /**
     * Example: url "/pay?x=1" with {id: "a b"} gives "/pay?x=1&id=a+b"; URLEncoder turns the space
     * into +, a null value becomes the text null, and pairs follow the map's iteration order.
     */
    private static String spellUrl(String url, Map<String, Object> spellParams) {
        if (spellParams == null || spellParams.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, Object> entry : spellParams.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            try {
                builder.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
            } catch (Exception e) {
                PlatformLog.e(e);
            }
        }
        return builder.toString();
    }

    /**
     * Any type not listed, such as a plain NetworkError, gives ERROR_UNKNOWN (1000).
     */
    private static int getErrorCode(VolleyError error) {
        if (error instanceof TimeoutError) {
            return ERROR_TIMEOUT;
        } else if (error instanceof NoConnectionError) {
            return ERROR_NO_CONNECTION;
        } else if (error instanceof AuthFailureError) {
            return ERROR_AUTH;
        } else if (error instanceof ServerError) {
            return ERROR_SERVER;
        } else if (error instanceof ParseError) {
            return ERROR_PARSE;
        }
        return ERROR_UNKNOWN;
    }
}
