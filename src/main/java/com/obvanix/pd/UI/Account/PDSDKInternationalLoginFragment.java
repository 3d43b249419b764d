/*
 * Runs one login attempt inside a dialog fragment, picked by the integer "international_login"
 * argument, and then ends the host activity. After the view is inflated, initData keeps the
 * arguments and registers the fragment with ThirdManager. initEvent then schedules a one-time
 * dispatch that does one of three things: hands the fragment and arguments to a third-party
 * FastLogin, shows a guest confirmation dialog that registers by device, or retries the newest
 * stored account through auto login. Outcomes go back through PDReflectResult callbacks, and
 * accepted sessions are written to PDDBManager. The static isNeedShow flag limits the dispatch to
 * once per view and is re-armed when the view is destroyed.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.InsApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VKApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.pd.thirdLogin.WechatApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Built through newInstance, which attaches the login arguments and dialog theme. The fragment
 * lasts only one login attempt, since destroying it finishes the host activity.
 */
public class PDSDKInternationalLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {


    private Activity mActivity;
    private View mView;
    private Button btnGuestConfirm;
    private AlertDialog dialog;
    private String mAccountStr;
    private Bundle bundle;
    private ImageView back;
    private ImageView imageTitle;

    private boolean isOut = false;
    private boolean isNetwork = false;
    /**
     * These are static, so the token, user id, account and account type set by auto login are
     * shared by every instance and outlive the fragment. DoLoginSuccess reads mAcc and mAcc_type
     * from here when it saves the session.
     */
    private static String mToken;
    private static String mUid;
    private static String mAcc;
    private static String mAcc_type;
    private static Button btnGuestCancel;


