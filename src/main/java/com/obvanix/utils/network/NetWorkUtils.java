/*
 * Reports a connection whenever SystemUtils gives any network state other than NONENET.
 */
package com.obvanix.utils.network;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.SystemUtils;

public class NetWorkUtils {

	public static boolean isNetworkConnected(Context context) {
		return !SystemUtils.NONENET.equals(SystemUtils.getNetState(context));
	}
}
