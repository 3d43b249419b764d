/*
 * Forwards the SDK's push calls to an optional push module through reflection. Each public method
 * packs its arguments into an Object array, lists the matching parameter types and hands both to
 * invoke. invoke checks that the method exists before calling it, so a build without the module
 * logs the absence and carries on instead of failing. Only the token call uses a return value.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Push module facade. Every call looks the push class and its static method up by name, so the
 * push module can be left out of the build; calls then only log.
 */
public class PDPushServicePlugin {
    /**
     * The fully qualified name of the push class that every lookup uses.
     */
    private static String PD_THIRD_PLUGIN_PUSH_PKG_NAME = "com.obvanix.sdk.third.push.impl.PushAccessImpl";

    /**
     * Returns whatever invokeMethod gives back, or null when findMethod reports no such method.
     */
    private static Object invoke(String method, Object[] args, Class<?>... argsClass) {
        // argsClass gives the exact parameter types used for the lookup; primitives such as
        // debugMode are boxed in args but named as int.class here.
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_PUSH_PKG_NAME, method, args, argsClass)) {
            return ClassUtils.invokeMethod(PD_THIRD_PLUGIN_PUSH_PKG_NAME, method, args, argsClass);
        }
        PlatformLog.d("PD push 模块没有导入");
        return null;
    }

    /**
     * 推送初始化
     */
    public static void onPushInit(Activity activity, int debugMode) {
        // The push module takes a Context here, not an Activity.
        invoke("PDPushInit", new Object[]{activity, debugMode}, Context.class, int.class);
    }

    public static void onPushlogin(Activity activity, boolean autoLogin) {
        invoke("PDPushLogin", new Object[]{activity, autoLogin}, Activity.class, boolean.class);
    }

    public static void onPushlogout(Activity activity) {
        invoke("PDPushLogout", new Object[]{activity}, Activity.class);
    }

    public static void onPushexit(Activity activity) {
        invoke("PDPushExit", new Object[]{activity}, Activity.class);
    }

    public static void onPushgameStarted(Activity activity, ChannelGameInfo gameInfo) {
        invoke("PDPushGameStarted", new Object[]{activity, gameInfo}, Activity.class, ChannelGameInfo.class);
    }

    public static void onPushResume(Activity activity) {
        invoke("PDPushResume", new Object[]{activity}, Activity.class);
    }

    public static void onPushPause(Activity activity) {
        invoke("PDPushPause", new Object[]{activity}, Activity.class);
    }

    public static void onPushStop(Activity activity) {
        invoke("PDPushStop", new Object[]{activity}, Activity.class);
    }

    public static void onPushDestroy(Activity activity) {
        invoke("PDPushDestroy", new Object[]{activity}, Activity.class);
    }

    public static void onPushonRestart(Activity activity) {
        invoke("PDPushRestart", new Object[]{activity}, Activity.class);
    }

    /**
     * Passes the activity, both codes and the Intent in the same order as the listed parameter
     * types.
     */
    public static void onPushActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        invoke("PDPushActivityResult", new Object[]{activity, requestCode, resultCode, data},
                Activity.class, int.class, int.class, Intent.class);
    }

    /**
     * The bundle goes to the module unchanged; this class reads none of its keys.
     */
    public static void onPushaddLocalNotification(Activity activity, Bundle bundle) {
        invoke("PDPushAddLocalNotification", new Object[]{activity, bundle}, Activity.class, Bundle.class);
    }

    public static void onPushclearLocalNotifications(Activity activity) {
        invoke("PDPushClearLocalNotifications", new Object[]{activity}, Activity.class);
    }

    /**
     * "" when the push module is absent or has no token yet.
     */
    public static String onPushgetPushToken(Activity activity) {
        Object token = invoke("PDPushGetPushToken", new Object[]{activity}, Activity.class);
        // toString turns whatever object the module returns into the token; a null result,
        // including the one for a missing module, becomes the empty string.
        return token == null ? "" : token.toString();
    }
}
