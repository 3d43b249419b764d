/*
 * Shows an account-and-password login dialog, checks the input, sends a login request, and handles
 * the result. On success it builds a token bundle, caches it in PDManager, reports it through
 * PDReflectResult, records the account in the local database and finishes the host activity. Some
 * failure codes instead send the user to activation or certification screens. That navigation, and
 * the links to register, recover a password or look up a guest account, all go through the host
 * PDSDKMainActivity, passing the shared mBundle. The isNetwork flag, cleared by a one-shot timer,
 * blocks repeated login taps.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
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
 * 输入账号、密码界面
 */
public class PDSDKLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Arguments bundle from getArguments(). It is changed in place (content_type, login_name,
     * login_password and others) and handed to whichever fragment is shown next.
     */
    private Bundle mBundle;
    private Activity mActivity;
    /**
     * Set to true when a login tap is accepted; only the timer task from startTimer sets it back
     * to false. While it is true, further login taps are ignored.
     */
    private boolean isNetwork = false;//频繁点击判断
    private ImageView btnImageBack;
    private EditText edtUserName;
    private EditText edtPassword;
    private CheckBox ckbtnShowPwd;
    private Button btnRegist;
    private Button btnLogin;
    private Button btnForgetPwd;
    private Button btnLookAcconut;
    /**
     * id, idtype and name are never changed in this class; they go unchanged into every PDLogin
     * call.
     */
    private String id = "";
    private String idtype = "0";
    private String name = "";
    /**
     * mAccountStr and mPasswordStr are first set by initData to prefill the fields. checkET then
     * overwrites them with the typed values, which doLogin and both of its callbacks read.
     */
    private String mAccountStr;
    private String mPasswordStr;
    private String type;

    /**
     * 初始化Dialog
     */
    public static PDSDKLoginFragment newInstance(Bundle bundle) {
        PDSDKLoginFragment fragment = new PDSDKLoginFragment();
        fragment.setArguments(bundle);//设置Bundle参数给Fragment
        // The dialog style is looked up by resource name at run time through ResourcesUtil instead
        // of through a generated R constant.
        fragment.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops view and string references when the fragment is destroyed; mActivity and
        // mPasswordStr are not cleared here.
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
        // Every navigation call casts this activity to PDSDKMainActivity, so the fragment must be
        // attached to that activity type or a ClassCastException follows.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity), container, false);
        // initView must run first because initData writes to the EditTexts (and may hide
        // btnImageBack) and initEvent attaches listeners to the views it found.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 调整对话框的大小
        int w = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        // The window size is set in onResume because the dialog window exists by then; the width
        // and height come from the two named dimension resources.
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View rootView) {
        btnImageBack = (ImageView) rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
        edtUserName = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_username"));
        edtPassword = (EditText) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
        ckbtnShowPwd = (CheckBox) rootView.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
        btnRegist = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
        btnLogin = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
        btnForgetPwd = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));//找回密码
        btnLookAcconut = (Button) rootView.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));//查找账号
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
        // Bundle.getInt returns 0 when content_type is missing, which falls to the default branch
        // and leaves both fields empty.
        int contentType = mBundle.getInt("content_type");//接收标识 判断是哪里调用Login
        switch (contentType) {
            case 1000:
                // Clears the stored login_name in the shared bundle; mAccountStr stays null, so
                // setText below shows an empty field.
                mBundle.putString("login_name", "");//清空账号
                break;
            case 1002:
                // account_type must be present: equals is called on the value, so a missing key
                // throws NullPointerException. All three listed types prefill the same login_name;
                // any other type leaves the field empty.
                if (mBundle.getString("account_type").equals("acc_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (mBundle.getString("account_type").equals("gp_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (mBundle.getString("account_type").equals("fb_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                }
                break;
            case 1003:
                mBundle.putString("login_name", "");//清空账号
                break;
            case 1007:
                // Prefills both the account and the password.
                mAccountStr = mBundle.getString("login_name");//初始化文本框账号、密码
                mPasswordStr = mBundle.getString("login_password");
                break;
            case 1009:
                mAccountStr = mBundle.getString("login_name");//初始化文本框账号
                break;
            case 1011:
                mBundle.putString("login_name", "");//清空账号
                break;
            case 1013:
                // 隐藏返回键
                btnImageBack.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // setText(null) shows an empty field, so cases that set nothing leave both inputs blank.
        edtUserName.setText(mAccountStr);
        edtPassword.setText(mPasswordStr);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 监听键盘动作键
        switch (actionId) {
            /**
             * 国际EditorInfo标准 IME_ACTION_GO = 2;
             * */
            case EditorInfo.IME_ACTION_GO:
                // The GO key validates and logs in directly; unlike the button path, it does not
                // check or set isNetwork.
                type = "acc_acc_type";
                if (checkET()) {
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }
                break;
            case EditorInfo.IME_ACTION_NEXT: // 下一步键
                edtPassword.requestFocus();//跳转到密码文本框
                break;
        }
        // Returns true for every actionId, so no editor action is passed on to default handling.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Resource ids are found by name at run time, so a chain of ifs is used instead of a
        // switch on constants; at most one branch matches a given view.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
            dismissAllowingStateLoss();
        }
        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
            type = "acc_acc_type";
            // checkET runs before the isNetwork test, so validation messages still appear and the
            // fields are reread while a tap is blocked.
            if (checkET() && !isNetwork) {
                isNetwork = true;
                // The timer starts before the request, so the block lifts after the MyTimer delay
                // whether or not the request has finished; neither callback resets the flag.
                startTimer();
                try {
                    doLogin();
                } catch (Exception e) {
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

    /**
     * Opens the main fragment when getAccList(5) returns no saved accounts, otherwise the
     * account-list fragment, passing mBundle either way.
     */
    private void doSwitchUser() {
        // 没有账号数据库记录时进入主界面，否则进入账号列表
        if (PDDBManager.getInstance().getmPddbMaster().getAccList(5).size() == 0) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
        } else {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
        }
    }

    /**
     * 开启一个timer，定时改变状态
     */
    public void startTimer() {
        // Each call creates a new Timer with its own background thread. The task clears isNetwork
        // and cancels that timer, so the thread ends after one run; the delay comes from
        // MyTimer.getTimer().
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        timer.schedule(timerTask, MyTimer.getTimer());
    }

    private boolean checkET() {
        mAccountStr = edtUserName.getText().toString().toLowerCase(java.util.Locale.ROOT).trim();
        mPasswordStr = edtPassword.getText().toString();

        // Checks run in order: empty account, then password format through
        // PDStringUtils.isPassword, then network connectivity. The first failure shows its message
        // and returns false.
        if (TextUtils.isEmpty(mAccountStr)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
            return false;
        } else if (!PDStringUtils.isPassword(mPasswordStr)) {
            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return false;
        }

        //判断网络情况、状态
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_connect_net"));
            return false;
        }
        return true;
    }

    private void doChangeShowPassword() {
        if (ckbtnShowPwd.isChecked()) {
            // HideReturnsTransformationMethod shows the password as plain text;
            // PasswordTransformationMethod masks it again.
            edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void doLogin() {
        // Shows the progress HUD before the request; both onSuccess and onFailed hide it.
        PDProgressHelper.getInstance().showHud(mActivity,
                (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        // Sends the values checkET just stored, plus the fixed id, idtype and name.
        PDLoginRequest.PDLogin(null, mActivity, mAccountStr, mPasswordStr, id, idtype, name, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, HttpMoudleBase result) {
                PDLog.i("btnLogin success");
                PDProgressHelper.getInstance().hideHud();
                // The response data is turned back into JSON text for DoLoginSuccess to parse.
                DoLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int code, String msgText, Object obj) {
                PDLog.e("btnLogin failed  " + code + " " + msgText);
                PDProgressHelper.getInstance().hideHud();
                // Two code pairs lead to other screens: the first pair to activation, the second
                // to certification. Any other code only logs and hides the HUD, so the dialog
                // stays open.
                switch (code) {
                    /**
                     * 账号未激活 进入激活界面
                     * */
                    case 10112110:
                    case 10112208:
                        String account_id = null;
                        try {
                            // The activation screen needs accountid from the error payload; if it
                            // cannot be parsed, the handler returns without navigating.
                            account_id = new JSONObject(obj.toString()).getString("accountid");
                        } catch (Exception e) {
                            e.printStackTrace();
                            PDLog.e("解析激活用的accountid失败");
                            return;
                        }
                        mBundle.putString("accountid", account_id);//用于激活的id码
                        // Marks the bundle with content_type 1001 and stores the credentials so
                        // the next screen can prefill them.
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);//用于激活密码框
                        mBundle.putString("login_name", mAccountStr);//用于激活账号
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
                        break;
                    case 10112111:
                        //未实名认证
                    case 10112209:
                        mBundle.putInt("content_type", 1001);
                        mBundle.putString("login_password", mPasswordStr);
                        mBundle.putString("login_name", mAccountStr);
                        mBundle.putString("account_type", "acc_acc_type");
                        // Casts the failure payload to JSONObject, so this branch expects the
                        // server error object in that form.
                        String certification_flag = BaseMethod.getCertificationFlag((JSONObject) obj);
                        mBundle.putString("certification_flag", certification_flag);
                        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                        break;
                    default:
                }
            }
        });
    }

    /**
     * 登录成功：回调登录结果，并在本地账号数据库记录账号、token和账号类型
     *
     * @param obj
     */
    private void DoLoginSuccess(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            Bundle token_bundle = new Bundle();
            String token = jsonObject.getString("token");
            String userid = jsonObject.getString("userid");
            token_bundle.putString("token", token);
            token_bundle.putString("userid", userid);
            token_bundle.putString("account_id", mAccountStr);
            token_bundle.putString("nickname", mAccountStr);
            // Caches the token bundle in PDManager before notifying the caller.
            PDManager.getInstance().setmLoginBundle(token_bundle);//缓存Token
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, token_bundle);
            if (PDStringUtils.isCustom(mAccountStr)) {
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "cu_acc_type");
                    }
                } catch (Exception e) {
                    // 忽略本地数据库记录异常
                }
            } else {
                boolean isEmail = PDStringUtils.isEmail(mAccountStr);
                try {
                    if (isEmail) {
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "em_acc_type");
                        }
                    } else {
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "acc_acc_type");
                        }
                    }
                } catch (Exception e) {
                    // 忽略本地数据库记录异常
                }
            }
            // Finishing the host activity closes the whole login flow; this happens only when
            // parsing succeeded.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle token_bundle = new Bundle();
            token_bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, token_bundle);
        }
    }

    /**
     * 进入注册界面
     */
    private void doRegist() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByEmailFragment", mBundle);
    }

    /**
     * 查找临时账号
     */
    private void doTemporaryLogin() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLookTemporaryAccount", mBundle);
    }

    /**
     * 进入找回密码界面
     */
    private void doForgetPassword() {
        // Passes the currently typed account, lowercased and trimmed the same way as checkET, to
        // the password recovery screen together with content_type 1001.
        mBundle.putInt("content_type", 1001);
        mBundle.putString("login_name", edtUserName.getText().toString().toLowerCase(java.util.Locale.ROOT).trim());
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
