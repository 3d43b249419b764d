/*
 * Runs WeChat sign-in and guest-account binding for the SDK. It chains a third-party login through
 * ThirdManager with a server request, reports results through PDReflectResult and records the
 * account in PDDBManager. Login and FastLogin share doWechatLoginCheck, which sends only the
 * WeChat token to the "weixin" open-login request. Bind first takes the current local account and
 * passes it to doWechatBindCheck, which asks the server to attach the WeChat identity to that
 * account. Each public entry shows a progress HUD before the third-party step, and each result
 * callback hides it.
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

public class WechatApi implements ThirdApiInterface {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final WechatApi ourInstance = new WechatApi();

    public static WechatApi getInstance() {
        return ourInstance;
    }

    /**
     * Private, so the instance from getInstance is the only one.
     */
    private WechatApi() {
    }

    /**
     * Plain login. A WeChat failure or cancel reports RESULT_CODE_FAIL and hides the HUD but keeps
     * the activity open, and so does a failed server check. Only the check's onSuccess finishes
     * the activity.
     */
    @Override
    public void Login(DialogFragment fragment, Bundle bundle) {
        // Taken from the fragment once so the asynchronous callbacks can finish this same
        // activity.
        final Activity mActivity = fragment.getActivity();
        PDThirdUserInfo userInfo = new PDThirdUserInfo();
        PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_wechat_tips")));
        ThirdManager.getInstance().weChatOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int index, PDThirdUserInfo info) {
                doWechatLoginCheck(mActivity, info, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed(int errCode, PDThirdUserInfo info) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int errCode, PDThirdUserInfo info) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }



    private void doWechatLoginCheck(final Activity activity, PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback){

        // Only the token from the WeChat result is sent; the open id and open name are not used
        // here.
        String openData = userInfo.getToken();

        PDLoginRequest.PDOpenLogin(activity, "weixin", openData, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int type, HttpMoudleBase httpMoudleBase) {
                PDProgressHelper.getInstance().hideHud();
                String token;
                String userid;
                String account;
                try {
                    // The response data must parse as JSON with both "token" and "userid". A
                    // missing key makes getString throw into the catch below.
                    JSONObject mJsonObject = new JSONObject(httpMoudleBase.getData().toString());
                    token = mJsonObject.getString("token");
                    userid = mJsonObject.getString("userid");
                    Bundle result = new Bundle();
                    result.putString("token", token);
                    result.putString("userid",userid);
                    // Unlike VTC, the account name is built from the server userid, e.g. userid
                    // "1001" gives account_id and nickname "Wechat_1001".
                    account = "Wechat_"+userid;
                    result.putString("account_id",account);
                    result.putString("nickname",account);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, result);
                }catch (Exception e){
                    e.printStackTrace();
                    // A parse failure reports RESULT_CODE_FAIL but still calls the caller's
                    // onSuccess, so the activity finishes. The early return skips the local save.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onSuccess();
                    return;
                }
                // The account is stored locally only after the host has been told of success, and
                // any database error is swallowed, so it cannot change the reported result.
                try {
                    if(PDDBManager.getInstance() !=null){
                        PDDBManager.getInstance().login(account,token,userid,"ACCOUNT","wx_acc_type");
                    }
                }catch (Exception e){
                }
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int errCode, String errMsg, Object data) {
                // A failed request hides the HUD and reports failure, then lets the caller's
                // onFailed decide whether the activity closes.
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                onLoginCheckCallback.onFailed();
            }
        });
    }

    /**
     * Attaches a WeChat identity to the account currently logged in locally. A WeChat failure or
     * cancel reports RESULT_CODE_FAIL through the bind callback and always finishes the activity.
     */
    @Override
    public void Bind(DialogFragment fragment, Bundle bundle){
        final Activity mActivity = fragment.getActivity();
        // Read before the WeChat flow starts, so the bind request can name this account and the
        // record can be deleted once binding succeeds.
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();//备份当前的登录、
        PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_wechat_tips")));
        ThirdManager.getInstance().weChatOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int index, PDThirdUserInfo info) {
                doWechatBindCheck(mActivity, info,pdAccBean);
            }

            @Override
            public void onFailed(int errCode, PDThirdUserInfo info) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int errCode, PDThirdUserInfo info) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }


    private void doWechatBindCheck(final Activity mActivity,final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean){
        try {
            Bundle bundle = new Bundle();
            // As in the login check, the open data is just the WeChat token.
            String openData = userInfo.getToken();
            // The snapshot's token and user id identify the account being bound. A null snapshot
            // makes these getters throw, which the outer catch turns into a reported failure.
            bundle.putString("token",mPDLoginBean.getmToken());
            bundle.putString("userid",mPDLoginBean.getmUserID());
            bundle.putString("openname","weixin");
            bundle.putString("openID",openData);
            PDBindGuestRequest.PDBindGuest(mActivity, bundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int type, HttpMoudleBase httpMoudleBase) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // On success the stored snapshot record is deleted and the same token and
                        // user id are returned to the host. They are saved again as "wechat_" plus
                        // that user id with the WeChat account type, e.g. "wechat_1001", with a
                        // lowercase prefix, whereas the login check uses "Wechat_".
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String token = mPDLoginBean.getmToken();
                        String userid = mPDLoginBean.getmUserID();
                        Bundle result = new Bundle();
                        result.putString("token", token);
                        result.putString("userid",userid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, result);
                        try {
                            if(PDDBManager.getInstance() !=null)
                                PDDBManager.getInstance().login("wechat_"+userid,token,userid,"ACCOUNT","wx_acc_type");
                        }catch (Exception e){

                        }
                        mActivity.finish();
                    }catch (Exception e){
                        // An exception here is only printed. The activity stays open, and the host
                        // gets no result if the throw comes before the success callback.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int errCode, String errMsg, Object data) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    mActivity.finish();
                }
            });
        }catch (Exception e){
            // Catches failures while building the request, such as a null snapshot, and handles
            // them like a rejected request: hide the HUD, report failure, close.
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }



    /**
     * Works like Login, but every failure path also finishes the activity. A WeChat-side failure
     * or cancel also shows the login-failed message first.
     */
    @Override
    public void FastLogin(DialogFragment fragment, Bundle bundle) {
        final Activity mActivity = fragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_wechat_tips")));
        ThirdManager.getInstance().weChatOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int index, PDThirdUserInfo info) {
                doWechatLoginCheck(mActivity, info, new OnLoginCheckCallback() {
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
            public void onFailed(int errCode, PDThirdUserInfo info) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int errCode, PDThirdUserInfo info) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }
}
