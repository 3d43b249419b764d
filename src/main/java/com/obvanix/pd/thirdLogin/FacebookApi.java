/*
 * Runs the Facebook flavour of the SDK's third-party sign-in: a singleton starts the Facebook
 * prompt through ThirdManager, then exchanges the returned token with the server. Login and
 * FastLogin both pass a successful prompt to doFaceBookLoginCheck. That method calls PDOpenLogin,
 * reports through PDReflectResult.callBackLogin and stores the account in PDDBManager as "fb_"
 * plus the open name. Bind reads the logged-in account before the prompt opens and passes it to
 * doFaceBookBindCheck, which links the Facebook token to that account and reports through
 * callBackBindGuest. A progress HUD is shown at the start of each flow and hidden again in the
 * result callbacks.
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

public class FacebookApi implements ThirdApiInterface {

    /**
     * This is an eager singleton, and the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static final FacebookApi ourInstance = new FacebookApi();

    public static FacebookApi getInstance() {
        return ourInstance;
    }

    private FacebookApi() {

    }

    @Override
    public void Login(DialogFragment mThis,Bundle params) {
        // mThis must be attached to an activity, because this reference hosts the HUD and is the
        // one every callback later messages or closes.
        final Activity mActivity = mThis.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));
        ThirdManager.getInstance().facebookOnLogin(mThis,params,new ThirdLoginCallback() {
            @Override
            public void onSuccess(int retCode,PDThirdUserInfo userInfo) {
                // Only the check's onSuccess closes the activity, so a failed server login leaves
                // it open here, whereas FastLogin closes it in both cases.
                doFaceBookLoginCheck(mActivity,userInfo,new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }
                    @Override
                    public void onFailed() {}
                });
            }

            @Override
            public void onFailed(int retCode,PDThirdUserInfo userInfo) {
                // Prompt failure and cancel are both reported to the game as a plain login failure
                // with an empty Bundle.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int retCode,PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    @Override
    public void Bind(DialogFragment mThis,Bundle params) {
        final Activity mActivity = mThis.getActivity();
        // The account is read before the prompt starts, so the bind targets the account logged in
        // when Bind was called. If it is null, the exception raised in doFaceBookBindCheck is
        // caught there and reported as a bind failure.
        final PdAccBean mPdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));
        ThirdManager.getInstance().facebookOnLogin(mThis,params,new ThirdLoginCallback() {
            @Override
            public void onSuccess(int retCode,PDThirdUserInfo userInfo) {
                doFaceBookBindCheck(mActivity,userInfo,mPdAccBean);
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
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));
        ThirdManager.getInstance().facebookOnLogin(mThis,params, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int retCode,PDThirdUserInfo userInfo) {
                doFaceBookLoginCheck(mActivity,userInfo,new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }
                    @Override
                    public void onFailed() {
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void onFailed(int errorCode,PDThirdUserInfo userInfo) {
                // Besides the failure report, FastLogin shows the login-failed message and closes
                // the activity.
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

    private void doFaceBookBindCheck(final Activity mActivity,final PDThirdUserInfo userInfo,final PdAccBean mPDLoginBean){
        try{
            Bundle bundle = new Bundle();
            // The bind request carries the current account's token and userid, "facebook" as the
            // open name, and the Facebook token under the openID key.
            bundle.putString("token", mPDLoginBean.getmToken());
            bundle.putString("userid", mPDLoginBean.getmUserID());
            bundle.putString("openname", "facebook");
            bundle.putString("openID",userInfo.getToken());

            PDBindGuestRequest.PDBindGuest(mActivity,bundle,new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onSuccess(int rspCode, HttpMoudleBase moudleBase) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The reply body is not read. The old row is deleted, and the same token
                        // and userid are reported and then saved again as "fb_" plus the open name
                        // with type "fb_acc_type".
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);

                        String tk = mPDLoginBean.getmToken();
                        String uid = mPDLoginBean.getmUserID();
                        Bundle bundle = new Bundle();
                        bundle.putString("token", tk);
                        bundle.putString("userid", uid);

                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS,bundle);
                        try {
                            if (PDDBManager.getInstance() != null) {
                                // Database errors here are swallowed, so the success already
                                // reported is still followed by closing the activity.
                                PDDBManager.getInstance().login("fb_"+userInfo.getOpenName(), tk, uid, "ACCOUNT", "fb_acc_type");
                            }
                        } catch (Exception e) {}

                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {}

                @Override
                public void onFailed(int code,String message, Object extra) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL,new Bundle());
                    mActivity.finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL,new Bundle());
            mActivity.finish();
        }
    }

    private void doFaceBookLoginCheck(final Activity mActivity, final PDThirdUserInfo userInfo,final  OnLoginCheckCallback mOnLoginCheckCallback){
        try{
            // The Facebook token from the prompt is sent as the open-login credential, and the
            // server's data must be a JSON object holding token and userid.
            PDLoginRequest.PDOpenLogin(mActivity,"facebook",userInfo.getToken(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onSuccess(int rspCode,  HttpMoudleBase moudleBase) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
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
                            // account_id and nickname are both "fb_" plus the open name, which is
                            // the same key used when the account is saved below.
                            String accountID = "fb_"+userInfo.getOpenName();
                            bundle.putString("account_id", accountID);
                            bundle.putString("nickname", accountID);
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                            // This return still runs the finally block, so the caller's onSuccess
                            // fires even when the reply could not be parsed and failure was
                            // reported.
                            return;
                        }

                        // A database error is ignored, because the login has already been reported
                        // to the game.
                        try {
                            if(PDDBManager.getInstance() != null){
                                String account_id = "fb_"+userInfo.getOpenName();
                                PDDBManager.getInstance().login(account_id, tk, userid, "ACCOUNT","fb_acc_type");
                            }
                        } catch (Exception e) {}
                    } finally {
                        mOnLoginCheckCallback.onSuccess();
                    }
                }

                @Override
                public void onStart() {}

                @Override
                public void onFailed(int rspCode, String message,Object extra) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                    // Only a failed request reaches the caller's onFailed, which Login ignores and
                    // FastLogin uses to close the activity.
                    mOnLoginCheckCallback.onFailed();
                }
            });
        } catch (Exception e) {
            // An exception while sending the request only hides the HUD, and neither the game nor
            // the caller's callback is told.
            e.printStackTrace();
            PDProgressHelper.getInstance().hideHud();
        }
    }
}
