package com.obvanix.sdk.channel.platform.core.callback;

/**
 * Listener the customer service module calls when offline messages arrive.
 */
public interface PDCsmCallback {
    boolean onRevOfflineMessages();
}
