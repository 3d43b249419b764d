/*
 * Dialog screen for signing up with a mobile number. It reads the phone, verification code and
 * password fields, checks their formats through PDStringUtils, and sends either a code request or
 * a registration request through PDRegisterRequest. onCreateView binds the views, then initData
 * ties the countdown to the get-code button, then initEvent routes every click to onClick. A
 * register click sets isNetwork, and a java.util.Timer clears it after MyTimer.getTimer()
 * milliseconds, so repeat clicks inside that window are ignored. On success the shared argument
 * Bundle gets the login name and password, and PDSDKMainActivity switches to the auto-login
 * dialog.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过手机注册界面
 */
public class PDSDKRegisterByPhoneFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Host activity captured in onAttach and used for resources and toasts. It is also cast to
     * PDSDKMainActivity when switching dialogs, so the host must be that class.
     */
    private Activity mActivity;

    /**
     * 声明 View
     */
    private ImageView back;
    private EditText phone;
    private EditText code;
    private EditText pwd;
    private Button getCode;
    private Button URL;
    private Button regist;
    private Button emailRegist;
    private Button exitAcconut;
    private CheckBox showPwd;
    private CheckBox agreement;

    /**
     * 定时器
     */
    private PDCountTime mCountTime = new PDCountTime(60100,1000);

    /**
     * 传递过来的参数
     */
    private Bundle bundle;
    
    /**
     * Inputs snapshotted at click time, because the request callbacks read them after the call has
     * returned. doGetCode also overwrites mStrPhone, so the success callback sees the phone from
     * the latest click that read it.
     */
    private String mStrPhone;
    private String mStrCode;
    private String mStrPassword;
    
    /**
     * Re-entry guard for the register button. It is true from a register click until the Timer
     * task clears it, whether or not the request was actually sent.
     */
    private boolean isNetwork = false;

    @Override
    public void onDestroy() {
        super.onDestroy();

        back = null;
        phone = null;
        code = null;
        pwd = null;
        getCode = null;
        URL = null;
        regist = null;
        emailRegist = null;
        exitAcconut = null;
        showPwd = null;
        agreement = null;

        // Cancelled before being dropped so the countdown stops driving getCode. The get-code
        // failure callback checks for the null left here.
        mCountTime.cancel();
        mCountTime = null;
        
        mStrPhone = null;
        mStrCode = null;
        mStrPassword = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are looked up by name through ResourcesUtil. initView must run
        // first because initData and initEvent both use the views it finds.
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_phone", mActivity), container, false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    public void onResume() {
        // 设置Dialog大小
        super.onResume();
        // Runs on every resume so the window keeps the fixed width and height from the two
        // dimension resources. getDialog() here assumes the fragment was shown as a dialog.
        int width = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));;
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View v) {
        back = (ImageView) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_back"));
        phone = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_phone"));
        code = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_code"));
        pwd = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_pwd"));
        getCode = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_diaolog_user_getcode"));
        URL = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_agreementUrl"));
        regist = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist"));
        emailRegist = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_emailregist"));
        exitAcconut = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_login_existed_account"));
        showPwd = (CheckBox) v.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        agreement = (CheckBox) v.findViewById(ResourcesUtil.getId("pd_sdk_user_ConfirmAgreement"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        URL.setOnClickListener(this);
        regist.setOnClickListener(this);
        emailRegist.setOnClickListener(this);
        showPwd.setOnClickListener(this);
        agreement.setOnClickListener(this);
        exitAcconut.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 获取传递过来的参数
        bundle = getArguments();
        // Binds the countdown to the get-code button and sets the text it shows when it ends. The
        // agreement box starts ticked, so doCheckAgreementStatus passes until the user unticks it.
        mCountTime.setPdView(getCode);
        mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
        agreement.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Each id is tested in its own if rather than in an else-if chain. Get-code, show-password
        // and register all require the agreement box to be ticked first.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_regist_back")) {
            doBack();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_diaolog_user_getcode")) {
            if (doCheckAgreementStatus()) {
                doGetCode();
            }
        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
            if (doCheckAgreementStatus()) {
                doChangePasswordShowStatus();
            }
        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_ConfirmAgreement")) {
            docheckAgreement();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_agreementUrl")) {
            doShowAgreement();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_regist")) {
            // The flag is set and the timer started before the inputs are validated. A click with
            // bad input therefore still blocks further register clicks for MyTimer.getTimer()
            // milliseconds.
            if (doCheckAgreementStatus() && !isNetwork) {
                isNetwork = true;
                startTimer();
                try {
                    doRegister();
                } catch (Exception e) {
                    // Reached only for exceptions thrown synchronously while the request is being
                    // built or sent. Failures reported later go to onFailed instead.
                    PDLog.e("网络请求异常");
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            }
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_login_existed_account")) {
            doLoginByAccount();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_emailregist")) {
            doRegisterByEMail();
        }

    }


    /**
     * One-shot java.util.Timer: after MyTimer.getTimer() milliseconds its task clears isNetwork on
     * the timer's own thread. It then cancels the timer so that thread can end. Each call creates
     * a separate Timer.
     */
    public void startTimer(){
        //Timer一个简单的定时器类
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 延时结束后允许再次发起请求
                PDSDKRegisterByPhoneFragment.this.isNetwork = false;
                timer.cancel();
            }
        };

        // 延时 MyTimer.getTimer() 毫秒后执行一次
        timer.schedule(task, MyTimer.getTimer());
    }

    /**
     * 创建控制器对象
     */
    public static PDSDKRegisterByPhoneFragment newInstance(Bundle bundle) {
        // The Bundle becomes the fragment arguments, the same object that the switching methods
        // later modify and hand to the next dialog. Style 0 is DialogFragment.STYLE_NORMAL,
        // combined with the named theme.
        PDSDKRegisterByPhoneFragment fragment = new PDSDKRegisterByPhoneFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * 点击叉叉
     */
    private void doBack() {
        dismiss();
    }

    /**
     * 邮箱注册
     */
    private void doRegisterByEMail() {
        // Writes content_type 1006 into the shared arguments, then asks the host activity to swap
        // in the email sign-up dialog by name, passing the same Bundle.
        bundle.putInt("content_type", 1006);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByEmailFragment", bundle);
    }


    /**
     * 账户登陆
     */
    private void doLoginByAccount() {
        // Same pattern as doRegisterByEMail, but it switches to the account login dialog.
        bundle.putInt("content_type", 1006);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
    }


    /**
     * 改变密码显示隐藏状态
     */
    private void doChangePasswordShowStatus() {
        // Checked shows the password as plain text; unchecked restores the masking transformation.
        if (showPwd.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * 手机注册
     */
    private void doRegister() {
        // Validation runs in order: phone, then code, then password. The first failure shows its
        // toast and returns before the progress HUD appears, so that path has no HUD to hide.
        mStrPhone = phone.getText().toString();
        mStrCode = code.getText().toString();
        mStrPassword = pwd.getText().toString();
        if (!PDStringUtils.isMobileNO(mStrPhone)) {
            PDLog.e("手机格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phone_str")));
            return;
        }
        if (!PDStringUtils.isPhoenCode(mStrCode)) {
            PDLog.e("手机验证码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
            return;
        }
        if (!PDStringUtils.isPassword(mStrPassword)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return;
        }
        // The HUD shown here is hidden again in both onSuccess and onFailed.
        PDProgressHelper.getInstance().showHud(mActivity, (String)
                mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));

        PDRegisterRequest.PDRegistByPhone(mActivity, mStrPhone, mStrCode, mStrPassword, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase t) {
                PDLog.i("RegistByPhone onSuccess");
                PDProgressHelper.getInstance().hideHud();
                // Passes the just-registered credentials so the auto-login dialog can sign in with
                // them, then dismisses this dialog.
                bundle.putInt("content_type", 1006);
                bundle.putString("login_name", mStrPhone);
                bundle.putString("login_password", mStrPassword);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", bundle);
                dismiss();
            }

            @Override
            public void onFailed(int statusCode, String strMsg, Object failedObjectRet) {
                // A failure only logs and hides the HUD; the user sees no toast.
                PDLog.e("RegistByPhone failed " + statusCode + " " + strMsg);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void doGetCode() {
        // Only the phone number is validated, since no code exists yet when asking for one.
        mStrPhone = phone.getText().toString();
        if (!PDStringUtils.isMobileNO(mStrPhone)) {
            PDLog.e("手机号格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phone_str")));
            return;
        }
        PDRegisterRequest.PDGetRegistByPhoneCode(mActivity, mStrPhone, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
                // The countdown starts when the request starts, before any reply arrives.
                mCountTime.start();
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase t) {
                PDLog.i("GetRegistByPhoneCode onSuccess");
            }

            @Override
            public void onFailed(int statusCode, String strMsg, Object failedObjectRet) {
                PDLog.e("GetRegistByPhoneCode failed " + statusCode + " " + strMsg);
                // The null check covers a reply that arrives after onDestroy has cleared
                // mCountTime. cancel followed by onFinish ends the countdown at once instead of
                // letting it run out.
                if (mCountTime != null) {
                    mCountTime.cancel();
                    mCountTime.onFinish();
                }
            }
        });
    }


    /**
     * Returns true when the agreement box is ticked. Otherwise it shows the please-confirm toast
     * and returns false, so the caller simply skips its action.
     */
    private boolean doCheckAgreementStatus() {
        if (agreement.isChecked()) {
            return true;
        } else {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_toast_please_confirm_agreement")));
        }
        return false;
    }

    private void docheckAgreement() {
    }

    /**
     * 显示协议
     */
    private void doShowAgreement() {
        // Opens PD_AGREEMENT_URL with an ACTION_VIEW intent and lets the system pick the app.
        // startActivity throws ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        intent.setData(content_url);
        startActivity(intent);
    }
}
