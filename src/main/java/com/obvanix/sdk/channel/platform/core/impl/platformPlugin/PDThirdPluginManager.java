/*
 * Holds a process-wide list of ThirdPluginlAccessible plugins and fans each platform event out to
 * them. The single instance is created eagerly and reached through getInstance. The list starts
 * null and must be supplied through setThirdPluginlAccessibleArrayList before forwarding does
 * anything, because each method first runs checkNull and returns while the list is null. Most
 * methods call the same-named method on every plugin in list order. payHistory and apiAvailable
 * return the first plugin's answer, and onCallBackThirdPulgin routes typed callbacks only to
 * plugins that also implement AnalysisAccessible.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.util.ArrayList;

/**
 * 各类第三方插件管理器
 */
public class PDThirdPluginManager {
	/**
	 * 数据分析插件回调类型
	 */
	public static final int ANALYSIS_TYPE = 1;
	/**
	 * No case in onCallBackThirdPulgin matches this value, so passing it lands in the default
	 * branch, which only logs.
	 */
	public static final int DEFAULT_TYPE = 0;
	/**
	 * 登陆数据插件回调接口
	 */
	public static final int LOGIN_PAYCALLBACK_CODE = 1;
	/**
	 * 支付数据插件回调接口
	 */
	public static final int ANALYSIS_PAYCALLBACK_CODE = 0;

	/**
	 * The static final field is initialised when the class loads, so every caller gets the same
	 * instance without locking.
	 */
	public static PDThirdPluginManager getInstance() {
		return ourInstance;
	}

	/**
	 * 插件数组
	 */
	private ArrayList<ThirdPluginlAccessible> mThirdPluginlAccessibleArrayList;

	private static final PDThirdPluginManager ourInstance = new PDThirdPluginManager();

	/**
	 * Returns the live list reference rather than a copy, so callers that add or remove entries
	 * change which plugins later broadcasts reach.
	 */
	public ArrayList<ThirdPluginlAccessible> getThirdPluginlAccessibleArrayList() {
		return mThirdPluginlAccessibleArrayList;
	}

	/**
	 * Stores the caller's list as is, so later edits to that list are seen here. Passing null
	 * turns every forwarding method back into a logged no-op.
	 */
	public void setThirdPluginlAccessibleArrayList(
			ArrayList<ThirdPluginlAccessible> mThirdPluginlAccessibleArrayList) {
		this.mThirdPluginlAccessibleArrayList = mThirdPluginlAccessibleArrayList;
	}

	/**
	 * Private, so the instance held by getInstance is the only one.
	 */
	private PDThirdPluginManager() {
	}

	/**
	 * Plugins are initialised in list order with the same Activity and config. An exception thrown
	 * by one plugin propagates out of the loop, and the plugins after it are not initialised.
	 */
	public void init(Activity activity, PlatformConfig pdPlatformConfig) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.init(activity, pdPlatformConfig);
		}
	}

	/**
	 * Returns true and logs an error only when no list has been set. An empty list returns false,
	 * and the caller's loop then runs zero times.
	 */
	private boolean checkNull() {
		if (mThirdPluginlAccessibleArrayList == null) {
			PlatformLog.e("mThirdPluginlAccessibleArrayList is null,return");
			return true;
		}
		return false;
	}

	public void onResume(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.onPause(activity);
		}
	}

	public void onStop(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.onDestroy(activity);
		}
	}

	/**
	 * No filtering by requestCode happens here, so every plugin sees every activity result.
	 */
	public void onActivityResult(Activity activity, int requestCode,
								 int resultCode, Intent data) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * isSwitchAccount reaches every plugin unchanged, and each plugin receives the login call.
	 */
	public void login(Activity activity, boolean isSwitchAccount) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.login(activity, isSwitchAccount);
		}
	}

	public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.gameStarted(activity, gameInfo);
		}
	}

	public void pay(Activity activity, String tradeID, GoodsItem goodsItem) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.pay(activity, tradeID, goodsItem);
		}
	}

	/**
	 * The return inside the loop ends it on the first pass, so only the first plugin is asked. For
	 * example, with [A, B] where A returns true, the result is true and B is never called; an
	 * empty list falls through to false.
	 */
	@Deprecated
	public boolean payHistory(Activity activity) {
		if (checkNull())
			return false;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			return obj.payHistory(activity);
		}
		return false;
	}

	public void logout(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.logout(activity);
		}
	}

	public void exit(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.exit(activity);
		}
	}

	public void switchUser(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.switchUser(activity);
		}
	}

	public void userCenter(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.userCenter(activity);
		}
	}

	public void serviceCenter(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.serviceCenter(activity);
		}
	}

	public void zdcCenter(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.zdcCenter(activity);
		}
	}

	/**
	 * isAttach and the centre coordinates are passed to each plugin unchanged, with no clamping or
	 * conversion.
	 */
	public void floatWindow(Activity activity, boolean isAttach, int centerx,
							int centery) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.floatWindow(activity, isAttach, centerx, centery);
		}
	}

	public void extCommonAPI(Activity activity, Bundle bundle) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.extCommonAPI(activity, bundle);
		}
	}

	/**
	 * Same first-plugin-only rule as payHistory: the first plugin's answer for api is returned,
	 * and an empty or unset list yields false.
	 */
	@Deprecated
	public boolean apiAvailable(int api) {
		if (checkNull())
			return false;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			return obj.apiAvailable(api);
		}
		return false;
	}

	public void onRestart(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.onRestart(activity);
		}
	}

	public void resourceClear(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.resourceClear(activity);
		}
	}

	/**
	 * Every plugin receives the name/value pair, but their results are discarded. An empty string
	 * is returned in every case, including when the list is null.
	 */
	public String doSetExtData(Activity activity, String name, String value) {
		if (checkNull())
			return "";
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.doSetExtData(activity, name, value);
		}
		return "";
	}

	/**
	 * Only the Intent is forwarded; no Activity is passed to the plugins here.
	 */
	public void onNewIntent(Intent intent) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.onNewIntent(intent);
		}
	}

	public void onStart(Activity activity) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.onStart(activity);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.onConfigurationChanged(newConfig);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			obj.onSaveInstanceState(outState);
		}
	}

	/**
	 * eventName and data are passed to every plugin unchanged.
	 */
	public void onPrintAdGameEvent(Activity activity, String eventName, String data) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible val : mThirdPluginlAccessibleArrayList) {
			val.onPrintAdGameEvent(activity, eventName, data);
		}
	}

	/**
	 * 将回调分发给各个插件
	 */
	public void onCallBackThirdPulgin(int type, int code, Object value) {
		if (checkNull())
			return;
		for (ThirdPluginlAccessible obj : mThirdPluginlAccessibleArrayList) {
			switch (type) {
			case ANALYSIS_TYPE:
				PlatformLog.d("收到数据分析类型回调");
				// Only plugins that also implement AnalysisAccessible can take analysis callbacks;
				// the cast below relies on this check.
				if (obj instanceof AnalysisAccessible) {
					PlatformLog.d("对应的插件名称:"+String.valueOf(obj.getClass()));
					AnalysisAccessible ana = (AnalysisAccessible) obj;
					ana.onCallAnysis(code, value);
				}
				else
				{
					PlatformLog.d("¸对应的插件名称:"+String.valueOf(obj.getClass())+",没有找到");
				}
				break;
			default:
				PlatformLog.d("未知的处理类型");
				break;
			}
		}
	}
}
