package com.obvanix.sdk.channel.platform.network.core.network.core.listener;

import com.android.volley.Response;

/**
 * 请求结果监听：成功得到解析后的结果，失败得到 VolleyError
 */
public abstract class ResultListener implements Response.Listener<Object>, Response.ErrorListener {
}
