/*
 * Shows a registration dialog with account and password fields and three buttons. Back dismisses
 * only this dialog, close finishes the host activity, and register runs local checks through
 * checkET before calling RegistFromPDServer. checkET stores the normalized inputs in mAccountStr
 * and mPasswordStr. It stops at the first failing rule and shows that rule's message, so one tap
 * shows at most one error. The host activity is saved in onAttach and used for layout lookup,
 * messages and finishing.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.NetWorkUtils;

public class PDSDKRegistFragment extends BaseDialogFragment implements View.OnClickListener{

    // 帐号最小长度
    private static final int ACC_MIN = 6;
    // 密码最小长度
    private static final int PSWD_MIN = 8;

    private ImageButton mBackBtn;
    private ImageButton mCloseBtn;
    private Button mRegistBtn;
    private EditText mAccountET;
    private EditText mPasswordET;

    private Bundle mBundle;
    private Activity mActivity;

    private String mAccountStr;
    private String mPasswordStr;

    @Override
    public void onDestroy(){
        // Drops view and input references once the fragment is destroyed; mBundle and mActivity
        // are kept.
        super.onDestroy();
        mBackBtn = null;
        mCloseBtn = null;
        mAccountET = null;
        mPasswordET = null;
        mRegistBtn = null;
        mAccountStr = null;
        mPasswordStr = null;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View layout = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_regist", mActivity), container, false);

        initView(layout);
        initData();
        initEvent();

        return layout;
    }

    @Override
    public void onResume(){
        super.onResume();
        // 取得视窗大小
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view){
        mBackBtn = (ImageButton) view.findViewById(ResourcesUtil.getId("pd_sdk_login_back_ImageButton"));
        mCloseBtn = (ImageButton) view.findViewById(ResourcesUtil.getId("pd_sdk_login_close_ImageButton"));
        mAccountET = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_login_acc_EditText"));
        mPasswordET = (EditText) view.findViewById(ResourcesUtil.getId("pd_sdk_login_pwd_EditText"));
        mRegistBtn = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_regist_Button"));
    }

    @Override
    protected void initData(){
        mBundle = getArguments();
    }

    @Override
    protected void initEvent(){
        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mRegistBtn.setOnClickListener(this);
    }

    /**
     * Builds the fragment with the given arguments, which initData later reads back, and with
     * style 0, DialogFragment.STYLE_NORMAL, using the SDK dialog theme.
     */
    public static PDSDKRegistFragment newInewInstance(Bundle bundle){
        PDSDKRegistFragment instance = new PDSDKRegistFragment();
        instance.setArguments(bundle);
        instance.setStyle(0, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return instance;
    }

    @Override
    public void onClick(View view){
        // Buttons are told apart by resource ids looked up by name, so these names must match the
        // ones used in initView.
        if(view.getId() == ResourcesUtil.getId("pd_sdk_login_back_ImageButton")){
            dismiss();
        } else if(view.getId() == ResourcesUtil.getId("pd_sdk_login_close_ImageButton")){
            mActivity.finish();
        } else if(view.getId() == ResourcesUtil.getId("pd_sdk_regist_Button")){
            if(checkET()){
                // Reached only when every checkET rule passes.
                RegistFromPDServer();
            }
        }
    }

    private boolean checkET(){
        // The account is lowercased with Locale.ROOT, so the result does not depend on the device
        // language, and then trimmed, so the length check counts only what is left: " AbcDe1 "
        // becomes "abcde1", length 6, which passes ACC_MIN.
        mAccountStr = mAccountET.getText().toString().toLowerCase(java.util.Locale.ROOT).trim();
        // The password is neither trimmed nor lowercased, so surrounding spaces count toward
        // PSWD_MIN but are then rejected by the space check.
        mPasswordStr = mPasswordET.getText().toString();

        if(TextUtils.isEmpty(mAccountStr) || mAccountStr.length() < ACC_MIN){
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_account")));
            return false;
        }
        if(TextUtils.isEmpty(mPasswordStr) || mPasswordStr.length() < PSWD_MIN){
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_Password")));
            return false;
        }
        // Runs after the length check, so "pass word" (9 characters) passes length and fails here.
        if (mPasswordStr.contains(" ")) {
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_space")));
            return false;
        }
        // Connectivity is checked last, so format errors are reported even when offline.
        if(!NetWorkUtils.isNetworkConnected(mActivity)){
            PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_common_net")));
            return false;
        }
        return true;
    }

    private void RegistFromPDServer(){
    }
}
