/*
 * Registers the player as a guest from the device's identity, either when the user taps confirm or
 * at once with the view hidden when the "guest_confirm_type" argument is false. doGuestConfirm
 * sends the request and reports back through a listener. On success doGuestLoginSuccess parses the
 * reply, delivers the login result through PDReflectResult, saves it through PDDBManager and
 * finishes the host activity. On failure handleErrorCode hides the progress HUD or forwards to
 * certification. The arguments bundle is shared state: initData reads it, doGuestConfirm tags it,
 * and the certification path passes it on.
 */
package com.obvanix.pd.UI.kr.Account;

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
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDSDKGuestConfirmFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener{
    /**
     * Root view, assigned before initData runs so that the silent path can hide it.
     */
    private View mVIew;
    /**
     * Host activity set in onAttach; handleErrorCode casts it to PDSDKMainActivity, so for code
     * 10111107 the host must be that type.
     */
    private Activity mActivity;

    //游客登录
    private ImageView btn_1;
    private ImageView btn_2;
    private ImageView btnConfirm;

    private Button mGuestConfrimBtn;
    private Button mGuestCancelBtn;

    /**
     * Arguments passed to newInstance; initData calls getBoolean on it directly, so a fragment
     * created without arguments throws there.
     */
    private Bundle bundle;
    private String mAccountStr;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The steps run in a fixed order: inflate, initView, initData, initEvent. initEvent needs
        // the buttons that initView found, and initData can already start the request before the
        // click listeners are attached.
        mVIew = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login",mActivity),container,false);
        mActivity.getWindowManager().getDefaultDisplay();
        initView(mVIew);
        initData();
        initEvent();
        return mVIew;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is set here rather than in onCreateView because the dialog window exists by the
        // time onResume runs.
        int w=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View view) {

        mGuestConfrimBtn = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
        mGuestCancelBtn = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));

    }

    @Override
    protected void initEvent() {

        mGuestConfrimBtn.setOnClickListener(this);
        mGuestCancelBtn.setOnClickListener(this);
    }

    /**
     * Installs a back-key handler on the dialog. The handler consumes the key.
     */
    public void onHandleSystemEvent() {
        /**
         * 处理返回键监听事件
         */
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back returns true for both press and release, so the key never dismisses the
                // dialog; only the press opens the confirmation, whose positive button ends the
                // process with System.exit.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if(event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        new AlertDialog.Builder(mActivity)
                                .setMessage(ResourcesUtil.getString("pd_sdk_keyboard_back_tip_msg"))
                                .setPositiveButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_ok"), new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {


                                                System.exit(0);
                                            }
                                        }
                                )
                                .setNegativeButton(ResourcesUtil.getString("pd_sdk_keyboard_back_btn_cancel"),null).show();

                    }

                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
    }

    @Override
    protected void initData() {

        bundle = getArguments();
        // A missing key defaults to true, which shows the dialog normally; only an explicit false
        // takes the invisible auto-register path.
        boolean type = bundle.getBoolean("guest_confirm_type",true);
        if(!Boolean.valueOf(type)) {

            if (mVIew != null)
                mVIew.setVisibility(View.INVISIBLE);
            doGuestConfirm();
        }

    }

    public static PDSDKGuestConfirmFragment newInstance(Bundle bundle) {
        PDSDKGuestConfirmFragment fragment = new PDSDKGuestConfirmFragment();
        fragment.setArguments(bundle);
        // The style is applied before the fragment is shown, so the dialog uses the
        // pd_sdk_main_dialog theme.
        fragment.setStyle(STYLE_NORMAL,ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }


    @Override
    public void onClick(View v) {
        // View ids are resolved by name at runtime, so each click compares against a fresh lookup.
        if(v.getId() == ResourcesUtil.getId("pd_sdk_guest_login_confirm")){
            doGuestConfirm();
        }
        else if(v.getId() == ResourcesUtil.getId("pd_sdk_guest_login_cancel")){
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    private void doGuestConfirm() {
        PDLog.i("Start regist by guest");
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // 标记为游客账号注册
        bundle.putString("account_type","guest_acc_type");
        // 使用当前设备识别信息注册
        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onSuccess(int code, HttpMoudleBase info) {
                PDLog.i("guest login success");
                PDProgressHelper.getInstance().hideHud();
                // The response data is turned into text here and parsed again as JSON in
                // doGuestLoginSuccess.
                doGuestLoginSuccess(info.getData().toString());

            }

            @Override
            public void onStart() {
                // 什么也不做
            }

            @Override
            public void onFailed(int code, String message, Object exception) {
                PDLog.e("guest login failed " + code + " " + message);
                // Error handling runs first and the HUD is hidden afterwards, so it is hidden for
                // every failure code, including codes that handleErrorCode ignores.
                handleErrorCode(code, message, exception);
                PDProgressHelper.getInstance().hideHud();

            }
        });

    }

    private void doGuestLoginSuccess(String data) {
        try {
            JSONObject json = new JSONObject(data);
            Bundle result = new Bundle();
            // All four keys must be present; if any is missing, getString throws and control jumps
            // to the failure callback below.
            String id = json.getString("id");
            // The value of "recode" is discarded, but the key is still required to be present.
            json.getString("recode");
            String token = json.getString("token");
            String useId = json.getString("userid");
            result.putString("token", token);
            result.putString("userid", useId);
            // For example, id "123" gives "Guest_123", which is used as both the account id and
            // the nickname.
            mAccountStr = "Guest_" + id;
            result.putString("account_id", mAccountStr);
            result.putString("nickname", mAccountStr);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, result);

            try {
                // A failure while saving locally is swallowed, because the success callback has
                // already been sent and the activity should still finish.
                if(PDDBManager.getInstance() != null) {
                    PDDBManager.getInstance().login("Guest_" + id, token, useId, "ACCOUNT", "guest_acc_type");
                }
            } catch (Exception e) {
            }
            // The host activity is finished only on success; after a parse failure it stays open.
            mActivity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle result = new Bundle();
            result.putString("token", "errorToken");
            // After a parse failure the caller receives a fail code with the token "errorToken" in
            // place of real credentials.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, result);
        }
    }

    private void handleErrorCode(int code, String message, Object exception) {
        // Codes not listed here have no extra handling beyond the log line and hiding the HUD in
        // onFailed.
        switch(code) {
            case 10111104:
                PDProgressHelper.getInstance().hideHud();
                break;

            case 10111105:
                PDProgressHelper.getInstance().hideHud();
                break;

            case 10111106:
                // This code is only logged; the dialog stays as it is.
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;

            case 10111107:
                // For this code the failure payload is cast to JSONObject to read the
                // certification flag. The flag and content type 1000 are then added to the shared
                // bundle before the host switches to the certification fragment.
                String cert_flag = BaseMethod.getCertificationFlag((JSONObject) exception);
                bundle.putInt("content_type",1000);
                bundle.putString("certification_flag",cert_flag);
                ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKCertificationFragment",bundle);
        }
    }

}
