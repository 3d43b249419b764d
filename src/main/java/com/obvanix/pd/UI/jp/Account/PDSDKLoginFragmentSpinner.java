/*
 * Shows the SDK's login chooser as a dialog fragment and routes each button to a login path: guest
 * registration handled here, or a third-party provider's Login call that receives this fragment
 * and its argument bundle. onCreateView builds the screen by running initView, initData and
 * initEvent in that order, so the buttons and the argument bundle exist before any listener can
 * fire. A guest tap registers the device at once, with no confirmation step. Success reports a
 * login result, stores the account and finishes the host activity. Failure codes either hide the
 * progress HUD, log, or switch the host to a certification screen, and results from provider
 * activities come back through onActivityResult and are handed to ThirdManager.
 */
package com.obvanix.pd.UI.jp.Account;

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

/**
 * bundle is the fragment's own arguments object, so keys written into it during guest registration
 * stay visible to later provider logins and to the certification screen.
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    private ImageView back, imageTitle;
    private Button btnGuestCancel, btnGuestConfirm, btnGuestLogin, btnFaceBook, btnGooglePlus, btnTwitterLogin,
            btnLineLogin,btnVtcLogin;
    private AlertDialog dialog;
    /**
     * Host activity captured in onAttach; used for inflation, dialogs, the HUD and finish(), and
     * cast to PDSDKMainActivity when switching to certification.
     */
    private Activity mActivity;
    private Bundle bundle;
    /**
     * Guest account name, built as "Guest_" plus the server id in doGuestLoginSuccess.
     */
    private String mAccountStr;
    private boolean isOut = false, isNetwork = false;

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the activity before onCreateView runs, which reads it for the layout lookup.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        // Order matters: initEvent attaches listeners to buttons found by initView, and initData
        // fills bundle before a click can use it.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the dialog window is resized to the fixed width and height
        // dimension resources each time it returns to the foreground.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {


        btnGuestLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnTwitterLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
        btnFaceBook = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnLineLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
        // Looked up like the others, but this button may be absent from the layout, in which case
        // findViewById gives null.
        btnVtcLogin=(Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));

    }

    @Override
    protected void initEvent() {
        btnGuestLogin.setOnClickListener(this);
        btnTwitterLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
        btnLineLogin.setOnClickListener(this);
        // Guarded because btnVtcLogin is null when the layout lacks that button; the other five
        // are dereferenced unguarded and must exist.
        if(btnVtcLogin!=null){
            btnVtcLogin.setOnClickListener(this);
        }

        // Relies on getDialog() already returning this fragment's dialog at this point in
        // onCreateView.
        onHandleSystemEvent();
    }

    // 监听手机键盘Back 键
    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both down and up, so it never dismisses the dialog; only the
                // down event shows the exit prompt, giving one prompt per press. Confirming ends
                // the whole process with System.exit(0), and the cancel button has no listener, so
                // it just closes the prompt.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                System.exit(0);
                                            }
                                        })
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                .show();
                    }
                    return true;
                }
                // Every other key falls through to default handling.
                return false;
            }

        });
    }

    @Override
    protected void initData() {
        bundle = this.getArguments();
        // 初始化第三方api
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared in turn; a view matching none of
        // them does nothing.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            onGuestLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) {
            onTwitterLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
            onFbLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            onGoogleLogin();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) {
            onLineLogin();
        }else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {
            onVtcLogin();
        }
    }

    /**
     * Every activity result is forwarded without checking requestCode here, leaving ThirdManager
     * to decide which provider it belongs to.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 监听第三方登录
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }

    /**
     * 游客登录
     */
    public void onGuestLogin() {
        doGuestConfirm();
    }

    /**
     * Facebook登录
     */
    public void onFbLogin() {

        // Like the other provider buttons, passes this fragment and the shared argument bundle to
        // the provider's Login.
        FacebookApi.getInstance().Login(this, bundle);

    }

    public void onTwitterLogin() {
        TwiiterApi.getInstance().Login(this, bundle);
    }

    /**
     * google plus 登录
     */
    public void onGoogleLogin() {

        GoogleApi.getInstance().Login(this, bundle);
    }

    /**
     * line 登录
     */
    private void onLineLogin() {

        LineApi.getInstance().Login(this, bundle);
    }

    /**
     * VTC 登录
     */
    private void onVtcLogin() {

        VTCApi.getInstance().Login(this, bundle);
    }


    /**
     * Arguments must be non-null: initData stores them in bundle, and guest registration and error
     * handling write into it.
     */
    public static PDSDKLoginFragmentSpinner newInstance(Bundle arguments) {
        PDSDKLoginFragmentSpinner fragment = new PDSDKLoginFragmentSpinner();
        fragment.setArguments(arguments);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /*
     * 游客登录确认信息
     */
    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity,
                (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // Written into the argument bundle before the request, so the account type stays set there
        // even if registration fails.
        bundle.putString("account_type", "guest_acc_type");
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int status, HttpMoudleBase responseResult) {
                PDLog.i("guest login success");
                // The HUD is hidden before parsing; getData() is turned into a string and parsed
                // again as JSON in doGuestLoginSuccess.
                PDProgressHelper.getInstance().hideHud();
                doGuestLoginSuccess(responseResult.getData().toString());
            }

            @Override
            public void onFailed(int errorcode, String desc, Object data) {
                PDLog.e("guest login failed " + errorcode + " " + desc);
                // Code-specific handling runs first, then the HUD is hidden for every failure,
                // including codes that handleErrorCode does not match.
                handleErrorCode(errorcode, desc, data);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Only four codes are matched and any other does nothing here: the first two hide the HUD,
     * which onFailed also hides right after, 10111106 only logs, and 10111107 opens certification.
     */
    private void handleErrorCode(int statusCode, String ret, Object data) {
        switch (statusCode) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107:
                // 需要实名认证，切换到认证界面
                JSONObject json = (JSONObject) data;
                // data must be a JSONObject or the cast fails; content_type 1000 and the extracted
                // flag are added to the shared bundle that goes to the certification fragment, and
                // mActivity must be a PDSDKMainActivity for the switch.
                String flag = BaseMethod.getCertificationFlag(json);
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
        }
    }

    /**
     * 登录成功后的处理
     *
     * <p>
     * 保存账号信息
     *
     * @param response 服务器返回的json
     */
    private void doGuestLoginSuccess(String response) {
        try {
            // Any missing key makes getString throw, so "recode" must be present even though its
            // value is dropped; every parse error goes to the outer catch.
            JSONObject json = new JSONObject(response);
            // A new local bundle for the login callback, shadowing the argument bundle field.
            Bundle bundle = new Bundle();

            String id = json.getString("id");
            json.getString("recode");
            String token = json.getString("token");
            String userid = json.getString("userid");

            bundle.putString("token", token);
            bundle.putString("userid", userid);
            // For example id "42" gives "Guest_42" as both account_id and nickname.
            mAccountStr = "Guest_" + id;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);


            // Success is reported before saving; the save sits in its own try, so a storage error
            // is swallowed and does not reach the outer catch.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + id, token, userid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
            }
            // The host activity closes only on this success path.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);

            // On failure the caller gets RESULT_CODE_FAIL with the fixed token "errorToken", and
            // the activity stays open.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to default handling.
        return false;
    }

}
