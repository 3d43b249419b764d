/*
 * Forwards customer-service (IM) calls by reflection to an optional implementation class, so the
 * host builds and runs whether or not that class is packaged. Each Activity-taking method first
 * asks bCheckIMState whether IM is switched off and, if so, returns quietly. Otherwise it builds a
 * matching args/argsClass pair and asks ClassUtils.findMethod whether the named method exists on
 * the target class. Only then does it invoke the method, and it logs at debug level when the
 * method is absent. No state is kept between calls, and this class enforces no call order such as
 * init before login.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.CustomServiceWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;

public class PDCustomerServicePlugin {
    /**
     * Fully qualified name of the reflected target. Every forwarder looks up its method on this
     * class by name, so renaming that class or any PDCSM* method sends those calls down the
     * log-only branch.
     */
    private static String PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME = "com.obvanix.sdk.third.csm.impl.CustomerServiceImpl";


    /**
     * Returns false only when the im_flag common property equals the string "0"; any other value
     * counts as enabled. Each gated method calls this first, so switching the flag off skips the
     * reflection lookup entirely.
     */
    public static Boolean bCheckIMState(Activity activity) {
        if (PropertiesUtil.getCommPro(activity,"im_flag").equals("0")) {
            PlatformLog.i("PD IM 服务处于关闭状态");
            return false;
        }
        return true;
    }

    /**
     * 初始化IM
     */
    public static void init(Activity activity, int zoneID) {
        if (!bCheckIMState(activity)) {
            return;
        }
        // args and argsClass must line up index by index. zoneID is described by int.class, so the
        // lookup targets a PDCSMInit parameter declared as primitive int rather than Integer.
        Object[] args = {activity, zoneID};
        Class<?>[] argsClass = {Activity.class, int.class};
        // findMethod is checked before invokeMethod so that a missing module never reaches the
        // invoke path; the else branch only writes a debug log.
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMInit", args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMInit", args, argsClass);
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }

    }

    /**
     * 客服系统登录
     */
    public static void login(Activity activity) {
        if (!bCheckIMState(activity)) {
            return;
        }
        Object[] args = {activity};
        Class<?>[] argsClass = {Activity.class};
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMLogin", args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMLogin", args, argsClass);
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }

    }

    /**
     * 调用客服系统
     */
    public static void callCustomerService(Activity activity) {
        if (!bCheckIMState(activity)) {
            return;
        }
        Object[] args = {activity};
        Class<?>[] argsClass = {Activity.class};
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMCallCustomerService", args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMCallCustomerService", args, argsClass);
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }

    }

    /**
     * 客服系统logout
     */
    public static void logout(Activity activity) {
        if (!bCheckIMState(activity)) {
            return;
        }
        Object[] args = {activity};
        Class<?>[] argsClass = {Activity.class};
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMLogout", args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMLogout", args, argsClass);
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }

    }

    /**
     * 客服系统监听
     */
    public static void addCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        if (!bCheckIMState(activity)) {
            return;
        }
        // argsClass names PDCsmCallback.class rather than the callback's runtime class, so the
        // lookup matches a parameter declared as that interface type; the callback instance itself
        // is passed through unchanged.
        Object[] args = {activity, callback};
        Class<?>[] argsClass = {Activity.class, PDCsmCallback.class};
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMAddCustomerServiceListen", args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMAddCustomerServiceListen", args, argsClass);
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }

    }

    /**
     * 移除客服系统监听
     */
    public static void removeCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        if (!bCheckIMState(activity)) {
            return;
        }

        // Same Activity/PDCsmCallback signature as the add method, with the lookup made against
        // PDCSMRemoveCustomerServiceListen instead.
        Object[] args = {activity, callback};
        Class<?>[] argsClass = {Activity.class, PDCsmCallback.class};
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMRemoveCustomerServiceListen", args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMRemoveCustomerServiceListen", args, argsClass);
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }
    }

    /**
     * 客服系统切换用户
     */
    public static void switchUser(Activity activity) {
        if (!bCheckIMState(activity)) {
            return;
        }

        Object[] args = {activity};
        Class<?>[] argsClass = {Activity.class};
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMSwitchUser", args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMSwitchUser", args, argsClass);
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }

    }

    /**
     * 游戏进入前台
     */
    public static void onResume(Activity activity) {
        // Gated like the other forwarders, so the reflected resume hook does not run while im_flag
        // is "0".
        if (!bCheckIMState(activity)) {
            return;
        }

        Object[] args = {activity};
        Class<?>[] argsClass = {Activity.class};
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMResume", args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMResume", args, argsClass);
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }

    }

    /**
     * 游戏进入后台
     */
    public static void onPause(Activity activity) {
        // Gated like the other forwarders, so the reflected pause hook does not run while im_flag
        // is "0".
        if (!bCheckIMState(activity)) {
            return;
        }

        Object[] args = {activity};
        Class<?>[] argsClass = {Activity.class};
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMPause", args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMPause", args, argsClass);
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }

    }

    /**
     *弹出客服系统
     */
    public static void onWebViewCallIMStart(String jsonStr) {

        // There is no bCheckIMState call here and no Activity argument, so jsonStr reaches
        // PDCSMWebViewCallIMStart even when im_flag is "0", provided the method is found.
        Object[] args = {jsonStr};
        Class<?>[] argsClass = {String.class};
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMWebViewCallIMStart", args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_CUSTOMER_PKG_NAME, "PDCSMWebViewCallIMStart", args, argsClass);
        } else {
            PlatformLog.d("PD IM 模块没有导入");
        }

    }

    /**
     *弹出客服系统
     */
    public static void onCallCustomerServiceWeb(Activity activity) {
        // Uses neither reflection nor the im_flag check. It opens the platform's own web activity
        // with a new CustomServiceWebviewBaseImpl, so it does not depend on the reflected module.
        PlatformBaseWebActivity.CreateWebView(activity, new CustomServiceWebviewBaseImpl());
    }


}
