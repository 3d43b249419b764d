package com.obvanix.utils.CallBack;

public interface PDPayProductListCallback {
    /**
     * @param msg         message
     * @param productList the product list as a JSON array string
     */
    void onProductListSuccess(String msg, String productList);

    void onProductListFailed(String msg);
}
