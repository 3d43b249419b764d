/*
 * Implements LINE login for the host plugin interface. init builds a static LineApiClient from the
 * channel id in the plugin config, and doLogin starts the LINE login activity from the dialog
 * fragment with request code 1076. onFragmentResult turns the returned LineLoginResult into a
 * ThirdLoginCallback call: onSuccess with code 0, onCancel with code 2, or onFailed with code 1
 * after logging out. The callback given to doLogin is kept in a field, so doLogin must come before
 * the result.
 */
package com.obvanix.sdk.plugin.line.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.net.URLEncoder;

public class LoginAccessImpl implements LoginPluginInterface {

    private Activity mActvity;
    private PDLoginPluginConfig mLoginCofig;
    private String mLineChannelid;
    private ThirdLoginCallback mThirdCallback; //第三方登录回调
    /**
     * This request code links doLogin to the result check in onFragmentResult.
     */
    private int REQUEST_CODE = 1076;

    /**
     * The field is static, so doLogout on any instance reaches the client built by the most recent
     * init.
     */
    private static LineApiClient lineApiClient;

    @Override
    public void init(Context context, boolean debug, Bundle loginCofig) {
        mLoginCofig = (PDLoginPluginConfig) loginCofig.getSerializable("pdloginpluginconfig");
        mLineChannelid = mLoginCofig.getPDLoginPluginAppKey();
        // The client is built on the application context so that it does not keep an activity.
        lineApiClient = (new LineApiClientBuilder(context.getApplicationContext(), mLineChannelid)).build();
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onFragmentResult(DialogFragment requestActivity, int requestCode, int resultCode, Intent data) {
        //处理Line登录的返回结果
        if (REQUEST_CODE == requestCode) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    try {
                        // The access token is URL-encoded as UTF-8 before it is reported. Any
                        // exception while reading the token or the profile turns into onFailed
                        // with code 1.
                        String token = URLEncoder.encode(result.getLineCredential().getAccessToken().getAccessToken(), "UTF-8");
                        PDThirdUserInfo userinfo = new PDThirdUserInfo();
                        // An empty display name falls back to the user id. For example, display
                        // name "" with user id U1 gives the open name U1.
                        userinfo.setOpenName(result.getLineProfile().getDisplayName().isEmpty() ? result.getLineProfile().getUserId() : result.getLineProfile().getDisplayName());
                        userinfo.setToken(token);
                        userinfo.setOpenId(result.getLineProfile().getUserId());
                        mThirdCallback.onSuccess(0, userinfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mThirdCallback.onFailed(1, new PDThirdUserInfo());
                    }
                    break;
                case CANCEL:
                    // Login canceled by user!!
                    PDLog.e("LINE Login Canceled by user!!");
                    mThirdCallback.onCancel(2, new PDThirdUserInfo());
                    break;
                default: //error
                    // Login FAILED!! Handle Error.
                    PDLog.e("Login FAILED!");
                    PDLog.e(result.getErrorData().toString());
                    // Logging out clears the client's stored session before the failure is
                    // reported.
                    doLogout(mActvity);
                    mThirdCallback.onFailed(1, new PDThirdUserInfo());
                    break;
            }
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
    public void doLogout(Activity activity) {
        if (null != lineApiClient) {
            // Logout runs on AsyncTask's background executor rather than on the caller's thread,
            // so it does not block, and its result is not reported.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    lineApiClient.logout();
                }
            });
        }
    }

    @Override
    public void doLogin(DialogFragment activity, Bundle loginMap, ThirdLoginCallback thirdCallback) {
        mThirdCallback = thirdCallback;
        try {
            //创建登录intent
            Intent loginIntent = LineLoginApi.getLoginIntent(activity.getContext(), mLineChannelid);
            activity.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            PDLog.e(e.toString());
            mThirdCallback.onFailed(1, new PDThirdUserInfo());
        }
    }

    /**
     * Nothing is needed here because the client is already built in init.
     */
    @Override
    public void initThirdOnFragment(DialogFragment context) {

    }
}
