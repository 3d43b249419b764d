/*
 * Runs VTC sign-in and guest-account binding for the SDK. It chains a third-party login through
 * ThirdManager with a server request, reports the outcome through PDReflectResult and records the
 * account in PDDBManager. Login and FastLogin share doVtcLoginCheck, which sends the VTC open id,
 * token and open name to the "vtc" open-login request. Bind first takes the current local account
 * and hands it to doVTCBindCheck, which asks the server to attach the VTC identity to that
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

public class VTCApi implements ThirdApiInterface {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final VTCApi ourInstance = new VTCApi();

    public static VTCApi getInstance() {
        return ourInstance;
    }

    /**
     * Private, so the instance from getInstance is the only one.
     */
    private VTCApi() {
    }

    /**
     * Plain login. A VTC failure or cancel reports RESULT_CODE_FAIL and hides the HUD but leaves
     * the activity open. A failed server check also leaves it open. Only the check's onSuccess
     * closes the activity.
     */
    @Override
    public void Login(DialogFragment fragment, Bundle bundle) {
        // Taken from the fragment once so the asynchronous callbacks below can finish this same
        // activity.
        final Activity  mActivity = fragment.getActivity();
        final PDThirdUserInfo userInfo = new PDThirdUserInfo();
        PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_vtc_tips")));
        ThirdManager.getInstance().vtcOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int index, PDThirdUserInfo info) {
                doVtcLoginCheck(mActivity, info, new OnLoginCheckCallback() {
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

    /**
     * VTC登录校验
     */
    private void doVtcLoginCheck(final Activity activity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback){
        // Joins the three VTC fields with commas into one open-data string, e.g. id "42", token
        // "t" and name "bob" give "42,t,bob".
        String openData = userInfo.getOpenId() + "," + userInfo.getToken() + "," + userInfo.getOpenName();
        PDLoginRequest.PDOpenLogin(activity, "vtc", openData, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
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
                    // The response data is parsed as JSON and must carry both "token" and
                    // "userid". getString throws if either is missing, which lands in the catch
                    // below.
                    JSONObject mJsonObject = new JSONObject(httpMoudleBase.getData().toString());
                    token = mJsonObject.getString("token");
                    userid = mJsonObject.getString("userid");
                    Bundle result = new Bundle();
                    result.putString("token", token);
                    result.putString("userid",userid);
                    // The account name comes from the VTC open name, not the server userid, e.g.
                    // open name "bob" gives account_id and nickname "VTC_bob".
                    account = "VTC_"+userInfo.getOpenName();
                    result.putString("account_id",account);
                    result.putString("nickname",account);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, result);
                }catch (Exception e){
                    e.printStackTrace();
                    // On a parse failure the host gets RESULT_CODE_FAIL, yet the caller's
                    // onSuccess still runs, so the activity finishes. The early return skips the
                    // local database record.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onSuccess();
                    return;
                }
                // The local save happens after the host has already been told of success, and
                // database errors are swallowed, so a storage failure never changes the reported
                // result.
                try {
                    if(PDDBManager.getInstance() !=null)
                        PDDBManager.getInstance().login(account,token,userid,"ACCOUNT","vtc_acc_type");
                }catch (Exception e){

                }

                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int errCode, String errMsg, Object data) {
                // A failed request hides the HUD and reports failure before handing control to the
                // caller's onFailed, which decides whether the activity closes.
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                onLoginCheckCallback.onFailed();
            }
        });
    }

    /**
     * Attaches a VTC identity to the account currently logged in locally. A VTC failure or cancel
     * reports RESULT_CODE_FAIL through the bind callback and always finishes the activity.
     */
    @Override
    public void Bind(DialogFragment fragment, Bundle bundle){
      final Activity mActivity = fragment.getActivity();

      // Read before the VTC flow starts, so the bind request can name this account and the same
      // record can be deleted once binding succeeds.
      final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();//备份当前的登录、
        PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_vtc_tips")));
        ThirdManager.getInstance().vtcOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int index, PDThirdUserInfo info) {
                doVTCBindCheck(mActivity,info,pdAccBean);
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



    /**
     * VTC绑定
     */
    private void doVTCBindCheck(final Activity mActivity ,final PDThirdUserInfo userInfo,final PdAccBean mPDLoginBean){
        try {
            Bundle bundle = new Bundle();
            // Same comma-joined id, token and name format as the login check.
            String openData = userInfo.getOpenId() + "," + userInfo.getToken() + "," + userInfo.getOpenName();
            // The snapshot's own token and user id identify the account to bind. If the snapshot
            // is null, its getters throw and the outer catch reports failure and closes the
            // activity.
            bundle.putString("token",mPDLoginBean.getmToken());
            bundle.putString("userid",mPDLoginBean.getmUserID());
            bundle.putString("openname","vtc");
            bundle.putString("openID",openData);
            PDBindGuestRequest.PDBindGuest(mActivity, bundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int type, HttpMoudleBase httpMoudleBase) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // On success the stored snapshot record is removed and the unchanged token
                        // and user id go back to the host. They are then saved again under "VTC_"
                        // plus the open name with the VTC account type, e.g. "VTC_bob".
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String token = mPDLoginBean.getmToken();
                        String userid = mPDLoginBean.getmUserID();
                        Bundle result = new Bundle();
                        result.putString("token", token);
                        result.putString("userid",userid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, result);
                        try {
                            if(PDDBManager.getInstance() !=null)
                                PDDBManager.getInstance().login("VTC_"+userInfo.getOpenName(),token,userid,"ACCOUNT","vtc_acc_type");
                        }catch (Exception e){

                        }
                        mActivity.finish();
                    }catch (Exception e){
                        // An exception here is only printed. The activity stays open, and if it
                        // happens before the success callback the host gets no result at all.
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
     * Works like Login, but every failure path also closes the activity. A VTC-side failure or
     * cancel also pops the login-failed message before closing.
     */
    @Override
    public void FastLogin(DialogFragment fragment, Bundle bundle) {
        final Activity mActivity = fragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_vtc_tips")));
        ThirdManager.getInstance().vtcOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int index, PDThirdUserInfo info) {
                doVtcLoginCheck(mActivity, info, new OnLoginCheckCallback() {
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
