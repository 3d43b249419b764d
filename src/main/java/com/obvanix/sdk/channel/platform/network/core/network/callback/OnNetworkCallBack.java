/*
 * Receives the outcome of one NetworkCenter request: params holds the final URL and the body sent,
 * status holds the kind, description and response code, and the error path also gets the
 * HandleError.
 */
package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * 网络请求回调，在主线程回调；onHandlerFinish 在结果或错误之后总会调用
 *
 * @param <T> 解析后的结果类型
 * @param <E> 错误信息类型
 */
public interface OnNetworkCallBack<T, E> {

    void onHandlerResult(Object[] params, HandleStatus status, T result);

    void onHandlerError(Object[] params, HandleStatus status, E message, HandleError error);

    void onHandlerFinish(Object[] params, HandleStatus status);
}
