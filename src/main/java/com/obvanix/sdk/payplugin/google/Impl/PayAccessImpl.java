package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayGetProductListInterface;
import com.obvanix.utils.PDPayOOAPInterface;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayUserInfo;

/**
 * Google Play pay plugin, loaded by PDManager from pd_payment_plugin_type "google". Purchases,
 * OOAP redemptions, order recovery and the localised product list all go through
 * GoogleBillingHelper; results go back through PDPayCallback.
 */
public class PayAccessImpl implements PDPayPluginInterface, PDPayOOAPInterface, PDPayGetProductListInterface {

    public PayAccessImpl() {
    }

    @Override
    public void init(Context context, boolean isDebug, Bundle params) {
        PDLog.d("google PayAccessImpl init");
        GoogleBillingHelper.getInstance().initGoogleBillingHelper(context);
    }

    /**
     * The SKU is the item's goods register id and the order id its callback info; a SKU ending
     * ".sub" is bought as a subscription.
     */
    @Override
    public void doPay(Context context, Bundle params) {
        PDPayItem payItem = (PDPayItem) params.getSerializable("pdpayItem");
        String sku = payItem.getGoodsRegisterId();
        String skuType = GoogleBillingKit.isSubOrder(sku) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        PDLog.d("google doPay sku :" + sku + " orderId :" + payItem.getCallbackInfo());
        GoogleBillingHelper.getInstance().initiatePurchaseFlow((Activity) context, sku, skuType, payItem.getCallbackInfo(), new GooglePayCallback() {
            @Override
            public void onSuccess(Purchase purchase, String orderId, String msg) {
                PDLog.d("google pay success :" + orderId);
                PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
            }

            @Override
            public void onFailed(Purchase purchase, String orderId, String msg) {
                PDLog.e("google pay failed :" + orderId + " " + msg);
                PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
            }

            @Override
            public void onCancel(Purchase purchase, String orderId, String msg) {
                PDLog.d("google pay cancel :" + orderId + " " + msg);
                PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_CANCEL);
            }
        });
    }

    @Override
    public void doPayOoap(Activity activity, Bundle params) {
        PDPayItem payItem = (PDPayItem) params.getSerializable("pdpayItem");
        PDLog.d("google doPayOoap sku :" + payItem.getGoodsRegisterId());
        GoogleBillingHelper.getInstance().doPayOOAPP(payItem.getGoodsRegisterId(), payItem.getCallbackInfo(), new GooglePayCallback() {
            @Override
            public void onSuccess(Purchase purchase, String orderId, String msg) {
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_SUCCESS);
            }

            @Override
            public void onFailed(Purchase purchase, String orderId, String msg) {
                PDLog.e("google ooap failed :" + orderId + " " + msg);
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
            }

            @Override
            public void onCancel(Purchase purchase, String orderId, String msg) {
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_CANCEL);
            }
        });
    }

    /**
     * A role has entered the game, so purchases left unfinished can be credited to it: query
     * them a little later.
     */
    @Override
    public void doStartGame(Activity activity, PDPayUserInfo userInfo) {
        GoogleBillingHelper.getInstance().queryPurchases(false);
    }

    @Override
    public void handleProductList(Activity activity, String productList, PDPayProductListCallback callback) {
        GoogleBillingHelper.getInstance().getGoogleProductList(productList, callback);
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    /**
     * Back in the game, purchases finished outside it (in the store, or while the game was in the
     * background) are credited at once.
     */
    @Override
    public void onResume(Activity activity) {
        GoogleBillingHelper.getInstance().queryPurchases(true);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
