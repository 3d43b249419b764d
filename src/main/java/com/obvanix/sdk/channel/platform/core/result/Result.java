package com.obvanix.sdk.channel.platform.core.result;

/**
 * Outcome of a channel call; PlatformMessage turns it into the state_code the game sees.
 */
public enum Result {
    SUCCESS, FAILED, CANCEL
}
