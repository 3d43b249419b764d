package com.obvanix.sdk.channel.platform.network.core.network.core.base;

public class AuthFailureError extends com.android.volley.AuthFailureError {
    public AuthFailureError(String message) {
        super(message);
    }
}
