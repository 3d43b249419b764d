/*
 * Shows the main login dialog, choosing between two layouts by the domain area from
 * PDAppInfoUtils. For "kr" it uses three rows (Google, Facebook and guest); otherwise it uses
 * buttons for guest, phone login, forgotten password, Facebook and Google. Clicks are dispatched
 * by view id: the guest, phone and password choices ask PDSDKMainActivity to swap in another
 * dialog fragment with the same argument bundle, while Facebook and Google sign-in go through
 * their API singletons, with ThirdManager set up in initData and given activity results. The back
 * key opens a confirm dialog whose OK ends the process. doGuestConfirm registers a guest directly
 * and hands the reply to doGuestLoginSuccess, which stores and reports the login.
 */
package com.obvanix.pd.UI.tw.Account;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.thirdLogin.FacebookApi;
import com.obvanix.pd.thirdLogin.GoogleApi;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDGuestImageUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private Activity mActivity;

    /**
     * Only the non-"kr" branch of initView fills these buttons; under "kr" they stay null.
     */
    private Button btnGuestLogin, btnOtherLogin, btnForgetPasswrod, btnFaceBook, btnGooglePlus, btnGuestConfirm, btnGuestCancel;
    private ImageView back, imageTitle;
    private boolean isOut = false, isNetwork = false;
    private Bundle bundle;
    private String mAccountStr;
    /**
     * Only the "kr" branch of initView fills these layouts; otherwise they stay null.
     */
    private LinearLayout lv_GuestLogin, lv_FaceBook, lv_nGooglePlus;

    private AlertDialog dialog;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity), container, false);

        mActivity.getWindowManager().getDefaultDisplay();

        initView(view);
        initData();
        initEvent();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        int dialog_w = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int dialog_h = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(dialog_w, dialog_h);
    }


    @Override
    protected void initView(View view) {
        // The same area test is repeated in initEvent and onClick, and each of them uses only the
        // fields set in the matching branch here.
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")){
            //如果是韩国地区，显示谷歌，fb登录，和游客登录
            lv_GuestLogin = (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_google_login_lv"));
            lv_FaceBook   = (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_facebook_lv"));
            lv_nGooglePlus= (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_guest_login_lv"));
        }else {
            btnGuestLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));

            btnOtherLogin = (Button) view.findViewById(ResourcesUtil.getId("pd_login_phone_button"));
            btnForgetPasswrod = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_forgetPassword"));

            btnFaceBook = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
            btnGooglePlus = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        }

    }

    @Override
    protected void initEvent() {
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")){
            lv_GuestLogin.setOnClickListener(this);
            lv_nGooglePlus.setOnClickListener(this);
            lv_FaceBook.setOnClickListener(this);
        }else {
            btnGuestLogin.setOnClickListener(this);

            btnOtherLogin.setOnClickListener(this);
            btnGooglePlus.setOnClickListener(this);
            btnFaceBook.setOnClickListener(this);
            btnForgetPasswrod.setOnClickListener(this);
        }
        // Needs getDialog() to be non-null, which holds here because this runs from onCreateView
        // of a fragment shown as a dialog.
        onHandleSystemEvent();
    }

    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true for both the press and the release of back keeps the dialog open;
                // the confirm dialog opens only on ACTION_DOWN, so it appears once per press.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity).setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The positive button ends the whole process at once
                                        // instead of dismissing the dialog.
                                        System.exit(0);
                                    }
                                }).setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"), null).show();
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

        //初始化三方账号
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View view) {
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")){
            // Ids are resolved by name on every click and compared with the id of the clicked
            // view.
            if (view.getId() == ResourcesUtil.getId("pd_google_login_lv")) {
                onGoogleLogin();
            } else if (view.getId() == ResourcesUtil.getId("pd_facebook_lv")) {
                onFbLogin();
            } else if (view.getId() == ResourcesUtil.getId("pd_guest_login_lv")) {
                onGuestLogin();
            }
        }else {
            if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {
                onGuestLogin();
            } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_forgetPassword")) {
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", bundle);
            } else if (view.getId() == ResourcesUtil.getId("pd_login_phone_button")) {
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
            } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {
                onFbLogin();
            } else if (view.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {
                onGoogleLogin();
            }
        }


    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }

    /**
     * 游客登录
     */
    public void onGuestLogin() {
        ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKGuestConfirmFragment", bundle);
    }

    /**
     * Fb登录
     */
    public void onFbLogin() {
        // Facebook and Google login both take the fragment and the shared argument bundle.
        FacebookApi.getInstance().Login(this, bundle);
    }

    /**
     * Google登录
     */
    public void onGoogleLogin() {

        GoogleApi.getInstance().Login(this, bundle);
    }

    /**
     * Sets the arguments and the dialog style before the fragment is shown; initData later reads
     * those arguments back.
     */
    public static PDSDKMainFragment newInstance(Bundle bundle) {
        PDSDKMainFragment fragment = new PDSDKMainFragment();

        fragment.setArguments(bundle);  //设置参数

        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));

        return fragment;
    }

    private void doGuestConfirm() {
        //开始自己注册账号
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));

        // Marks the shared argument bundle as a guest account before the request, as the confirm
        // fragment does.
        bundle.putString("account_type", "guest_acc_type");

        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int i, HttpMoudleBase httpMoudleBase) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();

                doGuestLoginSuccess(httpMoudleBase.getData().toString());
            }

            @Override
            public void onFailed(int i, String s, Object o) {
                PDLog.e("guest login failed " + i + " " + s);
                handleErrorCode(i, s, o);

                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * The first two codes hide the HUD, which onFailed also hides right after this call returns.
     */
    private void handleErrorCode(int errCode, String errMsg, Object data) {
        switch (errCode) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                //游客账号无法激活
                break;
            case 10111107:
                // The cast requires the failure data to be a JSONObject; any other type throws
                // ClassCastException.
                String cert_flag = BaseMethod.getCertificationFlag((JSONObject) data);
                // content_type 1000 and the certification flag go into the shared bundle that is
                // handed to the certification fragment.
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", cert_flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
            default:
                break;
        }
    }

    /**
     * The image is saved before token and userid are read, so a reply missing either key still
     * produces an image and then reports failure from the catch.
     */
    private void doGuestLoginSuccess(String strLoginResult) {
        try {
            JSONObject result = new JSONObject(strLoginResult);

            final Bundle extras = new Bundle();
            final String uid = result.getString("id");
            final String recode = result.getString("recode");

            //进行图片生成
            if (!PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")){
                // Guest images are generated only outside the "kr" area.
                PDGuestImageUtils.onSaveGuestInfoToImage(mActivity, uid, recode);
            }


            String token = result.getString("token");
            String userId = result.getString("userid");
            extras.putString("token", token);
            extras.putString("userid", userId);
            mAccountStr = "Guest_" + uid;
            extras.putString("account_id", mAccountStr);
            extras.putString("nickname", mAccountStr);
            // Success is reported before the database write, and any exception from that write is
            // dropped below, so it cannot turn into a failure callback.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, extras);
            try {
                if (PDDBManager.getInstance() != null)
                    PDDBManager.getInstance().login("Guest_" + uid, token, userId, "ACCOUNT", "guest_acc_type");
            } catch (Exception ex) {
            }

            // Finishes the activity whether or not the database write succeeded.
            mActivity.finish();

        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);

            Bundle extras = new Bundle();
            extras.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, extras);
        }
    }


}
