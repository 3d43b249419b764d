/*
 * Detects the phone maker by comparing fixed names, ignoring case, with Build.MANUFACTURER or
 * Build.BRAND.
 */
package com.obvanix.sdk.channel.platform.tools.outcutUtils.utils;

import android.os.Build;

/**
 * 判断手机厂商
 */
public class RomUtils {

    public static boolean isHuawei() {
        // Honor devices are treated as Huawei.
        return is("huawei") || is("honor");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isXiaomi() {
        return is("xiaomi");
    }

    private static boolean is(String maker) {
        // Whole-string match, not substring. Calling equalsIgnoreCase on the constant keeps a null
        // Build field from throwing.
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }
}
