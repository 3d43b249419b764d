/*
 * Dialog screen for resetting a password with an account that is either a phone number or an
 * email. It validates the account, verification code and new password, then requests a code or
 * submits the change through PDRetrieveRequest. onCreateView binds the views; initData links the
 * countdown and may pre-fill the account from the login_name argument; initEvent routes clicks to
 * onClick. The commit button is guarded by isNetwork, which a java.util.Timer clears after
 * MyTimer.getTimer() milliseconds. On success the argument Bundle gets the account and new
 * password, and PDSDKMainActivity switches to the auto-login dialog.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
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
import com.obvanix.pd.httpResquest.PDRetrieveRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDCountTime;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码界面
 */
public class PDSDKRetrievePasswordFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Captured in onAttach. The commit success path casts it to PDSDKMainActivity, so the host
     * must be that class.
     */
    private Activity mActivity;

    /**
     * 声明 View
     */
    private ImageView back;
    private EditText account;
    private EditText code;
    private EditText pwd;
    private Button getCode;
    private Button commit;
    private CheckBox show;

    /**
     * 定时器
     */
    private PDCountTime mCountTime = new PDCountTime(60100,1000);

    /**
     * 传递过来的参数
     */
    private Bundle mBundle;

    /**
     * Snapshots read by the request callbacks after the call returns. The account may be a mobile
     * number or an email.
     */
    private String StrAccount;
    private String mStrCode;
    private String mStrPwd;
    /**
     * True from a commit click until the Timer task resets it. Validation failures do not reset it
     * early.
     */
    private boolean isNetwork = false;

    @Override
    public void onDestroy() {
        super.onDestroy();

        back = null;
        account = null;
        code = null;
        pwd = null;
        getCode = null;
        commit = null;
        show = null;

        // Cancelled before being dropped. The get-code failure callback relies on this field being
        // null after destroy.
        mCountTime.cancel();
        mCountTime = null;

        StrAccount = null;
        mStrCode = null;
        mStrPwd = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData and initEvent, because both use the views it binds.
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_retrieve_pwd", mActivity), container, false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    @Override
    public void onResume() {
        // 设置Dialog大小
        super.onResume();
        // Reapplies the fixed dialog size from dimension resources on every resume.
        int width = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));;
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View v) {
        back = (ImageView) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_back"));
        account = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_account"));
        code = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_code"));
        pwd = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_pwd"));
        getCode = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_getcode"));
        commit = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_commit"));
        show = (CheckBox) v.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        commit.setOnClickListener(this);
        show.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 获取传递过来的参数
        mBundle = getArguments();
        mCountTime.setPdView(getCode);
        mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
        // content_type 1008 is written here and again on success. The account field is pre-filled
        // only when login_name passes isEmail, so a phone-number login name leaves it blank.
        mBundle.putInt("content_type", 1008);
        String account = mBundle.getString("login_name");
        if (PDStringUtils.isEmail(account)) {
            this.account.setText(account);
        }
    }

    @Override
    public void onClick(View v) {

        // Only commit is guarded against repeat clicks. Unlike the phone sign-up dialog, none of
        // these actions needs an agreement box.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_back")) {
            doBack();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_getcode")) {
            doGetPhoneCode();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd")) {
            doShowPassword();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_retrieve_commit")) {
            if (!isNetwork) {
                isNetwork = true;
                startTimer();
                try {
                    doChangePassword();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            } else if (isNetwork){
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_toast_network_connecting")));
            }
        }
    }

    /**
     * One-shot timer: its task clears isNetwork on the timer's thread after MyTimer.getTimer()
     * milliseconds, then cancels the timer. Each call creates a new Timer.
     */
    public void startTimer(){
        //Timer一个简单的定时器类
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 延时结束后允许再次发起请求
                PDSDKRetrievePasswordFragment.this.isNetwork = false;
                timer.cancel();
            }
        };

        // 延时 MyTimer.getTimer() 毫秒后执行一次
        timer.schedule(task, MyTimer.getTimer());
    }

    /**
     * 改变密码显示隐藏状态
     */
    private void doShowPassword() {
        // Checked shows the new password as plain text; unchecked masks it again.
        if (show.isChecked()) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * 关闭当前页面
     */
    private void doBack() {
        dismiss();
    }

    /**
     * 创建控制器对象
     */
    public static PDSDKRetrievePasswordFragment newInstance(Bundle bundle) {
        // The Bundle becomes the arguments that initData reads and mutates. Style 0 is
        // DialogFragment.STYLE_NORMAL with the named theme.
        PDSDKRetrievePasswordFragment fragment = new PDSDKRetrievePasswordFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }


    /**
     * 获取手机验证码
     */
    private void doGetPhoneCode() {
        // The account passes if it is either a valid mobile number or a valid email; anything else
        // toasts and returns before any request is sent.
        StrAccount = account.getText().toString();

        if (!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)) {
            PDLog.e("帐号格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
            return;
        }

        if (!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)) {
            return;
        }
        PDRetrieveRequest.PDRetrieveGetCode(mActivity, StrAccount, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
                // The countdown starts as soon as the request starts.
                mCountTime.start();
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase t) {
                PDLog.i("RetrieveGetCode onSuccess");
            }

            @Override
            public void onFailed(int statusCode, String strMsg, Object failedObjectRet) {
                PDLog.e("RetrieveGetCode failed " + statusCode + " " + strMsg);
                // The null check covers a reply after onDestroy. cancel then onFinish ends the
                // countdown immediately.
                if (mCountTime != null) {
                    mCountTime.cancel();
                    mCountTime.onFinish();
                }
            }
        });
    }

    /**
     * 更改帐号密码
     */
    private void doChangePassword() {
        // Uses the same account rule as doGetPhoneCode, then checks the code and password formats.
        // Each failure toasts and returns before the HUD is shown, and these failures are not
        // logged.
        StrAccount = account.getText().toString();
        mStrCode = code.getText().toString();
        mStrPwd = pwd.getText().toString();

        if (!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
            return;
        }

        if (!PDStringUtils.isPhoenCode(mStrCode)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
            return;
        }

        if (!PDStringUtils.isPassword(mStrPwd)) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return;
        }
        // The HUD is hidden in both onSuccess and onFailed.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_changepasswording")));
        PDRetrieveRequest.PDRetrieve(mActivity, StrAccount, mStrCode, mStrPwd, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase data) {
                PDLog.i("Retrieve onSuccess");
                PDProgressHelper.getInstance().hideHud();
                // The account and new password reach the auto-login dialog through the shared
                // Bundle. Unlike the phone sign-up success path, this dialog is not dismissed
                // here.
                mBundle.putInt("content_type", 1008);
                mBundle.putString("login_name", StrAccount);
                mBundle.putString("login_password", mStrPwd);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
            }

            @Override
            public void onFailed(int statusCode, String strMsg, Object failedObjectRet) {
                // A failure only logs and hides the HUD; no toast is shown.
                PDLog.e("Retrieve failed " + statusCode + " " + strMsg);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }
}
