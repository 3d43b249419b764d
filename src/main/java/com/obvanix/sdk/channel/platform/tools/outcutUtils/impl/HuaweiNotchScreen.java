/*
 * Notch support on Huawei devices through vendor classes reached by reflection, so the SDK builds
 * and runs where those classes are absent. Each method catches any reflection failure and logs it
 * at debug level. It then falls back to no notch, an empty rect, or an unchanged window.
 */
package com.obvanix.sdk.channel.platform.tools.outcutUtils.impl;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;
import android.view.WindowManager;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.INotchScreen;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.utils.ScreenUtil;

/**
 * 华为 Android O 刘海屏（厂商接口 HwNotchSizeUtil / LayoutParamsEx）
 */
public class HuaweiNotchScreen implements INotchScreen {
    /**
     * Vendor window flag passed to addHwFlags so the window may lay out into the notch.
     */
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    @Override
    public boolean hasNotch(Activity activity) {
        try {
            Class<?> util = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // Static vendor method, hence the null receiver; the result is unboxed to a Boolean.
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            PlatformLog.d("huawei hasNotchInScreen unavailable: " + e);
        }
        return false;
    }

    @Override
    public Rect getNotchRect(Activity activity) {
        try {
            Class<?> util = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            int[] size = (int[]) util.getMethod("getNotchSize").invoke(null);
            // The vendor call returns width and height in an int array. The rect is centered at
            // the top of the portrait-oriented screen.
            return ScreenUtil.getTopCenterRect(activity, size[0], size[1]);
        } catch (Exception e) {
            PlatformLog.d("huawei getNotchSize unavailable: " + e);
        }
        // Reached only after a failure, giving callers an empty rect instead of null.
        return new Rect();
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            Class<?> paramsEx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            // Wraps the window's current attributes in the vendor params class so the flag can be
            // added through it.
            Object ex = paramsEx.getConstructor(WindowManager.LayoutParams.class).newInstance(params);
            paramsEx.getMethod("addHwFlags", int.class).invoke(ex, FLAG_NOTCH_SUPPORT);
            // The same params object is set back on the window to apply the change.
            window.setAttributes(params);
        } catch (Exception e) {
            PlatformLog.d("huawei addHwFlags unavailable: " + e);
        }
    }
}
