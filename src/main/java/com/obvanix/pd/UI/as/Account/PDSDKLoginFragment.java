/*
 * Runs the account-and-password login dialog, which is hosted inside PDSDKMainActivity and
 * switches to sibling dialog fragments through it. The arguments bundle picks which fields are
 * prefilled, and the same bundle is passed on, with entries added, when the user goes to register,
 * recover a password, activate or certify an account. A login goes from checkET, which validates
 * and stores the typed values, to doLogin, which sends the request. doLogin then either hands the
 * returned data to DoLoginSuccess or routes selected error codes to other fragments. On success
 * the token is published through PDManager and PDReflectResult, saved through PDDBManager, and the
 * host activity is finished.
 */
package com.obvanix.pd.UI.as.Account;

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

/**
 * The host activity must be a PDSDKMainActivity, because every navigation step casts mActivity to
 * it and calls changeDialogFragment.
 */
public class PDSDKLoginFragment extends BaseDialogFragment implements
        TextView.OnEditorActionListener, View.OnClickListener {

    private EditText edtUserName;
    private EditText edtPassword;
    private CheckBox ckbtnShowPwd;
    private Button btnLogin;
    private Button btnRegist;
    private Button btnForgetPwd;
    private Button btnLookAcconut;
    private ImageView btnImageBack;
    /**
     * Holds the prefilled account name and, after checkET, the lowercased and trimmed typed name
     * that doLogin, the failure handlers and DoLoginSuccess all read.
     */
    private String mAccountStr;
    private String mPasswordStr;
    private Bundle mBundle;
    /**
     * Set to true when a button login starts and set back to false by the startTimer task, so
     * repeat clicks of the login button within that window send no second request.
     */
    private boolean isNetwork = false;
    private String type;
    private Activity mActivity;
    private AlertDialog cercification_dialog;
    private Button switcher;
    private Button submit;
    private EditText name_et;
    private EditText id_et;
    /**
     * id, idtype and name are sent unchanged with every login request, since nothing in this class
     * assigns them after these initial values.
     */
    private String id = "";
    private String idtype = "0";
    private String name = "";

    @Override
    public void onDestroy() {
        // Drops view and string references after the superclass teardown, so nothing here is used
        // once the fragment is destroyed.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before initData and initEvent, because both of them use the view
        // fields it fills in.
        View root = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity), container, false);
        initView(root);
        initData();
        initEvent();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fixed dialog size comes from dimension resources and is applied on every resume.
        // getDialog() must be non-null here, so the fragment has to be shown as a dialog.
        int fw = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int fh = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(fw, fh);
    }


    @Override
    protected void initView(View rootView) {
        btnImageBack = (ImageView) rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
        edtUserName = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_username"));
        edtPassword = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
        ckbtnShowPwd = (CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
        btnRegist = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
        btnLogin = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
        btnForgetPwd = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
        btnLookAcconut = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));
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
        // getArguments() must not be null, so the fragment has to be built through newInstance or
        // given arguments. A content_type that is missing reads as 0 and falls to the default
        // branch.
        int content_type = mBundle.getInt("content_type");
        switch (content_type) {
            case 1000:
                // For 1000, 1003 and 1011 the stored login_name is cleared in the shared bundle,
                // so fragments opened later from here do not inherit an old name.
                mBundle.putString("login_name", "");
                break;
            case 1003:
                mBundle.putString("login_name", "");
                break;
            case 1011:
                mBundle.putString("login_name", "");
                break;
            case 1013:
                // With 1013 the back button is hidden, so the user cannot dismiss the dialog from
                // this screen.
                btnImageBack.setVisibility(View.GONE);
                break;
            case 1002:
                // account_type must be present for 1002, since equals is called on it. Any value
                // other than the three listed leaves mAccountStr unset.
                String account_type = mBundle.getString("account_type");
                if (account_type.equals("acc_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (account_type.equals("gp_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (account_type.equals("fb_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                }
                break;
            case 1009:
                mAccountStr = mBundle.getString("login_name");
                break;
            case 1007:
                mAccountStr = mBundle.getString("login_name");
                // Only 1007 also prefills the password. For example, a bundle with login_name
                // "bob" and login_password "secret1" shows both fields filled.
                mPasswordStr = mBundle.getString("login_password");
                break;
            default:
                break;

        }
        edtUserName.setText(mAccountStr);
        edtPassword.setText(mPasswordStr);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // NEXT moves focus from the name field to the password field. GO runs the same
            // validation and login as the button, but it does not check or set the isNetwork gate.
            case EditorInfo.IME_ACTION_NEXT:
                edtPassword.requestFocus();
                break;
            case EditorInfo.IME_ACTION_GO:
                type = "acc_acc_type";
                // 判断网络是不是连接(IOException)
                // 判断edittex是不是空的
                if (checkET()) {
                    // 发送请求-(超时)
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }
                break;
            default:
                break;
        }
        // Returning true marks every editor action as handled, including unlisted ones.
        return true;
    }

    @Override
    public void onClick(View v) {
        // cancel
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
            dismissAllowingStateLoss();
        }

        // login
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
            type = "acc_acc_type";
            // 判断网络是不是连接(IOException)
            // 判断edittex是不是空的
            if (checkET()) {
                // While an earlier login's timer window is still open, the click is ignored even
                // when the input is valid.
                if (!isNetwork) {
                    isNetwork = true;
                    startTimer();
                    // 发送请求-(超时)
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }
            }
        }

        // regist
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_regist")) {
            doRegist();
        }

        // forget pwd
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_forget_pwd")) {
            doForgetPassword();
        }

        // look for account
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_lookfor_account")) {
            doTemporaryLogin();
        }

        // show password
        if (v.getId() == ResourcesUtil.getId("pd_sdk_showpassword")) {
            doChangeShowPassword();
        }

        //switch user
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_switch_user")) {
            doSwitchUser();
        }
    }

    private void doSwitchUser() {
        // Chooses the next screen from how many stored accounts getAcclist(5) returns. With none
        // it goes to PDSDKMainFragment, and with one or more to PDSDKLoginFragmentSpinner.
        int count = PDDBManager.getInstance().getAcclist(5).size();
        if (count == 0) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
        } else {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
        }

    }

    /**
     * 开启一个定时器，为下次网络登陆做铺垫
     */
    public void startTimer() {
        // A new Timer is made for each login attempt. Its task clears isNetwork on the timer's own
        // thread after MyTimer.getTimer() milliseconds and then cancels that timer, which lets its
        // thread end.
        final java.util.Timer timer = new Timer();
        java.util.TimerTask task = new java.util.TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        timer.schedule(task, MyTimer.getTimer());// 设置定时处理
    }

    private boolean checkET() {
        // The name is lowercased with Locale.ROOT and trimmed, so " Bob " becomes "bob". The
        // password is kept exactly as typed.
        mAccountStr = edtUserName.getText().toString().toLowerCase(java.util.Locale.ROOT).trim();
        mPasswordStr = edtPassword.getText().toString();
        // 验证账号
        if (TextUtils.isEmpty(mAccountStr)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
            return false;
        }

        // 验证密码
        if (!PDStringUtils.isPassword(mPasswordStr)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return false;
        }

        // 验证网络
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_connect_net"));
            return false;
        }
        return true;
    }


    /**
     * 返回一个Fragment实例
     */
    public static PDSDKLoginFragment newInstance(Bundle args) {
        PDSDKLoginFragment fragment = new PDSDKLoginFragment();
        // Attaching the bundle here is what lets initData read it later through getArguments.
        fragment.setArguments(args);// 绑定要传递的参数
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * 改变是否显示密码
     */

    private void doChangeShowPassword() {
        // Called after the checkbox click has already toggled its state, so isChecked gives the
        // new choice. HideReturnsTransformationMethod shows the plain text and
        // PasswordTransformationMethod masks it.
        if (ckbtnShowPwd.isChecked()) {
            edtPassword.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());// 显示密码
        } else {
            edtPassword
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());// 隐藏密码
        }
    }

    /**
     * 登陆
     */
    private void doLogin() {
        // The progress HUD stays up until one of the two callbacks hides it, and onStart does
        // nothing.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        PDLoginRequest.PDLogin(null, mActivity, mAccountStr, mPasswordStr, id, idtype, name, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onSuccess(int resultCode, HttpMoudleBase t) {
                PDLog.i("btnLogin success");
                PDProgressHelper.getInstance().hideHud();
                // The response payload is turned into a string and parsed again as JSON in
                // DoLoginSuccess.
                DoLoginSuccess(t.getData().toString());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int errorCode, String msg, Object extData) {
                PDLog.e("btnLogin failed  " + errorCode + " " + msg);
                PDProgressHelper.getInstance().hideHud();
                switch (errorCode) {
                    // Codes 10112111 and 10112209 are handled the same way. The current
                    // credentials and a certification flag read from extData are saved to the
                    // bundle under content_type 1001, and the certification fragment opens.
                    // extData must be a JSONObject for the cast to succeed.
                    case 10112111:
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);
                        mBundle.putString("login_name", mAccountStr);
                        mBundle.putString("account_type", "acc_acc_type");
                        String certification_data = BaseMethod.getCertificationFlag((JSONObject) extData);
                        mBundle.putString("certification_flag", certification_data);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment(
                                "PDSDKCertificationFragment", mBundle);
                        break;
                    case 10112209:
                        mBundle.putInt("content_type",
                                1001);
                        mBundle.putString("login_password",
                                mPasswordStr);
                        mBundle.putString("login_name",
                                mAccountStr);
                        mBundle.putString("account_type",
                                "acc_acc_type");
                        String certification_data_001 = BaseMethod
                                .getCertificationFlag((JSONObject) extData);
                        mBundle.putString("certification_flag",
                                certification_data_001);
                        ((PDSDKMainActivity) mActivity)
                                .changeDialogFragment(
                                        "PDSDKCertificationFragment",
                                        mBundle);
                        break;
                    case 10112110:
                    case 10112208:
                        // 此账号没有被激活，需要激活
                        try {
                            // The account id is read from extData's string form. If that parse
                            // fails, the method returns and the dialog stays on this screen with
                            // nothing shown to the user.
                            JSONObject userid = new JSONObject(extData.toString());
                            String accountid = userid.getString("accountid");
                            mBundle.putString("accountid",accountid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PDLog.e("解析激活用的accountid失败");
                            return;
                        }
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);
                        mBundle.putString("login_name", mAccountStr);

                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
                        // Any other error code only hides the HUD and writes the log line above,
                        // with no message shown to the user and no change of screen.
                        break;
                }
            }
        });
    }

    /**
     * 处理登陆成功后的提示信息
     */
    private void DoLoginSuccess(String mString) {
        try {
            // A payload without token or userid throws here and jumps to the catch below, so no
            // success callback fires and the activity stays open.
            JSONObject mLogindata = new JSONObject(mString);

            Bundle bundle = new Bundle();
            String token = mLogindata.getString("token");
            String userid = mLogindata.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", mAccountStr);
            // The typed account name is used both as account_id and as nickname.
            bundle.putString("nickname", mAccountStr);

            // The bundle is stored on PDManager before the success callback fires.
            PDManager.getInstance().setmLoginBundle(bundle);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            // The account type saved with the login is chosen in order: cu_acc_type if isCustom
            // matches, else em_acc_type if isEmail matches, else acc_acc_type. Each database write
            // swallows its own exception, so a failed save still lets the activity finish.
            if (PDStringUtils.isCustom(mAccountStr)) {
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "cu_acc_type");
                    }
                } catch (Exception e) {

                }
            } else if (PDStringUtils.isEmail(mAccountStr)) {
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "em_acc_type");
                    }
                } catch (Exception e) {

                }
            } else {
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "acc_acc_type");
                    }
                } catch (Exception e) {

                }
            }
            // Finishing the host activity closes the whole login flow, not only this dialog.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // On a parse failure the caller gets RESULT_CODE_FAIL with token "errorToken", and the
            // dialog stays open so the user can try again.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    /**
     * 注册一个新的用户
     */
    private void doRegist() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment(
                "PDSDKRegisterByEmailFragment", mBundle);
    }

    /**
     * The shared bundle is passed unchanged to the temporary-account screen.
     */
    private void doTemporaryLogin() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment(
                "PDSDKLookTemporaryAccount", mBundle);
    }

    /**
     * 忘记密码
     */
    private void doForgetPassword() {
        mBundle.putInt("content_type", 1001);
        // The name is normalized the same way as in checkET, so the recovery screen receives what
        // a login would have sent, even when the field is empty.
        mBundle.putString("login_name", edtUserName.getText().toString().toLowerCase(java.util.Locale.ROOT).trim());
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass, so no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
