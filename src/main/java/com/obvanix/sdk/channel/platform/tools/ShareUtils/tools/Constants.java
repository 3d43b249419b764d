/*
 * Holds shared static values for sharing: the Weibo OAuth redirect and scope, key names and
 * holders for the WeChat and Weibo app keys, a thumbnail size, and int codes for target platforms
 * and content types.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.tools;

public class Constants {
	/**
	 * These accessors wrap public static fields that can also be written directly; both values
	 * stay null until something sets them.
	 */
	public static String getWechatAppkey() {
		return WECHAT_APPKEY;
	}

	public static void setWechatAppkey(String wechatAppkey) {
		WECHAT_APPKEY = wechatAppkey;
	}

	public static String getSinaAppid() {
		return SINA_APPID;
	}

	public static void setSinaAppid(String sinaAppid) {
		SINA_APPID = sinaAppid;
	}

	public final static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public final static String SCOPE = "all";

	public static final String WHCHAT_APPKEY_NAME = "wx_key";
	public static final String SINA_APPID_NAME = "sina_key";
	public static String WECHAT_APPKEY;
	public static String SINA_APPID;

	public final static int THUMB_SIZE = 80;

	/**
	 * Platform codes run 0 to 4, with 0 named for all platforms.
	 */
	public static final int ST_ALL_PLATFORM = 0;
	public static final int ST_WECHAT_PLATFORM = 1;
	public static final int ST_WECHATMOMENTS_PLATFORM = 2;
	public static final int ST_SINA_WEIBO_PLATFORM = 3;
	public static final int ST_FACEBOOK_PLATFORM = 4;

	/* 分享类型 */
	public static final int AUTO_SHARE = 0;
	/**
	 * Content-type codes run consecutively from 0 to 7.
	 */
	public static final int TEXT_SHARE = 1;
	public static final int PHOTO_SHARE = 2;
	public static final int WEBURL_SHARE = 3;
	public static final int APP_SHARE = 4;
	public static final int MUSIC_SHARE = 5;
	public static final int VIDEO_SHARE = 6;
	public static final int FILE_SHARE = 7;
}
