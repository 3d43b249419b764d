package com.obvanix.sdk.payplugin.testpay.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.utils.PDPayPluginInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A second pay plug-in for the tests ("testpay" in pd_payment_plugin_type): it only keeps the
 * bundles its doPay is handed, so a test can see which plug-in the pay-channel chooser picked.
 */
public class PayAccessImpl implements PDPayPluginInterface {

    public static final List<Bundle> PAID = new ArrayList<>();

    @Override
    public void init(Context context, boolean isDebug, Bundle params) {
    }

    @Override
    public void doPay(Context context, Bundle params) {
        PAID.add(params);
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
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
