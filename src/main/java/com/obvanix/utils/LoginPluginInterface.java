/*
 * The contract each third-party login plugin implements: setup from a config Bundle, a login
 * started from a DialogFragment, logout, and forwarding of Activity lifecycle and result calls.
 */
package com.obvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A third-party login plugin, loaded by name as
 * com.obvanix.sdk.plugin.&lt;name&gt;.Impl.LoginAccessImpl (public no-arg constructor).
 * init gets Bundle{"pdloginpluginconfig": PDLoginPluginConfig}.
 */
public interface LoginPluginInterface {
    void init(Context context, boolean isDebug, Bundle params);

    void initThirdOnFragment(DialogFragment fragment);

    /**
     * The fragment hosts the login. The outcome goes to msgCallback, not a return value, so the
     * call may finish before the login does.
     */
    void doLogin(DialogFragment fragment, Bundle params, ThirdLoginCallback msgCallback);

    void doLogout(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Counterpart of onActivityResult for results that reach a DialogFragment rather than an
     * Activity.
     */
    void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data);
}
