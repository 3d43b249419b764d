/*
 * Shows the account login dialog: it reads a user name and password, checks them, sends a login
 * request, and on success stores and reports the returned token and user id before closing the
 * host activity. The host must be a PDSDKMainActivity, because every move to another screen goes
 * through its changeDialogFragment and passes along the shared argument bundle mBundle.
 * onCreateView runs initView before initData and initEvent, since both of those use the views it
 * finds. The isNetwork flag and a one-shot Timer block repeated login taps until the timer fires.
 */
package com.obvanix.pd.UI.jp.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

	private AlertDialog cercification_dialog;
	private EditText name_et, id_et;
	private Button submit;
	private Button switcher;

	/**
	 * Set when a login tap is accepted and cleared by the task from startTimer, so taps during
	 * that delay send no second request.
	 */
	private boolean isNetwork = false;

	/**
	 * id, idtype and name are only ever passed to PDLoginRequest; this class never changes them.
	 */
	private String id = "";
	private String idtype = "0";
	private String name = "";

	private ImageView btnImageBack;
	private EditText edtUserName, edtPassword;
	private CheckBox ckbtnShowPwd;
	private Button btnRegist, btnLogin, btnForgetPwd, btnLookAcconut;
	private String mAccountStr, mPasswordStr;

	private Activity mActivity;
	private Bundle mBundle;
	private String type;

	/**
	 * Clears the view and text references so they are not held after the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		btnImageBack = null;
		edtUserName = null;
		edtPassword = null;
		ckbtnShowPwd = null;
		btnRegist = null;
		btnLogin = null;
		btnForgetPwd = null;
		btnLookAcconut = null;
		mAccountStr = null;
		type = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity), container, false);
		initView(view);
		initData();
		initEvent();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	protected void initView(View v) {
		btnImageBack = (ImageView) v.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
		edtUserName = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_username"));
		edtPassword = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
		ckbtnShowPwd = (CheckBox) v.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
		btnRegist = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
		btnLogin = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
		btnForgetPwd = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
		btnLookAcconut = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));
	}

	@Override
	protected void initEvent() {
		btnImageBack.setOnClickListener(this);
		ckbtnShowPwd.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
		btnLookAcconut.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mBundle = getArguments();

		// Cases 1000, 1003 and 1011 blank "login_name" in the shared bundle for later screens;
		// 1002, 1007 and 1009 prefill the fields; 1013 hides the back button.
		switch(mBundle.getInt("content_type")){
		case 1000:
			mBundle.putString("login_name", "");
			break;
		case 1002:
			// "account_type" must be present, or equals is called on null; all three known types
			// take the same login name, and any other type leaves the field empty.
			if (mBundle.getString("account_type").equals("acc_acc_type")) {
				mAccountStr = mBundle.getString("login_name");
			} else if (mBundle.getString("account_type").equals("gp_acc_type")) {
				mAccountStr = mBundle.getString("login_name");
			} else if (mBundle.getString("account_type").equals("fb_acc_type")) {
				mAccountStr = mBundle.getString("login_name");
			}
			break;
		case 1003:
			mBundle.putString("login_name", "");
			break;
		case 1007:
			mAccountStr = mBundle.getString("login_name");
			mPasswordStr = mBundle.getString("login_password");
			break;
		case 1009:
			mAccountStr = mBundle.getString("login_name");
			break;
		case 1011:
			mBundle.putString("login_name", "");
			break;
		case 1013:
			btnImageBack.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// A null mAccountStr or mPasswordStr leaves the field empty, as TextView shows null text
		// as "".
		edtUserName.setText(mAccountStr);
		edtPassword.setText(mPasswordStr);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			edtPassword.requestFocus();
			break;
		case EditorInfo.IME_ACTION_GO:
			type = "acc_acc_type";
			if(checkET()){
				try{
					doLogin();
				}catch(Exception e){
					PDLog.e("网络请求异常");
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
			dismissAllowingStateLoss();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
			type = "acc_acc_type";
			// checkET runs first, so its error messages still show while a request is blocked by
			// isNetwork.
			if (checkET() && !isNetwork) {
				isNetwork = true;
				startTimer();
				try{
					doLogin();
				}catch(Exception e){
					PDLog.e("网络请求异常");
				}
			}
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_regist")) {
			doRegist();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_forget_pwd")) {
			doForgetPassword();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_lookfor_account")) {
			doTemporaryLogin();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_showpassword")) {
			doChangeShowPassword();
		}
		if (v.getId() == ResourcesUtil.getId("pd_sdk_user_switch_user")) {
			doSwitchUser();
		}
	}

	private void doSwitchUser() {
		// An empty stored account list sends the user to the main screen, otherwise to the list
		// screen.
		if (PDDBManager.getInstance().getAcclist(5).size() == 0) {
			((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
		} else {
			((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
		}
	}

	public void startTimer() {
		// A new Timer is made per accepted tap; the task cancels its own timer so its thread ends
		// after the single run.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				isNetwork = false;
				timer.cancel();
			}
		};
		timer.schedule(task, MyTimer.getTimer());
	}

	private boolean checkET() {
		mAccountStr = edtUserName.getText().toString().toLowerCase(java.util.Locale.ROOT).trim();
		mPasswordStr = edtPassword.getText().toString();
		// Checks run in order (empty account, password format, network) and only the first
		// failure's message is shown.
		if (TextUtils.isEmpty(mAccountStr)) {
			PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
			return false;
		} else if (!PDStringUtils.isPassword(mPasswordStr)) {
			PDLog.e("密码格式错误");
			PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
			return false;
		} else if (!NetWorkUtils.isNetworkConnected(mActivity)) {
			PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_connect_net"));
			return false;
		}
		return true;
	}

	public static PDSDKLoginFragment newInstance(Bundle bundle) {
		PDSDKLoginFragment pdLoginFragment = new PDSDKLoginFragment();
		pdLoginFragment.setArguments(bundle);
		// Style 0 is DialogFragment.STYLE_NORMAL, with the dialog theme taken from resources.
		pdLoginFragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return pdLoginFragment;
	}

	private void doChangeShowPassword() {
		// Checked shows the password as plain text; unchecked masks it again.
		if (ckbtnShowPwd.isChecked()) {
			edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void doLogin() {
		// The progress HUD is hidden in both onSuccess and onFailed, so each finished request
		// removes it.
		PDProgressHelper.getInstance().showHud(mActivity, (String)mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
		PDLoginRequest.PDLogin(null, mActivity, mAccountStr, mPasswordStr, id, idtype, name, new PDHttpBase.OnRequestListener<HttpMoudleBase>(){

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int code, HttpMoudleBase t) {
				PDLog.i("btnLogin success");
				PDProgressHelper.getInstance().hideHud();
				DoLoginSuccess(t.getData().toString());
			}

			@Override
			public void onFailed(int errorNo, String strMsg, Object data) {
				PDLog.e("btnLogin failed  " + errorNo + " " + strMsg);
				PDProgressHelper.getInstance().hideHud();
				// Codes not listed here only hide the HUD and leave the user on this screen with
				// no message.
				switch(errorNo){
				case 10112110:
				// Both codes read "accountid" from the error data and open the activation screen
				// with the typed credentials and content_type 1001.
				case 10112208://需要激活
					String accountid;
					try {
						accountid = new JSONObject(data.toString()).getString("accountid");
					} catch (Exception e) {
						e.printStackTrace();
						PDLog.e("解析激活用的accountid失败");
						// If "accountid" cannot be read, the user stays on the login screen.
						return;
					}
					mBundle.putString("accountid", accountid);
					mBundle.putInt("content_type", 1001);
					mBundle.putString("login_password", mPasswordStr);
					mBundle.putString("login_name", mAccountStr);
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
					break;
				// This case and 10112209 do the same thing: they pass the credentials and the flag
				// from BaseMethod.getCertificationFlag to the certification screen.
				case 10112111:
					mBundle.putInt("content_type", 1001);
					mBundle.putString("login_password", mPasswordStr);
					mBundle.putString("login_name", mAccountStr);
					mBundle.putString("account_type", "acc_acc_type");
					String certification_flag = BaseMethod.getCertificationFlag((JSONObject)data);
					mBundle.putString("certification_flag", certification_flag);
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
					break;
				case 10112209:
					mBundle.putInt("content_type", 1001);
					mBundle.putString("login_password", mPasswordStr);
					mBundle.putString("login_name", mAccountStr);
					mBundle.putString("account_type", "acc_acc_type");
					String certification_flag_email = BaseMethod.getCertificationFlag((JSONObject)data);
					mBundle.putString("certification_flag", certification_flag_email);
					((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
					break;
				default:
					break;
				}
			}
		});
	}

	private void DoLoginSuccess(String data) {
		// A missing "token" or "userid" throws a JSONException, which reaches the catch below and
		// reports a failed login.
		try {
			JSONObject jsonObject = new JSONObject(data);
			Bundle bundle = new Bundle();
			String token = jsonObject.getString("token");
			String userid = jsonObject.getString("userid");
			bundle.putString("token", token);
			bundle.putString("userid", userid);
			// The lowercased account text is used as both the account id and the nickname.
			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);

			// The bundle is stored in PDManager before the success callback, so the login data is
			// already saved when the callback runs.
			PDManager.getInstance().setmLoginBundle(bundle);
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
			// isCustom is tested before isEmail, so an account that matches both is saved with the
			// "cu_acc_type" type; anything else is saved with "acc_acc_type".
			if (PDStringUtils.isCustom(mAccountStr)) {
				try{
					if(null != PDDBManager.getInstance())
						PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT","cu_acc_type");
				}catch(Exception e){
					// saving the account locally is optional
				}
			} else if (PDStringUtils.isEmail(mAccountStr)) {// email帐号
				try{
					if(null != PDDBManager.getInstance())
						PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT","em_acc_type");
				}catch(Exception e){
					// saving the account locally is optional
				}
			} else {
				try{
					if(null != PDDBManager.getInstance())
						PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT","acc_acc_type");
				}catch(Exception e){
					// saving the account locally is optional
				}
			}
			// Finishing the host activity closes this dialog and any other dialogs it shows.
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle bundle = new Bundle();
			// The failure callback gets a bundle holding the fixed token "errorToken" and no user
			// id.
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
	}

	private void doRegist() {
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByEmailFragment", mBundle);
	}

	private void doTemporaryLogin() {
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLookTemporaryAccount", mBundle);
	}

	private void doForgetPassword() {
		mBundle.putInt("content_type", 1001);
		// Passes the current field text, lowercased and trimmed but not checked, as the prefilled
		// name for password retrieval.
		mBundle.putString("login_name", edtUserName.getText().toString().toLowerCase(java.util.Locale.ROOT).trim());
		((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
