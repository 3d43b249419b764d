/*
 * Shows a login dialog where a user types an account name and password, checks them, and sends a
 * login request. On success it reads a token and userid from the reply, stores them as the
 * manager's login bundle, reports success through the reflect callback, records the login in the
 * local database and finishes the host activity. The argument bundle held in mBundle is shared
 * state: initData reads it to prefill the fields, and the failure handler and navigation helpers
 * write into it before passing it to the host's changeDialogFragment. The host activity must be a
 * PDSDKMainActivity, since every screen change casts mActivity to it.
 */
package com.obvanix.pd.UI.vn.Account;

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

    private ImageView btnImageBack;
    private EditText edtUserName;
    private EditText edtPassword;
    private CheckBox ckbtnShowPwd;
    private Button btnRegist;
    private Button btnLogin;
    private Button btnForgetPwd;
    private Button btnLookAcconut;
    private Bundle mBundle;
    private Activity mActivity;
    private String mAccountStr;
    private String mPasswordStr;
    /**
     * Volatile because the TimerTask from startTimer clears it on the timer thread while onClick
     * reads and sets it on the UI thread.
     */
    private volatile boolean isNetwork = false;
    private String type;
    private Button switcher, submit;
    private EditText name_et;
    private EditText id_et;
    private AlertDialog cercification_dialog;
    /**
     * These three values are passed unchanged into every login request; nothing in this class
     * assigns them after initialization.
     */
    private String id = "";
    private String idtype = "0";
    private String name = "";


    @Override
    public void onDestroy() {
        // Drops the view references and the cached account name once the fragment is destroyed.
        super.onDestroy();
        this.btnImageBack = null;
        this.edtUserName = null;
        this.edtPassword = null;
        this.ckbtnShowPwd = null;
        this.btnRegist = null;
        this.btnLogin = null;
        this.btnForgetPwd = null;
        this.btnLookAcconut = null;
        this.mAccountStr = null;
        this.type = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resource lookups, messages and screen changes; onAttach runs before
        // onCreateView, so it is set when the views are built.
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by its resource name at runtime through ResourcesUtil.
        View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity), container, false);
        // initView must run before initData, because initData writes text into the fields and may
        // hide the back button.
        initView(rootView);
        initData();
        initEvent();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        int dialog_width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int dialog_height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        // Sizing is done here because the dialog window exists by onResume; it gets a fixed width
        // and height from two dimension resources.
        getDialog().getWindow().setLayout(dialog_width, dialog_height);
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
        // Requires arguments set through newInstance; without a bundle the getInt call below
        // throws. A missing content_type reads as 0, matches no case, and leaves both fields
        // empty.
        mBundle = getArguments();
        int content_type = mBundle.getInt("content_type");
        switch (content_type) {
            case 1002:
                String reg_acc_type = mBundle.getString("account_type");
                // Needs account_type in the bundle for this case; if it is absent, getString
                // returns null and equals throws. All three branches read login_name, and any
                // other type leaves mAccountStr unchanged.
                if (reg_acc_type.equals("acc_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (reg_acc_type.equals("gp_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                } else if (reg_acc_type.equals("fb_acc_type")) {
                    mAccountStr = mBundle.getString("login_name");
                }
                break;
            case 1009:
                mAccountStr = mBundle.getString("login_name");
                break;
            case 1007:
                mAccountStr = mBundle.getString("login_name");
                // Only this case prefills the password as well as the account name.
                mPasswordStr = mBundle.getString("login_password");
                break;
            case 1000:
                // Cases 1000, 1003 and 1011 clear login_name in the shared bundle, so screens
                // opened later from here start with no name.
                mBundle.putString("login_name", "");
                break;
            case 1003:
                mBundle.putString("login_name", "");
                break;
            case 1011:
                mBundle.putString("login_name", "");
                break;
            case 1013:
                // Hides the back button, so this dialog cannot be dismissed through it.
                btnImageBack.setVisibility(View.GONE);
                break;
        }

        // Fields whose value was never set receive null, which shows as empty text.
        edtUserName.setText(mAccountStr);
        edtPassword.setText(mPasswordStr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                edtPassword.requestFocus();
                break;
            // The Go key validates and logs in directly; unlike the login button, this path does
            // not set isNetwork or start the timer.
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
            default:
                break;
        }
        // Returning true consumes every editor action, so the keyboard performs no default
        // handling for any of them.
        return true;
    }

    @Override
    public void onClick(View v) {

        // Separate if checks rather than else-if; each view id matches at most one branch.
        // Dismissing with state loss allowed still works after the state has been saved.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back"))
            dismissAllowingStateLoss();

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {
            type = "acc_acc_type";
            if (checkET()) {
                // Repeat taps are ignored until the timer clears the flag; if MyTimer.getTimer()
                // returns 3000, taps within three seconds of the first do nothing, whether or not
                // the request has finished.
                if (isNetwork == false) {
                    isNetwork = true;
                    startTimer();
                    try {
                        doLogin();
                    } catch (Exception e) {
                        PDLog.e("网络请求异常");
                    }
                }
            }
        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_regist"))
            doRegist();

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_forget_pwd"))
            doForgetPassword();

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_lookfor_account"))
            doTemporaryLogin();

        if (v.getId() == ResourcesUtil.getId("pd_sdk_showpassword"))
            doChangeShowPassword();

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_switch_user"))
            doSwitchUser();

    }

    private void doSwitchUser() {
        // With an empty list from getAcclist(5) it opens the main fragment; otherwise it opens the
        // spinner login screen.
        if (PDDBManager.getInstance().getAcclist(5).size() == 0) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
        } else {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
        }
    }

    public void startTimer() {
        // A new Timer is made for each guarded tap; the task clears the flag and cancels its own
        // timer, so the background thread ends after its single run.
        final java.util.Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };
        timer.schedule(task, MyTimer.getTimer());
    }

    private boolean checkET() {
        mAccountStr = edtUserName.getText().toString().toLowerCase(java.util.Locale.ROOT).trim();//获取账号
        mPasswordStr = edtPassword.getText().toString();
        if (TextUtils.isEmpty(mAccountStr)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
            return false;
        }
        if (!PDStringUtils.isPassword(mPasswordStr)) {

            PDLog.e("密码格式错误");
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return false;
        }
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_connect_net"));
            return false;
        }
        return true;
    }

    public static PDSDKLoginFragment newInstance(Bundle args) {
        // The given bundle becomes mBundle once initData reads it, so later changes to it are seen
        // by the screens it is passed to.
        PDSDKLoginFragment fragment = new PDSDKLoginFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * 改变密码显示、隐藏
     */
    private void doChangeShowPassword() {
        // The checkbox state is read after the click has toggled it, so checked means the password
        // is shown in plain text.
        if (ckbtnShowPwd.isChecked()) {
            edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void doLogin() {
        // Sends the mAccountStr and mPasswordStr set by checkET, so checkET must run first. The
        // progress indicator shown here is hidden in both onSuccess and onFailed.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        PDLoginRequest.PDLogin(null, mActivity, mAccountStr, mPasswordStr, id, idtype, name, PDLoginCallback);
    }

    //登录成功
    private void DoLoginSuccess(String json) {
        // The reply must hold string keys token and userid; if either is missing, a JSONException
        // goes to the catch below, which reports failure with the token errorToken and leaves the
        // dialog open.
        try {
            Bundle bundle = new Bundle();
            JSONObject object = new JSONObject(json);
            String token = object.getString("token");
            String userid = object.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", mAccountStr);
            // Both account_id and nickname get the normalized account name.
            bundle.putString("nickname", mAccountStr);
            PDManager.getInstance().setmLoginBundle(bundle);

            // Success is reported before the database write, and database errors are swallowed, so
            // they never change the reported result.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // The stored type tag is chosen in order: isCustom first, then isEmail, otherwise
            // acc_acc_type; a name that passes both checks gets cu_acc_type.
            if (PDStringUtils.isCustom(mAccountStr)) {
                try {
                    if (PDDBManager.getInstance() != null)
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "cu_acc_type");
                } catch (Exception e) {
                }
            } else if (PDStringUtils.isEmail(mAccountStr)) {
                try {
                    if (PDDBManager.getInstance() != null)
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "em_acc_type");
                } catch (Exception e) {
                }
            } else {
                try {
                    if (PDDBManager.getInstance() != null)
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT", "acc_acc_type");
                } catch (Exception e) {
                }
            }

            // Closing the host activity ends the whole login flow once the login is saved.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    private PDHttpBase.OnRequestListener PDLoginCallback = new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int code, HttpMoudleBase response) {
            PDLog.i("btnLogin success");
            PDProgressHelper.getInstance().hideHud();
            // The reply's data object is turned back into a JSON string for DoLoginSuccess to
            // parse.
            DoLoginSuccess(response.getData().toString());
        }

        @Override
        public void onFailed(int code, String msg, Object data) {
            PDLog.e("btnLogin failed  " + code + " " + msg);
            PDProgressHelper.getInstance().hideHud();
            // Only these four codes change the screen; any other failure just logs and hides the
            // indicator, so the user stays here and can try again.
            switch (code) {
                case 10112110:
                case 10112208:
                    String accountid = "";
                    try {
                        // If accountid cannot be read, the handler returns without changing the
                        // screen.
                        accountid = new JSONObject(data.toString()).getString("accountid");
                    } catch (Exception e) {
                        e.printStackTrace();
                        PDLog.e("解析激活用的accountid失败");
                        return;
                    }
                    mBundle.putString("accountid", accountid);
                    // Content type 1001 and the credentials in use are written into the shared
                    // bundle for the next screen to read.
                    mBundle.putInt("content_type", 1001);
                    mBundle.putString("login_password", mPasswordStr);
                    mBundle.putString("login_name", mAccountStr);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);

                    break;
                case 10112111:
                case 10112209:
                    mBundle.putInt("content_type", 1001);
                    mBundle.putString("login_password", mPasswordStr);
                    mBundle.putString("login_name", mAccountStr);
                    mBundle.putString("account_type", "acc_acc_type");
                    // For these two codes the data is cast straight to a JSONObject before the
                    // certification flag is read from it.
                    String certificationflag = BaseMethod.getCertificationFlag((JSONObject) data);
                    mBundle.putString("certification_flag", certificationflag);
                    ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", mBundle);
                    break;
            }
        }

    };


    /**
     * The registration screen receives the same shared bundle, including any changes made by
     * initData.
     */
    private void doRegist() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRegisterByEmailFragment", mBundle);
    }

    private void doTemporaryLogin() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLookTemporaryAccount", mBundle);
    }

    private void doForgetPassword() {
        // Reads the name straight from the field and normalizes it as checkET does, so it works
        // without validation or network checks.
        mBundle.putInt("content_type", 1001);
        mBundle.putString("login_name", edtUserName.getText().toString().toLowerCase(java.util.Locale.ROOT).trim());
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);
    }
}
