/*
 * Decides whether the GPDR confirmation page must be shown before the flow continues.
 * checkEUCountry opens a web view page only when the check_eucountry_flag property is "1",
 * LangueManager judges the device to be in an EU country, and the GPDR_CONFIRMED key is absent
 * from shared preferences. Every other path calls onSuccess on the callback directly. The
 * singleton keeps the latest callback passed in.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.EuCountryWebviewImpl;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleGPDRCallback;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;

/**
 * 欧盟国家判定工具类
 */

public class EuCountryUtils {
    private static final EuCountryUtils ourInstance = new EuCountryUtils();
    private OnHandleGPDRCallback mOnHandleGPDRCallback;

    /**
     * 玩家已确认GPDR的存储标志
     */
    public static String GPDR_CONFIRMED = "gpdr_confirmed_flag";

    public static EuCountryUtils getInstance() {
        return ourInstance;
    }

    private EuCountryUtils() {
    }

    /**
     * 检查国家信息
     */
    public void checkEUCountry(Activity activity, OnHandleGPDRCallback callback) {
        mOnHandleGPDRCallback = callback;
        // A missing property counts as "0", which skips the check and succeeds at once.
        String eu_flag = PropertiesUtil.getCommPro(activity, "check_eucountry_flag") == null ? "0" : PropertiesUtil.getCommPro(activity, "check_eucountry_flag");
        PlatformLog.d("eu_flag is :" + eu_flag);
        if (eu_flag.equalsIgnoreCase("1")) {
            PlatformLog.d("check for EU country ");
            if (LangueManager.isEuCountry(activity)) {
                if (!PlatformPropertySP.HasKeyFormSP(activity, GPDR_CONFIRMED)) {
                    PlatformLog.d("玩家没有确认过GPDR");
                    // On this path the callback is passed on to the web view page instead of being
                    // called here.
                    showEUConfirm(activity, callback);
                } else {
                    PlatformLog.d("玩家确认过GPDR");
                    mOnHandleGPDRCallback.onSuccess();
                }
            } else {
                PlatformLog.d("非欧盟国家，不需要弹框");
                mOnHandleGPDRCallback.onSuccess();
            }
        } else {
            PlatformLog.d("don't check ");
            mOnHandleGPDRCallback.onSuccess();
        }

    }

    /***
     * 展示GPDR确认弹框
     */
    private void showEUConfirm(Activity activity, OnHandleGPDRCallback callback) {
        PlatformLog.d("showEUConfirm() ->start");
        PlatformBaseWebActivity.CreateWebView(activity, new EuCountryWebviewImpl(activity, callback));
        PlatformLog.d("showEUConfirm() ->finish");

    }
}
