/*
 * Sends a gift-code redemption request. It checks the two inputs and connectivity, builds a form
 * body with the app key, card code, card user and a derived sign, and posts it through the
 * inherited PDDoPost to the activation URL. Each local failure shows a toast, calls
 * listener.onFailed(404, "", null) and returns without posting, so the listener cannot tell the
 * failed check apart by its code.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

public class PDActivationRequest extends PDHttpBase {


    /**
     * 礼包码接口
     */
    public static void PDActivationRequest(Context context, String cardUser, String cardCode, OnRequestListener<HttpMoudleBase> listener) {

        // Declared void, so this is a static method, not a constructor.
        if (cardUser == null || cardCode == null) {
            // Empty strings pass this check; only null stops the request.
            PDLog.e("card_user or card_code is null ,check");
            PDPopMsg.showMsg(context, "card_user or card_code is null ,check");
            listener.onFailed(404, "", null);
            return;
        }
        // Connectivity is checked before PDManager is touched, so an offline device never builds a
        // sign.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listener.onFailed(404, "", null);
            return;
        }

        Map<String, String> bodyMap = new HashMap<String, String>();

        // Reading the app key or building the sign can throw. The catch shows a generic toast and
        // reports the failure.
        try {
            bodyMap.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            bodyMap.put("card_code", cardCode);
            bodyMap.put("card_user", cardUser);
            bodyMap.put("sign", PDActivationRequest.getActivationSign(cardUser, cardCode));

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,
                    context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listener.onFailed(404, "", null);
            return;
        }

        String url = PDHttpContants.getActivityURL(PDHttpContants.PD_ACTIVITY_ACTIVATION_URL);
        PDDoPost(context, url, bodyMap, listener);

    }

    /**
     * 获取签名
     */
    public static String getActivationSign(String cardUser, String cardCode) {
        // The sign is nested: encrypt16(encrypt16(appKey + cardUser + cardCode) + cardCode +
        // encrypt16(appKey)). With appKey "k", user "u" and code "c" that is
        // encrypt16(encrypt16("kuc") + "c" + encrypt16("k")); the concatenation order fixes the
        // result, so swapping any part changes the sign.
        String tempString = PDManager.getInstance().getPdInfo().getAppKey() + cardUser + cardCode;
        String tempStringEncrypt16 = PDEncryptionUtils.encrypt16(tempString);
        tempStringEncrypt16 += cardCode + PDEncryptionUtils.encrypt16(PDManager.getInstance().getPdInfo().getAppKey());
        return PDEncryptionUtils.encrypt16(tempStringEncrypt16);
    }

}
