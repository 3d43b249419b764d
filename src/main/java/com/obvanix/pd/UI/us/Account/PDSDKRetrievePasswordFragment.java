/*
 * Shows a password-retrieval dialog where the user enters a phone number or an email, requests a
 * verification code, and then submits the code with a new password typed twice. The get-code
 * button is driven by a PDCountTime countdown: it starts when the code request starts and is
 * cancelled and finished early if the request fails. Commit checks that the passwords match, then
 * checks the account, code and password formats, then calls PDRetrieve. On success it puts the
 * account and new password into the arguments bundle and asks the host PDSDKMainActivity to switch
 * to the auto-login fragment. Repeat commits are blocked by isNetwork until a Timer task clears
 * it.
 */
package com.obvanix.pd.UI.us.Account;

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

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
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

public class PDSDKRetrievePasswordFragment extends BaseDialogFragment implements View.OnClickListener{

    private ImageView back;
    private EditText account;
    private EditText code;
    private EditText pwd;
    private EditText repwd;
    private Button getCode;
    private Button commit;
    private CheckBox pwd_show;
    private CheckBox repwd_show;

    /**
     * Set in onAttach; used for resources and messages, and cast to PDSDKMainActivity on success.
     */
    private Activity mActivity;
    /**
     * The arguments bundle itself; initData and onSuccess write into it before it is passed on.
     */
    private Bundle mBundle;

    /**
     * Built with 60100 and 1000 for each fragment instance. initData binds it to the get-code
     * button and its end text, and onDestroy cancels it and drops it.
     */
    private PDCountTime mCountTime = new PDCountTime(60100L, 1000L);
    /**
     * Captured from the fields when a request is made; the success callback reads StrAccount and
     * mStrPwd afterwards.
     */
    private String StrAccount;
    private String mStrCode;
    private String mStrPwd;

