/*
 * Drives Naver sign-in for the SDK's login, fast-login and guest-binding flows. Each entry point
 * shows a loading HUD and asks ThirdManager to run the Naver plugin's login. A Naver success is
 * then exchanged with the SDK server. Login sends the Naver token to PDOpenLogin. Binding sends
 * the stored guest account's token and user id, together with the Naver token, to PDBindGuest.
 * Outcomes go to the host through PDReflectResult, and a successful exchange records the account
 * in PDDBManager as "N_" plus the Naver open name.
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

public class NaverApi implements ThirdApiInterface {
    /**
     * Eager singleton with no other fields, so concurrent flows share nothing here beyond the
     * Naver plugin held by ThirdManager.
     */
    private static final NaverApi ourInstance = new NaverApi();

    public static NaverApi getInstance() {
        return ourInstance;
    }

    private NaverApi() {
    }

    @Override
    public void Login(DialogFragment fragment, Bundle bundle) {
        // The activity is read once and captured by every callback below, so the fragment must be
        // attached when Login is called.
        Activity mActivity = fragment.getActivity();

        PDThirdUserInfo info = new PDThirdUserInfo();
        // The HUD stays up until one of the callbacks below, or doNaverLoginCheck, hides it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_naver_tips")));
        ThirdManager.getInstance().naverOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requestCode, PDThirdUserInfo thirdUserInfo) {
                // A Naver success still has to pass the server check; only that check's success
                // finishes the activity.
                doNaverLoginCheck(mActivity, thirdUserInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    // A failed server check has already reported failure and hidden the HUD in
                    // doNaverLoginCheck; here the activity is left open, unlike FastLogin.
                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed(int requestCode, PDThirdUserInfo thirdUserInfo) {
                // Naver failure and cancel both report RESULT_CODE_FAIL with an empty bundle and
                // keep the activity open.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int requestCode, PDThirdUserInfo thirdUserInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Exchanges the Naver token for the SDK's own token and user id via PDOpenLogin under provider
     * "naver". The host learns the outcome here; the callback only tells the caller whether to
     * close its UI.
     */
    private void doNaverLoginCheck(Activity activity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {
        PDLoginRequest.PDOpenLogin(activity, "naver", userInfo.getToken(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int errCode, HttpMoudleBase response) {
                // The HUD is hidden before parsing, so it disappears whether or not the response
                // parses.
                PDProgressHelper.getInstance().hideHud();
                try {
                    // The response data must be JSON holding "token" and "userid"; a missing key
                    // throws and the outer catch reports failure instead.
                    JSONObject mJsonObject = new JSONObject(response.getData().toString());
                    String token = mJsonObject.getString("token");
                    String userid = mJsonObject.getString("userid");
                    // For an open name "abc" this gives "N_abc", used as both account_id and
                    // nickname and as the local account name.
                    String naver_openID = "N_" + userInfo.getOpenName();
                    Bundle bundle = new Bundle();
                    bundle.putString("token", token);
                    bundle.putString("userid", userid);
                    bundle.putString("account_id", naver_openID);
                    bundle.putString("nickname", naver_openID);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

                    // Swallowing DB errors here keeps a success that was already reported from
                    // being followed by a failure report from the outer catch.
                    try {
                        //插入当前登录的账号记录
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login(naver_openID, token, userid, "ACCOUNT", "na_acc_type");
                        }
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure reports failure to the host yet calls onSuccess, so callers
                    // close the activity just as on success.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onSuccess();
                    return;
                }
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int errCode, String msg, Object response) {
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                // Server failure reports failure and calls onFailed; Login then keeps the activity
                // open, while FastLogin finishes it.
                onLoginCheckCallback.onFailed();
            }
        });
    }

    @Override
    public void Bind(final DialogFragment fragment, final Bundle bundle) {
        final Activity mActivity = fragment.getActivity();
        // The stored login account is read before the Naver login starts; its token and user id
        // identify the guest account that gets bound.
        PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_naver_tips")));
        ThirdManager.getInstance().naverOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requestCode, PDThirdUserInfo thirdUserInfo) {
                // HUD hiding and finishing are left to doNaverBindCheck on this path.
                doNaverBindCheck(mActivity, thirdUserInfo, pdAccBean);
            }

            @Override
            public void onFailed(int requestCode, PDThirdUserInfo thirdUserInfo) {
                // Naver failure and cancel report a bind failure and close the activity.
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int requestCode, PDThirdUserInfo thirdUserInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * Asks the server to attach the Naver identity to the stored guest account, then reports the
     * bind to the host.
     */
    private void doNaverBindCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
        try {
            Bundle bundle = new Bundle();
            // The Naver token is sent as openID, with openname "naver".
            String naver_openID = userInfo.getToken();
            // If the stored bean is null, these getters throw; the outer catch then reports
            // failure and finishes the activity.
            bundle.putString("token", mPDLoginBean.getmToken());
            bundle.putString("userid", mPDLoginBean.getmUserID());
            bundle.putString("openname", "naver");
            bundle.putString("openID", naver_openID);
            PDBindGuestRequest.PDBindGuest(mActivity, bundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int errCode, HttpMoudleBase response) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // Once the server accepts, the old local record is removed and the same
                        // token and user id are stored again under "N_" plus the Naver open name.
                        // The success bundle carries the guest token and user id unchanged.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String token = mPDLoginBean.getmToken();
                        String userid = mPDLoginBean.getmUserID();
                        Bundle bundle = new Bundle();
                        bundle.putString("token", token);
                        bundle.putString("userid", userid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);

                        try {
                            //插入当前登录的账号记录
                            if (PDDBManager.getInstance() != null) {
                                String naver_openID = "N_" + userInfo.getOpenName();

                                PDDBManager.getInstance().login(naver_openID, token, userid, "ACCOUNT", "na_acc_type");
                            }
                        } catch (Exception e) {
                        }
                        mActivity.finish();
                    } catch (Exception e) {
                        // An exception from deleteAcc or the host callback is only printed;
                        // neither a callback nor finish follows it.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int errCode, String msg, Object response) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    mActivity.finish();
                }
            });
        } catch (Exception e) {
            // Handles exceptions thrown while building or sending the request, before any listener
            // callback.
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }

    /**
     * Runs the same flow as Login, but every failure also shows "pd_sdk_error_login_fail" and
     * closes the activity.
     */
    @Override
    public void FastLogin(DialogFragment fragment, Bundle bundle) {
        final Activity mActivity = fragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_naver_tips")));
        ThirdManager.getInstance().naverOnLogin(fragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requestCode, PDThirdUserInfo thirdUserInfo) {
                doNaverLoginCheck(mActivity, thirdUserInfo, new OnLoginCheckCallback() {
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
            public void onFailed(int requestCode, PDThirdUserInfo thirdUserInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                //提示登录失败
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int requestCode, PDThirdUserInfo thirdUserInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                //提示登录失败
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }
}
