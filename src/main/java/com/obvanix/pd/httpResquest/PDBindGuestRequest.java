/*
 * Posts guest-account bind and unbind requests to the account domain. Both methods run the same
 * gate in the same order: network check, then a non-empty device ID, then a body built from the
 * Bundle, the app key and the device ID. Any failure shows a toast, calls listener.onFailed(404,
 * "", null) and returns without posting. Bind adds openname and openID to the body; unbind sends
 * only token, appkey, userid and device.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;
import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

public class PDBindGuestRequest extends PDHttpBase {


    /**
     * 绑定游客账号与 openid
     */
    public static void PDBindGuest(Context context, Bundle params, OnRequestListener<HttpMoudleBase> listener) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listener.onFailed(404, "", null);
            return;
        }
        // The device ID is required for both requests and goes in the body as "device"; an empty
        // value stops the request here.
        String deviceId = SystemUtils.getDeviceId(context);
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }
        Map<String, String> bodyMap = new HashMap<String, String>();
        // Bundle.getString gives null for a missing key and HashMap accepts null values, so absent
        // fields are not caught here; only thrown exceptions, such as one from a null params
        // Bundle, reach the catch.
        try {
            bodyMap.put("token", params.getString("token"));
            bodyMap.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            bodyMap.put("userid", params.getString("userid"));
            bodyMap.put("device", deviceId);
            bodyMap.put("openname", params.getString("openname"));
            bodyMap.put("openID", params.getString("openID"));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listener.onFailed(404, "", null);
            return;
        }
        // Bind and unbind use getAccountDomain, not the activity URL builder used by the gift-code
        // request.
        String url = PDHttpContants.getAccountDomain(PDHttpContants.PD_BIND_GUEST_URL);
        PDDoPost(context, url, bodyMap, listener);
    }


    /**
     * Same checks and body as PDBindGuest minus the openname and openID fields, posted to the
     * unbind URL.
     */
    public static void PDUnBindGuest(Context context, Bundle params, OnRequestListener<HttpMoudleBase> listener) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listener.onFailed(404, "", null);
            return;
        }
        String deviceId = SystemUtils.getDeviceId(context);
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }
        Map<String, String> bodyMap = new HashMap<String, String>();
        try {
            bodyMap.put("token", params.getString("token"));
            bodyMap.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            bodyMap.put("userid", params.getString("userid"));
            bodyMap.put("device", deviceId);

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listener.onFailed(404, "", null);
            return;
        }
        String url = PDHttpContants.getAccountDomain(PDHttpContants.PD_UNBIND_GUEST_URL);
        PDDoPost(context, url, bodyMap, listener);
    }

}
