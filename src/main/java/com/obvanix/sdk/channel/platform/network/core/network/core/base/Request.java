package com.obvanix.sdk.channel.platform.network.core.network.core.base;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Volley's request with one addition: markers kept aside to be logged after the request has
 * finished (post data, headers, response data).
 */
public abstract class Request<T> extends com.android.volley.Request<T> {
    private final List<String> mLastMarkers = new ArrayList<>();

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public synchronized void addMarkerToLast(String tag) {
        mLastMarkers.add(tag);
    }

    public synchronized List<String> getLastMarkers() {
        return new ArrayList<>(mLastMarkers);
    }
}
