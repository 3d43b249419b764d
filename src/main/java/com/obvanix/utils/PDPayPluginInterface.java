package com.obvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A pay plugin, loaded by name as com.obvanix.sdk.payplugin.&lt;name&gt;.Impl.PayAccessImpl
 * (public no-arg constructor). init gets Bundle{"pdpaypluginconfig": PDPayPluginConfig};
 * doPay gets Bundle{"pdpayItem": PDPayItem, optional "pdpayextendparams": String}.
 * Results go through PDPayCallback.
 */
public interface PDPayPluginInterface {
    void init(Context context, boolean isDebug, Bundle params);

    void doPay(Context context, Bundle params);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
