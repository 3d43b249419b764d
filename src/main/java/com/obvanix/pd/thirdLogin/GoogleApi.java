/*
 * Carries out Google sign-in and Google account binding for the SDK, using the same steps as the
 * Facebook class but with "G_" account names and account type "gp_acc_type". A singleton starts
 * the Google prompt through ThirdManager. Login and FastLogin send the returned token to the
 * server with checkGoogleLogin, which reports through PDReflectResult.callBackLogin and saves the
 * account in PDDBManager. Bind captures the logged-in account first and hands it to
 * checkGoogleBind, which links the Google token to it and reports through callBackBindGuest. The
 * HUD shown at each start is hidden in the result callbacks, and checkGoogleLogin shows its own
 * logging-in HUD while the server check runs.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.httpResquest.PDBindGuestRequest;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.CallBack.OnLoginCheckCallback;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class GoogleApi implements ThirdApiInterface {

    /**
     * This is an eager singleton, and the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static final GoogleApi ourInstance = new GoogleApi();

    public static GoogleApi getInstance() {
        return ourInstance;
    }

    private GoogleApi() {

    }

    @Override
    public void Login(DialogFragment mThis,Bundle params) {
        // The fragment must be attached, because its activity hosts the HUD and is the one the
        // callbacks later message and close.
        final Activity mActivity = mThis.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips")));
        ThirdManager.getInstance().googleOnLogin(mThis,params, new ThirdLoginCallback() {
                    @Override
                    public void onSuccess(int retCode,PDThirdUserInfo userInfo) {
                        // Only a successful check closes the activity, so a failed server login
                        // leaves it open, while FastLogin closes it either way.
                        checkGoogleLogin(mActivity,userInfo,new OnLoginCheckCallback() {
                            @Override
                            public void onSuccess() {
                                mActivity.finish();
                            }
                            @Override
                            public void onFailed() {}
                        });
                    }

                    @Override
                    public void onFailed(int errorCode,PDThirdUserInfo userInfo) {
                        // Error code 3 also shows the Google-not-supported tip before the usual
                        // failure report. Other codes report failure without a message.
                        if (errorCode == 3) {
                            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_tips_google_nosupport")));
                        }
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                        PDProgressHelper.getInstance().hideHud();
                    }

                    @Override
                    public void onCancel(int retCode,PDThirdUserInfo userInfo) {
                        // A cancelled prompt is reported the same way as a failure, with an empty
                        // Bundle, and the activity stays open.
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                        PDProgressHelper.getInstance().hideHud();
                    }
                });
    }

    @Override
    public void Bind(DialogFragment mThis,Bundle params) {
        final Activity mActivity = mThis.getActivity();
        // The account is taken before the prompt opens. checkGoogleBind reads its token and userid
        // without a null check, so Bind needs a logged-in account.
        final PdAccBean mPdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips")));
        ThirdManager.getInstance().googleOnLogin(mThis,params,new ThirdLoginCallback() {
                    @Override
                    public void onSuccess(int retCode,PDThirdUserInfo userInfo) {
                        checkGoogleBind(mActivity,userInfo,mPdAccBean);
                    }

                    @Override
                    public void onFailed(int errorCode,PDThirdUserInfo userInfo) {
                        // Each bind failure path reports an empty Bundle and closes the activity.
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                        PDProgressHelper.getInstance().hideHud();
                        mActivity.finish();
                    }

                    @Override
                    public void onCancel(int retCode,PDThirdUserInfo userInfo) {
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                        PDProgressHelper.getInstance().hideHud();
                        mActivity.finish();
                    }
                });
    }

    @Override
    public void FastLogin(DialogFragment mThis,Bundle params) {
        final Activity mActivity = mThis.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips")));
        ThirdManager.getInstance().googleOnLogin(mThis,params,new ThirdLoginCallback() {
                    @Override
                    public void onSuccess(int retCode,PDThirdUserInfo userInfo) {
                        // In FastLogin the activity closes on both check outcomes.
                        checkGoogleLogin(mActivity,userInfo,new OnLoginCheckCallback() {
                            @Override
                            public void onSuccess() {mActivity.finish();}
                            @Override
                            public void onFailed() {mActivity.finish();}
                        });
                    }

                    @Override
                    public void onFailed(int errorCode,PDThirdUserInfo userInfo) {
                        // FastLogin also shows the general login-failed message afterwards, so
                        // code 3 produces two messages in a row.
                        if (errorCode == 3) {
                            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_tips_google_nosupport")));
                        }
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                        PDProgressHelper.getInstance().hideHud();
                        PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                        mActivity.finish();
                    }

                    @Override
                    public void onCancel(int retCode,PDThirdUserInfo userInfo) {
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                        PDProgressHelper.getInstance().hideHud();
                        PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                        mActivity.finish();
                    }
                });
    }

    private void checkGoogleBind(final Activity mActivity,final PDThirdUserInfo userInfo,final PdAccBean mPDLoginBean){
        Bundle bundle = new Bundle();
        // The request fields are the current account's token and userid, "google" as the open
        // name, and the Google token under openID.
        bundle.putString("token", mPDLoginBean.getmToken());
        bundle.putString("userid", mPDLoginBean.getmUserID());
        bundle.putString("openname", "google");
        bundle.putString("openID",userInfo.getToken());

        PDBindGuestRequest.PDBindGuest(mActivity, bundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int rspCode,HttpMoudleBase moudleBase) {
                PDProgressHelper.getInstance().hideHud();
                try {
                    // The reply body is not read. The old row is deleted, and the same token and
                    // userid are reported and then saved again as "G_" plus the open name with
                    // type "gp_acc_type".
                    PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                    Bundle bundle = new Bundle();
                    String tk = mPDLoginBean.getmToken();
                    String uid = mPDLoginBean.getmUserID();
                    bundle.putString("token", tk);
                    bundle.putString("userid", uid);
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS,bundle);
                    try {
                        // Database errors are swallowed, so the success already reported is still
                        // followed by closing the activity.
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login("G_"+userInfo.getOpenName(), tk, uid, "ACCOUNT", "gp_acc_type");
                        }
                    } catch (Exception e) {}
                    mActivity.finish();
                } catch (Exception e) {
                    // If deleting the row or reporting throws, the HUD is already hidden but the
                    // activity is not closed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {}

            @Override
            public void onFailed(int rspCode, String message,Object extra) {
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL,new Bundle());
                mActivity.finish();
            }
        });
    }

    private void checkGoogleLogin(final Activity activity,final PDThirdUserInfo userInfo,final OnLoginCheckCallback onLoginCheckCallback){
        // This shows the logging-in HUD for the server check, and hideHud in both result callbacks
        // ends it.
        PDProgressHelper.getInstance().showHud(activity, activity.getString(ResourcesUtil.getString("pd_sdk_msg_logining")));
        // The Google token is the open-login credential, and the reply's data must be a JSON
        // object holding token and userid.
        PDLoginRequest.PDOpenLogin(activity,"google", userInfo.getToken(),new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onSuccess(int rspCode,HttpMoudleBase moudleBase) {
                        PDProgressHelper.getInstance().hideHud();
                        JSONObject dataObj;
                        String tk;
                        String userid;
                        try {
                            dataObj = new JSONObject(moudleBase.getData().toString());
                            tk = dataObj.getString("token");
                            userid = dataObj.getString("userid");
                            Bundle bundle = new Bundle();
                            bundle.putString("token", tk);
                            bundle.putString("userid", userid);
                            // The same "G_" key is sent to the game as account_id and nickname and
                            // is used as the stored account name below.
                            String accountID = "G_"+userInfo.getOpenName();
                            bundle.putString("account_id", accountID);
                            bundle.putString("nickname", accountID);
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                            // A reply that cannot be parsed is reported to the game as a failure,
                            // yet the caller's onSuccess runs, so Login also closes the activity
                            // in this case.
                            onLoginCheckCallback.onSuccess();
                            return;
                        }

                        // A database error is ignored, because success has already been reported
                        // and the caller is still notified.
                        try {
                            if(PDDBManager.getInstance() != null){
                                String account_id = "G_"+userInfo.getOpenName();
                                PDDBManager.getInstance().login(account_id, tk, userid, "ACCOUNT","gp_acc_type");
                            }
                        } catch (Exception e) {}

                        onLoginCheckCallback.onSuccess();
                    }

                    @Override
                    public void onStart() {}

                    @Override
                    public void onFailed(int rspCode, String message,Object extra) {
                        PDProgressHelper.getInstance().hideHud();
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                        // Only a failed request reaches onFailed, which Login ignores and
                        // FastLogin uses to close the activity.
                        onLoginCheckCallback.onFailed();
                    }
                });
    }
}
