package com.obvanix.sdk.payplugin.google.Impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the SDK order id and the Google SKU of the purchase in progress, so the purchase Google
 * returns can be tied back to its order.
 */
public class GoogleSPUtils {

    private static final String SP_NAME = "pd_google_pay";
    private static final String KEY_ORDER_ID = "pd_sdk_order_id";
    private static final String KEY_REGISTER_ID = "google_register_id";

    public static void setGoogleSP(Context context, String orderId, String sku) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ORDER_ID, orderId);
        editor.putString(KEY_REGISTER_ID, sku);
        editor.apply();
    }

    public static String getGoogleRegisterID(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_REGISTER_ID, "");
    }

    public static String getPDSDKOrderID(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_ORDER_ID, "");
    }
}
