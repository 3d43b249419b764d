/*
 * Runs an email registration dialog with an agreement checkbox that starts checked, a
 * show-password toggle, a button that opens the agreement page, and a submit button. Submit needs
 * the agreement checked and no pending submit; it then sets isNetwork, starts a one-shot timer
 * that clears it, and calls doSendEmail. doSendEmail checks email and password format, shows a
 * progress HUD and sends PDRegisterRequest.PDRegistByEmailAndSendEmail. On success it writes
 * content_type 1006 and the credentials into the argument bundle and asks the host to switch to
 * PDSDKAutoLoginFragment. The host must be a PDSDKMainActivity for that cast to hold.
 */
package com.obvanix.pd.UI.Account;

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

public class PDSDKRegisterByEmailFragment extends BaseDialogFragment implements View.OnClickListener{

    private CheckBox show;
    private CheckBox agreement;
    private EditText email;
    private EditText pwd;
    private String mStrEmail;
    private String mStrPassword;
    private Button url;
    private Button regist;
    private Bundle mBundle;
    private Activity mActivity;
    private ImageView back;
    /**
     * Guards against repeated submits. It is set on submit and cleared by the timer or a failed format check.
     */
    private boolean isNetwork = false;

    @Override
    public void onDestroy(){
        // Clears view and input references; mBundle, mActivity and any pending timer are left
        // alone.
        super.onDestroy();
        back = null;
        regist = null;
        show = null;
        agreement = null;
        email = null;
        pwd = null;
        mStrEmail = null;
        mStrPassword = null;
        url = null;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View layout = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_register_email", mActivity), container,
                false);

        initView(layout);
        initData();
        initEvent();

        return layout;
    }

    @Override
    public void onResume(){
        super.onResume();
        // 取得視窗大小
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view){
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist_back"));
        regist = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_regist"));
        show = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd"));
        agreement = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement"));
        url = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_agreementUrl"));
        email = view.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"));
        pwd = view.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"));
    }

    @Override
    protected void initData(){
        // This arguments bundle is later written to and handed on as the next fragment's
        // arguments, so newInstance must be given a non-null Bundle.
        mBundle = getArguments();
        // The agreement starts checked, so a submit passes doCheckAgreementStatus unless the user
        // unchecks it.
        agreement.setChecked(true);
    }

    @Override
    protected void initEvent(){
        back.setOnClickListener(this);
        regist.setOnClickListener(this);
        show.setOnClickListener(this);
        agreement.setOnClickListener(this);
        url.setOnClickListener(this);
    }

    public static PDSDKRegisterByEmailFragment newInstance(Bundle bundle){
        PDSDKRegisterByEmailFragment instance = new PDSDKRegisterByEmailFragment();
        instance.setArguments(bundle);
        instance.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return instance;
    }

    @Override
    public void onClick(View v){
        if(v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist_back")){
            doBack();
        } else if(v.getId() == ResourcesUtil.getId("pd_sdk_email_user_regist")){
        	// Needs the agreement checked and no submit pending. The guard is set before
        	// validation and cleared again if the format check fails.
        	if (doCheckAgreementStatus() && !isNetwork) {
            	// Set before validation and network work, so a second tap while this one is
            	// pending is ignored.
            	isNetwork = true;
            	// The timer starts at once, so the guard clears after the delay even if the
            	// request is still running or has failed.
            	startTimer();
            	// Catches only exceptions thrown synchronously while validating or sending;
            	// isNetwork stays set here and is cleared later by the timer.
            	try {
            		doSendEmail();
            	} catch (Exception e) {
            		PDLog.e("网络请求异常");
            		PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
            	}
			}
        } else if(v.getId() == ResourcesUtil.getId("pd_sdk_dialog_user_show_pwd")){
            doChangePasswordShowStatus();
        } else if(v.getId() == ResourcesUtil.getId("pd_sdk_email_user_ConfirmAgreement")){
        	docheckAgreement();
        } else if(v.getId() == ResourcesUtil.getId("pd_sdk_email_user_agreementUrl")){
        	doShowAgreement();
        }
    }

    private void doBack(){
       this.dismiss();
    }

    public void startTimer(){
        // Each submit makes its own Timer with its own background thread.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run () {
                // Runs on the Timer's thread, not the UI thread; cancel stops the Timer after this
                // single run so its thread can end.
                isNetwork = false;
                timer.cancel();
            }
        };
        // The delay is in milliseconds, as java.util.Timer.schedule expects.
        timer.schedule(timerTask, MyTimer.getTimer());
    }
    
    private void doSendEmail(){
    	// Input is read as typed, without trimming.
    	mStrEmail=email.getText().toString();
    	mStrPassword=pwd.getText().toString();
    	
		// 判断邮件格式，密码格式
		if (!PDStringUtils.isTwAccount(mStrEmail)) {
			PDLog.e("邮箱格式错误");
			PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_email_str"));
			// Clearing the guard lets the user correct the input and submit again without waiting
			// for the timer.
			isNetwork = false;
			return;
		}

		if (!PDStringUtils.isPassword(mStrPassword)) {
			PDLog.e("密码格式错误");
			PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_Password"));
			isNetwork = false;
			return;
		}

		// The HUD is hidden again in both onSuccess and onFailed.
		PDProgressHelper.getInstance().showHud(mActivity,(String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

		PDRegisterRequest.PDRegistByEmailAndSendEmail(mActivity, mStrEmail, mStrPassword,
				new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

					@Override
					public void onSuccess(int code, HttpMoudleBase response) {
						PDLog.i("RegistByEmailAndSendEmail onSuccess");
						PDProgressHelper.getInstance().hideHud();
                        
			            // Writes into the same Bundle that was passed to newInstance, so the
			            // auto-login fragment receives the email and password exactly as entered.
			            mBundle.putInt("content_type", 1006);
			            mBundle.putString("login_name", mStrEmail);
			            mBundle.putString("login_password", mStrPassword);
			            
				        ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailed(int code, String message, Object response) {
						// Only logs the failure; no message is shown and isNetwork is left for the
						// timer to clear.
						PDProgressHelper.getInstance().hideHud();
						PDLog.e("RegistByEmailAndSendEmail failed " + code + " " + message);
					}
				});
    }

    private void dorRegisterByPhone(){
        // Reuses the shared argument bundle with content_type 1007 before switching to the phone
        // registration fragment.
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByPhoneFragment", mBundle);
    }

    private void doLoginByAccount(){
        // Same pattern as dorRegisterByPhone, switching to the account login fragment instead.
        mBundle.putInt("content_type", 1007);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
    }
    
    private void doChangePasswordShowStatus() {
    	// Called on click, so isChecked already reflects the new state: checked shows the password
    	// as plain text, unchecked masks it.
    	if (show.isChecked()) {
    		pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
    }
    
    private void docheckAgreement() {
    	
    }
    
    private boolean doCheckAgreementStatus() {
    	if (agreement.isChecked()) {
    		return true;
    	} else {
    		// Shows a prompt and returns false, which blocks the submit before isNetwork is set.
    		PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_show_toast_confirm_agreement")));
    		return false;
    	}
    }
    
    private void doShowAgreement() {
    	Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Opens PD_AGREEMENT_URL with a VIEW intent so the system chooses the app that shows it.
        Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
        intent.setData(content_url);
        startActivity(intent);
    }
}
