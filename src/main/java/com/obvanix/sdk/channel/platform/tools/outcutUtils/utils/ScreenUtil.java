/*
 * Screen helpers for notch handling: orientation check, dp-to-pixel conversion, and a top-centered
 * rect built from a notch size.
 */
package com.obvanix.sdk.channel.platform.tools.outcutUtils.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

/**
 * 屏幕工具
 */
public class ScreenUtil {

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating to round to nearest; e.g. 27dp at density 2.75 is 74.25 and
        // gives 74.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕顶部居中、宽 width 高 height 的区域（竖屏方向）
     */
    public static Rect getTopCenterRect(Activity activity, int width, int height) {
        // The smaller display dimension is used as the portrait width, so the rect is the same in
        // either orientation.
        int screenWidth = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        // E.g. a 1080x2340 screen with a 324x80 notch gives left 378 and the rect (378, 0, 702,
        // 80).
        int left = (screenWidth - width) / 2;
        return new Rect(left, 0, left + width, height);
    }
}
