/*
 * Decodes responses on the network thread: product-list responses become a GoodsList, and every
 * other kind is returned as raw text.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.android.volley.ParseError;
import com.obvanix.sdk.channel.platform.tools.DesUtil;

/**
 * 商品列表解析为 GoodsList，其余请求返回原始文本，由调用方自行解析
 */
public class ResultParserImpl implements ResultParser {

    @Override
    public Object parserResultInWorkThread(Object particular, String description, String json) throws ParseError {
        // Identity comparison suffices because enum constants are singletons.
        if (particular == NetworkAction.PRODUCT_LIST) {
            try {
                return new GoodsList(GoodsList.toJsonBean(DesUtil.getPdxvReceiveString(json)));
            } catch (Exception e) {
                // Any failure while decoding or building the list becomes a ParseError, which
                // getErrorCode maps to ERROR_PARSE.
                throw new ParseError(e);
            }
        }
        return json;
    }
}
