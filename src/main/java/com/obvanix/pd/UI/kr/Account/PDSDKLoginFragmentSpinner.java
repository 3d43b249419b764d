/*
 * Presents the login-method chooser: Google, Facebook, Naver and guest. onCreateView first checks
 * the stored isConfirmed setting. If it is empty, it returns a blank view and switches to the
 * consent fragment; otherwise it binds the four buttons and intercepts the back key. initData
 * registers this fragment with ThirdManager, each provider button passes this fragment and the
 * arguments bundle to that provider's singleton, and onActivityResult hands sign-in results back
 * to ThirdManager.
 */
package com.obvanix.pd.UI.kr.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.NaverApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;

public class PDSDKLoginFragmentSpinner extends BaseDialogFragment implements TextView.OnEditorActionListener,
        View.OnClickListener {

    private ImageView back;

    /**
     * login type 图标
     */
    private ImageView btnGooglePlus;
    private ImageView btnFaceBook;
    private ImageView btnNaverLogin;
    private ImageView btnGuestLogin;

    private ImageView imageTitle;
    private Button btnGuestConfirm,btnGuestCancel;
    private String mAccountStr;
    /**
     * The arguments bundle; it is handed unchanged to each provider login call and to the next
     * fragment.
     */
    private Bundle bundle;

    private AlertDialog dialog;
    private Activity mActivity;

    private String isConfirmed;

    /**
     * isOut and isNetwork are not read or written anywhere in this class.
     */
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

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity),
                container, false);

        // initData runs before the consent check, so the bundle exists and ThirdManager is
        // initialised even when control is redirected to the consent fragment.
        initData();

        isConfirmed = SPUtils.getConfigSP("isConfirmed");

        PDLog.d("isConfirmed type :" + isConfirmed);

        if (TextUtils.isEmpty(isConfirmed)) {
            PDLog.d("玩家还没有授权，弹出授权框");

            // The inflated layout is replaced by an empty View, so initView and initEvent are
            // skipped and no buttons or back-key handling are set up on this path.
            view = new View(mActivity);

            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKUserConfirmFragment", bundle);

        } else {
            PDLog.d("玩家已经授权");
            initView(view);
            initEvent();

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        int dialog_w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int dialog_h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(dialog_w, dialog_h);
    }

    @Override
    protected void initView(View view) {

        btnGooglePlus = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_google_iv"));
        btnFaceBook = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_facebook_iv"));
        btnNaverLogin = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_naver_iv"));
        btnGuestLogin = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_iv"));

    }

    @Override
    protected void initEvent() {

        btnGuestLogin.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
        btnFaceBook.setOnClickListener(this);
        btnNaverLogin.setOnClickListener(this);

        onHandleSystemEvent();
    }

    /**
     * The back key is consumed on both down and up, so the dialog never closes by back. Only the
     * down event shows the prompt, so each press opens one prompt. Confirming calls System.exit(0)
     * and ends the whole process; other keys return false for default handling.
     */
    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity).setMessage(
                                ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                System.exit(0);
                                            }
                                        })

                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null)
                                .show();

                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void initData() {

        bundle = getArguments();
        ThirdManager.getInstance().initThirdOnFragment(this);

    }

    /**
     * Each provider button goes to that provider's singleton with this fragment, so that
     * provider's result can come back through onActivityResult.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == ResourcesUtil.getId("pd_sdk_login_google_iv")) {

            onGoogleLogin();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_naver_iv")) {

            onNaverLogin();

        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_facebook_iv")) {

            onFbLogin();

        }
        else if (v.getId() == ResourcesUtil.getId("pd_sdk_login_guest_iv")) {

            onGuestLogin();
        }

    }

    private void onGuestLogin() {

        // Sets guest_confirm_type to false in the shared bundle before the guest confirmation
        // fragment reads it.
        bundle.putBoolean("guest_confirm_type", false);
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKGuestConfirmFragment", bundle);

    }

    private void onAccountLogin() {

        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every activity result is forwarded without filtering by request code; ThirdManager
        // receives the fragment together with the codes.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }


    public void onFbLogin() {

        FacebookApi.getInstance().Login(this, bundle);
    }

    public void onNaverLogin() {

        NaverApi.getInstance().Login(this, bundle);
    }

    public void onGoogleLogin() {

        GoogleApi.getInstance().Login(this, bundle);

    }

    /**
     * Like the account login fragment, it uses the pd_sdk_main_dialog style, and the given args
     * become the bundle read in initData.
     */
    public static PDSDKLoginFragmentSpinner newInstance(Bundle args) {

        PDSDKLoginFragmentSpinner mPDIdentyAuth = new PDSDKLoginFragmentSpinner();

        mPDIdentyAuth.setArguments(args);

        mPDIdentyAuth.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));

        return mPDIdentyAuth;
    }
}
