package com.obvanix.sdk.channel.platform.network.core.network.core.base;

/**
 * Volley's cache under the network core's name; {@code Cache.Entry} is Volley's entry.
 */
public interface Cache extends com.android.volley.Cache {
}
