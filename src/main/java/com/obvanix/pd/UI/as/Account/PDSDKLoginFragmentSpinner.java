/*
 * Shows a login dialog that offers guest sign-in and several third-party providers, with every
 * button routed through one click handler. Provider buttons pass this fragment and its argument
 * Bundle to a provider singleton, and activity results go to ThirdManager so those providers can
 * finish their flows. Guest login shows a progress HUD and registers by device. It then parses the
 * response JSON into a token, a userid and a "Guest_"-prefixed account id, reports them through
 * PDReflectResult, stores them in PDDBManager and finishes the host activity. The argument Bundle
 * is shared state: the guest and certification paths write keys into it before passing it on.
 */
package com.obvanix.pd.UI.as.Account;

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
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * BaseDialogFragment's initView, initData and initEvent hooks are called from onCreateView in that
 * order.
 */
public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements
        TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Set only after a guest login succeeds, as "Guest_" plus the server id.
     */
    private String mAccountStr;
    /**
     * Captured in onAttach and used for resources, the HUD and finishing. The certification error
     * path casts it to PDSDKMainActivity, so the host must be that type there.
     */
    private Activity mActivity;
    private boolean isOut = false;
    private boolean isNetwork = false;
    private ImageView imageTitle;
    private Button btnGuestLogin;
    private Button btnFaceBook;
    private Button btnGooglePlus;
    private Button btnTwitterLogin;
    private Button btnLineLogin;
    private Button btnVtcLogin;
    private Button btnGuestConfirm;
    private Button btnGuestCancel;
    private ImageView back;
    private AlertDialog dialog;
    /**
     * The fragment arguments, read in initData. The same object goes to every provider and gets
     * extra keys from the guest and error paths.
     */
    private Bundle bundle;

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is looked up by resource name through ResourcesUtil rather than a generated R
        // id.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container,
                false);
        mActivity.getWindowManager().getDefaultDisplay();
        initView(view);
        // initView must run before initEvent, which sets listeners on the views it finds.
        // getDialog() in initEvent is non-null here because DialogFragment builds its dialog
        // before onCreateView.
        initData();
        initEvent();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size comes from dimension resources and is applied on every resume, replacing the
        // window's default size.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);

    }

    @Override
    protected void initView(View view) {
        btnGuestLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
        btnTwitterLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_tw"));
        btnFaceBook = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
        btnGooglePlus = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        btnLineLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_line"));
        // The VTC button may be missing from the inflated layout, which is why initEvent
        // null-checks it and not the others.
        btnVtcLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_vtc"));
    }

    @Override
    protected void initEvent() {
        btnGuestLogin.setOnClickListener(this);
        btnTwitterLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
        btnLineLogin.setOnClickListener(this);
        if (btnVtcLogin != null)
            btnVtcLogin.setOnClickListener(this);
        onHandleSystemEvent();
    }

    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Every back-key event is consumed. The action runs only on ACTION_DOWN, so one
                // press triggers it once, not again on key up.
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // For this one app key, back skips the prompt: it reports RESULT_CODE_FAIL
                        // with an empty Bundle and finishes the activity.
                        if (PDAppInfoUtils.getInstance().getPDAppKey().equals("YOUR_PD_APP_KEY")) {
                            PDLog.d("东南亚启源女神点击物理回退键直接关闭登陆");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());

                            if (mActivity != null)
                                mActivity.finish();
                        } else {
                            // For other keys, a confirmation dialog appears. Its positive button
                            // ends the whole process with System.exit(0), and its negative button
                            // has no listener, so it only dismisses.
                            new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                    .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            System.exit(0);
                                        }
                                    }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
                        }
                    }
                    return true;
                }
                // Non-back keys return false so the dialog handles them normally.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        bundle = getArguments();
        // ThirdManager gets this fragment before any provider button can be clicked.
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public boolean onEditorAction(TextView textView, int imeOptions, KeyEvent keyEvent) {
        // Returning false lets the editor's default IME action proceed.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click and compared in turn. A view with no matching id
        // is ignored.
        if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
            onGuestLogin();
        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_tw")) {
            onTwitterLogin();
        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
            onFbLogin();
        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
            onGoogleLogin();
        } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_line")) {
            onLineLogin();
        }else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_vtc")) {
            onVtcLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Every result, whatever its request code, is forwarded to ThirdManager along with this
         // fragment.
         ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }

    public void onGuestLogin() {

        doGuestConfirm();
    }

    public void onFbLogin() {
        // Each provider receives this fragment and the shared argument Bundle.
        FacebookApi.getInstance().Login(this, bundle);
    }

    public void onTwitterLogin() {
        TwiiterApi.getInstance().Login(this, bundle);
    }

    public void onGoogleLogin() {
        GoogleApi.getInstance().Login(this, bundle);
    }
    private void onLineLogin() {
       LineApi.getInstance().Login(this,  bundle);
    }
    private void onVtcLogin()
    {
        VTCApi.getInstance().Login(this,bundle);
    }
    /**
     * A style of 0 is DialogFragment.STYLE_NORMAL. The theme comes from the style resource looked
     * up by name.
     */
    public static PDSDKLoginFragmentSpinner newInstance( Bundle bundle) {
        PDSDKLoginFragmentSpinner fragment = new PDSDKLoginFragmentSpinner();
        fragment.setArguments(bundle);
        fragment
                .setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        // The HUD is shown before the request, and both the success and failure callbacks hide it.
        PDProgressHelper.getInstance()
                .showHud(
                        mActivity,
                        (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // This key is written into the shared argument Bundle, not into a fresh one.
        bundle.putString("account_type",
                "guest_acc_type");
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int what, HttpMoudleBase response) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The response data's string form is parsed as JSON in doGuestLoginSuccess.
                doGuestLoginSuccess(response.getData().toString());
            }

            @Override
            public void onFailed(int what, String url, Object extra) {
                PDLog.e("guest login failed " + what + " " + url);
                // Error handling runs before the HUD is hidden, so for the 10111107 case the
                // fragment switch happens while the HUD is still up.
                handleErrorCode(what, url, extra);
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    private void handleErrorCode(int what, String url, Object t) {
        // Codes not listed here do nothing beyond the HUD hide that onFailed already performs.
        switch (what) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:// 账号需激活
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107:// 账号需认证
                // For 10111107, extra is cast to JSONObject. Its certification flag and a
                // content_type of 1000 are added to the shared Bundle, and the host switches to
                // the fragment named "PDSDKCertificationFragment".
                String certification_flag = BaseMethod
                        .getCertificationFlag((JSONObject) t);
                bundle.putInt("content_type",
                        1000);
                bundle.putString("certification_flag",
                        certification_flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
        }
    }

    private void doGuestLoginSuccess(String result) {
        try {
            // This local Bundle shadows the field, so the login result carries only the keys set
            // below and none of the argument keys.
            JSONObject data = new JSONObject(result);
            Bundle bundle = new Bundle();
            // getString throws JSONException if id, recode, token or userid is missing, which
            // sends control to the failure branch. For example, id "42" gives an account_id and
            // nickname of "Guest_42".
            String id = data.getString("id");
            data.getString("recode");
            String token = data.getString("token");
            String userid = data.getString("userid");
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            mAccountStr = "Guest_" + id;
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            // Success is reported before the database write. Any exception from that write is
            // swallowed, so it cannot change the reported result.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,
                    bundle);

            try {
                if (PDDBManager.getInstance() != null)
                    PDDBManager.getInstance().login("Guest_" + id, token, userid, "ACCOUNT", "guest_acc_type");
            } catch (Exception ignored) {
            }
            // The activity finishes only on success. On a parse failure it stays open after the
            // fail callback.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            // The failure Bundle carries only the token "errorToken", with no userid or account
            // keys.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }


}
