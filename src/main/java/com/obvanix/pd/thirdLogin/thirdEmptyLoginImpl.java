/*
 * A login plugin that does nothing: every lifecycle and result hook is empty, and doLogin reports
 * failure at once with code 1 and an empty user info.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;

public class thirdEmptyLoginImpl implements LoginPluginInterface {

    /**
     * No setup is done here, so nothing needs to be configured before doLogin.
     */
    @Override
    public void init(Context context, boolean isDebug, Bundle params) {

    }

    @Override
    public void initThirdOnFragment(DialogFragment fragment) {

    }

    @Override
    public void doLogin(DialogFragment fragment, Bundle params, ThirdLoginCallback msgCallback) {
     // The failure is delivered synchronously, before doLogin returns, so the caller's onFailed
     // runs before any code that follows its doLogin call.
     msgCallback.onFailed(1,new PDThirdUserInfo());
    }

    @Override
    public void doLogout(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
