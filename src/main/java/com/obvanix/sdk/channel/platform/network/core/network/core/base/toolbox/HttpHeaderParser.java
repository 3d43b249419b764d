package com.obvanix.sdk.channel.platform.network.core.network.core.base.toolbox;

/**
 * Volley's header parser under the network core's name.
 */
public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {
}
