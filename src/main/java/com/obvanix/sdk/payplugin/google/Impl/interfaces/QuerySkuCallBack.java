package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Answer of a Google SKU details query.
 */
public interface QuerySkuCallBack {
    void onQuerySuccecss(List<SkuDetails> skuDetailsList);

    void onQuertFailed();
}
