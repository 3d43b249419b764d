/*
 * Drives sign-in, account binding and quick sign-in through the "ins" third-party channel. Each
 * public entry shows a loading HUD, asks ThirdManager.insOnLogin for the channel user info, then
 * hands it to a private server step: doInsLoginCheck trades the channel token for an SDK token and
 * userid, and doInsBindCheck links the channel to the account read from PDDBManager. Results reach
 * the host through PDReflectResult.callBackLogin or callBackBindGuest, and accounts are written
 * through PDDBManager.login. The class keeps no state besides its single instance, so each call
 * works only on the locals its callbacks capture.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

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

public class InsApi implements ThirdApiInterface {
    private InsApi(){
    }
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final InsApi ourInstance = new InsApi();
    public static InsApi getInstance() {
        return ourInstance;
    }

    /**
     * Sign-in runs the channel login, then the server check, and finishes the activity only when
     * that check reports success. On channel failure or cancel it reports a failed login and hides
     * the HUD but leaves the activity open.
     */
    @Override
    public void Login(DialogFragment dialogFragment, final Bundle datas) {

        // The activity is taken once and captured by every callback below; getActivity() must be
        // non-null here because getText is called on it straight away.
        final Activity mActivity = dialogFragment.getActivity();
        PDThirdUserInfo pdThirdUserInfo = new PDThirdUserInfo();
        // The HUD stays up across both the channel sign-in and the server request; each exit path
        // below hides it.
        PDProgressHelper.getInstance().showHud(mActivity,(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_ins_tips")));
        ThirdManager.getInstance().insOnLogin(dialogFragment, datas, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int resultCode, PDThirdUserInfo userInfo) {
                doInsLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // Reached after doInsLoginCheck has already reported the result to the
                        // host and written the account.
                        mActivity.finish();
                    }
                    // doInsLoginCheck has already hidden the HUD and reported the failure, so
                    // nothing more is done and the activity stays open.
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
     * Exchanges the channel token for SDK credentials through PDLoginRequest.PDOpenLogin with open
     * name "ins". On success it reads token and userid from the response, reports them together
     * with an account_id, writes the account to PDDBManager and then calls
     * onLoginCheckCallback.onSuccess; a request failure hides the HUD, reports failure and calls
     * onFailed.
     */
    private void doInsLoginCheck(final Activity mActivity, final PDThirdUserInfo pdLoginInfo, final OnLoginCheckCallback onLoginCheckCallback) {

        final String OpenName ="ins";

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
                    // The response data is turned into text and parsed again; a missing "token" or
                    // "userid" key makes getString throw, which sends control to the catch below.
                    JSONObject data = new JSONObject(base.getData().toString());
                    token = data.getString("token");
                    userid = data.getString("userid");
                    // account_id is "INS_" plus the channel open name, or plus userid when the
                    // open name is empty. Example: open name "bob" gives "INS_bob"; an empty open
                    // name with userid "42" gives "INS_42".
                    account_id = "INS_" + (TextUtils.isEmpty(pdLoginInfo.getOpenName())?userid:pdLoginInfo.getOpenName());
                    Bundle d = new Bundle();
                    d.putString("token", token);
                    d.putString("userid", userid);
                    d.putString("account_id", account_id);
                    d.putString("nickname", account_id);
                    // The host hears of success before the local store is written, so an error in
                    // PDDBManager.login cannot change the reported result.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,d);
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,new Bundle());
                    onLoginCheckCallback.onSuccess();
                    return;
                }
                try {
                    if(PDDBManager.getInstance() != null) {
                        // Records the account with kind "ACCOUNT" and type "ins_acc_type"; any
                        // exception here is dropped and the flow still ends in onSuccess.
                        PDDBManager.getInstance().login(account_id, token, userid, "ACCOUNT", "ins_acc_type");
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
        // Binding links the "ins" channel to the account already stored locally.
        final Activity mActivity = dialogFragment.getActivity();
        // The stored account is read before the channel sign-in starts; if it is null, reading its
        // token in doInsBindCheck throws and that method's catch reports a bind failure.
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity,(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_ins_tips")));
        ThirdManager.getInstance().insOnLogin(dialogFragment, data, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int resultCode, PDThirdUserInfo userInfo) {
                doInsBindCheck(mActivity,userInfo,pdAccBean);
            }

            @Override
            public void onFailed(int resultCode, PDThirdUserInfo userInfo) {
                // Channel failure and cancel are both reported as a failed bind and, unlike Login,
                // the activity is finished.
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
     * Sends the current SDK token and userid, open name "ins" and the channel token as "openID" to
     * PDBindGuestRequest. On success the old stored account is deleted and saved again under an
     * "INS_" account_id with the same token and userid, the host gets a successful bind result,
     * and the activity finishes. An exception while building the request hides the HUD, reports
     * failure and finishes.
     */
    private void doInsBindCheck(final Activity mActivity,final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {

        try {
            Bundle data = new Bundle();
            final String openID = userInfo.getToken();
            data.putString("token", mPDLoginBean.getmToken());
            data.putString("userid", mPDLoginBean.getmUserID());
            data.putString("openname", "ins");
            data.putString("openID", openID);

            PDBindGuestRequest.PDBindGuest(mActivity, data, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int code, HttpMoudleBase base) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // Token and userid are taken from the old stored account, not from the
                        // server response, so the new entry keeps the same SDK credentials.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String token = mPDLoginBean.getmToken();
                        String userid = mPDLoginBean.getmUserID();
                        // Same naming rule as doInsLoginCheck: "INS_" plus the open name, or plus
                        // userid when the open name is empty.
                        String account_id = "INS_" + (TextUtils.isEmpty(userInfo.getOpenName())?userid:userInfo.getOpenName());
                        Bundle dat = new Bundle();
                        dat.putString("token", token);
                        dat.putString("userid", userid);
                        // Only token and userid are passed to the host here; account_id and
                        // nickname are not included as they are on login.
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS,dat);
                        try {
                            if(PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login(account_id, token, userid, "ACCOUNT", "ins_acc_type");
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
        // Fast sign-in follows Login's path but finishes the activity on every outcome, including
        // a failed server check, and on channel failure or cancel it also shows the
        // pd_sdk_error_login_fail message.
        final Activity mActivity = dialogFragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity,(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_ins_tips")));
        ThirdManager.getInstance().insOnLogin(dialogFragment, datas, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int resultCode, PDThirdUserInfo userInfo) {
                doInsLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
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
