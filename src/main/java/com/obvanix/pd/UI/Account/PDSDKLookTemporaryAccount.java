/*
 * Shows a dialog for signing back into a guest account with an account id and password. Input is
 * checked, then sent through PDLoginRequest.PDRecodeLogin. On success the caller is sent a token
 * bundle whose nickname is the id prefixed with "Guest_", the account is stored under that same
 * name with type "guest_acc_type", and the host activity finishes. A failed request is only logged
 * and the HUD hidden. Repeated taps are blocked by an isNetwork flag that a one-shot timer clears.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKLookTemporaryAccount extends BaseDialogFragment implements View.OnClickListener {
    private ImageView back;
    private EditText account;
    private EditText pwd;
    private Button login;
    private Activity mActivity;
    /**
     * Blocks repeated login taps; true from an accepted tap until the startTimer task resets it.
     */
    private boolean isNetwork = false;
    private String mAccount;
    private String mPwd;
    /**
     * Set to "guest_acc_type" on the login tap and used as the account type in the database record
     * in DoLoginSuccess.
     */
    private String type;

    /**
     * 初始化Dialog
     * @param bundle
     * @return
     */
    public static PDSDKLookTemporaryAccount newInstance(Bundle bundle) {
        PDSDKLookTemporaryAccount lookTemporaryAccount = new PDSDKLookTemporaryAccount();
        lookTemporaryAccount.setArguments(bundle);//设置Bundle参数给Fragment
        lookTemporaryAccount.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return lookTemporaryAccount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        back = null;
        account = null;
        pwd = null;
        login = null;
        mPwd = null;
        type = null;
        mAccount = null;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_look_account", mActivity), container, false);
        // initView must run before initEvent, which attaches listeners to the views it found;
        // initData does nothing here.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 来调整对话框的大小
        int w = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen( "pd_sdk_dialog_layout_w"));
        int h = (int) getResources().getDimensionPixelSize(ResourcesUtil.getDimen( "pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View rootView) {
        back = (ImageView) rootView.findViewById(ResourcesUtil.getId( "pd_sdk_look_account_back"));
        account = (EditText) rootView.findViewById(ResourcesUtil.getId( "pd_sdk_look_account_uid"));
        pwd = (EditText) rootView.findViewById(ResourcesUtil.getId( "pd_sdk_look_account_pwd"));
        login = (Button) rootView.findViewById(ResourcesUtil.getId( "pd_sdk_look_account_button"));

    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getId( "pd_sdk_look_account_back")) {
            dismiss();
        }
        if (v.getId() == ResourcesUtil.getId( "pd_sdk_look_account_button")) {
            type = "guest_acc_type";
            // checkET runs first, so its messages appear even while taps are blocked.
            if (checkET() && !isNetwork) {
                isNetwork = true;
                // The timer starts before the request, so the block lifts after the MyTimer delay
                // whatever the outcome.
                startTimer();
                try {
                    doLogin();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                }
            }
        }
    }

    /**
     * 开启一个timer，定时改变状态
     */
    public void startTimer() {
        // One-shot timer on its own thread; the task clears isNetwork and cancels the timer so the
        // thread ends.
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
        // Unlike the account login screen, the values are neither trimmed nor lowercased; they are
        // sent as typed.
        mAccount = account.getText().toString();
        mPwd = pwd.getText().toString();
        // When both fields are filled, a password containing a space is rejected before
        // connectivity is checked; for example account "abc" with password "a b" shows the space
        // error.
        if ((!TextUtils.isEmpty(mAccount)) && mAccount.length() >= 1 && (!TextUtils.isEmpty(mPwd)) && mPwd.length() >= 1) {
            //判断密码是否含有空格
            if (mPwd.contains(" ")) {
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_space")));
                return false;
            }
            //判断网络情况、状态
            if (!NetWorkUtils.isNetworkConnected(mActivity)) {
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
                return false;
            }

        } else if (TextUtils.isEmpty(mAccount) || mAccount.length() < 1) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_account")));
            return false;
        } else {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_Password")));
            return false;
        }
        return true;
    }

    private void doLogin() {
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_logining")));
        // The HUD is shown before this call, and both callbacks hide it.
        PDLoginRequest.PDRecodeLogin(mActivity, mAccount, mPwd, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, HttpMoudleBase result) {
                PDLog.i("login success");
                PDProgressHelper.getInstance().hideHud();
                DoLoginSuccess(result.getData().toString());
            }

            @Override
            public void onFailed(int code, String msgText, Object obj) {
                PDLog.e("login failed  " + code + " " + msgText);
                // A failed request only logs the code and message; the dialog stays open for
                // another try after the timer clears isNetwork.
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * 登录成功：回调登录结果，并在本地账号数据库记录游客账号
     * @param obj
     */
    private void DoLoginSuccess(String obj) {
        // token and userid must both be present; if either is missing, the outer catch sends a
        // failure callback with "errorToken" instead.
        try {
            JSONObject jsonObject = new JSONObject(obj);
            Bundle token_bundle = new Bundle();
            String token = jsonObject.getString("token");
            String userid = jsonObject.getString("userid");
            token_bundle.putString("token", token);
            token_bundle.putString("userid", userid);
            token_bundle.putString("account_id", mAccount);
            // The nickname gets a "Guest_" prefix; for example account "12345" becomes
            // "Guest_12345".
            token_bundle.putString("nickname", "Guest_" + mAccount);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, token_bundle);
            try {
                if (PDDBManager.getInstance() != null) {
                    // The database record uses the same prefixed name, with the type set in
                    // onClick; any database error is ignored after the success callback has
                    // already fired.
                    PDDBManager.getInstance().login("Guest_" + mAccount, token, userid, "ACCOUNT", type);
                }
            } catch (Exception e) {
                // 忽略本地数据库记录异常
            }
            // Finishing the host activity ends the flow only after a successful parse.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle token_bundle = new Bundle();
            token_bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, token_bundle);
        }
    }


}
