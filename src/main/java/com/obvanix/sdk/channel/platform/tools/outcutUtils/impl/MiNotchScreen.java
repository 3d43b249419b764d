/*
 * Xiaomi notch support built from three hidden sources. A system property flags the notch,
 * framework dimension resources give its size, and a hidden Window method opens layout into it.
 * The property and Window calls go through reflection, and their failures are logged at debug
 * level and otherwise ignored.
 */
package com.obvanix.sdk.channel.platform.tools.outcutUtils.impl;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.INotchScreen;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.utils.ScreenUtil;

/**
 * 小米 Android O 刘海屏：系统属性 ro.miui.notch，尺寸取系统资源 notch_width / notch_height
 */
public class MiNotchScreen implements INotchScreen {
    /**
     * Three window extra flags combined into one mask for a single addExtraFlags call.
     */
    private static final int FLAG_NOTCH_ALL = 0x00000100 | 0x00000200 | 0x00000400;

    @Override
    public boolean hasNotch(Activity activity) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // Reads the property with a default of 0, so a missing property means no notch; only
            // the value 1 counts as a notch.
            return (Integer) properties.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            PlatformLog.d("miui notch property unavailable: " + e);
        }
        return false;
    }

    @Override
    public Rect getNotchRect(Activity activity) {
        // A missing dimension gives 0, so the rect can have zero size while still centered on the
        // screen.
        return ScreenUtil.getTopCenterRect(activity, getDimen(activity, "notch_width"), getDimen(activity, "notch_height"));
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        try {
            // addExtraFlags is found on Window by reflection; where it is absent, the window stays
            // unchanged.
            Window.class.getMethod("addExtraFlags", int.class).invoke(activity.getWindow(), FLAG_NOTCH_ALL);
        } catch (Exception e) {
            PlatformLog.d("miui addExtraFlags unavailable: " + e);
        }
    }

    private int getDimen(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, and that case yields 0 pixels.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
