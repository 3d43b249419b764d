/*
 * vivo notch support. The notch is detected through the vendor FtFeature class, loaded by
 * reflection, with a failure counting as no notch. Its bounds are a fixed dp size centered at the
 * top of the screen.
 */
package com.obvanix.sdk.channel.platform.tools.outcutUtils.impl;

import android.app.Activity;
import android.graphics.Rect;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.INotchScreen;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.utils.ScreenUtil;

/**
 * vivo Android O 刘海屏：FtFeature 声明刘海，尺寸为厂商公布的 100dp x 27dp
 */
public class VivoNotchScreen implements INotchScreen {
    /**
     * Feature bit passed to FtFeature.isFeatureSupport to ask whether the screen has a notch.
     */
    private static final int VIVO_NOTCH = 0x00000020;

    @Override
    public boolean hasNotch(Activity activity) {
        try {
            Class<?> feature = activity.getClassLoader().loadClass("android.util.FtFeature");
            // Static vendor method, hence the null receiver.
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(null, VIVO_NOTCH);
        } catch (Exception e) {
            PlatformLog.d("vivo FtFeature unavailable: " + e);
        }
        return false;
    }

    @Override
    public Rect getNotchRect(Activity activity) {
        // The size is given in dp and converted to pixels; e.g. at density 3.0, 100dp is 300 px
        // and 27dp is 81 px.
        return ScreenUtil.getTopCenterRect(activity, ScreenUtil.dp2px(activity, 100), ScreenUtil.dp2px(activity, 27));
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        // vivo 全屏应用默认延伸到刘海区域
    }
}
