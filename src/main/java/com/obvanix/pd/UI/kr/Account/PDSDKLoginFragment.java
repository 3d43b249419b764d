/*
 * Runs the account-and-password login dialog for an SDK host activity. initData reads the
 * arguments bundle to prefill the fields, and a login tap or the keyboard GO action runs checkET
 * and then doLogin. On success DoLoginSuccess publishes the token through PDManager and
 * PDReflectResult, records the account in PDDBManager and finishes the activity. On certain
 * failure statuses, and for register, forgot-password and temporary-account taps, it writes state
 * into the same shared bundle and asks PDSDKMainActivity to swap in another fragment. The
 * isNetwork flag, cleared by a background Timer, limits how often the login button can fire.
 */
package com.obvanix.pd.UI.kr.Account;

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

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private Activity mActivity;
    private EditText edtUserName, edtPassword;
    private ImageView btnImageBack;
    private CheckBox ckbtnShowPwd;
    private Button btnRegist;
    private Button btnLogin;
    private Button btnForgetPwd;
    private Button btnLookAcconut;
    private Button submit;
    private EditText id_et,name_et;
    /**
     * Set by a guarded login-button tap and cleared only by the startTimer task, not by the
     * request's result; the keyboard GO path in onEditorAction does not check it.
     */
    private boolean isNetwork = false;

    /**
     * Account and password are first filled from the arguments by initData, then overwritten by
     * checkET just before each login; doLogin and its callbacks read the values left here.
     */
    private String mAccountStr;
    private String mPasswordStr;
    private String type;

    /**
     * This is the fragment's own arguments bundle, not a copy; the code below mutates it and
     * passes it on to the next fragment.
     */
    private Bundle mBundle;

    private Button switcher;
    private AlertDialog cercification_dialog;

    /**
     * id, idtype and name are only passed through to PDLoginRequest.PDLogin; nothing in this class
     * assigns them after initialisation.
     */
    private String id="";
    private String idtype="0";
    private String name="";

    /**
     * Drops the view references and the cached account and type after the superclass teardown.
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

    /**
     * initView must run before initData, because initData writes into edtUserName and edtPassword
     * and may hide btnImageBack; initEvent then binds the listeners to those same views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login", mActivity),
                container, false);

        initView(view);
        initData();
        initEvent();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forces the dialog window to a fixed size from dimension resources each time the fragment
        // resumes.
        int dialog_w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int dialog_h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(dialog_w, dialog_h);
    }

    @Override
    protected void initView(View view) {
        // Views are looked up by resource name through ResourcesUtil rather than generated R ids,
        // and onClick matches clicks against the same names.
        btnImageBack = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
        edtUserName = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_username"));
        edtPassword = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_user_password"));
        ckbtnShowPwd = (CheckBox) view.findViewById(ResourcesUtil.getId("pd_sdk_showpassword"));
        btnRegist = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_regist"));
        btnLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_login"));
        btnForgetPwd = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_forget_pwd"));
        btnLookAcconut = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_user_lookfor_account"));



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

        // content_type picks the prefill: 1000, 1003 and 1011 blank login_name in the bundle; 1002
        // copies login_name only for the three listed account types; 1007 prefills name and
        // password; 1009 prefills the name; 1013 hides the back button. getArguments must be
        // non-null.
        int mContent_type = mBundle.getInt("content_type");
        switch (mContent_type) {
            case 1000:
                mBundle.putString("login_name", "");
                break;
            case 1002:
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

        // When no case assigned them, both strings are still null and the fields show empty.
        edtUserName.setText(mAccountStr);
        edtPassword.setText(mPasswordStr);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // NEXT moves focus to the password field, and GO runs the same validation and login as the
        // login button. Returning true consumes every editor action, including ones not handled
        // here.
        switch (actionId) {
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
                        PDLog.e(e);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        // Independent if checks rather than else-if; each view id matches at most one branch, so
        // exactly one action runs per click.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
            dismissAllowingStateLoss();
        }

        if (v.getId() == ResourcesUtil.getId("pd_sdk_user_login")) {

            type = "acc_acc_type";

            // checkET runs before the flag test, so its error messages still appear during the
            // cooldown. The flag is raised and the timer started before the request is sent, so a
            // second tap within MyTimer.getTimer() milliseconds sends nothing.
            if (checkET() && !isNetwork) {
                isNetwork = true;
                startTimer();
                try {

                    doLogin();

                } catch (Exception e) {
                    PDLog.e(e);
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

        // With no stored accounts from getAcclist(5), control goes to PDSDKMainFragment; otherwise
        // it goes to the PDSDKLoginFragmentSpinner chooser, carrying the same bundle.
        if (PDDBManager.getInstance().getAcclist(5).size() == 0) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
        } else {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);

        }
    }

    public void startTimer() {
        // The task runs on the Timer's own background thread. Every guarded tap creates a new
        // Timer, and the task clears the flag and ends its Timer.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                isNetwork = false;
                timer.cancel();
            }
        };

        // Timer.schedule takes this delay in milliseconds.
        long delay = MyTimer.getTimer();
        // 设置定时器
        timer.schedule(task, delay);
    }

    private boolean checkET() {
        mAccountStr = edtUserName.getText().toString().toLowerCase(Locale.ROOT).trim();
        mPasswordStr = edtPassword.getText().toString();

        // Checks run in a fixed order (empty account, password format, network connection); the
        // first failure shows its message and stops, so only one message appears per attempt.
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

    /**
     * The bundle given here becomes getArguments(), which initData reads and which this fragment
     * later mutates and forwards.
     */
    public static PDSDKLoginFragment newInstance(Bundle args) {

        PDSDKLoginFragment mPDSDKMainFragment = new PDSDKLoginFragment();

        mPDSDKMainFragment.setArguments(args);

        mPDSDKMainFragment.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));

        return mPDSDKMainFragment;
    }

    private void doChangeShowPassword() {

        // HideReturnsTransformationMethod shows the password as plain text, and
        // PasswordTransformationMethod masks it again.
        if (ckbtnShowPwd.isChecked()) {

            edtPassword.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {

            edtPassword.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }

    private void doLogin() {
        // The progress HUD shown here is hidden by both onSuccess and onFailed before they do
        // anything else; onStart does nothing.
        PDProgressHelper.getInstance().showHud(mActivity,
                (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        PDLoginRequest.PDLogin(null,mActivity, mAccountStr, mPasswordStr
                , id, idtype, name, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

                    @Override
                    public void onSuccess(int status, HttpMoudleBase module) {
                        PDLog.i("btnLogin success");
                        PDProgressHelper.getInstance().hideHud();
                        DoLoginSuccess(module.getData().toString());

                    }

                    @Override
                    public void onFailed(int status, String message, Object data) {

                        PDLog.e("btnLogin failed  " + status + " " + message);
                        PDProgressHelper.getInstance().hideHud();

                        // 10112110 and 10112208 lead to activation, which needs an accountid taken
                        // from the error data. 10112111 and 10112209 run identical steps that open
                        // certification. Any other status only hides the HUD and leaves the dialog
                        // as it is.
                        switch (status) {
                            case 10112110:
                            case 10112208:

                                // 激活接口要用到 accountid，从返回数据中取出
                                String accountId = null;
                                try {
                                    // If the data is not valid JSON or lacks accountid, the break
                                    // leaves the bundle unchanged and no fragment switch happens.
                                    JSONObject obj = new JSONObject(data.toString());
                                    accountId = obj.getString("accountid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    PDLog.e("解析激活用的accountid失败");
                                    break;
                                }
                                mBundle.putString("accountid", accountId);
                                // Stores the typed credentials and content_type 1001 so the
                                // activation fragment can retry the login with them.
                                mBundle.putInt("content_type", 1001);
                                mBundle.putString("login_password", mPasswordStr);
                                mBundle.putString("login_name", mAccountStr);

                                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDActivationFragment", mBundle);
                                break;

                            case 10112111:

                                mBundle.putInt("content_type", 1001);
                                mBundle.putString("login_password", mPasswordStr);
                                mBundle.putString("login_name", mAccountStr);
                                mBundle.putString("account_type", "acc_acc_type");
                                // The failure payload is cast to JSONObject here, so for these
                                // statuses the certification flag is read straight from the server
                                // data.
                                String certification_flag1 = BaseMethod.getCertificationFlag((JSONObject) data);
                                mBundle.putString("certification_flag", certification_flag1);
                                ((PDSDKMainActivity) mActivity)
                                        .changeDialogFragment("PDSDKCertificationFragment",
                                                mBundle);

                                break;

                            case 10112209:

                                mBundle.putInt("content_type", 1001);
                                mBundle.putString("login_password", mPasswordStr);
                                mBundle.putString("login_name", mAccountStr);
                                mBundle.putString("account_type", "acc_acc_type");
                                String certification_flag2 = BaseMethod.getCertificationFlag((JSONObject) data);
                                mBundle.putString("certification_flag", certification_flag2);
                                ((PDSDKMainActivity) mActivity).changeDialogFragment
                                        ("PDSDKCertificationFragment", mBundle);


                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                });

    }

    /**
     * Reads token and userid from the response JSON. If either key is missing, parsing throws and
     * the outer catch reports RESULT_CODE_FAIL with the token "errorToken" instead of success.
     */
    private void DoLoginSuccess(String jsonData) {
        try {
            JSONObject mData = new JSONObject(jsonData);
            Bundle bundle = new Bundle();
            String token = mData.getString("token");
            String userid = mData.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);

            // The login bundle is stored and the success callback is fired before the local record
            // is written, so a database error cannot turn the result into a failure.
            PDManager.getInstance().setmLoginBundle(bundle);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

            // 本地记录失败不影响登录结果
            if (PDStringUtils.isCustom(mAccountStr)) {
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT",
                                "cu_acc_type");
                    }
                } catch (Exception ignored) {
                }
            } else {
                boolean email = PDStringUtils.isEmail(mAccountStr);
                try {
                    if (email) {
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login(mAccountStr, token, userid, "ACCOUNT",
                                    "em_acc_type");
                        }
                    } else {
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login(mAccountStr, token, userid,
                                    "ACCOUNT", "acc_acc_type");
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // Closes the whole host activity once login succeeds, not just this dialog.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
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

    /**
     * 帐号获取密码
     */
    private void doForgetPassword() {
        // Forwards the name currently in the field, normalised the same way as in checkET, so the
        // retrieval screen starts with what the user typed.
        mBundle.putInt("content_type", 1001);
        mBundle.putString("login_name", edtUserName.getText().toString().toLowerCase(Locale.ROOT).trim());
        ((PDSDKMainActivity) mActivity).changeDialogFragment
                ("PDSDKRetrievePasswordFragment", mBundle);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

}
