/*
 * Notch support through the platform DisplayCutout API (API 28). Detection and bounds come from
 * the decor view's root window insets, and setDisplayInNotch lets layout extend into the cutout by
 * changing the window's cutout mode.
 */
package com.obvanix.sdk.channel.platform.tools.outcutUtils.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.obvanix.sdk.channel.platform.tools.outcutUtils.INotchScreen;

import java.util.List;

/**
 * Android P 官方刘海屏接口（DisplayCutout）
 */
@TargetApi(28)
public class AndroidPNotchScreen implements INotchScreen {

    @Override
    public boolean hasNotch(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        // A cutout with no bounding rectangles counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    @Override
    public Rect getNotchRect(Activity activity) {
        Rect rect = new Rect();
        DisplayCutout cutout = getCutout(activity);
        if (cutout != null) {
            List<Rect> rects = cutout.getBoundingRects();
            for (Rect r : rects) {
                // Several cutouts are merged into one enclosing rect. With no cutout the empty
                // Rect is returned unchanged.
                rect.union(r);
            }
        }
        return rect;
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // SHORT_EDGES lets content extend into cutouts on the screen's short edges; the params
        // must be set back for the change to apply.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(params);
    }

    private DisplayCutout getCutout(Activity activity) {
        // Root insets are null until the decor view is attached to a window, so calls made before
        // that report no notch and an empty rect.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
