package com.obvanix.sdk.channel.platform.bean;

/**
 * QQ VIP state of the player, held by InstanceCore (no channel here fills it).
 */
public class QqVipInfo {
}
