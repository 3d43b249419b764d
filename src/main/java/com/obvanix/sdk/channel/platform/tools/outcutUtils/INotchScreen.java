package com.obvanix.sdk.channel.platform.tools.outcutUtils;

import android.app.Activity;
import android.graphics.Rect;

/**
 * 刘海屏适配接口
 */
public interface INotchScreen {
    /**
     * 是否有刘海
     */
    boolean hasNotch(Activity activity);

    /**
     * 刘海区域
     */
    Rect getNotchRect(Activity activity);

    /**
     * 允许内容延伸到刘海区域
     */
    void setDisplayInNotch(Activity activity);
}
