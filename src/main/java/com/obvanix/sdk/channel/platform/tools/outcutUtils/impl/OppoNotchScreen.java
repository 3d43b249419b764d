/*
 * OPPO notch support without reflection: a system feature flag detects the notch, and its bounds
 * are a fixed 324 by 80 pixel rect at the top center of the screen.
 */
package com.obvanix.sdk.channel.platform.tools.outcutUtils.impl;

import android.app.Activity;
import android.graphics.Rect;

import com.obvanix.sdk.channel.platform.tools.outcutUtils.INotchScreen;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.utils.ScreenUtil;

/**
 * OPPO Android O 刘海屏：系统特性声明刘海，尺寸为厂商公布的 324x80 像素
 */
public class OppoNotchScreen implements INotchScreen {

    @Override
    public boolean hasNotch(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public Rect getNotchRect(Activity activity) {
        // Fixed pixel size, not scaled by screen density.
        return ScreenUtil.getTopCenterRect(activity, 324, 80);
    }

    /**
     * No window change is made here.
     */
    @Override
    public void setDisplayInNotch(Activity activity) {
        // OPPO 全屏应用默认延伸到刘海区域
    }
}
