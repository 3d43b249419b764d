/*
 * Runs Twitter sign-in for three SDK entry points: normal login, fast login and binding the
 * current account. Each entry point shows a loading HUD, has ThirdManager run the Twitter flow,
 * and reports the outcome to the host app through PDReflectResult. On a Twitter success, the login
 * paths send the Twitter token and open id to the backend with PDLoginRequest. The bind path sends
 * them with PDBindGuestRequest, together with the stored account's token and user id. Successful
 * backend answers also write the account to PDDBManager under the tw_acc_type tag.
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
 * Stateless apart from the static instance, so each call works only from its fragment, args and
 * the callbacks it builds.
 */
public class TwiiterApi implements ThirdApiInterface {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final TwiiterApi ourInstance = new TwiiterApi();

    public static TwiiterApi getInstance() {
        return ourInstance;
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private TwiiterApi() {
    }

    @Override
    public void Login(DialogFragment fragment, Bundle args) {
        // The Activity is taken from the fragment before the asynchronous flow, so the nested
        // callbacks can later read strings from it and finish it.
        final Activity mActivity = fragment.getActivity();
        new PDThirdUserInfo();
        // The HUD stays up across the Twitter flow and the backend call; it is hidden in the
        // failure and cancel callbacks or once the backend answers.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_twitter_tips")));
        ThirdManager.getInstance().twitterOnLogin(fragment, args, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int i, PDThirdUserInfo userInfo) {
                // Only a successful backend check finishes the Activity here; a failed check
                // leaves it open.
                doTwitterLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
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
                // Twitter failure and cancel both report RESULT_CODE_FAIL with an empty Bundle and
                // do not finish the Activity.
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

    /**
     * Joins the Twitter token and open id with a comma, so token "abc" and id "42" become
     * "abc,42", and posts that under the "twitter_a" channel.
     */
    private void doTwitterLoginCheck(final Activity activity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {

        String token = userInfo.getToken() + "," + userInfo.getOpenId();
        PDLoginRequest.PDOpenLogin(activity, "twitter_a", token, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int tag, HttpMoudleBase moudle) {
                PDProgressHelper.getInstance().hideHud();
                String mToken = "";
                String mUserId = "";
                String nickname = "";
                try {
                    // The response data must be a JSON object with string fields "token" and
                    // "userid". getString throws if either is missing, which sends control to the
                    // catch below.
                    JSONObject object = new JSONObject(moudle.getData().toString());
                    mToken = object.getString("token");
                    mUserId = object.getString("userid");
                    Bundle mBundle = new Bundle();
                    mBundle.putString("token", mToken);
                    mBundle.putString("userid", mUserId);
                    //推特暂时没有昵称 这里设为账号
                    nickname = "T_"+userInfo.getOpenName();
                    mBundle.putString("account_id", nickname);
                    mBundle.putString("nickname", nickname);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, mBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here skips the local account record, and the caller's onSuccess
                    // still runs, so its Activity is finished.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onSuccess();
                    return;
                }
                // The local save runs only after the host has been told of success. Any exception
                // from PDDBManager is swallowed, so it cannot change the reported result.
                try {

                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(nickname, mToken, mUserId, "ACCOUNT", "tw_acc_type");
                    }
                } catch (Exception e) {

                }
                // The caller's callback comes last, after the host result and the local save.
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int needRetry, String status, Object moudle) {
                // A backend failure hides the HUD, reports RESULT_CODE_FAIL, and hands control to
                // the caller's onFailed.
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
        // The logged-in account is read before the Twitter flow starts, so the bind request uses
        // the credentials stored at that moment.
        PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_twitter_tips")));
        ThirdManager.getInstance().twitterOnLogin(fragment, args, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int i, PDThirdUserInfo userInfo) {
                doTwitterBindCheck(mActivity, userInfo, pdAccBean);
            }

            @Override
            public void onFailed(int i, PDThirdUserInfo userInfo) {
                // Unlike Login, a Twitter failure or cancel here also finishes the Activity.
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
     * The request Bundle pairs the stored account's token and userid with openname "twitter_a" and
     * openID "token,openId". If mPDLoginBean is null, its getter throws and the outer catch
     * reports failure.
     */
    private void doTwitterBindCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
        try {
            final Bundle mBundle = new Bundle();
            String token = userInfo.getToken() + "," + userInfo.getOpenId();

            mBundle.putString("token", mPDLoginBean.getmToken());
            mBundle.putString("userid", mPDLoginBean.getmUserID());
            mBundle.putString("openname", "twitter_a");
            mBundle.putString("openID", token);
            PDBindGuestRequest.PDBindGuest(mActivity, mBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onSuccess(int tag, HttpMoudleBase model) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The stored row is deleted, then written again under "T_" plus the open
                        // name with the same token and userid, so the record now carries the
                        // tw_acc_type tag.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String token = mPDLoginBean.getmToken();
                        String userId = mPDLoginBean.getmUserID();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("token", token);
                        mBundle.putString("userid", userId);
                        // The success Bundle carries the token and userid that were sent, not
                        // values read from the response.
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, mBundle);
                        try {

                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login("T_" + userInfo.getOpenName(), token, userId, "ACCOUNT", "tw_acc_type");
                            }
                        } catch (Exception e) {

                        }
                        mActivity.finish();
                    } catch (Exception e1) {
                        // If deleteAcc or the host callback throws, the exception is only printed;
                        // the Activity is not finished and the later record write is skipped.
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
            // Catches exceptions thrown while building the Bundle or issuing the request, before
            // any network callback runs.
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }

    @Override
    public void FastLogin(DialogFragment fragment, Bundle args) {
        final Activity mActivity = fragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_twitter_tips")));
        ThirdManager.getInstance().twitterOnLogin(fragment, args, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int i, PDThirdUserInfo userInfo) {
                doTwitterLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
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
