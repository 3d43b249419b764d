package com.obvanix.utils;

import android.app.Activity;

import com.obvanix.utils.CallBack.PDPayProductListCallback;

/**
 * Optional on a pay plugin: localised product list.
 */
public interface PDPayGetProductListInterface {
    void handleProductList(Activity activity, String productList, PDPayProductListCallback callback);
}
