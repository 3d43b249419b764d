package com.obvanix.sdk.channel.platform.interfaces;

/**
 * The channel implementation (com.obvanix.sdk.platform.impl.ChannelAccessImpl, made by class name in GameAccessImpl.init).
 * GameAccessImpl makes the same calls on it as on each third-party plug-in.
 */
public interface ChannelAccessible extends ThirdPluginlAccessible {
}
