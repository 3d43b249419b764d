/*
 * Shows the account-and-password login dialog and drives the login request. onCreateView inflates
 * the layout by resource name and then runs initView, initData and initEvent in that order,
 * because initData and initEvent both use the views that initView binds. A login tap goes through
 * checkET, then doLogin, then either DoLoginSuccess or a failure branch. Other actions and some
 * failure codes hand over to another dialog through PDSDKMainActivity.changeDialogFragment,
 * passing along the same argument bundle, mBundle, which this class edits in place. The host
 * activity must be a PDSDKMainActivity, since every navigation casts mActivity to it.
 */
package com.obvanix.pd.UI.us.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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

public class PDSDKLoginFragment extends BaseDialogFragment implements
		TextView.OnEditorActionListener, View.OnClickListener {
	/**
	 * Holds the password from the arguments in initData and is overwritten with the typed text by
	 * checkET; doLogin sends this value.
	 */
	private String mPasswordStr;
	private EditText edtUserName, edtPassword, id_et, name_et;
	private ImageView btnImageBack;
	private CheckBox ckbtnShowPwd;
	private Button btnRegist, btnLogin, btnForgetPwd, btnLookAcconut, submit,
			switcher;

	private Activity mActivity;
	private String mAccountStr;
	private Bundle mBundle;
	/**
	 * Throttle flag for the login button. onClick sets it, and a Timer thread clears it after
	 * MyTimer.getTimer() milliseconds.
	 */
	private boolean isNetwork = false;
	private AlertDialog cercification_dialog;
	/**
	 * Extra login parameters sent unchanged by doLogin; nothing in this class changes id, idtype
	 * or name from these defaults.
	 */
	private String type,id = "",idtype = "0",name="";

	/**
	 * Drops the view and string references after the fragment is destroyed. Any later click or
	 * callback that reads these fields would find null.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (btnImageBack != null) {
			btnImageBack = null;
		}
		if (edtUserName != null) {
			edtUserName = null;
		}
		if (edtPassword != null) {
			edtPassword = null;
		}
		if (ckbtnShowPwd != null) {
			ckbtnShowPwd = null;
		}
		if (btnRegist != null) {
			btnRegist = null;
		}
		if (btnLogin != null) {
			btnLogin = null;
		}
		if (btnForgetPwd != null) {
			btnForgetPwd = null;
		}
		if (btnLookAcconut != null) {
			btnLookAcconut = null;
		}
		if (mAccountStr != null) {
			mAccountStr = null;
		}
		if (type != null){
			type = null;
		}
	}

	/**
	 * Keeps the activity for resource lookups, messages and navigation. All later calls assume it
	 * was set here first.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取view并初始化控制点
		View mView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity),
				container, false);
		initView(mView);
		initData();
		initEvent();
		return mView;
	}

	/**
	 * 获取UI的布局
	 * 
	 * @param view
	 */
	protected void initView(View view) {
		btnImageBack = (ImageView) view
				.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
		edtUserName = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_username"));
		edtPassword = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
		ckbtnShowPwd = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
		btnRegist = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
		btnLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
		btnForgetPwd = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
		btnLookAcconut = (Button) view
				.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));

	}

	/**
	 * 初始化事件
	 */
	protected void initEvent() {
		btnImageBack.setOnClickListener(this);
		ckbtnShowPwd.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnForgetPwd.setOnClickListener(this);
		btnLookAcconut.setOnClickListener(this);
	}

	/**
	 * 数据初始化，加载默认显示账号密码的比较
	 */
	protected void initData() {
		// Expects the arguments set by newInstance. getInt on a null bundle throws, and a missing
		// content_type reads as 0, which falls to default.
		mBundle = getArguments();

		// Picks the prefill by content_type. Only 1007 prefills both fields and 1009 and 1002
		// prefill the account. The other listed values blank login_name in the shared bundle or
		// hide the back button, and the fields get mAccountStr and mPasswordStr, which are null
		// unless set here.
		switch (mBundle.getInt("content_type")) {
		case 1000:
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
		case 1002:
			// account_type must be present, or equals throws on null. All three accepted values
			// read login_name the same way, and any other value leaves the field empty.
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

		default:
			break;
		}
		edtUserName.setText(mAccountStr);
		edtPassword.setText(mPasswordStr);
	}

	/**
	 * 输入法动作：下一项时切到密码框，前往时直接登录
	 */
	@Override
	public boolean onEditorAction(TextView view, int action, KeyEvent event) {
		// Only NEXT and GO are handled, yet true is returned for every action. GO sets the type
		// and logs in without the isNetwork throttle that the button path uses.
		switch (action) {
		case EditorInfo.IME_ACTION_NEXT:
			edtPassword.requestFocus();
			break;
		case EditorInfo.IME_ACTION_GO:
			type = "acc_acc_type";
			if (checkET()) {
					try {
						doLogin();
					} catch (Exception e) {
						PDLog.e("网络请求异常");
					}
			}
			break;
		}
		return true;

	}

	/**
	 * 按钮点击事件，下划线账号登陆，注册，忘记密码，临时账号登陆，显示密码
	 */
	@Override
	public void onClick(View view) {
		// These are separate if checks, not else-if, and each resolves the id by name on every
		// click. A view whose id matches nothing does nothing.
		if (view.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
			dismissAllowingStateLoss();
		}
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
			type = "acc_acc_type";
			// Validation runs first. The throttle is set only after it passes, so a rejected input
			// can be corrected and submitted again at once, while a second tap before the timer
			// fires is ignored.
			if (checkET() && !isNetwork) {
				isNetwork = true;
				startTimer();
					try {
						doLogin();
					} catch (Exception e) {
						PDLog.e("网络请求异常");
					}
			}

		}
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_regist")) {
			doRegist();
		}
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_forget_pwd")) {
			doForgetPassword();
		}
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_lookfor_account")) {
			doTemporaryLogin();
		}
		if (view.getId() == ResourcesUtil.getId("pd_sdk_showpassword")) {
			doChangeShowPassword();
		}
		if (view.getId() == ResourcesUtil.getId("pd_sdk_user_switch_user")) {
			doSwitchUser();
		}
	}

	

	/**
	 * 方法用于切换用户
	 */
	private void doSwitchUser() {
		// Goes to the main fragment when PDDBManager reports an empty list, or to the spinner
		// fragment otherwise. The current bundle is passed either way.
		if (PDDBManager.getInstance().getAcclist(5).size() == 0) {
			((PDSDKMainActivity) mActivity)
					.changeDialogFragment(
							"PDSDKMainFragment", mBundle);
		} else {
			((PDSDKMainActivity) mActivity).changeDialogFragment(
					"PDSDKLoginFragmentSpinner",
					mBundle);
		}
	}

	/**
	 * 防点击时间过快处理机制
	 */
	public void startTimer() {
		// Each call creates its own Timer thread. The task cancels that timer after clearing the
		// flag, so the thread does not linger.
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

	/**
	 * 校验登陆界面的账号密码输入合法性
	 * 
	 * @return 校验合法性的结果
	 */
	private boolean checkET() {
		mAccountStr = edtUserName.getText().toString().toLowerCase(java.util.Locale.ROOT).trim();
		mPasswordStr = edtPassword.getText().toString();

		// Checks run in order: account format, then password format, then connectivity. The first
		// failure shows its message and stops the chain.
		if (!PDStringUtils.isOverseaAccount(mAccountStr)) {
			PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
			return false;
		} else if (!PDStringUtils.isPassword(mPasswordStr)) {
			PDLog.e("密码格式错误");
			PDPopMsg.showMsg(mActivity,
					mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
			return false;
		} else if (!NetWorkUtils.isNetworkConnected(mActivity)) {
			PDPopMsg.showMsg(mActivity,
					ResourcesUtil.getString("pd_sdk_error_connect_net"));
			return false;
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 按尺寸资源设置对话框的宽高
		int windowWidth = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int windowHeight = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(windowWidth, windowHeight);
	}

	/**
	 * 产生一个登陆界面的实例
	 */
	public static PDSDKLoginFragment newInstance(Bundle bundle) {
		PDSDKLoginFragment dialogfragment = new PDSDKLoginFragment();
		dialogfragment.setArguments(bundle);
		// Style 0 is DialogFragment.STYLE_NORMAL, combined with the named theme.
		dialogfragment.setStyle(0,ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return dialogfragment;
	}

	/**
	 * 显示密码
	 */
	private void doChangeShowPassword() {
		// When checked, HideReturnsTransformationMethod shows the password as plain text; when
		// unchecked, the masking transformation is restored.
		if (ckbtnShowPwd.isChecked()) {
			edtPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			edtPassword
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
	}

	/**
	 * 下划线账号登陆
	 */
	private void doLogin() {
		// The progress HUD stays up until a callback hides it, so both the success path and the
		// failure path must call hideHud.
		PDProgressHelper.getInstance().showHud(
				mActivity,
				(String) mActivity
						.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));

		PDLoginRequest.PDLogin(null, mActivity, mAccountStr, mPasswordStr,
				id, idtype, name, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, HttpMoudleBase result) {
						PDLog.i("btnLogin success");
						PDProgressHelper.getInstance().hideHud();
						DoLoginSuccess(result.getData().toString());
					}

					@Override
					public void onFailed(int statusCode, String error_msg,
										 Object errorResponse) {
						PDLog.e("btnLogin failed" + "  " + statusCode + " "
								+ error_msg);
						PDProgressHelper.getInstance().hideHud();

						// Codes not listed here only log and hide the HUD, which leaves the user
						// on this dialog.
						switch (statusCode) {
							case 10112110:
							case 10112208: {
								JSONObject json;
								String accountid;
								try {
									// errorResponse is read as JSON text for accountid. If parsing
									// fails the method returns with no navigation and only a log
									// entry.
									json = new JSONObject(errorResponse.toString());
									accountid = json.getString("accountid");
								} catch (Exception e) {
									e.printStackTrace();
									PDLog.e("解析激活用的accountid失败");
									return;
								}
								mBundle.putString("accountid", accountid);
								// The password and the normalised account are written into the
								// shared bundle, so the next fragment can reuse what was typed.
								mBundle.putInt("content_type", 1001);
								mBundle.putString("login_password", mPasswordStr);
								mBundle.putString("login_name", mAccountStr);
								((PDSDKMainActivity)mActivity).changeDialogFragment(
										"PDActivationFragment", mBundle);
								break;
							}
							case 10112111: {
								mBundle.putInt("content_type", 1001);
								mBundle.putString("login_password", mPasswordStr);
								mBundle.putString("login_name", mAccountStr);
								mBundle.putString("account_type", "acc_acc_type");
								// Casts errorResponse to JSONObject directly, unlike the
								// activation branch, which parses its string form.
								String certificationFlag = BaseMethod.getCertificationFlag((JSONObject) errorResponse);
								mBundle.putString("certification_flag", certificationFlag);
								((PDSDKMainActivity) mActivity)
										.changeDialogFragment(
												"PDSDKCertificationFragment", mBundle);

								break;
							}
							// Goes through the same steps and reaches the same certification
							// fragment as 10112111.
							case 10112209:{
								mBundle.putInt("content_type", 1001);
								mBundle.putString("login_password", mPasswordStr);
								mBundle.putString("login_name", mAccountStr);
								mBundle.putString("account_type", "acc_acc_type");
								String certificationFlag = BaseMethod.getCertificationFlag((JSONObject) errorResponse);
								mBundle.putString("certification_flag", certificationFlag);
								((PDSDKMainActivity) mActivity)
										.changeDialogFragment(
												"PDSDKCertificationFragment", mBundle);

								break;
							}
						}
					}
				});
	}

	/**
	 * 下划线登陆成功后的解析结果
	 * 
	 * @param result
	 *            收到服务器返回的json
	 */
	private void DoLoginSuccess(String result) {

		try {
			// The result must hold both token and userid. If either is missing, getString throws
			// and control jumps to the failure callback below.
			JSONObject json = new JSONObject(result);

			Bundle bundle = new Bundle();
			String token = json.getString("token");
			String userId = json.getString("userid");
			bundle.putString("token", token);
			bundle.putString("userid",userId);
			bundle.putString("account_id", mAccountStr);
			bundle.putString("nickname", mAccountStr);
			// The login bundle is stored in PDManager and reported as success before the local
			// record is written, so a failed database write cannot undo the result.
			PDManager.getInstance().setmLoginBundle(bundle);
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,bundle);

			// 写入本地账号记录失败时不影响登录结果
			if (PDStringUtils.isCustom(mAccountStr)) {
				try {
					if (PDDBManager.getInstance() != null) 	PDDBManager.getInstance().login(mAccountStr, token, userId, "ACCOUNT", "cu_acc_type");
				} catch (Exception e) {
				}
			} else {
				boolean isEmail = PDStringUtils.isEmail(mAccountStr);
				try {
					if (isEmail) {
						if (PDDBManager.getInstance() != null) PDDBManager.getInstance().login(mAccountStr, token, userId, "ACCOUNT", "em_acc_type");
					} else {
						if (PDDBManager.getInstance() != null) PDDBManager.getInstance().login(mAccountStr, token, userId,"ACCOUNT", "acc_acc_type");

					}
				} catch (Exception e) {
				}
			}
			// Finishing the host activity closes the whole login flow, this dialog included. This
			// is reached only when parsing succeeded.
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			// A failure result carries only the token "errorToken"; no userid or account is sent.
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
	}

	/**
	 * 点击注册进入注册的基类，显示邮箱注册
	 */
	private void doRegist() {
		// The typed values are copied into the shared bundle unvalidated, normalised the same way
		// checkET does it, so the registration screen starts prefilled.
		mBundle.putInt("content_type", 1001);
		mBundle.putString("login_name", edtUserName.getText().toString()
				.toLowerCase(java.util.Locale.ROOT).trim());
		mBundle.putString("login_password", edtPassword.getText().toString());
		((PDSDKMainActivity) mActivity).changeDialogFragment(
				"PDSDKRegisterByEmailFragment", mBundle);
	}

	/**
	 * 临时登录，显示最新的临时账号
	 */
	private void doTemporaryLogin() {
		((PDSDKMainActivity) mActivity).changeDialogFragment(
				"PDSDKLookTemporaryAccount", mBundle);
	}

	/**
	 * 点击忘记密码，显示忘记密码的基类
	 */
	private void doForgetPassword() {
		// Only the account is passed on; the password field is left out of the bundle for this
		// flow.
		mBundle.putInt("content_type", 1001);
		mBundle.putString("login_name", edtUserName.getText().toString()
				.toLowerCase(java.util.Locale.ROOT).trim());
		((PDSDKMainActivity) mActivity).changeDialogFragment(
				"PDSDKRetrievePasswordFragment", mBundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
