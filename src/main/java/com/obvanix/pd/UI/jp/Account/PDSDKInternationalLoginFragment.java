/*
 * Runs one login flow chosen by the integer "international_login" argument, then finishes the host
 * activity. 50 ms after setup, checkInternational dispatches: 0 tries auto-login from stored
 * accounts, 1 registers a guest by device, 2 to 5 start provider fast logins, and 7 creates a
 * device guest, backs it up to storage and exits the process. Outcomes go to
 * PDReflectResult.callBackLogin in a Bundle, and successful logins are saved with
 * PDDBManager.login. The static isNeedShow flag lets only one dispatch happen until a view is
 * destroyed. Provider results return through onActivityResult to ThirdManager.
 */
package com.obvanix.pd.UI.jp.Account;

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
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PDSDKInternationalLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private Activity mActivity;
    private Button btnGuestConfirm, btnGuestCancel;
    private View mView;
    private boolean isOut = false;
    private boolean isNetwork = false;
    private String mAccountStr;
    private AlertDialog dialog;
    private ImageView back, imageTitle;
    private Bundle bundle;
    private static boolean isAutoLoginSuccess = true;
    /**
     * Copied from the first stored account in onAutoLogin. mToken and mUid are later overwritten
     * by the server response in DoLoginSuccess, while mAcc and mAcc_type are saved back unchanged.
     */
    private String mToken;
    private String mAcc;
    private String mAcc_type;
    private String mUid;
    //标记是否需要弹出
    private static boolean isNeedShow = true;


    @Override
    public void onDestroy() {
        super.onDestroy();
        btnGuestConfirm = null;
        dialog = null;
        back = null;
        imageTitle = null;
        // Destroying the dialog always ends the host activity; mActivity is set in onCreate.
        mActivity.finish();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        mView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_international_login", mActivity),
                container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        initView(mView);
        initData();
        initEvent();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isNeedShow == false) {
            // Re-arms the dispatch for the next view this class creates.
            isNeedShow = true;
        }
    }

    private void checkInternational() {
        // A missing key gives -1, and then nothing runs. Value 6 or any other value not in the
        // switch also starts no flow and does not finish the activity.
        int login_type = bundle.getInt("international_login", -1);
        if (login_type != -1) {
            switch (login_type) {
                case 0:
                    checkForFirstLaunch();
                    break;
                case 1:
                    onGuestLogin();
                    break;
                case 2:
                    onGoogleLogin();
                    break;
                case 3:
                    onFbLogin();
                    break;
                case 4:
                    onTwitterLogin();
                    break;
                case 5:
                    onLineLogin();
                    break;
                case 7:
                    RestGuestLogin();
                    break;
            }
        }

    }

    private void onTwitterLogin() {
        TwiiterApi.getInstance().FastLogin(this, bundle);
    }

    private void onLineLogin() {
        LineApi.getInstance().FastLogin(this, bundle);
    }

    /**
     * On success this creates a device guest, backs it up, saves it and then ends the process. On
     * failure it finishes the activity without a login callback.
     */
    private void RestGuestLogin() {
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_autologin_tips")));
        PDRegisterRequest.CreateByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int i, HttpMoudleBase httpMoudleBase) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                createGuestBackup(httpMoudleBase.getData().toString());
                // Ends the whole process after createGuestBackup has written the storage backup
                // and database entry; no success callback is sent on this path because isBackup is
                // true.
                System.exit(0);
            }

            @Override
            public void onFailed(int i, String s, Object o) {
                PDLog.e("guest login failed " + i + " " + s);
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }


    private void checkForFirstLaunch() {
        onAutoLogin();
    }

    /**
     * Only element 0 of getAcclist(5) is used. State 1 means the stored token is sent to the
     * server; any other state repeats the stored login type. An empty list leads to guest
     * registration.
     */
    private void onAutoLogin() {
        PDLog.d("on onAutoLogin 。。。。 ");
        List<PdAccBean> list = null;
        try {
            list = PDDBManager.getInstance().getAcclist(5);
        } catch (Exception e) {
            PDLog.e(e);
            // A database error is treated like an empty list, so the flow falls back to guest
            // login.
            list = new ArrayList<PdAccBean>();
        }
        if (list.isEmpty()) {
            PDLog.e("当前数据库内list为空,重新开始调用guest登陆");
            onGuestLogin();
        } else {
            PDLog.d("查到到list,获取到登陆对象");
            mToken = list.get(0).getmToken();
            mAcc = list.get(0).getmAcc();
            mAcc_type = list.get(0).getAccountType();
            mUid = list.get(0).getmUserID();
            if (list.get(0).getmState() == 1) {
                PDProgressHelper.getInstance().showHud(mActivity,
                        (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_autologin_tips")));
                // Any message delivered to this handler is treated as failure, just like onFailed.
                // Its what code is read but never checked.
                PDLoginRequest.PDAutoLogin(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message m) {
                        super.handleMessage(m);
                        int TIML_OUT_CODE = m.what;

                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                        try {
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().logout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PDProgressHelper.getInstance().hideHud();
                        mActivity.finish();

                    }
                }, mActivity, mToken, mUid, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int i, HttpMoudleBase httpMoudleBase) {


                        PDLog.i("auto login success");
                        PDProgressHelper.getInstance().hideHud();
                        DoLoginSuccess(httpMoudleBase.getData().toString());
                    }

                    @Override
                    public void onFailed(int i, String s, Object o) {

                        PDLog.e("auto login failed  " + i + " " + s);

                        // The failure callback carries the original arguments bundle.
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);

                        try {
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().logout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        PDProgressHelper.getInstance().hideHud();
                        mActivity.finish();
                    }
                });
            } else {
                PDLog.d("state  ==0 , 用之前的登陆类型重新调用登陆，acc_type:" + mAcc_type);
                // Each stored type maps to its provider's fast login. Any type not listed here
                // falls back to guest registration.
                switch (mAcc_type) {
                    case "guest_acc_type":
                        onGuestLogin();
                        break;
                    case "fb_acc_type":
                        onFbLogin();
                        break;
                    case "gp_acc_type":
                        onGoogleLogin();
                        break;
                    case "li_acc_type":
                        onLineLogin();
                        break;
                    case "tw_acc_type":
                        onTwitterLogin();
                        break;
                    default:
                        onGuestLogin();
                        break;
                }
            }
        }
    }

    /**
     * Parses the auto-login response and reports success with the refreshed token. If parsing
     * fails, it reports failure with a fresh bundle whose token is "errorToken" and returns early.
     * The outer finally still finishes the activity on every path.
     */
    private void DoLoginSuccess(String data) {
        try {
            //解析json
            try {
                // For example, data {"token":"t1","userid":"u1"} with stored mAcc "Guest_7" adds
                // token t1, userid u1 and nickname Guest_7 to the arguments bundle.
                JSONObject UserInfoJson = new JSONObject(data);
                mToken = UserInfoJson.getString("token");
                mUid = UserInfoJson.getString("userid");
                //返回成功,给予回调
                bundle.putString("token", mToken);
                bundle.putString("userid", mUid);
                bundle.putString("nickname", mAcc);

                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            } catch (Exception e) {
                PDLog.e("登录失败，解析json异常");
                PDLog.e(e);
                Bundle bundle1 = new Bundle();
                bundle1.putString("token", "errorToken");
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle1);
                return;
            }
            // A database error here is swallowed after the success callback has already gone out.
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login(mAcc, mToken, mUid, "ACCOUNT", mAcc_type);
                }
            } catch (Exception e) {
            }
        } finally {
            mActivity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView(View v) {

    }


    @Override
    protected void initEvent() {

        final Handler handler = new Handler(Looper.getMainLooper());

        // 50 ms on the main looper, so the flow starts after the dialog has been set up.
        handler.postDelayed(new Runnable() {
            @SuppressWarnings("deprecation")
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
                // Swallows back so a login in progress cannot be abandoned; other keys pass
                // through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    @Override
    protected void initData() {
        bundle = getArguments();
        // Registers this fragment with ThirdManager before any provider FastLogin runs, so
        // onActivityResult has somewhere to deliver.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    public void onGuestLogin() {

        doGuestConfirm();
    }

    public void onFbLogin() {
        FacebookApi.getInstance().FastLogin(this, bundle);
    }

    public void onGoogleLogin() {
        GoogleApi.getInstance().FastLogin(this, bundle);
    }

    public static PDSDKInternationalLoginFragment newInstance(Bundle args) {
        PDSDKInternationalLoginFragment fragment = new PDSDKInternationalLoginFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Registers the device as a guest. On success it reports success and saves the account through
     * doGuestLoginSuccess; on failure it reports failure with the arguments bundle and finishes
     * the activity.
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_autologin_tips")));
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int i, HttpMoudleBase httpMoudleBase) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                doGuestLoginSuccess(httpMoudleBase.getData().toString(), false);
            }

            @Override
            public void onFailed(int i, String s, Object o) {
                PDLog.e("guest login failed " + i + " " + s);
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * Reads id, recode, token, millsec and userid and writes them to storage. A parse error is
     * only logged, and the same data still goes to doGuestLoginSuccess, whose own parse failure
     * reports a failed login.
     */
    private void createGuestBackup(String data) {
        try {
            JSONObject UserInfoJson = new JSONObject(data);
            String mId = UserInfoJson.getString("id");
            String mRecode = UserInfoJson.getString("recode");
            String mToken = UserInfoJson.getString("token");
            String mMillSec = UserInfoJson.getString("millsec");
            String mUserID = UserInfoJson.getString("userid");
            SystemUtils.writeGuestInfoToSd(mId, mRecode, mToken, mMillSec, mUserID);
        } catch (Exception e) {
            PDLog.e("解析解绑数据返回的格式错误");
            e.printStackTrace();
        }
        doGuestLoginSuccess(data, true);
    }

    /**
     * Builds the result in a local bundle that shadows the field, so the arguments stay untouched.
     * It saves the account as type "guest_acc_type" and finishes the activity in finally, whether
     * parsing succeeds or fails.
     */
    private void doGuestLoginSuccess(String data, Boolean isBackup) {
        try {
            JSONObject UserInfoJson = new JSONObject(data);

            Bundle bundle = new Bundle();
            String mId = UserInfoJson.getString("id");
            String mRecode = UserInfoJson.getString("recode");
            String mToken = UserInfoJson.getString("token");
            String mUserID = UserInfoJson.getString("userid");
            bundle.putString("token", mToken);
            bundle.putString("userid", mUserID);
            // For example, id "42" gives account_id and nickname "Guest_42", which is also the
            // account name saved to the database.
            mAccountStr = "Guest_" + mId;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);


            // In the backup path no success callback is sent; the account is only saved.
            if (!isBackup) {
                //返回成功,给予回调
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            }
            PDLog.d("this is set new local launch ");
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + mId, mToken, mUserID, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
                mActivity.finish();
            }
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        } finally {
            mActivity.finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes provider sign-in results to ThirdManager, which completes the FastLogin calls
        // started above.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }
}
