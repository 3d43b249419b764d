/*
 * Main login dialog. Depending on whether the domain area is "kr", it binds one of two view sets,
 * and each click does one of three things: it starts Facebook or Google login through their
 * singletons, moves to another screen through the host PDSDKMainActivity, or opens a guest
 * confirmation dialog. Confirming runs a device-based registration. On success it parses the
 * response, reports the login to the game through PDReflectResult, stores the account and finishes
 * the activity; failures are routed by error code. The host must be a PDSDKMainActivity, and the
 * arguments bundle carries keys written here on to the next screens.
 */
package com.obvanix.pd.UI.Account;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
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

/**
 * 登录主界面
 */


public class PDSDKMainFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    private boolean isOut = false;
    private Bundle bundle;
    private Activity mActivity;
    private Button btnGuestLogin, btnOtherLogin, btnForgetPasswrod, btnGuestConfirm, btnGuestCancel, btnFaceBook, btnGooglePlus;
    private String mAccountStr;
    private boolean isNetwork = false;
    private ImageView back;
    /**
     * Guest confirmation dialog, rebuilt on every onGuestLogin call; the button listeners dismiss
     * whichever instance this field holds at that moment.
     */
    private AlertDialog dialog;
    private LinearLayout lv_GuestLogin, lv_FaceBook, lv_nGooglePlus;
    private ImageView imageTitle;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resource lookups, building dialogs, and the casts to PDSDKMainActivity used for
        // navigation.
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int contentViewId = ResourcesUtil.getLayout("pd_sdk_dialog_user_login_main", mActivity);
        View view = inflater.inflate(contentViewId, container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        // initEvent reaches getDialog() through onHandleSystemEvent, so the dialog must already
        // exist when the view is created.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is applied in onResume, once the dialog window exists, and again on every resume,
        // using two dimension resources.
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View view) {
        // In area "kr" the views are bound by id, not by field name: lv_GuestLogin holds the
        // Google view and lv_nGooglePlus the guest view. onClick dispatches on ids, so the pairing
        // only matters here.
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            lv_GuestLogin = view.findViewById(ResourcesUtil.getId("pd_google_login_lv"));
            lv_FaceBook = view.findViewById(ResourcesUtil.getId("pd_facebook_lv"));
            lv_nGooglePlus = view.findViewById(ResourcesUtil.getId("pd_guest_login_lv"));
        } else {
            // Other areas bind five buttons. initEvent sets listeners on exactly the set bound
            // here, so both methods must branch on the area the same way.
            btnGuestLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu"));
            btnOtherLogin = view.findViewById(ResourcesUtil.getId("pd_login_phone_button"));
            btnForgetPasswrod = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_forgetPassword"));
            btnFaceBook = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_fb"));
            btnGooglePlus = view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gp"));
        }
    }

    @Override
    protected void initEvent() {
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            lv_GuestLogin.setOnClickListener(this);
            lv_nGooglePlus.setOnClickListener(this);
            lv_FaceBook.setOnClickListener(this);
        } else {
            btnGuestLogin.setOnClickListener(this);
            btnOtherLogin.setOnClickListener(this);
            btnGooglePlus.setOnClickListener(this);
            btnFaceBook.setOnClickListener(this);
            btnForgetPasswrod.setOnClickListener(this);
        }
        onHandleSystemEvent();

    }

    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both the down and up events of the back key return true, so back never closes
                // this dialog. Only ACTION_DOWN opens the exit prompt: its confirm button ends the
                // whole process with System.exit(0), and its cancel button just closes the prompt.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 点击"确认"按钮之后的监听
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
        // Later writes such as account_type, content_type and certification_flag go into this same
        // bundle and travel to the next screen.
        bundle = getArguments();
        //初始化第三方登录
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    public void onClick(View v) {

        // The area is checked again on each click, and ids are resolved by name at runtime, so
        // every id here must match the one used in initView.
        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            if (v.getId() == ResourcesUtil.getId("pd_google_login_lv")) {
                //google 登录
                onGoogleLogin();
            } else if (v.getId() == ResourcesUtil.getId("pd_facebook_lv")) {
                //fb登录
                onFbLogin();
            } else if (v.getId() == ResourcesUtil.getId("pd_guest_login_lv")) {
                //游客登录
                onGuestLogin();

            }
        } else {
            if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gu")) {//游客登录
                onGuestLogin();

            } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_forgetPassword")) {//忘记密码
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", bundle);

            } else if (v.getId() == ResourcesUtil.getId("pd_login_phone_button")) {//普通用户登录
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", bundle);
            } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_fb")) {//fb登录

                onFbLogin();
            } else if (v.getId() == ResourcesUtil.getId("pd_sdk_dialog_login_gp")) {//google 登录

                onGoogleLogin();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Arrives from PDSDKMainActivity.onActivityResult when this is the last added fragment,
        // and is handed to ThirdManager so the Facebook or Google flow can complete.
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to the default handling.
        return false;
    }

    public void onGuestLogin() {
        // Inflated with no parent on each call; the area decides which button ids and which
        // dimensions are used.
        View view = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), null);

        if (PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
            // Area "kr" variant: a styled dialog with confirm, cancel and back controls, sized by
            // the guest-confirm dimensions.
            dialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();
            btnGuestConfirm = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
            btnGuestCancel = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
            back = view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
            btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doGuestConfirm();
                    dialog.dismiss();

                }
            });
            btnGuestCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // show comes before setContentView, so the inflated view replaces the content
            // AlertDialog installs when first shown; the size is set at the same point.
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
            params.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setContentView(view);
        } else {
            // Other areas: a default-styled dialog with OK and back only, sized like the main
            // dialog.
            dialog = new AlertDialog.Builder(mActivity).create();
            btnGuestConfirm = view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_ok"));
            back = view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
            btnGuestConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doGuestConfirm();
                    dialog.dismiss();

                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        params.height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
        }

    }

    public void onFbLogin() {
        // Both third-party logins receive this fragment and the shared bundle, and their results
        // return through onActivityResult.
        FacebookApi.getInstance().Login(this, bundle);
    }


    public void onGoogleLogin() {
        GoogleApi.getInstance().Login(this, bundle);

    }

    /**
     * Repeats the setup changeDialogFragment performs after reflection: the arguments plus the
     * pd_sdk_main_dialog style.
     */
    public static PDSDKMainFragment newInstance(Bundle bundle) {
        PDSDKMainFragment fragment = new PDSDKMainFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(BaseDialogFragment.STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }


    //==============================游客登录相关代码==============================================//
    //regist by deviceInfo
    private void doGuestConfirm() {
        // The progress HUD is shown before the request and hidden in both the success and failure
        // callbacks.
        PDLog.i("Start regist by guest");
        //显示菊花
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        //发注册的Request
        bundle.putString("account_type", "guest_acc_type");
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailed(int code, String msg, Object failedObject) {
                PDLog.e("guest login failed " + code + " " + msg);
                // hideHud follows every failure, so the 10111104/10111105 branch only hides the
                // HUD earlier than it would be anyway.
                handleErrorCode(code, msg, failedObject);
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase data) {
                PDLog.i("guest login success");
                //取消菊花
                PDProgressHelper.getInstance().hideHud();
                doGuestLoginSuccess(data.getData().toString());
            }


        });
    }

    private void handleErrorCode(int code, String msg, Object failedObject) {
        //处理错误码
        switch (code) {
            case 10111104:
            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;
            case 10111107:
                //实名认证的JSON
                JSONObject clounJson = (JSONObject) failedObject;
                String certification_Flag = BaseMethod.getCertificationFlag(clounJson);
                //跳到实名界面
                bundle.putInt("content_type", 1000);
                bundle.putString("certification_flag", certification_Flag);
                ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                break;
        }
    }

    private void doGuestLoginSuccess(String responseStr) {
        try {
            // Every field is read with getString, so a missing id, recode, token or userid throws
            // JSONException and ends in the failure callback below.
            JSONObject json = new JSONObject(responseStr);
            //返回给游戏的数据
            Bundle params = new Bundle();
            String guest_id = json.getString("id");
            String recode = json.getString("recode");
            if (!PDAppInfoUtils.getInstance().getPDDoMainArea().equals("kr")) {
                // Only outside area "kr" are the guest id and recode saved through
                // PDGuestImageUtils.
                PDGuestImageUtils.onSaveGuestInfoToImage(mActivity, guest_id, recode);
            }
            String token = json.getString("token");
            String userid = json.getString("userid");
            params.putString("token", token);
            params.putString("userid", userid);
            // Account id and nickname are both "Guest_" plus the id (id 42 gives Guest_42), and
            // the same string becomes the account name saved in the database.
            mAccountStr = "Guest_" + guest_id;
            params.putString("account_id", mAccountStr);
            params.putString("nickname", mAccountStr);
            //回调给游戏

            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, params);
            //保存本地登录账号数据库
            try {
                if (PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + guest_id, token, userid, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
                //保存失败不影响登录
            }
            // Finishing the host activity also takes down this dialog and any other fragments
            // added to it.
            mActivity.finish();

        } catch (Exception e) {
            // On a parse error the game gets a failure callback with token "errorToken", and the
            // activity is not finished.
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle params = new Bundle();
            params.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, params);
        }
    }

}
