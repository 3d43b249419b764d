/*
 * Singleton that picks one notch-screen strategy for the device, from OS level and ROM vendor,
 * when the class loads. It uses that strategy to let an activity draw into the cutout and to
 * report the cutout size as a safe-area offset. Drawing into the cutout happens only when the
 * config's full-screen flag equals "1". When no strategy matches (API below 26, or an unlisted
 * vendor on 26 or 27), setDisplayInNotch does nothing and both offsets are 0.
 */
package com.obvanix.sdk.channel.platform.tools.outcutUtils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.impl.AndroidPNotchScreen;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.impl.HuaweiNotchScreen;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.impl.MiNotchScreen;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.impl.OppoNotchScreen;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.impl.VivoNotchScreen;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.utils.RomUtils;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.utils.ScreenUtil;

/**
 * 全面屏管理类
 */
public class NotchScreenManager {
    /**
     * Created eagerly, so the Build and RomUtils checks in the constructor run once, at class
     * initialisation.
     */
    private static final NotchScreenManager instance = new NotchScreenManager();
    private final INotchScreen notchScreen;
    /**
     * Holds the last queried cutout rect; each offset call overwrites it.
     */
    private Rect mRect = new Rect();
    private PlatformConfig mPlatformConfig;

    private NotchScreenManager() {
        notchScreen = getNotchScreen();
    }

    public static NotchScreenManager getInstance() {
        return instance;
    }

    /**
     * 开启全面屏模式
     */
    public void setDisplayInNotch(final Activity activity) {
        // Failures from config lookup or the strategy are logged and swallowed, so the caller
        // never sees them.
        try {
            if (notchScreen != null) {
                mPlatformConfig = InstanceCore.getConfig();
                // If the flag is null, equals throws a NullPointerException, which the catch below
                // logs.
                if (mPlatformConfig.getFullScreen_flag().equals("1")) {
                    PlatformLog.d("全面屏开关开启:" + mPlatformConfig.getFullScreen_flag());
                    notchScreen.setDisplayInNotch(activity);
                } else {
                    PlatformLog.d("全面屏开关关闭:" + mPlatformConfig.getFullScreen_flag());
                }
            }
        } catch (Exception e) {
            PlatformLog.e("设置全面屏开关失败");
            PlatformLog.e(e);
        }
    }

    /**
     * 获取水平方向安全距离
     */
    public int getHorizontalOffset(Activity activity) {
        // With a cutout rect of (0,0,80,100), this returns 80 in landscape and 0 in portrait.
        if (notchScreen != null && notchScreen.hasNotch(activity)) {
            mRect = notchScreen.getNotchRect(activity);
            if (!ScreenUtil.isPortrait(activity)) {
                return mRect.width();
            }
        }
        return 0;
    }

    /**
     * 获取垂直方向安全距离
     */
    public int getVerticalOffset(Activity activity) {
        // With the same rect of (0,0,80,100), this returns 100 in portrait and 0 in landscape.
        if (notchScreen != null && notchScreen.hasNotch(activity)) {
            mRect = notchScreen.getNotchRect(activity);
            if (ScreenUtil.isPortrait(activity)) {
                return mRect.height();
            }
        }
        return 0;
    }

    /**
     * 获取屏幕配置
     */
    private INotchScreen getNotchScreen() {
        INotchScreen notchScreen = null;

        //Android P 官方提供方案
        if (Build.VERSION.SDK_INT >= 28) {
            notchScreen = new AndroidPNotchScreen();
        } else if (Build.VERSION.SDK_INT >= 26) {//其他厂商方案
            if (RomUtils.isHuawei()) {
                notchScreen = new HuaweiNotchScreen();
            } else if (RomUtils.isOppo()) {
                notchScreen = new OppoNotchScreen();
            } else if (RomUtils.isVivo()) {
                notchScreen = new VivoNotchScreen();
            } else if (RomUtils.isXiaomi()) {
                notchScreen = new MiNotchScreen();
            }
        }
        return notchScreen;
    }
}