    /**
     * Stays true until the delayed dispatch in initEvent runs. Because it is static, another view
     * created before onDestroyView resets it would not dispatch again.
     */
    private static boolean isNeedShow = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        btnGuestConfirm = null;
        btnGuestCancel = null;
        dialog = null;
        back = null;
        imageTitle = null;
        // The host activity is finished whenever this fragment is destroyed, so closing the dialog
        // also closes the activity.
        mActivity.finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is looked up by name through ResourcesUtil. initView is empty, so the
        // inflated view only supplies the dialog's content.
        mView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_international_login", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        initView(mView);
        initData();
        initEvent();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Re-arms the one-time dispatch, so the next created view runs checkInternational again.
        if (!isNeedShow) {
            isNeedShow = true;
        }
    }

    // Dispatches to the login type passed in the "international_login" argument
    private void checkInternational() {
        // A missing argument yields -1. Both -1 and any value without a case below do nothing,
        // which leaves the dialog open with no login started; for example, 3 starts Facebook and 0
        // starts auto login.
        int value = bundle.getInt("international_login", -1);

        if (value != -1) {
            switch (value) {
                case 1:
                    onGuestLogin();
                    break;
                case 3:
                    onFbLogin();
                    break;
                case 2:
                    onGoogleLogin();
                    break;
                case 5:
                    onLineLogin();
                    break;
                case 4:
                    onTwitterLogin();
                    break;
                case 6:
                    onNaverLogin();
                    break;
                case 8:
                    onVikiLogin();
                    break;
                case 9:
                    onInsLogin();
                    break;
                case 10:
                    onWechatLogin();
                    break;
                case 11:
                    onVtcLogin();
                    break;
                case 0:
                    onAutoLogin();
                    break;
            }
        }
    }

    private void onWechatLogin() {
        WechatApi.getInstance().FastLogin(this, bundle);
    }

    private void onVtcLogin() {
        VTCApi.getInstance().FastLogin(this, bundle);
    }

    private void onInsLogin() {
        InsApi.getInstance().FastLogin(this, bundle);
    }


    private void onVikiLogin() {
        VKApi.getInstance().FastLogin(this, bundle);
    }

    private void onNaverLogin() {
        NaverApi.getInstance().FastLogin(this, bundle);
    }

    private void onTwitterLogin() {
        TwiiterApi.getInstance().FastLogin(this, bundle);
    }

    private void onLineLogin() {
        LineApi.getInstance().FastLogin(this, bundle);
    }

    private void onAutoLogin() {
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_autologin_tips")));


        // A database error is treated like an empty account list, so the caller still gets the
        // auto-login callback and the activity ends.
        List<PdAccBean> list = null;
        try {
            list = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
        } catch (Exception e) {
            PDLog.e(e);
            list = new ArrayList<>();
        }

        if (list.isEmpty()) {
            PDReflectResult.callBackAutoLogin(new Bundle());
            PDProgressHelper.getInstance().hideHud();
            mActivity.finish();
        } else {
            // Only the first returned account is examined, and only state 1 triggers a server
            // request. Any other state reports an empty auto-login result at once.
            int state = list.get(0).getmState();
            switch (state) {
                case 1:
                    mToken = list.get(0).getmToken();
                    mAcc = list.get(0).getmAcc();
                    mAcc_type = list.get(0).getAccountType();
                    mUid = list.get(0).getmUserID();
                    // PDAutoLogin gets two completion paths, a main-looper Handler and a request
                    // listener, and each of them ends the activity.
                    PDLoginRequest.PDAutoLogin(new Handler(Looper.getMainLooper()) {
                                                   @Override
                                                   public void handleMessage(Message msg) {
                                                       super.handleMessage(msg);
                                                       // The switch has no cases, so every message is
                                                       // handled the same way: report an empty auto-login
                                                       // result, hide the HUD and finish.
                                                       switch (msg.what) {
                                                       }
                                                       PDReflectResult.callBackAutoLogin(new Bundle());
                                                       PDProgressHelper.getInstance().hideHud();
                                                       mActivity.finish();
                                                   }
                                               }, mActivity, mToken, mUid,
                            new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(int statusCode, HttpMoudleBase response) {
                                    PDLog.i("auto login success");
                                    PDProgressHelper.getInstance().hideHud();
                                    DoLoginSuccess(response.getData().toString());
                                }

                                @Override
                                public void onFailed(int statusCode, String errorMsg, Object errorExtra) {
                                    PDLog.e("auto login failed " + " " + statusCode + " " + errorMsg);
                                    // A 404 keeps the stored session. Any other failure status
                                    // calls logout on the database before the empty auto-login
                                    // callback is sent.
                                    if (statusCode != 404) {
                                        try {
                                            if (PDDBManager.getInstance() != null) {
                                                PDDBManager.getInstance().logout();
                                            }
                                        } catch (Exception e) {
                                            PDLog.e(e);
                                        }
                                    }
                                    PDProgressHelper.getInstance().hideHud();
                                    PDReflectResult.callBackAutoLogin(new Bundle());
                                    mActivity.finish();
                                }
                            });
                    break;
                default:
                    PDReflectResult.callBackAutoLogin(new Bundle());
                    PDProgressHelper.getInstance().hideHud();
                    mActivity.finish();
                    break;
            }
        }
    }

    /**
     * Turns the auto-login response body into a success callback by adding token and userid from
     * the JSON, plus the stored account name as nickname, to the fragment's arguments bundle. If
     * either key is missing or the body is not JSON, a fresh bundle with token errorToken is sent
     * with the fail code instead, and nothing is saved.
     */
    private void DoLoginSuccess(String jsonstr) {

        try {
            try {
                JSONObject json = new JSONObject(jsonstr);
                mToken = json.getString("token");
                mUid = json.getString("userid");

                bundle.putString("token", mToken);
                bundle.putString("userid", mUid);
                bundle.putString("nickname", mAcc);
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            } catch (Exception e) {
                PDLog.e("登录失败，解析json异常");
                PDLog.e(e);
                Bundle bundle = new Bundle();
                bundle.putString("token", "errorToken");
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                return;
            }
            // The session is saved only after the success callback, and an error here is
            // swallowed, so the caller can see success even when the database write throws.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(mAcc, mToken, mUid, "ACCOUNT", mAcc_type);
                }
            } catch (Exception e) {

            }
        } finally {
            // Runs on every exit path, including the early return after a parse error, so the
            // activity always ends.
            mActivity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    protected void initEvent() {

        // Delays the dispatch by 50 ms on the main thread, so it runs after onCreateView has
        // returned instead of inside it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNeedShow) {
                    checkInternational();
                    isNeedShow = false;
                }
            }
        }, 50);
        onHandleSystemEvent();
    }

    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every back key event, so back cannot dismiss the dialog; other keys
                // fall through to the default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    protected void initView(View mView) {


    }


    @Override
    protected void initData() {
        // This arguments bundle is shared: the FastLogin calls receive it, and DoLoginSuccess and
        // the guest failure path send it back in callbacks.
        bundle = getArguments();
        // Registers this fragment with ThirdManager, which also receives its activity results
        // through onActivityResult.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        return false;
    }


    /**
     * Shows a non-cancelable confirmation dialog. Confirm registers by device, cancel closes the
     * activity without any callback, and the back image only hides the confirmation, leaving this
     * fragment's dialog on screen.
     */
    public void onGuestLogin() {
        View dialogView = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);
        dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
        dialog.setCancelable(false);
        btnGuestConfirm = (Button) dialogView.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
        btnGuestCancel = (Button) dialogView.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
        back = (ImageView) dialogView.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        btnGuestConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doGuestConfirm();
                dialog.dismiss();
            }
        });
        btnGuestCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mActivity.finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Size and content are applied after show(), because AlertDialog builds its own layout
        // when first shown. Setting the content view afterwards replaces that layout with the
        // custom one, at the dimensions read from resources.
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        attributes.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setContentView(dialogView);
    }


    public void onFbLogin() {
        FacebookApi.getInstance().FastLogin(this, bundle);

    }

    public void onGoogleLogin() {
        GoogleApi.getInstance().FastLogin(this, bundle);
    }


    public static PDSDKInternationalLoginFragment newInstance(Bundle bundle) {

        PDSDKInternationalLoginFragment loginFragment = new PDSDKInternationalLoginFragment();
        loginFragment.setArguments(bundle);
        // Style 0 is DialogFragment.STYLE_NORMAL, combined with the SDK's dialog theme.
        loginFragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return loginFragment;
    }

    /**
     * Registers a guest account tied to the device. The HUD reuses the auto-login loading text and
     * is hidden on both outcomes.
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_autologin_tips")));
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase response) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                doGuestLoginSuccess(response.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String errorMsg, Object errorExtra) {
                // A failed registration reports the failed login, then ends the activity.
                PDLog.e("guest login failed " + statusCode + " " + errorMsg);
                // The fail callback carries the original arguments bundle rather than an
                // errorToken bundle.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();

            }
        });

    }


    /**
     * Uses a new bundle, not the arguments, for the guest success callback. All four keys (id,
     * recode, token and userid) must be present; if any is missing, the fail callback with
     * errorToken is sent instead.
     */
    private void doGuestLoginSuccess(String str) {
        String recode;
        String id;
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(str);
            id = json.getString("id");
            recode = json.getString("recode");
            String token = json.getString("token");
            String uid = json.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", uid);
            // The account name is the server id with a Guest_ prefix, so id 42 gives Guest_42. It
            // serves as account_id, as nickname and as the stored account.
            mAccountStr = "Guest_" + id;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            // The database write comes after the success callback; if it throws, the error is not
            // reported and the activity is finished.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + id, token, uid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
                mActivity.finish();
            }

        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        } finally {
            // Runs after success, parse failure or database failure, so the activity always ends
            // here.
            mActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the results of activities started by third-party login flows to ThirdManager,
        // together with this fragment.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }
}
