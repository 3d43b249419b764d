/*
 * Shows a small loading dialog with the account being signed in, then, after a two-second delay,
 * runs either a password login or a token-based auto login. initData reads the arguments bundle to
 * pick the mode and fill in the credentials, starts the loading animation, and schedules a Timer
 * that posts FLAG_AUTO_LOGIN to the handler, which calls startLogin. Each request callback does
 * one of two things: it stores the session through DoLoginSuccess, reports it and finishes the
 * activity, or it asks the host PDSDKMainActivity to show another fragment, passing along the
 * shared mBundle. The switch button cancels the pending login and sets isSwitch, so a success that
 * arrives later neither reports nor finishes.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKAutoLoginFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * These are the two values of mLoginType. FLAG_AUTO_LOGIN is also the message code the delayed
     * task posts, and both values are written into the bundle as "login_type" for the
     * certification screen.
     */
    private final int FLAG_LOGIN = 0;
    private final int FLAG_AUTO_LOGIN = 1;
    private ImageView mLoadingImg;
    private Activity mActivity;
    private TextView mAccountTv;
    private Button mSwitchBtn;
    private AnimationDrawable mAnim;
    private View view;
    private String mAcc;
    private String mToken;
    private String mUserID;
    private Bundle mBundle;
    private String mActivation_accountid;
    private String mAccountType;
    private int mLoginType;
    private String mPassword;
    /**
     * Set to true only by the switch button. DoLoginSuccess checks it before reporting success and
     * finishing the activity, because a request already sent can still succeed after the user has
     * switched away.
     */
    private boolean isSwitch = false;
    /**
     * Repeating timer created by startTimer. It is cancelled in onDestroy, on the switch button,
     * when startLogin's input checks fail, and in every request callback.
     */
    private Timer mTimer;
    /**
     * One-shot timer from switchTimer that triggers the login. Only onClick cancels it.
     */
    private Timer timer;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * fragment. Work posted from the Timer thread therefore runs there rather than on the timer
     * thread.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes 2 and 3 both open the spinner login fragment, with content_type 1002
            // and 1001 respectively.
            switch (msg.what) {
                case FLAG_AUTO_LOGIN:
                    // Exceptions thrown while starting a request are only logged, and the loading
                    // dialog stays on screen.
                    try {
                        startLogin();

                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                    break;
                case 2:
                    mBundle.putInt("content_type", 1002);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                    break;
                case 3:
                    mBundle.putInt("content_type", 1001);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                    break;
            }
        }
    };

    private AlertDialog dialog;
    private ImageView back;
    private Button ok;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the repeating task from running again after the fragment is gone. The
        // views and credential strings are then dropped.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mAccountTv = null;
        mSwitchBtn = null;
        mLoadingImg = null;
        mToken = null;
        mAcc = null;
        mPassword = null;
        mUserID = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for navigation. Every screen change casts it to PDSDKMainActivity, so the host must
        // be that class.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_auto_login", mActivity), container, false);
        // Order matters: initView must run first, because initData writes to mAccountTv and
        // mLoadingImg.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    /**
     * 设置弹框的大小
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both sizes come from dimension resources and are applied on every resume, so the dialog
        // keeps its small fixed size.
        int width = (int) (getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_small_layout_w")));
        int height = (int) (getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_small_layout_h")));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {

        mAccountTv = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_acc_TextView"));
        mSwitchBtn = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_switch_Button"));
        mLoadingImg = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_auto_login_loading_ImageView"));

    }

    @Override
    protected void initData() {
        try {
            // If there are no arguments, the content_type reads throw. The catch below logs the
            // error, and neither timer nor the animation is started, so no login happens.
            mBundle = getArguments();
            isSwitch = false;
            // Content types 1006, 1007 and 1008 all set up the same password login. Type 1000 sets
            // up a token login. Any other type except 1013 leaves mLoginType at its default 0
            // (FLAG_LOGIN) with no credentials set.
            if (1006 == mBundle.getInt("content_type")) {
                mAcc = mBundle.getString("login_name");
                mPassword = mBundle.getString("login_password");
                // Password logins always use "acc_acc_type" and ignore any account_type in the
                // bundle.
                mAccountType = "acc_acc_type";
                mLoginType = FLAG_LOGIN;
            }

            if (1007 == mBundle.getInt("content_type")) {
                mAcc = mBundle.getString("login_name");
                mPassword = mBundle.getString("login_password");
                mAccountType = "acc_acc_type";
                mLoginType = FLAG_LOGIN;
            }

            if (1008 == mBundle.getInt("content_type")) {
                mAcc = mBundle.getString("login_name");
                mPassword = mBundle.getString("login_password");
                mAccountType = "acc_acc_type";
                mLoginType = FLAG_LOGIN;
            }

            if (1000 == mBundle.getInt("content_type")) {
                mAcc = mBundle.getString("login_name");
                mToken = mBundle.getString("token");
                mUserID = mBundle.getString("userid");
                mAccountType = mBundle.getString("account_type");
                mLoginType = FLAG_AUTO_LOGIN;
            }

            if (1013 == mBundle.getInt("content_type")) {
                // For 1013, the bundle's login_type chooses the mode. A value other than 0 or 1
                // leaves every credential unset.
                int flag = mBundle.getInt("login_type");
                if (flag == FLAG_AUTO_LOGIN) {
                    mAcc = mBundle.getString("login_name");
                    mToken = mBundle.getString("token");
                    mUserID = mBundle.getString("userid");
                    mAccountType = mBundle.getString("account_type");
                    mLoginType = FLAG_AUTO_LOGIN;
                } else if (flag == FLAG_LOGIN) {
                    mAcc = mBundle.getString("login_name");
                    mPassword = mBundle.getString("login_password");
                    mAccountType = "acc_acc_type";
                    mLoginType = FLAG_LOGIN;
                }
            }


            mAccountTv.setText(mAcc);
            // The dialog shows the account name and the animation at once. switchTimer delays the
            // actual request by 2000 ms, which gives the user time to press switch.
            startTimer();
            startAnim();
            switchTimer();

        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    @Override
    protected void initEvent() {
        mSwitchBtn.setOnClickListener(this);
        // Returning true for every back-key event stops the back key from closing the dialog, so
        // onCancel can only be reached through other cancel routes.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 外部创建fragment的入口
     *
     * @param bundle 传递的数据
     * @return fragment
     */
    public static PDSDKAutoLoginFragment newInstance(Bundle bundle) {
        // The arguments bundle is what initData later reads. Style 0 is DialogFragment's normal
        // style, combined with the library theme.
        PDSDKAutoLoginFragment fragment = new PDSDKAutoLoginFragment();
        fragment.setArguments(bundle);
        int style = ResourcesUtil.getStyle("pd_sdk_main_dialog");
        fragment.setStyle(0, style);
        return fragment;
    }


    @Override
    public void dismiss() {
        // The state-loss variant lets network callbacks dismiss the dialog even after the activity
        // has saved its state, where a plain dismiss would throw. The animation is stopped after
        // the dialog is gone.
        super.dismissAllowingStateLoss();

        if (mAnim.isRunning()) {
            mAnim.stop();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog ends the whole flow by finishing the host activity.
        mActivity.finish();
    }

    /**
     * 切换登录框按钮的监听
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_auto_login_switch_Button")) {
            //停止切换到登录框的定时器
            isSwitch = true;
            timer.cancel();
            // Token mode returns to the spinner login screen with content_type 1002. Password mode
            // opens the plain login screen with content_type 1001.
            if (mLoginType != FLAG_LOGIN) {
                mBundle.putInt("content_type", 1002);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
            } else {
                mBundle.putInt("content_type", 1001);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
            }
            mTimer.cancel();
            dismiss();

        }
    }

    /**
     * 开始Loading条动画
     */
    private void startAnim() {
        // The resource is an animation list, so the view's background becomes an AnimationDrawable
        // that can be started. dismiss later stops it through mAnim.
        mLoadingImg.setBackgroundResource(ResourcesUtil.getAnim("pd_sdk_dialog_loading_anim"));
        mAnim = (AnimationDrawable) mLoadingImg.getBackground();
        mAnim.start();

    }

    public void startLogin() {


        if (mLoginType == FLAG_LOGIN) {
            // The password is checked before the account name. If either check fails, no request
            // is sent: the repeating timer is cancelled and the main fragment is shown.
            if (!PDStringUtils.isPassword(mPassword)) {
                mTimer.cancel();
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
                return;
            } else if (!PDStringUtils.isTwAccount(mAcc)) {
                mTimer.cancel();
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
                return;
            }
            // The handler, activity and credentials go to the request helper, and the listener
            // below receives the outcome.
            PDLoginRequest.PDLogin(handler, mActivity, mAcc, mPassword, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int code, HttpMoudleBase response) {
                    PDLog.i("login success");
                    mTimer.cancel();
                    // The response data is turned into a string and parsed again as JSON in
                    // DoLoginSuccess.
                    DoLoginSuccess(response.getData().toString());

                }

                @Override
                public void onFailed(int code, String e, Object obj) {
                    PDLog.e("login failed  " + code + " " + e);
                    mTimer.cancel();
                    // Every failure first closes this dialog and sets content_type to 1002 as the
                    // default. Some cases below change it.
                    dismiss();
                    mBundle.putInt("content_type", 1002);
                    switch (code) {
                        // For this code, the failure payload's string form is parsed for
                        // "accountid", which is passed on to the activation fragment with
                        // content_type 1001. If parsing fails, the method returns after the
                        // dismiss, and no new screen is requested.
                        case 10112110:
                            //未激活
                            //转入到激活的界面
                            try {
                                JSONObject jsonObject = new JSONObject(obj.toString());
                                mActivation_accountid = jsonObject.getString("accountid");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                PDLog.e("解析激活用的accountid失败");
                                return;
                            }
                            mBundle.putInt("content_type", 1001);
                            mBundle.putString("accountid", mActivation_accountid);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
                            break;
                        // Here the payload is cast directly to JSONObject, so for this code it
                        // must arrive as one. The certification screen receives the account kind
                        // "account_email", login_type FLAG_LOGIN and content_type 1002.
                        case 10112111:
                            //需要邮箱验证
                            mBundle.putString("account_type", "account_email");
                            mBundle.putInt("login_type", FLAG_LOGIN);
                            String certificationFlag = null;
                            certificationFlag = BaseMethod.getCertificationFlag((JSONObject) obj);
                            mBundle.putString("certification_flag", certificationFlag);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                            break;

                        // Same activation handling as code 10112110.
                        case 10112208:
                            //未激活
                            //转入到激活的界面
                            try {
                                JSONObject jsonObject = new JSONObject(obj.toString());
                                mActivation_accountid = jsonObject.getString("accountid");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                PDLog.e("解析激活用的accountid失败");
                                return;
                            }
                            mBundle.putInt("content_type", 1001);
                            mBundle.putString("accountid", mActivation_accountid);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
                            break;
                        // Same certification handling as code 10112111, except the account kind is
                        // "account_phone".
                        case 10112209:
                            //需要手机验证
                            mBundle.putString("account_type", "account_phone");
                            mBundle.putInt("login_type", FLAG_LOGIN);
                            String phone = null;
                            phone = BaseMethod.getCertificationFlag((JSONObject) obj);
                            mBundle.putString("certification_flag", phone);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                            break;
                        default:
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                            break;
                    }

                }
            });
        } else if (mLoginType == FLAG_AUTO_LOGIN) {
            // The stored account type string is mapped through BaseMethod before the request. The
            // four empty strings are passed as they are.
            String account_type = BaseMethod.getAccounttype(mAccountType);
            PDLoginRequest.PDAutoLogin(handler, mActivity, mToken, mUserID, "", "", "", "", account_type, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int code, HttpMoudleBase response) {
                    PDLog.i("auto login success");
                    mTimer.cancel();
                    DoLoginSuccess(response.getData().toString());

                }

                @Override
                public void onFailed(int code, String e, Object obj) {
                    PDLog.e("auto login failed  " + code + " " + e);
                    mTimer.cancel();

                    // As with password login, the dialog is closed before a failure is routed.
                    // Every explicit case below uses content_type 1002.
                    dismiss();

                    switch (code) {
                        // The activation route mirrors the password path, but keeps content_type
                        // 1002 and does not set login_type.
                        case 10112409:
                            //未激活
                            //转入到激活的界面
                            try {
                                JSONObject jsonObject = new JSONObject(obj.toString());
                                mActivation_accountid = jsonObject.getString("accountid");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                PDLog.e("解析激活用的accountid失败");
                                return;
                            }
                            mBundle.putString("accountid", mActivation_accountid);
                            mBundle.putInt("content_type", 1002);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
                            break;

                        // Codes 10112410 and 10112411 are handled the same way. Each passes the
                        // certification flag and login_type FLAG_AUTO_LOGIN, so the certification
                        // screen knows a token login started it.
                        case 10112410:
                            String certificationFlag = BaseMethod.getCertificationFlag((JSONObject) obj);
                            mBundle.putString("certification_flag", certificationFlag);
                            mBundle.putInt("login_type", FLAG_AUTO_LOGIN);
                            mBundle.putInt("content_type", 1002);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                            break;
                        case 10112411:
                            String phone = BaseMethod.getCertificationFlag((JSONObject) obj);
                            mBundle.putString("certification_flag", phone);
                            mBundle.putInt("login_type", FLAG_AUTO_LOGIN);
                            mBundle.putInt("content_type", 1002);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                            break;
                        case 404:
                            mBundle.putInt("content_type", 1002);
                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                            break;
                        default:
                            //先删除数据库中方式登录的记录
                            try {
                                List<PdAccBean> mPdAccBeans = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                                for (PdAccBean mAccBean : mPdAccBeans) {
                                    if (mAccBean.getmUserID().equals(mUserID)) {
                                        PDDBManager.getInstance().getmPddbMaster().delete(mAccBean);
                                    }
                                }
                            } catch (Exception e1) {
                                PDLog.e(e1);
                            }
                            // The account type decides the next screen. WeChat accounts get the
                            // re-login screen, QQ accounts get nothing beyond the dismiss, and all
                            // other types fall to the default.
                            switch (mAccountType) {
                                //微信登录过期处理
                                case "wx_acc_type":
                                    showWeChatReLoginDialog();
                                    break;
                                //qq登录过期处理
                                case "qq_acc_type":

                                    break;
                                //其他登录过期处理 本地有方式登录跳转到登录界面，没有方式登录存在则先登主界面
                                default:
                                    mBundle.putInt("content_type", 1002);
                                    try {
                                        // The list is read again after the deletion. If it is
                                        // empty, or its first record has state 1, the main
                                        // fragment is shown. Otherwise the spinner login screen is
                                        // shown.
                                        List<PdAccBean> mPdAccBeans = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
                                        if (mPdAccBeans.isEmpty()) {
                                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
                                        } else if (mPdAccBeans.get(0).getmState() == 1) {
                                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
                                        } else {
                                            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                                        }
                                    } catch (Exception e1) {
                                        PDLog.e(e1);
                                    }
                                    break;
                            }

                    }

                }
            });

        }
    }


    //通过fragment来展示微信过期界面的提示
    private void showWeChatReLoginDialog() {

        // The re-login screen receives the shared bundle with content_type 1001.
        mBundle.putInt("content_type", 1001);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKWechatReLoginFragment", mBundle);
    }

    /**
     * 开启Handler定时
     */
    private void switchTimer() {
        // TimerTask.run executes on the Timer's own thread. It therefore only posts a message, and
        // the handler starts the login on its looper.
        TimerTask task = new TimerTask() {
            @Override
            public void run() { // handler中handleMessage方法是制定这个Task要执行的操作
                Message message = new Message();
                message.what = FLAG_AUTO_LOGIN;
                handler.sendMessage(message);
            }
        };

        timer = new Timer();
        // One-shot with a 2000 ms delay. Nothing reschedules it.
        timer.schedule(task, 2000);
    }

    private void startTimer() {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
            }
        };

        mTimer = new Timer();
        // First run after 100 ms, then every 1000 ms. The task body does nothing, and the Timer
        // thread lives until cancel is called.
        mTimer.schedule(task, 100, 1000);
    }

    /**
     * 登录成功后的数据处理
     *
     * @param data json字符串
     */
    private void DoLoginSuccess(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // This local bundle hides the mBundle field. It carries token, userid, and mAcc as
            // both account_id and nickname, and it is stored in PDManager as the login result.
            Bundle mBundle = new Bundle();
            mToken = jsonObject.getString("token");
            mUserID = jsonObject.getString("userid");

            mBundle.putString("token", mToken);
            mBundle.putString("userid", mUserID);
            mBundle.putString("account_id", mAcc);
            mBundle.putString("nickname", mAcc);

            PDManager.getInstance().setmLoginBundle(mBundle);
            // For password logins, the stored account type is chosen in order: "cu_acc_type" if
            // isCustom accepts the name, else "em_acc_type" if it is an email, else mAccountType
            // ("acc_acc_type" from initData). Token logins always store mAccountType.
            if (mLoginType == FLAG_LOGIN) {
                if (PDStringUtils.isCustom(mAcc)) {
                    try {
                        // A database write failure is swallowed, so the login result is reported
                        // whatever happens to persistence.
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login(mAcc, mToken, mUserID, "ACCOUNT", "cu_acc_type");
                        }
                    } catch (Exception e) {
                        // 写入数据库失败不影响登录结果
                    }
                } else if (PDStringUtils.isEmail(mAcc)) {
                    //写入数据库
                    try {
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login(mAcc, mToken, mUserID, "ACCOUNT", "em_acc_type");
                        }
                    } catch (Exception e) {
                        // 写入数据库失败不影响登录结果
                    }
                } else {
                    //写入数据库
                    try {
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login(mAcc, mToken, mUserID, "ACCOUNT", mAccountType);
                        }
                    } catch (Exception e) {
                        // 写入数据库失败不影响登录结果
                    }
                }
            } else {
                //写入数据库
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAcc, mToken, mUserID, "ACCOUNT", mAccountType);
                    }
                } catch (Exception e) {
                    // 写入数据库失败不影响登录结果
                }
            }
            // Success is reported and the activity finished only if the user has not pressed
            // switch. Otherwise the session is stored but this screen stays silent.
            if (!isSwitch) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, mBundle);
                mActivity.finish();
            }
        } catch (Exception e) {
            // Reached when the response lacks "token" or "userid", or when a later step throws.
            // Only the mBundle field is in scope here, and it goes to the main fragment with
            // content_type 1002.
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            mBundle.putInt("content_type", 1002);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
        }
    }


}
