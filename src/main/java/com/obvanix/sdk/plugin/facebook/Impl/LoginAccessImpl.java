/*
 * Connects the host login flow to Facebook Login. initThirdOnFragment registers a result callback,
 * doLogin starts a read-permission login from a dialog fragment, and onFragmentResult feeds the
 * fragment's activity result into the callback manager. The registered callback turns the outcome
 * into a ThirdLoginCallback call: success carries name, user id and access token with code 0,
 * cancel reports onFailed with code 2, and an error reports onFailed with code 1. The callback
 * passed to doLogin is kept in a field, so doLogin must run before a result arrives, and
 * initThirdOnFragment must run before onFragmentResult.
 */
package com.obvanix.sdk.plugin.facebook.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.util.Arrays;

public class LoginAccessImpl implements LoginPluginInterface {

    private Activity mActvity;
    //FaceBook登录
    private CallbackManager callbackManager;
    ProfileTracker mProfileTracker;
    private ThirdLoginCallback mThirdCallback; //第三方登录回调

    @Override
    public void init(Context context, boolean debug, Bundle bundle) {
        //context must be activity
        FacebookSdk.sdkInitialize(context);
        // The context is cast to Activity to reach its Application for app event logging, so
        // passing any other kind of Context throws ClassCastException.
        AppEventsLogger.activateApp(((Activity) context).getApplication());
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onFragmentResult(DialogFragment requestActivity, int requestCode, int resultCode, Intent data) {
        // callbackManager exists only after initThirdOnFragment has run, and it routes the result
        // to the callback registered in FaceBookInit.
        callbackManager.onActivityResult(requestCode, resultCode, data);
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
    public void doLogout(Activity activity) {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void doLogin(DialogFragment activity, Bundle loginMap, ThirdLoginCallback thirdCallback) {
        mThirdCallback = thirdCallback;
        // Asks for the public profile and email. The result comes back through the fragment's
        // onActivityResult, which the host forwards to onFragmentResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }
    @Override
    public void initThirdOnFragment(DialogFragment context) {
        FaceBookInit();
    }
    protected void FaceBookInit() {
        // Each call builds a new manager and registers on it, so onFragmentResult uses the most
        // recently created one.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                FbLoginSuccess(loginResult);
            }
            @Override
            public void onCancel() {
                mThirdCallback.onFailed(2, new PDThirdUserInfo());
            }
            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                // A token that is still present here means a stale session, and logging out clears
                // it so the next attempt starts fresh.
                if (AccessToken.getCurrentAccessToken() != null) {
                    PDLog.e("当前登录态失效，facebook重新登录");
                    LoginManager.getInstance().logOut();
                }
                mThirdCallback.onFailed(1, new PDThirdUserInfo());
            }
        });
    }
    private void FbLoginSuccess(LoginResult loginResult) {
        // The profile may not be loaded yet when login succeeds, so a tracker waits for it. The
        // tracker stops itself after the first change, whether or not a profile arrived.
        mProfileTracker = new ProfileTracker() {

            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                if (newProfile != null) {
                    getFbUserInfo(newProfile);
                }
                mProfileTracker.stopTracking();
            }
        };

        mProfileTracker.startTracking();

        if (loginResult.getAccessToken() != null) {
            // If the profile is already cached it is reported at once. If it is null,
            // getFbUserInfo returns and the tracker delivers the profile later.
            getFbUserInfo(Profile.getCurrentProfile());
        }
    }

    private void getFbUserInfo(Profile currentProfile) {
        // Returns without any callback when either the token or the profile is missing; the
        // tracker path covers the missing-profile case.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return;
        }
        if (currentProfile == null) {
            return;
        }
        // The open id comes from the token's user id, not from a profile field.
        String mToken = token.getToken();
        String userId = token.getUserId();
        String userName = currentProfile.getName();

        Bundle parameters = new Bundle();
        PDThirdUserInfo userinfo = new PDThirdUserInfo();
        userinfo.setOpenName(userName);
        userinfo.setOpenId(userId);
        userinfo.setToken(mToken);
        mThirdCallback.onSuccess(0, userinfo);
    }
}