    /**
     * Set true on a commit click and cleared on the Timer thread after MyTimer.getTimer(), whether
     * or not the request has finished.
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
        pwd_show = null;
        // Cancelled before it is nulled so no further ticks reach the button after the view is
        // gone.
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

    public static PDSDKRetrievePasswordFragment newInstance(Bundle args) {
        PDSDKRetrievePasswordFragment fragment = new PDSDKRetrievePasswordFragment();
        fragment.setArguments(args);
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name through mActivity, so onAttach must have run first.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_retrieve_pwd",mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is resized on every resume from the shared dialog dimension resources.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_back"));
        account = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_account"));
        code = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_code"));
        pwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_pwd"));
        repwd = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_repwd"));
        getCode = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_getcode"));
        commit = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_commit"));
        pwd_show = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd"));
        repwd_show = (CheckBox)view.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_show_repwd"));
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        commit.setOnClickListener(this);
        pwd_show.setOnClickListener(this);
        repwd_show.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Needs non-null arguments, which newInstance supplies.
        mBundle = getArguments();
        // Binding here ties the countdown to this view's get-code button; the end text is what the
        // button shows once the countdown finishes.
        mCountTime.setPdView(getCode);
        mCountTime.setEndText(mActivity.getString(ResourcesUtil.getString("pd_sdk_btn_getcode_again")));
        // Marks the bundle with 1008 as soon as the dialog opens, before any request is made.
        mBundle.putInt("content_type", 1008);
        String name = mBundle.getString("login_name");
        // Only an email is prefilled; a phone number in login_name leaves the account field empty.
        if (PDStringUtils.isEmail(name)){
            account.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        // Each id is tested in its own if, and a click runs the branch whose id equals the clicked
        // view's id.
        if (v.getId()== ResourcesUtil.getId("pd_sdk_user_retrieve_back")){
            doBack();
        } if (v.getId()== ResourcesUtil.getId("pd_sdk_user_retrieve_getcode")){
            doGetPhoneCode();
        } if (v.getId()== ResourcesUtil.getId("pd_sdk_user_retrieve_show_pwd")){
            doShowPassword();
        } if (v.getId()== ResourcesUtil.getId("pd_sdk_user_retrieve_show_repwd")){
            doShowRePassword();
        } if (v.getId()== ResourcesUtil.getId("pd_sdk_user_retrieve_commit")){
            // While locked, a second commit shows the connecting message instead of sending again.
            if (!isNetwork){
                isNetwork = true;
                startTimer();
                // This catch only covers exceptions thrown synchronously during validation or
                // request setup; server errors come through onFailed.
                try {
                    if (isPasswordRight())
                        doChangePassword();
                    else
                        PDPopMsg.showMsg(mActivity,mActivity.getString(ResourcesUtil.getString("pd_sdk_password_not_same")));
                }catch (Exception e){
                    PDLog.e("网络请求异常");
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                }
            }else if (isNetwork){
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_toast_network_connecting")));
            }
        }
    }

    // Unlocks the commit button again after the timer delay
    public void startTimer(){
        // Each commit creates its own Timer; the task cancels it after running once, which ends
        // its thread.
        final Timer timer = new Timer();
        TimerTask time = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        timer.schedule(time, MyTimer.getTimer());
    }

    private boolean isPasswordRight() {
        // Exact string comparison; two empty fields match here and are then rejected by isPassword
        // in doChangePassword.
        if (pwd.getText().toString().equals(repwd.getText().toString())) return true;
        else return false;
    }

    private void doShowPassword() {
        // Because the checkbox toggles before its listener runs, a checked box switches the field
        // to plain text.
        if (pwd_show.isChecked()) pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        else pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void doShowRePassword() {
        if (repwd_show.isChecked()) repwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        else repwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void doBack() {
        dismiss();
    }

    private void doGetPhoneCode() {
        StrAccount = account.getText().toString();
        // The account must be either a mobile number or an email. For example, "abc" fails both
        // checks, shows the account error, and sends no request and starts no countdown.
        if (!(PDStringUtils.isMobileNO(StrAccount)) && !(PDStringUtils.isEmail(StrAccount))) {
            PDLog.e("帐号格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
            return;
        }
        if (PDStringUtils.isMobileNO(StrAccount) || PDStringUtils.isEmail(StrAccount)) {
            PDRetrieveRequest.PDRetrieveGetCode(mActivity,StrAccount, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                    // The countdown begins when the request starts, so the button counts down
                    // while the code is being sent.
                    mCountTime.start();
                }

                @Override
                public void onSuccess(int code, HttpMoudleBase response) {
                    PDLog.i("RetrieveGetCode onSuccess");
                }

                @Override
                public void onFailed(int code, String msg, Object obj) {
                    PDLog.e("RetrieveGetCode failed " + code + " " + msg);
                    // The null check covers a failure that arrives after onDestroy has already
                    // cleared mCountTime.
                    if (mCountTime != null) {
                        mCountTime.cancel();
                        // onFinish is called directly after cancel so the button switches to its
                        // end state at once.
                        mCountTime.onFinish();
                    }
                }
            });
        }
    }

    private void doChangePassword() {
        StrAccount = account.getText().toString();
        mStrCode = code.getText().toString();
        mStrPwd = pwd.getText().toString();
        // The checks run in order: account, then code, then password. Each failure shows its own
        // message and returns before the HUD appears.
        if (!PDStringUtils.isMobileNO(StrAccount) && !PDStringUtils.isEmail(StrAccount)){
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
        // The HUD shown here is hidden in both callbacks.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_changepasswording")));
        PDRetrieveRequest.PDRetrieve(mActivity, StrAccount,mStrCode, mStrPwd, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, HttpMoudleBase response) {
                PDLog.i("Retrieve onSuccess");
                PDProgressHelper.getInstance().hideHud();
                // Rewrites 1008 and stores the account and new password so the auto-login fragment
                // can sign in with them.
                mBundle.putInt("content_type",1008);
                mBundle.putString("login_name",StrAccount);
                mBundle.putString("login_password",mStrPwd);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
            }

            @Override
            public void onFailed(int code, String msg, Object obj) {
                // A failure only logs and hides the HUD; the commit button unlocks when the timer
                // fires.
                PDLog.e("Retrieve failed " + code + " " + msg);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }
}
