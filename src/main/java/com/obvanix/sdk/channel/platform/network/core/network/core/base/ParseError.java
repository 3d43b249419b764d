package com.obvanix.sdk.channel.platform.network.core.network.core.base;

public class ParseError extends com.android.volley.ParseError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
