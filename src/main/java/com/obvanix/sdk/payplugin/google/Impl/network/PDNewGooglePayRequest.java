/*
 * Sends a Google Play purchase's receipt and signature, together with the current role's identity,
 * to the billing server. It then passes the HTTP outcome on to a VerifyPurchase listener. The
 * params JSON is built first, on the calling thread. PDHttpBase then posts it and calls onSuccess
 * or onFailed. Both forward the same Purchase object that was passed in.
 */
package com.obvanix.sdk.payplugin.google.Impl.network;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google receipt check at the billing server. The server checks the purchase against the order
 * (an empty order id means a purchase found again later, credited to the user sent along) and
 * answers status 1 when the goods may be delivered.
 */
public class PDNewGooglePayRequest {

    /**
     * Relative path; getBillingDomain puts the billing host in front of it before the post.
     */
    public static final String PD_GOOGLE_RECEIPT_VERIFY_URL = "/order/googleReceiptVerify.json";

    /**
     * A JSONException can only come from building params, before any request is sent, so in that
     * case neither listener method is called. The purchase must be non-null because its fields are
     * read at once.
     */
    public static void ReceiptVerifyToBilling(final Purchase purchase, Context context, String orderId, final VerifyPurchase verifyPurchase) throws JSONException {
        // The role fields are read from the PDAppInfoUtils singleton at call time, so they must
        // already hold the role that made the purchase.
        PDPayUserInfo userInfo = PDAppInfoUtils.getInstance().getPayUserInfo();
        JSONObject params = new JSONObject();
        params.put("order_id", orderId);
        params.put("receipt", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        params.put("user_id", userInfo.getGameUid());
        params.put("server_id", userInfo.getServerId());
        params.put("role_id", userInfo.getRoleId());

        PDHttpBase.PDDoPostBilling(context, PDHttpContants.getBillingDomain(PD_GOOGLE_RECEIPT_VERIFY_URL), params,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpMoudleBase response) {
                        PDLog.d("google receipt verify success :" + purchase.getSku());
                        verifyPurchase.onverifySuccess(purchase);
                    }

                    @Override
                    public void onFailed(int statusCode, String msg, Object errorData) {
                        PDLog.e("google receipt verify failed :" + statusCode + " " + msg);
                        // The status and message are packed as "code|msg"; for example, status 500
                        // with message "timeout" reaches the listener as "500|timeout".
                        verifyPurchase.onverifyFailed(purchase, statusCode + "|" + msg);
                    }
                });
    }
}
