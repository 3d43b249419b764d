/*
 * Shows an email registration dialog that takes an email, a password and a repeated password. On a
 * register click it checks that the two passwords match, then checks the email and password
 * formats, then sends the register request. On success it writes the email and password into the
 * arguments bundle and asks the host PDSDKMainActivity to switch to the auto-login fragment. The
 * isNetwork flag blocks repeat register clicks until a Timer task clears it. onCreateView runs
 * initView, initData and initEvent in that order, because the later two use the views that
 * initView finds.
 */
package com.obvanix.pd.UI.us.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

public class PDSDKRegisterByEmailFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView back;
    private Button regist;
    private CheckBox show_pwd;
    private CheckBox show_repwd;
    private EditText email;
    private EditText pwd;
    private EditText repwd;

    /**
     * Set in onAttach and used for every resource lookup and message. It is cast to
     * PDSDKMainActivity when changing fragments, so the host must be that activity.
     */
    private Activity mActivity;
    /**
     * The same arguments bundle passed to newInstance; this fragment changes it and hands it on to
     * the next fragment.
     */
    private Bundle mBundle;

    /**
     * These prefill values are set only when content_type is 1001; otherwise they stay null and
     * the fields start empty.
     */
    private String mRegister_Email;
    private String mRegister_PassWord;
    /**
     * Captured when the request is sent, so the success callback forwards exactly the values that
     * were sent.
     */
    private String mStrEmail;
    private String mStrPassword;

    /**
     * Set true on a register click and cleared on the Timer thread after MyTimer.getTimer();
     * clearing is tied to that delay, not to the request finishing.
     */
    private boolean isNetwork = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        regist = null;
        show_pwd = null;
        show_repwd = null;
        email = null;
        pwd = null;
        repwd = null;
        mStrEmail = null;
        mStrPassword = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name through mActivity, so onAttach must have run before
        // this.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email",mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The window is resized on every resume using the two dialog dimension resources.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
        regist = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
        show_pwd = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        show_repwd = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_repwd_cb"));
        email = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));
        pwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));
        repwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_repwd"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // Needs non-null arguments, which newInstance supplies; a bundle without content_type
        // gives 0 from getInt, so nothing is prefilled.
        if (mBundle.getInt("content_type")==1001) {
            mRegister_Email = mBundle.getString("login_name");
            mRegister_PassWord = mBundle.getString("login_password");
        }
        email.setText(mRegister_Email);
        pwd.setText(mRegister_PassWord);
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        regist.setOnClickListener(this);
        // A CheckBox toggles before its click listener runs, so isChecked in the handlers already
        // reflects the new state.
        show_pwd.setOnClickListener(this);
        show_repwd.setOnClickListener(this);
        show_repwd.setOnClickListener(this);
    }

    public static PDSDKRegisterByEmailFragment newInstance(Bundle args) {
        PDSDKRegisterByEmailFragment fragment = new PDSDKRegisterByEmailFragment();
        fragment.setArguments(args);
        // Style 0 is DialogFragment.STYLE_NORMAL; only the theme comes from the named style
        // resource.
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")) {
            doBack();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")) {
            // The lock and timer start before validation, so even a password mismatch keeps the
            // button locked until the timer fires.
            if (!isNetwork){
                isNetwork = true;
                startTimer();
                // This catch only covers exceptions thrown synchronously while validating or
                // starting the request; server errors arrive later through onFailed.
                try {
                    if (isPasswordRight()) doSendEmail();
                    else
                        PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_password_not_same")));
                }catch (Exception e){
                    PDLog.e("网络请求异常");
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            }
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")) {
            doChangePasswordShowStatus();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_repwd_cb")) {
            doChangeRePasswordShowStatus();
        }
    }

    private boolean isPasswordRight() {
        // Exact, case-sensitive comparison; two empty fields count as a match and are then
        // rejected by the isPassword check in doSendEmail.
        if (pwd.getText().toString().equals(repwd.getText().toString())) return true;
        else return false;
    }

    private void doBack() {
        dismiss();
    }

    private void docheckAgreement() {

    }

    // Unlocks the register button again after the timer delay
    public void startTimer(){
        // Each click creates its own Timer thread; cancelling inside the task ends that thread
        // once it has run.
        final Timer timer = new Timer();
        TimerTask time = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not the UI thread.
                isNetwork = false;
                timer.cancel();
            }
        };
        timer.schedule(time, MyTimer.getTimer());
    }

    private void doSendEmail() {
        mStrEmail = email.getText().toString();
        mStrPassword = pwd.getText().toString();
        // The email is checked first, then the password. The first failure shows a message and
        // returns before any progress HUD appears.
        if (!PDStringUtils.isEmail(mStrEmail)) {
            PDLog.e("邮箱格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
            return;
        }
        if (!PDStringUtils.isPassword(mStrPassword)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
            return;
        }
        // The HUD shown here is hidden in both onSuccess and onFailed.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        PDRegisterRequest.PDRegistByEmailAndSendEmail(mActivity, mStrEmail, mStrPassword, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, HttpMoudleBase response) {
                PDLog.i("RegistByEmailAndSendEmail onSuccess");
                PDProgressHelper.getInstance().hideHud();
                // Overwrites content_type and the credentials in the shared bundle before the host
                // swaps in the auto-login fragment.
                mBundle.putInt("content_type", 1006);
                mBundle.putString("login_name", mStrEmail);
                mBundle.putString("login_password",mStrPassword);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
            }

            @Override
            public void onFailed(int code, String msg, Object obj) {
                PDProgressHelper.getInstance().hideHud();
                PDLog.e("RegistByEmailAndSendEmail failed " + code + " " + msg);
            }
        });
    }

    private void doChangePasswordShowStatus() {
        // HideReturnsTransformationMethod shows the typed text, and PasswordTransformationMethod
        // masks it again. For example, ticking the box reveals the password.
        if (show_pwd.isChecked()) pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        else pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void doChangeRePasswordShowStatus() {
        if (show_repwd.isChecked()) repwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        else repwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void doShowAgreement() {
        // Opens the agreement address in whatever app handles ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if no app can.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        intent.setData(uri);
        startActivity(intent);
    }

    private void dorRegisterByPhone() {
        // Marks the bundle with 1007 before asking the host to show the phone-registration
        // fragment with it.
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKRegisterByPhoneFragment", mBundle);
    }

    private void doLoginByAccount() {
        // Uses the same 1007 marker before switching the host to the login fragment.
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
    }
}
