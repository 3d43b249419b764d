/*
 * Static helpers for the overlay windows. They measure the status bar and choose a window type
 * code from the target SDK, the OS version and the overlay permission. They also keep boolean
 * flags in one private preference file, convert between dp and px, and add a view to the window
 * manager only if it is not attached yet. The only shared state is the public close-delay field
 * that the bubble reads.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.obvanix.utils.LogUtils.PDLog;

/*============================================================
// 文件功能描述：
//            悬浮窗相关的工具类
// ============================================================*/
public class PDFloatUtils {

	/**
	 * 获取状态栏高度
	 * 
	 * @param activity
	 * @return
	 */

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		if (activity == null) {
			// A null activity gives 0, so callers then treat the whole display height as usable.
			return 0;
		} else {
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			// frame.top can be 0, for example before layout or in full screen, so the framework's
			// status_bar_height dimension is used instead; if that resource is not found, the
			// result stays 0.
			if (statusBarHeight == 0) {
				int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
				}
			}
			return statusBarHeight;
		}
	}

	/**
	 * 检测相关权限
	 * 
	 * @param context
	 * @return 0是没有权限，否则为悬浮窗可用的窗口类型(2002、2005或2038)
	 */
	public static int checkPemission(Context context) {
		int mDefaultFloatWindowPermission = 0;// 默认为0，如果是6.0以上的手机，系统默认是没有float悬浮权限的
		int mSystemVersion = Build.VERSION.SDK_INT;
		final int apiLevel_Floatwindow = 23;
		// A target below 23 never checks the runtime overlay permission and picks the code from
		// the OS version alone. Example: on SDK 24 it gives 2005, on SDK 25 it gives 2002, and on
		// SDK 30 it gives 2038.
		if (context.getApplicationInfo().targetSdkVersion < apiLevel_Floatwindow) {// 如果应用程序版本低于23要做的
			if (mSystemVersion >= 19) {// 如果系统版本不低于19要做的
				if (mSystemVersion >= 26) {
					mDefaultFloatWindowPermission = 2038;
				} else if (mSystemVersion <= 24) { // 7.0及以下使用TYPE_TOAST
					mDefaultFloatWindowPermission = 2005;
				} else {
					mDefaultFloatWindowPermission = 2002;
				}
			} else {// 如果系统版本低于19要做的
				mDefaultFloatWindowPermission = 2002;
			}
		} else {// 如果应用程序版本大于等于23要做的
			// With a target of 23 or higher, an OS below 23, or a false canDrawOverlays result,
			// leaves the result at 0.
			if (mSystemVersion >= 23) {// 6.0以后就增加了用户权限
										// 系统版本不低于23要做的事情
				boolean mHasPerm = false;
				mHasPerm = Settings.canDrawOverlays(context);
				if (mHasPerm) {
					if (mSystemVersion >= 26) {
						mDefaultFloatWindowPermission = 2038;
					} else {
						mDefaultFloatWindowPermission = 2002;
					}
				} else {
					PDLog.d("没有对应的悬浮球权限，不再展示悬浮球");
				}
			}
		}
		return mDefaultFloatWindowPermission;
	}

	/**
	 * 设置用户配置文件
	 * 
	 * @param mcontext
	 */
	public static void setUserFloatWindowType(Context mcontext, String key, boolean value) {
		// Both preference methods use the same file name, so flags written here are the ones read
		// back; apply updates memory at once and writes to disk in the background.
		SharedPreferences preference = mcontext.getSharedPreferences("PD_FloatWindow_Type", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	/**
	 * 获取用户配置文件
	 * 
	 * @param mcontext
	 */
	public static Boolean getUserFloatWindowType(Context mcontext, String value) {
		SharedPreferences preferences = mcontext.getSharedPreferences("PD_FloatWindow_Type", Context.MODE_PRIVATE);
		// A missing key defaults to true, so a flag that was never set counts as on.
		Boolean isLocalOn = preferences.getBoolean(value, true);
		return isLocalOn;
	}

	/**
	 * 悬浮窗关闭时间
	 */
	public static Long PD_CLOSE_POPWINDOW_TIME = (long) (3 * 1000);

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest integer; for example,
		// 10 dp at density 2.75 gives 27.5 plus 0.5, which is 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: 100 px at density 3.0 gives 33.33 plus 0.5, which truncates to 33.
		return (int) (pxValue / scale + 0.5f);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void AddViewSafely(WindowManager windowManager, View view, WindowManager.LayoutParams layoutParams) {
		// If any argument is null, nothing is added.
		if (windowManager != null && view != null && layoutParams != null) {
			// isAttachedToWindow is available from KitKat onward; below that, the attach check is
			// skipped and the view is always added.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				if (!view.isAttachedToWindow()) {
					windowManager.addView(view, layoutParams);
				}
			} else {
				windowManager.addView(view, layoutParams);
			}
		}
	}
}
