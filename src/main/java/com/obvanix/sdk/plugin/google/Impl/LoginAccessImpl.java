/*
 * Implements Google login for the host plugin interface on top of GLoginHelper. init reads the
 * client id from the plugin config, and initThirdOnFragment hands it to GLoginHelper.doInit.
 * doLogin either starts the sign-in activity from the dialog fragment with request code 7 or, when
 * Play services are unavailable, shows the error dialog and reports code 3. onFragmentResult picks
 * up request code 7, and handleSignInResult reports the ID token, account id and display name with
 * code 0, or signs out and reports code 1.
 */
package com.obvanix.sdk.plugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDThirdUserInfo;

public class LoginAccessImpl implements LoginPluginInterface {

    private Activity mActvity;
    private PDLoginPluginConfig mLoginCofig;
    private String googleId;
    private ThirdLoginCallback mThirdCallback; //第三方登录回调

    @Override
    public void init(Context context, boolean debug, Bundle loginCofig) {
        // The bundle must hold a PDLoginPluginConfig under this key. Its app key is used as the
        // Google client id for the ID token request.
        mLoginCofig = (PDLoginPluginConfig) loginCofig.getSerializable("pdloginpluginconfig");
        googleId = mLoginCofig.getPDLoginPluginAppKey();
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onFragmentResult(DialogFragment requestActivity, int requestCode, int resultCode, Intent data) {
        // Only request code 7, the one doLogin uses, is handled; other codes are ignored.
        switch (requestCode) {
            case 7:
                PDLog.d("onFragmentResult google 回调");
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                break;
        }
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity requestActivity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void doLogin(DialogFragment activity, Bundle bundle, ThirdLoginCallback thirdCallback) {
        mThirdCallback = thirdCallback;
        FragmentActivity Context = activity.getActivity();
        //检查手机Google服是否可用
        if (GLoginHelper.getInstance().isbSupportGoogleService()) {
            // Started from the fragment so the result returns to the fragment's onActivityResult,
            // from which the host calls onFragmentResult.
            activity.startActivityForResult(GLoginHelper.getInstance().doLogin(), 7);
        } else {
            GLoginHelper.getInstance().showGoogleErrorDialog(Context);
            mThirdCallback.onFailed(3, new PDThirdUserInfo());
        }
    }

    @Override
    public void doLogout(Activity activity) {
        GLoginHelper.getInstance().doGoogleLogout();
    }

    @Override
    public void initThirdOnFragment(DialogFragment context) {
        GLoginHelper.getInstance().doInit(context.getActivity(), googleId);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("tg", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e("tg", "display name: " + acct.getDisplayName());

            String personName = acct.getDisplayName();
            // accounts without a profile photo have no photo URL
            String personPhotoUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null;
            // The ID token is present because GLoginHelper requested it with the client id.
            String token = acct.getIdToken();
            String openid = acct.getId();
            String email = acct.getEmail();

            PDThirdUserInfo userinfo = new PDThirdUserInfo();
            userinfo.setToken(token);
            userinfo.setOpenId(openid);
            userinfo.setOpenName(personName);
            mThirdCallback.onSuccess(0, userinfo);
            return;
        }
        // Signing out on failure clears any partial session before the next attempt.
        GLoginHelper.getInstance().doGoogleLogout();
        mThirdCallback.onFailed(1, new PDThirdUserInfo());
    }
}
