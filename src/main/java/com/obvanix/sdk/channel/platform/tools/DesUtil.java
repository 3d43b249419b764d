/*
 * Adds to the shared DES helper a step for server responses, applied only in key mode.
 */
package com.obvanix.sdk.channel.platform.tools;

import com.obvanix.sdk.channel.platform.network.UrlParser;

import java.nio.charset.StandardCharsets;

/**
 * 平台的 DES 工具（与 utils.PDUtils.DesUtil 相同），另加服务器返回数据的处理
 */
public class DesUtil extends com.obvanix.utils.PDUtils.DesUtil {

    public DesUtil() throws Exception {
        super();
    }

    /**
     * 服务器返回的数据：key 模式下交给本地库 FWLUtil 处理，否则原样返回
     */
    public static String getPdxvReceiveString(String received) {
        // Null input, and any mode other than PD_KEY_MODE_ON, return the text unchanged; otherwise
        // its UTF-8 bytes go to FWLUtil.getDecrpt.
        if (received == null || UrlParser.getPdKeyMode() != UrlParser.PD_KEY_MODE_ON) {
            return received;
        }
        return FWLUtil.getDecrpt(received.getBytes(StandardCharsets.UTF_8));
    }
}
