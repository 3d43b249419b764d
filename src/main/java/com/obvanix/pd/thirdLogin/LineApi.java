/*
 * Runs sign-in, account binding and quick sign-in over the "line" third-party channel. Each public
 * method puts up a loading HUD, gets the channel user info from ThirdManager.lineOnLogin, and
 * passes it on: doLineLoginCheck trades the channel token for an SDK token and userid, while
 * doLineBindCheck links the channel to the account stored in PDDBManager. Results go to the host
 * through PDReflectResult, and accounts are saved through PDDBManager under an "L_" account_id
 * with type "li_acc_type". The flow matches the ins channel; the account naming and the bind
 * payload differ.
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

public class LineApi implements ThirdApiInterface {
    private LineApi(){
    }
    /**
     * Built once at class load; getInstance hands back this one object for every caller.
     */
    private static final LineApi ourInstance = new LineApi();
    public static LineApi getInstance() {
        return ourInstance;
    }

    /**
     * Sign-in finishes the activity only after the server check succeeds; on channel failure or
     * cancel it reports a failed login and hides the HUD, leaving the activity open.
     */
    @Override
    public void Login(DialogFragment dialogFragment, final Bundle datas) {

        final Activity mActivity = dialogFragment.getActivity();
        PDThirdUserInfo pdThirdUserInfo = new PDThirdUserInfo();
        // The HUD shown here is hidden by whichever callback ends the flow, either below or inside
        // doLineLoginCheck.
        PDProgressHelper.getInstance().showHud(mActivity,(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_line_tips")));
        ThirdManager.getInstance().lineOnLogin(dialogFragment, datas, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int resultCode, PDThirdUserInfo userInfo) {
                doLineLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // By this point doLineLoginCheck has reported the result and written the
                        // account.
                        mActivity.finish();
                    }
                    // Failure was already reported and the HUD hidden in doLineLoginCheck; the
                    // activity stays open.
                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed(int resultCode, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int resultCode, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Calls PDLoginRequest.PDOpenLogin with open name "line" and the channel token. On success it
     * reads token and userid, reports them with account_id and nickname, saves the account and
     * calls onLoginCheckCallback.onSuccess; on request failure it hides the HUD, reports failure
     * and calls onFailed.
     */
    private void doLineLoginCheck(final Activity mActivity, final PDThirdUserInfo pdLoginInfo, final OnLoginCheckCallback onLoginCheckCallback) {

        final String OpenName ="line";

        PDLoginRequest.PDOpenLogin(mActivity, OpenName, pdLoginInfo.getToken(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase base) {
                PDProgressHelper.getInstance().hideHud();
                String token;
                String userid;
                String account_id;
                try {
                    // Parsing the response text again; a missing "token" or "userid" key throws
                    // and lands in the catch below.
                    JSONObject data = new JSONObject(base.getData().toString());
                    token = data.getString("token");
                    userid = data.getString("userid");
                    Bundle d = new Bundle();
                    d.putString("token", token);
                    d.putString("userid", userid);
                    // Unlike the ins flow there is no fallback to userid: open name "amy" gives
                    // "L_amy", an empty name gives "L_", and a null name gives "L_null" by Java
                    // string concatenation.
                    account_id = "L_" + pdLoginInfo.getOpenName();
                    d.putString("account_id", account_id);
                    d.putString("nickname", account_id);
                    // Success is reported before the account is saved, so a storage error does not
                    // alter what the host was told.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,d);
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                    onLoginCheckCallback.onSuccess();
                    return;
                }
                try {
                    if(PDDBManager.getInstance() != null) {
                        // Saved with kind "ACCOUNT" and type "li_acc_type"; exceptions from the
                        // store are dropped and onSuccess still runs.
                        PDDBManager.getInstance().login(account_id, token, userid, "ACCOUNT", "li_acc_type");
                    }
                } catch (Exception ex) {
                }
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int code, String msg, Object extObject) {
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                onLoginCheckCallback.onFailed();
            }
        });
    }

    // -------------------- 绑定相关操作 ------------------
    @Override
    public void Bind(DialogFragment dialogFragment, final Bundle data) {
        // Binding links the "line" channel to the account that was stored when Bind was called.
        final Activity mActivity = dialogFragment.getActivity();
        // Read before the channel sign-in; a null account makes doLineBindCheck throw while
        // building its request, and its catch reports a failed bind.
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity,(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_line_tips")));
        ThirdManager.getInstance().lineOnLogin(dialogFragment, data, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int resultCode, PDThirdUserInfo userInfo) {
                doLineBindCheck(mActivity,userInfo,pdAccBean);
            }

            @Override
            public void onFailed(int resultCode, PDThirdUserInfo userInfo) {
                // Failure and cancel both report a failed bind and finish the activity.
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL,new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int resultCode, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL,new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * Posts the current SDK token and userid with open name "line" and a combined openID to
     * PDBindGuestRequest. On success it deletes the old stored account, reports success with the
     * same token and userid, saves the account again under an "L_" name and finishes; request
     * failure or an exception while building the request reports failure and finishes.
     */
    private void doLineBindCheck(final Activity mActivity,final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
        try {
            Bundle data = new Bundle();
            // openID joins the channel token and channel open id with a comma, e.g. token "t1" and
            // id "u9" give "t1,u9".
            final String openID = userInfo.getToken() +"," + userInfo.getOpenId();
            data.putString("token", mPDLoginBean.getmToken());
            data.putString("userid", mPDLoginBean.getmUserID());
            data.putString("openname", "line");
            data.putString("openID", openID);

            PDBindGuestRequest.PDBindGuest(mActivity, data, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int code, HttpMoudleBase base) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The credentials reported and saved come from the old stored account, not
                        // the server response, so the SDK identity stays the same after binding.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String token = mPDLoginBean.getmToken();
                        String userid = mPDLoginBean.getmUserID();
                        Bundle dat = new Bundle();
                        dat.putString("token", token);
                        dat.putString("userid", userid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS,dat);
                        try {
                            if(PDDBManager.getInstance() != null) {
                                // Uses the same "L_" plus open name rule as doLineLoginCheck,
                                // built inline with no local variable.
                                PDDBManager.getInstance().login("L_" + userInfo.getOpenName(), token, userid, "ACCOUNT", "li_acc_type");
                            }
                        } catch (Exception ex) {
                        }
                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code, String msg, Object extObject) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL,new Bundle());
                    mActivity.finish();
                }
            });
        } catch (Exception e) {
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL,new Bundle());
            mActivity.finish();
        }
    }

    // -------------------- 快速登录相关操作 ------------------
    @Override
    public void FastLogin(DialogFragment dialogFragment, final Bundle datas) {
        // Fast sign-in uses the same steps as Login but finishes the activity on every outcome,
        // including a failed server check, and shows pd_sdk_error_login_fail when the channel
        // sign-in fails or is cancelled.
        final Activity mActivity = dialogFragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity,(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_line_tips")));
        ThirdManager.getInstance().lineOnLogin(dialogFragment, datas, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int resultCode, PDThirdUserInfo userInfo) {
                doLineLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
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
            public void onFailed(int resultCode, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int resultCode, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });

    }
}
