/*
 * Runs VK sign-in for three SDK entry points: normal login, fast login and binding the current
 * account. Each entry point shows a loading HUD, has ThirdManager run the VK flow, and reports the
 * outcome to the host app through PDReflectResult. After a VK success, the login paths send only
 * the VK token to the backend under the "vk" channel with PDLoginRequest. The bind path sends the
 * same token, along with the stored account's credentials, with PDBindGuestRequest. Successful
 * backend answers write the account to PDDBManager under the vk_acc_type tag.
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

/**
 * Holds no instance state; every call works only from its arguments and the callbacks it creates.
 */
public class VKApi implements ThirdApiInterface {

    /**
     * Eagerly created singleton returned by getInstance.
     */
    private static final VKApi ourInstance = new VKApi();

    public static VKApi getInstance() {
        return ourInstance;
    }

    /**
     * Private so getInstance is the only access path.
     */
    private VKApi() {
    }

    @Override
    public void Login(DialogFragment fragment, Bundle args) {
        // Captured before the asynchronous VK flow so that later callbacks can read resources from
        // the Activity and finish it.
        final Activity mActivity = fragment.getActivity();
        new PDThirdUserInfo();
        // The HUD uses the pd_sdk_loading_viki_tips text and is hidden only in the callbacks.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_viki_tips")));
        ThirdManager.getInstance().vkOnLogin(fragment, args, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int i, PDThirdUserInfo userInfo) {
                // The Activity is finished only when the backend check succeeds; the empty
                // onFailed leaves it open.
                doViKiLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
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
            public void onFailed(int i, PDThirdUserInfo userInfo) {
                // VK failure and cancel report RESULT_CODE_FAIL with an empty Bundle and keep the
                // Activity open.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int i, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    private void doViKiLoginCheck(final Activity activity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {

        // Unlike the Twitter path, only the token is sent, with no open id appended.
        String token = userInfo.getToken();
        PDLoginRequest.PDOpenLogin(activity, "vk", token, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int tag, HttpMoudleBase moudle) {
                PDProgressHelper.getInstance().hideHud();
                String mToken = "";
                String mUserId = "";
                String nickname="";
                try {
                    // Expects a JSON object with string fields "token" and "userid"; a missing
                    // field throws and goes to the catch.
                    JSONObject object = new JSONObject(moudle.getData().toString());
                    mToken = object.getString("token");
                    mUserId = object.getString("userid");
                    Bundle mBundle = new Bundle();
                    mBundle.putString("token", mToken);
                    mBundle.putString("userid", mUserId);
                    //VK暂时没有昵称 这里设为账号
                    nickname="VK_"+userInfo.getOpenName();
                    mBundle.putString("account_id",nickname);
                    mBundle.putString("nickname",nickname);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, mBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    // The early return skips the local save, but the caller's onSuccess still runs
                    // and finishes the Activity.
                    onLoginCheckCallback.onSuccess();
                    return;
                }
                // Best-effort save after success has already been reported; any exception here is
                // ignored.
                try {

                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(nickname, mToken, mUserId, "ACCOUNT", "vk_acc_type");
                    }
                } catch (Exception e) {

                }
                // Notifies the caller only after both the host callback and the local save.
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int needRetry, String status, Object moudle) {
                // On a backend failure the HUD is hidden, the host gets RESULT_CODE_FAIL, and the
                // caller's onFailed runs.
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                onLoginCheckCallback.onFailed();
            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    public void Bind(DialogFragment fragment, Bundle args) {
        final Activity mActivity = fragment.getActivity();
        // The current account is read once, before the VK flow, and is passed unchanged into
        // doVKBindCheck.
        PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_viki_tips")));
        ThirdManager.getInstance().vkOnLogin(fragment, args, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int i, PDThirdUserInfo userInfo) {
                doVKBindCheck(mActivity, userInfo, pdAccBean);
            }

            @Override
            public void onFailed(int i, PDThirdUserInfo userInfo) {
                // Bind failures and cancels finish the Activity, unlike Login.
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int i, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * Sends the stored token and userid with openname "vk" and the VK token as openID. A null
     * mPDLoginBean makes the first getter throw, and the outer catch reports failure.
     */
    private void doVKBindCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
        try {
            final Bundle mBundle = new Bundle();
            String token = userInfo.getToken();
            mBundle.putString("token", mPDLoginBean.getmToken());
            mBundle.putString("userid", mPDLoginBean.getmUserID());
            mBundle.putString("openname", "vk");
            mBundle.putString("openID", token);
            PDBindGuestRequest.PDBindGuest(mActivity, mBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onSuccess(int tag, HttpMoudleBase model) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // Deletes the stored row and rewrites it under "vk_" plus the open name,
                        // lower case unlike the "VK_" prefix in doViKiLoginCheck, keeping the old
                        // token and userid.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String token = mPDLoginBean.getmToken();
                        String userId = mPDLoginBean.getmUserID();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("token", token);
                        mBundle.putString("userid", userId);
                        // The success Bundle carries the token and userid sent in the request; the
                        // response model is not read.
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, mBundle);
                        try {

                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login("vk_" + userInfo.getOpenName(), token, userId, "ACCOUNT", "vk_acc_type");
                            }
                        } catch (Exception e) {

                        }
                        mActivity.finish();
                    } catch (Exception e1) {
                        // An exception from deleteAcc or the host callback is only printed, and
                        // the Activity is left open.
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int needRetry, String status, Object model) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    mActivity.finish();
                }

                @Override
                public void onStart() {

                }
            });
        } catch (Exception e) {
            // Handles exceptions raised while building or sending the request, such as a null
            // account.
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }

    @Override
    public void FastLogin(DialogFragment fragment, Bundle args) {
        final Activity mActivity = fragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_viki_tips")));
        ThirdManager.getInstance().vkOnLogin(fragment, args, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int i, PDThirdUserInfo userInfo) {
                doViKiLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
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
            public void onFailed(int i, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int i, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }
}
