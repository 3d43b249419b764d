/*
 * Receives NetworkCenter's ERROR_ codes through the HandleError built for each failed request.
 */
package com.obvanix.sdk.channel.platform.network.core.network.Interface;

/**
 * 错误码转换为提示信息与日志
 */
public interface ErrorParsable {
    String errorMessageParser(Object particular, String description, int errorCode);

    String errorLogParser(Object particular, String description, int errorCode);
}
