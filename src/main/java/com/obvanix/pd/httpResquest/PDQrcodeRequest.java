/*
 * Sends the two QR-code requests: confirming a scanned code and completing a login for it. Both
 * check connectivity and the device ID, then build a map with an action value, the caller's uuid
 * and customParam, the device ID, and the channel ID and app key from the PDManager singleton.
 * They post that map to PD_QRCODE_URL mapped through getUserCenterDomain, using PDDoStringPost, so
 * the listener receives the response as a String. Each early failure calls listener.onFailed(404,
 * "", null) after a toast.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

public class PDQrcodeRequest extends PDHttpBase {

    /**
     * PDSDK 二维码确认
     * 
     * @param context
     * @param uuid
     * @param customParam 自定义参数
     * @param listener 回调
     * 
     */
    public static void
            PDQrcodeConfirm(Context context, String uuid, String customParam,
                    final OnRequestListener<String> listener) {

        // There is no Handler parameter here, so the offline failure goes straight to the
        // listener.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listener.onFailed(404, "", null);
            return;
        }

        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        String url = PDHttpContants.PD_QRCODE_URL;

        try {
            // The action value selects the operation on the shared PD_QRCODE_URL. Confirm sends
            // "qrconfirm" and, unlike login, no user token.
            params.put("action", "qrconfirm");
            params.put("customParam", customParam);
            params.put("uuid", uuid);
            params.put("device", device);
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        }
        catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));// 其它错误
            listener.onFailed(404, "", null);
            return;
        }
        // QR requests go to the user-center domain, not the account domain that the login requests
        // use.
        url = PDHttpContants.getUserCenterDomain(url);

        PDHttpBase.PDDoStringPost(context, url, params, listener);
    }

    /**
     * PDSDK 二维码登录
     * 
     * @param context
     * @param uuid
     * @param customParam 自定义参数
     * @param listener 回调
     * 
     */
    public static void PDQrcodeLogin(Context context, String uuid, String customParam,
            final OnRequestListener<String> listener) {

        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listener.onFailed(404, "", null);
            return;
        }

        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        String url = PDHttpContants.PD_QRCODE_URL;

        try {
            // Login differs from confirm by sending "qrlogin" and the token read from stored user
            // info at call time. The request carries whatever value is currently stored under
            // "token".
            params.put("action", "qrlogin");
            params.put("customParam", customParam);
            params.put("uuid", uuid);
            params.put("token", SPUtils.getUserInfoSP("token"));
            params.put("device", device);
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        }
        catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));// 其它错误
            listener.onFailed(404, "", null);
            return;
        }
        url = PDHttpContants.getUserCenterDomain(url);

        // The String listener gets the unparsed response. Interpreting it is left to the caller.
        PDHttpBase.PDDoStringPost(context, url, params, listener);
    }
}
