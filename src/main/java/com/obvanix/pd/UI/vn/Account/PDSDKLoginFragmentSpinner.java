/*
 * Shows a dialog-styled login screen with one button per sign-in route. Each click either starts a
 * device-based guest registration or hands the fragment and its argument Bundle to a third-party
 * login helper. A guest click here registers at once, with no confirmation step. A successful
 * response is parsed into a Bundle, reported through PDReflectResult and recorded in PDDBManager,
 * and then the host Activity is finished. Failure codes go to handleErrorCode, which may open a
 * certification fragment on the host PDSDKMainActivity. Results from third-party login activities
 * are forwarded to ThirdManager through onActivityResult.
 */
package com.obvanix.pd.UI.vn.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.pd.thirdLogin.VTCApi;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

	private Button btnGuestLogin;
	private Button btnTwitterLogin;
	private Button btnFaceBook;
	private Button btnGooglePlus;
	private Button btnLineLogin;
	private Button btnVtcLogin;

	private Button btnGuestConfirm;
	private Button btnGuestCancel;

	private ImageView back;
	private ImageView imageTitle;
	private AlertDialog dialog;
	/**
	 * Argument Bundle from newInstance, read in initData; later steps write keys into this same
	 * object and pass it to the login helpers and the certification screen.
	 */
	private Bundle bundle;
	/**
	 * Host captured in onAttach and used for inflating, alert dialogs and the progress HUD; every
	 * method that touches it assumes the fragment is attached.
	 */
	private Activity mActivity;
	/**
	 * Set to Guest_ plus the server id once a guest response parses; used as account_id and
	 * nickname in the success callback.
	 */
	private String mAccountStr;

	private boolean isOut = false;
	private boolean isNetwork = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout, ids, dimensions and strings in this class are all resolved from string names
		// through ResourcesUtil rather than from generated R constants.
		View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
		mActivity.getWindowManager().getDefaultDisplay();
		// Order matters: initEvent sets listeners on the buttons that initView found, and initData
		// sets bundle before any click handler reads it.
		initView(view);
		initData();
		initEvent();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sizes the dialog window on every resume from two dimension resources, at a point where
		// the dialog and its window already exist.
		int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(w, h);
	}

	@Override
	protected void initView(View view) {
		btnGuestLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
		btnTwitterLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
		btnFaceBook = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
		btnGooglePlus = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
		btnLineLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
		// Only this button is null-checked in initEvent, so the layout must contain the other five
		// ids or initEvent throws a NullPointerException.
		btnVtcLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));
	}

	@Override
	protected void initEvent() {
		btnGuestLogin.setOnClickListener(this);
		btnTwitterLogin.setOnClickListener(this);
		btnGooglePlus.setOnClickListener(this);
		btnFaceBook.setOnClickListener(this);
		btnLineLogin.setOnClickListener(this);
		if (btnVtcLogin != null) {
			btnVtcLogin.setOnClickListener(this);
		}
		//Handle system keyboard events
		onHandleSystemEvent();
	}

	/**
	 * Handle system keyboard events
	 */
	public void onHandleSystemEvent(){
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// Only ACTION_DOWN opens the prompt, so one press shows one prompt; its positive
				// button ends the whole process with System.exit(0), and its negative button just
				// closes the prompt.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
						new AlertDialog.Builder(mActivity)
								.setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
								.setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										System.exit(0);
									}
								}).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
					}
					// Returning true for both the down and the up Back event keeps the dialog's
					// default Back handling from dismissing this screen.
					return true;
				}else {
					return false;
				}
			}
		});
	}


	@Override
	protected void initData() {
		bundle = getArguments();
		// Registers this fragment with ThirdManager; this runs before initEvent, so it always
		// precedes any login click.
		ThirdManager.getInstance().initThirdOnFragment(this);
	}

	@Override
	public void onClick(View v) {
		// Each id name is resolved again at click time and compared in turn; a view matching none
		// of the six names does nothing.
		if (v.getId()== ResourcesUtil.getId("pd_sdk_dialog_login_gu")){
			onGuestLogin();
		}else if(v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")){
			onTwitterLogin();
		}else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
			onFbLogin();
		}else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
			onGoogleLogin();
		}else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) {
			onLineLogin();
		}else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {
			onVtcLogin();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result, whatever its request code, is forwarded to ThirdManager together
		// with this fragment.
		ThirdManager.getInstance().onFragmentResult(this,requestCode,resultCode,data);
	}

	public void onGuestLogin(){
		// Unlike PDSDKMainFragment, which first shows a confirmation dialog, a guest click here
		// starts registration at once.
		doGuestConfirm();
	}
	public void onFbLogin(){
		FacebookApi.getInstance().Login(this,bundle);
	}

	public void onTwitterLogin(){
		TwiiterApi.getInstance().Login(this,bundle);
	}

	public void onGoogleLogin(){
		GoogleApi.getInstance().Login(this,bundle);
	}

	private void onLineLogin(){
		LineApi.getInstance().Login(this,bundle);
	}

	private void onVtcLogin() {
		VTCApi.getInstance().Login(this, bundle);
	}

	/**
	 * Stores args as the fragment arguments, which initData later reads as bundle, and applies the
	 * pd_sdk_main_dialog theme with style 0, which is DialogFragment.STYLE_NORMAL.
	 */
	public static PDSDKLoginFragmentSpinner newInstance(Bundle args){
		PDSDKLoginFragmentSpinner fragment = new PDSDKLoginFragmentSpinner();
		fragment.setArguments(args);
		fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions to the default handling.
		return false;
	}

	private void doGuestConfirm(){
		PDLog.i("Start regist by guest");
		// The HUD shown here is hidden in both the success and the failure callbacks.
		PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
		// Marks the shared Bundle as a guest login before the request is sent; the key stays set
		// even if registration fails.
		bundle.putString("account_type", "guest_acc_type");

		PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int code, HttpMoudleBase result) {
				PDLog.i("guest login success");
				PDProgressHelper.getInstance().hideHud();
				// The response data is turned into a string here and parsed again as a JSON object
				// in doGuestLoginSuccess.
				doGuestLoginSuccess(result.getData().toString());
			}

			@Override
			public void onFailed(int code, String error_msg, Object obj) {
				PDLog.e("guest login failed " + code + " " + error_msg);
				// handleErrorCode runs before the HUD is hidden, so the certification fragment is
				// requested while the HUD is still showing.
				handleErrorCode(code, error_msg, obj);
				PDProgressHelper.getInstance().hideHud();
			}
		});
	}

	private void handleErrorCode(int errorCode, String errorMsg, Object obj) {
		// Codes not listed get no handling here beyond the log line and the HUD hide done by the
		// caller.
		switch (errorCode){
			case 10111104:
				PDProgressHelper.getInstance().hideHud();
				break;
			case 10111105:
				PDProgressHelper.getInstance().hideHud();
				break;
			case 10111106:
				// game need activate, guest account still can not be activated
				PDLog.e("游戏需要激活,游客账号无法激活");
				break;
			case 10111107:
				// game need activate and idcard auth
				String flag = BaseMethod.getCertificationFlag((JSONObject)obj); // refresh certify flag
				// Writes content_type 1000 and the flag into the shared bundle before handing it
				// over; the cast below requires the host Activity to be a PDSDKMainActivity.
				bundle.putInt("content_type", 1000);
				bundle.putString("certification_flag",flag);
				((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKCertificationFragment",bundle);
				break;
		}
	}

	private void doGuestLoginSuccess(String result){
		try {
			// Each getString throws a JSONException if its key is missing, which jumps to the
			// outer catch and a failure callback; recode must be present even though only id,
			// token and userid are passed on.
			JSONObject drawingMsg = new JSONObject(result);
			Bundle call_backU = new Bundle();
			String idGuest =drawingMsg.getString("id");
			String recode = drawingMsg.getString("recode");
			String token = drawingMsg.getString("token");
			String userId = drawingMsg.getString("userid");
			call_backU.putString("token",token);
			call_backU.putString("userid",userId);

			// Example: an id of 123 gives Guest_123 as both account_id and nickname.
			mAccountStr = "Guest_"+idGuest;

			call_backU.putString("account_id",mAccountStr);
			call_backU.putString("nickname",mAccountStr);

			// Success is reported before the database write, so a database error cannot change the
			// reported result.
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, call_backU);

			try {
				PDDBManager dbManager = PDDBManager.getInstance();
				// The database write is best-effort: a null manager skips it and any exception is
				// caught, so the Activity still finishes.
				if (dbManager != null){
					dbManager.login("Guest_"+idGuest,token,userId,"ACCOUNT", "guest_acc_type");
				}
			} catch (Exception e){

			}

			// The host Activity is finished only on the success path; after a parse failure the
			// screen stays open.
			mActivity.finish();

		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle call_backE = new Bundle();
			// The failure callback carries only a placeholder token.
			call_backE.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,call_backE);
		}
	}
}
