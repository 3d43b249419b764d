/*
 * A Volley-style request that sends an optional UTF-8 string body, builds headers through the
 * RequestParams' header provider, and turns the raw response into a result object with the params'
 * ResultParser on the worker thread. The constructors record creation markers with the method name
 * and time. parseNetworkResponse logs headers and data as markers, syncs ServerDate from the Date
 * header, and succeeds only when the parser returns a non-null bean. deliverResponse and
 * deliverError stamp the completion time on the RequestParams. Header building and parsing lock on
 * the particular object or the parser, so shared instances serve one request at a time.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.request;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.core.RequestParams;
import com.obvanix.sdk.channel.platform.network.core.network.core.ServerDate;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obvanix.sdk.channel.platform.network.core.network.core.listener.ResultListener;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class BeanRequest extends Request {
    /**
     * Shared by every request; formatTime locks on it because SimpleDateFormat keeps mutable state
     * between calls.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Resolves to "application/json; charset=utf-8", the type used whenever no content type has
     * been set.
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private Response.Listener<Object> mListener;
    private String mRequestBody;
    private RequestParams mRequestParams;
    /**
     * When non-null, it is handed to the header provider in place of mRequestBody.
     */
    private String signData;
    private String contentType;

    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    public BeanRequest(String url, RequestParams params, ResultListener listener) {
        // GET with no body.
        this(Method.GET, url, params, listener);
    }

    public BeanRequest(String url, String requestBody, RequestParams params, ResultListener listener) {
        // POST with the given body.
        this(Method.POST, url, requestBody, params, listener);
    }

    public BeanRequest(int method, String url, RequestParams params, ResultListener listener) {
        this(method, url, null, params, listener);
    }

    /**
     * params must be non-null: the creation markers below read its description, and later steps
     * read its particular object and parser.
     */
    public BeanRequest(int method, String url, String requestBody, RequestParams params, ResultListener listener) {
        super(method, url, listener);
        this.mListener = listener;
        this.mRequestBody = requestBody;
        this.mRequestParams = params;

        String methodString = "UnKnow";
        switch (method) {
            case Method.POST:
                methodString = "POST";
                // Only POST records its body in a marker.
                addMarkerToLast("PostData=" + mRequestBody);
                break;
            case Method.GET:
                methodString = "GET";
                break;
            case Method.DEPRECATED_GET_OR_POST:
                methodString = "DEPRECATED_GET_OR_POST";
                break;
            case Method.DELETE:
                methodString = "DELETE";
                break;
            case Method.PUT:
                methodString = "PUT";
                break;
            case Method.HEAD:
                methodString = "HEAD";
                break;
            case Method.TRACE:
                methodString = "TRACE";
                break;
            case Method.PATCH:
                methodString = "PATCH";
                break;
            case Method.OPTIONS:
                methodString = "OPTIONS";
                break;
            default:
                break;
        }
        addMarker("create-request:" + mRequestParams.getDescription() + "  Method:" + methodString);
        addMarker("create-request:Time=" + formatTime(System.currentTimeMillis()));
    }

    private static String formatTime(long time) {
        synchronized (dateFormat) {
            return dateFormat.format(new Date(time));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // The completion time is stored first, so the marker below formats exactly that instant.
        mRequestParams.setCompleteTime(System.currentTimeMillis());
        addMarker("complete-request:Time=" + formatTime(mRequestParams.getCompleteTime()));
        PlatformLog.i(getUrl());
        // getHeaders runs the header provider again and adds another headers marker; any exception
        // here only prints a stack trace, and delivery to the listener still goes ahead.
        try {
            PlatformLog.i(getHeaders().toString());
            if (null != getBody())
                PlatformLog.i(new String(getBody()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlatformLog.i(response.toString());
        // mListener is the ResultListener passed to the constructor.
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The completion time is set only after super.deliverError returns.
        super.deliverError(error);
        mRequestParams.setCompleteTime(System.currentTimeMillis());
        addMarker("complete-request:Time=" + formatTime(mRequestParams.getCompleteTime()));
    }

    public void setSignData(String data) {
        signData = data;
    }


    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String getPostBodyContentType() {
        // The older post-body methods delegate to getBodyContentType and getBody, so both paths
        // report the same type and bytes.
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    @Override
    public String getBodyContentType() {
        return contentType == null ? PROTOCOL_CONTENT_TYPE : contentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = null;

        // Locks on the particular object so a header provider shared through it builds headers for
        // one request at a time; the signing input is signData if set, otherwise the raw body
        // string.
        synchronized (mRequestParams.getParticular()) {
            headers = (mRequestParams.getRequestHeaders() == null) ?
                    null : mRequestParams.getRequestHeaders().getHeaders(
                    mRequestParams.getParticular(),
                    mRequestParams.getDescription(),
                    (signData == null) ? mRequestBody : signData);
        }

        addMarkerToLast("Request Headers=" + buildHeaders(headers));

        // With no header provider, an empty map is returned rather than null.
        return (headers == null) ? Collections.<String, String>emptyMap() : headers;
    }


    @Override
    public byte[] getBody() {
        try {
            // Returns null when the request has no body.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to getTag the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
            return null;
        }
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {

            addMarkerToLast("Response Headers=" + buildHeaders(response.headers));

            addMarkerToLast("Response Data:\n" + new String(response.data) + '\n');

            // Decodes with the charset named in the response headers, falling back to utf-8; the
            // marker above uses the platform default charset instead.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
            // ServerDate is synced only when the response carries a Date header.
            String serverDate = response.headers.get("Date");
            if (serverDate != null) {
                ServerDate.getInstance().syncServerDate(this, serverDate);
            }

            ResultParser parser = mRequestParams.getResultParser();
            Object resultBean = null;
            // Locks on the parser so a parser shared by several requests handles one response at a
            // time.
            synchronized (parser) {
                resultBean = parser.parserResultInWorkThread(mRequestParams.getParticular(), mRequestParams.getDescription(), jsonString);
            }

            // A null bean is turned into a ParseError, so the error path runs instead of
            // deliverResponse.
            if (resultBean == null) {
                addMarker("network-parse-bean-result:Error Result is NULL");
                return Response.error(new ParseError(new Throwable("Error Result is NULL")));
            }

            return Response.success(resultBean, cache);

        } catch (ParseError e) {
            return Response.error(e);
        } catch (UnsupportedEncodingException e) {
            addMarker("network-parse:UnsupportedEncodingException");
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Joins the headers as [key=value] blocks in the map's iteration order, e.g. A=1 and B=2 give
     * "[A=1][B=2]"; a null map gives "NULL".
     */
    private String buildHeaders(Map<String, String> headers) {
        if (headers != null) {
            StringBuilder builder = new StringBuilder();
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                builder.append("[");
                builder.append(key + "=" + headers.get(key).toString());
                builder.append("]");
            }
            return builder.toString();
        }
        return "NULL";
    }
}
